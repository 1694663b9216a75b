/*
 * Declares the upload operations a tracker exposes: nudging workers to flush, flushing or directly
 * uploading one TrackBean, flushing by upload and data type with or without a count check, and
 * flushing everything.
 */
package com.oplus.nearx.track.internal.upload

import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.record.TrackBean

interface ITrackUpload {

    /**
     * 通知worker上传
     */
    fun notifyFlushUpload()

    /**
     * 通知指定事件类型的worker进行上传
     */
    fun flushWithTrackBean(trackBean: TrackBean)

    /**
     * 直接上传指定事件
     */
    fun uploadWithTrackBean(trackBean: TrackBean)

    /**
     * 检查数量并触发Flush
     */
    fun flushChecked(count:Int,uploadType: Int = UploadType.TIMING.value(),dataType: Int = DataType.BIZ.value())

    /**
     * 上传
     */
    fun flush(uploadType: Int = UploadType.TIMING.value(),dataType: Int = DataType.BIZ.value())

    /**
     * 上传所有
     */
    fun flushAll()
}
