/*
 * Lists the device's photo albums, one row per bucket, and lets the user open one. When the shared
 * PhotoBucketState map is empty, a background thread reads the MediaStore. It reads thumbnails
 * first, then JPEG and PNG images, groups the images by bucket id into that map, and posts message
 * 1. The handler then builds the rows on the handler's thread. Tapping a row stores the bucket id
 * in PhotoBucketState and shows screen 75. Back clears the shared selection state, and the
 * instance map hooks save and restore the forum and bucket singletons.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.ForumDao;
import com.obnolio.xiaoxuntong.forum.ForumDbManager;
import com.obnolio.xiaoxuntong.forum.adapter.PhotoBucketAdapter;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoBucketInfo;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoBucketState;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoInfo;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoResultStore;
import com.obnolio.xiaoxuntong.forum.photobrowser.ThumbnailInfo;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BucketListScreen extends BaseScreenFragment {
    public static final String TAG = "BucketListScreen";
    /**
     * Maps a MediaStore image id to its thumbnail. queryThumbnails fills it and queryImages reads
     * it, so it must be filled first.
     */
    private HashMap<Integer, ThumbnailInfo> thumbnails = new HashMap<>();
    private ListView bucketList;
    private PhotoBucketAdapter bucketAdapter;
    /**
     * The rows the adapter shows. They are replaced each time message 1 is handled, and the item
     * click listener reads them by list position.
     */
    private List<PhotoBucketInfo> buckets = new ArrayList<>();
    private PhotoBucketState browser;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1: the bucket map is ready, rebuild the list
            if (msg.what == 1) {
                buckets = buildBuckets(browser.getBucketMap());
                bucketAdapter = new PhotoBucketAdapter(engine.getActivity(), buckets, bucketList);
                bucketList.setAdapter(bucketAdapter);
            }

        }
    };
    /**
     * Set only in single-page mode when the arguments carry singlePage=true. It is forwarded to
     * the next screen on a tap and to ClassForumFragment on back.
     */
    private String targetPage;

    /**
     * Builds one row per map entry, using the entry's first photo for the id, name and cover path, and the list size for the count. Every list that queryImages creates holds at
     * least one photo, so get(0) is safe for those. Row order follows HashMap iteration and is
     * unspecified.
     */
    private List<PhotoBucketInfo> buildBuckets(HashMap<String, List<PhotoInfo>> map) {
        AppLog.info("dcc", "getBucketImages *");
        // An empty map yields null, not an empty list.
        if (map.size() == 0)
            return null;
        List<PhotoBucketInfo> result = new ArrayList<>();
        for (Map.Entry<String, List<PhotoInfo>> entry : map.entrySet()) {
            PhotoBucketInfo item = new PhotoBucketInfo();
            List<PhotoInfo> items = entry.getValue();
            // queryImages reads rows newest first, so items.get(0) is the most recently added
            // photo in each bucket.
            item.setBucketId(items.get(0).getBucketId());
            item.setBucketName(items.get(0).getBucketName());
            item.setCount(items.size());
            item.setCoverPath(items.get(0).getName());
            result.add(item);
        }
        AppLog.info("dcc", "getBucketImages **");
        return result;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void refresh(boolean fromInner) {

    }

    @Override
    public void handleMessage(Bundle data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        boolean single = UserInfoManager.getInstance().getUserInfo().singlePageMode == 1 ? true : false;

        // The two keys are removed after reading, so they are used once and do not apply again
        // when the view is recreated with the same arguments bundle.
        if (single && (args != null) && args.containsKey("singlePage") && args.getBoolean("singlePage")) {
            args.remove("singlePage");
            targetPage = args.getString("targetPage");
            args.remove("targetPage");
        }
        View contentView = inflater.inflate(LayoutRes.screen_bucket_list, container, false);
        TopBar topBar = contentView.findViewById(IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(StringRes2.forum_photo_browser);
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        browser = PhotoBucketState.getInstance();


        // Albums are queried only when the shared map is empty; a map kept in the singleton is
        // shown directly. sendEmptyMessage only queues message 1, so when the handler runs on this
        // thread, the message is handled after onCreateView returns and bucketList is assigned
        // below.
        if (browser.getBucketMap().size() <= 0)
            loadAlbums();
        else
            handler.sendEmptyMessage(1);

        bucketList = contentView.findViewById(IdRes2.bucket_lv);

        bucketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position indexes buckets, the same list the adapter was built from. The chosen
                // bucket id is left in PhotoBucketState for the photo grid to read.
                browser.setBucketId(buckets.get(position).getBucketId());
                Bundle bundle = new Bundle();
                // targetPage goes on to PhotoSelectScreen along with singlePage, so the
                // single-page target carries into the next screen.
                bundle.putSerializable("singlePage", true);
                bundle.putSerializable("targetPage", targetPage);
                engine.setScreenArguments(bundle, PhotoSelectScreen.TAG);
                engine.showScreen(75, true);
            }
        });

        return contentView;
    }

    private void loadAlbums() {

        String status = Environment.getExternalStorageState();

        if (status.equals(Environment.MEDIA_MOUNTED)) {//判断是否有外存储

            // Both queries run off the UI thread. Thumbnails are read before images because
            // queryImages looks each image up in thumbnails. Message 1 hands control back to the
            // handler once the shared map is filled.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    queryThumbnails();
                    queryImages();
                    handler.sendEmptyMessage(1);
                }
            }).start();
        } else {
            // Without mounted external storage nothing is queried and no message is sent, so no
            // adapter is set.
            Toast.makeText(engine.getActivity(), "没有插入存储卡", Toast.LENGTH_SHORT).show();
        }
    }


    private void queryThumbnails() {
        AppLog.info("dcc", "getThumbnailsMap()");

        Uri uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
        ContentResolver cr = engine.getActivity().getContentResolver();
        // Rows arrive in ascending image id. Because put overwrites, when two rows share an image
        // id (say 7), only the later row is kept.
        Cursor cursor = cr.query(uri, null, null, null, MediaStore.Images.Thumbnails.IMAGE_ID + " ASC");

        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
            int thumbId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID));
            int picId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
            ThumbnailInfo thumbnailInfo = new ThumbnailInfo(thumbId, picId, path);
            thumbnails.put(picId, thumbnailInfo);
        }
        cursor.close();
    }

    private void queryImages() {

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = engine.getActivity().getContentResolver();
        // Only JPEG and PNG rows match, newest added first, so each bucket's list ends up in
        // descending date order.
        String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";
        String[] selectionArgs = {"image/jpeg", "image/png"};
        Cursor cursor = cr.query(uri, null, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " desc ");
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            int picId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            String picName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));

            ThumbnailInfo thumb = thumbnails.get(picId);

            if (thumb != null) {
                String thumbPath = thumb.getPath();
                // A thumbnail whose file no longer exists is dropped, and the photo is stored with
                // a null thumbnail.
                if (!new File(thumbPath).exists()) {
                    thumb = null;
                }
            }

            // Photos go straight into the singleton's map; when loadAlbums calls this, that
            // happens on its background thread.
            HashMap<String, List<PhotoInfo>> photoes = browser.getBucketMap();
            // A bucket's list is created holding its first photo, so no list made here is empty.
            if (!photoes.containsKey(bucketId)) {
                List<PhotoInfo> photoInfos = new ArrayList<>();
                PhotoInfo photoInfo = new PhotoInfo(picId, path, thumb, bucketId, picName);
                photoInfos.add(photoInfo);
                photoes.put(bucketId, photoInfos);
            } else {
                PhotoInfo photoInfo = new PhotoInfo(picId, path, thumb, bucketId, picName);
                photoes.get(bucketId).add(photoInfo);
            }
        }

        cursor.close();
    }


    @Override
    public void onBack() {
        browser.reset();
        PhotoResultStore.getInstance().clearDataAndRecycle();
        // A fromState of -1 means a plain goBack. Any other value is used as the screen id to
        // show, with targetPage passed to ClassForumFragment when it is set.
        if (PhotoBucketState.getInstance().getFromState() == -1) {
            engine.goBack();
        } else {
            if (targetPage != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("singlePage", true);
                bundle.putSerializable("targetPage", targetPage);
                engine.setScreenArguments(bundle, ClassForumFragment.TAG);
            }
            engine.showScreen(PhotoBucketState.getInstance().getFromState(), false);
        }
    }

    @Override
    protected void onRestoreInstanceMap(HashMap<String, Object> params) {
        // Reads back the same three stores that onSaveInstanceMap writes into params, in the same
        // order.
        ForumDbManager.getInstance().restoreForums(params);
        ForumDao.getInstance().fromParams(params);
        PhotoBucketState.getInstance().restoreState(params);

    }

    @Override
    protected void onSaveInstanceMap(HashMap<String, Object> params) {
        ForumDbManager.getInstance().exportForums(params);
        ForumDao.getInstance().toParams(params);
        PhotoBucketState.getInstance().saveState(params);
    }
}
