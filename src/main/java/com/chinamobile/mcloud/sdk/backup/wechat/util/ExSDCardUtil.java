/*
 * Collects candidate storage roots into one shared static set and answers queries about that set.
 * initMountSdcards fills it: it adds SDCardUtils.SDCARD, then reads the storage environment
 * variables on Android 5.1 and earlier, or asks StorageManager through reflection for mounted
 * primary or removable volumes on later versions. It then drops every root that the app cannot
 * write to. The other readers of the set see it empty until initMountSdcards has run. A root's
 * writability for getPermissionSDCard is probed by creating and then deleting a hidden directory
 * under it.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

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
    private static String TAG = ExSDCardUtil.class.getSimpleName();


    /**
     * Evaluated once, when the class is loaded.
     */
    public static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();


    /**
     * API level of Android 4.4; getPermissionSDCard uses it as its threshold.
     */
    private final static int KITKAT_VERSION = 19;


    /**
     * 路径分隔符
     */
    private static final Pattern DIR_SEPORATOR = Pattern.compile("/");


    /**
     * Shared by every static method here. Because it is a set, a path found by more than one
     * discovery route is kept only once.
     */
    private static HashSet<String> sdcards = new HashSet<String>();


    /**
     * Recomputed on every getStoragePath call; true when more than one volume qualified.
     */
    private static boolean isSdCard = false;


    /**
     * Returns true only if a hidden directory under path plus Constant.DEFAULTPATH can be created
     * (when it is absent) and then deleted; a directory that already exists only needs to be
     * deletable. Any exception yields false. Example: on a read-only root mkdirs fails, so the
     * result stays false.
     */
    public static boolean checkPerimission(String path) {
        boolean hasPerimission = false;
        try {
            File backupDir = new File(path + Constant.DEFAULTPATH
                    + File.separator + ".mcloudBackup");
            if (!backupDir.exists()) {
                if (backupDir.mkdirs()) {
                    hasPerimission = backupDir.delete();
                }
            } else {
                hasPerimission = backupDir.delete();
            }

            return hasPerimission;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Rebuilds the set in place, keeping only roots whose File reports canWrite. A root that
     * throws during the check is dropped.
     */
    private static void clearDontUseSDCard() {
        HashSet<String> sdstmp = new HashSet<String>();
        File file;
        for (String sd : sdcards) {
            try {
                file = new File(sd);
                if (file.canWrite()) {
                    sdstmp.add(sd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sdcards.clear();
        sdcards.addAll(sdstmp);
    }


    /**
     * Below API 19 it returns the shared set itself, not a copy. From API 19 it returns null for
     * an empty set; otherwise it returns a new set of the roots that equal SDCardUtils.SDCARD or
     * pass the create-and-delete probe.
     */
    public static HashSet<String> getPermissionSDCard() {
        if (Build.VERSION.SDK_INT < KITKAT_VERSION) {
            return sdcards;
        }
        HashSet<String> permissionSdcards = new HashSet<String>();
        if (sdcards == null || sdcards.size() == 0)
            return null;
        for (String sd : sdcards) {
            if (SDCardUtils.SDCARD.equals(sd) ||
                    checkPerimission(sd)) {
                permissionSdcards.add(sd);
            }
        }
        return permissionSdcards;
    }


    /**
     * From Android N onward the paths are sorted in natural string order before they are returned.
     */
    public static String[] getSDCardPaths(Context context) {

        String[] paths = getStoragePath(context, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Arrays.parallelSort(paths);
        return paths;
    }


    public static boolean getSdcardState() {
        return isSdCard;
    }


    /**
     * Returns null when the set holds one root or none. Otherwise it returns the first root, in
     * the set's iteration order, that differs from SDCardUtils.SDCARD. Example: with {SDCARD,
     * /storage/ext1} it returns /storage/ext1.
     */
    public static final String getSdcardforStore() {
        String sdcardPath = SDCardUtils.SDCARD;
        if (sdcards.size() > 1) {
            for (String path : sdcards) {
                if (!SDCardUtils.SDCARD.equals(path)) {
                    sdcardPath = path;
                    break;
                }
            }
        } else {
            return null;
        }

        return sdcardPath;
    }


    public static HashSet<String> getSdcards() {
        return sdcards;
    }


    /**
     * Called on Android 5.1 and below. If EMULATED_STORAGE_TARGET is empty, it uses
     * EXTERNAL_STORAGE or the fixed default path. If it is set, it uses the target, with a user-id
     * folder appended when one can be derived.
     */
    protected static void getStorageDirectories() {
        // Primary physical SD-CARD (not emulated)
        final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        // All Secondary SD-CARDs (all exclude primary) separated by ":"
        final String rawSecondaryStoragesStr = System
                .getenv("SECONDARY_STORAGE");
        // Primary emulated SD-CARD
        final String rawEmulatedStorageTarget = System
                .getenv("EMULATED_STORAGE_TARGET");
        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            // Device has physical external storage; use plain paths.
            if (TextUtils.isEmpty(rawExternalStorage)) {
                // EXTERNAL_STORAGE undefined; falling back to default.
                sdcards.add("/storage/sdcard0");
            } else {
                sdcards.add(rawExternalStorage);
            }
        } else {
            // Device has emulated storage; external storage paths should have
            // userId burned into them.
            final String rawUserId;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                final String path = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
                // Takes the last segment of the external storage path, which counts as a user id
                // only if Integer.valueOf parses it. Example: a path ending in /0 gives the entry
                // EMULATED_STORAGE_TARGET/0. A non-numeric segment logs the parse error and adds
                // the target alone.
                final String[] folders = DIR_SEPORATOR.split(path);
                final String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                rawUserId = isDigit ? lastFolder : "";
            } else {
                rawUserId = "";
            }
            // /storage/emulated/0[1,2,...]
            if (TextUtils.isEmpty(rawUserId)) {
                sdcards.add(rawEmulatedStorageTarget);
            } else {
                sdcards.add(rawEmulatedStorageTarget + File.separator
                        + rawUserId);
            }
        }
        // Add all secondary storages
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // All Secondary SD-CARDs splited into array
            final String[] rawSecondaryStorages = rawSecondaryStoragesStr
                    .split(File.pathSeparator);
            Collections.addAll(sdcards, rawSecondaryStorages);

        }
    }


    /**
     * Lists the StorageManager volumes by reflection and keeps those that are primary or removable
     * and also mounted read-write. A reflection failure is printed, and the paths gathered before
     * it, possibly none, are returned.
     */
    public static String[] getStoragePath(Context context, boolean is_removale) {
        String path = null;
        StorageManager storageManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        ArrayList<String> list = new ArrayList<String>();
        Class<?> storageVolumeClazz = null;
        try {
            storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod(
                    "getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovableMethod = storageVolumeClazz.getMethod("isRemovable");
            Method isPrimary = storageVolumeClazz.getMethod("isPrimary");
            Object result = getVolumeList.invoke(storageManager);
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object element = Array.get(result, i);
                path = (String) getPath.invoke(element);
                boolean removable = (Boolean) isRemovableMethod.invoke(element);
                boolean primary = (Boolean) isPrimary.invoke(element);
                // getStorageState reports false for read-only and unrecognised states, so such
                // volumes are skipped.
                boolean mounted = getStorageState(context, path);
                if ((primary || removable) && mounted) {
                    list.add(path);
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
        String[] str = new String[list.size()];
        // isSdCard is set on each scan to whether more than one volume qualifies.
        isSdCard = str.length > 1;
        return list.toArray(str);
    }


    /**
     * Calls StorageManager.getVolumeState by reflection, and only MEDIA_MOUNTED yields true. A
     * null state makes the string switch throw; that exception, like any reflection failure, is
     * caught and gives false.
     */
    public static boolean getStorageState(Context context, String mountPath) {
        boolean mounted = false;
        try {
            StorageManager storageManager = (StorageManager) context
                    .getSystemService(Context.STORAGE_SERVICE);
            Class<?> storageManagerClazz = StorageManager.class;
            Method getVolumeState = storageManagerClazz.getMethod(
                    "getVolumeState", String.class);
            String state = (String) getVolumeState.invoke(storageManager,
                    mountPath);
            switch (state) {
                case Environment.MEDIA_MOUNTED:
                    mounted = true;
                    break;
                case Environment.MEDIA_MOUNTED_READ_ONLY:
                    mounted = false;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mounted;
    }


    /**
     * Adds the reflected volume paths to the shared set; an empty array leaves the set unchanged.
     */
    protected static void getStorageVolumePaths(Context context) {
        final String[] mVolumePaths = getSDCardPaths(context);
        if (mVolumePaths != null && mVolumePaths.length > 0) {
            Collections.addAll(sdcards, mVolumePaths);
        }
    }


    /**
     * Does not reset the set beforehand, so roots from earlier calls remain as long as they are
     * still writable. Writability filtering runs last, over everything gathered.
     */
    public static final void initMountSdcards(Context context){
        sdcards.add(SDCardUtils.SDCARD);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            getStorageDirectories();
        else
            getStorageVolumePaths(context);
        clearDontUseSDCard();
    }



}
