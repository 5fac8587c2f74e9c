/*
 * A MediaPlayer that plays one local file per call: play resets the player, loads the Uri's path,
 * prepares synchronously and starts, and stopAndRelease ends the player for good.
 */
package com.obnolio.xiaoxuntong.audio;

import android.media.MediaPlayer;
import android.net.Uri;

import com.obnolio.xiaoxuntong.util.AppLog;

public class AudioPlayer extends MediaPlayer {

	private int state = -1;
	
	
    public AudioPlayer() {
    	
    }
    
    public void stopAndRelease() throws Exception {
    	stop();
        reset();  
        release();  
    }
    
	public void play(Uri uri) throws Exception {
		reset();
		AppLog.verbose("PlayAudio", "setDataSource=" + uri.toString());
		// Only the path part of the Uri is passed on, so the Uri must name a local file.
		setDataSource(uri.getPath());
		prepare();
		start();
	}
}
