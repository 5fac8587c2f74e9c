/*
 * Drives the second step of an SMS login: the user types a verification code for a phone number
 * handed in by showFragment, can ask for a new code, and submits it. Network callbacks from the
 * login manager and SDK post what-codes to mHandler, and handleMessage routes each one to a do*
 * method that updates views and calls the hosting CloudSdkSmsLoginActivity when it is that type. A
 * 60-second CountDownTimer swaps the countdown label and the resend link, and is cancelled on hide
 * and on view destruction. showFragment and hideFragment dereference views, so they need
 * onCreateView to have run first.
 */
package com.chinamobile.mcloud.community.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chinamobile.mcloud.community.R;
import com.chinamobile.mcloud.community.activity.CloudSdkSmsLoginActivity;
import com.chinamobile.mcloud.community.manager.CloudSdkLoginManager;
import com.chinamobile.mcloud.community.manager.McsCloudSDK;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseFragment;
import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsGetDyncPasswdReq;
import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsGetDyncPasswdRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.ProgressUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;

public class CloudSdkInputVerifyCodeFragment extends CloudSdkBaseFragment {
    private TextView mTvError;

    private String mPhoneNum;

    private TextView mTvNumTip;

    private EditText mEditView;

    private TextView mTvMillis;

    private TextView mTvAgain;

    private CountDownTimer mTimer;

    /**
     * Message what-codes read by handleMessage; each value must stay distinct or two branches
     * would merge.
     */
    private final int CODE_SHOW_SOFTWARE = 1;
    private final int LOGIN_SUCCESS = 2;
    private final int VERIFY_CODE_SUCCESS = 3;
    private final int VERIFY_CODE_FAILED = 4;
    private final int LOGIN_FAILED = 5;
    private final int LOGIN_ING = 6;

    /**
     * Maximum code length, enforced by the input filter; afterTextChanged also treats a length of
     * 6 as complete.
     */
    private final int VERIFY_CODE_LIMIT=6;

    /**
     * Countdown length in seconds, multiplied by 1000 for the CountDownTimer.
     */
    private final int TIMER_MILLIS = 60;



    @ Override
    protected void handleMessage(Message msg) {
        // Unknown what-codes fall through to default and are ignored.
        switch (msg.what) {
            case CODE_SHOW_SOFTWARE:
                showSoftInput(getContext(), mEditView);
                break;
            case LOGIN_SUCCESS:
                doLoginSuccess();
                break;
            case VERIFY_CODE_SUCCESS:
                doVerifySuccess();
                break;
            case VERIFY_CODE_FAILED:
                doVerifyFailed(msg.obj);
                break;
            case LOGIN_FAILED:
                doLoginFailed(msg.arg1);
                break;
            case LOGIN_ING:
                doLogin();
                break;
            default:
                break;
        }
    }

    private void doLogin() {
        Activity activity = getActivity();
        if (activity instanceof CloudSdkSmsLoginActivity) {
            ((CloudSdkSmsLoginActivity)activity).doLogin();
        }
    }

    /**
     * Picks a tip and a UI reaction per error code, then always reports the code and the chosen
     * tip to the activity, whichever branch ran.
     */
    private void doLoginFailed(int code) {
        String tip = "登录失败";
        // Code 9441 shows the inline error label instead of a toast; the label is hidden again on
        // the next text change.
        if (9441 == (long)code) {
            tip = "验证码错误";
            mTvError.setVisibility(View.VISIBLE);
        } else if ("9442".equals( code+"")) {
            tip = "验证码已过期";
            Toast.makeText(getContext(), "验证码已过期", Toast.LENGTH_SHORT).show();
        } else if(200050432==(long)code){
            tip="彩云业务关闭";
            new CloudSdkBaseDialog.Builder(getContext()).canBack(true).setTouchOutside(true).setTitle("温馨提示")
                    .setMessage("彩云业务已关闭，请在浏览器手动开启").showLeft(false).setRight("复制链接去浏览器打开").setWidthScale(0.7f)
                    .setAutoDismiss(true)
                    .setOnRightClickListener(v -> {
                        SystemUtil.copyToClipboard("www.cmpassport.com");
                        Toast.makeText(getContext(),"链接已复制", Toast.LENGTH_SHORT).show();
                    }   )
                    .create().show();
        } else {
            Toast.makeText(getContext(), "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
        Activity activity = getActivity();
        if (activity instanceof CloudSdkSmsLoginActivity) {
            ((CloudSdkSmsLoginActivity)activity).doLoginFailed(code, tip);
        }
    }

    private void doLoginSuccess() {
        // Uses the application context, so the toast does not depend on the activity that is
        // finished a few lines below.
        Toast.makeText(CloudSdkApplication.getInstance().getGlobalContext(), "登录成功", Toast.LENGTH_SHORT).show();
        Activity activity = getActivity();
        if (activity instanceof CloudSdkSmsLoginActivity) {
            ((CloudSdkSmsLoginActivity)activity).doLoginSuccess();
        }
        // Runs after the activity callback, so the host sees the success before it is finished.
        if (activity != null) {
            activity.finish();
        }
    }

    private void doVerifyFailed(Object obj) {
        // Only a McsGetDyncPasswdRsp carries a result code; a null or other object gets the
        // generic failure toast.
        if (obj instanceof McsGetDyncPasswdRsp) {
            String errorCode = ((McsGetDyncPasswdRsp)obj).result;
            String tip = "验证码获取失败";
            if ("200050437".equals(errorCode)) {
                tip = "短信验证码获取太频繁";
            } else if ("200059508".equals(errorCode)) {
                tip = "短信验证码获取次数已达上限";
            }
            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "验证码获取失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void doVerifySuccess() {
        Toast.makeText(getContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
        startTimer(); // 开启定时器
    }

    /**
     * The half-second delay leaves time for focus to settle before CODE_SHOW_SOFTWARE opens the
     * keyboard.
     */
    private void getFocus() {
        if (mEditView != null) {
            mEditView.requestFocus(); // 获取焦点
            mHandler.sendEmptyMessageDelayed(CODE_SHOW_SOFTWARE, 500); // 显示软键盘
        }
    }

    private void initView(View view) {
        mTvError = view.findViewById(R.id.tv_error); // 验证码错误的提示
        TextView btnLogin = view.findViewById(R.id.tv_login); // 登录按钮
        mTvAgain = view.findViewById(R.id.tv_again); // 重新发送
        mTvMillis = view.findViewById(R.id.tv_millis); // 重新获取计时
        mTvNumTip = view.findViewById(R.id.tv_num_tip); // 重新发送的手机号
        mEditView = view.findViewById(R.id.edt_code); // 验证码输入

        mEditView.requestFocus(); // 获取焦点
        mTvError.setVisibility(View.GONE);
        // Login starts disabled and is enabled only by afterTextChanged once the code is complete.
        btnLogin.setEnabled(false); // 登录按钮不可点击
        setNoDoubleClickListener(mTvAgain, btnLogin); // 设置无重复响应事件

        // Caps input at 6 characters, so the length test in afterTextChanged can only be met at
        // exactly 6.
        mEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(VERIFY_CODE_LIMIT)}); // 设置最大输入6位验证码
        mEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: the sixth digit makes length 6, so focus and keyboard are dropped and
                // login is enabled; deleting one digit disables it again.
                boolean enable = s.length() >= 6;
                if (enable) {
                    mEditView.clearFocus(); // 清除焦点，关闭软键盘
                    hideSoftInput(getContext(), mEditView);
                }
                // Any edit, including the empty text set by hideFragment, clears a previous
                // wrong-code error.
                mTvError.setVisibility(View.GONE); // 隐藏验证码错误提示
                btnLogin.setEnabled(enable); // 设置登录按钮是否可以点击
            }
        });
    }

    private void requestVerifyCode() {
        // The offline check is skipped when the fragment has no context, and the request is still
        // sent.
        if (getContext() != null && !NetworkUtil.isActiveNetworkConnected(getContext())) {
            showToast("网络不给力，请稍后再试");
            return;
        }

        McsGetDyncPasswdReq req = new McsGetDyncPasswdReq(); // 设置请求参数
        req.account = mPhoneNum;
        // Each request carries a fresh 6-character random string from SystemUtil.
        req.random = SystemUtil.getRandomString(6);

        ProgressUtil.getInstance().showProgress(); // 显示进度条

        // Both callbacks dismiss the progress shown above, then hand the result to handleMessage
        // through mHandler rather than updating views here.
        CloudSdkLoginManager.getInstance().requestVerifyCode(req, new CloudSdkLoginManager.CloudSdkVerifyCodeCallback() {
            @Override
            public void onFailed(McsGetDyncPasswdRsp rsp) {
                ProgressUtil.getInstance().dismissProgress(); // 结束进度条
                mHandler.obtainMessage(VERIFY_CODE_FAILED, rsp).sendToTarget();
            }

            @Override
            public void onSuccess(McsGetDyncPasswdRsp rsp) {
                ProgressUtil.getInstance().dismissProgress(); // 结束进度条
                mHandler.obtainMessage(VERIFY_CODE_SUCCESS).sendToTarget();
            }
        });
    }

    /**
     * 开启倒数定时器
     */
    private void startTimer() {
        mTvMillis.setText(String.valueOf(TIMER_MILLIS));
        mTvMillis.setVisibility(View.VISIBLE); // 设置为可见
        mTvAgain.setVisibility(View.GONE); // 设置为不可见

        // Cancels a running countdown first, so a resend does not leave two timers writing to the
        // same label.
        if (mTimer != null) {
            mTimer.cancel(); // 取消计时器
        }

        mTimer = new CountDownTimer(TIMER_MILLIS*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, e.g. 59,800 ms shows 59.
                mTvMillis.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mTvMillis.setVisibility(View.GONE); // 设置为不可见
                // When the countdown ends, the resend link replaces the number so another code can
                // be requested.
                mTvAgain.setVisibility(View.VISIBLE); // 设置为可见
            }
        };
        mTimer.start();
    }

    public void hideFragment() {
        // Clearing the text also fires afterTextChanged, which disables login and hides the error
        // label.
        mEditView.setText(""); // 清除文本内容
        mEditView.clearFocus(); // 清除焦点
        hideSoftInput(getContext(), mEditView); // 隐藏软键盘
        // Nulling the field after cancelling lets startTimer and onDestroyView tell that no
        // countdown is running.
        if (mTimer != null) {
            mTimer.cancel(); // 取消计时器
            mTimer = null;
        }
    }

    @Override
    public void onClickNoDouble(View v) {
        if (v.getId() == R.id.tv_again) { // 重新获取验证码
            requestVerifyCode();
        } else if (v.getId() == R.id.tv_login) { // 登录
            // mPhoneNum is set only by showFragment, so login does nothing until that has been
            // called.
            if (mPhoneNum == null) { // 号码不存在，无法登录
                return;
            }

            if (getContext() != null && !NetworkUtil.isActiveNetworkConnected(getContext())) {
                showToast("网络不给力，请稍后再试");
                return;
            }

            McsCloudSDK.getInstance().login(mPhoneNum, mEditView.getText().toString(), new CloudSdkLoginManager.CloudSdkLoginCallback() {
                @Override
                public void onLoginFailed(int code, String desc) {
                    // The error code is passed as both arg1 and arg2; doLoginFailed reads only
                    // arg1.
                    mHandler.obtainMessage(LOGIN_FAILED, code, code).sendToTarget(); // 登录失败
                    Logger.i("======", "登录失败");
                }

                @Override
                public void onLoginSuccess() {
                    Logger.i("======", "登录成功");
                    mHandler.obtainMessage(LOGIN_SUCCESS).sendToTarget(); // 登录成功
                }

                @Override
                public void onLoginInvalid() {
                    // An invalid session is only logged; no message is posted and the UI is not
                    // changed.
                    Logger.i("======", "登录失效");
                }

                @Override
                public void onLogin() {
                    Logger.i("======", "登录中");
                    // The in-progress state is forwarded to the activity through handleMessage and
                    // doLogin.
                    mHandler.obtainMessage(LOGIN_ING).sendToTarget();
                }
            });
        }
    }

    @ Nullable
    @ Override
    public View onCreateView(@ NonNull LayoutInflater inflater, @ Nullable ViewGroup container, @ Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_login_input_verify, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mEditView.clearFocus(); // 清除焦点
        hideSoftInput(getContext(), mEditView);
        // Stops the countdown so onTick and onFinish no longer touch views after they are
        // destroyed.
        if (mTimer != null) {
            mTimer.cancel(); // 取消计时器
            mTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refocuses the code field and schedules the keyboard to reappear.
        getFocus();
    }

    public void showFragment(String phone) {
        mPhoneNum = phone;
        boolean isEmpty = TextUtils.isEmpty(mPhoneNum);
        // An empty or null phone hides the tip line, though its text is still set with an empty
        // number.
        mTvNumTip.setVisibility(isEmpty ? View.GONE : View.VISIBLE); // 设置手机号是否可见

        mTvNumTip.setText(String.format("验证码已通过短信发送至%1$s", isEmpty ? "" : mPhoneNum));

        getFocus();
        // The countdown starts right away, assuming a code was already sent before this step was
        // shown.
        startTimer();
        mHandler.sendEmptyMessageDelayed(CODE_SHOW_SOFTWARE, 500);
    }
}
