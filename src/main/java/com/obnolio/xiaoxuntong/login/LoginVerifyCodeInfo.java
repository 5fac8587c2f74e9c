package com.obnolio.xiaoxuntong.login;

import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.xiaoxuntong.contact.XXTUserInfo;

import java.util.ArrayList;

/**
 * The login server's answer to the HTTP login steps (ticket, verification code, identities,
 * updateInfo.do): error_code "0" on success.
 */
public class LoginVerifyCodeInfo extends MSBaseResponse {
    public String error_code;
    public String error_msg;
    /** "1": a verification code is needed before the identities are given */
    public String isCode;
    public String ticket;
    public String uuid;
    /** the access token a login answer carries: the remember-me login and a calling app's login read it */
    public String token;
    public String sid;
    public String xxt_userid;
    public int isK12User;
    public ArrayList<XXTUserInfo> listXXTUsers = new ArrayList<>();
}
