/*
 * Builds and sends a homework notice: the screen collects a subject, receivers, text, at most one
 * image and one voice recording, then uploads any files and publishes a PublishHomeworkReq through
 * HomeworkManager. The receiver selection is a TreeNode tree held by the HomeworkManager
 * singleton, read here to show names and flattened to a JSON of ids at send time. onCreateView
 * wires everything in the order window, views, data, listeners, and a draft saved through
 * onSaveInstanceMap is reapplied by restoreDraft during that setup. Camera, microphone and storage
 * access share one permission pattern: a preference key stores the last denial time, suffixed with
 * "#" when the system will no longer prompt, and onPermissionsResult resumes the pending action
 * once every requested permission is granted. Leaving clears the manager's page state and hands
 * the static shortVersion flag to the message list screen.
 */
package com.obnolio.xiaoxuntong.screens.homework;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.obnolio.library.wrapper.retrofit.listener.HttpProgressCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.microschool.protobuf.homework.PublishHomeworkReq;
import com.obnolio.microschool.protobuf.homework.PublishHomeworkRes;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.adapter4.TreeNode;
import com.obnolio.xiaoxuntong.homework.adapter.PhotoGridAdapter;
import com.obnolio.xiaoxuntong.manager.audio.AudioPlayer;
import com.obnolio.xiaoxuntong.manager.homework.HomeworkManager;
import com.obnolio.xiaoxuntong.model.homework.MSHomeworkSendDraft;
import com.obnolio.xiaoxuntong.model.homework.MSHomeworkSubjectPickData;
import com.obnolio.xiaoxuntong.model.homework.json.MSFilesBean;
import com.obnolio.xiaoxuntong.model.homework.json.MSResponse;
import com.obnolio.xiaoxuntong.net.NetCallback;
import com.obnolio.xiaoxuntong.screens.MessageListScreen;
import com.obnolio.xiaoxuntong.screens.base.MediaPickerFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils2;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.PolicyNavigator;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.ActionSheetFragment;
import com.obnolio.xiaoxuntong.widget.AudioRecordDialog;
import com.obnolio.xiaoxuntong.widget.BottomSelectDialog;
import com.obnolio.xiaoxuntong.widget.MSAudioPreviewView;
import com.obnolio.xiaoxuntong.widget.MSGridView;
import com.obnolio.xiaoxuntong.widget.MSNoEmojiEditText;
import com.obnolio.xiaoxuntong.widget.MSScrollNoEmojiEditText;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;
import com.obnolio.xiaoxuntong.widget.photopicker.PhotoPicker;
import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import okio.ByteString;

/**
 * Fragment screen for composing and publishing homework; it depends on MediaPickerFragment for
 * engine access, progress dialogs, disk and network checks, file upload, the camera output path
 * and the kick-out and instance-map hooks it overrides.
 */
public class HomeworkSendScreen extends MediaPickerFragment {

    private final static String TAG = "e";
    /**
     * Singleton shared with other screens; it owns the receiver tree (getPageHandler), the current
     * user and the publish call, so clearing its page here also clears the receivers chosen
     * elsewhere.
     */
    private HomeworkManager sessionManager = HomeworkManager.getInstance();
    private View rootView;

    private TopBar topBar;

    private LinearLayout subjectLayout;
    private LinearLayout receiverLayout;
    private TextView subjectText;
    private TextView receiverText;
    private MSScrollNoEmojiEditText contentEdit;
    private MSGridView imageGrid;
    private RelativeLayout audioLayout;
    private Button sendButton;
    private TextView tipCountText;


    /**
     * Null until a subject is picked or restored; validateInput and sendHomework read it, and the
     * successful publish saves its type as the next default.
     */
    private MSHomeworkSubjectPickData selectedSubject;
    private AudioRecordDialog audioRecordDialog;
    private MSAudioPreviewView audioPreview;

    private PhotoGridAdapter imageAdapter;

    private OptionsPickerView subjectPicker;

    /**
     * Remembered from the last photo click so that a storage grant arriving later in
     * onPermissionsResult can open the preview at the same photo.
     */
    private int imagePosition = 0;

    /**
     * Static, so the value is shared by every instance; exitScreen copies it into the message list
     * arguments and then resets it to false.
     */
    public static boolean isShortVersion = false;

    // 安全漏洞同意书
    private TextView safetyAgreeText;
    private TextView h5LinkText;
    private BottomSelectDialog safetyDialog;

    // 回执
    private TextView receiptText;
    private BottomSelectDialog receiptDialog;

    // 处理草稿数据
    private MSHomeworkSendDraft savedDraft;

    /**
     * Records which storage action triggered the permission request: true for the gallery picker
     * from the action sheet, false for previewing an existing photo; onPermissionsResult uses it
     * to pick which to resume.
     */
    private boolean pickingFromGallery = false;




    /**
     * Called by the base class when the session is kicked out; closes the record dialog so a
     * recording is not left running behind the exit.
     */
    @Override
    protected void onKickOut() {
        if (audioRecordDialog != null) {
            audioRecordDialog.close(true);
        }
    }

    /**
     * ADJUST_RESIZE shrinks the window for the soft keyboard so the scroll view can keep the edit
     * box visible, and STATE_HIDDEN keeps the keyboard closed when the screen opens; both calls
     * are skipped while the fragment has no activity.
     */
    private void initWindow() {
        if (engine.getActivity() != null) {
            engine.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        if (engine.getActivity() != null) {
            engine.getActivity().getWindow().setBackgroundDrawableResource(R.color.background_gray);
        }
    }

    /**
     * Looks up every view from rootView, so it must run after the layout is inflated in
     * onCreateView and before initData and initListeners, which use these fields.
     */
    private void initViews() {
        topBar = (TopBar) rootView.findViewById(R.id.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(R.string.homework_send_title);
        topBar.getRightBtn().setVisibility(View.GONE);
        topBar.getRighTextView().setVisibility(View.VISIBLE);
        topBar.getRighTextView().setText(R.string.homework_send_right_btn_title);

        ScrollView mainLayout = (ScrollView) rootView.findViewById(R.id.sv_main);

        subjectLayout = (LinearLayout) rootView.findViewById(R.id.ll_select_subject);
        subjectText = (TextView) rootView.findViewById(R.id.tv_select_subject);
        receiverLayout = (LinearLayout) rootView.findViewById(R.id.ll_select_receiver);
        receiverText = (TextView) rootView.findViewById(R.id.tv_select_receiver);
        contentEdit = (MSScrollNoEmojiEditText) rootView.findViewById(R.id.et_content);
        imageGrid = (MSGridView) rootView.findViewById(R.id.gv_upload_image);
        audioLayout = (RelativeLayout) rootView.findViewById(R.id.rl_add_audio);
        sendButton = (Button) rootView.findViewById(R.id.btn_send);

        // Built once per view creation and reused by showAudioRecorder; results come back through
        // audioRecordListener.
        audioRecordDialog = AudioRecordDialog.AudioRecordDialogBuilder.create(engine.getActivity())
                .setListener(audioRecordListener)
                .build();

        audioPreview = (MSAudioPreviewView) rootView.findViewById(R.id.msv_audio_preview);
        audioPreview.setAudioPreviewViewListener(audioPreviewListener);

        // 科目选择器
        subjectPicker = new OptionsPickerView.Builder(engine.getActivity(), subjectSelectListener)
                .setTitleText("科目选择")
                .setContentTextSize(20)
                .setDividerColor(AppUtils2.getColorValue(R.color.homework_primary_color))
                .setSelectOptions(0)
                .setBgColor(AppUtils2.getColorValue(R.color.homework_screen_bg_color))
                .setTitleBgColor(0xFFFFFFFF)
                .setTitleColor(AppUtils2.getColorValue(R.color.homework_default_text_color))
                .setCancelColor(AppUtils2.getColorValue(R.color.homework_primary_color))
                .setSubmitColor(AppUtils2.getColorValue(R.color.homework_primary_color))
                .setTextColorCenter(AppUtils2.getColorValue(R.color.homework_default_text_color))
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build();

        // These four views display their state as text: the safety and receipt rows hold "是" or
        // "否", set by the bottom dialogs and compared when sending.
        safetyAgreeText = (TextView) rootView.findViewById(R.id.cb_safety_loophole_agree);
        h5LinkText = (TextView) rootView.findViewById(R.id.tv_link_to_h5);
        receiptText = (TextView) rootView.findViewById(R.id.cb_filter_recipt);
        tipCountText = (TextView) rootView.findViewById(R.id.tv_tip_count);
    }


    /**
     * Fills the views created by initViews; it must run after them because it uses subjectPicker,
     * contentEdit, imageGrid and audioPreview.
     */
    private void initData() {
        // The picker shows AppUtils2.subjectPicks, the same list pickSubjectAt and
        // showSubjectPicker index into, so picker positions and list positions stay in step.
        subjectPicker.setPicker(AppUtils2.subjectPicks);

        //手机粘贴板中的东西转入到输入框中
        contentEdit.setListener(contentInsertListener);

        // 照片列表
        imageAdapter = new PhotoGridAdapter(engine.getActivity().getApplicationContext(), null, 4);
        // One image at most; onAddClick and the gallery picker enforce the same limit of one.
        imageAdapter.setMaxCount(1);
        imageAdapter.setEditable(true);
        imageAdapter.setPhotoActionListener(imageGridListener);
        imageGrid.setAdapter(imageAdapter);

        // 默认选中传上次选择的科目
        int subjectType = AppUtils2.getSavedSubjectType();
        // -1 means no subject was saved by an earlier successful send, so the subject row keeps
        // its placeholder.
        if (subjectType != -1) {
            MSHomeworkSubjectPickData defaultSubject = AppUtils2.findSubjectPick(subjectType);
            showSubject(defaultSubject);
        }

        // try to restore homework draft
        restoreDraft();
        // Set after restoreDraft so the counter reflects restored text; later edits are counted by
        // the TextWatcher in initListeners.
        tipCountText.setText(getResources().getString(R.string.notice_text_input_word_count, contentEdit.getText().length()));

    }

    /**
     * Attaches the handlers once the views exist; most rows share clickListener, which branches on
     * the view id.
     */
    private void initListeners() {

        // 事件处理
        topBar.getLeftLayout().setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        topBar.getRighTextView().setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
        subjectLayout.setOnClickListener(clickListener);
        receiverLayout.setOnClickListener(clickListener);
        audioLayout.setOnClickListener(clickListener);
        contentEdit.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        h5LinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PolicyNavigator.openSafetyLoopholePage();
            }
        });
        receiptText.setOnClickListener(clickListener);
        safetyAgreeText.setOnClickListener(clickListener);
        // Only afterTextChanged acts: it rewrites the counter with the current length, so pasted
        // or restored text is counted the same way as typed text.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tipCountText.setText(getResources().getString(R.string.notice_text_input_word_count, s.length()));
            }
        });
    }


    /**
     * The send flow: validate, upload any files, then publish the homework with the uploaded
     * references.
     */
    private void submitHomework() {
        // Checks run cheapest-first: disk space, then network, then form contents; each failure
        // shows a toast and returns before any progress dialog is opened.
        AppUtils2.hideKeyboard();

        if (!checkDiskEnough()) {
            Toast.makeText(engine.getActivity(), getString(R.string.tip_clear_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }

        // The true argument is passed through to the base class check; this method still shows its
        // own toast when it fails.
        if (!checkNetConnected(true)) {
            Toast.makeText(engine.getActivity().getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }

        // validateInput shows its own toast, so nothing more is shown here.
        if (!validateInput()) {
            return;
        }

        // 确保没有在播放录音
        if (!TextUtils.isEmpty(audioPreview.getAudioPath())) {
            audioPreview.stopPlayer();
        }
        // From here on the progress dialog stays up until an upload failure, a failed parse or
        // publishCallback dismisses it.
        showInProgress(getString(R.string.send_loading), false, false);

        // Splits the attachments into multipart parts; a null partMap means nothing needs
        // uploading, so the homework is published directly with the given references and a voice
        // length of 0.
        AppUtils2.collectUploadParts(imageAdapter.getPhotos(), audioPreview.getAudioPath(), new AppUtils2.FileUploadCallback() {
            @Override
            public void onError(Throwable e) {
                cancelInProgress();
                Toast.makeText(engine.getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(TreeMap<String, Object> partMap, List<String> images, String audio) {
                if(partMap == null){
                    sendHomework(images, AppUtils2.toFileExtensions(images), audio, 0);
                    return;
                }

                // Uploads the parts, then maps the returned file references back onto the local
                // lists before publishing; the progress callback is left empty.
                uploadFiles(ServerConfig.uploadFileUrl, getUploadParams(), partMap, new HttpProgressCallback() {
                    @Override
                    public void onException(Throwable exception) {
                        AppLog.info("onFailed " + exception.getMessage());
                        cancelInProgress();
                        Toast.makeText(engine.getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(MSBaseResponse response, final String resultData) {
                        AppLog.info("onSucceed " + resultData);

                        // 解析上传文件响应数据
                        MSResponse uploadResponse = AppUtils2.parseFilesResponse(resultData);
                        AppLog.info(TAG + "uploadResponse ------- " + uploadResponse);

                        // do/while(false) lets each failed check break to one shared failure
                        // branch; success is set only after sendHomework is called.
                        boolean success = false;
                        do {
                            if ((uploadResponse == null) || (uploadResponse.errCode != 0)) {
                                break;
                            }

                            MSFilesBean filesBean = (MSFilesBean) uploadResponse.responseData;
                            // 如果为空数据格式认为是发送失败
                            AppLog.info(TAG + "uploadResponse ------- " + filesBean);
                            if (filesBean == null) {
                                break;
                            }

                            // The audio length from the preview is cast to int, so a fractional
                            // length such as 4.7 becomes 4; getImages, getImageSuffixList and
                            // getAudio receive the local values for filesBean to combine with the
                            // upload result.
                            sendHomework(filesBean.getImages(images), filesBean.getImageSuffixList(AppUtils2.toFileExtensions(images)), filesBean.getAudio(audio), (int) audioPreview.getAudioLength());
                            success = true;
                        } while (false);

                        // Covers a null or non-zero errCode response and an empty data body alike
                        // with one toast.
                        if (!success) {
                            cancelInProgress();
                            Toast.makeText(engine.getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void progress(long currentBytesCount, long totalBytesCount, boolean done) {

                    }
                });
            }
        });
    }




    /**
     * 做基本的输入合法性验证
     * @return true 验证通过，false 验证未通过
     */
    private boolean validateInput() {

        // 验证科目是否选择，弹出对话框
        boolean isSubjectTextEmpty = false;
        // Checks subject, receivers and text in that order and stops at the first failure, so only
        // one toast is shown.
        boolean selectSubject = true;
        if (selectedSubject == null) {
            selectSubject = false;
        }

        String tvSubject = "";
        if (subjectText != null && subjectText.getText() != null) {
            tvSubject = subjectText.getText().toString();
            isSubjectTextEmpty = TextUtils.isEmpty(tvSubject);
        } else {
            tvSubject = "";
            isSubjectTextEmpty = TextUtils.isEmpty(tvSubject);
        }
        // A subject counts as missing only when selectedSubject is null and the label is empty or
        // still the placeholder; a label set some other way is accepted without a selected
        // subject.
        if (selectSubject == false && ((isSubjectTextEmpty) || tvSubject.equals(AppUtils2.getAppString(R.string.homework_send_subject_placeholder)))) {
            Toast.makeText(getActivity(), getString(R.string.homework_send_tip_no_select_subject), Toast.LENGTH_SHORT).show();
            return false;
        }

        // 验证接收人，至少有一个
        if (sessionManager.getPageHandler() == null || receiverText.getText().toString().trim().equals(AppUtils2.getAppString(R.string.homework_send_receiver_placeholder))) {
            // Reached when no receiver tree exists or the receiver label (trimmed) still equals
            // the placeholder.
            Toast.makeText(getActivity(), getString(R.string.tip_select_receiver), Toast.LENGTH_SHORT).show();
            return false;
        }

        // 文字
        if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
            // Only text decides the last check: a form with an image or recording but empty text
            // still fails with the enter-input toast.
            return true;
        }

        Toast.makeText(getActivity(), engine.getActivity().getString(R.string.tip_enter_input), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Snapshots the whole form; used both to test for unsaved input in onBack and to save state in
     * onSaveInstanceMap.
     */
    private MSHomeworkSendDraft buildDraft() {
        MSHomeworkSendDraft draft = new MSHomeworkSendDraft();
        draft.setSelectedSubject(selectedSubject);
        draft.setSelectedContactNode(sessionManager.getPageHandler());
        String tempText = receiverText.getText().toString();
        // The placeholder label is stored as null (compared ignoring case), so an untouched
        // receiver row does not make the draft look edited.
        draft.setReceiverName(tempText.equalsIgnoreCase(AppUtils2.getAppString(R.string.homework_send_receiver_placeholder)) ? null : tempText);
        draft.setContent(contentEdit.getText().toString());
        draft.setImageInfoList(imageAdapter.getPhotos());
        draft.setAudioFilePath(audioPreview.getAudioPath());
        draft.setAudioTimeLength(audioPreview.getAudioLength());
        return draft;
    }

    /**
     * Only has an effect when onRestoreInstanceMap set savedDraft before initData runs; otherwise
     * it returns at the null check and the form stays at its defaults.
     */
    private void restoreDraft() {
        AppLog.info("*sendHomeworkDraft=" + savedDraft);
        if (savedDraft == null) {
            return;
        }

        // The receiver tree is put back into the shared manager first, because updateReceiverText
        // reads it from there rather than from the draft.
        showSubject(savedDraft.getSelectedSubject());
        sessionManager.setPageHandler(savedDraft.getSelectedContactNode());
        updateReceiverText(false);
        contentEdit.setText(savedDraft.getContent());
        imageAdapter.setPhotos(savedDraft.getImageInfoList());

        // With no recording the add-audio row is shown and the preview cleared; with one, the row
        // is hidden and the preview reloaded with the saved length and path.
        String filePath = savedDraft.getAudioFilePath();
        if (TextUtils.isEmpty(filePath)) {
            if (audioLayout != null)
                audioLayout.setVisibility(View.VISIBLE);
            if (audioPreview != null)
                audioPreview.delete();
        } else {
            if (audioLayout != null)
                audioLayout.setVisibility(View.GONE);
            audioPreview.setAudio(savedDraft.getAudioTimeLength(), filePath);
        }
    }

    /**
     * Called with the hidden flag from onHiddenChanged, so the label is refreshed only when the
     * screen becomes visible again; a null tree leaves the label unchanged.
     */
    private void updateReceiverText(boolean isHidden) {
        if (isHidden) {
            return;
        }

        // 更新选择接收人数据
        TreeNode rootNode = sessionManager.getPageHandler();
        if (rootNode == null) {
            return;
        }
        // Names from the tree are joined into one string; an empty result falls back to the
        // placeholder through setTextOrPlaceholder.
        String name = AppUtils2.joinNodeNames(rootNode);
        AppUtils2.setTextOrPlaceholder(receiverText, name, AppUtils2.getAppString(R.string.homework_send_receiver_placeholder));
    }


    /**
     * Returns null when no receiver tree exists; otherwise a JSON object with four id lists, for
     * example {"classIds":[11],"members":[],"groupIds":[7],"childrens":[]}, with key order decided
     * by HashMap.
     */
    private String buildReceiverJson() {
        String receiver = null;
        HashMap<String, Object> receivers = new HashMap<>();
        List<Long> classIds = new ArrayList<>();//班级id
        List<Long> members = new ArrayList<>();
        List<Long> groupIds = new ArrayList<>();
        List<Long> childrens = new ArrayList<>();

        // The lists stay empty and no JSON is built unless the tree is present, so sendHomework
        // passes null receiverIDs in that case.
        TreeNode rootNodeList = sessionManager.getPageHandler();
        if(rootNodeList != null){
            collectReceivers(rootNodeList, groupIds, classIds, members, childrens);
            //接收人 类型
            receivers.put("classIds",classIds);
            receivers.put("members",members);
            receivers.put("groupIds",groupIds);
            receivers.put("childrens",childrens);

            // Gson turns each List<Long> into a JSON array of numbers.
            Gson gson = new Gson();
            receiver = gson.toJson(receivers);
        }
        return receiver;
    }

    /**
     * Walks the receiver tree: nodes below level 1 are recursed into, and for each node at level 1
     * or deeper its children are the selectable groups or classes, whose own children are
     * individual members.
     */
    private void collectReceivers(TreeNode node, List<Long> groupIds, List<Long> classIds,
                                  List<Long> members, List<Long> childrens) {
        if(node == null){
            return;
        }
        for (TreeNode child : node.getChildren()) {
            // Level-0 nodes only group other nodes, so the walk descends until it reaches a
            // level-1 node.
            if(child.getLevel() < 1){
                collectReceivers(child, groupIds, classIds, members, childrens);
            }else{
                for(TreeNode grandson : child.getChildren()){
                    if(grandson.isChecked()){
                        // A checked entry of type 2 is sent as a group id, any other type as a
                        // class id; its members are then not listed one by one.
                        if(grandson.getType() == 2){
                            groupIds.add(grandson.getId());
                        }else{
                            classIds.add(grandson.getId());
                        }
                    }

                    // 未整体选中的节点，收集其下选中的成员
                    if(!sessionManager.getCurrentUser().isSelectByGroup() && grandson.getChildren() != null){
                        // Runs only when the current user does not select by whole group;
                        // per-member ids are then gathered from entries that are not themselves
                        // checked.
                        List<TreeNode> grandsonChildList = grandson.getChildren();
                        for(TreeNode grandsonChild : grandsonChildList){
                            // A fully checked entry is already sent by id above, so each of its
                            // members is skipped.
                            if(grandson.isChecked()){
                                continue;
                            }
                            // contains keeps a member that appears under two entries from being
                            // added twice, e.g. id 42 under two classes is listed once.
                            if(grandsonChild.isChecked() && !members.contains(grandsonChild.getId())){
                                members.add(grandsonChild.getId());
                                // Type 1 members also add their child id to the childrens list,
                                // alongside their own id in members.
                                if(grandsonChild.getType() == 1){
                                    childrens.add(grandsonChild.getChildId());
                                }
                            }
                        }
                    }
                }

            }
        }
    }


    /**
     * Stops playback, hands the shortVersion flag to MessageListScreen, then clears the manager
     * page; it does not close the screen itself.
     */
    private void exitScreen() {
        AppUtils2.hideKeyboard();

        // 停止播放
        AudioPlayer.getInstance().stop();
        // The static flag is read before it is reset below, so the bundle carries the value set
        // while this screen was open.
        boolean ret = isShortVersion;

        Bundle bundle = new Bundle();
        bundle.putBoolean("shortVersion", ret);
        engine.putScreenArgs(bundle, MessageListScreen.TAG);

        // Drops the shared receiver state so the next compose screen starts without the old
        // selection.
        sessionManager.clearPage();

        isShortVersion = false;

    }

    /**
     * Asks for confirmation only when buildDraft shows any input; confirming calls exitScreen,
     * cancelling just closes the dialog.
     */
    @Override
    public void onBack() {
        // isDraftEmpty is judged on the same snapshot that would be saved, so a receiver label
        // still at its placeholder counts as empty.
        if (!AppUtils2.isDraftEmpty(buildDraft())) {

            new AlertDialog.Builder(getActivity()).setTitle(R.string.tip)
                    .setMessage(R.string.homework_tip_cancel_edit)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitScreen();
                        }

                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .show();

        } else {
            exitScreen();
        }
    }


    /**
     * Inflates the layout, then runs the init steps in dependency order: initViews needs rootView,
     * initData needs the views, initListeners attaches to both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.homework_send_screen, container, false);

        initWindow();
        initViews();
        initData();
        initListeners();

        return rootView;
    }

    /**
     * Logs only; the screen keeps its state across refresh calls.
     */
    @Override
    public void refresh(boolean isRefresh) {
        AppLog.info("refresh");
    }

    /**
     * Forwards the hidden flag so receivers picked on another screen appear here when this one is
     * shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateReceiverText(hidden);
    }

    /**
     * Stops any voice playback when the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        AudioPlayer.getInstance().stop();
    }

    /**
     * Reports this screen to page tracking under a fixed path and title.
     */
    @Override
    protected void screenTrack() {
        super.screenTrack();
        engine.trackPage("/teach/homework", "作业");
    }

    /**
     * checkIsKickOut runs on every resume; a kicked-out session reaches onKickOut.
     */
    @Override
    public void onResume() {
        super.onResume();

        checkIsKickOut();

        AppLog.info("onResume~~~~~~~~~~~~~~~~~~~~~~");
    }



    /**
     * The position comes from the picker, which was filled from the same AppUtils2.subjectPicks
     * list in initData.
     */
    private void pickSubjectAt(int position) {
        MSHomeworkSubjectPickData subjectInfo = AppUtils2.subjectPicks.get(position);
        showSubject(subjectInfo);
    }

    /**
     * Ignores null, so a missing saved subject or draft subject leaves any current choice
     * untouched.
     */
    private void showSubject(MSHomeworkSubjectPickData subjectInfo) {
        if (subjectInfo == null) {
            return;
        }
        selectedSubject = subjectInfo;
        AppUtils2.setTextOrPlaceholder(subjectText,
                selectedSubject.getSubjectName(), AppUtils2.getAppString(R.string.homework_send_subject_placeholder));
    }

    /**
     * Opens the picker on the current subject; without one it starts at the first entry.
     */
    private void showSubjectPicker() {

        if (subjectPicker == null) {
            return;
        }

        if (selectedSubject != null) {
            // indexOf relies on equals of MSHomeworkSubjectPickData to find the selected item in
            // the shared list.
            int position = AppUtils2.subjectPicks.indexOf(selectedSubject);
            subjectPicker.setSelectOptions(position);
        } else {
            subjectPicker.setSelectOptions(0);
        }

        subjectPicker.show();
    }

    /**
     * Receiver picking is handed to the manager; the result comes back through the shared tree and
     * onHiddenChanged.
     */
    private void selectReceiver() {
        AppUtils2.hideKeyboard();

        sessionManager.startPublishing();

    }

    /**
     * Shows the dialog only when initViews has created it.
     */
    private void showAudioRecorder() {
        if (audioRecordDialog != null) {
            audioRecordDialog.show();
        }
    }

    /**
     * The top bar's right text starts the same manager flow as the receiver row.
     */
    private void onRightClick() {
        AppUtils2.hideKeyboard();
        sessionManager.startPublishing();
    }



    /**
     * 发布作业
     */
    private void sendHomework(List<String> images, List<String> imageSuffixs, String voice, int voiceLength) {
        // Receivers are read from the shared tree at publish time, not from the label, which is
        // sent separately as receiverName.
        String receiver = buildReceiverJson();
        AppLog.info("dcc", "receiver:"+receiver);
        // 通知服务器
        PublishHomeworkReq.Builder builder = new PublishHomeworkReq.Builder();
        // The receipt flag is 1 only when the receipt label reads "是"; memberType is always 2
        // here, and the text is sent as bytes in the platform default charset.
        builder.sender(sessionManager.getUserId())
                .senderName(sessionManager.getCurrentUser().getSendName())
                .homeworkType(selectedSubject.getSubjectType())
                .receiverIDs(receiver)
                .receiverName(receiverText.getText().toString())
                .isReceipt(receiptText.getText().toString().equalsIgnoreCase("是") ? 1 : 0)
                .memberType(2)
                .content(ByteString.of(contentEdit.getText().toString().getBytes()));

        // ContentType (1 文本，2 图片，3 语音，4 图片+语音)
        int contentType = 1;
        // Worked case: one image and a recording give 1 → 2 → 4; only a recording gives 3; neither
        // gives the default 1.
        if (images != null && images.size() != 0) { // 图片
            builder.thumbImages(images);
            builder.imageSuffixs(imageSuffixs);
            contentType = 2;
        }
        // A recording is sent as a single voice reference with its length and a fixed "amr"
        // suffix.
        if (!TextUtils.isEmpty(voice)) {          // 录音, 只支持一段录音
            if (contentType == 2) {
                contentType = 4;
            } else {
                contentType = 3;
            }
            builder.voice(voice);
            builder.voiceLength(voiceLength);
            builder.voiceSuffix("amr");
        }

        // contentType is set last, after both attachment checks have adjusted it.
        builder.contentType(contentType);
        sessionManager.publishHomework(builder.build(), publishCallback);
    }

    /**
     * Receives the publish outcome; both paths dismiss the progress dialog opened in
     * submitHomework.
     */
    private NetCallback publishCallback = new NetCallback() {
        // Dismisses the progress dialog and shows the timeout string resource.
        @Override
        public void onComplete() {
            cancelInProgress();
            Toast.makeText(getActivity(), R.string.homework_tip_timeout, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResult(Object result) {
            cancelInProgress();
            PublishHomeworkRes response = (PublishHomeworkRes) result;
            // A null response or any non-zero error code counts as failure; the form is left
            // intact so it can be sent again.
            if (response == null || response.errorCode.code != 0) {
                Toast.makeText(getActivity(), R.string.send_failed, Toast.LENGTH_SHORT).show();
                return;
            }

            AppUtils2.hideKeyboard();

            // Only a successful publish stores the subject type, which initData reads as the next
            // default.
            if (selectedSubject != null) {
                AppUtils2.saveSubjectType(selectedSubject.getSubjectType());
            }

            // Clears the shared receiver state after a successful send; the screen stays open.
            sessionManager.clearPage();
            Toast.makeText(getActivity(), R.string.send_ok, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Shared handler for the form rows; it branches on the clicked view id and hides the keyboard
     * before opening any picker or dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Subject row: opens the options picker positioned on the current choice.
            if (id == R.id.ll_select_subject) {

                AppUtils2.hideKeyboard();

                // 选择科目
                showSubjectPicker();
            } else if (id == R.id.ll_select_receiver) {

                AppUtils2.hideKeyboard();

                // 选择接收人
                selectReceiver();
            } else if (id == R.id.rl_add_audio) {

                AppUtils2.hideKeyboard();

                // 弹出录音窗口
                if (MPermissionUtil.hasPermissions(getContext(), MPermissionUtil.PermissionRequest.AUDIO_RECORD.getPermissions())) {

                    showAudioRecorder();

                } else {
                    // The stored value is empty when the permission was never denied or was
                    // granted since, a time in milliseconds after a denial, or that time followed
                    // by "#" when the system no longer shows its prompt.
                    String requestTime = PreferenceUtil.getInstance().getKeyValue("homework_send_audio_permission");
                    if (!TextUtils.isEmpty(requestTime)) {
                        // The "#" check comes before parseLong, because a value ending in "#"
                        // cannot be parsed as a number.
                        if (requestTime.endsWith("#")) {
                            showAudioDeniedDialog();
                            return;
                        }
                        // A request refused within the last 2 × 24 × 3600 × 1000 = 172,800,000 ms
                        // (48 hours) sends the user to settings instead of asking again.
                        long time = Long.parseLong(requestTime);
                        if (System.currentTimeMillis() - time <= 2 * 24 * 3600 * 1000L) {
                            showAudioSettingsTip();
                            return;
                        }
                    }

                    // Reached with no stored refusal or one older than 48 hours: explains the need
                    // and lets the user request the permission again.
                    showAudioRationale();

                }


            } else if (id == R.id.btn_send) {
                // Sending requires the safety row to read "是"; otherwise only a reminder toast is
                // shown.
                if (safetyAgreeText.getText().toString().equalsIgnoreCase("是")){

                    AppUtils2.hideKeyboard();
                    // 提交服务器
                    submitHomework();
                }else{
                    Toast.makeText(engine.getActivity(), getString(R.string.tip_checko_first_safety), Toast.LENGTH_SHORT).show();
                }

            } else if (id == R.id.cb_filter_recipt) {
                // Created lazily and reused, so the choice callback is attached once; the
                // isShowing check keeps a second tap from opening it twice.
                if (receiptDialog == null) {
                    receiptDialog = new BottomSelectDialog(getContext(), new BottomSelectDialog.OnBottomSelectListener() {
                        @Override
                        public void onChoice(boolean isOk) {
                            receiptText.setText(isOk ? "是" : "否");
                        }
                    });
                }
                if (receiptDialog.isShowing()) return;

                receiptDialog.show();
            } else if (id == R.id.cb_safety_loophole_agree) {
                // Same lazy dialog pattern as the receipt row; the chosen answer is written into
                // the label that the send button checks.
                if (safetyDialog == null) {
                    safetyDialog = new BottomSelectDialog(getContext(), new BottomSelectDialog.OnBottomSelectListener() {
                        @Override
                        public void onChoice(boolean isOk) {
                            safetyAgreeText.setText(isOk ? "是" : "否");
                        }
                    });
                }
                if (safetyDialog.isShowing()) return;
                safetyDialog.show();
            }
        }
    };

    /**
     * Only onRecordFinish changes the form; the too-short and saved callbacks show toasts, and the
     * remaining callbacks do nothing.
     */
    private AudioRecordDialog.AudioRecordListener audioRecordListener = new AudioRecordDialog.AudioRecordListener() {

        @Override
        public void onRecordStart() {
        }

        // Loads the finished recording into the preview with its length, which submitHomework and
        // buildDraft read later.
        @Override
        public void onRecordFinish(float time, String path) {

            if (audioPreview != null) {
                audioPreview.setAudio(time, path);

            }
        }

        @Override
        public void onTimeUpdate() {

        }

        @Override
        public void onRecordTooShort() {
            Toast.makeText(getActivity(), "录音时间太短", Toast.LENGTH_SHORT).show();
        }

        // Shows a toast reporting that recording failed and suggesting a check of the recording
        // permission.
        @Override
        public void onRecordSaved() {
            Toast.makeText(getActivity(), "录制失败，请查看是否有录音权限。", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRecordAbandoned() {

        }
    };

    /**
     * Hides the add-audio row while the preview plays and shows it again when playback stops.
     */
    private MSAudioPreviewView.PreviewListener audioPreviewListener = new MSAudioPreviewView.PreviewListener() {
        @Override
        public void onPlay() {
            if (audioLayout != null) {
                audioLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onStop() {
            if (audioLayout != null) {
                audioLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Handles taps on the photo grid: preview an existing photo, add one if none exists, or remove
     * one.
     */
    private PhotoGridAdapter.PhotoActionListener imageGridListener = new PhotoGridAdapter.PhotoActionListener() {
        @Override
        public void onPhotoClick(int position, View anchorView) {
            // Marks this as a preview request, so a later storage grant reopens the preview at
            // imagePosition rather than the gallery picker.
            pickingFromGallery = false;
            imagePosition = position;
            if (MPermissionUtil.hasPermissions(getContext(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
                PhotoPicker.newPreviewBuilder(engine.getActivity())
                        .setEditable(false)     // 预览图片
                        .setCurrentPosition(imagePosition)
                        .setImageList(imageAdapter.getPhotos())
                        .start();
            } else {
                // Same stored-refusal check as the audio row, using the gallery key shared with
                // the action sheet's gallery option.
                String requestTime = PreferenceUtil.getInstance().getKeyValue("homework_send_gallery_permission");
                if (!TextUtils.isEmpty(requestTime)) {
                    if (requestTime.endsWith("#")) {
                        showGalleryDeniedDialog();
                        return;
                    }
                    long time = Long.parseLong(requestTime);
                    if (System.currentTimeMillis() - time <= 2 * 24 * 3600 * 1000L) {
                        showGallerySettingsTip();
                        return;
                    }
                }

                showGalleryRationale();

            }

        }

        // Checks free disk space before the limit, then offers camera or gallery through an action
        // sheet.
        @Override
        public void onAddClick(int position, View anchorView) {
            if (!checkDiskEnough()) {
                Toast.makeText(engine.getActivity(), getString(R.string.tip_clear_sdcard), Toast.LENGTH_SHORT).show();
                return;
            }
            // Mirrors the adapter's maximum of one photo; with a photo already present the sheet
            // is not shown.
            if (imageAdapter.getPhotos().size() >= 1) {
                Toast.makeText(engine.getActivity().getApplicationContext(), "只能选取一张图片", Toast.LENGTH_SHORT).show();
                return;
            }

            ActionSheetFragment.createBuilder(engine.getActivity().getApplicationContext(), engine.getActivity().getSupportFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles("拍照", "相册")
                    .setListener(actionSheetListener)
                    .setStyle(R.style.ms_action_sheet_style_flat)
                    .show();
        }

        // Removes the photo at the tapped position, which frees the slot for onAddClick.
        @Override
        public void onDeleteClick(int position, View anchorView) {
            imageAdapter.removePhoto(position);
        }
    };

    /**
     * Only onDismiss acts; a non-cancelled dismissal with index 0 opens the camera and index 1 the
     * gallery.
     */
    private ActionSheetFragment.ActionSheetListener actionSheetListener = new ActionSheetFragment.ActionSheetListener() {
        @Override
        public void onItemClick(ActionSheetFragment view, int index) {

        }

        @Override
        public void onWillDismiss(ActionSheetFragment view, Integer index, boolean isCancle) {

        }

        @Override
        public void onDismiss(ActionSheetFragment view, Integer index, boolean isCancle) {
            if (!isCancle) {
                // Index 0 is the first button title passed to setOtherButtonTitles, the camera;
                // index 1 is the gallery.
                if (index == 0) {

                    // 照相获取图片
                    if (MPermissionUtil.hasPermissions(getActivity(), MPermissionUtil.PermissionRequest.CAMERA.getPermissions())) {
                        // The capture is written to photoPath from the base class, and the result
                        // arrives through onActivityResult and photoPickerListener.
                        PhotoPicker.newCameraBuilder(engine.getActivity(), getOutputMediaFileUri(), photoPath)
                                .start();
                    } else {
                        String requestTime = PreferenceUtil.getInstance().getKeyValue("homework_send_camera_permission");
                        if (!TextUtils.isEmpty(requestTime)) {
                            if (requestTime.endsWith("#")) {
                                showCameraDeniedDialog();
                                return;
                            }
                            long time = Long.parseLong(requestTime);
                            if (System.currentTimeMillis() - time <= 2 * 24 * 3600 * 1000L) {
                                showCameraSettingsTip();
                                return;
                            }
                        }

                        showCameraRationale();

                    }
                } else if (index == 1) {
                    // 相册获取图片
                    pickingFromGallery = true;
                    // The picker is told how many photos already exist and allows one in total.
                    if (MPermissionUtil.hasPermissions(getContext(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
                        PhotoPicker.newPickerBuilder(engine.getActivity())
                                .setSelectedCount(imageAdapter.getPhotos().size())
                                .setMaxCount(1)
                                .start();
                    } else {
                        String requestTime = PreferenceUtil.getInstance().getKeyValue("homework_send_gallery_permission");
                        if (!TextUtils.isEmpty(requestTime)) {
                            if (requestTime.endsWith("#")) {
                                showGalleryDeniedDialog();
                                return;
                            }
                            long time = Long.parseLong(requestTime);
                            if (System.currentTimeMillis() - time <= 2 * 24 * 3600 * 1000L) {
                                showGallerySettingsTip();
                                return;
                            }
                        }

                        showGalleryRationale();

                    }
                }

            }
        }
    };

    /**
     * Handles paste in the content box by appending clipboard text at the end of the current text
     * rather than at the cursor.
     */
    private MSNoEmojiEditText.PasteListener contentInsertListener = new MSNoEmojiEditText.PasteListener() {
        @Override
        public void onPaste() {
            // Nothing is appended when the clipboard holds no text.
            if (AppUtils2.hasClipboardText()){
               String text = AppUtils2.getClipboardText();
               contentEdit.append(text);
            }
        }
    };

    /**
     * Camera, gallery and preview results all use PhotoPicker request codes, so one call routes
     * each of them to photoPickerListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理同一个界面多个 RequestCode 的情况，统一转给工具类处理。
        PhotoPicker.handleActivityResult(requestCode, resultCode, data, photoPickerListener);
    }

    /**
     * Applies picker results to the grid adapter: captures and selections are added, edits replace
     * the whole list.
     */
    private PhotoPicker.ResultCallback photoPickerListener = new PhotoPicker.ResultCallback() {
        @Override
        public void onImageCaptured(ImageItem image) {
            imageAdapter.addPhoto(image);
        }

        @Override
        public void onImagesSelected(final List<ImageItem> images) {
            imageAdapter.addPhotos(images);
        }

        @Override
        public void onImagesEdited(final List<ImageItem> images) {
            imageAdapter.setPhotos(images);
        }
    };

    /**
     * Only the first-level position is used, since the picker is filled with one flat list.
     */
    private OptionsPickerView.OnOptionsSelectListener subjectSelectListener = new OptionsPickerView.OnOptionsSelectListener() {
        @Override
        public void onOptionsSelect(int options1, int option2, int options3, View v) {
            //返回的分别是三个级别的选中位置
            pickSubjectAt(options1);
        }
    };

    /**
     * Handles the three permission requests of this screen; on a full grant the stored refusal is
     * removed and the blocked action is started, otherwise the refusal time is stored.
     */
    @Override
    public void onPermissionsResult(int requestCode, String[] permissions,
                                    int[] grantResults) {
        // An empty permissions array carries no result, so nothing is stored or started.
        if (permissions.length == 0) {
            return;
        }
        if (requestCode == MPermissionUtil.PermissionRequest.CAMERA.getRequestCode()) {


            int grantCount = 0;
            int deniedCount = 0;
            // A refusal is counted as permanent only when the system would no longer show its
            // rationale for that permission.
            for (int p = 0; p < permissions.length; p++) {
                if (grantResults[p] == PackageManager.PERMISSION_GRANTED) {
                    grantCount++;
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[p])) {
                        deniedCount++;
                    }
                }
            }
            // All requested permissions must be granted; one refusal among two requested counts as
            // a refusal.
            if (grantCount == permissions.length) {
                // User granted permission
                PreferenceUtil.getInstance().removeKeyValue("homework_send_camera_permission");
                PhotoPicker.newCameraBuilder(engine.getActivity(), getOutputMediaFileUri(), photoPath)
                        .start();

            } else {
                // The plain time is written first; when any refusal is permanent it is overwritten
                // right away with the "#" form, e.g. "1700000000000#".
                PreferenceUtil.getInstance().putKeyValue("homework_send_camera_permission", System.currentTimeMillis() + "");
                // User denied permission
                if (deniedCount > 0) {
                    PreferenceUtil.getInstance().putKeyValue("homework_send_camera_permission", System.currentTimeMillis() + "#");
                    showCameraDeniedDialog();
                }
            }

        } else if (requestCode == MPermissionUtil.PermissionRequest.AUDIO_RECORD.getRequestCode()) {

            int grantCount = 0;
            int deniedCount = 0;
            for (int p = 0; p < permissions.length; p++) {
                if (grantResults[p] == PackageManager.PERMISSION_GRANTED) {
                    grantCount++;
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[p])) {
                        deniedCount++;
                    }
                }
            }
            if (grantCount == permissions.length) {
                // User granted permission
                PreferenceUtil.getInstance().removeKeyValue("homework_send_audio_permission");
                showAudioRecorder();
            } else {
                PreferenceUtil.getInstance().putKeyValue("homework_send_audio_permission", System.currentTimeMillis() + "");
                // User denied permission
                if (deniedCount > 0) {
                    PreferenceUtil.getInstance().putKeyValue("homework_send_audio_permission", System.currentTimeMillis() + "#");
                    showAudioDeniedDialog();

                }
            }

        } else if (requestCode == MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode()) {


            int grantCount = 0;
            int deniedCount = 0;
            for (int p = 0; p < permissions.length; p++) {
                if (grantResults[p] == PackageManager.PERMISSION_GRANTED) {
                    grantCount++;
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[p])) {
                        deniedCount++;
                    }
                }
            }
            if (grantCount == permissions.length) {
                // User granted permission
                PreferenceUtil.getInstance().removeKeyValue("homework_send_gallery_permission");
                // Resumes whichever storage action triggered the request, using the flag and
                // position saved before asking.
                if (pickingFromGallery) {
                    PhotoPicker.newPickerBuilder(engine.getActivity())
                            .setSelectedCount(imageAdapter.getPhotos().size())
                            .setMaxCount(1)
                            .start();
                } else {
                    PhotoPicker.newPreviewBuilder(engine.getActivity())
                            .setEditable(false)     // 预览图片
                            .setCurrentPosition(imagePosition)
                            .setImageList(imageAdapter.getPhotos())
                            .start();
                }
            } else {
                PreferenceUtil.getInstance().putKeyValue("homework_send_gallery_permission", System.currentTimeMillis() + "");
                // User denied permission

                if (deniedCount > 0) {
                    PreferenceUtil.getInstance().putKeyValue("homework_send_gallery_permission", System.currentTimeMillis() + "#");
                    showGalleryDeniedDialog();
                }
            }

        }
    }


    /**
     * Explains camera use; confirming asks the system for the camera permission again, and its
     * result arrives in onPermissionsResult.
     */
    private void showCameraRationale() {
        new AlertDialog.Builder(engine.getActivity()).setTitle(R.string.tip)
                .setMessage(R.string.camera_permission_request_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // try again
                        ActivityCompat.requestPermissions(engine.getActivity(),
                                MPermissionUtil.PermissionRequest.CAMERA.getPermissions(), MPermissionUtil.PermissionRequest.CAMERA.getRequestCode());
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Shown for a refusal within 48 hours; confirming opens the app settings page instead of
     * asking again.
     */
    private void showCameraSettingsTip() {
        new AlertDialog.Builder(engine.getActivity()).setTitle(R.string.tip)
                .setMessage(R.string.camera_permission_request_later_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getActivity());
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Shown after a permanent refusal; only the settings page can grant the permission now.
     */
    private void showCameraDeniedDialog() {
        new AlertDialog.Builder(engine.getActivity()).setTitle(R.string.tip)
                .setMessage(R.string.camera_permission_request_permanent_denied_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getActivity());
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Microphone counterpart of showCameraRationale; confirming requests the recording permission
     * with its own request code.
     */
    private void showAudioRationale() {
        new AlertDialog.Builder(engine.getActivity()).setTitle(R.string.tip)
                .setMessage(R.string.audio_permission_request_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // try again
                        ActivityCompat.requestPermissions(engine.getActivity(),
                                MPermissionUtil.PermissionRequest.AUDIO_RECORD.getPermissions(), MPermissionUtil.PermissionRequest.AUDIO_RECORD.getRequestCode());
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Shown when recording was refused within 48 hours; confirming opens the app settings page.
     */
    private void showAudioSettingsTip() {
        new AlertDialog.Builder(engine.getActivity()).setTitle(R.string.tip)
                .setMessage(R.string.audio_permission_request_later_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getActivity());
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Shown after the recording permission was permanently refused; confirming opens the app
     * settings page.
     */
    private void showAudioDeniedDialog() {
        new AlertDialog.Builder(engine.getActivity()).setTitle(R.string.tip)
                .setMessage(R.string.audio_permission_request_permanent_denied_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getActivity());
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Storage counterpart of the rationale dialogs; the grant is resumed according to
     * pickingFromGallery.
     */
    private void showGalleryRationale() {
        new AlertDialog.Builder(engine.getActivity()).setTitle(R.string.tip)
                .setMessage(R.string.gallery_permission_request_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // try again
                        ActivityCompat.requestPermissions(engine.getActivity(),
                                MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode());
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Shown when storage access was refused within 48 hours; confirming opens the app settings
     * page.
     */
    private void showGallerySettingsTip() {
        new AlertDialog.Builder(engine.getActivity()).setTitle(R.string.tip)
                .setMessage(R.string.gallery_permission_request_later_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getActivity());
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Shown after storage access was permanently refused; confirming opens the app settings page.
     */
    private void showGalleryDeniedDialog() {
        new AlertDialog.Builder(engine.getActivity()).setTitle(R.string.tip)
                .setMessage(R.string.gallery_permission_request_permanent_denied_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getActivity());
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Saves the whole form under "save_homework"; onRestoreInstanceMap reads the same key, so the
     * two must stay in step.
     */
    @Override
    protected void onSaveInstanceMap(HashMap<String, Object> state) {
        AppLog.info("*onSaveInstanceMap");
        state.put("save_homework", buildDraft());
    }

    /**
     * Only stores the draft; it is applied later when initData calls restoreDraft.
     */
    @Override
    protected void onRestoreInstanceMap(HashMap<String, Object> state) {
        AppLog.info("*onRestoreInstanceMap");
        savedDraft = (MSHomeworkSendDraft) state.get("save_homework");
    }
}
