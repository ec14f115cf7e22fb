package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.cocos.game.img.GlideRequests;

/**
 * Makes {@link GlideRequests}, so that GlideApp's casts of Glide's RequestManager hold; written by
 * hand in place of Glide's annotation processor.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {

    @NonNull
    @Override
    public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        // Must be a GlideRequests and not a plain RequestManager, or the casts in GlideApp throw
        // ClassCastException.
        return new GlideRequests(glide, lifecycle, treeNode, context);
    }
}
