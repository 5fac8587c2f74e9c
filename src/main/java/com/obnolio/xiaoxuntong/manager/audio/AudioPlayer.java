/*
 * Keeps one app-wide audio player that plays one local or remote path at a time and reports start,
 * error and completion to a single PlaybackListener. Each play() stops and discards any previous
 * player, builds a new one registered with this object as its prepared and completion listener,
 * then resets, loads, prepares and starts it synchronously. Completion flows back through
 * onCompletion into stop(), which releases the player, clears currentPath and fires onCompleted.
 * The listener and currentPath are shared state that each play() call replaces.
 */
package com.obnolio.xiaoxuntong.manager.audio;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.obnolio.xiaoxuntong.util.AppLog;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private static final String TAG = AudioPlayer.class.getSimpleName();

    private static final AudioPlayer instance = new AudioPlayer();

    private String currentPath;
    private com.obnolio.xiaoxuntong.audio.AudioPlayer player = null;

    private AudioPlayer() {
    }

    public static AudioPlayer getInstance() {
        return instance;
    }

    public interface PlaybackListener {
        void onStarted();

        void onError(int errorCode, String reason);

        void onCompleted();
    }

    private PlaybackListener listener;

    private void notifyError(int errorCode, String reason) {
        currentPath = null;
        if (listener != null) {
            listener.onError(errorCode, reason);
        }
    }

    private void notifyPrepared() {
        if (listener != null) {
            listener.onStarted();
        }
    }

    private void notifyStopped() {
        currentPath = null;
        if (listener != null) {
            listener.onCompleted();
        }
    }

    public void stopIfPlaying(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // A null currentPath still falls through to stop(), so the listener gets onCompleted even
        // when nothing is playing; the path match ignores case.
        if (currentPath != null && !path.equalsIgnoreCase(currentPath)) {
            return;
        }
        stop();
    }

    public void play(String path, PlaybackListener listener) {
        if (TextUtils.isEmpty(path)) {
            // The listener is not yet replaced here, so this error goes to the listener from the
            // previous play() call, if any.
            notifyError(1, "输入文件地址为空");
            return;
        }

        if (player != null) {
            AppLog.info("YN", "mAudioPlayer != null");
            // stop() sets player to null in its finally block, so the check below always creates a
            // fresh player. Any earlier listener receives onCompleted before it is replaced.
            stop();
        }

        if (player == null) {
            player = new com.obnolio.xiaoxuntong.audio.AudioPlayer();
            player.setOnCompletionListener(this);
            player.setOnPreparedListener(this);
        }

        currentPath = path;
        this.listener = listener;

        // A failure in any of the four steps reports error code 2 and clears currentPath, but the
        // failed player object is kept until the next stop().
        try {
            player.reset();// 重置为初始状态
            player.setDataSource(path);
            player.prepare();// 缓冲
            player.start();// 开始或恢复播放
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(2, "播放异常");
        }
    }

    public void stop() {
        try {
            if (player != null) {
                player.stopAndRelease();
            }
            notifyStopped();
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(2, "播放异常");
        } finally {
            // Clearing the reference even when release throws keeps a broken player from being
            // reused by the next play().
            player = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        stop();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        notifyPrepared();
    }

}
