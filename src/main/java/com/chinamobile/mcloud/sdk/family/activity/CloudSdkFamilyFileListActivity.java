/*
 * Shows one family-cloud catalog as a list, with upload popups, multi-select, batch delete, folder
 * creation and download, on top of the shared family multiple-choice list activity. onCreate works
 * out the family cloud and the starting catalog. The first onResume fills the list, either from a
 * cached selection or by requesting the root catalog; later reloads go through requestDiskList
 * with mCurrentFullPath. Background work reports back through mHandler messages and through
 * EventBus subscriptions, which are registered in onCreate and unregistered in onDestroy.
 * Selection lives in mFileListAdapter, whose state callbacks swap the normal and selection title
 * bars and show or hide the bottom menu that drives delete and download.
 */
package com.chinamobile.mcloud.sdk.family.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.chinamobile.mcloud.community.activity.CloudSdkImportUploadActivity;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkCallback;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.ResponseResultInterface;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudContent;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.createclouddoc.CreateCloudDocReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.createclouddoc.CreateCloudDocRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.deleteclouddoc.DeleteCloudDocReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.deleteclouddoc.DeleteCloudDocRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.deletecontents.DeleteContentsReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.deletecontents.DeleteContentsRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudCacheMemoryUtil;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.ResourcesUtil;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFamilyFileInfoModel;
import com.chinamobile.mcloud.sdk.common.data.FamilyFileSelectedContentParam;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.common.event.CloseUploadWindowEvent;
import com.chinamobile.mcloud.sdk.common.event.ImportUploadEvent;
import com.chinamobile.mcloud.sdk.common.event.RefreshFamilyFileTabEvent;
import com.chinamobile.mcloud.sdk.common.event.RemoveFromFamilyEvent;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkCommFamilyFileListActivity;
import com.chinamobile.mcloud.sdk.common.file.multiple.CloudSdkCommFamilyFileMultipleChoiceActivity;
import com.chinamobile.mcloud.sdk.common.file.multiple.CloudSdkCommMultipleChoiceFamilyFileListAdapter;
import com.chinamobile.mcloud.sdk.common.file.multiple.FileListSelectedType;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.util.OnCommValueListener;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkConfirmDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFileInputDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkSelectedTitleBar;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkUploadWindow;
import com.chinamobile.mcloud.sdk.common.widget.btm.BottomMenu;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.adapter.CloudSdkFamilyFileListAdapter;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.trans.EventTag;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;
import com.chinamobile.mcloud.sdk.trans.UpdateNotifyEvent;
import com.chinamobile.mcloud.sdk.trans.activity.TransManagerActivity;
import com.chinamobile.mcloud.sdk.trans.download.DownloadEvent;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocFileActivity;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocMusicActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * Adds family-specific behaviour to the shared multiple-choice list: who may delete what, batched
 * delete requests, folder creation, and switching between the upload popups for files and for
 * music.
 */
public class CloudSdkFamilyFileListActivity extends CloudSdkCommFamilyFileMultipleChoiceActivity {
    /**
     * 上传数量的UI更新
     */
    private final static int CODE_TRANSFER_COUNT = 1;
    /**
     * Handler message that drops the cached listing for the current path and requests it again; it
     * is sent when an upload finishes, or later from onCancel if that refresh had to wait.
     */
    private final static int CODE_PULL_REFRESH = 2;
    /**
     * Request code passed to requestPermissions for the two storage permissions that
     * checkPermission asks for.
     */
    private final static int CODE_REQUEST_PERMISSION = 5;

    /**
     * Upload popup for ordinary catalogs and its inflated view; both are built on first use in
     * initFileUploadWindow and reused for every later show.
     */
    private CloudSdkUploadWindow mFileUploadWindow;
    private View mFileUploadWindowView;
    /**
     * Music counterpart of the file popup, built and reused the same way by initMusicUploadWindow.
     */
    private CloudSdkUploadWindow mMusicUploadWindow;
    private View mMusicUploadWindowView;
    /**
     * Account of the signed-in user; onCreate compares it with the family cloud's account to set
     * mIsFamilyOwner.
     */
    private String mUserAccount;
    /**
     * Catalog passed in by the caller; its name becomes the page title and the root name of the
     * path bar.
     */
    private CloudCatalogInfo mIntentCatalog;
    /**
     * Title bar shown in place of mTitleBar while items are selected; it shows the selected count
     * and handles select all and cancel.
     */
    private CloudSdkSelectedTitleBar mSelectedTitleBar;


    /**
     * Holds the list data and the selection; it is built in initFileListAdapter and given
     * mBottomMenu so it can work with the menu.
     */
    CloudSdkFamilyFileListAdapter mFileListAdapter;
    private BottomMenu mBottomMenu;
    /**
     * Shown and hidden together with mBottomMenu in every state callback.
     */
    private View mAnchorBottomMenu;

    /**
     * Kept in a field so the dialog's own button can dismiss it and then clear the reference.
     */
    private CloudSdkBaseDialog mPermissionDialog;
    /**
     * Set only in onCreate, and only when the family cloud had to be looked up there; otherwise it
     * stays false. When false, showDeleteDialog restricts what may be deleted.
     */
    private boolean mIsFamilyOwner;
    /**
     * Set when an upload finishes while the adapter's show state is not 1; onCancel then posts
     * CODE_PULL_REFRESH and clears the flag, so the reload waits until selection ends.
     */
    private boolean isCancelRefreshNow;
    /**
     * Copied from the cached selection param. When true, leaving selection finishes the activity,
     * and a successful delete skips reloading the list.
     */
    boolean mIsCancelFinish;
    /**
     * Largest number of ids sent in one delete request. Longer lists are sent in turn: 120 ids
     * become requests of 50, 50 and 20.
     */
    private final int DELETE_SPLIT_SIZE = 50;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cloud_sdk_family_file_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the @Subscribe methods below receive events; onDestroy unregisters to
        // match.
        EventBus.getDefault().register(this);
        mUserAccount = CloudSdkAccountManager.getUserInfo().getAccount();
        // The family cloud is read from FamilyCommonUtil only when the base class left it null.
        // mCloudId and owner status are derived only when that lookup returns a cloud.
        if (mFamilyCloud == null) {
            mFamilyCloud = FamilyCommonUtil.getFamilyCloud();
            if (mFamilyCloud != null) {
                mCloudId = mFamilyCloud.cloudID;
                mIsFamilyOwner = mFamilyCloud.commonAccountInfo.account.equals(mUserAccount);
            }
        }
        initDefaultProgress();
        Intent intent = getIntent();
        if (intent != null) {
            // The same extra keys are written by gotoNextPage when it opens the upload pages.
            mIntentCatalog = (CloudCatalogInfo) intent.getSerializableExtra("INTENT_PARAM_CLASS");
            String fullPath = intent.getStringExtra("INTENT_FULL_ID_PATH");
            if (mIntentCatalog != null) {
                mTitleBar.setTitle(mIntentCatalog.catalogName);
                mFilePathLayout.setRootCatalogName(mIntentCatalog.catalogName);
                // For the music catalog id the root catalog id is cleared and mCurrentFullPath
                // keeps its value. For any other catalog the passed full path becomes both the
                // current path and the root id, which onResume then loads.
                if (mIntentCatalog.catalogID != null && mIntentCatalog.catalogID.equals("FAMILY_FILE_CATALOG_MUSIC")) {
                    mFilePathLayout.setRootCatalogId("");
                } else {
                    mCurrentFullPath = fullPath;
                    mFilePathLayout.setRootCatalogId(fullPath);
                }
            }
        }
        // Fills the transfer-count badge as soon as the page opens.
        initTitleTransferCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true only when both read and write storage are granted. Otherwise it shows a dialog
     * that cannot be dismissed by back or an outside tap, whose button requests both permissions
     * with CODE_REQUEST_PERMISSION, and returns false so the caller does not open the upload page.
     */
    private boolean checkPermission() {
        int readResult = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeResult = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readResult == PackageManager.PERMISSION_GRANTED && writeResult == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            mPermissionDialog = new CloudSdkBaseDialog.Builder(getContext())
                    .setTitle("")
                    .setMessage("上传文件需要获取您的手机存储权限哦～\n您也可到手机系统中手动设置")
                    .setRight("")
                    .showLeft(false)
                    .canBack(false)
                    .setTouchOutside(false)
                    .setWidthScale(0.7f)
                    .setOnRightClickListener(v -> {
                        mPermissionDialog.dismiss();
                        mPermissionDialog = null;
                        ActivityCompat.requestPermissions(getActivity(), new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, CODE_REQUEST_PERMISSION);
                    })
                    .create();
            mPermissionDialog.show();
            return false;
        }
    }

    private void initTitleTransferCount() {
        // The count is read on TransferUtil's executor thread and handed to mHandler, so the title
        // bar is updated in handleMessage rather than on the background thread.
        TransferUtil.mExecutor.execute(() -> {
            int count = TransferUtil.getTransferCount();
            mHandler.obtainMessage(CODE_TRANSFER_COUNT, count).sendToTarget();
        });
    }

    /**
     * NoDoubleClickListener filters out repeated taps. Each upload option records the same
     * analytics event. Only the local-file option needs storage permission first; importing from
     * the cloud opens its page directly.
     */
    final private NoDoubleClickListener mFileWindowClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            if (id == R.id.viewSpace || id == R.id.iv_cancle) {
                dismiss();
            } else if (id == R.id.ll_create_folder) {
                showCreateNewFolderDialog();
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.doc.click.upload.ways", "");
            } else if (id == R.id.ll_upload_file) {
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.doc.click.upload.ways", "");
                if (checkPermission()) {
                    gotoNextPage(CloudSdkUploadLocFileActivity.class);
                }
            } else if (id == R.id.ll_upload_mcloud) {
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.doc.click.upload.ways", "");
                gotoNextPage(CloudSdkImportUploadActivity.class);
            }
        }
    };

    /**
     * Builds the popup once, wiring the option rows to mFileWindowClickListener, then shows it at
     * the bottom of the screen each time it is called.
     */
    private void initFileUploadWindow() {
        if (mFileUploadWindow == null) {
            mFileUploadWindowView = LayoutInflater.from(this).inflate(R.layout.layout_family_file_upload_windows, null);
            mFileUploadWindowView.findViewById(R.id.viewSpace).setOnClickListener(v -> mFileUploadWindow.dismiss());
            mFileUploadWindowView.findViewById(R.id.iv_cancle).setOnClickListener(v -> dismiss());
            mFileUploadWindowView.findViewById(R.id.ll_create_folder).setOnClickListener(mFileWindowClickListener);
            mFileUploadWindowView.findViewById(R.id.ll_upload_file).setOnClickListener(mFileWindowClickListener);
            mFileUploadWindowView.findViewById(R.id.ll_upload_mcloud).setOnClickListener(mFileWindowClickListener);
            mFileUploadWindow = new CloudSdkUploadWindow(this, mFileUploadWindowView);
        }
        try {
            /**
             * 添加各种属性
             */
            mFileUploadWindow.setOnDismissListener(() -> {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            });
            // Dims the activity to half opacity while the popup is on screen.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
            mFileUploadWindow.showAtLocation(mFileUploadWindowView, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both music options check storage permission before opening their page, including the cloud
     * import.
     */
    final private NoDoubleClickListener mMusicWindowClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            if (id == R.id.viewSpace || id == R.id.iv_cancle) {
                dismiss();
            } else if (id == R.id.ll_upload_local_music) {
                if (checkPermission()) {
                    gotoNextPage(CloudSdkUploadLocMusicActivity.class);
                }
            } else if (id == R.id.ll_upload_mcloud_music) {
                if (checkPermission()) {
                    gotoNextPage(CloudSdkImportUploadActivity.class);
                }
            }
        }
    };

    /**
     * Same flow as initFileUploadWindow, but with the music layout and its listener.
     */
    private void initMusicUploadWindow() {
        if (mMusicUploadWindow == null) {
            mMusicUploadWindowView = LayoutInflater.from(this).inflate(R.layout.layout_family_music_upload_windows, null);
            mMusicUploadWindowView.findViewById(R.id.viewSpace).setOnClickListener(v -> mMusicUploadWindow.dismiss());
            mMusicUploadWindowView.findViewById(R.id.iv_cancle).setOnClickListener(v -> dismiss());
            mMusicUploadWindowView.findViewById(R.id.ll_upload_local_music).setOnClickListener(mMusicWindowClickListener);
            mMusicUploadWindowView.findViewById(R.id.ll_upload_mcloud_music).setOnClickListener(mMusicWindowClickListener);
            mMusicUploadWindow = new CloudSdkUploadWindow(this, mMusicUploadWindowView);
        }
        try {
            /**
             * 添加各种属性
             */
            mMusicUploadWindow.setOnDismissListener(() -> {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            });
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
            mMusicUploadWindow.showAtLocation(mMusicUploadWindowView, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes whichever popup is showing and does nothing for popups not yet built or already
     * closed; upload events and the folder dialog call it too.
     */
    private void dismiss() {
        if (mFileUploadWindow != null && mFileUploadWindow.isShowing()) {
            mFileUploadWindow.dismiss();
        }
        if (mMusicUploadWindow != null && mMusicUploadWindow.isShowing()) {
            mMusicUploadWindow.dismiss();
        }
    }

    private void gotoTransManager() {
        Intent intent = new Intent(this, TransManagerActivity.class);
        startActivity(intent);
    }

    /**
     * Packs the destination (family cloud type, current path, cloud id and name) into an
     * UploadFileParam and also into separate extras. It reads mFamilyCloud directly, so it needs
     * the cloud resolved in onCreate. The music flag is added only when mCatalogType is
     * TYPE_CATALOG_MUSIC.
     */
    private void gotoNextPage(Class jumpClass) {
        Intent intent = new Intent(this, jumpClass);
        UploadFileParam model = new UploadFileParam();
        model.cloudType = Constant.TYPE_CLOUD_FAMILY;
        model.fullCatalogIdPath = mCurrentFullPath;
        model.cloudId = mCloudId;
        model.groupName = mFamilyCloud.cloudName;
        intent.putExtra("INTENT_PARAM_CLASS", model);
        intent.putExtra("INTENT_FAMILY_CLOUD_ID", mFamilyCloud.cloudID);
        intent.putExtra("INTENT_FULL_ID_PATH", mCurrentFullPath);
        intent.putExtra("INTENT_CLOUD_TYPE", 2);
        if (mCatalogType == TYPE_CATALOG_MUSIC) {
            intent.putExtra("INTENT_FAMILY_MUSIC", true);
        }
        startActivity(intent);
    }

    /**
     * Makes the initial load happen on the first onResume only, so coming back from an upload or
     * transfer page does not reload the list.
     */
    private boolean isFirstInit = true;

    /**
     * Restores a saved selection: path, list data and page index, then re-enters selection at the
     * saved position as if that row had been long-pressed.
     */
    private void processCacheData(FamilyFileSelectedContentParam param) {
        mCurrentFullPath = param.currentFullPath;
        mFileListAdapter.setData(param.dataList);
        mIndex = param.index;
        mFileListAdapter.onItemLongClick(param.selectedPosition);
        mFileListAdapter.notifyDataSetChanged();
        mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.NONE);
        // Posted so the scroll happens after the RecyclerView has laid out the new data.
        mFileListRv.post(() -> mFileListRv.scrollToPosition(param.selectedPosition));
        mIsCancelFinish = param.isCancelFinish;
        // Removing the cache entry means the saved selection is applied only once.
        CloudCacheMemoryUtil.remove("CACHE_FAMILY_SELECTED_CONTENT");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstInit) {
            // A cached selection takes priority; without one the root catalog id set in onCreate
            // is requested.
            FamilyFileSelectedContentParam param = (FamilyFileSelectedContentParam) CloudCacheMemoryUtil.get("CACHE_FAMILY_SELECTED_CONTENT");
            if (param != null) {
                processCacheData(param);
            } else {
                requestDiskList(mFilePathLayout.getRootCatalogId());
            }
            isFirstInit = false;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateNotifyEvent(UpdateNotifyEvent event) {
        // Runs on the main thread. Whatever the event, it ends by re-reading the transfer count,
        // so the badge follows every transfer change.
        int msgType = event.msgType;
        String eventTag = event.eventTag;
        if (msgType == 0) {
            if (EventTag.ON_UPLOAD_FINISH.equals(eventTag)) {
                dismiss();
                // When the adapter's show state is 1 the refresh is posted now; otherwise only the
                // flag is set, and onCancel posts it later.
                if (mFileListAdapter.getShowState() == 1) {
                    mHandler.obtainMessage(CODE_PULL_REFRESH).sendToTarget();
                } else {
                    isCancelRefreshNow = true;
                }
            } else if (EventTag.ADD_UPLOAD_TASK.equals(eventTag)) {
                //添加上传任务
                dismiss();
            }
        } else if (msgType == 1) {
            if (EventTag.TRANSFER_ACTION.equals(eventTag)) {
                //添加下载任务
            } else if (EventTag.ON_DOWNLOAD_FINISH.equals(eventTag)) {
                //下载完成
            }
        }
        initTitleTransferCount();
    }


    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case CODE_TRANSFER_COUNT: {
                // The badge is hidden at 0, shows the number up to 99 and caps above that: 7 shows
                // "7" and 150 shows "99+".
                int count = (int) msg.obj;
                if (count == 0) {
                    mTitleBar.setCountVisibility(View.GONE);
                } else {
                    mTitleBar.setCountVisibility(View.VISIBLE);
                    if (count > 99) {
                        mTitleBar.setMessageCount("99+");
                    } else {
                        mTitleBar.setMessageCount(count + "");
                    }
                }
            }
            break;
            case CODE_PULL_REFRESH: {
                // Marks the load as a pull refresh and re-enables pull-up before anything is
                // requested.
                mIsUpDownRefresh = true;
                mPullRefreshLayout.setPullUpEnable(true);
                //处理缓存目录的id，目录个数等
                removeCacheData(mFilePathLayout.getPreviousCatalogId());
                //处理缓存
                mCacheCatalogList.remove(mFilePathLayout.getFamilyFilePathIdParam());

                requestDiskList(mCurrentFullPath);
            }
            break;
        }
    }

    @Override
    protected void initView() {
        // The bottom menu is looked up before super.initView, so mBottomMenu is already set if the
        // base setup calls initFileListAdapter, which passes it to the adapter.
        initBottomMenuBar();
        super.initView();
        initTranslucenceProgress();
        // The first title icon opens the music popup in a music catalog and the file popup
        // otherwise; the second opens the transfer manager.
        mTitleBar.setRightFirstIconClickListener(v -> {
            if (mCatalogType == TYPE_CATALOG_MUSIC) {
                initMusicUploadWindow();
            } else {
                initFileUploadWindow();
            }
        });
        mTitleBar.setRightSecondIconClickListener(v -> gotoTransManager());
    }

    @Override
    protected CloudSdkFamilyFileListAdapter getFileListAdapter() {
        return mFileListAdapter;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The selection title bar's cancel leaves selection, and its select-all toggle selects or
        // clears every item; each call is skipped while the adapter is still null.
        mSelectedTitleBar = findViewById(R.id.selected_titleBar);
        mSelectedTitleBar.setUnSelectedText(getString(R.string.comm_sdk_cancel_all_selected));
        mSelectedTitleBar.setCancelTextClickListener(v -> {
            if (mFileListAdapter != null) {
                mFileListAdapter.cancel(true);
            }
        });
        mSelectedTitleBar.setSelectAllClickListener(new CloudSdkSelectedTitleBar.OnSelectAllClickListener() {
            @Override
            public void onSelectAllClick(View v) {
                if (mFileListAdapter != null) {
                    mFileListAdapter.selectAll();
                }
            }

            @Override
            public void onUnSelectAllClick(View v) {
                if (mFileListAdapter != null) {
                    mFileListAdapter.selectNothing();
                }
            }
        });
        mTitleBar.setRightSecondIconClickListener(v -> gotoTransManager());
    }

    @Override
    protected void initFileListAdapter() {
        // mBottomMenu must already be set here, because the adapter keeps the reference it is
        // given.
        mFileListAdapter = new CloudSdkFamilyFileListAdapter(this, mBottomMenu);
    }

    @Override
    protected void initFileListRecyclerView() {
        super.initFileListRecyclerView();
        // These callbacks keep the page in step with the adapter's selection state: selection mode
        // hides the normal title bar and locks pull refresh and path navigation, and cancel undoes
        // all of it.
        mFileListAdapter.setOnStateChangeListener(new CloudSdkCommMultipleChoiceFamilyFileListAdapter.StateChangeListener() {
            @Override
            public void onCancel() {
                if (mBottomMenu != null) {
                    mBottomMenu.setVisibility(View.GONE);
                    mAnchorBottomMenu.setVisibility(View.GONE);
                }
                if (mSelectedTitleBar != null) {
                    mSelectedTitleBar.setVisibility(View.GONE);
                    mSelectedTitleBar.showSelectedAllText();
                }
                if (mTitleBar != null) {
                    mTitleBar.setVisibility(View.VISIBLE);
                }
                mPullRefreshLayout.setPullDownEnable(true);
                mPullRefreshLayout.setPullUpEnable(true);
                mFilePathLayout.setLevelEnable(true);
                // Pages opened with a cached selection close themselves when selection ends, so
                // returning does not land on a plain list.
                if (mIsCancelFinish == true) {
                    finish();
                }
                // Runs the refresh that onUpdateNotifyEvent deferred, now that selection has
                // ended.
                if (isCancelRefreshNow) {
                    mHandler.obtainMessage(CODE_PULL_REFRESH).sendToTarget();
                    isCancelRefreshNow = false;
                }

            }

            @Override
            public void onSelect(int position, int count) {
                // Both select and unselect pass the new count and the adapter total, so the title
                // can show the count and switch between select-all and unselect-all text.
                if (mSelectedTitleBar != null) {
                    mSelectedTitleBar.setTitleHaveBeenSelected(count);
                    mSelectedTitleBar.refreshShowText(count, mFileListAdapter.getTotal());
                }
            }

            @Override
            public void onUnSelect(int position, int count) {
                if (mSelectedTitleBar != null) {
                    mSelectedTitleBar.setTitleHaveBeenSelected(count);
                    mSelectedTitleBar.refreshShowText(count, mFileListAdapter.getTotal());
                }
            }

            @Override
            public void onSelectMode() {
                // Entering selection swaps the title bars and disables pull-down, pull-up and
                // path-level taps, so the list cannot change under the selection.
                mBottomMenu.setVisibility(View.VISIBLE);
                mAnchorBottomMenu.setVisibility(View.VISIBLE);
                mSelectedTitleBar.setVisibility(View.VISIBLE);
                mTitleBar.setVisibility(View.GONE);
                mPullRefreshLayout.setPullDownEnable(false);
                mPullRefreshLayout.setPullUpEnable(false);
                mFilePathLayout.setLevelEnable(false);
            }

            @Override
            public void onSelectUncheckAllMode() {
                // Clearing every selection hides only the bottom menu; the selection title bar
                // stays until onCancel.
                if (mBottomMenu != null) {
                    mBottomMenu.setVisibility(View.GONE);
                    mAnchorBottomMenu.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDelete(ArrayList<Integer> list) {

            }

            @Override
            public void onDone(ArrayList<Integer> list) {

            }
        });
    }

    /*
     * 创建新文件夹
     */
    final void showCreateNewFolderDialog() {
        // Closes the upload popup first so the input dialog is not shown under it. The name is
        // limited to 40 characters.
        dismiss();
        new CloudSdkFileInputDialog(CloudSdkFamilyFileListActivity.this)
                .setMessageSingleLineMiddle()
                .setTitle("")
                .setMessage(getFormatPathText())
                .setEditTextLimitLenght(true)
                .setEditTextLimitLenght(40)
                .setOnClickBottomListener(new CloudSdkFileInputDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick(String text) {
                        // An empty name or a name that StringUtil flags gets a toast, and the
                        // dialog's listener does nothing more; only names that pass both checks
                        // are sent to createCatalogExt.
                        if (TextUtils.isEmpty(text)) {
                            Toast.makeText(getContext(), "请输入新文件夹的名称", Toast.LENGTH_SHORT).show();
                        } else if (StringUtil.isErrorCodeStr(text)) {
                            Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                        } else {
                            createCatalogExt(text);
                        }
                    }

                    @Override
                    public void onNegtiveClick() {

                    }
                }).show();
    }

    /**
     * Uses the current path level's name when it has one, and the family-files location text
     * otherwise, as the dialog message.
     */
    public String getFormatPathText() {
        String pathText = "";
        CloudCatalogInfo model = mFilePathLayout.getCurrentLevel();
        if (model != null && !TextUtils.isEmpty(model.catalogName)) {
            pathText += model.catalogName;
        } else {
            pathText += "所在位置：家庭文件";
        }
        return pathText;
    }

    /**
     * Owners may delete any selection. For a non-owner, any selection that includes catalogs is
     * refused; for files, owner type 2 is refused and owner type 3 switches to a different
     * confirmation message.
     */
    void showDeleteDialog() {
        String message = getString(R.string.confirm_delete_selected_files);
        if (!mIsFamilyOwner) {
            if (mFileListAdapter.getFileListSelectedType() == FileListSelectedType.MULTIPLE_CATALOG
                    || mFileListAdapter.getFileListSelectedType() == FileListSelectedType.SINGLE_CATALOG) {
                showNoDeletePermission();
                return;
            } else {
                int ownerType = mFileListAdapter.getSelectedContentOwner();
                if (ownerType == 2) {
                    showNoDeletePermission();
                    return;
                } else if (ownerType == 3) {
                    message = "只能删除自己上传的文件，确定删除？";
                }
            }
        }
        CloudSdkConfirmDialog dialog = new CloudSdkConfirmDialog(this, CloudSdkConfirmDialog.Style.STYLE_BLACK)
                .setTitle("")
                .setMessage(message)
                .setPositive("")
                .setOnClickBottomListener(new CloudSdkConfirmDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        // The ids are gathered on confirm, not when the dialog opens, so they
                        // match the selection at that moment.
                        final List<String> catalogIDList = mFileListAdapter.getFamilyCatalogSelectIds(mCurrentFullPath);
                        final List<String> contentIDList = mFileListAdapter.getContentSelectIds();
                        // On full success the selection is cleared, other tabs are told to
                        // refresh, and the list is reloaded unless the page is about to finish.
                        deleteCatalogContent(contentIDList, catalogIDList, () -> {
                            mFileListAdapter.cancel(true);
                            EventBus.getDefault().post(new RefreshFamilyFileTabEvent());

                            if (!mIsCancelFinish) {
                                mIsUpDownRefresh = true;
                                requestDiskList(mCurrentFullPath);
                            }
                            hideProgress();
                        });
                    }

                    @Override
                    public void onNegtiveClick() {

                    }
                });
        dialog.show();
    }

    /**
     * Deletes the selected catalogs first and only then the contents. If the content step fails,
     * the adapter keeps only what the user was allowed to delete, selection ends, and the list and
     * other tabs are refreshed.
     */
    void deleteCatalogContent(List<String> contentList, List<String> familyCatalogSelectIds, CloudSdkCommFamilyFileListActivity.OnSuccessListener onSuccessListener) {
        deleteCatalog(familyCatalogSelectIds, () -> deleteContent(contentList, success -> {
            if (success) {
                showToast("");
                onSuccessListener.onSuccess();
            } else {
                mFileListAdapter.deleteExcludeWithoutPermission(true, mIsFamilyOwner);
                mFileListAdapter.cancel(true);
                requestDiskList(mCurrentFullPath);
                EventBus.getDefault().post(new RefreshFamilyFileTabEvent());
            }
        }));
    }

    /**
     * 删除目录，每次最多删除 DELETE_SPLIT_SIZE 个，剩余的递归删除
     */
    void deleteCatalog(final List<String> catalogIDList, final CloudSdkCommFamilyFileListActivity.OnSuccessListener onSuccessListener) {
        // Null or empty input completes at once, which also lets deleteCatalogContent go straight
        // to contents when no catalog is selected.
        if (null == catalogIDList || catalogIDList.size() == 0) {
            onSuccessListener.onSuccess();
            return;
        }
        DeleteCloudDocReq req = new DeleteCloudDocReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        CommonAccountInfo commonAccountInfo = new CommonAccountInfo();
        commonAccountInfo.account = userInfo.getAccount();
        commonAccountInfo.accountType = "1";
        req.commonAccountInfo = commonAccountInfo;
        req.catalogType = mCatalogType;
        req.cloudID = mCloudId;
        // Sends at most DELETE_SPLIT_SIZE ids; subList returns a view of the caller's list rather
        // than a copy.
        if (catalogIDList.size() > DELETE_SPLIT_SIZE) {
            req.catalogIDs = catalogIDList.subList(0, DELETE_SPLIT_SIZE);
        } else {
            req.catalogIDs = catalogIDList;
        }
        showProgress();
        Map<String, String> headers = FamilyCommonUtil.getPostHeaders();
        String param = JsonUtil.object2JsonString(req);
        CloudSdkBaseNetWork.getInstance().requestJson("", "https://family-cloud.example/andAlbum/openApi/deleteCloudDocV2", param, headers, new CloudSdkCallback<DeleteCloudDocRsp>() {
            @Override
            public String getDefaultMsg() {
                return "";
            }

            @Override
            public void onSuccess(DeleteCloudDocRsp res, String msg, Response response) {
                // After each successful batch the rest is sent by a recursive call, so with 120
                // ids the third call sends the last 20 and only that call clears the cache and
                // reports success.
                if (catalogIDList.size() > DELETE_SPLIT_SIZE) {
                    List<String> cloudCatalogs = catalogIDList.subList(DELETE_SPLIT_SIZE, catalogIDList.size());
                    deleteCatalog(cloudCatalogs, onSuccessListener);
                } else {
                    //缓存文件夹内去掉删除的目录
                    removeCacheData(mFilePathLayout.getCurrentCategoryId());
                    // The listener runs on the UI thread because it touches the adapter and the
                    // views.
                    CloudSdkFamilyFileListActivity.this.runOnUiThread((Runnable) onSuccessListener::onSuccess);
                }
            }

            @Override
            public void onError(String code, @Nullable String msg, @Nullable Response response) {
                // On error only the progress is hidden; the listener is not called, so content
                // deletion does not start.
                hideProgress();
            }
        });
    }

    /**
     * 删除文件，每次最多删除 DELETE_SPLIT_SIZE 个，剩余的递归删除
     */
    void deleteContent(final List<String> contentIDList, final OnCommValueListener<Boolean> onResultListener) {
        // Same batching as deleteCatalog, but sent with the current path, and it reports a boolean
        // so the caller can tell success from failure.
        if (null == contentIDList || contentIDList.size() == 0) {
            onResultListener.onResult(true);
            return;
        }
        DeleteContentsReq req = new DeleteContentsReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        CommonAccountInfo commonAccountInfo = new CommonAccountInfo();
        commonAccountInfo.account = userInfo.getAccount();
        commonAccountInfo.accountType = "1";
        req.commonAccountInfo = commonAccountInfo;
        req.path = mCurrentFullPath;
        req.catalogType = mCatalogType;
        req.cloudID = mCloudId;
        if (contentIDList.size() > DELETE_SPLIT_SIZE) {
            req.contentIDList = contentIDList.subList(0, DELETE_SPLIT_SIZE);
        } else {
            req.contentIDList = contentIDList;
        }
        showProgress();
        Map<String, String> headers = FamilyCommonUtil.getPostHeaders();
        String param = JsonUtil.object2JsonString(req);
        CloudSdkBaseNetWork.getInstance().requestJson("", "https://family-cloud.example/andAlbum/openApi/deleteContents", param, headers, new CloudSdkCallback<DeleteContentsRsp>() {
            @Override
            public String getDefaultMsg() {
                return "";
            }

            @Override
            public void onSuccess(DeleteContentsRsp res, String msg, Response response) {
                if (contentIDList.size() > DELETE_SPLIT_SIZE) {
                    List<String> contents = contentIDList.subList(DELETE_SPLIT_SIZE, contentIDList.size());
                    deleteContent(contents, onResultListener);
                } else {
                    //缓存文件夹内去掉删除的文件
                    removeCacheData(mFilePathLayout.getCurrentCategoryId());
                    CloudSdkFamilyFileListActivity.this.runOnUiThread(() -> onResultListener.onResult(true));
                }
            }

            @Override
            public void onError(String code, @Nullable String msg, @Nullable Response response) {
                hideProgress();
                // Failure is reported on the UI thread, and deleteCatalogContent then runs its
                // partial-permission cleanup.
                CloudSdkFamilyFileListActivity.this.runOnUiThread(() -> onResultListener.onResult(false));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImportUploadEvent(ImportUploadEvent event) {
        // Only import type 2 triggers a reload, and it reloads the root catalog rather than the
        // current path.
        if (event.importType == 2) {
            requestDiskList(mFilePathLayout.rootCatalogInfo.catalogID);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseUploadWindowEvent(CloseUploadWindowEvent event) {
        dismiss();
    }


    /**
     * 创建目录接口
     */
    public void createCatalogExt(final String docLibName) {
        // Creates a folder under mCurrentFullPath with a raw Callback. UI work is moved to the
        // main thread with runOnUiThread, and progress is hidden on failure or after the response
        // is handled.
        showGrayProgress();
        CreateCloudDocReq req = new CreateCloudDocReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        CommonAccountInfo commonAccountInfo = new CommonAccountInfo();
        commonAccountInfo.account = userInfo.getAccount();
        commonAccountInfo.accountType = "1";
        req.commonAccountInfo = commonAccountInfo;
        req.cloudID = mCloudId;
        req.docLibName = docLibName;
        req.path = mCurrentFullPath;
        Map<String, String> headers = FamilyCommonUtil.getPostHeaders();
        String param = JsonUtil.object2JsonString(req);
        CloudSdkBaseNetWork.getInstance().requestJson("", "https://family-cloud.example/andAlbum/openApi/createCloudDocV2", param, headers, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                SystemUtil.networkErrorToast(getBaseActivity(), getString(R.string.Create_failed_please_try_again_later));
                e.printStackTrace();
                hideProgress();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // The body is read as a string and parsed to CreateCloudDocRsp;
                // SystemUtil.processResponse then picks onError or onSuccess.
                final CreateCloudDocRsp rsp = JsonUtil.parseJsonObject(response.body().string(), CreateCloudDocRsp.class);
                SystemUtil.processResponse(rsp, new ResponseResultInterface() {
                    @Override
                    public void onError(String msg) {
                        // The error message selects the toast. One case reopens the name dialog so
                        // the user can try again, and another closes this page and posts
                        // RemoveFromFamilyEvent.
                        if (msg.equals("")) {
                            showToast(getString(R.string.cloud_sensitive_word_error_re_enter));
                            CloudSdkFamilyFileListActivity.this.runOnUiThread(() -> showCreateNewFolderDialog());
                        } else if (msg.equals("")) {
                            showToast(getString(R.string.catalog_level_max_tip));
                        } else if (msg.equals("")) {
                            showToast(getString(R.string.create_failed_not_member_family_cloud));
                            CloudSdkFamilyFileListActivity.this.finish();
                            EventBus.getDefault().post(new RemoveFromFamilyEvent());
                        } else if (msg.equals("")) {
                            showToast(getString(R.string.create_failed_catalog_has_been_delete));
                        } else if (msg.equals("")) {
                            showToast(getString(R.string.create_failed_family_not_exists));
                        } else {
                            showToast(getString(R.string.Create_failed_please_try_again_later));
                        }
                    }

                    @Override
                    public void onSuccess() {
                        //处理缓存目录的id，目录个数等
                        removeCacheData(mFilePathLayout.getCurrentCategoryId());
                        // After success the page moves into the new folder: it adds the folder as
                        // a path level, sets it as the title, and requests its listing by the path
                        // bar's id path.
                        CloudSdkFamilyFileListActivity.this.runOnUiThread(() -> {
                            CloudCatalogInfo catalogInfo = rsp.getCatalogInfo();
                            mFilePathLayout.addLevel(catalogInfo);
                            mTitleBar.setTitle(catalogInfo.catalogName);
                            requestDiskList(mFilePathLayout.getFamilyFilePathIdParam());
                            showToast(getString(R.string.create_success));
                        });
                    }
                });
                // Runs after processResponse on both the success and error outcomes.
                hideProgress();
            }
        });
    }

    private void initBottomMenuBar() {
        mBottomMenu = findViewById(R.id.bottom_menu);
        mAnchorBottomMenu = findViewById(R.id.anchor_bottom_menu);

        // Delete opens showDeleteDialog. Download asks first only on a mobile network with
        // download tips enabled; in every other case it starts at once.
        mBottomMenu.setOnClickListener((BottomMenu.OnClickListener) item -> {
            switch (item.type) {
                case DELETE:
                    showDeleteDialog();
                    break;
                case DOWNLOAD:
                    CloudSdkBaseDialog cautionDialog;
                    if (NetworkUtil.isMobileNetType(CloudSdkFamilyFileListActivity.this) && CloudSdkDialogUtil.isShowDownloadTips()) {
                        String message = ResourcesUtil.getString(R.string.txt_family_dialog_download_content);
                        cautionDialog = CloudSdkDialogUtil.createDownloadDialog(CloudSdkFamilyFileListActivity.this,
                                message,
                                "",
                                ResourcesUtil.getString(R.string.txt_family_cancel),
                                null,
                                ResourcesUtil.getString(R.string.txt_family_allow_download),
                                v1 -> startDownload(),
                                v1 -> {

                                });
                        cautionDialog.show();
                    } else {
                        startDownload();
                    }
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public CloudSdkFamilyFileInfoModel getAdapterItem(int position) {
        return mFileListAdapter.getItem(position);
    }

    private void startDownload() {
        // Queues the selected items for family download, passing true as the last argument only in
        // a music catalog, then shows the download path and ends selection.
        ArrayList<CloudSdkFamilyFileInfoModel> data = mFileListAdapter.getSelectItem();
        if(mCatalogType == TYPE_CATALOG_MUSIC) {
            DownloadEvent.getInstance().startFileFamilyDownload(getSelectCloudContentList(data), mCloudId, mCurrentFullPath, true);
        } else {
            DownloadEvent.getInstance().startFileFamilyDownload(getSelectCloudContentList(data), mCloudId, mCurrentFullPath, false);
        }
        Toast.makeText(CloudSdkFamilyFileListActivity.this, "已添加至下载列表,下载路径为" + Constant.MCS_DOWNLOAD_PATH, Toast.LENGTH_SHORT).show();
        mFileListAdapter.cancel(true);
    }

    /**
     * Copies each selected item's content fields into a ContentInfo for the download queue. Items
     * whose getContentInfo returns null are skipped, so the result can be shorter than the
     * selection.
     */
    private List<ContentInfo> getSelectCloudContentList(ArrayList<CloudSdkFamilyFileInfoModel> data) {
        List<ContentInfo> list = new ArrayList<>();
        for (CloudSdkFamilyFileInfoModel rsp : data) {
            CloudContent contentInfo = rsp.getContentInfo();
            ContentInfo info = new ContentInfo();
            if (contentInfo != null) {
                info.midthumbnailURL = contentInfo.midthumbnailURL;
                info.extInfo = contentInfo.extInfo;
                info.contentID = contentInfo.contentID;
                info.contentName = contentInfo.contentName;
                info.contentSuffix = contentInfo.contentSuffix;
                // A null size becomes 0; otherwise the size string is parsed as a long.
                info.contentSize = contentInfo.contentSize == null ? 0 : Long.parseLong(contentInfo.contentSize);
                info.contentType = (int) contentInfo.contentType;
                info.thumbnailURL = contentInfo.thumbnailURL;
                info.bigthumbnailURL = contentInfo.bigthumbnailURL;
                info.presentURL = contentInfo.presentURL;
                info.presentHURL = contentInfo.presentHURL;
                info.ETagOprType = contentInfo.ETagOprType;
                info.parentCatalogId = contentInfo.parentCatalogID;
                info.createTime = contentInfo.createTime;
                info.updateTime = contentInfo.lastUpdateTime;
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Info-only dialog that cannot be closed by back or an outside tap; its one button has an
     * empty handler, so the dialog's own button behaviour decides how it closes.
     */
    private void showNoDeletePermission() {
        new CloudSdkBaseDialog.Builder(getContext())
                .setTitle("")
                .setMessage("删除失败，只能删除自己上传的文件")
                .setRight("")
                .showLeft(false)
                .canBack(false)
                .setTouchOutside(false)
                .setWidthScale(0.7f)
                .setOnRightClickListener(v -> {

                })
                .create().show();
    }

}
