package com.cmcc.sso.sdk.auth;

import org.json.JSONObject;

/** Result of a sign-in SDK request ("resultCode" 102000 = success). */
public interface ResultCallback {

    void onResult(JSONObject result);
}
