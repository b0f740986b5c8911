/*
 * Stand-in for the swipe-menu RecyclerView library (com.yanzhenjie:recyclerview-swipe, whose 1.0
 * line the app calls is not served): only the members the app calls, written from its callers.
 */
package com.yanzhenjie.recyclerview.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps each row's content view in a SwipeMenuLayout with the right menu that the list's
 * creator makes for the row's view type.
 */
public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View content = onCreateContentView(parent, viewType);
        if (!(parent instanceof SwipeMenuRecyclerView)) {
            return onCompatCreateViewHolder(content, viewType);
        }
        SwipeMenuRecyclerView list = (SwipeMenuRecyclerView) parent;
        SwipeMenu left = new SwipeMenu();
        SwipeMenu right = new SwipeMenu();
        if (list.menuCreator != null) {
            list.menuCreator.onCreateMenu(left, right, viewType);
        }
        // Only the right menu reaches the row: items the creator adds to the left menu are dropped
        // in this stub, whereas the library also shows a left menu.
        SwipeMenuLayout layout = new SwipeMenuLayout(parent.getContext(), content, right, list);
        VH holder = onCompatCreateViewHolder(layout, viewType);
        layout.holder = holder;
        return holder;
    }
}
