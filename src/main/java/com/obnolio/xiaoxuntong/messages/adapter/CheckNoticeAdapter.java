/*
 * Binds a list of AttendanceRecord entries to rows showing a user name, an expandable message, a
 * rounded avatar loaded by Glide and a status badge. Rows are recycled through a ViewHolder stored
 * in each view's tag. The list is held by reference and no method here notifies the view, so the
 * caller must call notifyDataSetChanged after setItems or clear.
 */
package com.obnolio.xiaoxuntong.messages.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.ExpandedTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class CheckNoticeAdapter extends BaseAdapter {
    /**
     * Null until setItems is called. getCount and getItem treat null as empty, and getView runs
     * only for counts above zero.
     */
    private List<AttendanceRecord> items;

    /**
     * Empties the list in place, so the list the caller passed to setItems is emptied too.
     */
    public void clear() {
        if (items!=null) {
            items.clear();
        }
    }

    /**
     * Keeps the caller's list itself; later changes to it show up on the next redraw.
     */
    public void setItems(List<AttendanceRecord> paramList) {
        items = paramList;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A new row is inflated only when no recycled view is offered. Otherwise the holder saved
        // in its tag is reused, which skips the findViewById lookups.
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflates with the current activity from Engine rather than the parent's context.
            view = LayoutInflater.from(Engine.getInstance().getActivity()).inflate(
                    AppResources.LayoutRes.new_ui_messages_check_adapter_parent_item, viewGroup, false);
            viewHolder.title = (TextView) view.findViewById(AppResources.IdRes2.title);
            viewHolder.content = (ExpandedTextView) view.findViewById(AppResources.IdRes2.msg);
            viewHolder.image = (ImageView) view.findViewById(AppResources.IdRes2.img);
            viewHolder.status = (TextView) view.findViewById(AppResources.IdRes2.status_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final AttendanceRecord info = items.get(i);
        viewHolder.title.setText(info.userName);
        viewHolder.content.setText(info.msg);

        // Rounded corners of 10 pixels, a default avatar placeholder, and decoding at 300 by 300.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(
                10)).placeholder(AppResources.DrawableRes2.avatar_default_mid).override(300, 300);

        // Loads the image reference that AppUtils.splitAndPick picks from info.img. A new request
        // into a recycled ImageView replaces the one the row made before.
        Glide.with(view.getContext()).asBitmap().load(AppUtils.splitAndPick(true, info.img))
                .apply(options).into(viewHolder.image);

        // A status other than 0 or 1 changes neither text nor background, so a recycled row keeps
        // the badge of the record it showed before.
        if (info.status == 0) {
            // 出错
            viewHolder.status.setText(view.getContext().getResources().getString(
                    AppResources.StringRes2.new_ui_status_error_tip));
            viewHolder.status.setBackground(view.getContext().getResources().getDrawable(
                    AppResources.DrawableRes2.new_ui_round_rect_yellow_btn));

        } else if (info.status == 1) {
            // 正常
            viewHolder.status.setText(view.getContext().getResources().getString(
                    AppResources.StringRes2.new_ui_status_good_tip));
            viewHolder.status.setBackground(view.getContext().getResources().getDrawable(
                    AppResources.DrawableRes2.new_ui_round_rect_cyan_btn));
        }

        return view;
    }

    /**
     * Caches the four child views of one row so recycled rows skip the lookups.
     */
    public class ViewHolder {
        public TextView title;
        public TextView status;
        public ExpandedTextView content;
        public ImageView image;
    }
}
