/*
 * Wraps the data rows of BaseRecyclerAdapter2 with an optional header view and an optional footer
 * view. getItemCount adds one slot for each view that is present. The header takes layout position
 * 0 and the footer takes the last position. createHolder wraps those views directly and hands
 * every other view type to the subclass's onCreateItemViewHolder. In grid and staggered-grid
 * layouts the header and footer are made to span the full width.
 */
package com.obnolio.xiaoxuntong.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 基本适配器
 *
 * @param <T> 数据类型
 */
public abstract class BaseRecyclerAdapter<T> extends BaseRecyclerAdapter2<T, RecyclerViewHolder> {
    public BaseRecyclerAdapter(Context context) {
        super(context);
    }

    /**
     * Subclasses inflate data-row holders here; it is reached for every view type except a present
     * header or footer.
     */
    public abstract RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    /**
     * Notifies an insert at 0 when a header is added, a removal when it is taken away, and a change
     * when it is replaced, so the notice matches the change in the item count.
     */
    public void setHeaderView(View headerView) {
        View oldHeader = this.headerView;
        this.headerView = headerView;
        if (oldHeader == null && headerView != null) {
            notifyItemInserted(0);
        } else if (oldHeader != null && headerView == null) {
            notifyItemRemoved(0);
        } else if (oldHeader != headerView) {
            notifyItemChanged(0);
        }
    }

    /**
     * This runs on every attach so a recycled holder gets its span reset; a holder that was a
     * full-span header and is reused for a data row goes back to fullSpan false.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        setFullSpan((RecyclerViewHolder) holder);
    }

    /**
     * Only staggered-grid layout params are changed; other layout managers are left alone. The
     * footer test uses getItemCount(), so with 5 items, a header and a footer, layout position 6
     * is the full-span footer.
     */
    public void setFullSpan(RecyclerViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams slp = (StaggeredGridLayoutManager.LayoutParams) lp;
            boolean fullSpan = false;
            if (headerView != null && holder.getLayoutPosition() == 0) {
                fullSpan = true;
            }
            if (footerView != null && holder.getLayoutPosition() == getItemCount() - 1) {
                fullSpan = true;
            }
            slp.setFullSpan(fullSpan);
        }
    }

    /**
     * Header and footer holders wrap the single shared view instance, and getItemViewType only
     * produces those types while that view is non-null.
     */
    public RecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
        if (headerView != null && viewType == TYPE_HEADER) {
            return new RecyclerViewHolder(headerView);
        }
        if (footerView != null && viewType == TYPE_FOOTER) {
            return new RecyclerViewHolder(footerView);
        }

        return onCreateItemViewHolder(parent, viewType);
    }

    /**
     * 获取item总数
     *
     * @return item总数
     */
    @Override
    public int getItemCount() {
        // With 3 items and only a header the count is 4; with both a header and a footer it is 5.
        int count = items.size();
        if (headerView != null && footerView != null) {
            count = items.size() + 2;
        } else if (headerView != null || footerView != null) {
            count = items.size() + 1;
        }
        return count;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // The layout manager is read once, when the adapter is attached, so it must be set on the
        // RecyclerView before setAdapter for grids to get this span lookup.
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) lm;
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header and footer take manager.getSpanCount() spans, and every other cell takes 1.
                    if (getItemViewType(position) == TYPE_HEADER || getItemViewType(position) == TYPE_FOOTER) {
                        return manager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
