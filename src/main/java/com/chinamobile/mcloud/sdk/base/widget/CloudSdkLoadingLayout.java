package com.chinamobile.mcloud.sdk.base.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A spinning ring with a line of text under it. */
public class CloudSdkLoadingLayout extends LinearLayout {
    private final ProgressBar ring;
    private final TextView tips;

    public CloudSdkLoadingLayout(Context context) {
        this(context, null);
    }

    public CloudSdkLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        ring = new ProgressBar(context);
        ring.setIndeterminate(true);
        tips = new TextView(context);
        tips.setGravity(Gravity.CENTER);
        addView(ring);
        addView(tips);
    }

    public void setTips(String text) {
        tips.setText(text);
    }

    public void setTipsColor(int color) {
        tips.setTextColor(color);
    }

    public void setLoadingForegroudColor(int color) {
        ring.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public void setLoadingBackgroudColor(int color) {
        ring.setBackgroundColor(color);
    }

    public void setLoadingDrawable(int resId) {
        ring.setIndeterminateDrawable(getContext().getDrawable(resId));
    }
}
