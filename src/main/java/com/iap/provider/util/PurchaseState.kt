/*
 * The five purchase outcomes passed to IAPListener.billingState together with the ProductInfo.
 */
package com.iap.provider.util

enum class PurchaseState {
    PURCHASED,
    CANCELED,
    OWNED,
    EMPTY,
    ERROR
}
