package com.obnolio.xiaoxuntong.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.microschool.protocol.TokenActiveProtocol;
import com.obnolio.microschool.protocol.UserActiveProtocol;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.callback.LoginVerifyCodeCallback;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * The login steps: the HTTP ones against the login server (ticket and identities, SMS code,
 * code check, access token, identity update) report to a LoginVerifyCodeCallback with the event
 * the login screens handle (8 ticket, 2 code sent, 4 code checked, 32 token login); the socket
 * ones send UserActive (4609) or TokenActive (4731) through the message service. The access token
 * a login answer carries is kept for the remember-me login and a calling app (getXxtToken).
 */
public class LoginManager {

    private static LoginManager instance;

    private boolean rememberMe;

    private String xxtToken;

    private String uuid;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    public String getXxtToken() {
        return xxtToken;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    private static byte role() {
        return (byte) (Engine.getInstance().isTeacher() ? 1 : 2);
    }

    /** Activates the account over the socket with {phone, password}: UserActive 4609. */
    public void login(String[] params) {
        UserActiveProtocol protocol = new UserActiveProtocol();
        protocol.command = 4609;
        protocol.phoneNumber = params[0];
        protocol.password = params[1];
        protocol.version = MSApplication.getInstance().getVersionCode();
        protocol.role = role();
        UserInfoManager.getInstance().getUserInfo().setPhoneNumber(params[0]);
        // the 4610 reply carries no password: login() sends this one with UserLogin 4353
        UserInfoManager.getInstance().getUserInfo().setPassword(params[1]);
        Engine.getInstance().sendMessage(new ServiceRequest(1, 0L, protocol.clientPack()));
    }

    /** Activates the account over the socket with the access token: TokenActive 4731. */
    public void activateToken(String token) {
        TokenActiveProtocol protocol = new TokenActiveProtocol();
        protocol.command = 4731;
        protocol.token = token;
        protocol.uuid = uuid;
        protocol.phoneNumber = "";
        protocol.password = "";
        protocol.version = MSApplication.getInstance().getVersionCode();
        protocol.role = role();
        Engine.getInstance().sendMessage(new ServiceRequest(1, 0L, protocol.clientPack()));
    }

    /** Checks the user's name and password: the ticket, whether a code is needed, and the identities. */
    public void checkYunnanLogin2(String userName, String password, LoginVerifyCodeCallback callback) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("userName", userName);
        params.put("password", password);
        params.put("role", String.valueOf(role()));
        post("login.do", params, 8, callback);
    }

    /** The identities of an account (switching accounts): answered like checkYunnanLogin2. */
    public void fetchAccounts(String userName, String password, LoginVerifyCodeCallback callback) {
        checkYunnanLogin2(userName, password, callback);
    }

    /** Asks the login server to send an SMS verification code for the ticket. */
    public void loginWithPassword(String userName, String ticket, LoginVerifyCodeCallback callback) {
        requestVerifyCode(userName, ticket, callback);
    }

    public void requestVerifyCode(String userName, String ticket, LoginVerifyCodeCallback callback) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("userName", userName);
        params.put("ticket", ticket == null ? "" : ticket);
        post("sendCode.do", params, 2, callback);
    }

    public void checkVerifyCode(String ticket, String code, LoginVerifyCodeCallback callback) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("ticket", ticket == null ? "" : ticket);
        params.put("code", code);
        post("checkCode.do", params, 4, callback);
    }

    /** Logs in with an access token: the ticket and identities, as event 32. */
    public void autoLogin(String token, LoginVerifyCodeCallback callback) {
        xxtToken = token;
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("role", String.valueOf(role()));
        post("tokenLogin.do", params, 32, callback);
    }

    public TreeMap<String, String> buildUpdateInfoParams(String ticket, String mobile, String schoolName,
                                                         String ecCode, String name, String xxtUserId) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("ticket", ticket == null ? "" : ticket);
        params.put("mobile", mobile == null ? "" : mobile);
        params.put("schoolname", schoolName == null ? "" : schoolName);
        params.put("eccode", ecCode == null ? "" : ecCode);
        params.put("name", name == null ? "" : name);
        params.put("xxt_userid", xxtUserId == null ? "" : xxtUserId);
        return params;
    }

    /** Gets an access token for one-tap login: what 1 with {token, passid}, or what 0. */
    public void fetchAccessToken(final Handler handler) {
        String url = Engine.getInstance().isTeacher() ? ServerConfig.TEACHER_ACCESS_TOKEN_URL : ServerConfig.PARENT_ACCESS_TOKEN_URL;
        HttpController.INSTANCE.doPost(url, new TreeMap<String, String>(), new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse result, String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("token", object.getString("token"));
                    map.put("passid", object.optString("passid"));
                    handler.sendMessage(Message.obtain(handler, 1, map));
                } catch (Exception e) {
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onException(Throwable error) {
                handler.sendEmptyMessage(0);
            }
        });
    }

    public void register() {
        openPage(ServerConfig.BASE_URL + "register.do");
    }

    public void forgotPassword() {
        openPage(ServerConfig.BASE_URL + "findPassword.do");
    }

    /** Forgets the kick-out marks of the current user, so the next kick-out shows its dialog again. */
    public void clearKickDialogFlags() {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        SharedPreferences spf = MSApplication.getInstance().getSharedPreferences("login_Preferences", Context.MODE_PRIVATE);
        spf.edit().remove(userId + "_kick_out").remove(userId + "show_kick_dialog").apply();
    }

    private void openPage(String url) {
        Context context = Engine.getInstance().getActivity();
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void post(String name, TreeMap<String, String> params, final int event, final LoginVerifyCodeCallback callback) {
        HttpController.INSTANCE.doPost(ServerConfig.BASE_URL + name, params, LoginVerifyCodeInfo.class, new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse result, String json) {
                if (result != null && ((LoginVerifyCodeInfo) result).token != null) {
                    xxtToken = ((LoginVerifyCodeInfo) result).token;
                }
                callback.onVerifyCodeResult(result == null ? 0 : 1, event, (LoginVerifyCodeInfo) result);
            }

            @Override
            public void onException(Throwable error) {
                AppLog.error("LoginManager", name + " failed: " + error);
                callback.onVerifyCodeResult(0, event, null);
            }
        });
    }
}
