/*
 * Gathers facts about the device's network: the Wi-Fi MAC address, the SSID, the active
 * connection, and a hashed device id built from the MAC plus the current time. getMacAddress picks
 * its source by API level. Below 23 it reads WifiManager connection info, on 23 it reads the
 * /sys/class/net address files, and from 24 on it tries the /sys files, then the network interface
 * list, then busybox ifconfig output, taking the first non-empty answer. A static Wi-Fi lock is
 * created on the first acquireWifiLock and is reference-counted, so each acquire needs a matching
 * releaseWifiLock. Many lookups catch exceptions and return null or an empty string.
 */
package com.cmcc.aoe.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.sql.Timestamp;
import java.util.Enumeration;

public class WifiUtil {

    /**
     * Created by the first acquireWifiLock and reused by later acquires and releases.
     */
    private static WifiManager.WifiLock wifiLock = null;

    /**
     * Appends chunks of up to 4096 chars until read returns -1 at end of stream; the caller still
     * has to close the reader.
     */
    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        int len;
        while((len = rd.read(buffer)) >= 0) {
            sb.append(buffer, 0, len);
        }
        return sb.toString();
    }

    private static String readFile(String filePath) throws IOException {
        FileReader fr = new FileReader(filePath);
        String content = readAll(fr);
        fr.close();
        return content;
    }

    // Returns the first output line containing target; on error returns the lines read so far
    private static String execCommandLine(String command, String target) {
        String str = "";
        String strTmp = "";
        Process process = null;
        BufferedReader input = null;

        try {
            process = Runtime.getRuntime().exec(command);
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            input = new BufferedReader(ir);

            // Lines before the match are joined with no separator. If the output ends without a
            // match, strTmp is null and null is returned.
            while((strTmp = input.readLine()) != null && !strTmp.contains(target)) {
                str = str + strTmp;
            }

            return strTmp;
        } catch (Exception e) {
            e.printStackTrace();
            return str;
        } finally {
            if(input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(process != null) {
                // Destroying the process in finally ends the command even when the match came
                // before the output was used up.
                process.destroy();
            }
        }
    }

    /**
     * Each byte becomes two uppercase hex digits plus a colon, and the trailing colon is then
     * dropped. For example, {0x0A, (byte)0xFF} gives "0A:FF", while null or empty input gives
     * null.
     */
    private static String formatMac(byte[] macBytes) {
        if(macBytes != null && macBytes.length != 0) {
            StringBuilder buf = new StringBuilder();

            for(byte mac : macBytes) {
                buf.append(String.format("%02X:", new Object[]{Byte.valueOf(mac)}));
            }

            if(buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }

            return buf.toString();
        } else {
            return null;
        }
    }

    /**
     * The field is cleared only once a release leaves the lock no longer held; a lock that is not held stays cached for
     * reuse.
     */
    public static void releaseWifiLock() {
        if(wifiLock != null) {
            AoeLogger.logDebug("WifiUtil", "release wifi lock");
            if(wifiLock.isHeld()) {
                try {
                    // Each release drops one reference: after two acquires, the first release
                    // leaves the lock held, so the field is kept.
                    wifiLock.release();
                    if(!wifiLock.isHeld()) {
                        wifiLock = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Only the first call's obj names the lock, by its canonical class name; later calls reuse the
     * cached lock, whatever obj they pass.
     */
    public static void acquireWifiLock(Context context, Object obj) {
        if(wifiLock == null) {
            WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(obj.getClass().getCanonicalName());
            wifiLock.setReferenceCounted(true);
        }

        try {
            AoeLogger.logDebug("WifiUtil", "Acquiring wifi lock");
            wifiLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True whenever the system returns a WifiManager; it does not check that Wi-Fi is on or
     * connected.
     */
    public static boolean isWifiAvailable(Context context) {
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        return wm != null;
    }

    /**
     * java.sql.Timestamp renders the local date and time with fractional seconds, so calls made
     * one after another normally differ.
     */
    public static String currentTimestamp() {
        long timestamp = System.currentTimeMillis();
        return (new Timestamp(timestamp)).toString();
    }

    public static String getWifiMacAddress(Context context) {
        String macAddress = null;
        int permissionStatus = 0;
        // A result of 0 means PERMISSION_GRANTED; below API 23 the permission counts as granted.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            permissionStatus = context.checkSelfPermission("android.permission.ACCESS_WIFI_STATE");
        }else{
            permissionStatus = 0;
        }
        if (permissionStatus == 0) {
            WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            // A denied permission yields "", while a missing manager or missing connection info
            // yields null.
            WifiInfo wifiInfo = wm == null ? null : wm.getConnectionInfo();
            macAddress = wifiInfo != null ? wifiInfo.getMacAddress(): null;
        }else{
            macAddress="";
        }
        return macAddress;
    }

    /**
     * Walks the interfaces in enumeration order and returns the first one with a non-empty
     * hardware address, skipping any that throw. It returns null if none qualifies or the list
     * can't be read.
     */
    public static String getMacFromInterfaces() {
        String macAddress = null;

        Enumeration<NetworkInterface> networkInterfaceEnumeration;
        try {
            networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
            networkInterfaceEnumeration = null;
        }

        if(networkInterfaceEnumeration == null) {
            return macAddress;
        } else {
            while(networkInterfaceEnumeration.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();

                try {
                    macAddress = formatMac(networkInterface.getHardwareAddress());
                    if(macAddress != null) {
                        return macAddress;
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            }

            return macAddress;
        }
    }

    public static String getDeviceId(Context context) {
        // The id changes on every call because the timestamp is appended. getWifiMacAddress runs
        // twice, and only a null MAC gives null, so an empty MAC from a denied permission gives an
        // id made of the timestamp alone.
        return getWifiMacAddress(context)!=null?(getWifiMacAddress(context)+currentTimestamp()):null;
    }

    public static String getMacFromIfconfig() {
        // Keeps everything after "HWaddr" except the line's last character. For example, "eth0
        // HWaddr 00:11:22:33:44:55 " ends as " 00:11:22:33:44:55". A null result, meaning no
        // matching line, is replaced by a fixed message, and output without the marker is returned
        // as it is.
        String macSerial = execCommandLine("busybox ifconfig", "HWaddr");
        if(macSerial == null) {
            macSerial = "网络异常";
        } else if(macSerial.length() > 0 && macSerial.contains("HWaddr")) {
            macSerial = macSerial.substring(macSerial.indexOf("HWaddr") + "HWaddr".length(), macSerial.length() - 1);
        }

        return macSerial;
    }

    public static String getHashedDeviceId(Context context) {
        String _sUdid = getDeviceId(context);
        // A null id gives "" without hashing.
        return _sUdid != null ? HashUtil.sha256(_sUdid) : "";
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo mWifi = getActiveNetworkInfo(context);
        // True only if an active network exists, is connected and has the type name "WIFI".
        return mWifi != null && mWifi.isConnected() ? mWifi.getTypeName().equals("WIFI") : false;
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo ainfo = null;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            ainfo = connectivityManager.getActiveNetworkInfo();
        } catch (Throwable e) {
            AoeLogger.logError("WifiUtil", "During getNetworkInfo exception occur: " + e.getLocalizedMessage());
        }

        return ainfo;
    }
    public static String getMacAddress(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            AoeLogger.logInfo("=====","6.0以下");
            return getMacAddressLegacy(context);
        } else if (Build.VERSION.SDK_INT < 24 && Build.VERSION.SDK_INT >= 23) {
            AoeLogger.logInfo("=====","6.0以上7.0以下");
            return getMacAddressFromSys(context);
        } else if (Build.VERSION.SDK_INT >= 24) { //7.0以上
            AoeLogger.logInfo("=====","7.0以上");
            // Each non-empty check calls its source again for the value it returns, so the source
            // that succeeds is read twice.
            if (!TextUtils.isEmpty(getMacAddressFromSys(context))) {   //7.0以上1
                AoeLogger.logInfo("=====","7.0以上1");
                return getMacAddressFromSys(context);
            } else if (!TextUtils.isEmpty(getMacFromInterfaces())) {  //7.0以上2
                AoeLogger.logInfo("=====","7.0以上2");
                return getMacFromInterfaces();
            } else { //7.0以上3
                AoeLogger.logInfo("=====","7.0以上3");
                return getMacFromIfconfig();
            }
        } else {
            return "02:00:00:00:00:00";
        }
    }

    public static String getMacAddressLegacy(Context context) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macAddress = "";
        try {
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            // A null manager or null connection info throws into the empty catch and leaves ""; a
            // WifiInfo that is present may still report null.
            macAddress = wifiInfo.getMacAddress();
        } catch (Exception e) {
        }
        return macAddress;
    }

    // Reads the MAC from wlan0, falling back to eth0
    public static String getMacAddressFromSys(Context context) {
        // Below API 23 WifiInfo is tried first; getMacAddress calls this only on 23 and above.
        if (Build.VERSION.SDK_INT < 23) {
            String wifiInfoMac = getMacAddressFromWifiInfo(context);
            if (!TextUtils.isEmpty(wifiInfoMac)) {
                return wifiInfoMac;
            }
        }
        String macAddress = "";
        Process pp = null;
        LineNumberReader input = null;
        try {
            pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            String line = "";

            // Only the first output line is kept, trimmed; the loop exits right after that line or
            // at the end of the output.
            for (; null != line; ) {
                line = input.readLine();
                if (line != null) {
                    macAddress = line.trim();
                    break;
                }
            }
        } catch (Exception e) {
            AoeLogger.logError("----->NetInfoManager", "getMacAddress:" + e.toString());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (pp != null) {
                pp.destroy();
            }
        }

        if (macAddress == null || "".equals(macAddress)) {
            try {
                // Upper-cases the text and cuts it to 17 characters, the length of a six-byte MAC
                // such as "AA:BB:CC:DD:EE:FF". Shorter content throws and leaves the result empty.
                macAddress = readFile("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
                AoeLogger.logError("----->NetInfoManager", "getMacAddress:" + e.toString());
            }
        }
        return macAddress;
    }
    public static String getWifiSsid(Context context) {
        int permission = 0;
        if(Build.VERSION.SDK_INT >= 23) {
            permission = context.checkSelfPermission("android.permission.ACCESS_WIFI_STATE");
        }

        if(permission == 0) {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

            try {
                // Removes every double quote from the reported SSID, so "\"HomeNet\"" becomes
                // "HomeNet". A null manager or null connection info is caught and gives "".
                return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
            } catch (Exception e) {
                return "";
            }
        }

        return "";
    }
    private static String getMacAddressFromWifiInfo(Context context) {
        int permission = 0;
        if (Build.VERSION.SDK_INT >= 23) {
            permission = context.checkSelfPermission("android.permission.ACCESS_WIFI_STATE");
        }
        // Both checks must report granted: the self-permission check on API 23 and above, and
        // checkCallingOrSelfPermission. Otherwise "" is returned without touching WifiManager.
        if ((permission == 0) && (isAccessWifiStatePermitted(context))) {
            WifiManager wifi = (WifiManager) context.getSystemService("wifi");
            try {
                WifiInfo info = wifi.getConnectionInfo();
                return info.getMacAddress();
            } catch (Exception e) {
                AoeLogger.logError("----->NetInfoManager", "getMacAddress0:" + e.toString());
                return "";
            }
        }
        return "";
    }

    private static boolean isAccessWifiStatePermitted(Context context) {
        // Also counts the permission as granted when the calling process holds it; the message for
        // the granted case is logged at error level.
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == 0) {
            AoeLogger.logError("----->NetInfoManager", "isAccessWifiStateAuthorized:access wifi state is enabled");
            return true;
        }
        return false;
    }
}
