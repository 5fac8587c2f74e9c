/*
 * Builds the applications tab from one of two data-bound layouts, chosen by whether the engine
 * reports a teacher, and sends taps on its tiles to other screens. onCreateView inflates the
 * layout, sets this fragment as the click handler, then runs the init steps in order. onInitView
 * styles the top bar, and onInitData and refresh choose which tile group shows from the shared
 * BottomTabScreen.campActive flag. onClick tests the tapped view against a long chain of id
 * checks; most branches either open a numbered screen through the engine with history, or fill a
 * ResourceUrlBuilder, pass it to setScreenParams and open screen 98. Guests are sent to screen 1
 * before any tile is looked at.
 */
package com.obnolio.xiaoxuntong.screens.applications;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.evaluation.EvaluationMsgDao;
import com.obnolio.xiaoxuntong.evaluation.EvaluationReplyDao;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.databinding.ManageParentBinding;
import com.obnolio.xiaoxuntong.databinding.SettingsPageBinding;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.screens.BottomTabScreen;
import com.obnolio.xiaoxuntong.screens.ClassForumFragment;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceManager;
import com.obnolio.xiaoxuntong.service.callback.ServiceCallback;
import com.obnolio.xiaoxuntong.util.CloudLoginHelper;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.ztzhxy.ZTWebActivity;
import com.chinamobile.mcloud.community.manager.CloudSdkJumpManager;

/**
 * Both layouts share this one fragment, so each cast of binding must match the branch taken in
 * onCreateView: a ManageParentBinding exists only for teachers and a SettingsPageBinding only for
 * everyone else.
 */
public class ApplicationsScreen extends BaseScreenFragment implements ClickHandler {

    /**
     * Null until onCreateView runs; afterwards it holds whichever binding class the role selected,
     * which is why every use tests engine.isTeacher() before casting.
     */
    private ViewDataBinding binding;


    /**
     * Left empty: this tab takes no action on engine messages.
     */
    @Override
    public void handleMessage(Bundle bundle) {
    }

    @Override
    public void refresh(boolean paramBoolean) {
        // Re-applies the campActive choice between the normal and alternate tile groups; the call
        // is null-guarded inside updateVisibility.
        updateVisibility();
        // The notify icon follows campActive and exists only for teachers; like updateVisibility, this
        // can run before onCreateView assigns binding (an answer that refreshes the tab just tapped).
        if (engine.isTeacher() && binding != null) {
            (( ManageParentBinding) binding).notifyIcon.setVisibility(BottomTabScreen.campActive ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void refresh(boolean paramBoolean, Object data) {
        super.refresh(paramBoolean, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the bottom bar each time the tab comes back to the foreground, as onCreateView
        // also does when the view is first built.
        engine.resetBottomScreen();
    }

    @Override
    public void onBack() {
        // Back on this tab is delegated to exitBy2Click instead of a screen change; onCreateView
        // clears isExit so that helper starts over whenever the view is rebuilt.
        exitBy2Click();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        cancelFullScreen();
        // The role picks both the layout resource and the binding class, and every later cast
        // depends on engine.isTeacher() giving the same answer for the life of this view.
        if (engine.isTeacher()){
            binding = DataBindingUtil.inflate(inflater, AppResources.LayoutRes.new_ui_applications_teacher_screen, container, false);
            (( ManageParentBinding)binding).setHandler(this);
        } else {
            binding = DataBindingUtil.inflate(inflater, AppResources.LayoutRes.new_ui_applications_parent_screen, container, false);
            (( SettingsPageBinding)binding).setHandler(this);
        }

        // container is dereferenced here without a check, so the view must be created inside a
        // parent.
        mContext = container.getContext();

        // These steps run only after binding is assigned, because onInitView and onInitEvent use
        // it without a null check; onInitData runs last so the first frame already reflects
        // campActive.
        onInitVariable();
        onInitView();
        onInitEvent();
        onInitData();
        isExit = false;
        engine.resetBottomScreen();
        return binding.getRoot();
    }
    /**
     * Detaches the callbacks held by the service manager and both evaluation DAOs and stores zero
     * as the last time. It runs only on the teacher paths into the notice screen (119) and the
     * homework screen (138).
     */
    private void clearSessionCaches() {
        ServiceManager.getInstance().setCallback(null);

        EvaluationReplyDao.getInstance().setCallback((ServiceCallback) null);
        EvaluationMsgDao.getInstance().setCallback((ServiceCallback) null);
        PreferenceUtil.getInstance(getActivity()).setLastTime(0L);
    }

    @Override
    protected void onInitData() {
        updateVisibility();
    }

    @Override
    protected void onInitEvent() {
        // Tapping empty space in a guest session goes to screen 1, the same redirect that onClick
        // applies before handling any tile.
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (engine.isGuest()){
                    engine.showScreen(1,true);
                }
            }
        });
    }

    /**
     * Null-guarded because refresh can run before onCreateView. When campActive is true the
     * alternate group shows and the normal group is hidden, and when it is false the reverse
     * holds, so each layout shows exactly one of its two groups.
     */
    private void updateVisibility() {
        if (binding != null) {
            if (engine.isTeacher()) {
                (( ManageParentBinding) binding).manageParentNormal.getRoot().setVisibility(BottomTabScreen.campActive ? View.GONE : View.VISIBLE);
                (( ManageParentBinding) binding).manageParentZhaotong.getRoot().setVisibility(BottomTabScreen.campActive ? View.VISIBLE : View.GONE);
            } else {
                (( SettingsPageBinding) binding).genderSelector.getRoot().setVisibility(BottomTabScreen.campActive ? View.GONE : View.VISIBLE);
                (( SettingsPageBinding) binding).groupSelector.getRoot().setVisibility(BottomTabScreen.campActive ? View.VISIBLE : View.GONE);
            }
        }
    }
    @Override
    protected void onInitView() {
        // Both roles get the same top bar: mode 1, a bold title and both side layouts hidden. Only
        // the teacher layout also has the notify icon, shown only while campActive is true.
        if (engine.isTeacher()) {
            (( ManageParentBinding) binding).topBar.setMode(1);
            (( ManageParentBinding) binding).topBar.setTitleBold(true);
            (( ManageParentBinding) binding).topBar.getTitle().setText(getString(AppResources.StringRes2.tab_new_ui_apps_center_title));
            (( ManageParentBinding) binding).topBar.getLeftLayout().setVisibility(View.GONE);
            (( ManageParentBinding) binding).topBar.getRightLayout().setVisibility(View.GONE);
            (( ManageParentBinding) binding).notifyIcon.setVisibility(BottomTabScreen.campActive ? View.VISIBLE : View.GONE);

        } else {
            (( SettingsPageBinding) binding).topBar.setMode(1);
            (( SettingsPageBinding) binding).topBar.setTitleBold(true);
            (( SettingsPageBinding) binding).topBar.getTitle().setText(getString(AppResources.StringRes2.tab_new_ui_apps_center_title));
            (( SettingsPageBinding) binding).topBar.getLeftLayout().setVisibility(View.GONE);
            (( SettingsPageBinding) binding).topBar.getRightLayout().setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View view) {
        // The guest check comes before every id test, so no tile works in a guest session.
        if (engine.isGuest()){
            engine.showScreen(1,true);
            return;
        }
        // Notices are refused first for users flagged by checkOperateLimit, then for an empty
        // XxtId. Otherwise notice type 1 is stored, and teachers clear the session caches and open
        // screen 119 while others open screen 114.
        if (view.getId() == AppResources.IdRes2.notify_layout) {
            if (UserInfoManager.getInstance().checkOperateLimit()) {
                showShortToast("注册用户，不能发通知");
                return;
            }
            if (TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getXxtId())) {
                showShortToast("校讯通Id为空，请确认");
            } else {
                PreferenceUtil.getInstance().setPreNoticeType(1);
                if (this.engine.isTeacher()) {
                    clearSessionCaches();
                    this.engine.showScreenWithHistory(119);
                } else {
                    this.engine.showScreenWithHistory(114);
                }
            }

            return;
        }
        if (view.getId() == AppResources.IdRes2.chat_layout){
            // The engine is unlocked before screen 149 opens; the homework branch for non-teachers
            // sets the lock the other way.
            engine.setLocked(false);
            engine.showScreenWithHistory(149);
            return;
        }
        // 评论
        if (view.getId() == AppResources.IdRes2.comment_layout) {
            // Notice type 4 is stored before the role check, so a non-teacher whose roleType is
            // not 1 gets the type stored but no screen.
            if (TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getXxtId())) {
                showShortToast("校讯通Id为空，请确认");
            } else {
                PreferenceUtil.getInstance().setPreNoticeType(4);
                // 开启评价页面
                if (this.engine.isTeacher()) {
                    engine.showScreenWithHistory(127);
                } else {
                    // 家长端仅在 roleType 为 1 时打开
                    if (UserInfoManager.getInstance().getUserInfo().roleType == 1) {
                        engine.showScreenWithHistory(127);
                    } else {
                        return;
                    }
                }
            }
            return;
        }
        // 班级圈
        if (view.getId() == AppResources.IdRes2.class_circle_layout) {
            // Both forum tiles open screen 159 with arguments registered under
            // ClassForumFragment.TAG; only targetPage differs, class_forum here and school_forum
            // in the next branch.
            Bundle forumArgs = new Bundle();
            forumArgs.putSerializable("singlePage", true);
            forumArgs.putSerializable("targetPage", "class_forum");
            engine.putScreenArgs(forumArgs, ClassForumFragment.TAG);
            engine.showScreenWithHistory(159);
            return;
        }
        // 校园圈
        if (view.getId() == AppResources.IdRes2.school_circle_layout){
            Bundle forumArgs = new Bundle();
            forumArgs.putSerializable("singlePage", true);
            forumArgs.putSerializable("targetPage","school_forum");
            engine.putScreenArgs(forumArgs, ClassForumFragment.TAG);
            engine.showScreenWithHistory(159);
            return;
        }
        //家长通讯录\教师通讯录
        if (view.getId() == AppResources.IdRes2.contacts_layout){
            // Teachers open screen 3 directly; others open the web screen 98 with a fixed page
            // address and a title in url.
            if (engine.isTeacher()){
                engine.showScreenWithHistory(3);
            } else {
                ResourceUrlBuilder builder = new ResourceUrlBuilder();
                builder.sid = "http://h5.school-portal.example/apps/teacher/Assets/index/sid/";
                builder.loaded = true;
                builder.closeOnBack = true;
                builder.url = "亲情号码";
                engine.setScreenParams(builder);
                engine.showScreenWithHistory(98);
            }
            return;
        }

        if (view.getId() == AppResources.IdRes2.cloud_view_layout){
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            // Unlike most web tiles, loaded is false here and closeOnBack is left unset.
            builder.sid = ServerConfig.emergencyCallUrl;
            builder.loaded = false;
            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            return;
        }

        if (view.getId()==AppResources.IdRes2.cloud_view_pan) {
            // Below Android 7.0 (API 24) only an error dialog is shown and login never starts. On
            // newer versions the cloud home activity opens only from the login listener's
            // onComplete, not directly after login is called.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                MaterialDialog dialog = new MaterialDialog.Builder(getContext()).build();
                dialog.setContent("云盘只支持7.0及以上安卓操作系统！");
                dialog.setTitle("登录失败");
                dialog.setActionButton(DialogAction.POSITIVE, "确定");
                dialog.show();
                return;
            } else {
                CloudLoginHelper.login(getActivity(), new CloudLoginHelper.LoginListener() {
                    @Override
                    public void onComplete() {
                        CloudSdkJumpManager.getInstance().jumpHomeActivity(getActivity());
                    }
                });
            }
        }

        //学校云校考
        if (view.getId() == AppResources.IdRes2.check_layout){
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            // A roleType of 0 opens the attendance index address; any other roleType opens the
            // attendance home address.
            builder.sid = UserInfoManager.getInstance().getUserInfo().roleType == 0 ? ServerConfig.attendanceIndexUrl : ServerConfig.attendanceHomeUrl;
            builder.loaded = true;
            builder.closeOnBack = true;
            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            return;
        }
        //请假
        if (view.getId() == AppResources.IdRes2.ask_leave_layout){
            engine.showScreenWithHistory(145);
            return;
        }
        //学校课表
        if (view.getId() == AppResources.IdRes2.schedule_layout){
            engine.showScreenWithHistory(177);
            return;
        }
        //调课发布
        if (view.getId() == AppResources.IdRes2.reschedule_layout){
            engine.showScreenWithHistory(178);
            return;
        }
        //教师课堂点名
        if (view.getId() == AppResources.IdRes2.check_name_layout){
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            builder.url = "课堂点名";
            builder.sid = ServerConfig.teacherAttendanceUrl;
            builder.loaded = true;
            builder.closeOnBack = true;
            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            return;
        }
        // 巡查抽查
        if (view.getId() == AppResources.IdRes2.inspection_layout) {
            engine.showScreenWithHistory(165);
            // Screen 165 opens for every role; bottom bar 13 is shown only when roleType is not 1.
            if (UserInfoManager.getInstance().getUserInfo().roleType != 1) {
                engine.showBottomBar(13);
            }
            return;
        }
        //防疫指引
        if (view.getId() == AppResources.IdRes2.epidemic_layout){
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            builder.sid = ServerConfig.ncovIndexUrl;
            builder.loaded = true;
            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            return;
        }
        // 功能点击 作业 || 测验
        if (view.getId() == AppResources.IdRes2.homework_layout) {
            if (this.engine.isTeacher()) {
                // Teachers store notice type 2, clear the session caches and open screen 138;
                // others lock the engine and open screen 141.
                PreferenceUtil.getInstance().setPreNoticeType(2);
                clearSessionCaches();
                this.engine.showScreenWithHistory(138);
            } else {
                this.engine.setLocked(true);
                this.engine.showScreenWithHistory(141);
            }
            return;
        }
        //成绩
        if (view.getId() == AppResources.IdRes2.score_layout) {
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            builder.url = "成绩";
            // Teachers get the score list address and everyone else the score query address.
            builder.sid = engine.isTeacher() ? ServerConfig.scoreListUrl : ServerConfig.queryScoreUrl;
            builder.loaded = true;
            builder.closeOnBack = true;
            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            return;
        }
        //签到
        if (view.getId() == AppResources.IdRes2.sign_in_layout){
            engine.showScreenWithHistory(10007);
            return;
        }
        //学情分析
        if (view.getId() == AppResources.IdRes2.performance_analysis_layout){
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            builder.url = "成绩分析";
            builder.sid = ServerConfig.performanceAnalysisUrl;
            builder.loaded = true;
            builder.closeOnBack = true;
            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            return;
        }

        if (view.getId() == AppResources.IdRes2.test1){
            // The web tiles from here down share one pattern: a title in url, an address from
            // ServerConfig in sid, loaded and closeOnBack both true, then screen 98.
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            builder.url = "空中课堂";
            builder.sid = ServerConfig.airClassroomUrl;
            builder.loaded = true;
            builder.closeOnBack = true;
            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            return;
        }

        if (view.getId() == AppResources.IdRes2.test2){
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            builder.url = "错题本";
            builder.sid = ServerConfig.wrongQuestionBookUrl;
            builder.loaded = true;
            builder.closeOnBack = true;
            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            return;
        }
        if (view.getId() == AppResources.IdRes2.testSongke){
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            builder.url = "松壳测试";
            builder.sid = ServerConfig.songkeTestUrl;
            builder.loaded = true;
            builder.closeOnBack = true;
            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            return;
        }

        if (view.getId() == AppResources.IdRes2.testSupmarket){
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            builder.url = "权益超市";
            builder.sid = ServerConfig.rightsMarketUrl;
            builder.loaded = true;
            builder.closeOnBack = true;
            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            return;
        }

        if (view.getId() == AppResources.IdRes2.test2){
            return;
        }
        //消费通知
        if (view.getId() == AppResources.IdRes2.consume_layout){
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            builder.sid = "https://h5.school-portal.example/apps/active/Index/record";
            builder.loaded = true;
            builder.closeOnBack = true;
            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            return;
        }
        //便民生活服务
        if (view.getId() == AppResources.IdRes2.convenient_layout){
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            builder.sid = "http://m.school-portal.example/newsInterface/v320jxzxConvenienceLifeNews?open_in_app_news=1";
            builder.loaded = true;
            builder.closeOnBack = true;
            // The only tile that sends an extra request parameter: the stored sid goes into
            // builder.params under the key "sid".
            builder.params.put("sid",PreferenceUtil.getInstance().getSid());

            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            return;
        }
        //营养
        if (view.getId() == AppResources.IdRes2.nutrition_layout){
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            builder.sid = "http://h5.school-portal.example/BabyOnline/meal2019/sid/";
            builder.loaded = true;
            builder.closeOnBack = true;
            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            return;
        }
        if (view.getId() == AppResources.IdRes2.zhaotong_manage_layout) {
            // Starts ZTWebActivity through the host activity directly instead of through
            // showScreenWithHistory.
            Intent intent = new Intent(engine.getActivity(), ZTWebActivity.class);
            engine.getActivity().startActivity(intent);
            return;
        }
        //昭通云平台
        if (view.getId() == AppResources.IdRes2.zhaotong_favo_class_layout){
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            // Teachers get the manage address and everyone else the sign address.
            builder.sid = engine.isTeacher() ? ServerConfig.teacherManageUrl : ServerConfig.parentSignUrl;
            builder.loaded = true;
            builder.closeOnBack = true;
            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            return;
        }
        // The notify icon is matched by reference rather than by id, and only for teachers, since
        // only ManageParentBinding has it. A tap resets the helper and binds it to the icon again.
        if (engine.isTeacher()) {
        if (view == (( ManageParentBinding) binding).notifyIcon) {
            NotifyIconHelper.getInstance().reset();
            NotifyIconHelper.getInstance().bind((( ManageParentBinding) binding).notifyIcon);
            }
        }
    }
}
