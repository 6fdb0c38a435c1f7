// Stand-in for the Google Play Store behind Play Billing 4.x (not served here; the library has no such
// class): the product catalog (catalog.json beside this file, a classpath resource) and the ledger of
// purchases made through the BillingClient stand-in, shared by every client in the JVM. Nothing is paid
// unless a test calls payNextPurchase(). The backend's store service stand-in reads the ledger through
// findByToken.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class PlayStore {

    /** One purchase in the ledger. Immutable: consume and acknowledge replace it. */
    public static final class Record {
        public final String productId;
        /** "inapp" or "subs". */
        public final String type;
        public final String orderId;
        public final String token;
        public final int quantity;
        public final String obfuscatedAccountId;
        public final long purchaseTime;
        public final boolean acknowledged;
        public final boolean consumed;

        private Record(String productId, String type, String orderId, String token, int quantity,
                       String obfuscatedAccountId, long purchaseTime, boolean acknowledged, boolean consumed) {
            this.productId = productId;
            this.type = type;
            this.orderId = orderId;
            this.token = token;
            this.quantity = quantity;
            this.obfuscatedAccountId = obfuscatedAccountId;
            this.purchaseTime = purchaseTime;
            this.acknowledged = acknowledged;
            this.consumed = consumed;
        }

        private Record with(boolean acknowledged, boolean consumed) {
            return new Record(productId, type, orderId, token, quantity, obfuscatedAccountId, purchaseTime,
                    acknowledged, consumed);
        }
    }

    /** Purchases by token, in the order they were made. */
    private static final Map<String, Record> ledger = new LinkedHashMap<>();
    private static Map<String, SkuDetails> catalog;
    private static boolean paid;
    private static int orderCount;

    private PlayStore() {
    }

    /** Test hook, and the only way to pay: the next launchBillingFlow buys instead of being canceled. */
    public static synchronized void payNextPurchase() {
        paid = true;
    }

    /** The purchase with this token, or null. */
    public static synchronized Record findByToken(String token) {
        return ledger.get(token);
    }

    static synchronized boolean takePayment() {
        boolean wasPaid = paid;
        paid = false;
        return wasPaid;
    }

    /** The catalog's product with this id, or null. */
    static synchronized SkuDetails product(String productId) {
        if (catalog == null) {
            catalog = loadCatalog();
        }
        return catalog.get(productId);
    }

    static synchronized boolean owns(String productId) {
        for (Record record : ledger.values()) {
            if (record.productId.equals(productId) && !record.consumed) {
                return true;
            }
        }
        return false;
    }

    static synchronized Record buy(String productId, String type, String obfuscatedAccountId) {
        orderCount++;
        String orderId = String.format(Locale.US, "GPA.0000-0000-0000-%05d", orderCount);
        String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        Record record = new Record(productId, type, orderId, token, 1, obfuscatedAccountId,
                System.currentTimeMillis(), false, false);
        ledger.put(token, record);
        return record;
    }

    /** The type's purchases that are not consumed. */
    static synchronized List<Record> owned(String type) {
        List<Record> owned = new ArrayList<>();
        for (Record record : ledger.values()) {
            if (record.type.equals(type) && !record.consumed) {
                owned.add(record);
            }
        }
        return owned;
    }

    /** All the type's purchases, consumed ones too. */
    static synchronized List<Record> history(String type) {
        List<Record> records = new ArrayList<>();
        for (Record record : ledger.values()) {
            if (record.type.equals(type)) {
                records.add(record);
            }
        }
        return records;
    }

    /** Consuming also acknowledges. False when no unconsumed purchase has the token. */
    static synchronized boolean consume(String token) {
        Record record = ledger.get(token);
        if (record == null || record.consumed) {
            return false;
        }
        ledger.put(token, record.with(true, true));
        return true;
    }

    /** False when no unconsumed purchase has the token. */
    static synchronized boolean acknowledge(String token) {
        Record record = ledger.get(token);
        if (record == null || record.consumed) {
            return false;
        }
        ledger.put(token, record.with(true, false));
        return true;
    }

    private static Map<String, SkuDetails> loadCatalog() {
        try (InputStream in = PlayStore.class.getResourceAsStream("catalog.json")) {
            if (in == null) {
                throw new IllegalStateException("catalog.json is not on the class path");
            }
            JSONArray products = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Map<String, SkuDetails> loaded = new LinkedHashMap<>();
            for (int i = 0; i < products.length(); i++) {
                SkuDetails details = new SkuDetails(products.getJSONObject(i).toString());
                loaded.put(details.getSku(), details);
            }
            return loaded;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("catalog.json can not be read", e);
        }
    }
}
