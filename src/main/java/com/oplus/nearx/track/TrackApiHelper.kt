package com.oplus.nearx.track

import com.oplus.nearx.track.internal.common.Constants.ThreeBrandBase64Code
import com.oplus.nearx.track.internal.utils.SystemProperty
import java.util.Locale

object TrackApiHelper {

    /**
     * 依次读取系统的地区属性，都为空时取默认 Locale 的国家
     */
    fun getRegion(): String = listOf(
        ThreeBrandBase64Code.REGION_OPLUS_PROPERTIES,
        ThreeBrandBase64Code.REGION_PROPERTIES,
        ThreeBrandBase64Code.REGION_OEM_PROPERTIES
    ).map { SystemProperty.get(it) }.firstOrNull { it.isNotEmpty() } ?: Locale.getDefault().country
}
