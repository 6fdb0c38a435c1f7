/*
 * Sends the three attribution-callback requests: fetch the config, fetch pending events, and
 * acknowledge one event by ID. Each method builds a NetRequest aimed at getUrl of its path,
 * attaches the caller's callbacks and submits it with request(builder, true). getFunName returns
 * SdkConstants.attributionServicePath. TaiChiEventManager chains these calls: config first, then
 * periodic event queries, then one ack per new event.
 */
package com.obraren.overseas;

import android.content.Context;
import android.text.TextUtils;

import com.telredex.network.NetRequest;
import com.telredex.network.NetSever;

import org.json.JSONException;
import org.json.JSONObject;

public final class AttributionNetServer extends NetSever {
    private final String queryConfigPath = "/api/cb/queryConfig";
    private final String queryEventsPath = "/api/cb/queryEvents";
    private final String ackPath = "/api/cb/ack";

    public AttributionNetServer(Context context) {
        super(context);
    }

    public void queryConfig(NetRequest.NetRequestSuccess success, NetRequest.NetRequestFailure failure) {
        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder();
        builder.setUrl(getUrl(queryConfigPath)).setRequestData(new JSONObject());
        builder.setSuccess(success).setFail(failure);
        // Only the config query asks for 3 retries; the events query and the ack set no retry
        // count. Both queries send an empty JSON body.
        builder.setRetry(3);
        request(builder, true);
    }

    public void queryEvents(NetRequest.NetRequestSuccess success, NetRequest.NetRequestFailure failure) {
        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder();
        builder.setUrl(getUrl(queryEventsPath)).setRequestData(new JSONObject());
        builder.setSuccess(success).setFail(failure);
        request(builder, true);
    }

    public void ackEvent(String eventId, NetRequest.NetRequestSuccess success, NetRequest.NetRequestFailure failure) {
        // A null or empty ID is dropped without calling either callback.
        if (TextUtils.isEmpty(eventId)) return;
        JSONObject params = new JSONObject();
        try {
            params.put("eventId", eventId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder();
        builder.setUrl(getUrl(ackPath)).setRequestData(params);
        builder.setSuccess(success).setFail(failure);
        request(builder, true);
    }

    @Override
    protected String getFunName() {
        return SdkConstants.attributionServicePath;
    }
}
