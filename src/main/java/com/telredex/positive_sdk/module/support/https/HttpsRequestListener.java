package com.telredex.positive_sdk.module.support.https;

import org.json.JSONObject;

/**
 * Answer of SeaHorseSdk.launchHttps: the whole reply on success, or on failure the reply or
 * {"msg": ...}.
 */
public interface HttpsRequestListener {
    void requestSuccess(JSONObject obj);

    void requestFailure(JSONObject obj);
}
