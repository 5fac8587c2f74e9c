/*
 * Hosts a two-tab pager for one sign-in task, with a SignedListFragment page and a
 * SignInWarningFragment page. onInitData reads the task and day from the arguments, passes the
 * task to both pages and registers this screen as their TaskCountListener. Whenever either page
 * finishes a non-empty load, the counts in its response rewrite both tab titles. On back, the task
 * and day are stored with the engine under this screen's TAG before the screen is popped.
 */
package com.obnolio.xiaoxuntong.screens.signin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.ViewPager;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherCalendarInfo;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherMainTaskInfo;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherTaskCountInfo;
import com.obnolio.xiaoxuntong.adapter2.TabPagerAdapter;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.databinding.TabPagerBinding;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;

import java.util.ArrayList;

public class SignInMainFragment2 extends BaseScreenFragment implements ClickHandler, TaskCountListener {
    public static final String TAG = SignInMainFragment2.class.getCanonicalName();

    private TabPagerBinding binding;

    private TabPagerAdapter pagerAdapter;
    private ArrayList<BaseScreenFragment> fragments = new ArrayList<>();
    /**
     * Loaded from the sign_in_task_types array resource; onTaskCountLoaded overwrites indexes 0
     * and 1, so that array needs at least two entries.
     */
    private String[] tabTitles;
    /**
     * task and day come from the arguments in onInitData and are only handed back out in onBack.
     */
    private AckSignInTeacherMainTaskInfo.Data.Task task;
    private AckSignInTeacherCalendarInfo.Data.Day day;

    private SignedListFragment signedFragment;
    private SignInWarningFragment notSignedFragment;

    @Override
    public void onTaskCountLoaded(AckSignInTeacherTaskCountInfo total) {
        // Either child page may call this; each response carries both counts, so both titles are
        // rebuilt whichever page answered, e.g. checkincount 5 and notcheckincount 3 give
        // "<signed>(5)" and "<not signed>(3)".
        if (total != null && total.data != null) {
            tabTitles[0] = getResources().getString(AppResources.StringRes2.ui_sign_in_main_signed) + "(" + total.data.checkincount + ")";
            tabTitles[1] = getResources().getString(AppResources.StringRes2.ui_sign_in_detail_not_signed) + "(" + total.data.notcheckincount + ")";

            // The TabLayout was set up with setupWithViewPager, so it re-reads the adapter's
            // titles when the adapter reports a change.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleMessage(Bundle message) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBack() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants2.teacherTaskKey, task);
        bundle.putSerializable(Constants2.teacherDayKey, day);
        // Task and day are stored with the engine keyed by TAG before popping, so they outlive
        // this screen.
        engine.putScreenArgs(bundle, TAG);
        engine.popScreen();
    }

    @Override
    public void onClick(View v) {
        if (engine.isOperationBlocked()) {
            engine.switchScreen(1, true);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding must exist before the init steps below, since onInitView, onInitEvent and
        // onInitData all reach views through it.
        cancelFullScreen();
        binding = DataBindingUtil.inflate(inflater, AppResources.LayoutRes.ui_sign_in_main, container, false);
        binding.setViewModel(this);

        // get context
        mContext = container.getContext();

        // 初始化变量
        onInitVariable();

        // init view
        onInitView();

        /// init event
        onInitEvent();

        // init data
        onInitData();

        isExit = false;

        engine.onScreenShow();

        return binding.getRoot();
    }

    @Override
    protected void onInitData() {
        // Without arguments nothing is built: no pages exist, so onTaskCountLoaded is never called
        // and tabTitles stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            task = (AckSignInTeacherMainTaskInfo.Data.Task) bundle.getSerializable(Constants2.teacherTaskKey);
            day = (AckSignInTeacherCalendarInfo.Data.Day) bundle.getSerializable(Constants2.teacherDayKey);
            tabTitles = getMyResources().getStringArray(AppResources.ArrayRes.sign_in_task_types);

            signedFragment = new SignedListFragment();
            notSignedFragment = new SignInWarningFragment();

            // One Bundle is shared by both pages; each reads only the task from it.
            Bundle extra = new Bundle();
            extra.putSerializable(Constants2.teacherTaskKey, task);
            signedFragment.setArguments(extra);
            notSignedFragment.setArguments(extra);

            // Both pages report to this screen, which is how their load results reach the tab
            // titles.
            signedFragment.setListener(this);
            notSignedFragment.setListener(this);

            fragments.add(signedFragment);
            fragments.add(notSignedFragment);

            // The pages are this screen's own: in the activity's manager the sign-in home's pages,
            // under the same pager id, stand in their place.
            pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabTitles);

            binding.pager.setCurrentItem(0);
            // Length minus one keeps every page alive, e.g. two titles give a limit of 1, so
            // swiping does not destroy a page and rerun the load it makes in onCreateView.
            binding.pager.setOffscreenPageLimit(tabTitles.length - 1);
            binding.pager.setAdapter(pagerAdapter);
            binding.tabLayout.setupWithViewPager(binding.pager);
        }
    }

    @Override
    protected void onInitEvent() {
        // The top bar's left area goes through onBack, so task and day are stored before the pop.
        binding.topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        binding.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onInitView() {
        binding.topBar.setMode(1);
        binding.topBar.getTitle().setText(getString(AppResources.StringRes2.ui_sign_in_main_get_count));
        binding.topBar.getRightLayout().setVisibility(View.GONE);
    }

    public void refresh(boolean isTab) {

    }

    public void refresh(boolean isTab, Object extra) {
        super.refresh(isTab, extra);
    }

    public void onStart() {
        super.onStart();
    }


    public void onResume() {
        super.onResume();
        // onScreenShow runs again on each resume, as well as once in onCreateView.
        engine.onScreenShow();
    }

}
