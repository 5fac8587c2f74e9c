/*
 * Binds the same reschedule records into the same item_reschedule_notice row as the detail
 * adapter, as a simpler list. It fills class, subject, scheduled time and a status label, and
 * never sets the application date view, so that view keeps whatever the layout gives it. It has no
 * isReport branch and no grouping by date.
 */
package com.obnolio.xiaoxuntong.reschedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ack.reschedule.AckRescheduleDetail;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;

public class RescheduleSimpleAdapter extends BaseRecyclerAdapter<AckRescheduleDetail> {

    public RescheduleSimpleAdapter(Context context) {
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
        viewHolder.setText(R.id.tv_grade, item.gradeName + item.className);
        viewHolder.setText(R.id.tv_apply_subject, item.subjectName);
        viewHolder.setText(R.id.tv_schedule_time, item.scheduleTime);
        // Codes 0, 1 and 2 map to pending, agreed and refused. Any other value, negative ones
        // included, lands in the final branch, whose label says the other side cancelled.
        if (item.status == 0) {
            //待处理
            viewHolder.setText(R.id.tv_status, "待处理");
            viewHolder.setTextColor(R.id.tv_status, context.getResources().getColor(R.color.inspection_class_item_orange_dark));
        } else if (item.status == 1) {
            //已同意
            viewHolder.setText(R.id.tv_status, "已同意");
            viewHolder.setTextColor(R.id.tv_status, context.getResources().getColor(R.color.inspection_primary_color));
        } else if (item.status == 2) {
            //不同意
            viewHolder.setText(R.id.tv_status, "不同意");
            viewHolder.setTextColor(R.id.tv_status, context.getResources().getColor(R.color.red));
        }else {
            viewHolder.setText(R.id.tv_status, "对方已取消");
            viewHolder.setTextColor(R.id.tv_status, context.getResources().getColor(R.color.grey1));
        }
    }

}
