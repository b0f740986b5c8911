/*
 * Extends XScrollView to pass raw touch events and scroll offset changes to optional listeners,
 * one of each, replaced by each setter call, and to stop scrolling itself when a child asks for a
 * rectangle to be brought on screen.
 */
package com.zenvator.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andview.refreshview.XScrollView;

public class MyScrollView extends XScrollView {

    private ScrollListener onScrollListener;

    private DispatchTouchListener dispatchTouchListener;
    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Returning 0 means requests such as a focused child wanting to be visible no longer shift
        // the scroll position.
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(dispatchTouchListener != null){
            // The listener sees each event before normal dispatch and cannot consume it; the
            // result still comes from super.
            dispatchTouchListener.onDispatchTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(onScrollListener != null){
            onScrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    public interface ScrollListener {
        void onScroll(int x, int y, int oldx, int oldy);
    }

    public void setOnScrollListener(ScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public interface DispatchTouchListener {

        void onDispatchTouch(View v, MotionEvent event);
    }

    public void setDispatchTouchListener(DispatchTouchListener listener) {
        this.dispatchTouchListener = listener;
    }

}
