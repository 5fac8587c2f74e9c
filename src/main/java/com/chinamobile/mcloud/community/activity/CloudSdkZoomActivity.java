/*
 * Shows a full-screen swipeable pager of cloud images and videos, built from static fields in
 * ZoomActivityData, and lets the user download the full-size original of the current image.
 * initData copies those fields and builds mList, onCreate binds the views, and initViewPager
 * attaches the adapter and page listeners. The bottom bar appears only for type-1 items that have
 * no local cachePath. A tap on that bar starts a download through DownloadEvent, whose listener
 * callbacks post CODE_* messages to mHandler. handleMessage then updates the progress text and
 * stores the finished file path on the item the download started from. onDestroy clears the shared
 * ZoomActivityData.
 */
package com.chinamobile.mcloud.community.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.community.R;
import com.chinamobile.mcloud.community.adapter.ZoomImageAdapter;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.data.CloudSdkZoomImageInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.data.ZoomActivityData;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.NumberUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.trans.download.DownLoadUtil;
import com.chinamobile.mcloud.sdk.trans.download.DownloadEvent;
import com.chinamobile.mcloud.sdk.trans.listener.ContentInfoProgressListener;
import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;
import com.chinamobile.mcloud.sdk.trans.util.UploadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/community/cloudSdk/CloudSdkZoomActivity")
public class CloudSdkZoomActivity extends CloudSdkBaseActivity {

    private CloudSdkTitleBar mTitleBar;
    private ViewPager mViewPager;
    private boolean mShowBottom;
    private int mSelectPosition;
    private McsTypeChangeInfo mInfo;
    private CloudSdkZoomImageInfo mBean;
    private List<CloudSdkZoomImageInfo> mList;
    private ZoomImageAdapter mAdapter;
    private View mBottom;
    private TextView mTvDown;
    private TextView mTvProgress;
    /**
     * Message codes posted by the download listener in downImage and consumed by handleMessage;
     * they must stay distinct.
     */
    private final int CODE_START = 1;
    private final int CODE_PROGRESS = 2;
    private final int CODE_ERROR = 3;
    private final int CODE_FINISH = 4;
    private final int CODE_REMOVE = 5;
    private boolean mClickState = false;
    /**
     * Pager index captured when a download starts, so the finish message updates that item even if
     * the user has swiped to another page.
     */
    private int mDownPosition = 0;
    /**
     * Default only; initData always overwrites it from ZoomActivityData.
     */
    private int mZoomType = 1;
    private String groupID;
    private String photoID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.acitivity_zoom);
        initData();
        // Later steps call mList.get, which would throw on an empty list, so the activity closes
        // before any view is looked up.
        if (mList.isEmpty()) {
            finish();
            return;
        }
        mTitleBar = findViewById(R.id.titleBar);
        mTitleBar.setBackClickListener(v -> finish());
        SystemUtil.translucentStatusBar(this);
        SystemUtil.resizeTitleBar(mTitleBar);
        SystemUtil.refreshStatusBarTextColor(this, false);
        mViewPager = findViewById(R.id.viewPage);
        mBottom = findViewById(R.id.layoutBottom);
        mBottom.setVisibility(mShowBottom ? View.VISIBLE : View.GONE);
        mTvDown = findViewById(R.id.tvLook);
        mTvProgress = findViewById(R.id.tvProgress);
        // Clamps an out-of-range selection to the first page, e.g. position 5 with 3 items becomes
        // 0.
        int position = mSelectPosition >= 0 && mSelectPosition < mList.size() ? mSelectPosition : 0;
        CloudSdkZoomImageInfo bean = mList.get(position);
        mTitleBar.setTitle(bean.name == null ? "" : bean.name);
        // The size label falls back to "0Byte" when the item has no formatted size.
        mTvDown.setText(String.format("\u67e5\u770b\u539f\u56fe (%1$s)", (bean.bigSizeText == null ? "0Byte" : bean.bigSizeText)));
        // Registers the button so its clicks reach onClickNoDouble.
        setOnNoDoubleClickListener(new int[]{R.id.tvLook});
        initViewPager();
        // Posting defers the check until the view is attached; the bottom margin becomes the
        // navigation bar height plus 7 so the button is not covered.
        mTvDown.post(new Runnable() {
            @Override
            public void run() {
                if (SystemUtil.checkHasNavigationBar(getActivity())) {
                    SystemUtil.setMargins(mTvDown, 0, 0, 0, SystemUtil.getNavigationBarHeight(getActivity()) + 7);
                }
            }
        });
    }

    private void initData() {
        // These static fields must be filled by the caller before launch, because onDestroy clears
        // them.
        mShowBottom = ZoomActivityData.showBottom;
        mSelectPosition = ZoomActivityData.position;
        mInfo = ZoomActivityData.info;
        mBean = ZoomActivityData.bean;
        mZoomType = ZoomActivityData.zoomType;
        groupID = ZoomActivityData.groupID;
        photoID = ZoomActivityData.photoID;
        mList = new ArrayList<>();

        // A content list takes precedence over a single bean; if both are null, mList stays empty
        // and onCreate finishes.
        if (mInfo != null) {
            for (McsContentItem item : mInfo.contentItems) {
                McsContentInfo content = item.contentInfo;
                // Items with null contentInfo are skipped, so mList indices can differ from
                // contentItems indices; getContentItem maps them back.
                if (content != null) {
                    String size = SystemUtil.formatSize(NumberUtil.parseLong(content.contentSize));
                    // The update time is reformatted from yyyyMMddHHmmss. Content type 3 is kept
                    // as 3 and every other type becomes 1, and only type 1 can show the download
                    // bar.
                    CloudSdkZoomImageInfo info = new CloudSdkZoomImageInfo(
                            content.contentID,
                            "",
                            content.contentName,
                            content.thumbnailURL,
                            content.bigthumbnailURL,
                            content.updateTime == null ? "" : DateUtil.format(content.updateTime, "yyyyMMddHHmmss", "yyyy\u5e74MM\u6708dd\u65e5"),
                            0,
                            0,
                            size,
                            content.contentType == 3 ? 3 : 1
                    );
                    mList.add(info);
                }
            }
        } else if (mBean != null) {
            mList.add(mBean);
        }
    }

    private void initViewPager() {
        mAdapter = new ZoomImageAdapter();
        mAdapter.setOnItemClickListener((position, v) -> {
            CloudSdkZoomImageInfo info = mAdapter.getItem(position);
            // Each tap toggles the title bar. The bottom bar is shown only for an uncached type-1
            // item while it is hidden, so a second tap hides it again.
            mTitleBar.setVisibility(mTitleBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            boolean needLook = info.type == 1 && TextUtils.isEmpty(info.cachePath) && mBottom.getVisibility() != View.VISIBLE;
            mBottom.setVisibility(needLook ? View.VISIBLE : View.GONE);
            mClickState = !mClickState;
        });
        mAdapter.setOnItemPlayClickListener((position, v) -> {
            // Play clicks do nothing when the list came from a single bean, because there are then
            // no content items to map the position to.
            if (null==mInfo || null == mInfo.contentItems || position<0 || position >= mInfo.contentItems.size()) {
                return;
            }
            // Maps the pager position through getContentItem, which skips items without
            // contentInfo, matching the order used to build mList.
            McsContentItem item = getContentItem(position);
            if (item == null) {
                return;
            }
            McsContentInfo bean = item.contentInfo;
            // A local file path from upload records is preferred, then one from download records;
            // if either exists, it replaces presentLURL so the player uses the local copy.
            String urlstr = UploadUtil.getInstance().getFilePathByContentId(bean.contentID);
            if (urlstr == null || urlstr.length() == 0) {
                urlstr = DownLoadUtil.getInstance().getFilePathByContentId(bean.contentID);
            }
            if (urlstr != null && urlstr.length() > 0) {
                bean.presentLURL = urlstr;
            }
            Logger.i("File", "\u89c6\u9891\u9ad8\u6e05\u64ad\u653e\u5730\u5740:" + bean.presentHURL);
            Logger.i("File", "\u89c6\u9891\u6807\u6e05\u64ad\u653e\u5730\u5740:" + bean.presentURL);
            Logger.i("File", "\u89c6\u9891\u6d41\u7545\u64ad\u653e\u5730\u5740:" + bean.presentLURL);
            Map<String, Object> data = new HashMap<>();
            data.put("data",bean);
            data.put("isAutoPlay",true);
            ActivityUtil.startActivity("/community/cloudSdk/CloudSdkVideoPlayActivity",data);

        });
        // The same clamp as in onCreate, so both pick the same starting item.
        int position = mSelectPosition >= 0 && mSelectPosition < mList.size() ? mSelectPosition : 0;
        CloudSdkZoomImageInfo info = mList.get(position);
        // Checks the download records for the first item, so an original that is already
        // downloaded hides the bar at once.
        String downLoadPath = DownLoadUtil.getInstance().getFilePathByContentId(info.contentID);
        if (!TextUtils.isEmpty(downLoadPath)) {
            info.cachePath = downLoadPath;
        }
        mBottom.setVisibility(!TextUtils.isEmpty(info.cachePath) || info.type != 1 ? View.GONE : View.VISIBLE);
        // Keeps two pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(2);
        mAdapter.setData(mList);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                CloudSdkZoomImageInfo info = mAdapter.getItem(position);
                mTitleBar.setTitle(info.name == null ? "" : info.name);
                // The label is chosen from cachePath as it stood before the lookup below.
                mTvDown.setText(TextUtils.isEmpty(info.cachePath) ? String.format("\u67e5\u770b\u539f\u56fe (%1$s)", info.bigSizeText) : "\u5df2\u4e0b\u8f7d");
                if (TextUtils.isEmpty(info.cachePath)) {
                    // Fills in cachePath from the download records, so the visibility check below
                    // and later clicks see an existing download.
                    info.cachePath = DownLoadUtil.getInstance().getFilePathByContentId(info.contentID);
                }
                mBottom.setVisibility(!TextUtils.isEmpty(info.cachePath) || info.type != 1 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs after setAdapter, because the pager needs an adapter before it can select the page.
        mViewPager.setCurrentItem(position);
    }


    @Override
    public void onClickNoDouble(View v) {
        super.onClickNoDouble(v);
        // A cached item only hides the bar. Otherwise the network is checked first, then the file
        // extension; a download starts only when the list came from content items.
        if (v.getId() == R.id.tvLook) {
            CloudSdkZoomImageInfo info = mAdapter.getItem(mViewPager.getCurrentItem());
            if (!TextUtils.isEmpty(info.cachePath)) {
                mBottom.setVisibility(View.GONE);
            } else {
                if (!NetworkUtil.isActiveNetworkAvaliable(getContext())) {
                    Toast.makeText(getContext(), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mInfo != null) {
                    McsContentItem item = getContentItem(mViewPager.getCurrentItem());
                    // String.valueOf turns a null name into "null", which fails the extension
                    // check and shows the unsupported-format toast.
                    String name = item.contentInfo != null ? String.valueOf(item.contentInfo.contentName).toLowerCase() : "";
                    if (!name.endsWith(".jpeg") && !name.endsWith(".jpg") && !name.endsWith(".png") && !name.endsWith(".bmp")) {
                        showToast("\u5f53\u524d\u6587\u4ef6\u683c\u5f0f\u4e0d\u652f\u6301\u67e5\u770b\u539f\u56fe");
                    } else {
                        downImage(item.contentInfo);
                    }
                }
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        // The listener callbacks only post messages; every view change for a download happens
        // here.
        switch (msg.what) {
            case CODE_START:
                mTvProgress.setText("0%");
                mTvProgress.setVisibility(View.VISIBLE);
                mTvDown.setEnabled(false);
                break;
            case CODE_PROGRESS:
                if (msg.obj instanceof Progress) {
                    Progress progress = (Progress) msg.obj;
                    mTvProgress.setText("0%");
                    mTvProgress.setVisibility(View.VISIBLE);
                    mTvDown.setEnabled(false);
                    // fraction is scaled to a percentage and truncated, e.g. 0.456 becomes "45%".
                    String text = (int) (progress.fraction * 100) + "%";
                    mTvProgress.setText(text);
                }
                break;
            case CODE_FINISH:
                if (msg.obj instanceof Progress) {
                    Progress progress = (Progress) msg.obj;
                    // The path is written to the item at mDownPosition, not to the current page;
                    // the label below is then recomputed for whichever page is showing.
                    mAdapter.getItem(mDownPosition).cachePath = progress.filePath;
                    mAdapter.notifyDataSetChanged();
                }
                mTvProgress.setText("100%");
                mTvProgress.setVisibility(View.GONE);
                mBottom.setVisibility(View.GONE);
                CloudSdkZoomImageInfo info = mAdapter.getItem(mViewPager.getCurrentItem());
                mTvDown.setText(TextUtils.isEmpty(info.cachePath) ? String.format("\u67e5\u770b\u539f\u56fe (%1$s)", info.bigSizeText) : "\u5df2\u4e0b\u8f7d");
                mTvDown.setEnabled(true);
                break;
            // Sets its text and then falls through into CODE_REMOVE, which hides the progress view
            // and re-enables the button.
            case CODE_ERROR:
                mTvProgress.setText("\u5931\u8d25");
            case CODE_REMOVE:
                mTvProgress.setVisibility(View.GONE);
                mTvDown.setEnabled(true);
                break;
        }
    }

    private McsContentItem getContentItem(int position) {
        // The index counts only items with non-null contentInfo, so with items [A, no-info, B],
        // position 1 returns B; null means no such item exists.
        int index = -1;
        for (McsContentItem item : mInfo.contentItems) {
            if (item.contentInfo != null && ++index == position) {
                return item;
            }
        }
        return null;
    }

    private void downImage(McsContentInfo info) {
        // Records which page the download belongs to before it starts, for use by CODE_FINISH.
        mDownPosition = mViewPager.getCurrentItem();
        DownloadEvent.getInstance().startZoomDownload(info, mZoomType, groupID, photoID, new ContentInfoProgressListener() {
            @Override
            public void onStart(Progress progress) {
                mHandler.obtainMessage(CODE_START).sendToTarget();
            }

            @Override
            public void onProgress(Progress progress) {
                mHandler.obtainMessage(CODE_PROGRESS, progress).sendToTarget();
            }

            @Override
            public void onError(Progress progress) {
                mHandler.obtainMessage(CODE_ERROR).sendToTarget();
            }

            @Override
            public void onFinish(Progress progress) {
                mHandler.obtainMessage(CODE_FINISH, progress).sendToTarget();
            }

            @Override
            public void onRemove(Progress progress) {
                mHandler.obtainMessage(CODE_REMOVE).sendToTarget();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static data so a later launch cannot reuse this list or position.
        ZoomActivityData.clearData();
    }
}
