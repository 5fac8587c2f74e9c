/*
 * A click listener bound to one list position that forwards each click, with that position and the
 * clicked view, to a shared ItemClickCallback.
 */
package com.obnolio.xiaoxuntong.click;

import android.view.View;

public final class IndexedClickListener implements View.OnClickListener
{
    final ItemClickCallback callback;

    final int position;

    public IndexedClickListener(ItemClickCallback callback, int position)
    {
        this.callback = callback;
        this.position = position;
    }

    public void onClick(View v)
    {
        callback.onItemClick(position, v);
    }

    public static interface ItemClickCallback
    {
        public void onItemClick(int postion, View v);
    }

}
