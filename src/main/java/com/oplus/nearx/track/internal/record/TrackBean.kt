/*
 * One tracked event, with a default for every field so that a bean can be built from partial data.
 * It serialises two ways: toUploadJson embeds event_info as a parsed object and writes four
 * fields, while toJsonWhenRemote keeps event_info as a string and writes all ten fields, which is
 * the form fromJson reads back.
 */
package com.oplus.nearx.track.internal.record

import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import org.json.JSONObject

/**
 * 一条埋点事件在记录、过滤、上报过程中的数据
 */
data class TrackBean(
    var event_group: String = "",
    var event_id: String = "",
    var event_info: String = "{}",
    var event_time: Long = System.currentTimeMillis(),
    var data_type: Int = DataType.BIZ.value(),
    var upload_type: Int = UploadType.TIMING.value(),
    var event_net_type: Int = EventNetType.NET_TYPE_ALL_NET,
    var track_type: Int = 0,
    var head_switch: Long = 0L,
    var event_sample_intervals: String = ""
) {
    /**
     * 上报 body 中的一条事件
     */
    fun toUploadJson(): JSONObject = JSONObject()
        .put(EVENT_GROUP, event_group)
        .put(EVENT_ID, event_id)
        .put(EVENT_TIME, event_time)
        .put(EVENT_INFO, JSONObject(event_info))

    companion object {
        private const val EVENT_GROUP = "event_group"
        private const val EVENT_ID = "event_id"
        private const val EVENT_INFO = "event_info"
        private const val EVENT_TIME = "event_time"
        private const val DATA_TYPE = "data_type"
        private const val UPLOAD_TYPE = "upload_type"
        private const val EVENT_NET_TYPE = "event_net_type"
        private const val TRACK_TYPE = "track_type"
        private const val HEAD_SWITCH = "head_switch"
        private const val EVENT_SAMPLE_INTERVALS = "event_sample_intervals"

        // Pairs with fromJson: every key written here is read there, so a bean survives the round
        // trip with event_info left as raw text.
        fun toJsonWhenRemote(bean: TrackBean): JSONObject = JSONObject()
            .put(EVENT_GROUP, bean.event_group)
            .put(EVENT_ID, bean.event_id)
            .put(EVENT_INFO, bean.event_info)
            .put(EVENT_TIME, bean.event_time)
            .put(DATA_TYPE, bean.data_type)
            .put(UPLOAD_TYPE, bean.upload_type)
            .put(EVENT_NET_TYPE, bean.event_net_type)
            .put(TRACK_TYPE, bean.track_type)
            .put(HEAD_SWITCH, bean.head_switch)
            .put(EVENT_SAMPLE_INTERVALS, bean.event_sample_intervals)

        // Returns null rather than throwing when the text is not a JSON object or lacks
        // event_group or event_id, the only keys read with getString. Other missing keys fall back
        // to the constructor's values, with event_time becoming the time of parsing.
        fun fromJson(json: String): TrackBean? = runCatching {
            val obj = JSONObject(json)
            TrackBean(
                obj.getString(EVENT_GROUP),
                obj.getString(EVENT_ID),
                obj.optString(EVENT_INFO, "{}"),
                obj.optLong(EVENT_TIME, System.currentTimeMillis()),
                obj.optInt(DATA_TYPE, DataType.BIZ.value()),
                obj.optInt(UPLOAD_TYPE, UploadType.TIMING.value()),
                obj.optInt(EVENT_NET_TYPE, EventNetType.NET_TYPE_ALL_NET),
                obj.optInt(TRACK_TYPE),
                obj.optLong(HEAD_SWITCH),
                obj.optString(EVENT_SAMPLE_INTERVALS)
            )
        }.getOrNull()
    }
}
