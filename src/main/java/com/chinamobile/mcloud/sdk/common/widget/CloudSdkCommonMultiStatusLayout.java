/*
 * Stacks three state panels (loading, empty, and refresh after failure) from one inflated layout
 * inside a FrameLayout and switches between them by a Status value. Callers first set texts,
 * images, buttons and listeners on the panels through null-guarded setters, which take effect at
 * once. They then call setStatus, which posts the switch through the inner handler. After it runs,
 * exactly one panel is visible, or none and the layout itself is hidden for NONE. The handler
 * refers back to the layout only through a weak reference.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkViewUtil;

import java.lang.ref.WeakReference;

public class CloudSdkCommonMultiStatusLayout extends FrameLayout {

    private static final String TAG = CloudSdkCommonMultiStatusLayout.class.getSimpleName();

    private static final int CODE_STOP_REFRESH = 1;
    /**
     * Last status applied by the posted runnable in setStatus; null until the first posted switch
     * has run.
     */
    private Status status;
    private View loadingView;
    private View emptyView;
    private ImageView emptyIv;
    private TextView emptyTv;
    private TextView emptyTv1;
    private Button createBtn;
    private View refreshView;
    private ImageView refreshIv;
    private Button refreshBtn;
    private TextView mFailedTitleTv;
    private TextView mFailedContentTv;
    private TextView emptySecondTv;
    private Context context;
    /**
     * Built with Handler's no-argument constructor during construction, so it binds to the Looper
     * of the thread that creates the view; a thread without a Looper would throw here.
     */
    private InnerHandler mHandler = new InnerHandler(this);

    public CloudSdkCommonMultiStatusLayout(@NonNull Context context) {
        this(context, null);
    }

    public CloudSdkCommonMultiStatusLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudSdkCommonMultiStatusLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the inflated panels become children of this FrameLayout and
        // root is this layout itself; every later lookup searches those children.
        View root = LayoutInflater.from(context).inflate(R.layout.widget_comm_multi_status_view, this, true);
        loadingView = CloudSdkViewUtil.$(root, R.id.loading_layout);
        emptyView = CloudSdkViewUtil.$(root, R.id.empty_layout);
        refreshView = CloudSdkViewUtil.$(root, R.id.refresh_layout);
        emptyIv = CloudSdkViewUtil.$(root, R.id.empty_iv);
        emptyTv = CloudSdkViewUtil.$(root, R.id.empty_tv);
        emptyTv1 = CloudSdkViewUtil.$(root, R.id.empty_tv_1);
        createBtn = CloudSdkViewUtil.$(root, R.id.create_btn);
        refreshIv = CloudSdkViewUtil.$(root, R.id.refresh_iv);
        mFailedTitleTv = CloudSdkViewUtil.$(root, R.id.tv_failed_title);
        mFailedContentTv = CloudSdkViewUtil.$(root, R.id.tv_failed_content);
        refreshBtn = CloudSdkViewUtil.$(root, R.id.refresh_btn);
        emptySecondTv = CloudSdkViewUtil.$(root, R.id.second_tips);
    }

    /**
     * Because setStatus only posts its work, this returns the previous value until the posted
     * runnable has run.
     */
    public Status getStatus() {
        return status;
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        if (emptyView != null) {
            emptyView.setBackgroundColor(color);
        }
        if (loadingView != null) {
            loadingView.setBackgroundColor(color);
        }
        if (refreshView != null) {
            refreshView.setBackgroundColor(color);
        }
    }

    public void setCreateBtnBtnVisible(boolean visible) {
        if (createBtn != null) {
            createBtn.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setCreateBtnClickListener(OnClickListener listener) {
        if (createBtn != null) {
            createBtn.setOnClickListener(listener);
        }
    }

    public void setCreateBtnText(String text) {
        if (createBtn != null) {
            createBtn.setText(text);
        }
    }

    public void setEmptyImageResource(int resId) {
        if (emptyIv != null) {
            emptyIv.setImageResource(resId);
        }
    }

    public void setEmptySecondText(String text) {
        if (emptySecondTv != null) {
            // Empty or null text hides the second tip line entirely; any other text shows it.
            emptySecondTv.setVisibility(!TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
            emptySecondTv.setText(text);
        }
    }

    public void setEmptySecondTextColor(int color){
        if(emptySecondTv!=null){
            emptySecondTv.setTextColor(color);
        }
    }

    public void setEmptySecondTextListener(OnClickListener onClickListener){
        if (emptySecondTv != null) {
            emptySecondTv.setOnClickListener(onClickListener);
        }
    }

    public void setEmptySecondTextSize(float size) {
        if (emptySecondTv != null) {
            // Uses TextView's single-argument setTextSize, which reads size as scaled pixels,
            // unlike setEmptyTextSize(float) below.
            emptySecondTv.setTextSize(size);
        }
    }

    public void setEmptyText(String text) {
        if (emptyTv != null) {
            emptyTv.setText(text);
        }
    }

    public void setEmptyTextColor(int color) {
        if (emptyTv != null) {
            emptyTv.setTextColor(color);
        }
    }

    public void setEmptyTextSize(float size) {
        if (emptyTv != null) {
            // Size is taken as raw pixels, e.g. 42f means 42 px regardless of density; use the
            // two-argument overload for other units.
            emptyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setEmptyTextSize(int unit, float size) {
        if (emptyTv != null) {
            emptyTv.setTextSize(unit, size);
        }
    }

    public void setEmptyTextVisible(int visible) {
        if (emptyTv != null) {
            emptyTv.setVisibility(visible);
        }
    }

    public void setEmptyTv1Text(String text) {
        if (emptyTv1 != null) {
            // Empty or null text is ignored, so the line keeps its previous text and visibility
            // rather than being cleared or hidden.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            emptyTv1.setText(text);
            emptyTv1.setVisibility(VISIBLE);
        }
    }

    public void setFailedContentText(String msg) {
        if (mFailedContentTv != null) {
            mFailedContentTv.setText(msg);
        }
    }

    public void setFailedTitleText(String msg) {
        if (mFailedTitleTv != null) {
            mFailedTitleTv.setText(msg);
        }
    }

    /**
     * Despite the parameter name, status is a child view id; an id with no matching descendant is
     * silently ignored.
     */
    public void setLayoutParams(@IdRes int status, ViewGroup.LayoutParams params) {
        View view = findViewById(status);
        if (view == null) {
            return;
        }

        view.setLayoutParams(params);
    }

    public void setRefreshBtnClickListener(OnClickListener onClickListener) {
        if (refreshBtn != null) {
            // Wraps the caller's listener in NoDoubleClickListener so repeated taps are filtered
            // before reaching it.
            refreshBtn.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    onClickListener.onClick(view);
                }
            });
        }
    }

    public void setRefreshBtnText(String text) {
        if (refreshBtn != null) {
            refreshBtn.setText(text);
        }
    }

    public void setRefreshBtnVisible(boolean visible) {
        if (refreshBtn != null) {
            refreshBtn.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setRefreshImageResource(int resId) {
        if (refreshIv != null) {
            refreshIv.setImageResource(resId);
        }
    }

    /**
     * The switch is posted instead of run inline, so calls from any thread are applied in order on
     * the handler's Looper thread. Two quick calls in a row, e.g. LOADING then EMPTY, are applied
     * in that order, and the last one wins.
     */
    public void setStatus(Status status) {
        mHandler.post(() -> {
            CloudSdkCommonMultiStatusLayout.this.status = status;

            switch (status) {
                case NONE:
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    refreshView.setVisibility(View.GONE);
                    // Only a VISIBLE layout is hidden; one that is INVISIBLE keeps that state.
                    if (CloudSdkCommonMultiStatusLayout.this.getVisibility() == View.VISIBLE) {
                        CloudSdkCommonMultiStatusLayout.this.setVisibility(View.GONE);
                    }
                    break;
                case LOADING:
                    loadingView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    refreshView.setVisibility(View.GONE);
                    // Only a GONE layout is made visible again, so an INVISIBLE layout stays
                    // invisible even while loading; the EMPTY and REFRESH branches follow the same
                    // rule.
                    if (CloudSdkCommonMultiStatusLayout.this.getVisibility() == View.GONE) {
                        CloudSdkCommonMultiStatusLayout.this.setVisibility(View.VISIBLE);
                    }
                    break;
                case EMPTY:
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    refreshView.setVisibility(View.GONE);
                    if (CloudSdkCommonMultiStatusLayout.this.getVisibility() == View.GONE) {
                        CloudSdkCommonMultiStatusLayout.this.setVisibility(View.VISIBLE);
                    }
                    break;
                case REFRESH:
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    refreshView.setVisibility(View.VISIBLE);
                    if (CloudSdkCommonMultiStatusLayout.this.getVisibility() == View.GONE) {
                        CloudSdkCommonMultiStatusLayout.this.setVisibility(View.VISIBLE);
                    }
                    break;
                // Only reached if a new enum constant is added without a branch; it just logs and
                // leaves the panels unchanged.
                default:
                    Logger.d(TAG, "setStatus");
                    break;
            }
        });
    }

    /**
     * LOADING, EMPTY and REFRESH each map to one panel; NONE hides them all together with the
     * layout.
     */
    public enum Status {
        LOADING,
        EMPTY,
        REFRESH,
        NONE
    }

    private void handleMessage(Message msg) {

    }

    /**
     * Static nested class with a WeakReference so that queued messages do not keep a detached
     * layout reachable.
     */
    static class InnerHandler extends Handler {
        private WeakReference<CloudSdkCommonMultiStatusLayout> mMultiStatusLayout;

        InnerHandler(CloudSdkCommonMultiStatusLayout multiStatusLayout) {
            mMultiStatusLayout = new WeakReference<>(multiStatusLayout);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (mMultiStatusLayout == null) {
                return;
            }
            // If the layout has already been collected, the message is dropped.
            if (mMultiStatusLayout.get() != null) {
                mMultiStatusLayout.get().handleMessage(msg);
            }
        }
    }
}
