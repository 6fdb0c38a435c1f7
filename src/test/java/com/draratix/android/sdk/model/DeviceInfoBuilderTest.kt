/*
 * Builds the device JSON three times from one prepared context: with no GAID, with a GAID, and
 * with the age-restricted flag set and the SIM absent. Each build is checked for which id fields,
 * permissions and carrier fields it includes.
 */
package com.draratix.android.sdk.model

import android.Manifest
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.draratix.android.sdk.core.SdkCore
import com.draratix.android.sdk.utility.ConnectionInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A caller builds the device JSON: device and package fields, manifest permissions with the
 * host's grants, android_id or the GAID, and carrier data while the SIM is ready.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceInfoBuilderTest {

    @Test
    fun buildsTheDeviceJson() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "android-7")
        // Only CAMERA is granted, so every other PermissionType is expected as "denied" in
        // user_permissions.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        val telephony = shadowOf(context.getSystemService(TelephonyManager::class.java))
        // The operator string is split into country and network codes: "310260" becomes
        // mobile_country_code 310 and mobile_network_code 260.
        telephony.setNetworkOperator("310260")
        telephony.setNetworkOperatorName("Carrier")
        // Makes a fresh builder for each call and sets gaid before buildDeviceInfo, so the three
        // builds share only the context and the SdkCore flag.
        suspend fun build(gaid: String?) = DeviceInfoBuilder(context, "dist-1", "user-1", connectionInfo = ConnectionInfo(context))
            .also { it.gaid = gaid }.buildDeviceInfo()

        val info = build(null)
        assertEquals("dist-1|user-1|android|${Build.MODEL}|${Build.VERSION.RELEASE}|cellular",
            listOf("distributor_id", "uid", "device_type", "device_model", "device_os_version", "connection_type")
                .joinToString("|") { info.getString(it) })
        assertEquals("com.telredex.positive_sdk 1.0.0", info.getString("bundle_id") + " " + info.getString("bundle_version"))
        // The permissions field is the manifest's list as a JSON array string, not the grants.
        assertEquals("[\"android.permission.INTERNET\",\"android.permission.ACCESS_NETWORK_STATE\"]", info.getString("permissions"))
        val granted = info.getJSONObject("user_permissions")
        assertEquals(PermissionType.values().size, granted.length())
        PermissionType.values().forEach { assertEquals(if (it == PermissionType.CAMERA) "granted" else "denied", granted.getString(it.jsonKey)) }
        assertEquals("android-7", info.getString("android_id"))
        // With gaid null, the builder reports android_id and writes no GAID-based fields.
        assertFalse(info.has("persistent_id") || info.has("gaid"))
        assertEquals("{\"carrier_name\":\"Carrier\",\"mobile_country_code\":\"310\",\"mobile_network_code\":\"260\"}",
            info.getJSONObject("carrier_data").toString())

        val withGaid = build("gaid-1")
        // With a GAID, persistent_id carries the same value, ad_id_opted_out is false and
        // android_id is dropped.
        assertEquals("gaid-1 gaid-1 false", "${withGaid.get("gaid")} ${withGaid.get("persistent_id")} ${withGaid.get("ad_id_opted_out")}")
        assertFalse(withGaid.has("android_id"))

        // Sets age restriction on SdkCore.get() and removes the SIM. Even with a GAID, the build
        // then goes back to android_id, adds age_restricted_user and drops carrier_data.
        SdkCore.get().isAgeRestricted = true
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT)
        val restricted = build("gaid-1")
        assertEquals("android-7 true", "${restricted.get("android_id")} ${restricted.get("age_restricted_user")}")
        assertFalse(restricted.has("persistent_id") || restricted.has("gaid") || restricted.has("carrier_data"))
    }
}
