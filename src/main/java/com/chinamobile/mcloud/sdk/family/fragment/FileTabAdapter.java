/*
 * Shows a family file list whose first row is a fixed entry, while every later row maps to a
 * caller item one index lower. onBindViewHolder sets the folder icon from the row's catalog ID and
 * hides the operation button on row 0. It also wires click, long-click and operation handlers,
 * which read the listener fields set through the setters when the event fires. Row 0 clicks go to
 * the music listener with the raw data entry, and other rows report position - 1. getItem applies
 * the matching +1 shift, so callers index their own list without the first entry.
 */
package com.chinamobile.mcloud.sdk.family.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chinamobile.mcloud.sdk.base.util.DoubleClickUtil;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFamilyFileInfoModel;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkCommFamilyFileListAdapter;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkFileListViewHolder;
import com.chinamobile.mcloud.sdk.family.R;

public class FileTabAdapter extends CloudSdkCommFamilyFileListAdapter<FileTabAdapter.FileTabViewHolder> {


    /**
     * Window passed to DoubleClickUtil.isFastClick; row clicks it reports as too quick are
     * dropped.
     */
    private final long DOUBLE_CLICK_TIME = 400;

    OnItemClickListener onItemClickListener;
    OnItemLongClickListener onItemLongClickListener;
    OnItemMusicClickListener onItemMusicClickListener;
    OnItemOperationClickListener onItemOperationClickListener;


    public FileTabAdapter(Context context) {
        super(context);
    }

    @Override
    public CloudSdkFamilyFileInfoModel getItem(int position) {
        // Skips the first entry and clamps the index to the last item
        int pos = position + 1;
        // Clamping sends an out-of-range position to the last entry: with 3 entries, position 1
        // gives index 2 and position 5 also gives index 2. mData needs at least one entry, or
        // get(-1) is reached.
        if (pos >= mData.size()) {
            pos = mData.size() - 1;
        }
        return mData.get(pos);
    }

    @Override
    public void onBindViewHolder(@NonNull FileTabViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        // Rows without catalog info get no icon change here.
        if (getData().get(position).getCatalogInfo() != null) {
            if (getData().get(position).getCatalogInfo().catalogID.equals("FAMILY_FILE_CATALOG_MUSIC")) {
                Glide.with(context).load(R.mipmap.ic_file_item_folder_music).into(holder.ivTypeIcon);
            } else {
                Glide.with(context).load(R.mipmap.icon_files_folder).into(holder.ivTypeIcon);
            }
        }
        // Both branches are set because holders are recycled; setting only GONE would leave a
        // reused holder's button hidden on a later row.
        if (position == 0) {
            holder.flOperation.setVisibility(View.GONE);
        } else {
            holder.flOperation.setVisibility(View.VISIBLE);
        }
        // These handlers use the position captured at this bind, not one looked up at click time.
        holder.itemView.setOnClickListener(view -> {
            if (DoubleClickUtil.isFastClick(DOUBLE_CLICK_TIME)) {
                return;
            }
            // Row 0 passes its own index 0 and data entry to the music listener, while row 3
            // reaches onItemClick as position 2.
            if (position == 0) {
                if (onItemMusicClickListener != null) {
                    onItemMusicClickListener.onItemMusicClick(position, mData.get(position));
                }
            } else if (onItemClickListener != null) {
                onItemClickListener.onItemClick(view, position - 1);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves row 0's long press unconsumed; false is also returned
                // when no listener is set.
                if (position == 0) {
                    return false;
                }


                if (onItemLongClickListener != null) {

                    return onItemLongClickListener.onLongClick(view, position - 1);
                }
                return false;

            }
        });

        holder.flOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is shifted down by one but the model is read at the unshifted
                // index, so row 2 reports position 1 with mData.get(2). Row 0 cannot reach this
                // because its button is GONE.
                if (onItemOperationClickListener != null) {
                    onItemOperationClickListener.onItemOperationClick(position - 1, mData.get(position));
                }

            }
        });
    }

    @NonNull
    @Override
    public FileTabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FileTabViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cloud_family_file_list, parent, false));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }


    public void setOnItemMusicClickListener(OnItemMusicClickListener listener) {
        onItemMusicClickListener = listener;
    }

    public void setOnItemOperationClickListener(OnItemOperationClickListener listener) {
        onItemOperationClickListener = listener;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onLongClick(View view, int position);
    }

    public interface OnItemMusicClickListener {
        void onItemMusicClick(int position, CloudSdkFamilyFileInfoModel clouds);
    }

    public interface OnItemOperationClickListener {
        void onItemOperationClick(int position, CloudSdkFamilyFileInfoModel clouds);
    }


    /**
     * Adds nothing to CloudSdkFileListViewHolder; ivTypeIcon and flOperation used during binding
     * come from it.
     */
    class FileTabViewHolder extends CloudSdkFileListViewHolder {

        public FileTabViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
