// Stand-in for Google Play Billing 4.x (not served here): told when the connection to the Play Store stand-in is up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
