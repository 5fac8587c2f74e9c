package com.obnolio.xiaoxuntong.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obnolio.microschool.protobuf.homework.HomeworkDetailReq;
import com.obnolio.microschool.protobuf.homework.HomeworkDetailRes;
import com.obnolio.microschool.protobuf.homework.PublishHomeworkReq;
import com.obnolio.microschool.protobuf.homework.PublishHomeworkRes;
import com.obnolio.microschool.protobuf.homework.RemarkHomeworkReq;
import com.obnolio.microschool.protocol.notice.SendNoticeMessageProtocol;
import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.Microschool;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.manager.leave.AskLeaveManager;
import com.obnolio.xiaoxuntong.messages.adapter.MessagesAdapter;
import com.obnolio.xiaoxuntong.notice.NoticeStore;
import com.obnolio.xiaoxuntong.screens.applications.HomeMessageScreen;
import com.obnolio.xiaoxuntong.screens.applications.NoticeListScreen;
import com.obnolio.xiaoxuntong.screens.applications.MessagesScreen;
import androidx.viewpager.widget.ViewPager;
import com.obnolio.xiaoxuntong.screens.homework.HomeworkDetailScreen;
import com.obnolio.xiaoxuntong.screens.homework.HomeworkFeedbackSendScreen;
import com.obnolio.xiaoxuntong.screens.homework.HomeworkHistoryListScreen;
import com.obnolio.xiaoxuntong.screens.notice.NoticeDetailFragment;
import com.obnolio.xiaoxuntong.screens.notice.NoticeReceivedScreen;
import com.obnolio.xiaoxuntong.screens.contactselect.EvaluationDetailScreen;
import com.obnolio.xiaoxuntong.screens.contactselect.SendedNoticeListScreen;
import com.obnolio.xiaoxuntong.screens.contactselect.SentEvaluationScreen;
import com.obnolio.xiaoxuntong.evaluation.EvaluationReplyDao;
import com.obnolio.microschool.protobuf.homework.HomeworkBean;
import com.obnolio.xiaoxuntong.service.MessageService;
import com.obnolio.xiaoxuntong.service.MessageServiceParent;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.MSRatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okio.ByteString;
import standin.school.SchoolServer;
import standin.school.SchoolStore;

/**
 * The notices group's parent jobs as the parent build runs them: a parent logged in against the
 * school stand-in, the teacher's notice and homework handed to the stand-in as the teacher's app
 * sends them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // words measured as a phone measures them, so that a page's room is a phone's
@Config(application = ParentNoticeScreensTest.ParentBuild.class)
public class ParentNoticeScreensTest {

    /** The parent build: it differs from the teacher build only in version_type, which isTeacher() alone reads. */
    public static class ParentBuild extends MSApplication {
        @Override
        public boolean isTeacher() {
            return false;
        }
    }

    private final SchoolServer server = SchoolServer.shared();
    private FragmentActivity activity;
    private Engine engine;
    private long teacherXxtId;
    private long parentXxtId;
    private long classId;
    private SchoolStore.User parent;
    private SchoolStore.User teacher;
    private SchoolStore.ClassEntry theClass;
    private long homeworkId;

    static void until(BooleanSupplier done, String what) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    @Before
    public void parentLogsIn() throws Exception {
        String phone = String.format("138%08d", System.nanoTime() % 100000000L);
        teacher = server.store.addUser(phone + "1", "pw", "teacher", (byte) 1);
        teacherXxtId = Long.parseLong(server.store.addIdentity(teacher, "school", "ec").xxtUserId);
        parent = server.store.addUser(phone, "pw", "parent", (byte) 2);
        parentXxtId = Long.parseLong(server.store.addIdentity(parent, "school", "ec").xxtUserId);
        theClass = server.store.addClass(teacher, "class 1");
        theClass.members.addAll(java.util.Arrays.asList(parentXxtId, teacherXxtId));
        classId = theClass.classId;
        server.store.addChild(parent, "kid", classId);
        activity = logIn(server, parent);
        engine = Engine.getInstance();
    }

    /** Every answer the test's screens asked for is handled, then the parent logs out, before the next test starts. */
    @After
    public void logOut() throws InterruptedException {
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled();
        signOut();
    }

    /** Cleanup at a test's end, wherever the test left the app: the stored user needs a login, so the next test's service logs in no one by itself, the next parent's child is chosen anew, and this test's service is shut down. A test that logs out does so through logOutInTheSettings. */
    static void signOut() {
        AskLeaveManager.getInstance().selectedKid = null;
        UserInfo2 stored = UserInfoManager.getInstance().getUserInfo();
        stored.setNeedLogin(1);
        stored.save(MicroSchoolDatabase.getDatabase(), false);
        Engine.getInstance().getMessageService().shutdown();
        Engine.getInstance().showScreen(1, false); // the login screen MyselfScreen's logout shows: the tab bar leaves with it
        ShadowLooper.idleMainLooper();
    }

    /** Logs the parent out as the app does: the mine tab's settings icon (86), its logout and yes; the messages tab shows to a guest. */
    static void logOutInTheSettings() throws InterruptedException {
        Engine engine = Engine.getInstance();
        NoticeScreensTest.tapTab(engine.getActivity(), AppResources.IdRes2.tv_new_ui_mine_settings);
        engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.img_setting_bg).performClick();
        until(() -> engine.getCurrentScreen() instanceof SettingFragment && engine.getCurrentScreen().getView() != null, "no settings");
        engine.getCurrentScreen().getView().findViewById(R.id.exit_btn).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> engine.getCurrentScreen() instanceof MessagesScreen, "not logged out");
    }

    /**
     * Starts the parent build's app and logs the parent in through the login screen; the messages
     * tab (2) shows once the app has chosen the child. The launcher's customer is the one whose
     * password login passes the login server's identity step, which gives the user's xxtId.
     */
    static FragmentActivity logIn(SchoolServer server, SchoolStore.User parent) throws InterruptedException {
        return logIn(server, parent, false);
    }

    /** With throughConsent, a new install's first start: the guide and its privacy consent, which starts the cloud SDK (the first test of a JVM: the guide's statics stay). */
    static FragmentActivity logIn(SchoolServer server, SchoolStore.User parent, boolean throughConsent) throws InterruptedException {
        MSApplication app = MSApplication.getInstance();
        PreferenceUtil.getInstance().setPreShowGuide(true); // no binding until the service is handed over
        MessageService service = Robolectric.setupService(MessageServiceParent.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MessageServiceParent.class), service.onBind(new Intent()));
        PreferenceUtil.getInstance().setPreShowGuide(throughConsent); // without the consent, the application binds the service now
        NoticeScreensTest.asANewInstall();
        FragmentActivity activity = Robolectric.buildActivity(Microschool.class).setup().get();
        if (throughConsent) {
            ShadowLooper.idleMainLooper();
            com.obnolio.xiaoxuntong.StartTest.throughTheGuide(activity); // the consent starts the cloud SDK, the application binds the service
        }
        Engine engine = Engine.getInstance();
        NoticeScreensTest.toLoginScreen(activity);
        until(() -> engine.getMessageService() != null, "no service");
        submitLogin(server, parent);
        return activity;
    }

    /** Logs the parent in on the login screen shown, typing as a user does; returns once the server has the parent logged in on the socket and the messages tab (2) shows. */
    static void submitLogin(SchoolServer server, SchoolStore.User parent) throws InterruptedException {
        Engine engine = Engine.getInstance();
        NoticeScreensTest.typeLogin(parent.phone, parent.password);
        until(() -> server.socket.isLoggedIn(parent.userId) && engine.screenId == 2, "parent not logged in");
    }

    private <T extends Fragment> T shown(Class<T> screen) throws InterruptedException {
        until(() -> find(screen) != null, screen.getSimpleName() + " not shown");
        return find(screen);
    }

    private <T extends Fragment> T find(Class<T> screen) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (screen.isInstance(fragment)) {
                return screen.cast(fragment);
            }
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (screen.isInstance(child)) {
                    return screen.cast(child);
                }
            }
        }
        return null;
    }

    private String toTheClass() {
        return "{\"classIds\":[" + classId + "]}";
    }

    /** A message of the kind given (1 notice, 4 evaluation) handed to the stand-in as the sender's app sends it. */
    private void send(long sender, int kind, String receivers, String text) {
        send(sender, kind, receivers, text, null);
    }

    /** The same, with a recorded voice when it is given, and the pictures given. */
    private void send(long sender, int kind, String receivers, String text, byte[] voice, byte[]... pictures) {
        SendNoticeMessageProtocol notice = new SendNoticeMessageProtocol();
        notice.command = 24835;
        notice.sender = sender;
        notice.senderName = sender == teacherXxtId ? "teacher" : "parent";
        notice.messageType = kind;
        notice.receiverIDs = receivers;
        notice.receiverName = "class 1";
        notice.memberType = 2;
        notice.content = text.getBytes();
        notice.contentType = 1;
        if (voice != null) {
            notice.contentType = 3;
            notice.voice = voice;
            notice.voiceSuffix = "amr";
            notice.voiceLength = 3;
        }
        if (pictures.length > 0) {
            notice.image = pictures;
            notice.imageSuffixs = new String[pictures.length];
            java.util.Arrays.fill(notice.imageSuffixs, "png");
        }
        server.socket.notices.handle(sender, notice.clientPack());
    }

    /** The teacher's homework to the class, handed to the stand-in as the teacher's app publishes it. */
    private void publishToTheClass(String text) {
        homeworkId = ((PublishHomeworkRes) NoticeScreensTest.askHomeworkDesk(teacherXxtId, 24869, new PublishHomeworkReq.Builder().sender(teacherXxtId).senderName("teacher").homeworkType(3)
                .receiverIDs(toTheClass()).receiverName("class 1").isReceipt(1).memberType(2)
                .content(ByteString.encodeUtf8(text)).contentType(1).build())).sendMsgId;
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // the device's free space
    }

    /**
     * Parent side, on a phone: the teacher's notice is pushed to the parent, shown in the home feed and opened there (117), which tells the
     * server it was read; the notice list page opens it too. With twelve notices, the messages tab's notice page (touched) lists the newest ten:
     * a finger brings the oldest of them into sight and opens it, and a pull-up at the page's end loads the older page, whose oldest, N01, opens.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void parentOpensThePushedNoticeFromTheHomeFeed() throws Exception {
        send(teacherXxtId, 1, toTheClass(), "N01");
        until(() -> !NoticeStore.getInstance().loadLocalNotices(1).isEmpty(), "notice not pushed");

        NoticeScreensTest.tapTab(activity, AppResources.IdRes2.tv_new_ui_messages); // a new feed, which loads the notice; the start's feed was loaded before it came
        ListView feed = shown(HomeMessageScreen.class).getView().findViewById(AppResources.IdRes2.content_list_view);
        until(() -> feed.getAdapter() != null && ((MessagesAdapter) feed.getAdapter()).getItems()[1] instanceof NoticeMessage, "notice not in the feed");
        server.socket.received.clear();
        feed.performItemClick(null, 1, 1);
        View detail = shown(NoticeDetailFragment.class).getView();
        assertEquals("N01", ((TextView) detail.findViewById(AppResources.IdRes2.notice_content)).getText().toString());
        until(() -> server.socket.received.contains(24849), "read not told");

        engine.goBack(); // the tab's notice list page opens it too
        ShadowLooper.idleMainLooper();
        ListView page = shown(NoticeListScreen.class).getView().findViewById(AppResources.IdRes2.content_list_view);
        until(() -> page.getAdapter() != null && page.getAdapter().getCount() == 1, "notice not listed");
        page.performItemClick(null, 0, 0);
        shown(NoticeDetailFragment.class);

        for (int i = 2; i <= 12; i++) {
            if (i <= 4) { // the app orders and pages notices by the second they came in: N01, N02, N03 and the rest each in one of their own
                Thread.sleep(1001 - System.currentTimeMillis() % 1000);
            }
            send(teacherXxtId, 1, toTheClass(), String.format("N%02d", i));
        }
        activity.onBackPressed();
        ListView notices = noticePage();
        assertEquals("N03", ((TextView) notices.getChildAt(9).findViewById(AppResources.IdRes2.content_tv)).getText().toString());
        CircleScreensTest.scrollUntilShown(notices.getChildAt(9), -1); // the oldest of the first page
        NoticeScreensTest.tap(notices.getChildAt(9));
        until(() -> "N03".equals(noticeShown()), "N03 not opened");

        activity.onBackPressed();
        pullUpAndTapTheOldest(noticePage());
        until(() -> "N01".equals(noticeShown()), "N01 not opened");
    }

    /** The messages tab's notice page, its tab touched, once it lists the newest ten. */
    private ListView noticePage() throws InterruptedException {
        return tabPage(1, 10);
    }

    /** The messages tab's page of the tab given (either role's), its tab touched, once it lists the rows given. */
    static ListView tabPage(int tab, int rows) throws InterruptedException {
        View messages = messagesTab();
        ViewPager pager = messages.findViewById(AppResources.IdRes2.home_tab_view_pager);
        com.google.android.material.tabs.TabLayout tabs = messages.findViewById(AppResources.IdRes2.home_tab_layout);
        until(() -> tabs.getTabCount() > tab, "no tabs");
        CampusScreensTest.touch(tabs.getTabAt(tab).view);
        CampusScreensTest.frames(tabs.getRootView(), 1000); // the pager's turn settles
        ListView list = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(AppResources.IdRes2.content_list_view);
        until(() -> list.getChildCount() == rows, "rows not listed");
        return list;
    }

    /**
     * The messages tab's homework page (2) of either role, for twelve homeworks H01..H12: from the page 0 the tab opens at, a
     * touch on its tab with no other turn first lists the newest ten; a finger drags the tenth (H03) into sight and a touch
     * opens it in its detail (142); back, drags reach the page's end, a pull-up there loads the older page, and a finger
     * drags H01 into sight and a touch opens it.
     */
    static void homeworkPageOpensItsRows() throws InterruptedException {
        assertEquals(0, ((ViewPager) messagesTab().findViewById(AppResources.IdRes2.home_tab_view_pager)).getCurrentItem());
        ListView page = tabPage(2, 10);
        CircleScreensTest.scrollUntilShown(page.getChildAt(9), -1);
        NoticeScreensTest.tap(page.getChildAt(9));
        until(() -> "H03".equals(homeworkShown()), "H03 not opened");

        Engine.getInstance().getActivity().onBackPressed();
        pullUpAndTapTheOldest(tabPage(2, 10));
        until(() -> "H01".equals(homeworkShown()), "H01 not opened");
    }

    /** Drags reach the end of the messages tab's page of ten, a pull-up there loads the older page, and a finger drags its twelfth row into sight and touches it. */
    private static void pullUpAndTapTheOldest(ListView page) throws InterruptedException {
        ScrollView scroll = messagesTab().findViewById(AppResources.IdRes2.main_scroll_view);
        for (int drags = 0; scroll.canScrollVertically(1); drags++) {
            assertTrue("the page's end not reached", drags < 10);
            dragUp();
        }
        dragUp(); // the pull-up at the end
        until(() -> page.getChildCount() == 12, "no older page");
        CircleScreensTest.scrollUntilShown(page.getChildAt(11), -1);
        NoticeScreensTest.tap(page.getChildAt(11));
    }

    /** The messages tab's view (2), once it is the screen shown. */
    private static View messagesTab() throws InterruptedException {
        until(() -> Engine.getInstance().getCurrentScreen() instanceof MessagesScreen && Engine.getInstance().getCurrentScreen().getView() != null, "no messages tab");
        return Engine.getInstance().getCurrentScreen().getView();
    }

    /** The words of the homework detail (142) shown, if it is. */
    private static String homeworkShown() {
        View detail = Engine.getInstance().getCurrentScreen() instanceof HomeworkDetailScreen ? Engine.getInstance().getCurrentScreen().getView() : null;
        return detail == null ? null : ((TextView) detail.findViewById(AppResources.IdRes2.tv_content)).getText().toString();
    }

    /** The words of the notice detail (117) shown, if it is. */
    private String noticeShown() {
        NoticeDetailFragment detail = find(NoticeDetailFragment.class);
        return detail == null || detail.getView() == null ? null
                : ((TextView) detail.getView().findViewById(AppResources.IdRes2.notice_content)).getText().toString();
    }

    /** A finger's drag up the middle of the window, held still before it is lifted. */
    static void dragUp() {
        View window = Engine.getInstance().getActivity().getWindow().getDecorView();
        for (int i = 0; i <= 10; i++) {
            float y = window.getHeight() * (0.75f - 0.05f * Math.min(i, 9));
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, i * 100L, i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE, window.getWidth() / 2f, y, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    /** Parent side, on a phone: the apps tab's notices tile lists the received notices (114), and a tap on a notice's row opens it in its detail (117). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void noticesTileListsTheReceivedNoticesAndOpensOne() throws Exception {
        send(teacherXxtId, 1, toTheClass(), "sports day");
        until(() -> !NoticeStore.getInstance().loadLocalNotices(1).isEmpty(), "notice not pushed");
        NoticeScreensTest.tapTab(activity, AppResources.IdRes2.tv_new_ui_applications);
        engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.notify_layout).performClick();
        ListView list = shown(NoticeReceivedScreen.class).getView().findViewById(AppResources.IdRes.data_listview);
        until(() -> list.getChildCount() == 1, "notice not listed");
        NoticeScreensTest.tap(list.getChildAt(0));
        View detail = shown(NoticeDetailFragment.class).getView();
        assertEquals("sports day", ((TextView) detail.findViewById(AppResources.IdRes2.notice_content)).getText().toString());
    }

    /** Logout and another account: the parent logs out in the settings; the login screen refuses the class's teacher's account with the login's error, and a second parent of the class logs in there; the socket logs the second in (4353), the first is gone from the server (4355), and the teacher's notice reaches the second. */
    @Test
    public void anotherParentLogsInAfterTheLogoutAndGetsTheirNotices() throws Exception {
        SchoolStore.User second = server.store.addUser(parent.phone + "2", "pw", "parent 2", (byte) 2);
        theClass.members.add(Long.parseLong(server.store.addIdentity(second, "school", "ec").xxtUserId));
        server.store.addChild(second, "kid 2", classId);

        logOutInTheSettings();
        until(() -> !server.socket.isLoggedIn(parent.userId), "the server still has the first parent");
        NoticeScreensTest.toLoginScreen(activity);
        NoticeScreensTest.typeLogin(teacher.phone, teacher.password);
        until(() -> standin.school.SchoolHttpServer.NO_IDENTITY.equals(ShadowToast.getTextOfLatestToast()), "the teacher's account not refused");
        assertEquals(1, engine.screenId);
        NoticeScreensTest.typeLogin(second.phone, second.password);
        until(() -> server.socket.isLoggedIn(second.userId) && engine.screenId == 2, "the second parent not logged in");

        send(teacherXxtId, 1, toTheClass(), "sports day");
        until(() -> !NoticeStore.getInstance().loadLocalNotices(1).isEmpty(), "notice not pushed to the second parent");
    }

    /** Parent side: the class's homework opens by a tap on its row of the history (141, the apps tab's homework tile) in its detail (142), whose submit button opens the answer (143), which is sent and leaves; back goes on from the detail. Opened again after the teacher's 3-star reply, the answer shows five stars, 3 of them filled. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void parentSubmitsHomeworkFromItsDetail() throws Exception {
        publishToTheClass("read page 3");
        NoticeScreensTest.tapTab(activity, AppResources.IdRes2.tv_new_ui_applications);
        engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.homework_layout).performClick(); // the apps tab's homework tile (141)
        ListView history = shown(HomeworkHistoryListScreen.class).getView().findViewById(AppResources.IdRes.lv_history_list);
        assertEquals(history, ((in.srain.cube.views.ptr.PtrFrameLayout) history.getParent()).getContentView()); // pulled to refresh
        until(() -> history.getChildCount() >= 1, "homework not listed");
        NoticeScreensTest.tap(history.getChildAt(0));
        View detail = shown(HomeworkDetailScreen.class).getView();
        TextView text = detail.findViewById(AppResources.IdRes2.tv_content);
        until(() -> "read page 3".equals(text.getText().toString()) && text.isShown() && text.getHeight() > 0, "the homework's text not shown");
        View commit = detail.findViewById(AppResources.IdRes2.btn_commit_homework);
        assertEquals(View.VISIBLE, commit.getVisibility()); // a parent's, not a teacher's
        commit.performClick();
        View submit = shown(HomeworkFeedbackSendScreen.class).getView();
        ((TextView) submit.findViewById(AppResources.IdRes2.et_content)).setText("done");
        submit.findViewById(AppResources.IdRes2.btn_send).performClick();
        until(() -> activity.getString(R.string.send_ok).equals(ShadowToast.getTextOfLatestToast()), "answer not sent");
        until(() -> find(HomeworkFeedbackSendScreen.class) == null, "the answer page not left");
        activity.onBackPressed(); // back goes on from the detail shown again
        ShadowLooper.idleMainLooper();
        assertTrue(engine.getCurrentScreen() instanceof HomeworkHistoryListScreen);

        HomeworkDetailRes asked = (HomeworkDetailRes) NoticeScreensTest.askHomeworkDesk(teacherXxtId, 24873, new HomeworkDetailReq.Builder().homeworkID(homeworkId).xxtid(teacherXxtId).build());
        NoticeScreensTest.askHomeworkDesk(teacherXxtId, 24885, new RemarkHomeworkReq.Builder().doHomeworkID(asked.doHomeworks.get(0).doHomeworkID)
                .sender(teacherXxtId).senderName("teacher").grade(3).contentType(1).content(ByteString.encodeUtf8("well done")).remarkHomeworkId(0L).build()); // the teacher's reply, 3 stars
        ListView historyAgain = shown(HomeworkHistoryListScreen.class).getView().findViewById(AppResources.IdRes.lv_history_list);
        until(() -> historyAgain.getChildCount() >= 1, "homework not listed again");
        NoticeScreensTest.tap(historyAgain.getChildAt(0));
        View again = shown(HomeworkDetailScreen.class).getView();
        until(() -> "read page 3".equals(((TextView) again.findViewById(AppResources.IdRes2.tv_content)).getText().toString()), "the homework not shown again");
        NoticeScreensTest.tap(again.findViewById(AppResources.IdRes2.btn_commit_homework));
        MSRatingBar stars = shown(HomeworkFeedbackSendScreen.class).getView().findViewById(AppResources.IdRes2.rb_rating);
        until(() -> stars.getRating() == 3 && stars.isShown(), "the reply's stars not shown");
        assertEquals(5, stars.getNumStars());
        assertEquals(5 * stars.getProgressDrawable().getIntrinsicWidth(), stars.getWidth() - stars.getPaddingLeft() - stars.getPaddingRight()); // five stars drawn, no more
    }

    /** Parent side, on a phone: the home feed shows the class's newest homework, which a touch opens in its detail (142); the tab's homework page, of twelve, opens the oldest of its first page and, after a pull-up at its end, H01 (homeworkPageOpensItsRows). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void homeFeedShowsTheClassHomeworkAndOpensIt() throws Exception {
        for (int i = 1; i <= 12; i++) {
            publishToTheClass(String.format("H%02d", i)); // the app orders and pages homework by the id the server gives it, in order: no second between them
        }
        NoticeScreensTest.tapTab(activity, AppResources.IdRes2.tv_new_ui_messages); // a new feed, which loads the homework published after the start
        ListView feed = shown(HomeMessageScreen.class).getView().findViewById(AppResources.IdRes2.content_list_view);
        until(() -> feed.getAdapter() != null && ((MessagesAdapter) feed.getAdapter()).getItems()[2] instanceof HomeworkBean, "homework not in the feed");
        CampusScreensTest.touch(feed.getChildAt(2));
        until(() -> "H12".equals(homeworkShown()), "detail not shown");

        activity.onBackPressed();
        homeworkPageOpensItsRows();
    }

    /** Receiver side: the teacher's evaluation reaches the parent; a tap on a row of the parent's sent evaluations (125) opens the replies (130), which list it, and a tap on its row opens it in the detail (126) as the receiver's copy, which tells the server it was read. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void parentOpensTheTeachersEvaluationFromTheReplies() throws Exception {
        send(parentXxtId, 4, "{\"members\":[" + teacherXxtId + "]}", "thank you");
        send(teacherXxtId, 4, toTheClass(), "well done");
        until(() -> !EvaluationReplyDao.getInstance().queryRecentReplies().isEmpty(), "evaluation not pushed to the parent");
        PreferenceUtil.getInstance().setPreNoticeType(4); // as the evaluation tile leaves it
        long answered = NoticeScreensTest.sentListsAnswered();
        engine.showScreenWithHistory(125); // by id: a parent's evaluation tile opens its recipients (127) only for roleType 1, which nothing sets
        ListView list = shown(SentEvaluationScreen.class).getView().findViewById(AppResources.IdRes.data_listview);
        until(() -> NoticeScreensTest.sentListsAnswered() > answered, "sent list not answered"); // the answer lists the rows anew
        ShadowLooper.idleMainLooper();
        until(() -> list.getChildCount() >= 1, "sent evaluation not listed");
        NoticeScreensTest.tap(list.getChildAt(0));
        ListView replies = shown(SendedNoticeListScreen.class).getView().findViewById(AppResources.IdRes2.data_listview);
        until(() -> replies.getChildCount() >= 1, "reply not listed");
        server.socket.received.clear();
        NoticeScreensTest.tap(replies.getChildAt(0));
        View detail = shown(EvaluationDetailScreen.class).getView();
        assertEquals("well done", ((TextView) detail.findViewById(AppResources.IdRes2.tv_title)).getText().toString());
        assertEquals(activity.getString(R.string.from), ((TextView) detail.findViewById(AppResources.IdRes2.tv_recipient_label)).getText().toString());
        until(() -> server.socket.received.contains(24849) && ((TextView) detail.findViewById(AppResources.IdRes2.tv_time)).length() > 0, "detail not answered");
    }

    /**
     * Parent side, on a phone: the teacher's notice with six pictures and a recorded voice, opened by a touch on its
     * row on the notices tile's list (114), shows its words and the voice's length in the detail (117), and a touch on the
     * voice fetches what the server keeps.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void parentFetchesTheVoiceOfANotice() throws Exception {
        byte[] voice = "#!AMR\n voice".getBytes();
        byte[] picture = java.nio.file.Files.readAllBytes(new File(CircleScreensTest.picture(File.createTempFile("picture", ".png"), 90, 90)).toPath());
        send(teacherXxtId, 1, toTheClass(), "sports day", voice, picture, picture, picture, picture, picture, picture);
        until(() -> !NoticeStore.getInstance().loadLocalNotices(1).isEmpty(), "notice not pushed");
        NoticeScreensTest.tapTab(activity, AppResources.IdRes2.tv_new_ui_applications);
        NoticeScreensTest.tap(engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.notify_layout));
        ListView list = shown(NoticeReceivedScreen.class).getView().findViewById(AppResources.IdRes.data_listview);
        until(() -> list.getChildCount() == 1, "notice not listed");
        NoticeScreensTest.tap(list.getChildAt(0));
        View detail = shown(NoticeDetailFragment.class).getView();
        until(() -> detail.findViewById(AppResources.IdRes2.preview_audio_rl).getVisibility() == View.VISIBLE
                && ((android.widget.GridView) detail.findViewById(AppResources.IdRes2.image_gv)).getAdapter().getCount() == 6, "voice and pictures not shown");
        NoticeScreensTest.assertInSight(detail.findViewById(AppResources.IdRes2.notice_content));
        assertEquals(activity.getString(R.string.chat_audio_second, 3), ((TextView) detail.findViewById(AppResources.IdRes2.audio_length_tv)).getText().toString());
        String url = NoticeStore.getInstance().getCurrentNotice().getTitle();
        File fetched = new File(HttpController.INSTANCE.getDownloadDestPath(url));
        View play = detail.findViewById(AppResources.IdRes2.play_audio_rl);
        NoticeScreensTest.assertInSight(play);
        NoticeScreensTest.tap(play);
        until(() -> fetched.length() == voice.length, "voice not fetched");
    }
}
