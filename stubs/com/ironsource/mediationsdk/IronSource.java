// Stand-in for IronSource's mediation SDK 7.x (not served here): one static SDK holding one
// rewarded video and one interstitial, each with its own state. Loads succeed for a non-blank app
// key; a show runs opened, (started, ended, rewarded for the video,) closed, with one impression
// naming the app key the format was initialised with. Callbacks arrive on the main looper, as the
// real SDK sends them, never inside the call.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class IronSource {

    private static final String TAG = "IronSource";

    /** Revenue (USD) this stand-in reports for each impression. */
    public static final double IMPRESSION_REVENUE = 0.001;

    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL
    }

    private static final Map<AD_UNIT, String> appKeys = new EnumMap<>(AD_UNIT.class);
    private static final List<ImpressionDataListener> impressionListeners = new ArrayList<>();
    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static boolean rewardedVideoAvailable;
    private static boolean rewardedVideoLoading;
    private static boolean interstitialReady;
    private static boolean paused;

    /** Keeps the app key of each format; the rewarded video then loads on its own. */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        for (AD_UNIT adUnit : adUnits) {
            appKeys.put(adUnit, appKey);
            if (adUnit == AD_UNIT.REWARDED_VIDEO) {
                loadRewardedVideo();
            }
        }
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        if (!rewardedVideoAvailable) {
            post(() -> {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
                }
            });
            return;
        }
        rewardedVideoAvailable = false;
        post(() -> {
            // Read the listener at each step: a callback may set a new one.
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAvailabilityChanged(false);
            reportImpression(AD_UNIT.REWARDED_VIDEO);
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdOpened();
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdStarted();
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdEnded();
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdRewarded(new Placement());
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdClosed();
            // The next video loads on its own once one has been shown.
            loadRewardedVideo();
        });
    }

    public static void loadInterstitial() {
        post(() -> {
            if (isBlank(appKeys.get(AD_UNIT.INTERSTITIAL))) {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(508, "Interstitial not initialised with an app key"));
                }
                return;
            }
            interstitialReady = true;
            if (interstitialListener != null) interstitialListener.onInterstitialAdReady();
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        if (!interstitialReady) {
            post(() -> {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
                }
            });
            return;
        }
        interstitialReady = false;
        post(() -> {
            reportImpression(AD_UNIT.INTERSTITIAL);
            if (interstitialListener != null) interstitialListener.onInterstitialAdOpened();
            if (interstitialListener != null) interstitialListener.onInterstitialAdShowSucceeded();
            if (interstitialListener != null) interstitialListener.onInterstitialAdClosed();
        });
    }

    public static void onPause(Activity activity) {
        paused = true;
        Log.d(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        paused = false;
        Log.d(TAG, "onResume");
    }

    /** Test hook: true between onPause and onResume. */
    public static boolean isPaused() {
        return paused;
    }

    private static void loadRewardedVideo() {
        if (rewardedVideoAvailable || rewardedVideoLoading) {
            return;
        }
        rewardedVideoLoading = true;
        post(() -> {
            rewardedVideoLoading = false;
            rewardedVideoAvailable = !isBlank(appKeys.get(AD_UNIT.REWARDED_VIDEO));
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoAvailabilityChanged(rewardedVideoAvailable);
            }
        });
    }

    private static void reportImpression(AD_UNIT adUnit) {
        ImpressionData data = new ImpressionData(adUnit.name().toLowerCase(), appKeys.get(adUnit), adUnit.name().toLowerCase(),
                "ironsource", IMPRESSION_REVENUE, "ESTIMATED");
        for (ImpressionDataListener listener : new ArrayList<>(impressionListeners)) {
            listener.onImpressionSuccess(data);
        }
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
