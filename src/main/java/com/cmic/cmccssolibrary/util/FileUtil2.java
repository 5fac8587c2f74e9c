/*
 * Stages files: finds one in the assets root or a directory by a substring of its name, copies it
 * from assets or another directory into a target directory, and clears a directory tree. The copy
 * methods create the target directory when needed, share copyStream and closeQuietly, and report
 * failure through a boolean and the log rather than by throwing.
 */
package com.cmic.cmccssolibrary.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil2 {

    /**
     * 查找assets目录下含有关键字的文件名
     *
     * @param mKey 关键字
     * @return 文件名，未找到时返回null
     */
    public static String findAssetFile(Context mContext, String mKey) {
        AssetManager assets = mContext.getAssets();
        String[] mFilePath = null;
        String mFileName = null;
        try {
            // Keeps the first name, in the order list returns them, that contains mKey; null when
            // none match or listing fails.
            mFilePath = assets.list("");
            for (String filePath : mFilePath) {
                if (filePath.contains(mKey)) {
                    mFileName = filePath;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mFileName;
    }

    public static String findFileContaining(String mDir, String mKey) {
        String mFileName = null;

        File dir = new File(mDir);
        // A missing path or a plain file yields null.
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                String filaname = file.getName();
                // Only the bare name is returned, not a path; names ending in .zip are skipped, so
                // given sso.zip and sso.dex with key sso, only sso.dex can match.
                if (filaname.contains(mKey) && !filaname.endsWith(".zip")) {
                    mFileName = filaname;
                    break;
                }
            }
        }


        return mFileName;
    }

    /**
     * 通过IO流，从assets目录下拷贝文件到指定目录
     *
     * @param context   上下文
     * @param filaname  从assets目录下哪个文件拷贝
     * @param destDir   目标目录
     * @return 拷贝数据成功标志
     */
    public static boolean copyAsset(Context context, String filaname, String destDir) {
        Log.d("FileUtil",filaname  + " filaname  "+ destDir + " destDir");
        if (TextUtils.isEmpty(filaname)) {
            return false;
        }
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        FileOutputStream fos = null;
        boolean flag = true;
        try {
            File file = new File(destDir);

            // Creation is tried only when the directory is absent; if it fails nothing is opened
            // and the result is false.
            if (!file.exists() && !file.mkdirs()) {
                Logger2.error("FileUtil", "文件夹创建失败 " + file.getAbsolutePath());
                flag = false;
            } else {
                inputStream = assetManager.open(filaname);
                // The copy keeps the asset's name inside destDir, and FileOutputStream truncates
                // any file already there.
                File outfile = new File(destDir, filaname);
                fos = new FileOutputStream(outfile);
                copyStream(inputStream, fos);
            }
        } catch (Exception e) {
            flag = false;
            Logger2.error("FileUtil", e.getMessage());
        } finally {
            closeQuietly(inputStream, fos);
        }
        return flag;
    }

    /**
     * 将指定路径下的文件拷贝到目标目录
     *
     * @param mDir     源文件所在目录
     * @param filaname 文件名
     * @param mDestDir 目标目录
     * @return 拷贝数据成功标志
     */
    public static boolean copyFile(String mDir, String filaname, String mDestDir) {
        // Empty or null arguments and a missing source file return false before any stream is
        // opened.
        if (TextUtils.isEmpty(mDir) || TextUtils.isEmpty(filaname) || TextUtils.isEmpty(mDestDir)) {
            return false;
        } else {
            File file = new File(mDir, filaname);
            if (!file.exists()) {
                return false;
            } else {
                File destDir = new File(mDestDir);
                if (!destDir.exists() && !destDir.mkdirs()) {
                    Logger2.error("FileUtil", "文件夹创建失败 " + destDir.getAbsolutePath());
                    return false;
                }
                FileInputStream inputSteam = null;
                FileOutputStream fos = null;
                boolean flag = true;
                try {
                    inputSteam = new FileInputStream(file);
                    File outFile = new File(mDestDir, filaname);
                    fos = new FileOutputStream(outFile);
                    copyStream(inputSteam, fos);

                } catch (FileNotFoundException e) {
                    flag = false;
                    Logger2.error("FileUtil", e.getMessage());
                } catch (IOException e) {
                    flag = false;
                    Logger2.error("FileUtil", e.getMessage());
                } finally {
                    closeQuietly(inputSteam, fos);
                }

                return flag;
            }
        }
    }

    private static void closeQuietly(InputStream inputStream, OutputStream fos) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (fos != null) {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 删除目录下的所有文件，子目录本身保留
    public static boolean deleteDirectory(String mDir) {
        boolean flag = true;
        File dir = new File(mDir);
        // A path that is absent or not a directory counts as success.
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                // Recurses so files in nested directories are removed too.
                if (file.isDirectory()) {
                    deleteDirectory(file.getAbsolutePath());
                } else {
                    if (!file.delete()) {
                        Logger2.error("FileUtil", "文件删除失败"+ file.getAbsolutePath());
                        flag = false;
                        // The first file that cannot be deleted stops the scan of this directory,
                        // leaving later entries in place, and makes the result false.
                        break;
                    }
                }
            }
        }
        return flag;
    }

    private static void copyStream(InputStream inputStream, OutputStream fos) throws IOException {
        // Writes only the count each read returned, so a short final chunk is not padded; neither
        // stream is flushed or closed here.
        byte[] buffer = new byte[1024];
        int temp = -1;
        while ((temp = inputStream.read(buffer)) != -1) {
            fos.write(buffer, 0, temp);
        }
    }
}
