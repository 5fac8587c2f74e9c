/*
 * Binds leave records to recycler rows: submit time, leave type with its own colour and
 * background, applicant, days, date range and approval status, each mapped through AskLeaveManager
 * helpers. For leave type 2, a row also lists the symptoms as checked tags; other types hide that
 * area. BaseRecyclerAdapter supplies the data and row recycling. The status text also reads the
 * shared static AckLeaveDataInfo.isToDo flag.
 */
package com.obnolio.xiaoxuntong.adapter.leave;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;
import com.obnolio.xiaoxuntong.ack.askLeave.AckLeaveDataInfo;
import com.obnolio.xiaoxuntong.manager.leave.AskLeaveManager;
import com.obnolio.xiaoxuntong.util.DateUtil2;
import com.obnolio.xiaoxuntong.util.ScreenUtils;
import com.obnolio.xiaoxuntong.widget.AutoWrapLinearlayout;
import com.obnolio.xiaoxuntong.widget.CheckableTextView;

import java.util.ArrayList;
import java.util.Date;

/**
 * 请假记录适配器
 */
public class LeaveRecordAdapter extends BaseRecyclerAdapter<AckLeaveDataInfo> {


    private ArrayList<AckLeaveDataInfo> records = new ArrayList<>();
    private Context context;

    public LeaveRecordAdapter(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(AppResources.LayoutRes.ask_leave_record_item, parent, false));
    }


    @Override
    protected void bindData(RecyclerViewHolder holder, int position, AckLeaveDataInfo info) {

        // addTime, leaveStartTime and leaveEndTime are passed to java.util.Date, so they are taken
        // as epoch milliseconds.
        holder.setText(AppResources.IdRes2.tv_leave_add_time, DateUtil2.formatDottedDateTime(new Date(info.addTime)));

        holder.setText(AppResources.IdRes2.tv_leave_type, AskLeaveManager.getLeaveTypeName(info.leaveType));

        holder.setTextColor(AppResources.IdRes2.tv_leave_type, AskLeaveManager.getThemeColor(info.leaveType));

        holder.setBackgroundRes(AppResources.IdRes2.tv_leave_type, AskLeaveManager.getLeaveTypeBackground(info.leaveType));

        holder.setText(AppResources.IdRes2.tv_leave_user_name, info.leaveUserName);//请假人姓名

        holder.setText(AppResources.IdRes2.tv_leave_dur, "请假时间:" + info.leaveCount + "天");

        // The start and end dates are joined by '-'; a char added to a String is appended as text.
        holder.setText(AppResources.IdRes2.tv_leave_time, DateUtil2.formatDottedDate(new Date(info.leaveStartTime)) + '-' + DateUtil2.formatDottedDate(new Date(info.leaveEndTime)));

        holder.setText(AppResources.IdRes2.tv_leave_state, AskLeaveManager.getApprovalStatusText(info.status, AckLeaveDataInfo.isToDo, true));

        // Passes false as the last argument, whereas the to-do list passes true for the same call.
        holder.setTextColor(AppResources.IdRes2.tv_leave_state, AskLeaveManager.getStatusColor(context, info.status, false));

        // Type 2 is the only leave type whose row rebuilds the symptom tags, which it does on
        // every bind.
        if (info.leaveType == 2) {
            ((AutoWrapLinearlayout) holder.getView(AppResources.IdRes2.llCases)).removeAllViews();
            holder.getView(AppResources.IdRes2.llCases).setVisibility(View.VISIBLE);
            // symptom is split on commas, so "fever,cough" gives two tags and null gives none; an
            // empty string splits into one empty element and so gives one blank tag.
            String[] cases = info.symptom == null ? new String[0] : info.symptom.split(",");
            for (String text : cases) {
                // Inflated without a parent; the tag gets its layout params when added to the
                // wrapping layout.
                View casesView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_takeleave_case_list, null, false);
                CheckableTextView tvContent = casesView.findViewById(AppResources.IdRes2.tvContent);
                // Each tag is shown checked and 20dp tall, converted to pixels for the current
                // screen.
                tvContent.setChecked(true);
                tvContent.setHeight(ScreenUtils.dpToPx(20.0F));
                tvContent.setText(text);
                ((AutoWrapLinearlayout) holder.getView(AppResources.IdRes2.llCases)).addView(casesView);
            }
        } else {
            // Rows of other types only hide the area; tags left from an earlier bind stay in it
            // unseen.
            holder.getView(AppResources.IdRes2.llCases).setVisibility(View.GONE);
        }

    }
}
