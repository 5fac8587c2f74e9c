/*
 * A RecyclerView adapter base that holds a list of items and wires up item click and long-click
 * listeners. Subclasses create and fill the view holders and should call super.onBindViewHolder so
 * the listeners are attached. The list starts out null and is created by the first addData.
 */
package com.chinamobile.mcloud.sdk.base.base;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerBaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * The list passed to setData is kept as it is, so later changes the caller makes to it show
     * here; null means no items.
     */
    protected List<T> mData;
    protected OnItemClickListener mOnItemClickListener;
    protected OnItemLongClickListener mOnItemLongClickListener;

    /**
     * Neither addData method notifies the adapter, so the caller must call a notify method to
     * refresh the views.
     */
    public void addData(T data) {
        if (data == null) {
            return;
        }
        if (this.mData == null) {
            this.mData = new ArrayList<>();
        }
        this.mData.add(data);
    }

    public void addData(List<T> data) {
        if (data == null) {
            return;
        }
        if (this.mData == null) {
            this.mData = new ArrayList<>();
        }
        this.mData.addAll(data);
    }

    public List<T> getData() {
        // When no list exists, a new empty list is returned, and items added to it are not kept.
        return this.mData == null ? new ArrayList<>() : this.mData;
    }

    public T getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return this.mData.get(position);
        }
        return null;
    }

    public int getItemCount() {
        return this.mData == null ? 0 : this.mData.size();
    }

    public void onBindViewHolder(@NonNull VH holder, int position) {
        // The listener fields are read at each click, so a listener set after binding still fires;
        // the position passed on is the one from this bind.
        holder.itemView.setOnClickListener(v -> {
            if (RecyclerBaseAdapter.this.mOnItemClickListener != null) {
                RecyclerBaseAdapter.this.mOnItemClickListener.onItemClick(v, position);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (RecyclerBaseAdapter.this.mOnItemLongClickListener != null) {
                return RecyclerBaseAdapter.this.mOnItemLongClickListener.onLongClick(v, position);
            }
            return false;
        });
    }

    public void removeItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            this.mData.remove(position);
            notifyDataSetChanged();
        }
    }

    public void removeItemToEnd(int position) {
        if (position >= 0 && position < getItemCount()) {
            // Clears everything from position to the end, in place: with five items and position
            // 2, items 0 and 1 remain.
            this.mData.subList(position, this.mData.size()).clear();
            notifyDataSetChanged();
        }
    }

    public void setData(List<T> data) {
        this.mData = data;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    protected String switchValue(String field, String nullStr) {
        if (TextUtils.isEmpty(field) || "null".equals(field)) {
            // Empty text or the word null gives nullStr instead. String.valueOf turns a null
            // nullStr into the text null, so switchValue("", null) returns "null".
            return String.valueOf(nullStr);
        }
        return field;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int i);
    }

    public interface OnItemLongClickListener {
        boolean onLongClick(View view, int i);
    }
}
