package com.oplus.nearx.track.internal.storage.db.interfaces

import android.net.Uri

import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

internal class TrackCommonContract {

    companion object {
        /**
         * Read once at class initialisation, so GlobalConfigHelper.context must already be set.
         */
        private val PACKAGE_NAME: String = GlobalConfigHelper.context.packageName

        private val AUTHORITY = "$PACKAGE_NAME.Track.TrackCommonProvider"

        /** The content:// style URL for this table */
        val AUTHORITY_URI: Uri = Uri.parse("content://$AUTHORITY")
    }

    /**
     * Ids are saved as one JSON string but read back as a long array under a different key.
     */
    class AppIds {
        companion object {
            const val EXTRA_PARAM_KEY_APP_IDS = "appIds"

            const val METHOD_SAVE = "saveAppIds"

            /** The result key for query app ids in extra param of bundle */
            const val RESULT_PARAM_KEY_APP_IDS_ARRAY = "appIdsArray"

            const val METHOD_QUERY = "queryAppIds"
        }
    }

    class AppConfig {
        companion object {
            /** The extra parameter key for saving or updating app config in extra param of bundle */
            const val EXTRA_PARAM_KEY_APP_CONFIG = "appConfig"

            /** The extra parameter key for query app config in extra param of bundle */
            const val EXTRA_PARAM_KEY_APP_ID: String = "appId"

            /** The result key for query app config in extra param of bundle */
            const val RESULT_PARAM_KEY_APP_CONFIG = "appConfig"

            /** The method key for saving or updating app config in extra param of bundle */
            const val METHOD_SAVE = "saveAppConfig"

            /**
             * Uses the same "appConfig" extra as METHOD_SAVE, so the provider can only tell the
             * two apart by method name.
             */
            const val METHOD_SAVE_CUSTOM_HEAD = "saveCustomHead"

            /** The method key for query app config in extra param of bundle */
            const val METHOD_QUERY = "queryAppConfig"
        }
    }
}
