package com.telredex.positive_sdk.module.login.seahorse.listener;

public interface SeaHorseUser {
    /**
     * The failure's message, null after a successful login.
     */
    String getLoginFailMsg();
}
