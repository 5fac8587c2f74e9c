/*
 * Records a video in fullscreen with a shoot button that toggles between start and stop, and a
 * time label that first shows the maximum record time and then the recorder's updates. Recorder
 * results arrive as numeric tags, and tag 100 calls finishRecording, which stores the video and
 * preview paths in VideoDraftManager and shows screen 153 after placing any single-page arguments
 * under VideoPlayerScreen2's tag. targetPage follows the same single-page rule as the player
 * screen and is forwarded on every exit. Back clears the draft, shows screen 159 and leaves
 * fullscreen.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.xiaoxuntong.AppResources.DrawableRes2;
import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.ForumDao;
import com.obnolio.xiaoxuntong.forum.VideoDraftManager;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.VideoRecorderView;

import java.util.HashMap;

public class VideoRecorderScreen extends BaseScreenFragment {
	public static final String TAG = "VideoRecorderScreen";

	private String targetPage;

	private VideoRecorderView videoRecorder;
	private ImageView shootButton;
	private TextView timeText;
	private TextView cancelText;

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	public void handleMessage(Bundle args) {
	}

	@Override
	public View onCreateView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
		AppLog.info("dcc", "VideoPlayerScreen onCreateView()");
		Bundle data = getArguments();
		boolean isTeacher = UserInfoManager.getInstance().getUserInfo().userType == 1;
		// Only users of type 1 with singlePage true take targetPage; the keys are removed so later
		// view creations from the same arguments skip them.
		if (isTeacher && data != null && data.containsKey("singlePage") && data.getBoolean("singlePage")) {
			data.remove("singlePage");
			targetPage = data.getString("targetPage");
			data.remove("targetPage");
		}

		// Clears FLAG_FORCE_NOT_FULLSCREEN, which other screens set and which would keep
		// fullscreen from taking effect; requestLayout applies the change.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getActivity().getWindow().getDecorView().requestLayout();
		View rootView = arg0.inflate(LayoutRes.video_recorder_layout, null);
		videoRecorder = (VideoRecorderView) rootView.findViewById(IdRes2.video_recoder);
		shootButton = (ImageView) rootView.findViewById(IdRes2.shoot_button);
		timeText = (TextView) rootView.findViewById(IdRes2.time);
		cancelText = (TextView) rootView.findViewById(IdRes2.tv_cancle);

		// Before recording starts, the label shows the maximum record time formatted as a
		// duration.
		timeText.setText(AppUtils.formatDuration(videoRecorder.getRecordMaxTime()));

		shootButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reads the recorder's public recording field: while recording, the click sets the
				// start icon and finishes; while idle, it sets the stop icon and starts.
				if (videoRecorder.recording) {
					shootButton.setImageResource(DrawableRes2.video_record_start);
					videoRecorder.finishRecord();
				} else {
					shootButton.setImageResource(DrawableRes2.video_record_stop);
					videoRecorder.startRecord();
				}
			}
		});

		cancelText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});

		videoRecorder.setOnRecordListener(new VideoRecorderView.OnRecordResultListener() {

			@Override
			public void onResult(int tag, String msg) {
				// Tag 0 carries the time text, 100 finishes and moves on, 200 only resets the icon
				// to start, 300 shows the camera permission toast and goes back; other tags are
				// ignored.
				switch (tag) {
				case 0:
					timeText.setText(msg);
					break;
				case 100:
					finishRecording();
					break;
				case 200:
					shootButton.setImageResource(DrawableRes2.video_record_start);
					break;
				case 300:
					Toast.makeText(getActivity(), StringRes2.no_camera_permission, Toast.LENGTH_LONG).show();
					onBack();
					break;
				}
			}
		});

		return rootView;
	}

	/**
	 * The paths are stored in the draft manager before the screen switch, because the player
	 * screen reads them from there when it builds its view.
	 */
	public void finishRecording() {
		VideoDraftManager.getInstance().setVideoPath(videoRecorder.getVideoPaht());
		VideoDraftManager.getInstance().setPreviewImagePath(videoRecorder.getPreviewImagePaht());
		if (targetPage != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("singlePage", true);
			bundle.putSerializable("targetPage", targetPage);
			engine.putScreenArguments(bundle, VideoPlayerScreen2.TAG);
		}
		engine.showScreen(153);
	}

	@Override
	public void refresh(boolean isCamera) {
	}

	@Override
	protected void onSaveInstanceMap(HashMap<String, Object> args) {
		AppLog.info("dcc", "MessageListScreen onSaveInstanceMap()");
		VideoDraftManager.getInstance().saveState(args);
		MessageManager.getInstance().saveCurrentTopic(args); 
		ForumDao.getInstance().toParams(args);
	}

	@Override
	protected void onRestoreInstanceMap(HashMap<String, Object> args) {
		AppLog.info("dcc", "MessageListScreen onRestoreInstanceMap()");
		MessageManager.getInstance().restoreCurrentTopic(args);
		VideoDraftManager.getInstance().restoreState(args);
		ForumDao.getInstance().fromParams(args);
	}

	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
	}

	@Override
	public void onBack() {
		if (targetPage != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("singlePage", true);
			bundle.putSerializable("targetPage", targetPage);
			engine.putScreenArguments(bundle, ClassForumFragment.TAG);
		}
		engine.showScreen(159);
		if (targetPage == null) {
			engine.showBottomBar(2);
		}
		VideoDraftManager.getInstance().clear();

		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

}
