package com.mini.news_firebase

import com.mini.news_firebase.analytics.IFirebaseAnalytics
import com.mini.news_firebase.login.IFirebaseLogin

interface IFirebaseHelper {
    fun getFirebaseAnalyticsApi(): IFirebaseAnalytics
    fun getFirebaseAuthApi(): IFirebaseLogin

    /**
     * The user's acquisition type as the attribution data gives it, e.g. "Organic".
     */
    fun getUserType(): String
}
