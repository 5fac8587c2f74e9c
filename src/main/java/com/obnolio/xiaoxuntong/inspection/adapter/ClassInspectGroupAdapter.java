/*
 * Shows inspection records in groups: each outer row shows the date of the group's first record
 * and holds a nested two-column staggered grid of that group's records. Each bind builds a new
 * child adapter, fills it from the group's list and gives it the listener stored by
 * setChildItemListener, so that listener must be set before rows bind if it is to reach the child
 * tiles. Each child tile loads its image as a bitmap and sets the image view's height from the
 * bitmap's aspect ratio over a fixed column width.
 */
package com.obnolio.xiaoxuntong.inspection.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ack.inspection.AckClassInspectList;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;
import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners.OnItemClickListener;
import com.obnolio.xiaoxuntong.util.DateUtil2;
import com.obnolio.xiaoxuntong.util.ScreenUtils;

import java.util.Date;

public class ClassInspectGroupAdapter extends BaseRecyclerAdapter<AckClassInspectList.ClassInspectParcel> {

    private OnItemClickListener listener;
    /**
     * Width of one grid column in pixels: half the screen minus 16dp, fixed when the adapter is
     * built. With a 1080px screen at density 3 it is 540 - 48 = 492.
     */
    private int itemWidth = ScreenUtils.getScreenWidth() / 2 - ScreenUtils.dpToPx(16.0F);

    public ClassInspectGroupAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_class_inspection_group, parent, false));
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, AckClassInspectList.ClassInspectParcel item) {
        // The first record gives the date for the whole group, so the group's list must hold at
        // least one record.
        AckClassInspectList.ClassInspect inspect = item.classInspectList.get(0);
        String dateStr = DateUtil2.formatMonthDay(new Date(inspect.addTime));
        holder.setText(AppResources.IdRes2.tv_inspection_date, dateStr);

        RecyclerView rvClassInspectAtTime = (RecyclerView) holder.getView(AppResources.IdRes2.rv_class_inspection_at_time);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rvClassInspectAtTime.setLayoutManager(layoutManager);
        // A new child adapter is built on each bind, so a recycled row never keeps another group's
        // records.
        BaseRecyclerAdapter<AckClassInspectList.ClassInspect> childAdapter = new BaseRecyclerAdapter<AckClassInspectList.ClassInspect>(context) {
            @Override
            public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerViewHolder(LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_class_inspection, parent, false));
            }
            @Override
            protected void bindData(RecyclerViewHolder holder, int position, AckClassInspectList.ClassInspect item) {
                ImageView imageView = (ImageView) holder.getView(AppResources.IdRes2.iv_inspection_img);
                holder.setText(AppResources.IdRes2.iv_inspection_title, item.inspectTitle);
                holder.setText(AppResources.IdRes2.iv_inspection_fraction
                        ,"得分："+item.score);
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
                options.error(AppResources.DrawableRes2.image_default);
                com.bumptech.glide.Glide.with(context).asBitmap()//强制Glide返回一个Bitmap对象
                        .load(item.imageUrl).apply(options)
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource,@Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                // 按图片宽高比计算显示高度
                                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                                // Height is bitmap height over width times the column width: an
                                // 800x600 image in a 492px column gets 600 / 800 * 492 = 369px.
                                lp.height = (int) ((double) resource.getHeight() /(double) resource.getWidth() * (double) itemWidth);
                                imageView.setLayoutParams(lp);
                                imageView.setImageBitmap(resource);
                            }
                        });
            }
        };
        rvClassInspectAtTime.setAdapter(childAdapter);
        childAdapter.setItems(item.classInspectList);
        // The listener is read at bind time, so a listener set later only reaches rows bound after
        // that.
        childAdapter.setOnItemClickListener(listener);
    }

    public void setChildItemListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
