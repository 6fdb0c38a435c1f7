/*
 * Builds and sends the account-service requests: a login carrying the device's default time zone
 * ID, an upload of a conversion-info string, and an update of a digital union ID. Each method puts
 * its parameters into a JSONObject and points a NetRequest builder at getUrl of its relative path.
 * It then attaches the caller's success and failure callbacks and passes the builder to the
 * inherited request method. getFunName is overridden to return SdkConstants.accountServicePath.
 */
package com.obraren.overseas;

import android.content.Context;
import android.text.TextUtils;

import com.telredex.network.NetRequest;
import com.telredex.network.NetSever;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountNetServer extends NetSever {
    private final String loginPath = "/v1/extra/login";
    private final String updateFieldsPath = "/api/account/updateFields";
    private final String uploadTransformInfoPath = "/api/appsflyer/uploadTransformInfo";

    public AccountNetServer(Context context) {
        super(context);
    }

    public void requestLogin(NetRequest.NetRequestSuccess success, NetRequest.NetRequestFailure failure) {
        JSONObject params = new JSONObject();
        try {
            // A JSONException from put is only printed, so the request is still sent, with an
            // empty body in that case.
            params.put("timezone", TimeZone.getDefault().getID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder();
        builder.setUrl(getUrl(loginPath)).setRequestData(params);
        builder.setSuccess(success).setFail(failure);
        builder.setRetry(3);
        // Login and the conversion upload both ask for 3 retries. Only login passes true as the
        // second request argument, whose effect is defined by NetSever.
        request(builder, true);
    }

    public void uploadAppsFlyerData(String afData, NetRequest.NetRequestSuccess success, NetRequest.NetRequestFailure failure) {
        // Null or empty conversion data sends nothing, and neither callback is invoked in that
        // case.
        if (TextUtils.isEmpty(afData)) return;
        JSONObject params = new JSONObject();
        try {
            params.put("conversionInfo", afData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder();
        builder.setUrl(getUrl(uploadTransformInfoPath)).setRequestData(params);
        builder.setSuccess(success).setFail(failure);
        builder.setRetry(3);
        request(builder);
    }

    public void updateDigitalUnionId(String id, NetRequest.NetRequestSuccess success, NetRequest.NetRequestFailure failure) {
        JSONObject params = new JSONObject();
        try {
            params.put("digitalUnionId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder();
        builder.setUrl(getUrl(updateFieldsPath)).setRequestData(params);
        builder.setSuccess(success).setFail(failure);
        // Unlike the other two calls, this update sets no retry count and uses the single-argument
        // request.
        request(builder);
    }

    @Override
    protected String getFunName() {
        return SdkConstants.accountServicePath;
    }
}
