/*
 * Composes and sends a notice or homework message from a fragment screen: text, up to nine images,
 * one voice recording, receivers chosen on other screens, and receipt, hide-prefix and
 * scheduled-send options. The draft lives in a NoticeMessage shared through NoticeStore2.
 * saveDraft writes the form into it before each navigation and fillDraft reads it back, so the
 * form survives trips to the contact and photo screens. Sending builds a
 * SendNoticeMessageProtocol, packs it and hands it to the engine; handleMessage then processes the
 * reply by saving the notice and resetting the form. messageType picks the receiver store:
 * NoticeContactDao for 1, NoticeContactCache for 2.
 */
package com.obnolio.xiaoxuntong.screens.notice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.util.MSUtil;
import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.notice.SendNoticeMessageProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.audio.RecordTouchListener;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.PhotoUploadManager;
import com.obnolio.xiaoxuntong.forum.UploadImageInfo;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoBucketState;
import com.obnolio.xiaoxuntong.notice.NoticeContactCache;
import com.obnolio.xiaoxuntong.notice.NoticeContactDao;
import com.obnolio.xiaoxuntong.notice.NoticeStore2;
import com.obnolio.xiaoxuntong.adapter4.ImageUploadAdapter;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.adapter4.TreeNode;
import com.obnolio.xiaoxuntong.screens.base.MediaPickerFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.DateUtil2;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.PolicyNavigator;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.util.StyledText;
import com.obnolio.xiaoxuntong.widget.BottomSelectDialog;
import com.obnolio.xiaoxuntong.widget.DateTimePickerDialog;
import com.obnolio.xiaoxuntong.widget.MSAudioPreviewView;
import com.obnolio.xiaoxuntong.widget.MSNoEmojiEditText;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.google.gson.Gson;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment screen that also takes recorder callbacks from RecordTouchListener and paste events
 * from the no-emoji content editor, so recording progress and clipboard text flow straight into
 * this screen's state.
 */
public class NoticeSendScreen extends MediaPickerFragment implements
        RecordTouchListener.RecordCallback, MSNoEmojiEditText.PasteListener {

    private View rootView = null;
    private TopBar topBar = null;
    private TextView receiverText = null;
    private MSNoEmojiEditText contentEdit = null;
    private TextView receiversNumText = null;
    private TextView timeValueText = null;

    private TextView wordCountText;
    private CheckBox receiptCheck;
    private CheckBox timeSendCheck;

    private RelativeLayout emojiLayout;
    private ImageView msgSwitchBtn;//键盘表情

    private RelativeLayout agreeRuleLayout;
    private CheckBox safetyAgreeCheck;

    /**
     * Replaced by the real display height in initViews; 480 only holds until then.
     */
    private int screenHeight = 480;

    /**
     * Source of the text copied by context menu item 1 in onContextItemSelected; a null value or
     * empty content copies nothing.
     */
    protected NoticeMessage contextNotice;

    private GridView imageGrid;

    private ImageUploadAdapter imageAdapter;

    private DateTimePickerDialog timePickDialog;

    private MSAudioPreviewView audioPreview;

    private View sendNoticeLayout;
    private View chooseSenderLayout;
    private View filterReceiptLayout;
    private View timeSendLayout;
    private View timeSelectLayout;
    private View addAudioLayout;
    private View inputControlArea;

    private PopupWindow recordPopup;
    private TextView recordTimeText;//弹出框加录音时间
    private TextView recordConfirmBtn;//录音确定按钮

    /**
     * Seconds reported by the recorder while and after recording, or the stored length when a
     * draft is reloaded; refreshAudioPreview and onRecordFinished compare it with 1 to decide
     * whether a usable recording exists.
     */
    private float recordDuration;
    /**
     * Local path of the current recording; empty means none. resetAfterSend sets it to null, which
     * TextUtils.isEmpty also treats as no recording.
     */
    private String audioPath = "";

    /**
     * Recording length that is sent as voiceLength and stored in the draft, truncated to int in
     * both places, so 4.8 becomes 4.
     */
    private float audioLength;
    private boolean inputFocused = false;
    /**
     * Renders elapsed seconds with one decimal, for example 2.34 as "2.3" and 0.05 as "0.0".
     */
    private DecimalFormat durationFormat = new DecimalFormat("#0.0");
    /**
     * Replaced with a fresh Handler on each showVideoLaterDialog call.
     */
    private Handler handler = new Handler();

    private ColumnsUpdater columnsUpdater;

    private RecordTouchListener recordHelper;

    private RelativeLayout hidePrefixLayout;
    private CheckBox hidePrefixCheck;

    /**
     * Recomputed by buildReceiverJson whenever a receiver tree is present; sendNotice reads it
     * only after building the receiver JSON, so the value matches the receivers being sent.
     */
    private int memberType = 2;

    private NoticeMessage currentNotice;
    private final String sendNoticeTag = "SEND_NOTFIY";
    /**
     * Loaded from preferences in onCreateView. 1 selects NoticeContactDao and a fixed title; 2
     * selects NoticeContactCache and the subject spinner.
     */
    private int messageType = 0;
    private ArrayAdapter subjectAdapter = null;
    /**
     * Default 3 is the first entry of subjectTypeValues, which matches spinner position 0;
     * saveDraft stores it in the draft's receipt state.
     */
    private int homeworkType = 3;
    /**
     * Indexed by spinner position in the subject listener; findSubjectIndex performs the reverse
     * lookup when a draft is restored.
     */
    private int[] subjectTypeValues = new int[] { 3, 2, 4, 12, 10, 13, 16, 9, 14, 0 };
    /**
     * Scheduled send time in milliseconds taken from the picker; 0 means none was chosen, and
     * saveDraft sets priority 1 only when it is positive.
     */
    private long atTime = 0;

    private PhotoUploadManager uploadImageManager = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read before inflating because initViews configures the top bar by type, and later steps
        // pick the contact store by it.
        messageType = PreferenceUtil.getInstance().getPreNoticeType();

        rootView = inflater.inflate(AppResources.LayoutRes.notice_send_screen, container, false);
        // The order matters: initViews finds the views and sets uploadImageManager, bindListeners
        // attaches handlers to those views, and loadCurrentNotice fills them last.
        initWindow();
        initViews();
        bindListeners();
        loadCurrentNotice();
        return rootView;

    }

    private void hideKeyboard() {
        // Uses the content editor's window token, so the keyboard is hidden for the whole window
        // whichever field opened it.
        InputMethodManager imm = (InputMethodManager) engine.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    private void toggleKeyboard() {
        // Flips keyboard visibility rather than forcing it open, so calling this while the
        // keyboard is already up hides it.
        InputMethodManager imm = (InputMethodManager) engine.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void resetRecordView() {
        // Returns the record popup to 0 seconds, the cancel style and a false tag, so the confirm
        // button will not show a preview until onRecordFinished accepts a new recording.
        recordTimeText.setText(getString(AppResources.StringRes2.chat_audio_second, 0));
        recordConfirmBtn.setBackgroundResource(AppResources.DrawableRes2.notice_record_cancel);
        recordConfirmBtn.setTag(AppResources.IdRes2.sound_record_status, false);
    }

    private void refreshAudioPreview() {
        // The add-audio entry shows only while no recording of at least one second is held; for
        // example, 0.6 seconds leaves it visible and 3.2 hides it.
        addAudioLayout.setVisibility(recordDuration < 1 ? View.VISIBLE : View.GONE);
        audioPreview.setAudio(audioLength, audioPath);
    }

    private void deleteAudioFile() {
        // The delete is best effort, and failures are only printed. The fields are reset only when
        // a path was set, so an empty path leaves recordDuration and audioLength as they are.
        if (!TextUtils.isEmpty(audioPath)) {
            try {
                File file = new File(audioPath);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioPath = "";
            audioLength = 0;
            recordDuration = 0;
        }
    }

    private void hideEmojiPanel() {
        if (emojiLayout != null) {
            emojiLayout.setVisibility(View.GONE);
        }
    }

    private void hideAllPanels() {
        // Called before dialogs and navigation so that the input area and emoji panel do not stay
        // open behind them.
        inputControlArea.setVisibility(View.GONE);
        if (emojiLayout != null) {
            // 表情
            emojiLayout.setVisibility(View.GONE);
        }
    }

    private void showAudioPermissionDialog() {
        // Explains the need before asking; confirming triggers the system request, whose result
        // arrives in onPermissionsResult under the AUDIO_RECORD request code.
        new AlertDialog.Builder(engine.getActivity())
                .setTitle(StringRes2.tip)
                .setMessage(StringRes2.audio_permission_request_tip)
                .setPositiveButton(StringRes2.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(engine.getActivity(),
                                        MPermissionUtil.PermissionRequest.AUDIO_RECORD.getPermissions(),
                                        MPermissionUtil.PermissionRequest.AUDIO_RECORD.getRequestCode());
                            }
                        })
                .setNegativeButton(StringRes2.cancel, null)
                .create().show();
    }

    private void showAudioPermissionLaterDialog() {
        // Shown when a denial was recorded less than two days ago; it sends the user to the app
        // settings instead of asking again.
        new AlertDialog.Builder(engine.getActivity())
                .setTitle(StringRes2.tip)
                .setMessage(StringRes2.audio_permission_request_later_tip)
                .setPositiveButton(StringRes2.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MPermissionUtil.openAppSettings(engine.getActivity());
                            }
                        })
                .setNegativeButton(StringRes2.cancel, null)
                .create().show();
    }
    private void showPermissionDeniedDialog() {
        // Shown for a denial that was stored with a "#" suffix or just reported as permanent; the
        // app settings are the only way left to grant the permission.
        new AlertDialog.Builder(engine.getActivity())
                .setTitle(StringRes2.tip)
                .setMessage(StringRes2.audio_permission_request_permanent_denied_tip)
                .setPositiveButton(StringRes2.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MPermissionUtil.openAppSettings(engine.getActivity());
                            }
                        })
                .setNegativeButton(StringRes2.cancel, null)
                .create().show();
    }
    /**
     * sendNotice sets contentType to 1 beforehand, and this method only raises it. For a normal
     * notice, images give 2, voice gives 3 and both give 4. With two images and a 5-second
     * recording, the image check sets 2, the audio block sets 3 and then 4, and the voice is sent
     * as bytes read from audioPath.
     */
    private void fillProtocolContent(SendNoticeMessageProtocol spm) {
        // 普通/紧急- 里面根据不同的情况分别 处理
        if (!currentNotice.isUrgent()) {
            spm.image = uploadImageManager.getImageBytes();
            spm.imageSuffixs = uploadImageManager.getImageTypes();

            if(spm.image != null && spm.image.length > 0){
                spm.contentType = 2;
            }

            if (!TextUtils.isEmpty(audioPath)) {
                spm.contentType = 3;
                spm.voice = AppUtils.readFileBytesByPath(audioPath);
                spm.voiceSuffix = "amr";
                spm.voiceLength = (int) audioLength;
                AppLog.info("dcc","protocol audio=" + spm.voiceLength);
                if(spm.image != null && spm.image.length > 0){
                    spm.contentType = 4;
                }
            }

        } else {
            // 紧急
            spm.oldSendMsgID = currentNotice.getNoticeId();

            // An urgent resend attaches no media bytes. It refers to the earlier send by id and
            // derives contentType from the draft's stored image paths and its title, which holds
            // the audio path, using the same 2/3/4 scheme.
            if(currentNotice.getImagePaths() != null && currentNotice.getImagePaths().length > 0){
                spm.contentType = 2;
            }

            if (!TextUtils.isEmpty(currentNotice.getTitle())) {
                spm.contentType = 3;

                if(currentNotice.getImagePaths() != null && currentNotice.getImagePaths().length > 0){
                    spm.contentType = 4;
                }
            }
        }
    }

    /**
     * Walks the selected contact tree and fills the four output lists in place, so callers pass
     * empty lists. A null root adds nothing.
     */
    private void collectReceivers(TreeNode node, List<Long> groupIds, List<Long> classIds,
                                            List<Long> memberIds, List<Long> childrenIds) {
        if (node == null) {
            return;
        }

        List<TreeNode> children = node.getChildren();
        for (TreeNode treeNode : children) {
            // Nodes below depth 1 only contain other nodes; recursing through them reaches the
            // depth-1 nodes, whose children are the selectable groups.
            if (treeNode.getDepth() < 1) {
                collectReceivers(treeNode, groupIds, classIds, memberIds, childrenIds);
                continue;
            }
            List<TreeNode> groups = treeNode.getChildren();
            for (TreeNode group : groups) {
                if (group.isChecked()) {
                    // A checked group with index 2 goes to groupIds, and a checked group with any
                    // other index goes to classIds.
                    if (group.getIndex() == 2) {
                        groupIds.add(group.getId());
                    } else {
                        classIds.add(group.getId());
                    }
                }
                // admins only collect single members when sending a notice
                if ((!UserInfoManager.getInstance().getUserInfo().isAdmin() || messageType == 1) && group.getChildren() != null) {
                    List<TreeNode> nodes = group.getChildren();
                    for (TreeNode treeNode1 : nodes) {
                        // A member counts only when its whole group is not checked, because a
                        // checked group already covers its members. The contains check stops a
                        // member listed under several groups from being added twice, and a member
                        // with index 1 also adds its order value to childrenIds.
                        if (!group.isChecked() && treeNode1.isChecked()) {
                            if (!memberIds.contains(treeNode1.getId())) {
                                memberIds.add(treeNode1.getId());
                                if (treeNode1.getIndex() == 1) {
                                    childrenIds.add(treeNode1.getOrder());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the form into currentNotice and creates it first if it is absent. Several
     * NoticeMessage slots carry form state that fillDraft reads back. Only finish=true persists
     * through saveNotice; either way the notice becomes the store's current notice for re-editing.
     */
    private void saveDraft(boolean finish) {
        UserInfo2 user = UserInfoManager.getInstance().getUserInfo();
        String recvIds = buildReceiverJson();
        String content = contentEdit.getText().toString();
        String recvNames = receiverText.getText().toString();

        if (currentNotice == null) {
            currentNotice = new NoticeMessage();
        }

        currentNotice.setGroupId(user.getUserId());
        currentNotice.setAuthorName(user.getUserName());
        currentNotice.setContent(content);
        currentNotice.setReadCount(-1);
        currentNotice.setSenderAvatar(AppUtils.splitAndPick(true, user.getAvatarUrl()));
        currentNotice.setSendDate(new Date());
        currentNotice.setContent(AppUtils.nullToEmpty(content));
        currentNotice.setAttachmentCount(0);
        // Both slots hold the displayed receiver names; fillDraft puts getUrl back into
        // receiverText when no live selection exists.
        currentNotice.setUrl(recvNames);
        currentNotice.setSendTarget(recvNames);
        // The receipt-state slot holds the subject type, which findSubjectIndex maps back to a
        // spinner position.
        currentNotice.setReceiptState(homeworkType);
        // The unread-count slot holds the receipt option as 1 or 0; fillDraft checks for exactly
        // 1.
        currentNotice.setUnreadCount(receiptCheck.isChecked() ? 1 : 0);
        // The max-length slot holds messageType.
        currentNotice.setMaxLength(messageType);

        if (atTime > 0) {
            currentNotice.setScheduleTime(atTime);
        }

        // The need-receipt slot holds the hide-prefix option, which fillHidePrefix restores.
        currentNotice.setNeedReceipt(hidePrefixCheck.isChecked());

        // The count and receiver JSON are written only while the matching store still has a
        // selection; otherwise the values saved earlier stay in the draft, and buildReceiverJson
        // can fall back to that JSON.
        if (messageType == 1
                && NoticeContactDao.getInstance(getActivity()).getSelectedNode() != null) {
            int count = NoticeContactDao.getInstance(getActivity()).getSelectedCount();
            currentNotice.setReplyCount(count);
            currentNotice.setAttachmentName(recvIds);
        } else if (messageType == 2) {
            if (NoticeContactCache.getInstance(getActivity()).getSelectedNode() != null) {
                int count = NoticeContactCache.getInstance(getActivity())
                        .getSelectedContactCount();
                currentNotice.setReplyCount(count);
                currentNotice.setAttachmentName(recvIds);
            }
        }

        List<UploadImageInfo> imageList = uploadImageManager.getImages();
        if (imageList != null && imageList.size() > 0) {
            // The arrays are sized by countPlaceholders, and each list position writes to the same
            // array index, so an unselected item leaves its slot null.
            int count = uploadImageManager.countPlaceholders();
            String[] imagePathStrings = new String[count];
            String[] thumbPathStrings = new String[count];

            int index = 0;
            for (UploadImageInfo image : imageList) {
                if (image.isSelected()) {
                    imagePathStrings[index] = image.getLocalPath();
                    thumbPathStrings[index] = image.getRemoteUrl();
                }
                ++index;
            }

            currentNotice.setImagePaths(imagePathStrings);
            currentNotice.setAttachments(thumbPathStrings);
        }

        AppLog.info("YN", "audioPath=" + audioPath);

        // The title slot holds the audio path and the send-state slot holds the length as an int;
        // fillAudio reads both back. An empty path still overwrites the title, but a null path
        // after resetAfterSend leaves it unchanged.
        if(audioPath != null){
            currentNotice.setTitle(audioPath);
            currentNotice.setSendState((int)audioLength);
        }

        // Priority 1 marks a draft that has a scheduled time, and 0 marks one without.
        if (atTime > 0) {
            currentNotice.setPriority(1);
        } else {
            currentNotice.setPriority(0);
        }

        if (finish) {
            NoticeStore2.getInstance().saveNotice(currentNotice);
        }
        NoticeStore2.getInstance().setCurrentNotice(currentNotice);
        // 用来再次编辑
    }

    private void initWindow() {
        // Starts with the keyboard hidden and resizes the window for it, so the bottom input area
        // stays above the keyboard; nothing is done while no activity is attached.
        if (engine.getActivity() != null) {
            engine.getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            engine.getActivity().getWindow()
                    .setBackgroundDrawableResource(AppResources.ColorRes2.background_gray);
        }
    }

    // init views
    private void initViews() {
        // Looks up all views once and prepares the adapters and dialogs. It reads currentNotice
        // early only to decide whether the audio delete button is shown; loadCurrentNotice reads
        // it again afterwards.
        screenHeight = engine.getActivity().getResources().getDisplayMetrics().heightPixels;

        topBar = (TopBar) rootView.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        // Type 1 shows a fixed title. Type 2 replaces the title with a subject spinner backed by a
        // resource array, whose positions must line up with subjectTypeValues.
        if (messageType == 1) {
            topBar.getTitle().setText(StringRes2.notice_send_title_text);
        } else if (messageType == 2) {
            topBar.getTitle().setVisibility(View.GONE);
            topBar.getSubjectTypeSpinner().setVisibility(View.VISIBLE);
            topBar.getSubjectTypeSpinnerArrow().setVisibility(View.VISIBLE);
            subjectAdapter = ArrayAdapter.createFromResource(engine.getActivity(),
                    AppResources.ArrayRes.homework_subject_list,
                    android.R.layout.simple_spinner_item);

            subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            topBar.getSubjectTypeSpinner().setAdapter(subjectAdapter);
        }

        topBar.getRightBtn().setVisibility(View.GONE);
        topBar.getRighTextView().setVisibility(View.VISIBLE);
        topBar.getRighTextView().setText(getString(StringRes2.btn_send));
        topBar.getRighTextView().setTextColor(0xff000000);

        receiverText = (TextView) rootView.findViewById(AppResources.IdRes2.tv_selected);
        contentEdit = (MSNoEmojiEditText) rootView.findViewById(AppResources.IdRes2.content_ed);
        currentNotice = NoticeStore2.getInstance().getCurrentNotice();
        receiversNumText = (TextView) rootView.findViewById(AppResources.IdRes2.receivers_num_tv);

        wordCountText = (TextView) rootView.findViewById(AppResources.IdRes2.tv_tip_count);

        chooseSenderLayout = rootView.findViewById(AppResources.IdRes2.choose_sender_ll);

        filterReceiptLayout = rootView.findViewById(AppResources.IdRes2.filter_recipt_rl);
        receiptCheck = (CheckBox) rootView.findViewById(AppResources.IdRes2.filter_recipt_chkbox);

        hidePrefixLayout = (RelativeLayout) rootView.findViewById(AppResources.IdRes2.rl_hide_prefix);
        hidePrefixCheck = (CheckBox) rootView.findViewById(AppResources.IdRes2.cb_hide_prefix);

        timeSendLayout = rootView.findViewById(AppResources.IdRes2.time_send_rl);
        timeSendCheck = (CheckBox) rootView.findViewById(AppResources.IdRes2.time_send_chkbox);

        timeSelectLayout = rootView.findViewById(AppResources.IdRes2.time_select_rl);
        timeValueText = (TextView) rootView.findViewById(AppResources.IdRes2.time_value_tv);

        addAudioLayout = rootView.findViewById(AppResources.IdRes2.add_audio_rl);

        audioPreview = (MSAudioPreviewView) rootView.findViewById(AppResources.IdRes2.msv_audio_preview);

        sendNoticeLayout = rootView.findViewById(AppResources.IdRes2.send_notice_l);

        // An urgent draft resends an existing notice, so its recording cannot be removed here; the
        // add-audio click also refuses edits in that case.
        if (currentNotice != null && currentNotice.isUrgent()) {
            audioPreview.setDeleteBtnVisible(false);
        } else {
            audioPreview.setDeleteBtnVisible(true);
        }

        imageGrid = (GridView) rootView.findViewById(AppResources.IdRes2.upload_image_gv);

        // The adapter receives the shared manager's list itself, so later changes to that list
        // appear after notifyDataSetChanged.
        uploadImageManager = PhotoUploadManager.getInstance();
        AppLog.warn("YN", "uploadImageManager.getImageList().size()=" + uploadImageManager.getImages().size());
        imageAdapter = new ImageUploadAdapter(imageGrid, engine.getActivity(),
                uploadImageManager.getImages());
        imageGrid.setAdapter(imageAdapter);

        // Created once per fragment instance. Picking a time stores its milliseconds in atTime and
        // shows the formatted text; cancelling keeps the previous values.
        if (timePickDialog == null) {
            timePickDialog = new DateTimePickerDialog(getActivity(),
                    new DateTimePickerDialog.OnDateTimeSelectListener() {

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onDateTimeSelected(String formatString, long milliSecond) {
                            atTime = milliSecond;
                            timeValueText.setText(formatString);
                        }
                    });
        }

        inputControlArea = rootView.findViewById(AppResources.IdRes2.input_control_area);

        msgSwitchBtn = (ImageView) rootView.findViewById(AppResources.IdRes2.msg_switch_btn);
        emojiLayout = (RelativeLayout) rootView.findViewById(AppResources.IdRes2.emoji_rl);

        agreeRuleLayout = (RelativeLayout)rootView.findViewById(AppResources.IdRes2.rl_agree_rule);
        safetyAgreeCheck = (CheckBox)rootView.findViewById(AppResources.IdRes2.cb_safety_loophole_agree);
        TextView tvRule = (TextView)rootView.findViewById(AppResources.IdRes2.tv_safety_loophole_agree);
        tvRule.setMovementMethod(LinkMovementMethod.getInstance());
        // A highlight colour of 0 is fully transparent, so tapping the link span leaves no
        // highlight block behind.
        tvRule.setHighlightColor(0);
        // Builds the agreement text with a clickable part that opens the policy page; the link
        // colour follows the isK12 theme choice.
        StyledText.from(getContext().getResources().getString(StringRes2.safety_loophole_agree))
                .setText(getContext().getResources().getString(StringRes2.safety_loophole_agree_and_protocol))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        PolicyNavigator.openSafetyLoopholePage();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(UserInfoManager.getInstance().getUserInfo().isK12 == 0 ? getResources().getColor(AppResources.ColorRes2.theme_color_baby) : getResources().getColor(AppResources.ColorRes2.theme_color));
                        ds.setUnderlineText(false);
                    }
                })
                .into(tvRule);
        // When isK12 is 0, the receiver label and option labels use the alternate theme colour to
        // match the link.
        if(UserInfoManager.getInstance().getUserInfo().isK12 == 0){
            receiverText.setTextColor(getResources().getColor(AppResources.ColorRes2.theme_color_baby));
            safetyAgreeCheck.setTextColor(getResources().getColor(AppResources.ColorRes2.theme_color_baby));
            hidePrefixCheck.setTextColor(getResources().getColor(AppResources.ColorRes2.theme_color_baby));
            receiptCheck.setTextColor(getResources().getColor(AppResources.ColorRes2.theme_color_baby));
            timeSendCheck.setTextColor(getResources().getColor(AppResources.ColorRes2.theme_color_baby));
        }

    }

    @SuppressLint("NewApi")
    private void bindListeners() {
        topBar.getLeftLayout().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        // The send click runs these steps in order: hide the keyboard, stop preview playback,
        // require a network connection, validate the input, and require the agreement box. Only
        // then does it show a progress dialog and send; handleMessage cancels that dialog when the
        // reply arrives.
        topBar.getRighTextView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                if(!TextUtils.isEmpty(audioPath)){
                    audioPreview.stopPlayer();
                }

                if (!checkNetConnected(true)) {
                    return;
                }

                if (!validateInput()) {
                    return;
                }

                if(safetyAgreeCheck.isChecked()){
                    showInProgress(getString(StringRes2.send_loading), false, true);
                    sendNotice();
                }else{
                    Toast.makeText(engine.getActivity(), getString(StringRes2.tip_checko_first_safety), Toast.LENGTH_SHORT).show();
                }

            }
        });

        topBar.getSubjectTypeSpinner().setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes subjectTypeValues; for example, position 2 gives type 4.
                homeworkType = subjectTypeValues[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        chooseSenderLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the store as being edited and saves the draft before leaving, so the text,
                // images and audio survive the contact picker. On return, onHiddenChanged
                // refreshes the receiver labels.
                hideKeyboard();
                hideAllPanels();

                if (messageType == 1) {
                    NoticeContactDao.getInstance(getActivity()).setEditing(true);
                } else {
                    NoticeContactCache.getInstance(getActivity()).setEditingContact(true);
                }
                saveDraft(false);
                if (messageType == 1) {
                    engine.showScreenWithHistory(122);
                } else {
                    engine.showScreenWithHistory(128);
                }
            }
        });

        contentEdit.setListener(this);

        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the word count on every edit, pasted text included.
                wordCountText.setText(getResources().getString(
                        AppResources.StringRes2.notice_text_input_word_count, s.length()));
            }
        });

        contentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Opens the keyboard only when focus is gained; losing focus changes nothing here.
                if (hasFocus) {
                    inputFocused = true;
                    toggleKeyboard();
                }
            }
        });

        contentEdit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                inputFocused = true;
                hideEmojiPanel();
            }
        });

        sendNoticeLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the child views handle touches
                // as usual.
                return false;
            }
        });

        filterReceiptLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideAllPanels();
                hiddenKeyboard();
                // The bottom dialog sets both the check state and a "是"/"否" label, so the label
                // always mirrors the option; the same pattern is used for hide-prefix, timed send
                // and the agreement.
                BottomSelectDialog bottomSelectDialog = new BottomSelectDialog(getContext(), new BottomSelectDialog.OnBottomSelectListener() {
                    @Override
                    public void onChoice(boolean choiceFlag) {
                        receiptCheck.setText(choiceFlag ? "是" : "否");
                        receiptCheck.setChecked(choiceFlag);
                    }
                });
                bottomSelectDialog.show();
            }
        });

        hidePrefixLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideAllPanels();
                hiddenKeyboard();
                BottomSelectDialog bottomSelectDialog = new BottomSelectDialog(getContext(), new BottomSelectDialog.OnBottomSelectListener() {
                    @Override
                    public void onChoice(boolean choiceFlag) {
                        hidePrefixCheck.setText(choiceFlag?"是":"否");
                        hidePrefixCheck.setChecked(choiceFlag);
                    }
                });
                bottomSelectDialog.show();
            }
        });

        timeSendLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideAllPanels();
                hideKeyboard();
                BottomSelectDialog bottomSelectDialog = new BottomSelectDialog(getContext(), new BottomSelectDialog.OnBottomSelectListener() {
                    @Override
                    public void onChoice(boolean choiceFlag) {
                        timeSendCheck.setText(choiceFlag?"是":"否");
                        timeSendCheck.setChecked(choiceFlag);
                        // The time row is shown only while timed send is chosen, and that row
                        // opens the picker.
                        timeSelectLayout
                                .setVisibility(timeSendCheck.isChecked() ? View.VISIBLE
                                        : View.GONE);

                        // Unchecking only clears the displayed time. sendNotice ignores atTime
                        // while the option is unchecked.
                        if (!timeSendCheck.isChecked()) {
                            timeValueText.setText("");
                        }
                    }
                });
                bottomSelectDialog.show();
            }
        });

        timeSelectLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideAllPanels();
                hideKeyboard();

                if (timePickDialog != null) {
                    timePickDialog.show();
                }
            }
        });
        agreeRuleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAllPanels();
                hideKeyboard();
                BottomSelectDialog bottomSelectDialog = new BottomSelectDialog(getContext(), new BottomSelectDialog.OnBottomSelectListener() {
                    @Override
                    public void onChoice(boolean choiceFlag) {
                        safetyAgreeCheck.setText(choiceFlag?"是":"否");
                        safetyAgreeCheck.setChecked(choiceFlag);
                    }
                });
                bottomSelectDialog.show();
            }
        });

        imageAdapter.setListener(new ImageUploadAdapter.ImageActionListener() {

            @Override
            public void onDelete(int position) {
                // Removes the item, then posts a column re-layout through showVideoLaterDialog. It
                // adds a placeholder back when the manager reports no picked image and fewer than
                // 9 items remain, and refreshes the adapter with the same list.
                uploadImageManager.getImages().remove(position);
                showVideoLaterDialog();

                if (!uploadImageManager.hasPickedImage() && uploadImageManager.getImages().size() < 9) {
                    uploadImageManager.addPlaceholder();
                }

                imageAdapter.setImages(uploadImageManager.getImages());
                imageAdapter.notifyDataSetChanged();

            }

            @Override
            public void onImageClick(int position, ImageView imageView) {
                hideAllPanels();
                hideKeyboard();
                if (!checkDiskEnough()) {
                    Toast.makeText(engine.getActivity(), getString(StringRes2.tip_clear_sdcard),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The draft is saved before the photo browser or picker is opened, so returning
                // can restore the form.
                saveDraft(false);
                // Positions 0 to 8 are accepted, which caps images at nine. A selected image opens
                // the browse screen with editing allowed, which stops fillImages from rebuilding
                // the list on return. Any other slot opens the picker popup, unless the notice is
                // urgent.
                if (position < 9) {
                    uploadImageManager.setIndex(position);
                    if (uploadImageManager.getImages().get(position).isSelected()) {
                        uploadImageManager.setAllowEdit(true);
                        PhotoBucketState.getInstance().setFromState(-1);
                        engine.showScreenWithHistory(88);
                    } else {
                        if (!currentNotice.isUrgent()) {
                            showPopup(true);
                        } else {
                            Toast.makeText(engine.getActivity(),
                                    getString(StringRes2.tip_cant_edit), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(engine.getActivity(),
                            getString(StringRes2.tip_can_not_publish_image_more), Toast.LENGTH_SHORT).show();
                }
            }
        });

        addAudioLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAllPanels();
                hideKeyboard();
                // The checks run in order: an urgent draft cannot be edited, the disk must have
                // room, and the record permission must be held before the recorder popup opens.
                if (currentNotice.isUrgent()) {
                    Toast.makeText(engine.getActivity(), getString(StringRes2.tip_cant_edit),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!checkDiskEnough()) {
                    Toast.makeText(engine.getActivity(), getString(StringRes2.tip_clear_sdcard),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!MPermissionUtil.hasPermissions(getContext(), MPermissionUtil.PermissionRequest.AUDIO_RECORD.getPermissions())) {

                    // onPermissionsResult stores this value as a millisecond timestamp string,
                    // with "#" appended when the denial was permanent.
                    String permissionState = PreferenceUtil.getInstance().getKeyValue("notice_send_audio_permission");

                    if(!TextUtils.isEmpty(permissionState)){
                        // "#" suffix: denied permanently
                        if(permissionState.endsWith("#")){
                            showPermissionDeniedDialog();
                            return;
                        }
                        // denied within the last 48 hours
                        long time = Long.parseLong(permissionState);
                        // 172800000 ms is 2 × 24 × 3600 × 1000, so a denial older than two days
                        // falls through and the app asks again.
                        if(System.currentTimeMillis() - time <= 172800000L){
                            showAudioPermissionLaterDialog();
                            return;
                        }
                    }

                    showAudioPermissionDialog();

                } else {
                    showVideoPermissionDialog();
                }
            }
        });

        audioPreview.setCallBack(new MSAudioPreviewView.DeleteListener() {
            @Override
            public void onDelete() {
                // Also clears the draft title, so the saved draft no longer points at the deleted
                // file.
                deleteAudioFile();
                if (currentNotice != null) {
                    currentNotice.setTitle(audioPath);
                }
            }
        });

        msgSwitchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between the emoji panel and the keyboard, swapping the button icon to
                // show which one the next tap opens.
                if (View.GONE == emojiLayout.getVisibility()) {
                    emojiLayout.setVisibility(View.VISIBLE);
                    msgSwitchBtn.setImageResource(AppResources.DrawableRes2.chatting_setmode_keyboard_btn_normal);
                    hideKeyboard();
                } else {
                    emojiLayout.setVisibility(View.GONE);// 隐藏自定义表情面板
                    msgSwitchBtn.setImageResource(AppResources.DrawableRes2.emoji_input_icon);
                    toggleKeyboard();
                }
            }
        });

        audioPreview.setAudioPreviewViewListener(new MSAudioPreviewView.PreviewListener() {
            @Override
            public void onPlay() {
                // The add-audio entry is hidden while the preview plays and shown again when
                // playback stops.
                if(addAudioLayout != null){
                    addAudioLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStop() {
                if(addAudioLayout != null){
                    addAudioLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void loadCurrentNotice() {
        // Prefers the store's in-memory current notice and falls back to the notice whose id was
        // saved in preferences; exitDraft resets that id to 0, which disables the fallback.
        currentNotice = NoticeStore2.getInstance().getCurrentNotice();

        if(currentNotice != null){
            AppLog.verbose("store", "mCurrentNotice audio-" + currentNotice.getTitle());
        }

        long noticeClientId = PreferenceUtil.getInstance(getActivity()).getPreNoticeClientId();
        if (noticeClientId > 0
                && NoticeStore2.getInstance().getCurrentNotice() == null) {
            NoticeMessage storedNotice = NoticeStore2.getInstance().getNotice(noticeClientId);

            currentNotice = storedNotice;
            NoticeStore2.getInstance().setCurrentNotice(storedNotice);
        }

        AppLog.info("YN", "mCurrentNotice="+ currentNotice + ", noticeClientId=" + noticeClientId);

        // When a draft exists, the whole form is filled from it; otherwise only the receiver
        // labels are filled from the live selection.
        if (currentNotice != null) {
            fillDraft();
        } else {
            updateReceiverCount();
        }

        // With no placeholder counted, the grid is one left-aligned column; otherwise it is three
        // centred columns.
        if (uploadImageManager.countPlaceholders() <= 0) {
            imageGrid.setNumColumns(1);
            imageGrid.setGravity(Gravity.LEFT);
        } else {
            imageGrid.setNumColumns(3);
            imageGrid.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // Created once and attached to the record button each time the popup is built.
        if (recordHelper == null) {
            recordHelper = new RecordTouchListener(this);
        }

        // Guarantees that currentNotice is non-null and registered in the store, since the image
        // and add-audio handlers call currentNotice.isUrgent() without a null check.
        saveDraft(false);
    }

    private void refreshImageList() {
        // Runs on resume, after the picker may have changed the shared list, to restore a
        // placeholder slot when the manager reports none and fewer than 9 items exist.
        if (!uploadImageManager.hasPickedImage() && uploadImageManager.getImages().size() < 9) {
            uploadImageManager.addPlaceholder();
        }

        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        }
    }

    private void fillDraft() {
        AppLog.info("YN", "fillDraftData()");
        // When either store holds a live selection, the labels come from it; otherwise the names
        // and count saved in the draft are shown.
        if (NoticeContactDao.getInstance(getActivity()).getSelectedNode() != null
                || NoticeContactCache.getInstance(getActivity()).getSelectedNode() != null) {
            updateReceiverCount();
        } else {
            receiverText.setText(currentNotice.getUrl());
            receiversNumText.setText(getString(StringRes2.receiver_cnt,
                    currentNotice.getReplyCount()));
        }

        contentEdit.setText(AppUtils.nullToEmpty(currentNotice.getContent()));

        wordCountText.setText(getResources().getString(
                AppResources.StringRes2.notice_text_input_word_count, contentEdit.getText().length()));

        if (currentNotice.getUnreadCount() == 1) {
            receiptCheck.setChecked(true);
            receiptCheck.setText("是");
        } else {
            receiptCheck.setChecked(false);
            receiptCheck.setText("否");
        }

        // Only homework restores the subject spinner, because only type 2 shows it.
        if (messageType == 2) {
            topBar.getSubjectTypeSpinner().setSelection(findSubjectIndex());
        }

        fillHidePrefix();

        fillAtTime();

        fillImages();

        fillAudio();
    }

    private void fillHidePrefix() {
        AppLog.warn("YN", "mCurrentNotice.getHidePrefix2Int()=" + currentNotice.getNeedReceipt());
        hidePrefixCheck.setChecked(currentNotice.isNeedReceipt());
    }

    private void fillAtTime() {
        AppLog.warn("YN", "mCurrentNotice.getAtTime()=" + currentNotice.getScheduleTime());
        // A positive stored time restores the value, its formatted text, the checked option and
        // the visible time row; 0 clears the option and hides the row.
        if (currentNotice.getScheduleTime() > 0) {
            atTime = currentNotice.getScheduleTime();
            timeValueText.setText(DateUtil2.format(DateUtil2.shortDateTimeFormat,
                    new Date(atTime)));
            timeSendCheck.setChecked(true);
            timeSelectLayout.setVisibility(View.VISIBLE);
        } else {
            timeSendCheck.setChecked(false);
            timeSelectLayout.setVisibility(View.GONE);
        }
    }

    private void fillImages() {
        // The list is rebuilt from the draft only when no placeholder is counted and the user is
        // not returning from the photo browser. Attachments and image paths are paired by index,
        // and allowEdit is then cleared for the next load.
        if (uploadImageManager.countPlaceholders() <= 0 && !uploadImageManager.isAllowEdit()) {
            uploadImageManager.getImages().clear();

            if (currentNotice.getAttachments() != null && currentNotice.getAttachments().length > 0) {
                List<UploadImageInfo> originImages = new ArrayList<UploadImageInfo>();

                int index = 0;
                for (String path : currentNotice.getAttachments()) {
                    UploadImageInfo image = new UploadImageInfo(path,
                            currentNotice.getImagePaths()[index]);
                    image.setSelected(true);
                    originImages.add(image);
                    index++;
                }
                uploadImageManager.setImages(originImages);
            }

            // A placeholder slot is appended after the restored images while fewer than 9 items
            // exist and the manager reports no picked image.
            if (!uploadImageManager.hasPickedImage() && uploadImageManager.getImages().size() < 9) {
                uploadImageManager.addPlaceholder();
            }

            imageAdapter.setImages(uploadImageManager.getImages());
            imageAdapter.notifyDataSetChanged();
        }
        uploadImageManager.setAllowEdit(false);
    }
    private void fillAudio() {
        // A web URL title is mapped to its local download path, and a local title is used as it
        // is; an empty title returns without touching the preview.
        if(currentNotice != null && AppUtils.isWebUrl(currentNotice.getTitle())){
            audioLength = (float)currentNotice.getSendState();
            audioPath = HttpController.INSTANCE.getDownloadDestPath(currentNotice.getTitle());
            AppLog.verbose("PlayAudio","setAudioInDraft audioPath="+audioPath);
        }else if(currentNotice != null && !AppUtils.isWebUrl(currentNotice.getTitle())){
            if(TextUtils.isEmpty(currentNotice.getTitle())){
                return;
            }
            audioLength = (float)currentNotice.getSendState();
            audioPath = currentNotice.getTitle();
        }else{
            // This branch runs only when currentNotice is null, because the two earlier branches
            // cover every non-null case; it clears the preview and returns.
            if(currentNotice == null || TextUtils.isEmpty(audioPath)){
                audioPreview.delete();
                return;
            }
            audioLength = (float)currentNotice.getSendState();
        }

        // recordDuration takes the stored length, so refreshAudioPreview hides the add-audio entry
        // when that length is at least 1.
        recordDuration = (float)currentNotice.getSendState();
        refreshAudioPreview();

    }
    /**
     * Maps the stored subject type back to its spinner position, for example 4 to index 2; an
     * unknown type gives position 0.
     */
    private int findSubjectIndex() {
        for (int i = 0, count = subjectTypeValues.length; i < count; i++) {
            if (subjectTypeValues[i] == currentNotice.getReceiptState()) {
                return i;
            }
        }
        return 0;
    }

    private void updateReceiverCount() {
        // Reads names and counts from the store that matches messageType. Admins get a different
        // count string than other users.
        if (messageType == 1) {
            NoticeContactDao dao = NoticeContactDao.getInstance(getActivity());
            receiverText.setText("" + dao.getSelectedNames());

            if (UserInfoManager.getInstance().getUserInfo().isAdmin()) {
                receiversNumText.setText(getString(StringRes2.receiver_cnt_for_admin,
                        dao.getSelectedCount()));
            } else {
                receiversNumText.setText(getString(StringRes2.receiver_cnt,
                        dao.getSelectedCount()));
            }

        } else {
            NoticeContactCache cache = NoticeContactCache.getInstance(getActivity());
            receiverText.setText("" + cache.getSelectedNames());
            if (UserInfoManager.getInstance().getUserInfo().isAdmin()) {
                receiversNumText.setText(getString(StringRes2.receiver_cnt_for_admin,
                        cache.getSelectedContactCount()));
            } else {
                receiversNumText.setText(getString(StringRes2.receiver_cnt,
                        cache.getSelectedContactCount()));
            }
        }


    }

    /**
     * Builds a JSON object with the keys classIds, members, groupIds and childrens from the
     * selected tree. As a side effect it sets memberType. When no tree is selected, it returns the
     * JSON saved in the draft, or null when there is none.
     */
    private String buildReceiverJson() {
        String result = null;
        TreeNode root = null;

        Map<String, List<Long>> treeTab = new HashMap<String, List<Long>>();

        List<Long> classIds = new ArrayList<Long>();
        List<Long> groupIds = new ArrayList<Long>();
        List<Long> memberIds = new ArrayList<Long>();
        List<Long> childrenIds = new ArrayList<Long>();

        if (messageType == 1) {
            root = NoticeContactDao.getInstance(getActivity()).getSelectedNode();
        } else if (messageType == 2) {
            root = NoticeContactCache.getInstance(getActivity()).getSelectedNode();
        }

        if (root != null) {
            collectReceivers(root, groupIds, classIds, memberIds, childrenIds);
            treeTab.put("classIds", classIds);
            treeTab.put("members", memberIds);
            treeTab.put("groupIds", groupIds);
            treeTab.put("childrens", childrenIds);

            // memberType becomes 2 when any class is chosen, or when no group is chosen but
            // children are; otherwise it becomes 1. For example, groups [5] and children [7] give
            // 1.
            if (classIds.size() > 0 || (groupIds.size() <= 0 && childrenIds.size() > 0)) {
                memberType = 2;
            } else {
                memberType = 1;
            }

            result = new Gson().toJson(treeTab);
        }

        if (TextUtils.isEmpty(result) && currentNotice != null) {
            result = currentNotice.getAttachmentName();
        }
        return result;
    }

    private void sendNotice() {
        AppLog.info("dcc", "sendNotice()");
        // The receiver JSON must be built before memberType is copied into the protocol, because
        // building it sets memberType.
        String receiver = buildReceiverJson();
        AppLog.info("dcc", "receiver:" + receiver);
        String content = contentEdit.getText().toString();
        SendNoticeMessageProtocol p = new SendNoticeMessageProtocol();
        p.command = 24835;
        // Long.parseLong throws NumberFormatException if the user's id string is not numeric.
        p.sender = Long.parseLong(UserInfoManager.getInstance().getUserInfo().getXxtId());
        p.senderName = UserInfoManager.getInstance().getUserInfo().getSendName();
        p.messageType = messageType;
        p.receiverIDs = receiver;
        p.receiverName = receiverText.getText().toString();
        p.memberType = memberType;
        // String.getBytes() encodes the text with the platform's default charset.
        p.content = content.getBytes();
        p.isReceipt = receiptCheck.isChecked() ? 1 : 0;

        if (messageType == 2) {
            p.homeworkType = homeworkType;
        }

        p.contentType = 1;

        fillProtocolContent(p);

        if(hidePrefixCheck.isChecked()){
            p.hiddentag = 1;
        }else{
            p.hiddentag = 0;
        }

        if (timeSendCheck.isChecked()) {
            p.datetime = atTime;
        }

        AppLog.info("dcc", "protocol contentType=" + p.contentType);

        // The packed bytes go to the engine as a ServiceRequest; the reply comes back through
        // handleMessage.
        byte[] data = p.clientPack();

        if (data != null) {
            engine.sendMessage(new ServiceRequest(1, 0L, data));
        }
    }
    /**
     * Checks run in order and stop at the first failure, which is shown as a toast: receivers,
     * then content, then a chosen time, then a time in the future. A scheduled time one minute in
     * the past fails only the last check.
     */
    private boolean validateInput() {
        String errorInfo = "";

        if (TextUtils.isEmpty(receiverText.getText().toString())) {
            errorInfo = getString(StringRes2.tip_select_receiver);
        } else if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            errorInfo = engine.getActivity().getString(StringRes2.tip_enter_input);
        } else if (timeSendCheck.isChecked() && atTime <= 0) {
            errorInfo = getString(StringRes2.select_send_time);
        } else if (timeSendCheck.isChecked() && new Date().after(new Date(atTime))) {
            errorInfo = getString(StringRes2.send_time_should_bigger_current_time);
        }

        if (errorInfo.length() > 0) {
            Toast.makeText(getActivity(), errorInfo, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void resetAfterSend() {
        // Clears the state used for sending, empties the shared image list and the receiver
        // selection, and clears the text; the draft object itself stays in the store.
        audioPath = null;
        atTime = 0;

        uploadImageManager.clearData();

        clearReceiverData();

        contentEdit.setText("");
        NoticeStore2.getInstance().setUserName("");
    }

    private void clearDraftData() {
        // Drops the receiver selection and images, and clears the store's user name and token, for
        // use when leaving without sending.
        clearReceiverData();

        uploadImageManager.clearData();

        NoticeStore2.getInstance().setUserName("");
        NoticeStore2.getInstance().setToken("");
    }

    private void clearReceiverData() {
        // Clears only the store for the current messageType and then empties the receiver label.
        if (messageType == 1) {
            NoticeContactDao.getInstance(getActivity()).setSelectedNode(null);
        } else if (messageType == 2) {
            NoticeContactCache.getInstance(getActivity()).setSelectedNode(null);
        }

        receiverText.setText("");
    }

    private void exitDraft() {
        // Leaves the editor without sending. It clears the store's current notice and sets the
        // preference id to 0 so that the next load starts empty, and drops the urgent flag.
        clearDraftData();

        NoticeStore2.getInstance().setCurrentNotice(null);

        PreferenceUtil.getInstance(getActivity()).setPreNoticeClientId(0);

        if (currentNotice != null && currentNotice.isUrgent()) {
            currentNotice.setUrgent(false);
        }

        engine.goBackDefault();
    }

    @Override
    public void onPaste() {
        // Appends the clipboard text at the end of the content rather than at the cursor, and only
        // when the clipboard holds text.
        if (hasClipboardText()) {
            String text = getClipboardText();
            contentEdit.append(text);
        }
    }

    @Override
    public void onElapsedTime(float elapsedTime) {
        // Stores the raw elapsed seconds for the short-recording check and shows them formatted,
        // for example 3.46 as "3.5".
        recordDuration = elapsedTime;
        String elapsed = durationFormat.format(elapsedTime);
        if (recordTimeText != null) {
            recordTimeText.setText(getString(AppResources.StringRes2.chat_audio_second, elapsed));
        }
    }

    @Override
    public void onRecordFailed(String path) {
        // The failed file is assigned first so that deleteAudioFile removes it and resets the
        // audio fields.
        audioPath = path;
        deleteAudioFile();
        Toast.makeText(getActivity(), "录制失败，请查看是否有录音权限。", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRecordFinished(String path, float duration) {
        // The one-second check uses recordDuration from the elapsed callbacks, while an accepted
        // recording keeps the duration passed here. Too short a recording is deleted and the
        // confirm button stays in cancel mode; otherwise the true tag lets the confirm button show
        // the preview.
        if (recordDuration < 1) {
            audioPath = path;
            deleteAudioFile();
            Toast.makeText(getActivity(), "录音时间太短", Toast.LENGTH_SHORT).show();
            if (recordConfirmBtn != null) {
                recordConfirmBtn.setBackgroundResource(AppResources.DrawableRes2.notice_record_cancel);
                recordConfirmBtn.setTag(AppResources.IdRes2.sound_record_status, false);
            }
        } else {
            audioPath = path;
            audioLength = duration;
            if (recordConfirmBtn != null) {
                recordConfirmBtn.setBackgroundResource(AppResources.DrawableRes2.notice_record_finish);
                recordConfirmBtn.setTag(AppResources.IdRes2.sound_record_status, true);
            }
        }
    }

    @Override
    public void onVolumeLevel(int level) {
    }

    public void clearMemoryData() {
        // Clears the type-1 selection directly and then resets the form as after a successful
        // send.
        NoticeContactDao.getInstance(getActivity()).setSelectedNode(null);

        resetAfterSend();
    }

    @Override
    public void onPickerClosed() {
        // Resets the bucket origin state when the picker closes, the same -1 value used before
        // opening the browser.
        PhotoBucketState.getInstance().setFromState(-1);
    }

    public void copyToClipboard(String text) {
        // Uses the text-only ClipboardManager from android.text, matching the reads in
        // getClipboardText and hasClipboardText.
        ClipboardManager clipboard = (ClipboardManager) engine.getActivity().getSystemService(
                Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }

    public String getClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) getActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getText().toString();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            if (contextNotice != null && !TextUtils.isEmpty(contextNotice.getContent())) {
                // Copies the text after the first colon when the colon is not at index 0, so
                // "Tom:hi" copies "hi" and ":hi" copies ":hi".
                int index = contextNotice.getContent().indexOf(":");
                if (index > 0) {
                    copyToClipboard(contextNotice.getContent().substring(index + 1));
                } else {
                    copyToClipboard(contextNotice.getContent());
                }
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onRecordStart() {
        // Resets both lengths at the start so a previous recording cannot pass the one-second
        // check for this one.
        recordDuration = 0.0f;
        audioLength = 0.0f;
        AppLog.info("YN", "onRecordStart");
    }

    @Override
    public void onPause() {
        // Saves the base class's pending photo path under "path"; commit writes synchronously
        // before the pause continues.
        if (photoPath != null) {
            SharedPreferences.Editor editor = preferences.edit();
            AppLog.info("dcc", "onPause: photoPath 2" + photoPath);
            editor.putString("path", photoPath);
            editor.commit();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the image placeholder after returning from a picker or the browser.
        refreshImageList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean hasClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) engine
                .getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.hasText();
    }

    //跳转录音页面
    public void showVideoPermissionDialog() {
        // Shows the recorder popup. Later calls reuse the existing popup after resetting it and
        // return early if it is already showing; the first call inflates the layout and wires the
        // record button to recordHelper.
        if (recordPopup != null) {
            resetRecordView();
            if(recordPopup.isShowing()){
                return;
            }
            recordPopup.showAtLocation(engine.getActivity().getWindow().getDecorView(), Gravity.BOTTOM,
                    0, 0);
            return;
        }

        View contentView = LayoutInflater.from(engine.getActivity()).inflate(
                AppResources.LayoutRes.audio_record_pop_window, null);
        recordTimeText = (TextView) contentView.findViewById(AppResources.IdRes2.time_tv);
        recordTimeText.setText(getString(AppResources.StringRes2.chat_audio_second, 0));
        Button recordBtn = (Button) contentView.findViewById(AppResources.IdRes2.record_btn);
        recordBtn.setOnTouchListener(recordHelper);

        recordConfirmBtn = (TextView) contentView.findViewById(AppResources.IdRes2.confirm_btn);
        recordConfirmBtn.setBackgroundResource(AppResources.DrawableRes2.notice_record_cancel);
        recordConfirmBtn.setTag(AppResources.IdRes2.sound_record_status, false);
        recordConfirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object state = recordConfirmBtn.getTag(AppResources.IdRes2.sound_record_status);
                // The confirm button shows the preview only when onRecordFinished tagged it true;
                // either way it closes the popup.
                if (state != null && Boolean.parseBoolean(state.toString())) {

                    refreshAudioPreview();
                }
                recordPopup.dismiss();
            }
        });

        // A focusable, full-screen popup anchored to the bottom of the decor view; the background
        // drawable is set before the content view.
        recordPopup = new PopupWindow(engine.getActivity());
        recordPopup.setFocusable(true);
        recordPopup.setBackgroundDrawable(new BitmapDrawable());
        recordPopup.setContentView(contentView);
        recordPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        recordPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        recordPopup.showAtLocation(engine.getActivity().getWindow().getDecorView(), Gravity.BOTTOM,
                0, 0);

        // Tapping the popup's backdrop closes it without using the recording.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recordPopup.dismiss();
            }
        });
    }

    public void showVideoLaterDialog() {
        // Posts ColumnsUpdater to the main thread, so the grid is re-laid out after the current
        // delete handling finishes. Each call creates a new handler and runnable, so
        // removeCallbacks only clears the new, empty queue.
        handler = new Handler();
        columnsUpdater = new ColumnsUpdater();

        handler.removeCallbacks(columnsUpdater);
        handler.post(columnsUpdater);
    }

    @Override
    public void handleMessage(Bundle msgBundle) {
        AppLog.info("dcc","NoticeSendScreen handleMessage");
        AbstractProtocol pack = (AbstractProtocol) msgBundle.get("pack");

        if (pack instanceof SendNoticeMessageProtocol) {
            cancelInProgress();
            SendNoticeMessageProtocol wrapper = (SendNoticeMessageProtocol) pack;

            if (wrapper.errorCode == 0) {

                if (currentNotice.isUrgent()) {
                    currentNotice.setUrgent(false); // REMOVE URGENT FLAG
                }

                // The draft is saved again before storing, so the stored notice reflects the form
                // as sent.
                saveDraft(false);
                currentNotice.setAttachmentCount(1);
                currentNotice.setNoticeId(wrapper.sendMsgId);
                NoticeStore2.getInstance().saveNotice(currentNotice);

                resetAfterSend();
                // When the last screen id is 0, screen 131 is opened; otherwise screen 2.
                if(this.engine.getLastScreenId() == 0){
                    this.engine.showScreen(131, false);
                }else {
                    this.engine.showScreen(2, false);
                }

            } else {
                Toast.makeText(getActivity(), AppUtils.nullToEmpty(wrapper.errorInfo),
                        Toast.LENGTH_SHORT).show();

                currentNotice.setAttachmentCount(0);
                NoticeStore2.getInstance().saveNotice(currentNotice);
            }
        }
    }

    @Override
    public void onBack() {
        // Back first closes the input area, then the emoji panel if it is open; only when no emoji
        // panel is showing does it leave the editor through exitDraft.
        if (inputControlArea.getVisibility() == View.VISIBLE) {
            inputControlArea.setVisibility(View.GONE);
        }

        if (emojiLayout.getVisibility() == View.VISIBLE) {
            hideEmojiPanel();
        } else {
            exitDraft();
        }
    }

    @Override
    public void refresh(boolean force) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppLog.info("dcc", "hidden=" + hidden);
        // Refreshes the receiver labels when the screen becomes visible again, after the contact
        // picker has changed the selection.
        if (!hidden) {
            updateReceiverCount();
        }
    }

    @Override
    protected void onRestoreInstanceMap(HashMap<String, Object> map) {
        audioPath = (String)map.get("save_audio");
        currentNotice = (NoticeMessage)map.get("notice");

        if (MSUtil.checkObjNotNull(currentNotice)) {
            NoticeStore2.getInstance().setCurrentNotice(currentNotice);
        }

        PhotoUploadManager.getInstance().restoreState(map);
        PhotoBucketState.getInstance().restoreState(map);
        int preType = PreferenceUtil.getInstance().getPreNoticeType();
        if (preType == 1) {
            NoticeContactDao.getInstance(getActivity()).restoreState(map);
        } else if (preType == 2) {
            NoticeContactCache.getInstance(getActivity()).restoreState(map);
        }
    }

    @Override
    protected void onSaveInstanceMap(HashMap<String, Object> map) {
        // State is saved only when a draft exists, so a screen without one restores none of these
        // keys.
        if (currentNotice != null) {
            map.put("notice", currentNotice);
            map.put("save_audio",audioPath);
            PhotoUploadManager.getInstance().saveState(map);
            PhotoBucketState.getInstance().saveState(map);
            int preType = PreferenceUtil.getInstance().getPreNoticeType();
            if (preType == 1) {
                NoticeContactDao.getInstance(getActivity()).saveState(map);
            } else if (preType == 2) {
                NoticeContactCache.getInstance(getActivity()).saveState(map);
            }
        }
    }

    @Override
    protected void screenTrack() {
        super.screenTrack();
        // Only the notice type is tracked; homework sends no event here.
        if (messageType == 1) {
            engine.trackEvent("/home/notice/postnotice", "发送通知");
        }
    }

    @Override
    public void showInProgress(int msg, boolean cancelable, boolean noKeyResponse
    ) {
        // Resolves the resource id to a string and delegates to the string overload.
        showInProgress(engine.getActivity().getString(msg),
                cancelable, noKeyResponse);
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // A grant counts as success. A denial counts as permanent only when the system would no
        // longer show a rationale. If everything was granted, the stored denial is removed and the
        // recorder opens.
        if (requestCode == MPermissionUtil.PermissionRequest.AUDIO_RECORD.getRequestCode()) {
            int permissionSuccessCount = 0;
            int permissionFailCount = 0;
            for(int i = 0;i < permissions.length;i++){
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED){//成功
                    permissionSuccessCount ++;
                }else{//失败
                    //永久拒绝之后返回的
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                        permissionFailCount++;
                    }
                }
            }

            if(permissionSuccessCount == permissions.length) {//全部允许
                PreferenceUtil.getInstance().removeKeyValue("notice_send_audio_permission");
                showVideoPermissionDialog();
            }else{
                // The plain timestamp is written first and then overwritten with a "#" version
                // when any denial was permanent; the add-audio click reads that suffix.
                PreferenceUtil.getInstance().putKeyValue("notice_send_audio_permission", System.currentTimeMillis()+"");
                if(permissionFailCount > 0) {
                    PreferenceUtil.getInstance().putKeyValue("notice_send_audio_permission", System.currentTimeMillis()+"#");
                    //提示去往设置
                    showPermissionDeniedDialog();
                }
            }

        }
    }

    /**
     * Runs on the main thread after a delete. A list of at most one item, such as a lone
     * placeholder, gets a single left-aligned column; larger lists get three centred columns.
     */
    private class ColumnsUpdater implements Runnable {

        @Override
        public void run() {
            if (uploadImageManager.getImages().size() <= 1) {
                imageGrid.setNumColumns(1);
                imageGrid.setGravity(Gravity.LEFT);
            } else {
                imageGrid.setNumColumns(3);
                imageGrid.setGravity(Gravity.CENTER_HORIZONTAL);
            }

        }

    }
}
