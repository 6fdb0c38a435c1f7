/*
 * Runs Unity's billing calls through OpenSDKUnityHelper against Play Billing and the backend.
 * Unity's reply for each call id is a status digit, a "|" and JSON, sometimes followed by "|" and
 * a reason. Purchase_succeeds events in Backend.EVENTS are told apart by product_id and
 * order_state, and AppsFlyerLib.LOGGED holds the reports. initBilling does its first-start work
 * once for the class, so every test relies on the login, the product list and the restored
 * purchase that work produced. buy and awaitEvent are the shared steps for a paid purchase and for
 * a single event.
 */
package com.iap.provider;

import static com.unity3d.player.Host.awaitReply;
import static com.unity3d.player.Host.reply;
import static com.unity3d.player.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.view.View;
import android.view.animation.RotateAnimation;

import backend.Backend;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.iap.provider.util.IapPreferences;
import com.obraren.overseas.SeaHorseAccountApi;
import com.obraren.overseas.SeaHorseAccountManager;
import com.unity3d.player.UnityPlayerActivity;
import com.unity3d.player.utils.OpenSDKUnityHelper;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Unity's calls through OpenSDKUnityHelper, Play Billing's stand-in (unpaid unless the test
 * calls PlayStore.payNextPurchase()) and the backend's store service, which verifies against its ledger.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Static, so the first-start work in initBilling happens once, even though JUnit creates a new
     * test instance for each test.
     */
    private static boolean started;
    /**
     * The activity of the current test, rebuilt before each one.
     */
    private Activity activity;

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * Each test is a game start; the first logs in, asks for the products before Play is connected and,
     * before anything is launched, restores the gems_550 an earlier run paid for and died before consuming.
     */
    @Before
    public void initBilling() throws JSONException {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // initBilling runs on every start, before any of the first-start work.
        OpenSDKUnityHelper.initBilling();
        if (!started) {
            started = true;
            // A separate client, whose results are ignored, buys gems_550 as a paid purchase and
            // never consumes it. The helper then finds an unconsumed purchase when it restores.
            BillingClient earlierRun = BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build();
            SkuDetails gems = new SkuDetails("{\"id\":\"gems_550\",\"type\":\"inapp\"}");
            earlierRun.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    // Paid is set just before the launch, so it applies to this purchase and not
                    // to a later one.
                    PlayStore.payNextPurchase();
                    earlierRun.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(gems).build());
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
            OpenSDKUnityHelper.initOpenSDK("login");
            // Type 0 here, while the subscription query passes 1. The query goes out right after
            // initOpenSDK, without waiting for the login reply.
            OpenSDKUnityHelper.queryBillingProductList(new String[]{"gems_100", "gems_550", "remove_ads"}, 0, "products");
            awaitReply("login");
            awaitReply("products");
            // Awaited before the first test runs, so its reply stays readable through
            // reply("restore at start") in later tests.
            OpenSDKUnityHelper.queryPurchases(0, "restore at start");
            awaitReply("restore at start");
        }
        // Each test waits for the product list, so any purchase launched in the test finds its
        // product queried.
        awaitReply("products");
    }

    @Test
    public void restoreAtTheFirstStartIsDeliveredAndReportedAsItsOwnProduct() throws JSONException {
        // substring(2) drops the status digit and the separator before the JSON.
        JSONObject restored = new JSONObject(reply("restore at start").substring(2));
        assertEquals("gems_550", restored.getString("productID"));
        String orderId = restored.getString("orderId");
        // Order state 5 is expected for the restored order, with the same order_id that Unity
        // received.
        assertEquals(orderId, awaitEvent("gems_550", 5).getString("order_id"));
        // af_revenue is compared as text, so "4.99" matches whether it was logged as a number or
        // as a string.
        waitFor("the AppsFlyer report", () -> AppsFlyerLib.LOGGED.stream().anyMatch(e -> orderId.equals(e.getValue().get("order_id"))
                && "gems_550".equals(e.getValue().get("af_content_id")) && "4.99".equals(String.valueOf(e.getValue().get("af_revenue")))));
    }

    @Test
    public void productList() throws JSONException {
        JSONArray products = new JSONArray(reply("products").substring(2));
        // All three requested ids come back, and the first entry is the first id asked for.
        assertEquals(3, products.length());
        JSONObject gems = products.getJSONObject(0);
        assertEquals("gems_100 $0.99 99 inapp", gems.getString("productId") + " " + gems.getString("price") + " "
                + gems.getInt("priceAmount") + " " + gems.getString("type"));
    }

    @Test
    public void unpaidPurchaseIsCanceled() {
        // No payNextPurchase comes before this launch, so the purchase is left unpaid.
        OpenSDKUnityHelper.launchBilling("remove_ads", "unpaid");
        String reply = awaitReply("unpaid");
        // A failure reply has three parts: status 0, the JSON naming the product, and the reason,
        // which here starts "code = 1 ".
        assertTrue(reply, reply.matches("0\\|\\{\"productID\":\"remove_ads\".*}\\|code = 1 .*"));
        // The cancellation is reported to the backend as order state 3.
        awaitEvent("remove_ads", 3);
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndReported() throws JSONException {
        JSONObject bought = buy("gems_100", "paid");
        // The Play record found by the returned token shows the purchase was consumed, and it ties
        // orderId and purchaseId to the record.
        PlayStore.Record record = PlayStore.findByToken(bought.getString("purchaseToken"));
        assertTrue(record.consumed);
        assertEquals(record.orderId, bought.getString("orderId"));
        assertEquals(record.obfuscatedAccountId, bought.getString("purchaseId"));
        // States 1, 2 and 5 are each awaited for this product, and the last two carry the record's
        // order id.
        awaitEvent("gems_100", 1);
        assertEquals(record.orderId, awaitEvent("gems_100", 2).getString("order_id"));
        assertEquals(record.orderId, awaitEvent("gems_100", 5).getString("order_id"));
        waitFor("the AppsFlyer report", () -> AppsFlyerLib.LOGGED.stream().anyMatch(e -> {
            Map<String, Object> values = e.getValue();
            return e.getKey().equals("purchase_succeeds") && record.orderId.equals(values.get("order_id"))
                    && "gems_100".equals(values.get("af_content_id")) && "USD".equals(values.get("af_currency"));
        }));
    }

    @Test
    public void loadingDialogShowsWhileAPurchaseRuns() {
        PlayStore.payNextPurchase();
        OpenSDKUnityHelper.launchBilling("remove_ads", "spinning");
        FragmentManager fragments = activity.getFragmentManager();
        // Runs the pending fragment transactions so the dialog tagged "IAP" can be found right
        // after launchBilling returns.
        fragments.executePendingTransactions();
        DialogFragment dialog = (DialogFragment) fragments.findFragmentByTag("IAP");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(R.style.FullScreenDialogStyle, dialog.getTheme());
        View spinner = dialog.getView().findViewById(R.id.progressBar_circle);
        assertTrue(spinner.getAnimation() instanceof RotateAnimation);
        awaitReply("spinning");
        // The dismissal is polled for, and the spinner's animation must be cleared once the dialog
        // is gone.
        waitFor("the dialog's dismissal", () -> !dialog.isAdded());
        assertNull(spinner.getAnimation());
    }

    @Test
    public void buyingAProductNotQueriedFails() {
        // vip_yearly was in no product query, so the launch fails with the localized
        // GP_Billing_Status_Failed text as the reason.
        OpenSDKUnityHelper.launchBilling("vip_yearly", "unqueried");
        String reply = awaitReply("unqueried");
        assertTrue(reply, reply.startsWith("0|{\"productID\":\"vip_yearly\""));
        assertTrue(reply, reply.endsWith("}|" + activity.getString(R.string.GP_Billing_Status_Failed)));
    }

    @Test
    public void confirmedDeliveryLeavesTheUndeliveredList() throws JSONException {
        String orderId = buy("remove_ads", "order").getString("orderId");
        // The bought order stays in the undelivered list until confirmDeliveryOrder is called with
        // its order id.
        OpenSDKUnityHelper.queryUnConfirmDeliveryOrder("undelivered");
        assertTrue(awaitReply("undelivered").contains("\"orderId\":\"" + orderId + "\""));
        OpenSDKUnityHelper.confirmDeliveryOrder(orderId);
        // Confirming delivery is reported as order state 8, and the stored confirm list ends
        // empty.
        assertEquals(orderId, awaitEvent("remove_ads", 8).getString("order_id"));
        OpenSDKUnityHelper.queryUnConfirmDeliveryOrder("delivered");
        assertFalse(awaitReply("delivered").contains(orderId));
        assertTrue(IapPreferences.Companion.getInstance().getConfirmList().isEmpty());
    }

    @Test
    public void restoreVerifiesAndConsumesWhatIsOwed() throws JSONException {
        OpenSDKUnityHelper.queryPurchases(0, "nothing owed");
        // Status 1 with nothing after the separator means no purchase is owed at this point.
        assertEquals("1|", awaitReply("nothing owed"));
        // Paid with no session: the store service refuses to verify, so the purchase stays unconsumed.
        SeaHorseAccountApi account = SeaHorseAccountManager.getInstance(activity);
        account.logout();
        PlayStore.payNextPurchase();
        OpenSDKUnityHelper.launchBilling("gems_550", "refused");
        // The reply ends with the store service's refusal, "not logged in", and the paid purchase
        // is left for the restore below.
        assertTrue(awaitReply("refused").endsWith("}|not logged in"));
        account.login();
        // The login is polled for before restoring.
        waitFor("the login", account::isLoggedIn);
        OpenSDKUnityHelper.queryPurchases(0, "restore");
        // The restored purchase's token leads back to its Play record, which must now be consumed.
        String token = new JSONObject(awaitReply("restore").substring(2)).getString("purchaseToken");
        assertTrue(PlayStore.findByToken(token).consumed);
    }

    @Test
    public void historyListsTheRecords() throws JSONException {
        JSONObject bought = buy("gems_550", "bought");
        OpenSDKUnityHelper.queryHistoryProductId(0, "history");
        JSONArray history = new JSONArray(awaitReply("history").substring(2));
        // The history entry is matched as text, so it must hold these five keys in this order with
        // these values.
        String expected = new JSONObject().put("productID", "gems_550").put("purchaseTime", bought.getLong("purchaseTime"))
                .put("purchaseToken", bought.getString("purchaseToken")).put("quantity", 1).put("type", "inapp").toString();
        assertTrue(history.toString(), history.toString().contains(expected));
    }

    @Test
    public void cpVerifiesALedgerTokenAndRefusesAnUnknownOne() throws JSONException {
        // The subscription has to be queried with type 1 before it can be bought.
        OpenSDKUnityHelper.queryBillingProductList(new String[]{"vip_monthly"}, 1, "subscriptions");
        awaitReply("subscriptions");
        String token = buy("vip_monthly", "subscribed").getString("purchaseToken");
        // Verifies the ledger token as a subscription (type 1). The reply's JSON carries the same
        // token and isAutoRenewing true.
        OpenSDKUnityHelper.cpVerifyPurchaseToken("vip_monthly", token, 1, "cp");
        JSONObject verified = new JSONObject(awaitReply("cp").substring(2));
        assertEquals(token, verified.getString("purchaseToken"));
        assertTrue(verified.getBoolean("isAutoRenewing"));
        OpenSDKUnityHelper.cpVerifyPurchaseToken("vip_monthly", "unknown", 1, "cp unknown");
        // An unknown token fails with the reason "CpPayVerifyInfo = onFailure".
        assertTrue(awaitReply("cp unknown").matches("0\\|\\{.*}\\|CpPayVerifyInfo = onFailure"));
        // The IAP dialog is expected to be gone after the failed verification.
        waitFor("the dialog's dismissal", () -> activity.getFragmentManager().findFragmentByTag("IAP") == null);
    }

    /** A purchase the test pays for: Unity's reply, which must be a success. */
    private static JSONObject buy(String productId, String callId) throws JSONException {
        // Marks this purchase paid and launches it. The reply must have status 1, and the JSON
        // after "1|" is then parsed.
        PlayStore.payNextPurchase();
        OpenSDKUnityHelper.launchBilling(productId, callId);
        String reply = awaitReply(callId);
        assertTrue(reply, reply.startsWith("1|"));
        return new JSONObject(reply.substring(2));
    }

    /** The properties of the product's purchase event with this order_state, once it reaches the event service. */
    private static JSONObject awaitEvent(String productId, int orderState) {
        // A one-element array lets the lambda hand back the properties it inspected. anyMatch
        // stops at the first match, so once waitFor returns, found[0] holds the matching event's
        // properties.
        JSONObject[] found = new JSONObject[1];
        waitFor("purchase event " + orderState + " of " + productId, () -> Backend.EVENTS.stream().anyMatch(e -> {
            found[0] = e.optJSONObject("properties");
            return e.optString("event").equals("purchase_succeeds") && found[0] != null
                    && found[0].optString("product_id").equals(productId) && found[0].optInt("order_state") == orderState;
        }));
        return found[0];
    }
}
