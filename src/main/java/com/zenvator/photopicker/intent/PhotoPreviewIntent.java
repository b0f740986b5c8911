/*
 * Targets PhotoPreviewActivity with the pictures under extra_photos, the starting page under
 * extra_current_item and an edit flag under extra_edit.
 */
package com.zenvator.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.zenvator.photopicker.PhotoPreviewActivity;

import java.util.ArrayList;

/**
 * Opens the photo preview on one picture or a list of them.
 */
public class PhotoPreviewIntent extends Intent {

    public PhotoPreviewIntent(Context context) {
        super(context, PhotoPreviewActivity.class);
    }

    public void setPhotos(ArrayList<String> photos) {
        putStringArrayListExtra("extra_photos", photos);
    }

    /**
     * A single picture, by its url or path.
     */
    public void setPhotoUrl(String url) {
        // Every single-picture setter ends here. It replaces any list set earlier with a
        // one-element list, so 0 is then the only valid position.
        ArrayList<String> photos = new ArrayList<>();
        photos.add(url);
        setPhotos(photos);
    }

    public void setPhotoPath(String path) {
        setPhotoUrl(path);
    }

    public void setImageUrl(String url) {
        setPhotoUrl(url);
    }

    public void setImagePath(String path) {
        setPhotoUrl(path);
    }

    /**
     * An index into the extra_photos list.
     */
    public void setPosition(int position) {
        putExtra("extra_current_item", position);
    }

    public void setEditable(boolean editable) {
        putExtra("extra_edit", editable);
    }
}
