/*
 * Signs the user in to the cloud SDK and reports completion to a listener. login stores the
 * activity and listener in static fields, shows a progress dialog and asks LoginManager for an
 * access token. That token arrives as a Message on the main-thread handler. The handler saves the
 * token and passid in the "pan" preferences, builds the SDK login info and calls the SDK. On
 * success it runs LoginSuccessRunnable, which reads the same static fields; each failure path
 * cancels the dialog and shows an error. Because the state is static, a second login that starts
 * before the first finishes replaces the activity and listener the first one will use.
 */
package com.obnolio.xiaoxuntong.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obnolio.xiaoxuntong.login.LoginManager;
import com.chinamobile.mcloud.community.manager.CloudSdkLoginManager;
import com.chinamobile.mcloud.community.manager.McsCloudSDK;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;

import java.util.HashMap;

public class CloudLoginHelper {

    /**
     * These fields hold the state of the most recent login call, and both the handler and
     * LoginSuccessRunnable read them.
     */
    static Activity activity;

    static LoginListener loginListener;

    static ProgressDialog progressDialog;

    /**
     * Checks only the stored "pan" preferences, not the SDK. Both token and passid must be
     * non-empty, and a missing key counts as empty.
     */
    public static boolean isLoggedIn(Context context) {

        SharedPreferences share = context.getSharedPreferences("pan", Context.MODE_PRIVATE);

        String token = share.getString("token", "");
        String passid = share.getString("passid", "");

        return !"".equals(token) && !"".equals(passid);
    }

    /**
     * Ends the SDK session only. The stored token and passid stay, so isLoggedIn keeps returning
     * true.
     */
    public static void logout() {
        CloudSdkLoginManager.getInstance().loginOut();
    }


    public static void login(Activity activity, LoginListener listener) {

        loginListener = listener;
        CloudLoginHelper.activity = activity;

        // An existing SDK session completes at once, with no dialog and no token request.
        if (McsCloudSDK.getInstance().checkIsLogined()) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }

        // The cancel listener clears this field, so after any cancel the next call builds a dialog
        // on the activity passed at that time.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface di) {
                    progressDialog = null;
                }
            });
        }

        progressDialog.setMessage("正在登录云盘..");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The reply comes back through handler, and this method returns without waiting for it.
        LoginManager.getInstance().fetchAccessToken(handler);
    }


    /**
     * Bound to the main looper, so the dialogs below are shown on the UI thread whichever thread
     * fetchAccessToken replies on.
     */
    static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // A new error dialog is built for every message on the activity stored by the last
            // login call. Codes other than 0 and 1 build it and do nothing more.
            final MaterialDialog errDialog = new MaterialDialog.Builder(activity)
                    .build();
            errDialog.setContent("登录失败，请切换到移动流量后再次尝试！");
            errDialog.setTitle("登录失败");
            errDialog.setActionButton(DialogAction.POSITIVE, "确定");

            switch (msg.what) {
                case 1:
                    // Code 1 carries either an error text, which is treated as failure, or a map
                    // holding "token" and "passid".
                    if (msg.obj instanceof String) {
                        progressDialog.cancel();
                        errDialog.show();
                        return;
                    }

                    HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                    String token = map.get("token");
                    String passid = map.get("passid");

                    if (token.equals("")) {
                        progressDialog.cancel();
                        errDialog.show();
                        return;
                    }

                    SharedPreferences share = activity.getSharedPreferences("pan", Context.MODE_PRIVATE);
                    // commit writes at once, so isLoggedIn sees the values before the SDK call
                    // starts.
                    share.edit().putString("token", token).putString("passid", passid).commit();

                    McsLoginInfo loginInfo = new McsLoginInfo();
                    loginInfo.passid = passid;
                    loginInfo.ssoToken = token;
                    loginInfo.versionCode = "560";
                    loginInfo.clientType = "669";
                    loginInfo.pintype = 13L;
                    loginInfo.cpid = "YOUR_CPID";
                    loginInfo.ssoKey = "YOUR_SSO_KEY";
                    loginInfo.channel = "10218000";

                    CloudSdkLoginManager.getInstance().login(loginInfo, new CloudSdkLoginManager.CloudSdkLoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            // The success callback is posted to the UI thread because it touches
                            // the progress dialog and the listener.
                            activity.runOnUiThread(LoginSuccessRunnable.getInstance());
                        }

                        @Override
                        public void onLoginFailed(int i, String s) {
                            progressDialog.cancel();
                            errDialog.setContent("登录失败，" + s);
                            errDialog.show();
                        }

                        @Override
                        public void onLoginInvalid() {
                            progressDialog.cancel();
                            errDialog.setContent("登录失效，请重新尝试");
                            errDialog.show();
                        }

                        @Override
                        public void onLogin() {
                        }

                    });

                    break;
                // Code 0 is the plain failure case and shows the default error text.
                case 0:
                    progressDialog.cancel();
                    errDialog.show();
                    break;
            }
        }
    };

    /**
     * A class with an empty default, so callers override onComplete only when they need it.
     */
    public static class LoginListener {
        public void onComplete() {}
    }

}
