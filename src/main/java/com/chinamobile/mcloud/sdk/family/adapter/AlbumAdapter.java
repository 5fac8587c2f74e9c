/*
 * Shows cloud photo albums in a two-column list and fetches each album's cover thumbnails lazily.
 * When an album with hasLoadCover 0 is bound, onBind asks AlbumCoverModel for its content info.
 * The okhttp callback parses the reply on the network thread and posts to the UI thread through
 * the Activity. There onBindData picks up to three thumbnail URLs and bindData stores them and the
 * node count on the item. It then notifies the change, so the next bind draws one cover or a
 * three-image collage. The Context given to the adapter must be an Activity, because the holder
 * casts it to one.
 */
package com.chinamobile.mcloud.sdk.family.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentinfo.QueryContentInfoRsp;
import com.chinamobile.mcloud.sdk.base.util.DoubleClickUtil;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.family.bean.BaseViewHolder;
import com.chinamobile.mcloud.sdk.family.model.AlbumCoverModel;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class AlbumAdapter extends BaseAdapter<CloudPhoto> {

    private static final String TAG = "AlbumAdapter";
    private Context context;
    private OnItemClickListener listener;
    /**
     * One model instance per adapter, used by every holder for its cover query.
     */
    private AlbumCoverModel albumCoverModel;


    public interface OnItemClickListener {
        void onItemClick(CloudPhoto cloudPhotoItem, int position);
    }

    public AlbumAdapter(Context context) {
        this(context, new ArrayList<CloudPhoto>());
    }

    public AlbumAdapter(Context context, OnItemClickListener listener) {
        this(context, new ArrayList<CloudPhoto>(), listener);
    }

    /**
     * The listener is null here, so item clicks do nothing.
     */
    public AlbumAdapter(Context context, List<CloudPhoto> data) {
        this(context, data, null);
    }

    /**
     * Every other constructor ends here; the context is kept for Glide, view sizing and the
     * Activity cast.
     */
    public AlbumAdapter(Context context, List<CloudPhoto> data, OnItemClickListener listener) {
        super(context, data);
        this.context    = context;
        this.listener   = listener;

        this.albumCoverModel = new AlbumCoverModel();
    }

    /**
     * Center-crops first and then rounds the corners with a 10 px radius; the same rounded
     * placeholder shows while loading and if the load fails.
     */
    private void loadImage(String imageUrl, ImageView imageView) {
        Glide.with(context).load(imageUrl).transform(new CenterCrop(), new RoundedCorners(10)).placeholder(R.drawable.shape_placeholder_radius_8).error(R.drawable.shape_placeholder_radius_8).into(imageView);
    }

    /**
     * The position must be inside the collection; the list's remove throws otherwise and nothing
     * is notified.
     */
    public void removeDataByPosition(int pos) {
        getCollection().remove(pos);
        notifyItemRemoved(pos);
    }

    public void addDataByPosition(int pos, CloudPhoto item) {
        getCollection().add(pos, item);
        notifyItemInserted(pos);
    }

    /**
     * Replaces the item in place. An out-of-range pos throws at remove, the exception is printed
     * and swallowed, and the list and views are left unchanged.
     */
    public void notifyItemByPosition(int pos, CloudPhoto item) {
        try {
            getCollection().remove(pos);
            getCollection().add(pos, item);
            notifyItemChanged(pos);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each position gets its own view type, so a recycled holder only comes back for the same
     * position; onCreateViewHolder ignores the type and inflates the same layout.
     */
    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    @Override
    public BaseViewHolder<CloudPhoto> onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new AlbumListViewHolder(context, inflater.inflate(com.chinamobile.mcloud.sdk.family.R.layout.layout_item_main_album_list2, parent, false));
    }


    /**
     * Implements SyncBaseViewHolder so the query result can be written back through bindData.
     */
    public class AlbumListViewHolder extends BaseViewHolder<CloudPhoto> implements SyncBaseViewHolder {

        Context context;
        ImageView singleImage;
        ImageView firstImage;
        ImageView secondImage;
        ImageView thirdImage;
        View thirdImageLayout;
        TextView title;
        TextView imageNum;

        /**
         * Pixel sizes converted from dp once per holder; dp10 and dp16 are doubled values rather
         * than separate conversions.
         */
        int dp5;
        int dp10;
        int dp11;
        int dp8;
        int dp16;

        public AlbumListViewHolder(Context context, View itemView) {
            super(itemView);

            this.context  = context;
            this.singleImage = (ImageView) findViewById(com.chinamobile.mcloud.sdk.family.R.id.single_image);
            this.firstImage  = (ImageView) findViewById(com.chinamobile.mcloud.sdk.family.R.id.first_image);
            this.secondImage = (ImageView) findViewById(com.chinamobile.mcloud.sdk.family.R.id.second_image);
            this.thirdImage  = (ImageView) findViewById(com.chinamobile.mcloud.sdk.family.R.id.third_image);
            this.thirdImageLayout = findViewById(com.chinamobile.mcloud.sdk.family.R.id.third_image_layout);
            this.title       = (TextView) itemView.findViewById(com.chinamobile.mcloud.sdk.family.R.id.title);
            this.imageNum    = (TextView) itemView.findViewById(com.chinamobile.mcloud.sdk.family.R.id.image_num);

            this.dp5         = SystemUtil.dip2px(this.context, 5);
            this.dp10        = this.dp5*2;
            this.dp11        = SystemUtil.dip2px(this.context, 11);
            this.dp8        = SystemUtil.dip2px(this.context, 8);
            this.dp16        = this.dp8*2;

            int padding     = dp10*3;
            int cubeUnit    = (SystemUtil.getScreenWith(context)-padding)/2;     //cube 的宽度
            int thirdDp     = SystemUtil.getScreenWith(context)/2;
            int step1Unit   = dp5/2;
            // Example at 1080 px width and density 3: dp5 is 15, padding 90, cubeUnit (1080-90)/2
            // = 495, step1Unit 7, big side (450*2/3)-7 = 293, step2Unit (293-15)/2 = 139. So two
            // small tiles plus one dp5 gap (139+15+139) equal the big tile's height.
            int step2Unit   = ((cubeUnit-3*dp5)*2/3 -step1Unit -dp5)/2;

            // The single cover fills the width and takes the big tile's height, so both layouts
            // occupy the same height.
            singleImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            singleImage.getLayoutParams().height = (cubeUnit-3*dp5)*2/3 -step1Unit;
            firstImage.getLayoutParams().width = (cubeUnit-3*dp5)*2/3 -step1Unit;
            firstImage.getLayoutParams().height = (cubeUnit-3*dp5)*2/3 -step1Unit;
            secondImage.getLayoutParams().width = step2Unit;
            secondImage.getLayoutParams().height = step2Unit;
            thirdImageLayout.getLayoutParams().width = step2Unit;
            thirdImageLayout.getLayoutParams().height = step2Unit;
        }

        /**
         * Records the query result on the item; exceptions, such as pos no longer in the
         * collection, are printed and ignored.
         */
        @Override
        public void bindData(int pos, String thumbnailURL1, String thumbnailURL2, String thumbnailURL3, int nodeCount) {
            try {
                CloudPhoto item = getItem(pos);
                // Marked as loaded before notifying, so the rebind caused by notifyItemChanged
                // does not query again.
                item.setHasLoadCover(1);
                item.setContentNum(nodeCount);

                boolean doNotify = false;
                // An empty album still needs a rebind so the default cover replaces the
                // placeholder layout.
                if ( nodeCount==0 ) {
                    doNotify = true;
                }

                if ( !StringUtil.isEmpty(thumbnailURL1) ) {
                    item.setFirstURL(thumbnailURL1);
                    doNotify = true;
                }else {
                    // Empty strings rather than stale URLs, so onBind skips loading for slots
                    // without a thumbnail.
                    item.setFirstURL("");
                }

                if ( !StringUtil.isEmpty(thumbnailURL2) ) {
                    item.setSecondURL(thumbnailURL2);
                    doNotify = true;
                }else {
                    item.setSecondURL("");
                }

                if ( !StringUtil.isEmpty(thumbnailURL3) ) {
                    item.setThirdURL(thumbnailURL3);
                    doNotify = true;
                }else {
                    item.setThirdURL("");
                }

                if ( doNotify ) {
                    notifyItemChanged(pos);
                    // The album at position 0 is also stored in FamilyCommonUtil each time it gets
                    // covers.
                    if ( pos==0 ) {
                        FamilyCommonUtil.setFirstCloudPhoto(item);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onBind(final CloudPhoto cloudPhoto, final int position) {

            // hasLoadCover is set only in bindData, so an album is queried on each bind until a
            // usable result has been stored.
            if ( cloudPhoto.getHasLoadCover() == 0) {

                // Without a family cloud the method returns here, before margins, title, click
                // handler and covers are set.
                if( FamilyCommonUtil.getFamilyCloud()==null ) {
                    return;
                }
                // The album's detail-view sort type is passed along with its cloud and photo IDs.
                int sortType = FamilyCommonUtil.getAlbumDetailSortType(cloudPhoto.getPhotoID());
                albumCoverModel.queryContentInfo(FamilyCommonUtil.getFamilyCloud().cloudID, cloudPhoto.getPhotoID(), sortType, new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                        // The body is read and parsed on okhttp's thread; only the view update
                        // moves to the UI thread.
                        String rspString = response.body().string();
                        Logger.d(TAG, "QueryContentInfoRsp = " + rspString);
                        final QueryContentInfoRsp rsp = JsonUtil.parseJsonObject(rspString, QueryContentInfoRsp.class);

                        ((Activity) AlbumListViewHolder.this.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The position is looked up again because the list may have
                                // changed while the request ran; if the album was removed, indexOf
                                // gives -1 and the result is dropped.
                                int currentPos = getCollection().indexOf(cloudPhoto);
                                if (currentPos >= 0) {
                                    onBindData(rsp, currentPos);
                                }
                            }
                        });
                    }
                });
            }

            // Alternate positions sit in alternate columns. Even positions get left 11 and right
            // 8, odd get left 8 and right 16, and both get a 16 dp bottom margin.
            if ( position%2==0 ) {
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(itemView.getLayoutParams());
                params.setMargins(dp11, 0, dp8, dp16);
                itemView.setLayoutParams(params);
            }else {
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(itemView.getLayoutParams());
                params.setMargins(dp8, 0, dp16, dp16);
                itemView.setLayoutParams(params);
            }

            //标题
            title.setText(cloudPhoto.getPhotoName());
            // The count badge appears only for albums with three or more items, which matches the
            // collage layout.
            if ( cloudPhoto.getContentNum()<3 ) {
                imageNum.setVisibility(View.GONE);
            }else {
                imageNum.setVisibility(View.VISIBLE);
                imageNum.setText(String.valueOf(cloudPhoto.getContentNum()));
            }

            //item点击
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quick repeated taps are ignored; the position passed on is the one captured
                    // at bind time.
                    if ( DoubleClickUtil.isFastClick() ) {
                        return;
                    }
                    if (null != listener) {
                        listener.onItemClick(cloudPhoto, position);
                    }
                }
            });

            //封面
            if ( cloudPhoto.getContentNum()<1 ) {
                singleImage.setVisibility(View.VISIBLE);
                singleImage.setImageResource(com.chinamobile.mcloud.sdk.family.R.mipmap.img_family_albumdefault);
                firstImage.setVisibility(View.GONE);
                secondImage.setVisibility(View.GONE);
                thirdImage.setVisibility(View.GONE);

            }else if ( cloudPhoto.getContentNum()==1 || cloudPhoto.getContentNum()==2 ) {
                singleImage.setVisibility(View.VISIBLE);
                firstImage.setVisibility(View.GONE);
                secondImage.setVisibility(View.GONE);
                thirdImage.setVisibility(View.GONE);

            }else {
                singleImage.setVisibility(View.GONE);
                firstImage.setVisibility(View.VISIBLE);
                secondImage.setVisibility(View.VISIBLE);
                thirdImage.setVisibility(View.VISIBLE);
            }

            // For a zero count the first URL is empty after bindData, so this returns and the
            // default image stays.
            if ( cloudPhoto.getContentNum()<=2 ) {
                if ( StringUtil.isEmpty(cloudPhoto.getFirstURL()) ) {
                    return;
                }
                loadImage(cloudPhoto.getFirstURL(), singleImage);

            }else {
                if ( !StringUtil.isEmpty(cloudPhoto.getFirstURL()) ) {
                    loadImage(cloudPhoto.getFirstURL(), firstImage);
                }

                if ( !StringUtil.isEmpty(cloudPhoto.getSecondURL()) ) {
                    loadImage(cloudPhoto.getSecondURL(), secondImage);
                }

                if ( StringUtil.isEmpty(cloudPhoto.getThirdURL()) ) {
                    return;
                }
                loadImage(cloudPhoto.getThirdURL(), thirdImage);
            }

        }

        /**
         * A null reply, a result code other than "0" or a missing disk result is stored as an
         * empty album through bindData. A null content list returns without storing, so the album
         * will be queried again.
         */
        public void onBindData(QueryContentInfoRsp rsp, final int position) {
            if (null == rsp || rsp.result == null || !"0".equals(rsp.result.getResultCode())
                    || rsp.getGetDiskResult() == null) {
                bindData(position, "", "", "", 0);
                return;
            }

            List<ContentInfo> contentList = rsp.getGetDiskResult().getContentList();
            if (null == contentList) {
                return;
            }
            String thumbnailURL1 = "";
            String thumbnailURL2 = "";
            String thumbnailURL3 = "";
            // Only the first three entries are used; with fewer entries the remaining URLs stay
            // empty. Example: two entries give URL1 and URL2 and an empty URL3.
            for (int i = 0; i < contentList.size(); i++) {
                if (i == 0) {
                    thumbnailURL1 = contentList.get(0).getBigthumbnailURL();

                } else if (i == 1) {
                    thumbnailURL2 = contentList.get(1).getBigthumbnailURL();

                }else if (i == 2) {
                    thumbnailURL3 = contentList.get(2).getBigthumbnailURL();
                }
            }
            // The node count from the reply, not the list size, drives which layout is chosen and
            // the badge.
            bindData(position, thumbnailURL1, thumbnailURL2, thumbnailURL3, rsp.getGetDiskResult().getNodeCount());
        }
    }

    /**
     * Lets the network callback push thumbnail URLs and a count into a holder for a given
     * position.
     */
    public interface SyncBaseViewHolder {
        void bindData(int pos, String thumbnailURL1, String thumbnailURL2, String thumbnailURL3, int nodeCount);
    }
}
