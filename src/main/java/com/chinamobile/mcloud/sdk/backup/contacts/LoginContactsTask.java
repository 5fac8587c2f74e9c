package com.chinamobile.mcloud.sdk.backup.contacts;

import android.content.Context;

import com.chinamobile.icloud.im.sync.model.Auth;
import com.chinamobile.icloud.im.sync.platform.ContactManager;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ContactUtil;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import org.json.JSONObject;

/**
 * Exchanges the cloud account's token for a contacts-sync session and keeps it (with its user
 * id and lifetime) where ContactUtil reads it.
 */
public class LoginContactsTask {
    private static final String TAG = "LoginContactsTask";
    private final Context context;
    private final Runnable callback;

    public LoginContactsTask(Context context) {
        this(context, null);
    }

    /** The call-back, when given, runs once a session has been kept. */
    public LoginContactsTask(Context context, Runnable callback) {
        this.context = context;
        this.callback = callback;
    }

    public void thirdLogin() {
        ContactManager.init(context);
        Auth auth = new Auth();
        auth.setChannelId("mcontact_sdk_huawei");
        try {
            JSONObject reply = ContactManager.getInstance().authTokenLogin(auth,
                    CloudSdkAccountManager.getUserInfo().getToken(), ContactUtil.getLoginType(context));
            JSONObject result = reply.optJSONObject("result");
            if (result == null) {
                Logger.e(TAG, "login refused: " + reply);
                return;
            }
            ContactUtil.saveMcloudAccountToken(context, result.getString("session"), result.optString("expires_in", "0"));
            ContactUtil.saveMcloudContactUserId(context, result.optString("user_id"));
            if (callback != null) {
                callback.run();
            }
        } catch (Exception e) {
            Logger.e(TAG, "login failed", e);
        }
    }
}
