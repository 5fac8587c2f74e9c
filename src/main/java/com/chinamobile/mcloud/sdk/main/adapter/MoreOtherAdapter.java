/*
 * Binds document-type entries into list rows that show name, formatted update time, formatted size
 * and an icon chosen from the suffix, and adds a selection mode on top. The mode flag and the
 * selected count are adapter state shared by binding, each row's select-icon listener and
 * setManagerMode, and hasSelected reads the count. Each bind forces an item's flag false unless
 * the mode is on. Each tap flips the flag and moves the count by one, so the count follows taps
 * made while rows are bound in the mode.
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
import com.chinamobile.mcloud.sdk.common.R;

/**
 * {@link MoreOtherAdapter}
 * 更多"文档"模块办法-Adapter
 *
 */

public class MoreOtherAdapter extends RecyclerBaseAdapter<McsContentItem, MoreOtherAdapter.ViewHolder> {
    /**
     * Whether rows show the select icon; while false, binding clears the selected flag of each
     * item it binds.
     */
    private boolean mode_manager = false;
    /**
     * Select taps minus deselect taps; setManagerMode resets it to zero only when the mode is
     * turned off.
     */
    private int mSelectCount = 0;

    /**
     * Matches the lowercased string against dotted extensions, so "REPORT.DOCX" gets the Word icon
     * while "docx" without a dot falls through. Every string not matched earlier, including
     * ".apk", and a null or empty one, gets the zip icon.
     */
    private int getIconByType(String type) {
        String filetype = type;
        int msgtype;
        if (!TextUtils.isEmpty(filetype)) {
            filetype = filetype.toLowerCase();
            if (filetype.endsWith(".doc") || filetype.endsWith(".docx")) {
                msgtype = R.mipmap.file_list_type_docfiletype;
            } else if (filetype.endsWith(".xls") || filetype.endsWith(".xlsx")) {
                msgtype = R.mipmap.file_list_type_xlsxfiletype;
            } else if (filetype.endsWith(".ppt") || filetype.endsWith(".pptx")) {
                msgtype = R.mipmap.file_list_type_pptx;
            } else if (filetype.endsWith(".pdf")) {
                msgtype = R.mipmap.file_list_type_pdffiletype;
            } else if (filetype.endsWith(".zip") || filetype.endsWith(".rar")) {
                msgtype = R.mipmap.file_list_type_zip_filetype;
            } else if (filetype.endsWith(".apk")) {
                msgtype = R.mipmap.file_list_type_zip_filetype;
            } else {
                msgtype = R.mipmap.file_list_type_zip_filetype;
            }
        } else {
            msgtype = R.mipmap.file_list_type_zip_filetype;
        }
        return msgtype;
    }

    /**
     * Null or empty text gives "0B" before parsing. Other text is parsed as a double and cast to
     * long, so "2048.7" passes 2048 to formatSize. Zero or negative gives "0B", and text that is
     * not a number throws NumberFormatException out of the bind.
     */
    private String getMByte(String str) {
        String mysize;
        if (TextUtils.isEmpty(str)) {
            return "0B";
        }
        double size = Double.parseDouble(str);
        if (size <= 0) {
            mysize = "0B";
        } else {
            mysize = SystemUtil.formatSize((long) size);
        }
        return mysize;
    }

    public boolean hasSelected() {
        return mSelectCount > 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // A null item or content info returns before any view is touched, so the holder keeps its
        // earlier contents.
        final McsContentItem item = getItem(position);
        if(null == item) return;
        if(null == item.contentInfo) return;

        final McsContentInfo cntInfo = item.contentInfo;
        String type = cntInfo.contentSuffix;
        String date = cntInfo.updateTime;
        String name = cntInfo.contentName;
        String sizeStr = cntInfo.contentSize;
        holder.tv_name.setText(null == name?"":name);
        holder.tv_date.setText(DateUtil.format(date,"yyyyMMddHHmmss","yyyy-MM-dd HH:mm"));
        holder.tv_size.setText(getMByte(sizeStr));
        holder.img_type.setImageResource(getIconByType(type));
        //管理模式
        holder.img_select.setVisibility(mode_manager?View.VISIBLE:View.GONE);
        // Outside the mode the stored flag is cleared here, so a row bound after the mode ends
        // never comes back selected.
        item.isSelected = mode_manager && item.isSelected;
        holder.img_select.setImageResource(item.isSelected?com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_blue:com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_false);
        // A new listener replaces the one from the holder's previous item on every bind, so a tap
        // always toggles the item shown now.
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
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.chinamobile.mcloud.sdk.main.R.layout.adapter_more_other,parent,false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView img_type;
        private TextView tv_name;
        private TextView tv_date;
        private TextView tv_size;
        private ImageView img_select;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_type = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.img_type);
            tv_name = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.tv_name);
            tv_date = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.tv_date);
            tv_size = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.tv_size);
            img_select = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.img_select);
        }
    }

    /**
     * Turning the mode off clears the flag on every item getItem returns and zeroes the count,
     * while turning it on keeps both. Nothing here asks for a rebind, so visible rows change their
     * icon visibility only when they are next bound.
     */
    public void setManagerMode(boolean mode_manager){
        this.mode_manager = mode_manager;
        if (!this.mode_manager) {
            for (int i = 0; i < getItemCount(); i++) {
                McsContentItem item = getItem(i);
                if (null != item) item.isSelected = false;
            }
        }
        mSelectCount = this.mode_manager?mSelectCount:0;
    }
}
