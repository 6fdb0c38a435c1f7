package com.obraren.overseas;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login's data: {"userId", "sessionToken", "inviteCode", "userCountry", "accountState",
 * "accountDetail"}. Text that is not a JSON object gives an empty session (user id 0).
 */
public class UserSession {
    private JSONObject data;

    public UserSession(String data) {
        try {
            this.data = new JSONObject(data);
        } catch (JSONException e) {
            this.data = new JSONObject();
        }
    }

    public long getUserId() {
        return data.optLong("userId");
    }

    public String getInviteCode() {
        return data.optString("inviteCode");
    }

    public String getUserCountry() {
        return data.optString("userCountry");
    }

    public int getAccountState() {
        return data.optInt("accountState");
    }

    public String getAccountDetail() {
        return data.optString("accountDetail");
    }

    public String getSessionToken() {
        return data.optString("sessionToken");
    }
}
