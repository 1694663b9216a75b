/*
 * Records one registered appId with its creation time and converts it to and from JSON.
 */
package com.oplus.nearx.track.internal.storage.db.common.entity

import org.json.JSONObject

/**
 * 在本应用中初始化过的 appId
 */
data class AppIds(var _id: Long = 0, var appId: Long = 0, var createTime: Long = 0) {
    companion object {
        fun toJson(appIds: AppIds): JSONObject = JSONObject()
            .put("_id", appIds._id)
            .put("appId", appIds.appId)
            .put("createTime", appIds.createTime)

        /**
         * Null on invalid JSON or a missing appId; _id and createTime default to 0.
         */
        fun fromJson(json: String): AppIds? = runCatching {
            val obj = JSONObject(json)
            AppIds(obj.optLong("_id"), obj.getLong("appId"), obj.optLong("createTime"))
        }.getOrNull()
    }
}
