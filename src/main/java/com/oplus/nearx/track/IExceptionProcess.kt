package com.oplus.nearx.track

import com.oplus.nearx.visulization_assist.TrackSerializable

interface IExceptionProcess {
    val kvProperties: TrackSerializable?
    val moduleVersion: String

    /** true: the crash belongs to this module and is recorded for it */
    fun filter(t: Thread, e: Throwable): Boolean
}
