/*
 * Implements the public account API as a singleton over the application context. Login state and
 * session queries are forwarded to the SeaHorseLoginManager singleton, which is wired to this
 * class's AccountNetServer. initTracking starts AppFlyerApi, registers a buy-channel listener and
 * schedules a login after ten seconds. Whichever happens first wins, because a buy-channel update
 * cancels the pending timer and logs in only if login has not yet been requested.
 */
package com.obraren.overseas;

import android.content.Context;
import android.os.Handler;

import com.telredex.appflyer.AppFlyerApi;
import com.telredex.appflyer.AppFlyerDataBeans;
import com.telredex.appflyer.BuyChannelUpdateListener;
import com.telredex.positive_sdk.core.SeaHorseSdk;
import com.telredex.utils.sdkinfo.EssentialInfo;

public class SeaHorseAccountManager implements SeaHorseAccountApi {
    private Context appContext;
    private AccountNetServer accountNetServer;
    private SeaHorseLoginDelegate loginManager;
    /**
     * A Handler built without a Looper argument binds to the constructing thread's Looper, so the
     * first getInstance call must come from a thread that has one.
     */
    private Handler timeoutHandler = new Handler();
    private static SeaHorseAccountApi instance;

    private SeaHorseAccountManager(Context context) {
        appContext = context;
        accountNetServer = new AccountNetServer(appContext);
        loginManager = SeaHorseLoginManager.getInstance(appContext);
        loginManager.setNetServer(accountNetServer);
    }

    public static SeaHorseAccountApi getInstance(Context context) {
        if (instance == null) {
            synchronized (SeaHorseAccountManager.class) {
                if (instance == null) {
                    instance = new SeaHorseAccountManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void login() {
        loginManager.login();
    }

    @Override
    public void initTracking() {
        AppFlyerApi.INSTANCE.preInit(false, SeaHorseSdk.getApplication());
        AppFlyerApi.INSTANCE.registerBuyChannelListener(this::onBuyChannelUpdated);
        AppFlyerApi.INSTANCE.init(SeaHorseSdk.getApplication(), SeaHorseSdk.getAfKey(), EssentialInfo.INSTANCE.getPrdId());
        // A 10000 ms fallback: if no buy-channel update arrives within ten seconds, login runs
        // anyway.
        timeoutHandler.postDelayed(this::login, 10000);
    }

    @Override
    public boolean isLoggedIn() {
        return loginManager.isLoggedIn();
    }

    @Override
    public String getInviteCode() {
        return loginManager.getInviteCode();
    }

    @Override
    public long getSeaHorseUserId() {
        return loginManager.getSeaHorseUserId();
    }

    private void onBuyChannelUpdated(AppFlyerDataBeans afData) {
        // Passing null removes every pending callback on this handler; the only thing posted to it
        // is the delayed login.
        timeoutHandler.removeCallbacksAndMessages(null);
        loginManager.loginIfNeeded();
        BuyChannelUpdateListener listener = SeaHorseSdk.getSeaHorseListener();
        // The update is forwarded after login has been triggered, and is skipped when no SDK
        // listener is set.
        if (listener != null) {
            listener.onBuyChannelUpdate(afData);
        }
    }

    @Override
    public void logout() {
        // Logout drops only the session. The delegate's login-requested flag stays set, so later
        // buy-channel updates do not log in again.
        loginManager.clearSession();
    }
}
