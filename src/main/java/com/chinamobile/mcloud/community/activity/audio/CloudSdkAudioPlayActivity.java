/*
 * Plays one cloud audio item passed in the launch intent, preferring a local uploaded or
 * downloaded copy and falling back to its remote URL. initData picks the path and fills in the
 * title. Each tap on the play control goes through onClick, which pauses or resumes the current
 * MediaPlayer, or calls doPlay to build one and prepare it asynchronously. Once prepared, playback
 * starts and a self-reposting runnable moves the seek bar and elapsed time every second. The
 * fields seconds, position and isEnd are shared by the player callbacks, the runnable, the click
 * handler and the lifecycle methods, and decide whether a tap resumes or restarts.
 */
package com.chinamobile.mcloud.community.activity.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.community.R;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.base.widget.CloudSdkLoadingLayout;
import com.chinamobile.mcloud.sdk.trans.download.DownLoadUtil;
import com.chinamobile.mcloud.sdk.trans.util.UploadUtil;

import java.io.IOException;
import java.text.DecimalFormat;

/**
 * Registered with ARouter under this path, so the screen can be opened by route as well as through
 * getIntent.
 */
@Route(path = "/community/cloudSdk/CloudSdkAudioPlayActivity")
public class CloudSdkAudioPlayActivity extends CloudSdkBaseActivity implements View.OnClickListener {

    private CloudSdkLoadingLayout loading;
    private ImageView ivBack;
    private View rlTop;
    private ImageView ivPlay;
    private TextView tvTitle;
    private TextView tvTitleSize;
    private SeekBar seekBar;
    private TextView tvLeft;
    private TextView tvRight;
    /**
     * Null until doPlay first builds it, and again after doRelease or a failed setDataSource, so
     * code outside doPlay checks it before use.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Track length in whole seconds, set in onPrepared and used as the seek bar maximum; 0 means
     * nothing has been prepared yet, which makes doPlay build a new player.
     */
    int seconds;
    /**
     * Playback point in whole seconds, written by the runnable, the seek bar and onPause; onClick
     * and onResume treat a value above 0 as a point to resume from, and completion or an error
     * resets it to 0.
     */
    int position;
    private String filePath;
    /**
     * True after completion or a playback error, so the next tap rebuilds the player instead of
     * resuming; doPlay clears it once a new player is set up.
     */
    boolean isEnd;
    /**
     * Set by onPause only when it paused a playing track, and read and cleared by the next
     * onResume.
     */
    private boolean resumeOnReturn;

    /**
     * Progress poller: each run reads the position and reposts itself on tvLeft after 1000 ms
     * while the position is within the duration. For example, at 42,700 ms it puts 42 on the seek
     * bar and 00:42 in the left label.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Ends the loop when the player was released between posts.
            if(mediaPlayer == null) {
                return;
            }
            position = mediaPlayer.getCurrentPosition() / 1000;
            // Going past seconds ends the loop; starting, resuming and seeking post it again.
            if(position <= seconds) {
                tvLeft.postDelayed(runnable,1000);
                seekBar.setProgress(position);
                tvLeft.setText(getTime(position));
            } else {
                tvLeft.removeCallbacks(runnable);
            }
        }
    };

    @Override
    protected void handleMessage(Message msg) {

    }

    private McsContentInfo data;

    /**
     * Builds the launch intent; the item travels under the key "data", which initData reads back.
     */
    public static  Intent getIntent(Context context, McsContentInfo data) {
        Intent intent = new Intent(context,CloudSdkAudioPlayActivity.class);
        intent.putExtra("data",data);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_sdk_audio_play_activity);
        // initView must run first, because initData writes into tvTitle and tvTitleSize, which
        // initView finds.
        initView();
        initData();
    }

    private void initData() {
        data = (McsContentInfo) getIntent().getSerializableExtra("data");
        // Without an item or a present URL there is nothing to play, so the screen shows a
        // try-again-later toast and closes.
        if(data == null || TextUtils.isEmpty(data.presentURL)) {
            showToast("音频转码中，请稍后重试");
            finish();
            return;
        }
        // Path lookup order: a local copy known to the upload manager, then one known to the
        // download manager, then the remote presentURL.
        filePath = UploadUtil.getInstance().getFilePathByContentId(data.contentID);
        if (filePath == null || filePath.length() == 0) {
            filePath = DownLoadUtil.getInstance().getFilePathByContentId(data.contentID);
        }
        if(filePath == null || filePath.length() <= 0) {
            filePath = data.presentURL;
        }
        String fileName = data.contentName;
        // Names over 14 characters keep their first and last 6 characters around an ellipsis, so a
        // 20-character name becomes 15 characters.
        if(fileName.length() > 14) {
            fileName = fileName.substring(0,6) + "..." + fileName.substring(fileName.length() - 6);
        }
        tvTitle.setText(fileName);
        String fileSize = "";
        if(!TextUtils.isEmpty(data.contentSize)) {
            // Converts bytes to megabytes with one decimal: 1,572,864 bytes gives 1536, then 1.5,
            // shown as (1.5MB). The first division is done on longs, so any remainder below a
            // kilobyte is dropped.
            double size = Long.parseLong(data.contentSize) / 1024;
            size = size / 1024;
            DecimalFormat df = new DecimalFormat("#.0");
            fileSize = df.format(size);
            // The #.0 pattern prints no leading zero, so 524,288 bytes formats as .5 and is turned
            // into 0.5 here.
            fileSize = fileSize.startsWith(".") ? ("0" + fileSize) : fileSize;
            fileSize = "("+fileSize+"MB)";
        }
        // The size line repeats the shortened name followed by the size, or shows just the name
        // when the size is empty.
        tvTitleSize.setText(fileName + fileSize);
    }

    private void initView() {

        loading = findViewById(R.id.loading);
        ivBack = findViewById(R.id.ivBack);
        rlTop = findViewById(R.id.rlTop);
        ivPlay = findViewById(R.id.ivPlayContainer);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitleSize = findViewById(R.id.tvTitleSize);
        tvLeft = findViewById(R.id.tvLeft);
        tvRight = findViewById(R.id.tvRight);
        seekBar = findViewById(R.id.progress);


        ivBack.setOnClickListener(this);
        ivPlay.setOnClickListener(this);


        SystemUtil.resizeTitleBar(rlTop);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);

        loading.setTipsColor(getResources().getColor(R.color.color_cloud_progress_dialog_spinner_color));
        loading.setLoadingBackgroudColor(ContextCompat.getColor(this, com.chinamobile.mcloud.sdk.base.R.color.base_progress_background_color));
        loading.setLoadingForegroudColor(getResources().getColor(R.color.base_progress_color_blue));
        loading.setLoadingDrawable(com.chinamobile.mcloud.sdk.base.R.mipmap.icon_cloud_loading_cloud);
        loading.setTips("加载中...");
    }

    /**
     * Plays filePath. A new MediaPlayer is built when there is none, when the last one ended or
     * failed, or when no duration is known yet. It prepares asynchronously with the loading layout
     * shown, and onPrepared then hides it, fills in the duration and starts playback.
     */
    private void doPlay() {
        // Only a remote path needs the network; a local copy still plays offline.
        if(!NetworkUtil.isActiveNetworkConnected(this) && TextUtils.equals(filePath, data.presentURL)) {
            showToast(" 网络异常，请检查网络后重试");
            return;
        }
        try {
            if (mediaPlayer == null || isEnd || seconds <= 0) {
                loading.setVisibility(View.VISIBLE);
                // The previous player is released before it is replaced, which frees its native
                // resources.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.e("onError","onError  what = " + what + "  extra =" + extra);
                        loading.setVisibility(View.GONE);
                        tvLeft.removeCallbacks(runnable);
                        ivPlay.setImageResource(R.mipmap.play_blue_music);
                        isEnd = true;
                        position = 0;
                        showToast("播放失败，请稍后重试");
                        return true;
                    }
                });

                mediaPlayer.setOnCompletionListener(mp -> {
                    // Shows the full duration on the bar and label and sets isEnd, so the next tap
                    // falls through to doPlay and restarts from the beginning.
                    isEnd = true;
                    position = 0;
                    tvLeft.setText(getTime(seconds));
                    seekBar.setProgress(seconds);
                    tvLeft.removeCallbacks(runnable);
                    ivPlay.setImageResource(R.mipmap.play_blue_music);
                });

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress counts seconds because the maximum is seconds, so dragging to
                        // 75 shows 01:15 and seeks to 75,000 ms. Polling stops during the drag so
                        // the poller does not move the thumb back.
                        if(fromUser && mediaPlayer != null) {
                            tvLeft.removeCallbacks(runnable);
                            position = seekBar.getProgress();
                            tvLeft.setText(getTime(position));
                            mediaPlayer.seekTo(position * 1000);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Polling restarts one second after the thumb is let go, but only while
                        // audio is playing.
                        tvLeft.removeCallbacks(runnable);
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            tvLeft.postDelayed(runnable,1000);
                        }
                    }
                });

                isEnd = false;
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    loading.setVisibility(View.GONE);
                    // Converts the duration from ms to whole seconds: 215,300 ms gives 215, shown
                    // as 03:35 on the right and set as the bar maximum.
                    seconds = mp.getDuration() / 1000;
                    seekBar.setMax(seconds);
                    tvRight.setText(getTime(seconds));
                    ivPlay.setImageResource(R.mipmap.pause_blue_music);
                    mp.start();
                    tvLeft.postDelayed(runnable,1000);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // setDataSource failed, so the loading layout is hidden and the player dropped, and
            // the next tap starts over through doPlay.
            loading.setVisibility(View.GONE);
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
            // Releases before finishing, so sound stops at once rather than waiting for onDestroy.
            doRelease();
            finish();
        } else if (id == R.id.ivPlayContainer) {
            // Pauses if playing. Resumes if there is a saved point or playback has not ended.
            // Otherwise builds a fresh player. Ignored while the player is still preparing.
            if(mediaPlayer != null) {
                if (loading.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    ivPlay.setImageResource(R.mipmap.play_blue_music);
                    tvLeft.removeCallbacks(runnable);
                    return;
                } else if(position > 0 || (position == 0 && !isEnd)) {
                    mediaPlayer.start();
                    ivPlay.setImageResource(R.mipmap.pause_blue_music);
                    tvLeft.postDelayed(runnable,1000);
                    return;
                }
            }
            doPlay();
        }
    }

    /**
     * Formats whole seconds as mm:ss and pads each part to two digits: 605 gives 10:05 and 65
     * gives 01:05. Minutes have no cap, so 6000 gives 100:00.
     */
    private String getTime(int time) {
        int minute = (int) Math.floor((float) time / 60);
        String left = "";
        String right = "";
        int second = time % 60;
        if(minute > 9) {
            left = minute +"";
        } else {
            left = "0" + minute;
        }

        if(second > 9) {
            right = second +"";
        } else {
            right = "0" + second;
        }
        return left + ":" + right;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes on its own when onPause paused playback and saved a nonzero position.
        if(mediaPlayer != null && position > 0 && resumeOnReturn) {
            ivPlay.setImageResource(R.mipmap.pause_blue_music);
            mediaPlayer.start();
            tvLeft.postDelayed(runnable,1000);
        }
        // Cleared on every resume, so a later return does not restart a track the user paused.
        resumeOnReturn = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position and sets resumeOnReturn so onResume can continue. A track paused
        // within its first second saves 0 and does not resume on its own.
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            position = mediaPlayer.getCurrentPosition() / 1000;
            mediaPlayer.pause();
            resumeOnReturn = true;
            tvLeft.removeCallbacks(runnable);
            ivPlay.setImageResource(R.mipmap.play_blue_music);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        doRelease();
    }

    /**
     * Stops, resets and releases the player and ends polling. The field is then null, so a second
     * call, such as onDestroy after the back button, does nothing.
     */
    private void doRelease() {
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            tvLeft.removeCallbacks(runnable);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The system back key also releases the player before the default handling closes the
        // screen.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            doRelease();
        }
        return super.onKeyDown(keyCode, event);
    }
}
