/*
 * Shows a breadcrumb bar for moving through nested catalogs: a fixed root entry followed by a
 * horizontal RecyclerView of the levels entered below it. The adapter's list holds the path.
 * addLevel and addLevelData push onto it, backToPreviousLevel pops, and jumpSpecifiedLevel cuts it
 * back. Each of these refreshes the root entry's look and tells the OnPathChangeListener. Taps on
 * an entry or on the root are only reported to OnItemClickListener and change nothing, so the
 * caller must navigate itself. The string getters build ID and name paths from rootCatalogInfo
 * plus the list, and every constructor runs init so the views and adapter exist before any other
 * call.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.text.TextUtils;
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
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;
import com.chinamobile.mcloud.sdk.common.R;

import java.util.ArrayList;
import java.util.List;

public class CloudSdkFamilyFilePathLayout extends LinearLayout {

    private RecyclerView mFilePathRV;
    private TextView mTvAll;
    private ImageView mIvArrowAll;
    private LinearLayout mAllLayout;

    private CloudSdkFilePathAdapter mFilePathAdapter;

    /**
     * Gates only the two click callbacks. The path-changing methods ignore it, and so does the
     * path-change notice sent on a root tap.
     */
    private boolean mLevelEnable = true;

    /**
     * Root entry. It is never stored in the adapter list and stands in as the current level while
     * that list is empty. setRootCatalogId and setRootCatalogName change this same object in
     * place.
     */
    public CloudCatalogInfo rootCatalogInfo;

    private OnItemClickListener onItemClickListener;
    private OnPathChangeListener onPathChangeListener;

    public CloudSdkFamilyFilePathLayout(Context context) {
        super(context);
        init();
    }

    public CloudSdkFamilyFilePathLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CloudSdkFamilyFilePathLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The duplicate check compares against the current level, which is the root when the list is
     * empty. So adding an entry with the root's ID while at the top is a no-op, and so is
     * re-adding the last entry's ID.
     */
    public void addLevel(CloudCatalogInfo newLevel) {
        CloudCatalogInfo currentLevel = getCurrentLevel();
        if (newLevel != null && newLevel.catalogID != null && currentLevel != null && currentLevel.catalogID != null && newLevel.catalogID.equals(currentLevel.catalogID)) {
            return;
        }

        mFilePathAdapter.addData(newLevel);
        mFilePathAdapter.notifyDataSetChanged();
        // Scrolling after the notify keeps the newest crumb in view when the path is wider than
        // the bar.
        mFilePathRV.scrollToPosition(mFilePathAdapter.getData().size() - 1);

        refreshAllText();
        if(onPathChangeListener != null){
            onPathChangeListener.onPathChange(this);
        }
    }


    /**
     * Returns the level that becomes current after the pop. With an empty list it returns null and
     * removes nothing. With one entry it returns the root and empties the list.
     */
    public CloudCatalogInfo backToPreviousLevel() {
        CloudCatalogInfo level = getPreviousLevel();
        if (level == null) {
            return null;
        }
        mFilePathAdapter.removeItem(mFilePathAdapter.getData().size() - 1);

        mFilePathRV.scrollToPosition(mFilePathAdapter.getData().size() - 1);
        refreshAllText();


        if(onPathChangeListener != null){
            onPathChangeListener.onPathChange(this);
        }

        return level;
    }

    public String getCurrentCategoryId() {
        CloudCatalogInfo currentLevel = getCurrentLevel();
        return currentLevel.catalogID;
    }

    /**
     * The last list entry is the deepest level, e.g. [A,B] gives B, while [] gives the root.
     */
    public CloudCatalogInfo getCurrentLevel() {
        List<CloudCatalogInfo> data = mFilePathAdapter.getData();

        if (mFilePathAdapter == null || data == null || data.size() <= 0) {
            return rootCatalogInfo;
        }
        return data.get(data.size() - 1);
    }

    /**
     * Joins the root ID and every entry ID with "/". Root "R" with [A,B] gives "R/A/B", root "R"
     * with [] gives "R", and an empty root ID with [A,B] gives "A/B".
     */
    public String getFamilyFilePathIdParam() {
        StringBuilder familyFilePathIds = new StringBuilder("");
        List<CloudCatalogInfo> pathData = mFilePathAdapter.getData();

        if (pathData == null || pathData.size() == 0) {
            if(!TextUtils.isEmpty(rootCatalogInfo.catalogID)){
                familyFilePathIds.append(rootCatalogInfo.catalogID);
            }
            return familyFilePathIds.toString();
        }

        if(!TextUtils.isEmpty(rootCatalogInfo.catalogID)){
            familyFilePathIds.append(rootCatalogInfo.catalogID);
            familyFilePathIds.append("/");
        }

        for (int i = 0; i < pathData.size(); i++) {
            if (i != 0) {
                familyFilePathIds.append("/");
            }
            familyFilePathIds.append(pathData.get(i).catalogID);
        }
        return familyFilePathIds.toString();
    }


    /**
     * Starts from the config root constant, not rootCatalogInfo, so setRootCatalogId does not
     * change this result. For example, [A,B] gives the constant followed by "/A/B".
     */
    public String getFilePathIdParam() {
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder = pathBuilder.append(CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT);
        List<CloudCatalogInfo> pathData = mFilePathAdapter.getData();

        if (pathData == null) {
            return pathBuilder.toString();
        }

        pathBuilder.append(getPathIdParam());
        return pathBuilder.toString();
    }

    /**
     * Each ID gets a leading "/", so [A,B] gives "/A/B" and an empty list gives "".
     */
    public String getPathIdParam() {
        StringBuilder pathBuilder = new StringBuilder();

        List<CloudCatalogInfo> data = mFilePathAdapter.getData();
        if (data == null) {
            return pathBuilder.toString();
        }
        for (CloudCatalogInfo catalogInfo : data) {
            pathBuilder.append("/");
            pathBuilder.append(catalogInfo.catalogID);
        }
        return pathBuilder.toString();
    }

    /**
     * Root name is left out. [A,B] with names "x" and "y" gives "x/y", and an empty list gives
     * null, not "".
     */
    public String getPathText() {
        List<CloudCatalogInfo> data = mFilePathAdapter.getData();
        if (mFilePathAdapter == null || data == null || data.size() <= 0) {
            return null;
        }

        StringBuilder pathBuilder = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            pathBuilder.append(data.get(i).catalogName);
            if (i < data.size() - 1) {
                pathBuilder.append("/");
            }

        }
        return pathBuilder.toString();
    }


    public String getRootCatalogId() {
        if (rootCatalogInfo == null) {
            return "";
        }
        return rootCatalogInfo.catalogID;
    }


    /**
     * Builds rootConstant/groupRootConstant/shareGroupId, then adds the "/"-prefixed entry IDs
     * from getPathIdParam.
     */
    public String getShareGroupReqPathIdParam(String shareGroupId) {
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder = pathBuilder.append(CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT);
        pathBuilder = pathBuilder.append("/");
        pathBuilder = pathBuilder.append(CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_GROUP_ROOT);
        pathBuilder = pathBuilder.append("/");
        pathBuilder = pathBuilder.append(shareGroupId);

        return pathBuilder.append(getPathIdParam()).toString();
    }

    /**
     * The layout must be inflated before the findViewById calls below. The root defaults to the
     * config root constant as its ID and a fixed label as its name.
     */
    void init() {
        inflate(getContext(), R.layout.widget_cloud_sdk_file_path, this);
        rootCatalogInfo = new CloudCatalogInfo();
        rootCatalogInfo.catalogName = "全部";
        rootCatalogInfo.catalogID = CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT;


        mFilePathRV = (RecyclerView) findViewById(R.id.recyclerview_path);
        mTvAll = (TextView) findViewById(R.id.tv_all);
        mIvArrowAll = (ImageView) findViewById(R.id.iv_arrow_all);
        mAllLayout = (LinearLayout) findViewById(R.id.ll_all);

        mFilePathAdapter = new CloudSdkFilePathAdapter(getContext());
        mFilePathRV.setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
        mFilePathRV.setAdapter(mFilePathAdapter);

        // Reports the tapped entry itself. Cutting the path back to it is left to the listener,
        // for example through jumpSpecifiedLevel.
        mFilePathAdapter.setOnItemClickListener(new NoDoubleItemClickListener() {

            @Override
            public void onNoDoubleItemClick(View view, int position) {
                if(onItemClickListener != null && mLevelEnable ){
                    onItemClickListener.onItemClick(mFilePathAdapter.getItem(position));
                }
            }
        });


        // Reports the root when levels are enabled. The path-change notice fires either way, even
        // though the list is not changed here.
        mAllLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if(onItemClickListener != null && mLevelEnable){
                    onItemClickListener.onItemClick(rootCatalogInfo);
                }
                if (onPathChangeListener != null) {
                    onPathChangeListener.onPathChange(CloudSdkFamilyFilePathLayout.this);
                }
            }
        });

    }

    /**
     * True once any level below the root has been entered, mirroring isTopLevel apart from its
     * null-root check.
     */
    public boolean isExistPreviousLevel() {
        List<CloudCatalogInfo> data = mFilePathAdapter.getData();
        if (mFilePathAdapter == null || data == null || data.size() <= 0) {

            return false;
        }
        return true;
    }


    public boolean isTopLevel() {
        if(rootCatalogInfo == null){
            return false;
        }
        return getPathData() == null || getPathData().size() == 0;
    }

    public void jumpSpecifiedLevel(CloudCatalogInfo level) {
        jumpSpecifiedLevel(level.catalogID);
    }

    /**
     * The root ID is checked first and clears the whole list. A list entry that shares the root's
     * ID is therefore never matched. For any other ID, the index after the first match goes to
     * removeItemToEnd. The listener is notified even when nothing matched.
     */
    public void jumpSpecifiedLevel(String catalogID) {

        List<CloudCatalogInfo> data = mFilePathAdapter.getData();
        if (catalogID == null || mFilePathAdapter == null || data == null) {
            return;
        }

        if (catalogID.equals(rootCatalogInfo.catalogID)) {
            mFilePathAdapter.setData(new ArrayList<CloudCatalogInfo>());
            mFilePathAdapter.notifyDataSetChanged();
            refreshAllText();
            if(onPathChangeListener != null){
                onPathChangeListener.onPathChange(this);
            }
            return;
        }

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).catalogID != null && data.get(i).catalogID.equals(catalogID)) {
                mFilePathAdapter.removeItemToEnd(i + 1);
                refreshAllText();
                break;
            }
        }
        if(onPathChangeListener != null){
            onPathChangeListener.onPathChange(this);
        }
    }

    /**
     * At the top the root label is gray with its arrow hidden. Once deeper it turns blue and shows
     * the arrow that leads into the first crumb.
     */
    public void refreshAllText() {
        if(mFilePathAdapter == null || mFilePathAdapter.getData() == null || mFilePathAdapter.getData().size() == 0){
            mTvAll.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_file_path_gray));
            mIvArrowAll.setVisibility(GONE);
        }else{
            mTvAll.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_file_path_blue));
            mIvArrowAll.setVisibility(VISIBLE);
        }


    }


    public void setLevelEnable(boolean b) {
        this.mLevelEnable = b;
    }






    class MyViewHolder extends RecyclerView.ViewHolder {

        CloudSdkMiddleMultilineTextView tvName;
        ImageView ivPathArrow;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = (CloudSdkMiddleMultilineTextView) itemView.findViewById(R.id.tv_path_name);
            ivPathArrow = (ImageView) itemView.findViewById(R.id.iv_path_arrow);

        }
    }

    /**
     * Binds one crumb per list entry, using the context taken at construction to inflate
     * item_file_path.
     */
    class CloudSdkFilePathAdapter extends RecyclerBaseAdapter<CloudCatalogInfo, MyViewHolder> {
        private Context context;

        public CloudSdkFilePathAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_file_path, parent, false));
        }

        /**
         * Crumbs before the last are blue and the last is gray. A lone entry is gray. The last
         * crumb's arrow is INVISIBLE rather than GONE, so its space is kept.
         */
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            holder.tvName.setText(getItem(position).catalogName);

            if (getData().size() > 1 && position != getData().size() - 1) {
                holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.text_color_file_path_blue));
            } else {
                holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.text_color_file_path_gray));
            }



            if (position == getData().size() - 1) {
                holder.ivPathArrow.setVisibility(INVISIBLE);
            } else {
                holder.ivPathArrow.setVisibility(VISIBLE);
            }
        }
    }


    public interface OnItemClickListener {
        void onItemClick(CloudCatalogInfo catalogInfo);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setRootCatalogId (String catalogID) {
        rootCatalogInfo.catalogID = catalogID;
    }



    public void setRootCatalogName(String catalogName) {
        rootCatalogInfo.catalogName = catalogName;
    }

    /**
     * Joins all entry IDs except the last, root excluded. [A,B,C] gives "A/B", [A,B] gives "A",
     * and one entry or none gives "".
     */
    public String getPreviousLevelFullPath() {
        List<CloudCatalogInfo> data = mFilePathAdapter.getData();
        if (mFilePathAdapter == null || data == null || data.size() <= 1) {
            return "";
        }
        if(data.size() ==2){
            return data.get(0).catalogID;
        }
        StringBuilder pathBuilder = new StringBuilder("");
        for (int i = 0; i < data.size() -1; i++) {

            if (i != 0) {
                pathBuilder.append("/");
            }

            pathBuilder.append(data.get(i).catalogID);
        }
        return pathBuilder.toString();
    }

    public String getPreviousCatalogId() {
        CloudCatalogInfo previousLevel = getPreviousLevel();
        if(previousLevel == null){
            return null;
        }
        return previousLevel.catalogID;
    }

    /**
     * Steps back one place from getCurrentLevel. [] gives null, [A] gives the root, and [A,B,C]
     * gives B.
     */
    public CloudCatalogInfo getPreviousLevel() {
        List<CloudCatalogInfo> data = mFilePathAdapter.getData();
        if (mFilePathAdapter == null || data == null || data.size() <= 0) {
            return null;
        }
        if(data.size() == 1){
            return rootCatalogInfo;
        }
        return data.get(data.size() -2);
    }



    /**
     * Appends a whole list at once, skipping the duplicate check that addLevel makes. Null input
     * is ignored with no notification.
     */
    public void addLevelData(List<CloudCatalogInfo> addData){
        getCurrentLevel();
        if (addData == null ) {
            return;
        }

        mFilePathAdapter.addData(addData);
        mFilePathAdapter.notifyDataSetChanged();
        mFilePathRV.scrollToPosition(mFilePathAdapter.getData().size() - 1);

        refreshAllText();
        if(onPathChangeListener != null){
            onPathChangeListener.onPathChange(this);
        }
    }

    public List<CloudCatalogInfo> getPathData() {
        return mFilePathAdapter.getData();
    }
    public interface OnPathChangeListener {
        void onPathChange(CloudSdkFamilyFilePathLayout path);
    }


    public void setOnPathChangeListener(OnPathChangeListener onPathChangeListener) {
        this.onPathChangeListener = onPathChangeListener;
    }
}
