/*
 * Collects a recurring task from a form and posts it to the server. onCreateView inflates the
 * binding, then runs onInitView, onInitEvent and onInitData in that order. onInitView builds the
 * adapters, the audio dialog and the cycle and time pickers. onInitData writes a template's values
 * into those pickers and into the photo grid, so it has to run after them. Data-bound clicks
 * arrive in onClick, which puts audio, video and photo capture behind a shared permission flow
 * that remembers denials under PreferenceUtil keys. Saving validates the form, uploads media
 * through AppUtils2 when needed, and then submitSignInTask signs and posts the fields, the
 * recipients from NoticeContactDao and an end date derived from the chosen duration.
 */
package com.obnolio.xiaoxuntong.screens.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.listener.HttpProgressCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInBaseResponse;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherTemplateInfo;
import com.obnolio.xiaoxuntong.homework.adapter.PhotoGridAdapter;
import com.obnolio.xiaoxuntong.adapter2.TemplateAdapter;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.databinding.AbstractTemplateTaskBinding;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.forum.VideoDraftManager;
import com.obnolio.xiaoxuntong.model.homework.json.MSFilesBean;
import com.obnolio.xiaoxuntong.model.homework.json.MSResponse;
import com.obnolio.xiaoxuntong.notice.NoticeContactDao;
import com.obnolio.xiaoxuntong.adapter4.TreeNode;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.screens.inspection.ClassInspectionVideoCaptureActivity;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils2;
import com.obnolio.xiaoxuntong.util.ImageLoaderUtil;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.util.SignUtil;
import com.obnolio.xiaoxuntong.widget.ActionSheetFragment;
import com.obnolio.xiaoxuntong.widget.AudioRecordDialog;
import com.obnolio.xiaoxuntong.widget.MSAudioPreviewView;
import com.obnolio.xiaoxuntong.widget.SignInCyclePicker;
import com.obnolio.xiaoxuntong.widget.SignInTimePicker;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;
import com.obnolio.xiaoxuntong.widget.photopicker.PhotoPicker;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the layout's view model, since onCreateView passes itself to setViewModel, so onClick
 * receives clicks on the bound views; it also listens for clicks in the template list. Media state
 * lives in fields shared across callbacks. The grid adapter holds the photos, videoPath and
 * videoThumbPath hold a single recorded video, and the audio preview view holds the recording
 * path.
 */
public class TeacherNewSignInTaskScreen extends BaseScreenFragment implements TemplateAdapter.TemplateClickListener, ClickHandler {
    public static final String TAG = TeacherNewSignInTaskScreen.class.getCanonicalName();

    private AbstractTemplateTaskBinding binding;
    private SignInCyclePicker cyclePicker;
    private SignInTimePicker alertTimePicker;
    private PhotoGridAdapter photoAdapter;
    private TemplateAdapter templateAdapter;
    /**
     * Formats the computed end date as yyyy-MM-dd for the endtime field. No Locale is given, so
     * the default locale applies.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * An empty string means no video is attached. The video sheet's delete action resets both
     * paths to empty, and submitSignInTask adds video fields only when the video it receives is
     * non-empty.
     */
    private String videoPath = "";
    private String videoThumbPath = "";
    /**
     * Set only from a recording result in onActivityResult, and sent as videotime whenever a video
     * is present.
     */
    private int videoDuration = 0;
    /**
     * photoPosition and pickFromGallery record which photo action a storage permission request
     * interrupted, so onPermissionsResult can resume it: true reopens the gallery picker, false
     * reopens the preview at photoPosition.
     */
    private int photoPosition = 0;
    private boolean pickFromGallery = false;
    /**
     * Non-null only when the screen was opened with a template argument; submitSignInTask then
     * adds it as templateid.
     */
    private String templateId;
    private AudioRecordDialog audioRecordDialog;

    /**
     * Turns a seven-character flag string, one character per weekday from 一 to 日, into a label.
     * Four exact patterns get fixed labels. Any other string lists, in order, the weekday
     * characters whose flag is 1. A null or shorter input throws at substring, because the equals
     * checks are called on the constants.
     */
    private String describeCycle(String day) {
        StringBuffer dayCache = new StringBuffer();
        String weekDay;
        if ("1111111".equals(day)) {
            weekDay = "每天";
        }
        else if ("1111100".equals(day)) {
            weekDay = "工作日";
        }
        else if ("0000011".equals(day)) {
            weekDay = "周末";
        }
        else if ("0000000".equals(day)) {
            weekDay = "不打卡";
        }
        else {
            // Non-special patterns return from this branch; for example 1100001 yields 一二日. A
            // string with no 1 flags that is not exactly 0000000 returns an empty label.
            dayCache.append("1".equals(day.substring(0, 1)) ? "一" : "");
            dayCache.append("1".equals(day.substring(1, 2)) ? "二" : "");
            dayCache.append("1".equals(day.substring(2, 3)) ? "三" : "");
            dayCache.append("1".equals(day.substring(3, 4)) ? "四" : "");
            dayCache.append("1".equals(day.substring(4, 5)) ? "五" : "");
            dayCache.append("1".equals(day.substring(5, 6)) ? "六" : "");
            dayCache.append("1".equals(day.substring(6, 7)) ? "日" : "");

            return dayCache.toString();
        }
        dayCache.append(weekDay);
        String cycleDescribed = dayCache.toString();
        dayCache.setLength(0);
        return cycleDescribed;
    }

    /**
     * Receives events from the recorder built in onInitView. Only a finished recording changes
     * state: it loads the file and its length into the audio preview, which later supplies the
     * upload path and voicetime.
     */
    private AudioRecordDialog.AudioRecordListener audioRecordListener = new AudioRecordDialog.AudioRecordListener() {
        @Override
        public void onRecordStart() {

        }

        @Override
        public void onTimeUpdate() {

        }

        @Override
        public void onRecordFinish(float second, String filePath) {
            binding.audioPreview.setAudio(second, filePath);
        }

        @Override
        public void onRecordTooShort() {
            Toast.makeText(getActivity(), "录音时间太短", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRecordSaved() {
            Toast.makeText(getActivity(), "录制失败，请查看是否有录音权限。", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRecordAbandoned() {

        }
    };

    /**
     * Hides the record button while the preview plays and shows it again on stop, so the button is
     * not tappable during playback.
     */
    private MSAudioPreviewView.PreviewListener audioPreviewListener = new MSAudioPreviewView.PreviewListener() {
        @Override
        public void onPlay() {
            binding.ivTitleClear.setVisibility(View.GONE);
        }

        @Override
        public void onStop() {
            binding.ivTitleClear.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Grid callbacks. Tapping a photo opens the editable preview at that position, and adding
     * opens a camera or gallery sheet. Deleting the last photo shows the video button again,
     * because the screen shows either images or a video.
     */
    private PhotoGridAdapter.PhotoActionListener photoGridListener = new PhotoGridAdapter.PhotoActionListener() {
        @Override
        public void onPhotoClick(int position, View view) {
            pickFromGallery = false;
            photoPosition = position;

            // Shared permission gate, repeated for camera, gallery, audio and video. The
            // preference holds the time of the last denial, with a trailing # when that denial was
            // marked permanent. Empty means never denied, so the request dialog is shown. A #
            // value shows the denied dialog. Otherwise a new request is offered only once
            // 172800000 ms (48 hours) have passed since the stored time; before then the later
            // dialog points to settings. A stored value that is not a number throws at parseLong.
            if (!MPermissionUtil.hasPermissions(getContext(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
                String permission = PreferenceUtil.getInstance().getString("ui_sign_in_teacher_new_task_gallery_permission");
                if (!TextUtils.isEmpty(permission)) {
                    if (permission.endsWith("#")) {
                        showGalleryPermissionDenied();
                    }
                    else {
                        long time = Long.parseLong(permission);
                        if (System.currentTimeMillis() - time > 172800000L) {
                            showGalleryPermissionRequest();
                        }
                        else {
                            showGalleryPermissionLater();
                        }
                    }
                }
                else {
                    showGalleryPermissionRequest();
                }
            }
            else {
                // Storage is granted, so the preview opens editable over the adapter's list, and
                // edits come back through onImagesEdited.
                PhotoPicker.newPreviewBuilder(engine.getCurrentActivity()).setEditable(true).setCurrentPosition(photoPosition).setImageList(photoAdapter.getPhotos()).start();
            }
        }

        @Override
        public void onAddClick(int position, View view) {

            // A failed disk check stops here with a toast, and no source sheet appears.
            if (!checkDiskEnough()) {
                Toast.makeText(engine.getCurrentActivity(), getString(AppResources.StringRes2.tip_clear_sdcard), Toast.LENGTH_SHORT).show();
                return;
            }

            // Caps the grid at 6 images, the same maximum given to the adapter in onInitData and
            // to the gallery picker.
            if (photoAdapter.getPhotos().size() >= 6) {
                Toast.makeText(engine.getCurrentActivity().getApplicationContext(),
                        "只能选取一张图片", Toast.LENGTH_SHORT).show();
                return;
            }

            // The two buttons arrive as index 0 (camera capture) and index 1 (gallery picker) in
            // photoSourceListener.onDismiss.
            ActionSheetFragment.createBuilder(engine.getCurrentActivity().getApplicationContext(), engine.getCurrentActivity().getSupportFragmentManager())
                    .setCancelButtonTitle(getResources().getString(AppResources.StringRes2.cancel))
                    .setOtherButtonTitles(getResources().getString(AppResources.StringRes2.photo),
                            getResources().getString(AppResources.StringRes2.forum_photo_browser))
                    .setListener(photoSourceListener)
                    .setTheme(AppResources.StyleRes2.ms_action_sheet_style_flat)
                    .show();
        }

        @Override
        public void onDeleteClick(int position, View view) {
            photoAdapter.removePhoto(position);
            if (photoAdapter.getPhotos().size() == 0) {
                binding.ivDescClear.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Acts only in onDismiss, and only when the sheet was not cancelled.
     */
    private ActionSheetFragment.ActionSheetListener photoSourceListener = new ActionSheetFragment.ActionSheetListener() {
        @Override
        public void onItemClick(ActionSheetFragment actionSheetFragment, int index) {

        }

        @Override
        public void onDismiss(ActionSheetFragment actionSheet, Integer itemIndex, boolean isCancel) {
            if (!isCancel) {
                if (itemIndex == 0) {

                    // Same gate as the storage one, read from the camera preference key.
                    if (!MPermissionUtil.hasPermissions(getActivity(), MPermissionUtil.PermissionRequest.CAMERA.getPermissions())) {
                        String permission = PreferenceUtil.getInstance().getString("ui_sign_in_teacher_new_task_camera_permission");

                        if (!TextUtils.isEmpty(permission)) {
                            if (permission.endsWith("#")) {
                                showCameraPermissionDenied();
                            }
                            else {
                                long time = Long.parseLong(permission);
                                if (System.currentTimeMillis() - time > 172800000L) {
                                    showCameraPermissionRequest();
                                }
                                else {
                                    showCameraPermissionLater();
                                }
                            }
                        }
                        else {
                            showCameraPermissionRequest();
                        }
                    }
                    else {
                        // Camera is granted, so capture goes to the URI from getOutputMediaFileUri
                        // and returns through onActivityResult to onImageCaptured.
                        PhotoPicker.newCameraBuilder(engine.getCurrentActivity(), getOutputMediaFileUri(), photoPath).start();
                    }
                }
                else if (itemIndex == 1) {
                    // Marks the gallery path, so a storage grant in onPermissionsResult opens the
                    // picker instead of the preview.
                    pickFromGallery = true;

                    if (!MPermissionUtil.hasPermissions(getContext(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
                        String permission = PreferenceUtil.getInstance().getString("ui_sign_in_teacher_new_task_gallery_permission");

                        if (!TextUtils.isEmpty(permission)) {
                            if (permission.endsWith("#")) {
                                showGalleryPermissionDenied();
                            }
                            else {
                                long time = Long.parseLong(permission);
                                if (System.currentTimeMillis() - time > 172800000L) {
                                    showGalleryPermissionRequest();
                                }
                                else {
                                    showGalleryPermissionLater();
                                }
                            }
                        }
                        else {
                            showGalleryPermissionRequest();
                        }
                    }
                    else {
                        // Passes the number of photos already in the grid together with the
                        // maximum of 6.
                        PhotoPicker.newPickerBuilder(engine.getCurrentActivity()).setSelectedCount(photoAdapter.getPhotos().size()).setMaxCount(6).start();
                    }
                }
            }
        }

        @Override
        public void onWillDismiss(ActionSheetFragment actionSheetFragment, Integer integer, boolean b) {

        }
    };

    /**
     * Results from PhotoPicker, routed through onActivityResult. Captured and selected images are
     * appended and hide the video button. Edits from the preview replace the whole list, so
     * deletions made there take effect.
     */
    private PhotoPicker.ResultCallback photoPickCallback = new PhotoPicker.ResultCallback() {
        @Override
        public void onImageCaptured(ImageItem item) {
            photoAdapter.addPhoto(item);
            binding.ivDescClear.setVisibility(View.GONE);
        }

        @Override
        public void onImagesSelected(List<ImageItem> items) {
            photoAdapter.addPhotos(items);
            binding.ivDescClear.setVisibility(View.GONE);
        }

        @Override
        public void onImagesEdited(List<ImageItem> items) {
            photoAdapter.setPhotos(items);
        }
    };

    /**
     * Options for an attached video. Index 0 hands videoPath to VideoDraftManager and opens the
     * capture activity with type 2. Index 1 drops the video and shows the image grid and the video
     * button again.
     */
    private ActionSheetFragment.ActionSheetListener videoActionListener = new ActionSheetFragment.ActionSheetListener() {
        @Override
        public void onItemClick(ActionSheetFragment actionSheetFragment, int index) {

        }

        @Override
        public void onDismiss(ActionSheetFragment actionSheet, Integer itemIndex, boolean isCancel) {
            if (!isCancel) {
                if (itemIndex == 0) {

                    VideoDraftManager.getInstance().setVideoPath(videoPath);
                    Intent i = new Intent(engine.getCurrentActivity(), ClassInspectionVideoCaptureActivity.class);
                    i.putExtra("type", 2);
                    engine.getCurrentActivity().startActivity(i);
                }
                else if (itemIndex == 1) {

                    // Emptying both paths removes the video from the next publish, since the
                    // direct submit path receives videoPath as its video.
                    videoPath = "";
                    videoThumbPath = "";
                    binding.rlTemplateTip.setVisibility(View.GONE);
                    binding.ivDescClear.setVisibility(View.VISIBLE);
                    binding.gvImagePreview.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onWillDismiss(ActionSheetFragment actionSheetFragment, Integer index, boolean isCancel) {

        }
    };

    @Override
    public void handleMessage(Bundle data) {

    }

    /**
     * Loads the templates shown in the horizontal list. The request carries app_key, version and a
     * time in seconds, plus a sign computed over those three before sign itself is added. A
     * non-zero error_code shows error_msg. Success appends the returned templates to the adapter's
     * items. A network exception only closes the progress dialog.
     */
    private void fetchTemplates() {

        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("app_key", "YOUR_APP_KEY");
        map.put("version", "4.2");
        // %f prints seconds with six decimals, and Locale.US forces a dot as the decimal separator
        // whatever the device locale is.
        map.put("time", String.format(Locale.US, "%f", System.currentTimeMillis() / 1000.0));
        String sign = SignUtil.sign(map, "YOUR_APP_KEY");
        map.put("sign", sign);

        showInProgress(getString(AppResources.StringRes2.text_loading), true, true);
        HttpController.INSTANCE.doPost(ServerConfig.getTemplateUrl, map, AckSignInTeacherTemplateInfo.class, new HttpCallback() {
            @Override
            public void onException(Throwable throwable) {
                cancelInProgress();
            }

            @Override
            public void onSuccess(MSBaseResponse msBaseResponse, String s) {
                cancelInProgress();
                AckSignInTeacherTemplateInfo teacherTemplateInfo = (AckSignInTeacherTemplateInfo) msBaseResponse;

                if (teacherTemplateInfo.error_code != 0) {
                    Toast.makeText(getActivity(), teacherTemplateInfo.error_msg, Toast.LENGTH_SHORT).show();
                }
                else {
                    templateAdapter.getItems().addAll(teacherTemplateInfo.data.templates);
                    templateAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onTemplateClick(AckSignInTeacherTemplateInfo.Data.Template template) {
        Bundle arg = new Bundle();
        arg.putSerializable(Constants2.detailDataKey, template);
        engine.putScreenArgs(arg, SignInTemplateDetailScreen.TAG);
        engine.changeScreen(10011);
    }

    /**
     * Linear scan by userid string that keeps each member in the list once, even when the member
     * sits in several classes. Collecting n members this way costs O(n²) comparisons.
     */
    private boolean containsMember(List<Map<String, String>> members, long id) {
        String userId = String.valueOf(id);
        for (Map<String, String> member : members) {
            if (userId.equals(member.get("userid"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the receiver tree and fills the five output lists in place. A child below level 1 is
     * descended into; a child at level 1 or more has its own children read as groups or classes. A
     * checked node of type 2 adds only its id to groupIds. Any other checked node adds its id to
     * classIds, then adds each member not yet present, the child id of type 1 members, and the
     * class name once. A null root leaves the lists unchanged.
     */
    private void collectRecipients(TreeNode rootNode, List<Long> groupIds, List<Long> classIds, List<Map<String, String>> members, List<Long> childrens, List<String> classNames) {

        if (rootNode == null) {
            return;
        }

        List<TreeNode> schoolNodes = rootNode.getChildren();
        for (TreeNode schoolNode : schoolNodes) {

            if (schoolNode.getLevel() < 1) {

                collectRecipients(schoolNode, groupIds, classIds, members, childrens, classNames);
            }
            else {

                List<TreeNode> groupNodes = schoolNode.getChildren();
                for (TreeNode groupNode : groupNodes) {

                    if (groupNode.isChecked()) {

                        if (groupNode.getType() == 2) {

                            long groupId = groupNode.getId();
                            groupIds.add(groupId);
                        }
                        else {

                            classIds.add(groupNode.getId());
                            List<TreeNode> memberNodes = groupNode.getChildren();
                            for (TreeNode memberNode : memberNodes) {

                                if (!containsMember(members, memberNode.getId())) {

                                    Map<String, String> memberMap = new HashMap<String, String>();
                                    memberMap.put("userid", String.valueOf(memberNode.getId()));
                                    memberMap.put("username", String.valueOf(memberNode.getName()));
                                    members.add(memberMap);

                                    if (memberNode.getType() == 1) {

                                        childrens.add(memberNode.getChildId());
                                    }

                                    long classId = groupNode.getId();
                                    if (!classIds.contains(classId)) {

                                        classIds.add(classId);
                                    }

                                    String className = groupNode.getName();
                                    if (!classNames.contains(className)) {

                                        classNames.add(className);
                                    }
                                }
                            }
                        }
                    }

                    // When the user does not select by group, members checked one by one inside an
                    // unchecked class are collected as well, and that class's id and name are
                    // added once. Checked classes are skipped in this pass because their members
                    // were all taken above.
                    if (!UserInfoManager.getInstance().getUserInfo().isSelectByGroup() && groupNode.getChildren() != null) {

                        List<TreeNode> groupMemberNodes = groupNode.getChildren();
                        for (TreeNode memberNode : groupMemberNodes) {

                            if (!groupNode.isChecked() && memberNode.isChecked()) {

                                if (!containsMember(members, memberNode.getId())) {

                                    Map<String, String> memberMap = new HashMap<String, String>();
                                    memberMap.put("userid", String.valueOf(memberNode.getId()));
                                    memberMap.put("username", String.valueOf(memberNode.getName()));
                                    members.add(memberMap);

                                    if (memberNode.getType() == 1) {

                                        childrens.add(memberNode.getChildId());
                                    }

                                    long classId = groupNode.getId();
                                    if (!classIds.contains(classId)) {

                                        classIds.add(classId);
                                        classNames.add(groupNode.getName());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Serializes the collected lists with Gson into one object with classIds, members, groupIds,
     * childrens and classNames arrays. Returns null when NoticeContactDao has no selected node,
     * and submitSignInTask passes that result into a JSONObject inside its try block.
     */
    private String buildRecipientsJson() {

        String dataJson = null;
        Map<String, Object> recipients = new HashMap<String, Object>();
        List<Long> groupIds = new ArrayList<Long>();
        List<Long> classIds = new ArrayList<Long>();
        List<Map<String, String>> member = new ArrayList<Map<String, String>>();
        List<Long> childrens = new ArrayList<Long>();
        List<String> classNames = new ArrayList<String>();
        TreeNode contactSelected = NoticeContactDao.getInstance(getActivity()).getSelectedNode();
        if (contactSelected != null) {

            collectRecipients(contactSelected, groupIds, classIds, member, childrens, classNames);
            recipients.put("classIds", classIds);
            recipients.put("members", member);
            recipients.put("groupIds", groupIds);
            recipients.put("childrens", childrens);
            recipients.put("classNames", classNames);
            Gson gs = new Gson();
            dataJson = gs.toJson(recipients);
        }

        return dataJson;
    }

    /**
     * Does nothing until onInitView has built the dialog.
     */
    private void showAudioRecordDialog() {
        if (audioRecordDialog != null) {

            audioRecordDialog.show();
        }
    }

    @Override
    protected void onInitData() {
        binding.tvDescInputCount.setText(getResources().getString(AppResources.StringRes2.ui_sign_in_template_desc_limit, 0));
        photoAdapter = new PhotoGridAdapter(engine.getCurrentActivity().getApplicationContext(), null, 4);
        photoAdapter.setMaxCount(6);
        photoAdapter.setEditable(true);
        photoAdapter.setPhotoActionListener(photoGridListener);
        binding.gvImagePreview.setAdapter(photoAdapter);

        // Runs even when a template argument is present, so the list loads while the form is
        // filled from that argument.
        fetchTemplates();

        Bundle dataToBeFetch = getArguments();
        if (dataToBeFetch != null && dataToBeFetch.containsKey(Constants2.detailDataKey)) {

            AckSignInTeacherTemplateInfo.Data.Template template =
                    (AckSignInTeacherTemplateInfo.Data.Template) dataToBeFetch.getSerializable(Constants2.detailDataKey);

            if (template != null) {

                templateId = template.id;

                binding.etTitleInput.setText(template.title);

                binding.etDescInput.setText(template.description);

                // Copies the first seven characters of cycle into one-character strings; a shorter
                // cycle throws here. For example, 1111100 becomes {1,1,1,1,1,0,0}. cycleInfo is
                // not updated until the picker is dismissed.
                if (template.cycle != null) {

                    String[] days = new String[7];

                    for (int i = 0; i < days.length; i++) {

                        days[i] = template.cycle.substring(i, i + 1);
                    }

                    cyclePicker.getSetting().selectedDays = Arrays.copyOf(days, days.length);
                }

                // Only durations of 7 or more days are copied into the picker, and shorter ones
                // keep its current value. The stored text is the number followed by the sky
                // resource, and submitSignInTask strips 天 from it.
                if (template.days >= 7) {

                    cyclePicker.getSetting().duration = String.valueOf(template.days) + getResources().getString(AppResources.StringRes2.sky);

                }

                // Expects text of the form hour时minute; for example, 08时30分 gives hour 08时 and
                // minute 30分. Without a 时 there is no second element, so index 1 throws.
                // tvTimeInfo is not updated until the picker is dismissed.
                if (template.alerttime != null) {

                    String time = template.alerttime;
                    String hourAndMinutes[] = time.split("时");
                    String hour = hourAndMinutes[0];
                    String minutes = hourAndMinutes[1];

                    alertTimePicker.getSetting().hour = hour + "时";
                    alertTimePicker.getSetting().minute = minutes;
                }

                // Only the first comma-separated URL is used. Length -1 is passed and the record
                // button is hidden.
                if (template.audio != null) {

                    String[] audios = template.audio.split(",");
                    String audioUrl = audios[0];

                    binding.ivTitleClear.setVisibility(View.GONE);
                    binding.audioPreview.setAudio(-1, audioUrl);
                }

                // Each comma-separated URL becomes a grid item, replacing what the adapter held.
                if (template.img != null) {

                    String[] imgs = template.img.split(",");

                    binding.gvImagePreview.setVisibility(View.VISIBLE);
                    binding.ivDescClear.setVisibility(View.GONE);

                    List<ImageItem> listData = new ArrayList<ImageItem>();
                    for (int i = 0; i < imgs.length; i++) {

                        listData.add(new ImageItem(imgs[i]));
                    }
                    photoAdapter.setPhotos(listData);
                }

                // Keeps only the first URL and sets no thumbnail path, then shows the video in
                // place of the image grid. A later publish still appends a cover item built from
                // the empty thumbnail path.
                if (template.video != null) {

                    String videos[] = template.video.split(",");
                    videoPath = videos[0];
                    videoThumbPath = "";

                    binding.rlTemplateTip.setVisibility(View.VISIBLE);
                    ImageLoaderUtil.loadImage(videoPath, getContext(), binding.ivVideoPic);

                    binding.gvImagePreview.setVisibility(View.GONE);
                    binding.ivDescClear.setVisibility(View.GONE);
                }
            }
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

        binding.etDescInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the counter in step with the description; for example, 12 characters fills
                // the limit string with 12.
                binding.tvDescInputCount.setText(getResources().getString(AppResources.StringRes2.ui_sign_in_template_desc_limit, s.length()));
            }
        });
        // The receivers are picked in the notice receiver tree (122), which keeps them in
        // NoticeContactDao, where buildRecipientsJson reads them.
        binding.getRoot().findViewById(AppResources.IdRes2.ll_select_receiver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeacherNewSignInTaskScreen.this.onClick(v);
            }
        });
    }

    @Override
    protected void onInitView() {
        binding.topBar.setMode(1);
        binding.topBar.getTitle().setText(getString(AppResources.StringRes2.ui_sign_in_publish_new_task));
        binding.topBar.getRightLayout().setVisibility(View.GONE);

        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.rvTemplateList.setLayoutManager(llm);
        templateAdapter = new TemplateAdapter(mContext);
        templateAdapter.setClickListener(this);
        binding.rvTemplateList.setAdapter(templateAdapter);

        // The recorder is capped with setMaxDuration(300.0F), and its events reach
        // audioRecordListener.
        audioRecordDialog = AudioRecordDialog.AudioRecordDialogBuilder.of(engine.getCurrentActivity())
                .setListener(audioRecordListener)
                .setMaxDuration(300.0F).build();

        binding.audioPreview.setUseIntSeconds(true);
        binding.audioPreview.setAudioPreviewViewListener(audioPreviewListener);

        cyclePicker = SignInCyclePicker.CycleSettingBuilder.of(engine.getCurrentActivity()).build();
        cyclePicker.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                // Joins selectedDays into one string and shows describeCycle's label; for example,
                // {1,1,1,1,1,0,0} becomes 1111100 and its fixed label.
                StringBuffer dayCache = new StringBuffer();
                String[] dayArray = cyclePicker.getSetting().selectedDays;
                for (String day : dayArray) {

                    dayCache.append(day);
                }
                String day = dayCache.toString();
                dayCache.setLength(0);
                binding.cycleInfo.setText(describeCycle(day));
            }
        });

        alertTimePicker = SignInTimePicker.TimeSettingBuilder.of(engine.getCurrentActivity()).build();
        alertTimePicker.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                // A cancelled setting shows the no-time text. Otherwise the stored hour and minute
                // strings are shown back to back.
                if (alertTimePicker.getSetting().cancelled) {
                    binding.tvTimeInfo.setText(getResources().getString(AppResources.StringRes2.ui_sign_in_template_time_no));
                } else {
                    binding.tvTimeInfo.setText(alertTimePicker.getSetting().hour + alertTimePicker.getSetting().minute);
                }
            }
        });
    }

    // view 点击事件
    @Override
    public void onClick(View view) {
        // While the engine reports operations as blocked, every click is redirected to screen 1
        // and nothing else runs.
        if (engine.isOperationBlocked()) {

            engine.showScreen(1, true);
            return;
        }

        // Record button: hides the keyboard, then goes through the audio permission gate before
        // opening the recorder.
        if (view == binding.ivTitleClear) {
            AppUtils2.hideKeyboard();

            if (!MPermissionUtil.hasPermissions(getContext(), MPermissionUtil.PermissionRequest.AUDIO_RECORD.getPermissions())) {

                String permission = PreferenceUtil.getInstance().getString("ui_sign_in_teacher_new_task_audio_permission");

                if (!TextUtils.isEmpty(permission)) {
                    if (permission.endsWith("#")) {
                        showAudioPermissionDenied();
                    }
                    else {
                        long time = Long.parseLong(permission);
                        if (System.currentTimeMillis() - time > 172800000L) {
                            showAudioPermissionRequest();
                        }
                        else {
                            showAudioPermissionLater();
                        }
                    }
                }
                else {
                    showAudioPermissionRequest();
                }
            }
            else {
                showAudioRecordDialog();
            }
        }
        else if (view == binding.ivDescClear) {
            // Video button: after the video permission gate, starts capture for request code 999,
            // which onActivityResult handles.
            if (!MPermissionUtil.hasPermissions(getContext(), MPermissionUtil.PermissionRequest.VIDEO.getPermissions())) {

                String permission = PreferenceUtil.getInstance().getString("ui_sign_in_teacher_new_task_video_permission");

                if (!TextUtils.isEmpty(permission)) {
                    if (permission.endsWith("#")) {
                        showVideoPermissionDenied();
                    }
                    else {
                        long time = Long.parseLong(permission);
                        if (System.currentTimeMillis() - time > 172800000L) {
                            showVideoPermissionRequest();
                        }
                        else {
                            showVideoPermissionLater();
                        }
                    }
                }
                else {
                    showVideoPermissionRequest();
                }
            }
            else {
                Intent i = new Intent(engine.getCurrentActivity(), ClassInspectionVideoCaptureActivity.class);
                i.putExtra("type", 1);
                i.putExtra("record_time", 600);
                engine.getCurrentActivity().startActivityForResult(i, 999);
            }
        }
        else if (view == binding.rlTemplateTip) { // actions
            ActionSheetFragment.createBuilder(engine.getCurrentActivity(), engine.getCurrentActivity().getSupportFragmentManager())
                    .setTheme(AppResources.StyleRes2.ms_action_sheet_style_flat)
                    .setCancelButtonTitle(getResources().getString(AppResources.StringRes2.cancel))
                    .setOtherButtonTitles(getResources().getString(AppResources.StringRes2.tip_dialog_preview),
                            getResources().getString(AppResources.StringRes2.delete))
                    .setCancelableOnTouchOutside(true)
                    .setListener(videoActionListener)
                    .show();
        }
        else if (view.getId() == AppResources.IdRes2.ll_select_receiver) { // receivers

            // Marks the contact store as editing before opening the selection screen. onResume
            // reads the selected names back into tv_select_receiver.
            NoticeContactDao.getInstance(getActivity()).setEditing(true);
            engine.showScreenWithHistory(122);
        }
        else if (view == binding.llCycleSelector) { // cycle select

            cyclePicker.show();
        }
        else if (view == binding.llTimeSelector) { // time select

            alertTimePicker.show();
        }
        else if (view == binding.btnSave) { //save

            // Save: stops a playing preview, then requires a network connection and a filled title
            // and description before uploading.
            hideSoftInput();
            if (!TextUtils.isEmpty(binding.audioPreview.getAudioPath())) {

                binding.audioPreview.stopPlayer();
            }

            if (checkNetConnected(true)) {

                if (!validateInput()) {

                    return;
                }
                uploadAndPublish();
            }
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) engine.getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(binding.etTitleInput.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(binding.etDescInput.getWindowToken(), 0);
    }

    /**
     * Checks the title, then the description, and shows a toast for the first empty one. Returns
     * true only when both have text; whitespace-only text counts as filled.
     */
    private boolean validateInput() {

        if (TextUtils.isEmpty(binding.etTitleInput.getText().toString())) {

            Toast.makeText(getActivity(), getString(AppResources.StringRes2.ui_sign_in_template_title_tip), Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(binding.etDescInput.getText().toString())) {

            Toast.makeText(getActivity(), getString(AppResources.StringRes2.ui_sign_in_template_desc_tip), Toast.LENGTH_SHORT).show();
        }
        else {

            return true;
        }

        return false;
    }

    /**
     * Publishing has two steps. First the media are collected and, when needed, uploaded; then
     * submitSignInTask posts the form. The progress dialog opened here is closed on each failure
     * path and by the response in submitSignInTask.
     */
    private void uploadAndPublish() {
        AppUtils2.hideKeyboard();

        if (!checkDiskEnough()) {
            Toast.makeText(engine.getCurrentActivity(), getString(AppResources.StringRes2.tip_clear_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }

        showInProgress(getString(AppResources.StringRes2.send_loading), false, false);

        // The adapter's list becomes the upload list, and a cover item for videoThumbPath is
        // appended at the end even when there is no video. When a video is present,
        // submitSignInTask treats that last entry as the cover.
        final List<ImageItem> images = photoAdapter.getPhotos();
        ImageItem last = new ImageItem(videoThumbPath);
        images.add(last); // video cover image
        final String audioPath = binding.audioPreview.getAudioPath();

        AppUtils2.collectUploadMedia(images, audioPath, videoPath, new AppUtils2.MediaUploadCallback() {
            @Override
            public void onSuccess(TreeMap<String, Object> param, final List<String> fileList, final String audio, final String video) {

                // A null param from collectUploadMedia means nothing needs uploading. The
                // collected file list then goes straight to submitSignInTask with the local
                // videoPath and 0 as the last argument.
                if (param == null) {
                    List<String> files = AppUtils2.toFileExtensions(fileList);
                    submitSignInTask(fileList, files, audio, videoPath, 0);

                } else { // upload files

                    // Uploads the multipart param and ignores progress. An exception, a bad
                    // response or missing file info closes the progress dialog and shows a toast.
                    uploadFiles(ServerConfig.uploadFileUrl, getUploadParams(), param, new HttpProgressCallback() {
                        @Override
                        public void progress(long current, long total, boolean done) {

                        }

                        @Override
                        public void onException(Throwable e) {

                            cancelInProgress();
                            Toast.makeText(engine.getCurrentActivity(), "发送失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(MSBaseResponse response, String responseJson) {

                            // Success needs a parsed response with errCode 0 and non-null file
                            // info. The file info then maps the local image, audio and video names
                            // to their uploaded values before the post.
                            MSResponse msFilesBeanMSResponse = AppUtils2.parseFilesResponse(responseJson);
                            if (msFilesBeanMSResponse != null && msFilesBeanMSResponse.errCode == 0) {

                                MSFilesBean fileInfo = (MSFilesBean) msFilesBeanMSResponse.responseData;
                                AppLog.debug(TAG + "uploadResponse ------- " + fileInfo);
                                if (fileInfo != null) {

                                    List<String> pictures = fileInfo.getImages(fileList); // all pictures

                                    List<String> pics = fileInfo.getImageSuffixList(AppUtils2.toFileExtensions(fileList));

                                    String audioUrl = fileInfo.getAudio(audio);
                                    String videoUrl = fileInfo.getVideo(video);

                                    // Length from the audio preview, truncated to an int.
                                    int voiceTime = (int) binding.audioPreview.getAudioLength();

                                    submitSignInTask(pictures, pics, audioUrl, videoUrl, voiceTime);
                                }
                                else {

                                    cancelInProgress();
                                    Toast.makeText(engine.getCurrentActivity(), "发送失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {

                                cancelInProgress();
                                Toast.makeText(engine.getCurrentActivity(), "发送失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e) {

                cancelInProgress();
                Toast.makeText(engine.getCurrentActivity(), "发送失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds and posts the publish request. sign covers only app_key, version, time and userid,
     * because it is computed before any other field is put in the map. The other fields come from
     * the form, the pickers and the recipients JSON, and media fields are added only when
     * non-empty. On success it shows a toast and calls backScreen twice. A non-zero error_code
     * shows error_msg and stays on this screen.
     */
    private void submitSignInTask(List<String> imgList, List<String> imgSuffixList, String audio, String video, int videoTime) {

        TreeMap map = new TreeMap();
        map.put("app_key", "YOUR_APP_KEY");
        map.put("version", "4.2");
        map.put("time", String.format(Locale.US, "%f", System.currentTimeMillis() / 1000.0));
        map.put("userid", String.valueOf(UserInfoManager.getInstance().getUserInfo().getUserId()));
        //sign compute should have userid
        String sign = SignUtil.sign(map, "YOUR_APP_KEY");
        map.put("sign", sign);
        // Put after signing, so schoolId and every later field fall outside the sign.
        map.put("schoolId", UserInfoManager.getInstance().getUserInfo().getSchoolId());

        map.put("title", binding.etTitleInput.getText().toString());
        map.put("desc", binding.etDescInput.getText().toString());
        // Strips 天 from the duration; for example, 7天 is sent as 7.
        String cyclDays = cyclePicker.getSetting().duration;
        cyclDays = cyclDays.replace("天", "");
        map.put("days", cyclDays);
        // Turns the picker's hour and minute into hour:minute; for example, 08时 and 30分 become
        // 08:30.
        String alertTime = alertTimePicker.getSetting().hour;
        String alertMinute = alertTimePicker.getSetting().minute;
        alertTime = alertTime.replace("时", "");
        alertMinute = alertMinute.replace("分", "");
        alertTime = alertTime + ":" + alertMinute;
        map.put("alerttime", alertTime);

        // Recipient fields are derived inside the try. If parsing or reading fails, the catch
        // prints the trace and the post continues with whatever recipient fields were put before
        // the failure.
        String recipients = buildRecipientsJson(); // build recipients
        try {

            JSONObject json = new JSONObject(recipients);
            JSONArray classIds = json.getJSONArray("classIds");
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < classIds.length(); i++) {

                // Joins class ids with commas, reading each one with getInt; for example, [12, 15]
                // gives 12,15.
                String classId = String.valueOf(classIds.getInt(i));

                if (buf.length() != 0) {
                    buf.append(",");
                }
                buf.append(classId);
            }
            String classIdField = buf.toString();
            buf.setLength(0);

            map.put("classid", classIdField);
            JSONArray childrens = json.getJSONArray("childrens");
            // With no child ids, the receivers are whole classes: recvtype 1, with the names taken
            // from NoticeContactDao. Otherwise recvtype 2 sends the member list as JSON and the
            // collected class names joined by commas.
            if ((childrens == null) || (childrens.length() == 0)) {

                map.put("recvtype", "1");
                map.put("classname", NoticeContactDao.getInstance(getActivity()).getSelectedNames());
            }
            else {

                map.put("recvtype", "2");
                map.put("receverusers", json.getJSONArray("members").toString());

                JSONArray classNames = json.getJSONArray("classNames");


                for (int i = 0; i < classNames.length(); i++) {

                    String className = classNames.getString(i);

                    if (buf.length() != 0) {
                        buf.append(",");
                    }
                    buf.append(className);
                }

                String classNameField = buf.toString();
                buf.setLength(0);
                map.put("classname", classNameField);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        //Picker setting
        StringBuffer dayCache = new StringBuffer();
        // Sends the day flags joined into one string, such as 1111100, the same form that
        // describeCycle labels.
        String[] dayArray = cyclePicker.getSetting().selectedDays;
        for (String day : dayArray) {

            dayCache.append(day);
        }
        String day = dayCache.toString();
        dayCache.setLength(0);
        map.put("cycle", day);

        // Null audio becomes empty, so neither audio nor voicetime is put. voicetime comes from
        // the preview's length.
        audio = audio != null ? audio : "";

        if (!TextUtils.isEmpty(audio)) {

            map.put("audio", audio);
            map.put("voicetime", String.valueOf(binding.audioPreview.getAudioLength()));
        }

        // With a video, its duration and the last image entry, the cover, are sent as well.
        if (!TextUtils.isEmpty(video)) {

            map.put("video", video);
            map.put("videotime", String.valueOf(videoDuration));
            if (imgList != null && imgList.size() != 0) {

                map.put("coverimg", imgList.get(imgList.size() - 1));
            }
        }

        String imgs = "";
        // img leaves out the cover when a video is present. With a video and imgList [a, b, c],
        // the loop covers indexes 0 and 1 and builds a,b, then the trailing comma is trimmed to
        // give a,b; c goes as coverimg. Without a video, every entry is joined. A list holding
        // only the cover leaves img out.
        if (imgList != null && imgList.size() > (TextUtils.isEmpty(video) ? 0 : 1)) {

            for (int i = 0; i < imgList.size() - (TextUtils.isEmpty(video) ? 0 : 1); ++i) {

                imgs += imgList.get(i) + ",";
            }
        }

        if (imgs.length() > 0) {

            imgs = imgs.substring(0, imgs.length() - 1);
        }

        if (!TextUtils.isEmpty(imgs)) {

            map.put("img", imgs);
        }

        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date());
        // Counts today as the first day, so a 7天 duration adds 6 days to the current date before
        // dateFormat formats it. A duration that is not a number after stripping 天 throws here,
        // outside the try.
        int days = Integer.parseInt(cyclePicker.getSetting().duration.replace("天", "")) - 1;
        ca.add(Calendar.DATE, days);
        map.put("endtime", dateFormat.format(ca.getTime()));

        if (templateId != null) {
            map.put("templateid", templateId);
        }

        // Posts to publishTaskUrl. A transport exception closes progress and shows send_failed.
        HttpController.INSTANCE.doPost(ServerConfig.publishTaskUrl, map, AckSignInBaseResponse.class, new HttpCallback() {
            @Override
            public void onException(Throwable throwable) {

                cancelInProgress();
                Toast.makeText(getActivity(), getResources().getString(AppResources.StringRes2.send_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(MSBaseResponse msBaseResponse, String s) {
                cancelInProgress();
                AckSignInBaseResponse publishResult = (AckSignInBaseResponse) msBaseResponse;

                if (publishResult.error_code != 0) {

                    Toast.makeText(getActivity(), publishResult.error_msg, Toast.LENGTH_SHORT).show();
                    return;
                }

                Toast.makeText(getActivity(), getResources().getString(AppResources.StringRes2.send_ok), Toast.LENGTH_SHORT).show();

                // Pops two screens after a successful publish.
                engine.backScreen();
                engine.backScreen();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PhotoPicker checks every result first and calls photoPickCallback for its own requests;
        // the video capture result is handled after it.
        PhotoPicker.handleActivityResult(requestCode, resultCode, data, photoPickCallback);
        // 视频录制结果回调
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            // 获取视频草稿信息
            String videoPath = VideoDraftManager.getInstance().getVideoPath();
            String videoThumPath = VideoDraftManager.getInstance().getPreviewImagePath();
            int videoDuration = VideoDraftManager.getInstance().getDuration();
            // The video is taken only when both the path and the thumbnail are non-null. The
            // locals shadow the fields, which is why the assignments use this. Showing the video
            // hides the image grid and the video button.
            if (videoPath != null && videoThumPath != null) {

                this.videoPath = videoPath;
                this.videoThumbPath = videoThumPath;
                this.videoDuration = videoDuration;
                binding.rlTemplateTip.setVisibility(View.VISIBLE);
                ImageLoaderUtil.loadImage(videoPath, getContext(), binding.ivVideoPic);
                binding.gvImagePreview.setVisibility(View.GONE);
                binding.ivDescClear.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MPermissionUtil.PermissionRequest.CAMERA.getRequestCode()) {
            int count = 0;
            int allPermissionsCount = 0;
            for (int i= 0; i< permissions.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    ++count;
                }
                else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                        allPermissionsCount++;
                    }
                }
            }
            if (count == permissions.length) {
                PreferenceUtil.getInstance().remove("ui_sign_in_teacher_new_task_camera_permission");
                PhotoPicker.newCameraBuilder(engine.getCurrentActivity(), getOutputMediaFileUri(), photoPath).start();
            }
            else {
                PreferenceUtil.getInstance().putString("ui_sign_in_teacher_new_task_camera_permission", System.currentTimeMillis() + "");
                if (allPermissionsCount > 0) {
                    PreferenceUtil.getInstance().putString("ui_sign_in_teacher_new_task_camera_permission", System.currentTimeMillis() + "#");
                    showCameraPermissionDenied();
                }
            }
        }
        else if (requestCode == MPermissionUtil.PermissionRequest.AUDIO_RECORD.getRequestCode()) {
            int count = 0;
            int allPermissionsCount = 0;
            for (int i= 0; i< permissions.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    ++count;
                }
                else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                        allPermissionsCount++;
                    }
                }
            }
            if (count == permissions.length) {
                PreferenceUtil.getInstance().remove("ui_sign_in_teacher_new_task_audio_permission");
                showAudioRecordDialog();
            }
            else {
                PreferenceUtil.getInstance().putString("ui_sign_in_teacher_new_task_audio_permission", System.currentTimeMillis() + "");
                if (allPermissionsCount > 0) {
                    PreferenceUtil.getInstance().putString("ui_sign_in_teacher_new_task_audio_permission", System.currentTimeMillis() + "#");
                    showAudioPermissionDenied();
                }
            }
        }
        else if (requestCode == MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode()) {
            int count = 0;
            int allPermissionsCount = 0;
            for (int i= 0; i< permissions.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    ++count;
                }
                else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                        allPermissionsCount++;
                    }
                }
            }
            if (count == permissions.length) {
                PreferenceUtil.getInstance().remove("ui_sign_in_teacher_new_task_gallery_permission");
                // Resumes the action the storage request interrupted, using the pickFromGallery
                // and photoPosition values set before asking.
                if (pickFromGallery) {
                    PhotoPicker.newPickerBuilder(engine.getCurrentActivity()).setSelectedCount(photoAdapter.getPhotos().size()).setMaxCount(6).start();
                }
                else {
                    PhotoPicker.newPreviewBuilder(engine.getCurrentActivity()).setEditable(true).setCurrentPosition(photoPosition).setImageList(photoAdapter.getPhotos()).start();
                }
            }
            else {
                PreferenceUtil.getInstance().putString("ui_sign_in_teacher_new_task_gallery_permission", System.currentTimeMillis() + "");
                if (allPermissionsCount > 0) {
                    PreferenceUtil.getInstance().putString("ui_sign_in_teacher_new_task_gallery_permission", System.currentTimeMillis() + "#");
                    showGalleryPermissionDenied();
                }
            }
        }
        else if (requestCode == MPermissionUtil.PermissionRequest.VIDEO.getRequestCode()) {
            int count = 0;
            int allPermissionsCount = 0;
            for (int i= 0; i< permissions.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    ++count;
                }
                else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                        allPermissionsCount++;
                    }
                }
            }
            if (count == permissions.length) {
                PreferenceUtil.getInstance().remove("ui_sign_in_teacher_new_task_video_permission");
                Intent i = new Intent(engine.getCurrentActivity(), ClassInspectionVideoCaptureActivity.class);
                i.putExtra("type", 1);
                i.putExtra("record_time", 600);
                engine.getCurrentActivity().startActivityForResult(i, 999);
            }
            else {
                PreferenceUtil.getInstance().putString("ui_sign_in_teacher_new_task_video_permission", System.currentTimeMillis() + "");
                if (allPermissionsCount > 0) {
                    PreferenceUtil.getInstance().putString("ui_sign_in_teacher_new_task_video_permission", System.currentTimeMillis() + "#");
                    showVideoPermissionDenied();
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before onInitView, which builds the layout manager and template adapter with
        // mContext; a null container would throw here.
        cancelFullScreen();

        binding = DataBindingUtil.inflate(inflater, AppResources.LayoutRes.ui_sign_in_teacher_new_task, container, false);
        binding.setViewModel(this);

        mContext = container.getContext();

        // Creation order is variables, views, events, then data. After that, isExit is cleared and
        // the engine is told the screen is shown.
        onInitVariable();
        onInitView();
        onInitEvent();
        onInitData();
        isExit = false;
        engine.onScreenShown();
        return binding.getRoot();
    }

    @Override
    protected void onKickOut() {

        // Each of the three is assigned only in onInitView, hence the null checks before
        // dismissing.
        if (audioRecordDialog != null) {
            audioRecordDialog.dismissDeletingFile(true);
        }

        if (cyclePicker != null) {

            cyclePicker.dismiss();
        }

        if (alertTimePicker != null) {

            alertTimePicker.dismiss();
        }
    }

    /**
     * Request dialogs: confirm starts the runtime request, whose result reaches
     * onPermissionsResult under the same request code; cancel only closes.
     */
    private void showCameraPermissionRequest() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.camera_permission_request_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(engine.getCurrentActivity(),
                                MPermissionUtil.PermissionRequest.CAMERA.getPermissions(),
                                MPermissionUtil.PermissionRequest.CAMERA.getRequestCode());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Shown when the last denial is under 48 hours old; confirm opens the app's system settings.
     */
    private void showCameraPermissionLater() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.camera_permission_request_later_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Shown after a denial stored with #; confirm opens the app's system settings.
     */
    private void showCameraPermissionDenied() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.camera_permission_request_permanent_denied_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Audio counterpart of the camera request; a full grant opens the recorder.
     */
    private void showAudioPermissionRequest() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.audio_permission_request_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(engine.getCurrentActivity(),
                                MPermissionUtil.PermissionRequest.AUDIO_RECORD.getPermissions(),
                                MPermissionUtil.PermissionRequest.AUDIO_RECORD.getRequestCode());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    private void showAudioPermissionLater() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.audio_permission_request_later_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    private void showAudioPermissionDenied() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.audio_permission_request_permanent_denied_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Storage counterpart; a full grant resumes the preview or the gallery picker according to
     * pickFromGallery.
     */
    private void showGalleryPermissionRequest() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.gallery_permission_request_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(engine.getCurrentActivity(),
                                MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions(),
                                MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    private void showGalleryPermissionLater() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.gallery_permission_request_later_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    private void showGalleryPermissionDenied() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.gallery_permission_request_permanent_denied_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Video counterpart; a full grant starts capture for request code 999.
     */
    private void showVideoPermissionRequest() {
        new AlertDialog.Builder(getContext())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.video_permission_request_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(getActivity(),
                                MPermissionUtil.PermissionRequest.VIDEO.getPermissions(),
                                MPermissionUtil.PermissionRequest.VIDEO.getRequestCode());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    private void showVideoPermissionLater() {
        new AlertDialog.Builder(getContext())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.video_permission_request_later_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(getActivity());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    private void showVideoPermissionDenied() {
        new AlertDialog.Builder(getContext())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.video_permission_request_permanent_denied_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(getActivity());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    @Override
    public void refresh(boolean repaint) {

    }

    @Override
    public void refresh(boolean bool, Object data) {
        super.refresh(bool, data);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Reloads the receiver label from NoticeContactDao on each resume, which picks up names
        // chosen on the selection screen opened from onClick.
        super.onResume();
        engine.onScreenShown();
        ((TextView) binding.getRoot().findViewById(AppResources.IdRes2.tv_select_receiver))
                .setText(NoticeContactDao.getInstance(getActivity()).getSelectedNames());
    }

    @Override
    protected void screenTrack() {
        super.screenTrack();
        engine.trackPage("/home/mark/postmark", "发布打卡任务");
    }

    @Override
    public void onBack() {
        engine.backScreen();
    }
}
