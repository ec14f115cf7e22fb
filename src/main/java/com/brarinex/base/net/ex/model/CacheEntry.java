package com.brarinex.base.net.ex.model;

/**
 * A cached response for one cache key. CacheManager neither stores nor returns any, so it has no
 * content yet.
 */
public class CacheEntry<T> {
}
