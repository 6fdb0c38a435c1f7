/*
 * Gives empty bodies for both callbacks, so a listener can extend this and override only the login
 * result or only the attribution update.
 */
package com.telredex.positive_sdk.core.listener;

import com.telredex.appflyer.AppFlyerDataBeans;
import com.telredex.positive_sdk.module.login.seahorse.listener.SeaHorseUser;

/**
 * Does nothing: a listener overrides what it needs.
 */
public class SeaHorseListenerImp implements SeaHorseListener {

    @Override
    public void seaHorseLoginResult(boolean success, SeaHorseUser user) {
    }

    @Override
    public void onBuyChannelUpdate(AppFlyerDataBeans appFlyerDataBeans) {
    }
}
