/*
 * Runs the chat screen for the one conversation topic that MessageManager marks as current. It
 * lists that topic's messages through MessageAdapter, and it composes and sends text, picture,
 * audio and flower messages. It also records and plays audio, shows full-screen images, and
 * handles the delete and cloud-sync replies that arrive through handleMessage. Every send goes
 * through sendChatMessage: it adds a receiver row for each recipient, saves the message to the
 * SQLCipher database, shows it, and then packs a SendMessageProtocol for the engine, scheduling a
 * 60-second ResendRunnable when the engine accepts it. Pull-to-refresh loads older local messages
 * first and asks the server through syncCloudMessage only when none are found; addSentMessage or
 * addReceivedMessage then stores each synced message. onCreateView calls the setup steps in a
 * fixed order (variables, views, events, data, input mode), and each later step relies on what the
 * earlier ones set.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.library.wrapper.retrofit.model.MSResponse;
import com.obnolio.library.wrapper.retrofit.util.MSUtil;
import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.CMD;
import com.obnolio.microschool.protocol.DeleteMessageProtocol;
import com.obnolio.microschool.protocol.MessageContent;
import com.obnolio.microschool.protocol.ReplyMessageProtocol;
import com.obnolio.microschool.protocol.SendMessageProtocol;
import com.obnolio.microschool.protocol.SyncCloudMessageProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactGroup2;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.ListContact;
import com.obnolio.xiaoxuntong.contact.StudentContact;
import com.obnolio.xiaoxuntong.contact.TeacherContact;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.message.BroadcastMessage;
import com.obnolio.xiaoxuntong.message.ChatMessage;
import com.obnolio.xiaoxuntong.message.FavoriteCache;
import com.obnolio.xiaoxuntong.message.GroupMessage;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.MessageReceiver;
import com.obnolio.xiaoxuntong.message.MessageSendInfo;
import com.obnolio.xiaoxuntong.message.MessageSyncSessionManager;
import com.obnolio.xiaoxuntong.message.PubAccountRichTextInfo;
import com.obnolio.xiaoxuntong.message.PubAccountRichTextItem;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.setting.GeneralSettings;
import com.obnolio.xiaoxuntong.topic.TopicState;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.DateUtil2;
import com.obnolio.xiaoxuntong.util.ImageUtils;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.ChildClickableLinearLayout;
import com.obnolio.xiaoxuntong.widget.DataToast;
import com.obnolio.xiaoxuntong.widget.MSEditText;
import com.obnolio.xiaoxuntong.widget.MsgPullListView;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.photoview.PhotoView;
import com.obnolio.xiaoxuntong.widget.photoview.PhotoViewCallbacks;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Fields such as engine, mContext, rootView and photoPath are used here but declared in a
 * supertype. Pull-to-refresh calls arrive through the OnRefreshListener interface in onRefresh.
 */
public class MessageListScreen extends BaseScreenFragment implements CMD, MsgPullListView.OnRefreshListener {

    public static final String TAG = MessageListScreen.class.getCanonicalName();
    /**
     * Static, so one temp recording path is shared by every instance. startRecording sets it;
     * playRecordPreview and sendRecordedAudio read it, so both need a recording to have been
     * started first.
     */
    private static String audioFilePath = null;
    /**
     * 0 means keyboard input and 1 means voice input. Only the end of switchInputMode and the
     * audio-permission grant write it, so a switch to 1 that is refused for lack of permission
     * leaves the previous value.
     */
    private int inputMode;
    private TextView recordingTipTv;
    private ImageView voiceLevelIv;
    private RelativeLayout recordTransBg;
    private RelativeLayout recordingPanel;
    private RelativeLayout previewPanel;
    private RelativeLayout previewBg;
    private TextView previewTimeTv;
    private Button previewPlayBtn;
    private TextView previewPlayTv;
    private Button previewStopBtn;
    private Button previewLeftBtn;
    private Button previewRightBtn;

    private Button sendBtn;
    private Button recordBtn;
    private GridView actionGrid;
    private ContactManager2 contactManager;
    private ImageView switchBtn;
    private ImageView actionBtn;
    private MSEditText inputEdit;
    private MessageAdapter adapter;
    private Button safetyConfirmBtn;

    private ImageView speakerModeIv;
    private SQLiteDatabase database;
    private LinearLayout recordIconLayout;
    private ImageView cancelIconIv;
    private AlertDialog dialog;

    /**
     * Created without an explicit looper, so it posts to the looper of the thread that builds the
     * fragment. ResendRunnable and the amplitude polling loop both run through it.
     */
    private final Handler mainHandler = new Handler();
    private final int initialValue = 0;
    private MsgPullListView listView;

    private SharedPreferences prefs;

    private MSEditText.PasteListener pasteListener;

    private String[] quickMessages;
    /**
     * Handles what 0, whose data bundle carries an "addr" path. It decodes that file, shows it
     * full screen in photoView and points the top-bar back button at hideImagePreview so back
     * closes the image. It then ends the progress indicator through cancelInProgress.
     */
    public Handler imageLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String addr = (String) msg.getData().get("addr");
                // The decode bound is the shorter screen side, e.g. a 1080x1920 screen gives 1080,
                // so a landscape or portrait image fits either way.
                loadedBitmap = ImageUtils.loadBitmap(addr, Math.min(screenWidth, screenHeight));
                photoView.setImageBitmap(loadedBitmap);
                photoView.setVisibility(View.VISIBLE);
                topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideImagePreview();
                    }
                });
                cancelInProgress();
            }
        }
    };

    /**
     * Only imageLoadHandler sets this; hideImagePreview recycles it, so the same bitmap must not
     * be drawn again after the preview is hidden.
     */
    Bitmap loadedBitmap;
    private PhotoView photoView;
    int screenWidth;
    int screenHeight;
    /**
     * Pixel size, read from a dimension resource in onInitVariable. It sizes the square thumbnails
     * in list rows and the thumbnail files that sendLocalImage writes.
     */
    private int imagePreviewSize;   //消息列表里的预览大小
    private MessageManager messageManager;

    private TopBar topBar;

    private CheckBox safetyCheckBox;
    private RelativeLayout safetyLayout;

    /**
     * Set by the delete item in onContextItemSelected just before requestDeleteMessage.
     * handleDeleteResult matches each server result against its originate ID, so it must be set
     * before a delete reply arrives.
     */
    private ChatMessage pendingDeleteMsg;
    /**
     * Sync session found by syncCloudMessage for the current topic. addSentMessage reads its type,
     * receiver IDs and topic ID, so sent messages from a sync reply can only be placed after a
     * session was found.
     */
    private MessageSendInfo syncSession;

    private int[] actionIds = {AppResources.StringRes2.picture, AppResources.StringRes2.photo, AppResources.StringRes2.expressions, AppResources.StringRes2.template};

    private ChildClickableLinearLayout childClickLayout;
    /**
     * Stamped in onRefresh just before the local load; with syncStartTime, taken just after, it
     * measures how long loadMoreMessages took.
     */
    private long lastSyncTime = 0L;

    private long syncStartTime = 0L;
    /**
     * what 0 carries the loaded count as an Integer in obj. Its only role is to call onSyncDone
     * after the delay that onRefresh computes.
     */
    private Handler syncHandler = new Handler() {    //防止刷新过快

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                onSyncDone(((Integer) msg.obj).intValue());
            }
        }
    };
    /**
     * Dismissed by captureFromCamera and pickFromGallery whenever it is not null.
     */
    private View anchorView = null;
    private PopupWindow actionPopup = null;

    /**
     * Set true by the bubble and article long-click listeners just before they re-dispatch the
     * long press to the row. The list's item long-click listener then returns false once, which
     * lets the row's context menu open, and resets the flag.
     */
    private boolean suppressLongClick = false;
    /**
     * The default 70 is replaced in onInitVariable by a dimension resource in pixels. It is the
     * square size of the smaller article thumbnails in rich-text rows.
     */
    private int thumbSize = 70;
    private int lastPosition = -1;

    /**
     * Passes a long press on a rich-text article view on to the whole list row, so the row's
     * context menu opens as if the row itself had been pressed.
     */
    private class LongClickForwarder implements View.OnLongClickListener {
        private View target;

        public LongClickForwarder(View target) {
            this.target = target;
        }

        @Override
        public boolean onLongClick(View v) {
            suppressLongClick = true;
            target.performLongClick();
            return true;
        }
    }

    /**
     * Opens a rich-text article's URL in screen 98. The title is the display name of the current
     * topic's receiver when that contact is known, and sharing is switched off.
     */
    private class PubAccountClickListener implements View.OnClickListener {
        private String url;

        public PubAccountClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            AppLog.debug("dcc", "pubAccountClickListener url=" + url);

            ResourceUrlBuilder urlBuilder = new ResourceUrlBuilder();
            Contact pubAcc = ContactManager2.getInstance().getContact(messageManager.getCurrentTopic().mReceiverId);
            if (pubAcc != null) {
                urlBuilder.title = pubAcc.getDisplayName();
            }
            urlBuilder.url = url;
            urlBuilder.showShare = false;
            // The URL builder is handed to the engine before the screen is opened, so it is in
            // place when screen 98 starts.
            engine.setScreenParams(urlBuilder);
            engine.showScreenWithHistory(98);

        }
    }

    /**
     * Press-and-hold recording on recordBtn. A down event starts recording if the SD card is
     * mounted; an up event stops it and then either warns that it was under one second or opens
     * the preview panel. Any message audio that is playing is stopped on every touch event first.
     */
    public class AudioRecordTouchListener implements View.OnTouchListener {

        float downX = 0.0F;
        float downY = 0.0F;

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            if (playingMsgId != -1L) {
                stopAudio();
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // Returning false on the down event means this listener receives no more events of
                // the gesture, so nothing starts and no up event is handled.
                if (AppUtils.isSdCardMounted() == false) {
                    Toast.makeText(engine.getActivity(), getString(AppResources.StringRes2.tip_sdcard_cannot_use), Toast.LENGTH_SHORT).show();
                    return false;
                }

                downX = event.getRawX();
                downY = event.getRawY();

                // The recording flag keeps a second down event from creating another MediaRecorder
                // while one is still active.
                if (recording == false) {
                    recordBtn.setBackgroundResource(AppResources.DrawableRes2.msg_send_record_audio_v2);
                    startRecording();
                    showRecordingPanel();
                }
            } else if (event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() == MotionEvent.ACTION_UP) {
                if (recording) {
                    stopRecording();
                    // The length is measured from recordStartTime. For example, releasing after
                    // 800 ms shows the too-short notice and no preview, while releasing after 4.2
                    // s opens the preview.
                    if (System.currentTimeMillis() - recordStartTime < 1000) {
                        showNotifiyDialog(getString(AppResources.StringRes2.recording_time_too_short));
                    } else {
                        showRecordingPreview();
                    }
                    recordStartTime = 0L;
                    recordBtn.setBackgroundResource(AppResources.DrawableRes2.msg_send_record_audio_v2);
                }
            }
            return true;
        }
    }

    /**
     * Click handler for one message bubble. Pictures open full screen in photoView through Glide.
     * Audio is fetched through HttpController.downloadFile and then either toggled off or played.
     */
    class MessageClickListener implements View.OnClickListener {

        int position;

        public MessageClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // getView passes its row position plus one. With one header view, row 0 arrives as 1,
            // and the index below is 1 - 1 = 0.
            if (position <= 0) {
                return;
            }

            final int index = position - listView.getHeaderViewsCount();

            final ChatMessage msg = messageManager.getCurrentTopic().mMsgs.get(index);

            // Audio of any other message stops before this one is handled. A click on the message
            // already playing keeps it running until the download callback toggles it off.
            if (playingMsgId != msg.msgId) {
                stopAudio();
            }
            if (msg.mType == 2) {

                String param = "";
                // The local full-size picture path is used when it names a local file; otherwise
                // the remote picture URL is loaded. currentImageUrl keeps the choice for the save
                // action.
                if (!AppUtils.isLocalFile(msg.mPicAddr)) {
                    param = msg.mPicUrl;
                } else {
                    param = msg.mPicAddr;
                }

                currentImageUrl = param; //记住现在显示的图片网址,以便保存图片功能判断

                new RequestOptions().placeholder(AppResources.DrawableRes2.image_default);

                // Glide decodes into a custom target, so photoView is filled and shown only when
                // the bitmap is ready. On failure a default image is set, but photoView's
                // visibility is left as it was.
                Glide.with(getActivity())
                        .asBitmap()
                        .load(param)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                if (bitmap != null) {
                                    photoView.setImageBitmap(bitmap);
                                    photoView.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                if (photoView != null) {
                                    photoView.setImageResource(AppResources.DrawableRes2.image_default);
                                }
                            }
                        });

            } else if (msg.mType == 4) {
                String fileName = "";
                // Audio sent from this device keeps a local path in mContent, while synced or
                // received audio has its URL in url. The local path wins when it is an existing
                // file.
                if (!AppUtils.isLocalFile(msg.mContent)) {
                    fileName = msg.url;
                } else {
                    fileName = msg.mContent;
                }
                AppLog.debug("msg.mContent=" + msg.mContent + ",msg.url=" + msg.url);

                // When a download for the same name is already running, nothing more happens, so
                // repeated taps do not start parallel downloads.
                if (HttpController.INSTANCE.checkIsDoing(fileName)) {
                    //正在下载
                } else {

                    HttpController.INSTANCE.downloadFile(fileName, new HttpCallback() {

                        @Override
                        public void onException(Throwable throwable) {
                            Toast.makeText(mContext, mContext.getString(AppResources.StringRes2.network_disable), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(MSBaseResponse reponse, String rawResponse) {

                            // An empty response is ignored. Otherwise data is passed to playAudio,
                            // which treats it as the file path to play.
                            if (!MSUtil.checkObjNotNull(reponse)) {
                                return;
                            }

                            MSResponse msResponse = (MSResponse) reponse;
                            AppLog.debug("msResponse.data=" + (String) msResponse.data);

                            // Tapping the message that is playing now only stops it. Tapping a
                            // different one stops the current audio and starts this message's
                            // file.
                            if (playingMsgId == msg.msgId) {
                                stopAudio();
                            } else {    //停止当前,播放下一段
                                stopAudio();
                                playAudio(msg.msgId, (String) msResponse.data);
                            }
                        }

                    });
                }
            }
        }
    }

    /**
     * 发送超时后，把仍未知状态的接收者标记为超时
     */
    public void checkSendTimeout(long msgId) {

        // Both guards matter because this runs from ResendRunnable 60 seconds after the send, when
        // the screen or the message may already be gone.
        if (messageManager == null) {
            return;
        }

        ChatMessage msg = messageManager.getMessage(msgId);
        if (msg == null) {
            return;
        }

        // Only receivers still at state 0 move to 6; receivers whose state changed in the meantime
        // keep it. The change is made in memory only, and no database row is written here.
        for (MessageReceiver r : msg.mReceivers) {
            if (r.state == 0) {
                r.state = 6;
                AppLog.info("SendMessageProtocol", "SendMessageProtocol r.msgState==MSMessageRecevier.MSG_STATE_UNKNOWN msgId=" + msgId);
            }
        }
    }

    /**
     * Posted through mainHandler 60 seconds after the engine accepts a send or resend. It marks
     * unconfirmed receivers as timed out and redraws the list scrolled to the end.
     */
    class ResendRunnable implements Runnable {
        long msgId;

        public ResendRunnable(long msgId) {
            this.msgId = msgId;
        }

        @Override
        public void run() {
            checkSendTimeout(msgId);
            refresh(false);
        }
    }

    /**
     * 发送聊天消息
     *
     * @param msg
     */
    public void sendChatMessage(final ChatMessage msg) {
        // One-element array that takes the local ID saveMessage gives the message; it becomes the
        // request's clientMessageID.
        long[] originMsgId = new long[1];
        // Each send gets a fresh unique key, stored in clientUniKey and sent as umid; resends
        // reuse the stored key.
        String uniKey = AppUtils.generateUniqueId(engine.getActivity());
        long[] receiverIds = null;

        // A topic that was never stored (ID -1) is saved and registered first, so the message can
        // carry a real topic ID.
        if (messageManager.getCurrentTopic().mTopicId == -1L) {
            messageManager.getCurrentTopic().mTopicId = MessageManager.saveTopic(database, messageManager.getCurrentTopic());
            messageManager.addTopic(messageManager.getCurrentTopic());
        }
        // Group topics (receiver types 0 and 1) address the group ID on the wire but get one
        // receiver row per member, so each member's delivery state can be tracked.
        if (messageManager.getCurrentTopic().mReceiverType == 0 || messageManager.getCurrentTopic().mReceiverType == 1) {
            GroupMessage gMessage = (GroupMessage) messageManager.getCurrentTopic();
            receiverIds = new long[]{gMessage.mReceiverId};
            msg.mTopicId = gMessage.mTopicId;
            //老师不能给班级通知群发消息
            boolean isSysMsg = messageManager.getCurrentTopic().mReceiverType == 1 && msg.mType == 8;
            for (Contact c : contactManager.getGroupByType(gMessage.mReceiverId, gMessage.mReceiverType).members) {
                // For a type-8 message in a type-1 group, list contacts and unbound student
                // contacts get no receiver row. For example, 30 members including 2 unbound
                // students give 28 rows.
                if (isSysMsg && ((c instanceof ListContact) || ((c instanceof StudentContact) && !c.isBound()))) {
                    continue;
                }
                MessageReceiver r = new MessageReceiver();
                r.receiverUserId = c.getUserId();
                r.state = 0;
                msg.mReceivers.add(r);
            }

            msg.clientUniKey = uniKey;
            msg.mTopicType = 100;
            MessageManager.saveMessage(database, msg);
            originMsgId[0] = msg.msgId;
            messageManager.showTopicMessage(gMessage, msg, false);
        } else if (messageManager.getCurrentTopic().mReceiverType == 200) {
            // Broadcast topics (type 200) send to each receiver ID. The same type-8 filter
            // applies, but only to receivers whose contact is known; unknown IDs are always kept.
            BroadcastMessage broadMsg = (BroadcastMessage) messageManager.getCurrentTopic();
            long[] tempTo = broadMsg.receivers;
            List<Long> receiverList = new ArrayList<Long>();
            boolean sysMsg = msg.mType == 8;
            msg.mTopicId = broadMsg.mTopicId;
            for (int i = 0; i < tempTo.length; i++) {
                Contact c = ContactManager2.getInstance().getContact(tempTo[i]);
                if (sysMsg && c != null && ((c instanceof ListContact) || ((c instanceof StudentContact) && !c.isBound()))) {
                    continue;
                }
                MessageReceiver r = new MessageReceiver();
                r.receiverUserId = tempTo[i];
                r.state = 0;
                msg.mReceivers.add(r);
                receiverList.add(tempTo[i]);
            }
            // When every receiver was filtered out, receiverIds stays null while the message is
            // still saved and shown.
            if (receiverList.size() > 0) {
                receiverIds = new long[receiverList.size()];
                for (int j = 0; j < receiverList.size(); j++) {
                    receiverIds[j] = receiverList.get(j);
                }

            }
            receiverList.clear();
            msg.clientUniKey = uniKey;
            msg.mTopicType = 100;

            MessageManager.saveMessage(database, msg);
            originMsgId[0] = msg.msgId;
            messageManager.showTopicMessage(broadMsg, msg, false);

        } else if (messageManager.getCurrentTopic().mReceiverType == 100) {
            // One-to-one topic (type 100). Text (type 1) to a bound student gets sendType 1 and
            // anything else -1, which replaces whatever sendType the caller set.
            Topic pubMsg = messageManager.getCurrentTopic();
            receiverIds = new long[]{pubMsg.mReceiverId};
            msg.mTopicId = pubMsg.mTopicId;
            MessageReceiver r = new MessageReceiver();
            r.receiverUserId = receiverIds[0];
            r.state = 0;
            msg.mReceivers.add(r);

            Contact c = ContactManager2.getInstance().getContact(receiverIds[0]);
            if ((c != null && (c instanceof StudentContact) && c.isBound()) && msg.mType == 1) {
                msg.sendType = 1;
            } else {
                msg.sendType = -1;
            }
            msg.clientUniKey = uniKey;
            msg.mTopicType = 100;
            MessageManager.saveMessage(database, msg);
            originMsgId[0] = msg.msgId;
            messageManager.showTopicMessage(pubMsg, msg, false);
        }

        // The list is redrawn before the network send, so the new row shows at once with the
        // sending icon.
        refresh(false);

        SendMessageProtocol sendMessageProtocol = new SendMessageProtocol();
        sendMessageProtocol.command = 8449;
        // Topic receiver types map to protocol receiver types: 0 to 1, 1 to 2, and every other
        // type (100, 200) to 0.
        if (messageManager.getCurrentTopic().mReceiverType == 0) {
            sendMessageProtocol.receiverType = 1;
        } else if (messageManager.getCurrentTopic().mReceiverType == 1) {
            sendMessageProtocol.receiverType = 2;
        } else {
            sendMessageProtocol.receiverType = 0;
        }
        sendMessageProtocol.receiverIDs = receiverIds;
        sendMessageProtocol.clientMessageID = originMsgId[0];
        sendMessageProtocol.contentType = (byte) msg.mType;
        sendMessageProtocol.umid = msg.clientUniKey;

        // Text and flower payloads are the content string's bytes in the platform default charset.
        // msgtype is 1 when sendType is set and 2 when it is -1.
        if (msg.mType == 1 || msg.mType == 8) {
            if (msg.sendType != -1) {
                sendMessageProtocol.msgtype = (byte) 1;
            } else {
                sendMessageProtocol.msgtype = (byte) 2;
            }
            sendMessageProtocol.content = msg.mContent.getBytes();
        } else if (msg.mType == 2 || msg.mType == 4) {
            // Picture and audio payloads are read from disk and always use msgtype 2; audio also
            // carries its length in seconds.
            byte[] picData = null;
            try {
                String filePath = AppUtils.convertPath(msg.mContent);

                // Picture content is stored as thumbnail#original, so only the part after # is
                // sent. For example, a_thumb.webp#a.webp sends a.webp. Audio paths have no # and
                // are read as they are.
                int index = filePath.indexOf("#");
                if (!TextUtils.isEmpty(filePath) && index > 0) {
                    String str = filePath.substring(index + 1);
                    filePath = str;
                    AppLog.debug("YN", "** filePath=" + filePath);
                }
                File picFile = new File(filePath);
                // If the file cannot be opened or read, the exception is only printed. content
                // stays null, and the send is then handled as refused.
                FileInputStream stream = new FileInputStream(picFile);
                picData = new byte[stream.available()];
                stream.read(picData);
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            sendMessageProtocol.content = picData;
            // The suffix is taken after the last dot of the whole content string, e.g. webp for a
            // picture or amr for audio, so for pictures it comes from the original file's name.
            sendMessageProtocol.suffix = msg.mContent.substring(msg.mContent.lastIndexOf(".") + 1, msg.mContent.length());
            if (msg.mType == 4) {
                sendMessageProtocol.length = msg.audioLen;
            }
            sendMessageProtocol.msgtype = (byte) 2;
        }

        AppLog.info("SendMessageProtocol", "SendMessageProtocol send msgId=" + sendMessageProtocol.clientMessageID);
        // A send counts as started only when there is content and the engine accepts the request;
        // only then is the 60-second timeout check scheduled.
        if (sendMessageProtocol.content != null && engine.sendMessage(new ServiceRequest(0, msg.msgId, sendMessageProtocol.clientPack()))) {
            mainHandler.postDelayed(new ResendRunnable(msg.msgId), 60 * 1000);
        } else {
            // Otherwise each receiver still at state 0 becomes 2, the failed icon. Its row in
            // message_state_table, keyed by message, receiver and current user, gets the new state
            // and terminate ID.
            for (MessageReceiver r : msg.mReceivers) {
                if (r.state == 0) {
                    r.state = 2;
                    ContentValues newValues = new ContentValues();
                    newValues.put("message_terminate_id", Long.valueOf(r.terminateId));
                    newValues.put("message_state", Short.valueOf(r.state));
                    long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
                    AppLog.info("SendMessageProtocol", "SendMessageProtocol msgState = MSMessageRecevier.MSG_STATE_SEND_FAILED msg.msgId=" + msg.msgId + " r.megId=" + r.msgId);
                    String[] args = {"" + msg.msgId, "" + r.receiverUserId, "" + userId};
                    database.update("message_state_table", newValues, "message_id=? and message_receiver_user_id=? and userId=? ", args);
                }
            }
        }
        AppUtils.generateUniqueId(engine.getActivity());
    }

    /**
     * Switches the composer to keyboard mode and rebinds the send button; every call installs a
     * new click listener.
     */
    public void showTextInput() {
        sendBtn.setVisibility(View.VISIBLE);
        inputEdit.setVisibility(View.VISIBLE);
        recordBtn.setVisibility(Button.GONE);
        switchBtn.setImageResource(AppResources.DrawableRes2.msg_send_switch_text);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputEdit.getText().toString();
                // All whitespace is stripped before the empty check, so text made only of spaces
                // or line breaks is refused with a toast.
                Pattern p = Pattern.compile("\\s");
                Matcher m = p.matcher(content);

                if (m.replaceAll("").equalsIgnoreCase("")) {
                    Toast.makeText(v.getContext(), AppResources.StringRes2.empty_msg_alarm, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!checkCanSend()) {
                    return;
                }

                ChatMessage msg = new ChatMessage();
                AppLog.debug("lxc", "content: " + content);
                msg.mContent = content;
                msg.mRecvTime = new Date(System.currentTimeMillis());
                // Teachers send text with sendType 1 and others with -1; for one-to-one topics
                // sendChatMessage sets it again from the receiver.
                if (engine.isTeacher()) {
                    msg.sendType = 1;
                } else {
                    msg.sendType = -1;
                }
                msg.mType = 1;
                msg.mSenderId = UserInfoManager.getInstance().getUserInfo().getUserId();
                inputEdit.setText("");
                sendChatMessage(msg);

                engine.trackEvent("/chat/post", "发聊天消息");
            }

        });

    }

    /**
     * send a local picture by path
     *
     * @param path
     */
    public void sendLocalImage(String path) {

        try {
            Date date = new Date(System.currentTimeMillis());
            // The base name is the user ID, an underscore and the current time in milliseconds.
            // For example, user 42 at 1000 ms gives 42_1000 for the original and 42_1000_thumb for
            // the thumbnail, each with the converted .webp suffix.
            StringBuffer picName = new StringBuffer();
            picName.append(UserInfoManager.getInstance().getUserInfo().getUserId());
            picName.append("_");
            picName.append(date.getTime());
            String baseName = picName.toString();
            String fileName = baseName + AppUtils.convertPath(".webp");
            String thumbName = baseName + "_thumb" + AppUtils.convertPath(".webp");
            String dir = UserInfoManager.getInstance().getPicDir();
            AppLog.debug("YN", "save path=" + fileName);

            //保存原图
            Bitmap bitmap = ImageUtils.loadBitmap(path, 720);
            // The original was decoded with 720 as its size bound and is saved at quality 80.
            ImageUtils.saveBitmap(bitmap, dir, fileName, 80);

            //创建缩略图
            Bitmap thumbBitmap = ImageUtils.extractThumbnail(bitmap, imagePreviewSize, imagePreviewSize);
            // The thumbnail is cut from the same decoded bitmap at imagePreviewSize square, so it
            // must be made before the bitmaps are recycled below.
            ImageUtils.saveBitmap(thumbBitmap, dir, thumbName, 80);

            //回收图片
            if (bitmap != null && !bitmap.isRecycled()) {
                // Both bitmaps are recycled once saved; from here on only the files on disk are
                // used.
                bitmap.recycle();
            }
            if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
                thumbBitmap.recycle();
            }

            // dir is joined to the names directly, so getPicDir has to return a path ending in a
            // separator.
            String abPath = dir + fileName;
            String smallPath = dir + thumbName;

            ChatMessage msg = new ChatMessage();
            msg.mSenderId = UserInfoManager.getInstance().getUserInfo().getUserId();
            msg.mRecvTime = date;
            // mContent keeps thumbnail#original. sendChatMessage and resend split on # to send the
            // original, and the copy menu checks for # too.
            msg.mContent = smallPath + "#" + abPath;
            msg.mPicPrivewAddr = smallPath;
            msg.mPicAddr = abPath;
            msg.mType = 2;
            msg.fileName = fileName;
            // Progress 100 marks the file as already local. For audio messages, playNextAudio
            // picks only messages at 100.
            msg.downloadProgress = 100;
            sendChatMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络图片先下载到本地缓存，再作为本地图片发送
     */
    public void handleLocalImage(final String url) {

        // Only strings that start with http are downloaded first; anything else, null included,
        // goes straight to sendLocalImage.
        if (url != null && url.startsWith("http")) {

            new RequestOptions();

            Glide.with(getContext())
                    .as(byte[].class)
                    .load(url)
                    .into(new SimpleTarget<byte[]>() {
                        @Override
                        public void onResourceReady(@NonNull byte[] bytes, @Nullable Transition<? super byte[]> transition) {
                            try {
                                // The same cache file is reused for every download; sendLocalImage
                                // re-encodes it right away into its own time-stamped files.
                                String input = UserInfoManager.getInstance().getPicDir() + "_cache.png";
                                // Nothing is written or sent while external storage is not
                                // mounted.
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    FileOutputStream outputStream = new FileOutputStream(input);
                                    try {
                                        outputStream.write(bytes);
                                        outputStream.flush();
                                    } finally {
                                        outputStream.close();
                                    }
                                    sendLocalImage(input);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                        }
                    });
            return;
        }
        //默认发送
        sendLocalImage(url);

    }

    /**
     * 隐藏图片的预览
     */
    public void hideImagePreview() {
        // loadedBitmap is set only by imageLoadHandler, so previews opened through
        // MessageClickListener are left to Glide and not recycled here.
        if (loadedBitmap != null) {
            loadedBitmap.recycle();
        }
        photoView.setVisibility(View.GONE);
        // The back button goes back to clearing the input and leaving the screen, replacing the
        // close-preview handler that was set while the image was shown.
        topBar.getLeftLayout().setOnClickListener(new ClearInputListener());
    }

    class ClearInputListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            inputEdit.setText("");
            engine.goBackDefault();
        }
    }

    /**
     * Entry point for server replies. The bundle's pack entry is a decoded protocol object; only
     * cloud-sync and delete replies are handled, and other types are ignored.
     */
    @Override
    public void handleMessage(Bundle b) {
        AppLog.debug("dcc", "MessageListScreen handleMessage");
        AbstractProtocol pro = (AbstractProtocol) b.get("pack");

        if (pro instanceof SyncCloudMessageProtocol) {
            SyncCloudMessageProtocol syncCloudMessageProtocol = (SyncCloudMessageProtocol) pro;
            AppLog.debug("dcc", "SyncCloudMessageProtocol handleMessage pro.error_code=" + (int) syncCloudMessageProtocol.errorCode + ", pro.errorInfo=" + syncCloudMessageProtocol.errorInfo);
            handleSyncCloudMessage(syncCloudMessageProtocol);
        } else if (pro instanceof DeleteMessageProtocol) {
            DeleteMessageProtocol deleteMsgProtocol = (DeleteMessageProtocol) pro;
            AppLog.debug("dcc", "DeleteMessageProtocol handleMessage pro.error_code=" + (int) deleteMsgProtocol.errorCode + ", pro.errorInfo=" + deleteMsgProtocol.errorInfo);
            handleDeleteResult(deleteMsgProtocol);
        }

    }

    @Override
    public void checkCurState() {
        // Returns to screen 2 when the current topic's ID no longer resolves through getTopicById.
        Topic topic = messageManager.getCurrentTopic();
        if (messageManager.getTopicById(topic.mTopicId) == null) {
            engine.showScreen(2, false);
        }
    }

    /**
     * Pull-to-refresh loads older messages from local storage first and falls back to
     * syncCloudMessage only when none were added.
     */
    @Override
    public void onRefresh() {
        AppLog.debug("dcc", "onRefresh()");
        lastSyncTime = System.currentTimeMillis();
        // Transcript mode is turned off so that loading older rows at the top does not jump the
        // list to the bottom.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        int addCount = messageManager.loadMoreMessages(messageManager.getCurrentTopic());
        if (addCount > 0) {
            syncStartTime = System.currentTimeMillis();
            long duration = syncStartTime - lastSyncTime;
            Message msg = new Message();
            msg.what = 0;
            msg.obj = addCount;
            // The refresh indicator stays up at least 500 ms. A local load that took 120 ms delays
            // onSyncDone by 380 ms through syncHandler, while a 600 ms load finishes at once.
            if (duration < 500) {
                syncHandler.sendMessageDelayed(msg, 500 - duration);
            } else {
                onSyncDone(addCount);
            }
        } else {
            syncCloudMessage();
        }
    }

    /**
     * 上拉刷新后
     *
     * @param addCount 刷新的数量
     */
    private void onSyncDone(int addCount) {

        // The pull indicator ends first. Sorting and refreshTopics run before the adapter is
        // notified, so rows show the new order.
        listView.finishRefresh();
        messageManager.getCurrentTopic().sortMsgs();
        messageManager.refreshTopics();
        adapter.notifyDataSetChanged();

        // The toast shows the count, or the no-new-data text when it is 0, as with the sync paths
        // that pass 0.
        DataToast toast = (addCount > 0) ? DataToast.makeText(engine.getActivity(), getString(AppResources.StringRes2.new_data_toast_message, addCount), false) :
                DataToast.makeText(engine.getActivity(), getString(AppResources.StringRes2.new_data_toast_none), false);
        toast.show();
        AppLog.debug("dcc", "count");
    }

    /**
     * 播放当前消息之后第一条已下载且未播放的语音
     */
    private void playNextAudio(long msgId) {
        ChatMessage current = messageManager.getMessage(msgId);
        if (current == null) {
            return;
        }
        // mMsgs is scanned in list order, and the first message that is newer than the finished
        // one, unplayed (audioState 0) and fully downloaded is played. With mMsgs sorted by time,
        // that is the next one.
        for (ChatMessage next : messageManager.getCurrentTopic().mMsgs) {
            if (next.mRecvTime.after(current.mRecvTime) && next.audioState == 0 && next.downloadProgress == 100) {
                stopAudio();
                playAudio(next.msgId, next.mContent);
                break;
            }
        }
    }

    /**
     * True from a successful recorder start until stopRecording runs.
     */
    boolean recording;
    private long recordStartTime;

    /**
     * Resets the recording overlay to its icon and tip with a transparent background; the cancel
     * icon stays hidden.
     */
    public void showRecordingPanel() {
        recordIconLayout.setVisibility(View.VISIBLE);
        cancelIconIv.setVisibility(View.GONE);
        recordingTipTv.setText(AppResources.StringRes2.recording);
        recordingTipTv.setBackgroundColor(0x00000000);
    }

    /**
     * Shows the preview panel for the last recording and rebinds its buttons. Play listens, the
     * right button stops the preview and sends, and the left button stops it and hides the panel
     * without sending. previewBg swallows touches so the list behind cannot be used meanwhile.
     */
    public void showRecordingPreview() {

        previewPanel.setVisibility(View.VISIBLE);
        previewBg.setVisibility(View.VISIBLE);
        // recordSeconds comes from stopRecording, so it must have run before this panel opens.
        previewTimeTv.setText(recordSeconds + "秒");
        previewPlayBtn.setVisibility(View.VISIBLE);
        previewStopBtn.setVisibility(View.GONE);
        previewPlayTv.setText("试  听");
        previewPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playRecordPreview();
            }
        });
        previewRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecordPreview();
                if (!checkCanSend()) {
                    return;
                }
                sendRecordedAudio();
                previewPanel.setVisibility(View.GONE);
                previewBg.setVisibility(View.GONE);
            }
        });
        previewLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecordPreview();
                previewPanel.setVisibility(View.GONE);
                previewBg.setVisibility(View.GONE);
            }
        });
        previewBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private MediaRecorder recorder = null;
    boolean recordCancelled;
    /**
     * Recording stops on its own at this limit; updateAmplitude checks it on each poll.
     */
    private final int maxRecordMillis = 60 * 1000;

    /**
     * recordTransBg consumes every touch while recording so taps do not reach the views beneath
     * it.
     */
    private void startRecording() {
        recordingPanel.setVisibility(View.VISIBLE);
        recordTransBg.setVisibility(View.VISIBLE);

        recordTransBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Every recording goes to the same temp.amr in the user's audio directory;
        // sendRecordedAudio renames it before sending.
        audioFilePath = UserInfoManager.getInstance().getAudioDir() + "temp.amr";
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, output format, output file and encoder, then
        // prepare and start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);                                            // 设置麦克风
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setOutputFile(audioFilePath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // Any failure, for example a refused microphone, shows the toast and tears the half-built
        // recorder down through stopRecording.
        try {
            recorder.prepare();
            recorder.start();   // Recording is now started
            recording = true;
            recordStartTime = System.currentTimeMillis();
            recordCancelled = false;

            recordBtn.setText(AppResources.StringRes2.record_sound_tips_1);
            // Starts the polling loop that updates the level image and enforces the time limit.
            updateAmplitude();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(engine.getActivity(), "获取权限失败!", Toast.LENGTH_SHORT).show();
            stopRecording();
            recordStartTime = 0L;
            recordBtn.setBackgroundResource(AppResources.DrawableRes2.msg_send_record_audio_v2);
        }
    }

    /**
     * getMaxAmplitude is divided by 600 and polled every 100 ms.
     */
    private int amplitudeDivisor = 600;
    private int amplitudeInterval = 100;
    private Runnable amplitudeTask = new Runnable() {
        @Override
        public void run() {
            updateAmplitude();
        }
    };

    /**
     * Polls the active recorder every amplitudeInterval. It maps the amplitude to one of seven
     * level images, shows a countdown from 50 seconds on, and stops at 60 seconds. The loop ends
     * when recorder is null.
     */
    private void updateAmplitude() {
        if (recorder != null) {
            // Worked example: amplitude 6000 gives ratio 10, 21 * log10(10) = 21, and 21 / 3 = 7,
            // which falls to the default and shows the top image. Ratio 2 gives about 6, and 6 / 3
            // = 2 shows the second image. Ratios of 0 or 1 keep db at 0 and show the first image.
            int ratio = recorder.getMaxAmplitude() / amplitudeDivisor;
            int db = 0;// 分贝
            if (ratio > 1) db = (int) (21.0 * Math.log10((double) ratio));
            switch (db / 3) {
                case 0:
                case 1:
                    voiceLevelIv.setImageResource(AppResources.DrawableRes2.amp1);
                    break;
                case 2:
                    voiceLevelIv.setImageResource(AppResources.DrawableRes2.amp2);
                    break;
                case 3:
                    voiceLevelIv.setImageResource(AppResources.DrawableRes2.amp3);
                    break;
                case 4:
                    voiceLevelIv.setImageResource(AppResources.DrawableRes2.amp4);
                    break;
                case 5:
                    voiceLevelIv.setImageResource(AppResources.DrawableRes2.amp5);
                    break;
                case 6:
                    voiceLevelIv.setImageResource(AppResources.DrawableRes2.amp6);
                    break;
                default:
                    voiceLevelIv.setImageResource(AppResources.DrawableRes2.amp7);
                    break;
            }


            // From 50 seconds on, the tip counts down in whole seconds. For example, 53.4 s
            // elapsed gives 60 - 53 = 7 seconds left.
            if (System.currentTimeMillis() - recordStartTime >= 50 * 1000) {
                long leftSeconds = 60 - (System.currentTimeMillis() - recordStartTime) / 1000;
                recordingTipTv.setText("" + mContext.getText(AppResources.StringRes2.record_sound_tips_2) + leftSeconds + mContext.getString(AppResources.StringRes2.second));
            }

            // At 60 seconds the recording ends and the preview opens while the finger is still
            // down. The later up event then finds recording false and does nothing, and returning
            // here ends the polling.
            if (System.currentTimeMillis() - recordStartTime >= maxRecordMillis) {
                stopRecording();
                showRecordingPreview();
                recordStartTime = 0L;
                recordBtn.setBackgroundResource(AppResources.DrawableRes2.msg_send_record_audio_v2);
                return;
            }

            // It reschedules itself only while recorder is non-null, so stopRecording, which nulls
            // it, ends the loop.
            mainHandler.postDelayed(amplitudeTask, amplitudeInterval);
        }
    }

    private File audioTempFile;
    private int recordSeconds = -1;

    /**
     * Hides the recording overlay and releases the recorder. stop can throw when almost nothing
     * was recorded, so the finally block still releases and clears the recorder.
     */
    private void stopRecording() {
        recordingPanel.setVisibility(View.GONE);
        recordTransBg.setVisibility(View.GONE);
        try {

            if (MSUtil.checkObjNotNull(recorder)) {
                recorder.stop();
                recorder.reset();   // You can reuse the object by going back to setAudioSource() step
                recorder.release(); // Now the object cannot be reused
                recorder = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
        // recordSeconds is the whole time since recordStartTime, read by the preview panel and by
        // sendRecordedAudio as the audio length.
        recording = false;
        recordBtn.setText(AppResources.StringRes2.record_sound_tips_3);
        recordSeconds = (int) (System.currentTimeMillis() - recordStartTime) / 1000;
    }

    /**
     * ID of the message whose audio is playing; stopAudio and the completion listener set it to
     * -1. Many handlers call stopAudio when it is not -1.
     */
    private long playingMsgId;
    private MediaPlayer player = null;
    private MediaPlayer previewPlayer = null;

    /**
     * Plays a local audio file for msgId through the shared player, marks the message as playing
     * (audioState 1) and redraws. AudioCompletionListener takes over when playback ends.
     */
    private void playAudio(final long msgId, String fileName) {

        playingMsgId = msgId;

        if (player != null) {
            try {
                player.stop();
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player.reset();
        } else {
            player = new MediaPlayer();
        }

        try {
            AppLog.debug("fileName=" + fileName);
            String dataSource = AppUtils.convertPath(fileName);
            File file = new File(dataSource);
            // A missing file shows a toast and returns before the message's audio state changes.
            if (!file.exists()) {
                Toast.makeText(engine.getActivity(), getString(AppResources.StringRes2.sdcard_cannot_find_media_file_tip), Toast.LENGTH_SHORT).show();
                return;
            }
            player.setDataSource(dataSource);
            player.prepare();
            player.start();
            player.setOnCompletionListener(new AudioCompletionListener(msgId));
            player.setOnPreparedListener(new AudioPreparedListener());
            messageManager.getMessage(msgId).audioState = 1;
            refresh(true);
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.error("peng", "prepare() failed");
        }
        AppLog.debug("LXC", "stop playing");
    }

    /**
     * Stops and releases the shared player, marks the playing message as played (audioState 2) and
     * redraws. playingMsgId is reset to -1 even when no player exists.
     */
    private void stopAudio() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player.reset();
            player.release();
            player = null;
            // While a player exists, playingMsgId has to resolve through getMessage, because the
            // state is written straight onto the result.
            messageManager.getMessage(playingMsgId).audioState = 2;
            refresh(true);
        }
        playingMsgId = -1L;
        AppLog.debug("LXC", "stop playing");
    }

    /**
     * 试听刚录制的语音
     */
    private void playRecordPreview() {
        previewPlayer = new MediaPlayer();
        try {
            // A missing temp file releases the new player at once and shows the missing-media
            // toast.
            if (!new File(audioFilePath).exists()) {
                previewPlayer.release();
                previewPlayer = null;
                Toast.makeText(engine.getActivity(), getString(AppResources.StringRes2.sdcard_cannot_find_media_file_tip), Toast.LENGTH_SHORT).show();
                return;
            }
            previewPlayer.setDataSource(audioFilePath);
            previewPlayer.prepare();
            previewPlayer.start();
            // When the preview ends, its player is released and the panel is rebuilt in its idle
            // state with the play button.
            previewPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopRecordPreview();
                    showRecordingPreview();
                }
            });
            // During playback the play button is swapped for the stop button, whose handler
            // rebuilds the panel and releases the player.
            previewPlayBtn.setVisibility(View.GONE);
            previewStopBtn.setVisibility(View.VISIBLE);
            previewPlayTv.setText("停  止");
            previewStopBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRecordingPreview();
                    stopRecordPreview();
                }
            });
            refresh(true);
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.error("peng", "prepare() failed");
        }
        AppLog.debug("LXC", "stop playing");
    }

    /**
     * Releases the preview player if one exists. stop can throw in some player states; that is
     * only logged before reset and release.
     */
    private void stopRecordPreview() {
        if (previewPlayer != null) {
            try {
                previewPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            previewPlayer.reset();
            previewPlayer.release();
            previewPlayer = null;
            refresh(true);
        }
        AppLog.debug("LXC", "stop playing");
    }

    /**
     * 显示音频输入框
     */
    public void showAudioInput() {

        sendBtn.setVisibility(View.GONE);
        inputEdit.setVisibility(View.GONE);
        recordBtn.setVisibility(View.VISIBLE);
        switchBtn.setImageResource(AppResources.DrawableRes2.msg_send_switch_audio);

        // A new touch listener is installed on every switch into voice mode.
        AudioRecordTouchListener l = new AudioRecordTouchListener();
        recordBtn.setOnTouchListener(l);
        recordBtn.setLongClickable(true);

    }

    /**
     * Attachment actions under the composer. actionTypes holds codes 0 (album), 1 (camera), 5
     * (score) and 2 (flower). Each cell's click runs checkCanSend before acting.
     */
    public class ActionGridAdapter extends BaseAdapter {
        ActionGridHolder holder = null;
        private LayoutInflater inflater;
        private int[] actionTypes;

        /**
         * Teachers get code 5 when the topic reaches a bound student: a one-to-one topic with a
         * bound StudentContact, a type-1 group holding one, or any other topic type. Everyone else
         * gets only 0 and 1.
         */
        public ActionGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            if (engine.isTeacher()) {
                if (messageManager.getCurrentTopic().mReceiverType == 100) {
                    Contact c = ContactManager2.getInstance().getContact(messageManager.getCurrentTopic().mReceiverId);
                    if (!(c instanceof StudentContact) || c == null || !c.isBound()) {
                        actionTypes = new int[]{0, 1};
                    } else {
                        actionTypes = new int[]{0, 1, 5};
                    }
                } else if (messageManager.getCurrentTopic().mReceiverType == 1) {
                    // getReceiverIds may return null, which counts as having no bound student.
                    long[] receivers = messageManager.getCurrentTopic().getReceiverIds();
                    boolean hasStudent = false;
                    if (receivers != null) {
                        for (int i = 0; i < receivers.length; i++) {
                            Contact c = ContactManager2.getInstance().getContact(receivers[i]);
                            if ((c instanceof StudentContact) && c != null && c.isBound()) {
                                hasStudent = true;
                                break;
                            }
                        }
                    }
                    if (!hasStudent) {
                        actionTypes = new int[]{0, 1};
                    } else {
                        actionTypes = new int[]{0, 1, 5};
                    }
                } else {
                    actionTypes = new int[]{0, 1, 5};
                }
            } else {
                actionTypes = new int[]{0, 1};
            }
        }

        @Override
        public int getCount() {
            return actionTypes.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled through the holder tag. The listener is rebuilt on every call
            // because the action at a position decides what it does.
            if (convertView == null) {
                holder = MessageListScreen.this.new ActionGridHolder();
                convertView = inflater.inflate(AppResources.LayoutRes.message_list_grid_item, null);
                holder.iconIv = (ImageView) convertView.findViewById(AppResources.IdRes2.msg_item_pic);
                holder.nameTv = (TextView) convertView.findViewById(AppResources.IdRes2.msg_item);
                convertView.setTag(holder);
            } else {
                holder = (ActionGridHolder) convertView.getTag();
            }

            View.OnClickListener onClickListener = null;

            if (actionTypes[position] == 0) {//相册
                holder.iconIv.setImageResource(AppResources.DrawableRes2.app_panel_pic_icon);
                holder.nameTv.setText("相册");
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!checkCanSend()) {
                            return;
                        }

                        //判断权限
                        if (!MPermissionUtil.hasPermissions(getContext(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
                            // Storage permission record rules: with no record, ask directly. A
                            // record ending in # means permanent denial and leads to settings. A
                            // timestamp within two days leads to settings instead of a new prompt,
                            // and an older one asks again.
                            String permissionRecord = PreferenceUtil.getInstance().getString("message_list_gallery_permission");
                            if (!TextUtils.isEmpty(permissionRecord)) {
                                if (permissionRecord.endsWith("#")) {
                                    //用户长期拒绝
                                    showGalleryPermanentDeniedDialog();
                                } else {
                                    long lastTime = Long.parseLong(permissionRecord);
                                    // 2 * 24 * 60 * 60 * 1000 is 172,800,000 ms, two days, which
                                    // still fits in an int.
                                    if (System.currentTimeMillis() - lastTime <= 2 * 24 * 60 * 60 * 1000) {
                                        showGalleryPermissionLaterDialog();
                                    } else {
                                        showGalleryPermissionDialog();
                                    }
                                }
                            } else {
                                showGalleryPermissionDialog();
                            }
                        } else {
                            pickFromGallery();
                        }
                    }
                };
            } else if (actionTypes[position] == 1) {//拍照
                holder.iconIv.setImageResource(AppResources.DrawableRes2.app_panel_camera_icon);
                holder.nameTv.setText("拍照");
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!checkCanSend()) {
                            return;
                        }

                        boolean hasPermission = MPermissionUtil.hasPermissions(getContext(), MPermissionUtil.PermissionRequest.CAMERA.getPermissions());

                        // Same record rules as the album cell, stored under
                        // message_list_camera_permission; the cell returns without capturing until
                        // permission is granted.
                        if (!hasPermission) {
                            //没有授权, 检查用户授权过程中是否有点击拒绝
                            String permissionRecord = PreferenceUtil.getInstance().getString("message_list_camera_permission");
                            if (!TextUtils.isEmpty(permissionRecord)) {
                                if (permissionRecord.endsWith("#")) {
                                    //用户长期拒绝
                                    showCameraPermanentDeniedDialog();
                                } else {
                                    long lastTime = Long.parseLong(permissionRecord);
                                    if (System.currentTimeMillis() - lastTime <= 2 * 24 * 60 * 60 * 1000) {
                                        showCameraLaterDialog();
                                    } else {
                                        showCameraPermissionDialog();
                                    }
                                }
                            } else {
                                //第一次使用权限
                                showCameraPermissionDialog();
                            }

                            return;
                        }

                        captureFromCamera();

                    }
                };
            } else if (actionTypes[position] == 5) {// 成绩
                holder.iconIv.setImageResource(AppResources.DrawableRes2.app_panel_score_icon);
                holder.nameTv.setText("成绩");
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!checkCanSend()) {
                            return;
                        }
                        // The score action stores sendType 2 in TopicState before opening screen
                        // 96; pendingHandler later reads it together with the pending content.
                        hideGridAndKeyboard();
                        TopicState.getInstance().setSendType(2);
                        engine.showScreenWithHistory(96);
                    }
                };
            } else if (actionTypes[position] == 2) {
                holder.iconIv.setImageResource(AppResources.DrawableRes2.icon_flower);
                holder.nameTv.setText("小红花");
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A flower message needs confirmation first, and checkCanSend runs only
                        // after the user agrees.
                        new AlertDialog.Builder(mContext).setMessage(AppResources.StringRes2.send_flower_confirm).setPositiveButton(AppResources.StringRes2.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!checkCanSend()) {
                                    return;
                                }
                                ChatMessage msg = new ChatMessage();
                                msg.mContent = "flower";
                                msg.mRecvTime = new Date(System.currentTimeMillis());
                                msg.mType = 8;
                                msg.mSenderId = UserInfoManager.getInstance().getUserInfo().getUserId();
                                sendChatMessage(msg);
                            }

                        }).setNegativeButton(AppResources.StringRes2.no, null).show();

                    }
                };
            } else {
                // An unrecognised code returns the cell without setting a listener.
                return convertView;
            }

            convertView.setOnClickListener(onClickListener);

            return convertView;
        }

    }

    /**
     * 发送录好的语音消息
     */
    public void sendRecordedAudio() {
        audioTempFile = new File(audioFilePath);
        AppLog.debug("tempAudioFile=" + audioTempFile);
        // startRecording resets recordCancelled to false. When it is true, nothing is sent and
        // only the temp file is deleted.
        if (!recordCancelled) {
            long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
            ChatMessage msg = new ChatMessage();
            msg.mSenderId = userId;
            msg.mRecvTime = new Date(System.currentTimeMillis());
            // The temp file is renamed to userId_time.amr in the same directory, e.g. user 42 at
            // 1000 ms gives 42_1000.amr, and mContent keeps that new path.
            String newName = audioTempFile.getParentFile() + File.separator + userId + "_" + msg.mRecvTime.getTime() + ".amr";
            audioTempFile.renameTo(new File(AppUtils.convertPath(newName)));
            msg.mContent = newName;
            msg.mType = 4;
            msg.fileName = userId + "_" + msg.mRecvTime.getTime() + ".amr";
            msg.audioLen = recordSeconds;
            msg.downloadProgress = 100;
            sendChatMessage(msg);
        }
        // delete targets the old temp path, and audioTempFile is cleared only when the delete
        // succeeds.
        if (audioTempFile.delete()) {
            audioTempFile = null;
        }
    }

    /**
     * Looks up every view. The title depends on the receiver type: 100 shows the contact name;
     * 6000 shows the topic name and hides the count, the right button and the whole control area;
     * other types add the receiver count.
     */
    @Override
    protected void onInitView() {

        topBar = (TopBar) rootView.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        if (messageManager.getCurrentTopic().mReceiverType == 100) {
            Contact c = ContactManager2.getInstance().getContact(messageManager.getCurrentTopic().mReceiverId);
            if (c != null) {
                topBar.getTitle().setText(c.getDisplayName());
            }
        } else if (messageManager.getCurrentTopic().mReceiverType == 6000) {
            String title = messageManager.getCurrentTopic().getDisplayName(rootView.getContext());
            TextView title2 = (TextView) rootView.findViewById(AppResources.IdRes2.title_additional);
            topBar.getTitle().setText(title);
            title2.setVisibility(View.GONE);
            topBar.getRightBtn().setVisibility(View.GONE);
            rootView.findViewById(AppResources.IdRes2.msg_control_area).setVisibility(View.GONE);

        } else {
            String title = messageManager.getCurrentTopic().getDisplayName(rootView.getContext());
            TextView title2 = (TextView) rootView.findViewById(AppResources.IdRes2.title_additional);
            topBar.getTitle().setText(title);
            title2.setText("(" + messageManager.getCurrentTopic().getReceiverCount() + "人" + ")");
            title2.setVisibility(View.VISIBLE);
        }

        speakerModeIv = (ImageView) rootView.findViewById(AppResources.IdRes2.speaker_mode_iv);
        listView = (MsgPullListView) rootView.findViewById(AppResources.IdRes2.msg_content_list);
        switchBtn = (ImageView) rootView.findViewById(AppResources.IdRes2.msg_switch_btn);
        actionBtn = (ImageView) rootView.findViewById(AppResources.IdRes2.msg_action_btn);
        sendBtn = (Button) rootView.findViewById(AppResources.IdRes2.msg_send_btn);
        recordBtn = (Button) rootView.findViewById(AppResources.IdRes2.msg_record_btn);
        inputEdit = (MSEditText) rootView.findViewById(AppResources.IdRes2.msg_send_edit);
        actionGrid = (GridView) rootView.findViewById(AppResources.IdRes2.msg_action_grid);
        // The grid adapter reads the current topic in its constructor, so onInitVariable must have
        // set messageManager before this runs.
        actionGrid.setAdapter(new ActionGridAdapter(mContext));


        recordingPanel = (RelativeLayout) rootView.findViewById(AppResources.IdRes2.audio_recording_panel);
        recordTransBg = (RelativeLayout) rootView.findViewById(AppResources.IdRes2.audio_record_trans_bg);
        voiceLevelIv = (ImageView) rootView.findViewById(AppResources.IdRes2.audio_voice_level);
        recordIconLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes2.audio_record_icon);
        recordingTipTv = (TextView) rootView.findViewById(AppResources.IdRes2.audio_recording_tip);
        cancelIconIv = (ImageView) rootView.findViewById(AppResources.IdRes2.audio_record_cancel_icon);
        // The recording and preview overlays start hidden; startRecording and showRecordingPreview
        // show them on demand.
        recordIconLayout.setVisibility(View.VISIBLE);
        recordingPanel.setVisibility(View.GONE);
        recordTransBg.setVisibility(View.GONE);
        cancelIconIv.setVisibility(View.GONE);


        previewPanel = (RelativeLayout) rootView.findViewById(AppResources.IdRes2.audio_record_preview_panel);
        previewBg = (RelativeLayout) rootView.findViewById(AppResources.IdRes2.audio_record_preview_bg);
        previewTimeTv = (TextView) rootView.findViewById(AppResources.IdRes2.audio_record_preview_time_text);
        previewPlayTv = (TextView) rootView.findViewById(AppResources.IdRes2.audio_record_preview_play_text);
        previewPlayBtn = (Button) rootView.findViewById(AppResources.IdRes2.audio_record_preview_play_btn);
        previewStopBtn = (Button) rootView.findViewById(AppResources.IdRes2.audio_record_preview_stop_btn);
        previewLeftBtn = (Button) rootView.findViewById(AppResources.IdRes2.audio_record_preview_left_btn);
        previewRightBtn = (Button) rootView.findViewById(AppResources.IdRes2.audio_record_preview_right_btn);
        previewPanel.setVisibility(View.GONE);
        previewBg.setVisibility(View.GONE);

        photoView = (PhotoView) rootView.findViewById(AppResources.IdRes2.msg_show_pic);
        photoView.setVisibility(View.GONE);

        safetyLayout = (RelativeLayout) rootView.findViewById(AppResources.IdRes2.safety_loophole_root_rlyt);
        safetyCheckBox = (CheckBox) rootView.findViewById(AppResources.IdRes2.cb_safety_loophole_agree);
        safetyConfirmBtn = (Button) rootView.findViewById(AppResources.IdRes2.btn_safety_loophole_confirm);
        childClickLayout = (ChildClickableLinearLayout) rootView.findViewById(AppResources.IdRes2.cclyt_rootview);
    }

    /**
     * Reads the current topic's mMsgs directly on every call, so code that changes that list must
     * sort and notify, as refresh does.
     */
    public class MessageAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MessageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return messageManager.getCurrentTopic().mMsgs.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        /**
         * Rows sent by the current user that have receivers use the right-hand layout (1).
         * Received rows and own rows without receivers use the left one (0).
         */
        @Override
        public int getItemViewType(int position) {
            ChatMessage msg = messageManager.getCurrentTopic().mMsgs.get(position);
            if (msg.mSenderId == UserInfoManager.getInstance().getUserInfo().getUserId() && !msg.hasNoReceivers()) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ChatMessage msg = messageManager.getCurrentTopic().mMsgs.get(position);
            ChatMessage pre = position > 0 ? messageManager.getCurrentTopic().mMsgs.get(position - 1) : null;
            final int itemType = getItemViewType(position);

            MessageViewHolder holder;
            // A recycled row is reused only when its holder has the same view type; otherwise the
            // matching layout is inflated again.
            if (convertView == null || (convertView != null && ((MessageViewHolder) convertView.getTag()).viewType != itemType)) {
                holder = MessageListScreen.this.new MessageViewHolder();
                switch (itemType) {
                    case 0:
                        convertView = inflater.inflate(AppResources.LayoutRes.message_box_left, null);
                        holder.viewType = 0;
                        holder.avatarIv = (ImageView) convertView.findViewById(AppResources.IdRes2.message_avatar);
                        holder.contentTv = (TextView) convertView.findViewById(AppResources.IdRes2.message_content);
                        holder.contentLayout = (RelativeLayout) convertView.findViewById(AppResources.IdRes2.message_content_layout);
                        holder.picIv = (ImageView) convertView.findViewById(AppResources.IdRes2.show_pic);
                        holder.roundPicIv = (com.obnolio.xiaoxuntong.widget.RoundCornerImageView) convertView.findViewById(AppResources.IdRes2.show_round_pic);
                        holder.stateIv = (ImageView) convertView.findViewById(AppResources.IdRes2.message_state);
                        holder.timeArea = (LinearLayout) convertView.findViewById(AppResources.IdRes2.message_time_area);
                        holder.timeTv = (TextView) convertView.findViewById(AppResources.IdRes2.message_receive_time);
                        holder.quickReplyBtn = (ImageView) convertView.findViewById(AppResources.IdRes2.quick_reply_message_btn);
                        holder.audioLenTv = (TextView) convertView.findViewById(AppResources.IdRes2.message_auido_len);
                        holder.repliedIv = (ImageView) convertView.findViewById(AppResources.IdRes2.replied_iv);
                        holder.contentRl = (RelativeLayout) convertView.findViewById(AppResources.IdRes2.message_content_rl);
                        holder.richTextLl = (LinearLayout) convertView.findViewById(AppResources.IdRes2.message_rich_text_ll);

                        GeneralSettings.getInstance().applyFontSize(engine.getActivity(), holder.contentTv);
                        break;

                    case 1:
                        convertView = inflater.inflate(AppResources.LayoutRes.message_box_right, null);
                        holder.viewType = 1;
                        holder.avatarIv = (ImageView) convertView.findViewById(AppResources.IdRes2.message_avatar_me);
                        holder.contentTv = (TextView) convertView.findViewById(AppResources.IdRes2.message_content_me);
                        holder.contentLayout = (RelativeLayout) convertView.findViewById(AppResources.IdRes2.message_content_layout_me);
                        holder.picIv = (ImageView) convertView.findViewById(AppResources.IdRes2.show_pic_me);
                        holder.roundPicIv = (com.obnolio.xiaoxuntong.widget.RoundCornerImageView) convertView.findViewById(AppResources.IdRes2.show_round_pic_me);
                        holder.stateIv = (ImageView) convertView.findViewById(AppResources.IdRes2.message_state_me);
                        holder.timeArea = (LinearLayout) convertView.findViewById(AppResources.IdRes2.message_time_area_me);
                        holder.timeTv = (TextView) convertView.findViewById(AppResources.IdRes2.message_receive_time_me);
                        holder.quickReplyBtn = (ImageView) convertView.findViewById(AppResources.IdRes2.quick_reply_message_btn);
                        holder.audioLenTv = (TextView) convertView.findViewById(AppResources.IdRes2.message_auido_len);
                        holder.repliedIv = (ImageView) convertView.findViewById(AppResources.IdRes2.replied_iv);
                        holder.contentRl = (RelativeLayout) convertView.findViewById(AppResources.IdRes2.message_content_rl_me);
                        holder.richTextLl = (LinearLayout) convertView.findViewById(AppResources.IdRes2.message_rich_text_ll_me);

                        GeneralSettings.getInstance().applyFontSize(engine.getActivity(), holder.contentTv);
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (MessageViewHolder) convertView.getTag();
            }
            if (itemType == 0) {
                final Contact c = contactManager.getContact(msg.mSenderId);
                holder.avatarIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contactManager.setCurrentContact(c);
                        engine.showScreenWithHistory(6);
                    }
                });
                // Teacher senders fall back to a different default avatar than other contacts.
                int defAvatarId = (c instanceof TeacherContact) ? AppResources.DrawableRes2.pub_account : AppResources.DrawableRes2.avatar_default_mid;
                setAvatar(c, holder.avatarIv, defAvatarId);
            } else if (itemType == 1) {
                holder.avatarIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        engine.showScreenWithHistory(14);
                    }
                });
                setAvatar(UserInfoManager.getInstance().getUserInfo().getAvatarUrl(), holder.avatarIv, AppResources.DrawableRes2.avatar_default_mid);
            }
            holder.quickReplyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quick reply sends a ReplyMessageProtocol for the original message ID, then
                    // records the reply in message_table and in memory together with the chosen
                    // text.
                    dialog = new AlertDialog.Builder(mContext).setTitle(AppResources.StringRes2.select_quick_message).setItems(quickMessages, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (!checkNetConnected()) { // 检查网络状态
                                return;
                            }

                            Toast.makeText(mContext, quickMessages[which], Toast.LENGTH_LONG).show();
                            ReplyMessageProtocol r = new ReplyMessageProtocol();
                            r.messageID = msg.mOriginateMessageID;
                            r.content = quickMessages[which];
                            r.command = 8470;
                            byte[] replyPack = r.clientPack();
                            if (replyPack != null) {
                                engine.sendMessage(new ServiceRequest(1, 0L, replyPack));
                            }
                            //update the msg reply to be 1
                            long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
                            ContentValues cv = new ContentValues();
                            // The replied flag is stored in the message_is_mute column, which this
                            // screen writes as 1 for a reply.
                            cv.put("message_is_mute", Integer.valueOf(1));
                            String[] args = {"" + msg.msgId, "" + userId};
                            database.update("message_table", cv, "message_id=? and userId=? ", args);
                            messageManager.getCurrentTopic().mMsgs.get(position).mReply = 1;
                            messageManager.getCurrentTopic().mMsgs.get(position).replyContent = quickMessages[which];
                            messageManager.updateReplyContent(msg.mOriginateMessageID, quickMessages[which]);
                            adapter.notifyDataSetChanged();
                        }
                    }).show();
                    dialog.setCanceledOnTouchOutside(true);
                }
            });
            // The time header shows on every row in type-6000 topics. Elsewhere it shows on the
            // first row or at least 120,000 ms after the previous one, unless the row is the
            // user's own message still sending. For example, rows at 10:00:00 and 10:01:30 show
            // only the first time.
            if (messageManager.getCurrentTopic().mReceiverType == 6000 || ((pre == null || (pre != null && msg.mRecvTime.getTime() - pre.mRecvTime.getTime() >= 120000L)) && (msg.mSenderId != UserInfoManager.getInstance().getUserInfo().getUserId() || msg.hasNoReceivers() || msg.mReceivers.get(0).state != 0))) {
                holder.timeArea.setVisibility(View.VISIBLE);
                holder.timeTv.setText(DateUtil2.formatRelative(msg.mRecvTime));
            } else {
                holder.timeArea.setVisibility(View.GONE);
            }
            holder.avatarIv.setVisibility(View.VISIBLE);
            holder.audioLenTv.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);

            //消息回复，如果有，显示，点击可以回复
            if (msg.mReply == 2 && new Date().before(DateUtil2.addDays(msg.mRecvTime, 3))) {
                // The quick-reply button shows only for messages with mReply 2 received within the
                // last three days.
                holder.quickReplyBtn.setVisibility(View.VISIBLE);
            } else {
                holder.quickReplyBtn.setVisibility(View.INVISIBLE);
            }

            // Audio rows: audioState 0 and 2 show the still frame and 1 runs the looping
            // animation. A running animation is stopped before a still frame replaces it.
            if (msg.mType == 4) {
                holder.contentTv.setVisibility(View.GONE);
                holder.roundPicIv.setVisibility(View.GONE);
                holder.contentRl.setVisibility(View.VISIBLE);
                holder.richTextLl.setVisibility(View.GONE);
                holder.audioLenTv.setVisibility(View.VISIBLE);
                holder.audioLenTv.setText(String.format(mContext.getString(AppResources.StringRes2.audio_len), Integer.valueOf(msg.audioLen)));
                holder.picIv.setVisibility(View.VISIBLE);
                if (getItemViewType(position) == 1) {
                    holder.stateIv.setVisibility(View.GONE);
                }
                if (msg.audioState == 0) {
                    if (holder.audioAnim != null) {
                        holder.audioAnim.stop();
                        holder.audioAnim = null;
                    }
                    if (itemType == 0) {
                        holder.picIv.setImageResource(AppResources.DrawableRes2.msg_audio_play_frame3);
                    } else {
                        holder.picIv.setImageResource(AppResources.DrawableRes2.msg_audio_play_me_frame3);
                    }
                }
                if (msg.audioState == 1) {
                    if (itemType == 0) {
                        holder.picIv.setImageResource(AppResources.DrawableRes2.msg_audio_playing_anim);
                    } else {
                        holder.picIv.setImageResource(AppResources.DrawableRes2.msg_audio_playing_me_anim);
                    }
                    // The playing drawable is cast to AnimationDrawable; stop and then start
                    // restart it from its first frame on every bind.
                    holder.audioAnim = (AnimationDrawable) holder.picIv.getDrawable();
                    holder.audioAnim.setOneShot(false);
                    holder.audioAnim.stop();
                    holder.audioAnim.start();
                }
                if (msg.audioState == 2) {
                    if (holder.audioAnim != null) {
                        holder.audioAnim.stop();
                        holder.audioAnim = null;
                    }
                    if (itemType == 0) {
                        holder.picIv.setImageResource(AppResources.DrawableRes2.msg_audio_play_frame3);
                    } else {
                        holder.picIv.setImageResource(AppResources.DrawableRes2.msg_audio_play_me_frame3);
                    }
                }
            } else if (msg.mType == 2) {
                holder.contentTv.setVisibility(View.GONE);
                holder.picIv.setVisibility(View.GONE);
                holder.roundPicIv.setVisibility(View.VISIBLE);
                holder.contentRl.setVisibility(View.VISIBLE);
                holder.richTextLl.setVisibility(View.GONE);
                if (getItemViewType(position) == 1) {
                    holder.stateIv.setVisibility(View.GONE);
                }

                //如果本地路径不存在，就选择网络路径
                String imageUrl = !AppUtils.isLocalFile(msg.mPicPrivewAddr) ? msg.mPicPrivewUrl : msg.mPicPrivewAddr;

                // Thumbnails load at imagePreviewSize square, with a placeholder while loading.
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.override(imagePreviewSize, imagePreviewSize).placeholder(AppResources.DrawableRes2.image_default);

                Glide.with(getActivity())
                        .load(imageUrl)
                        .apply(requestOptions)
                        .into(holder.roundPicIv);

            } else if (msg.mType == 1) {
                holder.picIv.setVisibility(View.GONE);
                holder.roundPicIv.setVisibility(View.GONE);
                holder.contentTv.setVisibility(View.VISIBLE);
                holder.contentRl.setVisibility(View.VISIBLE);
                holder.richTextLl.setVisibility(View.GONE);
                holder.contentTv.setText(msg.mContent);
                if (getItemViewType(position) == 1) {
                    holder.stateIv.setVisibility(View.GONE);
                }
            } else if (msg.mType == 32) {
                //富文本
                holder.contentRl.setVisibility(View.GONE);
                holder.richTextLl.setVisibility(View.VISIBLE);
                // Rich-text content is JSON that is parsed on every bind. A null parse result
                // renders nothing, because renderRichText checks for null.
                Gson gson = new Gson();

                Type type = new TypeToken<PubAccountRichTextInfo>() {
                }.getType();

                PubAccountRichTextInfo richText = gson.fromJson(msg.mContent, type);
                renderRichText(convertView, holder.richTextLl, inflater, richText, msg.mRecvTime);
            } else if (msg.mType == 8) {
                holder.picIv.setVisibility(View.VISIBLE);
                holder.roundPicIv.setVisibility(View.GONE);
                holder.contentTv.setVisibility(View.VISIBLE);
                holder.contentRl.setVisibility(View.VISIBLE);
                holder.richTextLl.setVisibility(View.GONE);
                String contentStr = "";
                // For the sender, the text lists the bound students among the topic's receivers,
                // each name once, joined with 、. For example, A, B and a third unbound receiver
                // build A、B、, and the trailing mark is trimmed to A、B.
                if (getItemViewType(position) == 1) {
                    String receivers = "";
                    long[] receiversArr = messageManager.getCurrentTopic().getReceiverIds();
                    if (receiversArr != null) {
                        for (int i = 0; i < receiversArr.length; i++) {
                            Contact c = ContactManager2.getInstance().getContact(receiversArr[i]);
                            if (c instanceof StudentContact && c.isBound()) {
                                String tempName = ((StudentContact) c).getStudentName();
                                if (!receivers.contains(tempName)) {
                                    receivers = (i == receiversArr.length - 1) ? (receivers + tempName) : (receivers + tempName + "、");
                                }
                            }
                        }
                    }
                    if (receivers.length() > 0 && receivers.lastIndexOf("、") == receivers.length() - 1) {
                        receivers = receivers.substring(0, receivers.length() - 1);
                    }
                    contentStr = String.format(mContext.getString(AppResources.StringRes2.send_flower), receivers);
                } else {
                    // Receivers see the sender's name, falling back to getFriendDisplayName,
                    // followed by the flower text that names the user.
                    Contact sender = ContactManager2.getInstance().getContact(msg.mSenderId);
                    String senderName = sender != null ? sender.getDisplayName() : contactManager.getFriendDisplayName(msg.mSenderId);
                    String myName = UserInfoManager.getInstance().getUserInfo().getUserName();
                    contentStr = senderName + String.format(mContext.getString(AppResources.StringRes2.get_flower), myName);
                }
                holder.contentTv.setText(contentStr);
                holder.picIv.setImageResource(AppResources.DrawableRes2.msg_icon_flower);
                if (getItemViewType(position) == 1) {
                    holder.stateIv.setVisibility(View.GONE);
                }

            }

            // The state icon of an own row depends only on the first receiver. One-to-one topics
            // show sending (0) and failed (2, tap to resend) and hide states 1, 3 and 4. Other
            // topics show success for 1, 3, 4, 5 and 6, with a tap opening details.
            if (getItemViewType(position) == 1) {
                holder.quickReplyBtn.setVisibility(View.GONE);
                holder.stateIv.setVisibility(View.GONE);
                if (messageManager.getCurrentTopic().mReceiverType == 100) {
                    if (msg.mReceivers.get(0).state == 0) {
                        holder.stateIv.setImageResource(AppResources.DrawableRes2.msg_state_sending);
                        holder.stateIv.setVisibility(View.VISIBLE);
                    } else if (msg.mReceivers.get(0).state == 2) {
                        holder.stateIv.setImageResource(AppResources.DrawableRes2.msg_send_fail);
                        holder.stateIv.setVisibility(View.VISIBLE);
                        holder.stateIv.setOnClickListener(new ResendClickListener(msg));
                    } else if (msg.mReceivers.get(0).state == 1 || msg.mReceivers.get(0).state == 3 || msg.mReceivers.get(0).state == 4) {
                        holder.stateIv.setVisibility(View.GONE);
                    }
                } else {
                    if (msg.mReceivers.get(0).state == 1 || msg.mReceivers.get(0).state == 3 || msg.mReceivers.get(0).state == 4 || msg.mReceivers.get(0).state == 5 || msg.mReceivers.get(0).state == 6) {
                        holder.stateIv.setImageResource(AppResources.DrawableRes2.msg_send_success);
                        holder.stateIv.setVisibility(View.VISIBLE);
                        holder.stateIv.setOnClickListener(new MessageDetailListener(msg));
                    } else if (msg.mReceivers.get(0).state == 0) {
                        holder.stateIv.setImageResource(AppResources.DrawableRes2.msg_state_sending);
                        holder.stateIv.setVisibility(View.VISIBLE);
                    } else if (msg.mReceivers.get(0).state == 2) {
                        holder.stateIv.setImageResource(AppResources.DrawableRes2.msg_send_fail);
                        holder.stateIv.setVisibility(View.VISIBLE);
                        holder.stateIv.setOnClickListener(new ResendClickListener(msg));
                    } else {
                        holder.stateIv.setVisibility(View.GONE);
                    }
                }
            } else if (getItemViewType(position) == 0) {
                // Received rows already replied to show one icon for each of the first three quick
                // messages; any other reply text hides the icon.
                if (msg.mReply == 1) {
                    holder.repliedIv.setVisibility(View.VISIBLE);
                    if (quickMessages[0].equals(msg.replyContent)) {
                        holder.repliedIv.setImageResource(AppResources.DrawableRes2.reply_type_1);
                    } else if (quickMessages[1].equals(msg.replyContent)) {
                        holder.repliedIv.setImageResource(AppResources.DrawableRes2.reply_type_2);
                    } else if (quickMessages[2].equals(msg.replyContent)) {
                        holder.repliedIv.setImageResource(AppResources.DrawableRes2.reply_type_3);
                    } else {//compatibility with old version
                        holder.repliedIv.setVisibility(View.GONE);
                    }
                } else {
                    holder.repliedIv.setVisibility(View.GONE);
                }
            }

            // position + 1 matches the offset that MessageClickListener removes by subtracting
            // header views.
            holder.contentLayout.setOnClickListener(new MessageClickListener(position + 1));
            View anchor = convertView;
            // A long press on the bubble sets suppressLongClick and re-dispatches to the whole
            // row, so the list opens the context menu.
            holder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    suppressLongClick = true;
                    anchor.performLongClick();
                    return true;
                }
            });

            return convertView;
        }
    }

    /**
     * Templates 1 and 2 render one article, 3 a single image, 4, 5 and 7 several articles, and 6 a
     * list with a large first entry. Other templates leave the container as it is.
     */
    private void renderRichText(View itemView, ViewGroup container, LayoutInflater inflater, PubAccountRichTextInfo info, Date date) {
        if (info != null) {
            switch (info.template) {
                case 1:
                case 2:
                    renderSingleArticle(itemView, container, inflater, info, date);
                    break;
                case 3:
                    renderSingleImage(itemView, container, inflater, info, date);
                    break;
                case 4:
                case 5:
                case 7:
                    renderMultiArticles(itemView, container, inflater, info, date);
                    break;
                case 6:
                    renderArticleList(itemView, container, inflater, info, date);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears the recycled container, then fills one article from the first entry with its title,
     * relative time, description and thumbnail. A click opens its URL, and a long press goes to
     * the row.
     */
    private void renderSingleArticle(View itemView, ViewGroup container, LayoutInflater inflater, PubAccountRichTextInfo info, Date date) {
        container.removeAllViews();
        if (info == null) {
            return;
        }
        View articleView = null;
        if (info.template == 1) {
            articleView = inflater.inflate(AppResources.LayoutRes.message_pubacc_rich_text_single_item_t1, null);
        } else if (info.template == 2) {
            articleView = inflater.inflate(AppResources.LayoutRes.message_pubacc_rich_text_single_item_t2, null);
        }
        PubAccountRichTextItem item = info.articles.get(0);
        ((TextView) articleView.findViewById(AppResources.IdRes2.title_tv)).setText(item.title);
        ((TextView) articleView.findViewById(AppResources.IdRes2.time_tv)).setText(DateUtil2.formatRelative(date));
        ((TextView) articleView.findViewById(AppResources.IdRes2.content_tv)).setText(item.description);
        ImageView thumbIv = (ImageView) articleView.findViewById(AppResources.IdRes2.image_thumb_iv);
        RequestOptions options = new RequestOptions();
        options.placeholder(AppResources.DrawableRes2.image_default_2x);
        Glide.with(mContext).load(item.picUrl).apply(options).into(thumbIv);
        articleView.setOnClickListener(new PubAccountClickListener(item.url));
        articleView.setOnLongClickListener(new LongClickForwarder(itemView));
        container.addView(articleView);
    }

    private void renderSingleImage(View itemView, ViewGroup container, LayoutInflater inflater, PubAccountRichTextInfo info, Date date) {
        container.removeAllViews();
        if (info == null) {
            return;
        }
        // Only the first entry's image is shown, without a size override.
        View articleView = inflater.inflate(AppResources.LayoutRes.message_pubacc_rich_text_single_image_t1, null);
        PubAccountRichTextItem item = info.articles.get(0);
        ImageView thumbIv = (ImageView) articleView.findViewById(AppResources.IdRes2.image_thumb_iv);
        new RequestOptions().placeholder(AppResources.DrawableRes2.image_default_2x);
        Glide.with(mContext).load(item.picUrl).into(thumbIv);
        articleView.setOnClickListener(new PubAccountClickListener(item.url));
        articleView.setOnLongClickListener(new LongClickForwarder(itemView));
        container.addView(articleView);
    }

    /**
     * Builds one view per articleCount entry. The last entry gets the last-item background, and
     * the first gets the first-item background only when there are two or more, because the
     * last-item check comes first.
     */
    private void renderMultiArticles(View itemView, ViewGroup container, LayoutInflater inflater, PubAccountRichTextInfo info, Date date) {
        container.removeAllViews();
        for (int i = 0; i < info.articleCount; i++) {
            View articleView = null;
            if (info.template == 4 || info.template == 7) {
                articleView = inflater.inflate(AppResources.LayoutRes.message_pubacc_rich_text_item_t2, null);
            } else if (info.template == 5) {
                articleView = inflater.inflate(AppResources.LayoutRes.message_pubacc_rich_text_item_t3, null);
            }
            PubAccountRichTextItem item = info.articles.get(i);
            ((TextView) articleView.findViewById(AppResources.IdRes2.title_tv)).setText(item.title);
            ((TextView) articleView.findViewById(AppResources.IdRes2.content_tv)).setText(item.description);
            ImageView thumbIv = (ImageView) articleView.findViewById(AppResources.IdRes2.image_thumb_iv);
            RequestOptions options = new RequestOptions();
            options.override(thumbSize, thumbSize);
            options.placeholder(AppResources.DrawableRes2.image_default);
            Glide.with(mContext).load(item.picUrl).apply(options).into(thumbIv);
            if (i == info.articleCount - 1) {
                articleView.setBackgroundResource(AppResources.DrawableRes2.preference_last_item);
            } else if (i == 0) {
                articleView.setBackgroundResource(AppResources.DrawableRes2.preference_first_item);
            }
            articleView.setOnClickListener(new PubAccountClickListener(item.url));
            articleView.setOnLongClickListener(new LongClickForwarder(itemView));
            container.addView(articleView);
        }
    }

    /**
     * The first entry uses the large layout with the 2x placeholder and no size override; later
     * entries are thumbnails at thumbSize square.
     */
    private void renderArticleList(View itemView, ViewGroup container, LayoutInflater inflater, PubAccountRichTextInfo info, Date date) {
        container.removeAllViews();
        for (int i = 0; i < info.articleCount; i++) {
            View articleView = inflater.inflate(i == 0 ? AppResources.LayoutRes.message_pubacc_rich_text_first_item
                    : AppResources.LayoutRes.message_pubacc_rich_text_item, null);
            PubAccountRichTextItem item = info.articles.get(i);
            ((TextView) articleView.findViewById(AppResources.IdRes2.title_tv)).setText(item.title);
            ((TextView) articleView.findViewById(AppResources.IdRes2.content_tv)).setText(item.description);
            ImageView thumbIv = (ImageView) articleView.findViewById(AppResources.IdRes2.image_thumb_iv);
            RequestOptions options = new RequestOptions();
            if (i == 0) {
                options.placeholder(AppResources.DrawableRes2.image_default_2x);
            } else {
                options.placeholder(AppResources.DrawableRes2.image_default);
                options.override(thumbSize, thumbSize);
            }
            Glide.with(mContext).load(item.picUrl).apply(options).into(thumbIv);
            if (i == info.articleCount - 1) {
                articleView.setBackgroundResource(AppResources.DrawableRes2.preference_last_item);
            }
            articleView.setOnClickListener(new PubAccountClickListener(item.url));
            articleView.setOnLongClickListener(new LongClickForwarder(itemView));
            container.addView(articleView);
        }
    }

    /**
     * Bound to the failed-state icon. After confirmation, resend rebuilds the send request for the
     * stored message without saving a new row.
     */
    class ResendClickListener implements View.OnClickListener {

        private ChatMessage msg;

        public ResendClickListener(ChatMessage msg) {
            this.msg = msg;
        }

        public void resend() {
            long[] originMsgId = new long[1];
            long[] receiverIds = null;

            // Receiver IDs follow the topic type: the group ID, the broadcast's full receiver
            // array, or the single contact.
            if (messageManager.getCurrentTopic().mReceiverType == 0 || messageManager.getCurrentTopic().mReceiverType == 1) {
                GroupMessage gMessage = (GroupMessage) messageManager.getCurrentTopic();
                receiverIds = new long[]{gMessage.mReceiverId};
            } else if (messageManager.getCurrentTopic().mReceiverType == 200) {
                receiverIds = ((BroadcastMessage) messageManager.getCurrentTopic()).receivers;
            } else if (messageManager.getCurrentTopic().mReceiverType == 100) {
                receiverIds = new long[]{messageManager.getCurrentTopic().mReceiverId};
            }

            // Every receiver goes back to state 0, so the row shows the sending icon again before
            // the request is made.
            for (MessageReceiver r : msg.mReceivers) {
                r.state = 0;
            }
            originMsgId[0] = this.msg.msgId;
            refresh(false);
            SendMessageProtocol sendMessageProtocol = new SendMessageProtocol();
            sendMessageProtocol.command = 8449;
            if (messageManager.getCurrentTopic().mReceiverType == 0) {
                sendMessageProtocol.receiverType = 1;
            } else if (messageManager.getCurrentTopic().mReceiverType == 1) {
                sendMessageProtocol.receiverType = 2;
            } else {
                sendMessageProtocol.receiverType = 0;
            }
            sendMessageProtocol.receiverIDs = receiverIds;
            sendMessageProtocol.clientMessageID = originMsgId[0];
            sendMessageProtocol.contentType = (byte) msg.mType;
            sendMessageProtocol.umid = msg.clientUniKey;

            if (msg.mType == 1 || msg.mType == 8) {
                sendMessageProtocol.content = msg.mContent.getBytes();
                if (msg.sendType != -1) {
                    sendMessageProtocol.msgtype = (byte) 1;
                } else {
                    sendMessageProtocol.msgtype = (byte) 2;
                }
            } else if (msg.mType == 2 || msg.mType == 4) {
                byte[] picData = null;
                try {
                    String filePath = AppUtils.convertPath(msg.mContent);

                    // Same thumbnail#original split as the first send: only the original after #
                    // is read.
                    int index = filePath.indexOf("#");
                    if (!TextUtils.isEmpty(filePath) && index > 0) {
                        String str = filePath.substring(index + 1);
                        filePath = str;
                    }
                    File picFile = new File(filePath);
                    picData = AppUtils.readFileBytes(picFile);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                sendMessageProtocol.content = picData;
                sendMessageProtocol.suffix = msg.mContent.substring(msg.mContent.lastIndexOf(".") + 1);
                if (msg.mType == 4) {
                    sendMessageProtocol.length = msg.audioLen;
                }
                sendMessageProtocol.msgtype = (byte) 2;
            }
            AppLog.info("SendMessageProtocol", "SendMessageProtocol resend msgId=" + sendMessageProtocol
                    .clientMessageID);
            // Same outcome rules as sendChatMessage: a 60-second timeout check when the engine
            // accepts the request, otherwise state 2 in memory and in message_state_table.
            if (sendMessageProtocol.content != null && engine.sendMessage(new ServiceRequest(0, msg.msgId, sendMessageProtocol.clientPack()))) {
                mainHandler.postDelayed(new ResendRunnable(msg.msgId), 60 * 1000);

            } else {
                for (MessageReceiver r : msg.mReceivers) {
                    if (r.state == 0) {
                        r.state = 2;
                        AppLog.info("SendMessageProtocol", "SendMessageProtocol msgState = MSMessageRecevier.MSG_STATE_SEND_FAILED msg.msgId=" + msg.msgId);
                        ContentValues newValues = new ContentValues();
                        newValues.put("message_terminate_id", Long.valueOf(r.terminateId));
                        newValues.put("message_state", Short.valueOf(r.state));
                        long userId = 0;
                        userId = UserInfoManager.getInstance().getUserInfo().getUserId();
                        AppLog.info("SendMessageProtocol", "SendMessageProtocol msgState = MSMessageRecevier.MSG_STATE_SEND_FAILED msg.msgId=" + msg.msgId + " r.megId=" + r.msgId);
                        String[] args = {"" + msg.msgId, "" + r.receiverUserId, "" + userId};
                        database.update("message_state_table", newValues, "message_id=? and message_receiver_user_id=? and userId=? ", args);
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(v.getContext()).setMessage(AppResources.StringRes2.resend_msg_question).setPositiveButton(AppResources.StringRes2.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resend();
                }

            }).setNegativeButton(AppResources.StringRes2.cancel, null).show();

        }

    }

    /**
     * MessageManager keeps the current topic in the saved instance map, so onInitVariable finds it
     * again after a restore.
     */
    @Override
    protected void onRestoreInstanceMap(HashMap<String, Object> map) {
        AppLog.debug("dcc", "MessageListScreen onRestoreInstanceMap()");
        MessageManager.getInstance().restoreCurrentTopic(map);
    }

    @Override
    protected void onSaveInstanceMap(HashMap<String, Object> map) {
        AppLog.debug("dcc", "MessageListScreen onSaveInstanceMap()");
        MessageManager.getInstance().saveCurrentTopic(map);
    }

    /**
     * Applies a delete reply. An entry that matches pendingDeleteMsg's originate ID with result 0
     * or 3 removes the message locally and shows the success toast; every other entry shows the
     * failure toast. The originate and terminate maps are handled the same way.
     */
    private void handleDeleteResult(DeleteMessageProtocol pro) {
        AppLog.debug("dcc", "dealDeleteMsgResult");

        if (pro.originateResults != null) {
            for (Map.Entry<Long, Byte> resultNode : pro.originateResults.entrySet()) {
                long msgId = resultNode.getKey();
                byte result = resultNode.getValue();
                if (pendingDeleteMsg.mOriginateMessageID == msgId && (result == 0 || result == 3)) {
                    messageManager.deleteMessage(messageManager.getCurrentTopic(), pendingDeleteMsg);
                    refresh(false);
                    Toast.makeText(mContext, AppResources.StringRes2.tip_delete_msg_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, AppResources.StringRes2.tip_delete_msg_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (pro.terminateResults != null) {
            for (Map.Entry<Long, Byte> resultNode : pro.terminateResults.entrySet()) {
                long msgId = resultNode.getKey();
                byte result = resultNode.getValue();

                if (pendingDeleteMsg.mOriginateMessageID == msgId && (result == 0 || result == 3)) {
                    messageManager.deleteMessage(messageManager.getCurrentTopic(), pendingDeleteMsg);
                    refresh(false);

                    Toast.makeText(mContext, AppResources.StringRes2.tip_delete_msg_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, AppResources.StringRes2.tip_delete_msg_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void requestDeleteMessage(Topic topic, ChatMessage msg) {

        AppLog.debug("dcc", "requestDeleteMessage() MessageListScreen");

        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();

        // there is possible timing problem, message in list is sending and user immediately long press to delete that message.
        if (msg.mSenderId == userId && msg.mReceivers.get(0).state == 0) {
            // An own message still at state 0 cannot be deleted until its send settles.
            Toast.makeText(mContext, "消息正在发送，请稍候", Toast.LENGTH_SHORT).show();
            return;
        }

        // timing is ok, message is deleted at send error.
        if (msg.mSenderId == userId && msg.mReceivers.get(0).state == 2) {
            // An own message that failed (state 2) is removed from the topic and the list at once.
            messageManager.deleteMessage(messageManager.getCurrentTopic(), msg);
            refresh(false);
            Toast.makeText(mContext, AppResources.StringRes2.tip_delete_msg_success, Toast.LENGTH_SHORT).show();
        }

        if (!checkNetConnected()) { // 检查网络状态
            return;
        }

        // Own messages are sent as originate IDs and received ones as terminate IDs; both lists
        // hold the message's originate ID.
        long[] ids = {msg.mOriginateMessageID};
        DeleteMessageProtocol pro = new DeleteMessageProtocol();
        pro.command = 8475;
        if (msg.mSenderId == userId) {
            pro.originateMessageIDs = ids;
        } else {
            pro.terminateMessageIDs = ids;
        }

        byte[] deletePack = pro.clientPack();
        if (deletePack != null) {
            engine.sendMessage(new ServiceRequest(1, 0L, deletePack));
        }

    }

    /**
     * Asks the server for up to 10 older messages from this topic's sync session. With no session,
     * the refresh ends at once with a count of 0.
     */
    public void syncCloudMessage() {
        AppLog.debug("dcc", "syncCloudMessage() MessageListScreen");
        UserInfoManager.getInstance().getUserInfo().getUserId();

        syncSession = MessageSyncSessionManager.getInstance().getSessionByTopic(UserInfoManager.getInstance().getUserInfo().getUserId(), messageManager.getCurrentTopic().mTopicId);

        if (syncSession == null) {
            onSyncDone(0);
        } else {
            SyncCloudMessageProtocol protocol = new SyncCloudMessageProtocol();
            protocol.command = 8468;
            protocol.sessionIndex = syncSession.getSessionIndex();   //本地的sessionID
            protocol.sessionType = syncSession.getSessionType();

            // The date comes from the first message in mMsgs; an empty list leaves the date unset.
            protocol.isAscending = false;
            if (messageManager.getCurrentTopic().mMsgs.size() > 0) {
                protocol.date = messageManager.getCurrentTopic().mMsgs.get(0).mRecvTime;
            }
            protocol.length = 10;
            byte[] data = protocol.clientPack();

            if (data != null) {
                engine.sendMessage(new ServiceRequest(1, 0L, data));
            }
        }
    }

    /**
     * Each synced message is stored as sent when its sender is the current user and as received
     * otherwise. The count passed to onSyncDone is the number in the reply, duplicates included.
     */
    public void handleSyncCloudMessage(SyncCloudMessageProtocol pro) {
        AppLog.debug("dcc", "doSyncCloudMessage");

        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();

        if (pro.messages != null && pro.messages.length > 0) {
            for (int i = 0; i < pro.messages.length; i++) {
                if (pro.messages[i].sender == userId) {
                    addSentMessage(pro.messages[i]);
                } else {
                    addReceivedMessage(pro.messages[i]);
                }
            }
            onSyncDone(pro.messages.length);
        } else {
            onSyncDone(0);
        }
    }

    /**
     * 添加收到的消息
     * @param msgCon
     */
    public void addReceivedMessage(MessageContent msgCon) {
        // Skips a message that message_table already holds for this originate ID, sender and user,
        // and skips senders with no contact; content types not listed below are dropped too.
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        String[] args = {"" + msgCon.messageID, "" + msgCon.sender, "" + userId};
        Cursor cursor = database.rawQuery("select * from message_table " + "where message_originate_id = ? and message_sender_id = ?  and userId=? ", args);
        if (cursor.getCount() == 0) { // 如果数据库里面没有这条消息，添加一条
            Contact sender = contactManager.getContact(msgCon.sender);
            if (sender == null) {
                AppLog.debug("lxc", "unkown mesg sender!!!");
                cursor.close();
                return;
            }
            ChatMessage msg = new ChatMessage();
            msg.mRecvTime = msgCon.date;
            msg.mSenderId = msgCon.sender;
            // The reply Boolean maps as true to mReply 1, false to 2 and null to 0; the
            // quick-reply button later shows for 2.
            if (msgCon.reply != null) {
                if (msgCon.reply) {
                    msg.mReply = 1;
                } else {
                    msg.mReply = 2;
                }
            } else {
                msg.mReply = 0;
            }
            if (msgCon.contentType == 1) {
                msg.mType = 1;
                msg.mContent = AppUtils.bytesToStringUtf8(msgCon.content);
            } else if (msgCon.contentType == 32) {
                msg.mType = 32;
                msg.mContent = AppUtils.bytesToStringUtf8(msgCon.content);

            } else if (msgCon.contentType == 2) {
                // Picture content is preview#full; without a #, both URLs get the whole string.
                msg.mType = 2;
                try {
                    msg.url = AppUtils.bytesToStringUtf8(msgCon.content);
                    int index = msg.url.indexOf("#");
                    if (index > 0) {
                        msg.mPicPrivewUrl = msg.url.substring(0, index);
                        msg.mPicUrl = msg.url.substring(index + 1);

                    } else {
                        msg.mPicPrivewUrl = msg.url;
                        msg.mPicUrl = msg.url;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msgCon.contentType == 4) {
                msg.mType = 4;
                msg.url = AppUtils.bytesToStringUtf8(msgCon.content);
                msg.audioState = 0;
                msg.audioLen = msgCon.length;
            } else if (msgCon.contentType == 8) {
                msg.mType = 8;
                msg.mContent = AppUtils.bytesToStringUtf8(msgCon.content);
            } else {

                cursor.close();
                return;

            }
            // Received messages always go into the one-to-one topic with the sender, which is
            // created and saved when missing.
            Topic dialog = messageManager.findTopic(msg.mSenderId, (short) 100);
            if (dialog == null) {
                dialog = new Topic(msg.mSenderId, (short) 100);
                dialog.setTopicTitle(contactManager.getContact(msg.mSenderId).getDisplayName());
                dialog.mLatestRecTime = msgCon.date;
                dialog.mCreateTime = msgCon.date;
                dialog.mTopicId = MessageManager.saveTopic(database, dialog);
            }
            msg.mOriginateMessageID = msgCon.messageID;
            msg.mTopicId = dialog.mTopicId;
            msg.mTopicType = 100;
            MessageManager.saveMessage(database, msg);
            messageManager.showTopicMessage(dialog, msg, false);
        }
        // The cursor is closed on every exit path.
        cursor.close();
    }

    /**
     * 添加发出去的消息
     * @param msgCon
     */
    public void addSentMessage(MessageContent msgCon) {
        // Same duplicate check and content decoding as addReceivedMessage, but the topic and
        // receivers come from syncSession, and every receiver is marked state 1.
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();

        String[] args = {"" + msgCon.messageID, "" + msgCon.sender, "" + userId};
        Cursor cursor = database.rawQuery("select * from message_table " + "where message_originate_id = ? and message_sender_id = ?  and userId=? ", args);

        if (cursor.getCount() == 0) { // 如果数据库里面没有这条消息，添加一条
            ChatMessage msg = new ChatMessage();
            msg.mRecvTime = msgCon.date;
            msg.mSenderId = msgCon.sender;
            if (msgCon.reply != null) {
                if (msgCon.reply) {
                    msg.mReply = 1;
                } else {
                    msg.mReply = 2;
                }
            } else {
                msg.mReply = 0;
            }
            if (msgCon.contentType == 1) {
                msg.mType = 1;
                msg.mContent = AppUtils.bytesToStringUtf8(msgCon.content);
            } else if (msgCon.contentType == 32) {
                msg.mType = 32;
                msg.mContent = AppUtils.bytesToStringUtf8(msgCon.content);

            } else if (msgCon.contentType == 2) {
                msg.mType = 2;
                try {
                    msg.url = AppUtils.bytesToStringUtf8(msgCon.content);
                    int index = msg.url.indexOf("#");
                    if (index > 0) {
                        msg.mPicPrivewUrl = msg.url.substring(0, index);
                        msg.mPicUrl = msg.url.substring(index + 1);

                    } else {
                        msg.mPicPrivewUrl = msg.url;
                        msg.mPicUrl = msg.url;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msgCon.contentType == 4) {
                msg.mType = 4;
                msg.url = AppUtils.bytesToStringUtf8(msgCon.content);
                msg.audioState = 0;
                msg.audioLen = msgCon.length;
            } else if (msgCon.contentType == 8) {
                msg.mType = 8;
                msg.mContent = AppUtils.bytesToStringUtf8(msgCon.content);
            } else {

                cursor.close();
                return;

            }
            long[] receiverIds = null;
            Topic dialog = null;
            // Session type 0 with one receiver maps to the one-to-one topic with that receiver,
            // which is created when missing.
            if (syncSession.getSessionType() == 0 && syncSession.getReceiverIds().length <= 1) {
                long receiverId = syncSession.getReceiverIds()[0];
                dialog = messageManager.findTopic(receiverId, (short) 100);
                if (dialog == null) {
                    dialog = new Topic(receiverId, (short) 100);
                    dialog.setTopicTitle(contactManager.getContact(receiverId).getDisplayName());
                    dialog.mLatestRecTime = msgCon.date;
                    dialog.mCreateTime = msgCon.date;
                    dialog.mTopicId = MessageManager.saveTopic(MicroSchoolDatabase.getDatabase(), dialog);
                }
                receiverIds = new long[]{dialog.mReceiverId};
                msg.mTopicId = dialog.mTopicId;
                MessageReceiver r = new MessageReceiver();
                r.receiverUserId = receiverIds[0];
                r.state = 1;
                msg.mReceivers.add(r);
            } else if (syncSession.getSessionType() == 0 && syncSession.getReceiverIds().length > 1) { // 群组聊天
                // Type 0 with several receivers uses the session's topic or, when that is gone, a
                // new broadcast topic over the same IDs.
                dialog = messageManager.getTopicById(syncSession.getTopicId());
                long[] to = new long[syncSession.getReceiverIds().length];
                for (int i = 0; i < syncSession.getReceiverIds().length; i++) {
                    to[i] = syncSession.getReceiverIds()[i];
                }
                if (dialog == null) {
                    dialog = new BroadcastMessage(-1L, to);
                    Contact cc = null;
                    for (int i = 0; i < to.length; i++) {
                        cc = ContactManager2.getInstance().getContact(to[i]);
                        if (cc != null) {
                            break;
                        }
                    }
                    // A new broadcast topic is titled with the first known receiver's name
                    // followed by "等...". If no receiver is known, the title is "等..." alone.
                    dialog.setTopicTitle((cc != null ? cc.getDisplayName() : "") + "等...");
                    dialog.mLatestRecTime = msgCon.date;
                    dialog.mCreateTime = msgCon.date;
                    dialog.mTopicId = MessageManager.saveTopic(MicroSchoolDatabase.getDatabase(), dialog);
                }
                msg.mTopicId = dialog.mTopicId;

                for (int i = 0; i < to.length; i++) {
                    MessageReceiver r = new MessageReceiver();
                    r.receiverUserId = to[i];
                    r.state = 1;
                    msg.mReceivers.add(r);
                }

            } else if (syncSession.getSessionType() == 1 || syncSession.getSessionType() == 2) {
                // Types 1 and 2 use the group of the currently open group topic and give every
                // member a receiver row.
                GroupMessage groupMsg = (GroupMessage) MessageManager.getInstance().getCurrentTopic();
                ContactGroup2 group = contactManager.getGroupByType(groupMsg.mReceiverId, groupMsg.mReceiverType);
                dialog = MessageManager.getInstance().findTopic(group.groupId, (short) group.groupType);
                if (dialog == null) {
                    dialog = new GroupMessage(group.groupId, (short) group.groupType);
                    dialog.setTopicTitle(group.groupName);
                    dialog.mLatestRecTime = msgCon.date;
                    dialog.mCreateTime = msgCon.date;
                    dialog.mTopicId = MessageManager.saveTopic(MicroSchoolDatabase.getDatabase(), dialog);
                }
                receiverIds = new long[1];
                receiverIds[0] = groupMsg.mReceiverId;
                msg.mTopicId = groupMsg.mTopicId;
                for (Contact c : contactManager.getGroupByType(groupMsg.mReceiverId, groupMsg.mReceiverType).members) {
                    MessageReceiver r = new MessageReceiver();
                    r.receiverUserId = c.getUserId();
                    r.state = 1;
                    msg.mReceivers.add(r);
                }
            }
            msg.mOriginateMessageID = msgCon.messageID;
            // mTopicId is set again from dialog, so the topic found or created above decides where
            // the message is saved.
            msg.mTopicId = dialog.mTopicId;
            msg.mTopicType = 100;
            MessageManager.saveMessage(database, msg);
            messageManager.showTopicMessage(dialog, msg, false);
        }
        cursor.close();
    }

    /**
     * The speaker preference is kept in the user info's active flag.
     */
    public boolean isSpeakerOn() {
        return UserInfoManager.getInstance().getUserInfo().isActive();
    }

    /**
     * Stores the choice and shows speakerModeIv only while the speaker is off.
     */
    public void updateSpeakerMode(boolean value) {
        if (value) {
            UserInfoManager.getInstance().getUserInfo().setActive(true);
            if (speakerModeIv != null) {
                speakerModeIv.setVisibility(View.GONE);
            }
        } else {
            UserInfoManager.getInstance().getUserInfo().setActive(false);
            if (speakerModeIv != null) {
                speakerModeIv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 切换外放与听筒播放
     */
    public void setSpeakerMode(boolean speakerOn) {
        // Speaker on uses normal mode with speakerphone.
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (speakerOn) {
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            audioManager.setSpeakerphoneOn(false);
            // Earpiece playback uses communication mode from API 11 onward and in-call mode below
            // it.
            audioManager.setMode(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_IN_CALL);
        }
    }

    /**
     * Sets the message as current in MessageManager, then opens screen 15.
     */
    class MessageDetailListener implements View.OnClickListener {
        private ChatMessage msg;

        public MessageDetailListener(ChatMessage msg) {
            this.msg = msg;
        }

        @Override
        public void onClick(View v) {
            AppLog.debug("peng", "msg.mOriginateMessageID=" + msg.mOriginateMessageID);
            messageManager.setCurrentMessage(this.msg);
            engine.showScreenWithHistory(15);
        }
    }

    /**
     * Applies the stored speaker preference when the player reports it is prepared.
     */
    private class AudioPreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (UserInfoManager.getInstance().getUserInfo().isActive()) {
                setSpeakerMode(true);
            } else {
                setSpeakerMode(false);
            }
        }
    }

    /**
     * On completion, marks the message as played, releases the shared player, restores speaker
     * mode and redraws. It then plays the next unplayed downloaded audio through playNextAudio.
     */
    private class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
        long msgId;

        public AudioCompletionListener(long msgId) {
            this.msgId = msgId;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            playingMsgId = -1L;
            messageManager.getMessage(msgId).audioState = 2;
            player.stop();
            player.reset();
            player.release();
            player = null;
            setSpeakerMode(true);
            refresh(true);
            playNextAudio(msgId);
        }
    }

    /**
     * Clears the engine's hasLoggedIn flag whenever an activity is present, before the fragment
     * attaches.
     */
    @Override
    public void onAttach(Activity activity) {
        if (engine != null && engine.getActivity() != null) {
            engine.hasLoggedIn = false;
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug("LXC", "MessgeListScreen onCreate");
        if (engine.getActivity() != null) {
            engine.getActivity().getWindow().setSoftInputMode(18);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * mContext is taken from the container first, because onInitVariable reads resources through
     * it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = container.getContext();
        rootView = inflater.inflate(AppResources.LayoutRes.message_list, container, false);
        // Setup order: onInitVariable creates the managers and the adapter, onInitView finds views
        // and builds the grid adapter, onInitEvent wires listeners, onInitData attaches the list
        // adapter, and switchInputMode(0) binds the send button.
        onInitVariable();
        onInitView();
        onInitEvent();
        onInitData();
        switchInputMode(0);
        return rootView;
    }

    /**
     * 切换输入模式：
     * 1. 点击切换按钮-->及切换语音与键盘模式
     */
    public void switchInputMode(int inputMode) {
        // Mode 0 shows the keyboard composer. Mode 1 needs the audio-record permission; without
        // it, one of the permission dialogs opens by the same record rules as camera and album.
        switch (inputMode) {
            case 0: //调出输入文字的键盘
                showTextInput();
                break;

            case 1: //调出输入语音的面板
                if (!MPermissionUtil.hasPermissions(getContext(), MPermissionUtil.PermissionRequest.AUDIO_RECORD.getPermissions())) {
                    // The record is either a denial timestamp or a timestamp ending in #, both
                    // written by onPermissionsResult.
                    String permissionRecord = PreferenceUtil.getInstance().getString("message_list_audio_permission");

                    if (!TextUtils.isEmpty(permissionRecord)) {

                        if (permissionRecord.endsWith("#")) {
                            //用户选择了拒绝，且不再提示
                            showPermanentDeniedAudioDialog();
                        } else {
                            long lastTime = Long.parseLong(permissionRecord);
                            if (System.currentTimeMillis() - lastTime <= 2 * 24 * 60 * 60 * 1000) {
                                //如果本次选择的时间，在2天内
                                showAudioLaterDialog();
                            } else {
                                showAudioPermissionDialog();
                            }
                        }

                    } else {
                        //从未使用过
                        showAudioPermissionDialog();
                    }
                    // Returning early leaves inputMode unchanged; onPermissionsResult sets it once
                    // permission is granted.
                    return;
                }

                showAudioInput();
                break;

            default:
                break;
        }
        // Stored after any mode that was applied, and also for unknown values that did nothing.
        this.inputMode = inputMode;
    }

    /**
     * After a permanent denial the runtime prompt no longer appears, so this dialog only offers
     * the app settings page.
     */
    private void showPermanentDeniedAudioDialog() {
        //用户长期拒绝,引导用户打开系统设置
        AlertDialog.Builder dialog = new AlertDialog.Builder(engine.getActivity());
        dialog.setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.audio_permission_request_permanent_denied_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //前往设置页
                        MPermissionUtil.openAppSettings(engine.getActivity());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Asks for storage permission; the answer arrives in onPermissionsResult under the storage
     * request code.
     */
    private void showGalleryPermissionDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(engine.getActivity());
        dialog.setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.gallery_permission_request_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(engine.getActivity(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions(),
                                MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Used within two days of a storage denial; it leads to settings instead of prompting again.
     */
    private void showGalleryPermissionLaterDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(engine.getActivity());
        dialog.setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.gallery_permission_request_later_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //前往设置页
                        MPermissionUtil.openAppSettings(engine.getActivity());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Shown when the storage record ends in #; it leads to the app settings page.
     */
    private void showGalleryPermanentDeniedDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(engine.getActivity());
        dialog.setTitle(AppResources.StringRes2.tip).setMessage(AppResources.StringRes2.gallery_permission_request_permanent_denied_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //前往设置页
                        MPermissionUtil.openAppSettings(engine.getActivity());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Asks for the audio-record permission; the answer arrives in onPermissionsResult, which
     * switches to voice input when it is granted.
     */
    private void showAudioPermissionDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(engine.getActivity());
        dialog.setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.audio_permission_request_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(engine.getActivity(), MPermissionUtil.PermissionRequest.AUDIO_RECORD.getPermissions(),
                                MPermissionUtil.PermissionRequest.AUDIO_RECORD.getRequestCode());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Used within two days of an audio denial; it leads to settings instead of prompting again.
     */
    private void showAudioLaterDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(engine.getActivity());
        dialog.setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.audio_permission_request_later_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //前往设置页
                        MPermissionUtil.openAppSettings(engine.getActivity());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    /**
     * Forces a non-fullscreen window, reads the screen size and dimension resources, clears the
     * topic's unread count when a topic is set, and creates the message adapter.
     */
    @Override
    protected void onInitVariable() {
        contactManager = ContactManager2.getInstance();
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().getDecorView().requestLayout();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        thumbSize = mContext.getResources().getDimensionPixelSize(AppResources.DimenRes.msg_richtext_image_thumb_normal_dimen);
        imagePreviewSize = mContext.getResources().getDimensionPixelSize(AppResources.DimenRes.image_preview_msg_dimen);
        messageManager = MessageManager.getInstance();
        if (messageManager.getCurrentTopic() != null) {
            messageManager.getCurrentTopic().clearUnreadCount();
        }
        database = MicroSchoolDatabase.getDatabase();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        quickMessages = mContext.getResources().getStringArray(AppResources.ArrayRes.quick_message_list);

        adapter = new MessageAdapter(mContext);
    }

    /**
     * Set by the paste listener so that the next afterTextChanged call is skipped once.
     */
    boolean pasteFromClipboard = false;

    @Override
    protected void onInitEvent() {

        // Opens screen 16 unless the topic has never been saved (ID -1), which gets a toast
        // instead.
        topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (playingMsgId != -1L) {
                    stopAudio();
                }
                if (messageManager.getCurrentTopic().mTopicId == -1L) {
                    Toast.makeText(mContext, AppResources.StringRes2.empty_topic_tip, Toast.LENGTH_SHORT).show();
                    return;
                }
                engine.showScreenWithHistory(16);

            }

        });

        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        // Touching the list hides the action grid and the keyboard but returns false, so scrolling
        // and row clicks still work.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (actionGrid.isShown()) {
                    actionGrid.setVisibility(View.GONE);
                }
                hiddenKeyboard();
                return false;
            }
        });


        // Switching stops audio, hides the grid and keyboard, and flips between mode 0 and mode 1.
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playingMsgId != -1L) {
                    stopAudio();
                }
                if (actionGrid.isShown()) {
                    actionGrid.setVisibility(View.GONE);
                }
                hiddenKeyboard();

                switchInputMode(inputMode == 0 ? 1 : 0);
            }
        });

        // The action button shows the grid when it is hidden, but a visible grid stays visible.
        // Voice mode returns to text mode so the grid sits under the text composer.
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playingMsgId != -1L) {
                    stopAudio();
                }
                if (actionGrid.isShown()) {
                    hiddenKeyboard();
                } else {
                    hiddenKeyboard();
                    actionGrid.setVisibility(View.VISIBLE);
                }
                if (inputMode == 1) {
                    switchInputMode(0);
                }
            }
        });

        // Touching the field hides the grid, focuses the field and shows the keyboard. Transcript
        // mode always-scroll keeps the newest rows in view while the keyboard opens.
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (playingMsgId != -1L) {
                    stopAudio();
                }

                actionGrid.setVisibility(View.GONE);
                if (actionGrid.isShown()) {
                    actionGrid.setVisibility(View.GONE);
                }
                inputEdit.requestFocus();
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

                InputMethodManager imm = (InputMethodManager) engine.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputEdit, 0);
                return false;
            }
        });


        // Paste hook of MSEditText. Clipboard text starting with PIC is a picture reference made
        // by the copy menu item; the rest is sent as an image instead of being pasted.
        pasteListener = new MSEditText.PasteListener() {

            @Override
            public void onPaste() {
                pasteFromClipboard = true;
                if (hasClipboardText()) {
                    String text = getClipboardText();

                    // For example, PIC/sdcard/a.webp sends /sdcard/a.webp; any other text is
                    // appended to the field.
                    if (text.length() >= 3 && text.substring(0, 3).contains("PIC")) {
                        handleLocalImage(text.substring(3));
                    } else {
                        inputEdit.setText(inputEdit.getText().append(text));
                    }
                }
            }

        };

        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Also catches the case where the whole field text equals a clipboard PIC entry. The
            // image is then sent and the field is cleared.
            @Override
            public void afterTextChanged(Editable s) {

                String tempStr = s.toString();
                // 粘贴后会重复回调，做过滤
                if (pasteFromClipboard) {
                    pasteFromClipboard = false;
                    return;
                }

                //1、检查是否粘贴操作，2、检查粘贴内容的合法性，
                if (hasClipboardText()) {

                    String str = getClipboardText();
                    // The comparison ignores case, and the text needs at least three characters
                    // before its prefix is checked.
                    if (str.equalsIgnoreCase(tempStr) && str.length() >= 3 && str.substring(0, 3).contains("PIC")) {
                        handleLocalImage(str.substring(3));
                        inputEdit.setText("");
                    }

                }
            }
        });

        //下拉刷新，更新本地消息
        listView.setOnRefreshListener(this);

        // Item IDs are 1 delete, 2 copy, 3 save and 4 speaker toggle, and onContextItemSelected
        // acts on them. Audio, picture, flower or rich text, and other rows each get their own
        // set.
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - listView.getHeaderViewsCount();
                if (position < 0) {
                    return;
                }

                ChatMessage msg = messageManager.getCurrentTopic().mMsgs.get(position);
                String senderName = (UserInfoManager.getInstance().getUserInfo().getUserId() == msg.mSenderId) ? v.getContext().getString(AppResources.StringRes2.the_msg) : contactManager.getFriendDisplayName(msg.mSenderId);
                menu.setHeaderTitle(senderName);
                if (msg.mType == 4) {
                    // The toggle item's label depends on the current speaker setting.
                    menu.add(0, 4, 0, (isSpeakerOn()) ? AppResources.StringRes2.in_call_play : AppResources.StringRes2.speak_phone_play);
                    menu.add(0, 1, 0, AppResources.StringRes2.del_sound);
                    menu.add(0, 3, 0, AppResources.StringRes2.sav_sound);

                } else if (msg.mType == 2) {
                    menu.add(0, 1, 0, AppResources.StringRes2.del_pic);
                    menu.add(0, 2, 0, AppResources.StringRes2.copy_pic);
                    menu.add(0, 3, 0, AppResources.StringRes2.sav_pic);
                } else if (msg.mType == 8 || msg.mType == 32) {
                    menu.add(0, 1, 0, AppResources.StringRes2.del_msg);
                } else {
                    menu.add(0, 1, 0, AppResources.StringRes2.del_text);
                    menu.add(0, 2, 0, AppResources.StringRes2.copy_text);
                    menu.add(0, 3, 0, AppResources.StringRes2.sav_text);
                }

            }
        });

        // Returning true consumes a plain long press on a row, so the context menu opens only for
        // presses forwarded from a bubble or an article.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AppLog.debug("dcc", "messageList onItemLongClick");
                if (suppressLongClick) {
                    suppressLongClick = false;
                    return false;
                }
                suppressLongClick = false;
                return true;
            }
        });

        // Tapping the full-screen image closes it when it is showing.
        photoView.setOnPhotoTapListener(new PhotoViewCallbacks.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                AppLog.debug("dcc", "onPhotoTap");
                if (photoView != null && photoView.getVisibility() == View.VISIBLE) {
                    hideImagePreview();
                }
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //保存图片
                showImageSavePopupWindow();
                return false;
            }
        });

        // The disclaimer overlay shows for non-system topics while the user has not accepted it
        // (flag 0), and it blocks child clicks. Confirming with the box ticked stores 1, sends any
        // pending content, and unblocks the screen.
        if (UserInfoManager.getInstance().getUserInfo().getShowSafeProtocol() == 0 && !messageManager.getCurrentTopic().isSystemTopic()) {//是否显示免责页面
            childClickLayout.setChildClickable(false);
            safetyLayout.setVisibility(View.VISIBLE);
            safetyConfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (safetyCheckBox.isChecked()) {
                        UserInfoManager.getInstance().getUserInfo().updateShowSafeProtocol(1);
                        if (!TextUtils.isEmpty(TopicState.getInstance().getPendingContent())) {
                            pendingHandler.sendEmptyMessage(0);
                        }
                        safetyLayout.setVisibility(View.GONE);
                        childClickLayout.setChildClickable(true);
                    }
                }
            });
        } else {
            childClickLayout.setChildClickable(true);
            safetyLayout.setVisibility(View.GONE);
        }

        // Confirm is enabled only while the box is ticked.
        safetyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                safetyConfirmBtn.setEnabled(isChecked ? true : false);
            }
        });
    }

    /**
     * Sends TopicState's pending text as a text message with its stored sendType. Both values are
     * cleared before sending, so later checks find nothing pending.
     */
    private Handler pendingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ChatMessage sendingMsg = new ChatMessage();
                sendingMsg.mContent = TopicState.getInstance().getPendingContent();
                sendingMsg.mRecvTime = new Date(System.currentTimeMillis());
                sendingMsg.mType = 1;
                sendingMsg.sendType = TopicState.getInstance().getSendType();
                sendingMsg.mSenderId = UserInfoManager.getInstance().getUserInfo().getUserId();
                TopicState.getInstance().setPendingContent("");
                TopicState.getInstance().setSendType(-1);
                sendChatMessage(sendingMsg);
            }
        }
    };


    /**
     * 获取剪贴板中的文本
     */
    public String getClipboardText() {
        // Uses the text ClipboardManager. getText returns null when no text is copied, so callers
        // check hasClipboardText first.
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        return cmb.getText().toString();
    }

    /**
     * 将内容设置到剪贴板
     *
     * @param content
     */
    public void copyToClipboard(String content) {
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content);
    }

    /**
     * 返回剪贴板中是否存在文本
     *
     * @return
     */
    public boolean hasClipboardText() {
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        return cmb.hasText();
    }

    @Override
    protected void saveImage() {
        saveImage(currentImageUrl, photoView);
    }


    /**
     * Request 100 returns from the camera and sends photoPath. Request 200 returns from the
     * gallery, resolves the URI to a file path and accepts only png, jpg, jpeg and webp.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug("LXC", "MessageListScreen onActivityResult");
        Uri imageFileUri;

        if (requestCode == 100) //拍照
        {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            AppLog.debug("LXC", "onActivityResult photoPath : " + photoPath);
            handleLocalImage(photoPath);

        } else if (requestCode == 200) { //从gallery
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            imageFileUri = data.getData();

            String realPath = engine.getRealPathFromUri(imageFileUri);

            if (realPath == null) {
                new AlertDialog.Builder(mContext).setTitle(AppResources.StringRes2.tip).setMessage(AppResources.StringRes2.pic_error).setPositiveButton(AppResources.StringRes2.confirm, null).show();
                return;
            }
            //不符合要求的格式
            String temp = realPath.substring(realPath.lastIndexOf(".") + 1);
            // The extension check ignores case, so IMG.JPG is accepted. A path without a dot
            // yields the whole path as the extension and is refused.
            if (!temp.equalsIgnoreCase("png") && !temp.equalsIgnoreCase("jpg") && !temp.equalsIgnoreCase("jpeg") && !temp.equalsIgnoreCase("webp")) {
                new AlertDialog.Builder(mContext).setMessage(AppResources.StringRes2.suffix_error).setPositiveButton(AppResources.StringRes2.yes, null).show();
                return;
            }

            handleLocalImage(realPath);
        }
    }

    /**
     * false scrolls to the last row; true turns transcript mode off so the current position stays.
     * Both sort the messages first and clear the unread count.
     */
    @Override
    public void refresh(boolean scrollToTop) {
        messageManager.getCurrentTopic().sortMsgs();
        adapter.notifyDataSetChanged();
        if (!scrollToTop) {
            listView.setSelection(adapter.getCount());
        } else {
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        }
        messageManager.getCurrentTopic().clearUnreadCount();
    }

    /**
     * Shows only a bundle's info string as a toast.
     */
    @Override
    public void refresh(boolean force, Object obj) {
        if (obj instanceof Bundle) {
            String info = ((Bundle) obj).getString("info");
            Toast.makeText(MSApplication.getInstance(), info, Toast.LENGTH_SHORT).show();
        }
        messageManager.getCurrentTopic();
    }

    private String currentImageUrl = ""; //保存当前显示的图片网址

    /**
     * Attaches the adapter and scrolls to the end, or to the search hit when one is set. Teachers
     * get a 190-character input limit. photoPath is read back from the data preferences that
     * onPause writes.
     */
    @Override
    protected void onInitData() {

        topBar.getRighTextView().setVisibility(View.VISIBLE);
        topBar.getRighTextView().setText(AppResources.StringRes2.detail);

        messageManager.getCurrentTopic().sortMsgs();
        listView.setAdapter(adapter);
        listView.setSelection(adapter.getCount());
        if (engine != null && engine.isTeacher()) {
            inputEdit.setHint("输入上限190字");
            InputFilter fs[] = new InputFilter[1];
            fs[0] = new InputFilter.LengthFilter(190);
            inputEdit.setFilters(fs);
        }
        inputEdit.setListener(pasteListener);
        // A search hit index of 0 or more overrides the scroll to the end.
        if (messageManager.getCurrentTopic().searchMsgIndex >= 0) {
            listView.setSelection(messageManager.getCurrentTopic().searchMsgIndex);
        }

        prefs = rootView.getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        photoPath = prefs.getString("path", null);
        AppLog.debug("LXC", "photoPath: " + photoPath);

        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Pending content is sent only after the disclaimer was accepted (flag 1); otherwise the
     * disclaimer's confirm button sends it.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh(false);
        if (!TextUtils.isEmpty(TopicState.getInstance().getPendingContent()) && UserInfoManager.getInstance().getUserInfo().getShowSafeProtocol() == 1) // 处理安全漏洞页面
        {
            pendingHandler.sendEmptyMessage(0);
        }
        if (isSpeakerOn()) {
            if (speakerModeIv != null) {
                speakerModeIv.setVisibility(View.GONE);
            }
        } else {
            if (speakerModeIv != null) {
                speakerModeIv.setVisibility(View.VISIBLE);
            }
        }
        refresh(false);
    }

    /**
     * Losing window focus stops any recording and hides the preview panel without sending.
     */
    @Override
    public void onWindowFocusChange(boolean hasFocus) {
        if (!hasFocus) {
            stopRecording();
            previewPanel.setVisibility(View.GONE);
            previewBg.setVisibility(View.GONE);
            recordStartTime = 0L;
            recordBtn.setBackgroundResource(AppResources.DrawableRes2.msg_send_record_audio_v2);

        }
    }

    /**
     * Closes an open full-screen image first and leaves the screen only when none is showing.
     * Either way, the unread count is cleared and written to the database.
     */
    @Override
    public void onBack() {
        if (playingMsgId != -1L) {
            stopAudio();
        }
        if (photoView != null && photoView.getVisibility() == View.VISIBLE) {
            hideImagePreview();
        } else {
            inputEdit.setText("");
            engine.goBackDefault();
        }
        if (topBar != null && topBar.getVisibility() != View.VISIBLE) {
            topBar.setVisibility(View.VISIBLE);
        }

        messageManager.getCurrentTopic().clearUnreadCount();
        MessageManager.updateTopicUnread(database, messageManager.getCurrentTopic());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The menu position counts header views, so they are subtracted to index mMsgs.
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position - listView.getHeaderViewsCount();

        ChatMessage msg = messageManager.getCurrentTopic().mMsgs.get(position);

        if (item.getItemId() == 1) {
            // pendingDeleteMsg is set before the request, so handleDeleteResult can match the
            // reply to it.
            pendingDeleteMsg = msg;
            requestDeleteMessage(messageManager.getCurrentTopic(), msg);
        } else if (item.getItemId() == 2) {
            String content = "";
            // Copying a picture puts PIC plus a path or URL on the clipboard. For
            // thumbnail#original content, the first non-empty of local original, remote original,
            // local preview and remote preview is used. For example, mPicAddr a.webp gives
            // PICa.webp before convertPath.
            if (msg.mType == 2) {

                if (msg.mContent == null || msg.mContent.contains("#")) {

                    if (!TextUtils.isEmpty(msg.mPicAddr)) {
                        content = msg.mPicAddr;
                    } else if (!TextUtils.isEmpty(msg.mPicUrl)) {
                        content = msg.mPicUrl;
                    } else if (!TextUtils.isEmpty(msg.mPicPrivewAddr)) {
                        content = msg.mPicPrivewAddr;
                    } else {
                        content = msg.mPicPrivewUrl;
                    }

                    content = AppUtils.convertPath("PIC" + content);
                } else {
                    content = AppUtils.convertPath("PIC" + msg.mContent);
                }

            } else {
                content = msg.mContent;
            }
            copyToClipboard(content);
        } else if (item.getItemId() == 3) {
            // Save stores the message as favourite type 1 and opens the folder chooser (63).
            FavoriteCache.getInstance().setPendingMessage(msg);
            FavoriteCache.getInstance().setPendingAction((byte) 1);
            engine.showScreenWithHistory(63);
        } else if (item.getItemId() == 4) {
            // Flips the stored speaker setting; playback picks it up in AudioPreparedListener.
            if (isSpeakerOn()) {
                updateSpeakerMode(false);
            } else {
                updateSpeakerMode(true);
            }
        }
        // Every menu action ends with a redraw scrolled to the last row.
        refresh(false);
        return super.onContextItemSelected(item);
    }

    /**
     * Stops any playing audio before pausing.
     */
    @Override
    public void onPause() {
        if (playingMsgId != -1L) {
            stopAudio();
        }
        // photoPath is committed to the data preferences so that onInitData can read it back when
        // the view is built again.
        if (photoPath != null) {
            SharedPreferences.Editor editor = prefs.edit();
            AppLog.debug("LXC", "onPause: save " + photoPath);
            editor.putString("path", photoPath);
            editor.commit();
        }
        super.onPause();
    }


    /**
     * Dismisses a quick-reply dialog that is still open before the fragment detaches.
     */
    @Override
    public void onDetach() {
        AppLog.debug("dcc", "MessageList onDetach");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDetach();
    }


    /**
     * For camera, audio and storage alike: when every permission is granted, the record is removed
     * and the action continues. Otherwise the denial time is stored, and it is replaced by the
     * time plus # when a denied permission no longer shows a rationale.
     */
    @Override
    public void onPermissionsResult(int permRequestCode, String[] permissions, int[] grantResults) {
        //处理相机权限
        if (permRequestCode == MPermissionUtil.PermissionRequest.CAMERA.getRequestCode()) {
            int grantCount = 0;
            int denyCount = 0;

            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantCount++;
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                    denyCount++;
                }
            }

            if (grantCount == permissions.length) {
                PreferenceUtil.getInstance().remove("message_list_camera_permission");

                captureFromCamera();

            } else {
                //记录用户拒绝的时间
                PreferenceUtil.getInstance().putString("message_list_camera_permission", "" + System.currentTimeMillis());
                if (denyCount > 0) {
                    //用户选择了不再提示
                    PreferenceUtil.getInstance().putString("message_list_camera_permission", System.currentTimeMillis() + "#");

                    showCameraPermanentDeniedDialog();
                }
            }

        } else if (permRequestCode == MPermissionUtil.PermissionRequest.AUDIO_RECORD.getRequestCode()) {
            int grantCount = 0;
            int denyCount = 0;

            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantCount++;
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                    denyCount++;
                }
            }

            if (grantCount == permissions.length) {
                PreferenceUtil.getInstance().remove("message_list_audio_permission");
                //授权
                inputMode = 1;
                // inputMode is set directly because switchInputMode returned before storing it
                // when permission was missing.
                showAudioInput();
            } else {
                PreferenceUtil.getInstance().putString("message_list_audio_permission", "" + System.currentTimeMillis());
                if (denyCount > 0) {
                    PreferenceUtil.getInstance().putString("message_list_audio_permission", System.currentTimeMillis() + "#");

                    //引导用户再次打开权限
                    showPermanentDeniedAudioDialog();
                }
            }
        } else if (permRequestCode == MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode()) {
            int grantCount = 0;
            int denyCount = 0;

            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantCount++;
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                    denyCount++;
                }
            }

            if (grantCount == permissions.length) {
                PreferenceUtil.getInstance().remove("message_list_gallery_permission");
                //授权
                hideGridAndKeyboard();

                pickFromGallery();
            } else {
                PreferenceUtil.getInstance().putString("message_list_gallery_permission", "" + System.currentTimeMillis());
                if (denyCount > 0) {
                    PreferenceUtil.getInstance().putString("message_list_gallery_permission", System.currentTimeMillis() + "#");

                    //引导用户再次打开权限
                    showGalleryPermanentDeniedDialog();
                }
            }

        }
    }


    private void showCameraPermissionDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(engine.getActivity());
        dialog.setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.camera_permission_request_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(engine.getActivity(), MPermissionUtil.PermissionRequest.CAMERA.getPermissions(),
                                MPermissionUtil.PermissionRequest.CAMERA.getRequestCode());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    private void showCameraLaterDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(engine.getActivity());
        dialog.setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.camera_permission_request_later_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //前往设置页
                        MPermissionUtil.openAppSettings(engine.getActivity());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }

    private void showCameraPermanentDeniedDialog() {
        //用户长期拒绝,引导用户打开系统设置
        AlertDialog.Builder dialog = new AlertDialog.Builder(engine.getActivity());
        dialog.setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.camera_permission_request_permanent_denied_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //前往设置页
                        MPermissionUtil.openAppSettings(engine.getActivity());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .create()
                .show();
    }


    /**
     * Starts the camera through doCapture, then closes the action popup and the grid.
     */
    private void captureFromCamera() {
        doCapture();

        if (actionPopup != null) actionPopup.dismiss();

        if (actionGrid != null && actionGrid.isShown()) {
            actionGrid.setVisibility(View.GONE);
        }
    }


    /**
     * Opens the album through doGetAlbum, then closes the action popup and the grid.
     */
    private void pickFromGallery() {
        doGetAlbum();
        if (actionPopup != null) actionPopup.dismiss();

        if (actionGrid != null && actionGrid.isShown()) {
            actionGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the grid when visible, then the keyboard.
     */
    private void hideGridAndKeyboard() {
        if (actionGrid.isShown()) {
            actionGrid.setVisibility(View.GONE);
        }
        hiddenKeyboard();
    }

    /**
     * Counts reachable receivers: group members, broadcast receivers with a known contact, or 1
     * for other topics. A count of zero blocks sending with a toast, e.g. a broadcast to three IDs
     * with no known contact among them.
     */
    private boolean checkCanSend() {
        int count = 0;
        if (messageManager.getCurrentTopic().mReceiverType == 0 || messageManager.getCurrentTopic().mReceiverType == 1) {
            GroupMessage gMessage = (GroupMessage) messageManager.getCurrentTopic();
            ContactGroup2 group = contactManager.getGroupByType(gMessage.mReceiverId, gMessage.mReceiverType);
            count = group.members.size();
        } else if (messageManager.getCurrentTopic().mReceiverType == 200) {
            BroadcastMessage broadMsg = (BroadcastMessage) messageManager.getCurrentTopic();
            long[] tempTo = broadMsg.receivers;
            if (tempTo != null && tempTo.length > 0) {
                for (int i = 0; i < tempTo.length; i++) {
                    Contact c = contactManager.getContact(tempTo[i]);
                    if (c != null) {
                        count++;
                    }
                }
            }

        } else {
            count = 1;
        }

        if (count <= 0) {
            Toast.makeText(mContext, "对话没有接收者， 您不能发送消息。", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Caches one row's views. viewType records which layout the holder belongs to, so getView
     * never reuses a left row for a right one.
     */
    class MessageViewHolder {
        int viewType;
        android.widget.ImageView avatarIv;
        android.widget.TextView contentTv;
        android.widget.RelativeLayout contentLayout;
        android.widget.ImageView picIv;
        com.obnolio.xiaoxuntong.widget.RoundCornerImageView roundPicIv;
        android.widget.ImageView stateIv;
        android.widget.LinearLayout timeArea;
        android.widget.TextView timeTv;
        android.widget.ImageView quickReplyBtn;
        android.widget.TextView audioLenTv;
        android.widget.ImageView repliedIv;
        android.widget.RelativeLayout contentRl;
        android.widget.LinearLayout richTextLl;
        /**
         * Holds the running play animation so that a rebind of the row can stop it.
         */
        android.graphics.drawable.AnimationDrawable audioAnim;
    }

    class ActionGridHolder {
        android.widget.ImageView iconIv;
        android.widget.TextView nameTv;
    }
}
