/*
 * Maps each event class to an upload type and a net type and back again. It uses that mapping to
 * write an event as JSON and to rebuild the same class from that JSON. toJson adds upload_type and
 * event_net_type so that fromJson can choose the class through createEvent.
 */
package com.oplus.nearx.track.internal.utils

import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.storage.db.app.track.entity.ITrackEvent
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import org.json.JSONObject

/**
 * 事件实体与 json、上报方式/网络类型之间的转换
 */
object TrackEventUtils {

    fun toJson(event: ITrackEvent): JSONObject = JSONObject()
        .put("_id", event._id)
        .put("event_time", event.event_time)
        .put("data_type", event.data_type)
        .put("data", event.data)
        .put("encrypt_type", event.encrypt_type)
        .put("upload_type", getUploadTypeByClazz(event.javaClass))
        .put("event_net_type", getEventNetTypeByClazz(event.javaClass))

    /**
     * upload_type and event_net_type are required; without them, or on invalid JSON, the result is
     * null, and the other fields default to 0 or empty.
     */
    fun fromJson(json: String): ITrackEvent? = runCatching {
        val obj = JSONObject(json)
        createEvent(obj.getInt("upload_type"), obj.getInt("event_net_type")).apply {
            _id = obj.optLong("_id")
            event_time = obj.optLong("event_time")
            data_type = obj.optInt("data_type")
            data = obj.optString("data")
            encrypt_type = obj.optInt("encrypt_type")
        }
    }.getOrNull()

    /**
     * Realtime gives REALTIME, both hash classes give HASH, and every other class gives TIMING.
     */
    fun getUploadTypeByClazz(clazz: Class<out ITrackEvent>): Int = when (clazz) {
        TrackEventRealTime::class.java -> UploadType.REALTIME.value()
        TrackEventHashAllNet::class.java, TrackEventHashWifi::class.java -> UploadType.HASH.value()
        else -> UploadType.TIMING.value()
    }

    /**
     * Only the two wifi classes give NET_TYPE_WIFI; the realtime class counts as all-net.
     */
    fun getEventNetTypeByClazz(clazz: Class<out ITrackEvent>): Int = when (clazz) {
        TrackEventWifi::class.java, TrackEventHashWifi::class.java -> EventNetType.NET_TYPE_WIFI
        else -> EventNetType.NET_TYPE_ALL_NET
    }

    /**
     * Net type is ignored for REALTIME, and an unknown upload type falls to the timing classes.
     * For example, HASH with WIFI gives TrackEventHashWifi, and a realtime event written as
     * REALTIME with ALL_NET comes back as TrackEventRealTime.
     */
    fun getClazzByType(uploadType: Int, eventNetType: Int): Class<out ITrackEvent> {
        val wifi = eventNetType == EventNetType.NET_TYPE_WIFI
        return when (uploadType) {
            UploadType.REALTIME.value() -> TrackEventRealTime::class.java
            UploadType.HASH.value() -> if (wifi) TrackEventHashWifi::class.java else TrackEventHashAllNet::class.java
            else -> if (wifi) TrackEventWifi::class.java else TrackEventAllNet::class.java
        }
    }

    /**
     * Needs a no-argument constructor, which each event class has because all of its parameters
     * have defaults.
     */
    fun createEvent(uploadType: Int, eventNetType: Int): ITrackEvent =
        getClazzByType(uploadType, eventNetType).getDeclaredConstructor().newInstance()
}
