/*
 * Static bridge called from Unity that fronts the SDK's login, attribution, ads, analytics,
 * billing and cloud storage, and sends asynchronous results back through unityCallBack as
 * "identifier|status|payload" strings. Login and attribution go through the OpenSDKListener
 * singleton, ads through OpenSDKAdHelper, and storage through OpenSDKHttpHelper. Billing keeps one
 * listener, registered by initBilling, and routes each kind of result to an identifier held in a
 * static field that the matching query method overwrites, so only the latest caller of each kind
 * is answered. The bundled asset config is read once, cached as text and as a parsed object, and
 * decides the test-server and ad-source choices.
 */
package com.unity3d.player.utils;

import android.content.res.AssetManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.iap.provider.interfaces.IAPListener;
import com.iap.provider.interfaces.ProductInfo;
import com.iap.provider.util.PurchaseState;
import com.iap.provider.util.PurchaseType;
import com.ironsource.mediationsdk.IronSource;
import com.telredex.positive_sdk.core.SeaHorseSdk;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenSDKUnityHelper {

    private static final String TAG = "OpenSDKUnityHelper";

    /**
     * Each identifier starts at "-1", which unityCallBack drops with an error log, so billing
     * results that arrive before a query has set an identifier never reach Unity.
     */
    private static String buyIdentifier = "-1";
    private static String queryIdentifier = "-1";
    private static String queryProductIdIdentifier = "-1";
    private static String queryUnConfirmIdentifier = "-1";
    /**
     * These hold the cached config text and its parsed form. Both are refilled on demand while
     * empty, so a missing or unparsable asset is retried on each call.
     */
    private static String sdkConfig = "";
    private static JSONObject sdkJsonObj;

    public static void unityCallBack(String identifier, String data){
        // identifier must not be null, or equals throws NullPointerException.
        if (identifier.equals("-1")) {
            Log.e(TAG, "The callIdentifier -1 is invalid!");
            return;
        }
        // The message goes to the GameObject named OpenSDKCallback, method SDKCallBack. For
        // example, identifier "7" with data "1|{}" sends the argument "7|1|{}".
        UnityPlayer.UnitySendMessage("OpenSDKCallback", "SDKCallBack", String.format("%s|%s", identifier, data));
    }

    /**
     * Report the login start and forward the login result to Unity
     */
    public static void initOpenSDK(String callIdentifier){
        // Status 0 marks the start of login. The listener below reports 1 or 2 once the result is
        // known, which may happen immediately if login has already finished.
        loginReported(0);
        OpenSDKListener.getInstance().setLoginListener(new OpenSDKListener.LoginListener() {
            @Override
            public void onLoginListener(boolean success, String userData, String errorMsg) {
                if(success){
                    // On success, AppLovin verbose logging is turned on before the success event
                    // is reported and the user data is passed to Unity.
                    AppLovinSdk.getInstance( UnityPlayerApplication.getApplication() ).getSettings().setVerboseLogging( true );
                    loginReported(1);
                    unityCallBack(callIdentifier, "1|" + userData);
                }else{
                    loginReported(2);
                    unityCallBack(callIdentifier, "0||" + errorMsg);
                }
            }
        });
    }

    public static void getAppAttribution(boolean originData, String callIdentifier){
        // The callback may run at once, if attribution arrived earlier, or later from
        // onBuyChannelUpdate; either way Unity receives "1|" plus the data string.
        OpenSDKListener.getInstance().setBuyChannelUpdate(originData, new OpenSDKListener.BuyChannelListener() {
            @Override
            public void onBuyChannelListener(String data) {
                unityCallBack(callIdentifier, "1|" + data);
            }
        });
    }

    private static void loginReported(int status) {
        JSONObject eventsJson = new JSONObject();
        try {
            eventsJson.put("login_status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Reporting in finally sends the event even if put failed, in which case eventsJson is
            // empty.
            SeaHorseSdk.getEventsReportedApi().eventsReported("OpenSdk_Login", eventsJson);
        }
    }

    public static String getOpenSDKConfig(){
        // Only non-empty text counts as cached; after a failed read sdkConfig stays empty and the
        // next call tries the asset again.
        if(sdkConfig != null && !sdkConfig.isEmpty()){
            return sdkConfig;
        }

        AssetManager am = UnityPlayerApplication.getApplication().getAssets();
        String fileName = "Commerce/AndroidSettings.json";
        try {
            InputStream is = am.open(fileName);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            StringBuilder builder = new StringBuilder();
            // Lines are joined without line breaks, which JSON does not need.
            while ((line = br.readLine()) != null){
                builder.append(line);
            }
            br.close();
            sdkConfig = builder.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return sdkConfig;
    }

    public static JSONObject getSDKConfigJsonObject(){
        // An empty parsed object is treated as not cached, so a config of {} or a failed parse is
        // read and parsed again on every call.
        if(sdkJsonObj != null && sdkJsonObj.length() > 0){
            return sdkJsonObj;
        }

        try {
            String config = getOpenSDKConfig();
            // An empty config string makes the constructor throw. The catch turns that into an
            // empty object, so the callers' opt lookups return their defaults.
            sdkJsonObj = new JSONObject(config);
        }catch (JSONException e){
            sdkJsonObj = new JSONObject();
        }

        return sdkJsonObj;
    }

    public static boolean isTestServer(){
        // optBoolean gives false when the key is missing, so the production host is the default.
        return getSDKConfigJsonObject().optBoolean("isTestServer");
    }

    public static String getCustomHost(){
        // Returns an empty string when the key is missing.
        return getSDKConfigJsonObject().optString("customHost");
    }

    /**
     * Pre load ads
     * @param rewardIds reward ad unit ids
     * @param interstitialIds interstitial ad unit ids
     * @param nativeIds native ad unit ids
     */
    public static void preLoadAd(String[] rewardIds, String[] interstitialIds, String[] nativeIds){
        // Null or empty arrays are skipped. Each unit id is preloaded with its own call, passing
        // true and "Pre".
        if(rewardIds != null && rewardIds.length > 0){
            for(String adUnitId: rewardIds){
                OpenSDKAdHelper.getInstance().preloadRewardAd(true, adUnitId,"Pre");
            }
        }
        if(interstitialIds != null && interstitialIds.length > 0){
            for(String adUnitId: interstitialIds){
                OpenSDKAdHelper.getInstance().preloadInterstitialAd(true, adUnitId, "Pre");
            }
        }
        if(nativeIds != null && nativeIds.length > 0){
            for(String adUnitId: nativeIds){
                OpenSDKAdHelper.getInstance().preloadNativeAd(true, adUnitId,"Pre");
            }
        }
    }

    /**
     * Judge if the ad is ready
     */
    public static boolean adIsReady(int adFormat, String adUnitId){
        return OpenSDKAdHelper.getInstance().isReady(adFormat, adUnitId);
    }

    public static void playAd(int adFormat, String adUnitId, String adPlacement, String callIdentifier){
        OpenSDKAdHelper.getInstance().showAd(adFormat, adUnitId, adPlacement, callIdentifier);
    }

    public static void configBannerView(float positionRatioY){
        OpenSDKAdHelper.getInstance().configBannerLayoutParams(positionRatioY);
    }

    public static void setBannerVisibility(boolean isVisible){
        OpenSDKAdHelper.getInstance().setBannerVisibility(isVisible);
    }

    public static void removeBanner(){
        OpenSDKAdHelper.getInstance().removeBanner();
    }

    public static void configNativeView(String adUnitId, float positionRatioY, int adCount, boolean isVertical){
        OpenSDKAdHelper.getInstance().configNativeView(adUnitId, positionRatioY, adCount, isVertical);
    }

    public static void removeNative(String adUnitId){
        OpenSDKAdHelper.getInstance().removeNative(adUnitId);
    }

    public static void showApplovinMediationDebugger(){
        AppLovinSdk.getInstance(UnityPlayerApplication.getApplication()).showMediationDebugger();
    }

    /**
     * Forwards pause and resume to IronSource when it is the ad source
     */
    public static void onApplicationPause(boolean isPaused){
        if(useISAd()){
            if(isPaused)
                IronSource.onPause(UnityPlayer.currentActivity);
            else
                IronSource.onResume(UnityPlayer.currentActivity);
        }
    }

    private static boolean useISAd(){
        JSONObject settingJson = OpenSDKUnityHelper.getSDKConfigJsonObject();
        // Only adSourceType 1 in the config forwards pause and resume to IronSource; a missing key
        // reads as 0 and does nothing.
        int adSourceType = settingJson.optInt("adSourceType");
        return adSourceType == 1;
    }

    public static void addImpressionDataListener(String callIdentifier){
        OpenSDKAdHelper.getInstance().addImpressionListener(callIdentifier);
    }

    /**
     * af上报, 不建议上报payment的买量事件,更不能上报重复了
     * @param eventName
     * @param map
     */
    public static void reportAFEvent(String eventName, String map){
        // map must be a JSON object string. fastjson's JSONObject is a Map, which is the type
        // logEvent takes for event values.
        com.alibaba.fastjson.JSONObject afValue = JSON.parseObject(map);
        AppsFlyerLib.getInstance().logEvent(UnityPlayerApplication.getApplication(), eventName, afValue);
    }

    // 设备Id上报
    public static String getReportDeviceId(){
        return SeaHorseSdk.getEventsReportedApi().getDeviceId();
    }

    /**
     * 常规event上报，参数无法解析时不带参数上报
     * @param eventName
     * @param paramsStr
     */
    public static void reportEvent(String eventName, String paramsStr){
        try{
            // If paramsStr is not a JSON object, the event is still sent, with null parameters.
            JSONObject eventsJson = new JSONObject(paramsStr);
            SeaHorseSdk.getEventsReportedApi().eventsReported(eventName, eventsJson);
        }catch (JSONException e){
            SeaHorseSdk.getEventsReportedApi().eventsReported(eventName, null);
        }
    }

    public static void reportPublicProperty(String paramsStr){
        try{
            // Here and in the three methods below, malformed input is dropped silently and nothing
            // is sent.
            JSONObject params = new JSONObject(paramsStr);
            SeaHorseSdk.setPublicProperty(params);
        }catch (JSONException e){}
    }

    public static void reportDynamicPublicProperty(String paramsStr){
        try{
            JSONObject params = new JSONObject(paramsStr);
            SeaHorseSdk.getEventsReportedApi().setDynamicPublicProperties(params);
        }catch (JSONException e){}
    }

    public static void reportUserProfile(String paramsStr){
        try{
            JSONObject params = new JSONObject(paramsStr);
            SeaHorseSdk.setUserAttributes(params);
        }catch (JSONException e){}
    }

    public static void reportUserProfileOnce(String paramsStr){
        try{
            JSONObject params = new JSONObject(paramsStr);
            SeaHorseSdk.setUserOnceAttributes(params);
        }catch (JSONException e){}
    }

    /**
     *@Description:Initialize billing and set the listener for billing results
     */
    public static void initBilling(){
        SeaHorseSdk.initBilling(UnityPlayer.currentActivity, new IAPListener() {
            @Override
            public void billingState(PurchaseState purchaseState, ProductInfo productInfo) {
                // Results of queryPurchases and launchBilling both arrive here under
                // buyIdentifier. With buyIdentifier "5", PURCHASED sends "5|1|" plus the product
                // JSON, EMPTY or OWNED sends "5|1|", and any other state sends "5|0|json|msg".
                if (purchaseState == PurchaseState.PURCHASED) {
                    //purchased successfully, deliver to buyer
                    unityCallBack(buyIdentifier, "1" + "|" + productInfo.getJsonString());
                } else if (purchaseState==PurchaseState.EMPTY || purchaseState == PurchaseState.OWNED) {
                    //nothing to deliver
                    unityCallBack(buyIdentifier, "1" + "|");
                } else {
                    //purchased failure
                    unityCallBack(buyIdentifier, "0" + "|" + productInfo.getJsonString() + "|" + productInfo.getMsg());
                }
            }

            @Override
            public void billingProductList(JSONArray jsonArray) {
                // Each list result goes to the identifier last stored by its query method:
                // queryBillingProductList, queryHistoryProductId or queryUnConfirmDeliveryOrder.
                unityCallBack(queryIdentifier, "1" + "|" + jsonArray.toString());
            }

            @Override
            public void billingHistory(JSONArray jsonArray) {
                unityCallBack(queryProductIdIdentifier, "1" + "|" + jsonArray.toString());
            }

            @Override
            public void billingUnConfirmList(JSONArray jsonArray) {
                unityCallBack(queryUnConfirmIdentifier, "1" + "|" + jsonArray.toString());
            }
        });
    }

    /**
     * Query current purchases by purchase type
     * @param purchaseType
     * @param callIdentifier
     */
    public static void queryPurchases(int purchaseType, String callIdentifier){
        buyIdentifier = callIdentifier;
        // purchaseType indexes PurchaseType.values() in declaration order, so a value outside that
        // range throws ArrayIndexOutOfBoundsException. The result comes back through billingState
        // of the listener registered in initBilling.
        SeaHorseSdk.queryPurchases(PurchaseType.values()[purchaseType]);
    }

    /**
     *Query product list
     * @param productIds The list of product ids
     */
    public static void queryBillingProductList(String[] productIds, int purchaseType, String callIdentifier){
        queryIdentifier = callIdentifier;
        // A null productIds array throws NullPointerException in Arrays.asList before any query is
        // made.
        SeaHorseSdk.queryBillingProductList(Arrays.asList(productIds), PurchaseType.values()[purchaseType]);
    }

    /**
     *Launch billing
     * @param productId Product id
     * @return The result of SeaHorseSdk.launchBilling
     */
    public static String launchBilling(String productId, String callIdentifier){
        // This overwrites buyIdentifier, so a pending queryPurchases result that arrives
        // afterwards is reported under this call's identifier.
        buyIdentifier = callIdentifier;
        return SeaHorseSdk.launchBilling(UnityPlayer.currentActivity, productId);
    }

    /**
     * cp verify purchase token
     * @param purchaseToken
     * @param purchaseType
     * @param callIdentifier
     */
    public static void cpVerifyPurchaseToken(String orderId, String purchaseToken, int purchaseType, String callIdentifier){
        // Uses its own listener with this call's identifier captured, so it leaves the shared
        // identifiers untouched. Only billingState reports: PURCHASED as "1|json" and every other
        // state as "0|json|msg".
        SeaHorseSdk.cpVerifyPurchaseToken(UnityPlayer.currentActivity, orderId, purchaseToken, PurchaseType.values()[purchaseType], new IAPListener() {
            @Override
            public void billingState(PurchaseState purchaseState, ProductInfo productInfo) {
                if (purchaseState == PurchaseState.PURCHASED) {
                    //purchased successfully, deliver to buyer
                    unityCallBack(callIdentifier, "1" + "|" + productInfo.getJsonString());
                } else {
                    //purchased failure
                    unityCallBack(callIdentifier, "0" + "|" + productInfo.getJsonString() + "|" + productInfo.getMsg());
                }
            }

            @Override
            public void billingProductList(JSONArray jsonArray) {

            }

            @Override
            public void billingHistory(JSONArray jsonArray) {

            }

            @Override
            public void billingUnConfirmList(JSONArray jsonArray) {

            }
        });
    }

    /**
     *@Description:Query history purchase
     */
    public static void queryHistoryProductId(int purchaseType, String callIdentifier){
        queryProductIdIdentifier = callIdentifier;
        SeaHorseSdk.queryPurchaseHistory(PurchaseType.values()[purchaseType]);
    }

    public static void queryUnConfirmDeliveryOrder(String callIdentifier){
        queryUnConfirmIdentifier = callIdentifier;
        SeaHorseSdk.queryUnConfirmBillingOrderList();
    }

    public static void confirmDeliveryOrder(String orderId){
        // No result is passed back to Unity for this call.
        SeaHorseSdk.confirmBillingOrder(orderId);
    }

    public static void getRestoreData(String dataKey, String callIdentifier){
        // Both storage calls answer under callIdentifier in OpenSDKHttpHelper's "1|data" or
        // "0||msg" format.
        OpenSDKHttpHelper.getData(dataKey, callIdentifier);
    }

    public static void saveRestoreData(String dataKey, String dataJson, String callIdentifier){
        OpenSDKHttpHelper.setData(dataKey, dataJson, callIdentifier);
    }

}
