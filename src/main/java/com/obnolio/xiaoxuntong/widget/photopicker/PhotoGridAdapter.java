/*
 * Backs a grid of photo thumbnails in which a tap toggles a photo's checked state, after checks on
 * the loaded bitmap, the image size and a selection limit. getView binds each PhotoInfo to a
 * recycled ViewHolder, loads the image through Glide and installs a click listener. The listener
 * flips the PhotoInfo's checked flag and the checkbox at once, then posts a Message to the
 * handler, which calls addSelected or removeSelected to update selectedItems and selectedCount and
 * notify the SelectionListener. selectedCount starts from the constructor value and is compared
 * against maxCount before each new check. deselectItem lets outside code undo a selection through
 * the same removeSelected path.
 */
package com.obnolio.xiaoxuntong.widget.photopicker;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoInfo;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.ImageUtils;
import com.obnolio.xiaoxuntong.widget.MyImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class manages items and their selection state.
 * <p>
 * One is able to change the selection outside this class and the adapter will
 * reflect those changes itself.
 * <p>
 * To register and react to selection or deselection one has to pass with
 * {@link #setListener(SelectionListener)} a custom {@link SelectionListener}
 * implementation.
 */
public class PhotoGridAdapter extends BaseAdapter {
    private static final String TAG = "b";

    /**
     * Callback interface that has to be implemented in order to get notified
     * about errors, selection and deselection.
     */
    public interface SelectionListener {
        /**
         * Receives 1 when the tapped thumbnail has no bitmap or its image is too small, and 3 when
         * checking it would push selectedCount past maxCount.
         */
        void onError(int errorCode);

        /**
         * This method is called after an {@link ImageItem} is added to the selection.
         *
         * @param selectedItem The {@link ImageItem} that was selected.
         * @param info         The {@link PhotoInfo} to that selected {@link ImageItem}.
         */
        void onSelected(ImageItem selectedItem, PhotoInfo info);

        /**
         * This method is called after an {@link ImageItem} is removed from the selection.
         *
         * @param oldItem The {@link ImageItem} that was deselected.
         * @param info    The {@link PhotoInfo} to that old {@link ImageItem}.
         */
        void onDeselected(ImageItem oldItem, PhotoInfo info);
    }

    /**
     * The checked flag of each PhotoInfo here is what getView copies into the checkbox, so
     * changing these flags and calling notifyDataSetChanged updates the grid.
     */
    private List<PhotoInfo> items;
    /**
     * Holds an ImageItem for every photo tapped so far, looked up by PhotoInfo id through
     * findSelected.
     */
    private List<ImageItem> selectedItems;
    private SelectionListener listener;
    protected LayoutInflater inflater;
    private Context context;
    /**
     * Pixel size written to both the width and height of every thumbnail's layout params on each
     * bind; the constructor overwrites the default.
     */
    private int itemSize = 100;
    private ExecutorService executor;
    private int selectedCount;//已选的图片总数
    private int maxCount;//同一时间最多选择几张图片

    /**
     * selectedCount lets images chosen before this adapter count toward the limit: with
     * selectedCount 2 and maxCount 9, only 7 more photos can be checked here.
     */
    public PhotoGridAdapter(Context context, List<PhotoInfo> items, int itemSize, int selectedCount, int maxCount) {
        this.items = items;
        this.selectedItems = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.itemSize = itemSize;
        executor = Executors.newFixedThreadPool(3);
        this.selectedCount = selectedCount;
        this.maxCount = maxCount;
    }

    private void dispatchError(int errorType) {
        if (listener != null) {
            listener.onError(errorType);
        }
    }

    /**
     * Linear scan that returns the first entry with a matching id, or null when none matches.
     */
    private ImageItem findSelected(int id) {
        Iterator<ImageItem> iterator = selectedItems.iterator();
        while (iterator.hasNext()) {
            ImageItem image = iterator.next();
            if (image.getId() == id) {
                return image;
            }
        }

        return null;
    }

    /**
     * Skips adding an entry already in the list, yet increments selectedCount in every case; the
     * listener is called after the list and count are updated.
     */
    private void addSelected(ImageItem selectedItem, PhotoInfo info) {
        if (!selectedItems.contains(selectedItem)) {
            selectedItems.add(selectedItem);
        }
        this.selectedCount++;
        if (listener != null) {
            listener.onSelected(selectedItem, info);
        }
    }

    /**
     * A null item returns before the count is touched; otherwise selectedCount is decremented even
     * when the item was not in the list.
     */
    private void removeSelected(ImageItem oldItem, PhotoInfo info) {
        if (oldItem == null) {
            return;
        }

        if (selectedItems.contains(oldItem)) {
            selectedItems.remove(oldItem);
        }
        this.selectedCount--;
        if (listener != null) {
            listener.onDeselected(oldItem, info);
        }
    }

    /**
     * Gets a {@link List} of {@link ImageItem} that are currently selected.
     *
     * @return List.
     */
    public List<ImageItem> getSelectedItems() {
        // Returns the adapter's own list rather than a copy, so callers see later changes to it.
        return selectedItems;
    }

    /**
     * Deselects the given {@link ImageItem} and {@link PhotoInfo} and notifies data set changed.
     *
     * @param oldItem ImageItem.
     * @param info    PhotoInfo.
     */
    public void deselectItem(ImageItem oldItem, PhotoInfo info) {
        if (oldItem == null) {
            return;
        }
        if (info == null) {
            return;
        }

        if (info.isChecked()) {
            info.setChecked(false);
        }

        // The refresh reads info.isChecked, which is already false at this point, so the checkbox
        // clears even though removeSelected runs after it.
        notifyDataSetChanged();
        removeSelected(oldItem, info);
    }

    /**
     * Set a {@link SelectionListener} to get notified.
     *
     * @param l SelectionListener.
     */
    public void setListener(SelectionListener l) {
        this.listener = l;
    }


    @Override
    public int getCount() {
        return items.size();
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
    public View getView(final int position, View convertView, ViewGroup arg2) {
        // The PhotoInfo name is used as the image path, both for Glide and for the view tag.
        String imagePath = ((PhotoInfo) getItem(position)).getName();
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(AppResources.LayoutRes.bucket_photo_item, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (MyImageView) convertView.findViewById(AppResources.IdRes2.child_image);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(AppResources.IdRes2.child_checkbox);
            //设置选择框的按钮效果
            boolean isBlue = UserInfoManager.getInstance().getUserInfo().themeType == 1;
            // Uses the blue selector drawable when the current user's themeType is 1, otherwise
            // the default selector.
            viewHolder.checkBox.setButtonDrawable(isBlue ? AppResources.DrawableRes2.pictures_select_icon_blue : AppResources.DrawableRes2.pictures_select_icon);
            // Storing the holder on the row view lets recycled views skip the findViewById calls.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // Resets a recycled view to the placeholder so the previous photo does not show while
            // Glide loads the new one.
            viewHolder.image.setImageResource(AppResources.DrawableRes2.friends_sends_pictures_no);
        }
        viewHolder.image.setTag(AppResources.IdRes2.child_image, imagePath);
        // Set on every bind, not only on inflation, because a recycled view may have been sized
        // elsewhere.
        viewHolder.image.getLayoutParams().width = this.itemSize;
        viewHolder.image.getLayoutParams().height = this.itemSize;

        // Copies the model's checked flag into the checkbox, calling setChecked only when the two
        // differ.
        if (items.get(position).isChecked()) {
            AppLog.info("BucketPhotoes", "position=" + position + "view set checke true.");
            if (!viewHolder.checkBox.isChecked()) {
                viewHolder.checkBox.setChecked(true);
            }
        } else {
            AppLog.info("BucketPhotoes", "position=" + position + "view set checke false.");
            if (viewHolder.checkBox.isChecked()) {
                viewHolder.checkBox.setChecked(false);
            }
        }

        AppLog.info("开始加载图片，地址是: ======= " + imagePath);

        RequestOptions options = new RequestOptions();
        // Glide decodes every thumbnail at 250 by 250 pixels whatever itemSize is.
        options.override(250, 250);

        Glide
                .with(context)
                .asBitmap()
                .load(imagePath)
                .apply(options)
                .into(viewHolder.image);

        // A new listener capturing this position and holder is set on each bind, replacing the one
        // a recycled view carried.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CheckBox cBox = viewHolder.checkBox;

                AppLog.info("BucketPhotoes", "position=" + position + ", cBox.isChecked()=" + cBox.isChecked());

                ImageView image = (ImageView) arg0;
                // A drawable without a bitmap, for example while the Glide load has not finished,
                // is reported as error 1 and the tap is ignored.
                BitmapDrawable d = (BitmapDrawable) image.getDrawable();
                if (d == null || d.getBitmap() == null) {
                    Toast.makeText(context, "该图片已损坏，请选择其他图片!", Toast.LENGTH_SHORT).show();
                    dispatchError(1);
                    return;
                }
                boolean flag = ImageUtils.isSmallImage(items.get(position).getName());
                if (flag) {
                    Toast.makeText(context, "图片太小，请选择手机相册照片", Toast.LENGTH_SHORT).show();
                    dispatchError(1);
                    return;
                }
                PhotoInfo info = items.get(position);
                // The limit applies only when checking: with selectedCount 9 and maxCount 9, 9 + 1
                // > 9 rejects the tap, while unchecking is always allowed.
                if (!info.isChecked() && PhotoGridAdapter.this.selectedCount + 1 > PhotoGridAdapter.this.maxCount) {
                    Toast.makeText(context, "已经到达发送图片上限!", Toast.LENGTH_SHORT).show();
                    dispatchError(3);
                    return;
                }

                // Reuses the ImageItem made on an earlier tap of the same photo id; otherwise
                // creates one with the name as both path arguments and adds it to selectedItems
                // here.
                ImageItem selectedItem = findSelected(((PhotoInfo) getItem(position)).getId());
                if (selectedItem == null) {
                    selectedItem = new ImageItem(info.getId(), info.getName(), info.getName());

                    // Because the item is added here already, addSelected's contains check keeps
                    // it from being listed twice.
                    selectedItems.add(selectedItem);
                    AppLog.info("创建一个新的ResultInfo实体类~~~~~~~~~");
                }
                ImageItem finalSelectedItem = selectedItem;
                Message msg;
                // The model and checkbox change at once, while selectedCount and the listener
                // change only when the handler processes the message.
                if (!info.isChecked()) {
                    info.setChecked(true);
                    AppLog.info("BucketPhotoes", "如果uncheck，info.setChecked(true)");
                    viewHolder.checkBox.setChecked(true);
                    msg = Message.obtain();
                    msg.what = 1;
                } else {
                    info.setChecked(false);
                    AppLog.info("BucketPhotoes", "如果check， info.setChecked(false);");
                    viewHolder.checkBox.setChecked(false);
                    if (finalSelectedItem == null) {
                        return;
                    }
                    msg = Message.obtain();
                    msg.what = 2;
                }
                // The message carries the item and the position; the handler looks up the
                // PhotoInfo again from that position.
                msg.obj = finalSelectedItem;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }

    /**
     * Caches the two child views of a grid row so getView can rebind a recycled row without
     * looking them up again.
     */
    public class ViewHolder {
        public MyImageView image;
        public CheckBox checkBox;
    }

    // what == 1: item selected, what == 2: item deselected
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // items is read at this index when the message is handled, not when it was sent, so
            // the list must still hold that position.
            int position = msg.arg1;
            PhotoInfo info = items.get(position);
            if (msg.what == 1) {
                ImageItem selectedItem = (ImageItem) msg.obj;
                if (selectedItem == null) {
                    return;
                }
                addSelected(selectedItem, info);
            } else if (msg.what == 2) {
                ImageItem oldItem = (ImageItem) msg.obj;
                if (oldItem == null) {
                    return;
                }
                removeSelected(oldItem, info);
            }
        }

    };

}
