/*
 * Shows a two-button dialog fragment whose texts, sizes, colors, window placement and behavior all
 * come from one Builder, with an optional tip row that works as a checkbox. Builder setters fill
 * fields, create() hands the same Builder to a new fragment, and show() adds that fragment through
 * the context's support fragment manager. Later, onCreateDialog applies the animation,
 * onCreateView either fills the bundled layout and wires its listeners or returns the custom view,
 * onViewCreated calls the caller's hook, and onStart sizes, positions and dims the window. A
 * right-button tap writes the tip's checked state to shared preferences.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.ResourcesUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Two-button dialog configured through Builder: create() attaches the builder and show() displays
 * it. One restored by the system, which has no builder, closes at once.
 */
public class CloudSdkBaseDialog extends androidx.fragment.app.DialogFragment {
    /**
     * View references set by onCreateView from the bundled layout; they stay null until then, so
     * the getters below return null before the view exists.
     */
    private TextView mTvTitle;
    private TextView mTvMessage;

    /**
     * Optional tip row under the message; its view tag holds the checked state as a Boolean, or
     * null until the first tap.
     */
    private TextView mTvMessageTips;


    private TextView mTvLeft;
    private TextView mTvRight;

    private View mHorizontalLine;
    private View mVerticalLine;

    private NestedScrollView mScrollView;

    /**
     * Set only by Builder.create(); every lifecycle callback checks it for null, because an
     * instance recreated by the system has none.
     */
    private Builder mBuilder;

    /**
     * Does nothing unless the fragment is neither added nor showing and the Builder's context is a
     * live FragmentActivity; otherwise it returns silently. The tag is the context's hash code as
     * text, so dialogs shown from the same activity share one tag.
     */
    public void show() {
        // Guards against adding the same fragment to a fragment manager a second time.
        if (isAdded() || (getDialog() != null && getDialog().isShowing())) {
            Logger.i(this.getClass().getName(), "State error:InstBaseDialog isAdded or isShowing");
            return;
        }

        if (mBuilder != null) {
            Context context = mBuilder.context;
            // An Activity that is finishing or destroyed fails isValidContext, and a plain Context
            // or a non-fragment Activity has no support fragment manager, so both are skipped.
            if (isValidContext(context) && context instanceof androidx.fragment.app.FragmentActivity) {
                androidx.fragment.app.FragmentActivity activity = (androidx.fragment.app.FragmentActivity) context;
                this.show(activity.getSupportFragmentManager(), String.valueOf(context.hashCode()));
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system restores a shown dialog without its builder (its texts and listeners can't
        // be saved), so a restored one is closed rather than shown with dead buttons.
        if (mBuilder == null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The animation is set only when animStyleResId is zero or more, so the Builder's default
        // of -1 leaves the theme's window animation in place.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null && mBuilder != null) {
            if (mBuilder.animStyleResId >= 0) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.windowAnimations = mBuilder.animStyleResId;
            }
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation and before this view is returned, because the no-title window
        // feature has to be requested before the view becomes the dialog's content.
        onCreateViewInitDialog();
        View rootView = inflater.inflate(R.layout.dialog_base_dialog, container, false);
        mTvTitle = rootView.findViewById(R.id.dialog_tv_title);
        mTvMessage = rootView.findViewById(R.id.dialog_tv_message);
        mTvMessageTips = rootView.findViewById(R.id.dialog_tv_message2);
        mTvLeft = rootView.findViewById(R.id.dialog_tv_left);
        mTvRight = rootView.findViewById(R.id.dialog_tv_right);
        mScrollView = rootView.findViewById(R.id.dialog_scroll_view);
        // The scroll view still scrolls a long message; only the bar is hidden.
        mScrollView.setVerticalScrollBarEnabled(false);
        mHorizontalLine = rootView.findViewById(R.id.horizontal_line);
        mVerticalLine = rootView.findViewById(R.id.vertical_line);


        if (mBuilder != null) {
            // A custom view replaces the whole bundled layout, so none of the text, size, color,
            // visibility or listener settings below take effect, and the getters still point at
            // the inflated layout that is never shown.
            if (mBuilder.customView != null) {
                rootView = mBuilder.customView;
            } else {
                // A null or empty value shows as blank text; unless the setters change them, the
                // title and both buttons keep the Builder's preset strings.
                mTvTitle.setText(TextUtils.isEmpty(mBuilder.title) ? "" : mBuilder.title);
                mTvMessage.setText(TextUtils.isEmpty(mBuilder.message) ? "" : mBuilder.message);
                mTvLeft.setText(TextUtils.isEmpty(mBuilder.left) ? "" : mBuilder.left);
                mTvRight.setText(TextUtils.isEmpty(mBuilder.right) ? "" : mBuilder.right);

                // Sizes are in dp and 0 means unset: with titleSize 0 the title is 18dp, with
                // setTitleSize(20) it is 20dp; the message defaults to 14dp and each button to
                // 16dp.
                mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mBuilder.titleSize == 0 ? 18f : mBuilder.titleSize);
                mTvMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mBuilder.messageSize == 0 ? 14f : mBuilder.messageSize);
                mTvLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mBuilder.leftSize == 0 ? 16f : mBuilder.leftSize);
                mTvRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mBuilder.rightSize == 0 ? 16f : mBuilder.rightSize);

                // A color of 0 means unset and picks the preset color, so a fully transparent
                // color (0) cannot be chosen for these texts.
                mTvTitle.setTextColor(mBuilder.titleColor == 0 ? Color.parseColor("#000000") : mBuilder.titleColor);
                mTvMessage.setTextColor(mBuilder.messageColor == 0 ? Color.parseColor("#3E3E3E") : mBuilder.messageColor);
                mTvLeft.setTextColor(mBuilder.leftColor == 0 ? Color.parseColor("#5685e4") : mBuilder.leftColor);
                mTvRight.setTextColor(mBuilder.rightColor == 0 ? Color.parseColor("#5685e4") : mBuilder.rightColor);

                mTvTitle.setVisibility(mBuilder.showTitle ? View.VISIBLE : View.GONE);
                mTvLeft.setVisibility(mBuilder.showLeft ? View.VISIBLE : View.GONE);
                mTvRight.setVisibility(mBuilder.showRight ? View.VISIBLE : View.GONE);

                // The divider between the buttons shows only when both are visible; for example
                // showLeft(false) hides both the left button and this line.
                mVerticalLine.setVisibility(mTvLeft.getVisibility() == View.VISIBLE && mTvRight.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

                //是否显示复选项
                mTvMessageTips.setVisibility(mBuilder.showMessageTips ? View.VISIBLE : View.GONE);
                // Fallback tip text used when messageTips is null or empty.
                mTvMessageTips.setText(TextUtils.isEmpty(mBuilder.messageTips) ? "今日不再提示" : mBuilder.messageTips);


                //初始化监听器
                mTvLeft.setOnClickListener(v -> {
                    // With autoDismiss on, the dialog closes before the caller's listener runs;
                    // with it off, the listener has to dismiss the dialog itself.
                    if (mBuilder.autoDismiss) {
                        dismiss();
                    }
                    if (mBuilder.onLeftClickListener != null) {
                        mBuilder.onLeftClickListener.onLeftClick(v);
                    }
                });
                mTvRight.setOnClickListener(v -> {
                    if (mBuilder.autoDismiss) {
                        dismiss();
                    }
                    // Only the right button saves the tip state, after any dismiss and before the
                    // caller's listener; the left button never saves it.
                    saveMessageTipsChoose(mTvMessageTips);
                    if (mBuilder.onRightClickListener != null) {
                        mBuilder.onRightClickListener.onRightClick(v);
                    }
                });

                mTvMessageTips.setOnClickListener(v -> {
                    // Flips the checkbox tag and icon first, so the caller's listener sees the new
                    // state on the tip view's tag.
                    chaneMessageTipsChoose(mTvMessageTips);
                    if (mBuilder.onMessageTipsClickListener != null) {
                        mBuilder.onMessageTipsClickListener.onTipsClick(v);
                    }
                });
                // The cast picks NestedScrollView's own listener type over View's
                // setOnScrollChangeListener, which would otherwise make the lambda ambiguous.
                mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    if (mBuilder.onScrollChangeListener != null) {
                        mBuilder.onScrollChangeListener.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
                    }
                });


            }
        }
        // Returns either the bundled layout or the caller's custom view, as chosen above.
        return rootView;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hook receives this dialog and the view actually shown, so it is where a custom view
        // can be wired up.
        if (mBuilder != null && mBuilder.onViewCreatedListener != null) {
            mBuilder.onViewCreatedListener.onViewCreated(this, view, savedInstanceState);
        }
    }

    /**
     * Returns early when no Dialog exists, which is the case when the fragment is not shown as a
     * dialog. The translucent status bar flag is added only on KitKat and later, since it does not
     * exist before API 19.
     */
    private void onCreateViewInitDialog() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        //去除对话框的title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog.getWindow();
        if (window != null && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window settings are applied on every start, after the dialog window exists, so they are
        // reapplied when the fragment restarts.
        onStartInitDialog();
    }

    /**
     * Besides the window settings, sets tap-outside cancelling from touchOutside, and a key
     * listener that consumes the back key when canBack is false, so back then leaves the dialog
     * open.
     */
    private void onStartInitDialog() {
        if (mBuilder == null) {
            return;
        }
        Builder options = mBuilder;
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background and shape show,
            // instead of the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = window.getAttributes();
            // Gravity 0 means unset and centers the dialog; offsetX and offsetY then shift the
            // window relative to that gravity.
            params.gravity = options.gravity == 0 ? Gravity.CENTER : options.gravity;
            params.x = options.offsetX;
            params.y = options.offsetY;
            // Out-of-range dim values fall back to 0.5: setDimAmount(1.5f) dims by 0.5, while 0f
            // means no dimming and 1f means full dimming.
            window.setDimAmount((options.dimAmount > 1f) || (options.dimAmount < 0f) ? 0.5f : options.dimAmount);
            Context context = getContext();
            // A scale in (0, 1] multiplies the screen size, for example widthScale 0.8 on a
            // 1080-pixel-wide screen gives (int) 864.0 = 864 pixels; a scale of 0 (the default), a
            // negative scale, a scale above 1, or no context gives WRAP_CONTENT.
            window.setLayout(
                    (options.widthScale > 1f) || (options.widthScale <= 0f) || context == null ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (getContext().getResources().getDisplayMetrics().widthPixels * options.widthScale),
                    (options.heightScale > 1f) || (options.heightScale <= 0f) || context == null ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (getContext().getResources().getDisplayMetrics().heightPixels * options.heightScale)
            );

        }
        //设置是否可以通过手指触摸对话框外部区域来取消对话框
        dialog.setCanceledOnTouchOutside(options.touchOutside);
        //不允许后退时拦截后退键，对话框不会被取消
        dialog.setOnKeyListener((dialog1, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && !options.canBack);
    }


    /**
     * Null counts as invalid and an Activity counts as invalid once it is finishing or destroyed;
     * any other Context passes, though show() then also requires a FragmentActivity.
     */
    private boolean isValidContext(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        return true;
    }

    private void setBuilder(Builder builder) {
        // Called only from Builder.create(), before the fragment is added.
        this.mBuilder = builder;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  只是一些Getter方法
    ///////////////////////////////////////////////////////////////////////////

    public View getHorizontalLine() {
        // Like the other getters, this returns null before onCreateView, and with a custom view it
        // returns the view from the unshown bundled layout.
        return mHorizontalLine;
    }

    public TextView getLeftView() {
        return mTvLeft;
    }

    public TextView getMessageView() {
        return mTvMessage;
    }

    public TextView getRightView() {
        return mTvRight;
    }

    public NestedScrollView getScrollView() {
        return mScrollView;
    }

    public TextView getTitleView() {
        return mTvTitle;
    }

    public View getVerticalLine() {
        return mVerticalLine;
    }

    /**
     * 提示复选项选中状态切换
     */
    private static void chaneMessageTipsChoose(TextView tips) {
        // A null tag counts as unchecked, so the first tap always checks; each later tap flips the
        // Boolean tag and swaps the icon drawn to the left of the text.
        if (null == tips) {
            return;
        }

        int resId;
        if (null != tips.getTag()) {
            // The negated old value is the new checked state: a tag of false becomes true and
            // shows the checked icon.
            boolean download = !(boolean) tips.getTag();
            if (download) {
                tips.setTag(true);
                resId = R.mipmap.icon_cloud_checked_blue;
            } else {
                tips.setTag(false);
                resId = R.mipmap.thum_circle;
            }
        } else {
            tips.setTag(true);
            resId = R.mipmap.icon_cloud_checked_blue;
        }
        Drawable drawable = ResourcesUtil.getMipmapDrawable(resId);
        tips.setCompoundDrawables(drawable, null, null, null);


    }

    /**
     * 保存设置选项到本地
     */
    private static void saveMessageTipsChoose(TextView tips) {
        // Nothing is written when the tip row is hidden or was never tapped, so a dialog whose
        // checkbox was left untouched keeps the stored preferences as they were.
        if (null == tips || tips.getVisibility() != View.VISIBLE || null == tips.getTag()) {
            return;
        }

        // The same checked value is written under both preference keys after the two
        // CloudSdkDialogUtil calls.
        boolean open = (boolean) tips.getTag();
        CloudSdkDialogUtil.setDownloadSetting();
        CloudSdkDialogUtil.setBackUpSetting();

        SharePreferencesUtil.putBoolean("flag_mcs_sdk_download_setting", open);
        SharePreferencesUtil.putBoolean("flag_mcs_sdk_backup_setting", open);

    }


    /**
     * Holds every dialog setting. For the int and float fields, 0 means use the preset value (or
     * WRAP_CONTENT for the scales), and onCreateView and onStart read these fields directly each
     * time they run.
     */
    public static class Builder implements Serializable {
        /**
         * Used only by show() to find the activity and its support fragment manager.
         */
        private Context context;

        /**
         * Preset texts, kept unless the setters replace them; setting null or empty shows blank
         * text.
         */
        private CharSequence title = "提示";
        private CharSequence message;
        private CharSequence left = "取消";
        private CharSequence right = "确定";

        private int titleSize;
        private int messageSize;

        private int leftSize;
        private int rightSize;

        private int titleColor;
        private int messageColor;
        private int leftColor;
        private int rightColor;

        private boolean showTitle = true;
        private boolean showLeft = true;
        private boolean showRight = true;

        /**
         * Whether tapping outside the dialog cancels it; the default allows it.
         */
        private boolean touchOutside = true;

        /**
         * When false, the back key is consumed while the dialog is showing; offsetX and offsetY
         * shift the window in pixels relative to gravity.
         */
        private boolean canBack = true;
        private int offsetX = 0;
        private int offsetY = 0;
        private int gravity;
        /**
         * Fractions of the screen width and height; 0 by default, which yields WRAP_CONTENT.
         */
        private float widthScale;
        private float heightScale;
        /**
         * -1 keeps the theme's window animation; only values of zero or more are applied.
         */
        private int animStyleResId = -1;
        private float dimAmount = 0.5f;
        /**
         * When true, a button tap closes the dialog before the button's listener is called.
         */
        private boolean autoDismiss = true;

        private OnLeftClickListener onLeftClickListener;
        private OnRightClickListener onRightClickListener;
        private NestedScrollView.OnScrollChangeListener onScrollChangeListener;
        private OnViewCreatedListener onViewCreatedListener;
        /**
         * When set, shown instead of the bundled layout, and all text, style and listener settings
         * are ignored.
         */
        private View customView;

        public Builder(Context context) {
            this.context = context;
        }

        private CharSequence messageTips;
        /**
         * The tip row is hidden by default; messageTips null falls back to preset text.
         */
        private boolean showMessageTips = false;
        private OnMessageTipsClickListener onMessageTipsClickListener;


        /**
         * {@link Gravity}
         */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setTouchOutside(boolean touchOutside) {
            this.touchOutside = touchOutside;
            return this;
        }

        public Builder setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener onScrollChangeListener) {
            this.onScrollChangeListener = onScrollChangeListener;
            return this;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public Builder canBack(boolean canBack) {
            this.canBack = canBack;
            return this;
        }

        public Builder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public Builder setOnViewCreatedListener(OnViewCreatedListener listener) {
            this.onViewCreatedListener = listener;
            return this;
        }

        public Builder setMessageSize(int messageSize) {
            this.messageSize = messageSize;
            return this;
        }

        public Builder setLeftSize(int leftSize) {
            this.leftSize = leftSize;
            return this;
        }

        public Builder setRightSize(int rightSize) {
            this.rightSize = rightSize;
            return this;
        }

        public Builder setLeftColor(int leftColor) {
            this.leftColor = leftColor;
            return this;
        }

        public Builder setRightColor(int rightColor) {
            this.rightColor = rightColor;
            return this;
        }

        public Builder setMessageColor(int messageColor) {
            this.messageColor = messageColor;
            return this;
        }

        public Builder setTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessagTips(CharSequence tips) {
            this.messageTips = tips;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setLeft(CharSequence left) {
            this.left = left;
            return this;
        }

        public Builder setRight(CharSequence right) {
            this.right = right;
            return this;
        }

        public Builder showTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public Builder showLeft(boolean showLeft) {
            this.showLeft = showLeft;
            return this;
        }

        public Builder showRight(boolean showRight) {
            this.showRight = showRight;
            return this;
        }

        public Builder showMessageTips(boolean showMessageTips) {
            this.showMessageTips = showMessageTips;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setOnLeftClickListener(OnLeftClickListener listener) {
            this.onLeftClickListener = listener;
            return this;
        }

        public Builder setOnRightClickListener(OnRightClickListener listener) {
            this.onRightClickListener = listener;
            return this;
        }

        public Builder setOnMessageTipsClickListener(OnMessageTipsClickListener listener) {
            this.onMessageTipsClickListener = listener;
            return this;
        }


        /**
         * 暗淡色，即未被覆盖区域的深浅程度
         *
         * @param dimAmount 取值范围为 0.0f ~ 1.0f
         */
        public Builder setDimAmount(@FloatRange(from = 0.0, to = 1.0) float dimAmount) {
            // The range annotation is only a lint hint; an out-of-range value is still stored and
            // turned into 0.5 in onStart.
            this.dimAmount = dimAmount;
            return this;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /**
         * @param widthScale 宽度比例 取值范围为 0.0f ~ 1.0f
         */
        public Builder setWidthScale(@FloatRange(from = 0.0, to = 1.0) float widthScale) {
            // A value of 0, a negative value or a value above 1 makes the width wrap its content
            // instead.
            this.widthScale = widthScale;

            return this;
        }

        public Builder setHeightScale(@FloatRange(from = 0.0, to = 1.0) float heightScale) {
            this.heightScale = heightScale;
            return this;
        }

        /**
         * 可以设置动画
         *
         * @param animStyleResId res id
         */
        public Builder setAnimStyleResId(int animStyleResId) {
            // Applied in onCreateDialog only when the id is zero or more.
            this.animStyleResId = animStyleResId;
            return this;
        }

        public CloudSdkBaseDialog create() {
            // Each call makes a new fragment that shares this same Builder, so later setter calls
            // change any dialog whose view is built afterwards.
            CloudSdkBaseDialog baseDialog = new CloudSdkBaseDialog();
            baseDialog.setBuilder(this);
            return baseDialog;
        }
    }

    /**
     * Each click listener runs after the dialog has closed when autoDismiss is on.
     */
    public interface OnLeftClickListener {
        void onLeftClick(View view);
    }

    public interface OnRightClickListener {
        void onRightClick(View view);
    }

    public interface OnMessageTipsClickListener {
        void onTipsClick(View view);
    }

    /**
     * Called from onViewCreated with the dialog, the view actually shown and the saved state.
     */
    public interface OnViewCreatedListener {
        void onViewCreated(CloudSdkBaseDialog dialog, View view, Bundle savedInstanceState);
    }
}
