package com.obnolio.xiaoxuntong.screens.homework;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.obnolio.library.emoji.view.EmojiconTextView;
import com.obnolio.library.wrapper.retrofit.listener.HttpProgressCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.library.wrapper.retrofit.util.MSUtil;
import com.obnolio.microschool.protobuf.homework.DoHomeworkBean;
import com.obnolio.microschool.protobuf.homework.DoHomeworkDetailRes;
import com.obnolio.microschool.protobuf.homework.DoHomeworkReq;
import com.obnolio.microschool.protobuf.homework.DoHomeworkRes;
import com.obnolio.microschool.protobuf.homework.HomeworkDetailRes;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.homework.adapter.PhotoGridAdapter;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.manager.audio.AudioPlayer;
import com.obnolio.xiaoxuntong.manager.homework.HomeworkManager;
import com.obnolio.xiaoxuntong.model.homework.MSHomeworkFeedbackSendDraft;
import com.obnolio.xiaoxuntong.model.homework.json.MSFilesBean;
import com.obnolio.xiaoxuntong.model.homework.json.MSResponse;
import com.obnolio.xiaoxuntong.net.NetCallback;
import com.obnolio.xiaoxuntong.screens.base.MediaPickerFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils2;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.ActionSheetFragment;
import com.obnolio.xiaoxuntong.widget.AudioRecordDialog;
import com.obnolio.xiaoxuntong.widget.MSAudioPreviewView;
import com.obnolio.xiaoxuntong.widget.MSCircleImageView;
import com.obnolio.xiaoxuntong.widget.MSGridView;
import com.obnolio.xiaoxuntong.widget.MSNoEmojiEditText;
import com.obnolio.xiaoxuntong.widget.MSRatingBar;
import com.obnolio.xiaoxuntong.widget.MSScrollNoEmojiEditText;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;
import com.obnolio.xiaoxuntong.widget.photopicker.PhotoPicker;
import com.obnolio.xiaoxuntong.widget.photoview.PhotoView;
import com.obnolio.xiaoxuntong.widget.photoview.PhotoViewCallbacks;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import okio.ByteString;

/**
 * Relies on inherited members it does not declare: engine, photoPath, getOutputMediaFileUri,
 * checkDiskEnough, checkNetConnected, showInProgress, cancelInProgress, uploadFiles,
 * getUploadParams and saveImage(String, PhotoView).
 */
public class HomeworkFeedbackSendScreen extends MediaPickerFragment {

    private static final String TAG = "c";

    /**
     * Singleton shared with other screens. This screen reads the homework and submission ids and
     * the submission list from its detail, and clears that detail after a successful send and
     * whenever releaseAudio runs.
     */
    private HomeworkManager homeworkManager = HomeworkManager.getInstance();
    /**
     * Set in onCreateView before anything else runs there; every findViewById in initViews and
     * showRemark goes through it, so both need it set first.
     */
    private View rootView;
    private MSScrollNoEmojiEditText contentEditText;
    private TextView textCount;
    /**
     * Grid for the user's own attachment, driven by imageAdapter once initImageAdapter sets it.
     */
    private MSGridView imageGrid;
    /**
     * Holds the user's photos. It is limited to one by setMaxCount(1) and by the size check in
     * onAddClick, and its list is what send uploads and buildDraft saves.
     */
    private PhotoGridAdapter imageAdapter;
    /**
     * 添加音频布局
     */
    private RelativeLayout audioAddLayout;
    /**
     * The single recording being composed; send and buildDraft read its path and length, and
     * restoreDraftToViews loads a saved one into it.
     */
    private MSAudioPreviewView audioPreview;
    /**
     * Clicks go to clickListener, which starts send().
     */
    private Button sendButton;
    /**
     * 录制音频对话框
     */
    private AudioRecordDialog recordDialog;
    /**
     * 用于保存之前的草稿，在发生页面重建时恢复
     */
    private MSHomeworkFeedbackSendDraft draft;
    /**
     * 附件图片点击预览
     */
    private PhotoView photoPreview;

    /**
     * Stays null until showRemark finds remark images; it is attached only to the remark grid, so
     * imageGridListener runs only after it exists.
     */
    private PhotoGridAdapter remarkImageAdapter;
    /**
     * URL last opened by showPhoto; saveImage saves this image, so a long press saves whatever is
     * currently previewed.
     */
    private String imageUrl;

    // 点击预览的图片位置
    private int pickerIndex = 0;

    // 存储权限是否由相册入口申请
    private boolean fromGallery = false;

    /**
     * Listener for the read-only remark grid. The grid is set non-editable, so only photo clicks
     * act here, opening the remark photo in the full-screen preview.
     */
    private PhotoGridAdapter.PhotoActionListener imageGridListener = new PhotoGridAdapter.PhotoActionListener() {

        @Override
        public void onDeleteClick(int position, View deleteButton) {

        }

        @Override
        public void onAddClick(int position, View addButton) {

        }

        @Override
        public void onPhotoClick(int position, View photoView) {
            // Takes index 0 whatever position was tapped; the remark adapter is built with a max
            // count of one.
            String url = remarkImageAdapter.getPhotos().get(0).getPath();
            showPhoto(url);
        }
    };

    /**
     * Built at field initialisation and handed to recordDialog in initViews, so its callbacks can
     * only fire after the views are bound.
     */
    private AudioRecordDialog.AudioRecordListener recordListener =
            new AudioRecordDialog.AudioRecordListener() {

        @Override
        public void onRecordStart() {
        }

        @Override
        public void onRecordFinish(float audioLength, String audioPath) {
            // Guards the case of a callback arriving while audioPreview is not yet bound.
            if (audioPreview != null) {
                // The finished recording replaces whatever the preview held, so a new recording
                // overwrites the earlier one instead of adding a second.
                audioPreview.setAudio(audioLength, audioPath);
            }
        }

        @Override
        public void onTimeUpdate() {
        }

        @Override
        public void onRecordTooShort() {
            Toast.makeText(MSApplication.getInstance().getApplicationContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRecordSaved() {
            Toast.makeText(MSApplication.getInstance().getApplicationContext(), "录制失败，请查看是否有录音权限。", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRecordAbandoned() {
        }
    };

    /**
     * Keeps the add-audio entry in step with playback: hidden while the preview plays, shown again
     * when it stops.
     */
    private MSAudioPreviewView.PreviewListener audioPreviewListener =
            new MSAudioPreviewView.PreviewListener() {

        @Override
        public void onPlay() {
            if (audioAddLayout != null) {
                audioAddLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onStop() {
            if (audioAddLayout != null) {
                audioAddLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Listener for the user's editable photo grid: tapping a photo opens the editor, the delete
     * badge removes it, and the add cell opens the camera-or-album sheet.
     */
    private PhotoGridAdapter.PhotoActionListener imageAddListener =
            new PhotoGridAdapter.PhotoActionListener() {

        @Override
        public void onPhotoClick(int position, View photoView) {
            // Marks that a storage grant in onPermissionsResult should reopen the preview at
            // pickerIndex rather than the album picker.
            fromGallery = false;
            pickerIndex = position;
            // Shared permission scheme. If storage access is missing, the stored value under the
            // gallery key decides which dialog appears; onPermissionsResult writes and clears that
            // value.
            if (!MPermissionUtil.hasPermissions(getContext(),
                    MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
                String countStr = PreferenceUtil.getInstance().getKeyValue("homework_feedback_send_gallery_permission");
                if (!TextUtils.isEmpty(countStr)) {
                    // A trailing "#" is written when a denial came with the system's
                    // do-not-ask-again state, so only the settings route is offered.
                    if (countStr.endsWith("#")) {
                        showGalleryPermanentDeniedDialog();
                        return;
                    }
                    // Otherwise the value is the plain millisecond time of the last denial,
                    // written by onPermissionsResult.
                    long firstTime = Long.parseLong(countStr);
                    long now = System.currentTimeMillis();
                    // 172800000 ms is 48 hours. A denial at time T followed by a tap at T +
                    // 3600000 (one hour later) gives 3600000 <= 172800000, so the settings dialog
                    // appears instead of asking again.
                    if (now - firstTime <= 172800000L) {
                        showGalleryPermissionLaterDialog();
                        return;
                    }
                }
                // Reached with no stored denial or one older than 48 hours: explain and ask, with
                // the answer handled in onPermissionsResult.
                showGalleryPermissionDialog();
            } else {
                // With access already held, opens an editable preview of the current photos at the
                // tapped position; edits come back through onImagesEdited.
                PhotoPicker.newPreviewBuilder(engine.getCurrentActivity())
                        .setEditable(true)
                        .setCurrentPosition(pickerIndex)
                        .setImageList(imageAdapter.getPhotos())
                        .start();
            }
        }

        @Override
        public void onDeleteClick(int position, View deleteButton) {
            imageAdapter.removePhoto(position);
        }

        @Override
        public void onAddClick(int position, View addButton) {
            // Free space is checked before the one-photo limit, so a full disk shows the
            // clear-storage tip even when a photo is already attached.
            if (!checkDiskEnough()) {
                Toast.makeText(engine.getCurrentActivity(), getString(AppResources.StringRes2.tip_clear_sdcard), Toast.LENGTH_SHORT).show();
                return;
            }
            // One photo already present blocks adding; with zero photos the sheet opens.
            if (imageAdapter.getPhotos().size() >= 1) {
                Toast.makeText(engine.getCurrentActivity().getApplicationContext(), "只能选取一张图片", Toast.LENGTH_SHORT).show();
                return;
            }

            // Sheet order sets the indexes read in onDismiss: the camera title is 0 and the album
            // title is 1, and the choice is handled only after the sheet is dismissed.
            ActionSheetFragment.createBuilder(engine.getCurrentActivity().getApplicationContext(), engine.getCurrentActivity().getSupportFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles("拍照", "相册")
                    .setListener(actionSheetListener)
                    .setTheme(AppResources.StyleRes2.ms_action_sheet_style_flat)
                    .show();
        }

    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == AppResources.IdRes2.rl_add_audio) {
                // Same scheme as the gallery entry, but under the audio preference key and with
                // the record-audio permission.
                if (!MPermissionUtil.hasPermissions(getContext(),
                        MPermissionUtil.PermissionRequest.AUDIO_RECORD.getPermissions())) {
                    String countStr = PreferenceUtil.getInstance().getKeyValue("homework_feedback_send_audio_permission");
                    if (!TextUtils.isEmpty(countStr)) {
                        if (countStr.endsWith("#")) {
                            showAudioPermanentDeniedDialog();
                            return;
                        }
                        long firstTime = Long.parseLong(countStr);
                        long now = System.currentTimeMillis();
                        if (now - firstTime <= 172800000L) {
                            showAudioPermissionLaterDialog();
                            return;
                        }
                    }
                    showAudioPermissionDialog();
                } else {
                    // With the record permission held, the dialog opens directly; its results
                    // arrive in recordListener.
                    showRecordDialog();
                }
            } else if (v.getId() == AppResources.IdRes2.btn_send) {
                send();
            }
        }

    };

    /**
     * Acts only in onDismiss; onItemClick and onWillDismiss do nothing.
     */
    private ActionSheetFragment.ActionSheetListener actionSheetListener = new ActionSheetFragment.ActionSheetListener() {

        @Override
        public void onItemClick(ActionSheetFragment actionSheet, int position) {
        }

        @Override
        public void onDismiss(ActionSheetFragment actionSheet, Integer index, boolean isCancel) {
            // A cancelled sheet does nothing. Otherwise index 0 is the camera and index 1 the
            // album, as set in onAddClick.
            if (!isCancel) {
                if (index == 0) {// 拍照

                    // Camera follows the same denial scheme under its own preference key.
                    if (!MPermissionUtil.hasPermissions(getActivity(),
                            MPermissionUtil.PermissionRequest.CAMERA.getPermissions())) {
                        String countStr = PreferenceUtil.getInstance().getKeyValue("homework_feedback_send_camera_permission");
                        if (!TextUtils.isEmpty(countStr)) {
                            if (countStr.endsWith("#")) {
                                showCameraPermanentDeniedDialog();
                                return;
                            }
                            long firstTime = Long.parseLong(countStr);
                            long now = System.currentTimeMillis();
                            if (now - firstTime <= 172800000L) {
                                showCameraPermissionLaterDialog();
                                return;
                            }
                        }
                        showCameraPermissionDialog();
                    } else {
                        // Captures into the inherited output URI and photoPath; the activity
                        // result reaches onImageCaptured through onActivityResult.
                        PhotoPicker.newCameraBuilder(engine.getCurrentActivity(), getOutputMediaFileUri(), photoPath)
                                .start();
                    }

                } else if (index == 1) {// 相册

                    // Set before the permission check so that, if a request dialog follows, the
                    // grant in onPermissionsResult opens the picker rather than the preview.
                    fromGallery = true;

                    if (!MPermissionUtil.hasPermissions(getContext(),
                            MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
                        String countStr = PreferenceUtil.getInstance().getKeyValue("homework_feedback_send_gallery_permission");
                        if (!TextUtils.isEmpty(countStr)) {
                            if (countStr.endsWith("#")) {
                                showGalleryPermanentDeniedDialog();
                                return;
                            }
                            long firstTime = Long.parseLong(countStr);
                            long now = System.currentTimeMillis();
                            if (now - firstTime <= 172800000L) {
                                showGalleryPermissionLaterDialog();
                                return;
                            }
                        }
                        showGalleryPermissionDialog();
                    } else {
                        // Passes the current count with a maximum of one, so the picker can add a
                        // photo only when the grid is empty; the picks return to onImagesSelected.
                        PhotoPicker.newPickerBuilder(engine.getCurrentActivity())
                                .setSelectedCount(imageAdapter.getPhotos().size())
                                .setMaxCount(1)
                                .start();
                    }

                }

            }
        }

        @Override
        public void onWillDismiss(ActionSheetFragment actionSheet, Integer index, boolean isCancel) {
        }

    };

    /**
     * Receives PhotoPicker results dispatched from onActivityResult. Capture and selection append
     * to the grid, while editing replaces the whole list with the edited one, so deletions made in
     * the editor take effect.
     */
    private PhotoPicker.ResultCallback photoPickListener =
            new PhotoPicker.ResultCallback() {

        @Override
        public void onImageCaptured(ImageItem photo) {
            imageAdapter.addPhoto(photo);
        }

        @Override
        public void onImagesEdited(List<ImageItem> photos) {
            imageAdapter.setPhotos(photos);
        }

        @Override
        public void onImagesSelected(List<ImageItem> photos) {
            imageAdapter.addPhotos(photos);
        }
    };

    /**
     * Result handler for submitDoHomework in sendFeedback; both methods start by dismissing the
     * progress dialog that send() showed.
     */
    private NetCallback sendCallback = new NetCallback() {

        @Override
        public void onResult(Object obj) {
            cancelInProgress();
            DoHomeworkRes res = (DoHomeworkRes) obj;
            // A null response or a nonzero error code ends here with the progress already
            // dismissed and no message shown.
            if (res == null || res.errorCode.code != 0) {
                return;
            }
            AppUtils2.hideKeyboard();
            Toast.makeText(getActivity(), AppResources.StringRes2.send_ok, Toast.LENGTH_SHORT).show();
            // On success the shared detail is cleared and the manager is flagged as loading.
            homeworkManager.clearDetail();
            homeworkManager.setLoading(true);
        }

        @Override
        public void onComplete() {
            // onComplete also dismisses the progress and shows the timeout tip.
            cancelInProgress();
            Toast.makeText(getActivity(), AppResources.StringRes2.homework_tip_timeout, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Paste handler for the content box: clipboard text, when present, is appended to the end of
     * the text rather than inserted at the cursor.
     */
    private MSNoEmojiEditText.PasteListener pasteListener = new MSNoEmojiEditText.PasteListener() {

        @Override
        public void onPaste() {
            if (AppUtils2.hasClipboardText()) {
                String text = AppUtils2.getClipboardText();
                contentEditText.append(text);
            }
        }
    };

    /**
     * A null response is ignored. Otherwise the draft is filled first unless one already exists,
     * then the remark section.
     */
    private void loadDetail(DoHomeworkDetailRes res) {
        if (res == null) {
            return;
        }
        if (draft == null) {
            fillDraft(res);
        }
        // Runs even when a draft already existed, so the remark is drawn after a rebuild too.
        showRemark(res);// 显示批改内容，包括文字、语音、图片
    }

    /**
     * Opens a remark image full screen by loading it into photoPreview; the preview stays hidden
     * until the bitmap arrives.
     */
    private void showPhoto(String url) {

        // An empty URL leaves imageUrl and the preview unchanged.
        if (TextUtils.isEmpty(url))
            return;
        // Stored before loading, so saveImage uses this URL even if the load later fails.
        imageUrl = url;
        RequestOptions options = new RequestOptions();
        // Asks Glide for a bitmap sized to the screen instead of the source's full size.
        options.override(AppUtils2.getScreenWidth(), AppUtils2.getScreenHeight());
        Glide.with(getActivity())
                .asBitmap()
                .load(AppUtils2.stripThumbnailSuffix(url))
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {

                    public void showBitmap(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (resource != null) {
                            photoPreview.setImageBitmap(resource);
                            photoPreview.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                                                @Nullable Transition<? super Bitmap> transition) {
                        showBitmap(resource, transition);
                    }
                });
    }

    /**
     * Builds and submits the reply. The ids come from the draft when one exists and otherwise from
     * the manager's current detail, and the content type reflects which attachments are present.
     */
    private void sendFeedback(List<String> imageList, String voicePath, int audioLength) {
        Long homeworkId;
        Long doHomeworkId;
        // draft is set either by fillDraft or by onRestoreInstanceMap; without it the manager's
        // detail must be loaded, since its fields are read without null checks.
        if (draft == null) {
            homeworkId = homeworkManager.getDetailRes().homework.homeworkID;
            doHomeworkId = homeworkManager.getDetailRes().doHomeworkID;
        } else {
            homeworkId = draft.getHomeworkID();
            doHomeworkId = draft.getDoHomeworkID();
        }
        AppLog.info("sendHomeworkFeedbackRequest", "homeWorkId=" + homeworkId + " " + "doHomeWorkId=" + doHomeworkId);
        // The sender id is parsed with Long.parseLong from the user's id string, so a non-numeric
        // id throws NumberFormatException here.
        DoHomeworkReq.Builder builder = new DoHomeworkReq.Builder()
                .homeworkID(homeworkId)
                .sender(Long.parseLong(UserInfoManager.getInstance().getUserInfo().getXxtId()))
                .senderName(UserInfoManager.getInstance().getUserInfo().getUserName())
                .content(ByteString.of(contentEditText.getText().toString().getBytes()))
                .doHomeworkId(doHomeworkId);
        // 内容类型 1:文字 2:文字+图片 3:文字+语音 4:文字+图片+语音
        int type = 1;
        // Example: one image and a voice path give type 2 here and then 4 below; no images and a
        // voice path give 3; neither gives 1.
        if (imageList != null && imageList.size() > 0) {
            builder.thumbImages(imageList);
            type = 2;
        }
        // An empty voice path leaves voice and voiceLength unset in the request.
        if (!TextUtils.isEmpty(voicePath)) {
            if (type == 2) {
                type = 4;
            } else {
                type = 3;
            }
            builder.voice(voicePath);
            builder.voiceLength(audioLength);
        }
        builder.contentType(type);
        // The outcome arrives in sendCallback.
        homeworkManager.submitDoHomework(builder.build(), sendCallback);
    }

    /**
     * Copies the server's stored submission (text, thumbnails, voice) into a new draft and shows
     * it, so the user edits their earlier reply.
     */
    private void fillDraft(DoHomeworkDetailRes res) {
        DoHomeworkBean doHomework = res.doHomework;
        List<String> imgUrls = doHomework.thumbImages;
        String audioUrl = doHomework.voice;
        // A missing voice length becomes 0.
        int audioLength = doHomework.voiceLength == null ? 0 : doHomework.voiceLength;
        // Stored content is bytes; utf8() decodes them as UTF-8 text for the edit box.
        String content = doHomework.content.utf8();

        draft = new MSHomeworkFeedbackSendDraft();
        draft.setContent(content);
        draft.setAudioTimeLength(audioLength);
        draft.setAudioFilePath(audioUrl);
        draft.setImageInfoList(AppUtils2.toPhotoItems(imgUrls));
        // The ids are copied only when the manager's detail and its homework are present;
        // otherwise the draft keeps whatever ids MSHomeworkFeedbackSendDraft starts with.
        if (MSUtil.checkObjNotNull(homeworkManager.getDetailRes()) &&
                MSUtil.checkObjNotNull(homeworkManager.getDetailRes().homework)) {
            draft.setHomeworkID(homeworkManager.getDetailRes().homework.homeworkID);
            draft.setDoHomeworkID(homeworkManager.getDetailRes().doHomeworkID);
        }

        // Pushes the new draft into the edit box, photo grid and audio preview.
        restoreDraftToViews();
    }

    /**
     * Binds the top bar, views and record dialog into fields that initListeners and initImageAdapter use
     * afterwards.
     */
    private void initViews() {

        TopBar topBar = (TopBar) rootView.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(AppResources.StringRes2.homework_feedback_send_title);
        // The back arrow goes through onBack, so it closes an open image preview first and asks
        // before discarding edits.
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        // The right button is hidden; sending uses the in-page button.
        topBar.getRightBtn().setVisibility(View.GONE);

        contentEditText = (MSScrollNoEmojiEditText) rootView.findViewById(AppResources.IdRes2.et_content);
        textCount = (TextView) rootView.findViewById(AppResources.IdRes2.tv_text_count);
        imageGrid = (MSGridView) rootView.findViewById(AppResources.IdRes2.gv_upload_image);
        audioAddLayout = (RelativeLayout) rootView.findViewById(AppResources.IdRes2.rl_add_audio);
        sendButton = (Button) rootView.findViewById(AppResources.IdRes2.btn_send);

        // Built once per view creation and reused by showRecordDialog; recordDialog is also what
        // onKickOut dismisses.
        recordDialog = AudioRecordDialog.AudioRecordDialogBuilder.create(engine.getCurrentActivity())
                .setListener(recordListener)
                .build();

        audioPreview = (MSAudioPreviewView) rootView.findViewById(AppResources.IdRes2.msv_audio_preview);
    }

    /**
     * Renders the remark section from a submission detail in read-only form, and binds
     * photoPreview.
     */
    private void showRemark(DoHomeworkDetailRes res) {
        //图片预览
        photoPreview = (PhotoView) rootView.findViewById(AppResources.IdRes2.pv_photo_preview);

        View title = rootView.findViewById(AppResources.IdRes2.homework_remark_title);
        title.setVisibility(View.VISIBLE);

        TextView noCorrect = (TextView) rootView.findViewById(AppResources.IdRes2.tv_no_correct);
        LinearLayout correct = (LinearLayout) rootView.findViewById(AppResources.IdRes2.ll_correct);
        MSCircleImageView avatar = (MSCircleImageView) rootView.findViewById(AppResources.IdRes2.msciv_avatar);
        TextView name = (TextView) rootView.findViewById(AppResources.IdRes2.tv_name);
        MSRatingBar ratingBar = (MSRatingBar) rootView.findViewById(AppResources.IdRes2.rb_rating);
        EmojiconTextView remarkContent = (EmojiconTextView) rootView.findViewById(AppResources.IdRes2.etv_content);
        MSGridView remarkImageGrid = (MSGridView) rootView.findViewById(AppResources.IdRes2.gv_remark_image);
        MSAudioPreviewView remarkAudio = (MSAudioPreviewView) rootView.findViewById(AppResources.IdRes2.msv_remark_audio_preview);
        // Rating, text and audio are all made non-interactive, since the remark is only shown.
        ratingBar.setEnabled(false);
        ratingBar.setmClickable(false);
        remarkContent.setEnabled(false);
        remarkAudio.setEditable(false);
        // Without a remark, only the no-remark tip is shown and the remark layout stays hidden.
        if (res.remarkHomework == null) {
            noCorrect.setVisibility(View.VISIBLE);
            correct.setVisibility(View.GONE);
        } else {
            noCorrect.setVisibility(View.GONE);
            correct.setVisibility(View.VISIBLE);
            name.setText(res.remarkHomework.senderName);
            RequestOptions options = new RequestOptions()
                    .placeholder(AppResources.DrawableRes2.avatar_default);
            // The default avatar is shown until the remark sender's avatar loads, and stays if it
            // fails.
            Glide.with(engine.getCurrentActivity()).load(res.remarkHomework.avatarurl).apply(options).into(avatar);

            ratingBar.setStar(res.remarkHomework.grade);
            remarkContent.setText(res.remarkHomework.content.utf8());

            List<String> imgUrls = res.remarkHomework.thumbImages;
            // Thumbnails exist: a new non-editable adapter fills the grid, and taps reach
            // imageGridListener.
            if (imgUrls != null && imgUrls.size() != 0) {
                remarkImageGrid.setVisibility(View.VISIBLE);
                remarkImageAdapter = new PhotoGridAdapter(engine.getCurrentActivity().getApplicationContext(), null, 4);
                remarkImageAdapter.setMaxCount(1);
                remarkImageGrid.setAdapter(remarkImageAdapter);
                remarkImageAdapter.setListener(imageGridListener);
                remarkImageAdapter.setEditable(false);
                List<ImageItem> images = AppUtils2.toPhotoItems(imgUrls);
                remarkImageAdapter.setPhotos(images);

                // Tapping the open preview runs onBack, whose first step hides the preview.
                photoPreview.setOnPhotoTapListener(new PhotoViewCallbacks.OnPhotoTapListener() {

                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        AppLog.info("dcc", "onPhotoTap");
                        if (photoPreview != null && photoPreview.getVisibility() == View.VISIBLE) {
                            onBack();
                        }
                    }
                });
                photoPreview.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Opens the save popup, which reaches saveImage(); that saves imageUrl,
                        // the image last opened by showPhoto.
                        showImageSavePopupWindow();
                        return false;
                    }
                });

            } else {
                remarkImageGrid.setVisibility(View.GONE);
            }
            // The voice is shown only with a non-empty path and a positive length; otherwise the
            // remark audio view is discarded.
            if (!TextUtils.isEmpty(res.remarkHomework.voice) && res.remarkHomework.voiceLength > 0) {
                remarkAudio.setAudio(res.remarkHomework.voiceLength, res.remarkHomework.voice);
            } else {
                remarkAudio.discard();
            }

        }
    }

    /**
     * Attaches listeners to the views bound in initViews, so it must run after it.
     */
    private void initListeners() {
        audioPreview.setAudioPreviewViewListener(audioPreviewListener);
        contentEditText.setListener(pasteListener);
        contentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @SuppressLint("StringFormatMatches")
            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current character count after every change, including text set by
                // restoreDraftToViews and text appended on paste.
                textCount.setText(getResources().getString(AppResources.StringRes2.notice_text_input_word_count, s.length()));
            }
        });
        audioAddLayout.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);

    }

    /**
     * Sets up the user's one-photo editable grid, then applies any restored draft, then starts
     * fetching the submission.
     */
    private void initImageAdapter() {
        imageAdapter = new PhotoGridAdapter(engine.getCurrentActivity().getApplicationContext(), null, 4);
        imageAdapter.setMaxCount(1);
        imageAdapter.setEditable(true);
        imageAdapter.setListener(imageAddListener);
        imageGrid.setAdapter(imageAdapter);

        // Must follow setAdapter, because restoring adds the draft's photos to imageAdapter.
        restoreDraftToViews();

        //批改内容
        loadDoHomework();
    }

    /**
     * Cleanup on leaving: hides the keyboard, stops shared playback and clears the manager's
     * detail. It does not close the screen itself.
     */
    private void releaseAudio() {
        AppUtils2.hideKeyboard();
        AudioPlayer.getInstance().stop();
        homeworkManager.clearDetail();
    }

    private void showRecordDialog() {
        if (recordDialog != null) {
            recordDialog.show();
        }
    }

    /**
     * Finds the current user's own submission in the loaded homework detail and requests its full
     * detail. Failed or erroring responses are dropped silently, and if the user has no submission
     * nothing is requested.
     */
    private void loadDoHomework() {
        HomeworkDetailRes detailRes = homeworkManager.getDetailRes();
        if (detailRes.doHomeworks != null) {
            String userId = UserInfoManager.getInstance().getUserInfo().getXxtId();
            for (DoHomeworkBean doHome : detailRes.doHomeworks) {
                // Each submission's sender is compared with the user's id parsed as a long.
                if (doHome.sender.longValue() == Long.valueOf(userId).longValue()) {

                    long doHMId = doHome.doHomeworkID;
                    homeworkManager.fetchDoHomeworkDetail(doHMId,
                            new NetCallback() {

                        @Override
                        public void onResult(Object obj) {
                            DoHomeworkDetailRes res = (DoHomeworkDetailRes) obj;
                            if (res == null || res.errorCode.code != 0) {
                                return;
                            }
                            // Fills the draft only when none exists yet, then shows the remark.
                            loadDetail(res);

                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                    // Stops at the first match, so at most one detail request is made.
                    return;
                }
            }
        }

    }

    /**
     * Runs the send flow: disk, network and text checks, stop playback, show progress, collect
     * upload parts, upload when needed, then sendFeedback. Each failure path dismisses the
     * progress and shows a failure toast.
     */
    private void send() {
        AppUtils2.hideKeyboard();
        if (!checkDiskEnough()) {
            Toast.makeText(engine.getCurrentActivity(), getString(AppResources.StringRes2.tip_clear_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!checkNetConnected(true)) {
            Toast.makeText(engine.getCurrentActivity().getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the text is required; photos or audio alone do not pass.
        if (!validateContent()) {
            return;
        }

        // Playback is stopped only when a recording exists, before its file is collected for
        // upload.
        if (!TextUtils.isEmpty(audioPreview.getAudioPath())) {
            audioPreview.stopPlayer();
        }
        // This progress dialog is dismissed by sendCallback or by one of the failure branches
        // below.
        showInProgress(getString(AppResources.StringRes2.send_loading), false, true);

        AppUtils2.collectUploadParts(imageAdapter.getPhotos(),
                audioPreview.getAudioPath(),
                new AppUtils2.FileUploadCallback() {

            @Override
            public void onSuccess(TreeMap<String, Object> map,
                                  List<String> imageList,
                                  String audioPath) {
                // With no map from collectUploadParts, nothing is uploaded and the lists it
                // returned go straight into the request.
                if (map == null) {
                    // The length is truncated to whole units by the int cast, for example 12.7
                    // becomes 12.
                    float audioLength = audioPreview.getAudioLength();
                    sendFeedback(imageList, audioPath, (int) audioLength);
                } else {
                    // Uploads the collected parts to the server's upload URL with the inherited
                    // parameters, then builds the request from the upload response.
                    uploadFiles(ServerConfig.uploadFileUrl, getUploadParams(), map,
                            new HttpProgressCallback() {

                                @Override
                                public void onException(Throwable error) {
                                    error.printStackTrace();
                                    cancelInProgress();
                                    Toast.makeText(engine.getCurrentActivity(), "发送失败", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(MSBaseResponse response, String json) {
                                    AppLog.info("onSucceed " + json);
                                    MSResponse<MSFilesBean> res = AppUtils2.parseFilesResponse(
                                            json);
                                    AppLog.info(
                                            TAG + "uploadResponse ------- " + res);
                                    // Proceeds only with a parsed response whose errCode is 0 and
                                    // non-null data; the data maps the local images and audio to
                                    // the values placed in the request.
                                    if (res != null && res.errCode == 0) {
                                        MSFilesBean bean = res.responseData;
                                        AppLog.info(
                                                TAG + "uploadResponse ------- " + bean);
                                        if (bean != null) {
                                            sendFeedback(bean.getImages(imageList),
                                                    bean.getAudio(audioPath),
                                                    (int) audioPreview.getAudioLength());
                                            return;
                                        }
                                    }
                                    // Any other upload outcome, including an unparsable body, ends
                                    // as a failed send.
                                    cancelInProgress();
                                    Toast.makeText(engine.getCurrentActivity(), "发送失败", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void progress(long result, long size, boolean done) {

                                }
                            });
                }
            }

            @Override
            public void onError(Throwable throwable) {
                cancelInProgress();
                Toast.makeText(engine.getCurrentActivity(), "发送失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rejects only empty text with a tip. Text consisting of spaces has a non-zero length and
     * passes.
     */
    private boolean validateContent() {
        boolean isOk = false;
        if (TextUtils.isEmpty(contentEditText.getText().toString())) {
            Toast.makeText(getActivity(), engine.getCurrentActivity().getString(AppResources.StringRes2.tip_enter_input), Toast.LENGTH_SHORT).show();
        } else {
            isOk = true;
        }
        return isOk;
    }

    /**
     * Snapshots the current edit box, photos and recording, plus ids when the manager's detail has
     * them. onBack uses it to decide whether to confirm, and onSaveInstanceMap stores it.
     */
    private MSHomeworkFeedbackSendDraft buildDraft() {
        MSHomeworkFeedbackSendDraft result = new MSHomeworkFeedbackSendDraft();
        result.setContent(contentEditText.getText().toString()); // 意见内容
        result.setImageInfoList(imageAdapter.getPhotos());
        result.setAudioFilePath(audioPreview.getAudioPath());
        result.setAudioTimeLength(audioPreview.getAudioLength());

        if (MSUtil.checkObjNotNull(homeworkManager.getDetailRes()) &&
                MSUtil.checkObjNotNull(homeworkManager.getDetailRes().homework)) {
            result.setHomeworkID(homeworkManager.getDetailRes().homework.homeworkID);
            result.setDoHomeworkID(homeworkManager.getDetailRes().doHomeworkID);

        }

        return result;
    }

    /**
     * Applies draft to the views; with no draft it does nothing.
     */
    private void restoreDraftToViews() {
        if (draft == null) {
            return;
        }
        contentEditText.setText(draft.getContent());
        // Photos are appended to whatever the adapter already holds, not swapped in.
        imageAdapter.addPhotos(draft.getImageInfoList());
        String audioPath = draft.getAudioFilePath();
        // No saved audio: the add entry is shown and the preview cleared. Otherwise the entry is
        // hidden and the saved recording loaded with its length.
        if (TextUtils.isEmpty(audioPath)) {
            if (audioAddLayout != null) {
                audioAddLayout.setVisibility(View.VISIBLE);
            }
            if (audioPreview != null) {
                audioPreview.delete();
            }
        } else {
            if (audioAddLayout != null) {
                audioAddLayout.setVisibility(View.GONE);
            }
            audioPreview.setAudio(draft.getAudioTimeLength(), audioPath);
        }
    }

    /**
     * First-time camera prompt; confirming asks the system with the CAMERA request code, and the
     * answer comes back in onPermissionsResult.
     */
    private void showCameraPermissionDialog() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.camera_permission_request_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(
                                engine.getCurrentActivity(),
                                MPermissionUtil.PermissionRequest.CAMERA.getPermissions(),
                                MPermissionUtil.PermissionRequest.CAMERA.getRequestCode());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null).create().show();
    }

    /**
     * Shown within 48 hours of a camera denial; confirming opens the app's system settings instead
     * of asking again.
     */
    private void showCameraPermissionLaterDialog() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.camera_permission_request_later_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null).create().show();
    }

    /**
     * Shown when the stored camera value ends in "#" or right after a do-not-ask-again denial; the
     * only route offered is settings.
     */
    private void showCameraPermanentDeniedDialog() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.camera_permission_request_permanent_denied_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null).create().show();
    }

    /**
     * First-time microphone prompt; the answer comes back in onPermissionsResult under the
     * AUDIO_RECORD code.
     */
    private void showAudioPermissionDialog() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.audio_permission_request_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(
                                engine.getCurrentActivity(),
                                MPermissionUtil.PermissionRequest.AUDIO_RECORD.getPermissions(),
                                MPermissionUtil.PermissionRequest.AUDIO_RECORD.getRequestCode());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null).create().show();
    }

    /**
     * Shown within 48 hours of a microphone denial; leads to system settings.
     */
    private void showAudioPermissionLaterDialog() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.audio_permission_request_later_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null).create().show();
    }

    /**
     * Microphone counterpart of the permanent-denial dialog; leads to system settings.
     */
    private void showAudioPermanentDeniedDialog() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.audio_permission_request_permanent_denied_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null).create().show();
    }

    /**
     * First-time storage prompt; the answer comes back in onPermissionsResult, where fromGallery
     * picks what opens next.
     */
    private void showGalleryPermissionDialog() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.gallery_permission_request_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(
                                engine.getCurrentActivity(),
                                MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions(),
                                MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null).create().show();
    }

    /**
     * Shown within 48 hours of a storage denial; leads to system settings.
     */
    private void showGalleryPermissionLaterDialog() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.gallery_permission_request_later_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null).create().show();
    }

    /**
     * Storage counterpart of the permanent-denial dialog; leads to system settings.
     */
    private void showGalleryPermanentDeniedDialog() {
        new AlertDialog.Builder(engine.getCurrentActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.gallery_permission_request_permanent_denied_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                }).setNegativeButton(AppResources.StringRes2.cancel, null).create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to PhotoPicker, which calls photoPickListener for the camera,
        // picker and preview results.
        PhotoPicker.handleActivityResult(requestCode, resultCode, data, photoPickListener);
    }

    /**
     * Back handling in order: an open image preview is closed first; then an empty draft leaves
     * directly and any content asks for confirmation.
     */
    @Override
    public void onBack() {
        // Example: with a remark photo open, the first back press only hides it and the second one
        // reaches the draft check.
        if (photoPreview != null && photoPreview.getVisibility() == View.VISIBLE) {
            photoPreview.setVisibility(View.GONE);
            return;
        }
        MSHomeworkFeedbackSendDraft currentDraft = buildDraft();
        // Nothing entered means no prompt, so cleanup runs at once.
        if (AppUtils2.isDraftEmpty(currentDraft)) {
            releaseAudio();
        } else {
            // Confirming runs releaseAudio; cancelling dismisses the dialog and keeps the edits.
            new AlertDialog.Builder(getActivity())
                    .setTitle(AppResources.StringRes2.tip)
                    .setMessage(AppResources.StringRes2.homework_tip_cancel_edit)
                    .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            releaseAudio();
                        }
                    })
                    .setNegativeButton(AppResources.StringRes2.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .show();
        }
    }

    /**
     * Order matters: initViews binds the views, initListeners attaches listeners to them, and
     * initImageAdapter needs both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutRes.homework_feedback_send_screen, container, false);
        initViews();
        initListeners();
        initImageAdapter();
        return rootView;
    }

    /**
     * 退出登录时的处理
     */
    @Override
    protected void onKickOut() {
        // On kick-out, a record dialog that is showing is closed and its recording file deleted.
        if (recordDialog != null) {
            recordDialog.dismissDeletingFile(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops shared playback whenever the screen leaves the foreground.
        AudioPlayer.getInstance().stop();
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, which Android returns when the request was interrupted, records no
        // denial.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == MPermissionUtil.PermissionRequest.CAMERA.getRequestCode()) {
            int grantedCount = 0;
            int notRemindCount = 0;
            // Counts granted permissions and, among the denied ones, those for which the system no
            // longer shows a rationale, which is the do-not-ask-again case.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedCount++;
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                    notRemindCount++;
                }
            }
            // Every permission in the request must be granted for this branch to run.
            if (grantedCount == permissions.length) {
                PreferenceUtil.getInstance().removeKeyValue("homework_feedback_send_camera_permission");
                PhotoPicker.newCameraBuilder(engine.getCurrentActivity(), getOutputMediaFileUri(), photoPath)
                        .start();
            } else {
                // Any denial first stores the current time, starting the 48-hour window checked by
                // the entry points.
                PreferenceUtil.getInstance().putKeyValue("homework_feedback_send_camera_permission", "" + System.currentTimeMillis());
                if (notRemindCount > 0) {
                    // A do-not-ask-again denial overwrites that with the time plus "#", so later
                    // taps go straight to the permanent-denial dialog.
                    PreferenceUtil.getInstance().putKeyValue("homework_feedback_send_camera_permission", System.currentTimeMillis() + "#");
                    showCameraPermanentDeniedDialog();
                }
            }
        } else if (requestCode == MPermissionUtil.PermissionRequest.AUDIO_RECORD.getRequestCode()) {
            int grantedCount = 0;
            int notRemindCount = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedCount++;
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                    notRemindCount++;
                }
            }
            // Granting every audio permission clears the stored denial and opens the recorder that
            // was requested.
            if (grantedCount == permissions.length) {
                PreferenceUtil.getInstance().removeKeyValue("homework_feedback_send_audio_permission");
                showRecordDialog();
            } else {
                // Example: a plain microphone denial stores only the time; a do-not-ask-again one
                // stores the time with "#" and shows the settings dialog right away.
                PreferenceUtil.getInstance().putKeyValue("homework_feedback_send_audio_permission", "" + System.currentTimeMillis());
                if (notRemindCount > 0) {
                    PreferenceUtil.getInstance().putKeyValue("homework_feedback_send_audio_permission", System.currentTimeMillis() + "#");
                    showAudioPermanentDeniedDialog();
                }
            }
        } else if (requestCode == MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode()) {
            int grantedCount = 0;
            int notRemindCount = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedCount++;
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                    notRemindCount++;
                }
            }
            // Example: two storage permissions with one granted give grantedCount 1, not 2, so
            // this counts as a denial.
            if (grantedCount == permissions.length) {
                PreferenceUtil.getInstance().removeKeyValue("homework_feedback_send_gallery_permission");
                // fromGallery, set by whichever entry asked, decides whether the grant opens the
                // album picker or the photo preview at pickerIndex.
                if (fromGallery) {
                    PhotoPicker.newPickerBuilder(engine.getCurrentActivity())
                            .setSelectedCount(imageAdapter.getPhotos().size())
                            .setMaxCount(1)
                            .start();
                } else {
                    PhotoPicker.newPreviewBuilder(engine.getCurrentActivity())
                            .setEditable(true)
                            .setCurrentPosition(pickerIndex)
                            .setImageList(imageAdapter.getPhotos())
                            .start();
                }
            } else {
                // The gallery denial is stored the same way as the camera and audio ones, under
                // the gallery key.
                PreferenceUtil.getInstance().putKeyValue("homework_feedback_send_gallery_permission", "" + System.currentTimeMillis());
                if (notRemindCount > 0) {
                    PreferenceUtil.getInstance().putKeyValue("homework_feedback_send_gallery_permission", System.currentTimeMillis() + "#");
                    showGalleryPermanentDeniedDialog();
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceMap(HashMap<String, Object> map) {
        // Reads the draft saved under the same key by onSaveInstanceMap. It is applied by
        // restoreDraftToViews in initImageAdapter, and it stops loadDetail from overwriting it
        // with server content.
        draft = (MSHomeworkFeedbackSendDraft) map.get("save_feedback");
        AppLog.info("onRestore", "feedbackSendDraft.sendHomeworkId=" + draft.getHomeworkID() + "doHomeId=" + draft.getDoHomeworkID());
    }

    @Override
    protected void onSaveInstanceMap(HashMap<String, Object> map) {
        // The saved draft is a fresh snapshot of the views, not the draft field.
        MSHomeworkFeedbackSendDraft currentDraft = buildDraft();
        map.put("save_feedback", currentDraft);
    }

    @Override
    protected void saveImage() {
        // Saves the image last opened by showPhoto, using the preview view.
        saveImage(imageUrl, photoPreview);
    }

}
