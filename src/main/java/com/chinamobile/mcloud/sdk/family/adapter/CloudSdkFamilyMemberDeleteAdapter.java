/*
 * Shows family members as rows with a name, an avatar and a checkbox, taking each member from
 * RecyclerBaseAdapter's getItem. Each bind uses cloudNickName for the name, falling back to
 * nickname and then to an empty string, and ticks the checkbox from the member's isSelected flag.
 * The avatar loads through Glide with a centre crop and rounded corners, and the same default icon
 * is shown while loading and on failure.
 */
package com.chinamobile.mcloud.sdk.family.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudMember;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.R;

public class CloudSdkFamilyMemberDeleteAdapter extends RecyclerBaseAdapter<CloudMember, CloudSdkFamilyMemberDeleteAdapter.ViewHolder> {
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The base class's bind runs first, before this row's views are filled.
        super.onBindViewHolder(holder, position);
        CloudMember item = getItem(position);
        String title;
        if (!TextUtils.isEmpty(item.cloudNickName)) {
            title = item.cloudNickName;
        } else if (!TextUtils.isEmpty(item.nickname)) {
            title = item.nickname;
        } else {
            title = "";
        }
        holder.tvName.setText(title);
        holder.checkBox.setChecked(item.isSelected);
        // The corner radius is 23 dp converted to pixels for the device's screen density.
        Glide.with(holder.itemView.getContext())
                .load(item.userImageURL)
                .transform(new CenterCrop(), new RoundedCorners(SystemUtil.dip2px(holder.itemView.getContext(), 23.0F)))
                .placeholder(R.mipmap.icon_share_group_mycentre_user)
                .error(R.mipmap.icon_share_group_mycentre_user)
                .into(holder.img);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout and view IDs come from the family module's R, while the placeholder icon uses
        // the imported common R.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(com.chinamobile.mcloud.sdk.family.R.layout.item_family_delete_list, parent, false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView tvName;
        private CheckBox checkBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(com.chinamobile.mcloud.sdk.family.R.id.img);
            tvName = itemView.findViewById(com.chinamobile.mcloud.sdk.family.R.id.tvName);
            checkBox = itemView.findViewById(com.chinamobile.mcloud.sdk.family.R.id.checkbox);
        }
    }
}
