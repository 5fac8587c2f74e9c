package com.obnolio.xiaoxuntong.screens;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.login.LoginManager;
import com.obnolio.xiaoxuntong.login.LoginVerifyCodeInfo;
import com.obnolio.xiaoxuntong.net.NetStateListener;

import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;

/**
 * The common base of the login screens (LoginScreen, GuestLoginFragment): the once-a-second
 * countdown of the wait before another SMS verification code may be asked for (message 0 starts it),
 * the role layouts, the login over the service connection and its error toast.
 */
public class BaseLoginFragment extends BaseScreenFragment {

    protected LinearLayout containerLayout;
    protected LinearLayout bottomLayout;
    /**
     * Static, so the countdown outlives this fragment's view, and onResume redraws the button from
     * it. VERIFY_CODE_TIME means idle; any lower value means a countdown is running.
     */
    public static int verifyCodeCountdown = VERIFY_CODE_TIME;
    private Button verifyCodeButton;

    protected final Handler vericodeTimeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (verifyCodeTime > 1) {
                setVerifyCodeTime(verifyCodeTime - 1);
                sendEmptyMessageDelayed(0, 1000);
            } else {
                setVerifyCodeTime(VERIFY_CODE_TIME);
            }
        }
    };

    /**
     * Expects the user code and password as params[0] and params[1], or a single token when
     * remember-me is on.
     */
    public void login(String... params) {
        showInProgress(R.string.login_ing, true, true);
        engine.sendMessage(new NetStateListener() {
            @Override
            public void onOpen() {
                if (LoginManager.getInstance().isRememberMe()) {
                    LoginManager.getInstance().activateToken(params[0]);
                } else {
                    LoginManager.getInstance().login(new String[]{params[0], params[1]});
                }
            }

            @Override
            public void onClose() {
                cancelInProgress();
                Toast.makeText(getActivity(), getString(R.string.connect_server_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showLoginError(LoginVerifyCodeInfo logininfo) {
        String msg = "";
        if (logininfo == null) {
            msg = engine.getActivity().getString(R.string.tip_server_exception);
        } else {
            msg = logininfo.error_msg;
        }
        Toast.makeText(engine.getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /** The button that asks for a verification code; refreshConfirmBtn redraws it. */
    protected void setVerifyCodeBtn(Button button) {
        verifyCodeButton = button;
    }

    /** Disabled with the seconds left while the countdown runs, enabled with the plain label when idle. */
    protected void refreshConfirmBtn() {
        if (verifyCodeButton == null) {
            return;
        }
        boolean idle = verifyCodeCountdown == VERIFY_CODE_TIME;
        verifyCodeButton.setEnabled(idle);
        verifyCodeButton.setBackgroundResource(idle ? R.drawable.rect_bg_login_button : R.drawable.guest_vervify_grey);
        verifyCodeButton.setText(idle ? getString(R.string.tip_input_get_code)
                : getString(R.string.tip_input_get_code_param, verifyCodeCountdown));
    }
}
