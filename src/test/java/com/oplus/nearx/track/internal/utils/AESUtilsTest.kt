/*
 * Checks AESUtils round trips: CTR encryption without padding of a non-ASCII JSON string, and the
 * ISO-8859 variant, both decrypt back through decryptAESCTRNoPadding.
 */
package com.oplus.nearx.track.internal.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AESUtilsTest {
    @Test
    fun roundTripsWithRandomIvAndIsoFallback() {
        val src = """{"event_id":"点击","n":1}"""
        val a = AESUtils.encryptAESCTRNoPadding(src, "appSecret-longer-than-16")!!
        // Two encryptions of the same text differ, which is what a fresh random IV on each call
        // gives.
        assertNotEquals(a, AESUtils.encryptAESCTRNoPadding(src, "appSecret-longer-than-16"))
        assertEquals(src, AESUtils.decryptAESCTRNoPadding(a, "appSecret-longer-than-16", 1))
        val iso = AESUtils.encryptWithISO8859("hello", "key")!!
        assertEquals("hello", AESUtils.decryptAESCTRNoPadding(iso, "key", 1))
    }
}
