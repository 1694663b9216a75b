/*
 * End-to-end upload tests against StubCloud. Each test builds a TrackApi with its own app id,
 * tracks events, waits on recordExecutor and flushes, then reads what the stub received or what
 * stays in the database. Together they cover the upload head, balance reporting, retry after a
 * 500, a wrong secret or an unreachable host, and realtime rules.
 */
package com.oplus.nearx.track.internal.upload

import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.remoteconfig.until
import com.oplus.nearx.track.internal.storage.db.app.track.entity.ITrackEvent
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemProperties
import stub.cloud.StubCloud

@RunWith(RobolectricTestRunner::class)
class TrackUploadTest {
    private val cloud = StubCloud("secret").apply { start() }

    @After
    fun stop() = cloud.stop()

    private fun api(id: Long, secret: String = "secret"): TrackApi {
        // The host property is set before each init, so the SDK sends to this test's stub.
        ShadowSystemProperties.override(HOST, cloud.url())
        TrackApi.staticInit(RuntimeEnvironment.getApplication(), TrackApi.StaticConfig.Builder("CN").enableLog(true).build())
        return TrackApi.getInstance(id).apply { init(TrackApi.Config.Builder("key", secret).build()) }
    }

    /**
     * Runs block on recordExecutor and waits for it; with the empty default block it only lets
     * earlier queued work finish.
     */
    private fun bg(block: () -> Unit = {}) = TrackApi.recordExecutor.submit { block() }.get()

    private fun flushAll(api: TrackApi) = bg { api.getTrackUploadManager().flushAll() }

    /**
     * Counts the BIZ rows stored for the given entity class, TrackEventAllNet unless another is
     * passed.
     */
    private fun stored(api: TrackApi, clazz: Class<out ITrackEvent> = TrackEventAllNet::class.java) =
        api.trackEventDao.queryEventCount(DataType.BIZ.value(), clazz)

    /**
     * Collects the body events of every upload whose head carries this app id, in upload order, so
     * tests that share the stub see only their own events.
     */
    private fun events(id: Long) = cloud.uploads().filter { it.getJSONObject("head").getLong("\$app_id") == id }
        .flatMap { b -> b.getJSONArray("body").let { a -> List(a.length()) { a.getJSONObject(it) } } }

    @Test
    fun storedEventsReachTheCloudWithTheHeadAndLeaveTheDatabase() {
        val api = api(101L)
        api.track("g", "e1", JSONObject().put("k", 1))
        api.track("g", "e2")
        bg()
        assertEquals(2, stored(api))

        flushAll(api)

        val head = cloud.uploads().single().getJSONObject("head")
        assertEquals("3.4.13", head.getString("\$sdk_version"))
        assertEquals("CN", head.getString("\$region"))
        assertEquals(RuntimeEnvironment.getApplication().packageName, head.getString("\$app_package"))
        assertTrue(head.has("\$client_id") && head.has("\$os_version") && head.getLong("\$post_time") > 0)
        val events = events(101L)
        assertEquals(listOf("e1", "e2"), events.map { it.getString("event_id") })
        assertEquals(1, events[0].getJSONObject("event_info").getInt("k"))
        assertEquals(0, stored(api))
    }

    @Test
    fun balanceOfCreatedAndUploadedEventsIsReportedThenRemoved() {
        val api = api(102L)
        api.track("g", "e")
        bg()
        flushAll(api)

        // Builds a TrackBalanceManager on this app's DAO and config and runs one balance upload on
        // the executor.
        bg { TrackBalanceManager(102L, api.balanceEventDao, api.remoteConfigManager).uploadBalance() }

        val balance = cloud.balances().single().getJSONArray("balance").getJSONObject(0)
        assertEquals(102L, cloud.balances()[0].getJSONObject("head").getLong("\$app_id"))
        // The one stored event gives one created, one uploaded and upload type 0.
        assertEquals(listOf(1L, 1L, 0L), listOf("createNum", "uploadNum", "uploadType").map { balance.getLong(it) })
        assertTrue(api.balanceEventDao.queryBalanceCompleteness().isNullOrEmpty())
    }

    @Test
    fun eventsNotTakenStayForTheNextFlush() {
        val api = api(103L)
        api.track("g", "e")
        bg()
        // With the stub answering 500, the flush keeps the row; the later flush under 200 sends it
        // again, making two uploads in all.
        cloud.setStatus(500)
        flushAll(api)
        assertEquals(1, stored(api))

        cloud.setStatus(200)
        flushAll(api)
        assertEquals(0, stored(api))
        assertEquals(2, cloud.uploads().size)
    }

    @Test
    fun wrongSecretOrUnreachableHostKeepsEvents() {
        // With a secret that differs from the stub's, nothing is accepted and the row stays.
        val api = api(104L, secret = "wrong")
        api.track("g", "e")
        bg()
        flushAll(api)
        assertTrue(cloud.uploads().isEmpty())
        assertEquals(1, stored(api))

        // Port 1 is expected to refuse connections, so the row stays there as well.
        ShadowSystemProperties.override(HOST, "http://127.0.0.1:1")
        flushAll(api)
        assertEquals(1, stored(api))
    }

    @Test
    fun realtimeRuleUploadsAtOnceAndAFailedOneWaitsAsRealtimeRow() {
        val rule = """{"eventType":"g","eventId":"rt","uploadType":1,"trackType":0,"headSwitch":0,"dataType":1,
            |"samplingIntervals":"","acceptNetType":"ALL"}""".trimMargin()
        cloud.serve("compass_105", 1, """{"BUSINESS_105_EventRule_V3":[$rule]}""", null)
        val api = api(105L)
        // The rule has to be loaded before tracking, or rt would not be handled as realtime.
        until { api.remoteConfigManager.getEventRuleConfig().isNotEmpty() }
        api.track("g", "rt")
        until { events(105L).isNotEmpty() }
        // A realtime event that uploads at once leaves no TrackEventRealTime row.
        assertEquals(0, stored(api, TrackEventRealTime::class.java))

        cloud.setStatus(500)
        val manager = api.getTrackUploadManager()
        // Sent straight through the upload manager as REALTIME; the 500 answer leaves it stored as
        // a realtime row until the REALTIME BIZ flush sends it.
        bg { manager.uploadWithTrackBean(TrackBean("g", "late", upload_type = UploadType.REALTIME.value())) }
        assertEquals(1, stored(api, TrackEventRealTime::class.java))
        cloud.setStatus(200)
        bg { manager.flush(UploadType.REALTIME.value(), DataType.BIZ.value()) }
        assertEquals(0, stored(api, TrackEventRealTime::class.java))
        assertEquals("late", events(105L).last().getString("event_id"))
    }

    private companion object {
        const val HOST = "debug.oplus.track.host"
    }
}
