/*
 * Receives request lifecycle events, from start through cache hit, success or error to finish. It
 * also extends Converter, so each callback turns the raw OkHttp response into T.
 */
package com.brarinex.base.net.ex.callback;

import com.brarinex.base.net.ex.convert.Converter;
import com.brarinex.base.net.ex.model.HttpResponse;
import com.brarinex.base.net.ex.request.base.BaseRequest;

public interface Callback<T> extends Converter<T> {
  void onStart(BaseRequest<T, ? extends BaseRequest> request);
  void onCacheSuccess(HttpResponse<T> response);
  void onSuccess(HttpResponse<T> response);
  void onError(HttpResponse<T> response);
  void onFinish();
}
