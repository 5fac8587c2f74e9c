/*
 * Binds sign-in statistics to rows showing a title, four category counts, class name and date,
 * plus a ring-shaped PieChart. The chart's centre holds the total count over a label, and its four
 * slices are percentages of that total. Rows are recycled through a ViewHolder, so the chart is
 * set up again and given new data on every bind. The list is held by reference and changes are not
 * notified from here.
 */
package com.obnolio.xiaoxuntong.messages.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

public class TeacherCheckAdapter extends BaseAdapter {

    /**
     * Null until setItems is called; getCount treats null as empty.
     */
    private List<SignInStatistics> items;

    /**
     * Empties the list in place, which also empties the caller's list passed to setItems.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    public void setItems(List<SignInStatistics> paramList) {
        items = paramList;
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(Engine.getInstance().getActivity()).inflate(
                    AppResources.LayoutRes.new_ui_messages_check_adapter_teacher_item, viewGroup, false);
            viewHolder.title = (TextView) view.findViewById(AppResources.IdRes2.title);
            viewHolder.normalCount = (TextView) view.findViewById(AppResources.IdRes2.normal_count_tv);
            viewHolder.askLeaveCount = (TextView) view.findViewById(AppResources.IdRes2.ask_leave_count_tv);
            viewHolder.lateCount = (TextView) view.findViewById(AppResources.IdRes2.late_count_tv);
            viewHolder.absentCount = (TextView) view.findViewById(AppResources.IdRes2.absent_count_tv);
            viewHolder.pieChart = (PieChart) view.findViewById(AppResources.IdRes2.pie_chart);
            viewHolder.className = (TextView) view.findViewById(AppResources.IdRes2.class_name_tv);
            viewHolder.date = (TextView) view.findViewById(AppResources.IdRes2.date_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        SignInStatistics info = items.get(position);
        viewHolder.title.setText(info.title);
        viewHolder.normalCount.setText("正常" + "\t" + String.valueOf(info.normalCount) + "人");
        viewHolder.askLeaveCount.setText("请假" + "\t" + String.valueOf(info.askLeaveCount) + "人");
        viewHolder.lateCount.setText("迟到" + "\t" + String.valueOf(info.lateCount) + "人");
        viewHolder.absentCount.setText("缺席" + "\t" + String.valueOf(info.absentCount) + "人");
        viewHolder.className.setText(info.className);
        viewHolder.date.setText(info.date);

        // These settings are applied on every bind. They turn off the description, the legend,
        // rotation and tap highlighting, so the chart only displays.
        viewHolder.pieChart.getDescription().setEnabled(false);
        viewHolder.pieChart.getLegend().setEnabled(false);
        viewHolder.pieChart.setRotationEnabled(false);
        viewHolder.pieChart.setHighlightPerTapEnabled(false);
        viewHolder.pieChart.setTransparentCircleRadius(0f);
        // No translucent ring and a hole at 80 percent of the radius together leave a thin ring
        // around the centre text.
        viewHolder.pieChart.setHoleRadius(80f);

        // The total goes on the first line and the label on the second. For totalCount 45 the text
        // is "45\n" plus a three-character label, six characters long. The first style covers 0 to
        // 3, the number and the newline, and the tip style covers 3 to 6.
        String preString = String.valueOf(info.totalCount);
        String textString = preString + "\n" + "总人数";
        int hightLightIndex = textString.indexOf("总人数");
        int hightLightLen = "总人数".length();
        SpannableString textSpans = new SpannableString(textString);
        textSpans.setSpan(new TextAppearanceSpan(view.getContext(),
                        AppResources.StyleRes2.new_ui_messages_check_total),
                0, textString.length() - hightLightLen,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpans.setSpan(new TextAppearanceSpan(view.getContext(),
                        AppResources.StyleRes2.new_ui_messages_check_total_tip),
                hightLightIndex, textString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.pieChart.setCenterText(textSpans);

        float t1, t2, t3, t4;
        // The float multiply makes this a float division. A totalCount of 0 therefore gives NaN or
        // Infinity rather than an exception.
        t1 = (float) 100.0 * info.normalCount / info.totalCount;
        t2 = (float) 100.0 * info.askLeaveCount / info.totalCount;
        t3 = (float) 100.0 * info.lateCount / info.totalCount;
        // The fourth slice is the rest of 100 percent, not a value taken from absentCount. For
        // total 40 with 30 normal, 4 on leave and 2 late, the slices are 75, 10, 5 and 10.
        t4 = (float) 100 - t1 - t2 - t3;

        List<PieEntry> entries = new ArrayList<PieEntry>();

        entries.add(new PieEntry(t1));
        entries.add(new PieEntry(t2));
        entries.add(new PieEntry(t3));
        entries.add(new PieEntry(t4));

        PieDataSet set = new PieDataSet(entries, "");
        // Colours go in entry order: normal, on leave, late, and the remaining share.
        set.setColors(0xffA8E0C4, 0xff93DBF5, 0xffFAEB7D, 0xfff58c91);
        set.setSliceSpace(2f);
        // Allows the library to drop the 2f gap between slices when it judges the slices too small
        // for it.
        set.setAutomaticallyDisableSliceSpacing(true);
        PieData data = new PieData(set);
        // Slice values are not drawn, so only the coloured ring shows.
        data.setDrawValues(false);
        viewHolder.pieChart.setData(data);
        // Forces a redraw, because a recycled chart view otherwise keeps showing its earlier data.
        viewHolder.pieChart.invalidate();
        return view;
    }

    public class ViewHolder {
        public TextView title;
        public TextView normalCount;
        public TextView askLeaveCount;
        public TextView lateCount;
        public TextView absentCount;
        public PieChart pieChart;
        public TextView className;
        public TextView date;
    }
}
