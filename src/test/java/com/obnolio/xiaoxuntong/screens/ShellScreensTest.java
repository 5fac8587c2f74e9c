package com.obnolio.xiaoxuntong.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.library.wrapper.retrofit.HttpController;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.Microschool;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.sdk.BaseResp;
import com.obnolio.xiaoxuntong.sdk.XXTApiProtocol;
import com.obnolio.xiaoxuntong.service.MessageServiceTeacher;
import com.obnolio.xiaoxuntong.setting.RechargeManager;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.screens.applications.ApplicationsScreen;
import com.obnolio.xiaoxuntong.screens.applications.MineSettingsScreen;
import com.obnolio.xiaoxuntong.screens.applications.ResourcesScreen;
import com.obnolio.xiaoxuntong.screens.camera.CameraConfigTimeScreen;
import com.obnolio.xiaoxuntong.screens.camera.CameraPlayScreen;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.ztzhxy.ZTWebActivity;
import com.obnolio.xiaoxuntong.widget.UpgradeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.school.RechargeCommands;
import standin.school.SchoolServer;
import standin.school.SchoolStore;

/** The shell group's screens opened the way the app opens them: by id through Engine. */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {
    private Engine engine;

    @Before
    public void start() {
        standin.school.SchoolServer.shared();
        PreferenceUtil.getInstance().setPreShowGuide(true); // before the guide, as an earlier test class's login may not have left it
        Robolectric.buildActivity(Microschool.class).setup();
        engine = Engine.getInstance();
    }

    private ServiceController<MessageServiceTeacher> service;

    /** Whether the test's teacher logged in through the login screen. */
    private boolean loggedIn;

    private SchoolStore.User logIn() {
        return logIn(false);
    }

    /** The app is closed and started again, and a new teacher of one school (with the campus activity on when campus) logs in through the login screen with the password, as CampusScreensTest does. */
    private SchoolStore.User logIn(boolean campus) {
        SchoolStore.User teacher = SchoolServer.shared().store.addUser(String.format("136%08d", System.nanoTime() % 100000000L), "pw", "Li Hua", (byte) 1);
        teacher.campusActive = campus;
        SchoolServer.shared().store.addIdentity(teacher, "First School", "ec1");
        CampusScreensTest.closeApp(engine.getActivity());
        try {
            NoticeScreensTest.logIn(SchoolServer.shared(), teacher);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        loggedIn = true;
        return teacher;
    }

    /** The message service started and bound the way the app binds it once the user is through the guide, as a guest. */
    private void startService() {
        MSApplication app = MSApplication.getInstance();
        service = Robolectric.buildService(MessageServiceTeacher.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MessageServiceTeacher.class), service.get().new LocalBinder());
        service.create();
        CampusScreensTest.closeApp(engine.getActivity()); // the app starts anew: nothing shown yet, so the guide comes first
        engine.setScreenId(-1);
        com.obnolio.xiaoxuntong.StartTest.throughTheGuide(Robolectric.buildActivity(Microschool.class).setup().get()); // the consent makes a guest, and MSApplication's starter binds the service
        waitFor(() -> engine.getMessageService() != null);
    }

    @After
    public void stop() throws InterruptedException {
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled(); // no answer of this test lands in the next
        if (loggedIn && !engine.isTeacher()) { // a parent signs out as the parent tests do: the next parent's child is chosen anew
            ParentNoticeScreensTest.signOut();
        } else if (loggedIn) { // the teacher logs out, as CampusScreensTest does
            NoticeScreensTest.logOut(engine.getMessageService());
        }
        CampusScreensTest.closeApp(engine.getActivity()); // the tab bar leaves it for the next test's app
        if (service != null) { // the app's singletons outlive a test: the next one starts before the guide, logged out
            service.destroy();
            PreferenceUtil.getInstance().setPreShowGuide(true);
            UserInfo2 me = UserInfoManager.getInstance().getUserInfo();
            me.setNeedLogin(1);
            me.save(MicroSchoolDatabase.getDatabase(), false);
            service.get().shutdown();
            engine.setCustomer(null);
        }
        idle();
    }

    private void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(int id) {
        engine.showScreenWithHistory(id);
        idle();
    }

    private View view(int id) {
        return engine.getCurrentScreen().getView().findViewById(id);
    }

    private WebView webView() {
        return (WebView) view(AppResources.IdRes2.webView);
    }

    /** The tab roots; a tile of the applications tab and one of the mine tab open their pages to a signed-in teacher (a guest's lead to the login). */
    @Test
    public void tabRootsAndTheirTilesOpenTheirPages() {
        logIn();
        for (int tab : new int[] {10004, 10005, 152}) { // the login's flag answer refreshes the tab roots, and may come before a tab just shown has its view
            engine.showScreenWithHistory(tab);
            engine.refreshScreen();
            idle();
        }
        show(10004);
        assertTrue(engine.getCurrentScreen() instanceof ResourcesScreen);
        show(10005);
        assertTrue(engine.getCurrentScreen() instanceof ApplicationsScreen);
        view(AppResources.IdRes2.class_circle_layout).performClick();
        idle();
        assertEquals(159, engine.getScreenId());
        show(10005);
        view(AppResources.IdRes2.score_layout).performClick();
        idle();
        assertTrue(engine.getCurrentScreen() instanceof WebViewDetailScreen);
        assertEquals(ResourceUrlBuilder.buildResourceUrl(ServerConfig.scoreListUrl), shadowOf(webView()).getLastLoadedUrl());

        show(152);
        assertTrue(engine.getCurrentScreen() instanceof MineSettingsScreen);
        view(AppResources.IdRes2.feedback_layout).performClick();
        idle();
        assertTrue(engine.getCurrentScreen() instanceof WebViewDetailScreen);
        assertEquals(ServerConfig.feedbackUrl, shadowOf(webView()).getLastLoadedUrl());

        show(110);
        assertTrue(engine.getCurrentScreen() instanceof CloudWebScreen);
        assertEquals(ServerConfig.CLOUD_URL, shadowOf(webView()).getLastLoadedUrl());
    }

    /** The web page loads the URL set through Engine.setScreenParams and shows its title. */
    @Test
    public void webPageLoadsTheUrlAndTitleItWasGiven() {
        ResourceUrlBuilder params = new ResourceUrlBuilder();
        params.url = "http://localhost/help.html";
        params.title = "Help";
        engine.setScreenParams(params);
        show(98);
        WebView webView = webView();
        assertEquals("http://localhost/help.html", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, params.url);
        TopBar topBar = (TopBar) view(AppResources.IdRes2.top_bar);
        assertEquals("Help", topBar.getTitle().getText().toString());
    }

    /** A page that wants the session gets it appended to its address. */
    @Test
    public void aPageThatWantsTheSessionGetsItAppended() {
        ResourceUrlBuilder params = new ResourceUrlBuilder();
        params.url = "http://localhost/res";
        params.needParam = true;
        engine.setScreenParams(params);
        show(98);
        assertEquals(ResourceUrlBuilder.buildResourceUrl("http://localhost/res"), shadowOf(webView()).getLastLoadedUrl());
    }

    /** The help pages of the login (93) and the legal text (29) load their pages. */
    @Test
    public void openWayAndLawPagesLoadTheirPages() {
        show(93);
        assertTrue(engine.getCurrentScreen() instanceof OpenWayScreen);
        assertNotNull(shadowOf(webView()).getLastLoadedUrl());
        show(29);
        assertTrue(engine.getCurrentScreen() instanceof AboutLawScreen);
        assertNotNull(shadowOf(webView()).getLastLoadedUrl());
    }

    /** The app market's detail offers the app; its download lands in the downloads folder and goes to the installer. */
    @Test
    public void aMarketAppIsDownloadedAndHandedToTheInstaller() throws Exception {
        SchoolServer.shared().http.files.put("app/pc/app/download/school", "campus apk".getBytes());
        com.obnolio.xiaoxuntong.appmarket.AppMarketItemInfo.current_app = 1;
        show(87);
        assertTrue(engine.getCurrentScreen() instanceof AppMarketItemDetailScreen);
        assertEquals("国资校园", ((TextView) view(AppResources.IdRes2.app_name_tv)).getText().toString());
        TextView action = (TextView) view(AppResources.IdRes2.app_price);
        assertEquals("下载", action.getText().toString());
        action.performClick();
        assertEquals("application/vnd.android.package-archive", installIntent().getType());
        java.io.File apk = new java.io.File(HttpController.INSTANCE.getDownloadDestPath(ServerConfig.sasacApkUrl));
        assertEquals("download", apk.getParentFile().getName());
        assertEquals("campus apk", new String(java.nio.file.Files.readAllBytes(apk.toPath())));
        assertEquals("安装", action.getText().toString()); // from now on the action installs it
    }

    /** A download the server refuses says so, and the action can be tried again. */
    @Test
    public void aRefusedDownloadSaysSo() {
        SchoolServer.shared().http.files.remove("app/pc/app/download/school");
        com.obnolio.xiaoxuntong.appmarket.AppMarketItemInfo.current_app = 1;
        show(87);
        TextView action = (TextView) view(AppResources.IdRes2.app_price);
        action.performClick();
        waitFor(() -> engine.getActivity().getString(AppResources.StringRes2.download_intercepted).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(action.isEnabled());
    }

    /** The account switch lists the logged-in account's identities; picking another logs in again as it, and the mine tab shows its school. */
    @Test
    public void switchingAccountsLogsInAsTheOneChosen() throws Exception {
        SchoolServer server = SchoolServer.shared();
        SchoolStore.User teacher = logIn();
        SchoolStore.Identity second = server.store.addIdentity(teacher, "Second School", "ec2"); // the school adds the teacher after the login
        show(89); // the page the switch goes back to
        show(10006);
        RecyclerView accounts = (RecyclerView) view(AppResources.IdRes2.account_list_view);
        waitFor(() -> accounts.getChildCount() == 2);
        server.socket.received.clear();
        accounts.getChildAt(1).performClick();
        waitFor(() -> second.xxtUserId.equals(UserInfoManager.getInstance().getUserInfo().getXxtId()));
        // the login again, while the page's 30 s of waiting for it stay far off
        waitUnclocked(() -> server.socket.received.contains(4353) && engine.getMessageService().isLoggedIn() && !engine.isGuest());
        waitFor(() -> engine.getCurrentScreen() instanceof AboutScreen);
        show(152);
        assertEquals("Second School", ((TextView) view(AppResources.IdRes2.txt_school_name)).getText().toString());
    }

    /** About's update row opens the update notes, with the teachers' text. */
    @Test
    public void aboutOpensTheUpdateNotes() {
        show(89);
        view(AppResources.IdRes2.update_rl).performClick();
        idle();
        assertTrue(engine.getCurrentScreen() instanceof UpdateGuideScreen);
        assertEquals(engine.getActivity().getString(AppResources.StringRes2.update_guide_content_techer),
                ((TextView) view(AppResources.IdRes2.update_guide_tv)).getText().toString());
    }

    /** About and my account (the user's number) open; a paid card extends the account, a refused one shows the server's reason. */
    @Test
    public void aCardRechargesTheAccountAndARefusedOneShowsTheReason() {
        show(89);
        view(AppResources.IdRes2.about_law).performClick();
        idle();
        assertTrue(engine.getCurrentScreen() instanceof AboutLawScreen);
        show(49);
        assertTrue(engine.getCurrentScreen() instanceof AccountRechargeScreen);
        logIn();
        show(22);
        assertTrue(engine.getCurrentScreen() instanceof MyAccountScreen);
        assertEquals(UserInfoManager.getInstance().getUserInfo().getPhoneNumber(), ((TextView) view(AppResources.IdRes2.phone_number_tv)).getText().toString());
        show(49);
        view(AppResources.IdRes2.lxc_card_recharge_rl).performClick();
        idle();
        SchoolServer.shared().socket.recharge.addCard("card-1", "pw", 30); // the test's own call: a paid card
        ((TextView) view(AppResources.IdRes2.series_number_et)).setText("card-1");
        ((TextView) view(AppResources.IdRes2.series_pwd_et)).setText("pw");
        view(AppResources.IdRes2.confirm_btn).performClick();
        String until = AppUtils.formatDateWithPattern(new java.util.Date(System.currentTimeMillis() + 30 * 86400000L), "yyyy-MM-dd");
        // the loading dialog shows first, then the new expiry
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && until.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(until, RechargeManager.getInstance().getLicenseInfo().getExpireDateText());
        ((TextView) view(AppResources.IdRes2.series_number_et)).setText("no-such-card");
        ((TextView) view(AppResources.IdRes2.series_pwd_et)).setText("pw");
        view(AppResources.IdRes2.confirm_btn).performClick();
        waitFor(() -> "card refused: unpaid".equals(ShadowToast.getTextOfLatestToast()));
        ((TopBar) view(AppResources.IdRes2.top_bar)).getLeftLayout().performClick(); // back to the account recharge
        idle();
        assertTrue(engine.getCurrentScreen() instanceof AccountRechargeScreen);
    }

    /** The phone-card denominations become rows; a chosen one leads to the recharge (56), where an unpaid card is refused; back leads to the list and the account recharge. */
    @Test
    public void phoneCardDenominationsAreListed() {
        SchoolServer.shared().socket.recharge.denominations.add(new RechargeCommands.Denomination(7, 3000, 30, "30", (byte) 1));
        logIn();
        show(49);
        view(AppResources.IdRes2.mobile_card_recharge_rl).performClick();
        idle();
        assertTrue(engine.getCurrentScreen() instanceof MobileCardSelectScreen);
        waitFor(() -> ((ViewGroup) view(AppResources.IdRes2.recharge_card_select_ll)).getChildCount() > 0);
        ViewGroup list = (ViewGroup) view(AppResources.IdRes2.recharge_card_select_ll);
        assertEquals(1, list.getChildCount());
        list.findViewById(AppResources.IdRes2.mobile_card_value_ll).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(engine.getCurrentScreen() instanceof MobileCardRechargeScreen);
        ((TextView) view(AppResources.IdRes2.series_number_et)).setText("no-such-card");
        ((TextView) view(AppResources.IdRes2.series_pwd_et)).setText("pw");
        view(AppResources.IdRes2.confirm_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "card refused: unpaid".equals(ShadowToast.getTextOfLatestToast()));
        engine.getActivity().onBackPressed(); // back to the card list, then to the account recharge
        idle();
        assertTrue(engine.getCurrentScreen() instanceof MobileCardSelectScreen);
        engine.getActivity().onBackPressed();
        idle();
        assertTrue(engine.getCurrentScreen() instanceof AccountRechargeScreen);
    }

    /** The campus camera lists the school's cameras from the server; a tapped one plays, and its time button opens the windows (164). */
    @Test
    public void aSchoolCameraPlaysAndItsTimeWindowsOpen() {
        logIn();
        SchoolServer.shared().http.cameras.install(UserInfoManager.getInstance().getUserInfo().getSchoolId(), "c1", "Gate", "dev1", 0, true);
        PreferenceUtil.getInstance().setCameraToken("camera-token"); // fetched earlier today
        PreferenceUtil.getInstance().setCameraTokenTime(System.currentTimeMillis());
        show(163);
        assertTrue(engine.getCurrentScreen() instanceof CameraPlayScreen);
        GridView cameras = (GridView) view(AppResources.IdRes2.cameras_gv);
        waitFor(() -> cameras.getAdapter().getCount() == 1);
        cameras.performItemClick(cameras.getAdapter().getView(0, null, cameras), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // not on wifi: asked first
        idle();
        assertEquals(View.GONE, view(AppResources.IdRes2.image_background).getVisibility()); // the picture took the cover's place
        view(AppResources.IdRes2.img_time_config).performClick();
        idle();
        assertTrue(engine.getCurrentScreen() instanceof CameraConfigTimeScreen);
        engine.getActivity().onBackPressed();
        idle();
        assertTrue(engine.getCurrentScreen() instanceof CameraPlayScreen);
        view(AppResources.IdRes2.img_back).performClick(); // the camera's own back button leaves it
        idle();
        assertTrue(!(engine.getCurrentScreen() instanceof CameraPlayScreen));
    }

    /** The viewing windows picked on 164 go to the server; one picked alone, or a morning that ends after the afternoon starts, is refused. */
    @Test
    public void cameraTimeWindowsAreSentAndOverlappingOnesRefused() {
        logIn();
        show(164);
        pickTime(AppResources.IdRes2.camera_config_moring_start, 8, 0);
        view(AppResources.IdRes2.btn_ok).performClick();
        assertEquals(engine.getActivity().getString(AppResources.StringRes2.camera_config_time_null), ShadowToast.getTextOfLatestToast());
        pickTime(AppResources.IdRes2.camera_config_moring_end, 11, 30);
        pickTime(AppResources.IdRes2.camera_config_after_start, 9, 0);
        pickTime(AppResources.IdRes2.camera_config_after_end, 17, 0);
        view(AppResources.IdRes2.btn_ok).performClick();
        assertEquals(engine.getActivity().getString(AppResources.StringRes2.camera_config_time_failed_b), ShadowToast.getTextOfLatestToast());
        pickTime(AppResources.IdRes2.camera_config_after_start, 14, 0);
        view(AppResources.IdRes2.btn_ok).performClick();
        waitFor(() -> engine.getActivity().getString(AppResources.StringRes2.camera_config_time_suc).equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = SchoolServer.shared().http.cameras.timeWindows.get(UserInfoManager.getInstance().getUserInfo().getSchoolId());
        assertEquals("080000 113000 140000 170000", String.join(" ", sent.get("amStartTime"), sent.get("amEndTime"), sent.get("pmStartTime"), sent.get("pmEndTime")));
    }

    /** Picks a time in the picker that the row opens. */
    private void pickTime(int row, int hour, int minute) {
        view(row).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The welcome page; the service's loading progress opens the loading page (18), which shows it. */
    @Test
    public void theLoadingPageShowsTheServicesProgress() {
        show(0);
        assertTrue(engine.getCurrentScreen() instanceof WelcomeScreen);
        Intent progress = new Intent(engine.receiveAction + "_TEACHER").putExtra("msg", 8).putExtra("loading_tip", "syncing");
        engine.getActivity().sendBroadcast(progress); // progress 0: the loading starts
        engine.getActivity().sendBroadcast(new Intent(progress).putExtra("process", 30)); // before the page is drawn
        idle();
        assertTrue(engine.getCurrentScreen() instanceof LoadingScreen);
        assertEquals("30%", ((TextView) view(AppResources.IdRes2.loading_percent_tv)).getText().toString());
        engine.getActivity().sendBroadcast(progress.putExtra("process", 45));
        idle();
        assertEquals("45%", ((TextView) view(AppResources.IdRes2.loading_percent_tv)).getText().toString());
        assertEquals("syncing", ((TextView) view(AppResources.IdRes2.loading_tip)).getText().toString());
    }

    /** The Activity twin of the web page loads the link handed to it (WebViewScreen's links). */
    @Test
    public void theWebActivityLoadsTheLinkItWasHanded() {
        ResourceUrlBuilder params = new ResourceUrlBuilder();
        params.sid = "http://localhost/news";
        params.url = "News";
        engine.setScreenParams(params);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView webView = page.findViewById(AppResources.IdRes2.webView);
        assertEquals("http://localhost/news", shadowOf(webView).getLastLoadedUrl());
    }

    /** Another app's login request reaches the app; once logged in, the token goes back to its entry activity. */
    @Test
    public void aCallersLoginRequestGetsTheResultAtItsEntryActivity() {
        XXTApiProtocol.XXTReq req = new XXTApiProtocol.XXTReq();
        req.componentName = "com.caller";
        req.appID = "app1";
        Bundle extras = new Bundle();
        req.toBundle(extras);
        Microschool host = Robolectric.buildActivity(Microschool.class,
                new Intent("com.obnolio.xiaoxuntong.action.ThirdPartSdkLogin").putExtras(extras)).setup().get();
        idle();
        host.sendBroadcast(new Intent(engine.receiveAction + "_TEACHER").putExtra("msg", 1));
        idle();
        Intent back;
        do {
            back = shadowOf(host).getNextStartedActivity();
        } while (back != null && !"com.obnolio.xiaoxuntong.action.handleThirdPartSdkLogin".equals(back.getAction()));
        assertEquals("com.caller.xxtapi.XXTEntryActivity", back.getComponent().getClassName());
        assertEquals(BaseResp.RESPONSE_CODE_SUCCESS, new XXTApiProtocol.XXTResp(back.getExtras()).errorCode);
    }

    /** About's version check offers the newer version in the upgrade dialog. */
    @Test
    public void aUserVersionCheckOffersTheUpgrade() {
        logIn();
        show(89);
        SchoolServer.shared().store.latestVersion = Integer.MAX_VALUE;
        try {
            view(AppResources.IdRes2.chk_version_rl).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        } finally {
            SchoolServer.shared().store.latestVersion = 0;
        }
    }

    /** With no newer version, about's version check ends its progress and says so. */
    @Test
    public void aUserVersionCheckWithNoNewerVersionSaysSo() {
        logIn();
        show(89);
        view(AppResources.IdRes2.chk_version_rl).performClick();
        assertTrue(engine.getCurrentScreen().isProgressDialogShow());
        waitFor(() -> !engine.getCurrentScreen().isProgressDialogShow() && ShadowToast.getLatestToast() != null); // the dialog gone and the answer's toast shown
        TextView said = ShadowToast.getLatestToast().getView().findViewById(AppResources.IdRes2.new_data_toast_message);
        assertEquals(engine.getActivity().getString(AppResources.StringRes2.update_noupdate), said.getText().toString());
    }

    /** The campus cloud page's smart-guard link downloads the app from the server and hands it to the installer; once downloaded, the link installs it without asking. */
    @Test
    public void theSmartGuardAppIsDownloadedAndHandedToTheInstaller() throws Exception {
        standin.school.SchoolServer.shared().http.files.put("MDM_APK", "smart guard apk".getBytes());
        show(110);
        WebView web = webView();
        shadowOf(web).getWebChromeClient().onJsConfirm(web, ServerConfig.CLOUD_URL, "mdm", new JsResult(result -> { }));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("application/vnd.android.package-archive", installIntent().getType());
        shadowOf(web).getWebChromeClient().onJsConfirm(web, ServerConfig.CLOUD_URL, "mdm", new JsResult(result -> { }));
        Intent install = shadowOf(engine.getActivity()).getNextStartedActivity(); // at once, with no download
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** The next activity the app starts, once the download behind it is done. */
    private Intent installIntent() throws Exception {
        java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear(); // it keeps an earlier test's folders
        Intent[] install = new Intent[1];
        waitUnclocked(() -> (install[0] = shadowOf(engine.getActivity()).getNextStartedActivity()) != null);
        return install[0];
    }

    /** Waits on what other threads bring about, running the main looper without moving its clock. */
    private void waitUnclocked(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /** The cloud page's interactive-class link looks the app up: unordered (the default) it offers the app's page; once ordered it opens the list (113). */
    @Test
    public void aThirdPartyAppIsOfferedUntilOrdered() {
        logIn();
        SchoolServer.shared().http.apps.publish("811134019", "Interactive class", "http://localhost/offer-interact");
        show(110);
        WebView web = webView();
        shadowOf(web).getWebChromeClient().onJsConfirm(web, ServerConfig.CLOUD_URL, "interact", new JsResult(result -> { }));
        waitFor(() -> engine.getCurrentScreen() instanceof WebViewDetailScreen);
        assertEquals("http://localhost/offer-interact", shadowOf(webView()).getLastLoadedUrl());
        SchoolServer.shared().http.apps.order("811134019", UserInfoManager.getInstance().getUserInfo().getXxtId());
        show(110);
        web = webView();
        shadowOf(web).getWebChromeClient().onJsConfirm(web, ServerConfig.CLOUD_URL, "interact", new JsResult(result -> { }));
        waitFor(() -> engine.getScreenId() == 113);
    }

    /** Sharing the app from the mine tab goes to WeChat, which this device lacks. */
    @Test
    public void sharingWithoutWeChatSaysSo() {
        show(152);
        view(AppResources.IdRes2.share_layout).performClick();
        View popup = shadowOf(engine.getActivity().getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(AppResources.IdRes2.wx_session_share_btn).performClick();
        assertEquals(engine.getActivity().getString(AppResources.StringRes2.wx_not_installed_tip), ShadowToast.getTextOfLatestToast());
    }

    /** A teacher with the campus activity on touches the Zhaotong tile; its page, failing with no network and then with the server's error, offers a retry that loads it again; its script asks for the album; its file input, refused the permissions it asks, is answered empty, so it opens again. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theZhaotongPageOpensAndItsScriptAsksForTheAlbum() throws Exception {
        logIn(true);
        waitFor(() -> BottomTabScreen.campActive); // the login's flag answer
        CampusScreensTest.tapBottomTab(AppResources.IdRes2.tv_new_ui_applications);
        CampusScreensTest.touch(view(AppResources.IdRes2.zhaotong_manage_layout));
        Intent started = shadowOf(engine.getActivity()).getNextStartedActivity();
        ZTWebActivity page = Robolectric.buildActivity(ZTWebActivity.class, started).setup().get();
        WebView web = page.findViewById(AppResources.IdRes2.wv_container);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(ServerConfig.ztCampusUrl + "?sid="));
        failsAndComesBack(web, false);
        failsAndComesBack(web, true);
        page.eduJSCallNative("{\"call_name\":\"album_image\"}");
        assertEquals(Intent.ACTION_PICK, shadowOf(page).getNextStartedActivityForResult().intent.getAction());
        Uri[][] chosen = new Uri[1][];
        boolean[] answered = new boolean[1];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> { answered[0] = true; chosen[0] = uris; }, null);
        ((androidx.fragment.app.Fragment) page.getSupportFragmentManager().findFragmentByTag("RxPermissions"))
                .onRequestPermissionsResult(42, new String[] {android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {-1, -1, -1}); // the user refuses
        assertTrue(answered[0]);
        assertEquals(null, chosen[0]);
    }

    /** The resources tab's page, failing with no network, offers a retry that loads it again. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theResourcesPageThatFailsOffersARetry() throws Exception {
        logIn();
        CampusScreensTest.tapBottomTab(AppResources.IdRes2.tv_new_ui_resources);
        assertTrue(engine.getCurrentScreen() instanceof ResourcesScreen);
        failsAndComesBack((WebView) view(AppResources.IdRes2.web_view), false);
    }

    /** On the resources tab a teacher reaches the notice row and the service icon by scrolling, and each opens its page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aTeacherOpensTheResourcesRows() throws Exception {
        logIn();
        opensTheResourcesRows();
    }

    /** So does a parent, logged in through the login screen of the parent build. */
    @Test
    @Config(qualifiers = "w360dp-h640dp", application = ParentCampusScreensTest.ParentBuild.class)
    public void aParentOpensTheResourcesRows() throws Exception {
        SchoolStore store = SchoolServer.shared().store;
        SchoolStore.User parent = store.addUser(String.format("135%08d", System.nanoTime() % 100000000L), "pw", "Wang Fang", (byte) 2);
        store.addIdentity(parent, "First School", "ec1");
        store.addChild(parent, "Xiao Ming", 601);
        CampusScreensTest.closeApp(engine.getActivity());
        ParentNoticeScreensTest.logIn(SchoolServer.shared(), parent);
        loggedIn = true;
        opensTheResourcesRows();
    }

    /** The resources tab touched; its notice row and then its service icon, each dragged into the window and touched, open their pages, and the back key comes back to the tab. */
    private void opensTheResourcesRows() throws Exception {
        CampusScreensTest.tapBottomTab(AppResources.IdRes2.tv_new_ui_resources);
        int[] rows = {AppResources.IdRes2.notice_layout, AppResources.IdRes2.service_icon};
        String[] pages = {"https://benefits.example/", "https://cloud-teacher.example:7071/"};
        for (int i = 0; i < rows.length; i++) {
            waitFor(() -> engine.getCurrentScreen() instanceof ResourcesScreen && engine.getCurrentScreen().getView() != null);
            CampusScreensTest.touch(view(rows[i]));
            assertTrue(engine.getCurrentScreen() instanceof WebViewDetailScreen);
            assertTrue(shadowOf(webView()).getLastLoadedUrl(), shadowOf(webView()).getLastLoadedUrl().startsWith(pages[i]));
            engine.getActivity().onBackPressed();
        }
    }

    /** The school's resources are listed under the resources tab's rows, and touching the second opens its address; with none, their section is hidden. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theSchoolsResourcesAreListedAndOpenTheirAddresses() throws Exception {
        logIn();
        CampusScreensTest.tapBottomTab(AppResources.IdRes2.tv_new_ui_resources);
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled(); // the list's answer
        assertEquals(View.GONE, view(AppResources.IdRes2.bottom_layout).getVisibility());
        SchoolStore store = SchoolServer.shared().store;
        store.addResource("Reading", "Stories for the class", "", "http://localhost/reading", 1);
        store.addResource("Sums", "Sums to practise", "", "http://localhost/sums", 2);
        try {
            CampusScreensTest.tapBottomTab(AppResources.IdRes2.tv_new_ui_applications);
            CampusScreensTest.tapBottomTab(AppResources.IdRes2.tv_new_ui_resources);
            com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled();
            GridView grid = (GridView) view(AppResources.IdRes2.expanded_grid);
            idle();
            assertEquals(2, grid.getChildCount());
            assertEquals("Reading", ((TextView) grid.getChildAt(0).findViewById(AppResources.IdRes2.title_txt)).getText().toString());
            assertEquals("Sums", ((TextView) grid.getChildAt(1).findViewById(AppResources.IdRes2.title_txt)).getText().toString());
            CampusScreensTest.touch(grid.getChildAt(1));
            assertTrue(engine.getCurrentScreen() instanceof WebViewDetailScreen);
            assertEquals(ResourceUrlBuilder.buildResourceUrl("http://localhost/sums"), shadowOf(webView()).getLastLoadedUrl());
        } finally {
            store.resources.clear();
        }
    }

    /**
     * The page fails as its WebView tells its client (Robolectric's loads nothing): a refused connection, or the server's 500 for the
     * page itself. Its error page shows the retry's word; a touch on it loads the page again, which shows once loaded.
     */
    private static void failsAndComesBack(WebView web, boolean serverError) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        String url = shadowOf(web).getLastLoadedUrl();
        WebResourceRequest page = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        int reloads = shadowOf(web).getReloadInvocations();
        client.onPageStarted(web, url, null);
        if (serverError) {
            client.onReceivedHttpError(web, page, new WebResourceResponse("text/html", "utf-8", 500, "Internal Server Error", null, null));
        } else {
            client.onReceivedError(web, page, new WebResourceError() {
                public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
                public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
            });
        }
        TextView retry = web.getRootView().findViewById(AppResources.IdRes2.btnReTry);
        assertNotNull("no error page", retry);
        assertEquals(web.getContext().getString(AppResources.StringRes2.forum_list_reload), retry.getText().toString());
        NoticeScreensTest.tap(retry);
        assertNull(web.getRootView().findViewById(AppResources.IdRes2.btnReTry));
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    /** A market app that is installed is opened, with the user's number handed to it. */
    @Test
    public void anInstalledMarketAppIsOpened() throws Exception {
        ComponentName main = new ComponentName("com.expopay.android.eduction", "com.expopay.android.eduction.Main");
        ShadowPackageManager packages = shadowOf(engine.getActivity().getPackageManager());
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        com.obnolio.xiaoxuntong.appmarket.AppMarketItemInfo.current_app = 1;
        show(87);
        TextView action = (TextView) view(AppResources.IdRes2.app_price);
        assertEquals("打开", action.getText().toString());
        action.performClick();
        Intent opened = shadowOf(engine.getActivity()).getNextStartedActivity();
        assertEquals(main, opened.getComponent());
        assertTrue(opened.hasExtra("user_mobile"));
    }

    /** A guest logs in on a guest tab (103); of the account's two schools the one picked is logged in. */
    @Test
    public void aGuestLoginAsksWhichSchoolAndLogsInAsIt() {
        SchoolServer server = SchoolServer.shared();
        SchoolStore.User teacher = server.store.addUser(String.format("134%08d", System.nanoTime() % 100000000L), "pw", "Li Hua", (byte) 1);
        server.store.addIdentity(teacher, "First School", "ec1");
        SchoolStore.Identity second = server.store.addIdentity(teacher, "Second School", "ec2");
        startService();
        show(103);
        assertEquals(GuestLoginFragment.class, engine.getCurrentScreen().getClass());
        ((TextView) view(AppResources.IdRes2.phone_number_edit_text)).setText(teacher.phone);
        ((TextView) view(AppResources.IdRes2.pwd_edit_text)).setText(teacher.password);
        view(AppResources.IdRes2.login_btn).performClick();
        waitFor(() -> engine.getActivity().getSupportFragmentManager().findFragmentByTag("SelectXXTRoleDialog") != null);
        DialogFragment choice = (DialogFragment) engine.getActivity().getSupportFragmentManager().findFragmentByTag("SelectXXTRoleDialog");
        RadioGroup schools = choice.getView().findViewById(AppResources.IdRes2.rgp_select_role);
        assertEquals(2, schools.getChildCount());
        schools.getChildAt(1).performClick();
        waitFor(() -> server.socket.isLoggedIn(teacher.userId));
        assertEquals(second.xxtUserId, server.http.lastForms.get("updateInfo.do").get("xxt_userid"));
    }
}
