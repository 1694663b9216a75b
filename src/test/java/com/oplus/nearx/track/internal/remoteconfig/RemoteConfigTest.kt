/*
 * Tests remote configuration against StubCloud, with the debug host system property pointing the
 * SDK at the stub, which serves versioned config products. The shared helpers until and startTrack
 * poll for background results and start the SDK. The main test checks that served values are
 * applied and clamped, that a newer version is fetched after an upload, and that a new manager
 * comes up with the stored version.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.CloudCtrlUpdateInterceptor
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper
import com.oplus.nearx.track.internal.utils.AppModuleIdHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemProperties
import stub.cloud.StubCloud

/** Waits (10 s at most) for the SDK's background threads to make [done] true. */
internal fun until(done: () -> Boolean) {
    // Polls every 20 ms; check throws IllegalStateException once the deadline has passed.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** Starts the SDK for [appId] against [cloud], the setting pointing at it. */
internal fun startTrack(cloud: StubCloud, appId: Long, customClientId: String? = null): TrackApi {
    // The property is set before staticInit and init, so the SDK's requests go to this stub.
    ShadowSystemProperties.override("debug.oplus.track.host", cloud.url())
    TrackApi.staticInit(RuntimeEnvironment.getApplication(), TrackApi.StaticConfig.Builder("CN").build())
    return TrackApi.getInstance(appId).apply {
        this.customClientId = customClientId
        init(TrackApi.Config.Builder("key", "secret").build())
    }
}

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    private val appId = 3101L
    private val cloud = StubCloud("secret").apply { start() }

    @After
    fun stop() = cloud.stop()

    /**
     * The product is named compass_ plus the app id, and its JSON holds upload intervals, one
     * event rule, a ban entry, a test-device list naming another client, and the BIZ and TECH
     * hosts.
     */
    private fun serve(version: Int, eventId: String) = cloud.serve(
        "compass_$appId", version, """{
        "BUSINESS_${appId}_CONFIG":[{"uploadIntervalCount":1000,"uploadIntervalTime":1,"hashTimeFrom":1,"hashTimeUntil":1,"enableFlush":false}],
        "BUSINESS_${appId}_EventRule_V3":[{"eventType":"g","eventId":"$eventId","uploadType":1,"dataType":1}],
        "BUSINESS_${appId}_BanList_V3":[{"eventType":"g","eventId":"ban","blackKey":"[k]"}],
        "BUSINESS_${appId}_CONFIG_FLEXIBLE":[{"testDevices":[{"customClientId":"another"}]}],
        "BUSINESS_CN_DOMAIN":[{"tag":"BIZ","host":"${cloud.url()}"},{"tag":"TECH","host":"http://tech"}]}""", null
    )

    @Test
    fun configIsAppliedRefetchedOnANewerVersionAndReadBackAfterARestart() {
        serve(1, "e1")
        cloud.serve("global-domain_1281", 1, """{"BUSINESS_CN_DOMAIN":[{"tag":"BIZ","host":"http://backup"}]}""", null)
        val api = startTrack(cloud, appId)
        val rcm = api.remoteConfigManager
        // Once e1 appears the config is applied; the served count 1000, interval 1 and hash times
        // 1 then read back as 100, 5 000 ms and 15 000 ms.
        until { rcm.getEventRuleConfig().containsKey("g_e1") }
        // out-of-range intervals are clamped
        assertEquals(100, rcm.getUploadIntervalCount())
        assertEquals(5_000L, rcm.getUploadIntervalTime())
        assertEquals(15_000L, rcm.getHashUploadIntervalTime())
        assertFalse(rcm.getEnableFlush())
        // Rules are keyed by eventType and eventId joined with an underscore, so g and ban become
        // g_ban.
        assertEquals("[k]", rcm.getBlackEventRuleConfig()["g_ban"]?.getBlackKey())
        // BIZ comes from the served domain list, which points back at the stub, and TECH keeps its
        // served value.
        assertEquals(cloud.url() to "http://tech", rcm.getBziUploadHost() to rcm.getTechUploadHost())
        assertEquals("compass_$appId" to 1, rcm.getAppProductVersion())
        until { RemoteGlobalConfigManager.getBizBackupDomain() == "http://backup" }
        assertEquals(cloud.url(), RemoteGlobalConfigManager.getTechBackUpDomain()) // the setting
        until { !SharePreferenceHelper.getTrackSp().getBoolean("isTestDevice", true) } // "another" is not this device

        serve(2, "e2")
        api.track("g", "e1") // a realtime upload; its answer names version 2
        until { rcm.getEventRuleConfig().containsKey("g_e2") }
        assertEquals(1, cloud.uploads().size)

        ShadowSystemProperties.override("debug.oplus.track.host", "")
        // With the host setting cleared, this second manager for the same app is expected to come
        // up with the e2 rule and version 2 that the first run received.
        val restarted = RemoteConfigManager(appId).apply { init(false) }
        until { restarted.getEventRuleConfig().containsKey("g_e2") }
        assertEquals("compass_$appId" to 2, restarted.getAppProductVersion())
    }

    @Test
    fun aVersionHeaderBeforeTheAppsInitSkipsTheAppInsteadOfFailing() {
        AppModuleIdHelper.setAppModuleId(3102L)
        TrackApi.staticInit(RuntimeEnvironment.getApplication(), TrackApi.StaticConfig.Builder("CN").build())
        // The header names the global-domain product at version 2 in name:version form; the test
        // passes as long as handling it before the app's init throws nothing.
        CloudCtrlUpdateInterceptor().dealResponseCloudConfigVerHeader("global-domain_1281:2")
    }
}
