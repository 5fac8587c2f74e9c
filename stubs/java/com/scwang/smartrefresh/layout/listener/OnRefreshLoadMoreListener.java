/* Stand-in for SmartRefreshLayout 1.x (not served by the registry). */
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
