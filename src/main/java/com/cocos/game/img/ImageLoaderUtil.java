/*
 * Loads an image into an ImageView or a Glide target as a Bitmap. Placeholders, a circular or
 * rounded-corner crop, size overrides and cache settings are taken from an ImageRequest.
 * isDestroyed guards the load, so no request starts for a null context or for an Activity that is
 * finishing or destroyed, whether it is reached directly or through ContextWrapper layers.
 * loadRoundImage builds the Glide request step by step and starts it only when the target is an
 * ImageView or a Target.
 */
package com.cocos.game.img;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.cocos.game.adc.util.AdCommonUtil;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DecodeFormat;

/**
 * 基于 Glide 进行图片加载
 */
public class ImageLoaderUtil {
    /**
     * Returns true for null and for an Activity that is destroyed or finishing. Otherwise it
     * unwraps wrapper layers looking for an Activity. A context whose chain holds no Activity,
     * such as the application context, counts as alive.
     */
    public static boolean isDestroyed(Context context){
        if(context == null){
            return true;
        }
        if(context instanceof Activity){
            return ((Activity) context).isDestroyed() || ((Activity) context).isFinishing();
        } else {
            // Each pass replaces context with its base context, and the loop ends at the first
            // non-wrapper. A wrapper around an Activity is therefore judged by that Activity.
            while (context instanceof ContextWrapper){
                if(context instanceof Activity){
                    return ((Activity) context).isDestroyed() || ((Activity) context).isFinishing();
                }
                context = (((ContextWrapper) context).getBaseContext());
            }
        }
        return false;
    }
    /**
     * 加载图片，可设置圆形或圆角
     * @param context 用于加载的上下文
     * @param imageRequest 图片加载参数
     */

    public static void loadRoundImage(Context context, ImageRequest imageRequest) {

        // This check runs first, so Glide.with is never reached with a null or dead context.
        if (imageRequest == null || isDestroyed(context)) return;
        Object url = imageRequest.getUrl();
        // The builder is reassigned at every later step because each option call returns the
        // builder to keep using.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap().load(url);
        if(url instanceof String){
            // Only these four exact suffixes match, so "a.Jpg" or "a.jpg?w=10" keep the default
            // format. Matching URLs decode as RGB_565, which has no alpha channel and uses 2 bytes
            // per pixel instead of 4.
            if(((String) url).endsWith(".jpg") || ((String) url).endsWith(".jpeg") || ((String) url).endsWith(".JPG") || ((String) url).endsWith(".JPEG")){
                requestBuilder = requestBuilder.format(DecodeFormat.PREFER_RGB_565);
            }
        }
        Object defaultRes = imageRequest.getDefaultRes();
        Drawable drawable = null;
        // A Drawable or a nonzero resource id serves as both the placeholder and the error image.
        // A value of 0, null or any other type leaves both unset.
        if(defaultRes instanceof Drawable){
            drawable = (Drawable)defaultRes;
            requestBuilder = requestBuilder.placeholder(drawable);
            requestBuilder = requestBuilder.error(drawable);
        } else if(defaultRes instanceof Integer && ((Integer) defaultRes) != 0){
            requestBuilder = requestBuilder.placeholder(((Integer) defaultRes).intValue());
            requestBuilder = requestBuilder.error(((Integer) defaultRes).intValue());
        }
        // A circle crop takes priority over a radius, so a request that has both gets only the
        // circle. A radius of 0 or less skips corner rounding.
        if (imageRequest.isCircle()) {
            requestBuilder = requestBuilder.apply(RequestOptions.circleCropTransform());
        } else if (imageRequest.getRadius() > 0){
            // The radius is passed through AdCommonUtil.dip2px before either corner transform uses
            // it.
            int corner = AdCommonUtil.dip2px(context, imageRequest.getRadius());
            // When all four corners are rounded, the stock rounded-corner transform is used.
            // Otherwise CornerTransform rounds only the chosen corners. Both are preceded by the
            // same CenterCrop transform.
            if(imageRequest.isLeftTop() && imageRequest.isRightTop() && imageRequest.isLeftBottom() && imageRequest.isRightBottom()){
                RoundedCorners roundedCorners = new RoundedCorners(corner);
                requestBuilder = requestBuilder.apply(new RequestOptions().transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), roundedCorners));
            } else {
                CornerTransform transformation = new CornerTransform(context, corner);
                transformation.setNeedCorner(imageRequest.isLeftTop(), imageRequest.isRightTop(), imageRequest.isLeftBottom(), imageRequest.isRightBottom());
                requestBuilder = requestBuilder.apply(new RequestOptions().transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), transformation));
            }
        }
        // If either size is positive, both are passed; width 200 with height 0 calls override(200,
        // 0).
        if (imageRequest.getOverrideWidth() > 0 || imageRequest.getOverrideHeight() > 0) {
            requestBuilder = requestBuilder.override(imageRequest.getOverrideWidth(), imageRequest.getOverrideHeight());
        }
        if (imageRequest.isSkipCache()) { //默认需要缓存
            // Skipping the cache turns off the memory cache and the disk cache (NONE). Otherwise
            // both are used (ALL).
            requestBuilder = requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true);
        } else {
            requestBuilder = requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(false);
        }

        Object target = imageRequest.getTarget();
        // Targets that are neither ImageView nor Target are ignored, so the request never starts for
        // them.
        if(target instanceof ImageView){
            // into starts the load. The Target branch casts to Target<Bitmap>, which matches the
            // asBitmap request built above.
            requestBuilder.into((ImageView) target);
        } else if(target instanceof Target<?>){
            requestBuilder.into((Target<Bitmap>)target);
        }

    }
}
