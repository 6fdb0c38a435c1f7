/*
 * Static entry point to the SDK. initSdk stores the Application and, in the app's main process
 * alone, builds a SeaHorse through SeaHorseFactory and runs its initSdk. Every other method passes
 * its call straight to that instance through getSeaHorse, which throws a NullPointerException
 * while no instance exists, so initSdk must come first. A few calls reach through the instance's
 * Firebase helper, and the one-argument eventsReport fills in null properties.
 */
package com.telredex.positive_sdk.core;

import android.app.Activity;
import android.app.Application;

import com.ad.provider.core.AdLoadProvider;
import com.ad.provider.core.AdSourceType;
import com.iap.provider.interfaces.IAPListener;
import com.iap.provider.util.PurchaseType;
import com.mini.news_firebase.analytics.IFirebaseAnalytics;
import com.mini.news_firebase.login.IFirebaseLogin;
import com.telredex.positive_sdk.R;
import com.telredex.positive_sdk.core.listener.SeaHorseListener;
import com.telredex.positive_sdk.module.share.ShareInviteNet;
import com.telredex.positive_sdk.module.support.https.HttpsRequestListener;
import com.telredex.statistics.EventReport;
import com.telredex.statistics.EventType;
import com.telredex.utils.UtilsApi;

import java.util.List;

import org.json.JSONObject;

public class SeaHorseSdk {

    /**
     * Set only by initSdk and only in the main process. In other processes it stays null, so every
     * accessor there throws.
     */
    private static SeaHorse seaHorse;

    /**
     * Stored before the process check, so even a process that skips setup gets the localized
     * message in the error thrown by getSeaHorse.
     */
    private static Application application;

    /**
     * Shared guard for all accessors. Before any initSdk call both fields are null and the
     * exception has a null message. After initSdk in a secondary process, application is set and
     * the message comes from the SeaHorseSdk_Please_Init string resource.
     */
    private static SeaHorse getSeaHorse() {
        if(seaHorse == null) {

            throw new NullPointerException(application == null ? null : application.getString(R.string.SeaHorseSdk_Please_Init));
        }
        return seaHorse;
    }

    /**
     * 初始化
     * @param app Application
     * @param params SeaHorseParams
     */
    public static void initSdk(Application app, SeaHorseParams params) {
        application = app;
        // 只在主进程中初始化
        if (!app.getPackageName().equals(UtilsApi.INSTANCE.getCurProcessName(app))) return;
        // Reached only when the current process name equals the package name. A process declared
        // with a colon suffix returns before this, leaving seaHorse null. A second call in the
        // main process replaces the earlier instance.
        seaHorse = SeaHorseFactory.create(app,params);
        // seaHorse is assigned before initSdk runs, so calls made back into this class during that
        // initialization find the instance instead of throwing.
        seaHorse.initSdk();
    }

    public static boolean isDebug() {
        return SeaHorseSdk.getSeaHorse().isDebug();
    }


    public static int getAppVersionCode() {
        return SeaHorseSdk.getSeaHorse().getAppPversionCode();
    }

    public static int getSDKVersionCode() {
        return SeaHorseSdk.getSeaHorse().getSDKVersionCode();
    }

    public static String getSDKVersionName() {
        return SeaHorseSdk.getSeaHorse().getSDKVersionName();
    }

    public static String getAfKey() {
        return SeaHorseSdk.getSeaHorse().getAfKey();
    }

    public static String getAfJsonData() {
        return SeaHorseSdk.getSeaHorse().getAfData();
    }


    public static int getNetMode() {
        return SeaHorseSdk.getSeaHorse().getNetMode();
    }

    public static String getChannel() {
        return SeaHorseSdk.getSeaHorse().getChannel();
    }

    public static String getPrdId() {
        return SeaHorseSdk.getSeaHorse().getPrdId();
    }

    /**
     * 判断是否可以上报数据
     */
    public static boolean canReportEvent() {
        // Gives the same result as isEnableEventReporting below; both forward to one instance
        // method.
        return SeaHorseSdk.getSeaHorse().isEnableEventReporting();
    }


    public static EventType getEventType() {
        return SeaHorseSdk.getSeaHorse().getEventType();
    }

    public static EventReport getEventsReportedApi() {
        return SeaHorseSdk.getSeaHorse().getEventsReportedApi();
    }

    public static AdLoadProvider getSeaHorseAd() {
        return SeaHorseSdk.getSeaHorse().getSeaHorseAd();
    }

    public static AdSourceType getConfigAdSourceType() {
        return SeaHorseSdk.getSeaHorse().getConfigAdSourceType();
    }

    public static ShareInviteNet getAfShareInviteApi() {
        return SeaHorseSdk.getSeaHorse().getAfShareInviteApi();
    }

    public static void eventsReport(String eventsName) {
        // Forwards with null properties, so the instance receives only the event name.
        eventsReport(eventsName, null);
    }

    public static void eventsReport(String eventsName, JSONObject properties) {
        SeaHorseSdk.getSeaHorse().eventsReported(eventsName, properties);
    }

    public static Application getApplication() {
        // Returns the instance's Application, not the static field, so this throws before
        // initialization even when application has been stored.
        return SeaHorseSdk.getSeaHorse().getApplication();
    }


   public static long getSeahorseUserId() {
        return SeaHorseSdk.getSeaHorse().getSeaHorseUserId();
   }

    public static SeaHorseParams getSeaHorseParams() {
        return SeaHorseSdk.getSeaHorse().getSeaHorseParams();
    }

    public static Activity getTopActivity() {
        return SeaHorseSdk.getSeaHorse().getTopActivity();
    }

    public static String getShushuAppId() {
        return SeaHorseSdk.getSeaHorse().getShushuAppId();
    }

    public static boolean enableShuShuAutoTrackCrash() {
        return SeaHorseSdk.getSeaHorse().enableShuShuAutoTrackCrash();
    }

    public static SeaHorseListener getSeaHorseListener() {
        return SeaHorseSdk.getSeaHorse().getSeaHorseListener();
    }

    public static IFirebaseAnalytics getFirebaseAnalytics() {
        // Goes through getFirebaseHelper rather than the instance's own getFirebaseAnalyticsApi.
        return SeaHorseSdk.getSeaHorse().getFirebaseHelper().getFirebaseAnalyticsApi();
    }

    public static String getDistinctId() {
        return SeaHorseSdk.getSeaHorse().getDistinctId();
    }

    public static IFirebaseLogin getFirebaseLogin() {
        return SeaHorseSdk.getSeaHorse().getFirebaseHelper().getFirebaseAuthApi();
    }


    public static boolean isFirebaseRemoteConfigEnabled() {
        return SeaHorseSdk.getSeaHorse().isFirebaseRemoteConfigEnabled();
    }

    public static boolean isFirebaseAnalyticsEnabled(){
        return SeaHorseSdk.getSeaHorse().isFirebaseAnalyticsEnabled();
    }

    public static boolean isEnableEventReporting() {
        return SeaHorseSdk.getSeaHorse().isEnableEventReporting();
    }

    public static boolean isFirebaseAuthEnabled() {
        return SeaHorseSdk.getSeaHorse().isFirebaseAuthEnabled();
    }

    public static String getUserType() {
        return SeaHorseSdk.getSeaHorse().getFirebaseHelper().getUserType();
    }


    public static void setUserAttributes(JSONObject properties) {
        SeaHorseSdk.getSeaHorse().setUserAttributes(properties);

    }

    public static void setUserOnceAttributes(JSONObject properties) {
        SeaHorseSdk.getSeaHorse().setUserOnceAttributes(properties);
    }

    public static void setPublicProperty(JSONObject properties) {
        SeaHorseSdk.getSeaHorse().setPublicProperty(properties);
    }

    public static void launchHttps(String url, JSONObject body, boolean isWholebodyEncryption,HttpsRequestListener httpsRequestListener) {
        // The encryption flag and listener are passed through untouched, and the request itself is
        // left to the instance.
        SeaHorseSdk.getSeaHorse().launchHttps(url,body,isWholebodyEncryption,httpsRequestListener);
    }


    /**
     * 启动计费模块
     * @param iapListener iapListener
     */
    public static void initBilling(Activity activity,IAPListener iapListener) {
        // Takes the given Activity and listener. The other billing calls below go straight to the
        // instance without checking here whether this has been called.
        SeaHorseSdk.getSeaHorse().initBilling(activity,iapListener);
    }

    public static void queryBillingProductList(List<String> productIdList,PurchaseType productIdType) {
        SeaHorseSdk.getSeaHorse().queryBillingProductList(productIdList, productIdType);
    }

    public static String launchBilling(Activity activity, String productId) {
        // Returns whatever String the instance produces, unchanged.
        return SeaHorseSdk.getSeaHorse().launchBilling(activity,productId);
    }

    public static void confirmBillingOrder(String purchaseToken) {
        SeaHorseSdk.getSeaHorse().confirmBillingOrder(purchaseToken);
    }

    public static void queryUnConfirmBillingOrderList() {
        SeaHorseSdk.getSeaHorse().queryUnConfirmBillingOrderList();
    }

    public static void queryPurchases(PurchaseType productIdType) {
        SeaHorseSdk.getSeaHorse().queryPurchases(productIdType);
    }

    public static void queryPurchaseHistory(PurchaseType productIdType) {
        SeaHorseSdk.getSeaHorse().queryPurchaseHistory(productIdType);
    }

    public static void cpVerifyPurchaseToken(Activity currentActivity, String productId, String purchaseToken, PurchaseType productIdType, IAPListener iapListener) {
        SeaHorseSdk.getSeaHorse().cpVerifyPurchaseToken(currentActivity, productId, purchaseToken,productIdType,iapListener);
    }


    public static String getInviteCode() {
        return SeaHorseSdk.getSeaHorse().getInviteCode();
    }
}
