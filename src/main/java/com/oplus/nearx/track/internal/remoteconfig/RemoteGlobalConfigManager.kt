/*
 * Process-wide holder of the SDK's global-domain cloud config, which lists backup upload hosts per
 * region. init fetches that config with a CloudConfigCtrl and stores the hosts from the test or
 * production region list. While no domain has arrived, the backup-domain getters fall back to the
 * host system property. RemoteConfigManager also uses the JSON helpers defined here.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.heytap.nearx.cloudconfig.AreaHostEntity
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.track.internal.common.Constants.CloudConfig.GLOBAL_DOMAIN_PRODUCT
import com.oplus.nearx.track.internal.common.Constants.CloudConfig.GLOBAL_MULTI_DOMAIN
import com.oplus.nearx.track.internal.common.Constants.CloudConfig.GLOBAL_MULTI_DOMAIN_TEST
import com.oplus.nearx.track.internal.common.Constants.SpKey.IS_TEST_DEVICE
import com.oplus.nearx.track.internal.common.Constants.Track.INVALID_MODULE_ID
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.GlobalCloudConfig
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper
import com.oplus.nearx.track.internal.utils.SystemProperty
import com.oplus.nearx.track.internal.utils.logger
import org.json.JSONObject

/**
 * SDK 全局云控 (global-domain_1281)：各地区的备用上传域名
 */
internal object RemoteGlobalConfigManager {
    private const val TAG = "RemoteGlobalConfigManager"

    /** 内置服务器地址（系统属性），为空时不拉取也不上传 */
    val host: String
        get() = SystemProperty.get("debug.oplus.track.host")

    private var ctrl: CloudConfigCtrl? = null

    /**
     * Swapped whole in the callback, so the getters read a complete snapshot.
     */
    @Volatile
    private var config = GlobalCloudConfig()

    /**
     * The default test flag is evaluated on each call, from the stored IS_TEST_DEVICE result or
     * from local test mode. The callback captures it, so changing it takes a new init, which first
     * releases the previous controller.
     */
    @Synchronized
    fun init(isTest: Boolean = SharePreferenceHelper.getTrackSp().getBoolean(IS_TEST_DEVICE, false) || GlobalConfigHelper.enableLocalTestDeviceMode) {
        ctrl?.release()
        logger.d(TAG, "init isTest=$isTest region=${GlobalConfigHelper.region}")
        ctrl = CloudConfigCtrl(
            GlobalConfigHelper.context, GLOBAL_DOMAIN_PRODUCT, host, CloudHttpClient(INVALID_MODULE_ID)
        ) { _, configs ->
            config = GlobalCloudConfig().apply { globalDomainList = configs.globalDomainHosts(isTest) }
        }.also { it.checkUpdate() }
    }

    fun notifyUpdate(productId: String, version: Int) {
        ctrl?.takeIf { it.productId == productId }?.notifyProductUpdated(version)
    }

    fun getProductVersion(): Pair<String, Int>? = ctrl?.let { it.productId to it.productVersion() }

    /**
     * An empty config domain falls back to host, which may itself be empty.
     */
    fun getBizBackupDomain(): String = config.bizGlobalDomain.ifEmpty { host }

    fun getTechBackUpDomain(): String = config.techGlobalDomain.ifEmpty { host }
}

/** 某配置编码下的各条配置 */
internal fun JSONObject.items(code: String): List<JSONObject> =
    optJSONArray(code)?.let { array -> List(array.length()) { array.getJSONObject(it) } } ?: emptyList()

/**
 * A missing tag or host becomes an empty string.
 */
internal fun List<JSONObject>.toHosts(): List<AreaHostEntity> =
    map { AreaHostEntity(it.optString("tag"), it.optString("host")) }

/** 本地区（测试或正式）的多域名配置 */
internal fun JSONObject.globalDomainHosts(isTest: Boolean): List<AreaHostEntity> =
    items((if (isTest) GLOBAL_MULTI_DOMAIN_TEST else GLOBAL_MULTI_DOMAIN).format(GlobalConfigHelper.region)).toHosts()
