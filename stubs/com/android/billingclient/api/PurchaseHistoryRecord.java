// Stand-in for Google Play Billing 4.x (not served here): one past purchase from the Play Store stand-in's
// ledger, consumed or not.
package com.android.billingclient.api;

import java.util.ArrayList;

public class PurchaseHistoryRecord {
    private final ArrayList<String> skus = new ArrayList<>();
    private final long purchaseTime;
    private final String purchaseToken;
    private final int quantity;

    PurchaseHistoryRecord(PlayStore.Record record) {
        skus.add(record.productId);
        purchaseTime = record.purchaseTime;
        purchaseToken = record.token;
        quantity = record.quantity;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getQuantity() {
        return quantity;
    }
}
