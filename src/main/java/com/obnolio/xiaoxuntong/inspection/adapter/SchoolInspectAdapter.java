/*
 * Lists school inspections with title, description, image and a finished badge, grouped under date
 * headings. A date heading is shown on an item only when its formatted date differs from the
 * previous item's, so the list reads as day groups when it arrives ordered by date.
 */
package com.obnolio.xiaoxuntong.inspection.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ack.inspection.AckSchoolInspectList;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;
import com.obnolio.xiaoxuntong.util.DateUtil2;

import java.util.Date;

/**
 * 校园检查 适配器
 */
public class SchoolInspectAdapter extends BaseRecyclerAdapter<AckSchoolInspectList.SchoolInspect> {

    public SchoolInspectAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_school_inspection, parent, false));
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, AckSchoolInspectList.SchoolInspect data) {
        holder.setText(R.id.tv_inspection_title, data.inspectName);
        holder.setText(R.id.tv_inspection_desc, data.description);
        holder.setImage(R.id.iv_inspection_image, data.imageUrl, R.drawable.image_default);
        // The badge always uses the finished style and text; it is visible only when inspectStatus
        // is not 0.
        holder.setBackgroundRes(R.id.tv_inspection_state, R.drawable.inspection_state_green_bg);
        holder.setTextColor(R.id.tv_inspection_state, context.getResources().getColor(R.color.inspection_state_green_dark));
        holder.setText(R.id.tv_inspection_state, "已完结");
        holder.setVisible(R.id.tv_inspection_state, !(data.inspectStatus == 0));

        TextView tvDate = (TextView) holder.findView(R.id.tv_inspection_date);
        String date = DateUtil2.formatDate(new Date(data.addTime));
        tvDate.setText(date);
        // Comparing with the previous item's formatted date hides repeated dates: two items from
        // the same day show the date on the first only. Both branches set visibility, so a
        // recycled view never keeps a stale state.
        if (position > 0) {
            AckSchoolInspectList.SchoolInspect previous = getItem(position - 1);
            String dateP = DateUtil2.formatDate(new Date(previous.addTime));
            if (TextUtils.equals(date, dateP)) {
                tvDate.setVisibility(View.GONE);
            } else {
                tvDate.setVisibility(View.VISIBLE);
            }
        } else {
            // 第一项总是显示日期
            tvDate.setVisibility(View.VISIBLE);
        }
    }
}
