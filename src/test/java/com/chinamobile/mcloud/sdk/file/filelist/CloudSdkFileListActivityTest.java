package com.chinamobile.mcloud.sdk.file.filelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.community.manager.CloudSdkLoginManager;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.file.R;
import com.chinamobile.mcloud.sdk.main.activity.CloudHomeTiles;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import standin.cloud.CloudServer;

/** Personal files, opened from the SDK home page's personal cloud tile, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "h1200dp") // room for every row
public class CloudSdkFileListActivityTest {
    private CloudServer server;
    private String account;
    private String root; // the user's drive root
    private String password; // the user's cloud password

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return value.get();
    }

    private void login() throws Exception {
        server = new CloudServer().start();
        CloudSdkBaseUrlConfig.CLOUD_SERVER = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        CloudSdkApplication.getInstance().init(app);
        TransferUtil.init(app);
        McsLoginInfo info = new McsLoginInfo();
        account = "13900000051";
        info.passid = account;
        info.ssoToken = password = server.addUser(account);
        info.pintype = 13L;
        AtomicReference<String> login = new AtomicReference<>();
        CloudSdkLoginManager.getInstance().login(info, new CloudSdkLoginManager.CloudSdkLoginCallback() {
            @Override public void onLoginInvalid() { }
            @Override public void onLoginSuccess() { login.set("ok"); }
            @Override public void onLoginFailed(int code, String message) { login.set(String.valueOf(code)); }
            @Override public void onLogin() { }
        });
        assertEquals("ok", await(login::get));
        root = com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager.getUserInfo().getUserid() + CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT;
    }

    private CloudSdkFileListActivity open() throws InterruptedException {
        return Robolectric.buildActivity(CloudSdkFileListActivity.class, CloudHomeTiles.tap("个人云")).setup().get();
    }

    /** The names the list shows, once it holds at least n rows. */
    private static List<String> names(CloudSdkFileListActivity files, int n) throws InterruptedException {
        RecyclerView list = files.findViewById(R.id.recyclerview_file_list);
        return await(() -> {
            if (list.getAdapter() == null || list.getAdapter().getItemCount() < n || list.hasPendingAdapterUpdates()) return null;
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tv_item_name);
                shown.add(name == null ? "?" : name.getText().toString());
            }
            return shown;
        });
    }

    /** The list's row that shows this name, once the page no longer shows its loading view. */
    private static android.view.View row(CloudSdkFileListActivity files, String name) throws InterruptedException {
        RecyclerView list = files.findViewById(R.id.recyclerview_file_list);
        android.view.View loading = files.findViewById(R.id.multi_status_layout).findViewById(R.id.loading_layout);
        return await(() -> {
            if (loading.isShown()) return null; // the rows still shown are the last catalog's
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView shown = list.getChildAt(i).findViewById(R.id.tv_item_name);
                if (!list.hasPendingAdapterUpdates() && name.equals(shown.getText().toString())) return list.getChildAt(i);
            }
            return null;
        });
    }

    /** A button of the title bar, which builds them in code with no ids. */
    private static android.view.View titleBarButton(CloudSdkFileListActivity files, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field button = com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar.class.getDeclaredField(name);
        button.setAccessible(true);
        return (android.view.View) button.get(files.mTitleBar);
    }

    /** Picks the row of that name and taps the bottom menu's button of that label. */
    private static void pickAndTap(CloudSdkFileListActivity files, String name, String button) throws InterruptedException {
        Thread.sleep(900); // the SDK drops taps that come within 0.8 s of the last
        row(files, name).findViewById(R.id.iv_normal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup menu = files.findViewById(R.id.bottom_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (button.equals(((TextView) menu.getChildAt(i)).getText().toString())) menu.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the thumbnail's pixels
    public void theRootListsTheFilesHeldAndAFileIsRenamedAndDeleted() throws Exception {
        login();
        String plan = server.putFile(account, root, "plan.txt", new byte[]{1});
        java.io.ByteArrayOutputStream picture = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        red.eraseColor(android.graphics.Color.RED);
        red.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, picture);
        String sea = server.putFile(account, root, "sea.jpg", picture.toByteArray());
        CloudSdkFileListActivity files = open();
        android.widget.ImageView thumbnail = row(files, "sea.jpg").findViewById(R.id.iv_type_icon);
        assertTrue(((TextView) row(files, "plan.txt").findViewById(R.id.tv_item_time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")); // its date
        assertEquals("[手机图片, 手机视频, 我的应用收藏, plan.txt, sea.jpg]", names(files, 5).toString().replace("sea.jpg, plan.txt", "plan.txt, sea.jpg"));
        assertNotNull(await(() -> thumbnail.getDrawable() instanceof android.graphics.drawable.BitmapDrawable // the picture's thumbnail
                && ((android.graphics.drawable.BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(20, 20) == android.graphics.Color.RED ? "red" : null));

        Thread.sleep(900);
        row(files, "plan.txt").findViewById(R.id.iv_normal).performClick(); // select mode
        android.view.View selected = files.findViewById(R.id.selected_titleBar);
        TextView title = selected.findViewById(R.id.tv_widget_title), cancel = selected.findViewById(R.id.tv_widget_left);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 items have been selected", title.getText().toString());
        assertTrue(cancel.isShown() && cancel.getWidth() > 0 && cancel.getText().length() > 0);
        cancel.performClick();
        assertFalse(selected.isShown());
        Thread.sleep(900);
        row(files, "plan.txt").findViewById(R.id.iv_normal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        files.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        files.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertFalse(selected.isShown() || files.isFinishing()); // Back leaves select mode only

        pickAndTap(files, "plan.txt", "重命名");
        android.app.Dialog rename = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("plan", ((TextView) rename.findViewById(R.id.edit_name)).getText().toString()); // the name without its type
        ((TextView) rename.findViewById(R.id.edit_name)).setText("notes");
        rename.findViewById(R.id.btn_confirm_positive).performClick();
        row(files, "notes.txt");
        assertEquals("notes.txt", server.fileName(plan));

        pickAndTap(files, "sea.jpg", "删除");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_positive).performClick();
        assertEquals("gone", await(() -> server.fileBytes(sea) == null ? "gone" : null));
        assertEquals("[手机图片, 手机视频, 我的应用收藏, notes.txt]", await(() -> {
            try {
                List<String> shown = names(files, 4);
                return shown.size() == 4 ? shown.toString() : null;
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }));
    }

    @Test
    public void aFolderMadeFromTheUploadWindowTakesAFileMovedIntoIt() throws Exception {
        login();
        String plan = server.putFile(account, root, "plan.txt", new byte[]{1});
        CloudSdkFileListActivity files = open();
        row(files, "plan.txt");
        titleBarButton(files, "rightFirstImg").performClick(); // upload
        Thread.sleep(900);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_upload_newfile).performClick();
        android.app.Dialog name = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        name.findViewById(R.id.btn_confirm_positive).performClick(); // no name: refused
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, server.findCatalog(""));
        android.app.Dialog again = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) again.findViewById(R.id.edit_name)).setText("Trips");
        again.findViewById(R.id.btn_confirm_positive).performClick();
        String trips = await(() -> server.findCatalog("Trips"));
        assertEquals(root, server.catalogParent(trips));
        await(() -> files.mFilePathLayout.getCurrentCategoryId().equals(trips) ? "in" : null); // the new folder is entered
        Thread.sleep(900);
        titleBarButton(files, "ivBack").performClick(); // back to the root
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) row(files, "Trips").findViewById(R.id.tv_item_time)).getText().length() > 0); // the folder's date

        pickAndTap(files, "plan.txt", "移动");
        android.content.Intent moving = shadowOf(files).getNextStartedActivityForResult().intent;
        com.chinamobile.mcloud.sdk.file.move.CloudSdkMoveFileActivity move =
                Robolectric.buildActivity(com.chinamobile.mcloud.sdk.file.move.CloudSdkMoveFileActivity.class, moving).setup().get();
        RecyclerView folders = move.findViewById(R.id.recyclerview_file_list);
        android.view.View tripsRow = await(() -> {
            for (int i = 0; i < folders.getChildCount(); i++) {
                if ("Trips".equals(((TextView) folders.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString())) return folders.getChildAt(i);
            }
            return null;
        });
        Thread.sleep(900);
        tripsRow.performClick();
        await(() -> move.mFilePathLayout.getCurrentCategoryId().equals(trips) ? "in" : null);
        android.view.ViewGroup bar = move.findViewById(R.id.btm_select_menu);
        ((android.view.ViewGroup) bar.getChildAt(1)).getChildAt(1).performClick(); // move here
        assertEquals(trips, await(() -> trips.equals(server.contentCatalog(plan)) ? trips : null));
        assertEquals("closed", await(() -> move.isFinishing() ? "closed" : null));
    }

    @Test
    public void aDocumentHandedToTheReaderHasItsTempFolderMade() throws Exception {
        login();
        server.putFile(account, root, "notes.pdf", new byte[]{4});
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        com.chinamobile.mcloud.community.activity.CloudSdkDocumentPreviewActivity preview = Robolectric.buildActivity(
                com.chinamobile.mcloud.community.activity.CloudSdkDocumentPreviewActivity.class, tapRow(open(), "notes.pdf")).setup().get();
        TextView open = preview.findViewById(com.chinamobile.mcloud.community.R.id.tv_open_other_app);
        open.performClick(); // downloaded, then handed to the reader
        String other = preview.getString(com.chinamobile.mcloud.community.R.string.open_with_other_app);
        await(() -> other.contentEquals(open.getText()) ? other : null);
        assertTrue(new java.io.File(preview.getCacheDir(), "TbsReaderTemp").isDirectory()); // the temp folder the reader is given
    }

    /** Taps the row of that name and answers the screen it starts. */
    private static android.content.Intent tapRow(CloudSdkFileListActivity files, String name) throws InterruptedException {
        Thread.sleep(900); // the SDK drops taps that come within 0.8 s of the last
        row(files, name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theStorageDialogBeforeAnUploadAsksForStorage() throws Exception {
        login();
        CloudSdkFileListActivity files = open();
        Thread.sleep(900);
        titleBarButton(files, "rightFirstImg").performClick(); // upload
        Thread.sleep(900);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_upload_file).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.fragment.app.DialogFragment) files.getSupportFragmentManager().findFragmentByTag(String.valueOf(files.hashCode())))
                .getView().findViewById(R.id.dialog_tv_right).performClick();
        assertEquals(List.of(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                java.util.Arrays.asList(shadowOf(files).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void aFileOpensInTheViewerItsTypeCallsForAndMusicPlays() throws Exception {
        login();
        server.putFile(account, root, "sea.jpg", new byte[]{1});
        String song = server.putFile(account, root, "song.mp3", new byte[]{2});
        server.putFile(account, root, "clip.mp4", new byte[]{3});
        server.putFile(account, root, "notes.pdf", new byte[]{4});
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        CloudSdkFileListActivity files = open();
        row(files, "clip.mp4");

        android.content.Intent picture = tapRow(files, "sea.jpg");
        assertEquals(com.chinamobile.mcloud.community.activity.CloudSdkZoomActivity.class.getName(), picture.getComponent().getClassName());
        com.chinamobile.mcloud.community.activity.CloudSdkZoomActivity zoom = Robolectric.buildActivity(
                com.chinamobile.mcloud.community.activity.CloudSdkZoomActivity.class, picture).setup().get();
        TextView original = zoom.findViewById(com.chinamobile.mcloud.community.R.id.tvLook);
        TextView progress = zoom.findViewById(com.chinamobile.mcloud.community.R.id.tvProgress);
        Thread.sleep(900);
        original.performClick(); // 查看原图: the original is downloaded, its progress shown until done
        assertEquals("已下载", await(() -> "已下载".contentEquals(original.getText()) ? "已下载" : null));
        assertEquals("100%", progress.getText().toString());
        zoom.finish();

        android.content.Intent video = tapRow(files, "clip.mp4");
        assertEquals(com.chinamobile.mcloud.community.activity.video.CloudSdkVideoPlayActivity.class.getName(), video.getComponent().getClassName());
        com.chinamobile.mcloud.sdk.base.data.McsContentInfo clip = (com.chinamobile.mcloud.sdk.base.data.McsContentInfo) video.getSerializableExtra("data");
        assertEquals(server.baseUrl() + "/files/" + server.findContent("clip.mp4"), clip.presentURL); // it has a play address

        android.content.Intent document = tapRow(files, "notes.pdf"); // the document preview, with the reader view in its layout
        com.chinamobile.mcloud.community.activity.CloudSdkDocumentPreviewActivity preview = Robolectric.buildActivity(
                com.chinamobile.mcloud.community.activity.CloudSdkDocumentPreviewActivity.class, document).setup().get();
        assertEquals(false, preview.isFinishing());
        TextView open = preview.findViewById(com.chinamobile.mcloud.community.R.id.tv_open_other_app);
        open.performClick(); // the reader can't draw it here, so once downloaded it is offered to other apps
        String other = preview.getString(com.chinamobile.mcloud.community.R.string.open_with_other_app);
        await(() -> other.contentEquals(open.getText()) ? other : null);
        open.performClick();
        android.content.Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, chooser.getAction());
        assertEquals("application/pdf", chooser.getType());
        assertEquals("content://com.obnolio.xiaoxuntong.authority", chooser.getData().getScheme() + "://" + chooser.getData().getAuthority());
        try (java.io.InputStream in = preview.getContentResolver().openInputStream(chooser.getData())) {
            assertEquals(4, in.read()); // the downloaded notes.pdf
        }

        android.content.Intent music = tapRow(files, "song.mp3");
        String address = server.baseUrl() + "/files/" + song;
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(address),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(65000, 0)); // the device's decoder: a 65 s song
        org.robolectric.android.controller.ActivityController<com.chinamobile.mcloud.community.activity.audio.CloudSdkAudioPlayActivity> controller =
                Robolectric.buildActivity(com.chinamobile.mcloud.community.activity.audio.CloudSdkAudioPlayActivity.class, music).setup();
        com.chinamobile.mcloud.community.activity.audio.CloudSdkAudioPlayActivity player = controller.get();
        android.view.View play = player.findViewById(com.chinamobile.mcloud.community.R.id.ivPlayContainer);
        Thread.sleep(900);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView length = player.findViewById(com.chinamobile.mcloud.community.R.id.tvRight);
        assertEquals("01:05", await(() -> length.getText().length() > 0 ? length.getText().toString() : null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        play.performClick(); // paused by the user at 0:03, then the page left and come back to: it stays paused
        controller.pause().stop().restart().start().resume();
        assertFalse(((android.media.MediaPlayer) org.robolectric.util.ReflectionHelpers.getField(player, "mediaPlayer")).isPlaying());
    }

    @Test
    public void aVideoPlaysAndTurnsToFullScreenAndBackWhilePlaying() throws Exception {
        login();
        String clip = server.putFile(account, root, "clip.mp4", new byte[]{3});
        CloudSdkFileListActivity files = open();
        android.content.Intent video = tapRow(files, "clip.mp4");
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(server.baseUrl() + "/files/" + clip),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(65000, 0)); // the device's decoder: a 65 s video
        org.robolectric.android.controller.ActivityController<com.chinamobile.mcloud.community.activity.video.CloudSdkVideoPlayActivity> controller =
                Robolectric.buildActivity(com.chinamobile.mcloud.community.activity.video.CloudSdkVideoPlayActivity.class, video).setup();
        com.chinamobile.mcloud.community.activity.video.CloudSdkVideoPlayActivity player = controller.get();
        android.view.SurfaceView surface = player.findViewById(com.chinamobile.mcloud.community.R.id.surfaceView);
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder); // the window's surface
        Thread.sleep(900);
        player.findViewById(com.chinamobile.mcloud.community.R.id.ivPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(true, player.mediaPlayer.isPlaying());
        TextView length = player.findViewById(com.chinamobile.mcloud.community.R.id.tvRight);
        assertEquals("01:05", length.getText().toString());

        org.robolectric.util.ReflectionHelpers.setField(shadowOf(player.mediaPlayer), "videoWidth", 1280); // the decoder's frame
        org.robolectric.util.ReflectionHelpers.setField(shadowOf(player.mediaPlayer), "videoHeight", 720);
        android.media.MediaPlayer.OnVideoSizeChangedListener sized = org.robolectric.util.ReflectionHelpers.getField(player.mediaPlayer, "mOnVideoSizeChangedListener");
        int width = player.getWindow().getDecorView().getWidth();
        assertEquals(width, surface.getWidth()); // the surface spans the page
        sized.onVideoSizeChanged(player.mediaPlayer, 1280, 720);
        assertEquals(width * 720 / 1280, surface.getLayoutParams().height, 1); // the frame fits the page's width

        android.view.View change = player.findViewById(com.chinamobile.mcloud.community.R.id.ivChange);
        change.performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(player, controller.get()); // turned, not made again
        assertEquals(width, surface.getLayoutParams().height); // the frame fills the page's height
        change.performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(player, controller.get());
        assertEquals(true, player.mediaPlayer.isPlaying());
        assertEquals(width * 720 / 1280, surface.getLayoutParams().height, 1);
    }

    @Test
    public void aQualityPickedOfflineLeavesPlayToAskForTheNetwork() throws Exception {
        login();
        server.putFile(account, root, "clip.mp4", new byte[]{3});
        CloudSdkFileListActivity files = open();
        com.chinamobile.mcloud.community.activity.video.CloudSdkVideoPlayActivity player = Robolectric.buildActivity(
                com.chinamobile.mcloud.community.activity.video.CloudSdkVideoPlayActivity.class, tapRow(files, "clip.mp4")).setup().get();
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) player.findViewById(
                com.chinamobile.mcloud.community.R.id.surfaceView)).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        player.findViewById(com.chinamobile.mcloud.community.R.id.tvMenu).performClick(); // the quality menu, then 标清
        player.findViewById(com.chinamobile.mcloud.community.R.id.tvHigh).performClick();
        player.findViewById(com.chinamobile.mcloud.community.R.id.ivPlay).performClick();
        assertEquals("网络异常，请检查网络后重试", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
    }

    @Test
    public void aSharedFileHasItsLinkAndCodeCopied() throws Exception {
        login();
        server.putFile(account, root, "plan.txt", new byte[]{1});
        CloudSdkFileListActivity files = open();
        pickAndTap(files, "plan.txt", "分享");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_right).performClick();
        android.content.ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(android.content.ClipboardManager.class);
        String copied = await(() -> clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null);
        assertTrue(copied, copied.matches(".* " + java.util.regex.Pattern.quote(server.baseUrl()) + "/link/\\w+ code \\d{4}"));
    }

    @Test
    public void anExpiredSessionLeadsToTheSdkLoginWhichSignsInAgain() throws Exception {
        login();
        server.putFile(account, root, "plan.txt", new byte[]{1});
        CloudSdkFileListActivity files = open();
        row(files, "plan.txt");
        server.expireTokens();
        android.view.View pull = files.findViewById(R.id.pull_refresh_layout); // the list pulled down to refresh
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 100, 300, 0));
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 100, 400, 0));
        android.app.Dialog expired = await(() -> {
            android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return shown != null && shown.isShowing() ? shown : null;
        });
        java.util.List<android.view.View> buttons = new ArrayList<>();
        java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<>(java.util.List.of(expired.getWindow().getDecorView()));
        while (!todo.isEmpty()) {
            android.view.View v = todo.poll();
            if (v instanceof TextView && "重新登录".contentEquals(((TextView) v).getText())) buttons.add(v);
            if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) todo.add(((android.view.ViewGroup) v).getChildAt(i));
        }
        buttons.get(0).performClick();
        com.chinamobile.mcloud.sdk.main.activity.CloudSdkLoginActivity signIn = Robolectric.buildActivity(
                com.chinamobile.mcloud.sdk.main.activity.CloudSdkLoginActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((TextView) signIn.findViewById(com.chinamobile.mcloud.sdk.main.R.id.edt_username)).setText(account);
        ((TextView) signIn.findViewById(com.chinamobile.mcloud.sdk.main.R.id.edt_password)).setText(password);
        signIn.findViewById(com.chinamobile.mcloud.sdk.main.R.id.tv_btn_login).performClick();
        assertEquals("signed in", await(() -> {
            android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().endsWith("CardActivity") ? "signed in" : null;
        }));
    }
}
