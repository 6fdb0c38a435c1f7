// Stand-in for SmartRefreshLayout's OnRefreshListener (not served here): told when the user pulls
// a RefreshLayout to refresh.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshLayout);
}
