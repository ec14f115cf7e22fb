package com.brarinex.base.net.ex.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request headers, in insertion order; a later put for the same name replaces the value.
 */
public class HttpHeaders {
    /**
     * A name that is put again keeps its first position in the order.
     */
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    /**
     * Null names and values are skipped, since okhttp rejects them.
     */
    public void put(String name, String value) {
        if (name != null && value != null) {
            headers.put(name, value);
        }
    }

    public Map<String, String> getHeaders() {
        // The live map, not a copy; writes through it bypass the null checks in put.
        return headers;
    }
}
