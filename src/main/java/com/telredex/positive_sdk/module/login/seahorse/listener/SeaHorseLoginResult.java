/*
 * Holds one login outcome as plain fields, set through setters and read back through getters. Only
 * getLoginFailMsg belongs to SeaHorseUser, so the other getters are reachable through this class
 * alone. Unset fields keep Java defaults: strings are null, and the account state and user id are
 * zero.
 */
package com.telredex.positive_sdk.module.login.seahorse.listener;

/**
 * The logged-in user, as fastjson gives it to Unity through the getters.
 */
public class SeaHorseLoginResult implements SeaHorseUser {
    private String errorMessage;
    private int accountState;
    private long userId;
    private String userCountry;
    private String inviteCode;
    private String accountDetail;

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setAccountState(int accountState) {
        this.accountState = accountState;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setAccountDetail(String accountDetail) {
        this.accountDetail = accountDetail;
    }

    /**
     * Reads the errorMessage field, so this getter and setErrorMessage refer to the same value
     * despite their different names.
     */
    @Override
    public String getLoginFailMsg() {
        return errorMessage;
    }

    public int getAccountState() {
        return accountState;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getAccountDetail() {
        return accountDetail;
    }
}
