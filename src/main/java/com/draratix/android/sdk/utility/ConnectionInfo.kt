package com.draratix.android.sdk.utility

import android.content.Context
import android.net.ConnectivityManager

/**
 * The kind of network the device is on.
 */
class ConnectionInfo(context: Context) {

    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * "wifi", "cellular", "ethernet" or "other" for the active, connected network, else "none".
     */
    @Suppress("DEPRECATION")
    fun connectionType(): String {
        val info = connectivityManager.activeNetworkInfo
        if (info == null || !info.isConnected) {
            return "none"
        }
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> "wifi"
            ConnectivityManager.TYPE_MOBILE -> "cellular"
            ConnectivityManager.TYPE_ETHERNET -> "ethernet"
            else -> "other"
        }
    }
}
