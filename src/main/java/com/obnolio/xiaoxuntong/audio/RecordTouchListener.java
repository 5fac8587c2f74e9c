/*
 * Records voice while a view is pressed: ACTION_DOWN starts a recording into a new timestamped
 * .amr file and ACTION_UP stops it. While recording, a Handler tick reports a volume level and the
 * elapsed seconds. Once the time limit is reached, the tick stops the recording by itself. The
 * finished path and the duration, rounded to one decimal, go to RecordCallback.onRecordFinished.
 * recorder is the shared busy flag that startRecording, stopRecording and the timer all check.
 */
package com.obnolio.xiaoxuntong.audio;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.util.AppLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 
 * 录制音频监听器
 */
public class RecordTouchListener implements View.OnTouchListener {
	
	public interface RecordCallback {
		public void onVolumeLevel(int level);
		public void onElapsedTime(float time);
		public void onRecordFinished(String path, float duration);
		public void onRecordStart();
		public void onRecordFailed(String path);
	}
	
	/**
	 * Non-null while recording: startRecording refuses to start again, and the timer stops
	 * rescheduling once it becomes null.
	 */
	private VoiceRecorder recorder = null;
	/**
	 * Cap for the levels from amplitudeToLevel, 16 unless a constructor sets it.
	 */
	private int maxLevel = 16;
	private RecordCallback listener = null;
	private long startTime = 0;
	private long stopTime = 0;
	/**
	 * Set when starting fails, so the next ACTION_UP does not call stopRecording again.
	 */
	private boolean hasError = false;
	private String outputPath = null;
	
	/**
	 * -1 means no limit was set, and the timer then uses 60 seconds.
	 */
	private float maxDuration = -1f;

	class TimerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message message) {
			// When recorder is null nothing is reposted, which ends the timer loop.
			if (recorder != null) {
				int amplitude = recorder.getMaxAmplitude();
				int level = amplitudeToLevel(amplitude);
				
				if (listener != null) {
					listener.onVolumeLevel(level);
				}
				
				float seconds = (System.currentTimeMillis() - startTime) / 1000.0f;
				float threshold =  maxDuration != -1f ? maxDuration : 60;
				// At the limit, the elapsed time is reported as exactly the threshold, then the
				// recording stops.
				if (seconds >= threshold) {
					if (listener != null) {
						listener.onElapsedTime(threshold);
					}
					stopRecording();
				} else {
					if (listener != null) {
						listener.onElapsedTime(seconds);
					}
					// Ticks again in 100 ms, so volume and time update about ten times a second.
					handler.sendEmptyMessageDelayed(0, 100);
				}
 			}
			return true;
		}
	}
	
	/**
	 * A Handler built without a Looper binds to the constructing thread's Looper, so this listener
	 * must be created on a thread that has one, and ticks run there.
	 */
	private Handler handler = new Handler(new TimerCallback());

	public RecordTouchListener(RecordCallback callback) {
		this(16, callback);
	}

	public RecordTouchListener(int maxLevel, RecordCallback callback) {
		this.maxLevel = maxLevel;
		this.listener = callback;
	}

	/**
	 * Maps an amplitude through log10 in bands with growing factors, truncated to int and capped
	 * at maxLevel. For example, 50 gives 1.70*0.6 → 1, 500 gives 2.70*2 → 5, 1000 gives 3*3 → 9,
	 * and 32767 gives 4.52*3.8 → 17, capped to 16; zero gives 0.
	 */
	private int amplitudeToLevel(int amplitude) {
		int level = 1;
		double val = amplitude > 0 ? Math.log10(amplitude) : 0;
		if (val < 2) {
			level = (int) (val * 0.6);
		} else if (val >= 2 && val < 2.5) {
			level = (int) (val * 1);
		} else if (val >= 2.5 && val < 3) {
			level = (int) (val * 2);
		} else if (val >= 3 && val < 4) {
			level = (int) (val * 3);
		} else if (val >= 4 && val < 5) {
			level = (int) (val * 3.8);
		}

		if (level > maxLevel) {
			level = maxLevel;
		}

		return level;
	}
	
	/**
	 * Acts only when a listener is set: it stops and releases the recorder, clears it, flags the
	 * error and reports the file path as failed.
	 */
	private void onRecordError() {
		AppLog.info("YN", "recordError");
		
		if (listener != null) {
			recorder.stopRecording();
			outputPath = recorder.getFilePath();

			AppLog.info("YN", "recordError outputPath=" + outputPath);

			recorder = null;
			hasError = true;
			
			listener.onRecordFailed(outputPath);
		}
	}
	
	public void startRecording() {
		AppLog.info("YN", "startAudioRecord");

		// Cleared on every start so that an error from an earlier attempt does not block this
		// one's stop.
		hasError = false;

		if (recorder != null) {
			AppLog.info("YN", "audio record is doing, return.");
			return;
		}

		if (listener != null) {
			listener.onRecordStart();
		}

		// 本次录音文件路径
		String filePath = UserInfoManager.getInstance().getAudioDir() + System.currentTimeMillis() + ".amr";
		AppLog.info("YN", "startAudioRecord filePath=" + filePath);

		// A new VoiceRecorder for each recording, since stopping releases the previous one.
		recorder = new VoiceRecorder(filePath);
		// Elapsed time and the final duration are both measured from here.
		startTime = System.currentTimeMillis();
		try {
			//1、启动录音器
			recorder.startRecording();
			
			//2、启动定时器
			handler.sendEmptyMessageDelayed(0, 10);
		} catch (Exception ex) {
			ex.printStackTrace();
			onRecordError();
		}
	}
	
	public void setMaxDuration(float duration) {
		maxDuration = duration;
	}
	
	/**
	 * Called both on ACTION_UP and by the timer at the time limit.
	 */
	public void stopRecording() {
		AppLog.info("YN", "stopAudioRecord");

		if (recorder == null) {
			AppLog.info("YN", "mAudioRecorder is null, return");
			return;
		}

		// 关闭录音器
		if (recorder != null && recorder.getState() == 1) {
			AppLog.info("YN", "stop & release recorder.");

			stopTime = System.currentTimeMillis();
			recorder.stopRecording();
			outputPath = recorder.getFilePath();

			recorder = null;
		}
		
		if (listener != null) {
			// Example: 3456 ms gives 3.456, which the ".0" pattern formats as "3.5" and parses
			// back to 3.5; Locale.US keeps '.' as the separator so Float.parseFloat can read it.
			float duration = (stopTime - startTime) * 1.0f / 1000;
			DecimalFormat df = new DecimalFormat( ".0", DecimalFormatSymbols.getInstance(Locale.US) );
			
			//格式化成小数点后一位
			duration = Float.parseFloat(df.format(duration));
			listener.onRecordFinished(outputPath, duration);
		}
	}

	/**
	 * Returns false, so the event is not consumed and the view still gets it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 开始录音
			startRecording();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// After a failed start the recorder is already gone and failure has been reported, so
			// no finish is sent.
			if (!hasError) {
				// 停止录音
				stopRecording();
			}
		}
		return false;
	}

}
