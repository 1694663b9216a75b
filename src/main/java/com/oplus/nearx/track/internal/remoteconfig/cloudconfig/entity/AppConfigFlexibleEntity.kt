package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

/**
 * App 灵活配置；testDevices 为测试设备 JSON 数组
 */
data class AppConfigFlexibleEntity(var testDevices: String = "")
