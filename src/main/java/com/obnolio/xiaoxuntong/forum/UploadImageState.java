/*
 * Lazily created singleton holding the image list, path list and count for the current image
 * upload. saveState and restoreState carry only the image list through a map under IMAGE_LIST; the
 * path list and count are not saved.
 */
package com.obnolio.xiaoxuntong.forum;

import java.util.HashMap;
import java.util.List;

public class UploadImageState {

	private static UploadImageState instance = null;
	private List<ForumImage> imageList = null;
	private List<String> pathList = null;
	private int limit = 0;
	private int count = 0;

	private UploadImageState() {

	}

	public static UploadImageState getInstance() {
		if (null == instance) {
			instance = new UploadImageState();
		}
		return UploadImageState.instance;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void saveState(HashMap<String, Object> map) {
		map.put("IMAGE_LIST", imageList);
	}

	public void setImageList(List<ForumImage> list) {
		imageList = list;
	}

	public int getCount() {
		return count;
	}

	public void restoreState(HashMap<String, Object> map) {
		// Unchecked cast of the stored object; if the key is missing, imageList becomes null.
		imageList = (List<ForumImage>) map.get("IMAGE_LIST");
	}

	public void setPathList(List<String> list) {
		pathList = list;
	}

	public List<ForumImage> getImageList() {
		return this.imageList;
	}

	public List<String> getPathList() {
		return pathList;
	}
}
