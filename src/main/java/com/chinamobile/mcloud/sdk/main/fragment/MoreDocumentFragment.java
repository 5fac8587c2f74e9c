/*
 * Lists the documents changed on one day, pages through them by record id, and offers a manage
 * mode to download or delete selected ones. request asks the host CloudSdkMoreNewsActivity for a
 * page that starts from mStartId. The OkHttp callback parses the XML reply on a network thread and
 * hands a successful result to handleMessage through mHandler, which merges it into the adapter
 * and advances mStartId. mDoing marks a request in flight, so pull gestures and page selection
 * don't start another. Deletion is delegated to the host activity and downloads to DownloadEvent.
 */
package com.chinamobile.mcloud.sdk.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.community.activity.CloudSdkDocumentPreviewActivity;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseFragment;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.data.qryOneDayChange.McsQryOneDayChangeRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkPullRefreshLayout;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.activity.CloudSdkMoreNewsActivity;
import com.chinamobile.mcloud.sdk.main.adapter.MoreDocumentAdapter;
import com.chinamobile.mcloud.sdk.trans.download.DownLoadUtil;
import com.chinamobile.mcloud.sdk.trans.download.DownloadEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public class MoreDocumentFragment extends CloudSdkBaseFragment {

    /**
     * Message code the callback uses to hand a successful reply to handleMessage.
     */
    private final int CODE_REQUEST_SUCCESS = 1;
    private View mLayoutBottom;
    private CloudSdkPullRefreshLayout mPullRefreshLayout;
    private RecyclerView mRecyclerView;
    private CloudSdkCommonMultiStatusLayout mStatusLayout;
    private MoreDocumentAdapter mAdapter;
    private View mLayoutManager;
    private View mLayoutDown;
    private View mLayoutDelete;
    /**
     * recordId of the last loaded item. A value of 0 makes the next reply replace the list instead
     * of being appended.
     */
    private long mStartId = 0;
    /**
     * True from request until the reply or failure is handled; the refresh and page-selection
     * guards read it.
     */
    private boolean mDoing = false;

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case CODE_REQUEST_SUCCESS:
                if (msg.obj instanceof McsQryOneDayChangeRsp) {
                    McsQryOneDayChangeRsp rsp = (McsQryOneDayChangeRsp) msg.obj;
                    if (rsp.qryResentChangeRspObject != null && rsp.qryResentChangeRspObject.items != null) {
                        List<McsContentItem> newData = rsp.qryResentChangeRspObject.items;
                        // The size is taken before the duplicate is dropped, and a reply holding a
                        // single record turns pull-up off. For example, with last recordId 42, a
                        // reply of [42] disables pull-up, then 42 is removed and nothing is
                        // appended.
                        mPullRefreshLayout.setPullUpEnable(newData.size()==1?false:true);
                        if (mStartId == 0) {
                            mAdapter.setData(newData);
                        } else {
                            // 首条即上一页的末条，已加载过，去掉
                            if (!newData.isEmpty() && mStartId == newData.get(0).recordId) {
                                newData.remove(0);
                            }
                            mAdapter.addData(newData);
                        }
                        // mStartId comes from the adapter's last row, not from the reply, so it
                        // still advances correctly after the duplicate is removed. If getItem
                        // gives null, paging restarts from 0.
                        McsContentItem lastItem = mAdapter.getItem(mAdapter.getItemCount() - 1);
                        mStartId = lastItem != null ? lastItem.recordId : 0;
                        mAdapter.notifyDataSetChanged();
                    } else if (mStartId == 0) {
                        mAdapter.setData(null);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Runs for every CODE_REQUEST_SUCCESS message. An empty adapter shows the EMPTY
                // status, hides the list and hides the bottom manage bar.
                mStatusLayout.setStatus(mAdapter.getItemCount() == 0 ? CloudSdkCommonMultiStatusLayout.Status.EMPTY : CloudSdkCommonMultiStatusLayout.Status.NONE);
                mRecyclerView.setVisibility(mAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                mLayoutBottom.setVisibility(mAdapter.getItemCount() != 0 ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_document, container, false);
        initView(view);
        initPullRefreshLayout(view);
        initBottom(view);
        // The first page is requested as soon as the view exists, after every view the reply
        // handling touches has been bound.
        request();
        return view;
    }

    private void initBottom(View view) {
        mLayoutBottom = view.findViewById(R.id.layoutBottom);
        mLayoutDown = view.findViewById(R.id.layoutDown);
        mLayoutManager = view.findViewById(R.id.layoutManager);
        mLayoutDelete = view.findViewById(R.id.layoutDelete);
        // Download and delete start hidden, so only the manage button shows until manage mode is
        // entered.
        mLayoutDown.setVisibility(View.GONE);
        mLayoutDelete.setVisibility(View.GONE);
        setOnNoDoubleClickListener(view, R.id.layoutDown, R.id.layoutManager, R.id.layoutDelete);
    }

    public void onPageSelected() {
        // Called before onCreateView, the adapter does not exist yet, so nothing happens.
        if (mAdapter == null) {
            return;
        }
        // Reloads only when the list is empty, no request is pending and a network connection is
        // active.
        if(mAdapter.getItemCount() == 0 && !mDoing && NetworkUtil.isActiveNetworkConnected(CloudSdkApplication.getInstance().getGlobalContext()))
            refreshData();
    }

    /**
     * Restarts paging from the first page and re-enables pull-up, which an earlier reply may have
     * turned off. Unlike the pull gestures, it does not check mDoing.
     */
    public void refreshData(){
        mStartId = 0;
        request();
        mPullRefreshLayout.setPullUpEnable(true);
    }

    @Override
    public void onClickNoDouble(View v) {
        super.onClickNoDouble(v);
        int id = v.getId();
        if (id == R.id.layoutDown) {
            doDown();
        } else if (id == R.id.layoutManager) {
            // Entering manage mode swaps the manage button for download and delete and redraws
            // every row in selection mode; exitManaging reverses each of these steps.
            mLayoutDown.setVisibility(View.VISIBLE);
            mLayoutDelete.setVisibility(View.VISIBLE);
            mLayoutManager.setVisibility(View.GONE);
            mAdapter.setManagerMode(true);
            mAdapter.notifyDataSetChanged();
        } else if (id == R.id.layoutDelete) {
            doDelete();
        }
    }

    private void doDelete() {
        if (!mAdapter.hasSelected()) {
            showToast("请先选择文档");
            return;
        }
        // Only selected items with a non-empty contentID are sent. If none qualify, manage mode
        // stays on and nothing is deleted.
        List<McsContentItem> data = mAdapter.getData();
        List<String> contentIds = new ArrayList<>();
        for (McsContentItem item : data) {
            if (item.isSelected && item.contentInfo != null && !TextUtils.isEmpty(item.contentInfo.contentID)) {
                contentIds.add(item.contentInfo.contentID);
            }
        }
        if (contentIds.isEmpty()) {
            return;
        }
        // Manage mode is left before the deletion request. Only a CloudSdkMoreNewsActivity host
        // performs the delete; any other host just leaves manage mode.
        exitManaging();
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof CloudSdkMoreNewsActivity) {
            ((CloudSdkMoreNewsActivity) activity).deleteFile(contentIds);
        }
    }

    private void doDown() {
        if (!mAdapter.hasSelected()) {
            showToast("请先选择文档");
            return;
        }
        List<McsContentItem> data = mAdapter.getData();
        List<McsContentInfo> downloadFiles = new ArrayList<>();
        for (McsContentItem item : data) {
            if (item.isSelected && item.contentInfo != null) {
                downloadFiles.add(item.contentInfo);
            }
        }
        if (downloadFiles.isEmpty()) {
            return;
        }
        // Queuing the downloads, leaving manage mode and the toast all run inside the callback
        // passed to checkNetBeforeDown, not straight away.
        DownLoadUtil.checkNetBeforeDown(getContext(), "请检查网络", () -> {
            DownloadEvent.getInstance().startMcsListDownload(downloadFiles);
            exitManaging();
            showToast("已添加至下载列表");
        });

    }

    public void exitManaging() {
        mLayoutDown.setVisibility(View.GONE);
        mLayoutDelete.setVisibility(View.GONE);
        mLayoutManager.setVisibility(View.VISIBLE);
        mAdapter.setManagerMode(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Manage mode is read from the views: the bottom bar is visible, meaning the list has items,
     * and the manage button is hidden.
     */
    public boolean isManging() {
        return mLayoutBottom.getVisibility() == View.VISIBLE && mLayoutManager.getVisibility() != View.VISIBLE;
    }

    private void initPullRefreshLayout(View view) {
        mPullRefreshLayout = view.findViewById(R.id.pullRefreshLayout);
        mPullRefreshLayout.setOnRefresh(new CloudSdkPullRefreshLayout.onRefreshListener() {
            @Override
            public void onDownRefresh() {
                // stopRefresh is called before the busy check, so the indicator also closes when a
                // request is already running.
                mPullRefreshLayout.stopRefresh(300);
                if (mDoing) {
                    return;
                }
                mStartId = 0;
                request();
                mPullRefreshLayout.setPullUpEnable(true);
            }

            @Override
            public void onUpRefresh() {
                mPullRefreshLayout.stopRefresh(300);
                if (mDoing) {
                    return;
                }
                // Pull-up keeps mStartId, so the next page continues from the last loaded record.
                request();
            }
        });
    }

    private void initView(View view) {
        mStatusLayout = view.findViewById(R.id.statusLayout);
        // The retry button reuses the current mStartId, so after a failed later page it fetches
        // that same page again.
        mStatusLayout.setRefreshBtnClickListener(v -> request());
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mAdapter = new MoreDocumentAdapter();
        mAdapter.setOnItemClickListener((view1, position) -> {
            // Opens the document preview for the tapped row, passing its contentInfo under
            // INTENT_CONTENT_CLASS.
            McsContentItem item = mAdapter.getItem(position);
            Intent intent = new Intent(getActivity(), CloudSdkDocumentPreviewActivity.class);
            intent.putExtra("INTENT_CONTENT_CLASS", item.contentInfo);
            startActivity(intent);
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void request() {
        // Without a network, the REFRESH status is shown and mDoing is left unchanged, so no
        // request is marked in flight.
        if(!NetworkUtil.isActiveNetworkConnected(CloudSdkApplication.getInstance().getGlobalContext())){
            showToast( " 网络异常，请检查网络后重试");
            mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH);
            return;
        }
        mDoing = true;
        androidx.fragment.app.FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof CloudSdkMoreNewsActivity) {
            CloudSdkMoreNewsActivity activity = (CloudSdkMoreNewsActivity) fragmentActivity;
            // Asks the host for a page with the literal "5", the start record id as text and the
            // host's current date; the reply arrives in callback.
            activity.requestOneDayChange("5", String.valueOf(mStartId), activity.getCurrentDate(), callback);
        }
    }

    private okhttp3.Callback callback = new okhttp3.Callback() {
        @Override
        public void onFailure(@NotNull Call call, @NotNull IOException e) {
            // onFailure runs on an OkHttp thread. mDoing is cleared there directly, while the
            // status change is posted to the main thread.
            e.printStackTrace();
            mDoing = false;
            mHandler.post(() -> mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH));
        }

        @Override
        public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
            // Cleared on the main thread after the reply is handled, so a null body or a parse
            // exception still allows the next pull.
            try {
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    return;
                }
                McsQryOneDayChangeRsp rsp = XmlUtil.xml2Object(responseBody.string(), McsQryOneDayChangeRsp.class);
                if (rsp != null && rsp.resultCode == 0) {
                    // Only replies with resultCode 0 reach handleMessage. Other codes and a null
                    // parse result change no view.
                    mHandler.obtainMessage(CODE_REQUEST_SUCCESS, rsp).sendToTarget();
                }
            } finally {
                mHandler.post(() -> mDoing = false);
            }
        }
    };
}
