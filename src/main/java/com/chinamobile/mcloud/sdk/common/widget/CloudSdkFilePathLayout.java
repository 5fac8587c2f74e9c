/*
 * Shows a horizontal breadcrumb for catalog navigation: a fixed root label followed by a
 * RecyclerView whose adapter list holds the selected levels from shallowest to deepest. The root
 * itself is never stored in that list. The navigation methods (addLevel, addLevelData,
 * backToPreviousLevel, jumpSpecifiedLevel) edit the adapter list, scroll to its end, recolor the
 * root label through refreshAllText and then notify OnPathChangeListener. The query methods treat
 * rootCatalogInfo as the level above the first list entry, so an empty list means the current
 * level is the root. Taps on a level or on the root label reach OnItemClickListener only while
 * mLevelEnable is true.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleItemClickListener;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择目录的路径条Widget.
 */
public class CloudSdkFilePathLayout extends LinearLayout {
    private OnItemClickListener onItemClickListener;
    private OnPathChangeListener onPathChangeListener;
    private RecyclerView mFilePathRV;
    private LinearLayout mAllLayout;
    private TextView mTvAll;
    private ImageView mIvArrowAll;
    private CloudSdkFilePathAdapter mFilePathAdapter;
    /**
     * Gates only the OnItemClickListener calls set up in init(); path-change notifications from
     * the root label still fire when it is false.
     */
    private boolean mLevelEnable = true;
    /**
     * Level shown by the root label. It is created in init() and changed in place by
     * setRootCatalogId and setRootCatalogName. It is returned as the current level when the list
     * is empty, and as the previous level when the list has exactly one entry.
     */
    public McsCatalogInfo rootCatalogInfo;

    public CloudSdkFilePathLayout(Context context) {
        super(context);
        init();
    }

    public CloudSdkFilePathLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CloudSdkFilePathLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 设置所选择的层级路径的编号（编号之间为包含关系）
     *
     * @param categoryInfo 所选择的层级路径编号，例： 根目录/a/b/c 路径中的 c 层级
     */
    public void addLevel(McsCatalogInfo categoryInfo) {
        // The duplicate check compares only with the deepest level, or with the root when the list
        // is empty. With path a/b, adding b again is ignored, but adding a appends a second a. If
        // either catalogID is null, the check is skipped and the item is appended.
        McsCatalogInfo mcsCatalogInfo = getCurrentLevel();
        // 若添加相同路径，不做处理
        if (categoryInfo != null && categoryInfo.catalogID != null &&
                mcsCatalogInfo != null && mcsCatalogInfo.catalogID != null &&
                categoryInfo.catalogID.equals(mcsCatalogInfo.catalogID)) {
            return;
        }
        mFilePathAdapter.addData(categoryInfo);
        mFilePathAdapter.notifyDataSetChanged();
        // Scrolls so the newly added deepest level is visible at the right end of the horizontal
        // list.
        mFilePathRV.scrollToPosition(mFilePathAdapter.getData().size() - 1);
        refreshAllText();
        if (onPathChangeListener != null) {
            onPathChangeListener.onPathChange(this);
        }
    }

    /**
     * 设置所选择的层级路径的编号集合（编号之间为包含关系）
     *
     * @param list 所选择的层级路径编号
     */
    public void addLevelData(List<McsCatalogInfo> list) {
        getCurrentLevel();
        if(null == list){
            return;
        }
        // Appends the whole list after the existing levels without the duplicate check that
        // addLevel makes. A null list returns before any listener is told.
        mFilePathAdapter.addData(list);
        mFilePathAdapter.notifyDataSetChanged();
        mFilePathRV.scrollToPosition(mFilePathAdapter.getData().size() - 1);
        refreshAllText();
        if (onPathChangeListener != null) {
            onPathChangeListener.onPathChange(this);
        }
    }

    /**
     * 返回上一级目录
     *
     * @return 上一级目录信息，不存在时返回 null
     */
    public McsCatalogInfo backToPreviousLevel() {
        // Read before the removal so the caller gets the level that becomes current. With one
        // level this is rootCatalogInfo and the list ends up empty; with no levels nothing changes
        // and null is returned.
        McsCatalogInfo previousLevel = getPreviousLevel();
        if (previousLevel == null) {
            return null;
        }
        mFilePathAdapter.removeItem(mFilePathAdapter.getData().size() - 1);
        mFilePathRV.scrollToPosition(mFilePathAdapter.getData().size() - 1);
        refreshAllText();
        if (onPathChangeListener != null) {
            onPathChangeListener.onPathChange(this);
        }
        return previousLevel;
    }

    public String getCurrentCategoryId() {
        McsCatalogInfo categoryInfo = getCurrentLevel();
        // When no level is selected this yields the root ID, because getCurrentLevel falls back to
        // rootCatalogInfo.
        return categoryInfo.catalogID;
    }

    @Nullable
    public McsCatalogInfo getCurrentLevel() {
        List<McsCatalogInfo> list = mFilePathAdapter.getData();
        if (mFilePathAdapter == null || list == null || list.size() <= 0) {
            // While rootCatalogInfo is non-null, this method never returns null.
            return rootCatalogInfo;
        } else {
            return list.get(list.size() - 1);
        }
    }

    /**
     * getFilePathIdParam() 对应于 getPathText() 路径顺序，例：00019700101000000001/categoryId1/categoryId2。
     */
    public String getFilePathIdParam() {
        // The prefix is the same ID that init() gives the root, e.g. levels a, b give
        // "00019700101000000001/a/b". This prefix does not follow setRootCatalogId.
        return CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT + getPathIdParam();
    }

    public List<McsCatalogInfo> getPathData() {
        return mFilePathAdapter.getData();
    }
    /**
     * getPathIdParam() 对应于 getPathText() 路径顺序，例：/categoryId1/categoryId2。
     */
    public String getPathIdParam() {
        // Appends "/id" for each level in list order, so levels a, b give "/a/b". With no levels
        // the result is the empty string, and the root ID is never included.
        StringBuilder path = new StringBuilder();
        List<McsCatalogInfo> list = mFilePathAdapter.getData();
        //目录路径为空的时候，返回空字符串
        if (list == null){
            return path.toString();
        }
        for (McsCatalogInfo CategoryInfo : list) {
            path.append("/");
            path.append(CategoryInfo.catalogID);
        }
        return path.toString();
    }

    public String getPathText() {
        List<McsCatalogInfo> list = mFilePathAdapter.getData();
        if (mFilePathAdapter == null || list == null || list.size() <= 0) {
            return null;
        } else {
            // Joins the level names with "/" and no leading slash, e.g. "a/b". The root name is
            // left out, and null rather than an empty string is returned when there are no levels.
            StringBuilder path = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                path.append(list.get(i).catalogName);
                if (i < list.size() - 1) {
                    path.append("/");
                }
            }
            return path.toString();
        }
    }

    public String getPreviousCatalogId() {
        McsCatalogInfo mcsCatalogInfo = getPreviousLevel();
        if (mcsCatalogInfo == null) {
            return null;
        }
        return mcsCatalogInfo.catalogID;
    }

    @Nullable
    public McsCatalogInfo getPreviousLevel() {
        // With levels a, b, c this returns b; with only a it returns the root. With none it
        // returns null, since nothing stands above the root.
        List<McsCatalogInfo> list = mFilePathAdapter.getData();
        if (mFilePathAdapter == null || list == null || list.size() <= 0) {
            return null;
        } else if (list.size() == 1) {
            return rootCatalogInfo;
        } else {
            return list.get(list.size() - 2);
        }
    }

    public String getShareGroupReqPathIdParam(String groupID) {
        // Builds a fixed two-segment prefix, then groupID, then getPathIdParam(), so group g with
        // levels a, b gives the prefix followed by "/g/a/b". rootCatalogInfo is not used here.
        StringBuilder PATH = new StringBuilder("00019700101000000001/00019700101000000216/" + groupID);
        PATH.append(getPathIdParam());
        return PATH.toString();
    }

    void init() {
        // Inflates into this layout, so the four views looked up below are its children and must
        // exist in that layout.
        inflate(getContext(), R.layout.widget_cloud_sdk_file_path, this);
        rootCatalogInfo = new McsCatalogInfo();
        rootCatalogInfo.catalogName = "全部";
        // The default root is named 全部 and uses the catalog root constant; setRootCatalogId and
        // setRootCatalogName can replace both later.
        rootCatalogInfo.catalogID = CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT;
        mFilePathRV = (RecyclerView) findViewById(R.id.recyclerview_path);
        mTvAll = (TextView) findViewById(R.id.tv_all);
        mIvArrowAll = (ImageView) findViewById(R.id.iv_arrow_all);
        mAllLayout = (LinearLayout) findViewById(R.id.ll_all);

        mFilePathAdapter = new CloudSdkFilePathAdapter(getContext());
        // Horizontal and not reversed, so the deepest level sits at the right end, where the add
        // and back methods scroll.
        mFilePathRV.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mFilePathRV.setAdapter(mFilePathAdapter);

        mFilePathAdapter.setOnItemClickListener(new NoDoubleItemClickListener() {
            @Override
            public void onNoDoubleItemClick(View view, int position) {
                // Reports the tapped level itself. The list is not trimmed here, so any navigation
                // is left to the listener.
                if (onItemClickListener != null && mLevelEnable) {
                    onItemClickListener.onItemClick(mFilePathAdapter.getItem(position));
                }
            }
        });

        mAllLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (onItemClickListener != null && mLevelEnable) {
                    // The root tap passes rootCatalogInfo and leaves the level list unchanged.
                    onItemClickListener.onItemClick(rootCatalogInfo);
                }
                // Fires even when mLevelEnable is false or no item listener is set, although no
                // level was changed here.
                if (onPathChangeListener != null) {
                    onPathChangeListener.onPathChange(CloudSdkFilePathLayout.this);
                }
            }
        });
    }

    /**
     * True whenever the list holds any level, because the root always stands above the first
     * level.
     */
    public boolean isExistPreviousLevel() {
        List<McsCatalogInfo> list = mFilePathAdapter.getData();
        if (mFilePathAdapter == null || list == null || list.size() <= 0) {
            return false;
        }
        return true;
    }

    public boolean isTopLevel() {
        // Returns false if the public root field has been set to null, even when the list is
        // empty.
        if (rootCatalogInfo == null) {
            return false;
        }
        return getPathData() == null || getPathData().size() == 0;
    }


    public void jumpSpecifiedLevel(McsCatalogInfo categoryInfo) {
        jumpSpecifiedLevel(categoryInfo.catalogID);
    }
    /**
     * There are three outcomes. The root ID clears every level; the first level whose ID matches
     * is kept and only deeper entries are targeted; no match leaves the list as it is. The
     * path-change listener is told in all three cases, but not when the ID or the list is null.
     */
    public void jumpSpecifiedLevel(String categoryId) {
        List<McsCatalogInfo> list = mFilePathAdapter.getData();
        if (categoryId == null || mFilePathAdapter == null || list == null) {
            return;
        }
        if (categoryId.equals(rootCatalogInfo.catalogID)) {
            // A fresh empty list replaces the data; this branch does not scroll.
            mFilePathAdapter.setData(new ArrayList<McsCatalogInfo>());
            mFilePathAdapter.notifyDataSetChanged();
            refreshAllText();
            if (onPathChangeListener != null) {
                onPathChangeListener.onPathChange(this);
            }
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).catalogID == null) {
                continue;
            }
            if (list.get(i).catalogID.equals(categoryId)) {
                // i + 1 is the index just after the match. For example, with a/b/c and ID a, i is
                // 0 and the call gets 1, the index of b.
                mFilePathAdapter.removeItemToEnd(i + 1);
                refreshAllText();
                break;
            }
        }
        // Runs even when no level matched, so listeners can be told of a path that did not change.
        if (onPathChangeListener != null) {
            onPathChangeListener.onPathChange(this);
        }
    }

    public void refreshAllText() {
        if (mFilePathAdapter != null && mFilePathAdapter.getData() != null && mFilePathAdapter.getData().size() != 0) {
            // Blue with a visible arrow marks the root as an ancestor while levels exist; gray
            // with the arrow GONE shows that the root is the current level.
            mTvAll.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_file_path_blue));
            mIvArrowAll.setVisibility(VISIBLE);
        } else {
            mTvAll.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_file_path_gray));
            mIvArrowAll.setVisibility(GONE);
        }
    }

    public void setLevelEnable(boolean levelEnable) {
        mLevelEnable = levelEnable;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnPathChangeListener(OnPathChangeListener onPathChangeListener) {
        this.onPathChangeListener = onPathChangeListener;
    }

    public void setRootCatalogId(String rootCatalogId) {
        // Changes the existing root object in place, which affects the fallback in getCurrentLevel
        // and the root match in jumpSpecifiedLevel.
        rootCatalogInfo.catalogID = rootCatalogId;
    }

    public void setRootCatalogName(String rootCatalogName) {
        rootCatalogInfo.catalogName = rootCatalogName;
    }

    public interface OnItemClickListener {
        void onItemClick(McsCatalogInfo categoryInfo);
    }

    public interface OnPathChangeListener {
        void onPathChange(CloudSdkFilePathLayout pathLayout);
    }

    /**
     * Binds one row per level and colors each row by its position relative to the end of the list.
     * For that reason the callers use notifyDataSetChanged, so the row that was last before an
     * edit gets recolored too.
     */
    class CloudSdkFilePathAdapter extends RecyclerBaseAdapter<McsCatalogInfo, MyViewHolder> {
        private Context context;

        public CloudSdkFilePathAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_file_path, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            McsCatalogInfo item = getItem(position);
            holder.tvName.setText(item.catalogName);
            // The deepest level is gray as the current place; every earlier level is blue.
            if (getData().size() <= 1 || position == getData().size() - 1) {
                holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.text_color_file_path_gray));
            } else {
                holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.text_color_file_path_blue));
            }
            if (position == getData().size() - 1) {
                // INVISIBLE rather than GONE keeps the arrow's space on the last row.
                holder.ivPathArrow.setVisibility(INVISIBLE);
            } else {
                holder.ivPathArrow.setVisibility(VISIBLE);
            }
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CloudSdkMiddleMultilineTextView tvName;
        ImageView ivPathArrow;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // The name view in item_file_path must be a CloudSdkMiddleMultilineTextView, as the
            // cast requires.
            tvName = (CloudSdkMiddleMultilineTextView) itemView.findViewById(R.id.tv_path_name);
            ivPathArrow = (ImageView) itemView.findViewById(R.id.iv_path_arrow);
        }
    }
}
