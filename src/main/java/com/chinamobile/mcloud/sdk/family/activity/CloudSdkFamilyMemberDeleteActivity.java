/*
 * Lets the user pick members of one family cloud and remove them. It asks the presenter for the
 * first page of up to 99 members, drops the first member whose relation is 0, and shows the rest
 * in the adapter. Taps toggle each member's isSelected and keep mSelectCount in step; the delete
 * button is shown only while that count is above zero. After the confirmation dialog, the accounts
 * of the selected members are sent for deletion. Presenter results come back through mHandler, and
 * success either closes the screen or reloads the list.
 */
package com.chinamobile.mcloud.sdk.family.activity;

import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudMember;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.deletecloudmember.DeleteCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.activity.CloudSdkBaseActivity1;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.adapter.CloudSdkFamilyMemberDeleteAdapter;
import com.chinamobile.mcloud.sdk.family.presenter.DeleteMemberPresenter;
import com.chinamobile.mcloud.sdk.family.view.IDeleteMemberView;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/family/cloudSdk/CloudSdkFamilyMemberDeleteActivity")
public class CloudSdkFamilyMemberDeleteActivity extends CloudSdkBaseActivity1 implements IDeleteMemberView {
    private DeleteMemberPresenter mPresenter;
    CloudSdkFamilyMemberDeleteAdapter adapter;
    /**
     * Message codes posted to mHandler by the presenter callbacks.
     */
    final int QUERY_MEMBER_SUCCESS = 1;
    final int QUERY_MEMBER_FAILED = 2;
    final int DELETE_MEMBER_SUCCESS = 6;
    final int DELETE_MEMBER_FAILED = 7;
    private View tvRight;
    /**
     * Mirrors how many listed members have isSelected set; setMemberData resets it whenever the
     * list is reloaded.
     */
    private int mSelectCount = 0;
    private String mCloudId;
    /**
     * Recorded before the request so the success handler knows whether any listed member is left.
     */
    private boolean mDeleteAll = false;

    @Override
    public int getLayoutId() {
        // The presenter is created here; initData then uses it for the first query.
        mPresenter = new DeleteMemberPresenter(this, this);
        return R.layout.cloudsdk_family_member_delete_activity;
    }

    @Override
    public void initData() {
        super.initData();
        mCloudId = getIntent().getStringExtra("cloudId");
        queryMembers();
    }

    private void queryMembers() {
        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageNum(1);
        // Only one page of 99 is requested; members beyond it are never listed.
        pageInfo.setPageSize(99);
        mPresenter.queryMembers(mCloudId, pageInfo);
    }

    @Override
    public void initView() {
        super.initView();
        setOnNoDoubleClickListener(new int[]{
                R.id.ivBack,
                R.id.tvRight
        });
        SystemUtil.resizeTitleBar(findViewById(R.id.rlTop));
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);
        tvRight = findViewById(R.id.tvRight);
        tvRight.setVisibility(View.GONE);
        initRecyclerView();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CloudSdkFamilyMemberDeleteAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((view, position) -> {
            // The old state is read first so the count moves in the right direction; for example,
            // tapping an unselected item with a count of 0 gives +1, making the count 1, showing
            // the button, and then setting isSelected to true.
            boolean isSelected = ((CloudMember) adapter.getItem(position)).isSelected;
            mSelectCount += isSelected ? -1 : 1;
            tvRight.setVisibility(mSelectCount > 0 ? View.VISIBLE : View.GONE);
            ((CloudMember) adapter.getItem(position)).isSelected = !isSelected;
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onClickNoDouble(View v) {
        super.onClickNoDouble(v);
        int id = v.getId();
        if (id == R.id.ivBack) {
            finish();
        } else if (id == R.id.tvRight) {
            showDeleteDialog();
        }
    }

    private void showDeleteDialog() {
        // The count goes into the message; canBack(false) and setTouchOutside(false) leave the two
        // buttons as the only way to close the dialog.
        new CloudSdkBaseDialog.Builder(getContext())
                .setTitle("删除成员")
                .setMessage("确定要删除" + mSelectCount + "个群成员吗？")
                .setLeft("取消")
                .setRight("确定")
                .setWidthScale(0.7f)
                .canBack(false)
                .setTouchOutside(false)
                .setOnRightClickListener(v -> doDeleteMember())
                .create().show();
    }

    private void doDeleteMember() {
        List<CloudMember> members = adapter.getData();
        List<CommonAccountInfo> deleteList = new ArrayList<>();
        for (CloudMember member : members) {
            // Selected members without account info are skipped, so the list can be shorter than
            // mSelectCount; if it ends up empty, no request is sent.
            if (member.isSelected && member.commonAccountInfo != null) {
                deleteList.add(member.commonAccountInfo);
            }
        }
        if (!deleteList.isEmpty()) {
            // Compares against the shown list, which already lacks the removed relation-0 member;
            // for example, 3 shown and 3 selected gives true.
            mDeleteAll = deleteList.size() == members.size();
            mPresenter.deleteMember(mCloudId, deleteList);
        }
    }

    @Override
    public void queryMembersFailed() {
        mHandler.obtainMessage(QUERY_MEMBER_FAILED).sendToTarget();
    }

    @Override
    public void queryMembersSuccess(QueryCloudMemberRsp resp) {
        mHandler.obtainMessage(QUERY_MEMBER_SUCCESS, resp).sendToTarget();

    }

    @Override
    public void deleteFailed() {
        mHandler.obtainMessage(DELETE_MEMBER_FAILED).sendToTarget();
    }

    @Override
    public void deleteSuccess(DeleteCloudMemberRsp resp) {
        mHandler.obtainMessage(DELETE_MEMBER_SUCCESS, resp).sendToTarget();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case QUERY_MEMBER_SUCCESS:
                if (msg.obj instanceof QueryCloudMemberRsp) {
                    setMemberData((QueryCloudMemberRsp) msg.obj);
                }
                break;
            case DELETE_MEMBER_SUCCESS: {
                showToast("删除成功，TA们分享的内容不会被删除");
                // If every listed member was removed, the screen clears and closes; otherwise it
                // queries again, which also resets the selection.
                if (mDeleteAll) {
                    adapter.setData(null);
                    adapter.notifyDataSetChanged();
                    finish();
                } else {
                    queryMembers();
                }
                break;
            }
            case QUERY_MEMBER_FAILED:
                showToast("查询成员失败");
                break;
            case DELETE_MEMBER_FAILED:
                showToast("删除失败");
                break;
        }
    }

    private void setMemberData(QueryCloudMemberRsp resp) {
        // Copies the response list so removing an entry does not change the response; only the
        // first relation-0 member is dropped, and a null list gives the adapter null.
        List<CloudMember> data = null;
        if (resp.cloudMemberList != null) {
            data = new ArrayList<>(resp.cloudMemberList);
            // 列表中去掉关系为 0 的第一个成员
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).relation == 0) {
                    data.remove(i);
                    break;
                }
            }
        }
        adapter.setData(data);
        adapter.notifyDataSetChanged();
        // The reloaded items are all unselected, so the count and button go back to zero and
        // hidden.
        mSelectCount = 0;
        tvRight.setVisibility(View.GONE);
    }


}
