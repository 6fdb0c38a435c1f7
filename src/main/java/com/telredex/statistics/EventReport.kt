/*
 * Declares the event-reporting calls. EventReportSdk implements them and hands itself out as this
 * type. Every properties argument is nullable.
 */
package com.telredex.statistics

import org.json.JSONObject

interface EventReport {
    fun eventsReported(eventName: String, properties: JSONObject?)
    fun enableAutoTrackAppStart(enable: Boolean)
    fun getDeviceId(): String
    fun getDistinctId(): String
    fun setPublicProperty(properties: JSONObject?)
    fun setDynamicPublicProperties(properties: JSONObject?)
    fun setUserAttributes(properties: JSONObject?)
    fun setUserOnceAttributes(properties: JSONObject?)
}
