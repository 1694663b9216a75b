/*
 * Integer codes for the kinds of event that can be reported.
 */
package com.oplus.nearx.track

/**
 * @Description 上报事件类型定义
 */
object TrackType {

    const val USER_EXPERIENCE_IMPROVE = 2
    const val APPLICATION_STABILITY_IMPROVEMENT = 4
}
