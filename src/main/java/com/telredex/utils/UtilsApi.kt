/*
 * Groups device, network and window helpers in one object. Two pieces of state are shared: a
 * main-thread Handler that delivers results and toasts on the UI thread, and an HTTP client built
 * lazily on first use with the SDK's DNS. That client reads EssentialInfo.application when it is
 * first built, so connectGoogleInternet needs the application to have been set by initSdk
 * beforehand.
 */
package com.telredex.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.telredex.network.OkHttpDns
import com.telredex.utils.ping.GoogleInternetListener
import com.telredex.utils.sdkinfo.EssentialInfo

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object UtilsApi {
    private const val TAG = "UtilsApi"
    private const val GOOGLE_CHECK_URL = "https://www.google.com/generate_204"

    private val mainHandler = Handler(Looper.getMainLooper())
    private val client by lazy { OkHttpClient.Builder().dns(OkHttpDns.getInstance(EssentialInfo.application)).build() }

    /**
     * Asks Google's connectivity check, which answers 204 with no body. The answer reaches the
     * listener on the main thread.
     */
    fun connectGoogleInternet(listener: GoogleInternetListener) {
        client.newCall(Request.Builder().url(GOOGLE_CHECK_URL).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                answer(listener, false)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response after its status is read. Only 204 counts as connected;
                // any other status, such as 200 or 302, gives false.
                response.use { answer(listener, it.code == 204) }
            }
        })
    }

    private fun answer(listener: GoogleInternetListener, connected: Boolean) {
        // Both callback paths end here. Posting to the main handler moves the answer off OkHttp's
        // thread, and the catch stops an exception from the listener, including the JSONException
        // it may declare, from crashing the main thread.
        mainHandler.post {
            try {
                listener.onResult(connected)
            } catch (e: Exception) {
                LogUtils.e(TAG, "connectGoogleInternet: $e")
            }
        }
    }

    fun getAndroidId(context: Context): String {
        // The platform lookup can return null, which is turned into an empty string so callers
        // always get a non-null String.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    fun getCurProcessName(context: Context): String? {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Matches this process's pid against the running process list. The result is null when the
        // list is unavailable or holds no match.
        return manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }

    /**
     * The active network's type name, e.g. "WIFI" or "MOBILE", or "NONE".
     */
    fun getNetworkType(context: Context): String {
        return connectivity(context).activeNetworkInfo?.typeName ?: "NONE"
    }

    fun networkAvailable(context: Context): Boolean {
        return connectivity(context).activeNetworkInfo?.isConnected == true
    }

    private fun connectivity(context: Context): ConnectivityManager {
        return context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * Gives the view the status bar's height, so content drawn under a translucent bar starts
     * below it.
     */
    fun setFadeStatusBarHeight(context: Context, view: View) {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        val params = view.layoutParams
        // A missing resource id (0) leaves the view zero pixels high.
        params.height = if (id > 0) context.resources.getDimensionPixelSize(id) else 0
        view.layoutParams = params
    }

    fun setTranslate(activity: Activity, translucent: Boolean) {
        if (translucent) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    fun uiToast(context: Context, text: String) {
        mainHandler.post { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
    }
}
