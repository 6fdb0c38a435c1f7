/*
 * Covers the full-screen formats through OpenSDKUnityHelper. preloadAndPlay checks that a
 * preloaded unit plays without a load reply, while a unit that was never preloaded is loaded on
 * demand. The last test registers an impression listener and decodes the payload sent to it.
 */
package com.ad.provider;

import static com.ad.provider.Ads.idle;
import static com.ad.provider.Ads.replies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.IronSource;
import com.unity3d.player.UnityPlayerActivity;
import com.unity3d.player.utils.OpenSDKUnityHelper;

import backend.Backend;

import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Rewarded (32) and interstitial (4) ads through IronSource, as Unity plays them, and the
 * impression data Unity is sent. The tests share the ad helper, which keeps the activity of the
 * first; these formats draw nothing in Unity's view, so any activity serves.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenAdTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * Builds a fresh activity and preloads adUnit for the given format. It then compares the full
     * reply lists of a cached play and of a cold play of adUnit + "-cold"; for "rv" the call ids
     * are "rv-cached" and "rv-cold".
     */
    private static void preloadAndPlay(int format, String adUnit, List<String> shown, List<String> loadedAndShown) {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        String[] units = {adUnit};
        // The unit goes into the first array for format 32 and into the second for format 4, so
        // format 4 with "iv" preloads (null, ["iv"], null).
        OpenSDKUnityHelper.preLoadAd(format == 32 ? units : null, format == 4 ? units : null, null);
        // Runs the main looper so the preload has finished before readiness is checked.
        idle();
        assertTrue(OpenSDKUnityHelper.adIsReady(format, adUnit));
        OpenSDKUnityHelper.playAd(format, adUnit, "level", adUnit + "-cached");
        assertEquals(shown, replies(adUnit + "-cached"));

        OpenSDKUnityHelper.playAd(format, adUnit + "-cold", "level", adUnit + "-cold");
        assertEquals(loadedAndShown, replies(adUnit + "-cold"));
    }

    @Test
    public void rewardedShowsRewardsAndCloses() {
        preloadAndPlay(32, "rv", List.of("OnAdShowed", "OnAdRewarded", "OnAdClosed"),
                List.of("OnAdLoaded", "OnAdShowed", "OnAdRewarded", "OnAdClosed"));
    }

    @Test
    public void interstitialShowsAndCloses() {
        preloadAndPlay(4, "iv", List.of("OnAdShowed", "OnAdClosed"), List.of("OnAdLoaded", "OnAdShowed", "OnAdClosed"));
    }

    @Test
    public void impressionGoesToTheListenersCall() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        OpenSDKUnityHelper.addImpressionDataListener("imp");
        OpenSDKUnityHelper.playAd(4, "iv-imp", "level", "show");
        // This unit was never preloaded, so the replies are OnAdLoaded, OnAdShowed and OnAdClosed,
        // and index 2 is the close.
        assertEquals("OnAdClosed", replies("show").get(2));
        List<String> impressions = replies("imp");
        assertEquals(1, impressions.size());
        // The payload is a status, a separator and JSON: "1|" is stripped with substring(2) before
        // parsing.
        assertTrue(impressions.get(0).startsWith("1|"));
        JSONObject data = new JSONObject(impressions.get(0).substring(2));
        assertEquals("iv-imp", data.getString("appKey"));
        assertEquals("iv-imp", data.getString("adSourceId"));
        assertEquals("interstitial", data.getString("adTypeName"));
        assertEquals("ironsource", data.getString("adSourceName"));
        // Revenue reaches Unity multiplied by 1000 and is compared within 1e-9.
        assertEquals(IronSource.IMPRESSION_REVENUE * 1000, data.getDouble("adRevenue"), 1e-9);
    }
}
