/*
 * Holds one process-wide map from string keys to weather entities, created lazily with
 * double-checked locking on the class. Lookups through getEntity run under a read lock, and the
 * matching write lock is public so code that changes the map can keep readers out while it does.
 */
package com.weibo.sinaweather.data.cache;

import com.weibo.sinaweather.data.entity.weather.WeatherEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 天气实体的内存缓存
 */
public class WeatherCache {
    /**
     * Volatile so that a thread passing the unsynchronized null check sees a fully constructed
     * instance, not a partly built one.
     */
    private static volatile WeatherCache instance;

    // 所有的天气数据
    public Map<String, WeatherEntity> entities;

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
    public final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();

    public static WeatherCache getInstance() {
        if (instance == null) {
            synchronized (WeatherCache.class) {
                if (instance == null) {
                    instance = new WeatherCache();
                }
            }
        }

        return instance;
    }

    private WeatherCache() {
        entities = new HashMap<>();
    }

    public final WeatherEntity getEntity(String key) {
        try {
            readLock.lock();
            return entities.get(key);
        } finally {
            readLock.unlock();
        }
    }
}
