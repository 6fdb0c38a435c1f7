/*
 * Plays the native format on one activity after configNativeView and a preload. It then closes the
 * ad with its own button, replays it, removes it, and plays a unit that was never preloaded.
 */
package com.ad.provider;

import static com.ad.provider.Ads.idle;
import static com.ad.provider.Ads.replies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.unity3d.player.UnityPlayerActivity;
import com.unity3d.player.utils.OpenSDKUnityHelper;

import backend.Backend;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The AppLovin MAX native ad (8), shown in its container over Unity's view.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void showsAndRemovesTheNativeAd() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ViewGroup unityView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        OpenSDKUnityHelper.configNativeView("native", 100, 300, true);
        // Native units go in the third array. The main looper is then run so the preload has
        // finished before the play.
        OpenSDKUnityHelper.preLoadAd(null, null, new String[]{"native"});
        idle();
        OpenSDKUnityHelper.playAd(8, "native", "shop", "n");
        // A preloaded native unit reports only OnAdShowed, with no load reply.
        assertEquals(List.of("OnAdShowed"), replies("n"));
        // The container is read as the Unity view's first child after the show. It holds the ad
        // view first and its close button second.
        ViewGroup container = (ViewGroup) unityView.getChildAt(0);
        assertTrue(container.getChildAt(0) instanceof MaxNativeAdView);

        // Its close button closes it and empties the container.
        container.getChildAt(1).performClick();
        assertEquals(List.of("OnAdShowed", "OnAdClosed"), replies("n"));
        assertEquals(0, container.getChildCount());
        // After the close, the same unit can be shown again, still with only OnAdShowed.
        OpenSDKUnityHelper.playAd(8, "native", "shop", "n2");
        assertEquals(List.of("OnAdShowed"), replies("n2"));

        OpenSDKUnityHelper.removeNative("native");
        assertEquals(0, container.getChildCount());

        // Unlike the full-screen formats, a native unit that was never preloaded is not loaded on
        // demand; it only fails.
        OpenSDKUnityHelper.playAd(8, "other", "shop", "cold");
        assertEquals(List.of("OnAdLoadFailed"), replies("cold"));
    }
}
