/*
 * Shows the detail of one inspection whose id arrives in the screen arguments. setupViews builds a
 * header with attendance and date text and three lists for images, audio and video, and puts score
 * items in the main list below it. loadInspectionDetail then fetches the detail and fills each
 * adapter from the first result. Tapping an image or video stores its URLs in a shared singleton
 * before opening another screen. Tapping an audio row downloads the file and plays it through
 * PlaybackController, whose callbacks start and reset the tapped row's animation.
 */
package com.obnolio.xiaoxuntong.screens.inspection;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners;
import com.obnolio.xiaoxuntong.inspection.adapter.ContentItemAdapter;
import com.obnolio.xiaoxuntong.inspection.adapter.MediaProgressAdapter;
import com.obnolio.xiaoxuntong.inspection.adapter.ScoreItemAdapter;
import com.obnolio.xiaoxuntong.audio.PlaybackController;
import com.obnolio.xiaoxuntong.databinding.ClassInspectionDetailBinding;
import com.obnolio.xiaoxuntong.forum.UploadImageState;
import com.obnolio.xiaoxuntong.forum.VideoDraftManager;
import com.obnolio.xiaoxuntong.manager.InspectionManager.InspectionManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.DateUtil2;
import com.obnolio.xiaoxuntong.widget.AudioImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements PlaybackCallback so the PlaybackController created with this fragment reports
 * onPrepared, onCompletion and onError back here.
 */
public class ClassInspectionDetailScreen extends BaseScreenFragment implements PlaybackController.PlaybackCallback {

    private ClassInspectionDetailBinding binding;
    private TextView attendanceText, dateText;
    private ContentItemAdapter imageAdapter;
    private MediaProgressAdapter audioAdapter, videoAdapter;
    /**
     * Holds the whole response list, but only its first element is ever displayed.
     */
    private ArrayList<AckInspectionDetail> inspectionDetails;
    private ScoreItemAdapter itemAdapter;

    /**
     * Read from the arguments in setupViews; getLong returns 0 when the key is absent, and that 0
     * is sent as is.
     */
    private long inspectId;
    private String audioPath = "";
    /**
     * Created lazily in loadInspectionDetail; stopAudio checks it for null because it may not
     * exist yet.
     */
    private PlaybackController player;
    /**
     * Animation view of the audio row tapped last; null until the first tap.
     */
    private AudioImageView audioImg;

    /**
     * Both callbacks dismiss the progress indicator first, so a failure just leaves the header and
     * lists empty with no message.
     */
    private void loadInspectionDetail(){
        if(null == player){
            player = new PlaybackController(this);
        }
        showInProgress(AppResources.StringRes2.inspection_loading, true, true);
        InspectionManager manager = InspectionManager.Companion.getInstance(mContext);
        manager.getInspectionDetail(ServerConfig.queryInspectInfoUrl, inspectId, new AckHttpCallback() {
            @Override
            public void onException(Throwable e) {
                cancelInProgress();
            }

            @Override
            public void onSuccess(AckBase t, String raw) {
                cancelInProgress();
                // A null or empty list skips the block, so nothing is shown.
                inspectionDetails = (ArrayList<AckInspectionDetail>) t.data;
                if(null != inspectionDetails && !inspectionDetails.isEmpty()){
                    AckInspectionDetail detail = inspectionDetails.get(0);
                    attendanceText.setText(String.valueOf(detail.description));
                    // addTime is treated as milliseconds since the epoch, which is what the
                    // Date(long) constructor expects.
                    dateText.setText(DateUtil2.formatDate(new Date(detail.addTime)));
                    List<AckInspectionDetail.ContentItem.ContentItemDetail> contentList ;
                    // item types: 3 images, 4 audio, 5 video
                    for(AckInspectionDetail.ContentItem item : detail.itemList){
                        contentList = item.contentItemDetail;
                        if(item.itemType == 3){
                            imageAdapter.setItems(item.contentItemDetail);
                        }else if(item.itemType == 4){
                            audioAdapter.setItems(contentList);
                        }else if(item.itemType == 5){
                            videoAdapter.setItems(contentList);
                        }
                    }
                    // The score items fill the main list, which shows the header built in
                    // setupViews above them.
                    itemAdapter.setItems(detail.items);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void setupViews(LayoutInflater inflater, ViewGroup container) {
        binding.topBar.setMode(1);
        Bundle extras = getArguments();
        binding.topBar.getTitle().setText(extras.getString("title", "巡检项目"));
        inspectId = extras.getLong("inspectId");
        binding.topBar.getLeftBtn().setVisibility(View.VISIBLE);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Inflated against container only for its layout params; it is attached later through
        // itemAdapter.setHeaderView.
        View headerView = inflater.inflate(AppResources.LayoutRes.header_class_inspection_detail, container, false);
        RecyclerView listImgView = (RecyclerView) headerView.findViewById(AppResources.IdRes2.rv_img_list);
        RecyclerView auidoListView = (RecyclerView) headerView.findViewById(AppResources.IdRes2.rv_audio_list);
        RecyclerView videoListView = (RecyclerView) headerView.findViewById(AppResources.IdRes2.rv_video_list);

        attendanceText = (TextView) headerView.findViewById(AppResources.IdRes2.tv_student_attendance);
        dateText = (TextView) headerView.findViewById(AppResources.IdRes2.tv_inspection_date);

        // Images and videos scroll horizontally, while audio rows stack vertically.
        listImgView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        auidoListView.setLayoutManager(new LinearLayoutManager(getContext()));
        videoListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        imageAdapter = new ContentItemAdapter(getContext());
        // The second argument matches the item types used in loadInspectionDetail: 4 for audio and
        // 5 for video.
        audioAdapter = new MediaProgressAdapter(getContext(), 4);
        videoAdapter = new MediaProgressAdapter(getContext(), 5);

        listImgView.setAdapter(imageAdapter);
        auidoListView.setAdapter(audioAdapter);
        videoListView.setAdapter(videoAdapter);

        itemAdapter = new ScoreItemAdapter(getContext());
        binding.recyclerView.setAdapter(itemAdapter);

        itemAdapter.setHeaderView(headerView);
    }

    /**
     * Progress updates are ignored and failures are only printed. On success the response data is
     * a local file path, and an empty path means nothing plays.
     */
    private void playAudio(String fileUrl) {
        HttpController.INSTANCE.downloadFileByRange(fileUrl, new HttpProgressCallback() {
            @Override
            public void onException(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void progress(long soFarBytes, long totalBytes, boolean done) {

            }

            @Override
            public void onSuccess(MSBaseResponse t, String raw) {
                if(MSUtil.checkObjNotNull(t)){
                    MSResponse<String> response = (MSResponse<String>) t;
                    audioPath = response.data;
                    AppLog.verbose("PlayAudio", "audioPath=" + audioPath);
                    if(!TextUtils.isEmpty(audioPath)) {
                        // Any clip already playing is stopped before the new path starts, so two
                        // clips never overlap.
                        stopAudio();
                        player.startPlaybackFromPath(audioPath, -1);
                    }
                }
            }
        });
    }

    /**
     * Needs the adapters from setupViews; calling it first would dereference null adapters.
     */
    private void bindListeners() {
        binding.topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.goBackDefault();
            }
        });

        imageAdapter.setOnItemClickListener(new AdapterListeners.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, Object item) {
                if (null != item && item instanceof AckInspectionDetail.ContentItem.ContentItemDetail) {
                    // Collects the URLs of every image in adapter order and stores the tapped
                    // position alongside them in UploadImageState, which the next screen can read.
                    List<AckInspectionDetail.ContentItem.ContentItemDetail> list = imageAdapter.getItems();
                    ArrayList<String> pathList = new ArrayList<>();
                    for (AckInspectionDetail.ContentItem.ContentItemDetail detail : list) {
                        pathList.add(detail.url);
                    }
                    UploadImageState.getInstance().setPathList(pathList);
                    UploadImageState.getInstance().setCount(position);
                    engine.showScreenWithHistory(70);
                }
            }
        });

        // The previous row's animation is reset before the tapped row becomes audioImg, so at most
        // one row animates. onPrepared starts the animation and onCompletion resets it.
        audioAdapter.setOnItemClickListener(new AdapterListeners.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, Object item) {
                if (null != item && item instanceof AckInspectionDetail.ContentItem.ContentItemDetail) {
                    if(audioImg != null){
                        audioImg.resetPlayingAnim();
                    }
                    audioImg = (AudioImageView) view.findViewById(AppResources.IdRes2.aiv_audio_anim);
                    playAudio(((AckInspectionDetail.ContentItem.ContentItemDetail)item).url);
                }
            }
        });

        videoAdapter.setOnItemClickListener(new AdapterListeners.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, Object item) {
                if (null != item && item instanceof AckInspectionDetail.ContentItem.ContentItemDetail) {
                    // The video URL and its thumbnail are handed over through VideoDraftManager
                    // rather than screen arguments.
                    VideoDraftManager.getInstance().setVideoPath(((AckInspectionDetail.ContentItem.ContentItemDetail)item).url);
                    VideoDraftManager.getInstance().setPreviewImagePath(((AckInspectionDetail.ContentItem.ContentItemDetail)item).thumbUrl);
                    engine.showScreenWithHistory(181);
                }
            }
        });
    }

    @Override
    public void handleMessage(Bundle extras) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBack() {
        engine.goBackDefault();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle extras) {
        binding = ClassInspectionDetailBinding.inflate(inflater, container, false);
        setupViews(inflater, container);
        loadInspectionDetail();
        bindListeners();
        return binding.getRoot();
    }

    private void stopAudio(){
        if(null != player){
            player.stopPlayback();
        }
    }

    @Override
    public void onDestroyView() {
        stopAudio();
        super.onDestroyView();
    }

    @Override
    public void refresh(boolean forwardcall) {
    }

    @Override
    public void onPrepared(int duration) {
        if(null != audioImg){
            audioImg.startPlayingAnim();
        }
    }

    @Override
    public void onError(int errorId, String errorDes, int errorType) {

    }

    @Override
    public void onCompletion(int duration) {
        if(null != audioImg){
            audioImg.resetPlayingAnim();
        }
    }
}
