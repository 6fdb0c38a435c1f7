/*
 * Checks the login that initOpenSDK starts. While Google's connectivity check fails, the call
 * reports that failure. Once the check answers, a second call returns the user Backend created,
 * and the SDK keeps that user's id and invite code. The test then checks the AppsFlyer upload, a
 * digitalUnionId update, and a logout followed by a fresh login.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import backend.Backend;

import com.obraren.overseas.AccountNetServer;
import com.obraren.overseas.SeaHorseAccountApi;
import com.obraren.overseas.SeaHorseAccountManager;
import com.telredex.appflyer.AppFlyerApi;
import com.telredex.positive_sdk.core.SeaHorseSdk;
import com.unity3d.player.utils.OpenSDKUnityHelper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Unity's initOpenSDK gets the account service's user once Google's connectivity check answers.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
        // This is set after start, so the first initOpenSDK call finds Google unreachable.
        Backend.googleReachable = false;
    }

    @Test
    public void logsInOnceOnline() throws Exception {
        OpenSDKUnityHelper.initOpenSDK("offline");
        assertEquals("0||ping Google failed", Host.awaitReply("offline"));

        // The login retries 10 s on; Unity asks again meanwhile.
        Backend.googleReachable = true;
        OpenSDKUnityHelper.initOpenSDK("login");
        JSONObject user = new JSONObject(Host.awaitReply("login").substring(2));
        JSONObject served = Backend.user("");
        // Fields are compared as strings with the key as the message, so a mismatch names its
        // field; sessionToken is not among them.
        for (String key : new String[]{"userId", "inviteCode", "userCountry", "accountState", "accountDetail"}) {
            assertEquals(key, served.get(key).toString(), user.get(key).toString());
        }
        assertEquals(served.getLong("userId"), SeaHorseSdk.getSeahorseUserId());
        assertEquals(served.getString("inviteCode"), SeaHorseSdk.getInviteCode());
        // The conversion data reaches Backend after the login reply, so the test waits for the
        // stored user to carry it.
        Host.waitFor("the AppsFlyer upload", () -> served.has("conversionInfo"));
        assertEquals(AppFlyerApi.INSTANCE.getAppFlyerData(), served.getString("conversionInfo"));

        Application app = RuntimeEnvironment.getApplication();
        new AccountNetServer(app).updateDigitalUnionId("union-1", null, null);
        Host.waitFor("the digitalUnionId", () -> "union-1".equals(served.optString("digitalUnionId")));

        SeaHorseAccountApi account = SeaHorseAccountManager.getInstance(app);
        // Logging out and in again must give the same user id, since Backend's login reuses the
        // user already made for the device.
        account.logout();
        assertFalse(account.isLoggedIn());
        account.login();
        Host.waitFor("the next login", account::isLoggedIn);
        assertEquals(served.getLong("userId"), SeaHorseSdk.getSeahorseUserId());
    }
}
