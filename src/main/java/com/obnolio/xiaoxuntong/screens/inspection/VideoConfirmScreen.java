/*
 * Confirmation step after a recording, built on VideoPlayerScreen2. Confirming shows a dialog with
 * the file size, then stores the video duration in VideoDraftManager, returns RESULT_OK and
 * finishes the activity. Going back swaps main_frame to a fresh VideoRecordScreen. A "type"
 * argument of 2 hides the re-record and user_video views.
 */
package com.obnolio.xiaoxuntong.screens.inspection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.forum.VideoDraftManager;
import com.obnolio.xiaoxuntong.screens.VideoPlayerScreen2;
import com.obnolio.xiaoxuntong.widget.VideoPlayerView;

public class VideoConfirmScreen extends VideoPlayerScreen2 {

	/**
	 * Found in onCreateView; confirmAndPlay and startPlayback read it afterwards.
	 */
	private VideoPlayerView videoPlayer;
	/**
	 * Defaults to 1, so the re-record controls stay visible unless "type" is explicitly 2.
	 */
	private int recordType = 1;

	@Override
	public void confirmAndPlay() {
		// The positive button dismisses the dialog and then calls startPlayback; the negative
		// button only dismisses it.
		new AlertDialog.Builder(getActivity())
				.setMessage(getString(AppResources.StringRes2.tip_dialog_confirm_video, videoPlayer.getFileSize()))
				.setPositiveButton(AppResources.StringRes2.tip_dialog_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								startPlayback();
							}
						})
				.setNegativeButton(AppResources.StringRes2.tip_dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
	}

	@Override
	public void startPlayback() {
		// The window leaves fullscreen before the activity finishes, so the caller does not
		// inherit the fullscreen flag.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The video duration is what gets stored as the draft's current position.
		VideoDraftManager.getInstance().setCurrentPosition(videoPlayer.getVideoDuration());
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	@Override
	protected void setCurrentScreen() {

	}
	
	@Override
	public void onBack() {
		// The new recorder receives no arguments, so its record_time limit is not applied on this
		// path.
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(AppResources.IdRes2.main_frame, new VideoRecordScreen());

		try{
			ft.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Writes this class name into the activity intent's "current_fragment" extra on each
		// creation.
		getActivity().getIntent().putExtra("current_fragment", this.getClass().getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);
		videoPlayer = view.findViewById(AppResources.IdRes2.video_player);

		Bundle argsBundle = getArguments();
		if (argsBundle != null && argsBundle.containsKey("type")){
			recordType = argsBundle.getInt("type", 1);
		}
		if (recordType == 2){
			view.findViewById(AppResources.IdRes2.re_record).setVisibility(View.GONE);
			view.findViewById(AppResources.IdRes2.user_video).setVisibility(View.GONE);
		}

		return view;
	}
}
