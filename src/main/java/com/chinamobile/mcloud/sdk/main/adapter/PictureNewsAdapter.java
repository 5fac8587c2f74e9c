/*
 * Shows one recent-changes group's pictures as a row of thumbnails inside a nested RecyclerView.
 * onCreateViewHolder inflates the cell layout it shares with the video adapter. Its ViewHolder
 * makes that cell a square a quarter of the usable screen width. onBindViewHolder loads the
 * thumbnail with Glide and shows a "more" overlay on a qualifying last cell. It forwards image
 * taps, with the bound position, to the listener kept by the base adapter.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.R;

public class PictureNewsAdapter extends RecyclerBaseAdapter<McsContentItem, PictureNewsAdapter.ViewHolder> {


    @Override
    public void onBindViewHolder(@NonNull PictureNewsAdapter.ViewHolder holder, final int position) {

        McsContentItem item = getItem(position);
        // Nothing is bound when the item or its contentInfo is null, because the thumbnail URL is
        // read from contentInfo.
        if (item==null||item.contentInfo==null) return;

        McsContentInfo fileBean = item.contentInfo;
        // CenterCrop runs before RoundedCorners, so the 4dp corners are cut on the already cropped
        // square. The same placeholder shape is shown while loading and when loading fails.
        Glide.with(holder.img_content.getContext()).load(fileBean.thumbnailURL).transform(
                        new CenterCrop(),
                        new RoundedCorners(SystemUtil.dip2px(holder.itemView.getContext(), 4))
                ).placeholder(R.drawable.shape_placeholder_radius_4).error(R.drawable.shape_placeholder_radius_4).into(holder.img_content);

        // The overlay appears only on the last cell when its index is 3 or higher. With four
        // items, index 3 is last and shows it. With three items, index 2 is last but below 3, so
        // it stays hidden.
        boolean more = position>=3 && position==getItemCount()-1;
        holder.view_bg.setVisibility(more?View.VISIBLE:View.GONE);
        holder.tv_more.setVisibility(more?View.VISIBLE:View.GONE);

        // The lambda keeps the position passed to this bind, and that value reaches the listener
        // on tap.
        holder.img_content.setOnClickListener(v -> {
            if (mOnItemClickListener!=null) mOnItemClickListener.onItemClick(v,position);
        });
    }


    @NonNull
    @Override
    public PictureNewsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.chinamobile.mcloud.sdk.main.R.layout.adapter_pic_video_item,parent,false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView img_content,img_play;
        private View view_bg;
        private TextView tv_more;
        ViewHolder(@NonNull View itemView) {
            super(itemView);

            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // The side is the screen width minus 40dp, split four ways. On a 1080px screen at
            // density 3 that is (1080 - 120) / 4 = 240px. Layout params exist here because the
            // cell was inflated against its parent without being attached.
            int w = (SystemUtil.getScreenWith(itemView.getContext())-SystemUtil.dip2px(itemView.getContext(),40 ))/4;
            lp.width= lp.height=w;

            img_content = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.img_content);
            img_play = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.img_play);
            view_bg = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.view_bg);
            tv_more = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.tv_more);
        }
    }
}
