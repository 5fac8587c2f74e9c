package com.chinamobile.mcloud.sdk.base.base;

import android.view.View;

import com.chinamobile.mcloud.sdk.base.util.DoubleClickUtil;

/** An item click listener that drops a click coming too soon after the previous one. */
public abstract class NoDoubleItemClickListener implements RecyclerBaseAdapter.OnItemClickListener {
    @Override
    public void onItemClick(View view, int position) {
        if (!DoubleClickUtil.isFastClick()) {
            onNoDoubleItemClick(view, position);
        }
    }

    public abstract void onNoDoubleItemClick(View view, int position);
}
