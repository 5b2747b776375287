/*
 * Guards single-key writes: an editor is opened and applied only when the key is missing or holds
 * a different value, so rewriting an unchanged value costs nothing.
 */
package com.weibo.sinaweather.prefs;

import android.content.SharedPreferences;

/**
 * SharedPreferences 写入封装：先 {@code contains} 判等，仅在值变化时才 apply。
 */
public final class PrefsWriter {

    public static void setBoolean(SharedPreferences prefs, String key, boolean value) {
        // contains is checked first because the default false would otherwise make an absent key
        // look equal when value is also false.
        if (!prefs.contains(key) || prefs.getBoolean(key, false) != value) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    public static void setLong(SharedPreferences prefs, String key, long value) {
        // The Long.MIN_VALUE default only matters for a present key, since the contains check
        // already handles an absent key.
        if (!prefs.contains(key) || prefs.getLong(key, Long.MIN_VALUE) != value) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public static void setString(SharedPreferences prefs, String key, String value) {
        // With a null value and a present key, equals is false, so putString(null) runs, which
        // SharedPreferences treats as removing the key.
        if (!prefs.contains(key) || !prefs.getString(key, "").equals(value)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }
}
