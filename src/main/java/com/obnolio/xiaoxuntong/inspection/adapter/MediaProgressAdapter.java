/*
 * Renders one kind of media attachment, chosen by the type passed to the constructor: 3 for image
 * thumbnails, 4 for audio clips and 5 for video previews. The same type selects both the inflated
 * layout and the binding branch, so only these three values produce a view holder. Audio cells are
 * widened in proportion to their duration, and video cells show the duration as minutes and
 * seconds.
 */
package com.obnolio.xiaoxuntong.inspection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Locale;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ack.inspection.AckInspectionDetail;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 查看图片视频等 进度 的适配器
 */
public class MediaProgressAdapter extends BaseRecyclerAdapter<AckInspectionDetail.ContentItem.ContentItemDetail> {
    /**
     * Fixed at construction; the adapter cannot switch between media kinds afterwards.
     */
    private int mediaType;
    private int audioMaxWidth;
    /** 语音长度基础宽度 */
    private int audioBaseWidth;

    public MediaProgressAdapter(Context context, int mediaType) {
        super(context);
        this.mediaType = mediaType;
        // Both widths are read in pixels from dimension resources, once per adapter.
        this.audioBaseWidth = this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_audio_dimen);
        this.audioMaxWidth = this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_audio_max_dimen);
    }

    /**
     * A 30 second clip gets base + max/2 and a 60 second clip base + max; longer clips keep
     * growing because nothing caps the result.
     */
    private void setAudioWidth(int length, View view) {
        // 每秒钟增加最大宽度的 1/60
        view.getLayoutParams().width = (int) (audioBaseWidth + (length * 1.0f / 60) * audioMaxWidth);
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerViewHolder holder = null;
        if (mediaType == 3) {
            holder = new RecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_handle_progress_image, parent, false));
        } else if (mediaType == 4) {
            holder = new RecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_handle_progress_audio, parent, false));
        } else if (mediaType == 5) {
            holder = new RecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_handle_progress_video, parent, false));
        }
        return holder;
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, AckInspectionDetail.ContentItem.ContentItemDetail contentData) {
        if (mediaType == 3) {
            RequestOptions requestOptions = new RequestOptions();
            // A failed thumbnail load falls back to the default image.
            requestOptions.error(R.drawable.image_default);
            Glide.with(context).asBitmap().apply(requestOptions).load(contentData.thumbUrl)
                    .into((ImageView) holder.findView(R.id.iv_inspection_image));
        } else if (mediaType == 4) {
            // The raw duration string is shown as is; when it does not parse as an integer the
            // exception is printed and the cell keeps its layout width.
            holder.setText(R.id.tv_audio_length, contentData.duration);
            try {
                int duration = Integer.parseInt(contentData.duration);
                setAudioWidth(duration, holder.findView(R.id.rl_play_audio));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mediaType == 5) {
            // The duration in seconds is shown as minutes and seconds, so "15" displays as
            // "00:15". A duration that does not parse is appended to a fixed minutes prefix.
            String videoTime = "00:" + contentData.duration;
            try {
                int seconds = Integer.parseInt(contentData.duration);
                // 75 seconds give 01:15; minutes are not wrapped into hours, so 3700 seconds give
                // 61:40.
                videoTime = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            holder.setText(R.id.tv_video_time, videoTime);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.error(R.drawable.image_default);
            Glide.with(context).asBitmap().apply(requestOptions).load(contentData.thumbUrl)
                    .into((ImageView) holder.findView(R.id.iv_video_preview));
        }
    }
}
