/*
 * Track-type flags, each a distinct single bit, so they can be combined with OR.
 */
package com.oplus.nearx.track.internal.common

internal object InternalTrackType {
    const val BUSINESS: Int = 0x1

    const val USER_EXPERIENCE_IMPROVE: Int = 0x2
    const val APPLICATION_STABILITY_IMPROVEMENT: Int = 0x4
}
