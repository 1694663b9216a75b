/*
 * Base64-to-text decoding that gives null on any failure, and hex encoding with two lowercase
 * digits per byte.
 */
package com.oplus.nearx.track.internal.ext

import android.util.Base64

fun base64Decode(source: String): String? =
    runCatching { String(Base64.decode(source, Base64.DEFAULT)) }.getOrNull()

fun ByteArray.convertToHexString(): String = joinToString("") { "%02x".format(it) }
