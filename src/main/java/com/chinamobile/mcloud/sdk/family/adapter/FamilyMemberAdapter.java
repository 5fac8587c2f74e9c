/*
 * Shows a capped strip of members, where the cell at index showMemberLimit - 1 can turn into a
 * "more" cell when further members exist beyond it. The host passes both counts in through the
 * setters before binding. Each cell picks a display name, a crown icon for the member with
 * relation 0, and either the add-member icon or a rounded avatar. Holders fix their width so that
 * about seven cells fit across the screen.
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
 * 限制成员数量
 */
public class FamilyMemberAdapter extends RecyclerBaseAdapter<CloudMember, FamilyMemberAdapter.ViewHolder> {

    /**
     * 最大显示成员限制
     */
    private int showMemberLimit;
    /**
     * Total member count, which may be larger than the number of loaded items; only the "more"
     * check in onBindViewHolder reads it.
     */
    private int mMemberTotalCount;

    @Override
    public void onBindViewHolder(@NonNull FamilyMemberAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final CloudMember cloudMember = getItem(position);
        // A cell becomes "more" only at index showMemberLimit - 1, only if it is not the last
        // cell, and only if the total exceeds showMemberLimit - 1. Example: limit 7, 9 cells and
        // total 12 make index 6 the "more" cell; with exactly 7 cells, index 6 is last and shows
        // its member.
        boolean isMoreItem = position == showMemberLimit - 1 && position != getItemCount() - 1 && mMemberTotalCount > showMemberLimit - 1;
        if (isMoreItem) {
            holder.tvName.setText("更多");
            // Removes any crown a recycled holder still carries.
            holder.tvName.setCompoundDrawables(null, null, null, null);
            holder.layoutPoint.setVisibility(View.VISIBLE);
        } else {
            holder.layoutPoint.setVisibility(View.GONE);
            String countName = "";
            if(!TextUtils.isEmpty(cloudMember.cloudNickName)){
                countName = cloudMember.cloudNickName;
            }else {
                // An empty account nickname is shown as is; only null becomes an empty string.
                countName = cloudMember.nickname == null ? "" : cloudMember.nickname;
            }
            holder.tvName.setText(countName);
            final boolean isHostIdentity = cloudMember.relation == 0;
            // The crown drawable goes left of the name for relation 0 and is removed otherwise.
            holder.tvName.setCompoundDrawables(isHostIdentity ? holder.drawable : null, null, null, null);
        }
        // Relation -2 is checked for every cell, including the "more" cell, so text colour and
        // image still follow the member at that position.
        boolean isAdd = (-2 == cloudMember.relation);
        holder.tvName.setTextColor(Color.parseColor(isAdd ? "#0060E6" : "#001026"));
        if (isAdd) {
            // Cancels a pending avatar load on this recycled holder so it cannot overwrite the add
            // icon; the crown is dropped as well.
            Glide.with(holder.itemView.getContext()).clear(holder.imgContent);
            holder.imgContent.setImageResource(R.mipmap.icon_share_group_addfriend_groupsetting);
            holder.tvName.setCompoundDrawables(null, null, null, null);
        } else {
            // The member's URL is used only when commonAccountInfo is present; otherwise an empty
            // string is passed to Glide instead.
            String userImageURL = cloudMember.commonAccountInfo != null ? cloudMember.userImageURL : "";
            // The avatar is center-cropped with 17 dp rounded corners; the default user icon is
            // both the placeholder and the error image.
            Glide.with(holder.itemView.getContext()).load(userImageURL).transform(new CenterCrop(), new RoundedCorners(SystemUtil.dip2px(holder.itemView.getContext(), (float) 17))).placeholder(com.chinamobile.mcloud.sdk.common.R.mipmap.icon_share_group_mycentre_user).error(com.chinamobile.mcloud.sdk.common.R.mipmap.icon_share_group_mycentre_user).into(holder.imgContent);
        }
    }

    @NonNull
    @Override
    public FamilyMemberAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FamilyMemberAdapter.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_family_member, parent, false));
    }

    public void setShowMemberLimit(int showMemberLimit) {
        this.showMemberLimit = showMemberLimit;
    }

    public void setMemberTotalCount(int memberTotalCount) {
        this.mMemberTotalCount = memberTotalCount;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgContent;
        private TextView tvName;
        private View layoutPoint;
        private Drawable drawable;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            drawable = ContextCompat.getDrawable(itemView.getContext(), R.mipmap.icon_host_group);
            if (drawable != null) {
                // setCompoundDrawables draws nothing without bounds, so the crown gets bounds from
                // its minimum size once per holder.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            int screenWidth = SystemUtil.getScreenWith(itemView.getContext());
            // Subtracts 116 dp and splits the rest into seven equal widths; a 1080 px screen where
            // 116 dp converts to 348 px gives (1080 - 348) / 7 = 104 px, with integer division
            // dropping the remainder.
            int itemWidth = (screenWidth - SystemUtil.dip2px(itemView.getContext(), 116)) / 7;
            itemView.getLayoutParams().width = itemWidth;
            imgContent = itemView.findViewById(R.id.imgContent);
            layoutPoint = itemView.findViewById(R.id.layoutPoint);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }
}
