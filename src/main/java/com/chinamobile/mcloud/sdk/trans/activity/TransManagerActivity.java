/*
 * Shows the transfer list screen, with an upload tab and a download tab, each backed by a fragment
 * in a ViewPager. Tab clicks change the page and recolor the tab headers, and onPageSelected keeps
 * mCurrentTabIndex in step with the visible page. The red-dot badges come from a background count
 * of in-progress upload and download tasks, which is posted to mHandler as MSG_LOAD_DATA and
 * applied in handleMessage. An EventBus UpdateNotifyEvent repeats that count. The title bar's
 * "more" popup clears either in-progress or finished tasks for the current tab.
 */
package com.chinamobile.mcloud.sdk.trans.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseFragment;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.trans.EventTag;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;
import com.chinamobile.mcloud.sdk.trans.UpdateNotifyEvent;
import com.chinamobile.mcloud.sdk.trans.adapter.TransManagerAdapter;
import com.chinamobile.mcloud.sdk.trans.download.DownLoadUtil;
import com.chinamobile.mcloud.sdk.trans.download.DownloadTask;
import com.chinamobile.mcloud.sdk.trans.fragment.DownloadFragment;
import com.chinamobile.mcloud.sdk.trans.fragment.UploadFragment;
import com.chinamobile.mcloud.sdk.trans.upload.UploadTask;
import com.chinamobile.mcloud.sdk.trans.util.UploadUtil;
import com.chinamobile.mcloud.sdk.trans.util.engine.Glide3Engine;
import com.chinamobile.mcloud.sdk.trans.util.engine.ImageEngineManager;
import com.chinamobile.mcloud.sdk.trans.widget.CantScrollViewPager;
import com.chinamobile.mcloud.sdk.trans.widget.MenuPopwindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文件传输列表管理页面
 */

@Route(path = "/trans/cloudSdk/TransManagerActivity")
public class TransManagerActivity extends CloudSdkBaseActivity implements View.OnClickListener {

    private static final String TAG = "TransManagerActivity";

    /**
     * The message carries the in-progress upload count in arg1 and the download count in arg2.
     */
    private static final int MSG_LOAD_DATA = 1;
    /**
     * Tab indexes must match the order in which initData adds fragments to the adapter: upload at
     * 0, download at 1.
     */
    private static final int TAB_UPLOAD = 0;
    private static final int TAB_DOWNLOAD = 1;
    /**
     * Upper bound that onPageSelected uses to reject out-of-range positions.
     */
    private static final int TAB_COUNT = 2;

    /**
     * 当前tab,默认为上传tab
     */
    private int mCurrentTabIndex = TAB_UPLOAD;

    /**
     * 标题栏
     */
    private CloudSdkTitleBar mTitleBar;

    /**
     * tab viewpager
     */
    private CantScrollViewPager mViewPager;
    /**
     * tab viewpager适配器
     */
    private TransManagerAdapter mManagerAdapter;

    /**
     * 上传tab, download tab, 及tab下划线
     */
    private View mUploadTab, mUploadTabLine, mDownloadTab, mDownloadTabLine;
    /**
     * tab文字
     */
    private TextView mUploadTv, mDownloadTv;

    /**
     * tab红点提示
     */
    private ImageView mUploadPointIv, mDownloadPointIv;

    /**
     * 移动网络提示栏和关闭
     */
    private View mNetTipsView, mNetTipsCloseView;
    /**
     * 更多弹出窗口
     */
    private MenuPopwindow mPopupWindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_manager);
        // The subscription is removed in onDestroy, so onUpdateNotifyEvent can fire for the whole
        // life of the activity.
        EventBus.getDefault().register(this);
        // initTitleBar must run before init, because initData configures mTitleBar and would hit a
        // null field otherwise.
        initTitleBar();
        init();
    }

    public void initTitleBar() {
        mTitleBar = findViewById(R.id.titleBar);
        SystemUtil.resizeTitleBar(mTitleBar);
        SystemUtil.translucentStatusBar(this);
        // 刷新状态栏图标颜色
        SystemUtil.refreshStatusBarTextColor(this, true);

    }

    /**
     * Called last from init, after initView has looked up the tab views and initData has given
     * mViewPager its adapter.
     */
    public void bindListener() {
        mUploadTab.setOnClickListener(this);
        mDownloadTab.setOnClickListener(this);
        // 记录ViewPager当前页
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position outside 0..TAB_COUNT-1 falls back to the upload tab, so
                // mCurrentTabIndex always names a real fragment.
                if (position >= TAB_COUNT || position < 0) {
                    position = TAB_UPLOAD;
                }
                // Only the index is recorded here; the tab header colors are changed in onClick
                // and initData.
                mCurrentTabIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The upload and download task lists are also cleared on the back path in goBack, so both
        // ways of leaving the page drop that data.
        clearTransListData();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPagePauseSimple in onPause uses the same key, pairing this page's load and pause
        // records.
        CloudSdkRecordUtil.onPageLoad("SDK.Android.transfer.mainpage.load");
    }

    @Override
    protected void onPause() {
        super.onPause();
        CloudSdkRecordUtil.onPagePauseSimple(this, "SDK.Android.transfer.mainpage.load");
    }

    /**
     * 移除上传与下载的tasklist中的数据
     */
    private void clearTransListData() {
        UploadUtil.getInstance().clearTransListData();
        DownLoadUtil.getInstance().clearTransListData();
    }

    /**
     * The order matters: views are looked up first, then initData uses them, then bindListener
     * attaches listeners to them.
     */
    private void init() {
        initView();
        initData();
        bindListener();
    }

    private void initView() {
        mViewPager = findViewById(R.id.vp_trans_manager);
        mUploadTab = findViewById(R.id.ry_trans_tab_upload);
        mUploadTabLine = findViewById(R.id.v_upload_line);
        mUploadTv = findViewById(R.id.tv_trans_upload);
        mUploadPointIv = findViewById(R.id.iv_up_red_point);
        mDownloadTab = findViewById(R.id.ry_trans_tab_download);
        mDownloadTabLine = findViewById(R.id.v_download_line);
        mDownloadTv = findViewById(R.id.tv_trans_download);
        mDownloadPointIv = findViewById(R.id.iv_download_red_point);
        mNetTipsView = findViewById(R.id.ly_trans_net_tips);
        mNetTipsCloseView = findViewById(R.id.iv_close_tips);
    }

    private void initData() {
        // The image engine is installed before the fragments below are created.
        ImageEngineManager.getInstance().setImageEngine(new Glide3Engine());
        // 使用手机网络时显示提醒栏，点击即关闭
        if (NetworkUtil.isMobileNetType(this)) {
            mNetTipsView.setVisibility(View.VISIBLE);
        } else {
            mNetTipsView.setVisibility(View.GONE);
        }
        // Tapping the bar itself or its close icon hides it the same way.
        mNetTipsView.setOnClickListener((view) -> mNetTipsView.setVisibility(View.GONE));

        mNetTipsCloseView.setOnClickListener((view) -> mNetTipsView.setVisibility(View.GONE));
        mTitleBar.setTitle("传输列表");
        mTitleBar.setRightFirstImgVisibility(View.INVISIBLE);
        mTitleBar.setRightSecondLayoutVisibility(View.INVISIBLE);
        mTitleBar.setRightThirdImgVisibility(View.VISIBLE);//显示更多按钮
        mTitleBar.setRightThirdImgResources(R.mipmap.ic_moreoperate_navbar);
        mTitleBar.setBackClickListener(v -> goBack());//返回
        mTitleBar.setRightThirdIconClickListener((v) -> {
            showMorePopupWindow(mTitleBar.getRightThirdImg());
        });
        // The position of each fragment in this list is its tab index, matching TAB_UPLOAD and
        // TAB_DOWNLOAD.
        List<CloudSdkBaseFragment> fragmentList = new ArrayList<>();
        UploadFragment uploadFragment = new UploadFragment();
        DownloadFragment downloadFragment = new DownloadFragment();
        fragmentList.add(uploadFragment);
        fragmentList.add(downloadFragment);
        mManagerAdapter = new TransManagerAdapter(getSupportFragmentManager(), fragmentList);
        // With two pages and a limit of 1, the page beside the current one is also kept, so both
        // fragments stay attached.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mManagerAdapter);
        // mCurrentTabIndex still holds its default here, so the page opens on the upload tab.
        mViewPager.setCurrentItem(mCurrentTabIndex);
        changeTitleTextColor(mCurrentTabIndex);
        // Starts the first background count that sets the red dots.
        initTabRedPointStatus();
    }


    /**
     * Only indexes 0 and 1 are handled; any other value leaves the colors and underlines as they
     * were.
     */
    private void changeTitleTextColor(int tabIndex) {
        if (tabIndex == TAB_UPLOAD) {
            mUploadTv.setTextColor(getResources().getColor(R.color.trans_tab_color_text_choose));
            mDownloadTv.setTextColor(getResources().getColor(R.color.trans_tab_color_text_unchoose));
            mUploadTabLine.setVisibility(View.VISIBLE);
            mDownloadTabLine.setVisibility(View.INVISIBLE);
        } else if (tabIndex == TAB_DOWNLOAD) {
            mUploadTv.setTextColor(getResources().getColor(R.color.trans_tab_color_text_unchoose));
            mDownloadTv.setTextColor(getResources().getColor(R.color.trans_tab_color_text_choose));
            mUploadTabLine.setVisibility(View.INVISIBLE);
            mDownloadTabLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The cast target depends on mCurrentTabIndex matching the adapter position that
     * onPageSelected recorded.
     */
    public CloudSdkBaseFragment getCurrFragment() {
        return (CloudSdkBaseFragment) mManagerAdapter.getFragment(mCurrentTabIndex);
    }

    /**
     * Clears task list data before finishing; onDestroy then clears it a second time.
     */
    private void goBack() {
        clearTransListData();
        finish();
    }

    @Override
    public void onClick(View view) {
        // Clicks from views other than the two tabs return early, with no page change and no
        // recoloring.
        int id = view.getId();

        int tabIndex;
        if (id == R.id.ry_trans_tab_upload) {
            tabIndex = TAB_UPLOAD;
            mViewPager.setCurrentItem(tabIndex);
        } else if (id == R.id.ry_trans_tab_download) {
            tabIndex = TAB_DOWNLOAD;
            mViewPager.setCurrentItem(tabIndex);
        } else {
            return;
        }
        // Header recoloring happens only here and in initData, not in the page listener.
        changeTitleTextColor(tabIndex);
    }

    /**
     * Receives the counts posted by initTabRedPointStatus. For example, arg1 = 3 and arg2 = 0 show
     * the upload dot and hide the download dot.
     */
    @Override
    protected void handleMessage(Message message) {
        // 更新上传与下载数据
        if (message.what == MSG_LOAD_DATA) {
            int uploadSize = message.arg1;
            int downloadSize = message.arg2;
            showUploadRedTips(uploadSize != 0);
            showDownloadRedTips(downloadSize != 0);

        }
    }

    /**
     * 初始化tab红色标签状态
     */
    private void initTabRedPointStatus() {
        // The counts are gathered on TransferUtil.mExecutor and handed back through mHandler, so
        // the dot views are changed from handleMessage rather than from the executor thread.
        TransferUtil.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<UploadTask> uploadingList = UploadUtil.getInstance().restoreUploadingTask();
                List<DownloadTask> downloadingList = DownLoadUtil.getInstance().getDownloadingTask();
                int uploadSize = uploadingList.size();
                int downloadSize = downloadingList.size();
                // The upload count goes in arg1 and the download count in arg2, which is the order
                // handleMessage reads them in.
                mHandler.obtainMessage(MSG_LOAD_DATA, uploadSize, downloadSize).sendToTarget();
            }
        });
    }

    private void showUploadRedTips(boolean show) {
        // INVISIBLE, rather than GONE, keeps the dot's layout space, so the tab text does not
        // shift.
        mUploadPointIv.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void showDownloadRedTips(boolean show) {
        mDownloadPointIv.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateNotifyEvent(UpdateNotifyEvent event) {
        // Only msgType 0 or 1 triggers a refresh, and each such event reruns the full count of
        // both task lists.
        if (event.msgType == 0 || event.msgType == 1) {
            // 上传or 下载变化，更新tab红点
            initTabRedPointStatus();
        }
    }

    /**
     * 展示更多 popwindow
     */
    public void showMorePopupWindow(View view) {
        Logger.d(TAG, "showMorePopupWindow");
        // The popup is built once and reused, and its item listener passes the tapped position to
        // clreanTask.
        if (mPopupWindow == null) {
            mPopupWindow = new MenuPopwindow(this, 0, false);
            mPopupWindow.setOnClickEvent(new MenuPopwindow.OnItemClickEvent() {
                @Override
                public void onItemClick(View view, int position) {
                    clreanTask(position);
                }
            });
        }

        // 显示位置
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Places the popup's left edge so that its right edge sits 100 px from the screen edge.
        // For example, a 1080 px screen and a 400 px popup give x = 580. The y position is the
        // title bar height.
        int xOffset = SystemUtil.getScreenWith(this) - (mPopupWindow.getWidth() + 100);
        mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, xOffset, mTitleBar.getHeight());
        // This runs every time the popup opens, so the item states reflect the tab that is current
        // at that moment.
        checkMenuItemOnClickStatus();
    }

    /**
     * 检查menu item 是否可点击，正在传输中的个数情况，已完成的个数情况，检查，根据不同的
     * fragment，menu item 形式不同
     */
    private void checkMenuItemOnClickStatus() {
        // The first menu item's state follows whether tasks are in progress, and the second's
        // follows whether finished tasks exist.
        boolean hasTransferring, hasFinished;
        // 检测是否有在传输中的任务
        if (mCurrentTabIndex == TAB_UPLOAD) {
            // This cast is only valid because index TAB_UPLOAD holds an UploadFragment; the else
            // branch assumes every other index holds a DownloadFragment.
            hasTransferring = ((UploadFragment) getCurrFragment()).isHasUploading();
            mPopupWindow.resetMenuItemFirstTextColor(hasTransferring);
            hasFinished = ((UploadFragment) getCurrFragment()).isHasUploaded();
        } else {
            hasTransferring = ((DownloadFragment) getCurrFragment()).isHasDownloading();
            mPopupWindow.resetMenuItemFirstTextColor(hasTransferring);
            hasFinished = ((DownloadFragment) getCurrFragment()).isHasDownloaded();
        }
        mPopupWindow.resetMenuItemSecondTextColor(hasFinished);
    }

    /**
     * 清空传输任务或已完成的任务，并刷新当前列表
     */
    private void clreanTask(int position) {
        // Position 0 clears in-progress tasks (clearFinished false); every other position clears
        // finished tasks (clearFinished true).
        boolean clearFinished;
        if (position == 0) {
            clearFinished = false;
            Logger.d(TAG, "清空传输任务");
            // The branch is chosen by the current fragment's type rather than by mCurrentTabIndex,
            // and the stored tasks are cleared before the fragment's visible list.
            if (getCurrFragment() instanceof UploadFragment) {
                // 清空上传任务
                UploadUtil.getInstance().clearAllUploadTask(clearFinished);
                ((UploadFragment) getCurrFragment()).deleteFinishTasks(clearFinished);
                // After both the store and the list are cleared, a notify event tells other
                // listeners that the upload tasks changed.
                TransferUtil.sendUploadNotifyEvent(EventTag.UPDATE_UPLOAD, EventTag.TRANSFER_ACTION);
            } else {
                // 清空download任务
                DownLoadUtil.getInstance().clearAllDownloadTask(clearFinished);
                ((DownloadFragment) getCurrFragment()).deleteFinishTasks(clearFinished);
                // Same sequence for downloads: store, then visible list, then notify event.
                TransferUtil.sendDownloadNotifyEvent(EventTag.TRANSFER_ACTION);
            }

        } else {
            clearFinished = true;
            Logger.d(TAG, "清空已完成任务");
            if (getCurrFragment() instanceof UploadFragment) {
                // 清空上传任务
                UploadUtil.getInstance().clearAllUploadTask(clearFinished);
                ((UploadFragment) getCurrFragment()).deleteFinishTasks(clearFinished);
                TransferUtil.sendUploadNotifyEvent(EventTag.UPDATE_UPLOAD, EventTag.TRANSFER_ACTION);
            } else {
                // 清空download任务
                DownLoadUtil.getInstance().clearAllDownloadTask(clearFinished);
                ((DownloadFragment) getCurrFragment()).deleteFinishTasks(clearFinished);
                TransferUtil.sendDownloadNotifyEvent(EventTag.TRANSFER_ACTION);
            }

        }
        // The popup is closed only after the clearing and notification have run.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }


}
