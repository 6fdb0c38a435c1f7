/*
 * Checks the properties each kind of report carries when it reaches Backend's event list. The test
 * fixes the device id and sends every report without waiting. Only then does it poll Backend
 * through all and arrived, so the order in which reports land does not matter.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import backend.Backend;

import com.unity3d.player.utils.OpenSDKUnityHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What Unity reports, and the SDK's login events, reach the event collection service.
 */
@RunWith(RobolectricTestRunner.class)
public class EventReportTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /** The properties of each report from device-4 of the type and event name, e.g. "track stage_clear". */
    private static List<JSONObject> all(String what) {
        // Type and event are joined by a space and then trimmed, so a report with no event name
        // matches its type alone: "user_set" plus an empty event gives "user_set ", which trims to
        // "user_set".
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject body : Backend.EVENTS) {
            if (what.equals((body.optString("type") + " " + body.optString("event")).trim())
                    && "device-4".equals(body.optString("device_id"))) found.add(body.optJSONObject("properties"));
        }
        return found;
    }

    private static String arrived(String what) {
        Host.waitFor(what, () -> !all(what).isEmpty());
        return all(what).get(0).toString();
    }

    @Test
    public void reportsReachTheService() {
        // Fixing ANDROID_ID makes the reported device id known, so the device filter in all keeps
        // only this test's reports.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-4");
        assertEquals("device-4", OpenSDKUnityHelper.getReportDeviceId());

        OpenSDKUnityHelper.reportPublicProperty("{\"channel\":\"google\",\"level\":1}");
        OpenSDKUnityHelper.reportDynamicPublicProperty("{\"level\":2,\"vip\":true}");
        OpenSDKUnityHelper.reportEvent("stage_clear", "{\"level\":3,\"stage\":\"1-1\"}");
        OpenSDKUnityHelper.reportEvent("stage_fail", "level 3");
        OpenSDKUnityHelper.reportUserProfile("{\"name\":\"Ann\"}");
        OpenSDKUnityHelper.reportUserProfileOnce("{\"first_level\":1}");

        // Later layers win on the level key: public gives 1, dynamic gives 2, and the event's own
        // properties give 3. The result is level 3 plus channel, vip and stage.
        assertEquals("{\"channel\":\"google\",\"level\":3,\"vip\":true,\"stage\":\"1-1\"}", arrived("track stage_clear"));
        // A property string that is not JSON adds nothing, so only the public and dynamic
        // properties remain, with the dynamic level 2.
        assertEquals("{\"channel\":\"google\",\"level\":2,\"vip\":true}", arrived("track stage_fail"));
        assertEquals("{\"name\":\"Ann\"}", arrived("user_set"));
        assertEquals("{\"first_level\":1}", arrived("user_setOnce"));
        // The conversion data starts the login: its start and its success.
        Host.waitFor("the login events", () -> all("track SeaHorseSdk_Login").size() == 2);
        // The default of -1 makes a missing login_status fail rather than read as 0.
        assertEquals(0, all("track SeaHorseSdk_Login").get(0).optInt("login_status", -1));
        assertEquals(1, all("track SeaHorseSdk_Login").get(1).optInt("login_status", -1));
    }
}
