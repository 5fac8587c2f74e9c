/*
 * Adds a multi-select mode on top of the file list adapter, tracking which adapter positions are
 * checked in a SparseBooleanArray alongside a separate running count. A long press, or a tap on a
 * row's operation area or icon, enters select mode with that row checked; later taps toggle rows,
 * and unchecking the last one leaves the mode. After each selection change, the picked rows are
 * sorted into catalogs and contents to pick a bottom-menu layout and a SelectedStateChangeListener
 * callback. Rows whose view type is in the ignore list, system catalogs by default, can never be
 * checked. Selected positions can be read back as ids, path-prefixed ids, models or indexes.
 */
package com.chinamobile.mcloud.sdk.common.file.multiple;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;

import androidx.annotation.NonNull;

import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkCommFileListAdapter;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkFileListViewHolder;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFilePathLayout;
import com.chinamobile.mcloud.sdk.common.widget.btm.BottomMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class CloudSdkCommMultipleChoiceFileListAdapter<T extends CloudSdkFileInfoModel, VH extends CloudSdkFileListViewHolder> extends CloudSdkCommFileListAdapter<T, VH> {
    /**
     * May be null when the single-argument constructor is used, so every use is null-checked.
     */
    private BottomMenu mBottomMenu;
    private SelectedStateChangeListener mSelectedStateListener;
    private StateChangeListener mStateChangeListener;
    /**
     * 选择模式
     */
    private int mShowState = ViewState.DEFAULT;
    /**
     * Running count kept apart from mSelectIndex: onItemClick moves it by one, a long press sets
     * it to 1, selectAll recounts it, and selectMode and cancel reset it to 0.
     */
    private int mSelectCount = 0;
    private static final long TIME = 300;
    /**
     * Keyed by adapter position; a toggled-off row stays in the array as false, so readers test
     * get(i) rather than key presence, and the keys only stay meaningful while the list is not
     * reordered.
     */
    private SparseBooleanArray mSelectIndex = new SparseBooleanArray();
    /**
     * Holds view-type values as returned by getItemViewType; matching rows cannot be selected,
     * hide their selectors and are left out of getTotal.
     */
    private List<Integer> ignoreTypeList;
    //普通类型
    public static final int TYPE_NORMAL = 0;
    //系统目录
    public static final int TYPE_SYSTEM_CATALOG = 1;
    //目录
    public static final int TYPE_CATALOG = 2;

    /**
     * Read once at construction and used as the prefix when matching system catalog ids in
     * getItemViewType.
     */
    private String userId;

    public CloudSdkCommMultipleChoiceFileListAdapter(Context context, BottomMenu bottomMenu) {
        super(context);
        this.mBottomMenu = bottomMenu;
        ignoreTypeList = new ArrayList<>();
        ignoreTypeList.add(TYPE_SYSTEM_CATALOG);
        userId = CloudSdkAccountManager.getUserInfo().getUserid();
    }

    public CloudSdkCommMultipleChoiceFileListAdapter(Context context) {
        this(context, null);
    }

    /**
     * 刷新底部组合选择状态
     */
    private void refreshMixedSelectionState() {
        // Each case both switches the bottom menu, when one was given, and fires the matching
        // listener callback, so exactly one callback fires per call; ALL_UNSELECTED hides the
        // menu.
        FileListSelectedType type = getMixedSelectionState();
        switch (type) {
            case SINGLE_CATALOG:
                if (mBottomMenu != null) {
                    mBottomMenu.showSingleCatalog();
                }
                if (mSelectedStateListener != null) {
                    mSelectedStateListener.onSingleCatalog();
                }
                break;
            case SINGLE_CONTENT:
                if (mBottomMenu != null) {
                    mBottomMenu.showSingleContent();
                }
                if (mSelectedStateListener != null) {
                    mSelectedStateListener.onSingleContent();
                }
                break;
            case MULTIPLE_CATALOG:
                if (mBottomMenu != null) {
                    mBottomMenu.showMultipleCatalog();
                }
                if (mSelectedStateListener != null) {
                    mSelectedStateListener.onMultipleCatalog();
                }
                break;
            case MULTIPLE_CONTENT:
                if (mBottomMenu != null) {
                    mBottomMenu.showMultipleContent();
                }
                if (mSelectedStateListener != null) {
                    mSelectedStateListener.onMultipleContent();
                }
                break;
            case CATALOG_AND_CONTENT:
                if (mBottomMenu != null) {
                    mBottomMenu.showCatalogAndContent();
                }
                if (mSelectedStateListener != null) {
                    mSelectedStateListener.onCatalogAndContent();
                }
                break;
            case ALL_UNSELECTED:
                if (mBottomMenu != null) {
                    mBottomMenu.hide();
                }
                if (mSelectedStateListener != null) {
                    mSelectedStateListener.onAllUnSelect();
                }
                break;
        }
    }


    /**
     * Adding a type twice is harmless because only contains() is checked; rows already bound keep
     * their look until they are rebound.
     */
    public void addIgnoreType(int type) {
        if (ignoreTypeList == null) {
            ignoreTypeList = new ArrayList<>();
        }
        ignoreTypeList.add(type);
    }


    /**
     * Returns false without firing onCancel when not in select mode, so repeated calls are no-ops;
     * true means the mode was left and the selection cleared.
     */
    public boolean cancel(boolean needUpdate) {
        if (mShowState == ViewState.DEFAULT) {
            return false;
        }
        mShowState = ViewState.DEFAULT;
        if (needUpdate) {
            notifyDataSetChanged();
        }
        mSelectIndex.clear();
        mSelectCount = 0;
        if (null != mStateChangeListener) {
            mStateChangeListener.onCancel();
        }
        return true;
    }

    /**
     * 这里只做本地列表的删除操作
     */
    public void delete(boolean needUpdate) {
        // Outside select mode nothing is removed.
        if (mShowState == ViewState.DEFAULT) {
            return;
        }
        mShowState = ViewState.DEFAULT;
        // getSelectIndex returns ascending positions; the copy keeps that order for onDelete
        // before the working list is reversed.
        ArrayList<Integer> removePositionList = getSelectIndex();
        ArrayList<Integer> removedPositions = new ArrayList<>(removePositionList);
        // Removing from the highest position down keeps lower positions valid: with [1, 3]
        // selected, removing 3 then 1 is correct, whereas removing 1 first would shift the old
        // item 3 to position 2.
        Collections.reverse(removePositionList); //倒序
        for (Integer position : removePositionList) {
            if (null != getData()) {
                removeItem(position);
            }
        }
        //注意删除顺序
        if (mStateChangeListener != null) {
            // onDelete receives the selected positions as they were captured before the removals.
            mStateChangeListener.onDelete(removedPositions);
        }
        // Fired after onDelete, so listeners see the deletion before the mode exit.
        if (null != mStateChangeListener) {
            mStateChangeListener.onCancel();
        }
        // Cleared only after the removals, because the positions were read from this array.
        mSelectIndex.clear();
        if (needUpdate) {
            notifyDataSetChanged();
        }
    }

    /**
     * The selected positions are read inside the onDone call, so the array must not be cleared
     * before it.
     */
    public void done(boolean needUpdate) {
        if (mShowState == ViewState.DEFAULT) {
            return;
        }
        mShowState = ViewState.DEFAULT;
        if (needUpdate) {
            notifyDataSetChanged();
        }
        if (mStateChangeListener != null) {
            mStateChangeListener.onDone(getSelectIndex());
        }
        mSelectIndex.clear();
    }

    /**
     * Builds "<path param>/<catalogID>" for each selected row that has catalog info; for a path
     * param "a/b" and catalogID "c" this gives "a/b/c".
     */
    public ArrayList<String> getCatalogSelectFullPathIds(CloudSdkFilePathLayout pathLayout) {
        String pathParam = pathLayout.getFilePathIdParam() + "/";
        ArrayList<String> selectList = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectIndex.get(i) && getItem(i).getCatalogInfo() != null) {
                selectList.add(pathParam + getItem(i).getCatalogInfo().catalogID);
            }
        }
        return selectList;
    }

    /**
     * Scans positions 0 to getItemCount() - 1, so selected keys beyond the current item count are
     * skipped.
     */
    public ArrayList<String> getCatalogSelectIds() {
        ArrayList<String> selectIds = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectIndex.get(i) && getItem(i).getCatalogInfo() != null) {
                selectIds.add(getItem(i).getCatalogInfo().catalogID);
            }
        }
        return selectIds;
    }

    /**
     * Same prefixing as the catalog variant, but for selected rows that carry content info, using
     * contentID.
     */
    public ArrayList<String> getContentSelectFullPathIds(CloudSdkFilePathLayout pathLayout) {
        String pathParam = pathLayout.getFilePathIdParam() + "/";
        ArrayList<String> selectList = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectIndex.get(i) && getItem(i).getContentInfo() != null) {
                selectList.add(pathParam + getItem(i).getContentInfo().contentID);
            }
        }
        return selectList;
    }

    public ArrayList<String> getContentSelectIds() {
        ArrayList<String> selectIds = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectIndex.get(i) && getItem(i).getContentInfo() != null) {
                selectIds.add(getItem(i).getContentInfo().contentID);
            }
        }
        return selectIds;
    }

    /**
     * Computes exactly the same list as getCatalogSelectFullPathIds.
     */
    public ArrayList<String> getFamilyCatalogSelectIds(CloudSdkFilePathLayout pathLayout) {
        String pathParam = pathLayout.getFilePathIdParam() + "/";
        ArrayList<String> selectList = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectIndex.get(i) && getItem(i).getCatalogInfo() != null) {
                selectList.add(pathParam + getItem(i).getCatalogInfo().catalogID);
            }
        }
        return selectList;
    }

    /**
     * Returns the selected rows' content info objects themselves rather than their ids.
     */
    public ArrayList<McsContentInfo> getFamilyContentSelect() {
        ArrayList<McsContentInfo> selectList = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectIndex.get(i) && getItem(i).getContentInfo() != null) {
                selectList.add(getItem(i).getContentInfo());
            }
        }
        return selectList;
    }

    public ArrayList<String> getFamilyContentSelectIds(CloudSdkFilePathLayout pathLayout) {
        String pathParam = pathLayout.getFilePathIdParam() + "/";
        ArrayList<String> selectList = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectIndex.get(i) && getItem(i).getContentInfo() != null) {
                selectList.add(pathParam + getItem(i).getContentInfo().contentID);
            }
        }
        return selectList;
    }

    /**
     * Rows without catalog info, or whose catalogID is null, are normal; a catalogID equal to
     * userId plus one of the three configured suffixes is a system catalog; any other catalog is a
     * plain catalog. isIgnore depends on this classification.
     */
    @Override
    public int getItemViewType(int position) {
        //默认普通类型
        if (getItem(position).getCatalogInfo() == null) {
            return TYPE_NORMAL;
        } else {
            //目录id不存在
            if (getItem(position).getCatalogInfo().catalogID == null) {
                return TYPE_NORMAL;
                //系统目录
            } else if (getItem(position).getCatalogInfo().catalogID.equals(
                    userId + CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_VIDEO)
                    || getItem(position).getCatalogInfo().catalogID.equals(
                    userId + CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_PHOTO)
                    || getItem(position).getCatalogInfo().catalogID.equals(
                    userId + CloudSdkBaseUrlConfig.MCS_FILE_APP_COLLECTION)) {
                return TYPE_SYSTEM_CATALOG;
                //普通目录
            } else {
                return TYPE_CATALOG;
            }
        }
    }

    /**
     * Counts come from two full scans; a row with both catalog and content info counts in both.
     * For example 2 catalogs and 0 contents gives MULTIPLE_CATALOG, 1 and 3 gives
     * CATALOG_AND_CONTENT, and 0 and 0 falls through to ALL_UNSELECTED.
     */
    public FileListSelectedType getMixedSelectionState() {
        int catalogCount = getCatalogSelectIds().size();
        int contentCount = getContentSelectIds().size();
        //文件夹1个
        if (catalogCount == 1 && contentCount == 0) {
            return FileListSelectedType.SINGLE_CATALOG;
        }
        //文件是1个
        if (contentCount == 1 && catalogCount == 0) {
            return FileListSelectedType.SINGLE_CONTENT;
        }
        //文件夹多个
        if (catalogCount > 1 && contentCount == 0) {
            return FileListSelectedType.MULTIPLE_CATALOG;
        }
        //文件列表多个
        if (contentCount > 1 && catalogCount == 0) {
            return FileListSelectedType.MULTIPLE_CONTENT;
        }
        //组合选
        if (contentCount >= 1 && catalogCount >= 1) {
            return FileListSelectedType.CATALOG_AND_CONTENT;
        }

        return FileListSelectedType.ALL_UNSELECTED;
    }

    /**
     * Returns the stored counter rather than recounting mSelectIndex.
     */
    public int getSelectCount() {
        return mSelectCount;
    }

    /**
     * The catalog id wins when a row has both infos; rows with neither are skipped, so this list
     * can be shorter than getSelectIndex().
     */
    public ArrayList<String> getSelectIds() {
        ArrayList<String> selectIds = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectIndex.get(i)) {
                if (getItem(i).getCatalogInfo() != null) {
                    selectIds.add(getItem(i).getCatalogInfo().catalogID);
                } else if (getItem(i).getContentInfo() != null) {
                    selectIds.add(getItem(i).getContentInfo().contentID);
                }
            }
        }
        return selectIds;
    }


    /**
     * 选择之后的下标
     */
    public ArrayList<Integer> getSelectIndex() {
        ArrayList<Integer> index = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectIndex.get(i)) {
                index.add(i);
            }
        }
        return index;
    }


    public ArrayList<CloudSdkFileInfoModel> getSelectItem() {
        ArrayList<CloudSdkFileInfoModel> selectItems = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectIndex.get(i)) {
                selectItems.add(getItem(i));
            }
        }
        return selectItems;
    }

    /**
     * Like the catalog path builder, but the prefix comes from the share-group request path for
     * groupId.
     */
    public ArrayList<String> getShareGroupCatalogSelectIds(CloudSdkFilePathLayout pathLayout,
            String groupId) {
        String pathParam = pathLayout.getShareGroupReqPathIdParam(groupId) + "/";
        ArrayList<String> selectList = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectIndex.get(i) && getItem(i).getCatalogInfo() != null) {
                selectList.add(pathParam + getItem(i).getCatalogInfo().catalogID);
            }
        }
        return selectList;
    }

    public ArrayList<String> getShareGroupContentSelectIds(CloudSdkFilePathLayout pathLayout,
            String groupId) {
        String pathParam = pathLayout.getShareGroupReqPathIdParam(groupId) + "/";
        ArrayList<String> selectList = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectIndex.get(i) && getItem(i).getContentInfo() != null) {
                selectList.add(pathParam + getItem(i).getContentInfo().contentID);
            }
        }
        return selectList;
    }

    /**
     * 获取状态
     */
    public int getShowState() {
        return mShowState;
    }


    /**
     * Counts the rows that can be selected; right after selectAll, mSelectCount equals this value.
     */
    public int getTotal() {
        int total = 0;
        for (int i = 0; i < getItemCount(); i++) {
            if (!isIgnore(i)) {
                total++;
            }
        }
        return total;
    }

    /**
     * With an empty or null ignore list no row is ignored and getItemViewType is not consulted.
     */
    public boolean isIgnore(int position) {
        //如果没有自定义忽略类型直接走通用模式
        if (ignoreTypeList == null || ignoreTypeList.isEmpty()) {
            return false;
        } else {
            int type = getItemViewType(position);
            return ignoreTypeList.contains(type);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, final int position) {
        super.onBindViewHolder(holder, position);
        // The listeners capture the position passed at bind time. In select mode a row tap toggles
        // that row; otherwise it goes to the inherited item click listener, if one is set.
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (mShowState != ViewState.DEFAULT) {
                    onItemClick(position);
                } else {
                    if (null != mOnItemClickListener) {
                        mOnItemClickListener.onItemClick(v,position);
                    }
                }
            }
        });
        // In default mode tapping the operation area or the icon enters select mode with this row
        // checked, like a long press; in select mode it toggles the row.
        holder.flOperation.setOnClickListener(v -> {
            if (mShowState == ViewState.DEFAULT) {
                onItemLongClick(position);
            } else {
                onItemClick(position);
            }
        });
        holder.ivNormal.setOnClickListener(v -> {
            if (mShowState == ViewState.DEFAULT) {
                onItemLongClick(position);
            } else {
                onItemClick(position);
            }
        });
        // onItemLongClick only acts in default mode; the return value comes from the outer
        // long-click listener, or is false when none is set.
        holder.itemView.setOnLongClickListener(v -> {
            onItemLongClick(position);
            if (null != mOnItemLongClickListener) {
                return mOnItemLongClickListener.onLongClick(v,position);
            }
            return false;
        });

        // Ignored rows lose both the icon and the operation area, so they offer no selection
        // control.
        if (isIgnore(position)) {
            holder.ivNormal.setVisibility(View.GONE);
            holder.flOperation.setVisibility(View.GONE);
        } else {
            holder.flOperation.setVisibility(View.VISIBLE);
            // In select mode the checkbox replaces the icon; the checked state is reapplied on
            // every bind so recycled views do not keep a stale tick.
            if (mShowState != ViewState.DEFAULT) {
                holder.cbSelected.setVisibility(View.VISIBLE);
                holder.ivNormal.setVisibility(View.GONE);
            } else {
                holder.cbSelected.setVisibility(View.GONE);
                holder.ivNormal.setVisibility(View.VISIBLE);
            }
            holder.cbSelected.setChecked(mSelectIndex.get(position));
        }
    }

    /**
     * Ignored rows are refused, so mSelectIndex never holds true for them through this path.
     */
    public void onItemClick(int position) {
        if (isIgnore(position)) {
            return;
        }
        // Flips the stored flag, then moves the count up or down by one to match the new value.
        mSelectIndex.put(position, !mSelectIndex.get(position));
        mSelectCount += mSelectIndex.get(position) ? 1 : -1;
        if (mSelectIndex.get(position)) {
            if (mStateChangeListener != null) {
                mStateChangeListener.onSelect(position, mSelectCount);
                // SELECT_UNCHECK_ALL is only compared here; this class only assigns DEFAULT and
                // SELECT to mShowState.
                if (mShowState == ViewState.SELECT_UNCHECK_ALL) {
                    mStateChangeListener.onSelectMode();
                }
            }
        } else if (mStateChangeListener != null) {
            mStateChangeListener.onUnSelect(position, mSelectCount);
        }
        // Unchecking the last row leaves select mode entirely: with one row checked, a second tap
        // drops the count to 0, cancel fires onCancel, and the refresh below then reports
        // ALL_UNSELECTED and hides the menu.
        if (mSelectCount <= 0) {
            cancel(true);
        } else {
            notifyItemChanged(position);
        }
        //刷新选择模式
        refreshMixedSelectionState();
    }

    /**
     * Returns true only when it switched from default into select mode; in select mode it does
     * nothing.
     */
    public boolean onItemLongClick(int position) {
        if (isIgnore(position)) {
            return false;
        }

        if (mShowState == ViewState.DEFAULT) {
            // Passing false skips a refresh here, because the data set is refreshed once below
            // after the row is checked.
            selectMode(false);
            mSelectIndex.put(position, true);
            mSelectCount = 1;
            notifyDataSetChanged();
            if (mStateChangeListener != null) {
                mStateChangeListener.onSelect(position, mSelectCount);
            }
            //刷新选择模式
            refreshMixedSelectionState();
            return true;
        }
        return false;
    }

    /**
     * Leaves mShowState unchanged and reports position -1 to onSelect to mean every selectable
     * row; the count is rebuilt from scratch rather than added to.
     */
    public void selectAll() {
        int selectCount = 0;
        for (int i = 0; i < getItemCount(); i++) {
            if (!isIgnore(i)) {
                mSelectIndex.put(i, true);
                selectCount++;
            }
        }
        mSelectCount = selectCount;
        notifyDataSetChanged();
        if (mStateChangeListener != null) {
            mStateChangeListener.onSelect(-1, mSelectCount);
        }
        //刷新选择模式
        refreshMixedSelectionState();
    }

    /**
     * Clears any earlier selection and enters select mode with nothing checked, then fires
     * onSelectMode.
     */
    public void selectMode(boolean needUpdate) {
        mSelectIndex.clear();
        mSelectCount = 0;
        mShowState = ViewState.SELECT;
        if (needUpdate) {
            notifyDataSetChanged();
        }
        if (mStateChangeListener != null) {
            mStateChangeListener.onSelectMode();
        }
    }

    /**
     * Leaves select mode entirely rather than staying in it with nothing checked.
     */
    public void selectNothing() {
        cancel(true);
    }

    public void setOnSelectedStateChangeListener(SelectedStateChangeListener selectedStateListener) {
        mSelectedStateListener = selectedStateListener;
    }

    public void setOnStateChangeListener(StateChangeListener stateChangeListener) {
        mStateChangeListener = stateChangeListener;
    }

    /**
     * Plain int constants held in mShowState; DEFAULT means no selection controls are shown.
     */
    public interface ViewState {
        int DEFAULT = 1;
        int SELECT = 2;
        int SELECT_UNCHECK_ALL = 3;
        int SELECT_ALL = 4;
    }

    /**
     * onSelect and onUnSelect receive the count after the change; onDelete and onDone receive
     * ascending adapter positions.
     */
    public interface StateChangeListener {
        /**
         * 取消
         */
        void onCancel();

        /**
         * 删除
         */
        void onDelete(ArrayList<Integer> list);

        /**
         * 完成
         */
        void onDone(ArrayList<Integer> list);

        /**
         * 选择
         */
        void onSelect(int position, int total);

        /**
         * 进入选择模式
         */
        void onSelectMode();

        /**
         * 进入全不选的选择模式
         */
        void onSelectUncheckAllMode();

        /**
         * 取消选择
         */
        void onUnSelect(int position, int total);
    }

    public interface SelectedStateChangeListener {
        /**
         * 全都没选中
         */
        void onAllUnSelect();

        /**
         * 组合选
         */
        void onCatalogAndContent();

        /**
         * 多个目录
         */
        void onMultipleCatalog();

        /**
         * 多个文件
         */
        void onMultipleContent();

        /**
         * 一个目录
         */
        void onSingleCatalog();

        /**
         * 一个文件
         */
        void onSingleContent();
    }
}
