/*
 * Lists per-template statistics as header rows, each showing a template's name beside its total
 * score.
 */
package com.obnolio.xiaoxuntong.inspection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ack.inspection.AckClassInspectList;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;

public class TempStatisticsAdapter extends BaseRecyclerAdapter<AckClassInspectList.TempStatistics> {

    public TempStatisticsAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_class_inspection_header, parent, false));
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, AckClassInspectList.TempStatistics item) {
       holder.setText(AppResources.IdRes2.tv_content,item.templateName);
       // String.valueOf turns the numeric total into text, e.g. 85 becomes 85, with no unit
       // suffix, unlike the score rows that append 分.
       holder.setText(AppResources.IdRes2.tv_fraction,String.valueOf(item.totalScore));
    }
}
