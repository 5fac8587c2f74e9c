/*
 * Builds the leave screen, whose pages depend on the user's role: an admin teacher gets only the
 * records page, other teachers get records and request pages under tabs, and everyone else gets
 * only the request page. For a non-teacher it registers the top bar's right area with the shared
 * AskLeaveManager and, when no child is selected yet, fetches the child list so one can be picked.
 * onCreateView runs onInitData and then onInitEvent, because both need the inflated binding.
 * onDestroy unregisters the right area again.
 */
package com.obnolio.xiaoxuntong.screens.leave;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.ViewPager;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.adapter.leave.LeaveTabPagerAdapter;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.databinding.BaseBinding;
import com.obnolio.xiaoxuntong.manager.leave.AskLeaveManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.ArrayList;

/**
 * Description: 请假申请
 */
public class AskLeaveFragment extends BaseScreenFragment
{
    private BaseBinding binding;

    private String[]    tabTitles;

    private UserInfo2   userInfo;

    private LeaveTabPagerAdapter pagerAdapter;
    /**
     * Pages in ViewPager order; for teachers, positions 0 and 1 are what the analytics cases in
     * onPageSelected refer to.
     */
    private ArrayList<BaseScreenFragment> fragments =new ArrayList<>();

    private Context context ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding= DataBindingUtil.inflate(inflater, AppResources.LayoutRes.activity_ask_leave, container, false);
        userInfo = UserInfoManager.getInstance().getUserInfo();
        binding.setFlag(userInfo.isK12 == 1);
        // The context comes from the container, so the fragment must be created with a parent
        // view; a null container would throw here.
        context=container.getContext();
        onInitData();
        onInitEvent();
        return binding.getRoot();
    }
    @Override
    public void onDestroy() {
        // A teacher's screen never registered it, and removing it then changes nothing.
        AskLeaveManager.getInstance().unregisterView(binding.topBar.getRightLayout());
        super.onDestroy();
    }

    @Override
    protected void onInitData() {

        tabTitles = getMyResources().getStringArray(AppResources.ArrayRes.ask_leave_tab);
        binding.topBar.setMode(1);
        if (Engine.getInstance().isTeacher()) {
            binding.topBar.getRightLayout().setVisibility(View.VISIBLE);
            if (UserInfoManager.getInstance().getUserInfo().isAdmin()) {
                fragments.add(new LeaveRecordFragment());
                binding.topBar.getRighTextView().setVisibility(View.GONE);
                binding.tabLayout.setVisibility(View.GONE);
            } else {
                // The order of these adds fixes the tab positions: records is page 0 and request
                // is page 1.
                fragments.add(new LeaveRecordFragment());
                fragments.add(new LeaveRequestScreen());
                binding.topBar.getRighTextView().setVisibility(View.VISIBLE);
                binding.tabLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Paired with the unregister call in onDestroy.
            AskLeaveManager.getInstance().registerView(binding.topBar.getRightLayout());
            fragments.add(new LeaveRequestScreen());
            binding.topBar.getRighTextView().setVisibility(View.VISIBLE);
            binding.tabLayout.setVisibility(View.GONE);
            // The fetch is skipped when a child is already chosen, so returning here with a stored
            // choice shows the request page straight away.
            if (!AppUtils.isNotNull(AskLeaveManager.getInstance().selectedKid))
            {
                String url = ServerConfig.queryUserListUrl;
                AskLeaveManager.getInstance().fetchKidList(url, new AckHttpCallback()
                {
                    @Override
                    public void onException(Throwable throwable)
                    {
                        AppLog.verbose("queryKid error=" + throwable.getMessage());
                        // A failed fetch only logs and resets the manager's selection; the user
                        // sees no message.
                        AskLeaveManager.getInstance().resetSelectedKid();
                    }

                    @Override
                    public void onSuccess(AckBase ack, String payload)
                    {

                        AppLog.verbose("zxo subscribe  queryKid json=" + payload);
                        if (ack != null)
                        {
                            ArrayList kids = (ArrayList)ack.data;
                            // Branches on the child count: several children open a picker bound to
                            // this fragment, exactly one is stored and chosen as index 0 without
                            // asking, and none shows a blocking tip.
                            if (kids.size() > 1)
                            {
                                AskLeaveManager.getInstance().showChildRoleDialog(kids,AskLeaveFragment.this);
                            }
                            else if (kids.size() == 1)
                            {
                                AskLeaveManager.getInstance().setKids(kids);
                                AskLeaveManager.getInstance().onRoleSelected(0);
                            }
                            else
                            {
                                // The if guards only the dialog statement, so resetSelectedKid
                                // below still runs when the fragment has no activity. The dialog
                                // cannot be cancelled, so its confirm button, which goes back, is
                                // the only way out.
                                if (getActivity() != null)
                                new AlertDialog.Builder(getActivity()).setTitle(AppResources.StringRes2.tip).setMessage(AppResources.StringRes2.no_son)
                                        .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                engine.goBackDefault();
                                            }
                                        }).setCancelable(false).show();

                                AskLeaveManager.getInstance().resetSelectedKid();
                            }
                        }
                    }
                });
            }
        }

        binding.topBar.getRighTextView().setText("请假记录");
        binding.topBar.getTitle().setText(AppResources.StringRes2.leave_apply);

        // The pages are held by the hosting activity's fragment manager rather than a child
        // manager of this fragment.
        pagerAdapter = new LeaveTabPagerAdapter(engine.getActivity().getSupportFragmentManager(), fragments, tabTitles);
        binding.viewPager.setCurrentItem(0);
        // The limit comes from the title count, not the fragment count: with two titles it is 1,
        // so both pages stay created while switching.
        binding.viewPager.setOffscreenPageLimit(tabTitles.length - 1);
        binding.viewPager.setAdapter(pagerAdapter);
        binding.tabLayout.setupWithViewPager(binding.viewPager);

    }

    @Override
    protected void onInitEvent()
    {
        binding.topBar.getLeftLayout().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clears the chosen child before going to screen 2, so the next time this screen
                // opens it fetches the child list again.
                AskLeaveManager.getInstance().selectedKid = null;
                engine.showScreenWithHistory(2);
            }
        });

        binding.topBar.getRightLayout().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                engine.showScreenWithHistory(146);
            }
        });
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only teachers are tracked: position 0 is the records page, counted as approval,
                // and position 1 is the request page. An admin teacher has only page 0.
                if(engine.isTeacher()){
                    switch (i){
                        case 0 :
                            engine.trackEvent("/home/takeleave/process","请假审批");
                            break;
                        case 1 :
                            engine.trackEvent("/home/takeleave/leaveapply","请假申请");
                            break;
                    }
                }
            }
        });
        // ViewPager does not report the page shown at start through onPageSelected, and this
        // listener is added after setCurrentItem(0), so the first approval-page view is tracked
        // here directly.
        if(engine.isTeacher()){
            engine.trackEvent("/home/takeleave/process","请假审批");
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

    }

    @Override
    public void refresh(boolean forced)
    {

    }

    @Override
    public void handleMessage(Bundle message)
    {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }
}
