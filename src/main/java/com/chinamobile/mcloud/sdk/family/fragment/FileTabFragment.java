package com.chinamobile.mcloud.sdk.family.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseFragment;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudContent;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentlist.QueryContentListReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentlist.QueryContentListRsp;
import com.chinamobile.mcloud.sdk.base.util.CloudCacheMemoryUtil;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFamilyFileInfoModel;
import com.chinamobile.mcloud.sdk.common.data.FamilyFileSelectedContentParam;
import com.chinamobile.mcloud.sdk.common.event.CreateFamilyCatalogExtEvent;
import com.chinamobile.mcloud.sdk.common.event.RefreshFamilyFileTabEvent;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkCommFamilyFileListActivity;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.activity.CloudSdkFamilyFileListActivity;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The file tab of the family home screen: the family cloud's top folder (the music entry first,
 * then its folders and files). Loading it keeps the folder's full path for the upload and new
 * folder actions (Constant.MEMORY_FAMILY_ROOT_PATH + cloud id).
 */
public class FileTabFragment extends CloudSdkBaseFragment {
    private static final int MSG_FILE_LIST = 1;
    private FileTabAdapter mAdapter;
    private String mCloudId;
    private String mMusicName;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        mAdapter = new FileTabAdapter(inflater.getContext());
        recyclerView.setAdapter(mAdapter);
        mMusicName = getString(R.string.family_file_music);
        if (mCloudId == null && FamilyCommonUtil.getFamilyCloud() != null) {
            mCloudId = FamilyCommonUtil.getFamilyCloud().cloudID;
        }
        mAdapter.setOnItemMusicClickListener((position, music) -> openFolder(music.getCatalogInfo(), null));
        mAdapter.setOnItemClickListener((FileTabAdapter.OnItemClickListener) (view, position) -> {
            CloudSdkFamilyFileInfoModel item = mAdapter.getItem(position);
            if (item.getCatalogInfo() != null) {
                openFolder(item.getCatalogInfo(), rootPath() + "/" + item.getCatalogInfo().catalogID);
            } else {
                CloudSdkCommFamilyFileListActivity.didSelectFileWithFileNode(mAdapter, mCloudId, rootPath(), item.getContentInfo());
            }
        });
        mAdapter.setOnItemLongClickListener((FileTabAdapter.OnItemLongClickListener) (view, position) -> {
            FamilyFileSelectedContentParam param = new FamilyFileSelectedContentParam();
            param.currentFullPath = rootPath();
            param.dataList = new ArrayList<>(mAdapter.getData().subList(1, mAdapter.getData().size()));
            param.index = 1;
            param.selectedPosition = position;
            param.isCancelFinish = true;
            CloudCacheMemoryUtil.put(Constant.CACHE_FAMILY_SELECTED_CONTENT, param);
            openFolder(null, rootPath());
            return true;
        });
        requestData(false);
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateFamilyCatalogExtEvent(CreateFamilyCatalogExtEvent event) {
        requestData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshFamilyFileTabEvent(RefreshFamilyFileTabEvent event) {
        requestData(false);
    }

    private String rootPath() {
        return (String) CloudCacheMemoryUtil.get(Constant.MEMORY_FAMILY_ROOT_PATH + mCloudId);
    }

    /** The family folder screen, at a folder of the tab (the music folder has no path) or at the tab's top. */
    private void openFolder(CloudCatalogInfo catalog, String fullPath) {
        Intent intent = new Intent(getContext(), CloudSdkFamilyFileListActivity.class);
        intent.putExtra("INTENT_PARAM_CLASS", catalog);
        intent.putExtra("INTENT_FULL_ID_PATH", fullPath);
        if (catalog != null && Constant.FAMILY_FILE_CATALOG_MUSIC.equals(catalog.catalogID)) {
            intent.putExtra(CloudSdkCommFamilyFileListActivity.INTENT_CATALOG_TYPE, CloudSdkCommFamilyFileListActivity.TYPE_CATALOG_MUSIC);
        }
        startActivity(intent);
    }

    public void switchFamily(String cloudId) {
        mCloudId = cloudId;
        requestData(false);
    }

    /** Lists the top folder again; nothing until the tab's views exist. */
    public void requestData(boolean showLoading) {
        if (mAdapter == null) return;
        if (TextUtils.isEmpty(mCloudId)) {
            mHandler.obtainMessage(MSG_FILE_LIST, new ArrayList<CloudSdkFamilyFileInfoModel>()).sendToTarget();
            return;
        }
        if (showLoading) showProgress();
        String cloudId = mCloudId;
        QueryContentListReq req = new QueryContentListReq();
        req.commonAccountInfo = FamilyCommonUtil.getCommonAccountInfo();
        req.catalogType = CloudSdkCommFamilyFileListActivity.TYPE_CATALOG_DOC;
        req.path = "";
        req.cloudID = cloudId;
        req.sortDirection = 1;
        req.pageInfo = new PageInfo(99, 1);
        FamilyCommonUtil.post("queryContentListV2", req, QueryContentListRsp.class, rsp -> {
            if (rsp == null || !rsp.isSuccess()) {
                mHandler.obtainMessage(MSG_FILE_LIST, null).sendToTarget();
                return;
            }
            CloudCacheMemoryUtil.put(Constant.MEMORY_FAMILY_ROOT_PATH + cloudId, rsp.path);
            List<CloudSdkFamilyFileInfoModel> files = new ArrayList<>();
            CloudCatalogInfo music = new CloudCatalogInfo();
            music.catalogID = Constant.FAMILY_FILE_CATALOG_MUSIC;
            music.catalogName = mMusicName;
            music.cloudId = cloudId;
            files.add(model(music, null));
            if (rsp.cloudCatalogList != null) {
                for (CloudCatalogInfo catalog : rsp.cloudCatalogList) files.add(model(catalog, null));
            }
            if (rsp.cloudContentList != null) {
                for (CloudContent content : rsp.cloudContentList) files.add(model(null, content));
            }
            mHandler.obtainMessage(MSG_FILE_LIST, files).sendToTarget();
        });
    }

    private static CloudSdkFamilyFileInfoModel model(CloudCatalogInfo catalog, CloudContent content) {
        CloudSdkFamilyFileInfoModel model = new CloudSdkFamilyFileInfoModel();
        model.setCatalogInfo(catalog);
        model.setContentInfo(content);
        return model;
    }

    @Override
    protected void handleMessage(Message msg) {
        hideProgress();
        if (msg.what == MSG_FILE_LIST && msg.obj != null && mAdapter != null) {
            mAdapter.setData((List<CloudSdkFamilyFileInfoModel>) msg.obj);
            mAdapter.notifyDataSetChanged();
        }
    }
}
