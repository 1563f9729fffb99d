/*
 * Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh is not served): the view for loading
 * more below the content; told when there is no more data (returns whether it shows that itself).
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    boolean setNoMoreData(boolean noMoreData);
}
