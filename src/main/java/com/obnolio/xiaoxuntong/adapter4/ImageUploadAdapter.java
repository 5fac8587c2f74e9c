/*
 * Lays out upload slots in a three-column grid. Each UploadImageInfo is either a selected image,
 * which Glide loads from its remote URL, or an unselected slot that shows the add-photo picture.
 * The thumbnail edge is computed once from the screen width and the grid's padding, then applied
 * to every row. Taps on a thumbnail or its delete icon go to the ImageActionListener with the row
 * position; when no listener is set, taps do nothing. setImages replaces the list without
 * notifying the view.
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
import android.widget.TextView;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.forum.UploadImageInfo;
import com.obnolio.xiaoxuntong.notice.NoticeStore2;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ImageUploadAdapter extends BaseAdapter {
	/**
	 * Gap in pixels between columns; the size formula subtracts it once for each gap.
	 */
	private int spacing = 30;
	private int columns = 3;
	private Context context = null;
	private LayoutInflater inflater = null;
	private List<UploadImageInfo> images = null;
	private int thumbSize = 100;
	private int screenWidth;
	private ImageActionListener listener;

	public ImageUploadAdapter(GridView gridview, Context context, List<UploadImageInfo> images) {
		this.context = context;
		this.images = images;
		this.inflater = LayoutInflater.from(context);
		this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Screen width minus the gaps and the grid's side padding, split over the columns. For a
		// 1080 px screen with 15 px padding on each side: (1080 - (30*2 + 30)) / 3 = 330. Padding
		// changed on the grid later is not picked up.
		thumbSize = (screenWidth - ((spacing * (columns - 1) + gridview.getPaddingLeft() + gridview.getPaddingRight()))) / columns;
	}

	public void setListener(ImageActionListener listener) {
		this.listener = listener;
	}

	public void setImages(List<UploadImageInfo> images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.notice_item_image_thumbnail, null);
			holder.thumbLayout = (RelativeLayout) convertView.findViewById(R.id.thumb_rl);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnailIv);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.del_iv);
			holder.addPhotoTip = (TextView) convertView.findViewById(R.id.add_photo_tip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind, so reused rows take the same square size.
		holder.thumbLayout.getLayoutParams().width = thumbSize;
		holder.thumbLayout.getLayoutParams().height = thumbSize;
		holder.thumbnail.getLayoutParams().width = thumbSize;
		holder.thumbnail.getLayoutParams().height = thumbSize;

		UploadImageInfo image = images.get(position);
		// The tip shows only when the list holds at most one entry and that entry is the empty
		// slot.
		if (images.size() <= 1 && !image.isSelected()) {
			holder.addPhotoTip.setVisibility(View.VISIBLE);
		} else {
			holder.addPhotoTip.setVisibility(View.GONE);
		}

		if (image.isSelected()) {
			AppLog.info("image.getThumbnailPath()=" + image.getRemoteUrl());
			RequestOptions options = new RequestOptions();
			options.override(thumbSize, thumbSize).placeholder(R.drawable.image_default);
			Glide.with(context).load(image.getRemoteUrl()).apply(options).into(holder.thumbnail);
			// Delete is offered only while NoticeStore2's current notice is not urgent.
			if (!NoticeStore2.getInstance().getCurrentNotice().isUrgent()) {
				holder.deleteIcon.setVisibility(View.VISIBLE);
			} else {
				holder.deleteIcon.setVisibility(View.GONE);
			}
		} else {
			// Clearing cancels any load still pending for this reused view, so it cannot replace
			// the picture set next.
			Glide.with(context).clear(holder.thumbnail);
			holder.thumbnail.setImageResource(R.drawable.forum_post_photo_btn_new);
			holder.deleteIcon.setVisibility(View.GONE);
		}

		// Both handlers are replaced on each bind, so position always refers to the item now
		// shown.
		final ImageView thumbnail = holder.thumbnail;
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onImageClick(position, thumbnail);
				}
			}
		});

		holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDelete(position);
				}
			}
		});

		return convertView;
	}

	public interface ImageActionListener {
		public void onDelete(int position);

		public void onImageClick(int position, ImageView img);
	}

	class ViewHolder {
		private RelativeLayout thumbLayout;
		private ImageView thumbnail;
		private ImageView deleteIcon;
		private TextView addPhotoTip;
	}

}
