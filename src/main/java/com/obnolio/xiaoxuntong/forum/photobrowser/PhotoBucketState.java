/*
 * Keeps the photo picker's shared state in one lazily created instance: the open bucket's id, a
 * map from bucket id to its photos, the selected photos, and the caller's from state, scroll
 * position and maximum count. saveState and restoreState copy the from state, bucket id and bucket
 * map into and out of a caller-supplied HashMap under fixed keys. Selected photos, scroll position
 * and max count are not part of that HashMap.
 */
package com.obnolio.xiaoxuntong.forum.photobrowser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PhotoBucketState {

    private String bucketId = null;
    private HashMap<String, List<PhotoInfo>> bucketMap = null;

    /**
     * getSelectedPhotos returns this list itself, so callers add and remove selections directly on
     * it.
     */
    private List<PhotoInfo> selectedPhotos = new ArrayList<PhotoInfo>();

    private int fromState = 0;
    private int scrollPosition = 0;
    private int maxCount = 0;

    private static PhotoBucketState instance = null;

    private PhotoBucketState() {
        if (bucketMap == null) {
            bucketMap = new HashMap<String, List<PhotoInfo>>();
        }
    }

    public static PhotoBucketState getInstance() {
        if (instance == null) {
            instance = new PhotoBucketState();
        }
        return instance;
    }

    /**
     * Searches only the selected photos, not the bucket map, and returns the first with a matching
     * id or null.
     */
    public PhotoInfo findById(int photoId) {
        Iterator<PhotoInfo> it = this.selectedPhotos.iterator();
        while (it.hasNext()) {
            PhotoInfo p = it.next();
            if (p.getId() == photoId) {
                return p;
            }
        }
        return null;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void saveState(HashMap<String, Object> state) {
        state.put("photo_from_state", this.fromState);
        state.put("selected_bucket_id_string", this.bucketId);
        state.put("selected_bucket_map", this.bucketMap);
    }

    public String getBucketId() {
        return this.bucketId;
    }

    public void setFromState(int fromState) {
        this.fromState = fromState;
    }

    public void restoreState(HashMap<String, Object> state) {
        // Expects a map filled by saveState: if photo_from_state is missing, get returns null and
        // unboxing it to int throws NullPointerException.
        this.fromState = (Integer) state.get("photo_from_state");
        this.bucketId = (String) state.get("selected_bucket_id_string");
        // The stored map object is adopted as it is, so later changes made through getBucketMap
        // act on that same map.
        this.bucketMap = (HashMap<String, List<PhotoInfo>>) state.get("selected_bucket_map");
    }

    public HashMap<String, List<PhotoInfo>> getBucketMap() {
        return this.bucketMap;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    /**
     * Empties the bucket map and selection and clears the bucket id; fromState, scrollPosition and
     * maxCount keep their values.
     */
    public void reset() {
        this.bucketMap.clear();
        this.selectedPhotos.clear();
        this.bucketId = null;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public List<PhotoInfo> getSelectedPhotos() {
        return this.selectedPhotos;
    }

    public int getFromState() {
        return this.fromState;
    }

    public int getScrollPosition() {
        return this.scrollPosition;
    }

    public int getMaxCount() {
        return this.maxCount;
    }
}
