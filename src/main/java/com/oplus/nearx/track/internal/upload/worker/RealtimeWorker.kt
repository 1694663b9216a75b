/*
 * Runs realtime uploads for one appId one at a time on a dedicated handler thread. Flush requests
 * are merged per message id, while each single-event upload is queued as its own message. The
 * handler calls back into ITrackUpload in the order messages arrive.
 */
package com.oplus.nearx.track.internal.upload.worker

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.upload.ITrackUpload
import com.oplus.nearx.track.internal.utils.logger

internal class RealtimeWorker(private val appId: Long, trackUploadManager: ITrackUpload) {
    private val mHandler: Handler

    /**
     * The thread is started before its looper is read, so the handler can be built in the
     * constructor.
     */
    init {
        val threadName = "com.oplus.nearx.track.internal.upload.TrackUploadManager.RealtimeWorker." + appId
        val thread = HandlerThread(threadName, Thread.NORM_PRIORITY)
        thread.start()
        mHandler = RealtimeMessageHandler(thread.looper, trackUploadManager)
    }

    fun sendFlushMessage(dataType: Int) {
        // Every data type other than BIZ uses the TECH message id; arg1 still carries the actual
        // data type, which the handler passes on.
        val what = if (dataType == DataType.BIZ.value()) FLUSH_REALTIME_BIZ else FLUSH_REALTIME_TECH
        // The check and the send share one lock, so two callers cannot both queue a flush; while
        // one is pending, later requests for the same id are dropped.
        synchronized(mHandler) {
            if (!mHandler.hasMessages(what)) {
                logger.d(TAG, "appId=[$appId] send immediately messageId=[$what]")
                mHandler.sendMessage(Message.obtain(mHandler, what, dataType, 0))
            }
        }
    }

    fun sendFlushWithTrackBeanMessage(trackBean: TrackBean) {
        logger.d(TAG, "appId=[$appId] send immediately messageId=[$FLUSH_REALTIME_WITH_TRACK_BEAN]")
        // Not merged: every bean gets its own message.
        mHandler.sendMessage(Message.obtain(mHandler, FLUSH_REALTIME_WITH_TRACK_BEAN, trackBean))
    }

    private class RealtimeMessageHandler(looper: Looper, val trackUploadManager: ITrackUpload) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            // Only a RuntimeException is caught and logged, which keeps the looper running for
            // later messages.
            try {
                logger.d(TAG, "do realtime upload messageId=[${msg.what}]")
                when (msg.what) {
                    FLUSH_REALTIME_WITH_TRACK_BEAN -> trackUploadManager.uploadWithTrackBean(msg.obj as TrackBean)
                    else -> trackUploadManager.flush(UploadType.REALTIME.value(), msg.arg1)
                }
            } catch (e: RuntimeException) {
                logger.i(TAG, "RealtimeWorker throw an unhandled exception", e)
            }
        }
    }

    companion object {
        const val FLUSH_REALTIME_BIZ = 200
        const val FLUSH_REALTIME_TECH = 210
        const val FLUSH_REALTIME_WITH_TRACK_BEAN = 20
        private const val TAG = "RealtimeWorker"
    }
}
