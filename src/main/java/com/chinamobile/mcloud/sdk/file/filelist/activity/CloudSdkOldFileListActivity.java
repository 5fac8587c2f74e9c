/*
 * Shows one cloud-disk folder at a time in a list and lets the user browse, rename, move and
 * delete its entries. Each folder load goes through requestDiskList, which posts an XML request.
 * On a zero result code it hands the built rows to handleMessage through mHandler, then runs an
 * optional success callback on the UI thread. Breadcrumb path and title changes happen inside
 * those callbacks, so the path moves only after the server has returned the new folder. Selection
 * state lives in the adapter, whose state listener shows or hides the bottom menu and the
 * selected-title bar; rename, move and delete act on that selection.
 */
package com.chinamobile.mcloud.sdk.file.filelist.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.TokenFailuerEvnet;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogIDList;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentIDList;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.getdisk.McsGetDiskReq;
import com.chinamobile.mcloud.sdk.base.data.getdisk.McsGetDiskRsp;
import com.chinamobile.mcloud.sdk.base.data.mgtvirdirinfo.McsMgtVirDirInfo;
import com.chinamobile.mcloud.sdk.base.data.mgtvirdirinfo.McsMgtVirDirInfoReq;
import com.chinamobile.mcloud.sdk.base.data.mgtvirdirinfo.McsMgtVirDirInfoRsp;
import com.chinamobile.mcloud.sdk.base.data.updateCatalogInfo.McsUpdateCatalogInfoReq;
import com.chinamobile.mcloud.sdk.base.data.updateCatalogInfo.McsUpdateCatalogInfoRsp;
import com.chinamobile.mcloud.sdk.base.data.updateContentInfo.McsUpdateContentInfoReq;
import com.chinamobile.mcloud.sdk.base.data.updateContentInfo.McsUpdateContentInfoRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.ActivityCollector;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkFileModuleUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkConfirmDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFileInputDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFilePathLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkSelectedTitleBar;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.common.widget.btm.BottomMenu;
import com.chinamobile.mcloud.sdk.common.widget.btm.BottomMenuItem;
import com.chinamobile.mcloud.sdk.common.widget.btm.BottomMenuItemType;
import com.chinamobile.mcloud.sdk.file.R;
import com.chinamobile.mcloud.sdk.file.move.CloudSdkMoveFileActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * 将废弃
 */
@Deprecated
public class CloudSdkOldFileListActivity extends CloudSdkBaseActivity {

    /**
     * 最上面面包屑导航
     */
    private CloudSdkFilePathLayout mFilePathLayout;
    /**
     * 标题栏
     */
    private CloudSdkTitleBar mTitleBar;
    /**
     * 标题包裹
     */
    private ViewGroup mTitleBarLayout;
    /**
     * 已选择标题栏
     */
    private CloudSdkSelectedTitleBar mSelectedTitleBar;
    /**
     * 文件列表
     */
    private RecyclerView mFileListRv;
    /**
     * 文件列表数据适配器
     */
    CloudSdkFileListAdapter mFileListAdapter;
    /**
     * 底部管理菜单
     */
    private BottomMenu mBottomMenu;

    /**
     * 空列表
     */
    private View mEmptyLayout;
    /**
     * 刷新文件列表数据
     */
    private final int MSG_REFRESH_FILE_LIST_ADAPTER = 1001;
    /**
     * 刷新空列表界面
     */
    private final int MSG_REFRESH_EMPTY = 1002;
    private final int REQUEST_MOVE = 10010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every view lookup there reads from it.
        // initView also creates the adapter that the first load in initData fills.
        setContentView(R.layout.activity_file_list);
        // Registration here is paired with unregister in onDestroy, so onTokenFailuerEvnet only
        // fires while this screen exists.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化View
     */
    private void initView() {
        mFilePathLayout = (CloudSdkFilePathLayout) findViewById(R.id.top_path_layout);
        // Tapping a breadcrumb entry loads that folder first. The path is cut back to that level
        // only inside the success callback, so a failed load leaves the path unchanged.
        mFilePathLayout.setOnItemClickListener(catalogInfo -> requestDiskList(catalogInfo.catalogID, () -> mFilePathLayout.jumpSpecifiedLevel(catalogInfo)));

        initTitleBar();
        initBottomMenuBar();
        initFileListRecyclerView();
    }

    private void initData() {
        // The root folder ID is the user ID with the root suffix constant appended. This first
        // load passes no callback, so the breadcrumb and title stay as the layout set them.
        String userId = CloudSdkAccountManager.getUserInfo().getUserid();
        requestDiskList(userId + CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT);
    }

    private void initTitleBar() {
        mTitleBar = (CloudSdkTitleBar) findViewById(R.id.titleBar);
        mSelectedTitleBar = (CloudSdkSelectedTitleBar) findViewById(R.id.selected_titleBar);
        mTitleBarLayout = (ViewGroup) findViewById(R.id.fl_title_bar);
        SystemUtil.resizeTitleBar(mTitleBarLayout);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);


        // Title-bar Back mirrors onKeyDown. Any adapter show state other than 1 just leaves
        // selection mode. Otherwise it loads the previous breadcrumb level and pops the path on
        // success, or finishes when there is no previous level.
        mTitleBar.setBackClickListener(v -> {
            if (mFileListAdapter != null && mFileListAdapter.getShowState() != 1) {
                mFileListAdapter.cancel(true);
            } else {
                McsCatalogInfo ret = mFilePathLayout.getPreviousLevel();
                if (mFilePathLayout != null && ret != null && ret.catalogID != null) {
                    requestDiskList(ret.catalogID, () -> mFilePathLayout.backToPreviousLevel());
                } else {
                    finish();
                }
            }
        });
        mTitleBar.setRightFirstIconClickListener(v -> {

        });
        mTitleBar.setRightSecondIconClickListener(v -> {

        });

        // Cancel leaves selection mode through the adapter, whose onCancel callback below then
        // hides the bottom menu and the selected-title bar.
        mSelectedTitleBar.setCancelTextClickListener(v -> {
            if (mFileListAdapter != null)
                mFileListAdapter.cancel(true);
        });
        // Select-all and unselect-all only forward to the adapter; the selected count in the title
        // is set in the onSelect and onUnSelect callbacks below.
        mSelectedTitleBar.setSelectAllClickListener(new CloudSdkSelectedTitleBar.OnSelectAllClickListener() {
            @Override
            public void onSelectAllClick(View v) {
                if (mFileListAdapter != null)
                    mFileListAdapter.selectAll();
            }

            @Override
            public void onUnSelectAllClick(View v) {
                if (mFileListAdapter != null)
                    mFileListAdapter.selectNothing();
            }
        });
    }

    /**
     * 初始化底部管理菜单
     */
    private void initBottomMenuBar() {
        mBottomMenu = (BottomMenu) findViewById(R.id.bottom_menu);

        BottomMenuItem download = BottomMenuItem.create(BottomMenuItemType.DOWNLOAD);
        BottomMenuItem move = BottomMenuItem.create(BottomMenuItemType.MOVE);
        BottomMenuItem delete = BottomMenuItem.create(BottomMenuItemType.DELETE);
        BottomMenuItem rename = BottomMenuItem.create(BottomMenuItemType.RENAME);
        List<BottomMenuItem> menuItems = Arrays.asList(download, move, delete, rename);
        mBottomMenu.setData(menuItems);

        mBottomMenu.setOnClickListener((BottomMenu.OnClickListener) item -> {
            switch (item.type) {
                case MOVE:
                    // The move screen gets the selected folder IDs and file IDs as separate
                    // extras. Its result comes back through onActivityResult, which checks only
                    // the result code.
                    Intent moveActivity = new Intent(getApplication(), CloudSdkMoveFileActivity.class);
                    moveActivity.putExtra("catalogIds", mFileListAdapter.getCatalogSelectIds());
                    moveActivity.putExtra("contentIds", mFileListAdapter.getContentSelectIds());
                    startActivityForResult(moveActivity, 1001);
                    break;
                case DELETE:
                    showDeleteDialog();
                    break;
                case RENAME:
                    if (mFileListAdapter == null) {
                        return;
                    }
                    // Rename goes ahead only when exactly one entry is selected; with zero or
                    // several selected, the tap does nothing.
                    int selectCount = mFileListAdapter.getSelectCount();
                    if (selectCount == 1) {
                        prepareReName();
                    }
                    break;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result equal to the move result code reloads the current breadcrumb level and leaves
        // selection mode, whatever request code was used. Other results are ignored.
        if (resultCode == CloudSdkMoveFileActivity.RESULT_MOVE){
            //移动回调
            if (mFilePathLayout != null && mFileListAdapter != null){
                requestDiskList(mFilePathLayout.getCurrentLevel().catalogID);
                mFileListAdapter.cancel(true);

            }
        }
    }

    /**
     * 初始化文件列表
     */
    private void initFileListRecyclerView() {
        mEmptyLayout = findViewById(R.id.layout_empty);

        mFileListRv = findViewById(R.id.recyclerview_file_list);


        // The adapter is created here and read by the listeners in this class, so it exists before
        // initData's first load can reach handleMessage.
        mFileListAdapter = new CloudSdkFileListAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mFileListRv.setLayoutManager(linearLayoutManager);
        mFileListRv.setAdapter(mFileListAdapter);
        // Only folder rows open; file rows have no catalog info, so clicks on them are ignored.
        // The breadcrumb gains the folder and the title changes only after that folder's list
        // loads successfully.
        mFileListAdapter.setOnItemClickListener((view, position) -> {
            CloudSdkFileInfoModel item = (CloudSdkFileInfoModel) mFileListAdapter.getItem(position);
            if (item.getCatalogInfo() != null) {
                requestDiskList(item.getCatalogInfo().catalogID, () -> {
                    mFilePathLayout.addLevel(item.getCatalogInfo());
                    mTitleBar.setTitle(item.getCatalogInfo().catalogName);
                });
            }
        });
        mFileListAdapter.setOnItemLongClickListener((view, position) -> false);
        mFileListAdapter.setOnStateChangeListener(new CloudSdkFileListAdapter.StateChangeListener() {

            @Override
            public void onSelectMode() {
                if (mBottomMenu != null)
                    mBottomMenu.setVisibility(View.VISIBLE);
                if (mSelectedTitleBar != null) {
                    mSelectedTitleBar.setVisibility(View.VISIBLE);
                    // With a single row in the list, entering select mode switches the toggle to
                    // its unselect-all text.
                    if (mFileListAdapter.getItemCount() == 1)
                        mSelectedTitleBar.showUnSelectedAllText();
                }
            }

            @Override
            public void onSelectUncheckAllMode() {
                if (mBottomMenu != null)
                    mBottomMenu.setVisibility(View.GONE);
            }


            @Override
            public void onCancel() {
                if (mBottomMenu != null)
                    mBottomMenu.setVisibility(View.GONE);
                if (mSelectedTitleBar != null) {
                    mSelectedTitleBar.setVisibility(View.GONE);
                    // Resets the toggle text, so the next selection session starts with select-all
                    // shown. This undoes the switch that onSelectMode may have made.
                    mSelectedTitleBar.showSelectedAllText();
                }
                if (mTitleBar != null)
                    mTitleBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSelect(int index, int selectedCount) {
                if (mSelectedTitleBar != null)
                    mSelectedTitleBar.setTitleHaveBeenSelected(selectedCount);
            }

            @Override
            public void onUnSelect(int index, int selectedCount) {
                if (mSelectedTitleBar != null)
                    mSelectedTitleBar.setTitleHaveBeenSelected(selectedCount);
            }

            @Override
            public void onDelete(ArrayList<Integer> indexList) {

            }

            @Override
            public void onDone(ArrayList<Integer> indexList) {

            }
        });
    }

    /**
     * 文件重命名
     */
    public void prepareReName() {
        // Only the first selected item is renamed, since callers reach this with exactly one
        // selected. An empty selection returns without showing a dialog.
        ArrayList<CloudSdkFileInfoModel> selectItem = mFileListAdapter.getSelectItem();
        if (selectItem.size() == 0) {
            return;
        }
        CloudSdkFileInfoModel cloudSdkFileInfo = selectItem.get(0);
        McsContentInfo contentInfo = cloudSdkFileInfo.getContentInfo();
        McsCatalogInfo catalogInfo = cloudSdkFileInfo.getCatalogInfo();
        // A row with content info is treated as a file even if catalog info is also set. The
        // dialog is prefilled with the name after CloudSdkFileModuleUtil strips the suffix, and
        // processFileRename combines the typed name with the stored suffix.
        if (contentInfo != null) {
            showInputDialog(CloudSdkFileModuleUtil.getNoSuffixName(contentInfo.contentName, contentInfo.contentSuffix), input -> processFileRename(contentInfo, input));
        } else if (cloudSdkFileInfo.getCatalogInfo() != null) {
            showInputDialog(catalogInfo.catalogName, input -> processCatalogRename(catalogInfo, input));
        }
    }

    /**
     * 处理文件夹重命名请求
     *
     * @param catalogInfo
     * @param catalogName
     */
    public void processCatalogRename(McsCatalogInfo catalogInfo, String catalogName) {
        // Worked case: old name "A", input "B". The model is set to "B", so updateCatalogInfo
        // builds its request with "B", and the model is reset to "A" below. If the server returns
        // result code 0, the callback sets "B" again and redraws.
        String oldCatalogName = catalogInfo.catalogName;
        catalogInfo.catalogName = catalogName;
        // Success also leaves selection mode before redrawing, since the renamed row was the
        // selected one.
        updateCatalogInfo(catalogInfo, () -> {
            catalogInfo.catalogName = catalogName;
            if (mFileListAdapter != null) {
                mFileListAdapter.cancel(true);
                mFileListAdapter.notifyDataSetChanged();
            }
        });
        // The request body has been built; the model keeps the old name until the server accepts.
        catalogInfo.catalogName = oldCatalogName;
    }

    /**
     * 文件重命名
     *
     * @param contentInfo 文件信息
     * @param contentName 文件名
     */
    public void processFileRename(McsContentInfo contentInfo, String contentName) {

        // The typed name comes from a suffix-less prompt, so the stored contentSuffix is combined
        // back in before the request. The same set, send and restore sequence as the folder rename
        // follows.
        String lastName = CloudSdkFileModuleUtil.getSuffixName(contentName, contentInfo.contentSuffix);
        String oldContentName = contentInfo.contentName;
        contentInfo.contentName = lastName;
        updateContentInfo(contentInfo, () -> {
            contentInfo.contentName = lastName;
            if (mFileListAdapter != null) {
                mFileListAdapter.cancel(true);
                mFileListAdapter.notifyDataSetChanged();
            }
        });
        // The request body has been built; the model keeps the old name until the server accepts.
        contentInfo.contentName = oldContentName;
    }

    /**
     * 更新目录请求
     *
     * @param catalogInfo
     * @param onSuccessListener
     */
    public void updateCatalogInfo(McsCatalogInfo catalogInfo, OnSuccessListener onSuccessListener) {
        // Reads the current account and token on each call. The XML body is built synchronously
        // from catalogInfo before requestXml returns, which the rename methods rely on when they
        // restore the old name right afterwards.
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsUpdateCatalogInfoReq updateCatalogInfoReq = new McsUpdateCatalogInfoReq();
        updateCatalogInfoReq.msisdn = userInfo.getAccount();
        updateCatalogInfoReq.catalogID = catalogInfo.catalogID;
        updateCatalogInfoReq.catalogName = catalogInfo.catalogName;
        String requestParam = XmlUtil.Object2XmlString(updateCatalogInfoReq);
        String url = "https://api.cloud-disk.example:443/richlifeApp/devapp/ICatalog";
        Map<String, String> headParams = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        CloudSdkBaseNetWork.getInstance().requestXml("", url, requestParam, headParams, new Callback() {
            // Network failures are only printed; the listener does not run and the list keeps
            // showing the old name.
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                McsUpdateCatalogInfoRsp rsp = XmlUtil.xml2Object(response.body().string(), McsUpdateCatalogInfoRsp.class);
                if (rsp != null) {
                    if (rsp.resultCode == 0) {
                        Logger.i("MainTest", "文件夹重命名成功");
                        runOnUiThread(onSuccessListener::onSuccess);
                    }
                }

            }
        });
    }

    /**
     * 更新文件名
     *
     * @param contentInfo
     * @param onSuccessListener
     */
    public void updateContentInfo(McsContentInfo contentInfo, OnSuccessListener onSuccessListener) {
        // Same flow as updateCatalogInfo, except the body comes from the request object's getBody
        // rather than XmlUtil and goes to the content endpoint.
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsUpdateContentInfoReq updateContentInfoReq = new McsUpdateContentInfoReq();
        updateContentInfoReq.msisdn = userInfo.getAccount();
        updateContentInfoReq.contentID = contentInfo.contentID;
        updateContentInfoReq.contentName = contentInfo.contentName;
        String requestParam = updateContentInfoReq.getBody();
        String url = "https://api.cloud-disk.example:443/richlifeApp/devapp/IContent";
        Map<String, String> headParams = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        CloudSdkBaseNetWork.getInstance().requestXml("", url, requestParam, headParams, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                McsUpdateContentInfoRsp rsp = XmlUtil.xml2Object(response.body().string(), McsUpdateContentInfoRsp.class);
                if (rsp != null) {
                    if (rsp.resultCode == 0) {
                        Logger.i("MainTest", "文件重命名成功");
                        runOnUiThread(onSuccessListener::onSuccess);
                    }
                }

            }
        });
    }

    /**
     * 显示输入框
     *
     * @param text                输入框数据
     * @param onSuccessValueListener 监听
     */
    public void showInputDialog(String text, OnSuccessValueListener onSuccessValueListener) {
        // The field is prefilled with text. Only the positive button calls the listener, passing
        // the typed name as is; no check for empty or unchanged input is made here, and the
        // negative button does nothing.
        CloudSdkFileInputDialog cloudSdkFileInputDialog = new CloudSdkFileInputDialog(this);
        cloudSdkFileInputDialog.setTitle("重命名");
        cloudSdkFileInputDialog.setEditText(text);
        cloudSdkFileInputDialog.setOnClickBottomListener(new CloudSdkFileInputDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick(String newName) {
                onSuccessValueListener.onSuccess(newName);
            }

            @Override
            public void onNegtiveClick() {

            }
        });
        cloudSdkFileInputDialog.show();
    }

    @Override
    protected void handleMessage(Message msg) {
        // Handles the messages requestDiskList queues on mHandler, so adapter changes happen here
        // rather than on the OkHttp callback thread.
        switch (msg.what) {
            case MSG_REFRESH_FILE_LIST_ADAPTER:
                if (msg.obj != null && mFileListAdapter != null) {
                    // The cast matches what requestDiskList puts in obj; the new list replaces the
                    // adapter's data wholesale before the redraw.
                    List<CloudSdkFileInfoModel> mResultList = (List<CloudSdkFileInfoModel>) msg.obj;
                    mFileListAdapter.setData(mResultList);
                    mFileListAdapter.notifyDataSetChanged();


                }
                break;
            case MSG_REFRESH_EMPTY:
                // arg1 carries the row count: 3 rows hide the empty view, and 0 rows show it.
                int visibility = msg.arg1 > 0 ? View.GONE : View.VISIBLE;
                if (mEmptyLayout != null) {
                    mEmptyLayout.setVisibility(visibility);
                }
                break;
        }
    }

    /**
     * 获取当前目录列表
     *
     * @param catalogID 路径ID
     */
    void requestDiskList(String catalogID) {
        // Plain reload with no follow-up action, used when navigation state should not change.
        requestDiskList(catalogID, null);
    }

    /**
     * 获取当前目录列表
     *
     * @param catalogID         路径ID
     * @param onSuccessListener 监听
     */
    void requestDiskList(String catalogID, OnSuccessListener onSuccessListener) {
        // Requests entries 1 through 200 of the folder with sortDirection 1. The range is fixed,
        // so each load asks for only that span.
        McsGetDiskReq mcsGetDiskReq = new McsGetDiskReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        mcsGetDiskReq.catalogID = catalogID;
        mcsGetDiskReq.startNumber = 1;
        mcsGetDiskReq.endNumber = 200;
        mcsGetDiskReq.sortDirection = 1;
        mcsGetDiskReq.msisdn = userInfo.getAccount();

        String url = "https://api.cloud-disk.example:443/richlifeApp/devapp/ICatalog";
        String requestParams = XmlUtil.Object2XmlString(mcsGetDiskReq);
        Map<String, String> headParams = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());

        CloudSdkBaseNetWork.getInstance().requestXml("", url, requestParams, headParams, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                List<CloudSdkFileInfoModel> mResultList = new ArrayList<>();
                // Folders are added before files, so folder rows come first in the adapter.
                McsGetDiskRsp rsp = XmlUtil.xml2Object(response.body().string(), McsGetDiskRsp.class);
                if (rsp != null) {
                    if (rsp.resultCode == 0) {
                        Logger.i("MainTest", "获取云盘列表成功");
                        if (rsp.getDiskResult != null) {
                            if (rsp.getDiskResult.catalogList != null) {
                                for (McsCatalogInfo item : rsp.getDiskResult.catalogList) {
                                    CloudSdkFileInfoModel cloudSdkFileInfo = new CloudSdkFileInfoModel();
                                    cloudSdkFileInfo.setCatalogInfo(item);
                                    mResultList.add(cloudSdkFileInfo);
                                }
                            }
                        }
                        if (rsp.getDiskResult != null) {
                            if (rsp.getDiskResult.contentList != null) {
                                for (McsContentInfo item : rsp.getDiskResult.contentList) {
                                    CloudSdkFileInfoModel cloudSdkFileInfo = new CloudSdkFileInfoModel();
                                    cloudSdkFileInfo.setContentInfo(item);
                                    mResultList.add(cloudSdkFileInfo);
                                }
                            }
                        }
                        // The list message is queued before the success callback is posted; both
                        // end up on the main thread.
                        final Message msg = mHandler.obtainMessage(MSG_REFRESH_FILE_LIST_ADAPTER, mResultList);
                        mHandler.sendMessage(msg);
                        // The callback runs only when resultCode is 0; it does not run from
                        // onFailure.
                        if (onSuccessListener != null)
                            runOnUiThread(onSuccessListener::onSuccess);
                    }
                }
                // The empty-state message is sent even when the body does not parse or the result
                // code is nonzero, with a count of 0 in those cases, so the empty view shows. A
                // network failure sends neither message.
                final Message emptyViewStatusMessage = mHandler.obtainMessage(MSG_REFRESH_EMPTY, mResultList.size(), -1);
                mHandler.sendMessage(emptyViewStatusMessage);
            }
        });
    }

    /**
     * 删除请求
     *
     * @param contentIDList     文件列表
     * @param catalogIDList     文件夹列表
     * @param onSuccessListener 成功后动作
     */
    void deleteCatatlogContent(List<String> contentIDList, List<String> catalogIDList,
                               OnSuccessListener onSuccessListener) {
        // A null ID list is left out of the request. A non-null one carries its size as length, so
        // an empty list is sent with length 0. The request uses opr 2 and the virtual catalog ID
        // from CloudSdkBaseUrlConfig.
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsMgtVirDirInfo mgtVirDirInfo = new McsMgtVirDirInfo();
        McsMgtVirDirInfoReq virDirInfoReq = new McsMgtVirDirInfoReq();
        if (contentIDList != null) {
            McsContentIDList mcsContentIDList = new McsContentIDList();
            mcsContentIDList.contentIDList = contentIDList;
            mcsContentIDList.length = contentIDList.size();
            virDirInfoReq.contentIDList = mcsContentIDList;
        }
        if (catalogIDList != null) {
            McsCatalogIDList mcsCatalogIDList = new McsCatalogIDList();
            mcsCatalogIDList.catalogIDList = catalogIDList;
            mcsCatalogIDList.length = catalogIDList.size();
            virDirInfoReq.catalogIDList = mcsCatalogIDList;
        }
        virDirInfoReq.opr = 2;
        virDirInfoReq.virCatalogID = CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_CLEAN;
        virDirInfoReq.account = userInfo.getAccount();
        mgtVirDirInfo.mgtVirDirInfoReq = virDirInfoReq;
        String requestParams = XmlUtil.Object2XmlString(mgtVirDirInfo);
        String url = "https://api.cloud-disk.example:443/richlifeApp/devapp/ICatalog";
        Map<String, String> headParams = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        CloudSdkBaseNetWork.getInstance().requestXml("", url, requestParams, headParams, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // On result code 0 the listener runs on the UI thread. Failures and other codes
                // are only printed or ignored, so the selection stays in place.
                McsMgtVirDirInfoRsp rsp = XmlUtil.xml2Object(response.body().string(), McsMgtVirDirInfoRsp.class);
                if (rsp != null) {
                    if (rsp.resultCode == 0) {
                        Logger.i("MainTest", "删除成功");
                        runOnUiThread(onSuccessListener::onSuccess);
                    }
                }

            }
        });
    }

    void showDeleteDialog() {

        // The keep-days text comes from preferences, with "7" as the fallback, and fills the
        // string resource's placeholder. For example, a stored "30" yields the message with 30 in
        // it.
        String recycleKeepDays = SharePreferencesUtil.getString("McsRecycleKeepDays", "7");
        String formatText = getResources().getString(R.string.can_retrieved_in_7_days);
        String fillText = String.format(formatText, recycleKeepDays);


        CloudSdkConfirmDialog confirmDialog = new CloudSdkConfirmDialog(this);
        confirmDialog.setTitle(getString(R.string.confirm_delete_all_files_in_folder))
        .setMessage(fillText)
        .setOnClickBottomListener(new CloudSdkConfirmDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                // IDs are read when confirm is pressed, so they reflect the selection at that
                // moment. After a successful delete, the adapter removes the selected rows locally
                // instead of reloading the folder.
                ArrayList<String> catalogIDList = mFileListAdapter.getCatalogSelectIds();
                ArrayList<String> contentIDList = mFileListAdapter.getContentSelectIds();
                deleteCatatlogContent(contentIDList, catalogIDList, () -> {
                    if (mFileListAdapter != null)
                        mFileListAdapter.delete(true);
                });
            }

            @Override
            public void onNegtiveClick() {

            }
        })
                .show();

    }

    /**
     * 物理返回键处理退出
     *
     * @param keyCode int 返回键值
     * @param event   KeyEvent 事件
     * @return boolean 是否拦截事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In any show state other than 1, Back only cancels selection and is consumed. Otherwise,
        // when a previous breadcrumb level exists, Back loads it, pops the path on success and is
        // consumed; at the root it falls through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFileListAdapter != null && mFileListAdapter.getShowState() != 1) {
                mFileListAdapter.cancel(true);
                return true;//拦截事件传递,从而屏蔽back键。
            } else {
                McsCatalogInfo ret = mFilePathLayout.getPreviousLevel();
                if (mFilePathLayout != null &&
                        ret != null &&
                        ret.catalogID != null) {
                    requestDiskList(ret.catalogID, () ->
                            mFilePathLayout.backToPreviousLevel()
                    );
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenFailuerEvnet(TokenFailuerEvnet event) {
        CloudSdkDialogUtil.createSingleDialog(this, "提示", "用户信息已失效，请重新登录", "重新登录", v -> back()).show();
    }

    private void back() {
        // Removes every activity tracked by ActivityCollector before starting the login route, so
        // Back cannot return to screens from the expired session.
        ActivityCollector.getInstance().removeAllActivity();
        ActivityUtil.startActivity("/main/cloudSdk/CloudSdkLoginActivity");
    }

    /**
     * Callback that receives a string; showInputDialog uses it to pass the typed name to a rename
     * handler.
     */
    public interface OnSuccessValueListener {
        /**
         * 成功后动作
         *
         * @param content 成功后携带的值
         */
        void onSuccess(String content);
    }

    /**
     * Callback with no value, run on the UI thread after a request succeeds, such as the
     * navigation updates passed to requestDiskList.
     */
    public interface OnSuccessListener {
        /**
         * 成功后动作
         */
        void onSuccess();
    }
}
