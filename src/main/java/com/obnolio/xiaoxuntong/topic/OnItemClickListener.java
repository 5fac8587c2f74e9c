package com.obnolio.xiaoxuntong.topic;

/** Row click callback of the topic and homework list adapters. */
public interface OnItemClickListener<T> {
    void onItemClick(int position, T item);
}
