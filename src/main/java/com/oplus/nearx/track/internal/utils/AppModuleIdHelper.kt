/*
 * Holds one process-wide appId, INVALID_MODULE_ID until it is set.
 */
package com.oplus.nearx.track.internal.utils

import com.oplus.nearx.track.internal.common.Constants

/**
 * 记录宿主 App 自身的 appId
 */
object AppModuleIdHelper {
    /**
     * Volatile, so a value set on one thread is seen by readers on other threads.
     */
    @Volatile
    private var appModuleId: Long = Constants.Track.INVALID_MODULE_ID

    @JvmStatic
    fun setAppModuleId(appId: Long) {
        appModuleId = appId
    }

    fun getAppModuleId(): Long = appModuleId
}
