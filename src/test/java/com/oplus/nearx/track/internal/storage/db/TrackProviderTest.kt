/*
 * Tests tracking from a secondary process, whose name is set with a :remote suffix. A provider
 * registered for the three Track authorities switches the name to the package during each call, so
 * calls that cross it run as in the main process. An event posted through OBusSDKInit is stored,
 * flushed to StubCloud and removed; then balance counts and app config are read and written
 * through the provider-backed DAOs.
 */
package com.oplus.nearx.track.internal.storage.db

import android.app.Application
import android.content.pm.ProviderInfo
import android.os.Bundle
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDaoProviderImpl
import com.oplus.nearx.track.internal.storage.db.app.track.dao.TrackEventDaoProviderImpl
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDaoProviderImpl
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.pelmevex.obusinit.OBusSDKInit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowSystemProperties
import stub.cloud.StubCloud

@RunWith(RobolectricTestRunner::class)
class TrackProviderTest {

    /** 模拟运行在主进程中的 provider：call 期间进程名为包名 */
    class MainProcessProvider : TrackProvider() {
        /**
         * LOCK makes the name swap and restore atomic against the final switch to the package
         * name, so a call still in flight cannot put the remote name back afterwards.
         */
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle? = synchronized(LOCK) {
            // Saved so the finally block restores the name in effect before the call, even when
            // super.call throws.
            val outside = Application.getProcessName()
            ShadowApplication.setProcessName(context!!.packageName)
            try {
                super.call(method, arg, extras)
            } finally {
                ShadowApplication.setProcessName(outside)
            }
        }
    }

    @Test
    fun secondaryProcessTracksThroughTheMainProcessProvider() {
        val app = RuntimeEnvironment.getApplication()
        val pkg = app.packageName
        ShadowApplication.setProcessName("$pkg:remote")
        // One ProviderInfo registers all three authorities, joined with semicolons, each built as
        // the package, then .Track., the name and Provider.
        Robolectric.buildContentProvider(MainProcessProvider::class.java).create(ProviderInfo().apply {
            authority = listOf("TrackEvent", "BalanceEvent", "TrackCommon").joinToString(";") { "$pkg.Track.${it}Provider" }
        })
        val cloud = StubCloud("secret").apply { start() }
        ShadowSystemProperties.override("debug.oplus.track.host", cloud.url())
        OBusSDKInit.appIn = app
        OBusSDKInit.AppKey = "key"
        OBusSDKInit.AppSecret = "secret"
        OBusSDKInit.SetDefaultRegion()
        OBusSDKInit.InitOBusSDK()
        OBusSDKInit.PostEvent("game", "start")
        // Waiting on an empty task submitted to recordExecutor lets earlier recording work on it
        // finish before the database is queried.
        TrackApi.recordExecutor.submit {}.get()

        val appId = OBusSDKInit.AppId
        val events = TrackEventDaoProviderImpl(appId, app)
        assertEquals(1, events.queryEvent(0, 10, DataType.BIZ.value(), TrackEventAllNet::class.java)?.size)

        TrackApi.getInstance(appId).getTrackUploadManager().flushAll()
        assertEquals("start", cloud.uploads().single().getJSONArray("body").getJSONObject(0).getString("event_id"))
        assertEquals(0, events.queryEventCount(DataType.BIZ.value(), TrackEventAllNet::class.java))
        // 结束模拟：之后的 call 与后台 worker 都看到主进程，不再回调 provider
        synchronized(LOCK) { ShadowApplication.setProcessName(pkg) }

        val balance = BalanceEventDaoProviderImpl(appId, app)
        // The posted event counts as one created and one uploaded.
        assertEquals(listOf(1L to 1L), balance.queryBalanceCompleteness()?.map { it.createNum to it.uploadNum })
        // 5 * 3 600 000 puts this timestamp 18 000 000 ms after now, well apart from the first
        // event's.
        val later = System.currentTimeMillis() + 5 * 3600_000L
        balance.insertBalanceCreateCount(later, 2, UploadType.REALTIME.value())
        balance.insertBalanceUploadCount(later, 1, UploadType.REALTIME.value())
        // The realtime query returns only the new row, with create 2 and upload 1, and removing
        // that row leaves nothing.
        val realtime = balance.queryBalanceRealtimeCompleteness()
        assertEquals(listOf(2L to 1L), realtime?.map { it.createNum to it.uploadNum })
        balance.removeBalance(realtime)
        assertNull(balance.queryBalanceRealtimeCompleteness())

        val common = TrackCommonDaoProviderImpl(app)
        // Only appId and customHead are given, yet the row is expected to still read appKey key,
        // so saveCustomHead keeps the stored key.
        common.saveCustomHead(AppConfig(appId = appId, customHead = "{\"a\":1}"))
        assertEquals("key" to "{\"a\":1}", common.queryAppConfig(appId)?.run { appKey to customHead })
        assertArrayEquals(arrayOf(appId), common.queryAppIds())
        cloud.stop()
    }

    companion object {
        private val LOCK = Any()
    }
}
