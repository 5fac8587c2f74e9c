/*
 * Composite view that shows a group's members in a five-column grid under a title that reads the
 * member count against the group maximum. It inflates its own layout and wires an internal grid
 * adapter. It forwards two user actions to the host: a debounced tap on the arrow row becomes
 * onShowGroupMemberSupervisor, and the adapter's invite tile becomes onInviteMore. The last
 * maximum passed to updateMemberMaxAmount is kept, so a later setData(list) can redraw the title
 * with the new member count.
 */
package com.chinamobile.mcloud.sdk.sharegroup.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.data.McsGroupMember;
import com.chinamobile.mcloud.sdk.base.util.DoubleClickUtil;
import com.chinamobile.mcloud.sdk.sharegroup.R;

import java.util.List;

public class CloudSdkGroupMemberGridView extends LinearLayout implements View.OnClickListener,
        CloudSdkGroupMemberGridViewAdapter.OnGroupMemberGridViewItemClickListener {
    /**
     * Kept from initView so the title can later be formatted from string resources.
     */
    private Context context;
    private static final int SPAN_COUNT = 5;
    private TextView tvTitle;
    /**
     * Stays empty until updateMemberMaxAmount runs, and while it is empty setData(list) leaves the
     * title untouched.
     */
    private String mGroupMemberMaxAmount = "";
    /**
     * Window passed to DoubleClickUtil.isFastClick when the arrow row is tapped.
     */
    private static final long TIME = 300;
    private CloudSdkGroupMemberGridViewAdapter groupMemberGridViewAdapter;
    private OnGroupMemberGridViewClickListener onGroupMemberGridViewClickListener;

    public CloudSdkGroupMemberGridView(Context context) {
        super(context);
        initView(context);
    }

    public CloudSdkGroupMemberGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CloudSdkGroupMemberGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Each constructor calls this, so the title, adapter and click wiring exist before any setter
     * runs. The inflated layout must contain the title, arrow row and RecyclerView ids, or the
     * lookups below fail.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_share_group_member_grid_view, this);
        tvTitle = findViewById(R.id.tv_group_share_setting_group_member_grid_view_title);
        findViewById(R.id.ll_group_share_setting_group_member_grid_view_arrow).setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.rv_group_share_setting_group_member_grid_view_content);
        recyclerView.setLayoutManager(new GridLayoutManager(context, SPAN_COUNT));

        groupMemberGridViewAdapter = new CloudSdkGroupMemberGridViewAdapter(context);
        groupMemberGridViewAdapter.setOnGroupMemberGridViewItemClickListener(this);
        recyclerView.setAdapter(groupMemberGridViewAdapter);
    }

    /**
     * Returns the adapter's count, which includes the invite tile and is capped at five, so it is
     * at least 1 even when there are no members.
     */
    public int getItemCount() {
        if (groupMemberGridViewAdapter == null) {
            return 0;
        }

        return groupMemberGridViewAdapter.getItemCount();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_group_share_setting_group_member_grid_view_arrow) {
            // Taps that the utility reports as fast are dropped, and nothing happens until a
            // listener has been set.
            if (!DoubleClickUtil.isFastClick(TIME) && onGroupMemberGridViewClickListener != null) {
                onGroupMemberGridViewClickListener.onShowGroupMemberSupervisor();
            }
        }
    }

    @Override
    public void onInviteMoreItemClick() {
        if (onGroupMemberGridViewClickListener != null) {
            onGroupMemberGridViewClickListener.onInviteMore();
        }
    }

    /**
     * Replaces the adapter data and redraws the whole grid. The title is rewritten only if a
     * maximum was stored earlier; for example, after updateMemberMaxAmount("200"), a list of 12
     * gives a title formatted with "12" and "200".
     */
    public void setData(List<McsGroupMember> mcsGroupMembers) {
        groupMemberGridViewAdapter.setData(mcsGroupMembers);
        groupMemberGridViewAdapter.notifyDataSetChanged();
        if (!TextUtils.isEmpty(mGroupMemberMaxAmount)) {
            updateMemberMaxAmount(mGroupMemberMaxAmount);
        }
    }

    /**
     * Sets the title, the adapter maximum and the data in one step. data must be non-null, and
     * maxAmount must parse as an int or Integer.parseInt throws. Unlike updateMemberMaxAmount, it
     * does not store maxAmount for later setData(list) calls.
     */
    public void setData(List<McsGroupMember> data, String maxAmount, boolean isMember) {
        tvTitle.setText(String.format(context.getResources().getString(R.string.group_share_setting_member_grid_view_title),
                String.valueOf(data.size()), maxAmount));

        groupMemberGridViewAdapter.setMaxMemberCountForGroup(Integer.parseInt(maxAmount));
        groupMemberGridViewAdapter.setData(data);
        groupMemberGridViewAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a placeholder title with a count of "0", using a different string resource; maxAmount
     * is neither parsed nor stored.
     */
    public void setGroupMemberMaxAmountDefault(String maxAmount) {
        tvTitle.setText(String.format(context.getResources().getString(R.string.group_share_setting_member_supervisor_count),
                "0", maxAmount)
        );
    }

    public void setOnGroupMemberGridViewClickListener(OnGroupMemberGridViewClickListener onGroupMemberGridViewClickListener) {
        this.onGroupMemberGridViewClickListener = onGroupMemberGridViewClickListener;
    }

    /**
     * Stores the maximum, counts the adapter's current members (0 when its data is null) and
     * rewrites the title. maxAmount must be a decimal integer string, or parseInt throws after the
     * title has already changed.
     */
    public void updateMemberMaxAmount(String maxAmount) {
        this.mGroupMemberMaxAmount = maxAmount;
        int groupMemberSize = 0;
        if (groupMemberGridViewAdapter.getData() != null) {
            groupMemberSize = groupMemberGridViewAdapter.getData().size();
        }

        tvTitle.setText(String.format(context.getResources().getString(R.string.group_share_setting_member_grid_view_title),
                String.valueOf(groupMemberSize), maxAmount));

        groupMemberGridViewAdapter.setMaxMemberCountForGroup(Integer.parseInt(maxAmount));
    }



    /**
     * Implemented by the host screen to react to the arrow row and the invite tile.
     */
    public interface OnGroupMemberGridViewClickListener {
        void onShowGroupMemberSupervisor();
        void onInviteMore();
    }
}
