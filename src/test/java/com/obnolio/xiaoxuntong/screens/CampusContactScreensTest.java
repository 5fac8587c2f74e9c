package com.obnolio.xiaoxuntong.screens;

import com.obnolio.xiaoxuntong.screens.inspection.ClassInspectionCreateScreen;
import com.obnolio.xiaoxuntong.screens.inspection.SchoolSituationScreen;
import com.obnolio.xiaoxuntong.screens.inspection.TemplateEditScreen;
import com.obnolio.xiaoxuntong.screens.inspection.TemplateEditScreen2;
import com.obnolio.xiaoxuntong.screens.inspection.TemplateListScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.adapter4.TreeNode;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.notice.NoticeContactDao;
import com.obnolio.xiaoxuntong.service.MessageService;
import com.obnolio.xiaoxuntong.widget.TopBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.school.CampusCalls;
import standin.school.SchoolServer;
import standin.school.SchoolStore;

/** Campus jobs that pick from the school's contacts, for a teacher logged in through the login screen against the school stand-in: inspection templates (170, 175), reached by the inspection tile. */
@RunWith(RobolectricTestRunner.class)
public class CampusContactScreensTest {
    private final SchoolServer server = SchoolServer.shared();
    private final CampusCalls campus = server.http.campus;
    private Engine engine;
    private androidx.fragment.app.FragmentActivity activity;
    private MessageService service;
    private long teacherXxtId;
    private View edit;

    private static void until(BooleanSupplier done, String what) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Every answer the test's screens asked for is handled; then the teacher logs out and closes the app, as CampusScreensTest does. */
    @After
    public void logOut() throws InterruptedException {
        NoticeScreensTest.logOut(service);
        CampusScreensTest.closeApp(activity);
    }

    /** The teacher logs in through the login screen with the password: the login gives the xxtId, by which the app fetches the receiver tree. */
    @Before
    public void teacherLogsIn() throws Exception {
        String phone = String.format("137%08d", System.nanoTime() % 100000000L);
        SchoolStore.User teacher = server.store.addUser(phone, "pw", "王老师", (byte) 1);
        teacher.schoolAdmin = true;
        teacherXxtId = Long.parseLong(server.store.addIdentity(teacher, "school", "ec").xxtUserId);
        server.store.addClass(teacher, "class 1").members.add(teacherXxtId);
        activity = NoticeScreensTest.logIn(server, teacher);
        engine = Engine.getInstance();
        service = engine.getMessageService();
        until(() -> NoticeContactDao.getInstance(activity).getSchools().size() == 1, "no contact tree");
        assertTrue(UserInfoManager.getInstance().getUserInfo().isAdmin());
    }

    /** Taps the inspection tile of the apps tab: the overview (165). */
    private void tapInspectionTile() throws InterruptedException {
        NoticeScreensTest.tapTab(activity, AppResources.IdRes2.tv_new_ui_applications);
        until(() -> engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.applications.ApplicationsScreen && screen() != null, "no apps tab");
        screen().findViewById(AppResources.IdRes2.inspection_layout).performClick();
        until(() -> engine.getCurrentScreen() instanceof SchoolSituationScreen && screen() != null, "no overview");
    }

    private static boolean shows(View view, String text) {
        boolean found = view instanceof TextView && text.equals(((TextView) view).getText().toString());
        for (int i = 0; !found && view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            found = shows(((android.view.ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    private View screen() {
        return engine.getCurrentScreen().getView();
    }

    /** Checks the school's teacher group in the picker the edit page shows. */
    private void pickTeachers() {
        ShadowLooper.idleMainLooper();
        ListView list = edit.findViewById(AppResources.IdRes.contact_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TreeNode) list.getAdapter().getItem(i)).getDepth() == 2) {
                NoticeScreensTest.touchRowsBox(list, i);
                return;
            }
        }
        throw new AssertionError("no teacher group in the picker");
    }

    /** the list, laid out so that its rows are views */
    private static RecyclerView rows(View page, int id) {
        RecyclerView list = page.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    private void tab(int position) {
        rows(edit, AppResources.IdRes2.rv_inspection_template_functions).getChildAt(position).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void save() throws InterruptedException {
        ((TopBar) edit.findViewById(AppResources.IdRes2.top_bar)).getRighTextView().performClick();
        ShadowLooper.idleMainLooper();
    }

    /** the edit page, parent of the picker that registers itself as the current screen */
    private void editPageIs(Class<?> page) {
        assertEquals(page, engine.getCurrentScreen().getParentFragment().getClass());
        edit = engine.getCurrentScreen().getParentFragment().getView();
    }

    private JsonObject template(String name) {
        return campus.templates.stream().filter(each -> name.equals(each.get("templateName").getAsString())).findFirst().orElse(null);
    }

    /** A class template picked from the create page (overview 165 -> class 166 -> 169 -> 170) gets inspectors and a score; it is refused without inspectors. */
    @Test
    public void aClassTemplateIsEdited() throws Exception {
        campus.templates.add(new com.google.gson.Gson().fromJson("{templateId: 63, templateType: 2, inspectPerson: true, templateName: '课间检查', itemList: []}", JsonObject.class));
        campus.grades.add(Map.of("gradeName", "一年级", "schoolId", 31, "classList", java.util.List.of(Map.of("classId", 305, "className", "一年级五班"))));
        tapInspectionTile();
        until(() -> CampusScreensTest.find(screen(), "一年级五班") != null, "no class on the overview");
        ((View) CampusScreensTest.find(screen(), "一年级五班").getParent()).performClick(); // the class's inspections (166)
        until(() -> engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.inspection.ClassInspectionListScreen && screen() != null, "no class inspections");
        ((TopBar) screen().findViewById(AppResources.IdRes2.top_bar)).getRighTextView().performClick();
        until(() -> engine.getCurrentScreen() instanceof ClassInspectionCreateScreen && shows(screen(), "课间检查"), "no template on the create page");
        ((TopBar) screen().findViewById(AppResources.IdRes2.top_bar)).getRighTextView().performClick();
        ShadowLooper.idleMainLooper();
        rows(screen(), AppResources.IdRes2.rv_inspection_template_list).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        editPageIs(TemplateEditScreen.class);
        save();
        assertEquals("模板联系人不能为空", ShadowToast.getTextOfLatestToast());
        pickTeachers();
        tab(1);
        edit.findViewById(AppResources.IdRes2.tv_delete).performClick();
        ShadowLooper.idleMainLooper();
        ListView scores = edit.findViewById(AppResources.IdRes2.lv_score_setting);
        ((TextView) scores.getAdapter().getView(0, null, scores).findViewById(AppResources.IdRes2.et_score_description)).setText("纪律");
        save();
        until(() -> "上传模板成功".equals(ShadowToast.getTextOfLatestToast()), "template not saved");
        JsonObject saved = template("课间检查");
        assertEquals(teacherXxtId, saved.getAsJsonArray("userList").get(0).getAsJsonObject().get("userId").getAsLong());
        assertEquals("纪律", saved.getAsJsonArray("scoreList").get(0).getAsJsonObject().get("title").getAsString());
    }

    /** An admin makes a school template from the overview (165 -> 169 -> 175), with inspectors, maintainers and finishers. */
    @Test
    public void aSchoolTemplateIsMade() throws Exception {
        tapInspectionTile();
        until(() -> rows(screen(), AppResources.IdRes2.rv_school_situation_list)
                .findViewById(AppResources.IdRes2.tv_add_school_template).getVisibility() == View.VISIBLE, "no add button");
        screen().findViewById(AppResources.IdRes2.tv_add_school_template).performClick();
        until(() -> engine.getCurrentScreen() instanceof TemplateListScreen, "no template list");
        // the list's answer is handled (its loading dialog gone) before the page is left for the edit page
        until(() -> !engine.getCurrentScreen().isProgressDialogShow(), "template list still loading");
        screen().findViewById(AppResources.IdRes2.btn_new_template).performClick();
        ShadowLooper.idleMainLooper();
        editPageIs(TemplateEditScreen2.class);
        ((TextView) edit.findViewById(AppResources.IdRes2.et_template_title)).setText("消防模板");
        for (int role = 0; role < 3; role++) {
            tab(role);
            pickTeachers();
        }
        save();
        until(() -> "上传模板成功".equals(ShadowToast.getTextOfLatestToast()), "template not saved");
        JsonObject saved = template("消防模板");
        assertEquals(1, saved.get("templateType").getAsInt());
        java.util.Set<Integer> roles = new java.util.HashSet<>();
        for (JsonElement user : saved.getAsJsonArray("userList")) {
            roles.add(user.getAsJsonObject().get("userType").getAsInt());
        }
        assertEquals(java.util.Set.of(1, 2, 3), roles);
    }
}
