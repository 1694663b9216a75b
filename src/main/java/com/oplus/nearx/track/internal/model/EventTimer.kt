/*
 * Start time is fixed at creation; end time can be set later.
 */
package com.oplus.nearx.track.internal.model

internal data class EventTimer(val startTime: Long, var endTime: Long)
