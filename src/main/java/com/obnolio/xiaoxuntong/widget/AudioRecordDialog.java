package com.obnolio.xiaoxuntong.widget;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;

import java.io.File;

/**
 * Records a voice note into the cache folder: the button starts recording and stops it again; the
 * recording also stops at the maximum duration. The listener hears the start, each second, and the
 * end: the length in seconds and the file, or too short (under one second), or onRecordSaved when
 * the recorder fails; closing without a finished note abandons it.
 */
public class AudioRecordDialog extends Dialog {

    public interface AudioRecordListener {
        void onRecordStart();

        void onTimeUpdate();

        void onRecordFinish(float seconds, String filePath);

        void onRecordTooShort();

        void onRecordSaved();

        void onRecordAbandoned();
    }

    private static final float MIN_SECONDS = 1f;

    private AudioRecordListener listener;
    private float maxDuration = 60f;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView timeText;
    private final Button recordButton;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            float seconds = elapsedSeconds();
            timeText.setText(String.valueOf((int) seconds));
            if (listener != null) {
                listener.onTimeUpdate();
            }
            if (seconds >= maxDuration) {
                stopRecording();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public AudioRecordDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        timeText = new TextView(context);
        recordButton = new Button(context);
        recordButton.setText(AppResources.StringRes2.recording);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        layout.addView(timeText);
        layout.addView(recordButton);
        setContentView(layout);
    }

    public boolean isRecording() {
        return recorder != null;
    }

    private float elapsedSeconds() {
        return (SystemClock.elapsedRealtime() - startTime) / 1000f;
    }

    private void startRecording() {
        file = new File(getContext().getCacheDir(), "record_" + System.currentTimeMillis() + ".amr");
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            mediaRecorder.release();
            if (listener != null) {
                listener.onRecordSaved();
            }
            return;
        }
        recorder = mediaRecorder;
        startTime = SystemClock.elapsedRealtime();
        if (listener != null) {
            listener.onRecordStart();
        }
        handler.postDelayed(ticker, 1000);
    }

    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        handler.removeCallbacks(ticker);
        float seconds = Math.min(elapsedSeconds(), maxDuration);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            seconds = 0;
        }
        recorder.release();
        recorder = null;
        if (seconds < MIN_SECONDS) {
            file.delete();
            if (listener != null) {
                listener.onRecordTooShort();
            }
        } else if (listener != null) {
            listener.onRecordFinish(seconds, file.getAbsolutePath());
        }
        dismiss();
    }

    /** Closes the dialog; a running recording is thrown away when discard is set, else kept. */
    public void close(boolean discard) {
        if (discard) {
            dismissDeletingFile(true);
        } else {
            stopRecording();
            dismiss();
        }
    }

    /** Closes the dialog and throws away a recording in progress, telling the listener if asked. */
    public void dismissDeletingFile(boolean notifyListener) {
        if (recorder != null) {
            handler.removeCallbacks(ticker);
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
            }
            recorder.release();
            recorder = null;
            file.delete();
            if (notifyListener && listener != null) {
                listener.onRecordAbandoned();
            }
        }
        dismiss();
    }

    @Override
    public void onBackPressed() {
        dismissDeletingFile(true);
    }

    @Override
    public void cancel() {
        if (recorder != null) {
            dismissDeletingFile(true);
        }
        super.cancel();
    }

    public static class AudioRecordDialogBuilder {
        private final Context context;
        private AudioRecordListener listener;
        private float maxDuration = 60f;

        private AudioRecordDialogBuilder(Context context) {
            this.context = context;
        }

        public static AudioRecordDialogBuilder create(Context context) {
            return new AudioRecordDialogBuilder(context);
        }

        public static AudioRecordDialogBuilder of(Context context) {
            return create(context);
        }

        public AudioRecordDialogBuilder setListener(AudioRecordListener listener) {
            this.listener = listener;
            return this;
        }

        public AudioRecordDialogBuilder setMaxDuration(float seconds) {
            this.maxDuration = seconds;
            return this;
        }

        public AudioRecordDialog build() {
            AudioRecordDialog dialog = new AudioRecordDialog(context);
            dialog.listener = listener;
            dialog.maxDuration = maxDuration;
            return dialog;
        }
    }
}
