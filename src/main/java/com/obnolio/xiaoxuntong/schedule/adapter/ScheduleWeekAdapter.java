/*
 * Feeds a list of weeks to a spinner-style view through BaseAdapter and the view-holder pattern,
 * and each row shows only the week's name. setWeeks replaces the backing list and refreshes the
 * views. getView reuses convertView and its tagged holder, so findViewById runs only when a row is
 * first inflated.
 */
package com.obnolio.xiaoxuntong.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ack.schedule.AckWeek;

import java.util.ArrayList;
import java.util.List;

public class ScheduleWeekAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount is 0 until setWeeks receives a list.
     */
    private List<AckWeek> weeks;

    public ScheduleWeekAdapter(Context context) {
        this.context = context;
        this.weeks = new ArrayList<>();
    }

    public AckWeek getWeek(int position) {
        return weeks.get(position);
    }

    /**
     * A null list is ignored and the previous weeks stay. A non-null list is stored by reference,
     * not copied.
     */
    public void setWeeks(List<AckWeek> list) {
        if (list != null) {
            this.weeks = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return weeks.size();
    }

    @Override
    public Object getItem(int i) {
        return getWeek(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_spinner_week, parent, false);
            viewHolder.weekNameView = convertView.findViewById(R.id.tv_week_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.weekNameView.setText(weeks.get(i).weekName);
        return convertView;
    }

    /**
     * Caches the name TextView on the row view through setTag.
     */
    static class ViewHolder {
        TextView weekNameView;
    }

}
