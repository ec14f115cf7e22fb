package com.brarinex.base.net.ex.model;

/**
 * How a request uses the response cache. Only NO_CACHE exists, so every request goes to the network.
 */
public enum CacheMode {
    /**
     * The only mode, so a request cannot opt into cached responses.
     */
    NO_CACHE
}
