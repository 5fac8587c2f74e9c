/*
 * A non-cancellable dialog shown when the user declines the privacy update dialog. It shows a
 * message with a tappable privacy-policy link. The negative button ends the process; the positive
 * button dismisses the dialog and forwards the click to the confirm listener. onCreate sets the
 * layout before initViews looks up the views, and setupContent then fills them, so this order must
 * hold.
 */
package com.obnolio.xiaoxuntong.screens.privacy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.util.PolicyNavigator;
import com.obnolio.xiaoxuntong.util.StyledText;

public class PrivacyRetryDialog extends Dialog {

    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;

    /**
     * Read only when the positive button is tapped, so it may be set any time before then. If it
     * is null, confirming just closes the dialog.
     */
    private View.OnClickListener confirmListener;

    public PrivacyRetryDialog(@NonNull Context context) {
        super(context, R.style.dialog_no_black);
    }

    private void initViews() {
        messageView = findViewById(R.id.message);
        // Without a link movement method the ClickableSpan in the message would not receive taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        negativeButton = findViewById(R.id.negtive);
        positiveButton = findViewById(R.id.positive);
    }

    private void setupContent() {
        // The message joins three strings; only the middle one becomes the privacy-policy link,
        // drawn in the theme colour without underline.
        StyledText.from(getContext().getResources().getString(R.string.privity_retry_content1))
                .append(getContext().getResources().getString(R.string.privity_confirm_content2))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        PolicyNavigator.openPrivacyPolicy();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getContext().getResources().getColor(R.color.theme_color));

                        ds.setUnderlineText(false);
                    }
                }).append(getContext().getResources().getString(R.string.privity_retry_content2))
                .into(messageView);

        // After a 30 ms delay it reads the rendered line count and fixes the height one line
        // taller; text laid out in 4 lines gets 5.
        messageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int linesNum = messageView.getLineCount();
                messageView.setLines(linesNum + 1);
            }
        }, 30);

        // Declining the privacy policy a second time quits the app
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the whole process, not just this dialog or activity.
                System.exit(0);
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, and the listener receives the
                // button view as its argument.
                dismiss();

                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
    }

    public void setOnConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy_update_retry);

        // With both off, neither the back key nor a tap outside closes the dialog; only the two
        // buttons do.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        initViews();
        setupContent();
    }
}
