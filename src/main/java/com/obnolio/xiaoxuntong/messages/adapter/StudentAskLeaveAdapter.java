/*
 * Binds leave requests to rows showing leave type, duration in days, a coloured approval status
 * and the start-to-end leave period. Rows are recycled through a ViewHolder stored in each view's
 * tag. setItems keeps the caller's list, and appendItems adds to whichever list is held. Neither
 * notifies the view, so the caller must call notifyDataSetChanged afterwards.
 */
package com.obnolio.xiaoxuntong.messages.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.ack.askLeave.AckLeaveDataInfo;
import com.obnolio.xiaoxuntong.manager.leave.AskLeaveManager;
import com.obnolio.xiaoxuntong.util.DateUtil2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StudentAskLeaveAdapter extends BaseAdapter {
    /**
     * Starts empty but becomes null if setItems is given null; the count methods treat null as
     * empty.
     */
    private List<AckLeaveDataInfo> items = new ArrayList<>();

    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    public void setItems(List<AckLeaveDataInfo> paramList) {
        items = paramList;
    }

    /**
     * A null list held by the adapter is replaced by a new one, but paramList itself must not be
     * null. The entries go into the list held now, which may be the caller's list from setItems.
     */
    public void appendItems(List<AckLeaveDataInfo> paramList) {
        if (items == null) {
            items=new ArrayList<>();
        }

        items.addAll(paramList);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(Engine.getInstance().getActivity()).inflate(
                    AppResources.LayoutRes.new_ui_messages_ask_leave_adapter_parent_item, viewGroup, false);
            viewHolder.type = (TextView) view.findViewById(AppResources.IdRes2.tv_leave_type);
            viewHolder.duration = (TextView) view.findViewById(AppResources.IdRes2.tv_leave_dur);
            viewHolder.state = (TextView) view.findViewById(AppResources.IdRes2.tv_leave_state);
            viewHolder.time = (TextView) view.findViewById(AppResources.IdRes2.tv_leave_time);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        AckLeaveDataInfo info = items.get(i);

        viewHolder.type.setText("类型：" + AskLeaveManager.getLeaveTypeName(info.leaveType));
        viewHolder.duration.setText("请假时长:" + info.leaveCount + "天");

        // The status text depends on the shared static AckLeaveDataInfo.isToDo flag as well as the
        // leave's own status.
        String leaveText = AskLeaveManager.getApprovalStatusText(info.status, AckLeaveDataInfo.isToDo, true);
        int stateColor;
        String plainText = "状态：" + leaveText;
        SpannableString spannableString = new SpannableString(plainText);
        // The colour is picked by matching the returned text against fixed labels: the agreed text
        // is green, either refusal text is red, and anything else, including pending, is amber.
        if ("已同意".equals(leaveText)) {
            stateColor = 0xff21D973;
        } else if ("已拒绝".equals(leaveText) || "不同意".equals(leaveText)) {
            stateColor = 0xffFF7A7A;
        } else {
            stateColor = 0xffFFB433;
        }

        // Only the status word is coloured. The span starts after the three-character prefix, so a
        // three-character status in a six-character string gets the span 3 to 6.
        spannableString.setSpan(new ForegroundColorSpan(stateColor),
                "状态：".length(), plainText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.state.setText(spannableString);

        // leaveStartTime and leaveEndTime are treated as epoch milliseconds through new
        // Date(long).
        viewHolder.time.setText("请假时间："
                + DateUtil2.formatDateWithPeriod(new Date(info.leaveStartTime)) + "-"
                + DateUtil2.formatDateWithPeriod(new Date(info.leaveEndTime)));

        return view;
    }

    public class ViewHolder {
        public TextView type;
        public TextView time;
        public TextView duration;
        public TextView state;
    }
}
