/*
 * Decides, from the remote event rule map keyed by event group and event id joined with an
 * underscore, whether a tracked event may be recorded, whether it uploads in real time, and which
 * rule fields it carries. eventRuleFilter first runs filterEventInternal, which rejects events
 * missing from a non-empty rule map or whose track type is not enabled, and copies the matching
 * rule onto the bean. It then applies sampling: a hash of the device DUID must fall inside one of
 * the rule's bracketed ranges, or the event is dropped. Rules are read again from the appId's
 * remote config manager on every call.
 */
package com.oplus.nearx.track.internal.record

import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.InternalTrackType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.utils.CdoMurmur3Hash
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import com.oplus.nearx.track.internal.utils.TrackTypeHelper
import com.oplus.nearx.track.internal.utils.getLogger

internal object EventRuleService {

    /**
     * 判断事件是否为实时上传事件
     *
     * @param appId
     * @param eventGroup
     * @param eventId
     * @return true: 单事件实时上传策略
     */
    fun checkIsRealtimeEvent(appId: Long, eventGroup: String, eventId: String): Boolean {
        // Stays false for a non-positive appId or a blank group or id, so invalid input never
        // turns on real-time upload.
        var isRealTimeEvent = false
        if (appId > 0L && eventGroup.isNotBlank() && eventId.isNotBlank()) {
            val eventRuleConfig = TrackApi.getInstance(appId).remoteConfigManager.getEventRuleConfig()
            if (eventRuleConfig.isEmpty()) {
                return false
            }
            // Same key format as filterEventInternal: group "g" and id "e" look up "g_e". A
            // missing rule yields null, so the comparison below fails and the event is not
            // real-time.
            val eventRule = eventRuleConfig["${eventGroup}_$eventId"]
            if (eventRule?.uploadType == UploadType.REALTIME.value()) {
                isRealTimeEvent = true
            }
        }
        return isRealTimeEvent
    }

    /**
     * 根据事件规则对事件过滤
     * @param trackBean 事件
     */
    fun eventRuleFilter(trackBean: TrackBean, appId: Long): TrackBean? {
        val eventRuleConfig = TrackApi.getInstance(appId).remoteConfigManager.getEventRuleConfig()
        var result: TrackBean? = null
        // A null from filterEventInternal leaves result null. Otherwise the bean, already updated
        // from its rule, becomes the result unless sampling rejects it.
        filterEventInternal(appId, trackBean, eventRuleConfig)?.let { bean ->
            result = bean
            // 采样间隔为空或为全量时不做采样判断
            if (!bean.event_sample_intervals.isBlank() && !"[0-100000]".equals(bean.event_sample_intervals)) {
                // A given DUID always hashes to the same number, so a device is either inside or
                // outside a rule's sample ranges on every event that uses those ranges.
                val reportOuidNo =
                    CdoMurmur3Hash.murmur3Hash(PhoneMsgUtil.getDUID().toString())
                if (!isSamplePassed(reportOuidNo, bean.event_sample_intervals)) {
                    getLogger().logCore(
                        "TrackRecord",
                        "appId=[${appId}], result=[success:false, msg:\"event is not on the sample intervals\"], data=[$trackBean]"
                    )
                    result = null
                }
            }
        }

        return result
    }

    /**
     * Parses sampleIntervals as comma-separated "[min-max]" items and returns true at the first
     * range containing simpleNum. Each item loses its first and last character before splitting on
     * '-', so "[10-20]" gives 10 and 20. More than 10 items, an item with no '-' or a non-numeric
     * bound ends in false, so a bad config drops the event instead of passing it.
     */
    private fun isSamplePassed(simpleNum: Int, sampleIntervals: String): Boolean {
        try {
            val arraySplit =
                sampleIntervals.split(",")
            if (arraySplit.size <= 10) {
                for (sampleInterval in arraySplit) {
                    val rangeInner = sampleInterval.substring(1, sampleInterval.length - 1)
                    val ranges = rangeInner.split("-")
                    var minRange = ranges[0].toInt()
                    var maxRange = ranges[1].toInt()
                    //case:[10-01],[15-15]
                    if (minRange > maxRange) {
                        val tmp = minRange
                        minRange = maxRange
                        maxRange = tmp
                    }
                    if (simpleNum in minRange..maxRange) {
                        return true
                    }
                }
            } else {
                getLogger().e("TrackExt", "sample interval more than 10")
            }
        } catch (e: Exception) {
            getLogger().e("TrackExt", "sampleIntervals exception:$e")
        }
        return false
    }

    /**
     * 计算埋点事件响应规则
     */
    fun filterEventInternal(
        appId: Long,
        trackBean: TrackBean,
        filterMap: Map<String, EventRuleEntity>
    ): TrackBean? {
        // An empty rule map means no rules are configured, so every event passes unchanged and
        // keeps its own fields, including its sample intervals.
        if (filterMap.isEmpty()) {
            return trackBean
        }
        val eventRuleEntity = filterMap["${trackBean.event_group}_${trackBean.event_id}"]
        when {
            eventRuleEntity == null -> {
                //没有事件配置，不能上报
                getLogger().logCore(
                    "TrackRecord",
                    "appId=[${appId}], result=[success:false, msg:\"event is not on the whitelist\"], data=[$trackBean]"
                )
                return null
            }

            // Only these two track types are gated by the enabled track-type list. checkTrackType
            // is called before the latest binary value is read and parsed into that list.
            eventRuleEntity.trackType == InternalTrackType.APPLICATION_STABILITY_IMPROVEMENT || eventRuleEntity.trackType == InternalTrackType.USER_EXPERIENCE_IMPROVE -> {
                //event type在24内才能上报
                TrackTypeHelper.checkTrackType()
                val trackTypesBinary = TrackTypeHelper.getLastedTrackTypeBinary()
                val tarckTypeList = TrackTypeHelper.parasTrackTypeList(trackTypesBinary)
                if (tarckTypeList.isEmpty()) {
                    getLogger().d(
                        "DataFilterList",
                        "appId=[${appId}] EventFilter: filterEventInternal() trackTypeList is empty,can not upload"
                    )
                    return null
                } else if (tarckTypeList.contains(eventRuleEntity.trackType)) {
                    updateTrackBeanByEventRule(trackBean, eventRuleEntity)
                    return trackBean
                } else {
                    getLogger().logCore(
                        "TrackRecord",
                        "appId=[${appId}], result=[success:false, msg:\"event is disabled by setTrackTypeEnable\"], data=[$trackBean]"
                    )
                }
            }

            else -> {
                updateTrackBeanByEventRule(trackBean, eventRuleEntity)
                return trackBean
            }
        }
        // Reached only from the disabled-track-type branch, which logs but does not return, so
        // such events are dropped.
        return null
    }

    /**
     * Writes the rule's switches, types and sample intervals onto the bean in place. The intervals
     * set here are the ones eventRuleFilter checks next.
     */
    private fun updateTrackBeanByEventRule(
        traceBean: TrackBean, eventRuleEntity: EventRuleEntity
    ) {
        traceBean.head_switch = eventRuleEntity.headSwitch
        traceBean.track_type = eventRuleEntity.trackType
        traceBean.upload_type = eventRuleEntity.uploadType
        traceBean.data_type = eventRuleEntity.dataType
        traceBean.event_sample_intervals = eventRuleEntity.samplingIntervals
        // Network type is only set for non-real-time uploads, so a real-time bean keeps its
        // existing event_net_type. Any acceptNetType other than exactly "WIFI" means all networks.
        if (eventRuleEntity.uploadType != UploadType.REALTIME.value()) {
            traceBean.event_net_type = when (eventRuleEntity.acceptNetType) {
                "WIFI" -> EventNetType.NET_TYPE_WIFI
                else -> EventNetType.NET_TYPE_ALL_NET
            }
        }
    }
}
