/*
 * Three row classes with identical fields, one per table. BalanceEventDaoImpl picks the class from
 * the upload type (realtime, hash, or any other value for the first), so a row's class alone
 * decides where it is stored.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.entity

/** Created/uploaded counts of one hour of timing events; one table per upload type. */
class BalanceCompleteness(
    override var _id: Long = 0, override var eventTime: Long = 0, override var createNum: Long = 0,
    override var uploadNum: Long = 0, override var sequenceId: String = ""
) : IBalanceCompleteness

class BalanceRealtimeCompleteness(
    override var _id: Long = 0, override var eventTime: Long = 0, override var createNum: Long = 0,
    override var uploadNum: Long = 0, override var sequenceId: String = ""
) : IBalanceCompleteness

class BalanceHashCompleteness(
    override var _id: Long = 0, override var eventTime: Long = 0, override var createNum: Long = 0,
    override var uploadNum: Long = 0, override var sequenceId: String = ""
) : IBalanceCompleteness
