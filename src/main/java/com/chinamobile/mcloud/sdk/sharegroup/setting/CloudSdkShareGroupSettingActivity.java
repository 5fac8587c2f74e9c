/*
 * Shows the settings screen of one share group: its icon, its name, the caller's nickname in the
 * group, a member grid, and a button that either disbands the group or leaves it. onCreate reads
 * the group id, name, nickname and icon URL from the launching intent and binds the views. Each
 * onResume then asks the server again for the first member page and for the member limit. The
 * member reply goes through mHandler to handleMessage, which puts the admin first, works out
 * whether the current account is the leader, and sets the name row and quit label to match. Edit
 * screens report back through onActivityResult and other screens through EventBus subscribers; a
 * not-in-group error from the member, leave or disband request becomes a dialog that closes the
 * screen.
 */
package com.chinamobile.mcloud.sdk.sharegroup.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import android.graphics.drawable.Drawable;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkCallback;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.McsGroupMember;
import com.chinamobile.mcloud.sdk.base.data.McsPageParameter;
import com.chinamobile.mcloud.sdk.base.data.deletegroup.McsDeleteGroupReq;
import com.chinamobile.mcloud.sdk.base.data.deletegroup.McsDeleteGroupRsp;
import com.chinamobile.mcloud.sdk.base.data.deletegroupmembers.McsDeleteGroupMembersReq;
import com.chinamobile.mcloud.sdk.base.data.deletegroupmembers.McsDeleteGroupMembersRsp;
import com.chinamobile.mcloud.sdk.base.data.getsyscfg.GetSysCfgReq;
import com.chinamobile.mcloud.sdk.base.data.getsyscfg.GetSysCfgRsp;
import com.chinamobile.mcloud.sdk.base.data.querygroupmembers.McsQueryGroupMembersReq;
import com.chinamobile.mcloud.sdk.base.data.querygroupmembers.McsQueryGroupMembersRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.DoubleClickUtil;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.event.ShareGroupFinishEvent;
import com.chinamobile.mcloud.sdk.common.event.UpdateGroupNickNameEvent;
import com.chinamobile.mcloud.sdk.common.event.UpdateShareGroupEvent;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkStringUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkConfirmDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.sharegroup.R;
import com.chinamobile.mcloud.sdk.sharegroup.ShareGroupBaseActivity;
import com.chinamobile.mcloud.sdk.sharegroup.edit.groupname.CloudSdkEditShareGroupActivity;
import com.chinamobile.mcloud.sdk.sharegroup.edit.nickname.CloudSdkEditShareGroupMemberNameActivity;
import com.chinamobile.mcloud.sdk.sharegroup.manage.CloudSdkManageShareGroupMemberActivity;
import com.chinamobile.mcloud.sdk.sharegroup.widget.CloudSdkGroupMemberGridView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * 共享群设置
 */
public class CloudSdkShareGroupSettingActivity extends ShareGroupBaseActivity {

    /**
     * Handler code for the not-in-group dialog. handleMessage switches on msg.what, so this must
     * differ from MSG_REFRESH_LIST_ADAPTER.
     */
    private static final int MSG_GROUP_NOT_IN = 4; //不在共享群列表中

    /**
     * Code of the message that carries the member list from the query callback into handleMessage.
     */
    protected final int MSG_REFRESH_LIST_ADAPTER = 1001;
    /**
     * Index that moveGroupLeaderFirst moves the admin to, so the grid receives the leader first.
     */
    private final int GROUP_LEADER_POSITION = 0;
    /**
     * Request codes for the two edit screens; onActivityResult tells their results apart by these.
     * The member-management screen is started with code 1, which matches neither, so its result is
     * ignored here.
     */
    private final int REQUEST_CODE_EDIT_SHARE_GROUP = 1002;
    private final int REQUEST_CODE_EDIT_GROUP_MEMBER_NAME = 1003;
    private final String GROUP_MEMBER_MAX_AMOUNT = "500";
    private String mGroupId;
    private String mGroupName;
    private String mOptNickName;
    private String mHeadUrl;
    /**
     * Whether the current account is admin of this group. It stays false until a non-empty member
     * list arrives, so a tap on quit before that takes the leave path.
     */
    private boolean mIsGroupLeader;
    CloudSdkGroupMemberGridView mMemberGirdView;
    private CloudSdkTitleBar mTitleBar;
    private TextView tvGroupName;
    private TextView tvOptNickName;
    private TextView tvQuit;
    private ImageView ivGroupNameArrow;
    private LinearLayout mShareGroupNameLayout;
    private LinearLayout mShareGroupMemberNameLayout;
    private ImageView ivGroupIcon;

    /**
     * Runs the work posted by the network callbacks; message codes other than the two below are
     * ignored.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH_LIST_ADAPTER:
                Object obj = msg.obj;
                // A reply with no memberList arrives here as a null obj; returning keeps the
                // previous grid and leader state.
                if (obj == null) {
                    return;
                }
                List<McsGroupMember> dataList = (List<McsGroupMember>) obj;

                // An empty list is skipped too, so mIsGroupLeader and the name-row state stay as
                // they were.
                if (dataList != null && dataList.size() > 0) {
                    // The list is reordered in place before it is handed to the grid, so the grid
                    // sees the leader at index 0; isGroupLeader does not depend on the order. For
                    // example, [A, B, C(admin)] becomes [C, A, B].
                    moveGroupLeaderFirst(dataList);
                    mIsGroupLeader = isGroupLeader(dataList);
                    mMemberGirdView.setData(dataList);

                    // 群主才可修改群名
                    ivGroupNameArrow.setVisibility(mIsGroupLeader ? View.VISIBLE : View.GONE);
                    // The same flag picks the label, disband text for the leader and leave text
                    // for a member. The tvQuit click handler picks the request by the same flag.
                    tvQuit.setText(getResources().getString(mIsGroupLeader ? R.string.group_share_setting_quit_for_leader : R.string.group_share_setting_quit_for_member));
                    // 只有群主修改群名，所有人均可修改群昵称
                    mShareGroupNameLayout.setEnabled(mIsGroupLeader);

                }
                break;
            case MSG_GROUP_NOT_IN:
                // Single-button dialog. Only the positive button closes anything: it first posts
                // ShareGroupFinishEvent so subscribed screens can close, then finishes this one.
                new CloudSdkConfirmDialog(CloudSdkShareGroupSettingActivity.this)
                        .setTitle(getString(R.string.comm_sdk_tips))
                        .setMessage(getString(R.string.share_group_not_exists))
                        .setSingle(true)
                        .setOnClickBottomListener(new CloudSdkConfirmDialog.OnClickBottomListener() {
                            @Override
                            public void onPositiveClick() {
                                EventBus.getDefault().post(new ShareGroupFinishEvent());
                                // 关闭当前界面
                                finish();
                            }

                            @Override
                            public void onNegtiveClick() {
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Reloads members and the limit on every resume, so changes made on the invite, manage or edit
     * screens show up on return. Both replies arrive asynchronously.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 查询群成员
        requestGroupMembers(1, mGroupId);
        requestMemberMaxAmount();
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver these three handlers on the main thread, so they may
     * touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareGroupFinishEvent(ShareGroupFinishEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateGroupNickNameEvent(UpdateGroupNickNameEvent event) {
        // Only the stored nickname changes here. It is the value later launches of the invite,
        // manage and edit screens receive; tvOptNickName text is set by initView and
        // updateGroupMemberName.
        mOptNickName = event.groupNickName;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateShareGroupEvent(UpdateShareGroupEvent event) {
        // The new name is kept for later launches and for the quit dialog text. The icon is
        // reloaded at once, showing the member placeholder while it loads.
        mGroupName = event.groupName;
        mHeadUrl = event.headUrl;
        com.bumptech.glide.Glide.with(this)
                .load(mHeadUrl)
                .placeholder(R.mipmap.icon_cloud_group_type_member)
                .into(ivGroupIcon);
    }

    /**
     * Sizes the title bar for a translucent status bar with dark status text and makes back finish
     * the screen. initView calls this after it has found the other views.
     */
    public void initTitleBar() {
        mTitleBar = findViewById(R.id.title_bar);
        SystemUtil.resizeTitleBar(mTitleBar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);
        mTitleBar.setBackClickListener(v -> finish());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_share_group_setting);
        // Prepares the progress view that showGrayProgress and hideProgress use in the leave and
        // disband requests.
        initDefaultProgress();

        Intent intent = getIntent();

        // The extras are read under the keys groupId, groupName, optNickName and headUrl. Without
        // an intent the fields stay null. initView runs after this because it binds these values.
        if (intent != null) {
            mGroupId = intent.getStringExtra("groupId");
            mGroupName = intent.getStringExtra("groupName");
            mOptNickName = intent.getStringExtra("optNickName");
            mHeadUrl = intent.getStringExtra("headUrl");
        }

        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are dropped. A RESULT_OK result with null data is ignored by the two
        // update methods.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_EDIT_SHARE_GROUP) {
                updateGroupName(data);
            } else if (requestCode == REQUEST_CODE_EDIT_GROUP_MEMBER_NAME) {
                updateGroupMemberName(data);
            }
        }
    }

    public void initView() {
        mMemberGirdView = findViewById(R.id.grid_member);

        tvGroupName = findViewById(R.id.tv_group_share_setting_group_name);
        tvOptNickName = findViewById(R.id.tv_group_share_setting_my_name);
        ivGroupNameArrow = findViewById(R.id.iv_group_share_setting_group_name_arrow);
        ivGroupIcon = findViewById(R.id.iv_group_share_setting_group_icon);
        tvQuit = findViewById(R.id.tv_group_share_setting_quit);

        mShareGroupNameLayout = findViewById(R.id.ll_group_share_setting_group_name);
        mShareGroupMemberNameLayout = findViewById(R.id.ll_group_share_setting_my_name_for_group);
        initTitleBar();

        // Loads the icon from the URL given in the intent, with the member placeholder shown while
        // it loads.
        com.bumptech.glide.Glide.with(this)
                .load(mHeadUrl)
                .placeholder(R.mipmap.icon_cloud_group_type_member)
                .into(ivGroupIcon);
        tvGroupName.setText(mGroupName);
        // A nickname that looks like a phone number is shown masked by fuzzySensitiveText with
        // "*"; any other nickname is shown as is. updateGroupMemberName applies the same rule.
        tvOptNickName.setText(CloudSdkStringUtil.isPhoneNumber(mOptNickName) ? CloudSdkStringUtil.fuzzySensitiveText(mOptNickName, "*") : mOptNickName);

        mMemberGirdView.setOnGroupMemberGridViewClickListener(new CloudSdkGroupMemberGridView.OnGroupMemberGridViewClickListener() {
            @Override
            public void onInviteMore() {
                // isFastClick keeps quick repeated taps from opening the invite screen twice; the
                // other rows use NoDoubleClickListener for the same purpose.
                if (!DoubleClickUtil.isFastClick()) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("groupId", mGroupId);
                    data.put("groupName", mGroupName);
                    data.put("groupNickName", mOptNickName);
                    // Opens the invite screen by route path, passing the id, name and nickname in
                    // the map.
                    ActivityUtil.startActivity("/community/cloudSdk/CloudSdkShareGroupInviteActivity", data);
                }
            }

            @Override
            public void onShowGroupMemberSupervisor() {
                // mIsGroupLeader tells the manage screen the caller's role. Request code 1 is not
                // handled in onActivityResult.
                CloudSdkManageShareGroupMemberActivity.launchForResult(getActivity(), 1, mGroupId, mGroupName, mOptNickName, mIsGroupLeader);
            }
        });

        // handleMessage disables this row unless the current account is leader. The edit result
        // comes back under REQUEST_CODE_EDIT_SHARE_GROUP.
        mShareGroupNameLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                CloudSdkEditShareGroupActivity.launchForResult(getBaseActivity(), REQUEST_CODE_EDIT_SHARE_GROUP, mGroupId, mGroupName, mHeadUrl);
            }
        });

        mShareGroupMemberNameLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Any member may edit their nickname. The new value returns through
                // onActivityResult to updateGroupMemberName.
                CloudSdkEditShareGroupMemberNameActivity.launchForResult(getActivity(), REQUEST_CODE_EDIT_GROUP_MEMBER_NAME, mGroupId, mOptNickName);
            }
        });

        tvQuit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                //判断是否有网
                if (!NetworkUtil.isActiveNetworkAvaliable(getContext())) {
                    showToast(getString(R.string.network_error_please_check_retry));
                    return;
                }
                // Before it goes into the dialog message, the group name is passed through
                // formatOmitString with the limit 15 and the suffix "...".
                String newGroupName = CloudSdkStringUtil.formatOmitString(mGroupName, "...", 15);
                // The choice rests on mIsGroupLeader from the last member list: the leader
                // disbands the whole group, and anyone else leaves it.
                if (mIsGroupLeader) { // 解散群
                    String msg = CloudSdkStringUtil.safeStringFormat(getContext(), R.string.tips_delete_share_group, newGroupName);
                    new CloudSdkConfirmDialog(getBaseActivity())
                            .setTitle(getString(R.string.comm_sdk_tips))
                            .setMessage(msg)
                            .setOnClickBottomListener(new CloudSdkConfirmDialog.OnClickBottomListener() {
                                @Override
                                public void onPositiveClick() {
                                    // 调用解散群接口
                                    requestDeleteShareGroup(mGroupId);
                                }

                                @Override
                                public void onNegtiveClick() {
                                }
                            }).show();
                } else { // 退出群
                    String msg = CloudSdkStringUtil.safeStringFormat(getContext(), R.string.tips_exit_share_group, newGroupName);
                    new CloudSdkConfirmDialog(getBaseActivity())
                            .setTitle(getString(R.string.comm_sdk_tips))
                            .setMessage(msg)
                            .setOnClickBottomListener(new CloudSdkConfirmDialog.OnClickBottomListener() {
                                @Override
                                public void onPositiveClick() {
                                    // 调用退出群接口
                                    requestDeleteMember(mGroupId);
                                }

                                @Override
                                public void onNegtiveClick() {
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Finds the entry whose account name equals the logged-in account and returns whether that
     * entry is admin. Entries with missing account info are skipped. The result is false when the
     * account is absent from the list or null. For user x, [x(admin)] gives true, and [y(admin),
     * x] gives false.
     */
    public boolean isGroupLeader(List<McsGroupMember> dataList) {
        String userName = CloudSdkAccountManager.getUserInfo().getAccount();
        for (McsGroupMember member : dataList) {
            if (member.accountInfo != null && member.accountInfo.accountName != null && userName != null
                    && member.accountInfo.accountName.equals(userName)) {
                // Returns on the first match, so a later duplicate entry for the same account is
                // never read.
                return member.isAdmin == Constant.TRUE;
            }
        }
        return false;
    }

    /**
     * Moves the first admin entry that has an account name to index 0 and stops. The other entries
     * keep their relative order, and a list with no such entry is left unchanged. The list is
     * changed in place, so it must be mutable.
     */
    public void moveGroupLeaderFirst(List<McsGroupMember> dataList) {
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).accountInfo != null && dataList.get(i).accountInfo.accountName != null) {
                if (dataList.get(i).isAdmin == Constant.TRUE) {
                    McsGroupMember groupMember = dataList.get(i);
                    // The loop breaks right after the move, so it never walks over the indices
                    // that remove and add have shifted.
                    dataList.remove(i);
                    dataList.add(GROUP_LEADER_POSITION, groupMember);
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends a deleteMembers request for groupID with the logged-in account as optAccountInfo. The
     * quit button's leave path uses it.
     */
    public void requestDeleteMember(String groupID) {
        McsDeleteGroupMembersReq mcsDeleteGroupMembersReq = new McsDeleteGroupMembersReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsAccountInfo mcsOptAccountInfo = new McsAccountInfo();
        mcsOptAccountInfo.accountName = userInfo.getAccount();
        // Account type "1" is set the same way in each McsAccountInfo built in this class.
        mcsOptAccountInfo.accountType = "1";

        mcsDeleteGroupMembersReq.optAccountInfo = mcsOptAccountInfo;
        mcsDeleteGroupMembersReq.groupID = groupID;

        // Both callbacks hide this progress, so it is cleared on success and on error.
        showGrayProgress();
        Map<String, String> stringHashMap = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/deleteMembers";
        String json = JsonUtil.object2JsonString(mcsDeleteGroupMembersReq);
        CloudSdkBaseNetWork.getInstance().requestJson("", url, json, stringHashMap, new CloudSdkCallback<McsDeleteGroupMembersRsp>(false) {

            @Override
            public void onSuccess(McsDeleteGroupMembersRsp response, String traceId, Response originalResponse) {
                //发送一个通知
                sendBroadcast(new Intent("com.chinamobile.mcloud.sdk.sharegroup.setting.DeleteShareGroup"));
                finish();
                showToast("退出成功");
                hideProgress();
            }

            @Override
            public void onError(String code, @Nullable String msg, @Nullable Response originalResponse) {
                // The not-in-group code opens the closing dialog through mHandler instead of a
                // toast. Other codes go to showErrorToast, and getDefaultMsg supplies its fallback
                // text.
                if (code.equals(Constant.RESULT_CODE_SHARE_GROUP_NOT_IN)) {
                    mHandler.sendEmptyMessage(MSG_GROUP_NOT_IN);

                } else {
                    showErrorToast(code);
                }
                hideProgress();
            }

            @Override
            public String getDefaultMsg() {
                return "退出失败，请稍后再试";
            }
        });
    }

    /**
     * Sends a deleteGroup request for groupID and is used by the leader's path. Unlike the leave
     * request, it hides progress before handling the error.
     */
    public void requestDeleteShareGroup(String groupID) {
        McsDeleteGroupReq mcsDeleteGroupReq = new McsDeleteGroupReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsAccountInfo mcsOptAccountInfo = new McsAccountInfo();
        mcsOptAccountInfo.accountName = userInfo.getAccount();
        mcsOptAccountInfo.accountType = "1";

        // The account goes into accountInfo here, while the leave request puts it into
        // optAccountInfo.
        mcsDeleteGroupReq.accountInfo = mcsOptAccountInfo;
        mcsDeleteGroupReq.groupID = groupID;

        showGrayProgress();
        Map<String, String> stringHashMap = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/deleteGroup";
        String json = JsonUtil.object2JsonString(mcsDeleteGroupReq);
        CloudSdkBaseNetWork.getInstance().requestJson("", url, json, stringHashMap, new CloudSdkCallback<McsDeleteGroupRsp>(false) {

            @Override
            public void onSuccess(McsDeleteGroupRsp response, String traceId, Response originalResponse) {
                //发送一个通知
                sendBroadcast(new Intent("com.chinamobile.mcloud.sdk.sharegroup.setting.DeleteShareGroup"));
                finish();
                showToast("解散共享群成功");
                hideProgress();
            }

            @Override
            public void onError(String code, @Nullable String msg, @Nullable Response originalResponse) {
                hideProgress();
                // This fixed code is handled like the not-in-group code elsewhere: the closing
                // dialog is shown instead of a toast.
                if (code.equals("1909011517")) {
                    mHandler.sendEmptyMessage(MSG_GROUP_NOT_IN);
                } else {
                    showErrorToast(code);
                }
            }

            @Override
            public String getDefaultMsg() {
                return "解散失败，请稍后再试";
            }
        });
    }

    /**
     * Fetches one page of up to 500 members of groupID and hands memberList to handleMessage as
     * MSG_REFRESH_LIST_ADAPTER. No progress is shown. onResume always passes page 1, so only that
     * page is ever loaded.
     */
    public void requestGroupMembers(int pageNum, String groupID) {
        McsQueryGroupMembersReq mcsQueryGroupMembersReq = new McsQueryGroupMembersReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsAccountInfo mcsOptAccountInfo = new McsAccountInfo();
        mcsOptAccountInfo.accountName = userInfo.getAccount();
        mcsOptAccountInfo.accountType = "1";

        mcsQueryGroupMembersReq.accountInfo = mcsOptAccountInfo;
        mcsQueryGroupMembersReq.groupID = groupID;

        McsPageParameter mcsPageParameter = new McsPageParameter();
        mcsPageParameter.isReturnTotal = "1";
        mcsPageParameter.pageSize = 500L;
        mcsPageParameter.pageNum = pageNum;
        mcsQueryGroupMembersReq.pageParameter = mcsPageParameter;

        Map<String, String> stringHashMap = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/queryMembers";
        String json = JsonUtil.object2JsonString(mcsQueryGroupMembersReq);
        CloudSdkBaseNetWork.getInstance().requestJson("", url, json, stringHashMap, new CloudSdkCallback<McsQueryGroupMembersRsp>(false) {

                    @Override
                    public void onSuccess(McsQueryGroupMembersRsp response, String traceId, Response originalResponse) {
                        List<McsGroupMember> dataList = response.memberList;
                        // obtainMessage stores the list in msg.obj, so a null memberList becomes a
                        // null obj, which handleMessage drops.
                        Message msg = mHandler.obtainMessage(MSG_REFRESH_LIST_ADAPTER, dataList);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String code, @Nullable String msg, @Nullable Response originalResponse) {
                        // Errors take the same split as in the leave request, but here there is no
                        // progress to hide.
                        if (code.equals(Constant.RESULT_CODE_SHARE_GROUP_NOT_IN)) {
                            mHandler.sendEmptyMessage(MSG_GROUP_NOT_IN);
                        } else {
                            showErrorToast(code);
                        }
                    }
                });
    }

    /**
     * Reads the isbo.groupMemberMaxAmount config and passes its cfgValue string to the grid. The
     * callback uses runOnUiThread because it updates the grid view directly. Errors are ignored,
     * so the grid keeps whatever limit it had.
     */
    public void requestMemberMaxAmount() {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        GetSysCfgReq sysCfgReq = new GetSysCfgReq();
        sysCfgReq.cfgKey = "isbo.groupMemberMaxAmount";

        Map<String, String> stringHashMap = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/getSysCfg";
        String json = JsonUtil.object2JsonString(sysCfgReq);
        CloudSdkBaseNetWork.getInstance().requestJson("", url, json, stringHashMap, new CloudSdkCallback<GetSysCfgRsp>() {

                    @Override
                    public void onSuccess(GetSysCfgRsp response, String traceId, Response originalResponse) {
                        runOnUiThread(() -> {
                            mMemberGirdView.updateMemberMaxAmount(response.cfgValue);
                        });
                    }

                    @Override
                    public void onError(String code, @Nullable String msg, @Nullable Response originalResponse) {

                    }
                });
    }

    /**
     * Applies the nickname returned by the edit screen. A null intent or an empty name leaves both
     * the field and the text unchanged, and the masking rule matches initView.
     */
    public void updateGroupMemberName(Intent data) {
        if (data != null) {
            String groupMemberName = data.getStringExtra("groupMemberName");

            if (!TextUtils.isEmpty(groupMemberName)) {
                mOptNickName = groupMemberName;
                tvOptNickName.setText(CloudSdkStringUtil.isPhoneNumber(groupMemberName) ? CloudSdkStringUtil.fuzzySensitiveText(groupMemberName, "*") : groupMemberName);
            }
        }
    }

    /**
     * Applies the group name returned by the edit screen, with the same null and empty checks.
     * Only the name text changes; the icon is not reloaded here.
     */
    public void updateGroupName(Intent data) {
        if (data != null) {
            String groupName = data.getStringExtra("groupName");

            if (!TextUtils.isEmpty(groupName)) {
                mGroupName = groupName;
                tvGroupName.setText(groupName);
            }
        }
    }
}
