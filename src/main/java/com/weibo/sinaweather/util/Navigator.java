/*
 * Static helpers that each start an activity for a result with their own request code (101, 504,
 * 602 or 201), which the calling activity can match when the result comes back. Only the two
 * system settings helpers catch exceptions; the helpers for in-app screens let failures propagate.
 */
package com.weibo.sinaweather.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.weibo.sinaweather.activity.CardManagerActivity;
import com.weibo.sinaweather.activity.CityManageActivity;

/**
 * 页面跳转统一入口。
 */
public final class Navigator {

    /** 跳转到城市管理页（结果 requestCode=101） */
    public static void openCityManager(Activity activity) {
        Intent intent = new Intent(activity, CityManageActivity.class);
        activity.startActivityForResult(intent, 101);
    }

    /** 跳转到系统应用详情页（结果 requestCode=504） */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        try {
            // If no activity handles the intent, or starting it is refused, the exception is
            // printed and the method returns without navigating.
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, 504);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /** 跳转到系统定位设置页（结果 requestCode=602） */
    public static void openLocationSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        try {
            // Any exception from starting the location settings screen is printed and ignored.
            activity.startActivityForResult(intent, 602);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 跳转到卡片管理页（结果 requestCode=201，携带城市编码） */
    public static void openCardManager(Activity activity, String cityCode) {
        Intent intent = new Intent(activity, CardManagerActivity.class);
        // The city code travels under the extra key intent.sw.extra.CITY_CODE, so the receiving
        // screen has to read that same key.
        intent.putExtra("intent.sw.extra.CITY_CODE", cityCode);
        activity.startActivityForResult(intent, 201);
    }
}
