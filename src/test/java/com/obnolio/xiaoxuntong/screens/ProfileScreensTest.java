package com.obnolio.xiaoxuntong.screens;

import static com.obnolio.xiaoxuntong.screens.CircleScreensTest.await;
import static com.obnolio.xiaoxuntong.screens.CircleScreensTest.idle;
import static com.obnolio.xiaoxuntong.screens.CircleScreensTest.layout;
import static com.obnolio.xiaoxuntong.screens.CircleScreensTest.showsText;
import static com.obnolio.xiaoxuntong.screens.CircleScreensTest.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.Microschool;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.screens.classreport.ClassAlbumScreen;
import com.obnolio.xiaoxuntong.screens.classreport.ClassReportPhotoScreen;
import com.obnolio.xiaoxuntong.service.MessageService;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;
import com.obnolio.xiaoxuntong.widget.photopicker.MSImagePickerActivity;
import com.obnolio.xiaoxuntong.widget.photopicker.MSImagePreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.school.ForumCommands;
import standin.school.SchoolServer;
import standin.school.SchoolStore;

/**
 * The class album and profile jobs of the circle group as the app opens them (by id through
 * Engine), logged in as a teacher against the school stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatar is clipped from the window's pixels
public class ProfileScreensTest {
    private static final SchoolServer server = SchoolServer.shared(); // before ServerConfig is read
    private static final AtomicInteger PHONES = new AtomicInteger(13700000);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Microschool activity;
    private Engine engine;
    private SchoolStore.User user;
    private MessageService service;

    /** A new teacher logs in through the login screen with the password, as CampusScreensTest does. */
    @Before
    public void logIn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the app keeps its pictures there
        user = server.store.addUser(PHONES.incrementAndGet() + "000", "pw", "Teacher Li", (byte) 1);
        server.store.addIdentity(user, "First School", "EC1");
        server.store.addClass(user, "Class 1", server.store.addContact(user, "Parent Wu", "13811112222", (byte) 2));
        activity = (Microschool) NoticeScreensTest.logIn(server, user);
        engine = Engine.getInstance();
        service = engine.getMessageService();
    }

    /** Engine outlives the test: its screen's progress dialog goes while this test's looper runs; then the teacher logs out and closes the app. */
    @After
    public void closeDialogs() throws InterruptedException {
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled(); // no answer of this test lands in the next
        if (engine != null && engine.getCurrentScreen() != null) {
            engine.getCurrentScreen().cancelInProgress();
        }
        idle();
        NoticeScreensTest.logOut(service);
        CampusScreensTest.closeApp(activity);
    }

    private void show(int id) {
        engine.showScreenWithHistory(id);
        idle();
    }

    private File photo(String name) throws Exception {
        File photo = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap red = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /**
     * Of two classes the one picked on 9999 opens its albums (10000); photos picked there go
     * up into a new album (10001); the album's photo (10002) opens in the viewer once storage may be
     * read, which is asked for first.
     */
    @Test
    public void pickedClassAlbumGetsAPhotoThatIsViewed() throws Exception {
        File photo = folder.newFile("outing.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        server.store.addClass(user, "Class 2");
        String[] storage = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000); // the device's free space
        show(9999);
        RecyclerView classes = engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.rv_class_report_albums);
        await("both classes listed", () -> classes.getAdapter().getItemCount() == 2);
        layout(classes);
        classes.getChildAt(1).performClick();
        await("albums of Class 2", () -> engine.getCurrentScreen() instanceof ClassAlbumScreen);

        ((TopBar) engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.top_bar)).getRightLayout().performClick();
        idle();
        textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick(); // the album, not the camera
        idle();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(MSImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("KEY_SELECTED_IMAGES", new ArrayList<>(Arrays.asList(new ImageItem(photo.getPath())))));
        idle();
        RecyclerView targets = engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.rv_class_report_albums);
        layout(targets);
        targets.getChildAt(0).performClick(); // the "add album" row: the new album receives the photos
        View dialog = ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes2.content_input).getRootView();
        ((EditText) dialog.findViewById(AppResources.IdRes2.content_input)).setText("Sports day");
        dialog.findViewById(AppResources.IdRes2.btn_ok).performClick();
        await("back on the albums", () -> engine.getCurrentScreen() instanceof ClassAlbumScreen
                && ((RecyclerView) engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.rv_class_report_albums))
                        .getAdapter().getItemCount() == 2); // the album and the "add" cell
        RecyclerView albums = engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.rv_class_report_albums);
        layout(albums);
        albums.getChildAt(0).performClick();
        await("album photos", () -> engine.getCurrentScreen() instanceof ClassReportPhotoScreen);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        RecyclerView groups = engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.rv_class_report_photos);
        layout(groups);
        View cell = ((RecyclerView) groups.getChildAt(0).findViewById(AppResources.IdRes2.rv_class_report_photos_unit))
                .getChildAt(0).findViewById(AppResources.IdRes2.item_class_report_photo);
        cell.performClick();
        assertTrue(showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(R.string.gallery_permission_request_tip)));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        cell.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(MSImagePreviewActivity.class.getName(), viewer.getComponent().getClassName());
        List<ImageItem> shown = (List<ImageItem>) viewer.getSerializableExtra("KEY_IMAGE_LIST");
        assertEquals(1, shown.size());
        assertTrue(server.http.files.entrySet().stream().anyMatch(file -> shown.get(0).getPath().endsWith(file.getKey())
                && Arrays.equals(new byte[] {1, 2, 3}, file.getValue())));
    }

    /** Picks the album's menu item (upload, manage, rename, delete) on the album's photos (10002). */
    private void albumMenu(int item) {
        ((TopBar) engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.top_bar)).getRightBtn().performClick();
        idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView items = menu.getContentView().findViewById(AppResources.IdRes2.rv_menu_popupwindow_layout);
        layout(items);
        items.getChildAt(item).performClick();
        idle();
    }

    private RecyclerView albumPhotos() {
        RecyclerView groups = engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.rv_class_report_photos);
        layout(groups);
        return groups;
    }

    /**
     * A photo uploaded from an album's menu (10002) is listed; in manage mode it is picked and
     * deleted on the server; the album is renamed, then deleted.
     */
    @Test
    public void albumMenuUploadsManagesRenamesAndDeletes() throws Exception {
        File photo = folder.newFile("party.jpg");
        Files.write(photo.toPath(), new byte[] {4, 5, 6});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000); // the device's free space
        show(9999); // the only class opens its albums
        await("albums", () -> engine.getCurrentScreen() instanceof ClassAlbumScreen);
        RecyclerView albums = engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.rv_class_report_albums);
        layout(albums);
        albums.getChildAt(albums.getChildCount() - 1).performClick(); // the "add album" cell
        View dialog = ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes2.content_input).getRootView();
        ((EditText) dialog.findViewById(AppResources.IdRes2.content_input)).setText("Party");
        dialog.findViewById(AppResources.IdRes2.btn_ok).performClick();
        await("album listed", () -> albums.getAdapter().getItemCount() == 2);
        layout(albums);
        albums.getChildAt(0).performClick();
        await("album photos", () -> engine.getCurrentScreen() instanceof ClassReportPhotoScreen);

        albumMenu(0);
        textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick();
        idle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("KEY_SELECTED_IMAGES", new ArrayList<>(Arrays.asList(new ImageItem(photo.getPath())))));
        await("photo listed", () -> albumPhotos().getAdapter().getItemCount() == 1);

        albumMenu(1);
        RecyclerView photos = albumPhotos().getChildAt(0).findViewById(AppResources.IdRes2.rv_class_report_photos_unit);
        photos.getChildAt(0).findViewById(AppResources.IdRes2.item_class_report_photo).performClick(); // picks it
        engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.ll_class_report_photos_control).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("photo gone", () -> albumPhotos().getAdapter().getItemCount() == 0);
        engine.back(); // the album, opened again, has no photos on the server
        await("albums again", () -> engine.getCurrentScreen() instanceof ClassAlbumScreen && engine.getCurrentScreen().getView() != null);
        RecyclerView again = engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.rv_class_report_albums);
        await("album listed again", () -> again.getAdapter().getItemCount() == 2);
        layout(again);
        again.getChildAt(0).performClick();
        await("album photos again", () -> engine.getCurrentScreen() instanceof ClassReportPhotoScreen);
        assertEquals(0, albumPhotos().getAdapter().getItemCount());

        albumMenu(2); // rename
        View rename = ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes2.content_input).getRootView();
        ((EditText) rename.findViewById(AppResources.IdRes2.content_input)).setText("Spring party");
        rename.findViewById(AppResources.IdRes2.btn_ok).performClick();
        TopBar bar = engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.top_bar);
        await("new name shown", () -> "Spring party".contentEquals(bar.getTitle().getText()));
        albumMenu(3); // delete: the screen closes and the album is gone from the list
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("albums without it", () -> engine.getCurrentScreen() instanceof ClassAlbumScreen && engine.getCurrentScreen().getView() != null
                && ((RecyclerView) engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.rv_class_report_albums))
                        .getAdapter().getItemCount() == 1);
    }

    private void tap(int id, Class<?> opens) {
        engine.getCurrentScreen().getView().findViewById(id).performClick();
        idle();
        assertEquals(opens, engine.getCurrentScreen().getClass());
    }

    /**
     * My page (21) opens my info (23), whose name and signature rows open their editors (28,
     * 85), and the teaching info (24), whose change button opens its request (26) and back again.
     */
    @Test
    public void myPageOpensMyInfoAndTheTeachingInfo() {
        show(21);
        tap(AppResources.IdRes2.setting_my_info_btn, UserInfoScreen.class);
        tap(AppResources.IdRes2.user_info_name_btn, ChangeNameScreen.class);
        engine.goBack();
        idle();
        tap(AppResources.IdRes2.user_info_sign_btn, ChangeSignatureScreen.class);
        show(21);
        tap(AppResources.IdRes2.setting_class_info_btn, TeachInfoFragment.class);
        tap(AppResources.IdRes2.btn_chg_teacher_info, ChangeTeachInfoScreen.class);
        ((TopBar) engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.top_bar))
                .getLeftLayout().performClick();
        idle();
        assertEquals(TeachInfoFragment.class, engine.getCurrentScreen().getClass());
    }

    /** The signature editor (85) takes a signature typed and the keyboard's done key, which sends no key event. */
    @Test
    public void theSignatureEditorTakesTheKeyboardsDoneKey() {
        show(21);
        tap(AppResources.IdRes2.setting_my_info_btn, UserInfoScreen.class);
        tap(AppResources.IdRes2.user_info_sign_btn, ChangeSignatureScreen.class);
        EditText field = engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.input_signature);
        NoticeScreensTest.type(field, "hello");
        field.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).performEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("hello", field.getText().toString());
    }

    /** Rule: a teaching info change (26) with no number or a malformed one is refused on the spot, and nothing is sent. */
    @Test
    public void teachingInfoChangeNeedsAWellFormedNumber() {
        server.socket.received.clear();
        show(26);
        View screen = engine.getCurrentScreen().getView();
        EditText number = screen.findViewById(AppResources.IdRes2.phone_number_et);
        number.setText("");
        screen.findViewById(AppResources.IdRes2.confirm_btn).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_input_check_phone_number_not_empty),
                ShadowToast.getTextOfLatestToast());
        number.setText("1381111");
        screen.findViewById(AppResources.IdRes2.confirm_btn).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_input_phone_number), ShadowToast.getTextOfLatestToast());
        idle();
        assertTrue(!server.socket.received.contains(4659));
    }

    /** My page (21) shows how many topics the server keeps of the user. */
    @Test
    public void myPageShowsTheTopicCountTheServerKeeps() throws Exception {
        for (int i = 1; i <= 2; i++) {
            ForumCommands.Topic topic = new ForumCommands.Topic();
            topic.id = 800000 + PHONES.get() * 10L + i;
            topic.forumId = user.classes.get(0).classId;
            topic.author = user.userId;
            topic.content = "topic " + i;
            server.socket.forum.topics.put(topic.id, topic);
        }
        show(21);
        String count = RuntimeEnvironment.getApplication().getString(R.string.personal_page_count, "2");
        await("count shown", () -> count.contentEquals(((TextView) engine.getCurrentScreen().getView()
                .findViewById(AppResources.IdRes2.setting_my_page_tip)).getText()));
    }

    /** The sex and the birthday changed on my info (23) go to the server, are kept and shown again. */
    @Test
    public void sexAndBirthdayChangedOnMyInfoAreKeptAndShownAgain() throws Exception {
        server.socket.received.clear();
        show(23);
        View screen = engine.getCurrentScreen().getView();
        screen.findViewById(AppResources.IdRes2.user_info_sex_btn).performClick();
        AlertDialog sex = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(sex).clickOnItem(1);
        sex.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.findViewById(AppResources.IdRes2.user_info_birthday_btn).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birthday.updateDate(2001, 2, 9);
        birthday.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        await("both changes sent", () -> server.socket.received.stream().filter(command -> command == 4705).count() == 2);
        show(23);
        assertTrue(showsText(engine.getCurrentScreen().getView(), RuntimeEnvironment.getApplication().getString(R.string.women)));
        assertTrue(showsText(engine.getCurrentScreen().getView(), "2001-03-09"));
    }

    /** My info's avatar row (23) offers the album, whose photo is opened in the avatar clip (108). */
    @Test
    public void myInfoAvatarRowHandsThePickedPhotoToTheClip() throws Exception {
        File photo = photo("me.png");
        show(23);
        View screen = engine.getCurrentScreen().getView();
        screen.findViewById(AppResources.IdRes2.user_info_avatar_btn).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(AppResources.IdRes2.pop_layout).getVisibility());
        screen.findViewById(AppResources.IdRes2.avatar_photos_btn).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        idle();
        assertTrue(engine.getCurrentScreen() instanceof AvatarClipScreen);
        assertTrue(((ImageView) engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.src_pic)).getDrawable() != null);
    }

    /** A photo picked on the avatar screen (58) is clipped (108) to a square sent to the server; the user info (23) follows. */
    @Test
    public void avatarPickedOnTheAvatarScreenIsClippedAndStored() throws Exception {
        File photo = photo("me.png");
        show(58);
        View screen = engine.getCurrentScreen().getView();
        screen.findViewById(AppResources.IdRes2.set_avatar_btn).performClick();
        screen.findViewById(AppResources.IdRes2.avatar_photos_btn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        assertTrue(engine.getCurrentScreen() instanceof AvatarClipScreen);
        engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.modify_avatar_save).performClick();
        idle();
        assertTrue(engine.getCurrentScreen() instanceof UserInfoScreen);
        await("avatar sent", () -> server.socket.received.contains(4705));
        Bitmap clipped = BitmapFactory.decodeFile(UserInfoManager.getInstance().getUserInfo().getAvatar());
        assertEquals(clipped.getWidth(), clipped.getHeight());
        int middle = clipped.getPixel(clipped.getWidth() / 2, clipped.getHeight() / 2); // the photo, not the window behind it
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60);
    }
}
