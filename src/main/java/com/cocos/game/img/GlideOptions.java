package com.cocos.game.img;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * The {@link RequestOptions} subclass of the generated API (normally written by Glide's annotation
 * processor). GlideRequests stores its options as this type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

  @NonNull
  @Override
  @CheckResult
  public GlideOptions apply(@NonNull BaseRequestOptions<?> options) {
    // The cast holds because super.apply returns this object, whose runtime type is GlideOptions.
    return (GlideOptions) super.apply(options);
  }
}
