/*
 * Lists school inspections in two groups: to-do items in a nested list inside a header, and done
 * items in the main list. onCreateView reads the project and template ids from the arguments,
 * builds both adapters, requests the list for Constants2.statusOne and the project, and then wires
 * the taps. A tap in either group opens the detail screen with the inspection's name and id. The
 * top-bar right button opens a creation screen with the template id.
 */
package com.obnolio.xiaoxuntong.screens.inspection;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.inspection.AckSchoolInspectList;
import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners.OnItemClickListener;
import com.obnolio.xiaoxuntong.inspection.adapter.SchoolInspectAdapter;
import com.obnolio.xiaoxuntong.inspection.adapter.SchoolInspectHeaderAdapter;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.databinding.SchoolSituationBinding;
import com.obnolio.xiaoxuntong.manager.InspectionManager.InspectionManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;

/**
 * 校内巡检列表
 */
public class SchoolInspectionListScreen extends BaseScreenFragment {

    private SchoolSituationBinding binding;
    private SchoolInspectAdapter haveDoneAdapter;
    private SchoolInspectHeaderAdapter toDoAdapter;
    /**
     * Read from the arguments, with 0 when absent; sent with the list query.
     */
    private int projectId;
    /**
     * Read from the arguments, with 0 when absent; used only when creating a new inspection.
     */
    private int templateId;

    @Override
    public void refresh(boolean isOpen) {

    }
    /**
     * 加载巡检列表
     */
    private void loadInspectList() {
        // The loading indicator is cancelled in both the success and the exception callback.
        showInProgress(AppResources.StringRes2.text_loading, false,true);
        InspectionManager.Companion.getInstance(mContext).getSchoolInspectList(ServerConfig.queryInspectListAltUrl, Constants2.statusOne, projectId,new AckHttpCallback() {
            @Override
            public void onException(Throwable th) {
                cancelInProgress();
            }

            @Override
            public void onSuccess(AckBase base, String title) {
                cancelInProgress();
                // Any other data, including null, leaves both lists unchanged.
                if(base.data instanceof AckSchoolInspectList){
                    AckSchoolInspectList schoolInspectList = (AckSchoolInspectList)base.data;
                    toDoAdapter.setItems(schoolInspectList.toDoList);
                    haveDoneAdapter.setItems(schoolInspectList.mHaveDoneList);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void initViews(LayoutInflater inflater) {
        binding.topBar.setMode(1);
        Bundle bundle = getArguments();
        // The arguments bundle is read without a null check, so the screen must be opened with
        // arguments set.
        projectId = bundle.getInt("projectId",0);
        templateId = bundle.getInt("templateId",0);
        binding.topBar.getTitle().setText(bundle.getString("title", "巡检"));
        TextView righTextView = binding.topBar.getRighTextView();
        righTextView.setText(AppResources.StringRes2.new_school_inspection);
        righTextView.setGravity(Gravity.CENTER_VERTICAL);
        righTextView.setCompoundDrawablePadding(5);
        // setCompoundDrawables draws nothing without bounds, so the icon is given its minimum
        // width and height first.
        Drawable mDrawable = getResources().getDrawable(AppResources.DrawableRes2.create_inspect_icon);
        mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
        righTextView.setCompoundDrawables(null, null, mDrawable, null);
        // The create button is made visible only when engine.isTeacher() and the inspectPerson argument
        // are both true; otherwise the layout's own visibility stays.
        if(engine.isTeacher() && bundle.getBoolean("inspectPerson")) {
            righTextView.setVisibility(View.VISIBLE);
        }
        binding.topBar.getLeftBtn().setVisibility(View.VISIBLE);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Inflated without a parent and set as the header of the done adapter, so the to-do list
        // scrolls above the done items.
        View headerView = inflater.inflate(AppResources.LayoutRes.header_school_inspection, null);
        RecyclerView rvTodoList = headerView.findViewById(AppResources.IdRes2.rv_be_processed_list);
        rvTodoList.setLayoutManager(new LinearLayoutManager(getContext()));

        toDoAdapter = new SchoolInspectHeaderAdapter(getContext());
        rvTodoList.setAdapter(toDoAdapter);
        haveDoneAdapter = new SchoolInspectAdapter(getContext());
        binding.recyclerView.setAdapter(haveDoneAdapter);
        haveDoneAdapter.setHeaderView(headerView);
    }

    /**
     * 打开巡检详情
     */
    private void openInspectDetail(Object data) {
        // Other data is ignored. The keys title and inspectId are the ones InspectionDetailScreen
        // reads in initViews.
        if (data instanceof AckSchoolInspectList.SchoolInspect) {
            AckSchoolInspectList.SchoolInspect inspectInfo = (AckSchoolInspectList.SchoolInspect) data;
            Bundle bundle = new Bundle();
            bundle.putString("title", inspectInfo.inspectName);
            bundle.putLong("inspectId", inspectInfo.inspectId);
            engine.putScreenArgs(bundle, "SchoolInspectionDetailScreen");
            engine.showScreenWithHistory(172);
        }
    }

    private void bindListeners(){
        binding.topBar.getLeftLayout().setOnClickListener(v -> {
            engine.goBackDefault();
        });
        // The click is wired even when the button stays hidden for users who are not allowed to
        // create.
        binding.topBar.getRighTextView().setOnClickListener(v -> {
            createInspection();
        });
        toDoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View view, int position, Object data) {
                openInspectDetail(data);
            }
        });
        haveDoneAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View view, int position, Object content) {
                if (content instanceof AckSchoolInspectList.SchoolInspect) {
                    openInspectDetail(content);
                }
            }
        });
    }

    private void createInspection() {
        Bundle data = new Bundle();
        data.putString("action", "create_school_inspection");
        // type is 1 and inspectType uses Constants2.statusOne, the same status value used by the
        // list query.
        data.putInt("type", 1);
        data.putInt("inspectType", Constants2.statusOne);
        data.putInt("templateId", templateId);
        engine.putScreenArgs(data, "ClassInspectionNewInstanceScreen");
        engine.showScreenWithHistory(168);
    }

    @Override
    public void handleMessage(Bundle bundle) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBack() {
        engine.goBackDefault();
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {

        binding = SchoolSituationBinding.inflate(inflate, container, false);
        // mContext is set before initViews and loadInspectList, because loadInspectList passes it
        // to InspectionManager.
        mContext = container.getContext();
        initViews(inflate);
        // The request starts before the tap listeners are wired; both adapters already exist, so
        // the callback can fill them.
        loadInspectList();
        bindListeners();

        return binding.getRoot();
    }

}
