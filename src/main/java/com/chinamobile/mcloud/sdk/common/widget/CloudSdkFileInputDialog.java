/*
 * Runs a one-field text-entry dialog on top of CloudSdkConfirmDialog by supplying its layout and
 * overriding its view setup, events and refresh steps. A TextWatcher enables the positive button
 * and the clear icon only while the field is non-empty. Each button hides the soft keyboard,
 * reports to OnClickBottomListener, and then dismisses, with the positive button passing the
 * field's current text. The hint, prefilled text and length limit are stored by chainable setters.
 * The limit settings are only read in initView and the hint and text in refreshView, so they count
 * only if set before those steps run.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkStringUtil;

public class CloudSdkFileInputDialog extends CloudSdkConfirmDialog {

    private String mEditHintText;
    private String mEditText;
    private EditText mEtName;
    private ImageView mClearInputIv;

    private boolean isEditTextLimitLenght = true;
    private int editTextLimitLenght = 40;
    public OnClickBottomListener onClickBottomListener;

    public CloudSdkFileInputDialog(@NonNull Context context) {
        super(context);
        // Clearing this flag lets the dialog's EditText use the soft keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Reads the live field, not the prefill stored in mEditText.
     */
    public String getEditText() {
        return mEtName.getText().toString();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_cloud_file_rename_dialog;
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // The keyboard is hidden before dismiss, while mEtName is still attached.
        positiveBn.setOnClickListener(view -> {
            SystemUtil.hideSoftInput(getContext(), mEtName);
            if (onClickBottomListener != null) {
                onClickBottomListener.onPositiveClick(mEtName.getText().toString());
            }
            dismiss();
        });

        negtiveBn.setOnClickListener(view -> {
            SystemUtil.hideSoftInput(getContext(), mEtName);
            if (onClickBottomListener != null) {
                onClickBottomListener.onNegtiveClick();
            }
            dismiss();
        });
    }

    @Override
    protected void initView() {
        super.initView();
        mEtName = findViewById(R.id.edit_name);
        mClearInputIv = findViewById(R.id.clear_input_iv);
        mClearInputIv.setOnClickListener(view -> {
            if (mEtName != null) {
                mEtName.setText("");
            }
        });
        // Recomputed on every edit, so clearing the field through the clear icon disables submit
        // again.
        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setSubmitAble(CloudSdkStringUtil.isNotEmpty(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only applied when the flag is still true here. The default is 40.
        if (isEditTextLimitLenght) {
            SystemUtil.limitInputText(getContext(), mEtName, editTextLimitLenght, null, null);
        }
        // Starts disabled. Prefilling text in refreshView fires the watcher, which enables it
        // again.
        setSubmitAble(false);
    }

    @Override
    protected void refreshView() {
        super.refreshView();
        if (!TextUtils.isEmpty(mEditHintText)) {
            mEtName.setHint(mEditHintText);
        }

        // An empty or null prefill leaves the field as it is, not blanked.
        if (!TextUtils.isEmpty(mEditText)) {
            mEtName.setText(mEditText);
        }

        mEtName.requestFocus();
        SystemUtil.showSoftInput(getContext(), mEtName);
    }

    public CloudSdkFileInputDialog setEditHintText(String editHintText) {
        this.mEditHintText = editHintText;
        return this;
    }

    public CloudSdkFileInputDialog setEditText(String editText) {
        this.mEditText = editText;
        return this;
    }

    /**
     * The int overload sets the limit, and the boolean overload below switches limiting on or off.
     */
    public CloudSdkFileInputDialog setEditTextLimitLenght(int editTextLimitLenght) {
        this.editTextLimitLenght = editTextLimitLenght;
        return this;
    }

    public CloudSdkFileInputDialog setEditTextLimitLenght(boolean isEditTextLimitLenght) {
        this.isEditTextLimitLenght = isEditTextLimitLenght;
        return this;
    }

    public CloudSdkFileInputDialog setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    public CloudSdkFileInputDialog setMessageSingleLineMiddle() {
        super.setMessageSingleLineMiddle();
        return this;
    }

    public CloudSdkFileInputDialog setOnClickBottomListener(CloudSdkFileInputDialog.OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;

        return this;
    }

    /**
     * The clear icon shares the submit state, so it shows only while the field holds text.
     */
    public void setSubmitAble(boolean b) {
        positiveBn.setEnabled(b);
        mClearInputIv.setVisibility(b ? View.VISIBLE : View.GONE);
        positiveBn.setTextColor(b ? getContext().getResources().getColor(R.color.main_color_blue) :
        getContext().getResources().getColor(R.color.main_color_blue_disable));
        positiveBn.setEnabled(b);
    }

    public CloudSdkFileInputDialog setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    /**
     * Posting waits until the dialog's view is attached, then places the cursor after any
     * prefilled text and asks for the keyboard.
     */
    @Override
    public void show() {
        super.show();
        mEtName.post(()->{
            mEtName.requestFocus();
            mEtName.setSelection(mEtName.length());
            SystemUtil.showSoftInput(getContext(), mEtName);
        });
    }

    public interface OnClickBottomListener {
        void onPositiveClick(String text);

        void onNegtiveClick();
    }
}
