/* Stand-in for SmartRefreshLayout 1.x (not served by the registry): the view shown while refreshing. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
