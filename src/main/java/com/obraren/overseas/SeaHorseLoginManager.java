/*
 * Runs the login flow and holds the resulting UserSession in a singleton delegate. login first
 * checks connectivity through UtilsApi. When connected, it reports status 0 and calls requestLogin
 * on the injected AccountNetServer. On success it reports 1, parses the response's data into a
 * UserSession, stores the user's country, uploads the AppFlyer data and notifies the SDK listener.
 * A failure reports 2 and starts a background loop that sleeps ten seconds, rechecks connectivity
 * and requests again, repeating until a request succeeds. setNetServer must run before login,
 * since every request goes through that server.
 */
package com.obraren.overseas;

import android.content.Context;

import com.telredex.appflyer.AppFlyerApi;
import com.telredex.positive_sdk.core.SeaHorseSdk;
import com.telredex.positive_sdk.core.listener.SeaHorseListener;
import com.telredex.positive_sdk.module.login.seahorse.listener.SeaHorseLoginResult;
import com.telredex.utils.UtilsApi;
import com.telredex.utils.sdkinfo.EssentialInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SeaHorseLoginManager implements SeaHorseLoginDelegate {
    private Context appContext;
    /**
     * Set on the first login call and never cleared, so loginIfNeeded starts at most one login per
     * process; a direct call to login can still start another.
     */
    private boolean loginRequested = false;
    private static SeaHorseLoginDelegate instance;
    private UserSession userSession;
    private AccountNetServer accountNetServer;

    private SeaHorseLoginManager(Context context) {
        appContext = context;
    }

    public static SeaHorseLoginDelegate getInstance(Context context) {
        if (instance == null) {
            synchronized (SeaHorseLoginManager.class) {
                if (instance == null) {
                    instance = new SeaHorseLoginManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void handleLoginResponse(JSONObject response) {
        reportLoginStatus(1);
        // optString falls back to "{}" when data is missing, and that string is then handed to
        // UserSession.
        String data = response.optString("data", "{}");
        userSession = new UserSession(data);
        updateUserCountry();
        notifyLoginResult(true);
    }

    /**
     * This is the retry-path failure. Unlike handleSessionFailure, it does not notify the listener
     * and only reports status 2 and schedules the next attempt.
     */
    private void handleLoginFailure(JSONObject errorInfo) {
        reportLoginStatus(2);
        scheduleRetry();
    }

    private void waitAndRecheckNetwork() {
        try {
            // This runs on a thread started by scheduleRetry, so the ten-second sleep does not
            // block the caller. An interrupt skips the recheck and ends this retry chain.
            Thread.sleep(1000 * 10);
            UtilsApi.INSTANCE.connectGoogleInternet(this::onLoginNetworkChecked);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void scheduleRetry() {
        new Thread(this::waitAndRecheckNetwork).start();
    }

    private static void onIgnoredSuccess(JSONObject response) {
    }

    private static void onIgnoredFailure(JSONObject errorInfo) {
    }

    private void reportAppsFlyerData() {
        String afData = AppFlyerApi.INSTANCE.getAppFlyerData();
        // Both callbacks are no-ops, so the upload's outcome is ignored. Empty AppFlyer data sends
        // nothing.
        accountNetServer.uploadAppsFlyerData(afData, SeaHorseLoginManager::onIgnoredSuccess, SeaHorseLoginManager::onIgnoredFailure);
    }

    private void updateUserCountry() {
        if (userSession != null) {
            // Runs after every successful login, so the country and the upload are refreshed each
            // time.
            EssentialInfo.INSTANCE.setSeaHorseUserCountry(userSession.getUserCountry());
            reportAppsFlyerData();
        }
    }

    @Override
    public void login() {
        loginRequested = true;
        // When already logged in, no request is made, but status 0 then 1 is still reported and a
        // success result is sent, so callers see the same events as after a fresh login.
        if (isLoggedIn()) {
            reportLoginStatus(0);
            reportLoginStatus(1);
            notifyLoginResult(true);
            return;
        }
        UtilsApi.INSTANCE.connectGoogleInternet(this::onSessionNetworkChecked);
    }

    @Override
    public void loginIfNeeded() {
        if (!loginRequested) {
            login();
        }
    }

    @Override
    public String getInviteCode() {
        // These getters fall back to logged-out defaults: an empty invite code here, user ID 0
        // below and a null session token.
        return isLoggedIn() ? userSession.getInviteCode() : "";
    }

    @Override
    public long getSeaHorseUserId() {
        return isLoggedIn() ? userSession.getUserId() : 0;
    }

    @Override
    public boolean isLoggedIn() {
        // A session whose user ID is 0 counts as logged out even though userSession is set.
        return userSession != null && userSession.getUserId() != 0;
    }

    private void notifyLoginResult(boolean success) {
        SeaHorseListener listener = SeaHorseSdk.getSeaHorseListener();
        if (listener == null) {
            return;
        }
        SeaHorseLoginResult result = new SeaHorseLoginResult();
        if (!success) {
            // A failure result carries only this message, whether the connectivity check or the
            // login request failed.
            result.setErrorMessage("ping Google failed");
            listener.seaHorseLoginResult(false, result);
            return;
        }
        result.setAccountState(userSession.getAccountState());
        result.setUserId(userSession.getUserId());
        result.setUserCountry(userSession.getUserCountry());
        result.setInviteCode(userSession.getInviteCode());
        result.setAccountDetail(userSession.getAccountDetail());
        listener.seaHorseLoginResult(true, result);
    }

    /**
     * This is the first-attempt path. Unlike onLoginNetworkChecked, it reports failure to the
     * listener before scheduling a retry.
     */
    private void onSessionNetworkChecked(boolean connected) throws JSONException {
        if (!connected) {
            notifyLoginResult(false);
            scheduleRetry();
            return;
        }
        reportLoginStatus(0);
        accountNetServer.requestLogin(this::handleSessionResponse, this::handleSessionFailure);
    }

    private void handleSessionFailure(JSONObject errorInfo) {
        reportLoginStatus(2);
        notifyLoginResult(false);
        scheduleRetry();
    }

    /**
     * This is the retry path, reached from waitAndRecheckNetwork. Without connectivity it
     * schedules another ten-second wait and does not tell the listener.
     */
    private void onLoginNetworkChecked(boolean connected) throws JSONException {
        if (!connected) {
            scheduleRetry();
            return;
        }
        reportLoginStatus(0);
        accountNetServer.requestLogin(this::handleLoginResponse, this::handleLoginFailure);
    }

    private void handleSessionResponse(JSONObject response) {
        reportLoginStatus(1);
        String data = response.optString("data", "{}");
        userSession = new UserSession(data);
        updateUserCountry();
        notifyLoginResult(true);
    }

    private void reportLoginStatus(int status) {
        JSONObject params = new JSONObject();
        try {
            params.put("login_status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Reporting sits in finally, so the event is sent even if put fails, with an empty
            // params object in that case.
            SeaHorseSdk.eventsReport(SdkConstants.eventPrefix + "Login", params);
        }
    }

    @Override
    public String getSessionToken() {
        return isLoggedIn() ? userSession.getSessionToken() : null;
    }

    @Override
    public void setNetServer(AccountNetServer server) {
        accountNetServer = server;
    }

    @Override
    public void clearSession() {
        // After this, isLoggedIn returns false and the getters return their logged-out defaults.
        userSession = null;
    }
}
