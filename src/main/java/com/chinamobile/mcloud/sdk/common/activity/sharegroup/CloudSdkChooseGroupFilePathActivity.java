/*
 * Lets the user pick or create a folder inside a shared group and returns that choice to the
 * caller. initData reads the group id, group name, start catalog and breadcrumb list from the
 * Intent, seeds mFilePathLayout with them, and loads the start folder. That load goes through
 * requestDiskList, which posts queryGroupContentList and fills the adapter page by page. The
 * confirm button, the create-folder flow and getReqPathText all read the current path from
 * mFilePathLayout. Confirming publishes the choice both as an activity result and as a
 * ChooseFilePathEvent on the default EventBus.
 */
package com.chinamobile.mcloud.sdk.common.activity.sharegroup;

import android.app.Activity;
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
import com.chinamobile.mcloud.sdk.base.data.queryGroupContentList.McsQueryGroupContentListReq;
import com.chinamobile.mcloud.sdk.base.data.queryGroupContentList.McsQueryGroupContentListRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;
import com.chinamobile.mcloud.sdk.common.event.ChooseFilePathEvent;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkCommFileListActivity;
import com.chinamobile.mcloud.sdk.common.util.OnCommValueListener;
import com.chinamobile.mcloud.sdk.common.widget.BottomSelectFolderMenu;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFileInputDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFilePathLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * 选择要上传的文件路径
 */
public class CloudSdkChooseGroupFilePathActivity extends CloudSdkCommFileListActivity {

    /**
     * Intent extra keys set by the caller. Only INTENT_GROUP_ID is required; initData closes the
     * screen without it.
     */
    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final String INTENT_GROUP_ID = "INTENT_GROUP_ID";
    public static final String INTENT_GROUP_NAME = "INTENT_GROUP_NAME";
    public static final String INTENT_CATALOG_PATH_LIST = "INTENT_CATALOG_PATH_LIST";
    public static final String INTENT_CATALOG_ID = "INTENT_CATALOG_ID";
    /**
     * Result extra keys written by the confirm button. The same values are also posted in
     * ChooseFilePathEvent.
     */
    public static final String RESULT_FULL_ID_PATH = "RESULT_FULL_ID_PATH";
    public static final String RESULT_CATALOG_ID = "RESULT_CATALOG_ID";
    public static final String RESULT_CATALOG_NAME = "RESULT_CATALOG_NAME";
    public static final String RESULT_CATALOG_PATH_LIST = "RESULT_CATALOG_PATH_LIST";

    private TextView mTvCancel;

    /**
     * Returned by both getFileListAdapter and getAdapterItem. It stays null until
     * initFileListAdapter has run.
     */
    CloudSdkChooseGroupFilePathAdapter mFileListAdapter;
    private BottomSelectFolderMenu mBtmSelectMenu;

    // 启动Activity携带的参数
    private String mIntentCatalogId;
    private String mIntentGroupName;
    private String mIntentGroupId;
    /**
     * The caller's breadcrumb from the root down to the start folder. It is used only to seed
     * mFilePathLayout in initData.
     */
    private ArrayList<McsCatalogInfo> mPathCatalogList;

    @Override
    protected CloudSdkChooseGroupFilePathAdapter getFileListAdapter() {
        return mFileListAdapter;
    }

    @Override
    protected void initFileListAdapter() {
        mFileListAdapter = new CloudSdkChooseGroupFilePathAdapter(this);
    }

    @Override
    public CloudSdkFileInfoModel getAdapterItem(int position) {
        return mFileListAdapter.getItem(position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cloud_sdk_file_upload_choose_path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTranslucenceProgress();
        // initData uses mTitleBar and mFilePathLayout, so it runs after super.onCreate.
        initData();
    }

    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra(INTENT_TITLE);
            mIntentGroupId = intent.getStringExtra(INTENT_GROUP_ID);
            mIntentGroupName = intent.getStringExtra(INTENT_GROUP_NAME);
            String intentCatalogId = intent.getStringExtra(INTENT_CATALOG_ID);

            if (title != null) {
                mTitleBar.setTitle(title);
            }
            // The start catalog defaults to the group id. For example, with no INTENT_CATALOG_ID
            // and group id G, both the first request and the "unchanged" check in the confirm
            // handler use G.
            mIntentCatalogId = mIntentGroupId;
            if (!TextUtils.isEmpty(intentCatalogId)) {
                mIntentCatalogId = intentCatalogId;
            }
        }

        // Without a group id, no group request or request path can be built, so the screen closes.
        if (mIntentGroupId == null) {
            finish(); // 缺少必要参数
            showToast(getString(R.string.no_info_found_this_group));
            return;
        }

        // When the optional breadcrumb is present, it becomes the path layout's levels, so the
        // picker opens at the caller's folder instead of the group root.
        mPathCatalogList = (ArrayList<McsCatalogInfo>) intent.getSerializableExtra(INTENT_CATALOG_PATH_LIST);
        if (mPathCatalogList != null) {
            mFilePathLayout.addLevelData(mPathCatalogList);
        }
        mFilePathLayout.setRootCatalogName(mIntentGroupName);
        mFilePathLayout.setRootCatalogId(mIntentGroupId);

        // 请求数据
        requestDiskList(mIntentCatalogId);
    }

    @Override
    protected void initView() {
        super.initView();

        mTvCancel = findViewById(R.id.tv_cancel);

        // Default title. initData sets INTENT_TITLE over it when the caller passes a non-null
        // title.
        mTitleBar.setTitle(getString(R.string.my_network_drive));

        initBottomSelectMenu();

        mTvCancel.setOnClickListener(v -> finish());

        // 如果是最上层级,返回按钮不显示
        mFilePathLayout.setOnPathChangeListener(filePathLayout -> {
            // On every path change, the bottom menu's location text is rebuilt. At the top level
            // the back arrow uses INVISIBLE rather than GONE, so the title bar keeps its layout.
            mBtmSelectMenu.setPath(getFormatFullPathText(mFilePathLayout));
            mTitleBar.setLeftImgVisibility(filePathLayout.isTopLevel() ? View.INVISIBLE : View.VISIBLE);
        });

    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    /**
     * Wires the bottom menu's confirm and create-folder buttons. Both do nothing while the path
     * layout has no current level.
     */
    public void initBottomSelectMenu() {
        this.mBtmSelectMenu = findViewById(R.id.btm_select_menu);
        this.mBtmSelectMenu.setConfirmBtnText(getResources().getString(R.string.comm_confirm));
        this.mBtmSelectMenu.setConfirmClickListener(v -> {
            if (mFilePathLayout == null || mFilePathLayout.getCurrentLevel() == null) {
                return;
            }

            // Confirming the folder the screen opened on just closes it. setResult is never
            // called, so the caller gets RESULT_CANCELED and no event is posted.
            if (mFilePathLayout.getCurrentCategoryId().equals(mIntentCatalogId)) { // 未做更改
                finish();
                return;
            }
            Intent intent = new Intent();
            // The full id path is the same value createCatalogExt sends as req.path, built from
            // the current levels and the group id.
            intent.putExtra(RESULT_FULL_ID_PATH, mFilePathLayout.getShareGroupReqPathIdParam(mIntentGroupId));
            intent.putExtra(RESULT_CATALOG_ID, mFilePathLayout.getCurrentCategoryId());
            intent.putExtra(RESULT_CATALOG_NAME, mFilePathLayout.getCurrentLevel().catalogName);
            // getPathData returns a List. The ArrayList cast lets it travel as a Serializable
            // extra, matching how initData reads INTENT_CATALOG_PATH_LIST back.
            intent.putExtra(RESULT_CATALOG_PATH_LIST, (ArrayList<McsCatalogInfo>) mFilePathLayout.getPathData());
            setResult(Activity.RESULT_OK, intent);

            // 更新选中的目录
            ChooseFilePathEvent chooseFilePathEvent = new ChooseFilePathEvent();
            // The event repeats the result extras for subscribers on the default EventBus, so
            // screens that did not start this one for a result can still learn the chosen folder.
            chooseFilePathEvent.catalogName = mFilePathLayout.getCurrentLevel().catalogName;
            chooseFilePathEvent.categoryId = mFilePathLayout.getCurrentCategoryId();
            chooseFilePathEvent.catalogPathList = (ArrayList<McsCatalogInfo>) mFilePathLayout.getPathData();
            chooseFilePathEvent.catalogPathIdParam = mFilePathLayout.getShareGroupReqPathIdParam(mIntentGroupId);
            EventBus.getDefault().post(chooseFilePathEvent);

            finish();
        });

        this.mBtmSelectMenu.setCreateFolderClickListener(v -> {
            if (this.mFilePathLayout == null || this.mFilePathLayout.getCurrentLevel() == null) {
                return;
            }
            // The dialog's location line shows the folder that the new one will be created in.
            String currentPath = getFormatFullPathText(this.mFilePathLayout);
            this.showInputDialog(currentPath, input -> {
                // The new folder is created under the current level, with the name typed in the
                // dialog. The listener only runs when the server reports success.
                createCatalogExt(this.mFilePathLayout.getCurrentLevel().catalogID, input, (OnCommValueListener<McsCatalogInfo>) catalogInfo -> {

                    // Order matters here. addLevel makes the new folder current first, so the
                    // folder check in requestDiskList's onSuccess matches it. getPreviousCatalogId
                    // then names the parent, whose cached listing no longer includes the new
                    // folder.
                    this.mFilePathLayout.addLevel(catalogInfo);

                    // 刷新数据
                    requestDiskList(catalogInfo.catalogID);
                    // 清除依赖这个目录的缓存数据
                    removeCacheData(mFilePathLayout.getPreviousCatalogId());
                });

            });
        });

        // Sets the initial location text; later updates come from the path change listener
        // registered in initView.
        mBtmSelectMenu.setPath(getFormatFullPathText(mFilePathLayout));
    }


    /**
     * 创建目录
     *
     * @param parentCatalogID
     * @param fileName
     */
    public void createCatalogExt(String parentCatalogID, String fileName,
                                 OnCommValueListener<McsCatalogInfo> commValueListener) {

        McsCreateGroupCatalogReq req = new McsCreateGroupCatalogReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();

        McsAccountInfo accountInfo = new McsAccountInfo();
        accountInfo.accountName = userInfo.getAccount();
        accountInfo.accountType = "1";
        req.accountInfo = accountInfo;
        req.groupID = mIntentGroupId;
        req.catalogName = fileName;

        req.parentCatalogID = parentCatalogID;
        // The path comes from the path layout, not from parentCatalogID. Callers must therefore
        // pass the current level's id so the two describe the same folder.
        req.path = mFilePathLayout.getShareGroupReqPathIdParam(mIntentGroupId);

        Map<String, String> defaultHeaders = NetworkUtil.constructXMLHeaderWithID(
                userInfo.getAccount(), userInfo.getToken());
        String apiURL = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/createGroupCatalog";
        String body = JsonUtil.object2JsonString(req);

        // Results reach the UI through runOnUiThread for the listener, whatever thread delivers
        // this callback.
        CloudSdkBaseNetWork.getInstance().requestJson("", apiURL, body, defaultHeaders, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                // A network failure only shows a toast. The listener is not called, so the path
                // layout and list stay as they were.
                SystemUtil.networkErrorToast(getBaseActivity(), "创建失败，请稍后重试");
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                McsCreateGroupCatalogRsp rsp = JsonUtil.parseJsonObject(response.body().string(), McsCreateGroupCatalogRsp.class);

                String msg;

                // Only resultCode "0" counts as success; the new id and name from the response are
                // wrapped in a McsCatalogInfo for the listener. The sensitive-word and
                // catalog-depth codes get their own messages. Any other outcome, including a body
                // that does not parse, shows the generic failure message.
                if (rsp != null && rsp.result != null && rsp.result.resultCode.equals("0")) {
                    McsCatalogInfo catalogInfo = new McsCatalogInfo();
                    catalogInfo.catalogID = rsp.catalogID;
                    catalogInfo.catalogName = rsp.catalogName;
                    runOnUiThread(() -> commValueListener.onResult(catalogInfo));
                    msg = getResources().getString(R.string.create_success);
                } else if (rsp != null && rsp.result != null && rsp.result.resultCode.equals(Constant.RESULT_CODE_SENSITIVE_WORDS)) {
                    msg = getString(R.string.cloud_sensitive_word_error_re_enter);
                } else if (rsp != null && rsp.result != null && rsp.result.resultCode.equals(Constant.RESULT_CODE_CATALOG_LEVEL_MAX)) {
                    msg = getString(R.string.catalog_level_max_tip);
                } else {
                    msg = getString(R.string.Create_failed_please_try_again_later);
                }
                showToast(msg);
            }
        });
    }

    /**
     * Loads one page of the group folder catalogId. With allRefresh, the list is replaced from
     * item 1; otherwise the next page is appended. A response is dropped if the user has moved to
     * another folder in the meantime, and each page that is kept is also stored with putCacheData.
     */
    @Override
    protected void requestDiskList(String catalogId, boolean allRefresh, @Nullable OnSuccessListener listener) {

        // The full-screen loading state appears only for a fresh load that pull-to-refresh did not
        // start. The flag is cleared right away, so it affects just this one request.
        if (allRefresh && !isUpDownRefresh) {
            mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.LOADING);
        }
        isUpDownRefresh = false;

        McsQueryGroupContentListReq req = new McsQueryGroupContentListReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();

        final String finalCatalogId;

        // 根目录按照群接口逻辑处理
        if (catalogId == null || catalogId.equals(CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_GROUP_ROOT)) {
            finalCatalogId = this.mIntentGroupId;
        } else {
            finalCatalogId = catalogId;
        }

        req.catalogID = finalCatalogId;

        McsAccountInfo accountInfo = new McsAccountInfo();
        accountInfo.accountName = userInfo.getAccount();
        accountInfo.accountType = "1";
        req.accountInfo = accountInfo;
        req.groupID = mIntentGroupId;

        req.sortDirection = 1;
        req.contentSortType = 0;
        req.catalogType = -1;
        // The request path is the fixed prefix ending in the group id, then every breadcrumb id,
        // then finalCatalogId.
        req.path = getReqPathText(finalCatalogId);


        if (allRefresh) {
            // A fresh load asks for items 1 to PAGE_SIZE and turns pull-up back on, since an
            // earlier empty page may have switched it off.
            req.startNumber = 1;
            req.endNumber = Constant.PAGE_SIZE;
            mPullRefreshLayout.setPullUpEnable(true);
        } else {
            // Paging is 1-based and inclusive. With 20 items shown, mIndex 1 and PAGE_SIZE 20, the
            // request asks for items 21 to 40. The start follows the adapter's real item count
            // rather than mIndex.
            req.startNumber = getFileListAdapter().getItemCount() + 1; // 必须使用当前的数据作为参考
            req.endNumber = (mIndex + 1) * Constant.PAGE_SIZE;
        }

        Map<String, String> defaultHeaders = NetworkUtil.constructXMLHeaderWithID(
                userInfo.getAccount(), userInfo.getToken());
        String apiURL = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/queryGroupContentList";
        String body = JsonUtil.object2JsonString(req);
        CloudSdkBaseNetWork.getInstance().requestJson("", apiURL, body, defaultHeaders, new CloudSdkCallback<McsQueryGroupContentListRsp>(false) {
            @Override
            public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response response) {
                // On error, MSG_REFRESH_EMPTY ends the loading state and the refresh indicator
                // stops. The listener is not called.
                CloudSdkChooseGroupFilePathActivity.this.hideProgress();
                mHandler.sendEmptyMessage(MSG_REFRESH_EMPTY); // 标记数据加载完成
                mPullRefreshLayout.stopRefresh(600L);
                // Two group-specific codes get dedicated messages: one for a user outside the
                // group, one for a catalog that is not in the group. All other codes go to
                // showErrorToast.
                if (errorCode.equals("1909011504")) {
                    CloudSdkChooseGroupFilePathActivity.this.showToast("该用户不是这个用户群组的成员或群主");
                } else if (errorCode.equals("1909011505")) {
                    CloudSdkChooseGroupFilePathActivity.this.showToast("需要查询的目录不属于这个用户群组");
                } else {
                    showErrorToast(errorCode);
                }

            }

            @Override
            public void onSuccess(McsQueryGroupContentListRsp rsp, @Nullable String errorMsg, @Nullable Response response) {

                // 避免请求回返回时,切换目录的BUG
                if (!mFilePathLayout.getCurrentCategoryId().equals(finalCatalogId)) {
                    return;
                }

                Logger.i("MainTest", "获取云盘列表成功");
                List<CloudSdkFileInfoModel> datas = new ArrayList<>();

                // Only catalogList is read, so the picker lists folders only. A missing result
                // yields an empty page.
                if (rsp.getGroupContentResult != null && rsp.getGroupContentResult.catalogList != null) {
                    for (McsSGCatalogInfo catalogInfo : rsp.getGroupContentResult.catalogList) {
                        CloudSdkFileInfoModel model = new CloudSdkFileInfoModel();
                        model.setCatalogInfo(catalogInfo);
                        datas.add(model);
                    }
                }

                // Adapter changes and the cache write are posted to the UI thread. mIndex counts
                // loaded pages: it resets to 1 on a fresh load, goes up by one for each appended
                // page, and is cached together with the page under finalCatalogId.
                runOnUiThread(() -> {
                            if (allRefresh) {
                                mIndex = 1;
                                getFileListAdapter().setData(datas);
                            } else {
                                getFileListAdapter().addData(datas);
                                mIndex++;
                            }
                            mFileListAdapter.notifyDataSetChanged();
                            // 保存到缓存
                            putCacheData(finalCatalogId, mIndex, datas);
                        }
                );
                // 没有更多数据时禁止上拉加载
                if (rsp == null || rsp.getGroupContentResult == null || datas.size() == 0) {
                    mPullRefreshLayout.setPullUpEnable(false);
                }
                mHandler.sendEmptyMessage(MSG_REFRESH_EMPTY); // 标记数据加载完成
                mPullRefreshLayout.stopRefresh(600L);
                // The caller's listener is posted to the UI thread after the adapter update has
                // been queued.
                if (listener != null) {
                    runOnUiThread(listener::onSuccess);
                }
                CloudSdkChooseGroupFilePathActivity.this.hideProgress();
            }
        });
    }

    /**
     * Shows the create-folder dialog. The typed name goes to listener unchanged, and cancelling
     * does nothing.
     */
    public void showInputDialog(String path, OnSuccessValueListener listener) {
        CloudSdkFileInputDialog dialog = new CloudSdkFileInputDialog(this);
        dialog.setTitle(getString(R.string.create_folder))
                .setEditHintText(getString(R.string.enter_folder_name))
                .setMessage(getString(R.string.comm_sdk_location) + path)
                .setOnClickBottomListener(new CloudSdkFileInputDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick(String input) {
                        listener.onSuccess(input);
                    }

                    @Override
                    public void onNegtiveClick() {

                    }
                })
                .show();
    }


    /**
     * Builds the display path as the root name, a slash, and the layout's path text. For example,
     * group name Team with path text a/b gives Team/a/b, while an empty path text gives just Team.
     */
    public String getFormatFullPathText(CloudSdkFilePathLayout layout) {
        String fullPath = layout.getPathText();
        if (layout == null || TextUtils.isEmpty(fullPath)) {
            return getRootPathName();
        }
        return getRootPathName() + "/" + fullPath;
    }


    /**
     * Display name for the root, falling back to a fixed label when no group name was passed.
     */
    public String getRootPathName() {
        if (TextUtils.isEmpty(mIntentGroupName)) {
            return "共享群";
        } else {
            return mIntentGroupName;
        }
    }

    /**
     * Builds the id path that group requests send: the fixed prefix ending in the group id, each
     * breadcrumb id, then catalogID when it is not null. For example, group G with breadcrumb ids
     * A and B and catalogID C gives the prefix, then /A/B/C. When the layout has no path data,
     * catalogID is not appended.
     */
    public String getReqPathText(String catalogID) {
        StringBuilder builder = new StringBuilder("00019700101000000001/00019700101000000216/" + this.mIntentGroupId);
        List<McsCatalogInfo> catalogPathList = this.mFilePathLayout.getPathData();
        if (catalogPathList == null) {
            return builder.toString();
        }
        for (McsCatalogInfo pathModel : catalogPathList) {
            builder.append("/" + pathModel.catalogID);
        }
        if (catalogID != null) {
            builder.append("/").append(catalogID);
        }

        return builder.toString();
    }
}
