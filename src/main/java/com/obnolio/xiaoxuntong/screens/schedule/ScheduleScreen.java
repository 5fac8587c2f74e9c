/*
 * Shows a week's class timetable as a horizontal list of day columns beside a fixed time column,
 * with a spinner for picking the week. At creation it sends two separate requests: one for the
 * schedule with no week or term, and one for the list of weeks that fills the spinner. The first
 * schedule answer records the current term and week. selectCurrentWeek then moves the spinner to
 * that week once both the week and the week list are known, whichever arrives second. Picking a
 * week, by the user or by that jump, reloads the schedule for that week's id, and isWeekShown
 * drops answers for weeks that are no longer selected.
 */
package com.obnolio.xiaoxuntong.screens.schedule;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.ack.AckGradeClass;
import com.obnolio.xiaoxuntong.ack.schedule.AckScheduleList;
import com.obnolio.xiaoxuntong.ack.schedule.AckWeek;
import com.obnolio.xiaoxuntong.schedule.adapter.ScheduleDayAdapter;
import com.obnolio.xiaoxuntong.schedule.adapter.ScheduleTimeAdapter;
import com.obnolio.xiaoxuntong.schedule.adapter.ScheduleWeekAdapter;
import com.obnolio.xiaoxuntong.databinding.ScheduleBinding;
import com.obnolio.xiaoxuntong.manager.RescheduleManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课表
 */
public class ScheduleScreen extends BaseScreenFragment {

    // 是否是第一次加载
    private boolean firstLoad = true;
    private ScheduleBinding binding;
    private ScheduleWeekAdapter weekSpinnerAdapter;
    private ScheduleTimeAdapter timeAdapter;
    private ScheduleDayAdapter courseAdapter;

    /**
     * Weeks as returned by the week request. It stays null until that request succeeds, and
     * selectCurrentWeek checks for that.
     */
    private List<AckWeek> weekList;
    // 当前学期
    private int term;
    /**
     * Week reported by the latest applied schedule answer, set together with term. It is null
     * until such an answer arrives.
     */
    private AckWeek currentWeek;

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        binding = ScheduleBinding.inflate(layoutinflater, viewgroup, false);
        initView();
        bindListeners();
        return binding.getRoot();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        binding.topBar.setMode(1);
        binding.topBar.getTitle().setText(AppResources.StringRes2.schedule);
        binding.topBar.getLeftBtn().setVisibility(View.VISIBLE);

        weekSpinnerAdapter = new ScheduleWeekAdapter(mContext);
        binding.weekSpinner.setAdapter(weekSpinnerAdapter);
        // 一周的课表列表
        binding.curriculumList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        courseAdapter = new ScheduleDayAdapter(mContext);
        binding.curriculumList.setAdapter(courseAdapter);

        TextView tipTv = binding.emptyView.findViewById(AppResources.id.tip_tv);
        tipTv.setText(getResources().getString(AppResources.StringRes2.no_data_tip));

        // 固定的时间列表
        RecyclerView recyclerView = new RecyclerView(mContext);
        // The top padding is 37 + 18.5 = 55.5 dp, converted to pixels, which shifts the time rows
        // down by that amount.
        recyclerView.setPadding(0, ScreenUtils.dpToPx(37 + 18.5f), 0, 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext) {
            // 禁止滚动
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        timeAdapter = new ScheduleTimeAdapter(mContext);
        recyclerView.setAdapter(timeAdapter);
        // 将时间列表交给课表适配器
        courseAdapter.setTimeView(recyclerView);

        // 获取课表列表
        loadSchedule("", "");
        // 获取周信息，列表
        RescheduleManager.getInstance().getWeekList(new AckHttpCallback() {
            @Override
            public void onSuccess(AckBase ack, String message) {
                // A null data field or a failed request leaves weekList null and the spinner
                // without weeks.
                if (AppUtils.isNotNull(ack.data)) {
                    weekList = (List<AckWeek>) ack.data;
                    // 获取周信息为空的情况
                    binding.emptyView.setVisibility(weekList.size() == 0 ? View.VISIBLE : View.GONE);
                    weekSpinnerAdapter.setWeeks(weekList);
                    // This needs currentWeek from the first schedule answer. If that answer has
                    // not arrived yet, the call does nothing and the schedule callback makes the
                    // jump instead.
                    selectCurrentWeek();
                }
            }

            @Override
            public void onException(Throwable t) {

            }
        });
    }

    /**
     * 获取课表列表
     */
    private void loadSchedule(String weekId, String term) {
        // One progress indicator covers the whole request chain, and every exit path below,
        // success or failure, cancels it.
        showInProgress("正在获取课表信息", true, true);
        // For non-teacher accounts the class list is fetched first and its first class is chosen.
        // Teachers request the schedule directly.
        if (!Engine.getInstance().isTeacher()) {
            // 获取班级列表
            RescheduleManager.getInstance().getGradeClassList(new AckHttpCallback() {
                @Override
                public void onSuccess(AckBase ack, String message) {
                    if (ack.data instanceof ArrayList) {
                        ArrayList<AckGradeClass> ackList = (ArrayList<AckGradeClass>) ack.data;
                        // The chosen class id is stored in the manager's static classId before
                        // getScheduleList is called. The first entry's mClassOfGrades must hold at
                        // least one class.
                        if (AppUtils.isListNotEmpty(ackList)) {
                            // 取第一个班级查询课表
                            RescheduleManager.classId = ackList.get(0).mClassOfGrades.get(0).classId;
                            // 获取课表列表
                            RescheduleManager.getInstance().getScheduleList(weekId, term, new AckHttpCallback() {
                                @Override
                                public void onSuccess(AckBase ack, String message) {
                                    cancelInProgress();
                                    // An answer is applied only when isWeekShown agrees, so a late
                                    // reply for an earlier pick cannot overwrite a newer week.
                                    if (AppUtils.isNotNull(ack.data) && isWeekShown(weekId)) {
                                        AckScheduleList data = (AckScheduleList) ack.data;
                                        // An empty course list leaves the previous columns and
                                        // times in place, but term and week below are still
                                        // updated. The time rows are taken from the first day's
                                        // entries.
                                        if (data.course != null && data.course.size() > 0) {
                                            courseAdapter.setItems(data.course);
                                            // 设置时间列表
                                            timeAdapter.setItems(data.course.get(0).data);
                                        }
                                        // The field is qualified because the parameter named term
                                        // shadows it.
                                        ScheduleScreen.this.term = data.term;
                                        ScheduleScreen.this.currentWeek = data.week;

                                        // Only the initial, week-less load triggers the jump to
                                        // the current week; loads for a chosen week do not.
                                        if (weekId.isEmpty()) {
                                            selectCurrentWeek();
                                        }
                                    }
                                }

                                @Override
                                public void onException(Throwable t) {
                                    cancelInProgress();
                                }
                            });
                            // Returning here skips the cancel below, because the schedule
                            // callbacks cancel the indicator themselves.
                            return;
                        }
                    }
                    // This is reached when the data is not an ArrayList or the list is empty, and
                    // no schedule is requested then.
                    cancelInProgress();
                }

                @Override
                public void onException(Throwable t) {
                    cancelInProgress();
                }
            });
        } else {
            // Same handling as the non-teacher branch, without the class lookup.
            RescheduleManager.getInstance().getScheduleList(weekId, term, new AckHttpCallback() {
                @Override
                public void onSuccess(AckBase ack, String message) {
                    cancelInProgress();
                    if (AppUtils.isNotNull(ack.data) && isWeekShown(weekId)) {
                        AckScheduleList data = (AckScheduleList) ack.data;
                        if (data.course != null && data.course.size() > 0) {
                            courseAdapter.setItems(data.course);
                            timeAdapter.setItems(data.course.get(0).data);
                        }
                        ScheduleScreen.this.term = data.term;
                        ScheduleScreen.this.currentWeek = data.week;

                        if (weekId.isEmpty()) {
                            selectCurrentWeek();
                        }
                    }
                }

                @Override
                public void onException(Throwable t) {
                    cancelInProgress();
                }
            });
        }
    }

    /** Whether an answer for this week is still the one to show: the first load's (no week asked) or the chosen week's, not a week chosen before it. */
    private boolean isWeekShown(String weekId) {
        Object chosen = binding.weekSpinner.getSelectedItem();
        // Example: the user picks week 3, then week 5 before week 3's answer arrives. When it
        // arrives the spinner holds week 5, "5" differs from "3", and the answer is dropped. A
        // null or non-AckWeek selection lets every answer through.
        return weekId.isEmpty() || !(chosen instanceof AckWeek) || String.valueOf(((AckWeek) chosen).weekId).equals(weekId);
    }

    /**
     * 跳转到当前周
     */
    private void selectCurrentWeek() {
        // firstLoad makes this jump happen at most once, and only after both currentWeek and
        // weekList are set. Weeks are matched by id, and when nothing matches the spinner stays
        // where it is.
        if (firstLoad && currentWeek != null && weekList != null) {
            firstLoad = false;
            for (int i = 0; i < weekList.size(); i++) {
                if (currentWeek.weekId == weekList.get(i).weekId) {
                    // A changed selection fires the spinner listener, which loads that week's
                    // schedule.
                    binding.weekSpinner.setSelection(i, true);
                    break;
                }
            }
        }
    }

    /**
     * 设置监听事件
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void bindListeners() {
        binding.topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.goBackDefault();
            }
        });
        // 切换周
        binding.weekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof AckWeek) {
                    int weekId = ((AckWeek) item).weekId;
                    // Passes the term from the latest applied schedule answer. Before any answer
                    // this is "0", because the int field defaults to zero.
                    loadSchedule(String.valueOf(weekId), String.valueOf(term));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void handleMessage(Bundle b) {
    }

    @Override
    public void onBack() {
        engine.goBackDefault();
    }

    @Override
    public void refresh(boolean down) {

    }

    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
    }

    @Override
    protected void screenTrack() {
        super.screenTrack();
        // Adds this screen's own tracking path after the base tracking.
        engine.trackEvent("/mine/curriculum", "");
    }
}
