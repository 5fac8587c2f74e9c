/*
 * Backs a list with exactly six fixed slots, each holding at most one object of a set type:
 * attendance counts drawn as a pie chart, a notice, a homework item, a sign-in task, a comment and
 * a leave request. Callers fill or clear slots through the array returned by getItems, then let
 * the list redraw; getView switches on the position to pick the layout and the cast for that slot.
 * An empty slot becomes a blank View, so the row count never changes. Image taps go through a
 * shared storage-permission check backed by a stored preference. Sign-in button taps go to the
 * registered sign-in listener. A successful approval of a leave request is passed to the check
 * listener.
 */
package com.obnolio.xiaoxuntong.messages.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.microschool.protobuf.homework.HomeworkBean;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.ack.askLeave.AckLeaveDataInfo;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherMainTaskInfo;
import com.obnolio.xiaoxuntong.homework.adapter.PhotoGridAdapter;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.manager.leave.AskLeaveManager;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.screens.applications.MessagesScreen;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.AppUtils2;
import com.obnolio.xiaoxuntong.util.DateUtil2;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.MSGridView;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;
import com.obnolio.xiaoxuntong.widget.photopicker.PhotoPicker;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.PieData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessagesAdapter extends BaseAdapter {

    /**
     * Slot order is fixed by getView: 0 attendance, 1 notice, 2 homework, 3 sign-in task, 4
     * comment, 5 leave request; null means nothing loaded for that slot.
     */
    private Object[] items = new Object[]{null, null, null, null, null, null};

    /**
     * Receives the task of the slot-3 row when its sign-in button is tapped; may stay null, in
     * which case taps do nothing.
     */
    private SignInClickListener signInListener;
    /**
     * Called after the leave approval request in slot 5 reports success.
     */
    private CheckClickListener checkListener;

    public void setSignInListener(SignInClickListener signInListener) {
        this.signInListener = signInListener;
    }

    public void setCheckListener(CheckClickListener checkListener) {
        this.checkListener = checkListener;
    }

    /**
     * Returns the array itself rather than a copy, so a caller writing into a slot changes what
     * the next getView call shows.
     */
    public Object[] getItems() {
        return this.items;
    }

    /**
     * Replaces the array with six fresh nulls, so any array reference a caller took earlier from
     * getItems is no longer the one this adapter reads.
     */
    public void clearItems() {
        if (items != null) {
            this.items = new Object[]{null, null, null, null, null, null};
        }
    }

    /**
     * Counts the slots that hold data, e.g. a notice and a homework item loaded with the rest null
     * gives 2, while getCount still returns 6.
     */
    public int countLoadedItems() {
        int count = 0;
        for (Object item : this.items) {
            if (item != null) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        // The array only ever holds six slots, so the list always has six rows, with empty ones
        // rendered as blank Views.
        return this.items.length;
    }

    @Override
    public Object getItem(int position) {
        return this.items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each case inflates a new row rather than reusing convertView, because the six positions
        // use different layouts.
        switch (position) {
            case 0://考勤
                // The attendance slot must hold this statistics type; any other object in slot 0
                // fails with a ClassCastException.
                final SignInStatistics stat = (SignInStatistics) this.items[0];
                if (stat == null) {
                    // An empty placeholder View keeps the row present but shows nothing while the
                    // slot has no data.
                    return new View(parent.getContext());
                } else {
                    convertView = LayoutInflater.from(Engine.getInstance().getActivity()).inflate(AppResources.LayoutRes.new_ui_messages_check_adapter_teacher_item, parent, false);
                    ((TextView) convertView.findViewById(AppResources.IdRes2.title)).setText(stat.title);
                    ((TextView) convertView.findViewById(AppResources.IdRes2.normal_count_tv)).setText("正常\t" + stat.normalCount + "人");
                    ((TextView) convertView.findViewById(AppResources.IdRes2.ask_leave_count_tv)).setText("请假\t" + stat.askLeaveCount + "人");
                    ((TextView) convertView.findViewById(AppResources.IdRes2.late_count_tv)).setText("迟到\t" + stat.lateCount + "人");
                    ((TextView) convertView.findViewById(AppResources.IdRes2.absent_count_tv)).setText("缺席\t" + stat.absentCount + "人");
                    ((TextView) convertView.findViewById(AppResources.IdRes2.class_name_tv)).setText(stat.className);
                    ((TextView) convertView.findViewById(AppResources.IdRes2.date_tv)).setText(stat.date);
                    // Description, legend, rotation and tap highlight are turned off, so the chart
                    // only displays the slices and the centre text.
                    PieChart pieChart = (PieChart) convertView.findViewById(AppResources.IdRes2.pie_chart);
                    pieChart.getDescription().setEnabled(false);
                    pieChart.getLegend().setEnabled(false);
                    pieChart.setRotationEnabled(false);//设置饼图是否可以手动旋转
                    pieChart.setHighlightPerTapEnabled(false);//设置piecahrt图表点击Item高亮是否可用
                    pieChart.setTransparentCircleRadius(0f);
                    // A hole radius of 80 percent leaves a thin ring, with room inside for the
                    // total count text.
                    pieChart.setHoleRadius(80f);

                    // Builds two lines, the count and then the label; for 42 students the text is
                    // "42\n总人数", six characters long.
                    String total = stat.totalCount + "\n总人数";
                    String totalTip = "总人数";
                    // With the example "42\n总人数" the label starts at index 3; the first span
                    // covers 0 to 6 − 3 = 3 (the number and the newline), the second covers 3 to
                    // 6, so each part gets its own text style.
                    final int index = total.indexOf(totalTip);
                    int totalTipLen = totalTip.length();
                    SpannableString str = new SpannableString(total);
                    str.setSpan(new TextAppearanceSpan(convertView.getContext(), AppResources.StyleRes2.new_ui_messages_check_total), 0, total.length() - totalTipLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(new TextAppearanceSpan(convertView.getContext(), AppResources.StyleRes2.new_ui_messages_check_total_tip), index, total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    pieChart.setCenterText(str);

                    // Slice order is normal, leave, late, and then the rest; e.g. total 40, normal
                    // 30, leave 4, late 2 gives 75, 10 and 5.
                    float percents[] = new float[4];
                    percents[0] = 100f * stat.normalCount / stat.totalCount;
                    percents[1] = 100f * stat.askLeaveCount / stat.totalCount;
                    percents[2] = 100f * stat.lateCount / stat.totalCount;
                    // The fourth slice is whatever remains of 100 and is not computed from
                    // absentCount, so in the example it is 10 and also takes up any rounding.
                    percents[3] = 100 - percents[0] - percents[1] - percents[2];

                    List<PieEntry> entries = new ArrayList<>();
                    for (int i = 0; i < percents.length; i++) {
                        entries.add(new PieEntry(percents[i]));
                    }

                    PieDataSet dataSet = new PieDataSet(entries, "");
                    // Four packed ARGB int colours, applied to the slices in entry order.
                    dataSet.setColors(-5709628, -7087115, -332931, -684911);
                    dataSet.setSliceSpace(2f);
                    // Lets the chart drop the gaps between slices when they would not fit.
                    dataSet.setAutomaticallyDisableSliceSpacing(true);
                    PieData data = new PieData(dataSet);
                    data.setDrawValues(false);

                    // With a total of zero the float divisions above give non-finite percentages,
                    // so the data is attached only when the total is positive and the chart is
                    // left empty otherwise.
                    if (stat.totalCount > 0) {
                        pieChart.setData(data);
                    }
                    pieChart.invalidate();

                    return convertView;
                }
            case 1://通知
                final NoticeMessage noticeBean = (NoticeMessage) this.items[1];
                if (noticeBean == null) {
                    return new View(parent.getContext());
                } else {
                    // Falls back to a fixed title when the notice's remark is empty.
                    convertView = LayoutInflater.from(Engine.getInstance().getActivity()).inflate(AppResources.LayoutRes.new_ui_messages_notify_adapter_item, parent, false);
                    ((TextView) convertView.findViewById(AppResources.IdRes2.title_tv)).setText(TextUtils.isEmpty(noticeBean.getRemark()) ? "通知" : noticeBean.getRemark());
                    ((TextView) convertView.findViewById(AppResources.IdRes2.content_tv)).setText(noticeBean.getContent());
                    ((TextView) convertView.findViewById(AppResources.IdRes2.sender_tv)).setText(noticeBean.getAuthorName());
                    ((TextView) convertView.findViewById(AppResources.IdRes2.receive_time_tv)).setText(AppUtils.formatFriendlyTime(noticeBean.getSendDate()));
                    // The unread dot shows only while the notice is unread.
                    convertView.findViewById(AppResources.IdRes2.topic_unread_msg).setVisibility(noticeBean.isRead() ? View.GONE : View.VISIBLE);
                    MSGridView imagesGridView = convertView.findViewById(AppResources.IdRes2.image_preview);
                    int itemSize = AppUtils.dipToPx(Engine.getInstance().getActivity(), 30f);
                    // A read-only thumbnail grid with 30dp square cells; its photo list stays
                    // empty unless images exist below.
                    final PhotoGridAdapter adapter = new PhotoGridAdapter(Engine.getInstance().getActivity().getApplicationContext(), null, itemSize, itemSize);
                    adapter.setEditable(false);
                    imagesGridView.setAdapter(adapter);

                    String[] images = noticeBean.getImagePaths();
                    if (images != null && images.length > 0) {
                        // Only the first three images of a notice are shown as thumbnails; all
                        // further ones are dropped from the preview.
                        if (images.length > 3) {
                            images = new String[]{images[0], images[1], images[2]};
                        }
                        imagesGridView.setVisibility(View.VISIBLE);
                        List<ImageItem> showImages = new ArrayList<>();
                        for (String image : images) {
                            ImageItem imageItem = new ImageItem(image);
                            showImages.add(imageItem);
                        }
                        adapter.setPhotos(showImages);
                        // Add and delete callbacks do nothing because the grid is read-only; only
                        // a photo tap has an effect.
                        adapter.setListener(new PhotoGridAdapter.PhotoActionListener() {

                            @Override
                            public void onAddClick(int position, View v) {
                            }

                            @Override
                            public void onDeleteClick(int position, View v) {
                            }

                            @Override
                            public void onPhotoClick(int position, View v) {
                                Engine engine = Engine.getInstance();
                                MessagesScreen screen = (MessagesScreen) engine.getCurrentScreen();
                                // Without storage permission, what the user sees depends on the
                                // stored value of the last request under the preference key
                                // "newui_messages_gallery_permission".
                                if (!MPermissionUtil.hasPermissions(screen.getContext(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
                                    String lastRequest = PreferenceUtil.getInstance().getKeyValue("newui_messages_gallery_permission");
                                    if (!TextUtils.isEmpty(lastRequest)) {
                                        if (lastRequest.endsWith("#")) {//已经禁止，不再提示
                                            screen.showGalleryPermanentDeniedDialog();
                                            return;
                                        }
                                        // Any stored value not ending in "#" must be a decimal
                                        // millisecond timestamp, otherwise parseLong throws.
                                        long lastTime = Long.parseLong(lastRequest);
                                        long current = System.currentTimeMillis();
                                        // 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms, which is two
                                        // days and still fits in an int before it is widened to
                                        // long.
                                        long timeWeek = 2 * 24 * 60 * 60 * 1000;
                                        // A request made within that window gets the "later"
                                        // dialog; an older one, or an empty stored value, falls
                                        // through to the normal permission dialog.
                                        if (current - lastTime <= timeWeek) {
                                            screen.showGalleryPermissionLaterDialog();
                                            return;
                                        }
                                    }
                                    screen.showGalleryPermissionDialog();
                                } else {
                                    // With permission granted, opens a read-only preview of the
                                    // grid's photos, starting at the one that was tapped.
                                    PhotoPicker.newPreviewBuilder(engine.getActivity())
                                            .setEditable(false)
                                            .setCurrentPosition(position)
                                            .setImageList(adapter.getPhotos())
                                            .start();
                                }
                            }
                        });
                    } else {
                        imagesGridView.setVisibility(View.GONE);
                    }
                    return convertView;
                }
            case 2://作业
                // Reads the homework from slot 2; its fields are read below without null checks,
                // except the two counters.
                final HomeworkBean homeworkBean = (HomeworkBean) this.items[2];
                if (homeworkBean == null) {
                    return new View(parent.getContext());
                } else {
                    convertView = LayoutInflater.from(Engine.getInstance().getActivity()).inflate(AppResources.LayoutRes.new_ui_messages_homework_adapter_item, parent, false);
                    // Turns the numeric homework type into a subject name; when there is no name
                    // the fixed text "其他" is used, so the title becomes that text followed by
                    // "作业".
                    String homeworkName = AppUtils2.getSubjectNameOrNull(homeworkBean.homeworkType.intValue());
                    if (homeworkName == null) {
                        homeworkName = "其他";
                    }
                    ((TextView) convertView.findViewById(AppResources.IdRes2.title_tv)).setText(homeworkName == null ? "其他作业" : homeworkName + "作业");
                    ((TextView) convertView.findViewById(AppResources.IdRes2.content_tv)).setText(homeworkBean.content.utf8());
                    convertView.findViewById(AppResources.IdRes2.deadline_tv).setVisibility(View.GONE);

                    // The sender name and " | " are put before the time only when a name is
                    // present, e.g. "Li | " plus the time, or just the time.
                    String sender = "";
                    if (!TextUtils.isEmpty(homeworkBean.senderName)) {
                        sender = homeworkBean.senderName + " | ";
                    }
                    String timeStr = AppUtils2.formatTime(homeworkBean.createtime.longValue());
                    String senderAndTime = sender + timeStr;
                    ((TextView) convertView.findViewById(AppResources.IdRes2.sender_time_tv)).setText(senderAndTime);

                    // The check button and the deadline are always hidden in this row.
                    convertView.findViewById(AppResources.IdRes2.check_btn).setVisibility(View.GONE);
                    int sendCount = (homeworkBean.sendedCount == null ? 0 : homeworkBean.sendedCount);
                    int readCount = (homeworkBean.readedCount == null ? 0 : homeworkBean.readedCount);
                    Long studentCount = homeworkBean.receiversCount;
                    // Shows readers against receivers, e.g. 12 read of 40 gives "查阅：12/40"; a null
                    // counter for readers counts as 0.
                    String readText = "查阅：" + readCount + "/" + studentCount;
                    ((TextView) convertView.findViewById(AppResources.IdRes2.browse_and_feedback_tv)).setText(readText);
                    MSGridView imagesGridView = convertView.findViewById(AppResources.IdRes2.image_preview);
                    int itemSize = AppUtils.dipToPx(Engine.getInstance().getActivity(), 30f);
                    final PhotoGridAdapter adapter = new PhotoGridAdapter(Engine.getInstance().getActivity().getApplicationContext(), null, itemSize, itemSize);
                    adapter.setEditable(false);
                    imagesGridView.setAdapter(adapter);
                    // Unlike the notice row, every homework thumbnail is shown, without a cap of
                    // three.
                    List<String> images = homeworkBean.thumbImages;
                    if (images != null && images.size() > 0) {
                        imagesGridView.setVisibility(View.VISIBLE);
                        List<ImageItem> showImages = new ArrayList<>();
                        for (String image : images) {
                            ImageItem imageItem = new ImageItem(image);
                            showImages.add(imageItem);
                        }
                        adapter.setPhotos(showImages);
                        // Uses the same permission and preference rules as the notice photo tap
                        // above, including the two-day window and the "#" marker.
                        adapter.setListener(new PhotoGridAdapter.PhotoActionListener() {
                            @Override
                            public void onAddClick(int position, View v) {
                            }

                            @Override
                            public void onDeleteClick(int position, View v) {
                            }

                            @Override
                            public void onPhotoClick(int position, View v) {
                                Engine engine = Engine.getInstance();
                                MessagesScreen screen = (MessagesScreen) engine.getCurrentScreen();
                                if (!MPermissionUtil.hasPermissions(screen.getContext(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
                                    String lastRequest = PreferenceUtil.getInstance().getKeyValue("newui_messages_gallery_permission");
                                    if (!TextUtils.isEmpty(lastRequest)) {
                                        if (lastRequest.endsWith("#")) {//已经禁止，不再提示
                                            screen.showGalleryPermanentDeniedDialog();
                                            return;
                                        }
                                        long lastTime = Long.parseLong(lastRequest);
                                        long current = System.currentTimeMillis();
                                        long timeWeek = 2 * 24 * 60 * 60 * 1000;
                                        if (current - lastTime <= timeWeek) {
                                            screen.showGalleryPermissionLaterDialog();
                                            return;
                                        }
                                    }
                                    screen.showGalleryPermissionDialog();
                                } else {
                                    PhotoPicker.newPreviewBuilder(engine.getActivity())
                                            .setEditable(false)
                                            .setCurrentPosition(position)
                                            .setImageList(adapter.getPhotos())
                                            .start();
                                }
                            }
                        });
                    } else {
                        imagesGridView.setVisibility(View.GONE);
                    }
                    // The homework unread dot is always hidden.
                    convertView.findViewById(AppResources.IdRes2.homework_unread_msg).setVisibility(View.GONE);
                    return convertView;
                }

            case 3://签到
                final AckSignInTeacherMainTaskInfo.Data.Task signInBean = (AckSignInTeacherMainTaskInfo.Data.Task) this.items[3];
                if (signInBean == null) {
                    return new View(parent.getContext());
                } else {
                    convertView = LayoutInflater.from(Engine.getInstance().getActivity()).inflate(AppResources.LayoutRes.new_ui_messages_sign_in_teacher_adapter_item, parent, false);
                    ((TextView) convertView.findViewById(AppResources.IdRes2.end_time)).setText(AppUtils.formatFriendlyTime(new Date(Long.parseLong(signInBean.createtime))));
                    ((TextView) convertView.findViewById(AppResources.IdRes2.title)).setText(signInBean.title);
                    ((TextView) convertView.findViewById(AppResources.IdRes2.sign_in_tip)).setText(signInBean.notcheckincount + "人未打卡");
                    // With no one left to clock in, the sign-in button is disabled and grey;
                    // otherwise it is enabled with the blue background.
                    if (signInBean.notcheckincount == 0) {
                        convertView.findViewById(AppResources.IdRes2.sign_in_btn).setEnabled(false);
                        convertView.findViewById(AppResources.IdRes2.sign_in_btn).setBackground(convertView.getContext().getResources().getDrawable(AppResources.DrawableRes2.gray_btn_bg_k12));
                    } else {
                        convertView.findViewById(AppResources.IdRes2.sign_in_btn).setEnabled(true);
                        convertView.findViewById(AppResources.IdRes2.sign_in_btn).setBackground(convertView.getContext().getResources().getDrawable(AppResources.DrawableRes2.new_ui_round_rect_blue_btn));
                    }
                    StringBuffer buffer = new StringBuffer();
                    final String cycle;
                    // Each of the seven characters of the cycle flags a weekday from Monday to
                    // Sunday; four fixed patterns map to every day, weekdays, weekends and no
                    // clock-in.
                    if ("1111111".equals(signInBean.cycle)) {
                        cycle = "每天";
                    } else if ("1111100".equals(signInBean.cycle)) {
                        cycle = "工作日";
                    } else if ("0000011".equals(signInBean.cycle)) {
                        cycle = "周末";
                    } else if ("0000000".equals(signInBean.cycle)) {
                        cycle = "不打卡";
                    } else {
                        // Any other pattern lists its days, e.g. "1010100" gives "一三五"; the string
                        // needs at least seven characters or substring throws.
                        buffer.append("1".equals(signInBean.cycle.substring(0, 1)) ? "一" : "");
                        buffer.append("1".equals(signInBean.cycle.substring(1, 2)) ? "二" : "");
                        buffer.append("1".equals(signInBean.cycle.substring(2, 3)) ? "三" : "");
                        buffer.append("1".equals(signInBean.cycle.substring(3, 4)) ? "四" : "");
                        buffer.append("1".equals(signInBean.cycle.substring(4, 5)) ? "五" : "");
                        buffer.append("1".equals(signInBean.cycle.substring(5, 6)) ? "六" : "");
                        buffer.append("1".equals(signInBean.cycle.substring(6, 7)) ? "日" : "");
                        cycle = buffer.toString();
                    }
                    // Clearing the buffer is safe here because the cycle text was already copied
                    // out by toString.
                    buffer.setLength(0);
                    ((TextView) convertView.findViewById(AppResources.IdRes2.cycle)).setText("打卡频次：" + cycle);
                    ((TextView) convertView.findViewById(AppResources.IdRes2.remine)).setText("剩余：" + signInBean.daysremain + "天");
                    ((TextView) convertView.findViewById(AppResources.IdRes2.sender_tv)).setText("我");
                    // The task is captured as final, so a tap always reports the task that was
                    // bound when this row was built.
                    convertView.findViewById(AppResources.IdRes2.sign_in_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (signInListener != null) {
                                signInListener.onSignInClick(signInBean);
                            }
                        }
                    });
                    return convertView;
                }
            case 4:// 评论
                final NoticeMessage replyBean = (NoticeMessage) this.items[4];
                if (replyBean == null) {
                    return new View(parent.getContext());
                }
                // The comment row shows fixed text for the read count and for the sender, and only
                // the content and the time come from the message.
                convertView = LayoutInflater.from(Engine.getInstance().getActivity()).inflate(AppResources.LayoutRes.new_ui_messages_comment_adapter_item, parent, false);
                ((TextView) convertView.findViewById(AppResources.IdRes2.status_tv)).setText("已读：0/0");
                ((TextView) convertView.findViewById(AppResources.IdRes2.content_tv)).setText(AppUtils.nullToEmpty(replyBean.getContent()));
                ((TextView) convertView.findViewById(AppResources.IdRes2.sender_tv)).setText("我");
                ((TextView) convertView.findViewById(AppResources.IdRes2.receive_time_tv)).setText(DateUtil2.formatRelative(replyBean.getSendDate()));
                // The comment unread dot is always hidden.
                convertView.findViewById(AppResources.IdRes2.comment_unread_msg).setVisibility(View.GONE);
                return convertView;
            case 5: //请假条
                final AckLeaveDataInfo leaveInfo = (AckLeaveDataInfo) this.items[5];
                if (null == leaveInfo) {
                    return new View(parent.getContext());
                } else {
                    convertView = LayoutInflater.from(Engine.getInstance().getActivity()).inflate(AppResources.LayoutRes.new_ui_messages_ask_leave_adapter_teacher_item, parent, false);
                    ((TextView) convertView.findViewById(AppResources.IdRes2.tv_todo_leave_title)).setText(leaveInfo.leaveTitle);
                    ((TextView) convertView.findViewById(AppResources.IdRes2.tv_leave_user_name)).setText("请假人：" + leaveInfo.leaveUserName);
                    ((TextView) convertView.findViewById(AppResources.IdRes2.tv_leave_type)).setText("类型：" + AskLeaveManager.getLeaveTypeName(leaveInfo.leaveType));
                    ((TextView) convertView.findViewById(AppResources.IdRes2.tv_leave_dur_time)).setText(
                            "请假时间：" + DateUtil2.formatDateWithPeriod(new Date(leaveInfo.leaveStartTime))
                                    + "-" + DateUtil2.formatDateWithPeriod(new Date(leaveInfo.leaveEndTime)));
                    TextView tv_todo_leave_state = convertView.findViewById(AppResources.IdRes2.tv_todo_leave_state);
                    tv_todo_leave_state.setText(AskLeaveManager.getApprovalStatusText(leaveInfo.status, AckLeaveDataInfo.isToDo, true));
                    // The state label becomes a one-tap approve action only when the static to-do
                    // flag is set, the user type is 0 and the request's status is 0.
                    if (AckLeaveDataInfo.isToDo && UserInfoManager.getInstance().getUserInfo().userType == 0 && leaveInfo.status == 0) {
                        convertView.findViewById(AppResources.IdRes2.tv_todo_leave_state).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Shows a progress indicator that every response path below
                                // clears.
                                Engine.getInstance().getCurrentScreen().showInProgress(AppResources.StringRes2.send_loading, false, true);
                                // Sends the leave id with the agree operation code to the
                                // operate-leave URL; the result comes back through the callback.
                                AskLeaveManager.getInstance().operateLeave(ServerConfig.operateLeaveUrl, leaveInfo.leaveId, Constants2.leaveAgree, new AckHttpCallback() {

                                    @Override
                                    public void onException(Throwable t) {
                                        Engine.getInstance().getCurrentScreen().cancelInProgress();
                                        Engine.getInstance().getCurrentScreen().showShortToast(t.getMessage());
                                    }

                                    @Override
                                    public void onSuccess(AckBase ack, String exception) {
                                        Engine.getInstance().getCurrentScreen().cancelInProgress();
                                        // The server message is shown only when errCode is 0.
                                        if (ack.errCode == 0) {
                                            Engine.getInstance().getCurrentScreen().showShortToast(ack.errMsg);
                                        }
                                        // The check listener is notified after every success
                                        // callback, whatever the errCode, so the caller can reload
                                        // the list.
                                        checkListener.onClick(view);
                                    }
                                });
                            }
                        });
                    }
                    return convertView;
                }
            // Not reached in practice, since getCount is always six and positions 0 to 5 all have
            // a case.
            default:
                return convertView;
        }
    }

    /**
     * Implemented by the owner of the list to react to a sign-in button tap in the slot-3 row.
     */
    public interface SignInClickListener {
        void onSignInClick(AckSignInTeacherMainTaskInfo.Data.Task task);
    }

    /**
     * Implemented by the owner of the list to react after a leave approval request finishes.
     */
    public interface CheckClickListener {
        void onClick(View view);
    }
}
