/*
 * Lists the inspections of one class, using a school id, class id and title taken from the screen
 * arguments. setupViews sets up the top bar with a create button, a header holding a four-column
 * statistics grid, and a main list of grouped inspections. loadClassInspectList fetches the data
 * with Constants2.statusTwo and fills both adapters. Tapping an inspection passes its title and
 * inspectId, the keys ClassInspectionDetailScreen reads, to the detail screen. The create button
 * opens the creation screen with the same ids, and the title and ids are saved to and restored
 * from the instance map.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.inspection.AckClassInspectList;
import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners;
import com.obnolio.xiaoxuntong.inspection.adapter.ClassInspectGroupAdapter;
import com.obnolio.xiaoxuntong.inspection.adapter.TempStatisticsAdapter;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.databinding.ClassInspectionBinding;
import com.obnolio.xiaoxuntong.manager.InspectionManager.InspectionManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;

import java.util.HashMap;

public class ClassInspectionListScreen extends BaseScreenFragment {

    /**
     * Kept in a field so onSaveInstanceMap can store it.
     */
    private String title;
    private ClassInspectionBinding binding;
    private TempStatisticsAdapter statisticAdapter;
    private ClassInspectGroupAdapter parcelAdapter;

    /**
     * Both default to 0 when missing from the arguments; a classId of 0 hides the create button
     * and the statistics header.
     */
    private long schoolId, classId;
    private View header;

    /**
     * The lists are filled only when data is an AckClassInspectList; any other payload or an
     * exception leaves them empty, with the error message logged.
     */
    private void loadClassInspectList(){
        showInProgress(AppResources.StringRes2.inspection_loading, true, true);
        InspectionManager manager = InspectionManager.Companion.getInstance(mContext);
        manager.getClassInspectList(ServerConfig.queryClassInspectListUrl, Constants2.statusTwo, schoolId, classId, new AckHttpCallback() {
            @Override
            public void onException(Throwable e) {
                cancelInProgress();
                AppLog.verbose("queryClassInspectList error=" + e.getMessage());
            }

            @Override
            public void onSuccess(AckBase t, String raw) {
                cancelInProgress();
                AppLog.verbose("queryClassInspectList json=" + raw);
                if(t.data instanceof AckClassInspectList){
                    AckClassInspectList list = (AckClassInspectList) t.data;
                    statisticAdapter.setItems(list.mInspectStatisticList);
                    parcelAdapter.setItems(list.mClassInspectParcels);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void setupViews(LayoutInflater inflater, ViewGroup container) {
        binding.topBar.setMode(1);
        Bundle extras = getArguments();
        schoolId = extras.getLong("schoolId");
        classId = extras.getLong("classId");
        // Falls back to a fixed default title when none is passed.
        title = extras.getString("title", "巡检");
        binding.topBar.getTitle().setText(title);
        TextView rightText = binding.topBar.getRighTextView();
        rightText.setText(AppResources.StringRes2.new_class_inspection);
        rightText.setGravity(Gravity.CENTER_VERTICAL);
        rightText.setCompoundDrawablePadding(5);
        Drawable rightIcon = getResources().getDrawable(AppResources.DrawableRes2.create_inspect_icon);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size; without them the icon would have zero size.
        rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());
        rightText.setCompoundDrawables(null, null, rightIcon, null);

        // The button is shown only when engine.isTeacher() is true, and the classId check below can still
        // hide it.
        if(engine.isTeacher()){
            rightText.setVisibility(View.VISIBLE);
        }

        binding.topBar.getLeftBtn().setVisibility(View.VISIBLE);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        header = inflater.inflate(AppResources.LayoutRes.header_class_inspection, container, false);
        RecyclerView recyclerView = (RecyclerView) header.findViewById(AppResources.IdRes2.rv_fraction_list);
        // Statistics are laid out four per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        statisticAdapter = new TempStatisticsAdapter(getContext());
        recyclerView.setAdapter(statisticAdapter);

        parcelAdapter = new ClassInspectGroupAdapter(getContext());
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerView.setAdapter(parcelAdapter);

        // The header is attached before the classId check so that hideHeader collapses the
        // attached view.
        parcelAdapter.setHeaderView(header);
        // no class selected: hide the create button and the statistics header
        if(classId == 0){
            rightText.setVisibility(View.GONE);
            hideHeader();
        }
    }

    private void bindListeners() {
        binding.topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.goBackDefault();
            }
        });

        binding.topBar.getRighTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCreateInspection();
            }
        });

        // Child items are ClassInspect entries inside the groups; other item types are ignored.
        parcelAdapter.setChildItemListener(new AdapterListeners.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, Object item) {
                if (null != item && item instanceof AckClassInspectList.ClassInspect) {
                    Bundle bundle = new Bundle();
                    AckClassInspectList.ClassInspect inspect =  ((AckClassInspectList.ClassInspect)item);
                    // These keys match what ClassInspectionDetailScreen reads in its setupViews:
                    // "title" and "inspectId".
                    bundle.putString("title", inspect.inspectTitle);
                    bundle.putLong("inspectId", inspect.inspectId);
                    engine.putScreenArgs(bundle, "ClassInspectionDetailScreen");
                    engine.showScreenWithHistory(167);
                }
            }
        });
    }

    private void hideHeader(){
        // Zero-size layout params plus GONE collapse the header so it takes no space at the top of
        // the list.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        header.setLayoutParams(params);
        header.setVisibility(View.GONE);
    }

    /**
     * The create screen gets type 2 and inspectType Constants2.statusTwo, the same status used by
     * the list query, along with both ids.
     */
    private void openCreateInspection() {
        Bundle extras = new Bundle();
        extras.putString("action", "create_class_inspection");
        extras.putInt("type", 2);
        extras.putLong("schoolId", schoolId);
        extras.putLong("classId", classId);
        extras.putInt("inspectType", Constants2.statusTwo);
        engine.putScreenArgs(extras, "ClassInspectionNewInstanceScreen");
        engine.showScreenWithHistory(168);
    }

    @Override
    public void handleMessage(Bundle extras) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBack() {
        engine.goBackDefault();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle extras) {
        // Views and adapters are created before the request and the listeners, since both use
        // them.
        binding = ClassInspectionBinding.inflate(inflater, container, false);
        setupViews(inflater, container);
        loadClassInspectList();
        bindListeners();
        return binding.getRoot();
    }

    @Override
    public void refresh(boolean forwardcall) {
    }

    @Override
    protected void onRestoreInstanceMap(HashMap<String, Object> map) {
        title = (String) map.get("title");
        schoolId = (long)map.get("schoolId");
        classId = (long)map.get("classId");
    }

    @Override
    protected void onSaveInstanceMap(HashMap<String, Object> map) {
        map.put("title", title);
        map.put("schoolId", schoolId);
        map.put("classId", classId);
    }
}
