/*
 * Implements the common DAO by forwarding each call to a content provider through
 * ContentResolver.call, using the authority, method names and bundle keys from
 * TrackCommonContract. Save calls turn the entity into a JSON string in the extras bundle. Queries
 * read a string or long array back from the returned bundle and rebuild the value. Every call sits
 * in runCatching, so an error is only logged at debug level and a query then returns null, as it
 * does when no bundle or value comes back.
 */
package com.oplus.nearx.track.internal.storage.db.common.dao

import android.content.Context
import android.os.Bundle

import com.oplus.nearx.track.internal.ext.getLongArraySafely
import com.oplus.nearx.track.internal.ext.getStringSafely
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import com.oplus.nearx.track.internal.storage.db.interfaces.TrackCommonContract
import com.oplus.nearx.track.internal.utils.getLogger

internal class TrackCommonDaoProviderImpl(private val context: Context) : TrackCommonDao {

    companion object {
        private const val TAG = "TrackCommonDaoRemoteProxy"
    }

    override fun saveAppConfig(appConfig: AppConfig) {
        kotlin.runCatching {
            context.contentResolver.call(TrackCommonContract.AUTHORITY_URI, TrackCommonContract.AppConfig.METHOD_SAVE,
                null, Bundle().apply {
                    putString(TrackCommonContract.AppConfig.EXTRA_PARAM_KEY_APP_CONFIG, AppConfig.toJson(appConfig).toString())
                })
        }.onFailure {
            getLogger().d(TAG, "saveAppConfig: error=$it")
        }
    }

    /**
     * Sends the full AppConfig JSON under the same key as saveAppConfig, so only the method name
     * tells the provider to handle it as a custom-head update.
     */
    override fun saveCustomHead(appConfig: AppConfig) {
        kotlin.runCatching {
            context.contentResolver.call(TrackCommonContract.AUTHORITY_URI, TrackCommonContract.AppConfig.METHOD_SAVE_CUSTOM_HEAD,
                null, Bundle().apply {
                    putString(TrackCommonContract.AppConfig.EXTRA_PARAM_KEY_APP_CONFIG, AppConfig.toJson(appConfig).toString())
                })
        }.onFailure {
            getLogger().d(TAG, "saveCustomHead: error=$it")
        }
    }

    override fun queryAppConfig(appId: Long): AppConfig? {
        kotlin.runCatching {
            context.contentResolver.call(TrackCommonContract.AUTHORITY_URI, TrackCommonContract.AppConfig.METHOD_QUERY,
                null, Bundle().apply {
                    putLong(TrackCommonContract.AppConfig.EXTRA_PARAM_KEY_APP_ID, appId)
                })?.run {
                // The return inside run leaves queryAppConfig at once with the parsed config; an
                // exception from fromJson is caught and ends in null.
                getStringSafely(TrackCommonContract.AppConfig.RESULT_PARAM_KEY_APP_CONFIG)?.run { return AppConfig.fromJson(this) }
            }
        }.onFailure {
            getLogger().d(TAG, "queryAppConfig: error=$it")
        }
        return null
    }

    override fun saveAppIds(appIds: AppIds) {
        kotlin.runCatching {
            context.contentResolver.call(TrackCommonContract.AUTHORITY_URI,
                TrackCommonContract.AppIds.METHOD_SAVE, null, Bundle().apply {
                    putString(
                        TrackCommonContract.AppIds.EXTRA_PARAM_KEY_APP_IDS,
                        AppIds.toJson(appIds).toString()
                    )
                })
        }.onFailure {
            getLogger().d(TAG, "saveAppIds: error=$it")
        }
    }

    override fun queryAppIds(): Array<Long>? {
        kotlin.runCatching {
            context.contentResolver.call(TrackCommonContract.AUTHORITY_URI, TrackCommonContract.AppIds.METHOD_QUERY,
                null, null
            )?.run {
                getLongArraySafely(TrackCommonContract.AppIds.RESULT_PARAM_KEY_APP_IDS_ARRAY)?.run {
                    // Boxes the LongArray into Array<Long> to match the interface's return type.
                    return this.toTypedArray()
                }
            }
        }.onFailure {
            getLogger().d(TAG, "queryAppIds: error=$it")
        }
        // Reached on any caught failure, a null result bundle or a missing array.
        return null
    }
}
