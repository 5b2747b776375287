/*
 * Read-only string lookup in the private push preferences file; defValue comes back when the key
 * is absent.
 */
package com.weibo.sinaweather.prefs;

import android.content.Context;

/**
 * 推送 SharedPreferences（com.weibo.sinaweather.push）底层操作。
 */
public final class PushPrefs {
    /**
     * Read-only access.
     */
    private static final String SHARED_PREF_NAME_PUSH = "com.weibo.sinaweather.push";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(SHARED_PREF_NAME_PUSH, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
