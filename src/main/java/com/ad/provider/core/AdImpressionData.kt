package com.ad.provider.core

/**
 * One impression, sent to Unity as JSON (fastjson reads the getters). [appKey] is the ad unit
 * that was shown.
 */
class AdImpressionData(val appKey: String) {
    var userId: String = ""
    var countryCode: String = ""
    var adTypeName: String = ""
    var adSourceName: String = ""
    var adSourceId: String = ""
    var adRevenue: Double = 0.0
    var adPrecision: String = ""
}
