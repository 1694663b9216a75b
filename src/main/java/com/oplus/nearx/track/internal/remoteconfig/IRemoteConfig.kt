/*
 * Defines the per-appId remote configuration contract: lifecycle through init and release, update
 * triggers, and read accessors for event rule and blacklist maps, upload batching thresholds,
 * upload hosts, version info and feature switches. CheckTestDeviceUtils calls release and then
 * init(true) on an implementation to reload in test mode, and EventRuleService reads
 * getEventRuleConfig with keys made of the event group and id joined by an underscore.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper

/**
 * @Description 云控 功能入口
 *
 */
internal interface IRemoteConfig {

    /**
     * When no argument is passed, test mode is on if the stored "isTestDevice" flag in the track
     * SharedPreferences is true or local test device mode is enabled globally. Kotlin evaluates
     * this default on each call, so the stored flag is read every time.
     */
    fun init(isTest: Boolean = SharePreferenceHelper.getTrackSp().getBoolean("isTestDevice", false) || GlobalConfigHelper.enableLocalTestDeviceMode)
    fun release()

    fun notifyUpdate(
        productId: String,
        version: Int
    )

    /**
     * 检查更新
     */
    fun checkUpdate()

    /**
     * 获取事件黑名单规则配置
     */
    fun getBlackEventRuleConfig(): Map<String, EventBlackEntity>

    /**
     * 获取埋点事件规则配置
     */
    fun getEventRuleConfig(): Map<String, EventRuleEntity>

    //上传埋点网络请求的时间间隔
    fun getUploadIntervalTime(): Long
    //上传埋点时的数量阈值
    fun getUploadIntervalCount(): Int

    /**
     *  上传Hash环的时间间隔阈值
     */
    fun getHashUploadIntervalTime(): Long
    /**
     * Hash环上传的条目阈值
     */
    fun getHashUploadIntervalCount(): Int

    /**
     * 获取老的埋点公有域开关
     */
    fun getBalanceHeadSwitch(): Long

    /**
     * 该appId is balance
     */
    fun getBalanceSwitch(): Boolean

    /**
     * 获取上传埋点域名
     */
    open fun getBziUploadHost(): String

    /**
     * 获取上传技术域名
     */
    open fun getTechUploadHost(): String

    /**
     * 获取APP配置在线版本数 <key, version>
     */
    fun getProductVersion(): List<Pair<String, Int>>

    /**
     * 获取本APP的<version,versionCode>
     */
    fun getAppProductVersion(): Pair<String, Int>

    /**
     * 获取是否使能HLog
     * @return Boolean 是否使能Log
     */
    fun isEnableHLog(): Boolean

    /**
     * 是否禁止 events 在wifi或者移动网络连接时flush
     * @return Boolean
     */
    fun getDisableNetConnectedFlush(): Boolean

    /**
     * 是否使能flush
     * @return Boolean
     */
    fun getEnableFlush(): Boolean

    /**
     * 是否上传事件
     * @return Boolean
     */
    fun enableUploadTrack(): Boolean
}
