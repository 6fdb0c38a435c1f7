package com.draratix.android.sdk.model

import org.json.JSONObject

/**
 * Gives the JSON that describes the current device.
 */
interface DeviceInfoSource {
    suspend fun buildDeviceInfo(): JSONObject
}
