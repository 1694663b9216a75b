package com.oplus.nearx.track.internal.common

enum class UploadType(private val value: Int) {
    TIMING(0),
    REALTIME(1),
    HASH(2);

    fun value(): Int = value
}
