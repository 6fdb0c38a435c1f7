package com.telredex.utils.ping;

import org.json.JSONException;

/**
 * Answer of UtilsApi.connectGoogleInternet, on the main thread.
 */
public interface GoogleInternetListener {
    void onResult(boolean connected) throws JSONException;
}
