/*
 * Implements SeaHorse by joining the settings object to process-wide helpers. initSdk fills
 * EssentialInfo, starts event reporting when it is enabled, registers the activity tracker, and
 * starts account tracking and the attribution check. Event, tracking and top-activity results
 * depend on that call having run. Most getters pass a setting straight through. Event calls go to
 * EventReportSdk and billing calls go to the IAP instance. The ad provider, invite API and
 * Firebase helper are created with this object and handed out as they are.
 */
package com.telredex.positive_sdk.core;

import android.app.Activity;
import android.app.Application;

import com.ad.provider.core.AdLoadProvider;
import com.ad.provider.core.AdSourceType;
import com.iap.provider.AbstractIAP;
import com.iap.provider.interfaces.IAP;
import com.iap.provider.interfaces.IAPListener;
import com.iap.provider.util.PurchaseType;
import com.mini.news_firebase.FirebaseHelper;
import com.mini.news_firebase.IFirebaseHelper;
import com.mini.news_firebase.analytics.IFirebaseAnalytics;
import com.mini.news_firebase.login.IFirebaseLogin;
import com.mini.news_firebase.remoteconfig.IFirebaseRemoteConfig;
import com.obraren.overseas.ActivityTracker;
import com.obraren.overseas.SeaHorseAccountManager;
import com.obraren.overseas.TaiChiEventManager;
import com.telredex.appflyer.AppFlyerApi;
import com.telredex.network.NetRequest;
import com.telredex.network.NetSever;
import com.telredex.positive_sdk.core.listener.SeaHorseListener;
import com.telredex.positive_sdk.module.share.ShareInviteNet;
import com.telredex.positive_sdk.module.support.https.HttpsRequestListener;
import com.telredex.statistics.EventReport;
import com.telredex.statistics.EventReportSdk;
import com.telredex.statistics.EventType;
import com.telredex.utils.UtilsApi;
import com.telredex.utils.sdkinfo.EssentialInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * The SDK: joins the settings to the account, attribution, event, billing and ad parts.
 */
public class SeaHorseImpl implements SeaHorse {
    /** The SDK's own version, the build's (pom.xml). */
    private static final int SDK_VERSION_CODE = 1;
    private static final String SDK_VERSION_NAME = "1.0.0";

    private final Application app;
    private final SeaHorseParams params;
    /**
     * Registered as activity lifecycle callbacks in initSdk, so it only observes lifecycle events
     * that come after that call. getTopActivity reads from it.
     */
    private final ActivityTracker activityTracker = new ActivityTracker();
    private final AdLoadProvider adLoadProvider = new AdLoadProvider();
    private final ShareInviteNet shareInviteNet = new ShareInviteNet();
    private final IFirebaseRemoteConfig remoteConfig = new IFirebaseRemoteConfig() { };
    private final IFirebaseHelper firebaseHelper;

    SeaHorseImpl(Application app, SeaHorseParams params) {
        this.app = app;
        this.params = params;
        // Built from the application once, so the Firebase analytics and login objects handed out
        // later all come from this one helper.
        firebaseHelper = new FirebaseHelper(app);
    }

    @Override
    public void initSdk() {
        // EssentialInfo is filled before event reporting starts because the app start event's send
        // reads EssentialInfo.application for the device id. That lateinit property throws if it
        // is read while unset.
        EssentialInfo info = EssentialInfo.INSTANCE;
        info.setApplication(app);
        // EssentialInfo.prdId cannot hold null, so a missing product id is stored as an empty
        // string.
        info.setPrdId(params.getPrdid() == null ? "" : params.getPrdid());
        info.setNetMode(params.getNetMode());
        info.setGoogleId(UtilsApi.INSTANCE.getAndroidId(app));
        info.setCustomHost(params.getCustomHost());
        info.setHttpDns(params.getHttpDns());
        initEventReportedSDK();
        app.registerActivityLifecycleCallbacks(activityTracker);
        SeaHorseAccountManager.getInstance(app).initTracking();
        TaiChiEventManager.getInstance(app).startAttributionCheck();
    }

    @Override
    public void initEventReportedSDK() {
        // With reporting off, EventReportSdk is never initialised. Its send then silently drops
        // every later event and user attribute call, including those such as setUserAttributes
        // that do not check this flag.
        if (!isEnableEventReporting()) return;
        EventReportSdk.INSTANCE.init(app, params.getShushuAppId());
        // Public properties are set before the app start event so that the event already carries
        // them. For example, with publicProperty {channel: x}, ta_app_start is sent with channel
        // x.
        setPublicProperty(params.getPublicProperty());
        getEventsReportedApi().enableAutoTrackAppStart(true);
    }

    @Override
    public boolean isEnableEventReporting() {
        return params.getEnableEventReporting();
    }

    @Override
    public EventType getEventType() {
        return params.getEventType();
    }

    @Override
    public boolean isFirebaseAnalyticsEnabled() {
        return params.getEnableFirebaseAnalytics();
    }

    @Override
    public boolean isFirebaseRemoteConfigEnabled() {
        return params.getEnableFirebaseRemoteConfig();
    }

    @Override
    public boolean isFirebaseAuthEnabled() {
        return params.getEnableFirebaseAuth();
    }

    @Override
    public EventReport getEventsReportedApi() {
        return EventReportSdk.INSTANCE.getEventsReported();
    }

    @Override
    public AdLoadProvider getSeaHorseAd() {
        // Returns the provider created with this object, the same instance on every call.
        return adLoadProvider;
    }

    @Override
    public AdSourceType getConfigAdSourceType() {
        return params.getAdSourceType();
    }

    @Override
    public ShareInviteNet getAfShareInviteApi() {
        return shareInviteNet;
    }

    @Override
    public void eventsReported(String eventsName, JSONObject properties) {
        if (isEnableEventReporting()) {
            getEventsReportedApi().eventsReported(eventsName, properties);
        }
    }

    @Override
    public Application getApplication() {
        return app;
    }

    @Override
    public long getSeaHorseUserId() {
        return SeaHorseAccountManager.getInstance(app).getSeaHorseUserId();
    }

    @Override
    public SeaHorseParams getSeaHorseParams() {
        return params;
    }

    @Override
    public Activity getTopActivity() {
        return activityTracker.getCurrentActivity();
    }

    @Override
    public String getShushuAppId() {
        return params.getShushuAppId();
    }

    @Override
    public boolean enableShuShuAutoTrackCrash() {
        return params.getEnableShuShuAutoTrackCrash();
    }

    @Override
    public SeaHorseListener getSeaHorseListener() {
        return params.getSeaHorseListener();
    }

    @Override
    public IFirebaseAnalytics getFirebaseAnalyticsApi() {
        return firebaseHelper.getFirebaseAnalyticsApi();
    }

    @Override
    public IFirebaseHelper getFirebaseHelper() {
        return firebaseHelper;
    }

    @Override
    public String getDistinctId() {
        // Returns the distinct id that EventReportSdk loaded or created in its init. Before that
        // init it has not been read from storage.
        return getEventsReportedApi().getDistinctId();
    }

    @Override
    public IFirebaseLogin getFirebaseLogin() {
        return firebaseHelper.getFirebaseAuthApi();
    }

    @Override
    public IFirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    @Override
    public void setUserAttributes(JSONObject properties) {
        getEventsReportedApi().setUserAttributes(properties);
    }

    @Override
    public void setUserOnceAttributes(JSONObject properties) {
        getEventsReportedApi().setUserOnceAttributes(properties);
    }

    @Override
    public void setPublicProperty(JSONObject properties) {
        getEventsReportedApi().setPublicProperty(properties);
    }

    @Override
    public void launchHttps(String url, JSONObject body, boolean isWholebodyEncryption, HttpsRequestListener httpsRequestListener) {
        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder();
        builder.setUrl(url).setRequestData(body);
        // The method references bind httpsRequestListener at this point, so a null listener throws
        // NullPointerException here before any request. Success and failure each reach one
        // listener method.
        builder.setSuccess(httpsRequestListener::requestSuccess).setFail(httpsRequestListener::requestFailure);
        // A new anonymous NetSever subclass is created for each call, and isWholebodyEncryption is
        // passed through to its request.
        new NetSever(app) {
            @Override
            protected String getFunName() {
                return "";
            }
        }.request(builder, isWholebodyEncryption);
    }

    private IAP iap() {
        // The IAP instance is looked up on every call rather than stored, so each billing method
        // goes to whatever getInstance returns at that moment.
        return AbstractIAP.Companion.getInstance();
    }

    @Override
    public void initBilling(Activity activity, IAPListener iapListener) {
        // The listener is set before initBilling so that results raised during initialisation can
        // reach it.
        iap().setIAPListener(iapListener);
        iap().initBilling(activity);
    }

    @Override
    public void queryBillingProductList(List<String> productIdList, PurchaseType productIdType) {
        iap().queryBillingProductList(productIdList, productIdType);
    }

    @Override
    public String launchBilling(Activity activity, String productId) {
        return iap().launchBilling(activity, productId);
    }

    @Override
    public void confirmBillingOrder(String purchaseToken) {
        iap().confirmDelivery(purchaseToken);
    }

    @Override
    public void queryUnConfirmBillingOrderList() {
        iap().queryUnDelivery();
    }

    @Override
    public void queryPurchases(PurchaseType productType) {
        iap().queryPurchases(productType);
    }

    @Override
    public void queryPurchaseHistory(PurchaseType productType) {
        iap().queryPurchaseHistory(productType);
    }

    @Override
    public void cpVerifyPurchaseToken(Activity currentActivity, String productId, String purchaseToken, PurchaseType productIdType, IAPListener iapListener) {
        iap().cpVerifyPurchaseToken(currentActivity, productId, purchaseToken, productIdType, iapListener);
    }

    @Override
    public String getPrdId() {
        // Returns the setting unchanged, so it can be null where EssentialInfo.prdId cannot.
        return params.getPrdid();
    }

    @Override
    public String getChannel() {
        return params.getChannel();
    }

    @Override
    public int getNetMode() {
        return params.getNetMode();
    }

    @Override
    public int getAppPversionCode() {
        return params.getAppPversionCode();
    }

    @Override
    public int getSDKVersionCode() {
        return SDK_VERSION_CODE;
    }

    @Override
    public String getSDKVersionName() {
        return SDK_VERSION_NAME;
    }

    @Override
    public boolean isDebug() {
        return params.isDebug();
    }

    @Override
    public String getAfKey() {
        return params.getAfKey();
    }

    @Override
    public String getAfData() {
        // Read from AppFlyerApi on each call rather than from params, so it reflects the
        // attribution data that object holds now.
        return AppFlyerApi.INSTANCE.getAppFlyerData();
    }

    @Override
    public String getInviteCode() {
        // Comes from the account manager for this application, not from params.
        return SeaHorseAccountManager.getInstance(app).getInviteCode();
    }
}
