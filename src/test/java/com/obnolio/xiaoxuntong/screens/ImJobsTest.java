package com.obnolio.xiaoxuntong.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.Microschool;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.service.MessageService;
import com.obnolio.xiaoxuntong.service.MessageServiceTeacher;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.TopBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.school.SchoolServer;
import standin.school.SchoolStore;

/**
 * The IM group's jobs as the app runs them: a teacher whose account is saved on the device, the
 * message service logging in against the school stand-in, screens opened by Engine's ids.
 */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {

    private final SchoolServer server = SchoolServer.shared();
    private SchoolStore.User teacher;
    private MessageService service;
    private ServiceController<MessageServiceTeacher> serviceController;
    private ActivityController<Microschool> activity;
    private Engine engine;

    @Before
    public void logIn() {
        SchoolStore store = server.store;
        teacher = store.addUser("139" + System.nanoTime() % 100000000L, "pw", "Zhao Min", (byte) 1);
        store.addIdentity(teacher, "First School", "ec1");
        PreferenceUtil.getInstance().setPreShowGuide(false);
        PreferenceUtil.getInstance().setPreUserSecurityFlag(true);
        MSApplication app = MSApplication.getInstance();
        UserInfo2 me = UserInfoManager.getInstance().getUserInfo();
        me.setUserId(teacher.userId);
        me.setPhoneNumber(teacher.phone);
        me.setPassword(teacher.password);
        me.setRole(1);
        me.setNeedLogin(0);
        me.setTime(new java.util.Date());
        me.save(MicroSchoolDatabase.getDatabase(app), true);
    }

    /** The app's singletons outlive a test: its activity and service end with it. */
    @After
    public void stop() {
        if (activity != null) {
            activity.pause().stop().destroy();
        }
        if (serviceController != null) {
            serviceController.destroy();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Starts the service and the launcher as the system would, and waits for the login. */
    private void start() {
        MSApplication app = MSApplication.getInstance();
        serviceController = Robolectric.buildService(MessageServiceTeacher.class);
        service = serviceController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MessageServiceTeacher.class), service.new LocalBinder());
        serviceController.create();
        activity = Robolectric.buildActivity(Microschool.class).setup();
        engine = Engine.getInstance();
        waitFor(() -> service.isLoggedIn());
    }

    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
    }

    private void show(int id) {
        engine.showScreenWithHistory(id);
        ShadowLooper.idleMainLooper();
    }

    /** The texts of every row an adapter view's adapter makes. */
    private static String rows(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts(adapter.getView(i, null, list), sb);
        }
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    private View view(int id) {
        return engine.getCurrentScreen().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((android.widget.EditText) view(id)).setText(text);
    }

    /** Job 1: the address book (3) lists the contacts synced at login and finds them by name. */
    @Test
    public void addressBookListsAndSearchesTheSyncedContacts() {
        server.store.addContact(teacher, "Wang Li", "13700000001", (byte) 1);
        server.store.addContact(teacher, "Chen Jie", "13700000002", (byte) 1);
        start();
        show(3);
        AdapterView<?> list = (AdapterView<?>) view(AppResources.IdRes2.contact_group_list);
        String rows = rows(list);
        assertTrue(rows, rows.contains("Wang Li") && rows.contains("Chen Jie"));
        type(AppResources.IdRes2.contact_search_bar, "Wang");
        rows = rows(list);
        assertTrue(rows, rows.contains("Wang Li") && !rows.contains("Chen Jie"));
        type(AppResources.IdRes2.contact_search_bar, "Nobody");
        assertEquals(View.VISIBLE, view(AppResources.IdRes2.no_search_result_tv).getVisibility());
    }

    /** Job 2: a class synced at login lists its members on 160. */
    @Test
    public void classMembersAreListed() {
        SchoolStore.ContactEntry wang = server.store.addContact(teacher, "Wang Li", "13700000001", (byte) 1);
        long classId = server.store.addClass(teacher, "Class Three", wang).classId;
        start();
        engine.setClassId(classId);
        show(160);
        String rows = rows((AdapterView<?>) view(AppResources.IdRes2.class_member_list));
        assertTrue(rows, rows.contains("Wang Li"));
    }

    /** Job 2 rule: a group name with a space is refused before anything is sent. */
    @Test
    public void aGroupNameWithASpaceIsRefused() {
        start();
        show(91);
        type(AppResources.IdRes2.input_group_name, "Chess Club");
        ((TopBar) view(AppResources.IdRes2.top_bar)).getRightLayout().performClick();
        assertEquals(engine.getCurrentScreen().getString(AppResources.StringRes2.tip_error_contain_space),
                ShadowToast.getTextOfLatestToast());
        assertTrue(!server.socket.received.contains(4629));
    }

    /** Job 3: a chat opened from a contact's detail sends the typed text to that contact. */
    @Test
    public void chatSendsTextToTheContact() {
        SchoolStore.User wang = server.store.addUser("137" + System.nanoTime() % 100000000L, "pw", "Wang Li", (byte) 1);
        server.store.addContact(teacher, "Wang Li", wang.phone, (byte) 1).userId = wang.userId;
        start();
        ContactManager2.getInstance2().setCurContact(ContactManager2.getInstance2().findContactById(wang.userId));
        show(7);
        ((ContactDetailScreen) engine.getCurrentScreen()).openChat();
        ShadowLooper.idleMainLooper();
        assertTrue(engine.getCurrentScreen() instanceof MessageListScreen);
        type(AppResources.IdRes2.msg_send_edit, "homework: page 12");
        view(AppResources.IdRes2.msg_send_btn).performClick();
        waitFor(() -> server.socket.received.contains(8449));
        String rows = rows((AdapterView<?>) view(AppResources.IdRes2.msg_content_list));
        assertTrue(rows, rows.contains("homework: page 12"));
    }

    /** Job 5: an official account is found by name on 62. */
    @Test
    public void officialAccountIsFoundByName() {
        server.store.addUser("136" + System.nanoTime() % 100000000L, "pw", "Sunshine Bulletin", (byte) 1);
        start();
        show(62);
        type(AppResources.IdRes2.contact_search_bar, "Sunshine");
        view(AppResources.IdRes2.search_btn).performClick();
        waitFor(() -> rows((AdapterView<?>) view(AppResources.IdRes2.contact_group_list)).contains("Sunshine Bulletin"));
    }
}
