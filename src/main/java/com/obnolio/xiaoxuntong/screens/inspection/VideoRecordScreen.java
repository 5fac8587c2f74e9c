/*
 * Recording step built on VideoRecorderScreen. When recording finishes it saves the video and
 * preview paths into VideoDraftManager and replaces main_frame with a VideoConfirmScreen. Going
 * back restores the window from fullscreen, clears the draft and hands off to the activity's back
 * handling. A "record_time" argument sets the recorder's maximum time and the displayed duration.
 */
package com.obnolio.xiaoxuntong.screens.inspection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.forum.VideoDraftManager;
import com.obnolio.xiaoxuntong.screens.VideoRecorderScreen;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.VideoRecorderView;

public class VideoRecordScreen extends VideoRecorderScreen {

    private TextView timeView;
    private VideoRecorderView videoRecorder;

    @Override
    public void finishRecording() {
        // Paths are stored in the shared draft before this fragment is replaced, so they remain
        // available after it is gone.
        VideoDraftManager.getInstance().setVideoPath(videoRecorder.getVideoPaht());
        VideoDraftManager.getInstance().setPreviewImagePath(videoRecorder.getPreviewImagePaht());

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // The confirm screen is given no arguments, so its recordType stays at the default 1.
        ft.replace(AppResources.IdRes2.main_frame, new VideoConfirmScreen());

        try {
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setCurrentScreen() {

    }

    @Override
    public void onBack() {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Clears the draft before leaving, so abandoned paths are not kept.
        VideoDraftManager.getInstance().clear();
        getActivity().onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getIntent().putExtra("current_fragment", this.getClass().getName());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        videoRecorder = view.findViewById(AppResources.IdRes2.video_recoder);
        timeView = view.findViewById(AppResources.IdRes2.time);

        Bundle args = getArguments();
        // The fallback 60 applies only if the key holds a non-int value, since presence is checked
        // first. Without the key, neither the recorder limit nor the time label is changed here.
        if (args != null && args.containsKey("record_time")) {
            int duration = args.getInt("record_time", 60);
            videoRecorder.setRecordMaxTime(duration);
            timeView.setText(AppUtils.formatDuration(duration));
        }

        return view;
    }
}
