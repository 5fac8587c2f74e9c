/*
 * Shows one family-cloud folder at a time as a paged list, with a breadcrumb path bar, a title
 * bar, pull-to-refresh and a status layout. Subclasses supply the layout and the adapter. Taps,
 * pull gestures and back presses all end in requestDiskList, which posts a content query for the
 * current path. On success it fills the adapter, moves mIndex and stores the page in
 * mCacheCatalogList under the folder id and page number. Going back or tapping a breadcrumb reuses
 * a cached first page when there is one and queries again otherwise, and every load ends with
 * MSG_REFRESH_EMPTY, which picks the status view.
 */
package com.chinamobile.mcloud.sdk.common.file.filelist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkCallback;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.ZoomActivityData;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudContent;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentlist.QueryContentListReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentlist.QueryContentListRsp;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.DoubleClickUtil;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.ResourcesUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFamilyFileInfoModel;
import com.chinamobile.mcloud.sdk.common.data.ImageContentList;
import com.chinamobile.mcloud.sdk.common.event.RemoveFromFamilyEvent;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkFileModuleUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFamilyFilePathLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkPullRefreshLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses must set up the adapter in initFileListAdapter before initFileListRecyclerView reads
 * it through getFileListAdapter.
 */
public abstract class CloudSdkCommFamilyFileListActivity extends CloudSdkBaseActivity {

    protected ViewGroup mTitleBarLayout;

    /**
     * Set by the pull gestures so that the next requestDiskList skips the full-screen LOADING
     * status; requestDiskList clears it on every call.
     */
    public boolean mIsUpDownRefresh;
    /**
     * The intent extra read in onCreate; its value is sent as catalogType in every query, and
     * TYPE_CATALOG_DOC is used when the extra is absent.
     */
    public static String INTENT_CATALOG_TYPE = "INTENT_CATALOG_TYPE";
    public static int TYPE_CATALOG_PHOTO = 1;
    public static int TYPE_CATALOG_MUSIC = 2;
    public static int TYPE_CATALOG_DOC = 3;
    protected int mCatalogType;
    protected FamilyCloud mFamilyCloud;
    /**
     * Sent as cloudID in every query and passed to the file viewers as the family cloud id.
     */
    protected String mCloudId;
    protected CloudSdkCommonMultiStatusLayout mMultiStatusLayout;
    protected RecyclerView mFileListRv;
    public CloudSdkFamilyFilePathLayout mFilePathLayout;
    protected CloudSdkPullRefreshLayout mPullRefreshLayout;
    public CloudSdkTitleBar mTitleBar;
    /**
     * 当切换路径时，再切换回原先的路径，走缓存，不走网络获取数据
     * 缓存结构：目录id -> (页码 -> 该页数据)
     */
    protected androidx.collection.ArrayMap<String, androidx.collection.ArrayMap<Integer, List<CloudSdkFamilyFileInfoModel>>> mCacheCatalogList;
    /**
     * Sent after every load, failed or successful, and after cached navigation; handleMessage uses
     * it to stop the spinners and choose the status view.
     */
    protected final int MSG_REFRESH_EMPTY = 1002;
    /**
     * Taps closer together than this are dropped by DoubleClickUtil; the same value is also passed
     * to stopRefresh after cached navigation.
     */
    private static final long DOUBLE_CLICK_TIME = 300;
    /**
     * Last page number loaded for the shown folder: a refresh resets it to 1, and a load-more asks
     * for mIndex + 1 and adds one on success.
     */
    protected int mIndex = 1;

    /**
     * The cache is created here, before onCreate, so cache lookups never see a null map.
     */
    public CloudSdkCommFamilyFileListActivity() {
        mCacheCatalogList = new androidx.collection.ArrayMap<>();
        mCatalogType = TYPE_CATALOG_DOC;
    }

    public abstract int getLayoutId();

    protected abstract void initFileListAdapter();

    /**
     * @return 获取当前adapter
     */
    protected abstract CloudSdkCommFamilyFileListAdapter getFileListAdapter();

    /**
     * 获取当前adapterItem
     *
     * @return 获取当前adapterItem
     */
    public abstract CloudSdkFamilyFileInfoModel getAdapterItem(int position);

    private CloudSdkPullRefreshLayout.onRefreshListener onRefreshListener = new CloudSdkPullRefreshLayout.onRefreshListener() {
        @Override
        public void onDownRefresh() {
            // Pull-down drops every cached page of the current folder so the fresh first page
            // replaces them. It also turns pull-up back on, because an earlier empty page may have
            // switched it off.
            mIsUpDownRefresh = true;
            mPullRefreshLayout.setPullUpEnable(true);
            mCacheCatalogList.remove(mFilePathLayout.getCurrentCategoryId());
            requestDiskList(mFilePathLayout.getFamilyFilePathIdParam(), true, null);
        }

        @Override
        public void onUpRefresh() {
            // Pull-up asks for the next page and leaves the cache as it is.
            mIsUpDownRefresh = true;
            requestDiskList(mFilePathLayout.getFamilyFilePathIdParam(), false, null);
        }
    };

    public interface OnSuccessValueListener {

        void onSuccess(String currentPathId);
    }

    /**
     * Run on the UI thread after a successful response for the folder that was current when the
     * request was sent.
     */
    public interface OnSuccessListener {

        void onSuccess();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there depends on it.
        setContentView(getLayoutId());
        Intent intent = getIntent();
        if (intent != null) {
            mCatalogType = intent.getIntExtra(INTENT_CATALOG_TYPE, TYPE_CATALOG_DOC);
        }
        initView();
    }

    protected void initView() {
        mMultiStatusLayout = findViewById(R.id.multi_status_layout);
        mMultiStatusLayout.setEmptyText(ResourcesUtil.getString(R.string.no_content_yet));
        mMultiStatusLayout.setRefreshBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the status layout reloads the first page of the current path.
                requestDiskList(mFilePathLayout.getFamilyFilePathIdParam());
            }
        });
        mFilePathLayout = findViewById(R.id.top_path_layout);
        mFilePathLayout.setOnItemClickListener(new CloudSdkFamilyFilePathLayout.OnItemClickListener() {

            @Override
            public void onItemClick(CloudCatalogInfo info) {
                if (!DoubleClickUtil.isFastClick(DOUBLE_CLICK_TIME)) {
                    // Cache hit: jump the breadcrumb, show a copy of cached page 1 and reset
                    // mIndex without any network call. mCurrentFullPath is taken from the path
                    // layout because no response supplies it here.
                    if (getCacheData(info.catalogID, 1, true) != null) {
                        mFilePathLayout.jumpSpecifiedLevel(info);
                        mTitleBar.setTitle(info.catalogName);
                        mIndex = 1;
                        getFileListAdapter().setData(getCacheData(info.catalogID, 1, true));
                        getFileListAdapter().notifyDataSetChanged();
                        mHandler.sendEmptyMessage(MSG_REFRESH_EMPTY);
                        mPullRefreshLayout.stopRefresh(DOUBLE_CLICK_TIME);
                        mCurrentFullPath = mFilePathLayout.getFamilyFilePathIdParam();
                    } else {
                        // Cache miss: the jump comes first so that requestDiskList captures the
                        // new folder as its current id. This call passes the catalog id itself as
                        // the path, whereas the other callers pass getFamilyFilePathIdParam.
                        mFilePathLayout.jumpSpecifiedLevel(info);
                        mTitleBar.setTitle(info.catalogName);
                        requestDiskList(info.catalogID, true, () -> {
                        });
                    }
                }
            }
        });
        mFilePathLayout.setOnPathChangeListener(new CloudSdkFamilyFilePathLayout.OnPathChangeListener() {

            @Override
            public void onPathChange(CloudSdkFamilyFilePathLayout parent) {
                // Any path change turns both pull directions back on, so a folder whose last page
                // was empty can load more again.
                mPullRefreshLayout.setPullUpEnable(true);
                mPullRefreshLayout.setPullDownEnable(true);
            }
        });
        mPullRefreshLayout = findViewById(R.id.pull_refresh_layout);
        mPullRefreshLayout.setOnRefresh(onRefreshListener);
        initTitleBar();
        initFileListRecyclerView();

    }

    protected void initTitleBar() {
        mTitleBar = findViewById(R.id.titleBar);
        mTitleBarLayout = findViewById(R.id.fl_title_bar);
        SystemUtil.resizeTitleBar(mTitleBarLayout);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);
        // Back in the title bar climbs one folder level and finishes the activity only when
        // processPreviousCatalog finds no parent.
        mTitleBar.setBackClickListener(v -> {
            if (DoubleClickUtil.isFastClick(DOUBLE_CLICK_TIME)){
                return;
            }
            if (!processPreviousCatalog()) {
                finish();
            }
        });
    }

    protected void initFileListRecyclerView() {
        mFileListRv = findViewById(R.id.recyclerview_file_list);
        initFileListAdapter();
        mFileListRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mFileListRv.setAdapter(getFileListAdapter());
        if (getFileListAdapter() != null) {
            // Item taps are throttled by DOUBLE_CLICK_TIME and then handled by onItemClick.
            getFileListAdapter().setOnItemClickListener((view, position) -> {
                if (!DoubleClickUtil.isFastClick(DOUBLE_CLICK_TIME)) {
                    onItemClick(view, position);
                }
            });
        }
    }

    //缓存目录
    public List<CloudSdkFamilyFileInfoModel> getCacheData(String currentCategoryId, int index, boolean isRefresh) {
        // Returns null when the folder has no cached pages; it can also return null when the
        // folder is cached but the page asked for is not.
        if (mCacheCatalogList.get(currentCategoryId) == null) {
            return null;
        } else {
            // A refresh reads page 1, otherwise page index + 1 (the page a load-more would fetch
            // next), so index 2 gives page 3. A deep copy is returned so that adapter edits do not
            // change the cache.
            return SystemUtil.deepCopy(isRefresh ?
                mCacheCatalogList.get(currentCategoryId).get(1) :
                mCacheCatalogList.get(currentCategoryId).get(index + 1));
        }
    }

    public void putCacheData(String currentCategoryId, int index, List<CloudSdkFamilyFileInfoModel> list) {
        // An empty list is never stored, so an empty folder is always queried again when the user
        // navigates back to it.
        if (TextUtils.isEmpty(currentCategoryId) || list == null || list.size() == 0) {
            return;
        }
        androidx.collection.ArrayMap<Integer, List<CloudSdkFamilyFileInfoModel>> listSparseArray = mCacheCatalogList.get(currentCategoryId);
        if (listSparseArray == null) {
            listSparseArray = new androidx.collection.ArrayMap<>();
        }
        // The stored page is also a deep copy, e.g. a refresh stores page 1 and the following
        // load-more stores page 2 under the same folder id.
        listSparseArray.put(index, SystemUtil.deepCopy(list));
        mCacheCatalogList.put(currentCategoryId, listSparseArray);
    }


    public void removeCacheData(String currentCategoryId) {
        // Does nothing until initView has set the path layout.
        if (mFilePathLayout == null) {
            return;
        }
        mCacheCatalogList.remove(currentCategoryId);
    }

    /**
     * Full id path of the shown folder, taken from the last response or from the path layout after
     * cached navigation; file viewers get it as INTENT_FULL_ID_PATH, and it is used to build the
     * zoom photo id.
     */
    public String mCurrentFullPath;

    /**
     * Renames matching entries in place across every cached page of the folder; the adapter's own
     * list is not touched. A folder entry matches when catalogNode.catalogID contains its id as a
     * substring, and a file entry matches the same way with contentNode.contentID.
     */
    public void updateCacheFileName(String currentCategoryId, CloudCatalogInfo catalogNode, CloudContent contentNode) {
        if (mFilePathLayout == null || mCacheCatalogList.get(currentCategoryId) == null) {
            return;
        }
        Iterator<Map.Entry<Integer, List<CloudSdkFamilyFileInfoModel>>> iterator = mCacheCatalogList.get(currentCategoryId).entrySet()
            .iterator();
        while (iterator.hasNext()) {
            List<CloudSdkFamilyFileInfoModel> data = iterator.next().getValue();
            for (int i = data.size() - 1; i >= 0; i--) {
                // Because of the else-if, an entry that has catalog info is never checked against
                // contentNode, even when catalogNode is null.
                if (data.get(i).getCatalogInfo() != null && catalogNode != null) {
                    if (catalogNode.catalogID.contains(data.get(i).getCatalogInfo().catalogID)) {
                        data.get(i).getCatalogInfo().catalogName = catalogNode.catalogName;
                    }
                } else if (data.get(i).getContentInfo() != null && contentNode != null) {
                    if (contentNode.contentID.contains(data.get(i).getContentInfo().contentID)) {
                        data.get(i).getContentInfo().contentName = contentNode.contentName;
                    }
                }
            }
        }
    }

    /**
     * Shortcut for a first-page load with no success callback.
     */
    public void requestDiskList(String fileId) {
        requestDiskList(fileId, true, null);
    }

    /**
     * @param fileId    - 要查询的目录路径
     * @param isRefresh - 是否从第一页重新加载
     * @param listener  - 成功后的回调
     */
    protected void requestDiskList(String fileId, boolean isRefresh, OnSuccessListener listener) {
        // Folder id captured before sending, so that a response arriving after the user has moved
        // to another folder can be dropped.
        final String currentCategoryId = mFilePathLayout.getCurrentCategoryId();
        // Only non-gesture first-page loads show the full-screen loading view; a pull gesture
        // already shows its own indicator.
        if (isRefresh && !mIsUpDownRefresh) {
            mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.LOADING);
        }
        // Cleared here so that the next non-gesture load shows loading again.
        mIsUpDownRefresh = false;
        QueryContentListReq queryDiskListReq = new QueryContentListReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        CommonAccountInfo commonAccountInfo = new CommonAccountInfo();
        // The same account is sent in the body and, together with the token, in the request
        // headers.
        commonAccountInfo.account = userInfo.getAccount();
        commonAccountInfo.accountType = "1";
        queryDiskListReq.commonAccountInfo = commonAccountInfo;
        queryDiskListReq.catalogType = mCatalogType;
        queryDiskListReq.path = fileId;
        queryDiskListReq.cloudID = mCloudId;
        queryDiskListReq.sortDirection = 1;
        queryDiskListReq.contentSortType = 0;
        // A refresh asks for page 1 and turns pull-up back on; otherwise it asks for mIndex + 1,
        // so after two pages have loaded it requests page 3.
        if (isRefresh) {
            queryDiskListReq.pageInfo = new PageInfo(Constant.PAGE_SIZE, 1);
            mPullRefreshLayout.setPullUpEnable(true);
        } else {
            queryDiskListReq.pageInfo = new PageInfo(Constant.PAGE_SIZE, mIndex + 1);
        }
        Map<String, String> headerParams = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        String jsonBody = JsonUtil.object2JsonString(queryDiskListReq);
        CloudSdkBaseNetWork.getInstance()
            .requestJson("", "https://photo.caiyun.feixin.10086.cn/andAlbum/openApi/queryContentListV2", jsonBody, headerParams, new CloudSdkCallback<QueryContentListRsp>(false) {
                @Override
                public void onError(String errorCode, @androidx.annotation.Nullable String errorMsg, @androidx.annotation.Nullable Response response) {
                    // The status message is sent first so the spinners stop whatever the error.
                    // Not-member and not-exist codes show a toast, post RemoveFromFamilyEvent on
                    // the EventBus and close the screen; any other code shows the error toast.
                    mHandler.sendEmptyMessage(MSG_REFRESH_EMPTY);
                    if (errorCode.equals(Constant.RESULT_CODE_FAMILY_NOT_MEMBER) || errorCode.equals(Constant.RESULT_CODE_FAMILY_NOT_EXIST)) {
                        CloudSdkCommFamilyFileListActivity.this.showToast("家庭不存在");
                        EventBus.getDefault().post(new RemoveFromFamilyEvent());
                        finish();
                    } else {
                        showErrorToast(errorCode);
                    }
                }

                @Override
                public void onSuccess(QueryContentListRsp result, String content, Response response) {
                    // Responses for a folder the user has already left are ignored, and no status
                    // message or callback is sent for them.
                    if (!mFilePathLayout.getCurrentCategoryId().equals(currentCategoryId)) {
                        return;
                    }
                    List<CloudSdkFamilyFileInfoModel> fileList = new ArrayList<CloudSdkFamilyFileInfoModel>();
                    Logger.i("MainTest", "获取云盘列表成功");

                    // The full path comes from the response, so file taps made after this load use
                    // the server's path.
                    mCurrentFullPath = result.path;
                    // Folders are added first and files after them; a null list from the server is
                    // simply skipped.
                    if (result.cloudCatalogList != null) {
                        for (CloudCatalogInfo cloudCatalogInfo : result.cloudCatalogList) {
                            CloudSdkFamilyFileInfoModel cloudSdkFamilyFileInfoModel = new CloudSdkFamilyFileInfoModel();
                            cloudSdkFamilyFileInfoModel.setCatalogInfo(cloudCatalogInfo);
                            fileList.add(cloudSdkFamilyFileInfoModel);
                        }
                    }
                    if (result.cloudContentList != null) {
                        for (CloudContent cloudContent : result.cloudContentList) {
                            CloudSdkFamilyFileInfoModel cloudSdkFamilyFileInfoModel = new CloudSdkFamilyFileInfoModel();
                            cloudSdkFamilyFileInfoModel.setContentInfo(cloudContent);
                            fileList.add(cloudSdkFamilyFileInfoModel);
                        }
                    }
                    // The adapter, mIndex and the cache change only here, on the UI thread. The
                    // page is cached under the updated mIndex: a refresh stores page 1 and the
                    // next load-more stores page 2. A back or path tap may come before this runs,
                    // so the folder is checked again here.
                    runOnUiThread(() -> {
                        if (!mFilePathLayout.getCurrentCategoryId().equals(currentCategoryId)) return;
                        if (isRefresh) {
                            mIndex = 1;
                            getFileListAdapter().setData(fileList);
                        } else {
                            getFileListAdapter().addData(fileList);
                            mIndex++;
                        }
                        getFileListAdapter().notifyDataSetChanged();

                        //缓存目录数据
                        putCacheData(mFilePathLayout.getCurrentCategoryId(), mIndex, fileList);
                    });
                    // An empty page, or a response without a result field, switches pull-up off so
                    // that no further load-more is attempted; a refresh or a path change turns it
                    // back on.
                    if (result == null || result.result == null || fileList.size() == 0) {
                        mPullRefreshLayout.setPullUpEnable(false);
                    }
                    // Sent from the main thread after the list, unless a back or path tap came first.
                    runOnUiThread(() -> {
                        if (mFilePathLayout.getCurrentCategoryId().equals(currentCategoryId)) mHandler.sendEmptyMessage(MSG_REFRESH_EMPTY);
                    });
                    // The callback is not run when the response was dropped because the folder
                    // changed.
                    if (listener != null) {
                        runOnUiThread(() -> listener.onSuccess());
                    }
                }
            });
    }

    @Override
    protected void handleMessage(Message msg) {
        // No network shows the REFRESH status with its retry button; otherwise the status is EMPTY
        // when the adapter has no items and NONE when it has some.
        if (msg.what == MSG_REFRESH_EMPTY) {
            hideProgress();
            mPullRefreshLayout.stopRefresh(100);
            if (!NetworkUtil.isActiveNetworkAvaliable(getContext())) {
                mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH);
            } else {
                if (getFileListAdapter().getItemCount() == 0) {
                    mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.EMPTY);

                } else {
                    mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.NONE);
                }
            }
        }
    }

    /**
     * 列表项点击：目录则进入下一级并请求数据，文件则交给 onItemFileClick 处理
     */
    protected void onItemClick(View view, int position) {
        CloudSdkFamilyFileInfoModel bean = getAdapterItem(position);
        // A position with no item is ignored.
        if (bean == null) {
            return;
        }
        // A folder tap pushes a path level and clears the list at once, so the old folder's items
        // never show while the new one loads. It then loads page 1 of the new full path and calls
        // the onItemCatalogClick hook.
        if (bean.getCatalogInfo() != null) {
            mFilePathLayout.addLevel(bean.getCatalogInfo());
            mTitleBar.setTitle(bean.getCatalogInfo().catalogName);
            getFileListAdapter().setData(new ArrayList<>());
            getFileListAdapter().notifyDataSetChanged();
            requestDiskList(mFilePathLayout.getFamilyFilePathIdParam(), true, () -> {
            });
            onItemCatalogClick(view, position, bean.getCatalogInfo());
        } else if (bean.getContentInfo() != null) {
            onItemFileClick(view, position, bean.getContentInfo());
        }
    }

    protected void onMusicItemClick() {

    }

    /**
     * By default the file opens with this screen's cloud id and mCurrentFullPath.
     */
    protected void onItemFileClick(View view, int position, CloudContent cloudContent) {
        didSelectFileWithFileNode(getFileListAdapter(), mCloudId, mCurrentFullPath, cloudContent);
    }

    /**
     * Hook called after the folder load has been started.
     */
    protected void onItemCatalogClick(View v, int position, CloudCatalogInfo node) {

    }

    /**
     * Opens a viewer chosen by content type; nothing happens when the content cannot be converted.
     * Types that match no branch fall through to the document preview with the same extras as
     * documents.
     */
    public static void didSelectFileWithFileNode(CloudSdkCommFamilyFileListAdapter adapter, String cloudId, String fullPath, CloudContent cloudContent) {
        McsContentInfo contentInfo = CloudSdkFileModuleUtil.convertCloudContent(cloudContent);
        if (contentInfo == null) {
            return;
        }
        // 2：音乐，3：视频
        if (contentInfo.contentType == Constant.TYPE_CONTENT_AUDIO) {
            didSelectMusicWithFileNode(contentInfo);
        } else if (contentInfo.contentType == Constant.TYPE_CONTENT_VIDEO) {
            didSelectVideoWithFileNode(contentInfo);
        } else if (contentInfo.contentType == Constant.TYPE_CONTENT_DOCUMENT || contentInfo.contentType == Constant.TYPE_CONTENT_APK
            || contentInfo.contentType == Constant.TYPE_CONTENT_SHARED_PPT || contentInfo.contentType == Constant.TYPE_CONTENT_SHARED_EXCEL) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("INTENT_CONTENT_CLASS", contentInfo);
            extras.put("INTENT_CLOUD_TYPE", Constant.TYPE_CLOUD_FAMILY);
            extras.put("INTENT_FAMILY_CLOUD_ID", cloudId);
            extras.put("INTENT_FULL_ID_PATH", fullPath);
            ActivityUtil.startActivity("/community/cloudSdk/CloudSdkDocumentPreviewActivity", extras);
        } else if (contentInfo.contentType == Constant.TYPE_CONTENT_IMAGE) {
            // The image viewer gets the adapter's image list and the index of the tapped image
            // inside it.
            ImageContentList imageContentList = adapter.getImageContentList(contentInfo.contentID);
            McsTypeChangeInfo info = new McsTypeChangeInfo();
            info.contentItems = imageContentList.imageList;
            ZoomActivityData.position = imageContentList.selectedImageIndex;
            // The zoom screen reads these static fields, so they must all be set before the
            // activity is started.
            ZoomActivityData.info = info;
            ZoomActivityData.showBottom = true;
            ZoomActivityData.bean = null;
            ZoomActivityData.groupID = cloudId;
            // For example, full path "a/b" and content id "c" give photo id "a/b/c".
            ZoomActivityData.photoID = fullPath + "/" + contentInfo.contentID;
            ZoomActivityData.zoomType = 3;
            ActivityUtil.startActivity("/community/cloudSdk/CloudSdkZoomActivity");
        } else {
            Map<String, Object> extras = new HashMap<>();
            extras.put("INTENT_CONTENT_CLASS", contentInfo);
            extras.put("INTENT_CLOUD_TYPE", Constant.TYPE_CLOUD_FAMILY);
            extras.put("INTENT_FAMILY_CLOUD_ID", cloudId);
            extras.put("INTENT_FULL_ID_PATH", fullPath);
            ActivityUtil.startActivity("/community/cloudSdk/CloudSdkDocumentPreviewActivity", extras);
        }
    }

    /**
     * The player gets the whole converted content under the "data" extra; the URL is only logged.
     */
    private static void didSelectMusicWithFileNode(McsContentInfo contentInfo) {
        Logger.i("File", "音乐播放地址:" + contentInfo.presentURL);
        Map<String, Object> extras = new HashMap<>();
        extras.put("data", contentInfo);
        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkAudioPlayActivity", extras);
    }

    /**
     * The three playback URLs are logged, and the player gets the whole content under "data".
     */
    private static void didSelectVideoWithFileNode(McsContentInfo contentInfo) {
        Logger.i("File", "视频高清播放地址:" + contentInfo.presentHURL);
        Logger.i("File", "视频标清播放地址:" + contentInfo.presentURL);
        Logger.i("File", "视频流畅播放地址:" + contentInfo.presentLURL);
        Map<String, Object> extras = new HashMap<>();
        extras.put("data", contentInfo);
        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkVideoPlayActivity", extras);
    }

    /**
     * Returns true when it moved up one level and false at the root, so callers finish the
     * activity or let the system handle back. On a cache hit it works like the cached breadcrumb
     * jump; on a miss it goes back first so that the request captures the parent folder id.
     */
    protected boolean processPreviousCatalog() {
        CloudCatalogInfo previousLevel = mFilePathLayout.getPreviousLevel();
        if (mFilePathLayout != null && previousLevel != null && previousLevel.catalogID != null) {
            if (getCacheData(previousLevel.catalogID, 1, true) != null) {
                mIndex = 1;
                mFilePathLayout.backToPreviousLevel();
                mTitleBar.setTitle(previousLevel.catalogName);
                getFileListAdapter().setData(getCacheData(previousLevel.catalogID, 1, true));
                getFileListAdapter().notifyDataSetChanged();
                mHandler.sendEmptyMessage(MSG_REFRESH_EMPTY);
                mPullRefreshLayout.stopRefresh(DOUBLE_CLICK_TIME);
                mCurrentFullPath = mFilePathLayout.getFamilyFilePathIdParam();
            } else {
                mFilePathLayout.backToPreviousLevel();
                mTitleBar.setTitle(previousLevel.catalogName);
                requestDiskList(mFilePathLayout.getFamilyFilePathIdParam(), true, () -> {
                });
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back climbs the folder path the same way and falls through to the default
        // handling only at the root.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (processPreviousCatalog()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
