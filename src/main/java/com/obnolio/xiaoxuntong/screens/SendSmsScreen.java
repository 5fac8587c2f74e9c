/*
 * Composes a topic message. The input is prefilled with a bracketed tag chosen by TopicState's
 * index, a live counter tracks the length, and pasting appends clipboard text at the end. Send
 * checks the network, non-blank text, the 190-character limit and the safety box in that order,
 * then stores the text in TopicState and hides the keyboard. Hiding the keyboard, which the back
 * area also triggers, waits briefly for the input method's result and then shows screen 10 through
 * the handler.
 */
package com.obnolio.xiaoxuntong.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.library.wrapper.retrofit.util.MSUtil;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.topic.TopicState;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.PolicyNavigator;
import com.obnolio.xiaoxuntong.widget.MSEditText;
import com.obnolio.xiaoxuntong.widget.TopBar;

/**
 * 短信
 */
public class SendSmsScreen extends BaseScreenFragment {
    public static final String className = SendSmsScreen.class.getCanonicalName();
    TopBar topBar;
    MSEditText contentInput;
    private TextView wordCountTip;
    private TextView multiSendTip;
    private CheckBox safetyAgreeBox;
    private TextView h5LinkView;

    /**
     * Send rejects more than 190 characters, but the counter turns red already at 190; e.g. 190
     * characters show red and still send, while 191 opens the limit dialog.
     */
    private final int maxLength=190;

    /**
     * Ignores the message's what value (the input method's result code) and shows screen 10
     * without history; messages come only from IMMResult.waitForResult.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            engine.showScreen(10, false);
        }
    };


    private boolean hasNonBlankText(EditText view) {
        String str = view.getText().toString();
        // Returns false for empty or whitespace-only text, e.g. three spaces, which the send
        // button's enabled state alone lets through.
        if (str == null || "".equals(str) || "".equals(str.trim())) {
            return false;
        } else {
            return true;
        }
    }


    private void showWordLimitDialog() {
        // The positive button has no action, so closing the dialog leaves the text as it was for
        // the user to shorten.
        new AlertDialog.Builder(engine.getActivity())
                .setMessage(AppResources.StringRes2.tip_sms_input_word_count)
                .setPositiveButton(AppResources.StringRes2.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    public void updateSendButtonState() {
        // Enabled as soon as any character is present, spaces included; blank content is rejected
        // later at send time.
        if (contentInput.getText().toString().equalsIgnoreCase("")) {
            topBar.getRighTextView().setEnabled(false);
        } else {
            topBar.getRighTextView().setEnabled(true);
        }
    }

    public boolean hasClipboardText() {
        ClipboardManager cm = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.hasText();
    }

    public String getClipboardText() {
        ClipboardManager cm = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The paste listener calls this only after hasClipboardText returns true, so there is text
        // to convert.
        return cm.getText().toString();
    }

    @Override
    public void handleMessage(Bundle data) {

    }

    @Override
    public void refresh(boolean inThread) {

    }

    @Override
    public void refresh(boolean inThread, Object args) {
        AppLog.info("dcc","refreshed ");
    }

    @Override
    public void hiddenKeyboard() {
        InputMethodManager imm = (InputMethodManager) engine.getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        IMMResult result = new IMMResult();
        try {
        // If no view has focus, getCurrentFocus is null and this throws; the empty catch then
        // skips the wait, so no navigation message is posted.
        imm.hideSoftInputFromWindow(engine.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS, result);
            // Blocks the calling thread for up to 300 ms, then posts the message that switches to
            // screen 10.
            result.waitForResult();
        } catch (Exception e) {
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        InputMethodManager imm = (InputMethodManager) engine.getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard as the fragment attaches, so the keyboard comes up with the
        // compose screen when it was hidden.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources.LayoutRes.message_send_sms, container, false);
        topBar = (TopBar) root.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenKeyboard();
            }
        });
        topBar.getRighTextView().setVisibility(View.VISIBLE);
        topBar.getRighTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check returns early; the content is stored and the keyboard hidden, which
                // leads on to screen 10, only when all of them pass.
                if(!checkNetConnected()) return;
                    if (!hasNonBlankText(contentInput)) {
                        Toast.makeText(engine.getActivity(), getString(AppResources.StringRes2.tip_check_input_not_empty), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (contentInput.getText().length()>maxLength) {
                        showWordLimitDialog();
                        return;
                    }
                    if (!safetyAgreeBox.isChecked()) {
                        Toast.makeText(engine.getActivity(), getString(AppResources.StringRes2.tip_checko_first_safety), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The full text, tag included, is stored as pending content in the shared
                    // TopicState.
                    TopicState.getInstance().setPendingContent(contentInput.getText().toString());

                    hiddenKeyboard();
            }
        });
        topBar.getRightBtn().setVisibility(View.GONE);
        topBar.getRighTextView().setVisibility(View.VISIBLE);
        topBar.getRighTextView().setText(
                getString(AppResources.StringRes2.btn_send));

        contentInput = (MSEditText) root.findViewById(AppResources.IdRes2.input_content_tv);
        multiSendTip = (TextView) root.findViewById(AppResources.IdRes2.multi_send_tip);
        wordCountTip = (TextView) root.findViewById(AppResources.IdRes2.word_cnt_tip);

        // Indexes 0 to 4 pick a title and a 4-character tag such as 【短信】; any other index keeps
        // the layout's default title and text.
        if (TopicState.getInstance().getIndex()==1)
        {   topBar.getTitle().setText(AppResources.StringRes2.title_msg_sms);
            contentInput.setText("【短信】");}
        else if(TopicState.getInstance().getIndex()==0)
        { topBar.getTitle().setText(AppResources.StringRes2.title_msg_homework);
            contentInput.setText("【作业】");
        }
        else if(TopicState.getInstance().getIndex()==2)
        {   topBar.getTitle().setText(AppResources.StringRes2.title_msg_score);
            contentInput.setText("【成绩】");
        }

        else if(TopicState.getInstance().getIndex()==3)
        {topBar.getTitle().setText(AppResources.StringRes2.title_msg_comment);
            contentInput.setText("【评语】");
        }
        else  if(TopicState.getInstance().getIndex()==4)
        {topBar.getTitle().setText(AppResources.StringRes2.tip_chat);
            contentInput.setText("【聊天】");
        }
        // Puts the cursor right after the 4-character tag so typing continues behind it; this is
        // skipped when the text is shorter.
        if(MSUtil.checkObjNotNull(contentInput.getText()) && contentInput.getText().length()>=4){

            contentInput.setSelection(4);
        }
        contentInput.setListener(
                 new MSEditText.PasteListener() {

                    @Override
                    public void onPaste() {

                        if (hasClipboardText()) {
                            String content = getClipboardText();
                            // Appends at the end regardless of the cursor position, then moves the
                            // cursor to the new end; e.g. 【短信】hi plus pasted ok gives 【短信】hiok
                            // with the cursor at 8.
                            contentInput.setText(contentInput.getText().append(content));
                            int cnt = contentInput.getText().length();
                            if (cnt > 0) {
                                contentInput.setSelection(cnt);
                            }
                        }
                    }
                });


        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluates the send button on every edit so it follows whether the input is
                // empty.
                updateSendButtonState();

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 设置字数统计
                wordCountTip.setText(getResources().getString(AppResources.StringRes2.text_input_word_count, s.length()));
                // At 190 or more the counter turns red and the multi-send tip appears; below that
                // the normal colour returns and the tip is hidden but keeps its space.
                if (s.length() >= maxLength) {
                    wordCountTip.setTextColor(Color.RED);
                    multiSendTip.setVisibility(View.VISIBLE);
                } else {
                    wordCountTip.setTextColor((getResources().getColor(AppResources.ColorRes2.forum_comment_author_color1)));
                    multiSendTip.setVisibility(View.INVISIBLE);
                }
            }
        });


        safetyAgreeBox = (CheckBox) root.findViewById(AppResources.IdRes2.cb_safety_loophole_agree);
        h5LinkView = (TextView) root.findViewById(AppResources.IdRes2.tv_link_to_h5);
        h5LinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PolicyNavigator.openSafetyLoopholePage();
            }
        });


        // Sets the initial state once the prefill is in place, so a prefilled tag makes the button
        // start enabled.
        updateSendButtonState();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // contentInput is assigned only in onCreateView, so this guard covers a resume before the
        // view exists.
        if(contentInput!=null){
            contentInput.requestFocus();
        }
    }

    /**
     * 跟踪测量软键盘是否收起
     */
    @SuppressLint("ParcelCreator")
    private class IMMResult extends ResultReceiver {

        /**
         * -1 means no result has arrived yet; onReceiveResult replaces it with the input method's
         * code.
         */
        public int resultCode = -1;
        public final int timeoutMs = 300;

        public IMMResult() {
            // With a null handler, onReceiveResult runs on the sending thread instead of being
            // posted to one, so the polling loop can see the new code between sleeps.
            super(null);
        }

        public int waitForResult() {
            int sleepTime = 0;
            try {
                // Polls in 100 ms steps until a result arrives or 300 ms have passed; a result
                // after the first sleep leaves sleepTime at 100, and a timeout leaves it at 300.
                while (resultCode == -1 && sleepTime < timeoutMs) {
                    int step = 100;
                    Thread.sleep(step);
                    sleepTime+=step;
                }
            } catch (InterruptedException e) {
                AppLog.info("dcc",e.getMessage());
            }
            // On timeout the navigation message goes out at once; when the result came earlier, or
            // the sleep was interrupted, it is delayed by 300 ms instead.
            if(sleepTime==timeoutMs){
                handler.sendEmptyMessage(resultCode);
            }else{
                handler.sendEmptyMessageDelayed(resultCode,timeoutMs);
            }
            return resultCode;
        }

        @Override
        public void onReceiveResult(int r, Bundle data) {
            resultCode = r;
        }
    };

}
