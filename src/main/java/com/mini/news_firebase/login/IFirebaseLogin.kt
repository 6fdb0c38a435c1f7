/*
 * Marker type for the login API; it declares no methods.
 */
package com.mini.news_firebase.login

interface IFirebaseLogin
