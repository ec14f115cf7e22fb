package com.cocos.game.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.k_2;
import com.bumptech.glide.request.h_2;
import com.bumptech.glide.request.i_2;

import i0.l_2;
import i0.q;

import java.io.File;
import java.net.URL;

/**
 * The {@link com.bumptech.glide.k_2} to use with the generated {@link GlideRequest} API.
 */
public class GlideRequests extends k_2 {

  /**
   * @see k_2#k_2(com.bumptech.glide.c_2, l_2, q, Context)
   */
  public GlideRequests(
      @NonNull com.bumptech.glide.c_2 glide, @NonNull l_2 lifecycle,
      @NonNull q treeNode, @NonNull Context context) {
    // Binds this manager to a lifecycle and a place in the request-manager tree, so its requests
    // can be paused or cleared with its owner.
    super(glide, lifecycle, treeNode, context);
  }

  /**
   * Stores the options as {@link GlideOptions}, wrapping them if needed.
   */
  @Override
  protected void setRequestOptions(@NonNull i_2 toSet) {
    // Options are stored as GlideOptions. Options of any other type are copied into a new
    // GlideOptions, so the stored object always has the subclass type.
    if (toSet instanceof GlideOptions) {
      super.setRequestOptions(toSet);
    } else {
      super.setRequestOptions(new GlideOptions().apply(toSet));
    }
  }

  /**
   * @see k_2#setDefaultRequestOptions(i_2)
   */
  @NonNull
  @Override
  public synchronized GlideRequests setDefaultRequestOptions(
      @NonNull i_2 toSet) {
    // Replaces the defaults, unlike applyDefaultRequestOptions, which merges into them. Both are
    // synchronized so concurrent callers don't interleave updates.
    return (GlideRequests) super.setDefaultRequestOptions(toSet);
  }

  /**
   * @see k_2#applyDefaultRequestOptions(i_2)
   */
  @NonNull
  @Override
  public synchronized GlideRequests applyDefaultRequestOptions(
      @NonNull i_2 toApply) {
    return (GlideRequests) super.applyDefaultRequestOptions(toApply);
  }

  @NonNull
  @Override
  public GlideRequests addDefaultRequestListener(
      h_2<Object> listener) {
    return (GlideRequests) super.addDefaultRequestListener(listener);
  }

  @NonNull
  @CheckResult
  @Override
  public <ResourceType> GlideRequest<ResourceType> as(
      @NonNull Class<ResourceType> resourceClass) {
    // Every typed request starts here, so asBitmap, asGif, asDrawable and asFile can cast the
    // parent's result to GlideRequest.
    return new GlideRequest<>(glide, this, resourceClass, context);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<Bitmap> asBitmap() {
    return (GlideRequest<Bitmap>) super.asBitmap();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<g0.c_2> asGif() {
    return (GlideRequest<g0.c_2>) super.asGif();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<Drawable> asDrawable() {
    return (GlideRequest<Drawable>) super.asDrawable();
  }

  /**
   * The numbering differs from GlideRequest: here load_10 takes Object and load_2 through load_9
   * cover Bitmap through byte[]. Match each by parameter type, not by number.
   */
  @NonNull
  @CheckResult
  @Override
  public Object load(@Nullable Object model) {
    return load_10(model);
  }

  @NonNull
  @CheckResult
  @Override
  public Object load(@Nullable Bitmap bitmap) {
    return load_2(bitmap);
  }

  @NonNull
  @CheckResult
  @Override
  public Object load(@Nullable Drawable drawable) {
    return load_3(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public Object load(@Nullable String string) {
    return load_4(string);
  }

  @NonNull
  @CheckResult
  @Override
  public Object load(@Nullable Uri uri) {
    return load_5(uri);
  }

  @NonNull
  @CheckResult
  @Override
  public Object load(@Nullable File file) {
    return load_6(file);
  }

  @NonNull
  @CheckResult
  @Override
  public Object load(@RawRes @DrawableRes @Nullable Integer resourceId) {
    return load_7(resourceId);
  }

  @Deprecated
  @CheckResult
  @Override
  public Object load(@Nullable URL url) {
    return load_8(url);
  }

  @NonNull
  @CheckResult
  @Override
  public Object load(@Nullable byte[] model) {
    return load_9(model);
  }

  /**
   * Loads through this manager always decode to Drawable. Use asBitmap or asFile first to get
   * another type.
   */
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load_2(@Nullable Bitmap bitmap) {
    return (GlideRequest<Drawable>) super.load_2(bitmap);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load_3(@Nullable Drawable drawable) {
    return (GlideRequest<Drawable>) super.load_3(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load_4(@Nullable String string) {
    return (GlideRequest<Drawable>) super.load_4(string);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load_5(@Nullable Uri uri) {
    return (GlideRequest<Drawable>) super.load_5(uri);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load_6(@Nullable File file) {
    return (GlideRequest<Drawable>) super.load_6(file);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load_7(@RawRes @DrawableRes @Nullable Integer resourceId) {
    return (GlideRequest<Drawable>) super.load_7(resourceId);
  }

  @Deprecated
  @CheckResult
  @Override
  public GlideRequest<Drawable> load_8(@Nullable URL url) {
    return (GlideRequest<Drawable>) super.load_8(url);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load_9(@Nullable byte[] model) {
    return (GlideRequest<Drawable>) super.load_9(model);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load_10(@Nullable Object model) {
    return (GlideRequest<Drawable>) super.load_10(model);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<File> asFile() {
    return (GlideRequest<File>) super.asFile();
  }

  /**
   * Gives a File request with the model already set, for fetching the source without decoding it.
   */
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<File> download(@Nullable Object model) {
    return (GlideRequest<File>) super.download(model);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<File> downloadOnly() {
    return (GlideRequest<File>) super.downloadOnly();
  }
}
