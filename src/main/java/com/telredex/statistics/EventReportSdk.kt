/*
 * init stores the app id, builds an HTTP client that resolves through the SDK's DNS, and loads or
 * creates a persistent distinct id. Until init has run, send returns without sending anything.
 * Each event or user attribute call posts one JSON body asynchronously to the collection service's
 * /sync path, and failures are only logged. The public and dynamic property maps last as long as
 * the process: they gain or overwrite keys but never lose them.
 */
package com.telredex.statistics

import android.content.Context

import com.obraren.overseas.SdkConstants
import com.telredex.network.OkHttpDns
import com.telredex.utils.LogUtils
import com.telredex.utils.SharePreferencesApi
import com.telredex.utils.UtilsApi
import com.telredex.utils.sdkinfo.EssentialInfo

import java.io.IOException
import java.util.UUID

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONObject

/**
 * Sends events and user attributes to the event collection service. Each event carries the public
 * properties, then the dynamic ones, then its own, a later key replacing an earlier one.
 */
object EventReportSdk : EventReport {
    private const val TAG = "EventReport"
    private const val APP_START = "ta_app_start"
    private val JSON = "application/json; charset=utf-8".toMediaType()

    private lateinit var client: OkHttpClient
    private var appId: String? = null
    private var distinctId = ""
    private val publicProperties = JSONObject()
    private val dynamicProperties = JSONObject()

    fun init(context: Context, appId: String?) {
        this.appId = appId
        // Assigning client is what marks this object as initialised for send.
        client = OkHttpClient.Builder().dns(OkHttpDns.getInstance(context)).build()
        val prefs = SharePreferencesApi(context.applicationContext, "event_report")
        // The id survives restarts. The first run finds nothing stored, creates a random UUID and
        // saves it, and later runs read that UUID back.
        distinctId = prefs.getString("distinct_id", "").ifEmpty {
            UUID.randomUUID().toString().also { prefs.putString("distinct_id", it) }
        }
    }

    fun getEventsReported(): EventReport {
        return this
    }

    override fun eventsReported(eventName: String, properties: JSONObject?) {
        // A fresh object is built for each event, so the stored maps stay untouched. With public
        // {a:1, b:2}, dynamic {b:3} and event {c:4}, the sent properties are {a:1, b:3, c:4}.
        val merged = JSONObject()
        merge(merged, publicProperties)
        merge(merged, dynamicProperties)
        merge(merged, properties)
        send("track", eventName, merged)
    }

    /**
     * Turning it on counts as an app start: the app has started or come back from background.
     */
    override fun enableAutoTrackAppStart(enable: Boolean) {
        // Passing false sends nothing and does not undo an earlier start event.
        if (enable) eventsReported(APP_START, null)
    }

    override fun getDeviceId(): String {
        return UtilsApi.getAndroidId(EssentialInfo.application)
    }

    override fun getDistinctId(): String {
        return distinctId
    }

    override fun setPublicProperty(properties: JSONObject?) {
        // Repeated calls add to the stored map rather than replace it, and a null argument changes
        // nothing.
        merge(publicProperties, properties)
    }

    override fun setDynamicPublicProperties(properties: JSONObject?) {
        merge(dynamicProperties, properties)
    }

    override fun setUserAttributes(properties: JSONObject?) {
        send("user_set", null, properties ?: JSONObject())
    }

    override fun setUserOnceAttributes(properties: JSONObject?) {
        send("user_setOnce", null, properties ?: JSONObject())
    }

    private fun merge(target: JSONObject, source: JSONObject?) {
        source?.keys()?.forEach { target.put(it, source.get(it)) }
    }

    /**
     * Nothing is sent before init, which runs only with event reporting on.
     */
    private fun send(type: String, eventName: String?, properties: JSONObject) {
        if (!::client.isInitialized) return
        // For user attribute calls the event name is null. JSONObject.put with a null value leaves
        // the key out, so those bodies have no event field.
        val body = JSONObject()
            .put("appid", appId)
            .put("type", type)
            .put("event", eventName)
            .put("distinct_id", distinctId)
            .put("device_id", getDeviceId())
            .put("time", System.currentTimeMillis())
            .put("properties", properties)
        val request = Request.Builder().url(SdkConstants.thinkingBaseUrl + "/sync")
            .post(body.toString().toRequestBody(JSON)).build()
        // enqueue runs the call on OkHttp's threads, so the caller does not wait for the network.
        // The response is closed unread because nothing is taken from it.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.e(TAG, "$type ${eventName ?: ""} not sent: $e")
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
            }
        })
    }
}
