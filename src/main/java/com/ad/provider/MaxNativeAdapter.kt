/*
 * Loads one native ad through a MaxNativeAdLoader and shows its template view on demand.
 * initialize sets the listener through the base class and starts the load. onNativeAdLoaded keeps
 * the view and the ad, which isReady and the getters then read. Before show, the caller must give
 * a container with addViewContainer and may ask for a close button with setClose. show then
 * replaces the container's contents with the ad view, reports the impression data and then the
 * display. Clicks and load failures reach the listener through the base class's event handler.
 */
package com.ad.provider

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.ad.provider.core.AdImpressionData
import com.ad.provider.core.listener.GeekAdImpressionDataListener
import com.ad.provider.core.listener.GeekAdListener
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.telredex.utils.sdkinfo.EssentialInfo

/**
 * AppLovin MAX native ad drawn from a template. [show] puts its view into the container given by
 * [addViewContainer]; being put there is its impression.
 */
class MaxNativeAdapter : BaseAdAdapter() {

    private var appKey = ""
    private var impressionListener: GeekAdImpressionDataListener? = null
    private var maxAd: MaxAd? = null
    /**
     * Null until a load succeeds. The loader may pass a null view, which leaves the ad not ready.
     */
    private var nativeAdView: MaxNativeAdView? = null
    private var container: FrameLayout? = null
    private var params: FrameLayout.LayoutParams? = null
    /**
     * Read only in show, so it must be set before show to take effect.
     */
    private var needClose = false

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
        return "native"
    }

    override fun getFormatId(): Int {
        return 2
    }

    override fun getAdEcpm(): Double {
        // MAX gives the revenue of one impression, so times 1000 is the eCPM: 0.002 becomes 2.0.
        // It is 0 before any load.
        return (maxAd?.revenue ?: 0.0) * 1000
    }

    override fun isReady(): Boolean {
        // A shown ad stays ready: showing it again moves the same view.
        return nativeAdView != null
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isInterstitial(): Boolean {
        return false
    }

    override fun getAdNetwork(): String {
        return maxAd?.networkName ?: ""
    }

    override fun setClose(close: Boolean) {
        needClose = close
    }

    override fun addViewContainer(container: FrameLayout, params: FrameLayout.LayoutParams) {
        this.container = container
        this.params = params
    }

    override fun show(activity: Activity) {
        val container = container
        val params = params
        val view = nativeAdView
        // If any of the three is missing there is nothing to show, and the failure is reported to
        // the listener instead.
        if (container == null || params == null || view == null) {
            getEventHandler().onAdDisplayFailed(-1, "No native ad or no container to show it in")
            return
        }
        (view.parent as? ViewGroup)?.removeView(view)
        // Clears whatever the container held before, including an earlier close button.
        container.removeAllViews()
        container.addView(view, params)
        // The button is added after the ad view so it draws on top, in the top end corner.
        if (needClose) {
            val closeButton = ImageView(activity).apply {
                setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
                // The ad helper empties the container when told the ad is hidden.
                setOnClickListener { getEventHandler().onAdHidden() }
            }
            container.addView(
                closeButton,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP or Gravity.END
                )
            )
        }
        // Sent on every show, before onAdDisplayed, with the revenue of the most recently loaded
        // ad. Showing twice reports twice.
        sendImpressionData(activity)
        getEventHandler().onAdDisplayed()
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
        // The loader uses the ad unit that was passed in as appKey.
        val loader = MaxNativeAdLoader(getConfiguredAppKey(), activity)
        loader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                this@MaxNativeAdapter.nativeAdView = nativeAdView
                maxAd = ad
                getEventHandler().onAdLoaded(this@MaxNativeAdapter)
            }

            override fun onNativeAdLoadFailed(adUnitId: String?, error: MaxError) {
                getEventHandler().onAdLoadFailed(error.code, error.message)
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                getEventHandler().onAdClicked()
            }
        })
        loader.loadAd()
    }
}
