/*
 * Builds a title bar with a left action text, a centred title and a right text that switches
 * between "select all" and "unselect all" labels. The constructor inflates the layout and applies
 * the XML attributes once. After that, the count-driven refreshShowText and the click handler from
 * setSelectAllClickListener both rewrite the right label. The click handler picks its callback by
 * comparing the label currently shown with mSelectAllStr, so the label itself carries the
 * selection mode between calls. isShowSelectedAll only remembers what refreshShowText last wrote.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chinamobile.mcloud.sdk.common.R;

public class CloudSdkSelectedTitleBar extends LinearLayout {
    private TextView mTvLeft;
    private TextView mTvTitle;
    private TextView mTvRight;

    /**
     * These initializers run after the LinearLayout constructor returns and before init, so
     * getResources() already works here. mSelectAllStr is also the value the right-text click
     * handler compares against.
     */
    private String mUnSelectAllStr = getResources().getString(R.string.comm_sdk_all_unselected);
    private String mSelectAllStr = getResources().getString(R.string.comm_sdk_select_all);
    private String mSelectFileStr = getResources().getString(R.string.comm_sdk_select_file);

    /**
     * 标志位,是否继续显示 "全选" 选项
     */
    private boolean isShowSelectedAll;

    public CloudSdkSelectedTitleBar(Context context) {
        super(context);
        init(null);
    }

    public CloudSdkSelectedTitleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CloudSdkSelectedTitleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.widget_cloud_selected_title_bar, this);
        mTvLeft = findViewById(R.id.tv_widget_left);
        mTvTitle = findViewById(R.id.tv_widget_title);
        mTvRight = findViewById(R.id.tv_widget_right);
        // With a null AttributeSet every read below takes its default: null strings, the blue
        // colour, visible texts and a bold title.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CloudSdkSelectedTitleBar);
        String leftText = ta.getString(R.styleable.CloudSdkSelectedTitleBar_cloud_sdk_left_text);
        int leftTextColor = ta.getColor(R.styleable.CloudSdkSelectedTitleBar_cloud_sdk_left_text_color, ContextCompat.getColor(
                getContext(), R.color.text_color_file_path_blue));
        boolean leftTextVisibility = ta.getBoolean(R.styleable.CloudSdkSelectedTitleBar_cloud_sdk_left_text_visibility, true);
        String title = ta.getString(R.styleable.CloudSdkSelectedTitleBar_cloud_sdk_title);
        boolean isBold = ta.getBoolean(R.styleable.CloudSdkSelectedTitleBar_cloud_sdk_title_text_bold, true);
        String rightText = ta.getString(R.styleable.CloudSdkSelectedTitleBar_cloud_sdk_right_text);
        int rightTextColor = ta.getColor(R.styleable.CloudSdkSelectedTitleBar_cloud_sdk_right_text_color, ContextCompat.getColor(
                getContext(), R.color.text_color_file_path_blue));
        boolean rightTextVisibility = ta.getBoolean(R.styleable.CloudSdkSelectedTitleBar_cloud_sdk_right_text_visibility, true);
        ta.recycle();

        // Missing string attributes become an empty string, so the TextViews never receive null.
        mTvLeft.setText(leftText == null ? "" : leftText);
        mTvLeft.setTextColor(leftTextColor);
        mTvLeft.setVisibility(leftTextVisibility ? VISIBLE : GONE);
        mTvTitle.setText(title == null ? "" : title);
        // Bold comes from the paint's fake-bold flag rather than a bold typeface.
        mTvTitle.getPaint().setFakeBoldText(isBold);
        mTvRight.setText(rightText == null ? "" : rightText);
        mTvRight.setTextColor(rightTextColor);
        mTvRight.setVisibility(rightTextVisibility ? VISIBLE : GONE);
    }

    /**
     * 刷新文字显示内容
     */
    public void refreshShowText(int selectedSize, int totalSize) {
        // Example: 3 of 3 selected shows the unselect-all label and clears the flag. Then 1 of 3
        // writes select-all and sets the flag, and 2 of 3 skips the write because the flag is
        // already set. A selectedSize above totalSize changes nothing.
        if (selectedSize == totalSize) {
            showUnSelectedAllText();
            isShowSelectedAll = false;
        } else if (selectedSize < totalSize) {
            if (!isShowSelectedAll) {
                showSelectedAllText();
                isShowSelectedAll = true;
            }
        }
    }

    public void setCancelTextClickListener(final OnClickListener listener) {
        // Resets the right label to select-all before forwarding the click. This replaces any
        // listener set through setLeftTextClickListener. A null listener is accepted here but
        // fails when the left text is tapped.
        mTvLeft.setOnClickListener(v -> {
            mTvRight.setText(mSelectAllStr);
            listener.onClick(v);
        });
    }

    public void setLeftText(CharSequence text) {
        mTvLeft.setText(text == null ? "" : text);
    }

    public void setLeftTextClickListener(OnClickListener listener) {
        mTvLeft.setOnClickListener(listener);
    }

    public void setLeftVisibility(int visibility) {
        mTvLeft.setVisibility(visibility);
    }

    public void setRightText(CharSequence text) {
        mTvRight.setText(text == null ? "" : text);
    }

    public void setRightTextClickListener(OnClickListener listener) {
        mTvRight.setOnClickListener(listener);
    }

    public void setRightVisibility(int visibility) {
        mTvRight.setVisibility(visibility);
    }

    public void setSelectAllClickListener(OnSelectAllClickListener listener) {
        mTvRight.setOnClickListener(v -> {
            // If the select-all label is showing, the label flips to unselect-all and
            // onSelectAllClick fires. Otherwise the label reverts, onUnSelectAllClick fires, and
            // only then is the title reset to the select-file string. This replaces any listener
            // set through setRightTextClickListener.
            if (mTvRight.getText().equals(mSelectAllStr)) {
                mTvRight.setText(mUnSelectAllStr);
                listener.onSelectAllClick(v);
            } else {
                mTvRight.setText(mSelectAllStr);
                listener.onUnSelectAllClick(v);
                mTvTitle.setText(mSelectFileStr);
            }
        });
    }

    public void setTitle(CharSequence text) {
        mTvTitle.setText(text == null ? "" : text);
    }

    public void setTitleHaveBeenSelected(int selectedSize) {
        // The count is passed as a string into the items_have_been_selected format, so 5 fills the
        // placeholder with "5".
        mTvTitle.setText(String.format(getResources().getString(R.string.items_have_been_selected), String.valueOf
                (selectedSize)));
    }

    public void setUnSelectedText(String unSelectAllStr) {
        // Affects only later writes of the unselect label. A label already on screen keeps the old
        // text.
        this.mUnSelectAllStr = unSelectAllStr;
    }

    /*************************************************************************************************************
     * API
     *************************************************************************************************************/

    public void showSelectedAllText() {
        mTvRight.setText(mSelectAllStr);
    }

    public void showUnSelectedAllText() {
        mTvRight.setText(mUnSelectAllStr);
    }

    public interface OnSelectAllClickListener {
        void onSelectAllClick(View view);

        void onUnSelectAllClick(View view);
    }

}
