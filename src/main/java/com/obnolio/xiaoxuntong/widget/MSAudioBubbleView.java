/*
 * Shows a voice-message bubble whose width grows with the clip length and which toggles playback
 * when tapped. A tap on the root view downloads audioFilePath through HttpController, then hands
 * the location returned in the response to the AudioPlayer. A second tap while playing stops it.
 * Only the PlaybackListener callbacks change the playing flag, so it follows what the player
 * reported rather than what was requested. Until setAudioFilePath gives a non-empty path, a tap
 * does nothing.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.library.wrapper.retrofit.model.MSResponse;
import com.obnolio.library.wrapper.retrofit.util.MSUtil;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.manager.audio.AudioPlayer;
import com.obnolio.xiaoxuntong.manager.audio.AudioPlayer.PlaybackListener;
import com.obnolio.xiaoxuntong.util.AppLog;

public class MSAudioBubbleView extends RelativeLayout {
	private static final String TAG = "MSAudioBubbleView";
	
	private View rootView;
	private AudioImageView animView;
	private TextView lengthText;
	/**
	 * True between onStarted and either onCompleted or onError; the click handler reads it to
	 * choose between stop and start.
	 */
	private boolean playing;
	private Context context;

	private String audioFilePath;
	private float audioLength;
	private AudioPlayer audioPlayer;
	
	private PlaybackListener playbackListener = new PlaybackListener() {
		@Override
		public void onError(int which, String errorMsg) {
			// Clearing the flag lets the next tap start playback again after a failure.
			playing = false;
			AppLog.info("-------------- onAudioError -------------" + animView);
			if (animView != null) {
				animView.resetPlayingAnim();
			}
			Toast.makeText(getContext(), "播放错误", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStarted() {
			playing = true;
			AppLog.info("-------------- onAudioStart -------------" + animView);
			if (animView != null) {
				animView.startPlayingAnim();
			}
		}

		@Override
		public void onCompleted() {
			playing = false;
			AppLog.info("-------------- onAudioStop -------------" + animView);
			if (animView != null) {
				animView.resetPlayingAnim();
			}
		}
	};
	
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == AppResources.IdRes2.rl_root) {
				AppLog.info("语音视图点击了！！！！！！！！！！ ");
				if(playing) {
					stopPlayAudio();
				} else {
					startPlayAudio();
				}
			}
			
			
		}
	};
	

	public MSAudioBubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Passing this as the root attaches the inflated views as children here, so findViews must
		// run after this call.
		LayoutInflater.from(context).inflate(
				AppResources.LayoutRes.ms_audio_bubble_view_layout, this);
		this.context = context;
		
		findViews();
		bindListeners();
		initPlayer();
	}

	private void findViews() {
		rootView = findViewById(AppResources.IdRes2.rl_root);
		animView = (AudioImageView) findViewById(AppResources.IdRes2.aiv_audio_anim);
		lengthText = (TextView) findViewById(AppResources.IdRes2.tv_audio_length);
		
		// 播放时图标资源设置
		animView.setDefaultDisplayDrawable(AppResources.DrawableRes2.homework_audio_play_gray_3);
		animView.setDefaultAnimationDrawable(AppResources.DrawableRes2.homework_audio_gray_play_animation);
	}

	private void bindListeners() {
		rootView.setOnClickListener(clickListener);
	}
	
	private void initPlayer() {
		audioPlayer = AudioPlayer.getInstance();
	}
	
	public void startPlayAudio(){
		AppLog.info("准备播放语音~~~~~~~~~startPlayAudio" + audioFilePath);
		// A null or empty path does nothing, and no download starts while checkIsDoing reports the
		// path as already in progress.
		if(!TextUtils.isEmpty(audioFilePath)){
			AppLog.info("开始播放语音~~~~~~~~~startPlayAudio");
			if(!HttpController.INSTANCE.checkIsDoing(audioFilePath)){
				HttpController.INSTANCE.downloadFile(audioFilePath,new HttpCallback(){

					@Override
					public void onException(Throwable t) {
						// A failed download shows the network-unavailable message; playing stays
						// false, so the next tap tries again.
						Toast.makeText(context, context.getString(AppResources.StringRes2.network_disable), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(MSBaseResponse response, String content) {
						if(MSUtil.checkObjNotNull(response)) {
							MSResponse msResponse = (MSResponse)response;
							AppLog.info("msResponse.data=" + (String)msResponse.data);
							// Plays msResponse.data, the location returned by the download, rather
							// than audioFilePath itself.
							audioPlayer.play((String)msResponse.data, playbackListener);
						}
					}
				});
			}
		}
	}
	
	public void stopPlayAudio(){
		AppLog.info("准备停止播放语音~~~~~~~~~stopPlayAudio" + audioFilePath);
		// Stops by the original path; playing is not cleared here, because only the listener
		// callbacks change it.
		audioPlayer.stopIfPlaying(audioFilePath);
	}
	
	public void setAudioFilePath(String audioFilePath) {
		this.audioFilePath = audioFilePath;
	}
	
	public void setAudioLength(float audioLength) {
		this.audioLength = audioLength;
		// The float is printed with %s, so 12 seconds shows as 12.0 followed by a double-quote
		// mark.
		lengthText.setText(String.format("%s\"", audioLength));
		
		// 根据语音长度调整宽度
		ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
		// Width in pixels grows in a straight line, 220 plus 350 for each 60 seconds, with no
		// upper bound. For 30 seconds, 30/60*350+220 = 395.
		layoutParams.width = (int)(audioLength * 1.0f / 60 * 350 + 220);
		rootView.setLayoutParams(layoutParams);
	}
}
