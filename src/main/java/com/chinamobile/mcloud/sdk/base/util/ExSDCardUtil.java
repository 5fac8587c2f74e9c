/*
 * Gathers candidate storage root paths into one shared static set, sdcards, and answers queries
 * from it. initMountSdcards fills the set: it always adds SDCardUtils.SDCARD, then reads storage
 * environment variables on API 22 and below or asks StorageManager for mounted volumes by
 * reflection on later versions, and finally drops entries that cannot be written. getSdcards,
 * getPermissionSDCard and getSdcardforStore only read the set, so they see nothing until
 * initMountSdcards has run. getStoragePath also sets the isSdCard flag that getSdcardState
 * returns, so that flag stays false until getStoragePath has been called.
 */
package com.chinamobile.mcloud.sdk.base.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.mcloud.sdk.backup.wechat.util.SDCardUtils;
import com.chinamobile.mcloud.sdk.base.config.Constant;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.regex.Pattern;

public class ExSDCardUtil {
	private static String TAG = "ExSDCardUtil";
	/**
	 * Read once, when the class loads.
	 */
	public static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
    /** Regular expression for safer File.separator usage on Android. */
    private static final Pattern DIR_SEPORATOR = Pattern.compile("/");
    /**
     * A HashSet, so a path reported by more than one source is kept once and iteration order is
     * not insertion order.
     */
    private static HashSet<String> sdcards = new HashSet<String>();
    private static final int KITKAT_VERSION = 19;
    
    /**
     * True after getStoragePath finds more than one usable volume.
     */
    private static boolean isSdCard=false;
    
    /**
     * Tests write access by creating a hidden folder under path + Constant.DEFAULTPATH and
     * deleting it again; the result is true only if the delete succeeds, and any exception gives
     * false.
     */
    public static boolean checkPerimission(String path){
		try {
			File temp = new File(path + Constant.DEFAULTPATH+File.separator + ".mcloudBackup");
			if(!temp.exists()){
				if(!temp.mkdirs()){
					return false;
				}
			}
			return temp.delete();
		} catch (Exception e) {
			Logger.d(TAG, "checkPerimission false : " + Log.getStackTraceString(e));
			return false;
		}
	}

	/**
     * Clear all external SDCard that can not be accessed
     */
    private static void clearDontUseSDCard(){
    	// Survivors go into a new set because removing entries from sdcards while iterating it
    	// would throw ConcurrentModificationException.
    	HashSet<String> files = new HashSet<String>();
		for(String file : sdcards){
			try {
				if(new File(file).canWrite()){
					files.add(file);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		// Refilled in place, so a set reference already handed out by getSdcards sees the filtered
		// contents.
		sdcards.clear();
		sdcards.addAll(files);
    }
    
    /**
     * Get privileged SD card
     * @return SD cards collection
     */
	public static HashSet<String> getPermissionSDCard() {
		// Below API 19 the shared set itself is returned unfiltered, not a copy.
		if(Build.VERSION.SDK_INT < KITKAT_VERSION){
			return ExSDCardUtil.getSdcards();
		}
		HashSet<String> permission = new HashSet<String>();
		if (sdcards != null && sdcards.size() != 0) {
			for (String file : sdcards){
				// The primary path is accepted without the write probe.
				if (SDCardUtils.SDCARD.equals(file)) {
					permission.add(file);
					continue;
				}
				if (checkPerimission(file)) {
					permission.add(file);
					continue;
				}
			}
			return permission;
		} else {
			// Null, not an empty set, when initMountSdcards has not added anything yet.
			return null;
		}
	}
	
	public static String[] getSDCardPaths(Context context) { 
		String[] paths = getStoragePath(context, true);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			// From API 24 paths are sorted lexicographically; on older versions they stay in
			// volume-list order.
			Arrays.parallelSort(paths);
		}
        return paths; 
    }
	public static boolean getSdcardState() {
		return isSdCard;
	}
	
	/**
	 * Returns the first non-primary entry in HashSet iteration order, so with several removable
	 * paths the choice does not follow insertion order; null when the set holds one path or none.
	 */
	public static final String getSdcardforStore() {
		String sdcardforStore = SDCardUtils.SDCARD;
		if(sdcards.size() > 1){
			for(String file : sdcards){
				if(!SDCardUtils.SDCARD.equals(file)){
					sdcardforStore = file;
					break;
				}
			}
		}else{
			return null;
		}
		return sdcardforStore;
		
	}
	
	public static HashSet<String> getSdcards() {
		return sdcards;
	}
	
	/**
	 * Collects the storage paths exposed through the EXTERNAL_STORAGE,
	 * EMULATED_STORAGE_TARGET and SECONDARY_STORAGE environment variables.
	 */
	protected static void getStorageDirectories() {
		final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
		final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
		final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
		if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
			if (!TextUtils.isEmpty(rawExternalStorage)) {
				// Device has physical external storage; use plain paths.
				sdcards.add(rawExternalStorage);
			} else {
				// No storage path known; fall back to the default sdcard path.
				sdcards.add("/storage/sdcard0");
			}
		} else {
			// Device has emulated storage; external storage paths should have /userid/ path
			// suffix.
			String path = "";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				final String mPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                // For example, "/storage/emulated/0" splits to a last folder "0", which parses as
                // an integer, so EMULATED_STORAGE_TARGET + "/0" is added. A non-numeric last
                // folder throws NumberFormatException and the raw target is added instead.
                final String[] folders = DIR_SEPORATOR.split(mPath);
                final String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                path = isDigit ? lastFolder : "";
			}
			if (!TextUtils.isEmpty(path)) {
            	sdcards.add(rawEmulatedStorageTarget+File.separator+path);
			} else {
				sdcards.add(rawEmulatedStorageTarget);
				
			}
		}
		// Add all physical storages onto the collection of external storages.
		if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
			// SECONDARY_STORAGE may list several roots separated by File.pathSeparator; each one
			// is added.
			final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
			Collections.addAll(sdcards, rawSecondaryStorages);
		}
	}
	
	/**
	 *  通过反射获取已挂载的主存储和可移除存储的路径
	 * @param context
	 * @param isRemoveable
	 * @return
	 */
	public static String[] getStoragePath(Context context, boolean isRemoveable) {  
        StorageManager mStorageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);  
        Class<?> storageVolumeClazz = null;  
        ArrayList<String> pathsList =  new ArrayList<String>();
        
        try {  
            storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");  
            // getVolumeList, getPath, isRemovable and isPrimary are looked up by reflection; if
            // any lookup fails, the catch blocks below leave pathsList with whatever was collected
            // so far.
            Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");  
            Method getPath = storageVolumeClazz.getMethod("getPath");  
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");  
            Method isPrimary = storageVolumeClazz.getMethod("isPrimary");
            Object result = getVolumeList.invoke(mStorageManager);  
  
            final int length = Array.getLength(result);  
            for (int i = 0; i < length; i++) {  
                Object storageVolumeElement = Array.get(result, i);  
                String path = (String)getPath.invoke(storageVolumeElement);  
                boolean removable = (Boolean)isRemovable.invoke(storageVolumeElement);  
                boolean isPrimaryValue = (Boolean)isPrimary.invoke(storageVolumeElement);
                boolean isMounted = getStorageState(context, path);
                // A volume is kept only if it is primary or removable and its reported state is
                // mounted.
                if((isPrimaryValue || removable) && isMounted){
                	pathsList.add(path);
                }  
            }  
        } catch (ClassNotFoundException e) {  
            e.printStackTrace();  
        } catch (InvocationTargetException e) {  
            e.printStackTrace();  
        } catch (NoSuchMethodException e) {  
            e.printStackTrace();  
        } catch (IllegalAccessException e) {  
            e.printStackTrace();  
        }
        String[] results = new String[pathsList.size()];
        // The flag is true when at least two volumes passed, for example primary storage plus one
        // mounted removable card.
        isSdCard = results.length > 1;
        return pathsList.toArray(results);  
    }  
	
	public static boolean getStorageState(Context context, String path){
		boolean result = false;
        try {  
            StorageManager mSm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);  
            // getVolumeState is called reflectively; any failure, including a null state reaching
            // the switch, ends in the catch and gives false.
            Method method = StorageManager.class.getMethod("getVolumeState", String.class);  
            String state = (String)method.invoke(mSm, path);  
            switch (state) {
                // Only MEDIA_MOUNTED counts; read-only or unmounted states give false.
                case Environment.MEDIA_MOUNTED:
                    result = true;
                    break;
                default:
                    break;
            }
        } catch (Exception e1) {  
            e1.printStackTrace();
            Logger.e(TAG, "getStorageState() failed", e1);
        }
        return result;
	}
	
	/**
	 *  获取可能有SD卡的所有路径
	 * @param context
	 */
	protected static void getStorageVolumePaths(Context context) {
        String[] paths = getSDCardPaths(context);
        if (paths != null && paths.length > 0) {
            Collections.addAll(sdcards, paths);
        }
    } 
	
	 public static final void initMountSdcards(Context context) {
		 // The primary path is added first so it is present even if discovery finds nothing,
		 // though clearDontUseSDCard can still drop it.
		 sdcards.add(SDCardUtils.SDCARD);
		 // API 22 and below use environment variables; API 23 and above use StorageManager
		 // volumes.
		 if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			 getStorageDirectories();
		 } else {
			 getStorageVolumePaths(context);
		 }
		 // Filtering runs last so it applies to paths from every source.
		 clearDontUseSDCard();
	}

}
