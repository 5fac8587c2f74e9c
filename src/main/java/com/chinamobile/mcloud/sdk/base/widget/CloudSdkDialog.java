/*
 * Builds and shows a confirm-style dialog fragment from settings gathered in a nested Builder.
 * Builder.create hands the same Builder object to a new CloudSdkDialog, and show() adds it to the
 * Builder context's FragmentActivity. The lifecycle then reads that shared Builder at three
 * points: onCreateDialog sets the window animation, onCreateView inflates the layout (or swaps in
 * a custom view) and binds texts, sizes, colours and click handlers, and onStart sizes and
 * positions the window. Zero in most numeric Builder fields means "use the built-in default".
 */
package com.chinamobile.mcloud.sdk.base.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.chinamobile.mcloud.sdk.base.R;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class CloudSdkDialog extends androidx.fragment.app.DialogFragment {

    private TextView mTvTitle;
    private TextView mTvMessage;
    private TextView mTvLeft;
    private TextView mTvRight;
    private View mHorizontalLine;
    private View mVerticalLine;
    private NestedScrollView mScrollView;

    /**
     * Shared settings read by every lifecycle callback. It is null when the fragment is created
     * without a Builder, for example when the framework re-creates it through the no-arg
     * constructor. Each callback then skips its Builder-driven setup.
     */
    private CloudSdkDialog.Builder mBuilder;

    /**
     * A null context is invalid, and so is an Activity that is finishing or destroyed. Any other
     * non-null context, such as an application context, counts as valid.
     */
    private boolean isValidContext(Context mContext) {
        if (mContext == null) {
            return false;
        }

        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;

            return !(activity.isDestroyed() || activity.isFinishing());
        }
        return true;
    }

    /**
     * Called from onCreateView, before the dialog gets its content view, because
     * requestWindowFeature only takes effect before content is set.
     */
    private void onCreateViewInitDialog() {

        Dialog mDialog = getDialog();
        if (null == mDialog) {
            return;
        }
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window mWindow = mDialog.getWindow();

        // A translucent status bar is requested only on API 19 and above, where that flag exists.
        if (mWindow != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            mWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Runs from onStart, once the dialog and its window exist, so layout changes apply to the
     * shown window.
     */
    private void onStartInitDialog() {

        if (null == mBuilder) {
            return;
        }

        // This local copy shadows the field, so the key listener below captures this Builder
        // instance.
        CloudSdkDialog.Builder mBuilder = this.mBuilder;
        Dialog mDialog = getDialog();
        if (mDialog == null) {
            return;
        }
        Window mWindow = mDialog.getWindow();

        if (null != mWindow) {
            // A transparent window background lets the inflated layout's own shape show instead of
            // the platform dialog frame.
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
            // The Builder's gravity field defaults to 0, which becomes CENTER. The offsets are
            // applied relative to whichever gravity is chosen.
            mLayoutParams.gravity = mBuilder.gravity == 0 ? Gravity.CENTER : mBuilder.gravity;
            mLayoutParams.x = mBuilder.offsetX;
            mLayoutParams.y = mBuilder.offsetY;

            // Any dim outside 0..1 falls back to 0.5. For example, setDimAmount(1.5f) dims by
            // half, not fully.
            mWindow.setDimAmount(mBuilder.dimAmount > 1.f || mBuilder.dimAmount < 0.f ? .5f : mBuilder.dimAmount);

            Context mContext = getContext();
            // A scale in (0, 1] is multiplied by the screen width. For example, 0.8 on a
            // 1080-pixel-wide display gives 864 pixels. The default scale of 0, any value above 1,
            // or a missing context gives WRAP_CONTENT.
            int width = mBuilder.widthScale > 1 || mBuilder.widthScale <= 0 || mContext == null ?
                    LinearLayout.LayoutParams.WRAP_CONTENT : (int) (getContext().getResources().getDisplayMetrics().widthPixels * mBuilder.widthScale);
            int height = mBuilder.heightScale > 1 || mBuilder.heightScale <= 0 || mContext == null ?
                    LinearLayout.LayoutParams.WRAP_CONTENT : (int) (getContext().getResources().getDisplayMetrics().heightPixels * mBuilder.heightScale);
            mWindow.setLayout(width, height);
        }

        mDialog.setCanceledOnTouchOutside(mBuilder.touchOutside);

        // Returning true consumes the key. So when canBack is false, every back key event is
        // swallowed and the dialog stays open. Other keys pass through.
        mDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && !mBuilder.canBack);
    }

    private void setBuilder(Builder builder) {
        this.mBuilder = builder;
    }

    public View getHorizontalLine() {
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

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Dialog mDialog = super.onCreateDialog(savedInstanceState);

        Window mWindow = mDialog.getWindow();
        if (mWindow != null && mBuilder != null) {
            // The Builder starts with -1, which leaves the platform's default animation. Any value
            // of 0 or more is written as the window's animation style.
            if (mBuilder.animStyleResId >= 0) {
                mWindow.getAttributes().windowAnimations = mBuilder.animStyleResId;
            }
        }

        return mDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        onCreateViewInitDialog();
        // The standard layout is always inflated and its views are stored, even when a custom view
        // replaces it. With a custom view, the getters return views that are not on screen.
        View mRootView = inflater.inflate(R.layout.dialog_sdk_base_dialog, container, false);
        mTvTitle = mRootView.findViewById(R.id.dialog_tv_title);
        mTvMessage = mRootView.findViewById(R.id.dialog_tv_message);
        mTvLeft = mRootView.findViewById(R.id.dialog_tv_left);
        mTvRight = mRootView.findViewById(R.id.dialog_tv_right);
        mScrollView = mRootView.findViewById(R.id.dialog_scroll_view);
        mScrollView.setVerticalScrollBarEnabled(false);
        mHorizontalLine = mRootView.findViewById(R.id.horizontal_line);
        mVerticalLine = mRootView.findViewById(R.id.vertical_line);

        if (mBuilder != null) {
            if (mBuilder.customView != null) {
                // A View can have only one parent, so the custom view is detached from its old one
                // before being returned as the dialog content. This matters when the same view is
                // reused across show() calls.
                if (mBuilder.customView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mBuilder.customView.getParent()).removeView(mBuilder.customView);
                }
                return mBuilder.customView;
            } else {
                // Null or empty texts are shown as an empty string. The Builder constructor
                // pre-fills title, left and right, so these are only empty if a caller sets them
                // so.
                mTvTitle.setText(TextUtils.isEmpty(mBuilder.title) ? "" : mBuilder.title);
                mTvMessage.setText(TextUtils.isEmpty(mBuilder.message) ? "" : mBuilder.message);
                mTvLeft.setText(TextUtils.isEmpty(mBuilder.left) ? "" : mBuilder.left);
                mTvRight.setText(TextUtils.isEmpty(mBuilder.right) ? "" : mBuilder.right);

                // Sizes are in dip, not sp, so they ignore the user's font scale. A size of 0
                // selects the default: 18 for the title, 14 for the message, 16 for the buttons.
                mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mBuilder.titleSize == 0 ? 18 : mBuilder.titleSize);
                mTvMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mBuilder.messageSize == 0 ? 14 : (float) mBuilder.messageSize);
                mTvLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mBuilder.leftSize == 0 ? 16 : mBuilder.leftSize);
                mTvRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mBuilder.rightSize == 0 ? 16 : mBuilder.rightSize);

                // A colour of 0 means "use the default", so a fully transparent colour
                // (0x00000000) cannot be chosen through the Builder.
                mTvTitle.setTextColor(mBuilder.titleColor == 0 ? Color.parseColor("#000000") : mBuilder.titleColor);
                mTvMessage.setTextColor(mBuilder.messageColor == 0 ? Color.parseColor("#3E3E3E") : mBuilder.messageColor);
                mTvLeft.setTextColor(mBuilder.leftColor == 0 ? Color.parseColor("#5685e4") : mBuilder.leftColor);
                mTvRight.setTextColor(mBuilder.rightColor == 0 ? Color.parseColor("#5685e4") : mBuilder.rightColor);

                mTvTitle.setVisibility(mBuilder.showTitle ? View.VISIBLE : View.GONE);

                mTvLeft.setVisibility(mBuilder.showLeft ? View.VISIBLE : View.GONE);

                mTvRight.setVisibility(mBuilder.showRight ? View.VISIBLE : View.GONE);

                // The divider between the buttons is shown only when both buttons are visible.
                // With one button, it is hidden so the lone button has no stray separator.
                mVerticalLine.setVisibility(mTvLeft.getVisibility() == View.VISIBLE && mTvRight.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

                // dismiss() is called before the listener when autoDismiss is on. The listener
                // runs while the dialog is already being removed, and it should not rely on the
                // dialog still showing.
                mTvLeft.setOnClickListener(v -> {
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
                    if (mBuilder.onRightClickListener != null) {
                        mBuilder.onRightClickListener.onRightClick(v);
                    }
                });

                // The cast picks NestedScrollView's own listener overload rather than View's. The
                // Builder's listener is looked up on each scroll, so it is null-checked every
                // time.
                mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    if (mBuilder.onScrollChangeListener != null) {
                        mBuilder.onScrollChangeListener.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
                    }
                });
            }
        }

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        onStartInitDialog();
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The callback receives the dialog and the returned root, which is either the custom view
        // or the inflated layout. This lets callers adjust the exposed views after they are bound.
        if (mBuilder != null && mBuilder.onViewCreatedListener != null) {
            mBuilder.onViewCreatedListener.onViewCreated(this, view, savedInstanceState);
        }
    }

    public void show() {

        // Showing an already added or visible dialog is ignored with only a log line. This
        // prevents the fragment manager from receiving the same fragment twice.
        if (isAdded() || (getDialog() != null && getDialog().isShowing())) {
            Logger.i(getClass().getName(), "State error:InstBaseDialog isAdded or isShowing");
            return;
        }
        if (mBuilder == null){
            return;
        }

        Context mContext = mBuilder.context;
        // Nothing happens unless the Builder context is a live FragmentActivity. The tag is the
        // activity's hashCode, so every dialog shown from one activity shares the same tag.
        if (isValidContext(mContext) && (mContext instanceof androidx.fragment.app.FragmentActivity)) {
            androidx.fragment.app.FragmentActivity mFragmentActivity = (androidx.fragment.app.FragmentActivity) mContext;
            show(mFragmentActivity.getSupportFragmentManager(), String.valueOf(mContext.hashCode()));
        }
    }

    /**
     * Holds every display and behaviour setting. Setters return this for chaining. The instance is
     * handed to the dialog by reference in create, so setter calls made before the matching
     * lifecycle callback still take effect.
     */
    public static class Builder implements Serializable {

        private Context context;

        private View customView;
        /**
         * Height as a fraction of the screen height. The default of 0 means wrap content, as
         * decided in onStartInitDialog.
         */
        private float heightScale;
        private float widthScale;
        private float dimAmount; //0.0f完全透明，1.0f完全黑
        private int animStyleResId; //动画
        /**
         * The default of 0 is read as Gravity.CENTER.
         */
        private int gravity;
        private CharSequence title;
        private CharSequence message;
        private CharSequence messageTips;
        private CharSequence left;
        private CharSequence right;
        /**
         * Text sizes in dip. The default of 0 selects the built-in size for each text view.
         */
        private int titleSize;
        private int messageSize;
        private int leftSize;
        private int rightSize;
        /**
         * ARGB colours. The default of 0 selects the built-in colour for each text view.
         */
        private int titleColor;
        private int messageColor;
        private int leftColor;
        private int rightColor;
        private boolean showTitle;
        private boolean showLeft;
        private boolean showRight;
        private boolean touchOutside;
        /**
         * When false, the dialog's key listener swallows the back key.
         */
        private boolean canBack;
        private boolean autoDismiss;
        private boolean showMessageTips;
        private OnLeftClickListener onLeftClickListener;
        private OnRightClickListener onRightClickListener;
        private OnViewCreatedListener onViewCreatedListener;
        private NestedScrollView.OnScrollChangeListener onScrollChangeListener;
        private OnMessageTipsClickListener onMessageTipsClickListener;
        private int offsetX;
        private int offsetY;

        /**
         * Presets the title and both button labels, shows all three, and allows outside touch,
         * back and auto-dismiss. It also sets -1 for no custom animation and 0.5 dim. Sizes,
         * colours, scales and gravity stay 0 and resolve to defaults later.
         */
        public Builder(Context mContext) {

            title = "提示";
            left = "取消";
            right = "确定";
            showTitle = true;
            showLeft = true;
            showRight = true;
            touchOutside = true;
            canBack = true;
            autoDismiss = true;
            showMessageTips = false;
            offsetX = offsetY = 0;
            animStyleResId = -1;
            dimAmount = 0.5f;

            this.context = mContext;
        }

        public Builder canBack(boolean canBack) {
            this.canBack = canBack;
            return this;
        }

        /**
         * The Builder is not copied, so one Builder creating several dialogs shares its settings
         * with all of them.
         */
        public CloudSdkDialog create() {
            CloudSdkDialog sdkDialog = new CloudSdkDialog();
            sdkDialog.setBuilder(this);
            return sdkDialog;
        }

        public Builder setAnimStyleResId(int animStyleResId) {
            this.animStyleResId = animStyleResId;
            return this;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /**
         * When set, the whole standard layout is replaced and none of the text, size, colour or
         * click settings apply.
         */
        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        /**
         * Values outside 0..1 are not rejected here. onStartInitDialog replaces them with 0.5.
         */
        public Builder setDimAmount(@FloatRange(from = 0, to = 1) float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * Values of 0, negatives or above 1 are not rejected here. onStartInitDialog turns them
         * into WRAP_CONTENT.
         */
        public Builder setHeightScale(@FloatRange(from = 0, to = 1) float heightScale) {
            this.heightScale = heightScale;
            return this;
        }

        public Builder setLeft(CharSequence left) {
            this.left = left;
            return this;
        }

        public Builder setLeftColor(int leftColor) {
            this.leftColor = leftColor;
            return this;
        }

        public Builder setLeftSize(int leftSize) {
            this.leftSize = leftSize;
            return this;
        }

        public Builder setMessagTips(CharSequence messageTips) {
            this.messageTips = messageTips;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessageColor(int messageColor) {
            this.messageColor = messageColor;
            return this;
        }

        public Builder setMessageSize(int messageSize) {
            this.messageSize = messageSize;
            return this;
        }

        /**
         * Pixel offsets copied into the window's LayoutParams x and y, measured from the chosen
         * gravity.
         */
        public Builder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public Builder setOnLeftClickListener(OnLeftClickListener onLeftClickListener) {
            this.onLeftClickListener = onLeftClickListener;
            return this;
        }

        public Builder setOnMessageTipsClickListener(OnMessageTipsClickListener onMessageTipsClickListener) {
            this.onMessageTipsClickListener = onMessageTipsClickListener;
            return this;
        }

        public Builder setOnRightClickListener(OnRightClickListener onRightClickListener) {
            this.onRightClickListener = onRightClickListener;
            return this;
        }

        public Builder setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener onScrollChangeListener) {
            this.onScrollChangeListener = onScrollChangeListener;
            return this;
        }

        public Builder setOnViewCreatedListener(OnViewCreatedListener onViewCreatedListener) {
            this.onViewCreatedListener = onViewCreatedListener;
            return this;
        }

        public Builder setRight(CharSequence right) {
            this.right = right;
            return this;
        }

        public Builder setRightColor(int rightColor) {
            this.rightColor = rightColor;
            return this;
        }

        public Builder setRightSize(int rightSize) {
            this.rightSize = rightSize;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public Builder setTouchOutside(boolean touchOutside) {
            this.touchOutside = touchOutside;
            return this;
        }

        /**
         * Same rules as setHeightScale, applied to the screen width.
         */
        public Builder setWidthScale(@FloatRange(from = 0, to = 1) float widthScale) {
            this.widthScale = widthScale;
            return this;
        }

        /**
         * Hiding either button also hides the vertical divider.
         */
        public Builder showLeft(boolean showLeft) {
            this.showLeft = showLeft;
            return this;
        }

        public Builder showMessageTips(boolean showMessageTips) {
            this.showMessageTips = showMessageTips;
            return this;
        }

        public Builder showRight(boolean showRight) {
            this.showRight = showRight;
            return this;
        }

        public Builder showTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }
    }

    /**
     * Invoked from onViewCreated with the dialog itself, so callers can reach the getters and the
     * root view.
     */
    public interface OnViewCreatedListener {
        void onViewCreated(CloudSdkDialog sdkDialog, View v, Bundle savedInstanceState);
    }

    /**
     * Called after the dialog has been asked to dismiss, when autoDismiss is on.
     */
    public interface OnLeftClickListener {
        void onLeftClick(View v);
    }

    public interface OnMessageTipsClickListener {
        void onTipsClick(View v);
    }

    public interface OnRightClickListener {
        void onRightClick(View v);
    }
}
