/*
 * Shows forum image thumbnails as square cells in a three-column grid. The constructor derives a
 * cell size from the screen width. getView applies that size to each new cell's layout params,
 * then asks Glide to load the thumbnail at that size. The showMoreIcon flag chooses which
 * placeholder appears while loading.
 */
package com.obnolio.xiaoxuntong.forum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.forum.ForumImage;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private List<ForumImage> images = new ArrayList<ForumImage>();
	
	/**
	 * When true, every cell shows the "more" icon as its placeholder instead of the default image.
	 */
	private boolean showMoreIcon = false;
	
	private int thumbSize = 100;

	public ImageGridAdapter(Context context, List<ForumImage> images, boolean showMoreIcon) {
		this.context = context;
		this.images = images;
		this.inflater = LayoutInflater.from(context);
		
		this.showMoreIcon = showMoreIcon;
		
		// For example, on a 1080 px screen at density 3, the margins are 96 dp = 288 px and the
		// gap is 4 dp = 12 px. That gives (1080 - 288 - 24) / 3 = 256 px per cell: three cells
		// with two gaps.
		int leftRightMargin = AppUtils.dipToPx(context, 48 * 2);
		int screenWidth = AppUtils.getScreenWidth(context);
		int distance = AppUtils.dipToPx(context, 4);
		thumbSize = (screenWidth - leftRightMargin - distance*2) / 3;
	}
	
	/**
	 * The layout params of existing cells keep the old size; only cells inflated afterwards and
	 * later Glide loads use the new value.
	 */
	public void setThumbSize(int size) {
		thumbSize = size;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(AppResources.LayoutRes.forum_topic_list_item_thumbnail, null);
			holder.thumbView = (ImageView) convertView.findViewById(AppResources.IdRes2.thumbnailIv);
			
			// The size is written only when a cell is first inflated. Missing params are created
			// as LinearLayout params; existing ones are changed in place.
			ViewGroup.LayoutParams params = holder.thumbView.getLayoutParams();
			if (params == null) {
				params = new LinearLayout.LayoutParams(thumbSize, thumbSize);
				holder.thumbView.setLayoutParams(params);
			} else {
				params.width = thumbSize;
				params.height = thumbSize;
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ForumImage image = images.get(position);
		
		RequestOptions options = new RequestOptions();
		if (showMoreIcon) {
			options.override(thumbSize, thumbSize).placeholder(AppResources.DrawableRes2.icon_more);
		} else {	
			options.override(thumbSize, thumbSize).placeholder(AppResources.DrawableRes2.image_default);
		}
		
		// Glide's into() on a recycled view replaces any earlier request for that view, so an old
		// image does not land in the wrong cell.
		Glide.with(context).load(image.getThumbnail()).apply(options).into(holder.thumbView);
		return convertView;
	}

	class ViewHolder {
		private ImageView thumbView;
	}
}
