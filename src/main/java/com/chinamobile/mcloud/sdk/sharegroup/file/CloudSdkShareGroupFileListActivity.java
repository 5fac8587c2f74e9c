/*
 * Shows the files and folders of one share group and lets the user browse into folders, page
 * through them, upload into the current folder, create folders, and download, delete, move or
 * rename a multi-selection. The group id, name, nickname and head URL arrive as intent extras, and
 * the group id also serves as the root catalog id of the path layout. Each server call builds an
 * account info with type "1", turns the request into JSON and posts it with headers built from the
 * account and token. The callbacks do their UI work through runOnUiThread or through mHandler
 * messages that handleMessage turns into dialogs or reloads. Listings are cached per catalog id,
 * and every change (create, delete, rename, move, upload finish, import) drops the affected cache
 * entries and reloads the current folder. A broadcast receiver and EventBus subscribers close the
 * screen, close the upload window, keep the group name and nickname current, or trigger a refresh
 * when something changes elsewhere.
 */
package com.chinamobile.mcloud.sdk.sharegroup.file;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.chinamobile.mcloud.community.activity.CloudSdkImportUploadActivity;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkCallback;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsPageParameter;
import com.chinamobile.mcloud.sdk.base.data.McsSGCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsSGContentInfo;
import com.chinamobile.mcloud.sdk.base.data.ZoomActivityData;
import com.chinamobile.mcloud.sdk.base.data.createGroupCatalog.McsCreateGroupCatalogReq;
import com.chinamobile.mcloud.sdk.base.data.createGroupCatalog.McsCreateGroupCatalogRsp;
import com.chinamobile.mcloud.sdk.base.data.deleteGroupCatalogContent.McsDeleteGroupCatalogContentReq;
import com.chinamobile.mcloud.sdk.base.data.deleteGroupCatalogContent.McsDeleteGroupCatalogContentRsp;
import com.chinamobile.mcloud.sdk.base.data.modifyGroupCatalog.McsModifyGroupCatalogReq;
import com.chinamobile.mcloud.sdk.base.data.modifyGroupContent.McsModifyGroupContentReq;
import com.chinamobile.mcloud.sdk.base.data.modifyGroupContent.McsModifyGroupContentRsp;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo;
import com.chinamobile.mcloud.sdk.base.data.queryGroupContentList.McsQueryGroupContentListReq;
import com.chinamobile.mcloud.sdk.base.data.queryGroupContentList.McsQueryGroupContentListRsp;
import com.chinamobile.mcloud.sdk.base.data.querygroupmembers.McsQueryGroupMembersReq;
import com.chinamobile.mcloud.sdk.base.data.querygroupmembers.McsQueryGroupMembersRsp;
import com.chinamobile.mcloud.sdk.base.data.updateGroupLatestReadStatus.McsUpdateGroupLatestReadStatusReq;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;
import com.chinamobile.mcloud.sdk.common.data.ImageContentList;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.common.event.CloseUploadWindowEvent;
import com.chinamobile.mcloud.sdk.common.event.ImportUploadEvent;
import com.chinamobile.mcloud.sdk.common.event.ShareGroupFinishEvent;
import com.chinamobile.mcloud.sdk.common.event.UpdateGroupNickNameEvent;
import com.chinamobile.mcloud.sdk.common.event.UpdateShareGroupEvent;
import com.chinamobile.mcloud.sdk.common.file.multiple.CloudSdkCommFileMultipleChoiceActivity;
import com.chinamobile.mcloud.sdk.common.file.multiple.CloudSdkCommMultipleChoiceFileListAdapter;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkFileModuleUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkConfirmDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFileInputDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkSelectedTitleBar;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkUploadWindow;
import com.chinamobile.mcloud.sdk.common.widget.btm.BottomMenu;
import com.chinamobile.mcloud.sdk.sharegroup.R;
import com.chinamobile.mcloud.sdk.sharegroup.move.CloudSdkSGMoveFileActivity;
import com.chinamobile.mcloud.sdk.sharegroup.setting.CloudSdkShareGroupSettingActivity;
import com.chinamobile.mcloud.sdk.trans.EventTag;
import com.chinamobile.mcloud.sdk.trans.UpdateNotifyEvent;
import com.chinamobile.mcloud.sdk.trans.download.DownloadEvent;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocFileActivity;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocMusicActivity;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocPictureActivity;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocVideoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Share-group version of the multiple-choice file list. The base class supplies the fields used
 * here without a declaration (mFilePathLayout, mPullRefreshLayout, mMultiStatusLayout, mTitleBar,
 * mHandler, mIndex, isUpDownRefresh) and the cache helpers. This class adds the group requests,
 * the upload window and the bottom menu actions on top of them.
 */
public class CloudSdkShareGroupFileListActivity extends CloudSdkCommFileMultipleChoiceActivity {


    /**
     * Handler message that drops the previous folder's cache and reloads the first page of the
     * current folder. It is sent right away when an upload finishes, or later from onCancel when
     * the upload finished while the list was not in show state 1.
     */
    private static final int CODE_TRANSFER_COUNT = 0x01;
    /**
     * Handler message that shows a single-button dialog; confirming it finishes the activity.
     */
    private static final int MSG_GROUP_DISBAND = 2;
    /**
     * Handler message whose only effect is to hide the progress indicator.
     */
    private static final int MSG_ERROR = 3;
    /**
     * Handled like MSG_GROUP_DISBAND, with a different message: a single-button dialog whose
     * confirm finishes the activity.
     */
    private static final int MSG_GROUP_NOT_IN = 4;// 你已经不在该共享群里了
    /**
     * Handler message for a folder that no longer exists. At the root it finishes the activity;
     * below the root it drops both cache entries and steps back one level.
     */
    private static final int MSG_CATALOG_NOT_EXISTS = 6;
    /**
     * Created in initFileListAdapter with the bottom menu, and returned from getFileListAdapter so
     * the base class works on the same instance.
     */
    CloudSdkShareGroupFileListAdapter mFileListAdapter;
    /**
     * Used both as the group id in every request and as the root catalog id. requestDiskList falls
     * back to it when it gets a null or empty catalog id.
     */
    String mGroupId;
    String mGroupName;
    /**
     * Member count from the latest successful queryMembers reply. It stays 0 until then, and
     * processPreviousCatalog puts the count in the title only when it is above 0.
     */
    int mGroupMembers;

    private CloudSdkSelectedTitleBar mSelectedTitleBar;
    private BottomMenu mBottomMenu;
    private View mAnchorBottomMenu;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private ShareGroupFileListReceiver mFileListReceiver;
    /**
     * Forwarded to the settings and upload screens. onUpdateGroupNickNameEvent replaces it when
     * the nickname changes elsewhere.
     */
    private String mOptNickName;
    /**
     * Set when an upload finishes while the adapter is not in show state 1. onCancel then sends
     * CODE_TRANSFER_COUNT once and clears the flag, so the list is not reloaded in the middle of a
     * selection.
     */
    private boolean isCancelRefreshNow;
    private CloudSdkBaseDialog mCreateFileDialog;
    /**
     * Created on first use by initUploadWindow and reused after that. dismiss() checks it for
     * null, but showCreateNewFolderDialog calls it directly and so needs the window to exist.
     */
    private CloudSdkUploadWindow mUploadWindow;
    private View mUploadWindowView;
    /**
     * Kept in a field so that the dialog's own right-button handler can dismiss it and clear the
     * reference before it asks for the permissions.
     */
    private CloudSdkBaseDialog mPermissionDialog;
    /**
     * Request code passed with the storage permission request in checkPermission.
     */
    private final int CODE_REQUEST_PERMISSION = 5;
    private String mHeadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate so that mGroupId and mGroupName are already
        // set while the base activity runs its setup, including overridden hooks such as initView,
        // which puts mGroupName in the title. When the intent is null, all four fields stay null.
        Intent intent = getIntent();
        if (intent != null) {
            mGroupId = intent.getStringExtra("groupId");
            mGroupName = intent.getStringExtra("groupName");
            mOptNickName = intent.getStringExtra("optNickName");
            mHeadUrl = intent.getStringExtra("headUrl");
        }

        super.onCreate(savedInstanceState);

        // Sets the path layout's root to the group itself, so at the top level
        // getCurrentCategoryId yields the group id and the breadcrumb shows the group name.
        mFilePathLayout.setRootCatalogId(mGroupId);
        mFilePathLayout.setRootCatalogName(mGroupName);
        // Marks the group's messages as read on the server. Both the success and the failure are
        // only logged.
        updateGroupLatestReadStatus();

        // Listens for the group-deleted broadcast, which closes this screen, and for the transfer
        // action, which the receiver only logs.
        mFileListReceiver = new ShareGroupFileListReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.chinamobile.mcloud.sdk.sharegroup.setting.DeleteShareGroup");
        filter.addAction(EventTag.TRANSFER_ACTION);
        registerReceiver(mFileListReceiver, filter);

        // First load of the root folder. Everything after it comes from pull-to-refresh,
        // load-more, navigation or the change events.
        requestDiskList(mFilePathLayout.getCurrentCategoryId());
    }


    @Override
    protected void onResume() {
        // The member count only appears in the root title, because deeper levels show the folder
        // name instead. So the count is fetched again on each resume, but only at the top level.
        super.onResume();

        if (mFilePathLayout.isTopLevel()) {
            requestGroupMembers(mGroupId);
        }
    }

    @Override
    protected void onDestroy() {
        // The unregister pairs with the registerReceiver in onCreate. Registering more than once
        // without it would throw here.
        super.onDestroy();
        unregisterReceiver(mFileListReceiver);
    }

    @Override
    protected void initFileListAdapter() {
        // mBottomMenu has to be set before this runs, because the adapter keeps the menu reference
        // it is given.
        mFileListAdapter = new CloudSdkShareGroupFileListAdapter(this, mBottomMenu);
    }

    @Override
    protected void initView() {
        // Runs before super.initView so that mBottomMenu and mAnchorBottomMenu are found before
        // any base setup that may build the adapter.
        initBottomMenuBar();
        super.initView();
        mMultiStatusLayout.setEmptyText(getString(R.string.no_content_share_group));
        mSelectedTitleBar = findViewById(R.id.selected_titleBar);
        mSelectedTitleBar.setUnSelectedText(getString(R.string.comm_sdk_all_unselected));
        initTranslucenceProgress();

        mTitleBar.setTitle(mGroupName);
        // The first right icon opens the upload chooser and records the click.
        mTitleBar.setRightFirstIconClickListener(v -> {
            initUploadWindow();
            CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.share.center.click.upload");
        });
        // The second right icon opens group settings and passes on the same four extras this
        // screen received. onPathChange shows this icon only at the top level.
        mTitleBar.setRightSecondIconClickListener(v -> {
            Intent intent = new Intent(CloudSdkShareGroupFileListActivity.this, CloudSdkShareGroupSettingActivity.class);
            intent.putExtra("groupId", mGroupId);
            intent.putExtra("groupName", mGroupName);
            intent.putExtra("optNickName", mOptNickName);
            intent.putExtra("headUrl", mHeadUrl);
            CloudSdkShareGroupFileListActivity.this.startActivity(intent);
        });
        // The left text of the selection bar leaves selection mode through the adapter. That in
        // turn reaches onCancel in the state listener.
        mSelectedTitleBar.setLeftTextClickListener(v -> {
            mFileListAdapter.cancel(true);
        });

        mSelectedTitleBar.setSelectAllClickListener(new CloudSdkSelectedTitleBar.OnSelectAllClickListener() {
            @Override
            public void onSelectAllClick(View v) {
                mFileListAdapter.selectAll();
            }

            @Override
            public void onUnSelectAllClick(View v) {
                mFileListAdapter.selectNothing();
            }
        });

        // The adapter's selection state decides what is visible. Entering selection shows the
        // bottom menu and the selection bar, and turns off pull-to-refresh and breadcrumb taps so
        // the list cannot change under the selection. Cancelling undoes all of that.
        mFileListAdapter.setOnStateChangeListener(new CloudSdkCommMultipleChoiceFileListAdapter.StateChangeListener() {
            @Override
            public void onSelectUncheckAllMode() {
                // Clearing every check hides only the bottom menu. The selection bar stays so the
                // user can select again or cancel.
                if (mBottomMenu != null) {
                    mBottomMenu.setVisibility(View.GONE);
                    mAnchorBottomMenu.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSelectMode() {
                if (mBottomMenu != null) {
                    mBottomMenu.setVisibility(View.VISIBLE);
                    mAnchorBottomMenu.setVisibility(View.VISIBLE);
                }

                if (mSelectedTitleBar != null) {
                    mSelectedTitleBar.setVisibility(View.VISIBLE);
                }

                mPullRefreshLayout.setPullDownEnable(false);
                mPullRefreshLayout.setPullUpEnable(false);
                mFilePathLayout.setLevelEnable(false);
            }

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
                // An upload that finished during selection was deferred by onUpdateNotifyEvent,
                // and it is applied now that the list can change.
                if (isCancelRefreshNow) {
                    mHandler.obtainMessage(CODE_TRANSFER_COUNT).sendToTarget();
                    isCancelRefreshNow = false;
                }
            }

            @Override
            public void onSelect(int selectedItem, int selectedCount) {
                if (mSelectedTitleBar != null) {
                    mSelectedTitleBar.setTitleHaveBeenSelected(selectedCount);
                    mSelectedTitleBar.refreshShowText(selectedCount, mFileListAdapter.getTotal());
                }
            }

            @Override
            public void onUnSelect(int unSelectedItem, int selectedCount) {
                if (mSelectedTitleBar != null) {
                    mSelectedTitleBar.setTitleHaveBeenSelected(selectedCount);
                    mSelectedTitleBar.refreshShowText(selectedCount, mFileListAdapter.getTotal());
                }
            }

            @Override
            public void onDone(ArrayList<Integer> selectedItemArr) {

            }

            @Override
            public void onDelete(ArrayList<Integer> selectedItemArr) {

            }
        });
    }

    /**
     * Handles every tap in the upload window by view id. The blank area and the cancel icon
     * dismiss it, the new-folder row opens the name dialog, and each upload row goes through
     * gotoNextPage. The tracking event is recorded after gotoNextPage even when the permission
     * check stopped it.
     */
    private NoDoubleClickListener mWindowClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            int i = v.getId();
            if (i == R.id.viewSpace) {
                mUploadWindow.dismiss();

            } else if (i == R.id.ll_upload_cloud) {
                gotoNextPage(CloudSdkImportUploadActivity.class);
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.share.center.click.upload.ways", "");
            } else if (i == R.id.ll_upload_picture) {
                gotoNextPage(CloudSdkUploadLocPictureActivity.class);
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.share.center.click.upload.ways", "");
            } else if (i == R.id.ll_upload_video) {
                gotoNextPage(CloudSdkUploadLocVideoActivity.class);
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.share.center.click.upload.ways", "");
            } else if (i == R.id.ll_upload_file) {
                gotoNextPage(CloudSdkUploadLocFileActivity.class);
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.share.center.click.upload.ways", "");
            } else if (i == R.id.ll_upload_music) {
                gotoNextPage(CloudSdkUploadLocMusicActivity.class);
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.share.center.click.upload.ways", "");
            } else if (i == R.id.ll_upload_newfile) {
                showCreateNewFolderDialog();
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.share.center.click.upload.ways", "");

            } else if (i == R.id.iv_cancle) {
                CloudSdkShareGroupFileListActivity.this.dismiss();

            }
        }
    };

    /**
     * Returns true only when both read and write storage permissions are granted. Otherwise it
     * shows a dialog that cannot be dismissed by back or by tapping outside; its right button asks
     * for both permissions with CODE_REQUEST_PERMISSION. It returns false, so the tap that led
     * here is dropped.
     */
    private boolean checkPermission() {
        boolean isRead = ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
        boolean isWrite = ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
        if (isRead && isWrite) {
            return true;
        }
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
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_REQUEST_PERMISSION);
                }).create();
        mPermissionDialog.show();
        return false;
    }

    /**
     * Inflates and wires the upload window once, then shows it from the bottom each time. The
     * window is dimmed to alpha 0.5 while it shows, and the dismiss listener sets alpha back to
     * 1.0. Any exception from showing is printed and swallowed.
     */
    private void initUploadWindow() {
        if (mUploadWindow == null) {
            mUploadWindowView = LayoutInflater.from(this).inflate(R.layout.layout_upload_share_group_windows, null);
            mUploadWindowView.findViewById(R.id.viewSpace).setOnClickListener(mWindowClickListener);
            mUploadWindowView.findViewById(R.id.ll_upload_cloud).setOnClickListener(mWindowClickListener);
            mUploadWindowView.findViewById(R.id.ll_upload_picture).setOnClickListener(mWindowClickListener);
            mUploadWindowView.findViewById(R.id.ll_upload_video).setOnClickListener(mWindowClickListener);
            mUploadWindowView.findViewById(R.id.ll_upload_file).setOnClickListener(mWindowClickListener);
            mUploadWindowView.findViewById(R.id.ll_upload_music).setOnClickListener(mWindowClickListener);
            mUploadWindowView.findViewById(R.id.ll_upload_newfile).setOnClickListener(mWindowClickListener);
            mUploadWindowView.findViewById(R.id.iv_cancle).setOnClickListener(mWindowClickListener);

            mUploadWindow = new CloudSdkUploadWindow(this, mUploadWindowView);
        }

        try {
            // The dismiss listener is set on every show, which replaces the previous one, so
            // exactly one listener restores the alpha.
            mUploadWindow.setOnDismissListener(() -> {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            });
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
            mUploadWindow.showAtLocation(mUploadWindowView, Gravity.BOTTOM, 0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens an upload or import screen aimed at the current folder, and only after the storage
     * permission check passes. The target is given twice: once as an UploadFileParam, and once as
     * separate INTENT_ extras with cloud type 1. The raw group extras are added too.
     */
    private void gotoNextPage(Class cls) {
        if (!checkPermission()) {
            return;
        }

        Intent intent = new Intent(CloudSdkShareGroupFileListActivity.this, cls);
        UploadFileParam param = new UploadFileParam();
        param.cloudType = Constant.TYPE_CLOUD_SHARE_GROUP;
        param.groupId = mGroupId;
        param.groupName = mGroupName;
        param.catalogId = mFilePathLayout.getCurrentCategoryId();
        param.catalogName = mFilePathLayout.getCurrentLevel().catalogName;
        // The full id path comes from the path layout's share-group helper, not from
        // getReqPathText. createCatalogExt uses the same helper.
        param.fullCatalogIdPath = mFilePathLayout.getShareGroupReqPathIdParam(mGroupId);
        // The cast needs getPathData to return an ArrayList. Otherwise it throws
        // ClassCastException before the screen opens.
        param.catalogPathList = (ArrayList<McsCatalogInfo>) mFilePathLayout.getPathData();

        intent.putExtra("INTENT_PARAM_CLASS", param);
        intent.putExtra("INTENT_CLOUD_TYPE", 1);
        intent.putExtra("INTENT_GROUP_ID", mGroupId);
        intent.putExtra("INTENT_CATALOG_ID", mFilePathLayout.getCurrentCategoryId());
        intent.putExtra("INTENT_CATALOG_NAME", mFilePathLayout.getCurrentLevel().catalogName);
        intent.putExtra("INTENT_FULL_ID_PATH", mFilePathLayout.getShareGroupReqPathIdParam(mGroupId));
        intent.putExtra("INTENT_CATALOG_PATH_LIST", (ArrayList<McsCatalogInfo>) mFilePathLayout.getPathData());

        intent.putExtra("groupId", mGroupId);
        intent.putExtra("groupName", mGroupName);
        intent.putExtra("optNickName", mOptNickName);
        startActivity(intent);
    }

    /**
     * Does nothing when the window was never created or is not showing. That makes it usable from
     * events that may arrive at any time.
     */
    final void dismiss() {
        if (mUploadWindow != null && mUploadWindow.isShowing()) {
            mUploadWindow.dismiss();
        }
    }

    /**
     * Closes the upload window and asks for a folder name of up to 40 characters, showing the
     * current folder's name (getFormatPathText) as context. An empty name shows a toast and keeps
     * nothing. A name that StringUtil.isErrorCodeStr flags is rejected with a toast. Any other
     * name is created under the current folder.
     */
    final void showCreateNewFolderDialog() {
        mUploadWindow.dismiss();
        CloudSdkFileInputDialog fileInputDialog = new CloudSdkFileInputDialog(this).setTitle("")
                .setMessage(getFormatPathText()).setMessageSingleLineMiddle()
                .setEditTextLimitLenght(true)
                .setEditTextLimitLenght(40)
                .setOnClickBottomListener(new CloudSdkFileInputDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick(String text) {
                        if (TextUtils.isEmpty(text)) {
                            Toast.makeText(getContext(), "请输入新文件夹的名称", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (StringUtil.isErrorCodeStr(text)) {
                            Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        createCatalogExt(mFilePathLayout.getCurrentCategoryId(), text);
                    }

                    @Override
                    public void onNegtiveClick() {

                    }
                });

        fileInputDialog.show();
    }

    /**
     * Drops the cached listing of the parent folder, so going back after a change in this folder
     * reloads the parent instead of showing old data.
     */
    private void clearPreviousPageCache() {
        removeCacheData(mFilePathLayout.getPreviousCatalogId());
    }

    @Override
    protected void handleMessage(Message msg) {
        // The base class handles its own messages first, MSG_REFRESH_EMPTY among them; this switch
        // only adds the share-group codes.
        super.handleMessage(msg);
        CloudSdkConfirmDialog dialog = null;
        switch (msg.what) {
            case CODE_TRANSFER_COUNT:
                clearPreviousPageCache();
                // Setting isUpDownRefresh before the call makes requestDiskList skip the
                // full-screen LOADING status for this one reload. Pull-up is turned back on in
                // case the last page had turned it off.
                isUpDownRefresh = true;
                mPullRefreshLayout.setPullUpEnable(true);
                requestDiskList(mFilePathLayout.getCurrentCategoryId(), true, null);
                break;
            case MSG_GROUP_DISBAND:
                dialog = new CloudSdkConfirmDialog(this).setTitle(getString(R.string.comm_sdk_tips))
                        .setMessage(getString(R.string.share_group_disband)).setSingle(true);
                dialog.setOnClickBottomListener(new CloudSdkConfirmDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        finish();
                    }

                    @Override
                    public void onNegtiveClick() {

                    }
                });
                dialog.show();
                break;
            case MSG_ERROR:
                hideProgress();
                break;
            case MSG_GROUP_NOT_IN:
                dialog = new CloudSdkConfirmDialog(this).setTitle(getString(R.string.comm_sdk_tips))
                        .setMessage(getString(R.string.share_group_not_exists)).setSingle(true);
                dialog.setOnClickBottomListener(new CloudSdkConfirmDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        finish();
                    }

                    @Override
                    public void onNegtiveClick() {

                    }
                });
                dialog.show();

                break;
            case MSG_CATALOG_NOT_EXISTS:
                dialog = new CloudSdkConfirmDialog(this).setTitle(getString(R.string.comm_sdk_tips))
                        .setMessage(getString(R.string.cloud_catalog_not_exists)).setSingle(true);
                dialog.setOnClickBottomListener(new CloudSdkConfirmDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        // At the root there is nothing to step back to, so the screen closes.
                        // Otherwise both the missing folder's cache and its parent's cache are
                        // dropped before stepping back, so the parent is fetched again.
                        if (mFilePathLayout.isTopLevel()) {
                            finish();
                        } else {
                            removeCacheData(mFilePathLayout.getCurrentCategoryId());
                            removeCacheData(mFilePathLayout.getPreviousCatalogId());
                            processPreviousCatalog();
                        }
                    }

                    @Override
                    public void onNegtiveClick() {

                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Connects the bottom menu actions to the current selection. Download and delete stay on this
     * screen. Move opens the move screen with path-qualified ids and waits for its result. Rename
     * acts only when exactly one item is selected.
     */
    private void initBottomMenuBar() {
        mBottomMenu = findViewById(R.id.bottom_menu);
        mAnchorBottomMenu = findViewById(R.id.anchor_bottom_menu);
        mBottomMenu.setOnClickListener((BottomMenu.OnClickListener) item -> {
            switch (item.type) {
                case DOWNLOAD:
                    doDownload();
                    break;
                case DELETE:
                    showDeleteDialog();
                    break;
                case MOVE:
                    // The move screen gets the current folder, the selected folder and file ids as
                    // path-qualified share-group ids, and a count of files plus folders. For
                    // example, 2 folders and 3 files give moveFileCount 5. The result is handled
                    // in onActivityResult.
                    Intent intent = new Intent(this.getApplication(), CloudSdkSGMoveFileActivity.class);
                    intent.putExtra("currentCatalogId", mFilePathLayout.getCurrentCategoryId());
                    intent.putExtra("catalogIds", mFileListAdapter.getShareGroupCatalogSelectIds(mFilePathLayout, mGroupId));
                    intent.putExtra("contentIds", mFileListAdapter.getShareGroupContentSelectIds(mFilePathLayout, mGroupId));
                    intent.putExtra("moveFileCount", mFileListAdapter.getContentSelectIds().size() +
                            mFileListAdapter.getCatalogSelectIds().size());
                    intent.putExtra("groupId", mGroupId);
                    startActivityForResult(intent, 1001);
                    break;
                case RENAME:
                    if (mFileListAdapter == null) {
                        return;
                    }
                    // With 0 or more than 1 item selected, rename does nothing.
                    if (mFileListAdapter.getSelectCount() == 1) {
                        prepareReName();
                    } else {
                        return;
                    }
                    break;
            }
        });
    }

    /**
     * Asks for confirmation before deleting. The ids are read from the adapter only when the user
     * confirms. After the server call succeeds, the items are removed from the adapter, selection
     * ends, and the folder reloads without the LOADING overlay.
     */
    void showDeleteDialog() {
        CloudSdkConfirmDialog dialog = new CloudSdkConfirmDialog(this).setTitle(getString(R.string.comm_sdk_tips))
                .setMessage(getString(R.string.confirm_delete_group_files_in_folder));
        dialog.setOnClickBottomListener(new CloudSdkConfirmDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                List<String> catalogIds = mFileListAdapter.getShareGroupCatalogSelectIds(mFilePathLayout, mGroupId);
                List<String> contentIds = mFileListAdapter.getShareGroupContentSelectIds(mFilePathLayout, mGroupId);
                deleteCatatlogContent(contentIds, catalogIds, new OnSuccessListener() {
                    @Override
                    public void onSuccess() {
                        if (mFileListAdapter != null) {
                            mFileListAdapter.delete(true);
                        }
                        isUpDownRefresh = true;
                        requestDiskList(mFilePathLayout.getCurrentCategoryId());
                    }
                });
            }

            @Override
            public void onNegtiveClick() {

            }
        });

        dialog.show();
    }

    @Override
    protected void onItemFileClick(View rootView, int index, McsContentInfo fileNode) {
        super.onItemFileClick(rootView, index, fileNode);
    }

    @Override
    protected void onItemCatalogClick(View rootView, int index, McsCatalogInfo file) {
        super.onItemCatalogClick(rootView, index, file);
    }


    @Override
    protected void onPathChange() {
        super.onPathChange();
        // The settings icon is shown only at the top level, because deeper levels are ordinary
        // folders and have no group settings.
        mTitleBar.setRightSecondLayoutVisibility(mFilePathLayout.isTopLevel() ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the current level's catalog name. When there is no current level, or its name is
     * empty, it returns the group name instead. The create-folder dialog shows this text.
     */
    public String getFormatPathText() {
        String text = "";
        McsCatalogInfo sgCatalogInfo = mFilePathLayout.getCurrentLevel();
        if (sgCatalogInfo != null && !TextUtils.isEmpty(sgCatalogInfo.catalogName)) {
            text += sgCatalogInfo.catalogName;
        } else {
            return text + mGroupName;
        }
        return text;
    }

    /**
     * Builds a slash-separated id path: the group id, then each catalogID in the path layout, then
     * selfCatalogId when it is not null. For example, group "g", path [a, b] and self "c" give
     * "g/a/b/c". When the path data is null, only the group id is returned and selfCatalogId is
     * not appended either.
     */
    public String getReqPathText(String selfCatalogId) {
        StringBuilder path = new StringBuilder();
        path.append(mGroupId);

        List<McsCatalogInfo> sgPathList = mFilePathLayout.getPathData();
        if (sgPathList == null) {
            return path.toString();
        }
        for (McsCatalogInfo info : sgPathList) {
            path.append("/");
            path.append(info.catalogID);
        }

        if (selfCatalogId != null) {
            path.append("/");
            path.append(selfCatalogId);
        }

        return path.toString();
    }

    /**
     * Creates a folder under parentCatalogID. The request carries the share-group id path from the
     * path layout. On success it drops the parent's cache and then, on the UI thread, adds the new
     * folder as a level, enters it, loads it with a refresh, closes the upload window and shows a
     * success toast.
     */
    void createCatalogExt(String parentCatalogID, String catalogName) {
        McsCreateGroupCatalogReq mcsReq = new McsCreateGroupCatalogReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsAccountInfo accountInfo = new McsAccountInfo();
        accountInfo.accountName = userInfo.getAccount();
        accountInfo.accountType = "1";
        mcsReq.accountInfo = accountInfo;
        mcsReq.groupID = mGroupId;
        mcsReq.catalogName = catalogName;
        mcsReq.parentCatalogID = parentCatalogID;
        mcsReq.path = mFilePathLayout.getShareGroupReqPathIdParam(mGroupId);
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/createGroupCatalog";
        String request = JsonUtil.object2JsonString(mcsReq);

        CloudSdkBaseNetWork.getInstance().requestJson("", url, request, headers, new CloudSdkCallback<McsCreateGroupCatalogRsp>(false) {
            @Override
            public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response baseResp) {
                // Known error codes either raise the disbanded or not-a-member dialog through
                // mHandler, or reopen the name dialog on the UI thread and also show the error
                // toast. Any other code shows only the error toast.
                if (errorCode.equals("")) {
                    mHandler.sendEmptyMessage(MSG_GROUP_DISBAND);
                } else if (errorCode.equals("")) {
                    mHandler.sendEmptyMessage(MSG_GROUP_NOT_IN);
                } else if (errorCode.equals("")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showCreateNewFolderDialog();
                        }
                    });
                    showErrorToast(errorCode);
                } else {
                    showErrorToast(errorCode);
                }
            }

            @Override
            public void onSuccess(McsCreateGroupCatalogRsp mcsCreateGroupCatalogRsp, String msg, Response baseResp) {
                // The parent's cache is dropped before the navigation is posted, so going back
                // from the new folder fetches the parent again and shows the new entry.
                removeCacheData(mFilePathLayout.getCurrentCategoryId());
                runOnUiThread(() -> {
                    McsSGCatalogInfo catalogInfo = new McsSGCatalogInfo();
                    catalogInfo.catalogName = mcsCreateGroupCatalogRsp.catalogName;
                    catalogInfo.catalogID = mcsCreateGroupCatalogRsp.catalogID;
                    mFilePathLayout.addLevel(catalogInfo);
                    mTitleBar.setTitle(catalogInfo.catalogName);
                    // The new folder is loaded as a refresh from item 1. The empty listener only
                    // satisfies the three-argument overload.
                    requestDiskList(catalogInfo.catalogID, true, () -> {
                    });
                    dismiss();
                    showToast(getString(R.string.create_success));

                });
            }

            @Override
            public String getDefaultMsg() {
                return "";
            }
        });
    }

    @Override
    public CloudSdkFileInfoModel getAdapterItem(int position) {
        // The adapter's items are CloudSdkFileInfoModel objects, because requestDiskList wraps
        // every folder and file in one.
        return (CloudSdkFileInfoModel) mFileListAdapter.getItem(position);
    }

    @Override
    protected CloudSdkCommMultipleChoiceFileListAdapter getFileListAdapter() {
        return mFileListAdapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cloud_share_group_file_list;
    }

    /**
     * With no active network it shows a toast and stops. On a mobile network, and while
     * CloudSdkDialogUtil says the download tip is still enabled, a dialog asks first: its confirm
     * starts the download and its other button does nothing. In every other case the download
     * starts at once.
     */
    private void doDownload() {
        if (!NetworkUtil.isActiveNetworkAvaliable(getContext())) {
            Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
            return;
        }
        if (NetworkUtil.isMobileNetType(this) && CloudSdkDialogUtil.isShowDownloadTips()) {
            CloudSdkDialogUtil.createDownloadDialog(this,
                    "您当前正在使用移动网络，是否继续下载？",
                    "", "", null, "",
                    v -> startDownload(), v -> {
                    }).show();
        } else {
            startDownload();
        }
    }

    /**
     * Passes the selected files to the download module for this group, shows the download path in
     * a toast, and leaves selection mode. Selected folders are left out by
     * getSelectMcsContentList.
     */
    private void startDownload() {
        /*
        选中的集合
         */
        ArrayList<CloudSdkFileInfoModel> selectFiles = mFileListAdapter.getSelectItem();
        List<String> fileIdLists = mFileListAdapter.getCatalogSelectIds();
        List<String> dirIdLists = mFileListAdapter.getContentSelectIds();

        //传参给下载模块
        DownloadEvent.getInstance().startGroupListDownload(getSelectMcsContentList(selectFiles), mGroupId);
        Toast.makeText(this, "已添加至下载列表,下载路径为" + Constant.MCS_DOWNLOAD_PATH, Toast.LENGTH_SHORT).show();
        mFileListAdapter.cancel(true);
    }

    /**
     * Keeps only the models that carry content info. Folder models built by requestDiskList hold
     * only catalog info, so they are skipped. For example, 2 selected folders and 3 selected files
     * give a list of 3.
     */
    private List<McsContentInfo> getSelectMcsContentList(
            ArrayList<CloudSdkFileInfoModel> selectFiles) {
        List<McsContentInfo> selectlist = new ArrayList<>();
        for (CloudSdkFileInfoModel model : selectFiles) {
            McsContentInfo contentInfo = model.getContentInfo();
            if (contentInfo != null) {
                selectlist.add(contentInfo);
            }
        }
        return selectlist;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code. Any screen returning RESULT_MOVE
        // reloads the current folder and ends the selection.
        if (resultCode == CloudSdkSGMoveFileActivity.RESULT_MOVE) {
            requestDiskList(mFilePathLayout.getCurrentCategoryId());
            mFileListAdapter.cancel(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImportUploadEvent(ImportUploadEvent event) {
        clearPreviousPageCache();
        requestDiskList(mFilePathLayout.getCurrentCategoryId());
    }

    @Override
    protected void didSelectDocumentWithFileNode(McsContentInfo contentInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("INTENT_CONTENT_CLASS", contentInfo);
        map.put("INTENT_CLOUD_TYPE", 1);
        map.put("INTENT_GROUP_ID", mGroupId);
        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkDocumentPreviewActivity", map);
    }

    @Override
    protected void didSelectImageWithFileNode(McsContentInfo fileNode) {
        ImageContentList imageContent = getFileListAdapter().getImageContentList(fileNode.contentID);
        McsTypeChangeInfo mcsTypeChangeInfo = new McsTypeChangeInfo();
        mcsTypeChangeInfo.contentItems = imageContent.imageList;
        ZoomActivityData.position = imageContent.selectedImageIndex;
        ZoomActivityData.info = mcsTypeChangeInfo;
        ZoomActivityData.showBottom = true;
        ZoomActivityData.zoomType = 2;
        ZoomActivityData.groupID = mGroupId;
        ZoomActivityData.bean = null;
        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkZoomActivity");
    }

    @Override
    protected void didSelectFileWithFileNode(final int position, McsContentInfo fileNode) {
        // A null node is ignored. Documents, APKs and shared PPT and Excel files open the document
        // preview. Every other content type falls through to the base class handling.
        if (fileNode == null) {
            return;
        }
        if (fileNode.contentType == Constant.TYPE_CONTENT_DOCUMENT || fileNode.contentType == Constant.TYPE_CONTENT_APK ||
                fileNode.contentType == Constant.TYPE_CONTENT_SHARED_PPT || fileNode.contentType == Constant.TYPE_CONTENT_SHARED_EXCEL) {
            Map<String, Object> map = new HashMap<>();
            map.put("INTENT_CONTENT_CLASS", fileNode);
            map.put("INTENT_CLOUD_TYPE", 1);
            map.put("INTENT_GROUP_ID", mGroupId);
            ActivityUtil.startActivity("/community/cloudSdk/CloudSdkDocumentPreviewActivity", map);
            return;
        }
        super.didSelectFileWithFileNode(position, fileNode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the rename dialog for the first selected item; the bottom menu calls it only when
     * exactly one item is selected. A file is given through getNoSuffixName with its
     * contentSuffix, and a folder is given its full catalogName. The casts rely on requestDiskList
     * having wrapped McsSGContentInfo and McsSGCatalogInfo objects.
     */
    public void prepareReName() {
        ArrayList<CloudSdkFileInfoModel> models = mFileListAdapter.getSelectItem();
        if (models.size() == 0) {
            return;
        }
        CloudSdkFileInfoModel model = models.get(0);
        McsSGContentInfo file = (McsSGContentInfo) model.getContentInfo();
        McsSGCatalogInfo catalog = (McsSGCatalogInfo) model.getCatalogInfo();

        if (file != null) {
            showInputDialog(CloudSdkFileModuleUtil.getNoSuffixName(file.contentName, file.contentSuffix), newName -> processFileRename(file, newName));
        } else if (model.getCatalogInfo() != null) {
            showInputDialog(catalog.catalogName, newName -> processCatalogRename(catalog, newName));
        }
        return;

    }

    /**
     * Only the object returned by SystemUtil.deepClone gets the new name, which getSuffixName
     * builds from the new name and the original contentSuffix. The listed mcsContentInfo is not
     * assigned to. On success, selection ends and the folder reloads without the LOADING overlay.
     */
    public void processFileRename(McsSGContentInfo mcsContentInfo, String newName) {
        McsSGContentInfo reqContentInfo = SystemUtil.deepClone(mcsContentInfo);
        reqContentInfo.contentName = CloudSdkFileModuleUtil.getSuffixName(newName, mcsContentInfo.contentSuffix);

        updateContentInfo(reqContentInfo, new OnSuccessListener() {
            @Override
            public void onSuccess() {
                if (mFileListAdapter != null) {
                    mFileListAdapter.cancel(true);

                    isUpDownRefresh = true;
                    requestDiskList(mFilePathLayout.getCurrentCategoryId());
                }
            }
        });
    }

    /**
     * Renames a folder the same way as processFileRename, without any suffix handling, and shows a
     * success toast after the reload starts.
     */
    public void processCatalogRename(McsSGCatalogInfo catalogInfo, String newName) {
        McsSGCatalogInfo reqCatalogInfo = SystemUtil.deepClone(catalogInfo);
        reqCatalogInfo.catalogName = newName;
        updateCatalogInfo(reqCatalogInfo, new OnSuccessListener() {
            @Override
            public void onSuccess() {
                if (mFileListAdapter != null) {
                    mFileListAdapter.cancel(true);

                    isUpDownRefresh = true;
                    requestDiskList(mFilePathLayout.getCurrentCategoryId());
                    showToast(getString(R.string.change_success));
                }
            }
        });
    }

    /**
     * Sends a file rename with getReqPathText(contentID), so the content id is the last segment of
     * the path. A progress indicator is shown first. Both callbacks hide it: on success after the
     * listener is posted to the UI thread and a toast is shown, on failure after either the
     * not-a-member dialog or the error toast.
     */
    public void updateContentInfo(McsSGContentInfo contentInfo, OnSuccessListener successListener) {
        showProgress();

        McsModifyGroupContentReq mReq = new McsModifyGroupContentReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsAccountInfo accountInfo = new McsAccountInfo();
        accountInfo.accountName = userInfo.getAccount();
        accountInfo.accountType = "1";
        mReq.accountInfo = accountInfo;
        mReq.groupID = mGroupId;
        mReq.path = getReqPathText(contentInfo.contentID);
        mReq.contentID = contentInfo.contentID;
        mReq.contentName = contentInfo.contentName;

        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/modifyGroupContent";
        String request = JsonUtil.object2JsonString(mReq);

        CloudSdkBaseNetWork.getInstance().requestJson("", url, request, headers, new CloudSdkCallback<McsModifyGroupContentRsp>(false) {
            @Override
            public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response baseResp) {
                if (errorCode.equals("")) {
                    mHandler.sendEmptyMessage(MSG_GROUP_NOT_IN);
                } else {
                    showErrorToast(errorCode);
                }
                hideProgress();
            }

            @Override
            public void onSuccess(McsModifyGroupContentRsp mcsModifyGroupContentRsp, String msg, Response baseResp) {
                runOnUiThread(new java.lang.Runnable() {
                    @Override
                    public void run() {
                        successListener.onSuccess();
                    }
                });
                showToast("");
                hideProgress();
            }

            @Override
            public String getDefaultMsg() {
                return "";
            }
        });
    }

    /**
     * Sends a folder rename with modifyCatalogID and modifyCatalogName, and with the folder's id
     * as the last segment of the path. Progress handling and error routing match
     * updateContentInfo, but no toast is shown here on success.
     */
    public void updateCatalogInfo(McsSGCatalogInfo catalogInfo, OnSuccessListener successListener) {
        showProgress();

        McsModifyGroupCatalogReq mReq = new McsModifyGroupCatalogReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsAccountInfo accountInfo = new McsAccountInfo();
        accountInfo.accountName = userInfo.getAccount();
        accountInfo.accountType = "1";
        mReq.accountInfo = accountInfo;
        mReq.groupID = mGroupId;
        mReq.path = getReqPathText(catalogInfo.catalogID);
        mReq.modifyCatalogID = catalogInfo.catalogID;
        mReq.modifyCatalogName = catalogInfo.catalogName;

        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/modifyGroupCatalog";
        String request = JsonUtil.object2JsonString(mReq);

        CloudSdkBaseNetWork.getInstance().requestJson("", url, request, headers, new CloudSdkCallback<McsModifyGroupContentRsp>(false) {
            @Override
            public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response baseResp) {
                if (errorCode.equals("")) {
                    mHandler.sendEmptyMessage(MSG_GROUP_NOT_IN);
                } else {
                    showErrorToast(errorCode);
                }
                hideProgress();
            }

            @Override
            public void onSuccess(McsModifyGroupContentRsp mcsModifyGroupContentRsp, String msg, Response baseResp) {
                runOnUiThread(() -> successListener.onSuccess());
                hideProgress();
            }

            @Override
            public String getDefaultMsg() {
                return "";
            }
        });
    }

    @Override
    protected void requestDiskList(final String catalogID, boolean refresh, OnSuccessListener successListener) {
        // The full-screen LOADING status appears only for a refresh that is not marked as a pull
        // or internal reload. isUpDownRefresh is cleared on every call, so setting it suppresses
        // the overlay for exactly one request.
        if (refresh && !isUpDownRefresh) {
            mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.LOADING);
        }
        isUpDownRefresh = false;
        McsQueryGroupContentListReq mReq = new McsQueryGroupContentListReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        // A null or empty catalog id means the group root, so the request and the later stale
        // check both use mGroupId.
        final String finalCatalogID = catalogID == null || catalogID.equals("") ? mGroupId : catalogID;
        mReq.catalogID = finalCatalogID;
        McsAccountInfo accountInfo = new McsAccountInfo();
        accountInfo.accountName = userInfo.getAccount();
        accountInfo.accountType = "1";
        mReq.accountInfo = accountInfo;
        mReq.groupID = mGroupId;
        mReq.sortDirection = 1;
        mReq.contentSortType = 0;
        mReq.catalogType = -1;
        mReq.path = getReqPathText(finalCatalogID);
        // A refresh asks for items 1 to 20 and turns load-more back on. Load-more continues after
        // the items already shown and up to the next multiple of 20. For example, with 20 items
        // and mIndex 1 it asks for 21 to 40; with 15 items it asks for 16 to 40.
        if (refresh) {
            mReq.startNumber = 1;
            mReq.endNumber = 20;
            mPullRefreshLayout.setPullUpEnable(true);
        } else {
            mReq.startNumber = getFileListAdapter().getItemCount() + 1;
            mReq.endNumber = (mIndex + 1) * 20;
        }

            String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/queryGroupContentList";
            String request = JsonUtil.object2JsonString(mReq);
            Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());

            CloudSdkBaseNetWork.getInstance().requestJson("", url, request, headers, new CloudSdkCallback<McsQueryGroupContentListRsp>(false) {
                @Override
                public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response baseResp) {
                    hideProgress();
                    // Known error codes show a toast or raise the disbanded, not-a-member or
                    // folder-missing dialog; any other code shows the error toast. In every error
                    // case the empty-state check and the stop of the pull animation still run
                    // afterwards.
                    if (errorCode.equals("")) {
                        showToast("该用户不是这个用户群组的成员或群主");
                    } else if (errorCode.equals("")) {
                        showToast("需要查询的目录不属于这个用户群组");
                    } else if (errorCode.equals("")) {
                        mHandler.sendEmptyMessage(MSG_GROUP_DISBAND);
                    } else if (errorCode.equals("")) {
                        mHandler.sendEmptyMessage(MSG_GROUP_NOT_IN);
                    } else if (errorCode.equals("")) {
                        mHandler.sendEmptyMessage(MSG_CATALOG_NOT_EXISTS);
                    } else {
                        showErrorToast(errorCode);
                    }
                    mHandler.sendEmptyMessage(MSG_REFRESH_EMPTY);
                    mPullRefreshLayout.stopRefresh(300);
                }

                @Override
                public void onSuccess(McsQueryGroupContentListRsp responseData, String msg, Response baseResp) {
                    if (!mFilePathLayout.getCurrentCategoryId().equals(finalCatalogID)) {//解决由于请求前后catelogid不一致，线程异步导致数据错乱
                        return;
                    }
                    final List<CloudSdkFileInfoModel> list = new ArrayList<>();
                    Logger.i("MainTest", "获取云盘列表成功");
                    // Folders are added before files, so folders always come first in the list. A
                    // missing result or missing lists simply give fewer entries.
                    if (responseData.getGroupContentResult != null) {
                        if (responseData.getGroupContentResult.catalogList != null) {
                            for (McsSGCatalogInfo file : responseData.getGroupContentResult.catalogList) {
                                CloudSdkFileInfoModel model = new CloudSdkFileInfoModel();
                                model.setCatalogInfo(file);
                                list.add(model);
                            }
                        }

                        if (responseData.getGroupContentResult.contentList != null) {
                            for (McsSGContentInfo file : responseData.getGroupContentResult.contentList) {
                                CloudSdkFileInfoModel model = new CloudSdkFileInfoModel();
                                model.setContentInfo(file);
                                list.add(model);
                            }
                        }
                    }

                    // A back or path tap may come before this runs, so the catalog is checked again here.
                    runOnUiThread(() -> {
                        if (!mFilePathLayout.getCurrentCategoryId().equals(finalCatalogID)) return;
                        if (refresh) {
                            // A refresh replaces the data and sets the page counter to 1.
                            // Load-more appends and increments it. The result is cached under the
                            // folder id together with that counter.
                            mIndex = 1;
                            getFileListAdapter().setData(list);
                        } else {
                            getFileListAdapter().addData(list);
                            mIndex++;
                        }

                        mFileListAdapter.notifyDataSetChanged();
                        putCacheData(finalCatalogID, mIndex, list);
                    });

                    // An empty reply turns load-more off. A short but non-empty page leaves it on,
                    // so only the next request that comes back empty turns it off.
                    if (responseData.getGroupContentResult == null || list.size() == 0) {
                        mPullRefreshLayout.setPullUpEnable(false);
                    }
                    // Posted after the list update, so the listener runs after the new data has
                    // been handed to the adapter.
                    if (successListener != null) {
                        runOnUiThread(() -> successListener.onSuccess());
                    }
                    // Sent from the main thread after the list, unless a back or path tap came first.
                    runOnUiThread(() -> {
                        if (mFilePathLayout.getCurrentCategoryId().equals(finalCatalogID)) mHandler.sendEmptyMessage(MSG_REFRESH_EMPTY);
                    });
                    // Stops the pull-to-refresh animation with a 300 ms delay, both here and on
                    // error.
                    mPullRefreshLayout.stopRefresh(300);

                }

                @Override
                public String getDefaultMsg() {
                    return "";
                }
            });
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onUpdateGroupNickNameEvent(UpdateGroupNickNameEvent event) {
            mOptNickName = event.groupNickName;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onUpdateShareGroupEvent(UpdateShareGroupEvent event) {
            mGroupName = event.groupName;
            mHeadUrl = event.headUrl;
        }

        /**
         * Only the share-group delete action closes the screen. The transfer action it is also
         * registered for is just logged.
         */
        class ShareGroupFileListReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Logger.d("", "onReceive action=" + action);
                if ("com.chinamobile.mcloud.sdk.sharegroup.setting.DeleteShareGroup".equals(action)) {
                    finish();
                }
            }
        }

        /**
         * Fetches one page of up to 500 members and puts the group name and member count in the
         * title on the UI thread. The count is the size of the returned list, so it never exceeds
         * 500. A failure is only logged and leaves the title as it is.
         */
        public void requestGroupMembers(String groupId) {
            McsQueryGroupMembersReq param = new McsQueryGroupMembersReq();
            UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
            McsAccountInfo accountInfo = new McsAccountInfo();
            accountInfo.accountName = userInfo.getAccount();
            accountInfo.accountType = "1";
            param.accountInfo = accountInfo;
            param.groupID = groupId;

            McsPageParameter pageParameter = new McsPageParameter();
            pageParameter.isReturnTotal = "1";
            pageParameter.pageSize = 500;
            pageParameter.pageNum = 1;
            param.pageParameter = pageParameter;

            Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
            String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/queryMembers";
            String request = JsonUtil.object2JsonString(param);

            CloudSdkBaseNetWork.getInstance().requestJson("", url, request, headers, new CloudSdkCallback<McsQueryGroupMembersRsp>(false) {

                @Override
                public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response baseResp) {
                    Logger.e(CloudSdkShareGroupFileListActivity.this.getClass().getSimpleName(), errorMsg);
                }

                @Override
                public void onSuccess(McsQueryGroupMembersRsp responseData, String msg, Response baseResp) {
                    final List memberList = responseData.memberList;
                    if (memberList != null) {
                        runOnUiThread(() -> {
                            mGroupMembers = memberList.size();
                            mTitleBar.setTitle(String.format(getString(R.string.cloud_preview_file_name), mGroupName, mGroupMembers + ""));
                        });
                    }
                }
            });
        }

        @Override
        protected boolean processPreviousCatalog() {
            // After the base class steps back, the group name and member count go back into the
            // title once the top level is reached, but only if a member query has already
            // succeeded. The base class's return value is passed through unchanged.
            boolean isTopLevel = super.processPreviousCatalog();

            if (mGroupMembers > 0 && mFilePathLayout.isTopLevel()) {
                mTitleBar.setTitle(String.format(getString(R.string.cloud_preview_file_name), mGroupName, mGroupMembers + ""));
            }
            return isTopLevel;
        }

        public void updateGroupLatestReadStatus() {
            // Here the account goes into operateAccount rather than accountInfo. The reply is
            // parsed with the modify-content response type and is only logged.
            McsUpdateGroupLatestReadStatusReq param = new McsUpdateGroupLatestReadStatusReq();
            UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
            McsAccountInfo accountInfo = new McsAccountInfo();
            accountInfo.accountName = userInfo.getAccount();
            accountInfo.accountType = "1";
            param.operateAccount = accountInfo;
            param.groupID = mGroupId;

            Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
            String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/updateGroupLatestReadStatus";
            String request = JsonUtil.object2JsonString(param);

            CloudSdkBaseNetWork.getInstance().requestJson("", url, request, headers, new CloudSdkCallback<McsModifyGroupContentRsp>(false) {

                @Override
                public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response baseResp) {
                    Logger.e(CloudSdkShareGroupFileListActivity.this.getClass().getSimpleName(), errorMsg);
                }

                @Override
                public void onSuccess(McsModifyGroupContentRsp responseData, String msg, Response baseResp) {
                    Logger.d(CloudSdkShareGroupFileListActivity.this.getClass().getSimpleName(), "共享群消息已读");
                }
            });
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onUpdateNotifyEvent(UpdateNotifyEvent event) {
            // An upload-finish event (type 0) reloads at once when the adapter's show state is 1.
            // Otherwise it sets isCancelRefreshNow, and onCancel applies the reload when selection
            // ends. Type 1 events cause no action.
            int type = event.msgType;
            String tag = event.eventTag;
            // 上传完成
            if (type == 0) {
                if (EventTag.ON_UPLOAD_FINISH.equals(tag)) {
                    if (mFileListAdapter.getShowState() == 1) {
                        mHandler.obtainMessage(CODE_TRANSFER_COUNT).sendToTarget();
                    } else {
                        isCancelRefreshNow = true;
                    }
                }
            } else if (type == 1) {
                // 下载完成
                if (EventTag.TRANSFER_ACTION.equals(tag)) {

                } else if (EventTag.ON_DOWNLOAD_FINISH.equals(tag)) {

                }
            }
        }

        /**
         * Starts this screen with the four extras onCreate reads. The groupNum argument is stored
         * under the "groupName" key.
         */
        public static void startActivity(Context context, String groupId, String groupNum, String optNickName, String headUrl) {
            Intent intent = new Intent(context, CloudSdkShareGroupFileListActivity.class);
            intent.putExtra("groupId", groupId);
            intent.putExtra("groupName", groupNum);
            intent.putExtra("optNickName", optNickName);
            intent.putExtra("headUrl", headUrl);
            context.startActivity(intent);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onShareGroupFinishEvent(ShareGroupFinishEvent event) {
            finish();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onCloseUploadWindEvent(CloseUploadWindowEvent event) {
            dismiss();
        }

        /**
         * Deletes the given files and folders of this group in a single request, with a gray
         * progress indicator. On success it drops the current folder's cache, posts the listener
         * to the UI thread, shows a toast and hides the progress. On failure it shows the
         * not-a-member dialog or the error toast and hides the progress. When the error has no
         * message, getDefaultMsg supplies the delete-failed text.
         */
        public void deleteCatatlogContent(List<String>
                                                  deleteContentIDList, List<String> deleteCatalogIDList, OnSuccessListener
                                                  successListener) {
            McsDeleteGroupCatalogContentReq mReq = new
                    McsDeleteGroupCatalogContentReq();
            UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
            McsAccountInfo accountInfo = new McsAccountInfo();
            accountInfo.accountName = userInfo.getAccount();
            accountInfo.accountType = "1";
            mReq.accountInfo = accountInfo;
            mReq.groupID = mGroupId;
            mReq.deleteCatalogIDList = deleteCatalogIDList;
            mReq.deleteContentIDList = deleteContentIDList;

            showGrayProgress();
            Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
            String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/deleteGroupCatalogContent";
            String request = JsonUtil.object2JsonString(mReq);

            CloudSdkBaseNetWork.getInstance().requestJson("", url, request, headers, new CloudSdkCallback<McsDeleteGroupCatalogContentRsp>(false) {

                @Override
                public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response baseResp) {
                    if (errorCode.equals("")) {
                        mHandler.sendEmptyMessage(MSG_GROUP_NOT_IN);
                    } else {
                        showErrorToast(errorCode);
                    }
                    hideProgress();
                }

                @Override
                public void onSuccess(McsDeleteGroupCatalogContentRsp
                                              responseData, String msg, Response baseResp) {
                    removeCacheData(mFilePathLayout.getCurrentCategoryId());
                    runOnUiThread(new java.lang.Runnable() {
                        @Override
                        public void run() {
                            successListener.onSuccess();
                        }
                    });

                    showToast(getString(R.string.delete_success));
                    hideProgress();
                }

                @Override
                public String getDefaultMsg() {
                    return getString(R.string.delete_failed);
                }
            });
        }

        /**
         * Shows an input dialog filled with originContent and limited to 40 characters. The
         * confirm button passes the entered text straight to the listener, and cancel does
         * nothing.
         */
        public void showInputDialog(String originContent, OnSuccessValueListener
                onSuccessListener) {
            String title = "";
            CloudSdkFileInputDialog mInputDialog = new CloudSdkFileInputDialog(this)
                    .setTitle(title).setEditText(originContent)
                    .setEditTextLimitLenght(true)
                    .setEditTextLimitLenght(40)
                    .setOnClickBottomListener(new CloudSdkFileInputDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick(String s) {
                            onSuccessListener.onSuccess(s);
                        }

                        @Override
                        public void onNegtiveClick() {

                        }
                    });
            mInputDialog.show();
        }

    }
