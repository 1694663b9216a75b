/*
 * Runs a repeating balance report for one appId on its own handler thread. start schedules the
 * first run one interval later, and each run uploads and then schedules the next. A run removes
 * overdue balances and gathers the timing, realtime and hash completeness rows. It posts them
 * through TrackUploadSender and deletes them only when the post succeeded.
 */
package com.oplus.nearx.track.internal.upload

import android.os.Handler
import android.os.HandlerThread
import com.oplus.nearx.track.internal.common.Constants
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.remoteconfig.IRemoteConfig
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDao
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.IBalanceCompleteness
import com.oplus.nearx.track.internal.utils.BalanceUtils
import com.oplus.nearx.track.internal.utils.logger
import org.json.JSONArray

/** Reports the created/uploaded balance every [Constants.UploadStrategy.BALANCE_FLUSH_INTERVAL_TIME]. */
internal class TrackBalanceManager(
    private val appId: Long,
    private val balanceEventDao: BalanceEventDao,
    private val remoteConfigManager: IRemoteConfig
) {
    /**
     * Lazy, so the thread named after the appId is created and started only when start first uses
     * the handler.
     */
    private val handler: Handler by lazy {
        Handler(HandlerThread("com.oplus.nearx.track.internal.upload.TrackBalanceManager.$appId", Thread.NORM_PRIORITY).apply { start() }.looper)
    }
    private val report = object : Runnable {
        override fun run() {
            // A failure is only logged, so the next line still reschedules and the loop continues
            // after errors.
            runCatching { uploadBalance() }.onFailure { logger.e(Constants.AutoTestTag.TRACK_BALANCE, "appId=[$appId] error=$it") }
            handler.postDelayed(this, Constants.UploadStrategy.BALANCE_FLUSH_INTERVAL_TIME)
        }
    }

    fun start() {
        // Removing any pending report first stops repeated start calls from running several report
        // loops at once.
        handler.removeCallbacks(report)
        handler.postDelayed(report, Constants.UploadStrategy.BALANCE_FLUSH_INTERVAL_TIME)
    }

    fun uploadBalance() {
        // With the switch off nothing is cleaned or sent, but the loop keeps rescheduling.
        if (!remoteConfigManager.getBalanceSwitch()) return
        balanceEventDao.cleanOverdueBalance()
        val balances: List<IBalanceCompleteness> = listOfNotNull(
            balanceEventDao.queryBalanceCompleteness(),
            balanceEventDao.queryBalanceRealtimeCompleteness(),
            balanceEventDao.queryBalanceHashCompleteness()
        ).flatten()
        logger.d(Constants.AutoTestTag.TRACK_BALANCE, "appId=[$appId] uploadBalance size=[${balances.size}]")
        if (balances.isEmpty()) return
        val dataType = DataType.BIZ.value()
        // When every host fails, the rows stay in the tables and are sent again on the next run.
        if (TrackUploadSender.post(
                appId, TrackUploadHelper.getUploadHost(dataType, remoteConfigManager), TrackUploadHelper.getBackupHost(dataType),
                "balance", "balance", JSONArray(balances.map { BalanceUtils.toJson(it) })
            )
        ) balanceEventDao.removeBalance(balances)
    }
}
