/*
 * Builds query parameters and URLs for weather API requests. addCommonParams fills a map with
 * client and device fields plus a timestamp. addSignedParams adds those fields and then a
 * signature over the whole map. buildUrl turns a base URI and the map into a URL with a sorted
 * query string. Both signing and the query sort keys, so the order in which the map was filled
 * never matters.
 */
package com.weibo.sinaweather.util;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.weibo.sinaweather.SWApp;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public final class RequestUtils {
    /**
     * A null map is ignored. Entries already in the map under the same keys are overwritten.
     */
    public static void addCommonParams(final HashMap<String, String> map, int apiVersion) {
        if (map == null) {
            return;
        }
        // Version 3 and above send a different api_key value than older versions.
        if (apiVersion >= 3) {
            map.put("api_key", "YOUR_NEW_API_KEY");
        }
        else {
            map.put("api_key", "YOUR_API_KEY");
        }
        map.put("device", DeviceInfo.getDeviceModel());
        map.put("lang", Locale.getDefault().getLanguage());
        map.put("pd", "tq");
        map.put("pid", DeviceInfo.getPid(SWApp.getAppContext()));
        map.put("pt", "5010");
        map.put("pv", "1.059");
        map.put("resolution", DeviceInfo.getScreenResolution(SWApp.getAppContext()));
        map.put("sv", Build.VERSION.RELEASE);
        map.put("timezone", DeviceInfo.getTimeZoneName());
        map.put("tqt_userid", DeviceInfo.getImei(SWApp.getAppContext()));
        map.put("uid", DeviceInfo.getImei(SWApp.getAppContext()));
        map.put("carrier", DeviceInfo.getOperatorCode(SWApp.getAppContext()));
        map.put("conn", DeviceInfo.getNetworkTypeCode(SWApp.getAppContext()));
        map.put("mac", DeviceInfo.getMacAddress(SWApp.getAppContext()));
        // Whole seconds since the epoch; for example, 12345 ms becomes 12.
        map.put("ts", String.valueOf(System.currentTimeMillis() / 1000L));
    }

    public static void addSignedParams(final HashMap<String, String> map) {
        // Always uses the version-2 parameters. sign is computed after they are added, so the
        // timestamp and device fields are covered. sign itself goes in last, so it is not part of
        // its own input.
        addCommonParams(map, 2);
        map.put("sign", sign(map));
    }

    private static String assembleUrl(final String scheme, final String host, final String path, final HashMap<String, String> hashMap) {
        final StringBuilder sb = new StringBuilder();
        sb.append(scheme);
        sb.append("://");
        sb.append(host);
        // Inserts a slash when the path is empty or has no leading one; host a.com with path x
        // gives a.com/x.
        if (TextUtils.isEmpty(path) || !path.startsWith("/")) {
            sb.append("/");
        }
        sb.append(path);
        // A null map gives no query, while an empty map still adds a trailing question mark.
        if (hashMap != null) {
            sb.append("?");
            sb.append(buildQuery(hashMap));
        }
        return sb.toString();
    }

    public static String buildUrl(final Uri uri, final HashMap<String, String> hashMap) {
        return assembleUrl(uri.getScheme(), uri.getHost(), uri.getPath(), hashMap);
    }

    // Sorted key=value pairs with URL-encoded values; empty values are left blank.
    private static String buildQuery(final HashMap<String, String> hashMap) {
        final StringBuilder sb = new StringBuilder();
        try {
            final Set<String> keySet = hashMap.keySet();
            final ArrayList<String> list = new ArrayList<String>();
            list.addAll(keySet);
            Collections.sort(list);
            int index = 0;
            for (final String key : list) {
                final String value = hashMap.get(key);
                sb.append(key);
                sb.append("=");
                // URLEncoder turns spaces into + rather than %20. A null or empty value gives just
                // key= with nothing after it.
                if (!TextUtils.isEmpty(value)) {
                    sb.append(URLEncoder.encode(value, "utf8"));
                }
                // No ampersand follows the last key; {b=2, a=1} becomes a=1&b=2.
                if (index == keySet.size() - 1) {
                    continue;
                }
                sb.append("&");
                ++index;
            }
        } catch (Exception ex) {
        }
        return sb.toString();
    }

    // MD5 of the sorted, unencoded key=value pairs followed by the signing secret.
    public static String sign(final HashMap<String, String> hashMap) {
        final StringBuilder sb = new StringBuilder();
        try {
            final Set<String> keySet = hashMap.keySet();
            final ArrayList<String> list = new ArrayList<String>();
            list.addAll(keySet);
            Collections.sort(list);
            int index = 0;
            for (final String key : list) {
                final String value = hashMap.get(key);
                sb.append(key);
                sb.append("=");
                // Unlike the query, values are used raw here, and a null value appears as the text
                // null. The server must sign exactly this form for signatures to match.
                sb.append(value);
                if (index == keySet.size() - 1) {
                    continue;
                }
                sb.append("&");
                ++index;
            }
        } catch (Exception ex) {
        }
        final String content = sb.toString();
        // An empty map gives an empty signature rather than a hash of the secret alone.
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        // For example, {b=2, a=1} hashes the string a=1&b=2 with the secret appended.
        return Md5Utils.md5(content + "YOUR_SIGN_SECRET");
    }
}
