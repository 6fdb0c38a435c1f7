// Stand-in for the SDK's store service (/overseas_store_service), part of the backend stand-in: it does
// the server's work against the Play Store stand-in's ledger (PlayStore) as the real one asks Google.
// A purchase it verifies becomes the caller's undelivered order until the game confirms delivery.
package backend;

import com.android.billingclient.api.PlayStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StoreService {
    static final String PATH = "/overseas_store_service/api/purchases/";

    /** Verified orders by order id: {orderId, productId, token, quantity, userId, delivered, acknowledged once so}. */
    private static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();

    private StoreService() {
    }

    /** Answers a call of the logged-in user to PATH + action. */
    static JSONObject route(String action, JSONObject body, long userId) throws JSONException {
        switch (action) {
            case "get":
                return verify(body.optString("token"), "inapp", userId);
            case "getSubscription":
                return verify(body.optString("token"), "subs", userId);
            case "acknowledge":
                JSONObject acknowledged = byToken(body.optString("token"), userId);
                if (acknowledged == null) return error(404, "no order has this token");
                acknowledged.put("acknowledged", true);
                return ok(null);
            case "delivery":
                JSONObject order = orders.get(body.optString("orderId"));
                if (order == null || order.getLong("userId") != userId) return error(404, "no such order");
                order.put("delivered", true);
                return ok(new JSONObject().put("orderId", order.get("orderId")).put("productId", order.get("productId")));
            case "listUndelivery":
                JSONArray undelivered = new JSONArray();
                for (JSONObject each : orders.values()) {
                    if (each.getLong("userId") == userId && !each.getBoolean("delivered")) {
                        undelivered.put(new JSONObject(each, new String[]{"orderId", "productId", "token", "quantity"}));
                    }
                }
                return ok(undelivered);
        }
        return error(404, "no store service at " + action);
    }

    /** The purchase as Google's purchases API gives it; the first verification makes it an order. */
    private static JSONObject verify(String token, String type, long userId) throws JSONException {
        PlayStore.Record record = PlayStore.findByToken(token);
        if (record == null || !record.type.equals(type)) return error(404, "no " + type + " purchase has this token");
        JSONObject purchase = new JSONObject().put("productId", record.productId).put("productType", record.type)
                .put("purchaseState", 0).put("orderId", record.orderId).put("token", record.token)
                .put("quantity", record.quantity).put("obfuscatedExternalAccountId", record.obfuscatedAccountId)
                .put("purchaseTimeMillis", record.purchaseTime);
        if (type.equals("subs")) purchase.put("paymentState", 1);
        if (!orders.containsKey(record.orderId)) {
            orders.put(record.orderId, new JSONObject(purchase, new String[]{"orderId", "productId", "token", "quantity"})
                    .put("userId", userId).put("delivered", false));
        }
        return ok(purchase);
    }

    private static JSONObject byToken(String token, long userId) throws JSONException {
        for (JSONObject order : orders.values()) {
            if (order.getString("token").equals(token) && order.getLong("userId") == userId) return order;
        }
        return null;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 0).put("data", data);
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }
}
