/*
 * Plays the draft video held by VideoDraftManager full screen. onCreateView wires the play button,
 * a tap on the video that leaves the screen, and a state listener that swaps the play icon, shows
 * or hides the controls and updates the time text. It then loads the draft's path and preview into
 * VideoPlayerView and shows the duration. Leaving goes through onBack, which clears the draft, and
 * onDestroyView cancels the player's download.
 */
package com.obnolio.xiaoxuntong.screens.inspection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.forum.VideoDraftManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.VideoPlayerView;

import java.util.HashMap;

public class VideoPlayerScreen extends BaseScreenFragment {
	private TextView timeView;
	private LinearLayout controlLayout;
	private ImageView playButton;
	private VideoPlayerView videoPlayer;

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppLog.info("dcc", "VideoPlayerScreen onCreateView()");
		setFullScreen();
		// Inflated with no parent, so layout parameters from the root view are not applied against
		// a container.
		View mView = inflater.inflate(AppResources.LayoutRes.video_player_layout, null);
		videoPlayer = (VideoPlayerView) mView.findViewById(AppResources.IdRes.video_player);
		timeView = (TextView) mView.findViewById(AppResources.IdRes.time);
		playButton = (ImageView) mView.findViewById(AppResources.IdRes.start_bt);
		controlLayout = (LinearLayout) mView.findViewById(AppResources.IdRes.control_linlay);

		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				videoPlayer.play();
			}
		});
		videoPlayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});

		videoPlayer.setOnVideoStateListener(new VideoPlayerView.VideoStateListener() {

			@Override
			public void onStateChanged(int state, String msg) {
				// State codes come from VideoPlayerView as plain numbers; codes not listed here do
				// nothing. State 5 uses INVISIBLE, so the controls keep their space while hidden,
				// and state 6 brings them back.
				switch (state) {
				case 1:
					playButton.setImageResource(AppResources.DrawableRes2.video_play_stop);
					break;
				case 2:
				case 3:
					playButton.setImageResource(AppResources.DrawableRes2.video_play_start);
					break;
				case 6:
					controlLayout.setVisibility(View.VISIBLE);
					playButton.setImageResource(AppResources.DrawableRes2.video_play_stop);
					break;
				case 5:
					controlLayout.setVisibility(View.INVISIBLE);
					break;
				case 100: {
					playButton.setImageResource(AppResources.DrawableRes2.video_play_start);
				}
					break;
				case 0:
					// An empty message leaves the last time text in place.
					if (!TextUtils.isEmpty(msg)) {
						timeView.setText(msg);
					}
					break;
				// State 4 leaves the screen through onBack, so the draft is cleared as well.
				case 4: {
					Toast.makeText(engine.getContext(), "文件不存在！",
							Toast.LENGTH_SHORT).show();
					onBack();
				}
					break;
				}
			}
		});

		String videoUrl = VideoDraftManager.getInstance().getVideoPath();
		AppLog.info("itper","videoUrl = "+videoUrl);
		videoPlayer.setVideoUrl(videoUrl);
		videoPlayer.setPreviewImagePath(VideoDraftManager.getInstance().getPreviewImagePath());
		// The URL and preview are set before checkSource. The duration shown next is whatever the
		// player reports at this point and is later replaced by state 0 messages.
		videoPlayer.checkSource();
		timeView.setText(AppUtils.formatDuration(videoPlayer
				.getVideoDuration()));
		return mView;
	}

	/**
	 * Draft state is saved and restored through VideoDraftManager, so the path and preview survive
	 * recreation of this screen.
	 */
	@Override
	protected void onRestoreInstanceMap(HashMap<String, Object> map) {
		AppLog.info("dcc", "MessageListScreen onRestoreInstanceMap()");
		VideoDraftManager.getInstance().restoreState(map);
	}

	@Override
	protected void onSaveInstanceMap(HashMap<String, Object> map) {
		AppLog.info("dcc", "MessageListScreen onSaveInstanceMap()");
		VideoDraftManager.getInstance().saveState(map);
	}

	@Override
	public void onBack() {
		// Full screen is undone before leaving. Engine shows this screen as a main screen, so back
		// returns to the screen that opened it. The draft is cleared after, so the video path and
		// preview are gone once this screen closes, whether by back, by tap or by state 4.
		cancelFullScreen();
		AppLog.info("itper","VideoPlayerScreen..managerBackToStack()");
		engine.goBack();
		VideoDraftManager.getInstance().clear();
	}

	@Override
	public void onDestroyView() {
		// Stops the player's download before the view is torn down; the null check covers a view
		// that was never created.
		if(videoPlayer!=null){
			videoPlayer.cancelDownload();
		}
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void refresh(boolean needRefresh) {
	}

	@Override
	public void handleMessage(Bundle data) {
	}

	@Override
	public void onStop() {
		super.onStop(); 
		AppLog.info("itper","onStop()");
	} 
	public Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};
}
