package com.obnolio.xiaoxuntong.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;

/**
 * Screen 132, shown after the guide's privacy consent and on a start that asks for it: it goes on to
 * the launch image (129) when the start fetched one to show, otherwise straight to the page
 * Engine.enterPage chooses.
 */
public class SplashScreen extends BaseScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = container.getContext();
        rootView = inflater.inflate(AppResources.LayoutRes.launch_screen, container, false);
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (PreferenceUtil.getInstance().isDisplayLaunch()) {
                    engine.showScreen(129, false);
                } else {
                    engine.enterPage();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onBack() {
    }
}
