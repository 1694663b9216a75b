/*
 * Checks, under Robolectric, how the tracking SDK handles crashes once OBusSDKInit has started it
 * against a local StubCloud. After init, the default uncaught-exception handler must be the SDK's
 * ExceptionHandler. Every crash must still reach the handler that was installed before init. Crash
 * rows must be stored once per module and stack. A fifth crash must clear the stored rows and
 * produce an upload carrying $app_crash.
 */
package com.pelmevex.obusinit

import android.os.Looper
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.TrackExceptionCollector
import com.oplus.nearx.track.internal.ExceptionHandler
import com.oplus.nearx.track.internal.MD5Util
import com.oplus.nearx.track.internal.db.ExceptionDao
import com.oplus.nearx.track.internal.db.ExceptionEntity
import com.oplus.nearx.track.internal.remoteconfig.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties
import stub.cloud.StubCloud

// In this package (not com.oplus.nearx.track) so a crash thrown here has no SDK frame.
@RunWith(RobolectricTestRunner::class)
class CrashReportTest {

    /**
     * Reads ExceptionDao's iterator to the end, so each call shows every row stored at that
     * moment; an empty store gives an empty list.
     */
    private fun stored(): List<ExceptionEntity> {
        val it = ExceptionDao.getInstance().obtainIterator()
        val rows = ArrayList<ExceptionEntity>()
        while (it.hasNext()) rows += it.next()
        return rows
    }

    @Test
    fun crashesAreStoredOncePerModuleAndStackThenTrackedAsAppCrash() {
        var passedOn = 0
        // Installed before init, so it is the handler that the SDK's ExceptionHandler is expected
        // to hand each crash on to.
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> passedOn++ }
        val cloud = StubCloud("secret").apply { start() }
        // The test relies on this property to send the SDK's config and upload requests to the
        // local stub.
        ShadowSystemProperties.override("debug.oplus.track.host", cloud.url())
        OBusSDKInit.appIn = RuntimeEnvironment.getApplication()
        OBusSDKInit.AppKey = "key"
        OBusSDKInit.AppSecret = "secret"
        OBusSDKInit.SetDefaultRegion()
        OBusSDKInit.InitOBusSDK()
        TrackExceptionCollector.get(OBusSDKInit.appIn, 77L) // no process: the chain skips it
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        assertTrue(handler is ExceptionHandler)

        val sdkCrash = IllegalStateException("sdk").apply {
            // A single frame in a com.oplus.nearx.track class: this crash is expected under module
            // 30388 as well as 6001, while appCrash is expected only under 6001.
            stackTrace = arrayOf(StackTraceElement("com.oplus.nearx.track.TrackApi", "track", "TrackApi.kt", 1))
        }
        val appCrash = IllegalStateException("app")
        // Each crash goes in twice; the duplicate of a module and stack is expected not to add a
        // row, so four crashes give three rows.
        listOf(sdkCrash, sdkCrash, appCrash, appCrash).forEach { handler.uncaughtException(Thread.currentThread(), it) }

        // All four crashes are handed on, whether or not they were stored.
        assertEquals(4, passedOn)
        val rows = stored()
        // Each row becomes its module id plus the message from its first line, for example
        // "java.lang.IllegalStateException: sdk" gives "6001 sdk"; sorting makes the check
        // independent of DAO order.
        assertEquals(
            listOf("30388 sdk", "6001 app", "6001 sdk"),
            rows.map { "${it.moduleId} ${it.exception.lines()[0].substringAfter(": ")}" }.sorted()
        )
        assertTrue(rows.all { it.md5 == MD5Util.getMD5String(it.exception) && it.eventTime > 0 })
        // Pins MD5Util to the well-known lower-case hex MD5 of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getMD5String("abc"))

        handler.uncaughtException(Thread.currentThread(), appCrash) // the fifth: report now
        // Runs what the crash posted to the main looper, which waits in Robolectric until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        until { stored().isEmpty() }

        // Blocks until an empty task on recordExecutor has run, as a barrier before the flush.
        TrackApi.recordExecutor.submit {}.get()
        TrackApi.getInstance(OBusSDKInit.AppId).getTrackUploadManager().flushAll()
        val uploaded = cloud.uploads().toString()
        // Passing the uploads as the message makes a failure show what the stub received.
        assertTrue(uploaded, uploaded.contains("\$app_crash") && uploaded.contains("moduleVersion"))
        cloud.stop()
    }
}
