/*
 * Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh is not served): what the layout lets
 * its header do to it.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
    /** Paints the area uncovered by pulling, behind the header, in this colour (0: none). */
    void requestDrawBackgroundFor(RefreshInternal internal, int backgroundColor);
}
