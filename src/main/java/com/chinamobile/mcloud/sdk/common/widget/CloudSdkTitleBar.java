package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.common.R;

/**
 * The SDK's title bar: a back button with optional text on the left, the title in the middle, and
 * on the right a text button, a message count and three icon buttons. The right text and each icon
 * show once the page gives them a click listener; the page's own visibility calls still hide them.
 */
public class CloudSdkTitleBar extends LinearLayout {
    private final ImageView ivBack;
    private final TextView tvBack;
    private final TextView tvTitle;
    private final TextView tvRight;
    private final TextView tvCount;
    private final ImageView rightFirstImg;
    private final ImageView rightSecondImg;
    private final ImageView rightThirdImg;

    public CloudSdkTitleBar(Context context) {
        this(context, null);
    }

    public CloudSdkTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ivBack = new ImageView(context);
        ivBack.setImageResource(android.R.drawable.ic_media_previous);
        tvBack = new TextView(context);
        tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvTitle.setTextColor(Color.BLACK);
        tvRight = new TextView(context);
        tvRight.setVisibility(GONE);
        tvCount = new TextView(context);
        tvCount.setVisibility(GONE);
        rightFirstImg = new ImageView(context);
        rightSecondImg = new ImageView(context);
        rightThirdImg = new ImageView(context);
        rightFirstImg.setImageResource(R.mipmap.ic_titlebar_right_first);
        rightSecondImg.setImageResource(R.mipmap.ic_titlebar_right_second);
        rightThirdImg.setImageResource(R.mipmap.ic_titlebar_right_third);
        rightFirstImg.setVisibility(GONE);
        rightSecondImg.setVisibility(GONE);
        rightThirdImg.setVisibility(GONE);
        addView(ivBack);
        addView(tvBack);
        addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(tvRight);
        addView(tvCount);
        addView(rightFirstImg);
        addView(rightSecondImg);
        addView(rightThirdImg);
    }

    public void setTitle(CharSequence title) { if (canChangeTitle) tvTitle.setText(title); }
    public TextView getTvTitle() { return tvTitle; }
    public TextView getTvBack() { return tvBack; }
    public ImageView getRightThirdImg() { return rightThirdImg; }
    public ImageView getRightSecondImg() { return rightSecondImg; }

    public void setBackClickListener(View.OnClickListener listener) {
        ivBack.setOnClickListener(listener);
        tvBack.setOnClickListener(listener);
    }

    public void setBackText(CharSequence text) { tvBack.setText(text); }
    public void setBackTextColor(int color) { tvBack.setTextColor(color); }
    public void setLeftImgVisibility(int visibility) { ivBack.setVisibility(visibility); }

    public void setRightText(CharSequence text) { tvRight.setText(text); }
    public void setRightTextVisibility(int visibility) { tvRight.setVisibility(visibility); }
    public void setRightTextClickListener(View.OnClickListener listener) { tvRight.setOnClickListener(listener); tvRight.setVisibility(VISIBLE); }

    public void setMessageCount(String count) { tvCount.setText(count); }
    public void setCountVisibility(int visibility) { tvCount.setVisibility(visibility); }

    public void setRightFirstImgVisibility(int visibility) { rightFirstImg.setVisibility(visibility); }
    public void setRightFirstIconClickListener(View.OnClickListener listener) { rightFirstImg.setOnClickListener(listener); rightFirstImg.setVisibility(VISIBLE); }
    public void setRightSecondLayoutVisibility(int visibility) { rightSecondImg.setVisibility(visibility); }
    public void setRightSecondIconClickListener(View.OnClickListener listener) { rightSecondImg.setOnClickListener(listener); rightSecondImg.setVisibility(VISIBLE); }
    public void setRightThirdImgVisibility(int visibility) { rightThirdImg.setVisibility(visibility); }
    public void setRightThirdIconClickListener(View.OnClickListener listener) { rightThirdImg.setOnClickListener(listener); rightThirdImg.setVisibility(VISIBLE); }

    public void setRightThirdImgResources(int resId) {
        rightThirdImg.setImageResource(resId);
        rightThirdImg.setVisibility(VISIBLE);
    }

    private boolean canChangeTitle = true;

    /** false keeps the title that is shown: later setTitle calls (a list following its path) are ignored. */
    public void setCanChangeTitle(boolean canChangeTitle) {
        this.canChangeTitle = canChangeTitle;
    }
}
