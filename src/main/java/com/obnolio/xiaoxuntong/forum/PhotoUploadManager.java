/*
 * Singleton holding the draft text and the list of UploadImageInfo entries for a forum post, and
 * turning that list into parallel byte and type arrays for upload. An entry with isSelected false
 * acts as a placeholder: the constructor and clearData each add one, and getImageBytes and
 * getImageTypes skip the last entry when it is unselected. saveState and restoreState carry index
 * and the list through a map, and getImageBytes reads each file synchronously on the caller's
 * thread.
 */
package com.obnolio.xiaoxuntong.forum;

import android.text.TextUtils;

import com.obnolio.xiaoxuntong.util.AppLog;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 保存待上传图片列表及相关状态的单例
 */
public class PhotoUploadManager {


    private static PhotoUploadManager instance;

    /**
     * Every new instance starts with a one-entry list holding an unselected placeholder.
     */
    private PhotoUploadManager() {
        images = new ArrayList<UploadImageInfo>();
        initPlaceholder();
    }

    public static PhotoUploadManager getInstance() {

        if(instance == null) {
            instance = new PhotoUploadManager();
        }
        return instance;
    }

    private String content;
    private List<UploadImageInfo> images = null;
    /**
     * Only stored here: reset to 0 by clearData and carried through saveState and restoreState,
     * never used to index images.
     */
    private int index = 0;

    private byte[][] imageBytes = null;
    private String[] imageTypes = null;

    private boolean allowEdit = false;

    private boolean hasChanged;

    /**
     * Entry i's file bytes go to element i and its raw suffix to imageTypes[i]; returns null when
     * no entry remains to read.
     */
    public byte[][] getImageBytes() {


        if(images.size() <= 0) {
            return null;
        }
        int count = images.size();
        // Only the last entry is tested: with three entries whose last is unselected, count
        // becomes 2 and two files are read, while an unselected entry elsewhere is still read.
        if(!images.get(count - 1).isSelected()) {
            count = count - 1;
        }
        if(count <= 0) {
            return null;
        }
        imageBytes = new byte[count][];
        // This also overwrites imageTypes with the suffixes, without the "webp" default that
        // getImageTypes applies.
        imageTypes = new String[count];

        for(int i = 0; i < count; i++){
             UploadImageInfo info = images.get(i);
             imageBytes[i] = readImageBytes(info);
             imageTypes[i] = info.getImageSuffix();
        }

        return imageBytes;
    }

    /**
     * 获取图片的格式，例如 gif jpeg之类
     */
    public String[] getImageTypes() {

        if(images.size() <= 0) {
            return null;
        }
        // Same count rule as getImageBytes, so the two arrays line up index for index.
        int count = images.size();
        if(!images.get(count - 1).isSelected()) {
            count = count - 1;
        }
        if(count <= 0) {
            return null;
        }
        imageTypes = new String[count];

        for(int i = 0; i < count; i++){
            UploadImageInfo info = images.get(i);
            if(TextUtils.isEmpty(info.getImageSuffix())) {
                imageTypes[i] = "webp"; // 未设置时默认使用webp
            }else {
                imageTypes[i] = info.getImageSuffix();
            }

        }

        return imageTypes;
    }

    /**
     * 填入字符
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 填入图片数据
     */
    public void setImages(List<UploadImageInfo> images) {
        // Replaces the list reference without copying it or adding a placeholder.
        this.images = images;
    }

    public void clearData() {
        AppLog.info("dcc", "clearData");

        this.content = "";
        // Clears the current list in place, which also empties any list a caller got from
        // getImages or passed to setImages, then adds one fresh placeholder.
        images.clear();
        index = 0; // 位置恢复到0
        initPlaceholder();

    }

    public String getContent() {
        return this.content;
    }

    /**
     * Expects the keys saveState writes; a missing index key makes the Integer unboxing throw, and
     * a missing images key leaves images null.
     */
    public void restoreState(HashMap<String, Object> icicle){

        index = (Integer) icicle.get("index");
        images = (List<UploadImageInfo>) icicle.get("images");

    }

    public void saveState(HashMap<String, Object> map) {
        // Stores the live list object, not a copy, so later edits show up in the map too.
        map.put("index", index);
        map.put("images", images);
    }

    /**
     * Returns true when any entry, placeholder included, has isSelected false, so a list fresh
     * from the constructor or clearData already gives true.
     */
    public boolean hasPickedImage() {
        boolean b = false;

        for (int i = 0; i < images.size(); i++) {
            UploadImageInfo info = images.get(i);
            if(!info.isSelected()) {
                b = true;
            }
        }
        return b;
    }

    /**
     * 统计 isSelected 为 true 的条目数量
     */
    public int countPlaceholders() {
        int count = 0;

        for(int i = 0; i < images.size(); i++) {
            UploadImageInfo info = images.get(i);
            if(info.isSelected()) {
                count++;
            }
        }
        return count;
    }

    public void addPlaceholder() {
        UploadImageInfo info = new UploadImageInfo();
        info.setSelected(false); // 占位符， 不是被选中了
        images.add(info);
    }

    public int getIndex(){
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setAllowEdit(boolean editable) {
        this.allowEdit = editable;
    }

    public boolean isAllowEdit() {
        return this.allowEdit;
    }

    public List<UploadImageInfo> getImages() {
        return images;
    }

    /**
     * 判断该路径是否已在图片列表中
     */
    public boolean containsPath(String path) {
        boolean result = false;

        // Null or empty paths never match; otherwise entries are compared by exact equality of
        // their local path.
        if(path == null || "".equals(path)) {
            return result;
        }

        for(int i = 0; i < images.size(); i++) {

            UploadImageInfo info = images.get(i);
            if(path.equals(info.getLocalPath())) {
                return true;
            }
        }


        return result;
    }

    public boolean isChanged() {

        return this.hasChanged;
    }

    public void setHasChanged(boolean b) {

        this.hasChanged = b;
    }

    /**
     * 读取 图片的字节数据
     */
    private byte[] readImageBytes(UploadImageInfo info) {
        FileInputStream fin = null;
        byte[] imageBytes = null;
        try {
            AppLog.info("TakePhoto", "upload image.Path=" + info.getLocalPath());
            String path = info.getLocalPath();

            // The array is sized by available() and filled by one read; any exception is printed
            // and whatever imageBytes holds then is returned, null if the file could not be
            // opened.
            fin = new FileInputStream(path);
            imageBytes = new byte[fin.available()];
            // 将文件内容写入字节数组
            fin.read(imageBytes);
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return imageBytes;

    }

    /**
     * 初始化占位符
     */
    private void initPlaceholder() {
        UploadImageInfo info = new UploadImageInfo();
        info.setSelected(false);
        images.add(info);
    }

}
