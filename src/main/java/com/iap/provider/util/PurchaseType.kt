package com.iap.provider.util

/**
 * Unity passes the ordinal; the lowercased name is Play's SKU type.
 */
enum class PurchaseType {
    INAPP,
    SUBS
}
