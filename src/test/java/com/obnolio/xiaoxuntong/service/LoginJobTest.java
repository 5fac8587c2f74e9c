package com.obnolio.xiaoxuntong.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.RadioGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.obnolio.microschool.protocol.SendMessageProtocol;
import com.obnolio.microschool.protocol.UserLoginProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.Microschool;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.broadcastreceiver.StartTeacherServiceReceiver;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.net.NetClient;
import com.obnolio.xiaoxuntong.databinding.ItemFormBinding;
import com.obnolio.xiaoxuntong.login.LoginManager;
import com.obnolio.xiaoxuntong.screens.LoginScreen;
import com.obnolio.xiaoxuntong.screens.NoticeScreensTest;
import com.obnolio.xiaoxuntong.setting.GeneralSettings;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.school.SchoolServer;
import standin.school.SchoolStore;

/**
 * The login, connection, contact and keep-alive jobs from the app's start against the school
 * stand-in: the teacher app starts as a new install (a guest on the messages tab, whose tap on an
 * apps-tab tile opens the login screen), its service binds to MSApplication, LoginScreen (Engine id 1)
 * logs in over the socket (with a password, an SMS code, or one tap and a choice of school),
 * contacts are synced, the server drops or kicks out the connection, messages are notified.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private static final AtomicInteger PHONES = new AtomicInteger(10000000);

    private SchoolServer server;

    private SchoolStore.User user;

    private SchoolStore.ContactEntry colleague;

    private MessageService service;

    private Engine engine;

    private ActivityController<Microschool> activity;

    @Before
    public void startApp() throws InterruptedException {
        server = SchoolServer.shared();
        user = server.store.addUser("137" + PHONES.incrementAndGet(), "secret", "Teacher Wang", (byte) 1);
        server.store.addIdentity(user, "First School", "EC1");
        colleague = server.store.addContact(user, "Teacher Zhao", "13811112222", (byte) 1);
        server.store.addClass(user, "Class 1", colleague);

        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.getInstance().setPreShowGuide(true); // the starter waits until the binder is handed over
        service = Robolectric.buildService(MessageServiceTeacher.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MessageServiceTeacher.class), service.onBind(new Intent()));
        PreferenceUtil.getInstance().setPreShowGuide(false); // the guide is done: MSApplication's starter binds the service
        NoticeScreensTest.asANewInstall();
        activity = Robolectric.buildActivity(Microschool.class).setup();
        engine = Engine.getInstance();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // MSApplication's service starter looks once a second
        NoticeScreensTest.toLoginScreen(activity.get());
    }

    /** Logs out as the settings screen does, so the next test's service finds no user to log in by itself. */
    @After
    public void logOut() throws InterruptedException {
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled(); // the login server's answers are handled in this test
        UserInfo2 stored = UserInfoManager.getInstance().getUserInfo();
        stored.setNeedLogin(1);
        stored.save(MicroSchoolDatabase.getDatabase(), false);
        service.shutdown();
    }

    /** Runs the main looper's tasks, its clock keeping pace with the 20 ms that await sleeps. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    private ItemFormBinding form() {
        return DataBindingUtil.getBinding(engine.getCurrentScreen().getView());
    }

    private void submit(String phone, String password) {
        ItemFormBinding form = form();
        form.etFirst.setText(phone);
        form.etSecond.setText(password);
        form.cbSelect.setChecked(true);
        form.btnSubmit.performClick();
        idle();
    }

    private void logIn() throws Exception {
        submit(user.phone, user.password);
        await("login", () -> server.socket.isLoggedIn(user.userId) && service.isLoggedIn());
    }

    @Test
    public void loginWithPhoneAndPasswordReachesTheMainTabs() throws Exception {
        logIn();
        await("main tab page", () -> engine.screenId == 2);
        assertEquals(user.userId, UserInfoManager.getInstance().getUserInfo().getUserId());
        assertEquals(user.identities.get(0).xxtUserId, UserInfoManager.getInstance().getUserInfo().getXxtId());
        assertEquals("the token of the login's answer, for a calling app", user.token, LoginManager.getInstance().getXxtToken());
    }

    private static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void oneTapLoginWithSeveralIdentitiesLogsInAsTheChosenSchool() throws Exception {
        SchoolStore.Identity second = server.store.addIdentity(user, "Second School", "EC2");
        server.store.simPhone = user.phone;
        form().cbSelect.setChecked(true);
        form().ivClear.performClick();
        idle();
        confirmDialog(); // the first one-tap login asks once
        await("identity choice", () -> engine.getActivity().getSupportFragmentManager().findFragmentByTag("SelectXXTRoleDialog") != null);
        DialogFragment choice = (DialogFragment) engine.getActivity().getSupportFragmentManager().findFragmentByTag("SelectXXTRoleDialog");
        RadioGroup roles = choice.getView().findViewById(AppResources.IdRes2.rgp_select_role);
        assertEquals(2, roles.getChildCount());
        roles.getChildAt(1).performClick();
        await("login", () -> server.socket.isLoggedIn(user.userId) && service.isLoggedIn());
        assertEquals(second.xxtUserId, server.http.lastForms.get("updateInfo.do").get("xxt_userid"));
    }

    /** The login screen's icons show, and its links read and open their pages: register and forgot password the login server's pages, the way to open an account the login's help page (93). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void loginLinksOpenTheirPagesAndItsIconsShow() throws Exception {
        ItemFormBinding form = form();
        form.etFirst.setText(user.phone);
        form.etSecond.setText(user.password);
        idle();
        for (android.widget.ImageView icon : new android.widget.ImageView[] {form.ivAvatar, form.ivDelete, form.ivEdit, form.ivClear}) {
            assertTrue(icon.isShown() && icon.getDrawable() != null && icon.getHeight() > 0);
        }
        form.ivEdit.performClick();
        assertEquals("", form.etSecond.getText().toString());
        android.widget.TextView[] links = {form.tvUnit, form.tvLabel, form.tvHint};
        String[] pages = {"register.do", "findPassword.do"};
        for (android.widget.TextView link : links) {
            assertTrue(link.isShown() && link.length() > 0 && link.getHeight() > 0);
        }
        for (int i = 0; i < pages.length; i++) {
            links[i].performClick();
            assertEquals(ServerConfig.BASE_URL + pages[i], shadowOf(activity.get()).getNextStartedActivity().getDataString());
        }
        form.tvHint.performClick();
        idle();
        assertEquals(93, engine.screenId);
    }

    @Test
    public void smsCodeLoginSendsTheCodeTheServerSent() throws Exception {
        user.needSmsCode = true;
        engine.setCustomer("yunnan"); // the launcher's customer whose login asks the login server first
        submit(user.phone, user.password);
        // the prompt of the login server's answer, not the progress dialog (an AlertDialog too) shown while it is asked
        String prompt = RuntimeEnvironment.getApplication().getString(R.string.tip_need_verify_code_for_login);
        await("code prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && prompt.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        confirmDialog();
        await("code sent", () -> server.store.smsCodes.containsKey(PreferenceUtil.getInstance().getTicket()));
        form().etThird.setText(server.store.smsCodes.get(PreferenceUtil.getInstance().getTicket()));
        form().btnSubmit.performClick();
        await("login", () -> server.socket.isLoggedIn(user.userId) && service.isLoggedIn());
    }

    @Test
    public void wrongPasswordAndEmptyFieldAreRefused() throws Exception {
        submit("", "secret");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_error_1), ShadowToast.getTextOfLatestToast());

        submit(user.phone, "not-the-password");
        await("refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("wrong user name or password"));
        assertFalse(server.socket.isLoggedIn(user.userId));
        assertEquals(1, engine.screenId);
    }

    @Test
    public void contactsSyncedAtLoginAreStoredAndReadBack() throws Exception {
        SchoolStore.ContactEntry parent = server.store.addContact(user, "Parent Li", "13833334444", (byte) 2);
        long emptyClass = server.store.addClass(user, "Class 2").classId; // a class with no members yet
        logIn();
        await("main tab page", () -> engine.screenId == 2);
        await("contact sync", () -> ContactManager2.getInstance2().findContactById(colleague.userId) != null);
        ContactManager2.getInstance2().clearAll();
        ContactManager2.getInstance2().loadContacts();
        Contact stored = ContactManager2.getInstance2().findContactById(colleague.userId);
        assertNotNull(stored);
        assertEquals("Teacher Zhao", stored.getPhone()); // ContactManager2 keeps the name in phone
        Contact storedParent = ContactManager2.getInstance2().findContactById(parent.userId);
        assertNotNull("the parent among the contacts is stored too", storedParent);
        assertEquals("Parent Li", storedParent.getPhone());
        assertTrue("the class with no members is stored too", ContactManager2.getInstance2().getClasses().stream().anyMatch(group -> group.groupId == emptyClass));
    }

    @Test
    public void reconnectsAndLogsInAgainAfterADrop() throws Exception {
        logIn();
        server.socket.dropConnections();
        await("drop seen", () -> !server.socket.isLoggedIn(user.userId));
        await("login after reconnect", () -> server.socket.isLoggedIn(user.userId));
    }

    @Test
    public void kickOutAsksForLoginAgain() throws Exception {
        logIn();
        await("main tab page", () -> engine.screenId == 2);
        assertTrue(server.socket.kickOut(user.userId));
        await("kick-out notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.kick_out_tip),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, UserInfoManager.getInstance().getUserInfo().getNeedLogin());
        Thread.sleep(1500);
        idle();
        assertFalse("no reconnect after a kick-out", server.socket.isLoggedIn(user.userId));
    }

    private static boolean broadcastWithMsg(int msg) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.getIntExtra("msg", -1) == msg) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void upgradeCheckOnConnectOffersANewerVersionOnly() throws Exception {
        logIn();
        assertFalse("no newer version, no upgrade dialog", broadcastWithMsg(16));
        server.store.latestVersion = Integer.MAX_VALUE;
        try {
            server.socket.dropConnections();
            await("upgrade dialog after reconnect", () -> broadcastWithMsg(16));
        } finally {
            server.store.latestVersion = 0;
        }
    }

    @Test
    public void aMessageWhileTheAppIsAwayShowsANotification() throws Exception {
        logIn();
        activity.pause();
        GeneralSettings.getInstance().setAllDayRemindFlag(1); // remind at any hour the test runs
        SchoolStore.User zhao = server.store.addUser(colleague.phone, "zhao", colleague.name, (byte) 1);
        zhao.userId = colleague.userId; // the colleague's own account
        NetClient sender = new NetClient(new Handler(Looper.getMainLooper()), ServerConfig.serverHost, ServerConfig.serverPort);
        sender.connect();
        await("sender connected", sender::isConnected);
        UserLoginProtocol login = new UserLoginProtocol();
        login.command = 4353;
        login.userId = zhao.userId;
        login.password = zhao.password;
        sender.sendData(login.clientPack());
        SendMessageProtocol message = new SendMessageProtocol();
        message.command = 8449;
        message.receiverIDs = new long[]{user.userId};
        message.contentType = 1;
        message.content = "see you at nine".getBytes("UTF-8");
        sender.sendData(message.clientPack());
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            await("notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        } finally {
            sender.shutdown();
        }
    }

    @Test
    public void startReceiverRestartsTheServiceWhichRunsInTheForeground() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        new StartTeacherServiceReceiver().onReceive(app, new Intent("com.obnolio.xiaoxuntong.action.START_TEACHER_SERVICE"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MessageServiceTeacher.class.getName(), started.getComponent().getClassName());
        service.onStartCommand(started, 0, 1);
        assertNotNull("a started service runs in the foreground with its notification", shadowOf(service).getLastForegroundNotification());
    }
}
