/*
 * Shows a family cloud's home screen with an album tab and a file tab, and drives loading,
 * switching, inviting and uploading for it. loadData asks FamilyMainPresenter for the family list
 * on a background executor. Presenter callbacks post Message codes to mHandler, and handleMessage
 * turns them into view updates such as initFamilyData, the title member count and the transfer
 * badge. initFamilyData picks mFamilyCloud, builds the two tab fragments once, and hands the
 * chosen cloud id to them through switchFamily, which queries again when the id changes. EventBus
 * subscribers and onActivityResult feed refreshes, transfer counts and family changes from other
 * screens back into the same fields and methods.
 */
package com.chinamobile.mcloud.sdk.family.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.community.activity.CloudSdkImportUploadActivity;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseFragment;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudMember;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.createcloudphoto.CreateCloudPhotoRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryavailablebenefit.QueryAvailableBenefitRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud.QueryFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation.WechatInvitationRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudCacheMemoryUtil;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.common.event.CloseUploadWindowEvent;
import com.chinamobile.mcloud.sdk.common.event.CreateFamilyCatalogExtEvent;
import com.chinamobile.mcloud.sdk.common.event.RemoveFromFamilyEvent;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFileInputDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkUploadWindow;
import com.chinamobile.mcloud.sdk.family.FaTestUtil;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.adapter.TabAdapter;
import com.chinamobile.mcloud.sdk.family.bean.FamilyMainDataEvent;
import com.chinamobile.mcloud.sdk.family.cache.FamilyCloudCache;
import com.chinamobile.mcloud.sdk.family.fragment.AlbumTabFragment;
import com.chinamobile.mcloud.sdk.family.fragment.FileTabFragment;
import com.chinamobile.mcloud.sdk.family.presenter.FamilyMainPresenter;
import com.chinamobile.mcloud.sdk.family.presenter.HomeAlbumCreatePresenter;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.view.IAlbumCreateView;
import com.chinamobile.mcloud.sdk.family.view.IMainView;
import com.chinamobile.mcloud.sdk.family.widget.MainTopTitleBar;
import com.chinamobile.mcloud.sdk.trans.EventTag;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;
import com.chinamobile.mcloud.sdk.trans.UpdateNotifyEvent;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocFileActivity;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocPictureActivity;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocVideoActivity;
import com.chinamobile.mcloud.sdk.trans.widget.CantScrollViewPager;
import com.chinamobile.mcloud.sdk.trans.widget.MenuPopwindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The route path is the string other screens use to open this activity, in the same form as the
 * paths this class passes to ActivityUtil.
 */
@Route(path = "/family/cloudSdk/FamilyMainActivity")
public class FamilyMainActivity extends FamilyBaseActivity implements View.OnClickListener, IAlbumCreateView, IMainView {

    /**
     * Tab indices double as ViewPager page positions and match the order in which initFragment
     * adds the album and file fragments; TAB_COUNT bounds the valid range in onPageSelected.
     */
    private static final int TAB_ALBUM = 0;
    private static final int TAB_FILE = 1;
    private static final int TAB_COUNT = 2;

    private HomeAlbumCreatePresenter mAlbumCreatePresenter;
    private FamilyMainPresenter mMainPresenter;
    private MainTopTitleBar mMainTopTitleBar;
    private View mFamilyView;
    private View mAlbumTab;
    private View mAlbumTabLine;
    private TextView mAlbumTv;
    private View mFileTab;
    private View mFileTabLine;
    private TextView mFileTv;
    private LinearLayout mFamilyEmpty;
    private View mFamilyEmptyView;
    private CantScrollViewPager mViewPager;
    private TabAdapter mTabAdapter;
    /**
     * Each upload window and its content view are created on first show and then reused for every
     * later show.
     */
    private CloudSdkUploadWindow mAlbumUploadWindow;
    private View mAlbumUploadWindowView;
    private CloudSdkUploadWindow mFileUploadWindow;
    private View mFileUploadWindowView;
    /**
     * mFamilyCloud is the selected family; mCloudId is the id last pushed to the fragments, which
     * switchFamily compares against so it does not query the same family again.
     */
    private FamilyCloud mFamilyCloud;
    private String mCloudId;
    private String mMemberTotalCount;
    /**
     * The signed-in user's own entry in the selected family, found by queryCloudMemberSuccess; it
     * stays null until found, and the rename menu item refuses to open while it is null.
     */
    private CloudMember member;

    /**
     * Codes sent to mHandler and dispatched in handleMessage; CODE_REQUEST_PERMISSION is also
     * passed to requestPermissions as its request code.
     */
    private static final int MSG_QUERY_FAMILY_CLOUD = 1;
    private static final int MSG_QUERY_CLOUD_MEMBER = 2;
    private static final int MSG_QUERY_SHOW_PROGRESS = 3;
    private static final int MSG_QUERY_HIDE_PROGRESS = 4;
    private static final int CODE_REQUEST_PERMISSION = 5;
    private static final int CODE_ON_UPLOAD_FINISH = 6;
    private static final int CODE_TRANSFER_COUNT = 7;
    /**
     * CODE_SWITCH_FAMILY, MODIFY_NICK_NAME, CREATE_FAMILY_REQUEST_CODE and FAMILY_SETTING are
     * matched as request codes in onActivityResult, while the INVITATION_ and BENEFIT_ values are
     * handler message codes posted by presenter callbacks.
     */
    private final int CODE_SWITCH_FAMILY = 8;
    final int INVITATION_SUCCESS = 9;
    final int INVITATION_FAILED = 16;
    final int MODIFY_NICK_NAME = 21;
    final int CREATE_FAMILY_REQUEST_CODE = 22;
    final int BENEFIT_SUCCESS = 22;
    final int BENEFIT_FAILED = 23;
    final int FAMILY_SETTING = 24;
    private CloudSdkBaseDialog mPermissionDialog;
    private MenuPopwindow mPopupWindow;
    /**
     * Menu labels and icons are passed by position to MenuPopwindow; positions 0, 1 and 2 are what
     * onMenuItemClick maps to settings, rename and the transfer list.
     */
    private String[] menuItemTxt = {"", "", ""};
    private int[] menuItemIcon = {R.mipmap.ic_menubar_viewfamily, R.mipmap.ic_menubar_editorname, R.mipmap.ic_menubar_transmission};
    private int redPoint = R.mipmap.ic_red_point;
    /**
     * isHasRedPoint and redCount keep the last transfer count from CODE_TRANSFER_COUNT, so a menu
     * opened later in showMorePopupWindow shows the same badge as the title bar.
     */
    private boolean isHasRedPoint = false;
    /**
     * Page currently shown; onPageSelected keeps it in sync, onSaveInstanceState stores it, and
     * initFragment, getCurrFragment and gotoNextPage read it.
     */
    private int mCurrentTabIndex = TAB_ALBUM;
    /**
     * Page number for the search for the signed-in user; reset to 1 before each new member query
     * and advanced by queryCloudMemberSuccess while the user has not been found.
     */
    private int memberPageNum = 1; //成员分页

    private int redCount = 0;

    /**
     * Wires the title-bar buttons, the two tab headers and the page listener; initData calls it
     * after creating mMainPresenter, which the invite handler reaches through doInvitationMember.
     */
    public void bindListener() {
        mMainTopTitleBar.setLeftBtnVisibility(View.VISIBLE);
        //标题切换家庭云按钮
        mMainTopTitleBar.setLeftTvAndIconOnClickListener(v -> {
            gotoFamilyCloud();
        });

        //返回按钮
        mMainTopTitleBar.setLeftIconOnClickListener(v -> {
            finish();
        });
        //上传按钮
        mMainTopTitleBar.setFirstBtnOnClickListener(v -> {
            uploadBtnClick();
        });
        //邀请成员
        mMainTopTitleBar.setSecondBtnOnClickListener((v) -> {
            // An invitation needs a cloud id, so the tap does nothing until initFamilyData has
            // chosen a family.
            if (mFamilyCloud != null) doInvitationMember(mFamilyCloud.cloudID);
        });

        mAlbumTab.setOnClickListener(this);
        mFileTab.setOnClickListener(this);
        //切换viewpager监听，更新tab状态
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position outside 0..1 is treated as the album tab, so mCurrentTabIndex
                // always indexes one of the two fragments.
                if (position >= TAB_COUNT || position < 0) {
                    position = TAB_ALBUM;
                }
                mCurrentTabIndex = position;
            }
        });
    }

    @Override
    protected void handleMessage(Message msg) {
        // Dispatches codes posted by presenter callbacks, the transfer-count task and the EventBus
        // handlers. Each case checks msg.obj for null or for its type before reading it, because
        // failure callbacks post no object.
        switch (msg.what) {
            case MSG_QUERY_SHOW_PROGRESS: {
                showProgress();
                break;
            }
            case MSG_QUERY_HIDE_PROGRESS:
                hideProgress();
                break;
            // A null obj comes from queryFamilyCloudFail and makes initFamilyData show the
            // load-error view.
            case MSG_QUERY_FAMILY_CLOUD: {
                QueryFamilyCloudRsp rsp = null;
                if (msg.obj != null) {
                    rsp = (QueryFamilyCloudRsp) msg.obj;
                }
                initFamilyData(rsp);
                break;
            }
            // totalCount is turned into text for the title; a failed query posts no obj, so the
            // title is shown without a member count.
            case MSG_QUERY_CLOUD_MEMBER: {
                String count = null;
                if (msg.obj != null) {
                    count = String.valueOf(msg.obj);
                }
                initTopTitleBar(count);
                break;
            }
            case INVITATION_SUCCESS:
                if (msg.obj instanceof WechatInvitationRsp) {
                    doInvitation((WechatInvitationRsp) msg.obj);
                }
                break;
            case INVITATION_FAILED:
                showToast("");
                break;
            case CODE_REQUEST_PERMISSION: {
                break;
            }
            case CODE_TRANSFER_COUNT:
                // Badge text stays within two digits: 5 shows "5" and 98 shows "98", while 99 or
                // 120 shows "99+" because the check is strictly below 99. A count of 0 or less
                // hides the badge and turns off the menu red point.
                int redCount = (int) msg.obj;
                this.redCount = redCount;
                if (redCount > 0) {
                    isHasRedPoint = true;
                    if (redCount < 99) {
                        mMainTopTitleBar.setCountTv(redCount + "");
                    } else {
                        mMainTopTitleBar.setCountTv("99+");
                    }
                    mMainTopTitleBar.setCountTvLayout(View.VISIBLE);
                } else {
                    isHasRedPoint = false;
                    mMainTopTitleBar.setCountTvLayout(View.GONE);
                }
                // The popup is created only when the menu is first opened, so before that the
                // count is kept only in redCount.
                if (mPopupWindow != null) {
                    mPopupWindow.setCount(redCount);
                }
                break;
            // Upload and transfer events post this code; refreshAlbumData reloads whichever tab is
            // current, not only the album.
            case CODE_ON_UPLOAD_FINISH:
                refreshAlbumData();
                break;
            case BENEFIT_SUCCESS:
                if (msg.obj instanceof QueryAvailableBenefitRsp) {
                    doBenefit((QueryAvailableBenefitRsp) msg.obj);
                }
                break;
            case BENEFIT_FAILED:
                break;
            case FAMILY_SETTING:
                break;
            default:
                break;
        }
    }

    /**
     * 处理权益
     */
    private void doBenefit(QueryAvailableBenefitRsp rsp) {
        FamilyCommonUtil.setBenefit(rsp);
    }


    /**
     * 处理邀请成员
     */
    private void doInvitation(WechatInvitationRsp rsp) {
        // Opens the shared invite screen with the family name as its title and a QR link built
        // from the response: invitationURL u and invitationCode c give "u?invitationCode=c". The
        // cloud type 2 is the same value gotoNextPage passes.
        Map<String, Object> map = new HashMap<>();
        map.put("INTENT_CLOUD_TYPE", 2);
        map.put("title", mFamilyCloud != null ? mFamilyCloud.cloudName : "");
        map.put("qrCodeUrl", rsp.invitationURL + "?" + "invitationCode=" + rsp.invitationCode);
        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkShareGroupInviteActivity", map);
    }

    private void doInvitationMember(String cloudId) {
        // Invites only while the member count is below the limit: with a limit of 10, a count of
        // "10" shows the full-family dialog and a count of "9" asks the presenter for an
        // invitation. If no count has arrived yet, neither happens and only the click is recorded.
        int familyMemberLimit = FamilyCommonUtil.getMemberLimit();
        if (!TextUtils.isEmpty(mMemberTotalCount)) {
            if (familyMemberLimit > Integer.parseInt(mMemberTotalCount)) {
                mMainPresenter.queryWeChatInvitation(cloudId);
            } else {
                new CloudSdkBaseDialog.Builder(getContext())
                        .setTitle("")
                        .setMessage("当前家庭成员已满，暂时无法邀请")
                        .showLeft(false)
                        .setRight("好的，我知道了")
                        .setWidthScale(0.7f)
                        .create()
                        .show();
            }
        }

        CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.mainpage.click.invite");
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the current time, formatted by DateUtil, under a preferences key each time this
        // screen is created.
        SharePreferencesUtil.putString("key_card_family_cloud_date", DateUtil.format(System.currentTimeMillis(), ""));
        setContentView(R.layout.activity_family_main);
        // initView must run before initData, because bindListener and the handlers reached from
        // loadData use the views it looks up.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page load and pause are recorded under the same event id, pairing onResume with onPause.
        CloudSdkRecordUtil.onPageLoad("SDK.Android.fcloud.mainpage.load");
    }

    @Override
    protected void onPause() {
        super.onPause();
        CloudSdkRecordUtil.onPagePauseSimple(this, "SDK.Android.fcloud.mainpage.load");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void initView() {
        mMainTopTitleBar = findViewById(R.id.ttb_family_main);
        // The title bar is resized and the status bar made translucent with dark text so the
        // custom bar sits under the status bar.
        SystemUtil.resizeTitleBar(mMainTopTitleBar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);
        mMainTopTitleBar.getLeftTitleTv().setTextColor(Color.parseColor("#333333"));
        //家庭更多菜单
        mMainTopTitleBar.setThirdBtnOnClickListener(v -> showMorePopupWindow(mMainTopTitleBar));
        mFamilyView = findViewById(R.id.ly_family_view);
        mFamilyEmpty = (LinearLayout) findViewById(R.id.ly_family_empty);
        mAlbumTab = findViewById(R.id.ry_family_main_album);
        mAlbumTabLine = findViewById(R.id.v_family_main_photo_line);
        mAlbumTv = (TextView) findViewById(R.id.tv_family_main_photo);
        mFileTab = findViewById(R.id.ry_family_main_file);
        mFileTabLine = findViewById(R.id.v_family_main_file_line);
        mFileTv = (TextView) findViewById(R.id.tv_family_main_file);
        mViewPager = (CantScrollViewPager) findViewById(R.id.vp_family_main);

        // The empty and error views are inflated once here and later swapped into mFamilyEmpty by
        // showEmptyView and showLoadErrorView.
        initFamilyEmptyView();
        initFamilyErrorView();
    }

    private void initData() {
        // Seeds the stored family account with the signed-in account on first use, so
        // isChangeAccount reports true only when a different account appears later.
        if (StringUtil.isEmpty(FamilyCommonUtil.getFamilyAccount())) {
            FamilyCommonUtil.setFamilyAccount(FamilyCommonUtil.getCommonAccountInfo().account);
        }
        mMainPresenter = new FamilyMainPresenter(this, this);
        bindListener();
        //初始化整个数据
        initDefaultProgress();
        loadData();
    }

    private void initTitleTransferCount() {
        //获取传输任务数目
        TransferUtil.mExecutor.execute(() -> {
            int count = TransferUtil.getTransferCount();
            mHandler.obtainMessage(CODE_TRANSFER_COUNT, count).sendToTarget();
        });
    }

    private void loadData() {
        //query家庭数据
        FaTestUtil.mExecutor.execute(() -> {
            mMainPresenter.queryFamilyCloud(null);
            initTitleTransferCount();
        });
    }

    /**
     * 创建家庭云
     */
    private void createFamilyCloud() {
        // Opens the creation screen with type 1 for a result; onActivityResult under
        // CREATE_FAMILY_REQUEST_CODE reloads when a cloudID comes back.
        Map<String, Object> map = new HashMap<>();
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("data", "test_data");
        map.put("data", dataMap);
        map.put("type", 1);
        ActivityUtil.startActivityForResult(getActivity(), "/family/cloudSdk/CloudSdkFamilyCreateActivity", map, CREATE_FAMILY_REQUEST_CODE);
        CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.mainpage.click.creatfamily");
    }

    /**
     * 初始化家庭数据
     */
    private void initFamilyData(QueryFamilyCloudRsp rsp) {
        // Selection order: a requested mCloudId wins, then the cached family unless the account
        // changed, then the first family in the list. Example: mCloudId "B" with list [A, B]
        // selects B; no mCloudId, an unchanged account and nothing cached selects A. If mCloudId
        // is set but absent from the list, mFamilyCloud keeps its previous value.
        if (rsp != null) {
            List<FamilyCloud> familyCloudList = rsp.familyCloudList;
            if (familyCloudList != null && !familyCloudList.isEmpty()) {
                //指定了查询家庭云，优先选起
                if (!TextUtils.isEmpty(mCloudId)) {
                    for (FamilyCloud item : familyCloudList) {
                        if (mCloudId.equals(item.cloudID)) {
                            mFamilyCloud = item;
                            FamilyCommonUtil.setFamilyCloud(mFamilyCloud);
                            break;
                        }
                    }
                } else {
                    // isChangeAccount also stores the new account, so the cached family is dropped
                    // only on the first load after an account change.
                    if (isChangeAccount()) {
                        mFamilyCloud = null;
                    } else {
                        // 优先读取缓存家庭云
                        mFamilyCloud = FamilyCommonUtil.getFamilyCloud();
                    }
                    //如果缓存没有，取第一条
                    if (mFamilyCloud == null) {
                        mFamilyCloud = familyCloudList.get(0);
                        FamilyCommonUtil.setFamilyCloud(mFamilyCloud);
                    }
                }

                mFamilyEmpty.setVisibility(View.GONE);
                mFamilyView.setVisibility(View.VISIBLE);
                // The member search restarts from page 1; loading is hidden only when that search
                // ends in queryCloudMemberSuccess.
                if (mFamilyCloud != null) {
                    String cloudId = mFamilyCloud.cloudID;
                    // 查询家庭成员
                    memberPageNum = 1;
                    queryCloudMember(cloudId, 1);
                }
            } else {
                // No family exists, so the create-family view is shown and the cached family
                // cleared, and a later load picks again from the list.
                showEmptyView();
                hideLoading();
                FamilyCommonUtil.setFamilyCloud(null);
            }
        } else {
            // A null response means the query failed, so the reload view replaces the content.
            showLoadErrorView();
            hideLoading();
        }
        // Benefits are queried only for a family with an id; the result reaches doBenefit through
        // BENEFIT_SUCCESS.
        if (mFamilyCloud != null && !TextUtils.isEmpty(mFamilyCloud.cloudID)) {
            mMainPresenter.queryBenefit(mFamilyCloud.cloudID);
        }
        // initFragment must come before switchFamily, which reads the fragments from mTabAdapter.
        // When the chosen id differs from mCloudId, switchFamily stores it and queries again; on
        // that second pass initFamilyData selects the same id, switchFamily finds it unchanged and
        // no further query starts.
        initFragment();
        switchFamily(mFamilyCloud != null ? mFamilyCloud.cloudID : null);
    }

    /**
     * Removes cloudId from the given list in place and returns the id of the first family left, or
     * an empty string when none is left. Example: [A, B, C] with B returns A, with A returns B,
     * and [A] with A returns empty. cloudId must be non-null because equals is called on it.
     */
    private String getNextFamilyCloud(String cloudId, List<FamilyCloud> familyCloudList) {
        if (familyCloudList.size() > 0) {
            for (int i = 0; i < familyCloudList.size(); i++) {
                if (cloudId.equals(familyCloudList.get(i).cloudID)) {
                    familyCloudList.remove(i);
                    break;
                }
            }
            return familyCloudList.size() > 0 ? familyCloudList.get(0).cloudID : "";
        }
        return "";
    }

    /* 判断账号是否切换
     */
    private boolean isChangeAccount() {
        // Returns true only when a stored account exists and differs from the signed-in one, and
        // in that case stores the new account so the next call returns false.
        String account = FamilyCommonUtil.getFamilyAccount();
        if (!StringUtil.isEmpty(account)) {
            String userAccount = FamilyCommonUtil.getCommonAccountInfo().account;
            if (!account.equals(userAccount)) {
                FamilyCommonUtil.setFamilyAccount(userAccount);
                return true;
            }
        }
        return false;
    }

    /**
     * 切换家庭
     */
    public void switchFamily(String cloudId) {
        // An empty id clears mCloudId, so the fragments receive null. A different id is stored and
        // the family list is queried again; String.valueOf turns a null mCloudId into "null", so
        // the first real id always counts as a change. Passing the current id skips the query but
        // still pushes the id to the fragments.
        if (TextUtils.isEmpty(cloudId)) {
            mCloudId = null;
        } else {
            if (!String.valueOf(mCloudId).equals(cloudId)) {
                mCloudId = cloudId;
                mMainPresenter.queryFamilyCloud(cloudId);
            }
        }
        // mTabAdapter must already exist; initFamilyData creates it through initFragment before
        // calling here.
        List<CloudSdkBaseFragment> fragmentList = mTabAdapter.getFragmentList();
        if (fragmentList != null) {
            for (CloudSdkBaseFragment item : fragmentList) {
                if (item instanceof FileTabFragment) {
                    ((FileTabFragment) item).switchFamily(mCloudId);
                } else if (item instanceof AlbumTabFragment) {
                    ((AlbumTabFragment) item).switchFamily(mCloudId);
                }
            }
        }
    }

    /**
     * 查询家庭成员
     */
    private void queryCloudMember(String cloudId, int num) {
        // Members are fetched 99 per page; num is the page that queryCloudMemberSuccess advances
        // while it searches for the signed-in user.
        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageNum(num);
        pageInfo.setPageSize(99);
        mMainPresenter.queryCloudMember(cloudId, pageInfo);
    }

    @Override
    public void queryFamilyCloudSuccess(QueryFamilyCloudRsp rsp) {
        // Presenter callbacks only post messages, leaving every view change to handleMessage.
        mHandler.obtainMessage(MSG_QUERY_FAMILY_CLOUD, rsp).sendToTarget();
    }

    @Override
    public void queryFamilyCloudFail() {
        mHandler.obtainMessage(MSG_QUERY_FAMILY_CLOUD).sendToTarget();
    }

    @Override
    public void createFamilyAlbumSuccess(CreateCloudPhotoRsp rsp) {
        // The upload window is opened through runOnUiThread, and the current tab is then refreshed
        // so the newly created album is shown.
        hideProgress();
        runOnUiThread(() -> {
            initAlbumUploadWindow();
        });
        refreshAlbumData();
    }

    @Override
    public void createFamilyAlbumFailed(CreateCloudPhotoRsp rsp) {
        hideProgress();
        CloudSdkDialogUtil.createSingleDialog(getContext(), "", "", "", new CloudSdkBaseDialog.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
            }
        });
    }

    @Override
    public void queryCloudMemberSuccess(QueryCloudMemberRsp rsp) {
        // Scans the page for the signed-in account; when it is found, member is set and the title
        // gets the total count. If a non-empty page lacks the user, the next page is requested and
        // this call returns without hiding loading or updating the title, which needs mFamilyCloud
        // to be set. An empty or null list ends the search with member unchanged.
        if (rsp.cloudMemberList != null && !rsp.cloudMemberList.isEmpty()) {
            boolean isContainCurrentMember = false;
            String account = CloudSdkAccountManager.getUserInfo().getAccount();
            for (CloudMember cloudMember : rsp.cloudMemberList) {
                // Entries without account info cannot match and are skipped.
                if (cloudMember.commonAccountInfo == null) {
                    continue;
                }
                String member = cloudMember.commonAccountInfo.account;
                // String.valueOf makes a null signed-in account compare as "null" instead of
                // throwing.
                if (String.valueOf(account).equals(member)) {
                    isContainCurrentMember = true;
                    this.member = cloudMember;
                    break;
                }
            }
            if (!isContainCurrentMember) {
                //continue search
                memberPageNum++;
                queryCloudMember(mFamilyCloud.cloudID, memberPageNum);
                return;
            }
        }
        hideLoading();
        mHandler.obtainMessage(MSG_QUERY_CLOUD_MEMBER, rsp.totalCount).sendToTarget();
    }

    @Override
    public void queryCloudMemberFail() {
        mHandler.obtainMessage(MSG_QUERY_CLOUD_MEMBER).sendToTarget();
    }

    @Override
    public void queryBenefitSuccess(QueryAvailableBenefitRsp rsp) {
        mHandler.obtainMessage(BENEFIT_SUCCESS, rsp).sendToTarget();
    }

    @Override
    public void queryBenefitFailed() {
        mHandler.obtainMessage(BENEFIT_FAILED).sendToTarget();
    }

    @Override
    public void createCatalogExtSuccess(CloudCatalogInfo cloudCatalogInfo) {
        // The new catalog is posted on EventBus for its subscribers, then the success toast shows
        // and the loading started in showCreateNewFolderDialog ends.
        EventBus.getDefault().post(new CreateFamilyCatalogExtEvent(cloudCatalogInfo));
        showToast(getString(R.string.create_success));
        hideLoading();
    }

    @Override
    public void createCatalogExtFail(String error) {

        // Shows the error as a toast through SystemUtil and ends the loading started in
        // showCreateNewFolderDialog.
        SystemUtil.networkErrorToast(this, error);
        hideLoading();
    }

    @Override
    public void queryWeChatInvitationSuccess(WechatInvitationRsp rsp) {
        mHandler.obtainMessage(INVITATION_SUCCESS, rsp).sendToTarget();
    }

    @Override
    public void queryWeChatInvitationFailed() {
        mHandler.obtainMessage(INVITATION_FAILED).sendToTarget();
    }

    @Override
    public void reDisplayCreateNewFolderDialog() {
        // runOnUiThread opens the folder-name dialog on the UI thread whichever thread the
        // presenter calls from.
        runOnUiThread(() -> showCreateNewFolderDialog());
    }

    /**
     * 显示加载进度框
     */
    @Override
    public void showLoading() {
        // showLoading and hideLoading post messages instead of touching the progress view, so the
        // change happens in handleMessage.
        mHandler.obtainMessage(MSG_QUERY_SHOW_PROGRESS).sendToTarget();
    }

    /**
     * 隐藏加载进度框
     */
    @Override
    public void hideLoading() {
        mHandler.obtainMessage(MSG_QUERY_HIDE_PROGRESS).sendToTarget();
    }

    /**
     * Builds the album and file fragments once, in TAB_ALBUM and TAB_FILE order; later calls only
     * select the page from mCurrentTabIndex and recolour the tab headers. With an offscreen limit
     * of 1, the two pages are kept alive together.
     */
    private void initFragment() {
        if (mTabAdapter == null) {
            List<CloudSdkBaseFragment> fragmentList = new ArrayList<>();

            AlbumTabFragment mAlbumFragment = new AlbumTabFragment();
            FileTabFragment mFileFragment = new FileTabFragment();
            fragmentList.add(mAlbumFragment);
            fragmentList.add(mFileFragment);
            mTabAdapter = new TabAdapter(getSupportFragmentManager(), fragmentList);
            mViewPager.setOffscreenPageLimit(1);
            mViewPager.setAdapter(mTabAdapter);
        }

        mViewPager.setCurrentItem(mCurrentTabIndex);
        changeTitleTextColor(mCurrentTabIndex);
    }

    /**
     * Highlights the selected tab's text and underline; an index other than 0 or 1 leaves both
     * headers unchanged.
     */
    private void changeTitleTextColor(int position) {
        if (position == TAB_ALBUM) {
            mAlbumTv.setTextColor(getResources().getColor(com.chinamobile.mcloud.sdk.trans.R.color.trans_tab_color_text_choose));
            mFileTv.setTextColor(getResources().getColor(com.chinamobile.mcloud.sdk.trans.R.color.trans_tab_color_text_unchoose));
            mAlbumTabLine.setVisibility(View.VISIBLE);
            mFileTabLine.setVisibility(View.INVISIBLE);
        } else if (position == TAB_FILE) {
            mAlbumTv.setTextColor(getResources().getColor(com.chinamobile.mcloud.sdk.trans.R.color.trans_tab_color_text_unchoose));
            mFileTv.setTextColor(getResources().getColor(com.chinamobile.mcloud.sdk.trans.R.color.trans_tab_color_text_choose));
            mAlbumTabLine.setVisibility(View.INVISIBLE);
            mFileTabLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Header taps change the page, recolour the headers and swap the upload button icon; the
        // file tab also calls refreshFileData on its fragment.
        int id = v.getId();
        if (id == R.id.ry_family_main_album) {
            mViewPager.setCurrentItem(TAB_ALBUM);
            changeTitleTextColor(TAB_ALBUM);
            mMainTopTitleBar.setFirstBtnDrawable(R.mipmap.icon_add_blue);
        } else if (id == R.id.ry_family_main_file) {
            mViewPager.setCurrentItem(TAB_FILE);
            changeTitleTextColor(TAB_FILE);
            refreshFileData();
            mMainTopTitleBar.setFirstBtnDrawable(R.mipmap.icon_family_upload_file);
        }
    }

    /**
     * 空页面
     */
    private void initFamilyEmptyView() {
        // Inflated once; its create button starts family creation and its back button closes the
        // screen, and the status bar is styled as in initView.
        if (mFamilyEmptyView == null) {
            mFamilyEmptyView = View.inflate(this, R.layout.layout_family_album_empty, null);
            TextView btnCreate = mFamilyEmptyView.findViewById(R.id.btn_create_album);
            btnCreate.setText("");
            btnCreate.setOnClickListener(v -> createFamilyCloud());
            CloudSdkTitleBar ttbEmpty = mFamilyEmptyView.findViewById(R.id.titleBar);
            ttbEmpty.setBackClickListener(v -> finish());
            SystemUtil.resizeTitleBar(ttbEmpty);
            SystemUtil.translucentStatusBar(this);
            SystemUtil.refreshStatusBarTextColor(this, true);
        }
    }

    private View mFamilyErrorView;

    /**
     * 加载错误页面
     */
    private void initFamilyErrorView() {
        // The reload button reruns loadData, which starts the family query again.
        if (mFamilyErrorView == null) {
            mFamilyErrorView = View.inflate(this, R.layout.layout_load_error, null);
            TextView btnCreate = mFamilyErrorView.findViewById(R.id.tv_reload);
            btnCreate.setOnClickListener(v -> loadData());
        }
    }

    /**
     * 初始化家庭更多菜单栏
     */
    public void showMorePopupWindow(View view) {
        Logger.d("TAG", "showMorePopupWindow");
        // The popup is created once, and its items are reset on every open so the red point
        // follows the latest transfer count.
        if (mPopupWindow == null) {
            mPopupWindow = new MenuPopwindow(this, 0, false);
        }
        if (isHasRedPoint) {
            mPopupWindow.resetMenItemIconAndText(menuItemTxt, menuItemIcon, redPoint);
            mPopupWindow.setCount(redCount);
        } else {
            mPopupWindow.resetMenItemIconAndText(menuItemTxt, menuItemIcon);
        }
        mPopupWindow.setOnClickEvent((v, position) -> onMenuItemClick(position));
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        //弹出title菜单
        int x = SystemUtil.getScreenWith(this) - (mPopupWindow.getWidth() + 100);
        mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, mMainTopTitleBar.getHeight());

    }

    /**
     * Positions follow menuItemTxt order. Settings and rename open for a result, handled in
     * onActivityResult under FAMILY_SETTING and MODIFY_NICK_NAME. Both read mFamilyCloud.cloudID,
     * so a family must be selected before the menu is used.
     */
    private void onMenuItemClick(int position) {
        if (position == 0) {//家庭成员
            Map<String, Object> map = new HashMap<>();
            map.put("cloudID", mFamilyCloud.cloudID);
            map.put("Serializable", mFamilyCloud);
            ActivityUtil.startActivityForResult(getActivity(), "/family/cloudSdk/CloudSdkFamilySettingsActivity", map, FAMILY_SETTING);
        } else if (position == 1) {//更改名称
            // Rename needs the user's member entry for its current nickname; that entry is null
            // until the member search has succeeded.
            if (member == null) {
                showToast("查找成员失败请重新进入页面");
                return;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("cloudId", mFamilyCloud.cloudID);
            map.put("cloudNickName", member.cloudNickName);
            map.put("type", 3);
            ActivityUtil.startActivityForResult(getActivity(), "/family/cloudSdk/CloudSdkFamilyCreateActivity", map, MODIFY_NICK_NAME);
        } else if (position == 2) {//传输列表
            ActivityUtil.startActivity("/trans/cloudSdk/TransManagerActivity");
        }
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * 检查存储权限，未授权时弹窗提示
     */
    private boolean checkPermission() {
        // Returns true only when both read and write storage permissions are granted. Otherwise it
        // shows a dialog that back and outside taps cannot dismiss, whose button requests both
        // permissions; false is returned at once, so callers stop on this tap.
        int readResult = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeResult = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readResult == PackageManager.PERMISSION_GRANTED && writeResult == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        FamilyMainActivity activity = this;
        mPermissionDialog = new CloudSdkBaseDialog.Builder(getContext())
                .setTitle("")
                .setMessage("上传文件需要获取您的手机存储权限哦～\n您也可到手机系统中手动设置")
                .setRight("")
                .showLeft(false)
                .canBack(false)
                .setTouchOutside(false)
                .setWidthScale(0.7f)
                .setOnRightClickListener(v -> {
                    mPermissionDialog.dismiss();
                    mPermissionDialog = null;
                    ActivityCompat.requestPermissions(activity.getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_REQUEST_PERMISSION);
                }).create();
        mPermissionDialog.show();

        return false;
    }


    private void uploadBtnClick() {
        // On the album tab, when the album fragment reports it is empty, a default gallery is
        // created first and createFamilyAlbumSuccess then opens the upload window; otherwise the
        // window opens directly. Any other tab opens the file upload window.
        if (mViewPager.getCurrentItem() == TAB_ALBUM) {
            if (mTabAdapter != null && getCurrFragment() instanceof AlbumTabFragment
                    && ((AlbumTabFragment) getCurrFragment()).isAlbumEmpty()) {
                showProgress();
                if (mAlbumCreatePresenter == null) {
                    mAlbumCreatePresenter = new HomeAlbumCreatePresenter(getContext(), this);
                }
                mAlbumCreatePresenter.createFamilyAlbum(mCloudId, getString(R.string.family_default_gallery));
            } else {
                initAlbumUploadWindow();
                //统计
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.album.click.upload");
            }
        } else {
            initFileUploadWindow();
            //统计
            CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.doc.click.upload");
        }
    }

    /*
     ** 初始化相册创建上传的popwindow
     */
    private void initAlbumUploadWindow() {
        // Each show dims the activity to alpha 0.5, and the dismiss listener set just before
        // restores 1, so every way of closing the window returns the screen to full brightness. An
        // exception while showing is printed and the window is not shown.
        if (mAlbumUploadWindow == null) {
            mAlbumUploadWindowView = LayoutInflater.from(this).inflate(R.layout.layout_family_album_upload_windows, null);
            mAlbumUploadWindowView.findViewById(R.id.viewSpace).setOnClickListener((View v) -> {
                mAlbumUploadWindow.dismiss();
            });
            mAlbumUploadWindowView.findViewById(R.id.iv_cancle).setOnClickListener((View v) -> {
                dismiss();
            });
            mAlbumUploadWindowView.findViewById(R.id.ll_upload_picture).setOnClickListener(mAlbumWindowClickListener);
            mAlbumUploadWindowView.findViewById(R.id.ll_upload_video).setOnClickListener(mAlbumWindowClickListener);
            mAlbumUploadWindowView.findViewById(R.id.ll_upload_mcloud).setOnClickListener(mAlbumWindowClickListener);
            mAlbumUploadWindow = new CloudSdkUploadWindow(this, mAlbumUploadWindowView);
        }
        try {
            FamilyMainActivity activity = this;
            mAlbumUploadWindow.setOnDismissListener(() -> {
                WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                layoutParams.alpha = 1f;
                activity.getWindow().setAttributes(layoutParams);
            });
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.alpha = 0.5f;
            getWindow().setAttributes(layoutParams);
            // The album window is placed at 0,0 with no gravity, while the file window uses bottom
            // gravity.
            mAlbumUploadWindow.showAtLocation(mAlbumUploadWindowView, Gravity.NO_GRAVITY, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化文件创建上传
     */
    private void initFileUploadWindow() {
        if (mFileUploadWindow == null) {
            mFileUploadWindowView = LayoutInflater.from(this).inflate(R.layout.layout_family_file_upload_windows, null);
            mFileUploadWindowView.findViewById(R.id.viewSpace).setOnClickListener((View v) -> {
                mFileUploadWindow.dismiss();
            });
            mFileUploadWindowView.findViewById(R.id.iv_cancle).setOnClickListener((View v) -> {
                dismiss();
            });
            mFileUploadWindowView.findViewById(R.id.ll_create_folder).setOnClickListener(mFileWindowClickListener);
            mFileUploadWindowView.findViewById(R.id.ll_upload_file).setOnClickListener(mFileWindowClickListener);
            mFileUploadWindowView.findViewById(R.id.ll_upload_mcloud).setOnClickListener(mFileWindowClickListener);
            mFileUploadWindow = new CloudSdkUploadWindow(this, mFileUploadWindowView);
        }
        try {
            FamilyMainActivity activity = this;
            mFileUploadWindow.setOnDismissListener(() -> {
                WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                layoutParams.alpha = 1f;
                activity.getWindow().setAttributes(layoutParams);
            });
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.alpha = 0.5f;
            getWindow().setAttributes(layoutParams);
            mFileUploadWindow.showAtLocation(mFileUploadWindowView, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes whichever upload window is open; used by the cancel buttons, the folder dialog, new
     * upload tasks and CloseUploadWindowEvent.
     */
    private void dismiss() {
        if (mAlbumUploadWindow != null && mAlbumUploadWindow.isShowing()) {
            mAlbumUploadWindow.dismiss();
        }
        if (mFileUploadWindow != null && mFileUploadWindow.isShowing()) {
            mFileUploadWindow.dismiss();
        }
    }

    /**
     * Looks the fragment up by mCurrentTabIndex, which the page listener keeps current;
     * mTabAdapter must already exist.
     */
    public CloudSdkBaseFragment getCurrFragment() {
        return (CloudSdkBaseFragment) mTabAdapter.getFragment(mCurrentTabIndex);
    }

    /**
     * Refreshes whichever tab is current: the album fragment reloads and the file fragment
     * requests data with false. It does nothing before the fragments are built.
     */
    public void refreshAlbumData() {
        if (mTabAdapter != null) {
            CloudSdkBaseFragment currFragment = getCurrFragment();
            if (currFragment instanceof AlbumTabFragment) {
                ((AlbumTabFragment) currFragment).refreshLoad();
            } else if (currFragment instanceof FileTabFragment) {
                ((FileTabFragment) currFragment).requestData(false);
            }
        }
    }

    public void refreshFileData() {
        if (mTabAdapter != null) {
            // Sets the visible hint on the current fragment; onClick calls this right after
            // selecting the file page.
            getCurrFragment().setUserVisibleHint(true);
        }
    }

    /**
     * 进入切换家庭云页面
     */
    private void gotoFamilyCloud() {
        // Opens the switcher with the current id for a result; onActivityResult reads the chosen
        // cloudID and action under CODE_SWITCH_FAMILY. mFamilyCloud must be set.
        Map<String, Object> map = new HashMap<>();
        map.put("cloudID", mFamilyCloud.cloudID);
        ActivityUtil.startActivityForResult(getActivity(), "/family/cloudSdk/CloudSdkFamilySwitchActivity", map, CODE_SWITCH_FAMILY);
    }

    /**
     * 文件上传按钮点击
     */
    private NoDoubleClickListener mFileWindowClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            // Each row records its click; the upload-file row also needs storage permission before
            // it opens the local file picker, while the import row opens without a permission
            // check.
            int id = view.getId();
            if (id == R.id.viewSpace) {
                if (mAlbumUploadWindow != null) {
                    mAlbumUploadWindow.dismiss();
                }
                if (mFileUploadWindow != null) {
                    mFileUploadWindow.dismiss();
                }
            } else if (id == R.id.ll_create_folder) {
                showCreateNewFolderDialog();
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.doc.click.upload.ways", "");
            } else if (id == R.id.ll_upload_file) {
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.doc.click.upload.ways", "");
                if (!checkPermission()) return;
                gotoNextPage(CloudSdkUploadLocFileActivity.class);
            } else if (id == R.id.ll_upload_mcloud) {
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.doc.click.upload.ways", "");
                gotoNextPage(CloudSdkImportUploadActivity.class);
            } else if (id == R.id.iv_cancle) {
                dismiss();
            }
        }
    };
    /**
     * 相册上传按钮点击
     */
    private NoDoubleClickListener mAlbumWindowClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // The picture and video rows need storage permission before they open the local
            // picker; the import row opens without a permission check.
            int id = v.getId();
            if (id == R.id.viewSpace) {
                if (mAlbumUploadWindow != null) {
                    mAlbumUploadWindow.dismiss();
                }
                if (mFileUploadWindow != null) {
                    mFileUploadWindow.dismiss();
                }
            } else if (id == R.id.ll_upload_picture) {
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.album.click.upload.ways", "");
                if (!checkPermission()) return;
                gotoNextPage(CloudSdkUploadLocPictureActivity.class);
            } else if (id == R.id.ll_upload_video) {
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.album.click.upload.ways", "");
                if (!checkPermission()) return;
                gotoNextPage(CloudSdkUploadLocVideoActivity.class);
            } else if (id == R.id.ll_upload_mcloud) {
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.album.click.upload.ways", "");
                gotoNextPage(CloudSdkImportUploadActivity.class);
            } else if (id == R.id.iv_cancle) {
                dismiss();
            }
        }
    };

    /**
     * 跳转上传页面
     */
    private void gotoNextPage(Class className) {
        // Uploads need a selected family. The parameter uses the family's cloudID as both group
        // and cloud id. The target path is the root catalog cached in CloudCacheMemoryUtil under
        // MEMORY_FAMILY_ROOT_PATH plus the cloudID, and it is added only when present.
        // INTENT_FAMILY_PHOTO is true only from the album tab.
        if (mFamilyCloud == null) {
            return;
        }
        SharePreferencesUtil.putBoolean("is_from_photo_in", false);

        Intent intent = new Intent(FamilyMainActivity.this, className);
        UploadFileParam param = new UploadFileParam();
        param.cloudType = Constant.TYPE_CLOUD_FAMILY;
        param.groupId = mFamilyCloud.cloudID;
        param.cloudId = mFamilyCloud.cloudID;
        param.groupName = mFamilyCloud.cloudName;
        param.nickName = mFamilyCloud.cloudNickName;
        String rootCatalog = (String) CloudCacheMemoryUtil.get(Constant.MEMORY_FAMILY_ROOT_PATH + mFamilyCloud.cloudID);
        if (!TextUtils.isEmpty(rootCatalog)) {
            intent.putExtra("INTENT_FULL_ID_PATH", rootCatalog);
            param.fullCatalogIdPath = rootCatalog;
        }
        intent.putExtra("INTENT_PARAM_CLASS", param);
        intent.putExtra("INTENT_FAMILY_CLOUD_ID", mFamilyCloud.cloudID);
        intent.putExtra("INTENT_FAMILY_PHOTO", mCurrentTabIndex == TAB_ALBUM ? true : false);
        intent.putExtra("INTENT_CLOUD_TYPE", 2);
        startActivity(intent);

    }

    public void showCreateNewFolderDialog() {
        if (mFamilyCloud == null) {
            return;
        }
        // The family's cached root catalog is the parent of the new folder; without it the dialog
        // does not open.
        final String rootPath = (String) CloudCacheMemoryUtil.get(Constant.MEMORY_FAMILY_ROOT_PATH + mFamilyCloud.cloudID);
        if (rootPath == null) {
            return;
        }

        // The upload windows are closed first so the dialog does not sit under them.
        dismiss();
        CloudSdkFileInputDialog dialog = new CloudSdkFileInputDialog(this);
        dialog.setTitle("")
                .setMessage("所在位置：家庭文件")
                .setMessageSingleLineMiddle()
                .setEditTextLimitLenght(true)
                .setEditTextLimitLenght(40)
                .setOnClickBottomListener(new CloudSdkFileInputDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick(String folderName) {
                        // A blank name gets a prompt, and a name that StringUtil.isErrorCodeStr
                        // flags is rejected. Otherwise loading is shown and the presenter creates
                        // the folder under rootPath, answering through createCatalogExtSuccess or
                        // createCatalogExtFail. Input is limited to a length of 40.
                        if (TextUtils.isEmpty(folderName)) {
                            Toast.makeText(getContext(), "请输入新文件夹的名称", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (StringUtil.isErrorCodeStr(folderName)) {
                            Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        showLoading();
                        mMainPresenter.createCatalogExt(mFamilyCloud.cloudID, folderName, rootPath);
                    }

                    @Override
                    public void onNegtiveClick() {
                    }
                })
                .show();
    }

    /**
     * 显示家庭云的空视图
     */
    public void showEmptyView() {
        // The empty and error states share the mFamilyEmpty container: the old child is removed so
        // only one state view shows, and the family content is hidden.
        if (mFamilyEmptyView != null) {
            mFamilyEmpty.removeAllViews();
            mFamilyEmpty.addView(mFamilyEmptyView);
        }
        mFamilyEmpty.setVisibility(View.VISIBLE);
        mFamilyView.setVisibility(View.GONE);
    }

    /**
     * 显示加载错误
     */
    public void showLoadErrorView() {
        if (mFamilyErrorView != null) {
            mFamilyEmpty.removeAllViews();
            mFamilyEmpty.addView(mFamilyErrorView);
        }
        mFamilyEmpty.setVisibility(View.VISIBLE);
        mFamilyView.setVisibility(View.GONE);
    }

    /**
     * 初始化家庭标题栏
     */
    private void initTopTitleBar(String memberTotalCount) {
        // Stores the count for doInvitationMember and shortens long names: a name of 9 or more
        // characters keeps its first 6 plus "...", so "ABCDEFGHIJ" with count "4" becomes
        // "ABCDEF...(4)", while an 8-character name stays whole. With no count only the name is
        // shown. mFamilyCloud must be set.
        mMemberTotalCount = memberTotalCount;
        String familyName = mFamilyCloud.cloudName;
        if (familyName.length() >= 9) {
            familyName = familyName.substring(0, 6) + "...";
        }
        String title = StringUtil.isEmpty(memberTotalCount) ? familyName : familyName + "(" + memberTotalCount + ")";
        mMainTopTitleBar.setLeftTitle(title);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMainDataEvent(FamilyMainDataEvent event) {
        // Event codes 1, 2 and 3 refresh the current tab; other codes are ignored.
        if (event.mEventMsg == 1
                || event.mEventMsg == 2
                || event.mEventMsg == 3) {
            refreshAlbumData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveFromFamilyEvent(RemoveFromFamilyEvent event) {
        // The album tab is shown without animation, and the current id is removed from the list
        // FamilyCloudCache returns. The screen switches only when another family remains and it
        // differs from the cached current family; otherwise the create-family start screen opens.
        mCurrentTabIndex = TAB_ALBUM;
        mViewPager.setCurrentItem(mCurrentTabIndex, false);
        String nextFamilyCloud = getNextFamilyCloud(mCloudId, FamilyCloudCache.getFamilyCloudList());
        if (!StringUtil.isEmpty(nextFamilyCloud)) {
            if (!nextFamilyCloud.equals(FamilyCommonUtil.getFamilyCloud().cloudID)) {
                switchFamily(nextFamilyCloud);
                return;
            }
        }
        //进入创建家庭页面
        startActivity(new Intent(getActivity(), CloudSdkFamilyCreateStartActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseUploadWindEvent(CloseUploadWindowEvent event) {
        dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateNotifyEvent(UpdateNotifyEvent event) {
        // msgType 0 covers upload events: ON_UPLOAD_FINISH, UPDATE_UPLOAD and NO_SPACE refresh the
        // badge and the current tab, while ADD_UPLOAD_TASK refreshes the badge and closes the
        // upload windows. msgType 1 with a transfer action or a finished download does the same
        // refresh; other combinations are ignored.
        int msgType = event.msgType;
        String eventTag = event.eventTag;
        if (msgType == 0) {
            if (EventTag.ON_UPLOAD_FINISH.equals(eventTag) || EventTag.UPDATE_UPLOAD.equals(eventTag) || EventTag.NO_SPACE.equals(eventTag)) {
                initTitleTransferCount();
                mHandler.obtainMessage(CODE_ON_UPLOAD_FINISH).sendToTarget();
            } else if (EventTag.ADD_UPLOAD_TASK.equals(eventTag)) {
                initTitleTransferCount();
                dismiss();
            }
        } else if (msgType == 1) {
            if (EventTag.TRANSFER_ACTION.equals(eventTag) || EventTag.ON_DOWNLOAD_FINISH.equals(eventTag)) {
                initTitleTransferCount();
                mHandler.obtainMessage(CODE_ON_UPLOAD_FINISH).sendToTarget();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the page index, which initFragment applies when it selects the page.
        mCurrentTabIndex = savedInstanceState.getInt("mCurrentTabIndex",
                TAB_ALBUM);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mCurrentTabIndex", mCurrentTabIndex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are acted on.
        if (resultCode == RESULT_OK) {
            if (requestCode == CODE_SWITCH_FAMILY) {
                // With no data, only the member list and title count are queried again for the
                // current family.
                if (data == null) {
                    //点击当前家庭云
                    if (mFamilyCloud != null) {
                        String cloudId = mFamilyCloud.cloudID;
                        // 查询家庭成员
                        memberPageNum = 1;
                        queryCloudMember(cloudId, 1);
                    }
                    return;
                }
                String cloudId = data.getStringExtra("cloudID");
                int action = data.getIntExtra("action", 0);
                // Actions 1 and 2 drop the cached and current family and reload, so initFamilyData
                // falls back to the first family; 3 switches to the returned id; 4 switches if the
                // id differs and otherwise reloads; any other value queries the members again.
                // Action 4 reads mFamilyCloud.cloudID, so a family must be selected.
                if (action == 1 || action == 2) {
                    FamilyCommonUtil.setFamilyCloud(null);
                    mFamilyCloud = null;
                    mCloudId = null;
                    loadData();
                } else if (action == 3) {
                    switchFamily(cloudId);
                } else if (action == 4) {
                    if (!mFamilyCloud.cloudID.equals(cloudId)) {
                        switchFamily(cloudId);
                    } else {
                        loadData();
                    }
                } else if (mFamilyCloud != null) {
                    // 查询家庭成员
                    String id = mFamilyCloud.cloudID;
                    memberPageNum = 1;
                    queryCloudMember(id, 1);
                }
            } else if (requestCode == CREATE_FAMILY_REQUEST_CODE) {
                // A missing cloudID means no family was created and the empty view is shown;
                // otherwise the list is reloaded so the new family can be picked.
                if (data == null) return;
                String cloudId = data.getStringExtra("cloudID");
                if (cloudId == null) {
                    showEmptyView();
                    return;
                }
                loadData();
            } else if (requestCode == FAMILY_SETTING) {
                if (data == null) {
                    if (mFamilyCloud != null) {
                        String cloudId = mFamilyCloud.cloudID;
                        // 查询家庭成员
                        memberPageNum = 1;
                        queryCloudMember(cloudId, 1);
                    }
                    return;
                }
                // Settings actions 1 and 2 reset and reload as in the switcher result; 5 reloads
                // and keeps the current choice; other values query the members again.
                int action = data.getIntExtra("action", 0);
                if (action == 1 || action == 2) {
                    FamilyCommonUtil.setFamilyCloud(null);
                    mFamilyCloud = null;
                    mCloudId = null;
                    loadData();
                } else if (action == 5) {
                    loadData();
                } else if (mFamilyCloud != null) {
                    String cloudId = mFamilyCloud.cloudID;
                    // 查询家庭成员
                    memberPageNum = 1;
                    queryCloudMember(cloudId, 1);
                }
            } else if (requestCode == MODIFY_NICK_NAME) {
                if (data == null) return;
                // Only the local member copy is updated, which the next rename reads; the title is
                // not changed here.
                String nickName = data.getStringExtra("Nickname");
                if (!TextUtils.isEmpty(nickName) && member != null) {
                    member.cloudNickName = nickName;
                }
            }
        }
    }

}
