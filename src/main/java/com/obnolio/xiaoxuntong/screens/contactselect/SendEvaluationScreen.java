/*
 * Builds and sends an evaluation message. The user picks a preset phrase from a grid, edits the
 * text, chooses receivers on another screen and must confirm the safety agreement before
 * publishing. The receiver selection tree held by NoticeContactCache is flattened by
 * buildReceiverJson and collectReceiverIds into a JSON map of ID lists. When no tree is selected,
 * the JSON saved on the draft is reused instead. The draft is the current notice in
 * EvaluationMsgDao, so opening the receiver screen saves it first and onCreateView restores it on
 * return. sendEvaluation packs a SendNoticeMessageProtocol request, and handleMessage records the
 * server's reply on the draft.
 */
package com.obnolio.xiaoxuntong.screens.contactselect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.notice.SendNoticeMessageProtocol;
import com.obnolio.xiaoxuntong.AppResources.ArrayRes;
import com.obnolio.xiaoxuntong.AppResources.ColorRes2;
import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.adapter3.EvaluationGridAdapter;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.adapter4.TreeNode;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.evaluation.EvaluationMsgDao;
import com.obnolio.xiaoxuntong.notice.NoticeContactCache;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.PolicyNavigator;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.util.StyledText;
import com.obnolio.xiaoxuntong.widget.BottomSelectDialog;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendEvaluationScreen extends BaseScreenFragment {
    private View rootView = null;
    private TopBar topBar = null;
    private GridView evaluationGrid = null;
    private EvaluationGridAdapter evaluationAdapter = null;
    /**
     * Phrases loaded from the evaluation_list array in onCreateView before any view is built. Grid
     * positions, selectedIndex and the draft's schedule state all index into this array.
     */
    private String[] evaluationItems = null;
    private EditText contentEdit = null;
    private TextView receiversText = null;
    private TextView selectedReceiversText;
    /**
     * A value of -1 means no phrase is selected. Otherwise it is the grid position, which
     * saveEvaluation stores so restoreEvaluationType can reselect it later.
     */
    private int selectedIndex = -1;
    private int receiverCount = 0;
    /**
     * Read from preferences in onCreateView and sent unchanged as the protocol's message type.
     */
    private int messageType = 0;
    /**
     * Starts at 2 and is recomputed by buildReceiverJson whenever a selection tree exists.
     * sendEvaluation therefore calls buildReceiverJson before copying this value into the request.
     */
    private int memberType = 2;
    private NoticeMessage evaluation;
    private View senderLayout, filterReceiptLayout;
    private CheckBox filterReceiptCheckBox,safetyAgreeCheckBox;
    private LinearLayout agreeRuleLayout;

    private void initViews() {
        topBar = (TopBar) rootView.findViewById(IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(StringRes2.tab_send_evaluation_text);
        topBar.getRightBtn().setVisibility(View.GONE);

        evaluationGrid = (GridView) rootView.findViewById(IdRes2.gv_data);
        contentEdit = (EditText) rootView.findViewById(IdRes2.ed_title_content);
        receiversText = (TextView) rootView.findViewById(IdRes2.tv_select_receivers);
        selectedReceiversText = (TextView) rootView.findViewById(IdRes2.tv_selected);
        filterReceiptLayout = rootView.findViewById(IdRes2.filter_recipt_rl);
        filterReceiptCheckBox = (CheckBox) rootView.findViewById(IdRes2.filter_recipt_chkbox);
        senderLayout = rootView.findViewById(IdRes2.ll_select_sender);

        evaluationAdapter = new EvaluationGridAdapter(getActivity());
        evaluationGrid.setAdapter(evaluationAdapter);

        agreeRuleLayout=rootView.findViewById(IdRes2.ll_agree_rule);
        safetyAgreeCheckBox=rootView.findViewById(IdRes2.cb_safety_loophole_agree);
        TextView tvBlacklistProtocol=rootView.findViewById(IdRes2.tv_safety_loophole_agree);
        // Without LinkMovementMethod the ClickableSpan below would be drawn but would never
        // receive taps.
        tvBlacklistProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        tvBlacklistProtocol.setHighlightColor(Color.TRANSPARENT); // prevent TextView change background when highlight
        // Tapping the span opens the safety page through PolicyNavigator. StyledText decides which
        // part of the agreement text the span covers.
        StyledText.from(getContext().getResources().getString(StringRes2.safety_loophole_agree)).setText(getContext().getResources().getString(StringRes2.safety_loophole_agree_and_protocol)).setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PolicyNavigator.openSafetyLoopholePage();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(ColorRes2.theme_color));    //设置文件颜色
                ds.setUnderlineText(false);      //设置没有下划线
            }
        }).into(tvBlacklistProtocol);
    }

    // Swaps the previously chosen phrase for the new one; choosing the same item again clears the content.
    private void updateEvaluationText(int oldIndex, int newIndex) {
        // Worked example with phrases A and B. Empty text and (-1, 0) gives "A". Then (0, 1) on "A
        // great" gives "B great". Tapping B again, (1, 1), clears all text, not just the phrase.
        if (oldIndex == newIndex) {
            contentEdit.setText("");
        } else if (!TextUtils.isEmpty(contentEdit.getText())) {
            // replace swaps every occurrence of the old phrase. If the user has already deleted it
            // from the text, nothing changes and the new phrase is not added.
            if (oldIndex != -1) {
                String newStr = contentEdit.getText().toString().replace(evaluationItems[oldIndex], evaluationItems[newIndex]);
                contentEdit.setText(newStr);
            } else {
                // With no earlier phrase, the new one is appended to the typed text with no
                // separator.
                contentEdit.setText(contentEdit.getText().toString().concat(evaluationItems[newIndex]));
            }
        } else {
            contentEdit.setText(evaluationItems[newIndex]);
        }
    }

    // Walks the selection tree: checked classes go to classIds, single checked members of unchecked classes go to members.
    private void collectReceiverIds(TreeNode node, List<Long> classIds, List<Long> members, List<Long> childrens) {
        // The method fills the three caller-owned lists in place and returns nothing. A null root
        // leaves them unchanged, so the caller still serializes the empty lists.
        if (node == null) {
            return;
        }
        for (TreeNode childNode : node.getChildren()) {
            // Nodes at depth 0 are only containers and are searched recursively. For a node at
            // depth 1 or more, its children are treated as classes and its grandchildren as
            // members.
            if (childNode.getDepth() < 1) {
                collectReceiverIds(childNode, classIds, members, childrens);
            } else {
                for (TreeNode memberNode : childNode.getChildren()) {
                    if (memberNode.isChecked()) {
                        // A checked class adds its ID with no duplicate check.
                        classIds.add(memberNode.getId());
                    }
                    // Admins collect only class IDs, so for them members and childrens stay empty.
                    if(! UserInfoManager.getInstance().getUserInfo().isAdmin()) {
                        if (null != memberNode.getChildren()) {
                            for (TreeNode member : memberNode.getChildren()) {
                                // Members count only when their class is unchecked, because a
                                // checked class already covers them. The contains check stops a
                                // member listed under several classes from being added twice, and
                                // it also guards the childrens entry below.
                                if (! memberNode.isChecked() && member.isChecked() && ! members.contains(member.getId())) {
                                    members.add(member.getId());
                                    // Members whose index is 1 also add their order value to
                                    // childrens.
                                    if (member.getIndex() == 1) {
                                        childrens.add(member.getOrder());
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
     * Copies the form into the shared draft and makes it the DAO's current notice. Only when
     * isSend is true is the draft also persisted with saveNotice.
     */
    private void saveEvaluation(boolean isSend) {
        String receiverJson = buildReceiverJson();
        AppLog.info("dcc", "receiverJson:" + receiverJson);
        String content = contentEdit.getText().toString();
        String receivers = selectedReceiversText.getText().toString();
        UserInfo2 user = UserInfoManager.getInstance().getUserInfo();

        if (evaluation == null) {
            evaluation = new NoticeMessage();
        }
        evaluation.setGroupId(user.getUserId());
        evaluation.setAuthorName(user.getUserName());
        evaluation.setContent(content);
        evaluation.setRemark(content);//write title the same with content
        evaluation.setSenderAvatar(AppUtils.splitAndPick(true, user.getAvatarUrl()));
        evaluation.setSendDate(new Date());
        // The phrase index is kept in the schedule-state field. restoreEvaluationType reads it
        // back from there.
        evaluation.setScheduleState(selectedIndex);
        evaluation.setAttachmentCount(0);
        // The displayed receiver names are stored in the url field. restoreReceiversFromDraft
        // shows them again when no tree is selected.
        evaluation.setUrl(receivers);
        // The count and receiver JSON are overwritten only when a tree is selected. Otherwise the
        // values from the restored draft remain.
        if (NoticeContactCache.getInstance(getActivity()).getSelectedNode() != null) {
            // This local variable shadows the field, so the field receiverCount is not updated
            // here.
            int receiverCount = NoticeContactCache.getInstance(getActivity()).getSelectedContactCount();
            evaluation.setReplyCount(receiverCount);
            evaluation.setAttachmentName(receiverJson);
        }
        if (isSend) {
            EvaluationMsgDao.getInstance().saveNotice(evaluation);
        }
        EvaluationMsgDao.getInstance().setCurrentNotice(evaluation);
    }

    @SuppressLint("NewApi")
    private void bindListeners() {
        topBar.getLeftLayout().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        // The right-hand text button acts as the publish action.
        topBar.getRighTextView().setVisibility(View.VISIBLE);
        topBar.getRighTextView().setText(getString(StringRes2.text_forum_topic_publish));
        topBar.getRighTextView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                // The checks run in order: network, then input, then agreement. The progress
                // dialog appears only after all three pass, and handleMessage cancels it.
                if (!checkNetConnected(true)) {
                    return;
                }
                if (!validateInput()) {
                    return;
                }
                // If the agreement is not confirmed, only a toast is shown and nothing is sent.
                if(safetyAgreeCheckBox.isChecked()) {
                    showInProgress(getString(StringRes2.send_loading), false, true);
                    sendEvaluation();
                }else {
                    Toast.makeText(engine.getCurrentActivity(),getString(StringRes2.tip_checko_first_safety) , Toast.LENGTH_SHORT).show();
                }
            }
        });

        senderLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideInputMethod();
                // The draft is saved without persisting it, so the text, phrase and receivers
                // survive the switch to the receiver-selection screen and come back through
                // restoreDraftState.
                saveEvaluation(false);
                //编辑选择传给选择的
                NoticeContactCache.getInstance(getActivity()). setEditingContact(true);
                engine.showScreen(127);
            }
        });

        evaluationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The old selection must be read before the adapter is updated, so
                // updateEvaluationText can tell which phrase to replace.
                updateEvaluationText(evaluationAdapter.getSelectedPosition(), position);
                // Tapping the already selected item deselects it. updateEvaluationText has cleared
                // the text for this case just above.
                if (evaluationAdapter.getSelectedPosition() == position) {
                    evaluationAdapter.setSelectedPosition(-1);
                    evaluationAdapter.notifyDataSetChanged();
                    selectedIndex = -1;
                } else {
                    evaluationAdapter.setSelectedPosition(position);
                    evaluationAdapter.notifyDataSetChanged();
                    selectedIndex = position;
                }

            }
        });

        filterReceiptLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hiddenKeyboard();
                new BottomSelectDialog(getContext(), new BottomSelectDialog.OnBottomSelectListener() {
                    @Override
                    public void onChoice(boolean isChecked) {
                        // The dialog's choice sets both the label and the checked state.
                        // sendEvaluation sends the checked state as isReceipt 1 or 0.
                        filterReceiptCheckBox.setText(isChecked ? "是" : "否");
                        filterReceiptCheckBox.setChecked(isChecked);
                    }
                }).show();
            }
        });

        agreeRuleLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideInputMethod();
                new BottomSelectDialog(getContext(), new BottomSelectDialog.OnBottomSelectListener() {
                    @Override
                    public void onChoice(boolean isChecked) {
                        // sendEvaluation requires this checked state before it sends anything.
                        safetyAgreeCheckBox.setText(isChecked ? "是" : "否");
                        safetyAgreeCheckBox.setChecked(isChecked);
                    }
                }).show();
            }
        });
    }

    /**
     * restoreEvaluationType bounds the index by the phrase list; the restore waits 200 ms before
     * it runs.
     */
    private void loadDraftDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreEvaluationType();
            }
        }, 200);
    }

    private void restoreDraftState() {
        long clientId = PreferenceUtil.getInstance(getActivity()).getPreNoticeClientId();
        // A positive stored client ID loads the saved draft, but only when the DAO has no current
        // notice. This way a draft saved before opening the receiver screen takes precedence.
        if (clientId > 0 && EvaluationMsgDao.getInstance().getCurrentNotice() == null) {
            NoticeMessage nti = EvaluationMsgDao.getInstance().queryNotice(clientId);
            EvaluationMsgDao.getInstance().setCurrentNotice(nti);
        }
        evaluation = EvaluationMsgDao.getInstance().getCurrentNotice();
        // With a draft, receivers and text come from it. Without one, the receivers come from the
        // contact cache and the text is left empty.
        if (evaluation != null) {
            restoreReceiversFromDraft();
        } else {
            initReceiversFromAccount();
        }
    }

    private void restoreEvaluationType() {
        if (evaluation != null) {
            int evaType = evaluation.getScheduleState();
            AppLog.info("dcc", "getEvaType()=" + evaType);
            // Example with five phrases: a stored -1 or 5 leaves the grid unselected, while 3
            // selects the fourth phrase.
            if (evaType >= 0 && evaluationItems != null && evaType < evaluationItems.length) {
                selectedIndex = evaType;
                evaluationAdapter.setSelectedPosition(evaType);
                evaluationAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initReceiversFromAccount() {
        NoticeContactCache cache = NoticeContactCache.getInstance(getActivity());
        selectedReceiversText.setText(cache.getSelectedNames() + "");
        // Admins see a different count string. Both strings take the cache's selected-contact
        // count.
        if (UserInfoManager.getInstance().getUserInfo().isAdmin()) {
            receiversText.setText(getString(StringRes2.receiver_cnt_for_admin, cache.getSelectedContactCount()));
        } else {
            receiversText.setText(getString(StringRes2.receiver_cnt, cache.getSelectedContactCount()));
        }
        receiverCount = cache.getSelectedContactCount();
    }

    private void restoreReceiversFromDraft() {
        // A tree chosen on the receiver screen takes precedence over the names and count stored in
        // the draft.
        if (NoticeContactCache.getInstance(getActivity()).getSelectedNode() != null) {
            initReceiversFromAccount();
        } else {
            selectedReceiversText.setText(evaluation.getUrl());
            receiversText.setText(getString(StringRes2.receiver_cnt, evaluation.getReplyCount()));
        }
        contentEdit.setText(evaluation.getContent());
        // This overwrites the count that initReceiversFromAccount may just have taken from the
        // cache.
        receiverCount = evaluation.getReplyCount();
    }

    private boolean validateInput() {
        // Receivers are checked through the displayed names, not the tree, so names restored from
        // a draft count as a selection.
        if (TextUtils.isEmpty(selectedReceiversText.getText().toString())) {
            Toast.makeText(engine.getCurrentActivity(), engine.getCurrentActivity().getString(StringRes2.tip_select_receiver), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            Toast.makeText(engine.getCurrentActivity(), engine.getCurrentActivity().getString(StringRes2.tip_enter_input), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    private void sendEvaluation() {
        AppLog.info("dcc", "sendEvaluation()");
        // This call sets memberType as a side effect, which must happen before the value is copied
        // into the request below. saveEvaluation rebuilds the same JSON.
        String receiver = buildReceiverJson();
        AppLog.info("dcc", "receiver:" + receiver);
        String content = contentEdit.getText().toString();
        saveEvaluation(true);


        SendNoticeMessageProtocol pack = new SendNoticeMessageProtocol();
        pack.command = 24835;
        // Long.parseLong throws NumberFormatException if the account ID is not numeric.
        pack.sender = Long.parseLong(UserInfoManager.getInstance().getUserInfo().getXxtId());
        pack.senderName = UserInfoManager.getInstance().getUserInfo().getSendName();
        pack.messageType = messageType;
        pack.receiverIDs = receiver;
        pack.receiverName = selectedReceiversText.getText().toString();
        pack.memberType = memberType;
        // String.getBytes with no argument uses the platform default charset.
        pack.content = content.getBytes();
        pack.isReceipt = filterReceiptCheckBox.isChecked() ? 1 : 0;
        pack.contentType = 1;
        AppLog.info("dcc", "protocol contentType=" + pack.contentType);
        // The request goes to the engine only when clientPack produces bytes. The reply arrives
        // later in handleMessage.
        byte[] data = pack.clientPack();
        if (data != null) {
            ServiceRequest req = new ServiceRequest(1, 0L, data);
            engine.sendRequest(req);
        }
    }

    private String buildReceiverJson() {
        String receiver = null;
        // Every key is written whenever a tree exists, even when its list is empty.
        Map<String,List<Long>> map =new HashMap<>();
        List<Long> classIds = new ArrayList<>();
        ArrayList<Long> members = new ArrayList<>();
        List<Long> groupIds=new ArrayList<>();
        List<Long> childrens=new ArrayList<>();
        TreeNode rootNode = NoticeContactCache.getInstance(getActivity()).getSelectedNode();
        if (rootNode != null) {
            collectReceiverIds(rootNode, classIds, members, childrens);
            map.put("classIds", classIds);
            map.put("members", members);
            map.put("groupIds", groupIds);
            map.put("childrens", childrens);
            // Examples: classIds [11] gives memberType 2. No classes but childrens [3] also gives
            // 2. Only members [5] gives 1.
            if (classIds.size() > 0||(groupIds.size()<=0&&childrens.size() > 0)) {
                memberType = 2;
            } else {
                memberType = 1;
            }
            receiver=new Gson().toJson(map);
        }
        // When no tree is selected, the receiver JSON saved on the draft is reused. This may still
        // be null if there is no draft.
        if(TextUtils.isEmpty(receiver)) {
            if (evaluation != null) {
                receiver = evaluation.getAttachmentName();
            }
            AppLog.info("dcc", "cache receiver:"+receiver);
        }else {
            AppLog.info("dcc", " treenode receiver:"+receiver);
        }

        return receiver;
    }

    private void discardDraft() {
        // Back discards everything: the selection, the text, the current notice and the stored
        // draft ID. The next opening therefore starts empty. Records already written with
        // saveNotice remain in storage.
        resetForm();
        EvaluationMsgDao.getInstance().setCurrentNotice(null);
        PreferenceUtil.getInstance(getActivity()).setPreNoticeClientId(0L);
        engine.backScreen();
    }

    private void resetForm() {
        clearReceivers();
        contentEdit.setText("");
        EvaluationMsgDao.getInstance().setSearchKeyword("");
    }

    private void clearReceivers() {
        NoticeContactCache.getInstance(getActivity()).setSelectedNode(null);
        selectedReceiversText.setText("");
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) engine.getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    @Override
    protected void onRestoreInstanceMap(HashMap<String, Object> instanceMap) {

    }

    @Override
    public void handleMessage(Bundle msg) {
        AppLog.info("dcc", "Evaluation handleMessage");
        AbstractProtocol pack = (AbstractProtocol) msg.get("pack");
        // Only send replies are handled. Any other protocol in the bundle is ignored.
        if (pack instanceof SendNoticeMessageProtocol) {
            SendNoticeMessageProtocol sendProto = (SendNoticeMessageProtocol) pack;
            cancelInProgress();
            // On success, the draft is marked with attachment count 1 and the server's message ID,
            // saved again, and the form is reset before navigating away.
            if (sendProto.errorCode == 0) {
                evaluation.setAttachmentCount(1);
                evaluation.setNoticeId(sendProto.sendMsgId);
                EvaluationMsgDao.getInstance().saveNotice(evaluation);
                resetForm();
                engine.backToScreen(2, false);
            } else {
                // On failure, the server's error text is shown (empty if null), and the draft is
                // saved with attachment count 0 so it stays on this screen for another try.
                Toast.makeText(getActivity(), AppUtils.nullToEmpty(sendProto.errorInfo), Toast.LENGTH_SHORT).show();
                evaluation.setAttachmentCount(0);
                EvaluationMsgDao.getInstance().saveNotice(evaluation);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBack() {
        discardDraft();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutRes.send_evaluation, container, false);
        // The message type and phrases are loaded before the views are bound. The saved phrase
        // index is only applied later, in onResume.
        messageType = PreferenceUtil.getInstance().getPreNoticeType();
        evaluationItems = getActivity().getResources().getStringArray(ArrayRes.evaluation_list);
        initViews();
        bindListeners();
        // This must run after initViews, because it writes into the text views that initViews
        // looks up.
        restoreDraftState();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the receiver screen reselects the phrase stored
        // on the draft.
        loadDraftDelayed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void refresh(boolean onlyNewData) {

    }

    @Override
    public void showInProgress(int message, boolean indeterminate, boolean cancelable) {
        // Resolves the string resource through the current activity and passes it to the String
        // overload.
        showInProgress(engine.getCurrentActivity().getString(message), indeterminate, cancelable);
    }
}
