package com.obnolio.xiaoxuntong.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obnolio.microschool.protocol.PushMessageProtocol;
import com.obnolio.microschool.protocol.SendMessageProtocol;
import com.obnolio.microschool.protocol.UserLoginProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactGroup2;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.message.ChatMessage;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.net.NetClient;
import com.obnolio.xiaoxuntong.service.MessageService;
import com.obnolio.xiaoxuntong.setting.GeneralSettings;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.widget.TopBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.school.SchoolServer;
import standin.school.SchoolStore;

/**
 * The IM group's jobs as the app runs them: a teacher logged in through the login screen against
 * the school stand-in, screens reached by the taps the app offers (tab bar, tiles, rows, menus).
 */
@RunWith(RobolectricTestRunner.class)
public class ImScreensTest {

    private final SchoolServer server = SchoolServer.shared();
    private SchoolStore.User teacher;
    private MessageService service;
    private FragmentActivity activity;
    private Engine engine;
    private NetClient peer;
    private HandlerThread peerThread;
    private final List<byte[]> peerReceived = new CopyOnWriteArrayList<>();

    @Before
    public void addTeacher() {
        SchoolStore store = server.store;
        teacher = store.addUser(String.format("139%08d", System.nanoTime() % 100000000L), "pw", "Zhao Min", (byte) 1);
        store.addIdentity(teacher, "First School", "ec1");
    }

    /** Logs out as the settings screen does, so the next test's service finds no user to log in by itself. */
    @After
    public void logOut() throws Exception {
        if (service != null) {
            NoticeScreensTest.logOut(service);
            // Engine outlives the activity as it would not outlive a new process: the tab bar it
            // keeps belongs to this test's activity, and the next one would never show it
            java.lang.reflect.Field tabBar = Engine.class.getDeclaredField("bottomScreen");
            tabBar.setAccessible(true);
            tabBar.set(engine, null);
        }
        if (peer != null) {
            peer.shutdown();
            peerThread.quitSafely();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Logs the teacher in through the login screen and waits for the classes and contacts (official accounts aside) the login syncs. */
    private void start() {
        try {
            activity = NoticeScreensTest.logIn(server, teacher);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        engine = Engine.getInstance();
        service = engine.getMessageService();
        ContactManager2 contacts = ContactManager2.getInstance2();
        waitFor(() -> service.isLoggedIn() && !(engine.getCurrentScreen() instanceof LoginScreen) && teacher.classes.stream().allMatch(entry -> contacts
                .getClasses().stream().anyMatch(group -> group.groupId == entry.classId))
                && teacher.contacts.stream().allMatch(entry -> entry.role == 4 || contacts.findContactById(entry.userId) != null));
    }

    /** Another user logs in on a connection of their own; what the server sends them is kept in peerReceived. */
    private void connectAs(SchoolStore.User user) throws InterruptedException {
        peerThread = new HandlerThread(user.name);
        peerThread.start();
        CountDownLatch connected = new CountDownLatch(1);
        peer = new NetClient(new Handler(peerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    connected.countDown();
                } else if (msg.what == 4) {
                    peerReceived.add((byte[]) msg.obj);
                }
            }
        }, ServerConfig.serverHost, ServerConfig.serverPort);
        peer.connect();
        assertTrue(connected.await(20, TimeUnit.SECONDS));
        UserLoginProtocol login = new UserLoginProtocol();
        login.command = 4353;
        login.userId = user.userId;
        login.password = "pw";
        peer.sendData(login.clientPack());
        waitFor(() -> server.socket.isLoggedIn(user.userId));
    }

    /** Another user sends the teacher a message from a connection of their own. */
    private void sendAs(SchoolStore.User user, int contentType, int msgtype, String text) throws InterruptedException {
        sendAs(user, contentType, msgtype, text.getBytes(), null, 0);
    }

    private void sendAs(SchoolStore.User user, int contentType, int msgtype, byte[] content, String suffix, int seconds) throws InterruptedException {
        if (peer == null) {
            connectAs(user);
        }
        SendMessageProtocol message = new SendMessageProtocol();
        message.command = 8449;
        message.receiverIDs = new long[]{teacher.userId};
        message.contentType = contentType;
        message.msgtype = msgtype;
        message.content = content;
        message.suffix = suffix;
        message.length = seconds;
        peer.sendData(message.clientPack());
    }

    /** The file of the message the server pushed to the other user, fetched from the address pushed. */
    private byte[] relayedFile() throws Exception {
        waitFor(() -> peerReceived.stream().anyMatch(frame -> frame[0] == 0x21 && frame[1] == 0x03));
        PushMessageProtocol push = new PushMessageProtocol();
        push.clientUnpack(peerReceived.stream().filter(frame -> frame[0] == 0x21 && frame[1] == 0x03).findFirst().get());
        try (InputStream in = new URL(new String(push.messages[0].content, StandardCharsets.UTF_8)).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A user of the teacher's address book, whose chat is opened from the contact's detail. */
    private SchoolStore.User chatWithNewUser(String prefix) {
        SchoolStore.User wang = server.store.addUser(String.format(prefix + "%08d", System.nanoTime() % 100000000L), "pw", "Wang Li", (byte) 1);
        server.store.addContact(teacher, "Wang Li", wang.phone, (byte) 1).userId = wang.userId;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // pictures and audio are kept there
        start();
        tapRow(1, wang.userId);
        tap(AppResources.IdRes2.msg_rl); // the detail's message row
        return wang;
    }

    /** Taps a message's bubble in the chat. */
    private void tap(ChatMessage msg) {
        ListView list = (ListView) view(AppResources.IdRes2.msg_content_list);
        int index = MessageManager.getInstance().getCurrentTopic().mMsgs.indexOf(msg);
        View row = list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
        row.findViewById(msg.mSenderId == teacher.userId ? AppResources.IdRes2.message_content_layout_me
                : AppResources.IdRes2.message_content_layout).performClick();
    }

    public static void waitFor(BooleanSupplier condition) {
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

    /** Taps a view and lets the screen it opens come up. */
    private void tap(int id) {
        view(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Goes back to the tab roots as the user does, and taps a tab of the tab bar: the row of its label (the mine page 152, the applications 10005). */
    private void tab(int label) {
        for (int i = 0; i < 5 && (activity.findViewById(label) == null || !activity.findViewById(label).isShown()); i++) {
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        ((View) activity.findViewById(label).getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the address book (3) from the applications tab's contacts tile. */
    private AdapterView<?> addressBook() {
        tab(AppResources.IdRes2.tv_new_ui_applications);
        tap(AppResources.IdRes2.contacts_layout);
        return (AdapterView<?>) view(AppResources.IdRes2.contact_group_list);
    }

    /** Taps the address book's first row of the level given (2 new contacts, 5 groups) or of the contact or group with the id. */
    private void tapRow(int level, long id) {
        AdapterView<?> book = addressBook();
        for (int i = 0; i < book.getAdapter().getCount(); i++) {
            com.obnolio.xiaoxuntong.contact.ContactBase row = (com.obnolio.xiaoxuntong.contact.ContactBase) book.getAdapter().getItem(i);
            if (row.getLevel() == level && (id == 0 || (row instanceof Contact ? ((Contact) row).getUserId() : ((ContactGroup2) row).groupId) == id)) {
                book.performItemClick(null, i, 0);
                break;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Opens the search by phone (25) from the address book's menu. */
    private void phoneSearch() {
        addressBook();
        ((TopBar) view(AppResources.IdRes2.top_bar)).getRightLayout().performClick();
        shadowOf(MSApplication.getInstance()).getLatestPopupWindow().getContentView()
                .findViewById(AppResources.IdRes2.pop_menu_item_findphone).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The texts of every row an adapter view's adapter makes. */
    static String rows(AdapterView<?> list) {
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

    /** The address book (3) lists the contacts synced at login and finds them by name. */
    @Test
    public void addressBookListsAndSearchesTheSyncedContacts() {
        server.store.addContact(teacher, "Wang Li", "13700000001", (byte) 1);
        server.store.addContact(teacher, "Chen Jie", "13700000002", (byte) 1);
        start();
        AdapterView<?> list = addressBook();
        String rows = rows(list);
        assertTrue(rows, rows.contains("Wang Li") && rows.contains("Chen Jie"));
        type(AppResources.IdRes2.contact_search_bar, "Wang");
        rows = rows(list);
        assertTrue(rows, rows.contains("Wang Li") && !rows.contains("Chen Jie"));
        type(AppResources.IdRes2.contact_search_bar, "Nobody");
        assertEquals(View.VISIBLE, view(AppResources.IdRes2.no_search_result_tv).getVisibility());
    }

    /** The address book's menu and add contact (151) open the search by phone (25); a user found there is shown in the contact detail. */
    @Test
    public void aUserIsFoundByPhone() {
        SchoolStore.User liu = server.store.addUser(String.format("135%08d", System.nanoTime() % 100000000L), "pw", "Liu Yang", (byte) 2);
        start();
        phoneSearch();
        assertTrue(engine.getCurrentScreen() instanceof PhoneSearchScreen);
        show(151); // no screen of the app opens add contact (151): Engine's case alone holds it
        view(AppResources.IdRes2.add_contact_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(engine.getCurrentScreen() instanceof PhoneSearchScreen);
        type(AppResources.IdRes2.input_phonenum, liu.phone);
        view(AppResources.IdRes2.input_phonenum_start_find).performClick();
        waitFor(() -> engine.getCurrentScreen() instanceof ContactDetailScreen);
        assertEquals(liu.userId, ContactManager2.getInstance2().getSelectedContact().getUserId());
        assertEquals("Liu Yang", ContactManager2.getInstance2().getSelectedContact().getPhone());
    }

    /** Error path: a phone no user has is answered with the server's reason. */
    @Test
    public void anUnknownPhoneShowsTheServersReason() {
        start();
        phoneSearch();
        type(AppResources.IdRes2.input_phonenum, "10000000000");
        view(AppResources.IdRes2.input_phonenum_start_find).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        StringBuilder toast = new StringBuilder();
        texts(ShadowToast.getLatestToast().getView(), toast);
        assertTrue(toast.toString(), toast.toString().contains("no user with phone 10000000000"));
    }

    /** A friend request kept by the server is shown on 13, opened from the address book's new contacts row, and accepted there. */
    @Test
    public void aFriendRequestIsAccepted() {
        SchoolStore.User wang = server.store.addUser(String.format("133%08d", System.nanoTime() % 100000000L), "pw", "Wang Li", (byte) 1);
        SchoolStore.ContactEntry request = server.store.addContact(teacher, "Wang Li", wang.phone, (byte) 1);
        request.userId = wang.userId;
        request.friendState = 0;
        start();
        ContactManager2 contacts = ContactManager2.getInstance2();
        Contact asker = contacts.findContactById(wang.userId);
        assertTrue(contacts.getNewContacts().contains(asker));
        tapRow(2, 0); // the new contacts row
        assertTrue(engine.getCurrentScreen() instanceof NewContactScreen);
        ListView list = (ListView) view(AppResources.IdRes2.new_contact_list);
        View row = list.getAdapter().getView(contacts.getNewContacts().indexOf(asker), null, list);
        row.findViewById(AppResources.IdRes2.add_contact_comfirm_btn).performClick();
        waitFor(() -> contacts.getFriends().contains(asker) && !contacts.getNewContacts().contains(asker));
        assertEquals(1, request.friendState);
        assertTrue(wang.contacts.stream().anyMatch(c -> c.userId == teacher.userId));
    }

    /** A friend's remark set on 60, from the contact detail's remark option, is kept by the server and shown as the contact's name, back on its detail. */
    @Test
    public void aRemarkBecomesTheContactsName() {
        SchoolStore.ContactEntry wang = server.store.addContact(teacher, "Wang Li", "13700000001", (byte) 1);
        start();
        Contact contact = ContactManager2.getInstance2().findContactById(wang.userId);
        tapRow(1, wang.userId);
        view(AppResources.IdRes2.contact_detail_alias_edit_iv).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes2.tv_yes).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(engine.getCurrentScreen() instanceof ContactAliasScreen);
        type(AppResources.IdRes2.input_name, "Head Teacher");
        ((TopBar) view(AppResources.IdRes2.top_bar)).getRightLayout().performClick();
        waitFor(() -> "HeadTeacher".equals(contact.getClassName()));
        assertTrue(engine.getCurrentScreen() instanceof ContactDetailScreen); // back to the contact
    }

    /** A parent synced at login, tapped in the address book, shows its detail, whose message row opens its chat. */
    @Test
    public void aParentsDetailOpensTheirChat() {
        SchoolStore.ContactEntry liu = server.store.addContact(teacher, "Liu Fang", "13700000003", (byte) 2);
        start();
        tapRow(1, liu.userId);
        assertEquals("Liu Fang", ((TextView) view(AppResources.IdRes2.contact_detail_simple_name)).getText().toString());
        tap(AppResources.IdRes2.msg_rl);
        assertTrue(engine.getCurrentScreen() instanceof MessageListScreen);
        assertEquals(liu.userId, MessageManager.getInstance().getCurrentTopic().mReceiverId);
    }

    /** A class synced at login, tapped in the address book, opens its detail (4), whose members row lists them as a group (9). */
    @Test
    public void classMembersAreListed() {
        SchoolStore.ContactEntry wang = server.store.addContact(teacher, "Wang Li", "13700000001", (byte) 1);
        long classId = server.store.addClass(teacher, "Class Three", wang).classId;
        start();
        tapRow(0, classId);
        tap(AppResources.IdRes2.group_all_receivers_btn);
        String rows = rows((AdapterView<?>) view(AppResources.IdRes2.contact_group_member_list));
        assertTrue(rows, rows.contains("Wang Li"));
    }

    /** The class settings (83) show the synced class and open its members (161); the mine tab's class row lists the class chosen there (160). */
    @Test
    public void classSettingsOpenTheClassMembers() {
        SchoolStore.ContactEntry wang = server.store.addContact(teacher, "Wang Li", "13700000001", (byte) 1);
        long classId = server.store.addClass(teacher, "Class Four", wang).classId;
        start();
        show(83); // no screen of the app opens the class settings (83): Engine's case alone holds it
        assertEquals("Class Four", ((TextView) view(AppResources.IdRes2.txt_class_name)).getText().toString());
        assertEquals(classId, engine.getClassId());
        tap(AppResources.IdRes2.class_num_layout);
        String rows = rows((AdapterView<?>) view(AppResources.IdRes2.class_member_list));
        assertTrue(rows, rows.contains("Wang Li"));
        tab(AppResources.IdRes2.tv_new_ui_mine_settings);
        tap(AppResources.IdRes2.my_class_layout);
        rows = rows((AdapterView<?>) view(AppResources.IdRes2.class_member_list));
        assertTrue(rows, rows.contains("Wang Li"));
    }

    /** A class picked in the class settings' (83) class popup is the one its class QR row invites to (98). */
    @Test
    public void theClassPickedInTheSettingsIsTheOneItsQrInvitesTo() {
        long[] ids = {server.store.addClass(teacher, "Class Five").classId, server.store.addClass(teacher, "Class Six").classId};
        start();
        show(83);
        long picked = engine.getClassId() == ids[0] ? ids[1] : ids[0];
        tap(AppResources.IdRes2.txt_class_name);
        ViewGroup rows = shadowOf(MSApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(AppResources.IdRes2.layout_class_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(picked == ids[0] ? "Class Five" : "Class Six")) {
                rows.getChildAt(i).performClick();
            }
        }
        tap(AppResources.IdRes2.class_qr_layout);
        assertTrue(engine.getCurrentScreen() instanceof WebViewDetailScreen);
        assertEquals(ServerConfig.classInvitationUrl + picked, engine.getScreenParams().url);
    }

    /** A group created on 91 is listed on 92 (the address book's groups row); its row opens its detail (4), whose members row lists them (9) and whose name row renames it (90), on the server too. */
    @Test
    public void aGroupIsCreatedListedAndRenamed() {
        start();
        show(91); // no screen of the app opens group creation (91): the address book's and the cloud page's callers of 91 meant the followed official accounts (55)
        type(AppResources.IdRes2.input_group_name, "ChessClub");
        ((TopBar) view(AppResources.IdRes2.top_bar)).getRightLayout().performClick();
        ContactManager2 contacts = ContactManager2.getInstance2();
        waitFor(() -> contacts.getGroupByName("ChessClub") != null);
        tapRow(5, 0);
        AdapterView<?> groups = (AdapterView<?>) view(AppResources.IdRes2.contact_group_lv);
        String rows = rows(groups);
        assertTrue(rows, rows.contains("ChessClub"));
        groups.performItemClick(null, contacts.getGroups().indexOf(contacts.getGroupByName("ChessClub")), 0);
        ShadowLooper.idleMainLooper();
        view(AppResources.IdRes2.group_all_receivers_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(engine.getCurrentScreen() instanceof GroupMemberListScreen);
        tapRow(5, 0);
        ((AdapterView<?>) view(AppResources.IdRes2.contact_group_lv)).performItemClick(null, contacts.getGroups().indexOf(contacts.getGroupByName("ChessClub")), 0);
        ShadowLooper.idleMainLooper();
        view(AppResources.IdRes2.group_title_btn).performClick();
        ShadowLooper.idleMainLooper();
        type(AppResources.IdRes2.input_group_name, "ChessTeam");
        ((TopBar) view(AppResources.IdRes2.top_bar)).getRightLayout().performClick();
        waitFor(() -> "ChessTeam".equals(contacts.getDefaultGroup().groupName));
    }

    /** Rule: a group name with a space is refused before anything is sent. */
    @Test
    public void aGroupNameWithASpaceIsRefused() {
        start();
        show(91); // as above: nothing opens 91
        type(AppResources.IdRes2.input_group_name, "Chess Club");
        server.socket.received.clear();
        ((TopBar) view(AppResources.IdRes2.top_bar)).getRightLayout().performClick();
        assertEquals(engine.getCurrentScreen().getString(AppResources.StringRes2.tip_error_contain_space),
                ShadowToast.getTextOfLatestToast());
        assertTrue(!server.socket.received.contains(4629));
    }

    /** A chat opened from a contact's detail sends the typed text and shows the answer. */
    @Test
    @Config(qualifiers = "w360dp-h640dp") // a small phone
    public void chatSendsTextAndShowsTheAnswer() throws Exception {
        SchoolStore.User wang = chatWithNewUser("137");
        connectAs(wang);
        waitFor(() -> server.socket.isLoggedIn(wang.userId)); // online: the server pushes him the message
        assertTrue(engine.getCurrentScreen() instanceof MessageListScreen);
        NoticeScreensTest.tap(view(AppResources.IdRes2.cb_safety_loophole_agree)); // a new user's safety notice, agreed first
        NoticeScreensTest.tap(view(AppResources.IdRes2.btn_safety_loophole_confirm));
        NoticeScreensTest.type(view(AppResources.IdRes2.msg_send_edit), "homework: page 12");
        NoticeScreensTest.tap(view(AppResources.IdRes2.msg_send_btn));
        waitFor(() -> server.socket.received.contains(8449));
        String rows = rows((AdapterView<?>) view(AppResources.IdRes2.msg_content_list));
        assertTrue(rows, rows.contains("homework: page 12"));

        // Wang answers from a connection of his own
        sendAs(wang, 1, 2, "got it");
        waitFor(() -> rows((AdapterView<?>) view(AppResources.IdRes2.msg_content_list)).contains("got it"));
    }

    /** A class's message, sent from its members (9) and received by Wang, shows him finished on its state (15, the message's state icon). */
    @Test
    public void aClassMessageShowsItsReceiverFinished() throws Exception {
        SchoolStore.User wang = server.store.addUser(String.format("127%08d", System.nanoTime() % 100000000L), "pw", "Wang Li", (byte) 1);
        SchoolStore.ContactEntry entry = server.store.addContact(teacher, "Wang Li", wang.phone, (byte) 1);
        entry.userId = wang.userId;
        long classId = server.store.addClass(teacher, "Class Six", entry).classId;
        start();
        connectAs(wang); // online: the server pushes him the message
        tapRow(0, classId); // the class's detail (4)
        tap(AppResources.IdRes2.group_all_receivers_btn); // its members (9)
        tap(AppResources.IdRes2.send_group_msg_btn); // the class's chat (10)
        type(AppResources.IdRes2.msg_send_edit, "homework: page 12");
        view(AppResources.IdRes2.msg_send_btn).performClick();
        Topic topic = MessageManager.getInstance().getCurrentTopic();
        waitFor(() -> topic.mMsgs.size() > 0 && topic.mMsgs.lastElement().mOriginateMessageID != 0);
        waitFor(() -> peerReceived.stream().anyMatch(frame -> frame[0] == 0x21 && frame[1] == 0x03)); // Wang got it
        ListView list = (ListView) view(AppResources.IdRes2.msg_content_list);
        View row = list.getAdapter().getView(topic.mMsgs.size() - 1 + list.getHeaderViewsCount(), null, list);
        row.findViewById(AppResources.IdRes2.message_state_me).performClick(); // the sent message's state icon
        ShadowLooper.idleMainLooper();
        assertTrue(engine.getCurrentScreen() instanceof MessageStateScreen);
        ExpandableListView states = (ExpandableListView) view(AppResources.IdRes2.message_state_list);
        waitFor(() -> states.getExpandableListAdapter() != null);
        StringBuilder sending = new StringBuilder();
        StringBuilder finished = new StringBuilder();
        texts(states.getExpandableListAdapter().getGroupView(1, true, null, states), finished);
        texts(states.getExpandableListAdapter().getGroupView(0, true, null, states), sending);
        assertTrue(finished.toString(), finished.toString().contains("(1"));
        assertTrue(sending.toString(), sending.toString().contains("(0"));
    }

    /** A picture picked from the album reaches Wang through the server; the one he sends back opens full size. */
    @Test
    public void chatSendsAPictureAndOpensOneReceived() throws Exception {
        SchoolStore.User wang = chatWithNewUser("138");
        connectAs(wang);
        // small enough to be its own thumbnail: Robolectric's bitmaps scale without their pixels
        File picture = new File(MSApplication.getInstance().getCacheDir(), "class.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(MSApplication.getInstance()).grantPermissions(MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions());
        view(AppResources.IdRes2.msg_action_btn).performClick();
        GridView tiles = (GridView) view(AppResources.IdRes2.msg_action_grid);
        tiles.getAdapter().getView(0, null, tiles).performClick(); // the album
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Topic topic = MessageManager.getInstance().getCurrentTopic();
        ChatMessage sent = topic.mMsgs.lastElement();
        assertEquals(2, sent.mType);
        assertArrayEquals(Files.readAllBytes(new File(sent.mPicAddr).toPath()), relayedFile());

        sendAs(wang, 2, 2, Files.readAllBytes(picture.toPath()), "png", 0);
        waitFor(() -> topic.mMsgs.lastElement().mSenderId == wang.userId);
        tap(topic.mMsgs.lastElement());
        waitFor(() -> view(AppResources.IdRes2.msg_show_pic).getVisibility() == View.VISIBLE);
    }

    /** A recording reaches Wang through the server; the one he sends back plays in the chat's player. */
    @Test
    public void chatSendsARecordingAndPlaysOneReceived() throws Exception {
        SchoolStore.User wang = chatWithNewUser("130");
        connectAs(wang);
        shadowOf(MSApplication.getInstance()).grantPermissions(MPermissionUtil.PermissionRequest.AUDIO_RECORD.getPermissions());
        view(AppResources.IdRes2.msg_switch_btn).performClick();
        View record = view(AppResources.IdRes2.msg_record_btn);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // the microphone: Robolectric's recorder writes no file
        byte[] voice = "#!AMR\nlesson at nine".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(UserInfoManager.getInstance().getAudioDir(), "temp.amr").toPath(), voice);
        long start = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - start > 1100); // a take of a second at least
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        view(AppResources.IdRes2.audio_record_preview_right_btn).performClick();
        assertArrayEquals(voice, relayedFile());

        sendAs(wang, 4, 2, voice, "amr", 3);
        Topic topic = MessageManager.getInstance().getCurrentTopic();
        waitFor(() -> topic.mMsgs.lastElement().mSenderId == wang.userId);
        ChatMessage clip = topic.mMsgs.lastElement();
        assertEquals(3, clip.audioLen);
        ListView list = (ListView) view(AppResources.IdRes2.msg_content_list);
        View row = list.getAdapter().getView(topic.mMsgs.indexOf(clip) + list.getHeaderViewsCount(), null, list);
        assertEquals("3\"", ((TextView) row.findViewById(AppResources.IdRes2.message_auido_len)).getText().toString()); // its seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        tap(clip);
        waitFor(() -> clip.audioState == 1);
        tap(clip); // a second tap stops it
        waitFor(() -> clip.audioState == 2);
    }

    /** Rules: a take under a second and a picture of another type are not sent. */
    @Test
    public void aShortTakeAndAnotherPictureTypeAreNotSent() throws Exception {
        chatWithNewUser("129");
        shadowOf(MSApplication.getInstance()).grantPermissions(MPermissionUtil.PermissionRequest.AUDIO_RECORD.getPermissions());
        server.socket.received.clear();
        view(AppResources.IdRes2.msg_switch_btn).performClick();
        View record = view(AppResources.IdRes2.msg_record_btn);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(engine.getCurrentScreen().getString(AppResources.StringRes2.recording_time_too_short),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(View.GONE, view(AppResources.IdRes2.audio_record_preview_panel).getVisibility());
        File gif = new File(MSApplication.getInstance().getCacheDir(), "class.gif");
        Files.write(gif.toPath(), new byte[]{'G', 'I', 'F'});
        engine.getCurrentScreen().onActivityResult(200, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));
        assertEquals(engine.getCurrentScreen().getString(AppResources.StringRes2.suffix_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(!server.socket.received.contains(8449));
    }

    /** A class picked on the receiver picker (11) becomes the chat's receiver. */
    @Test
    public void aClassIsPickedAsTheReceiver() {
        SchoolStore.ContactEntry wang = server.store.addContact(teacher, "Wang Li", "13700000001", (byte) 1);
        long classId = server.store.addClass(teacher, "Class Five", wang).classId;
        start();
        show(11); // no screen of the app opens the receiver picker (11): Engine's case alone holds it
        ListView list = (ListView) view(AppResources.IdRes2.reciver_group_list);
        int row = 2 + ContactManager2.getInstance2().getClasses().size() - 1;
        View classRow = list.getAdapter().getView(row, null, list);
        ((CheckBox) classRow.findViewById(AppResources.IdRes2.is_select)).setChecked(true);
        view(AppResources.IdRes2.recive_sel_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(engine.getCurrentScreen() instanceof MessageListScreen);
        assertEquals(classId, MessageManager.getInstance().getCurrentTopic().mReceiverId);
    }

    /** A text written on the SMS screen (96) from a chat is sent there once the safety notice is agreed. */
    @Test
    public void anSmsIsSentInTheChat() {
        chatWithNewUser("131");
        // the app opens 96 from the chat's score tile, shown only in a bound parent's chat; a parent's
        // contact detail, the way to that chat, makes no view yet, so it is opened here directly
        show(96);
        // the user taps the field; Robolectric's activity reports its focus only when told
        shadowOf(activity).setCurrentFocus(view(AppResources.IdRes2.input_content_tv));
        type(AppResources.IdRes2.input_content_tv, "maths test: 92");
        ((CheckBox) view(AppResources.IdRes2.cb_safety_loophole_agree)).setChecked(true);
        ((TopBar) view(AppResources.IdRes2.top_bar)).getRighTextView().performClick();
        waitFor(() -> engine.getCurrentScreen() instanceof MessageListScreen);
        ((CheckBox) view(AppResources.IdRes2.cb_safety_loophole_agree)).setChecked(true);
        view(AppResources.IdRes2.btn_safety_loophole_confirm).performClick();
        waitFor(() -> rows((AdapterView<?>) view(AppResources.IdRes2.msg_content_list)).contains("maths test: 92"));
    }

    /** An attendance record sent to the teacher is listed on the aggregate chat list (113). */
    @Test
    public void attendanceRecordsAreListedTogether() throws Exception {
        SchoolStore.User wang = server.store.addUser(String.format("132%08d", System.nanoTime() % 100000000L), "pw", "Wang Li", (byte) 1);
        server.store.addContact(teacher, "Wang Li", wang.phone, (byte) 1).userId = wang.userId;
        start();
        sendAs(wang, 32, 1, "Li Ming arrived 07:55");
        MessageManager messages = MessageManager.getInstance();
        waitFor(() -> messages.findTopic(wang.userId, (short) 6000) != null);
        ((com.obnolio.xiaoxuntong.databinding.HomeFragmentBinding2) androidx.databinding.DataBindingUtil
                .getBinding(engine.getCurrentScreen().getView())).rightIcon.performClick(); // the messages tab's top right icon
        ShadowLooper.idleMainLooper();
        String rows = rows((AdapterView<?>) view(AppResources.IdRes2.topic_list));
        assertTrue(rows, rows.contains("Li Ming arrived 07:55"));
    }

    /** The topic detail (16, from the chat's top bar) lists the members and pins the topic. */
    @Test
    public void theTopicDetailListsTheMembersAndPinsTheTopic() {
        chatWithNewUser("128");
        Topic topic = MessageManager.getInstance().getCurrentTopic();
        ((TopBar) view(AppResources.IdRes2.top_bar)).getRightLayout().performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(engine.getCurrentScreen() instanceof TopicDetailScreen);
        assertEquals(1, ((AdapterView<?>) view(AppResources.IdRes2.contact_grid_view)).getAdapter().getCount());
        assertEquals("Wang Li", ((TextView) view(AppResources.IdRes2.topic_detail_topic_title)).getText().toString());
        ((CheckBox) view(AppResources.IdRes2.topic_detail_set_top)).setChecked(true);
        assertEquals(5, topic.mTopicGroup);
    }

    /** A chat's topic renamed on 17 keeps the name and goes on to the topic detail. */
    @Test
    public void aTopicIsRenamed() {
        SchoolStore.ContactEntry wang = server.store.addContact(teacher, "Wang Li", "13700000001", (byte) 1);
        start();
        tapRow(1, wang.userId);
        tap(AppResources.IdRes2.msg_rl);
        ((TopBar) view(AppResources.IdRes2.top_bar)).getRightLayout().performClick(); // the topic detail (16)
        ShadowLooper.idleMainLooper();
        tap(AppResources.IdRes2.topic_detail_topic_title_btn);
        type(AppResources.IdRes2.input_name, "Maths questions");
        ((TopBar) view(AppResources.IdRes2.top_bar)).getRightLayout().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Maths questions", MessageManager.getInstance().getCurrentTopic().getDisplayName(engine.getActivity()));
        assertTrue(engine.getCurrentScreen() instanceof TopicDetailScreen);
    }

    /** A chat's topic picked on 20 is deleted on the server and from the topic list. */
    @Test
    public void aTopicIsDeleted() {
        chatWithNewUser("134");
        type(AppResources.IdRes2.msg_send_edit, "see you");
        view(AppResources.IdRes2.msg_send_btn).performClick();
        MessageManager messages = MessageManager.getInstance();
        Topic topic = messages.getCurrentTopic();
        waitFor(() -> topic.mMsgs.size() > 0 && topic.mMsgs.lastElement().mOriginateMessageID != 0);
        show(20); // no screen of the app opens the topic deletion (20, 136): Engine's cases alone hold it
        ListView list = (ListView) view(AppResources.IdRes2.topic_delete_list);
        int position = messages.getTopics().size() - 1 - messages.getTopics().indexOf(topic);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        ((TopBar) view(AppResources.IdRes2.top_bar)).getRightLayout().performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !messages.getTopics().contains(topic));
    }

    /** The official accounts the user follows are listed on 55. */
    @Test
    public void followedOfficialAccountsAreListed() {
        server.store.addContact(teacher, "District Bulletin", "13600000001", (byte) 4);
        start();
        show(55); // the followed accounts (55): the address book builds no official accounts row, and the cloud page (110) that opens it on its page's confirm is opened by no tab
        String rows = rows((AdapterView<?>) view(AppResources.IdRes2.contact_pubaccount_lv));
        assertTrue(rows, rows.contains("District Bulletin"));
    }

    /** An official account is found by name on 62, from the followed accounts' add button; a teacher of that name is not one. */
    @Test
    public void officialAccountIsFoundByName() {
        server.store.addUser(String.format("136%08d", System.nanoTime() % 100000000L), "pw", "Sunshine Bulletin", (byte) 4);
        server.store.addUser(String.format("134%08d", System.nanoTime() % 100000000L), "pw", "Sunshine Teacher", (byte) 1);
        start();
        show(55); // as above: nothing opens the followed accounts (55)
        ((TopBar) view(AppResources.IdRes2.top_bar)).getRightLayout().performClick(); // its add button: the search (62)
        ShadowLooper.idleMainLooper();
        type(AppResources.IdRes2.contact_search_bar, "Sunshine");
        view(AppResources.IdRes2.search_btn).performClick();
        waitFor(() -> rows((AdapterView<?>) view(AppResources.IdRes2.contact_group_list)).contains("Sunshine Bulletin"));
        String rows = rows((AdapterView<?>) view(AppResources.IdRes2.contact_group_list));
        assertFalse(rows, rows.contains("Sunshine Teacher"));
    }

    /** The settings (86), from the mine tab's settings icon. */
    private void settings() {
        tab(AppResources.IdRes2.tv_new_ui_mine_settings);
        tap(AppResources.IdRes2.img_setting_bg);
        assertTrue(engine.getCurrentScreen() instanceof SettingFragment);
    }

    /** The teacher's tabs show their words; the mine tab's settings icon opens the settings, whose logout, confirmed, leaves a guest on the messages tab, from where a tile leads to the login screen. */
    @Test
    public void aTeacherLogsOutFromTheMineTabsSettings() throws Exception {
        start();
        tab(AppResources.IdRes2.tv_new_ui_applications);
        assertEquals(activity.getString(AppResources.StringRes2.apps_parent_notify), ((TextView) view(AppResources.IdRes2.notify_layout_tv)).getText().toString());
        assertEquals(activity.getString(AppResources.StringRes2.apps_parent_ask_leave), ((TextView) view(AppResources.IdRes2.ask_leave_layout_tv)).getText().toString());
        tab(AppResources.IdRes2.tv_new_ui_mine_settings);
        assertEquals(teacher.name, ((TextView) view(AppResources.IdRes2.txt_user_name)).getText().toString());
        assertEquals(activity.getString(AppResources.StringRes2.mine_parent_my_class), ((TextView) view(AppResources.IdRes2.my_class_layout_tv)).getText().toString());
        settings();
        tap(AppResources.IdRes2.exit_btn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(engine.isGuest());
        NoticeScreensTest.toLoginScreen(activity);
    }

    /** The settings' privacy row opens the teacher's privacy page (45) showing the server's add-friend check; the teacher clears it and confirms, and the server keeps it. */
    @Test
    public void aTeacherClearsTheFriendCheckOnThePrivacyPage() {
        teacher.addFriendCheck = true;
        start();
        settings();
        tap(AppResources.IdRes2.setting_privacy_btn);
        assertTrue(engine.getCurrentScreen() instanceof SettingPrivacyTeacherScreen);
        CheckBox check = (CheckBox) view(AppResources.IdRes2.verify_info_chkbox);
        waitFor(check::isChecked); // the server's answer
        tap(AppResources.IdRes2.verify_info_rl);
        assertFalse(check.isChecked());
        ((TopBar) view(AppResources.IdRes2.top_bar)).getRightLayout().performClick();
        waitFor(() -> !teacher.addFriendCheck && !(engine.getCurrentScreen() instanceof SettingPrivacyTeacherScreen));
        assertEquals(activity.getString(AppResources.StringRes2.update_success), ShadowToast.getTextOfLatestToast());
    }

    /** The font size chosen on screen 44, from the general settings' font size row, is stored and read back. */
    @Test
    public void fontSizeIsStoredAndReadBack() {
        start();
        settings();
        tap(AppResources.IdRes2.setting_general_btn); // the general settings (52)
        tap(AppResources.IdRes2.font_size_setting_rl); // the font size (44)
        view(AppResources.IdRes2.font_size_big_rl).performClick();
        ((TopBar) view(AppResources.IdRes2.top_bar)).getLeftLayout().performClick(); // leaving saves it
        GeneralSettings settings = GeneralSettings.getInstance();
        settings.setFontSizePos(-1);
        settings.load();
        assertEquals(2, settings.getFontSizePos());
    }
}
