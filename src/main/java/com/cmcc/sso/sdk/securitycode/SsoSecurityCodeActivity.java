/*
 * Screen where the user either sets a new security code or enters an existing one, chosen by the
 * MODE_SET intent extra. onCreate reads the extras, builds the views and attaches listeners in
 * that order, because the views use the extras and the listeners use the views. Virtual keyboard
 * taps fill the code field, and a finished code triggers a request. The reply is posted to
 * SecurityCodeHandler, which dismisses the progress dialog, shows a toast and then either finishes
 * or clears the input. The static resultCallback, set from outside, receives the outcome.
 */
package com.cmcc.sso.sdk.securitycode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import com.cmcc.sso.sdk.ResourceIds;
import com.cmcc.sso.sdk.auth.ResultCallback;
import com.cmcc.sso.sdk.auth.SecurityCodeRequester;

public class SsoSecurityCodeActivity extends Activity{
    Context activityContext;
    String appId;
    String appKey;
    String username;
    boolean setMode;
    private String carryInfo;
    PayEditText inputEditText;
    SecurityCodeRequester requester;

    /**
     * Static so it can be set before the activity starts. It receives failure replies and the
     * result passed on finishing, and is cleared in onDestroy.
     */
    public static ResultCallback resultCallback;

    private VirtualKeyboard keyboard;
    private ImageView closeIcon;
    private TextView userText;
    private TextView setTipsText;
    private TextView forgetPwdText;
    private TextView titleText;
    String descUrl;
    SecurityCodeHandler handler = new SecurityCodeHandler(this);
    ToastHelper toastHelper;
    ResultCallback callback;
    private Dialog progressDialog;

    /**
     * All values come from intent extras: missing string extras are null, and MODE_SET defaults to
     * false, which selects verify mode.
     */
    private void initParams() {
        activityContext = SsoSecurityCodeActivity.this;
        requester = new SecurityCodeRequester(activityContext);
        appId = getIntent().getStringExtra("appid");
        appKey = getIntent().getStringExtra("appkey");
        username = getIntent().getStringExtra("username");
        descUrl = getIntent().getStringExtra("descurl");
        carryInfo = getIntent().getStringExtra("CARRYINFO");
        setMode = getIntent().getBooleanExtra("MODE_SET", false);
        callback = new SecurityCodeResultCallback(this);
    }

    /**
     * Reuses the existing dialog while one is kept; dismissProgressDialog drops it, so the next
     * call builds a new one. Back press can cancel the dialog but a touch outside cannot.
     */
    final void showProgressDialog(Context context) {
        if (progressDialog == null) {
            progressDialog = new Dialog(context, ResourceIds.StyleIds.sso_style_dialog);
            ProgressBar pb = new ProgressBar(activityContext);
            progressDialog.setContentView(pb);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void initViews() {
        setContentView(ResourceIds.LayoutIds.sso_layout_sec_code_manager);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        inputEditText = (PayEditText) findViewById(ResourceIds.ViewIds.sso_edt_seccode_input);
        keyboard = (VirtualKeyboard) findViewById(ResourceIds.ViewIds.sso_nums_keyboard);
        closeIcon = (ImageView) findViewById(ResourceIds.ViewIds.sso_iv_seccode_close_icon);
        forgetPwdText = (TextView) findViewById(ResourceIds.ViewIds.sso_tv_forget_pwd);
        userText = (TextView) findViewById(ResourceIds.ViewIds.sso_tv_safecode_login_user);
        setTipsText = (TextView) findViewById(ResourceIds.ViewIds.sso_tv_set_securitycode_tips);
        titleText = (TextView) findViewById(ResourceIds.ViewIds.sso_tv_secur_code_title);

        // Names shorter than eight characters, or containing @, are shown unmasked.
        if (!TextUtils.isEmpty(username)) {
            String userHint = username;
            if ((username.length() >= 8) && (!username.contains("@"))) {
                // mask the four characters before the last four
                userHint = username.substring(0, username.length() - 8) + "****" + username.substring(username.length() - 4);
            }
            userText.setText(userHint);
        }
        if (setMode) {
            setTipsText.setVisibility(View.VISIBLE);
            forgetPwdText.setVisibility(View.GONE);
            titleText.setText(ResourceIds.StringIds.sso_string_set_seccode_title);
        } else {
            setTipsText.setVisibility(View.GONE);
            forgetPwdText.setVisibility(View.VISIBLE);
            titleText.setText(ResourceIds.StringIds.sso_string_input_seccode_title);
        }
    }

    private void bindListeners() {
        keyboard.setOnClickKeyboardListener(new KeyboardListener(this));
        closeIcon.setOnClickListener(new CloseClickListener(this));
        inputEditText.setOnInputFinishedListener(new InputFinishedHandler(this));
        forgetPwdText.setOnClickListener(new ForgetPwdClickListener(this));
    }

    /**
     * Returns the vertical distance from the top of the visible display frame to the mode's hint
     * view: the set tips in set mode, the forget-password link otherwise. InputFinishedHandler
     * uses it as the toast's top offset. Example: a view at window y 300 with a frame top of 60
     * yields 240.
     */
    final int getKeyboardOffset() {
        Rect rect = new Rect();
        ((Activity) activityContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int[] position = new int[2];
        TextView view = setMode ? setTipsText : forgetPwdText;
        view.getLocationInWindow(position);
        return position[1] - statusBarHeight;
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * When both CARRYINFO and a result callback exist, the carried text is parsed as JSON and
     * passed on. Otherwise an object with resultCode 102299 is sent, if a callback is set. If
     * CARRYINFO is not valid JSON, the error is printed and nothing is sent, yet the screen still
     * finishes.
     */
    private void finishWithResult() {
        try {
            JSONObject object;
            if (carryInfo != null && SsoSecurityCodeActivity.resultCallback != null) {
                object = new JSONObject(carryInfo);
                SsoSecurityCodeActivity.resultCallback.onResult(object);
            } else {
                object = new JSONObject();
                object.put("resultCode", 102299);
                if (SsoSecurityCodeActivity.resultCallback != null) {
                    SsoSecurityCodeActivity.resultCallback.onResult(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Clearing the static field keeps this screen's callback from staying reachable after it
        // is gone, so a caller must set it again before the next launch.
        SsoSecurityCodeActivity.resultCallback = null;
        super.onDestroy();
    }

    static class SecurityCodeHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages are still queued.
         */
        private WeakReference<SsoSecurityCodeActivity> activityRef;
        public SecurityCodeHandler(SsoSecurityCodeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SsoSecurityCodeActivity activity = activityRef.get();
            // Messages arriving after the activity is collected or finishing are dropped, so no
            // toast or dialog touches a dead window.
            if (activity != null && !activity.isFinishing()) {
                activity.dismissProgressDialog();
                String msgContent = "";
                if (msg.obj != null) {
                    msgContent = msg.obj.toString();
                }
                // what 0 is success, 1 an error and 2 a warning, as posted by
                // SecurityCodeResultCallback; any other value only dismisses the dialog.
                switch (msg.what) {
                    case 0:
                        activity.toastHelper.makeSuccessToast(activity, msgContent).show();
                        activity.finishWithResult();
                        break;
                    case 1:
                        activity.toastHelper.makeErrorToast(activity, msgContent).show();
                        activity.inputEditText.clearInput();
                        break;
                    case 2:
                        activity.toastHelper.makeWarningToast(activity, msgContent).show();
                        activity.inputEditText.clearInput();
                }
            }
        }
    }
}
