package com.chinamobile.mcloud.sdk.family.bean;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A row of a family list that binds one item of type T. */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    protected <V extends View> V findViewById(int id) {
        return itemView.findViewById(id);
    }

    public abstract void onBind(T item, int position);
}
