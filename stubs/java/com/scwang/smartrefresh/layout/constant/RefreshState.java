/*
 * Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh is not served): the states of a pull
 * to refresh.
 */
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    PullDownCanceled,
    ReleaseToRefresh,
    RefreshReleased,
    Refreshing,
    RefreshFinish
}
