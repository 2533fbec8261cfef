/*
 * Configures Glide to prefer decoding bitmaps as ARGB_8888 and registers no extra components, so
 * Glide keeps its default loaders.
 */
package com.velrania.design.appp1;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // Decode bitmaps as ARGB_8888 where possible.
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * Left empty, so no custom model loaders are added.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
