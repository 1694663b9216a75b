package com.oplus.nearx.track.internal.storage.db.interfaces

import android.net.Uri
import androidx.annotation.RestrictTo

import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

/**
 * Limited to the library group by lint, but public, unlike the internal TrackCommonContract.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class BalanceEventContract {
    companion object {
        private val PACKAGE_NAME: String = GlobalConfigHelper.context.packageName

        private val AUTHORITY = "$PACKAGE_NAME.Track.BalanceEventProvider"

        /** The content:// style URL for this table */
        val AUTHORITY_URI: Uri = Uri.parse("content://$AUTHORITY")

        /** The extra parameter key for uploading common param in extra param of bundle */
        const val EXTRA_COMMON_PARAM_KEY_APP_ID = "appId"
    }

    class Balance {
        companion object {
            /** The extra parameter for balance num in extra param of bundle */
            const val EXTRA_PARAM_KEY_BALANCE_NUM = "num"
            /** The extra parameter for event time in extra param of bundle */
            const val EXTRA_PARAM_KEY_EVENT_TIME = "eventTime"
            /** The extra parameter for balance list in extra param of bundle */
            const val EXTRA_PARAM_KEY_BALANCE_LIST = "balanceList"

            /** The extra parameter for realtime in extra param of bundle */
            const val EXTRA_PARAM_KEY_IS_REALTIME = "isRealtime"
            /**
             * Bundle key for the upload type, spelled the same as in TrackEventContract.
             */
            const val EXTRA_PARAM_KEY_UPLOAD_TYPE = "uploadType"

            /** The result key for query data in extra param of bundle */
            const val RESULT_PARAM_KEY_QUERY_BALANCE_COMPLETENESS = "queryBalanceCompletenessData"
            /**
             * Result key for the hash variant of the completeness query.
             */
            const val RESULT_PARAM_KEY_QUERY_BALANCE_HASH_COMPLETENESS =
                "queryBalanceHashCompletenessData"

            /**
             * The realtime keys and methods use a shortened "R" in their string values. The
             * provider matches these exact strings, so they must not be spelled out.
             */
            const val RESULT_PARAM_KEY_QUERY_BALANCE_REALTIME_COMPLETENESS =
                "queryBalanceRCompletenessData"

            /** The method key for insert balance count in extra param of bundle */
            const val METHOD_INSERT_BALANCE_CREATE_NUM = "insertBalanceCreateCount"
            /**
             * Counterpart of the create-count method, for recording upload counts.
             */
            const val METHOD_INSERT_BALANCE_UPLOAD_NUM = "insertBalanceUploadCount"

            /** The method key for query data for in extra param of bundle */
            const val METHOD_QUERY_BALANCE_COMPLETENESS = "queryBalanceCompleteness"
            const val METHOD_QUERY_BALANCE_HASH_COMPLETENESS = "queryBalanceHashCompleteness"

            const val METHOD_QUERY_BALANCE_REALTIME_COMPLETENESS = "queryBalanceRCompleteness"

            /** The method key for remove balance in extra param of bundle */
            const val METHOD_REMOVE_BALANCE = "removeBalance"

            /** The method key for clean overdue balance in extra param of bundle */
            const val METHOD_CLEAN_OVERDUE_BALANCE = "cleanOverdueBalance"

        }
    }
}
