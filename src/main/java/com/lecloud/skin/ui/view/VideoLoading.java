/*
 * Loading overlay for a video that inflates its own layout and switches between two indicators, a
 * start-loading panel and a progress bar. showStartLoading and showProgressLoading each make the
 * overlay visible and show exactly one of the two indicators. hide removes the whole overlay, and
 * setLoadingUrl passes a URL to the watermark image inside the layout.
 */
package com.lecloud.skin.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lecloud.skin.R;

public class VideoLoading extends RelativeLayout {

    private ProgressBar progressBar;
    private RelativeLayout startLoadingLayout;
    private WaterMarkImageView watermarkImage;
    private ImageView lineLoadingView;

    public VideoLoading(Context context) {
        super(context);
        // The layout is attached with attachToRoot true, so its views become children of this
        // layout, which the findViewById calls below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.letv_skin_v4_video_loading,
                this, true);
        progressBar = (ProgressBar) findViewById(R.id.progress_loading);
        startLoadingLayout = (RelativeLayout) findViewById(R.id.video_start_loading);
        lineLoadingView = (ImageView) findViewById(R.id.line_loading);
        watermarkImage = (WaterMarkImageView) findViewById(R.id.image_loading);
    }

    public void setLoadingUrl(String url) {
        applyWaterMarkUrl(url);
    }

    private void applyWaterMarkUrl(String url) {
        watermarkImage.setWaterMarkUrl(url);
    }

    public void showStartLoading() {
        setVisibility(View.VISIBLE);
        startLoadingLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public void showProgressLoading() {
        setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        startLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Only the overlay is hidden and the children keep their visibility, so the next show call
     * sets the indicators again.
     */
    public void hide() {
        setVisibility(View.GONE);
    }
}
