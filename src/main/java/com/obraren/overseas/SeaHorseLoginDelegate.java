/*
 * Declares the login, session and net-server operations that SeaHorseAccountManager delegates to.
 */
package com.obraren.overseas;

public interface SeaHorseLoginDelegate {
    void login();
    void loginIfNeeded();
    boolean isLoggedIn();
    String getInviteCode();
    long getSeaHorseUserId();
    void setNetServer(AccountNetServer server);
    String getSessionToken();
    void clearSession();
}
