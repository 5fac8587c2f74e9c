package com.zendatro.oauth;

import android.app.Activity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the OAuth 2 token endpoint (the system property zendatro.oauth.url) for a token: a form
 * POST of the grant with the client's key and secret and the user's name and password.
 */
public class OAuthUtil {
    public static String tokenUrl = System.getProperty("zendatro.oauth.url", "http://localhost:8086/oauth/token");

    private final Activity activity;
    private final String apiKey;
    private final String apiSecret;
    private final String username;
    private final String password;

    public OAuthUtil(Activity activity, String apiKey, String apiSecret, String username, String password) {
        this.activity = activity;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.username = username;
        this.password = password;
    }

    /**
     * Returns {HTTP status, access token} on success, {status, the server's answer} otherwise;
     * a request that fails before an answer gives status "0" and the error.
     */
    public String[] getToken(String grantType, String scope, String uri, String code) {
        try {
            String body = "grant_type=" + enc(grantType) + "&client_id=" + enc(apiKey) + "&client_secret=" + enc(apiSecret)
                    + "&username=" + enc(username) + "&password=" + enc(password) + "&scope=" + enc(scope)
                    + "&redirect_uri=" + enc(uri) + "&code=" + enc(code);
            HttpURLConnection conn = (HttpURLConnection) new URL(tokenUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            for (int n; in != null && (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            String answer = buf.toString("UTF-8");
            if (status == 200) {
                return new String[] {"200", new JSONObject(answer).getString("access_token")};
            }
            return new String[] {String.valueOf(status), answer};
        } catch (Exception e) {
            return new String[] {"0", String.valueOf(e.getMessage())};
        }
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
