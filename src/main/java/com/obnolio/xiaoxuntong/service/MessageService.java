/*
 * Runs the app's long-lived messaging connection as an Android service. It owns one NetClient
 * socket, turns the socket's events into mainHandler messages, and sends each incoming packet
 * through handlePacket, which reads a two-byte command and hands the bytes to a matching process
 * method. Those methods unpack a protocol object, write results into the SQLCipher database and
 * shared singletons (user, contacts, messages, forums, settings), and report to screens by
 * broadcasts whose "msg" extra names the kind of update. Login is a chain of replies: connect,
 * login(), processLogin, a contact reply, a session list, one cloud sync request per session, then
 * onLoginSuccess. Requests that carry a NetCallback are tracked by serial id in pendingRequests
 * until a reply or a periodic timeout check completes them.
 */
package com.obnolio.xiaoxuntong.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.microschool.protobuf.homework.PublishHomeworkRes;
import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.CMD;
import com.obnolio.microschool.protocol.ChatMessageProtocol;
import com.obnolio.microschool.protocol.ChildInfoModifySubmitProtocol;
import com.obnolio.microschool.protocol.ClientUpgradeCheckProtocol;
import com.obnolio.microschool.protocol.CommentNoticeContent;
import com.obnolio.microschool.protocol.ConnectionDropProtocol;
import com.obnolio.microschool.protocol.ContactAddConfirmProtocol;
import com.obnolio.microschool.protocol.ContactAddRequestProtocol;
import com.obnolio.microschool.protocol.ContactAliasModifyProtocol;
import com.obnolio.microschool.protocol.ContactCustomDeleteProtocol;
import com.obnolio.microschool.protocol.ContactGroupCreateProtocol;
import com.obnolio.microschool.protocol.ContactGroupDeleteProtocol;
import com.obnolio.microschool.protocol.ContactGroupMemberAllotProtocol;
import com.obnolio.microschool.protocol.ContactGroupModifyProtocol;
import com.obnolio.microschool.protocol.ContactParentProtocol;
import com.obnolio.microschool.protocol.ContactQuickGroupCreateProtocol;
import com.obnolio.microschool.protocol.ContactSearchProtocol;
import com.obnolio.microschool.protocol.ContactSignProtocol;
import com.obnolio.microschool.protocol.ContactStudentProtocol;
import com.obnolio.microschool.protocol.ContactTeacherProtocol;
import com.obnolio.microschool.protocol.DeleteMessageProtocol;
import com.obnolio.microschool.protocol.DenominationProtocol;
import com.obnolio.microschool.protocol.ExpireTimeProtocol;
import com.obnolio.microschool.protocol.FeedbackProtocol;
import com.obnolio.microschool.protocol.ForumBrowseProtocol;
import com.obnolio.microschool.protocol.ForumCancelLikeProtocol;
import com.obnolio.microschool.protocol.ForumChangeBGImageProtocol;
import com.obnolio.microschool.protocol.ForumChangeHomepageBGImageProtocol;
import com.obnolio.microschool.protocol.ForumDeleteCommentProtocol;
import com.obnolio.microschool.protocol.ForumDeletePublishProtocol;
import com.obnolio.microschool.protocol.ForumGetHotTopicProtocol;
import com.obnolio.microschool.protocol.ForumGetTopicProtocol;
import com.obnolio.microschool.protocol.ForumHomepageProtocol;
import com.obnolio.microschool.protocol.ForumListProtocol;
import com.obnolio.microschool.protocol.ForumNoticeReceivedProtocol;
import com.obnolio.microschool.protocol.ForumPublishCommentProtocol;
import com.obnolio.microschool.protocol.ForumPublishLikeProtocol;
import com.obnolio.microschool.protocol.ForumPublishTopicProtocol;
import com.obnolio.microschool.protocol.GetMessageSmartSilentProtocol;
import com.obnolio.microschool.protocol.HomePageTopicCountProtocol;
import com.obnolio.microschool.protocol.IOSTokenProtocol;
import com.obnolio.microschool.protocol.MassMessageStatusProtocol;
import com.obnolio.microschool.protocol.MessageContent;
import com.obnolio.microschool.protocol.NewVersionCheckProtocol;
import com.obnolio.microschool.protocol.NoticeForumCommentProtocol;
import com.obnolio.microschool.protocol.NoticeForumTopicProtocol;
import com.obnolio.microschool.protocol.NoticeMessageReceivedProtocol;
import com.obnolio.microschool.protocol.NoticeMessageRepliedProtocol;
import com.obnolio.microschool.protocol.NoticeMessageSentProtocol;
import com.obnolio.microschool.protocol.ParentInfoModifySubmitProtocol;
import com.obnolio.microschool.protocol.ParentPhoneBookProtocol;
import com.obnolio.microschool.protocol.PhoneBookInviteFriendProtocol;
import com.obnolio.microschool.protocol.PubAccountCancelAttentionProtocol;
import com.obnolio.microschool.protocol.PubAccountPayAttentionProtocol;
import com.obnolio.microschool.protocol.PubAccountSearchProtocol;
import com.obnolio.microschool.protocol.PullForumNoticeProtocol;
import com.obnolio.microschool.protocol.PullMessageProtocol;
import com.obnolio.microschool.protocol.PushChatMessageProtocol;
import com.obnolio.microschool.protocol.PushMessageProtocol;
import com.obnolio.microschool.protocol.PushSystemMessageProtocol;
import com.obnolio.microschool.protocol.RechargeProtocol;
import com.obnolio.microschool.protocol.ReplyMessageProtocol;
import com.obnolio.microschool.protocol.SafflowerCountProtocol;
import com.obnolio.microschool.protocol.SafflowerRecordsProtocol;
import com.obnolio.microschool.protocol.SendMessageProtocol;
import com.obnolio.microschool.protocol.SetMessageSmartSilentProtocol;
import com.obnolio.microschool.protocol.SyncCloudMessageProtocol;
import com.obnolio.microschool.protocol.SyncMessageSessionProtocol;
import com.obnolio.microschool.protocol.TeacherClassPhoneBookProtocol;
import com.obnolio.microschool.protocol.TeacherSchoolPhoneBookProtocol;
import com.obnolio.microschool.protocol.TeachingInfoProtocol;
import com.obnolio.microschool.protocol.TokenActiveProtocol;
import com.obnolio.microschool.protocol.TokenLoginProtocol;
import com.obnolio.microschool.protocol.TopicNoticeContent;
import com.obnolio.microschool.protocol.UserAccountProtocol;
import com.obnolio.microschool.protocol.UserActiveProtocol;
import com.obnolio.microschool.protocol.UserFavoriteProtocol;
import com.obnolio.microschool.protocol.UserGetBySchoolEcCodeProtocol;
import com.obnolio.microschool.protocol.UserGetSubscribeStateProtocol;
import com.obnolio.microschool.protocol.UserInfoGetProtocol;
import com.obnolio.microschool.protocol.UserInfoUpdateNewProtocol;
import com.obnolio.microschool.protocol.UserInfoUpdateProtocol;
import com.obnolio.microschool.protocol.UserLoginProtocol;
import com.obnolio.microschool.protocol.UserLogoutProtocol;
import com.obnolio.microschool.protocol.UserPrivacyProtocol;
import com.obnolio.microschool.protocol.UserPwdBackProtocol;
import com.obnolio.microschool.protocol.notice.DeleteNoticeProtocol;
import com.obnolio.microschool.protocol.notice.MasterContactProtocol;
import com.obnolio.microschool.protocol.notice.NoticeDetailProtocol;
import com.obnolio.microschool.protocol.notice.NoticeMessageListProtocol;
import com.obnolio.microschool.protocol.notice.NoticeMessageProtocol;
import com.obnolio.microschool.protocol.notice.NoticeSendedMessageProtocol;
import com.obnolio.microschool.protocol.notice.SendNoticeMessageProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.Microschool;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.ad.AdManager;
import com.obnolio.xiaoxuntong.contact.ContactGroup2;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.ListContact;
import com.obnolio.xiaoxuntong.contact.UrlInfoManager;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.evaluation.EvaluationReplyDao;
import com.obnolio.xiaoxuntong.forum.ForumDbManager;
import com.obnolio.xiaoxuntong.forum.ForumInfo;
import com.obnolio.xiaoxuntong.forum.ForumNoticeCommentDao;
import com.obnolio.xiaoxuntong.forum.ForumNoticeTopicDao;
import com.obnolio.xiaoxuntong.login.LoginManager;
import com.obnolio.xiaoxuntong.contact.AccountManager;
import com.obnolio.xiaoxuntong.manager.SecurityEcCodeManager;
import com.obnolio.xiaoxuntong.manager.SignedRequestManager;
import com.obnolio.xiaoxuntong.manager.homework.HomeworkManager;
import com.obnolio.xiaoxuntong.message.BroadcastMessage;
import com.obnolio.xiaoxuntong.message.ChatMessage;
import com.obnolio.xiaoxuntong.message.FavoriteCache;
import com.obnolio.xiaoxuntong.message.GroupMessage;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.MessageReceiver;
import com.obnolio.xiaoxuntong.message.MessageSendInfo;
import com.obnolio.xiaoxuntong.message.MessageSyncSessionManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.net.HomeworkPacket;
import com.obnolio.xiaoxuntong.net.NetCallback;
import com.obnolio.xiaoxuntong.net.NetClient;
import com.obnolio.xiaoxuntong.net.NetStateListener;
import com.obnolio.xiaoxuntong.notice.NoticeContactDao;
import com.obnolio.xiaoxuntong.notice.NoticeStore;
import com.obnolio.xiaoxuntong.screens.BottomTabScreen;
import com.obnolio.xiaoxuntong.setting.GeneralSettings;
import com.obnolio.xiaoxuntong.setting.LicenseInfo;
import com.obnolio.xiaoxuntong.setting.PrivacySettings;
import com.obnolio.xiaoxuntong.setting.RechargeManager;
import com.obnolio.xiaoxuntong.setting.SchoolClassInfo;
import com.obnolio.xiaoxuntong.setting.TeachInfoManager;
import com.obnolio.xiaoxuntong.setting.VersionCheckInfo;
import com.obnolio.xiaoxuntong.util.AesCipher;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.ArticleUtils;
import com.obnolio.xiaoxuntong.util.DateUtil2;
import com.obnolio.xiaoxuntong.util.ImageUtils;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as a started service (onStartCommand returns START_STICKY) and as a bound one
 * (onBind returns LocalBinder). Most state lives in instance fields that are touched from the
 * main-thread handler, the Timer thread and HTTP callbacks, so only loginState,
 * setContactPullUpdate and the timer fields are guarded by locks.
 */
public class MessageService extends Service implements CMD {
    private final int retryDelayMs = 5000;
    private final int shortRetryDelayMs = 1000;
    /**
     * Built lazily by reconnect() and then reused for every later reconnect. It stays null until
     * the first reconnect, so each method that sends or queries state checks it for null first.
     */
    private NetClient connection = null;
    /**
     * The same binder instance is handed to every client in onBind, and each client gets this
     * service back from getService().
     */
    private LocalBinder binder = new LocalBinder();
    /**
     * A one-shot listener stored by connectWithCallback. finishConnectCallback fires it once with
     * the connect result and then clears it, so a later connect or failure does not call it again.
     */
    private NetStateListener connectCallback;

    /**
     * Gate checked first in reconnect(). onCreate and connectWithCallback set it to true.
     * onDestroy and processConnectionDrop set it to false, so a service being torn down or an
     * account dropped by the server does not reconnect by itself.
     */
    private boolean canReconnect;

    /**
     * One Notification object shared by chat, safe and notice alerts. Each sender overwrites its
     * sound, view, intent and time before posting. Flags are only ever added (processNoticePush
     * adds FLAG_AUTO_CANCEL), so they carry over to later alerts.
     */
    private Notification notification = null;
    private NotificationManager notificationManager = null;
    private Intent mainIntent = null;
    private PendingIntent contentIntent = null;
    /**
     * Chat alerts and safe notices both post under this id, so each new one replaces the previous
     * one in the shade. Notice pushes use noticeNotifyId instead and can show beside it.
     */
    private int notificationId = 99999;
    /**
     * Written through the synchronized setLoginState and read through isLoggedIn. forceDisconnect,
     * shutdown, onCreate and clearMessages reset it to 0, which sits outside the listed values and
     * simply means "not logged in" to isLoggedIn.
     */
    private int loginState = 0; // 1 logged in, 2 disconnected, 3 login sent, 4 no user info
    private final int stateTwo = 2;
    private final int stateFour = 4;
    private final int stateSix = 6;
    private final int stateEight = 8;
    private final int stateTen = 10;


    /**
     * Static, so any code in the process can read it. It is true from onCreate until the end of
     * onDestroy.
     */
    public static boolean running;
    /**
     * Keeps the broadcast PendingIntent built by startAlarm. FLAG_UPDATE_CURRENT makes each later
     * startAlarm reuse and refresh the same pending intent rather than add a second one.
     */
    private PendingIntent alarmIntent;
    /**
     * Filled lazily with the system default notification sound, then replaced by updateRingtone
     * whenever the user has picked a custom tone for the sender's kind. The last chosen Uri stays
     * in place between messages.
     */
    private Uri ringtoneUri = null;
    /**
     * The previous login time from the login reply, formatted as month, day and hour.
     * sendOtherDeviceLogin passes it to the screen that warns about a login from another device.
     */
    private String loginTimeText = null;
    boolean loginStarted;
    /**
     * Set in processLogin when the device id in the reply differs from this one. The next full
     * contact reply passes it to saveContacts, and that reply resets it to false, so it affects
     * only one sync.
     */
    boolean contactFirstSync = false;
    /**
     * Sum of the topic and comment counts the server still holds after the last forum notice pull.
     * It drops to 0 when the pull fails.
     */
    private int forumRemain = 0;

    /**
     * Opened in init() and used for all raw queries and updates here. A few methods fetch the
     * database again from MicroSchoolDatabase.getDatabase() instead of using this field.
     */
    private SQLiteDatabase database;


    /**
     * Decides how handlePacket routes the three contact-list replies (4612, 4626, 4724). While
     * false, they go to the login-path handlers that continue the login chain. While true, they go
     * to the "change" handlers, which delete stale contacts and set this flag back to false.
     * setContactPullUpdate sets it.
     */
    private boolean contactPullPending = false;

    /**
     * Static and set by setMuted. When true, no notifications are posted; showNewMessageNotice
     * plays the ringtone through MediaPlayer instead, and processNoticePush only sends a refresh
     * broadcast.
     */
    private static boolean silentMode;

    /**
     * These caches are assigned in init() only when a logged-in user exists, and again in
     * processActive. Packet handlers that use them therefore rely on one of those paths having run
     * first.
     */
    private ContactManager2 contactCache;
    private MessageManager messageCache;
    /**
     * Decoded once by loadNotifyBitmaps and reused for every notification. defaultIcon fills chat
     * alerts that have no avatar; safeIcon is used for safe notices.
     */
    private Bitmap defaultIcon = null;
    private Bitmap safeIcon = null;


    /**
     * Copied from the login reply's bSynContactSign. onLoginSuccess consumes it once, clearing it
     * and starting a contact change pull, so the pull runs only after the login chain has
     * finished.
     */
    private boolean syncContactSign = false;


    /**
     * Id of the first topic notice in the last batch that was saved. If a later pull still
     * contains this id, processForumPullNotice drops that whole reply as already seen;
     * lastCommentNoticeId does the same for comments.
     */
    private long lastTopicNoticeId = 0;
    private long lastCommentNoticeId = 0;


    /**
     * onCreate appends "_TEACHER" or "_PARENT" to this base and stores the result in
     * broadcastAction. Nearly every update this service sends uses that action. Both fields are
     * static, so the service created last decides the action for the whole process.
     */
    public static String RECV_MSG_ACTION = "com.obnolio.xiaoxuntong.action.RECV_MSG";
    public static String broadcastAction = RECV_MSG_ACTION;

    /**
     * Device id from AppUtils.getMacAddressCached, fetched once in onCreate and sent with each
     * login. lastDeviceId holds the id the server saw at the previous login; when the two differ,
     * processLogin runs a full contact sync and onLoginSuccess sends the other-device broadcast.
     */
    private String deviceId = null;
    private String lastDeviceId = null;
    /**
     * Separate id for notice pushes, so a notice alert does not replace a chat alert posted under
     * notificationId.
     */
    private int noticeNotifyId = 99997;
    /**
     * Limits pulled (whisper) batches to one sound. Once a pull has rung, later pulls stay quiet
     * until setSoundPlayed(false) is called. Pushed messages ignore this flag.
     */
    private boolean soundPlayed = false;
    /**
     * Pixel size Glide scales avatars to for chat alerts. init() replaces the default of 100 with
     * the forum thumbnail dimension.
     */
    private int thumbSize = 100;

    /**
     * Maps a request's serial id to its callback entry. sendRequest adds an entry only when a
     * callback is given. A matching reply in triggerCallback, the timeout check, or
     * stopTimeoutTimer removes it. A concurrent map is used because the Timer thread removes
     * entries while other threads add them.
     */
    private ConcurrentHashMap<Integer, RequestEntry> pendingRequests = new ConcurrentHashMap<Integer, RequestEntry>();
    /**
     * The timer exists only while requests are pending: startTimeoutTimer creates it, and it
     * cancels itself once the map is empty. timerLock guards creating and cancelling it.
     */
    private Timer checkTimer;
    private Object timerLock = new Object();

    /**
     * Handler(Callback) without a looper binds to the thread that creates the service, the main
     * thread, so every case below runs there. NetClient receives this handler in reconnect() and
     * reports connect results and packets through it.
     */
    private Handler mainHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The connection is open: the pending connect callback fires, a version check goes
                // out, and login starts only if the saved user is not flagged to log in manually
                // (needLogin 1) and has a phone number.
                case 1:
                    AppLog.info("YN", "connected");
                    finishConnectCallback(true);
                    checkNewVersion();
                    if (UserInfoManager.getInstance().getUserInfo().getNeedLogin() != 1
                            && !TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getPhoneNumber())) {
                        login();
                    }
                    break;
                // Both codes are treated as a failed or lost connection. The timeout timer is
                // stopped, which discards pending request entries without calling their callbacks,
                // and the pending connect callback gets false. The state becomes disconnected and
                // a reconnect is scheduled.
                case 2:
                case 3:
                    AppLog.info("YN", "connect failed");
                    stopTimeoutTimer();
                    finishConnectCallback(false);
                    setLoginState(2);
                    scheduleReconnect();
                    break;
                // msg.obj holds one complete packet from the socket, whose first two bytes are the
                // command.
                case 4:
                    handlePacket((byte[]) msg.obj);
                    break;
                // Upload progress for one outgoing message, carried in the bundle under "msg_id"
                // and "process".
                case 5:
                    AppLog.info("YN", "progress");
                    updateSendProgress(msg.getData().getLong("msg_id"), msg.getData().getInt("process"));
                    break;
                // Closes the socket but leaves canReconnect unchanged, unlike onDestroy.
                case 6:
                    forceDisconnect();
                    break;
                // Target of every delayed retry; scheduleReconnect and reconnect() post this code
                // after a 1 s or 5 s delay.
                case 7:
                    reconnect();
                    break;
                // Posted by the timeout timer so an expired request's onComplete runs on the main
                // thread, not on the Timer thread.
                case 8: {
                    NetCallback callback = (NetCallback) msg.obj;
                    if (callback != null) {
                        callback.onComplete();
                    }
                    break;
                }
                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run as well. It is the default no-op
            // here, so each message is handled only by this switch.
            return false;
        }
    });

    /**
     * Same request as pullUnreadMessages, wrapped in a Runnable so processPullMessage can post it
     * again after 5 s while the server reports more unread messages. Each pull asks from the
     * newest originate id stored locally, so a batch that has been saved moves the next pull
     * forward.
     */
    Runnable pullUnreadTask = new Runnable() {
        @Override
        public void run() {
            PullMessageProtocol pro = new PullMessageProtocol();
            pro.command = 8455;
            pro.receiverID = MessageManager.getInstance().getLatestOriginateId();
            AppLog.info("getNearlyTopMsgId", "Runnable mUnread messageId=" + pro.receiverID);
            sendCommand(new ServiceRequest(1, 0L, pro.clientPack()));
        }
    };

    /**
     * Created on demand in the silent-mode branch of showNewMessageNotice. Its completion listener
     * stops and releases it and clears this field, so the next message builds a fresh player.
     */
    MediaPlayer mediaPlayer;

    /**
     * Sent only in teacher mode from processLogin. processSmartSilent (case 8483) unpacks the same
     * protocol type and stores the answer as GeneralSettings' filter flag, which later decides
     * whether an all-silent batch rings.
     */
    private void requestSmartSilent() {
        AppLog.info("YN", "getMessageSmartSilent()");
        GetMessageSmartSilentProtocol gmssProtocol = new GetMessageSmartSilentProtocol();
        gmssProtocol.command = 8482;
        byte[] packet = gmssProtocol.clientPack();
        if (packet != null) {
            sendCommand(new ServiceRequest(1, 0L, packet));
        }
    }

    /**
     * Reads the per-user key "<userId>_loading_intercepted", which is false when absent.
     * setPendingState writes it. processLogin checks it to reset session sync before loading
     * sessions.
     */
    private boolean isLoadingIntercepted() {
        SharedPreferences spf = getSharedPreferences("loading_intercepted_Preferences", MODE_PRIVATE);
        boolean isInterception = spf.getBoolean(UserInfoManager.getInstance().getUserInfo().getUserId() + "_loading_intercepted", false);
        return isInterception;
    }

    /**
     * Sends an empty token for the current user. A null packet from clientPack is skipped rather
     * than sent.
     */
    private void requestIOSToken() {
        IOSTokenProtocol iosTokenProtocol = new IOSTokenProtocol();
        iosTokenProtocol.command = 4695;
        iosTokenProtocol.userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        iosTokenProtocol.token = "";
        byte[] packet = iosTokenProtocol.clientPack();
        if (packet != null) {
            sendCommand(new ServiceRequest(1, 0L, packet));
        }
    }

    /**
     * Called from both onCreate and onBind. The null checks make the decoding happen once per
     * service instance.
     */
    private void loadNotifyBitmaps() {
        if (defaultIcon == null) {
            defaultIcon = BitmapFactory.decodeResource(getResources(), AppResources.DrawableRes2.notify_icon);
        }
        if (safeIcon == null) {
            safeIcon = BitmapFactory.decodeResource(getResources(), AppResources.DrawableRes2.icon_safe_notice);
        }
    }

    /**
     * Asks for the current user's profile. processUserInfoGet (case 4664) unpacks the same
     * protocol type and, when the returned id is this user's, rewrites the stored profile through
     * updateMyInfo.
     */
    private void pullMyInfo() {
        AppLog.info("devA", "pullMyInfo()");
        UserInfoGetProtocol uigp = new UserInfoGetProtocol();
        uigp.userID = UserInfoManager.getInstance().getUserInfo().getUserId();
        uigp.command = 4663;
        byte[] packet = uigp.clientPack();
        if (packet != null) {
            sendCommand(new ServiceRequest(1, 0L, packet));
        }
    }

    /**
     * Called at the end of onLoginSuccess. Its reply reaches processPullMessage, which keeps
     * pulling every 5 s while messages remain.
     */
    private void pullUnreadMessages() {
        PullMessageProtocol protocol = new PullMessageProtocol();
        protocol.command = 8455;
        protocol.receiverID = MessageManager.getInstance().getLatestOriginateId();
        AppLog.info("getNearlyTopMsgId ", "pullUnread messageId=" + protocol.receiverID);
        sendCommand(new ServiceRequest(1, 0L, protocol.clientPack()));
    }

    /**
     * processEcCode (case 4722) unpacks the same protocol type, stores the school codes and
     * broadcasts msg 1.
     */
    private void pullEcCode() {
        AppLog.info("devA", "pullEcCode()");
        UserGetBySchoolEcCodeProtocol chcp = new UserGetBySchoolEcCodeProtocol();
        chcp.command = 4721;
        byte[] packet = chcp.clientPack();
        if (packet != null) {
            sendCommand(new ServiceRequest(1, 0L, packet));
        }
    }

    /**
     * Static, so it also takes effect in a service created later, until the process ends.
     */
    public static void setMuted(boolean isSilent) {
        MessageService.silentMode = isSilent;
    }

    /**
     * Retry delay: 1 s when a network is available, since the failure was probably brief, and 5 s
     * when there is none. The retry runs reconnect() through message code 7.
     */
    private void scheduleReconnect() {
        mainHandler.sendEmptyMessageDelayed(7,
                AppUtils.isNetworkAvailable(this) ? 1000L : 5000L);
    }

    /**
     * Lets clients in the same process call this service's public methods directly after binding.
     */
    public class LocalBinder extends Binder {
        public MessageService getService() {
            return MessageService.this;
        }
    }

    /**
     * One pending request and its callback. Building an entry needs Engine to hold a current
     * activity, because timeoutHandler takes that activity's main looper.
     */
    private class RequestEntry {
        public int serialId = 0;
        /**
         * Fixed at construction: 25 s after the entry is made. startTimeoutTimer compares the
         * current time against it.
         */
        private long expireTime = System.currentTimeMillis() + 25000L;
        /**
         * On message code 1 this completes the callback on the activity's main looper and removes
         * the entry by serial id.
         */
        private Handler timeoutHandler = new Handler(Engine.getInstance().getActivity().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                    pendingRequests.remove(serialId);
                    AppLog.info("YN", "timer createTime arrived.");
                }
            }
        };

        private NetCallback callback;

        public RequestEntry(int serial, NetCallback callback) {
            this.serialId = serial;
            this.callback = callback;
        }
    }

    /**
     * Checks every 5 s, starting at once, for entries whose 25 s has passed, so a callback fires
     * 25 to 30 s after the send. Example: sent at t=0, expiry 25000; at 25000 "now > expire" is
     * still false, so onComplete is posted at the 30000 check. The timer cancels itself on the
     * first run that finds the map empty.
     */
    private void startTimeoutTimer() {
        synchronized (timerLock) {
            if (checkTimer == null) {
                checkTimer = new Timer();
                checkTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        long now = System.currentTimeMillis();
                        if (pendingRequests.size() > 0) {
                            // Removing during this loop is allowed because ConcurrentHashMap's
                            // iterators tolerate concurrent changes.
                            for (Map.Entry<Integer, RequestEntry> entry : pendingRequests.entrySet()) {
                                RequestEntry request = entry.getValue();
                                if (request != null && now > request.expireTime) {
                                    AppLog.info("YN", "timer check timeout " + request.expireTime + ", " + now);
                                    if (request.callback != null) {
                                        Message message = Message.obtain();
                                        message.what = 8;
                                        message.obj = request.callback;
                                        mainHandler.sendMessage(message);
                                    }
                                    pendingRequests.remove(request.serialId);
                                }
                            }
                        } else {
                            // Checks for emptiness again under the lock, pairing with the null
                            // check in startTimeoutTimer: once the timer is cancelled and nulled
                            // here, the next sendRequest creates a new one.
                            synchronized (timerLock) {
                                if (pendingRequests.isEmpty() && checkTimer != null) {
                                    checkTimer.cancel();
                                    checkTimer = null;
                                }
                            }
                        }
                    }
                }, 0L, 5000L);
            }
        }
    }

    /**
     * Used on connection failure and in onDestroy. It drops every pending entry without calling
     * its callback, so screens waiting on those callbacks get neither a result nor onComplete.
     */
    private void stopTimeoutTimer() {
        if (pendingRequests != null) {
            synchronized (timerLock) {
                if (checkTimer != null) {
                    checkTimer.cancel();
                    checkTimer = null;
                }
            }

            pendingRequests.clear();
        }
    }

    /**
     * Synchronized together with isLoggedIn, so a state written by the handler thread is seen by
     * other threads that call isLoggedIn.
     */
    private synchronized void setLoginState(int state) {
        loginState = state;
    }

    /**
     * Sends loading progress as msg 8 with a percent value. The tip text is added only for a
     * positive string resource id, so passing 0 sends the percent alone.
     */
    private void sendLoadingProgress(int process, int stringRes) {
        AppLog.info("YN", "sendLoadingPageProgress progress=" + process);
        Intent toLoadingIntent = new Intent();
        toLoadingIntent.setAction(broadcastAction);
        toLoadingIntent.putExtra("msg", 8);
        toLoadingIntent.putExtra("process", process);
        if (stringRes > 0) {
            toLoadingIntent.putExtra("loading_tip", getString(stringRes));
        }
        sendAppBroadcast(toLoadingIntent);
    }

    private void sendAppBroadcast(Intent intent) {
        // setPackage limits delivery to receivers in this app's own package, so other apps never
        // see these updates.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Chooses the tone for a sender. In teacher mode, any sender whose contact type is not 2 gets
     * tone 2; otherwise tone 1 is used. An empty setting leaves ringtoneUri unchanged, so the
     * default, or a tone picked earlier, stays in use.
     */
    private void updateRingtone(long senderId) {
        byte contactType = contactCache.getContactType(senderId);
        if (ringtoneUri == null) {
            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        if (isTeacherMode() && contactType != 2) {
            if (!TextUtils.isEmpty(GeneralSettings.getInstance().getTone2Uri())) {
                ringtoneUri = Uri.parse(GeneralSettings.getInstance().getTone2Uri());
            }
        } else {
            if (!TextUtils.isEmpty(GeneralSettings.getInstance().getTone1Uri())) {
                ringtoneUri = Uri.parse(GeneralSettings.getInstance().getTone1Uri());
            }
        }
    }

    /**
     * Posts a chat alert. `content` is the message time as "HH:mm", compared as text against the
     * remind window. Example: with a window of "08:00" to "22:00", "09:15" posts, while "08:00"
     * itself does not, because both comparisons are strict. An all-day flag of 1 skips the window
     * check.
     */
    private void showMessageNotification(long senderId, Bitmap cornerBitmap, String content,
                                         RemoteViews notifyView, String title, String txt, long topicId) {
        // A sender id of -1 uses no avatar, so fillNotificationViews falls back to defaultIcon;
        // any other id gets the avatar with rounded corners.
        fillNotificationViews(notifyView, title, txt, content, senderId != -1
                ? ImageUtils.roundCorners(cornerBitmap) : null);

        Intent toActivityIntent = new Intent(this, Microschool.class);
        Bundle bundle = new Bundle();
        bundle.putLong("msg_topic_id", topicId);
        AppLog.info("YN", "msg.mTopicId=" + topicId);
        toActivityIntent.putExtras(bundle);
        // FLAG_ONE_SHOT makes the tap intent usable once. Request code 0 means each new alert's
        // pending intent is built from the Intent carrying the latest topic id.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, toActivityIntent, PendingIntent.FLAG_ONE_SHOT);
        notification.contentView = notifyView;
        notification.contentIntent = contentIntent;
        notification.when = System.currentTimeMillis();
        GeneralSettings settings = GeneralSettings.getInstance();
        if ((content.compareTo(settings.getRemindStartTime()) > 0
                && content.compareTo(settings.getRemindEndTime()) < 0)
                || settings.getAllDayRemindFlag() == 1) {
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Fills the shared notification layout: the given bitmap or defaultIcon, then the title, body
     * and time text.
     */
    private void fillNotificationViews(RemoteViews notifyView, String title, String txt, String content, Bitmap bp) {
        if (bp != null) {
            notifyView.setImageViewBitmap(AppResources.IdRes2.icon_iv, bp);
        } else {
            notifyView.setImageViewBitmap(AppResources.IdRes2.icon_iv, defaultIcon);
        }

        notifyView.setTextViewText(AppResources.IdRes2.contact_name_tv, title);
        notifyView.setTextViewText(AppResources.IdRes2.content_tv, txt);
        notifyView.setTextViewText(AppResources.IdRes2.time_tv, content);
    }

    /**
     * Replaces the stored forum list with the server's: the in-memory list and the forum rows are
     * cleared first, then one ForumInfo per server forum is added, keeping each forum's locally
     * saved background path.
     */
    private void syncForumList(ForumListProtocol listProtocol) {
        ForumListProtocol.Forum curForum;
        AppLog.info("YN", "synchLocalToShow protocol");
        ForumDbManager forumDbManager = ForumDbManager.getInstance();
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        forumDbManager.getForums().clear();
        ForumDbManager.deleteForums(database);
        for (int i = 0; i < listProtocol.forums.size(); i++) {
            curForum = listProtocol.forums.get(i);
            AppLog.verbose("loadForum from net  classId=" + curForum.classId + " ForumId= " + curForum.forumId + " formType=" + curForum.type);
            ForumInfo forumInfo = new ForumInfo(userId, curForum.forumId, curForum.forumName,
                    curForum.lastSpeaker, curForum.lastSpeakerName, curForum.lastSpeakerAvatarURL,
                    curForum.lastContent, curForum.backgroundImage, curForum.role, curForum.commentLimit,
                    curForum.type, curForum.schoolId, curForum.classId);
            String localPath = forumDbManager.getBackgroundImagePath(curForum.forumId);
            forumInfo.setBackgroundLocalPath(localPath);
            forumDbManager.getForums().add(forumInfo);
        }
        // Saves and then reloads from the database, so the in-memory list holds what was actually
        // stored. The only caller passes a non-empty list.
        if (listProtocol.forums.size() > 0) {
            forumDbManager.saveToDatabase();
            forumDbManager.loadFromDatabase();
        }
    }

    /**
     * Rewrites the stored profile from a profile reply. The name from the HTTP lookup wins when it
     * is non-empty; otherwise the protocol's name is used. Teachers also get their teaching rows
     * and privacy flags rebuilt. Parents get a parent-suffixed display name and their child's name
     * and classes.
     */
    private void updateMyInfo(UserInfoGetProtocol pro, String userName) {
        AppLog.info("YN", "updateMyInfoData");
        UserInfo2 userInfo = UserInfoManager.getInstance().getUserInfo();
        SQLiteDatabase database = MicroSchoolDatabase.getDatabase();
        if (isTeacherMode()) { //teacher
            userInfo.setUserName(TextUtils.isEmpty(userName) ? pro.userName : userName);
            userInfo.save(database, false);

            ArrayList<SchoolClassInfo> teachInfos = TeachInfoManager.getInstance().getTeachInfos();
            teachInfos.clear();
            if (pro.schoolNames != null) {
                // The class, subject and school arrays are parallel and indexed by schoolNames'
                // length, so each must be at least that long.
                for (int i = 0; i < pro.schoolNames.length; i++) {
                    SchoolClassInfo schoolClassInfo = new SchoolClassInfo(pro.userID,
                            pro.leadClassNames[i], pro.teachClassNames[i],
                            pro.subjectNames[i], pro.schoolNames[i]);
                    teachInfos.add(schoolClassInfo);
                }
            }
            TeachInfoManager.getInstance().save();

            PrivacySettings privacySettings = PrivacySettings.getInstance();

            // Each privacy boolean is stored as 1 or 0.
            privacySettings.setAddMeFlag(pro.bAddFriendCheck ? 1 : 0);
            privacySettings.setLookMeFlag(pro.bTeacherPhoneShow ? 1 : 0);
            privacySettings.setSearchMeFlag(pro.bSearchPhoneCheck ? 1 : 0);

            privacySettings.save();
        } else {
            // The "家长" suffix marks a parent display name. Example: a child named "Li" gives
            // "Li家长". The protocol's user name is the child's name here.
            userInfo.setUserName(TextUtils.isEmpty(userName) ? pro.userName + "家长" : userName + "家长");
            userInfo.setChildName(pro.userName);
            userInfo.setChildClassInfos(pro.childClassInfos);
            userInfo.save(database, false);
        }
    }

    /**
     * Ignores a null or empty reply, so an empty contact list never overwrites the stored schools.
     */
    private void saveMasterContacts(MasterContactProtocol pro) {
        if (pro != null && pro.groups != null && pro.groups.size() > 0) {
            NoticeContactDao.getInstance(this).saveSchools(pro.groups);
        }
    }

    /**
     * Posts a safe notice with safeIcon and the current ringtone. Unlike chat alerts it skips the
     * remind window check. It reuses the contentIntent field, which processNoticePush may have
     * replaced with one carrying a notice id.
     */
    private void showSafeNotice(String title, String content, String time) {
        if (!MessageService.silentMode) {
            RemoteViews notifyView = new RemoteViews(getPackageName(),
                    AppResources.LayoutRes.notification_view);

            fillNotificationViews(notifyView, title + ":", content, time, safeIcon);
            notification.sound = ringtoneUri;
            notification.contentView = notifyView;
            notification.contentIntent = contentIntent;
            notification.when = System.currentTimeMillis();

            notificationManager.notify(notificationId, notification);
        }
    }


    public RequestEntry createRequestEntry(int id, NetCallback callback) {
        return new RequestEntry(id, callback);
    }

    /**
     * Only inspects publish-homework replies (24870), logging their error code; other commands
     * pass through untouched.
     */
    private void handleSpecialBusiness(short command, HomeworkPacket response) {
        AppLog.info("YN", "specLogicBusiness");
        if (response == null) {
            AppLog.info("YN", "imPackage is null");
            return;
        }
        if (command == 24870) {
            if (response.response instanceof PublishHomeworkRes) {
                PublishHomeworkRes homeworkRes = (PublishHomeworkRes) response.response;
                AppLog.info("homeworkRes.errorCode=" + homeworkRes.errorCode);
            }
        }
    }

    /**
     * Completes a callback-tracked request: the reply is unpacked as a HomeworkPacket, matched to
     * its entry by serial id, given to onResult, and the entry removed. An unmatched reply just
     * skips the callback. The Wire message is broadcast only when `handle` is true, and each call
     * in handlePacket passes false.
     */
    private void triggerCallback(short command, byte[] data, boolean handle) {
        AppLog.info("YN", "triggerHandleCallback");
        HomeworkPacket response = new HomeworkPacket();
        response.unpack(data);

        AppLog.info("YN", "serialId=" + response.serialId);
        RequestEntry operate = pendingRequests.get(response.serialId);
        AppLog.info("YN", "operate=" + operate);

        handleSpecialBusiness(command, response);

        if (operate != null && operate.callback != null) {
            AppLog.info("YN", "trigger call back ");
            operate.callback.onResult(response.response);
            pendingRequests.remove(response.serialId);
        }

        if (handle) {
            broadcastWireMessage(response.response);
        }
    }

    /**
     * Confirms topic and comment notices to the server. Either array may be null when only one
     * kind is being confirmed.
     */
    private void requestForumNotice(long[] topicIDs, long[] commentIDs) {
        AppLog.info("YN", "requestForumNoticeReceive()");
        ForumNoticeReceivedProtocol receivedProtocol = new ForumNoticeReceivedProtocol();
        receivedProtocol.command = 16681;
        receivedProtocol.topicIDs = topicIDs;
        receivedProtocol.commentIDs = commentIDs;
        byte[] packet = receivedProtocol.clientPack();
        if (packet != null) {
            sendCommand(new ServiceRequest(1, 0L, packet));
        }
    }

    /**
     * An empty or null list counts as containing the id. Otherwise true only if some non-null
     * entry has that reply id. The pull handler calls it only for non-empty lists.
     */
    private boolean containsComment(long commentId, CommentNoticeContent[] comments) {
        boolean ret = true;
        if (comments != null && comments.length > 0) {
            ret = false;
            for (CommentNoticeContent comment : comments) {
                if (comment != null && comment.replyID == commentId) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    private boolean containsTopic(long topicId, TopicNoticeContent[] topics) {
        boolean ret = true;
        if (topics != null && topics.length > 0) {
            ret = false;
            for (TopicNoticeContent topic : topics) {
                if (topic != null && topic.topicID == topicId) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }


    /**
     * Keeps only ids that match a contact in the cache, in their original order. Example: [5, 9,
     * 12] with 9 unknown gives [5, 12]. The boxed list is turned back into primitives by parsing
     * each element's string form.
     */
    private long[] filterValidIds(long[] contactIds) {
        ArrayList<Long> list = new ArrayList<Long>();
        for (int i = 0; i < contactIds.length; i++) {
            if (ContactManager2.getInstance2().findContactById(contactIds[i]) != null) {
                list.add(contactIds[i]);
            }
        }

        Object[] ids = list.toArray();
        long[] ret = new long[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ret[i] = Long.parseLong("" + ids[i]);
        }
        return ret;
    }

    private void processMasterContact(byte[] data) {
        AppLog.info("devA", "processMasterContactAction");
        MasterContactProtocol protocol = new MasterContactProtocol();
        protocol.clientUnpack(data);
        saveMasterContacts(protocol);
    }

    /**
     * The reply is unpacked, but only a generic refresh (msg 2) is broadcast, so screens reload
     * their own data.
     */
    private void processDeleteNotice(byte[] data) {
        AppLog.info("devB", "processDelNoticeMessage");
        DeleteNoticeProtocol protocol = new DeleteNoticeProtocol();
        protocol.clientUnpack(data);

        Intent toActivityIntent = new Intent();
        toActivityIntent.setAction(broadcastAction);
        toActivityIntent.putExtra("msg", 2);
        sendAppBroadcast(toActivityIntent);
    }

    /**
     * Saves each message in a pulled notice list. List type 4 goes to the evaluation-reply store;
     * others go to NoticeStore. The `false` flag marks these as pulled, where processNoticePush
     * passes true. The whole list is then broadcast.
     */
    private void processRecvListNotice(byte[] data) {
        AppLog.info("devA", "processRecvListNoticeMessage");
        NoticeMessageListProtocol protocol = new NoticeMessageListProtocol();
        protocol.clientUnpack(data);
        if (protocol.messages != null && protocol.messages.size() > 0) {
            for (int i = 0; i < protocol.messages.size(); i++) {
                if (protocol.type == 4) {
                    EvaluationReplyDao.getInstance().saveNoticeMessage(protocol.messages.get(i), false);
                } else {
                    if (protocol.messages.get(i).type == 2) {
                        AppLog.verbose("HomeWork", "messageId=" + protocol.msgId + " content=" + new String(
                                protocol.messages.get(i).content) + " receiveMessageID=" + protocol.messages.get(i).receiveMessageID);
                    }
                    NoticeStore.getInstance().saveFromServer(protocol.messages.get(i), false);
                }
            }
        }

        broadcastProtocol(protocol);
    }

    private void processRecvNotice(byte[] data) {
        AppLog.info("devB", "processRecvNoticeMessage");
        NoticeSendedMessageProtocol protocol = new NoticeSendedMessageProtocol();
        protocol.clientUnpack(data);
        broadcastProtocol(protocol);
    }

    private void processNoticeDetail(byte[] data) {
        AppLog.info("devB", "processGetNoticeDetail");
        NoticeDetailProtocol protocol = new NoticeDetailProtocol();
        protocol.clientUnpack(data);
        broadcastProtocol(protocol);
    }

    /**
     * On success the reply is broadcast. On error msg 3 carries the server's text under
     * "info_res_id" as a String, where processContactAddConfirm puts a string resource id under
     * the same key.
     */
    private void processSendNotice(byte[] data) {
        AppLog.info("devC", "processSendNoticeMessage");
        SendNoticeMessageProtocol protocol = new SendNoticeMessageProtocol();
        protocol.clientUnpack(data);
        if (protocol.errorCode == 0) {
            broadcastProtocol(protocol);
        } else {
            Intent toActivityIntent = new Intent();
            toActivityIntent.setAction(broadcastAction);
            toActivityIntent.putExtra("msg", 3);
            toActivityIntent.putExtra("info_type", 0);
            toActivityIntent.putExtra("info_res_id", AppUtils.nullToEmpty(protocol.errorInfo));
            sendAppBroadcast(toActivityIntent);
        }
    }

    private void processPushNotify(byte[] data) {
        AppLog.verbose("processPushNotifyMessage");
        PushChatMessageProtocol protocol = new PushChatMessageProtocol();
        protocol.clientUnpack(data);
        if (protocol.errorCode == 0) {
            broadcastProtocol(protocol);
        }
    }

    /**
     * On error the current screen's progress indicator is cancelled before the error text goes
     * out, so the screen does not keep waiting.
     */
    private void processChatMessage(byte[] data) {
        ChatMessageProtocol protocol = new ChatMessageProtocol();
        protocol.clientUnpack(data);
        if (protocol.errorCode == 0) {
            broadcastProtocol(protocol);
        } else {
            Engine.getInstance().getCurrentScreen().cancelInProgress();
            broadcastInfo(protocol.errorInfo);
        }
    }

    private void processCancelAttention(byte[] data) {
        PubAccountCancelAttentionProtocol protocol = new PubAccountCancelAttentionProtocol();
        protocol.clientUnpack(data);
        if (protocol.errorCode == 0) {
            broadcastProtocol(protocol);
        } else {
            Engine.getInstance().getCurrentScreen().cancelInProgress();
            broadcastInfo(protocol.errorInfo);
        }
    }

    private void processPayAttention(byte[] data) {
        PubAccountPayAttentionProtocol protocol = new PubAccountPayAttentionProtocol();
        protocol.clientUnpack(data);
        if (protocol.errorCode == 0) {
            broadcastProtocol(protocol);
        } else {
            Engine.getInstance().getCurrentScreen().cancelInProgress();
            broadcastInfo(protocol.errorInfo);
        }
    }

    private void processPubAccountSearch(byte[] data) {
        PubAccountSearchProtocol protocol = new PubAccountSearchProtocol();
        protocol.clientUnpack(data);
        if (protocol.errorCode == 0) {
            broadcastProtocol(protocol);
        } else {
            broadcastInfo(protocol.errorInfo);
        }
    }

    /**
     * commit() writes synchronously, so the flag is on disk before processLogin goes on.
     */
    private void setPendingState(boolean isPending) {
        SharedPreferences spf = getSharedPreferences("loading_intercepted_Preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean(UserInfoManager.getInstance().getUserInfo().getUserId() + "_loading_intercepted", isPending);
        editor.commit();
    }

    /**
     * Fires the pending connect listener at most once, then clears it. With no listener waiting it
     * does nothing.
     */
    private void finishConnectCallback(boolean connected) {
        if (connectCallback == null) {
            return;
        }
        if (connected) {
            connectCallback.onOpen();
        } else {
            connectCallback.onClose();
        }
        connectCallback = null;
    }

    /**
     * Startup: opens the database and loads the saved user. If the user has no special tip set,
     * stored contact data is cleared. A usable saved user (id above 0, needLogin not 1) gets its
     * caches loaded and a connection started. The notification objects are built after
     * reconnect(), but handler messages cannot run until this method returns on the main thread,
     * so they exist before any alert.
     */
    private void init() {
        AppLog.info("YN", "init()");
        database = MicroSchoolDatabase.getDatabase(this);
        UserInfoManager.getInstance().load(database);
        UserInfoManager.getInstance().clearCache();
        thumbSize = getResources().getDimensionPixelSize(AppResources.DimenRes.forum_image_thumb_dimen);
        if (UserInfoManager.getInstance().getUserInfo().isSpecialTipSet() == false) {
            ContactManager2.clearUserData(database);
        }

        if (UserInfoManager.getInstance().getUserInfo().getUserId() > 0
                && UserInfoManager.getInstance().getUserInfo().getNeedLogin() != 1) {
            AppLog.info("YN", "user fount ");
            contactCache = ContactManager2.getInstance2();
            // When no friends are cached, the contact cache is cleared and fetched again from the
            // singleton; message topics are handled the same way below.
            if (contactCache.isFriendsEmpty()) {
                contactCache.clearAll();
                contactCache = ContactManager2.getInstance2();
            }

            messageCache = MessageManager.getInstance();
            if (messageCache.isTopicListEmpty()) {
                messageCache.reset();
                messageCache = MessageManager.getInstance();
            }
            reconnect();
        }

        notification = new Notification();
        notification.icon = AppResources.DrawableRes2.notify_icon;
        notification.tickerText = "新消息";
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mainIntent = new Intent(this, Microschool.class);
        // Flags 0 give a reusable tap intent to the main screen. It is used by safe notices until
        // processNoticePush replaces it.
        contentIntent = PendingIntent.getActivity(
                this, 0, mainIntent, 0);

        // Clears any alerts left from an earlier run of the service.
        cancelAllNotifications();
    }

    /**
     * Posts the user's role (4 admin, 3 teacher, 1 student, 2 parent, checked in that order) with
     * phone and school. BottomTabScreen.campActive is set only when the reply's code is 200 and
     * result.flag is true, and the screen is then refreshed.
     */
    private void requestUserFlag() {
        TreeMap<String, String> datas = new TreeMap<>();
        datas.put("appId", "YOUR_APP_ID");
        datas.put("mobile", UserInfoManager.getInstance().getUserInfo().getPhoneNumber());
        datas.put("schoolId", UserInfoManager.getInstance().getUserInfo().getSchoolId());
        String type;
        if (UserInfoManager.getInstance().getUserInfo().isAdmin()) {
            type = "4";//管理员
        } else if (Engine.getInstance().isTeacher()) {
            type = "3";//老师
        } else if (Engine.getInstance().isStudentMode()) {
            type = "1";//学生
        } else {
            type = "2";//家长
        }
        datas.put("type", type);
        HttpController.INSTANCE.doPostJson(ServerConfig.HTTP_BASE + "user/flag", datas, new HttpCallback<MSBaseResponse>() {
            @Override
            public void onException(Throwable t) {
                AppLog.error("isZTTeacher", "onFailure =" + t.getMessage());
            }

            @Override
            public void onSuccess(MSBaseResponse response, String json) {
                AppLog.debug("isZTTeacher", "onSuccess =" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    BottomTabScreen.campActive = jsonObject.optInt("code") == 200
                            && jsonObject.optJSONObject("result").optBoolean("flag");
                    Engine.getInstance().refreshScreen();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the teacher's notice contact list over HTTP. The xxt id gets a random suffix from
     * 100 to 998 (nextInt(899) gives 0..898, plus 100) before AES encryption. Example: id "12345"
     * with draw 407 becomes "12345407". The JSON reply is parsed with Gson and stored through
     * saveMasterContacts; parse failures are only printed.
     */
    private void requestMasterContacts() {

        TreeMap<String, String> datas = new TreeMap<>();
        int random = new Random().nextInt(899) + 100;
        String xxtId = (UserInfoManager.getInstance().getUserInfo().getXxtId() + random);
        datas.put("xxtId", AesCipher.getInstance(Engine.getInstance().getAesKey(), Engine.getInstance().getAesIv()).encryptNoWrap(xxtId));
        datas.put("version", "4.2");
        HttpController.INSTANCE.doPost(ServerConfig.contactListUrl, datas, new HttpCallback<MSBaseResponse>() {
            @Override
            public void onException(Throwable t) {
                AppLog.info("devA", "requestNoticeContact onFailure =" + t.getMessage());
            }

            @Override
            public void onSuccess(MSBaseResponse noticeGroupProtocol, String json) {
                AppLog.info("devA", "json=" + json);
                Gson gson = new Gson();
                try {
                    if (!TextUtils.isEmpty(json)) {
                        MasterContactProtocol protocol = gson.fromJson(json,
                                new TypeToken<MasterContactProtocol>() {
                                }.getType());
                        saveMasterContacts(protocol);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Records whether the warning dialog should show: when this user's "_kick_out" flag is already
     * set the dialog flag becomes false, otherwise true. Then msg 13 is broadcast with the
     * previous login time.
     */
    private void sendOtherDeviceLogin() {
        AppLog.info("YN", "sendLoginOtherDeviceBroadcast");
        SharedPreferences spf = getSharedPreferences("login_Preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor;
        boolean isKickOut = spf.getBoolean(UserInfoManager.getInstance().getUserInfo().getUserId() + "_kick_out", false);
        if (isKickOut) {
            editor = spf.edit();
            editor.putBoolean(UserInfoManager.getInstance().getUserInfo().getUserId() + "show_kick_dialog", false);
        } else {
            editor = spf.edit();
            editor.putBoolean(UserInfoManager.getInstance().getUserInfo().getUserId() + "show_kick_dialog", true);
        }
        editor.commit();
        Intent toActivityIntent = new Intent();
        toActivityIntent.setAction(broadcastAction);
        toActivityIntent.putExtra("msg", 13);
        toActivityIntent.putExtra("login_other_device_time", loginTimeText);
        sendAppBroadcast(toActivityIntent);
    }

    /**
     * processForumResource (case 16642) unpacks the same protocol type, replaces the local forum
     * list and then pulls forum notices.
     */
    private void requestForumList() {
        AppLog.info("YN", "getForumList()");
        ForumListProtocol pro = new ForumListProtocol();
        pro.command = 16641;
        byte[] pkt = pro.clientPack();
        if (pkt != null) {
            sendCommand(new ServiceRequest(1, 0L, pkt));
        }
    }

    /**
     * Login-chain step: reports 10% and asks for the session list. Its reply reaches
     * processSyncMessageSession, which starts the per-session cloud sync.
     */
    private void syncMessageSession() {
        AppLog.info("YN", "syncMessageSession()");
        sendLoadingProgress(10, AppResources.StringRes2.loading_sync_message_tip);
        SyncMessageSessionProtocol smsp = new SyncMessageSessionProtocol();
        smsp.command = 8464;
        byte[] packet = smsp.clientPack();
        if (packet != null) {
            sendCommand(new ServiceRequest(1, 0L, packet));
        }
    }

    private void requestPullForumNotice() {
        AppLog.info("YN", "requestPullForumNotice()");
        PullForumNoticeProtocol protocol = new PullForumNoticeProtocol();
        protocol.command = 16683;
        byte[] bytes = protocol.clientPack();
        if (bytes != null) {
            sendCommand(new ServiceRequest(1, 0L, bytes));
        }
    }

    /**
     * Empties every per-user cache and settings singleton. processActive calls it before filling
     * in a newly activated account, so nothing from the previous user is left.
     */
    private void clearCaches() {
        MessageManager.getInstance().reset();
        FavoriteCache.getInstance().clear();
        ContactManager2.getInstance2().clearAll();
        ForumDbManager.getInstance().getForums().clear();
        GeneralSettings.getInstance().reset();
        PrivacySettings.getInstance().reset();
        RechargeManager.getInstance().reset();
    }

    /**
     * On Android 8 and later a started service must call startForeground soon after starting. This
     * builds a low-importance channel and a plain notification under id 1 for that purpose.
     */
    private void startForegroundNotice() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("message_service",
                getString(AppResources.StringRes2.app_name), NotificationManager.IMPORTANCE_LOW);
        manager.createNotificationChannel(channel);
        Notification notification = new Notification.Builder(this, "message_service").build();
        startForeground(1, notification);
    }

    public void processPersonalChangeBg(byte[] data) {
        AppLog.info("YN", "processPersonalChangeBg");
        ForumChangeHomepageBGImageProtocol p = new ForumChangeHomepageBGImageProtocol();
        p.clientUnpack(data);
        broadcastProtocol(p);
    }

    public void processPrivacy(byte[] data) {
        AppLog.info("YN", "processPrivacy");
        UserPrivacyProtocol p = new UserPrivacyProtocol();
        p.clientUnpack(data);
        broadcastProtocol(p);
    }

    public void processLoginPwdBack(byte[] data) {
        AppLog.info("YN", "processLoginPwdBack");
        UserPwdBackProtocol p = new UserPwdBackProtocol();
        p.clientUnpack(data);
        broadcastProtocol(p);
    }

    /**
     * A pushed comment notice is saved as unread, screens are told to refresh, and the notice is
     * confirmed to the server by its reply id alone.
     */
    public void processForumNoticeComment(byte[] data) {
        AppLog.info("YN", "processForumNoticeComment");
        NoticeForumCommentProtocol protocol = new NoticeForumCommentProtocol();
        protocol.clientUnpack(data);
        ForumNoticeCommentDao.getInstance().saveUnreadComment(protocol);

        Intent intent = new Intent();
        intent.setAction(broadcastAction);
        intent.putExtra("msg", 2);
        sendAppBroadcast(intent);

        requestForumNotice(null, new long[]{protocol.replyID});
    }

    /**
     * Sets the homework feedback flag, saves the topic notice as unread and asks screens to
     * refresh with "selected_data_update". The topic id alone is then confirmed.
     */
    public void processForumNoticeTopic(byte[] data) {
        HomeworkManager.getInstance().setFeedbackFlag(true);
        AppLog.info("YN", "processForumNoticeTopic");
        NoticeForumTopicProtocol protocol = new NoticeForumTopicProtocol();
        protocol.clientUnpack(data);
        ForumNoticeTopicDao.getInstance().saveUnreadTopic(protocol);

        Intent intent = new Intent();
        intent.setAction(broadcastAction);
        intent.putExtra("msg", 2);
        intent.putExtra("selected_data_update", true);
        sendAppBroadcast(intent);

        requestForumNotice(new long[]{protocol.topicID}, null);
    }

    /**
     * Unpacks the confirmation reply and does nothing more with it.
     */
    public void processForumNoticeReceived(byte[] data) {
        AppLog.info("YN", "processForumNoticeReceived");
        ForumNoticeReceivedProtocol protocol = new ForumNoticeReceivedProtocol();
        protocol.clientUnpack(data);
    }

    /**
     * Stores a batch of pulled forum notices. If the last saved topic or comment id shows up
     * again, the whole reply is dropped at that point, including any later part and the
     * forumRemain update. Otherwise both lists are saved, their counts added, and, when anything
     * was new, screens refreshed and every stored notice id confirmed.
     */
    public void processForumPullNotice(byte[] data) {
        AppLog.info("YN", "processForumPullNotice");
        PullForumNoticeProtocol protocol = new PullForumNoticeProtocol();
        protocol.clientUnpack(data);

        int pullNoticeCnt = 0;
        if (protocol.errorCode == 0) {
            if (protocol.topicNotices != null && protocol.topicNotices.length > 0) {
                if (lastTopicNoticeId > 0 && containsTopic(lastTopicNoticeId, protocol.topicNotices)) {
                    return;
                }
                // The first entry of the batch becomes the marker for the next pull's duplicate
                // check.
                lastTopicNoticeId = protocol.topicNotices[0].topicID;
                pullNoticeCnt = protocol.topicNotices.length;
                ForumNoticeTopicDao.getInstance().saveTopics(protocol.topicNotices);
            }

            if (protocol.commentNotices != null && protocol.commentNotices.length > 0) {
                if (lastCommentNoticeId > 0 && containsComment(lastCommentNoticeId, protocol.commentNotices)) {
                    return;
                }
                lastCommentNoticeId = protocol.commentNotices[0].replyID;
                pullNoticeCnt += protocol.commentNotices.length;
                ForumNoticeCommentDao.getInstance().saveComments(protocol.commentNotices);
            }
            forumRemain = protocol.topicRemain + protocol.commentRemain;
            AppLog.info("YN", "pullNoticeCnt=" + pullNoticeCnt + ", forumNoticeRemained=" + forumRemain);

            if (pullNoticeCnt > 0) {
                Intent intent = new Intent();
                intent.setAction(broadcastAction);
                intent.putExtra("msg", 2);
                sendAppBroadcast(intent);

                // Confirms the ids held in the two notice stores, not just this batch's, so
                // notices saved earlier are confirmed again too.
                requestForumNotice(ForumNoticeTopicDao.getInstance().getTopicIds(),
                        ForumNoticeCommentDao.getInstance().getReplyIds());
            }
        } else {
            forumRemain = 0;
        }
    }

    /**
     * Turns the server's session list into MessageSendInfo entries. Person sessions get type 0,
     * class sessions type 1, group sessions type 2. Each index is the position within its own
     * list, so indices repeat across types and a session is found by the pair (index, type).
     * syncVersion is then reset to 0 and the cloud sync begins with the first session.
     */
    public void processSyncMessageSession(byte[] data) {
        AppLog.info("YN", "processSyncMessageSession start");
        SyncMessageSessionProtocol protocol = new SyncMessageSessionProtocol();
        protocol.clientUnpack(data);


        MessageSyncSessionManager messageSessionManager = MessageSyncSessionManager.getInstance();
        MessageSendInfo messageSendInfo;
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        if (protocol.personSessions != null && protocol.personSessions.size() > 0) {
            AppLog.info("YN", "protocol.personSessions.size()=" + protocol.personSessions.size());
            for (int i = 0; i < protocol.personSessions.size(); i++) {
                messageSendInfo = new MessageSendInfo(i, (byte) 0, -1L, userId);
                long[] personIds;
                // A person session with one id or none is kept as given. A longer one keeps only
                // known contacts and is skipped when none remain. Example: [7, 8] with both
                // unknown adds nothing.
                if (protocol.personSessions.get(i).length <= 1) {
                    personIds = protocol.personSessions.get(i);
                } else {
                    personIds = filterValidIds(protocol.personSessions.get(i));
                    if (personIds == null || personIds.length < 1) {
                        continue;
                    }
                }
                messageSendInfo.setReceiverIds(personIds);
                messageSessionManager.getSessions().add(messageSendInfo);
            }
        }
        if (protocol.classSessions != null && protocol.classSessions.size() > 0) {
            AppLog.info("YN", "protocol.classSessions.size()=" + protocol.classSessions.size());
            for (int i = 0; i < protocol.classSessions.size(); i++) {
                messageSendInfo = new MessageSendInfo(i, (byte) 1, -1L, userId);
                messageSendInfo.setReceiverIds(protocol.classSessions.get(i));
                messageSessionManager.getSessions().add(messageSendInfo);
            }
        }
        if (protocol.groupSessions != null && protocol.groupSessions.size() > 0) {
            AppLog.info("YN", "protocol.groupSessions.size()=" + protocol.groupSessions.size());
            for (int i = 0; i < protocol.groupSessions.size(); i++) {
                messageSendInfo = new MessageSendInfo(i, (byte) 2, -1L, userId);
                messageSendInfo.setReceiverIds(protocol.groupSessions.get(i));
                messageSessionManager.getSessions().add(messageSendInfo);
            }
        }
        messageSessionManager.syncVersion = 0;
        messageSessionManager.saveSessions();
        AppLog.info("YN", "SessionList().size=" + MessageSyncSessionManager.getInstance().getSessions().size());

        syncCloudMessages();
        AppLog.info("YN", "processSyncMessageSession end");
    }

    /**
     * Saves one page of cloud history for the session at syncVersion. The user's own messages go
     * to operateSendMessage, others to operateReceivedMessage. Both read the current session
     * through syncVersion, so the increment must come after the loop. syncCloudMessages then moves
     * on to the next session.
     */
    public void processSyncCloudMessage(byte[] data) {
        AppLog.info("YN", "processSyncCloudMessage start");
        SyncCloudMessageProtocol protocol = new SyncCloudMessageProtocol();
        protocol.clientUnpack(data);
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        if (protocol.messages != null && protocol.messages.length > 0) {
            for (int i = 0; i < protocol.messages.length; i++) {
                if (protocol.messages[i].sender == userId) {
                    operateSendMessage(protocol.messages[i]);
                } else {
                    operateReceivedMessage(protocol.messages[i]);
                }
            }
        }
        MessageSyncSessionManager.getInstance().syncVersion++;
        syncCloudMessages();
    }

    public void processPreviewCloudMessage(byte[] data) {
        AppLog.info("YN", "processPreviewCloudMessage");
        SyncCloudMessageProtocol protocol = new SyncCloudMessageProtocol();
        protocol.clientUnpack(data);
        broadcastProtocol(protocol);
    }

    public void processChildModify(byte[] data) {
        AppLog.info("YN", "processChildModify");
        ChildInfoModifySubmitProtocol p = new ChildInfoModifySubmitProtocol();
        p.clientUnpack(data);
        broadcastProtocol(p);
    }

    public void processMassMessageStatus(byte[] data) {
        AppLog.info("YN", "processMsgMassStatus");
        MassMessageStatusProtocol protocol = new MassMessageStatusProtocol();
        protocol.clientUnpack(data);
        broadcastProtocol(protocol);
    }

    public void processQuickGroupCreate(byte[] data) {
        ContactQuickGroupCreateProtocol protocol = new ContactQuickGroupCreateProtocol();
        protocol.clientUnpack(data);
        broadcastProtocol(protocol);
    }

    /**
     * On success msg 3 carries the protocol and the update-success string resource id; on error
     * the server's text goes out through broadcastInfo.
     */
    public void processUserInfoUpdate(byte[] data) {
        UserInfoUpdateProtocol protocol = new UserInfoUpdateProtocol();
        protocol.clientUnpack(data);
        if (protocol.errorCode == 0) {
            Intent intent = new Intent();
            intent.setAction(broadcastAction);
            intent.putExtra("msg", 3);
            intent.putExtra("pack", protocol);
            intent.putExtra("info_type", 0);
            intent.putExtra("info_res_id", AppResources.StringRes2.update_success);
            sendAppBroadcast(intent);
        } else {
            broadcastInfo(protocol.errorInfo);
        }
    }

    public void processUserInfoUpdateNew(byte[] data) {
        UserInfoUpdateNewProtocol protocol = new UserInfoUpdateNewProtocol();
        protocol.clientUnpack(data);
        if (protocol.errorCode == 0) {
            Intent intent = new Intent();
            intent.setAction(broadcastAction);
            intent.putExtra("msg", 3);
            intent.putExtra("pack", protocol);
            intent.putExtra("info_type", 0);
            intent.putExtra("info_res_id", AppResources.StringRes2.update_success);
            sendAppBroadcast(intent);
        } else {
            broadcastInfo(protocol.errorInfo);
        }
    }

    /**
     * Adds contacts to a group. Each server id is resolved to a cached contact, a
     * group_member_table row (group, member user id, owner) is inserted only if missing, and the
     * contact is added to the in-memory group when that group is cached.
     */
    public void processGroupMemberAllot(byte[] data) {
        ContactGroupMemberAllotProtocol protocol = new ContactGroupMemberAllotProtocol();
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        protocol.clientUnpack(data);

        if (protocol.errorCode == 0) {
            ContactGroup2 contactGroup = contactCache.getGroupById(protocol.groupId);
            for (int i = 0; i < protocol.contactIds.length; i++) {

                Contact contact = contactCache.findContactByServerId(protocol.contactIds[i]);
                Cursor cursor = database.rawQuery("select * from group_member_table where group_id = ? and group_member_id = ?  and userId=? ",
                        new String[]{protocol.groupId + "", contact.getUserId() + "", userId + ""});

                if (cursor.getCount() == 0) {
                    database.execSQL("insert into group_member_table(group_id,group_member_id,userId)values (?,?,?)",
                            new Object[]{protocol.groupId, contact.getUserId(), userId});
                }
                cursor.close();
                if (contactGroup != null) {
                    contactGroup.members.add(contact);
                }
            }
            Intent intent = new Intent();
            intent.setAction(broadcastAction);
            intent.putExtra("msg", 2);
            sendAppBroadcast(intent);
        } else {
            broadcastInfo(protocol.errorInfo);
        }
    }

    /**
     * Inserts the new group with its pinyin name only when no row for that group and owner exists.
     * The reply is broadcast whether or not the server reported an error.
     */
    public void processGroupCreate(byte[] data) {
        ContactGroupCreateProtocol protocol = new ContactGroupCreateProtocol();
        protocol.clientUnpack(data);
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        if (protocol.errorCode == 0) {
            Cursor cursor = database.rawQuery("select * from group_table where group_id = ? and userId=? ",
                    new String[]{protocol.groupId + "", userId + ""});
            if (cursor.getCount() == 0) {
                database.execSQL("insert into group_table(group_id,group_name,group_pinyin_name, userId) values (?,?,?,?)",
                        new Object[]{protocol.groupId, protocol.groupName,
                                AppUtils.toPinyin(protocol.groupName), userId});
            } else {
                AppLog.error("XXT", "the group has exit");
            }
            cursor.close();
        }
        broadcastProtocol(protocol);
    }

    public void processContactAddConfirm(byte[] data) {
        ContactAddConfirmProtocol protocol = new ContactAddConfirmProtocol();
        protocol.clientUnpack(data);
        if (protocol.errorCode == 0) {
            Intent intent = new Intent();
            intent.setAction(broadcastAction);
            intent.putExtra("msg", 3);
            intent.putExtra("info_type", 0);
            intent.putExtra("info_res_id", AppResources.StringRes2.add_contact_finish);
            sendAppBroadcast(intent);
        } else {
            broadcastInfo(protocol.errorInfo);
        }
    }

    /**
     * Stores a teacher contact reply. The ids that saveContacts returns are sent back for signing
     * with command 4613, then msg 15 tells screens the contacts changed.
     */
    public void processContactTeacher(byte[] data) {
        ContactTeacherProtocol proto = new ContactTeacherProtocol();
        proto.clientUnpack(data);
        if (proto.errorCode == 0) {
            contactCache.setContext(this);
            Vector<Long> contactIds = contactCache.saveContacts(proto, true);

            // contacts need signing
            ContactSignProtocol signProtocol = new ContactSignProtocol();
            signProtocol.command = 4613;
            long[] ids = new long[contactIds.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = contactIds.get(i);
            }
            signProtocol.contactIds = ids;
            sendCommand(new ServiceRequest(1, 0L, signProtocol.clientPack()));

            Intent intent = new Intent();
            intent.setAction(broadcastAction);
            intent.putExtra("msg", 15);
            sendAppBroadcast(intent);
        }
    }

    /**
     * Same flow as processContactTeacher for a student reply, except the contacts go through
     * cacheContactProtocol.
     */
    public void processContactStudent(byte[] data) {
        ContactParentProtocol proto = new ContactStudentProtocol();
        proto.clientUnpack(data);
        if (proto.errorCode == 0) {
            contactCache.setContext(this);
            Vector<Long> contactIds = contactCache.cacheContactProtocol(proto, true);

            // contacts need signing
            ContactSignProtocol signProtocol = new ContactSignProtocol();
            signProtocol.command = 4613;
            long[] ids = new long[contactIds.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = contactIds.get(i);
            }
            signProtocol.contactIds = ids;
            sendCommand(new ServiceRequest(1, 0L, signProtocol.clientPack()));

            Intent intent = new Intent();
            intent.setAction(broadcastAction);
            intent.putExtra("msg", 15);
            sendAppBroadcast(intent);
        }
    }

    /**
     * Same flow as processContactStudent for a parent reply.
     */
    public void processContactParent(byte[] data) {
        ContactParentProtocol proto = new ContactParentProtocol();
        proto.clientUnpack(data);
        if (proto.errorCode == 0) {
            contactCache.setContext(this);
            Vector<Long> contactIds = contactCache.cacheContactProtocol(proto, true);

            // contacts need signing
            ContactSignProtocol signProtocol = new ContactSignProtocol();
            signProtocol.command = 4613;
            long[] ids = new long[contactIds.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = contactIds.get(i);
            }
            signProtocol.contactIds = ids;
            sendCommand(new ServiceRequest(1, 0L, signProtocol.clientPack()));

            Intent intent = new Intent();
            intent.setAction(broadcastAction);
            intent.putExtra("msg", 15);
            sendAppBroadcast(intent);
        }
    }

    /**
     * The reply is broadcast first, then a generic refresh follows.
     */
    public void processDeleteMessage(byte[] data) {
        AppLog.info("YN", "processDeleteMsg");
        DeleteMessageProtocol protocol = new DeleteMessageProtocol();
        protocol.clientUnpack(data);
        broadcastProtocol(protocol);
        Intent intent = new Intent();
        intent.setAction(broadcastAction);
        intent.putExtra("msg", 2);
        sendAppBroadcast(intent);

    }

    /**
     * Login-chain contact step for parents. Progress goes 2, 4, 6, 8 while contacts are saved,
     * reloaded and sent for signing. With no stored sessions the chain continues to the session
     * sync; otherwise login ends in onLoginSuccess. On error the chain stops here and no further
     * progress is sent.
     */
    public void processContactFamily(byte[] data) {
        AppLog.info("YN", "processContactFamily() start");
        sendLoadingProgress(2, AppResources.StringRes2.loading_sync_contact_tip);
        ContactParentProtocol pro = new ContactParentProtocol();
        pro.clientUnpack(data);
        if (pro.errorCode == 0) {
            // contactFirstSync is consumed here and reset, so only the first contact reply after a
            // device change is treated as a first sync.
            Vector<Long> contactIds = contactCache.saveContacts(pro, contactFirstSync);
            contactFirstSync = false;

            sendLoadingProgress(4, AppResources.StringRes2.loading_sync_contact_tip);
            contactCache.loadContacts();
            AppLog.verbose("NewContactList =" + contactCache.getNewContacts().size());
            sendLoadingProgress(6, AppResources.StringRes2.loading_sync_contact_tip);

            //----------need sign--------
            ContactSignProtocol signProtocol = new ContactSignProtocol();
            signProtocol.command = 4613;
            long[] ids = new long[contactIds.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = contactIds.get(i);
            }
            signProtocol.contactIds = ids;
            sendCommand(new ServiceRequest(1, 0L, signProtocol.clientPack()));

            sendLoadingProgress(8, AppResources.StringRes2.loading_sync_contact_tip);
            if (MessageSyncSessionManager.getInstance().getSessions().size() <= 0) {
                MessageManager.getInstance().loadTopics();
                syncMessageSession();

            } else {
                onLoginSuccess();
            }
        } else {
            AppLog.info("YN", "processContactFamily error!!!");
        }
        AppLog.info("YN", "processContactFamily() end");
    }

    /**
     * Same login-chain step as processContactFamily, for the student-mode reply.
     */
    public void processContactStudentFamily(byte[] data) {
        AppLog.info("YN", "processContactFamily() start");
        sendLoadingProgress(2, AppResources.StringRes2.loading_sync_contact_tip);
        ContactParentProtocol pro = new ContactStudentProtocol();
        pro.clientUnpack(data);
        if (pro.errorCode == 0) {
            Vector<Long> contactIds = contactCache.saveContacts(pro, contactFirstSync);
            contactFirstSync = false;
            sendLoadingProgress(4, AppResources.StringRes2.loading_sync_contact_tip);
            contactCache.loadContacts();
            AppLog.verbose("ContactList new=" + contactCache.getNewContacts().size());
            AppLog.verbose("ContactList Student=" + contactCache.getContactClasses().size());
            AppLog.verbose("ContactList all=" + contactCache.getFriends().size());
            sendLoadingProgress(6, AppResources.StringRes2.loading_sync_contact_tip);

            //----------need sign--------
            ContactSignProtocol signProtocol = new ContactSignProtocol();
            signProtocol.command = 4613;
            long[] ids = new long[contactIds.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = contactIds.get(i);
            }
            signProtocol.contactIds = ids;
            sendCommand(new ServiceRequest(1, 0L, signProtocol.clientPack()));

            sendLoadingProgress(8, AppResources.StringRes2.loading_sync_contact_tip);
            if (MessageSyncSessionManager.getInstance().getSessions().size() <= 0) {
                MessageManager.getInstance().loadTopics();
                syncMessageSession();

            } else {
                onLoginSuccess();
            }
        } else {
            AppLog.info("YN", "processContactFamily error!!!");
        }
        AppLog.info("YN", "processContactFamily() end");
    }

    /**
     * Same login-chain step as processContactFamily, for the teacher reply.
     */
    public void processContact(byte[] data) {
        AppLog.info("processLogin", "processContact() start");
        sendLoadingProgress(2, AppResources.StringRes2.loading_sync_contact_tip);
        ContactTeacherProtocol pro = new ContactTeacherProtocol();
        pro.clientUnpack(data);
        if (pro.errorCode == 0) {
            Vector<Long> contactIds = contactCache.saveContacts(pro, contactFirstSync);
            contactFirstSync = false;

            sendLoadingProgress(4, AppResources.StringRes2.loading_sync_contact_tip);
            contactCache.loadContacts();
            sendLoadingProgress(6, AppResources.StringRes2.loading_sync_contact_tip);

            //----------need sign--------
            ContactSignProtocol signProtocol = new ContactSignProtocol();
            signProtocol.command = 4613;
            long[] ids = new long[contactIds.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = contactIds.get(i);
            }
            signProtocol.contactIds = ids;
            sendCommand(new ServiceRequest(1, 0L, signProtocol.clientPack()));
            sendLoadingProgress(8, AppResources.StringRes2.loading_sync_contact_tip);
            if (MessageSyncSessionManager.getInstance().getSessions().size() <= 0) {
                MessageManager.getInstance().loadTopics();
                syncMessageSession();
            } else {
                onLoginSuccess();
            }
        } else {
            AppLog.info("YN", "processContact error!!!");
        }
        AppLog.info("YN", "processContact() end");
    }

    /**
     * Applies the server's acknowledgement of an outgoing message, found by its client message id.
     * Text messages take the server's content. Each receiver gets its server-side terminate id and
     * state 1. The originate id and receive time are written, and the matching session is created
     * or pointed at the message's topic. msg 3 with info_type 2 carries either the send-ok text or
     * the server's error text.
     */
    public void processSendMessage(byte[] data) {
        SendMessageProtocol protocol = new SendMessageProtocol();
        protocol.clientUnpack(data);
        Intent intent = new Intent();
        intent.setAction(broadcastAction);
        intent.putExtra("msg", 3);
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        if (protocol.errorCode == 0) {
            intent.putExtra("info_type", 2);
            intent.putExtra("info", getString(AppResources.StringRes2.send_ok));
            long messageId = protocol.clientMessageID;
            ChatMessage msg = messageCache.getMessage(messageId);
            if (msg.mType == 1) {
                try {
                    msg.mContent = new String(protocol.content, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            msg.mRecvTime = protocol.recvTime;
            msg.mOriginateMessageID = protocol.originateMessageID;
            long[] receiverIds = new long[msg.mReceivers.size()];
            // The receiver state updates run in one transaction, so they are written together.
            database.beginTransaction();
            int i = 0;
            for (MessageReceiver receiver : msg.mReceivers) {

                try {
                    // The map lookup unboxes the value; a receiver missing from the map throws
                    // here and, by the existing catch, keeps its old terminate id.
                    receiver.terminateId = protocol.terminateMessageIDs.get(receiver.receiverUserId);
                } catch (Exception e) {
                    // the previous terminate id is kept
                }
                receiver.state = 1;

                ContentValues cv = new ContentValues();
                cv.put("message_terminate_id", receiver.terminateId);
                cv.put("message_state", receiver.state);

                database.update("message_state_table", cv,
                        "message_id=? and message_receiver_user_id=? and userId=? ",
                        new String[]{messageId + "",
                                msg.mReceivers.get(i).receiverUserId + "",
                                userId + ""});

                receiverIds[i] = receiver.receiverUserId;
                i++;
            }
            database.setTransactionSuccessful();
            database.endTransaction();

            ContentValues values = new ContentValues();
            values.put("message_originate_id", protocol.originateMessageID);
            // The receive time is stored as "yyyy-MM-dd HH:mm:ss" text in message_table.
            values.put("message_recive_time", AppUtils.formatDateWithPattern(protocol.recvTime, "yyyy-MM-dd HH:mm:ss"));
            database.update("message_table", values,
                    "message_id=? and userId=? ",
                    new String[]{messageId + "", userId + ""});

            AppLog.info("devD 服务器更新msg",
                    "messageOid=" + protocol.originateMessageID + " messageId=" + protocol.clientMessageID);

            MessageSyncSessionManager sessions = MessageSyncSessionManager.getInstance();
            // Sessions are matched by (sessionID, sessionType). A new one is saved with this
            // message's receivers; an existing one only has its topic id refreshed.
            MessageSendInfo meSendInfo = sessions.getSessionByIndex((int) protocol.sessionID, protocol.sessionType);
            if (meSendInfo == null) {

                MessageSendInfo newSendInfo = new MessageSendInfo((int) protocol.sessionID, protocol.sessionType,
                        msg.mTopicId, UserInfoManager.getInstance().getUserInfo().getUserId());
                newSendInfo.setReceiverIds(receiverIds);
                sessions.getSessions().add(newSendInfo);
                //update the database
                sessions.saveSessions();
            } else {
                meSendInfo.setTime(msg.mTopicId);
                sessions.updateTopicId(meSendInfo);
            }

        } else {
            AppLog.verbose("SendMessageProtocol", " pro.errorInfo=" + protocol.errorInfo);
            intent.putExtra("info_type", 2);
            intent.putExtra("info", AppUtils.nullToEmpty(protocol.errorInfo));
        }
        sendAppBroadcast(intent);
    }

    /**
     * Asks for the teacher contact list. The reply comes back as command 4612, which handlePacket
     * routes by contactPullPending. Callers pass sync type 2 for full pulls and 1 after a login
     * that reports bSynSign.
     */
    public void requestTeacherContacts(byte synType) {
        AppLog.info("processLogin", "getInstance()");
        ContactTeacherProtocol ctProtocol = new ContactTeacherProtocol();
        ctProtocol.command = 4611;
        ctProtocol.synType = synType;
        ctProtocol.bPush = false;
        sendCommand(new ServiceRequest(1, 0L, ctProtocol.clientPack()));
    }

    /**
     * Runs after received messages are saved. `count` is the batch size, `total` the number of
     * silent messages in it, and `whisper` is true for pulled batches. Screens are always told to
     * refresh; the alert itself describes the newest cached message.
     */
    public void showNewMessageNotice(int count, int total, boolean whisper) {
        Intent toActivityIntent = new Intent();
        toActivityIntent.setAction(broadcastAction);
        toActivityIntent.putExtra("msg", 2);
        sendAppBroadcast(toActivityIntent);

        final ChatMessage msg = messageCache.getLastMessage();
        if (msg == null) {
            return;
        }
        if (!MessageService.silentMode) {
            Contact contactInfo = contactCache.findContactById(msg.mSenderId);
            final String contact = AppUtils.splitAndPick(true, contactInfo.getAccount());
            String nickName;
            // Teachers shown as a ListContact are titled by surname plus "老师" (teacher); everyone
            // else by display name.
            if (contactInfo instanceof ListContact) {
                nickName = contactInfo.getSurname() + "老师";
            } else {
                nickName = contactInfo.getDisplayName();
            }

            final StringBuffer title = new StringBuffer();
            final StringBuffer txt = new StringBuffer();
            updateRingtone(msg.mSenderId);
            final RemoteViews notifyView = new RemoteViews(getPackageName(),
                    AppResources.LayoutRes.notification_view);
            // Parent mode: a pushed batch always rings, while pulled batches ring once until
            // soundPlayed is reset. Teacher mode adds one rule first: when every message in the
            // batch is silent and the filter flag is 1, no sound. Example: 3 pushed messages, all
            // silent, filter on, gives a silent alert.
            if (!isTeacherMode()) {
                if (whisper && !soundPlayed) {
                    soundPlayed = true;
                    notification.sound = ringtoneUri;
                } else if (!whisper) {
                    notification.sound = ringtoneUri;
                } else {
                    notification.sound = null;
                }
            } else {
                if (count == total && GeneralSettings.getInstance().getFilterMsgFlag() == 1) {
                    notification.sound = null;
                } else if (whisper && !soundPlayed) {
                    soundPlayed = true;
                    notification.sound = ringtoneUri;
                } else if (!whisper) {
                    notification.sound = ringtoneUri;
                } else {
                    notification.sound = null;
                }
            }

            final String content = AppUtils.formatDateWithPattern(msg.mRecvTime, "HH:mm");

            // One unread message in one topic shows the sender and a type-specific line (text,
            // article title, or a "received a voice / a picture / a little red flower from"
            // sentence). More than one unread message shows the app name and "您收到了N条消息" (you
            // received N messages).
            if (messageCache.getUnreadTotal() == 1
                    && messageCache.getUnreadTopicCount() == 1) {
                title.append(nickName);
                title.append(":");
                if (msg.mType == 1) {
                    txt.append(msg.mContent);
                } else if (msg.mType == 32) {
                    String articleTitle = ArticleUtils.parseArticleTitle(msg.mContent);
                    txt.append(articleTitle);
                } else if (msg.mType == 4) {
                    txt.append("收到了来自");
                    txt.append(nickName);
                    txt.append("的一段语音");
                } else if (msg.mType == 2) {
                    txt.append("收到了来自");
                    txt.append(nickName);
                    txt.append("的一张图片");
                } else if (msg.mType == 8) {
                    txt.append("收到了来自");
                    txt.append(nickName);
                    txt.append("的小红花");
                }
            } else if ((messageCache.getUnreadTotal() > 1
                    && messageCache.getUnreadTopicCount() == 1)
                    || (messageCache.getUnreadTotal() > 1
                    && messageCache.getUnreadTopicCount() > 1)) {

                title.append(getString(AppResources.StringRes2.app_name));
                title.append(":");

                txt.append("您收到了");
                txt.append(messageCache.getUnreadTotal());
                txt.append("条消息");
            }
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.override(thumbSize, thumbSize);
            requestOptions.placeholder(AppResources.DrawableRes2.avatar_default_mid);
            // Glide loads the avatar from the contact's account text at thumbSize. Both the
            // success and the failure callback post the alert, the failure one with no bitmap, so
            // the alert appears either way.
            Glide.with(this).asBitmap().load(contact).apply(requestOptions).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    showMessageNotification(msg.mSenderId, bitmap, content, notifyView,
                            title.toString(), txt.toString(), msg.mTopicId);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    showMessageNotification(msg.mSenderId, null, content, notifyView,
                            title.toString(), txt.toString(), msg.mTopicId);
                }
            });
        } else {
            // Silent mode: no alert is posted, but the same sound rules play the ringtone through
            // a MediaPlayer on the notification stream.
            try {
                updateRingtone(msg.mSenderId);
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(getApplicationContext(), ringtoneUri);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                    mediaPlayer.prepare();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.stop();
                            mp.release();
                            mediaPlayer = null;
                        }
                    });
                }
                if (!isTeacherMode()) {
                    if (whisper && !soundPlayed) {
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        }
                        soundPlayed = true;
                    } else if (!whisper) {
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        }
                    }
                } else {
                    // The filtered case stops and releases the player at once, so it never plays.
                    if (count == total && GeneralSettings.getInstance().getFilterMsgFlag() == 1) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    } else if (whisper && !soundPlayed) {
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        }
                        soundPlayed = true;
                    } else if (!whisper) {
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the upload percent on the cached message and asks screens to redraw it.
     */
    public void updateSendProgress(long msgId, int progress) {
        MessageManager.getInstance().getMessage(msgId).sendProgress = progress;
        Intent intent = new Intent();
        intent.setAction(broadcastAction);
        intent.putExtra("msg", 2);
        sendAppBroadcast(intent);
    }

    /**
     * msg 10 carries the whole protocol object under "pack"; this compiles only because
     * AbstractProtocol is Serializable or Parcelable, so screens get their own copy to unpack.
     */
    public void broadcastProtocol(AbstractProtocol protocol) {
        Intent intent = new Intent();
        intent.setAction(broadcastAction);
        intent.putExtra("msg", 10);
        intent.putExtra("pack", protocol);
        sendAppBroadcast(intent);
    }

    /**
     * msg 21 carries a Wire protobuf message under "pack".
     */
    public void broadcastWireMessage(com.squareup.wire.Message message) {
        Intent intent = new Intent();
        intent.setAction(broadcastAction);
        intent.putExtra("msg", 21);
        intent.putExtra("pack", message);
        sendAppBroadcast(intent);
    }

    /**
     * msg 3 with info_type 1 tells screens that "info" is raw text to show, not a resource id.
     */
    public void broadcastInfo(String info) {
        Intent intent = new Intent();
        intent.setAction(broadcastAction);
        intent.putExtra("msg", 3);
        intent.putExtra("info_type", 1);
        intent.putExtra("info", info);
        sendAppBroadcast(intent);
    }

    /**
     * Dispatches one packet. A command with no case is ignored, and any exception inside a handler
     * is printed and stops only that packet.
     */
    public void handlePacket(byte[] data) {
        try {
            // the first two bytes hold the command id
            short command = (short) (((data[0] & 0xff) << 8) + (data[1] & 0xff));
            // Command 262 is left out of the log to keep it readable.
            if (command != 262) {
                AppLog.info("YN", "receive command: " + (int) command + ",0x=" + Integer.toHexString(command));
            }
            switch (command) {
                case 263:
                    processConnectionDrop(data);
                    break;
                case 4354:
                    processLogin(data, false);
                    break;
                case 4610:
                    processActive(data, false);
                    break;
                // The same reply code serves the login-time pull and a later change pull;
                // contactPullPending tells them apart.
                case 4612:
                    if (!contactPullPending) {
                        processContact(data);
                        break;
                    }
                    processContactTeacherChange(data);
                    break;
                case 4616:
                    processContactSearch(data);
                    break;
                case 4624:
                    processAddRequest(data);
                    break;
                case 4626:
                    if (!contactPullPending) {
                        processContactFamily(data);
                        break;
                    }
                    processContactParentChange(data);
                    break;
                case 4628:
                    processContactAddConfirm(data);
                    break;
                case 4630:
                    processGroupCreate(data);
                    break;
                case 4632:
                    processGroupMemberAllot(data);
                    break;
                case 4635:
                    processCancelAttention(data);
                    break;
                case 4640:
                    processUserInfoUpdate(data);
                    break;
                case 4642:
                    processContactTeacher(data);
                    break;
                case 4644:
                    processContactParent(data);
                    break;
                case 4646:
                    processQuickGroupCreate(data);
                    break;
                case 4648:
                    processFavorite(data);
                    break;
                case 4656:
                    processUserAccount(data);
                    break;
                case 4658:
                    processFeedback(data);
                    break;
                case 4660:
                    processTeaching(data);
                    break;
                case 4662:
                    processPrivacy(data);
                    break;
                case 4664:
                    processUserInfoGet(data);
                    break;
                case 4672:
                    processCustomDelete(data);
                    break;
                case 4674:
                    processGroupDelete(data);
                    break;
                case 4678:
                    processAliasModify(data);
                    break;
                case 4680:
                    processLoginPwdBack(data);
                    break;
                case 4688:
                    processClientUpgrade(data);
                    break;
                case 4690:
                    processNewVersion(data);
                    break;
                case 4692:
                    processChildModify(data);
                    break;
                case 4694:
                    processGroupModify(data);
                    break;
                case 4704:
                    processHomePageTopicCount(data);
                    break;
                case 4706:
                    processUserInfoUpdateNew(data);
                    break;
                case 4708:
                    processChangeIdentity(data);
                    break;
                // The server signals that contacts changed, so a full contact pull starts in
                // change mode.
                case 4710:
                    setContactPullUpdate(true);
                    break;
                case 4722:
                    processEcCode(data);
                    break;
                case 4724:
                    if (!contactPullPending) {
                        processContactStudentFamily(data);
                        break;
                    }
                    processContactStudentChange(data);
                    break;
                case 4726:
                    processContactStudent(data);
                    break;
                case 4728:
                    processPubAccountSearch(data);
                    break;
                case 4730:
                    processPayAttention(data);
                    break;
                // Token-based variants of activation and login share their handlers with the
                // password forms through the isToken flag.
                case 4732:
                    processActive(data, true);
                    break;
                case 4734:
                    processLogin(data, true);
                    break;
                case 8450:
                    processSendMessage(data);
                    break;
                case 8451:
                    processPushMessage(data);
                    break;
                case 8453:
                    processNoticeMsgSend(data);
                    break;
                case 8455:
                    processPushNotify(data);
                    break;
                case 8456:
                    processPullMessage(data);
                    break;
                case 8457:
                    processNoticeMsgReceived(data);
                    break;
                case 8460:
                    processSafflowerCount(data);
                    break;
                case 8462:
                    processSafflowerRecords(data);
                    break;
                case 8465:
                    processSyncMessageSession(data);
                    break;
                case 8467:
                    processSyncCloudMessage(data);
                    break;
                case 8469:
                    processPreviewCloudMessage(data);
                    break;
                case 8471:
                    processQuickReply(data);
                    break;
                case 8472:
                    processNoticeMsgReplied(data);
                    break;
                case 8474:
                    processMassMessageStatus(data);
                    break;
                case 8476:
                    processDeleteMessage(data);
                    break;
                case 8483:
                    processSmartSilent(data);
                    break;
                case 8485:
                    processSetSmartSilent(data);
                    break;
                case 8486:
                    processSystemPush(data);
                    break;
                case 8489:
                    processChatMessage(data);
                    break;
                case 12546:
                    processExpireTime(data);
                    break;
                case 12548:
                    processDenomination(data);
                    break;
                case 12550:
                    processRecharge(data);
                    break;
                case 16642:
                    processForumResource(data);
                    break;
                case 16644:
                    processForumBrowse(data);
                    break;
                case 16646:
                    processForumPublishTopic(data);
                    break;
                case 16648:
                    processForumPublishComment(data);
                    break;
                case 16656:
                    processForumLike(data);
                    break;
                case 16658:
                    processForumDeleteTopic(data);
                    break;
                case 16660:
                    processForumDeleteComment(data);
                    break;
                case 16662:
                    processForumHomePage(data);
                    break;
                case 16664:
                    processForumChangeBg(data);
                    break;
                case 16674:
                    processForumGetTopic(data);
                    break;
                case 16678:
                    processPersonalChangeBg(data);
                    break;
                case 16679:
                    processForumNoticeComment(data);
                    break;
                case 16680:
                    processForumNoticeTopic(data);
                    break;
                case 16682:
                    processForumNoticeReceived(data);
                    break;
                case 16684:
                    processForumPullNotice(data);
                    break;
                case 16690:
                    processForumCancelLike(data);
                    break;
                case 16692:
                    processForumHotTopic(data);
                    break;
                case 20738:
                    processPhoneBookTeachers(data);
                    break;
                case 20740:
                    processPhoneBookClasses(data);
                    break;
                case 20742:
                    processPhoneBookSchoolTeachers(data);
                    break;
                case 20744:
                    processSubscribeState(data);
                    break;
                case 20752:
                    processInviteFriend(data);
                    break;
                case 24834:
                    processMasterContact(data);
                    break;
                case 24836:
                    processSendNotice(data);
                    break;
                case 24838:
                    processRecvListNotice(data);
                    break;
                case 24839:
                    processNoticePush(data);
                    break;
                case 24848:
                    processRecvNotice(data);
                    break;
                case 24850:
                    processNoticeDetail(data);
                    break;
                case 24852:
                    processDeleteNotice(data);
                    break;
                // Replies to callback-tracked requests; each is matched to its entry by serial id
                // inside triggerCallback.
                case 24870:
                case 24872:
                case 24880:
                case 24882:
                case 24884:
                case 24886:
                case 24896:
                    triggerCallback(command, data, false);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Activates an account from the server's reply: the stored user is reset, every cache cleared
     * and the singletons fetched again, then profile, role-specific data and favourites are saved
     * before login() runs. On error the server's text is shown.
     */
    public void processActive(byte[] data, boolean isToken) {
        UserActiveProtocol protocol = new UserActiveProtocol();
        // Token activation unpacks a TokenActiveProtocol and keeps the stored password unchanged.
        if (isToken) {
            protocol = new TokenActiveProtocol();
        }
        protocol.clientUnpack(data);
        if (protocol.errorCode == 0) {
            AppLog.info("YN", "processActive userId=" + protocol.userId + " xxt_id=" + Engine.getInstance().xxtUserId
                    + " schoolId=" + UserInfoManager.getInstance().getUserInfo().getSchoolId());
            String avatarURL = protocol.avatarURL;
            UserInfo2 userInfo = UserInfoManager.getInstance().getUserInfo();
            userInfo.reset();
            userInfo.setUserId(protocol.userId);
            clearCaches();
            contactCache = ContactManager2.getInstance2();
            messageCache = MessageManager.getInstance();
            userInfo.setUserId(protocol.userId);
            userInfo.setRole(protocol.role);
            userInfo.setPhoneNumber(protocol.phoneNumber);
            if (!isToken) {
                userInfo.setPassword(protocol.password);
            }
            userInfo.setUserName(protocol.userName);
            userInfo.setExp(protocol.exp);
            userInfo.setLevel(protocol.level);
            userInfo.setSex(protocol.sex);
            userInfo.setSignature(protocol.signature);
            userInfo.setBirthday(protocol.birthday);
            userInfo.setIsCharge(protocol.isCharge);
            userInfo.setPendingState(0);
            userInfo.setXxtId(Engine.getInstance().xxtUserId);
            // Role 2 keeps child details and clears nothing else. Any other role clears the child
            // fields and rebuilds the teaching rows from the parallel school, class and subject
            // arrays.
            if (protocol.role == 2) {
                userInfo.setChildName(protocol.childName);
                userInfo.setChildSex(protocol.childSex);
                userInfo.setChildClassInfos(protocol.childClassInfos);
            } else {
                userInfo.setChildName("");
                userInfo.setChildSex((byte) 0);
                userInfo.setChildClassInfos((String[]) null);
                ArrayList<SchoolClassInfo> teachInfos = TeachInfoManager.getInstance().getTeachInfos();
                teachInfos.clear();
                if (protocol.schoolNames != null) {
                    for (int i = 0; i < protocol.schoolNames.length; i++) {
                        teachInfos.add(new SchoolClassInfo(protocol.userId, protocol.leadClassNames[i],
                                protocol.teachClassNames[i], protocol.subjectNames[i], protocol.schoolNames[i]));
                    }
                }
                TeachInfoManager.getInstance().save();
            }
            userInfo.setRemark("");
            userInfo.setAvatarUrl(avatarURL);
            userInfo.setTime(new Date());
            userInfo.setNeedLogin(0);
            // Updates the row when this user id is already stored, otherwise inserts it.
            if (userInfo.hasUser(protocol.userId)) {
                userInfo.save(database, false);
            } else {
                userInfo.save(database, true);
            }
            if (protocol.favoriteIDs != null) {
                for (int i = 0; i < protocol.favoriteIDs.length; i++) {
                    String[] args = {"" + protocol.favoriteIDs[i], "" + userInfo.getUserId()};
                    // A favourite folder is inserted only when no row for it exists other than
                    // those whose upload action is 3.
                    Cursor cursor = database.rawQuery("select * from favorite_table where favorite_detail_upload_action <> 3 and favorite_id = ?  and userId=? ",
                            args);
                    if (cursor.getCount() == 0) {
                        Object[] values = {protocol.favoriteIDs[i], protocol.favoriteNames[i], 1, (byte) 0, userInfo.getUserId()};
                        database.execSQL("insert into favorite_table(favorite_id,favorite_name,favorite_prsete,favorite_detail_upload_action,userId) values (?,?,?,?,?)",
                                values);
                    }
                    cursor.close();
                }
            }
            login();
            PreferenceUtil.getInstance().setLastActiveTime(System.currentTimeMillis());
        } else {
            AppLog.debug("XXT", protocol.errorInfo);
            broadcastInfo(protocol.errorInfo);
        }
    }

    /**
     * Saves pushed or pulled messages. Each message not already stored (same originate id, sender
     * and owner) is filed into a topic by content and sender type, saved, and its session updated.
     * Pulled messages are saved as read. A pulled message that is already stored but whose session
     * is known only raises its topic's unread count.
     */
    public void processReceiveMessages(MessageContent[] msgs, boolean isPull) {
        AppLog.info("YN", "processReceiveMsg msgs.length=" + msgs.length + " xxt_id="
                + UserInfoManager.getInstance().getUserInfo().getXxtId() + " isPull=" + isPull);
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        boolean hasNew = false;
        int silentCount = 0;
        int topicType = 100;
        for (int i = 0; i < msgs.length; i++) {
            MessageContent msg = msgs[i];
            AppLog.info("YN", "MessageContent contentType=" + msg.contentType + " msgType" + msg.msgType
                    + " content=" + AppUtils.bytesToStringUtf8(msg.content));
            String[] args = {"" + msg.messageID, "" + msg.sender, "" + userId};
            AppLog.verbose("command 0x2103 msgs.length=" + msgs.length + " messageId="
                    + msg.messageID + " message.receiverId=" + msg.sender);
            Cursor cursor = database.rawQuery("select * from message_table where message_originate_id = ? and message_sender_id = ?  and userId=? ",
                    args);
            // Content type 32 with message type 1 goes to topic type 6000, and with type 2 to
            // 5000. Any other content type gets 100 here, and a known sender of contact type 3 or
            // 4 moves it to 9000 below.
            if (msg.contentType == 32) {
                if (msg.msgType == 1) {
                    topicType = 6000;
                } else if (msg.msgType == 2) {
                    topicType = 5000;
                }
            } else {
                topicType = 100;
            }
            if (cursor.getCount() == 0) {
                if (topicType == 100) {
                    // Ordinary messages from senders not in the contact cache are skipped, because
                    // their topic could not be titled.
                    Contact senderContact = contactCache.findContactById(msg.sender);
                    if (senderContact == null) {
                        AppLog.info("YN", "unkown mesg sender!!!");
                        cursor.close();
                        continue;
                    }
                    if (senderContact.type == 4 || senderContact.type == 3) {
                        AppLog.verbose("MessageContent contact type=" + (int) senderContact.type + " sender="
                                + senderContact.role + " content=" + AppUtils.bytesToStringUtf8(msg.content));
                        topicType = 9000;
                    }
                }
                ChatMessage savedMessage = new ChatMessage();
                savedMessage.mRecvTime = msg.date;
                savedMessage.mSenderId = msg.sender;
                AppLog.info("reply:" + msg.reply);
                // The nullable reply flag becomes 1 for true, 2 for false and 0 when absent.
                if (msg.reply != null) {
                    if (msg.reply) {
                        savedMessage.mReply = 1;
                    } else {
                        savedMessage.mReply = 2;
                    }
                } else {
                    savedMessage.mReply = 0;
                }
                savedMessage.mTopicType = (short) topicType;
                if (msg.contentType == 1) {
                    savedMessage.mType = 1;
                    try {
                        savedMessage.mContent = new String(msg.content, "UTF-8");
                        // silent messages are counted so that they do not ring
                        if (msg.silent) {
                            silentCount++;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (msg.contentType == 32) {
                    savedMessage.mType = 32;
                    try {
                        savedMessage.mContent = new String(msg.content, "UTF-8");
                        AppLog.verbose("command 0x2103 msgs.length=" + msgs.length
                                + " messageId=" + msg.messageID + " content=" + savedMessage.mContent);
                        if (msg.silent) {
                            silentCount++;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (msg.contentType == 2) {
                    savedMessage.mType = 2;
                    try {
                        savedMessage.url = new String(msg.content, "UTF-8");
                        // An image payload may hold "preview#full". Example: "p.jpg#f.jpg" gives
                        // preview p.jpg and full f.jpg. With no '#', or one at the start, both use
                        // the whole string.
                        int index = savedMessage.url.indexOf("#");
                        if (index > 0) {
                            savedMessage.mPicPrivewUrl = savedMessage.url.substring(0, index);
                            savedMessage.mPicUrl = savedMessage.url.substring(index + 1);
                        } else {
                            savedMessage.mPicPrivewUrl = savedMessage.url;
                            savedMessage.mPicUrl = savedMessage.url;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.contentType == 4) {
                    savedMessage.mType = 4;
                    try {
                        savedMessage.url = new String(msg.content, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    savedMessage.audioState = 0;
                    savedMessage.audioLen = msg.length;
                } else if (msg.contentType == 8) {
                    savedMessage.mType = 8;
                    try {
                        savedMessage.mContent = new String(msg.content, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    cursor.close();
                    hasNew = true;
                    continue;
                }
                // Topics are looked up by sender and topic type, so one sender can have a chat
                // topic and, say, an attendance topic at once.
                Topic topic = messageCache.findTopicInList(savedMessage.mSenderId, savedMessage.mTopicType);
                StringBuilder builder;
                if (topic == null) {
                    if (contactCache.findContactById(savedMessage.mSenderId) == null) {
                        AppLog.verbose("devD", "从cache取topic为空，且联系人空");
                        cursor.close();
                        continue;
                    }
                    String title;
                    // New service topics get fixed titles: 考勤 (attendance), 消费 (spending), 系统
                    // (system), 作业 (homework); chat topics use the sender's display name.
                    if (topicType == 6000) {
                        topic = new Topic(savedMessage.mSenderId, (short) topicType);
                        title = "考勤";
                    } else if (topicType == 5000) {
                        topic = new Topic(savedMessage.mSenderId, (short) topicType);
                        title = "消费";
                    } else if (topicType == 9000) {
                        topic = new Topic(savedMessage.mSenderId, (short) topicType);
                        title = "系统";
                    } else if (topicType == 2000) {
                        topic = new Topic(savedMessage.mSenderId, (short) topicType);
                        title = "作业";
                    } else {
                        topic = new Topic(savedMessage.mSenderId, (short) topicType);
                        title = contactCache.findContactById(savedMessage.mSenderId).getDisplayName();
                    }
                    topic.setTopicTitle(title);
                    messageCache.addTopicToList((short) topicType, topic);
                    topic.mReceiverType = (short) topicType;
                    if (topic.mLatestRecTime == null || topic.mLatestRecTime.before(savedMessage.mRecvTime)) {
                        topic.mLatestRecTime = savedMessage.mRecvTime;
                        topic.mCreateTime = savedMessage.mRecvTime;
                    }
                    builder = new StringBuilder();
                    builder.append("Topic 为空,save Topic ReceiverType=");
                    builder.append(topic.mReceiverType);
                    builder.append(" msg=");
                    builder.append(savedMessage.mContent);
                    builder.append(" received=");
                    builder.append(topic.mReceiverId);
                } else {
                    // An existing topic's latest time moves forward only for a newer message, or,
                    // on a pull, when the topic has no time yet.
                    if (isPull && topic.mLatestRecTime == null
                            || topic.mLatestRecTime != null && topic.mLatestRecTime.before(savedMessage.mRecvTime)) {
                        topic.mLatestRecTime = savedMessage.mRecvTime;
                        topic.mCreateTime = savedMessage.mRecvTime;
                    }
                    topic.mReceiverType = (short) topicType;
                    topic.mReceiverId = savedMessage.mSenderId;
                    builder = new StringBuilder();
                    builder.append("topic 不空, TReirType=");
                    builder.append(topic.mReceiverType);
                    builder.append(" msg=");
                    builder.append(savedMessage.mContent);
                    builder.append(" received=");
                    builder.append(topic.mReceiverId);
                    builder.append(" topic tile=");
                    builder.append(topic.mTopicTilte);
                }
                AppLog.verbose(builder.toString());
                // Pushed messages count as unread; pulled ones are saved as read.
                boolean unread = !isPull;
                topic.mTopicId = MessageManager.saveTopic(database, topic);
                messageCache.getTopicByType(topicType).addMsg(savedMessage, unread);
                savedMessage.mOriginateMessageID = msg.messageID;
                savedMessage.mTopicId = topic.mTopicId;
                AppLog.verbose("devD 插入topic,save Topic reivType="
                        + (int) topic.mReceiverType + " msg=" + savedMessage.mContent + " top received=" + topic.mReceiverId
                        + " msg.topicid=" + savedMessage.mTopicId + " topic tile=" + topic.mTopicTilte);
                MessageManager.saveMessage(database, savedMessage);
                messageCache.showChatTopicMessage(topic, savedMessage, unread);
                MessageManager.updateTopicUnread(database, topic);
                if (messageCache.getMessage(savedMessage.msgId) == null) {
                    messageCache.cacheMessage(savedMessage);
                }
                AppLog.verbose("Topic  save unRead=" + unread + " name=" + topic.mTopicTilte);
                MessageSyncSessionManager sessions = MessageSyncSessionManager.getInstance();
                // Sessions are matched by (sessionID, sessionType): an unknown one is added with
                // this topic, a known one just gets its topic id refreshed.
                MessageSendInfo meSendInfo = sessions.getSessionByIndex((int) msg.sessionID, msg.sessionType);
                if (meSendInfo == null) {
                    AppLog.info("YN", "processReceiveMsg session not saved");
                    MessageSendInfo newSendInfo = new MessageSendInfo((int) msg.sessionID, msg.sessionType,
                            savedMessage.mTopicId, UserInfoManager.getInstance().getUserInfo().getUserId());
                    sessions.getSessions().add(newSendInfo);
                    sessions.saveSessions();
                } else {
                    meSendInfo.setTime(savedMessage.mTopicId);
                    sessions.updateTopicId(meSendInfo);
                }
                hasNew = true;
            } else if (isPull && MessageSyncSessionManager.getInstance().getSessionByIndex((int) msg.sessionID, msg.sessionType) != null) {
                Topic topic = messageCache.findTopicInList(msg.sender, (short) topicType);
                if (topic != null) {
                    topic.unReadMsg++;
                    silentCount++;
                    messageCache.increaseUnread(1);
                    hasNew = true;
                }
            }
            cursor.close();
        }
        // Pulled batches are re-sorted because they may have changed many topics' times at once.
        if (hasNew) {
            if (isPull) {
                messageCache.sortTopicList();
            }
            showNewMessageNotice(msgs.length, silentCount, isPull);
        }
    }

    /**
     * Only state 1 counts as logged in; "login sent" (3) does not.
     */
    public synchronized boolean isLoggedIn() {
        AppLog.info("YN", "loginState = " + loginState);
        return loginState == 1;
    }

    /**
     * Registers the callback before sending, so even a fast reply finds its entry. It returns
     * false only when sending throws.
     */
    public boolean sendRequest(int serialId, byte[] packet, NetCallback callback) {
        if (connection != null) {
            try {
                AppLog.info("YN", "serialId=" + serialId);
                if (callback != null) {
                    RequestEntry entry = createRequestEntry(serialId, callback);
                    pendingRequests.put(serialId, entry);
                    startTimeoutTimer();
                }
                connection.sendData(packet);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public void processForumHotTopic(byte[] data) {
        AppLog.info("XXT", "processForumHotTopic");
        ForumGetHotTopicProtocol protocol = new ForumGetHotTopicProtocol();
        protocol.clientUnpack(data);
        broadcastProtocol(protocol);
    }

    /**
     * Order matters: the device id and broadcastAction are set before init(), because init may
     * start a connection whose login uses the id and whose replies broadcast on that action. The
     * alarm starts last.
     */
    @Override
    public void onCreate() {
        AppLog.info("YN", "onCreate");
        running = true;
        canReconnect = true;
        setLoginState(0);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = AppUtils.getMacAddressCached(this);
        }
        // Teacher and parent builds listen on different actions, so the suffix must match the mode
        // the screens registered with.
        broadcastAction = RECV_MSG_ACTION + (isTeacherMode() ? "_TEACHER" : "_PARENT");
        super.onCreate();
        init();
        loadNotifyBitmaps();
        startAlarm();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        AppLog.info("YN", "service onBind");
        loadNotifyBitmaps();
        return binder;
    }

    /**
     * canReconnect is cleared before the socket closes, so the resulting failure does not schedule
     * a retry. removeCallbacksAndMessages then drops pending retries and the pull task.
     */
    @Override
    public void onDestroy() {
        AppLog.debug("XXT", "service onDestroy");
        canReconnect = false;
        if (connection != null) {
            connection.close();
        }
        stopTimeoutTimer();
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        running = false;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. Foreground mode is
     * entered here, on Android 8 and later, each time the service is started.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.info("YN", "service onStartCommand");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotice();
        }
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLog.info("YN", "service onUnbind");
        return super.onUnbind(intent);
    }

    public int getAppVersionCode() {
        return MSApplication.getInstance().getVersionCode();
    }

    public void processTeaching(byte[] data) {
        AppLog.info("YN", "processTeachingAction");
        TeachingInfoProtocol protocol = new TeachingInfoProtocol();
        protocol.clientUnpack(data);
        broadcastProtocol(protocol);
    }

    /**
     * Resets loginState directly and closes the socket, but keeps canReconnect, so a later
     * reconnect can still run.
     */
    public void forceDisconnect() {
        AppLog.info("YN", "shutdown2");
        loginState = 0;
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Only a successful, non-empty forum list replaces the local one and triggers a notice pull,
     * so an empty reply leaves the cached forums in place.
     */
    public void processForumResource(byte[] data) {
        AppLog.info("YN", "processForumResAction");
        ForumListProtocol protocol = new ForumListProtocol();
        protocol.clientUnpack(data);
        if (protocol.errorCode == 0) {
            if (protocol.forums != null && protocol.forums.size() > 0) {
                syncForumList(protocol);
                requestPullForumNotice();
            }
        }
    }

    public void processForumBrowse(byte[] data) {
        AppLog.info("YN", "processForumBrowseAction");
        ForumBrowseProtocol protocol = new ForumBrowseProtocol();
        protocol.clientUnpack(data);
        broadcastProtocol(protocol);
    }

    public void processForumGetTopic(byte[] data) {
        AppLog.info("YN", "processForumGetTopicAction");
        ForumGetTopicProtocol protocol = new ForumGetTopicProtocol();
        protocol.clientUnpack(data);
        broadcastProtocol(protocol);
    }

    public void processForumPublishTopic(byte[] data) {
        HomeworkManager.getInstance().setFeedbackFlag(true);
        AppLog.info("YN", "processForumPublishTopicAction");
        ForumPublishTopicProtocol protocol = new ForumPublishTopicProtocol();
        protocol.clientUnpack(data);
        broadcastProtocol(protocol);
    }

    public void processForumPublishComment(byte[] data) {
        AppLog.info("YN", "processForumPublishCommentAction");
        ForumPublishCommentProtocol protocol = new ForumPublishCommentProtocol();
        protocol.clientUnpack(data);
        broadcastProtocol(protocol);
    }

    public void processForumDeleteComment(byte[] data) {
        AppLog.info("YN", "processForumDelCommentAction");
        ForumDeleteCommentProtocol protocol = new ForumDeleteCommentProtocol();
        protocol.clientUnpack(data);
        broadcastProtocol(protocol);
    }

    public void processForumDeleteTopic(byte[] data) {
        AppLog.info("YN", "processForumDelTopicAction");
        HomeworkManager.getInstance().setFeedbackFlag(true);
        ForumDeletePublishProtocol protocol = new ForumDeletePublishProtocol();
        protocol.clientUnpack(data);
        broadcastProtocol(protocol);
    }

    public void processForumHomePage(byte[] data) {
        AppLog.info("YN", "processForumHomePageAction");
        ForumHomepageProtocol protocol = new ForumHomepageProtocol();
        protocol.clientUnpack(data);
        broadcastProtocol(protocol);
    }

    public void processForumChangeBg(byte[] data) {
        AppLog.info("YN", "processForumChangeBg");
        ForumChangeBGImageProtocol protocol = new ForumChangeBGImageProtocol();
        protocol.clientUnpack(data);
        broadcastProtocol(protocol);
    }

    /**
     * Every profile reply is broadcast. When it is this user's own, the display name is also
     * looked up over signed HTTP, and updateMyInfo runs with that name or, if the request fails,
     * with the protocol's name.
     */
    public void processUserInfoGet(byte[] data) {
        AppLog.info("YN", "processUserInfoGet");
        final UserInfoGetProtocol protocol = new UserInfoGetProtocol();
        protocol.clientUnpack(data);
        broadcastProtocol(protocol);

        if (UserInfoManager.getInstance().getUserInfo().getUserId() == protocol.userID) {
            SignedRequestManager.getInstance(getApplicationContext()).postSignedRequest(ServerConfig.findUserUrl, new AckHttpCallback() {

                @Override
                public void onException(Throwable t) {
                    t.printStackTrace();
                    updateMyInfo(protocol, null);
                }

                @Override
                public void onSuccess(AckBase response, String json) {
                    String userName = null;
                    try {
                        JSONObject result = new JSONObject(json);
                        if (result.has("errCode") && Integer.parseInt(result.getString("errCode")) == 0) {
                            if (result.has("data")) {
                                result = result.getJSONObject("data");
                                userName = result.optString("userName", null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    updateMyInfo(protocol, userName);
                }
            });

        }
    }

    /**
     * Last step of the login chain. It reports 100%, sorts topics, warns about another-device
     * login when the previous device id is non-empty and differs, loads ads, runs any deferred
     * contact change pull, then asks for unread messages, school codes and subscription state.
     */
    public void onLoginSuccess() {
        AppLog.info("YN", "loginSuccess()");
        requestUserFlag();
        sendLoadingProgress(100, AppResources.StringRes2.loading_sync_message_tip);
        messageCache.sortTopicList();
        UserInfoManager.getInstance().getUserInfo().reset();
        UserInfoManager.getInstance().getUserInfo().updateTipFlag(database);

        if (lastDeviceId != null && !"".equals(lastDeviceId)
                && !lastDeviceId.equals(deviceId)) {
            sendOtherDeviceLogin();
        }

        AdManager.getInstance().requestAdvertisement();

        if (syncContactSign) {
            syncContactSign = false;
            setContactPullUpdate(true);
        }
        pullUnreadMessages();
        pullEcCode();
        requestSubscribeState();
    }

    public void processCustomDelete(byte[] data) {
        ContactCustomDeleteProtocol protocol = new ContactCustomDeleteProtocol();
        protocol.clientUnpack(data);
        if (protocol.errorCode == 0) {
            broadcastProtocol(protocol);
        } else {
            broadcastInfo(protocol.errorInfo);
        }
    }

    /**
     * Sends one history request, 10 messages newest first, for the session at syncVersion. Each
     * reply raises syncVersion and calls this again, until every session is done and
     * onLoginSuccess runs.
     */
    public void syncCloudMessages() {
        AppLog.info("YN", "syncCloudMessage() start .");
        MessageSyncSessionManager sessions = MessageSyncSessionManager.getInstance();
        if (sessions.syncVersion < MessageSyncSessionManager.getInstance().getSessions().size()) {
            MessageSendInfo meSendInfo = sessions.getSessions().get(sessions.syncVersion);
            SyncCloudMessageProtocol scmp = new SyncCloudMessageProtocol();
            scmp.command = 8466;
            scmp.sessionIndex = meSendInfo.getCount();
            scmp.sessionType = meSendInfo.getState();
            scmp.isAscending = false;
            scmp.length = 10;
            byte[] packet = scmp.clientPack();
            if (packet != null) {
                sendCommand(new ServiceRequest(1, 0L, packet));
            }
            // Progress spreads 10..99 over the sessions. Example: 4 sessions at index 0 give
            // (int)(89/4·1)+10 = 32, and index 3 gives 89+10 = 99.
            sendLoadingProgress((int) (89.0f / (MessageSyncSessionManager.getInstance().getSessions().size() * 1.0f) * (sessions.syncVersion + 1)) + 10, AppResources.StringRes2.loading_sync_message_tip);
        } else {
            onLoginSuccess();
        }
        AppLog.info("YN", "syncCloudMessage() end .");
    }

    public void processSafflowerCount(byte[] data) {
        SafflowerCountProtocol protocol = new SafflowerCountProtocol();
        protocol.clientUnpack(data);
        if (protocol.errorCode == 0) {
            AppLog.info("YN", "get flower count");
            broadcastProtocol(protocol);
        } else {
            broadcastInfo(protocol.errorInfo);
        }
    }


    public void cancelAllNotifications() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    public void processSafflowerRecords(byte[] data) {
        SafflowerRecordsProtocol protocol = new SafflowerRecordsProtocol();
        protocol.clientUnpack(data);
        if (protocol.errorCode == 0) {
            broadcastProtocol(protocol);
        } else {
            broadcastInfo(protocol.errorInfo);
        }
    }

    public void processGroupDelete(byte[] data) {
        ContactGroupDeleteProtocol protocol = new ContactGroupDeleteProtocol();
        protocol.clientUnpack(data);
        if (protocol.errorCode == 0) {
            broadcastProtocol(protocol);
        } else {
            broadcastInfo(protocol.errorInfo);
        }
    }

    /**
     * Connected means a network is available and the socket exists and reports a state other than
     * 10, 11, 13 or 14.
     */
    public boolean isConnected() {
        if (AppUtils.isNetworkAvailable(this) && connection != null) {
            int state = connection.getState();
            if (state != 10 && state != 11 && state != 13 && state != 14) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a login when connected. A remembered token is used when present; otherwise the
     * password, if a user id and password are stored and needLogin is 0; otherwise the state
     * becomes 4. When already logged in, onLoginSuccess runs again instead.
     */
    public void login() {
        AppLog.info("YN", "login() start ");
        if (!isConnected()) {
            return;
        }
        if (isLoggedIn()) {
            AppLog.error("XXT", "login is already success");
            onLoginSuccess();
            return;
        }

        UserInfo2 userInfo = UserInfoManager.getInstance().getUserInfo();
        AppLog.info("YN", "userId=" + userInfo.getUserId());

        AppLog.info("YN", "pwd set=" + (userInfo.getPassword() != null));

        AppLog.info("YN", "needLogin=" + UserInfoManager.getInstance().getUserInfo().getNeedLogin());

        if (LoginManager.getInstance().isRememberMe() && !TextUtils.isEmpty(LoginManager.getInstance().getXxtToken())) {
            TokenLoginProtocol protocol = new TokenLoginProtocol();
            protocol.command = 4733;
            protocol.userId = userInfo.getUserId();
            protocol.token = LoginManager.getInstance().getXxtToken();
            protocol.version = getAppVersionCode();
            protocol.currentDeviceId = deviceId;
            protocol.clientVersion = AppUtils.getVersionName(this);
            protocol.uuid = LoginManager.getInstance().getUuid();

            byte[] packet = protocol.clientPack();
            AppLog.info("YN", "UserId: " + protocol.userId + " login: version = " + protocol.version);
            sendCommand(new ServiceRequest(1, 0L, packet));
            // State 3 makes a second login() before the reply send another request, since
            // isLoggedIn is still false.
            setLoginState(3);
            protocol.clientPack();

        } else if (userInfo.getUserId() > 0 && userInfo.getPassword() != null
                && UserInfoManager.getInstance().getUserInfo().getNeedLogin() == 0) {
            try {
                UserLoginProtocol protocol = new UserLoginProtocol();
                protocol.command = 4353;
                protocol.userId = userInfo.getUserId();
                protocol.password = userInfo.getPassword();
                protocol.version = getAppVersionCode();
                protocol.currentDeviceId = deviceId;
                protocol.phoneModel = Build.MANUFACTURER + ", " + Build.MODEL;
                protocol.clientVersion = AppUtils.getVersionName(this);
                protocol.systemVersion = "android " + Build.VERSION.RELEASE;
                AppLog.info("YN", "Engine.getInstance().isTeacher()=" + Engine.getInstance().isTeacher());
                // Role 1 is sent for teachers and 2 otherwise.
                if (Engine.getInstance().isTeacher()) {
                    protocol.role = 1;
                } else {
                    protocol.role = 2;
                }

                byte[] packet = protocol.clientPack();
                AppLog.info("YN", "UserId: " + protocol.userId + " login: version = " + protocol.version);
                sendCommand(new ServiceRequest(1, 0L, packet));
                setLoginState(3);
            } catch (Exception e) {
                AppLog.error("XXT", e.getMessage());
            }

        } else {
            AppLog.error("XXT", "no user info");
            setLoginState(4);
        }
    }

    /**
     * Parent contact list request. Its reply, command 4626, is routed by contactPullPending.
     */
    public void requestParentContacts(byte synType) {
        AppLog.info("YN", "getContactFamily()");
        ContactParentProtocol pt = new ContactParentProtocol();
        pt.command = 4625;
        pt.synType = synType;
        pt.bPush = false;
        sendCommand(new ServiceRequest(1, 0L, pt.clientPack()));
    }

    /**
     * Saves one cloud-history message from someone else. Senders not in the cache are skipped.
     * Contact types 3 and 4 go to topic type 9000; content type 32 can change that to 6000 or
     * 5000. Then the current sync session is pointed at the topic, and the message is saved as
     * read.
     */
    public void operateReceivedMessage(MessageContent msg) {
        AppLog.info("YN", "MessageContent contentType="
                + msg.contentType + " msgType" + msg.msgType
                + " content=" + AppUtils.bytesToStringUtf8(msg.content) + " sendId=" + msg.sender);
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        Cursor cursor = database.rawQuery("select * from message_table where message_originate_id = ? and message_sender_id = ?  and userId=? ",
                new String[]{msg.messageID + "", msg.sender + "", userId + ""});
        if (cursor.getCount() == 0) {
            Contact senderContact = contactCache.findContactById(msg.sender);
            if (senderContact == null) {
                AppLog.info("YN", "unkown mesg sender!!!");
                cursor.close();
                return;
            }
            AppLog.verbose("MessageContent contact type=" + (int) senderContact.type + " senderType=" + senderContact.role
                    + " content=" + AppUtils.bytesToStringUtf8(msg.content) + " Content.contentType" + msg.contentType);
            int topicType;
            if (senderContact.type != 4 && senderContact.type != 3) {
                topicType = 100;
            } else {
                topicType = 9000;
            }
            ChatMessage savedMessage = new ChatMessage();
            savedMessage.mRecvTime = msg.date;
            savedMessage.mSenderId = msg.sender;

            if (msg.reply != null) {
                if (msg.reply) {
                    savedMessage.mReply = 1;
                } else {
                    savedMessage.mReply = 2;
                }
            } else {
                savedMessage.mReply = 0;
            }

            if (msg.contentType == 1) {
                savedMessage.mType = 1;
                savedMessage.mContent = AppUtils.bytesToStringUtf8(msg.content);

            } else if (msg.contentType == 32) {

                if (msg.msgType == 1) {
                    topicType = 6000;
                } else if (msg.msgType == 2) {
                    topicType = 5000;
                }

                savedMessage.mType = 32;
                savedMessage.mContent = AppUtils.bytesToStringUtf8(msg.content);
            } else if (msg.contentType == 2) {
                savedMessage.mType = 2;
                try {
                    savedMessage.url = AppUtils.bytesToStringUtf8(msg.content);
                    int index = savedMessage.url.indexOf("#");
                    if (index > 0) {
                        savedMessage.mPicPrivewUrl = savedMessage.url.substring(0, index);
                        savedMessage.mPicUrl = savedMessage.url.substring(index + 1);
                    } else {
                        savedMessage.mPicPrivewUrl = savedMessage.url;
                        savedMessage.mPicUrl = savedMessage.url;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.contentType == 4) {
                savedMessage.mType = 4;
                try {
                    savedMessage.url = AppUtils.bytesToStringUtf8(msg.content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                savedMessage.audioLen = msg.length;
                savedMessage.audioState = 0;
            } else {
                if (msg.contentType != 8) {
                    cursor.close();
                    return;
                }
                savedMessage.mType = 8;
                savedMessage.mContent = AppUtils.bytesToStringUtf8(msg.content);
            }

            savedMessage.mTopicType = (short) topicType;
            Topic topic = messageCache.findTopicInList(savedMessage.mSenderId, savedMessage.mTopicType);
            if (topic == null) {
                if (contactCache.findContactById(savedMessage.mSenderId) == null) {
                    AppLog.verbose("devD", "从cache取topic为空，且联系人空");
                    return;
                }
                String title;
                if (topicType == 6000) {
                    topic = new Topic(savedMessage.mSenderId, (short) topicType);
                    title = "考勤";
                } else if (topicType == 5000) {
                    topic = new Topic(savedMessage.mSenderId, (short) topicType);
                    title = "消费";
                } else if (topicType == 9000) {
                    topic = new Topic(savedMessage.mSenderId, (short) topicType);
                    title = "系统";
                } else if (topicType == 2000) {
                    topic = new Topic(savedMessage.mSenderId, (short) topicType);
                    title = "作业";
                } else {
                    topic = new Topic(savedMessage.mSenderId, (short) topicType);
                    title = contactCache.findContactById(savedMessage.mSenderId).getDisplayName();
                }
                topic.setTopicTitle(title);
                topic.mLatestRecTime = msg.date;
                topic.mCreateTime = msg.date;
                topic.mReceiverType = (short) topicType;
                messageCache.addTopicToList((short) topicType, topic);
                topic.mTopicId = MessageManager.saveTopic(database, topic);
                AppLog.verbose("devD", "operateReceivedMsg 从cache取topic为空，保存topicid=" + topic.mTopicId + " name=" +
                        topic.mTopicTilte + " mReceiverType=" + (int) topic.mReceiverType);
            }

            // Uses the session currently being synced, so syncVersion must still point at it when
            // this runs.
            MessageSendInfo meSendInfo = MessageSyncSessionManager.getInstance().getSessions().get(MessageSyncSessionManager.getInstance().syncVersion);
            meSendInfo.setTime(topic.mTopicId);
            MessageSyncSessionManager.getInstance().updateTopicId(meSendInfo);
            savedMessage.mOriginateMessageID = msg.messageID;
            savedMessage.mTopicId = topic.mTopicId;
            MessageManager.saveMessage(database, savedMessage);
            messageCache.showTopicMessage(topic, savedMessage, false);
        }
        cursor.close();
    }

    /**
     * Saves one cloud-history message the user sent. The current sync session's type picks its
     * topic: one person, several people (a broadcast topic), or a class or group whose current
     * members become the receivers. Every receiver gets state 1, and the session is pointed at the
     * topic.
     */
    public void operateSendMessage(MessageContent msg) {
        AppLog.info("YN", "operateSendMessage topic Send="
                + msg.contentType + " msgType" + msg.msgType
                + " content=" + AppUtils.bytesToStringUtf8(msg.content) + " sendId=" + msg.sender);

        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        Cursor cursor = database.rawQuery("select * from message_table where message_originate_id = ? and message_sender_id = ?  and userId=? ",
                new String[]{msg.messageID + "", msg.sender + "", userId + ""});
        if (cursor.getCount() == 0) {
            ChatMessage savedMessage = new ChatMessage();
            savedMessage.mRecvTime = msg.date;
            savedMessage.mSenderId = msg.sender;
            savedMessage.mTopicType = 100;
            if (msg.reply != null) {
                if (msg.reply) {
                    savedMessage.mReply = 1;
                } else {
                    savedMessage.mReply = 2;
                }
            } else {
                savedMessage.mReply = 0;
            }

            if (msg.contentType == 1) {
                savedMessage.mType = 1;
                savedMessage.mContent = AppUtils.bytesToStringUtf8(msg.content);

            } else if (msg.contentType == 32) {
                savedMessage.mType = 32;
                try {
                    savedMessage.mContent = new String(msg.content, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (msg.contentType == 2) {
                savedMessage.mType = 2;
                try {
                    savedMessage.url = AppUtils.bytesToStringUtf8(msg.content);
                    int index = savedMessage.url.indexOf("#");
                    if (index > 0) {
                        savedMessage.mPicPrivewUrl = savedMessage.url.substring(0, index);
                        savedMessage.mPicUrl = savedMessage.url.substring(index + 1);
                    } else {
                        savedMessage.mPicPrivewUrl = savedMessage.url;
                        savedMessage.mPicUrl = savedMessage.url;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.contentType == 4) {
                savedMessage.mType = 4;
                try {
                    savedMessage.url = new String(msg.content, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                savedMessage.audioState = 0;
                savedMessage.audioLen = msg.length;

            } else if (msg.contentType == 8) {
                savedMessage.mType = 8;
                savedMessage.mContent = AppUtils.bytesToStringUtf8(msg.content);
            } else {
                cursor.close();
                return;
            }
            savedMessage.mTopicType = 100;

            int index = MessageSyncSessionManager.getInstance().syncVersion;
            MessageSendInfo meSendInfo = MessageSyncSessionManager.getInstance().getSessions().get(index);
            byte sessionType = meSendInfo.getState();
            ContactGroup2 group = null;
            Topic topic = null;
            // Session type 0 with at most one receiver is a one-to-one chat; the topic's receiver
            // becomes the single receiver.
            if (sessionType == 0 && meSendInfo.getReceiverIds().length <= 1) {
                long contactId = meSendInfo.getReceiverIds()[0];
                topic = messageCache.getTopicById(meSendInfo.getTime());
                if (topic == null) {
                    topic = new Topic(contactId, (short) 100);
                    if (contactCache.findContactById(contactId) == null) {
                        cursor.close();
                        return;
                    }
                    topic.setTopicTitle(contactCache.findContactById(contactId).getDisplayName());
                    topic.mLatestRecTime = msg.date;
                    topic.mCreateTime = msg.date;
                    topic.mReceiverType = 100;
                    topic.mTopicId = MessageManager.saveTopic(MicroSchoolDatabase.getDatabase(), topic);
                }
                long[] personIds = {topic.mReceiverId};
                savedMessage.mTopicId = topic.mTopicId;
                MessageReceiver receiver = new MessageReceiver();
                receiver.receiverUserId = personIds[0];
                receiver.state = 1;
                savedMessage.mReceivers.add(receiver);

            } else if (meSendInfo.getState() == 0 && meSendInfo.getReceiverIds().length > 1) {
                topic = messageCache.getTopicById(meSendInfo.getTime());
                long[] personIds = new long[meSendInfo.getReceiverIds().length];
                for (int i = 0; i < meSendInfo.getReceiverIds().length; i++) {
                    personIds[i] = meSendInfo.getReceiverIds()[i];
                }

                // A new multi-person topic is titled with the first cached contact's name plus
                // "等..." (and others). It is skipped if none of the receivers is cached.
                if (topic == null) {
                    topic = new BroadcastMessage(-1L, personIds);

                    Contact contact = null;

                    for (int i = 0; i < personIds.length; i++) {
                        contact = ContactManager2.getInstance2().findContactById(personIds[i]);
                        if (contact != null) {
                            break;
                        }
                    }

                    if (contact == null) {
                        cursor.close();
                        return;
                    }
                    String title = contact.getDisplayName() + "等...";
                    topic.setTopicTitle(title);
                    topic.setTopicTitle(title);
                    topic.mLatestRecTime = msg.date;
                    topic.mCreateTime = msg.date;
                    topic.mReceiverType = 200;
                    topic.mTopicId = MessageManager.saveTopic(MicroSchoolDatabase.getDatabase(), topic);
                }
                savedMessage.mTopicId = topic.mTopicId;
                for (int i = 0; i < personIds.length; i++) {
                    MessageReceiver receiver = new MessageReceiver();
                    receiver.receiverUserId = personIds[i];
                    receiver.state = 1;
                    savedMessage.mReceivers.add(receiver);
                }
            } else if (meSendInfo.getState() == 1 || meSendInfo.getState() == 2) {
                // Type 2 resolves the id as a group and type 1 as a class; an unknown one skips
                // the message.
                if (meSendInfo.getState() == 2) {
                    group = contactCache.getGroupById(meSendInfo.getReceiverIds()[0]);
                } else if (meSendInfo.getState() == 1) {
                    group = contactCache.findClassById(meSendInfo.getReceiverIds()[0]);
                }

                if (group == null) {
                    cursor.close();
                    return;
                }
                topic = MessageManager.getInstance().getTopicByReceiver(group.groupId, (short) group.groupType);
                if (topic == null) {
                    topic = new GroupMessage(group.groupId, (short) group.groupType);
                    topic.setTopicTitle(group.groupName);
                    topic.mLatestRecTime = msg.date;
                    topic.mCreateTime = msg.date;
                    topic.mReceiverType = (short) group.groupType;
                    AppLog.verbose("devD 组发topic.receitype=" + (int) topic.mReceiverType);
                    topic.mTopicId = MessageManager.saveTopic(MicroSchoolDatabase.getDatabase(), topic);
                }
                GroupMessage groupMessage = (GroupMessage) topic;
                long[] groupIds = new long[1];
                groupIds[0] = groupMessage.mReceiverId;
                savedMessage.mTopicId = groupMessage.mTopicId;
                // A group with no cached members is skipped, because the message would have no
                // receivers.
                if (contactCache.getGroupByType(groupMessage.mReceiverId, (byte) groupMessage.mReceiverType).members == null
                        || contactCache.getGroupByType(groupMessage.mReceiverId, (byte) groupMessage.mReceiverType).members.size() <= 0) {
                    cursor.close();
                    return;
                }
                for (Contact contact : contactCache.getGroupByType(groupMessage.mReceiverId, (byte) groupMessage.mReceiverType).members) {
                    MessageReceiver receiver = new MessageReceiver();
                    receiver.receiverUserId = contact.getUserId();
                    receiver.state = 1;
                    savedMessage.mReceivers.add(receiver);
                }
            }
            meSendInfo.setTime(topic.mTopicId);
            MessageSyncSessionManager.getInstance().updateTopicId(meSendInfo);
            savedMessage.mOriginateMessageID = msg.messageID;
            savedMessage.mTopicId = topic.mTopicId;
            savedMessage.mTopicType = 100;
            MessageManager.saveMessage(database, savedMessage);
            AppLog.info("getNearlyTopMsgId", "save cloudMessage  messageId=" + savedMessage.mOriginateMessageID);
            messageCache.showTopicMessage(topic, savedMessage, false);
        }
        cursor.close();
        AppLog.info("YN", "operateSendMessage end  ");
    }

    /**
     * Re-enables reconnecting. An open connection answers the callback at once; otherwise the
     * callback waits for the connect result.
     */
    public void connectWithCallback(NetStateListener callback) {
        canReconnect = true;
        connectCallback = callback;
        if (connection != null && connection.isConnected()) {
            finishConnectCallback(true);
        } else {
            reconnect();
        }
    }

    /**
     * Sends only while the connection reports state 12. Otherwise the request is dropped with no
     * error, so callers cannot tell it was not sent. Kind 0 sends with its session id; other kinds
     * send the raw payload.
     */
    public void sendCommand(ServiceRequest request) {
        if (connection != null && connection.getState() == 12 && request != null) {
            if (request.getKind() == 0) {
                connection.sendData(request.getSessionId(), request.getPayload());
            } else {
                connection.sendData(request.getPayload());
            }
        }
    }


    /**
     * Marks the matching outgoing copies with terminate state 3, then asks screens to redraw.
     */
    public void processNoticeMsgSend(byte[] data) {
        AppLog.info("YN", "processNoticeMsgSend");
        NoticeMessageSentProtocol pro = new NoticeMessageSentProtocol();
        pro.clientUnpack(data);
        messageCache.markTerminateState(pro.terminateID, (short) 3);

        Intent intent = new Intent();
        intent.setAction(broadcastAction);
        intent.putExtra("msg", 2);
        sendAppBroadcast(intent);
    }

    /**
     * Same as processNoticeMsgSend, with state 4.
     */
    public void processNoticeMsgReceived(byte[] data) {
        AppLog.info("YN", "processNoticeMsgReceived");
        NoticeMessageReceivedProtocol pro = new NoticeMessageReceivedProtocol();
        pro.clientUnpack(data);
        messageCache.markTerminateState(pro.terminateID, (short) 4);

        Intent intent = new Intent();
        intent.setAction(broadcastAction);
        intent.putExtra("msg", 2);
        sendAppBroadcast(intent);
    }

    /**
     * Sets state 5 and stores the reply content on the message.
     */
    public void processNoticeMsgReplied(byte[] data) {
        AppLog.info("devC", "processNoticeMsgReplied");
        NoticeMessageRepliedProtocol pro = new NoticeMessageRepliedProtocol();
        pro.clientUnpack(data);
        messageCache.updateTerminateState(pro.messageID, (short) 5, pro.content);
        Intent intent = new Intent();
        intent.setAction(broadcastAction);
        intent.putExtra("msg", 2);
        sendAppBroadcast(intent);
    }

    public void processQuickReply(byte[] data) {
        AppLog.info("devC", "processQuickReplyMessage");
        ReplyMessageProtocol pro = new ReplyMessageProtocol();
        pro.clientUnpack(data);

        broadcastProtocol(pro);
    }

    /**
     * The server ended this session. Reconnecting is disabled, this user's "_kick_out" flag is
     * set, and needLogin 1 is saved so neither init nor checkConnection reconnects. Screens get
     * msg 9, and shutdown sends a logout.
     */
    public void processConnectionDrop(byte[] data) {
        AppLog.info("YN", "processConnectionDrop");
        ConnectionDropProtocol pro = new ConnectionDropProtocol();
        pro.clientUnpack(data);

        canReconnect = false;
        SharedPreferences spf = getSharedPreferences("login_Preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean(UserInfoManager.getInstance().getUserInfo().getUserId() + "_kick_out", true);
        editor.commit();
        UserInfo2 userinfo = UserInfoManager.getInstance().getUserInfo();
        userinfo.setNeedLogin(1);

        SQLiteDatabase database = MicroSchoolDatabase.getDatabase();
        userinfo.save(database, false);

        Intent toMainIntent = new Intent();
        toMainIntent.setAction(broadcastAction);
        toMainIntent.putExtra("msg", 9);
        sendAppBroadcast(toMainIntent);

        shutdown();
    }

    public void processAddRequest(byte[] data) {
        ContactAddRequestProtocol protocol = new ContactAddRequestProtocol();
        protocol.clientUnpack(data);
        broadcastProtocol(protocol);
    }

    public void processContactSearch(byte[] data) {
        ContactSearchProtocol protocol = new ContactSearchProtocol();
        protocol.clientUnpack(data);
        broadcastProtocol(protocol);
    }

    public void processNewVersion(byte[] data) {
        NewVersionCheckProtocol protocol = new NewVersionCheckProtocol();
        protocol.clientUnpack(data);
        AppLog.info("response body:" + protocol.upgradeText + " url:" + protocol.upgradeURL + " version:" + protocol.lastVesionNum);
        if (protocol.errorCode == 0) {
            broadcastProtocol(protocol);
        } else {
            broadcastInfo(protocol.errorInfo);
        }
    }

    /**
     * Broadcasts a successful reply. The upgrade prompt (msg 16) appears for a forced upgrade
     * (type 1), or for type 2 when the user has declined at most 3 times and 10 days have passed
     * since the last decline. Example: declined 3 times, last 11 days ago, prompts; declined 4
     * times never does. The two server URLs are saved in every case.
     */
    public void processClientUpgrade(byte[] data) {
        ClientUpgradeCheckProtocol protocol = new ClientUpgradeCheckProtocol();
        protocol.clientUnpack(data);
        AppLog.info("response body:" + protocol.upgradeText + " url:" + protocol.upgradeURL);
        if (protocol.errorCode == 0) {
            broadcastProtocol(protocol);
        }
        VersionCheckInfo versionCheckInfo = VersionCheckInfo.getInstance();
        versionCheckInfo.setMacAddress(deviceId);
        versionCheckInfo.load();
        Date cancelDate = DateUtil2.addDays(AppUtils.parseDate(versionCheckInfo.getLastCancelDate(), "yyyy-MM-dd"), 10);
        //forced upgrade or optional upgrade
        if (protocol.bUpgrade && ((protocol.upgradeType == 2 && versionCheckInfo.getCancelUpdateCount() <= 3 && new Date().after(cancelDate)) || protocol.upgradeType == 1)) {
            Intent intent = new Intent();
            intent.setAction(broadcastAction);
            intent.putExtra("msg", 16);
            intent.putExtra("pack", protocol);
            sendAppBroadcast(intent);
        }

        UrlInfoManager.getInstance().getUrlInfo().setUrl1(protocol.appURL);
        UrlInfoManager.getInstance().getUrlInfo().setUrl2(protocol.pxURL);
        UrlInfoManager.getInstance().saveUrlInfo();
    }

    /**
     * Pushed messages go in with isPull false, so they are unread and ring.
     */
    public void processPushMessage(byte[] data) {
        PushMessageProtocol protocol = new PushMessageProtocol();
        protocol.clientUnpack(data);
        if (protocol.errorCode == 0) {
            processReceiveMessages(protocol.messages, false);
        } else {
            AppLog.error("error", "recevie message error");
        }
    }

    /**
     * Stores the teacher's silent filter as 1 or 0; a failed reply leaves the old setting.
     */
    public void processSmartSilent(byte[] data) {
        GetMessageSmartSilentProtocol pro = new GetMessageSmartSilentProtocol();
        pro.clientUnpack(data);
        AppLog.info("YN", "processGetMessageSmartSilent protocol.isSilent" + pro.isSilent);
        if (pro.errorCode == 0) {
            GeneralSettings.getInstance().setFilterMsgFlag(pro.isSilent ? 1 : 0);
            GeneralSettings.getInstance().save();
        }
    }

    public void processSetSmartSilent(byte[] data) {
        AppLog.info("YN", "processSetMessageSmartSilent");
        SetMessageSmartSilentProtocol pro = new SetMessageSmartSilentProtocol();
        pro.clientUnpack(data);
        broadcastProtocol(pro);
    }

    public void processHomePageTopicCount(byte[] data) {
        AppLog.info("YN", "processGetHomePageTopicCount");
        HomePageTopicCountProtocol pro = new HomePageTopicCountProtocol();
        pro.clientUnpack(data);
        broadcastProtocol(pro);
    }


    public void processChangeIdentity(byte[] data) {
        AppLog.info("YN", "processChangeIdentity");
        ParentInfoModifySubmitProtocol pro = new ParentInfoModifySubmitProtocol();
        pro.clientUnpack(data);
        broadcastProtocol(pro);
    }

    public void processPhoneBookTeachers(byte[] data) {
        AppLog.info("YN", "processPhoneBookTeacherMembers");
        ParentPhoneBookProtocol pro = new ParentPhoneBookProtocol();
        pro.clientUnpack(data);
        broadcastProtocol(pro);
    }

    public void processPhoneBookSchoolTeachers(byte[] data) {
        AppLog.info("YN", "processPhoneBookSchoolTeacherMembers");
        TeacherSchoolPhoneBookProtocol pro = new TeacherSchoolPhoneBookProtocol();
        pro.clientUnpack(data);
        broadcastProtocol(pro);
    }

    public void processPhoneBookClasses(byte[] data) {
        AppLog.info("YN", "processPhoneBookClassesList");
        TeacherClassPhoneBookProtocol pro = new TeacherClassPhoneBookProtocol();
        pro.clientUnpack(data);
        broadcastProtocol(pro);
    }

    /**
     * Handles only pushes whose platform is "SAFE". The base64 payload is parsed as JSON and its
     * title shown with the current time. A missing "ctime" key throws before the alert, so no
     * alert is shown. The per-user safe flag, msg 19 and the raw payload broadcast are sent even
     * when parsing fails.
     */
    public void processSystemPush(byte[] data) {
        AppLog.info("YN", "processSystemPushMsg");
        PushSystemMessageProtocol pro = new PushSystemMessageProtocol();
        pro.clientUnpack(data);
        if (pro.platform != null && "SAFE".equals(pro.platform)) {
            AppLog.info("YN", "protocol.notify_content=" + pro.notify_content);
            try {
                byte[] content = Base64.decode(pro.notify_content, Base64.NO_WRAP);
                String base64 = new String(content);
                AppLog.info("YN", "notify base64=" + base64);
                JSONObject jsonObject = new JSONObject(base64);
                String s = jsonObject.getString("title");
                AppLog.info("YN", "content=" + s);
                jsonObject.getString("ctime");
                String time = AppUtils.formatDateWithPattern(new Date(), "HH:mm");

                showSafeNotice(pro.title, s, time);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final UserInfo2 userInfo = UserInfoManager.getInstance().getUserInfo();
            PreferenceUtil.getInstance().setSafeNotice(userInfo.getUserId(), true);
            Intent intent = new Intent();
            intent.setAction(broadcastAction);
            intent.putExtra("msg", 19);
            sendAppBroadcast(intent);

            Intent intent1 = new Intent();
            intent1.setAction("com.dallatro.msg");
            intent1.putExtra("msg", pro.notify_content);
            sendAppBroadcast(intent1);
        }
    }

    /**
     * Change-pull handler: drops teacher contacts missing from the reply, saves the rest, clears
     * contactPullPending even on error, and asks screens to refresh.
     */
    public void processContactTeacherChange(byte[] data) {
        AppLog.info("devA", "processContactPullTeacherServerChange()");
        ContactTeacherProtocol pro = new ContactTeacherProtocol();
        pro.clientUnpack(data);

        if (pro.errorCode == 0) {
            contactCache.setContext(this);
            contactCache.deleteUnnecessaryTeacherContacts(pro);

            contactCache.saveContacts(pro, false);
        }
        contactPullPending = false;

        Intent intent = new Intent();
        intent.setAction(broadcastAction);
        intent.putExtra("msg", 2);
        sendAppBroadcast(intent);
    }

    /**
     * Same as processContactTeacherChange for the parent list.
     */
    public void processContactParentChange(byte[] data) {
        AppLog.info("devA", "processContactPushFamilyServerChange()");
        ContactParentProtocol pro = new ContactParentProtocol();
        pro.clientUnpack(data);

        if (pro.errorCode == 0) {
            contactCache.setContext(this);
            contactCache.deleteUnnecessaryParentContacts(pro);

            contactCache.cacheContactProtocol(pro, false);
        }
        contactPullPending = false;

        Intent intent = new Intent();
        intent.setAction(broadcastAction);
        intent.putExtra("msg", 2);
        sendAppBroadcast(intent);
    }

    /**
     * Same as processContactParentChange for the student list.
     */
    public void processContactStudentChange(byte[] data) {
        AppLog.info("devA", "processContactPushFamilyServerChange()");
        ContactParentProtocol pro = new ContactStudentProtocol();
        pro.clientUnpack(data);

        if (pro.errorCode == 0) {
            contactCache.setContext(this);
            contactCache.deleteUnnecessaryParentContacts(pro);
            contactCache.cacheContactProtocol(pro, false);
        }
        contactPullPending = false;

        Intent intent = new Intent();
        intent.setAction(broadcastAction);
        intent.putExtra("msg", 2);
        sendAppBroadcast(intent);
    }

    /**
     * Saves the school codes, reloads them and broadcasts msg 1.
     */
    public void processEcCode(byte[] data) {
        AppLog.info("YN", "processEcCode");
        UserGetBySchoolEcCodeProtocol pro = new UserGetBySchoolEcCodeProtocol();
        pro.clientUnpack(data);
        SecurityEcCodeManager.getInstance().saveEcCodes(pro.schoolsList);
        SecurityEcCodeManager.getInstance().loadEcCodes();

        Intent intent = new Intent();
        intent.setAction(broadcastAction);
        intent.putExtra("msg", 1);
        sendAppBroadcast(intent);
    }

    /**
     * Only a successful sync-type-1 reply updates the saved phone book state; the reply is
     * broadcast either way.
     */
    public void processSubscribeState(byte[] data) {
        AppLog.info("YN", "processGetSubscribeState");
        UserGetSubscribeStateProtocol pro = new UserGetSubscribeStateProtocol();
        pro.clientUnpack(data);
        if (pro.errorCode == 0 && pro.synType == 1) {
            UserInfoManager.getInstance().getUserInfo().setPhoneBookState(pro.userStatus);
            UserInfoManager.getInstance().getUserInfo().save(database, false);
        }

        Intent intent = new Intent();
        intent.setAction(broadcastAction);
        intent.putExtra("msg", 10);
        intent.putExtra("pack", pro);
        sendAppBroadcast(intent);
    }

    public void processInviteFriend(byte[] data) {
        AppLog.info("YN", "processPBInviteFriend");
        PhoneBookInviteFriendProtocol pro = new PhoneBookInviteFriendProtocol();
        pro.clientUnpack(data);

        Intent intent = new Intent();
        intent.setAction(broadcastAction);
        intent.putExtra("msg", 10);
        intent.putExtra("pack", pro);
        sendAppBroadcast(intent);
    }

    public void processForumLike(byte[] data) {
        AppLog.info("XXT", "processForumPublishLikeAction");
        ForumPublishLikeProtocol protocol = new ForumPublishLikeProtocol();

        protocol.clientUnpack(data);
        broadcastProtocol(protocol);
    }

    public void processForumCancelLike(byte[] data) {
        AppLog.info("XXT", "processForumCancelLikeAction");
        ForumCancelLikeProtocol protocol = new ForumCancelLikeProtocol();
        protocol.clientUnpack(data);
        broadcastProtocol(protocol);
    }

    /**
     * Sets a repeating wake-up broadcast every 30 s, starting now. It is inexact, so the system
     * may batch or delay it. The action names the teacher or parent mode.
     */
    public void startAlarm() {
        AppLog.info("YN", "startAlarm");
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent alarmIntent = new Intent();
        alarmIntent.setAction(isTeacherMode() ? "com.obnolio.xiaoxuntong.action.START_TEACHER_SERVICE" : "com.obnolio.xiaoxuntong.action.START_PARENT_SERVICE");
        this.alarmIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                30000L, this.alarmIntent);
    }

    /**
     * Student contact request. Its reply, command 4724, is routed by contactPullPending.
     */
    public void requestStudentContacts(byte synType) {
        AppLog.info("YN", "getContactStudent()");
        ContactStudentProtocol pt = new ContactStudentProtocol();
        pt.command = 4723;
        pt.synType = synType;
        pt.bPush = false;
        sendCommand(new ServiceRequest(1, 0L, pt.clientPack()));
    }

    /**
     * Sets the change-pull flag and, when true, starts a full pull: teacher contacts in teacher
     * mode, parent contacts otherwise. The flag is set before the request goes out so the reply is
     * routed to the change handler.
     */
    public synchronized void setContactPullUpdate(boolean isPending) {
        AppLog.info("devA", "processContactPullUpdate()");
        contactPullPending = isPending;
        if (contactPullPending) {
            if (isTeacherMode()) {
                requestTeacherContacts((byte) 2);
            } else {
                requestParentContacts((byte) 2);
            }
        }
    }

    public void processGroupModify(byte[] data) {
        ContactGroupModifyProtocol protocol = new ContactGroupModifyProtocol();
        protocol.clientUnpack(data);

        if (protocol.errorCode == 0) {
            broadcastProtocol(protocol);
        } else {
            broadcastInfo(protocol.errorInfo);
        }
    }

    public void markDisconnected() {
        setLoginState(2);
    }

    /**
     * Saves pulled messages and, while the server reports more remaining, pulls again after 5 s
     * through pullUnreadTask.
     */
    public void processPullMessage(byte[] data) {
        PullMessageProtocol protocol = new PullMessageProtocol();
        protocol.clientUnpack(data);
        if (protocol.errorCode == 0) {
            if (protocol.messages != null && protocol.messages.length > 0) {
                processReceiveMessages(protocol.messages, true);
            }
            if (protocol.remain > 0) {
                mainHandler.postDelayed(pullUnreadTask, 5000L);
            }
        }
    }

    /**
     * Sends the logout while the socket is still usable, hides the camp tab, resets the login
     * state, then shuts the connection down.
     */
    public void shutdown() {
        AppLog.info("YN", "shutdown()");
        logout();
        BottomTabScreen.campActive = false;
        Engine.getInstance().refreshScreen();
        loginState = 0;

        if (connection != null) {
            connection.shutdown();
        }
    }

    public void processAliasModify(byte[] data) {
        ContactAliasModifyProtocol protocol = new ContactAliasModifyProtocol();
        protocol.clientUnpack(data);
        if (protocol.errorCode == 0) {
            broadcastProtocol(protocol);
        } else {
            broadcastInfo(protocol.errorInfo);
        }
    }

    /**
     * Lets screens re-arm the single sound allowed for pulled batches.
     */
    public void setSoundPlayed(boolean isSound) {
        soundPlayed = isSound;
    }


    /**
     * Handles a pushed notice only when its receiver equals the user's xxt id as a number. Type 4
     * goes to the evaluation-reply store, others to NoticeStore. Outside silent mode an alert is
     * posted under noticeNotifyId with a type-specific icon and "您收到1条…消息" (you received 1 …
     * message); in silent mode only a refresh goes out.
     */
    public void processNoticePush(byte[] data) {
        AppLog.info("processNoticePushMsg 0x=6107");
        NoticeMessageProtocol protocol = new NoticeMessageProtocol();
        protocol.clientUnpack(data);
        AppLog.info("processNoticePushMsg receiverid=" + protocol.receiverid + "， xxtId="
                + UserInfoManager.getInstance().getUserInfo().getXxtId() + ", userId="
                + UserInfoManager.getInstance().getUserInfo().getUserId());
        if (protocol.receiverid == Long.parseLong(UserInfoManager.getInstance().getUserInfo().getXxtId())) {
            if (protocol.type == 4) {
                EvaluationReplyDao.getInstance().saveNoticeMessage(protocol, true);
            } else {
                NoticeStore.getInstance().saveFromServer(protocol, true);
            }
            if (!MessageService.silentMode) {
                final RemoteViews notifyView = new RemoteViews(getPackageName(),
                        AppResources.LayoutRes.notification_view);
                if (ringtoneUri == null) {
                    ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }

                notification.sound = ringtoneUri;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                final StringBuffer txt = new StringBuffer();

                final String content = AppUtils.formatDateWithPattern(protocol.createtime, "HH:mm");
                // Replaces the shared mainIntent and contentIntent with ones carrying this
                // notice's id, so later safe notices reuse this intent.
                mainIntent = new Intent(this, Microschool.class);
                Bundle bundle = new Bundle();
                bundle.putLong("notice_id", protocol.receiveMessageID);
                mainIntent.putExtras(bundle);
                contentIntent = PendingIntent.getActivity(
                        this, 0, mainIntent, PendingIntent.FLAG_ONE_SHOT);
                notification.contentView = notifyView;
                notification.contentIntent = contentIntent;
                notification.when = System.currentTimeMillis();

                if (protocol.type == 1) {
                    notifyView.setImageViewResource(AppResources.IdRes2.icon_iv, AppResources.DrawableRes2.shortcut_btn_send_notification);
                    txt.append("您收到" + 1 + "条通知消息");
                } else if (protocol.type == 2) {
                    notifyView.setImageViewResource(AppResources.IdRes2.icon_iv, AppResources.DrawableRes2.shortcut_btn_send_homework);
                    txt.append("您收到" + 1 + "条作业消息");
                } else {
                    notifyView.setImageViewResource(AppResources.IdRes2.icon_iv, AppResources.DrawableRes2.shortcut_btn_send_comment);
                    txt.append("您收到" + 1 + "条评语消息");
                }

                notifyView.setTextViewText(AppResources.IdRes2.contact_name_tv, getString(AppResources.StringRes2.app_name));
                notifyView.setTextViewText(AppResources.IdRes2.content_tv, txt.toString());
                notifyView.setTextViewText(AppResources.IdRes2.time_tv, content);
                GeneralSettings pushSetting = GeneralSettings.getInstance();

                // Uses the same strict HH:mm text window as chat alerts, unless the all-day flag
                // is 1.
                if ((content.compareTo(pushSetting.getRemindStartTime()) > 0
                        && content.compareTo(pushSetting.getRemindEndTime()) < 0)
                        || pushSetting.getAllDayRemindFlag() == 1) {
                    notificationManager.notify(noticeNotifyId, notification);
                }
            } else {
                Intent intent = new Intent();
                intent.setAction(broadcastAction);
                intent.putExtra("msg", 2);
                intent.putExtra("selected_data_update", true);
                sendAppBroadcast(intent);
            }
        }
    }


    /**
     * Handles the login reply. A duplicate success while already logged in is ignored. Otherwise
     * the user fields are saved, sessions loaded, and the contact step chosen: a full pull when
     * the server asks or the device changed, a type-1 pull when signing is requested, else
     * straight to session sync. Forums, notices, profile and settings requests follow. Failure
     * marks the connection disconnected and broadcasts msg 22.
     */
    public void processLogin(byte[] data, boolean isToken) {
        AppLog.info("YN", "processLogin");
        UserLoginProtocol pro = new UserLoginProtocol();
        if (isToken) {
            pro = new TokenLoginProtocol();
        }
        pro.clientUnpack(data);
        loginStarted = true;
        contactFirstSync = false;
        if (pro.errorCode == 0) {
            if (isLoggedIn()) {
                return;
            }
            setLoginState(1);
            Engine.getInstance().setIsGuest(false);
            UserInfo2 userinfo = UserInfoManager.getInstance().getUserInfo();
            userinfo.setUserId(pro.userId);
            if (isToken == false) {
                userinfo.setPassword(pro.password);
            }

            userinfo.setExp(pro.exp);
            userinfo.setLevel(pro.level);
            userinfo.setIdentity(pro.relation);
            userinfo.setPhoneBookState(pro.userstatus);
            syncContactSign = pro.bSynContactSign;
            AppLog.info("processLogin", "pro.bSynContactSign=" + pro.bSynContactSign + " pro.bSynSign=" + pro.bSynSign);
            if (pro.lastLoginTime != null) {
                loginTimeText = AppUtils.formatDateWithPattern(pro.lastLoginTime, "MM月dd日 HH:mm");
            }
            lastDeviceId = pro.lastDeviceId;
            userinfo.save(database, false);

            UserInfoManager.getInstance().clearCache();

            // After an interrupted earlier load, the sync sessions are reset so the history sync
            // starts over.
            if (isLoadingIntercepted()) {
                MessageSyncSessionManager.getInstance().resetSyncSession();
                setPendingState(false);
            }
            MessageSyncSessionManager.getInstance().loadSessions(userinfo.getUserId());


            SignedRequestManager.getInstance(getApplicationContext()).postSignedRequest(ServerConfig.findUserUrl, new AckHttpCallback() {
                @Override
                public void onException(Throwable t) {
                    t.printStackTrace();
                }

                @Override
                public void onSuccess(AckBase response, String json) {
                    try {
                        JSONObject result = new JSONObject(json);
                        if (result.has("errCode") && Integer.parseInt(result.getString("errCode")) == 0) {
                            if (result.has("data")) {
                                result = result.getJSONObject("data");
                                String userName = result.optString("userName", null);
                                if (!TextUtils.isEmpty(userName)) {
                                    UserInfoManager.getInstance().getUserInfo().setUserName(userName);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // A full pull (type 2) runs when the server does not ask for signing or the device
            // changed. Its reply reaches the login-path handlers, which continue the chain.
            if (!pro.bSynSign || !TextUtils.equals(lastDeviceId, deviceId)) {
                AppLog.verbose("processLogin", "getContactList().size=" + contactCache.getFriends().size() + " lastMacAddress=" + lastDeviceId + " macAddress=" + deviceId);
                if (contactCache.getFriends().size() == 0) {
                    AppLog.info("YN", "no contacts");
                }
                userinfo.clearSpecialTip();
                userinfo.updateTipFlag(database);
                if (contactCache.getFriends().size() == 0) {
                    sendLoadingProgress(0, AppResources.StringRes2.loading_sync_contact_tip);
                }
                if (isTeacherMode()) {
                    requestTeacherContacts((byte) 2);
                } else if (Engine.getInstance().isStudentMode()) {
                    requestStudentContacts((byte) 2);
                } else {
                    requestParentContacts((byte) 2);
                }
                if (!TextUtils.equals(lastDeviceId, deviceId)) {
                    contactFirstSync = true;
                    AppLog.info("YN", "lastMacAddress: " + lastDeviceId + " macAddress=" + deviceId);
                }
            } else {
                if (pro.bSynSign) {
                    AppLog.verbose("processLogin", "getContactList().size=" + contactCache.getFriends().size() + " pro.bSynSign" + pro.bSynSign);
                    if (isTeacherMode()) {
                        requestTeacherContacts((byte) 1);
                    } else {
                        requestParentContacts((byte) 1);
                    }
                } else {
                    AppLog.verbose("processLogin", "getContactList().size=" + contactCache.getFriends().size() + " getSessionList().size()=" + MessageSyncSessionManager.getInstance().getSessions().size());
                    if (MessageSyncSessionManager.getInstance().getSessions().size() <= 0) {
                        MessageManager.getInstance().loadTopics();
                        syncMessageSession();
                    } else {
                        onLoginSuccess();
                    }
                }
            }

            if (Engine.getInstance().isTeacher()) {
                requestMasterContacts();
            }

            requestForumList();

            final NoticeStore store = NoticeStore.getInstance();
            store.requestNoticeList(true, 1);
            store.requestNoticeList(true, 2);
            EvaluationReplyDao.getInstance().requestReplies(true, 4);
            pullMyInfo();

            if (isTeacherMode()) {
                requestSmartSilent();
            }

            requestIOSToken();

            AccountManager.getInstance().fetchAccountInfo();

        } else {
            markDisconnected();
            Intent intent = new Intent();
            intent.setAction(broadcastAction);
            intent.putExtra("msg", 22);
            sendAppBroadcast(intent);
        }
    }


    /**
     * Skips when reconnecting is disabled. Without a network it marks the state disconnected and
     * retries in 5 s. Otherwise it builds the client once, with mainHandler for its events, and
     * connects.
     */
    public void reconnect() {
        AppLog.info("YN", "reconnect()");
        if (!canReconnect) {
            AppLog.info("YN", "canReconnect is false");
            return;
        }
        if (!AppUtils.isNetworkAvailable(this)) {
            AppLog.info("YN", "network is disabled");
            markDisconnected();
            mainHandler.sendEmptyMessageDelayed(7, 5000L);
            return;
        }
        if (connection == null) {
            connection = new NetClient(mainHandler, ServerConfig.serverHost,
                    ServerConfig.serverPort);

        }
        connection.connect();
    }

    /**
     * Sync type 1 is the value processSubscribeState saves into the user's phone book state.
     */
    public void requestSubscribeState() {
        UserGetSubscribeStateProtocol pro = new UserGetSubscribeStateProtocol();
        pro.command = 20743;
        pro.synType = 1;
        byte[] packet = pro.clientPack();
        sendCommand(new ServiceRequest(1, 0L, packet));
    }


    /**
     * Returns -1 when no connection has been built yet.
     */
    public int getConnectionState() {
        return connection != null ? connection.getState() : -1;
    }


    public void logout() {
        AppLog.debug("XXT", "logout");
        UserLogoutProtocol pro = new UserLogoutProtocol();
        pro.command = 4355;
        sendCommand(new ServiceRequest(1, 0L, pro.clientPack()));
    }

    /**
     * Applies a favourites reply by operation type. 1 finds missing ids and broadcasts msg 6 with
     * state 59. 2 syncs the cache and refreshes. 3 forwards the protocol. 4 and 6 mark rows
     * uploaded (action 0). 5 and 7 delete rows. 8 moves messages between folders. Only 1 and 2
     * reach the broadcast at the end.
     */
    public void processFavorite(byte[] data) {
        UserFavoriteProtocol pro = new UserFavoriteProtocol();
        pro.clientUnpack(data);
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
        if (pro.errorCode == 0) {
            FavoriteCache favoriteCache = FavoriteCache.getInstance();
            Intent intent = new Intent();
            switch (pro.operaType) {
                case 1:
                    favoriteCache.computeMissingIds(pro.favoriteIDs, pro.messageIDs);
                    intent.setAction(broadcastAction);
                    intent.putExtra("msg", 6);
                    intent.putExtra("state_id", 59);
                    break;
                case 2:
                    favoriteCache.syncFromProtocol(pro);
                    intent.setAction(broadcastAction);
                    intent.putExtra("msg", 2);
                    break;
                case 3:
                    broadcastProtocol(pro);
                    return;
                case 4: {
                    ContentValues values = new ContentValues();
                    values.put("favorite_detail_upload_action", (byte) 0);
                    String[] arg1 = new String[]{pro.favoriteID + "", userId + ""};
                    database.update("favorite_table", values, "favorite_id = ?  and userId=? ", arg1);
                    return;
                }
                case 5: {
                    String[] arg = new String[]{pro.favoriteID + "", userId + ""};
                    database.execSQL("delete from favorite_table where favorite_id = ?  and userId=? ", arg);
                    return;
                }
                case 6: {
                    ContentValues values2 = new ContentValues();
                    values2.put("favorite_detail_upload_action", (byte) 0);
                    String[] favorite2 = new String[]{pro.favoriteID + "", pro.messageID + "", "" + userId};
                    database.update("favorite_detail_table", values2, "favorite_id = ? and favorite_msg_id =? and userId=? ", favorite2);
                    return;
                }
                case 7:
                    for (int i = 0; i < pro.messageDelIDs.length; i++) {
                        String[] arg2 = new String[]{pro.favoriteID + "", pro.messageDelIDs[i] + "", userId + ""};
                        database.execSQL("delete from favorite_detail_table where favorite_id = ? and favorite_msg_id = ?  and userId=? ", arg2);
                    }
                    return;
                case 8:
                    // A move deletes each message's row from the source folder, then marks the row
                    // under the destination folder as uploaded.
                    for (int i = 0; i < pro.messageReAllotIDs.length; i++) {
                        String[] deleteArgs = new String[]{pro.srcFavoriteID + "", pro.messageReAllotIDs[i] + "", userId + ""};
                        database.execSQL("delete from favorite_detail_table where favorite_id = ? and favorite_msg_id = ?  and userId=? ", deleteArgs);

                        ContentValues values3 = new ContentValues();
                        values3.put("favorite_detail_upload_action", (byte) 0);
                        String[] updateArgs = new String[]{pro.destFavoriteID + "", pro.messageReAllotIDs[i] + "", userId + ""};
                        database.update("favorite_detail_table", values3, "favorite_id = ? and favorite_msg_id =? and userId=? ", updateArgs);
                    }
                    return;
                default:
                    return;
            }
            sendAppBroadcast(intent);
        } else {
            broadcastInfo(pro.errorInfo);
        }
    }

    /**
     * Saves the licence expiry in memory and on disk; a failed reply changes nothing.
     */
    public void processExpireTime(byte[] data) {
        ExpireTimeProtocol pro = new ExpireTimeProtocol();
        pro.clientUnpack(data);
        if (pro.errorCode == 0) {
            RechargeManager.getInstance().getLicenseInfo().setExpireDate(pro.expireTime);
            String str = AppUtils.formatDateWithPattern(pro.expireTime, "yyyy-MM-dd");
            RechargeManager.getInstance().saveExpireDate(pro.expireTime);
            AppLog.info("YN", "pro.expireTime=" + str);
        }
    }

    public void processDenomination(byte[] data) {
        DenominationProtocol pro = new DenominationProtocol();
        pro.clientUnpack(data);
        broadcastProtocol(pro);
    }

    /**
     * A reply without an expiry date is just forwarded. With one, the licence is marked valid, the
     * date is saved, and msg 14 carries it as "yyyy-MM-dd".
     */
    public void processRecharge(byte[] data) {
        RechargeProtocol pro = new RechargeProtocol();
        pro.clientUnpack(data);
        if (pro.expireTime == null) {
            broadcastProtocol(pro);
        } else {
            LicenseInfo licenseInfo = RechargeManager.getInstance().getLicenseInfo();
            licenseInfo.setExpireDate(pro.expireTime);
            licenseInfo.setValid(true);

            String str = AppUtils.formatDateWithPattern(pro.expireTime, "yyyy-MM-dd");
            RechargeManager.getInstance().saveExpireDate(pro.expireTime);

            Intent intent = new Intent();
            intent.setAction(broadcastAction);
            intent.putExtra("msg", 14);
            intent.putExtra("recharge_expire_date", str);
            sendAppBroadcast(intent);
        }
    }

    /**
     * Mode comes from the application object, while login and requestUserFlag read
     * Engine.isTeacher().
     */
    public boolean isTeacherMode() {
        return MSApplication.getInstance().isTeacher();
    }

    /**
     * Sends the app's version code and name. processClientUpgrade (case 4688) unpacks the same
     * protocol type.
     */
    public void checkNewVersion() {
        AppLog.info("YN", "autoCheckNewVersion");

        ClientUpgradeCheckProtocol pro = new ClientUpgradeCheckProtocol();
        pro.command = 4681;
        pro.version = getAppVersionCode();
        pro.vesionNum = AppUtils.getVersionName(this);
        AppLog.info("vsersion:" + AppUtils.getVersionName(this));
        byte[] packet = pro.clientPack();
        if (packet != null) {
            sendCommand(new ServiceRequest(1, 0L, packet));
        }
    }

    public void processUserAccount(byte[] data) {
        UserAccountProtocol protocol = new UserAccountProtocol();
        protocol.clientUnpack(data);
        broadcastProtocol(protocol);
    }

    public void processFeedback(byte[] data) {
        FeedbackProtocol protocol = new FeedbackProtocol();
        protocol.clientUnpack(data);
        broadcastProtocol(protocol);
    }

    /** Reconnects when the saved user should be online and the socket is not connected. */
    public void checkConnection() {
        UserInfo2 userInfo = UserInfoManager.getInstance().getUserInfo();
        // needLogin 1 is set by processConnectionDrop, so a user dropped by the server stays
        // offline here.
        if (userInfo.getUserId() > 0 && userInfo.getNeedLogin() != 1
                && (connection == null || !connection.isConnected())) {
            reconnect();
        }
    }

    /**
     * This overload sends no command; it only connects and reports the result to the listener.
     */
    public void sendCommand(NetStateListener listener) {
        connectWithCallback(listener);
    }

    /** The account switch's reset: the messages go and the session waits for the next login. */
    public void clearMessages() {
        MessageManager.getInstance().reset();
        // State 0 makes isLoggedIn false, so the next login() sends a real login request rather
        // than replaying onLoginSuccess.
        setLoginState(0);
    }
}
