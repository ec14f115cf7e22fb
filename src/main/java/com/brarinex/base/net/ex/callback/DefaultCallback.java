/*
 * Gives empty bodies to every callback event except onSuccess. Subclasses must supply onSuccess
 * and convert, and may override the rest.
 */
package com.brarinex.base.net.ex.callback;

import com.brarinex.base.net.ex.model.HttpResponse;
import com.brarinex.base.net.ex.request.base.BaseRequest;

public abstract class DefaultCallback<T> implements Callback<T> {
  @Override
  public void onStart(BaseRequest<T, ? extends BaseRequest> request) {
  }

  @Override
  public void onCacheSuccess(HttpResponse<T> response) {
  }

  @Override
  public void onError(HttpResponse<T> response) {
  }

  @Override
  public void onFinish() {
  }
}
