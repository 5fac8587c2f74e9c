/*
 * Inner list for one day of recent changes, where each entry's type field picks both the row
 * layout and the view holder class. getItemViewType returns that type, onCreateViewHolder builds
 * the matching holder, and onBindViewHolder stores the entry's date on the holder before passing
 * the entry to the holder's own bind.
 */
package com.chinamobile.mcloud.sdk.main.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.adapter.viewholder.DocumentViewHolder;
import com.chinamobile.mcloud.sdk.main.adapter.viewholder.MainNewsBaseViewHolder;
import com.chinamobile.mcloud.sdk.main.adapter.viewholder.MusicViewHolder;
import com.chinamobile.mcloud.sdk.main.adapter.viewholder.OtherViewHolder;
import com.chinamobile.mcloud.sdk.main.adapter.viewholder.PictureViewHolder;
import com.chinamobile.mcloud.sdk.main.adapter.viewholder.VideoViewHolder;

public class MainPersonalNewsDayDataAdapter extends RecyclerBaseAdapter<McsTypeChangeInfo, MainNewsBaseViewHolder> {

    /**
     * A null entry yields -1, which onCreateViewHolder sends to the default branch, an
     * OtherViewHolder. Otherwise the type is narrowed to int.
     */
    @Override
    public int getItemViewType(int position) {
        McsTypeChangeInfo data = getItem(position);
        if (data == null) {
            return -1;
        } else {
            return (int) data.type;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MainNewsBaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        McsTypeChangeInfo data = getItem(position);
        if (data == null) {
            return;
        }

        // The date copied here is the day's date that MainPersonalNewsFragmentAdapter writes onto
        // each entry before handing the list over. It is set before the holder binds so the holder
        // can read it.
        holder.mCurrentDate = getItem(position).date;

        // 0 other, 1 picture, 2 voice, 3 video, 5 document
        switch (getItemViewType(position)) {
            case 0:
            case 1:
            case 2:
            case 3:
                holder.onBindViewHolder(data);
                break;
            case 5:
                holder.onBindViewHolder(data);
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public MainNewsBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MainNewsBaseViewHolder viewHolde = null;
        // Type 4, -1 and any unknown type fall to the default branch and reuse the "other" layout.
        switch (viewType){
            case 0:
                viewHolde =  new OtherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_news_other, parent, false));
                break;
            case 1:
                viewHolde = new PictureViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_news_picture, parent, false));
                break;
            case 2:
                viewHolde = new MusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_news_voice, parent, false));
                break;
            case 3:
                viewHolde = new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_news_video, parent, false));
                break;
            case 5:
                viewHolde = new DocumentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_news_document, parent, false));
                break;
            default:
                viewHolde =  new OtherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_news_other, parent, false));
                break;
        }
        return viewHolde;
    }
}
