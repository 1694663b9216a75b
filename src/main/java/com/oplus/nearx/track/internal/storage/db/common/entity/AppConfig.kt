/*
 * Holds one appId's keys and custom head, and converts them to and from JSON using the same five
 * keys.
 */
package com.oplus.nearx.track.internal.storage.db.common.entity

import org.json.JSONObject

/**
 * 一个 appId 的配置（appKey、appSecret、自定义头），进程间以 json 传递
 */
data class AppConfig(
    var _id: Long = 0,
    var appId: Long = 0,
    var appKey: String = "",
    var appSecret: String = "",
    var customHead: String = ""
) {
    companion object {
        fun toJson(appConfig: AppConfig): JSONObject = JSONObject()
            .put("_id", appConfig._id)
            .put("appId", appConfig.appId)
            .put("appKey", appConfig.appKey)
            .put("appSecret", appConfig.appSecret)
            .put("customHead", appConfig.customHead)

        /**
         * appId is read with getLong, so a missing or non-numeric appId gives null, as invalid
         * JSON does; other missing keys become 0 or an empty string.
         */
        fun fromJson(json: String): AppConfig? = runCatching {
            val obj = JSONObject(json)
            AppConfig(
                obj.optLong("_id"), obj.getLong("appId"), obj.optString("appKey"),
                obj.optString("appSecret"), obj.optString("customHead")
            )
        }.getOrNull()
    }
}
