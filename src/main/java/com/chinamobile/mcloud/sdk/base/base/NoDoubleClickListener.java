package com.chinamobile.mcloud.sdk.base.base;

import android.view.View;

import com.chinamobile.mcloud.sdk.base.util.DoubleClickUtil;

/** A click listener that drops a click coming too soon after the previous one. */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (!DoubleClickUtil.isFastClick()) {
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
