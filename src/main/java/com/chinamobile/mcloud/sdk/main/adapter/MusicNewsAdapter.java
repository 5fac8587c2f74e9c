/*
 * Binds recent music entries into rows that show only the item's name and formatted size, and
 * leaves the layout's music image as inflated.
 */
package com.chinamobile.mcloud.sdk.main.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.main.R;

/**
 * 最近的音乐类Adapter
 *
 */
public class MusicNewsAdapter extends RecyclerBaseAdapter<McsContentItem,MusicNewsAdapter.ViewHolder> {

    /**
     * Parses with Long.parseLong, so only whole numbers work. "5120" is passed to formatSize, "0"
     * or "-3" gives "0B", and "12.5" or other non-integer text throws NumberFormatException out of
     * the bind.
     */
    private String getMByte(String str) {
        String mysize;
        if (TextUtils.isEmpty(str)) {
            return "0B";
        }
        long size = Long.parseLong(str);
        if (size > 0) {
            mysize = SystemUtil.formatSize(size);
        } else {
            mysize = "0B";
        }
        return mysize;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        McsContentItem item = getItem(position);
        // A null item or content info returns before any text is set.
        if(null == item) return;
        if(null == item.contentInfo) return;

        McsContentInfo info = item.contentInfo;
        holder.tv_name.setText(null == info.contentName?"":info.contentName);
        String strSize = info.contentSize;
        // A null size shows empty text, while an empty string reaches getMByte and shows "0B".
        holder.tv_size.setText(null == strSize ? "" : getMByte(strSize));

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_news_music,parent,false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_name;
        private TextView tv_size;
        private ImageView img_music;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_size = itemView.findViewById(R.id.tv_size);
            img_music = itemView.findViewById(R.id.img_music);
        }
    }
}
