/*
 * Wraps an ObservableWebView that fills the frame, and turns a downward drag into a refresh
 * request. onInterceptTouchEvent records where each gesture starts. It takes the gesture once the
 * finger has moved down past the touch slop while the page cannot scroll further up. From then on
 * onTouchEvent receives the gesture, and a release far enough below the start calls the refresh
 * listener with this layout. With refresh disabled, no gesture is taken and the web view keeps all
 * touches.
 */
package com.telredex.positive_sdk.base.activity.webview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds an ObservableWebView. When refresh is enabled, pulling down far enough while the page is
 * at its top tells the refresh listener on release.
 */
public class CommonPullToRefreshWebView extends FrameLayout implements RefreshLayout {

    private final ObservableWebView webView;
    private final int touchSlop;
    private final float pullDistance;
    private boolean enableRefresh = true;
    private OnRefreshListener refreshListener;
    private float downY;

    public CommonPullToRefreshWebView(Context context) {
        this(context, null);
    }

    public CommonPullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new ObservableWebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This is 64dp converted to pixels for this screen, so the drag needed scales with
        // density.
        pullDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
    }

    @Override
    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public ObservableWebView getRefreshableView() {
        return webView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableRefresh) {
            return false;
        }
        // downY is set again on every down, because both the slop test here and the release test
        // in onTouchEvent measure from it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Takes the gesture only when pulling down at the page's top.
            return ev.getY() - downY > touchSlop && !webView.canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enableRefresh) {
            return super.onTouchEvent(ev);
        }
        // At density 3.0 the threshold is 192 pixels. A drag from y=100 released at y=350 moves
        // 250 pixels and refreshes. A drag released at y=250 moves 150 pixels and does not. A
        // missing listener simply skips the call.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - downY > pullDistance && refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        return true;
    }
}
