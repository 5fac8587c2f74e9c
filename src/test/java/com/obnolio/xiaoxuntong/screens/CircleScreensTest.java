package com.obnolio.xiaoxuntong.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.Microschool;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ack.AckClassReportAlbum;
import com.obnolio.xiaoxuntong.ack.AckUserClass;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.ForumAuthor;
import com.obnolio.xiaoxuntong.forum.ForumDao;
import com.obnolio.xiaoxuntong.forum.ForumDbManager;
import com.obnolio.xiaoxuntong.forum.ForumImage;
import com.obnolio.xiaoxuntong.forum.ForumPageState;
import com.obnolio.xiaoxuntong.forum.PhotoUploadManager;
import com.obnolio.xiaoxuntong.forum.UploadImageInfo;
import com.obnolio.xiaoxuntong.forum.UploadImageState;
import com.obnolio.xiaoxuntong.forum.VideoDraftManager;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoBucketState;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoResultStore;
import com.obnolio.xiaoxuntong.screens.applications.ApplicationsScreen;
import com.obnolio.xiaoxuntong.screens.applications.MessagesScreen;
import com.obnolio.xiaoxuntong.screens.classreport.ClassAlbumScreen;
import com.obnolio.xiaoxuntong.screens.classreport.ClassReportPhotoScreen;
import com.obnolio.xiaoxuntong.setting.TeachInfoManager;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.PullToRefreshListView;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.VideoRecorderView;
import com.obnolio.xiaoxuntong.widget.wheelview.WheelView;
import com.obnolio.xiaoxuntong.widget.photopicker.MSCameraPickerActivity;
import com.obnolio.xiaoxuntong.widget.photopicker.MSImagePickerActivity;
import com.obnolio.xiaoxuntong.widget.photopicker.MSImagePreviewActivity;
import com.obnolio.xiaoxuntong.widget.photopicker.MSImageSelectActivity;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;
import com.obnolio.xiaoxuntong.widget.photopicker.PhotoPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.school.ForumCommands;
import standin.school.SchoolServer;
import standin.school.SchoolStore;

import static org.robolectric.Shadows.shadowOf;

/**
 * The circle group's jobs as the app opens them (by id through Engine), logged in as a teacher
 * against the school stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatar is clipped from a photo's pixels
public class CircleScreensTest {
    private static final SchoolServer server = SchoolServer.shared(); // before ServerConfig is read
    private static final AtomicInteger PHONES = new AtomicInteger(13900000);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public TestName test = new TestName();

    private Microschool activity;
    private Engine engine;
    private SchoolStore.User user;

    /** A new teacher logs in through the login screen with the password, as CampusScreensTest does. */
    @Before
    public void logIn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the app keeps its pictures there
        user = server.store.addUser(PHONES.incrementAndGet() + "000", "pw", "Teacher Li", (byte) 1);
        server.store.addIdentity(user, "First School", "EC1");
        server.store.addClass(user, "Class 1", server.store.addContact(user, "Parent Wu", "13811112222", (byte) 2));
        user.schoolAdmin = test.getMethodName().equals("forumBackgroundIsClippedAndUploaded"); // an administrator changes the forum's header
        if (test.getMethodName().equals("forumListOpensTheTopicsOfTheChosenForum")) {
            server.store.addClass(user, "Class 2"); // a teacher of two classes, each with its forum
        }
        activity = (Microschool) NoticeScreensTest.logIn(server, user);
        engine = Engine.getInstance();
        // the forum screens take the first class and its forum from what the login's contact sync and forum list gave the app
        // (they look once)
        long classId = user.classes.get(0).classId;
        await("the login's class and forum", () -> ContactManager2.getInstance2().getClasses().stream().anyMatch(c -> c.groupId == classId)
                && ForumDbManager.getInstance().getForums().stream().anyMatch(forum -> forum.getClassId() == classId));
    }

    /**
     * Engine outlives the test: its screen's progress dialog goes while this test's looper runs. The user then logs out, so
     * that no late answer to this test's session (a forum list) lands in the next test's app, and closes the app.
     */
    @After
    public void closeDialogs() throws InterruptedException {
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled(); // no answer of this test lands in the next
        if (engine != null && engine.getCurrentScreen() != null) {
            engine.getCurrentScreen().cancelInProgress();
        }
        idle();
        if (engine != null && engine.getMessageService() != null) {
            NoticeScreensTest.logOut(engine.getMessageService());
        }
        CampusScreensTest.closeApp(activity);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what + ", server got " + server.socket.received,
                    System.currentTimeMillis() < end);
            Thread.sleep(50);
            idle();
        }
    }

    private <T extends Fragment> T shown(Class<T> screen) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (screen.isInstance(fragment)) {
                return screen.cast(fragment);
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not shown");
    }

    private void show(int id) {
        engine.showScreenWithHistory(id);
        idle();
    }

    private ForumCommands.Topic onlyTopic() {
        return server.socket.forum.topics.values().stream()
                .filter(t -> t.author == user.userId).findFirst().orElse(null);
    }

    /** The circle's forum tabs (148, as the forum list's back opens them) on the class tab, which loads the class forum's topics. */
    private ForumTopicListScreen classForum() throws Exception {
        show(148);
        ((ViewPager) shown(ClassForumFragment.class).getView().findViewById(R.id.edu_circle_viewpager)).setCurrentItem(1, false);
        await("class forum", () -> ForumDao.getInstance().getForumId() == user.classes.get(0).classId);
        return (ForumTopicListScreen) engine.getCurrentScreen();
    }

    private void publish(String text) throws Exception {
        NoticeScreensTest.longPress(((TopBar) classForum().getView().findViewById(AppResources.IdRes2.top_bar)).getRightLayout()); // 68
        publishDraft(text);
    }

    /** A topic of the class forum, once published, leaves the app on the circle tab (159), whose page shows its row; it is listed in the forum list's forum (73), liked and commented on through its row's menu (an empty comment refused), and deleted. */
    @Test
    public void classCircleTopicIsLikedCommentedAndDeleted() throws Exception {
        show(159);
        assertTrue(engine.getCurrentScreen() instanceof CircleNewScreen);
        publish("sports day on friday");
        await("the circle page after the publish", () -> engine.getCurrentScreen() instanceof CircleNewScreen); // its tab bar: afterAPublishTheTabsOpenTheirPages
        View circle = engine.getCurrentScreen().getView();
        await("the topic's row shown on the circle page", () -> {
            TextView content = textView(circle, "sports day on friday");
            return content != null && content.isShown() && content.getHeight() > 0
                    && ((View) content.getParent().getParent()).getHeight() > 0; // the row, a ForumHotItemLayout
        });
        ForumCommands.Topic topic = onlyTopic();
        ForumTopicListScreen list = forumFromTheList();
        await("topic listed", () -> {
            layout(list.getView());
            return showsText(list.getView(), "sports day on friday");
        });

        rowMenu(list).findViewById(AppResources.IdRes2.pop_menu_item_send_like_rl).performClick();
        await("like stored", () -> topic.likes.containsKey(user.userId));

        rowMenu(list).findViewById(AppResources.IdRes2.pop_menu_item_send_comment_rl).performClick();
        View reply = list.getView().findViewById(AppResources.IdRes2.reply_comment_pop_window_layout);
        assertEquals(View.VISIBLE, reply.getVisibility());
        reply.findViewById(AppResources.IdRes2.send_btn).performClick();
        assertEquals(activity.getString(R.string.empty_msg_alarm), ShadowToast.getTextOfLatestToast());
        ((EditText) reply.findViewById(AppResources.IdRes2.input_ed)).setText("see you there");
        reply.findViewById(AppResources.IdRes2.send_btn).performClick();
        await("comment stored", () -> topic.comments.size() == 1);
        assertEquals("see you there", topic.comments.get(0).content);
        await("comment shown", () -> ForumDao.getInstance().getTopics().get(0).getComments().size() == 1);

        AlertDialog confirm = (AlertDialog) list.showDeleteTopicDialog(0);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("topic deleted", () -> onlyTopic() == null);
        await("topic gone from the list", () -> ForumDao.getInstance().getTopics().isEmpty());
    }

    /** The like and comment menu of the topic list's first row, as its comment icon opens it. */
    private View rowMenu(ForumTopicListScreen list) {
        layout(list.getView());
        list.getView().findViewById(AppResources.IdRes.comment_iv).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** A hot topic on the circle page (159) opens its detail (72) with its comments. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void hotTopicDetailShowsItsComments() throws Exception {
        ForumCommands.Topic topic = hotTopic("lost a glove");
        ForumCommands.Comment found = new ForumCommands.Comment();
        found.authorName = "Parent Zhao";
        found.content = "found it";
        topic.comments.add(found);
        Callable<View> commentIcon = () -> ((View) textView(engine.getCurrentScreen().getView(), "lost a glove").getParent().getParent())
                .findViewById(AppResources.IdRes2.comment_iv); // in the topic's row, a ForumHotItemLayout
        await("the row's comment icon shown", () -> commentIcon.call().isShown() && commentIcon.call().getHeight() > 0);
        commentIcon.call().performClick();
        idle();
        ForumTopicDetailScreen detail = shown(ForumTopicDetailScreen.class);
        await("detail", () -> showsText(detail.getView(), "lost a glove"));
        ListView comments = detail.getView().findViewById(AppResources.IdRes2.commentsLv);
        assertEquals(1, comments.getAdapter().getCount());
        server.socket.forum.topics.remove(topic.id);
    }

    /** The apps tab's class circle (159) opens a topic with no comments by a touch on its text; its detail's (72) comment icon menu takes a like and two typed comments, which the server stores and the detail lists; the reply bar shows only while one is written. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void topicWithNoCommentsTakesALikeAndTwoCommentsFromItsDetail() throws Exception {
        ForumCommands.Topic topic = topic("bake sale");
        View detail = touchTheTopic("bake sale");
        await("detail", () -> showsText(detail, "bake sale"));
        View reply = detail.findViewById(AppResources.IdRes2.reply_comment_pop_window_layout);
        assertFalse(reply.isShown());

        NoticeScreensTest.tap(detail.findViewById(AppResources.IdRes2.comment_iv));
        NoticeScreensTest.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(AppResources.IdRes2.pop_menu_item_send_like_rl));
        await("like stored and listed", () -> topic.likes.containsKey(user.userId) && showsText(detail, "Teacher Li"));
        for (String text : new String[] {"I will bring cookies", "me too"}) {
            comment(detail, topic, text);
        }
        assertEquals(2, topic.comments.size());
        assertEquals(2, ((ListView) detail.findViewById(AppResources.IdRes2.commentsLv)).getAdapter().getCount());
        server.socket.forum.topics.remove(topic.id);
    }

    /** A topic with two pictures and four comments opens its detail (72) from the circle page (159); a finger's drag scrolls the page, the reply bar shows whole at the window's foot while a comment is written, and a fifth and a sixth comment, sent by touches, are seen by scrolling. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void topicWithTwoPicturesAndFourCommentsScrollsToItsNewComments() throws Exception {
        ForumCommands.Topic topic = topic("field trip");
        topic.pictures = new String[2];
        for (int i = 0; i < 2; i++) {
            server.http.files.put("forum/" + topic.id + "/" + i + ".png", Files.readAllBytes(new File(picture(folder.newFile(), 400, 300)).toPath()));
            topic.pictures[i] = SchoolServer.httpBase() + "forum/" + topic.id + "/" + i + ".png";
        }
        for (int i = 1; i <= 4; i++) {
            ForumCommands.Comment comment = new ForumCommands.Comment();
            comment.id = topic.id * 10 + i;
            comment.authorName = "Parent Zhao";
            comment.content = "comment " + i;
            topic.comments.add(comment);
        }
        View detail = touchTheTopic("field trip");
        await("detail", () -> showsText(detail, "comment 4"));
        for (String text : new String[] {"comment 5", "comment 6"}) {
            scrollUntilShown(detail.findViewById(AppResources.IdRes2.comment_iv), 1);
            comment(detail, topic, text);
            assertTrue("the new comment lies below the page", scrollUntilShown(textView(detail, text), -1) > 0);
        }
        assertEquals(6, ((ListView) detail.findViewById(AppResources.IdRes2.commentsLv)).getAdapter().getCount());
        server.socket.forum.topics.remove(topic.id);
    }

    /** The circle page (159) reached by touches, and its topic touched on its text: its detail's (72) page. */
    private View touchTheTopic(String content) throws Exception {
        View circle = touchTheCircle();
        await("the topic on the circle page", () -> textView(circle, content) != null);
        NoticeScreensTest.tap(textView(circle, content));
        return shown(ForumTopicDetailScreen.class).getView();
    }

    /** A comment written from the detail's (72) comment icon menu: the reply bar shows whole in the window while it is written and hides once it is sent; the server stores the comment and the detail lists it. */
    private void comment(View detail, ForumCommands.Topic topic, String text) throws Exception {
        NoticeScreensTest.tap(detail.findViewById(AppResources.IdRes2.comment_iv));
        NoticeScreensTest.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(AppResources.IdRes2.pop_menu_item_send_comment_rl));
        idle();
        View reply = detail.findViewById(AppResources.IdRes2.reply_comment_pop_window_layout);
        int[] at = new int[2];
        reply.getLocationInWindow(at);
        assertTrue("the reply bar shown whole", reply.isShown() && reply.getHeight() > 0 && at[1] >= 0 && at[1] + reply.getHeight() <= detail.getRootView().getHeight());
        NoticeScreensTest.type(reply.findViewById(AppResources.IdRes2.input_ed), text);
        NoticeScreensTest.tap(reply.findViewById(AppResources.IdRes2.send_btn));
        assertFalse(reply.isShown());
        await("comment stored and listed", () -> topic.comments.stream().anyMatch(c -> text.equals(c.content)) && showsText(detail, text));
    }

    /** Finger drags on the middle of the window, up the page (1, to what lies above) or down it (-1), until the view is seen whole; the view moves with each drag. The drags made are answered. */
    public static int scrollUntilShown(View view, int direction) {
        View window = view.getRootView();
        for (int drags = 0; ; drags++) {
            android.graphics.Rect seen = new android.graphics.Rect();
            if (view.getGlobalVisibleRect(seen) && seen.height() == view.getHeight()) {
                return drags;
            }
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue("not reached by dragging", drags < 10);
            float x = window.getWidth() / 2f, y = window.getHeight() / 2f, dy = direction * window.getHeight() / 4f;
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) {
                window.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
            }
            window.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_MOVE, x, y + dy, 0)); // the finger rests before it lifts: no fling
            window.dispatchTouchEvent(MotionEvent.obtain(0, 420, MotionEvent.ACTION_UP, x, y + dy, 0));
            idle();
            int[] moved = new int[2];
            view.getLocationInWindow(moved);
            assertTrue("the page did not move with the finger", moved[1] != at[1]);
        }
    }

    /** A topic's video the server lacks closes the player (155) with its error, back on the detail. */
    @Test
    public void topicVideoThatFailsToDownloadClosesThePlayer() throws Exception {
        ForumCommands.Topic topic = hotTopic("our lost play");
        topic.video = SchoolServer.httpBase() + "forum/video/missing.mp4";
        textView(engine.getCurrentScreen().getView(), "our lost play").performClick();
        idle();
        await("detail", () -> shown(ForumTopicDetailScreen.class).getView().findViewById(AppResources.IdRes2.video_rellay).getVisibility() == View.VISIBLE);
        shown(ForumTopicDetailScreen.class).getView().findViewById(AppResources.IdRes2.video_rellay).performClick();
        idle();
        surfaceReady(shown(VideoPlayerScreen.class).getView().findViewById(AppResources.IdRes2.surface_view_player));
        await("the player closed", () -> engine.getCurrentScreen() instanceof ForumTopicDetailScreen);
    }

    /** A topic's video is tapped in its detail; the full-screen player (155) downloads it and plays it, and back closes it. */
    @Test
    public void topicVideoIsDownloadedAndPlayed() throws Exception {
        server.http.files.put("forum/video/" + user.userId + ".mp4", new byte[] {0, 0, 0, 24, 1});
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ForumCommands.Topic topic = hotTopic("our class play");
        topic.video = SchoolServer.httpBase() + "forum/video/" + user.userId + ".mp4";
        textView(engine.getCurrentScreen().getView(), "our class play").performClick();
        idle();
        await("detail", () -> showsText(shown(ForumTopicDetailScreen.class).getView(), "our class play") // the topic the server sent is bound
                && shown(ForumTopicDetailScreen.class).getView().findViewById(AppResources.IdRes2.video_rellay).getVisibility() == View.VISIBLE);
        shown(ForumTopicDetailScreen.class).getView().findViewById(AppResources.IdRes2.video_rellay).performClick();
        idle();
        surfaceReady(shown(VideoPlayerScreen.class).getView().findViewById(AppResources.IdRes2.surface_view_player));
        await("video playing", () -> !players.isEmpty() && players.get(0).isPlaying());
        assertTrue(engine.getCurrentScreen() instanceof VideoPlayerScreen); // not closed as a missing file

        activity.onBackPressed(); // the player closes on the detail, whose backs go on as without the video
        idle();
        assertTrue(engine.getCurrentScreen() instanceof ForumTopicDetailScreen);
        activity.onBackPressed();
        idle();
        assertTrue(engine.getCurrentScreen() instanceof CircleNewScreen);
        activity.onBackPressed();
        idle();
        assertFalse(engine.getCurrentScreen() instanceof CircleNewScreen);
        server.socket.forum.topics.remove(topic.id);
        VideoDraftManager.getInstance().clear();
    }

    /** A hot topic deleted on the server before it is tapped: its detail closes again. */
    @Test
    public void detailOfADeletedTopicCloses() throws Exception {
        ForumCommands.Topic topic = hotTopic("sold out");
        server.socket.forum.topics.remove(topic.id);
        long asked = server.socket.received.stream().filter(c -> c == 16673).count();
        textView(engine.getCurrentScreen().getView(), "sold out").performClick();
        await("detail asked for and closed", () -> server.socket.received.stream().filter(c -> c == 16673).count() > asked
                && engine.getCurrentScreen() instanceof CircleNewScreen);
    }

    /** A topic of the class forum on the server, listed among the circle page's (159) hot topics. */
    private ForumCommands.Topic hotTopic(String content) throws Exception {
        ForumCommands.Topic topic = topic(content);
        show(159);
        await("hot topic", () -> textView(engine.getCurrentScreen().getView(), content) != null);
        return topic;
    }

    /** A topic of the user's class, with no comments, held by the server. */
    private ForumCommands.Topic topic(String content) {
        ForumCommands.Topic topic = new ForumCommands.Topic();
        topic.id = 700000 + PHONES.get();
        topic.forumId = user.classes.get(0).classId;
        topic.authorName = "Parent Wu";
        topic.content = content;
        server.socket.forum.topics.put(topic.id, topic);
        return topic;
    }

    /** The applications tab touched, then its class circle tile: the circle page (159) shown. */
    private View touchTheCircle() throws Exception {
        NoticeScreensTest.tapTab(activity, AppResources.IdRes2.tv_new_ui_applications);
        NoticeScreensTest.tap(activity.findViewById(AppResources.IdRes2.class_circle_layout));
        await("the circle page", () -> engine.getCurrentScreen() instanceof CircleNewScreen && engine.getCurrentScreen().getView() != null);
        return engine.getCurrentScreen().getView();
    }

    static String picture(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The class forum's publish screen (68) with its first tile's popup item tapped. */
    private ForumPublishTopicScreen tapPopupItem(int item) throws Exception {
        NoticeScreensTest.longPress(((TopBar) classForum().getView().findViewById(AppResources.IdRes2.top_bar)).getRightLayout());
        ForumPublishTopicScreen screen = shown(ForumPublishTopicScreen.class);
        GridView grid = screen.getView().findViewById(AppResources.IdRes2.uploadImagesGv);
        NoticeScreensTest.tap(grid.getChildAt(0).findViewById(AppResources.IdRes2.thumbnailIv));
        NoticeScreensTest.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
        return screen;
    }

    /** The publish screen's (68) text typed after a touch on its field, and sent from its top bar. */
    private void publishDraft(String text) throws Exception {
        ForumPublishTopicScreen screen = shown(ForumPublishTopicScreen.class);
        NoticeScreensTest.type(screen.getView().findViewById(AppResources.IdRes2.content_ed), text);
        NoticeScreensTest.tap(((TopBar) screen.getView().findViewById(AppResources.IdRes2.top_bar)).getRighTextView());
        await("topic on the server", () -> onlyTopic() != null);
    }

    /** The album picker as the publish screen's album item opens it: the device's one photo (side pixels square) in its buckets (112), then the bucket's grid (75) showing it. */
    private ImageView albumGridPhoto(String name, int side) throws Exception {
        PhotoUploadManager.getInstance().clearData();
        PhotoBucketState.getInstance().reset();
        MediaStoreStandIn.photos = new String[] {picture(folder.newFile(name), side, side)};
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions());
        tapPopupItem(AppResources.IdRes2.item_two);
        ListView buckets = shown(BucketListScreen.class).getView().findViewById(AppResources.IdRes2.bucket_lv);
        await("buckets listed", () -> buckets.getAdapter() != null && buckets.getAdapter().getCount() == 1);
        buckets.performItemClick(null, 0, 0);
        idle();
        GridView photos = shown(PhotoSelectScreen.class).getView().findViewById(AppResources.IdRes2.photoes_grid);
        ImageView photo = photos.getAdapter().getView(0, null, photos).findViewById(AppResources.IdRes2.child_image);
        await("photo shown", () -> photo.getDrawable() != null);
        return photo;
    }

    /** The publish screen (68) with the device's one photo picked in its album picker and confirmed. */
    private ForumPublishTopicScreen pickFromTheAlbum(String name) throws Exception {
        ImageView photo = albumGridPhoto(name, 300);
        View grid = shown(PhotoSelectScreen.class).getView();
        photo.performClick();
        await("photo prepared", () -> PhotoResultStore.getInstance().getResults().get(0).getState() == 2);
        grid.findViewById(AppResources.IdRes2.photo_sel_ok).performClick();
        idle();
        assertTrue(PhotoUploadManager.getInstance().getImages().get(0).isSelected());
        ((TopBar) shown(BucketListScreen.class).getView().findViewById(AppResources.IdRes2.top_bar)).getLeftLayout().performClick(); // the grid returns to the buckets
        idle();
        return shown(ForumPublishTopicScreen.class);
    }

    /** A picture chosen through the album picker: its buckets (112), the bucket's grid (75), back to publishing. */
    @Test
    public void topicWithAPictureFromTheAlbumPickerIsPublished() throws Exception {
        pickFromTheAlbum("album.png");
        publishDraft("from my album");
        assertEquals(1, onlyTopic().pictures.length);
    }

    /** The album grid (75) refuses a photo under 150 pixels a side, and a confirm with nothing picked. */
    @Test
    public void albumGridRefusesASmallPhotoAndAnEmptyPick() throws Exception {
        ImageView photo = albumGridPhoto("icon.png", 100);
        View grid = shown(PhotoSelectScreen.class).getView();
        photo.performClick();
        assertEquals("图片太小，请选择手机相册照片", ShadowToast.getTextOfLatestToast());
        grid.findViewById(AppResources.IdRes2.photo_sel_ok).performClick();
        assertEquals(activity.getString(R.string.tip_no_picture_selected), ShadowToast.getTextOfLatestToast());
        assertTrue(PhotoResultStore.getInstance().getResults().isEmpty());
    }

    /** The album item asks for the storage permission first; once it was refused for good, it points to the settings instead. */
    @Test
    public void albumItemWithoutStoragePermissionAsksAndAfterARefusalPointsToTheSettings() throws Exception {
        PhotoUploadManager.getInstance().clearData();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions());
        PreferenceUtil.getInstance().removeKeyValue("pickimagel_gallery_permission");
        tapPopupItem(AppResources.IdRes2.item_two);
        assertTrue(showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.gallery_permission_request_tip)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.onRequestPermissionsResult(MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode(),
                MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions(), new int[] {-1, -1}); // refused, don't ask again
        assertTrue(showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.gallery_permission_request_permanent_denied_tip)));
        assertTrue(engine.getCurrentScreen() instanceof ForumPublishTopicScreen);
    }

    /** A picture taken with the camera (Robolectric's stands in for the device) is kept on 74 and published. */
    @Test
    public void topicWithAPictureFromTheCameraIsPublished() throws Exception {
        PhotoUploadManager.getInstance().clearData();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        tapPopupItem(AppResources.IdRes2.item_one);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        picture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400, 300); // what the camera writes
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        shown(ForumPhotoSaveScreen.class).getView().findViewById(AppResources.IdRes2.save_btn).performClick();
        idle();
        publishDraft("taken just now");
        assertEquals(1, onlyTopic().pictures.length);
        assertTrue(onlyTopic().pictures[0].endsWith(".webp"));
    }

    /** The circle page's (159) "more" opens the forum list (95), whose class forum row opens that forum's topics (73). */
    private ForumTopicListScreen forumFromTheList() throws Exception {
        show(159);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // the device has room
        engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.class_more).performClick();
        idle();
        return tapClassForum("Class 1");
    }

    /** The forum list (95), reached by touches through the applications tab's class circle (159), opens each class's own topics (73) from its row, and back returns to the list. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void forumListOpensTheTopicsOfTheChosenForum() throws Exception {
        ForumCommands.Topic first = topic("field trip photos");
        ForumCommands.Topic second = new ForumCommands.Topic(); // the teacher's other class, Class 2 (see logIn)
        second.id = first.id + 1;
        second.forumId = user.classes.get(1).classId;
        second.authorName = "Parent Zhao";
        second.content = "science fair";
        server.socket.forum.topics.put(second.id, second);
        touchTheForumList();
        for (String[] row : new String[][] {{"Class 2", "science fair", "field trip photos"}, {"Class 1", "field trip photos", "science fair"}}) {
            ForumTopicListScreen list = tapClassForum(row[0]);
            assertEquals(row[0], ((TopBar) list.getView().findViewById(AppResources.IdRes2.top_bar)).getTitle().getText().toString());
            await(row[0] + "'s topics", () -> showsText(list.getView(), row[1]));
            assertFalse(showsText(list.getView(), row[2]));
            activity.onBackPressed();
            idle();
            assertTrue(engine.getCurrentScreen() instanceof ForumListScreen);
        }
        server.socket.forum.topics.remove(first.id);
        server.socket.forum.topics.remove(second.id);
    }

    /** A forum opened by touches through the applications tab's class circle (159) and its forum list (95) goes back, by its top bar and by the back key, to the forum list, whose back opens the circle (148), with no quit. */
    @Test
    public void forumFromTheListGoesBackToTheListAndThenToTheCircle() throws Exception {
        touchTheForumList();
        NoticeScreensTest.tap(((TopBar) tapClassForum("Class 1").getView().findViewById(AppResources.IdRes2.top_bar)).getLeftLayout());
        idle();
        tapClassForum("Class 1");
        activity.onBackPressed();
        idle();
        assertTrue(engine.getCurrentScreen() instanceof ForumListScreen);
        activity.onBackPressed();
        idle();
        assertTrue(shown(ClassForumFragment.class).isVisible());
        assertFalse(activity.isFinishing());
        touchTheAppsTabAndThenTheMessagesTab();
    }

    /** A topic published by touches from the forum list's class forum (73) leaves the app on the circle page (159), where the tab bar's applications tab and messages tab open their pages. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void afterAPublishTheTabsOpenTheirPages() throws Exception {
        touchTheForumList();
        NoticeScreensTest.longPress(((TopBar) tapClassForum("Class 1").getView().findViewById(AppResources.IdRes2.top_bar)).getRightLayout()); // 68
        publishDraft("class photo on monday");
        await("the circle page after the publish", () -> engine.getCurrentScreen() instanceof CircleNewScreen);
        touchTheAppsTabAndThenTheMessagesTab();
    }

    /** The tab bar's applications tab, touched, opens the apps page with its class circle tile; its messages tab then opens the messages page. */
    private void touchTheAppsTabAndThenTheMessagesTab() throws Exception {
        CampusScreensTest.tapBottomTab(AppResources.IdRes2.tv_new_ui_applications);
        await("the apps page with its circle tile", () -> engine.getCurrentScreen() instanceof ApplicationsScreen
                && activity.findViewById(AppResources.IdRes2.class_circle_layout).isShown());
        CampusScreensTest.tapBottomTab(AppResources.IdRes2.tv_new_ui_messages);
        await("the messages page", () -> engine.getCurrentScreen() instanceof MessagesScreen && engine.getCurrentScreen().getView().isShown());
    }

    /** The applications tab, its class circle tile and the circle's "more" touched, on a device with room: the forum list (95) shown. */
    private void touchTheForumList() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // the device has room
        NoticeScreensTest.tap(touchTheCircle().findViewById(AppResources.IdRes2.class_more));
        idle();
    }

    /** Touches the class's forum row of the forum list (95) shown, which opens its topics (73). */
    private ForumTopicListScreen tapClassForum(String className) throws Exception {
        ForumListScreen forums = shown(ForumListScreen.class);
        await("forum listed", () -> showsText(forums.getView(), className));
        NoticeScreensTest.tap(textView(forums.getView(), className));
        idle();
        return (ForumTopicListScreen) engine.getCurrentScreen();
    }

    /** A picture taken with the camera from a forum's topic list (73, its publish button's first item) is kept on 74 and published from 68. */
    @Test
    public void cameraPictureFromAForumsTopicListIsPublished() throws Exception {
        PhotoUploadManager.getInstance().clearData();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ForumTopicListScreen list = forumFromTheList();
        ((TopBar) list.getView().findViewById(AppResources.IdRes2.top_bar)).getRightLayout().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(AppResources.IdRes2.item_one).performClick();
        idle();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        picture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400, 300); // what the camera writes
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        shown(ForumPhotoSaveScreen.class).getView().findViewById(AppResources.IdRes2.save_btn).performClick();
        idle();
        publishDraft("taken from the list");
        assertEquals(1, onlyTopic().pictures.length);
    }

    /** Another's comment on my topic comes as a notice when the forums are loaded; its row opens the forum notices (82). */
    @Test
    public void commentOnMyTopicIsShownAmongTheForumNotices() throws Exception {
        PhotoUploadManager.getInstance().clearData();
        publish("who lost a scarf");
        ForumCommands.Comment comment = new ForumCommands.Comment();
        comment.id = 800000 + PHONES.get();
        comment.authorName = "Parent Wu";
        comment.content = "it is mine";
        onlyTopic().comments.add(comment);
        PullToRefreshListView topics = classForum().getView().findViewById(AppResources.IdRes2.pull_listview);
        await("notice row", () -> topics.getNoticeCommentLayout().getVisibility() == View.VISIBLE);
        topics.getNoticeCommentLayout().performClick();
        idle();
        ForumNoticeListScreen notices = shown(ForumNoticeListScreen.class);
        await("notice listed", () -> {
            layout(notices.getView());
            return showsText(notices.getView(), "it is mine");
        });
        server.socket.forum.topics.remove(onlyTopic().id);
    }

    /** A picked picture's tile opens the upload list (88), whose delete takes it out of the draft. */
    @Test
    public void pickedPictureIsDeletedFromTheUploadList() throws Exception {
        GridView grid = pickFromTheAlbum("picked.png").getView().findViewById(AppResources.IdRes2.uploadImagesGv);
        grid.getAdapter().getView(0, null, grid).findViewById(AppResources.IdRes2.thumbnailIv).performClick();
        idle();
        TopBar bar = shown(PhotoBrowseScreen.class).getView().findViewById(AppResources.IdRes2.top_bar);
        assertEquals("1/1", bar.getTitle().getText().toString());
        bar.getRightLayout().performClick();
        idle();
        assertTrue(engine.getCurrentScreen() instanceof ForumPublishTopicScreen);
        assertEquals(0, PhotoUploadManager.getInstance().countPlaceholders());
    }

    /** A speaker's homepage (71) lists the topics that speaker published. */
    @Test
    public void speakersHomepageListsTheirTopics() throws Exception {
        PhotoUploadManager.getInstance().clearData();
        publish("my first topic");
        ForumPageState.getInstance().getItems().add(new ForumAuthor(user.userId, user.name, "", 0));
        show(71);
        ForumDetailScreen homepage = shown(ForumDetailScreen.class);
        await("homepage listed", () -> {
            layout(homepage.getView());
            return showsText(homepage.getView(), "my first topic");
        });
    }

    /** On my homepage (71) a photo from the album is clipped (77) and the server keeps it as my homepage's background. */
    @Test
    public void homepageBackgroundIsClippedAndUploaded() throws Exception {
        File photo = new File(picture(folder.newFile("home.png"), 600, 400));
        ForumPageState.getInstance().getItems().add(new ForumAuthor(user.userId, user.name, "", 0));
        show(71);
        PullToRefreshListView header = shown(ForumDetailScreen.class).getView().findViewById(AppResources.IdRes2.pull_listview);
        header.getHeaderBackgroundView().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(AppResources.IdRes2.photos_btn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo))); // the album's answer
        idle();
        ForumPersonalBgClipScreen clip = shown(ForumPersonalBgClipScreen.class);
        layout(clip.getView());
        clip.getView().findViewById(AppResources.IdRes2.modify_avatar_save).performClick();
        await("background on the server", () -> server.socket.forum.homepageBackgrounds.containsKey(user.userId));
        await("back on the homepage", () -> engine.getCurrentScreen() instanceof ForumDetailScreen);
    }

    /** My homepage (71) keeps its clipped background when it loads my profile again: the refresh after a reconnect shows it. */
    @Test
    public void clippedHomepageBackgroundOutlivesTheProfileReload() throws Exception {
        server.socket.received.clear();
        homepageBackgroundIsClippedAndUploaded();
        await("profile reloaded", () -> server.socket.received.stream().filter(c -> c == 4663).count() >= 2); // before and after the clip
        Thread.sleep(500);
        idle();
        server.socket.dropConnections();
        await("drop seen", () -> !server.socket.isLoggedIn(user.userId));
        await("login after reconnect", () -> { // the service's clock runs on to its reconnect
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return server.socket.isLoggedIn(user.userId);
        });
        ImageView bg = ((PullToRefreshListView) shown(ForumDetailScreen.class).getView().findViewById(AppResources.IdRes2.pull_listview)).getHeaderBackgroundView();
        byte[] clipped = server.socket.forum.homepageBackgrounds.get(user.userId);
        await("my clipped picture as the background", () -> bg.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) bg.getDrawable()).getBitmap().sameAs(android.graphics.BitmapFactory.decodeByteArray(clipped, 0, clipped.length)));
    }

    /** A topic's pictures are browsed (70) from the one that was tapped. */
    @Test
    public void topicImagesAreBrowsedFromTheTappedOne() {
        UploadImageState.getInstance().setImageList(Arrays.asList(new ForumImage("a.png", "a.png"), new ForumImage("b.png", "b.png")));
        UploadImageState.getInstance().setCount(1);
        show(70);
        ViewPager pager = shown(ForumBrowseImagesScreen.class).getView().findViewById(AppResources.IdRes2.image_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    private void publishVideo(File video, File preview) throws Exception {
        VideoDraftManager.getInstance().setVideoPath(video.getPath());
        VideoDraftManager.getInstance().setPreviewImagePath(preview.getPath());
        show(68);
        ForumPublishTopicScreen screen = (ForumPublishTopicScreen) engine.getCurrentScreen();
        ((TopBar) screen.getView().findViewById(AppResources.IdRes2.top_bar)).getRighTextView().performClick();
    }

    /** A recorded video goes out with its preview picture; one whose file is gone is refused before it is sent. */
    @Test
    public void videoDraftIsPublishedAndAMissingOneRefused() throws Exception {
        PhotoUploadManager.getInstance().clearData();
        classForum();
        File preview = folder.newFile("preview.jpg");
        Files.write(preview.toPath(), new byte[] {4, 5, 6});
        publishVideo(new File(folder.getRoot(), "gone.mp4"), preview);
        await("refusal shown", () -> "视频不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, onlyTopic());

        File video = folder.newFile("clip.mp4");
        Files.write(video.toPath(), new byte[] {7, 8, 9, 10});
        publishVideo(video, preview);
        await("video topic on the server", () -> onlyTopic() != null);
        assertEquals(1, onlyTopic().pictures.length);
        assertTrue(onlyTopic().pictures[0].endsWith(".JPG"));
        show(159); // Engine outlives the test: its current screen is refreshed while the next one logs in
    }

    /** A video recorded on the recorder the publish screen opens (the device's camera and recorder are Robolectric's) becomes the draft its preview (153) plays; used, it is attached on the publish screen (68) and published, on a phone's screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void recordedVideoIsPreviewedAndAttached() throws Exception {
        VideoDraftManager.getInstance().clear();
        PhotoUploadManager.getInstance().clearData();
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MPermissionUtil.PermissionRequest.VIDEO.getPermissions());
        tapPopupItem(AppResources.IdRes2.item_three); // the publish screen's video item opens the recorder (154)
        View recorder = shown(VideoRecorderScreen.class).getView();
        surfaceReady(recorder.findViewById(AppResources.IdRes2.surfaceview));
        NoticeScreensTest.tap(recorder.findViewById(AppResources.IdRes2.shoot_button));
        Field output = VideoRecorderView.class.getDeclaredField("videoFile"); // what the device's recorder writes to
        output.setAccessible(true);
        File video = (File) output.get(recorder.findViewById(AppResources.IdRes2.video_recoder));
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24});
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 500_000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)); // the preview, mid-video
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // one second recorded
        NoticeScreensTest.tap(recorder.findViewById(AppResources.IdRes2.shoot_button));

        View preview = shown(VideoPlayerScreen2.class).getView();
        assertTrue(VideoDraftManager.getInstance().getVideoPath().endsWith(".mp4"));
        surfaceReady(preview.findViewById(AppResources.IdRes2.surface_view_player));
        assertTrue(players.get(0).isPlaying());
        NoticeScreensTest.tap(preview.findViewById(AppResources.IdRes2.start_bt));
        assertFalse(players.get(0).isPlaying());
        NoticeScreensTest.tap(preview.findViewById(AppResources.IdRes2.start_bt));
        assertTrue(players.get(0).isPlaying());
        NoticeScreensTest.tap(preview.findViewById(AppResources.IdRes2.user_video));
        NoticeScreensTest.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)); // the size, off wifi
        await("the video attached", () -> engine.getCurrentScreen() instanceof ForumPublishTopicScreen
                && engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.video_rellay).isShown()
                && ((ImageView) engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.video_preview_iv)).getDrawable() != null);
        ViewGroup tile = engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.video_rellay);
        TextView time = tile.findViewById(AppResources.IdRes2.video_time);
        android.graphics.Rect shownTime = new android.graphics.Rect();
        assertTrue("the time shows whole on the tile", time.getHeight() > 0 && time.getGlobalVisibleRect(shownTime) && shownTime.height() == time.getHeight());
        assertEquals("00:05", time.getText().toString());
        assertTrue("the time is drawn over the picture", tile.indexOfChild(time) > tile.indexOfChild(tile.findViewById(AppResources.IdRes2.video_preview_iv)));
        publishDraft("our video");
        assertEquals("our video", onlyTopic().content);
        assertTrue(onlyTopic().video.endsWith(".MP4"));
        VideoDraftManager.getInstance().clear();
        show(159);
    }

    private static void surfaceReady(SurfaceView surface) {
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder()); // the device's surface is ready
        }
    }

    /** The recorded draft's tile on the publish screen opens its preview (153), which plays it. */
    @Test
    public void videoDraftPlaysFromThePublishScreen() throws Exception {
        File video = folder.newFile("draft.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        VideoDraftManager.getInstance().setVideoPath(video.getPath());
        VideoDraftManager.getInstance().setPreviewImagePath(folder.newFile("draft.jpg").getPath());
        show(68);
        engine.getCurrentScreen().refresh(false); // a message arriving while a video draft is composed
        engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.video_rellay).performClick();
        idle();
        View preview = shown(VideoPlayerScreen2.class).getView();
        surfaceReady(preview.findViewById(AppResources.IdRes2.surface_view_player));
        assertTrue(players.get(0).isPlaying());
        VideoDraftManager.getInstance().clear();
        show(159);
    }

    /** A draft the player can't read closes its preview (153) once, with the file error, back on the publish screen (68). */
    @Test
    public void unreadableVideoDraftClosesItsPreviewOnce() throws Exception {
        File video = folder.newFile("broken.mp4");
        ShadowMediaPlayer.addException(DataSource.toDataSource(video.getAbsolutePath()), new java.io.IOException("unsupported"));
        VideoDraftManager.getInstance().setVideoPath(video.getPath());
        VideoDraftManager.getInstance().setPreviewImagePath(folder.newFile("broken.jpg").getPath());
        show(68);
        engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.video_rellay).performClick();
        idle();
        surfaceReady(shown(VideoPlayerScreen2.class).getView().findViewById(AppResources.IdRes2.surface_view_player));
        idle();
        assertEquals(ForumPublishTopicScreen.class, engine.getCurrentScreen().getClass());
        VideoDraftManager.getInstance().clear();
        show(159);
    }

    /** An admin picks a photo for the class forum's header, clips it (69), and the server keeps it as the forum's background. */
    @Test
    public void forumBackgroundIsClippedAndUploaded() throws Exception {
        File photo = folder.newFile("header.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ForumTopicListScreen list = classForum();
        await("the administrator's rights, from the login's receiver tree", () -> UserInfoManager.getInstance().getUserInfo().isAdmin());
        list.getView().findViewById(AppResources.IdRes2.header_bg_iv).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(AppResources.IdRes2.photos_btn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo))); // the album's answer
        idle();
        ForumBgClipScreen clip = shown(ForumBgClipScreen.class);
        layout(clip.getView());
        clip.getView().findViewById(AppResources.IdRes2.modify_avatar_save).performClick();
        long forumId = user.classes.get(0).classId;
        await("background on the server", () -> server.socket.forum.backgrounds.containsKey(forumId));
        await("background kept", () -> {
            String path = ForumDbManager.getInstance().findForumById(forumId).getBackgroundLocalPath();
            return path != null && new File(path).exists();
        });
    }

    @Test
    public void anEmptyTopicIsNotPublished() {
        PhotoUploadManager.getInstance().clearData();
        show(68);
        ForumPublishTopicScreen screen = (ForumPublishTopicScreen) engine.getCurrentScreen();
        ((TopBar) screen.getView().findViewById(AppResources.IdRes2.top_bar)).getRighTextView().performClick();
        assertEquals(screen.getString(AppResources.StringRes2.input_text_or_image_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTenthPictureIsRefused() {
        PhotoUploadManager manager = PhotoUploadManager.getInstance();
        manager.clearData();
        for (int i = 0; i < 9; i++) {
            manager.getImages().add(new UploadImageInfo());
        }
        show(68);
        ForumPublishTopicScreen screen = (ForumPublishTopicScreen) engine.getCurrentScreen();
        GridView grid = screen.getView().findViewById(AppResources.IdRes2.uploadImagesGv);
        grid.getAdapter().getView(9, null, grid).findViewById(AppResources.IdRes2.thumbnailIv).performClick();
        assertEquals(screen.getString(AppResources.StringRes2.tip_can_not_publish_image_more), ShadowToast.getTextOfLatestToast());
    }

    /** The class album over HTTP: the only class opens its albums, a new album is stored and listed. */
    @Test
    public void classAlbumIsCreatedAndListed() throws Exception {
        show(9999);
        await("album screen", () -> engine.getCurrentScreen() instanceof ClassAlbumScreen);
        RecyclerView albums = engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.rv_class_report_albums);
        layout(albums);
        albums.getChildAt(albums.getChildCount() - 1).performClick(); // the teacher's "add album" cell
        View dialog = ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes2.content_input).getRootView();
        ((EditText) dialog.findViewById(AppResources.IdRes2.content_input)).setText("Spring outing");
        dialog.findViewById(AppResources.IdRes2.btn_ok).performClick();
        await("album listed", () -> {
            layout(albums);
            return albums.getAdapter().getItemCount() == 2;
        });
        albums.getChildAt(0).performClick(); // the new album: its photos come over HTTP too
        await("album photos", () -> engine.getCurrentScreen() instanceof ClassReportPhotoScreen);
    }

    /** Photos picked for the class album go up into a new album; the server keeps their bytes. */
    @Test
    public void photoIsUploadedIntoANewAlbum() throws Exception {
        File photo = folder.newFile("outing.jpg");
        Files.write(photo.toPath(), new byte[] {9, 8, 7, 0, 13, 10});
        AckUserClass userClass = new AckUserClass();
        userClass.classId = (int) user.classes.get(0).classId;
        Bundle bundle = new Bundle();
        bundle.putSerializable("albums", new ArrayList<AckClassReportAlbum>());
        bundle.putSerializable("photos", new ArrayList<>(Arrays.asList(new ImageItem(photo.getPath()))));
        bundle.putSerializable("userClass", userClass);
        engine.putScreenBundle(bundle, "ClassReportAlbumSelectScreen");
        show(10001);
        RecyclerView albums = engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.rv_class_report_albums);
        layout(albums);
        albums.getChildAt(0).performClick(); // the "add album" cell: the new album receives the photos
        View dialog = ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes2.content_input).getRootView();
        ((EditText) dialog.findViewById(AppResources.IdRes2.content_input)).setText("Sports day");
        dialog.findViewById(AppResources.IdRes2.btn_ok).performClick();
        await("photos added to the album", () -> RuntimeEnvironment.getApplication().getString(R.string.class_report_upload_photos_success)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.http.files.values().stream().anyMatch(b -> Arrays.equals(b, new byte[] {9, 8, 7, 0, 13, 10})));
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** A blank name is refused on the spot; a new name is stored by the server and shown again. */
    @Test
    public void newNameIsStoredByTheServerAndShownAgain() throws Exception {
        show(28);
        ChangeNameScreen screen = (ChangeNameScreen) engine.getCurrentScreen();
        ((EditText) screen.getView().findViewById(AppResources.IdRes2.input_name)).setText("  ");
        ((TopBar) screen.getView().findViewById(AppResources.IdRes2.top_bar)).getRightLayout().performClick();
        assertEquals(screen.getString(AppResources.StringRes2.tip_check_input_not_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.getView().findViewById(AppResources.IdRes2.input_name)).setText("Teacher Liu");
        ((TopBar) screen.getView().findViewById(AppResources.IdRes2.top_bar)).getRightLayout().performClick();
        await("name on the server", () -> "Teacher Liu".equals(server.store.userById(user.userId).name));
        await("name kept", () -> "Teacher Liu".equals(UserInfoManager.getInstance().getUserInfo().getUserName()));
        show(23);
        assertTrue(showsText(engine.getCurrentScreen().getView(), "Teacher Liu"));
    }

    /** A new signature (85) is accepted by the server, kept and shown on the user info (23). */
    @Test
    public void newSignatureIsKeptAndShownAgain() throws Exception {
        show(85);
        ChangeSignatureScreen screen = (ChangeSignatureScreen) engine.getCurrentScreen();
        ((EditText) screen.getView().findViewById(AppResources.IdRes2.input_signature)).setText(" teach and learn ");
        ((TopBar) screen.getView().findViewById(AppResources.IdRes2.top_bar)).getRightLayout().performClick();
        await("signature kept", () -> "teach and learn".equals(UserInfoManager.getInstance().getUserInfo().getSignature()));
        show(23);
        assertTrue(showsText(engine.getCurrentScreen().getView(), "teach and learn"));
    }

    /** A birthday picked on the wheels (27) is accepted by the server, kept and shown on the user info (23). */
    @Test
    public void pickedBirthdayIsKeptAndShownAgain() throws Exception {
        show(27);
        BirthdayPickerScreen2 screen = (BirthdayPickerScreen2) engine.getCurrentScreen();
        ((WheelView) screen.getView().findViewById(AppResources.IdRes2.month)).setCurrentItem(2);
        ((WheelView) screen.getView().findViewById(AppResources.IdRes2.day)).setCurrentItem(14);
        ((TopBar) screen.getView().findViewById(AppResources.IdRes2.top_bar)).getRightLayout().performClick();
        await("birthday kept", () -> "03-15".equals(UserInfoManager.getInstance().getUserInfo().getBirthday()));
        show(23);
        assertTrue(showsText(engine.getCurrentScreen().getView(), "03-15"));
    }

    /** The chosen relation to the child (54) goes to the server, whose acceptance is told in a dialog. */
    @Test
    public void changedIdentityIsSubmitted() throws Exception {
        show(54);
        View screen = engine.getCurrentScreen().getView();
        ((Spinner) screen.findViewById(AppResources.IdRes2.service_select_spinner)).setSelection(0);
        idle();
        screen.findViewById(AppResources.IdRes2.confirm_btn).performClick();
        await("acceptance shown", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                        RuntimeEnvironment.getApplication().getString(R.string.tip_change_identity_submit_success)));
    }

    /** A child's number (48) is checked on the spot, then goes to the server, whose acceptance is told in a dialog. */
    @Test
    public void childInfoIsCheckedAndSubmitted() throws Exception {
        show(48);
        View screen = engine.getCurrentScreen().getView();
        ((EditText) screen.findViewById(AppResources.IdRes2.phone_number_et)).setText("");
        screen.findViewById(AppResources.IdRes2.confirm_btn).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_input_check_phone_number_not_empty),
                ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(AppResources.IdRes2.phone_number_et)).setText("13811113333");
        screen.findViewById(AppResources.IdRes2.confirm_btn).performClick();
        await("acceptance shown", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                        RuntimeEnvironment.getApplication().getString(R.string.tip_service_change_submit_success_2)));
    }

    /** My page (21) fetches the teaching info the server keeps, 24 shows it; a change asked on 26 is accepted. */
    @Test
    public void teachingInfoIsShownAndAChangeAsked() throws Exception {
        server.store.addClass(user, "Class 2");
        show(21);
        await("teaching info", () -> TeachInfoManager.getInstance().getTeachInfos().stream()
                .anyMatch(info -> "Class 1,Class 2".equals(info.getClasses())));
        show(24);
        assertTrue(showsText(engine.getCurrentScreen().getView(), "First School"));
        assertTrue(showsText(engine.getCurrentScreen().getView(), "Class 1,Class 2"));
        show(26);
        View screen = engine.getCurrentScreen().getView();
        ((EditText) screen.findViewById(AppResources.IdRes2.phone_number_et)).setText("13811114444");
        screen.findViewById(AppResources.IdRes2.confirm_btn).performClick();
        await("acceptance shown", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                        RuntimeEnvironment.getApplication().getString(R.string.tip_service_change_submit_success)));
    }

    static boolean showsText(View view, String text) {
        return textView(view, text) != null;
    }

    static TextView textView(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A clipped photo becomes the avatar: the server stores it and hands back its address. */
    @Test
    public void clippedAvatarIsStoredByTheServer() throws Exception {
        File photo = folder.newFile("me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        engine.pickedPhotoPath = photo.getPath();
        show(84);
        PortraitClipScreen screen = shown(PortraitClipScreen.class);
        layout(screen.getView());
        screen.getView().findViewById(AppResources.IdRes2.modify_avatar_save).performClick();
        await("avatar address from the server", () -> ("avatar/" + user.userId + "/webp")
                .equals(UserInfoManager.getInstance().getUserInfo().getAvatarUrl()));
    }

    /** The device's media store as the picker queries it: the photos given, in one album, no thumbnails. */
    public static class MediaStoreStandIn extends ContentProvider {
        static String[] photos = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().contains("thumbnails")) {
                return new MatrixCursor(new String[] {"_data", "_id", "image_id"});
            }
            MatrixCursor images = new MatrixCursor(new String[] {"_data", "_id", "bucket_display_name", "bucket_id"});
            for (int i = 0; i < photos.length; i++) {
                images.addRow(new Object[] {photos[i], i + 1, "Camera", "1"});
            }
            return images;
        }

        /** The scan the framework asks for when a camera is handed a file to write (apps below SDK 30). */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The picker lists the device's albums, opens the chosen one's photos and hands back the one picked. */
    @Test
    public void pickerListsTheAlbumsAndHandsBackThePickedPhoto() throws Exception {
        MediaStoreStandIn.photos = new String[] {picture(folder.newFile("class.png"), 300, 300)};
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        PhotoBucketState.getInstance().reset();
        PhotoPicker.newPickerBuilder(activity).setMaxCount(9).start();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MSImagePickerActivity.class.getName(), started.getComponent().getClassName());
        MSImagePickerActivity picker = Robolectric.buildActivity(MSImagePickerActivity.class, started).setup().get();
        ListView albums = picker.findViewById(AppResources.IdRes2.bucket_lv);
        await("albums listed", () -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
        albums.performItemClick(null, 0, 0);
        Intent select = shadowOf(picker).getNextStartedActivity();
        assertEquals(9, select.getIntExtra("KEY_SELECTED_MAX_IMAGE_COUNT", 0));
        MSImageSelectActivity grid = Robolectric.buildActivity(MSImageSelectActivity.class, select).setup().get();
        GridView photos = grid.findViewById(AppResources.IdRes2.photoes_grid);
        ImageView photo = photos.getAdapter().getView(0, null, photos).findViewById(AppResources.IdRes2.child_image);
        await("photo shown", () -> photo.getDrawable() != null);
        photo.performClick();
        idle();
        grid.findViewById(AppResources.IdRes2.photo_sel_ok).performClick();
        List<ImageItem> picked = (List<ImageItem>) shadowOf(grid).getResultIntent().getSerializableExtra("KEY_SELECTED_IMAGE_LIST");
        assertEquals(MediaStoreStandIn.photos[0], picked.get(0).getPath());
    }

    /** The camera picker opens the device's camera (Robolectric's) and hands back the saved photo with its suffix. */
    @Test
    public void cameraPickerHandsBackTheSavedPhoto() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        File shot = new File(folder.getRoot(), "shot.jpg");
        PhotoPicker.newCameraBuilder(activity, Uri.fromFile(shot), shot.getPath()).setFileSuffix("jpg").start();
        MSCameraPickerActivity picker = Robolectric.buildActivity(MSCameraPickerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        picture(shot, 400, 300); // what the camera writes
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        picker.findViewById(AppResources.IdRes2.save_btn).performClick();
        ImageItem saved = (ImageItem) shadowOf(picker).getResultIntent().getSerializableExtra("KEY_CATCHED_IMAGE");
        assertTrue(saved.getPath().endsWith(".jpg") && new File(saved.getPath()).exists());
    }

    /** The editable preview deletes the photo shown and hands back the rest. */
    @Test
    public void previewDeletesTheShownPhotoAndHandsBackTheRest() throws Exception {
        ArrayList<ImageItem> photos = new ArrayList<>(Arrays.asList(new ImageItem(picture(folder.newFile("a.png"), 200, 200)),
                new ImageItem(picture(folder.newFile("b.png"), 300, 200))));
        String second = photos.get(1).getPath();
        PhotoPicker.newPreviewBuilder(activity).setEditable(true).setImageList(photos).start();
        MSImagePreviewActivity preview = Robolectric.buildActivity(MSImagePreviewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        TopBar bar = preview.findViewById(AppResources.IdRes2.top_bar);
        assertEquals("1/2", bar.getTitle().getText().toString());
        bar.getRightLayout().performClick();
        assertEquals("1/1", bar.getTitle().getText().toString());
        ViewGroup pager = preview.findViewById(AppResources.IdRes2.image_pager);
        await("the next photo in the deleted one's place", () -> pager.getChildCount() == 1
                && ((ImageView) pager.getChildAt(0).findViewById(AppResources.IdRes2.image_iv)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) ((ImageView) pager.getChildAt(0).findViewById(AppResources.IdRes2.image_iv)).getDrawable()).getBitmap().getWidth() == 300);
        bar.getLeftLayout().performClick();
        List<ImageItem> rest = (List<ImageItem>) shadowOf(preview).getResultIntent().getSerializableExtra("KEY_RESULT_IMAGES");
        assertEquals(1, rest.size());
        assertEquals(second, rest.get(0).getPath());
    }
}
