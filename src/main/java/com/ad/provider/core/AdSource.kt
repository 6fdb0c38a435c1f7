package com.ad.provider.core

import android.app.Activity
import android.widget.FrameLayout

import com.ad.provider.core.listener.GeekAdImpressionDataListener

/**
 * One loaded (or loading) ad of one format, as the ad helper sees it.
 */
interface AdSource {

    /** Made anew for every load. */
    fun getSessionId(): String

    fun getAppKey(): String

    fun getNetworkName(): String

    fun getAdNetwork(): String

    fun getInstanceId(): String

    fun getInstanceName(): String

    fun getAdType(): String

    fun getFormatId(): Int

    /** Revenue per thousand impressions of the latest impression. */
    fun getAdEcpm(): Double

    fun isReady(): Boolean

    fun isFullScreen(): Boolean

    fun isInterstitial(): Boolean

    fun isBanner(): Boolean

    fun setSceneName(sceneName: String?)

    /** Whether a view ad gets a close button. */
    fun setClose(close: Boolean)

    /** Where a view ad (native) is put on show. */
    fun addViewContainer(container: FrameLayout, params: FrameLayout.LayoutParams)

    fun show(activity: Activity)

    fun addImpressionDataListener(listener: GeekAdImpressionDataListener?)

    fun destroy()
}
