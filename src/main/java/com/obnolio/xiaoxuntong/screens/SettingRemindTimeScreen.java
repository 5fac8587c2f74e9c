/*
 * Edits when message reminders fire: either all day, or only between a start and an end time
 * stored in GeneralSettings as zero-padded HH:mm strings. Checking the all-day row hides the range
 * rows; the flag is set in settings at once but only persisted when leaving by back. Tapping the
 * start or end row records which end is being edited in the settings vibrate flag, true for start
 * and false for end. showTimePicker then opens a wheel picker preset to that end's current value.
 * The picked time goes through saveTimeRange, which keeps start earlier than end and saves
 * immediately.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.setting.GeneralSettings;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppUtils2;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.bigkoo.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 消息提醒时间
 */
public class SettingRemindTimeScreen extends BaseScreenFragment implements View.OnClickListener {
    private RelativeLayout allDayLayout = null;
    private RelativeLayout rangeTimeLayout = null;
    private RelativeLayout startTimeLayout = null;
    private RelativeLayout endTimeLayout = null;
    private CheckBox rangeCheckBox = null;
    private TextView startTimeText = null;
    private TextView endTimeText = null;

    private GeneralSettings settings = null;
    private TimePickerView timePicker;
    /**
     * Hour and minute of the time being edited. showTimePicker sets them from settings, and the
     * picker callback overwrites them before saveTimeRange formats them.
     */
    int hour, minute;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.setting_general_remind_time, container, false);

        settings = GeneralSettings.getInstance();

        TopBar topBar = (TopBar) view.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(AppResources.StringRes2.text_msg_remind_time_setting);
        topBar.getRightBtn().setVisibility(View.GONE);
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persists the all-day flag before leaving, matching onBack.
                saveRangeEnabled();
                engine.goBackDefault();
            }
        });

        allDayLayout = (RelativeLayout) view.findViewById(AppResources.IdRes2.all_day_remind_rl);
        allDayLayout.setOnClickListener(this);
        rangeTimeLayout = (RelativeLayout) view.findViewById(AppResources.IdRes2.rang_time_remind_rl);
        rangeTimeLayout.setOnClickListener(this);
        startTimeLayout = (RelativeLayout) view.findViewById(AppResources.IdRes2.start_time_setting_rl);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout = (RelativeLayout) view.findViewById(AppResources.IdRes2.end_time_setting_rl);
        endTimeLayout.setOnClickListener(this);
        rangeCheckBox = (CheckBox) view.findViewById(AppResources.IdRes2.remind_time_chkbox);
        if (UserInfoManager.getInstance().getUserInfo().roleType == 1) {
            rangeCheckBox.setButtonDrawable(AppResources.DrawableRes2.pictures_select_icon_blue);
        } else {
            rangeCheckBox.setButtonDrawable(AppResources.DrawableRes2.pictures_select_icon);
        }
        startTimeText = (TextView) view.findViewById(AppResources.IdRes2.remind_time_start_tv);
        // The texts are filled once here; later changes are pushed into them by saveTimeRange.
        startTimeText.setText(settings.getRemindStartTime());
        endTimeText = (TextView) view.findViewById(AppResources.IdRes2.remind_time_end_tv);
        endTimeText.setText(settings.getRemindEndTime());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applied on each resume so the checkbox and row visibility follow the stored flag.
        applyRangeVisibility();
    }

    @Override
    public void onBack() {
        // Like the top-bar back, this persists the flag set by toggleRangeRemind.
        saveRangeEnabled();
        engine.goBackDefault();
    }


    @Override
    public void handleMessage(Bundle data) {

    }


    @Override
    public void refresh(boolean isFullScreen) {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View v) {
        if (v == allDayLayout)
            toggleRangeRemind();
        else if (v == startTimeLayout) {
            // The vibrate flag is the marker for which end is being edited: true for start, false
            // for end. showTimePicker and saveTimeRange both read it, so it must be set before the
            // picker opens.
            settings.setVibrateOn(true);
            showTimePicker();
        } else if (v == endTimeLayout) {
            settings.setVibrateOn(false);
            showTimePicker();
        }
    }

    /**
     * Flips the checkbox. When it becomes unchecked (flag 0) the three range rows are shown; when
     * checked (flag 1) they are hidden. The flag is set in memory only, and saveRangeEnabled
     * persists it on exit.
     */
    private void toggleRangeRemind() {
        int visibility;
        if (rangeCheckBox.isChecked()) {
            rangeCheckBox.setChecked(false);
            visibility = View.VISIBLE;
            settings.setAllDayRemindFlag(0);
        } else {
            rangeCheckBox.setChecked(true);
            visibility = View.GONE;
            settings.setAllDayRemindFlag(1);
        }

        rangeTimeLayout.setVisibility(visibility);
        startTimeLayout.setVisibility(visibility);
        endTimeLayout.setVisibility(visibility);
    }

    /**
     * Gives the same result as toggleRangeRemind but is driven by the stored flag instead of the
     * current checkbox; any non-zero flag counts as all day. Writing the flag back turns such a
     * value into 1 in memory.
     */
    private void applyRangeVisibility() {
        int visibility;
        if (settings.getAllDayRemindFlag() == 0) {
            rangeCheckBox.setChecked(false);
            visibility = View.VISIBLE;
            settings.setAllDayRemindFlag(0);
        } else {
            rangeCheckBox.setChecked(true);
            visibility = View.GONE;
            settings.setAllDayRemindFlag(1);
        }

        rangeTimeLayout.setVisibility(visibility);
        startTimeLayout.setVisibility(visibility);
        endTimeLayout.setVisibility(visibility);
    }

    /**
     * The checkbox state decides at exit: checked stores 1 and unchecked stores 0, then the
     * settings are persisted.
     */
    private void saveRangeEnabled() {
        if (rangeCheckBox.isChecked())
            settings.setAllDayRemindFlag(1);
        else
            settings.setAllDayRemindFlag(0);
        settings.save();
    }

    private boolean saveTimeRange() {
        // Zero padding makes plain string comparison match time order. 9:05 becomes "09:05", which
        // sorts before "18:30"; unpadded, "9:05" would sort after "18:30".
        String time = String.format("%02d", hour) + ":" + String.format("%02d", minute);
        String compareTime;
        if (settings.isVibrateOn()) {
            compareTime = settings.getRemindEndTime();
            // Start must be strictly before the stored end, so an equal time is rejected. With end
            // "18:00", a start of "18:00" shows the warning and nothing is stored.
            if (time.compareTo(compareTime) < 0) {
                startTimeText.setText(time);
                settings.setRemindStartTime(time);
            } else {
                Toast.makeText(engine.getActivity(), "开始时间要小于结束时间:" + compareTime, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            compareTime = settings.getRemindStartTime();
            // End must be strictly after the stored start; equal times are rejected here too.
            if (time.compareTo(compareTime) > 0) {
                endTimeText.setText(time);
                settings.setRemindEndTime(time);
            } else {
                Toast.makeText(engine.getActivity(), "结束时间要大于开始时间:" + compareTime, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // Reached only when the new time was accepted; a rejected pick returns false before any
        // save.
        settings.save();
        return true;
    }


    public void showTimePicker() {
        // The stored value must contain a colon with numeric parts on both sides, or the split or
        // parseInt below throws.
        String sendTime = settings.isVibrateOn() ? settings.getRemindStartTime() : settings.getRemindEndTime();
        String[] time = sendTime.split(":");
        hour = Integer.parseInt(time[0]);
        minute = Integer.parseInt(time[1]);

        // The picker is built once and reused. Its callback reaches saveTimeRange, which reads the
        // vibrate flag at selection time, so each pick targets whichever end was tapped last.
        if (null == timePicker) {

            TimePickerView.Builder timePickerViewBuilder = new TimePickerView.Builder(engine.getActivity(), new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // The selected Date is reduced to hour and minute by formatting and then
                    // splitting, so 07:45 gives hour 7 and minute 45.
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    String selectTime = format.format(date);

                    String[] time = selectTime.split(":");
                    int Hour = Integer.parseInt(time[0]);
                    int Minute = Integer.parseInt(time[1]);
                    hour = Hour;
                    minute = Minute;
                    saveTimeRange();
                }
            });
            timePickerViewBuilder.setTitleText(getResources().getString(AppResources.StringRes2.text_time_setting))
                    .setType(TimePickerView.Type.HOURS_MINS)
                    .setContentSize(20)
                    .setDividerColor(AppUtils2.getColorValue(AppResources.ColorRes2.gray))
                    .setBgColor(AppUtils2.getColorValue(AppResources.ColorRes2.homework_screen_bg_color))
                    .setTitleBgColor(0xFFFFFFFF)
                    .setTitleColor(AppUtils2.getColorValue(AppResources.ColorRes2.black))
                    .setCancelColor(AppUtils2.getColorValue(AppResources.ColorRes2.gray))
                    .setSubmitColor(AppUtils2.getColorValue(AppResources.ColorRes2.gray))
                    .setTextColorCenter(AppUtils2.getColorValue(AppResources.ColorRes2.homework_default_text_color))
                    .isCenterLabel(false);
            timePicker = timePickerViewBuilder.build();
        }

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        try {
            // The unpadded text, such as "7:5", still parses with HH:mm. If parsing fails, the
            // stack trace is printed and the picker opens at the current time.
            calendar.setTime(simpleDateFormat.parse(hour + ":" + minute));
        } catch (Exception e) {
            e.printStackTrace();
        }

        timePicker.setDate(calendar);
        timePicker.show();

    }

    /**
     * Feeds a TimePickerDialog result into the same hour and minute fields and then into
     * saveTimeRange.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int Hour, int Minute) {
            hour = Hour;
            minute = Minute;

            saveTimeRange();
        }
    };
}
