package com.telredex.positive_sdk.core.listener;

import com.telredex.appflyer.BuyChannelUpdateListener;
import com.telredex.positive_sdk.module.login.seahorse.listener.SeaHorseUser;

/**
 * The game's listener: the login result, and (as a BuyChannelUpdateListener) the attribution data.
 */
public interface SeaHorseListener extends BuyChannelUpdateListener {
    void seaHorseLoginResult(boolean success, SeaHorseUser user);
}
