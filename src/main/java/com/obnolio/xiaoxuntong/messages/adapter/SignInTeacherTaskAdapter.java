/*
 * Shows a teacher's sign-in tasks as a list that grows through addTasks and empties through clear,
 * binding rows through a view holder cached in each row view's tag. Each bind installs two click
 * listeners that pass the row's task to the item and sign-in listeners, which are read at tap
 * time. It also formats the creation time, the seven-day mask, the remaining days and the count of
 * members not yet checked in. The sign-in button is disabled once that count is zero.
 */
package com.obnolio.xiaoxuntong.messages.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherMainTaskInfo;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignInTeacherTaskAdapter extends BaseAdapter {

    /**
     * Holds a row's child views, found once at inflation and kept as the row's tag, so recycled
     * rows skip findViewById.
     */
    public class TaskViewHolder {
        public LinearLayout card;
        public TextView endTime;
        public TextView title;
        public TextView cycle;
        public TextView remainDays;
        public TextView senderTv;
        public TextView signInTip;
        public TextView signInBtn;
    }

    public interface OnTaskItemClickListener {

        void onItemClick(AckSignInTeacherMainTaskInfo.Data.Task task);

    }

    public interface OnSignInClickListener {

        void onSignInClick(AckSignInTeacherMainTaskInfo.Data.Task task);

    }

    /**
     * Null until the first addTasks; getCount and getItem treat null as an empty list.
     */
    private List<AckSignInTeacherMainTaskInfo.Data.Task> tasks;
    private OnTaskItemClickListener itemClickListener;
    private OnSignInClickListener signInClickListener;

    /**
     * Empties the list in place; a list that was never created stays null.
     */
    public void clear() {
        if (tasks != null) {
            tasks.clear();
        }
    }

    public void setOnItemClickListener(OnTaskItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnSignInClickListener(OnSignInClickListener listener) {
        this.signInClickListener = listener;
    }


    /**
     * Appends to the existing tasks instead of replacing them, creating the list on first use. A
     * null argument makes addAll throw NullPointerException.
     */
    public void addTasks(List<AckSignInTeacherMainTaskInfo.Data.Task> tasks) {
        if (this.tasks == null) {
            this.tasks = new ArrayList<>();
        }
        this.tasks.addAll(tasks);
    }

    @Override
    public int getCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int i) {
        return tasks == null ? null : tasks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TaskViewHolder holder;
        View convertView = view;
        // A null view means there is nothing to recycle, so the row is inflated and its holder
        // cached. Otherwise the holder comes from the tag, which assumes the recycled view came
        // from this adapter.
        if (convertView == null) {
            holder = new TaskViewHolder();
            convertView = LayoutInflater.from(Engine.getInstance().getActivity()).inflate(AppResources.LayoutRes.new_ui_messages_sign_in_teacher_adapter_item, viewGroup, false);
            holder.card = (LinearLayout) convertView.findViewById(AppResources.IdRes2.card);
            holder.endTime = (TextView) convertView.findViewById(AppResources.IdRes2.end_time);
            holder.title = (TextView) convertView.findViewById(AppResources.IdRes2.title);
            holder.cycle = (TextView) convertView.findViewById(AppResources.IdRes2.cycle);
            holder.remainDays = (TextView) convertView.findViewById(AppResources.IdRes2.remine);
            holder.senderTv = (TextView) convertView.findViewById(AppResources.IdRes2.sender_tv);
            holder.signInBtn = (TextView)convertView.findViewById(AppResources.IdRes2.sign_in_btn);
            holder.signInTip = (TextView)convertView.findViewById(AppResources.IdRes2.sign_in_tip);
            convertView.setTag(holder);
        } else {
            holder = (TaskViewHolder) convertView.getTag();
        }
        final AckSignInTeacherMainTaskInfo.Data.Task t = tasks.get(i);
        // Listeners are set again on every bind, because a recycled row must pass its new task and
        // not the one it showed before.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(t);
                }
            }
        });
        holder.signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != signInClickListener) {
                    signInClickListener.onSignInClick(t);
                }
            }
        });
        // createtime is parsed as epoch milliseconds before friendly formatting.
        holder.endTime.setText(AppUtils.formatFriendlyTime(new Date(Long.parseLong(t.createtime))));
        holder.title.setText(t.title);

        holder.signInTip.setText(t.notcheckincount + "人未打卡");
        // A zero count greys out and disables the button; any other count enables it with the blue
        // background.
        if(t.notcheckincount == 0){//全部打卡
            holder.signInBtn.setEnabled(false);
            holder.signInBtn.setBackground(convertView.getContext().getResources().getDrawable(AppResources.DrawableRes2.gray_btn_bg_k12));
        } else {
            holder.signInBtn.setEnabled(true);
            holder.signInBtn.setBackground(convertView.getContext().getResources().getDrawable(AppResources.DrawableRes2.new_ui_round_rect_blue_btn));
        }

        StringBuffer buffer = new StringBuffer();
        String cycleStr = "";
        // Decodes the same Monday-first weekday mask as the parent row, so 0101010 yields 二四六.
        if ("1111111".equals(t.cycle)) {
            cycleStr = "每天";
        } else if ("1111100".equals(t.cycle)) {
            cycleStr = "工作日";
        } else if ("0000011".equals(t.cycle)) {
            cycleStr = "周末";
        } else if ("0000000".equals(t.cycle)) {
            cycleStr = "不打卡";
        } else {
            cycleStr = "";
            buffer.append("1".equals(t.cycle.substring(0, 1)) ? "一" : "");
            buffer.append("1".equals(t.cycle.substring(1, 2)) ? "二" : "");
            buffer.append("1".equals(t.cycle.substring(2, 3)) ? "三" : "");
            buffer.append("1".equals(t.cycle.substring(3, 4)) ? "四" : "");
            buffer.append("1".equals(t.cycle.substring(4, 5)) ? "五" : "");
            buffer.append("1".equals(t.cycle.substring(5, 6)) ? "六" : "");
            buffer.append("1".equals(t.cycle.substring(6, 7)) ? "日" : "");
            cycleStr = buffer.toString();
            buffer.setLength(0);
        }

        buffer.append(cycleStr);
        String cycle = buffer.toString();
        buffer.setLength(0);

        holder.cycle.setText("打卡频次：" + cycle);
        holder.remainDays.setText("剩余：" + t.daysremain + "天");
        // The sender is always shown as 我 (me).
        holder.senderTv.setText("我");
        return convertView;
    }

}
