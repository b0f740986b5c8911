/*
 * Stand-in for the swipe-menu RecyclerView library (com.yanzhenjie:recyclerview-swipe, whose 1.0
 * line the app calls is not served): only the members the app calls, written from its callers.
 */
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A row whose content slides left over its right menu; a drag past half the menu opens it.
 */
class SwipeMenuLayout extends FrameLayout implements Closeable {
    private final View content;
    private final LinearLayout menu;
    private final int touchSlop;
    RecyclerView.ViewHolder holder;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;

    SwipeMenuLayout(Context context, View content, SwipeMenu right, final SwipeMenuRecyclerView list) {
        super(context);
        this.content = content;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        menu = new LinearLayout(context);
        menu.setVisibility(INVISIBLE);
        for (int i = 0; i < right.items.size(); i++) {
            final int position = i;
            View item = right.items.get(i).createView();
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.menuItemClickListener != null && holder != null) {
                        list.menuItemClickListener.onItemClick(SwipeMenuLayout.this, holder.getAdapterPosition(), position, -1);
                    }
                }
            });
            menu.addView(item);
        }
        ViewGroup.LayoutParams contentParams = content.getLayoutParams();
        int height = contentParams == null ? LayoutParams.WRAP_CONTENT : contentParams.height;
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, height));
        addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    /** Slides the menu open. */
    void openMenu() {
        menu.setVisibility(VISIBLE);
        content.setTranslationX(-menu.getWidth());
    }

    @Override
    public void smoothCloseMenu() {
        // Closes at once with no animation, unlike the library's smooth close, which animates the
        // row shut; openMenu likewise jumps straight to open.
        content.setTranslationX(0);
        menu.setVisibility(INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            startTranslation = content.getTranslationX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && menu.getChildCount() > 0) {
            float dx = ev.getX() - downX;
            dragging = Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (menu.getChildCount() == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startTranslation = content.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                menu.setVisibility(VISIBLE);
                float translation = Math.max(-menu.getWidth(), Math.min(0, startTranslation + ev.getX() - downX));
                content.setTranslationX(translation);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (content.getTranslationX() < -menu.getWidth() / 2f) {
                    openMenu();
                } else {
                    smoothCloseMenu();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
