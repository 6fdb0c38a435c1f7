/*
 * Uses activity lifecycle callbacks to keep a weak reference to the latest shown activity and to
 * count started activities, so it can tell when the app returns from the background. On the first
 * onActivityCreated it turns off the SDK's automatic app-start tracking. When every started
 * activity has stopped, it marks the app as backgrounded, and the next start turns that tracking
 * back on.
 */
package com.obraren.overseas;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.telredex.positive_sdk.core.SeaHorseSdk;

import java.lang.ref.WeakReference;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * A weak reference keeps this tracker from holding a destroyed activity in memory, so
     * getCurrentActivity can return null.
     */
    private WeakReference<Activity> currentActivityRef = null;
    private boolean firstLaunch = true;
    private int startedCount = 0;
    private boolean inBackground = false;

    private void trackActivity(Activity activity) {
        // When a different activity arrives, the old reference is cleared, which makes the null
        // check below wrap the new activity.
        if (currentActivityRef != null && currentActivityRef.get() != activity) {
            currentActivityRef.clear();
        }
        if (currentActivityRef == null || currentActivityRef.get() == null) {
            currentActivityRef = new WeakReference<>(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (firstLaunch) {
            firstLaunch = false;
            SeaHorseSdk.getEventsReportedApi().enableAutoTrackAppStart(false);
        }
        trackActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivityRef != null && currentActivityRef.get() == activity) {
            currentActivityRef.clear();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        trackActivity(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        trackActivity(activity);
        // For example, A started gives 1, B started gives 2, A stopped gives 1 and B stopped gives
        // 0, which sets inBackground. The next start brings the count back to 1 and re-enables
        // app-start tracking.
        startedCount++;
        if (startedCount == 1 && inBackground) {
            inBackground = false;
            SeaHorseSdk.getEventsReportedApi().enableAutoTrackAppStart(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount == 0) {
            inBackground = true;
        }
    }

    public Activity getCurrentActivity() {
        if (currentActivityRef != null) {
            return currentActivityRef.get();
        }
        return null;
    }
}
