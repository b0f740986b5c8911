/*
 * Stand-in for the swipe-menu RecyclerView library (com.yanzhenjie:recyclerview-swipe, whose 1.0
 * line the app calls is not served): only the members the app calls, written from its callers.
 */
package com.yanzhenjie.recyclerview.swipe;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
