package com.weibo.sinaweather.prefs;

import android.content.Context;

/**
 * 推送 SharedPreferences（com.weibo.sinaweather.push）底层操作。
 */
public final class PushPrefs {
    /**
     * Read-only access. Mode 0 is MODE_PRIVATE.
     */
    private static final String SHARED_PREF_NAME_PUSH = "com.weibo.sinaweather.push";

    public static String getString4(Context context, String key, String defValue) {
        return context.getSharedPreferences(SHARED_PREF_NAME_PUSH, 0).getString(key, defValue);
    }
}
