/*
 * Static access to the private city preferences file, which each method opens by name on every
 * call. String writes go through PrefsWriter, which skips unchanged values, while reads go
 * straight to SharedPreferences. CityPrefsEditor wraps an Editor for chained float puts, but
 * nothing in it commits, so the holder of its public editor field has to apply or commit it.
 */
package com.weibo.sinaweather.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 城市配置 SharedPreferences（com.weibo.sinaweather.city）底层操作。
 */
public final class CityPrefs {
    /**
     * Every method in this class opens this same file.
     */
    private static final String SHARED_PREF_NAME_CITIES = "com.weibo.sinaweather.city";

    public static void putString(Context context, String key, String value) {
        PrefsWriter.setString(context.getSharedPreferences(SHARED_PREF_NAME_CITIES, Context.MODE_PRIVATE), key, value);
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(SHARED_PREF_NAME_CITIES, Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * A missing key reads as 0.0F, so a stored zero cannot be told apart from an absent key here.
     */
    public static float getFloat(Context context, String key) {
        return context.getSharedPreferences(SHARED_PREF_NAME_CITIES, Context.MODE_PRIVATE).getFloat(key, 0.0F);
    }

    public static final class CityPrefsEditor {
        public SharedPreferences.Editor editor;

        public CityPrefsEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        /**
         * Returns this so puts can be chained; each change stays pending until the wrapped editor
         * is applied or committed.
         */
        public final CityPrefsEditor putFloat(String key, float value) {
            this.editor.putFloat(key, value);
            return this;
        }
    }
}
