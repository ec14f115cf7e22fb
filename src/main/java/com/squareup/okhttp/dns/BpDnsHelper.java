/*
 * Resolves host names to IPv4 addresses through Google's DNS-over-HTTPS JSON endpoint and caches
 * the results in a per-instance map. Lookups go through getIpStrForHost, which returns a cached
 * address or queues an asynchronous query; getIpFromHost adds a blocking query on a miss. Both
 * paths read the body with readInputStream and hand it to parseResponseString, which stores each A
 * record through BpHashMap, so several addresses build up as one "---"-joined string. A timer
 * started after each successful parse empties the entry after ten minutes, and the shared
 * OkHttpClient is created by the first query.
 */
package com.squareup.okhttp.dns;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.schedulers.Schedulers;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import io.reactivex.Observable;

public class BpDnsHelper {
    /**
     * Timeouts, in seconds, that createClient applies to connect, read and write.
     */
    public static final int CONNECT_TIMEOUT = 60;
    public static final int READ_TIMEOUT = 60;
    public static final int WRITE_TIMEOUT = 60;
    /**
     * Static, so every instance shares one client; it stays null until the first query creates it.
     */
    private static OkHttpClient mOkHttpClient;
    /**
     * Keyed by host name; BpHashMap merges addresses for a host instead of replacing them.
     */
    private Map<String, DnsInfo> mDnsMap;
    private Gson gson;

    public BpDnsHelper() {
        this.mDnsMap = new BpHashMap<>();
        this.gson = new Gson();
    }

    private OkHttpClient createClient() {
        return new OkHttpClient.Builder().retryOnConnectionFailure(true)
                .addInterceptor(new ExceptionInterceptor())
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Exceptions, including malformed JSON, are swallowed and leave the cache unchanged; a body
     * without an Answer array changes nothing either.
     */
    private void parseResponseString(String str, final String hostStr) {
        try {
            JSONObject json = new JSONObject(str);
            if (json.has("Answer")) {
                List<GoogleDnsInfo> infos = this.gson.fromJson(json.get("Answer").toString(), new TypeToken<List<GoogleDnsInfo>>() {
                }.getType());
                DnsInfo matchInfo = null;
                for (GoogleDnsInfo info : infos) {
                    // type 1 is an A record
                    if (info.getType() == 1) {
                        matchInfo = new DnsInfo();
                        matchInfo.setIpStr(info.getData());
                        matchInfo.setValid(true);
                        matchInfo.setExpired(false);
                        this.mDnsMap.put(hostStr, matchInfo);
                    }
                }
                // The expiry timer starts once per parse, and only if at least one A record was
                // stored.
                if (matchInfo != null) {
                    setExpired(hostStr);
                }
            }
        } catch (Exception e) {
        }
    }


    // Marks the cached entry of the host as expired after 600 seconds.
    private void setExpired(final String hostStr) {
        Observable.timer(600L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                DnsInfo info = BpDnsHelper.this.mDnsMap.get(hostStr);
                if (info != null) {
                    // The entry is kept but emptied, so getIpStrForHost treats it as stale, and
                    // because it is marked expired the put below skips merging.
                    info.setExpired(true);
                    info.setIpStr("");
                    BpDnsHelper.this.mDnsMap.put(hostStr, info);
                }

            }
        });
    }

    /**
     * Sends the query asynchronously and returns at once; the cache is filled later on an OkHttp
     * thread, and failures are ignored.
     */
    private void updateCacheForHost(final String hostStr) {
        // The query string uses "&amp;" literally rather than "&", so it is sent exactly as
        // written.
        String url = "https://dns.google/resolve?name=" + hostStr + "&amp;type=A";
        Request request = new Request.Builder().url(url).build();
        if (mOkHttpClient == null) {
            mOkHttpClient = createClient();
        }
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    InputStream inputStream = response.body().byteStream();
                    String str = BpDnsHelper.this.readInputStream(inputStream);
                    // The response is closed only after its body has been read into the string.
                    response.close();
                    if (str != null) {
                        BpDnsHelper.this.parseResponseString(str, hostStr);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Returns the cached address, or on a miss blocks on a synchronous query and reads the cache
     * again; the result may hold several addresses joined by "---", or be null when nothing
     * resolves.
     */
    public String getIpFromHost(String hostStr) {
        // On a miss this call has already queued an asynchronous query, so the blocking one below
        // runs alongside it.
        String ip = getIpStrForHost(hostStr);
        if (TextUtils.isEmpty(ip)) {
            String url = "https://dns.google/resolve?name=" + hostStr + "&amp;type=A";
            Request request = new Request.Builder().url(url).build();
            if (mOkHttpClient == null) {
                mOkHttpClient = createClient();
            }
            try {
                Response response = mOkHttpClient.newCall(request).execute();
                String str = readInputStream(response.body().byteStream());
                response.close();
                if (str != null) {
                    parseResponseString(str, hostStr);
                }
                // Re-reading through getIpStrForHost returns the merged string just stored; if
                // nothing was stored it queues another asynchronous query and returns null.
                ip = getIpStrForHost(hostStr);
            } catch (Exception e) {
            }
        }
        return ip;
    }

    /**
     * Returns the cached string only for a valid, unexpired entry; otherwise it starts a
     * background refresh and returns null at once, as it also does for an empty or null host.
     */
    public String getIpStrForHost(String hostStr) {
        if (!TextUtils.isEmpty(hostStr)) {
            DnsInfo info = this.mDnsMap.get(hostStr);
            if (info == null || !info.isValid() || info.isExpired()) {
                updateCacheForHost(hostStr);
            } else {
                return info.getIpStr();
            }
        }
        return null;
    }

    /**
     * Copies the stream in 1024-byte chunks and decodes it with the platform default charset; any
     * error while reading yields null instead of an exception.
     */
    public String readInputStream(InputStream inputStream) throws IOException {
        try {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while (true) {
                int len = inputStream.read(buffer);
                if (len == -1) {
                    break;
                }
                outputStream.write(buffer, 0, len);
            }
            outputStream.close();
            return outputStream.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private class BpHashMap<K, V> extends ConcurrentHashMap<K, V> {
        // A non-expired entry for a known host is joined to the cached IPs with "---", unless the
        // IP is already among them.
        @Override
        public synchronized V put(K key, V value) {
            // Only a value replacing an existing key is merged; the first entry for a host is
            // stored as given.
            if (containsKey(key)) {
                DnsInfo info = (DnsInfo) value;
                if (!info.isExpired()) {
                    String oldIp = ((DnsInfo) get(key)).getIpStr();
                    // The incoming value is changed before it is stored: with "a---b" cached, a
                    // new "b" keeps "a---b" and a new "c" gives "a---b---c"; an empty cached
                    // string is simply replaced by the new address.
                    info.setIpStr(TextUtils.isEmpty(oldIp) ? info.getIpStr() : Arrays.asList(oldIp.split("---")).contains(info.getIpStr()) ? oldIp : oldIp + "---" + info.getIpStr());
                }
            }
            return super.put(key, value);
        }
    }

    /**
     * The holder class is loaded, and the instance built, on the first call.
     */
    public static BpDnsHelper getInstance() {
        return BpDnsHolder.instance;
    }

    private static class BpDnsHolder {
        public static final BpDnsHelper instance = new BpDnsHelper();
    }
}
