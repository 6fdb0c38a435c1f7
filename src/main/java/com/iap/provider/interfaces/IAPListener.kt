/*
 * Callbacks that receive billing results: three lists as JSONArray, and each purchase outcome with
 * its ProductInfo.
 */
package com.iap.provider.interfaces

import com.iap.provider.util.PurchaseState
import org.json.JSONArray

interface IAPListener {
    fun billingUnConfirmList(json: JSONArray)
    fun billingHistory(json: JSONArray)
    fun billingProductList(json: JSONArray)
    fun billingState(purchaseState :PurchaseState, productInfo : ProductInfo)
}
