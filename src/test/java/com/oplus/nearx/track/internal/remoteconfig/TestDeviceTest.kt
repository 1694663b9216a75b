/*
 * Checks the test-device path. The main product lists customClientId me under testDevices, and
 * starting the SDK with that id should switch it to the compass_<id>_test product, whose rule and
 * version then take effect.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.cloud.StubCloud

@RunWith(RobolectricTestRunner::class)
class TestDeviceTest {
    @Test
    fun aListedDeviceSwitchesToTheTestProduct() {
        val appId = 3102L
        val cloud = StubCloud("secret").apply { start() }
        cloud.serve("compass_$appId", 1, """{"BUSINESS_${appId}_CONFIG_FLEXIBLE":[{"testDevices":[{"customClientId":"me"}]}]}""", null)
        cloud.serve("compass_${appId}_test", 1, """{"BUSINESS_${appId}_EventRule_V3":[{"eventType":"g","eventId":"t"}]}""", null)
        val rcm = startTrack(cloud, appId, "me").remoteConfigManager
        // Waits for both the test product's rule and the stored isTestDevice flag, since both come
        // from background work.
        until { rcm.getEventRuleConfig().containsKey("g_t") && SharePreferenceHelper.getTrackSp().getBoolean("isTestDevice", false) }
        assertEquals("compass_${appId}_test" to 1, rcm.getAppProductVersion())
        // The stub's request log shows that the test product was actually fetched.
        assertTrue("compass_${appId}_test" in cloud.configRequests())
        cloud.stop()
    }
}
