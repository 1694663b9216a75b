/*
 * Stores per-hour counters of created and uploaded events in three tables, one per upload type.
 * add merges a count into the row for its hour or inserts a new row. The query methods return all
 * rows oldest first, and removeBalance and cleanOverdueBalance delete rows. Every read and write
 * runs under one lock, so no other call can split a merge's read from its update.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import android.content.ContentValues
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.param.QueryParam
import com.oplus.nearx.track.internal.common.Constants
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.IBalanceCompleteness
import com.oplus.nearx.track.internal.utils.logger
import java.util.UUID

/** One row per (hour of the event time, upload type) counting created and uploaded events. */
internal class BalanceEventDaoImpl(private val appId: Long, private val database: TapDatabase) : BalanceEventDao {
    companion object {
        private const val TAG = "Track.BalanceEventDaoImpl"
        /**
         * Every balance table, swept together by cleanOverdueBalance.
         */
        private val TABLES = arrayOf(
            BalanceCompleteness::class.java, BalanceRealtimeCompleteness::class.java, BalanceHashCompleteness::class.java
        )
    }

    private val lock = Any()

    override fun insertBalanceCreateCount(eventTime: Long, createNum: Long, uploadType: Int) =
        add(eventTime, uploadType, createNum, 0)

    override fun insertBalanceUploadCount(eventTime: Long, uploadNum: Long, uploadType: Int) =
        add(eventTime, uploadType, 0, uploadNum)

    private fun add(eventTime: Long, uploadType: Int, createNum: Long, uploadNum: Long) = synchronized(lock) {
        // Rounds down to the start of its period: with a period P, an event at 2P + 5 lands in the
        // 2P row.
        val hour = eventTime - eventTime % Constants.Time.TIME_1_HOUR
        // The new sequenceId is stored only on insert; a merge keeps the existing row's id.
        val sequenceId = UUID.randomUUID().toString()
        val row: IBalanceCompleteness = when (uploadType) {
            UploadType.REALTIME.value() -> BalanceRealtimeCompleteness(0, hour, createNum, uploadNum, sequenceId)
            UploadType.HASH.value() -> BalanceHashCompleteness(0, hour, createNum, uploadNum, sequenceId)
            else -> BalanceCompleteness(0, hour, createNum, uploadNum, sequenceId)
        }
        runCatching {
            // Searches only the table of this upload type, since row.javaClass selects the table.
            val old = database.query<IBalanceCompleteness>(QueryParam(condition = "eventTime=$hour", limit = "1"), row.javaClass)
                ?.firstOrNull()
            if (old == null) {
                database.insert(listOf(row), ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
            } else {
                val values = ContentValues().apply {
                    // Adds onto the stored totals. For example, 5 created plus a new 3 gives 8,
                    // while the other count gains 0.
                    put("createNum", old.createNum + createNum)
                    put("uploadNum", old.uploadNum + uploadNum)
                }
                database.update(values, "_id=${old._id}", row.javaClass)
            }
        }.onFailure { logger.e(TAG, "appId=[$appId] add balance: error=$it") }
        Unit
    }

    override fun queryBalanceCompleteness() = query(BalanceCompleteness::class.java)

    override fun queryBalanceRealtimeCompleteness() = query(BalanceRealtimeCompleteness::class.java)

    override fun queryBalanceHashCompleteness() = query(BalanceHashCompleteness::class.java)

    private fun <T> query(clazz: Class<T>): List<T>? = synchronized(lock) {
        // Any error thrown by the query becomes null.
        runCatching { database.query<T>(QueryParam(sortOrder = "eventTime ASC"), clazz) }.getOrNull()
    }

    /** Drops only rows unchanged since they were read, so counts added meanwhile are reported next time. */
    override fun removeBalance(balanceList: List<IBalanceCompleteness>?) = synchronized(lock) {
        balanceList?.forEach {
            database.delete(
                "_id=${it._id} AND createNum=${it.createNum} AND uploadNum=${it.uploadNum}", it.javaClass
            )
        }
        Unit
    }

    override fun cleanOverdueBalance() = synchronized(lock) {
        // Row times are hour starts, so a row is removed once its hour began more than a week ago.
        val overdue = System.currentTimeMillis() - Constants.Time.TIME_1_WEEK
        TABLES.forEach { database.delete("eventTime < $overdue", it) }
    }
}
