/*
 * Lists family clouds as rows that each expand into a nested AddToOtherAlbumInfoAdapter of albums.
 * setDatas replaces the list and resets every row's state in mSelect to 4 (collapsed). onBind
 * reads that state to decide which panel is visible: loading, error, empty or the album list. The
 * single mAblums list feeds every row whose state is 2. Row clicks, retry presses and album picks
 * go out through OnItemClickListener, while the nested list's more row expands that list in place.
 */
package com.chinamobile.mcloud.sdk.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.bean.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭云列表
 */
public class AddToOtherCloudAdapter extends BaseAdapter<FamilyCloud> {
    /**
     * Set only by setDatas; the constructor passes its data to the superclass without assigning
     * this field, so getItemCount is 0 until setDatas runs.
     */
    public List<FamilyCloud> mDatas;
    private Context mContext;
    /**
     * A single album list shared by every row; any row in state 2 shows these same albums.
     */
    public List<CloudPhoto> mAblums = new ArrayList<>();
    // Per-item load state: 0 loading, 1 failed, 2 completed, 4 collapsed
    public List<Integer> mSelect = new ArrayList<>();
    private OnItemClickListener mListener;

    public AddToOtherCloudAdapter(Context mContext, List<FamilyCloud> data) {
        super(mContext, data);
        this.mContext = mContext;
    }


    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * Every row click is passed to mListener.onItemClick without a null check, so
     * setOnItemClickLisener has to be called before rows are clicked.
     */
    @Override
    public BaseViewHolder<FamilyCloud> onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_add_other_family_cloud_info, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onItemClick(view);
            }
        });
        return new AlbumViewHolder(view);
    }

    /**
     * The list must not be null. mSelect gets one entry per cloud so that onBind can index it by
     * position; for example, 3 clouds give [4, 4, 4].
     */
    public void setDatas(List<FamilyCloud> familyCloudInfoList) {
        this.mDatas = familyCloudInfoList;
        mSelect.clear();
        for (int i = 0; i < mDatas.size(); i++) {
            mSelect.add(4);
        }
        notifyDataSetChanged();
    }


    /**
     * Row holder that also listens to its own nested album adapter, so album and more clicks come
     * back here.
     */
    public class AlbumViewHolder extends BaseViewHolder<FamilyCloud> implements AddToOtherAlbumInfoAdapter.OnAlbumItemClickListener {
        private TextView itemFamilyCloudName;
        private ImageView itemAddOtherImg;
        private LinearLayout itemLoading;
        private ProgressBar loadingView;
        private LinearLayout itemLoadingError;
        private RelativeLayout refreshDataButton;
        private LinearLayout itemLoadingEmpty;
        private LinearLayout itemLoadingSuccess;
        private RecyclerView itemAlbumRecyclerview;
        private AddToOtherAlbumInfoAdapter albumInfoAdapter;


        public AlbumViewHolder(View itemView) {
            super(itemView);
            itemFamilyCloudName = itemView.findViewById(R.id.item_family_cloud_name);
            itemAddOtherImg = itemView.findViewById(R.id.item_add_other_img);
            itemLoading = itemView.findViewById(R.id.item_loading);
            loadingView = itemView.findViewById(R.id.loading_view);
            itemLoadingError = itemView.findViewById(R.id.item_loading_error);
            refreshDataButton = itemView.findViewById(R.id.refresh_data_button);
            itemLoadingEmpty = itemView.findViewById(R.id.item_loading_empty);
            itemLoadingSuccess = itemView.findViewById(R.id.item_loading_success);
            itemAlbumRecyclerview = itemView.findViewById(R.id.item_album_recyclerview);
        }

        /**
         * The retry listener captures the position bound now and reports it through onRetryClick.
         */
        @Override
        public void onBind(FamilyCloud familyCloudInfo, int position) {
            FamilyCloud cloudInfo = mDatas.get(position);
            itemFamilyCloudName.setText(cloudInfo.cloudName);
            refreshDataButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onRetryClick(position);
                    }
                }
            });
            // State 2 passes the shared mAblums with a null family cloud id; the other states pass
            // no albums.
            Integer state = mSelect.get(position);
            if (state == 0) {
                setLoadState(0, null, null, position);
            } else if (state == 1) {
                setLoadState(1, null, null, position);
            } else if (state == 2) {
                setLoadState(2, mAblums, null, position);
            } else if (state == 3) {
                setLoadState(3, null, null, position);
            } else if (state == 4) {
                setLoadState(4, null, null, position);
            }
        }

        /**
         * The clicked child's adapter position selects both the album and the child view. If that
         * child's holder is an album holder, its select mark is shown and the album is reported
         * with its holder; otherwise the nested list is expanded.
         */
        @Override
        public void onItemClick(View view) {
            int position = itemAlbumRecyclerview.getChildAdapterPosition(view);
            CloudPhoto cloudPhoto = albumInfoAdapter.mDatas.get(position);
            View item = itemAlbumRecyclerview.getChildAt(position);
            if (itemAlbumRecyclerview.getChildViewHolder(item) instanceof AddToOtherAlbumInfoAdapter.AlbumViewHolder) {
                AddToOtherAlbumInfoAdapter.AlbumViewHolder albumViewHolder = (AddToOtherAlbumInfoAdapter.AlbumViewHolder) itemAlbumRecyclerview.getChildViewHolder(item);
                albumViewHolder.imSelect.setVisibility(View.VISIBLE);
                if (mListener != null) {
                    mListener.onAlbumClick(cloudPhoto, albumViewHolder);
                }
            } else {
                albumInfoAdapter.setShowMore(true);
            }
        }

        @Override
        public void onItemLongClick(View view) {

        }

        /**
         * Expanding makes the nested adapter show every album in place of the first SHOW_COUNT and
         * the more row.
         */
        @Override
        public void onMoreClick(View view) {
            albumInfoAdapter.setShowMore(true);
        }


        /**
         * State 4 hides every panel and shows the open icon. State 0 shows loading, and state 1
         * shows the error panel. State 2 shows the empty panel for a null or empty list; otherwise
         * it builds a new nested adapter on each call and attaches it. Any other value changes
         * nothing.
         */
        public void setLoadState(int expand, List<CloudPhoto> albums, String familyCloudId, int position) {
            if (expand == 4) {
                itemLoading.setVisibility(View.GONE);
                itemLoadingError.setVisibility(View.GONE);
                itemLoadingSuccess.setVisibility(View.GONE);
                itemLoadingEmpty.setVisibility(View.GONE);
                itemAddOtherImg.setImageResource(R.mipmap.ic_cloud_list_open);
            } else if (expand == 0) {
                itemLoading.setVisibility(View.VISIBLE);
                itemLoadingError.setVisibility(View.GONE);
                itemLoadingSuccess.setVisibility(View.GONE);
                itemLoadingEmpty.setVisibility(View.GONE);
                itemAddOtherImg.setImageResource(R.mipmap.ic_cloud_list_close);
            } else if (expand == 2) {
                itemLoading.setVisibility(View.GONE);
                itemLoadingError.setVisibility(View.GONE);
                if (albums == null || albums.size() == 0) {
                    itemLoadingEmpty.setVisibility(View.VISIBLE);
                    itemLoadingSuccess.setVisibility(View.GONE);
                } else {
                    itemLoadingEmpty.setVisibility(View.GONE);
                    itemLoadingSuccess.setVisibility(View.VISIBLE);
                    albumInfoAdapter = new AddToOtherAlbumInfoAdapter(mContext, familyCloudId, albums);
                    itemAlbumRecyclerview.setLayoutManager(new LinearLayoutManager(mContext));
                    // With nested scrolling off, the inner list does not scroll on its own and
                    // moves with the outer list.
                    itemAlbumRecyclerview.setNestedScrollingEnabled(false);
                    itemAlbumRecyclerview.setAdapter(albumInfoAdapter);
                    albumInfoAdapter.setOnAlbumItemClickListener(this);
                    albumInfoAdapter.setCollection(albums);
                }
                itemAddOtherImg.setImageResource(R.mipmap.ic_cloud_list_close);
            } else if (expand == 1) {
                itemLoading.setVisibility(View.GONE);
                itemLoadingError.setVisibility(View.VISIBLE);
                itemLoadingSuccess.setVisibility(View.GONE);
                itemLoadingEmpty.setVisibility(View.GONE);
                itemAddOtherImg.setImageResource(R.mipmap.ic_cloud_list_close);
            }
        }


    }


    public void setOnItemClickLisener(OnItemClickListener listener) {
        this.mListener = listener;
    }


    /**
     * onRetryClick receives the row position; onAlbumClick also receives the album's holder, so
     * the receiver can change that row's select mark.
     */
    public interface OnItemClickListener {

        void onItemClick(View view);

        void onRetryClick(int position);

        void onAlbumClick(CloudPhoto cloudPhoto, AddToOtherAlbumInfoAdapter.AlbumViewHolder albumViewHolder);
    }
}
