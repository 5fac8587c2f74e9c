/*
 * Routes an Android app's single activity between its screens and passes background-service events
 * on to them. showScreen maps an integer screen id to a new fragment and places it into the
 * main_frame and bottom_frame containers through replaceScreens, showScreens or
 * replaceBottomScreen, keeping screenId, currentScreen and the reusable tab bar in step. goBack
 * and popBackStack unwind screenHistory, a list of ids that is pushed when a screen is opened with
 * history. start() registers InnerMessageReceiver, whose integer msg codes open screens, show
 * progress or refresh currentScreen and bottomScreen, and stop() unregisters it. Screens pass data
 * to each other through the shared fields, the tag-keyed screenArgs bundles and screenParams, and
 * the many small methods at the end only forward to these members.
 */
package com.obnolio.xiaoxuntong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.ForumDao;
import com.obnolio.xiaoxuntong.manager.homework.HomeworkManager;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.net.NetCallback;
import com.obnolio.xiaoxuntong.net.NetStateListener;
import com.obnolio.xiaoxuntong.login.LoginManager;
import com.obnolio.xiaoxuntong.plugin.stub.XXTHandlerLogin;
import com.obnolio.xiaoxuntong.sdk.XXTApiProtocol;
import com.obnolio.xiaoxuntong.screens.AboutLawScreen;
import com.obnolio.xiaoxuntong.screens.AboutScreen;
import com.obnolio.xiaoxuntong.screens.AccountRechargeScreen;
import com.obnolio.xiaoxuntong.screens.AddContactScreen;
import com.obnolio.xiaoxuntong.screens.AggregateChatListScreen;
import com.obnolio.xiaoxuntong.screens.AppMarketItemDetailScreen;
import com.obnolio.xiaoxuntong.screens.AvatarClipScreen;
import com.obnolio.xiaoxuntong.screens.LoginScreen;
import com.obnolio.xiaoxuntong.screens.BirthdayPickerScreen2;
import com.obnolio.xiaoxuntong.screens.BottomTabScreen;
import com.obnolio.xiaoxuntong.screens.BucketListScreen;
import com.obnolio.xiaoxuntong.screens.ChangeChildInfoScreen;
import com.obnolio.xiaoxuntong.screens.ChangeIdentityScreen;
import com.obnolio.xiaoxuntong.screens.ChangeNameScreen;
import com.obnolio.xiaoxuntong.screens.ChangeSignatureScreen;
import com.obnolio.xiaoxuntong.screens.ChangeTeachInfoScreen;
import com.obnolio.xiaoxuntong.screens.ChangeTopicNameScreen;
import com.obnolio.xiaoxuntong.screens.MessageListScreen2;
import com.obnolio.xiaoxuntong.screens.ChooseSchoolToneScreen;
import com.obnolio.xiaoxuntong.screens.CircleNewScreen;
import com.obnolio.xiaoxuntong.screens.ClassForumFragment;
import com.obnolio.xiaoxuntong.screens.ClassMemberListScreen;
import com.obnolio.xiaoxuntong.screens.ClassSettingScreen;
import com.obnolio.xiaoxuntong.screens.CloudWebScreen;
import com.obnolio.xiaoxuntong.screens.ContactAliasScreen;
import com.obnolio.xiaoxuntong.screens.ContactDetailScreen;
import com.obnolio.xiaoxuntong.screens.ContactScreen;
import com.obnolio.xiaoxuntong.screens.CreateGroupScreen;
import com.obnolio.xiaoxuntong.screens.ReceiptStatisticsScreen;
import com.obnolio.xiaoxuntong.screens.FavoriteEditScreen;
import com.obnolio.xiaoxuntong.screens.FavoriteListScreen;
import com.obnolio.xiaoxuntong.screens.FavoriteMsgDetail;
import com.obnolio.xiaoxuntong.screens.FavoriteScreen;
import com.obnolio.xiaoxuntong.screens.AddFavoriteScreen;
import com.obnolio.xiaoxuntong.screens.RenameFavoriteScreen;
import com.obnolio.xiaoxuntong.screens.ForumBgClipScreen;
import com.obnolio.xiaoxuntong.screens.ForumBrowseImagesScreen;
import com.obnolio.xiaoxuntong.screens.ForumDetailScreen;
import com.obnolio.xiaoxuntong.screens.ForumListScreen;
import com.obnolio.xiaoxuntong.screens.ForumNoticeListScreen;
import com.obnolio.xiaoxuntong.screens.ForumPersonalBgClipScreen;
import com.obnolio.xiaoxuntong.screens.ForumPhotoSaveScreen;
import com.obnolio.xiaoxuntong.screens.ForumPublishTopicScreen;
import com.obnolio.xiaoxuntong.screens.ForumTopicDetailScreen;
import com.obnolio.xiaoxuntong.screens.ForumTopicContentScreen;
import com.obnolio.xiaoxuntong.screens.ForumTopicListScreen;
import com.obnolio.xiaoxuntong.screens.GeneralSettingScreen;
import com.obnolio.xiaoxuntong.screens.GroupDetailScreen;
import com.obnolio.xiaoxuntong.screens.GroupContactScreen;
import com.obnolio.xiaoxuntong.screens.GroupListScreen;
import com.obnolio.xiaoxuntong.screens.GroupMemberListScreen;
import com.obnolio.xiaoxuntong.screens.GroupMessageSendDetailScreen;
import com.obnolio.xiaoxuntong.screens.GroupNameScreen;
import com.obnolio.xiaoxuntong.screens.GuestLoginFragment;
import com.obnolio.xiaoxuntong.screens.GuideScreen;
import com.obnolio.xiaoxuntong.screens.ImageBrowserScreen;
import com.obnolio.xiaoxuntong.screens.LaunchScreen;
import com.obnolio.xiaoxuntong.screens.LoadingScreen;
import com.obnolio.xiaoxuntong.screens.MessageStateScreen;
import com.obnolio.xiaoxuntong.screens.MobileCardRechargeScreen;
import com.obnolio.xiaoxuntong.screens.MobileCardSelectScreen;
import com.obnolio.xiaoxuntong.screens.MyAccountScreen;
import com.obnolio.xiaoxuntong.screens.MyselfScreen;
import com.obnolio.xiaoxuntong.screens.NewContactScreen;
import com.obnolio.xiaoxuntong.screens.OpenWayScreen;
import com.obnolio.xiaoxuntong.screens.PhoneSearchScreen;
import com.obnolio.xiaoxuntong.screens.PhotoBrowseScreen;
import com.obnolio.xiaoxuntong.screens.PhotoSelectScreen;
import com.obnolio.xiaoxuntong.screens.PortraitClipScreen;
import com.obnolio.xiaoxuntong.screens.PubAccountListScreen;
import com.obnolio.xiaoxuntong.screens.ReceiverGroupSelectScreen;
import com.obnolio.xiaoxuntong.screens.ReceiverSelectFragment;
import com.obnolio.xiaoxuntong.screens.RechargeLxcCardScreen;
import com.obnolio.xiaoxuntong.screens.SearchOfficialAccountScreen;
import com.obnolio.xiaoxuntong.screens.SendSmsScreen;
import com.obnolio.xiaoxuntong.screens.SendingTypeSelectScreen;
import com.obnolio.xiaoxuntong.screens.SetAvatarScreen;
import com.obnolio.xiaoxuntong.screens.SettingFontSizeScreen;
import com.obnolio.xiaoxuntong.screens.SettingFragment;
import com.obnolio.xiaoxuntong.screens.SettingMsgRemindScreen;
import com.obnolio.xiaoxuntong.screens.SettingPrivacyParentScreen;
import com.obnolio.xiaoxuntong.screens.SettingPrivacyTeacherPhoneSetScreen;
import com.obnolio.xiaoxuntong.screens.SettingPrivacyTeacherScreen;
import com.obnolio.xiaoxuntong.screens.SettingRemindTimeScreen;
import com.obnolio.xiaoxuntong.screens.SplashScreen;
import com.obnolio.xiaoxuntong.screens.StudyAndEducationScreen;
import com.obnolio.xiaoxuntong.screens.TeachInfoFragment;
import com.obnolio.xiaoxuntong.screens.TimeSettingScreen;
import com.obnolio.xiaoxuntong.screens.ToneChooseScreen;
import com.obnolio.xiaoxuntong.screens.ToneSettingScreen;
import com.obnolio.xiaoxuntong.screens.MessageListScreen;
import com.obnolio.xiaoxuntong.screens.TopicDeleteScreen;
import com.obnolio.xiaoxuntong.screens.TopicDetailScreen;
import com.obnolio.xiaoxuntong.screens.UserInfoScreen;
import com.obnolio.xiaoxuntong.screens.VideoPlayerScreen2;
import com.obnolio.xiaoxuntong.screens.VideoPlayerScreen;
import com.obnolio.xiaoxuntong.screens.VideoRecorderScreen;
import com.obnolio.xiaoxuntong.screens.WebViewDetailScreen;
import com.obnolio.xiaoxuntong.screens.WelcomeScreen;
import com.obnolio.xiaoxuntong.screens.applications.ApplicationsScreen;
import com.obnolio.xiaoxuntong.screens.applications.MessagesScreen;
import com.obnolio.xiaoxuntong.screens.applications.MineSettingsScreen;
import com.obnolio.xiaoxuntong.screens.applications.ResourcesScreen;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.screens.SwitchAccountFragment;
import com.obnolio.xiaoxuntong.screens.UpdateGuideScreen;
import com.obnolio.xiaoxuntong.screens.camera.CameraConfigTimeScreen;
import com.obnolio.xiaoxuntong.screens.camera.CameraPlayScreen;
import com.obnolio.xiaoxuntong.screens.classreport.ClassAlbumScreen;
import com.obnolio.xiaoxuntong.screens.classreport.ClassReportPhotoScreen;
import com.obnolio.xiaoxuntong.screens.classreport.ClassReportUploadScreen;
import com.obnolio.xiaoxuntong.screens.classreport.ClassSelectScreen;
import com.obnolio.xiaoxuntong.screens.contactselect.ContactSelectScreen;
import com.obnolio.xiaoxuntong.screens.contactselect.EvaluationDetailScreen;
import com.obnolio.xiaoxuntong.screens.contactselect.RecipientSelectScreen;
import com.obnolio.xiaoxuntong.screens.contactselect.SendEvaluationScreen;
import com.obnolio.xiaoxuntong.screens.contactselect.SendedNoticeListScreen;
import com.obnolio.xiaoxuntong.screens.contactselect.SentEvaluationScreen;
import com.obnolio.xiaoxuntong.screens.homework.HomeworkDetailScreen;
import com.obnolio.xiaoxuntong.screens.homework.HomeworkFeedbackDetailScreen;
import com.obnolio.xiaoxuntong.screens.homework.HomeworkFeedbackSendScreen;
import com.obnolio.xiaoxuntong.screens.homework.HomeworkHistoryListScreen;
import com.obnolio.xiaoxuntong.screens.homework.HomeworkSendScreen;
import com.obnolio.xiaoxuntong.screens.inspection.ClassInspectionCreateScreen;
import com.obnolio.xiaoxuntong.screens.inspection.ClassInspectionDetailScreen;
import com.obnolio.xiaoxuntong.screens.inspection.ClassInspectionListScreen;
import com.obnolio.xiaoxuntong.screens.inspection.InspectionDetailScreen;
import com.obnolio.xiaoxuntong.screens.inspection.SchoolInspectionListScreen;
import com.obnolio.xiaoxuntong.screens.inspection.SchoolSituationScreen;
import com.obnolio.xiaoxuntong.screens.inspection.ScoreListScreen;
import com.obnolio.xiaoxuntong.screens.inspection.TemplateEditScreen;
import com.obnolio.xiaoxuntong.screens.inspection.TemplateEditScreen2;
import com.obnolio.xiaoxuntong.screens.inspection.TemplateListScreen;
import com.obnolio.xiaoxuntong.screens.leave.AskLeaveFragment;
import com.obnolio.xiaoxuntong.screens.leave.LeaveDetailFragment;
import com.obnolio.xiaoxuntong.screens.leave.LeaveRecordFragment;
import com.obnolio.xiaoxuntong.screens.leave.LeaveRequestScreen;
import com.obnolio.xiaoxuntong.screens.valnerel.ValneRelScreen;
import com.obnolio.xiaoxuntong.screens.notice.HomeScreen;
import com.obnolio.xiaoxuntong.screens.notice.NoticeContactSelectScreen;
import com.obnolio.xiaoxuntong.screens.notice.NoticeDetailFragment;
import com.obnolio.xiaoxuntong.screens.notice.NoticeReceivedScreen;
import com.obnolio.xiaoxuntong.screens.notice.NoticeSendScreen;
import com.obnolio.xiaoxuntong.screens.notice.SelectRecipientFragment;
import com.obnolio.xiaoxuntong.screens.notice.SendedNoticeScreen;
import com.obnolio.xiaoxuntong.screens.reschedule.RescheduleApplyScreen;
import com.obnolio.xiaoxuntong.screens.reschedule.RescheduleDetailScreen;
import com.obnolio.xiaoxuntong.screens.reschedule.RescheduleListScreen;
import com.obnolio.xiaoxuntong.screens.schedule.ScheduleScreen;
import com.obnolio.xiaoxuntong.screens.signin.SignInMainFragment2;
import com.obnolio.xiaoxuntong.screens.signin.SignInMainScreen;
import com.obnolio.xiaoxuntong.screens.signin.SignInParentDetailScreen;
import com.obnolio.xiaoxuntong.screens.signin.SignInPublishFragment;
import com.obnolio.xiaoxuntong.screens.signin.SignInTeacherTaskDetailScreen;
import com.obnolio.xiaoxuntong.screens.signin.SignInTemplateDetailScreen;
import com.obnolio.xiaoxuntong.screens.signin.TeacherNewSignInTaskScreen;
import com.obnolio.xiaoxuntong.screens.signin.TeacherSignInTaskScreen;
import com.obnolio.xiaoxuntong.screens.zxing.activity.CaptureActivity;
import com.obnolio.xiaoxuntong.screens.zxing.activity.ScanResultActivity;
import com.obnolio.xiaoxuntong.screens.zxing.activity.ScanResultScreen;
import com.obnolio.xiaoxuntong.service.MessageService;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.FileUtils;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;

import java.util.ArrayList;

import org.matomo.sdk.QueryParams;
import org.matomo.sdk.TrackMe;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.extra.TrackHelper;

/**
 * One instance, made by getInstance, is shared by every caller, so its public fields act as
 * app-wide state that one screen writes and the next reads.
 */
public class Engine {
    /**
     * Null until the first getInstance call.
     */
    private static Engine instance;
    private static final String className;
    /**
     * Starts false once the static block has loaded the native library; the receiver's
     * login-success branch reads it, and being public and static it can be set from other code.
     */
    public static boolean webpReady;

    /**
     * Web-page settings passed between screens: setScreenParams writes them and getScreenParams
     * reads them. Case 57 replaces them with the feedback page's values, and case 98 rearranges
     * their fields in place.
     */
    private ResourceUrlBuilder screenParams;
    /**
     * Built on the first registerSmsReceiver call and reused afterwards, so unregisterSmsReceiver
     * always names the same object that was registered.
     */
    private SmsVerifyCodeReceiver smsReceiver;
    /**
     * The screen that receivers and many helpers talk to. replaceScreens and showScreens set it to
     * the new main fragment, replaceBottomScreen sets it to the fragment it hides, and
     * setCurrentScreen refuses the tab bar.
     */
    private BaseScreenFragment currentScreen;
    /**
     * The tab bar fragment, created on demand by the tab cases of showScreen and by refreshScreen,
     * then reused so its state survives while pages are swapped beneath it; hideBottomFrame
     * removes it from its container but this reference stays.
     */
    private BottomTabScreen bottomScreen;
    private LoadingScreen loadingScreen;// 根据接受消息的进度刷新进度条
    /**
     * Each start() creates a new receiver; stop() unregisters whichever one this field holds at
     * that time.
     */
    private InnerMessageReceiver innerReceiver;
    /**
     * Cached by case 113 so that returning to the aggregate chat list shows the same fragment
     * instance instead of a new one.
     */
    private AggregateChatListScreen aggregateChatListScreen;
    private boolean locked;
    /**
     * Bundle of bundles keyed by tag. putScreenArgs stores one bundle per tag and showScreen hands
     * it to the new fragment through getScreenArgs; nothing here clears an entry, so a tag keeps
     * its last bundle until it is replaced.
     */
    private Bundle screenArgs;

    public String pageTitle;
    public int pendingErrorCode;
    public String pickedPhotoPath;
    /**
     * This is null until start() or setScreenHistory, and every history push or pop needs it.
     */
    public ArrayList<Integer> screenHistory;
    public int lastState;
    /**
     * Cache of the class-id preference, refreshed by loadClassId; getClassId and setClassId work
     * on the preference directly and leave this field as it was.
     */
    public long classId;
    /**
     * Set only by setRole; isTeacher does not read it but asks the application object.
     */
    public int userType;
    private String lastMessage;
    private String customer;

    /**
     * This is the base action only; start() appends the role suffix.
     */
    public String receiveAction = "com.obnolio.xiaoxuntong.action.RECV_MSG";
    private WebView webView = null;
    public boolean hasLoggedIn = false;
    public XXTApiProtocol.XXTReq request = new XXTApiProtocol.XXTReq();
    public String title = "";
    public String subtitle = "";
    public String content = "";
    public String loginOtherDeviceTime = null;
    public String hint = "";
    public boolean forceEnter = false; // 强制进入APP
    public boolean forceLogin = false; // 强制登录
    /**
     * A topic to open once the app resumes. resumeScreen uses it when it is above zero and then
     * resets it to zero, so it is acted on at most once.
     */
    private long msgTopicId = 0L;
    /**
     * Id of the screen last passed to showScreen, or -1 before any screen is shown. resumeScreen,
     * goBack and the receiver's branches choose their path from it.
     */
    public int screenId = -1;
    /**
     * Holds the tab index last given to showBottomBar, not a screen id: after screen 2 it is 10.
     */
    private int lastScreenId = -1;
    public String tempInfo = "";
    public String tempNote = "";
    public boolean sendEnabled = true;
    // State that screens hand to each other through the engine.
    public String photoPath;
    public String mPath;
    public String imagePath;
    public String lastLoadedUrl;
    public String xxtUserId;
    public String loginRedirect = "";
    public String loginHint = "";
    public boolean showLoginHint;
    public boolean isTextPublish;
    public boolean imagesEnabled = true;
    public int currentViewId;

    static {
        System.loadLibrary("webp");
        className = Engine.class.getCanonicalName();
        webpReady = false;
    }

    /**
     * 启动后恢复界面：首次进入时显示启动页或进入主页，否则打开待显示的话题
     */
    private void resumeScreen() {
        // getUserInfo() is dereferenced here, so user info must be loaded before start().
        AppLog.info("XXT", "userId=" + UserInfoManager.getInstance().getUserInfo().getUserId());
        AppLog.info("XXT", "screen state =" + screenId);
        // The message service may be absent; when it exists, its connection is checked before any
        // screen is chosen.
        if (MSApplication.getInstance().getMessageService() != null) {
            MSApplication.getInstance().getMessageService().checkConnection();
        }
        // A negative id means nothing has been shown yet. On a fresh start the splash screen 132
        // is shown when the launch preference asks for it; otherwise enterPage picks the main tabs
        // or login.
        if (screenId < 0) {
            if (PreferenceUtil.getInstance().isDisplayLaunch()) {
                showScreen(132, false);
            } else {
                enterPage();
            }
        } else {
            AppLog.info("XXT", "screen msgTopicId =" + msgTopicId);
            // On a resume with a pending topic id, the topic is looked up, made current and its
            // chat screen 10 opened with history. The id is reset whether or not the topic was
            // found, so a missing topic is not tried again.
            if (msgTopicId > 0L) {
                Topic topic = MessageManager.getInstance().getTopicById(msgTopicId);
                if (topic != null) {
                    MessageManager.getInstance().setCurrentTopic(topic);
                    showScreenWithHistory(10);
                }
                msgTopicId = 0L;
            }
        }
    }

    /**
     * The first call creates the shared instance, which every later call returns.
     */
    public static Engine getInstance() {
        if (instance == null) {
            instance = new Engine();
        }
        return instance;
    }

    /**
     * Sets the service's contact pull-update flag; with no service running the call does nothing.
     */
    public void pauseService() {
        if (getMessageService() != null) {
            getMessageService().setContactPullUpdate(true);
        }
    }

    public ArrayList<Integer> getScreenHistory() {
        return screenHistory;
    }

    public boolean isGuest() {
        return PreferenceUtil.getInstance().isGuest();
    }

    public boolean isStudentMode() {
        return PreferenceUtil.getInstance().isStudent();
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * 移除上一级历史屏幕(screen)
     */
    public void popScreenHistory() {
        // size becomes the index of the last entry, or -1 for a null list. With history [2, 22,
        // 23] it is 2 and 23 is removed; an empty list gives -1 and nothing is removed.
        int size = screenHistory != null ? screenHistory.size() - 1 : -1;
        if (screenHistory != null && size >= 0) {
            screenHistory.remove(size);
        }
    }

    public MessageService getMessageService() {
        return MSApplication.getInstance().getMessageService();
    }

    /**
     * True only when the service exists and reports a logged-in session; with no service the
     * result is false.
     */
    public boolean isServiceConnected() {
        if (MSApplication.getInstance().getMessageService() != null) {
            return MSApplication.getInstance().getMessageService()
                    .isLoggedIn();
        }
        return false;
    }

    public int getLastScreenId() {
        return lastScreenId;
    }

    public long loadClassId() {
        // The value comes from the class-id preference that setClassId writes. The field is
        // refreshed on every call, so reading classId directly can be stale.
        classId = PreferenceUtil.getInstance().getPreClassId();
        return classId;
    }

    public String getClassName() {
        // This returns the name stored by setClassName.
        return PreferenceUtil.getInstance().getPreClassName();
    }

    public String getClientKey() {
        return "00112233445566778899aabbccddeeff";
    }

    public String getClientSecret() {
        return "ffeeddccbbaa99887766554433221100";
    }

    public String getAesKey() {
        return "0123456789abcdef0123456789abcdef";
    }

    public String getAesIv() {
        return "0123456789abcdef0123456789abcdef";
    }

    /**
     * 获取路径
     */
    public String getRealPathFromUri(Uri uri) {
        // The path is resolved before the uri is validated; when FileUtils.isValid rejects the
        // uri, the resolved path is dropped and null is returned.
        String path = FileUtils.getPath(getActivity(), uri);
        if (!FileUtils.isValid(getActivity(), uri)) {
            return null;
        }
        return path;
    }

    /**
     * Marks the tab bar ready, then selects and highlights the tab at the index. Without a tab bar
     * nothing happens and lastScreenId keeps its value. Callers pass tab indexes: screen 2 uses
     * 10, screens 131 and 152 use 14, screen 110 uses 3, and the guest pages use 1, 2 and 0.
     */
    public void showBottomBar(int index) {
        resetBottomScreen();
        if (bottomScreen != null) {
            bottomScreen.setCurrentIndex(index);
            bottomScreen.updateTabIcons(index);
            lastScreenId = index;
        }
    }

    public void showScreen(int screenId_, boolean needKeepOldScreen) {
        // Before switching, the soft keyboard is closed against the outgoing screen's window. This
        // is skipped when there is no current screen or it has no view yet.
        if (getCurrentScreen() != null && getCurrentScreen().getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentScreen().getView()
                    .getWindowToken(), 0);
        }
        if (needKeepOldScreen) {
            // This pushes the id being left, not screenId_, because screenId still holds the old
            // value until the end of this method. goBack pops this entry to return. screenHistory
            // must already exist; start() or setScreenHistory provides it.
            screenHistory.add(screenId);
        }
        // 主屏幕用replaceScreens显示，subScreen用showScreens显示，stackScreen加入返回栈
        BaseScreenFragment mainScreen = null;
        BaseScreenFragment subScreen = null;
        BaseScreenFragment stackScreen = null;
        // Each case fills at most one of three slots: mainScreen replaces the main container,
        // subScreen goes through showScreens, and stackScreen is stacked with a back-stack entry.
        // Tab pages call replaceScreens themselves with the tab bar and leave all slots null. An
        // id with no case, such as 35 or 94, shows nothing but still becomes screenId.
        switch (screenId_) {
            case 0:
                hideBottomFrame();
                mainScreen = new WelcomeScreen();
                break;
            case 1: {
                hideBottomFrame();
                LoginScreen loginFragment = new LoginScreen();
                mainScreen = loginFragment;
                // screenId still holds the id being left, so the login screen receives the screen
                // it was opened from; after guest tab 103 it receives 103.
                loginFragment.setPendingCode(screenId);
                break;
            }
            case 2:
                // The tab bar is built once and then reused by every tab case.
                if (bottomScreen == null) {
                    bottomScreen = new BottomTabScreen();
                }
                // The messages page and the tab bar are placed in one transaction, then tab 10 is
                // selected. mainScreen stays null, so nothing more is placed after the switch.
                replaceScreens(new MessagesScreen(), bottomScreen);
                showBottomBar(10);
                break;
            case 3:
                hideBottomFrame();
                mainScreen = new ContactScreen();
                break;
            case 4:
                hideBottomFrame();
                mainScreen = new GroupDetailScreen();
                break;
            case 5:
                hideBottomFrame();
                mainScreen = new GroupMessageSendDetailScreen();
                break;
            case 6: // every caller sets the contact first and means its detail
            case 7:
            case 8:
                hideBottomFrame();
                mainScreen = new ContactDetailScreen();
                break;
            case 9:
                hideBottomFrame();
                mainScreen = new GroupMemberListScreen();
                break;
            case 10:
                hideBottomFrame();
                mainScreen = new MessageListScreen();
                break;
            case 11:
                hideBottomFrame();
                mainScreen = new ReceiverSelectFragment();
                break;
            case 12:
                hideBottomFrame();
                mainScreen = new ReceiverGroupSelectScreen();
                break;
            case 13:
                hideBottomFrame();
                mainScreen = new NewContactScreen();
                break;
            case 14:
                hideBottomFrame();
                mainScreen = new TopicDetailScreen();
                break;
            case 15:
                hideBottomFrame();
                mainScreen = new MessageStateScreen();
                break;
            case 16:
                hideBottomFrame();
                mainScreen = new TopicDetailScreen();
                break;
            case 17:
                hideBottomFrame();
                mainScreen = new ChangeTopicNameScreen();
                break;
            case 18:
                // Each visit creates a new loading screen; keeping it in loadingScreen lets
                // progress messages (msg 8) reach it.
                loadingScreen = new LoadingScreen();
                hideBottomFrame();
                mainScreen = loadingScreen;
                break;
            case 19:
                hideBottomFrame();
                mainScreen = new MessageStateScreen();
                break;
            case 20:
                // Shown through showScreens with no bottom fragment, so the tab bar is hidden
                // there rather than by a hideBottomFrame call here.
                subScreen = new TopicDeleteScreen();
                break;
            case 21:
                hideBottomFrame();
                mainScreen = new MyselfScreen();
                break;
            case 22:
                hideBottomFrame();
                mainScreen = new MyAccountScreen();
                break;
            case 23:
                hideBottomFrame();
                mainScreen = new UserInfoScreen();
                break;
            case 24:
                hideBottomFrame();
                mainScreen = new TeachInfoFragment();
                break;
            case 25:
                hideBottomFrame();
                mainScreen = new PhoneSearchScreen();
                break;
            case 26:
                hideBottomFrame();
                mainScreen = new ChangeTeachInfoScreen();
                break;
            case 27:
                hideBottomFrame();
                mainScreen = new BirthdayPickerScreen2();
                break;
            case 28:
                hideBottomFrame();
                mainScreen = new ChangeNameScreen();
                break;
            case 29:
                hideBottomFrame();
                mainScreen = new AboutLawScreen();
                break;
            case 30:
                hideBottomFrame();
                mainScreen = new SettingMsgRemindScreen();
                break;
            case 31:
                hideBottomFrame();
                mainScreen = new ToneSettingScreen();
                break;
            case 32:
                hideBottomFrame();
                mainScreen = new ToneChooseScreen();
                break;
            case 41:
                hideBottomFrame();
                mainScreen = new SettingRemindTimeScreen();
                break;
            case 42:
                hideBottomFrame();
                mainScreen = new ChooseSchoolToneScreen();
                break;
            case 43:
                hideBottomFrame();
                mainScreen = new TimeSettingScreen();
                break;
            case 44:
                hideBottomFrame();
                mainScreen = new SettingFontSizeScreen();
                break;
            case 45:
                hideBottomFrame();
                mainScreen = new SettingPrivacyTeacherScreen();
                break;
            case 46:
                hideBottomFrame();
                mainScreen = new SettingPrivacyTeacherPhoneSetScreen();
                break;
            case 47:
                hideBottomFrame();
                mainScreen = new SettingPrivacyParentScreen();
                break;
            case 48:
                hideBottomFrame();
                mainScreen = new ChangeChildInfoScreen();
                break;
            case 49:
                hideBottomFrame();
                mainScreen = new AccountRechargeScreen();
                break;
            case 50:
                hideBottomFrame();
                mainScreen = new RechargeLxcCardScreen();
                break;
            case 51:
                hideBottomFrame();
                mainScreen = new MobileCardSelectScreen();
                break;
            case 52:
                hideBottomFrame();
                mainScreen = new GeneralSettingScreen();
                break;
            case 53:
                hideBottomFrame();
                mainScreen = new ImageBrowserScreen();
                break;
            case 54:
                hideBottomFrame();
                mainScreen = new ChangeIdentityScreen();
                break;
            case 55:
                hideBottomFrame();
                mainScreen = new PubAccountListScreen();
                break;
            case 56:
                hideBottomFrame();
                mainScreen = new MobileCardRechargeScreen();
                break;
            case 57: { // 意见反馈
                // Builds fresh web parameters for the feedback page and stores them before the
                // screen is created, overwriting any earlier screenParams.
                ResourceUrlBuilder params = new ResourceUrlBuilder();
                params.title = "意见反馈";
                params.url = ServerConfig.feedbackUrl;
                params.closeOnBack = true;
                params.loaded = false;
                params.showTitle = true;
                setScreenParams(params);
                hideBottomFrame();
                mainScreen = new WebViewDetailScreen();
                break;
            }
            case 58:
                hideBottomFrame();
                mainScreen = new SetAvatarScreen();
                break;
            case 59:
                hideBottomFrame();
                mainScreen = new FavoriteEditScreen();
                break;
            case 60:
                hideBottomFrame();
                mainScreen = new ContactAliasScreen();
                break;
            case 61:
                hideBottomFrame();
                mainScreen = new FavoriteEditScreen();
                break;
            case 62:
                hideBottomFrame();
                mainScreen = new SearchOfficialAccountScreen();
                break;
            case 63:
                hideBottomFrame();
                mainScreen = new FavoriteScreen();
                break;
            case 64:
                hideBottomFrame();
                mainScreen = new FavoriteListScreen();
                break;
            case 65:
                hideBottomFrame();
                mainScreen = new GuideScreen();
                break;
            case 66: // the folders' add button
                hideBottomFrame();
                mainScreen = new AddFavoriteScreen();
                break;
            case 67:
                hideBottomFrame();
                mainScreen = new FavoriteMsgDetail();
                break;
            case 68: { // the topic list, photo grid, photo save and video preview open publishing here
                hideBottomFrame();
                ForumPublishTopicScreen forumPublishTopicScreen = new ForumPublishTopicScreen();
                mainScreen = forumPublishTopicScreen;
                // The bundle comes from putScreenArgs under the same tag. If nothing was stored
                // under this tag but other tags exist, getScreenArgs yields null.
                forumPublishTopicScreen.setArguments(getScreenArgs(ForumPublishTopicScreen.TAG));
                break;
            }
            case 69: {
                ForumBgClipScreen forumPhotoClipScreen = new ForumBgClipScreen();
                subScreen = forumPhotoClipScreen;
                // The tag is the literal "ForumPhotoClipScreen", not a class constant, so callers
                // must store their arguments under exactly this text.
                forumPhotoClipScreen.setArguments(getScreenArgs("ForumPhotoClipScreen"));
                break;
            }
            case 70:
                // Stacked over the hidden current screen with a back-stack entry, so popBackStack
                // reveals the previous screen unchanged.
                stackScreen = new ForumBrowseImagesScreen();
                break;
            case 71: {
                hideBottomFrame();
                ForumDetailScreen forumDetailScreen = new ForumDetailScreen();
                mainScreen = forumDetailScreen;
                forumDetailScreen.setArguments(getScreenArgs(ForumDetailScreen.TAG));
                break;
            }
            case 72: { // a hot topic and a forum notice open their topic's detail here
                hideBottomFrame();
                ForumTopicDetailScreen forumTopicDetailScreen = new ForumTopicDetailScreen();
                mainScreen = forumTopicDetailScreen;
                forumTopicDetailScreen.setArguments(getScreenArgs(ForumTopicDetailScreen.className));
                break;
            }
            case 73: { // the forum list's rows open their forum here, alone rather than as a tab page shown later
                hideBottomFrame();
                ForumTopicListScreen forumTopicListScreen = new ForumTopicListScreen();
                forumTopicListScreen.setShowOnInit(true);
                // The list's class type is copied from ForumDao's current sort type at the moment
                // the screen is built.
                forumTopicListScreen.setClassType(ForumDao.getInstance().getSortType());
                mainScreen = forumTopicListScreen;
                break;
            }
            case 74: {
                ForumPhotoSaveScreen forumPhotoScreen = new ForumPhotoSaveScreen();
                subScreen = forumPhotoScreen;
                forumPhotoScreen.setArguments(getScreenArgs(ForumPhotoSaveScreen.TAG));
                break;
            }
            case 75:
                subScreen = new PhotoSelectScreen();
                break;
            case 76:
                subScreen = new ForumBgClipScreen();
                break;
            case 77:
                subScreen = new ForumPersonalBgClipScreen();
                break;
            case 78:
                hideBottomFrame();
                mainScreen = new ForumListScreen();
                break;
            case 79: // a folder's rename, from its row's menu
                hideBottomFrame();
                mainScreen = new RenameFavoriteScreen();
                break;
            case 80:
                subScreen = new PhotoBrowseScreen();
                break;
            case 81:
                hideBottomFrame();
                mainScreen = new ForumTopicContentScreen();
                break;
            case 82: { // the topic list's and the homepage's notice rows open the forum notices here
                hideBottomFrame();
                ForumNoticeListScreen forumNoticeListScreen = new ForumNoticeListScreen();
                mainScreen = forumNoticeListScreen;
                forumNoticeListScreen.setArguments(getScreenArgs(ForumNoticeListScreen.TAG));
                break;
            }
            case 83:
                hideBottomFrame();
                mainScreen = new ClassSettingScreen();
                break;
            case 84:
                stackScreen = new PortraitClipScreen();
                break;
            case 85:
                hideBottomFrame();
                mainScreen = new ChangeSignatureScreen();
                break;
            case 86:
                hideBottomFrame();
                mainScreen = new SettingFragment();
                break;
            case 87:
                hideBottomFrame();
                mainScreen = new AppMarketItemDetailScreen();
                break;
            case 88: // a picked picture's tile opens the upload list here
                hideBottomFrame();
                mainScreen = new PhotoBrowseScreen();
                break;
            case 89:
                hideBottomFrame();
                mainScreen = new AboutScreen();
                break;
            case 90:
                hideBottomFrame();
                mainScreen = new GroupNameScreen();
                break;
            case 91:
                hideBottomFrame();
                mainScreen = new CreateGroupScreen();
                break;
            case 92:
                hideBottomFrame();
                mainScreen = new GroupListScreen();
                break;
            case 93:
                hideBottomFrame();
                mainScreen = new OpenWayScreen();
                break;
            case 95:
                // The tab bar is created if absent but not shown: the frame is cleared and the
                // forum list fills the main container, leaving the bar ready for a later tab
                // screen.
                if (bottomScreen == null) {
                    bottomScreen = new BottomTabScreen();
                }
                hideBottomFrame();
                mainScreen = new ForumListScreen();
                break;
            case 96:
                hideBottomFrame();
                mainScreen = new SendSmsScreen();
                break;
            case 97:
                hideBottomFrame();
                mainScreen = new SendingTypeSelectScreen();
                break;
            case 98:
                // Most callers fill the fields the twin screens.WebViewActivity reads (sid: the
                // address, url: the title, loaded: with the session, sidPath, showTitle: post the
                // parameters); the page reads them as url, title, needParam, paramType, postParams.
                if (screenParams != null && screenParams.sid != null) {
                    // Worked case: with sid holding a page address and url holding "Notice", the
                    // page gets url set to that address and title set to "Notice", and the three
                    // flags move across in the same way. Clearing sid stops a second pass from
                    // remapping fields that were already moved.
                    screenParams.title = screenParams.url;
                    screenParams.url = screenParams.sid;
                    screenParams.needParam = screenParams.loaded;
                    screenParams.paramType = screenParams.sidPath;
                    screenParams.postParams = screenParams.showTitle;
                    screenParams.sid = null;
                }
                hideBottomFrame();
                mainScreen = new WebViewDetailScreen();
                break;
            case 100:
                hideBottomFrame();
                mainScreen = new UpdateGuideScreen();
                break;
            case 103: { // 游客模式：消息
                // Guest tabs show a placeholder page with an image and a caption instead of real
                // content. Login success later swaps each for its real tab: 103 for 2, 104 for
                // 159, 105 for 152.
                GuestLoginFragment guestFragment = new GuestLoginFragment();
                guestFragment.setGuestContent(R.drawable.guest_topic, R.string.tab_title_msg);
                if (bottomScreen == null) {
                    bottomScreen = new BottomTabScreen();
                }
                replaceScreens(guestFragment, bottomScreen);
                showBottomBar(1);
                break;
            }
            case 104: { // 游客模式：校园圈
                GuestLoginFragment guestFragment = new GuestLoginFragment();
                guestFragment.setGuestContent(R.drawable.guest_schoolyard, R.string.text_forum);
                if (bottomScreen == null) {
                    bottomScreen = new BottomTabScreen();
                }
                replaceScreens(guestFragment, bottomScreen);
                showBottomBar(2);
                break;
            }
            case 105: { // 游客模式：我的
                GuestLoginFragment guestFragment = new GuestLoginFragment();
                guestFragment.setGuestContent(R.drawable.guest_myself, R.string.text_setting_myself);
                if (bottomScreen == null) {
                    bottomScreen = new BottomTabScreen();
                }
                replaceScreens(guestFragment, bottomScreen);
                showBottomBar(0);
                break;
            }
            case 108:
                // There is no hideBottomFrame call here: replaceScreens only sets the bottom
                // margin to zero and leaves any tab bar fragment in its container.
                mainScreen = new AvatarClipScreen();
                break;
            case 110:
                if (bottomScreen == null) {
                    bottomScreen = new BottomTabScreen();
                }
                replaceScreens(new CloudWebScreen(), bottomScreen);
                showBottomBar(3);
                break;
            case 112:
                hideBottomFrame();
                mainScreen = new BucketListScreen();
                break;
            case 113:
                hideBottomFrame();
                // Built once and cached, so later visits reuse the same fragment and its state.
                if (aggregateChatListScreen == null) {
                    aggregateChatListScreen = new AggregateChatListScreen();
                }
                mainScreen = aggregateChatListScreen;
                break;
            case 114:
                hideBottomFrame();
                mainScreen = new NoticeReceivedScreen();
                break;
            case 116:
                hideBottomFrame();
                mainScreen = new NoticeSendScreen();
                break;
            case 117:
                hideBottomFrame();
                mainScreen = new NoticeDetailFragment();
                break;
            case 118:
                hideBottomFrame();
                mainScreen = new SendedNoticeScreen();
                break;
            case 119:
                hideBottomFrame();
                mainScreen = new NoticeContactSelectScreen();
                break;
            case 120: {
                hideBottomFrame();
                VideoRecorderScreen videoRecorderScreen = new VideoRecorderScreen();
                mainScreen = videoRecorderScreen;
                videoRecorderScreen.setArguments(getScreenArgs(VideoRecorderScreen.TAG));
                break;
            }
            case 121: {
                hideBottomFrame();
                VideoPlayerScreen videoPlayerScreen = new VideoPlayerScreen();
                mainScreen = videoPlayerScreen;
                videoPlayerScreen.setArguments(getScreenArgs(VideoPlayerScreen.TAG));
                break;
            }
            case 122:
                hideBottomFrame();
                mainScreen = new SelectRecipientFragment();
                break;
            case 123:
                hideBottomFrame();
                mainScreen = new SendEvaluationScreen();
                break;
            case 125:
                hideBottomFrame();
                mainScreen = new SentEvaluationScreen();
                break;
            case 126:
                hideBottomFrame();
                mainScreen = new EvaluationDetailScreen();
                break;
            case 127:
                hideBottomFrame();
                mainScreen = new ContactSelectScreen();
                break;
            case 128:
                hideBottomFrame();
                mainScreen = new RecipientSelectScreen();
                break;
            case 129:
                hideBottomFrame();
                mainScreen = new LaunchScreen();
                break;
            case 130:
                hideBottomFrame();
                mainScreen = new SendedNoticeListScreen();
                break;
            case 131:
            case 152:
                // Ids 131 and 152 both open the settings tab page and select tab index 14.
                if (bottomScreen == null) {
                    bottomScreen = new BottomTabScreen();
                }
                replaceScreens(new MineSettingsScreen(), bottomScreen);
                showBottomBar(14);
                break;
            case 132:
                // The splash screen is placed without clearing the tab bar. goBack never returns
                // to a 132 history entry and shows the main tabs or login instead.
                mainScreen = new SplashScreen();
                break;
            case 133:
                hideBottomFrame();
                mainScreen = new ValneRelScreen();
                break;
            case 135:
                hideBottomFrame();
                mainScreen = new GroupDetailScreen();
                break;
            case 136:
                hideBottomFrame();
                mainScreen = new TopicDeleteScreen();
                break;
            case 137:
                hideBottomFrame();
                mainScreen = new PhotoBrowseScreen();
                break;
            case 138:
                hideBottomFrame();
                mainScreen = new HomeworkSendScreen();
                break;
            case 139:
                stackScreen = new RecipientSelectScreen();
                break;
            case 140:
                stackScreen = new HomeworkHistoryListScreen();
                break;
            case 141:
                hideBottomFrame();
                mainScreen = new HomeworkHistoryListScreen();
                break;
            case 142:
                // When MessagesScreen has flagged itself initialized, the homework detail replaces
                // the main container with no tab bar and the flag is cleared. Otherwise it is
                // stacked over the current screen, so going back reveals it. The break inside the
                // if skips the stacking.
                if (MessagesScreen.sIsInitialized) {
                    hideBottomFrame();
                    replaceScreens(new HomeworkDetailScreen(), null);
                    MessagesScreen.sIsInitialized = false;
                    break;
                }
                stackScreen = new HomeworkDetailScreen();
                break;
            case 143:
                stackScreen = new HomeworkFeedbackSendScreen();
                break;
            case 144:
                stackScreen = new HomeworkFeedbackDetailScreen();
                break;
            case 145:
                hideBottomFrame();
                mainScreen = new LeaveRequestScreen();
                break;
            case 146:
                // The tab bar is not removed here; replaceScreens only zeroes the main frame's
                // bottom margin.
                mainScreen = new LeaveRecordFragment();
                break;
            case 147:
                hideBottomFrame();
                mainScreen = new AskLeaveFragment();
                break;
            case 148:
                if (bottomScreen == null) {
                    bottomScreen = new BottomTabScreen();
                }
                replaceScreens(new ClassForumFragment(), bottomScreen);
                showBottomBar(2);
                break;
            case 149:
                hideBottomFrame();
                mainScreen = new MessageListScreen2();
                break;
            case 150:
                hideBottomFrame();
                mainScreen = new PhoneSearchScreen();
                break;
            case 151:
                hideBottomFrame();
                mainScreen = new AddContactScreen();
                break;
            case 153: {
                hideBottomFrame();
                VideoPlayerScreen2 userProfileScreen = new VideoPlayerScreen2();
                mainScreen = userProfileScreen;
                userProfileScreen.setArguments(getScreenArgs(VideoPlayerScreen2.TAG));
                break;
            }
            case 154: {
                hideBottomFrame();
                VideoRecorderScreen userProfileEditScreen = new VideoRecorderScreen();
                mainScreen = userProfileEditScreen;
                userProfileEditScreen.setArguments(getScreenArgs(VideoRecorderScreen.TAG));
                break;
            }
            case 155:
                hideBottomFrame();
                // The bar is removed first, then the player is stacked with a back-stack entry
                // over the current screen.
                stackScreen = new VideoPlayerScreen();
                break;
            case 156:
                hideBottomFrame();
                mainScreen = new CaptureActivity();
                break;
            case 157:
                hideBottomFrame();
                mainScreen = new ScanResultScreen();
                break;
            case 158:
                hideBottomFrame();
                mainScreen = new ScanResultActivity();
                break;
            case 159: {
                if (bottomScreen == null) {
                    bottomScreen = new BottomTabScreen();
                }
                CircleNewScreen circleNewScreen = new CircleNewScreen();
                // Arguments are attached before the fragment is placed. No tab is selected here;
                // the login-success branch calls showBottomBar(2) right after opening 159.
                circleNewScreen.setArguments(getScreenArgs(CircleNewScreen.TAG));
                replaceScreens(circleNewScreen, bottomScreen);
                break;
            }
            case 160:
                hideBottomFrame();
                mainScreen = new ClassMemberListScreen();
                break;
            case 161:
                hideBottomFrame();
                mainScreen = new ClassMemberListScreen();
                break;
            case 162: {
                hideBottomFrame();
                MessageListScreen groupChatScreen = new MessageListScreen();
                mainScreen = groupChatScreen;
                groupChatScreen.setArguments(getScreenArgs(MessageListScreen.TAG));
                break;
            }
            case 163:
                hideBottomFrame();
                mainScreen = new CameraPlayScreen();
                break;
            case 164:
                hideBottomFrame();
                mainScreen = new CameraConfigTimeScreen();
                break;
            case 165:
                if (bottomScreen == null) {
                    bottomScreen = new BottomTabScreen();
                }
                // A tab page without a showBottomBar call, so the highlighted tab stays whatever
                // was selected last; cases 10004 and 10005 behave the same.
                replaceScreens(new SchoolSituationScreen(), bottomScreen);
                break;
            case 166: {
                hideBottomFrame();
                ClassInspectionListScreen classInspectionListScreen = new ClassInspectionListScreen();
                mainScreen = classInspectionListScreen;
                classInspectionListScreen.setArguments(getScreenArgs("ClassInspectionScreen"));
                break;
            }
            case 167: {
                hideBottomFrame();
                ClassInspectionDetailScreen classInspectionDetailScreen = new ClassInspectionDetailScreen();
                mainScreen = classInspectionDetailScreen;
                classInspectionDetailScreen.setArguments(getScreenArgs("ClassInspectionDetailScreen"));
                break;
            }
            case 168: {
                hideBottomFrame();
                ClassInspectionCreateScreen classInspectionCreateScreen = new ClassInspectionCreateScreen();
                mainScreen = classInspectionCreateScreen;
                classInspectionCreateScreen.setArguments(getScreenArgs("ClassInspectionNewInstanceScreen"));
                break;
            }
            case 169: {
                hideBottomFrame();
                TemplateListScreen classInspectionTemplateEditScreen = new TemplateListScreen();
                mainScreen = classInspectionTemplateEditScreen;
                classInspectionTemplateEditScreen.setArguments(getScreenArgs("ClassInspectionTemplateEditScreen"));
                break;
            }
            case 170: {
                hideBottomFrame();
                TemplateEditScreen classInspectionTemplateEditDetailScreen = new TemplateEditScreen();
                mainScreen = classInspectionTemplateEditDetailScreen;
                classInspectionTemplateEditDetailScreen.setArguments(getScreenArgs("ClassInspectionTemplateEditDetailScreen"));
                break;
            }
            case 171: {
                hideBottomFrame();
                SchoolInspectionListScreen schoolInspectionListScreen = new SchoolInspectionListScreen();
                mainScreen = schoolInspectionListScreen;
                schoolInspectionListScreen.setArguments(getScreenArgs("SchoolInspectionScreen"));
                break;
            }
            case 172: {
                hideBottomFrame();
                InspectionDetailScreen inspectionDetailScreen = new InspectionDetailScreen();
                mainScreen = inspectionDetailScreen;
                inspectionDetailScreen.setArguments(getScreenArgs("SchoolInspectionDetailScreen"));
                break;
            }
            case 173: {
                hideBottomFrame();
                ClassInspectionCreateScreen schoolInspectionCreateScreen = new ClassInspectionCreateScreen();
                mainScreen = schoolInspectionCreateScreen;
                // School inspection creation reuses the class creation screen and its argument
                // tag, so both read one stored bundle.
                schoolInspectionCreateScreen.setArguments(getScreenArgs("ClassInspectionNewInstanceScreen"));
                break;
            }
            case 174:
                hideBottomFrame();
                mainScreen = new ScoreListScreen();
                break;
            case 175: {
                hideBottomFrame();
                TemplateEditScreen2 schoolInspectionTemplateDetailScreen = new TemplateEditScreen2();
                mainScreen = schoolInspectionTemplateDetailScreen;
                schoolInspectionTemplateDetailScreen.setArguments(getScreenArgs("SchoolInspectionTemplateEditDetailScreen"));
                break;
            }
            case 176: {
                hideBottomFrame();
                ReceiptStatisticsScreen receiptStatisticsScreen = new ReceiptStatisticsScreen();
                stackScreen = receiptStatisticsScreen;
                // The bar is removed before stacking, as in case 155.
                receiptStatisticsScreen.setArguments(getScreenArgs(ReceiptStatisticsScreen.TAG));
                break;
            }
            case 177:
                hideBottomFrame();
                mainScreen = new ScheduleScreen();
                break;
            case 178:
                hideBottomFrame();
                mainScreen = new RescheduleListScreen();
                break;
            case 179: {
                hideBottomFrame();
                RescheduleDetailScreen rescheduleDetailScreen = new RescheduleDetailScreen();
                mainScreen = rescheduleDetailScreen;
                rescheduleDetailScreen.setArguments(getScreenArgs("RescheduleDetailScreen"));
                break;
            }
            case 180: {
                hideBottomFrame();
                RescheduleApplyScreen rescheduleApplyScreen = new RescheduleApplyScreen();
                mainScreen = rescheduleApplyScreen;
                rescheduleApplyScreen.setArguments(getScreenArgs("RescheduleApplyScreen"));
                break;
            }
            case 181:
                hideBottomFrame();
                // Written with its full name because the other VideoPlayerScreen is imported from
                // the screens package.
                mainScreen = new com.obnolio.xiaoxuntong.screens.inspection.VideoPlayerScreen();
                break;
            case 9999:
                hideBottomFrame();
                mainScreen = new ClassSelectScreen();
                break;
            case 10000: {
                hideBottomFrame();
                ClassAlbumScreen classAlbumScreen = new ClassAlbumScreen();
                mainScreen = classAlbumScreen;
                classAlbumScreen.setArguments(getScreenArgs("ClassReportAlbumScreen"));
                break;
            }
            case 10001: {
                hideBottomFrame();
                ClassReportUploadScreen classReportUploadScreen = new ClassReportUploadScreen();
                mainScreen = classReportUploadScreen;
                classReportUploadScreen.setArguments(getScreenArgs("ClassReportAlbumSelectScreen"));
                break;
            }
            case 10002: {
                hideBottomFrame();
                ClassReportPhotoScreen classReportPhotoScreen = new ClassReportPhotoScreen();
                mainScreen = classReportPhotoScreen;
                classReportPhotoScreen.setArguments(getScreenArgs("ClassReportAlbumDetailScreen"));
                break;
            }
            case 10003: {
                hideBottomFrame();
                LeaveDetailFragment leaveDetailFragment = new LeaveDetailFragment();
                mainScreen = leaveDetailFragment;
                leaveDetailFragment.setArguments(getScreenArgs(LeaveDetailFragment.TAG));
                break;
            }
            case 10004:
                if (bottomScreen == null) {
                    bottomScreen = new BottomTabScreen();
                }
                replaceScreens(new ResourcesScreen(), bottomScreen);
                break;
            case 10005:
                if (bottomScreen == null) {
                    bottomScreen = new BottomTabScreen();
                }
                replaceScreens(new ApplicationsScreen(), bottomScreen);
                break;
            case 10006:
                hideBottomFrame();
                mainScreen = new SwitchAccountFragment();
                break;
            case 10007:
                hideBottomFrame();
                mainScreen = new SignInMainScreen();
                break;
            case 10008: {
                hideBottomFrame();
                SignInParentDetailScreen signInParentDetailScreen = new SignInParentDetailScreen();
                mainScreen = signInParentDetailScreen;
                signInParentDetailScreen.setArguments(getScreenArgs(SignInParentDetailScreen.TAG));
                break;
            }
            case 10009: {
                hideBottomFrame();
                SignInPublishFragment signInPublishFragment = new SignInPublishFragment();
                mainScreen = signInPublishFragment;
                signInPublishFragment.setArguments(getScreenArgs(SignInPublishFragment.TAG));
                break;
            }
            case 10010:
            // Ids 10010 and 10015 open the same screen with the same argument tag.
            case 10015: {
                hideBottomFrame();
                TeacherNewSignInTaskScreen teacherNewSignInTaskScreen = new TeacherNewSignInTaskScreen();
                mainScreen = teacherNewSignInTaskScreen;
                teacherNewSignInTaskScreen.setArguments(getScreenArgs(TeacherNewSignInTaskScreen.TAG));
                break;
            }
            case 10011: {
                hideBottomFrame();
                SignInTemplateDetailScreen signInTemplateDetailScreen = new SignInTemplateDetailScreen();
                mainScreen = signInTemplateDetailScreen;
                signInTemplateDetailScreen.setArguments(getScreenArgs(SignInTemplateDetailScreen.TAG));
                break;
            }
            case 10013: {
                hideBottomFrame();
                SignInTeacherTaskDetailScreen signInTeacherTaskDetailScreen = new SignInTeacherTaskDetailScreen();
                mainScreen = signInTeacherTaskDetailScreen;
                signInTeacherTaskDetailScreen.setArguments(getScreenArgs(SignInTeacherTaskDetailScreen.TAG));
                break;
            }
            case 10014: {
                hideBottomFrame();
                SignInMainFragment2 signInMainFragment = new SignInMainFragment2();
                mainScreen = signInMainFragment;
                signInMainFragment.setArguments(getScreenArgs(SignInMainFragment2.TAG));
                break;
            }
            case 10012: {
                hideBottomFrame();
                TeacherSignInTaskScreen teacherSignInTaskScreen = new TeacherSignInTaskScreen();
                mainScreen = teacherSignInTaskScreen;
                teacherSignInTaskScreen.setArguments(getScreenArgs(TeacherSignInTaskScreen.TAG));
                break;
            }
            default:
                break;
        }
        // A case sets at most one slot, so the order of these tests only selects how the fragment
        // is placed; tab cases arrive here with all three null.
        if (mainScreen != null) {
            replaceScreens(mainScreen, null);
        } else if (subScreen != null) {
            showScreens(subScreen, null);
        } else if (stackScreen != null) {
            replaceBottomScreen(stackScreen, null);
        }
        // screenId changes last, after the history push and case 1 have used the old value. It is
        // updated even when no case matched or a commit failed.
        this.screenId = screenId_;
    }

    /**
     * Read by resumeScreen on the next start(), which then opens that topic's chat screen.
     */
    public void setMsgTopicId(long topicId) {
        this.msgTopicId = topicId;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * The container bundle is created on first use; storing again under a tag replaces the earlier
     * bundle for that tag.
     */
    public void putScreenArgs(Bundle screenArgs, String tag) {
        if (this.screenArgs == null) {
            this.screenArgs = new Bundle();
        }
        this.screenArgs.putBundle(tag, screenArgs);
    }

    /**
     * 删除已显示碎片
     */
    public void removeFragment(FragmentTransaction fragmentTransaction, int frameResource) {
        // Only queues the removal on the given transaction; the caller commits it, as
        // hideBottomFrame does.
        Fragment fGroupMessage = getActivity().getSupportFragmentManager().findFragmentById(frameResource);
        if (fGroupMessage != null) {
            fragmentTransaction.remove(fGroupMessage);
        }
    }

    /**
     * With no service the listener is dropped without any callback.
     */
    public void sendMessage(NetStateListener listener) {
        if (getMessageService() != null) {
            getMessageService().sendCommand(listener);
        }
    }

    public void setScreenParams(ResourceUrlBuilder screenParams) {
        this.screenParams = screenParams;
    }

    public void setCurrentScreen(BaseScreenFragment currentScreen) {
        // The tab bar is never made current, so receivers keep talking to the page above it; the
        // log then names the screen that stays current.
        if (!(currentScreen instanceof BottomTabScreen)) {
            this.currentScreen = currentScreen;
        }
        AppLog.verbose("curScreen",
                this.currentScreen.getClass().getSimpleName());
    }

    /**
     * 取代正在显示碎片
     */
    public void replaceScreens(BaseScreenFragment mainScreen,
                               BaseScreenFragment bottomScreen) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // A fragment already in its container is not replaced again, which lets the tab cases pass
        // the shared tab bar on every call.
        if (mainScreen != null
                && mainScreen != fm.findFragmentById(R.id.main_frame)) {
            fragmentTransaction.replace(R.id.main_frame, mainScreen);
        }
        // The margin changes only when the tab bar is newly placed (58dp leaves room for it) or
        // when no bar is given (0). Passing the bar that is already shown leaves the margin as it
        // was.
        if (bottomScreen != null
                && bottomScreen != fm.findFragmentById(R.id.bottom_frame)) {
            fragmentTransaction.replace(R.id.bottom_frame, bottomScreen);
            LinearLayout main_frame = (LinearLayout) getActivity()
                    .findViewById(R.id.main_frame);
            if (main_frame != null) {
                RelativeLayout.LayoutParams llps = (RelativeLayout.LayoutParams) main_frame
                        .getLayoutParams();
                llps.bottomMargin = AppUtils.dipToPx(getActivity(), 58.0F);
            }
        } else if (bottomScreen == null) {
            LinearLayout main_frame = (LinearLayout) getActivity()
                    .findViewById(R.id.main_frame);
            if (main_frame != null) {
                RelativeLayout.LayoutParams llps = (RelativeLayout.LayoutParams) main_frame
                        .getLayoutParams();
                llps.bottomMargin = 0;
            }
        }
        // currentScreen is set before the commit, so it points at the new fragment even if the
        // commit throws; the exception is only printed.
        currentScreen = mainScreen;
        try {
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void trackEvent(String path, String action) {
        // Guests are identified by the cached MAC address, logged-in users by their phone number.
        String os = isGuest() ? AppUtils.getMacAddressCached(MSApplication
                .getInstance()) : UserInfoManager.getInstance().getUserInfo()
                .getPhoneNumber();
        // The role label is chosen by isTeacher, not by userType.
        String role = isTeacher() ? "教师端" : "家长端";
        // The screen url is a fixed prefix, the app type, the given path and a version query, so
        // it ends in the path followed by "?version=" and the version name.
        String url = "ynhexiaoyuan/"
                + MSApplication.getInstance().getAppType()
                + path + "?version=" + AppUtils.getVersionName(MSApplication.getInstance());
        Tracker tracker = MSApplication.getInstance().getTracker();
        // The event title is the role label followed by the action text.
        TrackHelper.track(new TrackMe().set(QueryParams.USER_ID, os))
                .screen(url).title(role + action).with(tracker);
    }

    /**
     * Stores the caller's list itself, so pushes and pops here change that list; start() then
     * keeps it instead of making a new one.
     */
    public void setScreenHistory(ArrayList<Integer> screenHistory) {
        this.screenHistory = screenHistory;
    }

    /**
     * Passes the flag to the service's sound-played setting; with no service it has no effect.
     */
    public void setServiceEnabled(boolean serviceEnabled) {
        if (getMessageService() != null) {
            getMessageService().setSoundPlayed(serviceEnabled);
        }
    }

    /**
     * Returns false when no service exists; otherwise the result is the service's own answer for
     * sending the data under that service id.
     */
    public boolean sendPacket(int serviceId, byte[] data, NetCallback callback) {
        AppLog.info("YN", "sendPack");
        if (MSApplication.getInstance().getMessageService() == null) {
            AppLog.info("YN", "msService is null, return.");
            return false;
        }

        return MSApplication.getInstance().getMessageService()
                .sendRequest(serviceId, data, callback);
    }

    /**
     * The command is handed to the service whenever it exists, but true is returned only when the
     * service is logged in, so false can also follow a command that was sent.
     */
    public boolean sendMessage(ServiceRequest serviceRequest) {
        if (getMessageService() != null) {
            getMessageService().sendCommand(serviceRequest);
            if (getMessageService().isLoggedIn()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the guide screen 65 when the guide preference is set, otherwise the main tabs 2 rather
     * than login screen 1; no history is pushed either way.
     */
    public void gotoLoginScreen() {
        AppLog.info("XXT", "gotoLoginScreen() ");
        // 需要显示引导页时先显示引导页
        showScreen(PreferenceUtil.getInstance().isPreShowGuide() ? 65 : 2, false);
    }

    /**
     * Opens the screen after pushing the current id onto screenHistory, so goBack can return to
     * it.
     */
    public void showScreenWithHistory(int screenId_) {
        showScreen(screenId_, true);
    }

    /**
     * Only the preference is written; the classId field catches up on the next loadClassId.
     */
    public void setClassId(long classId) {
        PreferenceUtil.getInstance().setPreClassId(classId);
        AppLog.verbose("loadForum setClassId=" + classId);
    }

    /**
     * 替换主页屏幕
     *
     * @param mainScreen 当前的主屏幕
     * @param bottom     当前的底部fragment
     */
    synchronized public void showScreens(BaseScreenFragment mainScreen,
                                         BaseScreenFragment bottom) {
        // Synchronized on the engine, unlike replaceScreens. With no bottom fragment the tab bar
        // is removed by hideBottomFrame, which commits its own transaction before this one.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (mainScreen != null
                && mainScreen != fm.findFragmentById(R.id.main_frame)) {
            fragmentTransaction.replace(R.id.main_frame, mainScreen);
        }
        if (bottom != null
                && bottom != fm.findFragmentById(R.id.bottom_frame)) {
            fragmentTransaction.replace(R.id.bottom_frame, bottom);
        } else {
            hideBottomFrame();
        }
        try {
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            return;
        }
        // currentScreen changes only after a commit that did not throw; on an exception the method
        // returns and the old current screen stays.
        currentScreen = mainScreen;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setIsGuest(boolean isGuest) {
        PreferenceUtil.getInstance().setGuest(isGuest);
    }

    /**
     * There are three outcomes: with no arguments stored at all a new empty bundle is returned, a
     * stored tag gives its bundle, and an unknown tag among stored ones gives null.
     */
    public Bundle getScreenArgs(String tag) {
        return screenArgs != null ? screenArgs.getBundle(tag) : new Bundle();
    }

    /**
     * 注册消息广播接收器
     */
    public void start() {
        AppLog.info("XXT", "start()");
        // Each call creates and registers a new receiver and overwrites the field, so stop()
        // reaches only the most recent one.
        innerReceiver = new InnerMessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The action is the base plus "_TEACHER" or "_PARENT", chosen by isTeacher(). The sender
        // must append the same suffix or nothing is delivered; a parent listens for
        // "com.obnolio.xiaoxuntong.action.RECV_MSG_PARENT".
        intentFilter.addAction(receiveAction + (isTeacher() ? "_TEACHER" : "_PARENT"));
        // A registration failure is only printed, so start() still goes on to choose a screen.
        try {
            registerAppReceiver(innerReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (screenHistory == null) {
            screenHistory = new ArrayList<Integer>();
        }

        // resumeScreen runs last because the screens it opens with history push onto
        // screenHistory, which must exist by then.
        resumeScreen();
    }

    /**
     * 返回
     */
    public void goBack(int screenId_) {
        // On a tab root (2, 152, 110 or 165) going back closes the activity, whatever the
        // argument.
        if (screenId == 2
                || screenId == 152
                || screenId == 110
                || screenId == 165) {
            getActivity().finish();
        } else {
            // An explicit target is shown without pushing history, and screenHistory is left
            // untouched.
            if (screenId_ != -1) {
                showScreen(screenId_, false);
                return;
            }
            // Empty history also closes the activity. screenHistory must be non-null here, which
            // start() guarantees.
            if (screenHistory.size() == 0) {
                getActivity().finish();
            } else {
                // A splash entry (132) is never returned to: the user goes to the main tabs when
                // the service is logged in, else to login. With history [132] on screen 22 and a
                // logged-in service, screen 2 is shown and the history ends empty.
                if (screenHistory.get(screenHistory.size() - 1) == 132) {
                    if (getMessageService().isLoggedIn()) {
                        showScreen(2, false);
                    } else {
                        showScreen(1, false);
                    }
                } else {
                    // Otherwise the last pushed id is shown without a new push; with history [2,
                    // 22] while on 23, screen 22 is shown and the list becomes [2].
                    showScreen(
                            screenHistory.get(screenHistory.size() - 1),
                            false);
                }
                // The entry is removed after showScreen; since that call does not push, the last
                // entry is still the one just shown.
                screenHistory.remove(screenHistory.size() - 1);
            }
        }
    }

    public void replaceBottomScreen(BaseScreenFragment mainScreen,
                                    BaseScreenFragment bottomScreen) {
        // Stacks mainScreen over the main container instead of replacing: the old fragment is
        // hidden, not destroyed, and the transaction goes on the back stack so popBackStack can
        // reveal it. The second argument only decides the tab bar: null hides the bar and zeroes
        // the margin, a value keeps 58dp.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (bottomScreen == null) {
            Fragment bottomFrame = fm.findFragmentById(R.id.bottom_frame);
            // The bar is hidden rather than removed and told that it is hidden; the cast assumes
            // only a BottomTabScreen sits in bottom_frame.
            if (bottomFrame != null && !bottomFrame.isHidden()) {
                fragmentTransaction.hide(bottomFrame);
                BottomTabScreen bs = (BottomTabScreen) bottomFrame;
                bs.setHidden(true);
                AppLog.error("hide bottom");
            }
        }
        LinearLayout main_frame = (LinearLayout) getActivity()
                .findViewById(R.id.main_frame);
        if (main_frame != null) {
            RelativeLayout.LayoutParams llps = (RelativeLayout.LayoutParams) main_frame
                    .getLayoutParams();
            if (bottomScreen != null) {
                llps.bottomMargin = AppUtils.dipToPx(getActivity(), 58.0F);
            } else {
                llps.bottomMargin = 0;
            }
        }

        Fragment oldview = fm.findFragmentById(R.id.main_frame);
        if (oldview != null) {
            fragmentTransaction.hide(oldview);
        }

        if (mainScreen != null) {
            fragmentTransaction.add(R.id.main_frame, mainScreen);
        }
        // setStartType is called in every case, so mainScreen must be non-null; start type 1 tells
        // the screen it was stacked.
        mainScreen.setStartType(1);
        fragmentTransaction.addToBackStack(null);
        try {
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // currentScreen becomes the hidden old fragment, not the stacked one, so receiver messages
        // keep going to the screen underneath.
        currentScreen = (BaseScreenFragment) oldview;
    }

    public void setRemindEnabled(boolean soundEnabled) {
        PreferenceUtil.getInstance().setStudent(soundEnabled);
    }

    /**
     * 显示判断：是进入主页还是登录页面
     */
    public void enterPage() {
        AppLog.verbose("enterPage");
        // && binds tighter than ||, so the test reads (userId >= 0 && status != 1) || forceEnter.
        // A userId of 0 counts as present. Status 1 leads to gotoLoginScreen unless forceEnter is
        // set.
        if (UserInfoManager.getInstance().getUserInfo().getUserId() >= 0L
                && UserInfoManager.getInstance().getUserInfo().getNeedLogin() != 1 || forceEnter) {
            // On entry the user event is reported, the homework feedback reminder flag is set, and
            // the main tabs are opened with history, which pushes the id being left (-1 on a fresh
            // start).
            AppUtils.reportUserEvent();
            HomeworkManager.getInstance().setFeedbackFlag(true);
            showScreenWithHistory(2);
        } else {
            gotoLoginScreen();
        }
    }

    public void setRole(int role) {
        // Only records the role in userType; role checks in this class go through isTeacher.
        userType = role;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * 停止接受事件
     */
    public void stop() {
        AppLog.info("XXT", "stop()");
        // Unlike unregisterSmsReceiver there is no try here. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so each stop() must pair
        // with one successful start().
        getActivity().unregisterReceiver(innerReceiver);
    }

    public void setScreenId(int screenId) {
        // Changes the id without showing anything; goBack and the receiver then act as if that
        // screen were shown.
        this.screenId = screenId;
    }

    /**
     * 保存className
     */
    public void setClassName(String className) {
        // Writes the preference that getClassName reads; no field keeps the name.
        PreferenceUtil.getInstance().setPreClassName(className);
    }

    /**
     * 退出应用
     */
    public void exit() {
        // The service is shut down before the activity finishes, then System.exit(0) ends the
        // whole process, so nothing after this call runs.
        AppLog.info("XXT", "exit()");
        if (getMessageService() != null) {
            getMessageService().shutdown();
        }
        getActivity().finish();
        System.exit(0);
    }

    public void shutDownSocket() {
        // The same shutdown as exit(), but the activity and the process keep running.
        AppLog.info("XXT", "socketShutDown()");
        if (getMessageService() != null) {
            getMessageService().shutdown();
        }
    }

    public FragmentActivity getActivity() {
        // All UI work goes through the activity held by the application object; the four activity
        // aliases further down return this same object.
        return MSApplication.getInstance().getFragmentActivity();
    }

    public BaseScreenFragment getCurrentScreen() {
        return currentScreen;
    }

    public int getScreenId() {
        return screenId;
    }

    /**
     * 显示底部标签栏并调整主界面布局
     */
    public void showBottomFrame() {
        // Re-adds the cached tab bar with replace and show, then sets the main frame's bottom
        // margin to 58dp, or to 0 when no bar exists; an exception from the commit is ignored.
        FragmentTransaction fragmentTransaction = getActivity()
                .getSupportFragmentManager().beginTransaction();
        if (bottomScreen != null) {
            fragmentTransaction.replace(R.id.bottom_frame,
                    bottomScreen).show(bottomScreen);
        }
        LinearLayout main_frame = (LinearLayout) getActivity().findViewById(
                R.id.main_frame);
        if (main_frame != null) {
            RelativeLayout.LayoutParams llps = (RelativeLayout.LayoutParams) main_frame
                    .getLayoutParams();
            if (bottomScreen != null) {
                llps.bottomMargin = AppUtils.dipToPx(getActivity(), 58.0F);
            } else {
                llps.bottomMargin = 0;
            }
        }
        try {
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    public void hideBottomFrame() {
        // Removes whatever fragment is in bottom_frame rather than hiding it. The bottomScreen
        // field still references the tab bar, so a later replace puts the same instance back. The
        // margin goes to 0 and commit exceptions are ignored.
        FragmentTransaction fragmentTransaction = getActivity()
                .getSupportFragmentManager().beginTransaction();
        removeFragment(fragmentTransaction, R.id.bottom_frame);
        LinearLayout main_frame = (LinearLayout) getActivity().findViewById(
                R.id.main_frame);
        if (main_frame != null) {
            RelativeLayout.LayoutParams llps = (RelativeLayout.LayoutParams) main_frame
                    .getLayoutParams();
            llps.bottomMargin = 0;
        }
        try {
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getCustomer() {
        return customer;
    }

    public void resetBottomScreen() {
        // Calls markScreenReady on the tab bar when one exists; several aliases below end here.
        if (bottomScreen != null) {
            bottomScreen.markScreenReady();
        }
    }

    public void refreshScreen() {
        // Creates the tab bar if needed even when it is not placed, refreshes its campus view, and
        // refreshes the current screen only when it is one of the six tab page types; other
        // screens are left alone.
        if (bottomScreen == null) {
            bottomScreen = new BottomTabScreen();
        }
        bottomScreen.refreshCampView();
        if (currentScreen instanceof HomeScreen
                || currentScreen instanceof StudyAndEducationScreen
                || currentScreen instanceof MineSettingsScreen
                || currentScreen instanceof MessagesScreen
                || currentScreen instanceof ResourcesScreen
                || currentScreen instanceof ApplicationsScreen) {
            currentScreen.refresh(false);
        }
    }

    public void goBackDefault() {
        goBack(-1);
    }

    public void popBackStack() {
        // Pops the newest back-stack entry inclusively, which removes a screen stacked by
        // replaceBottomScreen and shows the hidden one again. At least one entry must exist, since
        // index -1 makes getBackStackEntryAt throw. screenId is then taken from the last history
        // entry without calling showScreen, so it matches only if the stacked screen was opened
        // with history.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(),
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // With history [2, 138] and screen 140 stacked on top, screenId becomes 138 and the
        // history becomes [2].
        if (screenHistory.size() > 0) {
            screenId = screenHistory.get(screenHistory.size() - 1);
            screenHistory.remove(screenHistory.size() - 1);
        }
    }

    /**
     * 返回栈并恢复底部标签
     */
    public void popBackStackAndRestore() {
        // Does the same as popBackStack, then brings the tab bar back when one exists, for stacked
        // screens that removed it.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(),
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (screenHistory.size() > 0) {
            screenId = screenHistory.get(screenHistory.size() - 1);
            screenHistory.remove(screenHistory.size() - 1);
        }
        if (bottomScreen != null) {
            showBottomFrame();
        }
    }

    public boolean isNetworkAvailable() {
        return AppUtils.isNetworkAvailable(getActivity());
    }

    public boolean isServiceOnline() {
        // True only with a running service whose connection state equals 12; any other state, or
        // no service, gives false.
        return getMessageService() != null
                && getMessageService().getConnectionState() == 12;
    }

    public boolean isTeacher() {
        return MSApplication.getInstance().isTeacher();
    }

    public ResourceUrlBuilder getScreenParams() {
        return screenParams;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    /**
     * 注册短信验证码广播接收器
     */
    public void registerSmsReceiver() {
        AppLog.info("XXT", "registerSmsReceiver()");
        // The action ends in ".Teacher" or ".Parent" by role, so the sender must use the same
        // suffix; the receiver object is reused between registrations.
        if (smsReceiver == null) {
            smsReceiver = new SmsVerifyCodeReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obnolio.xiaoxuntong.service.SmsService.SmsAction"
                + (isTeacher() ? ".Teacher" : ".Parent"));
        registerAppReceiver(smsReceiver, intentFilter);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the flagged form is used. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app. Older versions have no flag: there the receiver asks its
        // senders for this app's signature permission (declared in the manifest), as
        // ContextCompat.registerReceiver does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter,
                    getActivity().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * 解除广播注册
     */
    public void unregisterSmsReceiver() {
        AppLog.info("XXT", "unRegisterSmsReceiver()");
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException. It
            // is caught and logged here, so a repeated call or one before registerSmsReceiver
            // does not propagate.
            getActivity().unregisterReceiver(smsReceiver);
        } catch (Exception e) {
            AppLog.error("XXT", "unregister sms receiver error");
        }
    }

    /**
     * Forwards the extras of each SMS broadcast to the current screen's handleMessage, so
     * currentScreen must be set by then.
     */
    public class SmsVerifyCodeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.info("XXT", "SmsVerifyCodeReceiver onReceive"
                    + intent.getAction());
            currentScreen.handleMessage(intent.getExtras());
        }
    }

    /**
     * Dispatches on the integer "msg" extra; codes with no branch, and 12, do nothing. Most
     * branches act on currentScreen and bottomScreen, and several open screens.
     */
    public class InnerMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getExtras is used without a null check, so every broadcast on this action must carry
            // extras.
            Bundle bundle = intent.getExtras();
            int msg = bundle.getInt("msg");
            bundle.getBoolean("selected_data_update");
            if (msg == 1) {
                AppLog.info("XXT", "LOGIN_SUCCESS");
                // A third-party app asked for this login (Microschool.handleThirdPartLogin): it gets the token back.
                if (webpReady) {
                    XXTApiProtocol.XXTResp resp = new XXTApiProtocol.XXTResp();
                    resp.errorCode = XXTApiProtocol.XXTResp.RESPONSE_CODE_SUCCESS;
                    resp.responseString = LoginManager.getInstance().getXxtToken();
                    XXTHandlerLogin.getInstance().notifySdkLogin(resp);
                }
                if (!isTeacher()) {// 如果不是老师登录，改为家长端。
                    PreferenceUtil.getInstance().setLoginRole(2);
                }
                // Any progress dialog on the current screen is dismissed before navigating.
                if (getCurrentScreen() != null) {
                    getCurrentScreen().cancelInProgress();
                }
                // 首次进入、登录页或游客页登录成功后跳转
                if (screenId == -1 || screenId == 0 || screenId == 1
                        || screenId == 18
                        || screenId == 103
                        || screenId == 105
                        || screenId == 104) {
                    // Guest mode is switched off first, so the screens opened next see a logged-in
                    // user.
                    if (isGuest()) {
                        AppLog.verbose("setIsGuest false");
                        setIsGuest(false);
                    }
                    // A guest tab leads to its real counterpart: 103 to main tabs 2, 104 to circle
                    // 159 with tab 2 selected, 105 to settings 152. Ids -1, 0, 1 and 18 go to 2
                    // with the feedback reminder on. None of these pushes history, and on any
                    // other screen login success does not navigate.
                    if (screenId == 103) {
                        AppUtils.reportUserEvent();
                        showScreen(2, false);
                    } else if (screenId == 104) {
                        showScreen(159, false);
                        showBottomBar(2);
                    } else if (screenId == 105) {
                        showScreen(152, false);
                    } else {
                        // 是否显示反馈提醒
                        HomeworkManager.getInstance().setFeedbackFlag(true);
                        showScreen(2, false);
                        AppUtils.reportUserEvent();
                    }
                }
            } else if (msg == 2) {
                // msg 2 dismisses progress and refreshes the current screen, then the tab bar when
                // present.
                if (getCurrentScreen() != null) {
                    getCurrentScreen().cancelInProgress();
                    getCurrentScreen().refresh(false);
                }
                if (bottomScreen == null) {
                    return;
                }
                bottomScreen.refresh(false);
            } else if (msg == 18) {
                // msg 18 refreshes the current screen with true instead of false.
                if (getCurrentScreen() != null) {
                    getCurrentScreen().refresh(true);
                }
            } else if (msg == 3) {
                // msg 3 carries a server reply: info types other than 0 and 2 (1, for example)
                // show the "info" text as a toast, then the screen refreshes with the whole
                // bundle.
                if (getCurrentScreen() != null) {
                    getCurrentScreen().cancelInProgress();
                    int infoType = bundle.getInt("info_type");
                    if (infoType != 0 && infoType != 2) {
                        AppLog.verbose("command 发聊天信息服务器返回 msgInfo", "msgInfo");
                        String msgInfo = bundle.getString("info");
                        Toast.makeText(getActivity(), msgInfo, Toast.LENGTH_SHORT)
                                .show();
                    }
                    getCurrentScreen().refresh(false, bundle);
                }
            } else if (msg == 4) {
                // msg 4 shows a progress dialog after dismissing any open one: info type 0 takes a
                // string resource id, any other type the "info" text.
                if (getCurrentScreen() != null) {
                    getCurrentScreen().cancelInProgress();
                    boolean bIndeterminate = bundle.getBoolean("bIndeterminate");
                    boolean bCancelable = bundle.getBoolean("bCancelable");
                    if (bundle.getInt("info_type") == 0) {
                        int infoResId = bundle.getInt("info_res_id");
                        getCurrentScreen().showInProgress(infoResId,
                                bIndeterminate, bCancelable);
                    } else {
                        String msgInfo = bundle.getString("info");
                        getCurrentScreen().showInProgress(msgInfo,
                                bIndeterminate, bCancelable);
                    }
                }
            } else if (msg == 5) {
                getCurrentScreen().cancelInProgress();
            } else if (msg == 8) {
                // msg 8 reports loading progress. Progress 0 opens loading screen 18 with history
                // unless the splash 132 is up; every progress value then goes to the last loading
                // screen created, which may already be off screen.
                int progress = bundle.getInt("process");
                String tip = bundle.getString("loading_tip");
                // 0表示开始加载，进入加载界面
                if (progress == 0) {
                    if (getCurrentScreen() != null) {
                        getCurrentScreen().cancelInProgress();
                    }
                    if (screenId != 132) {
                        showScreenWithHistory(18);
                    }
                }
                if (loadingScreen != null) {
                    loadingScreen.setProgress(progress);
                }
                // 如果传送过来文字的话就显示文字
                if (tip != null && loadingScreen != null) {
                    loadingScreen.setTip(tip);
                }
            } else if (msg == 9) {
                // msg 9 shows the kick-out notice once a screen is shown; on the loading screen
                // the network state is first set to offline.
                if (screenId != -1 && getCurrentScreen() != null) {
                    if (screenId == 18) {
                        currentScreen.netStateChange(false);
                    }
                    getCurrentScreen().showNotifiyKickOut();
                }
            } else if (msg == 6) {
                // msg 6 opens the screen named by "state_id" with history; a missing key reads as
                // 0, which opens WelcomeScreen.
                int stateId = bundle.getInt("state_id");
                if (getCurrentScreen() != null) {
                    getCurrentScreen().cancelInProgress();
                }
                showScreenWithHistory(stateId);
            } else if (msg == 10) {
                // msg 10 forwards the bundle to the current screen when there is one.
                if (getCurrentScreen() == null) {
                    return;
                }
                getCurrentScreen().handleMessage(bundle);
            } else if (msg == 12) {
            } else if (msg == 13) {
                // msg 13 only records the time of a login on another device, and only once a
                // screen is shown.
                if (screenId != -1 && getCurrentScreen() != null) {
                    loginOtherDeviceTime = bundle
                            .getString("login_other_device_time");
                }
            } else if (msg == 14) {
                // msg 14 dismisses progress and shows the recharge success tip with the new expiry
                // date.
                if (screenId != -1 && getCurrentScreen() != null) {
                    String dateEnd = bundle.getString("recharge_expire_date");
                    getCurrentScreen().cancelInProgress();
                    getCurrentScreen().showTipRechargeSuccess(dateEnd);
                }
            } else if (msg == 15) {
                // msg 15 has the current screen recheck its state, dismiss progress and refresh,
                // then refreshes the tab bar.
                getCurrentScreen().checkCurState();
                getCurrentScreen().cancelInProgress();
                getCurrentScreen().refresh(false);
                if (bottomScreen == null) {
                    return;
                }
                bottomScreen.refresh(false);
            } else if (msg == 16) {
                AppLog.info("XXT", "autocheck new version");
                // msg 16 and msg 17 cast the activity to Microschool, so the host activity must be
                // of that type.
                if (getActivity() != null) {
                    ((Microschool) getActivity()).showUpgradeDialog(bundle);
                }
            } else if (msg == 17) {
                AppLog.info("XXT", "show advertisement");
                Bundle ad = bundle.getBundle("advertisement_data");
                if (getActivity() != null) {
                    ((Microschool) getActivity()).showDownloadDialog(ad);
                }
            } else if (msg == 19) {
                // msg 19 refreshes the current screen only on the main tabs 2, but refreshes the
                // tab bar whenever it exists.
                if (screenId == 2) {
                    AppLog.info("XXT", "command  DATA_CHANGE_SAFE_NOTICE =" + msg
                            + " 0x=" + Integer.toHexString(msg));
                    getCurrentScreen().refresh(false);
                }
                if (bottomScreen == null) {
                    return;
                }
                bottomScreen.refresh(false);
            } else if (msg == 20) {
                AppLog.info("XXT", "command DATA_CHANGE_PUSH_NOTIFY =" + msg
                        + " 0x=" + Integer.toHexString(msg));
                AppLog.info("XXT", "receiver push notify");
                // msg 20 forwards a push notification bundle to the current screen.
                getCurrentScreen().handleMessage(bundle);
            } else if (msg == 21) {
                // msg 21 passes the bundle to handleProtoPushMessage on the current screen and on
                // the tab bar, each when present.
                if (getCurrentScreen() != null) {
                    getCurrentScreen().handleProtoPushMessage(bundle);
                }
                if (bottomScreen != null) {
                    bottomScreen.handleProtoPushMessage(bundle);
                }
            } else if (msg == 22) {
                // msg 22 asks the current screen to offer a fresh login.
                getCurrentScreen().showReLogin();
            }
        }
    }

    // ---- the forms in which screens call the members above ----

    public FragmentActivity getCurrentActivity() {
        // getCurrentActivity, getHostActivity, getMainActivity and getContext all return the
        // activity from getActivity.
        return getActivity();
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public FragmentActivity getMainActivity() {
        return getActivity();
    }

    public FragmentActivity getContext() {
        return getActivity();
    }

    public boolean sendRequest(ServiceRequest request) {
        // Gives the same result as sendMessage(ServiceRequest): true only when the service exists
        // and is logged in.
        return sendMessage(request);
    }

    public void showScreen(int screenId_) {
        // No history is pushed, so goBack will not return to the screen being left.
        showScreen(screenId_, false);
    }

    public void switchScreen(int screenId_) {
        // The one-argument forms of switchScreen, changeScreen, openScreen and changeState all
        // push history before showing.
        showScreenWithHistory(screenId_);
    }

    public void switchScreen(int screenId_, boolean needKeepOldScreen) {
        // The two-argument forms, up to backToScreen, pass the history flag straight to
        // showScreen.
        showScreen(screenId_, needKeepOldScreen);
    }

    public void changeScreen(int screenId_) {
        showScreenWithHistory(screenId_);
    }

    public void openScreen(int screenId_) {
        showScreenWithHistory(screenId_);
    }

    public void openScreen(int screenId_, boolean needKeepOldScreen) {
        showScreen(screenId_, needKeepOldScreen);
    }

    public void changeState(int screenId_) {
        showScreenWithHistory(screenId_);
    }

    public void changeState(int screenId_, boolean needKeepOldScreen) {
        showScreen(screenId_, needKeepOldScreen);
    }

    public void switchTab(int screenId_, boolean needKeepOldScreen) {
        showScreen(screenId_, needKeepOldScreen);
    }

    public void showTab(int screenId_, boolean needKeepOldScreen) {
        showScreen(screenId_, needKeepOldScreen);
    }

    public void showLogin(int screenId_, boolean needKeepOldScreen) {
        showScreen(screenId_, needKeepOldScreen);
    }

    public void handleAction(int screenId_, boolean needKeepOldScreen) {
        showScreen(screenId_, needKeepOldScreen);
    }

    /** Selects the tab of the index, as showBottomBar does (2: the circle). */
    public void setScreen(int index) {
        showBottomBar(index);
    }

    public void backToScreen(int screenId_, boolean needKeepOldScreen) {
        showScreen(screenId_, needKeepOldScreen);
    }

    public void goBack() {
        // goBack, popScreen, back, backScreen and closeCurrentScreen all go back through the
        // history by calling goBack(-1).
        goBackDefault();
    }

    public void popScreen() {
        goBackDefault();
    }

    public void popScreen(int screenId_) {
        // With an explicit id this shows that screen without touching history; -1 behaves like
        // popScreen().
        goBack(screenId_);
    }

    public void back() {
        goBackDefault();
    }

    public void backScreen() {
        goBackDefault();
    }

    public void closeCurrentScreen() {
        goBackDefault();
    }

    public void backToStack() {
        // Pops the fragment back stack, as after a stacked screen, and then the last history id.
        popBackStack();
    }

    public void putScreenArguments(Bundle args, String tag) {
        // All seven argument setters store into the same tag map as putScreenArgs, so any of them
        // can feed any screen's getScreenArgs.
        putScreenArgs(args, tag);
    }

    public void setScreenArgs(Bundle args, String tag) {
        putScreenArgs(args, tag);
    }

    public void setScreenArguments(Bundle args, String tag) {
        putScreenArgs(args, tag);
    }

    public void setScreenBundle(Bundle args, String tag) {
        putScreenArgs(args, tag);
    }

    public void putScreenData(Bundle args, String tag) {
        putScreenArgs(args, tag);
    }

    public void putScreenBundle(Bundle args, String tag) {
        putScreenArgs(args, tag);
    }

    public void putScreenParams(Bundle args, String tag) {
        putScreenArgs(args, tag);
    }

    public void setResourceUrl(ResourceUrlBuilder params) {
        // setResourceUrl and setWebParam both replace screenParams.
        setScreenParams(params);
    }

    public void setWebParam(ResourceUrlBuilder params) {
        setScreenParams(params);
    }

    public void trackPage(String path, String title) {
        // The title becomes the action text appended to the role label.
        trackEvent(path, title);
    }

    public void onScreenShown() {
        // onScreenShown, onScreenShow, updateCurrentScreen, refreshScreenState and refreshView all
        // only mark the tab bar ready.
        resetBottomScreen();
    }

    public void onScreenShow() {
        resetBottomScreen();
    }

    public void updateCurrentScreen() {
        resetBottomScreen();
    }

    public void refreshScreenState() {
        resetBottomScreen();
    }

    public void refreshView() {
        resetBottomScreen();
    }

    public void updateUnreadCount() {
        // Refreshes the tab bar and, for the six tab pages, the current screen.
        refreshScreen();
    }

    public long getClassId() {
        // Reads the preference directly and, unlike loadClassId, leaves the classId field
        // unchanged.
        return PreferenceUtil.getInstance().getPreClassId();
    }

    public boolean isStudent() {
        // Reads the student preference, as isStudentMode does.
        return isStudentMode();
    }

    public void setStudent(boolean student) {
        // Writes the same student preference that isStudent reads.
        PreferenceUtil.getInstance().setStudent(student);
    }

    public boolean hasSendPermission() {
        // Sending is allowed for the teacher role only.
        return isTeacher();
    }

    /** In guest mode requests and operations are refused and the login screen is offered. */
    public boolean isLoggedOut() {
        return isGuest();
    }

    public boolean isRequestBlocked() {
        // isRequestBlocked and isOperationBlocked both report guest mode.
        return isGuest();
    }

    public boolean isOperationBlocked() {
        return isGuest();
    }

    public void showOperationBlockedTip(int screenId_, boolean needKeepOldScreen) {
        // Only navigates to the given screen; no tip is shown here.
        showScreen(screenId_, needKeepOldScreen);
    }

    public boolean isOnMainScreen() {
        // Only id 2 counts; the other tab roots 152, 110 and 165, though goBack treats them alike,
        // return false.
        return screenId == 2;
    }

    public boolean isShowAllContacts() {
        // Teachers see every contact; includesListContacts returns the same value.
        return isTeacher();
    }

    public boolean includesListContacts() {
        return isShowAllContacts();
    }

    public void hideSoftKeyboard() {
        // Does nothing when no screen is current.
        if (currentScreen != null) {
            currentScreen.hiddenKeyboard();
        }
    }

    /** The province named by the launcher's "customer" meta-data ("yunnan", ...). */
    public String getProvince() {
        // Returns whatever setCustomer stored, or null if it was never called.
        return customer;
    }

    /** LaunchScreen ends: go on as a start without splash goes on. */
    public void finishLaunch() {
        enterPage();
    }
}
