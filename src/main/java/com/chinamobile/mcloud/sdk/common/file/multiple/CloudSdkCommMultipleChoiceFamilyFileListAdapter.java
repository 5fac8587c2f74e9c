/*
 * Adds a multi-select mode to the family file list adapter. A long press, or a tap on a row's
 * operation area or icon, moves the adapter from the default state into selection. After that,
 * taps toggle per-position flags in a SparseBooleanArray and adjust a running count. After each
 * change, the selection is sorted into a category by how many selected rows carry catalog info
 * versus content info, and that category drives an optional BottomMenu and a selected-state
 * listener. Rows whose view type is in the ignore list get no selector and can't be selected,
 * while getters turn selected positions into id lists and the delete and exit methods return to
 * the default state.
 */
package com.chinamobile.mcloud.sdk.common.file.multiple;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;

import androidx.annotation.NonNull;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFamilyFileInfoModel;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkCommFamilyFileListAdapter;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkFileListViewHolder;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFilePathLayout;
import com.chinamobile.mcloud.sdk.common.widget.btm.BottomMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class CloudSdkCommMultipleChoiceFamilyFileListAdapter<VH extends CloudSdkFileListViewHolder> extends CloudSdkCommFamilyFileListAdapter<VH> {
    // 系统分类目录，禁止选择
    public static final int TYPE_NORMAL = 0;
    /**
     * getItemViewType returns this for the fixed system catalogs, and the constructor puts it in
     * ignoreTypeList, so such rows can't be selected.
     */
    public static final int TYPE_SYSTEM_CATALOG = 1;

    private static final long TIME = 300L;
    /**
     * Holds one of the ViewState values; any value other than DEFAULT means selection mode, which
     * decides whether a tap toggles the row or goes to the item click listener.
     */
    private int mShowState = ViewState.DEFAULT;
    /**
     * Kept alongside mSelectIndex rather than recomputed: onItemClick moves it by one, selectAll
     * and onItemLongClick set it, and cancel resets it to zero.
     */
    private int mSelectCount = 0;
    /**
     * Keys are adapter positions, and a missing key reads as false, so untouched positions count
     * as unselected. The flags follow positions, not items.
     */
    private SparseBooleanArray mSelectIndex = new SparseBooleanArray();
    private StateChangeListener mStateChangeListener;
    private SelectedStateChangeListener mSelectedStateListener;
    private BottomMenu mBottomMenu;
    private FileListSelectedType mFileListSelectedType;

    private String userId;
    private String account;
    /**
     * Lists view types that can't be selected; isIgnore checks each row's type against it.
     */
    private List<Integer> ignoreTypeList;
    /**
     * These are bit flags: SELF_AND_OTHER is SELF | OTHER (1 | 2 = 3), which
     * getSelectedContentOwner returns when selected content has both kinds of modifier.
     */
    public static final int OWNER_STATE_SELF = 0x00000001;
    public static final int OWNER_STATE_OTHER = 0x00000002;
    public static final int OWNER_STATE_SELF_AND_OTHER = 0x00000003;

    public CloudSdkCommMultipleChoiceFamilyFileListAdapter(Context context) {
        this(context, null);
    }

    public CloudSdkCommMultipleChoiceFamilyFileListAdapter(Context context, BottomMenu bottomMenu) {
        super(context);
        mBottomMenu = bottomMenu;
        ignoreTypeList = new ArrayList<>();
        ignoreTypeList.add(TYPE_SYSTEM_CATALOG);
        // The user id builds the system catalog ids that getItemViewType compares against, and the
        // account is matched against a content item's modifier for ownership.
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        userId = userInfo.getUserid();
        account = userInfo.getAccount();
    }

    @Override
    public int getItemViewType(int position) {
        // A row is a system catalog when its catalog id equals the user id followed by one of
        // three suffixes from the base url config, or equals the fixed music catalog string. Rows
        // with no catalog info or no id are normal; with user id "u1", "u1" plus the photo suffix
        // matches, but the bare suffix does not.
        if (getItem(position).getCatalogInfo() != null &&
                getItem(position).getCatalogInfo().catalogID != null &&
                (getItem(position).getCatalogInfo().catalogID.equals(userId + CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_VIDEO)
                        || getItem(position).getCatalogInfo().catalogID.equals(userId + CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_PHOTO)
                        || getItem(position).getCatalogInfo().catalogID.equals(userId + CloudSdkBaseUrlConfig.MCS_FILE_APP_COLLECTION)
                        || getItem(position).getCatalogInfo().catalogID.equals("FAMILY_FILE_CATALOG_MUSIC"))
        ) {
            return TYPE_SYSTEM_CATALOG;
        } else return TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, final int position) {
        // The base adapter binds the row first, and then the click handlers and selector
        // visibility are set on top of it.
        super.onBindViewHolder(holder, position);
        // The position is captured at bind time, so every handler here acts on the position the
        // row had at that bind. In selection mode a tap toggles the row; otherwise it goes to
        // mOnItemClickListener when one is set.
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (mShowState != ViewState.DEFAULT) {
                    onItemClick(position);
                } else {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            }
        });

        // The operation area and the normal icon behave alike: in default mode they enter
        // selection with this row selected, and in selection mode they toggle it.
        holder.flOperation.setOnClickListener(view -> {
            if (mShowState == ViewState.DEFAULT) {
                onItemLongClick(position);
            } else {
                onItemClick(position);
            }
        });

        holder.ivNormal.setOnClickListener(view -> {
            if (mShowState == ViewState.DEFAULT) {
                onItemLongClick(position);
            } else {
                onItemClick(position);
            }
        });

        // A long press always tries onItemLongClick, which does nothing for ignored rows or when
        // already selecting. The listener's result then decides whether the press is consumed, and
        // it is false when no listener is set.
        holder.itemView.setOnLongClickListener(view -> {
            onItemLongClick(position);
            if (mOnItemLongClickListener != null) {
                return mOnItemLongClickListener.onLongClick(view, position);
            }

            return false;
        });

        // Ignored rows hide the icon and the operation area, and the checkbox visibility is not
        // touched for them.
        if (isIgnore(position)) {
            holder.ivNormal.setVisibility(View.GONE);
            holder.flOperation.setVisibility(View.GONE);
        } else {
            holder.flOperation.setVisibility(View.VISIBLE);
            if (mShowState != ViewState.DEFAULT) {
                holder.cbSelected.setVisibility(View.VISIBLE);
                holder.ivNormal.setVisibility(View.GONE);
            } else {
                holder.cbSelected.setVisibility(View.GONE);
                holder.ivNormal.setVisibility(View.VISIBLE);
            }
            // The checked state is read from mSelectIndex, so a rebind after any notify shows the
            // current selection.
            holder.cbSelected.setChecked(mSelectIndex.get(position));
        }
    }

    /**
     * Toggles the flag and moves the count by one, then tells the listener onSelect or onUnSelect
     * with the new count. When the count drops to zero or below, cancel(true) leaves selection
     * mode; otherwise only this row is redrawn. For example, with two rows selected, unchecking
     * one gives a count of 1 and calls notifyItemChanged, and unchecking the last gives 0 and
     * calls cancel.
     */
    public void onItemClick(int position) {
        if (isIgnore(position)) {
            return;
        }
        mSelectIndex.put(position, !mSelectIndex.get(position));
        mSelectCount = mSelectCount + (mSelectIndex.get(position) ? 1 : -1);
        if (mSelectIndex.get(position)) {
            if (mStateChangeListener != null) {
                mStateChangeListener.onSelect(position, mSelectCount);
                if (mShowState == ViewState.SELECT_UNCHECK_ALL) {
                    mStateChangeListener.onSelectMode();
                }
            }
        } else {
            if (mStateChangeListener != null) {
                mStateChangeListener.onUnSelect(position, mSelectCount);
            }
        }
        if (mSelectCount <= 0) {
            cancel(true);
        } else {
            notifyItemChanged(position);
        }
        // This also runs after cancel, when mSelectIndex is empty, so the category becomes
        // ALL_UNSELECTED and the bottom menu is hidden.
        refreshMixedSelectionState();
    }

    /**
     * From default mode, selects only this position and sets the count to 1. selectMode(false)
     * clears the old flags without a refresh because notifyDataSetChanged follows. Returns true
     * only when it made this change.
     */
    public boolean onItemLongClick(int position) {
        if (isIgnore(position)) {
            return false;
        }
        if (mShowState == ViewState.DEFAULT) {
            selectMode(false);
            mSelectIndex.put(position, true);
            mSelectCount = 1;
            notifyDataSetChanged();
            if (mStateChangeListener != null) {
                mStateChangeListener.onSelect(position, mSelectCount);
            }
            refreshMixedSelectionState();
            return true;
        }
        return false;
    }

    /**
     * Replaces the flags with a new array holding just this position and sets the count to 1,
     * without changing the show state, notifying the view or firing listeners.
     */
    public void putSelectIds(int position) {
        mSelectIndex = new SparseBooleanArray();
        mSelectIndex.put(position, true);
        mSelectCount = 1;
    }

    public FileListSelectedType getFileListSelectedType() {
        return mFileListSelectedType;
    }

    /**
     * Stores the category in mFileListSelectedType and then calls the matching BottomMenu method
     * and listener callback, skipping either one when it is null.
     */
    private void refreshMixedSelectionState() {
        mFileListSelectedType = getMixedSelectionState();
        switch (mFileListSelectedType) {
            case SINGLE_CATALOG: {
                if (mBottomMenu != null) {
                    mBottomMenu.showSingleCatalog();
                }
                if (mSelectedStateListener != null) {
                    mSelectedStateListener.onSingleCatalog();
                }
                break;
            }
            case SINGLE_CONTENT: {
                if (mBottomMenu != null) {
                    mBottomMenu.showSingleContent();
                }
                if (mSelectedStateListener != null) {
                    mSelectedStateListener.onSingleContent();
                }
                break;
            }
            case MULTIPLE_CATALOG: {
                if (mBottomMenu != null) {
                    mBottomMenu.showMultipleCatalog();
                }
                if (mSelectedStateListener != null) {
                    mSelectedStateListener.onMultipleCatalog();
                }
                break;
            }
            case MULTIPLE_CONTENT: {
                if (mBottomMenu != null) {
                    mBottomMenu.showMultipleContent();
                }
                if (mSelectedStateListener != null) {
                    mSelectedStateListener.onMultipleContent();
                }
                break;
            }
            case CATALOG_AND_CONTENT: {
                if (mBottomMenu != null) {
                    mBottomMenu.showCatalogAndContent();
                }
                if (mSelectedStateListener != null) {
                    mSelectedStateListener.onCatalogAndContent();
                }
                break;
            }
            case ALL_UNSELECTED: {
                if (mBottomMenu != null) {
                    mBottomMenu.hide();
                }
                if (mSelectedStateListener != null) {
                    mSelectedStateListener.onAllUnSelect();
                }
                break;
            }
        }
    }

    /**
     * Counts selected rows that have catalog info and, separately, those that have content info,
     * so a row with both counts on both sides. One catalog and no content gives SINGLE_CATALOG,
     * two catalogs give MULTIPLE_CATALOG, at least one of each gives CATALOG_AND_CONTENT, and
     * nothing gives ALL_UNSELECTED.
     */
    public FileListSelectedType getMixedSelectionState() {
        int catalogCount = getCatalogSelectIds().size();
        int contentCount = getContentSelectIds().size();

        if (catalogCount == 1 && contentCount == 0) {
            return FileListSelectedType.SINGLE_CATALOG;
        } else if (contentCount == 1 && catalogCount == 0) {
            return FileListSelectedType.SINGLE_CONTENT;
        } else if (catalogCount > 1 && contentCount == 0) {
            return FileListSelectedType.MULTIPLE_CATALOG;
        } else if (contentCount > 1 && catalogCount == 0) {
            return FileListSelectedType.MULTIPLE_CONTENT;
        } else if (contentCount >= 1 && catalogCount >= 1) {
            return FileListSelectedType.CATALOG_AND_CONTENT;
        }
        return FileListSelectedType.ALL_UNSELECTED;
    }


    /**
     * Does nothing in default mode. Otherwise it leaves selection mode and hands the selected
     * positions to onDone before the flags are cleared.
     */
    public void done(boolean isNotify) {
        if (mShowState == ViewState.DEFAULT) {
            return;
        }
        mShowState = ViewState.DEFAULT;
        if (isNotify) {
            notifyDataSetChanged();
        }
        if (mStateChangeListener != null) {
            mStateChangeListener.onDone(getSelectIndex());
        }
        mSelectIndex.clear();
    }

    /**
     * Like done, but it throws the selection away: flags are cleared, the count is zeroed and
     * onCancel fires. Returns false when already in default mode and true when it left selection
     * mode.
     */
    public boolean cancel(boolean isNotify) {
        if (mShowState == ViewState.DEFAULT) {
            return false;
        }
        mShowState = ViewState.DEFAULT;
        if (isNotify) {
            notifyDataSetChanged();
        }

        mSelectIndex.clear();
        mSelectCount = 0;
        if (mStateChangeListener != null) {
            mStateChangeListener.onCancel();
        }
        return true;
    }

    //选择全部
    public void selectAll() {
        // Flags every non-ignored position and sets the count to how many there were. onSelect
        // receives -1 as the position for this bulk change, and the show state is not changed
        // here.
        int count = 0;
        for (int i = 0; i < getItemCount(); i++) {
            if (!isIgnore(i)) {
                mSelectIndex.put(i, true);
                count++;
            }
        }
        mSelectCount = count;
        notifyDataSetChanged();
        if (mStateChangeListener != null) {
            mStateChangeListener.onSelect(-1, mSelectCount);
        }
        refreshMixedSelectionState();
    }

    //选择模式
    public void selectMode(boolean isNotify) {
        // Clears the flags and switches to SELECT, but leaves mSelectCount unchanged, so the
        // caller sets it as onItemLongClick does.
        mSelectIndex.clear();
        mShowState = ViewState.SELECT;
        if (isNotify) {
            notifyDataSetChanged();
        }
        if (mStateChangeListener != null) {
            mStateChangeListener.onSelectMode();
        }
    }

    //没有选择
    public void selectNothing() {
        cancel(true);
    }


    /**
     * Returns the number of rows selectAll would flag, meaning all rows minus the ignored ones.
     */
    public int getTotal() {
        int count = 0;
        for (int index = 0; index < getItemCount(); index++) {
            if (isIgnore(index)) continue;
            count++;
        }
        return count;
    }

    public int getSelectCount() {
        return mSelectCount;
    }

    /**
     * A null or empty ignore list ignores nothing.
     */
    public boolean isIgnore(int position) {
        if (ignoreTypeList == null || ignoreTypeList.isEmpty()) return false;
        int type = getItemViewType(position);
        return ignoreTypeList.contains(type);
    }

    /**
     * Compares each selected content modifier with the account. Only own content gives SELF, only
     * others' gives OTHER, and both give SELF_AND_OTHER; for example, own then other goes 0 → 1 →
     * 3. Rows without content info or a modifier are skipped, and the result is 0 when nothing
     * counts or the account is null.
     */
    public int getSelectedContentOwner() {
        if (account == null) return 0;
        int nowOwner = 0;
        for (CloudSdkFamilyFileInfoModel model : getSelectItem()) {
            if (model.getContentInfo() != null && model.getContentInfo().modifier != null) {
                if (model.getContentInfo().modifier.equals(account)) {
                    if (nowOwner == 0) {
                        nowOwner = OWNER_STATE_SELF;
                    } else if (nowOwner == OWNER_STATE_OTHER) {
                        nowOwner = OWNER_STATE_SELF_AND_OTHER;
                    }
                } else {
                    if (nowOwner == 0) {
                        nowOwner = OWNER_STATE_OTHER;
                    } else if (nowOwner == OWNER_STATE_SELF) {
                        nowOwner = OWNER_STATE_SELF_AND_OTHER;
                    }
                }
            }
        }
        return nowOwner;
    }

    /**
     * Ids are returned in position order, and rows without catalog info are skipped;
     * getContentSelectIds does the same for content ids.
     */
    public ArrayList<String> getCatalogSelectIds() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectIndex.get(i)) {
                if (getItem(i).getCatalogInfo() != null) {
                    list.add(getItem(i).getCatalogInfo().catalogID);
                }
            }
        }
        return list;
    }

    public ArrayList<String> getContentSelectIds() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectIndex.get(i)) {
                if (getItem(i).getContentInfo() != null) {
                    list.add(getItem(i).getContentInfo().contentID);
                }
            }
        }
        return list;
    }

    public ArrayList<CloudSdkFamilyFileInfoModel> getSelectItem() {
        ArrayList<CloudSdkFamilyFileInfoModel> list = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectIndex.get(i)) {
                list.add(getItem(i));
            }
        }
        return list;
    }

    /**
     * Gives one id per selected row, with the catalog id taking precedence when a row has both; a
     * row with neither adds nothing.
     */
    public ArrayList<String> getSelectIds() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectIndex.get(i)) {
                if (getItem(i).getCatalogInfo() != null) {
                    list.add(getItem(i).getCatalogInfo().catalogID);
                } else if (getItem(i).getContentInfo() != null) {
                    list.add(getItem(i).getContentInfo().contentID);
                }
            }
        }
        return list;
    }


    /**
     * Each selected catalog id is prefixed with the family cloud id and a slash, so "f1" and "c9"
     * give "f1/c9". The content version below works the same way.
     */
    public ArrayList<String> getFamilyCatalogSelectIds(String familyCloudID) {
        String prefix = familyCloudID + "/";
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectIndex.get(i)) {
                if (getItem(i).getCatalogInfo() != null) {
                    list.add(prefix + getItem(i).getCatalogInfo().catalogID);
                }

            }
        }
        return list;
    }

    public ArrayList<String> getFamilyContentSelectIds(String familyCloudID) {
        String prefix = familyCloudID + "/";
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectIndex.get(i)) {
                if (getItem(i).getContentInfo() != null) {
                    list.add(prefix + getItem(i).getContentInfo().contentID);
                }
            }
        }
        return list;
    }

    /**
     * The prefix is the path layout's share-group request path for the given id plus a slash,
     * placed before each selected id.
     */
    public ArrayList<String> getShareGroupCatalogSelectIds(CloudSdkFilePathLayout pathLayout, String shareGroupCloudID) {

        String prefix = pathLayout.getShareGroupReqPathIdParam(shareGroupCloudID) + "/";
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectIndex.get(i)) {
                if (getItem(i).getCatalogInfo() != null) {
                    list.add(prefix + getItem(i).getCatalogInfo().catalogID);
                }
            }
        }
        return list;
    }

    public ArrayList<String> getShareGroupContentSelectIds(CloudSdkFilePathLayout pathLayout, String shareGroupCloudID) {
        String prefix = pathLayout.getShareGroupReqPathIdParam(shareGroupCloudID) + "/";
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectIndex.get(i)) {
                if (getItem(i).getContentInfo() != null) {
                    list.add(prefix + getItem(i).getContentInfo().contentID);
                }
            }
        }
        return list;
    }

    /**
     * Returns positions in ascending order, scanning only up to getItemCount, so flags at
     * positions past the end are left out.
     */
    public ArrayList<Integer> getSelectIndex() {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelectIndex.get(i)) {
                list.add(i);
            }
        }
        return list;
    }

    public int getShowState() {
        return mShowState;
    }

    /**
     * Removes rows from the highest selected position down, so each removal doesn't shift
     * positions still waiting to be removed. The ascending copy taken before the reverse goes to
     * onDelete, and onCancel follows. Rows are removed only while getData is non-null.
     */
    public void delete(boolean isNotify) {
        if (mShowState == ViewState.DEFAULT) {
            return;
        }
        mShowState = ViewState.DEFAULT;
        ArrayList<Integer> indexs = getSelectIndex();
        ArrayList<Integer> selectedIndex = new ArrayList<>(indexs);
        Collections.reverse(indexs);
        for (Integer index : indexs) {
            if (getData() != null) {
                removeItem(index);
            }
        }
        if (mStateChangeListener != null) {
            mStateChangeListener.onDelete(selectedIndex);
        }
        if (mStateChangeListener != null) {
            mStateChangeListener.onCancel();
        }
        mSelectIndex.clear();
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * 删除已选项目，且排除没有权限的项目
     *
     * @param isNotify。        是否通知数据变更
     * @param ignoreOwnerState：是否忽略所有者状态，当忽略所有者时，所有选择的项目均会被删除
     */
    public void deleteExcludeWithoutPermission(boolean isNotify, boolean ignoreOwnerState) {
        if (mShowState == ViewState.DEFAULT) {
            return;
        }
        mShowState = ViewState.DEFAULT;
        ArrayList<Integer> indexs = getSelectIndex();
        Collections.reverse(indexs);
        for (Integer index : indexs) {
            if (getData() != null) {
                if (!ignoreOwnerState) {
                    CloudSdkFamilyFileInfoModel model = getItem(index);
                    // Because && binds tighter than ||, any row with catalog info is kept, and a
                    // content row is kept when its modifier is null or differs from the account.
                    // So with owner checks on, only the account's own content is removed.
                    if (model.getCatalogInfo() != null || model.getContentInfo() != null && (model.getContentInfo().modifier == null || !model.getContentInfo().modifier.equals(account))) {
                        continue;
                    }
                }
                removeItem(index);
            }
        }
        if (mStateChangeListener != null) {
            // This list is recomputed after the removals, scanning the new item count against the
            // old flags.
            mStateChangeListener.onDelete(getSelectIndex());
        }
        if (mStateChangeListener != null) {
            mStateChangeListener.onCancel();
        }
        mSelectIndex.clear();
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    public void setOnStateChangeListener(StateChangeListener stateChangeListener) {
        mStateChangeListener = stateChangeListener;
    }

    public void setOnSelectedStateChangeListener(SelectedStateChangeListener selectedStateChangeListener) {
        mSelectedStateListener = selectedStateChangeListener;
    }

    /**
     * Callbacks for mode changes and selection edits; the counts they receive are mSelectCount
     * after the change.
     */
    public interface StateChangeListener {

        void onSelect(int position, int selectedCount);

        void onUnSelect(int position, int selectedCount);

        void onSelectMode();

        void onSelectUncheckAllMode();

        void onCancel();

        void onDelete(ArrayList<Integer> selectedIndex);

        void onDone(ArrayList<Integer> selectedIndex);
    }

    /**
     * Integer show states, where DEFAULT means no selection. This class assigns only DEFAULT and
     * SELECT, and it reads SELECT_UNCHECK_ALL in onItemClick.
     */
    public interface ViewState {
        int DEFAULT = 0x00000001;
        int SELECT = 0x00000002;
        int SELECT_UNCHECK_ALL = 0x00000003;
        int SELECT_ALL = 0x00000004;
    }

    /**
     * There is one callback per category from getMixedSelectionState, and
     * refreshMixedSelectionState fires it together with the matching BottomMenu call.
     */
    public interface SelectedStateChangeListener {
        void onSingleCatalog();

        void onSingleContent();

        void onMultipleCatalog();

        void onMultipleContent();

        void onCatalogAndContent();

        void onAllUnSelect();
    }
}
