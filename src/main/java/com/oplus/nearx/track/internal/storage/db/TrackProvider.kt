/*
 * A ContentProvider used only through call(); its CRUD entry points do nothing. Common methods go
 * straight to the local common dao. Every other method is routed by the appId extra to a cached
 * Holder of that app's event dao, balance dao and upload manager. Results come back in Bundles,
 * with counts under "count" and lists as JSON strings. Methods that only act return null, as does
 * any call that throws, after the error is logged.
 */
package com.oplus.nearx.track.internal.storage.db

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDao
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDaoImpl
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.IBalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.track.dao.TrackEventDao
import com.oplus.nearx.track.internal.storage.db.app.track.dao.TrackEventDaoImpl
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import com.oplus.nearx.track.internal.upload.ITrackUpload
import com.oplus.nearx.track.internal.utils.BalanceUtils
import com.oplus.nearx.track.internal.utils.TrackEventUtils
import com.oplus.nearx.track.internal.utils.logger
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * 主进程中应答 TrackEventContract、BalanceEventContract、TrackCommonContract 的 call，其他进程经它读写主进程的库并触发上报
 */
open class TrackProvider : ContentProvider() {

    /**
     * One per appId, taken from a TrackApi whose daos are the local implementations.
     */
    private class Holder(val eventDao: TrackEventDao, val balanceDao: BalanceEventDao, val uploadManager: ITrackUpload)

    private val holders = ConcurrentHashMap<Long, Holder>()

    override fun onCreate(): Boolean {
        /**
         * The context is filled in only when reading it throws, so a context set elsewhere is
         * kept.
         */
        if (runCatching { GlobalConfigHelper.context }.isFailure) {
            context?.applicationContext?.let { GlobalConfigHelper.context = it }
        }
        return true
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? = runCatching {
        // Missing extras act as an empty Bundle, so every key lookup yields its default, such as 0
        // or null.
        val args = extras ?: Bundle()
        val common = ContextManager.localTrackCommonDao
        // Save methods fall through to the null result below; query methods return their Bundle
        // early.
        when (method) {
            "saveAppConfig" -> appConfig(args)?.let(common::saveAppConfig)
            "saveCustomHead" -> appConfig(args)?.let(common::saveCustomHead)
            "queryAppConfig" -> return common.queryAppConfig(args.getLong("appId"))
                ?.let { Bundle().apply { putString("appConfig", AppConfig.toJson(it).toString()) } }
            "saveAppIds" -> AppIds.fromJson(args.getString("appIds").orEmpty())?.let(common::saveAppIds)
            "queryAppIds" -> return Bundle().apply { putLongArray("appIdsArray", common.queryAppIds()?.toLongArray()) }
            else -> return appCall(method, args, holder(args.getLong("appId")) ?: return null)
        }
        null
    }.onFailure { logger.e(TAG, "call $method: error=$it") }.getOrNull()

    private fun appCall(method: String, args: Bundle, holder: Holder): Bundle? {
        val eventDao = holder.eventDao
        val balanceDao = holder.balanceDao
        // Read for every method, even those that ignore them. Absent keys give 0, and the event
        // table class is chosen from the upload type and net type.
        val dataType = args.getInt("dataType")
        val clazz = TrackEventUtils.getClazzByType(args.getInt("uploadType"), args.getInt("eventNetType"))
        // Event entries that fail to parse are dropped before the dao sees the list.
        when (method) {
            "insertEvent" -> return count(eventDao.insertEvent(events(args)))
            "removeEvent" -> return count(eventDao.removeEvent(events(args)))
            "queryEventCount" -> return count(eventDao.queryEventCount(dataType, clazz))
            "queryEvent" -> return list(
                "queryData",
                eventDao.queryEvent(args.getLong("startIndex"), args.getInt("limit"), dataType, clazz),
                TrackEventUtils::toJson
            )
            "flush" -> holder.uploadManager.flushAll()
            "flushCheck" -> holder.uploadManager.flushChecked(args.getInt("num"), args.getInt("uploadType"), dataType)
            "flushWithTrackBean" ->
                TrackBean.fromJson(args.getString("trackBean").orEmpty())?.let(holder.uploadManager::flushWithTrackBean)
            "insertBalanceCreateCount" ->
                balanceDao.insertBalanceCreateCount(args.getLong("eventTime"), args.getLong("num"), args.getInt("uploadType"))
            "insertBalanceUploadCount" ->
                balanceDao.insertBalanceUploadCount(args.getLong("eventTime"), args.getLong("num"), args.getInt("uploadType"))
            "queryBalanceCompleteness" ->
                return list("queryBalanceCompletenessData", balanceDao.queryBalanceCompleteness(), BalanceUtils::toJson)
            "queryBalanceRCompleteness" ->
                return list("queryBalanceRCompletenessData", balanceDao.queryBalanceRealtimeCompleteness(), BalanceUtils::toJson)
            "queryBalanceHashCompleteness" ->
                return list("queryBalanceHashCompletenessData", balanceDao.queryBalanceHashCompleteness(), BalanceUtils::toJson)
            "removeBalance" -> balanceDao.removeBalance(args.getStringArrayList("balanceList")?.mapNotNull(::balanceFromJson))
            "cleanOverdueBalance" -> balanceDao.cleanOverdueBalance()
            else -> logger.w(TAG, "unknown method $method")
        }
        // Action methods, and unknown names, which are only logged, return no Bundle.
        return null
    }

    /** 主进程初始化过的 TrackApi 的 dao 与上报；未初始化的 appId 用保存的 AppConfig 在本进程初始化 */
    private fun holder(appId: Long): Holder? = holders[appId] ?: synchronized(holders) {
        // Checked again under the lock, so two callers for a new appId don't both initialise its
        // TrackApi.
        holders[appId] ?: run {
            val api = TrackApi.getInstance(appId)
            // An instance not backed by the local daos is initialised from the saved AppConfig. If
            // there is no saved config, or the instance is still not local afterwards, null is
            // returned and nothing is cached, so a later call tries again.
            if (!isMainProcessInstance(api)) {
                val config = ContextManager.localTrackCommonDao.queryAppConfig(appId) ?: return null
                api.init(TrackApi.Config.Builder(config.appKey, config.appSecret).build())
                if (!isMainProcessInstance(api)) return null
            }
            Holder(api.trackEventDao, api.balanceEventDao, api.getTrackUploadManager()).also { holders[appId] = it }
        }
    }

    /**
     * Any exception while reading the daos counts as not local.
     */
    private fun isMainProcessInstance(api: TrackApi): Boolean =
        runCatching { api.trackEventDao is TrackEventDaoImpl && api.balanceEventDao is BalanceEventDaoImpl }.getOrDefault(false)

    /**
     * A missing key passes an empty string to AppConfig.fromJson.
     */
    private fun appConfig(args: Bundle): AppConfig? = AppConfig.fromJson(args.getString("appConfig").orEmpty())

    private fun events(args: Bundle) = args.getStringArrayList("eventList").orEmpty().mapNotNull(TrackEventUtils::fromJson)

    /** BalanceUtils.toJson 带有表的 uploadType */
    private fun balanceFromJson(json: String): IBalanceCompleteness? =
        when (runCatching { JSONObject(json).getInt("uploadType") }.getOrNull()) {
            // The parser is picked from the uploadType inside the JSON; for example, REALTIME's
            // value selects the realtime parser. A missing or non-integer uploadType goes to
            // BalanceUtils.fromJson.
            UploadType.REALTIME.value() -> BalanceUtils.fromRealTimeJson(json)
            UploadType.HASH.value() -> BalanceUtils.fromHashJson(json)
            else -> BalanceUtils.fromJson(json)
        }

    private fun count(count: Int) = Bundle().apply { putInt("count", count) }

    /**
     * A null list from the dao is stored as a null entry under the key, which differs from an
     * empty list.
     */
    private fun <T> list(key: String, data: List<T>?, toJson: (T) -> JSONObject) =
        Bundle().apply { putStringArrayList(key, data?.mapTo(ArrayList()) { toJson(it).toString() }) }

    /**
     * Unused entry points; all access goes through call.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    companion object {
        private const val TAG = "Track.TrackProvider"
    }
}
