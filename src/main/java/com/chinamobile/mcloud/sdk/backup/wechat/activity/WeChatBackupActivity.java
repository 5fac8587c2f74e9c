/*
 * Settings screen for automatic WeChat file backup. It turns auto backup on or off, picks which
 * file categories (photo, video, document and a catch-all) are backed up, allows or blocks backup
 * over mobile data, and opens the cloud backup folder. onCreate copies the account token into
 * McsConfig, binds views, restores each switch from WeChatBackupConfig and ConfigUtil, and picks
 * the status panel from WeChatBackupStatusManager's current status. Each toggle saves its setting
 * through a save* helper, then tells WeChatBackupManager (add or remove types, re-check
 * conditions, stop) and starts or stops the file watchers. The view-binding methods must run
 * before initialUIStatus and addListener, which read the bound fields.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.comm.component.observer.NetworkObserver;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.Preferences;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.RecordPackageUtils;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatBackupConfig;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatBackupManager;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatBackupStatusManager;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatFileObserverManager;
import com.chinamobile.mcloud.sdk.backup.wechat.WechatLocalFileFilterUtils;
import com.chinamobile.mcloud.sdk.backup.wechat.presenter.WeChatBackupPresenter;
import com.chinamobile.mcloud.sdk.backup.wechat.widget.WeChatBackupFileTypeMenuItem;
import com.chinamobile.mcloud.sdk.backup.wechat.widget.WeChatBackupStatusView;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudCacheMemoryUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkConfirmDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.cloud.file.node.FileNode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class WeChatBackupActivity extends CloudSdkBaseActivity{

    private TextView backupStatusTipTV;
    private TextView openAutoBackupBtn;
    private TextView backupManualTipTv;
    private WeChatBackupStatusView backupStatusView;
    private CloudSdkTitleBar mTitleBar;
    private LinearLayout autoBackupTypeLL;
    private RelativeLayout mobileBackupRL;
    /**
     * CheckedTextView does not toggle itself on click, so the listeners read the state from before
     * the tap and set the new state themselves.
     */
    private CheckedTextView autoBackupSwitch, mobileBackupSwitch;
    private WeChatBackupFileTypeMenuItem imageTypeCB, videoTypeCB, docTypeCB, otherTypeCB;
    private RelativeLayout backupPathRL;

    /**
     * Snapshot of the stored settings, taken in initialUIStatus and read only there to set the
     * initial view state.
     */
    private boolean isOpenAutoBackup, isBackupImage, isBackupVideo, isBackupDoc, isBackupOther, isAllowMobileBackup;
    private TextView tvBackupFlowTip;
    private TextView tvFreeFlowImgTip;

    /**
     * Built with this activity at construction; onDestroy destroys it and sets the field to null,
     * so getPresent returns null after that.
     */
    private WeChatBackupPresenter mPresenter = new WeChatBackupPresenter(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_file_backup_base);
        // Runs first so McsConfig already holds the current token and account before any later
        // step uses them.
        refreshToken();
        initTitleBar();
        initDefaultProgress();
        initBackupStatusView();
        initBackupSwitch();
        initialUIStatus();
        // Returns at once unless auto backup is already on, so on a fresh screen with backup off
        // no dialog appears.
        showDataTransferDlg();
        addListener();
        // Registered only when the preference says the network observer is not registered yet;
        // onDestroy unregisters under the same check, so the two calls stay paired.
        if(!Preferences.isRegisterNetWork()){
            NetworkObserver.getInstance().register(this);
        }
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    /**
     * Assumes getUserInfo returns a non-null UserInfo. When the account is empty, McsConfig keeps
     * whatever values it already held.
     */
    private void refreshToken() {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        if (!StringUtil.isEmpty(userInfo.getAccount())) {
            McsConfig.setString("user_token", userInfo.getToken());
            McsConfig.setString("user_account", userInfo.getAccount());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Watchers are started again on every resume while auto backup is on, so they cover
        // changes made while the screen was in the background.
        if (WeChatBackupConfig.hasOpenAutoBackup(this)) {
            fileObserver(true);
        }
        // Page-load record; onPause closes it with the same event key.
        CloudSdkRecordUtil.onPageLoad("SDK.Android.backup.wechat.mainpage.load");
    }

    public void initTitleBar() {
        mTitleBar = (CloudSdkTitleBar) findViewById(R.id.title_bar);
        SystemUtil.resizeTitleBar(mTitleBar); //适配标题栏布局
        SystemUtil.translucentStatusBar(this); //设置透明状态栏
        SystemUtil.refreshStatusBarTextColor(this, true); //更新状态栏字体颜色
        mTitleBar.setBackClickListener(v -> finish());
    }

    /**
     * Restores the screen from stored settings. The auto-backup branch picks the status panel, and
     * the switches are set afterwards in both branches.
     */
    private void initialUIStatus() {
        isOpenAutoBackup = WeChatBackupConfig.hasOpenAutoBackup(this);
        isBackupImage = WeChatBackupConfig.hasBackupImageFileType(this);
        isBackupVideo = WeChatBackupConfig.hasBackupVideoFileType(this);
        isBackupDoc = WeChatBackupConfig.hasBackupDocFileType(this);
        isBackupOther = WeChatBackupConfig.hasBackupOtherFileType(this);
        // The stored setting means "Wi-Fi only", so mobile backup is allowed when it is false.
        isAllowMobileBackup = !ConfigUtil.getWeChatBackupOnlyWifiSet(this);
        if (isOpenAutoBackup) {
            openAutoBackupBtn.setVisibility(View.GONE);
            mobileBackupRL.setVisibility(View.VISIBLE);
            // A status other than these four leaves the panel in the default state set by
            // initBackupStatusView.
            switch (WeChatBackupStatusManager.getInstance().getBackupStatus()) {
                case WeChatBackupStatusManager.SCANNING_FILE:
                    showScanningProgress();
                    break;
                case WeChatBackupStatusManager.BACK_UP_TASK_RUNNING:
                    showBackupProgress();
                    break;
                case WeChatBackupStatusManager.BACKUP_TASK_PAUSE:
                    showBackupException(WeChatBackupStatusManager.getInstance().getBackupPauseInfo());
                    break;
                case WeChatBackupStatusManager.BACKUP_TASK_STOP:
                    showUnBackupTaskRun();
                    break;
            }

        } else {
            autoBackupTypeLL.setVisibility(View.GONE);
            mobileBackupRL.setVisibility(View.GONE);
            showDefault();
        }
        autoBackupSwitch.setChecked(isOpenAutoBackup);
        imageTypeCB.setChecked(isBackupImage);
        videoTypeCB.setChecked(isBackupVideo);
        docTypeCB.setChecked(isBackupDoc);
        otherTypeCB.setChecked(isBackupOther);
        mobileBackupSwitch.setChecked(isAllowMobileBackup);
        // The free-flow tip is hidden in every case.
        tvFreeFlowImgTip.setVisibility(View.GONE);
    }

    private void addListener() {
        openAutoBackupBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                openAutoBackupOnClick();
            }
        });
        // A checked switch means the user is turning backup off, which needs confirmation first.
        // An unchecked one turns backup on at once, after syncing the mobile switch with the
        // stored Wi-Fi-only setting.
        autoBackupSwitch.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (autoBackupSwitch.isChecked()) {
                    showCloseAutoBackupSwitchTips(autoBackupSwitch);
                } else {
                    mobileBackupSwitch.setChecked(!ConfigUtil.getWeChatBackupOnlyWifiSet(WeChatBackupActivity.this));
                    openAutoBackupOnClick();
                }
            }
        });
        // Each file-type item records its own analytics event, then shares the toggle logic in
        // itemFileTypeViewClick.
        imageTypeCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordPackageUtils.getInstance().get("Android.Backup.WeChat.AutoBackup.Picture").
                        finishSimple(WeChatBackupActivity.this, true);
                itemFileTypeViewClick((WeChatBackupFileTypeMenuItem) v);
            }
        });
        videoTypeCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordPackageUtils.getInstance().get("Android.Backup.WeChat.AutoBackup.Video").
                        finishSimple(WeChatBackupActivity.this, true);
                itemFileTypeViewClick((WeChatBackupFileTypeMenuItem) v);
            }
        });
        docTypeCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordPackageUtils.getInstance().get("Android.Backup.WeChat.AutoBackup.File").
                        finishSimple(WeChatBackupActivity.this, true);
                itemFileTypeViewClick((WeChatBackupFileTypeMenuItem) v);
            }
        });
        otherTypeCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordPackageUtils.getInstance().get("Android.Backup.WeChat.AutoBackup.Other").
                        finishSimple(WeChatBackupActivity.this, true);
                itemFileTypeViewClick((WeChatBackupFileTypeMenuItem) v);
            }
        });
        mobileBackupSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning mobile backup off takes effect immediately. Turning it on goes through a
                // confirmation dialog. The setting is saved before the manager is asked to
                // re-evaluate.
                if (mobileBackupSwitch.isChecked()) {
                    mobileBackupSwitch.setChecked(false);
                    saveMobileSwitchChange(false);
                    WeChatBackupManager.getInstance().handleBackupByCondition();
                } else {
                    showMobileBackupTips();
                }
            }
        });
        backupPathRL.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (getPresent().wechatFolder == null) {
                    // 如果备份路径没有，则新建“微信”目录
                    showProgress();
                    getPresent().createDefaultWechatBackupDir();
                } else {
                    // A known folder is passed as catalog info to the cloud file-list route,
                    // together with the back-finish flag.
                    McsCatalogInfo info = new McsCatalogInfo();
                    info.catalogName = getPresent().wechatFolder.getName();
                    info.catalogID = getPresent().wechatFolder.getFileID();
                    String INTENT_PARAM_CLASS = "INTENT_PARAM_CLASS";
                    String INTENT_BACK_FINISH = "INTENT_BACK_FINISH";
                    Map<String, Object> params = new HashMap<>();
                    params.put(INTENT_PARAM_CLASS, info);
                    params.put(INTENT_BACK_FINISH, true);
                    ActivityUtil.startActivity("/file/cloudSdk/CloudSdkFileListActivity", params);
                    CloudCacheMemoryUtil.put("FUNCTION_ID", 1);
                }

            }
        });
        backupManualTipTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                RecordPackageUtils.getInstance().get("Android.Backup.WeChat.ManualBackup.Help")
                        .finishSimple(WeChatBackupActivity.this, true);
                Intent intent = new Intent(WeChatBackupActivity.this, WeChatBackupManualTutorialActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Unchecking the last checked type would leave nothing to back up, so that case offers to
     * close auto backup instead. Example: only video checked, tap video, count is 1, and the
     * dialog opens; cancelling leaves video checked. With photo and video checked, tapping video
     * gives count 2, so video is unchecked and removed from the manager.
     */
    private void itemFileTypeViewClick(WeChatBackupFileTypeMenuItem view) {
        if (view.isChecked()) {
            if (getItemFileTypeViewSelectedCount() == 1) {
                showCloseAutoBackupSwitchTips(view);
            } else {
                view.setChecked(false);
                exeItemFileTypeViewStatusChanged(view, false);
            }

        } else {
            view.setChecked(true);
            exeItemFileTypeViewStatusChanged(view, true);
        }
    }

    /**
     * Only the positive button acts; dismissing or pressing negative leaves the mobile switch off.
     */
    private void showMobileBackupTips() {
        CloudSdkConfirmDialog confirmDialog = new CloudSdkConfirmDialog(this);
        confirmDialog.setTitle(getString(R.string.comm_sdk_tips)).
                setMessage("当处于移动网络时，自动备份将消耗手机流量，建议流量足够时开启").setPositive("开启流量备份").setOnClickBottomListener(
                new CloudSdkConfirmDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        openFlowBackup();
                    }

                    @Override
                    public void onNegtiveClick() {
                    }
                }).show();
    }

    /**
     * Shared by the mobile-switch dialog and the data-transfer dialog. It checks the switch, saves
     * the setting and asks the manager to re-check whether backup may run.
     */
    private void openFlowBackup() {
        mobileBackupSwitch.setChecked(true);
        saveMobileSwitchChange(true);
        WeChatBackupManager.getInstance().handleBackupByCondition();
    }

    /**
     * The view and the setting are switched on first. showDataTransferDlg returns early unless
     * hasOpenAutoBackup reports auto backup as on.
     */
    private void openAutoBackupOnClick() {
        setOpenAutoBackupViewStatus();
        saveAutoBackupSwitchChange(true);
        // When no type is selected, all four are checked and saved, so backup never starts with an
        // empty type set. Otherwise the earlier choices are kept.
        if (getItemFileTypeViewSelectedCount() == 0) {
            imageTypeCB.setChecked(true);
            saveImageTypeSwitchChange(true);
            videoTypeCB.setChecked(true);
            saveVideoTypeSwitchChange(true);
            docTypeCB.setChecked(true);
            saveDocTypeSwitchChange(true);
            otherTypeCB.setChecked(true);
            saveOtherTypeSwitchChange(true);
        }
        getPresent().scanWeChatFile();
        fileObserver(true);
        showDataTransferDlg();
    }

    /**
     * Returns how many of the four type items are checked, from 0 to 4.
     */
    private int getItemFileTypeViewSelectedCount() {
        int count = 0;
        if (imageTypeCB.isChecked()) {
            count += 1;
        }
        if (videoTypeCB.isChecked()) {
            count += 1;
        }
        if (docTypeCB.isChecked()) {
            count += 1;
        }
        if (otherTypeCB.isChecked()) {
            count += 1;
        }
        return count;
    }

    /**
     * The item's tag, set in initBackupSwitch, maps it to a FileNode.Type; the "other" item
     * carries Type.all. Each case saves the flag, then adds or removes that single type in the
     * manager.
     */
    private void exeItemFileTypeViewStatusChanged(WeChatBackupFileTypeMenuItem view, boolean status) {
        FileNode.Type type = (FileNode.Type) view.getTag();
        switch (type) {
            case video:
                saveVideoTypeSwitchChange(status);
                if (status) {
                    // 打开视频备份配置
                    WeChatBackupManager.getInstance().addBackupByTypes(Arrays.asList(FileNode.Type.video));
                } else {
                    WeChatBackupManager.getInstance().removeBackupByTypes(Arrays.asList(FileNode.Type.video));
                }
                break;
            case photo:
                saveImageTypeSwitchChange(status);
                if (status) {
                    // 打开图片备份配置
                    WeChatBackupManager.getInstance().addBackupByTypes(Arrays.asList(FileNode.Type.photo));
                } else {
                    WeChatBackupManager.getInstance().removeBackupByTypes(Arrays.asList(FileNode.Type.photo));
                }
                break;
            case document:
                saveDocTypeSwitchChange(status);
                if (status) {
                    // 打开文档备份配置
                    WeChatBackupManager.getInstance().addBackupByTypes(Arrays.asList(FileNode.Type.document));
                } else {
                    WeChatBackupManager.getInstance().removeBackupByTypes(Arrays.asList(FileNode.Type.document));
                }
                break;
            case all:
                saveOtherTypeSwitchChange(status);
                if (status) {
                    // 打开其他文件备份配置
                    WeChatBackupManager.getInstance().addBackupByTypes(Arrays.asList(FileNode.Type.all));
                } else {
                    WeChatBackupManager.getInstance().removeBackupByTypes(Arrays.asList(FileNode.Type.all));
                }
                break;
        }
    }

    /**
     * Shows the type list and the mobile row, and hides the open button. The type checks
     * themselves are left as they are.
     */
    private void setOpenAutoBackupViewStatus() {
        openAutoBackupBtn.setVisibility(View.GONE);
        autoBackupTypeLL.setVisibility(View.VISIBLE);
        mobileBackupRL.setVisibility(View.VISIBLE);
        autoBackupSwitch.setChecked(true);
    }

    /**
     * Hides the type list and the mobile row but keeps the type checks, so turning backup on again
     * restores them unless none are left.
     */
    private void setCloseAutoBackupViewStatus() {
        openAutoBackupBtn.setVisibility(View.VISIBLE);
        autoBackupTypeLL.setVisibility(View.GONE);
        mobileBackupRL.setVisibility(View.GONE);
        autoBackupSwitch.setChecked(false);
    }

    /**
     * Order: update the view, save the switch, stop the manager, then stop watching both
     * directories.
     */
    private void closeAutoBackupOnClick() {
        setCloseAutoBackupViewStatus();
        saveAutoBackupSwitchChange(false);
        WeChatBackupManager.getInstance().stop();
        fileObserver(false);
    }

    /**
     * Both WeChat directories are watched with the same handler and context. Failures while
     * stopping are only logged, so closing auto backup still completes.
     */
    private void fileObserver(boolean openObserver) {
        if (openObserver) {
            WeChatFileObserverManager.getInstance().startWatch(WechatLocalFileFilterUtils.path, mHandler, this.getContext());
            WeChatFileObserverManager.getInstance().startWatch(WechatLocalFileFilterUtils.path2, mHandler, this.getContext());
        } else {
            try {
                WeChatFileObserverManager.getInstance().stopWatch(WechatLocalFileFilterUtils.path);
                WeChatFileObserverManager.getInstance().stopWatch(WechatLocalFileFilterUtils.path2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A prompt appears only when all of these hold: auto backup is on, the user has not opted out,
     * Wi-Fi-only is set, the device is on a mobile network, and the dialog utility allows backup
     * tips. Example: auto on, Wi-Fi-only true, mobile network, tips allowed, and the dialog offers
     * openFlowBackup; with Wi-Fi-only false it returns silently.
     */
    private void showDataTransferDlg() {
        if (!WeChatBackupConfig.hasOpenAutoBackup(this)) {
            return;
        }
        if (ConfigUtil.getNoPromptWechatBackup(this)) {
            return;
        }
        if (ConfigUtil.getWeChatBackupOnlyWifiSet(this)) {
            if (NetworkUtil.isMobileNetType(this)) {
                if (CloudSdkDialogUtil.isShowBackupTips()) {
                    // Cancel has no action, so the Wi-Fi-only setting stays as it was.
                    CloudSdkDialogUtil.createDownloadDialog(this, getString(R.string.open_flow_backup_tip), "", "取消",
                            null, "允许流量备份", view -> openFlowBackup(), view -> {
                            }).show();
                }
            }
        }
    }

    private void saveAutoBackupSwitchChange(boolean isOpen) {
        WeChatBackupConfig.setHasOpenAutoBackup(this, isOpen);
    }

    private void saveImageTypeSwitchChange(boolean isOpen) {
        WeChatBackupConfig.setHasBackupImageFileType(this, isOpen);
    }

    private void saveVideoTypeSwitchChange(boolean isOpen) {
        WeChatBackupConfig.setHasBackupVideoFileType(this, isOpen);
    }

    private void saveDocTypeSwitchChange(boolean isOpen) {
        WeChatBackupConfig.setHasBackupDocFileType(this, isOpen);
    }

    private void saveOtherTypeSwitchChange(boolean isOpen) {
        WeChatBackupConfig.setHasBackupOtherFileType(this, isOpen);
    }

    /**
     * The stored value is inverted: enabling mobile backup saves Wi-Fi-only as false.
     */
    private void saveMobileSwitchChange(boolean mobileSwitchEnable) {
        ConfigUtil.setWeChatBackupOnlyWifiSet(this, !mobileSwitchEnable);
    }

    /**
     * The status view starts in the default state here, before initialUIStatus may replace it.
     */
    private void initBackupStatusView() {
        backupStatusView = (WeChatBackupStatusView) findViewById(R.id.backup_status_view);
        backupStatusTipTV = (TextView) findViewById(R.id.tv_backup_status_tip);
        openAutoBackupBtn = (TextView) findViewById(R.id.btn_open_auto_backup);
        backupStatusView.showDefaultStatus();
        backupManualTipTv = (TextView) findViewById(R.id.tv_wechat_backup_manual_tip);
    }

    private void initBackupSwitch() {
        autoBackupTypeLL = (LinearLayout) findViewById(R.id.ll_sub_auto_backup);
        autoBackupSwitch = (CheckedTextView) findViewById(R.id.switch_auto_backup);
        mobileBackupRL = (RelativeLayout) findViewById(R.id.ll_mobile_backup);
        mobileBackupSwitch = (CheckedTextView) findViewById(R.id.switch_allow_mobile_data_backup);
        imageTypeCB = (WeChatBackupFileTypeMenuItem) findViewById(R.id.check_image_item);
        videoTypeCB = (WeChatBackupFileTypeMenuItem) findViewById(R.id.check_video_item);
        docTypeCB = (WeChatBackupFileTypeMenuItem) findViewById(R.id.check_doc_item);
        otherTypeCB = (WeChatBackupFileTypeMenuItem) findViewById(R.id.check_other_item);
        backupPathRL = (RelativeLayout) findViewById(R.id.rl_wechat_file_backup_path);
        imageTypeCB.setTag(FileNode.Type.photo);
        videoTypeCB.setTag(FileNode.Type.video);
        docTypeCB.setTag(FileNode.Type.document);
        otherTypeCB.setTag(FileNode.Type.all);
        tvBackupFlowTip = (TextView) findViewById(R.id.tv_backup_flow_tip);
        tvFreeFlowImgTip = (TextView) findViewById(R.id.tv_free_flow_img_tip);
    }

    public void showDefault() {
        backupStatusTipTV.setText(getString(R.string.wechat_backup_default_tip));
        backupStatusView.showDefaultStatus();
    }

    /**
     * Scanning uses the same progress visuals as a running backup; only the tip text differs.
     */
    public void showScanningProgress() {
        backupStatusTipTV.setText(getString(R.string.wechat_backup_file_scaning));
        backupStatusView.showProgressBackupStatus();
    }

    /**
     * Reads the remaining count from the status manager and formats it into the progress tip
     * string resource.
     */
    public void updateBackupProgressTip() {
        int remainUnBackupCount = WeChatBackupStatusManager.getInstance().getRemainUnBackupCount();
        backupStatusTipTV.setText(String.format(getString(R.string.wechat_backup_progress_tip_format), remainUnBackupCount));
    }

    public void showBackupProgress() {
        updateBackupProgressTip();
        backupStatusView.showProgressBackupStatus();
    }

    public void showBackupSucceed(String backupSucceedTip) {
        backupStatusTipTV.setText(backupSucceedTip);
        backupStatusView.showBackupSucceedStatus();
    }

    /**
     * Shows success when a success message was saved earlier. With none saved, it shows the
     * failure state with the no-file message.
     */
    public void showUnBackupTaskRun() {
        String succeedInfo = WeChatBackupConfig.getBackupSucceedInfo(this);
        if (TextUtils.isEmpty(succeedInfo)) {
            showBackupException(getString(R.string.wechat_backup_no_file_to_backup));
        } else {
            showBackupSucceed(succeedInfo);
        }
    }

    /**
     * The failure visuals are set before the error text.
     */
    public void showBackupException(String errorTip) {
        backupStatusView.showBackupFailStaus();
        backupStatusTipTV.setText(errorTip);
    }


    /**
     * Stopping reuses the failure visuals, with its own tip text.
     */
    public void showBackupStopping() {
        backupStatusTipTV.setText(getString(R.string.wechat_backup_stopping_tip));
        backupStatusView.showBackupFailStaus();
    }

    private WeChatBackupPresenter getPresent(){
        return mPresenter;
    }

    /**
     * On confirm, a file-type item is unchecked before closing. For the auto switch,
     * closeAutoBackupOnClick itself unchecks it. Cancelling changes nothing.
     */
    public void showCloseAutoBackupSwitchTips(Checkable view) {
        CloudSdkDialogUtil.createCustomDialog(getContext(), "提示", "关闭自动备份后，将无法将微信文件备份到云端", "取消",
                null, "确认关闭",
                new CloudSdkBaseDialog.OnRightClickListener() {
                    @Override
                    public void onRightClick(View v) {
                        if (view instanceof WeChatBackupFileTypeMenuItem) {
                            view.setChecked(false);
                            closeAutoBackupOnClick();} else {
                            closeAutoBackupOnClick();
                        }
                    }
                }).show();
    }

    /**
     * Unregisters under the same preference check used in onCreate. The presenter is destroyed and
     * released before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        if(!Preferences.isRegisterNetWork()){
            NetworkObserver.getInstance().unregister();
        }
        mPresenter.destory();
        mPresenter = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page record opened in onResume with the same event key.
        CloudSdkRecordUtil.onPagePauseSimple(this, "SDK.Android.backup.wechat.mainpage.load");
    }
}
