package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

/**
 * 埋点事件规则
 */
data class EventRuleEntity(
    val eventType: String,
    val eventId: String,
    val uploadType: Int,
    val trackType: Int,
    val headSwitch: Long,
    val dataType: Int,
    val samplingIntervals: String,
    val acceptNetType: String
)
