/*
 * Builds a JSONObject describing the device, the host app and the user, reading system services,
 * package metadata and the builder's own fields at call time. buildDeviceInfo is the only entry
 * point. It writes identity keys, window size and pixel density, connection type, app version,
 * cleartext policy, target SDK and permissions. It then adds advertising or Android identifiers
 * and, when a SIM is ready, carrier data. Callers set gaid, adIdOptedOut and mobileJsVersion
 * before building, and gaid together with ageRestricted decides which identifier is sent.
 */
package com.draratix.android.sdk.model

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.security.NetworkSecurityPolicy
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager

import androidx.core.content.ContextCompat

import com.draratix.android.sdk.core.SdkCore
import com.draratix.android.sdk.utility.ConnectionInfo
import com.draratix.android.sdk.utility.DefaultGaidController
import com.draratix.android.sdk.utility.GaidController
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.ManifestUtils

import org.json.JSONArray
import org.json.JSONObject

/**
 * A class to create a json representation of information about the current device.
 * This class will only build the JSON it will not cause any async work to happen.
 */
class DeviceInfoBuilder(
    val context: Context,
    val distributorID: String,
    val userID: String,
    val gaidController: GaidController = DefaultGaidController.instance,
    val connectionInfo: ConnectionInfo,
    val ageRestricted: Boolean = SdkCore.get().isAgeRestricted
) : DeviceInfoSource {

    /**
     * Volatile so a value written on another thread is seen by buildDeviceInfo. While it is null,
     * the output falls back to android_id.
     */
    @Volatile
    var gaid: String? = null

    /**
     * Only written to the output together with gaid, in the branch where the user is not age
     * restricted.
     */
    @Volatile
    var adIdOptedOut: Boolean = false

    /**
     * Read once at construction. A null from Settings.Secure becomes an empty string, so
     * android_id is always a string when it is written.
     */
    var androidId: String = Settings.Secure.getString(
        context.contentResolver,
        Settings.Secure.ANDROID_ID
    ) ?: ""

    /**
     * Optional; the mobile_js_version key is written only when this is non-null.
     */
    var mobileJsVersion: Int? = null

    /**
     * There is no suspension point in the body; every value is read synchronously. In org.json,
     * put with a null value removes the key, so null fields below are left out of the JSON rather
     * than written as null.
     */
    override suspend fun buildDeviceInfo(): JSONObject {
        return JSONObject().apply {
            put("distributor_id", distributorID)
            put("uid", userID)
            put("msdkv", 330)
            put("sdk_version", "6.0.3")
            put("device_os_version", Build.VERSION.RELEASE)
            put("device_type", "android")
            put("device_model", Build.MODEL)
            put("device_fingerprint", Build.FINGERPRINT)
            put("device_manufacturer", Build.MANUFACTURER)
            put("device_brand", Build.BRAND)
            put("device", Build.DEVICE)
            put("device_product", Build.PRODUCT)
            val displayMetrics = context.resources.displayMetrics
            // Density is the dp-to-pixel scale factor (2.0 means two physical pixels per dp) and
            // is sent unchanged as pxratio.
            val pxRatio = displayMetrics.density
            val width: Int
            val height: Int
            /**
             * On API 30 or above, gets the size of the current window in pixels
             * minus the insets of the system bars.
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val windowMetrics = windowManager.currentWindowMetrics
                val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars()
                )
                // getInsetsIgnoringVisibility counts the system bars even while they are hidden,
                // so the size does not change in immersive mode. For example, bounds of 1080x2400
                // with a 63 px status bar and a 126 px navigation bar give 1080x2211.
                width = windowMetrics.bounds.width() - insets.left - insets.right
                height = windowMetrics.bounds.height() - insets.top - insets.bottom
            } else {
                // Older API levels lack currentWindowMetrics, so the size comes from the default
                // display, with no inset subtraction.
                val metrics = DisplayMetrics()
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                windowManager.defaultDisplay.getMetrics(metrics)
                width = metrics.widthPixels
                height = metrics.heightPixels
            }
            put("device_width", width)
            put("device_height", height)
            put("pxratio", pxRatio)
            put("connection_type", connectionInfo.connectionType())
            put("bundle_id", context.packageName)
            val packageManager = context.packageManager
            // Only versionName is used. If it is null, bundle_version is left out.
            // NameNotFoundException is not caught here, unlike the target SDK lookup below.
            val packageInfo = packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
            put("bundle_version", packageInfo.versionName)

            // NetworkSecurityPolicy.isCleartextTrafficPermitted exists only from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                put(
                    "cleartext_traffic_permitted",
                    NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted
                )
            } else {
                // Assume that cleartext is always ok when running on older versions
                put("cleartext_traffic_permitted", true)
            }
            // If the app's own package cannot be resolved, target_sdk_version is simply left out.
            try {
                val applicationInfo =
                    context.packageManager.getApplicationInfo(context.packageName, 0)
                put("target_sdk_version", applicationInfo.targetSdkVersion)
            } catch (nameNotFoundException: PackageManager.NameNotFoundException) {
                // Nothing to do at this point, we couldn't get app info.
            }
            // permissions lists what the manifest requests. user_permissions maps each
            // PermissionType's jsonKey to a granted or denied value. Only NameNotFoundException is
            // caught, so any other exception escapes buildDeviceInfo.
            try {
                val permissions = ManifestUtils.requestedPermissions(context)
                put("permissions", JSONArray(permissions))
                val userPrivacyInfo = JSONObject()
                for (permission in PermissionType.values()) {
                    // Any result other than PERMISSION_GRANTED counts as DENIED.
                    val permissionStatus = if (ContextCompat.checkSelfPermission(context, permission.manifestName) == PackageManager.PERMISSION_GRANTED) {
                        PermissionStatus.GRANTED
                    } else {
                        PermissionStatus.DENIED
                    }
                    userPrivacyInfo.put(permission.jsonKey, permissionStatus.value)
                }
                put("user_permissions", userPrivacyInfo)
            } catch (nameNotFoundException: PackageManager.NameNotFoundException) {
                DraraTixLog.d("Unable to get list of permissions from Android Manifest")
            }
            put("age_restricted_user", ageRestricted)

            // With ageRestricted=false and gaid="abc", the output holds gaid, ad_id_opted_out and
            // persistent_id="abc", with no android_id. In every other case android_id is sent, and
            // persistent_id is removed by the null put.
            if (ageRestricted || gaid == null) {
                put("android_id", androidId)
                put("persistent_id", null)
            } else {
                put("gaid", gaid)
                put("ad_id_opted_out", adIdOptedOut)
                put("persistent_id", gaid)
            }

            mobileJsVersion?.let {
                put("mobile_js_version", it)
            }

            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // When no SIM is ready, the carrier_data key is not written at all.
            if (telephonyManager.simState == TelephonyManager.SIM_STATE_READY) {
                val carrierName: String? = telephonyManager.networkOperatorName
                var mobileCountryCode: String? = null
                var mobileNetworkCode: String? = null
                // networkOperator is MCC followed by MNC; "310260" splits into country code "310"
                // and network code "260".
                val networkOperatorString = telephonyManager.networkOperator
                if (!TextUtils.isEmpty(networkOperatorString)) {
                    mobileCountryCode = networkOperatorString.substring(0, 3)
                    mobileNetworkCode = networkOperatorString.substring(3)
                }
                val carrierTelephonyData = JSONObject()
                // A null carrier name or code leaves that key out of carrier_data.
                carrierTelephonyData.put("carrier_name", carrierName)
                carrierTelephonyData.put("mobile_country_code", mobileCountryCode)
                carrierTelephonyData.put("mobile_network_code", mobileNetworkCode)

                put("carrier_data", carrierTelephonyData)
            }
        }
    }
}
