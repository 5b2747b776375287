/*
 * Gathers device and environment values as strings: the configured pid, the model and OS release,
 * the Android ID, the time zone, the MAC address, the IMEI, the screen size, and numeric codes for
 * operator and network type. Several getters catch their own failures and return a fallback, such
 * as an empty string, a fixed constant or a default resolution, instead of throwing. The two code
 * getters turn the string results of NetworkUtils into digit strings. The MAC getter tries network
 * interfaces first and asks WifiManager only if that finds nothing.
 */
package com.weibo.sinaweather.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.weibo.sinaweather.prefs.ConfigPrefs;

import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 设备与环境信息工具类。
 * 集中管理设备指纹、网络运营商、屏幕分辨率等环境信息。
 */
public final class DeviceInfo {

    /** 读取配置中保存的 PID，默认 "free"。*/
    public static String getPid(Context context) {
        // This is the value stored in config prefs under SPKEY_STR_PID, not the pid asset that
        // PidReader reads.
        return ConfigPrefs.getString(context, "SPKEY_STR_PID", "free");
    }

    /**
     * 设备型号/系统版本。
     */
    public static String getDeviceModel() {
        // Model and release are joined with '/', so a model name that itself contains '/' makes
        // the two parts hard to separate.
        return android.os.Build.MODEL + "/" + android.os.Build.VERSION.RELEASE;
    }

    /**
     * Android ID。
     */
    public static String getAndroidId(Context context) {
        try {
            // The key is read through Settings.System. A SecurityException yields an empty string,
            // while any other failure propagates.
            return Settings.System.getString(context.getContentResolver(), "android_id");
        } catch (SecurityException exc) {
            return "";
        }
    }

    /**
     * 时区名称。
     */
    public static String getTimeZoneName() {
        // Short standard-time name. Daylight saving is never included, and names are always in
        // US English.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
    }

    /**
     * WI-FI MAC地址。
     *
     * @param context {@link Context}
     * @return WI-FI MAC地址，没有WI-FI模块或没有WI-FI网卡则返回空字符串。
     */
    public static String getMacAddress(Context context) {
        String mac = "";
        if (context == null) {
            return mac;
        }
        try {
            // WifiManager is consulted only when the interface scan returns an empty string, and
            // any Throwable from either path becomes an empty string.
            mac = getMacAddressFromInterfaces();
            if (TextUtils.isEmpty(mac)) {
                mac = getWifiMacAddress(context);
            }
            return mac;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 获取IMEI号，需要"android.permission.READ_PHONE_STATE"权限。
     *
     * @param context {@link Context}
     * @return IMEI号
     */
    public static String getImei(Context context) {
        String imeiValue = null;

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Only a SecurityException is caught here; if the call is refused, imeiValue stays
            // null and the fallback below applies.
            imeiValue = tm.getDeviceId();
        } catch (SecurityException e) {
        }

        if (TextUtils.isEmpty(imeiValue)) {
            // A null or empty device ID is replaced by a fixed 15-digit constant, so a value
            // returned from here is never empty.
            imeiValue = "123456789000000";
        }

        return imeiValue;
    }

    /**
     * Mac地址.
     */
    private static String getMacAddressFromInterfaces() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                // The first interface named wlan0 or eth0 decides the result. If it has no
                // hardware address, an empty string is returned without checking the other name.
                if ("wlan0".equals(nif.getName()) || "eth0".equals(nif.getName())) {
                    byte[] data = nif.getHardwareAddress();
                    if (data == null || data.length == 0) {
                        return "";
                    }
                    StringBuilder sb = new StringBuilder();
                    int length = data.length;
                    int i = 0;
                    while (i < length) {
                        // %02X formats a byte as its unsigned value, so 0xAB becomes "AB:" and
                        // 0x05 becomes "05:", giving two digits and a colon per byte.
                        sb.append(String.format("%02X:", data[i]));
                        i += 1;
                    }
                    if (sb.length() > 0) {
                        // This drops the trailing colon, so six bytes give "AA:BB:CC:DD:EE:FF",
                        // which is then lowercased to "aa:bb:cc:dd:ee:ff".
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    return sb.toString().toLowerCase(Locale.getDefault());
                }
            }
        } catch (Throwable th) {
            return "";
        }

        return "";
    }


    /*
     * 获取mac地址
     */
    private static String getWifiMacAddress(Context context) {
        if (context == null)
            return "";

        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Connection info is read only when ACCESS_WIFI_STATE is granted; otherwise the result
            // is an empty string.
            boolean granded = (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED);
            if (granded == true) {
                WifiInfo info = wifi.getConnectionInfo();
                return info.getMacAddress();
            } else {
                return "";
            }

        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 屏幕分辨率。
     *
     * @param context {@link Context}
     */
    public static String getScreenResolution(Context context) {
        try {
            android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Gives width*height in pixels, for example "1080*1920"; "720*1280" is returned only
            // when reading the metrics throws.
            return dm.widthPixels + "*" + dm.heightPixels;
        } catch (Exception e) {
            return "720*1280";
        }
    }

    /** 运营商 String -> code 映射 */
    public static String getOperatorCode(Context context) {
        // Maps the names from NetworkUtils.getOperator to codes: china_mobile to 1, china_unicom
        // to 2, china_telecom to 3. Anything else becomes 0, including the empty string returned
        // on Wi-Fi or for an unknown SIM.
        String operatortype = "0";
        String operatorcode = NetworkUtils.getOperator(context);
        if("china_mobile".equals(operatorcode)){
            operatortype = "1";
        }else if("china_unicom".equals(operatorcode)){
            operatortype = "2";
        }else if("china_telecom".equals(operatorcode)){
            operatortype = "3";
        }else{
            operatortype = "0";
            //0,1,2,3 表示：其他，移动，联通，电信
        }
        return operatortype;
    }

    /** 网络类型 String -> code 映射 */
    public static String getNetworkTypeCode(Context context) {
        // Maps wifi to 1, 2G to 2, 3G to 3 and 4G to 4. The empty string for no active network, or
        // for an unlisted network type or subtype, becomes 0.
        String networktypecode = "0";
        String networktype = NetworkUtils.getNetworkType(context);
        if("wifi".equals(networktype)){
            networktypecode = "1";
        }else if("2G".equals(networktype)){
            networktypecode = "2";
        }else if("3G".equals(networktype)){
            networktypecode = "3";
        }else if("4G".equals(networktype)){
            networktypecode = "4";
        }else{
            networktypecode = "0";
            //0,1,2,3,4 表示：其他，wifi,2G,3G,4G
        }
        return networktypecode;
    }
}
