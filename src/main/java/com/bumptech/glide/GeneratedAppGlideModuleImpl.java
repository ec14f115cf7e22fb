package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cocos.game.img.MusicAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The app-wide module that Glide looks up by this name at its first use; written by hand in place of
 * Glide's annotation processor. Hands on to {@link MusicAppGlideModule} and installs the factory
 * that makes {@link com.cocos.game.img.GlideRequests}.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MusicAppGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new MusicAppGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Delegates, so MusicAppGlideModule alone decides whether modules declared in the manifest
        // are also loaded.
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // Empty, so no library module is excluded.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        // A new factory on each call; it holds no state.
        return new GeneratedRequestManagerFactory();
    }
}
