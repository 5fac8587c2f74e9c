/*
 * A concrete holder type for BaseRecyclerAdapter that adds nothing to BaseViewHolder.
 */
package com.obnolio.xiaoxuntong.adapter.base;

import android.view.View;

public class RecyclerViewHolder extends BaseRecyclerAdapter2.BaseViewHolder {

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }
}
