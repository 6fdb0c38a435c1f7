/*
 * Single-method callback that receives the parsed conversion data.
 */
package com.telredex.appflyer

fun interface BuyChannelUpdateListener {
    fun onBuyChannelUpdate(appFlyerDataBeans: AppFlyerDataBeans)
}
