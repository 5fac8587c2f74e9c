/*
 * Displays loading progress and a tip text, whose values may be set before the view exists.
 * setProgress and setTip store the value and update a view only when that view is bound, and
 * onCreateView and onResume apply the stored values again. A back press or any network state
 * change marks the load as intercepted for the current user and resets the message sync version. A
 * back press also cancels work in progress and returns to the previous screen.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnolio.microschool.protocol.CMD;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.message.MessageSyncSessionManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;

public class LoadingScreen extends BaseScreenFragment implements CMD {

    public static final String TAG = LoadingScreen.class.getCanonicalName();

    private ProgressBar progressBar;
    private TextView tipText;
    private TextView percentText;
    private int progress;
    private String tip;

    /**
     * Writes "<userId>_loading_intercepted" = true with a synchronous commit, then resets
     * syncVersion to 0.
     */
    private void markLoadingIntercepted() {
        SharedPreferences sp = engine.getContext().getSharedPreferences("loading_intercepted_Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        // The key is per user, so UserInfoManager must already hold user info; with a user id of
        // 42 the key is "42_loading_intercepted".
        e.putBoolean(UserInfoManager.getInstance().getUserInfo().getUserId()
                + "_loading_intercepted", true);
        e.commit();
        MessageSyncSessionManager.getInstance().syncVersion = 0;
    }

    @Override
    public void handleMessage(Bundle msg) {

    }

    @Override
    public void netStateChange(boolean state) {
        AppLog.info("dcc", "is net available " + state);
        // The state is only logged: a change to either available or unavailable marks the load as
        // intercepted.
        markLoadingIntercepted();
    }

    @Override
    public void onBack() {
        AppLog.info("dcc", "loading intercetped.");
        // Work in progress is cancelled before the flag is written and the engine goes back.
        cancelInProgress();
        markLoadingIntercepted();
        engine.goBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.loading, container, false);
        progressBar = view.findViewById(AppResources.IdRes2.loading_progress_bar);

        tipText = view.findViewById(AppResources.IdRes2.loading_tip);
        percentText = view.findViewById(AppResources.IdRes2.loading_percent_tv);
        // Both views are bound now, so the stored progress is shown on the bar and as text.
        setProgress(progress);
        if (tip != null) {
            tipText.setText(tip);
        }
        return view;
    }

    @Override
    public void refresh(boolean isScreenTop) {

    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.info("dcc", "LoadingScreen onResume");
        // tipText is bound by onCreateView, which runs before onResume, so the stored tip is shown
        // again each time the screen resumes.
        if (tip != null) {
            tipText.setText(tip);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // The percent text is updated only when the bar is also bound. No range check is made, so
        // setProgress(45) puts 45 on the bar and "45%" in the text.
        if (progressBar != null) {
            progressBar.setProgress(progress);
            if (percentText != null) {
                percentText.setText(progress + "%");
            }
        }
    }

    public void setTip(String tip) {
        this.tip = tip;
        if (tipText != null) {
            tipText.setText(tip);
        }
    }
}
