/*
 * Shows either an empty-data state or a failed state with a retry button, both drawn from one
 * inflated layout. Images and texts are kept in fields with defaults and copied to the views by
 * reInitEmpty or reInitError. setType picks the mode, and showByType sets the retry listener, the
 * mode and visibility in that order. Tapping retry hides the children but keeps the root visible.
 * A later setVisibility(VISIBLE) shows the children again, with the button only in failed mode.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.common.R;

public class CloudSdkEmptyView extends LinearLayout {

    private ImageView mImg;
    private TextView mTvMsg;
    private TextView mTvButton;

    /**
     * Default images, used until replaced through the setters below.
     */
    private int mEmptyImageResources = R.mipmap.icon_empty;
    private int mErrorImageResources = R.mipmap.icon_failed;

    /**
     * Default failed, empty and button texts, used until a non-empty replacement is set.
     */
    private String mErrorText = "网络异常，请重新加载";
    private String mEmptyText = "暂无数据";
    private String mButtonText = "重新加载";
    private CloudSdkEmptyView.OnRetryListener mOnRetryListener;
    /**
     * Only TYPE_FAILED is tested for; any other type value, including the initial 0 of
     * mCurrentType, is treated as the empty mode.
     */
    public static final int TYPE_EMPTY = 0x321;
    public static final int TYPE_FAILED = 0x320;
    /**
     * 当前类型
     */
    private int mCurrentType;

    public CloudSdkEmptyView(Context context) {
        this(context, null);
    }

    public CloudSdkEmptyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudSdkEmptyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.widget_empty_view, this);
        mImg = findViewById(R.id.empty_img);
        mTvMsg = findViewById(R.id.empty_tv_msg);
        mTvButton = findViewById(R.id.empty_tv_button);
        // On retry the image, message and button are hidden before the listener runs, leaving a
        // blank root; the listener may be null, in which case the view just stays blank.
        mTvButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mImg.setVisibility(GONE);
                mTvMsg.setVisibility(GONE);
                mTvButton.setVisibility(GONE);
                if (mOnRetryListener != null) {
                    mOnRetryListener.onRetry(v);
                }
            }
        });
    }

    /**
     * Writes the empty-mode image and text into the shared views whatever type is current; the
     * button is not touched.
     */
    private void reInitEmpty() {
        mImg.setImageResource(mEmptyImageResources);
        mTvMsg.setText(mEmptyText);
    }

    private void reInitError() {
        mImg.setImageResource(mErrorImageResources);
        mTvMsg.setText(mErrorText);
        mTvButton.setText(mButtonText);
    }

    public TextView getMsgTextView(){
        return mTvMsg;
    }
    /**
     * 设置重新加载按钮文字
     */
    public void setButtonText(String buttonText) {
        // Empty or null text is ignored. Otherwise the failed-mode views are refreshed at once, so
        // the failed image and text also replace what is on screen.
        if (!TextUtils.isEmpty(buttonText)) {
            this.mButtonText = buttonText;
            reInitError();
        }
    }

    /**
     * 设置没有数据的图片
     */
    public void setEmptyImageResources(int emptyImageResources) {
        // -1 is the ignore value; any other id is stored and applied to the image at once.
        if (emptyImageResources != -1) {
            this.mEmptyImageResources = emptyImageResources;
            reInitEmpty();
        }
    }

    /**
     * 设置没有数据的文字
     */
    public void setEmptyText(String emptyText) {
        if (!TextUtils.isEmpty(emptyText)) {
            this.mEmptyText = emptyText;
            reInitEmpty();
        }
    }

    /**
     * Only stores the id; it reaches the image the next time reInitError runs, through
     * setType(TYPE_FAILED), setButtonText or setErrorText.
     */
    public void setErrorImageResources(int errorImageResources) {
        if (errorImageResources != -1) {
            this.mErrorImageResources = errorImageResources;
        }
    }

    /**
     * 设置错误文字
     */
    public void setErrorText(String errorText) {
        if (!TextUtils.isEmpty(errorText)) {
            this.mErrorText = errorText;
            reInitError();
        }
    }

    /**
     * 设置EmptyView的类型
     */
    public void setType(int type) {
        // Makes the root clickable so touches on the overlay are consumed rather than passed to
        // views beneath it.
        this.setClickable(true);
        mCurrentType = type;
        if (mCurrentType == TYPE_FAILED) {
            reInitError();
            mTvButton.setVisibility(VISIBLE);
        } else {
            mTvButton.setVisibility(GONE);
            reInitEmpty();
        }
    }

    /**
     * root View 的visibility的控制
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Runs after super, so the check sees the new state; it restores the children hidden by a
        // retry tap, e.g. showByType(TYPE_FAILED, l) after a retry shows the image, message and
        // button again.
        if (visibility == VISIBLE && getVisibility() == VISIBLE) {
            mImg.setVisibility(VISIBLE);
            mTvMsg.setVisibility(VISIBLE);
            mTvButton.setVisibility(mCurrentType == TYPE_FAILED ? VISIBLE : GONE);
        }
    }

    /**
     * 设置msg显示，以及回调
     */
    public void showByType(int type, OnRetryListener listener) {
        // Listener first, then type, then visibility, so the retry button is already configured
        // and the children are restored by the time the view appears.
        mOnRetryListener = listener;
        setType(type);
        setVisibility(VISIBLE);
    }


    /**
     * 设置按钮点击事件
     */
    public interface OnRetryListener {
        /**
         * 重试点击回调
         */
        void onRetry(View view);
    }
}
