/*
 * Shows the avatar portraits in a RecyclerView. Each row loads the item's URL through
 * CloudSdkGlideUtils and shows the check mark and stroke only when the item's selected flag is
 * set. Taps go to PortraitSelectedListener. The adapter keeps no selection of its own, so the
 * listener's owner must update the flags and call notifyDataSetChanged.
 */
package com.chinamobile.mcloud.sdk.sharegroup.edit.groupname;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.getsharegroupavatars.CloudSdkGroupPortrait;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkGlideUtils;
import com.chinamobile.mcloud.sdk.sharegroup.R;

public class CloudSdkGroupPortraitAdapter extends RecyclerBaseAdapter<CloudSdkGroupPortrait, CloudSdkGroupPortraitAdapter.ViewHolder> {
    private Context context;

    private PortraitSelectedListener listener;

    public CloudSdkGroupPortraitAdapter(Context context, PortraitSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CloudSdkGlideUtils.loadCropImagesNoAnimate(context, getItem(position).url, holder.ivGroupPortrait);
        // The check mark and the stroke both follow the same selected flag, so they always appear
        // together.
        holder.ivSelected.setVisibility(getItem(position).selected ? View.VISIBLE : View.GONE);
        holder.strokeView.setVisibility(getItem(position).selected ? View.VISIBLE : View.GONE);
        // A new click listener is set on every bind and captures the bound position. With a null
        // listener, taps are ignored.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPortraitSelected(position, getItem(position));
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_share_group_portrait_item, parent, false));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivGroupPortrait;
        View strokeView;
        ImageView ivSelected;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivGroupPortrait = itemView.findViewById(R.id.iv_group_portrait);
            strokeView = itemView.findViewById(R.id.view_stroke);
            ivSelected = itemView.findViewById(R.id.iv_selected);
        }
    }

    /**
     * Replaces the listener given to the constructor; passing null turns tap reporting off.
     */
    public void setSelectedListener(PortraitSelectedListener listener) {
        this.listener = listener;
    }

    public interface PortraitSelectedListener {
        void onPortraitSelected(int pos, CloudSdkGroupPortrait portrait);
    }
}
