/*
 * Backs an album detail list in which each row is an AlbumDetailItem. Each row carries a group
 * date, its ContentInfo entries, and two parallel per-entry lists: selection flags (selectList)
 * and selection order numbers (selectNo). Rows come from AlbumDetailCache, either for the current
 * CloudPhoto's ID or from the cache's no-argument list, and each bind hands the row and the
 * select-mode flag to an AlbumDetailItemView. Selection state lives in three places that the
 * private helpers keep in step: the row flags and numbers, the ordered selectContentList, and the
 * hashMap of group dates. A long press toggles select mode, and leaving it clears everything and
 * reloads from the cache.
 */
package com.chinamobile.mcloud.sdk.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.common.data.ImageContentList;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.bean.AlbumDetailItem;
import com.chinamobile.mcloud.sdk.family.cache.AlbumDetailCache;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.widget.AlbumDetailItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 相册详情adapter
 */
public class AlbumDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Rows in display order; the first row of each date group has newGroupDate set and is the one
     * that shows the group header.
     */
    private ArrayList<AlbumDetailItem> contents = new ArrayList<>();
    private boolean isSelectMode = false;
    /**
     * Every selected ContentInfo in the order it was picked; a row's selectNo value is a 1-based
     * position in this list, and 0 means the entry is unselected.
     */
    private ArrayList<ContentInfo> selectContentList = new ArrayList<>();
    /**
     * Used as a set of group dates, with values always null: a date is present while that group's
     * header shows the cancel-select-all text, and autoSelected only marks entries for dates found
     * here.
     */
    private HashMap<String,Void> hashMap = new HashMap<>();
    public static final class ViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout dateRl;
        TextView groupDateView;
        TextView selectTv;
        AlbumDetailItemView adItemView;//item
        public ViewHolder(View itemView) {
            super(itemView);
            dateRl = itemView.findViewById(R.id.rl_date);
            groupDateView = itemView.findViewById(R.id.item_group_date);
            selectTv = itemView.findViewById(R.id.tv_select);
            adItemView = itemView.findViewById(R.id.item_images);
        }
    }
    //最多选择数量
    public static int MAX_SELECT_COUNT = 200;

    private Context context;
    private CloudPhoto cloudPhoto;
    /**
     * Starts from whatever the cache already holds for the current photo's ID; if the cache
     * returns null the list stays empty.
     */
    public AlbumDetailAdapter(Context context) {
        this.context = context;
        cloudPhoto = FamilyCommonUtil.getCurrentCloudPhoto();
        if(AlbumDetailCache.getInstance().getAlbumDetailItemList(cloudPhoto.getPhotoID())!=null){
            contents.addAll(AlbumDetailCache.getInstance().getAlbumDetailItemList(cloudPhoto.getPhotoID()));
        }
    }

    /**
     * Keeps the caller's list itself, so later clear and addAll calls in this adapter change that
     * same list.
     */
    public AlbumDetailAdapter(@NonNull ArrayList<AlbumDetailItem> contents) {
        this.contents = contents;
        cloudPhoto = FamilyCommonUtil.getCurrentCloudPhoto();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_album_detail, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Defers to the base class, so every row uses the single layout inflated in
     * onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final AlbumDetailItem item = contents.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        //标题
        viewHolder.groupDateView.setText(getYear(item.groupDate));
        //是否显示日期标题
        if (item.newGroupDate) {
            viewHolder.dateRl.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dateRl.setVisibility(View.GONE);
        }
        //是否显示全选按钮
        if (isSelectMode) {
            viewHolder.selectTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectTv.setVisibility(View.GONE);
        }
        // isSelectAll true means the button offers select all, so the group is not fully selected;
        // binding a header row removes its date from hashMap in that case and adds it otherwise,
        // keeping hashMap in line with the header text.
        if(item.isSelectAll){
            viewHolder.selectTv.setText(viewHolder.itemView.getContext().getString(R.string.txt_family_select_all));
            if(item.newGroupDate&&hashMap.containsKey(item.groupDate)){

                hashMap.remove(item.groupDate);
            }
        }else{
            viewHolder.selectTv.setText(viewHolder.itemView.getContext().getString(R.string.txt_family_cancel_select_all));
            if(item.newGroupDate&&(!hashMap.containsKey(item.groupDate))){

                hashMap.put(item.groupDate,null);
            }
        }
        // Tapping the header button acts on every row with the same groupDate; the loops run to
        // selectNo's size but index selectList, so both lists must match the row's contents in
        // length.
        viewHolder.selectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date = item.groupDate;
                if (item.isSelectAll) {//全选
                    for (AlbumDetailItem temp : contents) {
                        if(temp.groupDate.equals(date)){
                            for (int i=0;i<temp.selectNo.size();i++){
                                if(temp.selectList.get(i)){
                                    continue;
                                }
                                // selectItem returns true in every case here, so every unselected
                                // entry in the group gets the next order number.
                                if(!selectItem(temp,i)){
                                    break;
                                }
                            }
                        }
                    }
                    // Only this header row's flag flips; notifyDataSetChanged then rebinds so the
                    // button text and hashMap follow it.
                    item.isSelectAll = false;
                    notifyDataSetChanged();
                    if(mOnItemClick==null){
                        return;
                    }
                } else {//取消全选
                    for (AlbumDetailItem temp : contents) {
                        if(temp.groupDate.equals(date)){
                            for (int i=0;i<temp.selectNo.size();i++){
                                if(temp.selectList.get(i)){
                                    cancelItem(temp,i);
                                }
                            }
                        }
                    }
                    item.isSelectAll = true;
                    notifyDataSetChanged();
                    if(mOnItemClick==null){
                        return;
                    }
                }
                // Reports the total selected count across all groups, not just this one.
                mOnItemClick.onSelect(selectContentList.size());
            }
        });
        //每个item内的处理
        viewHolder.adItemView.setOnItemClick(new AlbumDetailItemView.OnItemClick() {
            @Override
            public void onClick(ContentInfo contentInfo) {
                if (mOnItemClick != null) {
                    mOnItemClick.onClick(contentInfo);
                }
            }

            @Override
            public boolean onSelect(boolean isSelect, int position) {
                if(isSelect){
                    if(!selectItem(item,position)){
                        return false;
                    }
                }else{
                    cancelItem(item,position);
                }
                modifySelectState(item);
                notifyDataSetChanged();
                if (mOnItemClick != null) {
                    mOnItemClick.onSelect(selectContentList.size());
                }
                return true;
            }

            @Override
            public void autoSelected(boolean isMin, int position) {
                if(hashMap.containsKey(item.groupDate)){
                    if(!isMin){
                        item.selectList.set(position,true);
                        ContentInfo key = item.contents.get(position);
                        if(!selectContentList.contains(key)){
                            selectContentList.add(key);
                            item.selectNo.set(position, selectContentList.size());
                        }
                    }

                }
            }


        });
        viewHolder.adItemView.setOnItemLongClick(new AlbumDetailItemView.OnItemLongClick() {
            @Override
            public void onLongClick(boolean islongClickReturn, int position) {
                // Toggles select mode first; entering it selects the pressed entry, leaving it
                // reloads rows from the cache, and the listener receives the new mode.
                onItemLongClickOperation();
                if(isSelectMode) {
                    selectItem(item,position);
                }
                if (mOnItemLongClick != null) {
                    mOnItemLongClick.onLongClick(isSelectMode);
                }
                // True only when the adapter holds one row and the pressed entry's position is 0;
                // the group state is then recomputed and the list redrawn.
                if(getItemCount()==1&&position==getItemCount()-1){
                    modifySelectState(item);
                    notifyDataSetChanged();

                }
            }
        });
        // Runs after the listeners are attached, handing the row and the current mode to the item
        // view.
        viewHolder.adItemView.initView(item, isSelectMode);
    }

    /**
     * Marks the entry and numbers it with the list size after the add; e.g. with two entries
     * already picked, a new one is appended and gets selectNo 3.
     */
    private boolean selectItem(AlbumDetailItem item,int position){
        item.selectList.set(position, true);
        ContentInfo tempCloudPhotoContentInfo = item.contents.get(position);
        if (!selectContentList.contains(tempCloudPhotoContentInfo)) {
            selectContentList.add(tempCloudPhotoContentInfo);
        }
        item.selectNo.set(position, selectContentList.size());
        return true;
    }

    /**
     * Reads the entry's number before zeroing it so every higher number in every row can shift
     * down; e.g. numbers 1, 2, 3 with 2 cancelled leave the third entry at 2, matching its new
     * place in selectContentList.
     */
    private void cancelItem(AlbumDetailItem item,int position){
        int temp = item.selectNo.get(position);
        item.selectList.set(position, false);
        ContentInfo key = item.contents.get(position);
        if(selectContentList.contains(key)){
            selectContentList.remove(key);
        }
        item.selectNo.set(position,0);

        //更新其他已选择的图片的序号
        for (AlbumDetailItem d : contents) {
            for (int i=0;i<d.selectNo.size();i++) {
                int selectNo = d.selectNo.get(i);
                if (selectNo > temp) {
                    d.selectNo.set(i, selectNo - 1);
                }
            }
        }
        // Dropping the date stops autoSelected from marking further entries in this group.
        hashMap.remove(item.groupDate);
    }

    /**
     * isSelectAll becomes true if any entry in any row of the group is unselected, and false only
     * when all are selected; the result is written to each row of the group so their headers
     * agree.
     */
    private void modifySelectState(AlbumDetailItem item){
        //属于同一个时间分组
        boolean isSelectAll = false;
        String date = item.groupDate;
        List<AlbumDetailItem> list =new ArrayList<>();
        for (AlbumDetailItem temp : contents) {

            if(temp.groupDate.equals(date)){
                //判断是否全选
                list.add(temp);
                for (int i=0;i<temp.selectNo.size();i++){
                    if(!temp.selectList.get(i)){

                        isSelectAll=true;
                    }
                }
            }
        }
        for(AlbumDetailItem t:list){

            t.isSelectAll=isSelectAll;
        }

    }

    @Override
    public int getItemCount() {
        return contents != null ? contents.size() : 0;
    }

    /**
     * Parses the group date in year-month-day form; when DateUtil.get(date, 1) equals the current
     * year it returns month and day only, and otherwise returns the input unchanged.
     */
    private String getYear(String data) {
        long date = DateUtil.toLong(data, "yyyy年MM月dd日");
        if (DateUtil.get(date, 1) == DateUtil.getCurrentYear()) {
            return DateUtil.format(date, "MM月dd日");
        }
        return data;
    }

    /**
     * Resets rows, selections, mode and hashMap without notifying the RecyclerView, so callers
     * must refresh afterwards, as onItemLongClickOperation does.
     */
    public void clearData() {
        if (contents != null) {
            contents.clear();
        }
        if (selectContentList != null) {
            selectContentList.clear();
        }
        isSelectMode = false;
        hashMap.clear();
    }

    /**
     * Same reset as clearData but keeps the rows; per-row selectList and selectNo values stay as
     * they are, which cancelAllSelected resets.
     */
    public void clearSelectMode() {
        if (selectContentList != null) {
            selectContentList.clear();
        }
        isSelectMode = false;
        hashMap.clear();
    }

    /**
     * Reloads rows for the current photo ID without any notify call.
     */
    public void updateData() {
        if (contents != null) {
            contents.clear();
            contents.addAll(AlbumDetailCache.getInstance().getAlbumDetailItemList(cloudPhoto.getPhotoID()));
        }
    }


    /**
     * 数据加载后更新数据
     */
    public void updateDataByLoading() {
        // Takes the cache's no-argument list rather than the per-photo one used by updateData.
        if (contents != null) {
            contents.clear();
            contents.addAll(AlbumDetailCache.getInstance().getAlbumDetailItemList());
        }
    }
    public void updateLoadMoreData() {
        if (contents != null) {
            // The old count is taken before clearing; e.g. 20 rows before and 30 after report rows
            // 0 to 19 as changed and 10 rows inserted at 20.
            int beforeLoadPosition = getItemCount();
            contents.clear();
            contents.addAll(AlbumDetailCache.getInstance().getAlbumDetailItemList());
            notifyItemRangeChanged(0, beforeLoadPosition);
            notifyItemRangeInserted(beforeLoadPosition, contents.size() - beforeLoadPosition);
        }
    }
    public interface OnItemClick {
        void onClick(ContentInfo contentInfo);

        void onSelect(int selectCount);
    }

    private OnItemLongClick mOnItemLongClick;

    public interface OnItemLongClick {
        void onLongClick(boolean isSelect);
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    public ArrayList<AlbumDetailItem> getContents() {
        return contents;
    }

    private OnItemClick mOnItemClick;

    public void setOnItemClick(OnItemClick onItemClick) {
        this.mOnItemClick = onItemClick;
    }

    public void setOnItemLongClick(OnItemLongClick onItemLongClick) {
        this.mOnItemLongClick = onItemLongClick;
    }

    /**
     * Turning select mode off discards all rows and selections and reloads from the cache; turning
     * it on keeps the rows; both end with a full refresh.
     */
    public void onItemLongClickOperation() {
        isSelectMode = !isSelectMode;
        if (!isSelectMode) {
            clearData();
            updateData();
        }
        notifyDataSetChanged();
    }

    public ArrayList<ContentInfo> getSelectContentList() {
        return selectContentList;
    }

    /**
     * Resets row flags and numbers and sets each row's button back to select all, but leaves
     * selectContentList and hashMap untouched and does not notify.
     */
    public void cancelAllSelected() {
        for (AlbumDetailItem item : contents) {
            item.isSelectAll=true;
            for (int i=0;i<item.selectList.size();i++) {
                item.selectList.set(i, false);
            }
            for (int i=0;i<item.selectNo.size();i++) {
                item.selectNo.set(i, 0);
            }
        }
    }
    /**
     * Flattens all rows' contents in display order, converts them, and sets selectedImageIndex to
     * where contentID sits in that flat list; contentID must be non-null because it is the
     * receiver of equals.
     */
    public ImageContentList getImageContentList(String contentID){
        ImageContentList imageContentList = new ImageContentList();
        List<McsContentItem> items = new ArrayList<>();
        List<ContentInfo> imageList = getContentInfoList();
        items.addAll(mcsContentItemConvert(imageList));
        imageContentList.imageList = items;
        imageContentList.selectedImageIndex = getSelectImageIndex(contentID,imageList);
        return imageContentList;
    }

    private List<ContentInfo> getContentInfoList(){
        List<ContentInfo> list = new ArrayList<>();
        for (AlbumDetailItem item : contents) {
            list.addAll(item.contents);
        }
        return list;
    }
    /**
     * Returns the first match, or 0 when none matches, so an unknown ID points at the first image.
     */
    private int getSelectImageIndex(String id,List<ContentInfo> imageList){
        int index = 0;
        for (int i=0;i<imageList.size();i++){
            ContentInfo info = imageList.get(i);
            if(id.equals(info.contentID)){
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * This list conversion leaves thumbnailURL unset, unlike the single-item overload below.
     */
    private List<McsContentItem> mcsContentItemConvert(List<ContentInfo> cloudPhotoContents) {
        List<McsContentItem> items = new ArrayList<>();
        for (ContentInfo infoItem : cloudPhotoContents) {
            McsContentItem contentItem = new McsContentItem();
            McsContentInfo contentInfo = new McsContentInfo();
            contentInfo.contentID = infoItem.contentID;
            contentInfo.bigthumbnailURL = infoItem.bigthumbnailURL;
            contentInfo.contentType = infoItem.contentType;
            contentInfo.contentName = infoItem.contentName;
            contentInfo.presentURL = infoItem.presentURL;
            contentInfo.presentHURL = infoItem.presentHURL;
            contentInfo.presentLURL = infoItem.presentLURL;
            contentInfo.contentSuffix = infoItem.contentSuffix;
            // contentSize is stored in its String form on McsContentInfo.
            contentInfo.contentSize = String.valueOf(infoItem.contentSize);
            contentInfo.parentCatalogId = infoItem.parentCatalogId;
            contentInfo.updateTime = infoItem.updateTime;
            contentInfo.uploadTime = infoItem.uploadTime;
            contentItem.contentInfo = contentInfo;
            items.add(contentItem);
        }
        return items;
    }
    //转换
    public McsContentInfo mcsContentItemConvert(ContentInfo item) {
        McsContentInfo info = new McsContentInfo();
        info.contentID = item.contentID;
        info.bigthumbnailURL = item.bigthumbnailURL;
        info.thumbnailURL = item.thumbnailURL;
        info.contentType = item.contentType;
        info.contentName = item.contentName;
        info.contentName = item.contentName;
        info.presentURL = item.presentURL;
        info.presentHURL = item.presentHURL;
        info.presentLURL = item.presentLURL;
        info.contentSuffix = item.contentSuffix;
        info.contentSize = String.valueOf(item.contentSize);
        info.parentCatalogId = item.parentCatalogId;
        info.updateTime = item.updateTime;
        info.uploadTime = item.uploadTime;
        return info;
    }
}
