/*
 * Formats byte counts as short K, M or G strings and reads a file's length, creating an empty file
 * when none exists. Both methods are static and share only the unit constants.
 */
package com.chinamobile.mcloud.sdk.trans.util.file;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

/**
 * <pre>
 *     desc   : 文件相关常用方法工具类
 */
public class FileSizeUtil {

    //定义GB的计算常量
    private static final int GB = 1024 * 1024 * 1024;
    //定义MB的计算常量
    private static final int MB = 1024 * 1024;
    //定义KB的计算常量
    private static final int KB = 1024;

    //格式化单位
    public static final int SIZETYPE_B = 1;//获取文件大小单位为B的double值
    public static final int SIZETYPE_KB = 2;//获取文件大小单位为KB的double值
    public static final int SIZETYPE_MB = 3;//获取文件大小单位为MB的double值
    public static final int SIZETYPE_GB = 4;//获取文件大小单位为GB的double值


    /**
     * 转换文件大小
     */
    @SuppressLint("DefaultLocale")
    public static String FormetFileSize2(long fileS) {
        // The pattern keeps at most two decimals and drops trailing zeros. For example, 1536 bytes
        // gives 1.5 and 1024 gives 1.
        DecimalFormat df = new DecimalFormat("#.##");
        String fileSizeString = "";
        // Zero becomes "0K". There is no byte unit, so 512 bytes shows as 0.5K, and a negative
        // count also falls into the K branch.
        if (fileS == 0) {
            fileSizeString = df.format((double) fileS);
            fileSizeString = fileSizeString + "K";
        } else if (fileS < 1048576) {
            // The comma replacement turns a locale's comma decimal separator into a point, for
            // example 1,5 into 1.5.
            fileSizeString = df.format((double) fileS / KB).replace(",", ".");
            fileSizeString = fileSizeString + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / MB).replace(",", ".");
            fileSizeString = fileSizeString + "M";
        } else {
            fileSizeString = df.format((double) fileS / GB).replace(",", ".");
            fileSizeString = fileSizeString + "G";
        }
        return fileSizeString;
    }

    //取得文件大小，文件不存在时创建空文件并返回0
    public static long getFileLongSize(String file) {
        long size = 0;
        File mFile = new File(file);
        FileInputStream fis = null;
        try {
            // size stays 0 when the file is missing, when it is newly created, or when any
            // exception occurs.
            if (mFile.exists()) {
                fis = new FileInputStream(mFile);
                // length() returns a long, so sizes above Integer.MAX_VALUE are
                // reported in full.
                size = mFile.length();
                fis.close();
            } else {
                // If the parent directory is missing, createNewFile throws, the catch prints the
                // stack trace and 0 is returned.
                mFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

}
