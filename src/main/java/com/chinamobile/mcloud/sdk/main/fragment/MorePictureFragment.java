/*
 * Shows the current day's changed pictures as a paged grid inside a CloudSdkMoreNewsActivity, and
 * lets the user select pictures to download or delete. request() asks the host activity for one
 * page, starting after the record in mStartId, and the OkHttp callback passes a successful reply
 * to handleMessage on the main thread. handleMessage fills or extends the adapter and moves
 * mStartId to the last item's recordId. The mDoing flag stops overlapping requests. The bottom bar
 * switches between a manage button and the download/delete actions, and the adapter's manager mode
 * follows that switch.
 */
package com.chinamobile.mcloud.sdk.main.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseFragment;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.data.ZoomActivityData;
import com.chinamobile.mcloud.sdk.base.data.qryOneDayChange.McsQryOneDayChangeRsp;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkPullRefreshLayout;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.activity.CloudSdkMoreNewsActivity;
import com.chinamobile.mcloud.sdk.main.adapter.MorePictureAdapter;
import com.chinamobile.mcloud.sdk.trans.download.DownLoadUtil;
import com.chinamobile.mcloud.sdk.trans.download.DownloadEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public class MorePictureFragment extends CloudSdkBaseFragment {

    private CloudSdkCommonMultiStatusLayout mStatusLayout;
    private CloudSdkPullRefreshLayout mPullRefreshLayout;
    private RecyclerView mRecyclerView;
    private MorePictureAdapter mAdapter;
    /**
     * Message code for a parsed successful reply, sent from the callback and checked in
     * handleMessage.
     */
    private final int CODE_REQUEST_SUCCESS = 1;
    /**
     * Paging cursor: 0 means load from the start and replace the list; otherwise it is the
     * recordId of the last loaded item, and the next page is requested from it.
     */
    private long mStartId = 0L;
    /**
     * True while a request is in flight. Pull-to-refresh and onPageSelected skip new requests
     * while it is set.
     */
    private boolean mDoing = false;
    private View mLayoutBottom;
    private View mLayoutManager;
    private View mLayoutDown;
    private View mLayoutDelete;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are set up before request() runs, because the reply path touches
        // mStatusLayout, mAdapter and mLayoutBottom.
        View view = inflater.inflate(R.layout.fragment_more_picture, container, false);
        initView(view);
        initPullRefreshLayout(view);
        initBottom(view);
        request();
        return view;
    }
    private void initBottom(View view) {
        mLayoutBottom = view.findViewById(R.id.layoutBottom);
        mLayoutDown = view.findViewById(R.id.layoutDown);
        mLayoutManager = view.findViewById(R.id.layoutManager);
        mLayoutDelete = view.findViewById(R.id.layoutDelete);
        // Download and delete stay hidden until the user taps the manage button.
        mLayoutDown.setVisibility(View.GONE);
        mLayoutDelete.setVisibility(View.GONE);
        setOnNoDoubleClickListener(view, R.id.layoutDown, R.id.layoutManager, R.id.layoutDelete);
    }

    @Override
    public void onClickNoDouble(View view) {
        super.onClickNoDouble(view);
        final int id = view.getId();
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
     * Builds the download list from the contentInfo of the selected items. The download is queued,
     * and managing ends, only after DownLoadUtil's network check lets the callback run.
     */
    private void doDown() {
        if (!mAdapter.hasSelected()) {
            showToast("请先选择图片");
            return;
        }
        final List<McsContentItem> list = mAdapter.getData();
        final List fileInfoList = new ArrayList<>();
        for (McsContentItem item : list) {
            if (item.isSelected && item.contentInfo != null) {
                fileInfoList.add(item.contentInfo);
            }
        }
        if (fileInfoList.isEmpty()) {
            return;
        }
        DownLoadUtil.checkNetBeforeDown(getContext(), "请检查网络", () -> {
            DownloadEvent.getInstance().startMcsListDownload(fileInfoList);
            exitManaging();
            showToast("已添加至下载列表");
        });
    }

    /**
     * Collects the contentIDs of the selected items, skipping empty ones, and leaves managing
     * before passing them on. The host activity does the deletion, and nothing is deleted if the
     * host is another activity type.
     */
    private void doDelete() {
        if (!mAdapter.hasSelected()) {
            showToast("请先选择图片");
            return;
        }
        final List<McsContentItem> list = mAdapter.getData();
        List<String> objectIds = new ArrayList<String>();
        for (McsContentItem item : list) {
            if (item.isSelected && item.contentInfo != null && !TextUtils.isEmpty(item.contentInfo.contentID)) {
                objectIds.add(item.contentInfo.contentID);
            }
        }
        if (objectIds.isEmpty()) {
            return;
        }
        exitManaging();
        FragmentActivity activity = getActivity();
        if (activity instanceof CloudSdkMoreNewsActivity) {
            ((CloudSdkMoreNewsActivity) activity).deleteFile(objectIds);
        }
    }

    public void onPageSelected() {
        if (mAdapter == null) {
            return;
        }
        // Loads only when the list is empty, no request is pending and the device is online.
        if (mAdapter.getItemCount() == 0 && !mDoing && NetworkUtil.isActiveNetworkConnected(CloudSdkApplication.getInstance().getGlobalContext())) {
            refreshData();
        }
    }

    /**
     * When offline it only shows the retry status, and mDoing stays false. Otherwise it requests
     * the page that starts at mStartId for the host's current date, with callback handling the
     * reply.
     */
    private void request() {
        if (!NetworkUtil.isActiveNetworkConnected(CloudSdkApplication.getInstance().getGlobalContext())) {
            showToast(" 网络异常，请检查网络后重试");
            mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH);
            return;
        }
        mDoing = true;
        FragmentActivity activity = getActivity();
        if (activity instanceof CloudSdkMoreNewsActivity) {
            CloudSdkMoreNewsActivity baseActivity = (CloudSdkMoreNewsActivity) activity;
            baseActivity.requestOneDayChange("1", mStartId + "", baseActivity.getCurrentDate(), callback);
        }
    }

    /**
     * Reply handler shared by every request. Failures switch the status layout to REFRESH so the
     * retry button appears.
     */
    okhttp3.Callback callback = new okhttp3.Callback() {
        @Override
        public void onFailure(@NotNull Call call, @NotNull IOException e) {
            e.printStackTrace();
            mDoing = false;
            mHandler.post(() -> mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH));
        }

        @Override
        public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
            // mDoing is cleared on the main thread after the reply is handled.
            try {
                ResponseBody body = response.body();
                if (body == null) {
                    return;
                }
                // The body is XML and is turned into McsQryOneDayChangeRsp. A resultCode of 0
                // means success.
                McsQryOneDayChangeRsp rsp = XmlUtil.xml2Object(body.string(), McsQryOneDayChangeRsp.class);
                if (rsp != null && rsp.resultCode == 0) {
                    // OkHttp calls back off the main thread, so the result goes through mHandler
                    // and the views are only touched in handleMessage. A non-zero resultCode
                    // posts nothing, so the status layout keeps its previous state.
                    mHandler.obtainMessage(CODE_REQUEST_SUCCESS, rsp).sendToTarget();
                }
            } finally {
                mHandler.post(() -> mDoing = false);
            }
        }
    };

    /**
     * Merges one page into the adapter, then derives the empty or list state from the item count.
     */
    @Override
    protected void handleMessage(Message msg) {
        if (msg.what == CODE_REQUEST_SUCCESS) {
            if (msg.obj instanceof McsQryOneDayChangeRsp) {
                //成功
                final McsQryOneDayChangeRsp rsp = (McsQryOneDayChangeRsp) msg.obj;
                if (rsp.qryResentChangeRspObject != null && rsp.qryResentChangeRspObject.items != null) {
                    final List<McsContentItem> items = rsp.qryResentChangeRspObject.items;
                    // Each next page starts with the boundary record, so a page of exactly one
                    // item holds nothing new. Pull-up is then turned off as the end of the list.
                    mPullRefreshLayout.setPullUpEnable(items.size() != 1);//已加载完
                    if (mStartId == 0) {//首次加载
                        mAdapter.setData(items);
                    } else {//分页加载
                        // Removes the repeated boundary record. Example: the last loaded recordId
                        // is 57 and the reply is [57, 58, 59], so 58 and 59 are appended. If the
                        // reply is [57] alone, nothing is appended and pull-up was already
                        // disabled.
                        if (!items.isEmpty() && mStartId == items.get(0).recordId) {
                            items.remove(0);
                        }
                        mAdapter.addData(items);
                    }
                    // The cursor moves to the last item in the adapter. If no item is returned it
                    // falls back to 0, so the next request starts over.
                    McsContentItem item = mAdapter.getItem(mAdapter.getItemCount() - 1);
                    mStartId = item != null ? item.recordId : 0;//切换分页标识
                    mAdapter.notifyDataSetChanged();
                } else if (mStartId == 0) {//首次无数据；后续页面加载无数据暂时不处理
                    mAdapter.setData(null);
                    mAdapter.notifyDataSetChanged();
                }
            }
            // These runs for every success message, so the empty view, the list and the bottom bar
            // always match the adapter's item count.
            mStatusLayout.setStatus(mAdapter.getItemCount() == 0 ? CloudSdkCommonMultiStatusLayout.Status.EMPTY : CloudSdkCommonMultiStatusLayout.Status.NONE); // 更新状态
            mRecyclerView.setVisibility(mAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
            mLayoutBottom.setVisibility(mAdapter.getItemCount() != 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void initPullRefreshLayout(View view) {
        mPullRefreshLayout = view.findViewById(R.id.pullRefreshLayout);
        //下拉刷新，上拉加载逻辑
        mPullRefreshLayout.setOnRefresh(new CloudSdkPullRefreshLayout.onRefreshListener() {
            @Override
            public void onDownRefresh() {
                // The refresh indicator is stopped after 300 ms whether or not a request is
                // started.
                mPullRefreshLayout.stopRefresh(300);

                if (mDoing) {
                    return;
                }

                //从起始位开始请求
                mStartId = 0;
                request();
                // A fresh load may have more pages, so pull-up is re-enabled after an earlier end
                // of list.
                mPullRefreshLayout.setPullUpEnable(true);
            }

            @Override
            public void onUpRefresh() {
                mPullRefreshLayout.stopRefresh(300);
                if (mDoing) {
                    return;
                }
                // Continues from the current mStartId and appends the next page.
                request();
            }
        });
    }

    private void initView(View view) {
        mStatusLayout = view.findViewById(R.id.statusLayout);//重试按钮
        // Retry reuses the current mStartId, so it repeats whichever page failed.
        mStatusLayout.setRefreshBtnClickListener(v -> {
            request();
        });

        mRecyclerView = view.findViewById(R.id.recyclerView);

        mAdapter = new MorePictureAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // A 1 dp margin on every side gives 2 dp between neighbouring items.
                int margin = SystemUtil.dip2px(view.getContext(), 1);
                outRect.top = margin;
                outRect.bottom = margin;
                outRect.left = margin;
                outRect.right = margin;
            }
        });
        // The zoom screen gets the whole loaded list and the tapped position through static
        // ZoomActivityData fields, which are set before the route is started.
        mAdapter.setOnItemClickListener((View v, int position) -> {
            final McsTypeChangeInfo info = new McsTypeChangeInfo();
            info.contentItems = mAdapter.getData();
            ZoomActivityData.position = position;
            ZoomActivityData.info = info;
            ZoomActivityData.showBottom = true;
            ZoomActivityData.bean = null;
            ZoomActivityData.zoomType = 1;
            ActivityUtil.startActivity("/community/cloudSdk/CloudSdkZoomActivity");
        });
    }

    /**
     * Undoes manager mode: shows the manage button again, hides the actions, and redraws the items
     * without selection.
     */
    public void exitManaging() {
        mLayoutDown.setVisibility(View.GONE);
        mLayoutDelete.setVisibility(View.GONE);
        mLayoutManager.setVisibility(View.VISIBLE);
        mAdapter.setManagerMode(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Managing means the bottom bar is shown while the manage button is hidden, which is the state
     * set when manage is tapped.
     */
    public boolean isManging() {
        return mLayoutBottom.getVisibility() == View.VISIBLE && mLayoutManager.getVisibility() != View.VISIBLE;
    }

    /**
     * Same reset as pull-down, but without the mDoing check, so callers should check mDoing first,
     * as onPageSelected does.
     */
    public void refreshData() {
        mStartId = 0;
        request();
        mPullRefreshLayout.setPullUpEnable(true);
    }
}
