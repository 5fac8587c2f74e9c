/*
 * Binds local video entries (VideoInfoBean) into square grid cells, each showing a rounded
 * thumbnail loaded by Glide from the file path, a formatted duration and a selection checkmark.
 * Tapping the checkmark flips the bean's isSelected flag in place, redraws the icon and reports
 * the new state through the optional OnItemSelectChangeListener. The adapter keeps no selection
 * count of its own, so the host learns of changes only through that listener.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoInfoBean;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.trans.R;

import java.io.File;

public class VideoItemAdapter extends RecyclerBaseAdapter<VideoInfoBean, VideoItemAdapter.ViewHolder> {
    private OnItemSelectChangeListener mOnItemSelectChangeListener;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        VideoInfoBean item = getItem(position);
        holder.tv_duration.setText(SystemUtil.formatTime(item.duration));
        // Glide first shows a thumbnail request at half the target size. It center-crops before
        // rounding, so the 4 dp corners are cut on the cropped square.
        Glide.with(holder.itemView.getContext()).load(Uri.fromFile(new File(item.path))).thumbnail(0.5f).transform(
                        new CenterCrop(),
                        new RoundedCorners(SystemUtil.dip2px(holder.itemView.getContext(),4f))
                ).into(holder.img_content);
        holder.img_select.setImageResource(item.isSelected ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
        // The click listener is set again on every bind and captures this position's bean, so a
        // recycled holder toggles the bean it currently shows. The listener receives only the new
        // flag, not the item or position.
        holder.img_select.setOnClickListener(v -> {
            item.isSelected = !item.isSelected;
            holder.img_select.setImageResource(item.isSelected ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
            if (mOnItemSelectChangeListener != null) {
                mOnItemSelectChangeListener.onItemSelectChange(item.isSelected);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_holder_local_video_item, parent, false));
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        private ContentResolver contentResolver;
        private ImageView img_content;
        private ImageView img_select;
        private TextView tv_duration;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            contentResolver = context.getContentResolver();
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Width and height get the same value, which makes the cell square. The value is the
            // screen width minus dip2px(36), split into four columns: a 1080 px screen with a 108
            // px margin gives 243 px. This relies on the root already having layout params, which
            // inflating with the parent provides.
            layoutParams.height = layoutParams.width = (SystemUtil.getScreenWith(context) - SystemUtil.dip2px(context, 36f)) / 4;
            img_content = itemView.findViewById(R.id.img_content);
            img_select = itemView.findViewById(R.id.img_select);
            tv_duration = itemView.findViewById(R.id.tv_duration);
        }
    }

    /**
     * Passing null clears the listener; toggles still change the bean but report nothing.
     */
    public void setOnItemSelectChangeListener(OnItemSelectChangeListener onItemSelectChangeListener) {
        mOnItemSelectChangeListener = onItemSelectChangeListener;
    }

    public interface OnItemSelectChangeListener {
        void onItemSelectChange(boolean isSelected);
    }
}
