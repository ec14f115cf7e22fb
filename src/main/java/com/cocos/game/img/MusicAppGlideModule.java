package com.cocos.game.img;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;

import j0.a_2;

import x.f_2;
import x.h_2;
import x.j_2;

/**
 * Tunes the image library's caches when the app-wide module is applied.
 */
public class MusicAppGlideModule extends a_2 {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Both cache multipliers are 1.0, so the computed sizes are used unscaled.
        j_2 calculator = new j_2.a_2(context).c(1.0f).b(1.0f).a();

        builder.d(new h_2(calculator.d()));
        builder.b(new w.j_2(calculator.b()));
        // Disk cache in a "glide" folder, capped at 100 * 1024 * 1024 = 104857600 bytes.
        builder.c(new f_2(context, "glide", 100 * 1024 * 1024));//100MB
    }
}
