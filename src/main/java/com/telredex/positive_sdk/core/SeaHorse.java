/*
 * Declares the contract that SeaHorseSdk forwards to: event reporting and its switches, Firebase
 * analytics, login and remote config, ad loading, share invites, HTTPS requests, in-app billing,
 * and app and SDK identifiers. SeaHorseSdk gets one implementation from SeaHorseFactory.create and
 * calls initSdk on it. It then routes each of its static calls to the matching method here.
 */
package com.telredex.positive_sdk.core;

import android.app.Activity;
import android.app.Application;

import com.ad.provider.core.AdLoadProvider;
import com.ad.provider.core.AdSourceType;
import com.iap.provider.interfaces.IAPListener;
import com.iap.provider.util.PurchaseType;
import com.mini.news_firebase.IFirebaseHelper;
import com.mini.news_firebase.analytics.IFirebaseAnalytics;
import com.mini.news_firebase.login.IFirebaseLogin;
import com.mini.news_firebase.remoteconfig.IFirebaseRemoteConfig;
import com.telredex.positive_sdk.core.listener.SeaHorseListener;
import com.telredex.positive_sdk.module.share.ShareInviteNet;
import com.telredex.positive_sdk.module.support.https.HttpsRequestListener;
import com.telredex.statistics.EventReport;
import com.telredex.statistics.EventType;

import java.util.List;

import org.json.JSONObject;

public interface SeaHorse {

    /**
     * SeaHorseSdk exposes this under two names, canReportEvent and isEnableEventReporting.
     */
    boolean isEnableEventReporting();

    EventType getEventType();

    boolean isFirebaseAnalyticsEnabled();

    boolean isFirebaseRemoteConfigEnabled();

    boolean isFirebaseAuthEnabled();

    EventReport getEventsReportedApi();

    void initEventReportedSDK();

    AdLoadProvider getSeaHorseAd();

    AdSourceType getConfigAdSourceType();

    ShareInviteNet getAfShareInviteApi();

    /**
     * properties can be null when the event comes through the one-argument
     * SeaHorseSdk.eventsReport.
     */
    void eventsReported(String eventsName, JSONObject properties);

    Application getApplication();

    long getSeaHorseUserId();

    SeaHorseParams getSeaHorseParams();

    Activity getTopActivity();

    String getShushuAppId();

    boolean enableShuShuAutoTrackCrash();

    SeaHorseListener getSeaHorseListener();

    IFirebaseAnalytics getFirebaseAnalyticsApi();

    /**
     * SeaHorseSdk reads the analytics API, the login API and the user type through this helper.
     */
    IFirebaseHelper getFirebaseHelper();

    String getDistinctId();

    IFirebaseLogin getFirebaseLogin();

    IFirebaseRemoteConfig getRemoteConfig();

    void setUserAttributes(JSONObject properties);

    void setUserOnceAttributes(JSONObject properties);

    void setPublicProperty(JSONObject properties);

    void launchHttps(String url, JSONObject body, boolean isWholebodyEncryption, HttpsRequestListener httpsRequestListener);

    void initBilling(Activity activity, IAPListener iapListener);

    void queryBillingProductList(List<String> productIdList, PurchaseType productIdType);

    /**
     * Its String result is handed back unchanged by SeaHorseSdk.launchBilling.
     */
    String launchBilling(Activity activity, String productId);

    void confirmBillingOrder(String purchaseToken);

    void queryUnConfirmBillingOrderList();

    void queryPurchases(PurchaseType productType);

    void queryPurchaseHistory(PurchaseType productType);

    void cpVerifyPurchaseToken(Activity currentActivity, String productId, String purchaseToken, PurchaseType productIdType, IAPListener iapListener);

    String getPrdId();

    String getChannel();


    int getNetMode();

    int getAppPversionCode();

    int getSDKVersionCode();

    String getSDKVersionName();

    boolean isDebug();

    String getAfKey();

    String getAfData();

    String getInviteCode();

    /**
     * Called by SeaHorseSdk.initSdk right after the factory creates the implementation, and only
     * in the app's main process.
     */
    void initSdk();

}
