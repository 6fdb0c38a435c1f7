/*
 * Runs Google Play in-app and subscription purchases and checks each one against a backend
 * purchase API before the game is told it succeeded. onInitBilling must run first, because the
 * query and purchase methods dereference billingClient with !!. A product list query fills
 * skuDetailsMap, and startBilling only launches the Play flow for products cached there. Play
 * returns the outcome through onPurchasesUpdated. The backend then checks the token in
 * VerifyCallback, and consumeOrAcknowledge and handleConsumeResult dispatch PURCHASED and report
 * back to the backend. Order IDs the game confirms are kept in prefs until the backend echoes
 * them, and deliverPendingOrders re-sends them before purchases and purchase queries.
 */
package com.iap.provider

import android.app.Activity
import android.os.Bundle

import androidx.core.app.util.EncodeUtils

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.blankj.utilcode.util.ActivityUtils
import com.iap.provider.util.IapPreferences
import com.iap.provider.util.LoadingDialog
import com.iap.provider.util.PurchaseState
import com.iap.provider.util.PurchaseType
import com.telredex.network.NetRequest
import com.telredex.statistics.EventReportSdk
import com.telredex.utils.LogUtils
import com.telredex.utils.UtilsApi
import com.telredex.utils.ping.GoogleInternetListener
import com.telredex.utils.sdkinfo.EssentialInfo

import org.json.JSONArray
import org.json.JSONObject

/**
 * Passed as the listener to the BillingClient builder, so Play delivers every purchase result to
 * onPurchasesUpdated in this class.
 */
class BillingManager : AbstractIAP(), PurchasesUpdatedListener {
    private val logTag = "IAP"
    private val billingChannel = "IAP"
    /**
     * Keyed by product ID and written only in requestSkuDetails. startBilling refuses IDs missing
     * here, and onPurchasesUpdated reads the type with !!, so a product must be queried in this
     * session before it is bought. The same map is handed to PurchaseEventTracker at construction.
     */
    private val skuDetailsMap = hashMapOf<String, SkuDetails>()
    /**
     * Holds the list of order IDs the game has confirmed but the backend has not yet echoed back,
     * plus the last purchase quantity and product JSON.
     */
    private val prefs = IapPreferences.instance
    private val purchaseTracker = PurchaseEventTracker(skuDetailsMap)

    private var billingClient: BillingClient? = null
    private var apiClient: PurchaseApi? = null
    /**
     * Counts reconnect attempts after a service disconnect. It stops at maxRetryCount (5) and is
     * reset to 0 only by a successful setup.
     */
    private var retryCount = 0
    private val maxRetryCount = 5
    /**
     * Assigned only in showDialog, when no fragment with the tag exists. A dismissDialog call
     * before any assignment throws inside its try block and is swallowed there.
     */
    private lateinit var dialog: LoadingDialog


    /**
     * IAP_接口 初始化
     */
    override fun onInitBilling() {
        // Created lazily from the application context; doQueryUnDelivery, confirmOrder and
        // verifyPurchase repeat the same check.
        if (apiClient == null) {
            apiClient = PurchaseApi(activity!!.applicationContext)
        }
        if (billingClient == null) {
            // The Play Billing library requires enablePendingPurchases before build, and
            // setListener(this) routes purchase updates to onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(activity!!.applicationContext)
                .setListener(this)
                .enablePendingPurchases()
                .build()
        }
        //全局参数-渠道
        EventReportSdk.getEventsReported().setPublicProperty(JSONObject().put("cur_channel", billingChannel))
        // deliverPendingOrders only needs apiClient, so stored confirmations are re-sent without
        // waiting for the billing connection to finish setup.
        connectBillingClient()
        deliverPendingOrders()
    }

    /**
     * IAP_接口 发货列表,后台查询并确认
     */
    override fun doQueryUnDelivery() {
        if (apiClient == null) {
            apiClient = PurchaseApi(activity!!.applicationContext)
        }
        // Every outcome (data found, filtered, missing data, null body, network failure) ends in
        // exactly one dispatchUnConfirmList call, so the caller always gets an answer.
        apiClient?.queryUnDelivery(NetRequest.NetRequestSuccess {
            it?.let {
                val undelivered = it.optJSONArray("data")
                if (null != undelivered) {
                    // An empty backend list means nothing is outstanding, so any locally stored
                    // confirmations are stale and are cleared.
                    if (undelivered.length() == 0) {//后台未发现未确认
                        prefs.clearConfirm()
                        dispatchUnConfirmList(undelivered)
                        return@NetRequestSuccess
                    }
                    val confirmList = prefs.getConfirmList()
                    // Orders already confirmed locally are dropped so the game is not asked to
                    // deliver them twice. For example, if the backend returns A, B and C and the
                    // confirm list holds B, only A and C are dispatched.
                    if (confirmList.size > 0) {//有需要去重的OrderId订单
                        var objItem: JSONObject
                        var orderIdItem: String
                        val dataArray = JSONArray()
                        for (i in 0 until undelivered.length()) {
                            objItem = undelivered.optJSONObject(i)
                            // optJSONObject returns null for entries that are not objects; those
                            // entries are skipped rather than dispatched.
                            if (null == objItem) {
                                continue
                            }
                            orderIdItem = objItem.optString("orderId")
                            if (!confirmList.contains(orderIdItem)) {
                                dataArray.put(objItem)
                            }
                        }
                        dispatchUnConfirmList(dataArray)
                    } else {
                        dispatchUnConfirmList(undelivered)
                    }
                } else {
                    dispatchUnConfirmList(JSONArray())
                }
            } ?: also {
                dispatchUnConfirmList(JSONArray())
            }
        }, NetRequest.NetRequestFailure {
            dispatchUnConfirmList(JSONArray())
        })
    }

    /**
     * 交易查询 资源方查询商品信息及交易详情
     */
    override fun doQueryPurchases(type: PurchaseType) {
        // The lowercased enum name is used as the Play SKU type string, the same conversion used
        // by the other query methods here.
        queryPurchasesByType(type.toString().lowercase())
    }

    /**
     * IAP_接口 查询商品价格列表
     * InApp:: 一次性商品, 可重复购买; 例:(钻石、硬币)
     * Subs::  订阅商品, 自动续订; 例:(月、年)
     * (支持价格稍后查询类型)
     */
    override fun doQueryProductList(productList: List<String>, type: PurchaseType) {
        val subscriptionSupported = billingClient!!.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        // Only SUBS requests stop when subscriptions are unsupported; INAPP queries go ahead
        // regardless of this result.
        if (subscriptionSupported.responseCode != BillingClient.BillingResponseCode.OK) {
            if (type == PurchaseType.SUBS) {
                val queryProductInfo = activity!!.getString(R.string.GP_Check_Product_Status)
                logBillingResult(queryProductInfo, subscriptionSupported)
                dispatchProductList(JSONArray())
                return
            }
        }
        val params = SkuDetailsParams.newBuilder()
            //要查询的商品列表, skuType 商品类型   例:.setSkusList(.setType(BillingClient.SkuType.INAPP).build()
            .setSkusList(productList).setType(type.toString().lowercase()).build()
        // leverage querySkuDetails Method
        requestSkuDetails(params)
    }

    /**
     * IAP_接口 商品价格查询回调 通知
     */
    private fun requestSkuDetails(params: SkuDetailsParams) {
        // billingResult is not inspected here. A null or empty list simply dispatches an empty
        // JSON array.
        billingClient!!.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            val productArray = JSONArray()
            if (!skuDetailsList.isNullOrEmpty()) {
                var productObj: JSONObject
                skuDetailsList.forEach {
                    productObj = JSONObject()
                    productObj.put("productId", it.sku)
                    productObj.put("price", it.price)
                    productObj.put("title", it.title)
                    // priceAmountMicros is in millionths of the currency unit, so dividing by
                    // 10000 gives hundredths. For example, 1990000 (1.99) becomes 199.
                    productObj.put("priceAmount", it.priceAmountMicros / 10000)
                    productObj.put("type", it.type)
                    productObj.put("priceCurrencyCode", it.priceCurrencyCode)
                    productObj.put("subscriptionPeriod", it.subscriptionPeriod)
                    // Caching the SkuDetails here is what lets startBilling and onPurchasesUpdated
                    // find this product later.
                    it.sku.let { productId -> skuDetailsMap[productId] = it }
                    productArray.put(productObj)
                }
            }
            dispatchProductList(productArray)
        }
    }

    /**
     * 查询指定类型的历史购买记录
     */
    override fun doQueryPurchaseHistory(type: PurchaseType) {
        billingClient!!.queryPurchaseHistoryAsync(type.toString().lowercase()) { billingResult, records ->
            val skuType = type.toString().lowercase()
            logBillingResult(skuType + ":" + activity!!.getString(R.string.GP_Query_History_Inapp_Or_Sub), billingResult)
            val historyArray = JSONArray()
            // A null records list leaves historyArray empty, so an empty array is still
            // dispatched.
            records?.forEach {
                val recordObj = JSONObject()
                // Only the first SKU of each record is exported.
                recordObj.put("productID", it.skus[0])
                recordObj.put("purchaseTime", it.purchaseTime)
                recordObj.put("purchaseToken", it.purchaseToken)
                recordObj.put("quantity", it.quantity)
                recordObj.put("type", type.toString().lowercase())
                historyArray.put(recordObj)
            }
            dispatchHistory(historyArray)
        }
    }

    /**
     * IAP_接口 发货确认回调
     * 游戏服发货成功后，调用接口确认订单删除缓存
     * orderId 订单号
     */
    override fun confirmOrder(orderId: String) {
        if (apiClient == null) {
            apiClient = PurchaseApi(activity!!.applicationContext)
        }
        // The ID is stored before the request, so a failed call or a restart leaves it to be
        // re-sent by deliverPendingOrders.
        prefs.addConfirm(orderId)
        apiClient?.confirmDelivery(orderId, NetRequest.NetRequestSuccess {
            it?.let {
                val confirmed = it.optJSONObject("data")
                if (null != confirmed) {
                    val confirmedOrderId = confirmed.optString("orderId")
                    val productId = confirmed.optString("productId")
                    purchaseTracker.reportOrderConfirmed(productId, confirmedOrderId)
                    // The ID removed is the one echoed back by the backend, not the argument. A
                    // response without data leaves the stored ID in place.
                    prefs.removeConfirm(confirmedOrderId)
                }
            }
            // Runs even when data is missing, re-sending every ID still stored.
            deliverPendingOrders()
        }, NetRequest.NetRequestFailure {
            // On failure the ID stays in prefs and is only logged.
            LogUtils.d(logTag, "Delivery Failure:" + it?.optString("msg"))
        })
    }


    /**
     * 消费或确认订阅
     */
    private fun consumeOrAcknowledge(purchase: PurchaseData, skuType: String) {
        // Built for both branches but used only for INAPP. Consuming lets a one-time product be
        // bought again, while subscriptions are acknowledged instead. Any other skuType matches
        // neither branch.
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getToken()!!).build()
        when (skuType) {
            BillingClient.SkuType.INAPP -> {
                billingClient!!.consumeAsync(consumeParams) { billingResult, _ ->
                    handleConsumeResult(purchase, billingResult)
                }
            }
            BillingClient.SkuType.SUBS -> {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getToken()!!).build()
                billingClient!!.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    handleConsumeResult(purchase, billingResult)
                }
            }
        }
    }


    /**
     * 处理确认回调、订单确认
     */
    private fun handleConsumeResult(purchase: PurchaseData, billingResult: BillingResult) {
        val consumeStatus = activity!!.getString(R.string.GP_Consume_Order_Status)
        logBillingResult(consumeStatus, billingResult)
        // On OK the game is told first through notifyPurchased, then the backend is informed. The
        // tracker reports delivery whether that backend call succeeds or fails.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            notifyPurchased(purchase)
            val consumeStr = activity!!.getString(R.string.GP_Consume_Order_Success)
            LogUtils.e(logTag, String.format(consumeStr, purchase.getToken()!!))
            apiClient!!.acknowledgePurchase(purchase.getToken()!!, NetRequest.NetRequestSuccess {
                purchaseTracker.reportPurchaseDelivered(purchase.getProductId()!!, purchase.getOrderId()!!, purchase.getQuantity(), purchase.getToken()!!)
            }, NetRequest.NetRequestFailure {
                purchaseTracker.reportPurchaseDelivered(purchase.getProductId()!!, purchase.getOrderId()!!, purchase.getQuantity(), purchase.getToken()!!)
            })
        } else {
            purchaseTracker.reportPurchaseFailed(purchase.getProductId()!!, billingResult.debugMessage)
            dispatchState(PurchaseState.ERROR, newProductInfo(purchase.getProductId()!!, billingResult.debugMessage))
        }
        // Reached on both branches, closing the dialog opened during verification.
        dismissDialog()
    }


    /**
     * Starts the Play connection. On disconnect it calls itself again until retryCount reaches the
     * cap.
     */
    private fun connectBillingClient() {
        // start setup this BillingClient instance to the Play Billing service
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                LogUtils.e(logTag, activity!!.getString(R.string.GP_Status_Failed))
                // After five disconnects with no successful setup in between, retryCount is 5 and
                // no further attempts are made.
                if (retryCount < maxRetryCount) {
                    retryCount++
                    connectBillingClient()
                }
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                val connectStatus = activity!!.getString(R.string.GP_Status)
                logBillingResult(connectStatus, billingResult)
                // A failed setup is only logged: no retry, and queryEnabled is left unchanged.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    return
                }
                retryCount = 0
                queryEnabled = true
                // Uses the inherited productList and type, so the product query can run once the
                // connection is ready.
                queryBillingProductList(productList, type)
            }
        })
    }


    /**
     * 查询用户账户指定类型的商品信息，消耗未完成的消费订单
     * 可用于应用启动时(包括用户更换设备时)确保未消耗的订单没有被漏掉
     * type 商品类型   例:.setSkusList(.setType(BillingClient.SkuType.INAPP).build()
     */
    private fun queryPurchasesByType(skuType: String) {
        // Stored confirmations are re-sent before looking for unfinished purchases.
        deliverPendingOrders()

        // Query get purchased list
        billingClient!!.queryPurchasesAsync(skuType) { billingResult, purchases ->
            val queryProductInfo = activity!!.getString(R.string.GP_Query_Inapp_Or_Sub)
            logBillingResult(queryProductInfo, billingResult)
            // A non-OK result dispatches ERROR and an empty list dispatches EMPTY. Otherwise each
            // purchase is handled in turn.
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                dispatchState(PurchaseState.ERROR, ProductInfoImpl().apply {
                    setMsg(billingResult.debugMessage)
                })
                return@queryPurchasesAsync
            } else if (purchases.size == 0) {
                LogUtils.e(logTag, "${skuType}:" + activity!!.getString(R.string.GP_No_Lost_Order))
                dispatchState(PurchaseState.EMPTY, ProductInfoImpl())
                return@queryPurchasesAsync
            }
            purchases.forEach {
                //订阅、订单待确认（酌情处理）
                if (it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged) {
                    // failNotify is false because this is a recovery pass, so an invalid token
                    // here is not reported as a failure.
                    verifyPurchaseWithRetry(it.skus[0], it.purchaseToken, it.quantity, skuType, false)
                } else {
                    //订阅查询处理; 任意情况, 可能不用处理
                    val skuId = it.skus[0]//订阅商品是唯一的
                    LogUtils.e(logTag, "Sku: " + skuId + "," + activity!!.getString(R.string.GP_Subs_Order))
                    // Every purchase that is not both PURCHASED and unacknowledged, pending ones
                    // included, dispatches OWNED once.
                    dispatchState(PurchaseState.OWNED, ProductInfoImpl())
                }
            }
        }
    }

    private fun deliverPendingOrders() {
        val confirmItems = prefs.getConfirmList()
        confirmItems.forEach {
            // Null or empty stored entries are skipped so no blank order ID reaches the backend.
            if (!it.isNullOrEmpty()) {
                confirmOrder(it)
            }
        }
    }


    /**
     * Builds the ProductInfoImpl used by every error, cancel and success dispatch, stamped with
     * the channel and product ID.
     */
    private fun newProductInfo(productID: String, msg: String): ProductInfoImpl {
        return ProductInfoImpl().apply {
            setBillingChannel(this@BillingManager.billingChannel)
            setProductId(productID)
            setMsg(msg)
        }
    }

    //region///////////////////////////////  GOOGLE支付流程回调   //////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 购买结果返回回调; 此回调必须实现, 是IAP 主入口
     * 支付流程回调的BillingResult可以表示是否发生任何错误。针对每个响应代码采取相应的行动（如需）
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {//用户已经完成验证-发放商品并确认订单
                purchases?.forEach { purchase ->
                    prefs.setProductQuantity(purchase.quantity)
                    // The quantity is stored per purchase, so with several purchases the last one
                    // wins. The SKU type comes from skuDetailsMap with !!, so a purchase for a
                    // product not queried this session throws.
                    verifyPurchaseWithRetry(purchase.skus[0], purchase.purchaseToken, purchase.quantity, skuDetailsMap[purchase.skus[0]]!!.type, true)
                }

            }
            else -> {
                val queryProductInfo = activity!!.getString(R.string.GP_Billing_Failed)
                logBillingResult(queryProductInfo, billingResult)
                when (billingResult.responseCode) {
                    // The dialog stays open here because the re-query's verification path is the
                    // one that closes it.
                    BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {//报错、已购买-历史购买不支持挂单、重试消耗查询
                        // Owned items are re-queried so the unfinished purchase is verified and
                        // consumed.
                        queryPurchasesByType(skuDetailsMap[pendingProductId]!!.type)
                    }
                    BillingClient.BillingResponseCode.USER_CANCELED -> {//取消购买
                        val errMsg = String.format("code = %d \uff0c msg = %s", billingResult.responseCode, billingResult.debugMessage)
                        // pendingProductId is set only in startBilling after its network check,
                        // and the !! throws if no purchase has been started.
                        purchaseTracker.reportPurchaseCanceled(pendingProductId!!, errMsg)
                        dispatchState(PurchaseState.CANCELED, newProductInfo(pendingProductId!!, errMsg))
                        dismissDialog()
                    }
                    else -> {//默认失败
                        val errMsg = String.format("code=%d ,msg=%s", billingResult.responseCode, billingResult.debugMessage)
                        purchaseTracker.reportPurchaseFailed(pendingProductId!!, errMsg)
                        dispatchState(PurchaseState.ERROR, newProductInfo(pendingProductId!!, errMsg))
                        dismissDialog()
                    }
                }
            }
        }
    }
    //endregion


    //region///////////////////////////////  IAP应用内支付逻辑   //////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 发起Google购买流程，从客户端拉起订单页面
     *
     * 1.sku是通过querySkuDetailsAsync查询返回的SkuDetails实例
     */
    override fun startBilling(activity: Activity, productID: String): String {
        //购买前Google未完成订单确认补发处理
        deliverPendingOrders()
        //开始购买时，必须将其唯一标识符传递给Google Play的订单ID，该ID不应是确定性的。
        val tradingId = EncodeUtils.doSign(productID, EssentialInfo.googleId, System.currentTimeMillis())
        if (skuDetailsMap.isEmpty() || !skuDetailsMap.containsKey(productID)) {
            //开发者取SKUID重新请求GP渠道商品, 需要重新InitBilling
            LogUtils.e(logTag, activity.getString(R.string.GP_Billing_Status_Failed))
            // Returns early with the trading ID, without showing the dialog, when the product was
            // never queried.
            dispatchState(PurchaseState.ERROR, newProductInfo(productID, activity.getString(R.string.GP_Billing_Status_Failed)))
            return tradingId
        }
        // The dialog opens before the network check. Every failure below dismisses it, while a
        // successful launch leaves it open for the purchase callbacks to close.
        showDialog(activity, logTag, activity.getString(R.string.GP_Billing))
        // The check runs asynchronously, so startBilling returns tradingId before the billing flow
        // is launched.
        UtilsApi.connectGoogleInternet(GoogleInternetListener {
            if (!it) {
                LogUtils.e(logTag, activity.getString(R.string.GP_Network_Error))
                dispatchState(PurchaseState.ERROR, newProductInfo(productID, activity.getString(R.string.GP_Network_Error)))
                dismissDialog()
                return@GoogleInternetListener
            }
            // pendingProductId is set only after the network check passes. The purchase callbacks
            // rely on it for reporting and lookups.
            pendingProductId = productID
            val flowParams = BillingFlowParams.newBuilder()
                //CP的 ID标记-加密生成
                .setObfuscatedAccountId(tradingId)
                .setSkuDetails(skuDetailsMap[productID]!!)
                .build()
            //Google支付开始调用界面,并返回支付结果 ,参考onPurchasesUpdated()回调
            val res = billingClient!!.launchBillingFlow(activity, flowParams)
            val billingInfo = activity.getString(R.string.GP_Billing_Status)
            logBillingResult(billingInfo, res)
            // A non-OK launch result means the Play UI never opened, so the error is dispatched
            // and reported right away.
            if (res.responseCode != BillingClient.BillingResponseCode.OK) {
                val errMsg = String.format("code=%d ,msg=%s", res.responseCode, res.debugMessage)
                dispatchState(PurchaseState.ERROR, newProductInfo(productID, errMsg))
                purchaseTracker.reportPurchaseFailed(productID, errMsg)
                dismissDialog()
                return@GoogleInternetListener
            }
            //**统计资源方启动支付成功-记录详情
            prefs.saveProductInfo(skuDetailsMap[productID]!!.originalJson!!)
            purchaseTracker.reportPurchaseSucceeded(productID)
        })
        return tradingId
    }

    /**
     * 验证Google购买的商品是否真实有效
     */
    override fun verifyPurchase(productID: String, purchaseToken: String, type: PurchaseType) {
        val topActivity = ActivityUtils.getTopActivity()
        if (topActivity != null) {
            showDialog(topActivity, logTag, topActivity.getString(R.string.GP_Verifying))
        }
        if (apiClient == null) {
            apiClient = PurchaseApi(activity!!.applicationContext)
        }
        // The backend type string is mapped explicitly here rather than lowercased from the enum
        // name.
        val skuType = if (type == PurchaseType.INAPP) "inapp" else "subs"
        apiClient?.queryPurchase(productID, purchaseToken, skuType, NetRequest.NetRequestSuccess {
            it?.optJSONObject("data")?.let { data ->
                val purchaseData = PurchaseData(data)
                // Tokens the backend does not report as purchased end with an ERROR dispatch and
                // are never consumed.
                if (!purchaseData.isPurchased()) {
                    dispatchState(PurchaseState.ERROR, newProductInfo(productID, "CpPayVerifyInfo = null"))
                    dismissDialog()
                    return@NetRequestSuccess
                }
                consumeOrAcknowledge(purchaseData, type.toString().lowercase())
                return@NetRequestSuccess
            }
            // Reached when the response body or its data object is null.
            dispatchState(PurchaseState.ERROR, newProductInfo(productID, "CpPayVerifyInfo = null"))
            dismissDialog()
        }, NetRequest.NetRequestFailure {
            dispatchState(PurchaseState.ERROR, newProductInfo(productID, "CpPayVerifyInfo = onFailure"))
            dismissDialog()
        })
    }

    /**
     * Does not dismiss the dialog, so callers must do it themselves.
     */
    private fun reportInvalidToken(productID: String) {
        val errMsg = "purchaseToken invalid"
        purchaseTracker.reportPurchaseFailed(productID, errMsg)
        dispatchState(PurchaseState.ERROR, newProductInfo(productID, errMsg))
    }

    /**
     * Unlike verifyPurchase, failures go to the tracker as purchase errors, and successes are
     * handled by VerifyCallback.
     */
    private fun verifyPurchaseWithRetry(productId: String, purchaseToken: String, quantity: Int, skuType: String, failNotify: Boolean) {
        val topActivity = ActivityUtils.getTopActivity()
        if (topActivity != null) {
            showDialog(topActivity, logTag, topActivity.getString(R.string.GP_Verifying))
        }
        apiClient?.queryPurchase(productId, purchaseToken, skuType, VerifyCallback(failNotify, this, productId, quantity, purchaseToken, skuType), NetRequest.NetRequestFailure {
            // A null or empty backend message falls back to "purchaseToken onFailure".
            val errMsg = it?.optString("msg").orEmpty().ifEmpty { "purchaseToken onFailure" }
            purchaseTracker.reportPurchaseError(productId, purchaseToken, quantity, errMsg)
            dispatchState(PurchaseState.ERROR, newProductInfo(productId, errMsg))
            dismissDialog()
        })
    }

    /**
     * 通知发货回调
     */
    private fun notifyPurchased(purchase: PurchaseData) {
        newProductInfo(purchase.getProductId()!!, "purchasedSuccess").apply {
            setOrderId(purchase.getOrderId()!!)
            setPurchaseToken(purchase.getToken()!!)
            setPurchaseTime(purchase.getPurchaseTimeMillis())
            setQuantity(purchase.getQuantity())
            setPurchaseId(purchase.getObfuscatedExternalAccountId())
            // autoRenewing is true only when the backend product type equals the Play SUBS
            // constant.
            setAutoRenewing(BillingClient.SkuType.SUBS == purchase.getProductType())
            dispatchState(PurchaseState.PURCHASED, this)
        }
    }

    /**
     * 打印事件日志
     */
    private fun logBillingResult(title: String, billingResult: BillingResult) {
        // Produces lines such as "title : code = 0  MSG = ".
        val debugMsg = String.format("%s : code = %d  MSG = %s", title, billingResult.responseCode, billingResult.debugMessage)
        LogUtils.e(logTag, debugMsg)
    }
    //endregion

    //region///////////////////////////////  加载动画  //////////////////////////////////////////////////////////////////////////////////////////
    private fun showDialog(context: Activity, tag: String, msg: String) {
        try {
            var state = false
            val fragmentManager = context.fragmentManager
            val fragment = fragmentManager.findFragmentByTag(tag)
            // A new LoadingDialog is created only when no fragment with this tag exists. Otherwise
            // the existing dialog field is reused.
            if (fragment == null) {
                dialog = LoadingDialog()
            }
            if (dialog.isAdded && dialog.isVisible) {
                state = dialog.isVisible
            }
            // An already visible dialog is not shown a second time; the message goes to onMessage
            // instead.
            if (state) {
                onMessage(msg)
                return
            }
            val args = Bundle()
            args.putString(msg, "desc")
            dialog.arguments = args
            dialog.show(fragmentManager, tag)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun dismissDialog() {
        try {
            var state = false
            if (dialog.isAdded) {
                state = dialog.isVisible
            }
            if (state) {
                // dismissAllowingStateLoss can run after the activity has saved its state without
                // raising an exception.
                dialog.dismissAllowingStateLoss()
                return
            }
            // Also dismisses a dialog that is not added, as long as it is not hidden. Any
            // exception this raises is printed and ignored.
            if (!dialog.isHidden) {
                dialog.dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onMessage(msg: String) {
    }
    //endregion

    private class VerifyCallback(private val failNotify: Boolean, private val manager: BillingManager, private val productId: String, private val quantity: Int, private val purchaseToken: String, private val skuType: String) : NetRequest.NetRequestSuccess {
        /**
         * As a nested class it reaches BillingManager's private members through the manager
         * reference.
         */
        override fun onSuccess(jsonObject: JSONObject?) {
            jsonObject?.let {
                jsonObject.optJSONObject("data")?.let {
                    val purchaseData = PurchaseData(it)
                    //校验失败来自补发，不做发货处理
                    if (!purchaseData.isPurchased()) {
                        // failNotify is true for a live purchase from onPurchasesUpdated and false
                        // for recovery queries, so only live purchases report an invalid token.
                        if (failNotify) {
                            manager.reportInvalidToken(productId)
                        }
                        manager.dismissDialog()
                        return
                    }
                    // Completion is reported before consuming. The dialog stays open until
                    // handleConsumeResult closes it.
                    manager.purchaseTracker.reportPurchaseCompleted(purchaseData.getProductId()!!, purchaseData.getOrderId()!!, quantity, purchaseToken, failNotify)
                    manager.consumeOrAcknowledge(purchaseData, skuType)
                    return
                }
            }
            // A null body or missing data counts as an invalid token, whatever failNotify is.
            manager.reportInvalidToken(productId)
            manager.dismissDialog()
        }
    }
}
