package com.telredex.utils.sdkinfo

import android.app.Application
import android.content.Context

/**
 * Process-wide SDK values, filled by SeaHorse's initSdk.
 */
object EssentialInfo {
    lateinit var application: Application

    /**
     * The device's id, also the id the purchases are signed with.
     */
    var googleId: String = ""

    /**
     * 0 selects the test servers, any other value production.
     */
    var netMode: Int = 1
    var prdId: String = ""

    /**
     * Set from the login; null or empty until the user has logged in.
     */
    var seaHorseUserCountry: String? = null

    /**
     * Replaces the default service host when not empty.
     */
    var customHost: String? = null

    /**
     * The HTTP-DNS service OkHttpDns asks first, e.g. "http://localhost:18053/resolve".
     */
    var httpDns: String? = null

    fun getUserCountry(context: Context): String {
        val country = seaHorseUserCountry
        if (!country.isNullOrEmpty()) return country
        return context.resources.configuration.locales[0].country
    }
}
