// Stand-in for SmartRefreshLayout's RefreshLayout (not served here): the pull-to-refresh
// container that CommonPullToRefreshWebView is and passes to its OnRefreshListener.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    void setEnableRefresh(boolean enabled);

    void setOnRefreshListener(OnRefreshListener listener);
}
