/*
 * Lazily builds one store named track_sp from the global context on the first getTrackSp call,
 * then returns that same instance every time.
 */
package com.oplus.nearx.track.internal.storage.sp

import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

object SharePreferenceHelper {
    private const val TRACK_SP_NAME = "track_sp"

    private val sharePreference: ISharePrefercence by lazy {
        SharePreferenceImpl(GlobalConfigHelper.context, TRACK_SP_NAME)
    }

    fun getTrackSp(): ISharePrefercence = sharePreference
}
