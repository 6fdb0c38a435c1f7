/*
 * Declares the public account surface: tracking setup, login, logout, login state, invite code and
 * user ID.
 */
package com.obraren.overseas;

public interface SeaHorseAccountApi {
    void initTracking();
    void login();
    void logout();
    boolean isLoggedIn();
    String getInviteCode();
    long getSeaHorseUserId();
}
