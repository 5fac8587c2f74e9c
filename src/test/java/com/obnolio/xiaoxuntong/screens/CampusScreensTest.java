package com.obnolio.xiaoxuntong.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.adapter4.TreeNode;
import com.obnolio.xiaoxuntong.notice.NoticeContactDao;
import com.obnolio.xiaoxuntong.service.MessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.school.CampusCalls;
import standin.school.SchoolServer;
import standin.school.SchoolStore;

/** The campus group's jobs for a teacher logged in through the login screen, reached by the apps tab's tiles and the messages tab's pages, against the school stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp") // a small phone
public class CampusScreensTest {
    private static final SchoolServer server = SchoolServer.shared(); // before ServerConfig is read
    private CampusCalls campus;
    private Engine engine;
    private SchoolStore.User teacher;
    private MessageService service;

    /** A new teacher logs in through the login screen with the password: the login gives the xxtId, by which the app fetches the receiver tree. */
    @Before
    public void logIn() throws Exception {
        campus = server.http.campus;
        campus.signInTasks.clear(); // a list shows the rows that fit: no tasks of earlier tests
        campus.lessons.clear(); // the schedule's first day sets its time rows: no lessons of earlier tests
        campus.templates.clear(); // the create page picks the first template: none of earlier tests
        campus.grades.clear(); // the overview lists the grades of this test only
        String phone = String.format("137%08d", System.nanoTime() % 100000000L);
        teacher = server.store.addUser(phone, "pw", "Teacher Zhou", (byte) 1);
        teacher.schoolAdmin = true; // the overview lists the school's inspection projects to its administrator
        server.store.addIdentity(teacher, "First School", "EC3");
        for (String[] names : new String[][] {{"一年级一班", "一年级一班家长"}, {"一年级二班", "马家长", "秦家长", "陆家长"}}) { // each class with its parents, in the receiver tree of the login
            SchoolStore.ClassEntry entry = server.store.addClass(teacher, names[0]);
            for (int i = 1; i < names.length; i++) {
                SchoolStore.User parent = server.store.addUser(phone.replace("137", "136") + teacher.classes.size() + i, "pw", names[i], (byte) 2);
                entry.members.add(Long.parseLong(server.store.addIdentity(parent, "First School", "EC3").xxtUserId));
            }
        }
        NoticeScreensTest.logIn(server, teacher);
        engine = Engine.getInstance();
        service = engine.getMessageService();
        Application app = RuntimeEnvironment.getApplication();
        await(() -> engine.screenId == 2 && NoticeContactDao.getInstance(app).getSchools().size() == 1); // the login ends on the messages tab; the receiver tree, fetched by the login's xxtId
    }

    /** Every answer the test's screens asked for is handled; then the teacher logs out as the settings screen does, so the next test's service logs no one in by itself. */
    @After
    public void logOut() throws InterruptedException {
        NoticeScreensTest.logOut(service);
        closeApp(engine.getActivity());
    }

    /**
     * The user closes the app: its activity is destroyed with its screens. Engine, a static, hands its tab bar to the
     * next test's activity, which takes the bar's view only once the bar has left this activity's frame.
     */
    public static void closeApp(android.app.Activity activity) {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.runOnMainSync(() -> {
            instrumentation.callActivityOnPause(activity);
            instrumentation.callActivityOnStop(activity);
            instrumentation.callActivityOnDestroy(activity);
        });
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        await(done, () -> "timed out");
    }

    /** Idles the main looper until done holds; fails, saying what, when it does not within 30 s. */
    private static void await(BooleanSupplier done, java.util.function.Supplier<String> what) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000; // a loaded machine answers in seconds
        while (!done.getAsBoolean()) {
            assertTrue(what.get(), System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Taps the tab of the bottom bar that shows the label, once the bar is there. */
    static void tapBottomTab(int label) throws InterruptedException {
        View bar = Engine.getInstance().getActivity().findViewById(com.obnolio.xiaoxuntong.R.id.bottom_frame);
        await(() -> bar.findViewById(label) != null);
        NoticeScreensTest.tap((View) bar.findViewById(label).getParent());
    }

    /** A finger's taps on the apps tab and on its tile, the page dragged up until the tile shows above the tab bar. */
    private void touchTile(int tile) throws InterruptedException {
        tapBottomTab(com.obnolio.xiaoxuntong.AppResources.IdRes2.tv_new_ui_applications);
        awaitScreen(com.obnolio.xiaoxuntong.screens.applications.ApplicationsScreen.class);
        touch(engine.getCurrentScreen().getView().findViewById(tile));
    }

    /** Opens the sign-in home (10007) by its tile; its pages, the screen's own, have their lists' answers before the test goes on. */
    private void openSignInHome() throws InterruptedException {
        touchTile(com.obnolio.xiaoxuntong.AppResources.IdRes2.sign_in_layout);
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled();
    }

    /** Taps a tab of the messages screen (the messages tab of the bottom bar); returns its page. */
    private androidx.fragment.app.Fragment tapMessagesTab(int index) throws InterruptedException {
        tapBottomTab(com.obnolio.xiaoxuntong.AppResources.IdRes2.tv_new_ui_messages);
        awaitScreen(com.obnolio.xiaoxuntong.screens.applications.MessagesScreen.class);
        View screen = engine.getCurrentScreen().getView();
        touch(((com.google.android.material.tabs.TabLayout) screen.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.home_tab_layout)).getTabAt(index).view);
        androidx.viewpager.widget.ViewPager pager = screen.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.home_tab_view_pager);
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** Opens a school inspection project's list (171): the inspection tile's overview (165) lists the project (a school template, with its id and name), which is tapped. */
    private void openSchoolProject(String name) throws InterruptedException {
        touchTile(com.obnolio.xiaoxuntong.AppResources.IdRes2.inspection_layout);
        awaitText(name);
        assertTrue(tapRow(engine.getCurrentScreen().getView(), name));
        awaitScreen(com.obnolio.xiaoxuntong.screens.inspection.SchoolInspectionListScreen.class);
    }

    /** Opens a class's inspections (166): the inspection tile's overview (165) lists the class under its grade, which is tapped. */
    private void openClass(long classId, String className) throws InterruptedException {
        campus.grades.add(Map.of("gradeName", "一年级", "schoolId", 31, "classList", List.of(Map.of("classId", classId, "className", className))));
        touchTile(com.obnolio.xiaoxuntong.AppResources.IdRes2.inspection_layout);
        awaitText(className);
        touch((View) find(engine.getCurrentScreen().getView(), className).getParent());
        awaitScreen(com.obnolio.xiaoxuntong.screens.inspection.ClassInspectionListScreen.class);
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private List<String> shownTexts() {
        List<String> out = new ArrayList<>();
        collect(engine.getActivity().getWindow().getDecorView(), out);
        return out;
    }

    /** Waits until a tap's screen is shown (Engine names it current before its view is made), so that awaitText reads its texts, not the last screen's. */
    private void awaitScreen(Class<?> screen) throws InterruptedException {
        await(() -> screen.isInstance(engine.getCurrentScreen()) && engine.getCurrentScreen().getView() != null, () -> engine.getCurrentScreen() + " shown");
    }

    private void awaitText(String text) throws InterruptedException {
        await(() -> shownTexts().contains(text), () -> text + " not in " + shownTexts());
    }

    /** The overview lists the school's classes by grade, each of a grade's classes side by side; a grade's second class opens its inspections, asked in its grade's school (the first class: openClass). */
    @Test
    public void overviewOpensAClassesInspections() throws Exception {
        Map<String, Object> classInfo = new java.util.HashMap<>();
        classInfo.put("classId", 304);
        classInfo.put("className", "一年级四班");
        Map<String, Object> grade = new java.util.HashMap<>();
        grade.put("gradeName", "一年级");
        grade.put("schoolId", 31);
        grade.put("classList", java.util.List.of(classInfo, Map.of("classId", 305, "className", "一年级五班")));
        campus.grades.add(grade);
        touchTile(com.obnolio.xiaoxuntong.AppResources.IdRes2.inspection_layout); // the overview (165)
        awaitText("一年级四班");
        awaitText("一年级五班"); // the grade's row lays out both its classes
        touch((View) find(engine.getCurrentScreen().getView(), "一年级五班").getParent());
        ShadowLooper.idleMainLooper();
        assertTrue(engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.inspection.ClassInspectionListScreen);
        awaitText("一年级五班");
        await(() -> "305".equals(server.http.lastForms.getOrDefault("queryClassInspectList", Map.of()).get("classId")));
        assertEquals("31", server.http.lastForms.get("queryClassInspectList").get("schoolId"));
    }

    /** A school project's inspections still to do are listed. */
    @Test
    public void schoolInspectionsToDoAreListed() throws Exception {
        JsonObject inspection = new com.google.gson.Gson().fromJson("{inspectId: 11, projectId: 5, inspectName: '消防检查',"
                + " description: '灭火器过期', inspectStatus: 2, status: 1, addTime: 1}", JsonObject.class);
        campus.inspections.add(inspection);
        campus.templates.add(new com.google.gson.Gson().fromJson("{templateId: 66, templateType: 1, id: 5, name: '消防', templateName: '消防检查'}", JsonObject.class));
        openSchoolProject("消防");
        awaitText("灭火器过期");
        awaitText(engine.getActivity().getString(com.obnolio.xiaoxuntong.R.string.be_processed)); // the to-do list's mark
    }

    /** An abnormal school inspection opens in detail (172) with its state; its video opens the player (181), which plays it and pauses at its button, on a phone's screen; back returns to the detail, where its handling's voice plays and its picture is browsed (70). */
    @Test
    public void schoolInspectionOpensItsDetailAndVideo() throws Exception {
        server.http.files.put("inspect/a.mp4", new byte[] {0, 0, 0, 24});
        String url = SchoolServer.httpBase() + "inspect/a.mp4";
        java.io.ByteArrayOutputStream thumbnail = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(32, 24, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", thumbnail);
        server.http.files.put("inspect/a.png", thumbnail.toByteArray()); // the video's picture, as the server keeps it
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        java.util.List<android.media.MediaPlayer> players = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        campus.inspections.add(new com.google.gson.Gson().fromJson("{inspectId: 12, projectId: 6, inspectName: '安全巡查',"
                + " description: '楼道畅通', inspectStatus: 1, status: 1, addTime: 1,"
                + " details: [{inspectType: 5, inspectContentModel: [{url: '" + url + "', thumbUrl: '" + SchoolServer.httpBase() + "inspect/a.png', duration: 15}]}],"
                + " reports: [{inspectId: 14, inspectUserName: 'Teacher Zhou', description: '已清理', addTime: 2, details: [{inspectType: 3, inspectContentModel: [{url: '"
                + SchoolServer.httpBase() + "inspect/a.png', thumbUrl: '" + SchoolServer.httpBase() + "inspect/a.png'}]},"
                + " {inspectType: 4, inspectContentModel: [{url: '" + SchoolServer.httpBase() + "inspect/a.amr', duration: 8}]}]}]}", JsonObject.class)); // its handling's picture and voice
        server.http.files.put("inspect/a.amr", new byte[] {35, 33, 65, 77, 82, 10});
        campus.templates.add(new com.google.gson.Gson().fromJson("{templateId: 67, templateType: 1, id: 6, name: '安全', templateName: '安全巡查'}", JsonObject.class));
        openSchoolProject("安全");
        awaitText("安全巡查");
        touch((View) find(engine.getCurrentScreen().getView(), "安全巡查").getParent());
        awaitScreen(com.obnolio.xiaoxuntong.screens.inspection.InspectionDetailScreen.class); // the list's row shows the description too
        awaitText("楼道畅通");
        assertTrue(engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.inspection.InspectionDetailScreen);
        awaitText("异常");
        androidx.recyclerview.widget.RecyclerView videos = engine.getCurrentScreen().getView().findViewById(
                com.obnolio.xiaoxuntong.AppResources.IdRes2.rv_header_video_list);
        assertEquals("00:15", ((TextView) videos.getChildAt(0).findViewById(com.obnolio.xiaoxuntong.R.id.tv_video_time)).getText().toString());
        android.widget.ImageView picture = videos.getChildAt(0).findViewById(com.obnolio.xiaoxuntong.R.id.iv_video_preview);
        await(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable && picture.getHeight() > 0 // the server's 4:3 picture, not the square one for a missing picture
                && ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() > ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getHeight(), () -> "no thumbnail");
        NoticeScreensTest.tap(videos.getChildAt(0));
        assertTrue(engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.inspection.VideoPlayerScreen);
        assertEquals(url, com.obnolio.xiaoxuntong.forum.VideoDraftManager.getInstance().getVideoPath());
        View player = engine.getCurrentScreen().getView();
        android.view.SurfaceView surface = player.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.surface_view_player);
        for (android.view.SurfaceHolder.Callback callback : org.robolectric.Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder()); // the device's surface is ready
        }
        await(() -> !players.isEmpty() && players.get(0).isPlaying(), () -> "not played"); // downloaded first
        NoticeScreensTest.tap(player.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.start_bt));
        assertTrue("paused", !players.get(0).isPlaying());
        engine.getActivity().onBackPressed(); // back to the detail that opened the player
        ShadowLooper.idleMainLooper();
        awaitScreen(com.obnolio.xiaoxuntong.screens.inspection.InspectionDetailScreen.class);
        awaitText("楼道畅通");
        awaitText("已清理"); // the handling's record, with its picture and its voice's length
        View record = (View) find(engine.getCurrentScreen().getView(), "已清理").getParent();
        View voice = ((ViewGroup) record.findViewById(com.obnolio.xiaoxuntong.R.id.rv_audio_list)).getChildAt(0);
        assertEquals("8", ((TextView) voice.findViewById(com.obnolio.xiaoxuntong.R.id.tv_audio_length)).getText().toString());
        android.widget.ImageView photo = ((ViewGroup) record.findViewById(com.obnolio.xiaoxuntong.R.id.rv_image_list)).getChildAt(0).findViewById(com.obnolio.xiaoxuntong.R.id.iv_inspection_image);
        await(() -> photo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable && photo.getHeight() > 0
                && ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() > ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap().getHeight(), () -> "no picture");
        NoticeScreensTest.tap(voice);
        await(() -> players.size() > 1 && players.get(players.size() - 1).isPlaying(), () -> "voice not played"); // downloaded first
        NoticeScreensTest.tap(photo);
        assertTrue(engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.ForumBrowseImagesScreen); // the picture browsed
        assertEquals(List.of(SchoolServer.httpBase() + "inspect/a.png"), com.obnolio.xiaoxuntong.forum.UploadImageState.getInstance().getPathList());
    }

    /** An abnormal school inspection's maintainer reports its handling (172 -> 173), kept among its process records under the reporter's name; its finisher then closes it. */
    @Test
    public void anAbnormalInspectionIsReportedAndClosed() throws Exception {
        campus.templates.add(new com.google.gson.Gson().fromJson("{templateId: 65, templateType: 1, inspectPerson: true, id: 7, name: '电路',"
                + " templateName: '隐患处理', itemList: [{itemType: 2, itemLimit: 200}]}", JsonObject.class));
        JsonObject inspection = new com.google.gson.Gson().fromJson("{inspectId: 13, projectId: 7, inspectName: '电路检查',"
                + " description: '插座松动', inspectStatus: 1, status: 1, addTime: 1, servicePerson: true, finishPerson: true}", JsonObject.class);
        campus.inspections.add(inspection);
        openSchoolProject("电路");
        reportAndClose("电路检查", "插座松动", inspection);
    }

    /** A new school inspection sent as abnormal from its project's list (171 -> 168), on a phone's screen, is listed under the project, where the teacher, its template's maintainer and finisher, reports on it and closes it. */
    @Test
    public void aNewAbnormalInspectionIsReportedAndClosed() throws Exception {
        String me = teacher.identities.get(0).xxtUserId;
        campus.templates.add(new com.google.gson.Gson().fromJson("{templateId: 69, templateType: 1, inspectPerson: true, id: 9, projectId: 9, name: '门窗',"
                + " templateName: '门窗检查', itemList: [{itemType: 2, itemLimit: 200}], userList: [{userId: " + me + ", userType: 2}, {userId: " + me + ", userType: 3}]}", JsonObject.class));
        openSchoolProject("门窗");
        touch(rightButton()); // a new school inspection (168)
        ShadowLooper.idleMainLooper();
        com.obnolio.xiaoxuntong.databinding.InspectionNewInstanceBinding page = androidx.databinding.DataBindingUtil.getBinding(engine.getCurrentScreen().getView());
        await(() -> page.tipText.getVisibility() == View.GONE); // the template's answer is shown
        assertTrue(!page.voiceInput.isShown() && !page.titleInput.isShown()); // the zones the template has no widget for hide their fields
        NoticeScreensTest.type(page.descriptionInput, "lock broken");
        touch(page.exceptionCheckBox);
        touch(page.sendButton);
        await(() -> "创建巡检成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())); // back on the project's list
        reportAndClose("门窗检查", "lock broken", campus.inspections.stream().filter(each -> "9".equals(String.valueOf(each.get("projectId")))).findFirst().get());
    }

    /** Opens the project list's inspection (172), listed as to do, reports its handling (173), kept among its process records under the reporter's name, and closes it; back on the list, it is done. */
    private void reportAndClose(String name, String description, JsonObject inspection) throws InterruptedException {
        awaitText(name);
        assertTrue(find(engine.getCurrentScreen().getView().findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.rv_be_processed_list), name) != null); // in the to-do list, the list's header
        touch((View) find(engine.getCurrentScreen().getView(), name).getParent());
        awaitScreen(com.obnolio.xiaoxuntong.screens.inspection.InspectionDetailScreen.class); // the list's row shows the description too
        awaitText(description);
        awaitText("异常");
        touch(((com.obnolio.xiaoxuntong.databinding.SchoolInspectionDetailBinding) androidx.databinding.DataBindingUtil.getBinding(
                engine.getCurrentScreen().getView())).secondButton);
        ShadowLooper.idleMainLooper();
        com.obnolio.xiaoxuntong.databinding.InspectionNewInstanceBinding report = androidx.databinding.DataBindingUtil.getBinding(engine.getCurrentScreen().getView());
        await(() -> report.tipText.getVisibility() == View.GONE); // the template's answer is shown: before it every zone shows, unbound
        await(() -> report.descriptionZone.getVisibility() == View.VISIBLE); // the school template's description widget
        NoticeScreensTest.type(report.descriptionInput, "fixed");
        touch(report.sendButton);
        await(() -> engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.inspection.InspectionDetailScreen);
        assertEquals("fixed", inspection.getAsJsonArray("reports").get(0).getAsJsonObject().get("description").getAsString());
        awaitText(description);
        awaitText("Teacher Zhou"); // the report's reporter
        touch(((com.obnolio.xiaoxuntong.databinding.SchoolInspectionDetailBinding) androidx.databinding.DataBindingUtil.getBinding(
                engine.getCurrentScreen().getView())).firstButton);
        await(() -> inspection.get("status").getAsInt() == 0);
        assertEquals(0, inspection.get("status").getAsInt());
        awaitText("已完结"); // the detail shows it finished
        engine.getActivity().onBackPressed(); // back to the project's list, asked again
        awaitScreen(com.obnolio.xiaoxuntong.screens.inspection.SchoolInspectionListScreen.class);
        await(() -> find(engine.getCurrentScreen().getView(), name) != null);
        assertEquals(null, find(engine.getCurrentScreen().getView().findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.rv_be_processed_list), name));
        assertEquals(View.VISIBLE, find((View) find(engine.getCurrentScreen().getView(), name).getParent(), "已完结").getVisibility()); // the done list's row
    }

    /** A class's inspections are listed under their day; one opens in detail. */
    @Test
    public void classInspectionsAreListed() throws Exception {
        JsonObject inspection = new JsonObject();
        inspection.addProperty("inspectId", 1);
        inspection.addProperty("classId", 301);
        inspection.addProperty("inspectName", "卫生检查");
        inspection.addProperty("description", "地面整洁");
        inspection.addProperty("score", 8);
        inspection.addProperty("addTime", System.currentTimeMillis());
        campus.inspections.add(inspection);
        openClass(301, "一年级一班");
        awaitText("卫生检查");
        touch((View) find(engine.getCurrentScreen().getView(), "卫生检查").getParent());
        awaitScreen(com.obnolio.xiaoxuntong.screens.inspection.ClassInspectionDetailScreen.class); // the list's row shows the description too
        awaitText("地面整洁");
        assertTrue(engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.inspection.ClassInspectionDetailScreen);
    }

    /** The schedule opens on this week, not the term's first: its lessons, two on one day both laid out, with their classroom (none for one that has none) and times; today's day is marked, another not. */
    @Test
    public void scheduleShowsTheWeeksLessons() throws Exception {
        java.time.LocalDate today = java.time.LocalDate.now();
        java.time.LocalDate monday = today.minusDays(today.getDayOfWeek().getValue() - 1);
        campus.addLesson(monday.minusWeeks(2).toString(), "星期一", 1, "一年级", "一年级一班", "101教室", "英语", "王老师"); // the term's first week
        campus.addLesson(monday.toString(), "星期一", 1, "一年级", "一年级一班", "101教室", "语文", "王老师");
        campus.addLesson(monday.toString(), "星期一", 2, "一年级", "一年级一班", "", "数学", "王老师");
        touchTile(com.obnolio.xiaoxuntong.AppResources.IdRes2.schedule_layout); // the schedule (177)
        awaitText("语文");
        awaitText("数学");
        awaitText("101教室");
        awaitText("08:55~09:40"); // the second lesson's time
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled(); // the week list's and the chosen week's answers too
        ShadowLooper.idleMainLooper();
        assertTrue(shownTexts().toString(), !shownTexts().contains("null") && !shownTexts().contains("英语") && shownTexts().contains("语文"));
        java.util.function.Function<java.time.LocalDate, Integer> mark = day -> ((View) find(engine.getCurrentScreen().getView(), day.toString()).getParent())
                .findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.header_line).getVisibility();
        assertEquals(View.VISIBLE, (int) mark.apply(today));
        assertEquals(View.GONE, (int) mark.apply(today.equals(monday) ? monday.plusDays(6) : monday));
    }

    /** The teacher's sign-in tasks are listed on the sign-in home. */
    @Test
    public void teacherSignInTasksAreListed() throws Exception {
        Map<String, Object> task = new java.util.LinkedHashMap<>();
        task.put("id", "71");
        task.put("title", "每日阅读");
        task.put("classname", "一年级一班");
        task.put("cycle", "1234567");
        task.put("createtime", String.valueOf(System.currentTimeMillis()));
        task.put("teacher", String.valueOf(teacher.userId));
        campus.signInTasks.add(task);
        openSignInHome();
        awaitText("每日阅读");
    }

    /** The teacher leaves the sign-in home (10007) by its back button before its two lists come back: the answers that come after leave the app on the apps tab. */
    @Test
    public void theSignInHomeLeftBeforeItsListsComeBack() throws Exception {
        java.util.concurrent.CountDownLatch left = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        Map<String, Object> task = new java.util.LinkedHashMap<>() {
            @Override
            public Object get(Object key) {
                if ("teacher".equals(key)) { // the stand-in reads the task's teacher as it answers a list: it answers once the teacher has left
                    asked.incrementAndGet();
                    try {
                        left.await(20, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return super.get(key);
            }
        };
        task.put("id", "73");
        task.put("title", "每日背诵");
        task.put("classname", "一年级一班");
        task.put("cycle", "1234567");
        task.put("createtime", String.valueOf(System.currentTimeMillis()));
        task.put("teacher", String.valueOf(teacher.userId));
        campus.signInTasks.add(task);
        touchTile(com.obnolio.xiaoxuntong.AppResources.IdRes2.sign_in_layout);
        await(() -> asked.get() == 2, () -> "the home's lists asked: " + asked.get()); // the running and the finished list
        androidx.fragment.app.Fragment home = engine.getActivity().getSupportFragmentManager().getFragments().stream()
                .filter(each -> each instanceof com.obnolio.xiaoxuntong.screens.signin.SignInMainScreen).findFirst().get();
        List<androidx.fragment.app.Fragment> pages = home.getChildFragmentManager().getFragments();
        touch(((com.obnolio.xiaoxuntong.widget.TopBar) home.getView().findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.top_bar)).getLeftLayout());
        awaitScreen(com.obnolio.xiaoxuntong.screens.applications.ApplicationsScreen.class);
        await(() -> pages.size() == 2 && pages.stream().noneMatch(androidx.fragment.app.Fragment::isAdded));
        left.countDown();
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled();
        assertTrue(engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.applications.ApplicationsScreen);
    }

    /** A teacher's task opens its days (10012); a day shows its check-ins (10013), whose signed and warning lists (10014) name who checked in and who did not. */
    @Test
    public void aTasksDaysShowWhoCheckedIn() throws Exception {
        Map<String, Object> task = new java.util.LinkedHashMap<>();
        task.put("id", "72");
        task.put("title", "每日练字");
        task.put("cycle", "1234567");
        task.put("plancheckincount", 5);
        task.put("createtime", String.valueOf(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6))); // seven days up to today
        task.put("users", List.of(Map.of("userid", "501", "name", "小明"), Map.of("userid", "502", "name", "小红"), Map.of("userid", "503", "name", "小刚"), Map.of("userid", "504", "name", "小兰")));
        task.put("teacher", String.valueOf(teacher.userId));
        campus.signInTasks.add(task);
        String[][] checkins = {{"501", "小明", "写了十个字", "a,b,c,d"}, {"503", "小刚", "写了五个字", "e,f"}, {"504", "小兰", "写了八个字", "g,h,i"}}; // three of one day, with 4, 2 and 3 pictures
        for (String[] checkin : checkins) {
            campus.checkins.add(Map.of("taskid", "72", "userid", Integer.parseInt(checkin[0]), "name", checkin[1], "content", checkin[2],
                    "date", java.time.LocalDate.now().toString(), "img", checkin[3].replaceAll("(\\w)", "/sdcard/72$1.png")));
        }
        openSignInHome();
        awaitText("每日练字");
        assertTrue(tapRow(engine.getActivity().getWindow().getDecorView(), "每日练字")); // the row's card
        awaitText("3/5");
        com.obnolio.xiaoxuntong.databinding.TaskDetailBinding page = androidx.databinding.DataBindingUtil.getBinding(engine.getCurrentScreen().getView());
        frames(page.getRoot(), 300);
        assertTrue(page.actionView.length() > 0 && page.signInButton.length() > 0); // the media toggle and the one-key notice show their words
        android.graphics.Rect area = new android.graphics.Rect();
        assertTrue(page.calendar.getChildCount() == 7 && page.calendar.getChildAt(5).getTop() > page.calendar.getChildAt(4).getTop() // rows of five
                && !page.calendar.canScrollVertically(1) && page.calendar.getGlobalVisibleRect(area) && area.height() == page.calendar.getHeight()); // all on the page
        View day = find(engine.getActivity().getWindow().getDecorView(), "3/5");
        while (!(day.getParent() instanceof android.widget.GridView)) {
            day = (View) day.getParent();
        }
        touch(day);
        awaitText("写了八个字");
        assertTrue(engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.signin.SignInTeacherTaskDetailScreen);
        com.obnolio.xiaoxuntong.databinding.ListRefreshBinding dayPage = androidx.databinding.DataBindingUtil.getBinding(engine.getCurrentScreen().getView());
        assertTrue(dayPage.countData.isShown() && "3/5".equals(dayPage.countData.getText().toString()) && dayPage.countData.getGlobalVisibleRect(area) && area.height() == dayPage.countData.getHeight()); // the page opens at its top
        for (int i = 0; i < checkins.length; i++) { // each check-in, its name and the pictures above it dragged into the window by a finger
            TextView name = dayPage.listView.getChildAt(i).findViewById(com.obnolio.xiaoxuntong.R.id.parent_name);
            ViewGroup pictures = dayPage.listView.getChildAt(i).findViewById(com.obnolio.xiaoxuntong.R.id.image_preview);
            touch(name);
            assertEquals(checkins[i][1], name.getText().toString());
            NoticeScreensTest.assertInSight(name);
            assertTrue(pictures.getChildCount() == checkins[i][3].split(",").length && pictures.getGlobalVisibleRect(area) && area.height() == pictures.getHeight());
        }
        touch(dayPage.actionLayout); // dragged back to the page's top
        java.util.function.Supplier<androidx.fragment.app.Fragment> shown = () -> engine.getActivity().getSupportFragmentManager().getFragments().stream()
                .filter(each -> each instanceof com.obnolio.xiaoxuntong.screens.signin.SignInMainFragment2).findFirst().orElse(null);
        await(() -> shown.get() != null && shown.get().getChildFragmentManager().getFragments().size() > 1); // its two lists, once shown
        androidx.fragment.app.Fragment lists = shown.get();
        View signed = lists.getChildFragmentManager().getFragments().get(0).getView();
        View warned = lists.getChildFragmentManager().getFragments().get(1).getView();
        await(() -> find(signed, "小明") != null); // the day's check-ins name 小明 too: read in the signed list
        await(() -> find(warned, "小红") != null); // the warning list loads on its own
        assertTrue(find(signed, "小明") != null && find(signed, "小红") == null);
        assertTrue(find(warned, "小红") != null && find(warned, "小明") == null);
    }

    /** The new-task page (10015 from the sign-in home) lists the templates; one shown in detail (10011) fills the page when used, and its days, kept by the cycle row's picker, are sent: a 14-day and a 7-day template; the sent task's detail (10012) shows the template's picture, which its media toggle hides and shows again. */
    @Test
    public void aTemplateFillsANewTask() throws Exception {
        for (Map<String, Object> template : List.<Map<String, Object>>of(Map.of("id", "81", "title", "晨读打卡", "description", "每天读十分钟", "cycle", "1111100", "days", 14, "img", "t.png"),
                Map.of("id", "82", "title", "练字打卡", "description", "每天写十个字", "cycle", "1111111", "days", 7, "img", "t.png"))) {
            campus.signInTemplates.clear(); // the page's list shows one template a width: this one first
            campus.signInTemplates.add(template);
            newTask("一年级一班");
            awaitText((String) template.get("title"));
            View row = find(engine.getCurrentScreen().getView(), (String) template.get("title"));
            while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
                row = (View) row.getParent();
            }
            touch(row);
            awaitText((String) template.get("description"));
            TextView use = ((com.obnolio.xiaoxuntong.databinding.TitleDescBinding) androidx.databinding.DataBindingUtil.getBinding(engine.getCurrentScreen().getView())).confirmButton;
            assertEquals(engine.getActivity().getString(com.obnolio.xiaoxuntong.R.string.confirm), use.getText().toString()); // the button shows its word
            touch(use);
            assertTrue(engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.signin.TeacherNewSignInTaskScreen);
            com.obnolio.xiaoxuntong.databinding.AbstractTemplateTaskBinding page = androidx.databinding.DataBindingUtil.getBinding(engine.getCurrentScreen().getView());
            assertEquals(template.get("title"), page.etTitleInput.getText().toString());
            assertEquals(template.get("description"), page.etDescInput.getText().toString());
            touch(page.llCycleSelector); // the picker opens on the template's days
            touch(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.confirm));
            touch(page.btnSave);
            await(() -> campus.signInTasks.stream().anyMatch(each -> template.get("title").equals(each.get("title"))), () -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            Map<String, Object> task = campus.signInTasks.stream().filter(each -> template.get("title").equals(each.get("title"))).findFirst().get();
            assertEquals(template.get("days"), task.get("days"));
            assertEquals(java.time.LocalDate.now().plusDays((int) template.get("days") - 1).toString(), task.get("endtime"));
            await(() -> !(engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.signin.TeacherNewSignInTaskScreen)); // published, the page goes back
        }
        openSignInHome(); // the last sent task's detail (10012) shows its template's picture, as uploaded
        assertTrue(tapRow(engine.getActivity().getWindow().getDecorView(), "练字打卡"));
        awaitScreen(com.obnolio.xiaoxuntong.screens.signin.TeacherSignInTaskScreen.class);
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled(); // its answer
        com.obnolio.xiaoxuntong.databinding.TaskDetailBinding detail = androidx.databinding.DataBindingUtil.getBinding(engine.getCurrentScreen().getView());
        assertTrue(detail.imagePreview.isShown() && detail.imagePreview.getChildCount() == 1);
        touch(detail.actionView); // the media toggle hides the picture
        assertTrue(!detail.imagePreview.isShown() && engine.getActivity().getString(com.obnolio.xiaoxuntong.R.string.ui_sign_in_detail_extend).equals(detail.actionView.getText().toString()));
        touch(detail.actionView); // and shows it again
        assertTrue(detail.imagePreview.isShown());
    }

    /** The sign-in tab of the teacher's messages screen lists the tasks; a task opens its days (10012). */
    @Test
    public void theMessagesSignInTabOpensATask() throws Exception {
        Map<String, Object> task = new java.util.LinkedHashMap<>();
        task.put("id", "74");
        task.put("title", "每日朗读");
        task.put("desc", "每天朗读十分钟");
        task.put("cycle", "1234567");
        task.put("createtime", String.valueOf(System.currentTimeMillis()));
        task.put("teacher", String.valueOf(teacher.userId));
        campus.signInTasks.add(task);
        androidx.fragment.app.Fragment tab = tapMessagesTab(4);
        await(() -> tab.getView() != null && find(tab.getView(), "每日朗读") != null); // this tab's row: the first tab may list the task too
        touch(((View) find(tab.getView(), "每日朗读").getParent()).findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.card));
        awaitScreen(com.obnolio.xiaoxuntong.screens.signin.TeacherSignInTaskScreen.class);
        assertTrue(find(engine.getCurrentScreen().getView(), "每日朗读") != null);
        awaitText("每天朗读十分钟"); // the task's days answered: none lands in the next test
    }

    /** A task's video (10012) opens in the capture activity's confirm screen, without re-recording. */
    @Test
    public void aTasksVideoOpensInTheCaptureActivity() throws Exception {
        Map<String, Object> task = new java.util.LinkedHashMap<>();
        task.put("id", "73");
        task.put("title", "跳绳打卡");
        task.put("cycle", "1234567");
        task.put("createtime", String.valueOf(System.currentTimeMillis()));
        task.put("video", "/sdcard/jump.mp4");
        task.put("desc", "每天跳绳五百下");
        task.put("teacher", String.valueOf(teacher.userId));
        campus.signInTasks.add(task);
        openSignInHome();
        awaitText("跳绳打卡");
        assertTrue(tapRow(engine.getActivity().getWindow().getDecorView(), "跳绳打卡")); // the row's card
        awaitScreen(com.obnolio.xiaoxuntong.screens.signin.TeacherSignInTaskScreen.class);
        com.obnolio.xiaoxuntong.databinding.TaskDetailBinding binding = androidx.databinding.DataBindingUtil.getBinding(engine.getCurrentScreen().getView());
        awaitText("每天跳绳五百下"); // the task's answer is handled (its video taken) before the page is left
        touch(binding.signInZone);
        android.content.Intent started = org.robolectric.Shadows.shadowOf(engine.getActivity()).getNextStartedActivity();
        assertEquals(com.obnolio.xiaoxuntong.screens.inspection.ClassInspectionVideoCaptureActivity.class.getName(), started.getComponent().getClassName());
        androidx.fragment.app.FragmentActivity capture = Robolectric.buildActivity(
                com.obnolio.xiaoxuntong.screens.inspection.ClassInspectionVideoCaptureActivity.class, started).setup().get();
        assertTrue(capture.getSupportFragmentManager().findFragmentById(com.obnolio.xiaoxuntong.AppResources.IdRes2.main_frame)
                instanceof com.obnolio.xiaoxuntong.screens.inspection.VideoConfirmScreen);
        assertEquals(View.GONE, capture.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.re_record).getVisibility());
        assertEquals("/sdcard/jump.mp4", com.obnolio.xiaoxuntong.forum.VideoDraftManager.getInstance().getVideoPath());
    }

    /**
     * The two requests another teacher's client sends the teacher are listed for the teacher, the one it sends a third not; each opens in
     * detail with its class, subject, teachers and time; one is agreed and one refused, and back returns to the list with both in their states.
     */
    @Test
    public void reschedulesAreListed() throws Exception {
        SchoolStore.User applicant = server.store.addUser(teacher.phone.replace("137", "135"), "pw", "李老师", (byte) 1);
        SchoolStore.User third = server.store.addUser(teacher.phone.replace("137", "134"), "pw", "吴老师", (byte) 1);
        server.store.addIdentity(applicant, "First School", "EC3");
        server.store.addIdentity(third, "First School", "EC3");
        sendReschedule(applicant, campus.addLesson("2026-12-15", "星期二", 2, "一年级", "二班", "102教室", "数学", applicant.name), teacher);
        sendReschedule(applicant, campus.addLesson("2026-12-16", "星期三", 3, "一年级", "一班", "101教室", "语文", applicant.name), teacher);
        sendReschedule(applicant, campus.addLesson("2026-12-17", "星期四", 1, "一年级", "一班", "101教室", "音乐", applicant.name), third);
        touchTile(com.obnolio.xiaoxuntong.AppResources.IdRes2.reschedule_layout); // the reschedules (178)
        awaitText("一年级一班");
        awaitText("一年级二班");
        assertTrue(shownTexts().toString(), !shownTexts().contains("音乐"));
        String[][] requests = {{"数学", "二班", "2026-12-15 第2节", "tv_agree"}, {"语文", "一班", "2026-12-16 第3节", "tv_disagree"}};
        for (String[] request : requests) {
            awaitText(request[0]);
            NoticeScreensTest.tap(find(engine.getCurrentScreen().getView(), request[0]));
            awaitScreen(com.obnolio.xiaoxuntong.screens.reschedule.RescheduleDetailScreen.class);
            awaitText(request[2]);
            View detail = engine.getCurrentScreen().getView();
            for (String text : new String[] {request[1], request[0], applicant.name, teacher.name, request[2]}) {
                assertTrue(text, find(detail, text).getGlobalVisibleRect(new android.graphics.Rect()));
            }
            View audit = detail.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.ll_handle_apply); // a request to audit: agree and refuse
            NoticeScreensTest.tap(detail.findViewById(request[3].equals("tv_agree") ? com.obnolio.xiaoxuntong.AppResources.IdRes2.tv_agree : com.obnolio.xiaoxuntong.AppResources.IdRes2.tv_disagree));
            int state = detail.getResources().getColor(request[3].equals("tv_agree") ? com.obnolio.xiaoxuntong.R.color.inspection_primary_color : com.obnolio.xiaoxuntong.R.color.red);
            TextView status = detail.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.tv_status);
            await(() -> status.getCurrentTextColor() == state && audit.getVisibility() == View.GONE); // the reloaded detail's state (its words are blank in the code), no longer to audit
            NoticeScreensTest.tap(((com.obnolio.xiaoxuntong.widget.TopBar) detail.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.top_bar)).getLeftLayout()); // back
            awaitScreen(com.obnolio.xiaoxuntong.screens.reschedule.RescheduleListScreen.class);
        }
        awaitText("已同意");
        awaitText("不同意");
    }

    /** Twelve requests: the list shows ten; a load-more whose request fails, then one that goes through, brings the last two. */
    @Test
    public void aFailedLoadMoreIsAskedAgain() throws Exception {
        SchoolStore.User applicant = server.store.addUser(teacher.phone.replace("137", "135"), "pw", "李老师", (byte) 1);
        server.store.addIdentity(applicant, "First School", "EC3");
        for (int i = 1; i <= 12; i++) {
            sendReschedule(applicant, campus.addLesson("2026-12-" + (10 + i), "星期二", 1, "一年级", "一班", "101教室", "课" + i, applicant.name), teacher);
        }
        touchTile(com.obnolio.xiaoxuntong.AppResources.IdRes2.reschedule_layout); // the reschedules (178)
        awaitScreen(com.obnolio.xiaoxuntong.screens.reschedule.RescheduleListScreen.class);
        View list = engine.getCurrentScreen().getView();
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.rv_receive_apply_list);
        await(() -> rows.getAdapter().getItemCount() == 10, () -> rows.getAdapter().getItemCount() + " rows");
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled();
        server.http.failOnce.add("rescheduleList"); // the network down for the next page
        pullUpAtTheEnd(rows);
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled();
        assertEquals(10, rows.getAdapter().getItemCount());
        pullUpAtTheEnd(rows); // again, the network back
        await(() -> rows.getAdapter().getItemCount() == 12, () -> rows.getAdapter().getItemCount() + " rows, asked " + server.http.lastForms.get("rescheduleList"));
    }

    /** Drags up the list until its end shows, and once more there: the pull-up that loads more. */
    private static void pullUpAtTheEnd(View list) {
        for (int drags = 0; list.canScrollVertically(1); drags++) {
            assertTrue("the list's end not reached", drags < 10);
            ParentNoticeScreensTest.dragUp();
        }
        ParentNoticeScreensTest.dragUp();
    }

    /** Another teacher's client asks the teacher to take a lesson: a reschedule request posted to the stand-in as RescheduleManager.submitReschedule posts it. */
    private static void sendReschedule(SchoolStore.User from, Map<String, Object> lesson, SchoolStore.User to) throws java.io.IOException {
        okhttp3.FormBody form = new okhttp3.FormBody.Builder().add("xxtId", from.identities.get(0).xxtUserId).add("classId", String.valueOf(lesson.get("classId")))
                .add("scheduleId", String.valueOf(lesson.get("scheduleId"))).add("teacherId", to.identities.get(0).xxtUserId).add("teacherName", to.name).add("rescheduleId", "-1").build();
        okhttp3.Request request = new okhttp3.Request.Builder().url(com.obnolio.xiaoxuntong.manager.RescheduleManager.submitRescheduleUrl).post(form).build();
        try (okhttp3.Response answer = new okhttp3.OkHttpClient().newCall(request).execute()) {
            assertTrue(answer.body().string().contains("\"errCode\":0"));
        }
    }

    /** A school camera plays with the camera token the school stand-in issued to the camera page. */
    @Test
    public void aCameraPlaysWithTheTokenTheServerIssued() throws Exception {
        server.http.cameras.install(teacher.identities.get(0).schoolId, "c31", "大门", "dev31", 0, true);
        engine.showScreenWithHistory(163); // no screen of the app opens the camera page
        awaitScreen(com.obnolio.xiaoxuntong.screens.camera.CameraPlayScreen.class);
        android.widget.GridView cameras = engine.getCurrentScreen().getView().findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.cameras_gv);
        await(() -> cameras.getAdapter().getCount() == 1, () -> "no camera listed: " + server.http.lastForms.get("CAMERA_INFO"));
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled(); // the token's answer too
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the grid lays its camera out
        NoticeScreensTest.tap(cameras.getChildAt(0));
        touch(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE)); // not on wifi: asked first
        ShadowLooper.idleMainLooper();
        java.lang.reflect.Field window = com.obnolio.xiaoxuntong.screens.camera.CameraPlayScreen.class.getDeclaredField("playWindow");
        window.setAccessible(true);
        java.lang.reflect.Field token = com.lorreno.opensdk.media.LCOpenSDK_PlayWindow.class.getDeclaredField("token"); // what the device SDK plays with
        token.setAccessible(true);
        assertEquals(server.http.cameras.tokens.get(server.http.cameras.tokens.size() - 1), token.get(window.get(engine.getCurrentScreen())));
    }

    /** The teacher's class summary tab counts today's attendance. */
    @Test
    public void classSummaryCountsTodaysAttendance() throws Exception {
        String[] states = {"normal", "normal", "late", "absent"};
        for (String state : states) {
            Map<String, String> entry = new java.util.HashMap<>();
            entry.put("className", "一年级二班"); // a class of the teacher's
            entry.put("state", state);
            campus.attendance.add(entry);
        }
        androidx.fragment.app.Fragment summary = tapMessagesTab(5);
        awaitText("一年级二班");
        assertTrue(shownTexts().contains("正常\t2人"));
        com.github.mikephil.charting.charts.PieChart pie = summary.getView().findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.pie_chart);
        assertTrue(pie.getHeight() > 0);
        List<Float> slices = new ArrayList<>();
        pie.getData().getDataSet().getEntries().forEach(slice -> slices.add(slice.getValue()));
        assertEquals(List.of(50f, 0f, 25f, 25f), slices); // normal, leave, late, the absent remainder, of 4
    }

    /** An inspection made from a class's template, on a phone's screen, is sent with the score touched on its row. */
    @Test
    public void anInspectionIsCreatedFromATemplate() throws Exception {
        JsonObject template = new com.google.gson.Gson().fromJson("{templateId: 61, templateType: 2, inspectPerson: true,"
                + " templateName: '早读检查', itemList: [{itemType: 2, itemLimit: 200}], scoreList: [{title: '纪律', values: '0,5,10'}]}", JsonObject.class);
        campus.templates.add(template);
        openClass(302, "一年级七班");
        touch(rightButton());
        awaitText("早读检查");
        com.obnolio.xiaoxuntong.databinding.InspectionNewInstanceBinding page = androidx.databinding.DataBindingUtil.getBinding(engine.getCurrentScreen().getView());
        NoticeScreensTest.type(page.descriptionInput, "reading aloud");
        touch(find(page.scoreDetailList, "5分")); // the score row's choice
        touch(page.sendButton);
        await(() -> "创建巡检成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())); // the answer is handled and the page left
        JsonObject sent = campus.inspections.stream().filter(each -> "302".equals(String.valueOf(each.get("classId")))).findFirst().get();
        assertEquals("reading aloud", sent.get("description").getAsString());
        assertEquals(5, sent.get("score").getAsInt());
    }

    /** An inspection made with a photo from the album and a video recorded in the capture activity sends both up with it, on a phone's screen; without a description or a photo it is not sent. */
    @Test
    public void anInspectionIsCreatedWithAPhotoAndAVideo() throws Exception {
        campus.templates.add(new com.google.gson.Gson().fromJson("{templateId: 64, templateType: 2, inspectPerson: true, templateName: '卫生抽查',"
                + " itemList: [{itemType: 2, itemLimit: 200}, {itemType: 3, itemLimit: 9}, {itemType: 5, itemLimit: 1}]}", JsonObject.class));
        org.robolectric.Shadows.shadowOf(engine.getActivity().getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        openClass(306, "一年级六班");
        touch(rightButton());
        awaitText("卫生抽查");
        com.obnolio.xiaoxuntong.databinding.InspectionNewInstanceBinding page = androidx.databinding.DataBindingUtil.getBinding(engine.getCurrentScreen().getView());
        touch(page.sendButton); // refused: no description, then no photo while the template asks for photos
        assertEquals("描述不能为空。", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        NoticeScreensTest.type(page.descriptionInput, "dusty sill");
        touch(page.sendButton);
        assertEquals("请上传照片。", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        org.robolectric.shadows.ShadowActivity host = org.robolectric.Shadows.shadowOf(engine.getActivity());
        // a photo: the add tile, the album on the sheet, and the picker's answer
        touch(page.imageInput.getChildAt(0).findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.thumbnailIv));
        ShadowLooper.idleMainLooper();
        touch(find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册"));
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = host.getNextStartedActivityForResult();
        java.io.File photo = java.io.File.createTempFile("desk", ".jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[] {1, 2, 3});
        host.receiveResult(pick.intent, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("KEY_SELECTED_IMAGES",
                new ArrayList<>(List.of(new com.obnolio.xiaoxuntong.widget.photopicker.ImageItem(photo.getPath())))));
        // a video: the add tile opens the capture activity, which records and is confirmed
        touch(page.videoInput.getChildAt(0).findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.thumbnailIv));
        recordVideo(host);
        touch(page.sendButton);
        await(() -> "创建巡检成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())); // the answer is handled and the page left
        JsonObject sent = campus.inspections.stream().filter(each -> "306".equals(String.valueOf(each.get("classId")))).findFirst().get();
        assertEquals("dusty sill", sent.get("description").getAsString());
        String photoUrl = sent.getAsJsonArray("details").get(1).getAsJsonObject().getAsJsonArray("inspectContentModel").get(0).getAsJsonObject().get("url").getAsString();
        String videoUrl = sent.getAsJsonArray("details").get(2).getAsJsonObject().getAsJsonArray("inspectContentModel").get(0).getAsJsonObject().get("url").getAsString();
        assertTrue(photoUrl.endsWith(photo.getName()) && videoUrl.endsWith(".mp4"));
        assertEquals(132, SchoolServer.shared().http.files.get(videoUrl.substring(videoUrl.indexOf("/xxt/") + 5)).length); // the recorded file, not its preview picture
        assertEquals(1, sent.getAsJsonArray("details").get(2).getAsJsonObject().getAsJsonArray("inspectContentModel").get(0).getAsJsonObject().get("duration").getAsInt()); // its second, as its file tells
    }

    /** A second recorded in the capture activity that the page started for a result (the device's recorder writes a bare MP4 of one second, its decoder gives a 320x240 frame), confirmed and handed back to the page. */
    private static void recordVideo(org.robolectric.shadows.ShadowActivity host) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult record = host.getNextStartedActivityForResult();
        androidx.fragment.app.FragmentActivity capture = Robolectric.buildActivity(
                com.obnolio.xiaoxuntong.screens.inspection.ClassInspectionVideoCaptureActivity.class, record.intent).setup().get();
        android.view.SurfaceView surface = capture.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.surfaceview);
        for (android.view.SurfaceHolder.Callback callback : org.robolectric.Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        View shoot = capture.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.shoot_button);
        touch(shoot);
        java.lang.reflect.Field output = com.obnolio.xiaoxuntong.widget.VideoRecorderView.class.getDeclaredField("videoFile"); // what the device's recorder writes to
        output.setAccessible(true);
        String video = ((java.io.File) output.get(capture.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.video_recoder))).getPath();
        java.nio.ByteBuffer mp4 = java.nio.ByteBuffer.allocate(132).putInt(16).put("ftypisom".getBytes()).putInt(512).putInt(116).put("moov".getBytes())
                .putInt(108).put("mvhd".getBytes()).putInt(0).putLong(0).putInt(1000).putInt(1000).putInt(0x10000).putShort((short) 0x100).position(68); // 1000 units of 1/1000 s, full rate and volume, 10 bytes reserved
        for (int each : new int[] {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) { // the identity matrix
            mp4.putInt(each);
        }
        java.nio.file.Files.write(java.nio.file.Paths.get(video), mp4.putInt(128, 2).array()); // the next track id, after 24 bytes left 0
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(video, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(video, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(video, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(video, 500_000, android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888)); // the preview, mid-video
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS); // one second recorded
        touch(shoot);
        ShadowLooper.idleMainLooper();
        touch(capture.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.user_video));
        touch(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        assertTrue(capture.isFinishing());
        host.receiveResult(record.intent, org.robolectric.Shadows.shadowOf(capture).getResultCode(), null);
    }

    /** The create page's template button lists the class templates; one opens for editing, where a score is typed into its score tab's numeric dialog (an empty one is not taken). */
    @Test
    public void classTemplatesAreListed() throws Exception {
        campus.templates.add(new com.google.gson.Gson().fromJson("{templateId: 62, templateType: 2, inspectPerson: true,"
                + " templateName: '午休检查', itemList: []}", JsonObject.class));
        openClass(303, "一年级三班");
        touch(rightButton());
        awaitText("午休检查");
        touch(rightButton());
        ShadowLooper.idleMainLooper();
        assertTrue(engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.inspection.TemplateListScreen);
        awaitText("午休检查");
        touch((View) find(engine.getCurrentScreen().getView(), "午休检查").getParent());
        awaitText("教师组"); // the inspector picker of the edit page (170) lists the school's teachers
        androidx.fragment.app.Fragment edit = engine.getCurrentScreen().getParentFragment(); // the picker's page
        androidx.recyclerview.widget.RecyclerView tabs = edit.getView().findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.rv_inspection_template_functions);
        touch(tabs.getChildAt(1));
        com.obnolio.xiaoxuntong.screens.inspection.ScoreListScreen scores = (com.obnolio.xiaoxuntong.screens.inspection.ScoreListScreen) edit.getChildFragmentManager()
                .getFragments().stream().filter(page -> page instanceof com.obnolio.xiaoxuntong.screens.inspection.ScoreListScreen).findFirst().get();
        touch(scores.getView().findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.tv_delete));
        touch(find(scores.getView(), com.obnolio.xiaoxuntong.inspection.adapter.ScoreSettingAdapter.scoreAddLabel));
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) scores.getParentFragmentManager().findFragmentByTag("inputDialog");
        View ok = dialog.getView().findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.btn_ok);
        touch(ok);
        assertTrue(dialog.isAdded());
        NoticeScreensTest.type(dialog.getView().findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.et_input), "5");
        touch(ok);
        assertEquals(java.util.List.of("5"), scores.scoreAdapter.getScoreAt(0).getItems());
    }

    /** the last view showing the text (a list row's, below the header's) */
    static View find(View view, String text) {
        View found = view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View inChild = find(((ViewGroup) view).getChildAt(i), text);
            found = inChild != null ? inChild : found;
        }
        return found;
    }

    /** a tap on the text of a row showing it on the screen, taken by the nearest of the text and its parents that listens for clicks; false when no such row */
    private static boolean tapRow(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            for (View each = view; each != null; each = each.getParent() instanceof View ? (View) each.getParent() : null) {
                if (each.hasOnClickListeners()) {
                    touch(view);
                    return true;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapRow(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** the new-task page's save button (its top bar holds buttons too) */
    private static View saveButton(View page) {
        return ((com.obnolio.xiaoxuntong.databinding.AbstractTemplateTaskBinding) androidx.databinding.DataBindingUtil.getBinding(page)).btnSave;
    }

    /** A finger's tap on the middle of the view, given to its window, its page (a tab strip) dragged up (left) first until the view shows whole, or down while the view lies above the page. */
    static void touch(View view) {
        ShadowLooper.idleMainLooper();
        assertTrue(view + " not shown", view.isShown());
        android.graphics.Rect shown = new android.graphics.Rect(), area = new android.graphics.Rect();
        for (int drags = 0; ; drags++) {
            frames(view.getRootView(), drags == 0 ? 300 : 1500); // a fling or a page's turn settles
            if (view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight()) {
                break;
            }
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            View page = view;
            while (!page.canScrollVertically(1) && !page.canScrollHorizontally(1) && !above(page, at[1]) && page.getParent() instanceof View) {
                page = (View) page.getParent();
            }
            boolean down = above(page, at[1]), left = !down && !page.canScrollVertically(1);
            assertTrue(view + " not whole on the screen", drags < 10 && (down || page.canScrollVertically(1) || page.canScrollHorizontally(1)));
            page.getGlobalVisibleRect(area);
            for (int i = 0; i <= 10; i++) { // down, nine moves 20 px up (left, down) a tenth of a second apart, held still and lifted
                float x = left ? area.right - 10 - 20 * Math.min(i, 9) : area.centerX(), y = left ? area.centerY() : down ? area.top + 10 + 20 * Math.min(i, 9) : area.bottom - 10 - 20 * Math.min(i, 9);
                view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, i * 100L, i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        NoticeScreensTest.tap(view);
    }

    /** Whether the y on the screen lies above the page, which can scroll back to it. */
    private static boolean above(View page, int y) {
        android.graphics.Rect area = new android.graphics.Rect();
        return page.canScrollVertically(-1) && page.getGlobalVisibleRect(area) && y < area.top;
    }

    /** The window's frames for the time, 60 a second: as it draws each, its views' scrolls (a fling, a pager's turn) move on. */
    public static void frames(View root, long millis) {
        for (long time = 0; time < millis; time += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            computeScrolls(root);
        }
    }

    private static void computeScrolls(View view) {
        view.computeScroll();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            computeScrolls(((ViewGroup) view).getChildAt(i));
        }
    }

    private TextView rightButton() {
        return ((com.obnolio.xiaoxuntong.widget.TopBar) engine.getCurrentScreen().getView().findViewById(
                com.obnolio.xiaoxuntong.AppResources.IdRes2.top_bar)).getRighTextView();
    }

    /** The new-task page (10015) from the sign-in home's publish button, with the classes or parents checked in the receiver tree (122) its receiver row opens, each class opened by its arrow. */
    private View newTask(String... classNames) throws InterruptedException {
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        openSignInHome();
        touch(engine.getActivity().getWindow().getDecorView().findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes.publish)); // the new-task page (10015)
        awaitScreen(com.obnolio.xiaoxuntong.screens.signin.TeacherNewSignInTaskScreen.class);
        touch(engine.getCurrentScreen().getView().findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.ll_select_receiver));
        awaitScreen(com.obnolio.xiaoxuntong.screens.notice.SelectRecipientFragment.class);
        View tree = engine.getCurrentScreen().getView();
        android.widget.ListView list = tree.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.contact_listview);
        for (String className : classNames) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                TreeNode node = (TreeNode) list.getAdapter().getItem(i);
                if (className.equals(node.getName()) && !node.isChecked()) {
                    NoticeScreensTest.touchRowsBox(list, i);
                } else if (!node.isLeaf() && !node.isExpanded()) {
                    touch(NoticeScreensTest.shownRow(list, i).findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.iv_expanded));
                }
            }
        }
        touch(tree.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.btn_confirm));
        assertTrue(engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.signin.TeacherNewSignInTaskScreen);
        return engine.getCurrentScreen().getView();
    }

    /**
     * A task for a class and two of another class's three parents, picked on the new-task page's receiver row in the receiver tree (122), on the days and at
     * the time picked on a phone's page, reaches the class's parent and those two; the home then lists it with its days left, and it opens with the check-ins they plan.
     */
    @Test
    public void aTaskReachesTheChosenClassAndParents() throws Exception {
        View screen = newTask("一年级一班", "马家长", "秦家长");
        assertEquals("一年级一班、马家长、秦家长", ((TextView) screen.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.tv_select_receiver)).getText().toString());
        com.obnolio.xiaoxuntong.databinding.AbstractTemplateTaskBinding page = androidx.databinding.DataBindingUtil.getBinding(screen);
        NoticeScreensTest.type(page.etTitleInput, "Reading");
        NoticeScreensTest.type(page.etDescInput, "ten minutes a day");
        touch(page.llCycleSelector);
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        touch(picker.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.six));
        touch(picker.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.seven));
        touch(picker.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.confirm));
        touch(page.llTimeSelector);
        picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((com.bigkoo.pickerview.lib.WheelView) picker.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.hour)).setCurrentItem(7);
        ((com.bigkoo.pickerview.lib.WheelView) picker.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.minute)).setCurrentItem(30);
        touch(picker.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.confirm));
        ShadowLooper.idleMainLooper();
        assertEquals("7时30分", page.tvTimeInfo.getText().toString());
        touch(page.btnSave);
        await(() -> !(engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.signin.TeacherNewSignInTaskScreen)); // published, the page goes back
        Map<String, Object> task = campus.signInTasks.stream().filter(each -> "Reading".equals(each.get("title"))).findFirst().get();
        assertEquals(List.of("一年级一班家长", "秦家长", "马家长"), ((List<Map<String, Object>>) task.get("users")).stream().map(user -> user.get("name")).sorted().collect(java.util.stream.Collectors.toList()));
        assertEquals("7:30", task.get("alerttime"));
        assertEquals("1111100", task.get("cycle")); // weekends taken off the default every day
        openSignInHome(); // a second visit
        awaitText("剩余：7天    周期：工作日"); // the task's row: the default 7 days
        assertTrue(tapRow(engine.getActivity().getWindow().getDecorView(), "Reading"));
        awaitScreen(com.obnolio.xiaoxuntong.screens.signin.TeacherSignInTaskScreen.class);
        awaitText(task.get("classname") + "    剩余7天    频次：工作日");
        awaitText("0/5"); // five weekdays in any seven days
        android.widget.GridView days = ((com.obnolio.xiaoxuntong.databinding.TaskDetailBinding) androidx.databinding.DataBindingUtil.getBinding(engine.getCurrentScreen().getView())).calendar;
        for (int i = 0; i < days.getChildCount(); i++) { // each day's number and count drawn on its coloured card, not on the white page
            View card = days.getChildAt(i).findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.card);
            for (int text : new int[] {com.obnolio.xiaoxuntong.AppResources.IdRes2.number, com.obnolio.xiaoxuntong.AppResources.IdRes2.percent}) {
                View shown = card.findViewById(text);
                assertTrue(i + ": not on its card", card.getBackground() != null && shown != null && shown.getWidth() > 0 && shown.getBottom() <= card.getHeight());
            }
        }
    }

    /** A task published with a description and a recorded video is listed when the sign-in home is opened again, and its detail (10012) shows it running with both; its video downloads and plays. */
    @Test
    public void aPublishedTasksDetailShowsItsDescriptionAndVideo() throws Exception {
        org.robolectric.Shadows.shadowOf(engine.getActivity().getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        View screen = newTask("一年级一班");
        touch(((com.obnolio.xiaoxuntong.databinding.AbstractTemplateTaskBinding) androidx.databinding.DataBindingUtil.getBinding(screen)).ivDescClear); // the video button
        recordVideo(org.robolectric.Shadows.shadowOf(engine.getActivity()));
        NoticeScreensTest.type(screen.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.title_input), "Exercise");
        NoticeScreensTest.type(screen.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.desc_input), "two laps a day");
        touch(saveButton(screen));
        await(() -> !(engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.signin.TeacherNewSignInTaskScreen), () -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); // published, the page goes back
        openSignInHome(); // a second visit
        awaitText("Exercise");
        assertTrue(tapRow(engine.getActivity().getWindow().getDecorView(), "Exercise"));
        awaitScreen(com.obnolio.xiaoxuntong.screens.signin.TeacherSignInTaskScreen.class);
        awaitText("two laps a day");
        com.obnolio.xiaoxuntong.databinding.TaskDetailBinding detail = androidx.databinding.DataBindingUtil.getBinding(engine.getCurrentScreen().getView());
        assertEquals(engine.getActivity().getString(com.obnolio.xiaoxuntong.AppResources.StringRes2.ui_sign_in_main_running), detail.runningTip.getText().toString());
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        List<android.media.MediaPlayer> players = new ArrayList<>();
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        touch(detail.signInZone);
        String video = com.obnolio.xiaoxuntong.forum.VideoDraftManager.getInstance().getVideoPath(); // the video the detail plays
        assertEquals(132, server.http.files.get(video.substring(video.indexOf("/xxt/") + 5)).length); // the recorded file, as uploaded
        androidx.fragment.app.FragmentActivity capture = Robolectric.buildActivity(com.obnolio.xiaoxuntong.screens.inspection.ClassInspectionVideoCaptureActivity.class,
                org.robolectric.Shadows.shadowOf(engine.getActivity()).getNextStartedActivity()).setup().get();
        android.view.SurfaceView surface = capture.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.surface_view_player);
        for (android.view.SurfaceHolder.Callback callback : org.robolectric.Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder()); // the device's surface is ready
        }
        await(() -> !players.isEmpty() && players.get(0).isPlaying(), () -> "not playing: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.signin.TeacherSignInTaskScreen); // not closed as a missing file
    }

    /** A sign-in task sent to no one is refused and not listed. */
    @Test
    public void aTaskWithNoReceiverIsRefused() throws Exception {
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        NoticeContactDao.getInstance(engine.getActivity()).setSelectedNode(null); // no receivers an earlier test picked
        openSignInHome();
        touch(engine.getActivity().getWindow().getDecorView().findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes.publish)); // the new-task page (10015)
        ShadowLooper.idleMainLooper();
        View screen = engine.getCurrentScreen().getView();
        NoticeScreensTest.type(screen.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.title_input), "Run");
        NoticeScreensTest.type(screen.findViewById(com.obnolio.xiaoxuntong.AppResources.IdRes2.desc_input), "a run a day");
        touch(saveButton(screen));
        await(() -> "no receiver".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("no receiver", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(campus.signInTasks.stream().noneMatch(task -> "Run".equals(task.get("title"))));
    }
}
