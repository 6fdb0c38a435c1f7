/*
 * Drives the attribution-callback flow over AttributionNetServer. startAttributionCheck fetches
 * the config and starts PeriodicTaskScheduler only when its callbackFlag is 1; the scheduler then
 * calls fetchEvents every 30 seconds. Each fetched event whose ID is not yet in AckedEventStore is
 * recorded there, reported through SeaHorseSdk.getFirebaseAnalytics() with its value and a fixed
 * USD currency, and acknowledged to the server. IDs that are already stored are skipped, so an
 * event the server returns again is not reported twice.
 */
package com.obraren.overseas;

import android.content.Context;

import com.telredex.positive_sdk.core.SeaHorseSdk;
import com.telredex.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaiChiEventManager {
    private static final String logTag = "Tai_Chi";
    private static TaiChiEventManager instance;
    private AttributionNetServer attributionServer;
    private AckedEventStore ackStore;
    private Context appContext;

    private TaiChiEventManager(Context context) {
        appContext = context;
        attributionServer = new AttributionNetServer(context);
        ackStore = AckedEventStore.getInstance(context);
    }

    public static synchronized TaiChiEventManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TaiChiEventManager.class) {
                if (instance == null) {
                    instance = new TaiChiEventManager(context);
                }
            }
        }

        return instance;
    }

    private void reportNewEvents(JSONObject response) {
        try {
            // A missing response, data or events array ends the batch quietly. Any exception,
            // including one from a null entry, is printed and stops the rest of the batch.
            if (null == response) return;

            JSONObject data = response.optJSONObject("data");
            if (null == data) return;

            JSONArray events = data.optJSONArray("events");
            if (null == events) return;

            // The stored list is read once per batch, so two entries with the same ID in one
            // response are both reported, though markEventAcked stores the ID only once.
            ArrayList<String> ackedEventIds = ackStore.getAckedEventIds();

            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.optJSONObject(i);
                JSONObject params = new JSONObject();
                String id = event.optString("eventId");
                if (ackedEventIds.contains(id)) {
                    LogUtils.INSTANCE.d(logTag, "Duplicate eventId");
                    continue;
                }
                // The ID is stored locally before the report and the server ack, so a failed ack
                // does not cause a repeat report on the next poll.
                ackStore.markEventAcked(id);
                params.put("value", event.optString("eventValue"));
                // The value is sent as the event's string value, and the currency is always the
                // literal USD.
                params.put("currency", "USD");
                SeaHorseSdk.getFirebaseAnalytics()
                        .eventsReported(event.optString("event"), params);
                ackEvent(id);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startAttributionCheck() {
        fetchConfig(this::onAttributionResult);
    }

    private static void onAckFailed(JSONObject errorInfo) {
        LogUtils.INSTANCE.d(logTag, "TaiChi event ack error!");
    }

    private void onAttributionResult(AttributionResult result) {
        if (result.callbackFlag) {
            // A flag other than 1, missing data or a failed config request leaves polling off.
            PeriodicTaskScheduler.getInstance().start(appContext);
        }
    }

    public interface ConfigCallback {
        void onResult(AttributionResult result);
    }

    private void fetchConfig(ConfigCallback callback) {
        attributionServer.queryConfig(response -> onConfigResponse(callback, response),
                error -> onConfigFailed(callback, error));
    }

    private static void onConfigResponse(ConfigCallback callback, JSONObject response) {
        AttributionResult result = new AttributionResult();
        if (null != response) {
            JSONObject data = response.optJSONObject("data");
            if (null != data) {
                // optInt yields 0 for a missing key, so only a value that reads as 1 sets the
                // flag; for example, 2 and an absent key both give false.
                result.callbackFlag = data.optInt("callbackFlag") == 1;
                result.mediaSource = data.optString("mediaSource");
                result.promotionPlatform = data.optString("promotionPlatform");
            }
        }
        callback.onResult(result);
    }

    public void fetchEvents() {
        attributionServer.queryEvents(this::reportNewEvents, TaiChiEventManager::onEventsFailed);
    }

    public void ackEvent(String eventId) {
        attributionServer.ackEvent(eventId, TaiChiEventManager::onAckSuccess, TaiChiEventManager::onAckFailed);
    }

    private static void onAckSuccess(JSONObject successInfo) {
        LogUtils.INSTANCE.d(logTag, "TaiChi event ack successful!");
    }

    private static void onConfigFailed(ConfigCallback callback, JSONObject errorInfo) {
        // On failure the callback receives a default result with callbackFlag false.
        callback.onResult(new AttributionResult());
    }

    /**
     * A failed poll is ignored, and the next timer tick queries again.
     */
    private static void onEventsFailed(JSONObject errorInfo) {
    }
}
