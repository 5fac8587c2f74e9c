/*
 * A custom title bar that inflates its own layout into itself, then caches its title text, count
 * text, left button, left icon and three right-side icon views. Each public setter forwards
 * straight to one of those cached views. Every setter dereferences a field that initView fills, so
 * the view must be fully constructed before any setter runs.
 */
package com.chinamobile.mcloud.sdk.family.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.chinamobile.mcloud.sdk.family.R;

/**
 * Title bar component of family cloud
 * 
 */
public class MainTopTitleBar extends RelativeLayout {

    /**
     * Each reference stays null until initView assigns it, once, during construction.
     */
    private TextView mLeftTitleTv = null;
    private TextView mCountTv = null;
    private ImageView mLeftBtnIv = null;
    private ImageView mFirstIconIv = null;
    private ImageView mSecondIconIv = null;
    private ImageView mThirdIconIv = null;
    private View mRootView = null;
    private ImageView mLeftBtnIcon = null;

    public MainTopTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        initView();
    }

    public MainTopTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        initView();
    }

    /**
     * Unlike the other two constructors, this one skips initAttrs and goes straight to initView.
     */
    public MainTopTitleBar(Context context) {
        super(context);
        initView();
    }

    private void initAttrs(AttributeSet attrs) {

    }

    private void initView() {
        // With attachToRoot set to true, inflate adds the layout's views as children of this bar
        // and returns this bar itself, so mRootView is this view and the lookups below search its
        // new children.
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_family_main_topbar, this, true);

        mLeftTitleTv = (TextView)mRootView.findViewById(R.id.tv_left_title);
        mLeftBtnIv = (ImageView)mRootView.findViewById(R.id.left_title_iv);
        mLeftBtnIcon = (ImageView)mRootView.findViewById(R.id.iv_left_icon);
        mFirstIconIv = (ImageView)mRootView.findViewById(R.id.iv_bar_first_btn);
        mSecondIconIv = (ImageView)mRootView.findViewById(R.id.iv_bar_second_btn);
        mThirdIconIv = (ImageView)mRootView.findViewById(R.id.iv_bar_third_btn);
        mCountTv = (TextView)mRootView.findViewById(R.id.tv_widget_count);
    }

    public TextView getLeftTitleTv() {
        return mLeftTitleTv;
    }

    /**
     * Set count number
     * @param text
     */
    public void setCountTv(CharSequence text) {
        mCountTv.setText(text);
    }

    /**
     * set count number layout visibility flag
     * @param flag
     */
    public void setCountTvLayout(final int flag) {
        // The flag goes to View.setVisibility, so it should be View.VISIBLE, View.INVISIBLE or
        // View.GONE.
        mCountTv.setVisibility(flag);
    }

    /**
     * set content of fist button
     * @param resId
     */
    public void setFirstBtnDrawable(@DrawableRes int resId) {
        mFirstIconIv.setImageResource(resId);
    }

    public void setFirstBtnOnClickListener(OnClickListener listener) {
        mFirstIconIv.setOnClickListener(listener);
    }

    public void setLeftBtnOnClickListener(OnClickListener listener) {
        mLeftBtnIv.setOnClickListener(listener);
    }

    /**
     * set left button visibility
     *
     * @param flag
     */
    public void setLeftBtnVisibility(final int flag) {
        mLeftBtnIv.setVisibility(flag);
    }

    public void setLeftIconOnClickListener(OnClickListener listener) {
        // This is a separate view from mLeftBtnIv, so a listener set here does not fire for the
        // left button.
        mLeftBtnIcon.setOnClickListener(listener);
    }

    /**
     * set text content of left title
     * @param text
     */
    public void setLeftTitle(String text) {
        mLeftTitleTv.setText(text);
    }

    public void setLeftTitleOnClickListener(OnClickListener listener) {
        mLeftTitleTv.setOnClickListener(listener);
    }

    public void setLeftTvAndIconOnClickListener(OnClickListener listener) {
        // The view is looked up on every call instead of being cached in initView, and the
        // listener goes on the view with id rl_left_title rather than on any cached view.
        findViewById(R.id.rl_left_title).setOnClickListener(listener);
    }

    public void setSecondBtnOnClickListener(OnClickListener listener) {
        mSecondIconIv.setOnClickListener(listener);
    }

    public void setThirdBtnOnClickListener(OnClickListener listener) {
        mThirdIconIv.setOnClickListener(listener);
    }
}
