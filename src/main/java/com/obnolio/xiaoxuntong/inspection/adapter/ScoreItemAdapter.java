/*
 * Lists the scored criteria of an inspection detail as read-only rows, each showing the
 * criterion's name and its score.
 */
package com.obnolio.xiaoxuntong.inspection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ack.inspection.AckInspectionDetail;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;

public class ScoreItemAdapter extends BaseRecyclerAdapter<AckInspectionDetail.ScoreItem> {

    public ScoreItemAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_class_inspection_detail, parent, false));
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, AckInspectionDetail.ScoreItem item) {
        holder.setText(AppResources.IdRes2.tv_rating_item,item.itemName);
        // The score is joined with a 分 suffix by string concatenation, so a score of 8 shows as 8分
        // and a null score as null分.
        holder.setText(AppResources.IdRes2.tv_fraction,item.score+"分");
    }
}
