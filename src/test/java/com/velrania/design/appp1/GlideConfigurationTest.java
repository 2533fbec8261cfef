/*
 * Runs every GlideModule that ManifestParser finds in the app's manifest against a builder that
 * records each decode format set on it, then requires exactly one call asking for
 * PREFER_ARGB_8888. A module that set no format, set one twice or chose another format fails the
 * check.
 */
package com.velrania.design.appp1;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {
    @Test
    public void theManifestsModuleAsksForArgb8888() {
        Context context = RuntimeEnvironment.getApplication();
        final List<DecodeFormat> formats = new ArrayList<>();
        // The anonymous subclass records the format and still forwards to the real setter, so the
        // builder ends in its normal state.
        GlideBuilder builder = new GlideBuilder(context) {
            @Override
            public GlideBuilder setDecodeFormat(DecodeFormat format) {
                formats.add(format);
                return super.setDecodeFormat(format);
            }
        };
        for (GlideModule module : new ManifestParser(context).parse()) {
            module.applyOptions(context, builder);
        }
        assertEquals(1, formats.size());
        assertEquals(DecodeFormat.PREFER_ARGB_8888, formats.get(0));
    }
}
