package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.Backend;

import com.unity3d.player.utils.OpenSDKUnityHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J5: the logged-in user's data, saved to the storage service and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void givesTheSavedDataBack() {
        // Sent before the login: the service knows no user.
        OpenSDKUnityHelper.getRestoreData("progress", "early");
        OpenSDKUnityHelper.initOpenSDK("login");
        assertEquals("0||not logged in", Host.awaitReply("early"));
        assertTrue(Host.awaitReply("login").startsWith("1|"));

        String progress = "{\"level\":3,\"items\":[\"sword\",\"map\"]}";
        OpenSDKUnityHelper.saveRestoreData("progress", progress, "save");
        assertTrue(Host.awaitReply("save").startsWith("1|"));
        // Not an object: refused before anything is sent.
        OpenSDKUnityHelper.saveRestoreData("progress", "[3]", "bad");
        assertTrue(Host.reply("bad").matches("0\\|\\|.+"));
        OpenSDKUnityHelper.getRestoreData("progress", "load");
        assertEquals("1|" + progress, Host.awaitReply("load"));
        assertEquals(1, Backend.REQUESTS.stream().filter(path -> path.endsWith("/storage/save")).count());
    }
}
