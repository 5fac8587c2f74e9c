/*
 * Records from the microphone to an AMR-NB file at the path given to the constructor. state tracks
 * progress: -1 new, 0 while configuring, 1 once recording has started and 2 after stopRecording. A
 * failed start leaves state at 0, and callers check state 1 before treating a stop as normal.
 * stopRecording always releases the recorder, so each instance records once.
 */
package com.obnolio.xiaoxuntong.audio;

import android.media.MediaRecorder;
import android.text.TextUtils;

import com.obnolio.xiaoxuntong.util.AppLog;

import java.io.File;
import java.io.IOException;

/**
 * 
 *	语音录制器
 */
public class VoiceRecorder extends MediaRecorder {

	/**
	 * -1 new, 0 configuring, 1 recording, 2 stopped and released.
	 */
	private int state = -1;
	private String filePath = null;

	public VoiceRecorder(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Used when stop fails, so that no broken recording is left on disk.
	 */
	private void deleteFile() {
		if (!TextUtils.isEmpty(this.filePath)) {
			File file = new File(this.filePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public int getState() {
		return state;
	}
	
	public void setState(int state) {
		this.state = state;
	}

	public void startRecording() {
		try {
			AppLog.info("YN", "filePath=" + this.filePath);

			setState(0);
			// 设置麦克风
			setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置声音文件的格式
			setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			// 设置音频编码
			setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			
			// Only logs info events; it does not change state or stop recording.
			setOnInfoListener(new OnInfoListener() {
				
				@Override
				public void onInfo(MediaRecorder recorder, int what, int extra) {
					AppLog.info("YN", "VoiceRecorder is error =" + what);					
				}
			});
			// 设置文件位置
			setOutputFile(this.filePath);
			
			// MediaRecorder needs source, format, encoder and output file set, in that order,
			// before prepare.
			prepare();
			start();
			
			// Reached only if prepare and start succeed; an IOException goes to the caller like
			// the other exceptions, and the caller stops and releases the recorder.
			setState(1);
		} catch (IOException e) {
			e.printStackTrace();
			// Wrapped as an unchecked exception, so callers catch it as Exception.
			throw new IllegalStateException(e);
		}
	}

	public void stopRecording() {
		try {
			// MediaRecorder.stop throws if no valid audio was captured, for example on a very
			// short press; the file is then deleted.
			stop();
		} catch (Exception ex) {
			ex.printStackTrace();
			
			// 删除录音文件
			deleteFile();
		}
        // Runs even after a failed stop, so the recorder is always released and cannot be reused.
        reset();
		release();

		setState(2);
	}

	public String getFilePath() {
		return this.filePath;
	}
}
