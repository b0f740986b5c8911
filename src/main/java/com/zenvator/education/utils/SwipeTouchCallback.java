/*
 * Lets ItemTouchHelper drag a ChannelAdapter's items in all four directions and hands each step of
 * the move to the adapter. Swiping is off.
 */
package com.zenvator.education.utils;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.zenvator.education.adapter.ChannelAdapter;

/**
 * Drags my columns into another order; the drag starts on a long press, not by itself.
 */
public class SwipeTouchCallback extends ItemTouchHelper.Callback {
    private final ChannelAdapter adapter;

    public SwipeTouchCallback(ChannelAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // With all four directions an item can move across rows and columns as well as along them;
        // swipe flags of 0 mean onSwiped is never called.
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(drag, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long-press dragging off, the helper starts a drag only when code calls
        // ItemTouchHelper.startDrag.
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        adapter.moveItem(from.getAdapterPosition(), to.getAdapterPosition());
        // Returning true tells the helper the move took place, so it goes on tracking the item at
        // its new position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
