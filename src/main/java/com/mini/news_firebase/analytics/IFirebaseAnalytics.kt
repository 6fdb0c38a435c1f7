/*
 * Logs one named event with optional JSON properties.
 */
package com.mini.news_firebase.analytics

import org.json.JSONObject

interface IFirebaseAnalytics {
    fun eventsReported(eventName: String, properties: JSONObject?)
}
