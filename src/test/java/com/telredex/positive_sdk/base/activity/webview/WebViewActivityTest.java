/*
 * Starts WebViewActivity with Robolectric and checks its layout, the page it loads, the clipboard
 * copy of android_id with its toast, and two ways to finish it. Each way of finishing uses its own
 * instance.
 */
package com.telredex.positive_sdk.base.activity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.telredex.positive_sdk.R;
import com.telredex.positive_sdk.base.activity.webview.view.CommonActionBar;
import com.telredex.positive_sdk.base.activity.webview.view.CommonPullToRefreshWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host starts WebViewActivity; it shows its bars and loads the home page, a long press on
 * the title copies the device id, and the action bar's back and the close button finish it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void opensCopiesTheDeviceIdAndFinishes() {
        Context app = RuntimeEnvironment.getApplication();
        // The copied device id is this android_id value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();

        // The status-bar spacer must have a height above zero.
        assertTrue(activity.findViewById(R.id.common_webview_fade_status).getLayoutParams().height > 0);
        CommonActionBar actionBar = activity.findViewById(R.id.actionbar);
        // The same title text is expected both in the action bar and in the guide bar's title
        // view.
        assertEquals("测试", actionBar.getTitle().getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webview_guide_bar).getVisibility());
        assertEquals("测试", ((TextView) activity.findViewById(R.id.outter_webview_title)).getText().toString());
        CommonPullToRefreshWebView page = activity.findViewById(R.id.webView);
        // The URL is read from the WebView inside the pull-to-refresh wrapper, as the last one it
        // was asked to load.
        assertEquals("https://www.baidu.com/", shadowOf(page.getRefreshableView()).getLastLoadedUrl());

        // performLongClick returns true only when the long press was handled.
        assertTrue(actionBar.getTitle().performLongClick());
        // Runs the main looper so any work posted by the long press has finished before the
        // clipboard and toast are checked.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("device-42", clipboard.getText().toString());
        assertEquals("已将设备号放到剪贴板", ShadowToast.getTextOfLatestToast());

        assertFalse(activity.isFinishing());
        // The action bar's first child is the back control.
        actionBar.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());

        // A second instance is needed because the first one is already finishing.
        WebViewActivity second = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        second.findViewById(R.id.outter_webview_close_bt).performClick();
        assertTrue(second.isFinishing());
    }
}
