package com.oplus.nearx.track.internal.common.content

import android.content.Context
import com.oplus.nearx.track.StdId
import com.oplus.nearx.track.internal.common.Constants
import com.oplus.nearx.track.internal.utils.ProcessUtil
import com.oplus.nearx.track.internal.utils.SystemProperty
import com.oplus.stdid.sdk.StdIDSDK

/**
 * SDK 全局配置，由 TrackApi.staticInit 设置
 */
object GlobalConfigHelper {
    lateinit var context: Context

    var region: String = ""

    var enableLog: Boolean = false

    /**
     * 只在主进程中直接读写数据库和上报，其他进程经 ContentProvider 转到主进程
     */
    val enableTrackInCurrentProcess: Boolean
        get() = ProcessUtil.isMainProcess()

    val enableLocalTestDeviceMode: Boolean
        get() = SystemProperty.get(Constants.Track.TRACK_DEBUG_ENV_KEY).toBoolean()

    val apkBuildInfo = ApkBuildInfo()

    fun isCtaOpen(): Boolean = Constants.UploadStrategy.DEFAULT_CTA_ENABLE

    class ApkBuildInfo {
        @Volatile
        private var stdId: StdId? = null

        /**
         * 标准 ID（OUID/DUID），需在子线程获取，取到后缓存
         */
        val stdIdSync: StdId?
            get() = stdId ?: runCatching {
                StdId(StdIDSDK.getOUID(context), StdIDSDK.getDUID(context))
            }.getOrNull()?.takeIf { !it.ouid.isNullOrEmpty() || !it.duid.isNullOrEmpty() }?.also { stdId = it }
    }
}
