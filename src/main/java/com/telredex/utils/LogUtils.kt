/*
 * Thin wrappers that pass the tag and message straight to Android's Log at debug, error and
 * verbose level.
 */
package com.telredex.utils

import android.util.Log

object LogUtils {

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun v(tag: String, msg: String) {
        Log.v(tag, msg)
    }
}
