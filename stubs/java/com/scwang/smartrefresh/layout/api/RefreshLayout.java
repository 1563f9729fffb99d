/*
 * Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh is not served): the refresh layout
 * as its header and listeners see it.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
