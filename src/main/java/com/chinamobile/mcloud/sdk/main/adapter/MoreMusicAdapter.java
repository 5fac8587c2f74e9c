/*
 * Music list with the same manager-mode selection as the document list: rows show a name, a size,
 * a music image and a select image. The imported R is the trans module's, which supplies the
 * selection icons, so this module's layout and view ids are fully qualified. The selected flags
 * live on the items, with a running count behind hasSelected and a reset in setManagerMode.
 */
package com.chinamobile.mcloud.sdk.main.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.trans.R;

public class MoreMusicAdapter extends RecyclerBaseAdapter<McsContentItem, MoreMusicAdapter.ViewHolder> {
    private boolean mode_manager = false;
    private int mSelectCount = 0;

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name;
        private TextView tv_size;
        private ImageView img_music;
        private ImageView img_select;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.tv_name);
            tv_size = (TextView) itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.tv_size);
            img_music = (ImageView) itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.img_music);
            img_select = (ImageView) itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.img_select);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        McsContentItem data = getItem(position);
        if (data == null || data.contentInfo == null) {
            return;
        }


        McsContentInfo contentInfo = data.contentInfo;
        holder.tv_name.setText(contentInfo.contentName == null ? "" : contentInfo.contentName );
        // A null size shows empty text instead of "0B", while an empty or non-positive size still
        // reaches getMByte and shows "0B".
        holder.tv_size.setText(contentInfo.contentSize == null ? "" : getMByte(contentInfo.contentSize ));

        holder.img_select.setVisibility(mode_manager ? View.VISIBLE : View.GONE);

        // Outside manager mode the bound item's flag is cleared, so its stored selection is
        // dropped.
        data.isSelected = mode_manager && data.isSelected;
        holder.img_select.setImageResource(data.isSelected ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
        // The new listener replaces the previous one and captures this position's item. Each tap
        // flips that item's flag and changes the count by one, and the hidden image cannot be
        // tapped outside manager mode.
        holder.img_select.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                data.isSelected = !data.isSelected;
                holder.img_select.setImageResource(data.isSelected ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
                mSelectCount += data.isSelected ? 1 : -1;
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.chinamobile.mcloud.sdk.main.R.layout.adapter_more_music, parent, false));
    }

    /**
     * Returns "0B" for empty input or values of zero or below. Other values are formatted by
     * SystemUtil.formatSize, and a non-numeric string throws NumberFormatException.
     */
    private String getMByte(String size) {
        if (TextUtils.isEmpty(size)) {
            return "0B";
        }
        long l = Long.parseLong(size);
        if (l <= 0) {
            return "0B";
        }
        return SystemUtil.formatSize(l);
    }

    /**
     * Turning manager mode off zeroes the count and clears every item flag.
     */
    public void setManagerMode(boolean managerMode) {
        // Turning the mode on keeps the current count. No redraw happens here, so rows on screen
        // keep their old select-image visibility until they are bound again.
        mode_manager = managerMode;
        mSelectCount = mode_manager ? mSelectCount : 0;
        if (!mode_manager) {
            for (int i = 0; i < getItemCount(); i++) {
                McsContentItem item = getItem(i);
                if (item != null) {
                    item.isSelected = false;
                }
            }
        }
    }

    /**
     * True once the running tap count is above zero.
     */
    public boolean hasSelected() {
        return mSelectCount > 0;
    }


}
