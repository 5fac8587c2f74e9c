/*
 * Holds the photo results in one eagerly created instance, backed by a Vector so each single add,
 * get or clear is synchronized. findById returns the first result with a matching id, or null.
 * clearData only empties the list, while clearDataAndRecycle first recycles every result's bitmap
 * that is not already recycled.
 */
package com.obnolio.xiaoxuntong.forum.photobrowser;

import android.graphics.Bitmap;

import com.obnolio.xiaoxuntong.util.AppLog;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PhotoResultStore {
    private Vector<PhotoResultInfo> results = new Vector<PhotoResultInfo>();

    private static PhotoResultStore instance = new PhotoResultStore();

    private PhotoResultStore() {
    }

    public static PhotoResultStore getInstance() {
        return instance;
    }

    public PhotoResultInfo findById(int id) {
        Iterator<PhotoResultInfo> it = results.iterator();
        while (it.hasNext()) {
            PhotoResultInfo r = it.next();
            if (r.getId() == id) {
                return r;
            }
        }
        return null;
    }

    /**
     * Returns the live Vector, so callers add results directly to it.
     */
    public List<PhotoResultInfo> getResults() {
        return results;
    }

    public void clearData() {
        AppLog.info("dcc", "clearData");
        results.clear();
    }

    /**
     * Recycling frees the bitmaps' pixels, so results still held elsewhere must not draw their
     * bitmaps afterwards.
     */
    public void clearDataAndRecycle() {
        AppLog.info("dcc", "clearDataAndRecycle");
        PhotoResultInfo pri;
        for (int i = 0; i < results.size(); i++) {
            pri = results.get(i);
            Bitmap bitmap = pri.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                AppLog.info("dcc", "bitmap to be recycle when cleardata func");
                bitmap.recycle();
            }
        }
        results.clear();
    }

}
