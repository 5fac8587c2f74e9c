/*
 * Builds the settings screen: it inflates the layout, sets up the top bar, gives each row a click
 * listener and shows the current user's phone number. A click is dispatched by view id inside
 * SettingClickListener to one of three outcomes. Most rows open a numbered screen through
 * engine.showScreenWithHistory. The privacy policy, change-password and account-cancellation rows
 * first pass a ResourceUrlBuilder to engine.setScreenParams and then open screen 98. The exit row
 * asks for confirmation and then clears the session state and drops the app into guest mode.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.login.LoginManager;
import com.obnolio.xiaoxuntong.manager.leave.AskLeaveManager;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.notice.NoticeContactDao;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.CloudLoginHelper;
import com.obnolio.xiaoxuntong.widget.TopBar;

/**
 * 功能描述：设置界面
 */
public class SettingFragment extends BaseScreenFragment {
    public static final String CLASS_NAME = SettingFragment.class.getCanonicalName();
    Context context;
    public boolean reloginPending = false;

    @Override
    protected void screenTrack() {
        super.screenTrack();
        // Reports the visit to this screen under the "/mine/setting" path, after the base class
        // has done its own tracking.
        engine.trackEvent("/mine/setting", "设置");
    }

    @Override
    public void handleMessage(Bundle msg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void refresh(boolean init) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        rootView = inflater.inflate(R.layout.setting, container, false);
        // The context comes from the inflated view and is also stored in mContext, which the
        // logout dialog later passes to NoticeContactDao.getInstance.
        context = rootView.getContext();
        mContext = context;

        //初始化标题
        TopBar topBar = (TopBar) rootView.findViewById(R.id.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(R.string.setting);
        topBar.getRightBtn().setVisibility(View.GONE);

        topBar.getLeftBtn().setVisibility(View.VISIBLE);
        // The top-bar back arrow opens screen 131 with history, which is a different path from
        // onBack, where the engine's default back handling is used.
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.showScreenWithHistory(131);
            }
        });

        // A null listener leaves the "my account" row with no click handler, so tapping it does
        // nothing.
        rootView.findViewById(R.id.setting_my_account_btn).setOnClickListener(null);
        // Each row gets its own SettingClickListener instance. The listener branches only on the
        // clicked view's id, so the separate instances all behave the same way.
        rootView.findViewById(R.id.setting_new_msg_notify_btn).setOnClickListener(new SettingClickListener());
        rootView.findViewById(R.id.setting_general_btn).setOnClickListener(new SettingClickListener());
        rootView.findViewById(R.id.setting_privacy_btn).setOnClickListener(new SettingClickListener());
        rootView.findViewById(R.id.setting_privacy_content_btn).setOnClickListener(new SettingClickListener());
        rootView.findViewById(R.id.setting_feedback_btn).setOnClickListener(new SettingClickListener());
        rootView.findViewById(R.id.setting_about_btn).setOnClickListener(new SettingClickListener());
        rootView.findViewById(R.id.exit_btn).setOnClickListener(new SettingClickListener());
        //-----账号和安全-----
        rootView.findViewById(R.id.setting_change_pwd_btn).setOnClickListener(new SettingClickListener());
        rootView.findViewById(R.id.setting_switch_account).setOnClickListener(new SettingClickListener());
        rootView.findViewById(R.id.setting_unregister_account).setOnClickListener(new SettingClickListener());

        // The user info is dereferenced without a check, so a current user must already be loaded
        // when this view is created.
        String userName = UserInfoManager.getInstance().getUserInfo().getPhoneNumber();
        TextView userTextView = (TextView) rootView.findViewById(R.id.setting_my_phone_number);
        userTextView.setText(userName);
        return rootView;
    }

    @Override
    public void onBack() {
        engine.goBackDefault();
    }

    /**
     * Maps the id of a clicked row to its action. Every navigation goes through
     * showScreenWithHistory, so the engine can return to this settings screen afterwards.
     */
    class SettingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int screenCode;
            if (v.getId() == R.id.setting_my_account_btn) {
                //我的帐号
                AppLog.info("setting", "setting_my_account_btn");
                screenCode = 22;
                engine.showScreenWithHistory(screenCode);
            } else if (v.getId() == R.id.setting_new_msg_notify_btn) {
                //新消息通知
                AppLog.info("setting", "setting_new_msg_notify_btn");
                screenCode = 30;
                engine.showScreenWithHistory(screenCode);
            } else if (v.getId() == R.id.setting_general_btn) {
                AppLog.info("setting", "setting_general_btn");
                screenCode = 52;
                engine.showScreenWithHistory(screenCode);
            } else if (v.getId() == R.id.setting_privacy_btn) {
                //隐私
                AppLog.info("setting", "setting_privacy_btn");
                //如果是老师模式，显示隐私设置界面
                if (engine.isTeacher()) {
                    screenCode = 45;
                } else {
                    //否则显示家长模式隐私设置界面
                    screenCode = 47;
                }
                engine.showScreenWithHistory(screenCode);
            } else if (v.getId() == R.id.setting_privacy_content_btn) {
                //通过url打开隐私政策界面
                ResourceUrlBuilder builder = new ResourceUrlBuilder();
                // For the privacy policy, url carries the display title and sid carries the policy
                // address from ServerConfig. Setting loaded to false (with closeOnBack left unset)
                // makes this entry differ from the change-password and cancellation entries.
                builder.url = "隐私政策";
                builder.sid = ServerConfig.safeRuleUrl;
                builder.loaded = false;
                // The parameters have to be handed to the engine before screen 98 is shown, so
                // that they are already in place when that screen opens.
                engine.setScreenParams(builder);
                engine.showScreenWithHistory(98);
            } else if (v.getId() == R.id.setting_feedback_btn) {
                AppLog.info("setting", "setting_feedback_btn");
                screenCode = 57;
                engine.showScreenWithHistory(screenCode);
            } else if (v.getId() == R.id.setting_about_btn) {
                AppLog.info("setting", "setting_about_btn");
                screenCode = 89;
                engine.showScreenWithHistory(screenCode);
            } else if (v.getId() == R.id.setting_change_pwd_btn) {
                AppLog.info("setting", "setting_change_pwd_btn");
                ResourceUrlBuilder builder = new ResourceUrlBuilder();
                // The same web screen 98 is reused here, pointed at the change-password address,
                // with loaded and closeOnBack both set to true.
                builder.sid = ServerConfig.appPwdUrl;
                builder.loaded = true;
                builder.closeOnBack = true;
                engine.setScreenParams(builder);
                engine.showScreenWithHistory(98);
            } else if (v.getId() == R.id.setting_switch_account) {
                //切换账号
                AppLog.info("setting", "setting_switch_account");
                engine.showScreenWithHistory(10006);
            } else if (v.getId() == R.id.setting_unregister_account) {
                //帐号注销
                ResourceUrlBuilder builder = new ResourceUrlBuilder();
                // Account cancellation uses the same web-screen pattern as change-password,
                // pointed at the cancellation statement address, and records a tracking event once
                // navigation has been requested.
                builder.sid = ServerConfig.logoffDeclareUrl;
                builder.loaded = true;
                builder.closeOnBack = true;
                engine.setScreenParams(builder);
                engine.showScreenWithHistory(98);
                engine.trackEvent("/mine/closeaccount", "账号注销");
            } else if (v.getId() == R.id.exit_btn) {
                //新确认对话框
                new AlertDialog.Builder(v.getContext())
                        .setTitle(R.string.setting_logout)
                        .setMessage(R.string.setting_logout_confirm)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 确定按钮点击事件
                                        UserInfo2 userInfo = UserInfoManager.getInstance().getUserInfo();
                                        // The need-login flag is set and saved to the database
                                        // first, before the cloud session is ended and any
                                        // in-memory data is cleared.
                                        userInfo.setNeedLogin(1);
                                        userInfo.save(MicroSchoolDatabase.getDatabase(), false);
                                        CloudLoginHelper.logout();
                                        // Clears the cached school list and the selected child for
                                        // leave requests, so that the next user does not see data
                                        // left behind by this one.
                                        NoticeContactDao.getInstance(mContext).getSchools().clear();
                                        AskLeaveManager.getInstance().selectedKid = null;
                                        prepareReLogin();
                                        LoginManager.getInstance().clearKickDialogFlags();

                                        //切换为游客模式
                                        engine.setIsGuest(true);
                                        engine.showScreen(2, false);

                                        engine.trackEvent("/user/logout", "用户注销");
                                    }
                                }).setNegativeButton(R.string.no, null).show();
            }
        }
    }
}
