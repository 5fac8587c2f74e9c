package com.obnolio.xiaoxuntong.contact;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.manager.SignedRequestManager;
import com.obnolio.xiaoxuntong.util.AppLog;

import org.json.JSONObject;

/**
 * The signed-in account: its user (UserInfoManager's) and the account details fetched from the
 * server after login.
 */
public class AccountManager {

    private static AccountManager instance;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public UserInfo2 getUserInfo() {
        return UserInfoManager.getInstance().getUserInfo();
    }

    public UserInfo2 getCurrentUser() {
        return getUserInfo();
    }

    /** Fetches the account's name from the server and keeps it on the user. */
    public void fetchAccountInfo() {
        SignedRequestManager.getInstance(MSApplication.getInstance()).postSignedRequest(ServerConfig.findUserUrl, new AckHttpCallback() {
            @Override
            public void onSuccess(AckBase result, String json) {
                try {
                    JSONObject data = new JSONObject(json).optJSONObject("data");
                    String userName = data == null ? null : data.optString("userName", null);
                    if (userName != null && !userName.isEmpty()) {
                        getUserInfo().setUserName(userName);
                    }
                } catch (Exception e) {
                    AppLog.error("AccountManager", "fetchAccountInfo " + e);
                }
            }

            @Override
            public void onException(Throwable error) {
                AppLog.error("AccountManager", "fetchAccountInfo " + error);
            }
        });
    }
}
