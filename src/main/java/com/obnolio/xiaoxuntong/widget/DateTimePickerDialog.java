/*
 * Shows a date and 24-hour time picker in a dialog docked to the bottom of the screen, and reports
 * a chosen moment that is not in the past. The constructor inflates the layout and reads the
 * picker sizes. onCreate sizes the window and binds the views and buttons. onStart then resets the
 * pickers and restricts the date range. onCreate must therefore bind the picker fields before
 * onStart uses them. Confirm builds a Calendar from both pickers, rejects a past moment with a
 * toast, and otherwise dismisses and passes a "yyyy-MM-dd HH:mm" string and epoch millis to the
 * listener; cancel dismisses and calls onCancel.
 */
package com.obnolio.xiaoxuntong.widget;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.util.DateUtil2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimePickerDialog extends AlertDialog implements View.OnClickListener {
    private Context context = null;
    private View contentView = null;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private Button cancelButton, confirmButton;
    /**
     * Pixel width and side margin applied to every inner NumberPicker; the constructor replaces
     * these defaults with dimension resources.
     */
    private int pickerWidth = 50;
    private int pickerMargin = 2;

    private OnDateTimeSelectListener listener;

    public DateTimePickerDialog(Context context, OnDateTimeSelectListener listener) {
        super(context);
        getContext().setTheme(AppResources.StyleRes2.dialog_no_black);
        this.context = context;
        this.listener = listener;
        contentView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.dg_pick_time, null);

        pickerWidth = context.getResources()
            .getDimensionPixelSize(AppResources.DimenRes.date_time_picker_dimen);
        pickerMargin = context.getResources()
            .getDimensionPixelSize(AppResources.DimenRes.date_time_picker_margin_dimen);
    }

    /**
     * Recursive search for NumberPickers. Direct NumberPicker children are collected, and only
     * LinearLayout children are descended into. The first non-empty nested result is returned at
     * once, dropping pickers gathered so far at this level and skipping later siblings. A null
     * group gives an empty list.
     */
    private List<NumberPicker> findNumberPickers(ViewGroup group) {
        List<NumberPicker> pickers = new ArrayList<NumberPicker>();
        if (null != group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof NumberPicker) {
                    pickers.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPickers((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return pickers;
    }

    /**
     * Runs on every onStart, so showing the dialog again resets both pickers to the current time
     * and recomputes the date limits.
     */
    private void initPickerValues() {
        Calendar calendar = Calendar.getInstance();
        timePicker.setIs24HourView(true);
        // Hour and minute are read before the same calendar is truncated below; moving these calls
        // after the truncation would set the time picker to 00:00.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        // 日期的最小时间设置为今天零点
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));
        // After the four set calls, an instance at 14:37:12.500 becomes 00:00:00.000 of the same
        // day, so the rest of today stays selectable while earlier days are blocked.
        datePicker.setMinDate(calendar.getTimeInMillis());
        // 设置日期的最大时间
        datePicker.setMaxDate(DateUtil2.getOneYearLater(new Date()).getTime());

        // Both pickers are resized only after their ranges are set, using the pixel sizes read in
        // the constructor.
        styleNumberPickers(datePicker);
        styleNumberPickers(timePicker);
    }

    private void styleNumberPickers(FrameLayout container) {
        List<NumberPicker> pickers = findNumberPickers((ViewGroup) container);
        for (NumberPicker picker : pickers) {
            applyPickerLayout(picker);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void applyPickerLayout(NumberPicker picker) {
        // Each picker gets new LinearLayout params with a fixed width, wrapped height and equal
        // left and right margins, replacing whatever params it had.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pickerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(pickerMargin, 0, pickerMargin, 0);
        picker.setLayoutParams(layoutParams);
    }

    private void bindViews() {
        datePicker = (DatePicker) contentView.findViewById(AppResources.IdRes2.date_picker);
        timePicker = (TimePicker) contentView.findViewById(AppResources.IdRes2.time_picker);
        confirmButton = (Button) contentView.findViewById(AppResources.IdRes2.btn_confirm);
        cancelButton = (Button) contentView.findViewById(AppResources.IdRes2.btn_cancel);

        // 孩子模式的背景
        if (UserInfoManager.getInstance().getUserInfo().roleType == 0) {
            cancelButton.setBackgroundResource(AppResources.DrawableRes2.normal_btn_bg_kid);
            confirmButton.setBackgroundResource(AppResources.DrawableRes2.normal_btn_bg_kid);
        }
    }

    private void bindClickListeners() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes2.btn_confirm) {
            // The five-field set keeps the seconds and millis from getInstance. Picking the
            // current minute therefore gives a time at or just before the later new Date(), and it
            // is normally rejected. DatePicker months are zero-based like Calendar's, so they pass
            // straight through.
            Calendar cal = Calendar.getInstance();
            cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String time = df.format(cal.getTime());
            if (cal.getTime().before(new Date())) {// 比较时间
                Toast.makeText(context,
                    context.getString(AppResources.StringRes2.send_time_should_bigger_current_time),
                    Toast.LENGTH_SHORT).show();
                return;
            }

            // The dialog closes before the listener runs; the string and the millis both come from
            // the same cal, so they describe the same minute.
            this.dismiss();
            if (listener != null) {
                listener.onDateTimeSelected(time, cal.getTime().getTime());
            }
        } else if (id == AppResources.IdRes2.btn_cancel) {
            // Cancel also dismisses before notifying, and it reports nothing but the callback.
            this.dismiss();

            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    /**
     * 创建对话框
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Full display width and half its height, e.g. a 1920 px tall display gives a 960 px
        // window pinned to the bottom edge.
        lp.width = display.getWidth() * 1;// 设置宽度
        lp.height = (int) ((display.getHeight()) * 0.5);// 设置高度
        lp.gravity = Gravity.BOTTOM;

        getWindow().setAttributes(lp);
        // With both outside-touch and back-key cancelling off, the two buttons are the only way to
        // close the dialog, so the listener always hears of the outcome.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Views are bound here, before onStart calls initPickerValues, which dereferences the
        // picker fields.
        bindViews();
        bindClickListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();

        initPickerValues();
    }

    /**
     * Callback for the result: timestamp is epoch milliseconds of the chosen minute, and time is
     * its "yyyy-MM-dd HH:mm" text.
     */
    public interface OnDateTimeSelectListener {
        public void onDateTimeSelected(String time, long timestamp);

        public void onCancel();
    }
}
