/*
 * The SMS backup and restore home screen. onCreate leaves at once with a toast when there is no
 * login token; otherwise it shows the last backup time and asks for READ_SMS, first through a
 * one-time explanatory dialog. It registers mHandler with MessageCenter and SmsProgressManager,
 * and handleMessage turns incoming message codes into progress bar and banner updates. onResume
 * rebuilds the bar from the shared ShowSMSUtil state and the SmsProgressManager global progress,
 * since updates are skipped while the screen is paused. The auto sync toggle, the restore
 * confirmation and the default-SMS-app checks all read and write shared SharePreferencesUtil
 * flags, mainly "is_waiting_of_autobackup" and a per-account auto sync key.
 */
package com.chinamobile.mcloud.sdk.backup.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.comm.sms.IBackupLogic;
import com.chinamobile.mcloud.sdk.backup.comm.sms.NotifySMSDataChange;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.DateUtil;
import com.chinamobile.mcloud.sdk.backup.contacts.view.ConfirmDialog;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.manager.SmsProgressManager;
import com.chinamobile.mcloud.sdk.backup.util.BackupUtil;
import com.chinamobile.mcloud.sdk.backup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.PermissionUtil;
import com.chinamobile.mcloud.sdk.backup.util.RecordPackageUtils;
import com.chinamobile.mcloud.sdk.backup.util.SMSUtil;
import com.chinamobile.mcloud.sdk.backup.util.ShowSMSUtil;
import com.chinamobile.mcloud.sdk.backup.widget.sms.BackupProgressBaseView;
import com.chinamobile.mcloud.sdk.backup.widget.sms.SmsItem;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.data.sms.MarketTaskNotifyOutput;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.record.core.CloudSdkRecordPackage;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.cloud.msg.operation.BackupMsgOperation;
import com.huawei.tep.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 短信备份恢复  首页
 */
public class MainSMSActivity extends CloudSdkBaseActivity implements BackupProgressBaseView.AnimatorFinishCallback {
    /**
     * Banner shown by dealSMSPrivilege and by one message code, and hidden by the tv_open click
     * and by several message codes.
     */
    protected LinearLayout llPermission;
    private CheckedTextView backupSyncSMSTextView;
    private RelativeLayout mBackupLayout;
    private static final int REQUEST_PERMISSION_SMS = 0x0a;

    private SmsItem smsItem;
    /**
     * Obtained in initLogics; restoreSmsAll drives a full restore through it.
     */
    public IBackupLogic mBackupLogic;   //数据操作的接口类
    /**
     * Set when the user turns auto sync on. restartBackup registers the SMS observer once and
     * clears it; it is also cleared when auto sync is turned off or a total-progress message
     * reports an auto backup.
     */
    private boolean isAutoOpen = false;
    /**
     * True from onPause until onResume or onRestart; some backup progress updates are skipped
     * while it is set.
     */
    private boolean mIsPause = false;

    protected TextView mTvBackup;

    protected BackupProgressBaseView mProgressView;

    /**
     * The first-run permission dialog; non-null only while it is showing, and both of its buttons
     * null it after dismissing.
     */
    private CloudSdkBaseDialog mDialog;
    /**
     * Request code that onRequestPermissionsResult matches to decide whether a denial closes the
     * screen.
     */
    private final int CODE_PERMISSION = 100;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Must come before setContentView; Android rejects window features requested after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_sms_base);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);
        SystemUtil.resizeTitleBar(findViewById(R.id.backup_tab));
        // Registers mHandler with MessageCenter before the login check, so the handler is added
        // even when the activity finishes right away; onDestroy removes it.
        initLogics();
        mTvBackup = (TextView) findViewById(R.id.tv_backup);
        mProgressView = (BackupProgressBaseView) findViewById(R.id.progressView);
        llPermission = findViewById(R.id.ll_permission);
        FrameLayout frameLayout = findViewById(R.id.footerLayout);
        // Inflated with no parent and then added into footerLayout, so the footer holds the
        // screen's main rows.
        View mainView = LayoutInflater.from(this).inflate(R.layout.layout_actvity_main_sms, null);
        frameLayout.addView(mainView);
        // Runs before the login check, so an "sms_body" extra can open the default-app dialog even
        // for a user who is not logged in.
        initIntent();
        // With an empty token, finish() inside onCreate makes the framework go straight to
        // onDestroy. onResume, which uses views set up in initView, is therefore not reached.
        if (TextUtils.isEmpty(CloudSdkAccountManager.getUserInfo().getToken())) {
            showToast(getResources().getString(R.string.is_not_login));
            finish();
            return;
        }
        initView();
        mProgressView.setmAnimatorFinishCallback(this);
        // The same handler also receives SmsProgressManager updates; finish() removes it there.
        SmsProgressManager.getInstance().setHandler(mHandler);

        // 添加到缓存
        SMSUtil.getContactAllForCloud(this);
        // The flag is written as soon as the dialog is shown, so the dialog appears on the first
        // launch only. Later launches go straight to the permission request.
        if (SharePreferencesUtil.getBoolean("sms_backup_first_tip",false)) {
            //已经不是第一次了
            checkPermission();
        } else {
            showFirstPermissionDialog();
            SharePreferencesUtil.putBoolean("sms_backup_first_tip",true);
        }
        // Copies the login token into McsConfig under "user_token" for the McsConfig-based
        // library, which includes the BackupMsgOperation used to cancel auto backups.
        McsConfig.setString("user_token", CloudSdkAccountManager.getUserInfo().getToken());
    }

    /**
     * 开启短信监听器，开启了自动同步时上报
     */
    private void autoBackup() {
        // The tag string passed here is the same one used by restartBackup and restoreSmsAll.
        NotifySMSDataChange.registerContentObserver(getApplicationContext(), true, "com.chinamobile.mcloud.sdk.backup.activity.mainsmsactivity");  //开启短信监听器
        // Record "30300301" is reported only when the ConfigUtil auto sync setting is on.
        if (ConfigUtil.getSMSAutoSyncSeting(MainSMSActivity.this)) {
            // 上报自动同步启用
            RecordPackageUtils.getInstance().get("30300301").finishSimple(MainSMSActivity.this, true);
        }
    }

    /**
     * Stores the local SMS/MMS total under a key that starts with the phone number, and only when
     * no backup or restore is running or pending.
     */
    private void preferenceswithout(){
        //没有备份或恢复时，缓存本地短彩信总数
        if (!ShowSMSUtil.isBackuping() && !ShowSMSUtil.isRestoring()) {
            if (ShowSMSUtil.isPendding()) {
                return;
            }
            int total_count = SMSUtil.getTotalCount(this, 0);
            SharePreferencesUtil.putInt(ConfigUtil.getPhoneNumber(this) + "menu_sms_small_red_num", total_count);
        }
    }

    /**
     * Restores the last-backup label, then zeroes the shared progress so the next onResume starts
     * from 0.
     */
    private void callBackOver(){
        smsLastTime();
        SmsProgressManager.getInstance().clearProgress();
    }

    /**
     * i is the bar progress and state is the text shown with it; reset passes 0 and "" to blank
     * the bar.
     */
    protected void setProgress(int i, String state) {
        LogUtil.i("TAG", "setProgress  progress,  state : "+state);
        mProgressView.setProgressAndState(i,state);
    }

    protected void setOnlyState(String strState){
        // Shows text without progress, at size 12 in the main_black_text_color_70 color;
        // smsLastTime uses it for the last-backup label.
        mProgressView.setOnlyState(strState,12.0f,R.color.main_black_text_color_70);
    }

    /**
     * Plays the completion animation on mProgressView.
     */
    protected void setFinishWithAnimate(String strState){
        LogUtil.i("TAG","setFinishWithAnimate state: "+strState);
        mProgressView.setFinishWithAnimate(strState);
    }

    /**
     * This is the AnimatorFinishCallback registered on mProgressView in onCreate; it blanks the
     * bar and restores the last-backup label through reset.
     */
    @Override
    public void onFinish() {
        reset();
    }

    protected void setTips(String tips){
        mTvBackup.setText(tips);
    }

    /**
     * Must run before mHandler receives messages, because the handler cases use mBackupLogic
     * indirectly through restore paths.
     */
    protected void initLogics() {
        mBackupLogic = (IBackupLogic) LogicBuilder.getInstance(this).getLogicByInterfaceClass(IBackupLogic.class);
        MessageCenter.getInstance().addHandler(mHandler);
    }

    /**
     * Sets up the title bar and the auto sync checkbox, and routes six view ids through
     * onClickNoDouble.
     */
    public void initView() {
        smsLastTime();

        mBackupLayout = (RelativeLayout) findViewById(R.id.rl_manual_sync);
        TextView tv_title = findViewById(R.id.tv_title);
        View topBar = findViewById(R.id.top_bar);
        topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.background_grey));
        tv_title.setText(getString(R.string.sms_backup));
        tv_title.setTextColor(ContextCompat.getColor(this, R.color.black));
        tv_title.setTypeface(Typeface.DEFAULT_BOLD);
        backupSyncSMSTextView = (CheckedTextView) findViewById(R.id.check_auto_sync);
        // The key is the account name followed by "sms_suto_syn_setting", so each account keeps
        // its own auto sync choice.
        boolean autoSyncMMSSetting = SharePreferencesUtil.getBoolean(CloudSdkAccountManager.getUserInfo().getAccount() + "sms_suto_syn_setting", false);
        backupSyncSMSTextView.setChecked(autoSyncMMSSetting);
        setOnNoDoubleClickListener(new int[]{R.id.rl_manual_sync, R.id.rl_recovery, R.id.btn_back, R.id.check_auto_sync, R.id.rl_cloud_sms, R.id.tv_open});
    }

    /**
     * Requests READ_SMS only when it is missing. A denial is handled in
     * onRequestPermissionsResult, which closes the screen.
     */
    private void checkPermission(){
        String[] permissions = new String[]{
            Manifest.permission.READ_SMS,
        };
        if (!PermissionUtil.checkPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, CODE_PERMISSION);
        }
    }

    /**
     * A non-empty "sms_body" extra is the only trigger for the default-app dialog.
     */
    private void initIntent() {
        String action = getIntent().getStringExtra("sms_body");
        if (!TextUtils.isEmpty(action)) {
            showChangeDefualtSms();
        }
    }


    @Override
    public void onClickNoDouble(View v) {
        super.onClickNoDouble(v);
        // Read once before dispatch; the restore and cloud SMS branches refuse to run while an
        // auto backup is still waiting.
        final boolean isWaitingAutoBackup = SharePreferencesUtil.getBoolean("is_waiting_of_autobackup", false);
        int id = v.getId();
        if (id == R.id.check_auto_sync) {
            // The record is reported on every tap, including taps that are then refused because a
            // restore is running.
            CloudSdkRecordPackage rp = RecordPackageUtils.getInstance().get("30300301");
            rp.builder().setDefault(this.getBaseContext());
            rp.finish(true);
            // While a restore is running or pending, the toggle keeps its current checked state.
            if (ShowSMSUtil.isRestoring() || ShowSMSUtil.isRestorePendding()) {
                showToast(getResources().getString(R.string.sms_restoring_please_wait));
                return;
            }
            // An unchecked box means the user is turning auto sync on. The bar is set to 0 with
            // the backing-up text, the shared progress and waiting flag are set, the manual backup
            // row is hidden, and the per-account preference is stored as true.
            if (!backupSyncSMSTextView.isChecked()) {
                LogUtil.d("TAG", "open backup");
                setProgress(0, getString(R.string.sms_status_backuping));
                SmsProgressManager.getInstance().setSmsBackupProgress(0);
                SharePreferencesUtil.putBoolean("is_waiting_of_autobackup", true);
                isAutoOpen = true;
                showToast(getResources().getString(R.string.sms_auto_backup_opened));
                mBackupLayout.setVisibility(View.GONE);
                backupSyncSMSTextView.toggle();
                SharePreferencesUtil.putBoolean(CloudSdkAccountManager.getUserInfo().getAccount() + "sms_suto_syn_setting", true);
                // When BackupUtil.isOperateSucess() is false, isAutoOpen stays true. The observer
                // is then registered later by restartBackup, on the message code that reports a
                // running backup.
                if (BackupUtil.isOperateSucess())
                    autoBackup();
                LogUtil.d("TAG", "ShowSMSUtil.isOperateSucess():" + ShowSMSUtil.isOperateSucess());
            } else {
                LogUtil.d("TAG", "close autoBackup");
                reset();
                SharePreferencesUtil.putBoolean("is_waiting_of_autobackup", false);
                isAutoOpen = false;
                showToast(getResources().getString(R.string.sms_auto_backup_closed));
                mBackupLayout.setVisibility(View.VISIBLE);
                SharePreferencesUtil.putBoolean(CloudSdkAccountManager.getUserInfo().getAccount() + "sms_suto_syn_setting", false);
                backupSyncSMSTextView.toggle();
                if (BackupUtil.isOperateSucess() || BackupUtil.isAutoDoing()) {
                    NotifySMSDataChange.unregisterContentObserver(getApplicationContext());
                    if (BackupUtil.isAutoDoing())
                        BackupMsgOperation.getInstance().cancel();
                }
            }
        } else if (id == R.id.btn_back) {
            // Result code 11013 is the same one the back key returns in onKeyDown.
            setResult(11013);
            finish();
        } else if (id == R.id.rl_manual_sync) {
            // Manual backup opens the local thread list, but only when plsWait finds nothing
            // running.
            if (!plsWait()){
                Intent intent = new Intent(getContext(), ShowLocThreadActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.rl_recovery) {
            if (!plsWait()){
                // A restore also waits for a pending auto backup, not only for the states that
                // plsWait checks.
                if (!isWaitingAutoBackup) {
                    restoreAkey();
                } else {
                    showToast(getResources().getString(R.string.sms_backuping_please_wait));
                }
            }
        } else if (id == R.id.rl_cloud_sms) {
            // The cloud message record is reported before the wait checks, so refused taps are
            // counted as well.
            RecordPackageUtils.getInstance().get("AC.BU.MMS.CloudMessage").finishSimple(MainSMSActivity.this, true);
            if (!plsWait()){
                if (!isWaitingAutoBackup) {
                    Intent intent = new Intent(getContext(), ShowCloudThreadActivity.class);
                    startActivity(intent);
                } else {
                    showToast(getResources().getString(R.string.sms_backuping_please_wait));
                }
            }
        } else if (id == R.id.tv_open) {
            // If this app is the default SMS app, the user is sent to choose another with code 2;
            // otherwise the banner is simply hidden.
            if (SMSUtil.isDefaultSmsPackage()) {
                SMSUtil.jumpSelectDefaultSmsPackage(MainSMSActivity.this, 2, false);
            } else {
                if (llPermission != null) {
                    llPermission.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns true after a toast when a backup or restore is running or pending. Backup is checked
     * first, so when both are set the backup message is shown.
     */
    private boolean plsWait(){
        if (ShowSMSUtil.isBackuping() || ShowSMSUtil.isBackupPendding()) {
            showToast(getResources().getString(R.string.sms_backuping_please_wait));
            return true;
        } else if (ShowSMSUtil.isRestoring() || ShowSMSUtil.isRestorePendding()) {
            showToast(getResources().getString(R.string.sms_restoring_please_wait));
            return true;
        }
        return false;
    }

    private void reset() {
        setProgress(0,"");
        callBackOver();
    }

    /**
     * Rebuilds the bar from the shared state, because handleMessage skips some updates while
     * paused.
     */
    @Override
    protected void onResume() {
        mIsPause = false;
        // A waiting auto backup first shows 0 with the backing-up text; the branches below can
        // overwrite this.
        if (SharePreferencesUtil.getBoolean("is_waiting_of_autobackup",false)){
            setProgress(0,getString(R.string.sms_status_backuping));
            SmsProgressManager.getInstance().setSmsBackupProgress(0);
        }
        if (ConfigUtil.getSMSAutoSyncSeting(MainSMSActivity.this)) {
            mBackupLayout.setVisibility(View.GONE);
        }
        // Priority order: running backup, pending backup, running restore, pending restore, then
        // idle. For example, a running restore without network shows the global progress with the
        // waiting-for-network text.
        int globalProgress;
        if (ShowSMSUtil.isBackuping()) {
            if (NetworkUtil.checkNetwork(this)){
                globalProgress = SmsProgressManager.getInstance().getProgress();
                setProgress(globalProgress,getString(R.string.sms_status_backuping));
            }else{
                globalProgress = SmsProgressManager.getInstance().getProgress();
                setProgress(globalProgress,getString(R.string.sms_waiting_net));
            }
        }else if (ShowSMSUtil.isBackupPendding()){
            globalProgress = SmsProgressManager.getInstance().getProgress();
            setProgress(globalProgress,getString(R.string.sms_waiting_net));
        } else if (ShowSMSUtil.isRestoring()) {
            if (NetworkUtil.checkNetwork(this)){
                globalProgress = SmsProgressManager.getInstance().getProgress();
                setProgress(globalProgress,getString(R.string.sms_status_restoring));
            }else{
                globalProgress = SmsProgressManager.getInstance().getProgress();
                setProgress(globalProgress,getString(R.string.sms_waiting_net));
            }
        } else if (ShowSMSUtil.isRestorePendding()){
            globalProgress = SmsProgressManager.getInstance().getProgress();
            setProgress(globalProgress,getString(R.string.sms_waiting_net));
        } else {
            // With nothing running, the last-backup label is shown and the stale progress is
            // cleared.
            callBackOver();
        }
        // After the bar is set, the SMS/MMS data is packaged, the idle total is cached and the
        // default-app banner is refreshed.
        SMSUtil.packageSMSAndMMS(this);
        preferenceswithout();
        dealSMSPrivilege();
        super.onResume();
        CloudSdkRecordUtil.onPageLoad("SDK.Android.backup.message.mainpage.load");
    }

    /**
     * Registers the observer that auto sync needs, but only once, after the enable step could not
     * register it.
     */
    private void restartBackup(){
        if (isAutoOpen) {
            NotifySMSDataChange.registerContentObserver(getApplicationContext(), true, "com.chinamobile.mcloud.sdk.backup.activity.mainsmsactivity");  //开启短信监听器
            isAutoOpen = false;
        }
    }

    /**
     * The banner shows only when all of these hold: API 21 or later, this package is the current
     * default SMS app, it differs from the stored "default_sms_app", and no restore is running or
     * pending. For example, with this app as default and an empty stored value, the banner shows
     * unless a restore is running.
     */
    private void dealSMSPrivilege(){
        String smsAppPackage = "";

        // Below API 21 the package stays empty, so the equality check fails and the banner is
        // hidden.
        if (Build.VERSION.SDK_INT >= 21) {
            smsAppPackage = Telephony.Sms.getDefaultSmsPackage(MainSMSActivity.this);
        }
        String configmsgApp= SharePreferencesUtil.getString("default_sms_app","");
        String packageName = getPackageName();
        if (Build.VERSION.SDK_INT >= 21 && !StringUtils.isEmpty(packageName) &&
                !packageName.equals(configmsgApp) && packageName.equals(smsAppPackage)) {
            if (!ShowSMSUtil.isRestoring() && !ShowSMSUtil.isRestorePendding()) {
                llPermission.setVisibility(View.VISIBLE);
            } else {
                llPermission.setVisibility(View.GONE);
            }
        } else {
            llPermission.setVisibility(View.GONE);
        }
    }

    /**
     * Both the OK and the close button dismiss the dialog and then request the permission. The
     * isAdded check ignores taps after dismissal, and back and outside touches are disabled, so
     * those two buttons are the only ways out.
     */
    private void showFirstPermissionDialog() {
        View dialogView = View.inflate(this.getContext(), R.layout.dialog_sms_backup_permission_tip, null);
        TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        tvTitle.setText("权限提示");
        TextView tvContent  = dialogView.findViewById(R.id.tv_content);
        tvContent.setText(getResources().getString(R.string.sms_backup_permission_dialog_content_tip));

        TextView tvNext = dialogView.findViewById(R.id.btn_ok);
        tvNext.setText("知道了");
        dialogView.findViewById(R.id.btn_ok).setOnClickListener(view -> {
            if (this.mDialog != null && this.mDialog.isAdded()) {
                this.mDialog.dismiss();
                checkPermission();
                this.mDialog = null;
            }
        });
        dialogView.findViewById(R.id.iv_close).setOnClickListener(view -> {
            if (this.mDialog != null && this.mDialog.isAdded()) {
                this.mDialog.dismiss();
                checkPermission();
                this.mDialog = null;
            }
        });
        this.mDialog = new CloudSdkBaseDialog.Builder(this.getContext())
                .setWidthScale(0.8f)
                .canBack(false)
                .setTouchOutside(false)
                .setCustomView(dialogView)
                .create();

        this.mDialog.show();
    }

    /**
     * Only when this app is the default SMS app and the activity is not finishing; confirming
     * sends the user to choose the default app with code 10.
     */
    public void showChangeDefualtSms() {
        if(!SMSUtil.isDefaultSmsPackage()){
            return;
        }
        if (!isFinishing()){
            ConfirmDialog dialog = new ConfirmDialog(this, R.style.dialog);
            dialog.setSureCallback(new ConfirmDialog.DialogSureCallback() {
                @Override
                public void submit() {
                    SMSUtil.jumpSelectDefaultSmsPackage(MainSMSActivity.this, 10, false);
                }
            });
            dialog.setNoTitleMode(false);
            dialog.setTitle(getString(R.string.cloud_migrate_sms_privilege_title));
            dialog.setText(getString(R.string.cloud_migrate_sms_privilege_tips));
            dialog.setLeftBtn("知道了");
            dialog.show();
        }

    }

    /**
     * The timestamp key is "sms_the_lastest_operate_time" plus the phone number. A non-zero value
     * gives a label of DateUtil.formatTime3 plus "备份", and the tip gets the "yyyy-MM-dd  HH:mm"
     * form. Zero gives the two-line never-backed-up label and an empty tip.
     */
    private void smsLastTime() {
        long smsLastTime = SharePreferencesUtil.getLong("sms_the_lastest_operate_time" + ConfigUtil.getPhoneNumber(this), 0L);
        String strTime = "";
        if (smsLastTime != 0) {
            strTime = DateUtil.formatTime3(smsLastTime) + "备份";
            setOnlyState(strTime);
            strTime = "";
            SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.CHINA);
            long smsLatestOperateTime = SharePreferencesUtil.getLong("sms_the_lastest_operate_time" + ConfigUtil.getPhoneNumber(this), 0L);     //如果为0，则表示空
            if (smsLatestOperateTime != 0) {
                try {
                    // DateFormat.format(Object) accepts the boxed long as epoch milliseconds; if
                    // formatting throws, the tip is left empty.
                    strTime = simpleDataFormat.format(smsLatestOperateTime);
                } catch (Exception e) {
                    strTime = "";
                }
            }
        } else {
            strTime = "还未备份过";
            setOnlyState("短彩信\n" + strTime);
            strTime = "";
        }

        setTips(strTime);
    }

    /**
     * Maps each message code from MessageCenter or SmsProgressManager to a bar or banner update.
     * Branches that return early leave the bar unchanged.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case -2147483638: {                                              // 备份压缩中
                int gzipBackup = msg.arg1;
                // The waiting flag is cleared for arg1 of 2 or more, but kept for arg1 of 0 or 1.
                // This happens before the pause check, so it is cleared even when the bar update
                // is skipped.
                if (gzipBackup > 1) {
                    SharePreferencesUtil.putBoolean("is_waiting_of_autobackup", false);
                }
                if (NetworkUtil.checkNetwork(this)) {
                    if (mIsPause) {
                        return;
                    }
                    setProgress(gzipBackup, getString(R.string.sms_status_backuping));                    //备份同步
                } else {
                    setProgress(gzipBackup, getString(R.string.sms_waiting_net));//等待网络连接
                }
                break;
            }
            case -2147483637: {
                if (llPermission != null) {
                    llPermission.setVisibility(View.GONE);
                }
                int progress = msg.arg1;
                if (NetworkUtil.checkNetwork(this)) {
                    // With network, a progress of 100 or more is ignored and the completion code
                    // finishes the bar. Without network, the value is shown with the waiting text.
                    if (progress < 100){
                        setProgress(progress, getString(R.string.sms_status_restoring));   //恢复同步
                    }else {
                        return;
                    }
                } else {
                    setProgress(progress, getString(R.string.sms_waiting_net));     //等待网络连接
                }
                break;
            }
            case -2147483635: {
                String strBackupOver = "备份成功";
                // A backup ending also ends any wait for an auto backup, so restore and cloud
                // browsing are allowed again.
                SharePreferencesUtil.putBoolean("is_waiting_of_autobackup",false);
                callHideProgress(strBackupOver);
                break;
            }
            case -2147483633: {                                           //恢复完成
                String strBackupOver = "恢复完成";
                callHideProgress(strBackupOver);
                break;
            }
            // These four codes blank the bar and clear the shared progress.
            case -2147483625:
            case -2147483617:
            case -2147483611:
            case -2147483604:
                reset();
                break;
            case -2147483613:
            case -2147483612: {
                int globalProgress = SmsProgressManager.getInstance().getProgress();
                setProgress(globalProgress, getString(R.string.sms_waiting_net));
                break;
            }
            case -2147483607:                                               // 恢复/备份总进度
                // A null obj is ignored. The restore text is shown even while paused, but the
                // backup text is not.
                smsItem = (SmsItem) msg.obj;
                if (smsItem != null) {
                    if (smsItem.isBackup()) {
                        if (!mIsPause) {
                            setProgress(0, getString(R.string.sms_status_backuping));
                        }
                        if (smsItem.isAuto()) {
                            isAutoOpen = false;
                        }
                    } else {
                        setProgress(0, getString(R.string.sms_status_restoring));
                    }
                }
                break;
            case -2147483606:
                if (llPermission != null) {
                    llPermission.setVisibility(View.VISIBLE);
                }
                break;
            case -2147483605:
                if (llPermission != null) {
                    llPermission.setVisibility(View.GONE);
                }
                break;
            case 335544326: {
                int progress = SmsProgressManager.getInstance().getProgress();
                // Acts only while an operation is running or pending, or when the progress is
                // exactly 1; otherwise the bar is left alone.
                if (ShowSMSUtil.isBackuping() || ShowSMSUtil.isBackupPendding() || ShowSMSUtil.isRestoring() || ShowSMSUtil.isRestorePendding() || progress == 1) {
                    setProgress(progress, getString(R.string.sms_waiting_net));
                } else {
                    return;
                }
                if (!NetworkUtil.checkNetwork(this)) {
                    setProgress(progress, getString(R.string.sms_waiting_net));
                }
                break;
            }
            case 335544327: {                                               //此时应该看全局进度
                int progress = SmsProgressManager.getInstance().getProgress();
                // Only the backup branch calls restartBackup, so a deferred auto sync observer is
                // registered once a backup is seen running.
                if (ShowSMSUtil.isBackuping() || ShowSMSUtil.isBackupPendding() || progress == 1) {
                    setProgress(progress, getString(R.string.sms_status_backuping));
                    restartBackup();
                } else if (ShowSMSUtil.isRestoring() || ShowSMSUtil.isRestorePendding()) {
                    setProgress(progress, getString(R.string.sms_status_restoring));
                } else {
                    return;
                }
                break;
            }
            case 1107296257:
                LogUtil.i("TAG", "prize sms showWinningPrizeDialog");
                MarketTaskNotifyOutput marketResult = (MarketTaskNotifyOutput) msg.obj;
                int marketAwardType = msg.arg1;
                break;
            default:
                break;
        }
    }

    /**
     * The finish animation, and the reset that follows from onFinish, happen only when ShowSMSUtil
     * reports a success; otherwise the bar keeps its last state.
     */
    private void callHideProgress(String strBackupOver) {
        if (ShowSMSUtil.isBackupSuccess() || ShowSMSUtil.isRestoreSuccess()) {
            setFinishWithAnimate(strBackupOver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with result 11013, as btn_back does, instead of the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(11013);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * 点击恢复按钮后弹出确认框，确认后恢复所有信息
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void restoreAkey() {
        // Asks for confirmation before restoring every message. If this app is not the default SMS
        // app, it first asks the user to make it so with request code 1, and onActivityResult
        // continues from there.
        final MainSMSActivity activity = this;
        new CloudSdkBaseDialog.Builder(MainSMSActivity.this)
                .setWidthScale(0.7f)
                .canBack(false)
                .setTouchOutside(false)
                .setTitle(getResources().getString(R.string.sms_restore_dialog_title)).setMessage(getResources().getString(R.string.sms_restore_dialog_info_select))
                .setLeft("取消")
                .setRight("确定")
                .setOnRightClickListener(view -> {
                    if (SMSUtil.isNotDefaultSmsPackage()) {
                        SMSUtil.jumpSelectDefaultSmsPackage(activity, 1, true);
                    } else {
                        // Same status value and order as in onActivityResult: set the status,
                        // start the restore, then show 0 with the restoring text.
                        GlobalConfig.getInstance().setSmsBackupStatus(-2147483634);
                        restoreSmsAll();
                        setProgress(0, getString(R.string.sms_status_restoring));
                    }
                })
                .create().show();
    }


    /**
     * 恢复所有信息
     */
    private void restoreSmsAll() {
        // Progress is cleared first so the bar of the new restore starts from zero.
        SmsProgressManager.getInstance().clearProgress();
        mBackupLogic.restoreMsg(null, null, "com.chinamobile.mcloud.sdk.backup.activity.mainsmsactivity");  //所有短信
        mBackupLogic.showToast(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied result, -1 being PERMISSION_DENIED, closes the screen. An empty result array
        // from a cancelled request leaves it open.
        if (requestCode == CODE_PERMISSION) {
            for (int grantResult : grantResults) {
                if (grantResult == -1) {
                    finish();
                    return;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes from restoreAkey. The restore starts only if the user confirmed and this
        // app is now the default SMS package; otherwise a toast explains why.
        if (requestCode == 1) {
            LogUtil.d("TAG", "paramInt2 = " + resultCode);
            if ((resultCode == Activity.RESULT_OK) && SMSUtil.isDefaultSmsPackage()) {
                GlobalConfig.getInstance().setSmsBackupStatus(-2147483634);
                restoreSmsAll();
                setProgress(0, getString(R.string.sms_status_restoring));
            } else {
                showToast(getResources().getString(R.string.sms_restore_defaultapp));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static contact and SMS caches filled in onCreate, then removes the
        // MessageCenter handler added in initLogics.
        if (SMSUtil.allContacts != null) {
            SMSUtil.allContacts = null;
        }
        // Static flag reset so the next visit starts without a deleted state.
        ShowSMSUtil.mhasDeleted = false;
        SMSUtil.release();             //清除短信缓存
        MessageCenter.getInstance().removeHandler(mHandler);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Set before super.onPause so progress messages arriving from now on skip their backup
        // updates.
        mIsPause = true;
        super.onPause();
        CloudSdkRecordUtil.onPagePauseSimple(MainSMSActivity.this, "SDK.Android.backup.message.mainpage.load");
    }

    @Override
    protected void onRestart() {
        // Cleared again on restart; onResume also clears it.
        mIsPause = false;
        super.onRestart();
    }

    @Override
    public void finish() {
        // Removes the handler before closing, so no further progress messages reach it. Every
        // close path goes through here, including a missing login and a denied permission.
        SmsProgressManager.getInstance().removeHandler(mHandler);

        super.finish();
    }
}
