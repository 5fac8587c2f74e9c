package com.chinamobile.mcloud.sdk.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.family.bean.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/** A list of T whose rows are made by the subclass and bound by the rows themselves. */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {
    protected Context context;
    private List<T> collection;

    public BaseAdapter(Context context, List<T> data) {
        this.context = context;
        this.collection = data == null ? new ArrayList<>() : data;
    }

    public abstract BaseViewHolder<T> onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    @NonNull
    @Override
    public BaseViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<T> holder, int position) {
        // a subclass may add rows of its own (past the items): those get no item
        holder.onBind(position < collection.size() ? collection.get(position) : null, position);
    }

    @Override
    public int getItemCount() {
        return collection.size();
    }

    public T getItem(int position) {
        return collection.get(position);
    }

    public List<T> getCollection() {
        return collection;
    }

    public void setCollection(List<T> data) {
        collection = data == null ? new ArrayList<>() : new ArrayList<>(data);
    }

    public void appendCollection(List<T> data) {
        if (data != null) collection.addAll(data);
    }
}
