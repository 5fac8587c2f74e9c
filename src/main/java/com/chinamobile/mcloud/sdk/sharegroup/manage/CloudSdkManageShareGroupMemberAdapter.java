/*
 * Binds share-group members into list rows and runs a multi-select mode over them for a group
 * leader. Each row shows avatar, name, leader crown and a joined-on or leader description, with
 * phone-number-like names masked. Clicks, long clicks and the row's operation icon all feed
 * onItemClick/onItemLongClick, which move mShowState between normal, selecting and select-none.
 * They also keep mSelectIndex and mSelectCount in step, update the title bar count and report each
 * change to the StateChangeListener. The done, delete, cancel and getter methods then read the
 * selection by adapter position.
 */
package com.chinamobile.mcloud.sdk.sharegroup.manage;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.McsGroupMember;
import com.chinamobile.mcloud.sdk.common.file.multiple.CloudSdkCommMultipleChoiceFileListAdapter;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkGlideUtils;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkStringUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTextTitleBar;
import com.chinamobile.mcloud.sdk.sharegroup.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class CloudSdkManageShareGroupMemberAdapter extends RecyclerBaseAdapter<McsGroupMember, CloudSdkManageShareGroupMemberAdapter.MyViewHolder> {
    private Context context;
    private CloudSdkTextTitleBar mTextTitleBar;
    private boolean mIsGroupLeader;

    /**
     * isGroupLeader is fixed for the adapter's life; when false, isIgnore marks every row
     * unselectable, so selection mode can never be entered from a row.
     */
    public CloudSdkManageShareGroupMemberAdapter(Context context, CloudSdkTextTitleBar textTitleBar, boolean isGroupLeader) {
        this.context = context;
        this.mTextTitleBar = textTitleBar;
        this.mIsGroupLeader = isGroupLeader;
    }

    /**
     * Reformats a timestamp written in the srcTribute pattern into a year-month-day text via
     * DateUtil; only the formatted string is returned.
     */
    private String getDate(String dateTime, String srcTribute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtil.getDateFromString(dateTime, srcTribute));
        String date = DateUtil.format(dateTime, srcTribute, "yyyy年MM月dd日");
        return date;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_cloud_manage_share_group_member, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        McsGroupMember item = getItem(position);

        // The avatar load is skipped when the member has no portrait record.
        if (item.headPortrait != null) {
            CloudSdkGlideUtils.loadCropImages(context, item.headPortrait.portraitUrl, holder.ivMemberAvatar, R.mipmap.icon_share_group_mycentre_user);
        }
        holder.tvMemberDescription.setText(item.lastUpdateTime);
        if(item.isAdmin == Constant.TRUE){
            holder.ivMemberCrown.setVisibility(View.VISIBLE);
        }else{
            holder.ivMemberCrown.setVisibility(View.GONE);
        }

        // 是手机号才模糊(显示*)，否则显示昵称
        holder.tvMemberName.setText(CloudSdkStringUtil.isPhoneNumber(item.nickName) ? CloudSdkStringUtil
                .fuzzySensitiveText(item.nickName, "*") : item.nickName);

        // Leader rows get the fixed leader text; other rows fill the description template with the
        // join date from createTime (read as yyyyMMddHHmmss) and the inviter's name, masked the
        // same way as the member name.
        String inviteUserName = item.inviteUserNickName;
        Boolean isLeader = item.isAdmin == Constant.TRUE;
        String desc = isLeader ?
                context.getResources().getString(R.string.share_group_manage_member_leader)
                : String.format(context.getResources().getString(R.string.share_group_manage_member_description),
                getDate(item.createTime, "yyyyMMddHHmmss"),
                CloudSdkStringUtil.isPhoneNumber(inviteUserName) ? CloudSdkStringUtil.fuzzySensitiveText(inviteUserName, "*")
                        : inviteUserName);

        holder.tvMemberDescription.setText(desc);

        holder.flOperation.setVisibility(View.VISIBLE);
        // In any selection state a tap toggles this row's selection; only in normal mode is it
        // passed on to the outer click listener.
        holder.itemView.setOnClickListener(v -> {
            if (mShowState != SELECT_MODE_NORMAL) {
                onItemClick(position);
                return;
            }

            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClick(v, position);
            }
        });

        // Tries to start selection mode with this row first; the value returned to the framework
        // comes only from the outer long-click listener, or false without one.
        holder.itemView.setOnLongClickListener(v -> {
            onItemLongClick(position);
            if (null != mOnItemLongClickListener) {
                return mOnItemLongClickListener.onLongClick(v, position);
            }
            return false;
        });

        // The operation area and the normal icon act as a long click in normal mode (start
        // selecting with this row) and as a toggle otherwise.
        holder.flOperation.setOnClickListener(v -> {
            if (mShowState == SELECT_MODE_NORMAL) {
                onItemLongClick(position);
            } else {
                onItemClick(position);
            }
        });

        holder.ivNormal.setOnClickListener(v -> {
            if (mShowState == SELECT_MODE_NORMAL) {
                onItemLongClick(position);
            } else {
                onItemClick(position);
            }
        });

        // Unselectable rows hide both selection widgets and return before the checked state is
        // applied.
        if (isIgnore(position)) {
            holder.cbSelected.setVisibility(View.GONE);
            holder.ivNormal.setVisibility(View.INVISIBLE);
            return;
        }

        switch (mShowState) {
            case SELECT_MODE_NORMAL:
                holder.cbSelected.setVisibility(View.GONE);
                holder.ivNormal.setVisibility(View.VISIBLE);
                break;
            case SELECT_MODE_SELECTING:
            case SELECT_NOT_ALL:
                holder.cbSelected.setVisibility(View.VISIBLE);
                holder.ivNormal.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Positions never written to the SparseBooleanArray read as false, so they show unchecked.
        holder.cbSelected.setChecked(mSelectIndex.get(position));

        if (item.isAdmin == Constant.TRUE) {
            holder.cbSelected.setVisibility(View.GONE);
            holder.ivNormal.setVisibility(View.GONE);
        }
    }

    /**
     * Writes mSelectCount into the title-bar template; does nothing when no title bar was
     * supplied.
     */
    private void refreshTitleBarCount() {
        if (mTextTitleBar != null) {
            mTextTitleBar.setTitle(String.format(context.getResources().getString(R.string.items_have_been_selected),
                    String.valueOf(mSelectCount)));
        }
    }

    private void showTextTitleBar(boolean isShow) {
        if (null != mTextTitleBar) {
            mTextTitleBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Looks up the row's child views once per inflated row so rebinding does not repeat
     * findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivMemberAvatar;
        public ImageView ivMemberCrown;
        public TextView tvMemberName;
        public TextView tvMemberDescription;
        public FrameLayout flOperation;
        public CheckBox cbSelected;
        public ImageView ivNormal;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            ivMemberAvatar = itemView.findViewById(R.id.iv_group_share_setting_member_supervisor_item_member_avatar);
            ivMemberCrown = itemView.findViewById(R.id.iv_group_share_setting_member_supervisor_item_member_crown);
            tvMemberName = itemView.findViewById(R.id.tv_group_share_setting_member_supervisor_item_member_name);
            tvMemberDescription = itemView.findViewById(R.id.tv_group_share_setting_member_supervisor_item_member_description);
            flOperation = itemView.findViewById(R.id.fl_operation);
            cbSelected = itemView.findViewById(R.id.cb_selected);
            ivNormal = itemView.findViewById(R.id.iv_normal);
        }
    }


    /**
     * One of the three SELECT_ constants; SELECT_MODE_SELECTING and SELECT_NOT_ALL bind rows the
     * same way, and differ only in that a selection made in SELECT_NOT_ALL also fires
     * onSelectMode.
     */
    private int mShowState = SELECT_MODE_NORMAL;
    private CloudSdkCommMultipleChoiceFileListAdapter.StateChangeListener mStateChangeListener;
    /**
     * Kept by hand alongside mSelectIndex rather than counted from it, so every path that changes
     * flags also sets this count.
     */
    private int mSelectCount = 0;
    private SparseBooleanArray mSelectIndex = new SparseBooleanArray();
    private final static int SELECT_MODE_NORMAL = 1;
    private final static int SELECT_MODE_SELECTING = 2;
    private final static int SELECT_NOT_ALL = 3;


    public int getShowState() {
        return mShowState;
    }

    /**
     * Returns flagged positions in ascending order, scanning only 0 to getItemCount() - 1.
     */
    public ArrayList<Integer> getSelectIndex() {
        ArrayList<Integer> temp = new ArrayList<>();
        for (int i = 0; i < this.getItemCount(); i++) {
            if (mSelectIndex.get(i)) {
                temp.add(i);
            }
        }
        return temp;
    }

    public int getSelectCount() {
        return mSelectCount;
    }

    /**
     * Starts selection with nothing selected; isUpdate lets callers that redraw anyway, such as
     * onItemLongClick, skip an extra notifyDataSetChanged.
     */
    public void selectMode(boolean isUpdate) {
        // 重置选中项
        mSelectIndex.clear();
        mSelectCount = 0;
        // 设置为可选状态
        mShowState = SELECT_MODE_SELECTING;
        showTextTitleBar(true);

        if (isUpdate) {
            notifyDataSetChanged();
        }
        if (mStateChangeListener != null) {
            mStateChangeListener.onSelectMode();
        }
    }

    /**
     * Explicitly writes false for every current position and enters SELECT_NOT_ALL, which keeps
     * checkboxes visible with a count of zero.
     */
    public void selectNothing() {
        for (int i = 0; i < getItemCount(); i++) {
            mSelectIndex.put(i, false);
        }

        mSelectCount = 0;
        notifyDataSetChanged();
        mShowState = SELECT_NOT_ALL;
        if (mStateChangeListener != null) {
            mStateChangeListener.onSelectUncheckAllMode();
        }
    }

    /**
     * Returns false when already in normal mode so callers can tell whether selection mode was
     * actually left.
     */
    public boolean cancel(boolean isUpdate) {
        if (mShowState == SELECT_MODE_NORMAL) { //取消多选不支持多余点击
            return false;
        }

        mShowState = SELECT_MODE_NORMAL;

        showTextTitleBar(false);

        if (isUpdate) {
            notifyDataSetChanged();
        }

        mSelectIndex.clear();

        if (mStateChangeListener != null) {
            mStateChangeListener.onCancel();
        }

        return true;
    }

    /**
     * Returns false for a missing item; otherwise a row is unselectable when the viewer is not the
     * leader or the row is the group admin.
     */
    public boolean isIgnore(int position) {
        McsGroupMember getItemFile = getItem(position);
        if (getItemFile == null) {
            return false;
        }

        //是否群组拥有者
        if (!mIsGroupLeader) {
            return true;
        }

        McsGroupMember file = getItem(position);

        //群创建人
        if (file.isAdmin == Constant.TRUE) {
            return true;
        }

        return false;
    }

    // 全选
    public void selectAll() {
        int size = 0;
        for (int i = 0; i < getItemCount(); i++) {
            // 如果不可选
            if (isIgnore(i)) {
                continue;
            }

            size++;
            mSelectIndex.put(i, true);
        }

        mSelectCount = size;
        notifyDataSetChanged();
        if (mStateChangeListener != null) {
            mStateChangeListener.onSelect(-1, mSelectCount);
        }
    }

    /**
     * The listener receives getSelectIndex() before mSelectIndex is cleared; clearing first would
     * always report an empty list.
     */
    public void done(boolean isUpdate) {
        if (mShowState == SELECT_MODE_NORMAL) {
            return;
        }

        mShowState = SELECT_MODE_NORMAL;
        if (isUpdate) {
            notifyDataSetChanged();
        }

        if (mStateChangeListener != null) {
            mStateChangeListener.onDone(getSelectIndex());
        }

        mSelectIndex.clear();
    }

    /**
     * Positions are removed from highest to lowest so earlier removals do not shift later ones:
     * with [1, 3] selected, removing 1 first would move the old row 3 to position 2. The list is
     * put back in ascending order before onDelete.
     */
    public void delete(boolean isUpdate) {
        if (mShowState == SELECT_MODE_NORMAL) {
            return;
        }

        mShowState = SELECT_MODE_NORMAL;

        ArrayList<Integer> idxList = getSelectIndex();
        Collections.reverse(idxList);
        for (Integer idx : idxList) {
            if (getData() != null) {
                removeItem(idx);
            }
        }

        if (mStateChangeListener != null) {
            Collections.reverse(idxList);
            mStateChangeListener.onDelete(idxList);
        }

        if (mStateChangeListener != null) {
            mStateChangeListener.onCancel();
        }

        mSelectIndex.clear();

        if (isUpdate) {
            notifyDataSetChanged();
        }
    }

    /**
     * Toggles the flag and moves the count by one, e.g. count 2 and tapping a selected row gives
     * 1. When the count reaches zero, cancel(true) returns the list to normal mode; otherwise only
     * this row is redrawn.
     */
    public void onItemClick(int position) {
        if (isIgnore(position)) {
            return;
        }

        mSelectIndex.put(position, !mSelectIndex.get(position));
        mSelectCount += mSelectIndex.get(position) ? 1 : -1;
        refreshTitleBarCount();

        if (mSelectIndex.get(position)) {
            if (mStateChangeListener != null) {
                mStateChangeListener.onSelect(position, mSelectCount);
                if (mShowState == SELECT_NOT_ALL) {
                    mStateChangeListener.onSelectMode();
                }
            }
        } else {
            if (mStateChangeListener != null) {
                mStateChangeListener.onUnSelect(position, mSelectCount);
            }
        }

        if (mSelectCount <= 0) {
            cancel(true);
        } else {
            notifyItemChanged(position);
        }
    }

    /**
     * Works only from normal mode on a selectable row: it enters selecting mode, selects just this
     * position with count 1 and redraws all rows, so checkboxes appear everywhere. Returns false
     * when nothing changed.
     */
    public boolean onItemLongClick(int position) {
        if (isIgnore(position)) {
            return false;
        }

        if (mShowState != SELECT_MODE_NORMAL) {
            return false;
        }

        selectMode(false);
        mSelectIndex.put(position, true);
        mSelectCount = 1;
        refreshTitleBarCount();
        notifyDataSetChanged();

        if (mStateChangeListener != null) {
            mStateChangeListener.onSelect(position, mSelectCount);
        }
        return true;
    }


    public void setOnStateChangeListener(CloudSdkCommMultipleChoiceFileListAdapter.StateChangeListener listener) {
        mStateChangeListener = listener;
    }

    /**
     * Returns the members at flagged positions in ascending position order.
     */
    public ArrayList<McsGroupMember> getSelectItem() {
        ArrayList<McsGroupMember> temp = new ArrayList<>();
        for (int i = 0; i < this.getItemCount(); i++) {
            if (mSelectIndex.get(i)) {
                temp.add(this.getItem(i));
            }
        }
        return temp;
    }

    /**
     * Builds new account objects holding only accountName and accountType; selected members
     * without accountInfo are left out, so the result can be shorter than getSelectCount().
     */
    public ArrayList<McsAccountInfo> getSelectAccount() {
        ArrayList<McsAccountInfo> temp = new ArrayList<McsAccountInfo>();
        for (int i = 0; i < this.getItemCount(); i++) {
            if (mSelectIndex.get(i) && this.getItem(i).accountInfo != null) {
                McsAccountInfo account = new McsAccountInfo();
                account.accountName = this.getItem(i).accountInfo.accountName;
                account.accountType = this.getItem(i).accountInfo.accountType;
                temp.add(account);
            }
        }
        return temp;
    }
}
