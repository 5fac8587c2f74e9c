/*
 * Shows a full-screen loading dialog with an optional tip text, styled either as a translucent
 * overlay or as a dimmed spinner with white text and image. Constructors only store settings.
 * onCreate reads them to inflate the layout, pick colors and the loading image, and apply the tip,
 * so isCancelble must be set before the dialog is first shown. Once the loading layout exists,
 * setProgressTip and the color setters update it directly. Back-key handling depends on canBack,
 * and an optional listener is told of key presses that are not blocked.
 */
package com.chinamobile.mcloud.sdk.base.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.chinamobile.mcloud.sdk.base.R;

public class CloudSdkProgressDialog extends ProgressDialog {
    /**
     * When false, onKeyDown swallows the back key so the dialog stays open; the default of true
     * lets back dismiss it.
     */
    private boolean canBack = true;
    private Context context;
    /**
     * Created in onCreate and null before that, which is why most setters check it first.
     */
    private CloudSdkLoadingLayout loadingRingLayout;
    /**
     * Applied in onCreate, or updated live by setProgressTip; constructors without a tip leave it
     * null.
     */
    private String progressText;
    private OnKeyBackClickListener onKeyBackClickListener;
    /**
     * Read once in onCreate to decide whether tapping the root layout dismisses the dialog, so
     * changing it after creation has no effect.
     */
    boolean isCancelble  = false;
    View rootLayout ;
    /**
     * Chooses the translucent style in onCreate; only the four-argument constructor sets it, so it
     * otherwise stays false.
     */
    private boolean isTranslucence;

    public CloudSdkProgressDialog(Context context) {
        super(context, R.style.BaseProgressDialog);
        this.context = context;
    }

    public CloudSdkProgressDialog(Context context, String tips) {
        super(context, R.style.BaseProgressDialog);
        this.progressText = tips;
        this.context = context;
    }

    public CloudSdkProgressDialog(Context context, String tips ,boolean back) {
        super(context, R.style.BaseProgressDialog);
        this.progressText = tips;
        this.context = context;
        this.canBack = back;
    }

    public CloudSdkProgressDialog(Context context, String progressText, boolean canBack, boolean isTranslucence) {
        super(context, R.style.BaseProgressDialog);
        this.progressText = progressText;
        this.canBack = canBack;
        this.isTranslucence = isTranslucence;
        this.context = context;
    }

    /**
     * Uses the caller's theme instead of BaseProgressDialog; isTranslucence stays false, so the
     * default colors apply.
     */
    public CloudSdkProgressDialog(Context context, String tips ,boolean back, int themeResId) {
        super(context, themeResId);
        this.progressText = tips;
        this.canBack = back;
        this.context = context;
    }
    public CloudSdkProgressDialog(Context context, String tips, boolean back, View.OnClickListener clickListener) {
        super(context, R.style.BaseProgressDialog);
        this.progressText = tips;
        this.canBack = back;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(getContext().WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View mView =  LayoutInflater.from(getContext())
                .inflate(R.layout.layout_cloud_comm_progress_dialog, null);
        setContentView(mView, params);
        setCanceledOnTouchOutside(true);
        loadingRingLayout = (CloudSdkLoadingLayout) mView.findViewById(R.id.loading_layout);
        rootLayout = this.findViewById(R.id.rl);
        // With isCancelble false no click listener is attached, so tapping the full-screen root
        // does nothing.
        rootLayout.setOnClickListener( isCancelble ? clickCancel : null);
        // The translucent style removes the dim behind the window, uses the spinner color for the
        // tips and a blue ring, and shows the colored cloud image. The other style uses white
        // tips, ring and image over the spinner-colored background.
        if (isTranslucence){
            loadingRingLayout.setTipsColor(ContextCompat.getColor(context, R.color.color_cloud_progress_dialog_spinner_color));
            setLoadingBackgroudColor(ContextCompat.getColor(context, R.color.base_progress_background_color));
            setLoadingForegroudColor(ContextCompat.getColor(context, R.color.base_progress_color_blue));
            setLoadingDrawable(R.mipmap.icon_cloud_loading_cloud);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }else {
            loadingRingLayout.setTipsColor(Color.WHITE);
            setLoadingBackgroudColor(ContextCompat.getColor(context, R.color.color_cloud_progress_dialog_spinner_color));
            setLoadingForegroudColor(Color.WHITE);
            setLoadingDrawable(R.mipmap.icon_cloud_loading_cloud_white);
        }
        // Only the empty string is skipped; a null tip still reaches setTips.
        if(!"".equals(progressText)){
            loadingRingLayout.setTips(progressText);
        }
    }
    View.OnClickListener clickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    /* (non-Javadoc)
     * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super means the back key is never tracked, so it does
        // not cancel the dialog; the listener is not called either.
        if (!canBack && keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Runs for any key that gets this far, not only back, before the default handling.
        if (onKeyBackClickListener != null) {
            onKeyBackClickListener.onKeyBackClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //按其他地方不让退出
        return false;
    }

    public void setCanBack(boolean canBack){
        this.canBack = canBack;
    }

    public void setCanceledOnTouchOutside1(boolean isCancelble ){
        this.isCancelble = isCancelble;
    }

    public void setDismissListener(OnDismissListener listener){
        this.setOnDismissListener(listener);
    }

    /**
     * @param color
     */
    public void setLoadingBackgroudColor(int color) {
        if (loadingRingLayout != null) {
            loadingRingLayout.setLoadingBackgroudColor(color);
        }
    }

    /**
     * Unlike the color setters this has no null check, so it may only be called after onCreate.
     */
    public void setLoadingDrawable(int color){
        loadingRingLayout.setLoadingDrawable(color);
    }

    public void setLoadingForegroudColor(int color) {
        if (loadingRingLayout != null) {
            loadingRingLayout.setLoadingForegroudColor(color);
        }
    }

    public void setOnKeyBackClickListener(OnKeyBackClickListener onKeyBackClickListener) {
        this.onKeyBackClickListener = onKeyBackClickListener;
    }

    /**
     * Storing the text lets a later onCreate apply it; if the layout already exists, the change
     * shows at once.
     */
    public void setProgressTip(String value) {
        progressText = value;
        if (loadingRingLayout != null) {
            loadingRingLayout.setTips(value);
        }
    }

    public interface OnKeyBackClickListener {
        void onKeyBackClick();
    }

}
