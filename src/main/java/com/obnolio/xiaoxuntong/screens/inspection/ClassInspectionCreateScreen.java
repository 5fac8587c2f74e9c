/*
 * Builds and submits a new inspection record from a server-supplied template: a class inspection,
 * a school inspection or an exception report. onCreateView runs initViews, loadTemplates and
 * bindListeners in that order. initViews wires the adapters and reads the mode, ids and type from
 * the arguments. loadTemplates fetches the templates and keeps those with inspectPerson set.
 * bindListeners attaches the send flow. The template at the header adapter's selected index is
 * shared state: text watchers, checkbox handlers and the photo, voice and video adapters each
 * write into its widget item of matching itemType (1 title, 2 description, 3 photos, 4 voice, 5
 * video), and sending copies the JSON results from InspectionManager into that same template
 * before posting it.
 */
package com.obnolio.xiaoxuntong.screens.inspection;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.inspection.AckTemplateItem;
import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners;
import com.obnolio.xiaoxuntong.inspection.adapter.MediaGridAdapter;
import com.obnolio.xiaoxuntong.inspection.adapter.ScoreAdapter;
import com.obnolio.xiaoxuntong.inspection.adapter.TemplateHeaderAdapter;
import com.obnolio.xiaoxuntong.inspection.adapter.VoiceAttachmentAdapter;
import com.obnolio.xiaoxuntong.homework.adapter.PhotoGridAdapter;
import com.obnolio.xiaoxuntong.audio.RecordTouchListener;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.databinding.InspectionNewInstanceBinding;
import com.obnolio.xiaoxuntong.forum.VideoDraftManager;
import com.obnolio.xiaoxuntong.manager.InspectionManager.InspectionManager;
import com.obnolio.xiaoxuntong.manager.InspectionManager.TemplateManager;
import com.obnolio.xiaoxuntong.model.tags.LabelCount;
import com.obnolio.xiaoxuntong.model.tags.LabelInfo;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.ActionSheetFragment;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;
import com.obnolio.xiaoxuntong.widget.photopicker.PhotoPicker;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own checkbox listener and recording callback, so the three option checkboxes
 * and RecordTouchListener all report back to methods of this class; the ClickHandler onClick is
 * left empty.
 */
public class ClassInspectionCreateScreen extends BaseScreenFragment implements CompoundButton.OnCheckedChangeListener,
        RecordTouchListener.RecordCallback, ClickHandler {

    /**
     * Templates the form edits and submits; every handler reads the entry at templateAdapter's
     * selected index. After a successful load this becomes the filtered list, so it only holds
     * templates whose inspectPerson flag is true.
     */
    private List<AckTemplateItem> templateItems;
    /**
     * Filtered templates built by loadTemplates; once a load succeeds templateItems points at this
     * same list object, so admin and non-admin header taps show identical data.
     */
    private List<AckTemplateItem> inspectTemplateItems;
    /**
     * Screen mode from the arguments: create_exception_report, create_school_inspection, or any
     * other value for a class inspection. It stays null when no action is passed, and then
     * submitInspection leaves the template status as it came.
     */
    private String action;

    /**
     * Both ids default to -1 when missing from the arguments; submitInspection copies them to the
     * template only when they differ from -1.
     */
    private long schoolId;
    private long classId;
    /**
     * Inspection being handled, read from the arguments only in exception-report mode.
     */
    private long inspectId;
    private InspectionNewInstanceBinding binding;
    private TemplateHeaderAdapter templateAdapter;
    private PhotoGridAdapter photoAdapter;
    private VoiceAttachmentAdapter audioAdapter;
    private MediaGridAdapter videoAdapter;
    private ScoreAdapter scoreAdapter;
    private RecordTouchListener audioRecorder;
    private TextView audioTimeView;
    private TextView audioConfirmView;

    /**
     * Template kind sent to the server and used to pick optional sections: 1 for school
     * inspections, which shows the exception checkbox, and 2 for class inspections, which shows
     * scores and the parent and school sharing checkboxes. It keeps 1 when no action argument is
     * given.
     */
    private int templateType = 1;

    /**
     * One decimal place with at least one integer digit, so the recording timer shows 0.5 rather
     * than .5, and 3.14 as 3.1.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#0.0");

    // 语音
    private float audioSeconds = 0;
    /**
     * audioSeconds follows onElapsedTime and is the value checked against the one-second minimum;
     * audioDuration is the length passed to onRecordFinished and is what gets stored on the saved
     * clip. audioPath names the current recording file and is cleared by discardAudioRecord.
     */
    private float audioDuration = 0;
    private String audioPath = "";

    /**
     * Built lazily on the first record request and reused afterwards; resetAudioView restores its
     * idle state on each reuse.
     */
    private PopupWindow audioPopup = null;

    /**
     * photoIndex and fromGallery remember which photo action was waiting for storage permission so
     * onPermissionsResult can resume it: true reopens the picker, false reopens the preview at
     * photoIndex.
     */
    private int photoIndex = 0;
    private boolean fromGallery = false;

    /**
     * Receives camera, picker and editor results forwarded from onActivityResult. Each callback
     * first updates photoAdapter and then replaces the itemType 3 content list of the selected
     * template with the adapter's content, so the template mirrors the grid.
     */
    private PhotoPicker.ResultCallback photoPickerCallback = new PhotoPicker.ResultCallback() {
        @Override
        public void onImageCaptured(ImageItem imageItem) {
            // A single capture is appended to the end of the grid.
            photoAdapter.addPhoto(imageItem);

            AckTemplateItem template = templateItems.get(templateAdapter.getSelectedIndex());
            if (template == null) {
                return;
            }

            if (template.itemList == null || template.itemList.size() <= 0) {
                return;
            }
            for (AckTemplateItem.WidgetItem item : template.itemList) {
                if (item.itemType == 3) {
                    // Only the first itemType 3 widget is updated; the break stops at the first
                    // match.
                    item.itemContentList = (ArrayList<AckTemplateItem.WidgetItem.ItemContentList>) photoAdapter.getContentList();
                    break;
                }
            }
        }

        @Override
        public void onImagesSelected(List<ImageItem> itemList) {
            // Picked images are appended; the picker was opened with the count already chosen and
            // a maximum of nine.
            photoAdapter.addPhotos(itemList);

            AckTemplateItem template = templateItems.get(templateAdapter.getSelectedIndex());
            if (template == null) {
                return;
            }

            if (template.itemList == null || template.itemList.size() <= 0) {
                return;
            }
            for (AckTemplateItem.WidgetItem item : template.itemList) {
                if (item.itemType == 3) {
                    item.itemContentList = (ArrayList<AckTemplateItem.WidgetItem.ItemContentList>) photoAdapter.getContentList();
                    break;
                }
            }
        }

        @Override
        public void onImagesEdited(List<ImageItem> itemList) {
            // After editing in the preview the whole list replaces the grid, so photos removed in
            // the editor also drop out of the template.
            photoAdapter.setPhotos(itemList);

            AckTemplateItem template = templateItems.get(templateAdapter.getSelectedIndex());
            if (template == null) {
                return;
            }

            if (template.itemList == null || template.itemList.size() <= 0) {
                return;
            }
            for (AckTemplateItem.WidgetItem item : template.itemList) {
                if (item.itemType == 3) {
                    item.itemContentList = (ArrayList<AckTemplateItem.WidgetItem.ItemContentList>) photoAdapter.getContentList();
                    break;
                }
            }
        }
    };

    /**
     * Handles the voice attachment row: adding opens the recording popup once disk space and
     * microphone permission allow it, and deleting removes both the clip and its file.
     */
    private VoiceAttachmentAdapter.OnVoiceActionListener audioItemListener = new VoiceAttachmentAdapter.OnVoiceActionListener() {
        @Override
        public void onAddVoiceClick(int index, View view) {
            // checkDiskEnough comes from the base class; when it fails the user is asked to free
            // storage and no permission check happens.
            if (!checkDiskEnough()) {
                Toast.makeText(engine.getCurrentActivity(), getString(R.string.tip_clear_sdcard), Toast.LENGTH_SHORT).show();
                return;
            }
            boolean hasRecordPermission = MPermissionUtil.hasPermissions(getContext(), MPermissionUtil.PermissionRequest.AUDIO_RECORD.getPermissions());
            if (hasRecordPermission) {
                showAudioRecordPopup();
                return;
            }
            // 记录上次拒绝的时间，末尾带#表示已选择不再询问；两天内拒绝过则提示去设置中开启
            PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
            // Checks run in this order: a # suffix goes straight to the settings dialog; a plain
            // timestamp at most 172,800,000 ms old (2 * 86400 * 1000, small enough for int
            // arithmetic) shows the settings hint; an older value, or none, shows the rationale
            // that requests the permission again. Camera, gallery and video repeat this with their
            // own keys.
            String audioDeniedTime = preferenceUtil.getKeyValue("cinis_audio_permission");
            if (!TextUtils.isEmpty(audioDeniedTime)) {
                if (audioDeniedTime.endsWith("#")) {
                    showAudioDenied();
                    return;
                }
                // Long.parseLong needs the stored value to be digits only; the # form is handled
                // above, before parsing.
                long timeValue = Long.parseLong(audioDeniedTime);
                if (System.currentTimeMillis() - timeValue <= 2 * 86400 * 1000) {
                    showAudioSettingsHint();
                    return;
                }
            }
            showAudioRationale();
        }

        @Override
        public void onDeleteVoiceClick(int index, View view) {
            LabelCount item = audioAdapter.getItems().get(index);
            if (item == null) {
                return;
            }
            // audioPath is pointed at the clip being removed so that discardAudioRecord deletes
            // that file and resets the recording fields.
            audioPath = item.label;
            discardAudioRecord();
            audioAdapter.getItems().remove(index);
            audioAdapter.notifyDataSetChanged();

            AckTemplateItem template = templateItems.get(templateAdapter.getSelectedIndex());
            if (template == null) {
                return;
            }
            if (template.itemList == null || template.itemList.size() <= 0) {
                return;
            }
            for (AckTemplateItem.WidgetItem child : template.itemList) {
                if (child.itemType == 4) {
                    // Rebuilds the template's itemType 4 content from the adapter after removal,
                    // in the same way saveAudioRecord does after adding.
                    child.itemContentList = (ArrayList<AckTemplateItem.WidgetItem.ItemContentList>) audioAdapter.getItemContents();
                    break;
                }
            }
        }
    };

    /**
     * Confirm button handler while a recording of at least one second is pending: stores the clip,
     * then closes the popup.
     */
    private View.OnClickListener finishRecordClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveAudioRecord();
            audioPopup.dismiss();
        }
    };

    /**
     * Confirm button handler when there is nothing usable to store: closes the popup without
     * adding a clip.
     */
    private View.OnClickListener cancelRecordClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            audioPopup.dismiss();
        }
    };

    /**
     * Result of the photo source sheet opened by onAddClick. Index 0 is the first extra button
     * (camera) and index 1 the second (gallery); a cancelled sheet does nothing.
     */
    private ActionSheetFragment.ActionSheetListener sourceSheetListener = new ActionSheetFragment.ActionSheetListener() {
        @Override
        public void onDismiss(ActionSheetFragment actionSheet, final Integer which, boolean cancelled) {
            if (cancelled) {
                return;
            }
            if (which == 0) {
                boolean hasCameraPermission = MPermissionUtil.hasPermissions(getActivity(), MPermissionUtil.PermissionRequest.CAMERA.getPermissions());
                if (hasCameraPermission) {
                    // photoPath and getOutputMediaFileUri come from the base class; the camera
                    // result returns through onActivityResult to photoPickerCallback.
                    PhotoPicker.newCameraBuilder(engine.getCurrentActivity(), getOutputMediaFileUri(), photoPath)
                            .setFileSuffix("jpg")
                            .start();
                    return;
                }
                PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
                String cameraDeniedTime = preferenceUtil.getKeyValue("cinis_camera_permission");
                if (!TextUtils.isEmpty(cameraDeniedTime)) {
                    if (cameraDeniedTime.endsWith("#")) {
                        showCameraDenied();
                        return;
                    }
                    long timeValue = Long.parseLong(cameraDeniedTime);
                    if (System.currentTimeMillis() - timeValue <= 2 * 86400 * 1000) {
                        showCameraSettingsHint();
                        return;
                    }
                }
                showCameraRationale();
            } else if (which == 1) {
                // Set before the permission check so that a storage grant in onPermissionsResult
                // opens the picker rather than the preview.
                fromGallery = true;
                boolean hasStoragePermission = MPermissionUtil.hasPermissions(getContext(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions());
                if (hasStoragePermission) {
                    // Opens the picker with the count of photos already chosen and a maximum of
                    // nine.
                    PhotoPicker.newPickerBuilder(engine.getCurrentActivity())
                            .setSelectedCount(photoAdapter.getPhotos().size())
                            .setMaxCount(9)
                            .start();
                    return;
                }
                PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
                String storageDeniedTime = preferenceUtil.getKeyValue("cinis_gallery_permission");
                if (!TextUtils.isEmpty(storageDeniedTime)) {
                    if (storageDeniedTime.endsWith("#")) {
                        showGalleryDenied();
                        return;
                    }
                    long timeValue = Long.parseLong(storageDeniedTime);
                    if (System.currentTimeMillis() - timeValue <= 2 * 86400 * 1000) {
                        showGallerySettingsHint();
                        return;
                    }
                }
                showGalleryRationale();
            }
        }

        @Override
        public void onWillDismiss(ActionSheetFragment actionSheet, Integer which, boolean cancelled) {

        }

        @Override
        public void onItemClick(ActionSheetFragment actionSheet, int position) {

        }
    };

    /**
     * Handles taps on the photo grid: preview, add and delete. Preview and gallery both need
     * storage permission and share the cinis_gallery_permission key.
     */
    private PhotoGridAdapter.PhotoActionListener photoListener = new PhotoGridAdapter.PhotoActionListener() {
        @Override
        public void onPhotoClick(int index, View view) {
            // Records that a pending storage request came from the preview, together with the
            // tapped index, so a later grant reopens the preview at the same photo.
            fromGallery = false;
            photoIndex = index;
            boolean hasStoragePermission = MPermissionUtil.hasPermissions(getContext(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions());
            if (hasStoragePermission) {
                PhotoPicker.newPreviewBuilder(engine.getCurrentActivity())
                        .setEditable(true)
                        .setCurrentPosition(photoIndex)
                        .setImageList(photoAdapter.getPhotos())
                        .start();
                return;
            }
            PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
            String storageDeniedTime = preferenceUtil.getKeyValue("cinis_gallery_permission");
            if (!TextUtils.isEmpty(storageDeniedTime)) {
                if (storageDeniedTime.endsWith("#")) {
                    showGalleryDenied();
                    return;
                }
                long timeValue = Long.parseLong(storageDeniedTime);
                if (System.currentTimeMillis() - timeValue <= 2 * 86400 * 1000) {
                    showGallerySettingsHint();
                    return;
                }
            }
            showGalleryRationale();
        }

        @Override
        public void onAddClick(int index, View view) {
            if (!checkDiskEnough()) {
                Toast.makeText(engine.getCurrentActivity(), getString(R.string.tip_clear_sdcard), Toast.LENGTH_SHORT).show();
                return;
            }
            // The sheet is shown on the current activity's fragment manager; the user's choice
            // arrives in sourceSheetListener.onDismiss.
            ActionSheetFragment.createBuilder(engine.getCurrentActivity().getApplicationContext(), engine.getCurrentActivity().getSupportFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles("拍照", "相册")
                    .setListener(sourceSheetListener)
                    .setTheme(R.style.ms_action_sheet_style_flat)
                    .show();
        }

        @Override
        public void onDeleteClick(int index, View view) {
            // The photo leaves the grid first; the template's itemType 3 list is then rebuilt from
            // the photos that remain.
            photoAdapter.removePhoto(index);

            AckTemplateItem template = templateItems.get(templateAdapter.getSelectedIndex());
            if (template == null) {
                return;
            }
            if (template.itemList == null || template.itemList.size() <= 0) {
                return;
            }
            for (AckTemplateItem.WidgetItem child : template.itemList) {
                if (child.itemType == 3) {
                    child.itemContentList = (ArrayList<AckTemplateItem.WidgetItem.ItemContentList>) photoAdapter.getContentList();
                    break;
                }
            }
        }
    };

    /**
     * Handles the video slot. Tapping an existing video opens the capture activity in type 2 with
     * its path; adding records a new one in type 1; deleting clears the draft and removes the
     * file.
     */
    private MediaGridAdapter.OnMediaActionListener videoListener = new MediaGridAdapter.OnMediaActionListener() {
        @Override
        public void onItemClick(int index, View view) {
            LabelInfo videoItem = videoAdapter.getItems().get(index);
            if (videoItem == null) {
                return;
            }
            // VideoDraftManager is how the path reaches the capture activity. This start does not
            // ask for a result, so nothing comes back to onActivityResult.
            VideoDraftManager.getInstance().setVideoPath(videoItem.label);
            Intent intent = new Intent(engine.getCurrentActivity(), ClassInspectionVideoCaptureActivity.class);
            intent.putExtra("type", 2);
            engine.getCurrentActivity().startActivity(intent);
        }

        @Override
        public void onAddClick(int index, View view) {
            if (!checkDiskEnough()) {
                Toast.makeText(engine.getCurrentActivity(), getString(R.string.tip_clear_sdcard), Toast.LENGTH_SHORT).show();
                return;
            }
            boolean hasVideoPermission = MPermissionUtil.hasPermissions(getContext(), MPermissionUtil.PermissionRequest.VIDEO.getPermissions());
            if (hasVideoPermission) {
                Intent intent = new Intent(engine.getCurrentActivity(), ClassInspectionVideoCaptureActivity.class);
                intent.putExtra("type", 1);
                // Request code 2000 is the one onActivityResult matches to read the new video from
                // VideoDraftManager; onPermissionsResult starts capture with the same code.
                engine.getCurrentActivity().startActivityForResult(intent, 2000);
                return;
            }
            PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
            String videoDeniedTime = preferenceUtil.getKeyValue("cinis_video_permission");
            if (!TextUtils.isEmpty(videoDeniedTime)) {
                if (videoDeniedTime.endsWith("#")) {
                    showVideoDenied();
                    return;
                }
                long timeValue = Long.parseLong(videoDeniedTime);
                if (System.currentTimeMillis() - timeValue <= 2 * 86400 * 1000) {
                    showVideoSettingsHint();
                    return;
                }
            }
            showVideoRationale();
        }

        @Override
        public void onDeleteClick(int index, View view) {
            LabelInfo item = videoAdapter.getItems().get(index);
            if (item == null) {
                return;
            }
            // The draft is cleared and the local file deleted before the item leaves the adapter;
            // then the template's itemType 5 list is rebuilt from the adapter.
            VideoDraftManager.getInstance().clear();
            deleteFile(item.label);
            videoAdapter.removeItem(index);

            AckTemplateItem template = templateItems.get(templateAdapter.getSelectedIndex());
            if (template == null) {
                return;
            }
            if (template.itemList == null || template.itemList.size() <= 0) {
                return;
            }
            for (AckTemplateItem.WidgetItem child : template.itemList) {
                if (child.itemType == 5) {
                    child.itemContentList = (ArrayList<AckTemplateItem.WidgetItem.ItemContentList>) videoAdapter.toItemContentList();
                    break;
                }
            }
        }
    };

    /**
     * Sets up the navigation bar, the template header strip, the input zones and the three
     * checkboxes, and reads the arguments. It must run before loadTemplates and bindListeners,
     * which use the adapters and the mode fields it assigns.
     */
    @TargetApi(12)
    private void initViews(LayoutInflater inflater) {
        // NavigationBar
        binding.topBar.setMode(1);
        // The bar's right-hand text becomes an icon-only template edit button. It is made visible
        // only for admins here and hidden again in exception-report mode.
        TextView template = binding.topBar.getRighTextView();
        template.setText("");
        Drawable templateLogo = getResources().getDrawable(R.drawable.mis_inspect_template_edit);
        // setCompoundDrawables uses the drawable's current bounds, so they are set explicitly;
        // without them the icon would draw with zero size.
        templateLogo.setBounds(0, 0, templateLogo.getMinimumWidth(), templateLogo.getMinimumHeight());
        template.setCompoundDrawables(templateLogo, null, null, null);
        if (UserInfoManager.getInstance().getUserInfo().isAdmin()) {
            template.setVisibility(View.VISIBLE);
        }
        binding.topBar.getLeftBtn().setVisibility(View.VISIBLE);

        // 模板列表
        LinearLayoutManager headerLayoutManager = new LinearLayoutManager(getContext());
        headerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.templateList.setLayoutManager(headerLayoutManager);
        templateAdapter = new TemplateHeaderAdapter(getContext());
        // Any header tap redraws the sections for the selected template, from the admin list or
        // the non-admin list.
        templateAdapter.setListener(new AdapterListeners.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, Object data) {
                if (UserInfoManager.getInstance().getUserInfo().isAdmin()) {
                    showTemplates(inspectTemplateItems);
                } else {
                    showTemplates(templateItems);
                }
            }
        });
        binding.templateList.setAdapter(templateAdapter);

        Bundle args = getArguments();
        // The action argument picks the title, whether the template strip is shown, and the
        // templateType. Exception reports also read inspectId and hide the edit button; school
        // inspections hide the strip.
        if (args != null && args.containsKey("action")) {
            action = args.getString("action");
            if ("create_exception_report".equals(action)) {
                binding.topBar.getTitle().setText(getString(R.string.exception_handle));
                binding.templateList.setVisibility(View.GONE);
                template.setVisibility(View.GONE);
                inspectId = args.getLong("inspectId");
            } else if ("create_school_inspection".equals(action)) {
                binding.topBar.getTitle().setText(getString(R.string.new_school_inspection));
                binding.templateList.setVisibility(View.GONE);
                templateType = 1;
            } else {
                binding.topBar.getTitle().setText(getString(R.string.new_class_inspection));
                templateType = 2;
            }
        }
        if (args != null) {
            // Missing ids become -1, the value submitInspection treats as absent.
            schoolId = args.getLong("schoolId", -1);
            classId = args.getLong("classId", -1);
        }

        // 标题输入框
        binding.titleInput.addTextChangedListener(new TextFieldWatcher(binding.titleInput));

        // 描述输入框
        binding.descriptionInput.addTextChangedListener(new TextFieldWatcher(binding.descriptionInput));

        // 图片
        photoAdapter = new PhotoGridAdapter(getContext(), null, 4);
        // The photo, voice and video caps set here (9, 1, 1) are only starting values;
        // showTemplates replaces each with the matching widget's itemLimit.
        photoAdapter.setMaxCount(9);
        photoAdapter.setEditable(true);
        photoAdapter.setListener(photoListener);
        binding.imageInput.setAdapter(photoAdapter);

        // 语音
        audioRecorder = new RecordTouchListener(this);
        // RecordTouchListener reports back to this fragment, and only saveAudioRecord adds
        // finished clips to this adapter.
        audioAdapter = new VoiceAttachmentAdapter(getContext(), null);
        audioAdapter.setMaxCount(1);
        audioAdapter.setEditMode(true);
        audioAdapter.setListener(audioItemListener);
        binding.voiceInput.setAdapter(audioAdapter);

        // 视频
        videoAdapter = new MediaGridAdapter(getContext(), null, 4);
        videoAdapter.setMaxItems(1);
        videoAdapter.setAddEnabled(true);
        videoAdapter.setListener(videoListener);
        binding.videoInput.setAdapter(videoAdapter);

        // 评分列表
        LinearLayoutManager scoreLayoutManager = new LinearLayoutManager(getContext());
        scoreLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.scoreDetailList.setLayoutManager(scoreLayoutManager);
        scoreAdapter = new ScoreAdapter(getContext());
        binding.scoreDetailList.setAdapter(scoreAdapter);

        // 发送给家长
        binding.publicParentsCheckBox.setOnCheckedChangeListener(this);
        // All three checkboxes share onCheckedChanged, which tells them apart by identity.
        binding.sendToSchoolCheckBox.setOnCheckedChangeListener(this);
        binding.exceptionCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * Fills the selected template from the form and the media results, then posts it. Each of
     * photos, audioList and videoList is JSON text holding a data array whose entries carry url,
     * thumbUrl and duration; a null text leaves that widget's list empty.
     */
    private void submitInspection(final String photos, final String audioList, final String videoList) {
        showInProgress(R.string.text_loading, false, true);
        AckTemplateItem template = templateItems.get(templateAdapter.getSelectedIndex());
        // inspectId, schoolId and classId are longs narrowed to the template's int fields by a
        // plain cast.
        if(inspectId != -1){
            template.inspectId = (int) inspectId;
        }

        template.templateType = templateType;
        // Checkbox states are copied as 1 or 0 at send time.
        template.publicParent = binding.publicParentsCheckBox.isChecked() ? 1 : 0;
        template.publicSchool = binding.sendToSchoolCheckBox.isChecked() ? 1 : 0;
        template.isAbnormal = binding.exceptionCheckBox.isChecked() ? 1 : 0;
        if (schoolId != -1) {
            template.schoolId = (int) schoolId;
        }
        if (classId != -1) {
            template.classId = (int) classId;
        }
        if (!TextUtils.isEmpty(action)) {
            // Status is 1 for an exception report and 2 for any other given action; with no action
            // the template keeps its own status.
            template.status = "create_exception_report".equals(action) ? 1 : 2;
        }
        // Each widget is filled by type. Types 1 and 2 put the text inputs into their first
        // content entry, creating a one-entry list when there is none. Types 3, 4 and 5 are
        // cleared and rebuilt from the media JSON.
        for(AckTemplateItem.WidgetItem item : template.itemList) {
            switch (item.itemType) {
                case 1: {
                    if (item.itemContentList == null) {
                        item.itemContentList = new ArrayList<>(1);
                        item.itemContentList.add(new AckTemplateItem.WidgetItem.ItemContentList());
                    }
                    AckTemplateItem.WidgetItem.ItemContentList content = item.itemContentList.get(0);
                    content.text = binding.titleInput.getText().toString();
                }
                break;

                case 2: {
                    if (item.itemContentList == null) {
                        item.itemContentList = new ArrayList<>(1);
                        item.itemContentList.add(new AckTemplateItem.WidgetItem.ItemContentList());
                    }
                    AckTemplateItem.WidgetItem.ItemContentList content = item.itemContentList.get(0);
                    content.text = binding.descriptionInput.getText().toString();
                }
                break;

                case 3: {
                    if (item.itemContentList == null) {
                        item.itemContentList = new ArrayList<>(1);
                    }
                    // Clearing first drops whatever the adapters wrote here while editing, so only
                    // the parsed result entries remain.
                    item.itemContentList.clear();
                    if (photos != null) {
                        // A parse failure is only printed. Entries added before the failure stay,
                        // and the submit still goes ahead. For example, a data array of three
                        // whose second element is not an object yields one entry, and a missing
                        // data array leaves the list empty.
                        try {
                            JSONObject photoResult = new JSONObject(photos);
                            JSONArray dataArray = photoResult.optJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject photoItem = (JSONObject) dataArray.get(i);
                                AckTemplateItem.WidgetItem.ItemContentList content = new AckTemplateItem.WidgetItem.ItemContentList();
                                content.url = photoItem.optString("url", "");
                                content.thumbUrl = photoItem.optString("thumbUrl", "");
                                item.itemContentList.add(content);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

                case 4: {
                    if (item.itemContentList == null) {
                        item.itemContentList = new ArrayList<>(1);
                    }
                    item.itemContentList.clear();
                    if (audioList != null) {
                        try {
                            JSONObject audioListResult = new JSONObject(audioList);
                            JSONArray dataArray = audioListResult.optJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject audioItem = (JSONObject) dataArray.get(i);
                                AckTemplateItem.WidgetItem.ItemContentList content = new AckTemplateItem.WidgetItem.ItemContentList();
                                content.url = audioItem.optString("url", "");
                                // A missing duration becomes -1.
                                content.duration = audioItem.optInt("duration", -1);
                                item.itemContentList.add(content);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

                case 5: {
                    if (item.itemContentList == null) {
                        item.itemContentList = new ArrayList<>(1);
                    }
                    item.itemContentList.clear();
                    if (videoList != null) {
                        try {
                            JSONObject videoIdsResult = new JSONObject(videoList);
                            JSONArray dataArray = videoIdsResult.optJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject videoIdItem = (JSONObject) dataArray.get(i);
                                AckTemplateItem.WidgetItem.ItemContentList content = new AckTemplateItem.WidgetItem.ItemContentList();
                                content.url = videoIdItem.optString("url", "");
                                content.thumbUrl = videoIdItem.optString("thumbUrl", "");
                                content.duration = videoIdItem.optInt("duration", -1);
                                item.itemContentList.add(content);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
        }

        // Posted with Constants2.statusTwo, and the progress indicator is cancelled on both
        // outcomes. Only errCode 0 leaves the screen, with a message that depends on whether this
        // was an exception report; any other code shows the server's errMsg and keeps the form for
        // another try.
        InspectionManager.getInstance(mContext).saveTemplateOfType(ServerConfig.addInspectInfoUrl,
                Constants2.statusTwo, template, new AckHttpCallback(){
                    @Override
                    public void onSuccess(final AckBase result, final String url) {
                        cancelInProgress();
                        if (result.errCode == 0 && !"create_exception_report".equals(action)) {
                            Toast.makeText(getContext(), "创建巡检成功", Toast.LENGTH_SHORT).show();
                            engine.goBackDefault();
                        } else if (result.errCode == 0 && "create_exception_report".equals(action)) {
                            Toast.makeText(getContext(), "处理上报成功", Toast.LENGTH_SHORT).show();
                            engine.goBackDefault();
                        } else {
                            Toast.makeText(getContext(), result.errMsg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onException(final Throwable error) {
                        cancelInProgress();
                        Toast.makeText(getContext(), "error:" + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Removes a regular file at path. Empty paths, directories and missing files are ignored, and
     * exceptions are printed and not rethrown.
     */
    private void deleteFile(String path) {
        if(TextUtils.isEmpty(path)){
            return;
        }
        try {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches templates for templateType and shows the sections of the selected one. A school
     * inspection with a templateId argument fetches only that template's detail; all other cases
     * fetch the full list. Both callbacks keep only templates with inspectPerson set and make
     * templateItems that filtered list, while TemplateManager receives the list before filtering.
     */
    private void loadTemplates() {
        //最终展示的模板列表
        inspectTemplateItems = new ArrayList<AckTemplateItem>();
        //校级巡检且指定了模板ID时，只加载该模板的详情
        if (templateType == 1 && getArguments() != null && getArguments().containsKey("templateId")) {
            // getInt reads this id as an int, unlike the long ids read in initViews.
            int templateId = getArguments().getInt("templateId");
            showInProgress(R.string.text_loading, false, true);
            InspectionManager.getInstance(mContext).getTemplateDetail(ServerConfig.queryTemplateInfoUrl,
                    templateType,
                    templateId,
                    new AckHttpCallback(){
                        @Override
                        public void onSuccess(final AckBase result, final String url) {
                            cancelInProgress();
                            // Any data other than an AckTemplateItem leaves the screen unchanged
                            // apart from the cancelled progress indicator.
                            if (result.data instanceof AckTemplateItem) {
                                AckTemplateItem data = (AckTemplateItem) result.data;
                                templateItems = new ArrayList<AckTemplateItem>();
                                templateItems.add(data);
                                TemplateManager.INSTANCE.setTemplateList(templateItems);
                                // The send button and template area are revealed based on the
                                // unfiltered count; showTemplates below hides the send button
                                // again if the filtered list is empty.
                                if (templateItems.size() > 0) {
                                    binding.sendButton.setVisibility(View.VISIBLE);
                                    binding.templateScroll.setVisibility(View.VISIBLE);
                                }
                                // Only inspectPackNames goes to the header strip. Its order
                                // matches inspectTemplateItems, so a selected header index picks
                                // the matching template.
                                List<String> packageNames = new ArrayList<String>();
                                List<String> inspectPackNames = new ArrayList<String>();
                                for (AckTemplateItem header : templateItems) {
                                    if (header.inspectPerson) {
                                        inspectPackNames.add(header.templateName);
                                        inspectTemplateItems.add(header);
                                    }
                                    packageNames.add(header.templateName);
                                }
                                // From here on templateItems and inspectTemplateItems are the same
                                // list object.
                                templateItems = inspectTemplateItems;
                                templateAdapter.setItems(inspectPackNames);
                                showTemplates(inspectTemplateItems);
                            }
                        }

                        @Override
                        public void onException(Throwable error) {
                            // Failure only removes the progress indicator; templateItems keeps its
                            // earlier value.
                            cancelInProgress();
                        }
                    });
        } else {
            showInProgress(R.string.text_loading, false, true);
            InspectionManager.getInstance(mContext).getTemplateList(ServerConfig.queryTemplateListUrl,
                    templateType,
                    new AckHttpCallback() {
                        @Override
                        public void onSuccess(final AckBase result, final String url) {
                            cancelInProgress();
                            // Nothing happens unless result.data is a List; the unchecked cast
                            // assumes its elements are AckTemplateItem.
                            if (result.data instanceof List) {
                                templateItems = (List<AckTemplateItem>) result.data;
                                TemplateManager.INSTANCE.setTemplateList(templateItems);
                                if (templateItems.size() > 0) {
                                    binding.sendButton.setVisibility(View.VISIBLE);
                                    binding.templateScroll.setVisibility(View.VISIBLE);
                                }
                                List<String> packageNames = new ArrayList<String>();
                                List<String> inspectPackNames = new ArrayList<String>();
                                for (AckTemplateItem header : templateItems) {
                                    if (header.inspectPerson) {
                                        inspectPackNames.add(header.templateName);
                                        inspectTemplateItems.add(header);
                                    }
                                    packageNames.add(header.templateName);
                                }
                                templateItems = inspectTemplateItems;
                                templateAdapter.setItems(inspectPackNames);
                                showTemplates(inspectTemplateItems);
                            }
                        }

                        @Override
                        public void onException(Throwable error) {
                            cancelInProgress();
                        }
                    });
        }
    }

    /**
     * Attaches the back, template edit and send handlers; it runs after initViews so the binding
     * and adapters exist.
     */
    private void bindListeners() {
        binding.topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                engine.goBackDefault();
            }
        });
        binding.topBar.getRighTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit screen receives the current templates as a Serializable list plus the
                // caller's type argument; the cast needs templateItems to be an ArrayList, which
                // the filtered list built in loadTemplates is.
                Bundle args = new Bundle();
                args.putSerializable("template_list", (ArrayList<AckTemplateItem>) templateItems);
                args.putInt("type",getArguments().getInt("type"));
                engine.putScreenArgs(args, "ClassInspectionTemplateEditScreen");
                engine.showScreenWithHistory(169);
            }
        });
        binding.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send rules: the description must be non-empty, and when the photo zone is shown
                // at least one photo is required. Voice and video are optional.
                if (TextUtils.isEmpty(binding.descriptionInput.getText().toString())) {
                    showShortToast("描述不能为空。");
                    return;
                }
                if (binding.imageZone.getVisibility() == View.VISIBLE) {
                    if (photoAdapter.getPhotos() == null || photoAdapter.getPhotos().size() == 0) {
                        showShortToast("请上传照片。");
                        return;
                    }
                }
                showInProgress(R.string.text_loading, false, true);
                // The three media lists go to InspectionManager, which reports a JSON result per
                // stage through onResult. The anonymous callback keeps the partial results in its
                // own fields until the last stage.
                InspectionManager.getInstance(getContext()).submitInspection(photoAdapter.getPhotos(), audioAdapter.getItems(),
                        videoAdapter.getItems(), new InspectionManager.ResultCallback() {
                            private String photos;
                            private String audioList;
                            private String videoList;

                            @Override
                            public void onResult(int step, String result) {
                                // Stages arrive as 1 photos, 2 voice, 3 video. Stage 3 is the
                                // trigger, so submitInspection runs with whatever stages 1 and 2
                                // stored, or null for a stage that never reported. Progress is
                                // cancelled here and shown again by submitInspection.
                                switch (step) {
                                    case 1:
                                        photos = result;
                                        break;
                                    case 2:
                                        audioList = result;
                                        break;
                                    case 3:
                                        videoList = result;
                                        cancelInProgress();
                                        submitInspection(photos, audioList, videoList);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                // If any stage fails, the progress indicator is cancelled and the
                                // error message shown; no submit follows.
                                cancelInProgress();
                                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    /**
     * Returns a reused popup to its idle look: zero seconds, with the confirm button acting as
     * cancel.
     */
    private void resetAudioView() {
        audioTimeView.setText(getString(R.string.chat_audio_second, 0));
        audioConfirmView.setBackgroundResource(R.drawable.notice_record_cancel);
        audioConfirmView.setOnClickListener(cancelRecordClick);
    }

    /**
     * Adds the current recording as a voice clip and syncs the template. Clips under one second
     * are ignored, and the duration is truncated to an int, so 3.7 becomes 3.
     */
    private void saveAudioRecord() {
        if (audioSeconds < 1) {
            return;
        }
        LabelCount item = new LabelCount();
        item.label = audioPath;
        item.count = (int) audioDuration;
        audioAdapter.getItems().add(item);
        audioAdapter.notifyDataSetChanged();

        AckTemplateItem template = templateItems.get(templateAdapter.getSelectedIndex());
        if (template == null) {
            return;
        }
        if (template.itemList == null || template.itemList.size() <= 0) {
            return;
        }
        for (AckTemplateItem.WidgetItem child : template.itemList) {
            if (child.itemType == 4) {
                child.itemContentList = (ArrayList<AckTemplateItem.WidgetItem.ItemContentList>) audioAdapter.getItemContents();
                break;
            }
        }
    }

    /**
     * Deletes the file at audioPath and resets the path and both timers. An empty path returns at
     * once and leaves the timers as they are.
     */
    private void discardAudioRecord() {
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }
        try {
            File file = new File(audioPath);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        audioPath = "";
        audioDuration = 0;
        audioSeconds = 0;
    }

    /* 权限提示 */
    private void showCameraRationale() {
        // Each permission has three dialogs. The rationale asks the system for the permission
        // again with the request code onPermissionsResult switches on. The settings hint follows a
        // denial within two days, and the denied dialog follows a never-ask-again choice; both of
        // those open the app settings page.
        new AlertDialog.Builder(engine.getCurrentActivity()).setTitle(R.string.tip)
                .setMessage(R.string.camera_permission_request_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(engine.getCurrentActivity(), MPermissionUtil.PermissionRequest.CAMERA.getPermissions(),
                                MPermissionUtil.PermissionRequest.CAMERA.getRequestCode());
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void showCameraSettingsHint() {
        // Shown instead of a request while the last camera denial is less than two days old.
        new AlertDialog.Builder(engine.getCurrentActivity()).setTitle(R.string.tip)
                .setMessage(R.string.camera_permission_request_later_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void showCameraDenied() {
        // Used both from the tap path and right after a request in which the user chose never to
        // ask again.
        new AlertDialog.Builder(engine.getCurrentActivity()).setTitle(R.string.tip)
                .setMessage(R.string.camera_permission_request_permanent_denied_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void showAudioRationale() {
        // Confirm requests the microphone permission; the result lands in the AUDIO_RECORD branch
        // of onPermissionsResult, which opens the recording popup on a grant.
        new AlertDialog.Builder(engine.getCurrentActivity()).setTitle(R.string.tip)
                .setMessage(R.string.audio_permission_request_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(engine.getCurrentActivity(), MPermissionUtil.PermissionRequest.AUDIO_RECORD.getPermissions(),
                                MPermissionUtil.PermissionRequest.AUDIO_RECORD.getRequestCode());
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void showAudioSettingsHint() {
        // Shown instead of a request while the last microphone denial is less than two days old.
        new AlertDialog.Builder(engine.getCurrentActivity()).setTitle(R.string.tip)
                .setMessage(R.string.audio_permission_request_later_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void showAudioDenied() {
        // Reached from a stored # value or straight after a never-ask-again result for the
        // microphone.
        new AlertDialog.Builder(engine.getCurrentActivity()).setTitle(R.string.tip)
                .setMessage(R.string.audio_permission_request_permanent_denied_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void showGalleryRationale() {
        // A storage grant resumes either the picker or the preview, depending on fromGallery.
        new AlertDialog.Builder(engine.getCurrentActivity()).setTitle(R.string.tip)
                .setMessage(R.string.gallery_permission_request_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(engine.getCurrentActivity(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions(),
                                MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode());
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void showGallerySettingsHint() {
        new AlertDialog.Builder(engine.getCurrentActivity()).setTitle(R.string.tip)
                .setMessage(R.string.gallery_permission_request_later_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void showGalleryDenied() {
        new AlertDialog.Builder(engine.getCurrentActivity()).setTitle(R.string.tip)
                .setMessage(R.string.gallery_permission_request_permanent_denied_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getCurrentActivity());
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void showVideoRationale() {
        // The video dialogs build on getContext and request through getActivity rather than the
        // engine's current activity.
        new AlertDialog.Builder(getContext()).setTitle(R.string.tip)
                .setMessage(R.string.video_permission_request_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(getActivity(), MPermissionUtil.PermissionRequest.VIDEO.getPermissions(),
                                MPermissionUtil.PermissionRequest.VIDEO.getRequestCode());
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void showVideoSettingsHint() {
        // Shown while the last video denial is less than two days old.
        new AlertDialog.Builder(getContext()).setTitle(R.string.tip)
                .setMessage(R.string.video_permission_request_later_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(getActivity());
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void showVideoDenied() {
        // Reached from a stored # value or straight after a never-ask-again result for video.
        new AlertDialog.Builder(getContext()).setTitle(R.string.tip)
                .setMessage(R.string.video_permission_request_permanent_denied_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(getActivity());
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    @Override
    protected void screenTrack() {
        super.screenTrack();
        engine.trackEvent("/home/inspect/post", "发布巡检");
    }

    @Override
    public void onElapsedTime(float seconds) {
        audioSeconds = seconds;
        String text = decimalFormat.format(seconds);
        // audioTimeView stays null until the popup has been built once.
        if (audioTimeView != null) {
            audioTimeView.setText(getString(R.string.chat_audio_second, text));
        }
    }

    @Override
    public void onVolumeLevel(int volume) {

    }

    @Override
    public void onRecordFailed(String path) {
        audioPath = path;
        discardAudioRecord();
        Toast.makeText(engine.getCurrentActivity(), "录制失败，请查看是否有录音权限。", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRecordStart() {
        audioSeconds = 0;
        audioDuration = 0;
    }

    @Override
    public void onRecordFinished(String path, float duration) {
        if (audioSeconds < 1) {
            audioPath = path;
            discardAudioRecord();
            Toast.makeText(engine.getCurrentActivity(), "录音时间太短", Toast.LENGTH_SHORT).show();
            if (audioConfirmView != null) {
                audioConfirmView.setBackgroundResource(R.drawable.notice_record_cancel);
                audioConfirmView.setOnClickListener(cancelRecordClick);
            }
            return;
        }
        audioPath = path;
        audioDuration = duration;
        if (audioConfirmView != null) {
            audioConfirmView.setBackgroundResource(R.drawable.notice_record_finish);
            audioConfirmView.setOnClickListener(finishRecordClick);
        }
    }

    /**
     * Redraws the form for the selected template of the given list. Every section is hidden first;
     * each widget type then turns its zone back on, with its itemLimit as the cap. Photo, voice
     * and video zones stay hidden for exception reports. The parameter shadows the field, so the
     * caller chooses the list.
     */
    public void showTemplates(List<AckTemplateItem> templateItems){
        // Send button and tip visibility follow the list size before any widget is examined.
        binding.sendButton.setVisibility(templateItems.size() == 0 ? View.GONE : View.VISIBLE);
        binding.tipText.setVisibility(templateItems.size() == 0 ? View.VISIBLE : View.GONE);
        // The title zone stays hidden even for a type 1 widget; the title input is still filled
        // with the template name, so that text is sent.
        binding.titleZone.setVisibility(View.GONE);
        binding.descriptionZone.setVisibility(View.GONE);
        binding.imageZone.setVisibility(View.GONE);
        binding.voiceZone.setVisibility(View.GONE);
        binding.videoZone.setVisibility(View.GONE);
        binding.scoreDetailList.setVisibility(View.GONE);
        binding.publicParentsZone.setVisibility(View.GONE);
        binding.sendToSchoolZone.setVisibility(View.GONE);
        binding.exceptionZone.setVisibility(View.GONE);
        if (templateItems == null || templateItems.size() == 0) {
            return;
        }
        // The selected header index is used on this list, so the list must have the same order as
        // the header names set in loadTemplates.
        AckTemplateItem template = templateItems.get(templateAdapter.getSelectedIndex());
        if (template == null) {
            return;
        }
        if (template.itemList != null && template.itemList.size() > 0) {
            for (AckTemplateItem.WidgetItem child : template.itemList) {
                int type = child.itemType;
                int limit = child.itemLimit;
                switch (type) {
                    case 1: {
                        // The length filter goes on before setText, so the text set next is also
                        // cut to limit characters. Setting the text also fires TextFieldWatcher,
                        // which writes it into the template.
                        binding.titleInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
                        binding.titleInput.setText(template.templateName);
                    }
                    break;

                    case 2: {
                        binding.descriptionZone.setVisibility(View.VISIBLE);
                        binding.descriptionInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
                        // The description starts from the first saved content entry's text, or
                        // empty when there is none.
                        binding.descriptionInput.setText(child.itemContentList == null || child.itemContentList.size() == 0 ? "" : child.itemContentList.get(0).text);
                    }
                    break;

                    case 3: {
                        if(!"create_exception_report".equals(action)) {
                            binding.imageZone.setVisibility(View.VISIBLE);
                            photoAdapter.setMaxCount(limit);
                            // Stored content on the template seeds the grid, so a template with
                            // saved photos shows them.
                            photoAdapter.setPhotosFromContent(child.itemContentList);
                        }
                    }
                    break;

                    case 4: {
                        if(!"create_exception_report".equals(action)) {
                            binding.voiceZone.setVisibility(View.VISIBLE);
                            audioAdapter.setMaxCount(limit);
                            audioAdapter.setItemContents(child.itemContentList);
                        }
                    }
                    break;

                    case 5: {
                        if(!"create_exception_report".equals(action)) {
                            binding.videoZone.setVisibility(View.VISIBLE);
                            videoAdapter.setMaxItems(limit);
                            videoAdapter.replaceItems(child.itemContentList);
                        }
                    }
                    break;
                }
            }
        }

        // Scores appear only for class inspections with a non-empty score list. The sharing
        // checkboxes appear only for class inspections and the exception checkbox only for school
        // inspections, and none of them for exception reports.
        if (templateType == 2 && !"create_exception_report".equals(action)) {
            if (template.scoreList != null && template.scoreList.size() > 0) {
                binding.scoreDetailList.setVisibility(View.VISIBLE);
                scoreAdapter.setItems(template.scoreList);
            }
        }
        if (templateType == 2 && !"create_exception_report".equals(action)) {
            binding.publicParentsZone.setVisibility(View.VISIBLE);
            // setChecked fires onCheckedChanged when the state changes, which writes the same
            // value back into the template.
            binding.publicParentsCheckBox.setChecked(template.publicParent == 1);
            binding.sendToSchoolZone.setVisibility(View.VISIBLE);
            binding.sendToSchoolCheckBox.setChecked(template.publicSchool == 1);
        }
        if (templateType == 1 && !"create_exception_report".equals(action)) {
            binding.exceptionZone.setVisibility(View.VISIBLE);
            binding.exceptionCheckBox.setChecked(template.isAbnormal == 1);
        }
    }

    /**
     * Shows the full-screen recording popup, building it only once. The record button gets the
     * RecordTouchListener, whose callbacks update the time label and the confirm button kept in
     * fields.
     */
    public void showAudioRecordPopup() {
        // Reuse path: reset the view, then show the popup only if it is not already visible.
        if (audioPopup != null) {
            resetAudioView();
            if (audioPopup.isShowing()) {
                return;
            }
            audioPopup.showAtLocation(engine.getCurrentActivity().getWindow().getDecorView(),
                    Gravity.BOTTOM, 0, 0);
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(engine.getCurrentActivity());
        View contentView = inflater.inflate(R.layout.audio_record_pop_window, null);
        audioTimeView = (TextView) contentView.findViewById(R.id.time_tv);
        audioTimeView.setText(getString(R.string.chat_audio_second, 0));

        Button audioBtn = (Button) contentView
                .findViewById(R.id.record_btn);
        audioBtn.setOnTouchListener(audioRecorder);

        audioConfirmView = (TextView) contentView
                .findViewById(R.id.confirm_btn);
        audioConfirmView.setBackgroundResource(R.drawable.notice_record_cancel);
        audioConfirmView.setOnClickListener(cancelRecordClick);

        // Because the popup fills the screen, the click listener set on the content view below is
        // what closes it when the user taps outside the buttons.
        audioPopup = new PopupWindow(engine.getCurrentActivity());
        // 设置popupWindow的焦点，能够获取创建焦点
        audioPopup.setFocusable(true);
        // 设置popuwindow的背景,以至于点击外部会Dismiss掉popupwindow
        audioPopup.setBackgroundDrawable(new BitmapDrawable());
        // 填充的视图contentView
        audioPopup.setContentView(contentView);
        // 设置大小
        audioPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        audioPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        audioPopup.showAtLocation(engine.getCurrentActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioPopup.dismiss();
            }
        });
    }

    @Override
    public void handleMessage(Bundle msg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2000:
                if (resultCode == Activity.RESULT_OK) {
                    String videoPath = VideoDraftManager.getInstance().getVideoPath();
                    String imagePath = VideoDraftManager.getInstance().getPreviewImagePath();
                    int duration = VideoDraftManager.getInstance().getCurrentPosition();

                    // label holds the video path, value the preview image and count the length, as
                    // delete and tap handling expect from the same items.
                    LabelInfo item = new LabelInfo();
                    item.label = videoPath;
                    item.value = imagePath;
                    item.count = duration;

                    videoAdapter.addItem(item);

                    // 设置值给模板
                    AckTemplateItem template = templateItems.get(templateAdapter.getSelectedIndex());
                    if (template == null) {
                        return;
                    }
                    if (template.itemList == null || template.itemList.size() <= 0) {
                        return;
                    }
                    for (AckTemplateItem.WidgetItem child : template.itemList) {
                        if (child.itemType == 5) {
                            child.itemContentList = (ArrayList<AckTemplateItem.WidgetItem.ItemContentList>) videoAdapter.toItemContentList();
                            break;
                        }
                    }
                }
                break;
            default:
                PhotoPicker.handleActivityResult(requestCode, resultCode, data, photoPickerCallback);
                break;
        }
    }

    /**
     * Back goes to the engine's default back navigation, the same as the bar's left button.
     */
    @Override
    public void onBack() {
        engine.goBackDefault();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        AckTemplateItem template = templateItems.get(templateAdapter.getSelectedIndex());
        if (template == null) {
            return;
        }
        if (button.equals(binding.publicParentsCheckBox)) {
            template.publicParent = isChecked ? 1 : 0;
        }else if (button.equals(binding.sendToSchoolCheckBox)) {
            template.publicSchool = isChecked ? 1 : 0;
        }else if (button.equals(binding.exceptionCheckBox)) {
            template.isAbnormal = isChecked ? 1 : 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = InspectionNewInstanceBinding.inflate(inflater, container, false);
        this.initViews(inflater);
        //加载数据
        loadTemplates();
        //监听按钮点击
        this.bindListeners();
        return binding.getRoot();
    }

    /**
     * Handles the four request codes with one pattern. If every permission is granted, the stored
     * denial is removed and the action that asked is resumed. Otherwise the plain timestamp
     * written first is overwritten with the # form only when some permission was denied without a
     * rationale being offered.
     */
    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 被拒绝时记录时间戳；若已勾选不再询问，则在末尾加#
        if (requestCode == MPermissionUtil.PermissionRequest.CAMERA.getRequestCode()) {
            // Worked case: two permissions, one granted and one denied with no rationale allowed,
            // give grantCount 1 and deniedCount 1, so the key becomes the current millis followed
            // by #. An empty permissions array gives 0 == 0 and counts as granted.
            int grantCount = 0;
            int deniedCount = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantCount++;
                    continue;
                }
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                    deniedCount++;
                }
            }
            if (grantCount == permissions.length) {
                PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
                preferenceUtil.removeKeyValue("cinis_camera_permission");
                // Reopens the camera exactly as sourceSheetListener does when the permission is
                // already held.
                PhotoPicker.newCameraBuilder(engine.getCurrentActivity(), getOutputMediaFileUri(), photoPath)
                        .setFileSuffix("jpg")
                        .start();
            } else {
                PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
                preferenceUtil.putKeyValue("cinis_camera_permission", "" + System.currentTimeMillis());
                if (deniedCount > 0) {
                    preferenceUtil.putKeyValue("cinis_camera_permission", System.currentTimeMillis() + "#");
                    showCameraDenied();
                }
            }
        } else if (requestCode == MPermissionUtil.PermissionRequest.AUDIO_RECORD.getRequestCode()) {
            int grantCount = 0;
            int deniedCount = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantCount++;
                    continue;
                }
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                    deniedCount++;
                }
            }
            if (grantCount == permissions.length) {
                PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
                preferenceUtil.removeKeyValue("cinis_audio_permission");
                // A grant goes straight to the recording popup.
                showAudioRecordPopup();
            } else {
                PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
                preferenceUtil.putKeyValue("cinis_audio_permission", "" + System.currentTimeMillis());
                if (deniedCount > 0) {
                    preferenceUtil.putKeyValue("cinis_audio_permission", System.currentTimeMillis() + "#");
                    showAudioDenied();
                }
            }
        } else if (requestCode == MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode()) {
            int grantCount = 0;
            int deniedCount = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantCount++;
                    continue;
                }
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                    deniedCount++;
                }
            }
            if (grantCount == permissions.length) {
                PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
                preferenceUtil.removeKeyValue("cinis_gallery_permission");
                // fromGallery decides whether the picker or the preview at photoIndex resumes.
                if (fromGallery) {
                    PhotoPicker.newPickerBuilder(engine.getCurrentActivity())
                            .setSelectedCount(photoAdapter.getPhotos().size())
                            .setMaxCount(9)
                            .start();
                } else {
                    PhotoPicker.newPreviewBuilder(engine.getCurrentActivity())
                            .setEditable(true)
                            .setCurrentPosition(photoIndex)
                            .setImageList(photoAdapter.getPhotos())
                            .start();
                }
            } else {
                PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
                preferenceUtil.putKeyValue("cinis_gallery_permission", "" + System.currentTimeMillis());
                if (deniedCount > 0) {
                    preferenceUtil.putKeyValue("cinis_gallery_permission", System.currentTimeMillis() + "#");
                    showGalleryDenied();
                }
            }
        } else if (requestCode == MPermissionUtil.PermissionRequest.VIDEO.getRequestCode()) {
            int grantCount = 0;
            int deniedCount = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantCount++;
                    continue;
                }
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                    deniedCount++;
                }
            }
            if (grantCount == permissions.length) {
                PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
                preferenceUtil.removeKeyValue("cinis_video_permission");
                Intent intent = new Intent(engine.getCurrentActivity(), ClassInspectionVideoCaptureActivity.class);
                intent.putExtra("type", 1);
                // Uses the same request code 2000 as the tap path, so the new video is handled in
                // onActivityResult.
                engine.getCurrentActivity().startActivityForResult(intent, 2000);
            } else {
                PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
                preferenceUtil.putKeyValue("cinis_video_permission", "" + System.currentTimeMillis());
                if (deniedCount > 0) {
                    preferenceUtil.putKeyValue("cinis_video_permission", System.currentTimeMillis() + "#");
                    showVideoDenied();
                }
            }
        }
    }

    @Override
    public void refresh(boolean onCreated) {

    }

    /**
     * Mirrors an input field into the selected template: the title input into the itemType 1
     * widget and the description into itemType 2. Each change replaces the widget's content list
     * with one entry holding the full text.
     */
    private class TextFieldWatcher implements TextWatcher {
        private EditText editText;

        public TextFieldWatcher(EditText edittext) {
            editText = edittext;
        }

        @Override
        public void afterTextChanged(Editable s) {
            AckTemplateItem template = templateItems.get(templateAdapter.getSelectedIndex());
            if (template == null) {
                return;
            }
            if (template.itemList == null || template.itemList.size() == 0) {
                return;
            }
            // A null Editable is written as an empty string.
            String text = s == null ? "" : s.toString();
            if (editText.equals(binding.titleInput)) {
                for (AckTemplateItem.WidgetItem child : template.itemList) {
                    if (child.itemType == 1) {
                        if (child.itemContentList == null) {
                            child.itemContentList = new ArrayList<AckTemplateItem.WidgetItem.ItemContentList>();
                        }
                        // Clearing keeps exactly one entry, the one submitInspection later reads
                        // with get(0).
                        child.itemContentList.clear();

                        AckTemplateItem.WidgetItem.ItemContentList shadow = new AckTemplateItem.WidgetItem.ItemContentList();
                        shadow.text = text;
                        child.itemContentList.add(shadow);
                        break;
                    }
                }
            } else if (editText.equals(binding.descriptionInput)) {
                for (AckTemplateItem.WidgetItem child : template.itemList) {
                    if (child.itemType == 2) {
                        if (child.itemContentList == null) {
                            child.itemContentList = new ArrayList<AckTemplateItem.WidgetItem.ItemContentList>();
                        }
                        child.itemContentList.clear();

                        AckTemplateItem.WidgetItem.ItemContentList shadow = new AckTemplateItem.WidgetItem.ItemContentList();
                        shadow.text = text;
                        child.itemContentList.add(shadow);
                        break;
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

}
