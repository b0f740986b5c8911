/*
 * Targets PhotoPickerActivity and stores each option as an extra under a fixed key that the
 * activity reads. A setter called twice keeps only the later value.
 */
package com.zenvator.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.zenvator.photopicker.PhotoPickerActivity;
import com.zenvator.photopicker.PickMode;

/**
 * Opens the photo picker; its result is the extra select_result.
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    public void setPickMode(PickMode mode) {
        // Stores the mode's int, not the enum itself.
        putExtra("select_count_mode", mode.getValue());
    }

    public void setMaxCount(int count) {
        putExtra("max_select_count", count);
    }

    public void setShowCamera(boolean showCamera) {
        putExtra("show_camera", showCamera);
    }

    /**
     * The server path the picked picture is uploaded to.
     */
    public void setUploadUrl(String url) {
        putExtra("url", url);
    }

    /**
     * Writes the same url extra as setUploadUrl.
     */
    public void setUploadPath(String url) {
        setUploadUrl(url);
    }

    public void setUploadEnabled(boolean enabled) {
        putExtra("upload_enabled", enabled);
    }
}
