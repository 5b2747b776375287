/*
 * Static typed getters and setters over the private config preferences file, which is opened by
 * name on each call. Single-value setters route through PrefsWriter, which writes and applies only
 * when the key is absent or holds a different value. edit() instead hands out a ConfigPrefsEditor
 * that batches several puts, and they take effect together when apply() is called on it.
 */
package com.weibo.sinaweather.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置 SharedPreferences（com.weibo.sinaweather.config）底层操作。
 */
public final class ConfigPrefs {
    /**
     * The typed getters and setters share one key space, so reading a key stored as another type
     * fails with ClassCastException.
     */
    private static final String SHARED_PREF_NAME_CONFIG = "com.weibo.sinaweather.config";

    public static void putString(Context context, String key, String value) {
        PrefsWriter.setString(context.getSharedPreferences(SHARED_PREF_NAME_CONFIG, Context.MODE_PRIVATE), key, value);
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(SHARED_PREF_NAME_CONFIG, Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * PrefsWriter skips the write when the stored boolean already equals value, so repeated calls
     * with the same value cause no disk write.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        PrefsWriter.setBoolean(context.getSharedPreferences(SHARED_PREF_NAME_CONFIG, Context.MODE_PRIVATE), key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(SHARED_PREF_NAME_CONFIG, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        PrefsWriter.setLong(context.getSharedPreferences(SHARED_PREF_NAME_CONFIG, Context.MODE_PRIVATE), key, value);
    }

    /**
     * An absent key reads as 0L, the same as a stored zero.
     */
    public static long getLong(Context context, String key) {
        return context.getSharedPreferences(SHARED_PREF_NAME_CONFIG, Context.MODE_PRIVATE).getLong(key, 0L);
    }

    /**
     * Each call wraps a fresh Editor; puts made through it are not visible to getters until
     * apply() runs.
     */
    public static ConfigPrefsEditor edit(Context context) {
        return new ConfigPrefsEditor(context.getSharedPreferences(SHARED_PREF_NAME_CONFIG, Context.MODE_PRIVATE).edit());
    }

    public static final class ConfigPrefsEditor {
        public SharedPreferences.Editor editor;

        /**
         * Package-private, so code outside this package can obtain an instance only from edit().
         */
        ConfigPrefsEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public final ConfigPrefsEditor putString(String key, String value) {
            this.editor.putString(key, value);
            return this;
        }

        public final ConfigPrefsEditor putBoolean(String key, boolean value) {
            this.editor.putBoolean(key, value);
            return this;
        }

        /**
         * apply updates the in-memory values at once and writes to disk asynchronously, so no
         * success or failure is reported back.
         */
        public final void apply() {
            this.editor.apply();
        }
    }
}
