/*
 * Reports each purchase stage for a product to EventReportSdk and, for some stages, to AppsFlyer.
 * Every report method first checks that the product's SkuDetails are known, loading them from a
 * product JSON cached in IapPreferences when the shared map lacks them. It then builds a common
 * product payload, adds a numeric order_state and stage-specific fields, and sends it under the
 * event name purchase_succeeds. When the product cannot be found, the method returns without
 * reporting anything.
 */
package com.iap.provider

import com.alibaba.fastjson.JSON
import com.android.billingclient.api.SkuDetails
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AppsFlyerLib
import com.iap.provider.util.IapPreferences
import com.telredex.statistics.EventReportSdk
import com.telredex.utils.sdkinfo.EssentialInfo

import org.json.JSONObject

/**
 * Keyed by product id. It comes from the caller and this class also adds entries to it, so a
 * product loaded from preferences stays available to later calls and to other holders of the map.
 */
class PurchaseEventTracker(private val skuDetailsMap: MutableMap<String, SkuDetails>) {

    /**
     * Supplies the cached product JSON and the stored quantity used by reportOrderConfirmed.
     */
    private var prefs: IapPreferences = IapPreferences.instance


    fun reportPurchaseSucceeded(productId: String) {

        // Every stage shares one event name, so order_state is what separates stages in the
        // reported data.
        if (! isProductKnown(productId)) {
            return
        }
        val eventJson = buildProductJson(productId)
        eventJson.put("order_state",1)
        EventReportSdk.getEventsReported().eventsReported("purchase_succeeds", eventJson)

    }

    fun reportPurchaseCompleted(
        productId: String,
        orderId: String,
        quantity: Int,
        token: String,
        livePurchase: Boolean
    ) {
        if (!isProductKnown(productId)) {
            return
        }
        val eventJson = buildProductJson(productId)
        eventJson.put("order_state",2)
        eventJson.put("purchaseToken", token)
        eventJson.put("order_id", orderId)
        eventJson.put("quantity", quantity)
        EventReportSdk.getEventsReported().eventsReported("purchase_succeeds", eventJson)
        // optString with a null default means a missing type never matches "subs", so only
        // subscriptions reach AppsFlyer, and only when livePurchase is set.
        if (livePurchase && "subs" == eventJson.optString("product_type", null))
            // For example, a completed purchase of a "subs" product with livePurchase=true reaches
            // AppsFlyer; an "inapp" product, or livePurchase=false, reports only to
            // EventReportSdk.
            reportToAppsFlyer(productId, eventData = eventJson.toString())
    }


    fun reportPurchaseDelivered(
        productId: String,
        orderId: String,
        quantity: Int,
        token: String
    ) {
        if (!isProductKnown(productId)) {
            return
        }
        val eventJson = buildProductJson(productId)
        eventJson.put("order_state",5)
        eventJson.put("purchaseToken", token)
        eventJson.put("order_id", orderId)
        eventJson.put("quantity", quantity)
        EventReportSdk.getEventsReported().eventsReported("purchase_succeeds", eventJson)
        // Unlike reportPurchaseCompleted, this sends every delivered purchase to AppsFlyer,
        // whatever its product type.
        reportToAppsFlyer(productId, eventData = eventJson.toString())
    }

    fun reportPurchaseFailed(productId: String, failedMsg: String) {
        if (!isProductKnown(productId)) {
            return
        }
        val eventJson = buildProductJson(productId)
        eventJson.put("order_state",6)
        eventJson.put("errorMsg", failedMsg)
        EventReportSdk.getEventsReported().eventsReported("purchase_succeeds", eventJson)
    }

    fun reportPurchaseError(
        productId: String,
        token: String,
        quantity: Int,
        failedMsg: String
    ) {
        if (!isProductKnown(productId)) {
            return
        }
        val eventJson = buildProductJson(productId)
        eventJson.put("order_state",7)
        eventJson.put("errorMsg", failedMsg)
        eventJson.put("purchaseToken", token)
        eventJson.put("quantity", quantity)
        EventReportSdk.getEventsReported().eventsReported("purchase_succeeds", eventJson)
    }

    fun reportOrderConfirmed(productId: String, orderId: String) {
        if (!isProductKnown(productId)) {
            return
        }
        val eventJson = buildProductJson(productId)
        eventJson.put("order_state",8)
        eventJson.put("order_id", orderId)
        // Quantity comes from the preference store, not from a parameter.
        eventJson.put("quantity", prefs.getProductQuantity())
        EventReportSdk.getEventsReported().eventsReported("purchase_succeeds", eventJson)
    }

    fun reportPurchaseCanceled(productId: String, canceledMsg: String){
        if (!isProductKnown(productId)) {
            return
        }
        val eventJson = buildProductJson(productId)
        eventJson.put("order_state", 3)
        eventJson.put("errorMsg", canceledMsg)
        EventReportSdk.getEventsReported().eventsReported("purchase_succeeds", eventJson)
    }


    // 检查商品数据
    private fun isProductKnown(productId: String): Boolean {
        // On a miss, the cached JSON string is searched for productId as a plain substring. If
        // found, it is parsed into a single SkuDetails and stored under that object's own sku.
        if (skuDetailsMap.get(productId) == null) {
            val productJsonStr = prefs.getProductInfo()
            productJsonStr ?: return false
            return if (productJsonStr.contains(productId)) {
                val productDetails = SkuDetails(productJsonStr)
                skuDetailsMap[productDetails.sku] = productDetails
                true
            } else {
                false
            }
        }
        return true
    }

    private fun buildProductJson(productId: String): JSONObject {
        // Every public method calls isProductKnown first and returns on false, so the map lookup
        // is expected to succeed here.
        val skuDetail = skuDetailsMap[productId]!!
        val eventJson = JSONObject()
        eventJson.put("product_id", skuDetail.sku)
        eventJson.put("product_name", skuDetail.title)
        // Prices are stored in micro-units, so 1990000 becomes 1.99.
        eventJson.put("product_price", skuDetail.priceAmountMicros / 1_000_000.toDouble())
        eventJson.put("product_type", skuDetail.type)
        eventJson.put("currency", skuDetail.priceCurrencyCode)
        return eventJson
    }

    private fun reportToAppsFlyer(productId: String, eventData: String) {

        val productDetails = skuDetailsMap[productId]!!
        // Starts from a copy of the stage payload, so the AppsFlyer currency, content and revenue
        // keys sit alongside the fields already sent to EventReportSdk.
        val eventValuesObj = JSONObject(eventData)
        eventValuesObj.put(AFInAppEventParameterName.CURRENCY, productDetails.priceCurrencyCode)
        eventValuesObj.put(AFInAppEventParameterName.CONTENT_ID, productId)
        eventValuesObj.put(AFInAppEventParameterName.CONTENT_TYPE, productDetails.type)
        eventValuesObj.put("af_revenue", productDetails.priceAmountMicros/1_000_000.toDouble())
        // fastjson turns the JSON text into a Map, the form logEvent takes for its event values.
        val map = JSON.parseObject<Map<String, *>>(
            eventValuesObj.toString(),
            MutableMap::class.java
        )
        AppsFlyerLib.getInstance().logEvent(
            EssentialInfo.application.applicationContext,
            "purchase_succeeds",
            map
        )
    }


}
