// Stand-in for Unity's UnityPlayer (the Unity engine is not rebuilt here): the game's view, the
// activity Unity runs in, and UnitySendMessage, which prints each message and keeps it in MESSAGES
// instead of handing it to a C# script.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** Every message sent, as "gameObject.method: message". */
    public static final List<String> MESSAGES = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        System.out.println("UnitySendMessage " + line);
        MESSAGES.add(line);
    }
}
