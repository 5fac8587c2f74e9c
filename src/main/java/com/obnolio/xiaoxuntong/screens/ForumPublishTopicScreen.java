/*
 * A fragment screen for writing a forum topic made of text plus either picked images or one
 * recorded video, which it sends as a ForumPublishTopicProtocol request. Draft state lives in
 * shared singletons: PhotoUploadManager (topicDraft) holds the text, the image list and the
 * sync-to-school flag, and VideoDraftManager holds the video. onCreateView picks image or video
 * mode by whether VideoDraftManager has a video path, onResume reloads text and checkbox from
 * topicDraft, and onPause writes the text back. A Publish tap goes through publish() for the
 * network check and progress dialog, then publishTopic() to pack and send, and the server's answer
 * arrives in handleMessage, which clears the draft and navigates away on success. Cancel and back
 * either discard the draft at once or ask first when there is something to lose.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.ForumPublishTopicProtocol;
import com.obnolio.xiaoxuntong.AppResources.ColorRes2;
import com.obnolio.xiaoxuntong.AppResources.DimenRes;
import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.config.GlobalSettings;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.ForumDao;
import com.obnolio.xiaoxuntong.forum.ForumDbManager;
import com.obnolio.xiaoxuntong.forum.PhotoUploadManager;
import com.obnolio.xiaoxuntong.forum.VideoDraftManager;
import com.obnolio.xiaoxuntong.forum.adapter.UploadImageAdapter;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoBucketState;
import com.obnolio.xiaoxuntong.screens.base.MediaPickerFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.StringUtils;
import com.obnolio.xiaoxuntong.widget.MSEditText;
import com.obnolio.xiaoxuntong.widget.RoundCornerImageView;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.io.File;
import java.util.HashMap;

public class ForumPublishTopicScreen extends MediaPickerFragment {
    public static final String TAG = "ForumPublishTopicScreen";
    private PopupWindow popupWindow2 = null;
    private View popupView2 = null;
    /**
     * Shared draft object obtained in onCreateView; it outlives this fragment, so its text, images
     * and changed flag carry over when the screen is reopened.
     */
    private PhotoUploadManager topicDraft = null;
    private GridView imageGrid = null;
    private UploadImageAdapter imageAdapter = null;
    private MSEditText contentEdit = null;
    private int selectedIndex = -1;
    /**
     * Assigned only in the image-mode branch of onCreateView.
     */
    private SharedPreferences draftPrefs;
    private RelativeLayout syncToSchoolLayout;
    private CheckBox syncToSchoolCheck;

    private RelativeLayout videoLayout;
    private LinearLayout imagesLayout;
    /**
     * Video fields are copied from VideoDraftManager in onCreateView when a video draft exists;
     * videoLength is sent as protocol.videoLength and shown through formatDuration.
     */
    private String videoPath;
    private String videoThumbPath;
    private int videoLength;
    /**
     * Set only for a teacher opened with singlePage true; when non-null, finishing (publish or
     * discard) passes it to ClassForumFragment as arguments instead of calling setScreen(2).
     */
    private String targetPage;
    /**
     * Equal to GlobalSettings.mode in image mode; onCreateView switches it to
     * GlobalSettings.status when a video draft exists, and publishTopic branches on it.
     */
    private int mediaType = GlobalSettings.mode;
    private RoundCornerImageView videoPreview;

    /**
     * Default only; onCreateView replaces it with the pixel size of the video preview dimension
     * resource.
     */
    private int previewSize = 90;
    /**
     * With no network it shows a toast and returns without opening the progress dialog, so nothing
     * needs cancelling.
     */
    private void publish() {
        if (AppUtils.isNetworkAvailable(this.engine.getContext())) {
            this.showInProgress(StringRes2.data_publishing, true, true);
            publishTopic();
        } else {
            Toast.makeText(this.engine.getContext(), this.getString(StringRes2.network_disable), Toast.LENGTH_SHORT).show();
        }
    }

    private void publishTopic() {
        AppLog.info("dcc", "pubishTopic()");
        ForumPublishTopicProtocol protocol = new ForumPublishTopicProtocol();
        protocol.command = 16645;
        protocol.text = this.contentEdit.getText().toString();
        protocol.forumId = ForumDao.getInstance().getForumId();
        protocol.sendType = ForumDao.getInstance().getSortType();
        protocol.schoolId = ForumDao.getInstance().getSchoolId();// 上传到学校id

        // The checkbox maps to the wire flag: checked sends 1, unchecked sends 0.
        if (this.syncToSchoolCheck.isChecked()) {
            protocol.syncSchoolForum = 1;// 1表示同时上传到学校
        } else {
            protocol.syncSchoolForum = 0;
        }
        AppLog.info("itper", "protocol.syncShoolForum = " + protocol.syncSchoolForum);
        // Image mode sends the draft's image bytes with their type suffixes as type 1; the other
        // branch sends a video with its thumbnail as type 3.
        if (mediaType == GlobalSettings.mode) {
            protocol.image = this.topicDraft.getImageBytes();
            protocol.imageSuffixs = this.topicDraft.getImageTypes();
            protocol.type = 1;
        } else {
            String info = "上传视频异常。。。。";
            File video = new File(videoPath);
            File thumb = new File(videoThumbPath);
            // Both files must still exist; otherwise the progress dialog opened by publish() is
            // cancelled, a toast explains, and nothing is sent.
            if (!video.exists() || !thumb.exists()) {
                info = "视频不存在";
                AppLog.info("itper", info);
                this.cancelInProgress();
                Toast.makeText(this.engine.getContext(), info, Toast.LENGTH_SHORT).show();
                return;
            } else {
                try {
                    // The whole video file is read into memory and carried in the request.
                    protocol.video = AppUtils.readFileBytes(video);
                    AppLog.info("itper", "protocol.video=" + protocol.video.length);
                    protocol.videoSuffixs = "MP4";
                    // The thumbnail goes out as a one-entry image array with a fixed JPG suffix,
                    // alongside the MP4 video.
                    protocol.image = new byte[][]{AppUtils.readFileBytes(thumb)};
                    protocol.imageSuffixs = new String[]{"JPG"};
                    AppLog.info("itper", "上传视频。。。。");
                    protocol.videoLength = this.videoLength;
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.info("itper", info);
                    this.cancelInProgress();
                    Toast.makeText(this.engine.getContext(), info, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            protocol.type = 3;
            // The video draft is cleared here, before the request is sent and before any response
            // arrives.
            VideoDraftManager.getInstance().clear();
        }

        // A null pack sends nothing.
        byte[] b = protocol.clientPack();
        if (b != null) {
            AppLog.info("dcc", "ForumPublishTopicScreen pubishTopic() protocol.forumId=" + protocol.forumId);
            this.engine.sendRequest(new ServiceRequest(1, 0L, b));
        }
    }

    /**
     * Resets every piece of draft state, then leaves the screen. setHasChanged(false) also resets
     * the sync flag that onResume copies back into the checkbox.
     */
    private void discardDraft() {
        this.clearMemoryCache();
        this.dismissPopup();
        this.topicDraft.setHasChanged(false);
        this.syncToSchoolCheck.setChecked(false);
        this.contentEdit.setText("");
        this.topicDraft.clearData();
        VideoDraftManager.getInstance().clear();
        // Order matters: the ClassForumFragment arguments must be stored before handleAction so
        // the forum screen can read singlePage and targetPage; setScreen(2) is used only when no
        // target page was given.
        if (targetPage != null) {
            Bundle data = new Bundle();
            data.putSerializable("singlePage", true);
            data.putSerializable("targetPage", targetPage);
            engine.putScreenArgs(data, ClassForumFragment.TAG);
        }
        this.engine.handleAction(159, false);
        if (targetPage == null) {
            this.engine.setScreen(2);
        }
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) engine.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    private void toggleKeyboard() {
        // toggleSoftInput flips the keyboard state, so it shows the keyboard when hidden; it is
        // called only when the editor gains focus.
        InputMethodManager imm = (InputMethodManager) this.engine.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //自定义的编辑框针对监听到粘贴功能
    public boolean hasClipboardText() {
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        return cmb.hasText();
    }

    /**
     * Call only after hasClipboardText() returns true; with no text on the clipboard getText can return
     * null and toString would throw.
     */
    public String getClipboardText() {
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        return cmb.getText().toString();
    }

    /**
     * Confirms before discarding a non-empty draft; only the positive button runs
     * discardDraft, cancel keeps the draft.
     */
    public void confirmDiscard() {
        new AlertDialog.Builder(this.getActivity()).setMessage(this.getString(StringRes2.tip_dialog_confirm_back)).setPositiveButton(StringRes2.tip_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                discardDraft();
            }
        }).setNegativeButton(StringRes2.tip_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    protected void callRecordVideo() {
        // Records 68 as the screen to return to before opening the recorder screen.
        VideoDraftManager.getInstance().setLastScreen(68);
        this.engine.openScreen(154);
    }


    @Override
    protected void onPickerClosed() {
        // Resets the photo picker's from-state to -1 once the picker closes.
        PhotoBucketState.getInstance().setFromState(-1);
    }

    @Override
    public void handleMessage(Bundle data) {
        // Any protocol may arrive under "pack"; only ForumPublishTopicProtocol responses are
        // handled, and others are ignored.
        AbstractProtocol response = (AbstractProtocol) data.get("pack");
        if (response instanceof ForumPublishTopicProtocol) {
            ForumPublishTopicProtocol protocol = (ForumPublishTopicProtocol) response;
            AppLog.info("dcc", "ForumPublishTopicScreen handleMessage protocol.error_code=" + (int) protocol.errorCode + ", protocol.errorInfo=" + protocol.errorInfo);
            // The progress dialog is closed for every publish response, success or error, before
            // the error code is checked.
            this.cancelInProgress();

            // Success repeats discardDraft's resets and navigation, but without clearMemoryCache,
            // dismissPopup or clearing VideoDraftManager, which publishTopic already cleared in
            // video mode.
            if (protocol.errorCode == 0) {
                Toast.makeText(this.engine.getContext(), "发布成功", Toast.LENGTH_SHORT).show();
                this.syncToSchoolCheck.setChecked(false);
                this.topicDraft.setHasChanged(false);
                this.contentEdit.setText("");
                this.topicDraft.clearData();
                if (targetPage != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("singlePage", true);
                    bundle.putSerializable("targetPage", targetPage);
                    engine.putScreenArgs(bundle, ClassForumFragment.TAG);
                }
                this.engine.handleAction(159, false);
                if (targetPage == null) {
                    this.engine.setScreen(2);
                }
            } else {
                // nullToEmpty keeps a missing server message from reaching the toast as null.
                Toast.makeText(this.engine.getContext(), AppUtils.nullToEmpty(protocol.errorInfo), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBack() {
        // The draft counts as empty when the text is only whitespace and the image list has at
        // most one entry, the placeholder onResume adds. Example: text "  \n" with images
        // [placeholder] discards with no dialog; text "a" opens the confirmation.
        if (StringUtils.removeWhitespace(this.contentEdit.getText().toString()).equals("") && this.topicDraft.getImages().size() <= 1) {
            this.discardDraft();
        } else {
            this.confirmDiscard();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info("dcc", "onCreate");
        if (savedInstanceState != null) {
            // Restores the picker from-state written under "from_state" in onSaveInstanceState.
            int fromState = savedInstanceState.getInt("from_state");
            AppLog.warn("dcc", "onCreate fromState=" + fromState);
            PhotoBucketState.getInstance().setFromState(fromState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean isTeacher = (UserInfoManager.getInstance().getUserInfo().userType == 1);

        // Arguments, not saved state, are read here. singlePage and targetPage are removed after
        // use so a recreated view does not read them again; only a teacher (userType 1) with
        // singlePage true gets a targetPage.
        savedInstanceState = getArguments();
        if (isTeacher) {
            if (savedInstanceState != null && savedInstanceState.containsKey("singlePage")) {
                boolean autoSinglePage = savedInstanceState.getBoolean("singlePage");
                if (autoSinglePage) {
                    savedInstanceState.remove("singlePage");
                    targetPage = savedInstanceState.getString("targetPage");
                    savedInstanceState.remove("targetPage");
                }
            }
        }
        AppLog.info(" onCreateView");
        View view = inflater.inflate(LayoutRes.screen_forum_publish_topic, container, false);
        this.topicDraft = PhotoUploadManager.getInstance();
        // Converts the dimension resource to pixels for the current display.
        previewSize = view.getContext().getResources().getDimensionPixelSize(DimenRes.video_preview_forum_medium_dimen);

        TopBar topBar = (TopBar) view.findViewById(IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getHomeLayout().setBackgroundColor(Color.WHITE);
        topBar.getTitle().setText(StringRes2.write_topic);
        topBar.getTitle().setTextColor(Color.BLACK);
        topBar.getRightBtn().setVisibility(View.GONE);
        topBar.getLeftBtn().setVisibility(View.GONE);

        topBar.getLeftTextView().setText(StringRes2.cancel);
        topBar.getLeftTextView().setVisibility(View.VISIBLE);
        topBar.getLeftTextView().setTextColor(getResources().getColor(ColorRes2.gray));

        topBar.getRighTextView().setText(StringRes2.text_forum_topic_deliver);
        topBar.getRighTextView().setVisibility(View.VISIBLE);
        topBar.getRighTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        // The Publish label's color depends on whether the user is a teacher.
        topBar.getRighTextView().setTextColor(getResources().getColor(isTeacher ? ColorRes2.tabbar_selected_text_color : ColorRes2.activities_title_color));

        topBar.getLeftTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same emptiness test as onBack. clearMemoryCache then runs after either branch,
                // including when only the dialog is shown.
                if (StringUtils.removeWhitespace(contentEdit.getText().toString()).equals("") && topicDraft.getImages().size() <= 1) {
                    discardDraft();
                } else {
                    confirmDiscard();
                }
                clearMemoryCache();
            }
        });

        topBar.getRighTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing needs non-blank text, more than the single placeholder image, or a
                // video path; otherwise only a hint toast is shown.
                boolean hasImageText = !StringUtils.removeWhitespace(contentEdit.getText().toString()).equals("")
                        || topicDraft.getImages().size() > 1;
                if (hasImageText || !TextUtils.isEmpty(videoPath)) {
                    publish();
                } else {
                    Toast.makeText(engine.getContext(), getString(StringRes2.input_text_or_image_tip),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        this.syncToSchoolLayout = (RelativeLayout) view.findViewById(IdRes2.ryt_sync_to_school);
        this.syncToSchoolCheck = (CheckBox) view.findViewById(IdRes2.sync_to_school_icon);
        // Sort type 2 gets the school title with the sync row hidden; any other sort type gets the
        // forum title with the sync row shown and clickable.
        if (ForumDao.getInstance().getSortType() == 2) {
            topBar.getTitle().setText(StringRes2.text_school);
            this.syncToSchoolLayout.setVisibility(View.GONE);
        } else {
            topBar.getTitle().setText(StringRes2.text_forum);
            this.syncToSchoolLayout.setVisibility(View.VISIBLE);
            this.syncToSchoolLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    syncToSchoolCheck.setChecked(!syncToSchoolCheck.isChecked());
                    // The checkbox state is kept as topicDraft's changed flag, which onResume
                    // reads back to restore the checkbox.
                    topicDraft.setHasChanged(syncToSchoolCheck.isChecked());
                }
            });
        }
        contentEdit = (MSEditText) view.findViewById(IdRes2.content_ed);
        MSEditText.PasteListener listener;
        AppLog.info("dcc", "content_ed.getText()=" + contentEdit.getText());
        // Cleared here; onResume refills it from topicDraft's saved content.
        contentEdit.setText("");
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    toggleKeyboard();
            }
        });

        listener = new MSEditText.PasteListener() {
            @Override
            public void onPaste() {
                if (ForumPublishTopicScreen.this.hasClipboardText()) {
                    String clipText = getClipboardText();
                    // Pasted text is always appended to the end, not inserted at the cursor: "ab"
                    // plus clipboard "cd" gives "abcd".
                    contentEdit.setText(contentEdit.getText().append(clipText));
                }
            }

        };
        contentEdit.setListener(listener);

        imageGrid = (GridView) view.findViewById(IdRes2.uploadImagesGv);
        imagesLayout = (LinearLayout) view.findViewById(IdRes2.imgs_layout);
        videoLayout = (RelativeLayout) view.findViewById(IdRes2.video_rellay);
        // A non-empty video path from VideoDraftManager puts the screen in video mode; image mode
        // is chosen otherwise.
        videoPath = VideoDraftManager.getInstance().getVideoPath();
        if (!TextUtils.isEmpty(videoPath)) {
            mediaType = GlobalSettings.status;
            videoLayout.setVisibility(View.VISIBLE);
            imageGrid.setVisibility(View.GONE);
            videoPreview = (RoundCornerImageView) view.findViewById(IdRes2.video_preview_iv);
            videoThumbPath = VideoDraftManager.getInstance().getPreviewImagePath();
            videoLength = VideoDraftManager.getInstance().getCurrentPosition();
            int width = AppUtils.getScreenWidth(getActivity());
            int p = AppUtils.dipToPx(getActivity(), 40.0F);
            int horizontal = AppUtils.dipToPx(getActivity(), 9.0F);
            // The preview is a square a third of the screen width less 40dp and two 9dp gaps. If
            // 40dp is 120px and 9dp is 27px on a 1080px-wide screen, side = (1080 - 120 - 54) / 3
            // = 302.
            final int height = (width - p - horizontal * 2) / 3;
            ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
            // New LinearLayout params are created only when the view has none; otherwise the
            // existing params are resized in place.
            if (params == null) {
                params = new LinearLayout.LayoutParams(height, height);
                videoLayout.setLayoutParams(params);
            } else {
                params.width = height;
                params.height = height;
            }
            // Glide decodes the thumbnail file to a bitmap of at most height by height pixels
            // before it reaches the target.
            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
            requestOptions.override(height, height);
            com.bumptech.glide.Glide.with(MSApplication.getInstance())
                    .asBitmap()
                    .load(videoThumbPath)
                    .apply(requestOptions)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        public void setPreview(@NonNull Bitmap bitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            // Guards against a null view or bitmap before the bitmap is applied
                            // and the image view is fitted to the square side.
                            if (videoPreview != null && bitmap != null) {
                                videoPreview.setImageBitmap(bitmap);
                                AppUtils.fitImageViewSquare(videoPreview, bitmap, height);
                            }
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            setPreview(resource, transition);
                        }
                    });
            TextView timeTv = (TextView) view.findViewById(IdRes2.video_time);
            timeTv.setText(AppUtils.formatDuration(videoLength));
            videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the recorded return screen to -1 before opening screen 153 from the
                    // video preview.
                    VideoDraftManager.getInstance().setLastScreen(-1);
                    engine.openScreen(153);
                }
            });
        } else {
            mediaType = GlobalSettings.mode;
            videoLayout.setVisibility(View.GONE);
            imageGrid.setVisibility(View.VISIBLE);
            this.imageAdapter = new UploadImageAdapter(this.engine.getContext(), this.topicDraft.getImages());
            this.imageGrid.setAdapter(imageAdapter);
            this.imageAdapter.setImageClickListener(new UploadImageAdapter.ImageClickListener() {
                @Override
                public void onImageClick(final int position, ImageView iv) {
                    hideKeyboard();
                    // Positions 0 to 8 are accepted; any higher index shows the too-many-images
                    // toast. An entry whose isSelected is true opens screen 88 with the from-state
                    // reset, while any other entry opens the picking popup.
                    if (position < 9) {
                        topicDraft.setIndex(position);
                        if (topicDraft.getImages().get(position).isSelected()) {
                            PhotoBucketState.getInstance().setFromState(-1);
                            engine.openScreen(88);
                        } else {
                            showPopup(false);
                        }
                    } else {
                        Toast.makeText(engine.getContext(), getString(StringRes2.tip_can_not_publish_image_more), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Mode 0 is Context.MODE_PRIVATE; the "data" file holds the pending photo path saved
            // in onPause.
            draftPrefs = view.getContext().getSharedPreferences("data", 0);
            // When the engine has images disabled, the whole image area is hidden even in image
            // mode.
            if (!engine.imagesEnabled) {
                imagesLayout.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void onPause() {
        // A pending photo path is saved under "path" with commit, which writes synchronously
        // before the fragment pauses.
        if (photoPath != null) {
            SharedPreferences.Editor editor = this.draftPrefs.edit();
            AppLog.info("dcc", "onPause: photoPath 2" + photoPath);
            editor.putString("path", photoPath);
            editor.commit();
        }

        // The text is saved into the shared draft so onResume, or a later instance of this screen,
        // can restore it.
        topicDraft.setContent(contentEdit.getText().toString());
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceMap(HashMap<String, Object> maps) {
        // Rebuilds the forum cache and the ForumDao fields from the map written by
        // onSaveInstanceMap, so forumId, sortType and schoolId are available after recreation.
        ForumDbManager.getInstance().restoreForums(maps);
        ForumDao.getInstance().fromParams(maps);
    }


    @Override
    public void onResume() {
        super.onResume();
        AppLog.info("dcc", "onResume()");
        this.contentEdit.setText(this.topicDraft.getContent());
        this.syncToSchoolCheck.setChecked(this.topicDraft.isChanged());
        // A placeholder entry is appended when hasPickedImage is false and fewer than 9 images
        // exist; this is the single entry the emptiness checks tolerate.
        if (!this.topicDraft.hasPickedImage() && topicDraft.getImages().size() < 9) {
            topicDraft.addPlaceholder();
        }
        if (this.imageAdapter != null) {
            // The adapter exists only in image mode, so a video draft skips the rebind.
            this.imageAdapter.setImages(this.topicDraft.getImages());
        }
    }

    @Override
    protected void onSaveInstanceMap(HashMap<String, Object> maps) {
        // Writes the forum cache and ForumDao state into the map that onRestoreInstanceMap reads
        // back.
        ForumDbManager.getInstance().exportForums(maps);
        ForumDao.getInstance().toParams(maps);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppLog.warn("YN", "PhotoBrowserManager.getInstance().getFromState() = "
                + PhotoBucketState.getInstance().getFromState());
        // Written as "from_state" and read back in onCreate when the fragment is recreated.
        outState.putInt("from_state", PhotoBucketState.getInstance().getFromState());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void refresh(boolean isDirty) {
        if (this.imageAdapter != null) { // a video draft has no image grid
            this.imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void screenTrack() {
        super.screenTrack();
        engine.trackPage("/life/circle/posttopic", "圈子发布");
    }

    @Override
    public void showInProgress(int resourceId, boolean cancelable, boolean cancelAll) {
        // Resolves the string resource and passes it to the text overload with the same flags.
        showInProgress(getString(resourceId), cancelable, cancelAll);
    }


}
