/*
 * Fills one day's grid of square picture cells, each with a rounded, centre-cropped image and a
 * selection tick. Tapping the tick flips the bean's isSelected, redraws the tick and passes the
 * new state to the single registered listener. The parent PictureAdapter uses that callback to
 * keep its running count and the group's select-all flag.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.trans.R;

import java.io.File;

public class PictureItemAdapter extends RecyclerBaseAdapter<PictureInfoBean, PictureItemAdapter.ViewHolder> {

    /**
     * Only one listener is kept, and setting a new one replaces the old. The setter is
     * package-private.
     */
    private OnItemSelectChangeListener mOnItemSelectChangeListener;

    public interface OnItemSelectChangeListener {
        void onItemSelectChange(boolean isSelected);
    }

    void setOnItemSelectChangeListener(OnItemSelectChangeListener onItemSelectChangeListener) {
        mOnItemSelectChangeListener = onItemSelectChangeListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        PictureInfoBean item = getItem(position);
        // When the file no longer exists, the cell is cleared: no image or click handler from an
        // earlier position is kept, and the tick shows this item's own state.
        if (!FileUtil.isFileExist(item.path)) {
            Glide.with(holder.itemView.getContext()).clear(holder.img_content);
            holder.img_select.setImageResource(item.isSelected ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
            holder.img_select.setOnClickListener(null);
            return;
        }
        // The radius is 4dp converted to pixels, applied after centre-cropping to the cell.
        Glide.with(holder.itemView.getContext()).load(Uri.fromFile(new File(item.path))).transform(new CenterCrop(), new RoundedCorners(SystemUtil.dip2px(holder.itemView.getContext(), 4))).into(holder.img_content);
        holder.img_select.setImageResource(item.isSelected ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
        // The handler captures this bind's item. Because it is replaced on every bind, a recycled
        // cell never changes a bean from an earlier position.
        holder.img_select.setOnClickListener(v -> {
            item.isSelected = !item.isSelected;
            holder.img_select.setImageResource(item.isSelected ? R.mipmap.icon_selected_blue : R.mipmap.icon_selected_false);
            if (mOnItemSelectChangeListener != null) {
                mOnItemSelectChangeListener.onItemSelectChange(item.isSelected);
            }
        });
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_holder_local_pic_item, parent, false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView img_content, img_select;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // square cells, four per row
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // The cell side is the screen width less 36dp, split in four. On a 1080px-wide screen
            // where 36dp is 108px, each side is (1080 − 108) / 4 = 243px.
            double itemWidth = SystemUtil.getScreenWith(itemView.getContext()) - SystemUtil.dip2px(itemView.getContext(), 36);
            itemWidth /= 4;
            // Height is set equal to width, and the cast drops any fraction.
            lp.height = lp.width = (int) (itemWidth);
            img_content = itemView.findViewById(R.id.img_content);
            img_select = itemView.findViewById(R.id.img_select);
        }
    }
}
