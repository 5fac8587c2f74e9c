/*
 * Lists cloud documents as rows showing a type icon picked from the file suffix, the name, a
 * reformatted update time and a readable size. Each bind reads from the item's contentInfo, and
 * items without one are skipped. onCreateViewHolder inflates the row and the ViewHolder caches its
 * four views.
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
import com.chinamobile.mcloud.sdk.main.R;

public class DocumentNewsAdapter extends RecyclerBaseAdapter<McsContentItem, DocumentNewsAdapter.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView img_type;
        private TextView tv_name;
        private TextView tv_date;
        private TextView tv_size;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_type = (ImageView) itemView.findViewById(R.id.img_type);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_size = (TextView) itemView.findViewById(R.id.tv_size);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        McsContentItem data = getItem(position);
        // When the item or its contentInfo is null, nothing is reset, so a recycled row keeps the
        // values of its previous item.
        if(data == null || data.contentInfo == null){
            return;
        }

        McsContentInfo contentInfo = data.contentInfo;
        String contentSuffix = contentInfo.contentSuffix;
        String updateTime = contentInfo.updateTime;
        String contentName = contentInfo.contentName;
        String contentSize = contentInfo.contentSize;

        // Suffixes are matched ignoring case, and since the literal is the receiver, a null suffix
        // is safe and falls through to the generic icon. doc and docx share one icon, as do xls
        // and xlsx and also ppt and pptx, while txt and any unknown suffix share icon_file_blue.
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
        // updateTime is parsed as a 14-digit yyyyMMddHHmmss stamp and shown as year-month-day
        // hour:minute; parsing of bad input is left to DateUtil.format.
        holder.tv_date.setText(DateUtil.format(updateTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
        holder.tv_size.setText(getMByte(contentSize));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_news_document_item, parent, false));
    }

    /**
     * Empty or null sizes and values of zero or below give "0B", and positive byte counts go to
     * SystemUtil.formatSize. A non-numeric string makes Long.parseLong throw
     * NumberFormatException, which ends the bind.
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

}
