/*
 * Stand-in for the LeCloud push SDK's skin view (the camera and the stream need a device): the
 * members the app calls. It keeps the publish settings and the state the screen drives.
 */
package com.le.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LePublisherSkinView extends FrameLayout {

    /** The skin's settings. */
    public static class SkinParams {
        private boolean landscape;

        public void setLanscape(boolean landscape) {
            this.landscape = landscape;
        }

        public boolean isLandscape() {
            return landscape;
        }
    }

    private final SkinParams params = new SkinParams();
    private String userId;
    private String secretKey;
    private String activityId;
    private boolean previewing;

    public LePublisherSkinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinParams getSkinParams() {
        return params;
    }

    public void initPublish(String userId, String secretKey, String activityId) {
        this.userId = userId;
        this.secretKey = secretKey;
        this.activityId = activityId;
    }

    /** The activity the view publishes to. */
    public String getActivityId() {
        return activityId;
    }

    public void onResume() {
        previewing = true;
    }

    public void onPause() {
        previewing = false;
    }

    public void onDestroy() {
        previewing = false;
    }

    public boolean isPreviewing() {
        return previewing;
    }
}
