/*
 * Shows the signed-in user's avatar and name after a login QR code has been scanned, and lets the
 * user confirm or refuse that login. Each choice is reported by a POST to a URL built from
 * engine.tempInfo, a state code and engine.tempNote: 3 to confirm (confirmLogin), 7 to cancel
 * (cancel button, top-bar left button, onBack) and 8 from SendErrorRunnable. postRequest turns the
 * JSON reply's status and state into Message.what and arg1 and hands them to resultHandler.
 * resultHandler clears the progress dialog, then shows a toast, opens a dialog or leaves the
 * screen. engine must be set in onCreateView before any of this runs.
 */
package com.obnolio.xiaoxuntong.screens.zxing.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.RoundCornerImageView;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.TreeMap;

import org.json.JSONObject;

public class ScanResultScreen extends BaseScreenFragment implements View.OnClickListener {
    private View rootView;
    private Button loginButton;
    private Button cancelButton;

    private TextView userName;
    private RoundCornerImageView avatarView;

    /**
     * Set in onCreateView; its tempInfo and tempNote fields supply the base address and the
     * trailing segment of every request URL.
     */
    private Engine engine;
    /**
     * Removed from handler in cancelLogin and exitScreen, so a pending state-8 report cannot be
     * sent once the screen is being left.
     */
    private SendErrorRunnable retryTask = new SendErrorRunnable();

    private Handler handler = new Handler();
    private android.app.AlertDialog mDialog;

    /**
     * Backs the top-bar left button and onBack; it drops any pending retryTask first, so state 8
     * cannot follow the state-7 cancel report.
     */
    private void cancelLogin(){
        handler.removeCallbacks(retryTask);
        sendState("7");
    }

    private void initViews(View parent) {
        TopBar bar = (TopBar) parent.findViewById(AppResources.IdRes2.top_bar);
        bar.setMode(1);
        bar.getTitle().setText(AppResources.StringRes2.title_scan_qr);
        bar.getRightBtn().setVisibility(View.GONE);
        bar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelLogin();
            }
        });

        loginButton = (Button) parent.findViewById(AppResources.IdRes2.login_btn);
        loginButton.setOnClickListener(this);

        cancelButton = (Button) parent.findViewById(AppResources.IdRes2.login_cancle_btn);
        cancelButton.setOnClickListener(this);

        String scanURL = engine.tempInfo + "/updateState" + "/" + "state" + "/" + 2;
        avatarView = (RoundCornerImageView) parent.findViewById(AppResources.IdRes2.scan_user_avatar);
        userName = (TextView) parent.findViewById(AppResources.IdRes2.scan_user_name);
        UserInfo2 userInfo = UserInfoManager.getInstance().getUserInfo();
        // TextUtils.isEmpty treats null and "" alike, so either falls back to getAvatar();
        // avatar_default_mid is passed to setAvatar as the default image.
        String avatarUrl = UserInfoManager.getInstance().getUserInfo().getAvatarUrl();
        setAvatar(TextUtils.isEmpty(avatarUrl) ? UserInfoManager.getInstance().getUserInfo().getAvatar()  : avatarUrl, avatarView,
                AppResources.DrawableRes2.avatar_default_mid);
        userName.setText(userInfo.getUserName());
    }

    private void sendState(String state) {
        // Example: with tempInfo T and tempNote N, state "7" gives T/updateState/state/7/N. All
        // data travels in the path, since postRequest sends an empty parameter map.
        String scanURL = (String) TextUtils.concat(engine.tempInfo, "/updateState", "/state", "/" + state + "/",
                engine.tempNote);
        AppLog.info("zx handleDecode scanURL=" + scanURL);

        String loadString = engine.getActivity().getString(AppResources.StringRes2.text_loading);
        // The progress dialog stays up until resultHandler receives the reply or failure message
        // and calls cancelInProgress.
        showInProgress(loadString, true, true);
        postRequest(scanURL);
    }

    private void exitScreen() {
        handler.removeCallbacks(retryTask);
        engine.showScreen(2, false);
    }

    /**
     * handler
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {

        // Dispatches on status (what), then on state (arg1). With status 1, it toasts success
        // unless state is 7, then leaves. With status 0: state 7 leaves silently; 4 toasts that
        // the user does not exist, then leaves; 5 or 6 (also used for network and parse failures)
        // opens screen 158; 8, 9 or 10 ask the user to rescan; any other state shows the server's
        // msg in a dialog. Any other status returns without leaving.
        public void handleMessage(Message msg) {
            AppLog.info("submithandler", "ScanResultScreenhttpreturn");
            cancelInProgress();
            if (msg.what == 1) {
                if (msg.arg1 == 7) {

                } else {
                    AppLog.info("QrCodeLoginProtocol", msg.toString());
                    Toast.makeText(engine.getActivity(), "扫码登录成功", Toast.LENGTH_SHORT).show();
                }

            } else if (msg.what == 0) {
                if (msg.arg1 == 7) {

                } else if (msg.arg1 == 4) {
                    Toast.makeText(engine.getActivity(), "用户不存在", Toast.LENGTH_SHORT).show();
                } else {
                    // This branch does not return, so showScreen(158) runs first and then
                    // exitScreen at the end of the method runs too.
                    if (msg.arg1 == 6 || msg.arg1 == 5) {
                        engine.showScreen(158, false);
                    } else {

                        // 提示用户重新扫描
                        if (msg.arg1 == 8 || msg.arg1 == 9 || msg.arg1 == 10) {
                            // getString needs the fragment attached to an activity; if the reply
                            // arrives after detach, nothing is shown and exitScreen is not called.
                            if (!isAdded()) {
                                return;
                            }
                            mDialog = new android.app.AlertDialog.Builder(engine.getActivity())
                                    .setTitle(getString(AppResources.StringRes2.tip))
                                    .setMessage(getString(AppResources.StringRes2.scan_failed_tip))
                                    .setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

                                        @Override
                                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                                            // Consumes the back key, so back does not dismiss the
                                            // dialog; the confirm button closes it.
                                            return (keyCode == KeyEvent.KEYCODE_BACK && arg2.getRepeatCount() == 0);
                                        }
                                    })
                                    .setPositiveButton(getString(AppResources.StringRes2.confirm),
                                            new android.content.DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Confirming the rescan prompt opens screen 156
                                                    // instead of going through exitScreen.
                                                    engine.showScreen(156, false);
                                                }
                                            }).show();
                            // Returning skips the exitScreen at the end; leaving the screen waits
                            // for the dialog's button.
                            return;
                        }

                        if (!isAdded()) {
                            return;
                        }
                        // msg.obj holds the server's msg text or the fixed network-error text from
                        // postRequest; it is null when the reply has no msg field, because opt
                        // returns null then.
                        mDialog = new android.app.AlertDialog.Builder(engine.getActivity())
                                .setTitle(getString(AppResources.StringRes2.tip)).setMessage((String) msg.obj)
                                .setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

                                    @Override
                                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                                        return (keyCode == KeyEvent.KEYCODE_BACK && arg2.getRepeatCount() == 0);
                                    }
                                })
                                .setPositiveButton(getString(AppResources.StringRes2.confirm),
                                        new android.content.DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                exitScreen();
                                            }
                                        }).show();
                        return;
                    }
                }
            } else {
                return;
            }
            exitScreen();
        }

    };

    private void postRequest(String url) {
        // Empty parameter map: state, note and sid are all carried in the URL path.
        TreeMap<String, String> p = new TreeMap<>();
        HttpController.INSTANCE.doPost(url, p, new HttpCallback() {
            @Override
            public void onException(Throwable throwable) {
                // A transport failure is reported as status 0, state 5, so resultHandler treats it
                // exactly like a server-reported state 5.
                Message m = Message.obtain();
                m.what = 0;
                m.arg1 = 5;
                m.obj = "联网异常，请重试";
                resultHandler.sendMessage(m);
            }

            @Override
            public void onSuccess(MSBaseResponse data, String rawData) {
                AppLog.info("onSuccess json=" + rawData);
                Message m = Message.obtain();
                // optInt returns 0 for a missing field, so a reply without status takes the
                // status-0 branch. A msg that is not a String makes the cast throw and lands in
                // the catch below.
                try {
                    JSONObject o = new JSONObject(rawData);
                    int status = o.optInt("status");
                    int state = o.optInt("state");
                    String msg = (String) o.opt("msg");
                    m.what = status;
                    m.arg1 = state;
                    m.obj = msg;

                    // Routing through resultHandler keeps all dialog, toast and navigation work in
                    // its handleMessage, on the thread that handler belongs to.
                    resultHandler.sendMessage(m);
                } catch (Exception e) {
                    // A body that is not valid JSON is reported like a network failure (status 0,
                    // state 5).
                    e.printStackTrace();
                    m.what = 0;
                    m.arg1 = 5;
                    m.obj = "联网异常，请重试";
                    resultHandler.sendMessage(m);
                }
            }
        });
    }

    private void confirmLogin() {
        // Confirmation uses state 3 and, after tempNote, appends "sid/" and the stored session id
        // from PreferenceUtil.
        String str = (String) TextUtils.concat(engine.tempInfo, "/updateState/state", "/3/", engine.tempNote, "sid/",
                PreferenceUtil.getInstance().getSid());
        AppLog.verbose("zx handleDecode confirmLogin");
        // When offline, nothing is sent and no progress dialog appears. onClick has already made
        // the same check before calling this.
        if (!checkNetConnected()) {
            return;
        }

        String loadString = engine.getActivity().getString(AppResources.StringRes2.text_loading);
        showInProgress(loadString, true, true);
        postRequest(str);
    }

    @Override
    public void handleMessage(Bundle output) {
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
    }

    @Override
    public void onBack() {
        cancelLogin();
    }

    @Override
    public void onClick(View v) {
        // While the network is unavailable, neither button does anything.
        if (!checkNetConnected()) {
            return;
        }
        if (v.getId() == AppResources.IdRes2.login_btn) {
            confirmLogin();
        } else if (v.getId() == AppResources.IdRes2.login_cancle_btn) {
            // Sends state 7 directly; the screen is left when resultHandler handles the reply
            // (status 1, or status 0 with state 7).
            sendState("7");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Dismisses any progress dialog still showing before the view is rebuilt.
        cancelInProgress();
        rootView = inflater.inflate(AppResources.LayoutRes.activity_result, container, false);
        // Must be assigned before initViews, which reads engine.tempInfo and engine.getActivity is
        // used by later requests.
        engine = Engine.getInstance();
        initViews(rootView);
        return rootView;
    }

    @Override
    public void refresh(boolean ctx) {

    }

    /**
     * Reports state 8 unless PreferenceUtil's isPreScanQrcodeIsCode flag is set.
     */
    private class SendErrorRunnable implements Runnable {
        @Override
        public void run() {
            AppLog.info("QrCodeLoginProtocol", "SendScanErrorToWeb");
            if (!PreferenceUtil.getInstance().isPreScanQrcodeIsCode()) {
                sendState("8");
            }
        }
    }

}
