/* Stand-in for SmartRefreshLayout 1.x (not served by the registry): the view shown while loading more. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
