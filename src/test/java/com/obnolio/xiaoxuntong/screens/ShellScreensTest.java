package com.obnolio.xiaoxuntong.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.obnolio.microschool.protocol.DenominationProtocol;
import com.obnolio.microschool.protocol.NewVersionCheckProtocol;
import com.obnolio.microschool.protocol.RechargeProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.Microschool;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.sdk.BaseResp;
import com.obnolio.xiaoxuntong.sdk.XXTApiProtocol;
import com.obnolio.xiaoxuntong.screens.applications.ApplicationsScreen;
import com.obnolio.xiaoxuntong.screens.applications.MineSettingsScreen;
import com.obnolio.xiaoxuntong.screens.applications.ResourcesScreen;
import com.obnolio.xiaoxuntong.screens.camera.CameraConfigTimeScreen;
import com.obnolio.xiaoxuntong.screens.camera.CameraPlayScreen;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.ztzhxy.ZTWebActivity;
import com.obnolio.xiaoxuntong.widget.UpgradeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** The shell group's screens opened the way the app opens them: by id through Engine. */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {
    private Engine engine;

    @Before
    public void start() {
        standin.school.SchoolServer.shared();
        Robolectric.buildActivity(Microschool.class).setup();
        engine = Engine.getInstance();
        engine.setIsGuest(false); // a signed-in user: guests' taps lead to the login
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

    /** Job 1: the tab roots; a tile of the applications tab and one of the mine tab open their pages. */
    @Test
    public void tabRootsAndTheirTilesOpenTheirPages() {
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

    /** Job 2: the web page loads the URL set through Engine.setScreenParams and shows its title. */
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

    /** Job 2: the help pages of the login (93) and the legal text (29) load their pages. */
    @Test
    public void openWayAndLawPagesLoadTheirPages() {
        show(93);
        assertTrue(engine.getCurrentScreen() instanceof OpenWayScreen);
        assertNotNull(shadowOf(webView()).getLastLoadedUrl());
        show(29);
        assertTrue(engine.getCurrentScreen() instanceof AboutLawScreen);
        assertNotNull(shadowOf(webView()).getLastLoadedUrl());
    }

    /** Job 3: the app market's detail shows the app and offers it for download. */
    @Test
    public void appMarketDetailOffersTheAppForDownload() {
        com.obnolio.xiaoxuntong.appmarket.AppMarketItemInfo.current_app = 1;
        show(87);
        assertTrue(engine.getCurrentScreen() instanceof AppMarketItemDetailScreen);
        assertEquals("国资校园", ((TextView) view(AppResources.IdRes2.app_name_tv)).getText().toString());
        assertEquals("下载", ((TextView) view(AppResources.IdRes2.app_price)).getText().toString());
    }

    /** Job 5: my account and about open; a refused recharge card shows the server's reason. */
    @Test
    public void aRefusedRechargeCardShowsTheReason() {
        show(22);
        assertTrue(engine.getCurrentScreen() instanceof MyAccountScreen);
        show(89);
        view(AppResources.IdRes2.about_law).performClick();
        idle();
        assertTrue(engine.getCurrentScreen() instanceof AboutLawScreen);
        show(49);
        assertTrue(engine.getCurrentScreen() instanceof AccountRechargeScreen);
        show(50);
        RechargeProtocol reply = new RechargeProtocol();
        reply.channel = 2;
        reply.errorCode = 1;
        reply.errorInfo = "card refused: unpaid";
        Bundle pack = new Bundle();
        pack.putSerializable("pack", reply);
        engine.getCurrentScreen().handleMessage(pack);
        assertEquals("card refused: unpaid", ShadowToast.getTextOfLatestToast());
    }

    /** Job 5: the phone-card denominations become rows; a chosen one leads to the recharge (56). */
    @Test
    public void phoneCardDenominationsAreListed() {
        show(51);
        assertTrue(engine.getCurrentScreen() instanceof MobileCardSelectScreen);
        DenominationProtocol reply = new DenominationProtocol();
        reply.ids = new int[]{7};
        reply.prices = new int[]{3000};
        reply.durations = new int[]{30};
        reply.units = new byte[]{5};
        reply.providers = new byte[]{1};
        reply.expiretimes = new Date[]{new Date()};
        Bundle pack = new Bundle();
        pack.putSerializable("pack", reply);
        engine.getCurrentScreen().handleMessage(pack);
        ViewGroup list = (ViewGroup) view(AppResources.IdRes2.recharge_card_select_ll);
        assertEquals(1, list.getChildCount());
        show(56);
        assertTrue(engine.getCurrentScreen() instanceof MobileCardRechargeScreen);
    }

    /** Job 6: the campus camera and its time windows open. */
    @Test
    public void campusCameraAndItsTimeWindowsOpen() {
        show(163);
        assertTrue(engine.getCurrentScreen() instanceof CameraPlayScreen);
        show(164);
        assertTrue(engine.getCurrentScreen() instanceof CameraConfigTimeScreen);
    }

    /** Job 7: the welcome page and the loading page. */
    @Test
    public void welcomeAndLoadingPagesOpen() {
        show(0);
        assertTrue(engine.getCurrentScreen() instanceof WelcomeScreen);
        show(18);
        assertTrue(engine.getCurrentScreen() instanceof LoadingScreen);
    }

    /** Job 2: the Activity twin of the web page loads the link handed to it (WebViewScreen's links). */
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

    /** Job 8: another app's login request reaches the app; once logged in, the token goes back to its entry activity. */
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

    /** Job 5: about's version check offers the newer version in the upgrade dialog. */
    @Test
    public void aUserVersionCheckOffersTheUpgrade() {
        show(89);
        view(AppResources.IdRes2.chk_version_rl).performClick();
        NewVersionCheckProtocol reply = new NewVersionCheckProtocol();
        reply.bUpgrade = true;
        reply.lastVesionNum = "9.9";
        reply.upgradeText = "new";
        reply.upgradeURL = "http://localhost/app.apk";
        Bundle pack = new Bundle();
        pack.putSerializable("pack", reply);
        engine.getCurrentScreen().handleMessage(pack);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
    }

    /** Job 3: the campus cloud page's smart-guard link downloads the app from the server and hands it to the installer. */
    @Test
    public void theSmartGuardAppIsDownloadedAndHandedToTheInstaller() throws Exception {
        standin.school.SchoolServer.shared().http.files.put("smartGuard", "smart guard apk".getBytes());
        show(110);
        WebView web = webView();
        shadowOf(web).getWebChromeClient().onJsConfirm(web, ServerConfig.CLOUD_URL, "mdm", new JsResult(result -> { }));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = null;
        for (long end = System.currentTimeMillis() + 20000; install == null; Thread.sleep(20)) {
            assertTrue("no install", System.currentTimeMillis() < end);
            idle();
            install = shadowOf(engine.getActivity()).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** Job 7: sharing the app from the mine tab goes to WeChat, which this device lacks. */
    @Test
    public void sharingWithoutWeChatSaysSo() {
        show(152);
        view(AppResources.IdRes2.share_layout).performClick();
        View popup = shadowOf(engine.getActivity().getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(AppResources.IdRes2.wx_session_share_btn).performClick();
        assertEquals(engine.getActivity().getString(AppResources.StringRes2.wx_not_installed_tip), ShadowToast.getTextOfLatestToast());
    }

    /** Job 2: with the campus activity on, the Zhaotong tile opens its page, whose script asks for the album. */
    @Test
    public void theZhaotongPageOpensAndItsScriptAsksForTheAlbum() {
        BottomTabScreen.campActive = true;
        try {
            show(10005);
            view(AppResources.IdRes2.zhaotong_manage_layout).performClick();
        } finally {
            BottomTabScreen.campActive = false;
        }
        Intent started = shadowOf(engine.getActivity()).getNextStartedActivity();
        ZTWebActivity page = Robolectric.buildActivity(ZTWebActivity.class, started).setup().get();
        WebView web = page.findViewById(AppResources.IdRes2.wv_container);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(ServerConfig.ztCampusUrl + "?sid="));
        page.eduJSCallNative("{\"call_name\":\"album_image\"}");
        assertEquals(Intent.ACTION_PICK, shadowOf(page).getNextStartedActivityForResult().intent.getAction());
    }

    /** Job 3: a market app that is installed is opened, with the user's number handed to it. */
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
}
