/*
 * Reports connectivity through the deprecated active NetworkInfo API.
 */
package com.oplus.nearx.track.internal.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

@Suppress("DEPRECATION")
object NetworkUtil {

    fun isNetworkConnected(context: Context): Boolean = activeNetwork(context)?.isConnected == true

    fun isWifiNetwork(context: Context): Boolean =
        activeNetwork(context)?.let { it.isConnected && it.type == ConnectivityManager.TYPE_WIFI } == true

    /**
     * Any failure while reading the service, as well as no active network, ends in null, so both
     * checks then return false.
     */
    private fun activeNetwork(context: Context): NetworkInfo? = runCatching {
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
    }.getOrNull()
}
