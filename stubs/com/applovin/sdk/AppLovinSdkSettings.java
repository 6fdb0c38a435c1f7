// Stand-in for AppLovin's SDK (not served here): the settings of the SDK instance.
package com.applovin.sdk;

import android.util.Log;

public class AppLovinSdkSettings {

    private boolean verboseLogging;

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
        Log.d("AppLovinSdk", "Verbose logging " + (verboseLogging ? "on" : "off"));
    }

    public boolean isVerboseLoggingEnabled() {
        return verboseLogging;
    }
}
