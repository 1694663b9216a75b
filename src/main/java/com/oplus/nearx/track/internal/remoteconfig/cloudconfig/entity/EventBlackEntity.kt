/*
 * Blacklist rule for one event type and id; blackKey and operationBlackList may be null and are
 * read only through their getters.
 */
package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

/**
 * 事件黑名单规则
 */
data class EventBlackEntity(
    val eventType: String,
    val eventId: String,
    private val blackKey: String?,
    private val operationBlackList: String?
) {
    fun getBlackKey(): String? = blackKey

    fun getOperationBlackList(): String? = operationBlackList
}
