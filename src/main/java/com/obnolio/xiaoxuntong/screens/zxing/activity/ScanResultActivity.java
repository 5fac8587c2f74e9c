/*
 * Shows a scan-result page whose top-bar back arrow, login button and onBack all call
 * showScreen(2, false). CaptureActivity, by contrast, leaves through showScreenWithHistory.
 * onCreateView calls cancelInProgress before inflating, fetches the Engine singleton, and then
 * initViews wires the top bar and the button.
 */
package com.obnolio.xiaoxuntong.screens.zxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class ScanResultActivity extends BaseScreenFragment {

    private Engine engine;
    private Button loginButton;

    /**
     * Shared by the arrow and onBack so both leave the same way.
     */
    private void goBack() {
        engine.showScreen(2, false);
    }

    private void initViews(View v) {
        TopBar topBar = (TopBar) v.findViewById(AppResources.IdRes.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(AppResources.StringRes.title_scan_result);
        topBar.getRightBtn().setVisibility(View.GONE);
        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        // Shows the scan-login title string in the top bar's left text view, which is made
        // visible.
        topBar.getLeftTextView().setText(AppResources.StringRes.title_scan_login);
        topBar.getLeftTextView().setVisibility(View.VISIBLE);


        loginButton = (Button) v.findViewById(AppResources.IdRes.login_btn);
        loginButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                engine.showScreen(2, false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void handleMessage(Bundle bundle) {

    }

    @Override
    public void onBack() {
        goBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called before inflating, matching the showInProgress that CaptureActivity makes before
        // posting a login.
        cancelInProgress();
        View root = inflater.inflate(AppResources.LayoutRes.activity_expire_result, container, false);
        engine = Engine.getInstance();
        initViews(root);
        return root;
    }

    @Override
    public void refresh(boolean isNeedUpdate) {

    }

}
