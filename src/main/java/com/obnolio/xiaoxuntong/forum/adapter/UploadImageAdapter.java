/*
 * Backs the thumbnail grid on the publish screen, where each cell is either a chosen image or the
 * "add" icon. The constructor fixes a square cell size from the screen width. getView sizes new
 * cells, loads selected images through Glide, and attaches a tap handler that reports the position
 * and the image view to the registered listener. setImages swaps in a new list and redraws the
 * grid.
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
import com.obnolio.xiaoxuntong.forum.UploadImageInfo;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class UploadImageAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private List<UploadImageInfo> images = null;
	private int thumbSize = 100;
	private ImageClickListener listener;

	public UploadImageAdapter(Context context, List<UploadImageInfo> images) {
		this.context = context;
		this.images = images;
		this.inflater = LayoutInflater.from(context);

		int leftRightMargin = AppUtils.dipToPx(context, 40);
		int screenWidth = AppUtils.getScreenWidth(context);
		int distance = AppUtils.dipToPx(context, 9);
		// For example, on a 1080 px screen at density 3, the margin is 40 dp = 120 px and the gap
		// is 9 dp = 27 px. That gives (1080 - 120 - 54) / 3 = 302 px per cell.
		thumbSize = (screenWidth - leftRightMargin - distance * 2) / 3;
	}
	
	public void setImageClickListener(ImageClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Replaces the backing list and calls notifyDataSetChanged so the grid redraws with the new
	 * entries.
	 */
	public void setImages(List<UploadImageInfo> images) {
		this.images = images;
		notifyDataSetChanged();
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
			convertView = inflater.inflate(AppResources.LayoutRes.forum_publish_topic_item_thumbnail, null);
			holder.thumbView = (ImageView) convertView.findViewById(AppResources.IdRes2.thumbnailIv);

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
		
		UploadImageInfo image = images.get(position);

		// Selected entries load their thumbnail path, with the add icon as the placeholder while
		// loading. Unselected entries show the add icon directly.
		if (image.isSelected()) {
			RequestOptions options = new RequestOptions();
			options.override(thumbSize, thumbSize);
			options.placeholder(AppResources.DrawableRes2.icon_add);
			Glide.with(context).load(image.getThumbPath()).apply(options).into(holder.thumbView);
		} else {
			holder.thumbView.setImageResource(AppResources.DrawableRes2.icon_add);
		}
		
		final ImageView thumb = holder.thumbView;
		// The handler is reattached on each bind so the captured position matches the row being
		// shown now, including on recycled cells. The listener is used without a null check, so
		// setImageClickListener must be called before any cell is tapped.
		holder.thumbView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onImageClick(position, thumb);
			}
		});
		

		return convertView;
	}

	class ViewHolder {
		private ImageView thumbView;
	}
	
	public interface ImageClickListener {
		/**
		 * Receives the tapped cell's position and its ImageView.
		 */
		void onImageClick(int position, ImageView thumb);
	}
	
}
