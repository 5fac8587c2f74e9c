/*
 * Receives the outcome of a login verification-code request: a result type, an error code and the
 * code details.
 */
package com.obnolio.xiaoxuntong.callback;

import com.obnolio.xiaoxuntong.login.LoginVerifyCodeInfo;

public interface LoginVerifyCodeCallback {
    public void onVerifyCodeResult(int resultType, int errorCode, LoginVerifyCodeInfo codeInfo);
}
