package com.draratix.android.sdk.utility

/**
 * Obtains the Google advertising id (GAID) for the device info.
 */
interface GaidController
