package com.unity3d.player;

import backend.Backend;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.utils.OpenSDKUnityHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start, under Robolectric as the Android host: the backend stand-in comes up, the host
 * starts UnityPlayerActivity (and so creates UnityPlayerApplication, which starts the SDK), then this
 * class calls OpenSDKUnityHelper as Unity's C# code would. Every UnitySendMessage line is printed.
 * Run: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
        // An ad network's postback for this device, forwarded to Firebase Analytics when callbackFlag is on.
        Backend.callbackFlag = true;
        Backend.postback("", "af_purchase", "4.99");
    }

    @Test
    public void playUnitysPart() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        OpenSDKUnityHelper.initOpenSDK("login");
        OpenSDKUnityHelper.getAppAttribution(false, "attribution");
        Host.awaitReply("login");
        Host.awaitReply("attribution");

        // Events, cloud save and the attribution callback's events.
        OpenSDKUnityHelper.reportPublicProperty("{\"channel\":\"google\"}");
        OpenSDKUnityHelper.reportDynamicPublicProperty("{\"level\":2}");
        OpenSDKUnityHelper.reportEvent("stage_clear", "{\"level\":3}");
        OpenSDKUnityHelper.reportUserProfile("{\"name\":\"Ann\"}");
        OpenSDKUnityHelper.reportUserProfileOnce("{\"first_level\":1}");
        System.out.println("getReportDeviceId: \"" + OpenSDKUnityHelper.getReportDeviceId() + "\"");
        OpenSDKUnityHelper.saveRestoreData("progress", "{\"level\":3}", "save");
        Host.awaitReply("save");
        OpenSDKUnityHelper.getRestoreData("progress", "load");
        Host.awaitReply("load");
        Host.waitFor("the callback event", () -> !FirebaseAnalytics.LOGGED.isEmpty());
        System.out.println("FirebaseAnalytics.LOGGED: " + FirebaseAnalytics.LOGGED);
    }
}
