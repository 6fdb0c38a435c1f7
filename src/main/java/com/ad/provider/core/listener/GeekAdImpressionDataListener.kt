/*
 * Receives the data of each ad impression.
 */
package com.ad.provider.core.listener

import com.ad.provider.core.AdImpressionData

interface GeekAdImpressionDataListener {

    fun onAdImpressionData(data: AdImpressionData)
}
