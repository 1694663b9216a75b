/*
 * Identifies a tracked event by its group and id, so it can serve as a map or set key.
 */
package com.oplus.nearx.track.internal.model

internal data class TrackEvent(val eventGroup: String, val eventId: String) {

    // Equality requires the exact same runtime class
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TrackEvent

        if (eventGroup != other.eventGroup) return false
        if (eventId != other.eventId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = eventGroup.hashCode()
        // The two field hashes are combined with the usual multiplier of 31, which keeps hashCode
        // consistent with equals.
        result = 31 * result + eventId.hashCode()
        return result
    }
}
