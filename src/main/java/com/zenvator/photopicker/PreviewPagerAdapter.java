/*
 * Pages a list of picture paths or urls. Glide loads each one into a full-size ImageView that fits
 * the whole picture on screen. The list is the caller's own object, so changes to it show once
 * notifyDataSetChanged runs. Taps go to the optional PreviewListener.
 */
package com.zenvator.photopicker;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The pages of the photo preview, one picture each.
 */
public class PreviewPagerAdapter extends PagerAdapter {

    public interface PreviewListener {
        void onPhotoTap(View view, float x, float y);

        void onBackgroundTap();
    }

    private final Context context;
    private final List<String> photos;
    private PreviewListener previewListener;

    public PreviewPagerAdapter(Context context, List<String> photos) {
        this.context = context;
        this.photos = photos;
    }

    public void setPreviewListener(PreviewListener previewListener) {
        this.previewListener = previewListener;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(context).load(photos.get(position)).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewListener != null) {
                    // The point reported is always the view's centre, not where the finger landed.
                    previewListener.onPhotoTap(v, v.getWidth() / 2f, v.getHeight() / 2f);
                }
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so notifyDataSetChanged destroys and rebuilds all pages,
        // and each page reloads its picture.
        return POSITION_NONE;
    }
}
