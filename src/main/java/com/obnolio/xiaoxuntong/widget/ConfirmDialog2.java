/*
 * Confirmation dialog built around a view the caller supplies. Its confirm button is mapped to
 * onConnected, and its cancel button and close icon to onDisconnected. Child views are looked up
 * and wired only in onCreate, so those fields stay null until the dialog is first shown.
 */
package com.obnolio.xiaoxuntong.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.callback.ConnectionStateListener;
import com.obnolio.xiaoxuntong.util.AppUtils;

public class ConfirmDialog2 extends AlertDialog implements View.OnClickListener {

    private Context context;
    private View view;
    private TextView titleText;
    private TextView contentText;
    private Button cancelButton;
    private Button confirmButton;
    private ImageView closeImage;

    private ConnectionStateListener listener;

    /**
     * Protected, so only subclasses or classes in this package can create one. The supplied view
     * must contain both buttons and the close icon, because listeners are bound to them without
     * null checks.
     */
    protected ConfirmDialog2(Context context, View view, ConnectionStateListener listener) {
        super(context);
        this.context = context;
        this.view = view;
        this.listener = listener;
    }

    private void initViews() {

        contentText = (TextView)view.findViewById(AppResources.IdRes2.dialog_content);

        cancelButton = (Button)view.findViewById(AppResources.IdRes2.cancel_btn);
        confirmButton = (Button)view.findViewById(AppResources.IdRes2.confirm_btn);

        closeImage = (ImageView)view.findViewById(AppResources.IdRes2.close_iv);
        titleText = (TextView)view.findViewById(AppResources.IdRes2.dialog_title);
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Only the width is fixed, at 300 dp converted to pixels; the height keeps the window
        // default.
        lp.width = AppUtils.dipToPx(context, 300.0F); //宽度
        this.getWindow().setAttributes(lp);

        initViews();
        bindListeners();
    }

    @Override
    public void onClick(View v) {

        // Every branch dismisses before it calls the listener, so the callback runs with the
        // dialog already closing.
        if (v.getId() == cancelButton.getId()) {
            dismiss();
            listener.onDisconnected();
        }
        else if (v.getId() == confirmButton.getId()) {
            dismiss();
            listener.onConnected();
        } else if (v.getId() == closeImage.getId()) {
            dismiss();
            listener.onDisconnected();
        }
    }
}
