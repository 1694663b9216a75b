/*
 * Declares the shared columns of a stored track event and five event classes with the same fields.
 * Only the concrete class decides which table a row belongs to. Every constructor parameter has a
 * default, so each class also has a no-argument constructor, which TrackEventUtils.createEvent
 * relies on.
 */
package com.oplus.nearx.track.internal.storage.db.app.track.entity

/**
 * 埋点事件表的公共字段，每种上报方式/网络类型一张表
 */
interface ITrackEvent {
    var _id: Long
    var event_time: Long
    var data_type: Int
    /**
     * Holds the event text in encrypted form; readers decrypt it with the app secret and
     * encrypt_type.
     */
    var data: String
    var encrypt_type: Int
}

class TrackEventAllNet(
    override var _id: Long = 0, override var event_time: Long = 0, override var data_type: Int = 0,
    override var data: String = "", override var encrypt_type: Int = 0
) : ITrackEvent

class TrackEventWifi(
    override var _id: Long = 0, override var event_time: Long = 0, override var data_type: Int = 0,
    override var data: String = "", override var encrypt_type: Int = 0
) : ITrackEvent

class TrackEventHashAllNet(
    override var _id: Long = 0, override var event_time: Long = 0, override var data_type: Int = 0,
    override var data: String = "", override var encrypt_type: Int = 0
) : ITrackEvent

class TrackEventHashWifi(
    override var _id: Long = 0, override var event_time: Long = 0, override var data_type: Int = 0,
    override var data: String = "", override var encrypt_type: Int = 0
) : ITrackEvent

class TrackEventRealTime(
    override var _id: Long = 0, override var event_time: Long = 0, override var data_type: Int = 0,
    override var data: String = "", override var encrypt_type: Int = 0
) : ITrackEvent
