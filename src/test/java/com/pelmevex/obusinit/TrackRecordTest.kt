/*
 * Drives OBusSDKInit against a local StubCloud that serves product compass_6001 with six game
 * event rules and a ban list on "pay", then checks which events reach app 6001's track table.
 * Events go in through PostEvent and the CreateMsg/SetMsg/PostMsg/CompleteMsg sequence, and are
 * read back from trackEventDao and decrypted with AESUtils under the app secret. The order of
 * setup matters: the cloud is served and the user setting written before InitOBusSDK, and events
 * are posted only after all the rules have arrived. Two further tests cover a failed
 * advertising-id lookup and direct calls to the two rule-filter services.
 */
package com.pelmevex.obusinit

import android.provider.Settings
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.TrackTypeConstant
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.record.BlackEventRuleService
import com.oplus.nearx.track.internal.record.EventRuleService
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.remoteconfig.until
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.utils.AESUtils
import com.oplus.nearx.track.internal.utils.CdoMurmur3Hash
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemProperties
import stub.cloud.StubCloud

@RunWith(RobolectricTestRunner::class)
class TrackRecordTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds one rule as JSON with only eventId, trackType and samplingIntervals varying, for
     * example rule("ux", 2) gives trackType 2 and an empty sampling string.
     */
    private fun rule(id: String, trackType: Int = 1, sampling: String = "") =
        """{"eventType":"game","eventId":"$id","uploadType":0,"trackType":$trackType,"dataType":1,"samplingIntervals":"$sampling"}"""

    @Test
    fun gameEventsAreRecordedUnderTheCloudRules() {
        TrackApi.getInstance(7).track("game", "start") // before init: logged and dropped
        assertFalse(TrackApi.getInstance(7).hasInit())
        // the user allows only APPLICATION_STABILITY_IMPROVEMENT (4)
        Settings.System.putInt(app.contentResolver, TrackTypeConstant.TRACK_TYPES_SYSTEM_DECIMAL, 4)
        val cloud = StubCloud("secret").apply { start() }
        ShadowSystemProperties.override("debug.oplus.track.host", cloud.url())
        OBusSDKInit.appIn = app
        OBusSDKInit.AppKey = "key"
        OBusSDKInit.AppSecret = "secret"
        val hash = CdoMurmur3Hash.murmur3Hash(PhoneMsgUtil.getDUID().toString()) // no ID service: no DUID
        // One bucket above hash, wrapping at 100000 (99999 gives 0), so "out" samples a bucket
        // other than this device's for any hash in 0..99999, while "in" samples exactly this
        // device's bucket.
        val other = (hash + 1) % 100000
        // Served before init, so the SDK's first config fetch already finds the six rules and the
        // ban entry that strips "card" from "pay".
        cloud.serve(
            "compass_6001", 1, """{"BUSINESS_6001_EventRule_V3":[${rule("start")},${rule("pay")},
            ${rule("ux", 2)},${rule("crash", 4)},${rule("in", sampling = "[$hash-$hash]")},${rule("out", sampling = "[$other-$other]")}],
            "BUSINESS_6001_BanList_V3":[{"eventType":"game","eventId":"pay","blackKey":"[card]"}]}""", null
        )
        OBusSDKInit.SetDefaultRegion()
        OBusSDKInit.InitOBusSDK()
        val api = TrackApi.getInstance(6001)
        // Posting before all six rules are held would test fewer rules than served.
        until { api.remoteConfigManager.getEventRuleConfig().size == 6 }

        // Expected: "unlisted" has no rule, "ux" has trackType 2 outside the user's setting of 4,
        // and "out" falls outside the sampled bucket; "start", "crash" and "in" are stored.
        listOf("start", "unlisted", "ux", "crash", "in", "out").forEach { OBusSDKInit.PostEvent("game", it) }
        OBusSDKInit.CreateMsg()
        OBusSDKInit.SetMsg("card", "4111")
        OBusSDKInit.SetMsgInt("gold", 30)
        // GetMsg answers with a string even for a value set by SetMsgInt.
        assertEquals("30", OBusSDKInit.GetMsg("gold"))
        OBusSDKInit.PostMsg("game", "pay")
        OBusSDKInit.CompleteMsg()
        // CompleteMsg is expected to clear the message, so GetMsg gives null afterwards.
        assertNull(OBusSDKInit.GetMsg("gold"))
        // A barrier: waits for an empty task on recordExecutor before the table is read.
        TrackApi.recordExecutor.submit {}.get()

        // Reads up to 100 BIZ rows and decrypts each with the app secret and the row's own
        // encrypt_type before parsing it as JSON.
        val stored = api.trackEventDao.queryEvent(0, 100, DataType.BIZ.value(), TrackEventAllNet::class.java)!!
            .map { JSONObject(AESUtils.decryptAESCTRNoPadding(it.data, "secret", it.encrypt_type)!!) }
        // Rows come back in posting order, so "pay", posted last, is last.
        assertEquals(listOf("start", "crash", "in", "pay"), stored.map { it.getString("event_id") })
        // The ban list dropped "card", leaving only the int value.
        assertEquals("""{"gold":30}""", stored.last().getJSONObject("event_info").toString())
        until { api.customClientId != null } // SetCustomId: the advertising id
        assertEquals(GoogleAdIdUtils.getGoogleAdIdFromCache(app), api.customClientId)
        cloud.stop()
    }

    @Test
    fun aFailedAdIdLookupDoesNotCrashTheApp() {
        TrackApi.getInstance(OBusSDKInit.AppId)
        val crashes = mutableListOf<Throwable>()
        // The previous handler is kept so the finally block can restore it for later tests.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            OBusSDKInit.appIn = null // no context: the lookup throws
            OBusSDKInit.SetCustomId()
            // Gives the background lookup a second to fail; a throw that escapes it would land in
            // crashes.
            Thread.sleep(1000)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        // Comparing with an empty list makes a failure show the caught throwables.
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun ruleMapsDecideWhatPasses() {
        val bean = TrackBean("g", "e", """{"a":1,"b":2,"c":3}""")
        // With no rules at all, the bean passes unchanged.
        assertEquals(bean, EventRuleService.filterEventInternal(1, bean, emptyMap()))
        val realtime = EventRuleEntity("g", "e", 1, 1, 5L, 2, "", "WIFI")
        // The rule is keyed "eventType_eventId"; the returned bean carries data_type 2.
        assertEquals(2, EventRuleService.filterEventInternal(1, bean, mapOf("g_e" to realtime))?.data_type)
        // Once rules exist, an event without its own key is dropped.
        assertNull(EventRuleService.filterEventInternal(1, bean, mapOf("g_x" to realtime)))

        // Copies the bean so each call starts from all three keys.
        fun black(key: String?, operations: String?) =
            BlackEventRuleService.filterEventBlackInternal(1, bean.copy(), mapOf("g_e" to EventBlackEntity("g", "e", key, operations)))
        // Keys a and b are removed, leaving {"c":3}.
        assertEquals("""{"c":3}""", black("[a,b]", "")?.event_info)
        // An empty key list is expected to drop the whole event.
        assertNull(black("[]", null))
        assertEquals(bean.event_info, black("[a]", "[46000]")?.event_info) // not this SIM operator
    }
}
