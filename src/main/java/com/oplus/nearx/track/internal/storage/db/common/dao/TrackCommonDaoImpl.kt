/*
 * Keeps, in one database with an AppConfig and an AppIds table, the settings of each appId and the
 * list of registered appIds. Save methods are synchronized, so each check-then-write on one
 * instance finishes before another save starts; queries take no lock. Rows are matched by an appId
 * condition written into the query string.
 */
package com.oplus.nearx.track.internal.storage.db.common.dao

import android.content.ContentValues
import android.content.Context
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.param.QueryParam
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds

/**
 * 主进程中的 TrackCommonDao：appId 列表与各 appId 的配置
 */
class TrackCommonDaoImpl(context: Context) : TrackCommonDao {

    private val database = TapDatabase(context, "track_common", arrayOf(AppConfig::class.java, AppIds::class.java))

    @Synchronized
    override fun saveAppConfig(appConfig: AppConfig) {
        // An existing row keeps its customHead: only appKey and appSecret are rewritten, and
        // customHead changes go through saveCustomHead.
        if (queryAppConfig(appConfig.appId) == null) {
            database.insert(listOf(appConfig), ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
        } else {
            val values = ContentValues().apply {
                put("appKey", appConfig.appKey)
                put("appSecret", appConfig.appSecret)
            }
            database.update(values, "appId=${appConfig.appId}", AppConfig::class.java)
        }
    }

    @Synchronized
    override fun saveCustomHead(appConfig: AppConfig) {
        // Issues only an update and never an insert, so it depends on saveAppConfig having created
        // the row first.
        val values = ContentValues().apply { put("customHead", appConfig.customHead) }
        database.update(values, "appId=${appConfig.appId}", AppConfig::class.java)
    }

    override fun queryAppConfig(appId: Long): AppConfig? =
        database.query<AppConfig>(QueryParam(condition = "appId=$appId"), AppConfig::class.java)?.firstOrNull()

    @Synchronized
    override fun saveAppIds(appIds: AppIds) {
        // Counting first stops an appId from being added twice; saving a known appId again writes
        // nothing, so the first createTime stays.
        if (database.queryDataCount(AppIds::class.java, "appId=${appIds.appId}") == 0) {
            database.insert(listOf(appIds), ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
        }
    }

    override fun queryAppIds(): Array<Long>? =
        database.query<AppIds>(QueryParam(), AppIds::class.java)?.map { it.appId }?.toTypedArray()
}
