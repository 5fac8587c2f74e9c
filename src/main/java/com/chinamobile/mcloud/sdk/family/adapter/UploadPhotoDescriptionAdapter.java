/*
 * Shows selected local media as a grid of square tiles. An entry flagged as an addition becomes an
 * "add" tile, and every other entry becomes a picture or video thumbnail. Tile size is derived
 * once from the screen width so that four tiles fit in a row. Picture taps report the position and
 * view, and add-tile taps call onAddClick, both through the constructor's listener. The mimeType
 * only picks the add tile's wording: 2 gives the add-video text, and anything else gives the
 * add-picture text.
 */
package com.chinamobile.mcloud.sdk.family.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.bean.LocalMedia;
import com.chinamobile.mcloud.sdk.family.bean.PictureMimeType;
import com.chinamobile.mcloud.sdk.family.util.FamilyUtil;
import com.chinamobile.mcloud.sdk.trans.okgo.utils.DateUtils;

import java.util.List;

public class UploadPhotoDescriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int normal = 0;
    private static final int addition = 1;
    private Context mContext;
    private List<LocalMedia> mediaList;
    private OnItemClickListener itemClickListener;
    private int mimeType;
    /**
     * Square side in pixels, computed once in the constructor.
     */
    private int itemWidth;

    public UploadPhotoDescriptionAdapter(Context context, List<LocalMedia> mediaList,
                                         OnItemClickListener itemClickListener, int mimeType) {
        this.itemClickListener = itemClickListener;
        mContext = context;
        this.mediaList = mediaList;
        this.mimeType = mimeType;
        itemWidth = getItemWidth(context);
    }

    /**
     * Splits the screen width into four columns after removing 15 dp at each side and three 1 dp
     * gaps, with integer division dropping leftover pixels. If the screen is 1080 px and the
     * conversions give 45 and 3 px, the side is (1080 - 90 - 9) / 4 = 981 / 4 = 245.
     */
    private int getItemWidth(Context context) {
        int mWidth = SystemUtil.getScreenWith(context);
        int dimen = SystemUtil.dip2px(context, 15);
        int marge = SystemUtil.dip2px(context, 1);
        int itemWidth = (mWidth - dimen - dimen - marge - marge - marge) / 4;
        return itemWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(itemWidth, itemWidth);
        switch (viewType) {
            case normal: {
                // Inflated with no parent, so the layout root's own size is not applied; the
                // square params set next decide the tile size.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_select_album_apply, null, false);
                view.setLayoutParams(layoutParams);
                return new MyViewHolder(view);
            }
            case addition: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_select_album_addtion, null, false);
                view.setLayoutParams(layoutParams);
                return new AdditionHolder(view);
            }
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The view type is derived again from the entry's addition flag, matching the holder
        // created for it.
        switch (getItemViewType(position)) {
            case normal:
                MyViewHolder myHolder = (MyViewHolder) holder;

                myHolder.iv_picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onPictureItemClick(position, v);
                    }
                });
                LocalMedia media = mediaList.get(position);
                int pictureType = PictureMimeType.isPictureType(media.getPictureType());
                long duration = media.getDuration();
                // Duration text and icon are set on every tile, but the text is shown only for
                // videos.
                myHolder.tv_duration.setText(DateUtils.timeParse(duration));
                Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.ic_fa_video);
                modifyTextViewDrawable(myHolder.tv_duration, drawable, 0);
                // 1 = image, 2 = video
                myHolder.tv_duration.setVisibility(pictureType == 2 ? View.VISIBLE : View.GONE);
                // Any type other than 1 or 2 loads no image into the tile.
                if (pictureType == 1) {
                    FamilyUtil.loadImage(mContext, mediaList.get(position).getPath(), myHolder.iv_picture);
                } else if (pictureType == 2) {
                    // Video thumbnails go through the other loadImage overload, with fixed 160
                    // values and bg_album_small passed twice.
                    FamilyUtil.loadImage(mContext, 160, 160, R.mipmap.bg_album_small, R.mipmap.bg_album_small, myHolder
                            .iv_picture, mediaList.get(position).getPath());
                }

                break;

            case addition:
                AdditionHolder additionHolder = (AdditionHolder) holder;
                if (mimeType == 2) {
                    additionHolder.tvAddition.setText(R.string.fa_upload_photo_add_video);
                } else {
                    additionHolder.tvAddition.setText(R.string.fa_upload_photo_add_pic);
                }
                additionHolder.vRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onAddClick();
                    }
                });
                break;
        }
    }

    /**
     * Puts the drawable on one side of the text: 0 left, 1 top, 2 right, any other value bottom.
     * setCompoundDrawables draws at the drawable's own bounds, so the bounds are first set to its
     * minimum size.
     */
    private void modifyTextViewDrawable(TextView v, Drawable drawable, int index) {
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if (index == 0) {
            v.setCompoundDrawables(drawable, null, null, null);
        } else if (index == 1) {
            v.setCompoundDrawables(null, drawable, null, null);
        } else if (index == 2) {
            v.setCompoundDrawables(null, null, drawable, null);
        } else {
            v.setCompoundDrawables(null, null, null, drawable);
        }
    }

    /**
     * Returns the live list that the adapter reads from.
     */
    public List<LocalMedia> getData() {
        return mediaList;
    }

    public void setData(List<LocalMedia> data) {
        // Replaces the list reference without notifying the adapter.
        this.mediaList = data;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the entry's addition flag decides the type, so an add tile can sit at whatever
        // position the list gives it.
        if (mediaList.get(position).isAddition()) {
            return addition;
        }
        return normal;
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_picture;
        private TextView tv_duration;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_picture = itemView.findViewById(R.id.iv_item);
            tv_duration = itemView.findViewById(R.id.tv_duration);
        }
    }

    public class AdditionHolder extends RecyclerView.ViewHolder {

        public TextView tvAddition;
        public View vRoot;

        public AdditionHolder(View itemView) {
            super(itemView);
            tvAddition = itemView.findViewById(R.id.tv_addition);
            vRoot = itemView;
        }
    }

    public interface OnItemClickListener {
        void onAddClick();

        void onPictureItemClick(int position, View view);
    }
}
