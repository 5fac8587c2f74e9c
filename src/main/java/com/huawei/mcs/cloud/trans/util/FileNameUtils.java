/*
 * Cleans a file name for upload while keeping the extension after the last dot unchanged. The base
 * name is replaced by the current time in milliseconds when it is empty or over 255 bytes. The
 * characters : * ? " < > | and all spaces are then removed, and a single trailing dot is dropped.
 * A result that ends up empty also becomes the timestamp.
 */
package com.huawei.mcs.cloud.trans.util;

import android.text.TextUtils;

import com.huawei.tep.utils.LogUtil2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 处理文件名的工具类
 */
public class FileNameUtils {
    
    /**
     * 处理文件名称
     */
    public static String normalizeFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        LogUtil2.info("StringUtils", "处理之前的完整的名称：" + name);
        String tempName;
        String ext = "";
        // Only the last dot splits the name: "a.b.txt" gives base "a.b" and extension ".txt", and
        // the extension is not cleaned.
        if (name.contains(".")) {
            ext = name.substring(name.lastIndexOf("."));
            String endName = name.substring(0, name.lastIndexOf("."));
            endName = normalizeBaseName(endName);
            tempName = endName + ext;
        } else {
            tempName = normalizeBaseName(name);
        }
        LogUtil2.info("StringUtils", "处理名称的结果：" + tempName);
        return tempName;
    }

    /**
     * 处理文件名称
     */
    public static String normalizeBaseName(String name) {
        // Length is measured in bytes of the default charset before stripping, so a long
        // multi-byte name can be replaced even when it has few characters.
        if (name.getBytes().length > 255 || TextUtils.isEmpty(name)) {
            name = "" + System.currentTimeMillis();
        }
        name = stripIllegalChars(name.replaceAll(" ", "").trim());

        if (!TextUtils.isEmpty(name)) {
            // Only one trailing dot goes: "a.." becomes "a.".
            if (name.charAt(Math.max(0, name.length() - 1)) == '.') {
                name = name.substring(0, Math.max(0, name.length() - 1));
            }
        }
        return TextUtils.isEmpty(name) ? "" + System.currentTimeMillis() : name;
    }

    public static String stripIllegalChars(String str) throws PatternSyntaxException {
        String tempName;
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Each run of these characters is removed; the rest of the string is kept.
        Pattern pattern = Pattern.compile("[\\:*?\"<>|]+");
        Matcher matcher = pattern.matcher(str);
        tempName = matcher.replaceAll("").trim();
        return tempName;
    }

    public static boolean isNotBlank(String tmp) {
        return !isBlank(tmp);
    }

    public static boolean isBlank(String tmp) {
        // A null string or one of only whitespace counts as blank.
        return tmp == null || "".equals(tmp.trim());
    }
}
