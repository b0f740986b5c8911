/*
 * A ListView that does pull-to-refresh through its own touch handling and load-more through its
 * own scroll listener. The screen sets the listeners and reports each page's size with
 * setResultSize. It must call onRefreshComplete or onLoadComplete when a request ends, because the
 * refreshing and loading flags block further calls until then. The header text view, added first
 * and not selectable, shows the pull state.
 */
package com.zenvator.education.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.education.R;

/**
 * A list with a header of its own that shows the pull state: pulled down at its top it
 * refreshes, scrolled to its end it loads the next page while the last one came back full.
 */
public class EduRefreshListView extends ListView implements AbsListView.OnScrollListener {
    private static final int PAGE_SIZE = 10;
    /**
     * Raw pixels, not dp, of downward movement past the down point needed to arm a refresh.
     */
    private static final int PULL_DISTANCE = 80;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoadMore();
    }

    private final TextView header;
    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;
    /**
     * False at first, so scrolling loads no page until setResultSize reports a full one.
     */
    private boolean hasMore;
    private boolean refreshing;
    private boolean loading;
    /**
     * -1 means no down was seen in this gesture, so a move or up without a down is ignored.
     */
    private float downY = -1;

    public EduRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        addHeaderView(header, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    /** The size of the page just received: a full page means there may be more. */
    public void setResultSize(int resultSize) {
        // A page of 10 or more items keeps loading on; a page of 7 stops it until the next full
        // page.
        hasMore = resultSize >= PAGE_SIZE;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    public void onLoadComplete() {
        loading = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Counts as at the top when the list is empty, or when position 0 is the first shown and
        // its top edge is not scrolled above the list.
        boolean atTop = getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && atTop && !refreshing && ev.getY() > downY) {
                    header.setVisibility(VISIBLE);
                    // Pulled 100 px the header shows the release text; pulled 60 px it shows the
                    // pull text.
                    header.setText(ev.getY() - downY > PULL_DISTANCE
                            ? R.string.yb_auto_release_to_refresh : R.string.yb_auto_pull_to_refresh);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A refresh starts only if the pull ended past the distance while at the top with
                // a listener set; otherwise the header hides unless a refresh is running.
                if (downY >= 0 && atTop && !refreshing && ev.getY() - downY > PULL_DISTANCE && refreshListener != null) {
                    refreshing = true;
                    header.setText(R.string.yb_auto_refreshing);
                    refreshListener.onRefresh();
                } else if (!refreshing) {
                    header.setVisibility(GONE);
                }
                downY = -1;
                break;
            default:
                break;
        }
        // The list still gets every event, so it keeps scrolling normally during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Needs more items than headers, so the header alone never triggers a load, and waits for
        // the last item to come into view. The loading and refreshing flags keep requests from
        // overlapping.
        if (hasMore && !loading && !refreshing && loadListener != null && totalItemCount > getHeaderViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            loadListener.onLoadMore();
        }
    }
}
