package com.zenvator.photopicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.zenvator.image.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Builds the camera intent and remembers where the photo goes, also across a restart of the
 * screen.
 */
public class CameraHelper {
    private final Context context;
    private String capturedPath;

    public CameraHelper(Context context) {
        this.context = context;
    }

    /**
     * The camera intent, writing to a new file.
     */
    public Intent createCaptureIntent() throws IOException {
        File file = new File(FileUtils.createTempImagePath(context));
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        capturedPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From Android 7 another app is handed the file through the app's file provider.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file) : Uri.fromFile(file));
        return intent;
    }

    /**
     * The file of the last capture, or null when none was started.
     */
    public String getCapturedPath() {
        return capturedPath;
    }

    /**
     * The capture is taken: a later result no longer belongs to it.
     */
    public void resetCaptureState() {
        if (capturedPath != null && !new File(capturedPath).exists()) {
            capturedPath = null;
        }
    }

    public void saveState(Bundle outState) {
        outState.putString("captured_path", capturedPath);
    }

    public void restoreState(Bundle savedInstanceState) {
        capturedPath = savedInstanceState.getString("captured_path");
    }
}
