/*
 * Tries to upload one event straight away. When uploading is disabled or every host fails, it
 * encrypts the event with the app secret and stores it in the realtime table, where
 * TrackUploadTask later reads it. A direct post that succeeds records no balance count here; only
 * a stored event adds a create count.
 */
package com.oplus.nearx.track.internal.upload

import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.Constants
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.remoteconfig.IRemoteConfig
import com.oplus.nearx.track.internal.storage.db.app.track.entity.EncryptType
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.utils.AESUtils
import com.oplus.nearx.track.internal.utils.logger
import org.json.JSONArray

/** Uploads one event at once; when not taken it is stored as a [TrackEventRealTime] for the next flush. */
internal class TrackUploadWithTrackBeanTask(
    private val appId: Long,
    private val uploadHost: String,
    private val backupHost: String,
    private val trackBean: TrackBean,
    private val remoteConfigManager: IRemoteConfig
) {
    fun run() {
        val json = trackBean.toUploadJson()
        // With upload disabled no post is attempted, and the event goes straight to storage.
        if (remoteConfigManager.enableUploadTrack() && TrackUploadSender.post(
                appId, uploadHost, backupHost, "upload", "body", JSONArray().put(json)
            )
        ) return
        val api = TrackApi.getInstance(appId)
        val data = AESUtils.encryptAESCTRNoPadding(json.toString(), api.appSecret)
        // An event that cannot be encrypted is dropped and is not stored in plain form.
        if (data == null) {
            logger.w(Constants.AutoTestTag.TRACK_UPLOAD, "appId=[$appId] ${Constants.TrackRecordFailMsg.EVENT_ENCRYPT_FAILED} data=[$trackBean]")
            return
        }
        // encrypt_type is stored with the row so that the later decrypt call knows which scheme to
        // use.
        val event = TrackEventRealTime(
            event_time = trackBean.event_time, data_type = trackBean.data_type,
            data = data, encrypt_type = EncryptType.AES_CTR_NOPADDING_WITH_RANDOM_IV
        )
        val count = api.trackEventDao.insertEvent(listOf(event))
        logger.d(Constants.AutoTestTag.TRACK_UPLOAD, "appId=[$appId] upload failed, stored count=[$count] data=[$trackBean]")
        // A count of 0 means nothing was stored, so no create count is added.
        if (count > 0 && remoteConfigManager.getBalanceSwitch()) {
            api.balanceEventDao.insertBalanceCreateCount(trackBean.event_time, 1, UploadType.REALTIME.value())
        }
    }
}
