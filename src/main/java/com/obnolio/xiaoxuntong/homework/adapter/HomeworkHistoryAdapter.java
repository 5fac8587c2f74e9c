/*
 * Adapts a list of MSListItemData to rows whose views are built and filled by the wrapped
 * MSHomeworkHistoryListItem rather than by the adapter. When no recycled view exists, getView asks
 * the item to create a view sized to the screen width. It then hands the item the image click
 * listener and calls update with the row position, the view's tag and the entry's read state.
 */
package com.obnolio.xiaoxuntong.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obnolio.xiaoxuntong.model.homework.item.MSHomeworkHistoryListItem;
import com.obnolio.xiaoxuntong.model.homework.item.MSListItemData;

import java.util.List;

public class HomeworkHistoryAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<MSListItemData> items;

    private ImageClickListener listener;

    public HomeworkHistoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setImageClickListener(ImageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list without notifying, so call notifyDataSetChanged afterwards.
     */
    public void setItems(List<MSListItemData> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MSListItemData data = (MSListItemData) getItem(position);
        // Every entry's getItem must return an MSHomeworkHistoryListItem, or this cast throws
        // ClassCastException.
        MSHomeworkHistoryListItem item = (MSHomeworkHistoryListItem) data.getItem();
        View convert = convertView;
        if(convertView == null) {
            convert = item.createView(parent, context.getResources().getDisplayMetrics().widthPixels);
        }
        item.setImageViewClickListener(listener);
        item.update(position, convert.getTag(), data.readState);
        return convert;
    }

    public interface ImageClickListener {
        public void onImageClick(int index);
    }
}
