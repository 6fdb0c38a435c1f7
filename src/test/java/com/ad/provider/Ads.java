package com.ad.provider;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.Host;

import java.util.List;

/** The ad stand-ins answer on the main looper: run it, then read what Unity got. */
final class Ads {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each payload Unity got for the call, in order, once the main looper has run. */
    static List<String> replies(String callId) {
        idle();
        return Host.replies(callId);
    }
}
