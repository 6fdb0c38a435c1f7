package com.draratix.android.sdk.model

import android.Manifest

/**
 * The runtime permissions whose state goes into the device info, each under its JSON key.
 */
enum class PermissionType(val manifestName: String, val jsonKey: String) {
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, "access_fine_location"),
    ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION, "access_coarse_location"),
    CAMERA(Manifest.permission.CAMERA, "camera"),
    READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE, "read_phone_state"),
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO, "record_audio")
}
