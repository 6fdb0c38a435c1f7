/*
 * Hosts a full-screen web page. onCreate sets up the window and inflates the layout, then
 * initViews finds the action bar, guide bar, error, loading and pull-to-refresh web views, wires
 * their clicks and loads homeUrl into the web view. The back and close buttons both finish the
 * activity. A long press on the action bar title copies the device's Android ID to the clipboard.
 * The keyboard workaround object is created in onCreate and released in onDestroy.
 */
package com.telredex.positive_sdk.base.activity.webview;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telredex.positive_sdk.R;
import com.telredex.positive_sdk.base.activity.webview.view.CommonActionBar;
import com.telredex.positive_sdk.base.activity.webview.view.CommonErrorView;
import com.telredex.positive_sdk.base.activity.webview.view.CommonPageLoading;
import com.telredex.positive_sdk.base.activity.webview.view.CommonPullToRefreshWebView;
import com.telredex.positive_sdk.base.activity.webview.view.ObservableWebView;
import com.telredex.utils.UtilsApi;
import com.telredex.utils.graphics.AndroidBug5497Workaround;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Start page, loaded by initViews as its last step and never reassigned in this class.
     */
    private String homeUrl = "https://www.baidu.com/";

    /**
     * Created in onCreate once the layout is set, then cleaned and dropped in onDestroy.
     */
    private AndroidBug5497Workaround softInputWorkaround;

    private WebViewBuilder webViewBuilder;

    private CommonActionBar actionBar;
    private View guideBar;
    private TextView titleView;
    private ImageView backButton;
    private ImageView closeButton;


    private ObservableWebView webView;
    private CommonPullToRefreshWebView pullToRefreshWebView;
    private CommonErrorView errorView;
    private CommonPageLoading loadingView;


    private void init() {

        initViews();
    }

    private void initViews() {
        UtilsApi.INSTANCE.setFadeStatusBarHeight(getApplicationContext(), findViewById(R.id.common_webview_fade_status));

        actionBar = findViewById(R.id.actionbar);
        actionBar.setTitle("测试");
        actionBar.getTitle().setOnLongClickListener(this::onTitleLongClicked);
        actionBar.setBackButtonOnClickListener(this::onBackClicked);

        // guide bar
        guideBar =  findViewById(R.id.webview_guide_bar);
        titleView = findViewById(R.id.outter_webview_title);
        titleView.setText("测试");
        backButton = findViewById(R.id.outter_webview_back_bt);
        closeButton = findViewById(R.id.outter_webview_close_bt);
        closeButton.setOnClickListener(this::onCloseClicked);

        errorView =  findViewById(R.id.no_data_view);

        errorView.setRefrshBtClickListner(new View.OnClickListener() { @Override public void onClick(View v) { } });

        loadingView =  findViewById(R.id.page_loading);
        pullToRefreshWebView =  findViewById(R.id.webView);
        // Pulling is switched off, so the page scrolls but a pull gesture does not start a
        // refresh.
        pullToRefreshWebView.setEnableRefresh(false);
        pullToRefreshWebView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) { }
        });
        // The refresh wrapper's inner view is cast to ObservableWebView, so the layout must supply
        // that type or this line throws ClassCastException.
        webView = (ObservableWebView) pullToRefreshWebView.getRefreshableView();
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.loadUrl(homeUrl);
    }

    private void onCloseClicked(View v) {
        finish();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, ahead of any window setup the base class does.
        UtilsApi.INSTANCE.setTranslate(this,false);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes before
        // the layout is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scenesdk_web_activity_common_webview_fix);
        softInputWorkaround = new AndroidBug5497Workaround(this);
        // init runs last because every findViewById in initViews needs the layout inflated above.
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset keep clean from running twice on the same object.
        if (softInputWorkaround != null) {
            softInputWorkaround.clean();
            softInputWorkaround = null;
        }

    }

    /**
     * Puts the Android ID from UtilsApi on the clipboard and shows a toast. It returns true, so
     * the long press counts as consumed and no further long-click handling runs.
     */
    private  boolean onTitleLongClicked(View view) {

        ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        clipboardManager.setText(UtilsApi.INSTANCE.getAndroidId(this));
        UtilsApi.INSTANCE.uiToast(this,"已将设备号放到剪贴板");
        return true;
    }


    private void onBackClicked(View v) {
        finish();
    }


}
