/*
 * Stand-in for the swipe-menu RecyclerView library (com.yanzhenjie:recyclerview-swipe, whose 1.0
 * line the app calls is not served): only the members the app calls, written from its callers.
 */
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType);
}
