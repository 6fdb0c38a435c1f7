// Stand-in for Firebase Analytics (Google's analytics service, not served here): logEvent keeps and
// logs every event in LOGGED.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    /** Each logged event: its name and parameters. */
    public static final List<Map.Entry<String, Bundle>> LOGGED = new CopyOnWriteArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
        LOGGED.add(new AbstractMap.SimpleEntry<>(name, params));
    }
}
