/*
 * Shows one inspection's details. onCreateView builds a header holding photo, audio and video
 * lists, places it above the process list, wires taps and then loads the detail from the server.
 * The first record of the response fills the header and status, and the remaining records fill the
 * process list. Photo and video taps put their data into the shared singletons UploadImageState
 * and VideoDraftManager before switching screens. Audio taps download the clip and play it through
 * a PlaybackController, whose callbacks drive the tapped row's animation; closing the abnormal
 * state and opening a processing report go through onClick from the data-bound layout.
 */
package com.obnolio.xiaoxuntong.screens.inspection;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.listener.HttpProgressCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.library.wrapper.retrofit.model.MSResponse;
import com.obnolio.library.wrapper.retrofit.util.MSUtil;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.inspection.AckInspectionDetail;
import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners.OnItemClickListener;
import com.obnolio.xiaoxuntong.inspection.adapter.ContentItemAdapter;
import com.obnolio.xiaoxuntong.inspection.adapter.InspectionDetailAdapter;
import com.obnolio.xiaoxuntong.inspection.adapter.MediaProgressAdapter;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.databinding.SchoolInspectionDetailBinding;
import com.obnolio.xiaoxuntong.forum.UploadImageState;
import com.obnolio.xiaoxuntong.forum.VideoDraftManager;
import com.obnolio.xiaoxuntong.manager.InspectionManager.InspectionManager;
import com.obnolio.xiaoxuntong.audio.PlaybackController;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.AudioImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡检详情
 */
public class InspectionDetailScreen extends BaseScreenFragment implements PlaybackController.PlaybackCallback, ClickHandler {

    private SchoolInspectionDetailBinding binding;
    /**
     * Holds the last detail response; after loading, its first record has been removed and the
     * rest are shown in the process list.
     */
    private ArrayList<AckInspectionDetail> detailList;
    private MediaProgressAdapter videoAdapter;
    private MediaProgressAdapter audioAdapter;
    private ContentItemAdapter photoAdapter;
    private PlaybackController audioPlayer;
    /**
     * Starts as the id from the screen arguments and is replaced by the id in the loaded detail;
     * closeAbnormal and the processing report use it.
     */
    private long inspectId;
    /**
     * Stays 0 until the detail loads; it is passed on to the processing report screen.
     */
    private int inspectCode;
    private TextView descriptionView;
    private InspectionDetailAdapter contentAdapter;
    private TextView processView;

    /**
     * Local path returned by the last audio download; an empty value means nothing is played.
     */
    private String audioPath = "";
    /**
     * Animation view of the tapped header audio row, or null when playback was started from a
     * process record, so onPrepared and onCompletion animate only header rows.
     */
    private AudioImageView currentAudioView;
    private TextView stateView;

    @Override
    public void refresh(boolean isOpen) {

    }

    private void bindListeners() {
        // Stops the clip before leaving, the same as onBack, so playback owned by this screen does
        // not go on after it is left.
        binding.topBar.getLeftLayout().setOnClickListener(v -> {
            stopAudio();
            engine.goBackDefault();
        });
        // Handles media taps inside process records: parentType is the record group's item type (3
        // photo, 4 audio, 5 video, as in loadDetail), and for photos the type argument is used as
        // the start index of the preview.
        contentAdapter.setListener((parentType, parentPosition, type, detailEntity, mediaProgressAdapter) -> {
            if (detailEntity instanceof AckInspectionDetail.ContentItem.ContentItemDetail) {
                AckInspectionDetail.ContentItem.ContentItemDetail detail = (AckInspectionDetail.ContentItem.ContentItemDetail) detailEntity;
                if (parentType == 3) {
                    previewImages(type, mediaProgressAdapter.getItems());
                } else if (parentType == 4) {
                    // Resets and drops any header row animation so the callbacks do not animate a
                    // header row for a clip started from a process record.
                    if (currentAudioView != null) {
                        currentAudioView.resetPlayingAnim();
                        currentAudioView = null;
                    }
                    playAudio(detail.url);
                } else if (parentType == 5) {
                    // The video and thumbnail paths go into the shared VideoDraftManager and must
                    // be set before engine.showScreenWithHistory(181) is called.
                    VideoDraftManager.getInstance().setVideoPath(detail.url);
                    VideoDraftManager.getInstance().setPreviewImagePath(detail.thumbUrl);
                    engine.showScreenWithHistory(181);
                }
            }
        });
        // A header photo tap previews the whole header photo list, starting at the tapped
        // position.
        photoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View view, int position, Object data) {
                if (data instanceof AckInspectionDetail.ContentItem.ContentItemDetail) {
                    previewImages(position, photoAdapter.getItems());
                }
            }
        });
        audioAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View view, int position, Object data) {
                if (data instanceof AckInspectionDetail.ContentItem.ContentItemDetail) {
                    // Stops the animation of the row played before so only the new row animates.
                    if (currentAudioView != null) {
                        currentAudioView.resetPlayingAnim();
                    }
                    // Capture the tapped row's animation view; onPrepared and onCompletion start
                    // and reset it.
                    currentAudioView = view.findViewById(AppResources.IdRes2.aiv_audio_anim);
                    playAudio(((AckInspectionDetail.ContentItem.ContentItemDetail) data).url);
                }
            }
        });
        videoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View view, int position, Object data) {
                if (data instanceof AckInspectionDetail.ContentItem.ContentItemDetail) {
                    VideoDraftManager.getInstance().setVideoPath(((AckInspectionDetail.ContentItem.ContentItemDetail) data).url);
                    VideoDraftManager.getInstance().setPreviewImagePath(((AckInspectionDetail.ContentItem.ContentItemDetail) data).thumbUrl);
                    engine.showScreenWithHistory(181);
                }
            }
        });
    }

    /**
     * 预览图片
     */
    private void previewImages(int position, List<AckInspectionDetail.ContentItem.ContentItemDetail> urlList) {
        // Keeps the list order, so the tapped position still points at the same image; an empty
        // list gives an empty path list.
        ArrayList<String> stringUrl = new ArrayList<>();
        for (AckInspectionDetail.ContentItem.ContentItemDetail detail : urlList) {
            stringUrl.add(detail.url);
        }
        UploadImageState.getInstance().setPathList(stringUrl);
        // The tapped index is stored as the count; both values must be set before engine.showScreenWithHistory(70) is
        // called.
        UploadImageState.getInstance().setCount(position);
        engine.showScreenWithHistory(70);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void initViews(LayoutInflater inflater, ViewGroup container) {
        binding.topBar.setMode(1);
        // The screen needs arguments: the bundle is read without a null check, the title falls
        // back to "巡检" and a missing inspectId reads as 0.
        Bundle bundle = getArguments();
        binding.topBar.getTitle().setText(bundle.getString("title", "巡检"));
        inspectId = bundle.getLong("inspectId");
        binding.topBar.getLeftBtn().setVisibility(View.VISIBLE);
        // The player is kept in a field and created once, so a recreated view reuses the same
        // instance.
        if (audioPlayer == null) {
            audioPlayer = new PlaybackController(this);
        }
        // Inflated against the container but not attached; setHeaderView at the end places it at
        // the top of the process list so it scrolls with it.
        View headerView = inflater.inflate(AppResources.LayoutRes.header_school_inspection_detail, container, false);
        RecyclerView rvImgList = headerView.findViewById(AppResources.IdRes2.rv_header_img_list);
        RecyclerView rvAudioList = headerView.findViewById(AppResources.IdRes2.rv_header_audio_list);
        RecyclerView rvVideoList = headerView.findViewById(AppResources.IdRes2.rv_header_video_list);
        descriptionView = headerView.findViewById(AppResources.IdRes2.tv_header_inspection_desc);
        stateView = headerView.findViewById(AppResources.IdRes2.tv_header_inspection_state);
        processView = headerView.findViewById(AppResources.IdRes2.tv_handle_process);
        rvImgList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvAudioList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Video thumbnails are laid out five per row.
        rvVideoList.setLayoutManager(new GridLayoutManager(getContext(), 5));
        photoAdapter = new ContentItemAdapter(getContext());
        // The second argument is the media type code, the same 4 (audio) and 5 (video) that
        // loadDetail matches against itemType.
        audioAdapter = new MediaProgressAdapter(getContext(), 4);
        videoAdapter = new MediaProgressAdapter(getContext(), 5);
        rvImgList.setAdapter(photoAdapter);
        rvAudioList.setAdapter(audioAdapter);
        rvVideoList.setAdapter(videoAdapter);

        // The process list must have its adapter before loadDetail runs, because the response is
        // written into contentAdapter.
        binding.processList.setLayoutManager(new LinearLayoutManager(getContext()));
        contentAdapter = new InspectionDetailAdapter(getContext());
        binding.processList.setAdapter(contentAdapter);
        contentAdapter.setHeaderView(headerView);
    }

    private void playAudio(String audioUrl) {
        // Downloads the clip by range; on success the response data is taken as the local path,
        // any current playback is stopped and the clip starts from that path with -1 passed as the
        // second argument. Exceptions are only printed and progress is ignored.
        HttpController.INSTANCE.downloadFileByRange(audioUrl, new HttpProgressCallback<String>() {

            @Override
            public void onException(Throwable th) {
                th.printStackTrace();
            }

            @Override
            public void onSuccess(MSBaseResponse<String> msResponse, String url) {
                if (MSUtil.checkObjNotNull(msResponse)) {
                    // The cast expects the response to be an MSResponse carrying the path string.
                    MSResponse<String> ms = (MSResponse<String>) msResponse;
                    audioPath = ms.data;
                    AppLog.verbose("PlayAudio", "audioPath" + "=" + audioPath);
                    // A null or empty path skips playback, though audioPath has already been
                    // overwritten with it.
                    if (!TextUtils.isEmpty(audioPath)) {
                        stopAudio();
                        audioPlayer.startPlaybackFromPath(audioPath, -1);
                    }
                }
            }

            @Override
            public void progress(long progress, long total, boolean done) {

            }
        });
    }

    /**
     * 加载巡检详情
     */
    private void loadDetail() {
        // The loading indicator is cancelled in both the success and the exception callback.
        showInProgress(AppResources.StringRes2.inspection_loading, true, true);
        InspectionManager.Companion.getInstance(mContext).getInspectionDetail(ServerConfig.queryInspectInfoUrl, inspectId, new AckHttpCallback() {

            @Override
            public void onException(Throwable th) {
                cancelInProgress();
            }

            @Override
            public void onSuccess(AckBase ackBase, String obj) {
                cancelInProgress();
                // A null or empty list leaves the header, status and lists as they were.
                detailList = (ArrayList<AckInspectionDetail>) ackBase.data;
                if (detailList != null && !detailList.isEmpty()) {
                    // The first record describes the inspection itself; its id and code replace
                    // the values the screen started with.
                    AckInspectionDetail inspection = detailList.get(0);
                    inspectId = inspection.inspectId;
                    inspectCode = inspection.inspectCode;
                    descriptionView.setText(String.valueOf(inspection.description));
                    // Each action button is shown only when the matching role flag (finishPerson,
                    // servicePerson) is set for this user.
                    binding.firstButton.setVisibility(inspection.finishPerson ? View.VISIBLE : View.GONE);
                    binding.secondButton.setVisibility(inspection.servicePerson ? View.VISIBLE : View.GONE);
                    // Example: with status 1, finishPerson false and servicePerson true, the state
                    // reads "异常" and the process layout is shown; with any other status the layout
                    // is hidden, and the state and process views show only when inspectStatus is
                    // not 0.
                    if (inspection.status == 1) {      //异常巡检
                        stateView.setText("异常");
                        binding.processLayout.setVisibility((inspection.finishPerson || inspection.servicePerson) ? View.VISIBLE : View.GONE);
                    } else {        //已完结巡检
                        binding.processLayout.setVisibility(View.GONE);
                        stateView.setText("已完结");
                        stateView.setTextColor(Color.parseColor("#FF33C69F"));
                        stateView.setBackgroundResource(AppResources.DrawableRes2.inspection_state_green_bg);
                        stateView.setVisibility(inspection.inspectStatus != 0 ? View.VISIBLE : View.GONE);
                        processView.setVisibility(inspection.inspectStatus != 0 ? View.VISIBLE : View.GONE);

                    }
                    // The itemType of each item picks the adapter; a later item of the same type
                    // replaces an earlier one, and other types are skipped. itemList is expected
                    // to be non-null.
                    for (AckInspectionDetail.ContentItem item : inspection.itemList) {
                        List<AckInspectionDetail.ContentItem.ContentItemDetail> dataList = item.contentItemDetail;
                        if (item.itemType == 3) {
                            photoAdapter.setItems(item.contentItemDetail);           //图片
                        } else if (item.itemType == 4) {
                            audioAdapter.setItems(dataList);                         //音频
                        } else if (item.itemType == 5) {
                            videoAdapter.setItems(dataList);                         //视频
                        }
                    }
                    // Example: with three records, the first fills the header and status and the
                    // process list shows the other two.
                    detailList.remove(0);
                    contentAdapter.setItems(detailList);
                }
            }
        });
    }

    /**
     * 关闭异常（关闭异常后结束巡检状态）
     */
    private void closeAbnormal() {
        // On errCode 0 the screen is marked finished in place without reloading. Otherwise the
        // server message is shown. A network error shows a short message.
        InspectionManager.Companion.getInstance(mContext).deleteInspection(ServerConfig.updateInspectInfoUrl, inspectId, new AckHttpCallback() {

            @Override
            public void onException(Throwable th) {
                showShortToast("关闭异常失败");
            }

            @Override
            public void onSuccess(AckBase ackBase, String obj) {
                // On errCode 0 the abnormal state is closed only on screen; inspectStatus and the
                // role flags are not re-read.
                if (ackBase.errCode == 0) {
                    binding.processLayout.setVisibility(View.GONE);
                    stateView.setText("已完结");
                    stateView.setBackgroundResource(AppResources.DrawableRes2.inspection_state_green_bg);
                } else {
                    showShortToast(ackBase.errMsg);
                }
            }
        });
    }

    private void stopAudio() {
        // The null check covers calls made before initViews has created the player.
        if (audioPlayer != null) {
            audioPlayer.stopPlayback();
        }
    }

    /**
     * 播放错误
     */
    @Override
    public void onError(int curPosition, String error, int errorCode) {
    }

    /***
     * 播放音频资源准备
     */
    @Override
    public void onPrepared(int duration) {
        // Starts the animation only for a header row, then calls stopAudio on the process list
        // adapter.
        if (currentAudioView != null) {
            currentAudioView.startPlayingAnim();
        }
        contentAdapter.stopAudio();
    }

    /**
     * 播放完成
     */
    @Override
    public void onCompletion(int completePosition) {
        // Resets the header row animation and calls pauseAudio on the process list adapter.
        if (currentAudioView != null) {
            currentAudioView.resetPlayingAnim();
        }
        contentAdapter.pauseAudio();
    }

    @Override
    public void handleMessage(Bundle bundle) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBack() {
        stopAudio();
        engine.goBackDefault();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void onClick(View view) {
        // Reached through the data-binding presenter set in onCreateView.
        int id = view.getId();
        if (id == AppResources.IdRes2.tv_close_abnormal) {      //关闭异常
            closeAbnormal();
        } else if (id == AppResources.IdRes2.tv_process_report) {   //处理上报
            // Before the detail has loaded, the report gets the argument inspectId and an
            // inspectCode of 0.
            Bundle data = new Bundle();
            data.putString("action", "create_exception_report");
            data.putLong("inspectId", inspectId);
            data.putInt("inspectCode", inspectCode);
            // The arguments are stored under this name before screen 173 is shown.
            engine.putScreenArgs(data, "ClassInspectionNewInstanceScreen");
            engine.showScreenWithHistory(173);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order matters: initViews needs the binding and creates the adapters, bindListeners
        // needs those adapters, and loadDetail runs last so its callback finds them.
        binding = SchoolInspectionDetailBinding.inflate(inflater, container, false);
        binding.setPresenter(this);
        initViews(inflater, container);
        bindListeners();
        this.loadDetail();
        return binding.getRoot();
    }
}
