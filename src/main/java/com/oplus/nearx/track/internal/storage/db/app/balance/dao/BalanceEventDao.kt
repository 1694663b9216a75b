/*
 * Declares the storage operations for balance records: adding create and upload counts for an
 * event time and upload type, reading three kinds of completeness lists, deleting given records
 * and clearing overdue ones. Both insert methods default the upload type to
 * UploadType.TIMING.value(), and overriding implementations inherit that default.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.IBalanceCompleteness

internal interface BalanceEventDao {

    fun insertBalanceCreateCount(
        eventTime: Long,
        createNum: Long,
        uploadType: Int = UploadType.TIMING.value()
    )

    fun insertBalanceUploadCount(
        eventTime: Long,
        uploadNum: Long,
            uploadType: Int = UploadType.TIMING.value()

    )

    /**
     * Callers must handle null, which implementations may return instead of an empty list.
     */
    fun queryBalanceCompleteness(): List<BalanceCompleteness>?

    fun queryBalanceRealtimeCompleteness(): List<BalanceRealtimeCompleteness>?

    fun queryBalanceHashCompleteness(): List<BalanceHashCompleteness>?

    fun removeBalance(balanceList: List<IBalanceCompleteness>?)

    fun cleanOverdueBalance()


}
