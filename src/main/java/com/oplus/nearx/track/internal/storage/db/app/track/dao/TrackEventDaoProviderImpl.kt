/*
 * Forwards each TrackEventDao call to a content provider through ContentResolver.call on
 * TrackEventContract.AUTHORITY_URI. Each call passes a method name and a Bundle carrying appId and
 * the arguments. Events travel as JSON strings built by TrackEventUtils, and an event class is
 * sent as the net-type and upload-type ints derived from it. Replies come back in a Bundle under
 * "count" or "queryData". Every exception is logged and turned into 0 or null, so a failure looks
 * the same as an empty result.
 */
package com.oplus.nearx.track.internal.storage.db.app.track.dao

import android.content.Context
import android.os.Bundle
import com.oplus.nearx.track.internal.ext.getIntSafely
import com.oplus.nearx.track.internal.ext.getStringArrayListSafely
import com.oplus.nearx.track.internal.storage.db.app.track.entity.ITrackEvent
import com.oplus.nearx.track.internal.storage.db.interfaces.TrackEventContract
import com.oplus.nearx.track.internal.utils.TrackEventUtils
import com.oplus.nearx.track.internal.utils.logger

class TrackEventDaoProviderImpl(private val appId: Long, private val context: Context) : TrackEventDao {

    override fun insertEvent(data: List<ITrackEvent>): Int {
        try {
            val eventList = arrayListOf<String>()
            data.forEach {
                eventList.add(TrackEventUtils.toJson(it).toString())
            }

            // A null reply Bundle, or one without "count", reads as 0 inserted.
            val result = context.contentResolver.call(
                TrackEventContract.AUTHORITY_URI, "insertEvent", null, Bundle().apply {
                    putLong("appId", appId)
                    putStringArrayList("eventList", eventList)
                }
            )

            return result?.getIntSafely("count") ?: 0
        } catch (t: Throwable) {
            logger.d(TAG, "insertEvent: error=$t")
            return 0
        }
    }

    /**
     * Sends the full JSON of each event, not just the ids.
     */
    override fun removeEvent(data: List<ITrackEvent>): Int {
        try {
            val eventList = arrayListOf<String>()
            data.forEach {
                eventList.add(TrackEventUtils.toJson(it).toString())
            }

            val result = context.contentResolver.call(
                TrackEventContract.AUTHORITY_URI, "removeEvent", null, Bundle().apply {
                    putLong("appId", appId)
                    putStringArrayList("eventList", eventList)
                }
            )

            return result?.getIntSafely("count") ?: 0
        } catch (t: Throwable) {
            logger.d(TAG, "removeEvent: error=$t")
            return 0
        }
    }

    override fun queryEvent(
        startIndex: Long,
        limit: Int,
        dataType: Int,
        clazz: Class<out ITrackEvent>
    ): List<ITrackEvent>? {
        try {
            // clazz cannot be placed in the Bundle, so it is sent as the two ints TrackEventUtils
            // derives from it; a null reply returns null.
            val result = context.contentResolver.call(
                TrackEventContract.AUTHORITY_URI, "queryEvent", null, Bundle().apply {
                    putLong("appId", appId)
                    putLong("startIndex", startIndex)
                    putInt("limit", limit)
                    putInt("dataType", dataType)
                    putInt("eventNetType", TrackEventUtils.getEventNetTypeByClazz(clazz))
                    putInt("uploadType", TrackEventUtils.getUploadTypeByClazz(clazz))
                }
            ) ?: return null

            val dataList = result.getStringArrayListSafely("queryData")
            // A missing or empty list returns null rather than an empty list.
            if (dataList.isNullOrEmpty()) return null

            val eventList = arrayListOf<ITrackEvent>()
            dataList.forEach {
                // Strings that fromJson cannot turn into an event are dropped, so the result may
                // be shorter than the provider's list.
                val event = TrackEventUtils.fromJson(it)
                if (event != null) {
                    eventList.add(event)
                }
            }

            return eventList
        } catch (t: Throwable) {
            logger.d(TAG, "queryEvent: error=$t")
            return null
        }
    }

    override fun queryEventCount(dataType: Int, clazz: Class<out ITrackEvent>): Int {
        try {
            val result = context.contentResolver.call(
                TrackEventContract.AUTHORITY_URI, "queryEventCount", null, Bundle().apply {
                    putLong("appId", appId)
                    putInt("dataType", dataType)
                    putInt("eventNetType", TrackEventUtils.getEventNetTypeByClazz(clazz))
                    putInt("uploadType", TrackEventUtils.getUploadTypeByClazz(clazz))
                }
            )
            // A null reply Bundle, or one without "count", reads as a count of 0.
            return result?.getIntSafely("count") ?: 0
        } catch (t: Throwable) {
            logger.d(TAG, "queryEventCount: error=$t")
            return 0
        }
    }

    companion object {
        private const val TAG = "TrackEventDaoProviderImpl"
    }

}
