/*
 * Contract for a stored row with a read-only event time, a mutable id, two counters and a sequence
 * string.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.entity

interface IBalanceCompleteness {

    val eventTime: Long

    var _id: Long

    var createNum: Long

    var uploadNum: Long

    var sequenceId: String

}
