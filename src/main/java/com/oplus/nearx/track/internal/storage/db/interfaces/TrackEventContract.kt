package com.oplus.nearx.track.internal.storage.db.interfaces

import android.net.Uri
import androidx.annotation.RestrictTo

import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class TrackEventContract {

    companion object {
        /**
         * Read once at class initialisation, so GlobalConfigHelper.context must already be set.
         */
        private val PACKAGE_NAME: String = GlobalConfigHelper.context.packageName

        /**
         * Each contract has its own authority suffix, so the three providers stay separate on the
         * same package.
         */
        private val AUTHORITY = "$PACKAGE_NAME.Track.TrackEventProvider"

        /** The content:// style URL for this table */
        val AUTHORITY_URI: Uri = Uri.parse("content://$AUTHORITY")

        /** The extra parameter key for uploading common param in extra param of bundle */
        const val EXTRA_COMMON_PARAM_KEY_APP_ID = "appId"
    }

    class TrackEvent {
        /**
         * Bundle keys are case-sensitive. The realtime key here is "isRealTime", but
         * BalanceEventContract uses "isRealtime", so each provider must read the constant from its
         * own contract.
         */
        companion object {
            /** The extra parameter for uploading event type in extra param of bundle */
            const val EXTRA_PARAM_KEY_UPLOAD_TYPE = "uploadType"
            /** The extra parameter for realtime in extra param of bundle */
            const val EXTRA_PARAM_KEY_IS_REALTIME = "isRealTime"
            /** The extra parameter key for data type in extra param of bundle */
            const val EXTRA_PARAM_KEY_DATA_TYPE = "dataType"
            /** The extra parameter for uploading limit in extra param of bundle */
            const val EXTRA_PARAM_KEY_LIMIT = "limit"
            /** The extra parameter for uploading start index in extra param of bundle */
            const val EXTRA_PARAM_KEY_START_INDEX = "startIndex"
            /** The extra parameter for uploading event net type in extra param of bundle */
            const val EXTRA_PARAM_KEY_EVENT_NET_TYPE = "eventNetType"
            /** The extra parameter for uploading upload num in extra param of bundle */
            const val EXTRA_PARAM_KEY_UPLOAD_NUM = "num"
            /** The extra parameter for uploading data array in extra param of bundle */
            const val EXTRA_PARAM_KEY_EVENT_LIST = "eventList"

            /** The result key for querying data in extra param of bundle */
            const val RESULT_PARAM_KEY_QUERY_DATA = "queryData"
            /** The result key for result count in extra param of bundle */
            const val RESULT_PARAM_KEY_RESULT_COUNT = "count"

            /** The method key for query data for in extra param of bundle */
            const val METHOD_QUERY_EVENT = "queryEvent"
            /** The method key for insert data for in extra param of bundle */
            const val METHOD_INSERT_EVENT = "insertEvent"
            /** The method key for remove event in extra param of bundle */
            const val METHOD_REMOVE_EVENT = "removeEvent"
            /** The method key for flush data in extra param of bundle */
            const val METHOD_FLUSH = "flush"
            /** The method key for flush check in extra param of bundle */
            const val METHOD_FLUSH_CHECK = "flushCheck"
            /** The method key for query event count in extra param of bundle */
            const val METHOD_QUERY_EVENT_COUNT = "queryEventCount"
        }
    }

    class TrackBean {
        companion object {
            /** The extra parameter for uploading data in extra param of bundle */
            const val EXTRA_PARAM_KEY_TRACK_BEAN = "trackBean"

            /**
             * Flush variant that carries a single bean under EXTRA_PARAM_KEY_TRACK_BEAN instead of
             * the event list keys.
             */
            const val METHOD_FLUSH_WITH_TRACK_BEAN = "flushWithTrackBean"
        }
    }
}
