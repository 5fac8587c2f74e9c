/*
 * A bottom picker with an hour wheel (0 to 23) and a minute wheel (0 to 59). Confirm stores the
 * two wheels' current item strings in setting and clears its cancelled flag. Cancel sets the flag,
 * and both buttons then close the picker. show() moves the wheels to the last stored hour and
 * minute. getSetting gives callers the stored result.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.adapter2.NumberWheelAdapter;
import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.view.BasePickerView;

public class SignInTimePicker extends BasePickerView implements View.OnClickListener {
    private TimeSetting setting;
    private Context context;
    private boolean outsideCancelable;

    private TextView cancelView;
    private TextView confirmView;

    private WheelView hourWheel;
    private WheelAdapter hourAdapter;

    private WheelView minuteWheel;
    private WheelAdapter minuteAdapter;

    public static class TimeSettingBuilder {
        private Context context;
        private boolean outsideCancelable = true;

        public static TimeSettingBuilder of(Context context) {
            TimeSettingBuilder timeSettingBuilder = new TimeSettingBuilder();
            timeSettingBuilder.context = context;

            return timeSettingBuilder;
        }

        public SignInTimePicker build() {
            return new SignInTimePicker(this);
        }
    }

    public SignInTimePicker(TimeSettingBuilder builder) {
        super(builder.context);
        super.initViews();
        super.init();

        this.context = builder.context;
        this.outsideCancelable = builder.outsideCancelable;
        this.setting = new TimeSetting();
        // Starts as cancelled, with hour and minute at zero. These strings must match adapter
        // items for show() to position the wheels.
        setting.cancelled = true;
        setting.hour = "0时";
        setting.minute = "0分";

        inflateLayout(context);
        bindListeners();
        initDefaultState();
    }

    private void inflateLayout(Context context) {
        View timeSettingLoc = LayoutInflater.from(context).inflate(
                AppResources.LayoutRes.ms_sign_in_teacher_time_setting_layout, contentContainer);
        // Clicks on the panel reach onClick and fall into its final return, so they are taken
        // inside the panel without closing it.
        timeSettingLoc.setOnClickListener(this);

        cancelView = timeSettingLoc.findViewById(AppResources.IdRes2.cancel);
        confirmView = timeSettingLoc.findViewById(AppResources.IdRes2.confirm);
        hourWheel = timeSettingLoc.findViewById(AppResources.IdRes2.hour);
        hourWheel.setCyclic(false);
        minuteWheel = timeSettingLoc.findViewById(AppResources.IdRes2.minute);
        minuteWheel.setCyclic(false);

        // Items carry a 时 suffix for hours and 分 for minutes, which is the format setting.hour and
        // setting.minute use.
        hourAdapter = new NumberWheelAdapter(0, 23, "时");
        hourWheel.setAdapter(hourAdapter);

        minuteAdapter = new NumberWheelAdapter(0, 59, "分");
        minuteWheel.setAdapter(minuteAdapter);
    }

    private void initDefaultState() {
        setOutSideCancelable(outsideCancelable);
    }

    private void bindListeners() {
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    public TimeSetting getSetting() {
        return setting;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes2.cancel) {
            // Only these two buttons write cancelled. Closing the picker any other way leaves its
            // last value in place.
            setting.cancelled = true;
        } else if (id == AppResources.IdRes2.confirm){
            setting.cancelled = false;
            // Stored as item strings, e.g. 8时, not as numbers.
            setting.hour = (String)hourAdapter.getItem(hourWheel.getCurrentItem());
            setting.minute = (String)minuteAdapter.getItem(minuteWheel.getCurrentItem());
        } else {
            return;
        }

        dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Moves the wheels to the last confirmed values, or to the zero defaults before any
        // confirm.
        hourWheel.setCurrentItem(hourAdapter.indexOf(setting.hour));
        minuteWheel.setCurrentItem(minuteAdapter.indexOf(setting.minute));
    }

    public class TimeSetting {
        public String hour;
        public String minute;
        public boolean cancelled;
    }
}
