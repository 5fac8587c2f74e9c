/*
 * A dialog fragment asking the user to accept an agreement, with a check box, a link to the
 * agreement text and a confirm button. onCreateView inflates the layout, finds the three views,
 * drops the dialog's title, wires the listeners and starts the confirm button disabled and gray.
 * Checking the box enables the button and gives it the normal background; unchecking reverses
 * both. The confirm and link taps are forwarded to the listener supplied through setListener.
 */
package com.obnolio.xiaoxuntong.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.util.AppLog;

public class SecurityAgreementDialog extends DialogFragment {
    private CheckBox agreeCheckBox;
    private TextView userAgreementLink;
    private Button confirmButton;
    private View rootView;
    /**
     * Used directly from the click handlers, so setListener must be called before the user can tap
     * confirm or the link.
     */
    private SecurityAgreementListener listener;

    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the box state at the moment of the tap. The button is enabled only while
                // the box is checked, so a tap normally reports true.
                listener.onConfirm(agreeCheckBox.isChecked());
            }
        });
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enabling and the background swap change together, so the button's look always
                // matches whether it can be tapped.
                if (isChecked) {
                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundResource(AppResources.DrawableRes2.normal_btn_bg_k12);
                } else {
                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundResource(AppResources.DrawableRes2.gray_btn_bg_k12);
                }
            }
        });
        userAgreementLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAgreementClick();
            }
        });
    }

    public void setListener(SecurityAgreementListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppLog.verbose("SecurityAlterDialog","onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppLog.verbose("SecurityAlterDialog","onCreateView()");
        rootView = inflater.inflate(AppResources.LayoutRes.security_alert_dialog, container);
        agreeCheckBox = (CheckBox)rootView.findViewById(AppResources.IdRes2.cb_security_agree);
        userAgreementLink = (TextView)rootView.findViewById(AppResources.IdRes2.tv_user_agree_link);
        confirmButton = (Button)rootView.findViewById(AppResources.IdRes2.btn_security_confirm);

        Dialog dialog = getDialog();
        // Removes the title area from the dialog's window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bindListeners();

        // confirm stays disabled until the agreement box is checked
        confirmButton.setEnabled(false);
        confirmButton.setBackgroundResource(AppResources.DrawableRes2.gray_btn_bg_k12);

        return rootView;
    }

    public interface SecurityAgreementListener {
        void onConfirm(boolean agree);
        void onAgreementClick();
    }
}
