/*
 * Edits one reminder time: the start time when vibrate is on, otherwise the end time. onResume
 * loads the stored "HH:mm" string into a 24-hour picker and tracks changes in hour and minute. The
 * confirm button formats them back to "HH:mm", checks the order against the other bound by string
 * comparison, and saves and leaves only if start stays before end.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obnolio.xiaoxuntong.AppResources.DrawableRes2;
import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.setting.GeneralSettings;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class TimeSettingScreen extends BaseScreenFragment {
    public static final String TAG = TimeSettingScreen.class.getCanonicalName();
    TopBar topBar;
    TimePicker timePicker;
    /**
     * The picker's current values. onResume sets them from the stored time, the change listener
     * updates them, and saveTime reads them.
     */
    int hour;
    int minute;
    private GeneralSettings settings = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View timeSettingsView = inflater.inflate(LayoutRes.set_time, container, false);
        settings = GeneralSettings.getInstance();

        topBar = (TopBar) timeSettingsView.findViewById(IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(StringRes2.text_time_setting);

        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                engine.goBack();
            }
        });

        topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The confirm button leaves only when saveTime accepted and stored the time; the
                // left button leaves without saving.
                if (saveTime()) {
                    engine.goBack();
                }
            }
        });

        topBar.getRightBtn().setBackgroundResource(DrawableRes2.title_btn_confirm);

        timePicker = (TimePicker) timeSettingsView.findViewById(IdRes2.timePicker);

        return timeSettingsView;
    }

    @Override
    public void onResume() {
        super.onResume();
        String time = null;
        // Vibrate on means this screen edits the start time, off means the end time. saveTime uses
        // the same test, so the two must stay in step.
        if (settings.isVibrateOn()) {
            time = settings.getRemindStartTime();
        } else {
            time = settings.getRemindEndTime();
        }

        // The stored time must hold two numbers around a colon; "07:05" gives hour 7 and minute 5.
        // Any other shape makes the index or parseInt throw.
        String[] moments = time.split(":");
        hour = java.lang.Integer.parseInt(moments[0]);
        minute = java.lang.Integer.parseInt(moments[1]);

        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(new Integer(hour));
        timePicker.setCurrentMinute(new Integer(minute));
        // The listener is attached after the initial values are set, and the fields already hold
        // those values.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            public void onTimeChanged(TimePicker view, int hour,
                                      int minute) {
                TimeSettingScreen.this.hour = hour;
                TimeSettingScreen.this.minute = minute;
            }
        });
    }

    @Override
    public void refresh(boolean fromInner) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void handleMessage(Bundle data) {
    }

    private boolean saveTime() {
        String result = "";
        // %02d zero-pads, so hour 9 and minute 5 become "09:05". Padded times compare as strings
        // in the same order as in time.
        result += String.format("%02d", hour) + ":";
        result += String.format("%02d", minute);

        String destinationTime = null;
        if (settings.isVibrateOn()) {
            destinationTime = settings.getRemindEndTime();
            // Start must be strictly before end. With end "08:00", both "09:05" and "08:00" are
            // rejected and nothing is saved.
            if (result.compareTo(destinationTime) >= 0) {
                Toast.makeText(engine.getActivity(), "开始时间要小于结束时间:" + destinationTime, Toast.LENGTH_SHORT).show();
                return false;
            }
            settings.setRemindStartTime(result);
        } else {
            destinationTime = settings.getRemindStartTime();
            // End must be strictly after start, so equal times are rejected here too.
            if (result.compareTo(destinationTime) <= 0) {
                Toast.makeText(engine.getActivity(), "结束时间要大于开始时间:" + destinationTime, Toast.LENGTH_SHORT).show();
                return false;
            }
            settings.setRemindEndTime(result);
        }
        // Settings are persisted only after the check passes; a false return keeps the screen
        // open.
        settings.save();
        return true;
    }


}
