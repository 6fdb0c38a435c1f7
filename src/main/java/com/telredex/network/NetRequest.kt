/*
 * Sends an OkHttp request asynchronously and hands the answer to the success or failure listener
 * held in a NetRequestBuilder. The caller builds the Request; this class reads only the builder's
 * listeners, success code, encryption flag and retry count. A transport error or non-2xx status
 * re-sends the same Request until the retry count runs out. A 2xx body is read as text, optionally
 * decrypted, parsed as JSON and judged by its "code" field, on OkHttp's background threads.
 */
package com.telredex.network

import android.content.Context

import androidx.core.app.util.AESUtils

import com.telredex.utils.LogUtils

import java.io.IOException
import java.io.InputStreamReader

import kotlin.text.Charsets

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class NetRequest(private val context: Context, private val netRequestBuilder: NetRequestBuilder) {

    private val TAG = "NetRequest"

    companion object {
        /**
         * Default success code, so a builder without setSuccessCode accepts only a "code" of 0.
         */
        private const val STATUS_SUCCESS = 0
    }

    /**
     * Each NetRequest builds its own client, with host lookups going through OkHttpDns.
     */
    private val client: OkHttpClient =
        OkHttpClient.Builder().dns(OkHttpDns.getInstance(context.applicationContext)).build()

    /**
     * Copied once at construction, so later setRetry calls do not affect this instance; every
     * request sent through it draws on this one count, which is never reset.
     */
    private var retry = netRequestBuilder.getMRetry()

    /**
     * A null request throws at the !! before anything is sent; enqueue makes this return at once.
     */
    fun request(request: Request?) {
        client.newCall(request!!).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // With retry 2, a request that keeps failing is sent three times before the
                // failure listener is called. Concurrent failures each take their own count.
                val left = synchronized(this@NetRequest) { retry-- }
                // left is the value before the decrement, so with retry 0 the first failure goes
                // straight to the failure listener.
                if (left <= 0) {
                    e.printStackTrace()
                    onRequestFailure(null)
                } else {
                    // Logs the count before decrementing, so retry 2 logs 2, then 1.
                    LogUtils.v(TAG,  context.getString(R.string.sceneAdSdk_net_work_retry) + left )
                    this@NetRequest.request(request)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // A non-2xx status is handled as a failed request instead of reaching
                // onRequestResults.
                if (!response.isSuccessful) {
                    // The status failure then uses the retry countdown too, so a server that keeps
                    // answering 500 is asked retry+1 times.
                    response.close()
                    onFailure(call, IOException("Unexpected code $response"))
                    return
                }

                // 创建StringBuilder用于构建最终的字符串
                val stringBuilder = StringBuilder()
                val body = response.body!!
                // The body is decoded as UTF-8 whatever charset the response declares, 4096 chars
                // at a time.
                val reader = InputStreamReader(body.byteStream(), Charsets.UTF_8)
                val buffer = CharArray(4096)
                var charsRead: Int
                while (reader.read(buffer).also { charsRead = it } != -1) {
                    stringBuilder.append(buffer, 0, charsRead)
                }
                response.close()
                onRequestResults(stringBuilder.toString())
            }
        })
    }

    private fun onRequestResults(result: String) {
        try {
            // With encryption on, the whole body text goes through AESUtils.decrypt, and its
            // output must be JSON.
            val text =
                if (netRequestBuilder.isEncryption) AESUtils.decrypt(result) else result
            val jsonObject = JSONObject(text)
            // With success code 0, {"code":0} succeeds and {"code":5} fails with that object;
            // {"msg":"x"} also fails, because optInt alone would return 0 for a missing key and
            // pass.
            if (jsonObject.has("code") && jsonObject.optInt("code") == netRequestBuilder.getSuccessCode()
            ) {
                onRequestSuccess(jsonObject)
                return
            }
            onRequestFailure(jsonObject)
        } catch (e: Exception) {
            // Catches decryption and parse errors, and a JSONException thrown by the success
            // listener, which then also reaches the failure listener with null.
            e.printStackTrace()
            onRequestFailure(null)
        }
    }

    /**
     * Calls the success listener only if one is set; otherwise a matching answer is just logged.
     */
    @Throws(JSONException::class)
    private fun onRequestSuccess(jsonObject: JSONObject?) {
        LogUtils.v(TAG, "Response:" + (jsonObject?.toString() ?: ""))
        LogUtils.v(TAG, "============================")
        netRequestBuilder.getSuccessListener()?.onSuccess(jsonObject)

    }

    /**
     * A null msg means a transport failure, an error status or an unreadable answer. It is
     * replaced by {"msg": network error text}, so the listener always gets a non-null object.
     */
    private fun onRequestFailure(msg: JSONObject?) {
        // A JSONException from put or from the failure listener is printed and goes no further.
        try {
            LogUtils.v(TAG, "Response:" + (msg?.toString() ?: context.getString(R.string.sceneAdSdk_net_work_error)))
            LogUtils.v(TAG, "============================")
            netRequestBuilder.getErrorListener()?.onFailure(msg ?: JSONObject().apply {
                put("msg", context.getString(R.string.sceneAdSdk_net_work_error))
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Each setter returns this builder so calls chain; NetRequest itself never reads the URL or
     * request data.
     */
    class NetRequestBuilder {

        /**
         * 请求的URL
         */
        private var requestUrl: String? = null

        /**
         * 请求的数据
         */
        private var requestData: JSONObject? = null

        /**
         * 成功的 code
         */
        private var successCode = STATUS_SUCCESS

        /**
         * 成功的 Listener
         */
        private var successListener: NetRequestSuccess? = null

        /**
         * 失败的 Listener
         */
        private var errorListener: NetRequestFailure? = null

        /**
         * 是否加密传输
         */
        var isEncryption = false

        /**
         * 重试次数 最大10次
         */
        private var mRetry = 0

        fun getRequestUrl(): String? {
            return requestUrl
        }

        fun getRequestData(): JSONObject? {
            return requestData
        }

        fun getSuccessCode(): Int {
            return successCode
        }

        fun getSuccessListener(): NetRequestSuccess? {
            return successListener
        }

        fun getErrorListener(): NetRequestFailure? {
            return errorListener
        }

        fun getMRetry(): Int {
            return mRetry
        }

        fun setUrl(url: String?): NetRequestBuilder {
            this.requestUrl = url
            return this
        }

        /**
         * Returns "" for an unset URL, where getRequestUrl returns null.
         */
        fun getUrl(): String {
            return requestUrl ?: ""
        }

        fun setRequestData(data: JSONObject?): NetRequestBuilder {
            this.requestData = data
            return this
        }

        fun setSuccess(success: NetRequestSuccess?): NetRequestBuilder {
            this.successListener = success
            return this
        }

        fun setFail(error: NetRequestFailure?): NetRequestBuilder {
            this.errorListener = error
            return this
        }

        fun setSuccessCode(success: Int): NetRequestBuilder {
            this.successCode = success
            return this
        }

        /**
         * 是否加密
         * @param encryption 是否加密
         */
        fun setEncryption(encryption: Boolean): NetRequestBuilder {
            this.isEncryption = encryption
            return this
        }

        /**
         * 重试次数
         * 最大10次
         */
        fun setRetry(retry: Int): NetRequestBuilder {
            // Values above 10 become 10; smaller ones, zero and negatives included, are kept, and
            // 0 or less means no re-send.
            this.mRetry = Math.min(retry, 10)
            return this
        }

        fun getmRetry(): Int {
            return mRetry
        }
    }

    fun interface NetRequestSuccess {
        @Throws(JSONException::class)
        fun onSuccess(json: JSONObject?)
    }

    /**
     * Receives the server's JSON whose code did not match, or the msg object built in
     * onRequestFailure.
     */
    fun interface NetRequestFailure {
        @Throws(JSONException::class)
        fun onFailure(json: JSONObject?)
    }
}
