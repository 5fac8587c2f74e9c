/*
 * Drives the photo and video backup screen: a progress view with backed-up and not-yet-backed-up
 * counts, a manual backup picker, and switches for automatic backup, mobile-data backup and phone
 * auto-sync. Clicks go through onClickNoDouble to handlers that save settings (LocalConfigUtil,
 * ConfigUtil, SyncDirTable), push them to AutoSyncLogic through processCatalog and start, cancel
 * or delete tasks through taskLogic. Results return as Handler messages from BackupTaskManager and
 * MessageCenter, and handleMessage turns them into setProgress and setTips calls. GlobalConfig's
 * photo backup status and the PhotoProgressManager singleton are read and reset from many places.
 * Setup order matters: onCreate sets the layout, then initView finds views, initViewData fetches
 * the logic objects, and initData registers the handler and listeners.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.imagebackup.config.FileBases;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.AutoSyncLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.AutoSyncSetting;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.IAutoSyncLogic;
import com.chinamobile.mcloud.sdk.backup.wechat.db.LocalFileTable;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.db.SyncDirTable;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.model.AlbumDirectory;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.LocalConfigUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.PhotoProgressManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.BackupTaskManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.IImageBackupLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ITasksManagerLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskItem;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.widget.sms.BackupProgressBaseView;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureFolderBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudCacheMemoryUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.ResourcesUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.util.DataCacheCenter;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.trans.bean.ChooseAlbum;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements AnimatorFinishCallback so that when the progress view finishes an animation, onFinish
 * asks for fresh backup counts.
 */
public class ImageBackupActivity extends BaseBackupActivity implements BackupProgressBaseView.AnimatorFinishCallback {
  /**
   * Intent extra key. When initData finds it true and automatic backup for the picture catalog is
   * not yet enabled, automatic backup is switched on at once, as if the user had tapped the
   * switch.
   */
  public static final String AUTO_CLICKED_AUTO_BACKUP = "auto_clicked_auto_backup";
  private static final String TAG = "ImageBackupActivity";
  protected IImageBackupLogic imageBackupLogic;
  protected AutoSyncLogic mAutoSyncLogic;
  private RelativeLayout rlSelectDirectory;
  private TextView mTvSelectedCount; // 已选中相册数量
  private BackupProgressBaseView mProgressView;
  private CloudSdkTitleBar mTitleBar;

  private LinearLayout mAutoFlowLayout;
  private CheckedTextView mCkFlow;//是否开启流量自动备份

  private LinearLayout mAutoBackgroundLayout;
  private CheckedTextView mCkAutoBackground;//是否开启后台备份

  private TextView mTvTip;// 进度条上边的提示
  private TextView mTvUnBackupCount;// 未备份的照片数
  private TextView mTvBackupedCount;// 已备份的照片数
  private CheckedTextView btnSyncbak;// 是否自动备份
  private String phoneNumber;
  private TextView tvImageBackupTitle;// 导航条目
  /**
   * Message "what" value that handleMessage answers by calling doCloseBackup.
   */
  public static final int ALBUM_AUTOMATIC_CLOSE = 20150507;
  private View rlBackup;// 备份
  private View tvBackuping;// 备份中
  private ImageView ivImageBackupTarget;// 正文目录图片
  /**
   * 自动备份网络设置
   */
  private TextView tvNetSettingEntryTip;
  private RelativeLayout connectSetting;

  /**
   * Backed-up total last given to setBackupedCount by the count message. The setProgress variants
   * add PhotoProgressManager's success count to it before showing it.
   */
  protected int mBackupedCount;

  /**
   * Request code for the manual upload picker; onActivityResult sends a RESULT_OK result with this
   * code into the manual backup path.
   */
  private static final int MANUAL_BACK_UP_CODE = 1;
  /**
   * Request code for the album chooser; onActivityResult hands the returned Intent to
   * chooseAlbumBack.
   */
  private static final int AUTO_BACKUP_BACKGROUND = 2;

  public static final String ALBUM_AUTOMATIC_SIZE = "ALBUM_AUTOMATIC_SIZE";
  /**
   * Pending count from the latest count message (arg1). preferenceswithout stores it under a key
   * prefixed with the account.
   */
  private int backupCount = 0;
  /**
   * Activity是否真正显示在前端
   */
  private boolean isShow = false;
  private String nodeCode;

  /**
   * onActivityResult clears this after a manual pick. The next onResume then skips getBackupCount
   * once and sets it back to true, so only that one resume loses the refresh.
   */
  private boolean mGetCountOnResume = true;

  /**
   * Files for the manual backup. onActivityResult fills it from FileBases, and handleAnimate3
   * passes it to the backup logic.
   */
  private List<FileBase> fileBase = new ArrayList<>();
  protected ITasksManagerLogic taskLogic;

  /**
   * The row holding check_auto_sync2. It is shown only while the automatic backup switch is on.
   */
  private View mAutoSyncSetingView;
  private CheckedTextView mAutoSyncCtv;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_backup_image);

    // initView also runs initViewData and initData. It needs the layout set above because every
    // step starts with findViewById.
    initView();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removes the handler that initData added to BackupTaskManager, so task callbacks stop
    // reaching this Activity once it is destroyed.
    BackupTaskManager.getInstance(this).removeHandler(getHandler());
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // goBack sets result 11011 and removes the pending 30-second timeout message before
        // finishing. Returning true keeps the base class from also acting on the back key.
        goBack();
        return true;
      default:
        break;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * 关闭后台定时任务 更新UI
   */
  private void doCloseBackup() {
    // Runs when the ALBUM_AUTOMATIC_CLOSE message arrives. It turns the auto flag off, disables
    // both sync catalogs and pushes the closed state to AutoSyncLogic through
    // processCatalog(false, false) before it touches the task logic.
    taskLogic.getRuningItem(TaskEnum.TaskActionType.PICS);
    LocalConfigUtil.putBoolean(this, "image_config_auto", false);
    SyncDirTable.updateSyncDir(this, "00019700101000000043", false);
    SyncDirTable.updateSyncDir(this, "00019700101000000044", false);
    processCatalog(false, false);
    Logger.d(TAG, "close auto backup  isAutoBackTaskDeleteing :" + PhotoProgressManager.getInstance().isAutoBackTaskDeleteing());
    // handlePICAutoSetting is skipped while PhotoProgressManager reports that an auto backup task
    // is being deleted.
    if (!PhotoProgressManager.getInstance().isAutoBackTaskDeleteing()) {
      taskLogic.handlePICAutoSetting(TaskEnum.TaskActionType.PICS, TaskEnum.TaskAction.BACKUP_AUTO);
    }

    showClosedAutoTaskView();
  }

  /*
   * 处理自动备份的界面
   */
  private void showClosedAutoTaskView() {
    // Sets every automatic-backup control to its closed look: switch off, option rows hidden,
    // target image shown and the "backing up" label hidden. Callers save the closed state
    // themselves before calling this.
    btnSyncbak.setChecked(false);
    rlBackup.setVisibility(View.GONE);
    setTips(getString(R.string.backup_space_tight_tip));
    ivImageBackupTarget.setVisibility(View.VISIBLE);
    tvBackuping.setVisibility(View.GONE);
    rlSelectDirectory.setVisibility(View.GONE);
    mAutoFlowLayout.setVisibility(View.GONE);
    mAutoSyncSetingView.setVisibility(View.GONE);
    mAutoBackgroundLayout.setVisibility(View.GONE);

  }

  /**
   * 初始化监听
   */
  private void initListener() {
    // 手动备份点击事件
    setOnNoDoubleClickListener(new int[]{R.id.rl_manual_sync});
    // 自动备份开关状态监听
    setOnNoDoubleClickListener(new int[]{R.id.check_auto_sync});

    // Each id registered here is routed to onClickNoDouble by the base class. A view whose id is
    // not listed never reaches the dispatch there.
    setOnNoDoubleClickListener(new int[]{R.id.rl_select_Directory});
    setOnNoDoubleClickListener(new int[]{R.id.ck_auto_backup_flow});
    setOnNoDoubleClickListener(new int[]{R.id.connect_setting});
    setOnNoDoubleClickListener(new int[]{R.id.ck_auto_backup_background});

    setOnNoDoubleClickListener(new int[]{R.id.rl_image_backup_path});
    setOnNoDoubleClickListener(new int[]{R.id.rl_video_backup_path});
    setOnNoDoubleClickListener(new int[]{R.id.check_auto_sync2});
  }

  /**
   * Returns true for any non-empty path. In initData this runs only after the path is known to be
   * an existing directory, so every such directory is counted.
   */
  private boolean checkExistInAlbum(String path) {
    if (TextUtils.isEmpty(path)) {
      return false;
    }
    return true;
  }


  private void handleImageBackupPath() {
    // Builds the descriptor for the picture catalog and opens the cloud file list route on it.
    // INTENT_BACK_FINISH is true, and FUNCTION_ID 1 is put in the memory cache after the route is
    // started.
    McsCatalogInfo catalogInfo = new McsCatalogInfo();
    catalogInfo.catalogName = "手机图片";
    catalogInfo.catalogID = "00019700101000000043";
    Map<String, Object> param = new HashMap<>();
    param.put("INTENT_PARAM_CLASS", catalogInfo);
    param.put("INTENT_BACK_FINISH", true);
    ActivityUtil.startActivity("/file/cloudSdk/CloudSdkFileListActivity", param);
    CloudCacheMemoryUtil.put("FUNCTION_ID", 1);
  }

  private void handleVideoBackupPath() {
    // Same route as handleImageBackupPath, but for the video catalog ID, which is shown as 手机视频.
    McsCatalogInfo catalogInfo = new McsCatalogInfo();
    catalogInfo.catalogName = "手机视频";
    catalogInfo.catalogID = "00019700101000000044";

    Map<String, Object> param = new HashMap<>();
    param.put("INTENT_PARAM_CLASS", catalogInfo);
    param.put("INTENT_BACK_FINISH", true);
    ActivityUtil.startActivity("/file/cloudSdk/CloudSdkFileListActivity", param);
    CloudCacheMemoryUtil.put("FUNCTION_ID", 1);
  }

  //选择相册
  private void doChoosePictureAlbum() {

    // The currently synced picture paths go to the chooser so it can show them as selected. The
    // result comes back under AUTO_BACKUP_BACKGROUND and is handled by chooseAlbumBack.
    List<String> picLocalPathList = AutoSyncSetting.getInstance().getPICLocalPathList("00019700101000000043");
    Map<String, Object> param = new HashMap<>();
    param.put("FORM_IMAGE_BACKUP", true);
    param.put("PIC_LOCAL_PATH_LIST", picLocalPathList);
    ActivityUtil.startActivityForResult(this, "/trans/cloudSdk/CloudSdkChoosePictureAlbumActivity", param, AUTO_BACKUP_BACKGROUND);
  }

  /**
   * 选择相册后返回
   *
   * @param data
   */
  private void chooseAlbumBack(Intent data) {
    // Turns each chosen folder into an AlbumDirectory whose children are that folder's pictures.
    // It then replaces the stored sync directories for both catalogs. If the extra is missing or
    // has no folder list, nothing is stored and the view is not refreshed.
    List<AlbumDirectory> list = new ArrayList<>();
    ChooseAlbum chooseAlbum = (ChooseAlbum) data.getSerializableExtra("ChooseAlbum");
    if (chooseAlbum != null && chooseAlbum.getFolderBeanList() != null) {
      for (PictureFolderBean pictureFolderBean : chooseAlbum.getFolderBeanList()) {
        String name = pictureFolderBean.name;
        int count = pictureFolderBean.count;
        String path = pictureFolderBean.path;
        FileBase fileBase = getFileBase(pictureFolderBean);
        AlbumDirectory directory = new AlbumDirectory(name, count, path, fileBase);
        // Each folder bean must carry at least one inner list. Only the pictures in its first
        // inner list become the directory's children.
        List<FileBase> childFileList = getFileBaseList(pictureFolderBean.list.get(0).list);
        directory.setChildFileList(childFileList);
        list.add(directory);
      }
      // Deleting before inserting makes the stored directories match exactly the new selection.
      // The same album list, with time 0L, goes to both the picture and the video catalog.
      mAutoSyncLogic.deleteSyncDir(this, "00019700101000000043");
      mAutoSyncLogic.deleteSyncDir(this, "00019700101000000044");

      mAutoSyncLogic.insertSyncDir(this, list, "00019700101000000043", 0L);
      mAutoSyncLogic.insertSyncDir(this, list, "00019700101000000044", 0L);
      // The settings are reloaded here so that resetViewByChooseAlbumBack reads the path list just
      // written, not a cached one.
      AutoSyncSetting.getInstance().reloadSetting(this);
      resetViewByChooseAlbumBack();
    }


  }

  /**
   * Makes one FileBase per PictureInfoBean, in the same order. An empty input gives an empty list.
   */
  private List<FileBase> getFileBaseList(List<PictureInfoBean> list) {
    List<FileBase> lastList = new ArrayList<>();
    for (PictureInfoBean pictureInfoBean : list) {
      FileBase fileBase = getFileBase(pictureInfoBean);
      lastList.add(fileBase);
    }
    return lastList;
  }

  /**
   * Folder version: it fills in path, name and type only. The id is computed from the path, so the
   * same path always gets the same id.
   */
  private FileBase getFileBase(PictureFolderBean pictureFolderBean) {
    FileBase fileBase = new FileBase();
    fileBase.setPath(pictureFolderBean.path);
    fileBase.setName(pictureFolderBean.name);
    fileBase.setFileType("local_picture");
    fileBase.setId(com.huawei.mcs.api.patch.util.PatchIdUtils.computeId(fileBase.getPath()));
    return fileBase;
  }

  /**
   * Picture version: same path-based id as the folder version, plus size and last-modified time
   * taken from the bean's size and date.
   */
  private FileBase getFileBase(PictureInfoBean pictureInfoBean) {
    FileBase fileBase = new FileBase();
    fileBase.setPath(pictureInfoBean.path);
    fileBase.setName(pictureInfoBean.name);
    fileBase.setFileType("local_picture");
    fileBase.setId(com.huawei.mcs.api.patch.util.PatchIdUtils.computeId(fileBase.getPath()));
    fileBase.setSize(pictureInfoBean.size);
    fileBase.setLastModifyTime(pictureInfoBean.date);
    return fileBase;
  }

  @Override
  public void onClickNoDouble(View v) {
    super.onClickNoDouble(v);
    // Chooses the action by view id. An id that matches no branch does nothing beyond the base
    // class call above.
    int i = v.getId();
    if (i == R.id.rl_manual_sync) {//手动备份

      UploadFileParam uploadFileParam = new UploadFileParam();
      // The upload picker is opened with cloudType 3. Its RESULT_OK result comes back under
      // MANUAL_BACK_UP_CODE.
      uploadFileParam.cloudType = 3;
      Map<String, Object> param = new HashMap<>(1);
      param.put("INTENT_PARAM_CLASS", uploadFileParam);
      ActivityUtil.startActivityForResult(this, "/trans/cloudSdk/CloudSdkUploadLocPictureActivity", param, MANUAL_BACK_UP_CODE);
    } else if (i == R.id.check_auto_sync) {//自动备份

      // While the "backing up" label is visible, tapping the switch only shows a wait toast and
      // changes nothing.
      if (tvBackuping.getVisibility() == View.VISIBLE) {
        showToast(getString(R.string.image_buckuping_wait));
        return;
      }
      // The mobile-data switch shows the opposite of the Wi-Fi-only setting. Checked means backup
      // may use mobile data.
      mCkFlow.setChecked(!ConfigUtil.getAutoBackupWifiSet(this));
      //如果自动备份没打开
      if (!btnSyncbak.isChecked()) {
        // The switch is off, so this opens automatic backup. handleAutoBackupOpen turns the switch
        // on through showOpenAutoTaskView unless a manual backup task blocks it.
        connectSetting.setVisibility(View.GONE);
        mAutoFlowLayout.setVisibility(View.VISIBLE);
        mAutoSyncSetingView.setVisibility(View.VISIBLE);
        handleAutoBackupOpen();

      } else {
        //如果自动备份已经打开
        connectSetting.setVisibility(View.GONE);
        mAutoFlowLayout.setVisibility(View.GONE);
        mAutoSyncSetingView.setVisibility(View.GONE);
        // The rows are hidden while the confirm dialog is up. Cancel shows them again and leaves
        // backup on; confirm runs handleAutoBackupClosedClick, which saves the closed state and
        // turns the switch off.
        CloudSdkDialogUtil.createCustomDialog(this, "提示", "关闭自动备份相册后，将无法自动备份照片和视频至云端", "取消", v1 -> {
          connectSetting.setVisibility(View.GONE);
          mAutoFlowLayout.setVisibility(View.VISIBLE);
          mAutoSyncSetingView.setVisibility(View.VISIBLE);
        }, "确认关闭", v1 -> handleAutoBackupClosedClick()).show();//关闭自动备份

      }


    } else if (i == R.id.rl_image_backup_path) {//正文目录照片
      handleImageBackupPath();
    } else if (i == R.id.rl_video_backup_path) {//正文目录视频
      handleVideoBackupPath();
    } else if (i == R.id.rl_select_Directory) {//选择相册
      doChoosePictureAlbum();
    } else if (i == R.id.ck_auto_backup_flow) {//是否开启流量自动备份
      handleAutoFlowClicked();
    } else if (i == R.id.check_auto_sync2) {//选择使用手机是否自动同步
      // 是否手机自动同步
      mAutoSyncCtv.setChecked(!ConfigUtil.getAutoSyncByPhone(this));
      // The new value is the opposite of the saved one. It is saved first and then applied, so the
      // checkbox, the setting and handleAutoBackupByPhone all use the same value.
      ConfigUtil.setAutoSyncByPhone(this, mAutoSyncCtv.isChecked());
      handleAutoBackupByPhone(mAutoSyncCtv.isChecked());
    }
  }


  /**
   * When the global status is 570425357 it only refreshes the counts. Otherwise it resets progress
   * and status and clears local file records for the first picture path. Then it either restarts a
   * running PICS task or opens automatic backup afresh. If taskLogic is null, nothing happens
   * after the records are cleared.
   */
  private void handleAutoBackupByPhone(boolean checked) {
    int photoBackupStatus = GlobalConfig.getInstance().getPhotoBackupStatus();
    if (photoBackupStatus == 570425357) {
      getBackupCount();
      return;
    }

    // 先清空进度 & 删除记录表所有数据
    PhotoProgressManager.getInstance().setPhotoBackupProgress(0);
    PhotoProgressManager.getInstance().setCount(0);
    GlobalConfig.getInstance().setPhotoBackupStatus(570425345);

    //清除记录表中该相册的数据
    List<String> picLocalPathList = AutoSyncSetting.getInstance().getPICLocalPathList("00019700101000000043");
    // This count is used only in the log line. A null or empty list logs 1; for example, three
    // paths log 3.
    int count = (picLocalPathList == null || picLocalPathList.size() == 0) ? 1 : picLocalPathList.size();
    Logger.d(TAG, "count=" + count + "paht=" + picLocalPathList);
    // With a non-empty path list, only the first path is passed as the root catalog whose records
    // are deleted.
    if (picLocalPathList != null && !picLocalPathList.isEmpty()) {
      LocalFileTable.deleteDirsByRootCatalogID(this, picLocalPathList.get(0));
    }

    // 先停止自动备份
    if (taskLogic != null) {
      // 判断当前是否有正在执行的任务，有任务，取消任务
      TaskItem taskItem = taskLogic.getRuningItem(TaskEnum.TaskActionType.PICS);
      // The restart order matters. The running task is deleted first, then cancelTask saves the
      // off state and cancels the auto task, and newTask saves the on state and starts the
      // observer with the catalog open.
      if (taskItem != null) {
        taskLogic.deleteTask(taskItem.getTaskId());
        cancelTask();
        newTask();
      } else {
        getBackupCount();
        handleAutoBackupOpen();
      }
    }


  }

  /**
   * 是否允许使用流量自动备份
   */
  private void handleAutoFlowClicked() {
    // Turning mobile-data backup on (the box is unchecked now) goes through a confirm dialog, and
    // Cancel leaves the switch as it is. Turning it off is applied at once.
    if (!mCkFlow.isChecked()) {
      CloudSdkDialogUtil.createCustomDialog(ImageBackupActivity.this, "提示", "当处于移动网络时，自动备份将消耗手机流量，建议流量足够时开启", "取消", null, "开启流量备份", v -> doWithFlowAutoBackup()).show();
    } else {
      doWithFlowAutoBackup();
    }
  }

  //如果当前是流量备份且处于移动网络，重启自动备份任务
  private void doWithFlowAutoBackup() {
    // The switch is flipped and saved first. A running task is restarted only when it is an auto
    // backup and the device is on a mobile network. A manual task, or any task on Wi-Fi, keeps
    // running.
    updateFlowAutoBackupSwitch();
    TaskItem taskItem = taskLogic.getRuningItem(TaskEnum.TaskActionType.PICS);
    Logger.i(TAG, "当前是移动网络：" + (NetworkUtil.isMobileNetType(this)));
    if (taskItem != null && taskItem.getAction() == TaskEnum.TaskAction.BACKUP_AUTO && NetworkUtil.isMobileNetType(this)) {
      taskLogic.deleteTask(taskItem.getTaskId());
      cancelTask();
      newTask();
    }
  }

  /**
   * 处理切换自动备份网络WIFI/GPRS
   */
  private void checkAutoBackupNetType() {
    // The title tells whether automatic backup waits for Wi-Fi or may use mobile data, following
    // the saved setting.
    if (ConfigUtil.getAutoBackupWifiSet(this)) {
      tvImageBackupTitle.setText(R.string.image_sync_wifi_title);
    } else {
      tvImageBackupTitle.setText(R.string.image_sync_gprs_title);
    }
  }

  /**
   * 处理自动备份开关关闭
   */
  private void handleAutoBackupClosedClick() {
    // 保存配置、通知Logic
    LocalConfigUtil.putBoolean(this, "image_config_auto", false);
    // Both the picture and the video catalog are disabled, matching doCloseBackup. The catalog
    // change goes to AutoSyncLogic before any task is removed.
    SyncDirTable.updateSyncDir(this, "00019700101000000043", false);
    SyncDirTable.updateSyncDir(this, "00019700101000000044", false);
    showToast(ResourcesUtil.getString(R.string.image_sync_closed));

    processCatalog(false, false);

    // Any existing PICS task is deleted, running or not, whereas doCloseBackup only looks up the
    // running item.
    TaskItem pics = taskLogic.hasTask(TaskEnum.TaskActionType.PICS);
    if (pics != null) {
      taskLogic.deleteTask(pics.getTaskId());
    }

    Logger.d(TAG, "close auto backup  isAutoBackTaskDeleteing :" + PhotoProgressManager.getInstance().isAutoBackTaskDeleteing());
    if (!PhotoProgressManager.getInstance().isAutoBackTaskDeleteing()) {
      taskLogic.handlePICAutoSetting(TaskEnum.TaskActionType.PICS, TaskEnum.TaskAction.BACKUP_AUTO);
    }
    updateFreeFlowTips(false,ConfigUtil.getAutoBackupWifiSet(this));
    showClosedAutoTaskView();
    tvImageBackupTitle.setText("");
    // Example: total 10 and remaining 4 give "已备份6张，剩余4张未备份". The counts come from
    // PhotoProgressManager as it stands after the task is removed.
    int currentCont = PhotoProgressManager.getInstance().getCount();
    int totailCont = PhotoProgressManager.getInstance().getTotalCount();
    setProgress("备份停止");
    setTips("已备份" + (totailCont - currentCont) + "张，剩余" + currentCont + "张未备份");
    getBackupCount();
  }

  private void handleAutoBackupOpen() {

    // Removes any earlier 30-second timeout before handleAnimate1 may post a new one. A running
    // manual backup (action BACKUP) blocks opening, and only a wait toast is shown.
    getHandler().removeMessages(570425369);
    TaskItem item = taskLogic.getRuningItem(TaskEnum.TaskActionType.PICS);

    if (item != null && item.getAction() == TaskEnum.TaskAction.BACKUP) {
      showToast(getString(R.string.image_buckuping_wait));
      return;
    }
    startAutoBackup(item);
    // Passing true hides the network entry tip while automatic backup is being opened.
    updateFreeFlowTips(true,false);
  }

  /**
   * 打开自动备份
   */
  private void startAutoBackup(TaskItem item) {
    // Saves the on state before anything starts. What runs next depends on whether the
    // not-yet-backed-up label already has text.
    LocalConfigUtil.putBoolean(this, "image_config_auto", true);
    showToast(ResourcesUtil.getString(R.string.image_sync_opened));
    // 保存配置、通知Logic
    SyncDirTable.updateSyncDir(this, "00019700101000000043", true);
    SyncDirTable.updateSyncDir(this, "00019700101000000044", true);
    String count = mTvUnBackupCount.getText().toString();
    Logger.e("ImageBackupActivity", "count   " + count);
    // The label stays empty until a count message fills it through setUnBackupCount. If counts are
    // known, the UI animates unless a restore is running, in which case only the sync is opened.
    // With no counts yet, only the photo observer is started.
    if (count != null && !"".equals(count)) {

      if (item == null || item.getAction() != TaskEnum.TaskAction.RESTORE) {
        handleAnimate1();
      } else {
        openMediaAutoSync();
        Logger.d(TAG, "onClick,open new backup task");
      }


    } else {
      mAutoSyncLogic.startPICObserver();
    }

    showOpenAutoTaskView();
  }


  /**
   * Shared by every open path, so the switch always shows on afterwards. The album picker and
   * manual backup rows stay hidden.
   */
  private void showOpenAutoTaskView() {
    Logger.e(TAG, "开始备份动画showOpenAutoTaskView");
    // Sets the switch on, whatever its state on entry.
    btnSyncbak.setChecked(true);// 切换打开状态的颜色
    mAutoFlowLayout.setVisibility(View.VISIBLE);
    mAutoSyncSetingView.setVisibility(View.VISIBLE);
    mAutoBackgroundLayout.setVisibility(View.GONE);

    rlBackup.setVisibility(View.GONE);
  }


  /**
   * Counterpart of cancelTask: saves the on state, starts the photo observer, then sends the open
   * catalog state to AutoSyncLogic.
   */
  private void newTask() {
    Logger.i(TAG, "newTask");
    LocalConfigUtil.putBoolean(this, "image_config_auto", true);
    SyncDirTable.updateSyncDir(this, "00019700101000000043", true);
    SyncDirTable.updateSyncDir(this, "00019700101000000044", true);
    // new auto task by logic
    mAutoSyncLogic.startPICObserver();
    processCatalog(true, false);
  }

  /**
   * 打开自动同步
   */
  private void openMediaAutoSync() {
    // Sends only the open catalog state. Callers are expected to have saved image_config_auto and
    // the sync-dir flags already.
    processCatalog(true, false);
  }


  /**
   * 取消自动备份
   */
  private void cancelTask() {
    // Saves the off state and tells AutoSyncLogic before cancelling the PICS auto task, so the
    // task logic sees the closed setting.
    Logger.i(TAG, "cancelTask");
    // 保存配置、通知Logic
    LocalConfigUtil.putBoolean(this, "image_config_auto", false);
    SyncDirTable.updateSyncDir(this, "00019700101000000043", false);
    SyncDirTable.updateSyncDir(this, "00019700101000000044", false);
    processCatalog(false, false);

    // 取消图片的自动备份任务
    taskLogic.cancelAutoTask(TaskEnum.TaskActionType.PICS, TaskEnum.TaskAction.BACKUP_AUTO);
  }

  /**
   * The settings are reloaded first so that SyncDirTable writes made just before this call are
   * seen. A null path list stops here, with a failure toast only when opening. An empty list is
   * still passed on. Every caller here passes isRestore false.
   */
  private void processCatalog(boolean isOpen, boolean isRestore) {
    Logger.d(TAG, "更新自动备份的逻辑   processCatalog");
    AutoSyncSetting.getInstance().reloadSetting(this);
    List<String> picLocalPathList = AutoSyncSetting.getInstance().getPICLocalPathList("00019700101000000043");

    if (picLocalPathList == null) {
      if (isOpen)
        showToast(ResourcesUtil.getString(R.string.setting_start_auto_backup_fail));
      return;
    }
    mAutoSyncLogic.updatePICSyncDirInfo(picLocalPathList, isOpen, "00019700101000000043", isRestore, false);

  }

  /**
   * 选择相册后返回刷新界面
   */
  private void resetViewByChooseAlbumBack() {
    // The selected-count text never goes below 1: a null or empty list still shows "已选择1个".
    TaskItem pics = taskLogic.hasTask(TaskEnum.TaskActionType.PICS);

    List<String> picLocalPathList = AutoSyncSetting.getInstance().getPICLocalPathList("00019700101000000043");
    int count = (picLocalPathList == null || picLocalPathList.size() == 0) ? 1 : picLocalPathList.size();
    mTvSelectedCount.setText("已选择" + count + "个");

    // With no PICS task, a fresh backup is started through handleAnimate1. With a task, and no
    // deletion under way, the tip follows the network and the auto setting is applied again.
    if (pics == null) {
      Logger.d(TAG, "onActivityResult , start animation");
      handleAnimate1();
    } else {
      Logger.d(TAG, "onActivityResult , isAutoBackTaskDeleteing:" + PhotoProgressManager.getInstance().isAutoBackTaskDeleteing());
      if (!PhotoProgressManager.getInstance().isAutoBackTaskDeleteing()) {
        boolean isAutoWifiChecked = ConfigUtil.getAutoBackupWifiSet(this);
        String str = getString(isAutoWifiChecked ? R.string.image_bakup_wait_wifi : R.string.image_waiting_net);
        // Network rule used across this class: with Wi-Fi-only set, Wi-Fi must be connected;
        // otherwise any active network will do. Restore tasks keep their current tip.
        if ((isAutoWifiChecked && NetworkUtil.isWifiConnected(this)) || (!isAutoWifiChecked && NetworkUtil.isActiveNetworkConnected(this))) {
          str = getString(R.string.image_directory_bukuping);
        }
        if (pics.getAction() != TaskEnum.TaskAction.RESTORE) {
          setTips(str);
        }
        taskLogic.handlePICAutoSetting(TaskEnum.TaskActionType.PICS, TaskEnum.TaskAction.BACKUP_AUTO);

      }
    }
  }

  private void goBack() {
    // Result code 11011 is set for the caller. The pending timeout message is removed so it does
    // not fire after the Activity is gone.
    setResult(11011);
    getHandler().removeMessages(570425369);
    finish();
  }


  @Override
  protected void onResume() {
    super.onResume();
    // showProgress updates the view only while this is true. onPause sets it back to false.
    isShow = true;
    // 判断是否打开了自动备份 设置状态图片
    boolean isAutoSyncChecked = btnSyncbak.isChecked();
    // Counts are refreshed on every resume except the one right after a manual pick, when the flag
    // is reset instead.
    if (mGetCountOnResume) {
      // 获取未备份照片的数量
      getBackupCount();
    } else {
      mGetCountOnResume = true;
    }

    // Both branches hide the manual backup row. Only the title differs: it is cleared when
    // automatic backup is off and set from the network setting when it is on.
    if (!isAutoSyncChecked) {
      rlBackup.setVisibility(View.GONE);
      tvImageBackupTitle.setText("");
    } else {
      rlBackup.setVisibility(View.GONE);
      checkAutoBackupNetType();
    }

    checkBackupOnResume();

    CloudSdkRecordUtil.onPageLoad("SDK.Android.backup.album.mainpage.load");

  }

  /**
   * 检查OnResumer时备份状态 主要用于切换页面重新进入后刷新UI显示 <p>
   * 1-备份状态正在备份中 2-正在等待WIFI 3-正在等待网络<p/>
   */
  private void checkBackupOnResume() {
    // Rebuilds the progress text from shared state, because progress messages that arrived while
    // the screen was hidden were not drawn. The flag stays true only if none of the branches below
    // set the view, and it gates the final Wi-Fi wait fallback.
    int photoBackupStatus = GlobalConfig.getInstance().getPhotoBackupStatus();
    boolean fuckItems_ok = true;

    boolean isAutoWifiChecked = ConfigUtil.getAutoBackupWifiSet(this);
    updateNetSettingEntryTip(isAutoWifiChecked);

    // Status 570425358 with the switch on shows paused and waiting for the network, unless the
    // network rule is met. Example: total 20 with 5 remaining shows "已备份15张，剩余5张未备份" and "备份中".
    if (photoBackupStatus == 570425358) {
      if (btnSyncbak.isChecked()) {
        String btnText = "已暂停";
        String textTip = getString(isAutoWifiChecked ? R.string.image_bakup_wait_wifi :
          R.string.image_waiting_net);

        if ((isAutoWifiChecked && NetworkUtil.isWifiConnected(this))
          || (!isAutoWifiChecked && NetworkUtil.isActiveNetworkConnected(this))) {
          int totalCount = PhotoProgressManager.getInstance().getCount();
          textTip = "已备份" + (PhotoProgressManager.getInstance().getTotalCount() - totalCount) +
            "张，剩余" + totalCount + "张未备份";

          btnText = "备份中";
        }
        setTips(textTip);
        setProgress(PhotoProgressManager.getInstance().getPorgress(), btnText);
      }
      fuckItems_ok = false;

    } else if (photoBackupStatus == 570425351) {
      int totalCount = PhotoProgressManager.getInstance().getCount();
      int progress = PhotoProgressManager.getInstance().getPorgress();
      int type = PhotoProgressManager.getInstance().getTaskType();

      if (totalCount > 0) {
        String str = getString(R.string.image_directory_bukuping);
        String text = "备份中";
        if (type == 0) {//图片上下文提示成图片
          str = "已备份" + (PhotoProgressManager.getInstance().getTotalCount() - totalCount) + "张，" + "剩余" + totalCount + "张未备份";
        } else if (type == 1) {//图片上下文提示成视频
          str = "已备份" + (PhotoProgressManager.getInstance().getTotalCount() - totalCount) + "张，" + "剩余" + totalCount + "张未备份";
        }
        if (!NetworkUtil.isActiveNetworkConnected(this)) {
          str = getString(R.string.image_waiting_net);
          text = "已暂停";
        }

        setProgress(progress, text);
        setTips(str);
        // 隐藏目录
        tvBackuping.setVisibility(View.VISIBLE);
        ivImageBackupTarget.setVisibility(View.GONE);
      }
      fuckItems_ok = false;
    }

    // A pending wait overrides the tips set above. For an auto backup wait, the per-account wait
    // counter is reset to 0, and the summed total is only logged. A non-empty count must be
    // numeric or Integer.valueOf throws.
    if (PhotoProgressManager.getInstance().isWait()) {
      String wsn = PhotoProgressManager.getInstance().getWaitTitle();
      String count = PhotoProgressManager.getInstance().getWaitCount();
      TaskEnum.TaskAction wat = PhotoProgressManager.getInstance().getWaitAction();
      if (wat == TaskEnum.TaskAction.BACKUP_AUTO) {
        int watBak = LocalConfigUtil.getInt(this, phoneNumber + "poto_wait_wifi_add_count");
        int totalCount = ((count != null && !"".equals(count)) ? Integer.valueOf(count) : 0) + watBak;
        Logger.d(TAG, "onResume, WaitCount:" + count + " totalCount:" + totalCount);
        LocalConfigUtil.putInt(this, phoneNumber + "poto_wait_wifi_add_count", 0);
      }

      if (wat == TaskEnum.TaskAction.RESTORE) {
        int status = GlobalConfig.getInstance().getPhotoBackupStatus();
        if (status == 570425359) {
          wsn = getString(R.string.image_waiting_net);
        }
        if (count != null && !"".equals(count)) {
          Integer.valueOf(count);
        }

      }
      setTips(wsn);
      setProgress(PhotoProgressManager.getInstance().getPorgress(), getString(R.string.task_download_pause));
      fuckItems_ok = false;
    }

    // Used only when no branch above drew the view and Wi-Fi is not connected. A positive stored
    // wait counter shows the Wi-Fi wait state and is then reset to 0, so it shows only once.
    if (!NetworkUtil.isWifiConnected(this) && fuckItems_ok) {
      int watCountBak = LocalConfigUtil.getInt(this, phoneNumber + "poto_wait_wifi_add_count");
      if (watCountBak > 0) {
        setProgress(PhotoProgressManager.getInstance().getPorgress(), getString(R.string.task_download_pause));
        setTips(getString(R.string.image_bakup_wait_wifi));
        LocalConfigUtil.putInt(this, phoneNumber + "poto_wait_wifi_add_count", 0);
      }
    }
    // Called after the UI is rebuilt, on every resume.
    mAutoSyncLogic.handleEnteringForeground();
  }

  /**
   * 点击手动备份返回调用回调函数
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only RESULT_OK results are handled. A cancelled picker changes nothing but still reaches the
    // base class.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == MANUAL_BACK_UP_CODE) {
        Logger.i(TAG, "onActivityResult 手动备份开始 mGetCountOnResume:" + mGetCountOnResume);

        mGetCountOnResume = false;
        // The picked files go into the FileBases singleton and are read back here. The singleton
        // is then set to null so a later result cannot reuse them, while the field keeps them for
        // handleAnimate3.
        getFileBaseFormSelectList();
        fileBase = FileBases.getInstance().getBackupFileBaseList();
        if (fileBase != null && fileBase.size() > 0) {
          tvBackuping.setVisibility(View.VISIBLE);// 备份中...
          ivImageBackupTarget.setVisibility(View.GONE);
          FileBases.getInstance().setBackupFileBaseList(null);
          handleAnimate3();// 手动备份
        }
      } else if (requestCode == AUTO_BACKUP_BACKGROUND) {
        chooseAlbumBack(data);
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * 从选择列表获取本地备份文件列表
   */
  private void getFileBaseFormSelectList() {

    // A null or empty picture cache stores an empty list, and onActivityResult then starts
    // nothing. The picked files are pictures, so they go to the main album.
    List<FileBase> fileBaseList = new ArrayList<>();
    // The picture path is used both as the thumbnail URL and as the file path. No id, size or time
    // is set, unlike getFileBase.
    List<PictureInfoBean> pictureInfoBeanList = DataCacheCenter.getPictureInfoBeanList();
    if (pictureInfoBeanList != null && !pictureInfoBeanList.isEmpty()) {
      for (PictureInfoBean info : pictureInfoBeanList) {
        FileBase m = new FileBase();
        m.setBigThumbnailUrl(info.path);
        m.setName(info.name);
        m.setPath(info.path);
        m.setFileType("local_picture");
        fileBaseList.add(m);
      }
    }
    FileBases.getInstance().setBackupFileBaseList(fileBaseList);
  }

  @Override
  public void onFinish() {
    // Runs when the progress view's animation ends, so the count text changes only after the
    // animation.
    Logger.i(TAG, "onFinish 完成动画完成，getBackupCount: ");
    getBackupCount();

  }

  /**
   * At status 570425357 only the counts are refreshed. Otherwise the "backing up" state is shown
   * with a tip that follows the network rule. In both cases the sync is opened unless a task
   * deletion is pending, and a timeout is posted.
   */
  private void handleAnimate1() {
    if (570425357 == GlobalConfig.getInstance().getPhotoBackupStatus()) {
      getBackupCount();
    } else {
      String btnText = getString(R.string.image_bakuping);
      boolean isAutoWifiChecked = ConfigUtil.getAutoBackupWifiSet(this);
      String textTip = getString(isAutoWifiChecked ? R.string.image_bakup_wait_wifi :
        R.string.image_waiting_net);

      if ((isAutoWifiChecked && NetworkUtil.isWifiConnected(this))
        || (!isAutoWifiChecked && NetworkUtil.isActiveNetworkConnected(this))) {
        textTip = getString(R.string.image_directory_bukuping);
      }
      setProgress(btnText);
      setTips(textTip);
    }
    Logger.d(TAG, "callBack start isAutoBackTaskDeleteing: " + PhotoProgressManager.getInstance().isAutoBackTaskDeleteing());

    if (!PhotoProgressManager.getInstance().isAutoBackTaskDeleteing()) {
      openMediaAutoSync();
    }
    // 30 * 1000 = 30000 ms. handleMessage answers 570425369 with a prompt toast if this screen is
    // still on top. The message is removed by showProgress when items remain, and by onPause,
    // goBack and handleAutoBackupOpen.
    sendEmptyMessageDelayed(570425369, 30 * 1000);
  }

  private void handleAnimate3() {
    // Uses the fileBase field set in onActivityResult and passes false for cloudCreate.
    handleManualBackupAndUI(fileBase, false);
  }

  private void handleAnimate4() {
    // Shows the paused state. The tip is the backing-up text when the network rule is met and a
    // wait text otherwise.
    boolean isAutoWifiChecked = ConfigUtil.getAutoBackupWifiSet(this);
    String textTip = getString(isAutoWifiChecked ? R.string.image_bakup_wait_wifi :
      R.string.image_waiting_net);
    if ((isAutoWifiChecked && NetworkUtil.isWifiConnected(this))
      || (!isAutoWifiChecked && NetworkUtil.isActiveNetworkConnected(this))) {
      textTip = getString(R.string.image_directory_bukuping);
    }
    PhotoProgressManager.getInstance().getCount();
    setProgress(getString(R.string.task_download_pause));
    setTips(textTip);
  }

  /**
   * 处理手动备份和UI
   *
   * @param fileBaseList 备份的文件
   */
  private void handleManualBackupAndUI(List<FileBase> fileBaseList, boolean cloudCreate) {
    // A null or empty list does nothing. The tip depends only on whether any network is active,
    // not on the Wi-Fi-only setting, before the list is handed to imageBackupLogic.
    if (fileBaseList != null && fileBaseList.size() > 0) {

      String textTip = getString(R.string.image_waiting_net);
      if (NetworkUtil.isActiveNetworkConnected(this)) {
        textTip = getString(R.string.image_directory_bukuping);
      }
      tvBackuping.setVisibility(View.VISIBLE);

      setProgress(PhotoProgressManager.getInstance().getPorgress(), getString(R.string.task_download_pause));
      setTips(textTip);
      imageBackupLogic.backupTask(fileBaseList, cloudCreate);
    }
  }

  /**
   * 获取当前需要备份的数量
   */
  private void getBackupCount() {
    // Returns nothing. The view shows counts only when handleMessage receives 570425367, which
    // sets the pending count from arg1 and the backed-up count from arg2.
    List<String> picLocalPathList = AutoSyncSetting.getInstance().getPICLocalPathList("00019700101000000043");
    mAutoSyncLogic.getBackupCount(picLocalPathList);
  }

  /**
   * Delegates to ActivityUtil.isReception for this Activity.
   */
  protected boolean isReception() {
    return ActivityUtil.isReception(this);
  }

  /**
   * 更新流量自动备份开关
   */
  private void updateFlowAutoBackupSwitch() {
    // 流量自动备份开关
    mCkFlow.setChecked(!mCkFlow.isChecked());
    // 保存配置项
    ConfigUtil.setAutoBackupWifiSet(this, !mCkFlow.isChecked());
    // 更新UI及逻辑
    updateFlowTips(!mCkFlow.isChecked());
  }

  /**
   * 更新自动备份网络设置
   */
  private void updateNetSettingEntryTip(boolean autoBackupWifiSet) {
  }

  /**
   * 更新流量自动备份文本
   */
  private void updateFlowTips(boolean mobileChecked) {
  }

  /**
   * When true, the entry tip is made INVISIBLE, so it keeps its layout space, and updateFlowTips
   * runs. When false, the net-setting and image tip helpers run instead.
   */
  private void updateFreeFlowTips(boolean freeFlowChecked, boolean autoBackupWifiSet) {
    if (freeFlowChecked) {
      tvNetSettingEntryTip.setVisibility(View.INVISIBLE);
      updateFlowTips(autoBackupWifiSet);
    } else {
      updateNetSettingEntryTip(autoBackupWifiSet);
      updateFlowImgTip();
    }
  }

  private void updateFlowImgTip() {
  }

  /*
   * 保存当前需要备份的数量
   */
  private void preferenceswithout() {
    // The key is phoneNumber plus a fixed suffix, so each account keeps its own stored pending
    // count.
    LocalConfigUtil.putInt(this, phoneNumber + "menu_image_small_red_num", backupCount);
  }

  /**
   * Maps the arg1 code to a toast, and the first matching branch wins. Code 1909011527, unknown
   * codes and a null message show nothing.
   */
  private void showUploadFailMsg(Message msg) {
    if (msg == null) {
      return;
    }

    String s = "";
    if (msg.arg1 == 9424) {
      s = getString(R.string.low_cloud_space_tips);
    } else if (msg.arg1 == Integer.valueOf("1909011527")) {
      return;
    } else if (msg.arg1 == 99424) {
      s = getString(R.string.activity_display_basic_upload_fail_cloud_space_title);
    } else if (msg.arg1 == 12345) {
      s = getString(R.string.contacts_backup_fail) + getString(R.string.transfer_upload_task_fail_because_not_exits);
    } else if (msg.arg1 == 200000409) {
      s = getString(R.string.contacts_backup_fail) + getString(R.string.transfer_upload_task_fail_no_authority);
    } else if (msg.arg1 == 1112346) {
      s = getString(R.string.contacts_backup_fail) + getString(R.string.transfer_fail_invalid_filename);
    } else if ("9470".equals(String.valueOf(msg.arg1))) {
      s = getString(R.string.contacts_backup_fail) + getString(R.string.transfer_upload_task_fail_unvaild_filename);
    } else if (msg.arg1 == 9470) {
      s = getString(R.string.contacts_backup_fail) + getString(R.string.share_illegal_char_fail);
    } else {
      return;
    }

    showToast(s);
  }

  /**
   * 任务删除成功，清空状态，刷新界面
   */
  private void handleTaskDeleteSuccess() {
    // Same reset as handleAutoBackupByPhone: progress 0, count 0 and status 570425345. Then the
    // target image is shown again and the counts are refreshed.
    PhotoProgressManager.getInstance().setPhotoBackupProgress(0);
    PhotoProgressManager.getInstance().setCount(0);
    GlobalConfig.getInstance().setPhotoBackupStatus(570425345);
    // 隐藏目录
    tvBackuping.setVisibility(View.GONE);
    ivImageBackupTarget.setVisibility(View.VISIBLE);
    getBackupCount();
  }

  /**
   * 显示备份/恢复完成的提示
   */
  private void showSucessMessage(int successCount, int failCount, Object result, TaskEnum.TaskAction action, boolean isAuto) {
    // Builds four strings, but showMsg2Notification shows only the first two. Example: success 3
    // and fail 2 give "相册备份完成 ！成功3个，失败2个". Zero success and zero fail give no suffix.
    String[] tempStr = new String[4];
    String title = getString(R.string.notify_photo_backup_title);
    String finishText = "相册备份完成";
    String content = getString(R.string.notify_backup_ok);
    if (action == TaskEnum.TaskAction.RESTORE) {
      finishText = "相册恢复完成";
      content = getString(R.string.notify_restore_ok);
      title = getString(R.string.notify_photo_restore_title);
    } else if (action == TaskEnum.TaskAction.BACKUP_AUTO) {
      finishText = "相册备份完成";
      title = "相册备份";
      content = getString(R.string.notify_backup_ok);
    } else if (action == TaskEnum.TaskAction.BACKUP) {
      finishText = "相册备份完成";
      content = getString(R.string.notify_backup_ok);
      title = "相册备份";
    }
    tempStr[0] = finishText;
    tempStr[1] = "";
    if (successCount > 0 && failCount > 0) {
      tempStr[1] = " ！成功" + successCount + "个，失败" + failCount + "个";
    } else if (successCount > 0 && failCount <= 0) {
      tempStr[1] = " ！成功" + successCount + "个";
    } else if (successCount <= 0 && failCount > 0) {
      tempStr[1] = " ！失败" + failCount + "个";
    }
    tempStr[2] = title;
    tempStr[3] = content;
    // A true Boolean result shows the quota toast instead. A non-null result that is not a String
    // suppresses the message. A String equal to "9424" shows the space-full toast.
    if (result != null) {
      if (result instanceof Boolean && (Boolean) result) {
        showToast("上传额超过限制");
        return;
      }
      if (!(result instanceof String)) {
        return;
      }
      if ("9424".equals(String.valueOf(result))) {
        showToast("备份失败，您的个人空间已满");
        return;
      }
    }
    showMsg2Notification(tempStr, 0);
  }


  @Override
  protected void handleMessage(Message msg) {
    // Messages come from the handler registered with BackupTaskManager and MessageCenter, and from
    // this class's own delayed timeout post.
    switch (msg.what) {
      case ALBUM_AUTOMATIC_CLOSE:
        doCloseBackup();
        break;
      case 570425346://恢复完成消息
        // The restore toast appears only when msg.arg2, passed on as the fail count, is positive.
        if (msg.arg2 > 0) {
          showSucessMessage(msg.arg1, msg.arg2, msg.obj, TaskEnum.TaskAction.RESTORE, true);
        }
        break;
      case 570425351://手动备份进度消息
        Logger.i(TAG, "手动备份的进度消息 success:" + msg.arg1 + " fail:" + msg.arg2);
        tvBackuping.setVisibility(View.VISIBLE);// 备份中...
        ivImageBackupTarget.setVisibility(View.GONE);
        // Manual progress is drawn only with an active network. A bundle taskType of 0 or 1 picks
        // picture or video text; isfg false skips the switch check and the remaining-count update.
        if (NetworkUtil.isActiveNetworkConnected(this)) {
          String text = getString(R.string.image_directory_bukuping);
          Bundle bundle = msg.getData();
          if (bundle != null) {
            int type = bundle.getInt("taskType");
            if (type == 0) {
              text = getString(R.string.image_pic_bukuping);
            } else if (type == 1) {
              text = getString(R.string.image_video_bukuping);
            }
          }
          showProgress(msg, text, false);
        }
        break;
      case 570425358://自动备份进度消息
        Logger.d(TAG, "autobackup:自动备份的进度消息");
        // Every auto progress message clears the stored Wi-Fi wait counter, so onResume will not
        // show a stale wait.
        LocalConfigUtil.putInt(this, phoneNumber + "poto_wait_wifi_add_count", 0);
        // Progress is shown when the network rule is met. Paused is shown when Wi-Fi-only is set
        // without Wi-Fi, or when mobile data is allowed but no network is active; any other case
        // leaves the view as it is.
        if ((ConfigUtil.getAutoBackupWifiSet(this) && NetworkUtil.isWifiConnected(this))
          || (!ConfigUtil.getAutoBackupWifiSet(this) && NetworkUtil.isActiveNetworkConnected(this))) {
          String text = getString(R.string.image_directory_bukuping);
          Bundle bundle = msg.getData();
          if (bundle != null) {
            int type = bundle.getInt("taskType");
            if (type == 0) {
              text = getString(R.string.image_pic_bukuping);
            } else if (type == 1) {
              text = getString(R.string.image_video_bukuping);
            }
          }
          showProgress(msg, text, true);
        } else if ((ConfigUtil.getAutoBackupWifiSet(this) && !NetworkUtil.isWifiConnected(this))
          || (!ConfigUtil.getAutoBackupWifiSet(this) && !NetworkUtil.isWifiConnected(this) && !NetworkUtil.isActiveNetworkConnected(this))) {
          handleAnimate4();
        }
        break;
      case 570425349://手动备份完成消息
        Logger.i(TAG, "手动备份的上传完成消息 success:" + msg.arg1 + " fail:" + msg.arg2);
        tvBackuping.setVisibility(View.GONE);// 备份中...
        ivImageBackupTarget.setVisibility(View.VISIBLE);
        // The remaining count shown comes from PhotoProgressManager, not from the message.
        int currentCont = PhotoProgressManager.getInstance().getCount();
        setUnBackupCount(String.valueOf(currentCont));
        int sucessCount = msg.arg1;
        Logger.i(TAG, "手动备份的完成 剩余: " + currentCont + " sucessCount:" + sucessCount);
        setTips(PhotoProgressManager.getInstance().getTotalCount(), sucessCount);
        setFinishWithAnimate("备份完成");
        showSucessMessage(msg.arg1, msg.arg2, msg.obj, TaskEnum.TaskAction.BACKUP, false);
        break;
      case 570425359://自动备份等待WiFi消息
        Logger.i(TAG, "image backup 任务挂起");
        // The Wi-Fi wait text is used only when Wi-Fi-only is set and the existing PICS task is an
        // auto backup. Otherwise the general network wait text is shown.
        boolean isAuto = ConfigUtil.getAutoBackupWifiSet(this);
        TaskItem hasAutoTask = taskLogic.hasTask(TaskEnum.TaskActionType.PICS);
        boolean isBackup = (hasAutoTask != null && hasAutoTask.getAction() == TaskEnum.TaskAction.BACKUP_AUTO);
        String textTip = getString(isAuto && isBackup ? R.string.image_bakup_wait_wifi : R.string.image_waiting_net);
        setProgress(getString(R.string.task_download_pause));
        setTips(textTip);
        break;

      case 570425357://自动备份完成消息
        Logger.d(TAG, "autobackup:自动备份的完成消息");

        // Fail toasts are shown only when msg.arg2 is positive. An all-success auto run shows no
        // toast here.
        if (msg.arg2 > 0) {
          showSucessMessage(msg.arg1, msg.arg2, msg.obj, TaskEnum.TaskAction.BACKUP_AUTO, true);
        }

        int currentCont1 = PhotoProgressManager.getInstance().getCount();
        setUnBackupCount(String.valueOf(currentCont1));
        int sucessCount1 = msg.arg1;
        Logger.i(TAG, "自动备份的完成 剩余: " + currentCont1 + " sucessCount:" + sucessCount1);
        // Example: mBackupedCount 100 and arg1 5 give 105. setTips below sets the same label again
        // and gets 105 too, because 100 > 5.
        mTvBackupedCount.setText("" + (mBackupedCount + sucessCount1));
        setTips(PhotoProgressManager.getInstance().getTotalCount(), sucessCount1);
        setFinishWithAnimate("备份完成");
        break;
      case 671088642://任务删除完成
        handleTaskDeleteSuccess();
        break;
      case 570425367://需要备份的数量
        backupCount = msg.arg1;// 当前需要备份的数量
        Logger.e("ImageBackupActivity", "ImageBackupActivityBackUpPhotosMessage.PHOTOS_VIDEO_BACKUP_SELECTED " + " backupCount  =   " + backupCount + " hasBackupCount:" + msg.arg2);
        int status = GlobalConfig.getInstance().getPhotoBackupStatus();
        // 正在备份或等待状态时，不通过获取数量接口修改文案
        if (status != 570425358
          && status != 570425359
          && status != 570425351
          && !isAnimating()) {
          // With nothing pending and the switch on, a saved last backup time is shown in the
          // "yyyy/MM/dd HH:mm" pattern. If no time was ever saved, "还未备份过" is shown.
          if (backupCount <= 0 && btnSyncbak.isChecked()) {
            if (LocalConfigUtil.getLong(this, phoneNumber + "last_photo_backup_time") != 0) {
              SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
              Long lastBackupTime = LocalConfigUtil.getLong(this, phoneNumber + "last_photo_backup_time", 0L);
              if (lastBackupTime != 0) {
                String currentTime = "";
                try {
                  currentTime = format.format(lastBackupTime);
                } catch (Exception e) {
                }
                setTips("备份完成时间：" + currentTime);
                setFinish("备份完成");
              } else {
                setProgress("已备份");
              }
            } else {
              String btnText = "还未备份过";
              setOnlyState(btnText);
            }
          } else {
            // Pending counts of 10000 or more show as "9999+"; for example, 12000 shows "9999+",
            // while 42 is put into the resource format string.
            String numberText = backupCount < 10000 ? String.format(getString(R.string.text_image_backup_numbers), backupCount) : "9999+";
            setProgress(numberText, getString(R.string.image_not_backup));
            setTips(getString(R.string.backup_space_tight_tip));

          }
        }
        // The labels and the stored count are written whatever the status, even when the text
        // update above was skipped.
        setUnBackupCount(String.valueOf(backupCount));
        setBackupedCount(msg.arg2);
        preferenceswithout();
        break;
      case 570425369://自动备份超时
        // The toast is shown only if the top activity of the first running task is this class and
        // ActivityUtil also reports it in the foreground.
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        ComponentName topActivity = activityManager.getRunningTasks(2).get(0).topActivity;
        boolean isTop = topActivity != null && ImageBackupActivity.class.getName().equals(topActivity.getClassName());
        boolean reception = ActivityUtil.isReception(this);
        if (isTop && reception) {
          showToast(ResourcesUtil.getString(R.string.pic_please_prom));
        }
        break;
      case 671088650:
        // If no PICS task remains, progress is cleared and the status is set to 570425357.
        // handleAnimate1 and handleAutoBackupByPhone answer that status by only refreshing counts.
        LocalConfigUtil.putInt(this, phoneNumber + "poto_wait_wifi_add_count", 0);
        TaskItem pics = taskLogic.hasTask(TaskEnum.TaskActionType.PICS); //查询image backup 任务是否存在
        if (pics == null) {
          // 先清空进度
          PhotoProgressManager.getInstance().setPhotoBackupProgress(0);
          PhotoProgressManager.getInstance().setCount(0);
          GlobalConfig.getInstance().setPhotoBackupStatus(570425357);
        }
        Logger.d(TAG, "old backup task is clean");
        break;
      case 570425372://上传结果消息
        showUploadFailMsg(msg);
        break;
    }
  }

  /**
   * Used by the count message handler so that new count text does not replace the view while it is
   * animating.
   */
  public boolean isAnimating() {
    return mProgressView.isIsAnimating();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Removes the timeout so its toast cannot appear for a paused screen. isShow false stops
    // showProgress from drawing.
    getHandler().removeMessages(570425369);
    isShow = false;
    CloudSdkRecordUtil.onPagePauseSimple(this, "SDK.Android.backup.album.mainpage.load");
  }

  /**
   * Looks up the logic objects by interface. The auto sync logic is cast to the concrete
   * AutoSyncLogic, so the returned object must be that class or a ClassCastException is thrown.
   */
  private void initLogics() {
    imageBackupLogic = (IImageBackupLogic) getLogicByInterfaceClass(IImageBackupLogic.class);
    mAutoSyncLogic = (AutoSyncLogic) getLogicByInterfaceClass(IAutoSyncLogic.class);
    taskLogic = (ITasksManagerLogic) getLogicByInterfaceClass(ITasksManagerLogic.class);
  }

  /**
   * Does nothing while the base class's mHandler is null, so no timeout is posted then.
   */
  protected final void sendEmptyMessageDelayed(int what, long delayMillis) {
    if (mHandler != null) {
      mHandler.sendEmptyMessageDelayed(what, delayMillis);
    }
  }

  private void initView() {
    mTitleBar = findViewById(R.id.titleBar);
    SystemUtil.translucentStatusBar(this);
    SystemUtil.resizeTitleBar(mTitleBar);
    SystemUtil.refreshStatusBarTextColor(this, true);
    // The title bar back arrow goes through goBack, the same as the hardware back key, so the
    // result code and timeout cleanup always happen.
    mTitleBar.setBackClickListener(v -> goBack());
    mTitleBar.getTvTitle().setTypeface(Typeface.DEFAULT_BOLD);
    mProgressView = findViewById(R.id.progressView);
    mTvTip = (TextView) findViewById(R.id.tvTip);
    mTvUnBackupCount = (TextView) findViewById(R.id.tv_local_unsync_contact_count);
    mTvBackupedCount = (TextView) findViewById(R.id.tv_synced_contact_count);
    btnSyncbak = findViewById(R.id.check_auto_sync);
    tvImageBackupTitle = (TextView) findViewById(R.id.tv_image_backup_title);
    rlBackup = findViewById(R.id.rl_manual_sync);
    tvBackuping = findViewById(R.id.tv_backuping);
    ivImageBackupTarget = (ImageView) findViewById(R.id.iv_image_backup_target);

    rlSelectDirectory = findViewById(R.id.rl_select_Directory);
    mTvSelectedCount = findViewById(R.id.tv_count);

    mAutoFlowLayout = findViewById(R.id.auto_backup_flow_layout);
    mCkFlow = findViewById(R.id.ck_auto_backup_flow);

    mAutoBackgroundLayout = findViewById(R.id.auto_backup_background_layout);
    mCkAutoBackground = findViewById(R.id.ck_auto_backup_background);

    connectSetting = findViewById(R.id.connect_setting);
    // The tip is looked up inside connectSetting, not from the whole layout.
    tvNetSettingEntryTip = connectSetting.findViewById(R.id.tv_net_setting_entry_tips);

    mAutoSyncSetingView = findViewById(R.id.ll_auto_sync2);
    mAutoSyncCtv = findViewById(R.id.check_auto_sync2);


    // initViewData must run after every view is found. initData comes last because it may call
    // handleAutoBackupOpen, which needs the logic objects fetched in initViewData.
    initViewData();
    initData();
  }

  private void initViewData() {
    // 初始化Logics
    initLogics();
    AutoSyncSetting.getInstance().reloadSetting(this);
    // 判断是否打开了自动备份
    boolean isAutoSyncChecked = AutoSyncSetting.getInstance().isSyncEnabledByID("00019700101000000043");
    btnSyncbak.setChecked(isAutoSyncChecked); // 设置状态图片

    // Both branches hide the album picker and background rows. Only the mobile-data and phone-sync
    // rows follow the switch.
    if (btnSyncbak.isChecked()) {
      // 选择相册
      rlSelectDirectory.setVisibility(View.GONE);
      // 移动网络的同步
      mAutoFlowLayout.setVisibility(View.VISIBLE);
      mAutoSyncSetingView.setVisibility(View.VISIBLE);
      mAutoBackgroundLayout.setVisibility(View.GONE);
    } else {
      // 选择相册
      rlSelectDirectory.setVisibility(View.GONE);
      // 移动网络的同步
      mAutoSyncSetingView.setVisibility(View.GONE);
      mAutoFlowLayout.setVisibility(View.GONE);
      mAutoBackgroundLayout.setVisibility(View.GONE);
      tvImageBackupTitle.setText("");
    }
    boolean autoBackupWifiSet = ConfigUtil.getAutoBackupWifiSet(this);
    // Same inverse mapping as in onClickNoDouble: checked means mobile data is allowed.
    mCkFlow.setChecked(!autoBackupWifiSet);

    boolean checked = ConfigUtil.getAutoSyncByPhone(this);
    mAutoSyncCtv.setChecked(checked);
    setCkAutoBackgroundState();
    updateFreeFlowTips(isAutoSyncChecked,autoBackupWifiSet);
    if (!btnSyncbak.isChecked()) {
      connectSetting.setVisibility(View.GONE);
    }
    // connectSetting ends up hidden in every case, whatever the switch state.
    connectSetting.setVisibility(View.GONE);
  }

  public void setCkAutoBackgroundState() {
    // Copies the saved background sync flag into its checkbox. The row holding it is hidden in
    // initViewData.
    boolean autoBackupSyncSet = ConfigUtil.getAutoBackupSyncSet(this);
    mCkAutoBackground.setChecked(autoBackupSyncSet);
  }

  private void initData() {
    // The animation callback is registered before anything can start an animation, including the
    // intent-triggered open just below.
    mProgressView.setmAnimatorFinishCallback(this);
    Intent intent = getIntent();
    boolean extra = intent.getBooleanExtra(ImageBackupActivity.AUTO_CLICKED_AUTO_BACKUP, false);
    boolean isAutoEnable = AutoSyncSetting.getInstance().isSyncEnabledByID("00019700101000000043");
    if (extra && !isAutoEnable) {
      handleAutoBackupOpen();
    }

    BackupTaskManager.getInstance(this).addHandler(getHandler());
    MessageCenter.getInstance().addHandler(getHandler());
    // The account becomes the prefix for every per-account LocalConfigUtil key used in this class.
    phoneNumber = CloudSdkAccountManager.getUserInfo().getAccount();

    AutoSyncSetting.getInstance().reloadSetting(this);
    int count = 0;

    List<String> picLocalPathList = AutoSyncSetting.getInstance().getPICLocalPathList("00019700101000000043");
    // Only non-empty paths that still exist as directories on disk are counted. Example: three
    // saved paths with one folder deleted show "已选择2个", and zero shows "未选择相册".
    if (picLocalPathList != null && !picLocalPathList.isEmpty()) {
      Iterator<String> iterator = picLocalPathList.iterator();
      while (iterator.hasNext()) {
        String next = iterator.next();
        if (!TextUtils.isEmpty(next)) {
          File file = new File(next);
          if (file.exists() && file.isDirectory()) {
            if (checkExistInAlbum(next)) {
              count++;
            }
          }
        }
      }
    }
    mTvSelectedCount.setText(count > 0 ? "已选择" + count + "个" : "未选择相册");

    // Listeners are registered last, after the logic objects, the handler and the account are
    // ready.
    initListener();
  }


  public void showProgress(Message msg, String str, boolean isfg) {
    // msg.obj must be an Integer total. count is what remains: total 50 with arg2 20 gives 30. Any
    // remaining item cancels the 30-second timeout.
    int total = (Integer) msg.obj;
    int count = total - msg.arg2;
    if (count > 0) {
      getHandler().removeMessages(570425369);
    }
    int progress = msg.arg1;
    Logger.i(TAG, "showProgress total:" + total + " count:" + count + " progress:" + progress);
    // The view is drawn only while the screen is showing and either the message is manual progress
    // or the automatic switch is on. Only auto progress also updates the not-yet-backed-up label.
    if (count > 0 && isShow
      && ((isfg && btnSyncbak.isChecked()) || !isfg)) {
      PhotoProgressManager.getInstance().clearWaitStatus();
      setProgress(progress, str);
      setTips(total, msg.arg2);
      if (isfg) {
        setUnBackupCount(count + "");
      }
    }
  }

  private void setProgress(String btnText) {
    // When nothing has succeeded yet, the progress view is reset with setZeroAndState; otherwise
    // only its state text changes.
    int sucessCount = PhotoProgressManager.getInstance().getSucessCount();
    Log.i(TAG, "setProgress  state sucessCount: " + sucessCount + " mBackupedCount:" + mBackupedCount + " state:" + btnText);
    mTvBackupedCount.setText("" + (mBackupedCount + sucessCount));
    if (sucessCount == 0) {
      mProgressView.setZeroAndState(btnText);
    } else {
      mProgressView.setState(btnText);
    }
  }

  protected void setProgress(int progress, String btnTip) {
    // Like the other setProgress variants, it refreshes the backed-up label as mBackupedCount plus
    // PhotoProgressManager's success count before updating the view.
    int sucessCount = PhotoProgressManager.getInstance().getSucessCount();
    Log.i(TAG, "setProgress  progress,  state sucessCount: " + sucessCount + " mBackupedCount:" + mBackupedCount);
    mTvBackupedCount.setText("" + (mBackupedCount + sucessCount));
    mProgressView.setProgressAndState(progress, btnTip);
  }

  private void setProgress(String number, String btnText) {
    int sucessCount = PhotoProgressManager.getInstance().getSucessCount();
    Log.i(TAG, "setProgress count state sucessCount: " + sucessCount + " mBackupedCount:" + mBackupedCount);
    mTvBackupedCount.setText("" + (mBackupedCount + sucessCount));
    // Text variant: a preformatted number string, such as "9999+", is shown in place of a
    // percentage.
    mProgressView.setProgressAndState(number, btnText);
  }

  /*
   * 设置提示文本（已备份%1$d张，剩余%2$d张未备份）
   * @param total 要备份的总数
   * @param count 本次备份成功的条数
   */
  private void setTips(int total, int count) {
    // Example: total 50 and count 20 give "已备份20张，剩余30张未备份". The label shows 20 when
    // mBackupedCount is 20 or less, and mBackupedCount + 20 when it is larger, such as 120 for
    // 100.
    int arg = total - count;
    Logger.i(TAG, "已备份：" + count + " 剩余：" + arg);
    String tips = "已备份" + count + "张，" + "剩余" + arg + "张未备份";
    Log.i(TAG, "setTips backupedCount: " + count + " mBackupedCount" + mBackupedCount);
    if (mBackupedCount <= count) {
      mTvBackupedCount.setText(count + "");
    } else {
      mTvBackupedCount.setText(mBackupedCount + count + "");
    }
    mTvTip.setText(tips);
  }

  private void setTips(String showTitle) {
    mTvTip.setText(showTitle);
  }

  private void setUnBackupCount(String unbackupCount) {
    mTvUnBackupCount.setText(unbackupCount);
  }

  private void setFinish(String finishText) {
    Log.i(TAG, "setFinish state: " + finishText);
    mProgressView.setProgressFinish(finishText);
  }

  private void setFinishWithAnimate(String finishText) {
    Log.i(TAG, "setFinishWithAnimate state: " + finishText);
    mProgressView.setFinishWithAnimate(finishText);
  }

  private void setOnlyState(String text) {
    mProgressView.setOnlyState(text);
  }

  public void setBackupedCount(int count) {
    Log.i(TAG, "setBackupedCount count: " + count + " mBackupedCount" + mBackupedCount);
    // Replaces the base count instead of adding to it; later setProgress calls add the session's
    // success count on top.
    mBackupedCount = count;
    mTvBackupedCount.setText(mBackupedCount + "");
  }

  protected void showMsg2Notification(String[] tempStr, int minimumUploadSpeed) {
    // Shows a toast joining tempStr[0] and tempStr[1]. The title, the content and
    // minimumUploadSpeed are not read here.
    showToast(tempStr[0] + tempStr[1]);
  }

}
