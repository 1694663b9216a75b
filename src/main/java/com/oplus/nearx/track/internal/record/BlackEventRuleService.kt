/*
 * Filters outgoing track events against a per-app blacklist that comes from remote config. A rule
 * is looked up by the key "group_id", and an event with no rule passes unchanged. When a rule
 * applies, it either drops the event (by returning null) or removes the listed keys from
 * event_info and keeps the event. Which of these happens depends on whether the rule names any
 * keys and whether this device's operation value is in the rule's operation list. The operation
 * value is fetched lazily and cached on the object.
 */
package com.oplus.nearx.track.internal.record

import android.text.TextUtils
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import com.oplus.nearx.track.internal.utils.getStackMsg
import com.oplus.nearx.track.internal.utils.logger
import org.json.JSONException
import org.json.JSONObject

internal object BlackEventRuleService {
    /**
     * An empty value means not fetched yet, so if getOperation returns empty it is asked again on
     * the next call.
     */
    private var operation: String = ""

    fun blackListEventFilter(trackBean: TrackBean, appId: Long): TrackBean? {
        val blackRule = TrackApi.getInstance(appId).remoteConfigManager.getBlackEventRuleConfig()
        return filterEventBlackInternal(appId, trackBean, blackRule)
    }

    fun filterEventBlackInternal(appId: Long, trackBean: TrackBean, filterMap: Map<String, EventBlackEntity>): TrackBean? {
        if (operation.isEmpty()) {
            operation = PhoneMsgUtil.getOperation()
        }
        // For example, group "app" and id "click" look up the key "app_click".
        val rule = filterMap[trackBean.event_group + "_" + trackBean.event_id] ?: return trackBean
        return when {
            dealBlackEvent(appId, rule, operation, trackBean) -> {
                logger.d("DataFilterBlackList", "appId=[$appId] EventFilter: blackList is open , " + "[eventType=${trackBean.event_group}]" + "_[eventId=${trackBean.event_id}] is in the whiteList range,can't upload")
                null
            }

            else -> trackBean
        }
    }

    /**
     * Returns true to drop the whole event and false to keep it, possibly with keys stripped. An
     * empty operation list applies the rule to every device; a non-empty list applies it only when
     * the operation matches.
     */
    private fun dealBlackEvent(appId: Long, rule: EventBlackEntity, operation: String, trackBean: TrackBean): Boolean {
        try {
            val eventInfo: String = rule.getBlackKey()!!.trim()
            // The key list counts as empty when it is blank or exactly "[]"; an applicable rule
            // with no keys drops the event.
            val isBlackKeyLegal = eventInfo.isNotEmpty() && !TextUtils.equals(eventInfo, "[]")
            val operationBlackList = rule.getOperationBlackList()
            if (operationBlackList.isNullOrEmpty() || TextUtils.equals(operationBlackList.trim(), "[]")) {
                if (isBlackKeyLegal) {
                    deleteKey(eventInfo, trackBean);
                    return false
                } else {
                    return true
                }
            }
            logger.d("DataFilterBlackList", "appId=[$appId] EventFilter: is contains operation = [" + operationBlackList.contains(operation) + "]")
            // contains is a substring test on the raw list text, so the operation "AB" matches the
            // list "[ABC]".
            if (operation.isNotEmpty() && operationBlackList.contains(operation)) {
                if (isBlackKeyLegal) {
                    deleteKey(eventInfo, trackBean)
                    return false
                } else {
                    return true
                }
            }
        } catch (e: JSONException) {
            logger.e("DataFilterBlackList", "appId=[$appId] EventFilter: generate cacheEventRuleMap error=[${e.getStackMsg()}]")
            return false
        }
        // The rule has an operation list but this device's operation is not in it, so the event
        // passes untouched.
        return false
    }

    private fun deleteKey(blackKey: String?, trackBean: TrackBean) {
        var blackKey = blackKey
        // Removes the outer brackets, so "[a,b]" becomes "a,b".
        if (TextUtils.equals("[", blackKey!![0].toString() + "") && TextUtils.equals("]", blackKey[blackKey.length - 1].toString() + "")) {
            blackKey = blackKey.trim().substring(1, blackKey.length - 1)
        }
        if (blackKey.isEmpty()) {
            return
        }
        // Keys are split on commas and not trimmed, so "a, b" yields the keys "a" and " b".
        val keyArr = blackKey.split(",")
        for (k in keyArr) {
            try {
                // event_info is re-parsed for each key, so every removal builds on the previous
                // rewrite; a parse failure skips that key without notice.
                val jsonObject = JSONObject(trackBean.event_info)
                if (jsonObject.has(k)) {
                    jsonObject.remove(k)
                    val eventInfo = jsonObject.toString()
                    trackBean.event_info = eventInfo
                }
            } catch (e: Exception) {
            }
        }
    }
}
