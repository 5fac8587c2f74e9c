/*
 * Lets a user compose and send a check-in result for a task: a required text, up to six photos or
 * one recorded video, and an optional voice clip. Pressing send first fetches the user through a
 * signed request, then checks disk space and text, gathers the media, uploads files when the
 * gatherer asks for it, and posts a signed form; a zero error code pops the screen. Each media
 * button passes a permission gate that keeps one preference key per kind, holding the time of the
 * last refusal, with a trailing "#" once the system will no longer prompt. Adding photos hides the
 * video button, and a captured video hides the photo grid. onCreateView must run setupWindow,
 * initViews, initData and bindListeners in that order, because each later step uses views or the
 * adapter made by an earlier one.
 */
package com.obnolio.xiaoxuntong.screens.signin;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.listener.HttpProgressCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.microschool.protobuf.homework.PublishHomeworkRes;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInBaseResponse;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInParentMainTaskInfo;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.VideoDraftManager;
import com.obnolio.xiaoxuntong.homework.adapter.PhotoGridAdapter;
import com.obnolio.xiaoxuntong.manager.audio.AudioPlayer;
import com.obnolio.xiaoxuntong.manager.SignedRequestManager;
import com.obnolio.xiaoxuntong.model.homework.json.MSFilesBean;
import com.obnolio.xiaoxuntong.model.homework.json.MSResponse;
import com.obnolio.xiaoxuntong.net.NetCallback;
import com.obnolio.xiaoxuntong.screens.base.MediaPickerFragment;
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
import com.obnolio.xiaoxuntong.widget.MSGridView;
import com.obnolio.xiaoxuntong.widget.MSNoEmojiEditText;
import com.obnolio.xiaoxuntong.widget.MSScrollNoEmojiEditText;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;
import com.obnolio.xiaoxuntong.widget.photopicker.PhotoPicker;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Members used here but not declared, such as engine, photoPath, getOutputMediaFileUri,
 * checkDiskEnough, showInProgress, cancelInProgress, uploadFiles and getUploadParams, come from
 * MediaPickerFragment or its ancestors, because the class is top level and declares none of them.
 */
public class SignInPublishFragment extends MediaPickerFragment {

    /**
     * Prefixed to the upload-response log lines in submit.
     */
    public static final String TAG = "h";

    private TopBar topBar;

    private MSScrollNoEmojiEditText contentEditText;

    private MSGridView imageGrid;

    private ImageView voiceButton;

    private ImageView videoButton;

    private Button sendButton;

    private RelativeLayout videoLayout;

    private ImageView videoPicView;

    private MSAudioPreviewView audioPreview;

    private AudioRecordDialog recordDialog;

    private PhotoGridAdapter imageAdapter;

    private TextView countText;

    public static boolean sessionFlag;

    private View rootView;

    /**
     * Empty means no video is attached; submitTask adds the video fields only when the path it
     * receives is non-empty. It is set in onActivityResult and cleared by the delete item of the
     * video sheet.
     */
    private String videoPath = "";

    /**
     * Preview image of the attached video. submit appends it as the last image, so after upload it
     * is the last image name, which submitTask sends as coverimg.
     */
    private String thumbPath = "";

    /**
     * Taken as is from VideoDraftManager.getDuration and sent unchanged as videotime, so its unit
     * is whatever that manager reports.
     */
    private int videoDuration = 0;

    /**
     * Read from the fragment arguments in initData; its id is one of the signed form fields in
     * submitTask.
     */
    private AckSignInParentMainTaskInfo.Data.Task task;

    /**
     * One listener shared by the voice, video, send, video-preview and text views, dispatching on
     * view id. The text field's id matches no branch, so its clicks do nothing here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int id = v.getId();

            if (id == AppResources.IdRes2.ivAddVoice) {
                // Hides the keyboard first so it does not stay over the permission or recording
                // dialog.
                AppUtils2.hideKeyboard();
                // Same gate as for camera, gallery and video: no stored time asks again, a time
                // ending in "#" sends the user to settings, a time older than two days asks again,
                // and a newer one shows the settings hint.
                if (!MPermissionUtil.hasPermissions(getContext(),MPermissionUtil.PermissionRequest.AUDIO_RECORD.getPermissions())) {
                    // A stored value ending in "#" means the permission was permanently denied
                    String lastRequestTime = PreferenceUtil.getInstance().getString("ui_sign_in_parent_publish_audio_permission");
                    if (!TextUtils.isEmpty(lastRequestTime)) {
                        if (lastRequestTime.endsWith("#")) {
                            showAudioDeniedDialog();
                        } else {
                            // Safe to parse only because the "#" case was split off above; any
                            // other stored value is the plain millisecond timestamp written by
                            // onPermissionsResult.
                            long lastRequestTimeLong = Long.parseLong(lastRequestTime);
                            // 2 * 24 * 60 * 60 * 1000 is 172,800,000 ms, two days, which still
                            // fits in an int. With a refusal stored at time T, a tap at T plus one
                            // day shows the settings hint, and a tap at T plus three days asks for
                            // the permission again.
                            if (System.currentTimeMillis() - lastRequestTimeLong > 2 * 24 * 60 * 60 * 1000) {
                                showAudioPermissionDialog();
                            } else {
                                showAudioLaterDialog();
                            }
                        }
                    } else {
                        showAudioPermissionDialog();
                    }
                } else {
                    showRecordDialog();
                }
            } else if (id == AppResources.IdRes2.btn_send) {
                engine.trackEvent("/home/mark/upload", "打卡成果提交");
                AppUtils2.hideKeyboard();
                // Sending starts with the user lookup, not with submit, so the user id and name in
                // the form come from the server when it returns them.
                fetchUserAndSubmit();
            } else if (id == AppResources.IdRes2.ivVideo) {
                if (!MPermissionUtil.hasPermissions(getContext(),MPermissionUtil.PermissionRequest.VIDEO.getPermissions())) {
                    String lastRequestTime = PreferenceUtil.getInstance().getString("ui_sign_in_parent_publish_video_permission");
                    if (!TextUtils.isEmpty(lastRequestTime)) {
                        if (lastRequestTime.endsWith("#")) {
                            showVideoDeniedDialog();
                        } else {
                            long lastRequestTimeLong = Long.parseLong(lastRequestTime);
                            if (System.currentTimeMillis() - lastRequestTimeLong > 2 * 24 * 60 * 60 * 1000) {
                                showVideoPermissionDialog();
                            } else {
                                showVideoLaterDialog();
                            }
                        }
                    } else {
                        showVideoPermissionDialog();
                    }
                } else {
                    Intent intent = new Intent(engine.getCurrentActivity(), ClassInspectionVideoCaptureActivity.class);
                    // Type 1 opens the capture screen for recording; type 2, used by the preview
                    // item of the video sheet, opens it for playback.
                    intent.putExtra("type", 1);
                    // 10 * 60 = 600 is passed as the capture screen's record_time limit.
                    intent.putExtra("record_time", 10*60);
                    // Started for result with code 999 on the current activity; onActivityResult
                    // below reacts only to that code with RESULT_OK.
                    engine.getCurrentActivity().startActivityForResult(intent, 999);
                }
            } else if (id == AppResources.IdRes2.rlVideo) {
                // Tapping the attached video offers preview at index 0 and delete at index 1;
                // videoSheetListener handles the choice.
                ActionSheetFragment.createBuilder(engine.getCurrentActivity(), engine.getCurrentActivity().getSupportFragmentManager())
                        .setTheme(AppResources.StyleRes2.ms_action_sheet_style_flat)
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("预览", "删除")
                        .setCancelableOnTouchOutside(true)
                        .setListener(videoSheetListener)
                        .show();
            }

        }
    };

    /**
     * Only a finished recording and the two error cases act; start, abandon and time updates are
     * ignored.
     */
    private AudioRecordDialog.AudioRecordListener recordListener = new AudioRecordDialog.AudioRecordListener() {
        @Override
        public void onRecordStart() {
        }

        @Override
        public void onRecordFinish(float duration, String path) {
            if (audioPreview != null) {
                // The preview view now holds the clip; submit later reads the audio path and
                // length back from it, so a recording is sent only through this call.
                audioPreview.setAudio(duration, path);
            }
        }

        @Override
        public void onRecordAbandoned() {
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
        public void onTimeUpdate() {
        }
    };


    private MSAudioPreviewView.PreviewListener audioPreviewListener = new MSAudioPreviewView.PreviewListener() {

        @Override
        public void onPlay() {
            if (voiceButton != null) {
                // While a clip plays, the record button is hidden, so a new recording cannot be
                // started from it until playback stops.
                voiceButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onStop() {
            if (voiceButton != null) {
                voiceButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Handles taps on the photo grid: open a photo in the preview, add photos, or remove one.
     */
    private PhotoGridAdapter.PhotoActionListener imageGridListener = new PhotoGridAdapter.PhotoActionListener() {

        @Override
        public void onPhotoClick(int position, View view) {
            // galleryPending false and the stored index tell onPermissionsResult to reopen the
            // preview at this photo, not the picker, once storage access is granted.
            galleryPending = false;
            selectedImageIndex = position;
            if (!MPermissionUtil.hasPermissions(getContext(),MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
                String lastRequestTime = PreferenceUtil.getInstance().getString("ui_sign_in_parent_publish_gallery_permission");
                if (!TextUtils.isEmpty(lastRequestTime)) {
                    if (lastRequestTime.endsWith("#")) {
                        showGalleryDeniedDialog();
                    } else {
                        long lastRequestTimeLong = Long.parseLong(lastRequestTime);
                        if (System.currentTimeMillis() - lastRequestTimeLong > 2 * 24 * 60 * 60 * 1000) {
                            showGalleryPermissionDialog();
                        } else {
                            showGalleryLaterDialog();
                        }
                    }
                } else {
                    showGalleryPermissionDialog();
                }
            } else {
                // The preview is editable; the edited list comes back through onImagesEdited,
                // which replaces the whole grid.
                PhotoPicker.newPreviewBuilder(engine.getCurrentActivity())
                        .setEditable(true)
                        .setCurrentPosition(selectedImageIndex)
                        .setImageList(imageAdapter.getPhotos())
                        .start();
            }
        }

        @Override
        public void onAddClick(int position, View view) {
            // Checked before the sheet opens so a capture or pick is not started when the base
            // class reports too little disk space.
            if (!checkDiskEnough()) {
                Toast.makeText(engine.getCurrentActivity(), getString(AppResources.StringRes2.tip_clear_sdcard), Toast.LENGTH_SHORT).show();
                return;
            }

            // The cap of six matches setMaxCount(6) on the adapter and on the picker; at six
            // photos the sheet is not shown.
            if (imageAdapter.getPhotos().size() >= 6) {
                Toast.makeText(engine.getCurrentActivity().getApplicationContext(), "只能选取一张图片", Toast.LENGTH_SHORT).show();
                return;
            }

            // The sheet lists camera at index 0 and album at index 1, handled in
            // cameraSheetListener.onWillDismiss.
            ActionSheetFragment.createBuilder(engine.getCurrentActivity().getApplicationContext(), engine.getCurrentActivity().getSupportFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles("拍照", "相册")
                    .setListener(cameraSheetListener)
                    .setTheme(AppResources.StyleRes2.ms_action_sheet_style_flat)
                    .show();
        }

        @Override
        public void onDeleteClick(int position, View view) {
            imageAdapter.removePhoto(position);
            // Once the last photo is removed, recording a video becomes possible again.
            if (imageAdapter.getPhotos().size() == 0) {
                videoButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Acts in onWillDismiss rather than onItemClick, and only when the sheet was not cancelled, so
     * the chosen index is read once as the sheet closes.
     */
    private ActionSheetFragment.ActionSheetListener cameraSheetListener = new ActionSheetFragment.ActionSheetListener() {
        @Override
        public void onItemClick(ActionSheetFragment dialog, int index) {
        }

        @Override
        public void onWillDismiss(ActionSheetFragment dialog, Integer whichButton, boolean isCancel) {
            if (!isCancel) {
                if (whichButton == 0) {
                    if (!MPermissionUtil.hasPermissions(getActivity(),MPermissionUtil.PermissionRequest.CAMERA.getPermissions())) {
                        String lastRequestTime = PreferenceUtil.getInstance().getString("ui_sign_in_parent_publish_camera_permission");
                        if (!TextUtils.isEmpty(lastRequestTime)) {
                            if (lastRequestTime.endsWith("#")) {
                                showCameraDeniedDialog();
                            } else {
                                long lastRequestTimeLong = Long.parseLong(lastRequestTime);
                                if (System.currentTimeMillis() - lastRequestTimeLong > 2 * 24 * 60 * 60 * 1000) {
                                    showCameraPermissionDialog();
                                } else {
                                    showCameraLaterDialog();
                                }
                            }
                        } else {
                            showCameraPermissionDialog();
                        }
                    } else {
                        // The base class's output URI and photoPath tell the camera where to
                        // write; the photo returns through onActivityResult and
                        // photoPickListener.onImageCaptured.
                        PhotoPicker.newCameraBuilder(engine.getCurrentActivity(), getOutputMediaFileUri(), photoPath).start();
                    }
                } else if (whichButton == 1) {
                    // Set before the permission gate so that, if access is granted later,
                    // onPermissionsResult opens the picker and not the preview.
                    galleryPending = true;
                    if (!MPermissionUtil.hasPermissions(getContext(),MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
                        String lastRequestTime = PreferenceUtil.getInstance().getString("ui_sign_in_parent_publish_gallery_permission");
                        if (!TextUtils.isEmpty(lastRequestTime)) {
                            if (lastRequestTime.endsWith("#")) {
                                showGalleryDeniedDialog();
                            } else {
                                long lastRequestTimeLong = Long.parseLong(lastRequestTime);
                                if (System.currentTimeMillis() - lastRequestTimeLong > 2 * 24 * 60 * 60 * 1000) {
                                    showGalleryPermissionDialog();
                                } else {
                                    showGalleryLaterDialog();
                                }
                            }
                        } else {
                            showGalleryPermissionDialog();
                        }
                    } else {
                        // The picker gets both the count already in the grid and the cap of six;
                        // chosen photos come back through onImagesSelected.
                        PhotoPicker.newPickerBuilder(engine.getCurrentActivity())
                                .setSelectedCount(imageAdapter.getPhotos().size())
                                .setMaxCount(6)
                                .start();
                    }
                }
            }
        }

        @Override
        public void onDismiss(ActionSheetFragment dialog, Integer whichButton, boolean isCancel) {
        }
    };

    /**
     * Handles the sheet shown by tapping the attached video: preview or delete.
     */
    private ActionSheetFragment.ActionSheetListener videoSheetListener = new ActionSheetFragment.ActionSheetListener() {
        @Override
        public void onItemClick(ActionSheetFragment dialog, int index) {
        }

        @Override
        public void onWillDismiss(ActionSheetFragment dialog, Integer whichButton, boolean isCancel) {
            if (!isCancel) {
                if (whichButton == 0) {
                    // The capture screen in type 2 gets the clip through VideoDraftManager rather
                    // than the intent, so the path must be set before the screen starts.
                    VideoDraftManager.getInstance().setVideoPath(videoPath);
                    Intent intent = new Intent(engine.getCurrentActivity(), ClassInspectionVideoCaptureActivity.class);
                    intent.putExtra("type", 2);
                    engine.getCurrentActivity().startActivity(intent);
                } else if (whichButton == 1) {
                    // Clearing both paths removes the video from the next submit; the grid and
                    // video button come back so photos or a new video can be added.
                    videoPath = "";
                    thumbPath = "";
                    videoLayout.setVisibility(View.GONE);
                    videoButton.setVisibility(View.VISIBLE);
                    imageGrid.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onDismiss(ActionSheetFragment dialog, Integer whichButton, boolean isCancel) {
        }
    };

    /**
     * Fed by PhotoPicker.handleActivityResult in onActivityResult. Capture and pick append to the
     * grid and hide the video button; an edit replaces the list and leaves the buttons as they
     * are.
     */
    private PhotoPicker.ResultCallback photoPickListener = new PhotoPicker.ResultCallback() {

        @Override
        public void onImageCaptured(ImageItem photo) {
            imageAdapter.addPhoto(photo);
            videoButton.setVisibility(View.GONE);
        }

        @Override
        public void onImagesSelected(List<ImageItem> photos) {
            imageAdapter.addPhotos(photos);
            videoButton.setVisibility(View.GONE);
        }

        @Override
        public void onImagesEdited(List<ImageItem> photos) {
            imageAdapter.setPhotos(photos);
        }
    };

    /**
     * True when the last gallery request came from the add sheet (open picker), false when it came
     * from tapping a photo (open preview); read in onPermissionsResult.
     */
    private boolean galleryPending = false;

    /**
     * Grid position of the photo tapped last, kept so the preview can open there after a
     * permission grant.
     */
    private int selectedImageIndex = 0;

    private NetCallback publishCallback = new NetCallback() {

        @Override
        public void onComplete() {
            // Any completion without a result closes the progress dialog and shows the timeout
            // tip.
            cancelInProgress();
            Toast.makeText(getActivity(),
                    AppResources.StringRes2.homework_tip_timeout, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResult(Object reqResult) {
            cancelInProgress();

            PublishHomeworkRes resultRes = (PublishHomeworkRes) reqResult;

            // Success needs a non-null result with error code 0; a null result or any other code
            // shows the failure tip.
            if (resultRes != null && resultRes.errorCode.code == 0) {
                AppUtils2.hideKeyboard();
                Toast.makeText(getActivity(), AppResources.StringRes2.send_ok, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), AppResources.StringRes2.send_failed, Toast.LENGTH_SHORT).show();
            }

        }

    };

    /**
     * On paste, the clipboard text is added with append, so it goes at the end of the content, not
     * at the cursor.
     */
    private MSNoEmojiEditText.PasteListener emojiListener = new MSNoEmojiEditText.PasteListener() {

        @Override
        public void onPaste() {
            if (AppUtils2.hasClipboardText()) {
                String clipboardStr = AppUtils2.getClipboardText();
                contentEditText.append(clipboardStr);
            }
        }
    };

    /**
     * The keyboard starts hidden and the window resizes when it opens, so the scrolling form stays
     * usable above it; nothing is set when there is no current activity.
     */
    private void setupWindow() {
        if (engine.getCurrentActivity() != null) {
            engine.getCurrentActivity().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            engine.getCurrentActivity().getWindow().setBackgroundDrawableResource(AppResources.ColorRes2.background_gray);
        }
    }

    /**
     * Runs after the user lookup. Order: disk check, text check, stop playback, progress dialog,
     * media gathering, optional upload, then submitTask. Every failure after the dialog opens
     * closes it with cancelInProgress.
     */
    private void submit(final long userId, final String userName){
        AppUtils2.hideKeyboard();

        if (!checkDiskEnough()) { // 内存不足
            Toast.makeText(engine.getCurrentActivity(), getString(AppResources.StringRes2.tip_clear_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }

        boolean validated = validateContent();
        if (!validated) {
            return;
        }
        // Playback is stopped only when a clip exists, so the upload does not run under a playing
        // preview.
        if (!TextUtils.isEmpty(audioPreview.getAudioPath())) {
            audioPreview.stopPlayer();
        }

        // Opened only after both checks pass; the early returns above leave no dialog to close.
        showInProgress(getString(AppResources.StringRes2.send_loading), false, false);

        final List<ImageItem> images = imageAdapter.getPhotos();
        // The video thumbnail is added as the last image, so after upload the last image name is
        // the cover that submitTask splits off.
        images.add(new ImageItem(thumbPath));

        AppUtils2.collectUploadMedia(images, audioPreview.getAudioPath(), videoPath, new AppUtils2.MediaUploadCallback() {

            @Override
            public void onError(Throwable throwable) {
                cancelInProgress();
                Toast.makeText(engine.getCurrentActivity(), "发送失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final TreeMap<String, Object> picsToUpload, final List<String> imageFiles, final String audioFile, final String videoFile) {
                // A null map means nothing needs uploading; the gathered names go straight to
                // submitTask with the videoPath field and an audio length of 0.
                if (picsToUpload == null) {
                    submitTask(userId, userName, imageFiles, AppUtils2.toFileExtensions(imageFiles), audioFile, videoPath, 0);
                } else {
                    // Uploads the files in picsToUpload to the upload URL with the base class's
                    // parameters; on success the server's file names replace the local ones.
                    uploadFiles(ServerConfig.uploadFileUrl,
                            getUploadParams(),
                            picsToUpload,
                            new HttpProgressCallback() {
                                @Override
                                public void onException(Throwable e) {
                                    AppLog.info("onFailed " + e.getMessage());
                                    cancelInProgress();
                                    Toast.makeText(engine.getCurrentActivity(), "发送失败", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(MSBaseResponse obj, String responseStr) {
                                    AppLog.info("onSucceed " + responseStr);
                                    // The reply must parse, have errCode 0 and carry file data;
                                    // fileBean maps each local image, audio and video entry to its
                                    // uploaded name.
                                    MSResponse uploadResponse = AppUtils2.parseFilesResponse(responseStr);
                                    AppLog.info(TAG + "uploadResponse ------- " + uploadResponse);
                                    if (uploadResponse != null && uploadResponse.errCode == 0) {
                                        MSFilesBean fileBean = (MSFilesBean) uploadResponse.responseData;
                                        AppLog.info(TAG + "uploadResponse ------- " + fileBean);
                                        if (fileBean != null) {
                                            submitTask(userId, userName,
                                                    fileBean.getImages(imageFiles),
                                                    fileBean.getImageSuffixList(AppUtils2.toFileExtensions(imageFiles)),
                                                    fileBean.getAudio(audioFile),
                                                    fileBean.getVideo(videoFile),
                                                    (int) audioPreview.getAudioLength());
                                            // Returns so the failure toast below runs only when
                                            // the reply was not usable.
                                            return;
                                        }
                                    }
                                    // Reached when parsing gives null, errCode is not 0, or the
                                    // data is null.
                                    cancelInProgress();
                                    Toast.makeText(engine.getCurrentActivity(), "发送失败", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void progress(long current, long total, boolean isDone) {
                                }
                            });
                }

            }
        });
    }

    /**
     * Builds the signed check-in form and posts it. imageFiles holds the uploaded image names in
     * order, with the cover last when a video is present.
     */
    private void submitTask(final long userId, final String userName, final List<String> imageFiles, final List<String> imageFileSuffixes,
                            String audioFile, final String videoFile, final int audioLen) {
        // A TreeMap keeps keys sorted, so the map is always walked in the same key order whenever
        // it is iterated, for signing or sending.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("app_key", "YOUR_APP_KEY");
        map.put("version", "4.2");
        // Seconds with a fraction; %f gives six decimals and Locale.US keeps the dot separator,
        // e.g. 1700000000123 ms becomes "1700000000.123000".
        String time = String.format(Locale.US, "%f", System.currentTimeMillis() / 1000.0);
        map.put("time", time);
        map.put("userid", String.valueOf(userId));
        map.put("taskid", task.id);
        // The signature covers only the five entries put so far; sign itself, username, content
        // and media fields are added after it.
        String sign = SignUtil.sign(map, "YOUR_APP_KEY");
        map.put("sign", sign);
        map.put("username", userName);

        String content = contentEditText.getText().toString();
        map.put("content", content);

        // A null audio name is treated as no audio.
        audioFile = (null == audioFile) ? "" : audioFile;
        if (!TextUtils.isEmpty(audioFile)) {
            map.put("audio", audioFile);
            // voicetime is read again from the preview view, not taken from the audioLen argument.
            map.put("voicetime", String.valueOf(audioPreview.getAudioLength()));
        }
        if (!TextUtils.isEmpty(videoFile)) {
            map.put("video", videoFile);
            map.put("videotime", String.valueOf(videoDuration));
            if (imageFiles != null && imageFiles.size() != 0) {
                // The last image is the thumbnail added in submit, so it is sent as the video
                // cover.
                map.put("coverimg", imageFiles.get(imageFiles.size() - 1));
            }
        }

        // With a video attached, the last uploaded image is its cover and is left out of "img"
        String imageStr = "";
        // With a video the last image is held back as cover. Example: [a, b, c, thumb] with a
        // video loops to index 2 and builds "a,b,c,"; a single image with a video gives nothing;
        // with no video every image is joined.
        if (imageFiles != null && imageFiles.size() > (TextUtils.isEmpty(videoFile) ? 0 : 1)) {
            for (int i = 0; i < imageFiles.size() - (TextUtils.isEmpty(videoFile) ? 0 : 1); i++) {
                imageStr = imageStr + imageFiles.get(i) + ",";
            }
        }
        if (imageStr.length() > 0) {
            // Drops the trailing comma, turning "a,b,c," into "a,b,c".
            imageStr = imageStr.substring(0, imageStr.length() - 1);
        }

        // img is sent only when at least one non-cover image exists.
        if (!TextUtils.isEmpty(imageStr)) {
            map.put("img", imageStr);
        }

        showInProgress(getString(AppResources.StringRes2.text_loading), true, true);
        // The reply is parsed as AckSignInBaseResponse; both outcomes close the progress dialog
        // first.
        HttpController.INSTANCE.doPost(ServerConfig.checkinUrl, map, AckSignInBaseResponse.class, new HttpCallback() {

            @Override
            public void onException(Throwable e) {
                cancelInProgress();
                Toast.makeText(getActivity(), getString(AppResources.StringRes2.fail_try_again), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(MSBaseResponse obj, String responseStr) {
                cancelInProgress();
                AckSignInBaseResponse baseStatus = (AckSignInBaseResponse) obj;
                // A non-zero error_code shows the server's message and keeps the screen open with
                // its content; only 0 pops the screen.
                if (baseStatus.error_code != 0) {
                    Toast.makeText(getActivity(), baseStatus.error_msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(AppResources.StringRes2.send_ok), Toast.LENGTH_SHORT).show();
                    engine.popScreen();
                }
            }
        });

    }

    /**
     * Finds every view in rootView and creates the record dialog; must run after inflation and
     * before initData and bindListeners, which use these fields.
     */
    private void initViews(){
        topBar = (TopBar) rootView.findViewById(AppResources.IdRes2.top_bar);
        // Title bar mode 1 with its right button and right text hidden, leaving only the title and
        // the back area bound in bindListeners.
        topBar.setMode(1);
        topBar.getTitle().setText(AppResources.StringRes2.ui_sign_in_check);
        topBar.getRightBtn().setVisibility(View.GONE);
        topBar.getRighTextView().setVisibility(View.GONE);

        ScrollView scrollView = (ScrollView) rootView.findViewById(AppResources.IdRes2.sv_main);
        contentEditText = (MSScrollNoEmojiEditText) rootView.findViewById(AppResources.IdRes2.et_content);
        imageGrid = (MSGridView) rootView.findViewById(AppResources.IdRes2.gv_upload_image);
        voiceButton = (ImageView) rootView.findViewById(AppResources.IdRes2.ivAddVoice);
        videoButton = (ImageView) rootView.findViewById(AppResources.IdRes2.ivVideo);
        sendButton = (Button) rootView.findViewById(AppResources.IdRes2.btn_send);

        videoLayout = (RelativeLayout) rootView.findViewById(AppResources.IdRes2.rlVideo);
        videoPicView = (ImageView) rootView.findViewById(AppResources.IdRes2.ivVideoPic);

        // Built once per view creation with recordListener attached and a maximum duration of
        // 300.0; showRecordDialog reuses this instance.
        recordDialog = AudioRecordDialog.AudioRecordDialogBuilder.create(engine.getCurrentActivity()).setListener(recordListener).setMaxDuration(300.0F).build();

        audioPreview = (MSAudioPreviewView) rootView.findViewById(AppResources.IdRes2.msv_audio_preview);
        // The preview is told to show whole seconds, and its play and stop events drive the record
        // button's visibility.
        audioPreview.setUseIntSeconds(true);
        audioPreview.setAudioPreviewViewListener(audioPreviewListener);

        countText = (TextView) rootView.findViewById(AppResources.IdRes2.tv_tip_count);
    }

    /**
     * With no arguments it returns before reading the task or setting up the paste listener, the
     * adapter and the counter.
     */
    private void initData(){
        if (getArguments() == null) {
            return;
        }
        task = (AckSignInParentMainTaskInfo.Data.Task) getArguments().getSerializable(Constants2.detailDataKey);

        contentEditText.setListener(emojiListener);

        imageAdapter = new PhotoGridAdapter(engine.getCurrentActivity().getApplicationContext(), null, 4);
        // The grid allows six photos, the same cap used by onAddClick and the picker.
        imageAdapter.setMaxCount(6);
        imageAdapter.setEditable(true);
        imageAdapter.setPhotoActionListener(imageGridListener);
        imageGrid.setAdapter(imageAdapter);

        // Shows the counter at once with the current text length, which is 0 on a freshly created
        // view; the TextWatcher keeps it current afterwards.
        countText.setText(getResources().getString(AppResources.StringRes2.notice_text_input_word_count, contentEditText.getText().length()));

    }

    private void bindListeners(){
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back area of the title bar goes through the same confirm dialog as the back
                // action.
                onBack();
            }
        });
        voiceButton.setOnClickListener(clickListener);
        videoButton.setOnClickListener(clickListener);
        contentEditText.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);

        videoLayout.setOnClickListener(clickListener);

        // Only afterTextChanged acts: it sets the counter to the new length after each edit,
        // including pastes through emojiListener.
        contentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                countText.setText(getResources().getString(AppResources.StringRes2.notice_text_input_word_count, s.length()));
            }
        });
    }

    /**
     * 获取用户信息并提交签到
     */
    private void fetchUserAndSubmit() {

        // The lookup is posted as a signed request on the application instance; nothing is shown
        // to the user until a reply or an exception arrives.
        SignedRequestManager.getInstance(MSApplication.getInstance())
                .postSignedRequest(ServerConfig.findUserUrl, new AckHttpCallback() {

                    @Override
                    public void onException(Throwable e) {
                        // A failed lookup logs and shows a message. No progress dialog is open
                        // yet, so there is nothing to close.
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(AppResources.StringRes2.fail_try_again), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(AckBase obj, String responseStr) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // errCode is read as a string and parsed, so a missing key or any
                            // value other than 0 skips the submit; text that is not a number
                            // throws into the catch below.
                            boolean fetchUserSucceed = jsonObject.has("errCode")
                                    && Integer.parseInt(jsonObject.getString("errCode")) == 0;
                            if (fetchUserSucceed) {
                                final String DATA_KEY = "data";
                                if (jsonObject.has(DATA_KEY)) {
                                    JSONObject data = jsonObject.getJSONObject(DATA_KEY);
                                    // Missing userId or userName fields fall back to the user info
                                    // stored locally, so a reply with an empty data object still
                                    // submits with local values.
                                    long userId = data.optLong("userId", UserInfoManager.getInstance().getUserInfo().getUserId());
                                    String userName = data.optString("userName", UserInfoManager.getInstance().getUserInfo().getUserName());

                                    // Reached only when errCode is 0 and data is present; in any
                                    // other case the reply ends here without a message.
                                    submit(userId, userName);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Covers JSON and number parsing errors from the reply as well as any
                            // exception thrown while submit starts.
                            cancelInProgress();
                            Toast.makeText(getActivity(), getString(AppResources.StringRes2.fail_try_again), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Rejects only empty text; TextUtils.isEmpty checks length, so text made only of spaces
     * passes.
     */
    private boolean validateContent() {
        if (TextUtils.isEmpty(contentEditText.getText().toString())) {
            Toast.makeText(getActivity(),
                    engine.getCurrentActivity().getString(AppResources.StringRes2.tip_enter_sign_in_content), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false so the container parent can add the view itself.
        rootView = inflater.inflate(AppResources.LayoutRes.ui_sign_in_parent_sign_in_publish, container ,false);
        setupWindow();
        initViews();
        initData();
        bindListeners();
        return rootView;
    }

    private void exitPage() {
        // Leaves the screen through engine.popScreen, the same call used after a successful
        // check-in.
        engine.popScreen();
    }

    private void showRecordDialog() {
        // Guarded because recordDialog exists only after initViews has run.
        if (recordDialog != null) {
            recordDialog.show();
        }
    }

    /**
     * First of three dialogs per media kind: it explains the need, and confirm asks the system
     * with the kind's request code, whose answer arrives in onPermissionsResult.
     */
    private void showCameraPermissionDialog() {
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
                }).setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Shown when the last refusal is less than two days old; confirm opens the app settings
     * instead of asking the system again.
     */
    private void showCameraLaterDialog() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.camera_permission_request_later_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Shown when the stored time ends in "#" and right after a refusal that the system will not
     * ask about again; confirm opens the app settings.
     */
    private void showCameraDeniedDialog() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.camera_permission_request_permanent_denied_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Audio counterpart of the camera request dialog; a grant reaches showRecordDialog through
     * onPermissionsResult.
     */
    private void showAudioPermissionDialog() {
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
                }).setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Audio hint within two days of a refusal; confirm opens settings.
     */
    private void showAudioLaterDialog() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.audio_permission_request_later_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Audio dialog after a refusal the system will not ask about again.
     */
    private void showAudioDeniedDialog() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.audio_permission_request_permanent_denied_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Storage request for both opening the gallery picker and previewing photos; galleryPending
     * decides which one follows a grant.
     */
    private void showGalleryPermissionDialog() {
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

                }).setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Storage hint within two days of a refusal; confirm opens settings.
     */
    private void showGalleryLaterDialog() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.gallery_permission_request_later_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Storage dialog after a refusal the system will not ask about again.
     */
    private void showGalleryDeniedDialog() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.gallery_permission_request_permanent_denied_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * The video dialogs build on getContext and request through getActivity, unlike the others,
     * which use the engine's current activity.
     */
    private void showVideoPermissionDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.video_permission_request_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(getActivity(), MPermissionUtil.PermissionRequest.VIDEO.getPermissions(),
                                MPermissionUtil.PermissionRequest.VIDEO.getRequestCode());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Video hint within two days of a refusal; confirm opens settings through getActivity.
     */
    private void showVideoLaterDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.video_permission_request_later_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(getActivity());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Video dialog after a refusal the system will not ask about again.
     */
    private void showVideoDeniedDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.video_permission_request_permanent_denied_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(getActivity());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is offered to PhotoPicker first, so camera, picker and preview results
        // reach photoPickListener whatever the request code.
        PhotoPicker.handleActivityResult(requestCode, resultCode, data, photoPickListener);
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            // The capture screen hands its output over through VideoDraftManager; the locals hide
            // the fields, so this. is needed when storing them.
            String videoPath = VideoDraftManager.getInstance().getVideoPath();
            String thumbPath = VideoDraftManager.getInstance().getPreviewImagePath();
            int videoDuration = VideoDraftManager.getInstance().getDuration();
            // Both the video and preview paths must be present; otherwise the screen keeps its
            // current attachments.
            if (videoPath != null && thumbPath != null) {
                this.videoPath = videoPath;
                this.thumbPath = thumbPath;
                this.videoDuration = videoDuration;
                videoLayout.setVisibility(View.VISIBLE);
                // The preview image view is loaded from the video path; the grid and video button
                // are then hidden so only this video is attached.
                ImageLoaderUtil.loadImage(videoPath, getContext(), videoPicView);
                imageGrid.setVisibility(View.GONE);
                videoButton.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void refresh(boolean isShowing) {
        // Only logs; the screen keeps its state when refreshed.
        AppLog.info("refresh");
    }

    @Override
    public void onBack() {

        // Confirming leaves through exitPage; cancelling or tapping outside keeps the screen as it
        // is.
        new AlertDialog.Builder(getActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.homework_tip_cancel_edit)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitPage();
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(true)
                .show();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only passes through to the base class.
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void onKickOut() {
        if (recordDialog != null) {
            // Closes the record dialog with true when the base class reports a kick-out, so a
            // recording dialog does not stay open.
            recordDialog.close(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the shared player when the screen pauses, so a preview clip does not keep playing
        // in the background.
        AudioPlayer.getInstance().stop();
    }

    /**
     * Each branch counts grants and refusals the system will no longer ask about. If every
     * permission is granted, it clears the stored time and resumes the action. Otherwise it stores
     * the time, replaced by the time plus "#" when any refusal is final.
     */
    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MPermissionUtil.PermissionRequest.CAMERA.getRequestCode()) {
            int permissionGrantedCount = 0;
            int permissionDeniedCount = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionGrantedCount++;
                } else {
                    // After a denial, a false rationale means the system will not prompt again, so
                    // only those refusals count toward the "#" mark.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            permissions[i])) {
                        permissionDeniedCount++;
                    }
                }
            }
            // Example: two permissions, one granted and one denied with a rationale, gives 1 of 2
            // granted and 0 final refusals, so only the plain time is stored and no dialog is
            // shown.
            if (permissionGrantedCount == permissions.length) {
                PreferenceUtil.getInstance().remove("ui_sign_in_parent_publish_camera_permission");
                PhotoPicker.newCameraBuilder(engine.getCurrentActivity(), getOutputMediaFileUri(), photoPath).start();
            } else {
                // Written first for every partial refusal; the next line replaces it when any
                // refusal is final.
                PreferenceUtil.getInstance().putString("ui_sign_in_parent_publish_camera_permission", "" + System.currentTimeMillis());
                if (permissionDeniedCount > 0) {
                    PreferenceUtil.getInstance().putString("ui_sign_in_parent_publish_camera_permission", System.currentTimeMillis() + "#");
                    showCameraDeniedDialog();
                }
            }
        } else if (requestCode == MPermissionUtil.PermissionRequest.AUDIO_RECORD.getRequestCode()) {
            int permissionGrantedCount = 0;
            int permissionDeniedCount = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionGrantedCount++;
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            permissions[i])) {
                        permissionDeniedCount++;
                    }
                }
            }
            if (permissionGrantedCount == permissions.length) {
                PreferenceUtil.getInstance().remove("ui_sign_in_parent_publish_audio_permission");
                // A full grant opens the recorder straight away, as a tap on the voice button
                // would with permission.
                showRecordDialog();
            } else {
                PreferenceUtil.getInstance().putString("ui_sign_in_parent_publish_audio_permission", "" + System.currentTimeMillis());
                if (permissionDeniedCount > 0) {
                    PreferenceUtil.getInstance().putString("ui_sign_in_parent_publish_audio_permission", System.currentTimeMillis() + "#");
                    showAudioDeniedDialog();
                }
            }
        } else if (requestCode == MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode()) {
            int permissionGrantedCount = 0;
            int permissionDeniedCount = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionGrantedCount++;
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            permissions[i])) {
                        permissionDeniedCount++;
                    }
                }
            }
            if (permissionGrantedCount == permissions.length) {
                PreferenceUtil.getInstance().remove("ui_sign_in_parent_publish_gallery_permission");
                // The flag set by the last gallery path picks the picker or the preview, so the
                // grant continues the action the user started.
                if (galleryPending) {
                    PhotoPicker.newPickerBuilder(engine.getCurrentActivity())
                            .setSelectedCount(imageAdapter.getPhotos().size())
                            .setMaxCount(6)
                            .start();
                } else {
                    // Reopens the preview at the photo tapped before the permission request.
                    PhotoPicker.newPreviewBuilder(engine.getCurrentActivity())
                            .setEditable(true)
                            .setCurrentPosition(selectedImageIndex)
                            .setImageList(imageAdapter.getPhotos())
                            .start();

                }
            } else {
                PreferenceUtil.getInstance().putString("ui_sign_in_parent_publish_gallery_permission", "" + System.currentTimeMillis());
                if (permissionDeniedCount > 0) {
                    PreferenceUtil.getInstance().putString("ui_sign_in_parent_publish_gallery_permission", System.currentTimeMillis() + "#");
                    showGalleryDeniedDialog();
                }
            }
        } else if (requestCode == MPermissionUtil.PermissionRequest.VIDEO.getRequestCode()) {
            int permissionGrantedCount = 0;
            int permissionDeniedCount = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionGrantedCount++;
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            permissions[i])) {
                        permissionDeniedCount++;
                    }
                }
            }
            if (permissionGrantedCount == permissions.length) {
                PreferenceUtil.getInstance().remove("ui_sign_in_parent_publish_video_permission");
                // Same launch as the video button with permission: type 1, a limit of 600, and
                // request code 999 for onActivityResult.
                Intent intent = new Intent(engine.getCurrentActivity(), ClassInspectionVideoCaptureActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("record_time", 10*60);
                engine.getCurrentActivity().startActivityForResult(intent, 999);
            } else {
                PreferenceUtil.getInstance().putString("ui_sign_in_parent_publish_video_permission", "" + System.currentTimeMillis());
                if (permissionDeniedCount > 0) {
                    PreferenceUtil.getInstance().putString("ui_sign_in_parent_publish_video_permission", System.currentTimeMillis() + "#");
                    showVideoDeniedDialog();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The kick-out check runs on every resume; onKickOut above closes the record dialog when
        // it fires.
        checkIsKickOut();
        AppLog.info("onResume~~~~~~~~~~~~~~~~~~~~~~");
    }

    @Override
    protected void onRestoreInstanceMap(HashMap<String, Object> instanceMap) {
        // Only logs; no field is restored from the map, so the draft is not rebuilt from saved
        // state.
        AppLog.info("*onRestoreInstanceMap");
    }

    @Override
    protected void onSaveInstanceMap(HashMap<String, Object> instanceMap) {
        // Only logs; nothing is written to the map, so text, photos, audio and video are not saved
        // here.
        AppLog.info("*onSaveInstanceMap");
    }
}
