/*
 * Lets the user pick a family cloud and then one of its albums, and copies the currently selected
 * content there from the current album. onCreate sets the layout and runs initIntentData,
 * initView, initData and onRefresh in that order, which starts the query for the family cloud
 * list. Each presenter callback only posts a message, and handleMessage sends it on to a private
 * handler. Per-row expand state lives in mAdapter.mSelect (0 loading, 1 failed, 2 loaded, 4
 * collapsed), and both the click listener and the album-query handlers read and write it.
 */
package com.chinamobile.mcloud.sdk.family.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.IdRspInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.copycontents.CopyContentsRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudphoto.QueryCloudPhotoRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud.QueryFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.adapter.AddToOtherAlbumInfoAdapter;
import com.chinamobile.mcloud.sdk.family.adapter.AddToOtherCloudAdapter;
import com.chinamobile.mcloud.sdk.family.cache.AlbumDetailCache;
import com.chinamobile.mcloud.sdk.family.presenter.AddToOtherAlbumPresenter;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.view.IAddToOtherAlbumView;

import java.util.ArrayList;
import java.util.List;

public class AddToOtherAlbumActivity extends FamilyBaseActivity implements IAddToOtherAlbumView {
    private CloudSdkTitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private AddToOtherCloudAdapter mAdapter;
    private AddToOtherAlbumPresenter mPresenter;
    private View netErrorView;
    /**
     * Source album, taken from FamilyCommonUtil. Its cloud and photo IDs build the copy source
     * path, and its photo ID is filtered out of every destination album list.
     */
    private CloudPhoto mCloudPhoto;
    private CloudPhoto destCloudPhoto;
    private ArrayList<ContentInfo> mContentInfos;
    /**
     * Rebuilt from mContentInfos on every onRefresh and passed unchanged to copyContents.
     */
    private ArrayList<String> mContentIDs;
    /**
     * Message codes posted by the view callbacks. handleMessage switches on them so the UI work
     * runs on mHandler's thread rather than the caller's.
     */
    private static final int MSG_SHOW_PROGRESS = 1;
    private static final int MSG_HIED_PROGRESS = 2;
    private static final int MSG_QUERY_FAMILY_CLOUD = 3;
    private static final int MSG_QUERY_FAMILY_CLOUD_FAIL = 4;
    private static final int MSG_QUERY_CLOUD_PHOTO = 5;
    private static final int MSG_QUERY_CLOUD_PHOTO_FAIL = 6;
    private static final int MSG_COPY_CONTENTS = 7;
    private static final int MSG_COPY_CONTENTS_FAIL = 8;
    private static final int MSG_SHOW_NET_ERROR = 9;

    private TextView reloadTv;

    /**
     * Row of the album tapped last, kept so a failed copy can hide its selection mark again.
     */
    private AddToOtherAlbumInfoAdapter.AlbumViewHolder mChildViewHolder;

    /**
     * Needs initView to have found mRecyclerView and reloadTv first. The adapter starts with null
     * data and is filled by queryFamilyCloudListSuccess, and the reload text reruns onRefresh.
     */
    private void initData() {
        mPresenter = new AddToOtherAlbumPresenter(this, this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AddToOtherCloudAdapter(this, null);
        mRecyclerView.setAdapter(mAdapter);
        reloadTv.setOnClickListener(v-> onRefresh());
        initLisener();
        onRefresh();

    }

    /**
     * mContentInfos must be set before initView, because initView leads to initData and onRefresh,
     * which iterates it.
     */
    private void initIntentData() {
        mCloudPhoto = FamilyCommonUtil.getCurrentCloudPhoto();
        mContentInfos = AlbumDetailCache.getInstance().getSelectContentList();
        initView();
    }

    private void initLisener() {
        mTitleBar.setBackClickListener(v -> finish());
        mAdapter.setOnItemClickLisener(new AddToOtherCloudAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v) {
                // Adapter position of the tapped cloud row, used as the index into mSelect and
                // mDatas.
                int version = mRecyclerView.getChildAdapterPosition(v);
                // 4: collapsed, 0: loading
                for (int i = 0; i < mAdapter.mSelect.size(); i++) {
                    // Collapses every other row so at most one row is open, because all rows share
                    // the single album list mAblums.
                    if (i != version && mAdapter.mSelect.get(i) != 4)
                        mAdapter.mSelect.set(i, 4);
                }

                // Only positions that have a state entry are toggled.
                if (mAdapter.mSelect.size() > version) {
                    // An open, loading or failed row collapses. A collapsed row switches to
                    // loading and queries that cloud's albums, tagged with the position. For
                    // example, tapping row 2 while it is in state 4 sets it to 0 and calls
                    // queryCloudPhoto(cloudID, 2).
                    if (mAdapter.mSelect.get(version) != 4) {
                        mAdapter.mSelect.set(version, 4);
                    } else {
                        mAdapter.mSelect.set(version, 0);
                        FamilyCloud cloud = mAdapter.mDatas.get(version);
                        mPresenter.queryCloudPhoto(cloud.cloudID, version);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRetryClick(int postion) {
                // Retry for a failed row re-queries it and marks it loading without collapsing
                // other rows.
                FamilyCloud cloud = mAdapter.mDatas.get(postion);
                mPresenter.queryCloudPhoto(cloud.cloudID, postion);
                mAdapter.mSelect.set(postion, 0);
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void onAlbumClick(CloudPhoto cloudPhoto, AddToOtherAlbumInfoAdapter.AlbumViewHolder holder) {
                destCloudPhoto = cloudPhoto;
                mChildViewHolder = holder;
                // Shows the check mark at once, and onCopyToOtherAlbumFailed hides it if the copy
                // fails.
                mChildViewHolder.imSelect.setVisibility(View.VISIBLE);
                // Source and destination paths are both FAMILY_ALBUM_PATH followed by a photo ID,
                // taken from the source album and the tapped album.
                mPresenter.copyContents(mCloudPhoto.getCloudID(), CloudSdkBaseUrlConfig.FAMILY_ALBUM_PATH + mCloudPhoto.getPhotoID(),
                        cloudPhoto.getCloudID(), CloudSdkBaseUrlConfig.FAMILY_ALBUM_PATH + cloudPhoto.getPhotoID(), mContentIDs);
            }
        });
    }

    private void initView() {
        mTitleBar = findViewById(R.id.tb_add_to_album);
        mRecyclerView = findViewById(R.id.rl_add_to_other_album);
        netErrorView = findViewById(R.id.no_internet_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.rl_add_to_other_album);
        reloadTv = (TextView) findViewById(R.id.tv_reload);
        // Prepares mProgressDialog, which showLoadProgress uses once the presenter reports
        // loading.
        initDefaultProgress();
        initData();


    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before initIntentData, since initView looks up views in it.
        setContentView(R.layout.activity_add_to_other_album);
        initIntentData();
    }

    /**
     * The error text is ignored. Hiding the mark lets the user pick an album again after the
     * toast.
     */
    private void onCopyToOtherAlbumFailed(String result) {
        if (mChildViewHolder != null) {
            mChildViewHolder.imSelect.setVisibility(View.GONE);
        }
        showToast("\u6dfb\u52a0\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
    }

    private void onCopyToOtherAlbumSuccess(CopyContentsRsp rsp) {
        showToast("\u6dfb\u52a0\u6210\u529f");

        List<IdRspInfo> contentList = rsp.getContentList();
        List<String> mArray = new ArrayList<>();
        for (IdRspInfo rspInfo : contentList) {
            if (!TextUtils.isEmpty(rspInfo.rstID))
                mArray.add(rspInfo.rstID);
        }
        // On success the screen closes with RESULT_OK.
        setResult(RESULT_OK);
        finish();

    }

    private void onRefresh() {
        // A new list on each call, so a reload never adds duplicate IDs.
        mContentIDs = new ArrayList<>();
        for (ContentInfo info : mContentInfos) {
            mContentIDs.add(info.getContentID());
        }
        // Always asks for the same single page, PageInfo(100, 1).
        PageInfo pageInfo = new PageInfo(100, 1);
        mPresenter.queryFamilyCloud(pageInfo);

    }

    private void queryAlbumSuccess(QueryCloudPhotoRsp data, int position) {
        netErrorView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // The list from the response is filtered in place before it is shown.
        List<CloudPhoto> photoList = data.getCloudPhotoList();
        // the current album is not offered as a destination
        for (int i = 0; i < photoList.size(); i++) {
            if (mCloudPhoto.getPhotoID().equals(photoList.get(i).getPhotoID())) {
                photoList.remove(i);
            }
        }
        // 0: loading, 2: loaded
        if (mAdapter.mSelect.get(position) == 0) {
            mAdapter.mSelect.set(position, 2);
            // Runs only if the row is still loading. A reply for a row collapsed in the meantime
            // (state 4) is dropped. mAblums is replaced as a whole, which relies on only one row
            // being open.
            mAdapter.mAblums.clear();
            mAdapter.mAblums.addAll(photoList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void queryFamilyCloudListSuccess(QueryFamilyCloudRsp data) {
        netErrorView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // A successful load hides the network error view and shows the list.
        mAdapter.setDatas(data.familyCloudList);

    }

    private void queryFamilyCloudListFail() {
        // A failed cloud list swaps the list for the error view, whose reload text retries.
        netErrorView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Presenter callbacks only post a message and return, and the UI change happens later in
     * handleMessage.
     */
    @Override
    public void showLoading(String msg) {
        mHandler.obtainMessage(MSG_SHOW_PROGRESS, msg).sendToTarget();
    }

    private void showLoadProgress(String msg) {
        mProgressDialog.setProgressTip(msg);
        showProgress();
    }

    @Override
    public void hideLoading() {
        mHandler.obtainMessage(MSG_HIED_PROGRESS).sendToTarget();
    }

    @Override
    public void showNetError() {
        mHandler.obtainMessage(MSG_SHOW_NET_ERROR).sendToTarget();
    }

    @Override
    public void queryFamilyCloudSuccess(QueryFamilyCloudRsp data) {
        mHandler.obtainMessage(MSG_QUERY_FAMILY_CLOUD, data).sendToTarget();
    }

    @Override
    public void queryFamilyCloudFail(String error) {
        mHandler.obtainMessage(MSG_QUERY_FAMILY_CLOUD_FAIL, error).sendToTarget();
    }

    @Override
    public void queryCloudPhotoSuccess(QueryCloudPhotoRsp data, int position) {
        // The row position travels in arg1. arg2 is unused and set to 0.
        mHandler.obtainMessage(MSG_QUERY_CLOUD_PHOTO, position, 0, data).sendToTarget();
    }

    @Override
    public void queryCloudPhotoFail(int position, String error) {
        mHandler.obtainMessage(MSG_QUERY_CLOUD_PHOTO_FAIL, position, 0, error).sendToTarget();
    }


    @Override
    public void copyContentsSuccess(CopyContentsRsp data) {
        mHandler.obtainMessage(MSG_COPY_CONTENTS, data).sendToTarget();
    }

    @Override
    public void copyContentsFail(String error) {
        mHandler.obtainMessage(MSG_COPY_CONTENTS_FAIL, error).sendToTarget();
    }

    @Override
    protected void handleMessage(final Message msg) {
        Object object = msg.obj;
        switch (msg.what) {
            case MSG_SHOW_NET_ERROR:
                showToast("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u5148\u68c0\u67e5\u5f53\u524d\u7f51\u7edc\u73af\u5883");
                break;
            case MSG_SHOW_PROGRESS:
                // String.valueOf turns a null message into the text "null" rather than throwing.
                showLoadProgress(String.valueOf(object));
                break;
            case MSG_HIED_PROGRESS:
                hideProgress();
                break;
            case MSG_QUERY_FAMILY_CLOUD:
                queryFamilyCloudListSuccess((QueryFamilyCloudRsp) object);
                break;
            case MSG_QUERY_FAMILY_CLOUD_FAIL:
                queryFamilyCloudListFail();
                break;
            case MSG_QUERY_CLOUD_PHOTO:
                // arg1 carries the row position that queryCloudPhoto was given.
                queryAlbumSuccess((QueryCloudPhotoRsp) object, msg.arg1);

                break;
            case MSG_QUERY_CLOUD_PHOTO_FAIL:
                queryAlbumFailed(msg.arg1);
                break;
            case MSG_COPY_CONTENTS:
                onCopyToOtherAlbumSuccess((CopyContentsRsp) object);
                break;
            case MSG_COPY_CONTENTS_FAIL:
                onCopyToOtherAlbumFailed(String.valueOf(object));
                break;
            default:
                break;
        }
    }

    public void queryAlbumFailed(int position) {
        netErrorView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // Looks up the row by its adapter position. If the row is not on screen, only its state
        // changes.
        AddToOtherCloudAdapter.AlbumViewHolder holder = (AddToOtherCloudAdapter.AlbumViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            // 1: load failed
            holder.setLoadState(1, null, null, position);
        }
        // State 1 is stored even when no holder was found, so the row shows the failure when it is
        // bound again.
        mAdapter.mSelect.set(position, 1);
        mAdapter.notifyDataSetChanged();
    }
}
