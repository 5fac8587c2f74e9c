package com.chinamobile.mcloud.sdk.base.manager;

import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Renews the login token when the app moves between foreground and background: XML
 * refreshToken{account, token} to the AAS service; a reply with resultCode 0 carries the new token.
 */
public class CloudSdkTokenManager {
    private static final CloudSdkTokenManager INSTANCE = new CloudSdkTokenManager();

    public static CloudSdkTokenManager getInstance() {
        return INSTANCE;
    }

    public void refreshToken(String token) {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userInfo.getAccount())) return;
        RefreshTokenReq req = new RefreshTokenReq();
        req.account = userInfo.getAccount();
        req.token = token;
        CloudSdkBaseNetWork.getInstance().requestXml("", CloudSdkBaseUrlConfig.BASE_URL_AAS + "tellin/refreshToken.do",
                XmlUtil.Object2XmlString(req), NetworkUtil.constructXMLHeaderWithID(req.account, token), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.e("CloudSdkTokenManager", "refresh failed: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        RefreshTokenRsp rsp = XmlUtil.xml2Object(response.body().string(), RefreshTokenRsp.class);
                        if (rsp != null && rsp.resultCode == 0 && !TextUtils.isEmpty(rsp.token)
                                && token.equals(userInfo.getToken())) {
                            userInfo.setToken(rsp.token);
                        }
                    }
                });
    }

    public static class RefreshTokenReq {
        public String account;
        public String token;
    }

    public static class RefreshTokenRsp {
        public long resultCode;
        public String token;
    }
}
