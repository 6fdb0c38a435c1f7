/*
 * Bundles the analytics logger and an empty login object behind IFirebaseHelper, and reads the
 * user type from the stored AppsFlyer conversion data.
 */
package com.mini.news_firebase

import android.content.Context

import com.mini.news_firebase.analytics.FirebaseAnalyticsApi
import com.mini.news_firebase.analytics.IFirebaseAnalytics
import com.mini.news_firebase.login.IFirebaseLogin
import com.telredex.appflyer.AppFlyerApi

import org.json.JSONException
import org.json.JSONObject

class FirebaseHelper(context: Context) : IFirebaseHelper {
    private val analytics = FirebaseAnalyticsApi(context)
    private val login = object : IFirebaseLogin {}

    override fun getFirebaseAnalyticsApi(): IFirebaseAnalytics {
        return analytics
    }

    override fun getFirebaseAuthApi(): IFirebaseLogin {
        return login
    }

    /**
     * "" until the attribution data has arrived.
     */
    override fun getUserType(): String {
        return try {
            // Until the data arrives it is empty text, which JSONObject rejects, so the catch
            // returns "". When the key is absent, optString also gives "".
            JSONObject(AppFlyerApi.getAppFlyerData()).optString("af_status")
        } catch (e: JSONException) {
            ""
        }
    }
}
