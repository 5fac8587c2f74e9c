/*
 * Builds a title bar with a left text, an optional back image, a centred title and a right text,
 * each set once from XML attributes at inflation and changeable later through setters. The left
 * text and the back image are separate click targets. setCancelTextClickListener and
 * setLeftTextClickListener both set the single listener of the left text, so the later call wins.
 * setRightTextEnable ties the right text's enabled state to a matching colour.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chinamobile.mcloud.sdk.common.R;

public class CloudSdkTextTitleBar extends LinearLayout {
    private TextView mTvLeft;
    private TextView mTvRight;
    private ImageView mIvBack;
    private TextView mTvTitle;

    public CloudSdkTextTitleBar(Context context) {
        super(context);
        init(null);
    }

    public CloudSdkTextTitleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CloudSdkTextTitleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.widget_cloud_text_title_bar, this);
        mTvLeft = findViewById(R.id.tv_widget_left);
        mTvTitle = findViewById(R.id.tv_widget_title);
        mTvRight = findViewById(R.id.tv_widget_right);
        mIvBack = findViewById(R.id.img_widget_back);
        // With a null AttributeSet all reads fall back to their defaults: the texts are visible
        // and the title bold, but the back image is hidden.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CloudSdkTextTitleBar);
        String leftText = ta.getString(R.styleable.CloudSdkTextTitleBar_cloud_sdk_left_text);
        int leftTextColor = ta.getColor(R.styleable.CloudSdkTextTitleBar_cloud_sdk_left_text_color, ContextCompat.getColor(getContext(), R.color.text_color_file_path_blue));
        boolean leftTextVisibility = ta.getBoolean(R.styleable.CloudSdkTextTitleBar_cloud_sdk_left_text_visibility, true);
        boolean leftImgVisibility = ta.getBoolean(R.styleable.CloudSdkTextTitleBar_cloud_sdk_left_img_visibility, false);

        String title = ta.getString(R.styleable.CloudSdkTextTitleBar_cloud_sdk_title);
        boolean isBold = ta.getBoolean(R.styleable.CloudSdkTextTitleBar_cloud_sdk_title_text_bold, true);
        String rightText = ta.getString(R.styleable.CloudSdkTextTitleBar_cloud_sdk_right_text);
        int rightTextColor = ta.getColor(R.styleable.CloudSdkTextTitleBar_cloud_sdk_right_text_color, ContextCompat.getColor(getContext(), R.color.text_color_file_path_blue));
        boolean rightTextVisibility = ta.getBoolean(R.styleable.CloudSdkTextTitleBar_cloud_sdk_right_text_visibility, true);
        ta.recycle();

        // Null string attributes become empty text rather than null.
        mTvLeft.setText(leftText == null ? "" : leftText);
        mTvLeft.setTextColor(leftTextColor);
        mTvLeft.setVisibility(leftTextVisibility ? VISIBLE : GONE);
        mTvTitle.setText(title == null ? "" : title);
        // Bold is applied through the paint's fake-bold flag, not a bold typeface.
        mTvTitle.getPaint().setFakeBoldText(isBold);
        mTvRight.setText(rightText == null ? "" : rightText);
        mTvRight.setTextColor(rightTextColor);
        mTvRight.setVisibility(rightTextVisibility ? VISIBLE : GONE);
        // The back image's visibility is independent of the left text's, so both can be shown at
        // once.
        mIvBack.setVisibility(leftImgVisibility ? VISIBLE : GONE);
    }

    public void setCancelTextClickListener(final OnClickListener listener) {
        // The method reference is evaluated here, so a null listener throws NullPointerException
        // at this call. setLeftTextClickListener instead passes the listener straight to the view.
        mTvLeft.setOnClickListener(listener::onClick);
    }

    public void setLeftImgClickListener(OnClickListener listener) {
        mIvBack.setOnClickListener(listener);
    }

    public void setLeftText(CharSequence text) {
        mTvLeft.setText(text == null ? "" : text);
    }

    public void setLeftTextClickListener(OnClickListener listener) {
        mTvLeft.setOnClickListener(listener);
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE, not a boolean like the
     * XML attribute.
     */
    public void setLeftVisibility(int visibility) {
        mTvLeft.setVisibility(visibility);
    }

    public void setRightText(CharSequence text) {
        mTvRight.setText(text == null ? "" : text);
    }

    public void setRightTextClickListener(OnClickListener listener) {
        mTvRight.setOnClickListener(listener);
    }

    public void setRightTextEnable(boolean state) {
        mTvRight.setEnabled(state);
        // This overrides any colour given by the right-text colour attribute with the main blue or
        // its disabled variant, and the later colour stays until setRightTextEnable is called
        // again.
        mTvRight.setTextColor(ContextCompat.getColor(getContext(), state ? R.color.main_color_blue : R.color.main_color_blue_disable));
    }

    public void setRightVisibility(int visibility) {
        mTvRight.setVisibility(visibility);
    }

    public void setTitle(CharSequence text) {
        // Null text is shown as empty, as in the other text setters.
        mTvTitle.setText(text == null ? "" : text);
    }
}
