/*
 * Binds the time column of the timetable. Each course slot shows its lesson name and its start~end
 * time, and certain lessonsNum codes open a section with a morning, afternoon or evening separator
 * label.
 */
package com.obnolio.xiaoxuntong.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ack.schedule.AckSchedule;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;

public class ScheduleTimeAdapter extends BaseRecyclerAdapter<AckSchedule.Course> {


    public ScheduleTimeAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_schedule_time, viewGroup, false);
        RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(view);
        return recyclerViewHolder;
    }

    @Override
    protected void bindData(RecyclerViewHolder viewHolder, int i, AckSchedule.Course item) {
        viewHolder.setText(R.id.tv_schedule_order, item.lessonsName);
        // The label is hidden first so that a reused holder does not keep a label from another
        // slot; the checks below turn it back on.
        viewHolder.setVisible(R.id.tv_separation_line, false);
        // The morning label needs both position 0 and code 5, so a code 5 anywhere else gets no
        // label.
        if (i == 0 && item.lessonsNum == 5) {
            viewHolder.setVisible(R.id.tv_separation_line, true);
            viewHolder.setText(R.id.tv_separation_line, "上午");
        }
        // Codes 40 and 80 label their slot wherever it sits in the list.
        if (item.lessonsNum == 40) {
            viewHolder.setVisible(R.id.tv_separation_line, true);
            viewHolder.setText(R.id.tv_separation_line, "下午");
        }
        if (item.lessonsNum == 80) {
            viewHolder.setVisible(R.id.tv_separation_line, true);
            viewHolder.setText(R.id.tv_separation_line, "晚上");
        }
        viewHolder.setText(R.id.tv_schedule_time, item.scheduleStartTime + "~" + item.scheduleEndTime);
    }

}
