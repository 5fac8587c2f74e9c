/*
 * Lets the user pick which family album to back up into. onCreate reads the caller's current album
 * from the intent, binds the views, then initData builds the presenter and adapter and asks for
 * page 1 when the network is up. Presenter callbacks post messages to mHandler, so the paging
 * logic and view updates run inside handleMessage. Pages are gathered into cloudPhotos, and the
 * next page is requested until the total count is reached. Only then is the merged list shown with
 * one album marked. Tapping an album or going back returns the chosen album to the caller under
 * the same extra key.
 */
package com.chinamobile.mcloud.sdk.family.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudphoto.QueryCloudPhotoRsp;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.adapter.SelectCurrentAlbumAdapter;
import com.chinamobile.mcloud.sdk.family.presenter.SelectCurrentAlbumPresenter;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.view.ISelectAlbumView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择要备份到的相册
 */
public class SelectAlbumActivity extends FamilyBaseActivity implements ISelectAlbumView {
    /**
     * Codes for the messages that the presenter callbacks post to mHandler and that handleMessage
     * switches on.
     */
    private static final int MSG_QUERY_CLOUD_PHOTO = 1;
    private static final int MSG_QUERY_CLOUD_PHOTO_FAIL = 2;
    private static final int MSG_QUERY_SHOW_PROGRESS = 3;
    private static final int MSG_QUERY_HIDE_PROGRESS = 4;
    /**
     * The same key is used to read the caller's current album in onCreate and to return the chosen
     * one in onBackPressed.
     */
    private static final String CLOUD_ALBUM_INFO = "cloud_album_info";
    private SelectCurrentAlbumAdapter adapter;
    private RecyclerView recyclerView;
    private SelectCurrentAlbumPresenter mPresenter;
    private FamilyCloud mFamilyCloud;
    private View mNoNetView;

    /**
     * The album that onBackPressed returns. It comes from the intent, defaults to the first loaded
     * album, and is replaced when an item is tapped.
     */
    private CloudPhoto cloudPhoto;
    private CloudSdkTitleBar topTitleBar;
    private View mBtnRefresh;
    /**
     * 第几页
     */
    private int pageIndex = 1;
    /**
     * Holds the albums from every page fetched so far, and is emptied whenever pageIndex is back
     * at 1.
     */
    private List<CloudPhoto> cloudPhotos;

    @Override
    public void showLoading() {
        showProgress();
    }

    @Override
    public void hideLoading() {
        // Hiding goes through the handler, so hideProgress runs in handleMessage in order with the
        // load messages.
        mHandler.obtainMessage(MSG_QUERY_HIDE_PROGRESS).sendToTarget();
    }

    @Override
    public void onQueryCloudPhotoInfoSuccess(QueryCloudPhotoRsp queryCloudPhotoRsp) {
        // The response is handed to the handler, and loadCloudPhotoSuccess then touches the
        // adapter and views from handleMessage.
        mHandler.obtainMessage(MSG_QUERY_CLOUD_PHOTO, queryCloudPhotoRsp).sendToTarget();
    }

    @Override
    public void onQueryCouldPhotoInfoFail(String msg) {
        mHandler.obtainMessage(MSG_QUERY_CLOUD_PHOTO_FAIL).sendToTarget();
    }

    /**
     * Example with a total count of 25 and pages of 20: page 1 adds 20, and since 25 > 20 page 2
     * is requested. Page 2 adds 5, so 25 is no longer greater than 25 and the else branch shows
     * all 25.
     */
    private void loadCloudPhotoSuccess(QueryCloudPhotoRsp queryCloudPhotoRsp) {
        // The adapter gets this page's list at once, but notifyDataSetChanged is only called after
        // all pages are merged.
        adapter.setCloudPhotos(queryCloudPhotoRsp.getCloudPhotoList());
        if (cloudPhotos == null) {
            cloudPhotos = new ArrayList<>();
        }
        if (pageIndex == 1) {
            cloudPhotos.clear();
        }
        // An empty first page stops here. The list stays empty and the views are left unchanged.
        if (pageIndex == 1 && queryCloudPhotoRsp.getCloudPhotoList() != null && queryCloudPhotoRsp.getCloudPhotoList().size() == 0) {
            return;
        }

        cloudPhotos.addAll(queryCloudPhotoRsp.getCloudPhotoList());
        if (queryCloudPhotoRsp.getTotalCount() > cloudPhotos.size()) {
            pageIndex++;
            // The next page's response comes back through the handler and re-enters this method
            // with the larger pageIndex.
            mPresenter.queryCloudPhotoInfo(mFamilyCloud.cloudID, pageIndex);
        } else {
            // The merged albums from all pages are copied into the last response's list, and the
            // adapter is handed that single list.
            queryCloudPhotoRsp.getCloudPhotoList().clear();
            queryCloudPhotoRsp.getCloudPhotoList().addAll(cloudPhotos);
            List<CloudPhoto> cloudPhotos = queryCloudPhotoRsp.getCloudPhotoList();
            if (cloudPhotos == null || cloudPhotos.size() <= 0) {
                return;
            }
            // When no album was passed in, the first album is marked and becomes the result.
            // Otherwise the album with the same photo ID is marked, and if none matches, nothing
            // is marked.
            if (cloudPhoto == null) {
                cloudPhotos.get(0).setSelected(true);
                cloudPhoto = cloudPhotos.get(0);
            } else {
                for (CloudPhoto cloud : cloudPhotos) {
                    if (cloud.getPhotoID().equals(cloudPhoto.getPhotoID())) {
                        cloud.setSelected(true);
                        break;
                    }
                }
            }

            adapter.setCloudPhotos(cloudPhotos);
            mNoNetView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }

    }

    private void loadCouldPhotoFail() {
        // The no-network view appears only when the adapter has no albums left to show.
        mNoNetView.setVisibility(adapter.getCloudPhotos().size() > 0 ? View.GONE : View.VISIBLE);
    }

    public void bindListener() {
        adapter.setOnItemClickListener(position -> {
            // The tapped album becomes the result, and onBackPressed sends it back to the caller.
            cloudPhoto = adapter.getCloudPhotos().get(position);
            onBackPressed();
        });
        topTitleBar.setBackClickListener(view -> {
            onBackPressed();
        });
        mBtnRefresh.setOnClickListener(v -> {
            if (NetworkUtil.isActiveNetworkConnected(this)) {
                // Resetting to page 1 makes loadCloudPhotoSuccess clear the previously gathered
                // albums before adding the new ones.
                pageIndex = 1;
                mPresenter.queryCloudPhotoInfo(mFamilyCloud.cloudID, pageIndex);
            } else {
                showToast(getString(R.string.txt_family_error_miss));
            }
        });
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_QUERY_CLOUD_PHOTO:
                QueryCloudPhotoRsp queryCloudPhotoRsp = (QueryCloudPhotoRsp) msg.obj;
                loadCloudPhotoSuccess(queryCloudPhotoRsp);
                break;
            case MSG_QUERY_CLOUD_PHOTO_FAIL:
                loadCouldPhotoFail();
                break;
            case MSG_QUERY_HIDE_PROGRESS:
                hideProgress();
                break;
            default:
                break;
        }
    }

    /**
     * Must run after initView, because it uses recyclerView and mNoNetView, and the refresh
     * listener uses mBtnRefresh.
     */
    public void initData() {
        mFamilyCloud = FamilyCommonUtil.getFamilyCloud();
        mPresenter = new SelectCurrentAlbumPresenter(this);
        adapter = new SelectCurrentAlbumAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        if (NetworkUtil.isActiveNetworkConnected(this)) {
            pageIndex = 1;
            mPresenter.queryCloudPhotoInfo(mFamilyCloud.cloudID, pageIndex);
        } else {
            mNoNetView.setVisibility(View.VISIBLE);
        }
        bindListener();
        initDefaultProgress();

    }

    public void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        topTitleBar = findViewById(R.id.top_title_bar);
        mNoNetView = findViewById(R.id.select_album_network_error);
        mBtnRefresh = mNoNetView.findViewById(R.id.tv_reload);
    }

    @Override
    public void onBackPressed() {
        // The result is set only when the network is connected. Otherwise the activity finishes
        // without setResult, so the caller gets RESULT_CANCELED.
        if (NetworkUtil.isActiveNetworkConnected(this)) {
            Intent intent = new Intent();
            intent.putExtra(CLOUD_ALBUM_INFO, cloudPhoto);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_album);
        // The caller passes in its current album. Without one, the first album listed is
        // preselected.
        cloudPhoto = (CloudPhoto) getIntent().getSerializableExtra(CLOUD_ALBUM_INFO);
        initView();
        // With no album passed in, the error view starts hidden. initData shows it again if there
        // is no network.
        if (cloudPhoto == null) {
            mNoNetView.setVisibility(View.GONE);
        }
        initData();
    }
}
