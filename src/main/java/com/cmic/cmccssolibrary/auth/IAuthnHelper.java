package com.cmic.cmccssolibrary.auth;

/**
 * The quick-login SDK's interface: the shell AuthnHelper and the core SDK class it loads at run
 * time both implement it.
 */
public interface IAuthnHelper {

    void clearChache();

    void getSimInfo(TokenListener tokenListener);

    int getTimeOut();

    void getTokenImp(String appId, TokenListener tokenListener);

    void getTokenSms(String appid, String phoneNum, TokenListener tokenListener);

    void init(String appId, String appSecret);

    void init(String appId, String appSecret, boolean sandBox);

    void sendSMS(String phoneNum, TokenListener tokenListener);

    void setDebugMode(boolean debugmode);

    void setTimeOut(int timeOut);

    void umcLoginPre(int timeOut, TokenListener tokenListener);
}
