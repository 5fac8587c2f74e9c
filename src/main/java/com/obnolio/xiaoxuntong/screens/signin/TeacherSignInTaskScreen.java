/*
 * Shows one teacher sign-in task and lets the teacher act on it. The task comes from the fragment
 * arguments and fills in the header fields, and its id starts a signed POST that loads the day
 * calendar and any attached audio, photos and video. Tapping a day opens the per-day detail screen
 * with the task and that day. The sign-in button posts a one-key notice request and uses the
 * returned user ids to build a notice packet, which is sent through the engine. Tapping a photo
 * previews the gallery only once the storage permission is granted. A preference key records when
 * the permission was last denied, and a trailing '#' marks a permanent denial, which decides which
 * dialog comes next.
 */
package com.obnolio.xiaoxuntong.screens.signin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.microschool.protocol.notice.SendNoticeMessageProtocol;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherCalendarInfo;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherMainTaskInfo;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInWarningListInfo;
import com.obnolio.xiaoxuntong.homework.adapter.PhotoGridAdapter;
import com.obnolio.xiaoxuntong.adapter2.TeacherCalendarAdapter;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.databinding.TaskDetailBinding;
import com.obnolio.xiaoxuntong.forum.VideoDraftManager;
import com.obnolio.xiaoxuntong.notice.NoticeContactDao;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.screens.inspection.ClassInspectionVideoCaptureActivity;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.ImageLoaderUtil;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.util.SignUtil;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;
import com.obnolio.xiaoxuntong.widget.photopicker.PhotoPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherSignInTaskScreen extends BaseScreenFragment implements ClickHandler {
    public static final String TAG = TeacherSignInTaskScreen.class.getCanonicalName();

    /**
     * Set once in onInitData; the day-click handler and the sign-in button both pass it on.
     */
    private AckSignInTeacherMainTaskInfo.Data.Task task;
    private TeacherCalendarAdapter dayAdapter;
    private PhotoGridAdapter galleryAdapter;
    private TaskDetailBinding binding;

    /**
     * Formats today's date for the "date" parameter of the one-key notice request. It uses the
     * device's default locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Holds the first URL of the calendar response's video field. It is empty until a video is
     * loaded and is handed to VideoDraftManager when the video zone is tapped.
     */
    private String videoPath = "";
    /**
     * Remembers the tapped photo so the preview can still open at that photo after a permission
     * round trip.
     */
    private int selectedPosition = 0;
    private PhotoGridAdapter.PhotoActionListener galleryListener = new PhotoGridAdapter.PhotoActionListener() {
        @Override
        public void onAddClick(int position, View view) {

        }

        @Override
        public void onDeleteClick(int position, View view) {

        }

        @Override
        public void onPhotoClick(int position, View view) {
            selectedPosition = position;
            // Without the permission, the stored key decides the dialog. A value ending in '#'
            // gets the settings tip, a timestamp under two days old gets the "later" tip, and
            // anything else gets the request dialog.
            if (!MPermissionUtil.hasPermissions(getContext(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
                // The value is written in onPermissionsResult: a millisecond timestamp as text,
                // with '#' appended after a never-ask-again denial.
                String key = PreferenceUtil.getInstance().getKeyValue("ui_sign_in_teacher_task_gallery_permission");
                if (!TextUtils.isEmpty(key)) {
                    if (key.endsWith("#")) {
                        showPermanentDeniedTip();
                        return;
                    } else {
                        long lastShow = Long.parseLong(key);
                        // 如果两天内显示过的，则不再显示
                        if (System.currentTimeMillis() - lastShow <= 1000L * 60 * 60 * 24 * 2) {
                            showPermissionLaterTip();
                            return;
                        }
                    }
                }
                // Reached with no stored record, or with a timestamp older than two days.
                showGalleryPermissionTip();
            } else {
                // The preview is read-only and starts at the tapped photo.
                PhotoPicker.newPreviewBuilder(engine.getCurrentActivity())
                        .setEditable(false)
                        .setCurrentPosition(selectedPosition)
                        .setImageList(galleryAdapter.getPhotos()).start();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        engine.onScreenShown();
    }

    @Override
    public void refresh(boolean isOnTop) {


    }

    @Override
    public void refresh(boolean isOnTop, Object obj) {
        super.refresh(isOnTop, obj);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding is inflated and the context taken from the container before the init steps,
        // which all rely on both.
        cancelFullScreen();
        binding = DataBindingUtil.inflate(inflater, R.layout.ui_sign_in_teacher_task, container, false);
        binding.setCallback(this);
        mContext = container.getContext();

        onInitVariable();
        onInitView();
        onInitEvent();
        onInitData();
        isExit = false;
        engine.onScreenShown();
        return binding.getRoot();
    }


    @Override
    protected void onInitData() {
        Bundle data = getArguments();
        if (data != null) {
            task = (AckSignInTeacherMainTaskInfo.Data.Task) data.getSerializable(Constants2.detailDataKey);
            String tmpTitle = task.title;
            // A title wider than 67% of the screen moves to the long-title view. For example, on a
            // 1080 px wide screen the limit is 723.6 px of measured text.
            if (binding.currentTaskTitle.getPaint().measureText(tmpTitle) > AppUtils.getScreenWidth(mContext) * 0.67F) {
                binding.currentTaskTitle.setVisibility(View.GONE);
                binding.currentTaskLongTitle.setVisibility(View.VISIBLE);
                binding.currentTaskLongTitle.setText(tmpTitle);
            } else {
                binding.currentTaskTitle.setText(tmpTitle);
            }

            // Only status 1 counts as running; every other value shows the finished label and
            // style.
            if (task.status == 1) {
                binding.runningTip.setText(getResources().getString(R.string.ui_sign_in_main_running));
                binding.runningTip.setBackground(getResources().getDrawable(R.drawable.round_rect_btn_bg_orange));
            } else {
                binding.runningTip.setText(getResources().getString(R.string.ui_sign_in_main_finished));
                binding.runningTip.setBackground(getResources().getDrawable(R.drawable.round_rect_btn_bg));
            }
            StringBuffer cycleBuffer = new StringBuffer();
            String cycle = "";

            // cycle is read as seven '0'/'1' flags, Monday first. The four named patterns map to
            // every day, workdays, weekend and no check-in. Any other pattern lists the weekday
            // characters of the set flags, so "1010100" gives "一三五".
            if ("1111111".equals(task.cycle)) {
                cycle = "每天";
            } else if ("1111100".equals(task.cycle)) {
                cycle = "工作日";
            } else if ("0000011".equals(task.cycle)) {
                cycle = "周末";
            } else if ("0000000".equals(task.cycle)) {
                cycle = "不打卡";
            } else {
                cycleBuffer.append("1".equals(task.cycle.substring(0, 1)) ? "一" : "");
                cycleBuffer.append("1".equals(task.cycle.substring(1, 2)) ? "二" : "");
                cycleBuffer.append("1".equals(task.cycle.substring(2, 3)) ? "三" : "");
                cycleBuffer.append("1".equals(task.cycle.substring(3, 4)) ? "四" : "");
                cycleBuffer.append("1".equals(task.cycle.substring(4, 5)) ? "五" : "");
                cycleBuffer.append("1".equals(task.cycle.substring(5, 6)) ? "六" : "");
                cycleBuffer.append("1".equals(task.cycle.substring(6, 7)) ? "日" : "");
            }
            // Exactly one of cycle and the buffer is non-empty here, so the result is either the
            // named word or the day list. The buffer is then cleared.
            cycleBuffer.append(cycle);
            cycle = cycleBuffer.toString();
            cycleBuffer.setLength(0);

            // The line shows the class name, the remaining days ("剩余N天") and the frequency ("频次").
            binding.classAndDays.setText(task.classname + "    剩余" + task.daysremain + "天" + "    频次：" + cycle);
            // Shows how many people have not checked in ("N人未打卡").
            binding.signInTip.setText(task.notcheckincount + "人未打卡");
            // The calendar loads asynchronously; the views it fills are set up in onInitView,
            // which runs first.
            loadSignInCalendar(task.id);

            // The button is enabled and colored blue only while the task is running (status 1).
            binding.signInButton.setEnabled(task.status == 1);
            binding.signInButton.setBackground(mContext.getResources().getDrawable(task.status == 1 ? R.drawable.corners_20dp_blue : R.drawable.gray_btn_bg_k12));
        }

    }

    @Override
    protected void onInitEvent() {

        binding.topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        binding.calendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked day comes from the adapter, so clicks work only after
                // loadSignInCalendar has given it days.
                AckSignInTeacherCalendarInfo.Data.Day item = (AckSignInTeacherCalendarInfo.Data.Day) dayAdapter.getItem(position);
                Bundle data = new Bundle();
                data.putSerializable(Constants2.teacherTaskKey, task);
                data.putSerializable(Constants2.teacherDayKey, item);
                // The task and the day are stored for the detail screen under its TAG before the
                // engine switches screens.
                engine.putScreenArguments(data, SignInTeacherTaskDetailScreen.TAG);
                engine.changeScreen(10013);
            }
        });
    }

    @Override
    protected void onInitView() {
        binding.topBar.setMode(1);
        binding.topBar.getTitle().setText(getString(R.string.ui_sign_in_check));
        binding.topBar.getRightLayout().setVisibility(View.GONE);

        // The adapter starts empty, and the empty-state check in loadSignInCalendar looks at its
        // count.
        dayAdapter = new TeacherCalendarAdapter(mContext);
        binding.calendar.setAdapter(dayAdapter);

        binding.audioPreview.setEditable(false);
        binding.audioPreview.setDeleteBtnVisible(false);

        // The adapter is read-only, and only the photo-click callback of its listener does
        // anything.
        galleryAdapter = new PhotoGridAdapter(engine.getCurrentActivity().getApplicationContext(), null, 4);
        galleryAdapter.setEditable(false);
        galleryAdapter.setListener(galleryListener);
        binding.imagePreview.setAdapter(galleryAdapter);

    }

    @Override
    public void onBack() {
        engine.goBack();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void handleMessage(Bundle message) {

    }

    @Override
    public void onClick(View v) {
        // While operations are blocked, a tip is shown and none of the branches below runs.
        if (engine.isOperationBlocked()) {
            engine.showOperationBlockedTip(1, true);
            return;
        }
        if (v == binding.signInButton) {
            // Sends a notice for the task loaded in onInitData.
            sendOneKeyNotice(task);
        }

        if (v == binding.actionView) {
            // Toggles the media zone and swaps the label between the close and extend strings.
            if (binding.mediaZone.getVisibility() == View.GONE) {
                binding.mediaZone.setVisibility(View.VISIBLE);
                binding.actionView.setText(getResources().getString(R.string.ui_sign_in_detail_close));
            } else {
                binding.mediaZone.setVisibility(View.GONE);
                binding.actionView.setText(getResources().getString(R.string.ui_sign_in_detail_extend));
            }
        }

        if (v == binding.signInZone) {
            // The video path is handed to VideoDraftManager before the capture activity starts.
            VideoDraftManager.getInstance().setVideoPath(videoPath);
            Intent intent = new Intent(engine.getCurrentActivity(), ClassInspectionVideoCaptureActivity.class);
            intent.putExtra("type", 2);
            engine.getCurrentActivity().startActivity(intent);
        }

    }

    @Override
    protected void screenTrack() {
        super.screenTrack();
        // Records the page path with the title "打卡任务查看" (view check-in task).
        engine.trackPage("/home/mark/marktask", "打卡任务查看");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPermissionsResult(int resquestCode, String[] permissions, int[] grantResults) {
        // A denied permission whose rationale is no longer shown is counted as never-ask-again.
        if (resquestCode == MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode()) {
            int granted = 0;
            int never = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted++;
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                        never++;
                    }
                }
            }
            // An empty permissions array also passes this check (0 == 0) and opens the preview.
            if (granted == permissions.length) {
                // A full grant clears the denial record, so later photo taps go straight to the
                // preview.
                PreferenceUtil.getInstance().removeKeyValue("ui_sign_in_teacher_task_gallery_permission");
                PhotoPicker.newPreviewBuilder(engine.getCurrentActivity())
                        .setEditable(false)
                        .setCurrentPosition(selectedPosition)
                        .setImageList(galleryAdapter.getPhotos()).start();
            } else {
                // The plain timestamp starts the two-day "later" window. A never-ask-again denial
                // overwrites it with the '#' form, so every later tap shows the settings tip.
                PreferenceUtil.getInstance().putKeyValue("ui_sign_in_teacher_task_gallery_permission", System.currentTimeMillis() + "");
                if (never > 0) {
                    PreferenceUtil.getInstance().putKeyValue("ui_sign_in_teacher_task_gallery_permission", System.currentTimeMillis() + "#");
                    showPermanentDeniedTip();
                }
            }
        }
    }

    private void sendOneKeyNotice(AckSignInTeacherMainTaskInfo.Data.Task task) {
        // TreeMap keeps the keys sorted for SignUtil.sign. The signature covers only the entries
        // present when it is computed; taskid and date are added after it.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("app_key", "YOUR_APP_KEY");
        params.put("version", "4.2");
        // The time is in seconds with six decimals, and Locale.US keeps '.' as the separator. For
        // example, 1,500 ms gives "1.500000".
        params.put("time", String.format(Locale.US, "%f", System.currentTimeMillis() / 1000.0));
        params.put("userid", String.valueOf(UserInfoManager.getInstance().getUserInfo().getUserId()));
        params.put("sign", SignUtil.sign(params, "YOUR_APP_KEY"));
        params.put("taskid", task.id);
        params.put("date", dateFormat.format(new Date()));
        // Each callback below dismisses this progress dialog first.
        showInProgress(getString(R.string.text_loading), true, true);
        HttpController.INSTANCE.doPost(ServerConfig.oneKeyNoticeUrl, params, AckSignInWarningListInfo.class, new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse data, String rawJson) {
                cancelInProgress();
                AckSignInWarningListInfo ackSignInWarningListInfo = (AckSignInWarningListInfo) data;

                Toast toast = null;

                // A non-zero error_code shows the server's error_msg and sends nothing.
                if (ackSignInWarningListInfo.error_code != 0) {
                    toast = Toast.makeText(getActivity(), ackSignInWarningListInfo.error_msg,
                            Toast.LENGTH_SHORT);
                } else {
                    // On success a notice is built for the ids in smsuserids and sent through the
                    // engine. The "sent" toast appears only when a packet was sent.
                    SendNoticeMessageProtocol message = new SendNoticeMessageProtocol();
                    message.command = 24835;
                    message.sender = Long.parseLong(UserInfoManager.getInstance().getUserInfo().getUserIdString());
                    message.senderName = UserInfoManager.getInstance().getUserInfo().getUserName();
                    message.messageType = 1;
                    // Null from buildReceiverJson ends the success path with a failure toast.
                    message.receiverIDs = buildReceiverJson(ackSignInWarningListInfo.data.smsuserids);
                    if (message.receiverIDs == null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    message.receiverName = "";
                    message.memberType = 2; // this means parents
                    message.contentType = 1;
                    String content = ackSignInWarningListInfo.data.smscontent;
                    // An empty smscontent falls back to the default one-key content string.
                    if (TextUtils.isEmpty(content)) {
                        content = getResources().getString(R.string.ui_sign_in_main_onekey_content);
                    }
                    // The content is encoded with the platform default charset.
                    message.content = content.getBytes();
                    message.hiddentag = 0;
                    message.isReceipt = 0;
                    byte[] packet = message.clientPack();
                    if (null != packet) {
                        ServiceRequest request = new ServiceRequest(
                                1, 0L, packet);
                        engine.sendRequest(request);
                    }

                    toast = Toast.makeText(getActivity(),
                            getResources().getString(null != packet ? R.string.send_ok : R.string.send_failed),
                            Toast.LENGTH_SHORT);

                }
                // Shows whichever toast the branch above built.
                toast.show();
            }

            @Override
            public void onException(Throwable e) {
                cancelInProgress();
                // A request exception shows the send-failed toast.
                Toast.makeText(getActivity(), getResources().getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /*
     * 构建联系人列表
     * */
    private String buildReceiverJson(List<Long> members) {
        // Builds the receiver JSON: empty classIds and groupIds, members holding the parent ids in
        // input order, and childrens holding each parent's childrenId at the same index. For
        // example, ids [11, 12] with children 21 and 22 give members [11,12] and childrens
        // [21,22].
        JSONObject json = new JSONObject();
        try {
            json.put("classIds", new JSONArray());
            json.put("groupIds", new JSONArray());
            JSONArray childArray = new JSONArray();
            JSONArray parentArray = new JSONArray();
            // Both arrays are added only after the loop. An exception inside it, or a null list,
            // returns null.
            for (Long parent : members) {
                // Each child id is looked up in NoticeContactDao by the parent's user id.
                long child = NoticeContactDao.getInstance(mContext).findUserById(parent).childrenId;
                parentArray.put(parent);
                childArray.put(child);
            }
            json.put("members", parentArray);
            json.put("childrens", childArray);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return json.toString();
    }

    private void loadSignInCalendar(String taskid) {
        // The same signed-parameter scheme as the notice request, except that taskid is added
        // before signing, so the signature covers it here.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("app_key", "YOUR_APP_KEY");
        params.put("version", "4.2");
        params.put("time", String.format(Locale.US, "%f", System.currentTimeMillis() / 1000.0));
        params.put("userid", String.valueOf(UserInfoManager.getInstance().getUserInfo().getUserId()));
        params.put("taskid", taskid);
        params.put("sign", SignUtil.sign(params, "YOUR_APP_KEY"));
        showInProgress(getString(R.string.text_loading), true, true);
        HttpController.INSTANCE.doPost(ServerConfig.teacherGetTaskUrl, params, AckSignInTeacherCalendarInfo.class, new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse data, String rawJson) {
                cancelInProgress();
                AckSignInTeacherCalendarInfo info = (AckSignInTeacherCalendarInfo) data;
                if (info.error_code != 0) {
                    Toast.makeText(getActivity(), info.error_msg, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The empty state is shown only when the response has no days and the adapter is
                // still empty, so a calendar that is already filled stays visible.
                if ((info.data == null || info.data.days == null || info.data.days.size() == 0) && dayAdapter.getCount() == 0) {
                    rootView.setBackground(getResources().getDrawable(R.color.white));
                    binding.noDataLayout.setVisibility(View.VISIBLE);
                    binding.calendar.setVisibility(View.GONE);
                    return;
                }

                AckSignInTeacherCalendarInfo.Data data1 = info.data;
                binding.description.setText(data1.desc);
                binding.noDataLayout.setVisibility(View.GONE);
                binding.calendar.setVisibility(View.VISIBLE);
                // 加载语音信息
                if (data1.audio != null) {
                    // Only the first comma-separated audio URL is played, with voicetime as its
                    // length.
                    String[] audios = data1.audio.split(",");
                    binding.audioPreview.setVisibility(View.VISIBLE);
                    binding.audioPreview.setAudio(data1.voicetime, audios[0]);
                }
                // 加载照片信息
                if (data1.img != null) {
                    // Each comma-separated URL becomes one ImageItem in the gallery.
                    String[] images = data1.img.split(",");

                    binding.imagePreview.setVisibility(View.VISIBLE);
                    List<ImageItem> galleryImages = new ArrayList<>();
                    for (String galleryImage : images) {
                        galleryImages.add(new ImageItem(galleryImage));
                    }

                    galleryAdapter.setPhotos(galleryImages);
                }

                if (data1.video != null) {
                    // Only the first video URL is kept; its cover image comes from coverimg.
                    String[] videos = data1.video.split(",");

                    binding.signInZone.setVisibility(View.VISIBLE);
                    videoPath = videos[0];
                    String coverUrl = data1.coverimg;
                    ImageLoaderUtil.loadImage(coverUrl, getContext(), binding.videoPicView);
                }

                // plancheckincount is handed to the adapter together with the day list.
                dayAdapter.setCheckinTotal(data1.plancheckincount);
                dayAdapter.setDays(data1.days);
                dayAdapter.notifyDataSetChanged();
                int num = 0;
                // The grid has five days per row, rounded up. For example, 12 days give 12/5 = 2
                // rows plus 1 for the remainder, so 3 rows.
                num = data1.days.size() / 5 + (data1.days.size() % 5 == 0 ? 0 : 1);

                // The height is 120 dp per row, so 3 rows come to 360 dp in pixels. The layout
                // params are changed in place.
                binding.calendar.getLayoutParams().height = num * AppUtils.dipToPx(getContext(), 120);

            }

            @Override
            public void onException(Throwable e) {
                // A failed calendar load only hides the progress dialog and shows no message.
                cancelInProgress();
            }
        });
    }

    /**
     * The first-time prompt. Confirm asks the system for the storage permissions with the request
     * code that onPermissionsResult checks.
     */
    private void showGalleryPermissionTip() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(R.string.tip)
                .setMessage(R.string.gallery_permission_request_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(engine.getCurrentActivity(),
                                MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Shown when the last denial is under two days old. Confirm opens the app settings instead of
     * asking again.
     */
    private void showPermissionLaterTip() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(R.string.tip)
                .setMessage(R.string.gallery_permission_request_later_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Shown for a '#' record or right after a never-ask-again result, where only the settings page
     * can grant the permission.
     */
    private void showPermanentDeniedTip() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(R.string.tip)
                .setMessage(R.string.gallery_permission_request_permanent_denied_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }
}
