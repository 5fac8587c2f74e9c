package com.chinamobile.mcloud.sdk.trans.uploadui.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.b_2;
import com.bumptech.glide.load.j;
import com.bumptech.glide.load.resource.bitmap.i;
import com.bumptech.glide.load.resource.bitmap.x;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoFolderBean;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.trans.R;

import java.io.File;

/**
 * Video folder list with no selection state. Rows show name, count and a cover, with no tick or
 * arrow handling.
 */
public class ChooseVideoAlbumAdapter extends RecyclerBaseAdapter<VideoFolderBean, ChooseVideoAlbumAdapter.ViewHolder> {


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        VideoFolderBean item = getItem(position);
        holder.tv_name.setText(item.name == null ? "" : item.name);
        holder.tv_count.setText(String.valueOf(item.count));
        // The cover comes from firstVideoPath, which must be non-null because new File(null)
        // throws NullPointerException.
        b_2.b(holder.itemView.getContext())
                .a(Uri.fromFile(new File(item.firstVideoPath)))
                .a(0.4f)
                .a(new j[]{new i(), new x(SystemUtil.dip2px(holder.itemView.getContext(), 4))})
                .a(holder.img_content);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_choose_album, parent, false));
    }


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
