/*
 * Binds reschedule records to rows of item_reschedule_notice, showing class, subject, scheduled
 * time, application date and a colored status label. Rows are grouped by application date:
 * bindData compares each record's addTime with the previous record's, read through getItem, and
 * shows the date only on the first row of a run. Status codes 0, 1 and 2 each get their own label
 * and color, and every other code falls through to the cancelled label.
 */
package com.obnolio.xiaoxuntong.reschedule.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ack.reschedule.AckRescheduleDetail;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;

public class RescheduleDetailAdapter extends BaseRecyclerAdapter<AckRescheduleDetail> {
    public RescheduleDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_reschedule_notice, viewGroup, false);
        RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(view);
        return recyclerViewHolder;
    }

    @Override
    protected void bindData(RecyclerViewHolder viewHolder, int i, AckRescheduleDetail item) {
        // Grade and class names are joined with no separator between them.
        viewHolder.setText(R.id.tv_grade, item.gradeName + item.className);
        viewHolder.setText(R.id.tv_apply_subject, item.subjectName);
        viewHolder.setText(R.id.tv_schedule_time, item.scheduleTime);
        viewHolder.setText(R.id.tv_apply_date, item.addTime);
        // Only adjacent records are compared, so grouping works only when the list arrives ordered
        // by addTime; e.g. dates A, A, B show A on row 0, hide it on row 1 and show B on row 2.
        // The visible branch is also needed because a reused holder may still have the date
        // hidden.
        if(i > 0 && TextUtils.equals(item.addTime,getItem(i - 1).addTime)){
            viewHolder.setVisible(R.id.tv_apply_date, false);
        }else {
            viewHolder.setVisible(R.id.tv_apply_date, true);
        }
        if (item.status == 0) {
            //待处理
            viewHolder.setText(R.id.tv_status, "待审批");
            viewHolder.setTextColor(R.id.tv_status, context.getResources().getColor(R.color.inspection_class_item_orange_dark));
        } else if (item.status == 1) {
            //已同意
            if(item.isReport == 1) {
                viewHolder.setText(R.id.tv_status, "已同意");
            }else {
                viewHolder.setText(R.id.tv_status, "已同意>报备教务");
            }
            viewHolder.setTextColor(R.id.tv_status, context.getResources().getColor(R.color.inspection_primary_color));
        } else if (item.status == 2) {
            //不同意
            viewHolder.setText(R.id.tv_status, "不同意");
            viewHolder.setTextColor(R.id.tv_status, context.getResources().getColor(R.color.red));
        }else {
            viewHolder.setText(R.id.tv_status, "已取消");
            viewHolder.setTextColor(R.id.tv_status, context.getResources().getColor(R.color.grey1));
        }
    }
}
