package com.cmcc.sso.sdk.securitycode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The security-code field: takes digits from the keypad, shows a dot for each, and reports the
 * code once six digits are in.
 */
public class PayEditText extends TextView {

    static final int LENGTH = 6;
    private final StringBuilder code = new StringBuilder();
    private OnInputFinishedListener listener;

    public interface OnInputFinishedListener {
        void onInputFinished(String code);
    }

    public PayEditText(Context context) {
        super(context);
    }

    public PayEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInputFinishedListener(OnInputFinishedListener listener) {
        this.listener = listener;
    }

    public void addDigit(String digit) {
        if (code.length() >= LENGTH) return;
        code.append(digit);
        show();
        if (code.length() == LENGTH && listener != null) listener.onInputFinished(code.toString());
    }

    public void deleteDigit() {
        if (code.length() > 0) code.deleteCharAt(code.length() - 1);
        show();
    }

    public void clearInput() {
        code.setLength(0);
        show();
    }

    private void show() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < code.length(); i++) dots.append('\u25CF');
        setText(dots);
    }
}
