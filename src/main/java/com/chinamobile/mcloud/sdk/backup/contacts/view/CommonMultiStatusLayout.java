/*
 * A FrameLayout that inflates one layout holding an empty panel and a refresh panel, and shows at
 * most one of them according to a Status value. Setters configure the text, images, buttons and
 * listeners of each panel and may be called in any order, before or after setStatus. Each setter
 * skips silently if its view was not found in the layout. setStatus records the status and toggles
 * the two panels' visibility; LOADING and NONE both hide them.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.view;

import android.content.Context;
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

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ViewUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;

/**
 * 通用的多状态布局<br>
 * 总之三种：空，刷新，加载
 */
public class CommonMultiStatusLayout extends FrameLayout {

    private static final String TAG = "CommonMultiStatusLayout";

    /**
     * Null until setStatus is first called, so getStatus can return null.
     */
    private Status status;

    private Context context;

    private View emptyView;

    private View refreshView;

    private ImageView emptyIv;

    private TextView emptySecondTv;

    private TextView emptyTv;

    private TextView emptyTv1;

    private Button createBtn;

    private ImageView refreshIv;

    private TextView refreshTv;

    private Button refreshBtn;

    public CommonMultiStatusLayout(@NonNull Context context) {
        this(context, null);
    }

    public CommonMultiStatusLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain here, so initView runs exactly once whichever constructor
     * is used.
     */
    public CommonMultiStatusLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * 	初始化各个视图
     */
    private void initView() {
        // With attachToRoot true, inflate returns this layout itself, so the lookups below search
        // the whole inflated tree.
        View view = LayoutInflater.from(context).inflate(R.layout.comm_multi_status_view, this, true);
        emptyView = ViewUtil.$(view, R.id.empty_layout);
        refreshView = ViewUtil.$(view, R.id.refresh_layout);

        emptyIv = ViewUtil.$(view, R.id.empty_iv);
        emptyTv = ViewUtil.$(view, R.id.empty_tv);
        emptyTv1 = ViewUtil.$(view, R.id.empty_tv_1);
        createBtn = ViewUtil.$(view, R.id.create_btn);

        refreshIv = ViewUtil.$(view, R.id.refresh_iv);
        refreshTv = ViewUtil.$(view, R.id.refresh_tv);
        refreshBtn = ViewUtil.$(view, R.id.refresh_btn);
        // A view missing from the layout leaves its field null, which is why each setter checks
        // for null.
        emptySecondTv = ViewUtil.$(view, R.id.second_tips);
    }

    public Status getStatus() {
        return status;
    }

    /**
     * 设置创建按钮的可见性
     * @param visible
     */
    public void setCreateBtnBtnVisible(boolean visible) {
        if (createBtn != null) {
            createBtn.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * 设置创建按钮的点击事件
     * @param clickListener
     */
    public void setCreateBtnClickListener(OnClickListener clickListener) {
        if (createBtn != null) {
            createBtn.setOnClickListener(clickListener);
        }
    }

    /**
     * 设置创建按钮的文字
     * @param text
     */
    public void setCreateBtnText(String text) {
        if (createBtn != null) {
            createBtn.setText(text);
        }
    }

    /**
     * 设置空状态图片资源
     * @param resId
     */
    public void setEmptyImageResource(int resId) {
        if (emptyIv != null) {
            emptyIv.setImageResource(resId);
        }
    }

    public void setEmptySecondText(String text) {
        if (emptySecondTv != null) {
            // Null or empty text hides the second tip with GONE so it takes no space; any other
            // text shows it.
            int i = !TextUtils.isEmpty(text) ? VISIBLE : GONE;
            emptySecondTv.setVisibility(i);
            emptySecondTv.setText(text);
        }
    }


    public void setEmptySecondTextColor(int color) {
        if (emptySecondTv != null) {
            emptySecondTv.setTextColor(color);
        }
    }

    public void setEmptySecondTextListener(OnClickListener listener){
        if (emptySecondTv != null) {
            emptySecondTv.setOnClickListener(listener);
        }
    }


    public void setEmptySecondTextSize(float textSize) {
        if (emptySecondTv != null) {
            // This uses TextView's default unit, scaled pixels, unlike setEmptyTextSize(float),
            // which takes raw pixels.
            emptySecondTv.setTextSize(textSize);
        }
    }
    /**
     * 设置空的内容
     * @param text
     */
    public void setEmptyText(String text) {
        if (emptyTv != null) {
            emptyTv.setText(text);
        }
    }

    /**
     * 设置空的内容颜色
     * @param color
     */
    public void setEmptyTextColor(int color) {
        if (emptyTv != null) {
            emptyTv.setTextColor(color);
        }
    }

    /**
     * 设置空的内容文字大小（像素）
     * @param textSizePx
     */
    public void setEmptyTextSize(float textSizePx) {
        if (emptyTv != null) {
            // COMPLEX_UNIT_PX makes the value raw pixels; for example, 42f stays 42 px on every
            // screen density.
            emptyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        }
    }

    /**
     * 设置空的内容文字大小
     * @param unit
     * @param size
     */
    public void setEmptyTextSize(int unit, float size) {
        if (emptyTv != null) {
            // unit is a TypedValue constant; for example, COMPLEX_UNIT_SP with 14f gives 14 sp,
            // scaled by the user's font setting.
            emptyTv.setTextSize(unit, size);
        }
    }
    /**
     * 设置空的内容是否可见
     * @param visibility
     */
    public void setEmptyTextVisible(int visibility) {
        // Takes a View visibility constant (VISIBLE, INVISIBLE or GONE), not a boolean.
        if (emptyTv != null) {
            emptyTv.setVisibility(visibility);
        }
    }

    /**
     * 设置空的提示内容1
     * @param text
     */
    public void setEmptyTv1Text(String text) {
        // This only ever shows the view. Null or empty text leaves both its text and visibility as
        // they were, so it cannot hide a tip shown earlier.
        if (emptyTv1 != null && !TextUtils.isEmpty(text)) {
            emptyTv1.setText(text);
            emptyTv1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置布局参数
     * @param viewId
     * @param params
     */
    public void setLayoutParams(@IdRes int viewId, ViewGroup.LayoutParams params) {
        // Looks up any descendant by id, not only the panels. As an overload with an extra id, it
        // leaves View.setLayoutParams for the layout itself unchanged.
        View findView = ViewUtil.findView(this, viewId);
        if (findView == null) {
            return;
        }
        findView.setLayoutParams(params);
    }

    /**
     * 设置刷新按钮的点击事件
     * @param clickListener
     */
    public void setRefreshBtnClickListener(OnClickListener clickListener) {
        if (refreshBtn != null) {
            refreshBtn.setOnClickListener(clickListener);
        }
    }

    /**
     * 设置刷新按钮文字
     * @param text
     */
    public void setRefreshBtnText(String text) {
        if (refreshBtn != null) {
            refreshBtn.setText(text);
        }
    }

    /**
     * 设置刷新的按钮是否可见
     * @param visible
     */
    public void setRefreshBtnVisible(boolean visible) {
        if (refreshBtn != null) {
            refreshBtn.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * 设置刷新的图片资源
     * @param resID
     */
    public void setRefreshImageResource(int resID) {
        if (refreshIv != null) {
            refreshIv.setImageResource(resID);
        }
    }

    /**
     * 设置刷新状态内容文字
     * @param text
     */
    public void setRefreshText(String text) {
        if (refreshTv != null) {
            refreshTv.setText(text);
        }
    }

    /**
     * 设置状态
     * @param status
     */
    public void setStatus(Status status) {
        this.status = status;
        // A null status throws NullPointerException here, because switching on a null enum does;
        // by then the field has already been set to null.
        switch (status) {
            case NONE:
                this.emptyView.setVisibility(GONE);
                this.refreshView.setVisibility(GONE);
                Logger.d(TAG, "setStatus");
                break;
            // LOADING hides both panels, the same visible result as NONE; only NONE writes a log
            // line.
            case LOADING:
                this.emptyView.setVisibility(GONE);
                this.refreshView.setVisibility(GONE);
                break;
            case EMPTY:
                this.emptyView.setVisibility(VISIBLE);
                this.refreshView.setVisibility(GONE);
                break;
            case REFRESH:
                this.emptyView.setVisibility(GONE);
                this.refreshView.setVisibility(VISIBLE);
                break;
            // Every enum constant has a case, so this branch runs only if a constant is added
            // without one.
            default:
                Logger.d(TAG, "setStatus");
                break;
        }
    }
    
    /**
     * 多状态枚举值
     */
    public enum Status {
        /**
         * 加载中
         */
        LOADING,
        /**
         * 空
         */
        EMPTY,
        /**
         * 刷新
         */
        REFRESH,
        /**
         * 默认，则不可见
         */
        NONE
    }

}
