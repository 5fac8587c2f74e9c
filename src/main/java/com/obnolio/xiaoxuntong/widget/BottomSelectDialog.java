/*
 * Bottom sheet with yes, no and cancel rows that reports the choice to a listener as a boolean and
 * dismisses on any tap. The two constructors that take a listener set the fields first and then
 * inflate, so the yes and no rows show the passed text or the defaults. The constructor that takes
 * only a theme inflates nothing and sets no listener. Window placement is applied when the dialog
 * attaches to its window.
 */
package com.obnolio.xiaoxuntong.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.obnolio.xiaoxuntong.AppResources;

public class BottomSelectDialog extends Dialog implements View.OnClickListener {

    private final Context context;
    private OnBottomSelectListener listener;
    private String yesText = "是";
    private String noText = "否";

    public BottomSelectDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Delegates to the theme constructor for the shared bottom style, then builds the view with
     * the default labels.
     */
    public BottomSelectDialog(@NonNull Context context, OnBottomSelectListener listener) {
        this(context, AppResources.StyleRes2.CommonBottomDialogStyle);
        this.listener = listener;
        initView();
    }

    public BottomSelectDialog(@NonNull Context context, OnBottomSelectListener listener, String yesText, String noText) {
        this(context, AppResources.StyleRes2.CommonBottomDialogStyle);
        this.listener = listener;
        this.yesText = yesText;
        this.noText = noText;
        initView();
    }

    /**
     * Must run after the listener and labels are set, because it copies the labels into the views
     * and registers this dialog as the click handler for all three rows.
     */
    private void initView() {
        View contentView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.dialog_bottom_select, null, false);
        TextView tvYes = contentView.findViewById(AppResources.IdRes2.tv_yes);
        TextView tvNo = contentView.findViewById(AppResources.IdRes2.tv_no);
        TextView tvCancel = contentView.findViewById(AppResources.IdRes2.tv_cancel);
        tvYes.setText(yesText);
        tvNo.setText(noText);
        tvYes.setOnClickListener(this);
        tvNo.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        setContentView(contentView);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Pinned to the bottom edge at full screen width, with the height fitted to the content;
        // clearing the decor view's padding lets the sheet reach the screen edges.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Cancel matches neither id, so it only dismisses and never calls the listener.
        if (viewId == AppResources.IdRes2.tv_yes) {
            listener.onChoice(true);
        } else if (viewId == AppResources.IdRes2.tv_no) {
            listener.onChoice(false);
        }
        dismiss();
    }

    public interface OnBottomSelectListener {
        void onChoice(boolean yes);
    }
}
