/*
 * A ViewPager that, while cycling, moves on one page every four seconds through a runnable that
 * posts itself again, wrapping from the last page to the first. setCycle starts or stops that
 * chain, and detaching from the window stops it. setBoundaryCaching, called before setAdapter,
 * keeps every page loaded.
 */
package com.zenvator.education.view.edubanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The banner's pager. With cycling on it turns to the next page every few seconds and back to
 * the first after the last; with boundary caching every page stays loaded.
 */
public class EduAutoLoopViewPager extends ViewPager {
    private static final long INTERVAL = 4000;
    private boolean boundaryCaching;
    private boolean cycle;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (cycle && adapter != null && adapter.getCount() > 1) {
                // The modulo wraps around: with 3 pages it goes 0, 1, 2, 0. With one page or none,
                // or with cycling off, the chain ends, and only setCycle(true) starts it again.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
                postDelayed(this, INTERVAL);
            }
        }
    };

    public EduAutoLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBoundaryCaching(boolean boundaryCaching) {
        this.boundaryCaching = boundaryCaching;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
        // Removing the pending runnable first keeps repeated calls from running two chains at
        // once.
        removeCallbacks(next);
        if (cycle) {
            postDelayed(next, INTERVAL);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (boundaryCaching && adapter != null && adapter.getCount() > 1) {
            // A limit of count minus one keeps every other page alive: 5 pages give a limit of 4.
            setOffscreenPageLimit(adapter.getCount() - 1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending advance so it cannot run on a detached view; reattaching does not
        // restart it.
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
