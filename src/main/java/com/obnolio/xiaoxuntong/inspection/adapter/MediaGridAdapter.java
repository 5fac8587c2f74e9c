/*
 * Backs a grid of media tiles for an inspection form, where each LabelInfo keeps the media address
 * in label, its thumbnail in value and its duration in count; replaceItems fills that mapping and
 * toItemContentList reverses it. When adding is on, an extra add tile follows the items while the
 * grid is under maxItems, and it is known by its position being equal to the item count. getView
 * tags each tile's image and delete views with their position, and onClick reads that tag to send
 * item, add or delete taps to the OnMediaActionListener.
 */
package com.obnolio.xiaoxuntong.inspection.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ack.inspection.AckTemplateItem;
import com.obnolio.xiaoxuntong.model.tags.LabelInfo;
import com.obnolio.xiaoxuntong.util.AppUtils2;

import java.util.ArrayList;
import java.util.List;

public class MediaGridAdapter extends BaseAdapter implements View.OnClickListener {
  private Context context;
  private LayoutInflater inflater;

  /**
   * The adapter's own list; getItems returns this same object, so edits made through it skip the
   * maxItems limit and the refresh.
   */
  private ArrayList<LabelInfo> items;
  private int screenWidth = 0;
  private int columnCount = 3;
  /**
   * Side length in pixels of a square tile, set in the constructor to screen width over the column
   * count, e.g. 1080 / 3 = 360.
   */
  private int tileSize = 100;

  private OnMediaActionListener actionListener;

  private boolean showAdd;

  /**
   * Upper bound on tiles, counting the add tile; setMaxItems does not trim items already held.
   */
  private int maxItems = 9;

  public MediaGridAdapter(Context context, List<LabelInfo> data, int columnCount) {
    if (data == null) {
      this.items = new ArrayList<>();
    } else {
      // A non-null list is kept as is, not copied, and must be an ArrayList or this cast throws
      // ClassCastException.
      this.items = (ArrayList<LabelInfo>) data;
    }

    this.context = context;
    inflater = LayoutInflater.from(context);

    screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    tileSize = screenWidth / columnCount;
  }

  public List<LabelInfo> getItems() {
    return items;
  }

  public void setMaxItems(int maxItems) {
    this.maxItems = maxItems;
  }

  public void setListener(OnMediaActionListener actionListener) {
    this.actionListener = actionListener;
  }

  public void addItem(LabelInfo val) {
    if (items == null) {
      items = new ArrayList<>();
    }

    // A full grid ignores the new item and skips the refresh.
    if (items.size() >= maxItems) {
      return;
    }

    if (val != null) {
      items.add(val);
      // The list is replaced by the subListCopy result over positions 0 to maxItems, which must
      // also be an ArrayList for this cast.
      items = (ArrayList<LabelInfo>) AppUtils2.subListCopy(items, 0, maxItems);
    }
    notifyDataSetChanged();
  }

  public void replaceItems(ArrayList<AckTemplateItem.WidgetItem.ItemContentList> data) {
    items.clear();
    if (data != null && data.size() > 0) {
      for (AckTemplateItem.WidgetItem.ItemContentList item : data) {
        LabelInfo li = new LabelInfo();
        li.label = item.url;
        li.value = item.thumbUrl;
        li.count = item.duration;
        items.add(li);
      }
    }
    notifyDataSetChanged();
  }

  public void setAddEnabled(boolean enabled) {
    showAdd = enabled;
    notifyDataSetChanged();
  }

  public List<AckTemplateItem.WidgetItem.ItemContentList> toItemContentList() {
    if (items == null) return null;

    List<AckTemplateItem.WidgetItem.ItemContentList> list = new ArrayList<>();

    for (LabelInfo info : items) {
      AckTemplateItem.WidgetItem.ItemContentList item =
          new AckTemplateItem.WidgetItem.ItemContentList();
      item.url = info.label;
      item.duration = info.count;
      item.thumbUrl = info.value;
      list.add(item);
    }

    return list;
  }

  public void removeItem(int position) {
    if (items == null) {
      return;
    }

    // A position outside the held items or at or past maxItems is ignored, which also rules out
    // the add tile at items.size().
    if (position >= maxItems || position < 0 || position >= items.size()) {
      return;
    }

    items.remove(position);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // With adding on, one extra slot is shown but the total is capped: 3 items and maxItems 9 give
    // 4 tiles, while 9 items give 9 and leave no add tile.
    return showAdd ? Math.min(items.size() + 1, maxItems) : items.size();
  }

  @Override
  public Object getItem(int position) {
    if (position < items.size()) {
      return items.get(position);
    }

    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = inflater.inflate(AppResources.LayoutRes.item_class_inspection_video, null);
      holder.thumbLayout = convertView.findViewById(AppResources.IdRes2.thumb_rl);
      holder.thumbView =  convertView.findViewById(AppResources.IdRes2.thumbnailIv);
      holder.playView =  convertView.findViewById(AppResources.IdRes2.video_play_Iv);
      holder.deleteView = convertView.findViewById(AppResources.IdRes2.del_iv);
      holder.tipView =  convertView.findViewById(AppResources.IdRes2.add_photo_tip);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    holder.thumbLayout.getLayoutParams().width = tileSize;
    holder.thumbLayout.getLayoutParams().height = tileSize;
    holder.thumbView.getLayoutParams().width = tileSize;
    holder.thumbView.getLayoutParams().height = tileSize;

    // The position is stored on both views under the tag_id_for_glide key so the single onClick
    // can tell which tile was tapped.
    holder.thumbView.setTag(AppResources.IdRes2.tag_id_for_glide, position);
    holder.deleteView.setTag(AppResources.IdRes2.tag_id_for_glide, position);

    LabelInfo item = (LabelInfo) getItem(position);
    if (item != null && !TextUtils.isEmpty(item.label)) {
      com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
      options.override(tileSize, tileSize).placeholder(AppResources.DrawableRes2.image_default);
      // The thumbnail address is used when set; otherwise the media address is loaded.
      com.bumptech.glide.Glide.with(context).load(TextUtils.isEmpty(item.value) ? item.label : item.value).apply(options).into(holder.thumbView);

    }

    // 显示播放图标
    holder.tipView.setVisibility(View.GONE);
    holder.playView.setVisibility(View.VISIBLE);

    if (showAdd) {
      holder.deleteView.setVisibility(View.VISIBLE);
      // The tile at items.size() is the add tile: it shows the add drawable and hides the play and
      // delete icons.
      if (position == items.size()) {
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        options.override(tileSize, tileSize).placeholder(AppResources.DrawableRes2.homework_photo_add);
        com.bumptech.glide.Glide.with(context).load(Integer.valueOf(AppResources.DrawableRes2.homework_photo_add)).apply(options).into(holder.thumbView);
        holder.playView.setVisibility(View.GONE);
        holder.deleteView.setVisibility(View.GONE);
      }
    } else {
      holder.deleteView.setVisibility(View.GONE);
    }

    holder.thumbView.setOnClickListener(this);
    holder.deleteView.setOnClickListener(this);

    return convertView;
  }

  @Override
  public void onClick(View v) {
    // Reads back the position stored by getView; the view id then decides between a tile tap and a
    // delete tap.
    int position = (Integer) v.getTag(AppResources.IdRes2.tag_id_for_glide);
    if (v.getId() == AppResources.IdRes2.thumbnailIv) {
      // Only the add tile sits at items.size(), so this branch starts adding and the other branch
      // opens an existing item.
      if (position == items.size()) {
        // click to add
        if (actionListener != null) {
          actionListener.onAddClick(position, v);
        }
      } else {
        // item click
        if (actionListener != null) {
          actionListener.onItemClick(position, v);
        }
      }
    } else if (v.getId() == AppResources.IdRes2.del_iv) {
      // click to delete
      if (actionListener != null) {
        actionListener.onDeleteClick(position, v);
      }
    }
  }

  private class ViewHolder {
    private RelativeLayout thumbLayout;
    private ImageView thumbView;
    private ImageView playView;
    private ImageView deleteView;
    private TextView tipView;
  }

  public interface OnMediaActionListener {
    void onItemClick(int position, View view);

    void onAddClick(int position, View view);

    void onDeleteClick(int position, View view);
  }
}
