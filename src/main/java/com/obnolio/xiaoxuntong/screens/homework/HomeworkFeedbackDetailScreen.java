package com.obnolio.xiaoxuntong.screens.homework;

import android.annotation.SuppressLint;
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
import com.obnolio.microschool.protobuf.homework.DoHomeworkDetailRes;
import com.obnolio.microschool.protobuf.homework.RemarkHomeworkReq;
import com.obnolio.microschool.protobuf.homework.RemarkHomeworkRes;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.homework.adapter.PhotoGridAdapter;
import com.obnolio.xiaoxuntong.manager.audio.AudioPlayer;
import com.obnolio.xiaoxuntong.manager.homework.HomeworkManager;
import com.obnolio.xiaoxuntong.model.homework.json.MSFilesBean;
import com.obnolio.xiaoxuntong.model.homework.json.MSResponse;
import com.obnolio.xiaoxuntong.net.NetCallback;
import com.obnolio.xiaoxuntong.screens.base.MediaPickerFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils2;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.MPermissionUtil.PermissionRequest;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.view.homework.MSEmptyView;
import com.obnolio.xiaoxuntong.view.homework.MSHomeworkDetailHeaderView;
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

import java.util.List;
import java.util.TreeMap;

import okio.ByteString;

public class HomeworkFeedbackDetailScreen extends MediaPickerFragment {

    /**
     * Prefix for the upload-response log line in submit; the value is used as it stands.
     */
    private static final String logTag = "b";
    /**
     * Shared singleton that supplies the current user, the current do-homework record and the
     * network calls for both the detail fetch and the remark submission.
     */
    private HomeworkManager homeworkManager = HomeworkManager.getInstance();
    private View rootView;
    private TopBar topBar;
    private MSHomeworkDetailHeaderView headerView;
    private TextView noCorrectText;
    private LinearLayout correctLayout;
    private MSCircleImageView avatarView;
    private TextView nameText;
    private MSRatingBar ratingBar;
    private MSScrollNoEmojiEditText contentEdit;
    private TextView textCountText;
    private EmojiconTextView contentText;
    private MSGridView imageGrid;
    private PhotoGridAdapter imageAdapter;
    private RelativeLayout audioLayout;
    private MSAudioPreviewView audioPreview;
    private AudioRecordDialog audioRecordDialog;
    private Button commitButton;
    /**
     * Index of the photo the teacher tapped. It is read by the preview builder both directly and
     * again in onPermissionsResult after a storage grant.
     */
    private int selectedImageIndex = 0;
    /**
     * Tells onPermissionsResult which storage-gated action to resume after a grant: true when the
     * album was chosen from the action sheet, false when an existing photo was tapped.
     */
    private boolean pickingFromGallery = false;
    private MSEmptyView emptyView;
    private PhotoView photoPreview;
    /**
     * Path of the image last shown in photoPreview; saveImage hands it on when the user
     * long-presses the preview.
     */
    private String imageUrl;
    /**
     * Latest successful detail reply, null until bindDetail runs. The header image click checks
     * it, and submitRemark reads its remark id from it.
     */
    private DoHomeworkDetailRes detailRes;

    /**
     * Only onDismiss acts, and only when the sheet was not cancelled. which indexes the other
     * buttons set in onAddClick, so 0 is the camera and 1 is the album.
     */
    private ActionSheetFragment.ActionSheetListener actionSheetListener = new ActionSheetFragment.ActionSheetListener() {
        @Override
        public void onItemClick(final ActionSheetFragment actionSheet, final int index) {

        }

        @Override
        public void onWillDismiss(final ActionSheetFragment actionSheet, final Integer which, final boolean cancelled) {

        }

        @Override
        public void onDismiss(final ActionSheetFragment actionSheet, final Integer which, final boolean cancelled) {
            if (!cancelled) {
                if (which == 0) {
                    // 拍照

                    if (!MPermissionUtil.hasPermissions(getActivity(), PermissionRequest.CAMERA.getPermissions())) {

                        // The stored value is empty when there has never been a denial or the last
                        // request was granted, a millisecond timestamp of the latest denial, or
                        // that timestamp followed by "#" when the system will no longer show its
                        // request.
                        String permission = PreferenceUtil.getInstance().getKeyValue("homework_feedback_camera_permission");
                        if (!TextUtils.isEmpty(permission)) {
                            // A trailing "#" means asking again would not bring up the system
                            // dialog, so only the settings page can help.
                            if (permission.endsWith("#")) {
                                showCameraDeniedTip();
                                return;
                            }

                            // 48 * 3600 * 1000 = 172,800,000 ms, which fits in int before widening
                            // to long. Example: denied at time T and tapped at T + 10 h
                            // (36,000,000 ms) gives the later tip; tapped at T + 50 h (180,000,000
                            // ms) falls through to the rationale and a fresh request.
                            long timeOfPeriod48 = 48 * 3600 * 1000;
                            // The value can be parsed as a plain number here because values ending
                            // in "#" have already returned above.
                            long lastTime = Long.parseLong(permission);
                            long currentTime = System.currentTimeMillis();

                            if ((currentTime - lastTime <= timeOfPeriod48)) {
                                showCameraLaterTip();
                                return;
                            }
                        }

                        // With no record, or one older than 48 hours, the user is asked again; the
                        // answer arrives in onPermissionsResult under the camera request code.
                        showCameraRationale();
                        return;
                    }

                    // photoPath and getOutputMediaFileUri come from MediaPickerFragment; the
                    // captured photo returns through onActivityResult to
                    // photoPickCallback.onImageCaptured.
                    PhotoPicker.newCameraBuilder(engine.getActivity(), getOutputMediaFileUri(), photoPath).start();

                } else if (which == 1) {
                    // 相册
                    pickingFromGallery = true;

                    if (!MPermissionUtil.hasPermissions(getContext(), PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {

                        // This key is shared with the photo-tap path below, so a storage denial
                        // from either path affects how both behave for the next 48 hours.
                        String permission = PreferenceUtil.getInstance().getKeyValue("homework_feedback_detail_gallery_permission");
                        if (!TextUtils.isEmpty(permission)) {
                            if (permission.endsWith("#")) {
                                showGalleryDeniedTip();
                                return;
                            }

                            long timeOfPeriod48 = 48 * 3600 * 1000;
                            long lastTime = Long.parseLong(permission);
                            long currentTime = System.currentTimeMillis();

                            if ((currentTime - lastTime <= timeOfPeriod48)) {
                                showGalleryLaterTip();
                                return;
                            }
                        }

                        showGalleryRationale();
                        return;
                    }

                    // One photo may be picked, with none counted as already selected.
                    PhotoPicker.newPickerBuilder(engine.getActivity()).setMaxCount(1).setSelectedCount(0).start();
                }
            }
        }
    };

    /**
     * Receives the results of the camera, the picker and the preview editor, all dispatched from
     * onActivityResult.
     */
    private PhotoPicker.ResultCallback photoPickCallback = new PhotoPicker.ResultCallback() {
        @Override
        public void onImageCaptured(ImageItem imageItem) {
            imageAdapter.addPhoto(imageItem);
        }

        @Override
        public void onImagesSelected(List<ImageItem> images) {
            imageAdapter.addPhotos(images);
        }

        @Override
        public void onImagesEdited(List<ImageItem> editedImages) {
            // The preview editor returns the complete edited list, so it replaces the adapter's
            // photos, whereas capture and pick add to them.
            imageAdapter.setPhotos(editedImages);
        }
    };

    /**
     * Both retry entry points do the same thing: show loading and fetch the detail again.
     */
    private MSEmptyView.EmptyViewListener emptyViewListener = new MSEmptyView.EmptyViewListener() {
        @Override
        public void onEmptyViewClick() {
            emptyView.showLoading();
            requestDetail();
        }

        @Override
        public void onRefreshClick() {
            emptyView.showLoading();
            requestDetail();
        }
    };

    /**
     * Grid callbacks. A tap opens the editable preview for a teacher, which needs storage access,
     * and the full-screen photoPreview for anyone else.
     */
    private PhotoGridAdapter.PhotoActionListener imageActionListener = new PhotoGridAdapter.PhotoActionListener() {
        @Override
        public void onPhotoClick(int pos, View view) {
            AppLog.info("点击了图片按钮了------------" + pos);
            // The non-teacher branch previews the photo at index 0 rather than the one at pos.
            if (engine.isTeacher()) {
                // Cleared so that a storage grant in onPermissionsResult reopens the preview at
                // selectedImageIndex instead of the picker.
                pickingFromGallery = false;
                selectedImageIndex = pos;

                if (!MPermissionUtil.hasPermissions(getContext(), PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {

                    String permission = PreferenceUtil.getInstance().getKeyValue("homework_feedback_detail_gallery_permission");
                    if (!TextUtils.isEmpty(permission)) {
                        if (permission.endsWith("#")) {
                            showGalleryDeniedTip();
                            return;
                        }

                        long timeOfPeriod48 = 48 * 3600 * 1000;
                        long lastTime = Long.parseLong(permission);
                        long currentTime = System.currentTimeMillis();

                        if ((currentTime - lastTime <= timeOfPeriod48)) {
                            showGalleryLaterTip();
                            return;
                        }
                    }

                    showGalleryRationale();
                    return;
                }

                // Inside this branch setEditable receives true; edits made in the preview come
                // back through onImagesEdited.
                PhotoPicker.newPreviewBuilder(engine.getActivity())
                        .setImageList(imageAdapter.getPhotos())
                        .setEditable(engine.isTeacher())
                        .setCurrentPosition(selectedImageIndex)
                        .start();
            } else {
                loadPreviewImage(imageAdapter.getPhotos().get(0).getPath());
            }
        }

        @Override
        public void onAddClick(int pos, View view) {
            AppLog.info("点击了添加按钮了------------" + pos);
            // The order of the other buttons sets the index that actionSheetListener.onDismiss
            // checks: 0 for the camera, 1 for the album.
            ActionSheetFragment.createBuilder(engine.getActivity(), engine.getActivity().getSupportFragmentManager())
                    .setTheme(AppResources.StyleRes2.ms_action_sheet_style_flat)
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles("拍照", "相册")
                    .setCancelableOnTouchOutside(true)
                    .setListener(actionSheetListener)
                    .show();
        }

        @Override
        public void onDeleteClick(int pos, View view) {
            AppLog.info("点击了删除按钮了------------" + pos);
            // Removal changes only the adapter's local list; the server sees the result on the
            // next submit.
            imageAdapter.removePhoto(pos);
        }
    };

    /**
     * onRecordFinish passes the duration and file path to audioPreview, whose getAudioPath and
     * getAudioLength submit reads later. The start, time-update and abandoned callbacks do
     * nothing.
     */
    private AudioRecordDialog.AudioRecordListener audioRecordListener = new AudioRecordDialog.AudioRecordListener() {
        @Override
        public void onRecordStart() {

        }

        @Override
        public void onRecordFinish(float recordTime, String filePath) {
            if (null != audioPreview) {
                audioPreview.setAudio(recordTime, filePath);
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
            // This callback shows the failure message that asks the user to check the recording
            // permission.
            Toast.makeText(MSApplication.getInstance().getApplicationContext(), "录制失败，请查看是否有录音权限。", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRecordAbandoned() {

        }
    };

    /**
     * Hides the add-audio entry while a preview is playing and shows it again when playback stops.
     */
    private MSAudioPreviewView.PreviewListener audioPreviewListener = new MSAudioPreviewView.PreviewListener() {
        @Override
        public void onPlay() {
            if (null != audioLayout) {
                audioLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onStop() {
            if (null != audioLayout) {
                audioLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Reply to the remark request. onComplete closes the progress dialog and shows the timeout
     * tip; onResult closes it and, on error code 0, hides the keyboard, confirms and leaves the
     * screen with forwardToList true.
     */
    private NetCallback submitCallback = new NetCallback() {

        @Override
        public void onComplete() {
            cancelInProgress();
            Toast.makeText(getActivity(), AppResources.StringRes2.homework_tip_timeout, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResult(Object result) {
            cancelInProgress();

            RemarkHomeworkRes response = (RemarkHomeworkRes) result;
            // On a null reply or a non-zero code the progress dialog has already closed and the
            // screen stays open with no message.
            if (null != response && response.errorCode.code == 0) {
                AppUtils2.hideKeyboard();
                Toast.makeText(getActivity(), AppResources.StringRes2.send_ok, Toast.LENGTH_SHORT).show();
                leaveScreen(true);
            }
        }
    };

    /**
     * On paste, the clipboard text is appended to the end of contentEdit rather than inserted at
     * the cursor.
     */
    private MSNoEmojiEditText.PasteListener emojiPickListener = new MSNoEmojiEditText.PasteListener() {

        @Override
        public void onPaste() {

            if (AppUtils2.hasClipboardText()) {
                String clipboardText = AppUtils2.getClipboardText();
                contentEdit.append(clipboardText);
            }
        }
    };

    /**
     * Shows an image full screen in photoPreview; onBack or a tap on the preview hides it again.
     */
    private void loadPreviewImage(String path) {
        // An empty path changes nothing, and imageUrl keeps its previous value.
        if (TextUtils.isEmpty(path))
            return;

        // Set before the load starts, so saveImage uses this path even if the bitmap is still
        // loading.
        imageUrl = path;

        RequestOptions options = new RequestOptions();
        // Asks Glide to size the bitmap to the screen width and height.
        options.override(AppUtils2.getScreenWidth(), AppUtils2.getScreenHeight());

        // The path goes through AppUtils2.stripThumbnailSuffix before it is loaded.
        Glide.with(getActivity())
                .asBitmap()
                .load(AppUtils2.stripThumbnailSuffix(path))
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The preview becomes visible only once a bitmap arrives, so a failed load
                        // leaves it hidden.
                        if (null != resource) {
                            photoPreview.setImageBitmap(resource);
                            photoPreview.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the shared AudioPlayer so a remark recording does not keep playing while the
        // screen is paused.
        AudioPlayer.getInstance().stop();
    }

    @Override
    public void refresh(boolean byClick) {

    }

    @Override
    public void handleMessage(Bundle msgBundle) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.info("返回来结果了" + resultCode + " data " + data);

        // Every activity result goes to PhotoPicker, which passes the ones it recognises to
        // photoPickCallback.
        PhotoPicker.handleActivityResult(requestCode, resultCode, data, photoPickCallback);
    }

    @Override
    public void onBack() {
        // Back first closes an open full-screen preview; only a back press with no preview open
        // leaves the screen.
        if (photoPreview != null && photoPreview.getVisibility() == View.VISIBLE) {
            photoPreview.setVisibility(View.GONE);
            return;
        }

        // Leaves with forwardToList false, unlike the true passed after a successful submit.
        leaveScreen(false);
    }

    /**
     * The order matters. initViews finds the views, initListeners attaches listeners to them, and only
     * then is the detail requested, because that step uses emptyView and headerView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        rootView = inflater.inflate(AppResources.LayoutRes.homework_feed_back_detail_screen, container, false);

        initViews();
        initListeners();

        loadDetail();
        return rootView;
    }

    private void submit() {
        // A failed check returns before the progress dialog is shown, so nothing needs to be
        // closed.
        if (!validateInput()) {
            return;
        }

        // Each failure path below closes this dialog itself; on the success path submitCallback
        // closes it once the remark reply arrives.
        showInProgress(getString(AppResources.StringRes2.send_loading), false, true);

        // The helper receives the current photos and the recorded audio path. It reports null
        // params when nothing needs uploading, along with image and voice references that it
        // passes back.
        AppUtils2.collectUploadParts(imageAdapter.getPhotos(), audioPreview.getAudioPath(), new AppUtils2.FileUploadCallback() {

            @Override
            public void onSuccess(TreeMap<String, Object> params, List<String> emojiThumbImages, String emojiVoice) {
                // With nothing to upload, the references returned by the helper go straight into
                // the remark.
                if (null == params) {
                    submitRemark(emojiThumbImages, emojiVoice, (int) audioPreview.getAudioLength());
                } else {
                    // Otherwise the files are uploaded first, and the server's file data is
                    // combined with the helper's references through bean.getImages and
                    // bean.getAudio.
                    uploadFiles(ServerConfig.uploadFileUrl, getUploadParams(), params, new HttpProgressCallback() {

                        @Override
                        public void onSuccess(MSBaseResponse baseResponse, String result) {
                            MSResponse response = AppUtils2.parseFilesResponse(result);
                            // Both error code 0 and a non-null bean are required; any other
                            // outcome falls through to the failure message below.
                            if (null != response && response.errCode == 0) {
                                MSFilesBean bean = (MSFilesBean) response.responseData;
                                AppLog.info(logTag + "uploadResponse ------- " + bean);
                                if (null != bean) {
                                    submitRemark(bean.getImages(emojiThumbImages), bean.getAudio(emojiVoice), (int) audioPreview.getAudioLength());
                                    return;
                                }
                            }
                            cancelInProgress();
                            Toast.makeText(engine.getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onException(Throwable throwable) {
                            // Upload exceptions print the stack trace, close the progress dialog
                            // and show the failure message.
                            throwable.printStackTrace();
                            cancelInProgress();
                            Toast.makeText(engine.getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void progress(long currentSize, long totalSize, boolean done) {

                        }
                    });
                }
            }

            @Override
            public void onError(Throwable t) {
                cancelInProgress();
                Toast.makeText(engine.getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the RemarkHomeworkReq from the editor state and the given file references and sends
     * it through homeworkManager; submitCallback handles the reply.
     */
    private void submitRemark(List<String> images, String voice, int voiceLength) {

        RemarkHomeworkReq.Builder builder = new RemarkHomeworkReq.Builder();

        builder.sender(homeworkManager.getUserId());
        builder.senderName(homeworkManager.getCurrentUser().getSendName());
        // The text is sent as UTF-8 bytes. It may be empty, because validateInput rejects only
        // text made entirely of whitespace.
        builder.content(ByteString.encodeUtf8(contentEdit.getText().toString()));
        builder.doHomeworkID(homeworkManager.getDoHomework().doHomeworkID);
        // validateInput has already ensured that the star count is not zero.
        builder.grade((int) ratingBar.getRatedStarCount());
        // Sends the existing remark's id so that it is edited, or 0 when the homework has no
        // remark yet.
        builder.remarkHomeworkId(detailRes.remarkHomework == null ? 0 : detailRes.remarkHomework.remarkHomeworkID);

        // 1 = text only, 2 = with images, 3 = with voice, 4 = with images and voice
        int contentType = 1;
        // Worked cases: images and voice give 2 and then 4; voice alone gives 3; neither leaves 1
        // with no image or voice fields set.
        if (null != images && images.size() != 0) {
            builder.thumbImages(images);
            contentType = 2;
        }
        if (!TextUtils.isEmpty(voice)) {
            // contentType can be 2 at this point only when images were added just above.
            if (contentType == 2) {
                contentType = 4;
            } else {
                contentType = 3;
            }
            builder.voice(voice);
            // The voice length is sent only together with a voice reference.
            builder.voiceLength(voiceLength);
        }
        builder.contentType(contentType);

        homeworkManager.remarkHomework(builder.build(), submitCallback);
    }

    private void loadDetail() {
        // Loading is shown before the request starts, so each request callback can replace it with
        // its final state.
        emptyView.showLoading();
        requestDetail();
    }

    /**
     * Opens the recorder. The dialog is built in initViews, and the null check covers calls made
     * before that.
     */
    private void showRecordDialog() {
        if (null != audioRecordDialog) {
            audioRecordDialog.show();
        }
    }

    /**
     * Fills the screen from a successful reply; a null reply shows the no-data state and binds
     * nothing.
     */
    private void bindDetail(DoHomeworkDetailRes response) {

        if (null == response) {
            emptyView.show(MSEmptyView.DisplayType.NoData);
            return;
        }

        // Stored before binding, so the header image click and submitRemark can see the reply.
        detailRes = response;

        headerView.bind(detailRes.doHomework);
        headerView.setBottomTip(AppUtils2.getAppString(AppResources.StringRes2.homework_tip_teacher_correct));

        // showRemarkLayout picks between the "not corrected" text and the remark area; applyRole
        // sets up the controls only when the remark area is shown.
        if (showRemarkLayout(detailRes)) {
            // applyRole returns whether the user is a teacher. The grid check below uses this so a
            // teacher keeps the grid, and with it the chance to add a photo, even when there are
            // no images.
            boolean showActionButton = applyRole();
            // A teacher with no remark yet keeps the name and avatar set by applyRole and starts
            // with empty fields.
            if (null != detailRes.remarkHomework) {
                // An existing remark overwrites the name and avatar that applyRole set for a
                // teacher.
                nameText.setText(detailRes.remarkHomework.senderName);
                RequestOptions options = new RequestOptions();
                options.placeholder(AppResources.DrawableRes2.avatar_default);
                Glide.with(engine.getActivity())
                        .load(detailRes.remarkHomework.avatarurl)
                        .apply(options)
                        .into(avatarView);

                ratingBar.setStar(detailRes.remarkHomework.grade);
                // The content goes into both the read-only text and the editor; applyRole has made
                // only one of them visible.
                contentText.setText(detailRes.remarkHomework.content.utf8());
                contentEdit.setText(detailRes.remarkHomework.content.utf8());

                List<String> thumbImages = detailRes.remarkHomework.thumbImages;
                // Example: with no images, a non-teacher gets the grid hidden, while a teacher
                // gets it visible and empty.
                if ((thumbImages == null || thumbImages.size() == 0) && !showActionButton) {
                    imageGrid.setVisibility(View.GONE);
                } else {
                    imageGrid.setVisibility(View.VISIBLE);
                    imageAdapter.addPhotos(AppUtils2.toPhotoItems(thumbImages));
                }

                // The voice preview is filled only when the path is non-empty and the length is
                // above zero; otherwise discard clears it.
                if (!TextUtils.isEmpty(detailRes.remarkHomework.voice)
                        && detailRes.remarkHomework.voiceLength > 0) {
                    audioPreview.setAudio(detailRes.remarkHomework.voiceLength, detailRes.remarkHomework.voice);
                } else {
                    audioPreview.discard();
                }
            }
        }
    }

    /**
     * Returns false with a toast at the first rule that fails.
     */
    private boolean validateInput() {
        // A count of zero means no grade has been chosen.
        if (ratingBar.getRatedStarCount() == 0) {
            Toast.makeText(engine.getActivity(), "请选择评分", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Empty text passes; only text made entirely of whitespace is rejected. For example "   "
        // fails, while "" and " ok" pass.
        if (null != contentEdit.getText().toString() && contentEdit.getText().toString().length() > 0) {
            if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                Toast.makeText(getActivity(), engine.getActivity().getString(AppResources.StringRes2.homework_tip_mark_content), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    /**
     * Finds the views and builds the adapter and recorder dialog. It must run before initListeners.
     */
    private void initViews() {
        topBar = (TopBar) rootView.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(AppResources.StringRes2.homework_feedback_detail_title);
        topBar.getRightBtn().setVisibility(View.GONE);
        topBar.getRighTextView().setVisibility(View.GONE);

        headerView = (MSHomeworkDetailHeaderView) rootView.findViewById(AppResources.IdRes2.mshdh_feedback_detail);
        noCorrectText = (TextView) rootView.findViewById(AppResources.IdRes2.tv_no_correct);
        correctLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes2.ll_correct);
        avatarView = (MSCircleImageView) rootView.findViewById(AppResources.IdRes2.msciv_avatar);
        nameText = (TextView) rootView.findViewById(AppResources.IdRes2.tv_name);
        ratingBar = (MSRatingBar) rootView.findViewById(AppResources.IdRes2.rb_rating);
        contentEdit = (MSScrollNoEmojiEditText) rootView.findViewById(AppResources.IdRes2.et_content);
        textCountText = (TextView) rootView.findViewById(AppResources.IdRes2.tv_text_count);
        contentText = (EmojiconTextView) rootView.findViewById(AppResources.IdRes2.etv_content);
        imageGrid = (MSGridView) rootView.findViewById(AppResources.IdRes2.gv_upload_image);
        audioLayout = (RelativeLayout) rootView.findViewById(AppResources.IdRes2.rl_add_audio);
        // The recorder dialog is built here with audioRecordListener; showRecordDialog depends on
        // it existing.
        audioRecordDialog = AudioRecordDialog.AudioRecordDialogBuilder.create(engine.getActivity()).setListener(audioRecordListener).build();
        audioPreview = (MSAudioPreviewView) rootView.findViewById(AppResources.IdRes2.msv_audio_preview);
        commitButton = (Button) rootView.findViewById(AppResources.IdRes2.btn_commit);
        imageAdapter = new PhotoGridAdapter(engine.getActivity().getApplicationContext(), null, 4);
        // Caps the adapter at one photo, the same limit the picker uses with setMaxCount(1).
        imageAdapter.setMaxCount(1);
        imageGrid.setAdapter(imageAdapter);

        emptyView = (MSEmptyView) rootView.findViewById(AppResources.IdRes2.msev_empty);
        // Stays hidden until loadDetail switches it to the loading state.
        emptyView.hide();

        photoPreview = (PhotoView) rootView.findViewById(AppResources.IdRes2.pv_photo_preview);

    }

    /**
     * Attaches all listeners. Every view it uses is found in initViews.
     */
    private void initListeners() {
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBack();
            }
        });

        // Tapping the header image previews the first thumbnail of the submitted homework; taps
        // before the detail arrives are ignored.
        headerView.setImageViewClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != detailRes) {
                    loadPreviewImage(detailRes.doHomework.thumbImages.get(0));
                }
            }
        });

        contentEdit.setListener(emojiPickListener);
        // After every edit the counter shows the editor's current length, whitespace included.
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @SuppressLint("StringFormatMatches")
            @Override
            public void afterTextChanged(Editable s) {
                textCountText.setText(getResources().getString(AppResources.StringRes2.notice_text_input_word_count, s.length()));
            }
        });

        // Recording uses the same 48-hour denial scheme as the camera, under its own audio key;
        // with the permission already granted, the recorder opens directly.
        audioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!MPermissionUtil.hasPermissions(getContext(), PermissionRequest.AUDIO_RECORD.getPermissions())) {

                    String permission = PreferenceUtil.getInstance().getKeyValue("homework_feedback_audio_permission");
                    if (!TextUtils.isEmpty(permission)) {
                        if (permission.endsWith("#")) {
                            showAudioDeniedTip();
                            return;
                        }

                        long timeOfPeriod48 = 48 * 3600 * 1000;
                        long lastTime = Long.parseLong(permission);
                        long currentTime = System.currentTimeMillis();

                        if ((currentTime - lastTime <= timeOfPeriod48)) {
                            showAudioLaterTip();
                            return;
                        }
                    }

                    showAudioRationale();
                    return;
                }

                showRecordDialog();
            }
        });

        audioPreview.setAudioPreviewViewListener(audioPreviewListener);

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        imageAdapter.setPhotoActionListener(imageActionListener);

        emptyView.setEmptyViewListener(emptyViewListener);

        // A tap on the visible preview closes it through onBack, the same way the back key does.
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

                // A long press offers to save the image; returning false leaves the event marked
                // as not consumed.
                showImageSavePopupWindow();
                return false;
            }
        });
    }

    /**
     * Switches every remark control between editable for a teacher and read-only for anyone else,
     * and returns the teacher flag. For a teacher it first shows the current user's name and
     * avatar, which bindDetail then overwrites with the remark sender's when a remark exists.
     */
    private boolean applyRole() {
        boolean isTeacherUser = engine.isTeacher();
        if (isTeacherUser) {
            nameText.setText(homeworkManager.getCurrentUser().getSendName());

            RequestOptions options = new RequestOptions();
            options.placeholder(AppResources.DrawableRes2.avatar_default);
            Glide.with(engine.getActivity())
                    .load(homeworkManager.getCurrentUser().getAvatarUrl())
                    .apply(options)
                    .into(avatarView);
        }

        ratingBar.setEnabled(isTeacherUser);
        ratingBar.setmClickable(isTeacherUser);
        contentEdit.setEnabled(isTeacherUser);
        audioLayout.setVisibility(isTeacherUser ? View.VISIBLE : View.GONE);
        audioPreview.setEditable(isTeacherUser);
        commitButton.setVisibility(isTeacherUser ? View.VISIBLE : View.GONE);

        imageAdapter.setEditable(isTeacherUser);
        // A teacher types into contentEdit with its counter, while other users read contentText.
        contentEdit.setVisibility(isTeacherUser ? View.VISIBLE : View.GONE);
        textCountText.setVisibility(isTeacherUser ? View.VISIBLE : View.GONE);
        contentText.setVisibility(isTeacherUser ? View.GONE : View.VISIBLE);

        return isTeacherUser;
    }

    /**
     * Hides the remark area only when there is no remark and the user is not a teacher; a teacher
     * always gets the area so they can write one.
     */
    private boolean showRemarkLayout(DoHomeworkDetailRes detailRes) {
        if (null == detailRes.remarkHomework && !engine.isTeacher()) {
            noCorrectText.setVisibility(View.VISIBLE);
            correctLayout.setVisibility(View.GONE);
            return false;
        } else {
            noCorrectText.setVisibility(View.GONE);
            correctLayout.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * A false return from fetchDoHomeworkDetail is handled like a bad reply and shows the no-data
     * state at once.
     */
    private void requestDetail() {
        if (!homeworkManager.fetchDoHomeworkDetail(homeworkManager.getDoHomework().doHomeworkID, new NetCallback() {
            @Override
            public void onComplete() {
                // onComplete is treated here as a network failure and shows the no-network state.
                emptyView.show(MSEmptyView.DisplayType.NoNetWork);
                // The header's send-status layout is hidden on each outcome: no network, reply, or
                // a request that did not start.
                headerView.sendStatusLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResult(Object result) {
                emptyView.hide();
                final DoHomeworkDetailRes response = (DoHomeworkDetailRes) result;
                // Only error code 0 is bound; a null reply or any other code shows the no-data
                // state.
                if (null != response && response.errorCode.code == 0) {
                    bindDetail(response);
                } else {
                    emptyView.show(MSEmptyView.DisplayType.NoData);
                }

                headerView.sendStatusLayout.setVisibility(View.GONE);
            }
        })) {
            emptyView.show(MSEmptyView.DisplayType.NoData);
            headerView.sendStatusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When kicked out, the recorder dialog is dismissed and, through the true argument, its file
     * is deleted.
     */
    @Override
    protected void onKickOut() {
        if (null != audioRecordDialog) {
            audioRecordDialog.dismissDeletingFile(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // checkIsKickOut runs on every resume and is inherited; it is the route by which onKickOut
        // can be reached.
        checkIsKickOut();
    }

    /**
     * Hides the keyboard and stops playback before homeworkManager.resetLoading is given the
     * forwardToList flag.
     */
    private void leaveScreen(boolean forwardToList) {
        AppUtils2.hideKeyboard();
        AudioPlayer.getInstance().stop();
        homeworkManager.resetLoading(forwardToList);
    }

    /**
     * Confirming starts the system request; its answer comes back to onPermissionsResult under the
     * camera request code.
     */
    private void showCameraRationale() {
        new android.app.AlertDialog.Builder(engine.getActivity())
                .setTitle(StringRes2.tip)
                .setMessage(StringRes2.camera_permission_request_tip)
                .setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(engine.getActivity(), PermissionRequest.CAMERA.getPermissions(), PermissionRequest.CAMERA.getRequestCode());
                    }
                })
                .setNegativeButton(StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Shown within 48 hours of a denial. Instead of asking again, it offers the app settings page.
     */
    private void showCameraLaterTip() {
        new android.app.AlertDialog.Builder(engine.getActivity())
                .setTitle(StringRes2.tip)
                .setMessage(StringRes2.camera_permission_request_later_tip)
                .setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openSettings(engine.getActivity());
                    }
                })
                .setNegativeButton(StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Shown when the stored value ends in "#"; the settings page is the only way offered.
     */
    private void showCameraDeniedTip() {
        new android.app.AlertDialog.Builder(engine.getActivity())
                .setTitle(StringRes2.tip)
                .setMessage(StringRes2.camera_permission_request_permanent_denied_tip)
                .setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openSettings(engine.getActivity());
                    }
                })
                .setNegativeButton(StringRes2.cancel, null)
                .create()
                .show();
    }


    /**
     * Handles the camera, audio and storage request codes. Each branch counts granted entries, and
     * denied entries for which no rationale should be shown, to decide between resuming the action
     * and recording the denial.
     */
    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // With no permissions reported there is nothing to count, so the result is ignored.
        if (permissions.length == 0) {
            return;
        }

        if (requestCode == PermissionRequest.CAMERA.getRequestCode()) {

            int grant = 0;
            int deny = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grant++;
                } else {
                    // A denial for which shouldShowRequestPermissionRationale returns false is one
                    // the system will not ask about again, so it counts as permanent.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                        deny++;
                    }
                }
            }

            // Only a grant of every requested permission clears the record and resumes the camera.
            if (grant == permissions.length) {
                PreferenceUtil.getInstance().removeKeyValue("homework_feedback_camera_permission");

                PhotoPicker.newCameraBuilder(engine.getActivity(), getOutputMediaFileUri(), photoPath).start();
            } else {
                // Stores the denial time, then overwrites it with a "#" suffix if any entry was
                // refused permanently. Example: two permissions with one granted and one denied
                // while a rationale is still allowed gives grant 1 and deny 0, so a plain
                // timestamp is stored and a tap within 48 hours shows the later tip.
                PreferenceUtil.getInstance().putKeyValue("homework_feedback_camera_permission", "" + System.currentTimeMillis());
                if (deny > 0) {
                    PreferenceUtil.getInstance().putKeyValue("homework_feedback_camera_permission", System.currentTimeMillis() + "#");
                    showCameraDeniedTip();
                }
            }
        } else if (requestCode == PermissionRequest.AUDIO_RECORD.getRequestCode()) {

            int grant = 0;
            int deny = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grant++;
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                        deny++;
                    }
                }
            }

            if (grant == permissions.length) {
                PreferenceUtil.getInstance().removeKeyValue("homework_feedback_audio_permission");

                // With recording allowed, the recorder the user asked for opens straight away.
                showRecordDialog();
            } else {
                // Same bookkeeping as the camera branch, under the audio key.
                PreferenceUtil.getInstance().putKeyValue("homework_feedback_audio_permission", "" + System.currentTimeMillis());
                if (deny > 0) {
                    PreferenceUtil.getInstance().putKeyValue("homework_feedback_audio_permission", System.currentTimeMillis() + "#");
                    showAudioDeniedTip();
                }
            }
        } else if (requestCode == PermissionRequest.READ_WRITE_STORAGE.getRequestCode()) {

            int grant = 0;
            int deny = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grant++;
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                        deny++;
                    }
                }
            }

            if (grant == permissions.length) {
                PreferenceUtil.getInstance().removeKeyValue("homework_feedback_detail_gallery_permission");

                // pickingFromGallery says whether the storage request came from the album choice
                // or from tapping an existing photo, so the matching screen opens.
                if (pickingFromGallery) {
                    PhotoPicker.newPickerBuilder(engine.getActivity()).setMaxCount(1).setSelectedCount(0).start();
                } else {
                    PhotoPicker.newPreviewBuilder(engine.getActivity())
                            .setImageList(imageAdapter.getPhotos())
                            .setEditable(engine.isTeacher())
                            .setCurrentPosition(selectedImageIndex)
                            .start();
                }
            } else {
                // Same bookkeeping as the camera branch, under the gallery key that both storage
                // paths share.
                PreferenceUtil.getInstance().putKeyValue("homework_feedback_detail_gallery_permission", "" + System.currentTimeMillis());
                if (deny > 0) {
                    PreferenceUtil.getInstance().putKeyValue("homework_feedback_detail_gallery_permission", System.currentTimeMillis() + "#");
                    showGalleryDeniedTip();
                }
            }
        }
    }

    /**
     * Confirming starts the system request for recording; the answer comes back under the audio
     * request code.
     */
    private void showAudioRationale() {
        new android.app.AlertDialog.Builder(engine.getActivity())
                .setTitle(StringRes2.tip)
                .setMessage(StringRes2.audio_permission_request_tip)
                .setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(engine.getActivity(), PermissionRequest.AUDIO_RECORD.getPermissions(), PermissionRequest.AUDIO_RECORD.getRequestCode());
                    }
                })
                .setNegativeButton(StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Shown within 48 hours of an audio denial; it offers the settings page instead of asking
     * again.
     */
    private void showAudioLaterTip() {
        new android.app.AlertDialog.Builder(engine.getActivity())
                .setTitle(StringRes2.tip)
                .setMessage(StringRes2.audio_permission_request_later_tip)
                .setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openSettings(engine.getActivity());
                    }
                })
                .setNegativeButton(StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Shown when the audio record ends in "#"; the settings page is the only way offered.
     */
    private void showAudioDeniedTip() {
        new android.app.AlertDialog.Builder(engine.getActivity())
                .setTitle(StringRes2.tip)
                .setMessage(StringRes2.audio_permission_request_permanent_denied_tip)
                .setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openSettings(engine.getActivity());
                    }
                })
                .setNegativeButton(StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Confirming starts the system request for storage; the answer comes back under the storage
     * request code, where pickingFromGallery picks the screen to open.
     */
    private void showGalleryRationale() {
        new android.app.AlertDialog.Builder(engine.getActivity())
                .setTitle(StringRes2.tip)
                .setMessage(StringRes2.gallery_permission_request_tip)
                .setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(engine.getActivity(), PermissionRequest.READ_WRITE_STORAGE.getPermissions(), PermissionRequest.READ_WRITE_STORAGE.getRequestCode());
                    }
                })
                .setNegativeButton(StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Shown within 48 hours of a storage denial; it offers the settings page instead of asking
     * again.
     */
    private void showGalleryLaterTip() {
        new android.app.AlertDialog.Builder(engine.getActivity())
                .setTitle(StringRes2.tip)
                .setMessage(StringRes2.gallery_permission_request_later_tip)
                .setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openSettings(engine.getActivity());
                    }
                })
                .setNegativeButton(StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Shown when the gallery record ends in "#"; the settings page is the only way offered.
     */
    private void showGalleryDeniedTip() {
        new android.app.AlertDialog.Builder(engine.getActivity())
                .setTitle(StringRes2.tip)
                .setMessage(StringRes2.gallery_permission_request_permanent_denied_tip)
                .setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openSettings(engine.getActivity());
                    }
                })
                .setNegativeButton(StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Reached from the save popup opened by a long press; it passes the last previewed path and
     * the preview view to the inherited saveImage.
     */
    @Override
    protected void saveImage() {
        saveImage(imageUrl, photoPreview);
    }
}
