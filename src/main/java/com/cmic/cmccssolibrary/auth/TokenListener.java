package com.cmic.cmccssolibrary.auth;

import org.json.JSONObject;

/** Result of a quick-login call. */
public interface TokenListener {

    void onGetTokenComplete(JSONObject result);
}
