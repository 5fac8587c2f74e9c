package com.obnolio.xiaoxuntong.screens;

import com.obnolio.xiaoxuntong.screens.inspection.ClassInspectionCreateScreen;
import com.obnolio.xiaoxuntong.screens.inspection.SchoolSituationScreen;
import com.obnolio.xiaoxuntong.screens.inspection.TemplateEditScreen;
import com.obnolio.xiaoxuntong.screens.inspection.TemplateEditScreen2;
import com.obnolio.xiaoxuntong.screens.inspection.TemplateListScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.Microschool;
import com.obnolio.xiaoxuntong.adapter4.TreeNode;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.notice.NoticeContactDao;
import com.obnolio.xiaoxuntong.service.MessageService;
import com.obnolio.xiaoxuntong.service.MessageServiceTeacher;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.TopBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.school.CampusCalls;
import standin.school.SchoolServer;
import standin.school.SchoolStore;

/** Campus jobs that pick from the school's contacts, for a teacher logged in against the school stand-in: inspection templates (170, 175), a new sign-in task (10015). */
@RunWith(RobolectricTestRunner.class)
public class CampusContactScreensTest {
    private final SchoolServer server = SchoolServer.shared();
    private final CampusCalls campus = server.http.campus;
    private Engine engine;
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

    /** Every answer the test's screens asked for is handled before the next test starts. */
    @After
    public void answersHandled() throws InterruptedException {
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled();
    }

    @Before
    public void teacherLogsIn() throws Exception {
        String phone = String.format("137%08d", System.nanoTime() % 100000000L);
        SchoolStore.User teacher = server.store.addUser(phone, "pw", "王老师", (byte) 1);
        teacher.schoolAdmin = true;
        teacherXxtId = Long.parseLong(server.store.addIdentity(teacher, "school", "ec").xxtUserId);
        server.store.addClass(teacher, "class 1").members.add(teacherXxtId);
        MSApplication app = MSApplication.getInstance();
        PreferenceUtil.getInstance().setPreShowGuide(true);
        UserInfo2 me = UserInfoManager.getInstance().getUserInfo();
        me.setUserId(teacher.userId);
        me.setPhoneNumber(phone);
        me.setPassword("pw");
        me.setXxtId(String.valueOf(teacherXxtId));
        me.setNeedLogin(0);
        me.setTime(new java.util.Date());
        me.save(MicroSchoolDatabase.getDatabase(app), true);
        MessageService service = Robolectric.setupService(MessageServiceTeacher.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MessageServiceTeacher.class), service.onBind(new Intent()));
        PreferenceUtil.getInstance().setPreShowGuide(false);
        Robolectric.buildActivity(Microschool.class).setup();
        engine = Engine.getInstance();
        until(() -> server.socket.isLoggedIn(teacher.userId) && NoticeContactDao.getInstance(app).getSchools().size() == 1, "no contact tree");
        assertTrue(UserInfoManager.getInstance().getUserInfo().isAdmin());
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

    /** A touch on a view the page shows, with room for a finger. */
    private static void tap(View view) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // laid out
        assertTrue(view + " not shown", view.isShown() && view.getHeight() > 0);
        view.performClick();
    }

    /**
     * Job 2: a new sign-in task (10015 from the sign-in home) goes to the class chosen in the contact tree, on the days and at the time picked on a phone's
     * page, and is listed with its days left and opens with the check-ins they plan (its refusal with no receiver: CampusScreensTest).
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aSignInTaskIsPublished() throws Exception {
        engine.showScreenWithHistory(116); // the contact tree's choice is the receivers'; the notice picker makes it
        ShadowLooper.idleMainLooper();
        screen().findViewById(AppResources.IdRes2.choose_sender_ll).performClick();
        ShadowLooper.idleMainLooper();
        ListView tree = screen().findViewById(AppResources.IdRes2.contact_listview);
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            if (((TreeNode) tree.getAdapter().getItem(i)).getDepth() == 1) {
                NoticeScreensTest.touchRowsBox(tree, i);
                break;
            }
        }
        screen().findViewById(AppResources.IdRes2.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        engine.showScreenWithHistory(10007);
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled(); // the home's pages' answers: a page left before its answer can't take it
        engine.getActivity().getWindow().getDecorView().findViewById(AppResources.IdRes.publish).performClick();
        until(() -> engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.signin.TeacherNewSignInTaskScreen, "no new-task page");
        com.obnolio.xiaoxuntong.databinding.AbstractTemplateTaskBinding page = androidx.databinding.DataBindingUtil.getBinding(screen());
        page.etTitleInput.setText("周末运动");
        page.etDescInput.setText("跑步半小时");
        tap(page.llCycleSelector);
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        tap(picker.findViewById(AppResources.IdRes2.six));
        tap(picker.findViewById(AppResources.IdRes2.seven));
        tap(picker.findViewById(AppResources.IdRes2.confirm));
        tap(page.llTimeSelector);
        picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((com.bigkoo.pickerview.lib.WheelView) picker.findViewById(AppResources.IdRes2.hour)).setCurrentItem(7);
        ((com.bigkoo.pickerview.lib.WheelView) picker.findViewById(AppResources.IdRes2.minute)).setCurrentItem(30);
        tap(picker.findViewById(AppResources.IdRes2.confirm));
        ShadowLooper.idleMainLooper();
        assertEquals("7时30分", page.tvTimeInfo.getText().toString());
        tap(page.btnSave);
        until(() -> engine.getActivity().getString(AppResources.StringRes2.send_ok).equals(ShadowToast.getTextOfLatestToast()), "task not published");
        Map<String, Object> task = campus.signInTasks.stream().filter(each -> "周末运动".equals(each.get("title"))).findFirst().get();
        assertEquals("class 1", task.get("classname"));
        assertEquals("7:30", task.get("alerttime"));
        assertEquals("1111100", task.get("cycle")); // weekends taken off the default every day
        engine.showScreenWithHistory(10007);
        View home = engine.getActivity().getWindow().getDecorView(); // the home's pages, each named current in turn
        until(() -> shows(home, "剩余：7天    周期：工作日"), "no days left on the task's row"); // the default 7 days
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled(); // the home's other page's answer too, before the home is left
        View card = CampusScreensTest.find(home, "周末运动");
        while (card.getId() != AppResources.IdRes2.card) {
            card = (View) card.getParent();
        }
        card.performClick();
        until(() -> shows(screen(), "class 1    剩余7天    频次：工作日") && shows(screen(), "0/5"), "no planned check-ins"); // five weekdays in any seven days
    }

    /** Job 1: a class template picked from the create page (169 -> 170) gets inspectors and a score; it is refused without inspectors. */
    @Test
    public void aClassTemplateIsEdited() throws Exception {
        campus.templates.add(new com.google.gson.Gson().fromJson("{templateId: 63, templateType: 2, inspectPerson: true, templateName: '课间检查', itemList: []}", JsonObject.class));
        Bundle args = new Bundle();
        args.putLong("classId", 305);
        engine.setScreenArgs(args, "ClassInspectionScreen");
        engine.showScreen(166);
        ShadowLooper.idleMainLooper();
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

    /** Job 1: an admin makes a school template from the overview (165 -> 169 -> 175), with inspectors, maintainers and finishers. */
    @Test
    public void aSchoolTemplateIsMade() throws Exception {
        engine.showScreen(165);
        until(() -> engine.getCurrentScreen() instanceof SchoolSituationScreen && screen() != null && rows(screen(), AppResources.IdRes2.rv_school_situation_list)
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
