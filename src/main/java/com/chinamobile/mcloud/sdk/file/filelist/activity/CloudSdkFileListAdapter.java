/*
 * Drives a RecyclerView list of cloud folders and files, with a multi-select mode layered on top
 * of the rows that the base adapter holds. onBindViewHolder fills each row from its catalog or
 * content info and wires taps and long presses into the selection logic. mShowState, mSelectIndex
 * and mSelectCount are shared by every method: a long press or selectMode must switch the state
 * away from DEFAULT before taps toggle selection, and cancel, delete or done switch it back. Each
 * transition is reported through StateChangeListener.
 */
package com.chinamobile.mcloud.sdk.file.filelist.activity;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.NumberUtil;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkFileUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkMiddleMultilineTextView;
import com.chinamobile.mcloud.sdk.file.R;

import java.util.ArrayList;
import java.util.Collections;

public class CloudSdkFileListAdapter extends
    RecyclerBaseAdapter<CloudSdkFileInfoModel, CloudSdkFileListAdapter.MyViewHolder> {

  /**
   * Holds one of the ViewState values and starts in DEFAULT, where taps are forwarded instead of
   * toggling selection.
   */
  private int mShowState = ViewState.DEFAULT;
  /**
   * Running count of checked rows: onItemClick adds or subtracts one, onItemLongClick sets 1,
   * selectAll sets the item count, and cancel and selectNothing set 0.
   */
  private int mSelectCount = 0;
  private Context context;

  /**
   * Checked flags keyed by adapter position; a position never put reads as false.
   */
  private SparseBooleanArray mSelectIndex = new SparseBooleanArray();
  private StateChangeListener mStateChangeListener;


  public CloudSdkFileListAdapter(Context context) {
    this.context = context;
  }

  /**
   * Returns false when no selection mode is open, so the caller can tell whether anything was
   * closed. Clearing after notifyDataSetChanged still works, because the requested rebind runs
   * later and reads the cleared flags.
   */
  public boolean cancel(boolean operateAdapter) {
    if (mShowState == ViewState.DEFAULT) {
      return false;
    }

    mShowState = ViewState.DEFAULT;
    if (operateAdapter) {
      notifyDataSetChanged();
    }
    mSelectIndex.clear();
    mSelectCount = 0;
    if (mStateChangeListener != null) {
      mStateChangeListener.onCancel();
    }
    return true;
  }

  /**
   * Collects the checked positions before any removal, so the list reflects the selection as the
   * user saw it.
   */
  public void delete(boolean operateAdapter) {
    if (mShowState == ViewState.DEFAULT) {
      return;
    }

    mShowState = ViewState.DEFAULT;
    ArrayList<Integer> index = getSelectIndex();
    // Removes from the highest position down so each removal does not shift the ones still
    // pending. For checked positions 1 and 3, row 3 goes first; removing 1 first would move the
    // old row 3 to 2.
    Collections.reverse(index);
    for (Integer i : index) {
      if (getData() == null) {
        continue;
      }
      removeItem(i);
    }
    if (mStateChangeListener != null) {
      // Reverses back so the listener receives positions in ascending order.
      Collections.reverse(index);
      mStateChangeListener.onDelete(index);
    }
    if (mStateChangeListener != null) {
      mStateChangeListener.onCancel();
    }
    mSelectIndex.clear();

    if (operateAdapter) {
      notifyDataSetChanged();
    }
  }

  /**
   * getSelectIndex reads mSelectIndex, so it must run before the clear below or onDone would
   * receive an empty list.
   */
  public void done(boolean operateAdapter) {
    if (mShowState == ViewState.DEFAULT) {
      return;
    }

    mShowState = ViewState.DEFAULT;
    if (operateAdapter) {
      notifyDataSetChanged();
    }
    if (mStateChangeListener != null) {
      mStateChangeListener.onDone(getSelectIndex());
    }
    mSelectIndex.clear();
  }

  /**
   * Only folder entries contribute; checked files are skipped.
   */
  public ArrayList<String> getCatalogSelectIds() {
    ArrayList<String> result = new ArrayList<>();

    for (int i = 0; i < getItemCount(); i++) {
      if (!mSelectIndex.get(i)) {
        continue;
      }
      if (getItem(i).getCatalogInfo() != null) {
        result.add(getItem(i).getCatalogInfo().catalogID);
      }
    }
    return result;
  }

  public ArrayList<String> getContentSelectIds() {
    ArrayList<String> result = new ArrayList<>();

    for (int i = 0; i < getItemCount(); i++) {
      if (!mSelectIndex.get(i)) {
        continue;
      }
      if (getItem(i).getContentInfo() != null) {
        result.add(getItem(i).getContentInfo().contentID);
      }
    }
    return result;
  }

  public int getSelectCount() {
    return mSelectCount;
  }

  /**
   * A row with catalog info reports its catalogID; the contentID is used only when catalog info is
   * absent.
   */
  public ArrayList<String> getSelectIds() {
    ArrayList<String> result = new ArrayList<>();

    for (int i = 0; i < getItemCount(); i++) {
      if (!mSelectIndex.get(i)) {
        continue;
      }

      if (getItem(i).getCatalogInfo() != null) {
        result.add(getItem(i).getCatalogInfo().catalogID);
      } else if (getItem(i).getContentInfo() != null) {
        result.add(getItem(i).getContentInfo().contentID);
      }
    }
    return result;
  }

  /**
   * Scans only positions below getItemCount, so flags left at higher keys are ignored; the result
   * is ascending.
   */
  public ArrayList<Integer> getSelectIndex() {
    ArrayList<Integer> result = new ArrayList<>();

    for (int i = 0; i < getItemCount(); i++) {
      if (!mSelectIndex.get(i)) {
        continue;
      }
      result.add(i);
    }
    return result;
  }

  public ArrayList<CloudSdkFileInfoModel> getSelectItem() {
    ArrayList<CloudSdkFileInfoModel> result = new ArrayList<>();

    for (int i = 0; i < getItemCount(); i++) {
      if (!mSelectIndex.get(i)) {
        continue;
      }
      result.add(getItem(i));
    }
    return result;
  }

  public int getShowState() {
    return mShowState;
  }

  @Override
  public void onBindViewHolder(@NonNull CloudSdkFileListAdapter.MyViewHolder holder,
      int position) {
    super.onBindViewHolder(holder, position);
    // Folder info takes priority when a model carries both kinds of info.
    if (getData().get(position).getCatalogInfo() != null) {
      McsCatalogInfo catalogInfo = getData().get(position).getCatalogInfo();
      //文件名
      holder.tvItemName.setText(catalogInfo.catalogName);
      //更新时间
      holder.tvItemTime.setText(DateUtil.format(catalogInfo.updateTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
      //图标
      Glide.with(context).load(R.mipmap.icon_files_folder).into(holder.ivTypeIcon);
      //文件大小
      holder.tvItemSize.setVisibility(View.GONE);
      //视频播放图标
      holder.ivVideoPlay.setVisibility(View.GONE);

    } else if (getData().get(position).getContentInfo() != null) {
      McsContentInfo contentInfo = getData().get(position).getContentInfo();
      //文件名
      holder.tvItemName.setText(contentInfo.contentName);
      //更新时间
      holder.tvItemTime.setText(DateUtil.format(contentInfo.updateTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
      //文件大小
      String size = NumberUtil.readableFileSize(contentInfo.contentSize);
      holder.tvItemSize.setText(size);
      //图标
      processFileTypeImg(contentInfo,holder.ivTypeIcon);
      // Visibility is set on every bind because holders are recycled between folder rows, which
      // hide the size, and file rows.
      holder.tvItemSize.setVisibility(View.VISIBLE);
      //视频播放图标
      if (contentInfo.contentType == Constant.TYPE_CONTENT_VIDEO) {
        holder.ivVideoPlay.setVisibility(View.VISIBLE);
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(R.mipmap.file_list_type_videoplay).transform(new CenterCrop(), new RoundedCorners(10));
        requestBuilder.into(holder.ivVideoPlay);
      } else {
        holder.ivVideoPlay.setVisibility(View.GONE);
      }

    }

    // The lambda captures the position at bind time. In either select state a tap toggles that
    // row; otherwise it goes to the external click listener if one is set.
    holder.itemView.setOnClickListener(v -> {
      if (mShowState != ViewState.DEFAULT) {
        onItemClick(position);
        return;
      }
      if (mOnItemClickListener != null) {
        mOnItemClickListener.onItemClick(v, position);
      }
    });

    // Tries to enter select mode first; the external listener then decides whether the press is
    // consumed, and without one the press is not consumed.
    holder.itemView.setOnLongClickListener(v -> {
      onItemLongClick(position);

      if (mOnItemLongClickListener != null) {
        return mOnItemLongClickListener.onLongClick(v, position);
      }
      return false;
    });

    // Both select states show the checkbox in place of the normal-state icon.
    switch (mShowState) {
      case ViewState.SELECT:
      case ViewState.SELECT_UNCHECK_ALL:
        holder.cbSelected.setVisibility(View.VISIBLE);
        holder.ivNormal.setVisibility(View.GONE);
        break;
      case ViewState.DEFAULT:
        holder.cbSelected.setVisibility(View.GONE);
        holder.ivNormal.setVisibility(View.VISIBLE);
        break;
    }

    // Reapplied on every bind so a recycled row does not keep a previous row's check.
    holder.cbSelected.setChecked(mSelectIndex.get(position));
  }

  @NonNull
  @Override
  public CloudSdkFileListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
      int viewType) {
    return new MyViewHolder(
        LayoutInflater.from(context).inflate(R.layout.item_file_list, parent, false));

  }

  /**
   * Toggles one row and adjusts the count by one. Example: with 2 checked, tapping a checked row
   * makes it false, the count becomes 1 and onUnSelect(position, 1) fires. When the count reaches
   * 0 the whole mode is cancelled; otherwise only this row is rebound.
   */
  public void onItemClick(int position) {
    mSelectIndex.put(position, !mSelectIndex.get(position));
    mSelectCount += mSelectIndex.get(position) ? 1 : -1;
    if (mSelectIndex.get(position)) {
      if (mStateChangeListener != null) {
        mStateChangeListener.onSelect(position, mSelectCount);
        // After selectNothing the state stays SELECT_UNCHECK_ALL, so the listener is told select
        // mode is active again once a row is checked.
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
  }

  /**
   * Acts only in DEFAULT. selectMode(false) clears old flags and fires onSelectMode without a
   * refresh; the pressed row is then marked and a single full refresh shows checkboxes on every
   * row. Returns false when a select state is already open.
   */
  public boolean onItemLongClick(int position) {
    if (mShowState == ViewState.DEFAULT) {
      selectMode(false);
      mSelectIndex.put(position, true);
      mSelectCount = 1;

      if (mStateChangeListener != null) {
        mStateChangeListener.onSelect(position, mSelectCount);
      }
      notifyDataSetChanged();
    } else {
      return false;
    }
    return true;
  }

  /**
   * Images and videos load their thumbnail URL and APKs load a bundled icon, all center-cropped
   * with 10-pixel rounded corners. Any other type gets a suffix-based icon with no transform.
   */
  public void processFileTypeImg(McsContentInfo contentInfo,ImageView icon) {
    RequestBuilder<Drawable> requestBuilder;
    if (contentInfo.contentType == Constant.TYPE_CONTENT_IMAGE) {
      requestBuilder = Glide.with(context).load(contentInfo.bigthumbnailURL).transform(new CenterCrop(), new RoundedCorners(10));
    } else if (contentInfo.contentType == Constant.TYPE_CONTENT_VIDEO) {
      requestBuilder = Glide.with(context).load(contentInfo.bigthumbnailURL).transform(new CenterCrop(), new RoundedCorners(10));
    } else if (contentInfo.contentType == Constant.TYPE_CONTENT_APK) {
      requestBuilder = Glide.with(context).load(R.mipmap.file_list_type_apkfiletype).transform(new CenterCrop(), new RoundedCorners(10));
    } else {
        requestBuilder = Glide.with(context).load(CloudSdkFileUtil.getIconBySuffix(contentInfo.contentSuffix));
    }
    requestBuilder.into(icon);
  }

  /**
   * Marks every current position and reports position -1 to mean the whole list; mShowState is
   * left unchanged.
   */
  public void selectAll() {
    int count = 0;
    for (int i = 0; i < getItemCount(); i++) {
      mSelectIndex.put(i, true);
      count++;
    }
    mSelectCount = count;
    notifyDataSetChanged();
    if (mStateChangeListener != null) {
      mStateChangeListener.onSelect(-1, mSelectCount);
    }
  }

  /**
   * Clears the flags but not mSelectCount, so callers set the count themselves afterwards, as
   * onItemLongClick does.
   */
  public void selectMode(boolean operateAdapter) {
    mSelectIndex.clear();
    mShowState = ViewState.SELECT;
    if (operateAdapter) {
      notifyDataSetChanged();
    }
    if (mStateChangeListener != null) {
      mStateChangeListener.onSelectMode();
    }
  }

  /**
   * Writes explicit false flags and zeroes the count but, unlike a tap that reaches zero, keeps
   * selection mode open in SELECT_UNCHECK_ALL. The state change after notifyDataSetChanged is
   * still seen by the deferred rebind.
   */
  public void selectNothing() {
    for (int i = 0; i < getItemCount(); i++) {
      mSelectIndex.put(i, false);
    }
    mSelectCount = 0;
    notifyDataSetChanged();
    mShowState = ViewState.SELECT_UNCHECK_ALL;
    if (mStateChangeListener != null) {
      mStateChangeListener.onSelectUncheckAllMode();
    }
  }

  public void setOnStateChangeListener(StateChangeListener listener) {
    mStateChangeListener = listener;
  }

  /**
   * Callbacks for selection changes; selectCount is the running mSelectCount after the change.
   */
  public interface StateChangeListener {

    void onCancel();

    void onDelete(ArrayList<Integer> selectIndex);

    void onDone(ArrayList<Integer> selectIndex);

    void onSelect(int position, int selectCount);

    void onSelectMode();

    void onUnSelect(int position, int selectCount);

    void onSelectUncheckAllMode();
  }

  /**
   * State codes stored in mShowState; only DEFAULT hides the checkboxes.
   */
  public interface ViewState {

    int DEFAULT = 1;
    int SELECT = 2;
    int SELECT_UNCHECK_ALL = 3;
  }

  /**
   * Looks up each row's child views once so binding does not repeat findViewById calls.
   */
  class MyViewHolder extends RecyclerView.ViewHolder {
    //文件名
    CloudSdkMiddleMultilineTextView tvItemName;
    //更新时间
    TextView tvItemTime;
    //文件大小
    TextView tvItemSize;
    FrameLayout flOperation;
    //选择框
    CheckBox cbSelected;
    //文件格式图标
    ImageView ivTypeIcon;
    //播放按钮
    ImageView ivVideoPlay;
    //普通状态
    ImageView ivNormal;

    public MyViewHolder(@NonNull View itemView) {
      super(itemView);
      tvItemName = (CloudSdkMiddleMultilineTextView)itemView.findViewById(R.id.tv_item_name);
      tvItemTime = (TextView) itemView.findViewById(R.id.tv_item_time);
      tvItemSize = (TextView)itemView.findViewById(R.id.tv_item_size);
      flOperation = (FrameLayout)itemView.findViewById(R.id.fl_operation);
      cbSelected = (CheckBox)itemView.findViewById(R.id.cb_selected);
      ivTypeIcon = (ImageView) itemView.findViewById(R.id.iv_type_icon);
      ivVideoPlay = (ImageView)itemView.findViewById(R.id.iv_video_play);
      ivNormal = (ImageView) itemView.findViewById(R.id.iv_normal);
    }
  }
}
