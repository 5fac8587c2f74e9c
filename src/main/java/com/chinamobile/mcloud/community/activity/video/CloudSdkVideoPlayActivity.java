/*
 * Plays one cloud or local video from an McsContentInfo passed in the launch Intent, drawing onto
 * a SurfaceView through a single MediaPlayer. onCreate binds views, then reads the intent, picks a
 * local copy or up to three remote quality URLs, and registers the surface callback.
 * surfaceCreated builds the working player and its listeners, and may show a mobile-data banner or
 * confirmation dialog. A play click or quality pick sets url and calls doPrepareUrl; onPrepared
 * then starts playback and resumes from the saved position. The shared field position, in seconds,
 * carries the playback point across pause, surface loss, seeking and re-preparing.
 */
package com.chinamobile.mcloud.community.activity.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.chinamobile.mcloud.community.R;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.base.widget.CloudSdkLoadingLayout;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.chinamobile.mcloud.sdk.trans.download.DownLoadUtil;
import com.chinamobile.mcloud.sdk.trans.util.UploadUtil;
import com.chinamobile.mcloud.sdk.trans.util.engine.Glide3Engine;
import com.chinamobile.mcloud.sdk.trans.util.engine.ImageEngineManager;
import com.chinamobile.mcloud.sdk.trans.util.file.FileToolUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频预览页面 - custom
 *
 * @Description 视频预览页面--custom
 */
@Route(path = "/community/cloudSdk/CloudSdkVideoPlayActivity")
public class CloudSdkVideoPlayActivity extends CloudSdkBaseActivity
        implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, View.OnClickListener {

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    //进度条
    private SeekBar seekBar;
    // video宽度
    private int videoWidth;
    // video高度
    private int videoHeight;


    private View rl;
    private View llMenu;
    private View rlTop;
    private View cover;
    public MediaPlayer mediaPlayer;
    private CloudSdkLoadingLayout loading;

    private TextView tvMenu1;
    private TextView tvMenu;
    private View llNormal;
    private TextView tvNormal;
    private View llSuper;
    private TextView tvSuper;
    private TextView tvHigh;
    private TextView tvTitle;
    private TextView tvLeft, tvRight;

    private ImageView ivBack;
    private ImageView ivPic;
    private ImageView ivArrow;
    private ImageView ivPlayCenter;
    private ImageView ivChange;
    private ImageView ivPlay;
    private TextView tvNet;

    /**
     * The three candidate sources come from presentHURL, presentURL and presentLURL; the quality
     * ids tvSuper, tvHigh and tvNormal map to them in that order.
     */
    private String urlSuper;
    private String urlHight;
    private String urlNormal;
    /**
     * views holds rlTop and rl, the controls toggled by tapping the cover; menus holds the three
     * quality labels, so the current one can be marked selected.
     */
    private List<View> views, menus;

    /**
     * isNoPlayUrl is true when all three URLs are empty; every play path then shows a toast and
     * finishes the activity.
     */
    private boolean isShowView = true, isAutoPlay, isNoPlayUrl;

    /**
     * Playback point in whole seconds, written by the ticker, onPause, surfaceDestroyed and user
     * seeks, and read by onPrepared to seek back after a re-prepare.
     */
    private int position = 0;
    McsContentInfo data;
    private boolean isLocal = false;
    String title, titleLandscape;
    /**
     * seconds is the duration in whole seconds and the SeekBar maximum; type is the view id of the
     * last chosen quality, reused when the surface is recreated.
     */
    int seconds, type;

    /**
     * Current data source; empty until doPlayType accepts a non-empty URL, which doClickPlayBtn
     * uses to detect that no quality has been chosen yet.
     */
    private String url;
    /**
     * Set by surfaceDestroyed so the next surfaceCreated reattaches and re-prepares the existing
     * player instead of building a new one.
     */
    boolean isSurfaceDestroyed = false;
    /**
     * True while a quality has been picked before the first play; doPlayType then stores the URL
     * without preparing, and the next play click does the prepare.
     */
    boolean isFirstChange = false;
    /**
     * Set in onPrepared and cleared when a new url is prepared.
     */
    private boolean isPrepared = false;
    /**
     * 播放、暂停状态切换
     */
    private void doClickPlayBtn() {
        // Clicks that arrive before surfaceCreated has built the player, or after doRelease, do
        // nothing.
        if (mediaPlayer == null) return;

        if (mediaPlayer.isPlaying()) {
            doPause();
        } else {
            if (TextUtils.isEmpty(url)) {
                if (isNoPlayUrl) {
                    showToast("视频转码中，请稍后重试");
                    finish();
                    return;
                }
                // The first non-empty source wins, in the order normal, high, super; isNoPlayUrl
                // was checked above, so at least one exists.
                doPlayType(TextUtils.isEmpty(urlNormal) ? TextUtils.isEmpty(urlHight) ? R.id.tvSuper : R.id.tvHigh : R.id.tvNormal);
            } else if (isPrepared) {
                doPlay();
            }
        }
    }
    /**
     * Shared entry for the play buttons and the traffic banner; it gates playback behind the
     * mobile-data dialog when the banner is showing and autoplay was requested.
     */
    private void doCheckPlay(){
        if (isNoPlayUrl) {
            showToast("视频转码中，请稍后重试");
            finish();
            return;
        }

        if (tvNet.getVisibility() == View.VISIBLE && isAutoPlay) {
            doShowDialog();
        } else {
            tvNet.setVisibility(View.GONE);
            doDeelClickPlay();
        }
    }
    /**
     * Consumes the deferred quality pick from onClick: the first play after such a pick prepares
     * the stored url; later clicks toggle play and pause.
     */
    private void doDeelClickPlay(){
        if(isFirstChange){//第一次点击
            isFirstChange = false;
            doPrepareUrl();
        }else{
            doClickPlayBtn();
        }

    }
    /**
     * Quality controls are hidden for a local file or when there is nothing to play; otherwise
     * they are shown.
     */
    private void doLocalHideMenu(){
        llMenu.setVisibility(isLocal || isNoPlayUrl?View.GONE:View.VISIBLE);
        tvMenu1.setVisibility(isLocal || isNoPlayUrl?View.GONE:View.VISIBLE);
        tvMenu.setVisibility(isLocal || isNoPlayUrl?View.GONE:View.VISIBLE);
        ivArrow.setVisibility(isLocal || isNoPlayUrl?View.GONE:View.VISIBLE);
    }

    private void doPause() {
        mediaPlayer.pause();
        // Stops the one-second progress updates so the seek bar and elapsed time freeze with the
        // video.
        tvLeft.removeCallbacks(progressTicker);
        ivPlayCenter.setImageResource(R.mipmap.icon_play);
        ivPlay.setImageResource(R.mipmap.play_white);
    }

    private void doPlay() {
        ivPic.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        mediaPlayer.start();
        // Starts the progress ticker; it reposts itself each second until doPause, completion or
        // doRelease removes it.
        tvLeft.postDelayed(progressTicker, 1000);
        ivPlayCenter.setImageResource(R.mipmap.pause_blue);
        ivPlayCenter.setVisibility(View.GONE);
        ivPlay.setImageResource(R.mipmap.pause_white);

    }

    /**
     * 切换视频播放类型流畅、标清、高清
     */
    private void doPlayType(int type) {
        // Any id other than tvSuper or tvHigh falls back to urlNormal, which is also the slot that
        // holds a local file path.
        String hURL = type == R.id.tvSuper ? urlSuper : type == R.id.tvHigh ? urlHight :
                urlNormal;
        // Offline, only a non-empty path without an "http" prefix may play, so a local file still
        // works with no network; "https" URLs also count as remote here.
        if(!NetworkUtil.isActiveNetworkConnected(this) && (TextUtils.isEmpty(hURL) || hURL.startsWith("http"))){
            showToast("网络异常，请检查网络后重试");
            return;
        }
        if (!TextUtils.isEmpty(hURL)) {
            this.type = type;
            url = hURL;
            // A local path hides the quality menu, because initData cleared the other two sources
            // for it.
            isLocal = !url.startsWith("http");
            if(isLocal){
                doLocalHideMenu();
            }
            tvMenu.setText(type == R.id.tvSuper ? "高清" : type == R.id.tvHigh ? "标清" : "流畅");
            tvMenu1.setText(type == R.id.tvSuper ? "高清" : type == R.id.tvHigh ? "标清" : "流畅");
            for (View v : menus) {
                v.setSelected(v.getId() == type);
            }
            // With a pending first pick, only the selection and labels are updated; the prepare
            // waits for doDeelClickPlay.
            if(!isFirstChange){
                doPrepareUrl();
            }
        } else {
            showToast("视频转码中，请稍后重试");
        }
    }

    /**
     * 更换视频链接
     */
    private void doPrepareUrl() {
        // setDataSource is only accepted in the Idle state, and reset returns the player there
        // from any state. prepareAsync finishes in onPrepared, which starts playback and seeks to
        // the saved position. An IOException shows a toast and hides the loading view.
        mediaPlayer.reset();
        isPrepared = false;
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            loading.setVisibility(View.GONE);
            showToast("视频加载失败，请稍后重试");
            return;
        }
        // The loading view stays up until onPrepared calls doPlay, which hides it together with
        // the poster image.
        loading.setVisibility(View.VISIBLE);
        ivPlayCenter.setImageResource(R.mipmap.pause_blue);
        ivPlayCenter.setVisibility(View.GONE);
        ivPlay.setImageResource(R.mipmap.pause_white);
    }

    /**
     * 资源释放
     */
    private void doRelease() {
        // progressTicker is removed here because it calls getCurrentPosition on mediaPlayer, which is
        // null after this.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            tvLeft.removeCallbacks(progressTicker);
        }
    }

    /**
     * Kept as a field because the button lambdas dismiss it; it is assigned before show, so both
     * buttons see it set.
     */
    CloudSdkBaseDialog dialog=null;
    /**
     * 提示框
     */
    private void doShowDialog() {
        dialog = CloudSdkDialogUtil.createCustomDialog(this, "温馨提示", "当前非WIFI网络，继续传输将消耗手机流量，确" +
                        "认要继续吗？", "取消", (v) -> {
                    dialog.dismiss();
                }, "确定",
                (v) -> {
                    // Confirming hides the traffic banner, so a later doCheckPlay goes straight to
                    // playback without asking again.
                    tvNet.setVisibility(View.GONE);
                    dialog.dismiss();
                    doDeelClickPlay();

                });
        dialog.show();
    }


    /**
     * 初始化：数据
     */
    private void initData() {
        // An image engine is installed only when none is set, so an engine another screen
        // registered is kept.
        if(ImageEngineManager.getInstance().getImageEngine()==null){
            ImageEngineManager.getInstance().setImageEngine(new Glide3Engine());
        }
        // A placeholder player; surfaceCreated releases it and builds the one that gets listeners
        // and the display.
        mediaPlayer = new MediaPlayer();
        isAutoPlay = getIntent().getBooleanExtra("isAutoPlay", false);
        // The intent must carry a non-null "data" extra with contentID and contentName, since both
        // are read below without null checks.
        data = (McsContentInfo) getIntent().getSerializableExtra("data");

        // A file this device uploaded is preferred, then a downloaded one; either makes the video
        // play from disk.
        String filePath = UploadUtil.getInstance().getFilePathByContentId(data.contentID);
        if(filePath == null || filePath.length() == 0) {
            filePath = DownLoadUtil.getInstance().getFilePathByContentId(data.contentID);
        }
        if(filePath != null && filePath.length() > 0){
            // The local path takes the normal slot and the remote URLs are cleared, so
            // doClickPlayBtn picks the file and no quality can be switched to.
            data.presentLURL = filePath;
            data.presentURL = null;
            data.presentHURL = null;
            isLocal = true;
            llMenu.setVisibility(View.GONE);
            tvMenu1.setVisibility(View.GONE);
            tvMenu.setVisibility(View.GONE);
            ivArrow.setVisibility(View.GONE);
        }

        String name = data.contentName;
        // Names over 14 characters keep the first and last 6, so a 20-character name shows as 15
        // characters; landscape keeps 15 on each side once a name passes 40.
        title = name.length() > 14 ? name.substring(0, 6) + "..." + name.substring(name.length()
                - 6) : name;
        titleLandscape = name.length() > 40 ? name.substring(0, 15) + "..." + name.substring(name.length()
                - 15) : name;
        tvTitle.setText(title);

        loading.setTipsColor(Color.WHITE);
        loading.setLoadingBackgroudColor(ContextCompat.getColor(this,
                com.chinamobile.mcloud.sdk.base.R.color.color_cloud_progress_dialog_spinner_color));
        loading.setLoadingForegroudColor(Color.WHITE);
        loading.setLoadingDrawable(com.chinamobile.mcloud.sdk.base.R.mipmap.icon_cloud_loading_cloud_white);
        loading.setTips("加载中...");

        views = new ArrayList<>();
        views.add(rlTop);
        views.add(rl);
        menus = new ArrayList<>();
        menus.add(tvSuper);
        menus.add(tvHigh);
        menus.add(tvNormal);
        urlSuper = data.presentHURL;
        urlHight = data.presentURL;
        urlNormal = data.presentLURL;
        isNoPlayUrl = TextUtils.isEmpty(urlNormal) && TextUtils.isEmpty(urlHight) && TextUtils.isEmpty(urlSuper);
        if(isNoPlayUrl){
            ivArrow.setVisibility(View.GONE);
            tvMenu.setVisibility(View.GONE);
            tvMenu1.setVisibility(View.GONE);
            llMenu.setVisibility(View.GONE);
        }
        // Only qualities with a URL appear in the menu, so a hidden entry can never be picked from
        // the UI.
        llSuper.setVisibility(TextUtils.isEmpty(urlSuper) ? View.GONE : View.VISIBLE);
        tvHigh.setVisibility(TextUtils.isEmpty(urlHight) ? View.GONE : View.VISIBLE);
        llNormal.setVisibility(TextUtils.isEmpty(urlNormal) ? View.GONE : View.VISIBLE);

        // A server thumbnail is preferred; otherwise a local file's own thumbnail is used as the
        // poster until playback starts.
        if (!TextUtils.isEmpty(data.bigthumbnailURL)) {
            Glide.with(this).load(data.bigthumbnailURL).into(ivPic);
        } else if(!TextUtils.isEmpty(filePath)
                && data != null
                && !TextUtils.isEmpty(data.contentName)
                && ivPic != null) {
            FileToolUtil.bindFileThumb(this, ivPic, data.contentName, filePath);
        }

        surfaceHolder = surfaceView.getHolder();
        // Playback setup continues in surfaceCreated, because the player needs a live surface for
        // setDisplay.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * 初始化：视图
     */
    private void initView() {
        // Keeps the screen on while this activity is visible so the video is not interrupted by
        // sleep.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loading = (CloudSdkLoadingLayout) findViewById(R.id.loading);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        tvNet = (TextView) findViewById(R.id.tvNet);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvLeft = (TextView) findViewById(R.id.tvLeft);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvMenu = (TextView) findViewById(R.id.tvMenu);
        tvMenu1 = (TextView) findViewById(R.id.tvMenu1);
        tvSuper = (TextView) findViewById(R.id.tvSuper);
        tvHigh = (TextView) findViewById(R.id.tvHigh);
        tvNormal = (TextView) findViewById(R.id.tvNormal);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivPic = (ImageView) findViewById(R.id.ivPic);
        ivArrow = (ImageView) findViewById(R.id.ivArrow);
        ivPlayCenter = (ImageView) findViewById(R.id.ivPlayCenter);
        ivChange = (ImageView) findViewById(R.id.ivChange);
        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        rl = findViewById(R.id.rl);
        llMenu = findViewById(R.id.llMenu);
        rlTop = findViewById(R.id.rlTop);
        cover = findViewById(R.id.cover);
        llNormal = findViewById(R.id.llNormal);
        llSuper = findViewById(R.id.llSuper);
        seekBar = (SeekBar) findViewById(R.id.progress);

        // The padding is applied once here for the starting orientation; onConfigurationChanged
        // applies it again on rotation.
        resizeTitleBar(rlTop, isLandscape());
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, false);

        setOnClick(ivBack, ivPlay, ivChange, ivPlayCenter,
                tvMenu, tvMenu1, tvSuper, tvHigh, tvNormal, cover, tvNet);
    }

    /**
     * Adds the status bar height to the top padding in portrait and subtracts it in landscape, so
     * a portrait-then-landscape pair leaves the padding as it started.
     */
    private void resizeTitleBar(View View, boolean isLandscape) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int padding = SystemUtil.getStatusBarHeight(this);
            if (isLandscape) {
                padding = -padding;
            }
            View.setPadding(View.getPaddingLeft(), View.getPaddingTop() + padding, View
                    .getPaddingRight(), View.getPaddingBottom());
        }
    }

    /**
     * 设置点击事件
     */
    private void setOnClick(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /**
     * 设置视图的隐藏与显示
     *
     * @param views:指定视图
     */

    private void setVisibile(boolean visibility, List<View> views) {
        for (View view : views) {
            view.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    private void setVisibile(boolean visibility) {
        setVisibile(visibility, views);
    }

    private void setVisibile(boolean visibility, View... views) {
        for (View v : views) {
            v.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // 缓冲进度（百分比换算到进度条刻度）
        seekBar.setSecondaryProgress(percent * seekBar.getMax() / 100);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to clickBack without calling super, so in landscape it only rotates to
        // portrait instead of leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 点击返回键
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void clickBack() {
        // Rotating back takes priority over leaving; the player is released only on a portrait
        // exit, before finish.
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            doRelease();
            finish();
        }
    }
    /**
     * When run, marks the controls as hidden and hides rlTop and rl, the same state a cover tap
     * toggles.
     */
    Runnable runnable = () -> {
        isShowView = false;
        setVisibile(false);
    };
    Runnable progressTicker = new Runnable() {

        @Override

        public void run() {
            // Ticks stop once the position passes the duration, so the ticker does not keep
            // reposting after the end.
            position = mediaPlayer.getCurrentPosition() / 1000;
            if (position <= seconds) {
                tvLeft.postDelayed(progressTicker, 1000);
                seekBar.setProgress(position);
                tvLeft.setText(getTime(position));
            } else {
                tvLeft.removeCallbacks(progressTicker);
            }
        }
    };
    /**
     * 控制器状态监听
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onClick(View v) {
        // Any click first closes an open quality menu, so a tap elsewhere also dismisses it.
        if (llMenu.getVisibility() == View.VISIBLE) {
            llMenu.setVisibility(View.GONE);
        }
        int id = v.getId();
        if (id == R.id.ivBack) {
            clickBack();
        } else if (id == R.id.ivPlay || id == R.id.ivPlayCenter || id == R.id.tvNet) {
            doCheckPlay();
        } else if (id == R.id.ivChange) {
            // The button flips orientation; onConfigurationChanged then rearranges the layout for
            // the new one.
            if (isLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (id == R.id.tvMenu) {
            // tvMenu (portrait top bar) and tvMenu1 (landscape) toggle the same menu and share the
            // isShowMenu flag.
            if (isShowMenu) {
                llMenu.setVisibility(View.GONE);
            } else {
                llMenu.setVisibility(View.VISIBLE);
            }
            isShowMenu = !isShowMenu;
        } else if (id == R.id.tvMenu1) {
            if (isShowMenu) {
                llMenu.setVisibility(View.GONE);
            } else {
                llMenu.setVisibility(View.VISIBLE);
            }
            isShowMenu = !isShowMenu;
        } else if (id == R.id.tvSuper || id == R.id.tvHigh || id == R.id.tvNormal) {
            // Picking a quality before anything has played only records the choice; the flag stays
            // set afterwards only if doPlayType actually stored a URL.
            if(TextUtils.isEmpty(url)){
                isFirstChange = true;
            }
            doPlayType(id);
            isFirstChange = isFirstChange && !TextUtils.isEmpty(url);
        } else if (id == R.id.cover) {
            // Tapping the video area shows or hides rlTop and rl together.
            isShowView = !isShowView;
            setVisibile(isShowView);
        }
    }

    /**
     * 转换时间格式
     */
    private String getTime(int time) {
        // Converts whole seconds to "mm:ss", adding hours past 59 minutes; 75 gives "01:15" and
        // 3725 gives m=62, then "01:02:05".
        int m = (int) Math.floor(time / 60f);
        int s = time % 60;
        String h = "";
        String mm = m > 9 ? m + "" : "0" + m;
        if (m > 59) {
            int hh = m / 60;
            mm = (m % 60) > 9 ? (m % 60) + "" : "0" + (m % 60);
            h = (hh > 9 ? hh + "" : "0" + hh) + ":";
        }
        return h + mm + ":" + (s > 9 ? s + "" : "0" + s);
    }


    /**
     * Last orientation whose title-bar padding was applied, so repeated configuration changes in
     * the same orientation do not shift the padding again.
     */
    boolean islandscape = false;
    boolean isShowMenu = false;


    /**
     * Builds a launch intent without isAutoPlay, which initData then reads as false.
     */
    public static Intent getIntent(Context context, McsContentInfo data){
        Intent i = new Intent(context, CloudSdkVideoPlayActivity.class);
        i.putExtra("data", data);
        return i;
    }

    public static Intent getIntent(Context context, McsContentInfo data, boolean isAutoPlay){
        Intent i = new Intent(context, CloudSdkVideoPlayActivity.class);
        i.putExtra("data", data);
        i.putExtra("isAutoPlay", isAutoPlay);
        return i;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, since initData sets text and visibility on the views
        // it binds.
        setContentView(R.layout.cloud_sdk_video_play_activity1);
        initView();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // The position is saved before pausing, so a later re-prepare can seek back to it.
            position = mediaPlayer.getCurrentPosition() / 1000;
            doPause();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        doRelease();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.e("mediaPlayer", "onPrepared");
        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();
        Log.e("onPrepared", "videoWidth=" + videoWidth + "  videoHeight =" + videoHeight);
        // Duration is truncated to whole seconds and becomes the SeekBar maximum, so progress and
        // position share the same unit.
        seconds = mediaPlayer.getDuration() / 1000;
        seekBar.setMax(seconds);
        tvRight.setText(getTime(seconds));
        isPrepared = true;
        // A deferred first pick leaves the player prepared but not started; isPrepared lets a
        // later play click start it.
        if(isFirstChange){
            return;
        }
        doPlay();
        if (position > 0) {
            // Resumes at the saved point; a saved position of 42 seeks to 42000 ms.
            mediaPlayer.seekTo(position * 1000);
        }
    }


    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // A zero dimension would make the scale factor in changeVideoSize zero, so such reports
        // are skipped.
        if (width == 0 || height == 0) {
            Log.e("TAG", "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }
        Log.e("TAG", "onVideoSizeChanged width:" + width + " height:" + height);
        changeVideoSize();
    }
    private int surfaceHeight;
    private int surfaceWidth;

    /**
     * Fits the video inside the surface while keeping its aspect ratio by dividing both sides by
     * the larger video-to-surface ratio; video 1920x1080 on a 1080x600 surface gives 1.8, so
     * 1067x600.
     */
    public void changeVideoSize () {
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();

        float max;
        // surfaceWidth and surfaceHeight hold portrait measurements (they are swapped when
        // measured in landscape), so in landscape the video width is compared with the stored
        // height.
        if (isLandscape()) {
            // 横屏模式，按视频宽度计算放大倍数值
            max = Math.max((float) videoWidth / (float) surfaceHeight, (float) videoHeight /
                    (float) surfaceWidth);
        } else {
            // 竖屏模式，按视频宽度计算放大倍数值
            max = Math.max(((float) videoWidth / (float) surfaceWidth), (float) videoHeight /
                    (float) surfaceHeight);
        }
        // 视频宽高分别/最大倍数值 计算出放大后的视频尺寸
        videoWidth = (int) Math.ceil((float) videoWidth / max);
        videoHeight = (int) Math.ceil((float) videoHeight / max);
        // 无法直接设置视频尺寸，将计算出的视频尺寸设置到surfaceView 让视频自动填充。
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams)surfaceView.getLayoutParams();
        layoutParams.width = videoWidth;
        layoutParams.height = videoHeight;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Resume only restarts when the surface survived; if it was destroyed, surfaceCreated
        // re-prepares instead and onPrepared resumes.
        if (!isSurfaceDestroyed && mediaPlayer != null && position > 0) {
            doPlay();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The status-bar padding changes only on a real orientation change, so the offset is not
        // added twice.
        if (islandscape != isLandscape()) {
            islandscape = isLandscape();
            resizeTitleBar(rlTop, isLandscape());
        }
        tvTitle.setText(isLandscape() ? titleLandscape : title);
        if (isLandscape()) {
            tvMenu.setVisibility(View.GONE);
            ivArrow.setVisibility(View.GONE);
            tvMenu1.setVisibility(View.VISIBLE);
            // In landscape the quality menu sits above the bottom bar rl; in portrait it hangs
            // below the top bar rlTop.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llMenu.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, R.id.rl);
            params.removeRule(RelativeLayout.BELOW);
            // 全屏
            ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            tvMenu.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.VISIBLE);
            tvMenu1.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llMenu.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.rlTop);
            params.removeRule(RelativeLayout.ABOVE);
            ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        // The branches above show tvMenu/ivArrow again, so a local file or one without a play url
        // hides the menu a second time.
        if(isLocal || isNoPlayUrl){
            doLocalHideMenu();
        }
        changeVideoSize();
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("mediaPlayer", "surface surfaceCreated");
        // A recreated surface gets a new holder, so the stored one is replaced before it is
        // attached to the player.
        surfaceHolder = holder;
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        try {
            /**
             * 如果通过返回键退出，mediaPlayer的状态为stop，
             * 这时，通过屏幕锁屏后再解锁或者应用切换会到后台时surface会先destroy再create
             * 如果mediaPlayer状态不是started，mediaPlayer.setDisplay(surfaceHolder)会出现异常
             */
            if (isSurfaceDestroyed) {
                isSurfaceDestroyed = false;
                /**
                 * 如果这时mediaPlayer状态为stoped，则此处不在弹出流量提示
                 */
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if(TextUtils.isEmpty(url)){
                    return;
                }
                // Re-selecting the stored type goes through doPrepareUrl, whose reset brings the
                // stopped player back to Idle before the new setDataSource.
                doPlayType(type);
                return;
            }
            // Dimensions are stored in portrait terms, so a surface first measured in landscape
            // has its sides swapped.
            if (!isLandscape()) {
                surfaceWidth = surfaceView.getWidth();
                surfaceHeight = surfaceView.getHeight();
            }else{
                surfaceWidth = surfaceView.getHeight();
                surfaceHeight = surfaceView.getWidth();
            }
            /**非wifi网络、加载未触发*/
            if (NetworkUtil.isMobileNetType(this)) {
                // On mobile data, autoplay asks for confirmation right away; otherwise a banner
                // shows the file size and waits for a tap.
                if (isAutoPlay) {
                    doShowDialog();
                } else {
                    // contentSize is a decimal byte count; when it cannot be parsed the size
                    // banner is skipped. Example:
                    // 5242880 bytes gives 5120 KB and "5.0"; 512000 bytes gives about 0.49, which
                    // "#.0" renders as ".5", so the prefix makes "0.5".
                    try {
                        long kb = Long.parseLong(data.contentSize) / 1024;
                        double dou = (double) kb;
                        double m = dou / 1024;
                        DecimalFormat format = new DecimalFormat("#.0");
                        String size = format.format(m);
                        size = size.startsWith(".") ? "0" + size : size;
                        tvNet.setText(size + "M   流量");
                        tvNet.setVisibility(View.VISIBLE);
                        ivPlayCenter.setVisibility(View.GONE);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (mediaPlayer != null) {
                // The placeholder from initData is released before a player with listeners is
                // built for this surface.
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            // Errors are only logged; returning true marks them handled, so the completion
            // listener is not called for an error.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Log.e("onError", "onError  what = " + what + "  extra =" + extra + "   mediaPlayer.isPlaying()  =  " + mediaPlayer.isPlaying());
                return true;
            });

            // On completion the bar and elapsed time are set to the full duration and the icons go
            // back to play.
            mediaPlayer.setOnCompletionListener((mp) -> {
                tvLeft.setText(getTime(seconds));
                seekBar.setProgress(seconds);
                tvLeft.removeCallbacks(progressTicker);
                ivPlay.setImageResource(R.mipmap.play_white);
                ivPlayCenter.setImageResource(R.mipmap.icon_play);
            });
            //设置SeekBar状态变化监听事件
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Progress updates resume a second after the user lets go of the bar.
                    tvLeft.postDelayed(progressTicker, 1000);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override

                public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                    Log.e("onProgressChanged", " fromUser = " + fromUser);
                    // Only user drags seek, and only after preparation, so the ticker's own
                    // setProgress calls do not trigger seeks.
                    if (fromUser && isPrepared) {
                        CloudSdkVideoPlayActivity.this.position = seekBar.getProgress();
                        tvLeft.removeCallbacks(progressTicker);
                        tvLeft.setText(getTime(CloudSdkVideoPlayActivity.this.position));
                        // Progress is in seconds and seekTo takes milliseconds, so 42 becomes
                        // 42000.
                        int time = CloudSdkVideoPlayActivity.this.position * 1000;

                        mediaPlayer.seekTo(time);
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Autoplay without mobile data starts at once; doClickPlayBtn chooses the first available
        // quality and prepares it.
        if (!NetworkUtil.isMobileNetType(this) && isAutoPlay) {
            doClickPlayBtn();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("mediaPlayer", "surface changed   width  =   " + width + "   height  =" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("mediaPlayer", "surface destroyed");
        isSurfaceDestroyed = true;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Saves the position and stops; a stopped player must be re-prepared, which the
            // recreate branch of surfaceCreated does.
            position = mediaPlayer.getCurrentPosition() / 1000;
            mediaPlayer.stop();
        }
    }


    /**
     * Reads the current resource configuration, so it reflects a rotation once the system has
     * applied it.
     */
    public boolean isLandscape() {
        return this.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }
}
