// Stand-in for Google Play Billing 4.x (not served here): one product, read from its JSON (an entry of
// PlayStore's catalog.json: id, type, title, price, micros, currency, and period for subscriptions).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("id");
    }

    /** One of BillingClient.SkuType. */
    public String getType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    /** The formatted price, e.g. "$1.99". */
    public String getPrice() {
        return json.optString("price");
    }

    /** The price in millionths of the currency unit: 1990000 for 1.99. */
    public long getPriceAmountMicros() {
        return json.optLong("micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("currency");
    }

    /** ISO 8601 period of a subscription (e.g. "P1M"); empty for in-app products. */
    public String getSubscriptionPeriod() {
        return json.optString("period");
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
