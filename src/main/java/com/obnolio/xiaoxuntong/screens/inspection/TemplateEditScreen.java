/*
 * Edits or creates an inspection template, with a name field and a horizontal tab strip that
 * switches between two child screens: inspector selection and score list. The name is copied into
 * the shared AckContactManager singleton's sendTitle on every edit. On save, the handler reads
 * that title, the selected users and the scores back from the same singleton. onCreateView must
 * build the tab adapter before loadTemplateArgs fills it. A save is validated, turned into a
 * template by buildTemplate and posted to the server. On success it stores the returned
 * templateId, updates TemplateManager, resets the shared manager and navigates back.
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
import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners;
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

public class TemplateEditScreen extends BaseScreenFragment {

    /**
     * Inflated in onCreateView before any other setup method runs; every other method assumes it
     * is non-null.
     */
    private ClassInspectionEditDetailBinding binding;

    private TemplateHeaderAdapter tabAdapter;
    /**
     * Both child screens are created lazily in loadTemplateArgs and kept here, so switching tabs
     * shows the same instances and keeps their state; the save handler reads scoreFragment's
     * scoreAdapter.
     */
    private ContactSelectScreen inspectorFragment;
    private ScoreListScreen scoreFragment;

    /**
     * Never null once loadTemplateArgs has run, because it falls back to a new item; buildTemplate
     * mutates this object in place rather than copying it.
     */
    private AckTemplateItem template;

    /**
     * Loads the template from the "client_template" argument, shows its name, resets the shared
     * contact state, fills the tabs and attaches the inspector screen; tabAdapter must already
     * exist.
     */
    private void loadTemplateArgs() {
        Bundle args = getArguments();
        if (args != null && args.containsKey("client_template")) {
            template = (AckTemplateItem) args.getSerializable("client_template");
        }

        // Covers both a missing argument and a null deserialized value, so later writes in
        // buildTemplate never hit null.
        if (template == null)
            template = new AckTemplateItem();

        binding.editText.setVisibility(View.VISIBLE);
        binding.editText.setText(template.templateName);
        AckContactManager.getInstance(mContext).sendTitle = template.templateName;
        // sendTitle is assigned just before reset, and is assigned again further down only when a
        // template argument exists.
        AckContactManager.getInstance(mContext).reset();

        // Tab order must match the switch in the tab click listener: index 0 is the inspector
        // screen and index 1 is the score screen.
        List<String> tabs = new ArrayList<>(3);
        tabs.add("巡查人员");
        tabs.add("评分分值");
        tabAdapter.setItems(tabs);

        // One Bundle is shared by both child screens: userType is roleOne, plus the template when
        // one was passed in.
        Bundle arg = new Bundle();
        arg.putInt("userType", Constants2.roleOne);
        if (getArguments() != null && getArguments().containsKey("client_template")) {
            AckTemplateItem tpl = (AckTemplateItem) getArguments().getSerializable("client_template");
            if (tpl != null) {
                binding.editText.setText(tpl.templateName);
                AckContactManager.getInstance(mContext).sendTitle = tpl.templateName;
                arg.putSerializable("client_template", tpl);
            }
        }

        engine.hideBottomFrame();
        // setArguments is applied only to a newly created instance, so a repeat call keeps the
        // first arguments.
        if (inspectorFragment == null) {
            inspectorFragment = new ContactSelectScreen();
            inspectorFragment.setArguments(arg);
        }
        // Only the inspector tab is attached here; the score screen is created but stays detached
        // until tab 1 is clicked.
        showChildFragment(inspectorFragment);

        if (scoreFragment == null) {
            scoreFragment = new ScoreListScreen();
            scoreFragment.setArguments(arg);
        }
    }

    /**
     * Sets up the top bar with its title and a right-hand save label, and creates tabAdapter with
     * its click listener; it runs before loadTemplateArgs, which calls setItems on that adapter.
     */
    @TargetApi(12)
    private void initToolbarAndTabs(LayoutInflater inflater) {

        binding.topBar.setMode(1);
        getArguments();

        binding.topBar.getTitle().setText(getString(AppResources.StringRes2.template_edit));
        binding.topBar.getLeftBtn().setVisibility(View.VISIBLE);

        TextView tv = binding.topBar.getRighTextView();

        tv.setText(AppResources.StringRes2.save);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        tv.setTextColor(getContext().getResources().getColor(AppResources.ColorRes2.inspection_primary_color));
        tv.setVisibility(View.VISIBLE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.recyclerView.setLayoutManager(linearLayoutManager);
        tabAdapter = new TemplateHeaderAdapter(getContext());
        // Maps the tapped tab position to a child screen and ignores any other position. A null
        // fragment is passed on harmlessly, because showChildFragment skips the replace for null.
        tabAdapter.setListener(new AdapterListeners.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, Object data) {
                engine.hideBottomFrame();
                BaseScreenFragment fragment;
                switch (position) {
                    case 0:
                        fragment = inspectorFragment;
                        break;
                    case 1:
                        fragment = scoreFragment;
                        break;
                    default:
                        return;
                }

                showChildFragment(fragment);
            }
        });
        binding.recyclerView.setAdapter(tabAdapter);
    }

    /**
     * Replaces content_frame only when the fragment is non-null and not already shown there, so
     * tapping the current tab commits an empty transaction. Exceptions from commit are printed and
     * not rethrown.
     */
    private void showChildFragment(BaseScreenFragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fragment != null && fragment != fm.findFragmentById(AppResources.IdRes2.content_frame)) {
            ft.replace(AppResources.IdRes2.content_frame, fragment);
        }

        try {
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindListeners() {

        binding.topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.goBackDefault();
            }
        });
        // Only afterTextChanged does work: it copies the full field text into sendTitle after each
        // edit, which keeps the save check and buildTemplate in step with the field.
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
                AckContactManager.getInstance(mContext).sendTitle = binding.editText.getText().toString();
            }
        });

        // Checks run in order: name, then roleOne users, then a non-empty score list, then each
        // score title. The first failure shows a toast and returns before any request is sent.
        binding.topBar.getRighTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (TextUtils.isEmpty(AckContactManager.getInstance(mContext).sendTitle)) {
                    showShortToast("模板名称不能为空");
                    return;
                }
                if (!AppUtils.isListNotEmpty(AckContactManager.getInstance(mContext).buildUserList(Constants2.roleOne))) {
                    showShortToast("模板联系人不能为空");
                    return;
                }
                // The score screen's adapter is pushed into the manager only when it exists;
                // otherwise getScores returns whatever the manager already holds.
                if (scoreFragment.scoreAdapter != null)
                    AckContactManager.getInstance(mContext).setScoreItems(scoreFragment.scoreAdapter);
                ArrayList<AckTemplateItem.Score> scores = AckContactManager.getInstance(mContext).getScores();
                if (!AppUtils.isListNotEmpty(scores)) {
                    showShortToast("模板评分不能为空");
                    return;
                }
                for (AckTemplateItem.Score score : scores) {
                    if (TextUtils.isEmpty(score.title)) {
                        showShortToast("评分项标题不能为空");
                        return;
                    }
                }
                // Every callback path below calls cancelInProgress, so the dialog is dismissed on
                // failure as well as on success.
                showInProgress(AppResources.StringRes2.wait, true, true);
                // final so the success callback can write the server-assigned templateId into this
                // same object.
                final AckTemplateItem templateItem = buildTemplate();

                InspectionManager.getInstance(mContext).saveTemplate(ServerConfig.saveTemplateInfoUrl, templateItem, new AckHttpCallback() {
                    @Override
                    public void onException(Throwable e) {
                        showShortToast("上传模板失败，请稍后再试");
                        cancelInProgress();
                    }

                    @Override
                    public void onSuccess(AckBase ackBase, String s) {
                        cancelInProgress();
                        // errCode 0 is treated as success; any other code shows the server's
                        // errMsg and leaves the screen and shared state as they are, so the user
                        // can retry.
                        if (ackBase.errCode == 0) {
                            showShortToast("上传模板成功");
                            try {
                                // optInt yields 0 when "templateId" is absent. If the body is not
                                // valid JSON, the exception is printed and templateId keeps its
                                // previous value.
                                JSONObject jsonObject = new JSONObject(s);
                                templateItem.templateId = jsonObject.optInt("templateId");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The cache is updated before reset and navigation, so the list screen
                            // reads the saved template.
                            TemplateManager.INSTANCE.updateTemplate(templateItem);
                            AckContactManager.getInstance(mContext).reset();
                            engine.goBackDefault();
                        }else {
                            showShortToast(ackBase.errMsg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fills the template field from the shared manager and returns that same instance.
     */
    @NonNull
    private AckTemplateItem buildTemplate() {
        template.templateName = AckContactManager.getInstance(mContext).sendTitle;
        template.templateType = Constants2.statusTwo;
        // Long.parseLong throws NumberFormatException if the stored id is not numeric, and that
        // exception escapes the save click.
        template.xxtId = Long.parseLong(UserInfoManager.getInstance().getUserInfo().getXxtId());
        // one widget per item type 1..5, each with its input limit
        template.itemList.clear();
        // Trace: i=0 gives itemType 1 with limit 50, i=1 gives type 2 with limit 500, and i=2..4
        // give types 3, 4 and 5, each with limit 1.
        for (int i = 0; i < 5; i++) {
            AckTemplateItem.WidgetItem item = new AckTemplateItem.WidgetItem();
            item.itemType = i + 1;
            if (i == 0)
                item.itemLimit = 50;
            else if (i == 1)
                item.itemLimit = 500;
            else if (i == 2 || i == 3 || i == 4)
                item.itemLimit = 1;

            // Appends to itemList, which was cleared above.
            template.itemList.add(item);
        }
        // Users and scores are read again at build time rather than reused from the validation
        // step, so they reflect the manager's state when the request is built.
        template.userList = AckContactManager.getInstance(mContext).buildUserList(Constants2.roleOne);
        template.scoreList = AckContactManager.getInstance(mContext).getScores();
        return template;
    }


    @Override
    public void handleMessage(Bundle data) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ClassInspectionEditDetailBinding.inflate(inflater, container, false);

        // mContext comes from the container's context and is what every manager getInstance call
        // in this class receives.
        mContext = container.getContext();

        // Order matters: the adapter is created first, then loadTemplateArgs fills it and attaches
        // a child screen, then the listeners are bound.
        initToolbarAndTabs(inflater);
        loadTemplateArgs();
        bindListeners();
        return binding.getRoot();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void refresh(boolean view_only) {

    }

}
