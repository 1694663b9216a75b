/*
 * Keeps track events in a local TapDatabase and serializes every insert, remove and query on one
 * lock object. Insert first compares the database file size with the app's maxCacheSize. When the
 * file is at or over that size, it evicts up to 100 oldest rows across the event tables, TECH data
 * before BIZ. It then inserts the events grouped by their concrete class, one table per class.
 * Eviction calls removeEvent while insertEvent already holds the lock, which works because JVM
 * monitors are reentrant. Queries page by _id and filter by data_type.
 */
package com.oplus.nearx.track.internal.storage.db.app.track.dao

import android.os.SystemClock
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.param.QueryParam
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.storage.db.app.track.entity.ITrackEvent
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import com.oplus.nearx.track.internal.utils.logger
import java.io.File

class TrackEventDaoImpl(
    private val appId: Long,
    private val database: TapDatabase,
    private val databaseFile: File
) : TrackEventDao {

    /**
     * Monitor guarding every database call in this class; re-entering it from eviction inside
     * insertEvent does not deadlock.
     */
    private val lock = Any()

    override fun insertEvent(data: List<ITrackEvent>): Int {
        logger.i(TAG, "insert ITrackEventList:${data.size}")
        // Empty input returns -1, the same value as INSERT_ERROR, before the lock or the file size
        // is checked.
        if (data.isEmpty()) return -1
        synchronized(lock) {
            return if (belowMemThreshold()) {
                // 磁盘空间不足触发删除机制
                logger.i(TAG, "There is not enough space left on the device to store events, so will delete 100 oldest events")
                // The batch is inserted only if eviction removed at least one row; if nothing
                // could be deleted, it is rejected without trying the insert.
                if (deleteEventFromTables(data) > 0) {
                    // 完成删除动作
                    insertTrackEvent(data)
                } else {
                    INSERT_ERROR
                }
            } else {
                // 磁盘空间充足
                insertTrackEvent(data)
            }
        }
    }

    /**
     * Aims to delete 100 rows in total. The first pass deletes TECH rows, starting with the table
     * of data's first element and then the other tables in list order. A BIZ pass runs only if
     * fewer than 100 were removed. For example, 30 TECH rows in the first table and 50 elsewhere
     * make 80, so the BIZ pass asks for 20 more. The result may still be under 100. data must be
     * non-empty, which insertEvent guarantees.
     */
    private fun deleteEventFromTables(data: List<ITrackEvent>): Int {
        val tables = arrayListOf(
            TrackEventHashWifi::class.java, TrackEventHashAllNet::class.java,
            TrackEventWifi::class.java, TrackEventAllNet::class.java, TrackEventRealTime::class.java
        )
        var deleteSize = 0
        var start: Long

        // 优先删除科技事件，不够时再删除运营事件
        start = SystemClock.elapsedRealtime()
        deleteSize = deleteDataLowMemory(100, data[0].javaClass, "data_type = ${DataType.TECH.value()}")
        var j = 0
        while (deleteSize < 100 && j < tables.size) {
            // Skips the table already drained just above, so it is not queried twice in the same
            // pass.
            if (tables[j] != data[0].javaClass) {
                deleteSize += deleteDataLowMemory(100 - deleteSize, tables[j], "data_type = ${DataType.TECH.value()}")
            }
            j++
        }
        logger.d(
            "TrackRecord", "appId=[$appId], deleted [$deleteSize] TECH oldest events. " +
                    "耗时:${SystemClock.elapsedRealtime() - start} ms"
        )

        if (deleteSize < 100) {
            start = SystemClock.elapsedRealtime()
            // Each call asks only for the shortfall, so deleteSize never targets more than 100 in
            // total.
            deleteSize += deleteDataLowMemory(100 - deleteSize, data[0].javaClass, "data_type = ${DataType.BIZ.value()}")
            var j = 0
            while (deleteSize < 100 && j < tables.size) {
                if (tables[j] != data[0].javaClass) {
                    deleteSize += deleteDataLowMemory(100 - deleteSize, tables[j], "data_type = ${DataType.BIZ.value()}")
                }
                j++
            }
            logger.d(
                "TrackRecord", "appId=[$appId], deleted [$deleteSize] BIZ oldest events. " +
                        "耗时:${SystemClock.elapsedRealtime() - start} ms"
            )
        }

        return deleteSize
    }

    override fun removeEvent(data: List<ITrackEvent>): Int {
        return if (data.isEmpty()) {
            logger.d("TrackRecord", "appId=[$appId], delete event data is null or empty.")
            0
        } else {
            synchronized(lock) {
                kotlin.runCatching {
                    val builder = StringBuilder()
                    data.forEach {
                        builder.append(it._id)
                        builder.append(",")
                    }
                    // Drops the trailing comma, so ids 3 and 7 become "3,7"; data is non-empty
                    // here, so at least one id remains.
                    val ids = builder.substring(0, builder.length - 1)
                    // Deletes by id only from the table mapped to the first element's class.
                    database.delete("_id in ($ids)", data[0].javaClass)
                    // Reports the list size rather than a count from the database; any exception
                    // yields 0.
                    data.size
                }.getOrDefault(0)
            }
        }
    }

    override fun queryEvent(
        startIndex: Long,
        limit: Int,
        dataType: Int,
        clazz: Class<out ITrackEvent>
    ): List<ITrackEvent>? {
        logger.d(TAG, "appId[$appId]  queryTrackMetaBeanList start, clazz=${clazz.simpleName}")
        synchronized(lock) {
            // Returns up to limit rows of this class whose _id is at least startIndex and whose
            // data_type matches, in ascending _id order, so a next page can start after the last
            // returned id.
            return database.query(
                QueryParam(
                    condition = "_id >= $startIndex AND data_type=$dataType",
                    sortOrder = "_id ASC",
                    limit = limit.toString()
                ), clazz
            )
        }
    }

    override fun queryEventCount(dataType: Int, clazz: Class<out ITrackEvent>): Int {
        return synchronized(lock) {
            // Counts the rows in this class's table with the given data_type.
            database.queryDataCount(clazz, "data_type=$dataType")
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun insertTrackEvent(eventList: List<ITrackEvent>): Int {

        return try {
            // 依据bean类型进行分类
            val classifiedMap = classify(eventList)
            classifiedMap.values.forEach {
                // Conflicting rows are ignored rather than failing the batch.
                val ids = database.insert(it, ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
                logger.d(TAG, "appId[$appId] insertTrackMetaBean array=${ids?.get(0)}")
                // Only the first returned id is checked. A null result or -1 there aborts the
                // remaining groups, but groups already inserted stay written.
                if (ids == null || ids[0] == -1L) return INSERT_ERROR
            }
            // Success reports the input size, not the number of rows actually stored.
            eventList.size
        } catch (t: Throwable) {
            INSERT_ERROR
        }
    }

    private fun deleteDataLowMemory(deleteSize: Int, clazz: Class<out ITrackEvent>, selection: String): Int {
        return kotlin.runCatching {
            val deleteData =
                database.query(QueryParam(condition = selection, sortOrder = "event_time ASC", limit = deleteSize.toString()), clazz)

            deleteData?.run {
                removeEvent(this)
            } ?: 0
        }.getOrDefault(0)
    }

    private fun belowMemThreshold(): Boolean {
        if (databaseFile.exists()) {
            logger.d(TAG, "database size is:${(databaseFile.length() / (1024 * 1024f))}M")
            // Compares the file length in bytes with this app's maxCacheSize; a missing file never
            // counts as full.
            if (databaseFile.length() >= TrackApi.getInstance(appId).maxCacheSize) {
                return true
            }
        }
        return false
    }

    private fun classify(beanList: List<ITrackEvent>): Map<Class<out ITrackEvent>, MutableList<ITrackEvent>> {
        // A LinkedHashMap keeps classes in first-seen order, so groups are inserted in the order
        // their first event appears.
        val map: LinkedHashMap<Class<out ITrackEvent>, MutableList<ITrackEvent>> = linkedMapOf()
        beanList.forEach {
            val clazz = it.javaClass
            if (map.containsKey(clazz)) {
                map[clazz]!!.add(it)
            } else {
                map[clazz] = arrayListOf(it)
            }
        }
        return map
    }

    companion object {
        private const val TAG = "Track.TrackEventDaoImpl"
        /**
         * Public so callers can tell a failed insert apart from a count.
         */
        const val INSERT_ERROR = -1
    }
}
