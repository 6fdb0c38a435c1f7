/*
 * Base class for a billing provider. Each public IAP call stores shared state (listener, activity,
 * product list and type) and forwards to an abstract hook that a subclass implements. Results flow
 * back through the protected dispatch methods to the current listener. initBilling stores the
 * activity before onInitBilling, and cpVerifyPurchaseToken stores the activity and listener before
 * verifyPurchase, so those hooks can rely on both. getInstance lazily creates one shared
 * BillingManager.
 */
package com.iap.provider

import android.app.Activity

import com.iap.provider.interfaces.IAP
import com.iap.provider.interfaces.IAPListener
import com.iap.provider.interfaces.ProductInfo
import com.iap.provider.util.PurchaseState
import com.iap.provider.util.PurchaseType

import org.json.JSONArray

/**
 * 计费接入的抽象基类
 */
abstract class AbstractIAP : IAP {

    protected var listener: IAPListener? = null

    /**
     * lateinit: reading it before queryBillingProductList has run throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var productList: List<String>

    protected lateinit var type: PurchaseType

    // 延迟查询
    protected var queryEnabled = false

    protected var pendingProductId: String? = null

    protected var activity: Activity? = null

    override fun queryBillingProductList(productList: List<String>, type: PurchaseType) {
        this.productList = productList
        this.type = type
        // When queries are disabled, the list and type are still stored, so a subclass can run
        // doQueryProductList later from the saved values.
        if (queryEnabled) {
            doQueryProductList(productList, type)
        }
    }

    abstract fun doQueryProductList(productList: List<String>, type: PurchaseType)

    override fun queryPurchases(type: PurchaseType) {
        doQueryPurchases(type)
    }

    abstract fun doQueryPurchases(type: PurchaseType)

    override fun queryPurchaseHistory(type: PurchaseType) {
        doQueryPurchaseHistory(type)
    }

    abstract fun doQueryPurchaseHistory(type: PurchaseType)

    override fun confirmDelivery(orderId: String) {
        confirmOrder(orderId)
    }

    abstract fun confirmOrder(orderId: String)

    override fun queryUnDelivery() {
        doQueryUnDelivery()
    }

    abstract fun doQueryUnDelivery()

    abstract fun onInitBilling()

    override fun launchBilling(activity: Activity, productID: String): String {
        return startBilling(activity, productID)
    }

    abstract fun startBilling(activity: Activity, productID: String): String

    override fun cpVerifyPurchaseToken(
        activity: Activity,
        productID: String,
        purchaseToken: String,
        type: PurchaseType,
        iapListener: IAPListener
    ) {
        this.activity = activity
        setIAPListener(iapListener)
        verifyPurchase(productID, purchaseToken, type)
    }

    abstract fun verifyPurchase(productID: String, purchaseToken: String, type: PurchaseType)

    override fun initBilling(activity: Activity) {
        this.activity = activity
        onInitBilling()
    }

    /**
     * Replaces any earlier listener.
     */
    override fun setIAPListener(iapListener: IAPListener) {
        this.listener = iapListener
    }

    // 处理订单后续流程
    protected open fun dispatchState(purchaseState: PurchaseState, productInfo: ProductInfo) {
        // The safe call drops any result that arrives before a listener is set.
        listener?.billingState(purchaseState, productInfo)
    }

    protected open fun dispatchHistory(json: JSONArray) {
        listener?.billingHistory(json)
    }

    protected open fun dispatchUnConfirmList(json: JSONArray) {
        listener?.billingUnConfirmList(json)
    }

    protected open fun dispatchProductList(jsonArray: JSONArray) {
        listener?.billingProductList(jsonArray)
    } // end of dispatchProductList

    companion object {

        private var instance: IAP? = null

        fun getInstance(): IAP {
            // The outer check skips locking once the instance exists. The inner check stops two
            // threads that both passed the outer check from each creating a BillingManager.
            if (instance == null) {
                synchronized(AbstractIAP::class.java) {
                    if (instance == null) {
                        this.instance = BillingManager()
                    }
                }
            }
            return this.instance!!
        }

    } // end of companion object


}
