/*
 * Robolectric tests that call OpenSDKUnityHelper's static entry points the way Unity does and
 * check the outcome outside the helper: the replies for each call id through Ads.replies, the
 * events the backend received in Backend.EVENTS, and the state that IronSource, AppsFlyerLib and
 * AppLovinSdk keep.
 */
package com.ad.provider;

import static com.ad.provider.Ads.replies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.appsflyer.AppsFlyerLib;
import com.applovin.sdk.AppLovinSdk;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.player.Host;
import com.unity3d.player.UnityPlayerActivity;
import com.unity3d.player.utils.OpenSDKUnityHelper;

import backend.Backend;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What the ad bridge does besides loading and showing: the no-network failure, pause and
 * resume, AppsFlyer events and AppLovin's mediation debugger. Only the first test uses the ad
 * helper, which keeps the activity it was built with (its network is the one turned off).
 */
@RunWith(RobolectricTestRunner.class)
public class AdBridgeTest {

    /**
     * Runs once, before any test in the class, so the backend can receive what the helper reports
     * and Backend.EVENTS can be searched.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void showWithoutNetworkFailsAndIsReported() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Clears the active network on this activity's connectivity service, so the helper sees no
        // network when the play below runs.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OpenSDKUnityHelper.playAd(32, "rv", "level", "offline");
        assertEquals(List.of("OnAdLoadFailed"), replies("offline"));
        // The failed request's report is polled for rather than asserted at once. Only an
        // http_request_failed event whose properties carry network_type NONE counts.
        Host.waitFor("http_request_failed", () -> Backend.EVENTS.stream().anyMatch(event ->
                event.optString("event").equals("http_request_failed")
                        && event.optJSONObject("properties").optString("network_type").equals("NONE")));
    }

    @Test
    public void pauseReachesIronSourceAndAppsFlyerGetsEvents() throws Exception {
        OpenSDKUnityHelper.onApplicationPause(true);
        assertTrue(IronSource.isPaused());
        OpenSDKUnityHelper.onApplicationPause(false);
        assertFalse(IronSource.isPaused());

        // The values arrive as a JSON string and must appear in the logged map with their JSON
        // types kept: af_level as the number 3 and af_score as the string "120".
        OpenSDKUnityHelper.reportAFEvent("af_level_achieved", "{\"af_level\":3,\"af_score\":\"120\"}");
        // Only the newest logged entry is checked.
        Map.Entry<String, Map<String, Object>> logged = AppsFlyerLib.LOGGED.get(AppsFlyerLib.LOGGED.size() - 1);
        assertEquals("af_level_achieved", logged.getKey());
        assertEquals(Map.of("af_level", 3, "af_score", "120"), logged.getValue());

        OpenSDKUnityHelper.showApplovinMediationDebugger();
        assertTrue(AppLovinSdk.getInstance(null).isMediationDebuggerShown());
    }
}
