/*
 * Configures Glide's caches when the library builds its instance. The memory cache and the bitmap
 * pool are each sized for one screen, and the disk cache is capped at 100 MiB.
 */
package com.cocos.game.img;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;

import com.bumptech.glide.module.AppGlideModule;

import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;

public class MusicAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Screen counts of 1.0 let MemorySizeCalculator derive both byte sizes from the display
        // size.
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).setMemoryCacheScreens(1.0f).setBitmapPoolScreens(1.0f).build();

        builder.setMemoryCache(new LruResourceCache(calculator.getMemoryCacheSize()));
        builder.setBitmapPool(new com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool(calculator.getBitmapPoolSize()));
        // 100 * 1024 * 1024 = 104,857,600 bytes, kept in a "glide" directory that prefers the
        // external cache dir.
        builder.setDiskCache(new ExternalPreferredCacheDiskCacheFactory(context, "glide", 100 * 1024 * 1024));//100MB
    }
}
