/*
 * Reads device and package details, such as the version name used in upload heads, and turns any
 * failure into an empty string, 0 or null instead of throwing.
 */
package com.oplus.nearx.track.internal.utils

import android.content.Context
import android.telephony.TelephonyManager
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

object PhoneMsgUtil {

    /**
     * Null when stdIdSync is null.
     */
    fun getDUID(): String? = GlobalConfigHelper.apkBuildInfo.stdIdSync?.duid

    /**
     * SIM 运营商编码
     */
    fun getOperation(): String = runCatching {
        (GlobalConfigHelper.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simOperator
    }.getOrNull() ?: ""

    @Suppress("DEPRECATION")
    fun getVersionCode(): Int = runCatching {
        packageInfo().versionCode
    }.getOrDefault(0)

    fun getVersionName(): String = runCatching { packageInfo().versionName }.getOrNull() ?: ""

    /**
     * Looks up this app's own package with no flags.
     */
    private fun packageInfo() = GlobalConfigHelper.context.let { it.packageManager.getPackageInfo(it.packageName, 0) }
}
