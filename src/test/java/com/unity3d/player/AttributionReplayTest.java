/*
 * Waits for AppsFlyer's conversion data, then asks for the attribution twice, once as the SDK's
 * fields and once as AppsFlyer's own map. It checks that both describe the same install.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.Backend;

import com.telredex.positive_sdk.core.SeaHorseSdk;
import com.unity3d.player.utils.OpenSDKUnityHelper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Unity asks for the attribution after AppsFlyer's conversion data has arrived, as the beans and
 * as the raw data.
 */
@RunWith(RobolectricTestRunner.class)
public class AttributionReplayTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void replaysTheData() throws Exception {
        // A non-empty user type from SeaHorseSdk shows that the conversion data has arrived.
        Host.waitFor("the conversion data", () -> !SeaHorseSdk.getUserType().isEmpty());
        OpenSDKUnityHelper.getAppAttribution(false, "beans");
        OpenSDKUnityHelper.getAppAttribution(true, "raw");

        // substring(2) skips the status digit and the separator. The beans use camelCase keys,
        // while the raw data uses AppsFlyer's snake_case keys.
        JSONObject beans = new JSONObject(Host.reply("beans").substring(2));
        assertEquals("Organic", beans.getString("afStatus"));
        assertTrue(beans.getBoolean("isFirstLaunch"));
        JSONObject raw = new JSONObject(Host.reply("raw").substring(2));
        assertEquals("Organic", raw.getString("af_status"));
        // install_time in the raw data and installTime in the beans must hold the same text.
        assertEquals(raw.getString("install_time"), beans.getString("installTime"));
    }
}
