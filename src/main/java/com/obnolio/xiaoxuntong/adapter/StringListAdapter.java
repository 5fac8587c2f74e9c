/*
 * Lists plain strings as single-text rows and reports taps by position to the listener set through
 * setOnItemSelectListener. The list is held by reference, so changes to it appear once the list
 * view refreshes. getItem returns the position, not the string.
 */
package com.obnolio.xiaoxuntong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;

import java.util.ArrayList;
import java.util.List;

public class StringListAdapter extends BaseAdapter {
    private Context context;
    private List<String> items = new ArrayList<String>();
    private OnStringSelectListener listener;
    private boolean disabled = false;

    public StringListAdapter(Context context, List<String> items) {
        this.context = context;
        // Keeps the caller's list by reference, replacing the initializer's empty list.
        this.items = items;
    }

    public void setOnItemSelectListener(OnStringSelectListener listener) {
        this.listener = listener;
    }

    class ViewHolder {
        TextView nameTv;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the index boxed as an Integer, not the string at that index.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        String item = items.get(i);
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_str_select, viewGroup, false);
            holder.nameTv = view.findViewById(AppResources.IdRes2.txt_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.nameTv.setText(item);
        // The listener is re-set on every bind so that the final index i it captures matches the
        // row now shown.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports only the row index, not its text.
                listener.onSelect(i);
            }
        });
        return view;
    }

    public interface OnStringSelectListener {
        void onSelect(int position);
    }
}
