/*
 * Connects the IronSource rewarded video SDK to the BaseAdAdapter contract. It has no explicit
 * load call: initialize registers the listener and the impression filter, starts the SDK, and
 * reports a load at once if a video is already available. After that, the SDK's availability
 * callbacks become a single load result, tracked by the loaded flag. Display, close, click, reward
 * and show-failure events go straight to getEventHandler(), and the most recently stored rewarded
 * impression feeds the getters and the report sent when a video opens.
 */
package com.ad.provider

import android.app.Activity

import com.ad.provider.core.AdImpressionData
import com.ad.provider.core.listener.GeekAdImpressionDataListener
import com.ad.provider.core.listener.GeekAdListener
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.RewardedVideoListener
import com.telredex.utils.sdkinfo.EssentialInfo

class IronSourceRewardedAdapter : BaseAdAdapter() {

    private var appKey = ""
    // Set once a rewarded video has been reported as loaded
    private var loaded = false
    private var impressionListener: GeekAdImpressionDataListener? = null
    /**
     * Holds the latest rewarded video impression the SDK reported. Until one arrives, the getters
     * below return empty strings and 0.0.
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
        return "reward"
    }

    override fun getFormatId(): Int {
        return 6
    }

    /**
     * For example, revenue 0.004 becomes 4.0, and the value is 0.0 while no rewarded impression is
     * stored.
     */
    override fun getAdEcpm(): Double {
        return (impressionData?.revenue ?: 0.0) * 1000
    }

    override fun isReady(): Boolean {
        return IronSource.isRewardedVideoAvailable()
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
     * When no video is available, the call returns without firing any event.
     */
    override fun show(activity: Activity) {
        if (isReady()) {
            IronSource.showRewardedVideo()
        }
    }

    override fun getAppKey(): String {
        return appKey
    }

    /**
     * Every field is read through the getters when the video opens, so a missing impression gives
     * empty strings and 0.0. No report is made while no listener is set.
     */
    private fun sendImpressionData(activity: Activity) {
        val impressionData = AdImpressionData(getAppKey()).apply {
            userId = EssentialInfo.googleId
            countryCode = EssentialInfo.getUserCountry(activity)
            adTypeName = getAdType()
            adSourceName = getAdNetwork()
            adSourceId = getInstanceId()
            adRevenue = getAdEcpm()
            // The class qualifier reads the stored SDK impression, not the local report object.
            adPrecision = this@IronSourceRewardedAdapter.impressionData?.precision ?: ""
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
        // The listener is registered before IronSource.init, so availability changes during
        // startup are not missed.
        IronSource.setRewardedVideoListener(object : RewardedVideoListener {

            // Display is reported when the video opens, after the impression report has gone out.
            override fun onRewardedVideoAdOpened() {
                sendImpressionData(activity)
                getEventHandler().onAdDisplayed()
            }

            override fun onRewardedVideoAdClosed() {
                getEventHandler().onAdHidden()
            }

            // Availability becomes a one-time load outcome. The first true sets loaded and reports
            // a load, and later trues are ignored. A false before any load reports a failure with
            // code -1000, and a false after a load is ignored. For the sequence false, false,
            // true, false, this gives two failures, one load, and then nothing, because loaded is
            // never reset here.
            override fun onRewardedVideoAvailabilityChanged(available: Boolean) {
                if (available) {
                    if (!loaded) {
                        loaded = true
                        getEventHandler().onAdLoaded(this@IronSourceRewardedAdapter)
                    }
                } else {
                    if (!loaded) {
                        getEventHandler().onAdLoadFailed(
                            -1000,
                            "未知原因"
                        )
                    }
                }
            }

            // Start and end carry no events; only open, reward, close, click and show failure are
            // forwarded.
            override fun onRewardedVideoAdStarted() {
            }

            override fun onRewardedVideoAdEnded() {
            }

            // The reward is forwarded whatever the placement is, and the placement may be null.
            override fun onRewardedVideoAdRewarded(placement: Placement?) {
                getEventHandler().onAdRewarded()
            }

            override fun onRewardedVideoAdShowFailed(error: IronSourceError?) {
                getEventHandler().onAdDisplayFailed(error!!.errorCode, error.errorMessage)
            }

            override fun onRewardedVideoAdClicked(placement: Placement?) {
                getEventHandler().onAdClicked()
            }
        })

        // Only impressions whose ad unit is "rewarded_video" are kept, and each new one replaces
        // the previous one.
        IronSource.addImpressionDataListener { data -> if (data.adUnit == "rewarded_video") impressionData = data }

        IronSource.init(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO)

        // If a video is already available after init, the load is reported here, and loaded is set
        // so a later availability callback does not report it again.
        if (isReady()) {
            loaded = true
            getEventHandler().onAdLoaded(this)
        }
    }
}
