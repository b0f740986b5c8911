/*
 * Turns a stream of touch events into drag and fling callbacks on an OnGestureListener. A
 * VelocityTracker is obtained on ACTION_DOWN, and movement is reported as deltas once it passes
 * the touch slop. On ACTION_UP the tracked velocity is reported as a fling if it clears the
 * minimum fling velocity, and the tracker is recycled on up or cancel. getEventX/getEventY are the
 * hooks subclasses override to read another pointer.
 */
package com.zenvator.photoview.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class BaseGestureDetector implements GestureDetector2 {

    /**
     * Set once movement from the down point reaches the touch slop; reset only by the next
     * ACTION_DOWN.
     */
    private boolean mIsDragging;

    float mLastTouchX;
    float mLastTouchY;
    /**
     * Both thresholds come from ViewConfiguration already scaled for the screen density.
     */
    final float mTouchSlop;
    final float mMinimumVelocity;

    protected OnGestureListener mListener;

    private VelocityTracker mVelocityTracker;

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.mListener = listener;
    }

    public BaseGestureDetector(Context context) {
        final ViewConfiguration configuration = ViewConfiguration
                .get(context);
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    float getEventX(MotionEvent event) {
        return event.getX();
    }

    float getEventY(MotionEvent event) {
        return event.getY();
    }

    @Override
    public boolean isDragging() {
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mVelocityTracker = VelocityTracker.obtain();
                if (null != mVelocityTracker) {
                    mVelocityTracker.addMovement(ev);
                }

                mLastTouchX = getEventX(ev);
                mLastTouchY = getEventY(ev);
                mIsDragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = getEventX(ev);
                float y = getEventY(ev);
                float dx = x - mLastTouchX, dy = y - mLastTouchY;

                // Until dragging starts, mLastTouchX/Y stay at the down point, so the distance is
                // measured from there. With a slop of 8, a move of (3, 4) is ignored, and a later
                // move of (6, 8) reaches 10 and sends onDrag(6, 8).
                if (!mIsDragging) {
                    mIsDragging = Math
                            .sqrt((dx * dx) + (dy * dy)) >= mTouchSlop;
                }

                if (mIsDragging) {
                    mListener.onDrag(dx, dy);
                    mLastTouchX = x;
                    mLastTouchY = y;

                    if (null != mVelocityTracker) {
                        mVelocityTracker.addMovement(ev);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (null != mVelocityTracker) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mIsDragging) {
                    if (null != mVelocityTracker) {
                        mLastTouchX = getEventX(ev);
                        mLastTouchY = getEventY(ev);

                        // Compute velocity within the last 1000ms
                        mVelocityTracker.addMovement(ev);
                        // A units value of 1000 gives velocities in pixels per second.
                        mVelocityTracker.computeCurrentVelocity(1000);

                        final float vX = mVelocityTracker.getXVelocity(), vY = mVelocityTracker
                                .getYVelocity();

                        // If the velocity reaches minVelocity, call
                        // listener
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity) {
                            // One axis clearing the minimum is enough. The velocities are negated,
                            // so vX = -1200 arrives as velocityX = 1200.
                            mListener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (null != mVelocityTracker) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            }
        }

        return true;
    }

    @Override
    public boolean isInProgress() {
        // Always false; this detector never calls onScale.
        return false;
    }
}
