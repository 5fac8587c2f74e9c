/*
 * A bottom picker for a sign-in cycle, with seven weekday toggle buttons and a wheel of durations
 * in days. It labels the span's end date and counts how many days in that span fall on a selected
 * weekday. Toggles edit the working array selectedDays, and each button's checked tag mirrors its
 * entry. Only the confirm button copies the working days and the wheel's item into setting, which
 * getSetting returns. show() reloads the working state from setting, so edits made before a cancel
 * or an outside dismissal are dropped. The builder passes the context and outsideCancelable into
 * the constructor.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.adapter2.NumberWheelAdapter;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.bigkoo.pickerview.view.BasePickerView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class SignInCyclePicker extends BasePickerView implements View.OnClickListener {
    /**
     * The committed result returned by getSetting. It is changed only by the constructor defaults
     * and the confirm button.
     */
    private CycleSetting setting;
    private Context context;
    private boolean outsideCancelable;

    private TextView cancelView;
    private TextView confirmView;
    private TextView endTimeView;
    private TextView enableSignedDaysView;
    private TextView dayOneView;
    private TextView dayTwoView;
    private TextView dayThreeView;
    private TextView dayFourView;
    private TextView dayFiveView;
    private TextView daySixView;
    private TextView daySevenView;

    private WheelView durationWheel;
    private WheelAdapter durationAdapter;

    /**
     * Month-and-day pattern used for the end-date label.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");

    // "1" = selected, "0" = not selected; index 0 is Monday, index 6 is Sunday
    private String[] selectedDays = new String[7];

    /**
     * Only the context can be given through of; outsideCancelable keeps its default of true.
     */
    public static class CycleSettingBuilder {
        private Context context;
        private boolean outsideCancelable = true;

        public static CycleSettingBuilder of(Context context) {
            CycleSettingBuilder cycleSettingBuilder = new CycleSettingBuilder();
            cycleSettingBuilder.context = context;

            return cycleSettingBuilder;
        }

        public SignInCyclePicker build() {
            return new SignInCyclePicker(this);
        }
    }

    /**
     * The base view is set up first because inflateLayout inflates into contentContainer, which
     * comes from the base class.
     */
    public SignInCyclePicker(CycleSettingBuilder builder) {
        super(builder.context);
        super.initViews();
        super.init();

        this.context = builder.context;
        this.outsideCancelable = builder.outsideCancelable;
        this.setting = new CycleSetting();
        // Defaults are all seven days selected and a seven-day duration. The duration string must
        // match an item of the wheel adapter, since show() looks it up with indexOf.
        setting.selectedDays = new String[7];
        Arrays.fill(setting.selectedDays, "1");
        setting.duration = "7天";

        inflateLayout(context);
        bindListeners();
        initDefaultState();
    }


    /**
     * Sets both labels for a span of the given number of days that starts today.
     */
    private void showDuration(int days) {
        Date today = new Date();
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(today);
        // The end date counts today as day one, so days = 7 starting on a Monday ends on the
        // following Sunday.
        todayCalendar.add(Calendar.DATE, days - 1);

        Date endTime = todayCalendar.getTime();
        String endTimeStr = dateFormat.format(endTime);
        endTimeView.setText(endTimeStr + "(持续" + days + "天)");

        // count the days up to the end date that fall on a selected weekday
        int availableDays = 0;
        // today and endTime share the same time of day, so the inclusive comparison visits exactly
        // days dates. For example, days = 7 with only Monday to Friday selected counts 5.
        while (today.compareTo(endTime) <= 0) {
            todayCalendar.setTime(today);
            int dayOfWeek = todayCalendar.get(Calendar.DAY_OF_WEEK);
            // Each array index is paired with one Calendar weekday constant, so the order of
            // selectedDays matters.
            if (selectedDays[0].equals("1") && dayOfWeek == Calendar.MONDAY ||
                    selectedDays[1].equals("1") && dayOfWeek == Calendar.TUESDAY ||
                    selectedDays[2].equals("1") && dayOfWeek == Calendar.WEDNESDAY ||
                    selectedDays[3].equals("1") && dayOfWeek == Calendar.THURSDAY ||
                    selectedDays[4].equals("1") && dayOfWeek == Calendar.FRIDAY ||
                    selectedDays[5].equals("1") && dayOfWeek == Calendar.SATURDAY ||
                    selectedDays[6].equals("1") && dayOfWeek == Calendar.SUNDAY) {
                availableDays++;
            }
            todayCalendar.add(Calendar.DATE, 1);
            today = todayCalendar.getTime();
        }

        // The count is followed by a string resource.
        enableSignedDaysView.setText(availableDays + context.getResources().getString(AppResources.StringRes2.sky));
    }

    private void inflateLayout(Context context) {
        View cycleSettingLoc = LayoutInflater.from(context).inflate(
                AppResources.LayoutRes.ms_sign_in_teacher_cycle_setting_layout, contentContainer);
        // The panel's click listener makes it take touches inside it. onClick matches no branch
        // for the panel's id and does nothing.
        cycleSettingLoc.setOnClickListener(this);

        cancelView = cycleSettingLoc.findViewById(AppResources.IdRes2.cancel);
        confirmView = cycleSettingLoc.findViewById(AppResources.IdRes2.confirm);
        endTimeView = cycleSettingLoc.findViewById(AppResources.IdRes2.end_time);
        enableSignedDaysView = cycleSettingLoc.findViewById(AppResources.IdRes2.enable_signed_days);
        durationWheel = cycleSettingLoc.findViewById(AppResources.IdRes2.time_picker_wheel);
        durationWheel.setCyclic(false);
        // Items are strings with a 天 suffix. Every parse in this class strips that suffix before
        // reading the number.
        durationAdapter = new NumberWheelAdapter("天");
        durationWheel.setAdapter(durationAdapter);

        dayOneView = cycleSettingLoc.findViewById(AppResources.IdRes2.one);
        dayTwoView = cycleSettingLoc.findViewById(AppResources.IdRes2.two);
        dayThreeView = cycleSettingLoc.findViewById(AppResources.IdRes2.three);
        dayFourView = cycleSettingLoc.findViewById(AppResources.IdRes2.four);
        dayFiveView = cycleSettingLoc.findViewById(AppResources.IdRes2.five);
        daySixView = cycleSettingLoc.findViewById(AppResources.IdRes2.six);
        daySevenView = cycleSettingLoc.findViewById(AppResources.IdRes2.seven);

        // Ten dp in pixels, used as the gap between day buttons.
        final int dip = AppUtils.dipToPx(context, 10.f);
        // Posted so it runs after layout, when the first button has a measured width.
        cycleSettingLoc.post(new Runnable() {
            @Override
            public void run() {
                // Turns seven button widths minus six gaps into one square side. For example,
                // width 100 and gap 30 give (700 − 180) / 7 = 74, and 7 × 74 + 6 × 30 = 698 fits
                // within 700.
                final int size = (int) ((dayOneView.getWidth()*7 - 6*dip)/7.f);
                setButtonSize(dayOneView, size, dip);
                setButtonSize(dayTwoView, size, dip);
                setButtonSize(dayThreeView, size, dip);
                setButtonSize(dayFourView, size, dip);
                setButtonSize(dayFiveView, size, dip);
                setButtonSize(daySixView, size, dip);
                // The last button gets no right margin, so there are six gaps in total.
                setButtonSize(daySevenView, size, 0);
            }
        });
    }

    private void setButtonSize(View button, int size, int marginRight) {
        // New LinearLayout params replace the button's old ones, so its parent is expected to be a
        // LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.rightMargin = marginRight;
        button.setLayoutParams(layoutParams);
    }

    /**
     * Gives every day the selected style and a checked tag, moves the wheel to its first item and
     * shows a seven-day span.
     */
    private void initDefaultState() {
        setOutSideCancelable(outsideCancelable);
        dayOneView.setTextColor(context.getResources().getColor(AppResources.ColorRes2.white));
        dayTwoView.setTextColor(context.getResources().getColor(AppResources.ColorRes2.white));
        dayThreeView.setTextColor(context.getResources().getColor(AppResources.ColorRes2.white));
        dayFourView.setTextColor(context.getResources().getColor(AppResources.ColorRes2.white));
        dayFiveView.setTextColor(context.getResources().getColor(AppResources.ColorRes2.white));
        daySixView.setTextColor(context.getResources().getColor(AppResources.ColorRes2.white));
        daySevenView.setTextColor(context.getResources().getColor(AppResources.ColorRes2.white));

        dayOneView.setBackground(context.getResources().getDrawable(AppResources.ColorRes2.inspection_primary_color));
        dayTwoView.setBackground(context.getResources().getDrawable(AppResources.ColorRes2.inspection_primary_color));
        dayThreeView.setBackground(context.getResources().getDrawable(AppResources.ColorRes2.inspection_primary_color));
        dayFourView.setBackground(context.getResources().getDrawable(AppResources.ColorRes2.inspection_primary_color));
        dayFiveView.setBackground(context.getResources().getDrawable(AppResources.ColorRes2.inspection_primary_color));
        daySixView.setBackground(context.getResources().getDrawable(AppResources.ColorRes2.inspection_primary_color));
        daySevenView.setBackground(context.getResources().getDrawable(AppResources.ColorRes2.inspection_primary_color));

        // The tag must exist before any click, because onClick unboxes it to boolean and a missing
        // tag would be null.
        dayOneView.setTag(AppResources.IdRes2.checked, true);
        dayTwoView.setTag(AppResources.IdRes2.checked, true);
        dayThreeView.setTag(AppResources.IdRes2.checked, true);
        dayFourView.setTag(AppResources.IdRes2.checked, true);
        dayFiveView.setTag(AppResources.IdRes2.checked, true);
        daySixView.setTag(AppResources.IdRes2.checked, true);
        daySevenView.setTag(AppResources.IdRes2.checked, true);

        Arrays.fill(selectedDays, "1");
        durationWheel.setCurrentItem(0);

        showDuration(7);
    }

    private void bindListeners() {
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        dayOneView.setOnClickListener(this);
        dayTwoView.setOnClickListener(this);
        dayThreeView.setOnClickListener(this);
        dayFourView.setOnClickListener(this);
        dayFiveView.setOnClickListener(this);
        daySixView.setOnClickListener(this);
        daySevenView.setOnClickListener(this);

        durationWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Strips 天 and parses the number, e.g. 14天 gives 14, then refreshes both labels.
                String durationStr = (String)durationAdapter.getItem(index);
                int duration = Integer.valueOf(durationStr.replace("天", ""));
                showDuration(duration);
            }
        });
    }

    public CycleSetting getSetting() {
        return setting;
    }

    /**
     * Day buttons toggle their state and return at once. Cancel closes without committing, confirm
     * commits and then closes, and any other id, such as the panel root, does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        boolean selected = false;
        if (id == AppResources.IdRes2.one || id == AppResources.IdRes2.two || id == AppResources.IdRes2.three ||
                id == AppResources.IdRes2.four || id == AppResources.IdRes2.five || id == AppResources.IdRes2.six ||
                id == AppResources.IdRes2.seven) {
            TextView selectedView = (TextView)v;
            // The tag, not the colors, holds the day's current state.
            boolean checked = (boolean)selectedView.getTag(AppResources.IdRes2.checked);
            if (!checked) {
                selectedView.setTextColor(selectedView.getResources().getColor(AppResources.ColorRes2.white));
                selectedView.setBackground(selectedView.getResources()
                        .getDrawable(AppResources.ColorRes2.inspection_primary_color));
            } else {
                selectedView.setTextColor(selectedView.getResources().getColor(AppResources.ColorRes2.black));
                selectedView.setBackground(selectedView.getResources().getDrawable(AppResources.ColorRes2.gray));
            }

            selected = !checked;
            if (id == AppResources.IdRes2.one) {
                selectedDays[0] = selected ? "1" : "0";
            } else if (id == AppResources.IdRes2.two) {
                selectedDays[1] = selected ? "1" : "0";
            } else if (id == AppResources.IdRes2.three) {
                selectedDays[2] = selected ? "1" : "0";
            } else if (id == AppResources.IdRes2.four) {
                selectedDays[3] = selected ? "1" : "0";
            } else if (id == AppResources.IdRes2.five) {
                selectedDays[4] = selected ? "1" : "0";
            } else if (id == AppResources.IdRes2.six) {
                selectedDays[5] = selected ? "1" : "0";
            } else if (id == AppResources.IdRes2.seven) {
                selectedDays[6] = selected ? "1" : "0";
            }


            // Recomputed from the wheel's current item so the count of available days reflects the
            // new selection.
            String durationStr = (String)durationAdapter.getItem(durationWheel.getCurrentItem());
            int duration = Integer.valueOf(durationStr.replace("天", ""));
            showDuration(duration);

            // The tag is updated last, after the style and selectedDays have already taken the new
            // value.
            selectedView.setTag(AppResources.IdRes2.checked, selected);
            return;
        }

        if (id != AppResources.IdRes2.cancel) {
            if (id != AppResources.IdRes2.confirm) {
                return;
            }
            // A copy, so toggles made after this confirm do not change the committed setting.
            setting.selectedDays = Arrays.copyOf(selectedDays, setting.selectedDays.length);
            setting.duration = (String)durationAdapter.getItem(durationWheel.getCurrentItem());
        }
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Restarts the working state from the committed one. Colors, backgrounds and tags are then
        // rebuilt from it.
        selectedDays = Arrays.copyOf(setting.selectedDays, selectedDays.length);
        dayOneView.setTextColor(context.getResources()
                .getColor(selectedDays[0].equals("1") ? AppResources.ColorRes2.white : AppResources.ColorRes2.black));
        dayTwoView.setTextColor(context.getResources()
                .getColor(selectedDays[1].equals("1") ? AppResources.ColorRes2.white : AppResources.ColorRes2.black));
        dayThreeView.setTextColor(context.getResources()
                .getColor(selectedDays[2].equals("1") ? AppResources.ColorRes2.white : AppResources.ColorRes2.black));
        dayFourView.setTextColor(context.getResources()
                .getColor(selectedDays[3].equals("1") ? AppResources.ColorRes2.white : AppResources.ColorRes2.black));
        dayFiveView.setTextColor(context.getResources()
                .getColor(selectedDays[4].equals("1") ? AppResources.ColorRes2.white : AppResources.ColorRes2.black));
        daySixView.setTextColor(context.getResources()
                .getColor(selectedDays[5].equals("1") ? AppResources.ColorRes2.white : AppResources.ColorRes2.black));
        daySevenView.setTextColor(context.getResources()
                .getColor(selectedDays[6].equals("1") ? AppResources.ColorRes2.white : AppResources.ColorRes2.black));

        dayOneView.setBackground(context.getResources().getDrawable(
                selectedDays[0].equals("1") ? AppResources.ColorRes2.inspection_primary_color : AppResources.ColorRes2.gray));
        dayTwoView.setBackground(context.getResources().getDrawable(
                selectedDays[1].equals("1") ? AppResources.ColorRes2.inspection_primary_color : AppResources.ColorRes2.gray));
        dayThreeView.setBackground(context.getResources().getDrawable(
                selectedDays[2].equals("1") ? AppResources.ColorRes2.inspection_primary_color : AppResources.ColorRes2.gray));
        dayFourView.setBackground(context.getResources().getDrawable(
                selectedDays[3].equals("1") ? AppResources.ColorRes2.inspection_primary_color : AppResources.ColorRes2.gray));
        dayFiveView.setBackground(context.getResources().getDrawable(
                selectedDays[4].equals("1") ? AppResources.ColorRes2.inspection_primary_color : AppResources.ColorRes2.gray));
        daySixView.setBackground(context.getResources().getDrawable(
                selectedDays[5].equals("1") ? AppResources.ColorRes2.inspection_primary_color : AppResources.ColorRes2.gray));
        daySevenView.setBackground(context.getResources().getDrawable(
                selectedDays[6].equals("1") ? AppResources.ColorRes2.inspection_primary_color : AppResources.ColorRes2.gray));

        dayOneView.setTag(AppResources.IdRes2.checked, selectedDays[0].equals("1"));
        dayTwoView.setTag(AppResources.IdRes2.checked, selectedDays[1].equals("1"));
        dayThreeView.setTag(AppResources.IdRes2.checked, selectedDays[2].equals("1"));
        dayFourView.setTag(AppResources.IdRes2.checked, selectedDays[3].equals("1"));
        dayFiveView.setTag(AppResources.IdRes2.checked, selectedDays[4].equals("1"));
        daySixView.setTag(AppResources.IdRes2.checked, selectedDays[5].equals("1"));
        daySevenView.setTag(AppResources.IdRes2.checked, selectedDays[6].equals("1"));

        int duration = Integer.parseInt(setting.duration.replace("天", ""));
        // indexOf must find setting.duration among the adapter items for the wheel to land on it.
        durationWheel.setCurrentItem(durationAdapter.indexOf(setting.duration));
        showDuration(duration);
    }

    /**
     * An inner class, so each instance belongs to a picker. Callers read its public fields
     * directly.
     */
    public class CycleSetting {
        public String[] selectedDays;
        public String duration;
    }
}
