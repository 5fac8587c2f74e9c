/*
 * Shows the user's family clouds split into ones they created and ones they joined, plus the
 * members of the selected family, and returns the chosen family to the caller. Each resume runs
 * requestData, which resets paging and starts two presenter queries side by side. Members are
 * fetched page by page until an empty page arrives, and families page by page until totalCount is
 * reached. Presenter callbacks post messages to mHandler, and handleMessage applies the results to
 * the adapters and the title. Back presses, the title back button and list clicks all end in
 * finishThis, which returns an action code and cloud id.
 */
package com.chinamobile.mcloud.sdk.family.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleItemClickListener;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudMember;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud.QueryFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation.WechatInvitationRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.itemdecoration.Divider;
import com.chinamobile.mcloud.sdk.common.itemdecoration.LinearItemDecoration;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkPullRefreshLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.adapter.FamilyMeCreateAdapter;
import com.chinamobile.mcloud.sdk.family.adapter.FamilyMeJoinAdapter;
import com.chinamobile.mcloud.sdk.family.adapter.FamilyMemberAdapter;
import com.chinamobile.mcloud.sdk.family.presenter.SwitchFamilyPresenter;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.view.ISwitchFamilyView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/family/cloudSdk/CloudSdkFamilySwitchActivity")
public class CloudSdkFamilySwitchActivity extends FamilyBaseActivity implements CloudSdkPullRefreshLayout.onRefreshListener, ISwitchFamilyView {
    private SwitchFamilyPresenter mPresenter;
    private FamilyMemberAdapter mMemberAdapter;
    private FamilyMeJoinAdapter mJoinAdapter;
    private FamilyMeCreateAdapter mCreateAdapter;

    private CloudSdkTitleBar mTitleBar;
    private CloudSdkPullRefreshLayout mPullRefreshLayout;
    private CloudSdkCommonMultiStatusLayout mStatusLayout;
    private View mLayoutCreate, mLayoutJoin;

    /**
     * Values 1-4 and 6-7 are msg.what codes handled in handleMessage, while 5 and 8 are request
     * codes compared in onActivityResult.
     */
    final int FAMILY_LIST_SUCCESS = 1;
    final int FAMILY_LIST_FAILED = 2;
    final int MEMBER_LIST_SUCCESS = 3;
    final int MEMBER_LIST_FAILED = 4;
    final int CREATE_FAMILY_REQUEST_CODE = 5;
    final int INVITATION_SUCCESS = 6;
    final int INVITATION_FAILED = 7;
    final int DELETE_EDIT_FAMILY = 8;

    /**
     * 当前家庭云信息
     */
    private FamilyCloud mFamilyCloud;
    /**
     * 当前选择家庭的id和家庭的名称
     */
    private String mCloudId, mFamilyName;

    /**
     * Both counters are reset to 1 by requestData and advanced after each page that returned
     * items.
     */
    private int mPageNum = 1, mMemberPageNum = 1;
    /**
     * Used as the default selection when no loaded family matches mCloudId.
     */
    private FamilyCloud mFirstFamilyCloud;//第一页的第一个家庭
    /**
     * Set by requestData and cleared when the member paging chain ends or fails; while it is set,
     * requestData returns early so a second chain cannot append into mMemberList.
     */
    private volatile boolean mIsLoadingMembers;
    /**
     * The member grid holds at most this many members, followed by one invite item.
     */
    private final int SHOW_MEMBER_LIMIT = 6;
    /**
     * 缓存家庭成员列表数据，获取全量
     */
    private List<CloudMember> mMemberList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_family);
        initTranslucenceProgress();
        initData();
        // The presenter receives this activity both as context and as the ISwitchFamilyView that
        // its results are reported to.
        mPresenter = new SwitchFamilyPresenter(this, this);

        mPullRefreshLayout = findViewById(R.id.pullRefreshLayout);
        mLayoutCreate = findViewById(R.id.layoutCreate);
        mLayoutJoin = findViewById(R.id.layoutJoin);
        mStatusLayout = findViewById(R.id.statusLayout);
        // The retry button in the error state reruns the whole load.
        mStatusLayout.setRefreshBtnClickListener(view -> requestData());

        setTitleView();
        initRecyclerView();
        setOnItemClickListener();
        setOnNoDoubleClickListener(new int[]{R.id.tvCreateFamily});
        mPullRefreshLayout.setOnRefresh(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data reloads on every resume, including when returning from the settings or member
        // screens, so requestData must reset all paging state first.
        requestData();
    }

    @Override
    public void onBackPressed() {
        // Back still returns RESULT_OK, with the current id and action 4, so the caller always
        // gets a result.
        finishThis(mCloudId, 4);
    }

    @Override
    public void onClickNoDouble(View v) {
        super.onClickNoDouble(v);
        if (v.getId() == R.id.tvCreateFamily) {
            int familyLimit = FamilyCommonUtil.getFamilyLimit();
            // A negative limit disables the check; for example, a limit of 3 with 3 created
            // families shows the dialog and does not open the create screen.
            if (familyLimit >= 0 && familyLimit <= mCreateAdapter.getItemCount()) {
                new CloudSdkBaseDialog.Builder(getContext())
                        .setTitle("创建失败").setMessage("创建家庭数量已达上限")
                        .showLeft(false).setRight("好的，我知道了")
                        .setWidthScale(0.7f)
                        .create().show();
                return;
            }
            Map<String, Object> param = new HashMap<>();
            Map<String, Object> map = new HashMap<>();
            map.put("data", "test_data");
            param.put("data", map);
            param.put("type", 1);
            // The created family's id comes back in onActivityResult under
            // CREATE_FAMILY_REQUEST_CODE.
            ActivityUtil.startActivityForResult(getActivity(), "/family/cloudSdk/CloudSdkFamilyCreateActivity", param, CREATE_FAMILY_REQUEST_CODE);
            CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.mainpage.click.creatfamily");
        }
    }

    /**
     * 初始化数据用的方法
     */
    private void initData() {
        // May be null when the extra is absent, in which case setFamilyData picks a default family
        // after the last page.
        mCloudId = getIntent().getStringExtra("cloudID");
    }

    private void setTitleView() {
        mTitleBar = findViewById(R.id.titleBar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.resizeTitleBar(mTitleBar);
        SystemUtil.refreshStatusBarTextColor(this, true);
        TextView tvBack = mTitleBar.getTvBack();
        tvBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        ViewGroup.LayoutParams layoutParams = tvBack.getLayoutParams();
        // The left margin is applied only when the back view sits in a LinearLayout.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).setMargins(SystemUtil.dip2px(getContext(), 10), 0, 0, 0);
        }
        mTitleBar.setBackClickListener(v -> finishThis(mCloudId, 4));
        mTitleBar.setRightThirdIconClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (mStatusLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                Map<String, Object> param = new HashMap<>();
                param.put("cloudID", mCloudId);
                param.put("Serializable", mFamilyCloud);
                // Settings reports back through the "action" extra, which is read in
                // onActivityResult under DELETE_EDIT_FAMILY.
                ActivityUtil.startActivityForResult(getActivity(), "/family/cloudSdk/CloudSdkFamilySettingsActivity", param, DELETE_EDIT_FAMILY);
            }
        });
    }


    private void setOnItemClickListener() {
        mMemberAdapter.setOnItemClickListener(new NoDoubleItemClickListener() {
            @Override
            public void onNoDoubleItemClick(View v, int position) {
                // The last item is always the invite entry added in setMemberData. Position 5
                // opens the full member list only when something follows it; for example, with 5
                // members there are 6 items, so position 5 is the invite item.
                if (position == SHOW_MEMBER_LIMIT - 1 && position != mMemberAdapter.getItemCount() - 1) {
                    Map<String, Object> param = new HashMap<>();
                    param.put("cloudId", mCloudId);
                    ActivityUtil.startActivity("/family/cloudSdk/CloudSdkFamilyMembersActivity", param);
                } else if (position == mMemberAdapter.getItemCount() - 1) {
                    doInvitationMember();
                }
            }
        });
        mJoinAdapter.setOnItemClickListener(new NoDoubleItemClickListener() {
            @Override
            public void onNoDoubleItemClick(View v, int position) {
                // Selecting a family highlights it and then finishes immediately with action 4, so
                // the highlight only matters until the activity closes.
                mFamilyCloud = (FamilyCloud) mJoinAdapter.getItem(position);
                mCloudId = mFamilyCloud.cloudID;
                refreshAdapter(mCloudId);
                finishThis(mCloudId, 4);
            }
        });
        mCreateAdapter.setOnItemClickListener(new NoDoubleItemClickListener() {
            @Override
            public void onNoDoubleItemClick(View v, int position) {
                mFamilyCloud = (FamilyCloud) mCreateAdapter.getItem(position);
                mCloudId = mFamilyCloud.cloudID;
                refreshAdapter(mCloudId);
                finishThis(mCloudId, 4);
            }
        });
    }

    private void initRecyclerView() {
        mMemberAdapter = new FamilyMemberAdapter();
        mMemberAdapter.setShowMemberLimit(SHOW_MEMBER_LIMIT);
        mJoinAdapter = new FamilyMeJoinAdapter();
        mCreateAdapter = new FamilyMeCreateAdapter();
        RecyclerView recyclerViewMember = findViewById(R.id.recyclerViewMember);
        RecyclerView recyclerViewCreate = findViewById(R.id.recyclerViewCreate);
        RecyclerView recyclerViewJoin = findViewById(R.id.recyclerViewJoin);
        recyclerViewMember.setAdapter(mMemberAdapter);
        recyclerViewJoin.setAdapter(mJoinAdapter);
        recyclerViewCreate.setAdapter(mCreateAdapter);
        // A transparent 4dp divider adds spacing between family rows.
        recyclerViewJoin.addItemDecoration(new LinearItemDecoration(new Divider.Builder()
                .sizeInPx(SystemUtil.dip2px(getContext(), 4))
                .color(Color.parseColor("#00000000"))
                .build()));
        recyclerViewCreate.addItemDecoration(new LinearItemDecoration(new Divider.Builder()
                .sizeInPx(SystemUtil.dip2px(getContext(), 4))
                .color(Color.parseColor("#00000000"))
                .build()));

        recyclerViewMember.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Each member item gets a 7dp horizontal margin on both sides.
                int margin = SystemUtil.dip2px(parent.getContext(), 7);
                outRect.left = margin;
                outRect.right = margin;
            }
        });
    }

    private void requestData() {
        if (mIsLoadingMembers) {
            return;
        }
        // Without a network, the title is cleared and the REFRESH state is shown. The loading flag
        // stays unset, so a retry or resume can try again.
        if (!NetworkUtil.isActiveNetworkConnected(this)) {
            showToast(" 网络异常，请检查网络后重试");
            mTitleBar.setBackText("");
            mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH);
            return;
        }
        showProgress();

        // This reset must come before the requests: mPageNum 1 makes setFamilyData replace the
        // adapter data, and an empty mMemberList makes the member pages rebuild from scratch.
        mPageNum = 1;
        mMemberPageNum = 1;
        mMemberList.clear();
        mIsLoadingMembers = true;
        // The member chain and the family list load at the same time, and both call
        // setFamilyTitle, so the title reflects whichever result arrives last.
        requestMember(mMemberPageNum);
        mPresenter.requestFamilyList(getPageInfo(mPageNum));
    }

    /**
     * Uses whatever mCloudId holds at call time, with pages of 99.
     */
    private void requestMember(int page) {
        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageNum(page);
        pageInfo.setPageSize(99);
        mPresenter.queryCloudMember(mCloudId, pageInfo);
    }

    private PageInfo getPageInfo(int num) {
        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageSize(99);
        pageInfo.setPageNum(num);
        return pageInfo;
    }

    @Override
    public void familyListSuccess(QueryFamilyCloudRsp data) {
        mHandler.obtainMessage(FAMILY_LIST_SUCCESS, data).sendToTarget();
    }

    @Override
    public void familyListFailed() {
        mHandler.obtainMessage(FAMILY_LIST_FAILED).sendToTarget();
    }

    @Override
    public void queryMemberSuccess(QueryCloudMemberRsp data) {
        // An empty page ends the chain; for example, 120 members load as page 1 (99), page 2 (21)
        // and page 3 (empty), after which MEMBER_LIST_SUCCESS is posted.
        if (data.cloudMemberList == null || data.cloudMemberList.isEmpty()) {
            mIsLoadingMembers = false;
            mHandler.obtainMessage(MEMBER_LIST_SUCCESS).sendToTarget();
        } else {
            // A non-empty page is appended, and the next page is requested straight from this
            // callback.
            mMemberList.addAll(data.cloudMemberList);
            mMemberPageNum++;
            requestMember(mMemberPageNum);
        }
    }

    @Override
    public void queryMemberFailed() {
        // A failure discards pages already collected, so the title count falls back to 0.
        mMemberPageNum = 1;
        mMemberList.clear();
        mIsLoadingMembers = false;
        mHandler.obtainMessage(MEMBER_LIST_FAILED).sendToTarget();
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
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Create returns action 3 with the new id. Settings actions 1 and 2 clear the selection
        // and return a null id. Any other result leaves the activity open, and onResume reloads.
        if (resultCode == RESULT_OK) {
            if (requestCode == CREATE_FAMILY_REQUEST_CODE) {
                if (data != null) {
                    finishThis(data.getStringExtra("cloudID"), 3);
                }
            } else if (requestCode == DELETE_EDIT_FAMILY) {
                if (data != null) {
                    int action = data.getIntExtra("action", 0);
                    if (action == 1 || action == 2) {
                        clearData();
                        finishThis(null, action == 1 ? 1 : 2);
                    }
                }
            }
        }
    }

    private void clearData() {
        mFamilyCloud = null;
        mCloudId = null;
        mFamilyName = null;
    }

    private void finishThis(String cloudId, int action) {
        Intent intent = new Intent();
        intent.putExtra("action", action);
        intent.putExtra("cloudID", cloudId);
        // The description lists the action codes: 1 quit family, 2 delete family, 3 create family,
        // 4 switch family.
        intent.putExtra("action_describe", "action描述：1、退出家庭，2、删除家庭，3、创建家庭，4、切换家庭");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case FAMILY_LIST_SUCCESS:
                // The instanceof check also skips a message whose obj is null.
                if (msg.obj instanceof QueryFamilyCloudRsp) {
                    setFamilyData((QueryFamilyCloudRsp) msg.obj);
                }
                break;
            case MEMBER_LIST_SUCCESS:
                hideProgress();
                // Only a successful member load hides the progress and resets the status layout.
                mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.NONE);
                setMemberData();
                break;
            case MEMBER_LIST_FAILED:
                hideProgress();
                break;
            case INVITATION_FAILED:
                showToast("查询邀请链接失败");
                break;
            case INVITATION_SUCCESS:
                if (msg.obj instanceof WechatInvitationRsp) {
                    doInvitation((WechatInvitationRsp) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    private void doInvitation(WechatInvitationRsp rsp) {
        Map<String, Object> param = new HashMap<>();
        param.put("INTENT_CLOUD_TYPE", 2);
        // Falls back to a default title when no current family is known.
        param.put("title", mFamilyCloud != null ? mFamilyCloud.cloudName : "家庭相册");
        // The invitation code is appended to the invitation URL as a query parameter.
        param.put("qrCodeUrl", rsp.invitationURL + "?invitationCode=" + rsp.invitationCode);
        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkShareGroupInviteActivity", param);
        CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.mainpage.click.invite");
    }

    /**
     * 设置家庭列表数据，未取完时继续请求下一页
     */
    private void setFamilyData(QueryFamilyCloudRsp data) {
        // A null list leaves the adapters unchanged, but the title is still refreshed.
        if (data.familyCloudList != null) {
            List<FamilyCloud> createList = new ArrayList<>();
            List<FamilyCloud> joinList = new ArrayList<>();
            // A family counts as created when its owner account equals the logged-in account;
            // missing owner info counts as joined.
            String account = CloudSdkAccountManager.getUserInfo().getAccount();
            for (FamilyCloud cloud : data.familyCloudList) {
                // The current family is matched on every page, so it is found whichever page holds
                // it.
                if (mCloudId != null && mCloudId.equals(cloud.cloudID)) {
                    mFamilyCloud = cloud;
                    mFamilyName = mFamilyCloud.cloudName;
                }
                if (cloud.commonAccountInfo == null || !account.equals(cloud.commonAccountInfo.account)) {
                    joinList.add(cloud);
                } else {
                    createList.add(cloud);
                }
            }
            // Page 1 replaces the adapter data and records its first item, or null if the page is
            // empty; later pages append.
            if (mPageNum == 1) {
                mFirstFamilyCloud = data.familyCloudList.isEmpty() ? null : data.familyCloudList.get(0);
                mCreateAdapter.setData(createList);
                mJoinAdapter.setData(joinList);
            } else {
                mCreateAdapter.addData(createList);
                mJoinAdapter.addData(joinList);
            }
            mPageNum++;

            mCreateAdapter.setCloudId(mCloudId);
            mJoinAdapter.setCloudId(mCloudId);
            mCreateAdapter.notifyDataSetChanged();
            mJoinAdapter.notifyDataSetChanged();

            mLayoutCreate.setVisibility(mCreateAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
            mLayoutJoin.setVisibility(mJoinAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);

            // Requests the next page while totalCount exceeds the items loaded; for example, with
            // a total of 150, page 1 loads 99, page 2 loads 51, and then paging stops.
            if (data.totalCount > mCreateAdapter.getItemCount() + mJoinAdapter.getItemCount()) {
                mPresenter.requestFamilyList(getPageInfo(mPageNum));
            } else if (mFamilyCloud == null && mCreateAdapter.getItemCount() + mJoinAdapter.getItemCount() > 0) {
                List<FamilyCloud> list = new ArrayList<>();
                List<FamilyCloud> createData = mCreateAdapter.getData();
                List<FamilyCloud> joinData = mJoinAdapter.getData();
                if (createData != null) {
                    list.addAll(createData);
                }
                if (joinData != null) {
                    list.addAll(joinData);
                }
                mFamilyCloud = mFirstFamilyCloud != null ? mFirstFamilyCloud : list.get(0);
                for (FamilyCloud cloud : list) {
                    if (mCloudId != null && mCloudId.equals(cloud.cloudID)) {
                        mFamilyCloud = cloud;
                        break;
                    }
                }
                mFamilyName = mFamilyCloud.cloudName;
                // The chosen family becomes the selection returned by finishThis and passed to
                // settings and invitation.
                mCloudId = mFamilyCloud.cloudID;
            }
        }
        setFamilyTitle();
    }

    /**
     * 设置当前家庭成员信息
     */
    private void setMemberData() {
        List<CloudMember> list = new ArrayList<>();
        for (int i = 0; i < mMemberList.size(); i++) {
            // The member with relation 0 is swapped to the front, so for [A,B,C] with C at
            // relation 0 the list becomes [C,B,A].
            if (mMemberList.get(i).relation == 0) {
                Collections.swap(mMemberList, i, 0);
                break;
            }
        }
        //最多显示SHOW_MEMBER_LIMIT个成员，末尾追加邀请按钮
        for (CloudMember cloudMember : mMemberList) {
            if (list.size() >= SHOW_MEMBER_LIMIT) {
                break;
            }
            list.add(cloudMember);
        }
        // A sentinel member with relation -2 acts as the trailing invite item.
        CloudMember member = new CloudMember();
        member.relation = -2;
        member.cloudNickName = "邀请";
        member.nickname = "邀请";
        list.add(member);
        // The total count is taken from the full cached list, not from the capped display list.
        mMemberAdapter.setMemberTotalCount(mMemberList.size());
        mMemberAdapter.setData(list);
        mMemberAdapter.notifyDataSetChanged();

        setFamilyTitle();
    }

    private void setFamilyTitle() {
        // For example "Home(3)"; the name is empty until a family is selected, and the count stays
        // 0 until member loading finishes.
        String title = (mFamilyName == null ? "" : mFamilyName) + "(" + mMemberList.size() + ")";
        mTitleBar.setBackText(title);
    }

    /**
     * 刷新列表中当前选中的家庭
     */
    private void refreshAdapter(String cloudId) {
        mCreateAdapter.setCloudId(cloudId);
        mCreateAdapter.notifyDataSetChanged();
        mJoinAdapter.setCloudId(cloudId);
        mJoinAdapter.notifyDataSetChanged();
    }

    /**
     * 邀请进家庭
     */
    private void doInvitationMember() {
        // Invitation proceeds only while the member limit exceeds the current count; for example,
        // with a limit of 10 and 10 members, the dialog is shown.
        if (FamilyCommonUtil.getMemberLimit() > mMemberList.size()) {
            mPresenter.queryWeChatInvitation(mCloudId);
        } else {
            new CloudSdkBaseDialog.Builder(getContext())
                    .setTitle("邀请失败").setMessage("当前家庭成员已满，暂时无法邀请")
                    .showLeft(false).setRight("好的，我知道了")
                    .setWidthScale(0.7f)
                    .create().show();
        }
    }

    @Override
    public void onDownRefresh() {
        // Pulling only stops the indicator after 300 and requests no data; reloading happens only
        // through requestData.
        mPullRefreshLayout.stopRefresh(300);
    }

    @Override
    public void onUpRefresh() {
        // Same as the pull-down handler: the indicator stops and nothing reloads.
        mPullRefreshLayout.stopRefresh(300);
    }
}
