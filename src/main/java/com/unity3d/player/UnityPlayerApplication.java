/*
 * Keeps the Application in a static field for code that has no Context, then builds SeaHorseParams
 * from the settings object and starts the SDK in onCreate. Missing settings fall back to the
 * optBoolean and optString defaults: false, empty strings, and event reporting left on.
 */
package com.unity3d.player;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ad.provider.core.AdSourceType;
import com.telredex.positive_sdk.core.SeaHorseParams;
import com.telredex.positive_sdk.core.SeaHorseSdk;
import com.telredex.statistics.EventType;
import com.unity3d.player.utils.OpenSDKListener;
import com.unity3d.player.utils.OpenSDKUnityHelper;

import org.json.JSONObject;

/**
 * The game's Application: starts the SDK from assets/Commerce/AndroidSettings.json.
 */
public class UnityPlayerApplication extends Application {

    private static Application application;

    public static Application getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        JSONObject settings = OpenSDKUnityHelper.getSDKConfigJsonObject();
        // netMode becomes 0 when OpenSDKUnityHelper reports the test server and 1 otherwise,
        // matching EssentialInfo's rule that 0 selects the test servers. The ad source and event
        // type are fixed here rather than read from settings.
        SeaHorseParams.Builder builder = new SeaHorseParams.Builder()
                .isDebug(settings.optBoolean("isDebug"))
                .netMode(OpenSDKUnityHelper.isTestServer() ? 0 : 1)
                .prdid(settings.optString("prdId"))
                .channel(settings.optString("channel"))
                .afKey(settings.optString("afKey"))
                .shushuAppId(settings.optString("shushuAppId"))
                // Banners always come from MAX (AdLoadProvider); the setting names IronSource's full-screen ads.
                .adSourceType(AdSourceType.APPLOVIN_MAX)
                .enableEventReporting(settings.optBoolean("enableEventReporting", true))
                .eventType(EventType.SHUSHU)
                .seaHorseListener(OpenSDKListener.getInstance());
        builder.setCustomHost(OpenSDKUnityHelper.getCustomHost());
        builder.setHttpDns(settings.optString("httpDns"));
        // A failed lookup is only logged. The version code then keeps the builder's own default,
        // and the SDK still starts.
        try {
            builder.setAppPversionCode(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("UnityPlayerApplication", "no package info", e);
        }
        SeaHorseSdk.initSdk(this, builder.build());
    }
}
