/*
 * Storage contract for track events: batch insert and remove return a count, queries page by _id
 * from startIndex, and dataType defaults to the BIZ value unless the caller passes another.
 */
package com.oplus.nearx.track.internal.storage.db.app.track.dao

import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.storage.db.app.track.entity.ITrackEvent

interface TrackEventDao {

    fun insertEvent(data: List<ITrackEvent>): Int

    fun queryEvent(
        startIndex: Long,
        limit: Int,
        dataType: Int = DataType.BIZ.value(),
        clazz: Class<out ITrackEvent>
    ): List<ITrackEvent>?

    fun removeEvent(data: List<ITrackEvent>): Int

    fun queryEventCount(dataType: Int = DataType.BIZ.value(), clazz: Class<out ITrackEvent>): Int

}
