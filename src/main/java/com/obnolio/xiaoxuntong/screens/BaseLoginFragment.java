package com.obnolio.xiaoxuntong.screens;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;

/**
 * The common base of the login screens (LoginScreen, GuestLoginFragment): the once-a-second
 * countdown of the wait before another SMS verification code may be asked for (message 0 starts it).
 */
public class BaseLoginFragment extends BaseScreenFragment {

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
}
