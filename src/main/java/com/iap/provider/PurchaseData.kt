/*
 * Reads a purchase record from a JSONObject. Each getter reads one key with an opt call and a
 * default, so a missing key returns that default rather than throwing. State fields default to
 * -1000 when absent. isPurchased combines productType with either paymentState or purchaseState.
 */
package com.iap.provider

import org.json.JSONObject

class PurchaseData(private val json: JSONObject) {

    //消耗状态
    fun getConsumptionState(): Int? {
        return json.optInt("consumptionState", -1000)
    }

    // 订阅需付款状态不为 0，应用内商品需购买状态为 0
    fun isPurchased(): Boolean {
        // A subscription counts as purchased when paymentState is not 0, and a missing
        // paymentState reads 0, giving false. An in-app product needs purchaseState 0, and a
        // missing purchaseState reads -1000, giving false. Any other or missing type gives false.
        return if ("subs" == getProductType()) {
            getPaymentState() != 0
        } else {
            "inapp" == getProductType() && getPurchaseState() == 0
        }
    }

    //产品标识
    fun getProductId(): String? {
        return json.optString("productId", null)
    }

    //购买的商品数量
    fun getQuantity(): Int {
        return json.optInt("quantity", 1)
    }

    //开始计费时间（以毫秒为单位）
    fun getStartTimeMillis(): Long {
        // The value is read as text and parsed; a value that is not a number throws
        // NumberFormatException.
        return json.optString("startTimeMillis", "0").toLong()
    }

    // 购买状态
    fun getPurchaseState() : Int {
        return json.optInt("purchaseState", -1000)
    }

    //国家/地区代码
    fun getRegionCode() : String? {
        return json.optString("regionCode", null)
    }

    //订阅=“subs”，应用内商品=“inapp”
    fun getProductType() : String? {
        return json.optString("productType", null)
    }

    //订阅付款状态
    fun getPaymentState() : Int {
        return json.optInt("paymentState", 0)
    }

    //获取订单号
    fun getOrderId() : String? {
        return json.optString("orderId", null)
    }

    //获取token
    fun getToken() : String? {
        return json.optString("token", null)
    }

    fun getAcknowledgementState(): Int {
        return json.optInt("acknowledgementState", -1000)
    }

    fun getObfuscatedExternalAccountId() : String {
        // With no fallback, a missing key returns "" rather than null.
        return json.optString("obfuscatedExternalAccountId")
    }

    fun getPurchaseTimeMillis() : Long {
        return json.optLong("purchaseTimeMillis",0L)
    }
}
