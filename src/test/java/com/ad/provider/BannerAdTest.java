/*
 * Drives the banner format through OpenSDKUnityHelper on one activity: a failing load, a show,
 * hiding, a second show while hidden, and removal. Each step checks the replies for its call id
 * and the container's children, visibility and auto refresh.
 */
package com.ad.provider;

import static com.ad.provider.Ads.replies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.unity3d.player.utils.OpenSDKUnityHelper;

import backend.Backend;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The AppLovin MAX banner (2), put in a container over Unity's view.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void showsHidesAndRemovesTheBanner() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityPlayer unityView = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        OpenSDKUnityHelper.configBannerView(0);
        // After configBannerView(0), the banner container is the Unity view's first child. Every
        // later check reads this same container.
        ViewGroup container = (ViewGroup) unityView.getChildAt(0);

        // A failing load is tried five times, each failure told to Unity, and leaves no view behind.
        OpenSDKUnityHelper.playAd(2, "", "home", "failing");
        assertEquals(Collections.nCopies(5, "OnAdLoadFailed"), replies("failing"));
        assertEquals(0, container.getChildCount());

        OpenSDKUnityHelper.playAd(2, "banner", "home", "b");
        assertEquals(List.of("OnAdLoaded", "OnAdShowed"), replies("b"));
        // The shown view is a MaxAdView built for the requested ad unit.
        assertEquals("banner", ((MaxAdView) container.getChildAt(0)).getAdUnitId());

        // Hiding leaves the banner in place, but it sets the container to INVISIBLE and turns the
        // banner's auto refresh off.
        OpenSDKUnityHelper.setBannerVisibility(false);
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertFalse(((MaxAdView) container.getChildAt(0)).isAutoRefreshEnabled());

        // A banner played while hidden stays hidden.
        OpenSDKUnityHelper.playAd(2, "banner", "shop", "b2");
        // The new show still reports OnAdLoaded and OnAdShowed, yet the hidden container and the
        // disabled auto refresh carry over to the banner now in the container.
        assertEquals(List.of("OnAdLoaded", "OnAdShowed"), replies("b2"));
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertFalse(((MaxAdView) container.getChildAt(0)).isAutoRefreshEnabled());

        // Removal takes the banner out and leaves the container empty.
        OpenSDKUnityHelper.removeBanner();
        assertEquals(0, container.getChildCount());
    }
}
