// Stand-in for AppLovin MAX (not served here): a banner view. loadAd answers on the main looper:
// loaded (or failed, for a blank ad unit), then, in a later message, displayed and its revenue, as
// a banner shows itself once loaded. Auto-refresh and destroy only keep their state (test hooks:
// isAutoRefreshEnabled, getAdUnitId); a click on the view reports a click.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {

    private static final String TAG = "MaxAdView";

    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private boolean autoRefresh = true;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        setOnClickListener(v -> {
            if (ad != null && listener != null) {
                listener.onAdClicked(ad);
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-5001, "Invalid ad unit id"));
                return;
            }
            MaxAd loaded = new MaxAd(adUnitId);
            ad = loaded;
            listener.onAdLoaded(loaded);
            handler.post(() -> {
                if (destroyed || ad != loaded) {
                    return;
                }
                if (listener != null) listener.onAdDisplayed(loaded);
                if (revenueListener != null) revenueListener.onAdRevenuePaid(loaded);
            });
        });
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        Log.d(TAG, "Auto-refresh started for " + adUnitId);
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        Log.d(TAG, "Auto-refresh stopped for " + adUnitId);
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        revenueListener = null;
    }

    /** Test hook: false after stopAutoRefresh until startAutoRefresh. */
    public boolean isAutoRefreshEnabled() {
        return autoRefresh;
    }

    /** Test hook. */
    public String getAdUnitId() {
        return adUnitId;
    }
}
