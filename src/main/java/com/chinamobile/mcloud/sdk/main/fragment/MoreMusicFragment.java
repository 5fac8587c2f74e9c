/*
 * Shows one paged list of content records in a RecyclerView. Records are fetched through the
 * hosting CloudSdkMoreNewsActivity, and pull-down, pull-up and the retry button all refresh or
 * page the list. request() sets mDoing and hands callback to the host; callback parses the XML
 * reply on its own thread and posts it to mHandler, where handleMessage replaces or appends rows
 * and moves the mStartId cursor to the last row. A manage mode lets the user queue the selected
 * rows for download or ask the host to delete them, and tapping a row opens the audio play route.
 * onCreateView must bind every view before any other method runs.
 */
package com.chinamobile.mcloud.sdk.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseFragment;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.data.qryOneDayChange.McsQryOneDayChangeRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkPullRefreshLayout;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.activity.CloudSdkMoreNewsActivity;
import com.chinamobile.mcloud.sdk.main.adapter.MoreMusicAdapter;
import com.chinamobile.mcloud.sdk.trans.download.DownLoadUtil;
import com.chinamobile.mcloud.sdk.trans.download.DownloadEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public class MoreMusicFragment extends CloudSdkBaseFragment {

    /**
     * Message what value used to carry a parsed reply to handleMessage; handleMessage ignores any
     * other value.
     */
    private final int CODE_REQUEST_SUCCESS = 1;

    private CloudSdkPullRefreshLayout mPullRefreshLayout;
    private CloudSdkCommonMultiStatusLayout mStatusLayout;
    private RecyclerView mRecyclerView;
    private MoreMusicAdapter mAdapter;
    /**
     * mLayoutManager enters manage mode, mLayoutDown and mLayoutDelete are shown only while
     * managing, and mLayoutBottom holds the bar and is hidden whenever the list is empty.
     */
    private View mLayoutDown, mLayoutManager, mLayoutBottom, mLayoutDelete;


    /**
     * The whole content info goes to the audio play route under the key "data"; the context
     * argument is not read.
     */
    private void didSelectMusicWithFileNode(Context context, McsContentInfo item) {

        Logger.i("File", "音乐播放地址:" + item.presentURL);

        Map<String, Object> extra = new HashMap<>();
        extra.put("data", item);

        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkAudioPlayActivity", extra);

    }


    @Override
    public void onClickNoDouble(View v) {
        super.onClickNoDouble(v);

        int id = v.getId();
        if (id == R.id.layoutDown) {
            doDown();
        } else if (id == R.id.layoutManager) {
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
     * Only selected rows that carry content info are collected; if none qualify the method returns
     * with no toast. Queuing, leaving manage mode and the confirmation toast all happen inside the
     * callback given to checkNetBeforeDown, not directly here.
     */
    private void doDown() {

        if (!mAdapter.hasSelected()) {
            showToast("请先选择音乐");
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
     * Selected rows with no content info or an empty contentID are dropped. For example, three
     * selected rows where one has an empty contentID send two IDs. Manage mode is left before the
     * host is asked to delete, and nothing is sent when the host is not a
     * CloudSdkMoreNewsActivity.
     */
    private void doDelete() {

        if (!mAdapter.hasSelected()) {
            showToast("请先选择音乐");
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
     * Undoes what entering manage mode sets in onClickNoDouble, so the bar and the adapter mode
     * always change together.
     */
    public void exitManaging() {
        mLayoutDown.setVisibility(View.GONE);
        mLayoutDelete.setVisibility(View.GONE);
        mLayoutManager.setVisibility(View.VISIBLE);
        mAdapter.setManagerMode(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * True only while the bar is shown and the manage button is hidden, which is exactly the state
     * that entering manage mode leaves.
     */
    public boolean isManging() {
        return mLayoutBottom.getVisibility() == View.VISIBLE && mLayoutManager.getVisibility() != View.VISIBLE;
    }

    private void initBottom(@NonNull View contentView) {

        mLayoutBottom = contentView.findViewById(R.id.layoutBottom);
        mLayoutDown = contentView.findViewById(R.id.layoutDown);
        mLayoutManager = contentView.findViewById(R.id.layoutManager);
        mLayoutDelete = contentView.findViewById(R.id.layoutDelete);

        // Download and delete start hidden so the bar opens outside manage mode; all three buttons
        // route to onClickNoDouble.
        mLayoutDown.setVisibility(View.GONE);
        mLayoutDelete.setVisibility(View.GONE);

        setOnNoDoubleClickListener(contentView, R.id.layoutDown, R.id.layoutManager, R.id.layoutDelete);
    }

    private void initPullRefreshLayout(@NonNull View contentView) {
        mPullRefreshLayout = contentView.findViewById(R.id.pullRefreshLayout);
        mPullRefreshLayout.setOnRefresh(new CloudSdkPullRefreshLayout.onRefreshListener() {
            @Override
            public void onDownRefresh() {
                // stopRefresh runs before the busy check, so even an ignored pull ends its
                // spinner.
                mPullRefreshLayout.stopRefresh(300L);

                if (mDoing)
                    return;

                // A pull-down restarts from the first page by zeroing the cursor. It also turns
                // pull-up back on, since a previous page may have disabled it.
                mStartId = 0;
                request();

                mPullRefreshLayout.setPullUpEnable(true);
            }

            @Override
            public void onUpRefresh() {
                mPullRefreshLayout.stopRefresh(300L);

                if (mDoing)
                    return;

                // A pull-up keeps mStartId, so the request continues after the last record shown.
                request();

            }
        });
    }

    /**
     * Set when a request is sent and cleared after its reply or failure; while it is true, pulls
     * and onPageSelected send nothing, but the retry button in initView does not check it.
     */
    private boolean mDoing = false;

    private void initView(@NonNull View contentView) {

        mStatusLayout = contentView.findViewById(R.id.statusLayout);
        mStatusLayout.setRefreshBtnClickListener(v -> request());

        mRecyclerView = contentView.findViewById(R.id.recyclerView);
        mAdapter = new MoreMusicAdapter();
        mAdapter.setOnItemClickListener((view, position) -> {
            McsContentItem item = mAdapter.getItem(position);
            // Rows with no content info are not opened.
            if (item == null || item.contentInfo == null)
                return;
            didSelectMusicWithFileNode(contentView.getContext(), item.contentInfo);

        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View contentView = inflater.inflate(R.layout.fragment_more_music, container, false);

        // Views are bound before request() because an offline check writes to mStatusLayout right
        // away, and handleMessage uses every view.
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
     * A null adapter means the view is not created yet. The list reloads only when it is empty, no
     * request is pending and the network is up, so switching back to a filled page keeps it.
     */
    public void onPageSelected() {

        if (mAdapter == null)
            return;

        if (mAdapter.getItemCount() == 0 && !mDoing && NetworkUtil.isActiveNetworkConnected(CloudSdkApplication.getInstance().getGlobalContext())) {
            refreshData();
        }

    }

    /**
     * Same as a pull-down but without the mDoing check.
     */
    public void refreshData() {

        mStartId = 0;
        request();

        mPullRefreshLayout.setPullUpEnable(true);
    }

    /**
     * Any view change from these callbacks is posted to mHandler rather than made directly.
     */
    private okhttp3.Callback callback = new okhttp3.Callback() {
        @Override
        public void onFailure(@NotNull Call call, @NotNull IOException e) {
            e.printStackTrace();
            mDoing = false;
            // After a failure the status layout shows its refresh state.
            mHandler.post(() -> mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH));
        }

        @Override
        public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
            // Cleared on the main thread after the reply is handled, so a missing body or a failed
            // parse still lets the next pull through.
            try {
                ResponseBody body = response.body();
                if (body == null)
                    return;

                // The whole body is read as text and parsed as XML. Only a non-null reply with
                // resultCode 0 reaches handleMessage; any other result leaves the list and status
                // unchanged.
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
     * When offline, the method shows a toast and the refresh state and leaves mDoing as it was.
     * Otherwise it passes the fixed first argument "2", the cursor as a string and the host's
     * current date, and the reply arrives through callback.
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

            cloudSdkMoreNewsActivity.requestOneDayChange("2", String.valueOf(mStartId), cloudSdkMoreNewsActivity.getCurrentDate(), callback);
        }


    }

    @Override
    protected void handleMessage(Message msg) {

        if (msg.what == CODE_REQUEST_SUCCESS) {

            if (msg.obj instanceof McsQryOneDayChangeRsp) {
                McsQryOneDayChangeRsp rsp = (McsQryOneDayChangeRsp) msg.obj;
                if (rsp.qryResentChangeRspObject != null && rsp.qryResentChangeRspObject.items != null) {
                    List<McsContentItem> items = rsp.qryResentChangeRspObject.items;

                    // Pull-up stays on unless the page holds exactly one item. A page of 20 or of
                    // 0 keeps it on; a page of 1 turns it off.
                    mPullRefreshLayout.setPullUpEnable(items.size() != 1);

                    // A zero cursor means a first-page load, so the page replaces the list.
                    if (mStartId == 0) {
                        mAdapter.setData(items);
                    } else {

                        //避免重复分页
                        if (!items.isEmpty() && mStartId == items.get(0).recordId)
                            items.remove(0);

                        // The page may begin with the record the cursor points at. For example,
                        // with mStartId 57 and a page starting at recordId 57, that row is dropped
                        // before appending.
                        mAdapter.addData(items);
                    }

                    // The cursor moves to the last row's recordId; if getItem returns null the
                    // cursor falls back to 0, so the next pull starts over.
                    McsContentItem item = mAdapter.getItem(mAdapter.getItemCount() - 1);
                    mStartId = item == null ? 0 : item.recordId;

                    mAdapter.notifyDataSetChanged();
                } else if (mStartId == 0) {
                    mAdapter.setData(null);
                    mAdapter.notifyDataSetChanged();
                }
            }

            // Runs for every success message, whether or not the rows changed. With zero rows the
            // status shows EMPTY and the list and bottom bar are hidden.
            mStatusLayout.setStatus(mAdapter.getItemCount() == 0 ? CloudSdkCommonMultiStatusLayout.Status.EMPTY :
                    CloudSdkCommonMultiStatusLayout.Status.NONE);

            mRecyclerView.setVisibility(mAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
            mLayoutBottom.setVisibility(mAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        }

    }
}
