/*
 * Maps a data type value to its primary upload host, read from the given IRemoteConfig, and to its
 * backup domain, read from RemoteGlobalConfigManager; only BIZ and TECH are matched.
 */
package com.oplus.nearx.track.internal.upload

import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.remoteconfig.IRemoteConfig
import com.oplus.nearx.track.internal.remoteconfig.RemoteGlobalConfigManager

internal object TrackUploadHelper {

    /**
     * Any data type other than BIZ or TECH yields an empty string here and in getBackupHost.
     */
    fun getUploadHost(dataType: Int, remoteConfigManager: IRemoteConfig): String = when (dataType) {
        DataType.BIZ.value() -> remoteConfigManager.getBziUploadHost()
        DataType.TECH.value() -> remoteConfigManager.getTechUploadHost()
        else -> ""
    }

    fun getBackupHost(dataType: Int): String = when (dataType) {
        DataType.BIZ.value() -> RemoteGlobalConfigManager.getBizBackupDomain()
        DataType.TECH.value() -> RemoteGlobalConfigManager.getTechBackUpDomain()
        else -> ""
    }
}
