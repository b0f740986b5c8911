/*
 * Rewrites a width marker in String image URLs before loading. a and b forward to accepts, which
 * always returns true, and to resolveUrl. Factory builds each loader over multiFactory's loader
 * from g to InputStream, sharing the static CACHE.
 */
package com.zenvator.widget;

import com.bumptech.glide.load.c.r;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WidthUrlLoader extends com.bumptech.glide.load.c.a.a_2 {
    private static final com.bumptech.glide.load.c.m<String, com.bumptech.glide.load.c.g> CACHE = new com.bumptech.glide.load.c.m<>(150L);
    /**
     * Group 1 captures the dash-separated widths between "__w-" and the closing "__".
     */
    private static final Pattern SIZE_PATTERN = Pattern.compile("__w-((?:-?\\d+)+)__");

    @Override
    public boolean a(Object model) {
        return accepts((String) model);
    }

    @Override
    protected String b(Object model, int width, int height, com.bumptech.glide.load.i options) {
        return resolveUrl((String) model, width, height, options);
    }

    public WidthUrlLoader(com.bumptech.glide.load.c.n concreteLoader, com.bumptech.glide.load.c.m modelCache) {
        super(concreteLoader, modelCache);
    }

    // Replaces the "__w-<w1>-<w2>...__" marker with the first listed width not smaller than the requested one
    protected String resolveUrl(String originalUrl, int width, int height, com.bumptech.glide.load.i options) {
        Matcher matcher = SIZE_PATTERN.matcher(originalUrl);
        if (matcher.find()) {
            // With "p__w-100-300-600__.jpg" and width 250, the loop stops at 300 and the URL
            // becomes "pw300.jpg"; with width 800 no entry fits and the last one, 600, is used.
            String[] array = matcher.group(1).split("-");
            int result = 0;
            for (String s : array) {
                result = Integer.parseInt(s);
                if (result >= width) break;
            }
            // A result of 0 or less leaves the URL unchanged, marker included.
            if (result > 0) {
                originalUrl = matcher.replaceFirst("w" + result);
            }
        }
        return originalUrl;
    }

    public boolean accepts(String url) {
        return true;
    }

    public static class Factory implements com.bumptech.glide.load.c.o<String, InputStream> {
        @Override
        public com.bumptech.glide.load.c.n<String, InputStream> a(r multiFactory) {
            return new WidthUrlLoader(multiFactory.a(com.bumptech.glide.load.c.g.class, InputStream.class), CACHE);
        }
    }

}
