/*
 * Lists local video folders, showing each folder's name, its item count and a rounded,
 * centre-cropped frame from its first video. Unlike the picture album list it keeps no selection
 * state and has no trailing icon, though it inflates the same row layout.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoFolderBean;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.trans.R;

import java.io.File;

public class ChooseVideoAlbumAdapter extends RecyclerBaseAdapter<VideoFolderBean, ChooseVideoAlbumAdapter.ViewHolder> {


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        VideoFolderBean item = getItem(position);
        holder.tv_name.setText(item.name == null ? "" : item.name);
        holder.tv_count.setText(String.valueOf(item.count));
        // Glide first shows a copy at 40% of the target size while the full frame from
        // firstVideoPath loads. The corner radius is 4dp converted to pixels.
        Glide.with(holder.itemView.getContext()).load(Uri.fromFile(new File(item.firstVideoPath))).thumbnail(0.4f).transform(new CenterCrop(), new RoundedCorners(SystemUtil.dip2px(holder.itemView.getContext(), 4))).into(holder.img_content);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_choose_album, parent, false));
    }


    /**
     * Binds only the thumbnail and the two text views of the shared album row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView img_content;
        private TextView tv_name, tv_count;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_content = itemView.findViewById(R.id.img_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_count = itemView.findViewById(R.id.tv_count);
        }
    }
}
