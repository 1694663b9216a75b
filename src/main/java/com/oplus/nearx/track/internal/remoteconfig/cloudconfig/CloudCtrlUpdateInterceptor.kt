/*
 * Attaches to each outgoing request a header listing product versions as "id:version" pairs,
 * gathered from the remote config manager of every registered app ID. It then reads the same
 * header from the response and acts on each pair it names. Pairs whose id contains "compass_" are
 * handed straight to every app's remote config manager. Any other pair is posted to the upload
 * worker of the app-level TrackApi as a delayed message with a random delay.
 */
package com.oplus.nearx.track.internal.remoteconfig.cloudconfig

import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.upload.TrackUploadManager
import com.oplus.nearx.track.internal.upload.worker.Worker
import com.oplus.nearx.track.internal.utils.logger
import java.io.IOException
import kotlin.random.Random
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class CloudCtrlUpdateInterceptor : Interceptor {
    companion object {
        private const val TAG = "CloudCtrlUpdateInterceptor"
        private const val CLOUD_CONFIG_VER = "TAP-APP-CONF-VER"
        /**
         * Exclusive upper bound, in milliseconds, for that random delay: 10 × 60 × 1000 = 600000.
         */
        private const val MAX_HASH_TIME = 10L * 60 * 1000 // 10min
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // The header is sent even when the string is empty, for example when no app IDs are
        // registered.
        val cloudConfigVerResult = getStrategy()
        val request: Request = chain.request().newBuilder()
            .header(CLOUD_CONFIG_VER, cloudConfigVerResult).build()
        val response = chain.proceed(request)
        val cloudConfigResult = response.header(CLOUD_CONFIG_VER)
        cloudConfigResult?.apply {
            dealResponseCloudConfigVerHeader(this)
        }
        return response
    }

    private fun getStrategy(): String {
        val cloudConfigVerMap = LinkedHashMap<String, String>()
        ContextManager.getTrackAppIdList()?.forEach {
            val trackApi = TrackApi.getInstance(it.toLong())
            val configVerList = trackApi.remoteConfigManager.getProductVersion()
            configVerList.forEach { configVer ->
                logger.d(
                    TAG,
                    "appId=[${it.toLong()}] productVersion=${configVer}"
                )
                // One LinkedHashMap is shared by all app IDs, so a product reported by two apps
                // appears once, keeps the position of its first insertion and carries the version
                // seen last; the pair ("compass_a1", "4") becomes "compass_a1:4".
                cloudConfigVerMap[configVer.first] = configVer.second.toInt().toString()
            }
        }
        return cloudConfigVerMap.map {
            it.key + ":" + it.value
        }.joinToString(",")
    }

    /**
     * 例如 value 内容如下：
     * "compass_a1:4,compass_a3:8,compass_a2:6,40002:5"
     */
    internal fun dealResponseCloudConfigVerHeader(value: String) {
        logger.d("GatewayUpdate", "gateway exists update, result=[${value}]")

        val cloudConfigVerResult = value
        val cloudConfigVerResultList = cloudConfigVerResult.split(",")
        for (item in cloudConfigVerResultList) {
            val result = item.split(":")
            // Items without a colon are skipped, including the single empty item that splitting ""
            // yields.
            if (result.size < 2) {
                continue
            }
            val productVer = result[0]
            // A version that is not a number, such as "x", is passed on as 0.
            val version = result[1].toIntOrNull() ?: 0
            if (productVer.contains("compass_")) {
                // Only this branch catches errors; a throw from one app stops the remaining apps
                // for this item, and the loop goes on to the next item.
                try {
                    ContextManager.getTrackAppIdList()?.forEach {
                        val trackApi = TrackApi.getInstance(it.toLong())
                        trackApi.remoteConfigManager.notifyUpdate(productVer, version)
                    }
                } catch (e: Throwable) {
                    logger.e(TAG, "Throwable error=[$e]")
                }
            } else {
                val trackApi = TrackApi.instanceForApp
                if (trackApi == null) {
                    logger.w(TAG, "trackApi for app is null")
                    continue
                }
                val trackUploadManger = trackApi.getTrackUploadManager() as TrackUploadManager
                // A new delay is drawn for each item, anywhere from 0 up to but not including
                // 600000 ms.
                val cloudHashFrom = Random.nextLong(0L, MAX_HASH_TIME)
                // "50351" uses its own message type; every other id, such as "40002" from the
                // example above, uses the 1281 message.
                when (productVer) {
                    "50351" -> {
                        trackUploadManger.worker.sendDelayNotifyUpdateMessage(
                            Worker.DELAY_CC_50351_GATEWAY_UPDATE,
                            cloudHashFrom,
                            productVer,
                            version
                        )
                    }
                    else -> {
                        trackUploadManger.worker.sendDelayNotifyUpdateMessage(
                            Worker.DELAY_CC_1281_GATEWAY_UPDATE,
                            cloudHashFrom,
                            productVer,
                            version
                        )
                    }
                }
            }
        }
    }

}
