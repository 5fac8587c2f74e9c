package com.obnolio.xiaoxuntong.screens.applications;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.AckKidInfo;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.databinding.HomeFragmentBinding2;
import com.obnolio.xiaoxuntong.manager.leave.AskLeaveManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.widget.SelectChildRoleDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;

/**
 * The messages tab root (Engine id 2): the school name, the carousel and one list page per kind of
 * message in a tab pager; the teacher's pages are the ones a teacher acts on (leave to approve,
 * sign-in tasks, class summary), the parent's the ones a parent follows, for the child chosen first.
 */
public class MessagesScreen extends BaseScreenFragment implements ClickHandler, OnRefreshLoadMoreListener {

    /** Set when homework changed while the page was away; Engine's homework detail case reads it. */
    public static boolean sIsInitialized;

    private HomeFragmentBinding2 binding;
    private BaseListScreen[] pages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = container.getContext();
        binding = DataBindingUtil.inflate(inflater, AppResources.LayoutRes.new_ui_messages_screen, container, false);
        binding.setHandler(this);
        rootView = binding.getRoot();
        onInitView();
        onInitData();
        isExit = false;
        return rootView;
    }

    @Override
    protected void onInitView() {
        binding.srlRefresh.setOnRefreshLoadMoreListener(this);
        if (engine.isTeacher() || engine.isGuest() || AskLeaveManager.getInstance().selectedKid != null) {
            showPages();
            return;
        }
        // A parent's pages ask for the chosen child's data: the child is chosen first, as the leave
        // page chooses it (one child at once, several through the chooser); a guest's pages load nothing
        AskLeaveManager.getInstance().fetchKidList(ServerConfig.queryUserListUrl, new AckHttpCallback() {
            @Override
            public void onSuccess(AckBase ack, String raw) {
                ArrayList<AckKidInfo> kids = ack == null ? null : (ArrayList<AckKidInfo>) ack.data;
                if (!isAdded()) {
                    return;
                }
                if (kids == null || kids.isEmpty()) {
                    showShortToast(AppResources.StringRes2.no_son); // as the leave home tells a parent with no child
                    return;
                }
                if (kids.size() == 1) {
                    AskLeaveManager.getInstance().setKids(kids);
                    AskLeaveManager.getInstance().onRoleSelected(0);
                    showPages();
                } else {
                    AskLeaveManager.getInstance().showChildRoleDialog(kids, MessagesScreen.this, new SelectChildRoleDialog.OnRoleSelectListener() {
                        @Override
                        public void onRoleSelected(int position) {
                            AskLeaveManager.getInstance().onRoleSelected(position);
                            showPages();
                        }
                    });
                }
            }

            @Override
            public void onException(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    private void showPages() {
        if (engine.isTeacher()) {
            pages = new BaseListScreen[]{new HomeMessageScreen(), new NoticeListScreen(), new HomeworkHistoryFragment(),
                    new AskLeaveTodoScreen(), new TeacherSignInTaskScreen(), new ClassSummaryScreen()};
        } else {
            pages = new BaseListScreen[]{new HomeMessageScreen(), new NoticeListScreen(), new HomeworkHistoryFragment(),
                    new AskLeaveHistoryScreen(), new ParentSignInTaskScreen(), new StudentAttendanceScreen()};
        }
        final String[] titles = getMyResources().getStringArray(engine.isTeacher()
                ? AppResources.ArrayRes.messages_tabs_teacher : AppResources.ArrayRes.messages_tabs_parent);
        binding.homeTabViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        binding.tabLayout.setupWithViewPager(binding.homeTabViewPager);
        // The page around the pager scrolls: the pager takes the current page's list whole, sized
        // anew after each change to that list and on each turn to another page
        for (final BaseListScreen page : pages) {
            page.setCompletionCallback(new Runnable() {
                @Override
                public void run() {
                    if (page == pages[binding.homeTabViewPager.getCurrentItem()]) {
                        sizePager();
                    }
                }
            });
            page.setCallbackEnabled(true);
        }
        binding.homeTabViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                sizePager();
            }
        });
    }

    /** The pager's height is the current page's rows; a page with no list yet fills the window below the tabs. */
    private void sizePager() {
        ViewGroup.LayoutParams params = binding.homeTabViewPager.getLayoutParams();
        params.height = Math.max(pages[binding.homeTabViewPager.getCurrentItem()].getListHeight(), 0);
        binding.homeTabViewPager.setLayoutParams(params);
    }

    @Override
    protected void onInitData() {
        binding.schoolNameTv.setText(UserInfoManager.getInstance().getUserInfo().getSchoolName());
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        refresh(true);
        if (pages == null) {
            onInitView(); // a parent's child is not chosen yet: the child list is asked for again
            refreshLayout.finishRefresh();
            return; // a parent's child is not chosen yet
        }
        int current = binding.homeTabViewPager.getCurrentItem();
        if (pages[current].isAdded()) {
            pages[current].onRefresh(refreshLayout); // the page's own pull hook reloads its list
        }
        refreshLayout.finishRefresh();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        if (pages != null && pages[binding.homeTabViewPager.getCurrentItem()].isAdded()) {
            pages[binding.homeTabViewPager.getCurrentItem()].onLoadMore(refreshLayout); // a pull-up at the end asks the page for its older rows
        }
        refreshLayout.finishLoadMore();
    }

    @Override
    public void refresh(boolean isbool) {
        if (binding == null) {
            return;
        }
        onInitData();
        if (pages == null) {
            return;
        }
        int current = binding.homeTabViewPager.getCurrentItem();
        if (pages[current].isAdded()) {
            pages[current].refresh(isbool);
        }
    }

    @Override
    public void handleMessage(Bundle bData) {
        if (pages == null) {
            return; // Engine shows this screen before its view is made (or a parent's child is not chosen yet); the pages load their data then
        }
        for (BaseListScreen page : pages) {
            if (page.isAdded()) {
                page.handleMessage(bData);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == binding.teacherMsgsIv || view == binding.rightIcon) {
            engine.showScreenWithHistory(113);
        }
    }

    @Override
    public void onBack() {
        exitBy2Click();
    }

    /** The list pages' adapters ask for the gallery permission through these three dialogs. */
    public void showGalleryPermissionDialog() {
        new AlertDialog.Builder(engine.getActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.gallery_permission_request_tip)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(engine.getActivity(),
                                MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions(),
                                MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .show();
    }

    public void showGalleryPermissionLaterDialog() {
        showGallerySettingsDialog(AppResources.StringRes2.gallery_permission_request_later_tip);
    }

    public void showGalleryPermanentDeniedDialog() {
        showGallerySettingsDialog(AppResources.StringRes2.gallery_permission_request_permanent_denied_tip);
    }

    private void showGallerySettingsDialog(int message) {
        new AlertDialog.Builder(engine.getActivity())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(message)
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openAppSettings(engine.getActivity());
                    }
                })
                .setNegativeButton(AppResources.StringRes2.cancel, null)
                .show();
    }
}
