// Stand-in for utilcodex's ActivityUtils (served, but its classes need androidx.fragment, which is not
// served here): the top activity is the one the SDK's own ActivityTracker holds.
package com.blankj.utilcode.util;

import android.app.Activity;

import com.telredex.positive_sdk.core.SeaHorseSdk;

public final class ActivityUtils {

    public static Activity getTopActivity() {
        return SeaHorseSdk.getTopActivity();
    }
}
