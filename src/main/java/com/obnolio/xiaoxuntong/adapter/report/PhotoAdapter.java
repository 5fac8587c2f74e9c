/*
 * Shows photos as square cells a third of the screen wide, each with a checkbox that appears only
 * in select mode. Each checkbox writes its state into the photo's isChecked and then calls the
 * outer checked listener. Tapping the image toggles the checkbox in select mode and otherwise
 * reports the tap to the click listener.
 */
package com.obnolio.xiaoxuntong.adapter.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ack.AckClassReportPhoto;
import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners.OnItemClickListener;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class PhotoAdapter extends BaseRecyclerAdapter<AckClassReportPhoto> {
    private boolean selectMode = false;

    private OnItemClickListener clickListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private int itemWidth;
    private int itemHeight;

    public PhotoAdapter(Context context) {
        super(context);
        this.context = context;


        // A 1080-px screen gives 360-px cells, matching the three-column grid.
        itemWidth = AppUtils.getScreenWidth(context) / 3;
        itemHeight = itemWidth;
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(
                LayoutInflater.from(context)
                        .inflate(AppResources.LayoutRes.item_class_report_photo, parent, false)
        );
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, AckClassReportPhoto photo) {
        ImageView ivPhoto = holder.findView(AppResources.IdRes2.item_class_report_photo);
        CheckBox cbSelect = holder.findView(AppResources.IdRes2.item_class_report_photo_select);

        // 设置内容
        RequestOptions options = new RequestOptions();
        options.error(AppResources.DrawableRes2.icon_class_report_album_default);
        Glide.with(context).load(photo.thumbUrl).apply(options).into(ivPhoto);
        // 设置选择状态
        cbSelect.setOnCheckedChangeListener(null);
        cbSelect.setChecked(photo.isChecked);
        cbSelect.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                photo.isChecked = isChecked;
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    // performClick toggles the box, which runs the listener above to update the
                    // photo and notify the outer adapter.
                    cbSelect.performClick();
                } else {
                    if (clickListener != null) {
                        // The data passed is the whole photo list, and the position indexes into
                        // it.
                        clickListener.onClick(v, position, items);
                    }
                }
            }
        });

        // The cell size is set on the item view on every bind.
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
    }

    /**
     * The listener is stored in its own field, so the base class attaches no row-level click and
     * only the image reacts to taps.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setSelectMode(boolean mode) {
        this.selectMode = mode;

        // A full redraw makes every cell's checkbox visibility follow the new mode.
        notifyDataSetChanged();
    }
}
