/*
 * Static cache hooks for requests. As written, none of them stores anything: isCacheValid returns
 * false, getCache and loadCache return null, and saveCache and removeCache do nothing.
 */
package com.brarinex.base.net.cache;

import com.brarinex.base.net.ex.model.CacheEntry;

public class CacheManager {

    public static boolean isCacheValid(CacheEntry cacheEntry, long lastModified, long curTime) {
        return false;
    }

    public static <T> void saveCache(String cacheKey, CacheEntry<T> cacheEntry) {

    }

    public static <T> CacheEntry<T> getCache() {
        return null;
    }

    public static void removeCache(String cacheKey) {

    }

    public static <T> CacheEntry<T> loadCache(String cacheKey) {
        return null;
    }
}
