/*
 * Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh is not served): told when the user
 * has pulled the layout into refreshing.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
