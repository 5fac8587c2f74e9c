package com.chinamobile.mcloud.sdk.sharegroup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.community.activity.CloudSdkZoomActivity;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.sharegroup.file.CloudSdkShareGroupFileListActivity;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocMusicActivity;
import com.obnolio.xiaoxuntong.screens.NoticeScreensTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.Supplier;

import standin.cloud.CloudServer;

/** The share-group list (opened by the jump manager) opens a group's files: the upload window opens an upload page aimed at the group, a picture opens in the zoom viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudSdkShareGroupActivityTest {
    private CloudServer server;

    @After
    public void tearDown() throws InterruptedException {
        // the answers this test's screens asked for are handled before the server stops, not in the next test
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled(com.obnolio.library.wrapper.retrofit.HttpAnswers.client(
                com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork.getInstance(), "mOkHttpClient"), false);
        server.stop();
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (value.get() == null && System.currentTimeMillis() < end) {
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

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Application app;
    private String account;
    private String group;
    private String root;
    private String folder; // the group's folder Hymns, which holds verse.txt

    /** Logs in to the cloud. */
    private void logIn() throws Exception {
        server = new CloudServer().start();
        CloudSdkBaseUrlConfig.CLOUD_SERVER = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        CloudSdkApplication.getInstance().init(app);
        TransferUtil.init(app);
        account = String.format("138%08d", System.nanoTime() % 100000000L);
        com.chinamobile.mcloud.sdk.main.activity.CloudSdkMainActivityTest.cloudLogin(server, account);
    }

    /** The share-group list, from the home page's tile. */
    private CloudSdkShareGroupActivity openGroups() throws Exception {
        return open(com.chinamobile.mcloud.sdk.main.activity.CloudHomeTiles.tap("共享群"), CloudSdkShareGroupActivity.class);
    }

    /** Logs in, makes a share group holding a folder and two files, one a red picture (and the given other members), and opens its files from the group list. */
    private CloudSdkShareGroupFileListActivity openGroupFiles(String... others) throws Exception {
        logIn();
        java.util.List<String> members = new java.util.ArrayList<>(java.util.List.of(account));
        members.addAll(java.util.Arrays.asList(others));
        group = server.addGroup("Choir", members.toArray(new String[0]));
        root = "00019700101000000001/00019700101000000216/" + group;
        java.io.ByteArrayOutputStream picture = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        red.eraseColor(android.graphics.Color.RED);
        red.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, picture);
        server.putFile(account, root, "choir.jpg", picture.toByteArray());
        folder = server.addGroupFolder(group, group, "Hymns");
        server.putFile(account, root + "/" + folder, "verse.txt", new byte[]{7});
        server.putFile(account, root, "hymn.mp3", new byte[]{1, 2, 3});

        CloudSdkShareGroupActivity groups = openGroups();
        RecyclerView.ViewHolder groupRow = row(groups.findViewById(R.id.recyclerView), 0);
        assertEquals("Choir", ((TextView) groupRow.itemView.findViewById(R.id.tv_title)).getText().toString());
        pause();
        groupRow.itemView.performClick();

        CloudSdkShareGroupFileListActivity files = open(shadowOf(groups).getNextStartedActivity(), CloudSdkShareGroupFileListActivity.class);
        row(files.findViewById(R.id.recyclerview_file_list), 2);
        return files;
    }

    private TextView fileName(CloudSdkShareGroupFileListActivity files, int position) throws InterruptedException {
        return row(files.findViewById(R.id.recyclerview_file_list), position).itemView.findViewById(R.id.tv_item_name);
    }

    private RecyclerView.ViewHolder fileRow(CloudSdkShareGroupFileListActivity files, String name) throws InterruptedException {
        for (int i = 0; ; i++) {
            if (name.contentEquals(fileName(files, i).getText())) return row(files.findViewById(R.id.recyclerview_file_list), i);
        }
    }

    @Test
    public void groupFilesOpenAnUploadPageAimedAtTheGroup() throws Exception {
        CloudSdkShareGroupFileListActivity files = openGroupFiles();
        assertTrue(fileName(files, 1).getText().toString().matches("choir.jpg|hymn.mp3")); // after the folder

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((CloudSdkTitleBar) files.findViewById(R.id.titleBar)).getChildAt(5).performClick(); // upload
        pause();
        java.lang.reflect.Field window = CloudSdkShareGroupFileListActivity.class.getDeclaredField("mUploadWindowView");
        window.setAccessible(true); // the upload window's view, as it shows
        ((android.view.View) window.get(files)).findViewById(R.id.ll_upload_music).performClick();

        Intent upload = shadowOf(files).getNextStartedActivity();
        assertEquals(CloudSdkUploadLocMusicActivity.class.getName(), upload.getComponent().getClassName());
        UploadFileParam param = (UploadFileParam) upload.getSerializableExtra("INTENT_PARAM_CLASS");
        assertEquals(1, param.cloudType);
        assertEquals(group, param.groupId);
        assertEquals(root, param.fullCatalogIdPath);
    }

    @Test
    public void theSdksGroupListingGivesTheGroupsFiles() throws Exception {
        logIn();
        group = server.addGroup("Choir", account);
        server.putFile(account, "00019700101000000001/00019700101000000216/" + group, "hymn.mp3", new byte[]{1});
        java.util.concurrent.atomic.AtomicReference<java.util.List<com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo>> files = new java.util.concurrent.atomic.AtomicReference<>();
        com.chinamobile.mcloud.community.manager.CloudSdkJumpManager.getInstance().getShareGroupDisk(1, 20, group, group, "asc", (ok, catalogs, contents) -> files.set(contents));
        assertEquals("hymn.mp3", await(files::get).get(0).catalogName);
    }

    @Test
    public void theStorageDialogBeforeALocalUploadAsksForStorage() throws Exception {
        CloudSdkShareGroupFileListActivity files = openGroupFiles();
        ((CloudSdkTitleBar) files.findViewById(R.id.titleBar)).getChildAt(5).performClick(); // upload
        pause();
        java.lang.reflect.Field window = CloudSdkShareGroupFileListActivity.class.getDeclaredField("mUploadWindowView");
        window.setAccessible(true);
        ((android.view.View) window.get(files)).findViewById(R.id.ll_upload_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.fragment.app.DialogFragment) files.getSupportFragmentManager().findFragmentByTag(String.valueOf(files.hashCode())))
                .getView().findViewById(R.id.dialog_tv_right).performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(files).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void groupPictureOpensInTheZoomViewer() throws Exception {
        CloudSdkShareGroupFileListActivity files = openGroupFiles();
        pause();
        fileRow(files, "choir.jpg").itemView.performClick();
        Intent zoom = await(() -> shadowOf(app).peekNextStartedActivity());
        CloudSdkZoomActivity viewer = open(zoom, CloudSdkZoomActivity.class);
        assertEquals("choir.jpg", ((CloudSdkTitleBar) viewer.findViewById(R.id.titleBar)).getTvTitle().getText().toString());
    }

    /** The names the list shows, once its changes are laid out. */
    private static java.util.List<String> names(RecyclerView list) throws InterruptedException {
        return await(() -> {
            if (list.hasPendingAdapterUpdates()) return null;
            java.util.List<String> shown = new java.util.ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString());
            return shown;
        });
    }

    /** A finger's tap on the middle of the view, given to its window: the click it makes waits on the main thread. */
    private static void finger(android.view.View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void backFromAFolderWhoseAnswerComesLateLeavesTheGroupsTopAsItWas() throws Exception {
        CloudSdkShareGroupFileListActivity files = openGroupFiles();
        RecyclerView list = files.findViewById(R.id.recyclerview_file_list);
        java.util.List<String> top = names(list);
        java.lang.reflect.Field back = CloudSdkTitleBar.class.getDeclaredField("ivBack");
        back.setAccessible(true);
        pause();
        finger(fileRow(files, "Hymns").itemView); // the folder, and back at once: both clicks wait on the main thread
        finger((android.view.View) back.get(files.findViewById(R.id.titleBar)));
        for (int i = 0; i < 50 && !folder.equals(files.mFilePathLayout.getCurrentCategoryId()); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(folder, files.mFilePathLayout.getCurrentCategoryId()); // the folder opened and asked for its files; the back waits
        okhttp3.OkHttpClient client = com.obnolio.library.wrapper.retrofit.HttpAnswers.client(
                com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork.getInstance(), "mOkHttpClient");
        while (client.dispatcher().runningCallsCount() > 0) Thread.sleep(20); // its answer came, checked while the folder was open, and waits after the back
        pause(); // the back, then the folder's answer
        assertEquals(group, files.mFilePathLayout.getCurrentCategoryId());
        assertEquals(top, names(list));
        assertTrue(!files.findViewById(R.id.multi_status_layout).findViewById(R.id.loading_layout).isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the thumbnail's pixels
    public void twoFilesChosenByTheirBoxesAreMovedIntoAFolder() throws Exception {
        CloudSdkShareGroupFileListActivity files = openGroupFiles();
        android.widget.ImageView thumbnail = fileRow(files, "choir.jpg").itemView.findViewById(R.id.iv_type_icon);
        assertTrue(await(() -> thumbnail.getDrawable() instanceof android.graphics.drawable.BitmapDrawable // the picture's thumbnail
                && ((android.graphics.drawable.BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(20, 20) == android.graphics.Color.RED ? "red" : null) != null);
        android.view.View selected = files.findViewById(R.id.selected_titleBar);
        pause();
        NoticeScreensTest.tap(fileRow(files, "choir.jpg").itemView.findViewById(R.id.iv_normal)); // select mode
        assertTrue(selected.isShown());
        NoticeScreensTest.tap(selected.findViewById(R.id.tv_widget_left)); // cancel
        assertTrue(!selected.isShown() && files.findViewById(R.id.titleBar).isShown());

        pause();
        NoticeScreensTest.tap(fileRow(files, "choir.jpg").itemView.findViewById(R.id.iv_normal));
        for (String box : new String[]{"hymn.mp3", "choir.jpg", "choir.jpg"}) { // hymn's box, then choir's off and on again
            NoticeScreensTest.tap(fileRow(files, box).itemView.findViewById(R.id.cb_selected));
        }
        assertEquals("2 items have been selected", ((TextView) selected.findViewById(R.id.tv_widget_title)).getText().toString());
        android.view.ViewGroup menu = files.findViewById(R.id.bottom_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if ("移动".contentEquals(((TextView) menu.getChildAt(i)).getText())) NoticeScreensTest.tap(menu.getChildAt(i));
        }
        Intent moving = shadowOf(files).getNextStartedActivityForResult().intent;
        com.chinamobile.mcloud.sdk.sharegroup.move.CloudSdkSGMoveFileActivity move = open(moving, com.chinamobile.mcloud.sdk.sharegroup.move.CloudSdkSGMoveFileActivity.class);
        RecyclerView folders = move.findViewById(R.id.recyclerview_file_list);
        android.view.View hymns = await(() -> folders.getChildCount() > 0 && !folders.hasPendingAdapterUpdates() ? folders.getChildAt(0) : null);
        assertEquals("Hymns", ((TextView) hymns.findViewById(R.id.tv_item_name)).getText().toString());
        assertTrue(await(() -> ((android.widget.ImageView) hymns.findViewById(R.id.iv_type_icon)).getDrawable()) != null); // the folder's icon
        pause();
        NoticeScreensTest.tap(hymns);
        await(() -> folder.equals(move.mFilePathLayout.getCurrentCategoryId()) ? "in" : null);
        android.view.ViewGroup bar = move.findViewById(R.id.btm_select_menu);
        NoticeScreensTest.tap(((android.view.ViewGroup) bar.getChildAt(1)).getChildAt(1)); // move here
        assertEquals("closed", await(() -> move.isFinishing() ? "closed" : null));
        for (String name : new String[]{"choir.jpg", "hymn.mp3"}) assertEquals(root + "/" + folder, server.contentCatalog(server.findContent(name)));
        shadowOf(files).receiveResult(moving, shadowOf(move).getResultCode(), shadowOf(move).getResultIntent());
        RecyclerView list = files.findViewById(R.id.recyclerview_file_list);
        await(() -> list.getAdapter().getItemCount() == 1 ? "reloaded" : null);
        assertEquals(java.util.List.of("Hymns"), names(list)); // the moved files are gone from the list
        assertTrue(!selected.isShown() && files.findViewById(R.id.titleBar).isShown()); // and select mode has ended
    }

    /** The group's settings, from its files' title bar. */
    private com.chinamobile.mcloud.sdk.sharegroup.setting.CloudSdkShareGroupSettingActivity openSettings(String... others) throws Exception {
        CloudSdkShareGroupFileListActivity files = openGroupFiles(others);
        java.lang.reflect.Field settings = CloudSdkTitleBar.class.getDeclaredField("rightSecondImg");
        settings.setAccessible(true);
        android.view.View icon = (android.view.View) settings.get(files.findViewById(R.id.titleBar));
        assertTrue(icon.isShown());
        pause();
        icon.performClick();
        return open(shadowOf(files).getNextStartedActivity(), com.chinamobile.mcloud.sdk.sharegroup.setting.CloudSdkShareGroupSettingActivity.class);
    }

    @Test
    public void groupSettingsInviteByAQrCode() throws Exception {
        com.chinamobile.mcloud.sdk.sharegroup.setting.CloudSdkShareGroupSettingActivity setting = openSettings();
        RecyclerView members = setting.findViewById(R.id.rv_group_share_setting_group_member_grid_view_content);
        android.view.View more = await(() -> {
            for (int i = 0; i < members.getChildCount(); i++) {
                android.view.View invite = members.getChildAt(i).findViewById(R.id.ll_group_member_setting_grid_view_invite_more);
                if (invite != null) return invite;
            }
            return null;
        });
        pause();
        more.performClick();
        com.chinamobile.mcloud.community.activity.CloudSdkQrCodeInviteActivity invite = open(shadowOf(app).getNextStartedActivity(),
                com.chinamobile.mcloud.community.activity.CloudSdkQrCodeInviteActivity.class);
        android.widget.ImageView code = invite.findViewById(R.id.iv_invite);
        assertTrue(await(() -> code.getDrawable() instanceof android.graphics.drawable.BitmapDrawable ? Boolean.TRUE : null));
    }

    @Test
    public void groupSettingsRenameTheGroup() throws Exception {
        com.chinamobile.mcloud.sdk.sharegroup.setting.CloudSdkShareGroupSettingActivity setting = openSettings();
        TextView name = setting.findViewById(R.id.tv_group_share_setting_group_name);
        assertEquals("Choir", name.getText().toString());
        pause();
        setting.findViewById(R.id.ll_group_share_setting_group_name).performClick();

        Intent editing = shadowOf(setting).getNextStartedActivityForResult().intent;
        com.chinamobile.mcloud.sdk.sharegroup.edit.groupname.CloudSdkEditShareGroupActivity edit = open(editing,
                com.chinamobile.mcloud.sdk.sharegroup.edit.groupname.CloudSdkEditShareGroupActivity.class);
        ((TextView) edit.findViewById(R.id.et_group_name)).setText("Chorus");
        java.lang.reflect.Field save = com.chinamobile.mcloud.sdk.common.widget.CloudSdkTextTitleBar.class.getDeclaredField("mTvRight");
        save.setAccessible(true);
        ((android.view.View) save.get(edit.findViewById(R.id.title_bar))).performClick();
        assertEquals("saved", await(() -> edit.isFinishing() ? "saved" : null));
        assertEquals("Chorus", server.groupName(group));
        shadowOf(setting).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Chorus", name.getText().toString());
    }

    @Test
    public void aFileOfMyDriveIsSavedIntoTheGroup() throws Exception {
        CloudSdkShareGroupFileListActivity files = openGroupFiles();
        String mine = com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager.getUserInfo().getUserid() + CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT;
        server.putFile(account, mine, "score.pdf", new byte[]{9, 9});
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((CloudSdkTitleBar) files.findViewById(R.id.titleBar)).getChildAt(5).performClick(); // upload
        pause();
        java.lang.reflect.Field window = CloudSdkShareGroupFileListActivity.class.getDeclaredField("mUploadWindowView");
        window.setAccessible(true);
        ((android.view.View) window.get(files)).findViewById(R.id.ll_upload_cloud).performClick();
        com.chinamobile.mcloud.community.activity.CloudSdkImportUploadActivity pick = open(shadowOf(files).getNextStartedActivity(),
                com.chinamobile.mcloud.community.activity.CloudSdkImportUploadActivity.class);
        RecyclerView list = pick.findViewById(R.id.recyclerview_file_list);
        android.view.View score = await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if ("score.pdf".equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString())) return list.getChildAt(i);
            }
            return null;
        });
        pause();
        score.findViewById(R.id.iv_normal).performClick();
        pick.findViewById(R.id.tv_upload).performClick();

        assertEquals("closed", await(() -> pick.isFinishing() ? "closed" : null));
        String copy = server.findContents("score.pdf").stream().filter(id -> root.equals(server.contentCatalog(id))).findFirst().orElse(null);
        assertEquals(2, server.fileBytes(copy).length);
    }
    @Test
    public void aNewGroupIsMadeAndListed() throws Exception {
        logIn();
        CloudSdkShareGroupActivity groups = openGroups();
        android.view.View create = groups.findViewById(R.id.btn_create);
        await(() -> create.isShown() ? create : null); // no group yet: the page offers to make one
        pause();
        create.performClick();
        com.chinamobile.mcloud.sdk.sharegroup.CloudSdkCreateShareGroupActivity making = open(
                shadowOf(groups).getNextStartedActivityForResult().intent, com.chinamobile.mcloud.sdk.sharegroup.CloudSdkCreateShareGroupActivity.class);
        ((TextView) making.findViewById(R.id.et_group_name)).setText("Band");
        making.findViewById(R.id.tv_widget_right).performClick(); // confirm
        assertEquals("made", await(() -> making.isFinishing() ? "made" : null));

        RecyclerView.ViewHolder made = await(() -> {
            try {
                RecyclerView.ViewHolder first = row(groups.findViewById(R.id.recyclerView), 0);
                return first != null && "Band".contentEquals(((TextView) first.itemView.findViewById(R.id.tv_title)).getText()) ? first : null;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(made != null);

        android.view.View plus = ((CloudSdkTitleBar) groups.findViewById(R.id.title_bar)).getChildAt(5); // the first icon
        assertTrue(plus.isShown() && !create.isShown()); // with a group listed, the title bar's + makes the next
        pause();
        plus.performClick();
        com.chinamobile.mcloud.sdk.sharegroup.CloudSdkCreateShareGroupActivity second = open(
                shadowOf(groups).getNextStartedActivityForResult().intent, com.chinamobile.mcloud.sdk.sharegroup.CloudSdkCreateShareGroupActivity.class);
        ((TextView) second.findViewById(R.id.et_group_name)).setText("Choir");
        second.findViewById(R.id.tv_widget_right).performClick();
        RecyclerView list = groups.findViewById(R.id.recyclerView);
        assertEquals("2", await(() -> list.getAdapter().getItemCount() == 2 ? "2" : null));
    }

    /** A finger on the list moves from one height to another. */
    private static void drag(android.view.View list, float from, float to) {
        float x = list.getWidth() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        for (float y = from; Math.abs(to - y) > 20; y += Math.signum(to - from) * 20) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t += 16, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, x, to, 0));
    }

    private static String count(RecyclerView list, int rows) throws InterruptedException {
        return await(() -> list.getAdapter().getItemCount() == rows && !list.hasPendingAdapterUpdates() ? String.valueOf(rows) : null);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theSecondPageOfGroupsIsListedAgainAfterTheUserComesBack() throws Exception {
        logIn();
        for (int i = 1; i <= 21; i++) server.addGroup("Group " + i, account); // a page holds 20
        org.robolectric.android.controller.ActivityController<CloudSdkShareGroupActivity> shown = Robolectric.buildActivity(
                CloudSdkShareGroupActivity.class, com.chinamobile.mcloud.sdk.main.activity.CloudHomeTiles.tap("共享群")).setup();
        RecyclerView list = shown.get().findViewById(R.id.recyclerView);
        assertEquals("20", count(list, 20));
        for (int i = 0; i < 4; i++) drag(list, list.getHeight() - 5, 5); // to the list's end: the next page comes
        assertEquals("21", count(list, 21));

        shown.pause().resume(); // the user leaves the list and comes back: it shows its first page again, where it stood
        assertEquals("20", count(list, 20));
        pause();
        drag(list, 5, list.getHeight() / 2f); // a little back up, then to the end again
        for (int i = 0; i < 4; i++) drag(list, list.getHeight() - 5, 5);
        assertEquals("21", count(list, 21));
    }

    @Test
    public void theGroupsMakerRemovesAMember() throws Exception {
        com.chinamobile.mcloud.sdk.sharegroup.setting.CloudSdkShareGroupSettingActivity setting = openSettings("13900000001");
        pause();
        setting.findViewById(R.id.ll_group_share_setting_group_member_grid_view_arrow).performClick();
        com.chinamobile.mcloud.sdk.sharegroup.manage.CloudSdkManageShareGroupMemberActivity manage = open(
                shadowOf(setting).getNextStartedActivityForResult().intent, com.chinamobile.mcloud.sdk.sharegroup.manage.CloudSdkManageShareGroupMemberActivity.class);
        RecyclerView members = manage.findViewById(R.id.rv_group_member);
        RecyclerView.ViewHolder other = row(members, 1);
        assertEquals("139****0001", ((TextView) other.itemView.findViewById(R.id.tv_group_share_setting_member_supervisor_item_member_name)).getText().toString());
        pause();
        other.itemView.findViewById(R.id.iv_normal).performClick(); // chosen
        manage.findViewById(R.id.selected_title_bar).findViewById(R.id.tv_widget_right).performClick(); // delete
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_positive).performClick();

        assertEquals("1", await(() -> members.getAdapter().getItemCount() == 1 ? "1" : null)); // the list as the cloud now holds it
    }
}
