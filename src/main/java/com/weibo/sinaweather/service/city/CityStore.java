/*
 * Keeps the user's managed city list both in memory and in the "cached_cities" preference, stored
 * as a comma-terminated string such as "AUTOLOCATE,X,". load parses the preference, save writes
 * both copies under the write lock, and the getters read under the read lock. The static addCity
 * and removeCity edit only the preference string, so getCities does not see their changes until
 * load or save runs again. The marker "AUTOLOCATE" stands for the located city, whose code is
 * stored separately under "locate_citycode".
 */
package com.weibo.sinaweather.service.city;

import android.text.TextUtils;

import com.weibo.sinaweather.SWApp;
import com.weibo.sinaweather.prefs.CityPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Description:城市相关活动的关联存储
 * 用来存储用户管理的城市列表以及当前主显示的城市
 */

public class CityStore {

    private static volatile CityStore instance = null;
    /**
     * Public, so other code can read or replace it without the lock; getCities returns a copy so
     * that callers cannot change it through the result.
     */
    public List<String> cities = new ArrayList<>();
    public String locatedCity;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.ReadLock rl = lock.readLock();
    /**
     * Public so callers can hold the write lock themselves; it is reentrant, which lets load call
     * save while already holding it.
     */
    public final ReentrantReadWriteLock.WriteLock wl = lock.writeLock();

    /**
     * Double-checked lazy creation; because the field is volatile, other threads cannot see a
     * half-built instance.
     */
    public static CityStore getInstance() {
        if (instance == null) {
            synchronized (CityStore.class) {
                if (instance == null) {
                    instance = new CityStore();
                }
            }
        }
        return instance;
    }

    private CityStore() {
    }

    public final void load() {
        try {
            wl.lock();
            // An empty or missing value gives an empty list rather than the one-element list [""]
            // that split would return.
            String value = CityPrefs.getString(SWApp.getAppContext(), "cached_cities", "");
            List<String> list;
            if (TextUtils.isEmpty(value)) {
                list = new ArrayList<>();
            } else {
                // split drops trailing empty strings, so the final comma written by save adds no
                // blank entry: "A,B," becomes [A, B].
                String[] array = value.split(",");
                list = new ArrayList<>(array.length);
                Collections.addAll(list, array);
            }
            // Writes the parsed list back, which rewrites the stored string and replaces cities;
            // this works under wl because the lock is reentrant.
            save(list);
            // locatedCity is refreshed only when the marker is in the list; otherwise it keeps its
            // previous value.
            for (String item : list) {
                if ("AUTOLOCATE".equals(item)) {
                    // 定位城市
                    locatedCity = getLocatedCityCode();
                    break;
                }
            }
        } finally {
            wl.unlock();
        }
    }

    public final void save(List<String> cityList) {
        try {
            wl.lock();
            StringBuilder builder = new StringBuilder();
            for (String item : cityList) {
                builder.append(item);
                // Every item, the last one included, gets a trailing comma, and addCity and
                // removeCity depend on that format.
                builder.append(",");
            }
            String value = builder.toString();
            CityPrefs.putString(SWApp.getAppContext(), "cached_cities", value);
            // Stores a copy, so later changes to the caller's list do not reach the store.
            cities = new ArrayList<>(cityList);
        } finally {
            wl.unlock();
        }
    }

    public final List<String> getCities() {
        try {
            rl.lock();
            return new ArrayList<>(cities);
        } finally {
            rl.unlock();
        }
    }

    public final String getLocatedCity() {
        // 返回定位城市的存储数据
        try {
            rl.lock();
            return TextUtils.isEmpty(locatedCity) ? "" : locatedCity;
        } finally {
            rl.unlock();
        }
    }

    public final String getCurrentCity() {
        // 当前城市为定位城市时，返回定位城市的城市码
        try {
            rl.lock();
            // An unset preference yields "", and "" is returned unchanged.
            String city = getNotiCityCode();
            if ("AUTOLOCATE".equals(city)) {
                return getLocatedCityCode();
            } else {
                return city;
            }
        } finally {
            rl.unlock();
        }
    }

    public final boolean hasCities() {
        try {
            rl.lock();
            return cities.size() > 0;
        } finally {
            rl.unlock();
        }
    }

    /* 下面是托管城市列表的管理、操作 */
    public static void addCity(String cityCode, boolean autoLocate) {
        String result;
        String currentStr = CityPrefs.getString(SWApp.getAppContext(), "cached_cities", "");
        if (autoLocate) {
            // The marker is always put first, so the located city leads the list; the presence
            // check matches it anywhere in the string.
            if (currentStr.contains("AUTOLOCATE")) {
                return;
            }
            // 插在全部前面
            result = "AUTOLOCATE,";
            result += currentStr;
        } else {
            // The check is a substring match on the whole stored string, not a comparison of whole
            // entries.
            if (currentStr.contains(cityCode)) {
                return; //已经存在了，不再进行添加
            }
            // Appends at the end with a trailing comma, for example "A," plus B gives "A,B,".
            result = currentStr + cityCode + ",";
        }
        CityPrefs.putString(SWApp.getAppContext(), "cached_cities", result);
    }

    public static void removeCity(String cityCode, boolean autoLocate) {
        if (TextUtils.isEmpty(cityCode)) {
            return;
        }
        String result;
        String currentStr = CityPrefs.getString(SWApp.getAppContext(), "cached_cities", "");
        if (autoLocate) {
            // This branch ignores cityCode, but an empty cityCode has already returned early
            // above.
            result = currentStr.replace("AUTOLOCATE,", "");
        } else {
            // Removes every occurrence of code plus comma, for example removing B from "A,B,"
            // gives "A,".
            result = currentStr.replace(cityCode + ",", "");
        }
        CityPrefs.putString(SWApp.getAppContext(), "cached_cities", result);
    }

    /**
     * 将定位城市和当前选中的城市进行区分存储
     * 而不是简单的在一个全局变量里面进行覆写来实现
     */
    private static String getLocatedCityCode() {
        return CityPrefs.getString(SWApp.getAppContext(), "locate_citycode", "");
    }

    public static void setLocatedCityCode(String code) {
        CityPrefs.putString(SWApp.getAppContext(), "locate_citycode", code);
    }

    public static String getNotiCityCode() {
        return CityPrefs.getString(SWApp.getAppContext(), "noti_citycode", "");
    }

    public static void setNotiCityCode(String code) {
        CityPrefs.putString(SWApp.getAppContext(), "noti_citycode", code);
    }
}
