package com.obnolio.xiaoxuntong.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.adapter4.TreeNode;
import com.obnolio.xiaoxuntong.forum.PhotoUploadManager;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoBucketState;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoResultStore;
import com.obnolio.xiaoxuntong.notice.NoticeContactDao;
import com.obnolio.xiaoxuntong.notice.NoticeStore;
import com.obnolio.xiaoxuntong.notice.NoticeStore2;
import com.obnolio.xiaoxuntong.screens.notice.NoticeDetailFragment;
import com.obnolio.xiaoxuntong.screens.notice.NoticeReceivedScreen;
import com.obnolio.xiaoxuntong.screens.notice.SendedNoticeScreen;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.messages.adapter.MessagesAdapter;
import com.obnolio.xiaoxuntong.screens.notice.NoticeContactSelectScreen;
import com.obnolio.xiaoxuntong.screens.notice.NoticeSendScreen;
import com.obnolio.xiaoxuntong.screens.notice.SelectRecipientFragment;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.MSAudioPreviewView;
import com.obnolio.microschool.protobuf.homework.PublishHomeworkReq;
import com.obnolio.microschool.protobuf.homework.PublishHomeworkRes;
import com.obnolio.xiaoxuntong.manager.homework.HomeworkManager;
import com.obnolio.xiaoxuntong.net.NetCallback;
import com.obnolio.xiaoxuntong.screens.contactselect.SentEvaluationScreen;
import com.obnolio.xiaoxuntong.screens.homework.HomeworkDetailScreen;
import com.obnolio.xiaoxuntong.screens.homework.HomeworkHistoryListScreen;
import com.obnolio.xiaoxuntong.screens.homework.HomeworkSendScreen;
import com.obnolio.xiaoxuntong.screens.homework.HomeworkFeedbackDetailScreen;
import com.obnolio.xiaoxuntong.net.HomeworkPacket;
import com.obnolio.microschool.protobuf.homework.DoHomeworkDetailReq;
import com.obnolio.microschool.protobuf.homework.DoHomeworkDetailRes;
import com.obnolio.microschool.protobuf.homework.RemarkHomeworkBean;
import com.obnolio.microschool.protobuf.homework.DoHomeworkReq;
import com.obnolio.microschool.protobuf.homework.DoHomeworkRes;
import com.obnolio.xiaoxuntong.screens.contactselect.RecipientSelectScreen;
import com.obnolio.xiaoxuntong.screens.contactselect.ContactSelectScreen;
import com.obnolio.xiaoxuntong.screens.contactselect.SendEvaluationScreen;
import com.obnolio.xiaoxuntong.screens.contactselect.SendedNoticeListScreen;
import com.obnolio.xiaoxuntong.screens.contactselect.EvaluationDetailScreen;
import com.obnolio.xiaoxuntong.evaluation.EvaluationMsgDao;
import com.obnolio.xiaoxuntong.evaluation.EvaluationReplyDao;
import com.obnolio.xiaoxuntong.notice.NoticeContactCache;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.databinding.ItemFormBinding;
import com.obnolio.microschool.protocol.notice.NoticeMessageListProtocol;
import com.obnolio.microschool.protocol.notice.NoticeSendedMessageProtocol;
import androidx.databinding.DataBindingUtil;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import okio.ByteString;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.Microschool;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.screens.applications.ApplicationsScreen;
import com.obnolio.xiaoxuntong.screens.applications.HomeMessageScreen;
import com.obnolio.xiaoxuntong.screens.applications.MessagesScreen;
import com.obnolio.xiaoxuntong.screens.applications.HomeworkHistoryFragment;
import com.obnolio.xiaoxuntong.service.MessageService;
import com.obnolio.xiaoxuntong.service.MessageServiceTeacher;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.school.SchoolServer;
import standin.school.SchoolStore;

/**
 * The notices group's jobs as the app runs them: a teacher logged in against the school stand-in
 * (the role the build's version_type names) through the login screen, screens reached by the
 * app's taps (the tab bar, the apps tab's tiles); those that no tap opens, by id through Engine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // words measured as a phone measures them, so that a bar's or a page's room is a phone's
public class NoticeScreensTest {

    private final SchoolServer server = SchoolServer.shared();
    private FragmentActivity activity;
    private Engine engine;
    private SchoolStore.User teacher;
    private long teacherXxtId;
    private long parentXxtId;
    private long secondParentXxtId;
    private MessageService service;
    private long homeworkId;

    private static void until(BooleanSupplier done, String what) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    @Before
    public void teacherLogsIn() throws Exception {
        String phone = String.format("139%08d", System.nanoTime() % 100000000L);
        teacher = server.store.addUser(phone, "pw", "teacher", (byte) 1);
        teacherXxtId = Long.parseLong(server.store.addIdentity(teacher, "school", "ec").xxtUserId);
        SchoolStore.User parent = server.store.addUser(phone + "1", "pw", "parent", (byte) 2);
        parentXxtId = Long.parseLong(server.store.addIdentity(parent, "school", "ec").xxtUserId);
        SchoolStore.User secondParent = server.store.addUser(phone + "2", "pw", "parent 2", (byte) 2);
        secondParentXxtId = Long.parseLong(server.store.addIdentity(secondParent, "school", "ec").xxtUserId);

        server.store.addClass(teacher, "class 1").members.addAll(java.util.Arrays.asList(parentXxtId, secondParentXxtId, teacherXxtId));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the app keeps its pictures there
        activity = logIn(server, teacher);
        engine = Engine.getInstance();
        service = engine.getMessageService();
    }

    /**
     * Starts the teacher build's app and logs the teacher in through the login screen with the
     * password, as ParentNoticeScreensTest.logIn does for a parent; returns once the server has the
     * teacher logged in and the app holds its service.
     */
    public static FragmentActivity logIn(SchoolServer server, SchoolStore.User teacher) throws InterruptedException {
        MSApplication app = MSApplication.getInstance();
        PreferenceUtil.getInstance().setPreShowGuide(true); // no binding until the service is handed over
        MessageService service = Robolectric.setupService(MessageServiceTeacher.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MessageServiceTeacher.class), service.onBind(new Intent()));
        PreferenceUtil.getInstance().setPreShowGuide(false); // the application binds the service now
        asANewInstall();
        FragmentActivity activity = Robolectric.buildActivity(Microschool.class).setup().get();
        Engine engine = Engine.getInstance();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // MSApplication's service starter looks once a second
        toLoginScreen(activity);
        typeLogin(teacher.phone, teacher.password);
        until(() -> server.socket.isLoggedIn(teacher.userId) && engine.getMessageService() != null, "teacher not logged in");
        return activity;
    }

    /** A user's login on the login screen shown: each field tapped, emptied by its clear icon when it holds text, and typed in; the agreement ticked; login tapped. */
    public static void typeLogin(String phone, String password) {
        ItemFormBinding form = DataBindingUtil.getBinding(Engine.getInstance().getCurrentScreen().getView());
        View[][] fields = {{form.etFirst, form.ivDelete}, {form.etSecond, form.ivEdit}};
        String[] texts = {phone, password};
        for (int i = 0; i < 2; i++) {
            tap(fields[i][0]);
            if (((TextView) fields[i][0]).length() > 0) {
                tap(fields[i][1]);
            }
            type(fields[i][0], texts[i]);
        }
        if (!form.cbSelect.isChecked()) {
            tap(form.cbSelect);
        }
        tap(form.btnSubmit);
    }

    /**
     * Engine and the preferences (PreferenceUtil) are statics that outlive a test's application: as
     * on a new install, no screen has been shown yet and the user is a guest (the preference's
     * default, which an earlier test's login cleared), so the app picks its first screen itself.
     */
    public static void asANewInstall() {
        Engine engine = Engine.getInstance();
        if (engine.getCurrentScreen() != null && engine.getCurrentScreen().isAdded()) {
            // an earlier test's activity is never destroyed: the tab bar Engine keeps leaves it, as it leaves a finished one
            FragmentManager last = engine.getCurrentScreen().getParentFragmentManager();
            Fragment bar = last.findFragmentById(R.id.bottom_frame);
            if (bar != null) {
                last.beginTransaction().remove(bar).commitNowAllowingStateLoss();
            }
        }
        engine.setScreenId(-1);
        if (engine.getScreenHistory() != null) {
            engine.getScreenHistory().clear();
        }
        PreferenceUtil.getInstance().setGuest(true);
    }

    /**
     * The way to the login screen from the app's start: with no user to log in, Engine.enterPage
     * shows the messages tab (gotoLoginScreen), where a guest's tap on an apps-tab tile (here
     * homework) opens the login screen (1).
     */
    public static void toLoginScreen(FragmentActivity activity) throws InterruptedException {
        Engine engine = Engine.getInstance();
        until(() -> engine.getCurrentScreen() instanceof MessagesScreen && engine.getCurrentScreen().getActivity() == activity
                && activity.findViewById(AppResources.IdRes2.tv_new_ui_applications) != null, "no messages tab at the start");
        tapTab(activity, AppResources.IdRes2.tv_new_ui_applications);
        activity.findViewById(AppResources.IdRes2.homework_layout).performClick();
        until(() -> engine.getCurrentScreen() instanceof LoginScreen && engine.getCurrentScreen().getView() != null, "no login screen");
    }

    /** Taps the tab of the tab bar whose label is the given view (messages, applications, ...), once the bar is shown. */
    public static void tapTab(FragmentActivity activity, int label) throws InterruptedException {
        until(() -> activity.findViewById(R.id.bottom_frame).findViewById(label) != null, "no tab bar");
        ((View) activity.findViewById(R.id.bottom_frame).findViewById(label).getParent()).performClick();
        activity.getSupportFragmentManager().executePendingTransactions(); // the tab's view is there before a pending refresh reaches it
        ShadowLooper.idleMainLooper(); // its click listeners are bound
    }

    /** Logs out as the settings screen does, so the next test's service finds no user to log in by itself. */
    @After
    public void logOut() throws InterruptedException {
        logOut(service);
    }

    /** Every answer the test's screens asked for is handled first; then the user logs out as the settings screen does (needLogin 1, the service shut down). */
    public static void logOut(MessageService service) throws InterruptedException {
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled();
        UserInfo2 stored = UserInfoManager.getInstance().getUserInfo();
        stored.setNeedLogin(1);
        stored.save(MicroSchoolDatabase.getDatabase(), false);
        service.shutdown();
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

    /** Opens the notice composer (116) by id with no receiver, which the app's way (openNoticeComposer) never leaves it: the notice kind as the notice tile sets it. */
    private View openComposerWithNoReceiver() throws Exception {
        until(() -> NoticeContactDao.getInstance(activity).getSchools().size() == 1, "no receiver tree");
        NoticeContactDao.getInstance(activity).setSelectedNode(null); // a tree left by an earlier test
        PreferenceUtil.getInstance().setPreNoticeType(1);
        NoticeStore2.getInstance().setCurrentNotice(null); // no draft left by an earlier test
        PreferenceUtil.getInstance().setPreNoticeClientId(0);
        engine.showScreenWithHistory(116);
        return shown(NoticeSendScreen.class).getView();
    }

    /** The notice tile's publish page (119), with no receiver or draft an earlier test left. */
    private View openPublishPage() throws Exception {
        until(() -> NoticeContactDao.getInstance(activity).getSchools().size() == 1, "no receiver tree");
        NoticeContactDao.getInstance(activity).setSelectedNode(null); // a tree left by an earlier test
        NoticeStore2.getInstance().setCurrentNotice(null); // no draft left by an earlier test
        PreferenceUtil.getInstance().setPreNoticeClientId(0);
        tapTab(activity, AppResources.IdRes2.tv_new_ui_applications);
        tap(shown(ApplicationsScreen.class).getView().findViewById(AppResources.IdRes2.notify_layout));
        return shown(NoticeContactSelectScreen.class).getView();
    }

    /** Opens the notice composer (116) the notice tile's way: its publish page (119), the class checked there, confirmed. */
    private View openNoticeComposer() throws Exception {
        View publish = openPublishPage();
        checkTheClass(publish.findViewById(AppResources.IdRes2.contact_listview));
        publish.findViewById(AppResources.IdRes2.btn_confirm).performClick();
        return shown(NoticeSendScreen.class).getView();
    }

    /** Checks the class in a receiver tree's list unless it is checked (a tree keeps an earlier choice). */
    private static void checkTheClass(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TreeNode node = (TreeNode) list.getAdapter().getItem(i);
            if (node.getDepth() == 1) {
                if (!node.isChecked()) {
                    touchRowsBox(list, i);
                }
                break;
            }
        }
    }

    /** The receiver tree's row at the position, as the list shows it once scrolled to it. */
    public static View shownRow(ListView list, int position) {
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A user's touch on the check box of the receiver tree's row at the position. */
    public static void touchRowsBox(ListView list, int position) {
        tap(shownRow(list, position).findViewById(AppResources.IdRes2.addrbook_user_cb));
    }

    /** Opens the notice composer (116) and picks every class in its receiver tree (122). */
    private View composeToAllClasses() throws Exception {
        return chooseAllClasses(openNoticeComposer());
    }

    /** The composer's receiver row opens its receiver tree (122), where every class is picked and confirmed. */
    private View chooseAllClasses(View compose) throws Exception {
        compose.findViewById(AppResources.IdRes2.choose_sender_ll).performClick();
        View tree = shown(SelectRecipientFragment.class).getView();
        checkTheClass(tree.findViewById(AppResources.IdRes2.contact_listview));
        tree.findViewById(AppResources.IdRes2.btn_confirm).performClick();
        return shown(NoticeSendScreen.class).getView();
    }

    private static void send(View compose) {
        ((TopBar) compose.findViewById(AppResources.IdRes2.top_bar)).getRighTextView().performClick();
    }

    /** A finger's tap on the middle of the view, given to its window: whatever is drawn on top there takes it, as on a phone. */
    public static void tap(View view) {
        ShadowLooper.idleMainLooper(); // laid out
        assertTrue("not on the screen", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
    }

    /** The view shown whole inside its window, where an eye or a finger reaches it. */
    public static void assertInSight(View view) {
        ShadowLooper.idleMainLooper(); // laid out
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue("not in sight", view.isShown() && view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= view.getRootView().getHeight());
    }

    /** A finger put on the window at (x, y) and lifted dx further right, moving there in ten steps. */
    public static void touch(View window, float x, float y, float dx) {
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; dx != 0 && i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(0, 11, MotionEvent.ACTION_UP, x + dx, y, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // a list takes a tap once its pressed state has shown
    }

    /** A finger held on the middle of the view until the press is a long one, then lifted. */
    public static void longPress(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A user's typing: a tap on the field, which takes focus from it, then the text's keys sent to its window. */
    public static void type(View field, String text) {
        tap(field);
        assertTrue("the field takes no focus from a touch", field.isFocused());
        for (android.view.KeyEvent key : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            field.getRootView().dispatchKeyEvent(key);
        }
    }

    /** The notices the server keeps for a receiver (its received list, newest page). */
    private int noticesReceivedBy(long xxtId) {
        NoticeMessageListProtocol ask = new NoticeMessageListProtocol();
        ask.command = 24837;
        ask.xxtid = xxtId;
        ask.mode = 1;
        NoticeMessageListProtocol answer = new NoticeMessageListProtocol();
        answer.clientUnpack(server.socket.notices.handle(xxtId, ask.clientPack()));
        return answer.messages.size();
    }

    /** After a password login (the xxtId comes with it) the receiver tree is there, and a notice to the class reaches its two parents. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp") // a small phone
    public void aNoticeAfterAPasswordLoginReachesTheClasssTwoParents() throws Exception {
        assertEquals(String.valueOf(teacherXxtId), UserInfoManager.getInstance().getUserInfo().getXxtId());
        sendToAllClasses("sports day");
        assertEquals(1, noticesReceivedBy(parentXxtId));
        assertEquals(1, noticesReceivedBy(secondParentXxtId));
    }

    /** A parent found through the publish page's search (119) is chosen by a touch on the result's box, and alone receives the notice. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aParentFoundThroughTheSearchIsChosenAndReceivesTheNotice() throws Exception {
        View publish = openPublishPage();
        tap(publish.findViewById(AppResources.IdRes2.contact_search_rl));
        type(publish.findViewById(AppResources.IdRes2.receiver_search_bar), "parent");
        ShadowLooper.idleMainLooper();
        ListView results = publish.findViewById(AppResources.IdRes2.search_listview);
        assertEquals(2, results.getAdapter().getCount());
        int second = "parent 2".equals(((TreeNode) results.getAdapter().getItem(0)).getName()) ? 0 : 1;
        tap(shownRow(results, second).findViewById(AppResources.IdRes2.addrbook_user_cb));
        assertFalse("search page still open", results.isShown());
        tap(publish.findViewById(AppResources.IdRes2.btn_confirm));
        View compose = shown(NoticeSendScreen.class).getView();
        assertEquals("parent 2", ((TextView) compose.findViewById(AppResources.IdRes2.tv_selected)).getText().toString());
        type(compose.findViewById(AppResources.IdRes2.content_ed), "sports day");
        tap(compose.findViewById(AppResources.IdRes2.cb_safety_loophole_agree));
        tap(((TopBar) compose.findViewById(AppResources.IdRes2.top_bar)).getRighTextView());
        until(() -> engine.getScreenId() == 2, "notice not sent");
        assertEquals(1, noticesReceivedBy(secondParentXxtId));
        assertEquals(0, noticesReceivedBy(parentXxtId));
    }

    /** The composer's receiver tree (122), which keeps the class chosen on the publish page, still finds the parents through its search. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theComposersReceiverTreeFindsParentsThroughItsSearch() throws Exception {
        tap(openNoticeComposer().findViewById(AppResources.IdRes2.choose_sender_ll));
        View tree = shown(SelectRecipientFragment.class).getView();
        tap(tree.findViewById(AppResources.IdRes2.contact_search_rl));
        type(tree.findViewById(AppResources.IdRes2.receiver_search_bar), "parent");
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((ListView) tree.findViewById(AppResources.IdRes2.search_listview)).getAdapter().getCount());
    }

    /** The teacher's notice tile opens the publish page (119), whose chosen class goes on to the composer (116). */
    @Test
    public void theNoticeTileLeadsThroughTheReceiversToTheComposer() throws Exception {
        View compose = openNoticeComposer();
        assertEquals("class 1", ((TextView) compose.findViewById(AppResources.IdRes2.tv_selected)).getText().toString());
    }

    /** The receiver tree, filled from the school's contact list, hands the chosen class to the composer. */
    @Test
    public void receiverTreeHandsTheChosenClassToTheComposer() throws Exception {
        View compose = composeToAllClasses();
        assertEquals("class 1", ((TextView) compose.findViewById(AppResources.IdRes2.tv_selected)).getText().toString());
    }

    /** Sends a notice to every class (the teacher is a member of the class and receives it too). */
    private void sendToAllClasses(String text) throws Exception {
        View compose = composeToAllClasses();
        type(compose.findViewById(AppResources.IdRes2.content_ed), text);
        tap(compose.findViewById(AppResources.IdRes2.cb_safety_loophole_agree));
        tap(((TopBar) compose.findViewById(AppResources.IdRes2.top_bar)).getRighTextView());
        until(() -> engine.getScreenId() == 2, "notice not sent");
    }

    private void sendAndReceive(String text) throws Exception {
        sendToAllClasses(text);
        until(() -> !NoticeStore.getInstance().loadLocalNotices(1).isEmpty(), "notice not pushed");
    }

    /** Opens the one received notice from the received list (114) in its detail (117), once the server has been told it was read. */
    private View openReceivedDetail() throws Exception {
        engine.showScreenWithHistory(114); // nothing in the app opens the received list: by id
        ListView received = shown(NoticeReceivedScreen.class).getView().findViewById(AppResources.IdRes.data_listview);
        until(() -> received.getAdapter() != null && received.getAdapter().getCount() == 1, "notice not listed");
        received.getAdapter().getView(0, null, received).findViewById(AppResources.IdRes2.hsv).performClick();
        View detail = shown(NoticeDetailFragment.class).getView();
        until(() -> server.socket.received.contains(24849), "read not told");
        return detail;
    }

    /** The class's members receive the notice (the teacher is one): a tap in the received list (114) opens its detail (117), which tells the server it was read. */
    @Test
    public void receivedNoticeOpensItsDetailAndIsMarkedRead() throws Exception {
        sendAndReceive("sports day");
        View detail = openReceivedDetail();
        assertEquals("sports day", ((TextView) detail.findViewById(AppResources.IdRes2.notice_content)).getText().toString());
    }

    /** The received lists (24837) that have come back to the app holding the notice with this id. */
    private static long listsHolding(long noticeId) {
        return shadowOf(MSApplication.getInstance()).getBroadcastIntents().stream()
                .map(intent -> intent.getSerializableExtra("pack"))
                .filter(pack -> pack instanceof NoticeMessageListProtocol && ((NoticeMessageListProtocol) pack).messages != null
                        && ((NoticeMessageListProtocol) pack).messages.stream().anyMatch(m -> m.receiveMessageID == noticeId))
                .count();
    }

    /** A received notice deleted in the received list (114) leaves the list and the phone's store, and the server is told. */
    @Test
    public void receivedNoticeIsDeleted() throws Exception {
        sendAndReceive("sports day");
        // the main tab page the send returns to asks for the received notices for its notice section and its notice tab; a list
        // that came back after the delete would store the notice again, so both are in first
        long noticeId = NoticeStore.getInstance().loadLocalNotices(1).get(0).getNoticeId();
        until(() -> listsHolding(noticeId) >= 2, "received lists not answered");
        engine.showScreenWithHistory(114); // by id, as openReceivedDetail
        NoticeReceivedScreen screen = shown(NoticeReceivedScreen.class);
        ListView received = screen.getView().findViewById(AppResources.IdRes.data_listview);
        until(() -> received.getAdapter() != null && received.getAdapter().getCount() == 1, "notice not listed");
        server.socket.received.clear();
        screen.onDelete(null, 0);
        until(() -> server.socket.received.contains(24851) && !screen.isProgressDialogShow(), "delete not answered");
        assertEquals(0, received.getAdapter().getCount());
        assertTrue(NoticeStore.getInstance().loadLocalNotices(1).isEmpty());
    }

    /**
     * On a phone: six photos touched on the album page (75), whose confirm button stays in sight below them, go out
     * with the notice; the receiver's detail (117) shows the six pictures the server keeps and the words, and on the sent
     * detail the forward button takes a touch.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void noticeGoesOutWithItsPicture() throws Exception {
        shadowOf(MSApplication.getInstance()).grantPermissions(MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions());
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // the device's free space
        CircleScreensTest.MediaStoreStandIn.photos = new String[6];
        for (int i = 0; i < 6; i++) {
            File photo = File.createTempFile("photo", ".png");
            photo.deleteOnExit();
            CircleScreensTest.MediaStoreStandIn.photos[i] = CircleScreensTest.picture(photo, 300, 300);
        }
        Robolectric.setupContentProvider(CircleScreensTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
        PhotoUploadManager.getInstance().clearData();
        PhotoBucketState.getInstance().reset();
        NoticeStore.getInstance().setCurrentNotice(null); // a received notice an earlier test's detail left open
        View compose = composeToAllClasses();
        tap(((GridView) compose.findViewById(AppResources.IdRes2.upload_image_gv)).getChildAt(0).findViewById(AppResources.IdRes2.thumbnailIv));
        tap(shadowOf(MSApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(AppResources.IdRes2.item_two));
        ListView buckets = shown(BucketListScreen.class).getView().findViewById(AppResources.IdRes2.bucket_lv);
        until(() -> buckets.getChildCount() == 1, "album not listed");
        tap(buckets.getChildAt(0));
        View album = shown(PhotoSelectScreen.class).getView();
        GridView photos = album.findViewById(AppResources.IdRes2.photoes_grid);
        until(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 6, "photos not listed");
        View confirm = album.findViewById(AppResources.IdRes2.photo_sel_ok);
        assertInSight(confirm); // below the photos, not pushed off by them
        for (int i = 0; i < 6; i++) {
            ImageView photo = photos.getChildAt(i).findViewById(AppResources.IdRes2.child_image);
            until(() -> photo.getDrawable() != null, "photo not shown");
            tap(photo);
        }
        until(() -> PhotoResultStore.getInstance().getResults().stream().filter(photo -> photo.getState() == 2).count() == 6, "photos not prepared");
        tap(confirm);
        tap(((TopBar) shown(BucketListScreen.class).getView().findViewById(AppResources.IdRes2.top_bar)).getLeftLayout());
        compose = shown(NoticeSendScreen.class).getView();
        type(compose.findViewById(AppResources.IdRes2.content_ed), "sports day");
        tap(compose.findViewById(AppResources.IdRes2.cb_safety_loophole_agree));
        tap(((TopBar) compose.findViewById(AppResources.IdRes2.top_bar)).getRighTextView());
        until(() -> engine.getScreenId() == 2, "notice not sent");
        ListView sent = openSentNotices().getView().findViewById(AppResources.IdRes.data_listview);
        until(() -> sent.getChildCount() == 1, "not in the sent list");
        tap(sent.getChildAt(0));
        View forward = shown(NoticeDetailFragment.class).getView().findViewById(AppResources.IdRes2.notice_transmit_btn);
        assertInSight(forward);
        tap(forward);
        until(() -> engine.getScreenId() == 118, "not forwarded");
        until(() -> !NoticeStore.getInstance().loadLocalNotices(1).isEmpty(), "notice not pushed");
        View detail = openReceivedDetail();
        GridView images = detail.findViewById(AppResources.IdRes2.image_gv);
        until(() -> images.getAdapter() != null && images.getAdapter().getCount() == 6, "pictures not shown");
        assertInSight(detail.findViewById(AppResources.IdRes2.notice_content));
        for (String url : NoticeStore.getInstance().getCurrentNotice().getAttachments()) {
            assertTrue(server.http.files.containsKey(url.substring(url.indexOf("/xxt/") + 5)));
        }
    }

    /** A voice recorded on the composer's record button goes out with the notice: the receiver's detail shows its length, and the server keeps it. */
    @Test
    public void noticeGoesOutWithItsRecordedVoice() throws Exception {
        shadowOf(MSApplication.getInstance()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // the device's free space
        View compose = composeToAllClasses();
        compose.findViewById(AppResources.IdRes2.add_audio_rl).performClick();
        View recorder = shadowOf(MSApplication.getInstance()).getLatestPopupWindow().getContentView();
        View record = recorder.findViewById(AppResources.IdRes2.record_btn);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        long end = System.currentTimeMillis() + 1500; // held for a second and a half
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        recorder.findViewById(AppResources.IdRes2.confirm_btn).performClick();
        MSAudioPreviewView preview = compose.findViewById(AppResources.IdRes2.msv_audio_preview);
        byte[] voice = "#!AMR\n voice".getBytes();
        File recorded = new File(preview.getAudioPath()); // what the microphone gave: Robolectric's recorder writes no file
        recorded.getParentFile().mkdirs();
        Files.write(recorded.toPath(), voice);

        ((TextView) compose.findViewById(AppResources.IdRes2.content_ed)).setText("sports day");
        ((CheckBox) compose.findViewById(AppResources.IdRes2.cb_safety_loophole_agree)).setChecked(true);
        send(compose);
        until(() -> engine.getScreenId() == 2, "notice not sent");
        until(() -> !NoticeStore.getInstance().loadLocalNotices(1).isEmpty(), "notice not pushed");
        View detail = openReceivedDetail();
        until(() -> detail.findViewById(AppResources.IdRes2.preview_audio_rl).getVisibility() == View.VISIBLE, "voice not shown");
        assertEquals(activity.getString(R.string.chat_audio_second, 1), ((TextView) detail.findViewById(AppResources.IdRes2.audio_length_tv)).getText().toString());
        String url = NoticeStore.getInstance().getCurrentNotice().getTitle();
        assertArrayEquals(voice, server.http.files.get(url.substring(url.indexOf("/xxt/") + 5)));
    }

    /** On a phone set to French, whose decimal separator is a comma: a voice held on the record button still reaches the composer. */
    @Test
    @Config(qualifiers = "fr")
    public void aVoiceIsRecordedOnAPhoneWithACommaForADecimalSeparator() throws Exception {
        shadowOf(MSApplication.getInstance()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        View compose = composeToAllClasses();
        compose.findViewById(AppResources.IdRes2.add_audio_rl).performClick();
        View recorder = shadowOf(MSApplication.getInstance()).getLatestPopupWindow().getContentView();
        View record = recorder.findViewById(AppResources.IdRes2.record_btn);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        recorder.findViewById(AppResources.IdRes2.confirm_btn).performClick();
        assertEquals(View.VISIBLE, compose.findViewById(AppResources.IdRes2.msv_audio_preview).getVisibility());
    }

    /** The sent notices (118): the notice tile's publish page (119), its sent tab. */
    private SendedNoticeScreen openSentNotices() throws Exception {
        tapTab(activity, AppResources.IdRes2.tv_new_ui_applications);
        shown(ApplicationsScreen.class).getView().findViewById(AppResources.IdRes2.notify_layout).performClick();
        ((TopBar) shown(NoticeContactSelectScreen.class).getView().findViewById(AppResources.IdRes2.top_bar)).getPageTabCbRight().performClick();
        return shown(SendedNoticeScreen.class);
    }

    /**
     * On a phone: a notice sent with receipt 是 chosen in its row's dialog is listed among the sent (118) with its receipts;
     * a tap on the row opens it (117), and only its action, swiped into sight, deletes it, on the server too; the page's back goes
     * back to the apps tab.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void sentNoticeWithReceiptOpensFromTheSentListAndIsDeletedByItsAction() throws Exception {
        View compose = composeToAllClasses();
        tap(compose.findViewById(AppResources.IdRes2.filter_recipt_rl));
        tap(ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes2.tv_yes));
        assertEquals("是", ((TextView) compose.findViewById(AppResources.IdRes2.filter_recipt_chkbox)).getText().toString());
        ((TextView) compose.findViewById(AppResources.IdRes2.content_ed)).setText("sports day");
        ((CheckBox) compose.findViewById(AppResources.IdRes2.cb_safety_loophole_agree)).setChecked(true);
        send(compose);
        until(() -> engine.getScreenId() == 2, "notice not sent");
        ListView list = openSentNotices().getView().findViewById(AppResources.IdRes.data_listview);
        until(() -> list.getChildCount() == 1
                && "0人回执".equals(((TextView) list.getChildAt(0).findViewById(AppResources.IdRes2.receipt_num_tv)).getText().toString()),
                "not listed with its receipts");
        server.socket.received.clear();
        tap(list.getChildAt(0));
        assertEquals("sports day", ((TextView) shown(NoticeDetailFragment.class).getView().findViewById(AppResources.IdRes2.notice_content)).getText().toString());
        engine.goBack();
        SendedNoticeScreen sent = shown(SendedNoticeScreen.class);
        ListView again = sent.getView().findViewById(AppResources.IdRes.data_listview);
        until(() -> again.getChildCount() == 1, "sent notice not listed again");
        assertFalse(server.socket.received.contains(24851));
        swipeOpenAndTapDelete(again, again.getChildAt(0).findViewById(AppResources.IdRes2.bt_delete));
        until(() -> server.socket.received.contains(24851), "delete not sent");
        until(() -> !sent.isProgressDialogShow(), "delete not answered"); // a dialog left open leaks into the next test
        tap(((TopBar) sent.getView().findViewById(AppResources.IdRes2.top_bar)).getLeftLayout());
        until(() -> engine.getCurrentScreen() instanceof ApplicationsScreen, "the back did not go back");
    }

    /** On a phone: the home feed of the messages tab shows the newest received notice; the tab's homework page, of twelve published, opens the oldest of its first page and, after a pull-up at its end, H01 (ParentNoticeScreensTest.homeworkPageOpensItsRows). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void homeFeedShowsTheNewestReceivedNotice() throws Exception {
        sendAndReceive("sports day");
        for (int i = 1; i <= 12; i++) {
            publishHomework(String.format("H%02d", i)); // paged by the id the server gives, in order
        }
        tapTab(activity, AppResources.IdRes2.tv_new_ui_messages); // a new feed, which loads the notice
        HomeMessageScreen feed = shown(HomeMessageScreen.class);
        ListView list = feed.getView().findViewById(AppResources.IdRes2.content_list_view);
        until(() -> list.getAdapter() != null && ((MessagesAdapter) list.getAdapter()).getItems()[1] instanceof NoticeMessage, "notice not in the feed");
        ParentNoticeScreensTest.homeworkPageOpensItsRows();
    }

    /** Publishes homework to the class as the publish screen hands it to HomeworkManager, and opens the history (141). */
    private ListView publishAndOpenHistory() throws Exception {
        publishHomework("read page 3");
        engine.showScreenWithHistory(141); // no tap of the teacher's app opens the history (the homework tile opens the composer): by id
        ListView history = shown(HomeworkHistoryListScreen.class).getView().findViewById(AppResources.IdRes.lv_history_list);
        until(() -> history.getAdapter() != null && history.getAdapter().getCount() >= 1, "homework not listed");
        return history;
    }

    /** Publishes homework to the class as the publish screen hands it to HomeworkManager. */
    private void publishHomework(String text) throws Exception {
        boolean[] published = {false};
        HomeworkManager.getInstance().publishHomework(new PublishHomeworkReq.Builder()
                .sender(HomeworkManager.getInstance().getUserId()).senderName("teacher").homeworkType(3)
                .receiverIDs("{\"classIds\":[" + teacher.classes.get(0).classId + "]}").receiverName("class 1").isReceipt(1).memberType(2)
                .content(ByteString.encodeUtf8(text)).contentType(1).build(), new NetCallback() {
                    @Override
                    public void onResult(Object result) {
                        published[0] = ((PublishHomeworkRes) result).errorCode.code == 0;
                        homeworkId = ((PublishHomeworkRes) result).sendMsgId;
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        until(() -> published[0], "homework not published");
    }

    /** Published homework is listed in the history (141). */
    @Test
    public void publishedHomeworkIsListedInTheHistory() throws Exception {
        publishAndOpenHistory();
    }

    /** On a phone: a tap on the homework's row in the history opens its detail (142), which asks the server for it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void homeworkOpensItsDetailFromTheHistory() throws Exception {
        ListView history = publishAndOpenHistory();
        until(() -> history.getChildCount() >= 1, "homework not laid out");
        tap(history.getChildAt(0));
        shown(HomeworkDetailScreen.class);
        until(() -> server.socket.received.contains(24873), "detail not asked");
    }

    /** Opens the homework composer (138) by its tile, its receiver, receipt and safety rows showing their words, and agrees to the safety rules by touching their row, which its send needs first. */
    private View homeworkComposer() throws Exception {
        until(() -> NoticeContactDao.getInstance(activity).getSchools().size() == 1, "no receiver tree");
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // the device's free space
        tapTab(activity, AppResources.IdRes2.tv_new_ui_applications);
        CampusScreensTest.touch(shown(ApplicationsScreen.class).getView().findViewById(AppResources.IdRes2.homework_layout)); // the teacher's homework tile (138)
        View compose = shown(HomeworkSendScreen.class).getView();
        assertEquals(activity.getString(R.string.homework_send_receiver_placeholder), ((TextView) compose.findViewById(AppResources.IdRes2.tv_select_receiver)).getText().toString());
        assertEquals(activity.getString(R.string.filter_receipt), String.valueOf(((TextView) compose.findViewById(AppResources.IdRes2.cb_filter_recipt)).getHint()));
        TextView safety = compose.findViewById(AppResources.IdRes2.cb_safety_loophole_agree);
        assertEquals(activity.getString(R.string.safety_loophole_agree), String.valueOf(safety.getHint()));
        tap(safety);
        tap(ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes2.tv_yes));
        assertEquals("是", safety.getText().toString());
        return compose;
    }

    /** Kick-out: the screen stops what it was doing (the homework composer's open recorder is closed) and shows the notice. */
    @Test
    public void aKickOutClosesTheHomeworkComposersRecorder() throws Exception {
        shadowOf(MSApplication.getInstance()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        View compose = homeworkComposer();
        compose.findViewById(AppResources.IdRes2.rl_add_audio).performClick();
        android.app.Dialog recorder = ShadowDialog.getLatestDialog();
        assertTrue(recorder.isShowing());
        assertTrue(server.socket.kickOut(teacher.userId));
        until(() -> !recorder.isShowing(), "recorder still open");
        assertEquals(activity.getString(R.string.kick_out_tip), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A voice being recorded for a homework is thrown away when a touch beside the recorder closes it; the composer gets no voice, even once the recorder's longest time has gone by. */
    @Test
    public void aTouchBesideTheHomeworkRecorderThrowsItsVoiceAway() throws Exception {
        shadowOf(MSApplication.getInstance()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        View compose = homeworkComposer();
        compose.findViewById(AppResources.IdRes2.rl_add_audio).performClick();
        android.app.Dialog recorder = ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) ((ViewGroup) recorder.findViewById(android.R.id.content)).getChildAt(0);
        tap(content.getChildAt(1)); // its record button
        touch(recorder.getWindow().getDecorView(), -100, -100, 0);
        assertFalse(recorder.isShowing());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(android.text.TextUtils.isEmpty(((MSAudioPreviewView) compose.findViewById(AppResources.IdRes2.msv_audio_preview)).getAudioPath()));
    }

    /** Touches the subject row and, in its picker, the first subject. */
    private static void chooseSubject(View compose) {
        tap(compose.findViewById(AppResources.IdRes2.ll_select_subject));
        tap(ShadowAlertDialog.getLatestAlertDialog().getListView().getChildAt(0));
    }

    /** Picks the first subject, and the class on the recipients (139) the receiver row opens. */
    private void chooseSubjectAndClass(View compose) throws Exception {
        chooseSubject(compose);
        tap(compose.findViewById(AppResources.IdRes2.ll_select_receiver));
        RecipientSelectScreen recipients = shown(RecipientSelectScreen.class);
        ListView list = recipients.getView().findViewById(AppResources.IdRes2.contact_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TreeNode) list.getAdapter().getItem(i)).getDepth() == 1) {
                touchRowsBox(list, i);
            }
        }
        activity.onBackPressed();
        until(() -> find(RecipientSelectScreen.class) == null, "recipients not closed");
    }

    /** From a homework's detail (142) the receipt screen (176) shows the counts the server keeps for it: the three members got it, the teacher opened it. */
    @Test
    public void homeworkReceiptsShowTheArrivedAndReadCounts() throws Exception {
        publishAndOpenHistory().performItemClick(null, 0, 0);
        View status = shown(HomeworkDetailScreen.class).getView().findViewById(AppResources.IdRes2.lyt_send_status);
        until(() -> status != null && status.getVisibility() == View.VISIBLE, "receipt row not shown");
        status.performClick();
        View receipts = shown(ReceiptStatisticsScreen.class).getView();
        until(() -> "3".equals(((TextView) receipts.findViewById(AppResources.IdRes2.tv_arrived_num)).getText().toString())
                && "1".equals(((TextView) receipts.findViewById(AppResources.IdRes2.tv_read_num)).getText().toString()), "counts not shown");
    }

    /** The teacher publishes two homeworks on its screen (138): a subject, the class picked on 139, the agreement, send. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void homeworkIsPublishedThroughItsScreen() throws Exception {
        String subject = activity.getString(R.string.homework_send_subject_placeholder);
        for (String text : new String[] {"read page 3", "learn the poem"}) {
            View compose = homeworkComposer();
            TextView subjectRow = compose.findViewById(AppResources.IdRes2.tv_select_subject);
            assertEquals(subject, subjectRow.getText().toString()); // the placeholder, then the subject sent last
            chooseSubjectAndClass(compose);
            subject = subjectRow.getText().toString();
            assertEquals("class 1", ((TextView) compose.findViewById(AppResources.IdRes2.tv_select_receiver)).getText().toString());
            type(compose.findViewById(AppResources.IdRes2.et_content), text);
            ShadowToast.reset();
            tap(compose.findViewById(AppResources.IdRes2.btn_send));
            until(() -> activity.getString(R.string.send_ok).equals(ShadowToast.getTextOfLatestToast()), "homework not published");
        }
    }

    /** Rules: homework with no subject, no receiver (the row's placeholder left as it is, also after its page is left with nobody chosen) or an empty text is refused, and nothing is sent. */
    @Test
    public void homeworkComposerRefusesWhatCannotBeSent() throws Exception {
        View compose = homeworkComposer();
        View send = compose.findViewById(AppResources.IdRes2.btn_send);
        server.socket.received.clear();
        tap(send);
        assertEquals(activity.getString(R.string.homework_send_tip_no_select_subject), ShadowToast.getTextOfLatestToast());
        chooseSubject(compose);
        tap(send);
        assertEquals(activity.getString(R.string.tip_select_receiver), ShadowToast.getTextOfLatestToast());
        tap(compose.findViewById(AppResources.IdRes2.ll_select_receiver));
        shown(RecipientSelectScreen.class);
        activity.onBackPressed(); // nobody chosen
        until(() -> find(RecipientSelectScreen.class) == null, "recipients not closed");
        assertEquals(activity.getString(R.string.homework_send_receiver_placeholder), ((TextView) compose.findViewById(AppResources.IdRes2.tv_select_receiver)).getText().toString());
        ShadowToast.reset();
        tap(send);
        assertEquals(activity.getString(R.string.tip_select_receiver), ShadowToast.getTextOfLatestToast());
        chooseSubjectAndClass(compose);
        tap(send);
        assertEquals(activity.getString(R.string.tip_enter_input), ShadowToast.getTextOfLatestToast());
        assertFalse(server.socket.received.contains(24869));
    }

    /** A homework request handed to the stand-in as the sender's app sends it (a parent's answer 24881, an answer's detail 24883); the stand-in's reply. */
    static com.squareup.wire.Message askHomeworkDesk(long xxtId, int command, com.squareup.wire.Message body) {
        HomeworkPacket packet = new HomeworkPacket();
        packet.command = (short) command;
        packet.request = body;
        HomeworkPacket reply = new HomeworkPacket();
        reply.unpack(SchoolServer.shared().socket.homework.handle(xxtId, packet.pack()));
        return reply.response;
    }

    /** Two parents answer; in the homework's detail (142) the teacher touches each answer in turn, which opens the reply page (144): a reply with no stars or with only spaces is refused and nothing is sent; stars touched and a reply typed are sent, and the server holds the reply under that answer. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void teacherRepliesToTwoParentsAnswers() throws Exception {
        publishHomework("read page 3");
        long[] parents = {parentXxtId, secondParentXxtId};
        String[] replies = {"well done", "good"};
        long[] answered = new long[2];
        for (int i = 0; i < 2; i++) {
            answered[i] = ((DoHomeworkRes) askHomeworkDesk(parents[i], 24881, new DoHomeworkReq.Builder().homeworkID(homeworkId).doHomeworkId(0L)
                    .sender(parents[i]).senderName("parent " + i).contentType(1).content(ByteString.encodeUtf8("done " + i)).build())).doHomeworkID;
        }
        tapTab(activity, AppResources.IdRes2.tv_new_ui_messages);
        View messages = shown(MessagesScreen.class).getView();
        tap(((com.google.android.material.tabs.TabLayout) messages.findViewById(AppResources.IdRes2.home_tab_layout)).getTabAt(2).view); // its homework page
        ListView history = shown(HomeworkHistoryFragment.class).getView().findViewById(AppResources.IdRes2.content_list_view);
        until(() -> history.getChildCount() >= 1, "homework not listed");
        for (int frame = 0; frame < 40; frame++) { // the pager turns to the page
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            messages.findViewById(AppResources.IdRes2.home_tab_view_pager).computeScroll();
        }
        tap(history.getChildAt(0));
        for (int i = 0; i < 2; i++) {
            ListView answers = shown(HomeworkDetailScreen.class).getView().findViewById(AppResources.IdRes2.lv_feedback);
            until(() -> answers.getAdapter() != null && answers.getAdapter().getCount() >= 4, "answers not listed"); // the header, two answers, the footer
            tap(shownRow(answers, 1 + i));
            View reply = shown(HomeworkFeedbackDetailScreen.class).getView();
            String answer = "done " + i;
            until(() -> CircleScreensTest.showsText(reply, answer), "the answer not shown");
            server.socket.received.clear();
            if (i == 0) {
                tap(reply.findViewById(AppResources.IdRes2.btn_commit));
                assertEquals("请选择评分", ShadowToast.getTextOfLatestToast());
            }
            tap(reply.findViewById(AppResources.IdRes2.rb_rating));
            if (i == 1) {
                type(reply.findViewById(AppResources.IdRes2.et_content), "  ");
                tap(reply.findViewById(AppResources.IdRes2.btn_commit));
                assertEquals(activity.getString(R.string.homework_tip_mark_content), ShadowToast.getTextOfLatestToast());
                for (int action : new int[] {0, 1, 0, 1}) { // the two spaces deleted: down, up, down, up
                    reply.getRootView().dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_DEL));
                }
            }
            assertFalse(server.socket.received.contains(24885));
            type(reply.findViewById(AppResources.IdRes2.et_content), replies[i]);
            tap(reply.findViewById(AppResources.IdRes2.btn_commit));
            until(() -> find(HomeworkFeedbackDetailScreen.class) == null, "the reply page not left");
            assertEquals(activity.getString(R.string.send_ok), ShadowToast.getTextOfLatestToast());
        }
        for (int i = 0; i < 2; i++) {
            RemarkHomeworkBean remark = ((DoHomeworkDetailRes) askHomeworkDesk(teacherXxtId, 24883,
                    new DoHomeworkDetailReq.Builder().doHomeworkID(answered[i]).build())).remarkHomework;
            assertEquals(replies[i], remark.content.utf8());
            assertTrue(remark.grade > 0);
        }
        activity.onBackPressed(); // the detail goes back to the messages
        until(() -> engine.getCurrentScreen() instanceof MessagesScreen, "no messages after back");
    }

    /** Sets the time picker of the composer's timed send to the given time and confirms it. */
    private static void pickTime(View compose, Calendar at) {
        compose.findViewById(AppResources.IdRes2.time_select_rl).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(AppResources.IdRes2.date_picker)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        TimePicker time = picker.findViewById(AppResources.IdRes2.time_picker);
        time.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(at.get(Calendar.MINUTE));
        picker.findViewById(AppResources.IdRes2.btn_confirm).performClick();
    }

    /** Rules: the composer refuses a notice with no receiver, with no text, timed with no time, and its picker a time in the past; nothing is sent. */
    @Test
    public void noticeComposerRefusesWhatCannotBeSent() throws Exception {
        View compose = openComposerWithNoReceiver();
        ((TextView) compose.findViewById(AppResources.IdRes2.content_ed)).setText("sports day");
        server.socket.received.clear();
        send(compose);
        assertEquals(activity.getString(AppResources.StringRes2.tip_select_receiver), ShadowToast.getTextOfLatestToast());

        compose = chooseAllClasses(compose);
        ((TextView) compose.findViewById(AppResources.IdRes2.content_ed)).setText("");
        send(compose);
        assertEquals(activity.getString(AppResources.StringRes2.tip_enter_input), ShadowToast.getTextOfLatestToast());

        ((TextView) compose.findViewById(AppResources.IdRes2.content_ed)).setText("sports day");
        ((CheckBox) compose.findViewById(AppResources.IdRes2.time_send_chkbox)).setChecked(true);
        send(compose);
        assertEquals(activity.getString(AppResources.StringRes2.select_send_time), ShadowToast.getTextOfLatestToast());

        while (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 0 && Calendar.getInstance().get(Calendar.MINUTE) == 0) {
            Thread.sleep(1000); // the picker starts at today: in the day's first minute no earlier minute of today exists
        }
        Calendar past = Calendar.getInstance();
        past.add(Calendar.HOUR_OF_DAY, -1);
        if (past.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            past = Calendar.getInstance();
            past.set(Calendar.HOUR_OF_DAY, 0);
            past.set(Calendar.MINUTE, 0);
        }
        pickTime(compose, past);
        assertEquals(activity.getString(AppResources.StringRes2.send_time_should_bigger_current_time), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("", ((TextView) compose.findViewById(AppResources.IdRes2.time_value_tv)).getText().toString());
        assertFalse(server.socket.received.contains(24835));
        shown(NoticeSendScreen.class).onBack(); // leaving drops the draft, as a user's back does
    }

    /**
     * On a phone: "time send" answered 是 in its row's dialog shows the time row with its hint; touched, it opens the
     * picker, whose day wheel a touch rolls on to tomorrow; the notice goes out timed: the sent list (118) shows it waiting
     * to be sent, and the server keeps the time chosen.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void timedNoticeIsSentAsTimed() throws Exception {
        View compose = composeToAllClasses();
        type(compose.findViewById(AppResources.IdRes2.content_ed), "sports day");
        tap(compose.findViewById(AppResources.IdRes2.time_send_rl));
        tap(ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes2.tv_yes));
        TextView time = compose.findViewById(AppResources.IdRes2.time_value_tv);
        assertEquals(activity.getString(AppResources.StringRes2.select_send_time), String.valueOf(time.getHint()));
        tap(time);
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        com.obnolio.xiaoxuntong.screens.leave.LeaveRequestScreenTest.roll(picker, "day");
        tap(picker.findViewById(AppResources.IdRes2.btn_confirm));
        String chosen = time.getText().toString();
        assertTrue(chosen, chosen.startsWith(java.time.LocalDate.now().plusDays(1).toString()));
        tap(compose.findViewById(AppResources.IdRes2.cb_safety_loophole_agree));
        tap(((TopBar) compose.findViewById(AppResources.IdRes2.top_bar)).getRighTextView());
        until(() -> engine.getScreenId() == 2, "notice not sent");
        ListView list = openSentNotices().getView().findViewById(AppResources.IdRes.data_listview);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && "待发送".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(AppResources.IdRes2.receipt_num_tv)).getText().toString()),
                "not listed as waiting to be sent");
        NoticeSendedMessageProtocol ask = new NoticeSendedMessageProtocol(), sent = new NoticeSendedMessageProtocol();
        ask.command = 24841;
        ask.xxtid = teacherXxtId;
        ask.mode = 1;
        sent.clientUnpack(server.socket.notices.handle(teacherXxtId, ask.clientPack()));
        assertEquals(chosen, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(sent.messages.get(0).scheduleTime)));
    }

    /** The teacher's evaluation tile opens the recipients (127), whose sent tab opens the sent evaluations (125), which ask the server for them. */
    @Test
    public void sentEvaluationsAskTheServerForTheSentList() throws Exception {
        ContactSelectScreen recipients = evaluationRecipients();
        server.socket.received.clear();
        ((TopBar) recipients.getView().findViewById(AppResources.IdRes2.top_bar)).getPageTabCbRight().performClick();
        shown(SentEvaluationScreen.class);
        until(() -> server.socket.received.contains(24841), "sent list not asked");
    }

    /** From a notice's detail the receipt screen (176) shows the counts the server keeps: the three members arrived, the teacher read it; its rows name the three. */
    @Test
    public void receiptScreenShowsTheArrivedAndReadCounts() throws Exception {
        sendAndReceive("sports day");
        View detail = openReceivedDetail();
        detail.findViewById(AppResources.IdRes2.tv_send_status).performClick();
        View receipts = shown(ReceiptStatisticsScreen.class).getView();
        until(() -> "3".equals(((TextView) receipts.findViewById(AppResources.IdRes2.tv_arrived_num)).getText().toString())
                && "1".equals(((TextView) receipts.findViewById(AppResources.IdRes2.tv_read_num)).getText().toString()), "counts not shown");
        ViewGroup rows = receipts.findViewById(AppResources.IdRes2.rv_message_status_list);
        CircleScreensTest.layout(receipts);
        java.util.Set<String> names = new java.util.HashSet<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(AppResources.IdRes2.tv_parent_name)).getText().toString());
        }
        assertEquals(java.util.Set.of("teacher", "parent", "parent 2"), names);
    }

    /**
     * Opens evaluation recipients (127) from the applications tab's evaluation tile (no earlier
     * evaluation held) and closes its first-time tip if it shows.
     */
    private ContactSelectScreen evaluationRecipients() throws Exception {
        until(() -> NoticeContactDao.getInstance(activity).getSchools().size() == 1, "no receiver tree");
        NoticeContactCache.getInstance(activity).setSelectedNode(null); // a tree left by an earlier test
        EvaluationMsgDao.getInstance().setCurrentNotice(null);
        PreferenceUtil.getInstance().setPreNoticeClientId(0);
        tapTab(activity, AppResources.IdRes2.tv_new_ui_applications);
        tap(shown(ApplicationsScreen.class).getView().findViewById(AppResources.IdRes2.comment_layout));
        ContactSelectScreen picker = shown(ContactSelectScreen.class);
        android.app.Dialog tip = ShadowDialog.getLatestDialog();
        if (tip.isShowing() && tip.findViewById(AppResources.IdRes2.close_btn_iv) != null) { // shown once, until it has been seen
            tap(tip.findViewById(AppResources.IdRes2.close_btn_iv));
        }
        return picker;
    }

    private static void checkClasses(ContactSelectScreen picker) {
        ListView list = picker.getView().findViewById(AppResources.IdRes2.contact_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TreeNode) list.getAdapter().getItem(i)).getDepth() == 1) {
                touchRowsBox(list, i);
            }
        }
    }

    /**
     * On a phone: recipients confirmed on 127 open the composer (123), whose receiver row goes there and back keeping the text,
     * and whose evaluation goes to the class; a tap on its row of the sent list (125) opens its replies (130), and a tap on a reply
     * the detail (126); back on the sent list, only the row's action, swiped into sight, deletes it, on the server too.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void evaluationIsComposedSentAndOpenedFromTheSentList() throws Exception {
        ContactSelectScreen picker = evaluationRecipients();
        checkClasses(picker);
        tap(picker.getView().findViewById(AppResources.IdRes2.btn_confirm));
        View draft = shown(SendEvaluationScreen.class).getView();
        type(draft.findViewById(AppResources.IdRes2.ed_title_content), "well done");
        tap(draft.findViewById(AppResources.IdRes2.ll_select_sender)); // the recipients again, and back
        tap(shown(ContactSelectScreen.class).getView().findViewById(AppResources.IdRes2.btn_confirm));
        until(() -> find(SendEvaluationScreen.class) != null && find(SendEvaluationScreen.class).getView() != draft, "composer not back");
        View compose = find(SendEvaluationScreen.class).getView();
        assertEquals("well done", ((TextView) compose.findViewById(AppResources.IdRes2.ed_title_content)).getText().toString());
        tap(compose.findViewById(AppResources.IdRes2.ll_agree_rule)); // the safety rules agreed to in the row's dialog
        tap(ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes2.tv_yes));
        tap(((TopBar) compose.findViewById(AppResources.IdRes2.top_bar)).getRighTextView());
        until(() -> engine.getScreenId() == 2, "evaluation not sent");
        until(() -> !EvaluationReplyDao.getInstance().queryRecentReplies().isEmpty(), "evaluation not pushed to the class");

        tapTab(activity, AppResources.IdRes2.tv_new_ui_applications);
        tap(shown(ApplicationsScreen.class).getView().findViewById(AppResources.IdRes2.comment_layout));
        long answered = sentListsAnswered();
        tap(((TopBar) shown(ContactSelectScreen.class).getView().findViewById(AppResources.IdRes2.top_bar)).getPageTabCbRight()); // its sent tab (125)
        ListView list = shown(SentEvaluationScreen.class).getView().findViewById(AppResources.IdRes.data_listview);
        until(() -> sentListsAnswered() > answered, "sent list not answered"); // the answer lists the rows anew
        ShadowLooper.idleMainLooper();
        until(() -> list.getChildCount() >= 1, "evaluation not listed");
        server.socket.received.clear();
        tap(list.getChildAt(0));
        ListView replies = shown(SendedNoticeListScreen.class).getView().findViewById(AppResources.IdRes2.data_listview);
        until(() -> replies.getChildCount() >= 1, "reply not listed");
        tap(replies.getChildAt(0));
        View detail = shown(EvaluationDetailScreen.class).getView();
        assertEquals("well done", ((TextView) detail.findViewById(AppResources.IdRes2.tv_title)).getText().toString());
        until(() -> ((TextView) detail.findViewById(AppResources.IdRes2.tv_time)).length() > 0, "detail not answered");
        long answeredBefore = sentListsAnswered();
        engine.goBack();
        SentEvaluationScreen back = shown(SentEvaluationScreen.class);
        ListView again = back.getView().findViewById(AppResources.IdRes.data_listview);
        until(() -> sentListsAnswered() > answeredBefore, "sent list not answered again");
        ShadowLooper.idleMainLooper();
        until(() -> again.getChildCount() >= 1, "evaluation not listed again");
        assertFalse(server.socket.received.contains(24851));
        swipeOpenAndTapDelete(again, again.getChildAt(0).findViewById(AppResources.IdRes2.btn_delete));
        until(() -> server.socket.received.contains(24851), "delete not sent");
        until(() -> !back.isProgressDialogShow(), "delete not answered"); // a dialog left open leaks into the next test
    }

    /** The list's first row, whose delete is out of sight until a finger swipes the row left; then a tap on the delete. */
    private static void swipeOpenAndTapDelete(ListView list, View delete) {
        View row = list.getChildAt(0);
        int[] at = new int[2];
        delete.getLocationInWindow(at);
        assertTrue("delete in sight before a swipe", at[0] >= row.getWidth());
        row.getLocationInWindow(at);
        touch(row.getRootView(), at[0] + row.getWidth() - 10, at[1] + row.getHeight() / 2f, -delete.getWidth());
        Bitmap frame = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(frame)); // a phone's next frame, which settles the row open: until then the row takes a touch itself
        delete.getLocationInWindow(at);
        assertTrue("delete not swiped into sight", at[0] < row.getWidth());
        tap(delete);
    }

    /** The sent evaluation lists (24841) that have come back to the app. */
    static long sentListsAnswered() {
        return shadowOf(MSApplication.getInstance()).getBroadcastIntents().stream()
                .filter(intent -> intent.getSerializableExtra("pack") instanceof NoticeSendedMessageProtocol).count();
    }

    /** Opens the composer (123) with the class as recipients, and agrees to the safety rules in its agreement row's dialog. */
    private View evaluationComposer(ContactSelectScreen picker) throws Exception {
        checkClasses(picker);
        tap(picker.getView().findViewById(AppResources.IdRes2.btn_confirm));
        View compose = shown(SendEvaluationScreen.class).getView();
        tap(compose.findViewById(AppResources.IdRes2.ll_agree_rule));
        tap(ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes2.tv_yes));
        return compose;
    }

    /**
     * On a phone: the recipients can't be confirmed with nobody chosen; an evaluation written from a template of the grid
     * and one typed are sent, and a third left empty is refused by the composer, and not sent.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void evaluationsAreWrittenAndSentAndAnEmptyOneIsRefused() throws Exception {
        ContactSelectScreen picker = evaluationRecipients();
        picker.getView().findViewById(AppResources.IdRes2.btn_confirm).performClick();
        assertEquals(activity.getString(AppResources.StringRes2.select_recv_contact_tip), ShadowToast.getTextOfLatestToast());
        View compose = evaluationComposer(picker);
        tap(((GridView) compose.findViewById(AppResources.IdRes2.gv_data)).getChildAt(4));
        assertEquals(activity.getResources().getStringArray(R.array.evaluation_list)[4],
                ((TextView) compose.findViewById(AppResources.IdRes2.ed_title_content)).getText().toString());
        tap(((TopBar) compose.findViewById(AppResources.IdRes2.top_bar)).getRighTextView());
        until(() -> engine.getScreenId() == 2 && find(SendEvaluationScreen.class) == null, "first evaluation not sent");
        compose = evaluationComposer(evaluationRecipients());
        ((TextView) compose.findViewById(AppResources.IdRes2.ed_title_content)).setText("good work");
        tap(((TopBar) compose.findViewById(AppResources.IdRes2.top_bar)).getRighTextView());
        until(() -> engine.getScreenId() == 2 && find(SendEvaluationScreen.class) == null, "second evaluation not sent");
        compose = evaluationComposer(evaluationRecipients());
        server.socket.received.clear();
        tap(((TopBar) compose.findViewById(AppResources.IdRes2.top_bar)).getRighTextView());
        assertEquals(activity.getString(AppResources.StringRes2.tip_enter_input), ShadowToast.getTextOfLatestToast());
        assertFalse(server.socket.received.contains(24835));
    }

}
