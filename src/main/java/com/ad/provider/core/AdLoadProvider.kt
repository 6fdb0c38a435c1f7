package com.ad.provider.core

import android.app.Activity
import android.widget.FrameLayout

import com.ad.provider.IronSourceInterstitialAdapter
import com.ad.provider.IronSourceRewardedAdapter
import com.ad.provider.MaxBannerAdapter
import com.ad.provider.MaxNativeAdapter
import com.ad.provider.core.listener.GeekAdListener
import com.ad.provider.core.listener.GeekRewardVideoAdListener

/**
 * Starts the loads: each call makes a new adapter, whose result reaches the listener.
 * Rewarded and interstitial ads come from IronSource (the ad unit is its app key), banner and
 * native ads from AppLovin MAX.
 */
class AdLoadProvider {

    fun loadRewardedAd(
        activity: Activity,
        adUnit: String,
        sceneName: String?,
        listener: GeekRewardVideoAdListener
    ) {
        IronSourceRewardedAdapter().initialize(activity, adUnit, sceneName, listener)
    }

    fun loadInterstitialAd(
        activity: Activity,
        adUnit: String,
        sceneName: String?,
        listener: GeekAdListener
    ) {
        IronSourceInterstitialAdapter().initialize(activity, adUnit, sceneName, listener)
    }

    fun loadNativeTemplateAd(
        activity: Activity,
        adUnit: String,
        sceneName: String?,
        listener: GeekAdListener
    ) {
        MaxNativeAdapter().initialize(activity, adUnit, sceneName, listener)
    }

    /** The banner view goes into [container] with [params]. */
    fun loadBanner(
        activity: Activity,
        adUnit: String,
        container: FrameLayout,
        params: FrameLayout.LayoutParams,
        listener: GeekAdListener
    ) {
        MaxBannerAdapter(container, params).initialize(activity, adUnit, null, listener)
    }
}
