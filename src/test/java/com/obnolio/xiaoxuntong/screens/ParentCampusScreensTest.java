package com.obnolio.xiaoxuntong.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.school.CampusCalls;
import standin.school.SchoolServer;
import standin.school.SchoolStore;

/** The campus jobs of a parent (sign-in 10007 -> 10008, 10009; the attendance page) against the school stand-in, as the parent build runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ParentCampusScreensTest.ParentBuild.class)
public class ParentCampusScreensTest {

    /** The parent build: it differs only in the version_type string, which only isTeacher() reads. */
    public static class ParentBuild extends MSApplication {
        @Override
        public boolean isTeacher() {
            return false;
        }
    }

    private final CampusCalls campus = SchoolServer.shared().http.campus;
    private Engine engine;
    private String parentId;
    private String xxtId;
    private SchoolStore.User parent;
    private SchoolStore.Child kid;

    @Before
    public void parentLogsIn() throws Exception {
        parent = SchoolServer.shared().store.addUser(String.format("136%08d", System.nanoTime() % 100000000L), "pw", "小明家长", (byte) 2);
        parentId = String.valueOf(parent.userId);
        xxtId = SchoolServer.shared().store.addIdentity(parent, "school", "ec").xxtUserId;
        kid = SchoolServer.shared().store.addChild(parent, "小明", 601);
    }

    /** The parent logs in through the login screen; the app chooses the child. */
    private void logIn() throws Exception {
        ParentNoticeScreensTest.logIn(SchoolServer.shared(), parent);
        engine = Engine.getInstance();
        await(() -> pager().getAdapter() != null); // the messages tab's pages, once the child is chosen
    }

    private androidx.viewpager.widget.ViewPager pager() {
        return engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.home_tab_view_pager);
    }

    /** Every answer the test's screens asked for is handled, then the parent logs out, before the next test starts. */
    @After
    public void logOut() throws InterruptedException {
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled();
        ParentNoticeScreensTest.signOut();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000; // a loaded machine answers in seconds
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** the last view showing the text */
    private static View find(View view, String text) {
        View found = view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View inChild = find(((ViewGroup) view).getChildAt(i), text);
            found = inChild != null ? inChild : found;
        }
        return found;
    }

    private View shown(String text) throws InterruptedException {
        await(() -> find(engine.getActivity().getWindow().getDecorView(), text) != null);
        View view = find(engine.getActivity().getWindow().getDecorView(), text);
        assertTrue(text + " not shown", view != null);
        return view;
    }

    /** Opens the sign-in home from the apps tab's tile and taps a view of the task's row (a teacher's task of 7 days, made today, with two pictures and a video), which shows its days left. */
    private void tapTaskRow(String id, String title, int viewId) throws InterruptedException {
        Map<String, Object> task = new java.util.LinkedHashMap<>();
        task.put("id", id);
        task.put("title", title);
        task.put("status", 1);
        task.put("cycle", "1111111");
        task.put("days", 7);
        task.put("plancheckincount", 7);
        task.put("createtime", String.valueOf(System.currentTimeMillis()));
        task.put("img", "/sdcard/" + id + "a.png,/sdcard/" + id + "b.png");
        task.put("video", "/sdcard/" + id + ".mp4");
        task.put("teacher", String.valueOf(SchoolServer.shared().store.addUser(String.format("137%08d", System.nanoTime() % 100000000L), "pw", "王老师", (byte) 1).userId));
        task.put("users", List.of(Map.of("userid", parentId, "name", "小明")));
        campus.signInTasks.add(task);
        ((View) engine.getActivity().findViewById(com.obnolio.xiaoxuntong.R.id.bottom_frame)
                .findViewById(AppResources.IdRes2.tv_new_ui_applications).getParent()).performClick(); // the apps tab
        ShadowLooper.idleMainLooper();
        engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.sign_in_layout).performClick(); // its sign-in tile (10007)
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled(); // both pages' answers, before the test goes on
        assertTrue(find((View) shown(title).getParent(), "剩余：7天    周期：每天") != null);
        ((View) shown(title).getParent()).findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A parent checks in on two tasks (10009), from the sign-in home's row and from a task's detail (10008), typing each and touching the send button, the first with 5 pictures picked in the album picker; a check-in with no text is not sent; the teacher's task detail counts each. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aParentChecksIn() throws Exception {
        logIn();
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        org.robolectric.Shadows.shadowOf(engine.getActivity().getApplication()).grantPermissions(
                com.obnolio.xiaoxuntong.util.MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // the album picker reads the pictures there
        org.robolectric.Robolectric.setupContentProvider(CircleScreensTest.MediaStoreStandIn.class, android.provider.MediaStore.AUTHORITY);
        com.obnolio.xiaoxuntong.forum.photobrowser.PhotoBucketState.getInstance().reset(); // the albums another test's picker left
        tapTaskRow("9101", "亲子阅读", AppResources.IdRes2.sign_in_btn);
        ShadowToast.reset(); // none from the login
        NoticeScreensTest.tap(engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.btn_send));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(engine.getActivity().getString(AppResources.StringRes2.tip_enter_sign_in_content), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 5; i++) {
            pickAPicture();
        }
        android.widget.GridView grid = engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.gv_upload_image);
        assertTrue(grid.getChildAt(0).getTop() == grid.getChildAt(3).getTop() && grid.getChildAt(0).getTop() != grid.getChildAt(4).getTop()); // four to a row
        assertEquals(5, String.valueOf(checkIn("read 3 pages" + "\nretold a page".repeat(7)).get("img")).split(",").length); // 8 lines of text run the send button below the window
        tapTaskRow("9104", "亲子跳绳", AppResources.IdRes2.card);
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled(); // the detail's answer, taken before the page is left
        NoticeScreensTest.tap(shown(engine.getActivity().getString(AppResources.StringRes2.ui_sign_in_detail_go_check_in))); // the detail's check-in action
        checkIn("50 jumps");
        assertEquals(1, countedForTheTeacher("9101"));
        assertEquals(1, countedForTheTeacher("9104"));
    }

    /** A picture picked on the shown publish page (10009) as a parent picks one: the grid's add tile, the album on its sheet, the device's album in the picker and its one photo there, confirmed. */
    private void pickAPicture() throws Exception {
        CircleScreensTest.MediaStoreStandIn.photos = new String[] {CircleScreensTest.picture(java.io.File.createTempFile("page", ".png"), 300, 300)};
        android.widget.GridView grid = engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.gv_upload_image);
        CampusScreensTest.touch(grid.getChildAt(grid.getChildCount() - 1).findViewById(AppResources.IdRes2.thumbnailIv)); // the add tile
        CampusScreensTest.touch(find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册"));
        org.robolectric.shadows.ShadowActivity host = org.robolectric.Shadows.shadowOf(engine.getActivity());
        android.content.Intent pick = host.getNextStartedActivityForResult().intent;
        android.app.Activity albums = org.robolectric.Robolectric.buildActivity(com.obnolio.xiaoxuntong.widget.photopicker.MSImagePickerActivity.class, pick).setup().get();
        android.widget.ListView list = albums.findViewById(AppResources.IdRes2.bucket_lv);
        await(() -> list.getChildCount() == 1);
        android.graphics.Rect row = new android.graphics.Rect();
        assertTrue(list.getChildAt(0).getGlobalVisibleRect(row));
        NoticeScreensTest.touch(list.getRootView(), row.centerX(), row.centerY(), 0); // the album's row, where it shows
        android.content.Intent open = org.robolectric.Shadows.shadowOf(albums).getNextStartedActivityForResult().intent;
        android.app.Activity photos = org.robolectric.Robolectric.buildActivity(com.obnolio.xiaoxuntong.widget.photopicker.MSImageSelectActivity.class, open).setup().get();
        android.widget.GridView shown = photos.findViewById(AppResources.IdRes2.photoes_grid);
        await(() -> shown.getChildCount() == 1 && ((android.widget.ImageView) shown.getChildAt(0).findViewById(AppResources.IdRes2.child_image)).getDrawable() != null);
        CampusScreensTest.touch(shown.getChildAt(0).findViewById(AppResources.IdRes2.child_image));
        android.widget.Button confirm = photos.findViewById(AppResources.IdRes2.photo_sel_ok);
        await(() -> "确定(1)".equals(confirm.getText().toString()));
        CampusScreensTest.touch(confirm);
        org.robolectric.Shadows.shadowOf(albums).receiveResult(open, org.robolectric.Shadows.shadowOf(photos).getResultCode(), org.robolectric.Shadows.shadowOf(photos).getResultIntent());
        host.receiveResult(pick, org.robolectric.Shadows.shadowOf(albums).getResultCode(), org.robolectric.Shadows.shadowOf(albums).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Types the check-in on the shown publish page (10009) and touches its send button, the page dragged up first while the button lies below the window; the server keeps it under the parent's name. */
    private Map<String, Object> checkIn(String text) throws InterruptedException {
        await(() -> engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.signin.SignInPublishFragment && engine.getCurrentScreen().getView() != null);
        View page = engine.getCurrentScreen().getView();
        NoticeScreensTest.type(page.findViewById(AppResources.IdRes2.et_content), text);
        CampusScreensTest.touch(page.findViewById(AppResources.IdRes2.btn_send));
        await(() -> campus.checkins.stream().anyMatch(each -> text.equals(each.get("content"))));
        Map<String, Object> checkin = campus.checkins.stream().filter(each -> text.equals(each.get("content"))).findFirst().get();
        assertEquals("小明家长", checkin.get("name"));
        assertEquals(parentId, checkin.get("userid"));
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled(); // sent, the page goes back
        return checkin;
    }

    /** Today's check-ins of the task, as the teacher's task detail (10012) asks for its days. */
    private static int countedForTheTeacher(String taskId) throws Exception {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(com.obnolio.xiaoxuntong.ServerConfig.teacherGetTaskUrl).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("taskid=" + taskId).getBytes());
        com.google.gson.JsonArray days = new com.google.gson.Gson().fromJson(new java.io.InputStreamReader(post.getInputStream(), "UTF-8"),
                com.google.gson.JsonObject.class).getAsJsonObject("data").getAsJsonArray("days");
        return days.get(days.size() - 1).getAsJsonObject().get("checkincount").getAsInt();
    }

    /** The parent's attendance page, a tab of the messages screen, lists the child's gate records. */
    @Test
    public void attendanceListsTheChildsGateRecords() throws Exception {
        logIn();
        campus.gateRecords.add(Map.of("parent", parentId, "user_id", "601", "user_name", "小明", "msg", "07:50 进校",
                "opt_time", java.time.LocalDate.now() + " 07:50:00", "stud_number", "1", "img", "", "opt_type", "1", "status", 1, "inout_type", "1"));
        ((androidx.viewpager.widget.ViewPager) engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.home_tab_view_pager)).setCurrentItem(5);
        shown("07:50 进校");
    }

    /** The sign-in tab of the parent's messages screen lists the tasks sent to the parent; a task opens in detail (10008). */
    @Test
    public void theMessagesSignInTabOpensATask() throws Exception {
        logIn();
        Map<String, Object> task = new java.util.LinkedHashMap<>();
        task.put("id", "9103");
        task.put("title", "亲子运动");
        task.put("status", 1);
        task.put("cycle", "1234567");
        task.put("plancheckincount", 4);
        task.put("createtime", String.valueOf(System.currentTimeMillis()));
        task.put("users", List.of(Map.of("userid", parentId, "name", "小明")));
        campus.signInTasks.add(task);
        ((androidx.viewpager.widget.ViewPager) engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.home_tab_view_pager)).setCurrentItem(4);
        ((View) shown("亲子运动").getParent()).findViewById(AppResources.IdRes2.card).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(engine.getActivity().getSupportFragmentManager().getFragments().stream()
                .anyMatch(screen -> screen instanceof com.obnolio.xiaoxuntong.screens.signin.SignInParentDetailScreen));
        shown("0/4"); // the task's check-ins of those planned
    }

    /** A parent leaves a task's detail (10008) while its answer is on the way: the answer finds the page gone. */
    @Test
    public void aParentLeavesATasksDetailBeforeItsAnswer() throws Exception {
        logIn();
        campus.signInTasks.add(Map.of("id", "9105", "title", "亲子画画", "status", 1, "cycle", "1234567", "plancheckincount", 4,
                "createtime", String.valueOf(System.currentTimeMillis()), "users", List.of(Map.of("userid", parentId, "name", "小明"))));
        pager().setCurrentItem(4);
        ((View) shown("亲子画画").getParent()).findViewById(AppResources.IdRes2.card).performClick();
        BooleanSupplier asked = () -> engine.getActivity().getSupportFragmentManager().getFragments().stream().anyMatch(screen -> screen
                instanceof com.obnolio.xiaoxuntong.screens.signin.SignInParentDetailScreen && ((BaseScreenFragment) screen).isProgressDialogShow());
        for (long end = System.currentTimeMillis() + 20000; !asked.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(5)) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask(); // a task at a time, up to the detail's own request: its answer waits
        }
        assertTrue(asked.getAsBoolean());
        engine.getActivity().onBackPressed();
        engine.getActivity().getSupportFragmentManager().executePendingTransactions(); // the page is gone before its answer
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled();
        assertTrue(engine.getActivity().getSupportFragmentManager().getFragments().stream()
                .noneMatch(screen -> screen instanceof com.obnolio.xiaoxuntong.screens.signin.SignInParentDetailScreen));
    }

    /** A task opens its detail (10008), which names its teacher, with the parent's check-ins among the achievements; the task's two pictures stand side by side in one row; its media toggle hides them and the video's cover and shows them again, and the cover, touched, opens the player; on a phone's screen a finger drags the page to all seven days of the calendar tab, five to a row, and, its tabs staying where they were at the check-ins tab's touch, to each of the parent's three check-ins of one day. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aTasksDetailShowsTheCheckIns() throws Exception {
        logIn();
        String[] checkIns = {"背了一首诗", "读了十页书", "跳了一百下"}; // three of one day, with 4, 2 and 3 pictures
        for (int i = 0; i < checkIns.length; i++) {
            campus.checkins.add(Map.of("id", i + 1, "userid", parentId, "name", "小明家长", "content", checkIns[i], "date", java.time.LocalDate.now().toString(),
                    "taskid", "9102", "img", String.join(",", java.util.Collections.nCopies(new int[] {4, 2, 3}[i], "/sdcard/9102c" + i + ".png"))));
        }
        tapTaskRow("9102", "古诗背诵", AppResources.IdRes2.card);
        shown("3/7"); // the detail (10008): check-ins made of those planned
        shown(java.time.LocalDate.now() + "    王老师"); // the day it was made and its teacher
        shown("背了一首诗");
        TextView toggle = (TextView) shown(engine.getActivity().getString(AppResources.StringRes2.ui_sign_in_detail_close)); // the media toggle, not yet touched
        View detail = engine.getActivity().getSupportFragmentManager().getFragments().stream()
                .filter(screen -> screen instanceof com.obnolio.xiaoxuntong.screens.signin.SignInParentDetailScreen).findFirst().get().getView();
        View cover = detail.findViewById(com.obnolio.xiaoxuntong.R.id.ivVideoPic); // the video's cover
        ViewGroup pictures = detail.findViewById(com.obnolio.xiaoxuntong.R.id.image_preview);
        assertTrue(pictures.isShown() && pictures.getChildCount() == 2);
        android.graphics.Rect one = new android.graphics.Rect(), two = new android.graphics.Rect();
        assertTrue(pictures.getChildAt(0).getGlobalVisibleRect(one) && pictures.getChildAt(1).getGlobalVisibleRect(two) && one.top == two.top && one.left != two.left); // side by side in one row, on the screen
        NoticeScreensTest.tap(toggle); // hides the media
        assertTrue(!cover.isShown() && !pictures.isShown() && engine.getActivity().getString(AppResources.StringRes2.ui_sign_in_detail_extend).equals(toggle.getText().toString()));
        NoticeScreensTest.tap(toggle); // shows them again
        assertTrue(pictures.isShown() && pictures.getChildCount() == 2);
        NoticeScreensTest.tap(cover);
        android.content.Intent started = org.robolectric.Shadows.shadowOf(engine.getActivity()).getNextStartedActivity();
        assertEquals(com.obnolio.xiaoxuntong.screens.inspection.ClassInspectionVideoCaptureActivity.class.getName(), started.getComponent().getClassName());
        androidx.fragment.app.FragmentActivity player = org.robolectric.Robolectric.buildActivity(
                com.obnolio.xiaoxuntong.screens.inspection.ClassInspectionVideoCaptureActivity.class, started).setup().get();
        assertTrue(player.getSupportFragmentManager().findFragmentById(AppResources.IdRes2.main_frame)
                instanceof com.obnolio.xiaoxuntong.screens.inspection.VideoConfirmScreen);
        assertEquals("/sdcard/9102.mp4", com.obnolio.xiaoxuntong.forum.VideoDraftManager.getInstance().getVideoPath());
        ViewGroup calendar = detail.findViewById(com.obnolio.xiaoxuntong.R.id.calendar); // the first tab: the task's seven days, five to a row
        CircleScreensTest.scrollUntilShown(calendar.getChildAt(6), -1);
        android.graphics.Rect seen = new android.graphics.Rect();
        for (int i = 0; i < 7; i++) {
            assertTrue("day " + (i + 1) + " in sight", calendar.getChildCount() == 7 && calendar.getChildAt(i).getGlobalVisibleRect(seen) && seen.height() == calendar.getChildAt(i).getHeight());
        }
        assertTrue(calendar.getChildAt(5).getTop() > calendar.getChildAt(4).getTop());
        View tabBar = detail.findViewById(com.obnolio.xiaoxuntong.R.id.sign_in_parent_detail_tab);
        int[] tabs = new int[2], tabsNow = new int[2];
        tabBar.getLocationOnScreen(tabs);
        NoticeScreensTest.tap(shown(engine.getActivity().getResources().getStringArray(AppResources.ArrayRes.sign_in_parent_detail_types)[1])); // the check-ins tab
        tabBar.getLocationOnScreen(tabsNow);
        assertEquals("the tabs stay where they were", tabs[1], tabsNow[1]); // the page doesn't jump to the list that takes the focus
        for (String checkIn : checkIns) { // a finger brings each of the day's check-ins, its pictures and its name, into sight
            View row = (View) shown(checkIn).getParent();
            CampusScreensTest.touch(row.findViewById(AppResources.IdRes2.parent_name));
            View photos = row.findViewById(AppResources.IdRes2.image_preview);
            assertTrue(checkIn + "'s pictures in sight", photos.getGlobalVisibleRect(seen) && seen.height() == photos.getHeight());
        }
    }

    /** A leave of the type given (1 personal, 2 sick) the parent asked for the child. */
    private com.google.gson.JsonObject leaveOf(SchoolStore.Child child, int type) {
        com.google.gson.JsonObject leave = new com.google.gson.Gson().fromJson("{status: 0, leaveStartTime: 1, leaveEndTime: 2}", com.google.gson.JsonObject.class);
        leave.addProperty("leaveId", child.kidId * 10 + type);
        leave.addProperty("xxtId", xxtId);
        leave.addProperty("kidId", child.kidId);
        leave.addProperty("leaveType", type);
        campus.leaves.add(leave);
        return leave;
    }

    /** The teacher's answer to a leave as the teacher's detail sends it (LeaveDetailFragment: 2 agree, 1 refuse). */
    private static void answer(com.google.gson.JsonObject leave, int operType) throws Exception {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(com.obnolio.xiaoxuntong.ServerConfig.operateLeaveUrl).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("leaveId=" + leave.get("leaveId") + "&operType=" + operType).getBytes());
        assertEquals(200, post.getResponseCode());
    }

    /** The leave page shows a leave the teacher approved as reviewed, and one refused with no state. */
    @Test
    public void theLeavePageShowsApprovedAndRefusedLeaves() throws Exception {
        answer(leaveOf(kid, 2), 2); // approved
        answer(leaveOf(kid, 1), 1); // refused
        logIn();
        pager().setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        ((com.obnolio.xiaoxuntong.databinding.HomeFragmentBinding2) androidx.databinding.DataBindingUtil.getBinding(
                engine.getCurrentScreen().getView())).srlRefresh.autoRefresh(); // the leave page loads when pulled
        assertEquals("状态：已审阅", ((TextView) ((View) shown("类型：病假").getParent()).findViewById(AppResources.IdRes2.tv_leave_state)).getText().toString());
        assertEquals("状态：", ((TextView) ((View) shown("类型：事假").getParent()).findViewById(AppResources.IdRes2.tv_leave_state)).getText().toString());
    }

    /** A parent asks, on a phone's screen, from the apps tab's leave tile (145), for a leave of the chosen child from a day and hour chosen on the picker's wheels to another. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aParentAsksForALeaveFromADayAndHour() throws Exception {
        logIn();
        java.time.LocalDateTime now = java.time.LocalDateTime.now();
        ((View) engine.getActivity().findViewById(com.obnolio.xiaoxuntong.R.id.bottom_frame)
                .findViewById(AppResources.IdRes2.tv_new_ui_applications).getParent()).performClick(); // the apps tab
        ShadowLooper.idleMainLooper();
        engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.ask_leave_layout).performClick();
        ShadowLooper.idleMainLooper();
        com.obnolio.xiaoxuntong.databinding.AskLeaveBinding screen = androidx.databinding.DataBindingUtil.getBinding(engine.getCurrentScreen().getView());
        com.obnolio.xiaoxuntong.screens.leave.LeaveRequestScreenTest.pick(screen.leaveStartLayout, 1, 1);
        com.obnolio.xiaoxuntong.screens.leave.LeaveRequestScreenTest.pick(screen.leaveEndLayout, 3, 2);
        assertEquals(now.toLocalDate().plusDays(1) + String.format(" %02d", (now.getHour() + 1) % 24), screen.leaveStartTimeText.getText().toString().substring(0, 13));
        screen.requestButton.performClick();
        await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        com.google.gson.JsonObject leave = campus.leaves.stream().filter(each -> xxtId.equals(each.get("xxtId").getAsString())).findFirst().get();
        assertEquals(kid.kidId, leave.get("kidId").getAsLong());
        assertEquals(screen.leaveStartTimeText.getText().toString(), leave.get("leaveStartTimeOfStr").getAsString());
        assertEquals(screen.leaveEndTimeText.getText().toString(), leave.get("leaveEndTimeOfStr").getAsString());
        assertEquals(3, leave.get("leaveCount").getAsInt()); // the first day to the third
    }

    /** Taps the child's name in the chooser the app offers (the leave page offers it from its own fragments). */
    private void choose(String name) throws InterruptedException {
        await(() -> chooser() != null);
        assertEquals(engine.getActivity().getString(com.obnolio.xiaoxuntong.R.string.cancel), ((TextView) chooser().getDialog().findViewById(AppResources.IdRes2.btn_cancel)).getText().toString()); // its cancel shows its word
        find(chooser().getDialog().getWindow().getDecorView(), name).performClick();
        ShadowLooper.idleMainLooper();
    }

    private androidx.fragment.app.DialogFragment chooser() {
        List<androidx.fragment.app.Fragment> fragments = new java.util.ArrayList<>(engine.getActivity().getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof com.obnolio.xiaoxuntong.widget.SelectChildRoleDialog && fragments.get(i).isAdded()) {
                return (androidx.fragment.app.DialogFragment) fragments.get(i);
            }
            if (fragments.get(i).isAdded()) {
                fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
            }
        }
        return null;
    }

    /** A parent with two children chooses one after the login; the leave page lists that child's leaves, and its pull offers the chooser again. */
    @Test
    public void aParentWithTwoChildrenChoosesOne() throws Exception {
        SchoolStore.Child second = SchoolServer.shared().store.addChild(parent, "小红", 602);
        leaveOf(kid, 2);
        leaveOf(second, 1);
        ParentNoticeScreensTest.logIn(SchoolServer.shared(), parent);
        engine = Engine.getInstance();
        choose("小红");
        await(() -> pager().getAdapter() != null);
        pager().setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        ((com.obnolio.xiaoxuntong.databinding.HomeFragmentBinding2) androidx.databinding.DataBindingUtil.getBinding(
                engine.getCurrentScreen().getView())).srlRefresh.autoRefresh(); // the leave page loads when pulled
        choose("小明"); // the leave page's pull offers the chooser again
        shown("类型：病假");
        assertTrue(find(engine.getCurrentScreen().getView(), "类型：事假") == null);
        assertEquals(kid.kidId, com.obnolio.xiaoxuntong.manager.leave.AskLeaveManager.getInstance().selectedKid.kidId);
    }
}
