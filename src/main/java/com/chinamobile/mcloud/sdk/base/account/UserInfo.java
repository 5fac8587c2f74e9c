package com.chinamobile.mcloud.sdk.base.account;

import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsThirdLoginRsp;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;

/**
 * The logged-in cloud user: filled from the thirdlogin reply and cached in SharedPreferences.
 */
public class UserInfo implements java.io.Serializable {
    private static final String KEY_CACHE = "cloud_sdk_user_info";

    private String account;
    private String token;
    private String userid;
    private String areaCode;
    private String provCode;

    public String getAccount() { return account; }
    public String getToken() { return token; }
    public String getUserid() { return userid; }
    public String getAreaCode() { return areaCode; }
    public String getProvCode() { return provCode; }

    /** A renewed token, kept in the cache too. */
    public void setToken(String token) {
        this.token = token;
        SharePreferencesUtil.putObject(KEY_CACHE, this);
    }

    public void saveData(McsThirdLoginRsp rsp) {
        account = rsp.account;
        token = rsp.token;
        userid = rsp.userid;
        areaCode = rsp.areaCode;
        provCode = rsp.provCode;
        SharePreferencesUtil.putObject(KEY_CACHE, this);
    }

    public void getCache() {
        UserInfo cached = SharePreferencesUtil.getObject(KEY_CACHE, UserInfo.class);
        if (cached != null && !TextUtils.isEmpty(cached.token)) {
            account = cached.account;
            token = cached.token;
            userid = cached.userid;
            areaCode = cached.areaCode;
            provCode = cached.provCode;
        }
    }

    public void clearUserInfo() {
        account = null;
        token = null;
        userid = null;
        areaCode = null;
        provCode = null;
    }

    public void clearCache() {
        SharePreferencesUtil.remove(KEY_CACHE);
    }
}
