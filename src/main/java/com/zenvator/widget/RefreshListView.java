/*
 * Turns a downward release at the top of the list into one onRefresh call, and reaching the last
 * row into one onLoad call. Each request sets a flag that blocks further requests until the caller
 * reports completion with finishRefresh or finishLoad. A load never starts while a refresh is
 * pending. setResultSize decides whether a next page exists.
 */
package com.zenvator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.library.R;

/**
 * A list that refreshes when pulled down at its top and loads the next page when scrolled to its
 * end, while the last page came back full.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * In raw pixels, not scaled by density.
     */
    private static final int PULL_DISTANCE = 80;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;
    private TextView emptyView;
    private int pageSize = 10;
    /**
     * False until setResultSize reports a full page, so no load happens before the first result.
     */
    private boolean hasMore;
    private boolean refreshing;
    private boolean loading;
    private float downY = -1;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * The size of the page just loaded: a full page means there may be more.
     */
    public void setResultSize(int resultSize) {
        // With a page size of 10, 10 results allow another load and 7 stop it. onScroll reads this
        // on every call, so set it before finishLoad releases loading.
        hasMore = resultSize >= pageSize;
    }

    /**
     * The text shown while the list has no rows.
     */
    public void setEmptyText(int resId) {
        // The empty view is built only once, and only when the list already sits in a ViewGroup;
        // before that, the text is dropped.
        if (emptyView == null && getParent() instanceof ViewGroup) {
            emptyView = new TextView(getContext());
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setTextColor(getResources().getColor(R.color.yb_text_gray));
            ViewGroup parent = (ViewGroup) getParent();
            // Placed right after the list with the list's own layout params, so it takes the
            // list's place when setEmptyView hides the list.
            parent.addView(emptyView, parent.indexOfChild(this) + 1, getLayoutParams());
            setEmptyView(emptyView);
        }
        if (emptyView != null) {
            emptyView.setText(resId);
        }
    }

    public void finishRefresh() {
        refreshing = false;
    }

    public void finishLoad() {
        loading = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // getAction is not masked, so secondary-pointer events fall to the default branch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // True when there are no rows, or when the first row is fully in view.
                boolean atTop = getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0);
                // downY is -1 after each up, so an up with no recorded down never counts. Only a
                // pull of more than 80 px downward triggers a refresh.
                if (downY >= 0 && atTop && ev.getY() - downY > PULL_DISTANCE) {
                    refresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void refresh() {
        if (!refreshing && refreshListener != null) {
            refreshing = true;
            refreshListener.onRefresh();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (hasMore && !loading && !refreshing && loadListener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            loadListener.onLoad();
        }
    }
}
