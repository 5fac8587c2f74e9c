/*
 * Shows the welcome layout in fullscreen; every other callback is empty.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obnolio.microschool.protocol.CMD;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;

public class WelcomeScreen extends BaseScreenFragment implements CMD {

	public static final String TAG = WelcomeScreen.class.getCanonicalName();

	private Context context;

	@Override
	public void handleMessage(Bundle args) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only sets the fullscreen flag; unlike the video screens, it does not clear
		// FLAG_FORCE_NOT_FULLSCREEN.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View rootView = inflater.inflate(LayoutRes.welcome, container, false);
		// Relies on a non-null container; the context is kept in a field.
		context = container.getContext();
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void refresh(boolean isCamera) {
	}

}
