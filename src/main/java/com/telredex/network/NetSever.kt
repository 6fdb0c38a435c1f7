package com.telredex.network

import android.content.Context

import androidx.core.app.util.AESUtils

import com.obraren.overseas.SeaHorseLoginManager
import com.telredex.utils.UtilsApi
import com.telredex.utils.sdkinfo.EssentialInfo

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/**
 * Base of the service clients: a subclass names its service (getFunName) and POSTs builders through
 * request. Each request carries the device id and, once logged in, the session token.
 */
abstract class NetSever(protected val context: Context) {

    protected abstract fun getFunName(): String

    open fun getHost(): String {
        val customHost = EssentialInfo.customHost
        if (!customHost.isNullOrEmpty()) return customHost
        return if (EssentialInfo.netMode == 0) UrlConsts.TEST_HOST else UrlConsts.HOST
    }

    fun getUrl(path: String): String {
        return getHost() + getFunName() + path
    }

    /**
     * With encrypt on, the body goes out AES'd as text and the builder is marked so that the
     * answer is decrypted.
     */
    fun request(builder: NetRequest.NetRequestBuilder, encrypt: Boolean) {
        builder.setEncryption(encrypt)
        val json = (builder.getRequestData() ?: JSONObject()).toString()
        val body = if (encrypt) {
            AESUtils.encrypt(json).toRequestBody(TEXT)
        } else {
            json.toRequestBody(JSON)
        }
        val requestBuilder = Request.Builder().url(builder.getUrl()).post(body)
            .header("deviceId", UtilsApi.getAndroidId(context))
        SeaHorseLoginManager.getInstance(context).sessionToken?.let { requestBuilder.header("token", it) }
        NetRequest(context, builder).request(requestBuilder.build())
    }

    fun request(builder: NetRequest.NetRequestBuilder) {
        request(builder, false)
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val TEXT = "text/plain; charset=utf-8".toMediaType()
    }
}
