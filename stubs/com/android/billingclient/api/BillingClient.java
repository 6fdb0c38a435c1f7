// Stand-in for Google Play Billing 4.x (not served here): the client BillingManager drives. It
// connects, looks products up in PlayStore's catalog, and buys, lists, consumes and acknowledges in
// PlayStore's ledger. Every answer to a listener is posted to the main looper, never given inside the
// call. A purchase flow is canceled unless the test called PlayStore.payNextPurchase() before it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";

        private FeatureType() {
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Set when startConnection's answer is delivered; until then every call answers SERVICE_DISCONNECTED.
     * Volatile: BillingManager calls in from OkHttp's threads too.
     */
    private volatile boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        post(() -> {
            connected = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    /** The only feature asked about, subscriptions, is supported once connected. */
    public BillingResult isFeatureSupported(String feature) {
        return connected ? result(BillingResponseCode.OK, "") : disconnected();
    }

    /** Answers the asked products of the asked type that the catalog holds. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        if (!connected) {
            post(() -> listener.onSkuDetailsResponse(disconnected(), found));
            return;
        }
        for (String sku : params.getSkusList()) {
            SkuDetails details = PlayStore.product(sku);
            if (details != null && details.getType().equals(params.getType())) {
                found.add(details);
            }
        }
        post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    /**
     * Returns OK (the purchase screen "opened"), then tells the PurchasesUpdatedListener: ITEM_ALREADY_OWNED
     * while an unconsumed purchase of the product exists, else USER_CANCELED unless paid, else OK with the
     * new purchase. Each call uses up a payNextPurchase().
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return disconnected();
        }
        SkuDetails details = params.getSkuDetails();
        boolean paid = PlayStore.takePayment();
        BillingResult outcome;
        List<Purchase> purchases = null;
        if (PlayStore.owns(details.getSku())) {
            outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned: " + details.getSku());
        } else if (!paid) {
            outcome = result(BillingResponseCode.USER_CANCELED, "Not paid: the purchase was canceled");
        } else {
            purchases = new ArrayList<>();
            purchases.add(new Purchase(PlayStore.buy(details.getSku(), details.getType(), params.getObfuscatedAccountId())));
            outcome = result(BillingResponseCode.OK, "");
        }
        List<Purchase> bought = purchases;
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(outcome, bought));
        return result(BillingResponseCode.OK, "");
    }

    /** The ledger's purchases of the type that are not consumed. */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        if (!connected) {
            post(() -> listener.onQueryPurchasesResponse(disconnected(), purchases));
            return;
        }
        for (PlayStore.Record record : PlayStore.owned(skuType)) {
            purchases.add(new Purchase(record));
        }
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    /** Every purchase of the type the ledger holds, consumed ones too. */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        if (!connected) {
            post(() -> listener.onPurchaseHistoryResponse(disconnected(), null));
            return;
        }
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (PlayStore.Record record : PlayStore.history(skuType)) {
            records.add(new PurchaseHistoryRecord(record));
        }
        post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), records));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        BillingResult outcome = !connected ? disconnected()
                : PlayStore.consume(token) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "No unconsumed purchase has this token");
        post(() -> listener.onConsumeResponse(outcome, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult outcome = !connected ? disconnected()
                : PlayStore.acknowledge(params.getPurchaseToken()) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "No unconsumed purchase has this token");
        post(() -> listener.onAcknowledgePurchaseResponse(outcome));
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected: call startConnection first");
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("A PurchasesUpdatedListener must be set");
            }
            return new BillingClient(listener);
        }
    }
}
