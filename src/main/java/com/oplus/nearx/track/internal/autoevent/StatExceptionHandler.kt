/*
 * Routes crashes into tracking: each recorded ExceptionEntity becomes a "$app_crash" preset event
 * on its own module, the app-level TrackApi gets an accept-all exception process only when it has
 * none, and the collector for 30388L accepts only throwables whose stack mentions the track
 * package.
 */
package com.oplus.nearx.track.internal.autoevent

import com.oplus.nearx.track.ExceptionAdapter
import com.oplus.nearx.track.IExceptionProcess
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.TrackExceptionCollector
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.db.ExceptionEntity
import com.oplus.nearx.track.internal.utils.TrackParseUtil
import com.oplus.nearx.track.internal.utils.getStackMsg
import com.oplus.nearx.track.internal.utils.logger
import com.oplus.nearx.visulization_assist.TrackSerializable
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import org.json.JSONObject

object StatExceptionHandler {

    internal fun init() {
        // 崩溃记录作为预置事件上报
        ExceptionAdapter.setExceptionAdapter(object : ExceptionAdapter() {
            override fun recordException(entity: ExceptionEntity): Boolean {
                // The payload is filled in place from the entity's fields before track runs, and
                // the escaped dollar signs keep the names literal.
                TrackApi.getInstance(entity.moduleId).track("\$preset_event", "\$app_crash",
                        JSONObject().also {
                            TrackParseUtil.convertToJsonByTrackField(entity, it)
                        })
                logger.d("TrackCrash", "recordException----->" + entity.exception)
                return true
            }
        })

        //异常处理
        val trackApi = TrackApi.instanceForApp
        // If instanceForApp is null, both null-checked calls skip, and an exceptionProcess the
        // host has already set is kept.
        if (trackApi?.exceptionProcess == null) {
            trackApi?.exceptionProcess = object : IExceptionProcess {
                override val kvProperties: TrackSerializable?
                    get() = null

                // Built from the host's version code, so 123 becomes "123".
                override val moduleVersion: String
                    get() = PhoneMsgUtil.getVersionCode().toString()

                override fun filter(t: Thread, e: Throwable): Boolean = true
            }
        }
        TrackExceptionCollector.get(GlobalConfigHelper.context, 30388L).exceptionProcess =
                object : IExceptionProcess {
                    override val kvProperties: TrackSerializable?
                        get() = null
                    override val moduleVersion: String
                        get() = "3.4.13"

                    override fun filter(t: Thread, e: Throwable): Boolean {
                        // Returns true only when the stack text contains the library package, so
                        // this collector ignores crashes that come from other code.
                        return e.getStackMsg().contains("com.oplus.nearx.track")
                    }
                }
    }
}
