/*
 * Common interface for the detectors built by GestureDetectorFactory, which consume MotionEvents
 * and report drag state.
 */
package com.zenvator.photoview.gesture;

import android.view.MotionEvent;

public interface GestureDetector2 {

    boolean onTouchEvent(MotionEvent ev);

    boolean isDragging();

    boolean isInProgress();

    void setOnGestureListener(OnGestureListener onGestureListener);
}
