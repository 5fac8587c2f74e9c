/*
 * Document list with a manager mode, in which each row also shows a tap-to-select image. Each item
 * stores its own selected flag, and mSelectCount keeps a running count changed only by taps.
 * setManagerMode switches the mode and, on leaving it, clears every flag and zeroes the count.
 * hasSelected reports whether that count is above zero. setManagerMode does not notify the adapter
 * itself, so rows already on screen keep their old selection visibility until they are bound
 * again.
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
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.main.R;

public class MoreDocumentAdapter extends RecyclerBaseAdapter<McsContentItem, MoreDocumentAdapter.ViewHolder> {
    /**
     * When set, the select image is visible and stored flags survive a bind; when clear, binding
     * resets each bound item's flag to false.
     */
    private boolean mode_manager = false;
    /**
     * This count is not recomputed from the items. It moves by one on each tap and is zeroed only
     * when manager mode is turned off.
     */
    private int mSelectCount = 0;

    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView img_type;
        private TextView tv_name;
        private TextView tv_date;
        private TextView tv_size;
        private ImageView img_select;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_type = (ImageView) itemView.findViewById(R.id.img_type);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_size = (TextView) itemView.findViewById(R.id.tv_size);
            img_select = (ImageView) itemView.findViewById(R.id.img_select);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        McsContentItem data = getItem(position);
        // A null item or contentInfo leaves the recycled row, including its old click listener, as
        // it was.
        if (data == null || data.contentInfo == null) {
            return;
        }

        McsContentInfo contentInfo = data.contentInfo;
        String contentSuffix = contentInfo.contentSuffix;
        String updateTime = contentInfo.updateTime;
        String contentName = contentInfo.contentName;
        String contentSize = contentInfo.contentSize;

        // The icon follows the same case-insensitive suffix rules as the news document list, and a
        // null suffix gets the generic icon.
        if ("doc".equalsIgnoreCase(contentSuffix)) {
            holder.img_type.setImageResource(R.mipmap.icon_doc);
        } else if ("docx".equalsIgnoreCase(contentSuffix)) {
            holder.img_type.setImageResource(R.mipmap.icon_doc);
        } else if ("xls".equalsIgnoreCase(contentSuffix)) {
            holder.img_type.setImageResource(R.mipmap.icon_xls);
        } else if ("xlsx".equalsIgnoreCase(contentSuffix)) {
            holder.img_type.setImageResource(R.mipmap.icon_xls);
        } else if ("txt".equalsIgnoreCase(contentSuffix)) {
            holder.img_type.setImageResource(R.mipmap.icon_file_blue);
        } else if ("ppt".equalsIgnoreCase(contentSuffix)) {
            holder.img_type.setImageResource(R.mipmap.icon_ppt);
        } else if ("pptx".equalsIgnoreCase(contentSuffix)) {
            holder.img_type.setImageResource(R.mipmap.icon_ppt);
        } else if ("pdf".equalsIgnoreCase(contentSuffix)) {
            holder.img_type.setImageResource(R.mipmap.icon_pdf);
        } else {
            holder.img_type.setImageResource(R.mipmap.icon_file_blue);
        }

        holder.tv_name.setText(contentName == null ? "" : contentName);
        holder.tv_date.setText(DateUtil.format(updateTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
        // Size text comes from getMByte, so empty, null or non-positive sizes show "0B".
        holder.tv_size.setText(getMByte(contentSize));

        holder.img_select.setVisibility(mode_manager ? View.VISIBLE : View.GONE);
        // Outside manager mode, binding clears the flag, so a selection can only persist while
        // manager mode is on.
        data.isSelected = mode_manager && data.isSelected;
        holder.img_select.setImageResource(data.isSelected
                ? com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_blue
                : com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_false);
        // Each bind replaces the listener with one that captures this position's item, so taps on
        // a recycled row act on the item it was last bound to. Every tap flips the flag, redraws
        // the image and moves the count by one in the matching direction.
        holder.img_select.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                data.isSelected = !data.isSelected;
                holder.img_select.setImageResource(data.isSelected
                        ? com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_blue
                        : com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_false);
                mSelectCount += data.isSelected ? 1 : -1;
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_more_document, parent, false));
    }

    /**
     * The same parsing as the news document list: empty or null gives "0B", a non-numeric string
     * throws NumberFormatException, and values of zero or below give "0B".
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
     * Leaving manager mode resets the count to zero and clears every item flag, while entering it
     * keeps the current count.
     */
    public void setManagerMode(boolean managerMode) {
        // Item flags are cleared in the data only, and no rows are redrawn here.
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
     * True when the tap count is above zero.
     */
    public boolean hasSelected() {
        return mSelectCount > 0;
    }


}
