/*
 * Static helpers for the app's Android code: date and duration formatting, unit conversion,
 * dialogs, network and storage checks, file reads, thumbnail and cache path building, APK install,
 * and behaviour-event reporting. The methods keep no mutable state of their own apart from the
 * date formatters in the static fields. Some helpers build on others, such as the cached MAC
 * lookup on the direct interface scan, the thumbnail and contact paths on string helpers, and the
 * user event report on the city code and user type mappings. Storage-backed values come from
 * PreferenceUtil, and user and role data from UserInfoManager, Engine and MSApplication.
 */
package com.obnolio.xiaoxuntong.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.aspire.pinyin.Pinyin;
import com.obnolio.library.wrapper.retrofit.util.MSUtil;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.callback.ConnectionStateListener;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUtils {

    /**
     * These formatters are shared by every caller on every thread; the date-only ones serve
     * formatDateShort and the others serve formatFriendlyTime.
     */
    private static DateFormat yearMonthDayFormat = new SimpleDateFormat("yy年 M月 d");
    private static DateFormat monthDayFormat = new SimpleDateFormat("M月 d");
    private static DateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
    private static DateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Directory paths computed once at class load from the external storage root; the image,
     * avatar, photo and data directories all sit under cacheDir, and appDir is their common parent
     * given without a trailing slash.
     */
    public static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "";
    public static final String cacheDir = externalStorageRoot + "ynjxt/safeschool/cache/";
    public static final String imageCacheDir = externalStorageRoot + "ynjxt/safeschool/cache/image/";
    public static final String avatarCacheDir = externalStorageRoot + "ynjxt/safeschool/cache/avatar/";
    public static final String photoCacheDir = externalStorageRoot + "ynjxt/safeschool/cache/photo/";
    public static final String dataCacheDir = externalStorageRoot + "ynjxt/safeschool/cache/data/";
    public static final String appDir = externalStorageRoot + "ynjxt/safeschool";
    /**
     * ThreadLocal gives each thread its own SimpleDateFormat, because a SimpleDateFormat holds
     * mutable state while formatting and cannot be shared across threads.
     */
    private static final ThreadLocal<SimpleDateFormat> dateTimeFormatHolder = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }
    };
    /**
     * Per-thread day formatter that formatFriendlyTime uses to compare two instants by local
     * calendar date.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormatHolder = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }
    };

    /**
     * dp值转像素值
     *
     * @param context 当前上下文
     * @param dip     输入的dp值
     * @return 转换成的像素值，返回整型数
     */
    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; with density 3.0, 1.5dp
        // gives 4.5 + 0.5 = 5.0, so 5px.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5);
    }

    /**
     * 强制转换为long 类型，失败时返回0
     *
     * @param str
     * @return
     */
    public static long parseLongSafe(String str) {
        long ret = 0;
        try {
            // Only strings of 11 or more characters are parsed; shorter input returns 0. Null
            // input throws inside the try and also returns 0, as does non-numeric text.
            if (str.length() >= 11) {
                ret = Long.parseLong(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获得下载文件的存储目录
     */
    public static String getXxtCacheDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(MSApplication.getInstance().getExternalCacheDir());
        sb.append(File.separator);
        sb.append("xxt");
        sb.append(File.separator);
        return sb.toString();
    }

    /**
     * Maps a period code to a single unit character; codes 1, 2, 3 and 5 have units, and any other
     * value, 4 included, returns an empty string.
     */
    public static String getDateUnit(byte period) {
        String unit = "";
        switch (period) {
            case 1:
                unit = "年";
                break;
            case 2:
                unit = "月";
                break;
            case 3:
                unit = "周";
                break;
            case 5:
                unit = "日";
                break;
            default:
                break;
        }
        return unit;
    }

    /**
     * Takes a length in seconds: 125 gives 02:05, 42 gives 00:42, 7 gives 00:07 and any negative
     * value gives 00:00. Minutes are not capped, so 6000 gives 100:00.
     */
    public static String formatDuration(int duration) {
        String str = "";
        if (duration >= 60) {
            int min = duration / 60;
            int sec = duration % 60;
            String minStr = String.format("%02d", min);
            String secStr = String.format("%02d", sec);
            str = minStr + ":" + secStr;
        } else if (duration >= 10) {
            str = "00:" + duration + "";
        } else if (duration < 0) {
            return "00:00";
        } else {
            str = "00:0" + duration + "";
        }
        return str;
    }

    /**
     * Zero-pads month and day to two digits, so (3, 7) gives 03-07; values of 100 or more are not
     * truncated.
     */
    public static String formatMonthDay(int month, int day) {
        String str_month = month + "", str_day = day + "";
        if (month < 10) {
            str_month = "0" + month;
        }
        if (day < 10) {
            str_day = "0" + day;
        }
        return str_month + "-" + str_day;
    }

    /**
     * Same padding as formatMonthDay with the year in front as given, so (2020, 3, 7) gives
     * 2020-03-07.
     */
    public static String formatDate(int year, int month, int day) {
        String str_month = month + "", str_day = day + "";
        if (month < 10) {
            str_month = "0" + month;
        }
        if (day < 10) {
            str_day = "0" + day;
        }
        return year + "-" + str_month + "-" + str_day;
    }

    public static String formatFriendlyTime(Date date) {
        if (date == null) {
            return "Unknown";
        }
        String ftime = "";
        Calendar cal = Calendar.getInstance();

        // Comparing the yyyy-MM-dd strings tests whether both instants fall on the same local
        // calendar day.
        String curDate = dateFormatHolder.get().format(cal.getTime());
        String paramDate = dateFormatHolder.get().format(date);
        if (curDate.equals(paramDate)) {
            // On the same day, under one hour gives a minute count clamped to at least 1; exactly
            // 1 minute reads as 刚刚. For example, 45 seconds ago gives max(0, 1) = 1, so 刚刚, and 30
            // minutes ago gives 30分钟前. An hour or more gives 今天 plus HH:mm.
            int hour = (int) ((cal.getTimeInMillis() - date.getTime()) / 3600000L);
            if (hour == 0) {
                long minutes = Math.max((cal.getTimeInMillis() - date.getTime()) / 60000L, 1);
                ftime = minutes == 1L ? "刚刚" : minutes + "分钟前";
            } else
                ftime = "今天" + hourMinuteFormat.format(date);
            return ftime;
        }

        // The day counts come from dividing epoch milliseconds by 86,400,000, so they follow UTC
        // days, not local ones. When local dates differ but the UTC day numbers match, the minute
        // and hour rules above apply again. One or more days back gives MM-dd HH:mm; a later date
        // (negative days) returns an empty string.
        long lt = date.getTime() / 86400000L;
        long ct = cal.getTimeInMillis() / 86400000L;
        int days = (int) (ct - lt);
        if (days == 0) {
            int hour = (int) ((cal.getTimeInMillis() - date.getTime()) / 3600000L);
            if (hour == 0) {
                long minutes = Math.max((cal.getTimeInMillis() - date.getTime()) / 60000L, 1);
                ftime = minutes == 1L ? "刚刚" : minutes + "分钟前";
            } else
                ftime = "今天" + hourMinuteFormat.format(date);
        } else if (days >= 1) {
            ftime = monthDayTimeFormat.format(date);
        }
        return ftime;
    }

    // 日期转换
    @SuppressLint("SimpleDateFormat")
    public static String formatDateWithPattern(Date date, String pattern) {
        String dateString = "";
        try {
            // A bad pattern or a null date throws inside the try, and the method then returns an
            // empty string.
            DateFormat dateFormat = new SimpleDateFormat(pattern);
            dateString = dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;
    }

    public static String splitAndPick(boolean pickSecond, String source) {
        String result = source;
        // Null, empty or #-free input comes back unchanged.
        if (source == null || "".equals(source) || source.indexOf("#") < 0) {
            return source;
        }
        String[] array = source.split("#");
        // Examples: a#b#c with pickSecond gives b and without it gives a; #b gives an empty first
        // part; a# splits to a single element and so returns a# unchanged.
        if (array != null && array.length > 1) {
            if (pickSecond) {
                result = array[1];
            } else {
                result = array[0];
            }
        }
        return result;
    }

    public static String bytesToStringUtf8(byte[] bytes) {
        String ret = "";
        // Null returns an empty string; a decoding exception also falls through to the empty
        // initial value.
        if (bytes == null) {
            return "";
        }

        try {
            ret = new String(bytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @SuppressLint("SimpleDateFormat")
    public static Date parseDate(String date, String pattern) {
        Date res;
        DateFormat format = new SimpleDateFormat(pattern);
        try {
            // Only ParseException maps to null; a null date string or an invalid pattern throws to
            // the caller.
            res = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return res;
    }

    public static void showAlertDialog(Activity activity, String title, String message) {
        // Not cancelable, so the empty confirm handler is the only way to close the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(AppResources.stringRes.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }

                        })
                .setCancelable(false)
                .show();
    }

    /**
     * Not cancelable, so one of the two buttons must be pressed. Confirm calls onConnected, or
     * opens the permission settings screen when no listener is given; cancel calls onDisconnected
     * only when a listener exists.
     */
    public static void showConfirmDialog(final Activity activity, String title, String message, final ConnectionStateListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(AppResources.stringRes.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null)
                                    listener.onConnected();
                                else
                                    MPermissionUtil.openPermissionSettings(activity);
                            }

                        })
                .setNegativeButton(AppResources.stringRes.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.onDisconnected();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * 移除全局布局监听器
     *
     * @param v
     * @param lis
     */
    public static void removeLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener lis) {
        if (MSUtil.checkObjNotNull(v) && MSUtil.checkObjNotNull(lis)) {
            // From API 16 the correctly named removeOnGlobalLayoutListener is used; older levels
            // only have removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(lis);
            } else {
                v.getViewTreeObserver().removeGlobalOnLayoutListener(lis);
            }
        }
    }

    public static void pauseWebView(WebView wv) {
        if (wv != null) {
            // The test is strictly greater than HONEYCOMB, so API 11 itself is skipped along with
            // older levels.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                wv.onPause();
            }
        }
    }

    public static void fitImageViewSquare(final ImageView iv, final Bitmap bitmap, final int squareSize) {
        fitImageView(iv, bitmap, squareSize, squareSize);
    }

    /**
     * Scales the view's layout size so the bitmap covers a realWidth by realHeight box while
     * keeping its aspect ratio. The view must already have layout params, and a realHeight of 0
     * passes the guard.
     */
    public static void fitImageView(final ImageView iv, final Bitmap bitmap, final int realWidth, final int realHeight) {
        if (iv == null || bitmap == null || realWidth <= 0 || realHeight < 0)
            return;
        float wRatio = (float) realWidth / (float) bitmap.getWidth();
        float hRatio = (float) realHeight / (float) bitmap.getHeight();
        // Taking the larger ratio makes the box fit inside the result. For example, a 200x100
        // bitmap with a 100x100 box gives ratios 0.5 and 1.0, so the scale is 1.0 and the view is
        // set to 200x100.
        float wh = Math.max(wRatio, hRatio);
        int w = (int) (bitmap.getWidth() * wh);
        int h = (int) (bitmap.getHeight() * wh);
        iv.getLayoutParams().width = w;
        iv.getLayoutParams().height = h;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        } else {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            } else {
                android.net.NetworkInfo info = connectivity.getActiveNetworkInfo();
                // False for a null context, a missing service, or no active network; otherwise the
                // active network's isAvailable flag decides.
                return info == null ? false : info.isAvailable();
            }
        }
    }

    /**
     * 检查指定包名的程序是否安装
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks for basic package info only; NameNotFoundException, which is thrown for
            // an absent package, is logged and mapped to false.
            packageInfo = context.getPackageManager()
                    .getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.info("dcc", "packagename is not installed.");
        }
        return packageInfo == null ? false : true;
    }

    public static boolean isNotNull(Object o) {
        return o != null;
    }

    public static boolean isListNotNull(List<?> entries) {
        return entries != null;
    }

    public static boolean isMapNotEmpty(Map<?, ?> entries) {
        return isNotNull(entries) && entries.size() > 0;
    }

    /**
     * Every argument must be non-empty and start with a digit. The loop does not stop early, so
     * each argument is logged. An empty argument list gives true, and a null element gives false;
     * for example ("1a", "b") gives false.
     */
    public static boolean allStartWithDigit(String... s) {
        boolean cur = true, res = true;
        for (String ss : s) {
            AppLog.verbose("zxo", "checkFirstLetterDigit parm=" + ss);
            cur = (!TextUtils.isEmpty(ss) && Character.isDigit(ss.charAt(0)));
            res = res && cur;
        }
        AppLog.verbose("zxo", "checkFirstLetterDigit result=" + res);
        return res;
    }

    public static byte[] readFileBytes(File file) {
        byte[] buffer = null;
        if (file != null) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                // The buffer is sized from available() and filled with a single read call. The
                // method returns null when file is null or the stream cannot be opened.
                buffer = new byte[in.available()];
                in.read(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        AppLog.info("itper", "byte size " + (buffer != null ? buffer.length : 0));
        return buffer;
    }

    public static long getAvailableSpace(File path) {
        long avaBytes = 0;
        StatFs stat = new StatFs(path.getPath());
        // API 18 and above read available bytes from StatFs. API 9 to 17 return getUsableSpace
        // directly, without logging. Older levels return 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            avaBytes = stat.getAvailableBytes();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return path.getUsableSpace();
        }
        AppLog.info("YN", "availableBytes=" + avaBytes);
        return avaBytes;
    }

    public static String getVersionName(Context mContext) {
        String version = "";
        try {
            PackageInfo pi = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    public static String getFileNameFromPath(String path) {
        //a/b/c.txt  as: c.txt
        if (path != null && !"".equals(path)) {
            // Keeps the text after the last slash: a/b/c.txt gives c.txt. A path with no slash
            // gives lastIndexOf -1 + 1 = 0, so the whole string comes back; null and empty input
            // are returned as they are.
            return path.substring(path.lastIndexOf("/") + 1);
        } else {
            return path;
        }
    }


    public static String toPinyin(String s) {
        return getPinyin(s);
    }

    /**
     * Uses the year-month-day form only when the date's year is earlier than the current year;
     * dates in the current year and in later years use the month-day form. The midnight reset on
     * current does not change getYear, so the comparison is by year alone.
     */
    public static String formatDateShort(Date date) {
        if (date == null) {
            return "";
        }
        DateFormat format;
        Date current = new Date(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        current.setHours(0);
        current.setMinutes(0);
        current.setSeconds(0);
        if (current.getYear() - date.getYear() > 0) {
            format = yearMonthDayFormat;
        } else {
            format = monthDayFormat;
        }
        return format.format(date);
    }

    public static String bytesToStringUtf8Safe(byte[] bytes) {
        String ret = "";
        try {
            // A null array makes the String constructor throw, which is caught, so null yields an
            // empty string.
            ret = new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static void installApk(Context context, String apkUrl) {
        Intent intent = new Intent();
        if (MSUtil.checkObjNotNull(context) && !TextUtils.isEmpty(apkUrl)) {
            // 执行动作
            File apkFile = new File(apkUrl);
            // From Android N a file URI cannot be handed to another app. The APK is shared through
            // a FileProvider content URI instead, with an authority chosen by the teacher flag.
            // getUriForFile throws if no provider is declared for that authority or the file is
            // outside its configured paths.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                String authority;
                if (MSApplication.getInstance().isTeacher()) {
                    authority = "com.obnolio.xiaoxuntongTeacher.authority";
                } else {
                    authority = "com.obnolio.xiaoxuntongParent.authority";
                }
                Uri apkUri = FileProvider.getUriForFile(context, authority, apkFile);
                AppLog.info("uri=" + apkUri);
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.setAction(Intent.ACTION_VIEW).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                // 执行动作
                intent.setAction(Intent.ACTION_VIEW);
                // 执行的数据类型
                Uri uri = Uri.fromFile(apkFile);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            // Nothing is launched when the context is null or the path is empty.
            context.startActivity(intent);
        }
    }

    public static void resumeWebView(WebView wv) {
        if (wv != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                wv.onResume();
            }
        }
    }

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isListNotEmpty(List list) {
        return isListNotNull(list) && list.size() > 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getMacAddress() {
        // Starts from a fixed default string, which is returned when no interface is named wlan0
        // or when listing the interfaces throws. If wlan0 has no hardware address, an empty string
        // is returned instead.
        String mac = "02:00:00:00:00:00";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] buf = intf.getHardwareAddress();
                if (buf == null) {
                    return "";
                }
                StringBuilder buff = new StringBuilder();
                for (byte b : buf) {
                    // Each byte becomes two uppercase hex digits plus a colon, and Formatter
                    // treats a negative byte as unsigned. The trailing colon is then removed, so
                    // six bytes give 17 characters.
                    buff.append(String.format("%02X:", b));
                }
                if (buff.length() > 0) {
                    buff.deleteCharAt(buff.length() - 1);
                }
                mac = buff.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.info("macAddress=" + mac);
        return mac;
    }

    public static String getPinyin(String str) {
        // Null or empty input returns the marker * instead of calling the Pinyin library.
        if (!TextUtils.isEmpty(str)) {
            return Pinyin.getPinyin(str);
        } else {
            return "*";
        }
    }

    public static boolean isServiceRunning(Context context, String serviceClassName) {
        boolean isRunning = false;
        if (null != context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); // 从activity中得到系统信息
            // Integer.MAX_VALUE requests the full running-service list, and the match is by exact
            // class name; a null context returns false.
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo service : serviceList) {
                if (service.service.getClassName().equals(serviceClassName)) {
                    isRunning = true;
                    break;
                }
            }
        }

        return isRunning;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void dialPhone(Context mContext, String phoneNum) {
        Intent intent = new Intent();
        // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed and no
        // call permission is needed.
        intent.setAction(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        mContext.startActivity(intent);
    }

    public static boolean hasEnoughStorage() {
        long avaBytes = getAvailableSpace(Environment.getExternalStorageDirectory());
        // The threshold is 30 * 1024 * 1024 = 31,457,280 bytes of the free space that
        // getAvailableSpace reports for the external storage root.
        return avaBytes >= 30 * 1024 * 1024;
    }

    public static boolean createDirectory(String dirUrl) {
        // Returns false when external storage is not mounted. It returns true for any existing
        // path, including a plain file, and otherwise returns whether mkdirs created the path and
        // its parents.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(dirUrl);
            if (!file.exists()) {
                if (file.mkdirs()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 获取boss协议要求的城市编码
     *
     * @return
     */
    public static String getCityCodeBoss() {
        String  cityCode = PreferenceUtil.getInstance().getPreCityCode();
        String cityCodeBoss = "";
        if (!TextUtils.isEmpty(cityCode)) {
            // A stored code that is not numeric throws NumberFormatException to the caller. A code
            // not listed below leaves the result empty, and two source codes share one target
            // value.
            int cityCode_int = Integer.parseInt(cityCode);
            switch (cityCode_int) {
                case 2222:
                    cityCodeBoss = "530100";
                    break;
                case 2237:
                    cityCodeBoss = "530300";
                    break;
                case 2247:
                    cityCodeBoss = "530400";
                    break;
                case 2257:
                    cityCodeBoss = "530500";
                    break;
                case 2263:
                    cityCodeBoss = "530600";
                    break;
                case 2275:
                    cityCodeBoss = "530700";
                    break;
                case 2281:
                    cityCodeBoss = "530800";
                    break;
                case 2292:
                    cityCodeBoss = "530900";
                    break;
                case 2312:
                case 2301:
                    cityCodeBoss = "532500";
                    break;
                case 2326:
                    cityCodeBoss = "532600";
                    break;
                case 2335:
                    cityCodeBoss = "532800";
                    break;
                case 2339:
                    cityCodeBoss = "532900";
                    break;
                case 2352:
                    cityCodeBoss = "533100";
                    break;
                case 2358:
                    cityCodeBoss = "533300";
                    break;
                case 2363:
                    cityCodeBoss = "533400";
                    break;
            }
        }
        AppLog.verbose("cityCode=" + cityCode + " cityCodeBoss=" + cityCodeBoss);
        return cityCodeBoss;
    }

    /**
     * 获取BOSS协议要求的用户类型
     *
     * @return
     */
    public static int getUserType() {
        // The teacher flag is checked first, so a teacher is 1 even in student mode; student mode
        // is 2 and anything else is 3.
        int userType = Engine.getInstance().isTeacher() ? 1 : (Engine.getInstance().isStudentMode() ? 2 : 3);
        return userType;
    }

    /**
     * 生成唯一ID
     *
     * @param context
     * @return
     */
    public static String generateUniqueId(Context context) {
        // Combines the cached MAC string, the current time in milliseconds and 16 random
        // characters from AesCipher, then hashes the result with SHA-256, so repeated calls differ
        // even on the same device.
        String id = getMacAddressCached(context) + String.valueOf(System.currentTimeMillis()) + AesCipher.randomString(16);
        return com.cmcc.aoe.util.HashUtil.sha256(id);
    }

    public static String getContactFilePathOrEmpty(String url) {
        String filePath;
        // The url must be non-null. An empty url gives an empty path; otherwise the text after the
        // last separator is normalized and placed under the contact picture directory, so
        // .../a.jpg maps to picDir + a.jpg.
        if (url.equals("")) {
            filePath = "";
        } else {
            String fileName = url.substring(url
                    .lastIndexOf(File.separator) + 1);
            filePath = UserInfoManager.getInstance().getPicDir()
                    + normalizeString(fileName);
        }
        return filePath;
    }

    public static String getMacAddressCached(Context context) {
        // The stored value wins when it is not empty. The interface is read only when the context
        // is non-null and nothing is stored, and the result is then saved. An empty result is
        // saved as empty, so the next call reads the interface again. With a null context the
        // stored value is returned as it is.
        String macAddress = PreferenceUtil.getInstance().getPreMacAddress();
        if (MSUtil.checkObjNotNull(context)) {
            if (TextUtils.isEmpty(macAddress)) {
                if (TextUtils.isEmpty(macAddress)) {
                    macAddress = getMacAddress();
                }
                AppLog.info("macAddress", "isEmpty and setMacAddress =" + macAddress);

                PreferenceUtil.getInstance().setPreMacAddress(macAddress);
            }
            AppLog.info("macAddress", "getMacAddress =" + macAddress);
        }
        return macAddress;


    }

    public static String getContactPicPath(String url) {
        String filePath;
        // Same mapping as getContactFilePathOrEmpty: an empty url gives an empty path, and any
        // other url becomes the contact picture directory plus the normalized last path segment.
        if (url.equals("")) {
            filePath = "";
        } else {
            String fileName = url.substring(url
                    .lastIndexOf(File.separator) + 1);
            filePath = UserInfoManager.getInstance().getPicDir()
                    + normalizeString(fileName);
        }
        return filePath;
    }

    /**
     * 设置一个埋点事件
     */
    public static void reportInitEvent() {
        // Fixed province, action and app identifiers. Debug logging is switched on for the
        // behaviour logger before report is called.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("province", "530000");
        params.put("actionId", "113001");
        params.put("appId", "113");
        AppLog.verbose("EDUPExpressService", "" + params);
        com.chinamobile.behaviorlog.UserBehaviorLogger.setDebugEnabled(true);
        com.chinamobile.behaviorlog.UserBehaviorLogger.report(MSApplication.getInstance(), params);
    }

    public static void reportUserEvent() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("province", "530000");
        // Requires current user info to be loaded, because getUserInfo() is dereferenced directly.
        // The city and user type come from getCityCodeBoss and getUserType, and this path calls
        // log rather than report.
        params.put("city", "" + getCityCodeBoss());
        params.put("userId", ""+UserInfoManager.getInstance().getUserInfo().getUserId());
        params.put("userType", ""+getUserType());
        params.put("actionId", "108");
        params.put("appId", "108004");
        AppLog.verbose("EDUPExpressService", "" + params);
        com.chinamobile.behaviorlog.UserBehaviorLogger.log(MSApplication.getInstance(), params);
    }

    /**
     * 主动请求短暂的音频焦点
     *
     * @param context
     */
    public static void requestAudioFocus(Context context) {
        if (context == null) {
            return;
        }
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Requests transient focus on the music stream with a listener that ignores focus
            // changes; any exception is printed and swallowed.
            audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                        @Override
                        public void onAudioFocusChange(int focusChange) {
                        }
                    },
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getPackageName(Context context) {
        String packageName;
        // A null context yields an empty string instead of throwing.
        if (context != null) {
            packageName = context.getPackageName();
        } else {
            packageName = "";
        }
        return packageName;
    }

    // 获取下载后的文件完整路径
    public static String getXxtCachePath(String url) {
        String filePath;
        // Empty or null url gives an empty path; otherwise the last segment is placed under the
        // xxt folder of the external cache dir built by getXxtCacheDir.
        if (TextUtils.isEmpty(url)) {
            filePath = "";
        } else {
            String fileName = url.substring(url
                    .lastIndexOf(File.separator) + 1);
            filePath = getXxtCacheDir() + fileName;
        }
        return filePath;
    }

    public static String getNetworkType(Context context) {
        String strNetworkType = "";

        // The context must be non-null. With no active network the literal string null is
        // returned. Wi-Fi gives wifi, and mobile subtypes map to 2g, 3g or 4g. Any other mobile
        // subtype and any other network type give an empty string.
        NetworkInfo networkInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (networkInfo == null) {
            strNetworkType = "null";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            strNetworkType = "wifi";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            int networkType = networkInfo.getSubtype();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    strNetworkType = "2g";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    strNetworkType = "3g";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    strNetworkType = "4g";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    break;
            }
        }

        return strNetworkType;
    }

    // 判断文件是否存在
    public static boolean isLocalFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        } else {
            File file = new File(filePath);
            // isFile already implies existence, so this is true only for an existing regular file.
            return file.isFile() && file.exists();
        }
    }

    /** The local path under which the chat screen stores and reads a message's file: kept as given. */
    public static String convertPath(String path) {
        return path;
    }

    // 是否是网络地址
    public static boolean isWebUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            // matches() requires the whole string to fit Patterns.WEB_URL, not just a part of it.
            return Patterns.WEB_URL.matcher(url).matches();
        }
    }

    public static String nullToEmpty(String text) {
        return TextUtils.isEmpty(text) ? "" : text;
    }

    public static byte[] readFileBytesByPath(String path) {
        byte[] buffer = null;
        // A File built from a non-null path is never null, so the guard comes down to existence; a
        // null path throws in the File constructor. A missing file returns null.
        File file = new File(path);
        if (file != null && file.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                buffer = new byte[in.available()];
                in.read(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return buffer;
    }

    /**
     * 根据大图名称生成缩略图的名称
     *
     * @param fileName
     * @return 从    图片名称.jpg变成 图片名称_thumb.jpg
     */
    public static String getThumbFileName(String fileName) {
        AppLog.info("fileName=" + fileName);
        String thumbName = "";
        // Needs a dot after the first character, so a leading-dot name or a name without a dot
        // gives an empty string. Every dot gets _thumb inserted before it; photo.jpg becomes
        // photo_thumb.jpg.
        if (!TextUtils.isEmpty(fileName) && fileName.indexOf(".") > 0) {
            thumbName = fileName.replace(".", "_thumb.");
        }
        AppLog.info("thumb name=" + thumbName);
        return thumbName;
    }

    /**
     * 根据大图路径拼接缩略图的路径
     *
     * @param filePath
     * @return 从    xxx/xxx/xxx/图片名称.jpg变成 xxx/xxx/xxx/图片名称_thumb.jpg
     */
    public static String getThumbFilePath(String filePath) {
        AppLog.info("filePath=" + filePath);
        String thumbPath = "";
        // Needs a slash after position 0, so /a.jpg gives an empty string. dir/a.jpg becomes
        // dir/a_thumb.jpg, rebuilt with File.separator between the directory and the new name.
        if (!TextUtils.isEmpty(filePath) && filePath.lastIndexOf("/") > 0) {
            int position = filePath.lastIndexOf("/");
            String fileName = filePath.substring(position + 1);
            String dir = filePath.substring(0, position);
            thumbPath = dir + File.separator + fileName.replace(".", "_thumb.");
        }
        AppLog.info("thumbPath=" + thumbPath);
        return thumbPath;
    }

    public static String normalizeString(String s) {
        // endsWith("") is true for every string, so this branch is taken for all input and s is
        // returned as given.
        if (TextUtils.isEmpty(s) || s.endsWith("")) {
        } else {
            s = copyString(s);
        }
        return s;
    }

    public static String copyString(String s) {
        String ret = "";
        if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s)) {
            // concat with an empty string returns the string itself; null or empty input gives an
            // empty string instead.
            ret = s.concat("");
        }
        AppLog.info("ret=" + ret);
        return ret;
    }

    public static String bytesToStringSafe(byte[] bytes) {
        // Same result as bytesToStringUtf8Safe, including an empty string for null input.
        return bytesToStringUtf8Safe(bytes);
    }
}
