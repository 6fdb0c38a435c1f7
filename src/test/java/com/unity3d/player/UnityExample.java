package com.unity3d.player;

import backend.Backend;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.utils.OpenSDKUnityHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start, under Robolectric as the Android host: the backend stand-in comes up, the host
 * starts UnityPlayerActivity (and so creates UnityPlayerApplication, which starts the SDK), then this
 * class calls OpenSDKUnityHelper as Unity's C# code would. Every UnitySendMessage line is printed.
 * Run: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
        // An ad network's postback for this device, forwarded to Firebase Analytics when callbackFlag is on.
        Backend.callbackFlag = true;
        Backend.postback("", "af_purchase", "4.99");
    }

    @Test
    public void playUnitysPart() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        OpenSDKUnityHelper.initOpenSDK("login");
        OpenSDKUnityHelper.getAppAttribution(false, "attribution");
        Host.awaitReply("login");
        Host.awaitReply("attribution");

        // Events, cloud save and the attribution callback's events.
        OpenSDKUnityHelper.reportPublicProperty("{\"channel\":\"google\"}");
        OpenSDKUnityHelper.reportDynamicPublicProperty("{\"level\":2}");
        OpenSDKUnityHelper.reportEvent("stage_clear", "{\"level\":3}");
        OpenSDKUnityHelper.reportUserProfile("{\"name\":\"Ann\"}");
        OpenSDKUnityHelper.reportUserProfileOnce("{\"first_level\":1}");
        System.out.println("getReportDeviceId: \"" + OpenSDKUnityHelper.getReportDeviceId() + "\"");
        OpenSDKUnityHelper.saveRestoreData("progress", "{\"level\":3}", "save");
        Host.awaitReply("save");
        OpenSDKUnityHelper.getRestoreData("progress", "load");
        Host.awaitReply("load");
        Host.waitFor("the callback event", () -> !FirebaseAnalytics.LOGGED.isEmpty());
        System.out.println("FirebaseAnalytics.LOGGED: " + FirebaseAnalytics.LOGGED);

        // Billing: nothing is paid here, so the purchase comes back canceled.
        OpenSDKUnityHelper.initBilling();
        OpenSDKUnityHelper.queryBillingProductList(new String[]{"gems_100", "gems_550"}, 0, "products");
        Host.awaitReply("products");
        OpenSDKUnityHelper.launchBilling("gems_100", "buy");
        Host.awaitReply("buy");
        OpenSDKUnityHelper.queryPurchases(0, "restore");
        OpenSDKUnityHelper.queryHistoryProductId(0, "history");
        OpenSDKUnityHelper.queryUnConfirmDeliveryOrder("undelivered");
        Host.awaitReply("restore");
        Host.awaitReply("history");
        Host.awaitReply("undelivered");

        // Ads: impressions reported, a rewarded video preloaded then played, a banner at the top.
        OpenSDKUnityHelper.addImpressionDataListener("impression");
        OpenSDKUnityHelper.preLoadAd(new String[]{"rewarded"}, null, null);
        Host.waitFor("the rewarded ad", () -> OpenSDKUnityHelper.adIsReady(32, "rewarded"));
        OpenSDKUnityHelper.playAd(32, "rewarded", "level_end", "reward");
        OpenSDKUnityHelper.configBannerView(0);
        OpenSDKUnityHelper.playAd(2, "banner", "home", "banner");
        Host.waitFor("the ads", () -> UnityPlayer.MESSAGES.toString().contains("reward|OnAdClosed")
                && UnityPlayer.MESSAGES.toString().contains("banner|OnAdShowed"));
    }
}
