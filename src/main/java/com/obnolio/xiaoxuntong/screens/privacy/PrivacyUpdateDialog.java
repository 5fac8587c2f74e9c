/*
 * A non-cancellable dialog asking the user to accept an updated privacy policy. It shows a message
 * and a tip, each with a tappable privacy-policy link. Accepting dismisses it and forwards the
 * click to the confirm listener. Declining swaps it for a PrivacyRetryDialog that carries the same
 * listener, so confirming there leads to the same outcome. onCreate sets the layout, then
 * initViews finds the views, then setupContent fills them and wires the buttons.
 */
package com.obnolio.xiaoxuntong.screens.privacy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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

public class PrivacyUpdateDialog extends Dialog {

    private TextView messageView;
    private TextView tipView;
    private Button negativeButton;
    private Button positiveButton;
    /**
     * Created on the first decline and reused on later ones.
     */
    private PrivacyRetryDialog retryDialog;

    private View.OnClickListener confirmListener;

    public PrivacyUpdateDialog(@NonNull Context context) {
        super(context, R.style.dialog_no_black);
    }

    private void initViews() {
        messageView = findViewById(R.id.message);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the background flash when a link is tapped.
        messageView.setHighlightColor(Color.TRANSPARENT);

        tipView = findViewById(R.id.confrim_message_tip);
        tipView.setMovementMethod(LinkMovementMethod.getInstance());
        tipView.setHighlightColor(Color.TRANSPARENT);

        negativeButton = findViewById(R.id.negtive);
        positiveButton = findViewById(R.id.positive);
    }

    private void setupContent() {
        // The message joins three strings, with the middle one as the privacy-policy link in the
        // theme colour and without underline.
        StyledText.from(getContext().getResources().getString(R.string.privity_confirm_content1))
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
        }).append(getContext().getResources().getString(R.string.privity_confirm_content3))
        .into(messageView);

        // After a 30 ms delay it reads the rendered line count and sets the height one line
        // taller; for example 3 lines become 4.
        messageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int linesNum = messageView.getLineCount();
                messageView.setLines(linesNum + 1);
            }
        }, 30);

        // The tip reuses the same link text between its own lead-in string and a literal full
        // stop.
        StyledText.from(getContext().getResources().getString(R.string.privity_confirm_content4))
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
                })
        .append("。").into(tipView);

        // Same extra-line adjustment as the message, applied to the tip.
        tipView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int linesNum = tipView.getLineCount();
                tipView.setLines(linesNum + 1);
            }
        }, 30);

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryDialog == null) {
                    // Built on the owner activity, so whoever shows this dialog must have set one.
                    retryDialog = new PrivacyRetryDialog(getOwnerActivity());
                    retryDialog.setOwnerActivity(getOwnerActivity());
                    // The listener is copied when the retry dialog is created. A later
                    // setOnConfirmListener here does not reach a retry dialog that already exists.
                    retryDialog.setOnConfirmListener(confirmListener);
                }

                // This dialog closes before the retry dialog opens, so only one of them is visible
                // at a time.
                dismiss();
                retryDialog.show();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens before the listener runs, so the dialog is already closing
                // when the caller reacts.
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
        // The layout must be set before initViews, since it looks up views inside it.
        setContentView(R.layout.dialog_privacy_update_confirm);

        // Only the two buttons can close the dialog; back and outside taps are ignored.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        initViews();
        setupContent();
    }
}
