package com.ad.provider.core

/**
 * The mediation the game is set up for. The settings' int `adSourceType` is the ordinal, so 1 is
 * IronSource.
 */
enum class AdSourceType {
    APPLOVIN_MAX,
    IRONSOURCE
}
