package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import com.oplus.nearx.track.internal.common.Constants.UploadStrategy

/**
 * App 云控配置，默认值取自 [UploadStrategy]
 */
data class AppConfigEntity(
    var uploadIntervalCount: Int = UploadStrategy.UPLOAD_INTERVAL_COUNT,
    var uploadIntervalTime: Long = UploadStrategy.UPLOAD_INTERVAL_TIME,
    var hashUploadIntervalCount: Int = UploadStrategy.HASH_UPLOAD_INTERVAL_COUNT,
    var hashTimeFrom: Long = UploadStrategy.UPLOAD_HASH_TIME_FROM,
    var hashTimeUntil: Long = UploadStrategy.UPLOAD_HASH_TIME_UNTIL,
    var balanceSwitch: Boolean = UploadStrategy.BALANCE_SWITCH,
    var balanceHeadSwitch: Long = UploadStrategy.BALANCE_HEADER_SWITCH,
    var enableFlush: Boolean = UploadStrategy.ENABLE_FLUSH,
    var disableNetConnectedFlush: Boolean = UploadStrategy.DISABLE_NET_CONNECT_FLUSH,
    var enableUploadTrack: Boolean = UploadStrategy.ENABLE_UPLOAD_TRACK,
    var enableHLog: Boolean = UploadStrategy.ENABLE_HLOG
)
