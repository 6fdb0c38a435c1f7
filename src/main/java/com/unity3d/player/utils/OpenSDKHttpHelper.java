/*
 * Wraps a key-value storage service behind two calls, getData and setData, that post JSON to an
 * endpoint and report the outcome to Unity through OpenSDKUnityHelper.unityCallBack under the
 * caller's identifier. The host is chosen on every call from the isTestServer flag of the cached
 * config. Both calls report results in one format: "1|" plus the reply's data object on success,
 * or "0||" plus an error message on failure.
 */
package com.unity3d.player.utils;

import com.telredex.positive_sdk.core.SeaHorseSdk;
import com.telredex.positive_sdk.module.support.https.HttpsRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenSDKHttpHelper {

    private static String HOST = "https://service.example";

    private static String TEST_HOST = "https://service-test.example";

    private static String API = "/overseas_account_service/v1/api/storage";

    public static String getHOST(){
        if(OpenSDKUnityHelper.isTestServer()){
            return TEST_HOST;
        }else{
            return HOST;
        }
    }

    public static String getAPI(){
        return getHOST() + API;
    }

    public static void getData(String dataKey, final String callIdentifier){
        try{
            JSONObject json = new JSONObject();
            json.put("dataKey", dataKey);
            SeaHorseSdk.launchHttps(getAPI() + "/get", json, true, new HttpsRequestListener() {
                @Override
                public void requestSuccess(JSONObject obj) {
                    // A reply without a data object still yields valid JSON, so Unity receives
                    // "1|{}" rather than "1|null".
                    JSONObject data = obj.optJSONObject("data");
                    OpenSDKUnityHelper.unityCallBack(callIdentifier, "1|" + (data==null?"{}":data));
                }

                @Override
                public void requestFailure(JSONObject obj) {
                    // opt returns null when msg is absent, and string concatenation then produces
                    // "0||null".
                    OpenSDKUnityHelper.unityCallBack(callIdentifier, "0||" + obj.opt("msg"));
                }
            });
        }
        catch (JSONException e) {
            OpenSDKUnityHelper.unityCallBack(callIdentifier, "0||" + e.getMessage());
        }
    }

    public static void setData(String dataKey, String dataJson, final String callIdentifier){
        try{
            JSONObject json = new JSONObject();
            json.put("dataKey", dataKey);
            // dataJson must be a JSON object; a malformed string or an array text throws here, so
            // no request is sent and the catch below reports "0||" plus the parse message.
            json.put("data", new JSONObject(dataJson));
            SeaHorseSdk.launchHttps(getAPI() + "/save", json, true, new HttpsRequestListener() {
                @Override
                public void requestSuccess(JSONObject obj) {
                    JSONObject data = obj.optJSONObject("data");
                    OpenSDKUnityHelper.unityCallBack(callIdentifier, "1|" + (data==null?"{}":data));
                }

                @Override
                public void requestFailure(JSONObject obj) {
                    OpenSDKUnityHelper.unityCallBack(callIdentifier, "0||" + obj.opt("msg"));
                }
            });
        }
        catch (JSONException e) {
            OpenSDKUnityHelper.unityCallBack(callIdentifier, "0||" + e.getMessage());
        }
    }

}
