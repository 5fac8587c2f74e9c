/*
 * Shows video thumbnails in square grid cells, marks each with the play icon and forwards
 * thumbnail taps to the item click listener kept by the base adapter. It shares the selection mode
 * of the picture list. The mode flag and a selected count are read and written by binding, the
 * select-icon listener and setManagerMode, and hasSelected reports whether the count is above
 * zero.
 */
package com.chinamobile.mcloud.sdk.main.adapter;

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
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.R;

/**
 * {@link MoreVideoAdapter}
 * 更多"视频"模块办法-Adapter
 *
 */

public class MoreVideoAdapter extends RecyclerBaseAdapter<McsContentItem, MoreVideoAdapter.ViewHolder> {
    /**
     * Selection mode flag; while it is false, every bind hides the select icon and clears the
     * item's flag.
     */
    private boolean mode_manager = false;
    /**
     * Running count of select taps minus deselect taps.
     */
    private int mSelectCount = 0;

    public boolean hasSelected() {
        return mSelectCount > 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final McsContentItem item = getItem(position);
        if(null == item) return;
        if(null == item.contentInfo) return;

        final McsContentInfo info = item.contentInfo;

        // The thumbnail is center-cropped to the cell and rounded with a radius of dip2px(context,
        // 4) pixels. The placeholder shape covers both loading and failure.
        Glide.with(holder.itemView.getContext()).load(info.thumbnailURL).transform(new CenterCrop(), new RoundedCorners(SystemUtil.dip2px(holder.itemView.getContext(),4))).placeholder(R.drawable.shape_placeholder_radius_4).error(R.drawable.shape_placeholder_radius_4).into(holder.img_content);
        // The cell layout is the same one the picture list inflates; here the play icon is made
        // visible on each bind.
        holder.img_play.setVisibility(View.VISIBLE);
        // Reports the position passed to this bind, and does nothing when no listener has been set
        // on the base adapter.
        holder.img_content.setOnClickListener((view) -> {
            if(null != MoreVideoAdapter.this.mOnItemClickListener){
                MoreVideoAdapter.this.mOnItemClickListener.onItemClick(view,position);
            }
        });

        holder.img_select.setVisibility(mode_manager?View.VISIBLE:View.GONE);
        // Clears a leftover flag once the mode is off, so rebinding never shows a stale selection.
        item.isSelected = mode_manager && item.isSelected;
        holder.img_select.setImageResource(item.isSelected?com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_blue:com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_false);
        // Replaced on every bind, so a tap always toggles the item this holder shows now.
        holder.img_select.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                item.isSelected = !item.isSelected;
                holder.img_select.setImageResource(item.isSelected?com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_blue:com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_false);
                mSelectCount += item.isSelected?1:-1;
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.chinamobile.mcloud.sdk.main.R.layout.adapter_pic_video_item,parent,false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView img_content;
        private ImageView img_play;
        private View view_bg;
        private TextView tv_more;
        private ImageView img_select;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The params exist because the view was inflated with the RecyclerView as parent. The
            // side is (screen width - dip2px(context, 40)) / 4: a 720 px screen with dip2px giving
            // 80 yields 160 px squares.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            int width = (SystemUtil.getScreenWith(itemView.getContext()) - SystemUtil.dip2px(itemView.getContext(),40)) / 4;
            params.height = params.width = width;
            img_content = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.img_content);
            img_play = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.img_play);
            view_bg = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.view_bg);
            tv_more = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.tv_more);
            img_select = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.img_select);
        }
    }

    public void setManagerMode(boolean mode_manager){
        this.mode_manager = mode_manager;
        // Leaving manager mode resets the count to zero and clears every selected flag, and
        // entering it keeps the current count.
        mSelectCount = this.mode_manager?mSelectCount:0;
        // Nothing here triggers a rebind, so visible cells show the new mode only when bound
        // again.
        if(!this.mode_manager){
            for(int i = 0; i < getItemCount(); i++){
                McsContentItem item = getItem(i);
                if(null != item) item.isSelected = false;
            }
        }
    }
}
