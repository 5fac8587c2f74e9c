/*
 * Shows albums as small square tiles, five across the screen width less 20dp on each side, with an
 * "add album" tile always first. The count is one more than the base count. getAlbum returns null
 * for position 0 and shifts every other position down by one. bindAlbum draws the null as the add
 * tile.
 */
package com.obnolio.xiaoxuntong.adapter.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ack.AckClassReportAlbum;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter2;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.RoundCornerImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class AlbumSelectAdapter extends BaseRecyclerAdapter {
    private int itemWidth;
    private int itemHeight;

    public AlbumSelectAdapter(Context context) {
        super(context);
        this.context = context;

        // On a 1080-px screen at density 3 this is (1080 - 60 * 2) / 5 = 192 px per side.
        itemWidth = (AppUtils.getScreenWidth(context) - AppUtils.dipToPx(context, 20.0F) * 2) / 5;
        itemHeight = itemWidth;
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(context)
                .inflate(AppResources.LayoutRes.item_class_report_album_select, parent, false)
        );
    }

    @Override
    public Object getItem(int position) {
        return getAlbum(position);
    }

    @Override
    protected void bindData(BaseRecyclerAdapter2.BaseViewHolder holder, int position, Object item) {
        bindAlbum((RecyclerViewHolder) holder, position, (AckClassReportAlbum) item);
    }

    protected void bindAlbum(RecyclerViewHolder holder, int position, AckClassReportAlbum album) {
        RoundCornerImageView ivThumb = holder.findView(AppResources.IdRes2.iv_class_report_album_select_thumb);
        TextView tvName = holder.findView(AppResources.IdRes2.tv_class_report_album_select_name);

        ivThumb.getLayoutParams().width = itemWidth;
        ivThumb.getLayoutParams().height = itemHeight;

        // The null slot becomes the small add-album icon with its label.
        if (album == null) {
            Glide.with(context)
                    .load(AppResources.DrawableRes2.icon_class_report_add_album_small)
                    .into(ivThumb);
            tvName.setText(context.getString(AppResources.StringRes2.class_report_add_album));
        } else {
            RequestOptions options = new RequestOptions();
            options.error(AppResources.DrawableRes2.icon_class_report_album_default);
            Glide.with(context).load(album.thumbUrl).apply(options).into(ivThumb);
            // The name is cleared so a recycled tile does not show the previous album's name.
            if (album.albumName == null) {
                tvName.setText("");
                return;
            }
            tvName.setText(album.albumName);
        }
    }

    @Nullable
    public AckClassReportAlbum getAlbum(int position) {
        // With no albums every position maps to null, so the single slot is the add tile.
        if (items == null || items.size() == 0) {
            return null;
        }

        if (position == 0) {
            return null;
        } else {
            // With 3 albums, position 2 reads items[1].
            return (AckClassReportAlbum) super.getItem(position - 1);
        }
    }

    /**
     * The leading add-tile slot is counted for every user, not only teachers.
     */
    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }
}
