/*
 * Wraps the AppsFlyer library. init starts it with the product id as extra data. When the
 * conversion data arrives, init's listener stores it as JSON text and passes a parsed
 * AppFlyerDataBeans to each registered listener. A listener registered after that moment never
 * gets the beans, but getAppFlyerData still returns the stored text. preInit only turns the
 * library's debug logging on or off.
 */
package com.telredex.appflyer

import android.app.Application

import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.telredex.utils.LogUtils

import java.util.concurrent.CopyOnWriteArrayList

import org.json.JSONObject

object AppFlyerApi {
    private const val TAG = "AppFlyerApi"
    /**
     * Copy-on-write, so a listener added while the callback loops over the list does not break
     * that loop.
     */
    private val listeners = CopyOnWriteArrayList<BuyChannelUpdateListener>()

    /**
     * The raw conversion data as JSON text, "" until it arrives.
     */
    @Volatile
    private var appFlyerData = ""

    fun preInit(isDebug: Boolean, application: Application) {
        AppsFlyerLib.getInstance().setDebugLog(isDebug)
    }

    fun registerBuyChannelListener(listener: BuyChannelUpdateListener) {
        listeners.add(listener)
    }

    fun init(application: Application, afKey: String?, prdId: String) {
        val appsFlyer = AppsFlyerLib.getInstance()
        appsFlyer.setAdditionalData(mapOf("prdId" to prdId))
        appsFlyer.init(afKey, object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(data: Map<String, Any?>) {
                val json = JSONObject(data)
                appFlyerData = json.toString()
                val beans = AppFlyerDataBeans().apply {
                    afStatus = json.optString("af_status")
                    mediaSource = json.optString("media_source")
                    campaign = json.optString("campaign")
                    installTime = json.optString("install_time")
                    isFirstLaunch = json.optBoolean("is_first_launch")
                }
                listeners.forEach { it.onBuyChannelUpdate(beans) }
            }

            override fun onConversionDataFail(error: String?) {
                LogUtils.e(TAG, "conversion data failed: $error")
            }
        }, application)
        appsFlyer.start(application)
    }

    fun getAppFlyerData(): String {
        return appFlyerData
    }
}
