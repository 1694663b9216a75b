/*
 * Drains one event table for one data type. Each pass reads a page of events, decrypts each into
 * the body, posts it, deletes the page and, with the balance switch on, counts each sent event as
 * uploaded. Pages advance by _id until a short page, an empty page or a failed post ends the run.
 */
package com.oplus.nearx.track.internal.upload

import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.Constants
import com.oplus.nearx.track.internal.remoteconfig.IRemoteConfig
import com.oplus.nearx.track.internal.storage.db.app.track.dao.TrackEventDao
import com.oplus.nearx.track.internal.utils.AESUtils
import com.oplus.nearx.track.internal.utils.TrackEventUtils
import com.oplus.nearx.track.internal.utils.logger
import org.json.JSONArray
import org.json.JSONObject

/** Uploads the stored events of one (upload type, data type, net type) in batches, removing each taken batch. */
internal class TrackUploadTask(
    private val appId: Long,
    private val uploadType: Int,
    private val dataType: Int,
    private val netType: Int,
    private val trackEventDao: TrackEventDao,
    private val remoteConfigManager: IRemoteConfig
) {
    fun run() {
        if (!remoteConfigManager.enableUploadTrack()) {
            logger.d(Constants.AutoTestTag.UPLOAD_TASK_START, "appId=[$appId] upload track is disabled")
            return
        }
        // The upload type and net type choose the event class, and with it the table that is
        // queried.
        val clazz = TrackEventUtils.getClazzByType(uploadType, netType)
        val api = TrackApi.getInstance(appId)
        val limit = remoteConfigManager.getUploadIntervalCount()
        // Start of each page passed to queryEvent; after each page it moves past the largest _id
        // read.
        var startIndex = 0L
        while (true) {
            val events = trackEventDao.queryEvent(startIndex, limit, dataType, clazz)
            if (events.isNullOrEmpty()) return
            val body = JSONArray()
            // Events that fail to decrypt or to parse as a JSON object stay out of the body and
            // the balance count, but are still deleted with their page.
            val sent = events.filter { event ->
                AESUtils.decryptAESCTRNoPadding(event.data, api.appSecret, event.encrypt_type)
                    ?.let { runCatching { body.put(JSONObject(it)) }.isSuccess } == true
            }
            logger.d(
                Constants.AutoTestTag.UPLOAD_TASK_START,
                "appId=[$appId] uploadType=[$uploadType] dataType=[$dataType] netType=[$netType] " +
                        "${clazz.simpleName} size=[${events.size}] undecryptable=[${events.size - sent.size}]"
            )
            // A page with nothing decrypted skips the post; a failed post returns before deletion,
            // so that page is read again on the next run.
            if (body.length() > 0 && !TrackUploadSender.post(
                    appId, TrackUploadHelper.getUploadHost(dataType, remoteConfigManager),
                    TrackUploadHelper.getBackupHost(dataType), "upload", "body", body
                )
            ) return
            trackEventDao.removeEvent(events)
            if (remoteConfigManager.getBalanceSwitch()) {
                sent.forEach { api.balanceEventDao.insertBalanceUploadCount(it.event_time, 1, uploadType) }
            }
            if (events.size < limit) return
            // Example: with a limit of 50, a full page with _id 101 to 150 sets startIndex to 151,
            // and a later page of 30 ends the run.
            startIndex = events.maxOf { it._id } + 1
        }
    }
}
