package com.weibo.sinaweather.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Flutter SharedPreferences 列表类型读取 helper。
 * 值经 Base64 解码后用 ObjectInputStream 反序列化。
 */
public final class FlutterListPrefs {

    /**
     * 读取 Flutter SharedPreferences 中以 Base64+ObjectInputStream 编码的 List&lt;String&gt;。
     *
     * @param context {@link Context}
     * @param key     Flutter 端保存时使用的 key
     * @param defLs   key 不存在时使用的默认字符串
     * @return List&lt;String&gt;，读取失败或解码错误返回 null
     */
    public static List<String> getList(Context context, String key, String defLs) {
        // This is the file name the Flutter plugin uses. Mode must stay private to match it.
        SharedPreferences preferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        // If the key is absent and defLs is null, data is null. The resulting NullPointerException
        // is caught below and yields null.
        String data = preferences.getString(key, defLs);
        try {
            // 值带有 40 个字符的固定前缀，去掉后再解码
            return decodeList(data.substring(40));
        } catch (Exception ignore) {
            // Any failure yields null, never an empty list: too-short data, bad Base64, or a
            // stream that is not a serialized object.
            return null;
        }
    }

    private static List<String> decodeList(String list) throws IOException {
        try (ObjectInputStream stream = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(list, Base64.DEFAULT)))) {
            // The cast is unchecked. A list holding non-String elements only fails later, when an
            // element is read.
            return (List<String>) stream.readObject();
        } catch (ClassNotFoundException ex) {
            throw new IOException(ex);
        }
    }
}
