/*
 * Shows a teacher's check-in calendar as square grid cells, one per Day. Each cell holds a
 * sequence number or today's label, the date, and how many checked in out of a total. Each cell's
 * date is compared with today to pick one of three styles: past, today or future. Callers supply
 * the data with setDays and setCheckinTotal and then refresh the adapter themselves.
 */
package com.obnolio.xiaoxuntong.adapter2;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherCalendarInfo;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TeacherCalendarAdapter extends BaseAdapter {

    /**
     * Parsing uses the device's default locale and time zone, and day.date must be in yyyy-MM-dd
     * form.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM月dd日");

    private Context context;
    private LayoutInflater inflater;

    private List<AckSignInTeacherCalendarInfo.Data.Day> days;

    /**
     * Cell edge length in pixels; the constructor replaces the default of 100.
     */
    private int itemSize = 100;
    private int checkinTotal = 0;

    public TeacherCalendarAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Fits five cells per row after 70dp of margins: e.g. a 1080px screen with 70dp at 210px
        // gives (1080 - 210) / 5 = 174px.
        itemSize = (int) ((AppUtils.getScreenWidth(context) - AppUtils.dipToPx(context, 70.0f)) / 5.0f);
    }

    /**
     * Neither setter notifies the adapter, so call notifyDataSetChanged after them for visible
     * cells to update.
     */
    public void setCheckinTotal(int checkinTotal) {
        this.checkinTotal = checkinTotal;
    }

    /**
     * Keeps the caller's list itself; null is allowed and shows no cells.
     */
    public void setDays(List<AckSignInTeacherCalendarInfo.Data.Day> days) {
        this.days = days;
    }

    @Override
    public int getCount() {
        return days == null ? 0 : days.size();
    }

    @Override
    public Object getItem(int position) {
        return days == null ? null : days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(AppResources.LayoutRes.item_sign_in_calendar, null);
            holder.card = (LinearLayout) convertView.findViewById(AppResources.IdRes2.card);
            holder.numberText = (TextView) convertView.findViewById(AppResources.IdRes2.number);
            holder.percentText = (TextView) convertView.findViewById(AppResources.IdRes2.percent);
            holder.dateText = (TextView) convertView.findViewById(AppResources.IdRes2.date);

            // The size is applied only when a cell is inflated, since itemSize does not change
            // after construction; a cell without layout params gets new LinearLayout params.
            ViewGroup.LayoutParams layoutParams = holder.card.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
                holder.card.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AckSignInTeacherCalendarInfo.Data.Day day = days.get(position);
        // e.g. 12 checked in with a total of 30 shows "12/30".
        holder.percentText.setText(day.checkincount + "/" + checkinTotal);

        Date date = null;
        try {
            date = dateFormat.parse(day.date);
            holder.dateText.setText(monthDayFormat.format(date));

            // Formatting and reparsing today's date drops the time of day, so a cell for today
            // compares equal to it.
            Date now = dateFormat.parse(dateFormat.format(new Date()));
            // Date.compareTo returns only -1, 0 or 1, so exactly one of the three branches runs.
            // Each branch sets the text, colors, sizes and background, so recycled cells keep
            // nothing of their old style.
            if (date.compareTo(now) == -1) { //这之前的
                // Past and future cells are numbered by position, not by date: position 0 shows
                // "01" and position 9 shows "10".
                holder.numberText.setText(String.format("%02d", position + 1));
                holder.numberText.setTextColor(context.getResources().getColor(AppResources.ColorRes2.white));
                holder.numberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

                holder.percentText.setTextColor(context.getResources().getColor(AppResources.ColorRes2.white));
                holder.percentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                holder.card.setBackground(context.getResources().getDrawable(AppResources.DrawableRes2.round_rect_bg_before_today));
            } else if (date.compareTo(now) == 0) { //今天
                holder.numberText.setText(context.getResources().getString(AppResources.StringRes2.today));
                holder.numberText.setTextColor(context.getResources().getColor(AppResources.ColorRes2.white));
                holder.numberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                holder.percentText.setTextColor(context.getResources().getColor(AppResources.ColorRes2.white));
                holder.percentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                holder.card.setBackground(context.getResources().getDrawable(AppResources.DrawableRes2.round_rect_bg_today));
            } else if (date.compareTo(now) == 1) { //这之后的
                holder.numberText.setText(String.format("%02d", position + 1));
                holder.numberText.setTextColor(context.getResources().getColor(AppResources.ColorRes2.gray_68668));
                holder.numberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

                holder.percentText.setTextColor(context.getResources().getColor(AppResources.ColorRes2.gray));
                holder.percentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                holder.card.setBackground(context.getResources().getDrawable(AppResources.DrawableRes2.round_rect_bg_after_today));
            }
        } catch (ParseException e) {
            // If day.date cannot be parsed, only the count text is set and the cell keeps its
            // previous date, number and style.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Holds a cell's views on convertView's tag so that rebinding skips the lookups.
     */
    private class ViewHolder {
        public LinearLayout card;
        public TextView numberText;
        public TextView percentText;
        public TextView dateText;
    }
}
