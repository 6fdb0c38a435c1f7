package com.telredex.appflyer

/**
 * The install's conversion data, as Unity receives it.
 */
class AppFlyerDataBeans {
    var afStatus: String? = null
    var mediaSource: String? = null
    var campaign: String? = null
    var installTime: String? = null
    var isFirstLaunch: Boolean = false
}
