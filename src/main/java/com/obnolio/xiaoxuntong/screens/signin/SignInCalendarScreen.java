/*
 * Shows a task's planned sign-in days as a grid, one cell per calendar day starting from the
 * task's creation date. buildDays turns the server's recorded days into an unbroken run of dates
 * and fills the gaps with placeholder days, and the adapter displays that list. The task can be
 * set before or after the view exists. Each fill recomputes a grid height and posts the callback
 * so an embedder can read getGridHeight.
 */
package com.obnolio.xiaoxuntong.screens.signin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInParentDetailTaskInfo;
import com.obnolio.xiaoxuntong.adapter2.SignInCalendarAdapter;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.MSGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打卡-签到日历
 */
public class SignInCalendarScreen extends BaseScreenFragment {

    /**
     * Set by setTaskInfo, possibly before onCreateView, in which case onInitData uses it.
     */
    private AckSignInParentDetailTaskInfo taskInfo;

    private SignInCalendarAdapter adapter;

    private MSGridView gridView;

    /**
     * Computed from the cell count, not from layout; 0 until refreshGridHeight runs.
     */
    private int gridHeight;

    private Runnable callback;

    @Override
    public void onBack() {
        engine.goBackDefault();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        cancelFullScreen();

        rootView = inflater.inflate(AppResources.layout.ui_sign_in_parent_detail_calendar, container, false);
        mContext = container.getContext();
        this.onInitVariable();
        this.onInitView();
        this.onInitEvent();
        this.onInitData();

        isExit = false;
        engine.resetBottomScreen();
        return rootView;
    }

    @Override
    protected void onInitData() {
        // The grid is filled here only if the task has at least one recorded day, whereas
        // setTaskInfo only requires a non-null task.
        if (taskInfo != null && taskInfo.data.days != null && taskInfo.data.days.size() > 0) {
            gridView.setVisibility(View.VISIBLE);
            adapter.setDays(this.buildDays(taskInfo));
            adapter.notifyDataSetChanged();
            refreshGridHeight();
        }
    }

    @Override
    protected void onInitEvent() {

    }

    @Override
    protected void onInitView() {
        gridView = rootView.findViewById(AppResources.id.calendar);
        adapter = new SignInCalendarAdapter(mContext);
        gridView.setAdapter(adapter);
    }

    @Override
    public void refresh(boolean down) {

    }

    @Override
    public void refresh(boolean down, Object argv) {
        super.refresh(down, argv);

    }

    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {

    }

    @Override
    public void onResume() {
        super.onResume();
        engine.resetBottomScreen();
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void handleMessage(Bundle b) {

    }

    public void setTaskInfo(AckSignInParentDetailTaskInfo taskInfo) {
        this.taskInfo = taskInfo;
        if (adapter != null && this.taskInfo != null) {
            gridView.setVisibility(View.VISIBLE);
            adapter.setDays(this.buildDays(taskInfo));
            adapter.notifyDataSetChanged();
            refreshGridHeight();
        }
    }

    private void refreshGridHeight() {
        // Rows of five cells, rounded up, each 120 dp high. Example: 12 cells give 12 / 5 = 2,
        // plus 1 row for the remainder of 2, so 3 rows or 360 dp converted to pixels.
        gridHeight = ((adapter.getCount() / 5) + (((adapter.getCount() % 5) == 0) ? 0 : 1)) * AppUtils.dipToPx((getContext()), 120);
        gridView.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    public int getGridHeight() {
        // Falls back to the laid-out height while no computed height exists yet.
        if (gridHeight > 0) {
            return gridHeight;
        }
        return gridView.getHeight();
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    /**
     * Pattern used both to parse the server's date strings and to build the map keys.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public List<AckSignInParentDetailTaskInfo.Data.Day> buildDays(AckSignInParentDetailTaskInfo taskInfo) {
        List<AckSignInParentDetailTaskInfo.Data.Day> days = new ArrayList<>();
        try {
            // The span counts plancheckindays days, including the creation day, so the end date is
            // creation plus totalDays - 1. A value of zero or less puts the end before the start
            // and gives an empty result.
            int totalDays = taskInfo.data.plancheckindays;
            Date createDate = dateFormat.parse(taskInfo.data.createtime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(createDate);
            calendar.add(Calendar.DATE, totalDays - 1);
            Date endDate = calendar.getTime();

            Map<String, AckSignInParentDetailTaskInfo.Data.Day> dateMap = new HashMap<>();
            // 构建表
            if (taskInfo.data.days != null && taskInfo.data.days.size() > 0) {
                for (AckSignInParentDetailTaskInfo.Data.Day day : taskInfo.data.days) {
                    // Parsing and reformatting gives every recorded day a key in the same form,
                    // because parse reads only the leading date part. When two recorded days share
                    // a date, the first one is kept.
                    Date date = dateFormat.parse(day.date);
                    String dateStr = dateFormat.format(date);
                    if (!dateMap.containsKey(dateStr)) {
                        dateMap.put(dateStr, day);
                    }
                }
            }

            // Example: three planned days with a record only on the second give a placeholder, the
            // recorded day, then another placeholder.
            while (createDate.compareTo(endDate) <= 0) {
                calendar.setTime(createDate);
                String dateStr = dateFormat.format(calendar.getTime());
                if (dateMap.containsKey(dateStr)) {
                    days.add(dateMap.get(dateStr));
                } else {
                    AckSignInParentDetailTaskInfo.Data.Day day = new AckSignInParentDetailTaskInfo.Data.Day();
                    day.date = dateStr;
                    // An id of -1 marks a day built here that has no recorded entry.
                    day.id = -1;
                    days.add(day);
                }

                calendar.add(Calendar.DATE, 1);
                createDate = calendar.getTime();
            }

        } catch (Exception e) {
            // Any parse failure stops the build and returns the days collected so far, which may
            // be none.
            e.printStackTrace();
        }

        return days;
    }
}
