/*
 * Turns raw touches on a RecyclerView into single-tap and long-press callbacks on the ViewHolder
 * under the finger. Both touch methods pass each event to a GestureDetectorCompat. Its listener
 * finds the child view at the event coordinates and calls onItemClick or onItemLongPress, which do
 * nothing here and are meant to be overridden.
 */
package com.zenvator.education.listener;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 将单击和长按事件转发给手指下条目的ViewHolder
 */
public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener{

    private RecyclerView recyclerView;
    private GestureDetectorCompat gestureDetector;

    public RecyclerItemTouchListener(RecyclerView rv) {
        recyclerView = rv;
        gestureDetector = new GestureDetectorCompat(rv.getContext(), new GestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning false means no gesture is ever intercepted, so scrolling and the children's
        // own handling go on while the detector watches.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap on empty space has no child view under it and gives no callback.
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (view != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                onItemClick(holder);
            }
            // Returning true marks the tap as handled, whether or not a child was hit.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (view !=  null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                onItemLongPress(holder);
            }
        }


    }

    public void onItemLongPress(RecyclerView.ViewHolder vh) {

    }

    public void onItemClick(RecyclerView.ViewHolder vh) {

    }
}
