/*
 * Abstract base screen for browsing a cloud drive's catalog tree one page at a time. Subclasses
 * supply the layout, the adapter and item lookup. onCreate sets the content view, registers for
 * EventBus events and wires the path bar, title bar, pull-to-refresh layout and list. Tapping a
 * catalog pushes a path level and loads its first page. Tapping a file routes it by content type
 * to a preview or player screen. requestDiskList sends an XML request, turns the reply into list
 * models, then on the main thread updates the adapter and a per-catalog page cache that back and
 * path navigation reuse without a network call.
 */
package com.chinamobile.mcloud.sdk.common.file.filelist;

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
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.config.TokenFailuerEvnet;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.ZoomActivityData;
import com.chinamobile.mcloud.sdk.base.data.getdisk.McsGetDiskReq;
import com.chinamobile.mcloud.sdk.base.data.getdisk.McsGetDiskRsp;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.ActivityCollector;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.DoubleClickUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;
import com.chinamobile.mcloud.sdk.common.data.ImageContentList;
import com.chinamobile.mcloud.sdk.common.event.CloudClearFileCacheEvent;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkStringUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFilePathLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkPullRefreshLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
 * Subclasses must provide getLayoutId, initFileListAdapter, getFileListAdapter and getAdapterItem.
 * The layout must contain every view ID looked up in initView and its helpers.
 */
public abstract class CloudSdkCommFileListActivity extends CloudSdkBaseActivity {


    /**
     * Set to true by the pull listener just before it calls requestDiskList, so that request skips
     * the LOADING status. requestDiskList clears it again before sending.
     */
    public  boolean isUpDownRefresh;
    public CloudSdkFilePathLayout mFilePathLayout;
    public CloudSdkTitleBar mTitleBar;
    public CloudSdkPullRefreshLayout mPullRefreshLayout;
    /**
     * The photo, video and app-collection models stay null until initSystemCatalog runs. While
     * they are null, requestDiskList neither prepends nor matches them.
     */
    public CloudSdkFileInfoModel mSysPhotoInfoModel;
    public CloudSdkFileInfoModel mSysVideoInfoModel;
    public CloudSdkFileInfoModel mSysAppCollectionInfoModel;
    /**
     * Count of pages loaded for the open catalog: 1 after a refresh, plus one for each appended
     * page. It also serves as the cache key for the page just stored.
     */
    public int mIndex = 1;
    protected ViewGroup mTitleBarLayout;
    protected View mEmptyLayout;
    protected CloudSdkCommonMultiStatusLayout mMultiStatusLayout;
    protected RecyclerView mFileListRv;
    /**
     * When false, replies list only catalogs, and their files are left out.
     */
    protected boolean mNeedDiskContent = true;
    /**
     * Catalog ID maps to page number, which maps to a deep copy of that page's models.
     */
    protected androidx.collection.ArrayMap<String, androidx.collection.ArrayMap<Integer, List<CloudSdkFileInfoModel>>> mCacheCatalogList = new androidx.collection.ArrayMap<>();
    /**
     * Handled by handleMessage to end the refresh animation and choose the status view.
     */
    protected final int MSG_REFRESH_EMPTY = 1002;
    /**
     * Passed to DoubleClickUtil.isFastClick; taps it reports as fast are dropped.
     */
    private static final long DOUBLE_CLICK_TIME = 300;
    /**
     * Run on the main thread after any response for the catalog still open, whatever its result
     * code.
     */
    public interface OnSuccessListener {
        void onSuccess();
    }

    public interface OnSuccessValueListener {
        void onSuccess(String json);
    }

    public abstract int getLayoutId();

    /**
     * 返回登录页
     */
    private void back() {
        // Every collected activity is closed before the login route opens, so back navigation
        // cannot return to screens of the expired session.
        ActivityCollector.getInstance().removeAllActivity();
        ActivityUtil.startActivity("/main/cloudSdk/CloudSdkLoginActivity");
    }

    /**
     * 跳转 -- Item的文件
     */
    protected void didSelectDocumentWithFileNode(McsContentInfo info) {
        // The content and the personal-cloud type go to the document preview route as extras.
        Map<String, Object> bundle = new HashMap<>();
        bundle.put("INTENT_CONTENT_CLASS", info);
        bundle.put("INTENT_CLOUD_TYPE", Constant.TYPE_CLOUD_PERSONAL);
        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkDocumentPreviewActivity", bundle);
    }

    /**
     * 跳转文件预览
     *
     * @param info 文件信息
     */
    protected void didSelectFileWithFileNode(int position, McsContentInfo info) {
        if (info == null) {
            return;
        }
        // Audio goes to the player, video to the video player, documents, APKs and shared PPT or
        // Excel files to document preview, images to the zoom viewer, and anything else to
        // didSelectOtherWithFileNode.
        if (info.contentType == Constant.TYPE_CONTENT_AUDIO) {
            didSelectMusicWithFileNode(info);
        } else if (info.contentType == Constant.TYPE_CONTENT_VIDEO) {
            didSelectVideoWithFileNode(info);
        } else if (info.contentType == Constant.TYPE_CONTENT_DOCUMENT || info.contentType == Constant.TYPE_CONTENT_APK
                || info.contentType == Constant.TYPE_CONTENT_SHARED_PPT
                || info.contentType == Constant.TYPE_CONTENT_SHARED_EXCEL) {
            didSelectDocumentWithFileNode(info);
        } else if (info.contentType == Constant.TYPE_CONTENT_IMAGE) {
            didSelectImageWithFileNode(info);
        } else {
            didSelectOtherWithFileNode(info);
        }
    }



    /**
     * 跳转到文件预览界面
     */
    protected void didSelectImageWithFileNode(McsContentInfo info) {
        // The adapter builds the image list of the current listing and the index of this content
        // ID in it, so the zoom screen can page through sibling images.
        ImageContentList imageContentList = getFileListAdapter().getImageContentList(info.contentID);
        McsTypeChangeInfo mcsTypeChangeInfo = new McsTypeChangeInfo();
        mcsTypeChangeInfo.contentItems = imageContentList.imageList;
        // These static fields pass data to the zoom screen, so they must be set before it starts.
        // bean is reset so values from an earlier opening are not reused.
        ZoomActivityData.position = imageContentList.selectedImageIndex;
        ZoomActivityData.info = mcsTypeChangeInfo;
        ZoomActivityData.showBottom = true;
        ZoomActivityData.bean = null;
        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkZoomActivity");
    }



    /**
     * 跳转播放音乐页面
     */
    protected void didSelectMusicWithFileNode(McsContentInfo info) {
        Logger.i("File", "音乐播放地址:" + info.presentURL);
        Map<String, Object> bundle = new HashMap<>();
        bundle.put("data", info);
        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkAudioPlayActivity", bundle);
    }

    /**
     * 跳转 -- 其他文件
     */
    protected void didSelectOtherWithFileNode(McsContentInfo info) {
        // By default, unknown types open in document preview.
        didSelectDocumentWithFileNode(info);
    }

    /**
     * 跳转播放视频页面
     */
    protected void didSelectVideoWithFileNode(McsContentInfo info) {
        Logger.i("File", "视频高清播放地址:" + info.presentHURL);
        Logger.i("File", "视频标清播放地址:" + info.presentURL);
        Logger.i("File", "视频流畅播放地址:" + info.presentLURL);
        Map<String, Object> bundle = new HashMap<>();
        bundle.put("data", info);
        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkVideoPlayActivity", bundle);
    }


    protected abstract void initFileListAdapter();

    protected abstract CloudSdkCommFileListAdapter getFileListAdapter();

    public abstract CloudSdkFileInfoModel getAdapterItem(int position);

    /**
     * 取缓存的某页数据：首页取第1页，否则取 index + 1 页
     */
    public List<CloudSdkFileInfoModel> getCacheData(String catalogId, int index, boolean isFirstPage) {
        // A catalog with no cache entry returns null. Callers test the first page this way to
        // decide between cache and network.
        if (mCacheCatalogList.get(catalogId) == null) {
            return null;
        }
        androidx.collection.ArrayMap<Integer, List<CloudSdkFileInfoModel>> integerListMap = mCacheCatalogList.get(catalogId);
        Integer page;
        // The first page is always key 1. Otherwise the key is index + 1; for example, index 2
        // reads page 3.
        if (isFirstPage) {
            page = 1;
        } else {
            page = index + 1;
        }
        // A deep copy is returned, so adapter edits never change the cached page.
        return SystemUtil.deepCopy(integerListMap.get(page));
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg.what == MSG_REFRESH_EMPTY) {
            // The refresh animation stops after 100. The status is then REFRESH (with a retry
            // button) when there is no network, EMPTY when the adapter holds nothing, and NONE
            // otherwise.
            mPullRefreshLayout.stopRefresh(100);
            if (!NetworkUtil.isActiveNetworkAvaliable(getContext())) {
                mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH);
            } else if (getFileListAdapter().getItemCount() == 0) {
                mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.EMPTY);
            } else {
                mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.NONE);
            }
            hideProgress();
        }
    }

    protected void initFileListRecyclerView() {
        mEmptyLayout = findViewById(R.id.layout_empty);
        mFileListRv = findViewById(R.id.recyclerview_file_list);
        // The subclass creates its adapter here. This must happen before getFileListAdapter is
        // used below.
        initFileListAdapter();
        mFileListRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mFileListRv.setAdapter(getFileListAdapter());
        if (getFileListAdapter() != null) {
            getFileListAdapter().setOnItemClickListener((view, position) -> {
                // Taps within the fast-click window are ignored, so one tap cannot push a catalog
                // level twice.
                if (!DoubleClickUtil.isFastClick(DOUBLE_CLICK_TIME)) {
                    onItemClick(view, position);
                }
            });
        }
    }

    protected void initSystemCatalog() {
        // Each system catalog ID is the user ID plus a fixed suffix. requestDiskList compares
        // server catalog IDs against these to replace the placeholder info.
        String userId = CloudSdkAccountManager.getUserInfo().getUserid();
        mSysPhotoInfoModel = new CloudSdkFileInfoModel();
        mSysVideoInfoModel = new CloudSdkFileInfoModel();
        mSysAppCollectionInfoModel = new CloudSdkFileInfoModel();
        // The placeholders get the current time as their update time, formatted as yyyyMMddHHmmss.
        String format = DateUtil.format(System.currentTimeMillis(), "yyyyMMddHHmmss");
        McsCatalogInfo photoCatalogInfo = new McsCatalogInfo();
        McsCatalogInfo videoCatalogInfo = new McsCatalogInfo();
        McsCatalogInfo appCollectionCatalogInfo = new McsCatalogInfo();

        photoCatalogInfo.catalogID = userId + CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_PHOTO;
        photoCatalogInfo.catalogName = "手机图片";
        photoCatalogInfo.updateTime = format;
        videoCatalogInfo.catalogID = userId + CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_VIDEO;
        videoCatalogInfo.catalogName = "手机视频";
        videoCatalogInfo.updateTime = format;
        appCollectionCatalogInfo.catalogID = userId + CloudSdkBaseUrlConfig.MCS_FILE_APP_COLLECTION;
        appCollectionCatalogInfo.catalogName = "我的应用收藏";
        appCollectionCatalogInfo.updateTime = format;

        mSysPhotoInfoModel.setCatalogInfo(photoCatalogInfo);
        mSysVideoInfoModel.setCatalogInfo(videoCatalogInfo);
        mSysAppCollectionInfoModel.setCatalogInfo(appCollectionCatalogInfo);
    }


    protected void initTitleBar() {
        mTitleBar = findViewById(R.id.titleBar);
        mTitleBarLayout = findViewById(R.id.fl_title_bar);
        SystemUtil.resizeTitleBar(mTitleBarLayout);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);
        // A fast repeat tap is ignored. Otherwise the button moves up one catalog level if it can,
        // and finishes the activity only at the top.
        mTitleBar.setBackClickListener(view -> {
            if (DoubleClickUtil.isFastClick(DOUBLE_CLICK_TIME)) {
                return;
            }
            if (processPreviousCatalog()) {
                return;
            }
            finish();
        });
    }

    protected void initView() {
        mMultiStatusLayout = findViewById(R.id.multi_status_layout);
        mMultiStatusLayout.setEmptyText(getString(R.string.no_content_yet));
        // The retry button reloads the first page of the catalog now shown in the path bar.
        mMultiStatusLayout.setRefreshBtnClickListener(view -> requestDiskList(mFilePathLayout.getCurrentCategoryId()));
        mFilePathLayout = findViewById(R.id.top_path_layout);
        mFilePathLayout.setOnItemClickListener(item -> onPathItemClick(item));
        mFilePathLayout.setOnPathChangeListener(layout -> onPathChange());
        mPullRefreshLayout = findViewById(R.id.pull_refresh_layout);
        mPullRefreshLayout.setOnRefresh(onRefreshListener);

        // These run after the path and pull layouts are found, because the listeners they set read
        // those fields.
        initTitleBar();
        initFileListRecyclerView();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearFileCacheEvent(CloudClearFileCacheEvent event) {
        // Empty IDs are ignored. Dropping the entry makes the next visit to that catalog load from
        // the network.
        if (!TextUtils.isEmpty(event.getCatalogId())) {
            removeCacheData(event.getCatalogId());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById depends on it.
        setContentView(getLayoutId());
        // Registration is paired with unregister in onDestroy, so events stop reaching a destroyed
        // screen.
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Hook called after a catalog tap has started its request; empty by default.
     */
    protected void onItemCatalogClick(View view, int position, McsCatalogInfo catalogInfo) {
    }

    protected void onItemClick(View view, int position) {
        CloudSdkFileInfoModel item = getAdapterItem(position);
        // A null item means the position has no model, and the tap is ignored.
        if (item == null) {
            return;
        }

        if (item.getCatalogInfo() != null) {//目录

            // The path level is pushed before the request is sent, so the reply's check against
            // the current category ID passes. The list is emptied so the old catalog's items are
            // not shown while loading.
            mFilePathLayout.addLevel(item.getCatalogInfo());
            mTitleBar.setTitle(item.getCatalogInfo().catalogName);
            getFileListAdapter().setData(new ArrayList<>());
            getFileListAdapter().notifyDataSetChanged();
            requestDiskList(item.getCatalogInfo().catalogID, true, () -> {
            });

            // Subclasses get the tap after navigation has already begun.
            onItemCatalogClick(view, position, item.getCatalogInfo());

        } else if (item.getContentInfo() != null) {//文件

            onItemFileClick(view, position, item.getContentInfo());
        }
    }

    protected void onItemFileClick(View view, int position, McsContentInfo contentInfo) {
        didSelectFileWithFileNode(position, contentInfo);
    }

    /**
     * 监听手机back按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes up one catalog level when possible. At the top level the key falls through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && processPreviousCatalog()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 目录层级改变时的事件
     */
    protected void onPathChange() {
        // A short or empty page disables pull-up, so both directions are enabled again whenever
        // the path level changes.
        mPullRefreshLayout.setPullUpEnable(true);
        mPullRefreshLayout.setPullDownEnable(true);
    }

    protected void onPathItemClick(McsCatalogInfo item) {
        // Fast repeat taps on the path bar are ignored.
        if (!DoubleClickUtil.isFastClick(DOUBLE_CLICK_TIME)) {

            // With a cached first page, the level is shown at once from the cache and mIndex
            // resets to 1. Without one, the page is requested from the network.
            if (getCacheData(item.catalogID, 1, true) != null) {

                mFilePathLayout.jumpSpecifiedLevel(item);
                mTitleBar.setTitle(item.catalogName);
                mIndex = 1;
                getFileListAdapter().setData(getCacheData(item.catalogID, mIndex, true));
                getFileListAdapter().notifyDataSetChanged();
                // The handler chooses the status view for the cached list and hides progress, as
                // after a network load.
                mHandler.sendEmptyMessage(MSG_REFRESH_EMPTY);
                mPullRefreshLayout.stopRefresh(300);

            } else {
                mFilePathLayout.jumpSpecifiedLevel(item);
                mTitleBar.setTitle(item.catalogName);
                requestDiskList(item.catalogID, true, () -> {
                });
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenFailuerEvnet(TokenFailuerEvnet event) {
        CloudSdkDialogUtil.createSingleDialog(this, "提示", "用户信息已失效，请重新登录", "重新登录", v -> back()).show();

    }


    /**
     * 处理手机back按键：先返回前一级目录，如果不是在最顶层目录,就内部处理返回key，否则交给系统处理
     */
    protected boolean processPreviousCatalog() {
        // Returns true when a parent level existed and was opened from the cache or the network.
        // Returns false at the top level, so the caller can finish.
        McsCatalogInfo item = mFilePathLayout.getPreviousLevel();
        if (mFilePathLayout != null && item != null && item.catalogID != null) {

            if (getCacheData(item.catalogID, 1, true) != null) {

                mIndex = 1;
                mFilePathLayout.backToPreviousLevel();
                mTitleBar.setTitle(item.catalogName);
                getFileListAdapter().setData(getCacheData(item.catalogID, mIndex, true));
                getFileListAdapter().notifyDataSetChanged();
                mHandler.sendEmptyMessage(MSG_REFRESH_EMPTY);
                mPullRefreshLayout.stopRefresh(300);

            } else {
                mFilePathLayout.backToPreviousLevel();
                mTitleBar.setTitle(item.catalogName);
                requestDiskList(item.catalogID, true, () -> {
                });
            }

            return true;
        }
        return false;
    }


    public void putCacheData(String catalogId, int index, List<CloudSdkFileInfoModel> list) {
        // Empty IDs and empty pages are never stored. A catalog whose first page is empty is
        // therefore always requested again.
        if (TextUtils.isEmpty(catalogId) || list == null || list.size() == 0) {
            return;
        }
        androidx.collection.ArrayMap<Integer, List<CloudSdkFileInfoModel>> integerListMap = mCacheCatalogList.get(catalogId);
        if (integerListMap == null) {
            integerListMap = new androidx.collection.ArrayMap<>();
        }
        // Only a deep copy is stored, so later changes to the adapter's list leave the cache
        // alone.
        integerListMap.put(index, SystemUtil.deepCopy(list));
        mCacheCatalogList.put(catalogId, integerListMap);
    }

    private CloudSdkPullRefreshLayout.onRefreshListener onRefreshListener = new CloudSdkPullRefreshLayout.onRefreshListener() {
        @Override
        public void onDownRefresh() {

            // Set so the request this gesture starts does not also show the LOADING view.
            isUpDownRefresh = true;//当前是上下拉刷新的情况
            mPullRefreshLayout.setPullUpEnable(true);

            // The open catalog's cached pages are dropped, so the fresh first page replaces them
            // rather than sitting beside stale ones.
            mCacheCatalogList.remove(mFilePathLayout.getCurrentCategoryId());

            requestDiskList(mFilePathLayout.getCurrentCategoryId(), true, null);
        }

        @Override
        public void onUpRefresh() {

            isUpDownRefresh = true;//当前是上下拉刷新的情况

            // A pull up appends the page after mIndex instead of replacing the list.
            requestDiskList(mFilePathLayout.getCurrentCategoryId(), false, null);

        }
    };

    public void removeCacheData(String catalogId) {
        // Does nothing before initView has found the path layout.
        if (mFilePathLayout == null) {
            return;
        }
        mCacheCatalogList.remove(catalogId);

    }

    public void requestDiskList(String catalogId) {
        requestDiskList(catalogId, true, null);
    }

    protected void requestDiskList(final String catalogID, final boolean isRefresh, OnSuccessListener onSuccessListener) {

        // The LOADING status is shown only for first-page loads that a pull gesture did not start.
        if (isRefresh && !isUpDownRefresh) {

            mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.LOADING);

        }

        // The flag is cleared once read, so the next tap-driven load shows LOADING again.
        isUpDownRefresh = false;
        McsGetDiskReq req = new McsGetDiskReq();
        UserInfo baseAccountInfo = CloudSdkAccountManager.getUserInfo();
        req.catalogID = catalogID;
        // Fixed sort direction, sort type and catalog type values are sent with every request.
        req.sortDirection = 1;
        req.contentSortType = 0;
        req.msisdn = baseAccountInfo.getAccount();
        req.catalogType = -1;
        // A refresh asks for items 1 to PAGE_SIZE and enables pull-up again. With mIndex 1, a next
        // page asks for PAGE_SIZE+1 to 2*PAGE_SIZE; with mIndex 2, for 2*PAGE_SIZE+1 to
        // 3*PAGE_SIZE.
        if (isRefresh) {
            req.startNumber = 1;
            req.endNumber = Constant.PAGE_SIZE;
            mPullRefreshLayout.setPullUpEnable(true);
        } else {
            req.startNumber = mIndex * Constant.PAGE_SIZE + 1;
            req.endNumber = (mIndex + 1) * Constant.PAGE_SIZE;
        }

        // The header carries the account and token taken from the same user info as msisdn.
        Map<String, String> header = NetworkUtil.constructXMLHeaderWithID(baseAccountInfo.getAccount(), baseAccountInfo.getToken());

        CloudSdkBaseNetWork.getInstance().requestXml("", "https://cloud.example:443/richlifeApp/devapp/ICatalog", XmlUtil.Object2XmlString(req), header, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                // On failure, progress is hidden, the handler sets the status (REFRESH when
                // offline), and an error toast is shown.
                hideProgress();
                CloudSdkCommFileListActivity.this.mHandler.sendEmptyMessage(MSG_REFRESH_EMPTY);
                SystemUtil.networkErrorToast(CloudSdkCommFileListActivity.this, "请求失败");
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {


                // A reply for a catalog the user has already left is dropped. Its response is
                // closed so the connection is released.
                if (!mFilePathLayout.getCurrentCategoryId().equals(catalogID)) {
                    response.close();
                    return;
                }

                List<CloudSdkFileInfoModel> list = new ArrayList<>();//重新整合数据,方便数据传到adapter中
                // The body is read once and parsed into McsGetDiskRsp; a null result counts as
                // failure below.
                McsGetDiskRsp diskRsp = XmlUtil.xml2Object(response.body().string(), McsGetDiskRsp.class);
                if (diskRsp != null && diskRsp.resultCode == 0) {
                    Logger.i("MainTest", "获取云盘列表成功");
                    // The three system catalogs are prepended only on a first page at the top
                    // level, so they appear once and above server items.
                    if (isRefresh && mFilePathLayout.isTopLevel() && mSysPhotoInfoModel != null) {//第一页且在顶层时才添加
                        list.add(mSysPhotoInfoModel);
                        list.add(mSysVideoInfoModel);
                        list.add(mSysAppCollectionInfoModel);
                    }
                    if (diskRsp.getDiskResult != null && diskRsp.getDiskResult.catalogList != null) {
                        for (McsCatalogInfo catalogInfo : diskRsp.getDiskResult.catalogList) {
                            // At the top level, a server catalog whose ID matches a placeholder
                            // gives its info to that placeholder and is skipped, so it is not
                            // listed twice.
                            if (mSysPhotoInfoModel != null && mFilePathLayout.isTopLevel()) {
                                if (CloudSdkStringUtil.safeEquals(catalogInfo.catalogID, mSysPhotoInfoModel.getCatalogInfo().catalogID)) {
                                    mSysPhotoInfoModel.setCatalogInfo(catalogInfo);
                                    continue;
                                }
                                if (CloudSdkStringUtil.safeEquals(catalogInfo.catalogID, mSysVideoInfoModel.getCatalogInfo().catalogID)) {
                                    mSysVideoInfoModel.setCatalogInfo(catalogInfo);
                                    continue;
                                }
                                if (CloudSdkStringUtil.safeEquals(catalogInfo.catalogID, mSysAppCollectionInfoModel.getCatalogInfo().catalogID)) {
                                    mSysAppCollectionInfoModel.setCatalogInfo(catalogInfo);
                                    continue;
                                }
                            }
                            CloudSdkFileInfoModel item = new CloudSdkFileInfoModel();
                            item.setCatalogInfo(catalogInfo);
                            list.add(item);
                        }
                    }
                    // Files are added after all catalogs, so catalogs always come first in each
                    // page.
                    if (mNeedDiskContent && diskRsp.getDiskResult != null && diskRsp.getDiskResult.contentList != null) {
                        for (McsContentInfo contentInfo : diskRsp.getDiskResult.contentList) {
                            CloudSdkFileInfoModel item = new CloudSdkFileInfoModel();
                            item.setContentInfo(contentInfo);
                            list.add(item);
                        }
                    }

                    // Adapter changes and the cache write run on the main thread. The page is
                    // cached under mIndex after it is updated, matching getCacheData. A back or path
                    // tap may come before this runs, so the catalog is checked again here.
                    runOnUiThread(() -> {
                        if (!mFilePathLayout.getCurrentCategoryId().equals(catalogID)) return;
                        if (isRefresh) {
                            mIndex = 1;
                            getFileListAdapter().setData(list);
                        } else {
                            getFileListAdapter().addData(list);
                            mIndex++;
                        }
                        getFileListAdapter().notifyDataSetChanged();
                        putCacheData(catalogID, mIndex, list);
                    });

                }
                // Pull-up is disabled when parsing fails, when the result is missing or when the
                // page is empty. A non-zero result code leaves the list empty, so it disables
                // pull-up too.
                if (diskRsp == null || diskRsp.getDiskResult == null || list.size() == 0) {
                    mPullRefreshLayout.setPullUpEnable(false);
                }
                // Sent from the main thread after the list, unless a back or path tap came first: a
                // late answer's status would hide the loading view of the catalog now open.
                runOnUiThread(() -> {
                    if (mFilePathLayout.getCurrentCategoryId().equals(catalogID)) mHandler.sendEmptyMessage(MSG_REFRESH_EMPTY);
                });

                // The listener runs on the main thread for any reply that passed the catalog
                // check.
                if (onSuccessListener != null) {
                    runOnUiThread(onSuccessListener::onSuccess);
                }
                hideProgress();
            }
        });
    }

    /**
     * Renames matching entries in every cached page of catalogId, in place; the adapter's own list
     * is not touched. A catalog entry matches when the given catalog ID contains its ID, and a
     * file entry matches when the given content ID contains its content ID.
     */
    public void updateCacheFileName(String catalogId, McsCatalogInfo catalog, McsContentInfo content) {
        // Does nothing before initView, and nothing when the catalog has no cached pages.
        if (mFilePathLayout == null) {
            return;
        }

        if (mCacheCatalogList.get(catalogId) == null) {
            return;
        }
        Iterator<Map.Entry<Integer, List<CloudSdkFileInfoModel>>> iterator = mCacheCatalogList.get(catalogId).entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, List<CloudSdkFileInfoModel>> entry = iterator.next();

            List<CloudSdkFileInfoModel> list = entry.getValue();
            // Each cached item is either a catalog or a file. Only the matching one of catalog or
            // content, when non-null, is applied to it.
            for (int i = list.size() - 1; i >= 0; i--) {

                if (list.get(i).getCatalogInfo() != null && catalog != null) {
                    if (catalog.catalogID.contains(list.get(i).getCatalogInfo().catalogID)) {

                        list.get(i).getCatalogInfo().catalogName = catalog.catalogName;
                    }
                } else if (list.get(i).getContentInfo() != null && content != null) {
                    if (content.contentID.contains(list.get(i).getContentInfo().contentID)) {
                        list.get(i).getContentInfo().contentName = content.contentName;
                    }
                }
            }
        }
    }
}
