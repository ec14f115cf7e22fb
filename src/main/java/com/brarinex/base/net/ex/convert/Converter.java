/*
 * Turns a raw OkHttp Response into the typed result a request yields.
 */
package com.brarinex.base.net.ex.convert;

import okhttp3.Response;

public interface Converter<T> {
  T convert(Response response);
}
