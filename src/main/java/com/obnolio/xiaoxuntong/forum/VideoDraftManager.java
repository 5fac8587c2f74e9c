/*
 * Singleton that keeps the draft video's path, its preview image path, a playback position and a
 * last-screen value, and reads the video's duration from the file. saveState and restoreState
 * carry the two paths and lastScreen through a map; currentPosition lives only in memory.
 */
package com.obnolio.xiaoxuntong.forum;

import com.obnolio.xiaoxuntong.util.AppLog;

import java.util.HashMap;

/**
 * 主要用于保存 视频相关的草稿
 */

public class VideoDraftManager {

   private static VideoDraftManager instance;
   private String videoPath = "";
   private String previewImagePath = "";
   private int currentPosition;
   private int lastScreen;
   private VideoDraftManager() {}


    /**
     * 当前播放的位置
     */
    public void setCurrentPosition(int pos) {
        this.currentPosition = pos;
    }

    public void setPreviewImagePath(String imagePath) {

        this.previewImagePath = imagePath;
    }

    public void setLastScreen(int last_screen) {
        this.lastScreen = last_screen;
    }

    public void setVideoPath(String localPath)  {
        this.videoPath = localPath;
    }


    public static VideoDraftManager getInstance() {
        if(instance == null) {
            instance = new VideoDraftManager();
        }
        return instance;
    }

    /**
     * 保存数据
     */
    public void saveState(HashMap<String, Object> icicle) {
        AppLog.info("dcc", "onSaveInstance mCurTopic.mTopicId=" + videoPath);
        icicle.put("video_path", videoPath);
        icicle.put("preview_image_path", previewImagePath);
        icicle.put("last_screen", lastScreen);

    }


    public String getPreviewImagePath() {
        return previewImagePath;
    }

    public void restoreState(HashMap<String, Object> icicle) {

        // Expects all three keys written by saveState; a missing last_screen key makes the Integer
        // unboxing throw.
        this.videoPath = (String) icicle.get("video_path");
        this.previewImagePath = (String) icicle.get("preview_image_path");
        this.lastScreen = (Integer) icicle.get("last_screen");
        AppLog.info("dcc", "videoPath=" + this.videoPath);


    }

    public String getVideoPath() {
        return this.videoPath;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getLastScreen() {
        return lastScreen;
    }


    /**
     * Paths become null rather than the empty strings they start as, and lastScreen keeps its
     * value.
     */
    public void clear() {
        this.videoPath = null;
        this.previewImagePath = null;
        this.currentPosition = 0;
    }

    /** Length of the drafted video in seconds, read from the file; 0 without a readable video. */
    public int getDuration() {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            // A null or unreadable path makes setDataSource throw a RuntimeException, which the
            // catch turns into 0.
            retriever.setDataSource(videoPath);
            String millis = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata duration is in milliseconds and integer division truncates: 65432 ms
            // gives 65.
            return millis == null ? 0 : (int) (Long.parseLong(millis) / 1000);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // Released on every path; a failure while releasing is swallowed so it cannot
                // replace the returned value.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
