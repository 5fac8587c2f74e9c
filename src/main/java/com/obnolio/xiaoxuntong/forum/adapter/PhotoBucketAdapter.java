/*
 * List adapter for photo albums: each row shows a PhotoBucketInfo's cover thumbnail, name and
 * photo count. Rows are recycled through a view holder kept as the row's tag, and the cover loads
 * through Glide at a square size read from a dimension resource.
 */
package com.obnolio.xiaoxuntong.forum.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoBucketInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class PhotoBucketAdapter extends BaseAdapter {

	private int thumbDimen = 100;
	private Point thumbSize;

	private Context context;
	
	
	protected LayoutInflater inflater;
		
	private ListView listView;
	private List<PhotoBucketInfo> photos;

	public PhotoBucketAdapter(Context context, List<PhotoBucketInfo> photos,  ListView listView) {
		this.photos = photos;
		this.listView = listView;
		inflater = LayoutInflater.from(context);
		// Replaces the 100 default; thumbSize is a square Point built from this value.
		this.thumbDimen = context.getResources().getDimensionPixelSize(AppResources.DimenRes.forum_image_thumb_dimen);
		this.context = context;
		this.thumbSize = new Point(this.thumbDimen, this.thumbDimen);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return photos == null ? 0 : photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoBucketInfo buckets = photos.get(position);

		String coverPath = buckets.getCoverPath();
		// The bucket id must be a numeric string, since Long.parseLong throws
		// NumberFormatException otherwise.
		long bucketId = Long.parseLong(buckets.getBucketId());

		PhotoBucketViewHolder holder = null;
		if(convertView == null ) {
			holder = new PhotoBucketViewHolder();
		  	convertView = inflater.inflate(AppResources.LayoutRes.bucket_item_lv, null);
		  	holder.imageView = (ImageView) convertView.findViewById(AppResources.IdRes2.group_image);
		  	holder.titleView = (TextView) convertView.findViewById(AppResources.IdRes2.group_title);
		  	holder.countView = (TextView) convertView.findViewById(AppResources.IdRes2.group_count);
		  	convertView.setTag(holder);
		} else {
			holder = (PhotoBucketViewHolder) convertView.getTag();
			// A recycled row first shows the default picture so the previous album's cover does
			// not linger while the new one loads.
			holder.imageView.setImageResource(AppResources.DrawableRes2.friends_sends_pictures_no);
		}		
		
		
		holder.titleView.setText(buckets.getBucketName());
		holder.countView.setText(Integer.toString(buckets.getCount()));

		// 使用glide加载图片
		RequestOptions options = new RequestOptions();
		options = options.override(thumbSize.x, thumbSize.y)
				.error(AppResources.DrawableRes2.friends_sends_pictures_no);
		Glide.with(this.context).load(coverPath).apply(options).into(holder.imageView);

		return convertView;
	}


	/**
	 * Holds a row's cover, name and count views, stored as the row tag.
	 */
	public class PhotoBucketViewHolder {
		public ImageView imageView;
		public TextView titleView;
		public TextView countView;
	}

	
}
