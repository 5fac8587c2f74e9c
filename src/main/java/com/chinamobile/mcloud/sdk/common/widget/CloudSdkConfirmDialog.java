package com.chinamobile.mcloud.sdk.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chinamobile.mcloud.sdk.common.R;

/**
 * A title, a message and two buttons (or one with setSingle). Subclasses give their own layout with
 * the same title, message and button ids, and add views in initView, initEvent and refreshView.
 */
public class CloudSdkConfirmDialog extends Dialog {
    public enum Style { STYLE_BLUE, STYLE_GRAY, STYLE_BLACK }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    protected TextView titleTv;
    protected TextView messageTv;
    protected Button positiveBn;
    protected Button negtiveBn;
    private final Style style;
    private String title;
    private String message;
    private boolean single;
    private boolean messageSingleLineMiddle;
    private OnClickBottomListener onClickBottomListener;

    public CloudSdkConfirmDialog(@NonNull Context context) {
        this(context, Style.STYLE_BLUE);
    }

    public CloudSdkConfirmDialog(@NonNull Context context, Style style) {
        super(context);
        this.style = style;
    }

    protected int getLayoutId() {
        return R.layout.widget_cloud_confirm_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
        initEvent();
        refreshView();
    }

    protected void initView() {
        titleTv = findViewById(R.id.tv_confirm_title);
        messageTv = findViewById(R.id.tv_confirm_message);
        positiveBn = findViewById(R.id.btn_confirm_positive);
        negtiveBn = findViewById(R.id.btn_confirm_negtive);
        positiveBn.setTextColor(style == Style.STYLE_GRAY ? Color.GRAY : style == Style.STYLE_BLACK ? Color.BLACK
                : getContext().getResources().getColor(R.color.main_color_blue));
    }

    protected void initEvent() {
        positiveBn.setOnClickListener(v -> {
            if (onClickBottomListener != null) onClickBottomListener.onPositiveClick();
            dismiss();
        });
        negtiveBn.setOnClickListener(v -> {
            if (onClickBottomListener != null) onClickBottomListener.onNegtiveClick();
            dismiss();
        });
    }

    protected void refreshView() {
        titleTv.setText(title);
        titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageTv.setText(message);
        messageTv.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        if (messageSingleLineMiddle) {
            messageTv.setSingleLine(true);
            messageTv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }
        negtiveBn.setVisibility(single ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(positive)) positiveBn.setText(positive);
    }

    @Override
    public void show() {
        super.show();
        refreshView();
    }

    public CloudSdkConfirmDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CloudSdkConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CloudSdkConfirmDialog setMessageSingleLineMiddle() {
        messageSingleLineMiddle = true;
        return this;
    }

    public CloudSdkConfirmDialog setSingle(boolean single) {
        this.single = single;
        return this;
    }

    public CloudSdkConfirmDialog setOnClickBottomListener(OnClickBottomListener listener) {
        onClickBottomListener = listener;
        return this;
    }

    private String positive;

    /** The positive button's text; an empty one keeps the layout's. */
    public CloudSdkConfirmDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }
}
