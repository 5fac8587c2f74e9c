/*
 * Lists local documents for upload, each row showing the name, the bean's date as "yyyy-MM-dd
 * HH:mm", a tick that mirrors isSelected and a type icon picked by file extension. The layout, ids
 * and tick images come from the trans module's R. The type icons come from the common module's R,
 * which the import makes the default.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.localfile.FileBean;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.common.R;

public class FileAdapter extends RecyclerBaseAdapter<FileBean, FileAdapter.ViewHolder> {


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        FileBean item = getItem(position);
        holder.tv_name.setText(item.name == null ? "" : item.name);
        holder.tv_date.setText(DateUtil.format(item.date, "yyyy-MM-dd HH:mm"));
        holder.img_select.setImageResource(item.isSelected ? com.chinamobile.mcloud.sdk.trans.R.mipmap.file_item_selected : com.chinamobile.mcloud.sdk.trans.R.mipmap.file_item_selected_normal);
        // The icon is chosen from the display name, so a name without a known extension gets the
        // default icon.
        holder.img_icon.setImageResource(getIconByType(item.name));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.chinamobile.mcloud.sdk.trans.R.layout.adapter_upload_loc_file, parent, false));
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name, tv_date;
        private ImageView img_icon, img_select;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.tv_name = itemView.findViewById(com.chinamobile.mcloud.sdk.trans.R.id.tv_name);
            this.tv_date = itemView.findViewById(com.chinamobile.mcloud.sdk.trans.R.id.tv_date);
            this.img_icon = itemView.findViewById(com.chinamobile.mcloud.sdk.trans.R.id.img_icon);
            this.img_select = itemView.findViewById(com.chinamobile.mcloud.sdk.trans.R.id.img_select);
        }
    }

    /**
     * Lower-cases the name and checks suffixes in order, so "Report.DOCX" becomes "report.docx"
     * and maps to the doc icon. Zip, rar and apk share one archive icon, and anything unmatched,
     * including a name with no dot, keeps the blue default. The argument must be non-null because
     * toLowerCase is called on it.
     */
    private int getIconByType(String path) {
        path = path.toLowerCase();
        int resourceId = R.mipmap.icon_file_blue;
        if (path.endsWith(".doc") || path.endsWith(".docx")) {
            resourceId = R.mipmap.file_list_type_docfiletype;
        } else if (path.endsWith(".xls") || path.endsWith(".xlsx")) {
            resourceId = R.mipmap.file_list_type_xlsxfiletype;
        } else if (path.endsWith(".ppt") || path.endsWith(".pptx")) {
            resourceId = R.mipmap.file_list_type_pptx;
        } else if (path.endsWith(".pdf")) {
            resourceId = R.mipmap.file_list_type_pdffiletype;
        } else if (path.endsWith(".zip") || path.endsWith(".rar") || path.endsWith(".apk")) {
            resourceId = R.mipmap.file_list_type_zip_filetype;
        }
        return resourceId;
    }
}
