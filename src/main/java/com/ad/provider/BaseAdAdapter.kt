/*
 * Shared base for the ad adapters. initialize stores the app key, scene name and listener and
 * makes a fresh session id, and EventHandler passes each ad event on to that stored listener. Both
 * MAX adapters here call super.initialize before starting their load, so the listener is set
 * before their events can arrive. Any event sent before initialize is dropped, because the
 * listener is still null. The view hooks do nothing here and are overridden by view ads.
 */
package com.ad.provider

import android.app.Activity
import android.widget.FrameLayout

import com.ad.provider.core.AdSource
import com.ad.provider.core.listener.GeekAdListener
import com.ad.provider.core.listener.GeekRewardVideoAdListener
import java.util.UUID

/**
 * Common part of the adapters: keeps what [initialize] was given and forwards the ad's events to
 * its listener through [getEventHandler]. Each load creates and initialises a new adapter.
 */
abstract class BaseAdAdapter : AdSource {

    private var configuredAppKey = ""
    private var sessionId = ""
    private var sceneName: String? = null
    private var adListener: GeekAdListener? = null
    private val eventHandler = EventHandler()

    open fun initialize(
        activity: Activity,
        appKey: String,
        sceneName: String?,
        adListener: GeekAdListener
    ) {
        configuredAppKey = appKey
        this.sceneName = sceneName
        this.adListener = adListener
        // A new random UUID on each initialize gives each load its own session id.
        sessionId = UUID.randomUUID().toString()
    }

    fun getConfiguredAppKey(): String {
        return configuredAppKey
    }

    fun getEventHandler(): EventHandler {
        return eventHandler
    }

    override fun getSessionId(): String {
        return sessionId
    }

    override fun setSceneName(sceneName: String?) {
        this.sceneName = sceneName
    }

    override fun isBanner(): Boolean {
        return false
    }

    override fun setClose(close: Boolean) {
    }

    override fun addViewContainer(container: FrameLayout, params: FrameLayout.LayoutParams) {
    }

    override fun destroy() {
    }

    inner class EventHandler {

        fun onAdLoaded(source: AdSource) {
            adListener?.onAdLoaded(source)
        }

        fun onAdLoadFailed(code: Int, msg: String?) {
            adListener?.onAdLoadFailed(code, msg)
        }

        fun onAdDisplayed() {
            adListener?.onAdDisplayed()
        }

        fun onAdDisplayFailed(code: Int, msg: String?) {
            adListener?.onAdDisplayFailed(code, msg)
        }

        fun onAdClicked() {
            adListener?.onAdClicked()
        }

        fun onAdHidden() {
            adListener?.onAdHidden()
        }

        /**
         * Only a listener that is a GeekRewardVideoAdListener hears the reward. For any other
         * listener this call does nothing.
         */
        fun onAdRewarded() {
            (adListener as? GeekRewardVideoAdListener)?.onUserRewarded()
        }
    }
}
