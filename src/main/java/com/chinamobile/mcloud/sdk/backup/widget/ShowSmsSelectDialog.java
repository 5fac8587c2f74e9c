/*
 * A dialog that offers two restore choices: restore the selected items or restore all of them. The
 * constructor inflates the content view and binds its views, and onCreate attaches that view, so
 * the setters and visibility toggles work before the dialog is first shown. A click on either
 * option closes the dialog and then calls the matching method on the registered callback.
 */
package com.chinamobile.mcloud.sdk.backup.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.backup.R;

/**
 * 恢复类型选择弹窗
 */
public class ShowSmsSelectDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView restoreAll,mCloudNumTotal;
    private LinearLayout restorePartLay,restoreAllLay;
    private SMSSelectCallback mCallback;
    private ProgressBar mCloudNumLoading;
    private View mContentView;

    public ShowSmsSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        // Inflated here rather than in onCreate, so the fields exist as soon as the object is
        // built.
        mContentView = View.inflate(mContext, R.layout.dialog_cloudsms_restore_selected_view, null);
        initView();
    }

    private void initView() {
        restorePartLay = mContentView.findViewById(R.id.sms_restore_just_selected_layout);
        restoreAllLay = mContentView.findViewById(R.id.sms_restore_all_layout);
        restoreAll = mContentView.findViewById(R.id.sms_restore_all);
        mCloudNumLoading = mContentView.findViewById(R.id.cloud_num_loading);
        mCloudNumTotal = mContentView.findViewById(R.id.cloud_sms_total);
        restorePartLay.setOnClickListener(this);
        restoreAllLay.setOnClickListener(this);
    }


    /**
     * GONE rather than INVISIBLE, so a hidden bar also gives up its layout space.
     */
    public void isShosProgress(boolean isShow){
        mCloudNumLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void isShosTotalNum(boolean isShow){
        mCloudNumTotal.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // With no callback set, a click neither dismisses the dialog nor does anything else.
        if (mCallback == null) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.sms_restore_just_selected_layout) { //部分恢复
            // The dialog is closed before the callback runs, so whatever the callback shows next
            // does not appear under this dialog.
            if (isShowing()) {
                dismiss();
            }
            mCallback.restoreSelected();
        } else if (viewId == R.id.sms_restore_all_layout) {  //全部恢复
            if (isShowing()) {
                dismiss();
            }
            mCallback.restoreAll();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mContentView);
    }

    /**
     * On success, num is shown as plain text, so setAllNum(true, 25) shows "25" in the success
     * style. On failure, num is ignored and the failure string is shown in the fail style.
     */
    public void setAllNum(boolean success,int num) {
        if (success) {
            mCloudNumTotal.setText(String.valueOf(num));
            mCloudNumTotal.setTextAppearance(mContext.getApplicationContext(), R.style.get_sms_total_success);
        } else {
            mCloudNumTotal.setText(mContext.getString(R.string.get_cloud_fail));
            mCloudNumTotal.setTextAppearance(mContext.getApplicationContext(), R.style.get_sms_total_fail);
        }
    }

    public void setAllText(String allText) {
        restoreAll.setText(allText);
    }

    public void setCallback(SMSSelectCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Exactly one of these methods runs per option click, and only after the dialog has been
     * dismissed.
     */
    public interface SMSSelectCallback {
        void restoreAll();

        void restoreSelected();
    }
}
