/*
 * Drives login to the cloud service through two flows and keeps the related account state, plus
 * verification-code requests, logout and cache clearing. login(McsLoginInfo, ...) uses the pin
 * type and credentials from a caller-supplied McsLoginInfo and asks the server to create the
 * account automatically. login(String, String, ...) uses a phone number and a verification code
 * with pin type "8", and takes the rest of its parameters from an McsLoginInfo stored earlier.
 * Both flows reset stored account state, post an XML request, and decrypt the reply when it is not
 * plain XML. On result code 0 they save the user info and server URLs, report success through
 * mCallback, and then send a register request. The singleton holds one mCallback, so each login
 * call replaces the callback of any login still pending.
 */
package com.chinamobile.mcloud.community.manager;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.register.McsRegisterReq;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;
import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsGetDyncPasswdReq;
import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsGetDyncPasswdRsp;
import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsThirdLoginReq;
import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsThirdLoginRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkLifeCycleManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.Base64Util;
import com.chinamobile.mcloud.sdk.base.util.CipherUtil;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

/**
    登录管理器
 * */
public class CloudSdkLoginManager {

    /**
     * Local failure codes passed to onLoginFailed. Server-side failures pass the server's
     * resultCode through the same parameter instead.
     */
    private static final int CODE_USERNAME_EMPTY = 1;
    private static final int CODE_PASSWORD_EMPTY = 2;
    private static final int CODE_INTERNET_FAILED = 3;
    private static final int CODE_RESPONSE_ERROR = 4;
    private static final int CODE_PARSE_FAILED = 5;
    private static final int CODE_REGISTER_FAILED = 6;
    private static final int CODE_LOGIN_INFO_FAILED = 7;

    /**
     * Callback of the most recent login call. Each login overwrites it, and the network callbacks
     * read it when they finish.
     */
    private CloudSdkLoginCallback    mCallback;
    private static CloudSdkLoginManager instance;
    private CloudSdkLoginManager(){}
    /**
     * Removes the flags set for result codes 9430 and 200050432, so a new attempt does not inherit
     * the previous failure's flags. Both doLogin methods call it only after their input checks
     * pass.
     */
    private void clearLoginError(){
        SharePreferencesUtil.remove("cloud_sdk_login_unregister");
        SharePreferencesUtil.remove("cloud_sdk_service_closed");
    }

    /**
     * Resets the stored account and restores both server base URLs to their defaults, because
     * saveLoginInfo(McsThirdLoginRsp) may have replaced them with the URLs of the previous user.
     */
    private void clearLoginInfo(){
        CloudSdkAccountManager.clearUserInfo();
        CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER = "https://ose1.caiyun.feixin.10086.cn:8542";
        CloudSdkBaseUrlConfig.VSBO_SERVERL = "https://cmmedia.caiyun.feixin.10086.cn:443";
    }

    /**
     * Builds the decryption key for an encrypted reply and decrypts it. For pin type "9" the key
     * material is uppercase secInfo plus clientkey; otherwise it is the uppercase MD5 of dycpwd
     * plus clientkey. That string is hashed with MD5 again and uppercased. For example, with
     * dycpwd "1234" and clientkey "k" the key is upper(MD5(upper(MD5("1234")) + "k")).
     */
    private String decodeThirdLoginXml(String content, McsThirdLoginReq aReq){
        String password = aReq.dycpwd;
        String secInfo = aReq.secInfo;
        String clientkey = aReq.clientkey_decrypt;
        if(aReq.pinType.equals("9")){//Id登录
            password = secInfo.toUpperCase() + clientkey;
        }else{
            password = SystemUtil.stringToMD5(password).toUpperCase() + clientkey;//key转大写
        }
        password = SystemUtil.stringToMD5(password).toUpperCase();
        return CipherUtil.decrypt(password,content);
    }

    /**
     * Flow driven by McsLoginInfo: passid is required only for pin type 9, while ssoToken is
     * always required. Before sending, it stores channel, a Base64 copy of sdk_channel and the
     * version code.
     */
    private void doLogin(McsLoginInfo loginInfo){
        String username = loginInfo.passid;
        String verCode = loginInfo.ssoToken;
        if(loginInfo.pintype == 9 && TextUtils.isEmpty(username)){
            doLoginFailed(CODE_USERNAME_EMPTY,"登录账号不能为空");//账号为空
            return;
        }
        if(TextUtils.isEmpty(verCode)){
            doLoginFailed(CODE_PASSWORD_EMPTY,"登录密码不能为空");//密码为空
            return;
        }
        clearLoginError();
        // These values are written before the request, so getChannel returns this login's channel
        // even when the login then fails.
        SharePreferencesUtil.putString("channel",loginInfo.channel);
        SharePreferencesUtil.putString("sdk_channel", Base64Util.encodeToString(loginInfo.sdk_channel));
        SharePreferencesUtil.putString("mcs_VersionCode",loginInfo.versionCode);

        McsThirdLoginReq aReq = new McsThirdLoginReq();
        aReq.msisdn = username;
        aReq.dycpwd = verCode; //验证码和密码
        // secInfo is a digest of the password or code. For pin type 9 it is also the key material
        // used by decodeThirdLoginXml.
        aReq.secInfo = SystemUtil.computeDigest(aReq.dycpwd);
        aReq.version = loginInfo.versionCode;
        aReq.clientType = loginInfo.clientType;
        aReq.cpid = loginInfo.cpid;
        aReq.pinType = String.valueOf(loginInfo.pintype);
        aReq.loginMode = "0";
        aReq.ifOpenAccount = "0"; //重点  0云自动注册  1为手动注册
        aReq.clientkey_decrypt = loginInfo.ssoKey;
        // onLogin fires only after validation passes, just before the request is sent.
        if(mCallback != null){
            mCallback.onLogin();
        }

        Logger.e("===登录===","请求登录...");
        String userToken = "";
        CloudSdkBaseNetWork.getInstance().requestXml(userToken, "https://aas.caiyun.feixin.10086.cn:443/tellin/thirdlogin.do", XmlUtil.Object2XmlString(aReq), null, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                Logger.e("===登录===","请求登录失败...");
                doLoginFailed(CODE_INTERNET_FAILED,"通信失败");//通信失败
            }
            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                Logger.e("===登录===","请求登录成功...");
                ResponseBody body = response.body();
                if(body == null){
                    Logger.e("===登录===","请求登录body == null");
                    doLoginFailed(CODE_RESPONSE_ERROR,"返回数据错误");//返回数据为空
                    return;
                }
                // The body can be read only once, so the raw text is kept in result for the
                // fallback parse below.
                String result = body.string();
                // 非明文 XML 时先解密
                String xml = result;
                // A plain reply starts with "<root>"; any other reply, including null, is treated
                // as ciphertext and decrypted first.
                if(result == null || !result.startsWith("<root>")){
                    xml = decodeThirdLoginXml(result,aReq);
                }
                McsThirdLoginRsp thirdLogin = XmlUtil.xml2Object(xml,McsThirdLoginRsp.class);
                // If the decrypted text does not parse, the raw body is tried instead. This covers
                // a plain reply that does not begin with the exact "<root>" tag.
                if(thirdLogin == null){
                    thirdLogin = XmlUtil.xml2Object(result,McsThirdLoginRsp.class);
                }
                if(thirdLogin == null){
                    doLoginFailed(CODE_PARSE_FAILED,"登录返回数据解析失败");//解析失败
                    return;
                }
                // The user info is saved before onLoginSuccess so the callback already sees the
                // new account. register runs afterwards using that saved account and token.
                if(thirdLogin.resultCode == 0){  //登录成功
                    Logger.e("===登录===","存储登录数据");
                    saveLoginInfo(thirdLogin);
                    doLoginSuccess();
                    register();  //注册
                }else{
                    // Result codes 9430 and 200050432 set persistent flags that the next login
                    // clears. The server's code and desc are passed on, and a null desc becomes ""
                    // in doLoginFailed.
                    if (thirdLogin.resultCode == 9430) {
                        SharePreferencesUtil.putBoolean("cloud_sdk_login_unregister",true);
                    }  //1、未注册
                    if(thirdLogin.resultCode == 200050432){
                        SharePreferencesUtil.putBoolean("cloud_sdk_service_closed",true);
                    }  //2、服务未开通
                    doLoginFailed((int) thirdLogin.resultCode,thirdLogin.desc);
                }
            }
        });
    }

    /**
     * Verification-code flow, using pin type "8" with manual account creation. It needs an
     * McsLoginInfo stored earlier by login(McsLoginInfo, ...) or saveLoginInfo(McsLoginInfo);
     * without one it fails with code 7. Unlike the other flow, it does not write the channel
     * preferences.
     */
    private void doLogin(String user, String verifyCode){
        if(TextUtils.isEmpty(user)){
            doLoginFailed(CODE_USERNAME_EMPTY,"登录账号不能为空");//账号为空
            return;
        }
        if(TextUtils.isEmpty(verifyCode)){
            doLoginFailed(CODE_PASSWORD_EMPTY,"验证码不能为空");//验证码为空
            return;
        }
        McsLoginInfo loginInfo = getLoginInfo();
        if(loginInfo == null){
            doLoginFailed(CODE_LOGIN_INFO_FAILED,"登录参数信息不完整");//登录参数缺失
            return;
        }
        clearLoginError();
        McsThirdLoginReq aReq = new McsThirdLoginReq();
        aReq.msisdn = user;
        aReq.dycpwd = verifyCode; //验证码和密码
        aReq.secInfo = SystemUtil.computeDigest(aReq.dycpwd);
        aReq.version = loginInfo.versionCode;
        aReq.clientType = loginInfo.clientType;
        aReq.cpid = loginInfo.cpid;
        aReq.pinType = "8";
        aReq.loginMode = "0";
        aReq.ifOpenAccount = "1"; //重点  0云自动注册  1为手动注册
        aReq.clientkey_decrypt = loginInfo.ssoKey;

        if(mCallback!=null){
            mCallback.onLogin();
        }
        String userToken = "";
        CloudSdkBaseNetWork.getInstance().requestXml(userToken, "https://aas.caiyun.feixin.10086.cn:443/tellin/thirdlogin.do", XmlUtil.Object2XmlString(aReq), null, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                doLoginFailed(CODE_INTERNET_FAILED,"通信失败");//通信失败
            }
            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                ResponseBody body = response.body();
                if(body == null){
                    doLoginFailed(CODE_RESPONSE_ERROR,"返回数据错误");//返回数据为空
                    return;
                }
                String result = body.string();
                // 非明文 XML 时先解密
                String xml = result;
                // Same plain-or-encrypted check as the other flow: only a reply starting with
                // "<root>" skips decryption.
                if(!result.startsWith("<root>")){
                    xml = decodeThirdLoginXml(result,aReq);
                }
                McsThirdLoginRsp thirdLogin = XmlUtil.xml2Object(xml,McsThirdLoginRsp.class);
                if(thirdLogin == null){
                    thirdLogin = XmlUtil.xml2Object(result,McsThirdLoginRsp.class);
                }
                if(thirdLogin == null){
                    doLoginFailed(CODE_PARSE_FAILED,"登录返回数据解析失败");//解析失败
                    return;
                }
                if(thirdLogin.resultCode == 0){  //登录成功
                    saveLoginInfo(thirdLogin);
                    doLoginSuccess();
                    register();  //注册
                }else{
                    if (thirdLogin.resultCode == 9430) {
                        SharePreferencesUtil.putBoolean("cloud_sdk_login_unregister",true);
                    }  //1、未注册
                    if(thirdLogin.resultCode == 200050432){
                        SharePreferencesUtil.putBoolean("cloud_sdk_service_closed",true);
                    }  //2、服务未开通
                    doLoginFailed((int) thirdLogin.resultCode,thirdLogin.desc);
                }
            }
        });
    }

    /**
     * A null message becomes "", so onLoginFailed never receives null. Without a callback the
     * failure is dropped.
     */
    private void doLoginFailed(int code, String message){
        if(mCallback!=null){
            mCallback.onLoginFailed(code,message==null?"":message);
        }
    }

    private void doLoginSuccess(){
        if(mCallback!=null){
            mCallback.onLoginSuccess();
        }
    }

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each creating an instance.
     */
    public static CloudSdkLoginManager getInstance(){
        if(instance == null){
            synchronized (CloudSdkLoginManager.class){
                if(instance == null){
                    instance = new CloudSdkLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends a JSON register request carrying the saved account, account type "1" and the token,
     * with headers built from the same account and token. The response body is only closed and a
     * failure is only printed, so the login result already reported is unaffected.
     */
    private void register(){
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        CommonAccountInfo info = new CommonAccountInfo();
        info.account = userInfo.getAccount();
        info.accountType = "1";
        McsRegisterReq req  = new McsRegisterReq();
        req.commonAccountInfo = info;
        req.token = userInfo.getToken();
        Map<String, String> reqHeader = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        String url = "https://photo.caiyun.feixin.10086.cn/andAlbum/openApi/register";
        String reqJson = JsonUtil.object2JsonString(req);
        CloudSdkBaseNetWork.getInstance().requestJson("", url, reqJson, reqHeader, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response){
                ResponseBody body = response.body();
                if (body != null) {
                    body.close();
                }
            }
        });

    }

    /**
     * Replaces both base URLs with the ones the server returned, falling back per field to the
     * default when a value is empty. Without serverinfo the URLs keep the defaults set by
     * clearLoginInfo.
     */
    private void saveLoginInfo(McsThirdLoginRsp rsp){
        CloudSdkAccountManager.saveUserInfo(rsp);
        if(rsp.serverinfo != null){
            CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER = TextUtils.isEmpty(rsp.serverinfo.isboUrl)?"https://ose1.caiyun.feixin.10086.cn:8542":rsp.serverinfo.isboUrl;
            CloudSdkBaseUrlConfig.VSBO_SERVERL = TextUtils.isEmpty(rsp.serverinfo.chargeUrl)?"https://cmmedia.caiyun.feixin.10086.cn:443":rsp.serverinfo.chargeUrl;
        }
    }

    /**
     * Does nothing when no global context is available. Otherwise it clears the transfer cache and
     * Glide's memory cache on the calling thread.
     */
    public void clearCache(){
        Context mContext = CloudSdkApplication.getInstance().getGlobalContext();
        if (mContext != null){
            TransferUtil.clearTransferCache(mContext);
            Glide.get(mContext).clearMemory();
            // Glide clears its disk cache only off the main thread.
            TransferUtil.mExecutor.execute(() -> Glide.get(mContext).clearDiskCache());
        }
    }

    /**
     * Returns the channel stored by doLogin(McsLoginInfo), with "000" as the default.
     */
    public String getChannel(){
        return SharePreferencesUtil.getString("channel", "000");
    }

    /**
     * Reads the McsLoginInfo written by saveLoginInfo(McsLoginInfo); moveLoginInfo removes it.
     */
    public McsLoginInfo getLoginInfo() {
        return SharePreferencesUtil.getObject("key_save_sdk_login_info", McsLoginInfo.class);
    }

    /**
     * Order matters here: reset the previous account and URLs, store this info so a later
     * verification-code login can reuse it, set the callback, then send the request.
     */
    public void login(McsLoginInfo loginInfo, CloudSdkLoginCallback callback) {
        clearLoginInfo();
        saveLoginInfo(loginInfo);
        mCallback = callback;
        doLogin(loginInfo);
    }

    /**
     * Stores nothing itself; the login depends on an McsLoginInfo saved earlier.
     */
    public void login(String username, String verifyCode, CloudSdkLoginCallback callback){
        clearLoginInfo();
        mCallback = callback;
        doLogin(username,verifyCode);
    }

    /**
     * Empties both channel values, clears the user info, signs out modules, closes the SDK
     * activities and removes the stored login info. After this, a verification-code login fails
     * with code 7 until login info is saved again.
     */
    public void loginOut() {
        SharePreferencesUtil.putString("channel","");
        SharePreferencesUtil.putString("sdk_channel","");
        CloudSdkAccountManager.getUserInfo().clearCache();
        CloudSdkAccountManager.getUserInfo().clearUserInfo();
        CloudSdkApplication.getInstance().signOutModule();
        CloudSdkLifeCycleManager.getInstance().clearAllSdkActivity();
        moveLoginInfo();
    }

    public void moveLoginInfo(){
        SharePreferencesUtil.remove("key_save_sdk_login_info");
    }

    /**
     * Success means a parsed reply whose result is "0". onFailed receives null on a network
     * failure, a missing body or an unparseable body, and receives the parsed reply when its
     * result is anything else. A null callback is allowed.
     */
    public void requestVerifyCode(McsGetDyncPasswdReq req, final CloudSdkVerifyCodeCallback callback) {
        String reqXml = XmlUtil.Object2XmlString(req);
        String userToken = "";
        CloudSdkBaseNetWork.getInstance().requestXml(userToken, "https://aas.caiyun.feixin.10086.cn:443/tellin/getDyncPasswd.do", reqXml, null, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailed(null);
                }
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                ResponseBody body = response.body();
                McsGetDyncPasswdRsp wifiSyncReportRsp = null;
                if (body != null) {
                    wifiSyncReportRsp = XmlUtil.xml2Object(body.string(), McsGetDyncPasswdRsp.class);
                }
                if (wifiSyncReportRsp != null && "0".equals(wifiSyncReportRsp.result)) {
                    if (callback != null) {
                        callback.onSuccess(wifiSyncReportRsp);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(wifiSyncReportRsp);
                    }
                }
            }
            });
    }

    /**
     * A null info is ignored. Otherwise the channel is also copied to Constant.xhuaweichannedSrc,
     * and the object is stored under the key read by getLoginInfo.
     */
    public void saveLoginInfo(McsLoginInfo info) {
        if(info!=null){
            Constant.xhuaweichannedSrc = info.channel;
            SharePreferencesUtil.putObject("key_save_sdk_login_info",info);
        }
    }

    /**
     * Input validation failures call onLoginFailed without a preceding onLogin. Otherwise onLogin
     * comes first, followed by onLoginSuccess or onLoginFailed.
     */
    public interface CloudSdkLoginCallback{
        void onLoginInvalid();
        void onLoginSuccess();
        void onLoginFailed(int code,String message);
        void onLogin();
    }

    public interface CloudSdkVerifyCodeCallback{
        void onSuccess(McsGetDyncPasswdRsp rsp);
        void onFailed(McsGetDyncPasswdRsp rsp);
    }
}
