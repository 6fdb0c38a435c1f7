/*
 * Callbacks for one ad's load, display, click and hide events.
 */
package com.ad.provider.core.listener

import com.ad.provider.core.AdSource

interface GeekAdListener {

    fun onAdLoaded(ad: AdSource)

    fun onAdLoadFailed(code: Int, msg: String?)

    fun onAdDisplayFailed(code: Int, msg: String?)

    fun onAdClicked()

    fun onAdDisplayed()

    fun onAdHidden()
}
