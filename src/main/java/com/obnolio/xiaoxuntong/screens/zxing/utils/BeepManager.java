/*
 * Plays a short beep from a raw resource and vibrates for 200 ms. The constructor calls
 * updateState, which allows the beep only in normal ringer mode and then builds one prepared
 * MediaPlayer. playBeepAndVibrate reuses that player and onCompletion rewinds it for the next
 * call. onError either finishes the activity or releases the player and builds a new one. close
 * releases the player; these methods share the instance lock.
 */
package com.obnolio.xiaoxuntong.screens.zxing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.obnolio.xiaoxuntong.AppResources;

import java.io.Closeable;
import java.io.IOException;

public class BeepManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Closeable {

	private static final String tag = "a";

	private final Activity activity;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;

	public BeepManager(Activity activity) {
		this.activity = activity;
		this.mediaPlayer = null;
		updateState();
	}

	private MediaPlayer createPlayer(Context context) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			// The descriptor is closed in the finally after setDataSource, whether or not that
			// call throws.
			AssetFileDescriptor file = context.getResources().openRawResourceFd(AppResources.RawRes.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			} finally {
				file.close();
			}
			// Volume 0.10 on both channels keeps the beep quiet. prepare() is synchronous, so the
			// returned player is ready for start().
			mediaPlayer.setVolume(0.10f, 0.10f);
			mediaPlayer.prepare();
			return mediaPlayer;
		} catch (IOException e) {
			e.printStackTrace();
			mediaPlayer.release();
			return null;
		}
	}

	private static boolean shouldBeep(SharedPreferences prefs, Context context) {
		boolean shouldPlayBeep = true;
		AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Silent and vibrate ringer modes both turn the beep off.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			shouldPlayBeep = false;
		}
		return shouldPlayBeep;
	}

	private synchronized void updateState() {
		playBeep = shouldBeep(PreferenceManager.getDefaultSharedPreferences(activity), activity);
		vibrate = true;
		// The player is built only when beeping is allowed and none exists yet.
		// setVolumeControlStream makes the volume keys adjust the music stream the beep plays on.
		if (playBeep && mediaPlayer == null) {
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = createPlayer(activity);
		}
	}

	synchronized public void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			// updateState always sets vibrate to true, so every call vibrates for 200 ms.
			vibrator.vibrate(200L);
		}
	}

	@Override
	synchronized public void close() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// When the beep has finished playing, rewind to queue up another one.
		mp.seekTo(0);
	}

	@Override
	synchronized public boolean onError(MediaPlayer mp, int what, int extra) {
		// A dead media server ends the activity. Other errors drop the player, and updateState
		// builds a fresh one if beeping is still allowed. Returning true marks the error handled,
		// so onCompletion is not called for it.
		if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
			// we are finished
			activity.finish();
		} else {
			// possibly media player error, so release and recreate
			mp.release();
			mediaPlayer = null;
			updateState();
		}
		return true;
	}

}
