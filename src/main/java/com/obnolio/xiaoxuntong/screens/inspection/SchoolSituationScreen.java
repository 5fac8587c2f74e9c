/*
 * Shows the inspection overview: a horizontal strip of school inspection types in a header, above
 * a vertical list of grades and their classes, both filled from one server query. onCreateView
 * runs initViews first, which creates the header and both adapters; bindClickListeners and
 * loadData then use them, so that order must hold. The schoolTypes and classTypes lists are shared
 * between the network callback, which refills them, and the click handlers, which read them. Each
 * click builds a Bundle, hands it to engine.setScreenArgs under the target screen's name, and then
 * calls engine.showScreen.
 */
package com.obnolio.xiaoxuntong.screens.inspection;

import android.content.Intent;
import android.os.Bundle;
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
import com.obnolio.xiaoxuntong.ack.inspection.AckQueryPage;
import com.obnolio.xiaoxuntong.ack.inspection.AckQueryPage.ClassInspectInfo;
import com.obnolio.xiaoxuntong.ack.inspection.AckQueryPage.SchoolInspectType;
import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners.OnItemClickListener;
import com.obnolio.xiaoxuntong.inspection.adapter.GradeInspectAdapter;
import com.obnolio.xiaoxuntong.inspection.adapter.SchoolInspectTypeAdapter;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.databinding.SchoolSituationBinding;
import com.obnolio.xiaoxuntong.manager.InspectionManager.InspectionManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.ArrayList;

public class SchoolSituationScreen extends BaseScreenFragment {

    /**
     * Inflated in initViews and set as classAdapter's header, so the type strip, the add-template
     * entry and the campus entry scroll with the grade list.
     */
    private View headerView;
    private TextView addTemplateView;

    private SchoolSituationBinding binding;
    private SchoolInspectTypeAdapter schoolTypeAdapter;
    private GradeInspectAdapter classAdapter;


    /**
     * These hold the last successful response; before any response arrives they are empty.
     */
    ArrayList<AckQueryPage.SchoolInspectType> schoolTypes=new ArrayList<>();
    ArrayList<AckQueryPage.GradleInspectType> classTypes=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SchoolSituationBinding.inflate(inflater, container, false);
        mContext = container.getContext();
        initViews(inflater,container);
        bindClickListeners();
        loadData();
        return binding.getRoot();
    }

    /**
     * Binds the current lists straight away, which are empty on the first view creation, so both
     * adapters have items before the request returns.
     */
    private void loadData() {

        schoolTypeAdapter.setItems(schoolTypes);
        classAdapter.setItems(classTypes);

        InspectionManager.getInstance(mContext).getQueryPage(ServerConfig.inspectQueryPageUrl, new AckHttpCallback() {
            @Override
            public void onException(Throwable ex) {
                ex.printStackTrace();
                AppLog.verbose("queryPage error="+ex.getMessage());
            }

            @Override
            public void onSuccess(AckBase ack, String originData) {
                AppLog.verbose("queryPage="+originData);
                if(AppUtils.isNotNull(ack.data)){
                    AckQueryPage data=(AckQueryPage) ack.data;

                    // Hidden by default; it is shown again only for an admin when the response
                    // carries no school types.
                    SchoolSituationScreen.this.addTemplateView.setVisibility(View.GONE);
                    // Only admins receive school types. For a non-admin neither branch changes
                    // schoolTypes, so the strip keeps whatever it held before.
                    if(AppUtils.isListNotEmpty(data.mSchoolInspectTypes) && UserInfoManager.getInstance().getUserInfo().isAdmin()){
                        schoolTypes.clear();
                        schoolTypes.addAll(((AckQueryPage) ack.data).mSchoolInspectTypes);
                        if(UserInfoManager.getInstance().getUserInfo().isAdmin()){
                            // trailing entry that opens the template editor
                            SchoolInspectType add=new SchoolInspectType();
                            // The type click handler checks for id -1 and opens the template
                            // editor instead of a school inspection, so a real type must never
                            // carry -1.
                            add.id=-1;
                            SchoolSituationScreen.this.schoolTypes.add(add);
                        }

                    }else {
                        if(UserInfoManager.getInstance().getUserInfo().isAdmin()){
                            SchoolSituationScreen.this.addTemplateView.setVisibility(View.VISIBLE);
                        }
                    }
                    // An empty class list in the response leaves the previous classTypes in place
                    // rather than clearing them.
                    if(AppUtils.isListNotEmpty(data.mClassInspectTypes)){
                        classTypes.clear();
                        classTypes.addAll(((AckQueryPage) ack.data).mClassInspectTypes);
                    }

                    // Rebinding is needed because the lists were changed in place after the first
                    // setItems.
                    schoolTypeAdapter.setItems(schoolTypes);
                    classAdapter.setItems(classTypes);
                }
            }
        });
    }

    private void bindClickListeners() {

        classAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View itemView, int position, Object data) {
                if(data instanceof ClassInspectInfo){
                    // position is the class's place in its grade's row: the school id is the grade's that holds it.
                    long schoolId = 0;
                    // Every grade is scanned, and the last grade whose list contains the clicked
                    // object wins. For example, if class X is under a grade with schoolId 5, the
                    // result is 5. If no grade holds X, schoolId stays 0.
                    for (AckQueryPage.GradleInspectType grade : classTypes) {
                        schoolId = grade.mClassInspectInfos != null && grade.mClassInspectInfos.contains(data) ? grade.schoolId : schoolId;
                    }
                    ClassInspectInfo classInfo=(ClassInspectInfo)data;
                    SchoolSituationScreen.this.openClassInspect(classInfo.className,classInfo.classId,schoolId);
                }
            }
        });

        schoolTypeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View itemView, int position, Object data) {
                // Guests are sent to tab 1 and never reach the type screens.
                if (engine.isGuest()) {
                    engine.switchTab(1, true);
                    return;
                }
                if(data instanceof SchoolInspectType){
                    SchoolInspectType inspectType=(SchoolInspectType)data;
                    if(inspectType.id==-1){
                        SchoolSituationScreen.this.openTemplateEdit();
                    }else{
                        SchoolSituationScreen.this.openSchoolInspect(inspectType);
                    }

                }
            }
        });

        addTemplateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchoolSituationScreen.this.openTemplateEdit();
            }
        });

        headerView.findViewById(AppResources.IdRes2.tv_campus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guest check also runs inside openClassInspect. This earlier check returns
                // before the classTypes size test.
                if (engine.isGuest()) {
                    engine.switchTab(1, true);
                    return;
                }

                // The campus entry borrows the first grade's schoolId and uses classId 0. Before
                // any classes load, tapping it does nothing.
                if(classTypes.size()>0){
                     long schoolId=classTypes.get(0).schoolId;
                    SchoolSituationScreen.this.openClassInspect("校园",0,schoolId);
                }
            }
        });
    }

    private void initViews(LayoutInflater inflater,ViewGroup vg) {
        // The left button stays visible only for userType 1, which matches the userType 1 branch
        // in onBack.
        binding.topBar.setMode(1);
        binding.topBar.getTitle().setText(AppResources.StringRes2.tab_title_school_situation);
        if (UserInfoManager.getInstance().getUserInfo().userType != 1){
            binding.topBar.getLeftBtn().setVisibility(View.GONE);
        }
        binding.topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));


        // vg is passed only for layout params and the view is not attached here; setHeaderView
        // adds it to the list.
        headerView= inflater.inflate(AppResources.LayoutRes.header_school_situation, vg,false);

        RecyclerView recyclerView=headerView.findViewById(AppResources.IdRes2.rv_inspection_project);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), RecyclerView.HORIZONTAL, false));
        schoolTypeAdapter=new SchoolInspectTypeAdapter(this.getContext());
        recyclerView.setAdapter(schoolTypeAdapter);

        addTemplateView=headerView.findViewById(AppResources.IdRes2.tv_add_school_template);


        classAdapter=new GradeInspectAdapter(this.getContext());

        binding.recyclerView.setAdapter(classAdapter);
        classAdapter.setHeaderView(headerView);
    }

    /**
     * The keys title, projectId, templateId and inspectPerson are the arguments the
     * SchoolInspectionScreen target receives.
     */
    private void openSchoolInspect(SchoolInspectType schoolInspectType){
        Bundle bundle=new Bundle();
        bundle.putString("title",schoolInspectType.name);
        bundle.putInt("projectId",schoolInspectType.id);
        bundle.putInt("templateId",schoolInspectType.templateId);
        bundle.putBoolean("inspectPerson",schoolInspectType.inspectPerson);
        engine.setScreenArgs(bundle,"SchoolInspectionScreen");
        engine.showScreen(171);
    }

    /**
     * The guest check sits here as well, so every caller is covered, including the class item
     * click, which has no check of its own.
     */
    private void openClassInspect(String className, long classId,long schoolId){
        if (engine.isGuest()) {
            engine.switchTab(1, true);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("title", className);
        bundle.putLong("classId", classId);
        bundle.putLong("schoolId",schoolId);
        engine.setScreenArgs(bundle, "ClassInspectionScreen");
        engine.showScreen(166);
    }

    @Override
    public void refresh(boolean add) {

    }

    @Override
    public void handleMessage(Bundle data) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent mReceiver) {

    }

    @Override
    public void onBack() {
        // For userType 1, the previous screen id decides the action: 1 switches to tab 2, 13 shows
        // screen 10005 and drops the history entry, and anything else falls through to
        // exitBy2Click. Other users simply go back.
        if (UserInfoManager.getInstance().getUserInfo().userType == 1) {
            if (engine.getLastScreenId() == 1) {
                engine.switchTab(2, false);
            } else if (engine.getLastScreenId() == 13) {
                engine.showScreen(10005);
                engine.popScreenHistory();
            } else {
                exitBy2Click();
            }
        }else{
            engine.goBack();
        }
    }


    @Override
    protected void screenTrack() {
        super.screenTrack();
        // Reports this screen to page tracking under a fixed path and title.
        engine.trackPage("/home/inspect", "巡检");
    }

    private  void  openTemplateEdit(){
        Bundle bundle = new Bundle();
       // The editor receives type 1 and a flag saying it was opened from this screen.
       bundle.putInt("type",1);
       bundle.putBoolean("isFromSchoolSituation",true);
       engine.setScreenArgs(bundle, "ClassInspectionTemplateEditScreen");
       engine.showScreen(169);
    }
}
