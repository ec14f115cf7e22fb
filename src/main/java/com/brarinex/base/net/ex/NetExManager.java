/*
 * Owns one shared OkHttpClient and the request defaults for the networking layer. It offers
 * factories for GET, POST and string requests, plus a wrapper that turns a request into a Call.
 * init or initWithBuilder must run first. They set a main-thread Handler, zero retries, a cache
 * timeout of -1 and NO_CACHE, then build the client. getOkHttpClient throws until then.
 */
package com.brarinex.base.net.ex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brarinex.base.net.ex.http.Call;
import com.brarinex.base.net.ex.http.HttpCall;
import com.brarinex.base.net.ex.interceptor.DefaultInterceptor;
import com.brarinex.base.net.ex.model.CacheMode;
import com.brarinex.base.net.ex.model.HttpParams;
import com.brarinex.base.net.ex.model.HttpHeaders;
import com.brarinex.base.net.ex.request.GetRequest;
import com.brarinex.base.net.ex.request.PostRequest;
import com.brarinex.base.net.ex.request.StringRequest;
import com.brarinex.base.net.ex.request.base.BaseRequest;
import com.brarinex.base.net.ex.util.SslUtil;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class NetExManager {
  private Handler mainHandler;
  private Context context;
  private OkHttpClient okHttpClient;
  private long cacheTimeout;
  private int retryTimes;
  private CacheMode cacheMode;
  private HttpParams globalParams;
  private HttpHeaders globalHeaders;

  /**
   * A null builder gets the default timeouts and SSL setup. A caller's builder is used as given,
   * so it keeps its own timeouts and TLS settings. Both paths add DefaultInterceptor before
   * building.
   */
  private OkHttpClient buildClient(OkHttpClient.Builder builder) {
    if (builder == null)
      builder = createDefaultBuilder();
    addInterceptor(builder);
    return builder.build();
  }

  private OkHttpClient.Builder createDefaultBuilder() {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    TimeUnit timeUnit = TimeUnit.MILLISECONDS;
    // The 30000 ms from getDefaultTimeout applies to read, write and connect alike, so each phase
    // may take up to 30 seconds on its own.
    builder.readTimeout(getDefaultTimeout() , timeUnit);
    builder.writeTimeout(getDefaultTimeout() , timeUnit);
    builder.connectTimeout(getDefaultTimeout() , timeUnit);

    SslUtil.SslConfig sslConfig = SslUtil.createSslConfig();
    builder.sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager);
    builder.hostnameVerifier(new SslUtil.AllowedHostnameVerifier());
    return builder;
  }

  private void addInterceptor(OkHttpClient.Builder builder) {
    builder.addInterceptor(new DefaultInterceptor());
  }

  public void init(Context context) {
    initWithBuilder(context, null);
  }

  private NetExManager() {

  }

  /**
   * Calling this again builds a new client and resets retries, cache timeout and cache mode to
   * these values.
   */
  public void initWithBuilder(Context context, OkHttpClient.Builder builder) {
    this.context = context;
    mainHandler = new Handler(Looper.getMainLooper());
    retryTimes = 0;
    cacheTimeout = -1;
    cacheMode = CacheMode.NO_CACHE;
    okHttpClient = buildClient(builder);
  }

  public int getDefaultTimeout() {
    return 30000;
  }

  public Handler getMainHandler() {
    return mainHandler;
  }

  public int getRetryTimes() {
    return retryTimes;
  }

  public HttpHeaders getGlobalHeaders() {
    return globalHeaders;
  }

  public HttpParams getGlobalParams() {
    return globalParams;
  }

  public long getCacheTimeout() {
    return cacheTimeout;
  }

  public CacheMode getCacheMode() {
    return cacheMode;
  }

  public static <T> GetRequest<T> get(String baseUrl, String path) {
    return new GetRequest<>(baseUrl, path);
  }

  public static <T> PostRequest<T> post(String baseUrl, String path) {
    return new PostRequest<>(baseUrl, path);
  }

  public static <T> StringRequest<T> createStringRequest(String baseUrl, String path) {
    return new StringRequest<>(baseUrl, path);
  }

  /**
   * Creates a new HttpCall around the request on each call; nothing is executed here.
   */
  public static <T, R extends BaseRequest> Call<T> toCall(final BaseRequest<T, R> request) {
    return new HttpCall<>(request);
  }

  public OkHttpClient getOkHttpClient() {
    // Throws a NullPointerException carrying the init message when neither init method has run.
    return Objects.requireNonNull(okHttpClient , "please call NetExManager.getInstance().init() first in application!");
  }

  /**
   * Holder idiom: the JVM creates the instance once, on first use, under class-initialisation
   * locking. It stays unusable until init runs.
   */
  public static NetExManager getInstance() {
    return NetExManager.InstanceHolder.instance;
  }

  private static class InstanceHolder {
    private static final NetExManager instance = new NetExManager();
  }
}
