/*
 * Wraps whatever adapter it is given in MenuAdapter, which puts each row in a SwipeMenuLayout and
 * asks the creator for that row's buttons. Swipes are judged only when the finger lifts, measured
 * from the down point. A long enough leftward move opens the menu of the row under the down point,
 * and a tap closes the open one. At most one row is open at a time. It is tracked in openRow,
 * which closeMenu clears; menu buttons also close it through closeMenu.
 */
package com.zenvator.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A list whose rows open a menu when swiped to the left; the menu's buttons come from the creator.
 */
public class SwipeMenuListView extends ListView {

    /**
     * May return null or an empty list for rows with no menu; viewType comes from the wrapped
     * adapter.
     */
    public interface SwipeMenuCreator {
        List<SwipeMenuItem> create(int position, int viewType);
    }

    private SwipeMenuCreator menuCreator;
    private SwipeMenuLayout.OnMenuItemClickListener menuItemClickListener;
    /**
     * The one row whose menu is showing, or null.
     */
    private SwipeMenuLayout openRow;
    private boolean swipeEnabled = true;
    private float downX;
    private float downY;
    /**
     * The platform's scaled touch slop; the swipe limits are multiples of it.
     */
    private final int touchSlop;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(SwipeMenuLayout.OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
        if (!swipeEnabled) {
            // Turning swipes off also shuts any open menu.
            closeMenu();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The list keeps the wrapper, not the adapter passed in.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    void closeMenu() {
        if (openRow != null) {
            openRow.close();
            openRow = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // getAction is not masked, so only single-pointer down and up events are judged here.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                // Needs a leftward move of more than three slops with vertical drift under three
                // slops: with a 24 px slop, dx must be below -72 and |dy| under 72.
                if (swipeEnabled && -dx > touchSlop * 3 && Math.abs(ev.getY() - downY) < touchSlop * 3) {
                    int position = pointToPosition((int) downX, (int) downY);
                    // pointToPosition gives an adapter position, while getChildAt takes an index
                    // among the visible children, hence the subtraction of the first visible
                    // position.
                    View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                    // Any open row is shut first, so at most one stays open, even when the swiped
                    // row has no menu.
                    closeMenu();
                    if (row instanceof SwipeMenuLayout && ((SwipeMenuLayout) row).hasMenu()) {
                        openRow = (SwipeMenuLayout) row;
                        openRow.open();
                        // A cancel copy ends ListView's own tracking of the gesture, so the lift
                        // that opened the menu is not also taken as a row click. The up event
                        // itself is consumed.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                } else if (openRow != null && Math.abs(dx) < touchSlop) {
                    closeMenu();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Puts each row of the wrapped adapter in a SwipeMenuLayout with its menu.
     */
    private class MenuAdapter implements ListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout row;
            // Reuses the layout only when the wrapped adapter returns the same content view it was
            // handed; a different view gets a fresh layout.
            if (convertView instanceof SwipeMenuLayout) {
                row = (SwipeMenuLayout) convertView;
                View content = adapter.getView(position, row.getContentView(), parent);
                if (content != row.getContentView()) {
                    row = new SwipeMenuLayout(getContext(), content);
                }
            } else {
                row = new SwipeMenuLayout(getContext(), adapter.getView(position, null, parent));
            }
            // The menu is rebuilt on every bind, so the creator and the click listener see the
            // row's current position.
            List<SwipeMenuItem> items = menuCreator == null ? null
                    : menuCreator.create(position, adapter.getItemViewType(position));
            row.setMenu(items, position, menuItemClickListener, SwipeMenuListView.this);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the wrapped adapter, so its notifyDataSetChanged refreshes the list
            // directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
