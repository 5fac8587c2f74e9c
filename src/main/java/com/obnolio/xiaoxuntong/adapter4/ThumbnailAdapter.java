/*
 * Shows a fixed array of image paths as square Glide thumbnails in a three-column grid, with no
 * click handling. The constructor computes the size once from the screen width, the column gaps
 * and the grid's side padding, using the same formula as the upload grid. Each row gets that size
 * when it is bound. A null array gives an empty grid.
 */
package com.obnolio.xiaoxuntong.adapter4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ThumbnailAdapter extends BaseAdapter {
	private int spacing = 30;
	private int columns = 3;
	private Context context = null;
	private LayoutInflater inflater = null;
	private String[] paths = null;
	private int thumbSize = 100;
	private int screenWidth;

	public ThumbnailAdapter(GridView gridview, Context context, String[] paths) {
		this.context = context;
		this.paths = paths;
		this.inflater = LayoutInflater.from(context);
		this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// With a 720 px screen and no padding: (720 - 30*2) / 3 = 220 px per thumbnail.
		thumbSize = (screenWidth - ((spacing * (columns - 1) + gridview.getPaddingLeft() + gridview.getPaddingRight()))) / columns;
	}

	@Override
	public int getCount() {
		return paths == null ? 0 : paths.length;
	}

	@Override
	public Object getItem(int position) {
		return paths[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.notice_item_image_thumbnail, null);
			holder.thumbLayout = (RelativeLayout) convertView.findViewById(R.id.thumb_rl);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnailIv);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.del_iv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reapplied on every bind, so reused rows keep the computed square.
		holder.thumbnail.getLayoutParams().width = thumbSize;
		holder.thumbnail.getLayoutParams().height = thumbSize;
		holder.thumbLayout.getLayoutParams().width = thumbSize;
		holder.thumbLayout.getLayoutParams().height = thumbSize;

		String path = (String) getItem(position);
		AppLog.verbose("getView detail", "position" + position + " path= " + path);
		RequestOptions options = new RequestOptions();
		// Override makes Glide decode at thumbnail size. The placeholder shows on the row, reused
		// or new, until the new image arrives.
		options.override(thumbSize, thumbSize);
		options.placeholder(R.drawable.image_default);
		Glide.with(context).load(path).apply(options).into(holder.thumbnail);

		// hide delete icon
		holder.deleteIcon.setVisibility(View.GONE);

		return convertView;
	}

	class ViewHolder {
		private RelativeLayout thumbLayout;
		private ImageView thumbnail;
		private ImageView deleteIcon;
	}

}
