/*
 * Checks that an attribution request from Unity, sent while the SDK's user type is still empty, is
 * answered once the conversion data comes in, and that the same data sets the user type.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;

import backend.Backend;

import com.telredex.positive_sdk.core.SeaHorseSdk;
import com.unity3d.player.utils.OpenSDKUnityHelper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Unity asks for the attribution before AppsFlyer's conversion data arrives, and gets it when it
 * does.
 */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void answersWhenTheDataArrives() throws Exception {
        assertEquals("", SeaHorseSdk.getUserType());
        OpenSDKUnityHelper.getAppAttribution(true, "raw");
        // Dropping the first two characters leaves the JSON after the success prefix "1|".
        JSONObject raw = new JSONObject(Host.awaitReply("raw").substring(2));
        assertEquals("Organic", raw.getString("af_status"));
        assertEquals("Organic", SeaHorseSdk.getUserType());
    }
}
