/*
 * Renders a week timetable as one row per day, and each row holds its own nested RecyclerView of
 * courses topped by a date header. The constructor fixes which position is today. On every bind,
 * bindData builds a fresh non-scrolling layout manager, a fresh anonymous course adapter and a
 * freshly inflated header, and it styles both the header and the course rows differently for
 * today. Position 0 maps to Monday and position 6 to Sunday.
 */
package com.obnolio.xiaoxuntong.schedule.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ack.schedule.AckSchedule;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;

import java.util.Calendar;

public class ScheduleDayAdapter extends BaseRecyclerAdapter<AckSchedule> {
    /**
     * Eight flag drawables, cycled over today's courses by course position.
     */
    private int[] courseFlags = new int[]{R.drawable.course_flag1, R.drawable.course_flag2, R.drawable.course_flag3,
            R.drawable.course_flag4, R.drawable.course_flag5, R.drawable.course_flag6, R.drawable.course_flag7,
            R.drawable.course_flag8};
    /**
     * Weekday number with Monday as 1 and Sunday as 7, compared against position + 1.
     */
    private int todayIndex = 0;// 今日的index
    private RecyclerView timeView;

    public void setTimeView(RecyclerView timeView) {
        this.timeView = timeView;
    }

    public ScheduleDayAdapter(Context context) {
        super(context);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives Monday = 1 up
        // to Saturday = 6 and Sunday = 0. For example, on a Wednesday 4 - 1 = 3, so position 2 is
        // today. The value is computed once, when the adapter is built.
        todayIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // 周日记为7
        if (todayIndex == 0) {
            todayIndex = 7;
        }
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_schedule_day, viewGroup, false);
        RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(view);
        return recyclerViewHolder;
    }

    @Override
    protected void bindData(RecyclerViewHolder viewHolder, final int i, AckSchedule item) {
        RecyclerView rvCurriculumDay = (RecyclerView) viewHolder.getView(R.id.rv_curriculum_day);
        // The nested manager cannot scroll vertically.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rvCurriculumDay.setLayoutManager(linearLayoutManager);
        // Captured by the anonymous course adapter below, so every course row of this day sees the
        // same flag.
        boolean isToday = i + 1 == todayIndex;
        BaseRecyclerAdapter<AckSchedule.Course> courseAdapter = new BaseRecyclerAdapter<AckSchedule.Course>(context) {
            @Override
            public RecyclerViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_schedule_project, viewGroup, false);
                RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(view);
                return recyclerViewHolder;
            }

            @Override
            protected void bindData(RecyclerViewHolder viewHolder, int i, AckSchedule.Course course) {
                // Slots with an empty subject name keep their row but hide the course block.
                viewHolder.setVisible(R.id.rl_course, !TextUtils.isEmpty(course.scheduleSubjectName));
                viewHolder.setText(R.id.tv_subject, course.scheduleSubjectName);
                viewHolder.setText(R.id.tv_class_room, course.classRoomName);
                viewHolder.setText(R.id.tv_class_name, course.className);
                // The time range shows only when a start spec exists, though its text is set
                // either way.
                viewHolder.setVisible(R.id.tv_time_spec, !TextUtils.isEmpty(course.scheduleStartTimeSpec));
                viewHolder.setText(R.id.tv_time_spec, course.scheduleStartTimeSpec + "~" + course.scheduleEndTimeSpec);
                // A separation line shows only at course positions 0, 4 and 8.
                viewHolder.setVisible(R.id.separation_line, (i == 0 || i == 4 || i == 8));
                viewHolder.setVisible(R.id.iv_course_flag, isToday);
                if (isToday) {
                    // The index wraps modulo 8, e.g. course position 9 uses courseFlags[1], which
                    // is course_flag2.
                    viewHolder.setImageResource2(R.id.iv_course_flag, courseFlags[i % 8]);
                }
            }
        };
        View headerView = LayoutInflater.from(context).inflate(R.layout.item_schedule_header, null);
        TextView tvDate = headerView.findViewById(R.id.tv_schedule_date);
        TextView tvWeek = headerView.findViewById(R.id.tv_weekday);
        View divideView = headerView.findViewById(R.id.header_line);
        // The header's divider line appears only on today's row.
        divideView.setVisibility(isToday ? View.VISIBLE : View.GONE);
        tvDate.setText(String.valueOf(item.scheduleDate));
        tvWeek.setText(String.valueOf(item.weekday));
        // Today's date and weekday are drawn in the primary color and 2sp larger than on other
        // days (17 and 15 against 15 and 13).
        if (isToday) {
            tvDate.setTextColor(context.getResources().getColor(R.color.inspection_primary_color));
            tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tvWeek.setTextColor(context.getResources().getColor(R.color.inspection_primary_color));
            tvWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            tvDate.setTextColor(context.getResources().getColor(R.color.black));
            tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tvWeek.setTextColor(context.getResources().getColor(R.color.gray));
            tvWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }
        // The header is attached before the adapter is set and the items are loaded; item.data
        // supplies the day's courses.
        courseAdapter.setHeaderView(headerView);
        rvCurriculumDay.setAdapter(courseAdapter);
        courseAdapter.setItems(item.data);
    }
}
