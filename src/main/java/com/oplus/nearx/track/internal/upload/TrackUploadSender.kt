/*
 * Sends one JSON body to the primary host and falls back to the backup host. The body holds a head
 * of app, device and SDK fields, plus the items under a key the caller chooses. Each attempt is
 * signed with the appKey and appSecret of the appId's TrackApi and a new timestamp. Event uploads
 * and the balance report both call post and act on its result.
 */
package com.oplus.nearx.track.internal.upload

import android.os.Build
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.MD5Util
import com.oplus.nearx.track.internal.common.Constants
import com.oplus.nearx.track.internal.common.Constants.HeadFields
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.upload.net.NetworkManager
import com.oplus.nearx.track.internal.upload.net.model.TrackRequest
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import com.oplus.nearx.track.internal.utils.logger
import org.json.JSONArray
import org.json.JSONObject

/** The signed POST shared by event uploads and the balance report. */
internal object TrackUploadSender {
    private const val SDK_VERSION = "3.4.13"

    /** Posts {"head":…, key: items} to [path] of uploadHost, else of backupHost; true when one answered 200. */
    fun post(appId: Long, uploadHost: String, backupHost: String, path: String, key: String, items: JSONArray): Boolean {
        val api = TrackApi.getInstance(appId)
        // Built once, so a retry on the backup host sends the same head, with the same post time.
        val body = JSONObject().put("head", head(api)).put(key, items).toString()
        // Empty hosts are skipped and equal hosts are tried once; when both are empty, no request
        // is made and post returns false.
        for (host in listOf(uploadHost, backupHost).filter { it.isNotEmpty() }.distinct()) {
            // A new timestamp and sign are made for each attempt; the sign is the MD5 of appKey,
            // appSecret and this timestamp joined together.
            val timestamp = System.currentTimeMillis().toString()
            val response = NetworkManager.buildUploadNetwork(
                appId, TrackRequest.Builder()
                    .setRequestMethod("POST")
                    .addHeader("appId", appId.toString())
                    .addHeader("appKey", api.appKey)
                    .addHeader("timestamp", timestamp)
                    .addHeader("sign", MD5Util.getMD5String(api.appKey + api.appSecret + timestamp))
                    .setBody(body)
                    .build("${host.trimEnd('/')}/$path")
            ).sendRequest()
            logger.d(
                Constants.AutoTestTag.TRACK_UPLOAD,
                "appId=[$appId] host=[$host] $path size=[${items.length()}] code=[${response.code}] msg=[${response.message}]"
            )
            // Any other code, including the client error that stands for a failed call, moves on
            // to the next host.
            if (response.code == Constants.RequestCode.SUCCESS) return true
        }
        return false
    }

    private fun head(api: TrackApi): JSONObject {
        // When stdIdSync is null, duid and ouid are put as null, which JSONObject.put treats as
        // removing the key, so the head leaves them out.
        val stdId = GlobalConfigHelper.apkBuildInfo.stdIdSync
        return JSONObject()
            .put(HeadFields.APP_ID, api.appId)
            .put(HeadFields.APP_PACKAGE, GlobalConfigHelper.context.packageName)
            .put(HeadFields.APP_VERSION, PhoneMsgUtil.getVersionName())
            .put(HeadFields.SDK_VERSION, SDK_VERSION)
            .put(HeadFields.CLIENT_ID, api.clientId)
            .put(HeadFields.CUSTOM_CLIENT_ID, api.customClientId)
            .put(HeadFields.REGION, GlobalConfigHelper.region)
            .put(HeadFields.DUID, stdId?.duid)
            .put(HeadFields.OUID, stdId?.ouid)
            .put(HeadFields.BRAND, Build.BRAND)
            .put(HeadFields.MODEL, Build.MODEL)
            .put(HeadFields.OS_VERSION, Build.VERSION.RELEASE)
            .put(HeadFields.POST_TIME, System.currentTimeMillis())
    }
}
