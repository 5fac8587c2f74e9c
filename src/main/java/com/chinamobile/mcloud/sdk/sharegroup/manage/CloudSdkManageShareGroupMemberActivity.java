/*
 * Screen where a share group's members are listed, member rows can be picked and removed, and
 * invitations start. Each onResume first asks the server for the group's member limit, then loads
 * the member list with that limit as page size, moves the admin entry to the top and fills the
 * adapter. Deleting sends the selected accounts to the server and then reloads the list. Network
 * callbacks report results to handleMessage through mHandler or change views inside runOnUiThread
 * blocks.
 */
package com.chinamobile.mcloud.sdk.sharegroup.manage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chinamobile.mcloud.community.activity.CloudSdkQrCodeInviteActivity;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkCallback;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.McsGroupMember;
import com.chinamobile.mcloud.sdk.base.data.McsPageParameter;
import com.chinamobile.mcloud.sdk.base.data.deletegroupmembers.McsDeleteGroupMembersReq;
import com.chinamobile.mcloud.sdk.base.data.deletegroupmembers.McsDeleteGroupMembersRsp;
import com.chinamobile.mcloud.sdk.base.data.getsyscfg.GetSysCfgReq;
import com.chinamobile.mcloud.sdk.base.data.getsyscfg.GetSysCfgRsp;
import com.chinamobile.mcloud.sdk.base.data.querygroupmembers.McsQueryGroupMembersReq;
import com.chinamobile.mcloud.sdk.base.data.querygroupmembers.McsQueryGroupMembersRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.event.ShareGroupFinishEvent;
import com.chinamobile.mcloud.sdk.common.file.multiple.CloudSdkCommMultipleChoiceFileListAdapter;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkConfirmDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkPullRefreshLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTextTitleBar;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.sharegroup.R;
import com.chinamobile.mcloud.sdk.sharegroup.ShareGroupBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class CloudSdkManageShareGroupMemberActivity extends ShareGroupBaseActivity {

    /**
     * Message codes sent through mHandler and dispatched in handleMessage; each value must stay
     * distinct from the others, including MSG_GROUP_NOT_IN.
     */
    protected final int MSG_REFRESH_FILE_LIST_ADAPTER = 1001;
    protected final int MSG_REFRESH_EMPTY = 1002;
    protected final int MSG_REFRESH_DELETE = 1003;
    protected final int MSG_DELETE_MEMBER_FAILED = 1004;
    protected final int MSG_GROUP_MEMBER_ERROR = 1005;
    private static final int MSG_GROUP_NOT_IN = 4;

    private RecyclerView mRvGroupMember;
    CloudSdkManageShareGroupMemberAdapter mGroupMemberAdapter;

    CloudSdkPullRefreshLayout mPullRefreshLayout;

    private String mGroupId;
    private String mGroupName;
    private String mGroupNickName;
    private boolean mIsGroupLeader;

    //成员数量
    private TextView mTvGroupShareManageMemberCount;

    /**
     * 标题栏
     */
    private CloudSdkTitleBar mTitleBar;
    private FrameLayout mTitleBarLayout;
    /**
     * 批量选择标题栏
     */
    private CloudSdkTextTitleBar mSelectedTitleBar;

    private CloudSdkCommonMultiStatusLayout mMultiStatusLayout;

    private LinearLayout mInviteLayout;
    private ImageView mInviteAddImg;
    private TextView mInviteTv;

    /**
     * Member limit shown in the title count and used as page size for pull refresh;
     * requestMemberMaxAmount replaces it with the server value when one is returned.
     */
    int mGroupMemberMaxAmount = 500;
    /**
     * Fallback limit as text, parsed with Integer.valueOf when the config request fails or returns
     * no value.
     */
    private final String GROUP_MEMBER_MAX_AMOUNT = "500";

    /**
     * The extra keys written here must match the ones onCreate reads; a missing isGroupLeader
     * extra is read there as false.
     */
    public static void launchForResult(Activity context, int requestCode, String groupId,String groupName,String groupNickName, boolean isGroupLeader) {
        Intent intent = new Intent(context, CloudSdkManageShareGroupMemberActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("groupNickName", groupNickName);
        intent.putExtra("isGroupLeader", isGroupLeader);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Puts the adapter's current selection count into the confirm text, so with 3 rows selected
     * the dialog asks about 3 members.
     */
    public String getConfirmDeleteStr() {
        return String.format(getResources().getString(R.string.confirm_delete_share_group_member), String.valueOf(mGroupMemberAdapter.getSelectCount()));
    }

    @Override
    protected void handleMessage(Message msg) {
        // Hides the status overlay before every message, so a later message clears the REFRESH
        // status set by MSG_GROUP_MEMBER_ERROR unless that case sets it again.
        mMultiStatusLayout.setVisibility(View.GONE);
        switch (msg.what) {
            case MSG_REFRESH_FILE_LIST_ADAPTER:
                break;
            case MSG_REFRESH_EMPTY: {
                mGroupMemberAdapter.getItemCount();
                hideProgress();
                break;
            }
            case MSG_REFRESH_DELETE: {
                // Leaves selection mode once the server confirms the delete; the delete callback
                // has already posted the reload of the list.
                mGroupMemberAdapter.cancel(true);
                hideProgress();
                showToast(getString(R.string.delete_success));
                return;
            }
            case MSG_DELETE_MEMBER_FAILED: {
                showToast("删除成员失败，请稍后重试");
                hideProgress();
                break;
            }
            case MSG_GROUP_MEMBER_ERROR: {
                mMultiStatusLayout.setVisibility(View.VISIBLE);
                mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH);
                break;
            }
            // Sent when the server reports the user is no longer in the group; the single-button
            // dialog posts ShareGroupFinishEvent on the EventBus and closes this screen.
            case MSG_GROUP_NOT_IN: {
                new CloudSdkConfirmDialog(this).setTitle(getString(R.string.comm_sdk_tips))
                        .setMessage(getString(R.string.share_group_not_exists)).setSingle(true)
                        .setOnClickBottomListener(new CloudSdkConfirmDialog.OnClickBottomListener() {
                            @Override
                            public void onPositiveClick() {
                                EventBus.getDefault().post(new ShareGroupFinishEvent());
                                CloudSdkManageShareGroupMemberActivity.this.finish();
                            }

                            @Override
                            public void onNegtiveClick() {
                            }
                        }).show();
                break;
            }
        }
    }

    @Override
    public void hideProgress() {
        // Also hides the status overlay on the UI thread, so ending a load removes both the
        // progress indicator and a LOADING status.
        super.hideProgress();
        runOnUiThread(()->mMultiStatusLayout.setVisibility(View.GONE));
    }

    public void initRecyclerView() {
        mPullRefreshLayout = (CloudSdkPullRefreshLayout) findViewById(R.id.pull_refresh_layout);
        // Both pull directions start disabled; onDownRefresh is the only code here that turns
        // pull-up back on.
        mPullRefreshLayout.setPullDownEnable(false);
        mPullRefreshLayout.setPullUpEnable(false);
        mRvGroupMember = (RecyclerView) findViewById(R.id.rv_group_member);
        ((androidx.recyclerview.widget.SimpleItemAnimator) mRvGroupMember.getItemAnimator()).setSupportsChangeAnimations(false);
        mPullRefreshLayout.setOnRefresh(onRefreshListener);
        mRvGroupMember.setLayoutManager(new LinearLayoutManager(this));
        // The adapter takes mSelectedTitleBar, so initTitleBar must run first or the adapter would
        // get null.
        mGroupMemberAdapter = new CloudSdkManageShareGroupMemberAdapter(this, mSelectedTitleBar, mIsGroupLeader);
        mRvGroupMember.setAdapter(mGroupMemberAdapter);
        mGroupMemberAdapter.setOnItemClickListener((view, pos) -> {

        });
        mGroupMemberAdapter.setOnStateChangeListener(new CloudSdkCommMultipleChoiceFileListAdapter.StateChangeListener() {
            @Override
            public void onSelectMode() {
                // While rows are being selected, the invite row and its icon and text are disabled
                // so an invite cannot start mid-selection; onCancel enables them again.
                mInviteLayout.setEnabled(false);
                mInviteAddImg.setEnabled(false);
                mInviteTv.setEnabled(false);
            }

            @Override
            public void onCancel() {
                mInviteLayout.setEnabled(true);
                mInviteAddImg.setEnabled(true);
                mInviteTv.setEnabled(true);
            }

            @Override
            public void onSelect(int pos, int size) {

            }

            @Override
            public void onUnSelect(int pos, int size) {

            }

            @Override
            public void onDone(ArrayList<Integer> positions) {

            }

            @Override
            public void onDelete(ArrayList<Integer> positions) {

            }

            @Override
            public void onSelectUncheckAllMode() {

            }
        });
    }

    public void initTitleBar() {
        mTitleBar = (CloudSdkTitleBar) findViewById(R.id.title_bar);
        mTitleBarLayout = (FrameLayout) findViewById(R.id.fl_title_bar);
        // Second title bar used during multi-select; its left text cancels the selection and its
        // right text asks whether to delete the selected members.
        mSelectedTitleBar = (CloudSdkTextTitleBar) findViewById(R.id.selected_title_bar);
        SystemUtil.resizeTitleBar(mTitleBarLayout);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);
        mTitleBar.setBackClickListener(v -> CloudSdkManageShareGroupMemberActivity.this.finish());
        mSelectedTitleBar.setLeftTextClickListener(v -> {
            mGroupMemberAdapter.cancel(true);
        });
        mSelectedTitleBar.setRightTextClickListener(v -> {
            new CloudSdkConfirmDialog(this).setTitle(getString(R.string.comm_sdk_tips))
                    .setMessage(getConfirmDeleteStr())
                    .setOnClickBottomListener(new CloudSdkConfirmDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick() {
                            // Sends the accounts the adapter reports as selected; cancelling the
                            // dialog instead leaves selection mode.
                            requestDeleteMember(mGroupMemberAdapter.getSelectAccount());
                        }

                        @Override
                        public void onNegtiveClick() {
                            mGroupMemberAdapter.cancel(true);
                        }
                    }).show();
        });
    }

    /**
     * True until the first member query succeeds; while set, loads show the full-screen LOADING
     * status instead of the progress indicator, and a failed query leaves it set.
     */
    boolean isFirstIn = true;

    private CloudSdkPullRefreshLayout.onRefreshListener onRefreshListener = new CloudSdkPullRefreshLayout.onRefreshListener() {
        @Override
        public void onDownRefresh() {
            // A pull-down resets paging to page 1 and turns pull-up back on, since an earlier load
            // may have turned it off.
            mPullRefreshLayout.setPullUpEnable(true);
            mIndex = 1;
            requestGroupMember(1, mGroupMemberMaxAmount, true, false);
        }

        @Override
        public void onUpRefresh() {
            // Each pull-up moves mIndex on by one and appends the result instead of replacing the
            // list.
            mIndex++;
            requestGroupMember(mIndex, mGroupMemberMaxAmount, false, false);
        }
    };
    /**
     * Page counter for pull loading; pull-down resets it to 1.
     */
    private int mIndex = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView; keep this order when editing startup.
        initTranslucenceProgress();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_sdk_manage_share_group_member);
        Intent intent = getIntent();
        if (intent != null) {
            mGroupId = intent.getStringExtra("groupId");
            mGroupName = intent.getStringExtra("groupName");
            mGroupNickName = intent.getStringExtra("groupNickName");
            // Without the extra the user is treated as not the leader, and that flag is passed to
            // the adapter.
            mIsGroupLeader = intent.getBooleanExtra("isGroupLeader", false);
        }
        mMultiStatusLayout = (CloudSdkCommonMultiStatusLayout) findViewById(R.id.multi_status_layout);
        // The retry button on the REFRESH status runs the whole load again, starting with the
        // member limit.
        mMultiStatusLayout.setRefreshBtnClickListener(v -> {
            requestMemberMaxAmount();
        });
        mTvGroupShareManageMemberCount = findViewById(R.id.tv_group_share_manage_member_count);
        mInviteLayout = (LinearLayout) findViewById(R.id.ll_group_share_setting_member_supervisor_invite_friends);
        mInviteAddImg = (ImageView) findViewById(R.id.iv_group_share_setting_member_supervisor_invite_friends);
        mInviteTv = (TextView) findViewById(R.id.tv_group_share_setting_member_supervisor_invite_friends);
        // NoDoubleClickListener filters repeated taps so a fast double tap does not open the QR
        // invite screen twice.
        mInviteLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                CloudSdkQrCodeInviteActivity.launch(getActivity(),mGroupId,mGroupName,mGroupNickName);
            }
        });
        // Title bar setup must come before initRecyclerView because the adapter constructor takes
        // mSelectedTitleBar.
        initTitleBar();
        initRecyclerView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 1 为普通（非多选）状态
        if (keyCode == KeyEvent.KEYCODE_BACK && mGroupMemberAdapter != null && mGroupMemberAdapter.getShowState() != 1) {
            mGroupMemberAdapter.cancel(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the list each time the screen returns, for example after the
        // invite screen closes.
        requestMemberMaxAmount();
    }

    /**
     * 请求群组成员数量上限
     */
    public void requestMemberMaxAmount() {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        GetSysCfgReq req = new GetSysCfgReq();
        // Asks the system config service for the group member limit stored under this key.
        req.cfgKey = "isbo.groupMemberMaxAmount";
        Map<String, String> header = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/getSysCfg";
        String json = JsonUtil.object2JsonString(req);
        CloudSdkBaseNetWork.getInstance().requestJson("", url, json, header, new CloudSdkCallback<GetSysCfgRsp>() {
            @Override
            public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response sourceData) {
                // On failure the list still loads, using 500 as page size; the title limit stays
                // at its current value.
                requestGroupMember(Integer.valueOf(GROUP_MEMBER_MAX_AMOUNT),true);
            }

            @Override
            public void onSuccess(GetSysCfgRsp rsp, String msg, Response sourceData) {
                int groupMemberMaxAmount = 0;
                if( rsp.cfgValue != null) {
                    // A cfgValue of "200" sets the limit to 200, so the title reads n of 200 and
                    // the list request asks for 200 members.
                    mGroupMemberMaxAmount = Integer.valueOf(rsp.cfgValue);
                    runOnUiThread(()->refreshTitleMemberCount());
                    groupMemberMaxAmount = mGroupMemberMaxAmount;
                }else{
                    // An empty config value keeps the stored limit and uses 500 as page size.
                    groupMemberMaxAmount = Integer.valueOf(GROUP_MEMBER_MAX_AMOUNT);
                }
                requestGroupMember(groupMemberMaxAmount,true);
            }
        });
    }

    public void refreshTitleMemberCount(){
        // Shows the adapter's row count against the limit, so 12 rows with the default limit give
        // 12 and 500; it touches a view, so callers run it inside runOnUiThread.
        mTvGroupShareManageMemberCount.setText(String.format(getResources().getString(R.string.share_group_manage_member_count), String.valueOf(mGroupMemberAdapter.getItemCount()),String.valueOf(mGroupMemberMaxAmount)));
    }

    /**
     * Shortcut for a full reload: page 1, replace the data, and show progress once the first load
     * has finished.
     */
    public void requestGroupMember(int pageSize, boolean isRefresh) {
        requestGroupMember(1, pageSize, isRefresh, true);
    }

    public void requestGroupMember(int pageIndex, int pageSize, boolean isRefresh, boolean showProgress) {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        Map<String, String> header = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        McsQueryGroupMembersReq req = new McsQueryGroupMembersReq();
        McsAccountInfo info = new McsAccountInfo();
        info.accountName = userInfo.getAccount();
        // The requester is sent as account type "1", as in the delete request.
        info.accountType = "1";
        req.accountInfo = info;
        if(isFirstIn) {
            mMultiStatusLayout.setVisibility(View.VISIBLE);
            mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.LOADING);
        }
        else if (showProgress) {
            showProgress();
        }

        McsPageParameter page = new McsPageParameter();
        // Asks the server to return the total member count; pageNum is always sent as 1, and
        // pageIndex is only checked against that total.
        page.isReturnTotal = "1";
        page.pageSize = pageSize;
        page.pageNum = 1L;

        req.pageParameter = page;
        req.groupID = mGroupId;
        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/queryMembers";
        String json = JsonUtil.object2JsonString(req);
        CloudSdkBaseNetWork.getInstance().requestJson("", url, json, header, new CloudSdkCallback<McsQueryGroupMembersRsp>(false) {
            @Override
            public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response sourceData) {
                hideProgress();
                // A failed load stops any refresh animation after 300 ms and shows the REFRESH
                // status; a not-in-group error then also sends MSG_GROUP_NOT_IN, whose handling
                // hides that status and shows the exit dialog.
                mPullRefreshLayout.stopRefresh(300);
                mHandler.sendEmptyMessage(MSG_GROUP_MEMBER_ERROR);
                if(errorCode.equals(Constant.RESULT_CODE_SHARE_GROUP_NOT_IN)) {
                    mHandler.sendEmptyMessage(MSG_GROUP_NOT_IN);
                }
                else {
                    showErrorToast(errorCode);
                }
            }

            @Override
            public void onSuccess(McsQueryGroupMembersRsp rsp, String msg, Response sourceData) {
                List<McsGroupMember> mcsGroupMemberList = rsp.memberList;
                // A null memberList leaves the adapter unchanged, but the code below still runs
                // and isFirstIn is cleared.
                if (mcsGroupMemberList != null) {
                    // Reordering is done before the list is handed to the UI thread, so the
                    // adapter receives it with the admin already first.
                    moveGroupLeaderFirst(mcsGroupMemberList);
                    runOnUiThread( ()->{
                        // A refresh replaces the adapter data and a pull-up appends it;
                        // notifyDataSetChanged then rebinds every row.
                        if(isRefresh) {
                            mGroupMemberAdapter.setData(mcsGroupMemberList);
                        }
                        else {
                            mGroupMemberAdapter.addData(mcsGroupMemberList);
                        }
                        mGroupMemberAdapter.notifyDataSetChanged();
                        refreshTitleMemberCount();
                        hideProgress();
                    });
                }
                // Once pageIndex reaches the server's totalMemberCount, pull-up is turned off so
                // no further pages are requested.
                if (pageIndex >= rsp.totalMemberCount) {
                    mPullRefreshLayout.setPullUpEnable(false);
                }
                mHandler.sendEmptyMessage(MSG_REFRESH_EMPTY);
                mPullRefreshLayout.stopRefresh(300);

                // Cleared only after a successful load, so later loads use the progress indicator
                // instead of the LOADING status.
                isFirstIn = false;
            }
        });
    }

    public void requestDeleteMember(List<McsAccountInfo> accounts) {
        McsDeleteGroupMembersReq req = new McsDeleteGroupMembersReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsAccountInfo accountInfo = new McsAccountInfo();
        accountInfo.accountName = userInfo.getAccount();
        accountInfo.accountType = "1";
        // The operator is the signed-in user and memberAccountList holds the members to remove
        // from mGroupId.
        req.optAccountInfo = accountInfo;
        req.groupID = mGroupId;
        req.memberAccountList = accounts;

        showProgress();
        Map<String, String> header = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/deleteMembers";
        String json = JsonUtil.object2JsonString(req);
        CloudSdkBaseNetWork.getInstance().requestJson("", url, json, header, new CloudSdkCallback<McsDeleteGroupMembersRsp>(false) {
            @Override
            public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response sourceData) {
                CloudSdkManageShareGroupMemberActivity.this.hideProgress();
                if(errorCode.equals(Constant.RESULT_CODE_SHARE_GROUP_NOT_IN)) {
                    // Losing membership while deleting leads to the same exit dialog as a failed
                    // member query; other errors show a toast for the code.
                    mHandler.sendEmptyMessage(MSG_GROUP_NOT_IN);
                }
                else {
                    showErrorToast(errorCode);
                }
            }

            @Override
            public void onSuccess(McsDeleteGroupMembersRsp rsp, String msg, Response sourceData) {
                runOnUiThread( () -> {
                    // Leaves selection mode on the UI thread and reloads the full list with 500 as
                    // page size, not the configured limit.
                    mGroupMemberAdapter.cancel(true);
                    requestGroupMember(500, true);
                });

                // Handled in handleMessage, which cancels selection again and shows the
                // delete-success toast.
                mHandler.sendEmptyMessage(MSG_REFRESH_DELETE);
            }

            @Override
            public String getDefaultMsg() {
                // Text the callback falls back to when the server gives no error message.
                return "删除成员失败，请稍后重试";
            }
        });
    }

    public void moveGroupLeaderFirst(List<McsGroupMember> mcsGroupMemberList) {
        // Finds the first member flagged isAdmin and moves it to index 0, keeping the others in
        // order: [A, B, C] with C flagged becomes [C, A, B].
        for (int i = 0; i < mcsGroupMemberList.size(); i++) {
            // Entries without accountInfo or accountName are skipped, even if flagged as admin.
            if (mcsGroupMemberList.get(i).accountInfo != null && mcsGroupMemberList.get(i).accountInfo.accountName != null) {
                //判断isAdmin来确定是群主还是管理员
                if (mcsGroupMemberList.get(i).isAdmin == Constant.TRUE) {
                    McsGroupMember leader = mcsGroupMemberList.get(i);
                    mcsGroupMemberList.remove(i);
                    mcsGroupMemberList.add(0, leader);
                    // Stops after the first match; the removal has shifted the list, and a second
                    // flagged member would stay in place.
                    break;
                }
            }
        }
    }
}
