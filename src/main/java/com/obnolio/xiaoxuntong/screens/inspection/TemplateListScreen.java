/*
 * Shows the list of inspection template names and opens the edit screen for a tapped template or a
 * new one. The list comes from the server when "isFromSchoolSituation" is true. Otherwise it comes
 * from TemplateManager's cached list when "template_list" is present. An empty result installs a
 * hint header row, and tapping the list while templates is null or empty creates a new template.
 * openEditDetail picks the destination screen from the "type" argument.
 */
package com.obnolio.xiaoxuntong.screens.inspection;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.inspection.AckTemplateItem;
import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners;
import com.obnolio.xiaoxuntong.inspection.adapter.TemplateNameAdapter;
import com.obnolio.xiaoxuntong.databinding.ClassInspectionEditBinding;
import com.obnolio.xiaoxuntong.manager.InspectionManager.InspectionManager;
import com.obnolio.xiaoxuntong.manager.InspectionManager.TemplateManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;

import java.util.ArrayList;
import java.util.List;

public class TemplateListScreen extends BaseScreenFragment {
    private ClassInspectionEditBinding binding;
    private TemplateNameAdapter nameAdapter;
    /**
     * Names are added to the adapter in this list's order, so an adapter position is used directly
     * as an index here.
     */
    private List<AckTemplateItem> templates;


    /**
     * With no arguments at all it returns without loading anything and without showing the empty
     * hint.
     */
    private void loadTemplates() {

        Bundle args = getArguments();
        if (args == null)
            return;
        if (args.containsKey("isFromSchoolSituation") && args.getBoolean("isFromSchoolSituation")) {
            requestTemplateList();
        } else {
            if (args.containsKey("template_list")) {
                templates = TemplateManager.INSTANCE.getTemplateList();
                if (templates != null && templates.size() > 0) {
                    List<String> names = new ArrayList<>(templates.size());
                    for (AckTemplateItem template : templates) {
                        names.add(template.templateName);
                    }

                    // Clears any earlier empty-hint header before showing real names.
                    nameAdapter.setHeaderView(null);
                    nameAdapter.setItems(names);
                    return;
                }
            }

            // Reached when "template_list" is absent or the cached list is null or empty.
            showEmptyHint();
        }
    }

    /**
     * "type" 2 stores the args under the class key and opens screen 170, and 1 stores them under
     * the school key and opens 175. Any other value does nothing. A null arg skips storing but
     * still opens the screen.
     */
    private void openEditDetail(Bundle arg) {
        int role_type = getArguments().getInt("type");
        if (role_type == 2) {
            if (arg != null)
                engine.putScreenArgs(arg, "ClassInspectionTemplateEditDetailScreen");
            engine.showScreenWithHistory(170);
        } else if (role_type == 1) {
            if (arg != null)
                engine.putScreenArgs(arg, "SchoolInspectionTemplateEditDetailScreen");
            engine.showScreenWithHistory(175);
        }
    }

    @TargetApi(12)
    private void initViews(LayoutInflater inflater) {

        binding.topBar.setMode(1);

        binding.topBar.getTitle().setText(getString(AppResources.StringRes2.template_edit));
        binding.topBar.getLeftBtn().setVisibility(View.VISIBLE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        binding.recyclerView.setLayoutManager(linearLayoutManager);
        nameAdapter = new TemplateNameAdapter(getContext());
        // While templates is populated, the tapped template becomes TemplateManager's current
        // template and is passed serialized under "client_template". Otherwise the tap can only be
        // on the empty hint and starts a new template.
        nameAdapter.setOnItemClickListener(new AdapterListeners.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, Object data) {
                if (templates != null && templates.size() > 0) {
                    AckTemplateItem template = templates.get(position);
                    TemplateManager.INSTANCE.setTemplate(template);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("client_template", template);
                    openEditDetail(bundle);
                } else {
                    createNewTemplate();
                }
            }
        });
        binding.recyclerView.setAdapter(nameAdapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), AppResources.DrawableRes2.corners_half_dp_gray));
        binding.recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Fetches templates from the server and caches them in TemplateManager. On an exception only
     * the progress dialog is dismissed, and the list and hint stay unchanged.
     */
    private void requestTemplateList() {
        showInProgress(AppResources.StringRes2.text_loading, false, true);
        InspectionManager.getInstance(mContext).getTemplateList(ServerConfig.queryTemplateListUrl, 1, new AckHttpCallback() {
            @Override
            public void onException(Throwable e) {
                cancelInProgress();
            }

            @Override
            public void onSuccess(AckBase ackBase, String s) {
                cancelInProgress();
                // Anything other than a List in data leaves the screen untouched apart from
                // dismissing progress.
                if (ackBase.data instanceof List) {
                    templates = (List<AckTemplateItem>) ackBase.data;
                    TemplateManager.INSTANCE.setTemplateList(templates);
                    if (templates.size() > 0) {
                        List<String> names = new ArrayList<>(templates.size());
                        for (AckTemplateItem template : templates) {
                            names.add(template.templateName);
                        }

                        nameAdapter.setHeaderView(null);
                        nameAdapter.setItems(names);
                    } else {
                        showEmptyHint();
                    }
                }
            }
        });
    }

    /**
     * Reuses the name-row layout as a header and puts the empty message into it as hint text.
     */
    private void showEmptyHint() {
        View headView = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.item_class_inspection_template_name, null);
        TextView tName = headView.findViewById(AppResources.IdRes2.tv_inspection_template_name);
        tName.setHint(getString(AppResources.StringRes2.template_empty));
        nameAdapter.setHeaderView(headView);
    }

    @Override
    public void handleMessage(Bundle data) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ClassInspectionEditBinding.inflate(inflater, container, false);

        // initViews must run first because loadTemplates writes to nameAdapter.
        initViews(inflater);
        loadTemplates();
        bindClicks();
        return binding.getRoot();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void refresh(boolean view_only) {

    }

    private void bindClicks() {

        binding.topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.goBackDefault();
            }
        });

        binding.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNewTemplate();
            }
        });

    }

    /**
     * Clearing the current template first means the editor does not pick up the last tapped one;
     * the Bundle is non-null, so the args are still stored.
     */
    private void createNewTemplate() {
        TemplateManager.INSTANCE.setTemplate(null);
        openEditDetail(new Bundle());
    }

}
