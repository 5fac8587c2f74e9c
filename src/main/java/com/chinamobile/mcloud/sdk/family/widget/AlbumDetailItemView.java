/*
 * Lays out a row of album thumbnails side by side, each slot sized as a quarter of the screen
 * width after padding. initView is the entry point: it skips rows with no contents and hands off
 * to initChild. initChild inflates new item views, rebinds existing ones or trims extra ones so
 * that the child count matches the contents of the AlbumDetailItem. Each thumbnail forwards taps
 * to OnItemClick (onSelect in select mode, onClick otherwise) and long presses to OnItemLongClick,
 * passing the slot index. onMeasure fixes the row height from the screen width, and onLayout
 * places the children in equal columns.
 */
package com.chinamobile.mcloud.sdk.family.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkGlideUtils;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.bean.AlbumDetailItem;

import java.util.ArrayList;

public class AlbumDetailItemView extends LinearLayout {

    /**
     * Receives selection reports during binding, and taps. Every use is null-checked, so leaving
     * it unset silently disables both.
     */
    private OnItemClick mOnItemClick;

    /**
     * Receives long presses. When null, a long press does nothing here.
     */
    private OnItemLongClick mOnItemLongClick;


    public AlbumDetailItemView(Context context) {
        super(context);
        init();
    }

    public AlbumDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlbumDetailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors. It does no setup, so the row stays empty until initView
     * binds data.
     */
    private void init() {
    }

    /**
     * Brings the children in line with the data in one of three ways. With no children, it
     * inflates one item per content. With more children than contents, it rebinds the first
     * dataCount and removes the rest. Otherwise it rebinds every existing child and inflates the
     * missing ones. Every path indexes selectList and selectNo at the same position as contents,
     * so both lists must hold at least as many entries as contents.
     */
    private void initChild(final AlbumDetailItem albumDetailItem,
            final boolean isSelectMode) {
        int childCount = getChildCount();
        ArrayList<ContentInfo> data = albumDetailItem.contents;
        final ArrayList<Boolean> selectList = albumDetailItem.selectList;
        final ArrayList<Integer> selectNo = albumDetailItem.selectNo;
        int dataCount = data.size();

        int padding = SystemUtil.dip2px(getContext(), 15);
        int margin = SystemUtil.dip2px(getContext(), 1);

        int screenWidth = SystemUtil.getScreenWith(getContext());
        // Square slot size is the screen width minus 15dp of padding on each side and three 1dp
        // gaps, split four ways with integer division. For example, if dip2px gives 45 and 3 on a
        // 1080 px screen, (1080 - 90 - 9) / 4 = 245.
        int mNewSize = (screenWidth - padding - padding - margin - margin - margin) / 4;
        // First bind: every content gets a freshly inflated item.
        if (getChildCount() == 0) {
            for (int i = 0; i < dataCount; i++) {

                // Inflated without a parent so that addView below can attach it with square layout
                // params.
                FrameLayout albumItem = (FrameLayout) inflate(getContext(),
                        R.layout.layout_album_detatil_item_view, null);
                final ImageView itemIv = (ImageView) albumItem.findViewById(R.id.item_img);
                final ImageView flagIv = (ImageView) albumItem.findViewById(R.id.video_flag_iv);
                final TextView selectView = (TextView) albumItem.findViewById(R.id.tv_select);
                // GONE takes the badge out of the item's layout entirely when not in select mode.
                if (isSelectMode) {
                    selectView.setVisibility(View.VISIBLE);
                } else {
                    selectView.setVisibility(View.GONE);
                }
                // Reports each slot's stored selection flag to the listener as it is bound, before
                // any tap. This runs on every bind, so repeated initView calls repeat the reports.
                if(mOnItemClick != null){
                    mOnItemClick.autoSelected(selectList.get(i),i);
                }
                final ContentInfo contentInfo = data.get(i);
                // Values are captured as finals for the listeners below, so a later tap acts on
                // the state from this bind, not on later changes to the lists.
                final boolean isSelect = selectList.get(i);
                final int number = selectNo.get(i);
                final int position = i;
                selectView.setSelected(isSelect);
                // A number of zero or below clears the badge text and gets the unselected
                // background. Larger numbers get the selected background, and their text is left
                // as it was.
                if (number <= 0) {
                    selectView.setText("");
                }
                selectView.setBackgroundResource(
                        number <= 0 ? R.mipmap.ic_unselected : R.mipmap.ic_selected);
                // A missing thumbnail URL shows the placeholder directly; otherwise loadImage uses
                // that same image as its placeholder.
                if (StringUtil.isEmpty(contentInfo.getBigthumbnailURL())) {
                    itemIv.setImageResource(R.mipmap.bg_album_small);
                } else {
                    loadImage(contentInfo.getBigthumbnailURL(), itemIv);
                }
                // Content type 3 shows the flag overlay; any other type hides it.
                if (contentInfo.getContentType() == 3) {
                    flagIv.setVisibility(View.VISIBLE);
                } else {
                    flagIv.setVisibility(View.GONE);
                }
                LayoutParams params = new LayoutParams(mNewSize, mNewSize);
                // In select mode, a tap sends the opposite of the bound state. The row must be
                // rebound through initView after selection changes, or later taps send the same
                // value again.
                itemIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClick != null) {
                            if (isSelectMode) {
                                boolean isSelectedNew = !(isSelect);

                                mOnItemClick.onSelect(isSelectedNew,position);

                            } else {
                                mOnItemClick.onClick(contentInfo);
                            }
                        }
                    }
                });
                // Sends the flipped bound state whether or not select mode is on. Returning false
                // leaves the long press unconsumed, so Android can still deliver the click when
                // the finger lifts.
                itemIv.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (mOnItemLongClick != null) {
                            boolean isSelectedNew = !(isSelect);
                            mOnItemLongClick.onLongClick(isSelectedNew, position);
                        }
                        return false;
                    }
                });

                addView(albumItem, params);
            }
            // Keeps the first-bind pass from falling into the rebind branches below.
            return;
        }
        // More children than contents: rebind from the front, and on reaching the first surplus
        // index remove it and everything after it. With 4 children and 2 contents, i = 2 removes 2
        // views and returns.
        if (childCount > dataCount) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child == null) {
                    child = getChildAt(i);
                }
                if (child == null) {
                    child = getChildAt(i);
                }
                // A missing child is skipped, leaving that slot unbound.
                if (child == null) {
                    continue;
                }
                if (i >= dataCount) {
                    int remove = childCount - i;
                    removeViews(i, remove);
                    return;
                }
                // Reused items share the inflated item layout, so the same ids find the thumbnail,
                // the flag and the badge.
                final ImageView ivAlbum = (ImageView) child.findViewById(R.id.item_img);
                final ImageView flagIv = (ImageView) child.findViewById(R.id.video_flag_iv);
                final TextView selectView = (TextView) child.findViewById(R.id.tv_select);
                if (isSelectMode) {
                    selectView.setVisibility(View.VISIBLE);
                } else {
                    selectView.setVisibility(View.GONE);
                }
					if(mOnItemClick != null){
						mOnItemClick.autoSelected(selectList.get(i),i);
					}
                final ContentInfo contentInfo = data.get(i);
                final boolean isSelect = selectList.get(i);
                final int number = selectNo.get(i);
                final int position = i;
                selectView.setSelected(isSelect);
                if (number <= 0) {
                    selectView.setText("");
                }
                selectView.setBackgroundResource(
                        number <= 0 ? R.mipmap.ic_unselected : R.mipmap.ic_selected);
                if (StringUtil.isEmpty(contentInfo.getBigthumbnailURL())) {
                    ivAlbum.setImageResource(R.mipmap.bg_album_small);
                } else {
                    loadImage(contentInfo.getBigthumbnailURL(), ivAlbum);
                }
                if (contentInfo.getContentType() == 3) {
                    flagIv.setVisibility(View.VISIBLE);
                } else {
                    flagIv.setVisibility(View.GONE);
                }
                // Writes the current slot size into the thumbnail's existing params, so a new
                // screen width takes effect on rebind.
                ivAlbum.getLayoutParams().width = mNewSize;
                ivAlbum.getLayoutParams().height = mNewSize;
                // Listeners are replaced so they capture this bind's content, state and position
                // instead of the previous ones.
                ivAlbum.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClick != null) {
                            if (isSelectMode) {
                                boolean isSelectedNew = !(isSelect);
                                mOnItemClick.onSelect(isSelectedNew,position);
                            } else {
                                mOnItemClick.onClick(contentInfo);
                            }
                        }
                    }
                });
                ivAlbum.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (mOnItemLongClick != null) {
                            boolean isSelectedNew = !(isSelect);
                            mOnItemLongClick.onLongClick(isSelectedNew, position);
                        }
                        return false;
                    }
                });
            }
        } else if (childCount <= dataCount) {
            // Equal or fewer children: indices below childCount rebind existing items exactly as
            // above, and the rest inflate new ones. After the loop there is one child per content.
            for (int i = 0; i < dataCount; i++) {
                if (i < childCount) {
                    View child = getChildAt(i);
                    if (child == null) {
                        child = getChildAt(i);
                    }
                    if (child == null) {
                        child = getChildAt(i);
                    }
                    if (child == null) {
                        continue;
                    }
                    final ImageView ivAlbum = (ImageView) child.findViewById(R.id.item_img);
                    final ImageView flagIv = (ImageView) child.findViewById(R.id.video_flag_iv);
                    final TextView selectView = (TextView) child.findViewById(R.id.tv_select);
                    if (isSelectMode) {
                        selectView.setVisibility(View.VISIBLE);
                    } else {
                        selectView.setVisibility(View.GONE);
                    }
						if(mOnItemClick != null){
							mOnItemClick.autoSelected(selectList.get(i),i);
						}
                    final ContentInfo contentInfo = data.get(i);
                    final boolean isSelect = selectList.get(i);
                    final int number = selectNo.get(i);
                    final int position = i;
                    selectView.setSelected(isSelect);
                    if (number <= 0) {
                        selectView.setText("");
                    }
                    selectView.setBackgroundResource(
                            number <= 0 ? R.mipmap.ic_unselected : R.mipmap.ic_selected);
                    if (StringUtil.isEmpty(contentInfo.getBigthumbnailURL())) {
                        ivAlbum.setImageResource(R.mipmap.bg_album_small);
                    } else {
                        loadImage(contentInfo.getBigthumbnailURL(), ivAlbum);
                    }
                    if (contentInfo.getContentType() == 3) {
                        flagIv.setVisibility(View.VISIBLE);
                    } else {
                        flagIv.setVisibility(View.GONE);
                    }
                    ivAlbum.getLayoutParams().width = mNewSize;
                    ivAlbum.getLayoutParams().height = mNewSize;
                    ivAlbum.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mOnItemClick != null) {
                                if (isSelectMode) {
                                    boolean isSelectedNew = !(isSelect);
                                    mOnItemClick.onSelect(isSelectedNew,position);
                                } else {
                                    mOnItemClick.onClick(contentInfo);
                                }
                            }
                        }
                    });
                    ivAlbum.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if (mOnItemLongClick != null) {
                                boolean isSelectedNew = !(isSelect);
                                mOnItemLongClick.onLongClick(isSelectedNew, position);
                            }
                            return false;
                        }
                    });
                } else {
                    // Same inflation as the first-bind path, appended after the existing children.
                    FrameLayout albumItem = (FrameLayout) inflate(getContext(),
                            R.layout.layout_album_detatil_item_view, null);
                    final ImageView itemIv = (ImageView) albumItem.findViewById(R.id.item_img);
                    final ImageView flagIv = (ImageView) albumItem.findViewById(R.id.video_flag_iv);
                    final TextView selectView = (TextView) albumItem.findViewById(R.id.tv_select);
                    if (isSelectMode) {
                        selectView.setVisibility(View.VISIBLE);
                    } else {
                        selectView.setVisibility(View.GONE);
                    }
					if(mOnItemClick != null){
						mOnItemClick.autoSelected(selectList.get(i),i);
					}
                    final ContentInfo contentInfo = data.get(i);
                    final boolean isSelect = selectList.get(i);
                    final int number = selectNo.get(i);
                    final int position = i;
                    selectView.setSelected(isSelect);
                    if (number <= 0) {
                        selectView.setText("");
                    }
                    selectView.setBackgroundResource(
                            number <= 0 ? R.mipmap.ic_unselected : R.mipmap.ic_selected);
                    if (StringUtil.isEmpty(contentInfo.getBigthumbnailURL())) {
                        itemIv.setImageResource(R.mipmap.bg_album_small);
                    } else {
                        loadImage(contentInfo.getBigthumbnailURL(), itemIv);
                    }
                    if (contentInfo.getContentType() == 3) {
                        flagIv.setVisibility(View.VISIBLE);
                    } else {
                        flagIv.setVisibility(View.GONE);
                    }
                    LayoutParams params = new LayoutParams(mNewSize, mNewSize);
                    itemIv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mOnItemClick != null) {
                                if (isSelectMode) {
                                    boolean isSelectedNew = !(isSelect);

                                    mOnItemClick.onSelect(isSelectedNew,position);
                                } else {
                                    mOnItemClick.onClick(contentInfo);
                                }
                            }
                        }
                    });
                    itemIv.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {

                            if (mOnItemLongClick != null) {
                                boolean isSelectedNew = !(isSelect);
                                mOnItemLongClick.onLongClick(isSelectedNew, position);
                            }
                            return false;
                        }
                    });
                    addView(albumItem, params);
                }

            }
        }
    }

    /**
     * Delegates to CloudSdkGlideUtils.loadCropImages, with bg_album_small as the placeholder
     * image.
     */
    private void loadImage(String url, ImageView imageView) {
        CloudSdkGlideUtils.loadCropImages(getContext(), url, imageView,R.mipmap.bg_album_small);
    }

    /***
     * 测量宽度
     */
    private int measureWidth(int measureSpec) {
        // Keeps only the size part of the spec and ignores its mode.
        return MeasureSpec.getSize(measureSpec);
    }

    // 高度固定为按屏幕宽度算出的子项尺寸加上边框
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // margin and border come from dimension resources, truncated to whole pixels by the int
        // cast.
        int margin = (int) getResources().getDimension(R.dimen.album_detail_item_margin);

        int border = (int) getResources().getDimension(R.dimen.album_detail_item_border);


        int padding = SystemUtil.dip2px(getContext(), 15);
        int mar = SystemUtil.dip2px(getContext(), 1);

        int screenWidth = SystemUtil.getScreenWith(getContext());
        // Repeats initChild's slot-size formula, so the row height tracks the thumbnail size set
        // there.
        int mNewSize = (screenWidth - padding - padding - mar - mar - mar) / 4;

        int width = measureWidth(widthMeasureSpec);
        int itemWidth = (width - margin * 2 - border) / 4;
        // The incoming height spec is discarded and replaced by an EXACTLY spec of the slot size
        // plus one border above and one below.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mNewSize + border * 2, MeasureSpec.EXACTLY));
    }

    // 横向排列子控件，最后一个占用剩余宽度

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();

        int margin = (int) getResources().getDimension(R.dimen.album_detail_item_margin);

        int border = (int) getResources().getDimension(R.dimen.album_detail_item_border);

        int width = r - l;
        // Width left after two margins and one border is split four ways, and integer division
        // drops the leftover that remainder keeps. For example, width 1000, margin 4 and border 2
        // leave 990, giving childWidth 247 and remainder 2, so the last child is 249 wide.
        int childWidth = (width - margin * 2 - border) / 4;
        int remainder = (width - margin * 2 - border) % 4;
        // Children are placed by index arithmetic rather than by their layout params or measured
        // sizes.
        for (int i = 0; i < count; i++) {

            View view = getChildAt(i);
            if (i == count - 1) {
                // Children start border pixels in and step by childWidth + margin. Top is margin
                // and bottom is margin + childWidth, so each child is childWidth tall.
                view.layout(border + (childWidth + margin) * i, margin, border + (childWidth + margin) * i + childWidth + remainder, margin + childWidth);
            } else {
                view.layout(border + (childWidth + margin) * i, margin, border + (childWidth + margin) * i + childWidth, margin + childWidth);
            }
        }

    }


    /**
     * Null or empty contents return without touching existing children, so whatever was bound
     * before stays on screen.
     */
    public void initView(AlbumDetailItem albumDetailItem, boolean isSelectMode) {
        ArrayList<ContentInfo> albumInfoList = albumDetailItem.contents;
        if (albumInfoList == null || albumInfoList.size() == 0) {
            return;
        }
        initChild(albumDetailItem, isSelectMode);
    }


    /**
     * Set this before initView if autoSelected reports are wanted, since binding reads the field.
     * Taps read it when they happen, so a later change still applies to them.
     */
    public void setOnItemClick(OnItemClick onItemClick) {
        this.mOnItemClick = onItemClick;
    }

    public void setOnItemLongClick(OnItemLongClick onItemLongClick) {
        this.mOnItemLongClick = onItemLongClick;
    }

	/**
	 * autoSelected receives each slot's stored flag and index on every bind. onClick receives the
	 * tapped content outside select mode, and onSelect is used inside it.
	 */
	public interface OnItemClick {
		void autoSelected(boolean isSelected,int position);
		
		 void onClick(ContentInfo contentInfo);

		/**
		 * 点击事件
		 * @param isSelected 是否是选中，true，选中，false未选中
		 * @param position  点击的item
		 */
		boolean onSelect(boolean isSelected,int position);
	}

    /**
     * Gets the flipped bound state and slot index on a long press, in either mode.
     */
    public interface OnItemLongClick {
        void onLongClick(boolean isSelected, int position);
    }

}
