/*
 * Base for the feed group holders. Each subclass binds one typed group through onBindViewHolder,
 * and the subclasses here read mCurrentDate when opening the more-news screen.
 */
package com.chinamobile.mcloud.sdk.main.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class MainNewsBaseViewHolder<T> extends RecyclerView.ViewHolder {

    public MainNewsBaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }


    public abstract void onBindViewHolder(T info);

    public String mCurrentDate;
}
