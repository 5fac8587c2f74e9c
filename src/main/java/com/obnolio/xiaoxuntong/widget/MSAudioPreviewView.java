/*
 * Previews one recorded clip with a play bubble scaled to its length and a delete button, styled
 * by the current user's type. setAudio stores the duration and path and shows the view. Tapping
 * the bubble downloads the path through HttpController and plays the returned location, and this
 * view acts as the PlaybackListener that starts and resets the animation. delete and discard stop
 * the AudioPlayer, remove a local file given by a file URI, clear the stored path and length, and
 * hide the view. previewListener hears onPlay when audio is shown and onStop on delete.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.library.wrapper.retrofit.model.MSResponse;
import com.obnolio.library.wrapper.retrofit.util.MSUtil;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.manager.audio.AudioPlayer;
import com.obnolio.xiaoxuntong.manager.audio.AudioPlayer.PlaybackListener;
import com.obnolio.xiaoxuntong.util.AppLog;

import java.io.File;

public class MSAudioPreviewView extends RelativeLayout implements View.OnClickListener,
PlaybackListener{

	private final Context context;
	private ImageView deleteButton;
	private TextView lengthText;
	private RelativeLayout playLayout;
	private AudioImageView animView;
	/**
	 * Taken from AudioPlayer.getInstance() at construction; stopPlayer calls stop() on it without
	 * passing this view's path.
	 */
	private AudioPlayer audioPlayer = AudioPlayer.getInstance();

	private String audioPath;
	private float audioLength;
	private PreviewListener previewListener;
	private DeleteListener deleteListener;
	private boolean editable;
	/**
	 * When true, showAudio truncates the length to whole seconds, so 12.7 shows as 12.
	 */
	private boolean useIntSeconds = false;

	public MSAudioPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(
				AppResources.LayoutRes.ms_audio_preview_layout, this);
		initViews();
		bindListeners();
	}

	private void initViews() {
		ImageView symbol = (ImageView) findViewById(AppResources.IdRes2.iv_audio_symbol);
		playLayout = (RelativeLayout) findViewById(AppResources.IdRes2.rl_play_audio);
		animView = (AudioImageView) findViewById(AppResources.IdRes2.aiv_audio_anim);
		lengthText = (TextView) findViewById(AppResources.IdRes2.tv_audio_length);
		deleteButton = (ImageView) findViewById(AppResources.IdRes2.iv_audio_del);
		
		if (UserInfoManager.getInstance().getUserInfo().userType == 0) {// teacher
			symbol.setImageResource(AppResources.DrawableRes2.homework_preview_audio_teacher);
			playLayout.setBackgroundResource(AppResources.DrawableRes2.homework_audio_bubble_teacher);
		} else {
			symbol.setImageResource(AppResources.DrawableRes2.homework_preview_audio_parent);
			playLayout.setBackgroundResource(AppResources.DrawableRes2.homework_audio_bubble_parent);
		}
		
		// 播放时图标资源设置
		animView.setDefaultDisplayDrawable(AppResources.DrawableRes2.homework_audio_play_white_3);
		animView.setDefaultAnimationDrawable(AppResources.DrawableRes2.homework_audio_white_play_animation);
		
		// The delete button therefore starts out visible.
		setEditable(true);
	}

	private void bindListeners() {
		playLayout.setOnClickListener(this);
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// delete runs before deleteListener, so the file is already removed, the fields
				// cleared and the view hidden when onDelete fires.
				delete();
				if (deleteListener != null) {
					deleteListener.onDelete();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == AppResources.IdRes2.rl_play_audio) {
			downloadAndPlay();
		} else if (v.getId() == AppResources.IdRes2.iv_audio_del) {
			delete();
		}
	}
	
	private void downloadAndPlay(){
		// No second download starts while checkIsDoing reports this path.
		if (!HttpController.INSTANCE.checkIsDoing(audioPath)) {
			HttpController.INSTANCE.downloadFile(audioPath,
					new HttpCallback() {
						@Override
						public void onException(Throwable t) {
							Toast.makeText(
									context,
									context.getString(AppResources.StringRes2.network_disable),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(MSBaseResponse response,
								String content) {
							if (MSUtil.checkObjNotNull(response)) {
								MSResponse msResponse = (MSResponse) response;
								AppLog.info("msResponse.data="
										+ (String) msResponse.data);
								audioPlayer.play(
										(String) msResponse.data,
										MSAudioPreviewView.this);
							}
						}
					});
		}
	}
	
	private void deleteAudioFile() {
		// An empty path leaves nothing to remove, and this early return also skips resetState.
		if (TextUtils.isEmpty(audioPath)) {
			return;
		}
		Uri uri = Uri.parse(audioPath);
		final String scheme = uri.getScheme();
		// Only file-scheme URIs are deleted from disk; any other scheme, such as a remote URL,
		// leaves storage untouched and returns before resetState.
		if (!"file".equals(scheme)) {
			return;
		}
		try {
			File f = new File(uri.getPath());
			if (f.exists() && f.isFile()) {
				f.delete();
			}
		} catch (Exception e) {
			// Any exception while deleting is printed and ignored, and the fields are still reset
			// below.
			e.printStackTrace();
		}
		resetState();
	}

	private void showAudio() {
		if (getVisibility() == GONE) {
			setVisibility(VISIBLE);
		}
		lengthText.setText(getContext().getString(AppResources.StringRes2.chat_audio_second,
				useIntSeconds ? new Object[]{(int) audioLength} : new Object[]{audioLength}));
		ViewGroup.LayoutParams layoutParams = playLayout.getLayoutParams();
		// Up to 60 seconds the width is 140 + length/60*200 pixels, so 30 s gives 240 and 60 s
		// gives 340; anything longer takes the fixed 200.
		int width = 200;
		if (audioLength <= 60) {
			width = (int) (140 + audioLength * 1.0f / 60 * 200);
		}
		layoutParams.width = width;
		playLayout.setLayoutParams(layoutParams);
		
		// onPlay fires whenever audio is shown, not when playback starts.
		if (previewListener != null) {
			previewListener.onPlay();
		}
	}

	private void resetState() {
		audioPath = "";
		audioLength = 0.0f;
	}

	@Override
	public void onStarted() {
		if (animView != null) {
			animView.startPlayingAnim();
		}
	}
	
	public void setAudio(float duration,String path) {
		resetState();
		this.audioLength = duration;
		this.audioPath = path;
		showAudio();
	}

	@Override
	public void onError(int which, String errorMsg) {
		if (animView != null) {
			animView.resetPlayingAnim();
		}
		Toast.makeText(getContext(), "播放错误", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCompleted() {
		if (animView != null) {
			animView.resetPlayingAnim();
		}
	}

	public void delete() {
		// discard does the stopping, file removal, reset and hiding; delete only adds the onStop
		// notification.
		discard();
		if (previewListener != null) {
			previewListener.onStop();
		}
	}

	public void discard() {
		// Runs whatever the path is, so discarding an empty view only stops the player and hides
		// the view.
		stopPlayer();
		deleteAudioFile();
		resetState();
		if (getVisibility() == VISIBLE) {
			setVisibility(GONE);
		}
	}

	public void stopPlayer() {
		audioPlayer.stop();
	}
	
	public float getAudioLength() {
		return audioLength;
	}

	public String getAudioPath() {
		return audioPath;
	}
	
	// ----------------------- 公共方法 ----------------------

	public void setAudioPreviewViewListener(PreviewListener listener) {
		this.previewListener = listener;
	}

	public static interface PreviewListener {
		void onPlay();

		void onStop();
	}

	public void setCallBack(DeleteListener callBack) {
		this.deleteListener = callBack;
	}

	public static interface DeleteListener {
		void onDelete();
	}

	/**
	 * 设置是否显示删除按钮
	 **/
	public void setDeleteBtnVisible(boolean visible) {
		deleteButton.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		// Shows the delete button when editable and removes it from layout otherwise;
		// setDeleteBtnVisible toggles the same button without changing editable.
		deleteButton.setVisibility(editable ? VISIBLE : GONE);
	}
	
	public void setUseIntSeconds(boolean flag) {
		useIntSeconds = flag;
	}

}
