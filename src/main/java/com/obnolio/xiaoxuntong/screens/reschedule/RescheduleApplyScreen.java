/*
 * Walks the user through a chain of choices for a reschedule request (class, subject, date,
 * lesson, then teacher) and submits the result through RescheduleManager. The options for each
 * step come from getRescheduleInfo, which is called again after a class, a date or a lesson is
 * picked, carrying the ids chosen so far. Picking an item records its id and clears every later
 * choice, its list and its id, so stale ids are not carried forward. The click handler refuses a
 * step until the text of the step before it is filled. When a response carries a lesson list, the
 * lesson picker opens at once, and the teachers arrive with the fetch that a lesson pick triggers.
 */
package com.obnolio.xiaoxuntong.screens.reschedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ack.reschedule.AckRescheduleInfo;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.databinding.RescheduleApplyBinding;
import com.obnolio.xiaoxuntong.manager.RescheduleManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.DateUtil2;
import com.obnolio.xiaoxuntong.widget.ConfirmDialog3;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RescheduleApplyScreen extends BaseScreenFragment implements ClickHandler {

    /**
     * Option lists from the latest getRescheduleInfo response; a field keeps its old list when a
     * response omits it, and picks reset later lists to null. The picker index is used to read
     * these lists, so their order must match what the picker was shown.
     */
    public List<AckRescheduleInfo.Grade> grades;
    public List<AckRescheduleInfo.Lessons> lessons;
    public List<AckRescheduleInfo.Subject> subjects;
    public List<AckRescheduleInfo.Teacher> teachers;

    private RescheduleApplyBinding binding;
    private TimePickerView timePicker;
    private OptionsPickerView optionsPicker;

    /**
     * Ids of the current choices, sent as strings; empty means not chosen yet. date is set only
     * when a lesson is picked, while selectedDate holds the day most recently chosen in the date
     * picker.
     */
    private String classId = "";
    private String subjectId = "";
    private String selectedDate = "";
    private String date = "";
    private String scheduleId = "";
    private String teacherId = "";

    /**
     * Stays -1 when the screen opens without a rescheduleId argument; it is sent with the
     * submission as a string, for example "-1" for a fresh request.
     */
    private int rescheduleId = -1;  // 重新申请是的调课id


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = RescheduleApplyBinding.inflate(inflater, container, false);
        binding.setClickHandler(this);

        // init data and style
        loadOptions();

        // setup listener
        setupBackButton();

        return binding.getRoot();
    }

    @Override
    public void refresh(boolean isHiddenChanged) {

    }

    @Override
    public void handleMessage(Bundle msg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBack() {
        engine.goBack();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        List<? extends IPickerViewData> data;
        String title = "";
        TextView tv;

        // Each picker branch fills data with a copy of its list and names the TextView that will
        // show the choice; only those branches fall through to the shared picker call at the end,
        // and every other branch returns.
        if (id == AppResources.IdRes2.ll_select_class) {

            data = new ArrayList<>();
            if (grades != null) {
                ((List) data).addAll(grades);
            }
            tv = binding.classText;

        } else if (id == AppResources.IdRes2.ll_select_subject) {

            // A subject can be picked only after a class is shown, since the subject list comes
            // from that class's fetch.
            if (binding.classText.getText().toString().isEmpty()) {
                Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                return;
            }

            data = new ArrayList<>();
            if (subjects != null) {
                ((List) data).addAll(subjects);
            }

            tv = binding.subjectText;

        } else if (id == AppResources.IdRes2.ll_select_time) {

            // The date picker needs a subject; the chosen date triggers the fetch that brings the
            // lesson list.
            if (binding.subjectText.getText().toString().isEmpty()) {
                Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                return;
            }

            showDatePicker();

            return;

        } else if (id == AppResources.IdRes2.ll_select_teacher) {

            // Teachers are fetched when a lesson is picked, so the lesson text must be set first.
            if (binding.lessonText.getText().toString().isEmpty()) {
                Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                return;
            }

            data = new ArrayList<>();
            if (teachers != null) {
                ((List) data).addAll(teachers);
            }
            tv = binding.teacherText;

        } else if (id == AppResources.IdRes2.tv_commit_apply) {

            // Submits only once a teacher is shown; the teacher's display text is sent together
            // with its id and the other chosen ids.
            if (!binding.teacherText.getText().toString().isEmpty()) {

                RescheduleManager.getInstance().submitReschedule(classId, subjectId, scheduleId, teacherId, binding.teacherText.getText().toString(), String.valueOf(rescheduleId), new AckHttpCallback() {
                    // On failure nothing is shown and the form keeps its values, so commit can be
                    // pressed again.
                    @Override
                    public void onException(Throwable e) {

                    }

                    @Override
                    public void onSuccess(AckBase ack, String responseString) {
                        // The screen is left only when the user confirms the dialog.
                        ConfirmDialog3 confirmDialog3 = new ConfirmDialog3(mContext, mContext.getString(AppResources.StringRes2.reschedule_apply_dialog_content), new ConfirmDialog3.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                engine.goBack();
                            }
                        });
                        confirmDialog3.show();
                    }
                });

                return;
            }else{
                Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
            }
            return;
        } else {
            return;
        }
        // Reached only by the class, subject and teacher branches.
        showOptionPicker(title, data, tv);
    }

    @Override
    protected void screenTrack() {
        super.screenTrack();
        // Reports this page's path to the engine's tracking after the base class has run its own
        // tracking.
        this.engine.trackPage("/home/adjustlesson/apply", "");
    }

    private void loadOptions() {

        // setup title
        binding.titleBar.setMode(1);
        binding.titleBar.getTitle().setText(AppResources.StringRes2.reschedule_apply);
        binding.titleBar.getLeftBtn().setVisibility(View.VISIBLE);

        // The detail screen passes the re-apply id under this same "rescheduleId" key.
        Bundle args = getArguments();
        if (args != null) {
            rescheduleId = args.getInt("rescheduleId", -1);
        }

        // Every id is still empty here, so the first request carries no choices.
        fetchScheduleOptions(classId, subjectId, date, scheduleId);
    }

    /**
     * Requests the options for the given choices behind a progress indicator, which is cancelled
     * on both success and failure.
     */
    private void fetchScheduleOptions(String classId, String subjectId, String date, String scheduleId) {
        showInProgress("", true, true);

        RescheduleManager.getInstance().getRescheduleInfo(classId, subjectId, date, scheduleId, new AckHttpCallback() {
            @Override
            public void onException(Throwable e) {
                cancelInProgress();
            }

            @Override
            public void onSuccess(AckBase ack, String responseString) {
                cancelInProgress();
                // Only non-null lists replace the stored ones, so a response without teachers
                // keeps the previous teacher list unless a pick has already reset it to null.
                if (AppUtils.isNotNull(ack.data)) {
                    AckRescheduleInfo ackRescheduleInfo = (AckRescheduleInfo) ack.data;

                    if (ackRescheduleInfo.grades != null) {
                        grades = ackRescheduleInfo.grades;
                    }
                    if (ackRescheduleInfo.subjects != null) {
                        subjects = ackRescheduleInfo.subjects;

                        // 按名称过滤科目
                        if (subjects != null && subjects.size() > 0) {
                            // Removal goes through the iterator so the list can change while it is
                            // walked; the subject picker is later copied from this filtered list,
                            // so its indices stay in step with subjects.
                            Iterator<AckRescheduleInfo.Subject> iterator = subjects.iterator();
                            while (iterator.hasNext()) {
                                AckRescheduleInfo.Subject item = iterator.next();
                                if (item != null) {
                                    if ("".equals(item.subjectName)) {
                                        iterator.remove();
                                    }
                                }

                            }
                        }
                    }
                    if (ackRescheduleInfo.lessons != null) {
                        lessons = ackRescheduleInfo.lessons;

                        List<IPickerViewData> options = new ArrayList<>();
                        if (lessons != null)
                            options.addAll(lessons);

                        // Lessons have no click entry of their own; their picker opens as soon as
                        // lessons arrive, for example right after a date is chosen.
                        showOptionPicker("", options, binding.lessonText);
                    }
                    if (ackRescheduleInfo.teachers != null) {
                        teachers = ackRescheduleInfo.teachers;
                    }
                }
            }
        });
    }

    private void setupBackButton() {
        binding.titleBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.goBack();
            }
        });
    }

    /**
     * Builds a new single-column picker on each call, and a null or empty list shows a short
     * notice instead. options1 indexes options, which was copied in order from the matching field,
     * so the same index reads the id from grades, subjects, lessons or teachers.
     */
    private void showOptionPicker(String title, List<? extends IPickerViewData> options, TextView tv) {

        if (options == null || options.size() == 0) {
            Toast.makeText(mContext, "暂无可选数据", Toast.LENGTH_SHORT).show();
            return;
        }
        optionsPicker = new OptionsPickerView.Builder(mContext, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {

                IPickerViewData data = options.get(options1);
                // Picking the item already shown changes nothing, so later choices survive.
                if (tv.getText().toString().equals(data.getPickerViewText())) {
                    return;
                }

                tv.setText(data.getPickerViewText());

                // Identity comparison selects the branch for the TextView this picker was opened
                // for.
                if (tv == binding.classText) {
                    // A new class invalidates everything below it: texts, lists and ids are
                    // cleared, and the options are fetched again with only this classId set.
                    classId = String.valueOf(grades.get(options1).classId);
                    binding.subjectText.setText("");
                    binding.lessonText.setText("");
                    binding.teacherText.setText("");

                    subjects = null;
                    lessons = null;
                    teachers = null;

                    subjectId = "";
                    date = "";
                    scheduleId = "";
                    teacherId = "";

                    fetchScheduleOptions(classId, subjectId, date, scheduleId);
                } else if (tv == binding.subjectText) {
                    // Picking a subject does not fetch; lessons arrive only after a date is
                    // picked.
                    subjectId = String.valueOf(subjects.get(options1).subjectId);
                    binding.lessonText.setText("");
                    binding.teacherText.setText("");

                    lessons = null;
                    teachers = null;

                    date = "";
                    scheduleId = "";
                    teacherId = "";

                } else if (tv == binding.lessonText) {
                    // The date picked earlier is committed together with the lesson, and the text
                    // then shows both: the date, two spaces, then the lesson label.
                    date = selectedDate;
                    scheduleId = String.valueOf(lessons.get(options1).scheduleId);
                    binding.teacherText.setText("");

                    teachers = null;
                    teacherId = "";

                    tv.setText(String.valueOf(date + "  " + data.getPickerViewText()));

                    // Fetches again with the lesson's scheduleId and no date; the teachers in that
                    // response fill the teacher step.
                    fetchScheduleOptions(classId, subjectId, null, scheduleId);

                    return;
                } else if (tv == binding.teacherText) {
                    // Teacher is the last step, so nothing below it needs clearing.
                    teacherId = String.valueOf(teachers.get(options1).userId);
                }

            }
        }).setSubmitText("")
                .setCancelText("")
                .setTitleText(title).setSubCalSize(18)
                .setTitleSize(20)
                .setContentTextSize(18)
                .build();
        optionsPicker.setPicker(options);
        optionsPicker.show();
    }

    private void showDatePicker() {

        // Built once and reused, so the one-year range is fixed from the day the picker is first
        // opened.
        if (timePicker == null) {

            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            // 可选范围：今天起一年内
            endDate.set(startDate.get(Calendar.YEAR) + 1, startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));

            timePicker = new TimePickerView.Builder(mContext, new TimePickerView.OnTimeSelectListener() {

                @Override
                public void onTimeSelect(Date date, View v) {

                    // Only stores the day and fetches; date itself changes when a lesson is chosen
                    // from the picker this fetch opens.
                    selectedDate = AppUtils.formatDateWithPattern(date, DateUtil2.datePattern);
                    fetchScheduleOptions(classId, subjectId, selectedDate, scheduleId);
                }
            }).setType(TimePickerView.Type.YEAR_MONTH_DAY)
                    .setCancelText("")
                    .setSubmitText("")
                    .setContentSize(18)
                    .setTitleSize(20)
                    .setTitleText("")
                    .setRangDate(startDate, endDate)
                    .setLabel("", "", "", "", "", "")
                    .build();

        }

        timePicker.show();
    }
}
