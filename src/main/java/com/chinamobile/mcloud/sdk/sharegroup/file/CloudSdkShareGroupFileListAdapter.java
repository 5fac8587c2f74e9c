/*
 * Binds rows of a share-group file list. The base multiple-choice file adapter handles common
 * binding, and this class adds a line naming who last modified each item. For a folder it uses the
 * modifier's nickname, falling back to the modifier field; for a file it uses only the nickname. A
 * name that is a phone number is masked with "*", and the text is cleared when no name is found.
 */
package com.chinamobile.mcloud.sdk.sharegroup.file;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chinamobile.mcloud.sdk.base.data.McsSGCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsSGContentInfo;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkFileListViewHolder;
import com.chinamobile.mcloud.sdk.common.file.multiple.CloudSdkCommMultipleChoiceFileListAdapter;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkStringUtil;
import com.chinamobile.mcloud.sdk.common.widget.btm.BottomMenu;
import com.chinamobile.mcloud.sdk.sharegroup.R;

public class CloudSdkShareGroupFileListAdapter extends CloudSdkCommMultipleChoiceFileListAdapter<CloudSdkFileInfoModel<McsSGCatalogInfo, McsSGContentInfo>, CloudSdkShareGroupFileListAdapter.ViewHolder> {

    public CloudSdkShareGroupFileListAdapter(Context context) {
        super(context);
    }

    public CloudSdkShareGroupFileListAdapter(Context context, BottomMenu bottomMenu) {
        super(context, bottomMenu);
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the share-group item layout, which must contain tv_update_info for the
        // ViewHolder lookup.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_cloud_sg_file_list, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {

        // 处理基类的公共逻辑
        super.onBindViewHolder(viewHolder, position);

        String nickName = null;

        // Catalog info is checked first, so an item with both catalog and content info shows the
        // catalog's modifier.
        if (getData().get(position).getCatalogInfo() != null) {
            McsSGCatalogInfo orginCatalogInfo = getData().get(position).getCatalogInfo();
            if (orginCatalogInfo.modifierNickName != null) {
                nickName = orginCatalogInfo.modifierNickName;
            } else {
                nickName = orginCatalogInfo.modifier;
            }
        } else if (getData().get(position).getContentInfo() != null) {
            McsSGContentInfo orgContentInfo = getData().get(position).getContentInfo();
            nickName = orgContentInfo.modifierNickName;
        }

        // Clearing the text in the empty case is needed because views are recycled; without it a
        // row would keep the previous item's modifier label.
        if (!TextUtils.isEmpty(nickName)) {
            if (CloudSdkStringUtil.isPhoneNumber(nickName)) {
                nickName = CloudSdkStringUtil.fuzzySensitiveText(nickName, "*");
            }
            viewHolder.tvUpdateInfo.setText(nickName + "更新");
        } else {
            viewHolder.tvUpdateInfo.setText("");
        }


    }

    /**
     * Extends the common file-list holder with a reference to the update-info label, looked up
     * once per inflated view.
     */
    class ViewHolder extends CloudSdkFileListViewHolder {
        TextView tvUpdateInfo;

        public ViewHolder(@NonNull View view) {
            super(view);
            tvUpdateInfo = view.findViewById(R.id.tv_update_info);
        }

    }
}
