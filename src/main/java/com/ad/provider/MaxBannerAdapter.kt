package com.ad.provider

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout

import com.ad.provider.core.AdImpressionData
import com.ad.provider.core.listener.GeekAdImpressionDataListener
import com.ad.provider.core.listener.GeekAdListener
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.telredex.utils.sdkinfo.EssentialInfo

/**
 * AppLovin MAX banner. Its MaxAdView is put into the container as child 0 when the load starts,
 * since the ad helper reads that child to stop and start the auto-refresh.
 */
class MaxBannerAdapter(
    private val container: FrameLayout,
    private val params: FrameLayout.LayoutParams
) : BaseAdAdapter() {

    private var appKey = ""
    private var adView: MaxAdView? = null
    private var impressionListener: GeekAdImpressionDataListener? = null
    /** The latest ad the view loaded; each auto-refresh replaces it. */
    private var maxAd: MaxAd? = null

    override fun getInstanceId(): String {
        return maxAd?.networkPlacement ?: ""
    }

    override fun getInstanceName(): String {
        return maxAd?.networkName ?: ""
    }

    override fun addImpressionDataListener(listener: GeekAdImpressionDataListener?) {
        impressionListener = listener
    }

    override fun getNetworkName(): String {
        return "applovin_max"
    }

    override fun getAdType(): String {
        return "banner"
    }

    override fun getFormatId(): Int {
        return 1
    }

    override fun getAdEcpm(): Double {
        return (maxAd?.revenue ?: 0.0) * 1000
    }

    override fun isReady(): Boolean {
        return maxAd != null && adView != null
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isInterstitial(): Boolean {
        return false
    }

    override fun isBanner(): Boolean {
        return true
    }

    override fun getAdNetwork(): String {
        return maxAd?.networkName ?: ""
    }

    override fun show(activity: Activity) {
        // The banner shows itself once loaded; this only puts the view back if the container was
        // cleared while it loaded.
        val view = adView ?: return
        if (view.parent == null) {
            container.addView(view, 0, params)
        }
    }

    override fun destroy() {
        adView?.let { view ->
            view.destroy()
            (view.parent as? ViewGroup)?.removeView(view)
        }
        adView = null
        maxAd = null
    }

    override fun getAppKey(): String {
        return appKey
    }

    private fun sendImpressionData(activity: Activity) {
        val impressionData = AdImpressionData(getAppKey()).apply {
            userId = EssentialInfo.googleId
            countryCode = EssentialInfo.getUserCountry(activity)
            adTypeName = getAdType()
            adSourceName = getAdNetwork()
            adSourceId = getInstanceId()
            adRevenue = getAdEcpm()
            adPrecision = maxAd?.revenuePrecision ?: ""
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
        val view = MaxAdView(getConfiguredAppKey(), activity)
        view.setListener(object : MaxAdViewAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                // Every auto-refresh loads again, and each load is reported.
                maxAd = ad
                getEventHandler().onAdLoaded(this@MaxBannerAdapter)
            }

            override fun onAdLoadFailed(adUnitId: String?, error: MaxError) {
                // The failed view leaves the container; the ad helper's retry brings its own.
                destroy()
                getEventHandler().onAdLoadFailed(error.code, error.message)
            }

            override fun onAdDisplayed(ad: MaxAd) {
                getEventHandler().onAdDisplayed()
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                getEventHandler().onAdDisplayFailed(error.code, error.message)
            }

            override fun onAdHidden(ad: MaxAd) {
                getEventHandler().onAdHidden()
            }

            override fun onAdClicked(ad: MaxAd) {
                getEventHandler().onAdClicked()
            }
        })
        // The revenue of each impression is the impression data.
        view.setRevenueListener { ad ->
            maxAd = ad
            sendImpressionData(activity)
        }
        adView = view
        container.addView(view, 0, params)
        view.loadAd()
    }
}
