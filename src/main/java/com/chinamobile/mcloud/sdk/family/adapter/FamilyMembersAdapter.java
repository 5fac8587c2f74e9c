/*
 * Shows every member in a grid of equal cells, five across, where each avatar is a square as wide
 * as its cell. Binding picks a display name and adds a crown for relation 0. It replaces the
 * avatar with a fixed action icon for relation -2 or -3. All other members get a circular avatar
 * loaded by Glide.
 */
package com.chinamobile.mcloud.sdk.family.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudMember;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.family.R;

/**
 * 全部成员
 */
public class FamilyMembersAdapter extends RecyclerBaseAdapter<CloudMember, FamilyMembersAdapter.ViewHolder> {

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final CloudMember cloudMember = getItem(position);
        String countName = "";
        // The name falls back from the cloud nickname to the account nickname, then to an empty
        // string when both are null or empty.
        if(!TextUtils.isEmpty(cloudMember.cloudNickName)){
            countName = cloudMember.cloudNickName;
        }else {
            if(!TextUtils.isEmpty(cloudMember.nickname)){
                countName = cloudMember.nickname;
            }else {
                countName = "";
            }
        }
        holder.tvName.setText(countName);
        final boolean isHostIdentity = cloudMember.relation == 0;

        // Relations -2 and -3 are not 0, so action entries never get the crown.
        holder.tvName.setCompoundDrawables(isHostIdentity ? holder.drawable : null, null, null, null);
        // Clearing first on every row cancels any avatar load left from an earlier bind of this
        // recycled holder, so it cannot replace the fixed icons set below.
        Glide.with(holder.itemView.getContext()).clear(holder.imgContent);
        // Relation -2 gets the add icon and -3 the remove icon, both with the blue action text
        // colour.
        if (cloudMember.relation == -2) {
            holder.imgContent.setImageResource(R.mipmap.icon_share_group_addfriend_groupsetting);
            holder.tvName.setTextColor(Color.parseColor("#0060E6"));
        } else if(cloudMember.relation == -3){
            holder.imgContent.setImageResource(R.mipmap.icon_share_group_setting_removefriend);
            holder.tvName.setTextColor(Color.parseColor("#0060E6"));
        }else {
            holder.tvName.setTextColor(Color.parseColor("#001026"));
            // The corner radius is half the avatar width, and the holder makes the avatar square,
            // so the crop is a circle: a 144 px avatar gets a 72 px radius.
            Glide.with(holder.itemView.getContext()).load(cloudMember.userImageURL).transform(new CenterCrop(), new RoundedCorners(holder.imgContent.getLayoutParams().width / 2)).placeholder(com.chinamobile.mcloud.sdk.common.R.mipmap.icon_share_group_mycentre_user).error(com.chinamobile.mcloud.sdk.common.R.mipmap.icon_share_group_mycentre_user).into(holder.imgContent);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_family_member, parent, false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgContent;
        private TextView tvName;
        private Drawable drawable;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Bounds are set once here because setCompoundDrawables needs them; if the drawable is
            // missing, the name has no crown.
            drawable = ContextCompat.getDrawable(itemView.getContext(), R.mipmap.icon_host_group);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }

            int screenWidth = SystemUtil.getScreenWith(itemView.getContext());
            // Subtracts 120 dp and splits the rest five ways; a 1080 px screen where 120 dp
            // converts to 360 px gives (1080 - 360) / 5 = 144 px.
            int itemWidth = (screenWidth - SystemUtil.dip2px(itemView.getContext(), 120)) / 5;
            itemView.getLayoutParams().width = itemWidth;
            imgContent = itemView.findViewById(R.id.imgContent);
            tvName = itemView.findViewById(R.id.tvName);

            // Makes the avatar a square as wide as the cell, which the circular corner radius in
            // onBindViewHolder relies on.
            imgContent.getLayoutParams().width = itemWidth;
            imgContent.getLayoutParams().height = itemWidth;
        }
    }
}
