package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.Backend;

import com.telredex.positive_sdk.core.SeaHorseSdk;
import com.telredex.positive_sdk.module.support.https.HttpsRequestListener;
import com.unity3d.player.utils.OpenSDKHttpHelper;
import com.unity3d.player.utils.OpenSDKUnityHelper;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The logged-in user's data, saved to the storage service and read back, and its failures.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void givesTheSavedDataBack() throws Exception {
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

        // Text in any script comes back whole through the SDK's unencrypted call, however the
        // answer is split as it is read.
        String names = "{\"names\":\"" + "玩家名字".repeat(1000) + "\"}";
        OpenSDKUnityHelper.saveRestoreData("names", names, "saveNames");
        assertTrue(Host.awaitReply("saveNames").startsWith("1|"));
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        SeaHorseSdk.launchHttps(OpenSDKHttpHelper.getAPI() + "/get", new JSONObject().put("dataKey", "names"), false,
                new HttpsRequestListener() {
                    @Override
                    public void requestSuccess(JSONObject obj) {
                        answer.set(obj);
                    }

                    @Override
                    public void requestFailure(JSONObject obj) {
                        answer.set(obj);
                    }
                });
        Host.waitFor("the unencrypted answer", () -> answer.get() != null);
        assertEquals(names, answer.get().optJSONObject("data").toString());

        // A server error, or an answer with no content, reaches Unity as a failure.
        Backend.status = 503;
        OpenSDKUnityHelper.getRestoreData("progress", "error");
        assertEquals("0||Network error", Host.awaitReply("error"));
        Backend.status = 204;
        OpenSDKUnityHelper.getRestoreData("progress", "empty");
        assertEquals("0||Network error", Host.awaitReply("empty"));
        Backend.status = 200;
    }
}
