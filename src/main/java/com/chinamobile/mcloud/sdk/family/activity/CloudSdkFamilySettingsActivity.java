/*
 * Runs the settings screen for one family cloud. It shows the cloud's name, the current user's
 * nickname in it, a grid of member tiles, a switch for hiding the cloud on TV, and a quit or
 * delete action chosen by whether the user is the cloud's admin. Each resume reloads the whole
 * member list page by page through FamilySettingPresenter, whose callbacks post numbered messages
 * to mHandler, and the screen is updated in handleMessage. Renaming opens another screen for a
 * result, applied in onActivityResult. Leaving, quitting and deleting all end in
 * setResult(String), which reports an action code to the caller and finishes.
 */
package com.chinamobile.mcloud.sdk.family.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudMember;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.deletefamilycloud.DeleteFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.hidefamilycloudontv.HideFamilyCloudOnTVRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.quitfamilycloud.QuitFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation.WechatInvitationRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.activity.CloudSdkBaseActivity1;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.adapter.CloudSdkFamilyMemberSettingsAdapter;
import com.chinamobile.mcloud.sdk.family.presenter.FamilySettingPresenter;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.view.IFamilySettingView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/family/cloudSdk/CloudSdkFamilySettingsActivity")
public class CloudSdkFamilySettingsActivity extends CloudSdkBaseActivity1 implements IFamilySettingView {
    private final String LOG_TAG = getClass().getSimpleName();

    RecyclerView recyclerView;
    CloudSdkFamilyMemberSettingsAdapter adapter;

    private TextView tvTitle;
    private TextView tvFamilyName;
    private TextView tvNickname;
    private TextView tvExit;
    private Switch swi;
    private CloudSdkCommonMultiStatusLayout mStatusLayout;

    /**
     * Read from the "cloudID" extra in initData and passed to every presenter call and every
     * member screen this activity opens.
     */
    String mCloudId;
    /**
     * True only when the cloud's admin account equals the signed-in account; it picks delete over
     * quit and enables renaming the cloud.
     */
    private boolean isAdmin;
    private FamilyCloud mFamilyCloud;

    /**
     * Message codes that the presenter callbacks post to mHandler; handleMessage switches on the
     * same values, so a code changed here must stay distinct from the others.
     */
    final int MEMBER_LIST_SUCCESS = 3;
    final int MEMBER_LIST_FAILED = 4;
    final int INVITATION_SUCCESS = 6;
    final int INVITATION_FAILED = 7;
    final int QUIT_FAMILY_SUCCESS = 9;
    final int QUIT_FAMILY_FAILED = 16;
    final int DELETE_FAMILY_SUCCESS = 17;
    final int DELETE_FAMILY_FAILED = 18;
    final int HIDE_ON_TV_SUCCESS = 19;
    final int HIDE_ON_TV_FAILED = 20;
    final int MODIFY_NICK_NAME = 21;
    final int MODIFY_CLOUD_NAME = 22;

    /**
     * These strings are both the exit button's label and the keys that setResult(String) matches
     * to pick an action code.
     */
    final String ACTION_QUIT = "退出家庭";
    final String ACTION_DELETE = "删除家庭";
    final String ACTION_REFRESH_FAMILY = "家庭可能被修改";

    /**
     * Relation value of the synthetic "delete member" tile that setMemberData puts at the front of
     * the grid for the admin.
     */
    public static final int ACTION_DELETE_MEMBER = -3;

    /**
     * Caps the grid, counting the delete tile, so an admin sees at most nine real members.
     */
    final int SHOW_MEMBER_LIMIT = 10;
    /**
     * Paging state: mPageNum is the next page to fetch, and mMemberList gathers every page of the
     * current load.
     */
    private int mPageNum = 1;
    private List<CloudMember> mMemberList = new ArrayList<>();
    /**
     * Stays null until a non-empty page arrives, and the invite tile does nothing while it is
     * null.
     */
    private String mMemberTotalCount;
    /**
     * Set when a load starts and cleared only on the final empty page or on failure, so onResume
     * and the refresh button cannot start overlapping loads.
     */
    private volatile boolean mIsLoadingMembers;

    private FamilySettingPresenter mPresenter;

    @Override
    public int getLayoutId() {
        // The presenter is created here along with the layout id, and every presenter call in this
        // class relies on it being set.
        mPresenter = new FamilySettingPresenter(this, this);
        return R.layout.cloud_sdk_family_settings_activity;
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MEMBER_LIST_FAILED:
                hideProgress();
                break;
            case MEMBER_LIST_SUCCESS:
                hideProgress();
                // Clears any error or refresh state the status layout was showing before the grid
                // is rebuilt.
                mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.NONE);
                setMemberData();
                break;
            case INVITATION_SUCCESS:
                if (msg.obj instanceof WechatInvitationRsp) {
                    doInvitation((WechatInvitationRsp) msg.obj);
                }
                break;
            case INVITATION_FAILED:
                showToast("查询邀请链接失败");
                break;
            case QUIT_FAMILY_SUCCESS:
                if (msg.obj instanceof QuitFamilyCloudRsp) {
                    doExitFamily((QuitFamilyCloudRsp) msg.obj);
                }
                break;
            case DELETE_FAMILY_SUCCESS:
                if (msg.obj instanceof DeleteFamilyCloudRsp) {
                    doDeleteFamily((DeleteFamilyCloudRsp) msg.obj);
                }
                break;
            case HIDE_ON_TV_SUCCESS:
                if (msg.obj instanceof HideFamilyCloudOnTVRsp) {
                    hideShowFamilyOnTv((HideFamilyCloudOnTVRsp) msg.obj);
                }
                break;
            case HIDE_ON_TV_FAILED:
                // The switch has already flipped when it was tapped, so a failed request flips it
                // back to the state the server still holds.
                swi.setChecked(!swi.isChecked());
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        // This reads the tvFamilyName, tvTitle and tvExit views, so initView must already have
        // bound them.
        mCloudId = intent.getStringExtra("cloudID");
        Serializable serializable = intent.getSerializableExtra("Serializable");
        if (serializable instanceof FamilyCloud) {
            mFamilyCloud = (FamilyCloud) serializable;
        }
        // Without a FamilyCloud extra the screen has no name or admin account to show, so it
        // closes at once.
        if (mFamilyCloud == null) {
            finish();
            return;
        }

        isAdmin = mFamilyCloud.commonAccountInfo != null
                && mFamilyCloud.commonAccountInfo.account != null
                && mFamilyCloud.commonAccountInfo.account.equals(CloudSdkAccountManager.getUserInfo().getAccount());
        String cloudName = mFamilyCloud.cloudName == null ? "" : mFamilyCloud.cloudName;
        // Only the admin gets the arrow, matching onClickNoDouble, where tapping the family name
        // does nothing for other users.
        if (isAdmin) {
            Drawable arrow = ContextCompat.getDrawable(getContext(), R.mipmap.file_ic_arrow_right);
            if (arrow != null) {
                arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());//设置边界
                tvFamilyName.setCompoundDrawables(null, null, arrow, null);
            }
        } else {
            tvFamilyName.setCompoundDrawables(null, null, null, null);
        }
        tvTitle.setText(cloudName);
        tvFamilyName.setText(cloudName);
        tvExit.setText(isAdmin ? ACTION_DELETE : ACTION_QUIT);
    }

    @Override
    public void initView() {
        super.initView();

        recyclerView = findViewById(R.id.recyclerView);
        tvTitle = findViewById(R.id.tvTitle);
        tvFamilyName = findViewById(R.id.tvFamilyName);
        tvNickname = findViewById(R.id.tvNickname);
        tvExit = findViewById(R.id.tvExit);
        swi = findViewById(R.id.swi);
        mStatusLayout = findViewById(R.id.statusLayout);
        // The retry button runs the same reload as onResume and is subject to its in-progress
        // guard.
        mStatusLayout.setRefreshBtnClickListener(v -> requestData());

        setOnNoDoubleClickListener(new int[]{R.id.tvFamilyName, R.id.ivBack, R.id.tvAll, R.id.tvExit, R.id.tvNickname});
        SystemUtil.resizeTitleBar(findViewById(R.id.rlTop));
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);

        // Five tiles per row, with 10dp added below each tile as row spacing.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        RecyclerView.ItemDecoration dividerItemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.bottom = SystemUtil.dip2px(parent.getContext(), 10.0F);
            }
        };
        recyclerView.addItemDecoration(dividerItemDecoration);
        adapter = new CloudSdkFamilyMemberSettingsAdapter(this);
        // The invite tile is ignored until a load has set the total member count, because
        // doInvitationMember compares against it.
        adapter.setOnFamilyMemberItemClickListener(() -> {
            if (mMemberTotalCount != null) {
                doInvitationMember();
            }
        });

        // The delete screen receives only the cloud id and loads its own member list.
        adapter.setOnDeleteMemberClickListener((position, item) -> {
            // 跳转删除成员
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("cloudId", mCloudId);
            ActivityUtil.startActivity("/family/cloudSdk/CloudSdkFamilyMemberDeleteActivity", data);

        });
        recyclerView.setAdapter(adapter);
        swi.setOnClickListener(v -> {

            // Switch toggles its checked state before calling this listener, so when offline or
            // without a cloud id the tap is undone here and no request is sent.
            if (!SystemUtil.isCanRequest(getContext()) || TextUtils.isEmpty(mCloudId)) {
                swi.setChecked(!swi.isChecked());
                return;
            }
            // Sends 1 to hide the cloud on TV when the switch is now on, and 0 to show it.
            mPresenter.hideFamilyOnTv(mCloudId, swi.isChecked() ? 1 : 0);
        });
        initTranslucenceProgress();
    }

    private void doInvitationMember() {
        int limit = FamilyCommonUtil.getMemberLimit();
        if (!TextUtils.isEmpty(mMemberTotalCount)) {
            // Invites only while members are below the limit: with a limit of 10, a total of 9
            // requests a WeChat invite, while a total of 10 shows the "family is full" dialog.
            if (limit > Integer.parseInt(mMemberTotalCount)) {
                mPresenter.queryWeChatInvitation(mCloudId);
            } else {
                new CloudSdkBaseDialog.Builder(getContext()).setTitle("邀请失败").setMessage("当前家庭成员已满，暂时无法邀请")
                        .showLeft(false).setRight("好的，我知道了").setWidthScale(0.7f)
                        .create().show();
            }
        }
    }

    private void setMemberData() {
        List<CloudMember> members = new ArrayList<>();
        // The admin check here uses the family cloud held by FamilyCommonUtil, not mFamilyCloud
        // from the intent.
        FamilyCloud familyCloud = FamilyCommonUtil.getFamilyCloud();
        String familyCloudAdminAccount = familyCloud != null && familyCloud.commonAccountInfo != null ? familyCloud.commonAccountInfo.account
                : "";
        String account = CloudSdkAccountManager.getUserInfo().getAccount();
        if (familyCloudAdminAccount.equals(account)) {
            // The delete tile is added only when there is someone besides the admin to remove.
            if (mMemberList.size() > 1) {
                CloudMember cloudMember = new CloudMember();
                cloudMember.relation = ACTION_DELETE_MEMBER;
                cloudMember.cloudNickName = "删除成员";
                cloudMember.nickname = "删除成员";
                members.add(cloudMember);
            }
        }
        //我在这个家庭里的昵称
        for (CloudMember cloudMember2 : mMemberList) {
            if (cloudMember2.commonAccountInfo == null) {
                continue;
            }
            String memberId = cloudMember2.commonAccountInfo.account;
            if (String.valueOf(account).equals(memberId)) {
                String cloudNickName = cloudMember2.cloudNickName == null ? "" : cloudMember2.cloudNickName;
                tvNickname.setText(cloudNickName);
                break;
            }
        }
        // Moves the first member whose relation is 0 to the front, swapping it with the member
        // there; the list order is otherwise unchanged.
        for (int i = 0; i < mMemberList.size(); i++) {
            if (mMemberList.get(i).relation == 0) {
                Collections.swap(mMemberList, i, 0);
                break;
            }
        }

        // The delete tile already counts toward the cap: an admin with 12 members gets the tile
        // plus 9 members, and a non-admin with 12 gets 10 members.
        for (CloudMember member : mMemberList) {
            if (members.size() >= SHOW_MEMBER_LIMIT) {
                break;
            }
            members.add(member);
        }

        //是否在电视隐藏我的家庭云的开关
        for (CloudMember cloudMember : mMemberList) {
            if (cloudMember.commonAccountInfo == null) {
                continue;
            }
            String memberId = cloudMember.commonAccountInfo.account;
            if (!TextUtils.isEmpty(account) && account.equals(memberId)) {
                // The server stores the flag as the string "1"; any other value, or null, leaves
                // the switch off.
                swi.setChecked("1".equals(cloudMember.hiddenOnTV));
                break;
            }
        }
        adapter.setData(members);
        adapter.notifyDataSetChanged();
    }

    private void doInvitation(WechatInvitationRsp data) {
        Map<String, Object> params = new HashMap<>();
        params.put("INTENT_CLOUD_TYPE", 2);
        params.put("title", mFamilyCloud != null ? mFamilyCloud.cloudName : "家庭相册");
        // The invite screen builds its QR code from the invitation URL with the invitation code
        // appended as a query parameter.
        params.put("qrCodeUrl", data.invitationURL + "?invitationCode=" + data.invitationCode);
        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkShareGroupInviteActivity", params);
    }

    private void doExitFamily(QuitFamilyCloudRsp rsp) {
        Logger.i(LOG_TAG, "退出" + rsp.result.getResultDesc());
        showToast("退出成功");
        // Reports the quit to the caller and closes this screen, since the user is no longer a
        // member.
        setResult(ACTION_QUIT);
    }

    private void doDeleteFamily(DeleteFamilyCloudRsp rsp) {
        Logger.i(LOG_TAG, "删除" + rsp.result.getResultDesc());
        showToast("删除成功");
        setResult(ACTION_DELETE);
    }

    private void hideShowFamilyOnTv(HideFamilyCloudOnTVRsp rsp) {
        Logger.i(LOG_TAG, "TV开关切换" + rsp.result.getResultDesc());
    }

    /**
     * Puts the whole map under "data", then copies each Serializable value under the string form
     * of its key, so callers can read either form.
     */
    public static Intent getIntent(Context context, Map data) {
        Intent intent = new Intent(context, CloudSdkFamilySettingsActivity.class);
        intent.putExtra("data", (Serializable) data);
        for (Object key : data.keySet()) {
            Object value = data.get(key);
            if (value instanceof Serializable) {
                intent.putExtra(String.valueOf(key), (Serializable) value);
            }
        }
        return intent;
    }

    @Override
    public void onClickNoDouble(View v) {
        super.onClickNoDouble(v);
        int id = v.getId();
        if (id == R.id.ivBack) {
            // The back arrow behaves like the system back button, telling the caller its family
            // list may need refreshing.
            setResult(ACTION_REFRESH_FAMILY);
        } else if (id == R.id.tvAll) {
            Map<String, Object> data = new HashMap<>();
            data.put("cloudId", mCloudId);
            ActivityUtil.startActivity("/family/cloudSdk/CloudSdkFamilyMembersActivity", data);
        } else if (id == R.id.tvNickname) {
            Map<String, Object> data = new HashMap<>();
            data.put("cloudId", mCloudId);
            data.put("cloudNickName", tvNickname.getText().toString());
            data.put("type", 3);
            // type 3 opens the shared create/edit screen to edit the nickname, seeded with the
            // current text; type 2 below edits the cloud name.
            ActivityUtil.startActivityForResult(getActivity(), "/family/cloudSdk/CloudSdkFamilyCreateActivity", data, MODIFY_NICK_NAME);
        } else if (id == R.id.tvExit) {
            if (isAdmin) {
                showDeleteFamilyDialog();
            } else {
                showQuitFamilyDialog();
            }
        } else if (id == R.id.tvFamilyName) {
            if (!isAdmin) {
                return;
            }
            Map<String, Object> data = new HashMap<>();
            data.put("cloudId", mCloudId);
            data.put("cloudName", mFamilyCloud.cloudName);
            data.put("type", 2);
            ActivityUtil.startActivityForResult(getActivity(), "/family/cloudSdk/CloudSdkFamilyCreateActivity", data, MODIFY_CLOUD_NAME);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so members added or removed on the screens opened from here
        // show up on return.
        requestData();
    }

    private void requestData() {
        if (mIsLoadingMembers) {
            return;
        }
        if (!NetworkUtil.isActiveNetworkConnected(this)) {
            showToast(" 网络异常，请检查网络后重试");
            mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH);
            return;
        }
        // A reload always starts from page 1 with an empty list, so pages from an earlier load are
        // never mixed in.
        mPageNum = 1;
        mMemberList.clear();
        showProgress();
        mIsLoadingMembers = true;
        requestMembers(mPageNum);
    }

    private void requestMembers(int currentPage) {
        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageNum(currentPage);
        // Fetches pages of 99 until the server returns an empty page.
        pageInfo.setPageSize(99);
        mPresenter.queryMembers(mCloudId, pageInfo);
    }

    @Override
    public void queryMembersSuccess(QueryCloudMemberRsp data) {
        // An empty or missing page ends the load, and the success message then draws whatever has
        // been gathered, which may be nothing.
        if (data.cloudMemberList == null || data.cloudMemberList.isEmpty()) {
            mIsLoadingMembers = false;
            mHandler.obtainMessage(MEMBER_LIST_SUCCESS).sendToTarget();
            return;
        }
        mMemberTotalCount = data.totalCount;
        mMemberList.addAll(data.cloudMemberList);
        // Each non-empty page triggers the next request, so loading continues through these
        // callbacks rather than a loop.
        mPageNum++;
        requestMembers(mPageNum);
    }

    @Override
    public void queryMembersFailed() {
        // A failure drops any pages already gathered, so the next reload starts clean.
        mPageNum = 1;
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
    public void quitFamilySuccess(QuitFamilyCloudRsp rsp) {
        mHandler.obtainMessage(QUIT_FAMILY_SUCCESS, rsp).sendToTarget();
    }

    @Override
    public void quitFamilyFailed() {
        mHandler.obtainMessage(QUIT_FAMILY_FAILED).sendToTarget();
    }

    @Override
    public void deleteFamilySuccess(DeleteFamilyCloudRsp rsp) {
        mHandler.obtainMessage(DELETE_FAMILY_SUCCESS, rsp).sendToTarget();
    }

    @Override
    public void deleteFamilyFailed() {
        mHandler.obtainMessage(DELETE_FAMILY_FAILED).sendToTarget();
    }

    @Override
    public void hideFamilyOnTvSuccess(HideFamilyCloudOnTVRsp rsp) {
        mHandler.obtainMessage(HIDE_ON_TV_SUCCESS, rsp).sendToTarget();
    }

    @Override
    public void hideFamilyOnTvFailed() {
        mHandler.obtainMessage(HIDE_ON_TV_FAILED).sendToTarget();
    }

    private void showQuitFamilyDialog() {
        new CloudSdkBaseDialog.Builder(getContext()).setTitle("退出家庭").setMessage("退出后，将无法查看家庭内所有内容")
                .setRight("确定退出").setWidthScale(0.7f).setOnRightClickListener(view -> {
            mPresenter.quitFamily(mCloudId);
        }).create().show();
    }

    private void showDeleteFamilyDialog() {
        new CloudSdkBaseDialog.Builder(getContext()).setTitle("删除家庭").setMessage("删除后，将踢出家庭内所有成员，清除家庭内所有的内容，且无法恢复")
                .setRight("确定删除").setWidthScale(0.7f).setOnRightClickListener(view -> {
            mPresenter.deleteFamily(mCloudId);
        }).create().show();
    }

    /**
     * Maps the action to a result code: 1 for quit and 2 for delete, both with the cloud id, and 5
     * for "refresh the family list" without it.
     */
    public void setResult(String action) {
        Intent intent = new Intent();
        String describe = "action描述：";
        if (ACTION_QUIT.equals(action)) {
            intent.putExtra("action", 1);
            describe += "退出家庭成功";
            intent.putExtra("action_describe", describe);
            intent.putExtra("cloudId", mCloudId);
        } else if (ACTION_DELETE.equals(action)) {
            intent.putExtra("action", 2);
            describe += "删除家庭成功";
            intent.putExtra("action_describe", describe);
            intent.putExtra("cloudId", mCloudId);
        } else if (ACTION_REFRESH_FAMILY.equals(action)) {
            intent.putExtra("action", 5);
            describe += "家庭可能被修改，需要刷新家庭列表";
            intent.putExtra("action_describe", describe);
        } else {
            // Any other string leaves the result untouched and keeps the activity open.
            return;
        }
        // Every known action finishes the activity after setting its result.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never just closes the screen: it always reports action 5
        // and setResult finishes.
        setResult(ACTION_REFRESH_FAMILY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that were cancelled or carry no data are ignored, and the views keep their
        // current text.
        if (resultCode == RESULT_OK && data != null) {
            String newName;
            switch (requestCode) {
                case MODIFY_CLOUD_NAME:
                    newName = data.getStringExtra("cloudName");
                    if (TextUtils.isEmpty(newName)) {
                        return;
                    }
                    // Updating mFamilyCloud means a later rename starts from the new name rather
                    // than the one passed in the intent.
                    mFamilyCloud.cloudName = newName;
                    tvTitle.setText(newName);
                    tvFamilyName.setText(newName);
                    break;
                case MODIFY_NICK_NAME:
                    newName = data.getStringExtra("Nickname");
                    if (TextUtils.isEmpty(newName)) {
                        return;
                    }
                    tvNickname.setText(newName);
                    break;
            }
        }
    }
}
