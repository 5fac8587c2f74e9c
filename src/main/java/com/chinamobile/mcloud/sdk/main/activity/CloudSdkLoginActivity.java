/*
 * Login screen that reads an account and password, which are pre-filled from stored preferences.
 * It sends them with fixed client parameters and a list of cloud modules to the SDK login. A
 * successful SDK callback opens the card screen through its route, and a failure shows a toast and
 * re-enables the login button. handleMessage separately routes register and login result messages,
 * identified by the four what codes, to helper methods. Only the LOGIN_SUCCESS message path saves
 * user info and refreshes server URLs; the SDK callback path does neither.
 */
package com.chinamobile.mcloud.sdk.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.community.manager.CloudSdkLoginManager;
import com.chinamobile.mcloud.community.manager.McsCloudSDK;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.register.McsRegisterRsp;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsCloudModuleType;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;
import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsThirdLoginRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.CrashReportUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.main.R;

@Route(path = "/main/cloudSdk/CloudSdkLoginActivity")
public class CloudSdkLoginActivity extends CloudSdkBaseActivity {
    private final String LOG_TAG = this.getClass().getSimpleName();

    private String mUsername; // 用户账号
    private String mPassword; // 用户密码

    private EditText mEdtUserName;
    private EditText mEdtPassWord;

    /**
     * Values of Message.what dispatched in handleMessage; each helper is reached only through
     * these codes.
     */
    private final int REGISTER_SUCCESS = 1;
    private final int REGISTER_FAILED = 2;
    private final int LOGIN_SUCCESS = 3;
    private final int LOGIN_FAILED = 4;
    TextView mTvLogin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk_login);
        SystemUtil.translucentStatusBar(this);
        mEdtUserName = findViewById(R.id.edt_username);
        mEdtPassWord = findViewById(R.id.edt_password);
        mTvLogin = findViewById(R.id.tv_btn_login);
        // A click goes straight to login3, which validates input before calling the SDK.
        mTvLogin.setOnClickListener((view) -> {
            login3();
        });
        // An empty default means the fields start blank when nothing has been stored under these
        // keys.
        String username = SharePreferencesUtil.getString("username", "");
        String password = SharePreferencesUtil.getString("password", "");
        mEdtUserName.setText(username);
        mEdtPassWord.setText(password);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case REGISTER_SUCCESS:
                // The instanceof check silently drops a success message whose obj is null or of
                // another type, so no helper runs for it.
                if (msg.obj instanceof McsRegisterRsp) {
                    McsRegisterRsp registerRsp = (McsRegisterRsp) msg.obj;
                    doRegisterSuccess(registerRsp);
                }
                break;
            case REGISTER_FAILED:
                doRegisterFailed();
                break;
            case LOGIN_SUCCESS:
                if (msg.obj instanceof McsThirdLoginRsp) {
                    McsThirdLoginRsp thirdLoginRsp = (McsThirdLoginRsp) msg.obj;
                    doLoginSuccess(thirdLoginRsp);
                }
                break;
            case LOGIN_FAILED:
                doLoginFailed();
                break;
            default:
                break;
        }
    }

    private void doRegisterSuccess(McsRegisterRsp registerRsp) {
        mTvLogin.setEnabled(true);
        ActivityUtil.startActivity("/common/cloudSdk/CardActivity");
    }

    private void doRegisterFailed() {
        Toast.makeText(getContext(), "登录失败", Toast.LENGTH_SHORT).show();
        mTvLogin.setEnabled(true);
    }

    private void login3() {
        // This toast appears before validation, so empty input shows it together with the prompt
        // below.
        Toast.makeText(this, "正在登录", Toast.LENGTH_LONG).show();
        mUsername = mEdtUserName.getText().toString();
        mPassword = mEdtPassWord.getText().toString();
        // TextUtils.isEmpty treats both null and "" as empty, and either one stops the login
        // before any request.
        if (TextUtils.isEmpty(mUsername)) {
            Toast.makeText(this, "请输入用户账号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(mPassword)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        McsLoginInfo loginInfo;
        loginInfo = new McsLoginInfo();
        // The typed account goes into passid and the typed password into ssoToken.
        loginInfo.passid = mUsername;
        loginInfo.ssoToken = mPassword;
        // Fixed client identification values sent with every login regardless of input.
        loginInfo.versionCode = "560";
        loginInfo.clientType = "414";
        loginInfo.pintype = 9;
        loginInfo.cpid = "55";
        loginInfo.channel = "10214502";
        loginInfo.ssoKey = "YOUR_SSO_KEY";
        // Requests the individual modules plus ALL in one array passed with the login info.
        McsCloudModuleType[] mcsCloudModuleTypes = new McsCloudModuleType[]{McsCloudModuleType.FAMILY,
                McsCloudModuleType.FILE, McsCloudModuleType.MEMBER, McsCloudModuleType.SHARE_GROUP,
                McsCloudModuleType.ALL};
        loginInfo.cloudModuleTypes = mcsCloudModuleTypes;
        McsCloudSDK.getInstance().login(loginInfo, new CloudSdkLoginManager.CloudSdkLoginCallback() {
            @Override
            public void onLoginSuccess() {
                // The callback may arrive off the main thread, so button and navigation changes
                // are posted to the UI thread.
                runOnUiThread(() -> {
                    mTvLogin.setEnabled(true);
                    ActivityUtil.startActivity("/common/cloudSdk/CardActivity");
                });

            }

            @Override
            public void onLoginFailed(int errorCode, String msg) {
                runOnUiThread(() -> {
                    doLoginFailed();
                });

            }

            // Invalid-login and login-in-progress notifications are accepted but do nothing here.
            @Override
            public void onLoginInvalid() {

            }

            @Override
            public void onLogin() {

            }
        });
    }

    private void doLoginSuccess(McsThirdLoginRsp thirdLoginRsp) {
        Logger.i(LOG_TAG, "登录成功");
        // User info is saved before the URLs are refreshed, and the refresh only runs when the
        // reply carries serverinfo.
        CloudSdkAccountManager.saveUserInfo(thirdLoginRsp);
        // 根据服务器信息，动态刷新URL
        if (thirdLoginRsp.serverinfo != null) {
            // An empty or null URL from the server keeps the current value; for example, an
            // isboUrl of "" leaves DSDP_ISBO_SERVER unchanged.
            CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER = TextUtils.isEmpty(thirdLoginRsp.serverinfo.isboUrl) ? CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER : thirdLoginRsp.serverinfo.isboUrl;
            CloudSdkBaseUrlConfig.VSBO_SERVERL = TextUtils.isEmpty(thirdLoginRsp.serverinfo.chargeUrl) ? CloudSdkBaseUrlConfig.VSBO_SERVERL : thirdLoginRsp.serverinfo.chargeUrl;
        }
        // Tags crash reports with the account typed into the form, which login3 stored in
        // mUsername.
        CrashReportUtil.setUserId(mUsername);
    }

    private void doLoginFailed() {
        Toast.makeText(getContext(), "登录失败", Toast.LENGTH_SHORT).show();
        mTvLogin.setEnabled(true);
    }

}
