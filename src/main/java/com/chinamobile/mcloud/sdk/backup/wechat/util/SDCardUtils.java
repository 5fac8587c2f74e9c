/*
 * Collects candidate storage root paths into one shared static set and picks a secondary one for
 * storage. initMountSdcards seeds the set with the primary external storage directory. It then
 * starts a background thread that fills the set, from environment variables on API 22 and below or
 * from ExSDCardUtil on newer releases, and finally keeps only the writable paths; that thread
 * holds the set's lock throughout. getSdcardforStore locks the same set before reading it, while
 * getMountedSdcards hands out the live set itself. findSdcardByCommand offers another source by
 * parsing the output of the mount command.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

public class SDCardUtils {

    /**
     * Resolved once at class load; used as the seed path and as the path getSdcardforStore avoids
     * when it has a choice.
     */
    public static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final Pattern DIR_SEPORATOR = Pattern.compile("/");
    /**
     * Shared by the caller thread and the worker started by initMountSdcards; the same path found
     * by several sources is stored once because this is a set.
     */
    private static HashSet<String> sdcards = new HashSet<String>();

    /**
     * 清除不可用的存储卡路径
     */
    private static void clearDontUseSDCard() {
        // Receives only the roots for which File.canWrite() returns true; these then replace the
        // whole set.
        HashSet<String> dontUseSdcaerd = new HashSet<String>();
        for (Iterator<String> it = sdcards.iterator(); it.hasNext(); ) {
            String sdcard = it.next();
            try {
                File rootFile = new File(sdcard);
                if (rootFile.canWrite()) {
                    dontUseSdcaerd.add(sdcard);
                }
            } catch (Exception e) {
                // A path that throws while being checked is dropped, since it never reaches the
                // kept set.
                continue;
            }
        }
        // Clearing and refilling after the loop, rather than removing inside it, avoids modifying
        // the set while it is being iterated.
        sdcards.clear();
        sdcards.addAll(dontUseSdcaerd);
    }
    /**
     * 利用命令的方式寻找SD卡的路径  
     */
    protected static void findSdcardByCommand() {
        InputStream inputStream = null;
        StringBuilder command = new StringBuilder();
        String result = "";
        try {
            // Runs mount with stderr merged into stdout, so one stream carries all output for the
            // line parsing below.
            inputStream = new ProcessBuilder().command("mount").redirectErrorStream(true).start()
                    .getInputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                result = result + new String(buffer, 0, len);
            }
            command.append(result.toString());
            for (String line : command.toString().split("\n")) {
                // Lines mentioning asec are skipped before matching, so those mounts never
                // contribute a path.
                if (!line.toLowerCase(Locale.US).contains("asec")) {
                    // Case-insensitive; a line must mention vold, then one of the listed
                    // filesystem types, then rw, e.g. "/dev/block/vold/x /mnt/ext vfat rw" passes.
                    if (line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                        // From a passing line only absolute tokens without vold are kept: in the
                        // example the device token is dropped and /mnt/ext is added.
                        for (String part : line.split(" ")) {
                            if (part.startsWith("/")) {
                                if (!part.toLowerCase(Locale.US).contains("vold")) {
                                    sdcards.add(part);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure ends parsing, but paths added before it stay in the set.
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 
     * 得到通过命令寻找和变量寻找的所有SD卡路径
     * @return
     */
    public static final HashSet<String> getMountedSdcards() {
        return sdcards;
    }

    /**
     * 得到用于储存的SD卡路径  
     * @return
     */
    public static final String getSdcardforStore() {
        // With more than one distinct entry at least one differs from SDCARD, so the loop always
        // replaces this starting value.
        String result = SDCARD;
        HashSet<String> sdCards = getMountedSdcards();
        // Locks the same set that the worker holds while filling and filtering, so a locked read
        // never sees that work half done.
        synchronized (sdCards) {
        if (sdCards.size() > 1) {
            Iterator<String> it = sdCards.iterator();
            while (it.hasNext()) {
                String sdCard = it.next();
                if (!SDCARD.equals(sdCard)) {
                    result = sdCard;
                    break;// 当SD卡路径有多个时，默认使用非原始的路径
                }
            }
            return result;
        }
        }
        // Null means there is no choice: the set holds zero or one path, e.g. only the primary
        // one.
        return null;
    }

    /**
     * 利用环境变量的方式寻找存储卡的路径
     */
    protected static void getStorageDirectories() {
        String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
        String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        // Without an emulated-storage target, EXTERNAL_STORAGE is used, and when that is empty
        // too, a fixed default path is used.
        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            if (!TextUtils.isEmpty(rawExternalStorage)) {
                sdcards.add(rawExternalStorage);
            } else {
                sdcards.add("/storage/sdcard0");
            }
        } else {
            String path = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                String rawUserId = "";
                // On API 17 and later a numeric last folder is taken as a user id, e.g.
                // /storage/emulated/0 gives "0" and path target/0; a non-numeric last folder
                // leaves the bare target.
                String info = Environment.getExternalStorageDirectory().getAbsolutePath();
                String[] folders = DIR_SEPORATOR.split(info);
                String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException ignored) {
                }
                rawUserId = isDigit ? lastFolder : "";
                if (TextUtils.isEmpty(rawUserId)) {
                    path = rawEmulatedStorageTarget;
                } else {
                    path = rawEmulatedStorageTarget + File.separator + rawUserId;
                }
            } else {
                path = rawEmulatedStorageTarget;
            }
            if (TextUtils.isEmpty(path)) {
                sdcards.add(rawEmulatedStorageTarget);
            } else {
                sdcards.add(path);
            }
        }

        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // File.pathSeparator is a colon on Android, so "a:b" adds a and b as separate entries.
            String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
            Collections.addAll(sdcards, rawSecondaryStorages);
        }

    }

    /**
     * 用于Android 6.0及以上版本寻找SD卡的路径
     * @param context
     */
    protected static void getStorageVolumePaths(Context context) {
        String[] paths = ExSDCardUtil.getSDCardPaths(context);
        // Null or empty results add nothing, leaving only the seeded primary path to be filtered.
        if (paths != null && paths.length > 0) {
            Collections.addAll(sdcards, paths);
        }
    }

    /**
     * 提取所有的SD卡路径，保存于sdcards
     * @param context
     */
    public static final void initMountSdcards(final Context context) {
        // Added synchronously so the set already holds the primary path when this method returns,
        // before the worker runs.
        synchronized (sdcards) { sdcards.add(SDCARD); }
        new Thread() {
            @Override
            public void run() {
                synchronized (sdcards) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    getStorageDirectories();//利用环境变量的方式寻找
                } else {
                    getStorageVolumePaths(context);//利用系统Api ，适用于Android 6.0及以上版本
                }
                // Runs last, so paths from every source, including the seeded primary one, stay
                // only if writable.
                clearDontUseSDCard();//清除不可用的存储卡路径
                }
            }
        }.start();
    }

}
