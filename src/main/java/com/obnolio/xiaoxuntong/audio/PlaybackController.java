/*
 * Plays one audio Uri at a time through an AudioPlayer and reports to a PlaybackCallback with the
 * caller's request id. Each start stops and drops any current player and builds a new one.
 * Starting the Uri that is already loaded only stops it, so a second tap works as a toggle. A
 * manual stop and a natural end both go through stopPlayback and report onCompletion. Error code 1
 * means a null input and 2 means a playback exception.
 */
package com.obnolio.xiaoxuntong.audio;

import android.media.MediaPlayer;
import android.net.Uri;

import com.obnolio.xiaoxuntong.util.AppLog;

/**
 *  
 * 音频播放回放器
 */
public class PlaybackController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	
	public interface PlaybackCallback {
		public void onError(int code, String desc, int id);
		public void onPrepared(int id);
		public void onCompletion(int id);
	}
	
	private Uri currentUri = null;
	private int requestId = -1;
	private AudioPlayer player= null;
	private PlaybackCallback callback = null;
	
	public PlaybackController(PlaybackCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Reports onCompletion with the last request id even when no player exists; the finally block
	 * always clears player, so the next start builds a fresh one.
	 */
	public void stopPlayback() {
		try {
			if (player != null) {
				player.stopAndRelease();
			}
			if (callback != null) {
				callback.onCompletion(requestId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onError(2, "播放异常", requestId);
		} finally {
			player = null;
		}
	}
	
	public void startPlayback(Uri uri, int id) {
		try {
		    if (uri == null) {
		    	callback.onError(1, "输入文件地址为空", id);
				return;
			}

		    AppLog.verbose("PlayAudio", "startPlayAudio uri=" + uri.toString());
			if(player != null){  
				AppLog.info("YN", "mAudioPlayer != null");
		    	// stopPlayback sets player to null, so the code below always creates a new
		    	// AudioPlayer.
		    	stopPlayback();
		    	AppLog.verbose("PlayAudio", "mCurrentUri=" + currentUri.toString());
		    	// 再次点击同一音频时只停止播放
		    	if(uri.equals(currentUri)){
		    		return;
				}
	        } 
	        if(player == null){
	        	player = new AudioPlayer();
	        }
	        // Stored before play so that onPrepared, a later stop and any error all report this
	        // request's id.
	        currentUri = uri;
	        requestId = id;
	        // Listeners are set again on every start because each player is new.
	        player.setOnCompletionListener(this);
	        player.setOnPreparedListener(this);
	        player.play(uri);
		} catch(Exception e) {
		    AppLog.verbose("PlayAudio", "exception =" + e.toString());
			callback.onError(2, "播放异常", requestId);
		}
	}
	
	/**
	 * Parses the string as a Uri, and AudioPlayer later uses only its path part.
	 */
	public void startPlaybackFromPath(String path, int id) {
		if (path == null) {
			callback.onError(1, "输入文件地址为空", id);
			return;
		}
		
		startPlayback(Uri.parse(path), id);
	}

	/**
	 * Natural end of playback releases the player and reports onCompletion through stopPlayback.
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		AppLog.info("YN", "onCompletion");
		stopPlayback();
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		callback.onPrepared(requestId);
	}

}
