/*
 * Keeps one UserInfo for the whole SDK, created on first use and filled by its getCache call.
 * Every method here goes through getUserInfo, so any of them can be called first.
 */
package com.chinamobile.mcloud.sdk.base.manager;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsThirdLoginRsp;

/**
 * @Classname CloudSdkAccountManager
 */
public class CloudSdkAccountManager {

    private static UserInfo userInfo;

    /**
     * Clears both the in-memory user data and its cache on the shared instance.
     */
    public static void clearUserInfo() {
        getUserInfo().clearUserInfo();
        getUserInfo().clearCache();
    }

    public static UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = new UserInfo();
            userInfo.getCache();
        }
        return userInfo;
    }

    public static void saveUserInfo(McsThirdLoginRsp body) {
        getUserInfo().saveData(body);
    }
}
