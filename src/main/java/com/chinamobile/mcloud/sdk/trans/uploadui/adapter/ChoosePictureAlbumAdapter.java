/*
 * Lists local picture folders, each row showing the folder name, its count, a rounded cover
 * thumbnail and a trailing icon. When the adapter is built with the flag and a list of paths,
 * setData first marks each folder whose path appears in that list as chosen. The trailing icon
 * then shows a selected or unselected tick, and getChooseCount totals the marked folders. Without
 * the flag the icon is a plain arrow.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureFolderBean;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.trans.R;

import java.io.File;
import java.util.List;

public class ChoosePictureAlbumAdapter extends RecyclerBaseAdapter<PictureFolderBean, ChoosePictureAlbumAdapter.ViewHolder> {

    //是否回显
    private boolean isFormImageBack = false;
    /**
     * Folder paths to pre-mark as chosen; when null, every folder's flag is left as it arrives.
     */
    private List<String> mChooseAlbumList;

    public ChoosePictureAlbumAdapter() {
    }

    public ChoosePictureAlbumAdapter(boolean isFormImageBack, List<String> path) {
        this.isFormImageBack = isFormImageBack;
        this.mChooseAlbumList = path;
    }

    /**
     * Sets isChoose when the folder's path equals any entry in the list. It only ever sets the
     * flag and never clears it, and a folder that is already marked is skipped.
     */
    private void checkChooseItem(PictureFolderBean item) {
        if (mChooseAlbumList == null || item.isChoose) {
            return;
        }
        for (String chooseItem : mChooseAlbumList) {
            if (item.path.equals(chooseItem)) {
                item.isChoose = true;
                break;
            }
        }
    }

    private void checkChooseItemList(List<PictureFolderBean> list) {
        if (list == null) {
            return;
        }
        for (PictureFolderBean item : list) {
            checkChooseItem(item);
        }
    }

    /**
     * Counts the flags across the current data, so the total reflects both pre-marked folders and
     * any later changes made to the beans.
     */
    public int getChooseCount() {
        int result = 0;
        List<PictureFolderBean> list = getData();
        for (PictureFolderBean item : list) {
            if (item.isChoose) {
                result++;
            }
        }
        return result;
    }


    /**
     * Marking happens before the base adapter receives the list, so the first bind already sees
     * the flags. A null list passes through unmarked.
     */
    @Override
    public void setData(List<PictureFolderBean> data) {
        checkChooseItemList(data);
        super.setData(data);
    }

    private void resetIcon(PictureFolderBean item, ViewHolder holder) {
        if (isFormImageBack) {
            holder.img_choose.setImageResource(item.isChoose ? R.mipmap.ic_selected : R.mipmap.ic_unselected);
        } else {
            holder.img_choose.setImageResource(R.mipmap.file_ic_arrow_right);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        PictureFolderBean item = getItem(position);
        holder.tv_name.setText(item.name == null ? "" : item.name);
        holder.tv_count.setText(String.valueOf(item.count));
        // The cover is the first picture of the folder's first inner group, so both item.list and
        // that group's list must be non-empty when the row is bound.
        Glide.with(holder.itemView.getContext()).load(Uri.fromFile(new File(item.list.get(0).list.get(0).path))).transform(new CenterCrop(), new RoundedCorners(SystemUtil.dip2px(holder.itemView.getContext(), 4))).into(holder.img_content);
        resetIcon(item, holder);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_choose_album, parent, false));
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView img_content;
        private TextView tv_name, tv_count;
        private ImageView img_choose;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_content = itemView.findViewById(R.id.img_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_count = itemView.findViewById(R.id.tv_count);
            // The trailing icon view is looked up by the arrow id. resetIcon decides whether it
            // shows an arrow or a tick.
            img_choose = itemView.findViewById(R.id.img_arrow);
        }
    }
}
