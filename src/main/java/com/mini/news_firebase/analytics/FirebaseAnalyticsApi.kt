/*
 * Logs named events to Firebase Analytics, with parameters taken from a JSON object.
 */
package com.mini.news_firebase.analytics

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import org.json.JSONObject

/**
 * Logs events to Firebase Analytics, each property as a string parameter.
 */
class FirebaseAnalyticsApi(context: Context) : IFirebaseAnalytics {
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    override fun eventsReported(eventName: String, properties: JSONObject?) {
        val params = Bundle()
        // With null properties the event is logged with an empty Bundle. Nested objects and arrays
        // go in as their JSON text through optString.
        properties?.keys()?.forEach { params.putString(it, properties.optString(it)) }
        firebaseAnalytics.logEvent(eventName, params)
    }
}
