/*
 * Ad listener that is also told when the user earns the reward.
 */
package com.ad.provider.core.listener

interface GeekRewardVideoAdListener : GeekAdListener {

    fun onUserRewarded()
}
