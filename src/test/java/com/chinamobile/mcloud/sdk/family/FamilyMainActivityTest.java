package com.chinamobile.mcloud.sdk.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.obnolio.xiaoxuntong.screens.NoticeScreensTest.longPress;
import static com.obnolio.xiaoxuntong.screens.NoticeScreensTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.community.activity.CloudSdkImportUploadActivity;
import com.chinamobile.mcloud.community.manager.CloudSdkJumpManager;
import com.chinamobile.mcloud.sdk.main.activity.CloudHomeTiles;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocPictureActivity;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocPictureActivityTest;
import com.chinamobile.mcloud.community.manager.CloudSdkLoginManager;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.common.util.DataCacheCenter;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.family.activity.AddToOtherAlbumActivity;
import com.chinamobile.mcloud.sdk.family.activity.CloudSdkFamilyFileListActivity;
import com.chinamobile.mcloud.sdk.family.activity.CloudSdkFamilyCreateActivity;
import com.chinamobile.mcloud.sdk.family.activity.CloudSdkFamilyGalleryCreateActivity;
import com.chinamobile.mcloud.sdk.family.activity.CloudSdkFamilyMemberDeleteActivity;
import com.chinamobile.mcloud.sdk.family.activity.CloudSdkFamilyMembersActivity;
import com.chinamobile.mcloud.sdk.family.activity.CloudSdkFamilySettingsActivity;
import com.chinamobile.mcloud.sdk.family.activity.CloudSdkFamilyGalleryEditActivity;
import com.chinamobile.mcloud.sdk.family.activity.CloudSdkFamilySwitchActivity;
import com.chinamobile.mcloud.sdk.family.activity.FamilyAlbumDetailActivity;
import com.chinamobile.mcloud.sdk.family.activity.FamilyMainActivity;
import com.chinamobile.mcloud.sdk.family.activity.UploadPhotoDescriptionActivity;
import com.chinamobile.mcloud.sdk.family.bean.AlbumDetailItem;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.widget.MainTopTitleBar;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;
import com.obnolio.library.wrapper.retrofit.HttpAnswers;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import standin.cloud.CloudServer;

/**
 * The family home screen, opened from the SDK home page's family tile: it lists the user's family and its
 * albums from the cloud stand-in, creates an album, opens one with its photos and uploads a photo to one; its file tab opens
 * the family files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FamilyMainActivityTest {
    private CloudServer server;
    private Application app;
    private String account;

    @After
    public void tearDown() throws InterruptedException {
        // Nothing this test's screens asked for runs on into the next test: what is still asked is cancelled
        // (the switcher asks the stand-in for member pages until one comes back empty, which none does) and
        // the failures are handled here, before the server stops.
        okhttp3.OkHttpClient sdk = HttpAnswers.client(CloudSdkBaseNetWork.getInstance(), "mOkHttpClient");
        try {
            HttpAnswers.awaitHandled(sdk, true);
        } finally {
            for (Activity screen : opened) { // screens of this test hear no events of the next
                if (EventBus.getDefault().isRegistered(screen)) EventBus.getDefault().unregister(screen);
            }
            server.stop();
            FamilyCommonUtil.setFamilyCloud(null);
            FamilyCommonUtil.setCurrentCloudPhoto(null);
        }
    }

    /** The value once the screen or the server shows it; a wait that runs out fails here, not as a null further on. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (value.get() == null) {
            assertTrue("timed out after 20 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return value.get();
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) throws InterruptedException {
        return await(() -> list.hasPendingAdapterUpdates() ? null : list.findViewHolderForAdapterPosition(position));
    }

    /** The user waits before the next tap (the SDK drops taps that come within 0.8 s of the last). */
    private static void pause() throws InterruptedException {
        Thread.sleep(900);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private final List<Activity> opened = new ArrayList<>();

    private <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        opened.add(screen);
        return screen;
    }

    /** Logs in to the cloud stand-in as a new user. */
    private void login() throws Exception {
        server = new CloudServer().start();
        CloudSdkBaseUrlConfig.CLOUD_SERVER = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        CloudSdkApplication.getInstance().init(app);
        TransferUtil.init(app);
        McsLoginInfo info = new McsLoginInfo();
        account = String.format("139%08d", System.nanoTime() % 100000000L);
        info.passid = account;
        info.ssoToken = server.addUser(account);
        info.pintype = 13L;
        AtomicReference<String> login = new AtomicReference<>();
        CloudSdkLoginManager.getInstance().login(info, new CloudSdkLoginManager.CloudSdkLoginCallback() {
            @Override public void onLoginInvalid() { }
            @Override public void onLoginSuccess() { login.set("ok"); }
            @Override public void onLoginFailed(int code, String message) { login.set(String.valueOf(code)); }
            @Override public void onLogin() { }
        });
        assertEquals("ok", await(login::get));
    }

    private FamilyMainActivity openFamily() throws InterruptedException {
        return open(CloudHomeTiles.tap("家庭云"), FamilyMainActivity.class);
    }

    /** The album tab's list, once the family is known and the tab is shown. */
    private static RecyclerView albums(FamilyMainActivity main) throws InterruptedException {
        return await(() -> main.findViewById(R.id.recyclerView));
    }

    private static String text(RecyclerView.ViewHolder row) {
        return ((TextView) row.itemView.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void familyHomeListsTheFamilyAndItsAlbums() throws Exception {
        login();
        String family = server.families.addFamily("Lee home", account);
        server.families.addAlbum(family, "Summer", account);
        server.families.addAlbum(family, "Winter", account);

        FamilyMainActivity main = openFamily();
        RecyclerView albums = albums(main);
        assertEquals("Summer", text(row(albums, 0)));
        assertEquals("Winter", text(row(albums, 1)));
        TextView title = ((MainTopTitleBar) main.findViewById(R.id.ttb_family_main)).getLeftTitleTv();
        assertEquals("Lee home(1)", await(() -> title.getText().length() > 0 ? title.getText().toString() : null));
        android.widget.ImageView upload = main.findViewById(R.id.iv_bar_first_btn);
        assertTrue(upload.isShown() && upload.getDrawable() != null); // the upload button shows before a tab is tapped
    }

    @Test
    public void anAlbumOpensWithItsPhotos() throws Exception {
        login();
        String family = server.families.addFamily("Lee home", account);
        String album = server.families.addAlbum(family, "Beach", account);
        server.putFile(account, CloudSdkBaseUrlConfig.FAMILY_ALBUM_PATH + album, "sea.jpg", new byte[]{1, 2});
        server.putFile(account, CloudSdkBaseUrlConfig.FAMILY_ALBUM_PATH + album, "sand.jpg", new byte[]{3});
        server.putFile(account, CloudSdkBaseUrlConfig.FAMILY_ALBUM_PATH + album, "dune.jpg", new byte[]{4});
        server.putFile(account, CloudSdkBaseUrlConfig.FAMILY_ALBUM_PATH + album, "reef.jpg", new byte[]{5});
        server.putFile(account, CloudSdkBaseUrlConfig.FAMILY_ALBUM_PATH + album, "shell.jpg", new byte[]{6}, "20230814101500"); // stored in an earlier year

        FamilyMainActivity main = openFamily();
        FamilyAlbumDetailActivity detail = openFirstAlbum(main);
        RecyclerView photos = detail.findViewById(R.id.recyclerView);
        android.view.ViewGroup cells = row(photos, 0).itemView.findViewById(R.id.item_images);
        java.lang.reflect.Field adapter = FamilyAlbumDetailActivity.class.getDeclaredField("mAlbumDetailAdapter");
        adapter.setAccessible(true);
        AlbumDetailItem day = ((com.chinamobile.mcloud.sdk.family.adapter.AlbumDetailAdapter) adapter.get(detail)).getContents().get(0);
        String[] names = day.contents.stream().map(c -> c.contentName).sorted().toArray(String[]::new);
        assertEquals("[dune.jpg, reef.jpg, sand.jpg, sea.jpg]", Arrays.toString(names));
        int[] at = new int[2];
        cells.getChildAt(3).getLocationInWindow(at); // the 4th column within the screen, each picture whole in its cell
        assertTrue(at[0] + cells.getChildAt(3).getWidth() <= detail.getWindow().getDecorView().getWidth());
        for (int i = 0; i < 4; i++) {
            assertTrue(cells.getChildAt(i).findViewById(R.id.item_img).getHeight() <= cells.getChildAt(i).getHeight());
        }
        List<String> days = new ArrayList<>(); // the day headers shown, newest first
        for (int i = 0; i < photos.getAdapter().getItemCount(); i++) {
            View shown = row(photos, i).itemView;
            if (shown.findViewById(R.id.rl_date).getVisibility() == View.VISIBLE) days.add(((TextView) shown.findViewById(R.id.item_group_date)).getText().toString());
        }
        assertEquals(List.of(new java.text.SimpleDateFormat("MM月dd日").format(new java.util.Date()), "2023年08月14日"), days); // the older picture under its own day, each day once
    }

    @Test
    public void anAlbumOpenedWhileADownloadWaitsShowsItsPhotos() throws Exception {
        login();
        String family = server.families.addFamily("Lee home", account);
        String album = server.families.addAlbum(family, "Beach", account);
        server.putFile(account, CloudSdkBaseUrlConfig.FAMILY_ALBUM_PATH + album, "sea.jpg", new byte[]{1, 2});
        String plan = server.putFile(account, "root", "plan.txt", new byte[]{1});
        server.failNextDownloads(1000); // the download stays on the transfer list
        CloudSdkJumpManager.getInstance().downloadFile(plan, "plan.txt", ok -> { });
        await(() -> server.downloadRequests() > 0 ? "tried" : null);

        FamilyMainActivity main = openFamily();
        FamilyAlbumDetailActivity detail = openFirstAlbum(main);
        java.lang.reflect.Field adapter = FamilyAlbumDetailActivity.class.getDeclaredField("mAlbumDetailAdapter");
        adapter.setAccessible(true);
        com.chinamobile.mcloud.sdk.family.adapter.AlbumDetailAdapter shown = (com.chinamobile.mcloud.sdk.family.adapter.AlbumDetailAdapter) adapter.get(detail);
        assertEquals("sea.jpg", await(() -> shown.getContents().isEmpty() ? null : shown.getContents().get(0).contents.get(0).contentName));
    }

    @Test
    public void itsMakerDeletesAnAlbumFromItsEditPage() throws Exception {
        login();
        String family = server.families.addFamily("Lee home", account);
        server.families.addAlbum(family, "Beach", account);
        FamilyAlbumDetailActivity detail = tapEditOnTheFirstAlbum();

        Intent editing = shadowOf(detail).getNextStartedActivityForResult().intent;
        CloudSdkFamilyGalleryEditActivity edit = open(editing, CloudSdkFamilyGalleryEditActivity.class);
        pause();
        edit.findViewById(R.id.tvDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CloudSdkBaseDialog confirm = (CloudSdkBaseDialog) edit.getSupportFragmentManager().getFragments().get(0);
        confirm.getView().findViewById(R.id.dialog_tv_right).performClick();

        assertEquals("finished", await(() -> edit.isFinishing() ? "finished" : null));
        assertEquals("[]", server.families.albumNames(family).toString());
        shadowOf(detail).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(detail.isFinishing());
    }

    /** Opens the family's first album from the main page and taps its edit button. */
    private FamilyAlbumDetailActivity tapEditOnTheFirstAlbum() throws Exception {
        FamilyMainActivity main = openFamily();
        RecyclerView.ViewHolder album = row(albums(main), 0);
        pause();
        album.itemView.performClick();
        FamilyAlbumDetailActivity detail = open(shadowOf(main).getNextStartedActivity(), FamilyAlbumDetailActivity.class);
        pause();
        detail.findViewById(R.id.act_edit_album_ll).performClick();
        return detail;
    }

    /** The phone is turned while the edit page asks whether to delete: the page comes back without the question, whose buttons the turn lost; asked again, it deletes. */
    @Test
    public void aTurnedEditPageDropsItsDeleteQuestion() throws Exception {
        login();
        server.families.addAlbum(server.families.addFamily("Lee home", account), "Beach", account);
        FamilyAlbumDetailActivity detail = tapEditOnTheFirstAlbum();
        org.robolectric.android.controller.ActivityController<CloudSdkFamilyGalleryEditActivity> edit = Robolectric.buildActivity(
                CloudSdkFamilyGalleryEditActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup();
        pause();
        edit.get().findViewById(R.id.tvDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        edit.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof CloudSdkBaseDialog));
        pause();
        edit.get().findViewById(R.id.tvDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CloudSdkBaseDialog) edit.get().getSupportFragmentManager().getFragments().get(0)).getView().findViewById(R.id.dialog_tv_right).performClick();
        assertEquals("finished", await(() -> edit.get().isFinishing() ? "finished" : null));
    }

    @Test
    public void aSelectedPhotoIsCopiedToAnAlbumOfAnotherFamily() throws Exception {
        login();
        String home = server.families.addFamily("Lee home", account);
        String beach = server.families.addAlbum(home, "Beach", account);
        server.putFile(account, CloudSdkBaseUrlConfig.FAMILY_ALBUM_PATH + beach, "sea.jpg", new byte[]{1, 2});
        String grandma = String.format("136%08d", System.nanoTime() % 100000000L);
        String joined = server.families.addFamily("Grandma", grandma, account);
        String garden = server.families.addAlbum(joined, "Garden", grandma);
        FamilyMainActivity main = openFamily();
        RecyclerView.ViewHolder album = row(albums(main), 0);
        pause();
        album.itemView.performClick();
        FamilyAlbumDetailActivity detail = open(shadowOf(main).getNextStartedActivity(), FamilyAlbumDetailActivity.class);
        RecyclerView photos = detail.findViewById(R.id.recyclerView);
        row(photos, 0);
        pause();
        detail.findViewById(R.id.act_batch_manager_ll).performClick(); // pick photos
        row(photos, 0).itemView.findViewById(R.id.item_img).performClick();
        pause();
        detail.findViewById(R.id.act_select_picture_copy_ll).performClick();

        Intent copying = shadowOf(detail).getNextStartedActivityForResult().intent;
        AddToOtherAlbumActivity copy = open(copying, AddToOtherAlbumActivity.class);
        RecyclerView families = copy.findViewById(R.id.rl_add_to_other_album);
        RecyclerView.ViewHolder other = row(families, 1);
        assertEquals("Grandma", ((TextView) other.itemView.findViewById(R.id.item_family_cloud_name)).getText().toString());
        pause();
        other.itemView.performClick();
        RecyclerView.ViewHolder gardenRow = row(other.itemView.findViewById(R.id.item_album_recyclerview), 0);
        pause();
        gardenRow.itemView.performClick();

        assertEquals("finished", await(() -> copy.isFinishing() ? "finished" : null));
        assertEquals("[sea.jpg]", server.families.contentNames(garden).toString());
    }

    @Test
    public void aPhotoPickedInTheAlbumIsDeleted() throws Exception {
        login();
        String home = server.families.addFamily("Lee home", account);
        String beach = server.families.addAlbum(home, "Beach", account);
        server.putFile(account, CloudSdkBaseUrlConfig.FAMILY_ALBUM_PATH + beach, "sea.jpg", new byte[]{1, 2});
        FamilyMainActivity main = openFamily();
        RecyclerView.ViewHolder album = row(albums(main), 0);
        pause();
        album.itemView.performClick();
        FamilyAlbumDetailActivity detail = open(shadowOf(main).getNextStartedActivity(), FamilyAlbumDetailActivity.class);
        RecyclerView photos = detail.findViewById(R.id.recyclerView);
        row(photos, 0);
        pause();
        detail.findViewById(R.id.act_batch_manager_ll).performClick(); // pick photos
        row(photos, 0).itemView.findViewById(R.id.item_img).performClick();
        pause();
        detail.findViewById(R.id.act_select_picture_delete_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CloudSdkBaseDialog confirm = (CloudSdkBaseDialog) detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CloudSdkBaseDialog).findFirst().get();
        confirm.getView().findViewById(R.id.dialog_tv_right).performClick();

        assertEquals("[]", await(() -> server.families.contentNames(beach).isEmpty() ? "[]" : null));
    }

    /** The family's settings, from the more menu's family members row, once the home shows its albums. */
    private CloudSdkFamilySettingsActivity openSettings(FamilyMainActivity main) throws InterruptedException {
        row(albums(main), 0);
        pause();
        main.findViewById(R.id.iv_bar_third_btn).performClick(); // the more menu
        android.view.ViewGroup menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.root_ll);
        menu.getChildAt(0).performClick(); // family members
        return open(shadowOf(main).getNextStartedActivityForResult().intent, CloudSdkFamilySettingsActivity.class);
    }

    @Test
    public void theMenusMembersPageListsTheMembersAndHidesTheFamilyOnTv() throws Exception {
        login();
        String grandma = String.format("135%08d", System.nanoTime() % 100000000L);
        String home = server.families.addFamily("Lee home", account, grandma);
        server.families.addAlbum(home, "Summer", account);
        CloudSdkFamilySettingsActivity settings = openSettings(openFamily());
        List<String> names = List.of(account.substring(0, 3) + "****" + account.substring(7), grandma.substring(0, 3) + "****" + grandma.substring(7));
        assertEquals(names, members(settings.findViewById(R.id.recyclerView)));
        pause();
        settings.findViewById(R.id.swi).performClick();
        assertEquals("hidden", await(() -> server.families.hiddenOnTV(home).contains(account) ? "hidden" : null));

        pause();
        settings.findViewById(R.id.tvAll).performClick(); // all the members, on a page of their own
        CloudSdkFamilyMembersActivity all = open(shadowOf(app).getNextStartedActivity(), CloudSdkFamilyMembersActivity.class);
        assertEquals(List.of(account, grandma), members(all.findViewById(R.id.recyclerView))); // unmasked here
    }

    /** The two members' numbers a member grid shows, masked or not (beside its invite and delete tiles). */
    private static List<String> members(RecyclerView grid) throws InterruptedException {
        return await(() -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView name = grid.getChildAt(i).findViewById(R.id.tvName);
                if (name != null && name.getText().toString().matches("\\d{3}(\\*{4}|\\d{4})\\d{4}")) shown.add(name.getText().toString());
            }
            return shown.size() == 2 ? shown : null;
        });
    }

    @Test
    public void anEmptyFamilyGetsItsFirstAlbumFromTheAddButton() throws Exception {
        login();
        String family = server.families.addFamily("Lee home", account);

        FamilyMainActivity main = openFamily();
        RecyclerView albums = albums(main);
        // the album tab shows its empty view: the list is hidden
        await(() -> albums.getVisibility() == View.VISIBLE ? null : "empty");
        pause();
        ((MainTopTitleBar) main.findViewById(R.id.ttb_family_main)).findViewById(R.id.iv_bar_first_btn).performClick();

        assertEquals("[family default gallery]", await(() -> server.families.albumNames(family).isEmpty() ? null
                : server.families.albumNames(family).toString()));
        assertEquals("family default gallery", text(row(albums, 0)));
    }

    @Test
    public void anAlbumIsCreatedUnderTheNameGivenAndOpens() throws Exception {
        login();
        String family = server.families.addFamily("Lee home", account);
        server.families.addAlbum(family, "Summer", account);
        FamilyMainActivity main = openFamily();
        row(albums(main), 0);
        pause();
        main.findViewById(R.id.tv_album_head_add).performClick();

        CloudSdkFamilyGalleryCreateActivity create = open(shadowOf(app).getNextStartedActivity(), CloudSdkFamilyGalleryCreateActivity.class);
        EditText name = create.findViewById(R.id.edt);
        View confirm = create.findViewById(R.id.tvRight);
        assertFalse(confirm.isEnabled()); // no name, no album
        name.setText("   ");
        assertFalse(confirm.isEnabled());
        name.setText("Picnic");
        assertTrue(confirm.isEnabled());
        pause();
        confirm.performClick();

        Intent next = await(() -> shadowOf(create).peekNextStartedActivity());
        open(next, FamilyAlbumDetailActivity.class);
        assertEquals("[Summer, Picnic]", server.families.albumNames(family).toString());
        assertEquals("Picnic", FamilyCommonUtil.getCurrentCloudPhoto().getPhotoName());
    }

    @Test
    public void anAlbumDeletedElsewhereLeavesTheListWhenItReloads() throws Exception {
        login();
        String family = server.families.addFamily("Lee home", account);
        String summer = server.families.addAlbum(family, "Summer", account);
        FamilyMainActivity main = openFamily();
        RecyclerView albums = albums(main);
        row(albums, 0);
        pause();
        main.findViewById(R.id.tv_album_head_add).performClick();
        CloudSdkFamilyGalleryCreateActivity create = open(shadowOf(app).getNextStartedActivity(), CloudSdkFamilyGalleryCreateActivity.class);
        ((EditText) create.findViewById(R.id.edt)).setText("Picnic");
        server.families.removeAlbum(family, summer); // deleted on another member's phone
        pause();
        create.findViewById(R.id.tvRight).performClick();

        com.chinamobile.mcloud.sdk.family.adapter.AlbumAdapter shown = (com.chinamobile.mcloud.sdk.family.adapter.AlbumAdapter) albums.getAdapter();
        await(() -> "Picnic".equals(shown.getItem(0).getPhotoName()) ? "reloaded" : null);
        assertEquals(1, shown.getItemCount()); // Summer is gone from the list
        assertEquals("Picnic", text(row(albums, 0)));
    }

    @Test
    public void aPhotoPickedInAnAlbumIsUploadedAndShownThereAfterAnEarlierTransfer() throws Exception {
        login();
        String family = server.families.addFamily("Lee home", account);
        String album = server.families.addAlbum(family, "Beach", account);
        String plan = server.putFile(account, "root", "plan.txt", new byte[]{1});
        AtomicReference<Boolean> done = new AtomicReference<>();
        CloudSdkJumpManager.getInstance().downloadFile(plan, "plan.txt", done::set); // a finished transfer
        assertEquals(Boolean.TRUE, await(done::get));
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        File wave = new File(app.getCacheDir(), "Camera/wave.jpg");
        wave.getParentFile().mkdirs();
        Files.write(wave.toPath(), new byte[]{7, 8, 9});
        CloudSdkUploadLocPictureActivityTest.picture = wave;
        Robolectric.setupContentProvider(CloudSdkUploadLocPictureActivityTest.MediaProvider.class, android.provider.MediaStore.AUTHORITY);

        FamilyMainActivity main = openFamily();
        FamilyAlbumDetailActivity detail = uploadPictureInFirstAlbum(main);
        CloudSdkUploadLocPictureActivity picker = open(shadowOf(detail).getNextStartedActivity(), CloudSdkUploadLocPictureActivity.class);
        RecyclerView pictures = picker.findViewById(R.id.recyclerView);
        row(pictures, 1).itemView.findViewById(R.id.img_select).performClick(); // a date row, then the picture
        picker.findViewById(R.id.tv_family_upload).performClick();
        UploadPhotoDescriptionActivity describe = open(shadowOf(app).getNextStartedActivity(), UploadPhotoDescriptionActivity.class);
        java.lang.reflect.Field right = CloudSdkTitleBar.class.getDeclaredField("tvRight");
        right.setAccessible(true);
        TextView send = (TextView) right.get(describe.findViewById(R.id.top_title_bar));
        assertTrue(send.isShown() && send.getText().length() > 0);
        pause();
        send.performClick();

        String uploaded = await(() -> server.findContent("wave.jpg") != null && server.fileBytes(server.findContent("wave.jpg")).length == 3
                ? server.findContent("wave.jpg") : null);
        assertEquals(CloudSdkBaseUrlConfig.FAMILY_ALBUM_PATH + album, server.contentCatalog(uploaded));
        java.lang.reflect.Field adapter = FamilyAlbumDetailActivity.class.getDeclaredField("mAlbumDetailAdapter");
        adapter.setAccessible(true);
        com.chinamobile.mcloud.sdk.family.adapter.AlbumDetailAdapter shown = (com.chinamobile.mcloud.sdk.family.adapter.AlbumDetailAdapter) adapter.get(detail);
        assertEquals("wave.jpg", await(() -> shown.getContents().isEmpty() ? null : shown.getContents().get(0).contents.get(0).contentName));
    }

    /** Taps the first album of the family page and opens the album page it starts. */
    private FamilyAlbumDetailActivity openFirstAlbum(FamilyMainActivity main) throws Exception {
        RecyclerView.ViewHolder beach = row(albums(main), 0);
        pause();
        beach.itemView.performClick();
        return open(shadowOf(main).getNextStartedActivity(), FamilyAlbumDetailActivity.class);
    }

    /** Opens the first album of the family page and taps its upload button, then "picture". */
    private FamilyAlbumDetailActivity uploadPictureInFirstAlbum(FamilyMainActivity main) throws Exception {
        FamilyAlbumDetailActivity detail = openFirstAlbum(main);
        pause();
        java.lang.reflect.Field upload = CloudSdkTitleBar.class.getDeclaredField("rightFirstImg");
        upload.setAccessible(true);
        ((View) upload.get(detail.findViewById(R.id.tb_album_detail))).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_upload_picture).performClick();
        return detail;
    }

    /** Confirms the storage dialog the screen shows and answers the permissions it then asks for. */
    private static String[] storageAsked(androidx.fragment.app.FragmentActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        ((CloudSdkBaseDialog) screen.getSupportFragmentManager().findFragmentByTag(String.valueOf(screen.hashCode())))
                .getView().findViewById(R.id.dialog_tv_right).performClick();
        return shadowOf(screen).getLastRequestedPermission().requestedPermissions;
    }

    @Test
    public void theStorageDialogBeforeAPictureUploadAsksForStorage() throws Exception {
        login();
        server.families.addAlbum(server.families.addFamily("Lee home", account), "Beach", account);
        FamilyMainActivity main = openFamily();
        row(albums(main), 0);
        pause();
        tap(main.findViewById(R.id.iv_bar_first_btn)); // upload, then a picture
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_upload_picture));
        assertEquals(List.of(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(storageAsked(main)));
    }

    @Test
    public void theAlbumPickerOpenedWithoutAnAlbumListsTheAlbumsAndHandsBackTheFirst() throws Exception {
        login();
        server.families.addAlbum(server.families.addFamily("Lee home", account), "Beach", account);
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        row(albums(openFamily()), 0); // the family is known
        com.chinamobile.mcloud.sdk.family.activity.SelectAlbumActivity pick = open(new Intent(app, com.chinamobile.mcloud.sdk.family.activity.SelectAlbumActivity.class),
                com.chinamobile.mcloud.sdk.family.activity.SelectAlbumActivity.class);
        RecyclerView list = pick.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == 1 ? "listed" : null);
        pause();
        ((CloudSdkTitleBar) pick.findViewById(R.id.top_title_bar)).getTvBack().performClick();
        assertTrue(pick.isFinishing());
        assertEquals("Beach", ((com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto) shadowOf(pick).getResultIntent().getSerializableExtra(UploadPhotoDescriptionActivity.CLOUD_ALBUM_INFO)).getPhotoName());
    }

    @Test
    public void theStorageDialogBeforeAnUploadToAnAlbumAsksForStorage() throws Exception {
        login();
        server.families.addAlbum(server.families.addFamily("Lee home", account), "Beach", account);
        FamilyMainActivity main = openFamily();
        FamilyAlbumDetailActivity detail = uploadPictureInFirstAlbum(main);
        assertEquals(List.of(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(storageAsked(detail)));
    }

    @Test
    public void theTitleSwitchesToAFamilyJoined() throws Exception {
        login();
        String home = server.families.addFamily("Lee home", account);
        server.families.addAlbum(home, "Summer", account);
        String grandma = String.format("137%08d", System.nanoTime() % 100000000L);
        String joined = server.families.addFamily("Grandma", grandma, account);
        server.families.addAlbum(joined, "Garden", grandma);
        FamilyMainActivity main = openFamily();
        RecyclerView albums = albums(main);
        assertEquals("Summer", text(row(albums, 0)));
        pause();
        main.findViewById(R.id.rl_left_title).performClick(); // the family's name

        Intent switching = shadowOf(main).getNextStartedActivityForResult().intent;
        CloudSdkFamilySwitchActivity switcher = open(switching, CloudSdkFamilySwitchActivity.class);
        // the joined families' section, shown once the switcher's family list is answered
        await(() -> switcher.findViewById(R.id.layoutJoin).getVisibility() == View.VISIBLE ? "shown" : null);
        RecyclerView.ViewHolder other = row(switcher.findViewById(R.id.recyclerViewJoin), 0);
        assertEquals("Grandma", ((TextView) other.itemView.findViewById(R.id.tvName)).getText().toString());
        pause();
        other.itemView.performClick();
        assertTrue(switcher.isFinishing());
        shadowOf(main).receiveResult(switching, shadowOf(switcher).getResultCode(), shadowOf(switcher).getResultIntent());

        assertEquals("Garden", await(() -> {
            RecyclerView.ViewHolder first = albums.findViewHolderForAdapterPosition(0);
            return first != null && "Garden".equals(text(first)) ? "Garden" : null;
        }));
    }

    @Test
    public void withoutAFamilyTheHomeShowsTheCreateFamilyView() throws Exception {
        login();
        FamilyMainActivity main = openFamily();
        android.widget.LinearLayout empty = main.findViewById(R.id.ly_family_empty);
        assertEquals("shown", await(() -> empty.getChildCount() > 0 && empty.getVisibility() == View.VISIBLE ? "shown" : null));
        assertEquals(View.GONE, main.findViewById(R.id.ly_family_view).getVisibility());
    }

    /** The empty home's create button opens the family name page (CloudSdkFamilyCreateActivity); the family made under the name given becomes the home's. */
    @Test
    public void aFamilyIsCreatedFromTheEmptyHome() throws Exception {
        login();
        FamilyMainActivity main = openFamily();
        android.widget.LinearLayout empty = main.findViewById(R.id.ly_family_empty);
        await(() -> empty.getChildCount() > 0 && empty.getVisibility() == View.VISIBLE ? "shown" : null);
        pause();
        empty.findViewById(R.id.btn_create_album).performClick();

        Intent creating = shadowOf(main).getNextStartedActivityForResult().intent;
        CloudSdkFamilyCreateActivity create = open(creating, CloudSdkFamilyCreateActivity.class);
        assertEquals("家庭名称", ((TextView) create.findViewById(R.id.tvTitle)).getText().toString());
        ((EditText) create.findViewById(R.id.edt)).setText("Lee home");
        pause();
        create.findViewById(R.id.tvRight).performClick();

        assertEquals("finished", await(() -> create.isFinishing() ? "finished" : null));
        shadowOf(main).receiveResult(creating, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        TextView title = ((MainTopTitleBar) main.findViewById(R.id.ttb_family_main)).getLeftTitleTv();
        assertEquals("Lee home(1)", await(() -> title.getText().length() > 0 ? title.getText().toString() : null));
    }

    /** The family's maker removes a member on the member delete page (CloudSdkFamilyMemberDeleteActivity), from the settings' remove tile. */
    @Test
    public void theMakerRemovesAMemberFromTheSettings() throws Exception {
        login();
        String grandma = String.format("134%08d", System.nanoTime() % 100000000L);
        String home = server.families.addFamily("Lee home", account, grandma);
        server.families.addAlbum(home, "Summer", account);
        CloudSdkFamilySettingsActivity settings = openSettings(openFamily());
        RecyclerView grid = settings.findViewById(R.id.recyclerView);
        View remove = await(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView name = grid.getChildAt(i).findViewById(R.id.tvName);
                if (name != null && "删除成员".equals(name.getText().toString())) return grid.getChildAt(i);
            }
            return null;
        });
        pause();
        remove.performClick();

        CloudSdkFamilyMemberDeleteActivity delete = open(shadowOf(app).getNextStartedActivity(), CloudSdkFamilyMemberDeleteActivity.class);
        RecyclerView.ViewHolder member = row(delete.findViewById(R.id.recyclerView), 0);
        assertEquals(grandma, ((TextView) member.itemView.findViewById(R.id.tvName)).getText().toString());
        View confirm = delete.findViewById(R.id.tvRight);
        assertEquals(View.GONE, confirm.getVisibility()); // nothing picked yet
        member.itemView.performClick();
        assertEquals(View.VISIBLE, confirm.getVisibility());
        pause();
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CloudSdkBaseDialog) delete.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CloudSdkBaseDialog)
                .findFirst().get()).getView().findViewById(R.id.dialog_tv_right).performClick();

        assertEquals("finished", await(() -> delete.isFinishing() ? "finished" : null)); // all but the maker are gone
    }

    /** The rows' names of a file list, once it shows at least n. */
    private static List<String> names(RecyclerView list, int n) throws InterruptedException {
        return await(() -> {
            if (list.hasPendingAdapterUpdates() || list.getChildCount() < n) return null;
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString());
            }
            return shown;
        });
    }

    /** The file tab's row of that name, once the tab lists it. */
    private static View fileRow(RecyclerView list, String name) throws InterruptedException {
        return await(() -> {
            for (int i = 0; i < list.getChildCount() && !list.hasPendingAdapterUpdates(); i++) {
                if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString())) return list.getChildAt(i);
            }
            return null;
        });
    }

    /** The list of the family page's file tab, tapped. */
    private static RecyclerView fileTab(FamilyMainActivity main) throws InterruptedException {
        View fileTab = main.findViewById(R.id.ry_family_main_file);
        await(() -> fileTab.isShown() ? "shown" : null);
        pause();
        tap(fileTab);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = main.getWindow().getDecorView(); // drawn, as a phone does each frame: the pager's scroll to the tab ends
        window.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        return await(() -> {
            for (androidx.fragment.app.Fragment tab : main.getSupportFragmentManager().getFragments()) {
                if (tab instanceof com.chinamobile.mcloud.sdk.family.fragment.FileTabFragment) return (RecyclerView) tab.getView();
            }
            return null;
        });
    }

    /** The family file tab: a folder made from the home's upload window is listed at once; a folder, the music folder and a picture open, and a long press picks a file in the folder screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theFileTabListsANewFolderAndOpensFoldersMusicAPictureAndAPick() throws Exception {
        login();
        String family = server.families.addFamily("Lee home", account);
        server.putFile(account, "FR" + family, "sea.jpg", new byte[]{1, 2}); // the family files' top
        server.putFile(account, "FM" + family, "song.mp3", new byte[]{3}); // its music
        FamilyMainActivity main = openFamily();
        RecyclerView files = fileTab(main);
        assertEquals(List.of(main.getString(R.string.family_file_music), "sea.jpg"), names(files, 2));

        pause();
        tap(main.findViewById(R.id.iv_bar_first_btn)); // upload, then new folder
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_create_folder));
        android.app.Dialog naming = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        EditText name = naming.findViewById(R.id.edit_name);
        tap(name);
        assertTrue(name.hasFocus());
        for (android.view.KeyEvent key : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("Trip".toCharArray())) {
            name.getRootView().dispatchKeyEvent(key);
        }
        tap(naming.findViewById(R.id.btn_confirm_positive));
        fileRow(files, "Trip"); // listed at once
        pause();
        tap(fileRow(files, "Trip"));
        Intent folder = shadowOf(main).getNextStartedActivity();
        String tripId = ((com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo) folder.getSerializableExtra("INTENT_PARAM_CLASS")).catalogID;
        server.putFile(account, "FR" + family + "/" + tripId, "map.pdf", new byte[]{4}, "20230814101500");
        CloudSdkFamilyFileListActivity tripList = open(folder, CloudSdkFamilyFileListActivity.class);
        assertEquals(List.of("map.pdf"), names(tripList.findViewById(R.id.recyclerview_file_list), 1));
        assertEquals("2023-08-14 10:15", ((TextView) fileRow(tripList.findViewById(R.id.recyclerview_file_list), "map.pdf").findViewById(R.id.tv_item_time)).getText().toString()); // its stored time
        assertEquals("Trip", tripList.mTitleBar.getTvTitle().getText().toString());

        pause();
        tap(fileRow(files, main.getString(R.string.family_file_music)));
        CloudSdkFamilyFileListActivity music = open(shadowOf(main).getNextStartedActivity(), CloudSdkFamilyFileListActivity.class);
        assertEquals(List.of("song.mp3"), names(music.findViewById(R.id.recyclerview_file_list), 1));

        pause();
        tap(fileRow(files, "sea.jpg"));
        com.chinamobile.mcloud.community.activity.CloudSdkZoomActivity viewer = open(await(() -> shadowOf(app).peekNextStartedActivity()),
                com.chinamobile.mcloud.community.activity.CloudSdkZoomActivity.class);
        assertEquals("sea.jpg", ((CloudSdkTitleBar) viewer.findViewById(R.id.titleBar)).getTvTitle().getText().toString());

        pause();
        longPress(fileRow(files, "sea.jpg"));
        CloudSdkFamilyFileListActivity picking = open(shadowOf(main).getNextStartedActivity(), CloudSdkFamilyFileListActivity.class);
        assertTrue(picking.findViewById(R.id.selected_titleBar).isShown());
        RecyclerView top = picking.findViewById(R.id.recyclerview_file_list);
        assertEquals(List.of("Trip", "sea.jpg"), names(top, 2));
        assertTrue(((android.widget.CheckBox) top.getChildAt(1).findViewById(R.id.cb_selected)).isChecked());
        assertFalse(((android.widget.CheckBox) top.getChildAt(0).findViewById(R.id.cb_selected)).isChecked());
        android.view.ViewGroup menu = picking.findViewById(R.id.bottom_menu);
        assertEquals("删除", ((TextView) menu.getChildAt(menu.getChildCount() - 1)).getText().toString());
        pause();
        tap(menu.getChildAt(menu.getChildCount() - 1)); // delete, then confirm: the tab lists the file no more
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_positive));
        await(() -> picking.isFinishing() && files.getChildCount() == 2 ? "gone" : null);
        assertEquals(List.of(main.getString(R.string.family_file_music), "Trip"), names(files, 2));
    }

    /** A picked file's delete fails, the network gone: the folder screen leaves picking. */
    @Test
    public void aFailedDeleteEndsThePick() throws Exception {
        login();
        server.putFile(account, "FR" + server.families.addFamily("Lee home", account), "sea.jpg", new byte[]{1});
        FamilyMainActivity main = openFamily();
        RecyclerView files = fileTab(main);
        pause();
        longPress(fileRow(files, "sea.jpg"));
        CloudSdkFamilyFileListActivity picking = open(shadowOf(main).getNextStartedActivity(), CloudSdkFamilyFileListActivity.class);
        android.view.ViewGroup menu = picking.findViewById(R.id.bottom_menu);
        names(picking.findViewById(R.id.recyclerview_file_list), 1);
        pause();
        server.stop();
        tap(menu.getChildAt(menu.getChildCount() - 1));
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_positive));
        await(() -> picking.findViewById(R.id.selected_titleBar).isShown() ? null : "ended");
    }

    /** A title bar's upload icon tapped, then the item of its upload menu that opens the import page; the personal cloud's rows of these names chosen (a long press, then taps) and saved; gives the date the first of them showed. */
    private String saveFromThePersonalCloud(CloudSdkTitleBar bar, int item, String... names) throws Exception {
        java.lang.reflect.Field upload = CloudSdkTitleBar.class.getDeclaredField("rightFirstImg");
        upload.setAccessible(true);
        pause();
        tap((View) upload.get(bar));
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item));
        CloudSdkImportUploadActivity page = open(shadowOf(app).getNextStartedActivity(), CloudSdkImportUploadActivity.class);
        RecyclerView rows = page.findViewById(R.id.recyclerview_file_list);
        String date = names.length > 0 ? ((TextView) fileRow(rows, names[0]).findViewById(R.id.tv_item_time)).getText().toString() : null;
        int[] at = new int[2]; // a finger drags the list up: a last row can stand half under the save bar
        rows.getLocationInWindow(at);
        for (int i = 0; i <= 10; i++) {
            rows.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, i * 100L, i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE, at[0] + rows.getWidth() / 2f, at[1] + rows.getHeight() * (0.8f - 0.06f * i), 0));
        }
        pause();
        for (int i = 0; i < names.length; i++) {
            if (i == 0) longPress(fileRow(rows, names[i]));
            else tap(fileRow(rows, names[i]));
        }
        pause();
        assertTrue(names.length == 0 || ((TextView) page.findViewById(R.id.tv_upload)).getText().toString().endsWith("(" + names.length + ")"));
        tap(page.findViewById(R.id.tv_upload));
        await(() -> page.isFinishing() ? "saved" : null);
        return date;
    }

    /** Two pictures of the personal cloud are saved into an album from its upload menu, a document into a family folder from the folder's; each is listed there when it opens again. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void picturesAndADocumentOfThePersonalCloudAreSavedIntoAnAlbumAndAFolder() throws Exception {
        login();
        String family = server.families.addFamily("Lee home", account);
        server.families.addAlbum(family, "Beach", account);
        server.families.addFolder(family, "Trip");
        for (String name : new String[]{"sea.jpg", "sand.jpg", "map.pdf"}) server.putFile(account, server.userId(account) + "00019700101000000001", name, new byte[]{1});
        FamilyMainActivity main = openFamily();
        FamilyAlbumDetailActivity detail = openFirstAlbum(main);
        saveFromThePersonalCloud(detail.findViewById(R.id.tb_album_detail), R.id.ll_upload_mcloud, "sea.jpg", "sand.jpg");
        pause();
        row(albums(main), 0).itemView.performClick(); // the album opened again lists them
        java.lang.reflect.Field adapter = FamilyAlbumDetailActivity.class.getDeclaredField("mAlbumDetailAdapter");
        adapter.setAccessible(true);
        com.chinamobile.mcloud.sdk.family.adapter.AlbumDetailAdapter shown = (com.chinamobile.mcloud.sdk.family.adapter.AlbumDetailAdapter)
                adapter.get(open(shadowOf(main).getNextStartedActivity(), FamilyAlbumDetailActivity.class));
        assertEquals("[sand.jpg, sea.jpg]", await(() -> shown.getContents().isEmpty() ? null
                : Arrays.toString(shown.getContents().get(0).contents.stream().map(c -> c.contentName).sorted().toArray())));

        RecyclerView files = fileTab(main);
        pause();
        tap(fileRow(files, "Trip"));
        CloudSdkFamilyFileListActivity trip = open(shadowOf(main).getNextStartedActivity(), CloudSdkFamilyFileListActivity.class);
        saveFromThePersonalCloud(trip.mTitleBar, R.id.ll_upload_mcloud, "map.pdf");
        pause();
        tap(fileRow(files, "Trip")); // the folder opened again lists it
        CloudSdkFamilyFileListActivity again = open(shadowOf(main).getNextStartedActivity(), CloudSdkFamilyFileListActivity.class);
        assertEquals(List.of("map.pdf"), names(again.findViewById(R.id.recyclerview_file_list), 1));
    }

    /** Two songs of the personal cloud are saved into the family music from its upload menu, its rows showing each song's stored time, and listed there when it opens again; with nothing chosen, the save copies nothing. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void songsOfThePersonalCloudAreSavedIntoTheFamilyMusic() throws Exception {
        login();
        server.families.addFamily("Lee home", account);
        for (String name : new String[]{"wind.mp3", "sea.jpg"}) server.putFile(account, server.userId(account) + "00019700101000000001", name, new byte[]{1});
        server.putFile(account, server.userId(account) + "00019700101000000001", "rain.mp3", new byte[]{1}, "20230814101500");
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView files = fileTab(openFamily());
        pause();
        tap(fileRow(files, app.getString(R.string.family_file_music)));
        CloudSdkFamilyFileListActivity music = open(shadowOf(app).getNextStartedActivity(), CloudSdkFamilyFileListActivity.class);
        await(() -> music.mCurrentFullPath); // the music folder is listed
        saveFromThePersonalCloud(music.mTitleBar, R.id.ll_upload_mcloud_music);
        assertEquals("转存成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.findContents("rain.mp3").size());

        assertEquals("2023-08-14 10:15", saveFromThePersonalCloud(music.mTitleBar, R.id.ll_upload_mcloud_music, "rain.mp3", "wind.mp3")); // a row's date: the song's stored time
        pause();
        tap(fileRow(files, app.getString(R.string.family_file_music)));
        CloudSdkFamilyFileListActivity again = open(shadowOf(app).getNextStartedActivity(), CloudSdkFamilyFileListActivity.class);
        assertEquals("[rain.mp3, wind.mp3]", new java.util.TreeSet<>(names(again.findViewById(R.id.recyclerview_file_list), 2)).toString());
    }
}
