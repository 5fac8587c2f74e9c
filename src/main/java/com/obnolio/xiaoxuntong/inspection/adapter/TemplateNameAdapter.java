/*
 * Lists template names as plain text rows, one string per row, using the template name layout.
 */
package com.obnolio.xiaoxuntong.inspection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;

public class TemplateNameAdapter extends BaseRecyclerAdapter<String> {
    public TemplateNameAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(
                LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_class_inspection_template_name, parent, false));
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, String item) {
        TextView tvTitle = (TextView) holder.getView(AppResources.IdRes2.tv_inspection_template_name);
        // The string is shown unchanged; these rows have no click handling or selection state,
        // unlike the template header tabs.
        tvTitle.setText(item);
    }
}
