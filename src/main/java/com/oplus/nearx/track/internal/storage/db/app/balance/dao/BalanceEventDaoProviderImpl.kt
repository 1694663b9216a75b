/*
 * Implements the balance DAO by forwarding every operation to a content provider through
 * ContentResolver.call on BalanceEventContract.AUTHORITY_URI, naming the operation by a method
 * string and passing arguments in a Bundle. Query results come back as lists of JSON strings,
 * which BalanceUtils turns into entity objects, while removals go out the same way as JSON
 * strings. Every call is wrapped in a try/catch that logs the failure, so a provider error never
 * reaches callers: inserts and deletes fail silently, and queries return null.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import android.content.Context
import android.os.Bundle
import com.oplus.nearx.track.internal.ext.getStringArrayListSafely
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.IBalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.interfaces.BalanceEventContract
import com.oplus.nearx.track.internal.utils.BalanceUtils
import com.oplus.nearx.track.internal.utils.logger

/**
 * Every request puts this appId into its Bundle, which is how one provider keeps the records of
 * several app IDs apart.
 */
internal class BalanceEventDaoProviderImpl(private val appId: Long, private val context: Context) : BalanceEventDao {
    companion object {
        private const val TAG = "Track.BalanceEventDaoProviderImpl"
    }

    override fun insertBalanceCreateCount(
        eventTime: Long,
        createNum: Long,
        uploadType: Int
    ){
        try {
            // Both insert methods send the count under the same "num" key, so the method string is
            // the only thing that tells a create count from an upload count.
            context.contentResolver.call(BalanceEventContract.AUTHORITY_URI, "insertBalanceCreateCount", null, Bundle().apply {
                putLong("appId", appId)
                putLong("eventTime", eventTime)
                putLong("num", createNum)
                putInt("uploadType", uploadType)
            })
        } catch (e: Throwable) {
            logger.d(TAG, "appId=[$appId] insertBalanceCreateCount: error=$e")
        }
    }

    override fun insertBalanceUploadCount(
        eventTime: Long,
        uploadNum: Long,
        uploadType: Int
    ){
        try {

            // Same Bundle layout as insertBalanceCreateCount, sent under the
            // "insertBalanceUploadCount" method string.
            context.contentResolver.call(BalanceEventContract.AUTHORITY_URI, "insertBalanceUploadCount", null, Bundle().apply {
                putLong("appId", appId)
                putLong("eventTime", eventTime)
                putLong("num", uploadNum)
                putInt("uploadType", uploadType)

            })
        } catch (e: Throwable) {
            logger.e(TAG, "appId=[$appId] insertBalanceUploadCount: error=$e")
        }
    }

    override fun queryBalanceCompleteness(): List<BalanceCompleteness>? {
        try {
            val result = context.contentResolver.call(
                BalanceEventContract.AUTHORITY_URI,
                "queryBalanceCompleteness",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                }
            )
            // A null Bundle from the provider skips this block and ends at the final return null.
            result?.let { bundle ->
                val dataList = bundle.getStringArrayListSafely("queryBalanceCompletenessData")
                // A missing or empty list gives null, not an empty list, so callers cannot tell
                // "no records" apart from a failed call.
                if (dataList.isNullOrEmpty()) {
                    return null
                }
                val resultList: MutableList<BalanceCompleteness> = mutableListOf()
                for (json in dataList) {
                   // Entries for which fromJson yields null are dropped, so three strings with one
                   // unreadable give a list of two, and all unreadable give an empty but non-null
                   // list.
                   BalanceUtils.fromJson(json)?.let { resultList.add(it)  }
                }
                return resultList
            }
        } catch (e: Throwable) {
            logger.e(TAG, "appId=[$appId] queryBalanceCompleteness: error=$e")
        }
        return null
    }

    override fun queryBalanceRealtimeCompleteness(): List<BalanceRealtimeCompleteness>? {
        try {
            // Both the method string and the result key must match the provider's names exactly,
            // including the short "R" form used here.
            val result = context.contentResolver.call(
                BalanceEventContract.AUTHORITY_URI,
                "queryBalanceRCompleteness",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                }
            )
            result?.let { bundle ->
                val dataList = bundle.getStringArrayListSafely("queryBalanceRCompletenessData")
                if (dataList.isNullOrEmpty()) {
                    return null
                }
                val resultList: MutableList<BalanceRealtimeCompleteness> = mutableListOf()
                for (json in dataList) {
                   BalanceUtils.fromRealTimeJson(json)?.let { resultList.add(it) }
                }
                return resultList
            }
        } catch (e: Throwable) {
            logger.e(TAG, "appId=[$appId] queryBalanceRCompleteness: error=$e")
        }
        return null
    }

    override fun queryBalanceHashCompleteness(): List<BalanceHashCompleteness>? {
        try {
            // Same flow as the other queries, but it reads "queryBalanceHashCompletenessData" and
            // decodes each entry with fromHashJson.
            val result = context.contentResolver.call(
                BalanceEventContract.AUTHORITY_URI,
                "queryBalanceHashCompleteness",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                }
            )
            result?.let { bundle ->
                val dataList = bundle.getStringArrayListSafely("queryBalanceHashCompletenessData")
                if (dataList.isNullOrEmpty()) {
                    return null
                }
                val resultList: MutableList<BalanceHashCompleteness> = mutableListOf()
                for (json in dataList) {
                   BalanceUtils.fromHashJson(json)?.let { resultList.add(it) }
                }
                return resultList
            }
        } catch (e: Throwable) {
            logger.e(TAG, "appId=[$appId] queryBalanceHashCompleteness: error=$e")
        }
        return null
    }

    override fun removeBalance(balanceList: List<IBalanceCompleteness>?) {
        // A null or empty list returns early, without calling the provider at all.
        if (balanceList.isNullOrEmpty()) {
            return
        }
        try {
            // Every entry is serialized before the call, so if toJson throws for any one of them,
            // the catch below skips the whole removal.
            val jsonList = ArrayList<String>()
            for (value in balanceList)
                jsonList.add(BalanceUtils.toJson(value).toString())
            context.contentResolver.call(
                BalanceEventContract.AUTHORITY_URI, "removeBalance",
                null, Bundle().apply {
                    putLong("appId", appId)
                    putStringArrayList("balanceList", jsonList)
                })
        } catch (e: Throwable) {
            logger.e(TAG, "appId=[$appId] removeBalance: error=$e")
        }
    }

    override fun cleanOverdueBalance() {
        try {
            // Only appId is sent, so the cutoff that makes a record overdue is not chosen by this
            // class.
            context.contentResolver.call(
                BalanceEventContract.AUTHORITY_URI, "cleanOverdueBalance",
                null, Bundle().apply { putLong("appId", appId) })
        } catch (e: Throwable) {
            logger.e(TAG, "appId=[$appId] cleanOverdueBalance: error=$e")
        }
    }
}
