/*
 * Routes flush and upload requests for one appId either to in-process work or, when
 * GlobalConfigHelper says tracking is disabled in this process, to a ContentResolver call on
 * TrackEventContract.AUTHORITY_URI carrying a Bundle of arguments. flushChecked and
 * flushWithTrackBean only post messages to a Worker or a RealtimeWorker, choosing by upload type
 * and a count threshold from remote config. flush and flushAll first require CTA consent and a
 * network connection, then build TrackUploadTask instances and call run() on the current thread
 * for each upload type and net type. The process flag and context are read from GlobalConfigHelper
 * on each call.
 */
package com.oplus.nearx.track.internal.upload

import android.content.Context
import android.os.Bundle
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.remoteconfig.IRemoteConfig
import com.oplus.nearx.track.internal.storage.db.app.track.dao.TrackEventDao
import com.oplus.nearx.track.internal.storage.db.interfaces.TrackEventContract
import com.oplus.nearx.track.internal.upload.worker.RealtimeWorker
import com.oplus.nearx.track.internal.upload.worker.Worker
import com.oplus.nearx.track.internal.utils.NetworkUtil
import com.oplus.nearx.track.internal.utils.ProcessUtil
import com.oplus.nearx.track.internal.utils.logger

/**
 * @Description upload manager
 *
 */
class TrackUploadManager internal constructor(
    private val appId: Long,
    private val trackEventDao: TrackEventDao,
    private val remoteConfigManager: IRemoteConfig
) : ITrackUpload {
    companion object {
        private const val TAG = "TrackUploadManager"
    }
    /**
     * Both workers are built when the manager is constructed, and each receives this manager as a
     * reference.
     */
    internal val worker: Worker = Worker(appId,this)
    private val realTimeWorker: RealtimeWorker = RealtimeWorker(appId,this)
    /**
     * Captured once at construction and used for the ContentResolver calls; the network checks
     * read GlobalConfigHelper.context again instead.
     */
    private val context: Context = GlobalConfigHelper.context

    override fun flushChecked(count: Int, uploadType: Int, dataType: Int) {
        logger.d(
                TAG,
                "appId=[$appId] flushChecked count=$count, uploadType=$uploadType, dataType=$dataType, enableUploadProcess=${GlobalConfigHelper.enableTrackInCurrentProcess}"
        )
        // No CTA or network check happens on this path; it only decides which message to post.
        if (GlobalConfigHelper.enableTrackInCurrentProcess) {
            when {
                // Realtime requests ignore count and always post an immediate flush.
                uploadType == UploadType.REALTIME.value() -> {
                    realTimeWorker.sendFlushMessage(dataType)
                }
                uploadType == UploadType.HASH.value() -> {
                    // Example: if getHashUploadIntervalCount() returns 50, count 50 flushes now,
                    // while count 30 posts a flush delayed by getHashUploadIntervalTime().
                    if (count >= remoteConfigManager.getHashUploadIntervalCount()) {
                        worker.sendHashFlushMessage(dataType)
                    } else {
                        worker.sendHashDelayFlushMessage(remoteConfigManager.getHashUploadIntervalTime(), dataType)
                    }
                }
                else -> {
                    // Any upload type other than REALTIME or HASH, including unknown values, takes
                    // this timing branch with its own count and delay settings.
                    if (count >= remoteConfigManager.getUploadIntervalCount()) {
                        worker.sendTimingFlushMessage(dataType)
                    } else {
                        worker.sendTimingDelayFlushMessage(remoteConfigManager.getUploadIntervalTime(), dataType)
                    }
                }
            }
        } else {
            // When tracking is disabled in this process, the raw count and types are forwarded, so
            // the threshold decision is made by the receiver.
            flushCheckRemote(appId, count, uploadType, dataType)
        }
    }

    override fun flushWithTrackBean(trackBean: TrackBean) {
        if (GlobalConfigHelper.enableTrackInCurrentProcess) {
            when {
                // Only REALTIME beans go to the realtime worker; every other upload type goes to
                // the general worker.
                trackBean.upload_type == UploadType.REALTIME.value() -> {
                    realTimeWorker.sendFlushWithTrackBeanMessage(trackBean)
                }
                else -> {
                    worker.sendFlushWithTrackBeanMessage(trackBean)
                }
            }
        } else {
            flushWithTrackBeanRemote(appId, trackBean)
        }
    }

    private fun flushWithTrackBeanRemote(appId: Long, trackBean: TrackBean) {
        logger.d(
            TAG,
            "appId=[$appId] flushWithTrackBeanRemote trackBean=$trackBean enableUploadProcess=${GlobalConfigHelper.enableTrackInCurrentProcess}"
        )
        // Failures of the provider call are caught and logged, so the caller never sees an
        // exception from this path.
        runCatching {
            context.contentResolver.call(
                TrackEventContract.AUTHORITY_URI, "flushWithTrackBean", null,
                Bundle().apply {
                    putLong("appId", appId)
                    // The bean crosses the process boundary as a JSON string, because the Bundle
                    // holds it as a plain string.
                    putString("trackBean", TrackBean.toJsonWhenRemote(trackBean).toString())
                })
        }.onFailure {
            logger.e(TAG, "appId=[$appId] trackBean=[$trackBean] flushWithTrackBeanRemote: error=$it")
        }
    }

    override fun uploadWithTrackBean(trackBean: TrackBean) {
        logger.d(
                TAG,
                "appId=[$appId] trackBean=[$trackBean] uploadWithTrackBean isMainProcess=${ProcessUtil.isMainProcess()}, enableUploadProcess =${GlobalConfigHelper.enableTrackInCurrentProcess}"
        )
        // Only CTA consent and connectivity are checked here; the upload runs in the calling
        // process whatever the process flag says.
        if (!isCanUpload()) return
        val dataType = trackBean.data_type
        // Hosts are picked by the bean's data type, so an unknown data type passes empty strings
        // as both primary and backup host.
        TrackUploadWithTrackBeanTask(
            appId,
            TrackUploadHelper.getUploadHost(dataType,remoteConfigManager),
            TrackUploadHelper.getBackupHost(dataType),
            trackBean,
            remoteConfigManager
        ).run()
    }

    /**
     * The method name "flushCheck" and the keys appId, num, uploadType and dataType are what the
     * receiver at AUTHORITY_URI gets.
     */
    internal fun flushCheckRemote(appId: Long, num: Int, uploadType: Int, dataType: Int) {
        logger.d(
            TAG,
            "appId=[$appId] flushCheckRemote count=$num, uploadType=$uploadType, dataType=$dataType enableUploadProcess=${GlobalConfigHelper.enableTrackInCurrentProcess}"
        )
        runCatching {
            context.contentResolver.call(
                TrackEventContract.AUTHORITY_URI, "flushCheck", null,
                Bundle().apply {
                    putLong("appId", appId)
                    putInt("num", num)
                    putInt("uploadType", uploadType)
                    putInt("dataType", dataType)
                })
        }.onFailure {
            logger.d(TAG, "appId=[$appId] dataType=[$dataType] flushCheckRemote: error=$it")
        }
    }

    /**
     * Only appId is sent, so the receiver is given no upload type or data type for this request.
     */
    internal fun flushRemote(appId: Long) {
        logger.d(
            TAG,
            "appId=[$appId] flushRemote"
        )
        runCatching {
            context.contentResolver.call(
                TrackEventContract.AUTHORITY_URI, "flush", null,
                Bundle().apply {
                    putLong("appId", appId)
                })
        }.onFailure {
            logger.d(TAG, "appId=[$appId] flushRemote: error=$it",)
        }
    }

    override fun flush(uploadType: Int, dataType: Int) {
        logger.d(
                TAG,
                "appId=[$appId] dataType=[$dataType] flush isMainProcess=${ProcessUtil.isMainProcess()}, enableUploadProcess =${GlobalConfigHelper.enableTrackInCurrentProcess}, uploadType=$uploadType"
        )
        // Connectivity and consent are checked before the process flag, so when offline nothing is
        // forwarded to another process either.
        if (!isCanUpload()) return
        // On false, enableTrackInCurrentProcess has already sent flushRemote, so this method
        // simply stops.
        if (!enableTrackInCurrentProcess()) return
        when {
            uploadType == UploadType.REALTIME.value() -> {
                flushRealTimeEvent(dataType)
            }
            // Example: on cellular a HASH flush posts a realtime flush and runs one hash task for
            // all-net events; on Wi-Fi it runs a second task for Wi-Fi-only events.
            uploadType == UploadType.HASH.value() -> {
                realTimeWorker.sendFlushMessage(dataType)
                flushHashAllNetEvent(dataType)
                if (NetworkUtil.isWifiNetwork(GlobalConfigHelper.context)) {
                    flushHashWifiEvent(dataType)
                }
            }
            uploadType == UploadType.TIMING.value() -> {
                realTimeWorker.sendFlushMessage(dataType)
                flushTimingAllNetEvent(dataType)
                if (NetworkUtil.isWifiNetwork(GlobalConfigHelper.context)) {
                    flushTimingWifiEvent(dataType)
                }
            }
            else -> {
                // An unrecognised upload type is only logged; nothing is uploaded or posted.
                logger.w(
                    TAG,
                    "uploadType=[$uploadType] is error",

                )
            }
        }
    }

    override fun flushAll() {
       logger.d(
                TAG,
                "appId=[$appId] flushAll isMainProcess=${ProcessUtil.isMainProcess()}, enableUploadProcess =${GlobalConfigHelper.enableTrackInCurrentProcess}"
        )
        if (!isCanUpload()) return
        if (!enableTrackInCurrentProcess()) return
        // BIZ is swept before TECH, each through the full per-type sweep below.
        flushAll(DataType.BIZ.value())
        flushAll(DataType.TECH.value())
    }

    /**
     * Realtime events are handled only through the realtime worker message; the timing and hash
     * all-net tasks always run, and the two Wi-Fi-only tasks run only on Wi-Fi.
     */
    private fun flushAll(dataType: Int) {
        realTimeWorker.sendFlushMessage(dataType)
        flushTimingAllNetEvent(dataType)
        flushHashAllNetEvent(dataType)
        if (NetworkUtil.isWifiNetwork(GlobalConfigHelper.context)) {
            flushTimingWifiEvent(dataType)
            flushHashWifiEvent(dataType)
        }
    }


    override fun notifyFlushUpload() {
        // Skips the consent, network and process checks and just posts a message to the general
        // worker.
        worker.sendFlushAllMessage()
    }

    /**
     * These five helpers differ only in upload type and net type; each builds a new
     * TrackUploadTask and runs it on the current thread.
     */
    private fun flushTimingAllNetEvent(dataType: Int) {
        TrackUploadTask(appId, UploadType.TIMING.value(),dataType, EventNetType.NET_TYPE_ALL_NET, trackEventDao,remoteConfigManager).run()
    }

    private fun flushTimingWifiEvent(dataType: Int) {
        TrackUploadTask(appId, UploadType.TIMING.value(), dataType,EventNetType.NET_TYPE_WIFI, trackEventDao,remoteConfigManager).run()
    }

    private fun flushRealTimeEvent(dataType: Int) {
        TrackUploadTask(appId, UploadType.REALTIME.value(), dataType,EventNetType.NET_TYPE_ALL_NET, trackEventDao,remoteConfigManager).run()
    }

    private fun flushHashAllNetEvent(dataType: Int) {
        TrackUploadTask(appId, UploadType.HASH.value(), dataType,EventNetType.NET_TYPE_ALL_NET, trackEventDao,remoteConfigManager).run()
    }

    private fun flushHashWifiEvent(dataType: Int) {
        TrackUploadTask(appId, UploadType.HASH.value(), dataType,EventNetType.NET_TYPE_WIFI, trackEventDao,remoteConfigManager).run()
    }

    private fun isCanUpload(): Boolean {
        // Both CTA consent and a connected network are required; a failed check is logged under
        // the tag "UploadTaskStart" instead of TAG.
        val canUpload =
            GlobalConfigHelper.isCtaOpen() && NetworkUtil.isNetworkConnected(GlobalConfigHelper.context)
        if (!canUpload) {
            logger.d(
                "UploadTaskStart",
                "appId=[$appId], flush isCanUpload:$canUpload"
            )
        }
        return canUpload
    }

    /**
     * Besides returning false, this forwards a flushRemote for appId, so callers must not forward
     * it again.
     */
    private fun enableTrackInCurrentProcess(): Boolean {
        if (!GlobalConfigHelper.enableTrackInCurrentProcess) {
            logger.d(
                TAG,
                "appId=[$appId] not allow upload in this process, it will be execute in main process"
            )
            flushRemote(appId)
            return false
        }
        return true
    }

}
