/*
 * Shows one sign-in template's title and description, taken from the serializable stored under
 * Constants2.detailDataKey in the fragment arguments. Its confirm button hands that same template
 * back to TeacherNewSignInTaskScreen and returns there. onCreateView inflates the binding first
 * and then runs the init steps, because each step reads the binding. The operation-blocked check
 * in onClick runs before any button is handled.
 */
package com.obnolio.xiaoxuntong.screens.signin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherTemplateInfo;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.databinding.TitleDescBinding;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;

public class SignInTemplateDetailScreen extends BaseScreenFragment implements ClickHandler {
    public static final String TAG = SignInTemplateDetailScreen.class.getCanonicalName();

    /**
     * Read from the arguments in onInitData and sent back unchanged on confirm; it stays null when
     * the fragment has no arguments.
     */
    private AckSignInTeacherTemplateInfo.Data.Template template;

    private TitleDescBinding binding;

    @Override
    public void onResume() {
        super.onResume();
        engine.onScreenShown();
    }

    @Override
    public void refresh(boolean isOnTop) {


    }

    @Override
    public void refresh(boolean isOnTop, Object obj) {
        super.refresh(isOnTop, obj);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        cancelFullScreen();
        // The binding must exist before the init calls below, since they all set text or listeners
        // on its views.
        binding = DataBindingUtil.inflate(inflater, R.layout.ui_sign_in_teacher_template_detail, container, false);
        binding.setCallback(this);
        mContext = container.getContext();

        // View setup and events come before data, so the top bar is configured before the title
        // and description are filled in.
        onInitVariable();
        onInitView();
        onInitEvent();
        onInitData();
        isExit = false;
        engine.onScreenShown();
        return binding.getRoot();

    }

    @Override
    protected void onInitData() {
        Bundle data = getArguments();
        if (data == null) return;
        // Uses the same key that onClick writes, so the receiving screen can read the template
        // back with the key it was given under.
        template = (AckSignInTeacherTemplateInfo.Data.Template) data.getSerializable(Constants2.detailDataKey);
        binding.title.setText(template.title);
        binding.description.setText(template.description);
    }

    @Override
    protected void onInitEvent() {
        binding.topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    @Override
    protected void onInitView() {
        binding.topBar.setMode(1);
        binding.topBar.getTitle().setText(getString(R.string.ui_sign_in_template_detail_tip));
        binding.topBar.getRightLayout().setVisibility(View.GONE);
    }

    @Override
    public void onBack() {
        engine.goBack();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void handleMessage(Bundle message) {

    }

    @Override
    public void onClick(View v) {
        // While the engine blocks operations, a tip is shown and no button acts.
        if (engine.isOperationBlocked()) {
            engine.showOperationBlockedTip(1, true);
            return;
        }
        if (v == binding.confirmButton) {
            // The bundle is handed to the engine under TeacherNewSignInTaskScreen.TAG before
            // goBack, so the arguments are in place when that screen is shown again.
            Bundle data = new Bundle();
            data.putSerializable(Constants2.detailDataKey, template);
            engine.putScreenArguments(data, TeacherNewSignInTaskScreen.TAG);
            engine.goBack();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
