/*
 * Shows class report photos grouped by calendar day, with each row holding the day label and a
 * nested three-column PhotoAdapter grid. Every loaded photo is kept in photos. Each loadPhotos
 * call appends the new page, regroups the whole list into PhotoGroup objects and replaces the
 * rows. Selection lives on each photo's isChecked flag: the nested adapters set it from their
 * checkboxes, and this class reads, sets and clears it across all groups. The item click listener
 * and the selection-change callback are passed to each nested adapter when that adapter is
 * created.
 */
package com.obnolio.xiaoxuntong.adapter.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ack.AckClassReportPhoto;
import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners.OnItemClickListener;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassReportPhotoAdapter extends BaseRecyclerAdapter<ClassReportPhotoAdapter.PhotoGroup> {
    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * This listener is kept for the nested photo grids and is not attached to the day rows.
     */
    private OnItemClickListener selectionListener;
    private OnSelectionChangedListener selectionChangedListener;
    private boolean selectionMode = false;
    private List<AckClassReportPhoto> photos = new ArrayList<>();

    public ClassReportPhotoAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(
                LayoutInflater.from(context)
                        .inflate(AppResources.LayoutRes.item_class_report_photos_unit, parent, false)
        );
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, PhotoGroup item) {
        TextView tvCreateTime = holder.findView(AppResources.IdRes2.tv_class_report_album_create_time);
        RecyclerView rvPhotos = holder.findView(AppResources.IdRes2.rv_class_report_photos_unit);

        tvCreateTime.setText(item.date);
        // The layout manager and the nested adapter are made once per row view and reused when the
        // row is recycled; later binds only push the mode and that day's photos.
        if (rvPhotos.getLayoutManager() == null) {
            rvPhotos.setLayoutManager(new GridLayoutManager(context, 3));
        }
        if (rvPhotos.getAdapter() == null) {
            PhotoAdapter adapter = new PhotoAdapter(context);
            // The listeners are read only when a nested adapter is created, so set them before
            // rows are bound.
            adapter.setOnItemClickListener(selectionListener);
            adapter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (selectionChangedListener != null) {
                        selectionChangedListener.onSelectionChanged();
                    }
                }
            });
            rvPhotos.setAdapter(adapter);
        }
        ((PhotoAdapter) rvPhotos.getAdapter()).setSelectMode(selectionMode);
        ((PhotoAdapter) rvPhotos.getAdapter()).setItems(item.photos);
    }

    /**
     * This overrides the base setter so the listener reaches the photo cells. The base click field
     * stays null, so day rows get no click handler.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.selectionListener = listener;
    }

    public void setSelectionChangedListener(OnSelectionChangedListener selectionChangedListener) {
        this.selectionChangedListener = selectionChangedListener;
    }

    public void setSelectionMode(boolean mode) {
        this.selectionMode = mode;
        // Leaving selection mode clears every check so no check carries over into the next
        // selection.
        if (!mode && items != null && items.size() > 0) {
            for (PhotoGroup pg : items) {
                for (AckClassReportPhoto pic : pg.photos) {
                    pic.isChecked = false;
                }
            }
        }
        notifyDataSetChanged();
    }

    public List<AckClassReportPhoto> getPhotos() {
        return photos;
    }

    /**
     * Regroups the photos already loaded without adding any.
     */
    public void refresh() {
        loadPhotos(null);
    }

    public void loadPhotos(List<AckClassReportPhoto> pics) {
        // A null or empty list only regroups what is already held.
        if (pics != null && pics.size() > 0) {
            photos.addAll(pics);
        }

        Map<String, PhotoGroup> resultMap = new HashMap<>();
        for (AckClassReportPhoto pic : photos) {
            // createTime is read as epoch milliseconds. Photos on the same day in the device time
            // zone share a group and keep their load order within it.
            String timeStr = dateFormat.format(new Date(pic.createTime));
            if (!resultMap.containsKey(timeStr)) {
                PhotoGroup pictureGroup = new PhotoGroup();
                pictureGroup.date = timeStr;
                pictureGroup.photos = new ArrayList<>();
                resultMap.put(timeStr, pictureGroup);
            }
            resultMap.get(timeStr).photos.add(pic);
        }
        // HashMap gives no order, so the groups are sorted after they are collected.
        ArrayList<PhotoGroup> photoGroups = new ArrayList<>(resultMap.values());
        // newest date first
        Collections.sort(photoGroups, new Comparator() {
            public int compareGroups(PhotoGroup obj1, PhotoGroup obj2) {
                long time1;
                long time2;
                try {
                    // Parsing obj2 before obj1 reverses the comparison. A parse failure returns 0,
                    // so that pair is treated as equal.
                    time1 = dateFormat.parse(obj2.date).getTime();
                    time2 = dateFormat.parse(obj1.date).getTime();
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }

                return Long.compare(time1, time2);
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareGroups((PhotoGroup)o1, (PhotoGroup)o2);
            }
        });

        // Replacing the rows rebinds them, and each nested grid receives its day's photos on that
        // bind.
        setItems(photoGroups);
    }

    /**
     * This checks every photo in every group and redraws, and does nothing when there are no
     * groups. The selection-change callback is not fired, because binding detaches each checkbox
     * listener before setting its state.
     */
    public void selectAll() {
        if (items != null && items.size() > 0) {
            for (PhotoGroup pg : items) {
                for (AckClassReportPhoto pic : pg.photos) {
                    pic.isChecked = true;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * This counts photos across all groups, so after loadPhotos it equals photos.size().
     */
    public int getPhotoCount() {
        int totalCount = 0;
        if (items != null && items.size() > 0) {
            for (PhotoGroup pg : items) {
                List<AckClassReportPhoto> group = pg.photos;
                if (group != null && group.size() > 0) {
                    totalCount += group.size();
                }
            }
        }
        return totalCount;
    }

    public int getSelectedCount() {
        int count = 0;
        if (items != null && items.size() > 0) {
            for (PhotoGroup pg : items) {
                for (AckClassReportPhoto pic : pg.photos) {
                    if (pic.isChecked) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    public List<AckClassReportPhoto> getSelectedPhotos() {
        // Returns null when there are no groups, but an empty list when groups exist and nothing
        // is checked.
        if (items == null || items.size() <= 0) {
            return null;
        }

        List<AckClassReportPhoto> deleteIds = new ArrayList<>();
        for (PhotoGroup pg : items) {
            for (AckClassReportPhoto pic : pg.photos) {
                if (pic.isChecked) {
                    deleteIds.add(pic);
                }
            }
        }
        return deleteIds;
    }

    public int getLastDetailId() {
        if (photos != null && photos.size() > 0) {
            // This is the last photo in load order, from the most recently appended page; the
            // result is 0 when nothing is loaded.
            return photos.get(photos.size() - 1).detailId;
        } else {
            return 0;
        }
    }

    /**
     * One day's row: the formatted day label and that day's photos in load order.
     */
    public static class PhotoGroup {
        public String date;
        public List<AckClassReportPhoto> photos;
    }
}
