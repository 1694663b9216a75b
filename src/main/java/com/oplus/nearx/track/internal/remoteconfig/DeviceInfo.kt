/*
 * Test-device list parsed from a cloud-config JSON array into DeviceInfo items.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.utils.logger
import org.json.JSONArray

/**
 * 云控下发的测试设备
 */
internal data class DeviceInfo(
    val imei: String = "",
    val duid: String = "",
    val ouid: String = "",
    val customClientId: String = ""
) {
    companion object {
        /**
         * A missing key becomes an empty string. If the text is not an array, or any element is
         * not an object, the whole result is an empty list and the error is logged.
         */
        fun jsonArrayToList(json: String): List<DeviceInfo> = try {
            val array = JSONArray(json)
            List(array.length()) { i ->
                array.getJSONObject(i).run {
                    DeviceInfo(optString("imei"), optString("duid"), optString("ouid"), optString("customClientId"))
                }
            }
        } catch (e: Exception) {
            logger.e("DeviceInfo", "testDevices is not a JSON array: $e")
            emptyList()
        }
    }
}
