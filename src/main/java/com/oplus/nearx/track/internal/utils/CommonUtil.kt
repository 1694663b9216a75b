/*
 * Chooses the Context used for storage: device-protected storage on Android N or later when the
 * ro.crypto.type property equals "file", otherwise the given context. It also probes whether
 * ClientIdUtils can be loaded.
 */
package com.oplus.nearx.track.internal.utils

import android.content.Context
import android.os.Build
import com.heytap.baselib.utils.ClientIdUtils

object CommonUtil {

    private val TAG = "CommonUtil"

    private val RO_CRYPTO_TYPE = "ro.crypto.type"

    private val FBE = "file"

    fun getStorageContext(context: Context): Context {
        logger.d(
            TAG, "currentBuildVersion is ${Build.VERSION.SDK_INT}, isFBEVersion:${isFBEVersion()}"
        )
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isFBEVersion()) {
            context.createDeviceProtectedStorageContext()
        } else {
            context
        }
    }

    fun isFBEVersion() = FBE == SystemProperty.get(RO_CRYPTO_TYPE)


    fun getClientIdUtils(): ClientIdUtils? {
        val clientIdUtils = try {
            // If the library is missing at runtime, touching the object throws an Error rather
            // than an Exception, which is why Throwable is caught.
            ClientIdUtils
        } catch (t: Throwable) {
            logger.d("TrackRecord", "No dependency on ClientId SDK")
            null
        }
        return clientIdUtils
    }


}
