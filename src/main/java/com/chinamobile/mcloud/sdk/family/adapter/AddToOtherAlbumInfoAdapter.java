/*
 * Shows a list of CloudPhoto albums as RecyclerView rows, capping it at SHOW_COUNT album rows plus
 * one "more" row until setShowMore(true) is called. Each album row shows the album name, and while
 * the album's cover flag is 0 it asks AlbumCoverModel for content info. The row then fills up to
 * three thumbnails and a photo count on the UI thread. The holder remembers the item it was last
 * bound to, so a response that arrives after the view was recycled is dropped. Album row clicks go
 * to OnAlbumItemClickListener.onItemClick, and the more row's click goes through this adapter's
 * own onClick to onMoreClick.
 */
package com.chinamobile.mcloud.sdk.family.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentinfo.QueryContentInfoRsp;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.bean.BaseViewHolder;
import com.chinamobile.mcloud.sdk.family.model.AlbumCoverModel;
import com.chinamobile.mcloud.sdk.family.util.FamilyUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class AddToOtherAlbumInfoAdapter extends BaseAdapter<CloudPhoto> implements View.OnClickListener {
    /**
     * 相册信息
     */
    private static final int ALBUM_ITEM = 0;
    /**
     * 更多
     */
    private static final int CREATE_ALBUM = 1;

    private Context mContext;


    /**
     * 相册信息
     */
    public List<CloudPhoto> mDatas;

    private OnAlbumItemClickListener listener;

    /**
     * 默认展示几个
     */
    private static final int SHOW_COUNT = 10;
    /**
     * When false and there are more than SHOW_COUNT albums, only the first SHOW_COUNT albums and
     * the more row are shown; changed only through setShowMore.
     */
    private boolean isShowMore = false;

    private String familyCloudID;
    /**
     * One model instance serves the cover queries of every album holder this adapter creates.
     */
    private AlbumCoverModel albumCoverModel;

    public AddToOtherAlbumInfoAdapter(Context mContext, String familyCloudID, List<CloudPhoto> mDatas) {
        super(mContext, mDatas);
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.familyCloudID = familyCloudID;
        albumCoverModel = new AlbumCoverModel();
    }


    /**
     * For example, with 15 albums this gives 11 rows while collapsed (10 albums plus the more row)
     * and 15 once expanded; with 10 or fewer albums there is never a more row.
     */
    @Override
    public int getItemCount() {
        if (mDatas == null) {
            return 0;
        }
        if (mDatas.size() > SHOW_COUNT && !isShowMore) {
            return SHOW_COUNT + 1;
        }
        return mDatas.size();

    }

    /**
     * Only position SHOW_COUNT, the 11th row, becomes CREATE_ALBUM, and only while collapsed with
     * more than SHOW_COUNT albums; this matches the extra row counted by getItemCount.
     */
    @Override
    public int getItemViewType(int position) {
        if (mDatas.size() > SHOW_COUNT) {
            if (isShowMore) {
                return ALBUM_ITEM;
            } else {
                if (position == SHOW_COUNT) {
                    return CREATE_ALBUM;
                }
            }
        }
        return ALBUM_ITEM;
    }

    /**
     * Receives clicks from the more row, which is wired to this adapter in onCreateViewHolder;
     * nothing happens if no listener is set.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onMoreClick(view);
        }
    }

    /**
     * The inflater argument is unused; both layouts are inflated from mContext. Album rows call
     * listener.onItemClick directly, so setOnAlbumItemClickListener has to run before an album row
     * can be clicked.
     */
    @Override
    public BaseViewHolder<CloudPhoto> onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        BaseViewHolder<CloudPhoto> vh;
        if (viewType != CREATE_ALBUM) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_add_to_other_album_info, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view);
                }
            });
            vh = new AlbumViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_add_other_more_album, parent, false);
            view.setOnClickListener(this);
            vh = new MoreAlbumHolder(view);
        }
        return vh;

    }

    public void setOnAlbumItemClickListener(OnAlbumItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * A full refresh is needed because both the item count and the view type at position
     * SHOW_COUNT depend on this flag.
     */
    public void setShowMore(boolean isShowMore) {
        this.isShowMore = isShowMore;
        notifyDataSetChanged();
    }


    /**
     * Holder for an album row; its bindData from SyncBaseViewHolder fills the three thumbnails and
     * the count once cover info is known.
     */
    public class AlbumViewHolder extends BaseViewHolder<CloudPhoto> implements SyncBaseViewHolder {

        private TextView mAlbumPhotoName, selectCount;
        private ImageView mPhotoOne, mPhotoTow, mPhotoThree;
        public ImageView imSelect;
        /**
         * Item last passed to onBind; the network callbacks compare it by reference and ignore
         * results once the holder has been rebound to another album.
         */
        private CloudPhoto boundPhoto;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            mAlbumPhotoName = itemView.findViewById(R.id.tv_upload_select_name);
            selectCount = itemView.findViewById(R.id.tv_upload_select_count);
            mPhotoOne = itemView.findViewById(R.id.iv_item1);
            mPhotoTow = itemView.findViewById(R.id.iv_item2);
            mPhotoThree = itemView.findViewById(R.id.iv_item3);
            imSelect = itemView.findViewById(R.id.iv_select);
        }

        /**
         * Each non-empty URL is loaded with bg_album_small as both placeholder and error image,
         * and an empty URL shows that image directly. For example, a nodeCount of 7 shows "7张".
         */
        @Override
        public void bindData(int pos, String oneUrl, String twoUrl, String threeUrl, int nodeCount) {
            if (!StringUtil.isEmpty(oneUrl)) {
                FamilyUtil.loadImage(context, R.mipmap.bg_album_small, R.mipmap.bg_album_small,
                        oneUrl, mPhotoOne);
            } else {
                mPhotoOne.setImageResource(R.mipmap.bg_album_small);
            }
            if (!StringUtil.isEmpty(twoUrl)) {
                FamilyUtil.loadImage(context, R.mipmap.bg_album_small, R.mipmap.bg_album_small,
                        twoUrl, mPhotoTow);
            } else {
                mPhotoTow.setImageResource(R.mipmap.bg_album_small);
            }
            if (!StringUtil.isEmpty(threeUrl)) {
                FamilyUtil.loadImage(context, R.mipmap.bg_album_small, R.mipmap.bg_album_small,
                        threeUrl, mPhotoThree);
            } else {
                mPhotoThree.setImageResource(R.mipmap.bg_album_small);
            }
            selectCount.setText(String.valueOf(nodeCount).concat("张"));
        }

        /**
         * The name comes from mDatas at this position, while the cover query uses the passed item.
         * The select mark is cleared on every bind because holders are reused for other albums.
         */
        @Override
        public void onBind(CloudPhoto item, int position) {
            CloudPhoto cloudPhoto = mDatas.get(position);
            boundPhoto = item;
            mAlbumPhotoName.setText(cloudPhoto.getPhotoName());
            imSelect.setSelected(false);
            // 0: cover not loaded yet
            if (cloudPhoto.getHasLoadCover() == 0) {
                // Cover thumbnails are only requested while the cover flag is 0. A failed request
                // clears the thumbnails like a failed result.
                albumCoverModel.queryContentInfo(item.getCloudID(), item.getPhotoID(), 4, new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        ((Activity) context).runOnUiThread(() -> {
                            if (boundPhoto == item) onBindData(null, position);
                        });
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                        // The body is read and parsed on the callback thread; only the view update
                        // is posted to the UI thread.
                        String rsponse = response.body().string();
                        Logger.d("TAG", "QueryContentInfoRsp = " + rsponse);
                        QueryContentInfoRsp queryContentInfoRsp = JsonUtil.parseJsonObject(rsponse, QueryContentInfoRsp.class);
                        ((Activity) context).runOnUiThread(() -> {
                            if (boundPhoto != item) {
                                return;
                            }
                            onBindData(queryContentInfoRsp, position);
                        });
                    }
                });
            }

        }

        /**
         * A null response, a missing result, a result code other than "0" or a missing disk result
         * all show three placeholders and 0. Otherwise the first three content items supply the
         * big thumbnail URLs. For example, with two items, slots one and two get URLs and slot
         * three stays "" and shows the placeholder. If the content list is null, the row is left
         * unchanged.
         */
        public void onBindData(QueryContentInfoRsp queryContentInfoRsp, int position) {
            if (queryContentInfoRsp == null || queryContentInfoRsp.result == null || !"0".equals(queryContentInfoRsp.result.getResultCode())
                    || queryContentInfoRsp.getGetDiskResult() == null) {
                bindData(position, "", "", "", 0);
            } else if (queryContentInfoRsp.getGetDiskResult() != null) {
                List<ContentInfo> contentInfoList = queryContentInfoRsp.getGetDiskResult().getContentList();
                if (contentInfoList != null) {
                    String one = "", two = "", three = "";
                    // Items past the third are ignored; the count shown comes from getNodeCount,
                    // not from the list size.
                    for (int i = 0; i < contentInfoList.size(); i++) {
                        if (i == 0) {
                            one = contentInfoList.get(0).getBigthumbnailURL();
                        } else if (i == 1) {
                            two = contentInfoList.get(1).getBigthumbnailURL();
                        } else if (i == 2) {
                            three = contentInfoList.get(2).getBigthumbnailURL();
                        }
                    }
                    bindData(position, one, two, three, queryContentInfoRsp.getGetDiskResult().getNodeCount());
                }
            }
        }
    }

    /**
     * Holder for the more row; it binds no data, since the layout and the click listener set at
     * creation are all it shows.
     */
    public class MoreAlbumHolder extends BaseViewHolder<CloudPhoto> {

        public MoreAlbumHolder(View itemView) {
            super(itemView);

        }

        @Override
        public void onBind(CloudPhoto cloudPhoto, int position) {

        }
    }

    /**
     * Callback shape used by album holders to receive up to three thumbnail URLs and the album's
     * photo count.
     */
    public interface SyncBaseViewHolder {
        void bindData(int position, String oneUrl, String twoUrl, String threeUrl, int nodeCount);
    }


    /**
     * onItemLongClick is never called from this adapter.
     */
    public interface OnAlbumItemClickListener {

        void onItemClick(View view);

        void onItemLongClick(View view);

        void onMoreClick(View view);
    }


}
