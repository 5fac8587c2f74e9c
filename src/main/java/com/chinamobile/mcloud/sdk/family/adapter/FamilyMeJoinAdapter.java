/*
 * Lists the family spaces the user joined, reusing the create-or-join row layout. Each row shows
 * the space name, and the row whose ID equals cloudId gets the selected icon and background.
 */
package com.chinamobile.mcloud.sdk.family.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;
import com.chinamobile.mcloud.sdk.family.R;

public class FamilyMeJoinAdapter extends RecyclerBaseAdapter<FamilyCloud, FamilyMeJoinAdapter.ViewHolder> {

    /**
     * Selected space ID; when null, no row matches.
     */
    private String cloudId;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        FamilyCloud familyCloud = getItem(position);

        // Null names are shown as empty text.
        holder.tvName.setText(null != familyCloud.cloudName ? familyCloud.cloudName : "");

        // Calls equals on the item's cloudID, so every item needs a non-null ID.
        boolean isSelected = familyCloud.cloudID.equals(cloudId);
        holder.imgSelect.setImageResource(isSelected ? R.mipmap.icon_selected_blue_1 : R.mipmap.icon_unselected_gray);
        holder.itemView.setBackgroundResource(isSelected ? R.drawable.icon_family_bg_selected : R.drawable.icon_family_bg_unselected);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_family_me_create_or_join, parent, false));
    }

    /**
     * Changing the ID does not refresh the list by itself; visible rows update only when they are
     * bound again.
     */
    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;

        private ImageView imgSelect;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            imgSelect = itemView.findViewById(R.id.imgSelect);
        }
    }
}
