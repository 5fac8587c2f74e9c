/*
 * Lists the members of one family cloud in a RecyclerView and lets the user invite or remove
 * members. Each resume calls requestData, which clears the list and asks MemberPresenter for page
 * 1. Every non-empty page is appended and the next page is requested. An empty page posts
 * QUERY_MEMBER_SUCCESS to mHandler, whose handleMessage rebuilds the adapter rows. The mLoading
 * and mReloadPending flags make a refresh that is requested mid-load run once the current load
 * ends. Invitation link results travel the same handler path.
 */
package com.chinamobile.mcloud.sdk.family.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleItemClickListener;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudMember;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation.WechatInvitationRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkPullRefreshLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.adapter.FamilyMembersAdapter;
import com.chinamobile.mcloud.sdk.family.presenter.MemberPresenter;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.view.IMemberView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/family/cloudSdk/CloudSdkFamilyMembersActivity")
public class CloudSdkFamilyMembersActivity extends FamilyBaseActivity implements CloudSdkPullRefreshLayout.onRefreshListener, IMemberView{
    /**
     * Message codes that presenter callbacks post through mHandler to handleMessage, so they must
     * stay distinct from each other.
     */
    final int QUERY_MEMBER_SUCCESS = 1;//查询家庭成员成功
    final int QUERY_MEMBER_FAILED = 2;//查询家庭成员失败
    final int INVITATION_SUCCESS = 6;//生成微信邀请硬连接成功
    final int INVITATION_FAILED = 7;//生成微信邀请硬连接失败
    private CloudSdkPullRefreshLayout mPullRefreshLayout;
    private CloudSdkCommonMultiStatusLayout mStatusLayout;
    private MemberPresenter mPresenter;
    private String mCloudId;//家庭相册ID
    private FamilyMembersAdapter mAdapter;
    /**
     * Sentinel relation values placed in the synthetic action rows built by setMemberData; the
     * item click listener compares relation against them to tell action rows from members.
     */
    final int ACTION_INVITATION = -2;//创建邀请
    final int ACTION_DELETE = -3;//删除成员
    /**
     * Next page to request; reset to 1 on every reload and on failure.
     */
    private int mPageNum = 1;
    private boolean mLoading;//分页查询进行中
    /**
     * Set when requestData is called during a load; handleMessage clears it and reloads after
     * either success or failure.
     */
    private boolean mReloadPending;//查询完成后需重新加载
    /**
     * Accumulates members across all pages of one load; the adapter receives a separate list built
     * from it.
     */
    private List<CloudMember> mMemberList = new ArrayList<>();//家庭成员信息列表

    /**
     * Builds the share-invite screen's parameters; qrCodeUrl appends the code as a query
     * parameter, e.g. invitationURL "u" and code "c" give "u?invitationCode=c". Title falls back
     * to the default name when no family cloud is available.
     */
    private void doInvitation(WechatInvitationRsp rsp){
        FamilyCloud familyCloud = FamilyCommonUtil.getFamilyCloud();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("INTENT_CLOUD_TYPE", 2);
        map.put("title", familyCloud != null ? familyCloud.cloudName : "家庭相册");
        map.put("qrCodeUrl", rsp.invitationURL + "?invitationCode=" + rsp.invitationCode);
        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkShareGroupInviteActivity", map);
    }

    /**
     * 邀请家庭成员，微信邀请硬连接
     */
    private void doInvitationMember(){
        //第一步查询容量是否已满
        int memberLimit = FamilyCommonUtil.getMemberLimit();
        // Only real members count here, not action rows: with a limit of 10 and 9 members the link
        // is queried, with 10 the dialog is shown.
        if(memberLimit > mMemberList.size()){
            mPresenter.queryWeChatInvitation(mCloudId);
        }else {
            CloudSdkBaseDialog dialog = new CloudSdkBaseDialog.Builder(getContext())
                    .setTitle("邀请失败")
                    .setMessage("当前家庭成员已满，暂时无法邀请")
                    .showLeft(false)
                    .setRight("好的，我知道了")
                    .setWidthScale(0.7f)
                    .create();
            dialog.show();
        }
    }

    private void initData(){
        Intent intent = getIntent();
        // Null if the extra is absent; passed unchanged to every presenter query.
        mCloudId = intent.getStringExtra("cloudId");
    }

    private void initRecyclerView(){
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        mAdapter = new FamilyMembersAdapter();
        //item Click
        mAdapter.setOnItemClickListener(new NoDoubleItemClickListener() {
            @Override
            public void onNoDoubleItemClick(View view, int position) {
                // Positions index the list from setMemberData, so action rows come before members.
                CloudMember cloudMember = (CloudMember) mAdapter.getItem(position);
                if(cloudMember.relation == ACTION_INVITATION){//邀请成员
                    doInvitationMember();
                }else if(cloudMember.relation == ACTION_DELETE){//删除成员
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("cloudId", mCloudId);
                    ActivityUtil.startActivity("/family/cloudSdk/CloudSdkFamilyMemberDeleteActivity", map);
                }
            }
        });

        // Adds 12dp on every side of each item, so neighbouring items end up 24dp apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int itemSpace = SystemUtil.dip2px(parent.getContext(),12);
                outRect.left = itemSpace;
                outRect.right = itemSpace;
                outRect.top = itemSpace;
                outRect.bottom = itemSpace;
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    private void requestData(){
        // When offline the method returns without touching mLoading, so a later retry from the
        // status layout can still start a load.
        if(!NetworkUtil.isActiveNetworkConnected(this)){
            showToast(" 网络异常，请检查网络后重试");
            mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH);
            return;
        }
        // Coalesces overlapping refreshes: only one reload is queued, however many calls arrive
        // during a load.
        if(mLoading){
            mReloadPending = true;
            return;
        }
        mLoading = true;
        mPageNum = 1;
        // Cleared before page 1 so the appended pages build a fresh list.
        mMemberList.clear();
        showProgress();
        requestMembers(mPageNum);
    }

    private void requestMembers(int pageId){
        PageInfo pi = new PageInfo();
        pi.setPageNum(pageId);
        // Paging stops only on an empty page, so 120 members take three requests: 99, then 21,
        // then an empty page 3.
        pi.setPageSize(99);
        mPresenter.queryMembers(mCloudId, pi);
    }

    private void setMemberData(){
        List<CloudMember> memberList = new ArrayList<>();
        //第一行是创建邀请
        CloudMember inviteEntry = new CloudMember();
        inviteEntry.relation = ACTION_INVITATION;
        inviteEntry.cloudNickName = "邀请成员";
        inviteEntry.nickname = "邀请成员";
        memberList.add(inviteEntry);
        FamilyCloud familyCloud = FamilyCommonUtil.getFamilyCloud();
        String ownerAccount = (familyCloud != null && familyCloud.commonAccountInfo != null) ? familyCloud.commonAccountInfo.account : "";
        String myAccount = CloudSdkAccountManager.getUserInfo().getAccount();
        // The delete row appears only when the current account is the owner account and more than
        // one member is loaded.
        if(ownerAccount.equals(myAccount) && mMemberList.size() > 1){//当前账号是群主且人数大于1才显示删除功能
            CloudMember deleteEntry = new CloudMember();
            deleteEntry.relation = ACTION_DELETE;
            deleteEntry.cloudNickName = "删除成员";
            deleteEntry.nickname = "删除成员";
            memberList.add(deleteEntry);
        }

        //群主排在第一位
        for(int i = 0; i < mMemberList.size(); i++){
            CloudMember cloudMember = mMemberList.get(i);
            if(cloudMember.relation == 0){//0是群拥有者
                // Swaps in place inside mMemberList: the first member with relation 0 moves to
                // index 0 and the former first member takes its old slot.
                Collections.swap(mMemberList, i, 0);
                break;
            }
        }
        // Final row order is invite, the optional delete row, then members with the owner first.
        memberList.addAll(mMemberList);
        mAdapter.setData(memberList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void handleMessage(Message msg) {
        // Runs on mHandler's thread, so presenter callbacks post here rather than touching views
        // themselves.
        switch (msg.what){
            case QUERY_MEMBER_SUCCESS:
                hideProgress();
                mLoading = false;
                mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.NONE);
                setMemberData();
                // Any queued reload starts only after the finished load's rows are shown.
                if(mReloadPending){
                    mReloadPending = false;
                    requestData();
                }
                break;
            // The adapter keeps its last rows here, because setMemberData is not called and the
            // adapter's list is separate from mMemberList.
            case QUERY_MEMBER_FAILED:
                hideProgress();
                mLoading = false;
                if(mReloadPending){
                    mReloadPending = false;
                    requestData();
                }
                break;
            case INVITATION_SUCCESS://获取群邀请链接成功
                if(msg.obj instanceof WechatInvitationRsp){
                    WechatInvitationRsp rsp = (WechatInvitationRsp)msg.obj;
                    doInvitation(rsp);
                }
                break;
            case INVITATION_FAILED://获取群邀请链接失败
                showToast("查询邀请链接失败");
                break;
        }
    }

    @Override
    public void onClickNoDouble(View v) {
        super.onClickNoDouble(v);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_members);
        CloudSdkTitleBar titleBar = findViewById(R.id.titleBar);
        SystemUtil.translucentStatusBar(getActivity());
        SystemUtil.resizeTitleBar(titleBar);
        SystemUtil.refreshStatusBarTextColor(getActivity(), true);
        titleBar.setBackClickListener(v -> finish());
        mPullRefreshLayout = findViewById(R.id.pullRefreshLayout);
        mPullRefreshLayout.setOnRefresh(this);
        // The presenter must exist before onResume calls requestData.
        mPresenter = new MemberPresenter(this, this);
        mStatusLayout = findViewById(R.id.statusLayout);
        mStatusLayout.setRefreshBtnClickListener(v -> {
            requestData();
        });

        // Runs before onResume, so mCloudId is set before the first query.
        initData();
        initRecyclerView();
        initTranslucenceProgress();
    }

    @Override
    public void onDownRefresh() {
        //下拉刷新
        mPullRefreshLayout.stopRefresh(300);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the delete screen shows the current members.
        requestData();
    }

    @Override
    public void onUpRefresh() {
        //上拉加载
        mPullRefreshLayout.stopRefresh(300);
    }

    @Override
    public void queryMembersFailed() {
        // A failure on any page discards the pages already gathered.
        mPageNum = 1;
        mMemberList.clear();
        mHandler.obtainMessage(QUERY_MEMBER_FAILED).sendToTarget();
    }

    @Override
    public void queryMembersSuccess(QueryCloudMemberRsp familyMemberListRsp) {
        // mLoading stays true across the whole page chain, because only handleMessage clears it.
        if(familyMemberListRsp.cloudMemberList != null && !familyMemberListRsp.cloudMemberList.isEmpty()){
            mMemberList.addAll(familyMemberListRsp.cloudMemberList);
            mPageNum++;
            requestMembers(mPageNum);
            return;
        }
        mHandler.obtainMessage(QUERY_MEMBER_SUCCESS).sendToTarget();
    }

    @Override
    public void queryWeChatInvitationFailed() {
        mHandler.obtainMessage(INVITATION_FAILED).sendToTarget();
    }

    @Override
    public void queryWeChatInvitationSuccess(WechatInvitationRsp wechatInvitationRsp) {
        // The response rides in msg.obj; handleMessage type-checks it before use.
        mHandler.obtainMessage(INVITATION_SUCCESS, wechatInvitationRsp).sendToTarget();
    }
}
