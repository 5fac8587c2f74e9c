/*
 * Drives a grid of square photo thumbnails, capped at maxCount photos, which in edit mode also
 * shows a delete button on each photo and a trailing add cell. The photos list is the shared
 * state: addPhoto, addPhotos, setPhotos and removePhoto change it and refresh the grid, and
 * getCount and getView read it. getContentList and setPhotosFromContent convert it to and from
 * ItemContentList. getView tags each cell's position on its thumbnail and delete views so that
 * onClick can report add, photo or delete clicks to the PhotoActionListener.
 */
package com.obnolio.xiaoxuntong.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.ack.inspection.AckTemplateItem.WidgetItem.ItemContentList;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.util.AppUtils2;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = "d";
    /**
     * Not null after construction. A caller-supplied list must be an ArrayList because it is cast
     * and kept as the same object, so in-place changes such as removePhoto show in the caller's
     * list until a method replaces this field.
     */
    private ArrayList<ImageItem> photos;
    private LayoutInflater inflater;
    private Context context;
    private boolean editable;

    private int screenWidth = 0;
    /**
     * Only the margin-based constructor reads this default of 3. The other constructor sizes cells
     * with its own columnCount argument.
     */
    private int columnCount = 3;
    /**
     * Width and height in pixels of every cell and thumbnail, and the size Glide loads images at.
     */
    private int itemSize = 100;
    private int maxCount = 9;
    public interface PhotoActionListener {
        public void onPhotoClick(int index, View view);

        public void onAddClick(int index, View view);

        public void onDeleteClick(int index, View view);
    }

    private PhotoActionListener listener;

    /**
     * Sizes each cell to an equal share of the screen width.
     * @param columnCount number of columns
     */
    public PhotoGridAdapter(Context context, List<ImageItem> photos, int columnCount) {
        this.photos = photos == null ? new ArrayList<ImageItem>() : (ArrayList<ImageItem>) photos;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // Cells fill the screen with no gaps, so on a 1080px-wide screen with 4 columns each cell
        // is 270px. columnCount must not be zero, because integer division by zero throws
        // ArithmeticException.
        itemSize = screenWidth / columnCount;
    }
    /**
     * Sizes each cell for the default column count with a 30px gap between cells.
     * @param left left margin
     * @param right right margin
     */
    public PhotoGridAdapter(Context context, List<ImageItem> photos, int left, int right) {
        this.photos = photos == null ? new ArrayList<ImageItem>() : (ArrayList<ImageItem>) photos;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // Subtracts the two 30px gaps between the three default columns and both margins before
        // dividing. On a 1080px screen with left and right of 30, (1080 - (60 + 30 + 30)) / 3
        // gives 320px.
        itemSize = (screenWidth - ((columnCount - 1) * 30 + left + right)) / columnCount;
    }

    public List<ImageItem> getPhotos() {
        return photos;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setPhotoActionListener(PhotoActionListener listener) {
        this.listener = listener;
    }

    public void setListener(PhotoActionListener listener) {
        setPhotoActionListener(listener);
    }

    public void addPhoto(ImageItem item) {
        if(photos == null) {
            photos = new ArrayList<ImageItem>();
        }
        // When the grid is already full, the item is dropped and no refresh happens.
        if(photos.size() >= maxCount) {
            return ;
        }

        if(item != null) {
            photos.add(item);
            // Passes the range 0 to maxCount to AppUtils2.subListCopy and keeps the returned list,
            // which must be an ArrayList for the cast.
            photos = (ArrayList<ImageItem>) AppUtils2.subListCopy(photos, 0, maxCount);
        }

        notifyDataSetChanged();
    }

    public void addPhotos(List<ImageItem> newPhotos) {
        if(photos == null) {
            photos = new ArrayList<ImageItem>();
        }
        // Only the count before adding is checked, so a batch can overshoot and rely on the range
        // below. With maxCount 9 and 7 photos, adding 4 passes this check and the list then goes
        // through subListCopy over 0 to 9.
        if(photos.size() >= maxCount) {
            return ;
        }

        if(newPhotos != null && newPhotos.size() > 0) {
            photos.addAll(newPhotos);
            photos = (ArrayList<ImageItem>) AppUtils2.subListCopy(photos, 0, maxCount);
        }

        notifyDataSetChanged();
    }

    // 编辑模式
    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    public List<ItemContentList> getContentList() {
        if(photos == null) {
            return null;
        }
        List<ItemContentList> list = new ArrayList<ItemContentList>();
        for(ImageItem item : photos) {
            ItemContentList tmp = new ItemContentList();
            tmp.url = item.getPath();
            tmp.thumbUrl = item.getThumbPath();
            list.add(tmp);
        }
        return list;
    }

    public void removePhoto(int position) {
        // Out-of-range positions, including any at or past maxCount, are ignored without a
        // refresh.
        if(photos == null || position >= maxCount || position < 0 || position >= photos.size()) {
            return;
        }
        photos.remove(position);
        notifyDataSetChanged();
    }

    public void setPhotos(List<ImageItem> items) {
        if(photos == null) {
            photos = new ArrayList<ImageItem>();
        }
        // Clearing first means a null or empty argument leaves an empty grid.
        photos.clear();
        if(items != null && items.size() > 0) {
            photos.addAll(items);
            photos = (ArrayList<ImageItem>) AppUtils2.subListCopy(photos, 0, maxCount);
        }
        notifyDataSetChanged();
    }

    /**
     * Reverse of getContentList: url becomes the image path and thumbUrl becomes the thumbnail
     * path. A null array clears the grid.
     */
    public void setPhotosFromContent(List<ItemContentList> array) {
        if(array == null) {
            setPhotos(null);
            return ;
        }
        List<ImageItem> list = new ArrayList<ImageItem>();
        for(ItemContentList item : array) {
            ImageItem tmp = new ImageItem(item.url, item.thumbUrl);
            list.add(tmp);
        }
        setPhotos(list);
    }

    @Override
    public int getCount() {
        // Edit mode adds one add cell after the photos but never exceeds maxCount. With maxCount
        // 9, 3 photos give 4 cells, while 9 photos give 9 cells and no add cell.
        if(editable) {
            return Math.min(photos.size() + 1, maxCount);
        }
        return photos.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for the add cell, whose index equals photos.size().
        if(i < photos.size()) {
            return photos.get(i);
        }

        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {

        PhotoThumbHolder holder;
        View convertView = view;
        if(view == null) {
            holder = new PhotoThumbHolder();
            convertView = inflater.inflate(AppResources.LayoutRes.notice_item_image_thumbnail, null);
            holder.thumbLayout = (RelativeLayout) convertView.findViewById(AppResources.IdRes2.thumb_rl);
            holder.thumbView = (ImageView) convertView.findViewById(AppResources.IdRes2.thumbnailIv);
            holder.deleteView = (ImageView) convertView.findViewById(AppResources.IdRes2.del_iv);
            holder.addTipView = (TextView) convertView.findViewById(AppResources.IdRes2.add_photo_tip);
            convertView.setTag(holder);
        } else {
            holder = (PhotoThumbHolder) view.getTag();
        }

        holder.thumbLayout.getLayoutParams().width = itemSize;
        holder.thumbLayout.getLayoutParams().height = itemSize;
        holder.thumbView.getLayoutParams().width = itemSize;
        holder.thumbView.getLayoutParams().height = itemSize;

        // The same position is stored under one tag key on both clickable views, so the single
        // onClick handler can tell which cell was tapped.
        holder.thumbView.setTag(AppResources.IdRes2.tag_id_for_glide, i);
        holder.deleteView.setTag(AppResources.IdRes2.tag_id_for_glide, i);


        ImageItem item = (ImageItem) getItem(i);
        if(item != null && !TextUtils.isEmpty(item.getPath())) {
            RequestOptions options = new RequestOptions();
            options.override(itemSize, itemSize);
            options.placeholder(AppResources.DrawableRes2.image_default);
            Glide.with(context).load(item.getPath()).apply(options).into(holder.thumbView);
        }

        holder.addTipView.setVisibility(View.GONE);
        // In edit mode photo cells show the delete button, and the add cell below hides it again.
        if(editable) {
            holder.deleteView.setVisibility(View.VISIBLE);
            // the cell after the last photo is the "add" button
            if(i == photos.size()) {
                RequestOptions options = new RequestOptions();
                options.override(itemSize, itemSize);
                options.placeholder(AppResources.DrawableRes2.homework_photo_add);
                Glide.with(context).load(Integer.valueOf(AppResources.DrawableRes2.homework_photo_add)).apply(options).into(holder.thumbView);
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
        // Reads back the position that getView tagged, which both clickable views carry.
        int position = (Integer) v.getTag(AppResources.IdRes2.tag_id_for_glide);

        if(v.getId() == AppResources.IdRes2.thumbnailIv) {
            // A thumbnail tap at photos.size() can only come from the add cell in edit mode.
            if(position == photos.size()) {
                if(listener != null) {
                    listener.onAddClick(position, v);
                }
            } else {
                if(listener != null) {
                    listener.onPhotoClick(position, v);
                }
            }
        } else if(v.getId() == AppResources.IdRes2.del_iv) {
            // The adapter removes nothing itself; the listener decides, for example by calling
            // removePhoto.
            if(listener != null) {
                listener.onDeleteClick(position, v);
            }
        }
    }

    private class PhotoThumbHolder {
        private RelativeLayout thumbLayout;
        private ImageView thumbView;
        private ImageView deleteView;
        private TextView addTipView;
    }
}
