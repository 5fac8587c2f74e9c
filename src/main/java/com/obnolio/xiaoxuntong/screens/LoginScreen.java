/*
 * Login screen for a school messaging app. The user types an account and a password, and must tick
 * the agreement box before anything is sent. Requests go through LoginManager or through an engine
 * connection opened by login(). Their results come back through loginCallback, which turns each
 * one into a Message for operateHandler, and LoginResultCallback then switches on the message
 * code. Fields such as ticket, list, gradeList, isShownCode and verifyCodeCountdown are shared
 * across these steps, and they must be filled by an info response before role selection or
 * updateInfo can use them. A separate one-tap path fetches a token through loginHandler and then
 * calls autoLogin.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.library.wrapper.retrofit.util.MSUtil;
import com.obnolio.microschool.protocol.CMD;
import com.obnolio.xiaoxuntong.Microschool;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.callback.LoginVerifyCodeCallback;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.contact.XXTUserInfo;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.databinding.ItemFormBinding;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.login.LoginManager;
import com.obnolio.xiaoxuntong.login.LoginVerifyCodeInfo;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.net.NetStateListener;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.screens.base.RoleSelectDialogFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.util.StyledText;
import com.obnolio.xiaoxuntong.widget.CouponDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 登录页
 */
public class LoginScreen extends BaseLoginFragment implements CMD, ClickHandler,
        RoleSelectDialogFragment.OnRoleSelectListener {

    public static final String TAG = LoginScreen.class.getCanonicalName();

    private ItemFormBinding binding;
    /**
     * Sentinel meaning no target screen has been set; onBack compares pendingCode against it to
     * choose where to go back to.
     */
    public final int unsetCode = -1;

    /**
     * Kept so that showVerifyCodeTip can tell whether its prompt is already on screen and not
     * stack a second one.
     */
    private AlertDialog loginDialog;

    /**
     * Read from the third input only when the verify-code row is shown; it is sent together with
     * ticket to checkVerifyCode.
     */
    private String verifyCodeInput;
    /**
     * Filled by handleLoginInfo from a successful info response and cleared to empty when an info
     * response fails. Verify-code requests and the updateInfo parameters send it, so before any
     * info response they send an empty value.
     */
    private String ticket = "";
    /**
     * Mirrors whether the verify-code row is visible. onClick uses it to choose between a plain
     * login and checkVerifyCode, and any edit to the account or password resets it to false.
     */
    private boolean isShownCode = false;

    /**
     * onStop dismisses this dialog if it is showing.
     */
    private CouponDialog progressDialog;
    /**
     * Identities returned by the last successful info response. Its indexes match gradeList, and
     * onRoleSelected picks an entry by the index the user chose.
     */
    private ArrayList<XXTUserInfo> list;
    /**
     * Opened in onCreateView; the role and identity updates write the user record through it.
     */
    private SQLiteDatabase database;
    /**
     * One display label per entry of list, in the same order, rebuilt by handleLoginInfo and
     * handed to the role dialog.
     */
    private ArrayList<String> gradeList = new ArrayList<>();
    /**
     * Created on the first showRoleDialog call and reused after that.
     */
    private RoleSelectDialogFragment roleDialog;

    public LoginScreen() {
        // Required empty public constructor
    }

    /**
     * 连接超时时为true
     */
    protected boolean connectTimedOut = false;

    /**
     * Created on demand by login and shut down and set back to null by stopTimeout, so the next
     * login starts a new one.
     */
    private ScheduledExecutorService timeoutExecutor = null;

    /**
     * Screen code used by onBack. While it equals unsetCode, onBack goes to screen 2.
     */
    private int pendingCode = -1;

    @Override
    public void handleMessage(Bundle data) {
    }

    /**
     * Because of the null check, a second call does nothing. onOpen, onClose and onDestroyView can
     * therefore each call it.
     */
    private void stopTimeout() {
        if (timeoutExecutor != null) {
            timeoutExecutor.shutdown();
            timeoutExecutor = null;
        }
    }

    /**
     * Bound to the main looper so it can touch the context and start autoLogin on the UI thread.
     * fetchAccessToken reports back here: code 1 carries a map with token and passid, and code 0
     * means failure.
     */
    Handler loginHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //获取token成功
                    HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                    String token = map.get("token");
                    String passid = map.get("passid");
                    // commit() writes the token and passid synchronously, so they are stored
                    // before autoLogin starts.
                    getContext().getSharedPreferences("pan", Context.MODE_PRIVATE).edit().putString("token", token).putString("passid", passid).commit();
                    // The autoLogin result arrives through loginCallback and then operateHandler,
                    // like every other login step.
                    LoginManager.getInstance().autoLogin(token, loginCallback);
                    break;
                case 0:
                    //获取token失败
                    cancelInProgress();
                    showShortToast(R.string.token_failed);
                    break;
            }
        }
    };

    @Override
    public void refresh(boolean refreshMode) {
    }

    /**
     * Pre-fills the account field. Teachers always get the stored mobile number. Parents get it
     * only outside student mode and when the saved login role is 2; otherwise the field is left
     * empty. The submit button starts gray, and the checkbox listener recolors it later.
     */
    private void initViews() {
        binding.etFirst.setFocusable(true);
        binding.etFirst.requestFocus();
        binding.etFirst.setText("");
        if (!engine.isTeacher()) {//家长
            int loginRole = PreferenceUtil.getInstance().getLoginRole();
            String txt = "";
            if (!engine.isStudentMode() &&
                    loginRole == 2) {
                txt = UserInfoManager.getInstance().getUserInfo().getMobile();
            }
            binding.etFirst.setText(txt);
        } else {
            binding.etFirst.setText(UserInfoManager.getInstance().getUserInfo().getMobile());
        }
        if (binding.etFirst.getText().toString() != null && !"".equals(binding.etFirst.getText().toString())) {
            binding.ivDelete.setVisibility(View.VISIBLE);
        }
        if (binding.etSecond.getText().toString() != null && !"".equals(binding.etSecond.getText().toString())) {
            binding.ivEdit.setVisibility(View.VISIBLE);
        }
        binding.tvLabel.setVisibility(View.VISIBLE);
        binding.btnSubmit.setBackgroundResource(R.drawable.gray_btn_bg_k12);

        // Without LinkMovementMethod the clickable spans below would not receive taps.
        binding.tvExtra.setMovementMethod(LinkMovementMethod.getInstance());
        // Builds the agreement line: a lead-in, the user-protocol link, a separator, and the
        // privacy-policy link. Each link sets the web parameters on engine before it opens screen
        // 98, so that screen has its title and URL when it starts.
        StyledText.from(getContext().getResources().getString(R.string.safety_loophole_agree))
                .append(getContext().getResources().getString(R.string.user_protocol_tip))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        ResourceUrlBuilder urlBundle = new ResourceUrlBuilder();
                        urlBundle.title = "用户协议";
                        urlBundle.url = ServerConfig.USER_PROTOCOL_URL;
                        urlBundle.showShare = false;
                        engine.setWebParam(urlBundle);
                        engine.showScreenWithHistory(98);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getContext().getResources().getColor(R.color.theme_color));
                        ds.setUnderlineText(false);
                    }
                })
                .append("及")
                .append(getContext().getResources().getString(R.string.user_privaty_tip))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        ResourceUrlBuilder urlBundle = new ResourceUrlBuilder();
                        urlBundle.title = "隐私政策";
                        urlBundle.url = ServerConfig.PRIVACY_POLICY_URL;
                        urlBundle.showShare = false;
                        engine.setWebParam(urlBundle);
                        engine.showScreenWithHistory(98);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getContext().getResources().getColor(R.color.theme_color));
                        ds.setUnderlineText(false);
                    }
                })
                .into(binding.tvExtra);
    }

    /**
     * Keeps the isShownCode flag and the row's visibility in step; callers rely on the flag
     * matching what the user sees.
     */
    private void setVerifyCodeVisible(boolean shown) {
        if (shown) {
            isShownCode = true;
        } else {
            isShownCode = false;
        }
        binding.llytThird.setVisibility(isShownCode ? View.VISIBLE : View.GONE);
    }

    /**
     * An edit to either the account or the password hides the verify-code row. The next submit
     * then runs a fresh login and does not send a code with a ticket obtained for other input.
     */
    private void bindListeners() {
        binding.etFirst.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() <= 0) {
                    binding.ivDelete.setVisibility(View.GONE);
                } else {
                    binding.ivDelete.setVisibility(View.VISIBLE);
                }
                setVerifyCodeVisible(false);
            }
        });
        // The delete icon follows focus, so it shows whenever the field is focused, even while it
        // is empty.
        binding.etFirst.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (!focus) {
                    binding.ivDelete.setVisibility(View.GONE);
                } else {
                    binding.ivDelete.setVisibility(View.VISIBLE);
                }
            }
        });
        binding.etSecond.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() <= 0) {
                    binding.ivEdit.setVisibility(View.GONE);
                } else {
                    binding.ivEdit.setVisibility(View.VISIBLE);
                }
                setVerifyCodeVisible(false);
            }
        });
        binding.etSecond.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (!focus) {
                    binding.ivEdit.setVisibility(View.GONE);
                } else {
                    binding.ivEdit.setVisibility(View.VISIBLE);
                }
            }
        });
        // Only restyles the submit button; onClick checks the box again before any login starts.
        binding.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                binding.btnSubmit.setBackgroundResource(isChecked ? R.drawable.normal_btn_bg_k12 : R.drawable.gray_btn_bg_k12);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        engine.registerSmsReceiver();
    }

    @Override
    public void onBack() {
        engine.showScreen(pendingCode != unsetCode ? pendingCode : 2, false);
    }

    @Override
    public void onClick(View clickedView) {
        if (clickedView == binding.ivAvatar) {
            onBack();
        }
        if (clickedView == binding.ivDelete ||
                clickedView == binding.ivEdit) {
            if (clickedView == binding.ivDelete) {
                binding.etFirst.setText("");
            } else {
                binding.etSecond.setText("");
            }
            // Clearing either field stops any running countdown and resets the counter to
            // VERIFY_CODE_TIME, so updateVerifyCodeButton enables the code button again.
            countdownHandler.removeMessages(0);
            verifyCodeCountdown = VERIFY_CODE_TIME;
            updateVerifyCodeButton();
        } else if (clickedView == binding.tvLabel) {
            countdownHandler.removeMessages(0);
            // The countdown is stopped before leaving for the forgot-password flow so no tick
            // touches this screen afterward.
            LoginManager.getInstance().forgotPassword();
        } else if (clickedView == binding.tvHint) {
            engine.forceEnter = true;
            engine.showScreenWithHistory(93);
            countdownHandler.removeMessages(0);
        } else if (clickedView == binding.btnCancel) {
            //获取验证码
            String userId = binding.etFirst.getText().toString();
            // Requests a code using the current ticket, which stays empty until an info response
            // has set it.
            LoginManager.getInstance().loginWithPassword(userId, ticket, loginCallback);
        } else if (clickedView == binding.btnSubmit) {
            // Checks run in this order: empty account, empty password, an account whose
            // parseLongSafe value is 0, then no network. The first one that fails shows its toast
            // and stops the login.
            if (binding.cbSelect.isChecked()) {
                // 不记住自己
                LoginManager.getInstance().setRememberMe(false);
                if (!engine.isTeacher()) {
                    engine.isStudentMode();
                }
                String userCodeInput = binding.etFirst.getText().toString();
                String passwordInput = binding.etSecond.getText().toString();
                engine.forceEnter = false;
                engine.loginRedirect = "";
                if (TextUtils.isEmpty(userCodeInput)) {
                    Toast.makeText(engine.getActivity(), R.string.login_error_1, Toast.LENGTH_SHORT).show();
                } else if (passwordInput.equalsIgnoreCase("")) {
                    Toast.makeText(engine.getActivity(), R.string.login_error_2, Toast.LENGTH_SHORT).show();
                } else if (AppUtils.parseLongSafe(userCodeInput) == 0) {
                    Toast.makeText(engine.getActivity(), R.string.login_error_3, Toast.LENGTH_SHORT).show();
                } else if (!engine.isNetworkAvailable()) {
                    Toast.makeText(engine.getActivity(), R.string.network_disable, Toast.LENGTH_SHORT).show();
                } else {
                    // When the code row is hidden, the customer-specific check runs with a
                    // progress dialog, or login() is called with the account and password. When
                    // the row is shown, only the typed code and ticket are sent for checking.
                    if (!isShownCode) {
                        AppLog.verbose("login ", "!isShownCode");
                        if (engine.getCustomer() != null && "yunnan".equals(engine.getCustomer())) {
                            showInProgress(R.string.request_need_verify_code, true, true);
                            LoginManager.getInstance().checkYunnanLogin2(userCodeInput, passwordInput, loginCallback);
                        } else {
                            login(userCodeInput, passwordInput);
                        }
                    } else {
                        AppLog.verbose("login ", "isShownCode");
                        verifyCodeInput = binding.etThird.getText().toString();
                        if ("".equals(verifyCodeInput)) {
                            Toast.makeText(engine.getActivity(), R.string.input_hint_please_input_verify_code, Toast.LENGTH_SHORT).show();
                        } else {
                            LoginManager.getInstance().checkVerifyCode(ticket, verifyCodeInput, loginCallback);
                        }
                    }
                }
            } else {
                showShortToast(R.string.user_agree_tip);
            }
        } else if (clickedView == binding.tvUnit) {
            // 注册
            engine.forceEnter = true;
            LoginManager.getInstance().register();
        } else if (clickedView == binding.getRoot()) {
            hiddenKeyboard();
        } else if (clickedView == binding.ivClear) {
            if (binding.cbSelect.isChecked()) {
                String one_login = PreferenceUtil.getInstance().getKeyValue("login_once_access");
                if ("true".equals(one_login)) {
                    //登录到token服务器
                    fetchUserInfo();
                } else {
                    //第一次登录，要提示
                    confirmLoginOnceAccess();
                }
            } else {
                showShortToast(R.string.user_agree_tip);
            }
        }
    }

    /**
     * rememberMe is set before the fetch because onOpen in login and the code-16 branch both read
     * it to choose token activation over password login.
     */
    private void fetchUserInfo() {
        // 表明token是记住账号方式
        LoginManager.getInstance().setRememberMe(true);
        showInProgress("正在获取用户信息", true, true);
        LoginManager.getInstance().fetchAccessToken(loginHandler);
    }

    /**
     * Confirming stores the flag and continues. The cancel button has a null listener, so it only
     * closes the dialog and the prompt returns on the next tap.
     */
    private void confirmLoginOnceAccess() {
        AlertDialog dialog = new AlertDialog.Builder(engine.getActivity())
                .setTitle(R.string.tip)
                .setMessage(R.string.login_once_access_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceUtil.getInstance().putKeyValue("login_once_access", "true");
                        //登录到token服务器
                        fetchUserInfo();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    /**
     * params is either an account and password, or a single token when rememberMe is set. A
     * 15-second task posts 0X40 (64) if the service is still not connected. No branch of
     * LoginResultCallback handles 64, so its only effect is the cancelInProgress at the top of
     * that callback.
     */
    public void login(String... params) {
        connectTimedOut = false;
        if (timeoutExecutor == null) {
            timeoutExecutor = Executors.newScheduledThreadPool(1);
        }
        timeoutExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                if (!engine.isServiceConnected()) {
                    connectTimedOut = true;
                    operateHandler.sendEmptyMessage(0X40);
                }
            }
        }, 15 * 1000, TimeUnit.MILLISECONDS);

        showInProgress(R.string.login_ing, true, true);

        // onOpen stops the timer and then activates params[0] as a token, or sends params[0] and
        // params[1] as credentials. The credential path therefore needs two parameters.
        engine.sendMessage(new NetStateListener() {
            @Override
            public void onOpen() {
                stopTimeout();
                if (LoginManager.getInstance().isRememberMe()) {
                    LoginManager.getInstance().activateToken(params[0]);
                } else {
                    LoginManager.getInstance().login(new String[]{
                            params[0], params[1],
                    });
                }
            }

            @Override
            public void onClose() {
                cancelInProgress();
                stopTimeout();
                // When the timeout has already fired, the connection-failed toast is skipped.
                if (!connectTimedOut) {
                    Toast.makeText(getActivity(), getString(R.string.connect_server_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * No looper is passed, so messages run on the looper of the thread that builds the fragment.
     * loginCallback posts all its results here.
     */
    private Handler operateHandler = new Handler(new LoginResultCallback());

    /**
     * Each message first dismisses progress and reads the current field values, which branch 16
     * needs for a password login.
     */
    private class LoginResultCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            AppLog.info("dcc", "operateHandler handleMessage()=");

            cancelInProgress();
            String userId = binding.etFirst.getText().toString();
            String password = binding.etSecond.getText().toString();

            // Info response. When error_code is "0" the ticket and identities are stored. isCode
            // "1" then shows the code prompt and row, "0" moves on to role selection, and any
            // other value stops there.
            if (msg.what == 8) {
                // 是否需要输入验证码 1:需要,0:不需要
                LoginVerifyCodeInfo logininfo = (LoginVerifyCodeInfo) msg.obj;
                if (logininfo != null && "0".equals(logininfo.error_code)) {
                    handleLoginInfo(logininfo);
                    if ("1".equals(logininfo.isCode)) {
                        showVerifyCodeTip();
                        // 显示验证码编辑框
                        setVerifyCodeVisible(true);
                    } else if ("0".equals(logininfo.isCode)) {
                        handleRoleSelection();
                    }
                } else {
                    // 获取信息失败时清空ticket
                    ticket = "";
                    showLoginError(logininfo);
                }
            } else if (msg.what == 16) {
                // 身份信息更新成功
                LoginVerifyCodeInfo logininfo = (LoginVerifyCodeInfo) msg.obj;
                PreferenceUtil.getInstance().setSid(logininfo.sid);
                UserInfoManager.getInstance().getUserInfo().setXxtId(logininfo.xxt_userid);
                engine.xxtUserId = logininfo.xxt_userid;
                UserInfoManager.getInstance().getUserInfo().updateXxtIdAndIsK12(database, logininfo.xxt_userid, logininfo.isK12User);
                if (LoginManager.getInstance().isRememberMe()) {
                    login(LoginManager.getInstance().getXxtToken());
                } else {
                    login(userId, password);
                }
            } else if (msg.what == -1) {
                showLoginError(null);
            } else if (msg.what == 2) {
                countdownHandler.removeMessages(0);
                countdownHandler.sendEmptyMessage(0);
                verifyCodeCountdown = VERIFY_CODE_TIME;
                LoginVerifyCodeInfo logininfo = (LoginVerifyCodeInfo) msg.obj;
                showLoginError(logininfo);
            } else if (msg.what == 4) {
                LoginVerifyCodeInfo result = (LoginVerifyCodeInfo) msg.obj;
                if (result != null && "0".equals(result.error_code)) {
                    handleRoleSelection();
                } else {
                    showLoginError(result);
                }
            } else if (msg.what == 32) {
                LoginVerifyCodeInfo result = (LoginVerifyCodeInfo) msg.obj;
                if (result != null && "0".equals(result.error_code)) {
                    handleLoginInfo(result);
                    handleRoleSelection();
                } else {
                    // 获取信息失败时清空ticket
                    ticket = "";
                    showLoginError(result);
                }
            }
            return true;
        }
    }

    /**
     * Each label is name, role and school, each followed by two spaces. Teachers show an admin or
     * teacher label from isadmin == 1; others show a student or parent label depending on student
     * mode. For example, name N, non-admin teacher, school S gives "N  老师  S  ".
     */
    private void handleLoginInfo(LoginVerifyCodeInfo logininfo) {
        ticket = logininfo.ticket;
        PreferenceUtil.getInstance().setTicket(ticket);
        list = logininfo.listXXTUsers;
        LoginManager.getInstance().setUuid(logininfo.uuid);

        // 选择身份
        gradeList.clear();
        for (int i = 0; i < list.size(); i++) {
            StringBuffer sb = new StringBuffer();
            sb.append(list.get(i).name).append("  ")
                    .append(engine.isTeacher() ? (list.get(i).isadmin == 1 ? "管理员" : "老师") : (engine.isStudentMode() ? "学生" : "家长")).append("  ")
                    .append(list.get(i).schoolname).append("  ");
            gradeList.add(sb.toString());
        }
    }

    /**
     * Each message 0 is one countdown tick.
     */
    private Handler countdownHandler = new Handler(new CountdownCallback());

    /**
     * Above 1 the tick decrements, shows the remaining count on a disabled gray button and
     * schedules the next tick one second later. At 1 it resets the counter and re-enables the
     * button. Starting from 3, the ticks show 2, then 1, then restore the button.
     */
    private class CountdownCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (verifyCodeCountdown > 1) {
                verifyCodeCountdown--;
                if (binding.btnCancel != null) {
                    binding.btnCancel.setText(engine.getActivity().getString(R.string.tip_input_get_code_param, "" + verifyCodeCountdown));
                    binding.btnCancel.setEnabled(false);
                    binding.btnCancel.setBackgroundResource(R.drawable.guest_vervify_grey);
                }
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            } else if (verifyCodeCountdown == 1) {
                verifyCodeCountdown = VERIFY_CODE_TIME;
                if (binding.btnCancel != null) {
                    binding.btnCancel.setEnabled(true);
                    binding.btnCancel.setBackgroundResource(R.drawable.rect_bg_login_button);
                    binding.btnCancel.setText(engine.getActivity().getString(R.string.tip_input_get_code));
                }
            }
            return true;
        }
    }

    /**
     * Expects at least one identity in list. A single identity is chosen at once, without a
     * dialog.
     */
    private void handleRoleSelection() {
        if (list.size() > 1) {
            //通过对话框选择身份
            showRoleDialog();
        } else {
            //只有一个身份
            onRoleSelected(0);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a role; the listener is attached again
     * each time it is shown.
     */
    private void showRoleDialog() {
        if (roleDialog == null) {
            roleDialog = RoleSelectDialogFragment.newInstance(gradeList);
        }
        roleDialog.setCancelable(false);
        roleDialog.setOnSelectRoleListener(this);
        roleDialog.show(getFragmentManager(), "SelectXXTRoleDialog");
    }

    @Override
    public void onRoleSelected(int which) {
        showInProgress(R.string.login_ing, true, true);
        if (roleDialog != null && roleDialog.isVisible()) {
            roleDialog.dismiss();
        }
        String url = ServerConfig.BASE_URL + "updateInfo.do";
        AppLog.info("dcc", "OnRoleSelect() url=" + url);
        XXTUserInfo info = list.get(which);
        TreeMap<String, String> param = LoginManager.getInstance().buildUpdateInfoParams(ticket, info.mobile, info.schoolname, info.eccode, info.name, info.xxt_userid);

        UserInfoManager.getInstance().getUserInfo().updateSchool(database, info.schoolId, info.schoolname);
        PreferenceUtil.getInstance().setPreEccode(info.eccode);
        PreferenceUtil.getInstance().setPreCityCode(info.cityId);

        HttpController.INSTANCE.doPost(url, param, LoginVerifyCodeInfo.class, new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse objectSuccess, String response) {
                AppLog.info("dcc", "OnRoleSelect() url=" + url);
                if (MSUtil.checkObjNotNull(objectSuccess)) {
                    if (objectSuccess instanceof LoginVerifyCodeInfo) {
                        LoginVerifyCodeInfo logininfo = (LoginVerifyCodeInfo) objectSuccess;
                        if (MSUtil.checkObjNotNull(loginCallback)) {
                            loginCallback.onVerifyCodeResult(1, 16, logininfo);
                        }
                    }
                }
            }

            @Override
            public void onException(Throwable throwable) {
                AppLog.info("dcc", "OnRoleSelect() url=" + url + " err=" + throwable.toString());
                throwable.printStackTrace();
                if (MSUtil.checkObjNotNull(loginCallback)) {
                    loginCallback.onVerifyCodeResult(0, 16, null);
                }
            }
        });
    }

    /**
     * Returns early while the prompt is showing. Confirming shows the code row and requests a code
     * with the ticket that handleLoginInfo has just stored.
     */
    private void showVerifyCodeTip() {
        if (loginDialog != null && loginDialog.isShowing()) {
            return;
        }
        loginDialog = new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.tip_need_verify_code_for_login))
                .setPositiveButton(R.string.iknow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 显示验证码布局
                        setVerifyCodeVisible(true);
                        // 获取验证码
                        String userId = binding.etFirst.getText().toString();
                        LoginManager.getInstance().loginWithPassword(userId, ticket, loginCallback);
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Converts callback results into operateHandler messages. A result of 1 keeps the event code
     * and info, and any other result becomes code -1 with no object.
     */
    private LoginVerifyCodeCallback loginCallback = new LoginVerifyCodeCallback() {

        @Override
        public void onVerifyCodeResult(int result, int eventWhat,
                                       LoginVerifyCodeInfo logininfo) {
            Message message;
            if (result == 1) {
                message = Message.obtain();
                message.what = eventWhat;
                message.obj = logininfo;
            } else {
                message = Message.obtain();
                message.what = -1;
                message.obj = null;
            }
            operateHandler.sendMessage(message);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLog.info("dcc", "LoginScreen");
        binding = DataBindingUtil.inflate(inflater, R.layout.login_screen, container, false);
        binding.setClickHandler(this);
        mContext = container.getContext();
        database = MicroSchoolDatabase.getDatabase(mContext);

        if (engine.getActivity() != null) {
            // 防止键盘弹出把其他东西挤上去
            engine.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        cancelFullScreen();
        initViews();

        bindListeners();
        openKeyboard();

        // Clears redirect state that other screens may have left on engine.
        engine.forceEnter = false;
        engine.loginRedirect = "";

        // 保持亮色
        if (engine != null && engine.getActivity() != null) {
            ((Microschool) engine.getActivity()).setLightWindowBackground();
        }

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        engine.unregisterSmsReceiver();
        countdownHandler.removeCallbacksAndMessages(null);
        operateHandler.removeCallbacksAndMessages(null);
        vericodeTimeHandler.removeCallbacksAndMessages(null);
        stopTimeout();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (binding.etFirst != null &&
                binding.etFirst.getText().toString() != null && !"".equals(binding.etFirst.getText().toString())) {
            binding.etFirst.setFocusable(true);
            binding.etFirst.requestFocus();
        }
        updateVerifyCodeButton();
    }


    /**
     * A counter below VERIFY_CODE_TIME means a countdown is running, so the button is disabled and
     * gray. A counter equal to it means the countdown is idle, so the button is enabled with its
     * normal label.
     */
    private void updateVerifyCodeButton() {
        // 验证码倒计时未结束
        if (verifyCodeCountdown < VERIFY_CODE_TIME && binding.btnCancel != null) {
            binding.btnCancel.setText(engine.getActivity().getString(R.string.tip_input_get_code_param, "" + verifyCodeTime));
            binding.btnCancel.setEnabled(false);
            binding.btnCancel.setBackgroundResource(R.drawable.guest_vervify_grey);
        }
        // 验证码倒计时已复位
        else if (verifyCodeCountdown == VERIFY_CODE_TIME && binding.btnCancel != null) {
            binding.btnCancel.setEnabled(true);
            binding.btnCancel.setBackgroundResource(R.drawable.rect_bg_login_button);
            binding.btnCancel.setText(engine.getActivity().getString(R.string.tip_input_get_code));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Call this before the user goes back to choose the return screen; passing -1 restores the
     * default, screen 2.
     */
    public void setPendingCode(int pendingCode) {
        this.pendingCode = pendingCode;
    }

    @Override
    protected void screenTrack() {
        super.screenTrack();
        engine.trackEvent("/user/login", "登录");
    }
}
