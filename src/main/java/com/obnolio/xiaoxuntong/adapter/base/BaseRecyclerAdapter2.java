/*
 * Holds the data list, the position mapping, the binding pipeline and the click wiring for list
 * adapters, plus a view holder that caches child views. RecyclerView's bind calls go to bindItem.
 * bindItem skips header and footer rows, turns the holder's layout position into a data index and
 * fetches the item through getItem. It then passes the item to the subclass's bindData and
 * attaches click listeners that capture that index and item. headerView and footerView are public
 * fields read by getDataPosition and getItemViewType, but this class's own getItemCount counts
 * only the data list, so a subclass that shows those rows must count them too.
 */
package com.obnolio.xiaoxuntong.adapter.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners.OnItemClickListener;
import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners.OnItemLongClickListener;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter2<T, VH extends BaseRecyclerAdapter2.BaseViewHolder> extends RecyclerView.Adapter {
    /**
     * These are public fields, so assigning them directly changes view types and positions without
     * any notify call.
     */
    public View headerView;
    public View footerView;

    /**
     * The list starts empty, so the count and lookups work before any data is set.
     */
    protected List<T> items = new ArrayList<>();

    protected Context context;

    protected OnItemClickListener itemClickListener;

    protected OnItemLongClickListener itemLongClickListener;

    public BaseRecyclerAdapter2(Context context) {
        this.context = context;
    }

    /**
     * 获取数据中的位置
     *
     * @param holder holder
     * @return 数据中的位置
     */
    public int getDataPosition(@NonNull RecyclerView.ViewHolder holder) {
        // This uses the holder's layout position, not the position passed to bind. With a header,
        // layout position 3 maps to data index 2; a footer needs no shift because it comes after
        // the data.
        int position = holder.getLayoutPosition();
        if (headerView != null) {
            position--;
        }
        return position;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public List<T> getItems() {
        return items;
    }

    protected abstract void bindData(VH holder, int position, T item);

    /**
     * RecyclerView.Adapter's default three-argument bind forwards to the two-argument one, which
     * lands in bindItem. Partial updates therefore rebind the whole row unless a subclass
     * overrides this.
     */
    public void bindWithPayloads(VH holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    public final void bindItem(VH holder, int position) {
        // Header and footer views are supplied whole and have no item, so they are never bound.
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }

        if (getItemViewType(position) == TYPE_FOOTER) {
            return;
        }

        // getItem can be overridden, so a subclass may return null for slots that have no list
        // entry.
        int dataPosition = getDataPosition(holder);
        T item = getItem(dataPosition);
        bindData(holder, dataPosition, item);
        setClickListeners(holder, dataPosition, item);
    }

    /**
     * Listeners are replaced on every bind so they carry the current index and item. The index is
     * the one from bind time and is not refreshed if rows move without a rebind. Nothing is
     * attached while a listener field is null.
     */
    protected final void setClickListeners(VH holder, int position, T item) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onClick(view, position, item);
                }
            });
        }
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    itemLongClickListener.onItemLongClick(view, position, item);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * 添加数据
     *
     * @param sources 数据
     */
    public void addItems(List<T> sources) {

        // A null list is ignored. The whole list is redrawn, not just the appended range.
        if (sources != null) {
            items.addAll(sources);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * The passed list object itself is kept, so the caller's later changes to it show up in the
     * adapter; a null list is ignored.
     */
    public void setItems(List<T> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * 获取item总数
     *
     * @return item总数
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Three distinct view types make RecyclerView keep header, footer and data holders in separate
     * pools.
     */
    protected static final int TYPE_HEADER = 2337;
    protected static final int TYPE_ITEM = 2338;
    protected static final int TYPE_FOOTER = 2339;

    @Override
    public int getItemViewType(int position) {
        // The footer test calls the overridable getItemCount(), so it follows a subclass count
        // that includes the header and footer.
        if (headerView != null && position == 0) {
            return TYPE_HEADER;
        }
        if (footerView != null && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder must extend BaseViewHolder; any other holder fails this cast.
        bindItem((VH) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindWithPayloads((VH) holder, position, payloads);
    }

    /**
     * The fluent helpers return the holder so calls can chain, and every child lookup goes through
     * the per-holder cache.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        private final SparseArray<View> views;

        public BaseViewHolder(View itemView) {
            super(itemView);
            this.views = new SparseArray<>();
        }


        public <T extends View> T findView(int viewId) {
            // The first lookup of an id searches the item view and stores the result; later
            // lookups read the SparseArray. The result is cast to whatever type the caller assigns
            // it to, so a wrong type fails at the caller.
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }

        public BaseViewHolder setText2(int viewId, CharSequence value) {
            TextView view = findView(viewId);
            // String.valueOf turns a null value into the text "null".
            view.setText(String.valueOf(value));
            return this;
        }

        public BaseViewHolder setText(int viewId, CharSequence value) {
            return setText2(viewId, value);
        }

        public <T extends View> T getView(int viewId) {
            return findView(viewId);
        }

        public BaseViewHolder setTextColor(int viewId, int color) {
            TextView view = findView(viewId);
            view.setTextColor(color);
            return this;
        }

        public BaseViewHolder setBackgroundRes(int viewId, int backgroundResId) {
            View view = findView(viewId);
            view.setBackgroundResource(backgroundResId);
            return this;
        }

        public BaseViewHolder setImage(int viewId, String imagePath, int defResId) {
            return loadImage(viewId, imagePath, defResId);
        }

        public BaseViewHolder setVisible(int viewId, boolean visible) {
            View view = findView(viewId);
            // GONE hides the view and also frees its space in the layout.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            return this;
        }

        public BaseViewHolder setImageResource2(int viewId, int imageResId) {
            ImageView view = findView(viewId);
            view.setImageResource(imageResId);
            return this;
        }

        public BaseViewHolder loadImage(int viewId, String imagePath, int defResId) {
            ImageView view = findView(viewId);
            // With a null or empty path nothing is loaded, and the view shows the default image.
            if (TextUtils.isEmpty(imagePath)) {
                // Clearing cancels any earlier Glide request on this recycled view, so that
                // request cannot later overwrite the default image.
                Glide.with(MSApplication.getInstance()).clear(view);
                view.setImageResource(defResId);
                return this;
            }
            RequestOptions options = new RequestOptions();
            // The image is decoded at Constants2.pageSize on both sides, and defResId shows while
            // it loads.
            options.override(Constants2.pageSize, Constants2.pageSize).placeholder(defResId);
            Glide.with(MSApplication.getInstance())
                    .load(imagePath)
                    .apply(options)
                    .into(view);
            return this;
        }

        public BaseViewHolder setBackgroundResource2(int viewId, int colorResId) {
            View view = findView(viewId);
            view.setBackgroundResource(colorResId);
            return this;
        }

        public BaseViewHolder setTextColor2(int viewId, int textColorResId) {
            TextView view = findView(viewId);
            view.setTextColor(textColorResId);
            return this;
        }

        public BaseViewHolder setOnClickListener2(int viewId, View.OnClickListener listener) {
            View view = findView(viewId);
            view.setOnClickListener(listener);
            return this;
        }
    }
}
