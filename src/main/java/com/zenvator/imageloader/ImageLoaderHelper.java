/*
 * Forwards to BitmapUtils.loadImageWithDefault, which uses one resource as both placeholder and
 * error image.
 */
package com.zenvator.imageloader;

import android.widget.ImageView;

import com.zenvator.image.BitmapUtils;

/**
 * The education lists' image loading: the picture at the URL, the default while it loads or fails.
 */
public class ImageLoaderHelper {

    public static void loadImageWithDefault(ImageView view, String url, int defaultRes) {
        BitmapUtils.loadImageWithDefault(view, url, defaultRes);
    }
}
