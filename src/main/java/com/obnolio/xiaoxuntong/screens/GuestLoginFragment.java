/*
 * Runs a phone-number-and-password login screen that can add a verification-code step and a role
 * picker when one account maps to several users. onCreateView inflates a teacher or parent layout,
 * then initViews finds and fills the widgets and bindListeners wires them; for parents a radio
 * group swaps the parent and student sub-layouts and reruns both. The login button either calls
 * login directly or goes through LoginManager, whose replies reach loginCallback and are posted to
 * operateHandler. OperateCallback acts on the command number: it stores the ticket and user list,
 * asks for a code, opens the role dialog or, after onRoleSelected posts updateInfo.do, saves the
 * new ids and logs in. timeHandler runs a countdown on the code button through the shared
 * verifyCodeCountdown.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.library.wrapper.retrofit.util.MSUtil;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.callback.LoginVerifyCodeCallback;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.contact.XXTUserInfo;
import com.obnolio.xiaoxuntong.login.LoginManager;
import com.obnolio.xiaoxuntong.login.LoginVerifyCodeInfo;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.screens.base.RoleSelectDialogFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.ArrayList;
import java.util.TreeMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Implements OnRoleSelectListener so the role dialog reports the picked index back to
 * onRoleSelected.
 */
public class GuestLoginFragment extends BaseLoginFragment  implements RoleSelectDialogFragment.OnRoleSelectListener{
    private EditText phoneEdit, pwdEdit;

    private TextView forgetPwdTv;

    private TextView openWayTv;

    /**
     * Opened in onCreateView from the container's context; written when the xxt id, K12 flag and
     * school are saved after role selection.
     */
    private SQLiteDatabase sqlDb;

    private  ImageView clearPhoneIv,clearPwdIv;

    private LinearLayout verifyCodeLayout;
    private Button verifyCodeBtn;
    private EditText verifyCodeEdit;
    private Button loginBtn;

    /**
     * True while the code row is visible; the login button then checks the typed code against the
     * stored ticket instead of starting a new login.
     */
    private boolean verifyCodeShown = false;

    /**
     * Read from the code field only when login is pressed while the code row is shown; an empty
     * value stops with a toast.
     */
    protected String inputVerifyCode;

    private LinearLayout rootView;
    private LinearLayout contentLayout;
    private TopBar topBar;
    private Context context;

    /**
     * 登录模式
     */
    private int loginMode;
    /**
     * 标题资源ID
     */
    private int titleRes;

    /**
     * Zero means no image was set, and initViews then leaves the top bar's left button image as it
     * is.
     */
    private int guestImageRes;

    private Button registerBtn;

    private LinearLayout roleContainer;

    private RadioGroup roleRadioGroup;

    private Engine engine;
    /**
     * Created on the first showRoleDialog call and reused on later ones.
     */
    private RoleSelectDialogFragment roleDialog;

    /**
     * One display line per entry of userInfoList, rebuilt in the same order whenever a msg.what 8
     * result succeeds.
     */
    private ArrayList<String> roleNames = new ArrayList<>();

    /**
     * Set only from a successful msg.what 8 result; handleRoleSelection and onRoleSelected index
     * into it, so they need that result first.
     */
    private ArrayList<XXTUserInfo> userInfoList;

    /**
     * Taken from a successful msg.what 8 result and passed to the code request, the code check and
     * the updateInfo.do parameters; a failed msg.what 8 result sets it to an empty string.
     */
    private String ticket;

    /**
     * Kept so showVerifyCodeTip does not open a second dialog while one is still showing.
     */
    private Dialog needCodeDialog;


    /**
     * Finds and fills the widgets of rootView; it runs again after each role switch, so the phone
     * and password text are reset each time.
     */
    private void initViews() {
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_ly);
        topBar = (TopBar) rootView.findViewById(R.id.top_bar);

        topBar.setMode(1);
        topBar.getLeftBtn().setVisibility(View.VISIBLE);
        topBar.getRightBtn().setVisibility(View.GONE);
        topBar.getTitle().setText(titleRes);
        if (guestImageRes != 0) {
            topBar.getLeftBtn().setImageResource(guestImageRes);
        }

        contentLayout.setBackgroundResource(R.drawable.guest_bg);

        phoneEdit = (EditText) rootView.findViewById(R.id.phone_number_edit_text);
        pwdEdit = (EditText) rootView.findViewById(R.id.pwd_edit_text);

        phoneEdit.setFocusable(true);
        phoneEdit.requestFocus();

        // Teachers always get the current user's mobile prefilled; parents and students get it
        // only when not in student mode and the stored login role is 2, otherwise the field is
        // emptied.
        if(false == engine.isTeacher()){ // 家长或学生
            int roleType = PreferenceUtil.getInstance().getLoginRole();
            if(engine.isStudent() || (roleType != 2)){
                phoneEdit.setText("");
            }else{
                phoneEdit.setText(UserInfoManager.getInstance().getCurrentUser().getMobile());
            }
        }else{
            phoneEdit.setText(UserInfoManager.getInstance().getCurrentUser().getMobile());
        }

        pwdEdit.setText("");

        clearPhoneIv = (ImageView) rootView.findViewById(R.id.phone_number_clear_iv);
        clearPwdIv = (ImageView) rootView.findViewById(R.id.pwd_clear_iv);

        // The text was set just above, so this shows the clear icon only when a mobile number was
        // prefilled.
        if(phoneEdit.getText().toString() != null && !"".equals(phoneEdit.getText().toString())) {//输入框不为空，显示删除按钮
            clearPhoneIv.setVisibility(View.VISIBLE);
        }

        if(pwdEdit.getText().toString() != null && !"".equals(pwdEdit.getText().toString())) { //输入框不为空，显示删除按钮
            clearPwdIv.setVisibility(View.VISIBLE);
        }

        forgetPwdTv = (TextView) rootView.findViewById(R.id.forget_pwd);
        openWayTv = (TextView) rootView.findViewById(R.id.open_way);

        // For non-teachers the guest_login view is also hidden.
        if (engine.isTeacher()) {
            forgetPwdTv.setVisibility(View.VISIBLE);
        } else {
            forgetPwdTv.setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.guest_login).setVisibility(View.GONE);
        }

        verifyCodeLayout = (LinearLayout) rootView
                .findViewById(R.id.verify_code_ll);
        verifyCodeBtn = (Button) rootView.findViewById(R.id.verify_code_edit_btn);
        verifyCodeEdit = (EditText) rootView
                .findViewById(R.id.verify_code_edit_text);

        loginBtn = (Button) rootView.findViewById(R.id.login_btn);

        registerBtn = (Button)rootView.findViewById(R.id.register_btn);

    }

    /**
     * verifyCodeShown decides which path the login button takes, so it is always changed together
     * with the visibility of the layout.
     */
    private void setVerifyCodeVisible(boolean isVisible) {
        if (isVisible) {
            verifyCodeShown = true;
        } else {
            verifyCodeShown = false;
        }
        int visible = (!verifyCodeShown) ? View.GONE : View.VISIBLE;
        verifyCodeLayout.setVisibility(visible);
    }

    /**
     * Attaches the click, focus and text listeners; it runs again after each role switch, where
     * setOnClickListener replaces a listener but addTextChangedListener adds another watcher to a
     * view already bound.
     */
    private void bindListeners() {

        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.showScreen(1);
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {//输入文字后的状态
                if (arg0.length() <= 0) {
                    clearPhoneIv.setVisibility(View.GONE);

                } else {
                    clearPhoneIv.setVisibility(View.VISIBLE);
                }
                // Any edit hides the code row and clears verifyCodeShown, so the next login press
                // starts again from the first step.
                setVerifyCodeVisible(false);
            }
        });
        //监听手机号输入栏焦点改变
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon follows focus, so it hides when the field loses focus even with
                // text left, and shows on focus even when empty.
                clearPhoneIv.setVisibility(!hasFocus ? View.GONE : View.VISIBLE);
            }

        });
        //编辑密码输入框文字改变
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0.length() <= 0) {
                    clearPwdIv.setVisibility(View.GONE);

                } else {
                    clearPwdIv.setVisibility(View.VISIBLE);
                }
                setVerifyCodeVisible(false);
            }
        });

        //监听密码输入栏焦点改变
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                clearPwdIv.setVisibility(!hasFocus ? View.GONE : View.VISIBLE);
            }

        });
        //点击手机号清空按钮，清空手机号输入框
        clearPhoneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText(""); //清空手机号输入框
                // Stops a running countdown and resets it to BaseScreenFragment.VERIFY_CODE_TIME
                // before updateVerifyCodeButton redraws the code button.
                timeHandler.removeMessages(0);
                verifyCodeCountdown = BaseScreenFragment.VERIFY_CODE_TIME;
                updateVerifyCodeButton();

            }
        });
        //点击密码清空按钮，清空密码输入框
        clearPwdIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdEdit.setText("");
                timeHandler.removeMessages(0);
                verifyCodeCountdown = BaseScreenFragment.VERIFY_CODE_TIME;
                updateVerifyCodeButton();
            }
        });

        forgetPwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending countdown ticks are dropped before leaving for the forgotten-password
                // flow.
                timeHandler.removeMessages(0);
                LoginManager.getInstance().forgotPassword();
            }
        });

        openWayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving for another screen also cancels the queued countdown tick.
                engine.showScreen(93);
                timeHandler.removeMessages(0);
            }
        });

        verifyCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a code for the typed number with the stored ticket; the reply comes
                // back through loginCallback.
                String loginName = phoneEdit.getText().toString();
                LoginManager.getInstance().requestVerifyCode(loginName, ticket, loginCallback);
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(engine.isTeacher() == false) {
                    engine.isStudent();
                }

                String loginName = phoneEdit.getText().toString();
                String pwd = pwdEdit.getText().toString();

                // Clears any pending login hint on the engine before this attempt is validated.
                engine.showLoginHint = false;
                engine.loginHint = "";
                // Checks run in this order and stop at the first failure, each with its own toast:
                // empty phone, empty password, a phone for which parseLongSafe gives 0, then no
                // network.
                if (loginName.equalsIgnoreCase("")) {
                    Toast.makeText(engine.getMainActivity(), R.string.login_error_1, Toast.LENGTH_SHORT).show();
                } else if (pwd.equalsIgnoreCase("")) {
                    Toast.makeText(engine.getMainActivity(), R.string.login_error_2, Toast.LENGTH_SHORT).show();
                } else if (AppUtils.parseLongSafe(loginName) == 0){
                    Toast.makeText(engine.getMainActivity(), R.string.login_error_3, Toast.LENGTH_SHORT).show();
                } else {
                    if (engine.isNetworkAvailable()) {
                        // First step: for the yunnan province the credentials go through
                        // LoginManager behind a progress dialog and the reply drives
                        // OperateCallback; other provinces log in directly.
                        if(verifyCodeShown == false) {
                            if((engine.getProvince() != null) && ("yunnan".equals(engine.getProvince()))){
                                showInProgress(R.string.request_need_verify_code, true, true);
                                LoginManager.getInstance().checkYunnanLogin2(loginName, pwd, loginCallback);
                            } else {
                                login(new String[]{loginName, pwd});
                            }
                        } else {
                            // Second step: the typed code is checked against the ticket from the
                            // first step.
                            inputVerifyCode = verifyCodeEdit.getText().toString();

                            if (!"".equals(inputVerifyCode)) {
                                LoginManager.getInstance().checkVerifyCode(ticket, inputVerifyCode, loginCallback);
                            } else {
                                Toast.makeText(engine.getMainActivity(), R.string.input_hint_please_input_verify_code, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(engine.getMainActivity(), R.string.network_disable, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().register();
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the background outside the fields hide the soft keyboard.
                hiddenKeyboard();
            }
        });
    }

    /**
     * Results are posted to operateHandler so that all view updates happen on the thread that
     * created the fragment. Any non-success result becomes what -1 with a null obj, which shows
     * the generic login error.
     */
    private LoginVerifyCodeCallback loginCallback = new LoginVerifyCodeCallback() {
        @Override
        public void onVerifyCodeResult(int success, int command, LoginVerifyCodeInfo obj) {
            Message msg;
            if (success == 1) { // success
                msg = new Message();
                // The command number becomes what, so OperateCallback can tell which request
                // answered.
                msg.what = command;
                msg.obj = obj;

            } else {
                msg = new Message();
                msg.what = -1;// error
                msg.obj = null;
            }

            operateHandler.sendMessage(msg);
        }
    };

    /**
     * Handles each posted result on operateHandler's thread; every path returns true, and a
     * msg.what it does not know is dropped.
     */
    private class OperateCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            LoginVerifyCodeInfo info;

            AppLog.info("dcc", "operateHandler handleMessage()=");
            // Any progress dialog is closed first, whichever result arrived.
            cancelInProgress();

            // Read here because the msg.what 16 branch logs in with the fields' current text.
            String loginName = phoneEdit.getText().toString();
            String password = pwdEdit.getText().toString();
            //判断消息类型
            if (msg.what == 8) {

                // A msg.what 8 result with error_code "0" carries the ticket, the user list and
                // isCode; any other msg.what 8 result clears the ticket and falls through to
                // showLoginError with that info.
                info = (LoginVerifyCodeInfo) msg.obj;

                if ((info != null) && ("0".equals(info.error_code))) {
                    ticket = info.ticket;

                    userInfoList = info.listXXTUsers;
                    // roleNames is rebuilt in the same order as userInfoList, so the index picked
                    // in the role dialog maps directly to the user list in onRoleSelected.
                    roleNames.clear();
                    // Each line is the name, a role label, the mobile and the school name, each
                    // followed by two spaces; the label comes from the engine's mode, with isadmin
                    // 1 choosing the admin label for teachers.
                    for(int i =0; i < userInfoList.size();i++){
                        StringBuffer roleName = new StringBuffer();
                        roleName.append(userInfoList.get(i).name);

                        roleName.append("  ");
                        if(engine.isTeacher()){//teacher
                            if(userInfoList.get(i).isadmin == 1) //管理员
                                roleName.append("管理员");
                            else
                                roleName.append("老师");
                        } else if(engine.isStudent()){//student
                            roleName.append("学生");
                        }else{//parent
                            roleName.append("家长");
                        }
                        roleName.append("  ");
                        roleName.append(userInfoList.get(i).mobile);
                        roleName.append("  ");
                        roleName.append(userInfoList.get(i).schoolname);
                        roleName.append("  ");
                        roleNames.add(roleName.toString());
                    }

                    // isCode "1" asks for a code before going on, "0" goes straight to role
                    // selection, and any other value does neither.
                    if("1".equals(info.isCode)) {// check Vericode
                        showVerifyCodeTip();
                        setVerifyCodeVisible(true);
                        return true;
                    }else if("0".equals(info.isCode)){
                        handleRoleSelection();
                    }
                    return true;
                } else {
                    ticket = "";
                }
            } else if (msg.what == 2) {
                // A code was sent: queued ticks are removed before a new one is posted so only one
                // countdown chain runs; the info then falls through to showLoginError.
                timeHandler.removeMessages(0);
                timeHandler.sendEmptyMessage(0);
                BaseScreenFragment.setVerifyCodeTime(BaseScreenFragment.VERIFY_CODE_TIME);
                info = (LoginVerifyCodeInfo) msg.obj;
            } else if(msg.what == 4) {
                // The code check passed when error_code is "0" and role selection follows;
                // otherwise the info is shown as an error.
                info = (LoginVerifyCodeInfo) msg.obj;
                if ((info != null) && ("0".equals(info.error_code))) {
                    handleRoleSelection();
                    return true;
                }
            } else if (msg.what == 16) {
                // Only non-null info arrives as 16, since onRoleSelected reports a failure as
                // success 0, which becomes -1. The sid and xxt id are stored in preferences, the
                // current user, the engine and the database before login runs with the current
                // fields.
                info = (LoginVerifyCodeInfo) msg.obj;
                AppLog.debug("MESSAGE_UPDATE_INFO ", "sid=" + info.sid);
                PreferenceUtil.getInstance().setSid(info.sid);
                UserInfoManager.getInstance().getCurrentUser().setXxtId(info.xxt_userid);
                engine.xxtUserId = info.xxt_userid;
                UserInfoManager.getInstance().getUserInfo().updateXxtIdAndIsK12(sqlDb, info.xxt_userid, info.isK12User);
                login(new String[]{loginName, password});
                return true;
            } else if (msg.what == -1) {
                showLoginError(null);
                return true;
            } else {
                return true;
            }
            // Reached by a msg.what 2 result, a failed msg.what 4 check and a failed msg.what 8
            // result.
            showLoginError(info);
            return true;
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so OperateCallback runs
     * there whatever thread sent the message.
     */
    private Handler operateHandler = new Handler(new OperateCallback()) {
    };

    /**
     * Opens the database, keeps the soft keyboard hidden at start and inflates the layout by
     * engine mode; for parents it sets up the role group before initViews and bindListeners run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        sqlDb = MicroSchoolDatabase.getDatabase(context);

        engine = Engine.getInstance();
        if (engine.getMainActivity() != null) {
            engine.getMainActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        if(engine.isTeacher()) {
            rootView = (LinearLayout) inflater.inflate(R.layout.guest_login_teacher, container, false);
        }else{
            rootView = (LinearLayout) inflater.inflate(R.layout.guest_login_parent, container, false);
            roleContainer = (LinearLayout)rootView.findViewById(R.id.role_login_ll);
            // The parent and student sub-layouts are inflated once into the inherited
            // containerLayout and bottomLayout; only one sits in roleContainer at a time, starting
            // with the parent one.
            containerLayout = (LinearLayout)inflater.inflate(R.layout.role_login_parent_ll,rootView,false);
            bottomLayout = (LinearLayout)inflater.inflate(R.layout.role_login_student_ll,rootView,false);
            roleRadioGroup = (RadioGroup)rootView.findViewById(R.id.login_role_rg);
            roleContainer.addView(containerLayout);


            roleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // A switch sets the engine's student flag and swaps the sub-layouts; if the
                    // chosen layout still has a parent, that parent's views are removed first,
                    // because addView throws for a view that already has a parent.
                    if(checkedId == R.id.parent_role_rb)
                    {//parent role selected
                        engine.setStudent(false);
                        roleContainer.removeView(bottomLayout);
                        if(containerLayout.getParent() != null) {
                            ((ViewGroup)containerLayout.getParent()).removeAllViewsInLayout();
                        }
                        roleContainer.addView(containerLayout);
                    }
                    else
                    if(checkedId == R.id.student_role_rb)
                    {//student role selected
                        engine.setStudent(true);
                        roleContainer.removeView(containerLayout);
                        if(bottomLayout.getParent() != null)
                            ((ViewGroup)bottomLayout.getParent()).removeAllViewsInLayout();
                        roleContainer.addView(bottomLayout);
                    }
                    else
                    {
                        // Any other checked id returns without rebuilding the widgets.
                        return;
                    }
                    // Rerun so the fields and listeners point at the widgets of the layout now
                    // shown.
                    initViews();
                    bindListeners();
                }
            });
        }

        initViews();

        bindListeners();

        engine.resetBottomScreen();

        return rootView;
    }

    /**
     * Only stores values; titleRes is shared with setGuestContent, so whichever runs last sets the
     * title shown by the next initViews.
     */
    public void setTitleAndMode(int loginMode, int titleRes) {
        this.loginMode = loginMode;
        this.titleRes = titleRes;
    }

    /** Engine's guest tab pages: the tab's picture and title, set before the view is created. */
    public void setGuestContent(int imageRes, int titleRes) {
        this.guestImageRes = imageRes;
        this.titleRes = titleRes;
    }

    @Override
    public void handleMessage(Bundle arg0) {


    }

    @Override
    public void refresh(boolean force) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onResume() {
        // On each resume the code button is handed to the base class and the confirm button is
        // refreshed.
        super.onResume();
        AppLog.info("dcc", "onResume "+verifyCodeBtn);
        setVerifyCodeBtn(verifyCodeBtn);
        refreshConfirmBtn();
    }




    // handle the timer of verify code
    private class VerifyCodeTimerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Above 1 the count drops by one, the button shows it disabled and the tick re-posts
            // after 1000 ms; at 1 it resets to VERIFY_CODE_TIME and re-enables, ending the chain.
            // From 3: shows 2, then 1, then re-enables on the third tick; 0 or below does nothing.
            if (verifyCodeCountdown > 1) {

                verifyCodeCountdown--;

                if (verifyCodeBtn != null) {
                    verifyCodeBtn.setText(engine.getMainActivity().getString(R.string.tip_input_get_code_param,
                            verifyCodeCountdown));
                    verifyCodeBtn.setEnabled(false);
                    verifyCodeBtn.setBackgroundResource(R.drawable.guest_vervify_grey);
                }
                timeHandler.sendEmptyMessageDelayed(0, 1000);
            } else if (verifyCodeCountdown == 1) {
                verifyCodeCountdown = BaseScreenFragment.VERIFY_CODE_TIME;

                if (verifyCodeBtn != null) {
                    verifyCodeBtn.setEnabled(true);
                    verifyCodeBtn.setBackgroundResource(R.drawable.rect_bg_login_button);
                    verifyCodeBtn.setText(engine.getMainActivity().getString(R.string.tip_input_get_code));
                }
            }

            return true;
        }

    }
    /**
     * Uses only message 0, so removeMessages(0) elsewhere cancels a running countdown.
     */
    private Handler timeHandler = new Handler(new VerifyCodeTimerCallback());

    /**
     * The dialog cannot be cancelled; its one button shows the code row and asks for a code for
     * the current number with the stored ticket.
     */
    private void showVerifyCodeTip() {
        if (needCodeDialog != null && needCodeDialog.isShowing()) {
            return;
        }

        String mssage = engine.getMainActivity().getString(R.string.tip_need_verify_code_for_login);

        needCodeDialog = new AlertDialog.Builder(engine.getMainActivity()).setMessage(mssage)
                .setPositiveButton(R.string.iknow, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        setVerifyCodeVisible(true);

                        String loginName = phoneEdit.getText().toString();
                        LoginManager.getInstance().requestVerifyCode(loginName, ticket, loginCallback);

                    }
                }).setCancelable(false).show();
    }

    /**
     * Redraws the code button without starting a timer: below VERIFY_CODE_TIME it shows a disabled
     * countdown label, at exactly VERIFY_CODE_TIME the enabled get-code label, and above it
     * nothing changes.
     */
    private void updateVerifyCodeButton() {

        if (verifyCodeCountdown < VERIFY_CODE_TIME) {

            if (verifyCodeBtn != null) {
                verifyCodeBtn.setText(engine.getMainActivity().getString(
                        R.string.tip_input_get_code_param, verifyCodeTime));
                verifyCodeBtn.setEnabled(false);
                verifyCodeBtn.setBackgroundResource(R.drawable.guest_vervify_grey);
            }

        } else if (verifyCodeCountdown == VERIFY_CODE_TIME) {
            if (verifyCodeBtn != null) {
                verifyCodeBtn.setEnabled(true);
                verifyCodeBtn.setBackgroundResource(R.drawable.rect_bg_login_button);
                verifyCodeBtn.setText(engine.getMainActivity().getString(R.string.tip_input_get_code));
            }
        }
    }

    /**
     * More than one user opens the picker; otherwise the first user is taken as selected without a
     * dialog.
     */
    private void handleRoleSelection() {
        if(userInfoList.size() > 1){
            showRoleDialog();
        }else{
            onRoleSelected(0);
        }
    }

    private void showRoleDialog() {

        if (roleDialog == null) {
            roleDialog = RoleSelectDialogFragment.newInstance(roleNames);
        }

        // Not cancelable, so back presses and outside taps do not close it.
        roleDialog.setCancelable(false);
        roleDialog.setOnSelectRoleListener(this);
        roleDialog.show(getFragmentManager(), "SelectXXTRoleDialog");
    }

    @Override
    public void onRoleSelected(int roleIndex) {
        // Dismissed only when visible, since with one user this is called directly and no dialog
        // was shown.
        if (roleDialog != null && roleDialog.isVisible()) {
            roleDialog.dismiss();
        }

        String url = ServerConfig.sidApiBase + "updateInfo.do";
        AppLog.info("dcc", "OnRoleSelect() url=" + url);

        XXTUserInfo userInfo = userInfoList.get(roleIndex);

        TreeMap<String, String> param = LoginManager.getInstance().buildUpdateInfoParams(ticket,userInfo.mobile,
                userInfo.schoolname,userInfo.eccode,userInfo.name,userInfo.xxt_userid);

        // The school is saved before the request finishes, so it is kept even if updateInfo.do
        // fails.
        UserInfoManager.getInstance().getCurrentUser().setSchoolId(userInfo.schoolId);
        UserInfoManager.getInstance().getCurrentUser().updateSchool(sqlDb, userInfo.schoolId, userInfo.schoolname);

        PreferenceUtil.getInstance().setEccode(userInfo.eccode);
        PreferenceUtil.getInstance().setPreCityCode(userInfo.cityId);

        // The result comes back through loginCallback as command 16. An exception is reported
        // with success 0, which ends in the generic error. A response that is null or of another
        // type posts nothing.
        HttpController.INSTANCE.doPost( url,  param, LoginVerifyCodeInfo.class, new HttpCallback() {
            @Override
            public void onException(Throwable ex) {
                ex.printStackTrace();

                if(MSUtil.checkObjNotNull(loginCallback)) {
                    loginCallback.onVerifyCodeResult(0, 16, null);
                }
            }

            @Override
            public void onSuccess(MSBaseResponse data, String json) {
                if (MSUtil.checkObjNotNull(data) && data instanceof LoginVerifyCodeInfo) {
                    LoginVerifyCodeInfo info = (LoginVerifyCodeInfo) data;
                    if(MSUtil.checkObjNotNull(loginCallback)) {
                        loginCallback.onVerifyCodeResult(1, 16, info);
                    }
                }
            }
        });
    }
}
