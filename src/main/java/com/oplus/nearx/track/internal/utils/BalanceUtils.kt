/*
 * Converts balance completeness rows to JSON for the balance report, and parses the three balance
 * row types back through one shared parser.
 */
package com.oplus.nearx.track.internal.utils

import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.IBalanceCompleteness
import org.json.JSONObject

object BalanceUtils {

    /** Also carries the upload type of the balance's table. */
    fun toJson(balance: IBalanceCompleteness): JSONObject = JSONObject()
        .put("_id", balance._id)
        .put("eventTime", balance.eventTime)
        .put("createNum", balance.createNum)
        .put("uploadNum", balance.uploadNum)
        .put("sequenceId", balance.sequenceId)
        .put(
            "uploadType", when (balance) {
                is BalanceRealtimeCompleteness -> UploadType.REALTIME.value()
                is BalanceHashCompleteness -> UploadType.HASH.value()
                else -> UploadType.TIMING.value()
            }
        )

    /**
     * The uploadType in the JSON is not read; the caller chooses the parser, and with it the row
     * type.
     */
    fun fromJson(json: String): BalanceCompleteness? = parse(json, ::BalanceCompleteness)

    fun fromRealTimeJson(json: String): BalanceRealtimeCompleteness? = parse(json, ::BalanceRealtimeCompleteness)

    fun fromHashJson(json: String): BalanceHashCompleteness? = parse(json, ::BalanceHashCompleteness)

    /**
     * All five keys are required, because getLong and getString throw when a key is missing; for
     * example, JSON without sequenceId is logged and gives null. The constructor order is _id,
     * eventTime, createNum, uploadNum, sequenceId.
     */
    private fun <T> parse(json: String, create: (Long, Long, Long, Long, String) -> T): T? = runCatching {
        JSONObject(json).run {
            create(getLong("_id"), getLong("eventTime"), getLong("createNum"), getLong("uploadNum"), getString("sequenceId"))
        }
    }.onFailure {
        logger.e("BalanceUtils", "fromJson: error=$it, json=[$json]")
    }.getOrNull()
}
