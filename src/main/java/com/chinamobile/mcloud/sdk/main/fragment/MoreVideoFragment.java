/*
 * Shows a paged list of video items and lets the user open, batch download or batch delete them.
 * request() asks the hosting CloudSdkMoreNewsActivity for one page, passing mStartId as the
 * cursor. The OkHttp callback parses the XML reply and hands it to handleMessage through mHandler.
 * handleMessage either replaces or appends the items, moves mStartId to the last item's recordId
 * and updates the status, list and bottom-bar visibility. mDoing blocks new pulls while a request
 * is running. Manage mode exists only as bottom-bar visibility plus the adapter's manager flag.
 */
package com.chinamobile.mcloud.sdk.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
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
import com.chinamobile.mcloud.sdk.base.data.qryOneDayChange.McsQryOneDayChangeResObject;
import com.chinamobile.mcloud.sdk.base.data.qryOneDayChange.McsQryOneDayChangeRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkPullRefreshLayout;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.activity.CloudSdkMoreNewsActivity;
import com.chinamobile.mcloud.sdk.main.adapter.MoreVideoAdapter;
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

public class MoreVideoFragment extends CloudSdkBaseFragment {

    /**
     * Message code that carries a successful reply from the OkHttp thread to handleMessage on the
     * main thread.
     */
    private final int CODE_REQUEST_SUCCESS = 1;

    private CloudSdkPullRefreshLayout mPullRefreshLayout;

    private CloudSdkCommonMultiStatusLayout mStatusLayout;
    private RecyclerView mRecyclerView;
    private MoreVideoAdapter mAdapter;

    private View mLayoutBottom;
    private View mLayoutDown;
    private View mLayoutManager;
    private View mLayoutDelete;

    /**
     * Paging cursor. At 0, the next reply replaces the whole list; otherwise it holds the recordId
     * of the last item shown and is sent as the start of the next page.
     */
    private long mStartId = 0;

    /**
     * Set by request() and cleared once a reply or failure is handled; while it is set, pull
     * gestures and onPageSelected do not start another request.
     */
    private boolean mDoing = false;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frament_more_video, container, false);
        initPullRefreshLayout(view);
        initBottom(view);
        initView(view);
        // The first page loads as soon as the view is built, with mStartId still at 0.
        request();
        return view;
    }


    private void initPullRefreshLayout(@NonNull View view) {
        mPullRefreshLayout = view.findViewById(R.id.pullRefreshLayout);
        mPullRefreshLayout.setOnRefresh(new CloudSdkPullRefreshLayout.onRefreshListener() {
            @Override
            public void onDownRefresh() {
                // The indicator is stopped before the busy check, so an ignored pull does not
                // leave it spinning.
                mPullRefreshLayout.stopRefresh(300);
                if (mDoing) {
                    return;
                }
                // Resetting the cursor makes handleMessage replace the list; pull-up is re-enabled
                // because an earlier one-item page may have turned it off.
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
                // mStartId is kept, so this page continues from the last loaded recordId.
                request();
            }
        });
    }


    private void initBottom(View rootView) {
        mLayoutBottom = rootView.findViewById(R.id.layoutBottom);
        mLayoutDown = rootView.findViewById(R.id.layoutDown);
        mLayoutManager = rootView.findViewById(R.id.layoutManager);
        mLayoutDelete = rootView.findViewById(R.id.layoutDelete);

        // Download and delete stay hidden until the manager button switches on manage mode.
        mLayoutDown.setVisibility(View.GONE);
        mLayoutDelete.setVisibility(View.GONE);

        setOnNoDoubleClickListener(rootView, R.id.layoutDown, R.id.layoutManager, R.id.layoutDelete);
    }


    private void initView(View rootView) {
        mStatusLayout = rootView.findViewById(R.id.statusLayout);
        // Retry reuses the current cursor, so after a failed page load it asks for that same page
        // again.
        mStatusLayout.setRefreshBtnClickListener(v -> {
            request();
        });
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mAdapter = new MoreVideoAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Adds 1dp on every side, so neighbouring items end up 2dp apart.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int padding = SystemUtil.dip2px(view.getContext(), 1);
                outRect.top = padding;
                outRect.bottom = padding;
                outRect.left = padding;
                outRect.right = padding;
            }
        });
        mAdapter.setOnItemClickListener((view, position) -> {
            McsContentItem contentItem = mAdapter.getItem(position);
            didSelectVideoWithFileNode(rootView.getContext(), contentItem.contentInfo);
        });
    }


    public void onPageSelected() {
        if (mAdapter == null) {
            return;
        }
        // Fetches only when the list is empty, no request is pending and the network is up, so
        // returning to this page keeps the pages already loaded.
        if (mAdapter.getItemCount() == 0 && !mDoing && NetworkUtil.isActiveNetworkConnected(CloudSdkApplication.getInstance().getGlobalContext())) {
            refreshData();
        }
    }


    /**
     * Same reset as a pull-down, but without the mDoing check; it needs mPullRefreshLayout, so
     * call it only after onCreateView.
     */
    public void refreshData() {
        mStartId = 0;
        request();
        mPullRefreshLayout.setPullUpEnable(true);
    }


    /**
     * Logs the three play URLs and passes the whole content info to the player route under the key
     * "data".
     */
    private void didSelectVideoWithFileNode(Context cx, McsContentInfo item) {
        Logger.i("File", "视频高清播放地址:" + item.presentHURL);
        Logger.i("File", "视频标清播放地址:" + item.presentURL);
        Logger.i("File", "视频流畅播放地址:" + item.presentLURL);
        Map<String, Object> map = new HashMap<>();
        map.put("data", item);
        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkVideoPlayActivity", map);
    }


    private void request() {
        // When offline, shows the refresh status and returns before mDoing is set, so a later pull
        // is not blocked.
        if (!NetworkUtil.isActiveNetworkConnected(CloudSdkApplication.getInstance().getGlobalContext())) {
            showToast(" 网络异常，请检查网络后重试");
            mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH);
            return;
        }
        // Set before the request goes out, so pulls that arrive while it is running are dropped.
        mDoing = true;
        Activity activity = getActivity();
        if (activity instanceof CloudSdkMoreNewsActivity) {
            CloudSdkMoreNewsActivity act = (CloudSdkMoreNewsActivity) activity;
            // "3" selects video content
            act.requestOneDayChange("3", String.valueOf(mStartId), act.getCurrentDate(), callback);
        }

    }


    /**
     * Runs on the OkHttp thread. It posts the parsed reply and the clearing of mDoing to mHandler,
     * so all view changes happen on the main thread. A failure shows the refresh status; non-zero
     * result codes post nothing, and the list stays as it was.
     */
    private okhttp3.Callback callback = new okhttp3.Callback() {
        @Override
        public void onFailure(@NotNull Call call, @NotNull IOException e) {
            // Cleared here on the network thread, unlike onResponse, which clears it through
            // mHandler.
            e.printStackTrace();
            mDoing = false;
            mHandler.post(() -> mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH));
        }

        @Override
        public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
            // Cleared on the main thread after the reply is handled, so an empty or unparsable
            // reply still lets the next pull through.
            try {
                ResponseBody body = response.body();
                if (body == null) {
                    return;
                }
                String str = body.string();
                // Only a parsed reply with result code 0 is forwarded; anything else leaves the
                // list and status untouched.
                McsQryOneDayChangeRsp mcsQryOneDayChangeRsp = XmlUtil.xml2Object(str, McsQryOneDayChangeRsp.class);
                if (mcsQryOneDayChangeRsp != null && mcsQryOneDayChangeRsp.resultCode == 0L) {
                    mHandler.obtainMessage(CODE_REQUEST_SUCCESS, mcsQryOneDayChangeRsp).sendToTarget();
                }
            } finally {
                mHandler.post(() -> mDoing = false);
            }
        }
    };


    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case CODE_REQUEST_SUCCESS: {
                Object obj = msg.obj;
                if (obj instanceof McsQryOneDayChangeRsp) {
                    McsQryOneDayChangeRsp rsp = (McsQryOneDayChangeRsp) obj;
                    McsQryOneDayChangeResObject changeResObject = rsp.qryResentChangeRspObject;

                    if (changeResObject != null && rsp.qryResentChangeRspObject.items != null) {
                        List<McsContentItem> items = rsp.qryResentChangeRspObject.items;
                        // Pull-up is turned off when a page holds exactly one item, which is then
                        // only the overlapping last item; any other size, zero included, leaves it
                        // on.
                        mPullRefreshLayout.setPullUpEnable(items.size() != 1);
                        if (mStartId == 0) {
                            mAdapter.setData(items);
                        } else {
                            // the page starts with the last item already shown
                            if (!items.isEmpty() && mStartId == items.get(0).recordId) {
                                items.remove(0);
                            }
                            mAdapter.addData(items);
                        }

                        // The cursor moves to the last item's recordId; if getItem gives null it
                        // falls back to 0, so the next request counts as a first page.
                        McsContentItem contentItem = mAdapter.getItem(mAdapter.getItemCount() - 1);
                        mStartId = contentItem != null ? contentItem.recordId : 0;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // A page without items clears the list only when it was a first-page
                        // request; on a later page the loaded items are kept.
                        if (mStartId == 0) {
                            mAdapter.setData(null);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // An empty adapter shows the EMPTY status and hides both the list and the bottom
                // bar.
                mStatusLayout.setStatus(mAdapter.getItemCount() == 0 ? CloudSdkCommonMultiStatusLayout.Status.EMPTY : CloudSdkCommonMultiStatusLayout.Status.NONE);
                mRecyclerView.setVisibility(mAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                mLayoutBottom.setVisibility(mAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
            }
            break;
        }
    }


    /**
     * Manage mode is read from the views: the bottom bar is shown while the manager button is
     * hidden.
     */
    public boolean isManging() {
        return mLayoutBottom.getVisibility() == View.VISIBLE && mLayoutManager.getVisibility() != View.VISIBLE;
    }

    /**
     * Reverses the manager button's branch in onClickNoDouble: hides the action buttons and clears
     * the adapter's manager flag.
     */
    public void exitManaging() {
        mLayoutDown.setVisibility(View.GONE);
        mLayoutDelete.setVisibility(View.GONE);
        mLayoutManager.setVisibility(View.VISIBLE);
        mAdapter.setManagerMode(false);
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClickNoDouble(View v) {
        // The base class handles the click first; each branch then checks the view id.
        super.onClickNoDouble(v);
        int id = v.getId();
        if (id == R.id.layoutDown) {
            doDown();
        } else if (id == R.id.layoutManager) {
            // Entering manage mode swaps the manager button for download and delete and redraws so
            // the adapter can show selection.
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
     * Collects the contentIDs of selected items and skips any without content info or an id. It
     * leaves manage mode before handing the ids to the host activity; the list here is not changed
     * by this method.
     */
    private void doDelete() {
        if (!mAdapter.hasSelected()) {
            showToast("请先选择视频");
            return;
        }
        List<McsContentItem> contentItems = mAdapter.getData();
        List<String> idList = new ArrayList<>();
        for (McsContentItem item : contentItems) {
            // An item counts only when it is selected and has a non-empty contentID; if none
            // qualify, the method returns while still in manage mode.
            if (item.isSelected && item.contentInfo != null && !TextUtils.isEmpty(item.contentInfo.contentID)) {
                idList.add(item.contentInfo.contentID);
            }
        }
        if (idList.isEmpty()) {
            return;
        }
        exitManaging();
        Activity activity = getActivity();
        if (activity instanceof CloudSdkMoreNewsActivity) {
            CloudSdkMoreNewsActivity act = (CloudSdkMoreNewsActivity) activity;
            act.deleteFile(idList);
        }
    }


    /**
     * Collects the content info of selected items. Queuing the download, leaving manage mode and
     * the toast all happen inside the callback given to checkNetBeforeDown.
     */
    private void doDown() {
        if (!mAdapter.hasSelected()) {
            showToast("请先选择视频");
            return;
        }
        List<McsContentItem> contentItems = mAdapter.getData();
        List<McsContentInfo> infoList = new ArrayList<>();
        for (McsContentItem item : contentItems) {
            if (item.isSelected && item.contentInfo != null) {
                infoList.add(item.contentInfo);
            }
        }
        if (infoList.isEmpty()) {
            return;
        }
        DownLoadUtil.checkNetBeforeDown(getContext(), "请检查网络", () -> {
            DownloadEvent.getInstance().startMcsListDownload(infoList);
            exitManaging();
            showToast("已添加至下载列表");
        });
    }


}
