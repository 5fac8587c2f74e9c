/*
 * Shows a static update-guide page. onCreateView inflates the layout, sets the top bar title,
 * hides the right button, and makes the left area close the screen. The system back action and the
 * left-area click both end in engine.goBackDefault. The other callbacks do nothing.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class UpdateGuideScreen extends BaseScreenFragment {

    private TextView contentView;


    @Override
    public void handleMessage(Bundle data) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBack() {
        engine.goBackDefault();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.LayoutRes.update_guide, container, false);
        TopBar topBar = (TopBar)rootView.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(AppResources.StringRes2.update_guide);
        topBar.getRightBtn().setVisibility(View.GONE);
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishScreen();
            }
        });

        contentView = (TextView)rootView.findViewById(AppResources.IdRes2.update_guide_tv);
        // Only teachers get replacement text; for everyone else the text defined in the layout
        // stays. The role is read through Engine.getInstance() rather than the engine field.
        if (Engine.getInstance().isTeacher()) {
            contentView.setText(AppResources.StringRes2.update_guide_content_techer);
        }

        return rootView;
    }

    @Override
    public void refresh(boolean cleanOlds) {

    }

    private void finishScreen() {
        engine.goBackDefault();
    }
}
