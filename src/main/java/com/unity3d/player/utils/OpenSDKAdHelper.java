/*
 * Bridges Unity game code to an ad SDK reached through SeaHorseSdk. It loads and shows rewarded,
 * interstitial, banner and native-template ads, and reports each ad event back to Unity through
 * OpenSDKUnityHelper.unityCallBack under a call id that Unity supplied. One shared instance keeps
 * per-ad-unit maps of preloaded ads, Unity call ids and failed-load counts. The preload methods
 * fill these maps, and showAd either shows a ready entry or falls back to loading. Banner and
 * native ads are drawn in FrameLayouts inside Unity's player view, which configBannerLayoutParams
 * and configNativeView must find and build first.
 */
package com.unity3d.player.utils;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ad.provider.core.AdImpressionData;
import com.ad.provider.core.AdSource;
import com.ad.provider.core.AdSourceType;
import com.ad.provider.core.listener.GeekAdImpressionDataListener;
import com.ad.provider.core.listener.GeekAdListener;
import com.ad.provider.core.listener.GeekRewardVideoAdListener;
import com.alibaba.fastjson.JSON;
import com.applovin.mediation.ads.MaxAdView;
import com.telredex.positive_sdk.core.SeaHorseSdk;
import com.telredex.utils.UtilsApi;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 广告接入帮助类
 */
public class OpenSDKAdHelper {

    private final static String TAG = "OpenSDKAdHelper";

    /**
     * Held in a volatile field so the double-checked locking in getInstance never hands another
     * thread a partly built object.
     */
    private static volatile OpenSDKAdHelper instance = null;

    /**
     * Cap on consecutive failed loads per ad unit. The failure that brings the count to 5 is not
     * retried, so a failing unit gets one first load plus four automatic retries before loading
     * stops.
     */
    private final static int RETRY_TIME = 5;
    /** 当前播放的横幅广告的广告源 */
    private AdSource bannerAdSource;
    /** 横幅的容器 */
    private FrameLayout bannerContainer;
    /** 获取到Unity的View容器 */
    private FrameLayout contentView;
    /** 横幅广告是否已经被移除 */
    private boolean bannerHasRemoved;
    /**
     * Consecutive banner load failures. It is cleared on any successful banner load and shared by
     * all banner units, since only one banner is handled at a time.
     */
    private int loadBannerAdTimes = 0;
    /**
     * Unity call id that receives every banner callback. It is replaced on each banner showAd, so
     * events from an older banner load also report to the newest id.
     */
    private String bannerAdCallId = "-1";
    /** 横幅广告的显示状态 */
    private boolean bannerIsVisibility = true;
    /** 当前播放插屏广告的广告id */
    private String showInterstitialAdUnit;
    /** 当前播放激励广告的广告id */
    private String showRewardAdUnit;
    /** 是否是点击的关闭按钮 */
    private boolean clickCloseBtn = true;
    /** 原生模板view的布局参数 */
    private FrameLayout.LayoutParams nativeContainerParams;
    /** 当前播放原生广告的广告id */
    private String showNativeAdUnit;
    /** 当前播放原生广告的场景名称 */
    private String nativeSceneName = "Pre";
    /** 是否添加关闭按钮 */
    private boolean needCloseButton;
    /**
     * 是否已经配置
     */
    private boolean hasConfigBanner;
    /**
     * Scene names that automatic reloads pass after a failure or close, instead of the scene given
     * to the first load. For rewarded and interstitial ads, showAd updates them only when it shows
     * an already preloaded ad.
     */
    private String rewardSceneName = "Pre";
    private String interstitialSceneName = "Pre";
    /**
     * Unity call id that receives impression data; it stays "-1" until addImpressionListener sets
     * one.
     */
    private String impressionCallIdentifier = "-1";
    /** 预加载激励广告 */
    private HashMap<String, AdSource> rewardAdSourceMap = new HashMap<>();
    /** 预加载插屏广告 */
    private HashMap<String, AdSource> interstitialAdSourceMap = new HashMap<>();
    /** 记录显示激励广告的callId */
    private HashMap<String, String> rewardAdCallIdMap = new HashMap<>();
    /** 记录显示插屏广告的callId */
    private HashMap<String, String> interstitialAdCallIdMap = new HashMap<>();
    /** 记录预加载激励广告的次数 */
    private HashMap<String, Integer> loadRewardAdTimesMap = new HashMap<>();
    /** 记录预加载插屏广告的次数 */
    private HashMap<String, Integer> loadInterstitialAdTimesMap = new HashMap<>();
    /** 预加载原生广告源 */
    private HashMap<String, AdSource> nativeAdSourceMap = new HashMap<>();
    /** 记录显示原生广告的callId */
    private HashMap<String, String> nativeCallIdMap = new HashMap<>();
    /** 记录预加载原生广告的次数 */
    private HashMap<String, Integer> loadNativeAdTimesMap = new HashMap<>();
    /** 记录原生广告的容器 */
    private HashMap<String, FrameLayout> nativeContainerMap = new HashMap<>();
    /**
     * Unity当前的activity，用于加载和显示广告
     */
    private Activity activity = UnityPlayer.currentActivity;

    /**
     * Private so that getInstance is the only way to obtain the helper.
     */
    private OpenSDKAdHelper() {

    }

    /**
     * The unsynchronized null test skips the lock once the instance exists, and the second test
     * inside the lock stops two racing threads from each creating one. The activity field is read
     * from UnityPlayer.currentActivity once, when the object is built here.
     */
    public static OpenSDKAdHelper getInstance() {
        if (instance == null) {
            synchronized (OpenSDKAdHelper.class) {
                if (instance == null) {
                    instance = new OpenSDKAdHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the session id of the ad preloaded for adUnit, for rewarded (32) or interstitial (4)
     * only. A unit with nothing preloaded, or any other type including native and banner, yields
     * an empty string.
     */
    public String getSessionId(int videoType, String adUnitId) {
        switch (videoType) {
            case 32:
                AdSource rewardAdSource = rewardAdSourceMap.get(adUnitId);
                if (rewardAdSource != null) {
                    return rewardAdSource.getSessionId();
                }
                break;
            case 4:
                AdSource interstitialAdSource = interstitialAdSourceMap.get(adUnitId);
                if (interstitialAdSource != null) {
                    return interstitialAdSource.getSessionId();
                }
                break;
            default:
                return "";
        }
        return "";
    }

    /**
     * 预加载激励广告
     *
     * @param preload   true：只预加载；false：加载完成后直接展示
     * @param adUnit    广告id
     * @param sceneName 场景名称
     */
    public void preloadRewardAd(boolean preload, String adUnit, String sceneName) {
        // Without a network no load is tried. A show request (preload false) is told at once that
        // it failed, while a plain preload only reports the network error event.
        if (!UtilsApi.INSTANCE.networkAvailable(activity)) {
            Log.e(TAG, "Can't load a rewardAd without network, the adUnit is " + adUnit);
            if (!preload)
                OpenSDKUnityHelper.unityCallBack(rewardAdCallIdMap.get(showRewardAdUnit), AdCallBack.AD_LOAD_FAILED);
            uploadNetworkErrorEvent();
            return;
        }
        // The listener captures adUnit and preload, but every Unity callback looks up its call id
        // through showRewardAdUnit, the unit last passed to showAd. Events from any rewarded load
        // therefore report to the latest rewarded request.
        SeaHorseSdk.getSeaHorseAd().loadRewardedAd(activity, adUnit, sceneName, new GeekRewardVideoAdListener() {
            @Override
            public void onAdLoaded(AdSource ad) {
                // Registered on every loaded ad, preloaded or not, so impression data reaches
                // Unity whichever way the ad is later shown.
                onImpressionDataCallBack(ad);
                // A success clears the failure count, so later failures get a fresh set of
                // retries.
                loadRewardAdTimesMap.put(adUnit, 0);
                if (preload) {
                    rewardAdSourceMap.put(adUnit, ad);
                } else {
                    // A missing id, when showAd has not recorded one for the current unit, is sent
                    // as "-1".
                    String cbId = rewardAdCallIdMap.get(showRewardAdUnit);
                    OpenSDKUnityHelper.unityCallBack(cbId == null ? "-1" : cbId, AdCallBack.AD_LOADED);
                    ad.show(activity);
                }
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                // Only preloads retry. With no prior count, the first failure stores 1 and
                // retries. The fifth failure stores 5, and 5 < 5 is false, so loading stops until
                // a later preload or isReady call starts it again; that call's failure then counts
                // 6 and is not retried.
                if (preload) {
                    Integer loadTimes = loadRewardAdTimesMap.get(adUnit);
                    if (loadTimes == null) {
                        loadTimes = 1;
                    } else {
                        loadTimes = loadTimes + 1;
                    }
                    loadRewardAdTimesMap.put(adUnit, loadTimes);
                    if (loadTimes < RETRY_TIME) {
                        preloadRewardAd(true, adUnit, rewardSceneName);
                    }
                } else {
                    OpenSDKUnityHelper.unityCallBack(rewardAdCallIdMap.get(showRewardAdUnit), AdCallBack.AD_LOAD_FAILED);
                }
            }

            @Override
            public void onAdDisplayFailed(int code, String msg) {
                OpenSDKUnityHelper.unityCallBack(rewardAdCallIdMap.get(showRewardAdUnit), AdCallBack.AD_SHOW_FAILED);
                // A failed display leaves no usable ad, so a fresh preload under the stored scene
                // name replaces it.
                preloadRewardAd(true, adUnit, rewardSceneName);
            }

            @Override
            public void onAdClicked() {
                OpenSDKUnityHelper.unityCallBack(rewardAdCallIdMap.get(showRewardAdUnit), AdCallBack.AD_CLICKED);
            }

            @Override
            public void onAdDisplayed() {
                OpenSDKUnityHelper.unityCallBack(rewardAdCallIdMap.get(showRewardAdUnit), AdCallBack.AD_SHOWED);
            }

            @Override
            public void onUserRewarded() {
                OpenSDKUnityHelper.unityCallBack(rewardAdCallIdMap.get(showRewardAdUnit), AdCallBack.AD_REWARDED);
            }

            @Override
            public void onAdHidden() {
                // After a close the unit is preloaded again, and Unity's player view is moved back
                // in front of its sibling views.
                OpenSDKUnityHelper.unityCallBack(rewardAdCallIdMap.get(showRewardAdUnit), AdCallBack.AD_CLOSED);
                preloadRewardAd(true, adUnit, rewardSceneName);
                bringContentViewToFront();
            }
        });
    }

    /**
     * 预加载插屏广告
     *
     * @param preload   true：只预加载；false：加载完成后直接展示
     * @param adUnit    广告id
     * @param sceneName 场景名称
     */
    public void preloadInterstitialAd(boolean preload, String adUnit, String sceneName) {
        // Follows the same pattern as preloadRewardAd: a show request without network is failed at
        // once, and the network error is reported either way.
        if (!UtilsApi.INSTANCE.networkAvailable(activity)) {
            Log.e(TAG, "Can't load a interstitialAd without network, the adUnit is " + adUnit);
            if (!preload)
                OpenSDKUnityHelper.unityCallBack(interstitialAdCallIdMap.get(showInterstitialAdUnit), AdCallBack.AD_LOAD_FAILED);
            uploadNetworkErrorEvent();
            return;
        }
        // Callbacks read the call id through showInterstitialAdUnit, so they go to the latest
        // interstitial request. Unlike the rewarded AD_LOADED path, a missing id is passed on as
        // it is, with no "-1" default.
        SeaHorseSdk.getSeaHorseAd().loadInterstitialAd(activity, adUnit, sceneName, new GeekAdListener() {
            @Override
            public void onAdLoaded(AdSource ad) {
                onImpressionDataCallBack(ad);
                loadInterstitialAdTimesMap.put(adUnit, 0);
                if (preload) {
                    interstitialAdSourceMap.put(adUnit, ad);
                } else {
                    OpenSDKUnityHelper.unityCallBack(interstitialAdCallIdMap.get(showInterstitialAdUnit), AdCallBack.AD_LOADED);
                    ad.show(activity);
                }
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                // Uses the same retry budget as rewarded ads, counted per unit in
                // loadInterstitialAdTimesMap and reset on success.
                if (preload) {
                    Integer loadTimes = loadInterstitialAdTimesMap.get(adUnit);
                    if (loadTimes == null) {
                        loadTimes = 1;
                    } else {
                        loadTimes = loadTimes + 1;
                    }
                    loadInterstitialAdTimesMap.put(adUnit, loadTimes);
                    if (loadTimes < RETRY_TIME) {
                        preloadInterstitialAd(true, adUnit, interstitialSceneName);
                    }
                } else {
                    OpenSDKUnityHelper.unityCallBack(interstitialAdCallIdMap.get(showInterstitialAdUnit), AdCallBack.AD_LOAD_FAILED);
                }
            }

            @Override
            public void onAdDisplayFailed(int code, String msg) {
                OpenSDKUnityHelper.unityCallBack(interstitialAdCallIdMap.get(showInterstitialAdUnit), AdCallBack.AD_SHOW_FAILED);
                preloadInterstitialAd(true, adUnit, interstitialSceneName);
            }

            @Override
            public void onAdClicked() {
                OpenSDKUnityHelper.unityCallBack(interstitialAdCallIdMap.get(showInterstitialAdUnit), AdCallBack.AD_CLICKED);
            }

            @Override
            public void onAdDisplayed() {
                OpenSDKUnityHelper.unityCallBack(interstitialAdCallIdMap.get(showInterstitialAdUnit), AdCallBack.AD_SHOWED);
            }

            @Override
            public void onAdHidden() {
                OpenSDKUnityHelper.unityCallBack(interstitialAdCallIdMap.get(showInterstitialAdUnit), AdCallBack.AD_CLOSED);
                preloadInterstitialAd(true, adUnit, interstitialSceneName);
                bringContentViewToFront();
            }
        });
    }

    /**
     * Dispatches on the type codes listed on isReady. For rewarded and interstitial ads the unit
     * and the Unity call id are stored first, because the listeners read the id back through the
     * stored unit. A ready preloaded ad is shown at once; otherwise a load with preload false
     * shows the ad as soon as it arrives.
     */
    public void showAd(int adType, String adUnit, String sceneName, String callId) {
        if (adType == 32) {
            showRewardAdUnit = adUnit;
            rewardAdCallIdMap.put(adUnit, callId);
            AdSource adSource = rewardAdSourceMap.get(adUnit);
            if (adSource != null && adSource.isReady()) {
                // A map entry is only replaced by a later successful preload, never removed, so
                // readiness here depends on the ad's own isReady.
                rewardSceneName = sceneName;
                adSource.setSceneName(sceneName);
                adSource.show(activity);
            } else {
                preloadRewardAd(false, adUnit, sceneName);
            }
        } else if (adType == 4) {
            showInterstitialAdUnit = adUnit;
            interstitialAdCallIdMap.put(adUnit, callId);
            AdSource adSource = interstitialAdSourceMap.get(adUnit);
            if (adSource != null && adSource.isReady()) {
                interstitialSceneName = sceneName;
                adSource.setSceneName(sceneName);
                adSource.show(activity);
            } else {
                preloadInterstitialAd(false, adUnit, sceneName);
            }
        } else if (adType == 8) {
            showNativeAdUnit = adUnit;
            nativeCallIdMap.put(adUnit, callId);
            AdSource adSource = nativeAdSourceMap.get(adUnit);
            // Native ads are never loaded on demand for display. Showing happens on the UI thread,
            // into the container that configNativeView built for this unit; if that container or
            // the layout params are missing, the show is dropped with only a log.
            if (adSource != null && adSource.isReady()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout container = nativeContainerMap.get(adUnit);
                        if (container == null || nativeContainerParams == null) {
                            Log.e(TAG, "Can't show a nativeAd without container view.");
                            return;
                        }
                        bringContentViewToFront();
                        nativeSceneName = sceneName;
                        adSource.setSceneName(sceneName);
                        adSource.setClose(needCloseButton);
                        adSource.addViewContainer(container, nativeContainerParams);
                        adSource.show(activity);
                    }
                });
            } else {
                // With nothing ready, Unity hears a load failure at once and a background preload
                // starts; the caller must call showAd again later.
                OpenSDKUnityHelper.unityCallBack(callId, AdCallBack.AD_LOAD_FAILED);
                preloadNativeAd(true, adUnit, sceneName);
            }
        } else if (adType == 2) {
            // The banner id is stored before loading so the new load's callbacks reach it.
            // removeBanner and loadBanner both go through runOnUiThread in this order, so the
            // removal runs before the new load's UI work.
            bannerAdCallId = callId;
            removeBanner();
            loadBanner(adUnit);
        } else {
            Log.e(TAG, "no support the ad type," + adType);
        }
    }

    /**
     * 配置横幅view的参数
     *
     * @param posY 横幅与屏幕边界的距离
     */
    public void configBannerLayoutParams(float posY) {
        // Only the first call does anything. The flag is set before the UI work, so later calls
        // return even if that first attempt found no player view.
        if (hasConfigBanner) {
            return;
        }
        hasConfigBanner = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The player view is found once and cached in contentView, which configNativeView
                // shares. If the activity is not a UnityPlayerActivity or the field is missing,
                // the exception is printed and contentView stays null.
                if (contentView == null) {
                    try {
                        //获取到反射类
                        Class<?> activityClass = Class.forName("com.unity3d.player.UnityPlayerActivity");
                        //获取Unity的View容器，并将横幅的view添加到这个容器中，插屏和激励不用添加在这层
                        Field playerField = activityClass.getDeclaredField("mUnityPlayer");
                        playerField.setAccessible(true);
                        contentView = (FrameLayout) playerField.get(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (contentView == null) {
                    Log.e(TAG, "the contentView is not valid!");
                    return;
                }
                FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                // 创建横幅容器
                bannerContainer = new FrameLayout(activity);
                // The height is read at call time. Before layout it is 0, and then no posY passes
                // the custom-position test.
                float contentHeight = contentView.getHeight();
                int bannerHeight = (int) OpenSDKUtils.dip2px(50);
                // A custom position needs 0 < posY < content height minus the banner height.
                // Example: with content 1920 high and dip2px(50) giving 150, posY 600 sets Y to
                // 600. posY 1800 is past 1770 and, like any negative value, puts the banner at the
                // bottom; exactly 0 puts it at the top.
                if (posY > 0 && posY < contentHeight - bannerHeight) {
                    //自定义了横幅的位置
                    bannerContainer.setY(posY);
                } else {
                    if (posY == 0) {
                        adParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    } else {
                        adParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    }
                }
                contentView.addView(bannerContainer, adParams);
                bannerContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        });
    }

    private void loadBanner(final String adUnit) {
        // Unlike the fullscreen paths, every banner failure, this one included, is reported to
        // Unity.
        if (!UtilsApi.INSTANCE.networkAvailable(activity)) {
            Log.e(TAG, "Can't load a bannerAd without network, the adUnit is " + adUnit);
            OpenSDKUnityHelper.unityCallBack(bannerAdCallId, AdCallBack.AD_LOAD_FAILED);
            uploadNetworkErrorEvent();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Requires configBannerLayoutParams to have built the container. Otherwise the
                // request is dropped with only a log, and Unity gets no callback.
                if (bannerContainer == null) {
                    Log.e(TAG, "Can't load a bannerAd without container view.");
                    return;
                }
                // Cleared before loading so this load's results are kept. removeBanner sets it
                // again so that results arriving after removal are discarded.
                bannerHasRemoved = false;
                SeaHorseSdk.getSeaHorseAd().loadBanner(activity, adUnit, bannerContainer,
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                (int) OpenSDKUtils.dip2px(50)), new GeekAdListener() {
                            @Override
                            public void onAdLoaded(AdSource ad) {
                                // A banner that finishes loading after removeBanner ran is
                                // destroyed rather than shown.
                                if (bannerHasRemoved) {
                                    ad.destroy();
                                    return;
                                }
                                onImpressionDataCallBack(ad);
                                loadBannerAdTimes = 0;
                                // Only an ad reporting isBanner is kept in bannerAdSource, which
                                // is what removeBanner destroys and isReady(2) checks.
                                if (ad.isBanner()) {
                                    bannerAdSource = ad;
                                }
                                if (ad.isReady()) {
                                    bringContentViewToFront();
                                    // Applies the last state set by setBannerVisibility, so a
                                    // reloaded banner stays hidden if the game hid it.
                                    bannerContainer.setVisibility(
                                            bannerIsVisibility ? View.VISIBLE : View.INVISIBLE);
                                    ad.show(activity);

                                    // 如果设置隐藏横幅，且AppLovinMax广告平台，则手动停止刷新
                                    if (bannerContainer.getChildCount() > 0 && !bannerIsVisibility) {
                                        AdSourceType sourceType = SeaHorseSdk.getSeaHorseParams().getAdSourceType();
                                        if (sourceType == AdSourceType.APPLOVIN_MAX) {
                                            MaxAdView maxAdView = (MaxAdView) bannerContainer.getChildAt(0);
                                            maxAdView.stopAutoRefresh();
                                        }
                                    }
                                }
                                // AD_LOADED is sent even when the ad was not ready and so was not
                                // shown.
                                OpenSDKUnityHelper.unityCallBack(bannerAdCallId, AdCallBack.AD_LOADED);
                            }

                            @Override
                            public void onAdLoadFailed(int code, String msg) {
                                OpenSDKUnityHelper.unityCallBack(bannerAdCallId, AdCallBack.AD_LOAD_FAILED);
                                // Each failed attempt is reported to Unity, so one request can
                                // yield up to five AD_LOAD_FAILED callbacks before retries stop.
                                // There are no retries once the banner has been removed.
                                loadBannerAdTimes++;
                                if (loadBannerAdTimes < RETRY_TIME && !bannerHasRemoved) {
                                    loadBanner(adUnit);
                                }
                            }

                            @Override
                            public void onAdDisplayFailed(int code, String msg) {
                                // Display failures and closes reload the banner with no retry
                                // limit, unless the banner was removed.
                                OpenSDKUnityHelper.unityCallBack(bannerAdCallId, AdCallBack.AD_SHOW_FAILED);
                                if (!bannerHasRemoved) {
                                    loadBanner(adUnit);
                                }
                            }

                            @Override
                            public void onAdClicked() {
                                OpenSDKUnityHelper.unityCallBack(bannerAdCallId, AdCallBack.AD_CLICKED);
                            }

                            @Override
                            public void onAdDisplayed() {
                                OpenSDKUnityHelper.unityCallBack(bannerAdCallId, AdCallBack.AD_SHOWED);
                            }

                            @Override
                            public void onAdHidden() {
                                OpenSDKUnityHelper.unityCallBack(bannerAdCallId, AdCallBack.AD_CLOSED);
                                if (!bannerHasRemoved) {
                                    loadBanner(adUnit);
                                }
                            }
                        });
            }
        });
    }

    /**
     * 设置横幅的展示状态，不传默认是展示的
     *
     * @param visibility true ：显示；false：隐藏
     */
    public void setBannerVisibility(final boolean visibility) {
        // All work runs on the UI thread. If no container exists yet nothing changes, not even the
        // stored flag, so a call made before configBannerLayoutParams has no lasting effect.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerContainer != null) {
                    bringContentViewToFront();
                    bannerContainer.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
                    // Under the APPLOVIN_MAX source, auto refresh follows visibility so a hidden
                    // banner stops refreshing. The cast takes the container's first child to be
                    // the MaxAdView.
                    if (bannerContainer.getChildCount() > 0) {
                        AdSourceType sourceType = SeaHorseSdk.getSeaHorseParams().getAdSourceType();
                        if (sourceType == AdSourceType.APPLOVIN_MAX) {
                            MaxAdView maxAdView = (MaxAdView) bannerContainer.getChildAt(0);
                            if (visibility) {
                                maxAdView.startAutoRefresh();
                            } else {
                                maxAdView.stopAutoRefresh();
                            }
                        }
                    }
                    bannerIsVisibility = visibility;
                }
            }
        });
    }

    /**
     * Destroys the current banner and empties its container but keeps the container, so loadBanner
     * can reuse it. bannerHasRemoved is set only when a banner ad was held.
     */
    public void removeBanner() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerAdSource != null) {
                    bannerAdSource.destroy();
                    bannerAdSource = null;
                    bannerHasRemoved = true;
                }
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                }
            }
        });
    }

    /**
     * 创建原生广告的容器，显示原生广告之前必须调用该方法
     */
    public void configNativeView(final String adUnit, final float posY, final int height, final boolean needCloseIcon) {
        // A height of 0 is rejected at once. Any other value, including the negative MATCH_PARENT
        // and WRAP_CONTENT constants, becomes the ad height.
        if (height == 0) {
            Log.e(TAG, "the native height is not valid!");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the same reflective lookup as configBannerLayoutParams and shares the
                // cached contentView.
                if (contentView == null) {
                    try {
                        //获取到反射类
                        Class<?> activityClass = Class.forName("com.unity3d.player.UnityPlayerActivity");
                        //获取Unity的View容器，并将原生模板的view添加到这个容器中，插屏和激励不用添加在这层
                        Field playerField = activityClass.getDeclaredField("mUnityPlayer");
                        playerField.setAccessible(true);
                        contentView = (FrameLayout) playerField.get(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (contentView == null) {
                    Log.e(TAG, "the contentView is not valid!");
                    return;
                }
                float contentHeight = contentView.getHeight();
                // posY must lie in [0, content height). Before layout the height is 0, so every
                // posY is rejected.
                if (posY < 0 || posY >= contentHeight) {
                    Log.e(TAG, "the native posY is not valid!");
                    return;
                }
                // Keeps one container per ad unit. It is created on the first call, centred
                // horizontally and added to the player view; later calls only move it.
                FrameLayout nativeView = nativeContainerMap.get(adUnit);
                if (nativeView == null) {
                    nativeView = new FrameLayout(activity);

                    // 创建FrameLayout的布局参数
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, // 宽度适应内容
                            FrameLayout.LayoutParams.WRAP_CONTENT  // 高度适应内容
                    );

                    // 设置水平居中
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

                    contentView.addView(nativeView, layoutParams);
                    nativeContainerMap.put(adUnit, nativeView);
                    nativeView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
                nativeView.setY(posY);
                // The params and the close flag are single fields, so configuring another unit
                // replaces them for every native show that follows.
                nativeContainerParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        height);
                nativeContainerParams.gravity = Gravity.CENTER_HORIZONTAL;
                needCloseButton = needCloseIcon;
            }
        });
    }

    /**
     * Works like the other preloaders, but a load with preload false neither shows nor stores the
     * ad; it only reports AD_LOADED. Display therefore always goes through a preloaded entry and
     * showAd.
     */
    public void preloadNativeAd(boolean preload, String adUnit, String sceneName) {
        if (!UtilsApi.INSTANCE.networkAvailable(activity)) {
            Log.e(TAG, "Can't load a nativeAd without network, the adUnit is " + adUnit);
            if (!preload)
                OpenSDKUnityHelper.unityCallBack(nativeCallIdMap.get(showNativeAdUnit), AdCallBack.AD_LOAD_FAILED);
            uploadNetworkErrorEvent();
            return;
        }
        SeaHorseSdk.getSeaHorseAd().loadNativeTemplateAd(activity, adUnit, sceneName, new GeekAdListener() {
            @Override
            public void onAdLoaded(AdSource ad) {
                onImpressionDataCallBack(ad);
                loadNativeAdTimesMap.put(adUnit, 0);
                if (preload) {
                    nativeAdSourceMap.put(adUnit, ad);
                } else {
                    OpenSDKUnityHelper.unityCallBack(nativeCallIdMap.get(showNativeAdUnit), AdCallBack.AD_LOADED);
                }
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                if (preload) {
                    Integer loadTimes = loadNativeAdTimesMap.get(adUnit);
                    if (loadTimes == null) {
                        loadTimes = 1;
                    } else {
                        loadTimes = loadTimes + 1;
                    }
                    loadNativeAdTimesMap.put(adUnit, loadTimes);
                    if (loadTimes < RETRY_TIME) {
                        preloadNativeAd(true, adUnit, nativeSceneName);
                    }
                } else {
                    OpenSDKUnityHelper.unityCallBack(nativeCallIdMap.get(showNativeAdUnit), AdCallBack.AD_LOAD_FAILED);
                }
            }

            @Override
            public void onAdDisplayFailed(int code, String msg) {
                OpenSDKUnityHelper.unityCallBack(nativeCallIdMap.get(showNativeAdUnit), AdCallBack.AD_SHOW_FAILED);
                // The reload reuses this listener's preload flag, so a preloaded ad's replacement
                // is preloaded too.
                preloadNativeAd(preload, adUnit, nativeSceneName);
            }


            @Override
            public void onAdClicked() {
                OpenSDKUnityHelper.unityCallBack(nativeCallIdMap.get(showNativeAdUnit), AdCallBack.AD_CLICKED);
            }

            @Override
            public void onAdDisplayed() {
                OpenSDKUnityHelper.unityCallBack(nativeCallIdMap.get(showNativeAdUnit), AdCallBack.AD_SHOWED);
            }

            @Override
            public void onAdHidden() {
                // Setting clickCloseBtn before removeNative tells it that the close came from the
                // ad itself. removeNative then skips its own reload, and only the reload below
                // runs.
                clickCloseBtn = true;
                removeNative(adUnit);
                OpenSDKUnityHelper.unityCallBack(nativeCallIdMap.get(showNativeAdUnit), AdCallBack.AD_CLOSED);
                preloadNativeAd(preload, adUnit, nativeSceneName);
            }
        });
    }

    /**
     * Clears the unit's native container on the UI thread. A call from Unity, with clickCloseBtn
     * false, also preloads the unit last passed to showAd, which may differ from adUnit, and then
     * leaves the flag false. Because the flag starts as true, the very first direct call does not
     * reload.
     */
    public void removeNative(final String adUnit) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout nativeView = nativeContainerMap.get(adUnit);
                if (nativeView != null) {
                    nativeView.removeAllViews();
                }
                if (!clickCloseBtn) {
                    preloadNativeAd(true, showNativeAdUnit, nativeSceneName);
                }
                clickCloseBtn = false;
            }
        });
    }

    /**
     * @param type 激励：32
     *             插屏：4
     *             横幅：2
     *             原生：8
     */
    public boolean isReady(int type, String adUnit) {
        // Besides answering, a miss for rewarded, interstitial or native ads starts a background
        // preload. Polling isReady therefore keeps loading even after a unit has used up its
        // retries; banners are only checked.
        boolean adReady = false;
        if (type == 32) {
            AdSource adSource = rewardAdSourceMap.get(adUnit);
            if (adSource != null && adSource.isReady()) {
                adReady = true;
            }
            if (!adReady) {
                preloadRewardAd(true, adUnit, rewardSceneName);
            }
        } else if (type == 4) {
            AdSource adSource = interstitialAdSourceMap.get(adUnit);
            if (adSource != null && adSource.isReady()) {
                adReady = true;
            }
            if (!adReady) {
                preloadInterstitialAd(true, adUnit, interstitialSceneName);
            }
        } else if (type == 2) {
            if (bannerAdSource != null && bannerAdSource.isReady()) {
                adReady = true;
            }
        } else if (type == 8) {
            AdSource adSource = nativeAdSourceMap.get(adUnit);
            if (adSource != null && adSource.isReady()) {
                adReady = true;
            }
            if (!adReady) {
                preloadNativeAd(true, adUnit, nativeSceneName);
            }
        } else {
            // Unknown types log an error and return false.
            Log.e(TAG, "no support the ad type," + type);
        }
        return adReady;
    }

    /**
     * Reports an "http_request_failed" event with the network type and a fixed reason. The finally
     * block sends it even if a put throws, carrying whatever fields were added by then.
     */
    private void uploadNetworkErrorEvent() {
        JSONObject object = new JSONObject();
        try {
            object.put("network_type", UtilsApi.INSTANCE.getNetworkType(activity));
            object.put("fail_reason", "Network not turned on");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SeaHorseSdk.getEventsReportedApi().eventsReported("http_request_failed", object);
        }
    }

    /**
     * Moves Unity's player view in front of its siblings in its parent. It does nothing until a
     * config method has found that view.
     */
    private void bringContentViewToFront() {
        if (contentView != null)
            contentView.bringToFront();
    }

    /**
     * The id applies to ads loaded both before and after this call, because each listener reads
     * the field only when impression data arrives.
     */
    public void addImpressionListener(String callId) {
        impressionCallIdentifier = callId;
    }

    /**
     * Each loaded ad gets its own listener. The message is "1|" followed by the impression data
     * serialized with Fastjson, and a null id is sent as "-1".
     */
    private void onImpressionDataCallBack(AdSource ad) {
        ad.addImpressionDataListener(new GeekAdImpressionDataListener() {
            @Override
            public void onAdImpressionData(AdImpressionData adImpressionData) {
                OpenSDKUnityHelper.unityCallBack(impressionCallIdentifier == null ? "-1" : impressionCallIdentifier, "1|" + JSON.toJSONString(adImpressionData));
            }
        });
    }

    /**
     * Event names passed to Unity as the second argument of unityCallBack. The annotation type
     * only groups the string constants, which are implicitly public static final.
     */
    public @interface AdCallBack {
        String AD_LOADED = "OnAdLoaded";
        String AD_LOAD_FAILED = "OnAdLoadFailed";
        String AD_SHOWED = "OnAdShowed";
        String AD_SHOW_FAILED = "OnAdShowFailed";
        String AD_CLICKED = "OnAdClicked";
        String AD_REWARDED = "OnAdRewarded";
        String AD_CLOSED = "OnAdClosed";

    }

}
