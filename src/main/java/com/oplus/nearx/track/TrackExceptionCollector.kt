package com.oplus.nearx.track

import android.content.Context
import com.oplus.nearx.track.internal.ExceptionHandler
import com.oplus.nearx.track.internal.ExceptionInterceptor

/** Collects the uncaught exceptions of one module (at most one collector per moduleId). */
class TrackExceptionCollector private constructor(private val moduleId: Long) {
    @Volatile
    var exceptionProcess: IExceptionProcess? = null

    fun getExceptionInterceptor(): ExceptionInterceptor = ExceptionInterceptor(moduleId, exceptionProcess)

    companion object {
        private val collectors = HashMap<Long, TrackExceptionCollector>()

        @JvmStatic
        @Synchronized
        @Suppress("UNUSED_PARAMETER")
        fun get(context: Context, moduleId: Long): TrackExceptionCollector =
            collectors.getOrPut(moduleId) {
                TrackExceptionCollector(moduleId).also { ExceptionHandler.getInstance().registerExceptionCollector(it) }
            }
    }
}
