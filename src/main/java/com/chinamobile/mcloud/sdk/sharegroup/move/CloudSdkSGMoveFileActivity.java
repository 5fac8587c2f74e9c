/*
 * Lets the user pick a destination folder inside one share group and move the given folders and
 * files there. onCreate reads the source folder, the id lists, the group id and the item count
 * from the Intent, then roots the path bar at the group and loads its first page. Browsing goes
 * through requestDiskList, which pages the group's folder list 20 rows at a time and builds the
 * request path from mFilePathLayout. The confirm button calls requestMoveFile for the current
 * level, and the create-folder button prompts for a name, then createCatalogExt creates the folder
 * and steps into it. Errors for a disbanded group or a user outside it go to mHandler, whose
 * handleMessage shows a dialog that closes the screen.
 */
package com.chinamobile.mcloud.sdk.sharegroup.move;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkCallback;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsSGCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.createGroupCatalog.McsCreateGroupCatalogReq;
import com.chinamobile.mcloud.sdk.base.data.createGroupCatalog.McsCreateGroupCatalogRsp;
import com.chinamobile.mcloud.sdk.base.data.moveGroupContentCatalog.McsMoveGroupContentCatalogReq;
import com.chinamobile.mcloud.sdk.base.data.moveGroupContentCatalog.McsMoveGroupContentCatalogRsp;
import com.chinamobile.mcloud.sdk.base.data.queryGroupContentList.McsQueryGroupContentListReq;
import com.chinamobile.mcloud.sdk.base.data.queryGroupContentList.McsQueryGroupContentListRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkCommFileListActivity;
import com.chinamobile.mcloud.sdk.common.widget.BottomMoveMenu;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkConfirmDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFileInputDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFilePathLayout;
import com.chinamobile.mcloud.sdk.sharegroup.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * Reuses the base list screen's paging, cache, path bar and handler, and swaps in share-group
 * requests for listing, creating and moving.
 */
public class CloudSdkSGMoveFileActivity extends CloudSdkCommFileListActivity {
    /**
     * Handled in handleMessage with a failure toast and by hiding the progress overlay.
     */
    public static final int MSG_MOVE_FAILED = 10013;
    /**
     * Result code set just before finishing after a successful move, so the caller can tell a move
     * from a cancel.
     */
    public static final int RESULT_MOVE = 10011;
    /**
     * Private message codes for mHandler; each is handled in handleMessage after the base handling
     * runs.
     */
    private static final int MSG_GROUP_DISBAND = 2;
    private static final int MSG_ERROR = 3;
    private static final int MSG_GROUP_NOT_IN = 4;
    /**
     * Created in initFileListAdapter and handed back by getFileListAdapter, so it is null until
     * the base setup calls that hook.
     */
    CloudSdkSGMoveFileAdapter mFileListAdapter;
    private String mRootShareGroupCatalogId;
    private TextView mTvCancel;
    private BottomMoveMenu mBtmSelectMenu;
    /**
     * Folder the items currently live in; the confirm button refuses a target equal to this id.
     */
    private String currentCatalogId;
    /**
     * Ids of the items to move, sent unchanged in the move request; confirm returns early only
     * when both lists are null, so one of them may be null.
     */
    private ArrayList<String> contentIds;
    private ArrayList<String> catalogIds;
    private String mGroupId;



    /**
     * Number of items being moved, shown on the confirm button; 0 (also the default when the extra
     * is absent) keeps the button's own text.
     */
    private int mMoveFileCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The extras are read before super.onCreate, so the fields are set before the base setup
        // runs.
        Intent data = getIntent();
        if (data != null) {
            currentCatalogId = data.getStringExtra("currentCatalogId");

            // Unchecked cast; the field stays null if the caller did not put this extra.
            catalogIds = (ArrayList<String>) data.getSerializableExtra("catalogIds");
            contentIds = (ArrayList<String>) data.getSerializableExtra("contentIds");
            mGroupId = data.getStringExtra("groupId");
            mMoveFileCount = data.getIntExtra("moveFileCount", 0);
        }
        super.onCreate(savedInstanceState);

        // mFilePathLayout is only used after super.onCreate; the group id serves as the root id,
        // and the first page is loaded for it.
        mFilePathLayout.setRootCatalogId(mGroupId);
        requestDiskList(mGroupId);
    }

    @Override
    protected CloudSdkSGMoveFileAdapter getFileListAdapter() {
        return mFileListAdapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cloud_comm_file_move;
    }

    @Override
    protected void initView() {
        super.initView();
        mTitleBar.setTitle(getResources().getString(R.string.comm_move_to));
        mTitleBar.setCanChangeTitle(false);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvCancel.setOnClickListener(view -> finish());
        // 初始化蒙层进度条
        initTranslucenceProgress();
        mBtmSelectMenu = findViewById(R.id.btm_select_menu);
        // Acts only when the path bar has a current level. The target comes from the path bar's
        // share-group path id. When that is empty, as at the group root, the group id is used
        // instead, so the move lands in the group root.
        mBtmSelectMenu.setConfirmClickListener(view -> {
            if (mFilePathLayout != null && mFilePathLayout.getCurrentLevel() != null) {
                if (catalogIds == null && contentIds == null) {
                    return;
                }
                String pathId = mFilePathLayout.getShareGroupReqPathIdParam(mGroupId);
                // Moving into the folder the items already live in is rejected with a toast, and
                // no request is sent.
                if (currentCatalogId != null && currentCatalogId.equals(pathId)) {
                    showToast(getString(R.string.cloud_tips_move_select_same_target_directory));
                    return;
                }
                {
                    String pathIdTag = TextUtils.isEmpty(pathId) ? mGroupId : pathId;
                    requestMoveFile(catalogIds, contentIds, pathIdTag, new OnSuccessListener() {

                        @Override
                        public void onSuccess() {
                            setResult(RESULT_MOVE);
                            finish();
                        }
                    });
                }
            }
        });

        // The new folder is created under the current level's catalog id, and the prompt shows the
        // current location.
        mBtmSelectMenu.setCreateFolderClickListener(view -> {
            if (mFilePathLayout != null && mFilePathLayout.getCurrentLevel() != null) {
                showInputDialog(getFormatFullPathText(mFilePathLayout), new OnSuccessValueListener() {
                    @Override
                    public void onSuccess(String catalogName) {
                        createCatalogExt(mFilePathLayout.getCurrentLevel().catalogID, catalogName, null);
                    }
                });
            }
        });
        mTitleBar.setLeftImgVisibility(View.GONE);

        // The back arrow is hidden at the top level and shown once the user has entered a folder.
        mFilePathLayout.setOnPathChangeListener(filePathLayout ->
                mTitleBar.setLeftImgVisibility(filePathLayout.isTopLevel() ? View.GONE : View.VISIBLE));
        // For example, with a count of 3 the button text is built from the move label and "3"
        // through the format string.
        if (mMoveFileCount != 0) {
            mBtmSelectMenu.setConfirmBtnText(String.format(getString(R.string.cloud_preview_file_name),
                    getString(R.string.comm_sdk_move), mMoveFileCount + ""));
        }

    }

    @Override
    protected void initFileListAdapter() {
        mFileListAdapter = new CloudSdkSGMoveFileAdapter(this);
    }

    /**
     * Refresh asks for rows 1 to 20. Loading more starts after the rows already shown and ends at
     * (mIndex + 1) * 20. Example: after a refresh mIndex is 1 with 20 rows, so the next call asks
     * for 21 to 40, and mIndex then becomes 2.
     */
    @Override
    protected void requestDiskList(String catalogID, boolean isRefresh,
            final CloudSdkCommFileListActivity.OnSuccessListener listener) {
        // The loading status is shown only for a refresh not started by a pull gesture, and the
        // pull flag is cleared on every call.
        if (isRefresh && !isUpDownRefresh) mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.LOADING);
        isUpDownRefresh = false;
        McsQueryGroupContentListReq req = new McsQueryGroupContentListReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();

        // 未指定目录或为共享群组根目录时，按群组id查询
        String fixCatalogID = catalogID;
        // A null id and the group-root constant are both sent as the group id, since the server
        // lists the group root by that id.
        if (catalogID == null) {
            fixCatalogID = mGroupId;
        }
        if (catalogID != null && catalogID.equals(CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_GROUP_ROOT)) {
            fixCatalogID = mGroupId;
        }
        // Captured so the response can be checked against the folder on screen when it arrives.
        final String finalCatalogID = fixCatalogID;
        req.catalogID = fixCatalogID;
        McsAccountInfo accountInfo = new McsAccountInfo();
        accountInfo.accountName = userInfo.getAccount();
        accountInfo.accountType = "1";
        req.accountInfo = accountInfo;
        req.groupID = mGroupId;
        req.sortDirection = 1;
        req.contentSortType = 0;
        req.catalogType = -1;
        req.filterType = 1;
        // The request path is the fixed prefix, the group id, each level in the path bar and then
        // this folder.
        req.path = getReqPathText(fixCatalogID);
        if (isRefresh) {
            req.startNumber = 1;
            req.endNumber = 20;
            mPullRefreshLayout.setPullUpEnable(true);
        } else {
            req.startNumber = getFileListAdapter().getItemCount() + 1;
            req.endNumber = (mIndex + 1) * 20;
        }

        Map<String, String> headerMap = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(),
                userInfo.getToken());
        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/queryGroupContentList";
        String json = JsonUtil.object2JsonString(req);
        CloudSdkBaseNetWork.getInstance().requestJson("", url, json, headerMap,
                new CloudSdkCallback<McsQueryGroupContentListRsp>(false) {
                    @Override
                    public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response response) {
                        // On any error the refresh animation stops and the empty-state check runs
                        // before the code-specific handling.
                        mPullRefreshLayout.stopRefresh(300);
                        mHandler.sendEmptyMessage(MSG_REFRESH_EMPTY);
                        hideProgress();
                        // 1909011504 and 1909011505 have their own toast, 1909011501 and
                        // 1909011503 show a dialog through the handler. Any other code falls
                        // through to showErrorToast.
                        if (errorCode.equals("1909011504")) {
                            showToast("该用户不是这个用户群组的成员或群主");
                        } else if (errorCode.equals("1909011505")) {
                            showToast("需要查询的目录不属于这个用户群组");
                        } else if (errorCode.equals(Constant.RESULT_CODE_SHARE_GROUP_DISBAND)) {
                            mHandler.sendEmptyMessage(MSG_GROUP_DISBAND);
                        } else if (errorCode.equals(Constant.RESULT_CODE_SHARE_GROUP_NOT_IN)) {
                            mHandler.sendEmptyMessage(MSG_GROUP_NOT_IN);
                        } else {
                            showErrorToast(errorCode);
                        }
                    }

                    @Override
                    public void onSuccess(McsQueryGroupContentListRsp rsp, String msg, Response response) {
                        // A response for a folder the user has already left is dropped, so a slow
                        // reply cannot overwrite the newer list.
                        if (!mFilePathLayout.getCurrentCategoryId().equals(finalCatalogID)) return;
                        List<CloudSdkFileInfoModel> resultList = new ArrayList<>();
                        Logger.i("MainTest", "获取云盘列表成功");
                        // Only entries of catalogList become rows; a missing result or list gives
                        // an empty page.
                        if (rsp.getGroupContentResult != null && rsp.getGroupContentResult.catalogList != null)
                            for (McsSGCatalogInfo info : rsp.getGroupContentResult.catalogList) {
                                CloudSdkFileInfoModel infoModel = new CloudSdkFileInfoModel();
                                infoModel.setCatalogInfo(info);
                                resultList.add(infoModel);
                            }
                        // A refresh resets mIndex to 1 and replaces the rows, while a load-more
                        // appends and advances mIndex; the page is then cached under this folder
                        // id with that index.
                        runOnUiThread(() -> {
                            if (isRefresh) {
                                mIndex = 1;
                                getFileListAdapter().setData(resultList);
                            } else {
                                getFileListAdapter().addData(resultList);
                                mIndex++;
                            }
                            mFileListAdapter.notifyDataSetChanged();
                            putCacheData(finalCatalogID, mIndex, resultList);
                        });
                        // An empty or missing page turns off pull-up, which stops further
                        // load-more requests for this folder.
                        if (rsp.getGroupContentResult == null || resultList.size() == 0)
                            mPullRefreshLayout.setPullUpEnable(false);
                        // The caller's listener runs on the UI thread only after a successful
                        // load.
                        if (listener != null) runOnUiThread(() -> listener.onSuccess());
                        mHandler.sendEmptyMessage(MSG_REFRESH_EMPTY);
                        mPullRefreshLayout.stopRefresh(300);
                    }
                });

    }

    /**
     * Creates a folder named catalogName under parentCatalogID in the group, with the path taken
     * from the path bar. On success it steps into the new folder, loads it, and drops the cached
     * list of the folder it was created in so that list is fetched again with the new entry. The
     * progress overlay is shown here and hidden in both callbacks.
     */
    void createCatalogExt(String parentCatalogID, String catalogName, OnSuccessListener listener) {
        McsCreateGroupCatalogReq req = new McsCreateGroupCatalogReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsAccountInfo accountInfo = new McsAccountInfo();
        accountInfo.accountName = userInfo.getAccount();
        accountInfo.accountType = "1";
        req.accountInfo = accountInfo;
        req.groupID = mGroupId;
        req.catalogName = catalogName;
        req.parentCatalogID = parentCatalogID;
        String path = mFilePathLayout.getShareGroupReqPathIdParam(mGroupId);
        req.path = path;
        showProgress();
        Map<String, String> headerMap = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(),
                userInfo.getToken());
        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/createGroupCatalog";
        String json = JsonUtil.object2JsonString(req);
        CloudSdkBaseNetWork.getInstance().requestJson("", url, json, headerMap,
                new CloudSdkCallback<McsCreateGroupCatalogRsp>(false) {
                    @Override
                    public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response response) {
                        hideProgress();
                        // Only the disbanded and not-a-member codes get dialogs; every other code
                        // goes to the generic error toast.
                        if (errorCode.equals(Constant.RESULT_CODE_SHARE_GROUP_DISBAND)) {
                            mHandler.sendEmptyMessage(MSG_GROUP_DISBAND);
                        } else if (errorCode.equals(Constant.RESULT_CODE_SHARE_GROUP_NOT_IN)) {
                            mHandler.sendEmptyMessage(MSG_GROUP_NOT_IN);
                        } else {
                            showErrorToast(errorCode);
                        }
                    }

                    @Override
                    public void onSuccess(McsCreateGroupCatalogRsp rsp, String msg, Response response) {
                        runOnUiThread(() -> {
                            McsCatalogInfo info = new McsCatalogInfo();
                            info.catalogID = rsp.catalogID;
                            info.catalogName = catalogName;
                            // The level is added before loading and before reading the previous
                            // id, so the new folder is current and its parent is the one whose
                            // cache gets removed.
                            mFilePathLayout.addLevel(info);
                            requestDiskList(rsp.catalogID);
                            removeCacheData(mFilePathLayout.getPreviousCatalogId());
                        });
                        showToast(getResources().getString(R.string.create_success));
                        hideProgress();
                    }
                });
    }

    @Override
    protected void handleMessage(Message msg) {
        // The base handling runs first, so the base class's own message codes keep working
        // alongside these.
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_ERROR:
                hideProgress();
                break;
            case MSG_GROUP_DISBAND:
                // A single-button notice, and confirming it closes this screen because the group
                // can no longer be used.
                final CloudSdkConfirmDialog dialogGroupDisband = new CloudSdkConfirmDialog(this)
                .setTitle(getString(R.string.comm_sdk_tips)).setMessage(getString(R.string.share_group_disband))
                        .setSingle(true);
                dialogGroupDisband.setOnClickBottomListener(new CloudSdkConfirmDialog.OnClickBottomListener() {
                    @Override
                    public void onNegtiveClick() {
                    }

                    @Override
                    public void onPositiveClick() {
                        finish();
                    }
                }).show();
                break;
            case MSG_GROUP_NOT_IN:
                // Same flow as the disband case, with the text for a user who is not in the group.
                final CloudSdkConfirmDialog dialogNotExists = new CloudSdkConfirmDialog(this)
                .setTitle(getString(R.string.comm_sdk_tips)).setMessage(getString(R.string.share_group_not_exists))
                        .setSingle(true);
                dialogNotExists.setOnClickBottomListener(new CloudSdkConfirmDialog.OnClickBottomListener() {
                    @Override
                    public void onNegtiveClick() {
                    }

                    @Override
                    public void onPositiveClick() {
                        finish();
                    }
                }).show();
                break;
            case MSG_MOVE_FAILED:
                showToast("移动失败，请稍后再试");
                hideProgress();
                break;
        }
    }


    /**
     * Sends one move request for the given folders and files into dstCatalogId within mGroupId.
     * Either list may be null, and the lists are passed as given. The overlay is hidden on both
     * outcomes. On success the listener runs on the UI thread, so it must not be null.
     */
    public void requestMoveFile(List<String> catalogIds, List<String> contentIds, String dstCatalogId, final OnSuccessListener listener) {
        McsMoveGroupContentCatalogReq req = new McsMoveGroupContentCatalogReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsAccountInfo accountInfo = new McsAccountInfo();
        accountInfo.accountName = userInfo.getAccount();
        accountInfo.accountType = "1";
        req.accountInfo = accountInfo;
        req.groupID = mGroupId;

        List<String> moveSrcCatalogIDList = catalogIds;
        req.moveSrcCatalogIDList = moveSrcCatalogIDList;

        List<String> moveSrcContentIDList = contentIds;
        req.moveSrcContentIDList = moveSrcContentIDList;
        req.moveDestCatalogID = dstCatalogId;

        showProgress();

        Map<String, String> headerMap = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(),
                userInfo.getToken());
        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/moveGroupContentCatalog";
        String json = JsonUtil.object2JsonString(req);
        CloudSdkBaseNetWork.getInstance().requestJson("", url, json, headerMap,
                new CloudSdkCallback<McsMoveGroupContentCatalogRsp>(false) {
                    @Override
                    public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response response) {
                        hideProgress();
                        if (errorCode.equals(Constant.RESULT_CODE_SHARE_GROUP_DISBAND)) {
                            mHandler.sendEmptyMessage(MSG_GROUP_DISBAND);
                        } else if (errorCode.equals(Constant.RESULT_CODE_SHARE_GROUP_NOT_IN)) {
                            mHandler.sendEmptyMessage(MSG_GROUP_NOT_IN);
                        } else if (errorCode.equals(Constant.RESULT_CODE_GROUP_MOVE_LENGTH_MAXIMUM)) {
                            showToast("单次移动内容不能超过200个");
                        } else {
                            showErrorToast(errorCode);
                        }
                    }

                    @Override
                    public void onSuccess(McsMoveGroupContentCatalogRsp rsp, String msg, Response response) {
                        runOnUiThread(listener::onSuccess);
                        hideProgress();
                        showToast("移动成功");
                    }

                });

    }

    @Override
    public CloudSdkFileInfoModel getAdapterItem(int position) {
        // The cast assumes every adapter row is a CloudSdkFileInfoModel, which holds for the rows
        // built in requestDiskList.
        return (CloudSdkFileInfoModel) getFileListAdapter().getItem(position);
    }

    /**
     * Example: group g1, path bar levels a and b, and catalogID c give prefix/g1/a/b/c. A null
     * catalogID leaves off the last part, and a null path list returns just prefix/g1 even when
     * catalogID is given.
     */
    public String getReqPathText(String catalogID) {
        // 拼接请求路径：根目录/共享群组目录/群组id/各级目录id/当前目录id
        String topPath = "00019700101000000001/00019700101000000216";
        topPath += "/" + mGroupId;
        StringBuilder pathStr = new StringBuilder(topPath);
        List<McsCatalogInfo> pathData = mFilePathLayout.getPathData();
        if (pathData == null) return pathStr.toString();
        for (McsCatalogInfo info : pathData) {
            pathStr.append("/");
            pathStr.append(info.catalogID);
        }

        if (catalogID != null) {
            pathStr.append("/").append(catalogID);
        }

        return pathStr.toString();
    }

    public String getRootPathName() {
        return "所在位置：个人云";
    }

    public String getFormatFullPathText(CloudSdkFilePathLayout filePathLayout) {
        // Shows the fixed root label at the top level or when the current level has no name;
        // otherwise it shows the label followed by the folder name.
        McsCatalogInfo level = mFilePathLayout.getCurrentLevel();
        if (level == null || TextUtils.isEmpty(level.catalogName)) {
            return "所在位置：家庭文件";
        } else {
            return mFilePathLayout.isTopLevel() ? "所在位置：家庭文件" : "所在位置：" + level.catalogName;
        }
    }

    /**
     * Cancel does nothing. Confirm passes the typed name to the listener as entered, with no check
     * on it here.
     */
    public void showInputDialog(String tip, OnSuccessValueListener listener) {
        CloudSdkFileInputDialog inputDialog = new CloudSdkFileInputDialog(CloudSdkSGMoveFileActivity.this).setTitle("新建文件夹")
                .setEditHintText("输入文件夹名称").setMessage(tip);
        inputDialog.setOnClickBottomListener(new CloudSdkFileInputDialog.OnClickBottomListener() {
            @Override
            public void onNegtiveClick() {

            }

            @Override
            public void onPositiveClick(String value) {
                listener.onSuccess(value);
            }
        }).show();
    }

    /**
     * Move-success callback for requestMoveFile; it is separate from the base class's
     * OnSuccessListener, which requestDiskList takes.
     */
    public interface OnSuccessListener {
        void onSuccess();
    }

}
