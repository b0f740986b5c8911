/*
 * Feeds every touch event to a ScaleGestureDetector before the superclass handles it, so pinch
 * detection and the superclass's own handling run on the same event stream. isInProgress reports
 * whether a pinch is under way.
 */
package com.zenvator.photoview.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Adds pinch scaling to the multi-pointer detector: a pinch reports onScale with its factor and
 * focus.
 */
public class Api8GestureDetector extends MultiPointerGestureDetector {
    private final ScaleGestureDetector scaleDetector;

    public Api8GestureDetector(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // A non-finite factor never reaches the listener. Returning false makes the
                // detector measure the next factor from the span it already had.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                // mListener is inherited. The focus is the average position of the pointers, in
                // view coordinates.
                mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean isInProgress() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
}
