package com.obnolio.xiaoxuntong.adapter.base;

import android.view.View;

/**
 * The position passed to these callbacks is the data index, with any header excluded. The data is
 * untyped, so the receiver must cast it.
 */
public class AdapterListeners {
    /**
     * item点击事件
     */
    public interface OnItemClickListener {
        /**
         * item点击后的回调
         *  @param view      item的view
         * @param position 数据下标
         * @param data      数据
         */
        void onClick(View view, int position, Object data);
    }

    /**
     * item长按事件
     */
    public interface OnItemLongClickListener {
        /**
         * item长按点击后的回调
         *
         * @param view      item的view
         * @param position  数据下标
         * @param data 数据
         */
        void onItemLongClick(View view, int position, Object data);
    }
}
