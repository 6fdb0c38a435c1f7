/*
 * Contract for a billing provider. Most methods return nothing and deliver results through the
 * IAPListener set with setIAPListener. launchBilling returns a String, and cpVerifyPurchaseToken
 * takes its own listener.
 */
package com.iap.provider.interfaces

import android.app.Activity
import com.iap.provider.util.PurchaseType

interface IAP {
    fun initBilling(activity: Activity)
    fun queryBillingProductList(productList: List<String>,type: PurchaseType)
    fun launchBilling(activity: Activity,productID: String) : String
    fun queryPurchaseHistory(type: PurchaseType)
    fun confirmDelivery(orderId: String)
    fun queryUnDelivery()
    fun queryPurchases(type: PurchaseType)
    fun cpVerifyPurchaseToken(
        activity: Activity,
        productID: String,
        purchaseToken: String,
        type: PurchaseType,
        iapListener: IAPListener
    )
    fun setIAPListener(iapListener: IAPListener)
}
