/*
 * Collects request parameters as ordered lists of values. A key put again in a later call keeps
 * every value in arrival order: page=1 and then page=2 gives page → [1, 2]. The getters return the
 * maps themselves, which the request builders read.
 */
package com.brarinex.base.net.ex.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

/**
 * Request parameters: plain key/value lists and file parts, kept in insertion order.
 */
public class HttpParams {
    public static final MediaType DEFAULT_MEDIA_TYPE = MediaType.parse("application/octet-stream");

    private final LinkedHashMap<String, List<String>> params = new LinkedHashMap<>();
    private final LinkedHashMap<String, List<FileEntry>> files = new LinkedHashMap<>();

    /**
     * Null keys and values are skipped, since okhttp's form and query builders reject them.
     */
    public void put(Map<String, String> values) {
        // A null map adds nothing.
        if (values == null) {
            return;
        }
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            // Appends to the key's existing list instead of replacing it.
            List<String> list = params.get(entry.getKey());
            if (list == null) {
                list = new ArrayList<>();
                params.put(entry.getKey(), list);
            }
            list.add(entry.getValue());
        }
    }

    public Map<String, List<String>> getParams() {
        return params;
    }

    public Map<String, List<FileEntry>> getFiles() {
        return files;
    }

    /**
     * One file part: the name sent for it, its media type and the file that supplies its bytes.
     */
    public static class FileEntry {
        public String fileName;
        public MediaType mediaType;
        public File content;
    }
}
