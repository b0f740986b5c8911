/*
 * A SwipeRefreshLayout that reports the pull to its own four-method listener. While no refresh is
 * running, onTouchEvent measures from the start of each gesture and calls onPullToRefresh or
 * onReleaseToRefresh. When the base layout starts a refresh, the wrapper set in
 * setOnRefreshListener calls onRefreshAnimationStart and then onRefresh, and stopRefresh ends the
 * refresh.
 */
package com.zenvator.education.view.swipelistview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pull-to-refresh container that also tells its listener the pull's state, for the screen's
 * own head view: pulled, far enough to release, refreshing.
 */
public class EduSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * Raw pixels, not dp, of downward movement at which the state changes from pull to release.
     */
    private static final int RELEASE_DISTANCE = 120;

    public interface OnRefreshListener {
        void onPullToRefresh();

        void onReleaseToRefresh();

        void onRefresh();

        void onRefreshAnimationStart();
    }

    private OnRefreshListener listener;
    private float downY = -1;

    public EduSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        this.listener = listener;
        // This overload takes a different listener type; calling the base setter afterwards would
        // replace this wrapper.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefreshAnimationStart();
                listener.onRefresh();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener != null && !isRefreshing()) {
            // If the first event seen here is not a down, it is taken as the start point, so the
            // gesture still has one.
            if (ev.getAction() == MotionEvent.ACTION_DOWN || downY < 0) {
                downY = ev.getY();
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                // With a start at 300 px, a move to 450 px is 150 past it and reports release; a
                // move to 380 px reports pull.
                if (ev.getY() - downY > RELEASE_DISTANCE) {
                    listener.onReleaseToRefresh();
                } else {
                    listener.onPullToRefresh();
                }
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Reset on up or cancel, even while refreshing, so the next gesture starts afresh.
            downY = -1;
        }
        return super.onTouchEvent(ev);
    }

    /** Ends the refresh that the pull or the screen started. */
    public void stopRefresh() {
        setRefreshing(false);
    }
}
