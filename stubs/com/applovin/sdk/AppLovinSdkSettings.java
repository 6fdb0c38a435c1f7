// Stand-in for AppLovin's SDK (not served here): the settings of the SDK instance.
package com.applovin.sdk;

import android.util.Log;

public class AppLovinSdkSettings {

    public void setVerboseLogging(boolean verboseLogging) {
        Log.d("AppLovinSdk", "Verbose logging " + (verboseLogging ? "on" : "off"));
    }
}
