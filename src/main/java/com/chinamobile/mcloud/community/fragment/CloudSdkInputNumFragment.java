/*
 * Handles the phone-number step of an SMS login. The user types the number, keeps the agreement
 * box checked, and taps the send button to request a verification code. Network callbacks and
 * delayed keyboard requests are posted to the inherited mHandler, and handleMessage dispatches on
 * msg.what. Depending on the message, it shows the keyboard, moves on to the code-entry screen
 * through the hosting CloudSdkSmsLoginActivity, or reports the failure. The text watcher and the
 * checkbox listener each recompute whether the send button is enabled, so a full-length number and
 * a checked box are both required.
 */
package com.chinamobile.mcloud.community.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.chinamobile.mcloud.community.R;
import com.chinamobile.mcloud.community.activity.CloudSdkSmsLoginActivity;
import com.chinamobile.mcloud.community.manager.CloudSdkLoginManager;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseFragment;
import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsGetDyncPasswdReq;
import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsGetDyncPasswdRsp;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.ProgressUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;

import java.util.HashMap;
import java.util.Map;

public class CloudSdkInputNumFragment extends CloudSdkBaseFragment {
    /**
     * Message codes for mHandler; each value selects one branch in handleMessage.
     */
    private final int CODE_SHOW_SOFTWARE = 1;
    private final int VERIFY_CODE_SUCCESS = 2;
    private final int VERIFY_CODE_FAILED = 3;

    /**
     * The maximum length in the input filter and the exact length that verifyPhoneNum requires.
     */
    private final int PHONE_LIMIT = 11;
    private TextView mTvVerifyCode;
    private EditText mEditView;
    private CheckBox mCheckBox;
    private TextView mTvError;

    private boolean checkAgreement() {
        return mCheckBox.isChecked();
    }

    /**
     * If msg.obj is null or not a response, the generic toast is shown. One result code shows the
     * inline error view and returns without a toast. Two other codes only replace the toast text.
     */
    private void doVerifyFailed(Object message) {
        String errMsg = "验证码获取失败";
        Context context=getContext();
        if (message instanceof McsGetDyncPasswdRsp) {
            String result = ((McsGetDyncPasswdRsp) message).result;
            // String.valueOf turns the number into its decimal string, so the comparison is
            // against the response's text result.
            if (String.valueOf(9430).equals(result)) {
                mTvError.setVisibility(View.VISIBLE);
                return;
            }else if("200050437".equals(result)){
                errMsg = "短信验证码获取太频繁";

            }else if("200059508".equals(result)){
                errMsg = "短信验证码获取次数已达上限";

            }

        }
        Toast.makeText(context,errMsg, Toast.LENGTH_SHORT).show();
    }

    private void doVerifySuccess() {
        // The confirmation toast is skipped once the fragment has no fragment manager.
        if (getFragmentManager() != null) {
            Toast.makeText(getContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
        }

        FragmentActivity activity = getActivity();
        // Navigation only happens when the host is the SMS login activity; the typed number is
        // passed on unchanged.
        if (activity instanceof CloudSdkSmsLoginActivity) {
            ((CloudSdkSmsLoginActivity) activity).showVerifyFragment(mEditView.getText().toString());
        }

    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case CODE_SHOW_SOFTWARE:
                mEditView.requestFocus();
                showSoftInput(getContext(), mEditView);
                break;
            case VERIFY_CODE_SUCCESS:
                doVerifySuccess();
                break;
            case VERIFY_CODE_FAILED:
                // With no break, this case falls into the empty default, so nothing else runs
                // after it.
                doVerifyFailed(msg.obj);
            default:
        }
    }

    @Override
    public void onClickNoDouble(View view) {
        int id = view.getId();
        if (id == R.id.tv_btn_sms) {
            // The length is checked again at tap time before the request is sent; the agreement
            // box is not checked again here.
            if (verifyPhoneNum()) {
                requestVerifyCode();
            }
        } else if (id == R.id.tv_agreement) {
            // Opens the web view route with the page address in the data map, then hides the
            // keyboard so it does not stay over the new screen.
            Map<String, Object> data = new HashMap<>();
            data.put("URL", "https://cloud.example/agreement.jsp");
            ActivityUtil.startActivity("/common/cloudSdk/CloudSdkWebViewActivity", data);
            hideSoftInput(getContext(), mEditView);

        } else if (id == R.id.tv_secret) {
            Map<String, Object> data = new HashMap<>();
            data.put("URL", "https://cloud.example/policy.jsp");
            ActivityUtil.startActivity("/common/cloudSdk/CloudSdkWebViewActivity", data);
            hideSoftInput(getContext(), mEditView);
        }
    }

    private void initView(View view) {
        mTvVerifyCode = view.findViewById(R.id.tv_btn_sms);
        mEditView = view.findViewById(R.id.edt_num);
        mCheckBox = view.findViewById(R.id.checkbox);
        mTvError = view.findViewById(R.id.tv_error);
        // Starts disabled because the field is empty. The box starts checked, so at first only the
        // number's length gates the button.
        mTvVerifyCode.setEnabled(false);
        mCheckBox.setChecked(true);
        mEditView.requestFocus();
        // The filter stops input at 11 characters, so the watcher's length >= PHONE_LIMIT is true
        // only at exactly 11.
        mEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PHONE_LIMIT)});
        mEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                boolean canMsg = length >= PHONE_LIMIT;
                if (canMsg) {
                    // Once the full number is typed, focus and the keyboard are dropped without
                    // the user closing them.
                    mEditView.clearFocus();
                    hideSoftInput(getContext(), mEditView);
                }
                // Any edit hides the inline error that doVerifyFailed may have shown.
                mTvError.setVisibility(View.GONE);
                mTvVerifyCode.setEnabled(checkAgreement() && canMsg);
            }
        });

        // Re-checking the box enables the button only if the field already holds exactly 11
        // characters.
        mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                mTvVerifyCode.setEnabled(verifyPhoneNum() && isChecked));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_login_input_num, container, false);
        initView(view);
        // Taps on these three views are routed to onClickNoDouble.
        setOnNoDoubleClickListener(view, R.id.tv_btn_sms, R.id.tv_agreement, R.id.tv_secret);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mEditView.clearFocus();
        hideSoftInput(getContext(), mEditView);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mEditView.clearFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            // onViewCreated also posts this message, so on the first display the
            // focus-and-keyboard step runs twice, 500 ms after each call.
            mHandler.sendEmptyMessageDelayed(CODE_SHOW_SOFTWARE, 500);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHandler.sendEmptyMessageDelayed(CODE_SHOW_SOFTWARE, 500);

    }

    private void requestVerifyCode() {
        // The network check is skipped when the fragment has no context, and the request is still
        // sent.
        if (getContext() != null) {
            boolean available = NetworkUtil.isActiveNetworkConnected(getContext());
            if (!available) {
                showToast("网络不给力，请稍后再试");
                return;
            }
        }
        McsGetDyncPasswdReq req = new McsGetDyncPasswdReq();
        req.account = mEditView.getText().toString();

        // A six-character random string from SystemUtil is sent along with the account.
        String randomString = SystemUtil.getRandomString(6);

        req.random = randomString;

        // The progress indicator shown here is dismissed in both callbacks.
        ProgressUtil.getInstance().showProgress();
        CloudSdkLoginManager.getInstance().requestVerifyCode(req, new CloudSdkLoginManager.CloudSdkVerifyCodeCallback() {
            @Override
            public void onSuccess(McsGetDyncPasswdRsp response) {
                ProgressUtil.getInstance().dismissProgress();
                // Callbacks post messages instead of touching views directly, so all UI changes
                // happen in handleMessage. On failure the response travels as msg.obj.
                mHandler.obtainMessage(VERIFY_CODE_SUCCESS).sendToTarget();
            }

            @Override
            public void onFailed(McsGetDyncPasswdRsp response) {
                ProgressUtil.getInstance().dismissProgress();
                mHandler.obtainMessage(VERIFY_CODE_FAILED, response).sendToTarget();
            }
        });
    }

    private boolean verifyPhoneNum() {
        // Only the length is checked; the characters themselves are not inspected here.
        int length = mEditView.getText().toString().length();
        return length == PHONE_LIMIT;
    }

    public void getFocus() {
        // Before onCreateView runs, mEditView is null and nothing is posted.
        if (mEditView != null)
            mHandler.sendEmptyMessageDelayed(CODE_SHOW_SOFTWARE, 500);
    }
}
