/*
 * Asks for older rows only on a release that moved down more than 80 px, and only when the top row
 * is in view, the last page came back full and no request is pending. finishRefresh must follow
 * each request, or every later pull is ignored.
 */
package com.zenvator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A chat list: pulled down at its top while the last page came back full, it asks for the older
 * page.
 */
public class RefreshTopListView extends ListView {
    private static final int PULL_DISTANCE = 80;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener refreshListener;
    private int pageSize = 20;
    /**
     * False until setResultSize reports a full page. With the default page size of 20, a result of
     * 19 ends further requests.
     */
    private boolean hasMore;
    private boolean refreshing;
    private float downY = -1;

    public RefreshTopListView(Context context) {
        this(context, null);
    }

    public RefreshTopListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setResultSize(int resultSize) {
        hasMore = resultSize >= pageSize;
    }

    public void finishRefresh() {
        refreshing = false;
    }

    /**
     * True keeps the list at its newest row as rows arrive.
     */
    public void setTranscriptMode(boolean scrollToNewest) {
        // Always-scroll follows each new row to the bottom; disabled leaves the scroll position
        // alone.
        setTranscriptMode(scrollToNewest ? TRANSCRIPT_MODE_ALWAYS_SCROLL : TRANSCRIPT_MODE_DISABLED);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            boolean atTop = getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0);
            if (downY >= 0 && atTop && ev.getY() - downY > PULL_DISTANCE && hasMore && !refreshing
                    && refreshListener != null) {
                refreshing = true;
                refreshListener.onRefresh();
            }
            // Reset on every up, so a later up with no down cannot trigger a refresh.
            downY = -1;
        }
        return super.onTouchEvent(ev);
    }
}
