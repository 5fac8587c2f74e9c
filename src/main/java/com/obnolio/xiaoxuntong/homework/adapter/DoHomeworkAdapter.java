/*
 * Binds a list of DoHomeworkBean records to list rows, one row per record, showing the sender
 * name, the formatted creation time, and either a star rating or a not-checked label. setItems
 * stores the list, and getCount and getItem read it. getView inflates a row or reuses one whose
 * DoHomeworkViewHolder caches the four child views on the row's tag.
 */
package com.obnolio.xiaoxuntong.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.microschool.protobuf.homework.DoHomeworkBean;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.util.AppUtils2;
import com.obnolio.xiaoxuntong.widget.MSRatingBar;

import java.util.List;

public class DoHomeworkAdapter extends BaseAdapter {
    private static final String TAG = "a";

    private LayoutInflater inflater;

    private List<DoHomeworkBean> items;

    public DoHomeworkAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the list without calling notifyDataSetChanged, so the caller must notify the list
     * view after replacing the items.
     */
    public void setItems(List<DoHomeworkBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DoHomeworkBean doHomeworkBean = (DoHomeworkBean) getItem(position);
        DoHomeworkViewHolder holder;
        // A row is inflated only when no recycled view is given. A recycled row already carries
        // its holder as its tag, which avoids repeating the findViewById lookups.
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.homework_feedback_list_item, parent, false);
            holder = new DoHomeworkViewHolder(convertView, parent.getContext());
            convertView.setTag(holder);
        } else {
            holder = (DoHomeworkViewHolder) convertView.getTag();
        }

        holder.nameView.setText(doHomeworkBean.senderName);
        holder.timeView.setText(AppUtils2.formatTime(doHomeworkBean.createtime));
        // A grade of zero or more means the work was rated, so for example grade 3 sets three
        // stars and hides the not-checked label. Any negative grade hides the bar and shows the
        // label. Both views are set on every bind because rows are recycled.
        Integer grade = doHomeworkBean.grade;
        if(grade >= 0) {
            holder.ratingBar.setStar(grade);
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.notCheckView.setVisibility(View.GONE);
        } else {
            holder.ratingBar.setVisibility(View.GONE);
            holder.notCheckView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public class DoHomeworkViewHolder {
        public final TextView nameView;
        public final TextView timeView;
        public final MSRatingBar ratingBar;
        public final TextView notCheckView;

        public DoHomeworkViewHolder(View view, Context context) {
            nameView = (TextView) view.findViewById(AppResources.IdRes2.tv_name);
            timeView = (TextView) view.findViewById(AppResources.IdRes2.tv_create_time);
            ratingBar = (MSRatingBar) view.findViewById(AppResources.IdRes2.msrb_rating);
            notCheckView = (TextView) view.findViewById(AppResources.IdRes2.tv_notcheck);
        }
    }
}
