/*
 * Converts a dp length to pixels by multiplying it by the application's display density, so 8 at
 * density 2.0 gives 16.
 */
package com.unity3d.player.utils;

import com.unity3d.player.UnityPlayerApplication;

public class OpenSDKUtils {

    public static float dip2px(float dp) {
        return dp * UnityPlayerApplication.getApplication().getResources().getDisplayMetrics().density;
    }
}
