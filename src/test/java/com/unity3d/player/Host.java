package com.unity3d.player;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the host's main looper while OkHttp and the backend answer on their own threads.
 */
public final class Host {

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + "; Unity got " + UnityPlayer.MESSAGES);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Each payload Unity got for the call, in order. */
    public static List<String> replies(String callId) {
        List<String> payloads = new ArrayList<>();
        for (String message : UnityPlayer.MESSAGES) {
            int start = message.indexOf(": " + callId + "|");
            if (start >= 0) payloads.add(message.substring(start + callId.length() + 3));
        }
        return payloads;
    }

    /** The payload of the first message Unity got for the call, "" while none has come. */
    public static String reply(String callId) {
        List<String> payloads = replies(callId);
        return payloads.isEmpty() ? "" : payloads.get(0);
    }

    public static String awaitReply(String callId) {
        waitFor("the reply to call " + callId, () -> !reply(callId).isEmpty());
        return reply(callId);
    }
}
