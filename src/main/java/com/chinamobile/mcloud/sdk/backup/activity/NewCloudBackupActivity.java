/*
 * Shows a phone-data backup home screen with one row each for album, contacts, SMS and WeChat
 * backup, and keeps each row's status text and red dot in step with backup state. The state comes
 * from GlobalConfig status codes, progress managers, preferences keyed by phoneNumber or account,
 * and local contact, SMS and file counts, some of them read in AsyncTasks whose onPostExecute
 * updates the views. onCreate registers mHandler with SmsProgressManager, BackupTaskManager and
 * MessageCenter, so progress messages arrive in handleMessage; onDestroy removes it. onCreate must
 * run initView and initLogics before the refresh methods, because those methods write to the found
 * views and call the logic objects, and onResume then re-reads the album, WeChat and SMS state.
 * Tapping a row opens that feature's screen and stores a click time that the red-dot checks
 * compare against.
 */
package com.chinamobile.mcloud.sdk.backup.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.comm.component.observer.NetworkObserver;
import com.chinamobile.mcloud.sdk.backup.contacts.IContactsLogic;
import com.chinamobile.mcloud.sdk.backup.contacts.activity.ContactBackupActivity;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ContactUtil;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.DateUtil;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.PermissionHelper;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.RedDot;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.ThreadRunner;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.activity.ImageBackupActivity;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.AutoSyncSetting;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.IAutoSyncLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.net.NetMgr;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.LocalConfigUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.PhotoProgressManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.BackupTaskManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ITasksManagerLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskItem;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.Preferences;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.manager.SmsProgressManager;
import com.chinamobile.mcloud.sdk.backup.util.BackupUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.RecordPackageUtils;
import com.chinamobile.mcloud.sdk.backup.util.SMSUtil;
import com.chinamobile.mcloud.sdk.backup.util.ShowSMSUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatBackupConfig;
import com.chinamobile.mcloud.sdk.backup.wechat.db.LocalFileTable;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatBackupStatusManager;
import com.chinamobile.mcloud.sdk.backup.wechat.activity.WeChatBackupActivity;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudPermissionUtils;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.tep.utils.LogUtil2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Route(path = "/backup/cloudSdk/NewCloudBackupActivity")
public class NewCloudBackupActivity extends CloudSdkBaseActivity {
    /**
     * 短信备份中的提示文字
     */
    private final String SMS_BACKUP_TIP = "备份中";
    /**
     * Set to false when the SMS row opens the SMS screen.
     */
    private boolean isOnlyOneActivity = true;

    /**
     * Filled in initLogics from LogicBuilder. The contact AsyncTask callbacks call
     * getContactsRunning on it, so it must be set before any of them finish.
     */
    private IContactsLogic mContactsLogic;
    /**
     * 手机号码
     */
    private String phoneNumber;

    private ImageView imageImageView;
    private TextView imageProgressTextOrInformation;
    private TextView smsProgressTextOrInformation;
    private TextView wechatProgressTextOrInformation;
    /**
     * Local picture directory paths for the auto-sync ID. The list is reloaded on every
     * albumBackupInfo call and passed to mAutoSyncLogic.getBackupCount.
     */
    private List<String> lsPICDirInfo;
    /**
     * Reset to false at the start of each album refresh and set to true when message 570425349
     * arrives.
     */
    private Boolean isHandBackupImage;

    /**
     * The four "without backup" image views are the per-row red dots. Each show or hide in this
     * class is paired with the matching RedDot setter using the same state.
     */
    private ImageView imageIsWithoutBackup;
    private ImageView contactsIsWithoutBackup;
    private ImageView smsIsWithoutBackup;
    private ImageView wechatIsWithoutBackup;

    /**
     * Used to look up the current PICS task when the photo status is 570425359.
     */
    private ITasksManagerLogic taskLogic;

    private ImageView contactsImageView;
    private TextView contactsProgressTextOrInformation;
    private TextView appProgressTextOrInformation;
    private TextView calenderProgressTextOrInformation;
    /**
     * Asked for a backup count of lsPICDirInfo from decideBackupPoint and from message 570425349.
     */
    private IAutoSyncLogic mAutoSyncLogic;
    private ImageView appImageView;

    private ImageView calenderImageView;

    /**
     * Runs at construction, before onCreate. The list starts empty and the hand-backup flag starts
     * false until albumBackupInfo reloads them.
     */
    public NewCloudBackupActivity() {
        this.phoneNumber = ConfigUtil.initPhoneNumber(this);
        this.lsPICDirInfo = new ArrayList<>();
        this.isHandBackupImage = false;
    }

    //相册备份信息
    private void albumBackupInfo() {
        // Rebuilds the album row. When no local picture directories exist for the auto-sync ID,
        // the dot first follows whether the album row was opened since the getZeroTime threshold.
        // The branch on the GlobalConfig photo status then sets the text, and a waiting
        // PhotoProgressManager task overrides it. manualBackup ends true only in the fallback
        // branch for unlisted statuses; with the network and auto-sync checks at the end, it
        // decides whether decideBackupPoint asks for a new count.
        boolean flag = false;
        boolean manualBackup;
        isHandBackupImage = false;
        lsPICDirInfo = AutoSyncSetting.getInstance().getPICLocalPathList("00019700101000000043");
        if (lsPICDirInfo.isEmpty()) {
            if (isNotReadAlbumInDay()) {
                imageIsWithoutBackup.setVisibility(View.VISIBLE);
                RedDot.setAlbum(true);
            } else {
                imageIsWithoutBackup.setVisibility(View.GONE);
                RedDot.setAlbum(false);
            }
        }
        int photoBackupStatus = GlobalConfig.getInstance().getPhotoBackupStatus();
        // photoAutoSync is the stored "image_config_auto" switch. When it is off the text starts
        // as the closed string, and later branches may replace it.
        boolean photoAutoSync = LocalConfigUtil.getBoolean(NewCloudBackupActivity.this, "image_config_auto");
        if (!photoAutoSync) {
            imageProgressTextOrInformation.setText(R.string.backed_close);
        }

        // Status 570425358. With auto sync off, a queued count above zero shows the closed text
        // and possibly the dot, and a zero count shows the last backup time. With auto sync on,
        // the creat-time flag and dot are cleared. On WiFi, a zero count shows the stored time and
        // a nonzero count the backing text; off WiFi, startImageBackupText chooses the text by the
        // WiFi-only setting.
        if (photoBackupStatus == 570425358) {
            if (!photoAutoSync) {
                if (PhotoProgressManager.getInstance().getCount() > 0) {

                    stopImageRotate(imageImageView);
                    int cloudCount = PhotoProgressManager.getInstance().getCount();
                    imageProgressTextOrInformation.setText(R.string.backed_close);
                    imageProgressTextOrInformation.setVisibility(View.VISIBLE);
                    if (isNotReadAlbumInDay()) {
                        imageIsWithoutBackup.setVisibility(View.VISIBLE);
                        RedDot.setAlbum(true);
                    }
                } else {
                    stopImageRotate(imageImageView);
                    imageBackupTime();
                }
            } else {
                LocalConfigUtil.putBoolean(NewCloudBackupActivity.this, "menu_image_the_creat_time", false);
                imageIsWithoutBackup.setVisibility(View.GONE);
                RedDot.setAlbum(false);
                if (NetworkUtil.isWifiConnected(NewCloudBackupActivity.this)) {
                    if (PhotoProgressManager.getInstance().getCount() == 0) {
                        stopImageRotate(imageImageView);
                        // The stored time is shown only when it is nonzero; a zero leaves the text
                        // as it was before.
                        if (LocalConfigUtil.getLong(NewCloudBackupActivity.this, phoneNumber + "last_photo_backup_time") != 0) {
                            String time = DateUtil.formatTime3(LocalConfigUtil.getLong(NewCloudBackupActivity.this, phoneNumber + "last_photo_backup_time"));
                            imageProgressTextOrInformation.setText(time + "备份");
                            imageProgressTextOrInformation.setVisibility(View.VISIBLE);
                        }
                    } else {
                        int cloudCount = PhotoProgressManager.getInstance().getCount();
                        imageProgressTextOrInformation.setText(R.string.backed_ing);
                        imageProgressTextOrInformation.setVisibility(View.VISIBLE);
                    }
                } else {
                    stopImageRotate(imageImageView);
                    startImageBackupText();
                    imageProgressTextOrInformation.setVisibility(View.VISIBLE);
                }
            }
            manualBackup = false;
        } else if (photoBackupStatus == 570425351) {
            LocalConfigUtil.putBoolean(NewCloudBackupActivity.this, "menu_image_the_creat_time", false);
            imageIsWithoutBackup.setVisibility(View.GONE);
            RedDot.setAlbum(false);
            if (NetworkUtil.isActiveNetworkAvaliable(NewCloudBackupActivity.this)) {
                int cloudCount = PhotoProgressManager.getInstance().getCount();
                imageProgressTextOrInformation.setText(R.string.backed_ing);
            } else {
                stopImageRotate(imageImageView);
                imageProgressTextOrInformation.setText(R.string.backed_stop);
            }
            imageProgressTextOrInformation.setVisibility(View.VISIBLE);
            manualBackup = false;
        } else if (photoBackupStatus == 570425359) {
            LocalConfigUtil.putBoolean(NewCloudBackupActivity.this, "menu_image_the_creat_time", false);
            imageIsWithoutBackup.setVisibility(View.GONE);
            RedDot.setAlbum(false);
            TaskItem taskItem = taskLogic.hasTask(TaskEnum.TaskActionType.PICS);
            if (photoAutoSync) {
                stopImageRotate(imageImageView);
                startImageBackupText();
                imageProgressTextOrInformation.setVisibility(View.VISIBLE);
            }
            if (GlobalConfig.getInstance().getPhotoBackupStatus() == 570425347 || GlobalConfig.getInstance().getPhotoBackupStatus() == 570425351) {
                stopImageRotate(imageImageView);
                imageProgressTextOrInformation.setText(R.string.backed_stop);
                imageProgressTextOrInformation.setVisibility(View.VISIBLE);
            }
            if (taskItem != null && taskItem.getAction() != TaskEnum.TaskAction.RESTORE) {
                taskItem.getAction();
            }
            stopImageRotate(imageImageView);
            imageProgressTextOrInformation.setText(R.string.backed_stop);
            int cloudCount = PhotoProgressManager.getInstance().getCount();
            manualBackup = false;
        } else if (photoBackupStatus == 570425357 || photoBackupStatus == 570425349) {
            if (!photoAutoSync) {
                imageProgressTextOrInformation.setText(R.string.backed_close);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
                Long mLast = LocalConfigUtil.getLong(NewCloudBackupActivity.this, phoneNumber + "last_photo_backup_time", 0L);
                if (mLast != 0) {
                    String text = "";
                    try {
                        text = sdf.format(mLast);
                    } catch (Exception ignored) {
                    }
                    imageProgressTextOrInformation.setText("最后一次备份:" + text);
                } else {
                    imageProgressTextOrInformation.setText(R.string.backed_up);
                }
            }
            manualBackup = false;
        } else {
            handleManualBackup();
            manualBackup = true;
        }
        // A waiting photo task overrides the text above and forces manualBackup to false. For an
        // auto task, no matching network gives the stopped text, a nonempty wait count gives the
        // backing text, and a task being deleted gives the stopped text. For a manual backup or
        // restore, status 570425359 gives the stopped text; otherwise an active network with a
        // nonempty wait count gives the backing text.
        if (PhotoProgressManager.getInstance().isWait()) {
            LocalConfigUtil.putBoolean(NewCloudBackupActivity.this, "menu_image_the_creat_time", false);
            imageIsWithoutBackup.setVisibility(View.GONE);
            RedDot.setAlbum(false);
            String countStr = PhotoProgressManager.getInstance().getWaitCount();
            TaskEnum.TaskAction action = PhotoProgressManager.getInstance().getWaitAction();
            if (action == TaskEnum.TaskAction.BACKUP_AUTO) {
                boolean isWiFi = com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil.getAutoBackupWifiSet(NewCloudBackupActivity.this);
                if ((isWiFi && !NetworkUtil.isWifiConnected(NewCloudBackupActivity.this)) || (!isWiFi && !NetworkUtil.isActiveNetworkConnected(NewCloudBackupActivity.this))) {
                    stopImageRotate(imageImageView);
                    startImageBackupText();
                    imageProgressTextOrInformation.setVisibility(View.VISIBLE);
                } else if (countStr != null && !"".equals(countStr)) {
                    imageProgressTextOrInformation.setText(R.string.backed_ing);
                    imageProgressTextOrInformation.setVisibility(View.VISIBLE);
                }
                if (PhotoProgressManager.getInstance().isAutoBackTaskDeleteing())
                    imageProgressTextOrInformation.setText(R.string.backed_stop);
                int cloudCount = PhotoProgressManager.getInstance().getCount();
            }
            if (action == TaskEnum.TaskAction.BACKUP || action == TaskEnum.TaskAction.RESTORE) {

                if (GlobalConfig.getInstance().getPhotoBackupStatus() != 570425359) {
                    if (NetworkUtil.isActiveNetworkAvaliable(NewCloudBackupActivity.this)) {
                        if (countStr != null && !"".equals(countStr)) {
                            imageProgressTextOrInformation.setText(R.string.backed_ing);
                            imageProgressTextOrInformation.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    stopImageRotate(imageImageView);
                    imageProgressTextOrInformation.setText(R.string.backed_stop);
                    imageProgressTextOrInformation.setVisibility(View.VISIBLE);
                }
                int cloudCount = PhotoProgressManager.getInstance().getCount();
            }
            manualBackup = false;
        }
        // Example: off WiFi, with the manual branch taken and auto sync on, flag stays false, so
        // decideBackupPoint skips getBackupCount. In that case the stopped text is shown if the
        // stored "poto_wait_wifi_add_count" is above zero. Every other combination sets flag to
        // true.
        if (!NetworkUtil.isWifiConnected(this) && manualBackup && photoAutoSync) {
            if (LocalConfigUtil.getInt(this, this.phoneNumber + "poto_wait_wifi_add_count") > 0) {
                stopImageRotate(imageImageView);
                imageProgressTextOrInformation.setText(R.string.backed_stop);
                imageProgressTextOrInformation.setVisibility(View.VISIBLE);
            }
        } else {
            flag = true;
        }
        decideBackupPoint(flag);
    }

    /**
     * The count is requested only when requestCount is true and the status is neither of the two listed
     * values. isHasBackup runs in every case.
     */
    private void decideBackupPoint(boolean requestCount) {
        if (GlobalConfig.getInstance().getPhotoBackupStatus() != 570425347 && GlobalConfig.getInstance().getPhotoBackupStatus() != 570425359 && requestCount) {
            mAutoSyncLogic.getBackupCount(this.lsPICDirInfo);
        }
        isHasBackup();
    }

    /**
     * True when the album click time stored by Preferences is earlier than the value from
     * DateUtil.getZeroTime. Tapping the album row stores a new click time, so the next refresh
     * compares against that time.
     */
    private boolean isNotReadAlbumInDay() {
        return Preferences.getAlbumClickTime() < DateUtil.getZeroTime();
    }

    /**
     * 通讯录最后备份时间
     */
    private void inited_contacts_lastime() {
        // Builds the contacts text from counts saved earlier under the account prefix. A negative
        // local count blanks the text. More local than cloud contacts, for example 120 against
        // 100, shows the waiting text, plus the dot if the row is unread since the threshold.
        // Otherwise contactsBackupTime works out the text, and notifyChangeCloudNum is then called
        // with mHandler in every case.
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        int mLocalNum = ConfigUtil.LocalConfigUtil.getInt(NewCloudBackupActivity.this, userInfo.getAccount() + "contacts_last_local_num");
        int mCloudNum = ConfigUtil.LocalConfigUtil.getInt(NewCloudBackupActivity.this, userInfo.getAccount() + "contacts_last_cloud_num");
        if (mLocalNum < 0) {
            contactsProgressTextOrInformation.setText("");
        } else if (mLocalNum - mCloudNum > 0) {
            contactsProgressTextOrInformation.setText(R.string.backed_wait);
            contactsProgressTextOrInformation.setVisibility(View.VISIBLE);
            if (isNotReadContactInDay()) {
                contactsIsWithoutBackup.setVisibility(View.VISIBLE);
                RedDot.setContact(true);
            }
        } else {
            contactsBackupTime();
        }
        ContactUtil.notifyChangeCloudNum(NewCloudBackupActivity.this, mHandler);
    }

    /**
     * The same threshold test as for the album, against the contacts click time stored by
     * setContactCickTime.
     */
    private boolean isNotReadContactInDay() {
        return Preferences.getContactClickTime() < DateUtil.getZeroTime();
    }

    private void contactsBackupTime() {
        // Counts local contacts off the main thread. onPostExecute then compares that count with
        // the stored cloud count, the latest operate time and the "contacts_change" flag to choose
        // the contacts text.
        new AsyncTask<Object, Object, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                return ContactUtil.getLocalContactNum(NewCloudBackupActivity.this);
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                int lastCloudNum = ConfigUtil.LocalConfigUtil.getInt(NewCloudBackupActivity.this, phoneNumber + "contacts_last_cloud_num");
                // First case: no operate time stored, no more local than cloud contacts, and no
                // change flag. Because result is then at most lastCloudNum, only the running state
                // matters inside: an idle job shows "待备份" and a running one shows the backing
                // text.
                if (ConfigUtil.LocalConfigUtil.getLong(NewCloudBackupActivity.this, phoneNumber + "contacts_the_lastest_operate_time") == 0
                        && result <= lastCloudNum
                        && !ConfigUtil.LocalConfigUtil.getBoolean(NewCloudBackupActivity.this, "contacts_change")) {

                    if (lastCloudNum >= result && !mContactsLogic.getContactsRunning()) {
                        if (ConfigUtil.LocalConfigUtil.getLong(NewCloudBackupActivity.this, phoneNumber + "contacts_the_lastest_operate_time") != 0) {
                            return;
                        }
                        contactsProgressTextOrInformation.setText("待备份");
                    } else {
                        if (!mContactsLogic.getContactsRunning()) {
                            contactsProgressTextOrInformation.setText("");
                            return;
                        }
                        contactsProgressTextOrInformation.setText(R.string.backed_ing);
                    }
                } else {
                    // A -1 count blanks the text and returns before the visibility update.
                    if (result == -1) {
                        contactsProgressTextOrInformation.setText("");
                        return;
                    }
                    // More local than cloud contacts, or a running contacts job, leaves the text
                    // untouched.
                    if (result > lastCloudNum || mContactsLogic.getContactsRunning()) {
                        return;
                    }
                    // Reached with an operate time or change flag stored, a count no greater than
                    // the cloud count, and no running job. Offline gives the stopped text. Online,
                    // a stored "contacts_last_text" of "上次备份" or "上次同步" gives "已备份" for a zero
                    // time, or "最后一次备份:" with month and day; any other value keeps the current
                    // text.
                    if (!NetworkUtil.isActiveNetworkConnected(CloudSdkApplication.getInstance().getGlobalContext())) {
                        contactsProgressTextOrInformation.setText(R.string.backed_stop);
                    } else {
                        if ("上次备份".equals(ConfigUtil.LocalConfigUtil.getString(NewCloudBackupActivity.this, phoneNumber + "contacts_last_text", ""))) {
                            Long mLast = ConfigUtil.LocalConfigUtil.getLong(NewCloudBackupActivity.this, phoneNumber + "contacts_the_lastest_operate_time");
                            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
                            if (mLast == 0) {
                                contactsProgressTextOrInformation.setText("已备份");
                            } else {
                                String text = "";
                                try {
                                    text = sdf.format(mLast);
                                } catch (Exception e) {
                                }

                                contactsProgressTextOrInformation.setText("最后一次备份:" + text);
                            }
                        } else if ("上次同步".equals(ConfigUtil.LocalConfigUtil.getString(NewCloudBackupActivity.this, phoneNumber + "contacts_last_text", ""))) {
                            Long mLast = ConfigUtil.LocalConfigUtil.getLong(NewCloudBackupActivity.this, phoneNumber + "contacts_the_lastest_operate_time");
                            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
                            if (mLast == 0) {
                                contactsProgressTextOrInformation.setText("已备份");
                            } else {
                                String text = "";
                                try {
                                    text = sdf.format(mLast);
                                } catch (Exception e) {
                                }
                                contactsProgressTextOrInformation.setText("最后一次备份:" + text);
                            }
                        }
                    }
                }
                // Reached only by paths that did not return early, so the row becomes visible
                // after any text set here.
                contactsProgressTextOrInformation.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    /**
     * Handles photo statuses that albumBackupInfo does not list. The creat-time flag is written on
     * a new thread through ThreadRunner while the view updates continue on the caller's thread.
     * With no active network the stopped text is shown. With at least one unuploaded manual backup
     * file from LocalFileTable the backing text is shown; with none, the method returns and leaves
     * the earlier text.
     */
    private void handleManualBackup() {
        ThreadRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
                LocalConfigUtil.putBoolean(NewCloudBackupActivity.this, "menu_image_the_creat_time", false);
            }
        });
        imageIsWithoutBackup.setVisibility(isNotReadAlbumInDay() ? View.VISIBLE : View.GONE);
        RedDot.setAlbum(isNotReadAlbumInDay());
        if (!NetworkUtil.isActiveNetworkAvaliable(NewCloudBackupActivity.this)) {
            stopImageRotate(imageImageView);
            imageProgressTextOrInformation.setText(R.string.backed_stop);
            imageProgressTextOrInformation.setVisibility(View.VISIBLE);
        } else {
            List<FileBase> filelist = LocalFileTable.getUnUploadManualBackupFiles(NewCloudBackupActivity.this);
            if (filelist != null && filelist.size() >= 1) {
                int allNum = filelist.size();
                imageProgressTextOrInformation.setText(R.string.backed_ing);
                imageProgressTextOrInformation.setVisibility(View.VISIBLE);
            } else {
                return;
            }
        }
    }

    /**
     * Writes the album text only when a last photo backup time is stored; a zero leaves the view
     * unchanged. If the auto-sync ID is enabled, the time is shown as month and day; otherwise the
     * closed text is shown.
     */
    private void imageBackupTime() {
        if (LocalConfigUtil.getLong(NewCloudBackupActivity.this, phoneNumber + "last_photo_backup_time") != 0) {
            if (AutoSyncSetting.getInstance().isSyncEnabledByID("00019700101000000043")) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
                Long mLast = LocalConfigUtil.getLong(NewCloudBackupActivity.this, phoneNumber + "last_photo_backup_time", 0L);
                if (mLast != 0) {
                    String text = "";
                    try {
                        text = sdf.format(mLast);
                    } catch (Exception ignored) {
                    }
                    imageProgressTextOrInformation.setText("最后一次备份:" + text);
                } else {
                    imageProgressTextOrInformation.setText(R.string.backed_up);
                }

            } else {
                imageProgressTextOrInformation.setText(R.string.backed_close);
            }
            imageProgressTextOrInformation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 短信备份
     */
    private void smsBackup() {
        // Maps the SMS status to the SMS row. Statuses -2147483609, -2147483636 and -2147483634
        // clear the creat-time flag and the dot, then show SMS_BACKUP_TIP with a connected network
        // or the pause text without one. Statuses -2147483613, -2147483608 and -2147483612 show
        // the pause text.
        if (GlobalConfig.getInstance().getSmsBackupStatus() == -2147483609) {
            SharePreferencesUtil.putBoolean("menu_sms_the_creat_time", false);
            smsIsWithoutBackup.setVisibility(View.GONE);
            RedDot.setSMS(false);
            if (NetworkUtil.isActiveNetworkConnected(this)) {
                SmsProgressManager.getInstance().getProgress();
                smsProgressTextOrInformation.setText(SMS_BACKUP_TIP);
                smsProgressTextOrInformation.setVisibility(View.VISIBLE);
            } else {
                smsProgressTextOrInformation.setText(R.string.backup_pause);
                smsProgressTextOrInformation.setVisibility(View.VISIBLE);
                smsIsWithoutBackup.setVisibility(View.GONE);
                RedDot.setSMS(false);
            }
        }
        if (GlobalConfig.getInstance().getSmsBackupStatus() == -2147483636) {
            SharePreferencesUtil.putBoolean("menu_sms_the_creat_time", false);
            smsIsWithoutBackup.setVisibility(View.GONE);
            RedDot.setSMS(false);
            if (NetworkUtil.isActiveNetworkConnected(this)) {
                smsProgressTextOrInformation.setText(SMS_BACKUP_TIP);
            } else {
                smsProgressTextOrInformation.setText(R.string.backup_pause);
            }
            smsProgressTextOrInformation.setVisibility(View.VISIBLE);
            smsIsWithoutBackup.setVisibility(View.GONE);
            RedDot.setSMS(false);
        }
        if (GlobalConfig.getInstance().getSmsBackupStatus() == -2147483634) {
            SharePreferencesUtil.putBoolean("menu_sms_the_creat_time", false);
            smsIsWithoutBackup.setVisibility(View.GONE);
            RedDot.setSMS(false);
            if (NetworkUtil.isActiveNetworkConnected(this)) {
                smsProgressTextOrInformation.setText(SMS_BACKUP_TIP);
            } else {
                smsProgressTextOrInformation.setText(R.string.backup_pause);
            }
            smsProgressTextOrInformation.setVisibility(View.VISIBLE);
            smsIsWithoutBackup.setVisibility(View.GONE);
            RedDot.setSMS(false);
        }
        if (GlobalConfig.getInstance().getSmsBackupStatus() == -2147483613
                || GlobalConfig.getInstance().getSmsBackupStatus() == -2147483608
                || GlobalConfig.getInstance().getSmsBackupStatus() == -2147483612
        ) {
            SharePreferencesUtil.putBoolean("menu_sms_the_creat_time", false);
            smsIsWithoutBackup.setVisibility(View.GONE);
            RedDot.setSMS(false);
            smsProgressTextOrInformation.setText(R.string.backup_pause);
            smsProgressTextOrInformation.setVisibility(View.VISIBLE);
        }
        // Any status other than the first three, with no pending SMS task, goes to handleSMSRed.
        // This includes the three pause statuses, so their pause text can be replaced when
        // setSmsTip runs.
        if (
                GlobalConfig.getInstance().getSmsBackupStatus() != -2147483609
                        && GlobalConfig.getInstance().getSmsBackupStatus() != -2147483636
                        && GlobalConfig.getInstance().getSmsBackupStatus() != -2147483634
                        && !ShowSMSUtil.isPendding()
        ) {
            handleSMSRed();
        }
    }


    @SuppressLint("StaticFieldLeak")
    private void handleSMSRed() {
        // With READ_SMS granted, the count of SMS not yet backed up is read off the main thread
        // and only logged. setSmsTip then runs unless ShowSMSUtil reports an operation, a delete
        // or a pending task. Without the permission, setSmsTip runs at once.
        if (PermissionHelper.checkPermissions(this, "android.permission.READ_SMS")) {
            new AsyncTask<Object, Object, Integer>() {
                @Override
                protected Integer doInBackground(Object... params) {

                    int result = SMSUtil.getUnBackupCount();
                    return result;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    LogUtil2.info("TAG", "handleSMSRed onPostExecute count: " + result);
                    if (!ShowSMSUtil.isOperateing() && !ShowSMSUtil.isDeling() && !ShowSMSUtil.isPendding()) {
                        setSmsTip();
                    }
                }
            }.execute(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            setSmsTip();
        }
    }


    /**
     * A zero stored SMS operate time hides the text. Otherwise the text shows "最后一次备份:" with month
     * and day and the dot is cleared. If formatting throws, the text is set empty.
     */
    private void smsBackupTime() {
        long lastBackupTime = SharePreferencesUtil.getLong("sms_the_lastest_operate_time" + phoneNumber, 0L);
        if (lastBackupTime == 0) {
            smsProgressTextOrInformation.setVisibility(View.GONE);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日", Locale.CHINA);
            String text = "";
            try {
                text = "最后一次备份:" + sdf.format(new Date(lastBackupTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
            smsProgressTextOrInformation.setText(text);
            smsProgressTextOrInformation.setVisibility(View.VISIBLE);
            smsIsWithoutBackup.setVisibility(View.GONE);
            RedDot.setSMS(false);
        }
    }

    /**
     * Copies the account, user id and token into McsConfig only when the token is nonempty, and
     * stores the same current time under both token time keys. With an empty token nothing is
     * written.
     */
    private void initMcsConfig() {
        UserInfo info = CloudSdkAccountManager.getUserInfo();
        if (!StringUtil.isEmpty(info.getToken())) {
            McsConfig.setString("user_account", info.getAccount());
            McsConfig.setString("user_sysid", info.getUserid()); // the cloud user id, before the message boxes' preset catalogs
            McsConfig.setString("user_token", info.getToken());
            LocalConfigUtil.putLong(this, "token_success_Time", System.currentTimeMillis());
            LocalConfigUtil.putLong(this, "token_Expire_Time", System.currentTimeMillis());
        }
    }

    /**
     * 初始化view
     */
    private void initView() {

        // Finds the views that every status method writes to, so it must run before any of them.
        // Only the back button is null-checked. setOnNoDoubleClickListener on the four row ids
        // sends their taps to onClickNoDouble.
        ImageButton backButton = findViewById(R.id.ib_back);
        if (backButton != null) {
            backButton.setOnClickListener(view -> finish());
        }

        TextView textView = findViewById(R.id.tv_title);
        textView.setText(R.string.phone_restore);

        View headerView = findViewById(R.id.top_bar);
        headerView.setBackgroundColor(getResources().getColor(R.color.background_grey));

        TextView titleView = findViewById(R.id.tv_title);
        titleView.setTextColor(Color.parseColor("#001026"));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);

        this.imageImageView = (ImageView) findViewById(R.id.image_back);
        this.imageProgressTextOrInformation = (TextView) findViewById(R.id.image_progress_text);
        this.smsProgressTextOrInformation = (TextView) findViewById(R.id.sms_progress_text);

        this.contactsImageView = (ImageView) findViewById(R.id.contacts_back);
        this.contactsProgressTextOrInformation = (TextView) findViewById(R.id.contacts_progress_text);

        this.wechatProgressTextOrInformation = (TextView) findViewById(R.id.wechat_progress_text);

        this.imageIsWithoutBackup = (ImageView) findViewById(R.id.image_withoutback);
        this.contactsIsWithoutBackup = (ImageView) findViewById(R.id.contacts_withoutback);
        this.smsIsWithoutBackup = (ImageView) findViewById(R.id.sms_withoutback);
        this.wechatIsWithoutBackup = (ImageView) findViewById(R.id.wechat_withoutback);
        int[] ids = new int[]{
                R.id.backupimage, R.id.backupcontacts, R.id.backup_wechat_rl, R.id.backupsms,
        };
        setOnNoDoubleClickListener(ids);
    }

    /**
     * 开始备份
     */
    private void startImageBackupText() {
        // With the auto-backup WiFi-only setting on, only WiFi counts; otherwise any connected
        // network counts. A connection gives the backing text; no connection gives the stopped
        // text.
        boolean isWiFi = com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil.getAutoBackupWifiSet(this);
        if (isWiFi ? NetworkUtil.isWifiConnected(this) : NetworkUtil.isActiveNetworkConnected(this)) {
            imageProgressTextOrInformation.setText(R.string.backed_ing);
        } else {
            imageProgressTextOrInformation.setText(R.string.backed_stop);
        }
    }

    /**
     * Any running animation on the view is cleared only when the backuping_image resource loads,
     * but the view is hidden in every case. Callers pass either the album icon or the contacts
     * icon.
     */
    private void stopImageRotate(ImageView imageView) {
        Animation am = AnimationUtils.loadAnimation(this, R.anim.backuping_image);
        LinearInterpolator li = new LinearInterpolator();
        if (am != null) {
            am.setInterpolator(li);
            imageView.clearAnimation();
        }
        imageView.setVisibility(View.GONE);
    }

    private void updateCloudNum() {
        ContactUtil.notifyChangeCloudNum(NewCloudBackupActivity.this, mHandler);
    }

    /**
     * 判断备份情况
     */
    private void isHasBackup() {
        // Updates the SMS and contacts dots, then posts the empty message 536871022 through
        // MessageCenter; neither switch in this class has a case for it.
        setRedroundVisible();
        MessageCenter.getInstance().sendEmptyMessage(536871022);
    }

    /**
     * Compares the SMS click time kept under "last_click_time_sms" plus the account, which
     * setSMSCickTime writes.
     */
    private boolean isNotReadSMSInDay() {
        return SharePreferencesUtil.getLong("last_click_time_sms" + CloudSdkAccountManager.getUserInfo().getAccount(), 0L) < DateUtil.getZeroTime();
    }

    private boolean isNotReadWechatInDay() {
        return Preferences.getWechatClickTime() < DateUtil.getZeroTime();
    }

    /**
     * 设置小红点
     */
    private void setRedroundVisible() {
        // The SMS part runs only with no SMS backup, restore or pending task. Example with auto
        // sync off and no recent operation: a stored count of 300 against a current count of 305
        // sets the flag and shows the dot if unread since the threshold, while equal counts clear
        // the flag. Without READ_SMS the current count is 0. The contacts part runs only when
        // ContactUtil reports no running contacts job.
        boolean bFlag = false;
        if (!ShowSMSUtil.isBackuping() && !ShowSMSUtil.isRestoring() && !ShowSMSUtil.isPendding()) {
            int oldsmscount = SharePreferencesUtil.getInt(phoneNumber + "menu_sms_small_red_num", 0);
            int smscount = 0;

            if (PermissionHelper.checkPermissions(NewCloudBackupActivity.this, "android.permission.READ_SMS")) {
                smscount = SMSUtil.getTotalCount(this, 0);
            }
            bFlag = BackupUtil.getSMSAutoSyncSeting();
            if (bFlag) {
                SharePreferencesUtil.putBoolean("menu_sms_the_creat_time", false);
                smsIsWithoutBackup.setVisibility(View.GONE);
                RedDot.setSMS(false);
            } else if (SharePreferencesUtil.getLong("sms_the_lastest_operate_time" + phoneNumber, 0L) != 0 && DateUtil.formatTime5(SharePreferencesUtil.getLong("sms_the_lastest_operate_time" + phoneNumber, 0L)) < 1) {
                SharePreferencesUtil.putBoolean("menu_sms_the_creat_time", false);
            } else if (smscount == oldsmscount) {
                SharePreferencesUtil.putBoolean("menu_sms_the_creat_time", false);
            } else {
                SharePreferencesUtil.putBoolean("menu_sms_the_creat_time", true);
                if (isNotReadSMSInDay()) {
                    smsIsWithoutBackup.setVisibility(View.VISIBLE);
                    RedDot.setSMS(true);
                }
            }
        }
        if (!ContactUtil.isContactsRunning(NewCloudBackupActivity.this)) {
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {
                    return ContactUtil.getLocalContactNum(NewCloudBackupActivity.this);
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                    int count = LocalConfigUtil.getInt(NewCloudBackupActivity.this, phoneNumber + "menu_contacts_small_red_num");
                    // The flag is cleared without touching the dot for a -1 local count, for a
                    // count equal to the stored "menu_contacts_small_red_num" with no
                    // "contacts_change_red" flag, or for a running contacts job. Any other case
                    // sets the flag and shows the dot only if the row is unread since the
                    // threshold.
                    if (integer == -1 || (integer == count && !LocalConfigUtil.getBoolean(NewCloudBackupActivity.this, "contacts_change_red")) || mContactsLogic.getContactsRunning()) {
                        ConfigUtil.LocalConfigUtil.putBoolean(NewCloudBackupActivity.this, "menu_contacts_the_creat_time", false);
                    } else {
                        ConfigUtil.LocalConfigUtil.putBoolean(NewCloudBackupActivity.this, "menu_contacts_the_creat_time", true);
                        if (isNotReadContactInDay()) {
                            contactsIsWithoutBackup.setVisibility(View.VISIBLE);
                            RedDot.setContact(true);
                        } else {
                            contactsIsWithoutBackup.setVisibility(View.GONE);
                            RedDot.setContact(false);
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Must run before the first refresh, because albumBackupInfo uses taskLogic and mAutoSyncLogic
     * and the contact callbacks use mContactsLogic. ContactUtil.exchangeToken runs here once per
     * onCreate.
     */
    protected void initLogics() {
        mContactsLogic = (IContactsLogic) LogicBuilder.getInstance(NewCloudBackupActivity.this).getLogicByInterfaceClass(IContactsLogic.class);
        ContactUtil.exchangeToken(NewCloudBackupActivity.this);

        taskLogic = (ITasksManagerLogic) LogicBuilder.getInstance(this).getLogicByInterfaceClass(ITasksManagerLogic.class);
        mAutoSyncLogic = (IAutoSyncLogic) LogicBuilder.getInstance(this).getLogicByInterfaceClass(IAutoSyncLogic.class);
    }

    /**
     * With auto backup off, shows "未开启", sets the dot by the read-day test and returns. Otherwise
     * the dot shows until the backup page has been entered, and a running backup hides it. The
     * status then sets the text: running, paused, or for a stopped task the stop info when no
     * success info is saved, or the success date when it is.
     */
    private void weChatBackupInfo() {
        Context context = getContext();
        if (!WeChatBackupConfig.hasOpenAutoBackup(context)) {
            wechatProgressTextOrInformation.setVisibility(View.VISIBLE);
            wechatProgressTextOrInformation.setText("未开启");
            if (isNotReadWechatInDay()) {
                wechatIsWithoutBackup.setVisibility(View.VISIBLE);
                RedDot.setWechat(true);
            } else {
                wechatIsWithoutBackup.setVisibility(View.GONE);
                RedDot.setWechat(false);
            }
            return;
        }
        if (WeChatBackupConfig.hasEnterBackupPage(context)) {
            wechatIsWithoutBackup.setVisibility(View.GONE);
            RedDot.setWechat(false);
        } else {
            wechatIsWithoutBackup.setVisibility(View.VISIBLE);
            RedDot.setWechat(true);
        }
        if (WeChatBackupStatusManager.getInstance().getBackupStatus() == WeChatBackupStatusManager.BACK_UP_TASK_RUNNING) {
            wechatProgressTextOrInformation.setText("备份中");
            wechatIsWithoutBackup.setVisibility(View.GONE);
            RedDot.setWechat(false);
        }

        if (WeChatBackupStatusManager.getInstance().getBackupStatus() == WeChatBackupStatusManager.BACKUP_TASK_PAUSE) {
            wechatProgressTextOrInformation.setText("备份暂停");
        }
        if (WeChatBackupStatusManager.getInstance().getBackupStatus() == WeChatBackupStatusManager.BACKUP_TASK_STOP) {
            if (TextUtils.isEmpty(WeChatBackupConfig.getBackupSucceedInfo(this))) {
                wechatProgressTextOrInformation.setText(WeChatBackupConfig.getBackupStopInfo(context));
            } else {
                showWeChatSuccessText();
            }
        }
    }

    /**
     * The date string is built before the zero check; a zero success time shows "已备份" instead.
     */
    private void showWeChatSuccessText() {
        long mLast = WeChatBackupConfig.getBackupSucceedTime(getContext());
        String text = "最后一次备份:" + com.chinamobile.mcloud.sdk.base.util.DateUtil.format(mLast, "MM月dd日");
        if (mLast == 0) {
            wechatProgressTextOrInformation.setText("已备份");
        } else {
            wechatProgressTextOrInformation.setText(text);
        }
    }

    /**
     * Lets SMS progress, backup task and MessageCenter messages reach handleMessage.
     * removeHandlers undoes all three registrations and runs in onDestroy.
     */
    private void addHandlers() {
        SmsProgressManager.getInstance().setHandler(mHandler);
        BackupTaskManager.getInstance(this).addHandler(mHandler);
        MessageCenter.getInstance().addHandler(mHandler);
    }

    private void removeHandlers() {
        SmsProgressManager.getInstance().removeHandler(mHandler);
        BackupTaskManager.getInstance(this).removeHandler(mHandler);
        MessageCenter.getInstance().removeHandler(mHandler);
    }

    private void setContactCickTime() {
        Preferences.setContactClickTime();
    }

    /**
     * Stores the current time under the account-keyed SMS click key, which isNotReadSMSInDay
     * compares with the threshold.
     */
    private void setSMSCickTime() {
        SharePreferencesUtil.putLong("last_click_time_sms" + CloudSdkAccountManager.getUserInfo().getAccount(), System.currentTimeMillis());
    }

    private void setWechatCickTime() {
        Preferences.setWechatClickTime();
    }

    /**
     * 设置TitleBar及状态栏
     */
    public void initTitleBar() {

        // Resizes the header for a translucent status bar and asks SystemUtil for dark status bar
        // text.
        View statusBarTintView = findViewById(R.id.header);

        SystemUtil.resizeTitleBar(statusBarTintView);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);
    }

    /**
     * Each message passes through this switch and then through handleMessageImageBackup. The two
     * sets of case values do not overlap, so at most one of them acts on a message. SMS, contacts
     * and WeChat codes are handled here; photo codes are handled in the second method.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case -2147483638:
            case -2147483637:
                // With a network, arg1 equal to 100 shows the last backup time and any other value
                // shows SMS_BACKUP_TIP; without a network the pause text is shown. The dot is
                // cleared on each path except the 100 case, which leaves it to smsBackupTime.
                if (NetworkUtil.isActiveNetworkAvaliable(NewCloudBackupActivity.this)) {
                    if (msg.arg1 == 100) {
                        smsBackupTime();
                    } else {
                        smsProgressTextOrInformation.setText(SMS_BACKUP_TIP);
                        smsProgressTextOrInformation.setVisibility(View.VISIBLE);
                        smsIsWithoutBackup.setVisibility(View.GONE);
                        RedDot.setSMS(false);
                    }
                } else {
                    smsProgressTextOrInformation.setText(R.string.backup_pause);
                    smsProgressTextOrInformation.setVisibility(View.VISIBLE);
                    smsIsWithoutBackup.setVisibility(View.GONE);
                    RedDot.setSMS(false);
                }
                break;
            case -2147483635:
            case -2147483633:
                // Stores the current time as the SMS operate time before showing it, so
                // smsBackupTime and later setSmsTip calls read the new value.
                SharePreferencesUtil.putLong("sms_the_lastest_operate_time" + phoneNumber, System.currentTimeMillis());
                smsBackupTime();
                break;
            case -2147483613:
            case -2147483612:
                smsProgressTextOrInformation.setText(R.string.backup_pause);
                smsProgressTextOrInformation.setVisibility(View.VISIBLE);
                smsIsWithoutBackup.setVisibility(View.GONE);
                RedDot.setSMS(false);
                break;
            case 335544326:
                if (ShowSMSUtil.isBackuping() || ShowSMSUtil.isRestoring()) {
                    smsProgressTextOrInformation.setText(R.string.backup_pause);
                    smsProgressTextOrInformation.setVisibility(View.VISIBLE);
                }
                break;
            case 536871028:
                LogUtil2.info("TAG", "CONTACTS_CANCEL_TASKS");
                // Waits 3500 ms before recounting contacts. The new Handler uses the looper of the
                // thread running handleMessage.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        contactsBackupTime();
                    }
                }, 3500);
                break;
            // WeChat status codes. 1224736768 and 1224736769 show "备份中" and 1224736770 shows
            // "备份暂停". 1224736771 shows the success date, 1224736773 shows "待备份" or the success
            // date when success info exists, and 1224736774 shows "备份失败".
            case 1224736768:
            case 1224736769:
                wechatProgressTextOrInformation.setText("备份中");
                break;
            case 1224736770:
                wechatProgressTextOrInformation.setText("备份暂停");
                break;
            case 1224736771:
                showWeChatSuccessText();
                break;
            case 1224736773:
                if (TextUtils.isEmpty(WeChatBackupConfig.getBackupSucceedInfo(this))) {
                    wechatProgressTextOrInformation.setText("待备份");
                } else {
                    showWeChatSuccessText();
                }
                break;
            case 1224736774:
                wechatProgressTextOrInformation.setText("备份失败");
                break;
            // arg1 carries the cloud contact count, and a negative value only recomputes the text.
            // Otherwise the cloud count is saved, the local count is read in the background and
            // saved too, and the difference picks the text. For example, 120 local against 100
            // cloud, with no running job and both saved counts non-negative, shows the waiting
            // text. A local count of -1, or any local count not above the cloud count, falls
            // through to contactsBackupTime when no job is running.
            case 1342177284:
                stopImageRotate(contactsImageView);
                int cloud_contacts = msg.arg1;
                if (cloud_contacts >= 0) {
                    ConfigUtil.LocalConfigUtil.putInt(NewCloudBackupActivity.this, phoneNumber + "contacts_last_cloud_num", cloud_contacts);
                    new AsyncTask<Void, Void, Integer>() {
                        @Override
                        protected Integer doInBackground(Void... params) {
                            return ContactUtil.getLocalContactNum(NewCloudBackupActivity.this);
                        }

                        @Override
                        protected void onPostExecute(Integer integer) {
                            super.onPostExecute(integer);
                            ConfigUtil.LocalConfigUtil.putInt(NewCloudBackupActivity.this, phoneNumber + "contacts_last_local_num", integer);
                            if (integer - cloud_contacts > 0) {
                                if (!mContactsLogic.getContactsRunning()) {
                                    if (ConfigUtil.LocalConfigUtil.getInt(NewCloudBackupActivity.this, phoneNumber + "contacts_last_local_num") >= 0 && ConfigUtil.LocalConfigUtil.getInt(NewCloudBackupActivity.this, phoneNumber + "contacts_last_cloud_num") >= 0) {
                                        contactsProgressTextOrInformation.setText(R.string.backed_wait);
                                        contactsProgressTextOrInformation.setVisibility(View.VISIBLE);
                                        if (isNotReadContactInDay()) {
                                            contactsIsWithoutBackup.setVisibility(View.VISIBLE);
                                            RedDot.setContact(true);
                                        }
                                    } else {
                                        contactsProgressTextOrInformation.setText("");
                                        contactsProgressTextOrInformation.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                if (!mContactsLogic.getContactsRunning()) {
                                    contactsBackupTime();
                                }
                            }
                        }
                    }.execute();
                } else {
                    contactsBackupTime();
                }
                break;
            case 1342177291:
                updateCloudNum();
                break;
            case 1342177292:
                // Only contacts op states 1 and 2 update the text: an arg1 of 100 recomputes the
                // final text, and other values show the backing text.
                if (ContactUtil.getConatctsOpState() == 1 || ContactUtil.getConatctsOpState() == 2) {
                    if (msg.arg1 == 100) {
                        contactsBackupTime();
                    } else {
                        contactsProgressTextOrInformation.setText(R.string.backed_ing);
                        contactsProgressTextOrInformation.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // These three contact codes hide the contacts icon and recompute the row text.
            case 1342177298:
            case 1342177299:
            case 1342177315:
                stopImageRotate(contactsImageView);
                contactsBackupTime();
                break;
            default:
                break;
        }
        handleMessageImageBackup(msg);
    }

    /**
     * Handles photo progress codes. For 570425351 and 570425358, msg.obj must hold an Integer
     * total wherever a branch subtracts msg.arg2 from it; a null or other type would throw.
     */
    private void handleMessageImageBackup(Message msg) {
        switch (msg.what) {
            case 570425349:
                // Marks the backup as hand-started, shows the last backup time and asks
                // mAutoSyncLogic for a fresh count of lsPICDirInfo.
                isHandBackupImage = true;
                stopImageRotate(imageImageView);
                imageBackupTime();
                mAutoSyncLogic.getBackupCount(lsPICDirInfo);
                break;
            case 570425351:
                // With a network, arg1 equal to 100 shows the last backup time and anything else
                // shows the backing text. The break sits inside the network branch, so only the
                // offline path reaches the stopped text below.
                if (NetworkUtil.isActiveNetworkAvaliable(NewCloudBackupActivity.this)) {
                    if (msg.arg1 == 100) {
                        stopImageRotate(imageImageView);
                        imageBackupTime();
                    } else {
                        int remainCount = ((Integer) msg.obj).intValue() - msg.arg2;
                        imageProgressTextOrInformation.setText(R.string.backed_ing);
                        imageProgressTextOrInformation.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                stopImageRotate(imageImageView);
                imageProgressTextOrInformation.setText(R.string.backed_stop);
                imageProgressTextOrInformation.setVisibility(View.VISIBLE);
                PhotoProgressManager.getInstance().getCount();
                break;
            case 570425367: {
                // arg1 is a local count compared with the stored "menu_image_small_red_num". With
                // auto backup off, an equal count or status 570425358, 570425347 or 570425351 sets
                // the creat-time flag to the opposite of the album-clicked flag. A different count
                // shows the dot only when the row is unread since the threshold.
                int local = msg.arg1;
                int oldCount = LocalConfigUtil.getInt(NewCloudBackupActivity.this, phoneNumber + "menu_image_small_red_num");
                /**
                 * 自动备份处理逻辑
                 */
                if (LocalConfigUtil.getBoolean(NewCloudBackupActivity.this, "image_config_auto")) {
                    imageIsWithoutBackup.setVisibility(View.GONE);
                    RedDot.setAlbum(false);
                } else {//关闭自动备份
                    if (local == oldCount || GlobalConfig.getInstance().getPhotoBackupStatus() == 570425358 || GlobalConfig.getInstance().getPhotoBackupStatus() == 570425347 || GlobalConfig.getInstance().getPhotoBackupStatus() == 570425351) {
                        LocalConfigUtil.putBoolean(NewCloudBackupActivity.this, "menu_image_the_creat_time", !Preferences.getIsClickAlbum());
                    } else if (isNotReadAlbumInDay()) {
                        imageIsWithoutBackup.setVisibility(View.VISIBLE);
                        RedDot.setAlbum(true);
                    } else {
                        imageIsWithoutBackup.setVisibility(View.GONE);
                        RedDot.setAlbum(false);
                    }
                }
                MessageCenter.getInstance().sendEmptyMessage(536871022);
                // Busy statuses or a waiting task keep the current text. Otherwise a zero count
                // shows the last backup time unless unuploaded manual files remain. A nonzero
                // count, for example 12, hides the icon, shows the closed text and may show the
                // dot.
                if (GlobalConfig.getInstance().getPhotoBackupStatus() == 570425358
                        || GlobalConfig.getInstance().getPhotoBackupStatus() == 570425347
                        || GlobalConfig.getInstance().getPhotoBackupStatus() == 570425351
                        || GlobalConfig.getInstance().getPhotoBackupStatus() == 570425359
                        || PhotoProgressManager.getInstance().isWait())
                    break;
                if (local == 0) {
                    if (LocalFileTable.getUnUploadManualBackupFilesCount(NewCloudBackupActivity.this) > 0)
                        break;
                    imageBackupTime();
                    break;
                } else {
                    stopImageRotate(imageImageView);
                    imageProgressTextOrInformation.setText(R.string.backed_close);
                    imageProgressTextOrInformation.setVisibility(View.VISIBLE);
                    if (isNotReadAlbumInDay()) {
                        imageIsWithoutBackup.setVisibility(View.VISIBLE);
                        RedDot.setAlbum(true);
                    }
                    break;
                }
            }
            case 570425357:
                stopImageRotate(imageImageView);
                imageBackupTime();
                // Saves the current time through the image-backup ConfigUtil after the text has
                // been drawn from the stored last photo backup time.
                com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil.setLastBackupImageTime(NewCloudBackupActivity.this, System.currentTimeMillis());
                break;
            case 570425358:
                // Auto backup on with a matching network: the remainder is obj minus arg2. For
                // example, 40 total and 10 done leaves 30, so with arg1 not 100 the backing text
                // shows; a zero remainder or an arg1 of 100 shows the last backup time. Without a
                // matching network, startImageBackupText applies the same WiFi-only test and so
                // sets the stopped text.
                if (LocalConfigUtil.getBoolean(NewCloudBackupActivity.this, "image_config_auto")) {
                    boolean isWiFi = com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil.getAutoBackupWifiSet(NewCloudBackupActivity.this);
                    if ((isWiFi && NetworkUtil.isWifiConnected(NewCloudBackupActivity.this)) || (!isWiFi && NetworkUtil.isActiveNetworkConnected(NewCloudBackupActivity.this))) {
                        if (((Integer) msg.obj).intValue() - msg.arg2 != 0 && msg.arg1 != 100) {
                            int remainCount = ((Integer) msg.obj).intValue() - msg.arg2;
                            imageProgressTextOrInformation.setText(R.string.backed_ing);
                            imageProgressTextOrInformation.setVisibility(View.VISIBLE);
                        } else {
                            stopImageRotate(imageImageView);
                            imageBackupTime();
                        }
                        break;
                    }
                    stopImageRotate(imageImageView);
                    startImageBackupText();
                    imageProgressTextOrInformation.setVisibility(View.VISIBLE);
                    PhotoProgressManager.getInstance().getCount();
                    break;
                }
                // With auto backup off, a positive arg1 shows the closed text and may show the
                // dot; zero or a negative value shows the last backup time.
                if (msg.arg1 > 0) {
                    stopImageRotate(imageImageView);
                    int remainCount = ((Integer) msg.obj).intValue() - msg.arg2;
                    imageProgressTextOrInformation.setText(R.string.backed_close);
                    imageProgressTextOrInformation.setVisibility(View.VISIBLE);
                    if (isNotReadAlbumInDay()) {
                        imageIsWithoutBackup.setVisibility(View.VISIBLE);
                        RedDot.setAlbum(true);
                    }
                } else {
                    stopImageRotate(imageImageView);
                    imageBackupTime();
                }
                break;
            case 570425359: {
                // With auto backup on, the network-based text is shown first. It is replaced by
                // the stopped text when the status is 570425347 or 570425351, or when the PICS
                // task is a backup or a restore.
                TaskItem autoBakcupTasks = this.taskLogic.hasTask(TaskEnum.TaskActionType.PICS);
                if (LocalConfigUtil.getBoolean(NewCloudBackupActivity.this, "image_config_auto")) {
                    stopImageRotate(imageImageView);
                    startImageBackupText();
                    imageProgressTextOrInformation.setVisibility(View.VISIBLE);
                }
                com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil.getAutoBackupWifiSet(NewCloudBackupActivity.this);
                String stoped = getString(R.string.backed_stop);
                if (GlobalConfig.getInstance().getPhotoBackupStatus() == 570425347 || GlobalConfig.getInstance().getPhotoBackupStatus() == 570425351
                        || (autoBakcupTasks != null && (autoBakcupTasks.getAction() == TaskEnum.TaskAction.RESTORE || autoBakcupTasks.getAction() == TaskEnum.TaskAction.BACKUP))) {
                    stopImageRotate(imageImageView);
                    imageProgressTextOrInformation.setText(stoped);
                    imageProgressTextOrInformation.setVisibility(View.VISIBLE);
                }
                if (autoBakcupTasks != null && autoBakcupTasks.getAction() != TaskEnum.TaskAction.RESTORE) {
                    PhotoProgressManager.getInstance().getCount();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters mHandler from the three senders set in addHandlers, before the base class
        // teardown.
        removeHandlers();
        super.onDestroy();
    }

    //返回时带回数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 0x2B05, with no SMS backup running or pending, clears the SMS flag and
        // dot and redraws the last backup time. The 536871022 broadcast follows for every result.
        if (resultCode == 0x2B05) {
            if (GlobalConfig.getInstance().getSmsBackupStatus() != -2147483609
                    && GlobalConfig.getInstance().getSmsBackupStatus() != -2147483636
                    && GlobalConfig.getInstance().getSmsBackupStatus() != -2147483634
                    && !ShowSMSUtil.isPendding()) {
                LocalConfigUtil.putBoolean(NewCloudBackupActivity.this, "menu_sms_the_creat_time", false);
                smsIsWithoutBackup.setVisibility(View.GONE);
                RedDot.setSMS(false);
                smsBackupTime();

            }
        }
        MessageCenter.getInstance().sendEmptyMessage(536871022);
    }

    @Override
    public void onClickNoDouble(View view) {
        Intent bactupIntent;
        int id = view.getId();
        // 手机数据,备份图片
        if (id == R.id.backupimage) {
            // Storing the album click time before opening the screen gives isNotReadAlbumInDay a
            // new time to compare at the next refresh.
            Preferences.setAlbumClickTime();
            startActivity(new Intent(NewCloudBackupActivity.this, ImageBackupActivity.class));
            CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.backup.mainpage.click.album");
        } else if (id == R.id.backup_wechat_rl) {
            // The WeChat screen opens only after READ_EXTERNAL_STORAGE is granted. A grant also
            // stores the click time and sets the entered-page flag that weChatBackupInfo checks
            // for the dot, while a denial opens the app settings. The click event is recorded
            // whatever the outcome.
            CloudPermissionUtils.permission("android.permission.READ_EXTERNAL_STORAGE")
                    .callback(new CloudPermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent(getBaseActivity(), WeChatBackupActivity.class);
                            startActivity(intent);
                            setWechatCickTime();
                            WeChatBackupConfig.setEnterBackupPage(getBaseActivity(), true);
                        }

                        @Override
                        public void onDenied() {
                            CloudPermissionUtils.launchAppDetailsSettings();
                        }
                    }).request();
            CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.backup.mainpage.click.wechat");
        } else if (id == R.id.backupcontacts) {
            // 手机数据--备份通讯录
            setContactCickTime();
            bactupIntent = new Intent().setClass(NewCloudBackupActivity.this, ContactBackupActivity.class);
            // Request code 1102 returns through onActivityResult, where only result code 0x2B05
            // has its own handling.
            startActivityForResult(bactupIntent, 1102);
            CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.backup.mainpage.click.address");
        } else if (id == R.id.backupsms) {
            // 手机数据--备份短信
            SharePreferencesUtil.putLong("sms_backup_click_time", System.currentTimeMillis());
            isOnlyOneActivity = false;
            bactupIntent = new Intent(this, MainSMSActivity.class);
            if (this.smsIsWithoutBackup != null && this.smsIsWithoutBackup.isShown()) {
                bactupIntent.putExtra("sms_have_diff", true);
            }
            startActivityForResult(bactupIntent, 1103);
            if (smsIsWithoutBackup.getVisibility() == View.VISIBLE) setSMSCickTime();
            RecordPackageUtils.getInstance().get("30300106").finishSimple(this, true);
            CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.backup.mainpage.click.message");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saves today's date in yyyyMMdd form, then builds the screen in a fixed order: views
        // first, then logic objects, then the first contacts refresh, which needs both.
        SharePreferencesUtil.putString("key_card_mobile_backup_date", com.chinamobile.mcloud.sdk.base.util.DateUtil.format(System.currentTimeMillis(), "yyyyMMdd"));

        setContentView(R.layout.activity_new_telephony_backup);
        // Puts the account token into McsConfig before the backup logic and network setup below
        // run.
        initMcsConfig();
        initView();
        smsBackupTime();

        initTitleBar();
        initLogics();

        //刷新云端联系人数
        inited_contacts_lastime();
        // With no stored contacts operate time, the row shows "待备份" at once. The async results
        // started by the call above may replace it.
        if (ConfigUtil.LocalConfigUtil.getLong(NewCloudBackupActivity.this, phoneNumber + "contacts_the_lastest_operate_time") == 0) {
            contactsProgressTextOrInformation.setText("待备份");
            contactsProgressTextOrInformation.setVisibility(View.VISIBLE);
        }

        addHandlers();
        // Initialises NetMgr with the application context and registers the activity with
        // NetworkObserver; Preferences records that the registration was made.
        NetMgr.getInstance().init(CloudSdkApplication.getInstance().getGlobalContext());
        MessageCenter.getInstance().addHandler(mHandler);
        //注册网络监听
        NetworkObserver.getInstance().register(this);
        Preferences.setRegisterNetWork(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume re-reads the album, WeChat and SMS state in that order, then refreshes the
        // SMS and contacts dots and posts 536871022.
        albumBackupInfo();
        weChatBackupInfo();
        smsBackup();
        isHasBackup();
    }

    private void setSmsTip() {
        // Three cases. A stored SMS operate time shows its date. Otherwise, auto sync off with a
        // click time whose DateUtil.formatTime5 value is positive shows "未开启" and the dot.
        // Anything else shows "待备份" and hides the dot. The click time is the one stored when the
        // SMS row is tapped.
        boolean bOpenSyn = false;
        long lastOperatTime = SharePreferencesUtil.getLong("sms_the_lastest_operate_time" + phoneNumber, 0L);
        bOpenSyn = SharePreferencesUtil.getBoolean(phoneNumber + "sms_suto_syn_setting", false);
        Long clickTime = SharePreferencesUtil.getLong("sms_backup_click_time", 0L);

        if (lastOperatTime != 0) {
            smsBackupTime();
        } else if (!bOpenSyn && DateUtil.formatTime5(clickTime) > 0) {
            smsProgressTextOrInformation.setText("未开启");
            smsProgressTextOrInformation.setVisibility(View.VISIBLE);
            smsIsWithoutBackup.setVisibility(View.VISIBLE);
            RedDot.setSMS(true);
        } else {
            smsProgressTextOrInformation.setText("待备份");
            smsProgressTextOrInformation.setVisibility(View.VISIBLE);
            smsIsWithoutBackup.setVisibility(View.GONE);
            RedDot.setSMS(false);
        }
    }
}
