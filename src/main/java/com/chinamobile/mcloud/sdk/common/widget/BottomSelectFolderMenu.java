package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The bottom bar of the folder pickers: the chosen path, a new-folder button and the confirm button. */
public class BottomSelectFolderMenu extends LinearLayout {
    private final TextView mTvPath;
    private final TextView mBtnCreateFolder;
    private final TextView mBtnConfirm;

    public BottomSelectFolderMenu(Context context) {
        this(context, null);
    }

    public BottomSelectFolderMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTvPath = new TextView(context);
        addView(mTvPath);
        LinearLayout buttons = new LinearLayout(context);
        mBtnCreateFolder = button(context, "新建文件夹");
        mBtnConfirm = button(context, "确定");
        buttons.addView(mBtnCreateFolder, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mBtnConfirm, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons);
    }

    private static TextView button(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    public void setPath(String path) {
        mTvPath.setText(path);
    }

    public void setConfirmBtnText(String text) {
        mBtnConfirm.setText(text);
    }

    public void setConfirmClickListener(OnClickListener listener) {
        mBtnConfirm.setOnClickListener(listener);
    }

    public void setCreateFolderClickListener(OnClickListener listener) {
        mBtnCreateFolder.setOnClickListener(listener);
    }
}
