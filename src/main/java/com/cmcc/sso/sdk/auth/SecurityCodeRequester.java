package com.cmcc.sso.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Sets ("0") or verifies ("1") a user's security code at the sign-in server, whose address is the
 * setting sso.server.url. The code travels as its SHA-256, keyed with the app key. The answer's
 * resultCode comes back on the main thread; 102102 when the server can't be reached.
 */
public class SecurityCodeRequester {

    private final Context context;

    public SecurityCodeRequester(Context context) {
        this.context = context.getApplicationContext();
    }

    public void requestSecurityCode(final String appId, final String appKey, final String username,
                                    final String code, final String mode, final ResultCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread("sso-security-code") {
            @Override
            public void run() {
                JSONObject result;
                try {
                    JSONObject body = new JSONObject();
                    body.put("appid", appId);
                    body.put("username", username);
                    body.put("type", mode);
                    body.put("code", sha256(appKey + ":" + code));
                    result = post(body);
                } catch (Exception e) {
                    result = new JSONObject();
                    try {
                        result.put("resultCode", 102102);
                        result.put("desc", String.valueOf(e.getMessage()));
                    } catch (Exception ignored) {
                    }
                }
                final JSONObject answer = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(answer);
                    }
                });
            }
        }.start();
    }

    private static JSONObject post(JSONObject body) throws Exception {
        URL url = new URL(System.getProperty("sso.server.url", "http://localhost:8086/sso") + "/securitycode");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = in.read(b)) > 0) buf.write(b, 0, n);
            return new JSONObject(buf.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    private static String sha256(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
