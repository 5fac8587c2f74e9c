/*
 * Builds a card view that lists cloud features (personal cloud, phone backup, family cloud, share
 * groups, web links) with a member bar, and fills each card with live status. Construction
 * inflates the layout and builds a default card list. The first layout with a real width and every
 * later window return call request(). When logged in, request() fetches the advert config,
 * rebuilds the card list from it, then fires one status request per shown card. Each reply comes
 * back through mCardCallback into notifyState, which rewrites the matching card's text on the UI
 * thread and caches it in shared preferences.
 */
package com.chinamobile.mcloud.community.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.chinamobile.mcloud.community.adapter.CloudSdkCardAdapter;
import com.chinamobile.mcloud.community.manager.CloudSdkCardManager;
import com.chinamobile.mcloud.community.manager.CloudSdkJumpManager;
import com.chinamobile.mcloud.community.manager.CloudSdkLoginManager;
import com.chinamobile.mcloud.community.manager.MainDataManager;
import com.chinamobile.mcloud.community.manager.McsCloudSDK;
import com.chinamobile.mcloud.community.util.CloudSdkFunctionUtil;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleItemClickListener;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsShareGroup;
import com.chinamobile.mcloud.sdk.base.data.McsUserLatestDynamicInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.DynamicInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querydynamicinfolist.QueryDynamicInfoListRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud.QueryFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.getAdvert.AdvertInfo;
import com.chinamobile.mcloud.sdk.base.data.getAdvert.McsGetAdvertRsp;
import com.chinamobile.mcloud.sdk.base.data.getdiskinfo.McsDiskInfo;
import com.chinamobile.mcloud.sdk.base.data.getdiskinfo.McsGetDiskInfoRsp;
import com.chinamobile.mcloud.sdk.base.data.queryGroupLatestFlag.McsQueryGroupLatestFlagRsp;
import com.chinamobile.mcloud.sdk.base.data.querySubscribeRelation.McsQuerySubscribeRelationRsp;
import com.chinamobile.mcloud.sdk.base.data.querygroup.McsQueryGroupRsp;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsCloudModuleType;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudCacheMemoryUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudPermissionUtils;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NumberUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.data.SdkCardFunctionBean;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能卡片布局
 */
public class CloudSdkFunctionCardView extends RelativeLayout {

    /**
     * Stays true until onLayout first sees a positive width, so the initial request and the
     * adapter width are set only once.
     */
    private boolean isFirstLayout = true;
    /**
     * Lets onWindowVisibilityChanged skip the first time the window becomes visible, because
     * onLayout already makes the initial request; only later returns refresh.
     */
    private boolean mFirstWindowVisibility = true;//第一次window可见
    /**
     * Card ids matched against SdkCardFunctionBean.id when clicking, updating status, resetting
     * names and setting unread dots. ID_MEMBER has no card and only routes the subscription reply
     * to the member bar.
     */
    public static final int ID_PERSONAL = 1;//个人云
    public static final int ID_BACKUP = 2;//手机备份
    public static final int ID_FAMILY = 3;//家庭云
    public static final int ID_SHARE_GROUP = 4;//分享群
    public static final int ID_MEMBER = 5;//会员

    /**
     * Family count from the last QueryFamilyCloudRsp, never below 0; notifyState reads it to
     * choose the text for a later family dynamic reply.
     */
    private int mFamilyCount = 0;
    private TextView mTvMember;
    /**
     * Stays null when the SDK was not initialized at construction, which is why several methods
     * check it before use.
     */
    private CloudSdkCardAdapter mAdapter;

    /**
     * One listener serves both the member bar and the open-cloud button, told apart by view id; a
     * logged-out user is sent to the login flow instead.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // Without a login, neither button acts, and startSmsLogin picks the dialog or the
            // login page.
            if (McsCloudSDK.getInstance().checkIsLogined()) {
                int id = v.getId();
                if (id == R.id.tv_member) {
                    CloudSdkJumpManager.getInstance().jumpMemberWeb();
                    CloudSdkRecordUtil.onRecordEvent(CloudSdkFunctionCardView.this.getContext(), "SDK.Android.card.mainpage.click.vip");
                } else if (id == R.id.tv_open_cloud) {
                    ActivityUtil.startActivity("/main/cloudSdk/CloudSdkMainActivity");
                    CloudSdkRecordUtil.onRecordEvent(CloudSdkFunctionCardView.this.getContext(), "SDK.Android.card.mainpage.click.more");
                }
            } else {
                startSmsLogin();
            }
        }
    };

    public CloudSdkFunctionCardView(Context context) {
        this(context, null);
    }

    public CloudSdkFunctionCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here; if the SDK is not initialized, init() is skipped, so the child
     * views and adapter are never created and the lifecycle overrides below return early for the
     * same reason.
     */
    public CloudSdkFunctionCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!McsCloudSDK.getInstance().checkSdkInitialized()) {
            Logger.e("==CloudSdkFunctionCardView.Constructor==", "卡片使用错误(SDK未初始化)");
            return;
        }
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.widget_function_card_view, this);
        //view
        mTvMember = (TextView) findViewById(R.id.tv_member);
        TextView tvOpenCloud = (TextView) findViewById(R.id.tv_open_cloud);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        //listener
        mTvMember.setOnClickListener(clickListener);
        tvOpenCloud.setOnClickListener(clickListener);
        //recyclerView
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter = new CloudSdkCardAdapter();
        // Item taps need a login. Cards of type 0 open a feature screen picked by id and store the
        // matching FUNCTION_ID in CloudCacheMemoryUtil. Cards of type 1 open the web view with the
        // card's linkUrl under the key "URL".
        mAdapter.setOnItemClickListener(new NoDoubleItemClickListener() {
            @Override
            public void onNoDoubleItemClick(View view, int position) {
                if (McsCloudSDK.getInstance().checkIsLogined()) {
                    SdkCardFunctionBean data = mAdapter.getItem(position);
                    // The item lookup can return null, for example for a position outside the
                    // data, and the tap is then ignored.
                    if (data == null) return;
                    if (data.type == 0) {
                        switch (data.id) {
                            case ID_PERSONAL:
                                ActivityUtil.startActivity("/file/cloudSdk/CloudSdkFileListActivity");
                                CloudSdkRecordUtil.onRecordEvent(CloudSdkFunctionCardView.this.getContext(), "SDK.Android.card.mainpage.click.pcloud");
                                CloudCacheMemoryUtil.put("FUNCTION_ID", Constant.FUNCTION_ID_PERSONAL);
                                break;
                            case ID_BACKUP:
                                // The backup screen opens only after both storage permissions are
                                // granted; on denial the user is sent to the app's settings page
                                // rather than asked again.
                                CloudPermissionUtils.permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                                        .callback(new CloudPermissionUtils.SimpleCallback() {
                                            @Override
                                            public void onGranted() {
                                                ActivityUtil.startActivity("/backup/cloudSdk/NewCloudBackupActivity");
                                                CloudSdkRecordUtil.onRecordEvent(CloudSdkFunctionCardView.this.getContext(), "SDK.Android.card.mainpage.click.backup.center");
                                                CloudCacheMemoryUtil.put("FUNCTION_ID", Constant.FUNCTION_ID_BACKUP);
                                            }

                                            @Override
                                            public void onDenied() {
                                                //去开权限
                                                CloudPermissionUtils.launchAppDetailsSettings();
                                            }
                                        }).request();
                                break;
                            case ID_FAMILY:
                                ActivityUtil.startActivity("/family/cloudSdk/FamilyMainActivity");
                                CloudSdkRecordUtil.onRecordEvent(CloudSdkFunctionCardView.this.getContext(), "SDK.Android.card.mainpage.click.fcloud");
                                CloudCacheMemoryUtil.put("FUNCTION_ID", Constant.FUNCTION_ID_FAMILY);
                                break;
                            case ID_SHARE_GROUP:
                                ActivityUtil.startActivity("/shareGroup/cloudSdk/CloudSdkShareGroupActivity");
                                CloudSdkRecordUtil.onRecordEvent(CloudSdkFunctionCardView.this.getContext(), "SDK.Android.card.mainpage.click.share.center");
                                CloudCacheMemoryUtil.put("FUNCTION_ID", Constant.FUNCTION_ID_SHARE_GROUP);
                                break;
                        }
                    } else if (data.type == 1) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("URL", data.linkUrl);
                        ActivityUtil.startActivity("/common/cloudSdk/CloudSdkWebViewActivity", map);
                    }
                } else {
                    startSmsLogin();
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        // Runs right away so the card shows a default list before any network reply; it reads
        // whatever advert config MainDataManager already holds.
        initFunctionList();//列表初始化，用于广告加载之前的默认设置
    }

    //从广告接口判断余下卡片的顺序，已经从广告接口取失败，会走此处，
    //如果有广告接口获取的数据，参照广告接口的数据展示，否则根据权益展示
    private void initFunctionList() {
        // The advert config is read at call time, outside the posted block, so the list reflects
        // the response present when the call was made.
        McsGetAdvertRsp advertForCard = MainDataManager.getInstance().getAdvertForCard();
        // The list is built and applied inside post, so the adapter is changed on the UI thread
        // even when called from a network callback.
        CloudSdkFunctionCardView.this.post(() -> {
            //更新数据
            boolean haveMember = false;//是否展示会员条
            List<SdkCardFunctionBean> list = new ArrayList<>();
            // When advert entries exist, their order sets the card order. linkType "0" maps a
            // title to a built-in module, or for MOD_MEMBER_CENTER just shows the member bar.
            // linkType "1" makes a web card. Entries with other link types or unknown titles are
            // dropped.
            if (advertForCard != null && advertForCard.advertInfos != null && !advertForCard.advertInfos.isEmpty()) {
                for (AdvertInfo info : advertForCard.advertInfos) {
                    if ("0".equals(info.linkType)) {
                        if ("MOD_FILE".equals(info.title)) {//个人云
                            safeAddFunction(list, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.FILE));
                        } else if ("MOD_BACKUP".equals(info.title)) {//手机备份
                            safeAddFunction(list, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.BACKUP));
                        } else if ("MOD_FAMILY".equals(info.title)) {//家庭云
                            safeAddFunction(list, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.FAMILY));
                        } else if ("MOD_SHAREGROUP".equals(info.title)) {//分享群
                            safeAddFunction(list, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.SHARE_GROUP));
                        } else if ("MOD_MEMBER_CENTER".equals(info.title)) {//会员
                            haveMember = true;
                        }
                    } else if ("1".equals(info.linkType)) {//web
                        SdkCardFunctionBean bean = new SdkCardFunctionBean();
                        bean.type = 1;
                        bean.name = info.title;
                        bean.message = info.content;
                        bean.imgUrl = info.imgUrl;
                        bean.linkUrl = info.linkUrl;
                        safeAddFunction(list, bean);
                    }
                }
            } else {//广告数据为空根据权益
                McsLoginInfo loginInfo = CloudSdkLoginManager.getInstance().getLoginInfo();
                // With no login info or an empty module list, all four feature cards and the
                // member bar are shown.
                boolean allShow = loginInfo == null || loginInfo.cloudModuleTypes == null || loginInfo.cloudModuleTypes.length == 0;//是否均展示
                if (!allShow) {
                    McsCloudModuleType[] cloudModuleTypes = loginInfo.cloudModuleTypes;
                    // A list holding ALL shows everything and stops scanning. Otherwise MEMBER
                    // only turns on the member bar, and every listed type is passed to
                    // getFunctionBean in the order given. For example [FAMILY, MEMBER] gives a
                    // family card plus the bar, provided getFunctionBean returns null for MEMBER
                    // so it is skipped.
                    for (McsCloudModuleType type : cloudModuleTypes) {
                        if (type == McsCloudModuleType.ALL) {
                            allShow = true;
                            haveMember = true;
                            break;
                        } else if (type == McsCloudModuleType.MEMBER) {
                            haveMember = true;
                        }
                    }
                    if (allShow) {
                        safeAddFunction(list, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.FILE));//个人云
                        safeAddFunction(list, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.BACKUP));//手机备份
                        safeAddFunction(list, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.FAMILY));//家庭云
                        safeAddFunction(list, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.SHARE_GROUP));//分享群
                    } else {
                        for (McsCloudModuleType type : cloudModuleTypes) {
                            safeAddFunction(list, CloudSdkFunctionUtil.getFunctionBean(type));
                        }
                    }
                } else {
                    safeAddFunction(list, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.FILE));//个人云
                    safeAddFunction(list, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.BACKUP));//手机备份
                    safeAddFunction(list, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.FAMILY));//家庭云
                    safeAddFunction(list, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.SHARE_GROUP));//分享群
                    haveMember = true;
                }
            }
            mTvMember.setVisibility(haveMember ? VISIBLE : GONE);
            mAdapter.setData(list);
            mAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Drops null beans, which is how module types that have no card (for example member) leave no
     * gap in the list.
     */
    private void safeAddFunction(List<SdkCardFunctionBean> list, SdkCardFunctionBean bean) {
        if (list != null && bean != null) list.add(bean);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!McsCloudSDK.getInstance().checkSdkInitialized()) {
            Logger.e("==CloudSdkFunctionCardView.onLayout==", "卡片使用错误(SDK未初始化)");
            return;
        }
        // The first layout pass can report a width of 0; waiting for a positive width means the
        // adapter gets a usable width and the request is not made before the view is measured.
        if (isFirstLayout) {
            int width = right - left;
            if (width > 0) {//已经初始化完成
                isFirstLayout = false;
                request();
                if (mAdapter != null) mAdapter.setWith(width);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (!McsCloudSDK.getInstance().checkSdkInitialized()) {
            Logger.e("==CloudSdkFunctionCardView.onVisibilityChanged==", "卡片使用错误(SDK未初始化)");
            return;
        }
        if (visibility == VISIBLE) {
            CloudSdkRecordUtil.onPageLoad("SDK.Android.card.mainpage.load");
        } else {
            CloudSdkRecordUtil.onPagePauseSimple(getContext(), "SDK.Android.card.mainpage.load");
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (!McsCloudSDK.getInstance().checkSdkInitialized()) {
            Logger.e("==CloudSdkFunctionCardView.onWindowVisibilityChanged==", "卡片使用错误(SDK未初始化)");
            return;
        }
        // Each later return of the window refreshes the card data and the unread dots, so changes
        // made on other screens appear when the user comes back.
        if (visibility == VISIBLE) {
            if (mFirstWindowVisibility) {
                mFirstWindowVisibility = false;
            } else {
                request();
                isHasNoRead();
            }
        }
    }

    /**
     * Logged in fetches status, logged out clears all card text and hides the member bar, so no
     * cached values of a previous account stay visible.
     */
    private void request() {
        if (McsCloudSDK.getInstance().checkIsLogined()) {
            requestAdvertForCard();
        } else {
            resetState();
        }
    }

    private void requestAdvertForCard() {
        // Success and failure are handled the same way: the list is rebuilt from whatever advert
        // config MainDataManager holds, then status is requested.
        MainDataManager.getInstance().requestAdvertForCard(new MainDataManager.AdvertCallback() {
            @Override
            public void onSuccess(McsGetAdvertRsp rsp) {
                initFunctionList();
                // initFunctionList posts its rebuild first; posting requestState after it puts it
                // behind in the same message queue, so the status loop sees the rebuilt adapter
                // data and not the old list.
                CloudSdkFunctionCardView.this.post(() -> requestState());
            }

            @Override
            public void onFailed() {
                initFunctionList();
                CloudSdkFunctionCardView.this.post(() -> requestState());
            }
        });
    }

    /**
     * 网络请求获取状态信息
     */
    private void requestState() {
        // A status request goes out only for the personal, share group and family cards in the
        // current list. The member subscription is checked only while the member bar is visible.
        // The backup text is computed locally from stored times.
        if (mAdapter != null) {
            List<SdkCardFunctionBean> data = mAdapter.getData();
            for (SdkCardFunctionBean bean : data) {
                if (bean.id == ID_PERSONAL) {
                    requestDiskInfo();//个人云磁盘信息，请求状态
                } else if (bean.id == ID_SHARE_GROUP) {
                    requestGroupInfo();//分享群
                } else if (bean.id == ID_FAMILY) {
                    queryFamilyCloud();
                }
            }
        }
        if (mTvMember != null && mTvMember.getVisibility() == VISIBLE) {
            requestSubscribeRelation();
        }
        doMobileBackup();
    }

    /**
     * 网络请求状态
     * 个人云
     */
    private void requestDiskInfo() {
        CloudSdkCardManager.getInstance().requestDiskInfo(mCardCallback);
    }

    /**
     * 网络请求状态
     * 分享群
     */
    public void requestGroupInfo() {
        CloudSdkCardManager.getInstance().requestGroupInfo(mCardCallback);
    }

    /**
     * 网络请求状态
     * 家庭云
     */
    public void queryFamilyCloud() {
        CloudSdkCardManager.getInstance().queryFamilyCloud(mCardCallback);
    }

    /**
     * 网络请求状态
     * 消息
     */
    private void requestMessage() {
        CloudSdkCardManager.getInstance().requestMessage(mCardCallback);
    }

    /**
     * 网络请求状态
     * 查询用户订阅的关系
     */
    private void requestSubscribeRelation() {
        CloudSdkCardManager.getInstance().requestSubscribeRelation(mCardCallback);
    }

    /**
     * 请求家庭云动态信息
     */
    private void queryFamilyDynamic() {
        CloudSdkCardManager.getInstance().queryFamilyDynamic(mCardCallback);
    }

    /**
     * 更新数据状态
     */
    private void notifyState(int id, Object data) {
        if (mAdapter == null) return;
        CloudSdkFunctionCardView.this.post(() -> {
            boolean isMember = false;//是否会员

            if (id == ID_MEMBER) {
                // The user counts as a member only when the reply holds a non-empty
                // contractSubscriptions list; a null reply from the failure callback shows the
                // plain member text.
                isMember = data instanceof McsQuerySubscribeRelationRsp
                        && ((McsQuerySubscribeRelationRsp) data).querySubscribeRelationResp != null
                        && ((McsQuerySubscribeRelationRsp) data).querySubscribeRelationResp.contractSubscriptions != null
                        && !((McsQuerySubscribeRelationRsp) data).querySubscribeRelationResp.contractSubscriptions.isEmpty();
                mTvMember.setText(getContext().getResources().getString(isMember ? R.string.comm_sdk_member_right : R.string.comm_sdk_member));
            } else {//数据点设置
                List<SdkCardFunctionBean> list = mAdapter.getData();
                for (int i = 0; i < list.size(); i++) {
                    SdkCardFunctionBean bean = list.get(i);
                    if (bean.id == id) {
                        if (id == ID_PERSONAL && data instanceof McsGetDiskInfoRsp) {
                            McsDiskInfo diskInfo = ((McsGetDiskInfoRsp) data).diskInfo;
                            // Used space is diskSize minus freeDiskSize, multiplied by 1024 * 1024
                            // before formatting. For example 2048 and 1024 give 1024 * 1048576 =
                            // 1073741824 passed to formatSize.
                            bean.message = String.format("已用空间：%1$s", SystemUtil.formatSize(((diskInfo.diskSize - diskInfo.freeDiskSize) * 1024L * 1024L)));
                            SharePreferencesUtil.putString("function_card_personal_message", bean.message);
                        } else if (id == ID_SHARE_GROUP) {
                            // A latest-flag reply changes no text and falls through to
                            // notifyItemChanged below, so only the item's view is refreshed.
                            if (data instanceof McsQueryGroupLatestFlagRsp) {
                                //仅刷新条目
                            } else if (data instanceof McsQueryGroupRsp) {
                                McsQueryGroupRsp rsp = (McsQueryGroupRsp) data;
                                bean.name = String.format("共享群：%1$s个", rsp.totalAmount);
                                long latestCreateTime = 0;
                                if (rsp.totalAmount == 0) {
                                    bean.message = "创建群组后轻松共享各类文件";
                                } else {
                                    if (rsp.groupList == null || rsp.groupList.isEmpty()) {
                                        bean.message = "最近更新：暂无";
                                    } else {
                                        bean.message = "最近更新：暂无";
                                        // Picks the group whose latest dynamic has the largest
                                        // createTime; groups without dynamic info are skipped. For
                                        // times 100 and 250 the second group's name and file count
                                        // are shown. If no group has a time above 0, "最近更新：暂无"
                                        // stays.
                                        for (McsShareGroup group : rsp.groupList) {
                                            if (group.userLatestDynamicInfo == null) continue;
                                            long createTime = NumberUtil.parseLong(group.userLatestDynamicInfo.createTime);
                                            if (createTime > latestCreateTime) {
                                                latestCreateTime = createTime;
                                                McsUserLatestDynamicInfo info = group.userLatestDynamicInfo;
                                                String contentAmount = TextUtils.isEmpty(info.contentAmount) ? "" : info.contentAmount;
                                                bean.message = String.format("《%1$s》新增%2$s个文件", group.groupName == null ? "" : group.groupName, contentAmount);
                                            }
                                        }
                                    }
                                }
                                SharePreferencesUtil.putString("function_card_share_group_name", bean.name);
                                SharePreferencesUtil.putString("function_card_share_group_message", bean.message);
                            } else {
                                break;
                            }
                        } else if (id == ID_FAMILY) {
                            if (data instanceof QueryDynamicInfoListRsp) {
                                QueryDynamicInfoListRsp rsp = (QueryDynamicInfoListRsp) data;
                                // With no families known yet, the dynamic list is ignored and a
                                // prompt to create a family is shown; the count comes from the
                                // earlier QueryFamilyCloudRsp.
                                if (mFamilyCount == 0) {
                                    bean.message = "创建家庭后轻松共享各类文件";
                                } else {
                                    //只算最新信息，不算未读信息
                                    if (rsp.totalCount <= 0) {
                                        bean.message = "最近更新：暂无";
                                    } else {
                                        if (!rsp.dynamicInfoList.isEmpty()) {
                                            // Only the first entry of the list is shown, headed by
                                            // cloudNickName, or nickname when that is empty, or
                                            // nothing.
                                            DynamicInfo dynamicInfo = rsp.dynamicInfoList.get(0);
                                            String nickName = !TextUtils.isEmpty(dynamicInfo.cloudNickName) ? dynamicInfo.cloudNickName : !TextUtils.isEmpty(dynamicInfo.nickname) ? dynamicInfo.nickname : "";
                                            bean.message = String.format("%1$s%2$s", nickName, dynamicInfo.msgCotent);
                                        }
                                    }
                                }
                                mAdapter.notifyItemChanged(i);
                            } else if (data instanceof QueryFamilyCloudRsp) {
                                QueryFamilyCloudRsp familyCloudRsp = (QueryFamilyCloudRsp) data;
                                // Negative totals are clamped, so a count of -1 shows as 0
                                // families and starts no dynamic request.
                                mFamilyCount = Math.max(familyCloudRsp.totalCount, 0);
                                bean.name = String.format("家庭云：%1$s个", mFamilyCount);
                                mAdapter.notifyItemChanged(i);
                                if (mFamilyCount > 0) queryFamilyDynamic();
                            }
                            // Both family replies store the current name and message, then leave
                            // the loop; the family branch redraws the item itself, so it does not
                            // reach the shared notifyItemChanged below.
                            SharePreferencesUtil.putString("function_card_family_name", bean.name);
                            SharePreferencesUtil.putString("function_card_family_message", bean.message);
                            break;
                        } else {
                            break;
                        }
                        mAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        });
    }

    /**
     * 重置状态
     */
    private void resetState() {
        // Every card's message is cleared and its name set to a default; any id other than the
        // four feature ids, such as a web card's, gets an empty name.
        if (mAdapter != null) {
            List<SdkCardFunctionBean> data = mAdapter.getData();
            for (SdkCardFunctionBean bean : data) {
                bean.message = "";
                String name = "";
                switch (bean.id) {
                    case ID_PERSONAL:
                        name = "个人云";
                        break;
                    case ID_BACKUP:
                        name = "手机备份";
                        break;
                    case ID_FAMILY:
                        name = "家庭云：0个";
                        break;
                    case ID_SHARE_GROUP:
                        name = "共享群：0个";
                        break;
                }
                bean.name = name;
            }
            mAdapter.setData(data);
            mAdapter.notifyDataSetChanged();
            mTvMember.setVisibility(GONE);
        }
    }

    /**
     * 移动备份 获取时间
     */
    private void doMobileBackup() {
        // Posted to the UI thread, where it sets the backup card text from the four backup times
        // kept in shared preferences under keys that include the account.
        CloudSdkFunctionCardView.this.post(() -> {
            long lastest = 0;//短信、微信文件、相册、通讯录
            long sms =//短信
                    SharePreferencesUtil.getLong("sms_the_lastest_operate_time" + CloudSdkAccountManager.getUserInfo().getAccount(), 0);
            long wechat =//微信
                    SharePreferencesUtil.getLong(CloudSdkAccountManager.getUserInfo().getAccount() + "wechat_backup_sp_key_backup_succeed_time", 0);
            long contacts =//通讯录
                    SharePreferencesUtil.getLong(CloudSdkAccountManager.getUserInfo().getAccount() + CloudSdkAccountManager.getUserInfo().getAccount() + "contacts_the_lastest_operate_time", 0);
            long photo =//相册
                    SharePreferencesUtil.getLong(CloudSdkAccountManager.getUserInfo().getAccount() + "last_photo_backup_time", 0);

            List<Long> timeSet = new ArrayList<>();
            timeSet.add(sms);
            timeSet.add(wechat);
            timeSet.add(contacts);
            timeSet.add(photo);
            // Keeps the smallest positive time, which is the backup type left alone the longest; 0
            // means never backed up and is skipped. For sms 0, wechat 500, contacts 300 and photo
            // 800 the result is 300, labelled as contacts.
            for (long time : timeSet) {
                if (time <= 0) continue;
                if (lastest == 0) {
                    lastest = time;
                } else if (time < lastest) {
                    lastest = time;
                }
            }

            for (SdkCardFunctionBean bean : mAdapter.getData()) {
                if (bean.id == ID_BACKUP) {
                    int d = DateUtil.getDays(lastest);
                    // With no positive time the card reads "未备份". Otherwise a day count of 0 means
                    // backed up today, and any other count names the type. The type is found by
                    // comparing values in the order sms, wechat, contacts, photo, so a tie names
                    // the first of these.
                    bean.message = lastest == 0 ? "未备份" : (d == 0 ? "今日已备份" : String.format("%1$s已有%2$s天未备份",
                            (lastest == sms ? "短彩信" : (lastest == wechat ? "微信文件" : (lastest == contacts ? "通讯录" : (lastest == photo ? "相册" : "")))), d));
                    isHasNoRead();
                    break;
                }
            }
        });
    }

    /**
     * Sets each of the family, share group and backup cards unread unless its stored date equals
     * today's yyyyMMdd string. The default "100" never matches, so a key never written shows as
     * unread. Logged out, all three are forced to read.
     */
    private void isHasNoRead() {
        String familyCloudDate = SharePreferencesUtil.getString("key_card_family_cloud_date", "100");
        String shareGroupDate = SharePreferencesUtil.getString("key_card_share_group_date", "100");
        String mobileBackupDate = SharePreferencesUtil.getString("key_card_mobile_backup_date", "100");

        String alldate = DateUtil.format(System.currentTimeMillis(), "yyyyMMdd");

        if (!McsCloudSDK.getInstance().checkIsLogined()) {
            familyCloudDate = alldate;
            shareGroupDate = alldate;
            mobileBackupDate = alldate;
        }

        if (!alldate.equals(familyCloudDate)) {
            setNoRead(ID_FAMILY);
        } else {
            setRead(ID_FAMILY);
        }
        if (!alldate.equals(shareGroupDate)) {
            setNoRead(ID_SHARE_GROUP);
        } else {
            setRead(ID_SHARE_GROUP);
        }
        if (!alldate.equals(mobileBackupDate)) {
            setNoRead(ID_BACKUP);
        } else {
            setRead(ID_BACKUP);
        }
        // setRead and setNoRead only change the beans, so a posted full refresh makes the new dots
        // visible.
        CloudSdkFunctionCardView.this.post(() -> {
            //刷新数据
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Receives every status reply started by this view and hands the data to notifyState, which
     * posts the view changes to the UI thread.
     */
    private CloudSdkCardManager.CloudSdkCardCallback mCardCallback = new CloudSdkCardManager.CloudSdkCardCallback() {
        @Override
        public void onDiskInfoSuccess(McsGetDiskInfoRsp rsp) {
            notifyState(ID_PERSONAL, rsp);//刷新个人云
        }

        @Override
        public void onDiskInfoFailed() {

        }

        // A latest-flag reply refreshes the share group item, then the group list is requested;
        // the failure path requests it too, so the count and latest update are fetched either way.
        @Override
        public void onGroupSuccess(McsQueryGroupLatestFlagRsp rsp) {
            notifyState(ID_SHARE_GROUP, rsp);//刷新分享群
            requestGroupInfo();
        }

        @Override
        public void onGroupFailed() {
            requestGroupInfo();
        }

        @Override
        public void onGroupInfoSuccess(McsQueryGroupRsp rsp) {
            notifyState(ID_SHARE_GROUP, rsp);//查询分享群（最近一条业务）
        }

        @Override
        public void onGroupInfoFailed() {
            addShareGroupCount();//查询分享群（最近一条业务）
        }

        @Override
        public void onFamilyCloudSuccess(QueryFamilyCloudRsp rsp) {
            notifyState(ID_FAMILY, rsp);
        }

        // When the family count fails, the unread dots are still recalculated, because no
        // notifyState call will follow.
        @Override
        public void onFamilyCloudFailed() {
            addFamilyCount();
            isHasNoRead();
        }

        @Override
        public void onFamilyDynamicSuccess(QueryDynamicInfoListRsp rsp) {
            notifyState(ID_FAMILY, rsp);
        }

        @Override
        public void onFamilyDynamicFailed() {

        }

        @Override
        public void onSubscribeRelationSuccess(McsQuerySubscribeRelationRsp rsp) {
            notifyState(ID_MEMBER, rsp);
        }

        // Passing null makes notifyState show the plain member text instead of keeping an older
        // member label.
        @Override
        public void onSubscribeRelationFailed() {
            notifyState(ID_MEMBER, null);
        }

        @Override
        public void onTmpTicketSuccess() {

        }

        @Override
        public void onTmpTicketFailed() {

        }
    };

    private void addShareGroupCount() {

    }

    private void addFamilyCount() {

    }

    /**
     * The unregistered flag is checked first and shows a confirm dialog that opens the SMS login
     * page. A closed service shows a dialog that copies a link to the clipboard and confirms with
     * a toast. Otherwise the SMS login page opens directly.
     */
    private void startSmsLogin() {
        boolean unRegister = SharePreferencesUtil.getBoolean("cloud_sdk_login_unregister", false);
        boolean serviceClosed = SharePreferencesUtil.getBoolean("cloud_sdk_service_closed", false);
        if (unRegister) {
            new CloudSdkBaseDialog.Builder(getContext())
                    .canBack(false)
                    .setTouchOutside(false)
                    .setTitle("和彩云开户")
                    .setMessage("您即将使用由中国移动提供的\n免费和彩云存储服务，\n点击确认即可开启使用。")
                    .setLeft("取消")
                    .setRight("确认")
                    .setWidthScale(0.7f)
                    .setAutoDismiss(true)
                    .setOnRightClickListener(v -> ActivityUtil.startActivity("/community/cloudSdk/CloudSdkSmsLoginActivity"))
                    .create().show();
        } else if (serviceClosed) {
            new CloudSdkBaseDialog.Builder(getContext())
                    .canBack(true)
                    .setTouchOutside(true)
                    .setTitle("温馨提示")
                    .setMessage("彩云业务已关闭，请在浏览器手动开启")
                    .showLeft(false)
                    .setRight("复制链接去浏览器打开")
                    .setWidthScale(0.7f)
                    .setAutoDismiss(true)
                    .setOnRightClickListener(v -> {
                        SystemUtil.copyToClipboard("www.account-portal.example");
                        Toast.makeText(getContext(), "链接已复制", Toast.LENGTH_SHORT).show();
                    })
                    .create().show();
        } else {
            ActivityUtil.startActivity("/community/cloudSdk/CloudSdkSmsLoginActivity");
        }
    }

    //新增未读数
    private void setNoRead(int id) {
        if (mAdapter == null) return;
        List<SdkCardFunctionBean> data = mAdapter.getData();
        for (SdkCardFunctionBean bean : data) {
            if (bean.id == id) {
                bean.isRead = false;
                break;
            }
        }
    }

    //置为已读
    private void setRead(int id) {
        if (mAdapter == null) return;
        List<SdkCardFunctionBean> data = mAdapter.getData();
        for (SdkCardFunctionBean bean : data) {
            if (bean.id == id) {
                bean.isRead = true;
                break;
            }
        }
    }
}
