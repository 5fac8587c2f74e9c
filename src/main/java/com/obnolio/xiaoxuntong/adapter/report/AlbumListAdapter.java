/*
 * Shows albums in square tiles sized to half the screen width, and for teachers adds one extra
 * trailing slot. getItemCount adds that slot and getAlbum returns null for the position just past
 * the list. bindAlbum draws a null album for a teacher as an "add album" tile with a fixed icon
 * and label. Base binding reaches getAlbum through the getItem override.
 */
package com.obnolio.xiaoxuntong.adapter.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.ack.AckClassReportAlbum;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter2;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.RoundCornerImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class AlbumListAdapter extends BaseRecyclerAdapter {
    private int itemWidth;
    private int itemHeight;

    public AlbumListAdapter(Context context) {
        super(context);
        this.context = context;

        // Half the screen minus 8dp: on a 1080-px screen at density 3 that is 540 - 24 = 516 px,
        // used for both width and height.
        itemWidth = AppUtils.getScreenWidth(context) / 2 - AppUtils.dipToPx(context, 8.0F);
        itemHeight = itemWidth;
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(context)
                .inflate(AppResources.LayoutRes.item_class_report_album, parent, false));
    }

    /**
     * Base binding calls getItem, so routing it through getAlbum turns the trailing slot into null
     * instead of an index past the list.
     */
    @Override
    public Object getItem(int position) {
        return getAlbum(position);
    }

    @Override
    protected void bindData(BaseRecyclerAdapter2.BaseViewHolder holder, int position, Object item) {
        bindAlbum((RecyclerViewHolder) holder, position, (AckClassReportAlbum) item);
    }

    protected void bindAlbum(RecyclerViewHolder holder, int position, AckClassReportAlbum album) {
        RoundCornerImageView ivThumb = holder.findView(AppResources.IdRes2.iv_class_report_album_thumb);
        TextView tvName = holder.findView(AppResources.IdRes2.tv_class_report_album_name);
        TextView tvNumber = holder.findView(AppResources.IdRes2.tv_class_report_album_number);

        // The size is set on every bind because holders are reused.
        ivThumb.getLayoutParams().width = itemWidth;
        ivThumb.getLayoutParams().height = itemHeight;

        if (album == null && MSApplication.getInstance().isTeacher()) {
            Glide.with(context)
                    .load(AppResources.DrawableRes2.icon_class_report_add_album)
                    .into(ivThumb);
            tvName.setText(context.getString(AppResources.StringRes2.class_report_add_album));
            tvNumber.setText("");
        } else {
            RequestOptions options = new RequestOptions();
            // The default album icon is shown when the thumbnail load fails.
            options.error(AppResources.DrawableRes2.icon_class_report_album_default);
            Glide.with(context)
                    .load(album.thumbUrl)
                    .apply(options)
                    .into(ivThumb);
            // A null name is written as empty text so a recycled tile does not keep the previous
            // album's name.
            if (album.albumName != null) {
                tvName.setText(album.albumName);
            } else {
                tvName.setText("");
            }
            tvNumber.setText(String.valueOf(album.picNumber));
        }
    }

    @Nullable
    public AckClassReportAlbum getAlbum(int position) {
        if (items == null) {
            return null;
        }

        // With 4 albums a teacher's count is 5, and position 4 returns null, which is drawn as the
        // add tile.
        if (position == items.size()) {
            return null;
        } else {
            return (AckClassReportAlbum) super.getItem(position);
        }
    }

    @Override
    public int getItemCount() {
        // super counts the data plus any header or footer.
        if (MSApplication.getInstance().isTeacher()) {
            return super.getItemCount() + 1;
        } else {
            return super.getItemCount();
        }
    }
}
