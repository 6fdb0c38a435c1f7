/*
 * Single shared GaidController, created once; the constructor is private.
 */
package com.draratix.android.sdk.utility

class DefaultGaidController private constructor() : GaidController {

    companion object {
        @JvmStatic
        val instance = DefaultGaidController()
    }
}
