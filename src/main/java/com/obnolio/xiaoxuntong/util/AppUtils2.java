/*
 * Holds static helpers for the homework screens: a subject table built once from array resources,
 * joining of selected tree node names into one string, sorting photo, audio and video attachments
 * into an upload parameter map, and small screen, clipboard, preference, animation and JSON
 * helpers. Many helpers reach the current activity through Engine or the application through
 * MSApplication, so those must be set up before the helpers are called. The two upload collectors
 * fill a TreeMap and report through a callback, either at once or after image compression
 * finishes. subjectPicks is shared state that the subject lookups read.
 */
package com.obnolio.xiaoxuntong.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.model.homework.MSHomeworkDraftInterface;
import com.obnolio.xiaoxuntong.model.homework.MSHomeworkSubjectPickData;
import com.obnolio.xiaoxuntong.model.homework.json.MSFilesBean;
import com.obnolio.xiaoxuntong.model.homework.json.MSResponse;
import com.obnolio.xiaoxuntong.adapter4.TreeNode;
import com.obnolio.xiaoxuntong.util.image.ImageCompressor;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils2 {

	/**
	 * Filled once by the static block below and read by findSubjectPick and getSubjectName; it is
	 * a public mutable list, so a change by any caller is seen by both lookups.
	 */
	public final static List<MSHomeworkSubjectPickData> subjectPicks = new ArrayList<>();
	
	static {
		// Subject type codes paired by index with the two string arrays below: the i-th code gets
		// the i-th entry of each array, so both resource arrays need at least ten entries or
		// loading the class throws ArrayIndexOutOfBoundsException.
		final int[] subjectTypes = {3, 2, 4, 12, 10, 13, 16, 9, 14, 0};
		
		// Runs when the class is first loaded, so MSApplication.getInstance() must already return
		// the application by then.
		MSApplication app = MSApplication.getInstance();
		Context context = app.getBaseContext();
		Resources res = context.getResources();
		final String[] subjectList = res.getStringArray(AppResources.ArrayRes.homework_subject_list);
		final String[] subjectNameList = res.getStringArray(AppResources.ArrayRes.homework_subject_name_list);
        for (int i = 0; i < subjectTypes.length; i++) {
            int subjectType = subjectTypes[i];
            String content = subjectList[i];
            String name = subjectNameList[i];
            subjectPicks.add(new MSHomeworkSubjectPickData(subjectType, name, content));
        }
	}
	
    /**dp转px*/
    public static int dpToPx(Context context, float dpValue) {
        // Scales by display density and adds 0.5 before the int cast, so positive results round to
        // nearest; e.g. 10.3 dp at density 2.0 gives 20.6 + 0.5 = 21.1, returned as 21.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    
	/**
	 * Linear scan that returns the first entry whose type matches, or null when none does, e.g.
	 * for a type not among the ten codes.
	 */
	public static MSHomeworkSubjectPickData findSubjectPick(int subjectType) {
        for (MSHomeworkSubjectPickData subjectPickData : subjectPicks) {
            if (subjectPickData.getSubjectType() == subjectType) {
                return subjectPickData;
            }
        }
        
        return null;
    }
	
    /**
     * Builds an item whose thumbnail path is the given path and whose original path has every
     * "_thumbnail" removed; e.g. "/p/a_thumbnail.jpg" gives original "/p/a.jpg". A path without
     * the marker gets an empty original path, and a null or empty path gives null.
     */
    public static ImageItem createPhotoItem(String localImagePath) {
        if (TextUtils.isEmpty(localImagePath)) {
            return null;
        }

        String originImagePath = "";
        int index = localImagePath.indexOf("_thumbnail");
        if (index >= 0) {
            originImagePath = localImagePath.replace("_thumbnail", "");
        }

        AppLog.verbose("TakePhoto", "originImagePath=" + originImagePath + " ThumImagePath=" + localImagePath);
        ImageItem item = new ImageItem(originImagePath, localImagePath);
        return item;
    }
    
    /**
     * Same first-match scan as findSubjectPick, but it skips null entries and falls back to
     * defName instead of null.
     */
    public static String getSubjectName(int subjectType, String defName) {
        for (MSHomeworkSubjectPickData subjectPickData : subjectPicks) {
            if (subjectPickData != null && subjectPickData.getSubjectType() == subjectType) {
                 return subjectPickData.getSubjectName();
            }
        }
        return defName;
    }
    
    public static String getSubjectNameOrNull(int subjectType) {
        return getSubjectName(subjectType, null);
    }
    
    public static String formatTime(long timestamp) {
        // Calendar.getInstance uses the device's default time zone, so one timestamp formats to
        // different wall-clock text in other zones; the result has minute precision.
        Calendar cal= Calendar.getInstance();
        cal.setTimeInMillis(timestamp);

        Date date = cal.getTime();

        // 设置日期格式
        String pattern = "yyyy-MM-dd HH:mm";
        String currentTime = AppUtils.formatDateWithPattern(date, pattern);
        return currentTime;
    }

    /**
     * 把选中节点的名字拼接起来，用顿号分开
     */
    public static String joinNodeNames(TreeNode root) {
        String splitter = "、";
        return joinNodeNamesWith(root, splitter);
    }

    /**
     * Walks the tree with a fresh dedup list for each call, then drops the one separator the walk
     * leaves after the last name; e.g. names A and B give "A、B、", trimmed to "A、B". With nothing
     * selected the buffer is empty and "" is returned.
     */
    public static String joinNodeNamesWith(TreeNode root, String splitter) {
        StringBuffer sb = new StringBuffer();
        // Keys of third-level nodes already written, shared by every recursive call of this one
        // join, so a node reached under several parents is listed once.
        List<Long> вошелDevList = new ArrayList<Long>();
        appendNodeNames(вошелDevList, root, sb, splitter);
        if (sb.length() > 0) {
            return sb.substring(0, sb.length() - splitter.length());
        }
        return "";
    }

    /**
     * Recurses only into children of depth below 1; for a child at depth 1 or more it looks two
     * levels down instead of recursing, so deeper nodes are never visited. A non-null node must
     * return a non-null children list, since that list is iterated without a check.
     */
    private static void appendNodeNames(List<Long> đãVàoCácViTríTrên, TreeNode node, StringBuffer sb, String splitter) {
        if (node != null) {
            List<TreeNode> childrens = node.getChildren();
            for (TreeNode child : childrens) {
                if (child.getDepth() < 1) {
                    appendNodeNames(đãVàoCácViTríTrên, child, sb, splitter);
                } else {
                    if (null != child.getChildren()) {
                        for (TreeNode grand : child.getChildren()) {
                            // A checked second-level node is written by name without the dedup
                            // list, and its own children are then passed over below because
                            // parentChosen is true.
                            if (grand.isChecked() == true) {
                                sb.append(grand.getName());
                                sb.append(splitter);
                            }
                            // When the user does not select by group, individually checked
                            // third-level nodes are listed too; with group selection only
                            // second-level names appear. getUserInfo() must return non-null here.
                            if (!UserInfoManager.getInstance().getUserInfo().isSelectByGroup()) { 
                                if (grand.getChildren() != null) {
                                    // 父节点未选中时，列出单独选中且未重复的子节点
                                    for (TreeNode great : grand.getChildren()) {
                                        boolean selected = false;
                                        boolean parentChosen = false;
                                        long id = 0l;
                                        parentChosen = grand.isChecked();
                                        selected = great.isChecked(); 
                                        // The dedup key is the node's order when it is nonzero,
                                        // otherwise its id, so two nodes sharing an order value
                                        // count as one.
                                        if (great.getOrder() != 0l ) { 
                                            id = great.getOrder(); 
                                        } else { 
                                            id = great.getId();
                                        } 
                                        // A key is recorded only when its node is actually
                                        // written, so an unchecked node does not block a later
                                        // checked node with the same key.
                                        if(!đãVàoCácViTríTrên.contains(id) ) { 
                                            if (!parentChosen && selected) { 
                                                đãVàoCácViTríTrên.add(id);
                                                sb.append(great.getName());
                                                sb.append(splitter); 
                                            } 
                                        } 
                                    }
                                } 
                            } 
                             
                        } 
                    }

                } 
            } 
        } 
    }

    /**
     * Sorts attachments into three callback outputs: a TreeMap of local files to upload (keys
     * "audio" and "img_1", "img_2", ...), thumbnail paths of images that are already web URLs, and
     * the audio URL when the audio is already remote. When neither images nor audio are given, the
     * callback gets three nulls.
     */
    public static void collectUploadParts(List<ImageItem> datas, String audioPath, 
        final FileUploadCallback callback) {
        if ((datas != null && datas.size() != 0) || !TextUtils.isEmpty(audioPath)) {
            
            final TreeMap<String, Object> params = new TreeMap<String, Object>();
            final StringBuilder urlbuilder = new StringBuilder();
            final List<String> thumbFileKeyList = new ArrayList<>();

            // 处理音频
            if (!TextUtils.isEmpty(audioPath)) {
                // A remote audio path is passed on as the URL string instead of being uploaded; a
                // local one becomes a File under "audio".
                if (AppUtils.isWebUrl(audioPath)) {
                    urlbuilder.append(audioPath);
                } else {
                    File audioFile = new File(audioPath);
                    params.put("audio", audioFile);
                }

            }
            
            // Reached only with audio present; params are passed as they are, even when empty,
            // unlike the no-local-image branch below.
            if (datas == null) {
                if (callback != null) {
                    callback.onSuccess(params, thumbFileKeyList, urlbuilder.toString());
                }
                return;
            }
            
            final List<File> uploadFiles = new ArrayList<>();
            // Null items and empty paths are skipped; for an item whose path is a web URL, its
            // thumb path is kept rather than its path.
            for (ImageItem item : datas) {
                if (item == null) {
                    continue;
                }
                
                String path = item.getPath();
                if (TextUtils.isEmpty(path)) {
                    continue;
                }

                if (AppUtils.isWebUrl(path)) {
                    String picUrl = item.getThumbPath();
                    thumbFileKeyList.add(picUrl);
                } else {
                    uploadFiles.add(new File(path));
                }
            }
            
            int fileSize = uploadFiles.size();
            // With no local image to compress, the callback fires at once and an empty map is sent
            // as null; e.g. remote audio plus only remote images gives (null, thumbs, audioUrl).
            if (fileSize == 0) {
                if (callback != null) {
                    callback.onSuccess(params.size() == 0 ? null : params, thumbFileKeyList, urlbuilder.toString());
                }
                return;
            }
            
            // Images are compressed to WEBP through ImageCompressor, and the callback fires from
            // its result callback, not from this method; Engine must hold a current activity.
            ImageCompressor.from(Engine.getInstance().getActivity().getApplicationContext())
                .load(uploadFiles)
                .setFormat(ImageType.WEBP)
                .compress(new ImageCompressor.CompressCallback() {
                    @Override
                    public void onStart() {
                        
                    }
                    
                    @Override
                    public void onSuccess(List<File> result) {
                        // Keys follow the result order starting at 1; the map sorts keys as
                        // strings, so with ten or more images "img_10" comes before "img_2".
                        for (int i = 0; i < result.size(); i++) {
                            File file = result.get(i);
                            AppLog.info("file ---------- " + file);
                            params.put("img_" + (i+1), file);
                        }
                        
                        if (callback != null) {
                            callback.onSuccess(params, thumbFileKeyList, urlbuilder.toString());
                        }
                    }
                    
                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            // On compression failure only the error is reported; the collected
                            // params and URL are not passed on.
                            callback.onError(e);
                        }
                     }
                });

        } else {
            if (callback != null) {
                callback.onSuccess(null, null, null);
            }
        }
    }

    /**
     * Same flow as collectUploadParts, plus a local video under the key "video"; a video path that
     * is a web URL is neither uploaded nor passed on. The last callback argument is "" whenever
     * any input is given and null when none is.
     */
    public static void collectUploadMedia(List<ImageItem> images, String audioPath, String videoPath, 
        final MediaUploadCallback callback) {
        if ((images != null && images.size() != 0) || !TextUtils.isEmpty(audioPath) || !TextUtils.isEmpty(videoPath)) {
            
            final TreeMap<String, Object> params = new TreeMap<String, Object>();
            final StringBuilder urlbuilder = new StringBuilder();
            final List<String> thumbFileKeyList = new ArrayList<>();

            // 处理音频
            if (!TextUtils.isEmpty(audioPath)) {
                if (AppUtils.isWebUrl(audioPath)) {
                    urlbuilder.append(audioPath);
                } else {
                    File audioFile = new File(audioPath);
                    params.put("audio", audioFile);
                }
            }
            
            // 处理视频：只上传本地视频文件
            if (!TextUtils.isEmpty(videoPath) && !AppUtils.isWebUrl(videoPath)) {
                File videoFile = new File(videoPath);
                params.put("video", videoFile);
            }
                
            
            // Reached only when audio or video was given; params are passed as they are, even when
            // empty.
            if (images == null) {
                if (callback != null) {
                    callback.onSuccess(params, thumbFileKeyList, urlbuilder.toString(), "");
                }
                return;
            }
            
            final List<File> uploadFiles = new ArrayList<>();
            for (ImageItem item : images) {
                if (item == null) {
                    continue;
                }
                
                String path = item.getPath();
                if (TextUtils.isEmpty(path)) {
                    continue;
                }

                if (AppUtils.isWebUrl(path)) {
                    String picUrl = item.getThumbPath();
                    thumbFileKeyList.add(picUrl);
                } else {
                    uploadFiles.add(new File(path));
                }
            }
            
            int fileSize = uploadFiles.size();
            // Without local images an empty map is reported as null; e.g. an empty image list and
            // only a remote video give (null, [], "", "").
            if (fileSize == 0) {
                if (callback != null) {
                    callback.onSuccess(params.size() == 0 ? null : params, thumbFileKeyList, urlbuilder.toString(), "");
                }
                return;
            }
            

            ImageCompressor.from(Engine.getInstance().getActivity().getApplicationContext())
                .load(uploadFiles)
                .setFormat(ImageType.WEBP)
                .compress(new ImageCompressor.CompressCallback() {
                    @Override
                    public void onStart() {
                        
                    }
                    
                    @Override
                    public void onSuccess(List<File> result) {
                        for (int i = 0; i < result.size(); i++) {
                            File file = result.get(i);
                            AppLog.info("file ---------- " + file);
                            // Numbered in result order from 1, next to any "audio" and "video"
                            // keys already in the map.
                            params.put("img_" + (i+1), file);
                        }
                        
                        if (callback != null) {
                            callback.onSuccess(params, thumbFileKeyList, urlbuilder.toString(), "");
                        }
                    }
                    
                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
            

        } else {
            if (callback != null) {
                callback.onSuccess(null, null, null, null);
            }
        }
    }
    
	public static void hideKeyboard() {
        // Uses the decor view's window token of the current activity, so the keyboard is hidden
        // whichever view has focus; a null manager makes this a no-op.
        InputMethodManager imm = (InputMethodManager)Engine.getInstance().getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(Engine.getInstance().getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }
	
	public static boolean hasClipboardText() {
		// Reads through the older android.text.ClipboardManager obtained from the current
		// activity.
		ClipboardManager cmb = (ClipboardManager) Engine.getInstance().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        return cmb.hasText();
    }

    public static String getClipboardText() {
        ClipboardManager cmb = (ClipboardManager) Engine.getInstance().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's CharSequence is turned into a plain String, so any styling it carried is
        // dropped.
        CharSequence text = cmb.getText();
        return text.toString();
    }
    
	public static boolean isDraftEmpty(MSHomeworkDraftInterface draft) {
	    return draft.isEmpty();
	}

	public static interface FileUploadCallback {
        /**
         * The upload map may be null, the thumbnail paths belong to remote images, and audioUrl is
         * the remote audio URL or "".
         */
        public void onSuccess(TreeMap<String, Object> params, List<String> thumbFileKeyList, String audioUrl);
        public void onError(Throwable t);
    }
	
	public static interface MediaUploadCallback {
        public void onSuccess(TreeMap<String, Object> params, List<String> thumbFileKeyList, String audioUrl, String videoUrl);
        public void onError(Throwable t);
    }

	@ColorInt
	public static int getColorValue(@ColorRes int resid) {
		Context context = MSApplication.getInstance().getApplicationContext();
		// The one-argument getColor on the application's resources resolves the color without any
		// activity theme.
		return context.getResources().getColor(resid);
	}

	public static int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		// Pixel size of the current activity's default display as filled in by getMetrics;
		// getScreenHeight reads the same metrics.
		Engine.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	public static int getScreenHeight() { 
        DisplayMetrics dm = new DisplayMetrics();
        Engine.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
	
	public static String getAppString(@StringRes int stringId) {
        return MSApplication.getInstance().getApplicationContext().getString(stringId);
    }
	
	/**
	 * A null TextView is a no-op; null or empty text shows the placeholder in the receiver-count
	 * color and otherwise the text in the primary homework color, so each call also resets the
	 * color.
	 */
	public static void setTextOrPlaceholder(TextView textView, String str, String placehoder) {
		if (textView == null) {
			return;
		}
		
		if (TextUtils.isEmpty(str)) {
			textView.setTextColor(getColorValue(AppResources.ColorRes2.selected_receiver_count_color));
			textView.setText(placehoder);
		} else {
			textView.setTextColor(getColorValue(AppResources.ColorRes2.homework_primary_color));
			textView.setText(str);
		}
	}
	
	public static void saveSubjectType(int subjectType) {
		// The preference file name and key are the same string, shared with getSavedSubjectType;
		// commit writes synchronously and its success flag is not checked.
		SharedPreferences.Editor editor = MSApplication.getInstance().getSharedPreferences("PreferenceKeyForSubject", Context.MODE_PRIVATE).edit();
		editor.putInt("PreferenceKeyForSubject", subjectType);
		editor.commit();
	}

	public static int getSavedSubjectType() {
		SharedPreferences pref = MSApplication.getInstance().getSharedPreferences("PreferenceKeyForSubject", Context.MODE_PRIVATE);
		// -1 means no subject has been saved yet, and it matches no code in subjectPicks.
		return pref.getInt("PreferenceKeyForSubject", -1);
	}

    /**
     * 移除文件名中的 _thumbnail 串，以获得原文件名
     */
	public static String stripThumbnailSuffix(String localImagePath) {
        // Unlike createPhotoItem, this strips the marker only when a dot follows it, e.g.
        // "/p/a_thumbnail.webp" becomes "/p/a.webp", and otherwise returns the path unchanged;
        // null or empty input gives null.
        if (TextUtils.isEmpty(localImagePath)) {
            return null;
        }

        if (localImagePath.contains("_thumbnail.")) {
            return localImagePath.replace("_thumbnail.", ".");
		} else {
            return localImagePath;
		}
	}

	public static List<String> toFileExtensions(List<String> fileNames) {
	    // Null or empty input gives null, not an empty list; otherwise the result has one entry
	    // for each name, in the same order.
	    if (fileNames == null || fileNames.size() == 0) {
	        return null;
        }

        List<String> result = new ArrayList<>();
        for (String fileName : fileNames) {
            String extension = getFileExtension(fileName);
            if (extension == null) {
                extension = "webp";
            }
            result.add(extension);
        }
        return result;
    }

    /**
     * Matches case-sensitively: word characters, a dot, then a listed extension, keeping the last
     * match. The result is the whole match, e.g. "IMG_1.jpg" gives "IMG_1.jpg", while "a.JPG" or
     * "a.webp" match nothing and give "webp". fileName must be non-null.
     */
    public static String getFileExtension(String fileName) {
        //扩展名
        String extensionName="(avi|mpeg|3gp|mp3|mp4|wav|jpeg|gif|jpg|png|apk|exe|pdf|rar|zip|docx|doc)";
        //定义正则表达式
        String sport_pattern = "[\\w]+[.]" + extensionName;
        //初始化Pattern对象,将正则表达式编译
        Pattern pattern = Pattern.compile(sport_pattern);
        //匹配验证内容
        Matcher matcher = pattern.matcher(fileName);
        String substring = "webp";
        // Each find starts after the previous match, so for "x.zip/y.png" the value returned is
        // "y.png".
        while(matcher.find()){
            substring = matcher.group();
            AppLog.info("substring:", substring);
        }

        return substring;
    }

    public static TranslateAnimation createSlideUpAnimation(long duration) {
        TranslateAnimation a;
        // Starts one full own height below its place and moves up to its normal position; X stays
        // fixed.
        a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);  // 设置component slide
        a.setDuration(duration);// 设置component slide 动画的时长
        return a;
    }

    public static TranslateAnimation createSlideDownAnimation(long duration) {
        TranslateAnimation a;
        // Moves from its normal position down by one full own height; X stays fixed.
        a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);  // 设置component slide 动画
        a.setDuration(duration);// 设置component slide 动画的时长
        return a;
    }

    public static MSResponse<MSFilesBean> parseFilesResponse(String json) {
        // Registers the custom adapter so MSFilesBean is read by it rather than by reflection, and
        // the TypeToken keeps the generic type so the payload is built as MSFilesBean.
        Gson gson = new GsonBuilder().registerTypeAdapter(MSFilesBean.class,
                new MSFilesBean.MSFilesBeanAdapter()).create();
        MSResponse<MSFilesBean> filesRes =
                gson.fromJson(json, new TypeToken<MSResponse<MSFilesBean>>() {}.getType());
        return filesRes;
    }

	/**
	 * A new list holding the items from index from up to, not including, to, with to capped at the
	 * list's size.
	 */
	public static <T> List<T> subListCopy(List<T> list, int from, int to) {
		// E.g. a five-item list with from 2 and to 10 copies items 2 to 4; a from below 0 or past
		// the capped end throws IndexOutOfBoundsException.
		return new ArrayList<T>(list.subList(from, Math.min(to, list.size())));
	}

	/** One photo item a path, in order; empty paths are left out. */
	public static List<ImageItem> toPhotoItems(List<String> paths) {
		// Null input gives an empty list rather than null; each item is built by createPhotoItem.
		List<ImageItem> items = new ArrayList<ImageItem>();
		if (paths != null) {
			for (String path : paths) {
				ImageItem item = createPhotoItem(path);
				if (item != null) {
					items.add(item);
				}
			}
		}
		return items;
	}
}
