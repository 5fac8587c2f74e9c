/*
 * Previews the video draft held by VideoDraftManager in fullscreen and lets the user play it, go
 * back (or delete it) and confirm it. onCreateView reads the optional single-page arguments,
 * switches the window to fullscreen, binds the views and listeners, and loads the draft's video
 * and preview paths into the player. Confirming goes through confirmAndPlay, which asks first when
 * not on wifi, and then startPlayback picks the next screen from the draft manager's last screen
 * value. targetPage is passed on in the arguments of the next screen both forward and on back, so
 * the single-page mode survives the round trip.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.obnolio.xiaoxuntong.forum.ForumDao;
import com.obnolio.xiaoxuntong.forum.VideoDraftManager;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.VideoPlayerView;

import java.util.HashMap;

public class VideoPlayerScreen2 extends BaseScreenFragment{
	public static final String TAG = "VideoPlayerScreen2";

	/**
	 * Set only when a user of type 1 arrives with singlePage true; when non-null it is forwarded
	 * to the publish screen or the recorder.
	 */
	private String targetPage;

	private VideoPlayerView videoPlayer;
	private TextView timeText;
	private ImageView startButton;
	private TextView reRecordText;
	private TextView userVideoText;

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void handleMessage(Bundle args) {}

	@Override
	public View onCreateView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
		AppLog.info("dcc", "VideoPlayerScreen onCreateView()");
		Bundle data = getArguments();
		boolean isTeacher = UserInfoManager.getInstance().getUserInfo().userType == 1;
		if (isTeacher && data != null && data.containsKey("singlePage") && data.getBoolean("singlePage")) {
			// Both keys are removed from the argument bundle after reading, so a later view
			// creation from the same arguments does not pick them up again.
			data.remove("singlePage");
			targetPage = data.getString("targetPage");
			data.remove("targetPage");
		}
		
		// FLAG_FORCE_NOT_FULLSCREEN is cleared because other screens, such as the chat list, set
		// it, and it would keep the fullscreen flag from taking effect.
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getActivity().getWindow().getDecorView().requestLayout();
		View rootView = arg0.inflate(LayoutRes.video_preview_layout, null);
		videoPlayer = (VideoPlayerView) rootView.findViewById(IdRes2.video_player);
		timeText = (TextView) rootView.findViewById(IdRes2.time);
		startButton = (ImageView) rootView.findViewById(IdRes2.start_bt);
		reRecordText = (TextView) rootView.findViewById(IdRes2.re_record);
		userVideoText = (TextView) rootView.findViewById(IdRes2.user_video);
		
		startButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				videoPlayer.play();
			}
		});
		
		// A last screen of -1 relabels the buttons as delete and confirm; the delete label also
		// acts as the mode marker that the back button's click handler compares against.
		if (VideoDraftManager.getInstance().getLastScreen() == -1) {
			reRecordText.setText(StringRes2.delete);
			userVideoText.setText(StringRes2.confirm);
		}
		
		reRecordText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// onBack runs first, and the window leaves fullscreen here only in delete mode;
				// the draft is cleared in both modes.
				onBack();
				if (engine.getMainActivity().getString(StringRes2.delete).equals(reRecordText.getText())) {
					engine.getMainActivity().getWindow().setFlags(
			                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
			                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			        engine.getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				VideoDraftManager.getInstance().clear();
			}
		});
		
		userVideoText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				confirmAndPlay();
			}
		});
		
		videoPlayer.setOnVideoStateListener(new VideoPlayerView.VideoStateListener() {
			
			@Override
			public void onStateChanged(int state, String prompt) {
				// Player state codes: 0 shows its prompt as the time only when the prompt is
				// non-empty, 1 shows the stop icon, 2, 3 and 100 show the start icon, 4 shows a
				// toast and pops the screen, 400 shows a toast and goes through onBack so
				// targetPage is forwarded; other codes are ignored.
				switch(state){
				case 0:
					if(!TextUtils.isEmpty(prompt)){
						timeText.setText(prompt);
					}
					break;
				case 1:
					startButton.setImageResource(DrawableRes2.video_play_stop);
					break;
				case 2:
				case 3:
					startButton.setImageResource(DrawableRes2.video_play_start);
					break;
				case 4:
					Toast.makeText(getActivity(), "文件不存在！", Toast.LENGTH_SHORT).show();
					engine.popScreen();
					break;
				case 100:
					startButton.setImageResource(DrawableRes2.video_play_start);
					break;
				case 400:
                    Toast.makeText(engine.getMainActivity(), "文件错误，请检查是否打开录音权限", Toast.LENGTH_LONG).show();
                    onBack();
                    break;
				default:
					break;
				}
			}
		});
		
		String url = VideoDraftManager.getInstance().getVideoPath();
		String preview = VideoDraftManager.getInstance().getPreviewImagePath();
		AppLog.info("itper","videoUrl = " + url);
		// Both paths are set before checkSource runs, and the duration below is read only after
		// that check.
		videoPlayer.setShowPreview(false);
		videoPlayer.setVideoUrl(url);
		videoPlayer.setPreviewImagePath(preview);
		videoPlayer.checkSource();
		
		timeText.setText(AppUtils.formatDuration(videoPlayer.getVideoDuration()));
		
		return rootView;
	}
	
	public void confirmAndPlay(){
		// Asks only when the network type is not "wifi" and the draft did not come from last
		// screen -1; for example on mobile data with last screen 68 the dialog shows the file
		// size, Cancel only dismisses and leaves the preview open, and OK goes on to
		// startPlayback.
		if (!"wifi".equals(AppUtils.getNetworkType(engine.getMainActivity())) && VideoDraftManager.getInstance().getLastScreen() != -1) {
			new AlertDialog.Builder(getActivity())
			.setMessage(getString(StringRes2.tip_dialog_confirm_video, videoPlayer.getFileSize()))
			.setPositiveButton(StringRes2.tip_dialog_confirm,new  DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					startPlayback();
				}
			}).setNegativeButton(StringRes2.tip_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();

		} else {
			startPlayback();
		}
	}
	
	/**
	 * Leaves fullscreen, stores the video duration as the draft's current position, then routes by
	 * last screen: 159 or 68 lead to screen 68, with targetPage placed in the publish screen's
	 * arguments before it is shown; 10 leads to screen 10; -1 goes back; any other value shows no
	 * new screen.
	 */
	public void startPlayback() {
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		VideoDraftManager.getInstance().setCurrentPosition(videoPlayer.getVideoDuration());
		if (VideoDraftManager.getInstance().getLastScreen() == 159
				|| VideoDraftManager.getInstance().getLastScreen() == 68 ) {
			if (targetPage != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("singlePage", true);
				bundle.putSerializable("targetPage", targetPage);
				engine.putScreenArguments(bundle, ForumPublishTopicScreen.TAG);
			}
			engine.showScreen(68);
		} else if(VideoDraftManager.getInstance().getLastScreen() == 10){
			engine.showScreen(10);
		}else if (VideoDraftManager.getInstance().getLastScreen() == -1) {
			onBack();
		}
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
		VideoDraftManager.getInstance().restoreState(args);
		MessageManager.getInstance().restoreCurrentTopic(args);
		ForumDao.getInstance().fromParams(args);
	}

	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
	}
	
	@Override
	public void onBack() {
		// Passing targetPage to the recorder's arguments before popping keeps the recorder in
		// single-page mode when it comes back.
		if (targetPage != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("singlePage", true);
			bundle.putSerializable("targetPage", targetPage);
			engine.putScreenArguments(bundle, VideoRecorderScreen.TAG);
		}
		engine.popScreen();
	}

	@Override
	public void onDestroyView() {
		// Stops any player download before the view is torn down; the null check covers a view
		// that was never created.
		if (videoPlayer != null) {
			videoPlayer.cancelDownload();
		}
		super.onDestroyView();
	}
	
}
