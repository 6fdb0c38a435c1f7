// Stand-in for Google Play Billing 4.x (not served here): a purchase as the Play Store stand-in's ledger
// held it when it was handed out (a snapshot: later consume/acknowledge calls do not change it).
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
    private final ArrayList<String> skus = new ArrayList<>();
    private final String purchaseToken;
    private final int quantity;
    private final boolean acknowledged;

    Purchase(PlayStore.Record record) {
        skus.add(record.productId);
        purchaseToken = record.token;
        quantity = record.quantity;
        acknowledged = record.acknowledged;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getQuantity() {
        return quantity;
    }

    /** The stand-in has no pending payments: every purchase in its ledger is paid. */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }
}
