/*
 * Inspects connectivity: whether a network is usable, a generation label for the active network,
 * and the name of the SIM operator. isNetworkAvailable rules out airplane mode first, and infers
 * airplane mode only while Wi-Fi is off. getNetworkType and getOperator both read the active
 * NetworkInfo and return an empty string when there is none. DeviceInfo turns their strings into
 * numeric codes.
 */
package com.weibo.sinaweather.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 网络状态判断工具类。
 * 集中管理网络连接、飞行模式、网络类型及运营商检测。
 */
public final class NetworkUtils {

    /**
     * 检测网络是否可用。
     *
     * @param context {@link Context}
     * @return 是否可用。
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            // Returns false early when airplane mode appears to be on, before ConnectivityManager
            // is asked anything.
            if (isAirplaneModeOn(context)) {
                return false;
            }
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // A null manager or no active network gives false, and a SecurityException or
            // NullPointerException from any step is also mapped to false.
            return cm != null && cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isAvailable();
        } catch (SecurityException  | NullPointerException e) {
            return false;
        }
    }

    private static boolean isAirplaneModeOn(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            int wifiState = wifiManager.getWifiState();
            // if the WIFI is enabled, so it can't be in airplane mode.
            if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING) {
                return false;
            } else {
                // The setting is read with default 0, so a missing value counts as off.
                return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
            }
        } catch (SecurityException es) {
            return false;
        }
    }

    /**
     * 网络类型。
     *
     * @param context {@link Context}
     * @return wifi 2G 3G 4G，返回空字符串则表示不可用或为获取。
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;

        try {
            // Any exception here, including a NullPointerException from a null manager, is
            // swallowed and treated as no network, giving an empty string.
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception ignore) {
        }

        if (networkInfo == null) {
            return "";
        }

        String networktype = "";
        int nType = networkInfo.getType();
        // Network types other than Wi-Fi and mobile, such as ethernet, keep the empty string.
        if (nType == ConnectivityManager.TYPE_WIFI) {
            networktype = "wifi";
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            // Mobile subtypes are grouped into 3G and 2G, and LTE is labelled 4G. Any subtype not
            // listed falls to the default and gives an empty string.
            switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    networktype = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    networktype = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networktype = "4G";
                    break;
                default:
                    networktype = "";
            }
        }
        return networktype;
    }

    /**
     * 运营商信息。
     *
     * @param context {@link Context}
     * @return china_mobile china_unicom china_telecom，返回空字符串则表示未获取。
     */
    public static String getOperator(Context context) {
        String chInfo = "";

        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;

        try {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
        }

        // A null TelephonyManager or no active network returns the empty string; a null
        // ConnectivityManager has already been caught above and has left networkInfo null.
        if (telManager == null || networkInfo == null) {
            return chInfo;
        }

        // On Wi-Fi the operator is not reported, even when a SIM is present.
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return chInfo;
        }

        // getSimOperator returns the SIM's MCC+MNC digits; equalsIgnoreCase returns false for a
        // null result, so null matches no operator.
        String opeatorID = telManager.getSimOperator();

        // Each operator name is picked by an exact match against its own fixed list of codes, and
        // unmatched codes leave the empty string.
        if ("46000".equalsIgnoreCase(opeatorID) || "46002".equalsIgnoreCase(opeatorID)
                || "46007".equalsIgnoreCase(opeatorID)) {
            chInfo = "china_mobile";
        } else if ("46001".equalsIgnoreCase(opeatorID) || "46003".equalsIgnoreCase(opeatorID)
                || "46006".equalsIgnoreCase(opeatorID)) {
            chInfo = "china_unicom";
        } else if ("46005".equalsIgnoreCase(opeatorID)) {
            chInfo = "china_telecom";
        }
        return chInfo;
    }

}
