/*
 * Persists acknowledged event IDs as one underscore-joined string under a fixed key in a named
 * preferences file, reached through a process-wide singleton. markEventAcked reads the whole list
 * back with getAckedEventIds, appends the new ID if it is absent and rewrites the full string.
 */
package com.obraren.overseas;

import android.content.Context;

import com.telredex.utils.SharePreferencesApi;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A persistence util class to save the acknowledged events' id
 */
public class AckedEventStore {
    private static AckedEventStore instance;
    private static final String storageKey = "Tai_Chi_Key_Data";
    private SharePreferencesApi preferences;

    private AckedEventStore(Context context) {
        preferences = new SharePreferencesApi(context.getApplicationContext(), "taichi_data");
    }

    public static synchronized AckedEventStore getInstance(Context context) {
        if (instance == null) {
            synchronized (AckedEventStore.class) {
                if (instance == null) {
                    instance = new AckedEventStore(context);
                }
            }
        }
        return instance;
    }

    public void markEventAcked(String id) {
        ArrayList<String> ids = getAckedEventIds();
        // A duplicate returns before any write, so each ID is stored once: with "a_b" stored,
        // adding "b" leaves "a_b", and adding "c" writes "a_b_c".
        if (ids.contains(id)) return;
        ids.add(id);
        int count = ids.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(ids.get(i));
            if (i != count - 1) {
                sb.append("_");
            }
        }
        preferences.putString(storageKey, sb.toString());
    }

    public ArrayList<String> getAckedEventIds() {
        ArrayList<String> ids = new ArrayList<>();
        String rawData = preferences.getString(storageKey, "");
        // A missing key yields the empty default, which returns an empty list rather than the
        // one-empty-string list that split would give.
        if (rawData.isEmpty()) return ids;
        Collections.addAll(ids, rawData.split("_"));
        return ids;
    }

}
