// Stand-in for AppLovin's SDK (not served here): one instance per process, holding its settings and
// whether the mediation debugger was opened (a test reads that).
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {

    private static final String TAG = "AppLovinSdk";

    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private boolean mediationDebuggerShown;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void showMediationDebugger() {
        mediationDebuggerShown = true;
        Log.d(TAG, "Mediation debugger shown");
    }

    /** Test hook: true once showMediationDebugger has been called. */
    public boolean isMediationDebuggerShown() {
        return mediationDebuggerShown;
    }
}
