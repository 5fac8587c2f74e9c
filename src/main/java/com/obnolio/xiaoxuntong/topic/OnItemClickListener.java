package com.obnolio.xiaoxuntong.topic;

/**
 * Click on an item of a topic or notice list: its position and the item.
 */
public interface OnItemClickListener<T> {

    void onItemClick2(int position, T item);
}
