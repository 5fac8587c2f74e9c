/*
 * Edits an inspection template, made of a name and three groups of contacts, and saves it to the
 * server. onCreateView runs initToolbar, which creates tabAdapter and shows the first contact
 * fragment, then initTemplate, which fills tabAdapter, and then bindListeners. The name and the
 * chosen contacts live in the AckContactManager singleton shared with the ContactSelectScreen
 * children. Typing writes sendTitle, and saving reads sendTitle and buildUserList for each role.
 * After a successful save, the server's templateId is copied into the template, TemplateManager is
 * updated, the shared state is reset and the screen closes.
 */
package com.obnolio.xiaoxuntong.screens.inspection;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.inspection.AckTemplateItem;
import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners.OnItemClickListener;
import com.obnolio.xiaoxuntong.inspection.adapter.TemplateHeaderAdapter;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.databinding.ClassInspectionEditDetailBinding;
import com.obnolio.xiaoxuntong.manager.InspectionManager.InspectionManager;
import com.obnolio.xiaoxuntong.manager.InspectionManager.TemplateManager;
import com.obnolio.xiaoxuntong.notice.AckContactManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateEditScreen2 extends BaseScreenFragment {

    private ClassInspectionEditDetailBinding binding;

    private TemplateHeaderAdapter tabAdapter;
    /**
     * There is one child fragment per tab, each created lazily and kept, so switching back to a
     * tab reuses the same instance.
     */
    private ContactSelectScreen inspectorFragment;
    private ContactSelectScreen maintainerFragment;
    private ContactSelectScreen completerFragment;

    private  AckTemplateItem template;

    /**
     * Defaults to 0, matching the inspector fragment that initToolbar shows first, so the first
     * tap on tab 0 is ignored.
     */
    private  int  selectedTab ;


    private  void  initTemplate(){

        // An incoming template is read from the "client_template" key; without it a new empty
        // AckTemplateItem is used, so template is never null afterwards.
        final  Bundle bundle= getArguments();
        if(bundle!=null){
            if (bundle.containsKey("client_template")) {
                template=(AckTemplateItem) bundle.getSerializable("client_template");
            }
        }

        if(this.template==null){
            template=new AckTemplateItem();
        }

        binding.editText.setVisibility(View.VISIBLE);
        binding.editText.setText(template.templateName);
        // Seeding sendTitle means an existing template's name passes the save check even if the
        // user never edits the text.
        AckContactManager.getInstance(mContext).sendTitle = template.templateName;

        // These three fixed labels make tab positions 0, 1 and 2 map to roleOne, roleTwo and
        // roleThree in the tab click handler.
        List<String> resources=new ArrayList<>(3);
        resources.add("巡查人员");
        resources.add("维修人员");
        resources.add("完结人员");
        tabAdapter.setItems(resources);
    }

    @TargetApi(12)
    private void initToolbar(LayoutInflater inflater) {

        binding.topBar.setMode(1);
        binding.topBar.getTitle().setText(getString(AppResources.StringRes2.template_edit));
        binding.topBar.getLeftBtn().setVisibility(View.VISIBLE);

        TextView rightView=binding.topBar.getRighTextView();
        rightView.setText(AppResources.StringRes2.save);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        rightView.setTextColor(this.getContext().getResources().getColor(AppResources.ColorRes2.inspection_primary_color));
        rightView.setVisibility(View.VISIBLE);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.recyclerView.setLayoutManager(layoutManager);
        tabAdapter=new TemplateHeaderAdapter(this.getContext());
        tabAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onClick(View itemView, int position, Object data) {
                engine.hideSoftKeyboard();

                // Tapping the tab that is already selected does nothing, which avoids rebuilding
                // that fragment's arguments.
                if(selectedTab==position){
                    return;
                }
                selectedTab=position;
                switch (position){
                    case 0:
                        if(inspectorFragment==null){
                            inspectorFragment =new ContactSelectScreen();
                        }
                         {
                            // Each switch gives the fragment a fresh bundle carrying its role as
                            // userType.
                            Bundle bundle=new Bundle();
                            bundle.putInt("userType",Constants2.roleOne);
                            inspectorFragment.setArguments(bundle);
                        }
                        switchFragment(inspectorFragment);
                        break;
                    case 1:
                        if(maintainerFragment==null){
                            maintainerFragment =new ContactSelectScreen();
                        }
                        {
                            Bundle bundle=new Bundle();
                            bundle.putInt("userType",Constants2.roleTwo);
                            maintainerFragment.setArguments(bundle);
                        }
                        switchFragment(maintainerFragment);
                        break;
                    case 2:
                        if(completerFragment==null){
                            completerFragment=new ContactSelectScreen();
                        }
                        {
                            Bundle bundle=new Bundle();
                            bundle.putInt("userType",Constants2.roleThree);
                            completerFragment.setArguments(bundle);
                        }
                        switchFragment(completerFragment);
                        break;
                }
            }
        });
        binding.recyclerView.setAdapter(tabAdapter);

        engine.hideSoftKeyboard();

        // This only sets arguments on first creation; if the fragment already exists it is shown
        // as is.
        if(inspectorFragment==null){
            inspectorFragment =new ContactSelectScreen();
             {
                Bundle bundle=new Bundle();
                bundle.putInt("userType",Constants2.roleOne);
                inspectorFragment.setArguments(bundle);
            }
        }
        switchFragment(inspectorFragment);
    }


    /**
     * Replaces the content_frame child unless the target is already there. commit runs even when
     * nothing was replaced, and any exception from it is printed, which leaves the current child
     * in place.
     */
    private void switchFragment(BaseScreenFragment to) {

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // only put the fragment in when it isn't already the one shown
        if (to != null) {
            if (to != fm.findFragmentById(AppResources.IdRes2.content_frame)) {
                ft.replace(AppResources.IdRes2.content_frame, to);
            }
        }
        try {
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private  void  bindListeners(){

        binding.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AppLog.verbose("afterTextChanged");
                // The full text is copied on every change; saving reads sendTitle, not the edit
                // box.
                AckContactManager.getInstance(mContext).sendTitle = binding.editText.getText().toString();
            }
        });

        binding.topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.goBack();
            }
        });

        binding.topBar.getRighTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: the name must be non-empty, then each of the three roles
                // must have at least one user. Either failure shows a toast and returns before the
                // progress dialog appears.
                if(TextUtils.isEmpty(AckContactManager.getInstance(mContext).sendTitle)){
                    TemplateEditScreen2.this.showShortToast("模板名称不能为空");
                    return;
                }

                if(!AppUtils.isListNotEmpty(AckContactManager.getInstance(mContext).buildUserList(Constants2.roleOne))
                        || !AppUtils.isListNotEmpty(AckContactManager.getInstance(mContext).buildUserList(Constants2.roleTwo))
                        || !AppUtils.isListNotEmpty(AckContactManager.getInstance(mContext).buildUserList(Constants2.roleThree))){
                    TemplateEditScreen2.this.showShortToast("模板联系人不能为空");
                    return;
                }

                // Both callbacks cancel this dialog, so it is dismissed whatever the outcome.
                TemplateEditScreen2.this.showInProgress(AppResources.StringRes2.wait, true, true);

                // Built once, before the request, so the success callback updates the same object
                // that was sent.
                final AckTemplateItem templateItem=TemplateEditScreen2.this.buildTemplate();
                InspectionManager.getInstance(mContext).saveTemplate(ServerConfig.saveTemplateInfoUrl, templateItem, new AckHttpCallback() {
                    @Override
                    public void onException(Throwable ex) {

                        TemplateEditScreen2.this.showShortToast("上传模板失败，请稍后再试");
                        TemplateEditScreen2.this.cancelInProgress();
                    }

                    @Override
                    public void onSuccess(AckBase ack, String originData) {
                        TemplateEditScreen2.this.cancelInProgress();
                        if(ack.errCode==0){
                            TemplateEditScreen2.this.showShortToast("上传模板成功");
                            try {
                                JSONObject object=new JSONObject(originData);
                                // optInt gives 0 when the key is absent; a JSON parse error leaves
                                // templateId as it was built.
                                templateItem.templateId = object.optInt("templateId");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            TemplateManager.INSTANCE.updateTemplate(templateItem);
                            // The shared title and contact lists are cleared so the next editor
                            // session starts empty.
                            AckContactManager.getInstance(mContext).reset();
                            TemplateEditScreen2.this.engine.goBack();

                        }else{
                            // A non-zero errCode shows the server message and keeps the screen
                            // open, with its input intact.
                            TemplateEditScreen2.this.showShortToast(ack.errMsg);
                        }
                    }
                });

            }
        });
    }


    @NonNull
    private AckTemplateItem buildTemplate() {
        template.templateName = AckContactManager.getInstance(mContext).sendTitle;
        template.templateType = Constants2.statusOne;
        template.xxtId = UserInfoManager.getInstance().getUserInfo().getUserId();
        template.itemList.clear();
        // Always five widgets, with types 1 to 5 and limits 50, 500, 1, 1 and 1 in that order. For
        // example, i=1 gives type 2 with limit 500.
        for(int i=0;i<5;i++){

            AckTemplateItem.WidgetItem widgetItem=new AckTemplateItem.WidgetItem();
            widgetItem.itemType = i+1;
            if(i==0){
                widgetItem.itemLimit = 50;
            }else if(i==1){
                widgetItem.itemLimit = 500;
            }else if(i==2 || i==3 || i==4){
                widgetItem.itemLimit = 1;
            }
            template.itemList.add(widgetItem);
        }

        template.userList.clear();
        // Gathers users for role ids 1 through 3 from the shared manager, in that order.
        for(int i=1;i<=3;i++){
            template.userList.addAll(AckContactManager.getInstance(mContext).buildUserList(i));
        }
        return  template;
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ClassInspectionEditDetailBinding.inflate(inflater, container, false);

        // initToolbar must come first because initTemplate calls setItems on the tabAdapter it
        // creates.
        initToolbar(inflater);
        initTemplate();

        bindListeners();

        return binding.getRoot();
    }
}
