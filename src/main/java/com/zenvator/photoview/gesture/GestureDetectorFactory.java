/*
 * Picks a detector by the running API level: BaseGestureDetector below 5,
 * MultiPointerGestureDetector below 8, otherwise Api8GestureDetector. It attaches the listener
 * before returning, so callers get a wired detector.
 */
package com.zenvator.photoview.gesture;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {

    public static GestureDetector2 create(Context context, OnGestureListener listener) {
        GestureDetector2 gestureDetector;

        int version = Build.VERSION.SDK_INT;
        if (version < 5) {
            gestureDetector = new BaseGestureDetector(context);
        } else if (version < 8) {
            gestureDetector = new MultiPointerGestureDetector(context);
        } else {
            gestureDetector = new Api8GestureDetector(context);
        }

        gestureDetector.setOnGestureListener(listener);
        return gestureDetector;
    }
}
