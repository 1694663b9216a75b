/*
 * Stores the enabled track types as an int bit mask in the track SharedPreferences. checkTrackType
 * seeds the mask once from a system setting, getLastedTrackTypeBinary renders it as a binary
 * string, and parasTrackTypeList turns such a string back into one flag value per set bit,
 * counting bits from the right, so "110" becomes [2, 4].
 */
package com.oplus.nearx.track.internal.utils

import android.provider.Settings
import com.oplus.nearx.track.TrackTypeConstant
import com.oplus.nearx.track.internal.common.InternalTrackType
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper

/**
 * 用户开启的埋点类型（TrackType 的位掩码）
 */
object TrackTypeHelper {

    private const val ALL_TRACK_TYPES =
        InternalTrackType.USER_EXPERIENCE_IMPROVE or InternalTrackType.APPLICATION_STABILITY_IMPROVEMENT

    /**
     * 首次使用时从系统设置初始化，系统未设置时全部开启
     */
    fun checkTrackType() {
        val sp = SharePreferenceHelper.getTrackSp()
        // Once the init flag is stored, later changes to the system setting are never copied
        // again.
        if (sp.getBoolean(TrackTypeConstant.TRACK_TYPES_USER_HAS_INIT, false)) return
        // A missing setting yields the default, and any exception while reading it also falls
        // back, so both cases set both bits of ALL_TRACK_TYPES.
        val systemTypes = runCatching {
            Settings.System.getInt(
                GlobalConfigHelper.context.contentResolver,
                TrackTypeConstant.TRACK_TYPES_SYSTEM_DECIMAL,
                ALL_TRACK_TYPES
            )
        }.getOrDefault(ALL_TRACK_TYPES)
        sp.apply(TrackTypeConstant.TRACK_TYPES_USER_DECIMAL, systemTypes)
        sp.apply(TrackTypeConstant.TRACK_TYPES_USER_HAS_INIT, true)
    }

    /**
     * A negative stored value is raised to 0, which gives the string "0".
     */
    fun getLastedTrackTypeBinary(): String = Integer.toBinaryString(
        SharePreferenceHelper.getTrackSp().getInt(TrackTypeConstant.TRACK_TYPES_USER_DECIMAL, TrackTypeConstant.TRACK_TYPE_SP_DEFAULT)
            .coerceAtLeast(0)
    )

    /**
     * 二进制串中为 1 的每一位对应一个开启的 TrackType
     */
    fun parasTrackTypeList(trackTypesBinary: String): List<Int> =
        trackTypesBinary.reversed().mapIndexedNotNull { bit, c ->
            if (c == '1') 1 shl bit else null
        }
}
