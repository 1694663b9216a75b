/*
 * Pairs an event-type code with the system-property key that is mapped to it.
 */
package com.oplus.nearx.track

data class TrackTypeBean constructor(
        /**
         * 事件类型
         */
        val trackType: Int,
        /**
         * 映射系统属性的key
         */
        val systemProperty: String = ""
)
