package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import backend.Backend;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obraren.overseas.TaiChiEventManager;
import com.unity3d.player.utils.OpenSDKUnityHelper;

import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With the attribution callback service's callbackFlag on, its events reach Firebase Analytics
 * once and are acknowledged; with it off nothing polls.
 */
@RunWith(RobolectricTestRunner.class)
public class CallbackEventsTest {
    private static final String SERVICE = "/overseas_attribution_callback_service/api/cb/";

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void forwardsEachEventOnce() throws Exception {
        String device = OpenSDKUnityHelper.getReportDeviceId();
        String purchase = Backend.postback(device, "af_purchase", "4.99");
        // The start asked for the config: callbackFlag off.
        Host.waitFor("the config", () -> Backend.REQUESTS.contains(SERVICE + "queryConfig"));
        Thread.sleep(1000);
        assertFalse(Backend.REQUESTS.contains(SERVICE + "queryEvents"));

        Backend.callbackFlag = true;
        TaiChiEventManager taiChi = TaiChiEventManager.getInstance(RuntimeEnvironment.getApplication());
        taiChi.startAttributionCheck(); // the start's entry point: now it polls at once, then every 30 s
        Host.waitFor("the ack", () -> !Backend.events(device).containsKey(purchase));
        assertEquals(1, FirebaseAnalytics.LOGGED.size());
        Map.Entry<String, Bundle> logged = FirebaseAnalytics.LOGGED.get(0);
        assertEquals("af_purchase", logged.getKey());
        assertEquals("4.99", logged.getValue().getString("value"));
        assertEquals("USD", logged.getValue().getString("currency"));

        // The next poll (as the timer's): the purchase served again, as if its ack had been lost.
        Backend.events(device).put(purchase, new JSONObject().put("eventId", purchase)
                .put("event", "af_purchase").put("eventValue", "4.99"));
        String level = Backend.postback(device, "af_level", "7");
        taiChi.fetchEvents();
        Host.waitFor("the next ack", () -> !Backend.events(device).containsKey(level));
        assertEquals(2, FirebaseAnalytics.LOGGED.size());
        assertEquals("af_level", FirebaseAnalytics.LOGGED.get(1).getKey());
    }
}
