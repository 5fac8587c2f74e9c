/*
 * Binds function-card items into a RecyclerView, loading each icon with Glide from a URL or a
 * drawable resource and showing a red dot on unread cards. When a width has been given through
 * setWith, each new card is sized to a third of that width minus side padding.
 */
package com.chinamobile.mcloud.community.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.chinamobile.mcloud.community.R;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.data.SdkCardFunctionBean;

public class CloudSdkCardAdapter extends RecyclerBaseAdapter<SdkCardFunctionBean, CloudSdkCardAdapter.ViewHolder> {


    /**
     * Row width in pixels, since dip-converted padding is subtracted from it; 0 or less keeps the
     * layout's own card width.
     */
    private int mWith;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SdkCardFunctionBean sdkCardFunctionBean = getItem(position);
        if (sdkCardFunctionBean == null) {
            return;
        }
        RequestBuilder<Drawable> requestBuilder = null;
        // Type 1 cards load a remote image URL; every other type loads a bundled drawable resource
        // id.
        if (sdkCardFunctionBean.type == 1) {
            requestBuilder = Glide.with(holder.itemView.getContext())
                    .load(sdkCardFunctionBean.imgUrl)
                    .fitCenter(); // an obfuscated call of Glide's options (f); the icon is shown whole
        } else {
            requestBuilder = Glide.with(holder.itemView.getContext())
                    .load(sdkCardFunctionBean.iconResId);
        }
        requestBuilder.into(holder.img_icon);
        holder.tv_name.setText(sdkCardFunctionBean.name);
        holder.tv_message.setText(sdkCardFunctionBean.message);
        // INVISIBLE rather than GONE keeps the dot's space, so read and unread cards keep the same
        // layout.
        holder.view_red_point.setVisibility(sdkCardFunctionBean.isRead ? View.INVISIBLE : View.VISIBLE);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_function_card_view, parent, false));
    }

    /**
     * Must be called before holders are created, because the width is applied only in the
     * ViewHolder constructor.
     */
    public void setWith(int with) {
        mWith = with;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View view_red_point;
        private ImageView img_icon;
        private TextView tv_name;
        private TextView tv_message;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            if (mWith > 0) {
                // Side padding is 34 dp, or 42 dp when the list holds more than three items. With
                // mWith at 1080 px and density 3, 34 dp is 102 px, so each card is (1080 − 102) /
                // 3 = 326 px wide. The item count is read when the holder is built.
                int parentDip = 34 + (getItemCount() > 3 ? 8 : 0);
                int width = (mWith - SystemUtil.dip2px(itemView.getContext(), parentDip)) / 3;
                itemView.getLayoutParams().width = width;
            }

            img_icon = itemView.findViewById(R.id.img_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_message = itemView.findViewById(R.id.tv_message);
            view_red_point = itemView.findViewById(R.id.view_red_point);
        }
    }

}
