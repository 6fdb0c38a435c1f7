/*
 * Connects the IronSource interstitial SDK to the BaseAdAdapter contract. initialize registers an
 * SDK listener that passes load, display, click and close events to getEventHandler(), starts the
 * SDK, stores interstitial impression data, and then requests a load. The getters read whichever
 * impression was stored most recently, and sendImpressionData combines them into one report for
 * the listener set through addImpressionDataListener. initialize must run before show, because
 * show does nothing unless the SDK reports a loaded interstitial.
 */
package com.ad.provider

import android.app.Activity

import com.ad.provider.core.AdImpressionData
import com.ad.provider.core.listener.GeekAdImpressionDataListener
import com.ad.provider.core.listener.GeekAdListener
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.InterstitialListener
import com.telredex.utils.sdkinfo.EssentialInfo

class IronSourceInterstitialAdapter : BaseAdAdapter() {

    /**
     * Empty until initialize stores the key, and returned by getAppKey for impression reports.
     */
    private var appKey = ""
    /**
     * Each call to addImpressionDataListener replaces this listener, and passing null stops the
     * reports.
     */
    private var impressionListener: GeekAdImpressionDataListener? = null
    /**
     * Latest interstitial impression the SDK reported. Until one arrives, the getters return empty
     * strings and 0.0.
     */
    private var impressionData: ImpressionData? = null

    override fun getInstanceId(): String {
        return impressionData?.instanceId ?: ""
    }

    override fun getInstanceName(): String {
        return impressionData?.instanceName ?: ""
    }

    override fun addImpressionDataListener(listener: GeekAdImpressionDataListener?) {
        impressionListener = listener
    }

    override fun getNetworkName(): String {
        return "ironsource"
    }

    override fun getAdType(): String {
        return "interstitial"
    }

    override fun getFormatId(): Int {
        return 3
    }

    /**
     * Revenue is scaled by 1000, so an impression with revenue 0.002 gives 2.0, and 0.0 is
     * returned when no impression has been stored.
     */
    override fun getAdEcpm(): Double {
        return (impressionData?.revenue ?: 0.0) * 1000
    }

    override fun isReady(): Boolean {
        return IronSource.isInterstitialReady()
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun isInterstitial(): Boolean {
        return true
    }

    override fun getAdNetwork(): String {
        return impressionData?.adNetwork ?: ""
    }

    /**
     * When the SDK reports nothing ready, the call returns silently and fires no display-failed
     * event.
     */
    override fun show(activity: Activity) {
        if (isReady()) {
            IronSource.showInterstitial()
        }
    }

    override fun getAppKey(): String {
        return appKey
    }

    /**
     * Every value comes from the getters at call time, so a report made before any impression
     * arrives carries empty strings and 0.0. Nothing is sent while no listener is set.
     */
    private fun sendImpressionData(activity: Activity) {
        val impressionData = AdImpressionData(getAppKey()).apply {
            userId = EssentialInfo.googleId
            countryCode = EssentialInfo.getUserCountry(activity)
            adTypeName = getAdType()
            adSourceName = getAdNetwork()
            adSourceId = getInstanceId()
            adRevenue = getAdEcpm()
            // The class qualifier reads the stored SDK impression rather than the local value
            // being built.
            adPrecision = this@IronSourceInterstitialAdapter.impressionData?.precision ?: ""
        }

        impressionListener?.onAdImpressionData(impressionData)
    }

    override fun initialize(
        activity: Activity,
        appKey: String,
        sceneName: String?,
        adListener: GeekAdListener
    ) {
        super.initialize(activity, appKey, sceneName, adListener)
        this.appKey = appKey
        // The listener is registered before init and loadInterstitial, so the load result reaches
        // the event handler.
        IronSource.setInterstitialListener(object : InterstitialListener {
            override fun onInterstitialAdShowSucceeded() {
                // The impression report goes out before onAdDisplayed.
                sendImpressionData(activity)
                getEventHandler().onAdDisplayed()
            }

            override fun onInterstitialAdReady() {
                getEventHandler().onAdLoaded(this@IronSourceInterstitialAdapter)
            }

            override fun onInterstitialAdLoadFailed(error: IronSourceError?) {
                getEventHandler().onAdLoadFailed(
                    error!!.errorCode,
                    error.errorMessage
                )
            }

            // No event is sent here; display is reported from onInterstitialAdShowSucceeded.
            override fun onInterstitialAdOpened() {
            }

            override fun onInterstitialAdClosed() {
                getEventHandler().onAdHidden()
            }

            override fun onInterstitialAdShowFailed(error: IronSourceError?) {
                getEventHandler().onAdDisplayFailed(error!!.errorCode, error.errorMessage)
            }

            override fun onInterstitialAdClicked() {
                getEventHandler().onAdClicked()
            }
        })

        // The SDK starts with getConfiguredAppKey(), while impression reports use the appKey
        // argument stored above.
        IronSource.init(activity, getConfiguredAppKey(), IronSource.AD_UNIT.INTERSTITIAL)

        // Only impressions whose ad unit is "interstitial" are kept, so rewarded impressions from
        // the same SDK do not overwrite them. Each match replaces the previous one.
        IronSource.addImpressionDataListener { data -> if (data.adUnit == "interstitial") impressionData = data }

        // The result comes back through onInterstitialAdReady or onInterstitialAdLoadFailed.
        IronSource.loadInterstitial()
    }
}
