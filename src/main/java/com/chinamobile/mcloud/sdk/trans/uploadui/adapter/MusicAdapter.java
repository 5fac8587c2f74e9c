/*
 * Lists local audio files for upload, each row showing the name, the bean's date formatted as
 * "yyyy-MM-dd HH:mm" and a selection tick that mirrors isSelected.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.localfile.MusicBean;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.trans.R;

public class MusicAdapter extends RecyclerBaseAdapter<MusicBean, MusicAdapter.ViewHolder> {


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        MusicBean item = getItem(position);
        holder.tv_name.setText(item.name == null ? "" : item.name);
        // tv_size receives the formatted date string, not a size, so the row's second line shows a
        // date in the same pattern as the document list.
        holder.tv_size.setText(DateUtil.format(item.date, "yyyy-MM-dd HH:mm"));
        // Only the isSelected flag drives the tick image; this adapter sets no click handling of
        // its own.
        holder.img_select.setImageResource(item.isSelected ? R.mipmap.file_item_selected : R.mipmap.file_item_selected_normal);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_upload_loc_music, parent, false));
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name, tv_size;
        private ImageView img_select;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.tv_name = itemView.findViewById(R.id.tv_name);
            this.tv_size = itemView.findViewById(R.id.tv_size);
            this.img_select = itemView.findViewById(R.id.img_select);
        }
    }

}
