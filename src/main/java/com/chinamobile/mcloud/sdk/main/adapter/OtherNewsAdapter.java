/*
 * Binds recent document entries into rows with name, formatted update time, formatted size and an
 * icon chosen from the content suffix, and keeps no selection state. Each bind reads the item's
 * McsContentInfo, sending the suffix through getIconByType and the size through getMByte.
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

import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.R;

/**
 * 最近的文档类Adapter
 *
 */
public class OtherNewsAdapter extends RecyclerBaseAdapter<McsContentItem,OtherNewsAdapter.ViewHolder> {

    /**
     * Compares the lowercased suffix against dotted extensions, so ".PDF" gets the PDF icon but
     * "pdf" without a dot does not. ".apk", unmatched, null and empty suffixes all return the zip
     * icon.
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
     * Empty or null text returns "0B" before parsing. Other text is parsed as a double and
     * truncated to long, so "3000.9" passes 3000 to formatSize. Zero and negatives give "0B", and
     * non-numeric text throws NumberFormatException.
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

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        McsContentItem item = getItem(position);
        // A null item or content info ends the bind with no view changes.
        if(null == item) return;
        if(null == item.contentInfo) return;

        McsContentInfo cntInfo = item.contentInfo;
        String type = cntInfo.contentSuffix;
        String date = cntInfo.updateTime;
        String name = cntInfo.contentName;
        String size = cntInfo.contentSize;

        // A null name shows as an empty string. DateUtil builds the date text from the compact
        // stored pattern and a display pattern.
        holder.tv_name.setText(null == name?"":name);
        holder.tv_date.setText(DateUtil.format(date,"yyyyMMddHHmmss","yyyy-MM-dd HH:mm"));
        holder.tv_size.setText(getMByte(size));
        // Icon ids come from the common R class, while the layout and view ids come from the main
        // module's R.
        holder.img_type.setImageResource(getIconByType(type));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.chinamobile.mcloud.sdk.main.R.layout.adapter_news_other_item,parent,false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView img_type;
        private TextView tv_name;
        private TextView tv_date;
        private TextView tv_size;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_type = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.img_type);
            tv_name = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.tv_name);
            tv_date = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.tv_date);
            tv_size = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.tv_size);
        }
    }
}
