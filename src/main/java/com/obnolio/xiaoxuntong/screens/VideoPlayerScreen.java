/*
 * Plays one video full screen, taking its path and preview image from the VideoDraftManager
 * singleton. onCreateView enters full screen, gives the path and preview to VideoPlayerView, calls
 * checkSource and shows the duration. A state listener then maps the player's numeric states onto
 * the play button icon, the time text and the control bar. Tapping the video, state 4 and back all
 * leave through onBack, which cancels full screen, pops the back stack and clears the draft
 * manager. The draft manager's state is also saved and restored through the fragment's instance
 * map.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.forum.VideoDraftManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.VideoPlayerView;

import java.util.HashMap;

public class VideoPlayerScreen extends BaseScreenFragment {
    public static final String TAG = "VideoPlayerScreen";
    private VideoPlayerView player;
    private TextView timeText;
    private ImageView playButton;
    private LinearLayout controlLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.info("dcc", "VideoPlayerScreen onCreateView()");
        setFullScreen();
        // Inflated with a null parent, so the root view's layout parameters are not resolved
        // against any container.
        View view = inflater.inflate(AppResources.LayoutRes.video_player_layout, null);
        player = (VideoPlayerView) view.findViewById(AppResources.IdRes2.video_player);
        timeText = (TextView) view.findViewById(AppResources.IdRes2.time);
        playButton = (ImageView) view.findViewById(AppResources.IdRes2.start_bt);
        controlLayout = (LinearLayout) view.findViewById(AppResources.IdRes2.control_linlay);
        // The play button only calls play; its icon changes arrive later through the state
        // listener.
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                player.play();
            }
        });
        // A tap anywhere on the video leaves the screen instead of pausing or resuming.
        player.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        player.setOnVideoStateListener(new VideoPlayerView.VideoStateListener() {

            @Override
            public void onStateChanged(int state, String arg1) {
                // State 0 carries text for timeText, and empty text is ignored. States 1 and 6
                // show the stop icon, and states 2, 3 and 100 show the start icon. States 5 and 6
                // hide and show the control bar, and state 4 leaves the screen with a toast. Any
                // other state is ignored.
                switch (state) {
                    case 0:
                        if (!TextUtils.isEmpty(arg1))
                            timeText.setText(arg1);
                        break;
                    case 1:
                        playButton.setImageResource(AppResources.DrawableRes2.video_play_stop);
                        break;
                    case 2:
                    case 3:
                        playButton.setImageResource(AppResources.DrawableRes2.video_play_start);
                        break;
                    case 100:
                        playButton.setImageResource(AppResources.DrawableRes2.video_play_start);
                        break;
                    case 4://文件不存在
                        Toast.makeText(engine.getActivity(), "文件不存在！", Toast.LENGTH_SHORT).show();
                        onBack();
                        break;
                    case 5://hide layout
                        controlLayout.setVisibility(View.INVISIBLE);
                        break;
                    case 6:
                        controlLayout.setVisibility(View.VISIBLE);
                        playButton.setImageResource(AppResources.DrawableRes2.video_play_stop);
                        break;
                    default:
                        break;
                }
            }
        });
        // The player gets its URL and preview image before checkSource runs. The first time text
        // is the player's duration read after that call and formatted by AppUtils.formatDuration.
        String videoUrl = VideoDraftManager.getInstance().getVideoPath();
        AppLog.info("itper", "videoUrl = " + videoUrl);
        player.setVideoUrl(videoUrl);
        player.setPreviewImagePath(VideoDraftManager.getInstance().getPreviewImagePath());
        player.checkSource();
        timeText.setText(AppUtils.formatDuration(player.getVideoDuration()));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void handleMessage(Bundle data) {
    }

    @Override
    public void onBack() {
        // The draft is cleared only after popBackStackAndRestore. Any download in progress is
        // cancelled separately in onDestroyView.
        cancelFullScreen();
        AppLog.info("itper", "VideoPlayerScreen..managerBackToStack()");
        engine.popBackStackAndRestore();
        VideoDraftManager.getInstance().clear();
    }

    @Override
    protected void onSaveInstanceMap(HashMap<String, Object> map) {
        AppLog.info("dcc", "MessageListScreen onSaveInstanceMap()");
        VideoDraftManager.getInstance().saveState(map);
    }

    @Override
    protected void onRestoreInstanceMap(HashMap<String, Object> map) {
        AppLog.info("dcc", "MessageListScreen onRestoreInstanceMap()");
        VideoDraftManager.getInstance().restoreState(map);
    }

    @Override
    public void refresh(boolean clearStack) {
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.info("itper", "onStop()");
    }

    //取消下载数据
    @Override
    public void onDestroyView() {
        // player is null only if onCreateView never ran. Otherwise cancelDownload is called before
        // the view is torn down.
        if (player != null) {
            player.cancelDownload();
        }
        super.onDestroyView();
    }

    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
