/*
 * Runs the SDK home screen: a title bar with upload, transfer-list and app-download actions, an
 * advert banner, a grid of function entries, and a family/personal news pair switched by a radio
 * group inside a pull-to-refresh layout. Network and worker-thread callbacks mostly hand their
 * results to mHandler, and handleMessage picks the view to update from the message code: banner,
 * grid, personal news fragment or the title badge. Paging of personal recent changes shares three
 * fields: a reply whose request date equals mCurrentDate replaces the list, and any other reply is
 * appended. onCreate builds fragments and views before starting requests, and onDestroy undoes its
 * EventBus, receiver and MessageCenter registrations.
 */
package com.chinamobile.mcloud.sdk.main.activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.community.data.MainFunctionItemBean;
import com.chinamobile.mcloud.community.manager.CloudSdkJumpManager;
import com.chinamobile.mcloud.community.manager.CloudSdkLoginManager;
import com.chinamobile.mcloud.community.manager.MainDataManager;
import com.chinamobile.mcloud.community.util.CloudSdkFunctionUtil;
import com.chinamobile.mcloud.community.widget.CloudSdkMineDialogView;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatBackupConfig;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatBackupManager;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatBackupStatusManager;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatFileObserver;
import com.chinamobile.mcloud.sdk.backup.wechat.WechatLocalFileFilterUtils;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleItemClickListener;
import com.chinamobile.mcloud.sdk.base.broadcast.BatteryBroadcastReceiver;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkAppConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.config.TokenFailuerEvnet;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.createcatalogext.McsCreateCatalogExt;
import com.chinamobile.mcloud.sdk.base.data.createcatalogext.McsCreateCatalogExtReq;
import com.chinamobile.mcloud.sdk.base.data.createcatalogext.McsCreateCatalogExtRsp;
import com.chinamobile.mcloud.sdk.base.data.getAdvert.AdvertInfo;
import com.chinamobile.mcloud.sdk.base.data.getAdvert.McsGetAdvertRsp;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsQryResentChangeReq;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsQryResentChangeRsp;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsdayChangeInfo;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsCloudModuleType;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.AppUpdateUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudCacheMemoryUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudPermissionUtils;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.common.adapter.HomePageBannerAdapter;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.common.event.CloseUploadWindowEvent;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBannerView;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkPullRefreshLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkUploadWindow;
import com.chinamobile.mcloud.sdk.file.filelist.CloudSdkFileListActivity;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.adapter.CloudSdkMainActivityAdapter;
import com.chinamobile.mcloud.sdk.main.fragment.MainFamilyNewsFragment;
import com.chinamobile.mcloud.sdk.main.fragment.MainPersonalNewsFragment;
import com.chinamobile.mcloud.sdk.sharegroup.CloudSdkShareGroupActivity;
import com.chinamobile.mcloud.sdk.trans.EventTag;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;
import com.chinamobile.mcloud.sdk.trans.activity.TransManagerActivity;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocFileActivity;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocMusicActivity;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocPictureActivity;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocVideoActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * Registered under this route path so other modules can open the screen by string, the same way
 * this class opens its own destinations through ActivityUtil.startActivity.
 */
@Route(path = "/main/cloudSdk/CloudSdkMainActivity")
public class CloudSdkMainActivity extends CloudSdkBaseActivity {
    /**
     * Request code sent with the read/write storage request that the permission dialog in
     * checkPermission fires.
     */
    private final int CODE_REQUEST_PERMISSION = 5;
    /**
     * Posted by the onResume advert callback on success and on failure alike, so handleMessage
     * rebuilds the function grid in both cases.
     */
    private final int CODE_ADVERT_FUNCTION_SUCCESS = 6;

    /**
     * Request code for the system image picker started by showImagesPicker; onActivityResult only
     * acts when this code comes back.
     */
    private static final int IMAGE_PICKER = 9527;
    /**
     * 拿到广告信息
     */
    private final static int CODE_ADVERT_SUCCESS = 1;

    /**
     * 拿广告信息失败
     */
    private final static int CODE_ADVERT_FAILED = 2;

    /**
     * 获取个人最近变更成功
     */
    private final static int CODE_PERSONAL_RESENT_CHANGE_SUCCESS = 3;

    /**
     * 获取传输个数
     */
    private final static int CODE_TRANSFER_COUNT = 4;

    /**
     * Title
     */
    private CloudSdkTitleBar mTitleBar;

    /**
     * RadioGroup
     */
    private RadioGroup mGroupBannerPoint;

    /**
     * 两个Fragment
     */
    private MainFamilyNewsFragment mFamilyFragment;
    /**
     * Receives every recent-change reply from handleMessage, through refresh for a first page or
     * addData for a later page.
     */
    private MainPersonalNewsFragment mPersonalFragment;

    /**
     * RecyclerView Adapter
     */
    private CloudSdkMainActivityAdapter mAdapter;

    /**
     * 广告栏
     */
    private View mBannerLayout;
    /**
     * Shows the advert pages; it gets mBannerAdapter only when setBannerData has a non-empty
     * advert list.
     */
    private CloudSdkBannerView mBannerView;
    /**
     * Created up front so onPageSelected can always call getItem, even before any advert reply has
     * arrived.
     */
    private HomePageBannerAdapter mBannerAdapter = new HomePageBannerAdapter();

    private CloudSdkPullRefreshLayout mPullRefreshLayout;
    /**
     * Kept in a field so the dialog's own button can dismiss it and drop the reference; each
     * failed checkPermission call builds a new one.
     */
    private CloudSdkBaseDialog mPermissionDialog;
    private CloudSdkBaseDialog mMineDialog;

    /**
     * Date of the latest first-page request; pull-down, onResume and each transfer-count update
     * set it to the current time just before calling questPersonalResentChange with it.
     */
    private long mCurrentDate = System.currentTimeMillis();
    /**
     * Date passed to the most recent questPersonalResentChange call; handleMessage compares it
     * with mCurrentDate to choose between replacing and appending.
     */
    private long mQuestDate;
    /**
     * Start date for the next older page, set only by a non-empty reply as the day before its last
     * day; until such a reply arrives it stays 0.
     */
    private long mMoreDate;

    /**
     * Pull-to-refresh handlers: pulling down reloads adverts and the first page of recent changes,
     * and pulling up loads the next older page from mMoreDate.
     */
    private CloudSdkPullRefreshLayout.onRefreshListener onRefreshListener
            = new CloudSdkPullRefreshLayout.onRefreshListener() {
        /**
         *  下拉刷新
         */
        @Override
        public void onDownRefresh() {
            // The indicator is stopped with a fixed argument of 1000L before any request starts,
            // so it does not wait for a network reply.
            mPullRefreshLayout.stopRefresh(1000L);
            if (NetworkUtil.isActiveNetworkAvaliable(getContext())) {
                requestAdvert();
                // mCurrentDate and the request date are given the same value, which is what makes
                // handleMessage treat the reply as a refresh.
                mCurrentDate = System.currentTimeMillis();
                questPersonalResentChange(mCurrentDate);
                // A fresh first page makes paging possible again; the reply disables pull-up once
                // more if it holds no items.
                mPullRefreshLayout.setPullUpEnable(true);
            } else {
                Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onUpRefresh() {
            mPullRefreshLayout.stopRefresh(1000L);
            if (NetworkUtil.isActiveNetworkAvaliable(getContext())) {
                // mMoreDate differs from mCurrentDate, so handleMessage appends this reply through
                // addData.
                questPersonalResentChange(mMoreDate);
            } else {
                Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Adds the item only when list and item are both non-null, so a null lookup from
     * CloudSdkFunctionUtil leaves that entry out of the grid.
     */
    private void safeAddFunction(
            List<MainFunctionItemBean> list, MainFunctionItemBean item) {
        if (list != null && item != null) {
            list.add(item);
        }
    }

    /**
     * 获取的广告
     */
    private void requestAdvert() {
        // Failure is ignored, so the banner keeps what it showed before. On success the response
        // goes out as the message object of CODE_ADVERT_SUCCESS, and handleMessage type-checks it
        // before setBannerData runs.
        MainDataManager.getInstance().requestBannerForMainActivity(
                new MainDataManager.AdvertCallback() {
                    @Override
                    public void onFailed() {

                    }

                    @Override
                    public void onSuccess(McsGetAdvertRsp rsp) {
                        Logger.i("MainTest","获取广告成功");
                        mHandler.obtainMessage(CODE_ADVERT_SUCCESS, rsp).sendToTarget();
                    }
                }
        );
    }

    /**
     * Simple class name of the running instance; the log calls in this class pass literal tags.
     */
    private String TAG = this.getClass().getSimpleName();

    /**
     * Opens the login screen by route and closes this one; the token-failure dialog is what calls
     * it.
     */
    private void back() {
        ActivityUtil.startActivity("/main/cloudSdk/CloudSdkLoginActivity");
        finish();
    }

    /**
     * Returns true only when read and write storage permissions are both granted. Otherwise it
     * shows a dialog that cannot be backed out of or tapped away and returns false at once, so
     * gotoNextPage stops; after granting, the user has to tap the upload entry again.
     */
    private boolean checkPermission() {
        int readResult = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeResult = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readResult != PackageManager.PERMISSION_GRANTED
                || writeResult != PackageManager.PERMISSION_GRANTED) {
            mPermissionDialog = new CloudSdkBaseDialog.Builder(getContext())
                    .setTitle("")
                    .setMessage("上传文件需要获取您的手机存储权限哦～\n您也可到手机系统中手动设置")
                    .setRight("")
                    .showLeft(false)
                    .canBack(false)
                    .setTouchOutside(false)
                    .setWidthScale(0.7f)
                    .setOnRightClickListener(v -> {
                        // The dialog is closed and its reference cleared before the system request
                        // appears, so the next denial builds a new dialog rather than reusing this
                        // one.
                        this.mPermissionDialog.dismiss();
                        this.mPermissionDialog = null;
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_REQUEST_PERMISSION);
                    })
                    .create();
            mPermissionDialog.show();
            return false;
        }

        return true;
    }

    /**
     * 刷新数值
     */
    private void initTitleTransferCount() {
        // Counts transfers on TransferUtil.mExecutor, off the main thread. The count is boxed into
        // the message object, and handleMessage unboxes it to update the badge.
        TransferUtil.mExecutor.execute(() -> {
            int transferCount = TransferUtil.getTransferCount();
            mHandler.obtainMessage(CODE_TRANSFER_COUNT, transferCount).sendToTarget();
        });
    }

    /**
     * Builds one indicator dot per advert, but only when there are at least two; with 0 or 1
     * advert the group is hidden. For example, count 3 adds three unchecked dots and marks dot 0
     * checked. A 2.5 dp margin on each side leaves 5 dp between neighbours.
     */
    private void initBannerPoint(int count) {
        mGroupBannerPoint.removeAllViews();
        if (count > 1) {
            int margin = SystemUtil.dip2px(getContext(), 2.5f);
            for (int i = 0; i < count; i++) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setBackgroundResource(R.drawable.shape_banner_circle_unchecked);
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(getActivity(), null);
                params.gravity = Gravity.BOTTOM;
                params.setMargins(margin, 0, margin, 0);
                mGroupBannerPoint.addView(imageView, params);
            }
            View child = (View) mGroupBannerPoint.getChildAt(0);
            child.setBackgroundResource(R.drawable.shape_banner_circle_checked);
            mGroupBannerPoint.setVisibility(View.VISIBLE);
        } else {
            mGroupBannerPoint.setVisibility(View.GONE);
        }
    }

    private void initBannerView() {
        mBannerLayout = findViewById(R.id.layout_banner);
        mGroupBannerPoint = (RadioGroup) findViewById(R.id.groupBannerPoint);
        mBannerView = (CloudSdkBannerView) findViewById(R.id.bannerView);
        // Keeps the dots in step with the visible page and records a view event for each selected
        // advert.
        mBannerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The dot count can be smaller than the page count, for example zero dots for a
                // single advert, so highlighting is skipped when the index has no dot.
                if (i < mGroupBannerPoint.getChildCount()) {
                    for (int j = 0; j < mGroupBannerPoint.getChildCount(); j++) {
                        ImageView imageView = (ImageView) mGroupBannerPoint.getChildAt(j);
                        imageView.setBackgroundResource(i == j ? R.drawable.shape_banner_circle_checked : R.drawable.shape_banner_circle_unchecked);
                    }
                }
                // Reads the advert from mBannerAdapter by page index and reports its id as the
                // event value.
                AdvertInfo advertInfo = (AdvertInfo) mBannerAdapter.getItem(i);
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.full.mainpage.view.ads", advertInfo.id + "");
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Both fragments go into the same container in one transaction, with the personal one hidden.
     * initView then switches between them by hide and show, so neither is ever re-created.
     */
    private void initFragment() {
        mFamilyFragment = new MainFamilyNewsFragment();
        mPersonalFragment = new MainPersonalNewsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.layout_content, mFamilyFragment, "FamilyFragment");
        transaction.add(R.id.layout_content, mPersonalFragment, "PersonalFragment");
        transaction.hide(mPersonalFragment);
        transaction.commit();
    }

    private void initFunctionRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.functionRecyclerView);
        // Gives every grid cell 4 dp on all four sides, which makes 8 dp between adjacent cells.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int padding = SystemUtil.dip2px(CloudSdkMainActivity.this, 4);
                outRect.left = padding;
                outRect.right = padding;
                outRect.top = padding;
                outRect.bottom = padding;
            }
        });

        mAdapter = new CloudSdkMainActivityAdapter();
        // Items of type 1 are the link entries that setAdapterData builds from adverts, and they
        // open the web view with their linkUrl under the "URL" key. All other items are routed by
        // functionId; each known id opens its screen or dialog, stores a FUNCTION_ID in
        // CloudCacheMemoryUtil and records a click event. Unknown ids do nothing.
        mAdapter.setOnItemClickListener(new NoDoubleItemClickListener() {
            @Override
            public void onNoDoubleItemClick(View view, int position) {
                MainFunctionItemBean item = (MainFunctionItemBean) mAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                if (item.type == 1){
                    Map<String,Object> params = new HashMap<>();
                    params.put("URL",item.linkUrl);
                    ActivityUtil.startActivity("/common/cloudSdk/CloudSdkWebViewActivity",params);
                }else {
                    switch (item.functionId) {
                        case 101:
                            ActivityUtil.startActivity("/file/cloudSdk/CloudSdkFileListActivity");
                            CloudCacheMemoryUtil.put(Constant.FUNCTION_ID, Constant.FUNCTION_ID_PERSONAL);
                            CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.full.mainpage.click.pcloud");
                            break;
                        case 102:
                            ActivityUtil.startActivity("/family/cloudSdk/FamilyMainActivity");
                            CloudCacheMemoryUtil.put(Constant.FUNCTION_ID, Constant.FUNCTION_ID_FAMILY);
                            CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.full.mainpage.click.fcloud");
                            break;
                        case 103:
                            CloudSdkMainActivity.this.startActivity(
                                    new Intent(CloudSdkMainActivity.this, CloudSdkShareGroupActivity.class)
                            );
                            CloudCacheMemoryUtil.put(Constant.FUNCTION_ID, Constant.FUNCTION_ID_SHARE_GROUP);
                            CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.full.mainpage.click.share.center");
                            break;
                        case 104:
                            showMineDialog();
                            CloudCacheMemoryUtil.put(Constant.FUNCTION_ID, Constant.FUNCTION_ID_MINE);
                            CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.full.mainpage.click.my");
                            break;
                        case 106:
                            toMember();
                            CloudCacheMemoryUtil.put(Constant.FUNCTION_ID, Constant.FUNCTION_ID_MEMBER);
                            CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.full.mainpage.click.vip");
                            break;
                        // The backup entry asks for storage permissions first. Only a grant opens
                        // the backup screen and stores FUNCTION_ID_BACKUP. A denial shows a toast
                        // and opens the app's system settings page.
                        case 105:
                            CloudPermissionUtils.permission(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .callback(new CloudPermissionUtils.SimpleCallback() {
                                        @Override
                                        public void onGranted() {
                                            ActivityUtil.startActivity("/backup/cloudSdk/NewCloudBackupActivity");
                                            CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.full.mainpage.click.backup.center");
                                            CloudCacheMemoryUtil.put(Constant.FUNCTION_ID, Constant.FUNCTION_ID_BACKUP);
                                        }

                                        @Override
                                        public void onDenied() {
                                            showToast("需要获取存储权限,以正常使用备份功能。");
                                            CloudPermissionUtils.launchAppDetailsSettings();
                                        }
                                    })
                                    .request();
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // The adapter is attached first and then filled, so the first grid render already uses the
        // chosen entries.
        recyclerView.setAdapter(mAdapter);
        setAdapterData();
    }

    /**
     * Every broadcast with EventTag.TRANSFER_ACTION makes the receiver recount transfers;
     * unregister removes this same receiver in onDestroy.
     */
    private void initTransferReceiver() {
        mTransferReceiver = new TransferNotifyEventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(EventTag.TRANSFER_ACTION);
        registerReceiver(mTransferReceiver, filter);
    }

    /**
     * 上传弹窗
     */
    private CloudSdkUploadWindow mUploadWindow;
    /**
     * Inflated once together with the window, and also used as the anchor view when the window is
     * shown at the bottom.
     */
    private View mUploadWindowView;

    /**
     * One listener serves every control in the upload window and branches on view id. The four
     * media entries go through gotoNextPage, so they may stop at the permission dialog. The
     * new-folder entry closes the window before its dialog opens.
     */
    private NoDoubleClickListener mWindowClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.viewSpace) {
                mUploadWindow.dismiss();
            } else if (viewId == R.id.ll_upload_picture) {
                gotoNextPage(CloudSdkUploadLocPictureActivity.class);
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.full.mainpage.click.upload.ways", "");
            } else if (viewId == R.id.ll_upload_video) {
                gotoNextPage(CloudSdkUploadLocVideoActivity.class);
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.full.mainpage.click.upload.ways", "");
            } else if (viewId == R.id.ll_upload_file) {
                gotoNextPage(CloudSdkUploadLocFileActivity.class);
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.full.mainpage.click.upload.ways", "");
            } else if (viewId == R.id.ll_upload_music) {
                gotoNextPage(CloudSdkUploadLocMusicActivity.class);
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.full.mainpage.click.upload.ways", "");
            } else if (viewId == R.id.ll_upload_newfile) {
                showCreateNewFolderDialog();
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.full.mainpage.click.upload.ways", "");
            } else if (viewId == R.id.iv_cancle) {
                CloudSdkMainActivity.this.dismiss();
            }
        }
    };

    /**
     * Opens the given upload screen only when checkPermission passes. It hands over an
     * UploadFileParam with the personal cloud type under the "INTENT_PARAM_CLASS" extra.
     */
    private void gotoNextPage(Class clazz) {
        boolean hasPermission = checkPermission();

        if (!hasPermission) {
            return;
        }
        Intent intent = new Intent(this, clazz);
        UploadFileParam uploadFileParam = new UploadFileParam();
        uploadFileParam.cloudType = Constant.TYPE_CLOUD_PERSONAL;
        intent.putExtra("INTENT_PARAM_CLASS", uploadFileParam);
        startActivity(intent);
    }

    /**
     * Builds the window and wires its listeners on the first call only; later calls reuse it. Each
     * call dims this activity's window to alpha 0.5 and shows the upload window at the bottom. The
     * dismiss listener, set before showing, restores alpha 1 however the window closes. An
     * exception here is caught and printed.
     */
    private void initUploadWindow() {
        if (mUploadWindow == null) {
            mUploadWindowView = LayoutInflater.from(this).inflate(R.layout.layout_upload_windows, null);
            mUploadWindowView.findViewById(R.id.viewSpace).setOnClickListener(mWindowClickListener);
            mUploadWindowView.findViewById(R.id.ll_upload_picture).setOnClickListener(mWindowClickListener);
            mUploadWindowView.findViewById(R.id.ll_upload_video).setOnClickListener(mWindowClickListener);
            mUploadWindowView.findViewById(R.id.ll_upload_file).setOnClickListener(mWindowClickListener);
            mUploadWindowView.findViewById(R.id.ll_upload_music).setOnClickListener(mWindowClickListener);
            mUploadWindowView.findViewById(R.id.ll_upload_newfile).setOnClickListener(mWindowClickListener);
            mUploadWindowView.findViewById(R.id.iv_cancle).setOnClickListener(mWindowClickListener);
            mUploadWindow = new CloudSdkUploadWindow(this, mUploadWindowView);
        }

        try {
            mUploadWindow.setOnDismissListener(() -> {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            });

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
            mUploadWindow.showAtLocation(mUploadWindowView, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the jump to the member web page to CloudSdkJumpManager.
     */
    private void toMember() {
        CloudSdkJumpManager.getInstance().jumpMemberWeb();
    }

    /**
     * Opens the transfer list screen; the second right icon of the title bar triggers it.
     */
    private void gotoTransManager() {
        Intent i = new Intent(this, TransManagerActivity.class);
        startActivity(i);
    }

    /**
     * Picks one of three grid layouts. If getAdvertForMainActivity returns adverts, the grid
     * follows their order. Otherwise, if the login info lists module types and none is ALL, it
     * shows exactly those types. In every other case it shows the five fixed modules. Every path
     * ends with moreItem when one is returned, and the adapter is then told to redraw. Example:
     * login types [FILE, BACKUP] with no adverts give FILE, BACKUP, moreItem.
     */
    private void setAdapterData() {
        List<MainFunctionItemBean> functionItems = new ArrayList<>();

        McsGetAdvertRsp advertInfo = MainDataManager.getInstance().getAdvertForMainActivity();
        if (advertInfo == null || advertInfo.advertInfos == null || advertInfo.advertInfos.isEmpty()) {
            McsLoginInfo loginInfo = CloudSdkLoginManager.getInstance().getLoginInfo();
            if (loginInfo != null
                    && loginInfo.cloudModuleTypes != null
                    && loginInfo.cloudModuleTypes.length > 0) {
                // A single ALL anywhere in the list sends control to the fixed five-module layout
                // below.
                boolean isLoadAll = false;
                for (McsCloudModuleType type : loginInfo.cloudModuleTypes) {
                    if (type == McsCloudModuleType.ALL) {
                        isLoadAll = true;
                        break;
                    }
                }
                if (!isLoadAll) {
                    for (McsCloudModuleType type : loginInfo.cloudModuleTypes) {
                        MainFunctionItemBean additem = CloudSdkFunctionUtil.getMainFunctionBean(type);
                        safeAddFunction(functionItems, additem);
                    }
                    MainFunctionItemBean moreItem = CloudSdkFunctionUtil.getMainFunctionBean(1);
                    if (moreItem != null) {
                        functionItems.add(moreItem);
                    }
                    mAdapter.setData(functionItems);
                    mAdapter.notifyDataSetChanged();
                    // Returns early so the trailing moreItem block at the end of the method does
                    // not add moreItem a second time.
                    return;
                }
            }

            // Fallback when there are no module types, when ALL is present, or when login info is
            // null.
            MainFunctionItemBean fileItem = CloudSdkFunctionUtil.getMainFunctionBean(McsCloudModuleType.FILE);
            MainFunctionItemBean familyItem = CloudSdkFunctionUtil.getMainFunctionBean(McsCloudModuleType.FAMILY);
            MainFunctionItemBean shareGroupItem = CloudSdkFunctionUtil.getMainFunctionBean(McsCloudModuleType.SHARE_GROUP);
            MainFunctionItemBean backupItem = CloudSdkFunctionUtil.getMainFunctionBean(McsCloudModuleType.BACKUP);
            MainFunctionItemBean memberItem = CloudSdkFunctionUtil.getMainFunctionBean(McsCloudModuleType.MEMBER);
            safeAddFunction(functionItems, fileItem);
            safeAddFunction(functionItems, familyItem);
            safeAddFunction(functionItems, shareGroupItem);
            safeAddFunction(functionItems, backupItem);
            safeAddFunction(functionItems, memberItem);
        } else {
            for (AdvertInfo item : advertInfo.advertInfos) {
                // Adverts with linkType "0" name a built-in module through their title, and titles
                // not in this list are skipped. Adverts with linkType "1" become web-link entries
                // of type 1. Adverts with any other linkType are ignored.
                if ("0".equals(item.linkType)) {
                    McsCloudModuleType advertType = null;
                    if ("MOD_FILE".equals(item.title)) {
                        advertType = McsCloudModuleType.FILE;
                    } else if ("MOD_FAMILY".equals(item.title)) {
                        advertType = McsCloudModuleType.FAMILY;
                    } else if ("MOD_SHAREGROUP".equals(item.title)) {
                        advertType = McsCloudModuleType.SHARE_GROUP;
                    } else if ("MOD_BACKUP".equals(item.title)) {
                        advertType = McsCloudModuleType.BACKUP;
                    } else if ("MOD_MEMBER_CENTER".equals(item.title)) {
                        advertType = McsCloudModuleType.MEMBER;
                    }
                    if (advertType == null) {
                        continue;
                    }

                    MainFunctionItemBean additem = CloudSdkFunctionUtil.getMainFunctionBean(advertType);
                    safeAddFunction(functionItems, additem);
                } else if ("1".equals(item.linkType)) {
                    MainFunctionItemBean additem = new MainFunctionItemBean();
                    additem.type = 1;
                    additem.name = item.title;
                    additem.imgUrl = item.imgUrl;
                    additem.linkUrl = item.linkUrl;
                    safeAddFunction(functionItems, additem);
                }
            }
        }

        // Shared tail for the advert and fallback paths.
        MainFunctionItemBean moreItem = CloudSdkFunctionUtil.getMainFunctionBean(1);
        if (moreItem != null) {
            functionItems.add(moreItem);
        }
        mAdapter.setData(functionItems);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * With a null or empty advert list it removes the pages, detaches the adapter, clears the dots
     * and hides the whole banner layout. Otherwise it loads the list into mBannerAdapter, attaches
     * it and rebuilds one dot per advert. handleMessage only passes a non-null response, so rsp
     * itself is never checked here.
     */
    private void setBannerData(McsGetAdvertRsp rsp) {
        if (rsp.advertInfos == null
                || rsp.advertInfos.isEmpty()) {
            mBannerView.removeAllViews();
            mBannerView.setAdapter(null);
            mGroupBannerPoint.removeAllViews();
        } else {
            mBannerAdapter.setData(rsp.advertInfos);
            mBannerAdapter.notifyDataSetChanged();
            mBannerView.setAdapter(mBannerAdapter);
            initBannerPoint(rsp.advertInfos.size());
        }

        boolean isEmpty = rsp.advertInfos == null
                || rsp.advertInfos.isEmpty();

        mBannerLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * The checked tab gets 18 sp bold text in main_color_text_black, and the unchecked tab gets 14
     * sp normal text in main_color_text_A50.
     */
    private void setRadioBtnState(RadioButton btn, boolean isChecked) {
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, isChecked ? 18 : 14);
        btn.setTypeface(Typeface.defaultFromStyle(isChecked ? Typeface.BOLD : Typeface.NORMAL));
        btn.setTextColor(ContextCompat.getColor(this,
                isChecked ? R.color.main_color_text_black : R.color.main_color_text_A50));
    }

    /**
     * Closes the upload window, then shows a dialog that asks for a folder name. Confirm stays
     * disabled and the clear icon hidden while the field is empty. A valid name closes the dialog
     * and goes to createCatalogExt. The createCatalogExt reply for sensitive words calls this
     * method again, so the user gets a fresh, empty dialog.
     */
    final void showCreateNewFolderDialog() {
        dismiss();
        CloudSdkBaseDialog.Builder builder = new CloudSdkBaseDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_upload_create_file, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_tip_location = (TextView) view.findViewById(R.id.tv_tip_location);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
        EditText edit_content = (EditText) view.findViewById(R.id.edit_content);
        ImageView img_clear = (ImageView) view.findViewById(R.id.img_clear);
        tv_title.setText("");
        tv_tip_location.setText("所在位置： 网盘根目录");
        img_clear.setOnClickListener(v -> {
            edit_content.setText("");
        });

        tv_sure.setEnabled(false);
        edit_content.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                boolean isEmpty = TextUtils.isEmpty(charSequence);
                tv_sure.setEnabled(!isEmpty);
                if (isEmpty) {
                    img_clear.setVisibility(View.GONE);
                } else {
                    img_clear.setVisibility(View.VISIBLE);
                }
            }

            // Names longer than 40 characters are trimmed from the end. Changing the Editable here
            // runs afterTextChanged again, so a paste that lands at 43 characters loses one
            // character per pass until 40 remain, and each pass shows a toast.
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 40) {
                    editable.delete(editable.length() - 1, editable.length());
                    Toast.makeText(CloudSdkMainActivity.this, "输入字数超过限制", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tv_cancel.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                // isAdded guards the dismiss so cancel does nothing when the dialog is not
                // attached.
                if (mCreateFileDialog != null && mCreateFileDialog.isAdded()) {
                    mCreateFileDialog.dismiss();
                }
                SystemUtil.hideSoftInput(getContext(), edit_content);
            }
        });

        tv_sure.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                String newFolderName = edit_content.getText().toString();
                // An empty name gets its own toast, and a name that StringUtil.isErrorCodeStr
                // flags is rejected with another toast; both leave the dialog open.
                if (TextUtils.isEmpty(newFolderName)) {
                    Toast.makeText(CloudSdkMainActivity.this, "请输入新文件夹的名称", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isErrorCodeStr(newFolderName)) {
                    Toast.makeText(CloudSdkMainActivity.this, "", Toast.LENGTH_SHORT).show();
                } else {
                    edit_content.clearFocus();
                    SystemUtil.hideSoftInput(getContext(), edit_content);
                    if (mCreateFileDialog != null && mCreateFileDialog.isAdded()) {
                        mCreateFileDialog.dismiss();
                    }
                    createCatalogExt("", newFolderName);
                }
            }
        });
        mCreateFileDialog = builder.setCustomView(view)
                .canBack(false)
                .setTouchOutside(false)
                .setWidthScale(0.8f).create();
        mCreateFileDialog.show();
        // Posted so focus and the soft keyboard are requested after the dialog has laid out the
        // field.
        edit_content.post(() -> {
            edit_content.requestFocus();
            SystemUtil.showSoftInput(getBaseActivity(), edit_content);
        });
    }

    /**
     * Holds the last dialog that showCreateNewFolderDialog opened; cancel, confirm and the reopen
     * after a sensitive-word reply all work on this field.
     */
    private CloudSdkBaseDialog mCreateFileDialog;

    /**
     * Builds a new mine view and dialog on each call. Back and outside taps do not close it; only
     * the close image does, and only while the dialog is added.
     */
    private void showMineDialog() {
        CloudSdkMineDialogView mineDialogView = new CloudSdkMineDialogView(this);
        mineDialogView.setImgCloseClickListener(view -> {
            if (mMineDialog != null && mMineDialog.isAdded()) {
                mMineDialog.dismiss();
            }
        });

        mMineDialog = new CloudSdkBaseDialog.Builder(this)
                .canBack(false)
                .setTouchOutside(false)
                .setWidthScale(0.8f)
                .setCustomView(mineDialogView)
                .create();
        mMineDialog.show();
    }

    /**
     * Created and registered in initTransferReceiver, and removed in unregister.
     */
    private TransferNotifyEventReceiver mTransferReceiver;

    /**
     * 关闭动画窗口
     */
    final void dismiss() {
        if (mUploadWindow != null && mUploadWindow.isShowing()) {
            mUploadWindow.dismiss();
        }
    }

    /**
     * 个人最近变更
     */
    private void questPersonalResentChange(long date) {
        mQuestDate = date;
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(),
                userInfo.getToken());

        McsQryResentChangeReq req = new McsQryResentChangeReq();
        req.account = userInfo.getAccount();
        req.dayNum = "10";
        req.itemNum = "4";
        req.startDate = DateUtil.format(date, "");
        String reqBody = req.getBody();

        CloudSdkBaseNetWork.getInstance().requestXml(
                "",
                "https://cloud-api.example:443//richlifeApp/devapp/IChange",
                reqBody,
                headers,
                new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                        ResponseBody body = response.body();
                        if (body == null) {
                            return;
                        }
                        String xmlRspString = body.string();
                        McsQryResentChangeRsp rsp = XmlUtil.xml2Object(xmlRspString, McsQryResentChangeRsp.class);
                        if (rsp == null || rsp.resultCode != 0L) {
                            return;
                        }
                        if (rsp.qryResentChangeRspObject == null
                                || rsp.qryResentChangeRspObject.items == null
                                || rsp.qryResentChangeRspObject.items.isEmpty()) {
                            // No items means no older page, so pull-up is switched off until a
                            // later first-page load turns it back on.
                            mPullRefreshLayout.setPullUpEnable(false);
                        } else {
                            List<McsdayChangeInfo> infos = rsp.qryResentChangeRspObject.items;
                            final String nowDay = infos.get(infos.size() - 1).date;
                            // 下一页从最后一天的前一天开始
                            mMoreDate = DateUtil.getMillis(nowDay, "") - (60 * 60 * 24 * 1000L);
                            mPullRefreshLayout.setPullUpEnable(true);
                        }
                        // Both branches post the reply, so the fragment also receives replies with
                        // no items.
                        mHandler.obtainMessage(CODE_PERSONAL_RESENT_CHANGE_SUCCESS, rsp).sendToTarget();
                    }
                });
    }

    /**
     * Runs on the handler's thread, where the network and executor results posted to mHandler
     * land; each case checks or casts the message object for its own code.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case CODE_ADVERT_SUCCESS:
                if (msg.obj instanceof McsGetAdvertRsp) {
                    McsGetAdvertRsp rsp = (McsGetAdvertRsp) msg.obj;
                    setBannerData(rsp);
                }
                break;
            case CODE_ADVERT_FUNCTION_SUCCESS:
                setAdapterData();
                break;
            case CODE_PERSONAL_RESENT_CHANGE_SUCCESS:
                if (!(msg.obj instanceof McsQryResentChangeRsp)) {
                    break;
                }
                McsQryResentChangeRsp rsp = (McsQryResentChangeRsp) msg.obj;
                // Pull-down and onResume set both dates to the same time, so the reply replaces
                // the list. Pull-up sets mQuestDate to mMoreDate, so the reply is appended. The
                // comparison uses the latest request date, not the date of the request that
                // produced this reply.
                if (mQuestDate == mCurrentDate) {
                    mPersonalFragment.refresh(rsp);
                } else {
                    mPersonalFragment.addData(rsp);
                }
                break;
            // A count of 0 hides the badge, 1 to 99 shows the number, and anything above 99 shows
            // "99+"; 150, for example, shows "99+". Every count update also stops the refresh
            // indicator and reloads the first page of recent changes, so each transfer broadcast
            // ends in a list refresh.
            case CODE_TRANSFER_COUNT:
                int count = (int) msg.obj;
                if (count != 0) {
                    mTitleBar.setCountVisibility(View.VISIBLE);
                    if (count > 99) {
                        mTitleBar.setMessageCount("99+");
                    } else {
                        mTitleBar.setMessageCount(count + "");
                    }
                } else {
                    mTitleBar.setCountVisibility(View.GONE);
                }
                mPullRefreshLayout.stopRefresh(1000L);
                mCurrentDate = System.currentTimeMillis();
                questPersonalResentChange(mCurrentDate);
                mPullRefreshLayout.setPullUpEnable(true);
                break;
            // Reaches this handler through MessageCenter, which gets mHandler in onCreate. Nothing
            // happens unless auto backup is on. When it is, the status becomes SCANNING_FILE, a
            // code is sent through MessageCenter, and local files are loaded from the two paths.
            // An empty result sets BACKUP_TASK_STOP and sends another code; otherwise the files
            // get their types assigned and the backup manager starts.
            case WeChatFileObserver.FILE_LOCAL_CHANGE:
                LogUtil.i("CloudSdkMainActivity","有新的文件，执行开始备份操作");

                if (WeChatBackupConfig.hasOpenAutoBackup(this)) {
                    WeChatBackupStatusManager.getInstance().setBackupStatus(WeChatBackupStatusManager.SCANNING_FILE);
                    MessageCenter.getInstance().sendEmptyMessage(1224736777);
                    WechatLocalFileFilterUtils.loadLocalFiles(this,
                            WechatLocalFileFilterUtils.path,
                            WechatLocalFileFilterUtils.path2, (type, datas) -> {
                                if (datas == null || datas.size() == 0) {
                                    WeChatBackupStatusManager.getInstance().setBackupStatus(WeChatBackupStatusManager.BACKUP_TASK_STOP);
                                    MessageCenter.getInstance().sendEmptyMessage(1224736773);
                                    return;
                                }

                                WechatLocalFileFilterUtils.setTypeToWeChatFile(datas);

                                LogUtil.i("CloudSdkMainActivity", "存到内存的微信文件datas = " + datas.size());
                                WeChatBackupManager.getInstance().start();
                            });
                }

                break;

            default:
                break;
        }
    }

    /************************* 注册电池广播 *********************/
    private BatteryBroadcastReceiver batteryBroadcastReceiver;

    private void registerBattery() {
    }

    private void unRegisterBattery() {
        unregisterReceiver(batteryBroadcastReceiver);
    }

    /**
     * Removes the receiver that initTransferReceiver registered; onDestroy calls it once.
     */
    private void unregister() {
        unregisterReceiver(mTransferReceiver);
    }

    /**
     * Recounts transfers for the title badge; the action check repeats what the IntentFilter
     * already restricts.
     */
    class TransferNotifyEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.d("MainActivity", "action =" + action);
            if (EventTag.TRANSFER_ACTION.equals(action)) {
                initTitleTransferCount();
            }
        }
    }

    /**
     * 在根目录新建文件夹
     */
    public void createCatalogExt(String parentcatalogID, String newcatalogName) {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsCreateCatalogExtReq req = new McsCreateCatalogExtReq();
        req.parentcatalogID = parentcatalogID;
        req.newcatalogName = newcatalogName;
        req.ownerMSISDN = userInfo.getAccount();
        McsCreateCatalogExt mcsCreatCatalogReq = new McsCreateCatalogExt();
        mcsCreatCatalogReq.createCatalogExtReq = req;
        String reqBody = XmlUtil.Object2XmlString(mcsCreatCatalogReq);
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(),
                userInfo.getToken());
        CloudSdkBaseNetWork.getInstance().requestXml(
                "",
                "https://cloud-api.example:443/richlifeApp/devapp/ICatalog",
                reqBody,
                headers,
                new okhttp3.Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        showToast(getString(R.string.Create_failed_please_try_again_later));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                        String xmlString = response.body().string();
                        McsCreateCatalogExtRsp rsp = XmlUtil.xml2Object(xmlString, McsCreateCatalogExtRsp.class);
                        if (rsp == null || rsp.resultCode != 0) {
                            //根据errorcode 弹出toast，敏感词时重新打开dialog
                            if (rsp != null && rsp.resultCode == Constant.XML_RESULT_CODE_CATALOG_LEVEL_MAX) {
                                showToast(getString(R.string.catalog_level_max_tip));
                            } else if (rsp != null && rsp.resultCode == Constant.XML_RESULT_CODE_SENSITIVE_WORDS) {
                                showToast(getString(R.string.cloud_sensitive_word_error_re_enter));
                                // The dialog is rebuilt on the UI thread because this callback
                                // runs on an OkHttp thread.
                                runOnUiThread(() -> showCreateNewFolderDialog());
                                return;
                            } else {
                                showToast(getString(R.string.Create_failed_please_try_again_later));
                            }
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // catalogInfo from the reply becomes the "INTENT_PARAM_CLASS"
                                // extra of the file list screen, so the list opens inside the new
                                // folder.
                                McsCatalogInfo catalogInfo = rsp.catalogInfo;
                                Intent intent = new Intent(getBaseActivity(), CloudSdkFileListActivity.class);
                                intent.putExtra("INTENT_PARAM_CLASS", catalogInfo);
                                startActivity(intent);
                                showToast(getString(R.string.create_success));
                                dismiss();
                            }
                        });
                    }
                });

    }

    /**
     * EventBus delivers this on the main thread, so any module can close the upload window by
     * posting CloseUploadWindowEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseUploadWindEvent(CloseUploadWindowEvent event) {
        dismiss();
    }

    /**
     * Sets up the layout and title bar, registers with EventBus, wires the title icons, then
     * builds the UI before the first requests. The order matters: initView needs the fragments
     * from initFragment, setAdapterData needs the adapter that initFunctionRecyclerView creates,
     * and the reply handlers need the banner, title bar and refresh layout in place.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_main);
        mTitleBar = (CloudSdkTitleBar) findViewById(R.id.titleBar);
        SystemUtil.resizeTitleBar(mTitleBar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);

        // Registered before any request starts, so CloseUploadWindowEvent and TokenFailuerEvnet
        // are caught from the first moment; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // The third right icon starts the app update flow for the package named in
        // CloudSdkAppConfig and records the click.
        mTitleBar.setRightThirdIconClickListener(v -> {
            AppUpdateUtil.startUpdateApp(getContext(),
                    CloudSdkAppConfig.APP_CHINA_MOBILE_CLOUD_APK_PACKAGE_NAME);
            CloudSdkRecordUtil.onRecordEvent(getContext(),"SDK.Android.full.mainpage.click.appdownload");
        });
        mTitleBar.setBackClickListener(v -> finish());
        mTitleBar.setRightFirstIconClickListener(v -> {
            initUploadWindow();
            CloudSdkRecordUtil.onRecordEvent(getContext(),
                    "SDK.Android.full.mainpage.click.upload");
        });
        mTitleBar.setRightSecondIconClickListener(v -> {
            gotoTransManager();
            CloudSdkRecordUtil.onRecordEvent(getContext(),
                    "SDK.Android.full.mainpage.click.transfer");
        });
        initFragment();
        initView();
        initBannerView();
        initFunctionRecyclerView();
        requestAdvert();
        // Its reply also triggers the first recent-change load through the CODE_TRANSFER_COUNT
        // case.
        initTitleTransferCount();
        initTransferReceiver();
        // Lets messages posted through MessageCenter, such as the local-file-change code, reach
        // handleMessage; onDestroy removes the handler.
        MessageCenter.getInstance().addHandler(mHandler);
    }

    /**
     * Each tab change runs a new transaction that shows one fragment and hides the other, restyles
     * both buttons and stores 0 or 1 under "FUNCTION_ID". The check call fires the listener at
     * once, so the personal tab starts selected and visible. That is why this method has to run
     * after initFragment has created both fragments.
     */
    private void initView() {
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        RadioButton radioBtnFamily = (RadioButton) findViewById(R.id.radioBtnFamily);
        RadioButton radioBtnPersonal = (RadioButton) findViewById(R.id.radioBtnPersonal);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (checkedId == R.id.radioBtnFamily) {
                setRadioBtnState(radioBtnFamily, true);
                setRadioBtnState(radioBtnPersonal, false);
                transaction.hide(mPersonalFragment);
                transaction.show(mFamilyFragment);
                CloudCacheMemoryUtil.put("FUNCTION_ID", 0);
            } else if (checkedId == R.id.radioBtnPersonal) {
                setRadioBtnState(radioBtnFamily, false);
                setRadioBtnState(radioBtnPersonal, true);
                transaction.show(mPersonalFragment);
                transaction.hide(mFamilyFragment);
                CloudCacheMemoryUtil.put("FUNCTION_ID", 1);
            }
            transaction.commit();
        });
        radioGroup.check(R.id.radioBtnPersonal);

        mPullRefreshLayout = (CloudSdkPullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        mPullRefreshLayout.setOnRefresh(onRefreshListener);
    }

    /**
     * 显示选择图片控件
     */
    void showImagesPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, IMAGE_PICKER);
    }

    /**
     * For a successful pick it queries the DATA column of the returned URI to get a file path,
     * hands the path to McsNetworkInterfaceTest.uploadloadRequestTest, and then closes the cursor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE_PICKER && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String imagePath = cursor.getString(columnIndex);
            Logger.d("tag","imagePath ="+imagePath);

            McsNetworkInterfaceTest.uploadloadRequestTest(imagePath);
            cursor.close();
        }
    }

    /**
     * Undoes the three registrations made in onCreate: EventBus, the transfer receiver and the
     * MessageCenter handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregister();
        MessageCenter.getInstance().removeHandler(mHandler);
    }

    /**
     * Pauses the banner and records the page pause, matching the resume and page-load calls in
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mBannerView != null) {
            mBannerView.onPause();
        }
        CloudSdkRecordUtil.onPagePauseSimple(this,"SDK.Android.full.mainpage.load");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBannerView != null) {
            mBannerView.onResume();
        }
        // Resets the "FUNCTION_ID" entry to 0 each time the screen comes back, whatever the last
        // grid entry or tab stored.
        CloudCacheMemoryUtil.put("FUNCTION_ID", 0);
        CloudSdkRecordUtil.onPageLoad("SDK.Android.full.mainpage.load");

         // Either outcome posts CODE_ADVERT_FUNCTION_SUCCESS. The grid is then rebuilt on the main
         // thread from whatever getAdvertForMainActivity returns, falling back to the login-based
         // layout when that is null or empty.
         MainDataManager.getInstance().requestAdvertForMainActivity(new MainDataManager.AdvertCallback() {
             @Override
             public void onFailed() {
                 mHandler.obtainMessage(CODE_ADVERT_FUNCTION_SUCCESS).sendToTarget();
             }

             @Override
             public void onSuccess(McsGetAdvertRsp rsp) {
                 mHandler.obtainMessage(CODE_ADVERT_FUNCTION_SUCCESS).sendToTarget();
             }
         });

        // Every resume reloads the first page of recent changes, and pull-up paging starts again
        // from that reply.
        mCurrentDate = System.currentTimeMillis();
        questPersonalResentChange(mCurrentDate);
    }

    /**
     * Shows a single-button dialog on the main thread; its button calls back, which opens the
     * login screen and closes this one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenFailuerEvnet(TokenFailuerEvnet tokenFailuerEvnet) {
        CloudSdkDialogUtil.createSingleDialog(this,
                "", "用户信息已失效，请重新登录", "", v -> {
                    back();
                }).show();
    }
}
