package com.velrania.design.appp1;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

/**
 * Changes one builder setting only, the preferred bitmap decode format.
 */
public class GlideConfiguration implements a {
    @Override
    public final void a(f_2 builder) {
        // Decode bitmaps as ARGB_8888 where possible.
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
