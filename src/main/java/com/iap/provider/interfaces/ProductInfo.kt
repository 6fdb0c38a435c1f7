/*
 * Read-only view of one purchase. msg, orderId and purchaseToken may be null, and getJsonString
 * returns the purchase as JSON text.
 */
package com.iap.provider.interfaces

interface ProductInfo {
    fun isAutoRenewing() : Boolean
    fun getMsg() : String?
    fun getBillingChannel() : String
    fun getOrderId(): String?
    fun getProductId() : String
    fun getPurchaseToken() : String?
    fun getPurchaseTime() : Long
    fun getQuantity() : Int
    fun getPurchaseId() : String
    fun getJsonString() : String
}
