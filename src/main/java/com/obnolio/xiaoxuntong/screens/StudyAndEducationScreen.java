/*
 * Builds the study/teaching tab: a grid of function tiles whose set depends on whether the user is
 * a teacher or a parent, plus fixed header sections that open web pages. onCreateView inflates the
 * data-bound layout and registers this fragment as its click callback. It then runs the init steps
 * in the order variable, view, event, data. The funcs list is shared by FuncAdapter and the grid's
 * item listener, so a tile's position in funcs is its position in the grid. Web destinations are
 * passed by filling a ResourceUrlBuilder, handing it to engine.setScreenParams and only then
 * calling showScreenWithHistory(98).
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.databinding.OfficeTipBinding;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.widget.CheckableTextView;
import com.obnolio.xiaoxuntong.ztzhxy.ZTWebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习和教务
 */
public class StudyAndEducationScreen extends BaseScreenFragment implements ClickHandler {
    /**
     * Type codes stored in each FuncItem and switched on in the grid item listener to pick where a
     * tile leads.
     */
    private final int TYPE_HOMEWORK = 1;
    private final int TYPE_GRADE = 2;     //成绩
    private final int TYPE_STUDENT_INFO = 3;  //学生信息采集
    private final int TYPE_PERFORMANCE = 4; //成绩分析
    private final int TYPE_ONLINE_DIAGNOSIS = 5;//在线问诊

    private OfficeTipBinding binding;
    private FuncAdapter funcAdapter;

    /**
     * Tiles in display order; filled by initFuncs, cleared and rebuilt by refresh(boolean), and
     * read by position in both FuncAdapter and the item click listener.
     */
    private List<FuncItem> funcs = new ArrayList<>();

    @Override
    public void handleMessage(Bundle bundle) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBack() {
        // 退出程序
        exitBy2Click();
    }

    /**
     * Receives clicks from views bound through binding.setCallback(this); each branch matches the
     * view id, and ids that match no branch do nothing.
     */
    @Override
    public void onClick(View view) {
        // The guest check runs before any id matching, so a guest never reaches a destination page
        // and is sent to screen 1 instead.
        if (engine.isGuest()) {  //非注册用户
            // 提示注册
            engine.showScreen(1, true);
            return;
        }
        if (view.getId() == AppResources.IdRes2.section_tip_header_zone) {
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            builder.sid = "http://apps.example/apps/signact/ZqApp/applist";
            builder.loaded = true;
            builder.closeOnBack = true;

            // Params must be set before showing, so that the next screen can pick up this builder;
            // this header branch records no trackEvent, unlike the sections below.
            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
        } else if (view.getId() == AppResources.IdRes2.section_videos) {  //视频课程
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            // Unlike the other branches, loaded is false here.
            builder.sid = "http://203.0.113.10:8097/";
            builder.loaded = false;
            builder.closeOnBack = true;

            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            engine.trackEvent("/teach/testexplain", "名师名校试题讲解");
        } else if (view.getId() == AppResources.IdRes2.section_live_lessons) { //直播课
            // 直播课堂
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            // This branch and the two after it share the same sid and sidPath and differ only in
            // productId, which selects the target product.
            builder.sid = "http://edu.example/apps/openapi/index.php/CmeduYn/appJump";
            builder.sidPath = "open_jxq_active";
            builder.productId = "zbkt";
            builder.loaded = true;
            builder.closeOnBack = true;

            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            engine.trackEvent("/teach/live", "直播课");
        } else if (view.getId() == AppResources.IdRes2.section_wrong_topics) { //错题本
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            builder.sid = "http://edu.example/apps/openapi/index.php/CmeduYn/appJump";
            builder.sidPath = "open_jxq_active";
            builder.productId = "hjyctb";
            builder.loaded = true;
            builder.closeOnBack = true;

            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            engine.trackEvent("/teach/testbook", "错题本");
        } else if (view.getId() == AppResources.IdRes2.section_word_study) { //单词通
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            builder.sid = "http://edu.example/apps/openapi/index.php/CmeduYn/appJump";
            builder.sidPath = "open_jxq_active";
            builder.productId = "gkdct";
            builder.loaded = true;
            builder.closeOnBack = true;

            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            engine.trackEvent("/teach/word", "单词通");
        } else if (view.getId() == AppResources.IdRes2.section_exam_king) { //高考王者
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            // This target carries its id in the path itself, so sidPath and productId are left
            // unset.
            builder.sid= "http://edu.example/apps/openapi/CmeduYn/actJumpH5/aid/8";
            builder.loaded = true;
            builder.closeOnBack = true;

            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            engine.trackEvent("/teach/exam", "高考王者");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // binding must be assigned before the init calls, because onInitView and onInitEvent
        // dereference it. mContext must be set before onInitView creates the adapter, since
        // getView inflates with mContext.
        cancelFullScreen();
        binding = DataBindingUtil.inflate(inflater, AppResources.LayoutRes.ui_study_and_education_screen, parent, false);
        binding.setCallback(this);
        mContext = parent.getContext();
        onInitVariable();
        onInitView();
        onInitEvent();
        onInitData();

        // Cleared each time the view is created.
        isExit = false;

        // 重置底部tab控件的显隐
        engine.resetBottomScreen();
        return binding.getRoot();
    }

    @Override
    protected void onInitData() {
        // funcs lives on the fragment instance, so when the view is recreated the list is kept and
        // not appended to a second time.
        if (funcs.size() <= 0)
            initFuncs();
    }

    @Override
    protected void onInitEvent() {
        // A click on the root only redirects guests; for registered users it does nothing.
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (engine.isGuest()) {  //未登录
                    engine.showScreen(1, true);
                    return;
                }

            }
        });

        binding.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (engine.isGuest()) {  //未登录
                    engine.showScreen(1, true);
                    return;
                }

                // position indexes funcs directly; this holds because the adapter's count is
                // funcs.size() and it reads items in the same order.
                switch (funcs.get(position).getType()) {
                    case TYPE_HOMEWORK:  // 作业
                        // Teachers go to screen 138 and everyone else to screen 141.
                        if (engine.isTeacher()) {
                            engine.showScreenWithHistory(138);
                        } else {
                            engine.showScreenWithHistory(141); //家长做作业界面
                        }
                        break;
                    case TYPE_GRADE:  //成绩
                        ResourceUrlBuilder ruleBuilder = new ResourceUrlBuilder();
                        ruleBuilder.url = "成绩";
                        // The role picks the address: teachers get ServerConfig.scoreListUrl,
                        // others ServerConfig.queryScoreUrl. url is set to the tile's label text.
                        ruleBuilder.sid = engine.isTeacher()? ServerConfig.scoreListUrl:ServerConfig.queryScoreUrl;
                        ruleBuilder.loaded = true;
                        ruleBuilder.closeOnBack = true;

                        engine.setScreenParams(ruleBuilder);
                        engine.showScreenWithHistory(98);
                        engine.trackEvent("/teach/grade", "成绩");
                        break;
                    case TYPE_STUDENT_INFO: // 学生信息采集
                        // Starts ZTWebActivity as its own activity instead of going through engine
                        // screen params, so no builder is involved.
                        Intent intent = new Intent(engine.getActivity(), ZTWebActivity.class);
                        startActivity(intent);
                        break;
                    case TYPE_PERFORMANCE:  //成绩分析
                        ResourceUrlBuilder builder = new ResourceUrlBuilder();
                        builder.url = "成绩分析";
                        builder.sid = ServerConfig.oauthUrlClient709110519;
                        builder.loaded = true;
                        builder.closeOnBack = true;

                        engine.setScreenParams(builder);
                        engine.showScreenWithHistory(98);
                        break;
                    case TYPE_ONLINE_DIAGNOSIS:  //在线问诊
                        // This reuses the builder variable declared in the previous case; a switch
                        // shares one scope, but the earlier assignment does not carry over, so a
                        // new instance is assigned here.
                        builder = new ResourceUrlBuilder();
                        builder.url = "在线问诊";
                        builder.sid = ServerConfig.oauthUrlClient709110520;
                        builder.loaded = true;
                        builder.closeOnBack = true;

                        engine.setScreenParams(builder);
                        engine.showScreenWithHistory(98);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onInitView() {

        binding.topBar.setMode(1);
        // Title text depends on the role: the education title for teachers, the study title
        // otherwise.
        binding.topBar.getTitle().setText(getString(engine.isTeacher() ? AppResources.StringRes2.tab_title_education : AppResources.StringRes2.tab_title_study));

        binding.topBar.getLeftLayout().setVisibility(View.GONE);
        binding.topBar.getRightLayout().setVisibility(View.GONE);

        funcAdapter = new FuncAdapter();
        binding.gridView.setAdapter(funcAdapter);
        // Marks the first grid cell as checked once the adapter is attached.
        binding.gridView.setItemChecked(0, true);

        // The section heading follows the same teacher/other split as the title.
        binding.sectionTipText.setText(getString(engine.isTeacher() ? AppResources.StringRes2.tab_title_teaching_resources : AppResources.StringRes2.tab_title_study_section));
    }

    @Override
    public void onResume() {
        super.onResume();

        // This only redraws from the current funcs and does not rebuild it, so a change of role or
        // campActive shows up only after refresh(boolean).
        refreshAdapter();

        // 重置底部tab控件的显隐
        engine.resetBottomScreen();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void refresh(boolean cleanOlds) {
        // The list is cleared before rebuilding; otherwise initFuncs would append a second copy of
        // every tile. Rebuilding also lets a role change switch between the teacher and parent
        // sets.
        funcs.clear();
        initFuncs();

        if (funcAdapter != null) {
            funcAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refresh(boolean cleanOlds, Object params) {
        // Delegates to the base class and then redraws, leaving funcs as it is.
        super.refresh(cleanOlds, params);

        refreshAdapter();
    }

    /**
     * Anyone the engine does not report as a teacher gets the parent list.
     */
    private void initFuncs() {
        if (!engine.isTeacher()) {
            addParentFuncs();
            return;
        }
        addTeacherFuncs();
    }

    /**
     * Teachers get homework and grade tiles, plus student info when BottomTabScreen.campActive is
     * set. For example, with campActive false a teacher sees 2 tiles, while a parent with
     * campActive true sees 4 (homework, grade, performance, student info).
     */
    private void addTeacherFuncs() {
        FuncItem item;
        item = new FuncItem(TYPE_HOMEWORK, AppResources.DrawableRes2.icon_ui_homework, "作业");
        funcs.add(item);

        item = new FuncItem(TYPE_GRADE, AppResources.DrawableRes2.icon_ui_grade, "成绩");
        funcs.add(item);
        if (BottomTabScreen.campActive) {
            item = new FuncItem(TYPE_STUDENT_INFO, AppResources.DrawableRes2.ic_renlian, "学生信息采集");
            funcs.add(item);
        }
    }

    private void addParentFuncs(){
        FuncItem item;
        item = new FuncItem(TYPE_HOMEWORK, AppResources.DrawableRes2.icon_ui_homework, "作业");
        funcs.add(item);

        item = new FuncItem(TYPE_GRADE, AppResources.DrawableRes2.icon_ui_grade, "成绩");
        funcs.add(item);

        item = new FuncItem(TYPE_PERFORMANCE, AppResources.DrawableRes2.icon_performance_analysis, "成绩分析");
        funcs.add(item);
        if (BottomTabScreen.campActive) {
            item = new FuncItem(TYPE_STUDENT_INFO, AppResources.DrawableRes2.ic_renlian, "学生信息采集");
            funcs.add(item);
        }
    }

    /**
     * Guests get no redraw.
     */
    private void refreshAdapter() {
        if (engine.isGuest()) {
            return;
        }

        if (funcAdapter != null) {
            funcAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads funcs live, so additions or removals become visible only after notifyDataSetChanged.
     */
    private class FuncAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return funcs.size();
        }

        @Override
        public Object getItem(int position) {
            return funcs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.ui_func_item, parent, false);

            // Each cell shows the item's icon and title. The unread dot is hidden when unreadCount
            // is 0 or less and shown otherwise: a count of 0 gives GONE, a count of 3 gives
            // VISIBLE.
            FuncItem item = funcs.get(position);

            ImageView iconIv = (ImageView) convertView.findViewById(AppResources.IdRes2.func_iv);
            iconIv.setImageResource(item.getIconRes());

            CheckableTextView titleTv = (CheckableTextView) convertView.findViewById(AppResources.IdRes2.func_name_tv);
            titleTv.setText(item.getTitle());

            // 设置未读红点
            convertView.findViewById(AppResources.IdRes2.dot_unread).setVisibility(item.getUnreadCount() <= 0 ? View.GONE : View.VISIBLE);

            return convertView;
        }
    }

    /**
     * Data for one grid tile. The constructor does not set unreadCount, so it starts at 0 and the
     * tile's dot stays hidden.
     */
    private class FuncItem {
        private int type;
        private int iconRes;
        private String title;
        private int unreadCount;

        protected FuncItem(int type, int iconRes, String title) {
            this.type = type;
            this.iconRes = iconRes;
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }

        public int getUnreadCount() {
            return unreadCount;
        }
    }
}
