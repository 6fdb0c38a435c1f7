package com.ad.provider.core

/**
 * The mediation the banner comes from. The settings' int `adSourceType` numbers them the same
 * way: 1 is IronSource.
 */
enum class AdSourceType {
    APPLOVIN_MAX,
    IRONSOURCE
}
