// Stand-in for AppLovin MAX (not served here): a loaded ad. In this stand-in every ad is served by
// the "AppLovin" network at the placement named by its ad unit, for IMPRESSION_REVENUE each
// impression.
package com.applovin.mediation;

public class MaxAd {

    /** Revenue (USD) this stand-in reports for each impression. */
    public static final double IMPRESSION_REVENUE = 0.001;

    private final String adUnitId;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public double getRevenue() {
        return IMPRESSION_REVENUE;
    }

    public String getRevenuePrecision() {
        return "estimated";
    }
}
