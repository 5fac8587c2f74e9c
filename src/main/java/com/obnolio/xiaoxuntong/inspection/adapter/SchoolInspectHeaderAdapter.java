/*
 * Binds inspection items as header cards with image, title and description, marking only the first
 * card with the to-be-processed label.
 */
package com.obnolio.xiaoxuntong.inspection.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ack.inspection.AckSchoolInspectList;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;

public class SchoolInspectHeaderAdapter extends BaseRecyclerAdapter<AckSchoolInspectList.SchoolInspect> {
    public SchoolInspectHeaderAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_school_inspection_header, parent, false));
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, AckSchoolInspectList.SchoolInspect data) {
        // Visibility is set on every bind, so recycled cards at later positions hide the label
        // again.
        holder.setVisible(R.id.tv_be_processed, position == 0);
        holder.setImage(R.id.iv_inspection_image, data.imageUrl, R.drawable.image_default);
        // A null or empty name or description is replaced by a fixed placeholder text instead of
        // leaving the field blank.
        holder.setText(R.id.tv_inspection_title, TextUtils.isEmpty(data.inspectName)? "教学楼南侧食堂水管泄漏" : data.inspectName);
        holder.setText(R.id.tv_inspection_desc, TextUtils.isEmpty(data.description)? "教学楼南侧食堂水管泄漏" : data.description);
    }


}
