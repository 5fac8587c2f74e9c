package com.chinamobile.mcloud.sdk.base.base;

import android.view.View;

/**
 * A click listener that drops a click coming within 0.8 s of its own previous one. It keeps its
 * own time, so a listener it hands on to may run the shared DoubleClickUtil check as well.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private static final long TIME = 800;
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        boolean fast = Math.abs(now - lastClickTime) < TIME;
        lastClickTime = now;
        if (!fast) {
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
