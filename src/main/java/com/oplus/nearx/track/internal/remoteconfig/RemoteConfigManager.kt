/*
 * Holds the cloud config of one appId. init creates a CloudConfigCtrl for the test or production
 * product and starts a fetch. Each config JSON it delivers is turned by onConfigs into a new
 * GlobalCloudConfig that replaces the current one, and every getter reads that snapshot. Update
 * notices and product versions are handled for both this controller and RemoteGlobalConfigManager.
 * Outside test mode, a non-blank test-device list is checked against this device and the result is
 * stored under IS_TEST_DEVICE, the flag RemoteGlobalConfigManager.init reads as its default.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.track.internal.common.Constants.CloudConfig.APP_CONFIG_CONFIG_CODE
import com.oplus.nearx.track.internal.common.Constants.CloudConfig.APP_FLEXIBLE_CONFIG_CONFIG_CODE
import com.oplus.nearx.track.internal.common.Constants.CloudConfig.BAN_LIST_CONFIG_CODE
import com.oplus.nearx.track.internal.common.Constants.CloudConfig.EVENT_RULE_CONFIG_CODE
import com.oplus.nearx.track.internal.common.Constants.CloudConfig.PRODUCT_ID
import com.oplus.nearx.track.internal.common.Constants.CloudConfig.PRODUCT_ID_TEST
import com.oplus.nearx.track.internal.common.Constants.SpKey.IS_TEST_DEVICE
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.GlobalCloudConfig
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigFlexibleEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper
import com.oplus.nearx.track.internal.utils.logger
import org.json.JSONObject

/**
 * 一个 appId 的云控 (compass_appId)，映射到 [GlobalCloudConfig]
 */
internal class RemoteConfigManager(private val appId: Long) : IRemoteConfig {
    companion object {
        private const val TAG = "RemoteConfigManager"
    }

    /**
     * Replaced as a whole after being built completely inside apply, so readers on other threads
     * see either the previous snapshot or the new one, never a half-filled one.
     */
    @Volatile
    private var config = GlobalCloudConfig()
    private var ctrl: CloudConfigCtrl? = null
    /**
     * Read by onConfigs to pick the test or production domain list and to skip the test-device
     * check.
     */
    private var isTest = false

    @Synchronized
    override fun init(isTest: Boolean) {
        // Releasing first lets init be called again without leaving the old controller running.
        // isTest is set before the controller exists, so its callback already sees the new value.
        release()
        this.isTest = isTest
        val productId = (if (isTest) PRODUCT_ID_TEST else PRODUCT_ID).format(appId)
        logger.d(TAG, "appId=[$appId] init productId=$productId")
        ctrl = CloudConfigCtrl(
            GlobalConfigHelper.context, productId, RemoteGlobalConfigManager.host, CloudHttpClient(appId)
        ) { _, configs -> onConfigs(configs) }.also { it.checkUpdate() }
    }

    @Synchronized
    override fun release() {
        ctrl?.release()
        ctrl = null
    }

    override fun notifyUpdate(productId: String, version: Int) {
        // Only the controller whose productId matches takes the version; the global manager
        // receives every notice and applies the same match.
        ctrl?.takeIf { it.productId == productId }?.notifyProductUpdated(version)
        RemoteGlobalConfigManager.notifyUpdate(productId, version)
    }

    override fun checkUpdate() {
        ctrl?.checkUpdate()
    }

    private fun onConfigs(configs: JSONObject) {
        // Config codes are patterns filled with appId. An absent code yields an empty list, so a
        // missing section leaves the GlobalCloudConfig defaults in place.
        fun codeItems(code: String) = configs.items(code.format(appId))
        config = GlobalCloudConfig().apply {
            codeItems(APP_CONFIG_CONFIG_CODE).firstOrNull()?.let { appConfig = toAppConfig(it) }
            // Absent fields become empty strings or zero, except dataType, which falls back to
            // BIZ.
            setEventRuleMap(codeItems(EVENT_RULE_CONFIG_CODE).map {
                EventRuleEntity(
                    it.optString("eventType"), it.optString("eventId"), it.optInt("uploadType"),
                    it.optInt("trackType"), it.optLong("headSwitch"), it.optInt("dataType", DataType.BIZ.value()),
                    it.optString("samplingIntervals"), it.optString("acceptNetType")
                )
            })
            setBlackEventRuleMap(codeItems(BAN_LIST_CONFIG_CODE).map {
                EventBlackEntity(
                    it.optString("eventType"), it.optString("eventId"),
                    it.optString("blackKey"), it.optString("operationBlackList")
                )
            })
            codeItems(APP_FLEXIBLE_CONFIG_CONFIG_CODE).firstOrNull()?.let {
                appConfigFlexibleEntity = AppConfigFlexibleEntity(it.optString("testDevices"))
            }
            globalDomainList = configs.globalDomainHosts(isTest)
        }
        logger.d(TAG, "appId=[$appId] config=${config.appConfig} rules=${config.eventRuleMap.keys}")
        val testDevices = config.appConfigFlexibleEntity.testDevices
        // Skipped in test mode; when testDevices is blank, the stored flag keeps its previous
        // value.
        if (!isTest && testDevices.isNotBlank()) {
            SharePreferenceHelper.getTrackSp().apply(IS_TEST_DEVICE, CheckTestDeviceUtils.checkDevice(appId, testDevices))
        }
    }

    /**
     * Each value is read with the entity's own default as the fallback, so keys missing from the
     * cloud item keep the UploadStrategy defaults.
     */
    private fun toAppConfig(json: JSONObject) = AppConfigEntity().apply {
        uploadIntervalCount = json.optInt("uploadIntervalCount", uploadIntervalCount)
        uploadIntervalTime = json.optLong("uploadIntervalTime", uploadIntervalTime)
        hashUploadIntervalCount = json.optInt("hashUploadIntervalCount", hashUploadIntervalCount)
        hashTimeFrom = json.optLong("hashTimeFrom", hashTimeFrom)
        hashTimeUntil = json.optLong("hashTimeUntil", hashTimeUntil)
        balanceSwitch = json.optBoolean("balanceSwitch", balanceSwitch)
        balanceHeadSwitch = json.optLong("balanceHeadSwitch", balanceHeadSwitch)
        enableFlush = json.optBoolean("enableFlush", enableFlush)
        disableNetConnectedFlush = json.optBoolean("disableNetConnectedFlush", disableNetConnectedFlush)
        enableUploadTrack = json.optBoolean("enableUploadTrack", enableUploadTrack)
        enableHLog = json.optBoolean("enableHLog", enableHLog)
    }

    override fun getBlackEventRuleConfig(): Map<String, EventBlackEntity> = config.blackEventRuleMap

    override fun getEventRuleConfig(): Map<String, EventRuleEntity> = config.eventRuleMap

    override fun getUploadIntervalTime(): Long = config.appConfig.uploadIntervalTime

    override fun getUploadIntervalCount(): Int = config.appConfig.uploadIntervalCount

    override fun getHashUploadIntervalTime(): Long = config.appConfig.run {
        // Draws a fresh random value on each call from the inclusive range. For example, from 10
        // and until 20 gives any value in 10..20. When from is not below until, for example 30 and
        // 10, the result is simply 30.
        if (hashTimeFrom < hashTimeUntil) (hashTimeFrom..hashTimeUntil).random() else hashTimeFrom
    }

    override fun getHashUploadIntervalCount(): Int = config.appConfig.hashUploadIntervalCount

    override fun getBalanceHeadSwitch(): Long = config.appConfig.balanceHeadSwitch

    override fun getBalanceSwitch(): Boolean = config.appConfig.balanceSwitch

    override fun getBziUploadHost(): String = config.bizGlobalDomain

    override fun getTechUploadHost(): String = config.techGlobalDomain

    /**
     * Up to two pairs, because listOfNotNull drops whichever controller has not been created yet.
     */
    override fun getProductVersion(): List<Pair<String, Int>> =
        listOfNotNull(ctrl?.let { it.productId to it.productVersion() }, RemoteGlobalConfigManager.getProductVersion())

    /**
     * Before init, this falls back to the production product id with version -1.
     */
    override fun getAppProductVersion(): Pair<String, Int> =
        ctrl?.let { it.productId to it.productVersion() } ?: (PRODUCT_ID.format(appId) to -1)

    override fun isEnableHLog(): Boolean = config.appConfig.enableHLog

    override fun getDisableNetConnectedFlush(): Boolean = config.appConfig.disableNetConnectedFlush

    override fun getEnableFlush(): Boolean = config.appConfig.enableFlush

    override fun enableUploadTrack(): Boolean = config.appConfig.enableUploadTrack
}
