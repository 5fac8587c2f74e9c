/*
 * Grid adapter for choosing photos from one album: each cell shows a thumbnail and a checkbox, and
 * tapping the thumbnail toggles selection. Checking creates or reuses the photo's PhotoResultInfo
 * in PhotoResultStore, marks it 1 and runs a PhotoSaveRunnable on a three-thread pool; its
 * callback fills in data and posts MSG_ADD, and handleMessage adds a small thumbnail to
 * checkedContainer, marks the result 2 and updates the confirm count. Unchecking, in the grid or
 * by tapping a container thumbnail, removes the result and its view. PhotoUploadManager's list
 * size counts toward the selection limit.
 */
package com.obnolio.xiaoxuntong.forum.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.PhotoUploadManager;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoBucketState;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoInfo;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoResultInfo;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoResultStore;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.ImageUtils;
import com.obnolio.xiaoxuntong.util.PhotoSaveRunnable;
import com.obnolio.xiaoxuntong.widget.MyImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoChooseAdapter  extends BaseAdapter {

	private int thumbSize = 100;
	private Point thumbPoint;
	
	private Context context;	
	
	protected LayoutInflater inflater;	
	
	private List<PhotoInfo> photos;

	// 已选图片缩略图的容器
	private LinearLayout checkedContainer;


	private Button confirmButton;

	/**
	 * Three workers, so at most three PhotoSaveRunnable jobs run at once; getExecutor exposes the
	 * pool to callers.
	 */
	private ExecutorService executor;

	/**
	 * MSG_ADD carries a finished PhotoResultInfo to show in the container, MSG_REMOVE one whose
	 * container view must go.
	 */
	private final int MSG_ADD = 1; //添加到下面的
	private final int MSG_REMOVE = 2; // 从下面移除

	public PhotoChooseAdapter(Context context, List<PhotoInfo> photos,
							  LinearLayout checkedContainer, Button confirmButton, int thumbSize) {
		this.photos = photos;
		this.checkedContainer = checkedContainer;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.confirmButton = confirmButton;
		this.thumbSize = thumbSize;
		this.thumbPoint = new Point(thumbSize, thumbSize);

		// 启动固定大小的线程池 3个线程
		executor = Executors.newFixedThreadPool(3);

	}

	/**
	 * A positive count goes in brackets, so 3 gives 确定(3); zero or less gives plain 确定.
	 */
	private void updateConfirmText(int imageCount) {
		if(imageCount > 0 ) {
			this.confirmButton.setText("确定(" + imageCount + ")");
		}else{
			this.confirmButton.setText("确定");
		}

	}

	public ExecutorService getExecutor() {
		return this.executor;
	}

	/**
	 * 将已经选中的图片 全部取消勾选
	 */
	public void uncheckAll() {

		// Only resets the flags on this adapter's PhotoInfo objects; the stores and the container
		// are left as they are and no notifyDataSetChanged is issued.
		for(PhotoInfo info : photos) {
			info.setChecked(false);
		}
	}
		
	@Override
	public int getCount() {
		return photos.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String path = photos.get(position).getName();
		AppLog.info("BucketPhotoes", " getView , position = " + position + ", child path=" + path);
		final PhotoChooseViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(AppResources.LayoutRes.bucket_photo_item, null);
			holder = new PhotoChooseViewHolder();

			holder.image = (MyImageView) convertView.findViewById(AppResources.IdRes2.child_image);
			holder.checkBox = (CheckBox) convertView.findViewById(AppResources.IdRes2.child_checkbox);

			// The checkbox drawable follows the user's theme only when the cell is inflated;
			// recycled cells keep it.
			if(UserInfoManager.getInstance().getUserInfo().themeType == 1) {
				holder.checkBox.setButtonDrawable(AppResources.DrawableRes2.pictures_select_icon_blue);
			}else{
				holder.checkBox.setButtonDrawable(AppResources.DrawableRes2.pictures_select_icon);
			}

			convertView.setTag(holder);
		} else {
			holder = (PhotoChooseViewHolder) convertView.getTag();
			holder.image.setImageResource(AppResources.DrawableRes2.friends_sends_pictures_no);

		}

		// Tags the view with the path it now shows, under the child_image key, so the Glide target
		// below can tell whether the cell was since rebound to another photo.
		holder.image.setTag(AppResources.IdRes2.child_image, path);

		holder.image.getLayoutParams().width = thumbSize;
		holder.image.getLayoutParams().height = thumbSize;

		if(photos.get(position).isChecked()){
			AppLog.info("BucketPhotoes", "position=" + position + "view set checke true." );
			if(!holder.checkBox.isChecked()) {
				holder.checkBox.setChecked(true);
			}

		}else{
			AppLog.info("BucketPhotoes", "position=" + position + "view set checke false." );
			if(holder.checkBox.isChecked()) {
				holder.checkBox.setChecked(false);
			}

		}
		final PhotoChooseViewHolder viewHolder = holder;
		SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(250, 250) {
			@Override
			public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
				// Drops a bitmap that arrives after the cell was rebound to a different path.
				if(path.equals(viewHolder.image.getTag(AppResources.IdRes2.child_image))) {
					viewHolder.image.setImageBitmap(resource);
				}
			}
		};


		Glide.with(context).asBitmap().load(path).into(target);

		// Called by PhotoSaveRunnable with the data and name; it looks the result up again by
		// photo id, records both, adds the PhotoInfo to PhotoBucketState's selected list and posts
		// MSG_ADD so the container changes only in handleMessage.
		PhotoSaveRunnable.DataCallback callback = new PhotoSaveRunnable.DataCallback() {
			@Override
			public void onDataLoaded(byte[] data, String name) {

				AppLog.info("BucketPhotoes", "dataFinish position=" + position + ", imageId=" + photos.get(position).getId());

				PhotoResultInfo resultInfo = PhotoResultStore.getInstance().findById(photos.get(position).getId());

				resultInfo.setData(data);
				resultInfo.setName(name);
				PhotoInfo info = photos.get(position);
				if(info != null) {
					PhotoBucketState.getInstance().getSelectedPhotos().add(info);
				}

				Message message = Message.obtain();
				message.what = MSG_ADD;
				message.obj = resultInfo;
				handler.sendMessage(message);


			}
		};

		holder.image.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {


				CheckBox cBox = viewHolder.checkBox;
				
				AppLog.info("BucketPhotoes", "position="+position+", cBox.isChecked()=" + cBox.isChecked());
				
				Bitmap bm = null;
				
				// check the image
				ImageView iv = (ImageView) v;
		        // A cell without a loaded bitmap counts as a damaged image and cannot be selected;
		        // the bitmap on screen is what gets handed on.
		        BitmapDrawable oldBmp = (BitmapDrawable) iv.getDrawable();
		        if (oldBmp == null) {		            
		            bm = null;
		        } else {		        	
		        	bm = oldBmp.getBitmap();
		        }
		        if(bm == null) {
		        	Toast.makeText(context, "该图片已损坏，请选择其他图片!", Toast.LENGTH_SHORT).show();
		        	return;
		        }
		        
		        if(ImageUtils.isSmallImage(photos.get(position).getName())) {
		        	Toast.makeText(context, "图片太小，请选择手机相册照片", Toast.LENGTH_SHORT).show();
		        	return;
		        }

		        final PhotoInfo info = photos.get(position);
		        if(!info.isChecked()) {

					// 可以选择的图片数量有上限
					if(PhotoUploadManager.getInstance().getImages().size() + PhotoResultStore.getInstance().getResults().size() > 9) {
						Toast.makeText(context, "已经到达发送图片上限!", Toast.LENGTH_SHORT).show();
						return;

					}

				}

		        PhotoResultInfo resultInfo = PhotoResultStore.getInstance().findById(photos.get(position).getId());
		        if(resultInfo == null){
		        	// The first tap on a photo stores an immutable copy of the shown bitmap in a
		        	// new result at state 0; later taps reuse the result found by photo id.
		        	Bitmap target = bm.copy(bm.getConfig(), false);
		        	PhotoResultInfo result = new PhotoResultInfo(photos.get(position).getId(), photos.get(position).getName(), null, target);
		        	result.setState(0); 	// 初始状态
		        	PhotoResultStore.getInstance().getResults().add(result);
		        	resultInfo = result;
				}
   
		        // States are 0 idle, 1 running, 2 shown in the container. A checked photo can be
		        // unchecked only at state 2 and an unchecked one checked only at state 0, so a tap
		        // while the job runs is ignored.
		        if(info.isChecked() && resultInfo.getState() != 2){

		        	// 重复点击无效处理
					AppLog.info("BucketPhotoes", "line 259 已经checked，但是线程还没结束，那么点击无效");
		        	return;
				}
				if(!info.isChecked() && resultInfo.getState() != 0) {

		    		// 如果uncheck，但是线程没在初始化，那么点击无效处理
					AppLog.info("BucketPhotoes", "如果uncheck，但是线程没在初始化，那么点击无效");
					return;
				}

				if(!info.isChecked()) {
					info.setChecked(true);
					AppLog.info("BucketPhotoes", "如果uncheck，info.setChecked(true)");
					viewHolder.checkBox.setChecked(true);

					// 正在修改中的状态
					resultInfo.setState(1);

					// Flag, checkbox and state change before the job is queued, so a second tap
					// meanwhile hits the guard above.
					executor.execute(new PhotoSaveRunnable(photos.get(position).getName(), bm, callback));

				}else {
					info.setChecked(false);
					AppLog.info("BucketPhotoes", "如果check， info.setChecked(false);");
					// Unchecking drops the photo from PhotoBucketState and PhotoResultStore at
					// once, then posts MSG_REMOVE to remove its container view.
					PhotoBucketState.getInstance().getSelectedPhotos().remove(info);
					viewHolder.checkBox.setChecked(false);
					resultInfo.setState(0);

					if(resultInfo != null) {
						PhotoResultStore.getInstance().getResults().remove(resultInfo);
						Message message = Message.obtain();
						message.what = MSG_REMOVE;
						message.obj = resultInfo;
						handler.sendMessage(message);
					}
				}

				
			}			
		});

		return convertView;
	}
	
	public class PhotoChooseViewHolder {
		public MyImageView image;
		public CheckBox checkBox;
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the adapter, and both message kinds are handled there.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			if(msg.what == MSG_ADD) {
				final PhotoResultInfo info = (PhotoResultInfo)msg.obj;
				if(info == null) {
					return;
				}

				View item = inflater.inflate(AppResources.LayoutRes.bucket_photo_checked_child_item, null);
				// The tag is the id as a string, which findViewWithTag matches by equals, linking
				// the container view to its result for later removal.
				item.setTag("" + info.getId());
				// 设置图片
				ImageView iv = (ImageView) item.findViewById(AppResources.IdRes2.checked_image_item_iv);
				iv.setImageBitmap(info.getBitmap());
				// 添加到容器视图中
				checkedContainer.addView(item);

				// 设置响应
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						//根据imageId 在容器中查找
						View view = checkedContainer.findViewWithTag("" + info.getId());
						if(view != null) {
							//从视图中将该图片item干掉
							checkedContainer.removeView(view);
						}
						// remove result of store
						PhotoResultStore.getInstance().getResults().remove(info);
						// 同时取消对应图片的选中状态
						PhotoInfo photoInfo = PhotoBucketState.getInstance().findById(info.getId());
						if(photoInfo != null) {
							photoInfo.setChecked(false);
							PhotoBucketState.getInstance().getSelectedPhotos().remove(photoInfo);
						}

						PhotoChooseAdapter.this.notifyDataSetChanged();


						updateConfirmText(PhotoResultStore.getInstance().getResults().size());
					}
				});
				AppLog.info("dcc", "handleMessage resultInfo=" + info.getId() + ", getThreadState=" +info.getState());
				// State 2 is set only once the view exists, which is when the grid allows
				// unchecking this photo.
				info.setState(2); // 设置为已经完毕。
			}else if(msg.what == MSG_REMOVE) {
				final PhotoResultInfo info = (PhotoResultInfo)msg.obj;
				if(info == null) {
					return;
				}

				View view = checkedContainer.findViewWithTag("" + info.getId());
				if(view != null) {
					//从视图中将该图片item干掉
					checkedContainer.removeView(view);
				}
			}else {
				return;
			}
			updateConfirmText(PhotoResultStore.getInstance().getResults().size());

		}
	};
}
