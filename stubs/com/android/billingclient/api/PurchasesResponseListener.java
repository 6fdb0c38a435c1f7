// Stand-in for Google Play Billing 4.x (not served here): answer of BillingClient.queryPurchasesAsync.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    /** purchases is never null; it is empty on an error. */
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
