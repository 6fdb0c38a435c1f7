/*
 * Single shared OkHttp Dns, created lazily with double-checked locking; getInstance ignores its
 * context. lookup calls the HTTP-DNS service through its own plain client. That client uses the
 * default resolver, so its calls never come back through this class.
 */
package com.telredex.network

import android.content.Context

import com.telredex.utils.LogUtils
import com.telredex.utils.sdkinfo.EssentialInfo

import java.net.InetAddress

import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

/**
 * Resolves through the HTTP-DNS service the settings name ({"ips":[...]} for ?host=name), and
 * through the system resolver when none is set or it gives no address.
 */
class OkHttpDns private constructor() : Dns {

    private val client = OkHttpClient()

    override fun lookup(hostname: String): List<InetAddress> {
        val httpDns = EssentialInfo.httpDns
        if (!httpDns.isNullOrEmpty()) {
            try {
                val url = httpDns.toHttpUrl().newBuilder().addQueryParameter("host", hostname).build()
                // use closes the response even when the block returns early or throws.
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val ips = JSONObject(response.body!!.string()).optJSONArray("ips")
                    if (ips != null && ips.length() > 0) {
                        return (0 until ips.length()).map { InetAddress.getByName(ips.getString(it)) }
                    }
                }
            } catch (e: Exception) {
                // Any failure, including a missing body or bad JSON, falls through to the system
                // resolver.
                LogUtils.e(TAG, "HTTP-DNS lookup of $hostname failed: $e")
            }
        }
        return Dns.SYSTEM.lookup(hostname)
    }

    companion object {
        private const val TAG = "OkHttpDns"

        @Volatile
        private var instance: OkHttpDns? = null

        fun getInstance(context: Context): Dns {
            return instance ?: synchronized(this) {
                instance ?: OkHttpDns().also { instance = it }
            }
        }
    }
}
