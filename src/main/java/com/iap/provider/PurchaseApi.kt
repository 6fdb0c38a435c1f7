/*
 * Sends purchase requests to the backend through the NetSever request machinery. Every public
 * method follows the same steps. It builds a JSON body, creates a NetRequestBuilder whose URL
 * comes from getUrl with one of the fixed paths, and attaches the caller's success and failure
 * listeners. It then passes the builder to request with true. Results reach the caller only
 * through those listeners. Only the subscription query and acknowledge requests set a retry count.
 */
package com.iap.provider

import android.content.Context
import com.telredex.network.NetRequest
import com.telredex.network.NetSever
import com.telredex.utils.sdkinfo.EssentialInfo
import org.json.JSONException
import org.json.JSONObject

class PurchaseApi(context: Context) : NetSever(context) {
    private val getPath = "/api/purchases/get"
    private val getSubscriptionPath = "/api/purchases/getSubscription"
    private val acknowledgePath = "/api/purchases/acknowledge"
    private val deliveryPath = "/api/purchases/delivery"
    private val listUndeliveryPath = "/api/purchases/listUndelivery"

    private fun requestSubscription(
        dataObject: JSONObject,
        successListener: NetRequest.NetRequestSuccess,
        errorListener: NetRequest.NetRequestFailure
    ) {
        val requestBuilder = NetRequest.NetRequestBuilder()
        requestBuilder.setUrl(getUrl(getSubscriptionPath))
            .setRequestData(dataObject)
        requestBuilder.setSuccess(successListener).setFail(errorListener)
        // Subscription queries are retried up to 3 times; in-app queries, delivery and the
        // undelivered list set no retry.
        requestBuilder.setRetry(3)
        request(requestBuilder, true)
    }

    /**
     * A netMode of 0 selects the sandbox host; any other value selects the store host.
     */
    override fun getHost(): String {
        return if (EssentialInfo.netMode == 0) {
            "https://sandbox.example"
        } else {
            "https://store.example"
        }
    }

    /**
     * Sends productId and token, then picks the endpoint by type. "subs" goes to the subscription
     * path and "inapp" to the get path. Any other type, including null, sends nothing and calls
     * neither listener.
     */
    fun queryPurchase(productID : String?, purchaseToken : String?, type : String?,
                      successListener: NetRequest.NetRequestSuccess,
                      errorListener: NetRequest.NetRequestFailure
    ) {

        val messageJson = JSONObject()
        try {
            // With org.json, putting a null value removes the key, so a null productID or token is
            // left out of the body.
            messageJson.put("productId", productID)
            messageJson.put("token", purchaseToken)
        } catch (e: JSONException) {
            // The exception is only logged; the method carries on and sends whatever was put so
            // far.
            e.printStackTrace()
        }

        // type : 商品类型：订阅(subs)/应用内商品(inapp)
        if (type == "subs") {
            requestSubscription(messageJson, successListener, errorListener)
        } else if (type == "inapp") {
            requestInApp(messageJson, successListener, errorListener)
        }
    }

    /**
     * Posts the purchase token to the acknowledge path; the listeners may be null here, unlike in
     * the other methods.
     */
    fun acknowledgePurchase(purchaseToken: String?,
                            successListener: NetRequest.NetRequestSuccess?,
                            errorListener: NetRequest.NetRequestFailure?
    ) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("token", purchaseToken)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val requestBuilder = NetRequest.NetRequestBuilder()
        requestBuilder.setUrl(getUrl(acknowledgePath))
            .setRequestData(jsonObject)
        requestBuilder.setSuccess(successListener).setFail(errorListener)
        requestBuilder.setRetry(3)
        request(requestBuilder, true)
    }

    private fun requestInApp(dataObject: JSONObject,
                             successListener: NetRequest.NetRequestSuccess,
                             errorListener: NetRequest.NetRequestFailure
    ) {
        val requestBuilder = NetRequest.NetRequestBuilder()
        requestBuilder.setUrl(getUrl(getPath))
            .setRequestData(dataObject)
        requestBuilder.setSuccess(successListener).setFail(errorListener)
        request(requestBuilder, true)
    }

    /**
     * Posts the orderId to the delivery path, once, with no retry set.
     */
    fun confirmDelivery(orderId: String?,
                        successListener: NetRequest.NetRequestSuccess,
                        errorListener: NetRequest.NetRequestFailure
    ) {
        val objectData = JSONObject()
        try {
            objectData.put("orderId", orderId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val requestBuilder = NetRequest.NetRequestBuilder()
        requestBuilder.setUrl(getUrl(deliveryPath)).setRequestData(objectData)
        requestBuilder.setSuccess(successListener).setFail(errorListener)
        request(requestBuilder, true)
    }

    fun queryUnDelivery(
        successListener: NetRequest.NetRequestSuccess,
        errorListener: NetRequest.NetRequestFailure
    ) {
        val requestBuilder = NetRequest.NetRequestBuilder()
        // This request needs no parameters, so the body is an empty JSON object.
        requestBuilder.setUrl(getUrl(listUndeliveryPath)).setRequestData(JSONObject())
        requestBuilder.setSuccess(successListener).setFail(errorListener)
        request(requestBuilder, true)
    }


    override fun getFunName(): String {
        return "/overseas_store_service"
    }
}
