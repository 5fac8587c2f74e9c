package com.obnolio.xiaoxuntong.manager;

import android.content.Context;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.util.SignUtil;

import java.util.TreeMap;

/**
 * Posts a request that names the signed-in user (xxtId, userId, time), signed with the app key.
 */
public class SignedRequestManager {

    private static SignedRequestManager instance;

    private final Context context;

    private SignedRequestManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SignedRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new SignedRequestManager(context);
        }
        return instance;
    }

    public void postSignedRequest(String url, AckHttpCallback callback) {
        UserInfo2 user = UserInfoManager.getInstance().getUserInfo();
        TreeMap<String, String> params = new TreeMap<>();
        params.put("xxtId", user.getXxtId() == null ? "" : user.getXxtId());
        params.put("userId", String.valueOf(user.getUserId()));
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("sign", SignUtil.sign(params, ServerConfig.appSignKey));
        HttpController.INSTANCE.doPost(url, params, AckBase.class, callback);
    }
}
