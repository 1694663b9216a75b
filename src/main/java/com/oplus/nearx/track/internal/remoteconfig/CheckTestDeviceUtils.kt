/*
 * Decides whether the current device is listed in a JSON array of test device entries and, if so,
 * reloads the appId's remote config in test mode. Each entry's imei, duid, ouid and custom client
 * id are compared in that order against the device's values, empty entry fields are skipped, and
 * the loop stops at the first match. The default arguments take the ids from the global build info
 * and the TrackApi instance, so callers normally pass only appId and the JSON.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.StdId
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.utils.getLogger

internal object CheckTestDeviceUtils {

    private var TAG = "CheckTestDeviceUtils"

    fun checkDevice(
        appId: Long,
        jsonData: String,
        stdId: StdId? = GlobalConfigHelper.apkBuildInfo.stdIdSync,
        customClientId: String? = TrackApi.getInstance(appId).customClientId,
        imei: String? = TrackApi.getInstance(appId).clientId
    ): Boolean {

        getLogger().d(TAG, "appId[$appId] jsonData = $jsonData")
        // Blank JSON returns false before any parsing and leaves the remote config untouched.
        if (jsonData.isBlank()) return false

        getLogger().d(TAG, "appId[$appId] customClientId=[$customClientId]")
        var isTestDevice = false
        // A missing StdId or id becomes an empty string, and because empty entry fields are
        // skipped it can never match.
        val duid = if (stdId?.duid == null) "" else stdId.duid
        val ouid = if (stdId?.ouid == null) "" else stdId.ouid
        val deviceInfoList = DeviceInfo.jsonArrayToList(jsonData)
        getLogger().d(TAG, "deviceInfoList:$deviceInfoList")
        for (info in deviceInfoList) {
            if (info.imei.isNotEmpty() && info.imei == imei) {
                isTestDevice = true
                getLogger().d(TAG, "appId[$appId] imei match = $isTestDevice")
                break
            } else if (info.duid.isNotEmpty() && info.duid == duid) {
                isTestDevice = true
                getLogger().d(TAG, "appId[$appId] duid match = $isTestDevice")
                break
            } else if (info.ouid.isNotEmpty() && info.ouid == ouid) {
                isTestDevice = true
                getLogger().d(TAG, "appId[$appId] ouid match = $isTestDevice")
                break
            } else if (info.customClientId.isNotEmpty() && info.customClientId == customClientId) {
                isTestDevice = true
                getLogger().d(
                    TAG,
                    "appId[$appId] customClientId match = $isTestDevice"
                )
                break
            }
        }
        getLogger().d(TAG, "appId[$appId] isTestDevice $isTestDevice")


        // The manager is released first, then the global manager and this manager are initialised
        // again with the test flag set to true.
        if (isTestDevice) {
            TrackApi.getInstance(appId).remoteConfigManager.apply {
                release()
                RemoteGlobalConfigManager.init(true)
                init(true)
            }
        }

        return isTestDevice
    }


}
