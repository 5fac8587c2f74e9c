/*
 * Feeds a list with exactly six rows, one per message category, each drawn from a fixed slot of a
 * shared Object array that callers fill through getItems and reset with clearItems. getView
 * switches on the row position, casts that slot to its category's type, and returns either an
 * empty placeholder View for a null slot or a newly inflated, bound layout. Notice and homework
 * rows add a thumbnail grid whose taps run a storage-permission check before opening a preview.
 * The parent sign-in row passes its button taps to the listener set through setListener.
 */
package com.obnolio.xiaoxuntong.messages.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.microschool.protobuf.homework.HomeworkBean;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.ack.askLeave.AckLeaveDataInfo;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInParentMainTaskInfo;
import com.obnolio.xiaoxuntong.homework.adapter.PhotoGridAdapter;
import com.obnolio.xiaoxuntong.manager.leave.AskLeaveManager;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.screens.applications.MessagesScreen;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.AppUtils2;
import com.obnolio.xiaoxuntong.util.DateUtil2;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.ExpandedTextView;
import com.obnolio.xiaoxuntong.widget.MSGridView;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;
import com.obnolio.xiaoxuntong.widget.photopicker.PhotoPicker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {

    /**
     * Receives the task bound to row 3 when its sign-in button is tapped; the button is disabled
     * for tasks whose ischeckin is not 0, so taps only come from unchecked tasks.
     */
    public interface OnSignInParentClickListener {

        void onSignInClick(AckSignInParentMainTaskInfo.Data.Task task);

    }

    /**
     * Optional; while null, sign-in taps on row 3 are dropped.
     */
    private OnSignInParentClickListener listener;

    public void setListener(OnSignInParentClickListener listener) {
        this.listener = listener;
    }

    /**
     * Slot positions are fixed: 0 check item, 1 notice, 2 homework, 3 parent sign-in task, 4
     * notice shown with the comment layout, 5 leave record. getView casts by position, so an
     * object of the wrong type in a slot throws ClassCastException when that row is drawn.
     */
    private Object[] items = new Object[]{null, null, null, null, null, null};

    /**
     * Returns the array itself, so callers fill slots by assigning into it. After clearItems swaps
     * in a new array, a reference obtained earlier no longer reaches the adapter.
     */
    public Object[] getItems() {
        return items;
    }

    /**
     * Replaces the array with six fresh nulls, so every row renders as an empty placeholder until
     * slots are filled again.
     */
    public void clearItems() {
        if (items != null) {
            items = new Object[]{null, null, null, null, null, null};
        }
    }

    /**
     * Counts non-null slots, while getCount stays 6. For example, a filled notice slot and a
     * filled leave slot give 2.
     */
    public int getFilledCount() {
        int count = 0;
        for (Object item : items) {
            if (item != null) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        return 6;//固定六类消息，每类一项
    }

    @Override
    public Object getItem(int i) {
        // Returns null for an empty slot; an index outside 0..5 throws
        // ArrayIndexOutOfBoundsException.
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View convertView = view;
        switch (i) {
            case 0: {
                CheckMessageItem item = (CheckMessageItem) items[0];
                // A null slot still occupies its position, but as a bare View with no content. The
                // same applies to every case below.
                if (item == null) {
                    convertView = new View(viewGroup.getContext());
                    break;
                }
                // Inflates against viewGroup without attaching it, so the parent's layout params
                // apply and the list adds the view itself.
                convertView = LayoutInflater.from(Engine.getInstance().getActivity()).inflate(AppResources.LayoutRes.new_ui_messages_check_adapter_parent_item, viewGroup, false);
                ((TextView) convertView.findViewById(AppResources.IdRes2.title)).setText(item.title);
                ((ExpandedTextView) convertView.findViewById(AppResources.IdRes2.msg)).setText(item.message);
                // The avatar is loaded as a 300x300 bitmap with 10-pixel rounded corners, and the
                // default avatar shows until loading finishes.
                RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(10))
                        .placeholder(AppResources.DrawableRes2.avatar_default_mid)
                        .override(300,300);
                Glide.with(convertView.getContext())
                        .asBitmap()
                        .load(AppUtils.splitAndPick(true, item.avatarUrl))
                        .apply(requestOptions).into((ImageView) convertView.findViewById(AppResources.IdRes2.img));
                // Status 0 and 1 choose the badge text and background; any other value leaves the
                // layout's defaults.
                if (item.status == 0) {
                    ((TextView) convertView.findViewById(AppResources.IdRes2.status_tv)).setText(convertView.getContext().getResources().getString(AppResources.StringRes2.new_ui_status_error_tip));
                    convertView.findViewById(AppResources.IdRes2.status_tv).setBackground(convertView.getContext().getResources().getDrawable(AppResources.DrawableRes2.new_ui_round_rect_yellow_btn));
                } else if (item.status == 1) {
                    ((TextView) convertView.findViewById(AppResources.IdRes2.status_tv)).setText(convertView.getContext().getResources().getString(AppResources.StringRes2.new_ui_status_good_tip));
                    convertView.findViewById(AppResources.IdRes2.status_tv).setBackground(convertView.getContext().getResources().getDrawable(AppResources.DrawableRes2.new_ui_round_rect_cyan_btn));
                }
                break;
            }
            case 1: {
                NoticeMessage item = (NoticeMessage) items[1];
                if (item == null) {
                    convertView = new View(viewGroup.getContext());
                    break;
                }
                // The title falls back to 通知 when the remark is empty. The time uses
                // AppUtils.formatFriendlyTime, unlike row 4.
                convertView = LayoutInflater.from(Engine.getInstance().getActivity()).inflate(AppResources.LayoutRes.new_ui_messages_notify_adapter_item, viewGroup, false);
                ((TextView) convertView.findViewById(AppResources.IdRes2.title_tv)).setText((TextUtils.isEmpty(item.getRemark()) ? "通知" : item.getRemark()));
                ((TextView) convertView.findViewById(AppResources.IdRes2.content_tv)).setText(item.getContent());
                ((TextView) convertView.findViewById(AppResources.IdRes2.sender_tv)).setText(item.getAuthorName());
                ((TextView) convertView.findViewById(AppResources.IdRes2.receive_time_tv)).setText(AppUtils.formatFriendlyTime(item.getSendDate()));
                // The unread dot is visible only while the notice is unread.
                convertView.findViewById(AppResources.IdRes2.topic_unread_msg).setVisibility(item.isRead() ? View.GONE : View.VISIBLE);

                MSGridView gridView = (MSGridView) convertView.findViewById(AppResources.IdRes2.image_preview);
                // Thumbnails are 30dp squares, converted to pixels for the activity's density.
                int size = AppUtils.dipToPx(Engine.getInstance().getActivity(), 30.0F);
                // The grid adapter starts with no photos and no editing. Photos and a tap listener
                // are attached only when the notice has images.
                PhotoGridAdapter adapter = new PhotoGridAdapter(
                        Engine.getInstance().getActivity().getApplicationContext(), null,
                        size, size);
                adapter.setEditable(false);
                gridView.setAdapter(adapter);
                String[] path = item.getImagePaths();
                if (path != null && path.length > 0) {
                    // At most the first three images are kept; five paths become paths 0, 1 and 2.
                    // The preview opened on tap also sees only these three.
                    if (path.length > 3) {
                        path = new String[]{path[0], path[1], path[2]};
                    }
                    gridView.setVisibility(View.VISIBLE);
                    List<ImageItem> list = new ArrayList<>();
                    for (String p : path) {
                        list.add(new ImageItem(p));
                    }
                    adapter.setPhotos(list);
                    adapter.setListener(new PhotoGridAdapter.PhotoActionListener() {
                        @Override
                        public void onPhotoClick(int position, View v) {
                            Engine e = Engine.getInstance();
                            // The cast assumes the current screen is a MessagesScreen when a
                            // thumbnail is tapped.
                            MessagesScreen screen = ((MessagesScreen) e.getCurrentScreen());
                            Context context = screen.getContext();
                            if (!MPermissionUtil.hasPermissions(context,
                                    MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
                                // A stored value ending in '#' leads straight to the
                                // permanent-denied dialog. Any other non-empty value is read as a
                                // millisecond timestamp.
                                String time = PreferenceUtil.getInstance().getKeyValue("newui_messages_gallery_permission");
                                if (!TextUtils.isEmpty(time)) {
                                    if (time.endsWith("#")) {
                                        screen.showGalleryPermanentDeniedDialog();
                                        return;
                                    } else {
                                        long dialogTime = Long.parseLong(time);
                                        // 1000*60*60*48 is 172800000 ms, or 48 hours. A timestamp
                                        // 10 hours old shows the later dialog; one 50 hours old
                                        // falls through to the normal permission dialog.
                                        if (System.currentTimeMillis() - dialogTime <= 1000 * 60 * 60 * 48) {
                                            screen.showGalleryPermissionLaterDialog();
                                            return;
                                        }
                                    }
                                }
                                // Reached when nothing is stored or the stored timestamp is more
                                // than 48 hours old.
                                screen.showGalleryPermissionDialog();
                            } else {
                                // With storage permission held, opens a read-only preview that
                                // starts at the tapped thumbnail, over the grid's own photo list.
                                PhotoPicker.newPreviewBuilder(e.getActivity())
                                        .setEditable(false)
                                        .setCurrentPosition(position)
                                        .setImageList(adapter.getPhotos())
                                        .start();
                            }
                        }

                        // Delete and add do nothing, since this grid was set non-editable.
                        @Override
                        public void onDeleteClick(int position, View v) {

                        }

                        @Override
                        public void onAddClick(int position, View v) {

                        }

                    });
                } else {
                    // Without images the grid is hidden, so it takes no space.
                    gridView.setVisibility(View.GONE);
                }
                break;
            }
            case 2: {
                HomeworkBean item = (HomeworkBean) items[2];
                if (item == null) {
                    convertView = new View(viewGroup.getContext());
                    break;
                }
                convertView = LayoutInflater.from(Engine.getInstance().getActivity()).inflate(AppResources.LayoutRes.new_ui_messages_homework_adapter_item, viewGroup, false);
                // An unknown homework type code falls back to 其他, so the title reads 其他作业.
                String homeWorkTypeName = AppUtils2.getSubjectNameOrNull(item.homeworkType.intValue());
                if (homeWorkTypeName == null) {
                    homeWorkTypeName = "其他";
                }
                ((TextView) convertView.findViewById(AppResources.IdRes2.title_tv)).setText((homeWorkTypeName == null ? "其他作业" : homeWorkTypeName + "作业"));
                ((TextView) convertView.findViewById(AppResources.IdRes2.content_tv)).setText(item.content.utf8());
                ((TextView) convertView.findViewById(AppResources.IdRes2.deadline_tv)).setText("截止时间：");
                // The 'name | ' prefix is added only when a receiver name exists; an empty name
                // leaves just the formatted creation time.
                String sender = TextUtils.isEmpty(item.receiverName) ? "" : item.receiverName + " | ";
                String time = AppUtils2.formatTime(item.createtime);
                ((TextView) convertView.findViewById(AppResources.IdRes2.sender_time_tv)).setText(sender.concat(time));
                // The browse/feedback line is hidden unconditionally in this row.
                convertView.findViewById(AppResources.IdRes2.browse_and_feedback_tv).setVisibility(View.GONE);
                // isRead equal to 1 hides the unread dot; any other value, including 0, shows it.
                convertView.findViewById(AppResources.IdRes2.homework_unread_msg).setVisibility(item.isRead
                        .intValue() == 1 ? View.GONE : View.VISIBLE);

                MSGridView gridView2 = (MSGridView) convertView.findViewById(AppResources.IdRes2.image_preview);
                int size2 = AppUtils.dipToPx(Engine.getInstance().getActivity(), 30.0F);
                PhotoGridAdapter adapter2 = new PhotoGridAdapter(
                        Engine.getInstance().getActivity().getApplicationContext(), null,
                        size2, size2);
                adapter2.setEditable(false);
                gridView2.setAdapter(adapter2);
                // Unlike the notice row, every homework thumbnail is shown, with no cap at three.
                List<String> path2 = item.thumbImages;
                if (path2 != null && path2.size() > 0) {
                    gridView2.setVisibility(View.VISIBLE);
                    List<ImageItem> list2 = new ArrayList<>();
                    for (String p : path2) {
                        list2.add(new ImageItem(p));
                    }
                    adapter2.setPhotos(list2);
                    // Same permission flow as the notice row's listener: the same preference key,
                    // the same 48-hour window and the same dialogs. The preview lists adapter2's
                    // photos.
                    adapter2.setListener(new PhotoGridAdapter.PhotoActionListener() {
                        @Override
                        public void onPhotoClick(int position, View v) {
                            Engine e = Engine.getInstance();
                            MessagesScreen screen = ((MessagesScreen) e.getCurrentScreen());
                            Context context = screen.getContext();
                            if (!MPermissionUtil.hasPermissions(context,
                                    MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
                                String time = PreferenceUtil.getInstance().getKeyValue("newui_messages_gallery_permission");
                                if (!TextUtils.isEmpty(time)) {
                                    if (time.endsWith("#")) {
                                        screen.showGalleryPermanentDeniedDialog();
                                        return;
                                    } else {
                                        long dialogTime = Long.parseLong(time);
                                        if (System.currentTimeMillis() - dialogTime <= 1000 * 60 * 60 * 48) {
                                            screen.showGalleryPermissionLaterDialog();
                                            return;
                                        }
                                    }
                                }
                                screen.showGalleryPermissionDialog();
                            } else {
                                PhotoPicker.newPreviewBuilder(e.getActivity())
                                        .setEditable(false)
                                        .setCurrentPosition(position)
                                        .setImageList(adapter2.getPhotos())
                                        .start();
                            }
                        }

                        @Override
                        public void onDeleteClick(int position, View v) {

                        }

                        @Override
                        public void onAddClick(int position, View v) {

                        }

                    });
                } else {
                    gridView2.setVisibility(View.GONE);
                }
                break;
            }
            case 3: {
                AckSignInParentMainTaskInfo.Data.Task item = (AckSignInParentMainTaskInfo.Data.Task) items[3];
                if (item == null) {
                    convertView = new View(viewGroup.getContext());
                    break;
                }
                // createtime holds epoch milliseconds as a string and is parsed before formatting.
                convertView = LayoutInflater.from(Engine.getInstance().getActivity()).inflate(AppResources.LayoutRes.new_ui_messages_sign_in_parent_adapter_item, viewGroup, false);
                ((TextView) convertView.findViewById(AppResources.IdRes2.create_time)).setText(AppUtils.formatFriendlyTime(new Date(Long.parseLong(item.createtime))));
                ((TextView) convertView.findViewById(AppResources.IdRes2.title)).setText(item.title);
                StringBuffer buffer = new StringBuffer();
                String cycleStr = "";
                // cycle is a seven-character mask running from Monday first to Sunday last, where
                // 1 marks a sign-in day. Four masks get names: every day, Monday to Friday,
                // Saturday and Sunday, and none.
                if ("1111111".equals(item.cycle)) {
                    cycleStr = "每天";
                } else if ("1111100".equals(item.cycle)) {
                    cycleStr = "工作日";
                } else if ("0000011".equals(item.cycle)) {
                    cycleStr = "周末";
                } else if ("0000000".equals(item.cycle)) {
                    cycleStr = "不打卡";
                } else {
                    // Other masks list each marked day's numeral in order, so 1010100 gives 一三五. A
                    // mask shorter than seven characters makes substring throw
                    // StringIndexOutOfBoundsException.
                    cycleStr = "";
                    buffer.append("1".equals(item.cycle.substring(0, 1)) ? "一" : "");
                    buffer.append("1".equals(item.cycle.substring(1, 2)) ? "二" : "");
                    buffer.append("1".equals(item.cycle.substring(2, 3)) ? "三" : "");
                    buffer.append("1".equals(item.cycle.substring(3, 4)) ? "四" : "");
                    buffer.append("1".equals(item.cycle.substring(4, 5)) ? "五" : "");
                    buffer.append("1".equals(item.cycle.substring(5, 6)) ? "六" : "");
                    buffer.append("1".equals(item.cycle.substring(6, 7)) ? "日" : "");
                    cycleStr = buffer.toString();
                    buffer.setLength(0);
                }

                // Sends cycleStr through the buffer unchanged, so cycle ends up equal to cycleStr.
                buffer.append(cycleStr);
                String cycle = buffer.toString();
                buffer.setLength(0);

                ((TextView) convertView.findViewById(AppResources.IdRes2.cycle)).setText("打卡频次：" + cycle);
                ((TextView) convertView.findViewById(AppResources.IdRes2.remine)).setText("剩余：" + item.daysremain + "天");
                ((TextView) convertView.findViewById(AppResources.IdRes2.sender_tv)).setText("发布者");
                // ischeckin 0 gives an enabled blue button with the signing text. Any other value
                // gives a grey disabled button with the signed text, and the disabled button also
                // blocks the click listener below.
                if (item.ischeckin == 0) {
                    convertView.findViewById(AppResources.IdRes2.sign_in_btn).setBackground(convertView.getContext().getResources().getDrawable(AppResources.DrawableRes2.new_ui_round_rect_blue_btn));
                    ((TextView) convertView.findViewById(AppResources.IdRes2.sign_in_btn)).setText(convertView.getContext().getResources().getString(AppResources.StringRes2.ui_sign_in_main_signing));
                    convertView.findViewById(AppResources.IdRes2.sign_in_btn).setEnabled(true);
                } else {
                    convertView.findViewById(AppResources.IdRes2.sign_in_btn).setBackground(convertView.getContext().getResources().getDrawable(AppResources.DrawableRes2.gray_btn_bg_k12));
                    ((TextView) convertView.findViewById(AppResources.IdRes2.sign_in_btn)).setText(convertView.getContext().getResources().getString(AppResources.StringRes2.ui_sign_in_main_signed));
                    convertView.findViewById(AppResources.IdRes2.sign_in_btn).setEnabled(false);
                }

                // The listener captures this row's task and reads the listener field at tap time,
                // so a listener set after binding still receives taps.
                convertView.findViewById(AppResources.IdRes2.sign_in_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            listener.onSignInClick(item);
                        }
                    }
                });
                break;
            }
            case 4: {
                NoticeMessage item = (NoticeMessage) items[4];
                if (item == null) {
                    convertView = new View(viewGroup.getContext());
                    break;
                }
                // Row 4 uses the notice type with the comment layout and hides its ornament and
                // status badge. A null content or author becomes empty text, and the time uses
                // DateUtil2.formatRelative.
                convertView = LayoutInflater.from(Engine.getInstance().getActivity()).inflate(AppResources.LayoutRes.new_ui_messages_comment_adapter_item, viewGroup, false);
                convertView.findViewById(AppResources.IdRes2.ornament_img).setVisibility(View.GONE);
                convertView.findViewById(AppResources.IdRes2.status_tv).setVisibility(View.GONE);
                ((TextView) convertView.findViewById(AppResources.IdRes2.content_tv)).setText(AppUtils.nullToEmpty(item.getContent()));
                ((TextView) convertView.findViewById(AppResources.IdRes2.sender_tv)).setText(AppUtils.nullToEmpty(item.getAuthorName()));
                ((TextView) convertView.findViewById(AppResources.IdRes2.receive_time_tv)).setText(DateUtil2.formatRelative(item.getSendDate()));
                convertView.findViewById(AppResources.IdRes2.comment_unread_msg).setVisibility(item.isRead() ? View.GONE : View.VISIBLE);
                break;
            }
            case 5: {
                AckLeaveDataInfo item = (AckLeaveDataInfo) items[5];
                if (item == null) {
                    convertView = new View(viewGroup.getContext());
                    break;
                }
                convertView = LayoutInflater.from(Engine.getInstance().getActivity()).inflate(AppResources.LayoutRes.new_ui_messages_ask_leave_adapter_parent_item, viewGroup, false);
                ((TextView) convertView.findViewById(AppResources.IdRes2.tv_leave_type)).setText("类型：" + AskLeaveManager.getLeaveTypeName(item.leaveType));
                ((TextView) convertView.findViewById(AppResources.IdRes2.tv_leave_dur)).setText("请假时长:" + item.leaveCount + "天");
                // The status text comes from AskLeaveManager, using the record's status and the
                // shared AckLeaveDataInfo.isToDo flag.
                String status = AskLeaveManager.getApprovalStatusText(item.status, AckLeaveDataInfo.isToDo, true);
                String statusStr = "状态：" + status;
                SpannableString s = new SpannableString(statusStr);
                // Colours are ARGB ints. The default colour applies to every status except 已同意 and
                // the two refusal texts, and both refusal texts share one colour.
                int color = -19405;
                if ("已同意".equals(status)) {
                    color = -14558861;
                } else if ("已拒绝".equals(status) || "不同意".equals(status)) {
                    color = -34182;
                }
                // The span starts after "状态：" and runs to the end.
                s.setSpan(new ForegroundColorSpan(color),
                        ("状态：").length(),
                        statusStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ((TextView) convertView.findViewById(AppResources.IdRes2.tv_leave_state)).setText(s);

                // The start and end epoch-millisecond times are each formatted by
                // DateUtil2.formatDateWithPeriod and joined with '-'.
                String time = "请假时间：" + DateUtil2.formatDateWithPeriod(new Date(item.leaveStartTime))
                        + "-" + DateUtil2.formatDateWithPeriod(new Date(item.leaveEndTime));
                ((TextView) convertView.findViewById(AppResources.IdRes2.tv_leave_time)).setText(time);
                break;
            }
        }
        return convertView;
    }
}
