/*
 * Lists classes. Each row shows the class name and its album count followed by a localized suffix,
 * and the base header and footer handling is used unchanged.
 */
package com.obnolio.xiaoxuntong.adapter.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ack.AckUserClass;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;

public class ClassListAdapter extends BaseRecyclerAdapter<AckUserClass> {

    public ClassListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(context)
                .inflate(AppResources.LayoutRes.item_class_report_album_content, parent, false)
        );
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, AckUserClass auc) {
        TextView tvTitle = holder.findView(AppResources.IdRes2.tv_class_report_album_class_name);
        TextView tvNumber = holder.findView(AppResources.IdRes2.tv_class_report_album_number);
        tvTitle.setText(auc.className);
        // An albumNum of 3 becomes "3" followed by the suffix string.
        tvNumber.setText(String.valueOf(auc.albumNum)
                .concat(context.getString(AppResources.StringRes2.class_report_album_count))
        );
    }
}
