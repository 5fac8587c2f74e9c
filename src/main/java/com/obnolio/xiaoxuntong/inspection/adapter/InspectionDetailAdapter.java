/*
 * Lists inspection progress reports, each with reporter name, time, description and three nested
 * media lists for images, audio and videos. Each bind builds three MediaProgressAdapter instances
 * of types 3, 4 and 5 and routes the report's content items to them by their itemType. Media
 * clicks go to one OnMediaClickListener with the media type, the report's row position, the media
 * position and the adapter. One audio animation view is tracked across all rows, so clicking
 * another clip resets the previous one.
 */
package com.obnolio.xiaoxuntong.inspection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ack.inspection.AckInspectionDetail;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;
import com.obnolio.xiaoxuntong.util.DateUtil2;
import com.obnolio.xiaoxuntong.widget.AudioImageView;

import java.util.Date;
import java.util.List;

/**
 * 查看检查进度适配器
 */
public class InspectionDetailAdapter extends BaseRecyclerAdapter<AckInspectionDetail> {
    private OnMediaClickListener listener;
    /**
     * Animation view of the audio cell clicked last, shared across every report row; pauseAudio
     * resets it.
     */
    private AudioImageView currentAudioView;

    public InspectionDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_handle_progress, parent, false));
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, AckInspectionDetail data) {
        holder.setText(R.id.tv_report_name, data.inspectUserName);
        // addTime is read as milliseconds since the epoch by the Date constructor.
        holder.setText(R.id.tv_report_date, DateUtil2.format(DateUtil2.dateTimeFormat, new Date(data.addTime)));
        holder.setText(R.id.tv_report_desc, data.description);

        RecyclerView rvImageList = (RecyclerView) holder.findView(R.id.rv_image_list);
        RecyclerView rvAudioList = (RecyclerView) holder.findView(R.id.rv_audio_list);
        RecyclerView rvVideoList = (RecyclerView) holder.findView(R.id.rv_video_list);

        rvImageList.setLayoutManager(new GridLayoutManager(context, 3));
        MediaProgressAdapter imageAdapter = new MediaProgressAdapter(context, 3);
        rvImageList.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(new AdapterListeners.OnItemClickListener() {
            @Override
            public void onClick(View v, int position2, Object data) {
                // listener is called without a null check, so setListener must run before any
                // media can be clicked; position is the outer report row and position2 the image
                // inside it.
                listener.onMediaClick(3, position, position2, data, imageAdapter);
            }
        });

        rvAudioList.setLayoutManager(new LinearLayoutManager(context));
        MediaProgressAdapter audioAdapter = new MediaProgressAdapter(context, 4);
        rvAudioList.setAdapter(audioAdapter);
        audioAdapter.setOnItemClickListener(new AdapterListeners.OnItemClickListener() {
            @Override
            public void onClick(View v, int position2, Object data) {
                // Resetting the old view before replacing it keeps only one audio cell animating
                // at a time, even across different reports.
                if (currentAudioView != null) {
                    currentAudioView.resetPlayingAnim();
                }
                currentAudioView = v.findViewById(R.id.aiv_audio_anim);
                listener.onMediaClick(4, position, position2, data, audioAdapter);
            }
        });

        rvVideoList.setLayoutManager(new GridLayoutManager(context, 5));
        MediaProgressAdapter videoAdapter = new MediaProgressAdapter(context, 5);
        rvVideoList.setAdapter(videoAdapter);
        videoAdapter.setOnItemClickListener(new AdapterListeners.OnItemClickListener() {
            @Override
            public void onClick(View v, int position2, Object data) {
                listener.onMediaClick(5, position, position2, data, videoAdapter);
            }
        });

        // A null itemList leaves all three lists empty; item types other than 3, 4 and 5 are
        // ignored, and if two items share a type the later one replaces the earlier list.
        if (data.itemList != null) {
            for (AckInspectionDetail.ContentItem item : data.itemList) {
                List<AckInspectionDetail.ContentItem.ContentItemDetail> list = item.contentItemDetail;
                if (item.itemType == 3) {
                    imageAdapter.setItems(list); // 更新图片显示
                } else if (item.itemType == 4) {
                    audioAdapter.setItems(list); // 更新音频显示
                } else if (item.itemType == 5) {
                    videoAdapter.setItems(list); // 更新视频显示
                }
            }
        }
    }

    public void setListener(OnMediaClickListener listener) {
        this.listener = listener;
    }

    public void stopAudio() {
        if (currentAudioView != null) {
            currentAudioView.startPlayingAnim();
        }
    }

    public void pauseAudio() {
        if (currentAudioView != null) {
            currentAudioView.resetPlayingAnim();
        }
    }

    public interface OnMediaClickListener {
        /**
         * classType is 3 for images, 4 for audio and 5 for video, matching the itemType values
         * routed in bindData.
         */
        void onMediaClick(int classType, int firstPos, int secondPos, Object data, MediaProgressAdapter adapter);
    }
}
