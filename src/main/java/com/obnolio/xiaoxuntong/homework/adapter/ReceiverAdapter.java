/*
 * Shows a list of receiver name strings, one TextView row per name, reusing rows through a
 * ReceiverViewHolder kept in each row's tag.
 */
package com.obnolio.xiaoxuntong.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;

import java.util.List;

public class ReceiverAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<String> receivers;

    public ReceiverAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the list without notifying the list view, so call notifyDataSetChanged after changing
     * it.
     */
    public void setReceivers(List<String> receivers) {
        this.receivers = receivers;
    }

    @Override
    public int getCount() {
        return receivers == null ? 0 : receivers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list is set. getCount is then 0, so the list view asks getView for
        // no rows.
        return receivers == null ? null : receivers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReceiverViewHolder holder;
        if(convertView == null) {
            holder = new ReceiverViewHolder();
            // Inflated with a null parent, so layout attributes on the row layout's root are not
            // applied and the list view gives the row its own layout params.
            convertView = inflater.inflate(AppResources.LayoutRes.homework_history_item_receiver_list_item, null);
            holder.receiverView = (TextView) convertView.findViewById(AppResources.IdRes2.tv_receiver_name);
            convertView.setTag(holder);
        } else {
            holder = (ReceiverViewHolder) convertView.getTag();
        }

        String receiver = (String) getItem(position);
        // A null or empty name writes an empty string, so a recycled row never keeps the previous
        // receiver's name.
        if(!TextUtils.isEmpty(receiver)) {
            holder.receiverView.setText(receiver);
        } else {
            holder.receiverView.setText("");
        }

        return convertView;
    }

    private class ReceiverViewHolder {
        private TextView receiverView;
    }
}
