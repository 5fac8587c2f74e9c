/*
 * Hosts the sign-in task pages in a tab bar over a pager and chooses the pages by role. Teachers
 * get SignInMainFragment and TeacherSignInTaskFragment; other users get ParentSignInStatusFragment
 * and ParentSignInTaskFragment. Tab titles come from a string array resource, and each switch to
 * tab 0 or 1 records that tab's tracking event. The layout is bound to this fragment as its click
 * handler, and a click from a guest opens screen 1.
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
import com.obnolio.xiaoxuntong.adapter2.TabPagerAdapter;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.databinding.TabPagerBinding;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;

import java.util.ArrayList;

/**
 * 打卡-主页面
 */
public class SignInMainScreen extends BaseScreenFragment implements ClickHandler {

    private TabPagerBinding binding;

    /**
     * Filled in onInitData; index 0 and 1 here are the positions the page listener tracks.
     */
    private ArrayList<BaseScreenFragment> pages = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;

    private String[] titles;

    @Override
    public void onBack() {
        engine.goBackDefault();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        cancelFullScreen();

        binding = DataBindingUtil.inflate(inflater, AppResources.layout.ui_sign_in_main, container, false);
        binding.setViewModel(this); // 将指向dataBinding对象设置对此变量

        mContext = container.getContext();
        // onInitView and onInitEvent run before onInitData, so the title bar and the page listener
        // are ready before the adapter is attached.
        this.onInitVariable();
        this.onInitView();
        this.onInitEvent();
        this.onInitData();

        isExit = false;
        engine.resetBottomScreen();
        return binding.getRoot();
    }

    @Override
    protected void onInitData() {
        titles = this.getMyResources().getStringArray(AppResources.array.sign_in_main_types);
        if (engine.isTeacher()) {
            pages.add(new SignInMainFragment());
            pages.add(new TeacherSignInTaskFragment());
        } else {
            pages.add(new ParentSignInStatusFragment());
            pages.add(new ParentSignInTaskFragment());
        }

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), pages, titles);
        binding.pager.setCurrentItem(0);
        // Keeps every page except the current one alive off screen. With two titles the limit is
        // 1, so both pages stay created.
        binding.pager.setOffscreenPageLimit(titles.length - 1);
        binding.pager.setAdapter(pagerAdapter);
        binding.tabLayout.setupWithViewPager(binding.pager); // 将TabLayout和ViewPager关联起来

        // Records the first tab's event for the page shown at start; the listener in onInitEvent
        // records later switches.
        engine.trackEvent("/home/mark/processing", "进行中打卡任务");
    }

    @Override
    protected void onInitEvent() {
        binding.topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignInMainScreen.this.onBack();
            }
        });


        binding.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 are tracked; any further page records nothing.
                switch (position) {
                    case 0:
                        engine.trackEvent("/home/mark/processing", "进行中打卡任务");
                        break;
                    case 1:
                        engine.trackEvent("/home/mark/finish", "已结束打卡任务");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onInitView() {
        // 顶部标题栏
        binding.topBar.setMode(1);
        binding.topBar.getTitle().setText(getString(AppResources.StringRes2.ui_sign_in_main));
        binding.topBar.getRightLayout().setVisibility(View.GONE);
    }

    @Override
    public void refresh(boolean down) {

    }

    @Override
    public void refresh(boolean down, Object argv) {
        super.refresh(down, argv);

    }

    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {

    }

    @Override
    public void onResume() {
        super.onResume();
        engine.resetBottomScreen();
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void handleMessage(Bundle b) {

    }

    @Override
    public void onClick(View view) {
        // Clicks from non-guests do nothing here.
        if (engine.isGuest()) {
            engine.showScreen(1, true);
            return;
        }
    }

    @Override
    protected void screenTrack() {
        super.screenTrack();
        engine.trackEvent("/home/mark", "");
    }
}
