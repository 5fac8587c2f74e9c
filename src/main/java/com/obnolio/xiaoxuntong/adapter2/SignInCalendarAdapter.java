/*
 * Fills a grid of sign-in days, one square card per Day. The card size comes from the screen
 * width. Each card is styled past, today or future by comparing its yyyy-MM-dd date with today's
 * date. A Day id of -1 picks the not-signed text and background for past days and the numbered
 * label for today. Views are recycled through a holder kept in the view tag.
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
import com.obnolio.xiaoxuntong.ack.signin.AckSignInParentDetailTaskInfo.Data.Day;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 家长端日历界面
 */
public class SignInCalendarAdapter extends BaseAdapter {

	/**
	 * Parses Day.date and also truncates the current time to a date, so each Day.date must match
	 * yyyy-MM-dd.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private final SimpleDateFormat dayLabelFormat = new SimpleDateFormat("MM月dd日");
	private Context context;
	private LayoutInflater inflater;
	private int cellSize = 100;
	private List<Day> days;

	public SignInCalendarAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Five cards share the screen width after 70 dp is removed. For example, a 1080 px screen
		// at density 3 gives (1080 − 210) / 5 = 174 px.
		cellSize = (int) ((AppUtils.getScreenWidth(context) - AppUtils.dipToPx(context, 70.0f)) / 5.0f);
	}

	/**
	 * Does not notify the view, so callers need notifyDataSetChanged afterwards.
	 */
	public void setDays(List<Day> days) {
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
		CalendarViewHolder holder = null;
		View view = convertView;
		// The card size is applied only when a view is first inflated; recycled views keep it.
		if (view == null) {
			holder = new CalendarViewHolder();
			view = inflater.inflate(AppResources.LayoutRes.item_sign_in_calendar, null);
			holder.card = (LinearLayout) view.findViewById(AppResources.IdRes2.card);
			holder.numberView = (TextView) view.findViewById(AppResources.IdRes2.number);
			holder.percentView = (TextView) view.findViewById(AppResources.IdRes2.percent);
			holder.dateView = (TextView) view.findViewById(AppResources.IdRes2.date);

			ViewGroup.LayoutParams params = holder.card.getLayoutParams();
			// If the card has no layout params yet, new square LinearLayout params are attached;
			// otherwise the existing ones are resized in place.
			if (params == null) {
				params = new LinearLayout.LayoutParams(cellSize, cellSize);
				holder.card.setLayoutParams(params);
			} else {
				params.width = cellSize;
				params.height = cellSize;
			}
			view.setTag(holder);
		} else {
			holder = (CalendarViewHolder) view.getTag();
		}

		Day day = days.get(position);
		// Default fraction text; the today branch overwrites it.
		holder.percentView.setText(day.id == -1 ? "0/1" : "1/1");
		try {
			Date dayDate = dateFormat.parse(day.date);
			holder.dateView.setText(dayLabelFormat.format(dayDate));
			// Formatting then parsing drops the time of day, so today is midnight and compareTo
			// compares whole dates.
			Date today = dateFormat.parse(dateFormat.format(new Date()));
			// Date.compareTo yields -1, 0 or 1, which selects one of the three branches.
			if (dayDate.compareTo(today) == -1) {
				// 过去
				holder.numberView.setText(day.id == -1 ? context.getResources().getString(AppResources.StringRes2.ui_sign_in_detail_not_signed) : String.format("%02d", position + 1));
				holder.numberView.setTextColor(context.getResources().getColor(AppResources.ColorRes2.white));
				holder.numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, day.id == -1 ? 15 : 22);
				holder.percentView.setTextColor(context.getResources().getColor(AppResources.ColorRes2.white));
				holder.percentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				holder.card.setBackground(day.id == -1 ? context.getResources().getDrawable(AppResources.DrawableRes2.round_rect_bg_before_today_not_signed) : context.getResources().getDrawable(AppResources.DrawableRes2.round_rect_bg_before_today));
			} else if (dayDate.compareTo(today) == 0) {
				// 当前
				holder.numberView.setText(day.id == -1 ? String.format("%02d", position + 1) : context.getResources().getString(AppResources.StringRes2.ui_sign_in_main_signed));
				holder.numberView.setTextColor(context.getResources().getColor(AppResources.ColorRes2.white));
				holder.numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, day.id == -1 ? 22 : 15);
				holder.percentView.setTextColor(context.getResources().getColor(AppResources.ColorRes2.white));
				holder.percentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				holder.percentView.setText(context.getResources().getString(AppResources.StringRes2.today));
				holder.card.setBackground(context.getResources().getDrawable(AppResources.DrawableRes2.round_rect_bg_today));
			} else if (dayDate.compareTo(today) == 1) {
				// 未来
				holder.numberView.setText(String.format("%02d", position + 1));
				holder.numberView.setTextColor(context.getResources().getColor(AppResources.ColorRes2.gray_68668));
				holder.numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				holder.percentView.setTextColor(context.getResources().getColor(AppResources.ColorRes2.gray));
				holder.percentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				holder.card.setBackground(context.getResources().getDrawable(AppResources.DrawableRes2.round_rect_bg_after_today));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return view;
	}

	private class CalendarViewHolder {
		public LinearLayout card;
		public TextView numberView;
		public TextView percentView;
		public TextView dateView;
	}
}
