/*
 * Turns the library's HttpParams and HttpHeaders into OkHttp request parts: a query string,
 * headers, a form or multipart body, and a media type guessed from a file name. postToMainThread
 * hands a runnable to the main handler held by NetExManager.
 */
package com.brarinex.base.net.ex.util;

import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import com.brarinex.base.net.ex.NetExManager;
import com.brarinex.base.net.ex.model.HttpParams;
import com.brarinex.base.net.ex.model.HttpHeaders;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestUtil
{
    public static String appendQuery(final String url, final Map<String, List<String>> queryParams) {
        String result = url;
        try {
            final StringBuilder sb = new StringBuilder();
            sb.append(url);
            // Uses "&" if the url already holds "&" or "?" after its first character, otherwise
            // "?".
            if (url.indexOf('&') > 0 || url.indexOf('?') > 0) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            for (final Map.Entry<String, List<String>> e : queryParams.entrySet()) {
                for (final String value : e.getValue()) {
                    String encodeValue = URLEncoder.encode(value, "UTF-8");
                    // URLEncoder encodes a space as "+", so it is turned into "%20": "a b" becomes
                    // "a%20b".
                    encodeValue = encodeValue.replaceAll("\\+", "%20");
                    // Each value of a key becomes its own key=value pair; keys are appended
                    // without encoding.
                    sb.append(e.getKey()).append("=").append(encodeValue).append("&");
                }
            }
            sb.deleteCharAt(sb.length() - 1);
            result = sb.toString();
        }
        catch (UnsupportedEncodingException ex) {}
        return result;
    }
    
    public static void addHeaders(final Request.Builder requestBuilder, final HttpHeaders httpHeaders) {
        if (httpHeaders.getHeaders().isEmpty()) {
            return;
        }
        for (final Map.Entry<String, String> kv : httpHeaders.getHeaders().entrySet()) {
            // addHeader keeps earlier values for the same name instead of replacing them.
            requestBuilder.addHeader(kv.getKey(), kv.getValue());
        }
    }
    
    public static MediaType mediaTypeFor(final String name) {
        // "#" is removed before the type is looked up from the name, and an unknown type falls
        // back to the default media type.
        final String type = URLConnection.getFileNameMap().getContentTypeFor(name.replace("#", ""));
        if (type == null) {
            return HttpParams.DEFAULT_MEDIA_TYPE;
        }
        return MediaType.parse(type);
    }
    
    public static RequestBody buildRequestBody(final HttpParams httpParams, final boolean multipart) {
        // A multipart body is used when there are files or the caller asks for it; otherwise a
        // url-encoded form body carries the plain params only.
        if (!httpParams.getFiles().isEmpty() || multipart) {
            final MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (!httpParams.getParams().isEmpty()) {
                for (final Map.Entry<String, List<String>> entry : httpParams.getParams().entrySet()) {
                    final String key = entry.getKey();
                    for (final String value : entry.getValue()) {
                        multipartBuilder.addFormDataPart(key, value);
                    }
                }
            }
            if (!httpParams.getFiles().isEmpty()) {
                for (final Map.Entry<String, List<HttpParams.FileEntry>> entry : httpParams.getFiles().entrySet()) {
                    final String key = entry.getKey();
                    for (final HttpParams.FileEntry fileEntry : entry.getValue()) {
                        // Each file entry becomes one part with its own file name and media type;
                        // several entries under one key give several parts.
                        final RequestBody requestBody = RequestBody.create(fileEntry.mediaType, fileEntry.content);
                        multipartBuilder.addFormDataPart(key, fileEntry.fileName, requestBody);
                    }
                }
            }
            return multipartBuilder.build();
        }
        final FormBody.Builder builder = new FormBody.Builder();
        for (final String key : httpParams.getParams().keySet()) {
            final List<String> values = httpParams.getParams().get(key);
            for (final String value : values) {
                builder.add(key, value);
            }
        }
        return builder.build();
    }
    
    public static void postToMainThread(final Runnable action) {
        NetExManager.getInstance().getMainHandler().post(action);
    }
}
