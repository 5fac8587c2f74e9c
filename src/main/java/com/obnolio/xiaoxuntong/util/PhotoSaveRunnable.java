/*
 * Saves a re-encoded copy of an image file and its thumbnail to the user's picture directory, then
 * reads the saved copy back as bytes and hands bytes and path to the callback. run does these
 * steps in that order on whatever thread executes it. The bitmap given to the constructor is used
 * only for the thumbnail's width and height.
 */
package com.obnolio.xiaoxuntong.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.obnolio.xiaoxuntong.contact.UserInfoManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

public class PhotoSaveRunnable implements Runnable {
    private String filePath;
    private Bitmap bitmap;
    private DataCallback callback;

    public PhotoSaveRunnable(String filePath, Bitmap bitmap, DataCallback callback) {
        this.filePath = filePath;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    /**
     * Names the file userId_millis.webp, so two saves by one user in the same millisecond share a
     * name. The image is loaded with 720 as the size argument and saved at quality 80; the
     * thumbnail is cut from it at the given bitmap's size and saved under
     * AppUtils.getThumbFileName(name). Both bitmaps are recycled only after both saves. The
     * returned path joins dir and name directly, so dir must end with a separator.
     */
    private String saveCompressedCopy() {
        AppLog.info("dcc", "getSavedFilePath()");
        Date date = new Date(System.currentTimeMillis());
        String name = new StringBuffer().append(UserInfoManager.getInstance().getUserInfo().getUserId()).append(
                "_").append(date.getTime()).append(".webp").toString();
        String dir = UserInfoManager.getInstance().getPicDir();

        int w = 720;
        Bitmap mainBmap = ImageUtils.loadBitmap(filePath, w);
        ImageUtils.saveBitmap(mainBmap, dir, name, 80);

        Bitmap thumbBmap = ThumbnailUtils.extractThumbnail(mainBmap,
                bitmap.getWidth(), bitmap.getHeight());
        ImageUtils.saveBitmap(thumbBmap, dir, AppUtils.getThumbFileName(name), 80);

        if (thumbBmap != null && !thumbBmap.isRecycled()) {
            thumbBmap.recycle();
        }
        if (mainBmap != null && !mainBmap.isRecycled()) {
            mainBmap.recycle();
        }

        return dir + name;
    }
    
    private byte[] readFileBytes(String filePath) {
        AppLog.info("dcc", "getData()");
        byte[] data = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            // The buffer is sized from available() and filled by a single read. On failure this
            // returns null.
            data = new byte[fis.available()];
            fis.read(data);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    @Override
    public void run() {
        AppLog.info("dcc", "PhotoDataRunnable run() start. , path=" + filePath);
        String newPath = saveCompressedCopy();
        // data is null when reading fails, and the callback still receives it along with the path.
        byte[] data = readFileBytes(newPath);
        if (callback != null) {
            callback.onDataLoaded(data, newPath);
        }
        AppLog.info("dcc", "PhotoDataRunnable run() end. , path=" + filePath);
    }

    public interface DataCallback {
        public void onDataLoaded(byte[] data, String path);
    }
}
