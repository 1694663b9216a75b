/*
 * Holds the global cloud configuration that the rest of the tracker reads. Values are normalized
 * as they are assigned. The app config is clamped into fixed bounds, and the domain list is split
 * into business and technical hosts by tag. The event rule and blacklist maps are rebuilt from
 * lists and keyed by event type and id. Each map is replaced as a whole on every update.
 */
package com.oplus.nearx.track.internal.remoteconfig.cloudconfig

import com.heytap.nearx.cloudconfig.AreaHostEntity
import com.oplus.nearx.track.internal.common.Constants.UploadStrategy.HASH_UPLOAD_INTERVAL_COUNT_MAX
import com.oplus.nearx.track.internal.common.Constants.UploadStrategy.HASH_UPLOAD_INTERVAL_COUNT_MIN
import com.oplus.nearx.track.internal.common.Constants.UploadStrategy.UPLOAD_HASH_TIME_MAX
import com.oplus.nearx.track.internal.common.Constants.UploadStrategy.UPLOAD_HASH_TIME_MIN
import com.oplus.nearx.track.internal.common.Constants.UploadStrategy.UPLOAD_INTERVAL_COUNT_MAX
import com.oplus.nearx.track.internal.common.Constants.UploadStrategy.UPLOAD_INTERVAL_COUNT_MIN
import com.oplus.nearx.track.internal.common.Constants.UploadStrategy.UPLOAD_INTERVAL_TIME_MAX
import com.oplus.nearx.track.internal.common.Constants.UploadStrategy.UPLOAD_INTERVAL_TIME_MIN
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigFlexibleEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.utils.logger
import java.util.concurrent.ConcurrentHashMap

class GlobalCloudConfig {
    companion object {
        private const val TAG = "AppGlobalCloudConfig"
        private const val TECH = "TECH"
        private const val BIZ = "BIZ"
    }

    /**
     * The default instance is set by the initializer and never passes through the setter, so it is
     * not clamped.
     */
    var appConfig: AppConfigEntity = AppConfigEntity()
        set(value) {
            //对参数进行清洗
            adjustAppConfig(value)
            // adjustAppConfig changes the given object in place, so the caller's own instance is
            // clamped too, and that same instance is stored.
            field = value
        }

    var appConfigFlexibleEntity: AppConfigFlexibleEntity = AppConfigFlexibleEntity()

    /**
     * 各个业务线的全局域名
     */
    var globalDomainList: List<AreaHostEntity> = listOf()
        set(value) {
            //拆分全局域名表
            value.forEach {
                // If several entries share a tag, the last one wins. A tag missing from the new
                // list leaves the earlier domain unchanged.
                when (it.tag) {
                    BIZ -> bizGlobalDomain = it.host
                    TECH -> techGlobalDomain = it.host
                    else -> logger.e(TAG, "globalDomain tag not in [BIZ,TECH]")
                }
            }
            field = value
        }

    

    var bizGlobalDomain: String = ""
    var techGlobalDomain: String = ""

    /**
     * Each field is clamped on its own, first against the maximum and then against the minimum.
     * For example, an uploadIntervalCount above UPLOAD_INTERVAL_COUNT_MAX becomes exactly that
     * maximum. hashTimeFrom and hashTimeUntil share the UPLOAD_HASH_TIME bounds.
     */
    private fun adjustAppConfig(appConfig: AppConfigEntity): AppConfigEntity {
        if (appConfig.uploadIntervalCount > UPLOAD_INTERVAL_COUNT_MAX) {
            appConfig.uploadIntervalCount = UPLOAD_INTERVAL_COUNT_MAX
        }
        if (appConfig.uploadIntervalCount < UPLOAD_INTERVAL_COUNT_MIN) {
            appConfig.uploadIntervalCount = UPLOAD_INTERVAL_COUNT_MIN
        }
        if (appConfig.uploadIntervalTime > UPLOAD_INTERVAL_TIME_MAX) {
            appConfig.uploadIntervalTime = UPLOAD_INTERVAL_TIME_MAX
        }
        if (appConfig.uploadIntervalTime < UPLOAD_INTERVAL_TIME_MIN) {
            appConfig.uploadIntervalTime = UPLOAD_INTERVAL_TIME_MIN
        }

        if (appConfig.hashTimeFrom > UPLOAD_HASH_TIME_MAX) {
            appConfig.hashTimeFrom = UPLOAD_HASH_TIME_MAX
        }
        if (appConfig.hashTimeFrom < UPLOAD_HASH_TIME_MIN) {
            appConfig.hashTimeFrom = UPLOAD_HASH_TIME_MIN
        }

        if (appConfig.hashTimeUntil > UPLOAD_HASH_TIME_MAX) {
            appConfig.hashTimeUntil = UPLOAD_HASH_TIME_MAX
        }
        if (appConfig.hashTimeUntil < UPLOAD_HASH_TIME_MIN) {
            appConfig.hashTimeUntil = UPLOAD_HASH_TIME_MIN
        }

        if (appConfig.hashUploadIntervalCount > HASH_UPLOAD_INTERVAL_COUNT_MAX) {
            appConfig.hashUploadIntervalCount = HASH_UPLOAD_INTERVAL_COUNT_MAX
        }
        if (appConfig.hashUploadIntervalCount < HASH_UPLOAD_INTERVAL_COUNT_MIN) {
            appConfig.hashUploadIntervalCount = HASH_UPLOAD_INTERVAL_COUNT_MIN
        }

        return appConfig
    }

    var eventRuleMap: Map<String, EventRuleEntity> = emptyMap()
        private set
    fun setEventRuleMap(eventRuleList: List<EventRuleEntity>) {
        // An empty list keeps the previous rules instead of clearing them.
        if (eventRuleList.isEmpty()) return
        val ruleMap = ConcurrentHashMap<String, EventRuleEntity>()
        eventRuleList.forEach {
            // The key joins type and id with an underscore; eventType 1 with eventId "login" gives
            // "1_login". Duplicate keys keep the last entry in the list.
            ruleMap["${it.eventType}_${it.eventId}"] = it
        }
        // The new map is built first and then swapped in whole, so readers see either the full old
        // map or the full new one.
        eventRuleMap = ruleMap
    }


    var blackEventRuleMap: Map<String, EventBlackEntity> = emptyMap()
        private set
    fun setBlackEventRuleMap(blackEventList: List<EventBlackEntity>) {
        // This follows the same rules as the event rule map: an empty list keeps the old map,
        // duplicates keep the last entry, and the map is replaced whole.
        if (blackEventList.isEmpty()) return
        val ruleMap = ConcurrentHashMap<String, EventBlackEntity>()
        blackEventList.forEach {
            ruleMap["${it.eventType}_${it.eventId}"] = it
        }
        blackEventRuleMap = ruleMap
    }
}
