/*
 * Shows a grid of function entries, each cell holding a name and an icon that Glide loads.
 * onCreateViewHolder inflates the cell, and the ViewHolder constructor turns it into a square
 * sized to the screen. onBindViewHolder then fills it from the entry that the base adapter's
 * getItem returns for that position.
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
import com.chinamobile.mcloud.community.data.MainFunctionItemBean;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.main.R;

public class CloudSdkMainActivityAdapter extends RecyclerBaseAdapter<MainFunctionItemBean, CloudSdkMainActivityAdapter.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView img_icon;
        private TextView tv_name;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Width and height get the same value, the screen width minus 56 dp split four ways,
            // so four square cells fit per row; for a 1080 px screen at density 3 that is (1080 -
            // 168) / 4 = 228 px. The layout params exist because the cell is inflated with its
            // parent.
            layoutParams.height = layoutParams.width = (SystemUtil.getScreenWith(itemView.getContext()) - SystemUtil.dip2px(itemView.getContext(), 56.0F))/4;
            img_icon = (ImageView) itemView.findViewById(R.id.img_icon);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        MainFunctionItemBean mData = getItem(position);
        // A null entry leaves the holder showing whatever it was last bound with.
        if(mData == null){
            return;
        }
        // A null name shows empty text, so a recycled cell does not keep the previous name.
        holder.tv_name.setText(mData.name != null ? mData.name : "");
        // type 1 loads a remote image, otherwise a local resource
        (mData.type == 1 ? Glide.with(holder.itemView.getContext()).load(mData.imgUrl).centerCrop()
                : Glide.with(holder.itemView.getContext()).load(Integer.valueOf(mData.resId))).into(holder.img_icon);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adater_main_activity_function_item, parent, false));
    }
}
