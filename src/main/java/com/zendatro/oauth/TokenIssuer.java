/*
 * Hands out an OAuth access token, reusing the one cached in SharedPreferences under "token" and
 * asking OAuthUtil for a new one only when none is cached or a refresh is forced.
 */
package com.zendatro.oauth;

import android.app.Activity;
import android.content.SharedPreferences;

public class TokenIssuer {
    private String apiKey;
    private String apiSecret;
    private String username;
    private String password;
    private SharedPreferences mSharedPreferences;
    private Activity activity;

    public TokenIssuer(Activity activity, String apiKey, String apiSecret, String username, String password, SharedPreferences mSharedPreferences) {
        this.mSharedPreferences = mSharedPreferences;
        this.activity = activity;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.username = username;
        this.password = password;
    }

    /**
     * Returns {status, token}: a cache hit reports "200", otherwise the array comes straight from
     * OAuthUtil.getToken.
     */
    public String[] getToken(boolean refresh, String grantType, String scope,
                             String uri, String code) {
        String[] token = {String.valueOf(200),
                mSharedPreferences.getString("token", null)};
        if (token[1] == null || refresh == true) {
            // Clearing first means a failed fetch leaves nothing cached, so the next call tries
            // again.
            mSharedPreferences.edit().putString("token", null).commit();
            OAuthUtil oauth = new OAuthUtil(activity, apiKey, apiSecret,
                    username, password);
            token = oauth.getToken(grantType, scope, uri, code);
            // token[0] must parse as an integer, and only a 200 result is cached.
            if (Integer.valueOf(token[0]) == 200) {
                mSharedPreferences.edit().putString("token", token[1]).commit();
            }
        }
        return token;
    }

}
