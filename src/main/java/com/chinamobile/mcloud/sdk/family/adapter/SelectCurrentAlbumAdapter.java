/*
 * Shows cloud albums as selectable rows with a name, a photo count, up to three cover thumbnails
 * and a selection mark. When a row is bound and its album has an ID but no loaded cover yet, the
 * adapter queries the album's contents through its SelectCurrentAlbumModel, using the family cloud
 * ID and the album's sort type. The response is parsed on the network thread and handed to
 * onBindData on the UI thread. The holder's bindData then writes the URLs and count into the
 * CloudPhoto, and clicking a row makes that album the only selected one.
 */
package com.chinamobile.mcloud.sdk.family.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentinfo.QueryContentInfoRsp;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.model.SelectCurrentAlbumModel;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.util.FamilyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class SelectCurrentAlbumAdapter extends RecyclerView.Adapter<SelectCurrentAlbumAdapter.MyHolder> {

    /**
     * Backing list shared with callers of getCloudPhotos; setCloudPhotos refills this same
     * instance instead of replacing it.
     */
    private List<CloudPhoto> cloudPhotos;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    private SelectCurrentAlbumModel currentAlbumModel;

    public SelectCurrentAlbumAdapter(Context context){
        // Starts from an empty mutable list, because setCloudPhotos only copies into an existing
        // list and cannot fill a missing one.
        this(context,new ArrayList<>());
    }

    public SelectCurrentAlbumAdapter(Context context, List<CloudPhoto> cloudPhotos) {
        this.mContext = context;
        this.cloudPhotos = cloudPhotos;
        // One model instance issues the cover query for every row.
        currentAlbumModel = new SelectCurrentAlbumModel();
    }

    public List<CloudPhoto> getCloudPhotos() {
        return cloudPhotos;
    }

    @Override
    public int getItemCount() {
        return cloudPhotos.size();
    }

    /**
     * Turns a query response into three cover URLs and a count. Only result code "0" with a disk
     * result counts as success. A content list of five entries yields the big thumbnail URLs of
     * entries 0, 1 and 2 plus the node count. Any other response binds empty URLs and a count of
     * 0, which marks the album loaded and zeroes its count but keeps its stored URLs. A successful
     * response with a null content list binds nothing, so the album stays unloaded.
     */
    public void onBindData(MyHolder holder, QueryContentInfoRsp contentInfoRsp, int position) {
        //保存数据
        String firstUrl ="";
        String secondUrl = "";
        String thirdUrl = "";
        if(contentInfoRsp != null && contentInfoRsp.result != null && ("0".equals(contentInfoRsp.result.getResultCode())
            && contentInfoRsp.getGetDiskResult() != null)){
            List<ContentInfo> list = contentInfoRsp.getGetDiskResult().getContentList();
            if(list != null){
                // Entries past index 2 are walked but ignored; fewer than three entries leave the
                // remaining URLs empty.
                for (int i = 0; i < list.size() ; i++) {
                    if(i == 0){
                        firstUrl = list.get(0).getBigthumbnailURL();
                    }else if(i == 1){
                        secondUrl = list.get(1).getBigthumbnailURL();
                    }else if(i == 2){
                        thirdUrl = list.get(2).getBigthumbnailURL();
                    }
                }
                holder.bindData(position,firstUrl,secondUrl,thirdUrl,contentInfoRsp.getGetDiskResult().getNodeCount());
            }
        }else {
            holder.bindData(position,firstUrl,secondUrl,thirdUrl,0);
        }
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        CloudPhoto photo = cloudPhotos.get(position);
        holder.tvAlbumName.setText(photo.getPhotoName());
        // A count of 0 gets a space before the unit, other counts do not; e.g. 12 shows as "12张".
        holder.tvAlbumNum.setText(photo.getContentNum()==0?"0 张":photo.getContentNum()+"张");
        holder.ivNext.setVisibility(View.GONE);

        if (photo.isSelected()) {
            holder.ivSelect.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, so rows do not shift when
            // selection moves.
            holder.ivSelect.setVisibility(View.INVISIBLE);
        }
        //查询相册接口，加载缩略图
        if(!StringUtil.isEmpty(photo.getPhotoID()) && photo.getHasLoadCover() == 0){
            Logger.d("tag", "SelectAlbumAdapter---loadCover:"+photo.getPhotoID());
            int sortType =FamilyCommonUtil.getAlbumDetailSortType(photo.getPhotoID());
            currentAlbumModel.loadAlbumListViewHolderCover(FamilyCommonUtil.getFamilyCloud().cloudID,
                    photo.getPhotoID(),sortType, new Callback() {
                        @Override
                        public void onFailure(@NotNull Call call, @NotNull IOException e) {

                        }

                        @Override
                        public void onResponse(@NotNull Call call, @NotNull final Response response) throws IOException {
                            // If reading the body fails, nothing is bound and the album stays
                            // unloaded, so it is queried again on its next bind.
                            String str = null;
                            try {
                                str =  response.body().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }
                            Logger.d("TAG", "QueryCloudMemberRsp = " + str);
                            final QueryContentInfoRsp contentInfoRsp= JsonUtil.parseJsonObject(str,QueryContentInfoRsp.class);

                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //保存数据
                                    int index = cloudPhotos.indexOf(photo);
                                    if (index >= 0) {
                                        onBindData(holder,contentInfoRsp,index);
                                    }
                                }
                            });
                        }
                    });
        }

        // Loads whatever URLs are stored on the album; fresh ones arrive when bindData changes
        // them and triggers a rebind.
        FamilyUtil.loadImage(mContext,photo.getFirstURL(),holder.img1);
        FamilyUtil.loadImage(mContext,photo.getSecondURL(),holder.img2);
        FamilyUtil.loadImage(mContext,photo.getThirdURL(),holder.img3);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first, then selection moves to this row. Without a listener
                // the selection is left unchanged, but the list is still refreshed.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                    for (CloudPhoto photo : cloudPhotos) {
                        photo.setSelected(false);
                    }
                    cloudPhotos.get(position).setSelected(true);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_select_current_album,parent,false);
        return new MyHolder(view);
    }

    /**
     * Copies the items into the existing list without notifying the adapter; nothing happens if
     * the list is null.
     */
    public void setCloudPhotos(List<CloudPhoto> cloudPhotos) {
        if (this.cloudPhotos != null) {
            this.cloudPhotos.clear();
            this.cloudPhotos.addAll(cloudPhotos);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface SyncBaseViewHolder {
        void bindData(int position,String firstUrl,String secondUrl,String thirdUrl,int nodeCount);
    }

    class MyHolder extends RecyclerView.ViewHolder implements SyncBaseViewHolder {
        public View upload;
        public ImageView img1;
        public ImageView img2;
        public ImageView img3;
        public TextView tvAlbumName;
        public TextView tvAlbumNum;
        public ImageView ivSelect;
        public ImageView ivNext;
        public View rootView;
        private View divLine;

        public MyHolder(View itemView) {
            super(itemView);
            // Most child views are found inside the upload container, but the selection mark is
            // found from the whole item view.
            upload = itemView.findViewById(R.id.ly_upload_select_item);
            img1 = upload.findViewById(R.id.iv_item1);
            img2 = upload.findViewById(R.id.iv_item2);
            img3 = upload.findViewById(R.id.iv_item3);
            tvAlbumName = upload.findViewById(R.id.tv_upload_select_name);
            tvAlbumNum = upload.findViewById(R.id.tv_upload_select_count);
            ivSelect = itemView.findViewById(R.id.iv_select);
            ivNext = upload.findViewById(R.id.image_next);
            rootView = itemView;

        }

        @Override
        public void bindData(int position,String firstUrl,String secondUrl,String thirdUrl,int nodeCount) {
            Logger.d("", "SelectAlbumAdapter---bindData");
            CloudPhoto cloudPhoto =cloudPhotos.get(position);
            boolean needNotify = false;
            // The album is marked loaded even if nothing else changes, which stops further queries
            // for it.
            cloudPhoto.setHasLoadCover(1);
            if (nodeCount != cloudPhoto.getContentNum()) {
                needNotify = true;
                cloudPhoto.setContentNum(nodeCount);
            }

            if (!StringUtil.isEmpty(firstUrl) && !firstUrl.equals(cloudPhoto.getFirstURL())) {
                needNotify = true;
                cloudPhoto.setFirstURL(firstUrl);
            }
            if (!StringUtil.isEmpty(secondUrl) && !secondUrl.equals(cloudPhoto.getSecondURL())) {
                needNotify = true;
                cloudPhoto.setSecondURL(secondUrl);
            }
            if (!StringUtil.isEmpty(thirdUrl) && !thirdUrl.equals(cloudPhoto.getThirdURL())) {
                needNotify = true;
                cloudPhoto.setThirdURL(thirdUrl);
            }
            if (needNotify) {
                notifyItemChanged(position); //如果更新了相册内容信息，通知适配器更新界面
            }
        }
    }
}
