package com.telredex.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * One SharedPreferences file per instance. getString never returns null: a missing key gives the
 * default.
 */
class SharePreferencesApi(context: Context, fileName: String) {

    private val prefs: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun getString(key: String, defValue: String): String {
        return prefs.getString(key, defValue) ?: defValue
    }

    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun getInt(key: String, defValue: Int): Int {
        return prefs.getInt(key, defValue)
    }
}
