/*
 * An image view that shows a watermark loaded from a URL. An empty URL clears it.
 */
package com.lecloud.skin.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * The watermark image over a loading video, fetched from its URL.
 */
public class WaterMarkImageView extends ImageView {

    public WaterMarkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWaterMarkUrl(String url) {
        // Null or empty clears any earlier watermark, so an old image does not stay on screen.
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(null);
            return;
        }
        // Glide loads the image in the background and sets it when ready, tied to this view's
        // context.
        Glide.with(getContext()).load(url).into(this);
    }
}
