/*
 * Presents a dialog with a title, one text field, and OK and cancel buttons. The constructor
 * inflates and wires everything, so the setters work before show. OK passes the field's current
 * text to the confirm listener, and cancel calls an optional click listener. Each button then
 * closes the dialog if it is showing. onCreate sizes the window to 80% of the display width with
 * wrapped height. Back and outside touch also close it, without calling either listener.
 */
package com.obnolio.xiaoxuntong.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;

/**
 * 文本输入弹框
 */
public class TextInputDialog extends Dialog {
    private Context context;
    private Button okButton, cancelButton;
    private View contentView;
    private LayoutInflater inflater;
    private EditText contentInput;
    private View.OnClickListener cancelClickListener;
    private TextInputDialog.OnInputConfirmListener confirmListener;

    public TextInputDialog(Context context) {
        super(context);
        this.context = context;
        getContext().setTheme(AppResources.StyleRes2.dialog_no_black);
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(AppResources.LayoutRes.text_input_dailog, null);

        initViews();
        bindListeners();
    }

    private void initViews() {
        okButton = (Button) contentView.findViewById(AppResources.IdRes2.btn_ok);
        cancelButton = (Button) contentView.findViewById(AppResources.IdRes2.btn_cancel);
        contentInput = (EditText) contentView.findViewById(AppResources.IdRes2.content_input);

        // roleType 1 gives the separator one color; every other value gives the gray one.
        boolean onlyKidVisible = UserInfoManager.getInstance().getUserInfo().roleType == 1;
        contentView.findViewById(AppResources.IdRes2.separator_line).setBackgroundColor(context.getResources().
            getColor(onlyKidVisible ? AppResources.ColorRes2.send_like_indicator_color : AppResources.ColorRes2.gray_68668));
    }

    private void bindListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmListener != null) {
                    // The text is read at click time, and the listener runs before the dialog
                    // closes.
                    confirmListener.onInputConfirmed(view, contentInput.getText().toString());
                }
                // The guard keeps dismiss from being called when the dialog is no longer showing.
                if (TextInputDialog.this.isShowing()) {
                    TextInputDialog.this.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(view);
                }
                if (TextInputDialog.this.isShowing()) {
                    TextInputDialog.this.dismiss();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; null disables the confirm callback without affecting
     * dismissal.
     */
    public void setConfirmListener(TextInputDialog.OnInputConfirmListener listener) {
        this.confirmListener = listener;
    }

    public void setTitleText(final String title) {
        // A null argument is ignored, so these setters cannot clear a value; contentView is always
        // set by the constructor.
        if (contentView == null || (title == null)) {
            return;
        }

        // The update is posted to contentView's queue instead of being applied at once, so it
        // lands after calls already queued on the view.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                ((TextView) contentView.findViewById(AppResources.IdRes2.title_tv)).setText(title);
            }
        });
    }

    public void setContent(final String content) {
        if (contentView == null || (content == null)) {
            return;
        }

        // Same posting pattern; the text replaces whatever the user typed if it runs after the
        // user has typed.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                ((EditText) contentView.findViewById(AppResources.IdRes2.content_input)).setText(content);
            }
        });
    }

    public void setHint(final String hint) {
        if (contentView == null || (hint == null)) {
            return;
        }

        contentView.post(new Runnable() {
            @Override
            public void run() {
                ((EditText) contentView.findViewById(AppResources.IdRes2.content_input)).setHint(hint);
            }
        });
    }

    /**
     * 创建对话框
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        // 定义本窗体的宽度为屏幕的0.8
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();

        // 设置宽度
        lp.width = (int) (display.getWidth() * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(lp);
        // Unlike the buttons, cancelling this way skips both listeners.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public interface OnInputConfirmListener {
        void onInputConfirmed(View v, String inputContent);
    }
}
