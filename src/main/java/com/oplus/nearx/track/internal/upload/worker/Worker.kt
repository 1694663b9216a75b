/*
 * Runs a dedicated HandlerThread for one appId and posts upload and remote-config work to it as
 * Android Messages. Each public send method builds a Message whose what code depends on the data
 * type and on whether it is delayed, then passes it to runMessage or runMessageOnce. Those check,
 * under a lock, whether a message with that code is already queued. On the handler thread,
 * AnalyticsMessageHandler maps each code to a call on the given ITrackUpload or to notifyUpdate on
 * the app's remote config manager, so the work for one Worker runs one message at a time.
 */
package com.oplus.nearx.track.internal.upload.worker

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.upload.ITrackUpload
import com.oplus.nearx.track.internal.utils.logger

internal class Worker(private val appId: Long, trackUploadManager: ITrackUpload) {
    /**
     * Held across the hasMessages check and the send, so two callers on different threads cannot
     * both see no pending code and both enqueue it.
     */
    private val mHandlerLock = Any()
    private val mHandler: Handler

    init {
        // The appId suffix keeps the threads of different Workers apart; for example, appId 20
        // gives a name ending in "Worker.20".
        val threadName = "com.oplus.nearx.track.internal.upload.TrackUploadManager.Worker." + appId
        val thread: HandlerThread =
                HandlerThread(threadName, Thread.NORM_PRIORITY)
        // The thread must be started before its looper is read, because the looper is created on
        // the new thread.
        thread.start()
        val storeThreadLooper = thread.looper
        mHandler = AnalyticsMessageHandler(storeThreadLooper, trackUploadManager)
    }

    /**
     * The version travels in arg2, which the handler reads as a version here rather than as a data
     * type. Deduplication is by messageId alone, so a second request with the same id while one is
     * pending is dropped even if its productId differs.
     */
    fun sendDelayNotifyUpdateMessage(messageId: Int, delayIntervalTime: Long, productId: String, productIdVersion: Int) {
        val delayMessage = Message.obtain()
        delayMessage.what = messageId
        delayMessage.arg2 = productIdVersion
        delayMessage.obj = productId
        runMessageOnce(delayMessage, delayIntervalTime)
    }


    fun sendTimingFlushMessage(dataType: Int) {
        val uploadMessage = Message.obtain()
        // A BIZ value selects the BIZ code and any other value selects TECH. arg2 keeps the raw
        // dataType for the flush call.
        uploadMessage.what = if (dataType == DataType.BIZ.value()) FLUSH_TIMING_BIZ else FLUSH_TIMING_TECH
        uploadMessage.arg2 = dataType
        runMessage(uploadMessage)
    }

    fun sendTimingDelayFlushMessage(uploadIntervalTime: Long, dataType: Int) {
        val uploadMessage = Message.obtain()
        // Delayed codes differ from immediate ones (101 vs 100), so a pending delayed flush does
        // not block an immediate flush of the same type.
        uploadMessage.what = if (dataType == DataType.BIZ.value()) FLUSH_DELAY_TIMING_BIZ else FLUSH_DELAY_TIMING_TECH
        uploadMessage.arg2 = dataType
        runMessageOnce(uploadMessage, uploadIntervalTime)
    }

    fun sendHashFlushMessage(dataType: Int) {
        val uploadMessage = Message.obtain()
        uploadMessage.what = if (dataType == DataType.BIZ.value()) FLUSH_HASH_BIZ else FLUSH_HASH_TECH
        uploadMessage.arg2 = dataType
        runMessage(uploadMessage)
    }

    fun sendHashDelayFlushMessage(uploadIntervalTime: Long, dataType: Int) {
        val uploadMessage = Message.obtain()
        uploadMessage.what = if (dataType == DataType.BIZ.value()) FLUSH_DELAY_HASH_BIZ else FLUSH_DELAY_HASH_TECH
        uploadMessage.arg2 = dataType
        runMessageOnce(uploadMessage, uploadIntervalTime)
    }

    fun sendFlushAllMessage() {
        val uploadMessage = Message.obtain()
        // arg2 is left at its default of 0 because flushAll takes no data type.
        uploadMessage.what = FLUSH_All
        runMessage(uploadMessage)
    }

    fun sendFlushWithTrackBeanMessage(trackBean: TrackBean) {
        val uploadMessage = Message.obtain()
        uploadMessage.what = FLUSH_TIMING_WITH_TRACK_BEAN
        // This code is exempt from deduplication in runMessage, so every bean gets its own
        // message.
        uploadMessage.obj = trackBean
        runMessage(uploadMessage)
    }


    private fun runMessage(msg: Message) {
        synchronized(mHandlerLock) {
            if (null == mHandler) {
                logger.i(TAG, "Dead worker dropping a message: " + msg.what)
            } else {
                // hasMessages only sees messages still waiting in the queue. A flush currently
                // being handled does not block a new one, but a second sendHashFlushMessage(BIZ)
                // while 300 is still queued is dropped.
                if (msg.what == FLUSH_TIMING_WITH_TRACK_BEAN || !mHandler.hasMessages(msg.what)) {
                    logger.d(TAG, "appId=[$appId] send immediately messageId=[${msg.what}]---current thread[${Thread.currentThread()}]")
                    mHandler.sendMessage(msg)
                }
            }
        }
    }

    private fun runMessageOnce(msg: Message, delay: Long) {
        synchronized(mHandlerLock) {
            if (null == mHandler) {
                logger.i(TAG, "Dead worker dropping a message: " + msg.what)
            } else {
                // The first scheduled request wins, and later calls do not reset the timer. For
                // example, a call with 30000 ms followed by one with 5000 ms fires once, at 30 s,
                // and the second call is only logged.
                if (!mHandler.hasMessages(msg.what)) {
                    logger.d(TAG, "appId=[$appId] delay ${delay}ms send messageId=[${msg.what}]---current thread[${Thread.currentThread()}]")
                    mHandler.sendMessageDelayed(msg, delay)
                } else {
                    logger.i(TAG, "appId=[$appId] mHandler has Messages what: " + msg.what)
                }
            }
        }
    }

    /**
     * Declared inner so that handleMessage can read the enclosing Worker's appId.
     */
    private inner class AnalyticsMessageHandler(storeLooper: Looper, val trackUploadManager: ITrackUpload) : Handler(storeLooper) {

        override fun handleMessage(msg: Message) {
            try {
                var productId: String
                var productIdVersion: Int
                val appId = this@Worker.appId
                val dataType = msg.arg2
                logger.d(TAG, "appId[$appId] do upload messageId=[${msg.what}]")
                when (msg.what) {
                    FLUSH_All ->
                        trackUploadManager.flushAll()

                    // Immediate and delayed timing codes share one action and differ only in when
                    // they arrive.
                    FLUSH_TIMING_BIZ, FLUSH_DELAY_TIMING_BIZ, FLUSH_TIMING_TECH, FLUSH_DELAY_TIMING_TECH ->
                        trackUploadManager.flush(UploadType.TIMING.value(), dataType)

                    FLUSH_HASH_BIZ, FLUSH_DELAY_HASH_BIZ, FLUSH_HASH_TECH, FLUSH_DELAY_HASH_TECH ->
                        trackUploadManager.flush(UploadType.HASH.value(), dataType)

                    FLUSH_TIMING_WITH_TRACK_BEAN -> {
                        // A non-TrackBean obj throws ClassCastException, which is a
                        // RuntimeException and is caught below.
                        val trackBean = msg.obj as TrackBean
                        trackUploadManager.uploadWithTrackBean(trackBean)
                    }

                    DELAY_CC_50351_GATEWAY_UPDATE -> {
                        productId = msg.obj as String
                        productIdVersion = msg.arg2
                        logger.d(TAG, "do delay notifyUpdate($productId, $productIdVersion)")
                        TrackApi.getInstance(appId).remoteConfigManager.notifyUpdate(productId, productIdVersion)
                    }

                    DELAY_CC_1281_GATEWAY_UPDATE -> {
                        productId = msg.obj as String
                        productIdVersion = msg.arg2
                        logger.d(TAG, "do delay notifyUpdate($productId, $productIdVersion)")
                        TrackApi.getInstance(appId).remoteConfigManager.notifyUpdate(productId, productIdVersion)
                    }

                    else -> logger.i(TAG, "Unexpected message received by TrackData worker: $msg")
                }

            } catch (e: RuntimeException) {
                // Catching here keeps the looper alive, so queued messages still run after one
                // fails. Other Throwable types are not caught.
                logger.i(TAG, "Worker throw an unhandled exception", e)
            }

        }

    }

    companion object {
        /**
         * Because deduplication keys on these values, each code must stay unique. Timing codes sit
         * in the 100s and hash codes in the 300s, TECH adds 10 to BIZ, and the delayed variants
         * add 1.
         */
        const val FLUSH_All = 400
        const val DELAY_CC_1281_GATEWAY_UPDATE = 1281
        const val DELAY_CC_50351_GATEWAY_UPDATE = 50351
        const val FLUSH_DELAY_HASH_BIZ = 301
        const val FLUSH_DELAY_HASH_TECH = 311
        const val FLUSH_DELAY_TIMING_BIZ = 101
        const val FLUSH_DELAY_TIMING_TECH = 111
        const val FLUSH_HASH_BIZ = 300
        const val FLUSH_HASH_TECH = 310
        const val FLUSH_TIMING_BIZ = 100
        const val FLUSH_TIMING_TECH = 110
        const val FLUSH_TIMING_WITH_TRACK_BEAN = 10
        private const val TAG = "Worker"
    }
}
