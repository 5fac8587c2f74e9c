/*
 * A LinearLayout that plays one video on a SurfaceView, either from a local path or after
 * downloading it from a web URL, and shows a Glide-loaded preview image until playback starts.
 * Callers set the URL, preview path and listener, then call checkSource, which picks download mode
 * or local mode. The surface callbacks then drive the flow: in download mode they show the preview
 * and download, and in local mode they build the MediaPlayer and either show the preview or play.
 * Progress is reported to a VideoStateListener as integer state codes. While playing, a Handler
 * and Runnable pair reports the remaining whole seconds once a second.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.core.MSHttpException;
import com.obnolio.library.wrapper.retrofit.listener.HttpProgressCallback;
import com.obnolio.library.wrapper.retrofit.model.HttpTracker;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.ImageUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

public class VideoPlayerView extends LinearLayout {
    private Context context;
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private ImageView previewImage;
    private Bitmap thumbnailBitmap;
    private SurfaceHolder surfaceHolder;
    private String previewImagePath;
    /**
     * When true, surfaceCreated in local mode shows the still image instead of starting playback;
     * checkSource's local branch clears it, and surface destruction sets it again.
     */
    private boolean showPreview = true;
    private boolean playerReleased = true;
    /**
     * Set by checkSource for web URLs; read when the surface is created.
     */
    private boolean downloadMode = false;
    private HttpTracker downloadTracker;
    private MSProgressBarWithNumber progressBar;
    private final String logTag = "itper";
    private String videoUrl = "";
    /**
     * Local file that initPlayer opens, taken either from the download destination or directly
     * from videoUrl.
     */
    private String videoPath = "";
    /**
     * Length in milliseconds, read from the prepared player.
     */
    private int videoDuration;
    private VideoStateListener videoStateListener;
    /**
     * Caps how many times initPlayer restarts a download for a missing file; it is only
     * incremented in this class.
     */
    private int retryCount=0;
    private Runnable progressRunnable;
    private Handler progressHandler;


    public class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            AppLog.info(logTag, "surfaceCreated....");
            // No player is built here in download mode; the download's onSuccess builds it.
            if (downloadMode) {
                showPreviewImage();
                downloadAndPlay();
            } else {
                // The result is ignored; if init fails, mediaPlayer stays null and play() reports
                // state 4.
                initPlayer();
                if (showPreview) {
                    showPreviewImage();
                } else {
                    play();
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            AppLog.info(logTag, "surfaceChanged....");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            AppLog.info(logTag, "surfaceDestroyed....");
            // Frees the player and reports state 3; restoring showPreview makes a recreated
            // surface show the image again.
            release();
            showPreview = true;
        }
    }

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = this.context.obtainStyledAttributes(attrs, AppResources.Styleable.VideoPlayerView, 0, 0);
        LayoutInflater.from(context).inflate(AppResources.LayoutRes.video_player_view, this);
        this.surfaceView = findViewById(AppResources.IdRes2.surface_view_player);
        this.previewImage = findViewById(AppResources.IdRes2.preview_image);
        this.progressBar = findViewById(AppResources.IdRes2.download_progressbar);
        this.surfaceHolder = this.surfaceView.getHolder();
        this.surfaceHolder.addCallback(new SurfaceCallback());
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        a.recycle();
        //progressHandler加载视频播放时间进度
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (videoStateListener != null) {
                    videoStateListener.onStateChanged(0, AppUtils.formatDuration((int) msg.obj));
                }
            }
        };
        //progressRunnable加载视频播放时间进度
        progressRunnable = new Runnable() {
            public void run() {
                if(progressHandler!=null) {
                    // Rescheduling first keeps ticks coming each second until pause, completion or
                    // release removes the callback.
                    progressHandler.postDelayed(this, 1000);
                    Message msg = new Message();
                    msg.what = 0;
                    int time = videoDuration - mediaPlayer.getCurrentPosition();
                    // Rounds remaining time up to whole seconds: duration 10500 and position 2000
                    // give 8500, so 8 + 1 = 9; exactly 8000 gives 8.
                    msg.obj = (time % 1000 == 0) ? (time / 1000) : (time / 1000 + 1);
                    progressHandler.sendMessage(msg);
                }
            }
        };
    }

    private void downloadAndPlay() {
        AppLog.info("downloadAndPlay()");
        try {
            Log.i("dcc", "mVideoUrl=" + this.videoUrl);
            // The path is set before downloading so initPlayer can later open the file at that
            // destination.
            this.videoPath = HttpController.INSTANCE.getDownloadDestPath(this.videoUrl);
            Log.i("dcc", "mVideoPath=" + this.videoPath);
            // If a download for this URL is already running, nothing starts and no callback here
            // fires.
            if (!HttpController.INSTANCE.checkIsDoing(this.videoUrl)) {
                progressBar.setVisibility(VISIBLE);
                downloadTracker = HttpController.INSTANCE.downloadFileByRange(this.videoUrl, new HttpProgressCallback() {
                    @Override
                    public void onException(Throwable e) {
                        showPreview = false;
                        e.printStackTrace();
                        progressBar.setVisibility(GONE);
                        // A download cancelled as the screen closes (code 1001) is not reported.
                        if (videoStateListener != null && !(e instanceof MSHttpException && ((MSHttpException) e).getCode() == 1001)) {
                            videoStateListener.onStateChanged(4, null);
                        }
                    }

                    @Override
                    public void onSuccess(MSBaseResponse msBaseResponse, String destPath) {
                        progressBar.setVisibility(GONE);
                        showPreview = false;
                        // The fresh player is not playing, so togglePlayback starts it and reports
                        // state 6.
                        if (initPlayer()) {
                            togglePlayback(6);
                        }
                    }

                    @Override
                    public void progress(long current, long totalLen, boolean done) {
                        // Doubles keep the ratio from truncating to zero before scaling: 30 of 120
                        // gives 0.25 * 100 = 25.
                        progressBar.setProgress((int) ((1.0*current) / (1.0 * totalLen) * 100));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips between playing and paused; the caller's state is reported only when playback starts,
     * and pausing replaces it with 2, a missing player with 4.
     */
    public void togglePlayback(int state) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                AppLog.info(logTag, "暂停播放");
                mediaPlayer.pause();
                progressHandler.removeCallbacks(progressRunnable);
                state = 2;
            } else {
                AppLog.info(logTag, "继续播放");
                mediaPlayer.start();
                // A zero delay emits the first countdown tick at once; the runnable then repeats
                // itself.
                progressHandler.postDelayed(progressRunnable, 0);
                // Hiding the preview lets the surface's video show through.
                previewImage.setVisibility(GONE);
            }
        } else {
            AppLog.info(logTag, "start filed : mediaPlayer is null");
            state = 4;
        }
        if (this.videoStateListener != null) {
            this.videoStateListener.onStateChanged(state, null);
        }
    }

    /**
     * 调整surfaceview大小以适应新视频尺寸
     *
     * @param width  视频宽度
     * @param height 新视频高度
     */
    public void adjustSurfaceSize(int width, int height) {
        // A zero width or height, which MediaPlayer reports when the video size is unknown, leaves
        // the layout untouched.
        if (width != 0 && height != 0) {
            if (width != surfaceView.getWidth() || height != surfaceView.getHeight()) {
                ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
                int[] size = ImageUtil.scaleToFit(width, height, surfaceView.getWidth(), surfaceView.getHeight());
                layoutParams.width = size[0];
                layoutParams.height = size[1];
                surfaceView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Returns false if a player already exists, the path is empty, the file is missing or prepare
     * fails; a failed prepare is reported as state 400 and leaves the preview instead of playing.
     */
    public boolean initPlayer() {
        AppLog.info(logTag, "初始化MediaPlayer");
        // An existing player is kept, so a second call cannot replace one that is playing.
        if (mediaPlayer != null) {
            return false;
        }

        if (TextUtils.isEmpty(videoPath)) {
            AppLog.info(logTag, "mVideoPath is NUll");
            return false;
        }

        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            AppLog.info(logTag, "文件不存在");
            // A missing file restarts the download; its onSuccess calls initPlayer again, so this
            // can repeat until retryCount reaches 3.
            if(retryCount < 3) {
                AppLog.info(logTag, "准备重新下载。。。");
                try {
                    retryCount++;
                    downloadAndPlay();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppLog.info(logTag, "无法重新下载");
                }
            }
            return false;
        } else {
            // Integer division, so 1536000 bytes give 1500 KB for getFileSize.
            fileSizeKb = videoFile.length() / 1024;
            AppLog.info(logTag, "初始化MediaPlayer111");
            playerReleased = false;
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.reset();
            try {
                // MediaPlayer requires setDisplay and setDataSource before prepare, so frames
                // render to this surface once prepared.
                this.mediaPlayer.setDisplay(this.surfaceHolder);
                this.mediaPlayer.setDataSource(videoFile.getAbsolutePath());
                // Synchronous prepare blocks the calling thread until the file is ready.
                this.mediaPlayer.prepare();
                videoDuration = mediaPlayer.getDuration();
                adjustSurfaceSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        AppLog.info(logTag, "播放完毕");
                        // Stops the countdown ticks and reports completion as state 100.
                        progressHandler.removeCallbacks(progressRunnable);
                        if (videoStateListener != null) {
                            videoStateListener.onStateChanged(100, null);
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                AppLog.info(logTag, "set data source filed!");
                // The half-built player is released and cleared so a later initPlayer call can try
                // again.
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                playerReleased = true;
                showPreview = true;
                if (videoStateListener != null) {
                    videoStateListener.onStateChanged(400, null);
                }
                return false;
            }
            return true;
        }
    }

    public void release() {
        AppLog.info(logTag, "停止播放");
        // State 3 is reported even when no player exists.
        if (videoStateListener != null) {
            videoStateListener.onStateChanged(3, null);
        }
        if(progressHandler != null) {
            progressHandler.removeCallbacks(progressRunnable);
        }
        if (mediaPlayer != null) {
            // Stop only applies while playing; release frees the player either way.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            playerReleased = true;
        }
        if (this.thumbnailBitmap != null) {
            this.thumbnailBitmap.recycle();
            this.thumbnailBitmap = null;
        }
    }

    public void play() {
        // Reported as state 1 when playback starts.
        togglePlayback(1);
    }

    public void showPreviewImage() {
        previewImage.setVisibility(VISIBLE);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.override(surfaceView.getWidth(), surfaceView.getHeight());
        // Glide decodes the preview at the surface's current size and delivers it on the main
        // thread.
        Glide.with(context).asBitmap().load(this.previewImagePath).apply(requestOptions).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (resource != null) {
                    previewImage.setImageBitmap(resource);
                    int[] size = ImageUtil.scaleToFit(
                            resource.getWidth(), resource.getHeight(),
                            surfaceView.getWidth(), surfaceView.getHeight()
                    );
                    ViewGroup.LayoutParams imgLayout = previewImage.getLayoutParams();
                    imgLayout.width = size[0];
                    imgLayout.height = size[1];
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (previewImage != null) {
                    // A failed load falls back to the default image.
                    previewImage.setImageResource(AppResources.DrawableRes2.image_default);
                }
            }
        });
    }

    /**
     * Chooses the mode: an empty URL reports 4, a web URL reports 5 and enables download mode, and
     * anything else is used as a local path played without a preview. The mode only takes effect
     * if this runs before the surface is created.
     */
    public void checkSource() {
        if (TextUtils.isEmpty(this.videoUrl)) {
            if (videoStateListener != null) {
                videoStateListener.onStateChanged(4, null);
            }
        } else if (AppUtils.isWebUrl(videoUrl)) {
            AppLog.info(logTag, "下载流程模式。。。");
            if (videoStateListener != null) {
                videoStateListener.onStateChanged(5, null);
            }
            downloadMode = true;
        } else {
            AppLog.info(logTag, "本地视频模式。。。。");
            showPreview = false;
            this.videoPath = videoUrl;
        }
    }

    public void cancelDownload() {
        if (TextUtils.isEmpty(this.videoUrl)) {
            return;
        }

        // Only a running download for this URL is cancelled, through the tracker saved when it
        // started.
        if (HttpController.INSTANCE.checkIsDoing(this.videoUrl)) {
            HttpController.INSTANCE.cancelRequest(downloadTracker);
        }
    }

    private long fileSizeKb = 0;

    public String getFileSize() {
        // 1500 KB gives "1MB" because the cast truncates, and exactly 1024 gives "1024KB".
        return fileSizeKb > 1024 ? ((int) (fileSizeKb / 1024)) + "MB" : fileSizeKb + "KB";
    }

    public int getVideoDuration() {
        // Rounds milliseconds up: 61200 gives 62, 61000 gives 61, and 0 before prepare gives 0.
        return (videoDuration % 1000 == 0) ? (videoDuration / 1000) : (videoDuration / 1000 + 1);
    }

    public void setOnVideoStateListener(VideoStateListener videoStateListener) {
        this.videoStateListener = videoStateListener;
    }

    public void setPreviewImagePath(String previewImagePath) {
        this.previewImagePath = previewImagePath;
    }

    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Codes sent here: 0 tick, 1 or 6 start, 2 pause, 3 stop, 4 failure, 5 download mode, 100
     * completion, 400 prepare failure; only state 0 carries a message.
     */
    public interface VideoStateListener {
        void onStateChanged(int state, String msg);
    }
}
