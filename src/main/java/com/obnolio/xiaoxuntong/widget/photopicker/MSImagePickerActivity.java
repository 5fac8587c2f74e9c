/*
 * Shows the device's JPEG and PNG images grouped by album and passes the chosen images back to its
 * caller. initData reuses the album map held by the PhotoBucketState singleton. When that map is
 * empty, a worker thread fills it from MediaStore thumbnails and images. Either way, message 1 on
 * the main-thread handler turns the map into list rows. Tapping a row records the album id in the
 * singleton and opens MSImageSelectActivity, whose returned list is passed on under
 * KEY_SELECTED_IMAGES. Both returning and cancelling call reset on the singleton.
 */
package com.obnolio.xiaoxuntong.widget.photopicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.forum.adapter.PhotoBucketAdapter;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoBucketInfo;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoBucketState;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoInfo;
import com.obnolio.xiaoxuntong.forum.photobrowser.ThumbnailInfo;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MSImagePickerActivity extends Activity {
	private static final String TAG = "MSImagePickerActivity";
	
	private ListView bucketListView;

	private PhotoBucketAdapter photoGridAdapter;

	private List<PhotoBucketInfo> buckets = new ArrayList<>();

	private PhotoBucketState imageManager;
	/**
	 * Thumbnail records keyed by the original image id; the worker thread writes them in
	 * loadThumbnails and reads them in queryImages.
	 */
	private HashMap<Integer, ThumbnailInfo> thumbnailMap = new HashMap<>();

	private int selectedCount = 0;// 已选中的照片
	private int maxSelectCount = 9;

	/**
	 * Created on the main thread, so the no-argument Handler binds to that looper, and
	 * handleMessage runs where touching the ListView is allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				// Rebuilds the rows from the whole shared map each time. An empty map gives a null
				// list, which is passed straight to the adapter.
				buckets = buildBuckets(imageManager.getBucketMap());
				
				photoGridAdapter = new PhotoBucketAdapter(getBaseContext(), buckets, bucketListView);
				bucketListView.setAdapter(photoGridAdapter);
			}
		}
	};

	private void initViews() {		
		// titlebar
		TopBar titlebar = (TopBar)findViewById(AppResources.IdRes2.top_bar);
		titlebar.setMode(1);
		titlebar.getTitle().setText(AppResources.StringRes2.forum_photo_browser);
		
		titlebar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelSelect();
			}
		});
		
		bucketListView = (ListView) findViewById(AppResources.IdRes2.bucket_lv);
	}
	
	private void returnSelected(List<ImageItem> selectedImageList) {
		//reset
		imageManager.reset();
		
		// The list is cast to Serializable, so the caller reads it with getSerializableExtra; the
		// shared state is reset before the result is set.
		Intent intent = new Intent();
		intent.putExtra("KEY_SELECTED_IMAGES", (Serializable) selectedImageList);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void bindListeners() {
		bucketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The bucket's id is the key of its photos in the shared map.
				imageManager.setBucketId(buckets.get(i).getBucketId());

				String bucketId = buckets.get(i).getBucketId();
				// A bucket with an empty id opens nothing.
				if(TextUtils.isEmpty(bucketId)){
					return;
				}
				
                // Passes the album id along with the selected count and the limit read in
                // initData; the answer comes back to onActivityResult under request code 1000.
                Intent intent = new Intent(MSImagePickerActivity.this, MSImageSelectActivity.class);
                intent.putExtra("KEY_SELECTED_BUCKET_ID", bucketId);
                intent.putExtra("KEY_HAS_SELECTED_IMAGE_COUNT", selectedCount);
                intent.putExtra("KEY_SELECTED_MAX_IMAGE_COUNT", maxSelectCount);
                AppLog.info("开始跳转到选择图片页面 ----------- " + bucketId);
				startActivityForResult(intent, 1000);
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		if(intent != null){
			// When the caller sends no extras, the defaults are 0 already selected and at most 9.
			selectedCount = intent.getIntExtra("KEY_HAS_SELECTED_IMAGE_COUNT", 0);
			maxSelectCount = intent.getIntExtra("KEY_SELECTED_MAX_IMAGE_COUNT", 9);	
		}
		
		imageManager = PhotoBucketState.getInstance();
		// A non-empty map from an earlier visit skips the scan and posts message 1 at once.
		if (imageManager.getBucketMap().size() <= 0) {
			loadImages();
		} else {
			handler.sendEmptyMessage(1);
		}
	}
	
	private List<PhotoBucketInfo> buildBuckets(HashMap<String, List<PhotoInfo>> bucketMap){
		AppLog.info("dcc", "getBucketImages *");
		if(bucketMap.size() == 0){
			return null;
		}
       
        List<PhotoBucketInfo> buckets = new ArrayList<PhotoBucketInfo>();
        Set<Map.Entry<String, List<PhotoInfo>>> setsd = bucketMap.entrySet();
        for (Map.Entry<String, List<PhotoInfo>> entry : setsd) {
            PhotoBucketInfo bucket1 = new PhotoBucketInfo();
            List<PhotoInfo> image1 = entry.getValue();
            // Each album's first photo supplies the cover and folder paths plus the name and id.
            // Because the query sorts by DATE_ADDED descending, that photo is the newest in the
            // album. No list is empty, since queryImages creates each one with a photo in it.
            // Album order follows HashMap iteration, so it is unspecified.
            bucket1.setCoverPath(image1.get(0).getName());
            bucket1.setFolderPath(image1.get(0).getThumbPath());
            bucket1.setCount(image1.size());
            bucket1.setBucketName(image1.get(0).getBucketName());
            bucket1.setBucketId(image1.get(0).getBucketId());
            buckets.add(bucket1);
        }
        AppLog.info("dcc", "getBucketImages **");
        
        return buckets;
	}

	private void loadImages(){
		// Without mounted external storage only a toast shows and no message is sent, so the list
		// gets no adapter.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		     // SDCard不存在，使用Toast提示用户
			Toast.makeText(getBaseContext(), "没有插入存储卡", Toast.LENGTH_SHORT).show();
		     return;
		}
		
		// 多线程获取本地数据
		new Thread(new Runnable() {// 开启线程扫描SDCard中的图片
			@Override
			public void run() {
				//获取所有的缩略图
				loadThumbnails();
				
				//查询所有jpeg和png图片
				queryImages();

				// Sent only after both queries finish, so the handler sees the complete map from
				// this scan.
				handler.sendEmptyMessage(1);
			}
		}).start();
	}
	
	private void loadThumbnails() {
		AppLog.info("dcc", "getThumbnailsMap()");

		Uri uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
		ContentResolver contentResolver = getBaseContext().getContentResolver();
		// Sorted by IMAGE_ID ascending. If an image has several thumbnail rows, each later put
		// overwrites the earlier one, so the last row for that id wins.
		Cursor cursor = contentResolver.query(uri, null, null, null, MediaStore.Images.Thumbnails.IMAGE_ID + " ASC");

		while (cursor.moveToNext()) {
			String thumail_path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
			int thumail_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID));
			int _id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));

			ThumbnailInfo thumbnail = new ThumbnailInfo(thumail_id, _id, thumail_path);
			thumbnailMap.put(_id, thumbnail);
		}

		cursor.close();
	}

	private void queryImages() {
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = getBaseContext().getContentResolver();

		String[] select_type = new String[] { "image/jpeg", "image/png" };
		// The selection of two MIME_TYPE tests joined by "or", with the two arguments, keeps only
		// JPEG and PNG rows, newest first.
		Cursor mCursor = mContentResolver.query(mImageUri, null,
				MediaStore.Images.Media.MIME_TYPE + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE + "=?", select_type,
				MediaStore.Images.Media.DATE_ADDED + " desc ");

		String filePath, bucketId, bucketName;
		int imageId;
		while (mCursor.moveToNext()) {
			filePath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
			imageId = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images.Media._ID));

			bucketName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
			bucketId = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
			
			//get thumbnail
			ThumbnailInfo thumbnail = thumbnailMap.get(imageId);
			// A thumbnail whose file no longer exists is dropped, so that PhotoInfo gets null
			// instead.
			if(thumbnail != null){
				String thumbPath = thumbnail.getPath();
				File thumbImage = new File(thumbPath);
				if(!thumbImage.exists()){
					thumbnail = null;
				}
			}

			HashMap<String, List<PhotoInfo>> bucketMap = imageManager.getBucketMap();
			// Groups by BUCKET_ID: the first photo seen for an id starts a new list and later ones
			// are appended, which keeps the descending date order.
			if (!bucketMap.containsKey(bucketId)) { // 如果是新相册，具有新的ID
				List<PhotoInfo> photoList = new ArrayList<PhotoInfo>(); // 相册列表
				photoList.add(new PhotoInfo(imageId, filePath, thumbnail, bucketId, bucketName)); // 添加该相册拍摄的第一张照片

				bucketMap.put(bucketId, photoList);// 添加进MAP
			} else {
				PhotoInfo pi = new PhotoInfo(imageId, filePath, thumbnail, bucketId, bucketName);
				bucketMap.get(bucketId).add(pi);
			}
		}

		mCursor.close();
	}
	
	//取消操作
	private void cancelSelect(){
		// Resets the singleton on this exit, just as returnSelected does.
		imageManager.reset();
		
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//选择多张图片
		if(requestCode == 1000
				&& resultCode == RESULT_OK
				&& data.hasExtra("KEY_SELECTED_IMAGE_LIST")){
			// Reached only for request 1000 with RESULT_OK and a KEY_SELECTED_IMAGE_LIST extra.
			// Any other result, such as a back press on the album screen, leaves this picker open.
			// A null list is treated as a cancel.
			List<ImageItem> selectedImageList = (List<ImageItem>)data.getSerializableExtra("KEY_SELECTED_IMAGE_LIST");
			if(selectedImageList == null){
				cancelSelect();
			}else{
				returnSelected(selectedImageList);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//加载布局
		setContentView(AppResources.LayoutRes.activity_msphoto_picker);
		
		initViews();
		bindListeners();
		initData();
	}
}
