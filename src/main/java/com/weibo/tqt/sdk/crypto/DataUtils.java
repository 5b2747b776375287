/*
 * Holds static helpers used around requests and responses: the device ANDROID_ID and app
 * versionName, lowercase hex MD5, merging extra query parameters into a URL, and inflating
 * zlib-compressed bytes. The methods share no state. Where they can fail, they return an empty
 * string, null, or partial bytes rather than throwing.
 */
package com.weibo.tqt.sdk.crypto;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.InflaterInputStream;

/**
 * 数据相关工具类
 */
public final class DataUtils {

    public enum Mode {
        DEFAULT
    }

    /**
     * The device's ANDROID_ID, or "" when it has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The app's versionName, or "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Hex-encodes the 16-byte digest as 32 lowercase characters. toHexString gives "a" for the
     * byte 0x0a, so a "0" is prepended to get "0a" and keep two characters per byte.
     */
    public static String md5(byte[] source) throws NoSuchAlgorithmException {
        StringBuffer sb = new StringBuffer();
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(source);
        byte[] digest = md5.digest();
        for (int i = 0; i < digest.length; i++) {
            int b = digest[i] & 0xff;
            String hex = Integer.toHexString(b);
            if (hex.length() == 1)
                sb.append("0");
            sb.append(hex);
        }

        return sb.toString();
    }

    /**
     * Returns null for null or empty text; otherwise it hashes the UTF-8 bytes of the text.
     */
    public static String md5Text(String text) throws NoSuchAlgorithmException {
        if (TextUtils.isEmpty(text))
            return null;
        try {
            return md5(text.getBytes("utf8"));
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    public static String appendQueryParams(String url, LinkedHashMap<String, String> queryParams) {
        if (TextUtils.isEmpty(url))
            return "";

        if (queryParams.size() == 0)
            return url;

        Uri uri = Uri.parse(url);
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(uri.getScheme());
        builder.encodedAuthority(uri.getEncodedAuthority());
        builder.encodedPath(uri.getEncodedPath());
        builder.encodedFragment(uri.getEncodedFragment());
        // getQueryParameter yields only the first, decoded value of each name, so a repeated name
        // collapses to one entry. The value is re-encoded in the loop below.
        Set<String> queries = uri.getQueryParameterNames();
        LinkedHashMap<String, String> allQueryParams = new LinkedHashMap<String, String>();
        for (String q : queries) {
            allQueryParams.put(q, uri.getQueryParameter(q));
        }
        allQueryParams.putAll(queryParams);
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = allQueryParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String value = entry.getValue();
            String key = entry.getKey();
            try {
                value = URLEncoder.encode(value, "utf8");
            } catch (UnsupportedEncodingException e) {
            }
            // Only values go through URLEncoder, which turns spaces into "+"; keys are appended as
            // they are.
            sb.append(key).append("=").append(value).append("&");
        }
        String query = sb.toString();

        // Drops the trailing "&". The query here is never empty, because queryParams was checked
        // to be non-empty above.
        builder.encodedQuery(query.substring(0, query.length() - 1));

        return builder.build().toString();
    }

    /**
     * Inflates zlib-format input, reading 1024 bytes at a time. Null or empty input returns an
     * empty array. If an exception occurs, it returns whatever was inflated before the failure.
     */
    public static byte[] inflate(byte[] srcBytes) {
        if (srcBytes == null || srcBytes.length == 0)
            return new byte[0];
        InflaterInputStream iis = null;
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        BufferedOutputStream bo = null;
        try {
            iis = new InflaterInputStream(new BufferedInputStream(new ByteArrayInputStream(srcBytes)));
            bo = new BufferedOutputStream(bao);
            byte[] inflated = new byte[1024];
            int length = 0;
            while ((length = iis.read(inflated)) != -1) {
                bo.write(inflated, 0, length);
            }
        } catch (Exception e) {
        } finally {
            StreamUtils.closeInput(iis);
            // The buffered stream must be flushed or closed before bao is read, or inflated bytes
            // still held in its buffer would be missing from the result.
            StreamUtils.closeOutputs(bo, bao);
        }
        return bao.toByteArray();
    }
}
