/*
 * Shows a paged list of content records in a RecyclerView, fetched through the hosting
 * CloudSdkMoreNewsActivity with the fixed type argument "0". request() sets mDoing and hands
 * callback to the host. callback parses the XML reply on its own thread and posts it to mHandler,
 * where handleMessage fills or extends the adapter and moves the mStartId cursor. A manage mode
 * queues selected rows for download or has the host delete them, and tapping a row opens the
 * document preview. Every method except onPageSelected relies on views bound in onCreateView.
 */
package com.chinamobile.mcloud.sdk.main.fragment;

import android.app.Activity;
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
import com.chinamobile.mcloud.sdk.main.adapter.MoreOtherAdapter;
import com.chinamobile.mcloud.sdk.trans.download.DownLoadUtil;
import com.chinamobile.mcloud.sdk.trans.download.DownloadEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public class MoreOtherFragment extends CloudSdkBaseFragment {

    /**
     * Message what value that carries a parsed reply from callback to handleMessage.
     */
    private final int CODE_REQUEST_SUCCESS = 1;

    private CloudSdkPullRefreshLayout mPullRefreshLayout;
    private CloudSdkCommonMultiStatusLayout mStatusLayout;
    private RecyclerView mRecyclerView;
    private MoreOtherAdapter mAdapter;

    /**
     * mLayoutBottom holds the bar, mLayoutManager enters manage mode, and download and delete are
     * visible only while managing.
     */
    private View mLayoutDown, mLayoutManager, mLayoutBottom, mLayoutDelete;

    @Override
    public void onClickNoDouble(View v) {
        super.onClickNoDouble(v);

        int id = v.getId();
        if (id == R.id.layoutDown) {

            doDown();
        } else if (id == R.id.layoutManager) {
            // Entering manage mode replaces the manage button with download and delete, and
            // redraws all rows so they reflect the adapter's manager mode.
            mLayoutDown.setVisibility(View.VISIBLE);
            mLayoutDelete.setVisibility(View.VISIBLE);
            mLayoutManager.setVisibility(View.GONE);
            mAdapter.setManagerMode(true);
            mAdapter.notifyDataSetChanged();
        } else if (id == R.id.layoutDelete) {
            doDelete();
        }

    }

    /**
     * Collects selected rows that carry content info; if none are found it returns silently.
     * Queuing the download, leaving manage mode and the toast run only inside the callback passed
     * to checkNetBeforeDown.
     */
    private void doDown() {

        if (!mAdapter.hasSelected()) {
            showToast("请先选择文件");
            return;
        }

        List<McsContentItem> contentItems = mAdapter.getData();

        List<McsContentInfo> contentInfos = new ArrayList<>();
        for (McsContentItem contentItem : contentItems) {
            if (contentItem.isSelected && contentItem.contentInfo != null) {
                contentInfos.add(contentItem.contentInfo);
            }
        }

        if (contentInfos.isEmpty())
            return;

        DownLoadUtil.checkNetBeforeDown(getContext(), "请检查网络", () ->{

            DownloadEvent.getInstance().startMcsListDownload(contentInfos);
            exitManaging();

            showToast("已添加至下载列表");
        });

    }

    /**
     * Only selected rows with a non-empty contentID are kept. For example, two selected rows where
     * one lacks content info send one ID. Manage mode ends before the host's deleteFile is called,
     * and nothing is sent when the host is another activity type.
     */
    private void doDelete() {

        if (!mAdapter.hasSelected()) {
            showToast("请先选择文件");
            return;
        }

        List<McsContentItem> data = mAdapter.getData();
        List<String> contentIds = new ArrayList<>();

        for (McsContentItem item : data) {
            if (item.isSelected) {
                if (item.contentInfo != null && !TextUtils.isEmpty(item.contentInfo.contentID)) {
                    contentIds.add(item.contentInfo.contentID);
                }
            }
        }

        if (contentIds.isEmpty())
            return;

        exitManaging();

        Activity activity = getActivity();
        if (activity instanceof CloudSdkMoreNewsActivity) {
            ((CloudSdkMoreNewsActivity) activity).deleteFile(contentIds);
        }
    }

    /**
     * Mirror of the manage-mode branch in onClickNoDouble, returning the bar and adapter to normal
     * mode.
     */
    public void exitManaging() {
        mLayoutDown.setVisibility(View.GONE);
        mLayoutDelete.setVisibility(View.GONE);
        mLayoutManager.setVisibility(View.VISIBLE);
        mAdapter.setManagerMode(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * True only when the bar is visible and the manage button is hidden, the state entering manage
     * mode produces.
     */
    public boolean isManging() {
        return mLayoutBottom.getVisibility() == View.VISIBLE && mLayoutManager.getVisibility() != View.VISIBLE;
    }

    private void initBottom(@NonNull View contentView) {

        mLayoutBottom = contentView.findViewById(R.id.layoutBottom);
        mLayoutDown = contentView.findViewById(R.id.layoutDown);
        mLayoutManager = contentView.findViewById(R.id.layoutManager);
        mLayoutDelete = contentView.findViewById(R.id.layoutDelete);

        // Download and delete begin hidden; all three bar buttons are wired to onClickNoDouble.
        mLayoutDown.setVisibility(View.GONE);
        mLayoutDelete.setVisibility(View.GONE);

        setOnNoDoubleClickListener(contentView, R.id.layoutDown, R.id.layoutManager, R.id.layoutDelete);
    }

    private void initPullRefreshLayout(@NonNull View contentView) {
        mPullRefreshLayout = contentView.findViewById(R.id.pullRefreshLayout);
        mPullRefreshLayout.setOnRefresh(new CloudSdkPullRefreshLayout.onRefreshListener() {
            @Override
            public void onDownRefresh() {
                // Called before the busy check, so an ignored pull still stops its spinner.
                mPullRefreshLayout.stopRefresh(300L);

                if (mDoing)
                    return;

                // Zeroing the cursor reloads from the first page, and pull-up is turned back on in
                // case the last page turned it off.
                mStartId = 0;
                request();

                mPullRefreshLayout.setPullUpEnable(true);
            }

            @Override
            public void onUpRefresh() {
                mPullRefreshLayout.stopRefresh(300L);

                if (mDoing)
                    return;

                // Keeps mStartId so the next page follows the last record shown.
                request();

            }
        });
    }

    /**
     * Busy flag set by request() and cleared after a reply or failure; pulls and onPageSelected
     * skip requests while it is set, but the retry button does not check it.
     */
    private boolean mDoing = false;

    private void initView(@NonNull View contentView) {

        mStatusLayout = contentView.findViewById(R.id.statusLayout);
        mStatusLayout.setRefreshBtnClickListener(v -> request());

        mRecyclerView = contentView.findViewById(R.id.recyclerView);
        mAdapter = new MoreOtherAdapter();
        mAdapter.setOnItemClickListener((view, position) -> {
            McsContentItem item = mAdapter.getItem(position);

            // The row's content info goes to the document preview under the key
            // "INTENT_CONTENT_CLASS".
            Intent intent = new Intent(getActivity(), CloudSdkDocumentPreviewActivity.class);
            intent.putExtra("INTENT_CONTENT_CLASS", item.contentInfo);
            startActivity(intent);
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_more_other, container, false);
        // Views are bound before the first request(), because going offline sets mStatusLayout at
        // once and handleMessage touches every view.
        initPullRefreshLayout(contentView);
        initBottom(contentView);
        initView(contentView);
        request();

        return contentView;

    }

    /**
     * 数据请求起始位置
     */
    private long mStartId = 0;


    /**
     * Returns before the view exists. Reloads only an empty list with no request pending, and only
     * with a network, so no offline toast appears on page switch.
     */
    public void onPageSelected() {

        if (mAdapter == null)
            return;

        if (mAdapter.getItemCount() == 0 && !mDoing && NetworkUtil.isActiveNetworkConnected(CloudSdkApplication.getInstance().getGlobalContext())) {
            refreshData();
        }
    }

    /**
     * Works like a pull-down without the mDoing check.
     */
    public void refreshData() {

        mStartId = 0;
        request();

        mPullRefreshLayout.setPullUpEnable(true);
    }

    /**
     * Any view update from these callbacks goes through mHandler.
     */
    private okhttp3.Callback callback = new okhttp3.Callback() {
        @Override
        public void onFailure(@NotNull Call call, @NotNull IOException e) {
            e.printStackTrace();
            mDoing = false;
            // A failed call switches the status layout to its refresh state.
            mHandler.post(() -> mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH));
        }

        @Override
        public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
            // Cleared on the main thread after the reply is handled, including early returns, so
            // that later pulls are not blocked.
            try {
                ResponseBody body = response.body();
                if (body == null)
                    return;

                // The body is read whole and parsed as XML. Only a non-null reply with resultCode
                // 0 is sent on to handleMessage, so other results leave the list as it is.
                String resultString = body.string();
                McsQryOneDayChangeRsp rsp = XmlUtil.xml2Object(resultString, McsQryOneDayChangeRsp.class);
                if (rsp != null && rsp.resultCode == 0) {
                    mHandler.obtainMessage(CODE_REQUEST_SUCCESS, rsp)
                            .sendToTarget();
                }
            } finally {
                mHandler.post(() -> mDoing = false);
            }

        }
    };

    /**
     * When offline, the method shows a toast and the refresh state without touching mDoing.
     * Otherwise it sends the fixed first argument "0", the cursor as text and the host's current
     * date, with callback receiving the reply.
     */
    private void request() {

        if (!NetworkUtil.isActiveNetworkConnected(CloudSdkApplication.getInstance().getGlobalContext())) {
            showToast(" 网络异常，请检查网络后重试");
            mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH);
            return;
        }



        mDoing = true;

        Activity activity = getActivity();
        if (activity instanceof CloudSdkMoreNewsActivity) {
            CloudSdkMoreNewsActivity cloudSdkMoreNewsActivity = (CloudSdkMoreNewsActivity) activity;
            cloudSdkMoreNewsActivity.requestOneDayChange("0", String.valueOf(mStartId), cloudSdkMoreNewsActivity.getCurrentDate(), callback);
        }


    }

    @Override
    protected void handleMessage(Message msg) {

        if (msg.what == CODE_REQUEST_SUCCESS) {

            if (msg.obj instanceof McsQryOneDayChangeRsp) {
                McsQryOneDayChangeRsp rsp = (McsQryOneDayChangeRsp) msg.obj;
                if (rsp.qryResentChangeRspObject != null && rsp.qryResentChangeRspObject.items != null) {
                    List<McsContentItem> items = rsp.qryResentChangeRspObject.items;

                    // Pull-up is turned off only when a page holds exactly one item; 0 or 20 items
                    // leave it on.
                    mPullRefreshLayout.setPullUpEnable(items.size() != 1);

                    // Cursor 0 marks a first-page load, which replaces all rows.
                    if (mStartId == 0) {
                        mAdapter.setData(items);
                    } else {

                        //避免重复分页
                        if (!items.isEmpty() && mStartId == items.get(0).recordId)
                            items.remove(0);

                        // When the page's first recordId equals the cursor, that duplicate is
                        // removed before appending. For example, cursor 42 and a page starting at
                        // recordId 42 append all but that first row.
                        mAdapter.addData(items);
                    }

                    // The new cursor is the last row's recordId, or 0 when getItem returns null.
                    McsContentItem item = mAdapter.getItem(mAdapter.getItemCount() - 1);
                    mStartId = item == null ? 0 : item.recordId;

                    mAdapter.notifyDataSetChanged();
                } else if (mStartId == 0) {

                    mAdapter.setData(null);
                    mAdapter.notifyDataSetChanged();
                }
            }

            // Every success message re-derives the visible state from the row count: zero rows
            // shows EMPTY and hides the list and bottom bar.
            mStatusLayout.setStatus(mAdapter.getItemCount() == 0 ? CloudSdkCommonMultiStatusLayout.Status.EMPTY :
                    CloudSdkCommonMultiStatusLayout.Status.NONE);

            mRecyclerView.setVisibility(mAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
            mLayoutBottom.setVisibility(mAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        }

    }
}
