/*
 * Holds the details of one purchase and turns them into JSON for callers of the ProductInfo
 * interface. Callers fill an instance through the setters, and consumers read it through the
 * interface getters or getJsonString. Nothing is checked on the way in. The getters for productId
 * and billingChannel never return null, while orderId, purchaseToken and msg may. getJsonString
 * always writes five keys and adds the other three only when they hold a value.
 */
package com.iap.provider

import android.text.TextUtils
import com.iap.provider.interfaces.ProductInfo
import org.json.JSONObject

class ProductInfoImpl : ProductInfo {

    private var productId : String? = null
    private var purchaseToken : String? = null
    private var billingChannel : String? = null
    private var orderId : String? = null
    private var autoRenewing : Boolean = false
    private var purchaseTime : Long = 0
    private var msg : String? = null
    /**
     * Unless set, quantity stays 1 and purchaseId stays empty; getJsonString always writes both.
     */
    private var quantity = 1
    private var purchaseId = ""

    fun setMsg(msg: String) { this.msg = msg }

    fun setProductId(productId: String) { this.productId = productId }

    fun setPurchaseToken(purchaseToken: String) { this.purchaseToken = purchaseToken }

    fun setBillingChannel(billingChannel: String) { this.billingChannel = billingChannel }

    fun setOrderId(orderId: String) { this.orderId = orderId }

    fun setPurchaseTime(purchaseTime: Long) { this.purchaseTime = purchaseTime }

    fun setAutoRenewing(autoRenewing: Boolean) { this.autoRenewing = autoRenewing }

    fun setQuantity(quantity: Int) { this.quantity = quantity }

    fun setPurchaseId(purchaseId: String) { this.purchaseId = purchaseId }

    override fun getMsg(): String? { return msg }
    /**
     * Calling toString on a nullable String turns an unset id into the text "null", so this getter
     * never returns null.
     */
    override fun getProductId(): String { return productId.toString() }
    override fun getPurchaseToken(): String? { return purchaseToken }
    /**
     * Same conversion as getProductId: an unset channel comes back as the text "null".
     */
    override fun getBillingChannel(): String { return billingChannel.toString() }
    override fun getOrderId(): String? { return orderId }
    override fun getPurchaseTime(): Long { return purchaseTime }
    override fun isAutoRenewing(): Boolean { return autoRenewing }
    override fun getQuantity(): Int { return quantity }
    override fun getPurchaseId(): String { return purchaseId }

    override fun getJsonString(): String {
        val jsonObject = JSONObject()
        jsonObject.put("productID", getProductId())
        jsonObject.put("billingChannel", getBillingChannel())
        jsonObject.put("isAutoRenewing", isAutoRenewing())
        jsonObject.put("quantity", getQuantity())
        jsonObject.put("purchaseId", getPurchaseId())
        // A time of 0 means it was never set, so the key is left out; for example, 1700000000000
        // is written and 0 is not.
        if (getPurchaseTime() > 0) jsonObject.put("purchaseTime", getPurchaseTime())
        // TextUtils.isEmpty treats both null and "" as empty, so neither value produces an orderId
        // or purchaseToken key.
        if (!TextUtils.isEmpty(getOrderId()))
            jsonObject.put("orderId", getOrderId())
        if (!TextUtils.isEmpty(getPurchaseToken()))
            jsonObject.put("purchaseToken", getPurchaseToken())

        return jsonObject.toString()
    }
}
