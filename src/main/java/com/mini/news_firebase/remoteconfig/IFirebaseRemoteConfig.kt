/*
 * Marker type for remote config; it declares no methods.
 */
package com.mini.news_firebase.remoteconfig

interface IFirebaseRemoteConfig
