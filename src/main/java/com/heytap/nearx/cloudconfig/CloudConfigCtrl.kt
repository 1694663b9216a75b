package com.heytap.nearx.cloudconfig

import android.content.Context
import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.basekit.sp.SPUtils
import com.heytap.nearx.cloudconfig.datasource.DiscreteTimeManager
import com.heytap.nearx.net.ICloudHttpClient
import com.heytap.nearx.net.IRequest
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * 拉取一个云控产品 (GET {host}/config?productId=P&version=V)，把新版本的 configs 交给 listener；
 * 上次的 configs 缓存在 SP 中，启动时先读回。
 */
class CloudConfigCtrl(
    context: Context,
    val productId: String,
    private val host: String,
    private val httpClient: ICloudHttpClient,
    private val listener: (version: Int, configs: JSONObject) -> Unit
) {
    companion object {
        private const val TAG = "CloudConfigCtrl"
    }

    val logger = Logger()
    private val intervalParamsKey = "${productId}_interval_parameter"
    private val lastCheckUpdateTimeKey = "${productId}_last_check_update_time"
    private val configsKey = "${productId}_configs"
    private val executor = Executors.newSingleThreadScheduledExecutor {
        Thread(it, "$TAG-$productId").apply { isDaemon = true }
    }

    init {
        SPUtils.init(context)
    }

    private val discreteTimeManager = DiscreteTimeManager(this).apply {
        initProductTimeParams(false, intervalParamsKey, lastCheckUpdateTimeKey)
    }

    @Volatile
    private var version = -1

    init {
        execute { SPUtils.getSpString(configsKey)?.let { dispatch(it) } }
    }

    fun productVersion(): Int = version

    fun checkUpdate() = execute {
        if (discreteTimeManager.enableRandomTimeRequest() && !discreteTimeManager.isAllowRequestWithLimit()) {
            logger.d(TAG, "[$productId] checkUpdate skipped by the request interval")
        } else {
            fetch()
        }
    }

    fun notifyProductUpdated(newVersion: Int) {
        if (newVersion <= version || executor.isShutdown) return
        val delay = discreteTimeManager.getDiscreteTime()
        logger.d(TAG, "[$productId] version $newVersion notified, fetch in ${delay}ms")
        executor.schedule(Runnable { if (newVersion > version) fetch() }, delay, TimeUnit.MILLISECONDS)
    }

    fun release() = executor.shutdown()

    private fun execute(task: () -> Unit) {
        if (!executor.isShutdown) executor.execute { task() }
    }

    private fun fetch() {
        if (host.isEmpty()) return
        try {
            val response = httpClient.sendRequest(Request("$host/config", productId, version))
            val body = response.body
            if (!response.isSuccess || body.isNullOrEmpty()) {
                logger.w(TAG, "[$productId] checkUpdate failed: ${response.code} ${response.message}")
                return
            }
            JSONObject(body).optString("intervalParameter").takeIf { it.isNotEmpty() }?.let {
                discreteTimeManager.updateIntervalTimeParamsWithSP(intervalParamsKey, it)
            }
            discreteTimeManager.updateLastCheckUpdateTimeWithSP(lastCheckUpdateTimeKey, System.currentTimeMillis())
            if (dispatch(body)) SPUtils.updateSpString(configsKey, body)
        } catch (e: Exception) {
            logger.e(TAG, "[$productId] checkUpdate error: $e")
        }
    }

    /** 版本比当前新时交给 listener；返回是否交出 */
    private fun dispatch(body: String): Boolean = try {
        val json = JSONObject(body)
        val newVersion = json.optInt("version", -1)
        (newVersion > version).also {
            if (it) {
                version = newVersion
                listener(newVersion, json.optJSONObject("configs") ?: JSONObject())
            }
        }
    } catch (e: Exception) {
        logger.e(TAG, "[$productId] bad configs: $e")
        false
    }

    private class Request(override val url: String, productId: String, version: Int) : IRequest {
        override val header: Map<String, String> = emptyMap()
        override val params = mapOf("productId" to productId, "version" to version.toString())
        override val configs: Map<String, Any> = emptyMap()
    }
}
